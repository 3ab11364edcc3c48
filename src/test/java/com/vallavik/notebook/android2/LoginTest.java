/*
 * Drives the login screen under Robolectric against the fake server and app state that JobTestBase
 * provides. It covers startup, when the enter button is enabled, the phone mask on pasted digits,
 * the wrong PIN and no network dialogs, and the SMS flows for new users and forgotten PINs. Tests
 * type into Login's fields and click, then read the dialog or screen that follows. Results are
 * checked against frame's stored state and against what server recorded, such as the last PIN it
 * sent.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

public class LoginTest extends JobTestBase {

	@Test
	public void appStartsAtLogin() throws Exception {
		Login l = start();
		assertTrue(l.findViewById(R.id.b_main_enter).isShown());
		// the scrolls onResume schedules run on the UI thread: no crash report is stored
		Thread.sleep(1500);
		// Real-time sleep lets background work run, then idling the main looper for two seconds
		// runs whatever it posted; the logs directory must still be empty afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, frame.getDataStoreServise().logs.listFiles().length);
	}

	@Test
	public void logsInAndShowsBalanceAndPhone() throws Exception {
		// The shown balance only has to contain 1000, so a currency suffix or decimals after it do
		// not break the check.
		ProgMenu m = login(USER, PIN);
		assertEquals(USER, frame.getCurrentUser());
		assertTrue(((TextView) m.findViewById(R.id.tv_progmenu_balance)).getText().toString().contains("1000"));
		assertEquals("+7 (900) 000-00-00", ((TextView) m.findViewById(R.id.tv_progmenu_phoneNumber)).getText().toString());
		// UpdateData brings the user's and the shared data, UpdateOperatorsAsyncTask the operators
		waitFor(() -> frame.getOperator("2") != null);
		assertEquals("Иванов", frame.getPersonalData().getLastName());
		assertEquals("Мама", frame.getRecords().getRecords().get(0).getName());
		assertNotNull(frame.getGroups().getGroup("1"));
		assertFalse(frame.getBarCodes().isEmpty());
		assertFalse(frame.getColours().getColours().isEmpty());
	}

	@Test
	public void enterWaitsForTenDigitsAndFourPinDigits() throws Exception {
		Login l = start();
		Button enter = (Button) l.findViewById(R.id.b_main_enter);
		// Nine digits leave the phone incomplete, so even a full PIN must keep enter disabled.
		type(l, R.id.etm_main_phoneNumber, "900000000");
		type(l, R.id.et_main_pin, PIN);
		assertFalse(enter.isEnabled());
		type(l, R.id.etm_main_phoneNumber, USER);
		// Three PIN digits with a complete phone must also keep enter disabled.
		type(l, R.id.et_main_pin, "123");
		assertFalse(enter.isEnabled());
		// Done on the PIN keyboard presses Enter all the same
		((EditText) l.findViewById(R.id.et_main_pin)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// message returns "" for an alert with no message, so this compares strings rather than
		// failing on null.
		assertEquals(l.getString(R.string.wrongData), message(alertSaying(l.getString(R.string.wrongData))));
		type(l, R.id.et_main_pin, PIN);
		assertTrue(enter.isEnabled());
	}

	@Test
	public void digitsPastedOverThePhonesEndKeepWhatFits() throws Exception {
		Login l = start();
		// The typed number shows as "(900) 000 00 01"; index 14 falls just before its last digit.
		type(l, R.id.etm_main_phoneNumber, "9000000001");
		EditText phone = (EditText) l.findViewById(R.id.etm_main_phoneNumber);
		// Inserting "00" there gives the digits 900000000, 0, 0, 1; only the first ten fit the
		// mask, so the trailing 1 is dropped.
		phone.getText().insert(14, "00");
		assertEquals("(900) 000 00 00", phone.getText().toString());
	}

	@Test
	public void wrongPinAndNoNetworkShowErrorWithTryAgain() throws Exception {
		Login l = start();
		type(l, R.id.etm_main_phoneNumber, USER);
		type(l, R.id.et_main_pin, "9999");
		click(l, R.id.b_main_enter);
		// The server's wrong PIN reply is shown as an alert whose positive button offers to try
		// again.
		AlertDialog d = alertSaying("Неверный PIN");
		assertEquals(l.getString(R.string.tryAgain), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button closes the alert so the next click starts a fresh attempt.
		button(d, AlertDialog.BUTTON_NEGATIVE);

		// Wi-Fi and mobile data off, as CheckInternetConnection/LoginAsyncTask.isOnline ask for them
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) l.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		click(l, R.id.b_main_enter);
		d = alertSaying(l.getString(R.string.noActiveNetworkConnection));
		assertEquals(l.getString(R.string.Settings), d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals(l.getString(R.string.tryAgain), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// With no network the login never reaches the server, so frame stays logged out.
		assertFalse(frame.isLoggedIn());
	}

	@Test
	public void newUserGetsPinBySmsAndLogsIn() throws Exception {
		String phone = "9000000077";
		Login l = start();
		shadowOf(l).clickMenuItem(R.id.mi_login_new_user);
		Dialog d = dialog();
		typeIn(d.findViewById(R.id.etm_newuser_phonenumber), phone);
		Button ok = (Button) d.findViewById(R.id.b_newuser_ok);
		// OK stays disabled until the agreement box is checked, even with a full phone typed.
		assertFalse(ok.isEnabled());
		((CheckBox) d.findViewById(R.id.cb_newuser_agree)).setChecked(true);
		assertTrue(ok.isEnabled());
		ok.performClick();
		// Neutral closes the SMS notice, and the new user dialog must close with it.
		button(alertSaying(l.getString(R.string.PINwasSendBySMS)), AlertDialog.BUTTON_NEUTRAL);
		assertFalse(d.isShowing());

		// server.lastPin returns the PIN the fake server sent for this phone, so it is non-null
		// only once the SMS request arrived.
		assertNotNull(server.lastPin(phone));
		logIn(l, phone, server.lastPin(phone));
		assertEquals(phone, frame.getCurrentUser());
	}

	@Test
	public void forgottenPinIsReplacedBySms() throws Exception {
		Login l = start();
		shadowOf(l).clickMenuItem(R.id.mi_login_forgot_pin);
		Dialog d = dialog();
		Button ok = (Button) d.findViewById(R.id.b_sendnewpin_ok);
		// Sending a new PIN is disabled until a phone is typed into view 10011.
		assertFalse(ok.isEnabled());
		typeIn(d.findViewById(10011), USER);
		ok.performClick();
		button(alertSaying(l.getString(R.string.PINwasSendBySMS)), AlertDialog.BUTTON_NEUTRAL);
		String pin = server.lastPin(USER);
		// The resent PIN must differ from the old one; otherwise the rejection of the old PIN
		// below would prove nothing.
		assertNotEquals(PIN, pin);

		type(l, R.id.etm_main_phoneNumber, USER);
		type(l, R.id.et_main_pin, PIN);
		click(l, R.id.b_main_enter);
		button(alertSaying("Неверный PIN"), AlertDialog.BUTTON_NEGATIVE);
		logIn(l, USER, pin);
	}

	/**
	 * Logs in through the form and expects ProgMenu to be the next screen, with frame marked as
	 * logged in.
	 */
	private void logIn(Login l, String phone, String pin) throws Exception {
		type(l, R.id.etm_main_phoneNumber, phone);
		type(l, R.id.et_main_pin, pin);
		click(l, R.id.b_main_enter);
		next(ProgMenu.class);
		assertTrue(frame.isLoggedIn());
	}

	/**
	 * Focuses the view first, as a user would, then sets its text; the view must be an EditText or
	 * the cast throws.
	 */
	private void typeIn(android.view.View v, String text) {
		v.requestFocus();
		((EditText) v).setText(text);
	}

	private static String message(AlertDialog d) {
		CharSequence m = shadowOf(d).getMessage();
		return m == null ? "" : m.toString();
	}
}
