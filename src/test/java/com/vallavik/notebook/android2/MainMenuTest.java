/*
 * Checks the main menu and the login screen's menu: the About text, where each ProgMenu button
 * leads, leaving by Back, the exit prompt on Login, and the switch between the test and production
 * servers that only the tester's number can use. Menus are built by the local menu helper, which
 * calls onCreateOptionsMenu then onPrepareOptionsMenu, because item visibility depends on the
 * phone typed. Started activities are read from the application shadow's queue, and the host
 * server last saw shows which server a login used.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;

import com.vallavik.notebook.android2.qrcode.Wishlist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainMenuTest extends JobTestBase {

	@Test
	public void aboutShowsDeviceVersionUserAndName() throws Exception {
		ProgMenu m = login(USER, PIN);
		// The name at the end of the About text comes from personal data that arrives after login,
		// so the test waits for it first.
		waitFor(() -> frame.getPersonalData() != null);
		shadowOf(m).clickMenuItem(R.id.mi_about);
		String about = alert();
		String devId = android.provider.Settings.Secure.getString(frame.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The About text is one newline-separated block: device id from Settings.Secure
		// ANDROID_ID, any model name, program version 1.0, a numeric Android version, the user,
		// then the full name.
		assertTrue(about, about.matches("devId=" + devId + "\nmodelName=.*\nprogVer=1\\.0\nandroidVer=\\d+\nuser=" + USER
				+ "\nname=Иванов Иван Иванович"));
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensAndBackLogsOut() throws Exception {
		// One item in the tester's basket must show as the count in the wishlist button's label.
		server.addToBasket(TESTER, "123456");
		ProgMenu m = login(TESTER, TESTER_PIN);
		assertEquals("Корзина (1)", ((Button) m.findViewById(R.id.b_progmenu_wishlist)).getText().toString());
		Object[][] buttons = { { R.id.b_progmenu_payments, OpMenu.class }, { R.id.b_progmenu_choosenpayments, Records.class },
				{ R.id.b_progmenu_mt, Notrealised.class }, { R.id.b_progmenu_history, PaymentHistory.class },
				{ R.id.b_progmenu_pdata, PersonalData.class }, { R.id.b_progmenu_settings, Settings.class },
				{ R.id.b_progmenu_feedback, Feedback.class }, { R.id.b_progmanu_buy_qrcode, OpList.class },
				{ R.id.b_progmenu_wishlist, Wishlist.class }, { R.id.b_progmanu_read_logcat, ReadLogcat.class } };
		// Each pair is a button id and the activity class its click must start.
		for (Object[] b : buttons) {
			click(m, (Integer) b[0]);
			// started() takes the next intent from the application's queue, so each click is
			// matched only against the activity it started.
			assertEquals(((Class<?>) b[1]).getName(), started().getComponent().getClassName());
			// A fresh ProgMenu is built after each click, so every button is pressed from a menu
			// in its starting state.
			m = Robolectric.buildActivity(ProgMenu.class).setup().get();
		}
		// Back on the main menu returns to Login and logs the user out.
		m.onBackPressed();
		Login l = next(Login.class);
		assertFalse(frame.isLoggedIn());
		assertTrue(l.findViewById(R.id.b_main_enter).isShown());
	}

	@Test
	public void backOnLoginAsksToExitAndCancelStays() throws Exception {
		Login l = start();
		l.onBackPressed();
		assertEquals(l.getString(R.string.doYouRealyWantToExit), alert());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(l.getString(R.string.Exit), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Exit stops the service and calls System.exit(0), which would end the test JVM: only Cancel is pressed
		button(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());
		assertFalse(l.isFinishing());
	}

	@Test
	public void testerSwitchesToTheTestServerAndBack() throws Exception {
		Login l = start();
		type(l, R.id.etm_main_phoneNumber, USER);
		// The dev server item is hidden for an ordinary user's number.
		assertFalse(menu(l).findItem(R.id.mi_server_dev).isVisible());
		type(l, R.id.etm_main_phoneNumber, TESTER);
		Menu menu = menu(l);
		// For the tester's number the dev item shows and the production item hides, so only a
		// switch away from the current server is offered.
		assertTrue(menu.findItem(R.id.mi_server_dev).isVisible());
		assertFalse(menu.findItem(R.id.mi_server_battle).isVisible());
		shadowOf(l).clickMenuItem(R.id.mi_server_dev);
		ProgMenu m = logIn(l);
		// The host server last saw must start with the test server host taken from the
		// notebook.testServer system property.
		assertTrue(server.lastHost(), server.lastHost().startsWith(System.getProperty("notebook.testServer") + ":"));
		shadowOf(m).clickMenuItem(R.id.mi_about);
		assertTrue(alert().endsWith("\nserver=test"));

		m.onBackPressed();
		l = next(Login.class);
		menu = menu(l);
		// After switching to the test server the choices swap: only the production item is
		// offered.
		assertTrue(menu.findItem(R.id.mi_server_battle).isVisible());
		assertFalse(menu.findItem(R.id.mi_server_dev).isVisible());
		shadowOf(l).clickMenuItem(R.id.mi_server_battle);
		m = logIn(l);
		assertTrue(server.lastHost(), server.lastHost().startsWith("api.notebook.example:"));
		shadowOf(m).clickMenuItem(R.id.mi_about);
		assertTrue(alert().endsWith("\nserver=battle"));
	}

	/** The Login menu as the app prepares it when the user opens it. */
	private Menu menu(Login l) {
		Menu menu = new RoboMenu(l);
		l.onCreateOptionsMenu(menu);
		l.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Logs in as the tester and returns the ProgMenu that follows.
	 */
	private ProgMenu logIn(Login l) throws Exception {
		type(l, R.id.etm_main_phoneNumber, TESTER);
		type(l, R.id.et_main_pin, TESTER_PIN);
		click(l, R.id.b_main_enter);
		return next(ProgMenu.class);
	}

	/**
	 * Robolectric removes the intent it returns from the queue, so a second call yields the next
	 * one or null.
	 */
	private Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
