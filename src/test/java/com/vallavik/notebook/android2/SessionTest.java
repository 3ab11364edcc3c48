/*
 * Checks session expiry and crash reporting. An expired session asks for the PIN in a dialog and
 * resends the held request, and Cancel returns to login without leaving that request queued. The
 * session timer's message renews the session, and an uncaught crash is stored as a file and sent
 * when the service is next created. Helpers log in, open personal data with a new email, and
 * answer the session alert to reach the PIN dialog.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallavik.notebook.android2.Frame.DataStoreService;
import com.vallavik.notebook.android2.Frame.SessionTimoutAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SessionTest extends JobTestBase {
	/**
	 * The JVM-wide proxy selector is captured at construction so that the one a test installs is
	 * undone after each test.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();

	@After
	public void restoreProxies() {
		ProxySelector.setDefault(proxies);
	}

	@Test
	public void expiredSessionAsksForPinAndSendsTheRequestAgain() throws Exception {
		ProgMenu m = loggedIn();
		PersonalData p = personalData(m, "new@example.com");
		server.expireSessions();
		// as on a device, the main thread may not use the network
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread())
					throw new NetworkOnMainThreadException();
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		click(p, R.id.b_user_data_save);
		Dialog d = pinDialog(p);
		// a wrong PIN shows the server's message and the PIN is typed again in the same dialog
		enterPin(d, "4444");
		button(alertSaying("Неверный PIN"), AlertDialog.BUTTON_NEUTRAL);
		// A wrong PIN keeps the dialog open for another try, and the right one lets the held
		// request save its new email.
		assertTrue(d.isShowing());
		enterPin(d, PIN);
		alertSaying(p.getString(R.string.informationSuccessfullySaved));
		assertFalse(d.isShowing());
		assertEquals("new@example.com", server.personalData(USER).get("email"));
	}

	@Test
	public void cancelInThePinDialogGoesToLoginAndLeavesNoRequestWaiting() throws Exception {
		ProgMenu m = loggedIn();
		PersonalData p = personalData(m, "new@example.com");
		server.expireSessions();
		click(p, R.id.b_user_data_save);
		pinDialog(p).findViewById(R.id.b_logindialog_cancel).performClick();
		Login l = next(Login.class);
		// After Cancel no background work may remain, and the server ends up holding the email of
		// the save made after the fresh login.
		waitFor(() -> !frame.isThreadRunning());
		type(l, R.id.etm_main_phoneNumber, USER);
		type(l, R.id.et_main_pin, PIN);
		click(l, R.id.b_main_enter);
		p = personalData(next(ProgMenu.class), "other@example.com");
		click(p, R.id.b_user_data_save);
		alertSaying(p.getString(R.string.informationSuccessfullySaved));
		assertEquals("other@example.com", server.personalData(USER).get("email"));
	}

	@Test
	public void sessionTimerAsksForPinAndRenewsTheSession() throws Exception {
		ProgMenu m = loggedIn();
		String old = frame.getSession();
		// what the 30-minute timer task sends when it runs out
		frame.getStatHandler().sendEmptyMessage(SessionTimoutAsyncTask.SHOWALERTDIALOG);
		Dialog d = pinDialog(m);
		enterPin(d, PIN);
		waitFor(() -> !d.isShowing());
		// Entering the PIN yields a new session id, and the save that follows must be accepted
		// with it.
		assertNotEquals(old, frame.getSession());
		// the server takes the new session
		PersonalData p = personalData(m, "new@example.com");
		click(p, R.id.b_user_data_save);
		alertSaying(p.getString(R.string.informationSuccessfullySaved));
		assertEquals("new@example.com", server.personalData(USER).get("email"));
	}

	@Test
	public void crashIsStoredAndSentAtTheNextStart() throws Exception {
		start();
		// The thread dies from an uncaught exception, and the app writes the exception to a file
		// under the service's logs directory.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("test crash");
		});
		t.start();
		t.join();
		File stored = null;
		for (File f : frame.getDataStoreServise().logs.listFiles())
			if (new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("IllegalStateException: test crash"))
				stored = f;
		// A final copy is needed for use inside the lambda below.
		File report = stored;

		// the next start creates the service again, which sends what the last run left
		Robolectric.buildService(DataStoreService.class).create();
		// The file is deleted once it has been sent, which ends the wait. The report must carry
		// the device's ANDROID_ID and the program version.
		waitFor(() -> !report.exists());
		Map<String, String> sent = null;
		for (Map<String, String> r : server.errorReports())
			if (r.get("error").contains("IllegalStateException: test crash"))
				sent = r;
		assertEquals(Settings.Secure.getString(frame.getContentResolver(), Settings.Secure.ANDROID_ID), sent.get("deviceId"));
		assertEquals("1.0", sent.get("programVersion"));
	}

	private ProgMenu loggedIn() throws Exception {
		ProgMenu m = login(USER, PIN);
		// UpdateData and UpdateOperatorsAsyncTask have finished
		waitFor(() -> frame.getOperator("2") != null);
		return m;
	}

	private PersonalData personalData(ProgMenu m, String email) throws Exception {
		click(m, R.id.b_progmenu_pdata);
		PersonalData p = next(PersonalData.class);
		type(p, R.id.et_user_data_email, email);
		return p;
	}

	/** Answers the session alert; the PIN dialog (logindialog) the app then shows. */
	private Dialog pinDialog(android.app.Activity a) throws Exception {
		button(alertSaying(a.getString(R.string.sessionTimeout)), AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_logindialog_pin) != null);
		Dialog d = dialog();
		// The dialog shows the logged-in number through the phone mask.
		assertEquals("+7 (900) 000-00-00", ((TextView) d.findViewById(R.id.tv_logindialog_phonenum)).getText().toString());
		// OK starts disabled before any PIN is typed.
		assertFalse(d.findViewById(R.id.b_logindialog_ok).isEnabled());
		return d;
	}

	private void enterPin(Dialog d, String pin) {
		((EditText) d.findViewById(R.id.et_logindialog_pin)).setText(pin);
		((Button) d.findViewById(R.id.b_logindialog_ok)).performClick();
	}
}
