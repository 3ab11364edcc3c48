/*
 * Edits personal data and settings through their screens and checks what the fake server and the
 * next visit show. personalData logs in, opens the data screen and returns it; saving shows a
 * saved alert, and Back or Cancel with unsaved edits asks whether to save them. Tests pass the
 * last alert seen to alertAfter so that the next question is read rather than the earlier alert.
 * The settings test turns buying by QR code off and back on, checking the matching button on the
 * main menu.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PersonalDataTest extends JobTestBase {

	private PersonalData personalData(String phone, String pin) throws Exception {
		click(login(phone, pin), R.id.b_progmenu_pdata);
		return next(PersonalData.class);
	}

	@Test
	public void editsPersonalDataAndTheServerKeepsIt() throws Exception {
		PersonalData p = personalData(USER, PIN);
		assertEquals("Иванов", text(p, R.id.et_user_data_lastname));
		assertEquals("Иван", text(p, R.id.et_user_data_firstname));
		assertEquals("Иванович", text(p, R.id.et_user_data_middlename));
		assertEquals("ivanov@example.com", text(p, R.id.et_user_data_email));
		Spinner country = (Spinner) p.findViewById(R.id.s_user_data_counties);
		// The country spinner has five entries and starts on the stored country.
		assertEquals(5, country.getCount());
		assertEquals("Россия", country.getSelectedItem());

		type(p, R.id.et_user_data_passseria, "4510");
		type(p, R.id.et_user_data_passnumber, "123456");
		type(p, R.id.et_user_data_inn, "770123456789");
		type(p, R.id.et_user_data_address, "Москва, ул. Ленина, 1");
		// Position 4 is stored as code KZ and shows as Kazakhstan when the screen reopens.
		country.setSelection(4);
		click(p, R.id.b_user_data_save);
		assertEquals(p.getString(R.string.informationSuccessfullySaved), alertAfter(null));
		Map<String, String> kept = server.personalData(USER);
		assertEquals("4510", kept.get("passSeria"));
		assertEquals("123456", kept.get("passNumber"));
		assertEquals("770123456789", kept.get("inn"));
		assertEquals("Москва, ул. Ленина, 1", kept.get("address"));
		assertEquals("KZ", kept.get("country"));
		// Fields left untouched are sent as well, so the stored last name stays.
		assertEquals("Иванов", kept.get("lastName"));

		p = personalData(USER, PIN);
		assertEquals("Москва, ул. Ленина, 1", text(p, R.id.et_user_data_address));
		assertEquals("770123456789", text(p, R.id.et_user_data_inn));
		assertEquals("Казахстан", ((Spinner) p.findViewById(R.id.s_user_data_counties)).getSelectedItem());
	}

	@Test
	public void opensWhileNoPersonalDataIsStored() throws Exception {
		ProgMenu m = login(USER, PIN);
		// The background update of personal data must finish first, or it could store the data
		// again after it is cleared below.
		waitFor(() -> frame.getDataStoreServise().lastPersonalDataUpdate > 0);
		// Storing null personal data for the user leaves the screen with nothing to show, so it
		// must open with empty fields instead of failing.
		frame.put(USER, (com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData) null, false);
		click(m, R.id.b_progmenu_pdata);
		assertEquals("", text(next(PersonalData.class), R.id.et_user_data_lastname));
	}

	@Test
	public void unchangedSaveSendsNothingAndBackWithChangesAsks() throws Exception {
		PersonalData p = personalData(USER, PIN);
		// The save below must still report success and leave no thread running, which shows that
		// an unchanged form sends no request.
		server.expireSessions(); // a request sent now would end in the session dialog
		click(p, R.id.b_user_data_save);
		assertEquals(p.getString(R.string.informationSuccessfullySaved), alertAfter(null));
		assertFalse(frame.isThreadRunning());

		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		button(saved, DialogInterface.BUTTON_NEUTRAL);
		type(p, R.id.et_user_data_inn, "770123456789");
		p.onBackPressed();
		// Passing the earlier alert makes alertAfter read the question shown after it, not the
		// saved notice again.
		assertEquals(p.getString(R.string.informationIsChanged_WantToSaveQ), alertAfter(saved));
		// Negative discards the edit and leaves for ProgMenu, so the server's INN stays empty.
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		next(ProgMenu.class);
		assertEquals("", server.personalData(USER).get("inn"));
	}

	@Test
	public void aChangeNotSavedAfterASaveIsGone() throws Exception {
		PersonalData p = personalData(USER, PIN);
		type(p, R.id.et_user_data_email, "new@example.com");
		click(p, R.id.b_user_data_save);
		AlertDialog saved = alertSaying(p.getString(R.string.informationSuccessfullySaved));
		button(saved, DialogInterface.BUTTON_NEUTRAL);
		// The department is read after the first save so the discarded edit below can be compared
		// with what the server holds.
		String department = server.personalData(USER).get("departmentName");
		type(p, R.id.et_user_data_issuedepartment, "ОВД Другой");
		p.onBackPressed();
		assertEquals(p.getString(R.string.informationIsChanged_WantToSaveQ), alertAfter(saved));
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

		click(next(ProgMenu.class), R.id.b_progmenu_pdata);
		p = next(PersonalData.class);
		assertEquals(department, text(p, R.id.et_user_data_issuedepartment));
		type(p, R.id.et_user_data_inn, "770123456789");
		click(p, R.id.b_user_data_save);
		alertSaying(p.getString(R.string.informationSuccessfullySaved));
		assertEquals("770123456789", server.personalData(USER).get("inn"));
		// A later save of another field must keep the department and the saved e-mail address.
		assertEquals(department, server.personalData(USER).get("departmentName"));
		assertEquals("new@example.com", server.personalData(USER).get("email"));
	}

	@Test
	public void settingsTurnBuyingByQrCodeOffAndOn() throws Exception {
		ProgMenu m = login(USER, PIN);
		assertTrue(m.findViewById(R.id.b_progmanu_buy_qrcode).isShown());
		click(m, R.id.b_progmenu_settings);
		Settings s = next(Settings.class);
		CheckBox useQR = (CheckBox) s.findViewById(R.id.cb_settings_useqrcodes);
		assertTrue(useQR.isShown());
		assertTrue(useQR.isChecked());
		// Clearing the box and saving hides the QR code buy button on the main menu.
		useQR.performClick();
		click(s, R.id.b_settings_save);
		assertEquals(s.getString(R.string.informationSuccessfullySaved), alertAfter(null));
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		button(saved, DialogInterface.BUTTON_NEUTRAL);
		s.onBackPressed();
		m = next(ProgMenu.class);
		assertFalse(m.findViewById(R.id.b_progmanu_buy_qrcode).isShown());

		click(m, R.id.b_progmenu_settings);
		s = next(Settings.class);
		useQR = (CheckBox) s.findViewById(R.id.cb_settings_useqrcodes);
		assertFalse(useQR.isChecked());
		useQR.performClick();
		// Cancel with a changed box asks whether to save, and the positive answer saves it, so the
		// button shows again.
		click(s, R.id.b_settings_cancel);
		assertEquals(s.getString(R.string.informationIsChanged_WantToSaveQ), alertAfter(saved));
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		s.onBackPressed();
		assertTrue(next(ProgMenu.class).findViewById(R.id.b_progmanu_buy_qrcode).isShown());
	}
}
