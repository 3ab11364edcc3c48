package com.vallavik.notebook.android2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;

import java.io.StringReader;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.kxml2.io.KXmlParser2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubhost.AppStart;
import stubserver.Server;

/** Starts the stand-in server and the app as AppStart does, and drives the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	/**
	 * USER starts with a balance of 1000.00, which the payment tests count down from; only
	 * TESTER's number makes Login offer the server switch.
	 */
	protected static final String USER = "9000000000", PIN = "1234", PAY_PASSWORD = "1111";
	protected static final String TESTER = "9000000001", TESTER_PIN = "4321", TESTER_PAY_PASSWORD = "2222";

	protected Server server;
	protected Frame frame;

	@Before
	public void startServer() throws Exception {
		// Each test starts with a restarted server, so balances, PINs and baskets left by an
		// earlier test do not leak in.
		server = Server.restart();
	}

	/** The session task (started on ProgMenu) waits as long as the app lives: end it with the test, as the
	 * process would end, or these tasks fill AsyncTask's pool across the tests and no later task runs. */
	@After
	public void stopSessionTask() {
		// frame stays null in tests that never call start(), and then there is no session task to
		// cancel.
		if (frame != null)
			frame.getDataStoreServise().stat.cancel(true);
	}

	protected Login start() throws Exception {
		Activity a = AppStart.launch();
		// The app's Application is a Frame; tests read the login state and stored data through it.
		frame = (Frame) a.getApplication();
		return (Login) a;
	}

	/** Runs the main looper until the condition holds (the app's tasks work on background threads). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// After 30 s the assertion fails the test instead of letting it hang.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first runs what background tasks have posted to the main thread, such as
			// onPostExecute, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives the background threads real time to progress between checks.
			Thread.sleep(20);
		}
	}

	/** Creates the activities the app starts, as Android would, until one of the given class. */
	protected <T extends Activity> T next(Class<T> c) throws Exception {
		while (true) {
			// A one-slot array, because the lambda can only capture an effectively final variable
			// and must still hand the intent out.
			Intent[] started = new Intent[1];
			waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			Class<? extends Activity> target = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs create, start and resume, so the views exist when the caller gets the
			// activity.
			Activity a = Robolectric.buildActivity(target, started[0]).setup().get();
			// Activities of another class, or ones that finish while starting, are created and
			// passed over; the loop then takes the next started intent.
			if (c.isInstance(a) && !a.isFinishing())
				return c.cast(a);
		}
	}

	protected void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		// Focus first, as a tap would give it, then the text.
		e.requestFocus();
		e.setText(text);
	}

	protected String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected void click(Activity a, int id) throws InterruptedException {
		Button b = (Button) a.findViewById(id);
		// performClick would run the listener even on a disabled button, so this keeps tests from
		// pressing what a user could not.
		assertTrue("enabled", b.isEnabled());
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ProgMenu login(String phone, String pin) throws Exception {
		Login l = start();
		type(l, R.id.etm_main_phoneNumber, phone);
		type(l, R.id.et_main_pin, pin);
		click(l, R.id.b_main_enter);
		return next(ProgMenu.class);
	}

	/** The message of the last alert dialog, once one shows. */
	protected String alert() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The latest alert once it shows a message containing the text (a progress dialog may show first). */
	protected AlertDialog alertSaying(String text) throws InterruptedException {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getMessage() != null
					&& shadowOf(d).getMessage().toString().contains(text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the latest alert once it is not the given one nor a progress dialog. */
	protected String alertAfter(AlertDialog before) throws InterruptedException {
		// before may be null, which accepts any alert that is not a progress dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return alert();
	}

	/**
	 * Index into ShadowDialog.getShownDialogs() just past the last alert nextMessage returned. It
	 * starts at 0 for each test instance.
	 */
	private int seen;
	protected AlertDialog shownAlert;

	/** The message of the next alert (not a progress dialog) the app shows; the alert is kept in shownAlert. */
	protected String nextMessage() throws InterruptedException {
		waitFor(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Progress dialogs are stepped over, and seen moves past them together with the alert
			// that is found.
			for (int i = seen; i < shown.size(); i++)
				if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
					shownAlert = (AlertDialog) shown.get(i);
					seen = i + 1;
					return true;
				}
			return false;
		});
		return shadowOf(shownAlert).getMessage().toString();
	}

	protected Dialog dialog() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	protected void button(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's parse of a reply, from its VallavikResponse element. */
	protected VallavikResponse parse(String xml) throws Exception {
		// Needs frame, so start() must have run first.
		KXmlParser2 p = new KXmlParser2(frame, false);
		p.setInput(new StringReader(xml));
		// Moves to the root start tag, where VallavikResponse.parse begins.
		p.nextTag();
		VallavikResponse r = new VallavikResponse();
		r.parse(p);
		return r;
	}
}
