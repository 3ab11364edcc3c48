/*
 * Exercises saved payment templates end to end against the test server: listing and refreshing
 * them, creating one from a payment or from scratch, paying from one, editing or copying it,
 * deleting it, and parsing the server's record replies. Private helpers walk the screens in the
 * order the app opens them (ProgMenu, Records, Record, OpFillForm and the save dialogs). Each
 * helper returns the next activity, so tests chain them. Server state is read back through
 * server.savedPayments, whose entries read as record id, name, operator id, colour index and
 * fields, as in MAMA.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Success;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.ws.DeleteRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RecordsTest extends JobTestBase {

	/**
	 * The template the test user starts with: record 101 named Мама for operator 2, colour index
	 * 1, with its phone field.
	 */
	private static final String MAMA = "101 Мама 2 1 {phone=9161234567}";

	/** ProgMenu → saved payments → Records. */
	private Records records(ProgMenu m) throws Exception {
		click(m, R.id.b_progmenu_choosenpayments);
		return next(Records.class);
	}

	private ListView list(Records r) {
		ListView lv = (ListView) r.findViewById(R.id.lv_records);
		// Rows exist only after the shadow populates the list, so every helper that reads or
		// clicks rows goes through here.
		shadowOf(lv).populateItems();
		return lv;
	}

	/** The rows of Records as "name / operator". */
	private List<String> rows(Records r) {
		ListView lv = list(r);
		List<String> rows = new ArrayList<String>();
		// Header and footer views are skipped so that only template rows are collected, and a
		// fresh view is built for each position.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.tv_record_title_name)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.tv_record_title_op_name)).getText());
		}
		return rows;
	}

	/** Clicks the row of the record with the given name. */
	private void open(Records r, String name) {
		ListView lv = list(r);
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_record_title_name)).getText().toString().equals(name)) {
				// Idling the main looper runs the work the click posted, so the next activity has
				// been started by the time this returns.
				shadowOf(lv).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no row " + name);
	}

	/** OpMenu → group 1 (mobile) → its first operator, МТС → OpFillForm once the operator is loaded. */
	private OpFillForm mts(OpMenu m) throws Exception {
		m.findViewById(R.id.iv_opmenutwoelements_one).performClick();
		OpList l = next(OpList.class);
		ListView lv = (ListView) l.findViewById(R.id.l_oplist);
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(0);
		OpFillForm f = next(OpFillForm.class);
		// Field views get numeric ids, and 200 is the first operator field, so its presence means
		// the form has built its fields.
		waitFor(() -> f.findViewById(200) != null);
		return f;
	}

	/** The Save button reacts to the finger lifted. */
	private void save(OpFillForm f) {
		// Only ACTION_UP is dispatched because Save acts on the lifted finger, not on a click; the
		// idle lets the dialog it opens appear.
		f.findViewById(R.id.b_opfillform_save).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In the save dialog: the name, the colour with that index, Add; then OK on "recordSuccessfullyAdded" → Records. */
	private Records add(OpFillForm f, String name, int colour) throws Exception {
		save(f);
		Dialog d = dialog();
		// Radio buttons are looked up with the colour index as view id, and exactly one colour
		// table is expected, even on a dialog that was opened before.
		assertEquals(1, ((ViewGroup) d.findViewById(R.id.ll_save_rg_hear)).getChildCount());
		((EditText) d.findViewById(R.id.et_save_sname)).setText(name);
		((RadioButton) d.findViewById(R.id.ll_save_rg_hear).findViewById(colour)).performClick();
		d.findViewById(R.id.b_save_sadd).performClick();
		return added(f);
	}

	private Records added(OpFillForm f) throws Exception {
		// The save runs on a background thread, so the confirmation alert is checked only after it
		// ends; its neutral button leads back to Records.
		waitFor(() -> !frame.isThreadRunning());
		assertEquals(f.getString(R.string.recordSuccessfullyAdded), alert());
		button((AlertDialog) dialog(), AlertDialog.BUTTON_NEUTRAL);
		return next(Records.class);
	}

	@Test
	public void savesAPaymentAsATemplate() throws Exception {
		click(mama(), R.id.b_record_pay);
		OpFillForm f = next(OpFillForm.class);
		waitFor(() -> f.findViewById(200) != null);
		type(f, 200, "9031112233");
		// opened and closed by Back first: it shows one colour table when it opens again
		save(f);
		dialog();
		f.onBackPressed();
		// Back must close the save dialog without leaving the activity, so that add can open the
		// dialog again on the same form.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Records r = add(f, "Работа", 2);
		assertEquals(Arrays.asList("Работа / МТС", "Мама / МТС"), rows(r));
		// Мама keeps record 101, and the new template gets id 102 with operator 2, the colour
		// index 2 chosen in add, and the typed phone.
		assertEquals(Arrays.asList(MAMA, "102 Работа 2 2 {phone=9031112233}"), server.savedPayments(USER));
	}

	@Test
	public void browsesAndRefreshesSavedPayments() throws Exception {
		Records r = records(login(USER, PIN));
		assertEquals(Arrays.asList("Мама / МТС"), rows(r));
		// Position 1 holds the Мама row, whose colour index is 1, so its background must equal
		// colour 1 of the loaded list.
		View row = list(r).getAdapter().getView(1, null, list(r));
		assertEquals(Color.parseColor("#" + frame.getColours().getColours().get(1).getRgb()),
				((ColorDrawable) row.getBackground()).getColor());

		server.savePayment(USER, "2", "Папа");
		r.findViewById(R.id.iv_records_update).performClick();
		r = next(Records.class);
		assertEquals("fresh within five minutes: no request", Arrays.asList("Мама / МТС"), rows(r));

		// Clearing the last refresh time makes the five-minute freshness check fail, so the next
		// tap asks the server and Папа appears.
		frame.getDataStoreServise().lastRecordsUpdate = 0;
		r.findViewById(R.id.iv_records_update).performClick();
		r = next(Records.class);
		assertEquals(Arrays.asList("Мама / МТС", "Папа / МТС"), rows(r));
	}

	@Test
	public void createsATemplateFromScratch() throws Exception {
		Records r = records(login(USER, PIN));
		list(r).findViewById(R.id.b_records_add).performClick();
		OpFillForm f = mts(next(OpMenu.class));
		// A form opened from Records builds a template, so both the pay button and the sum fields
		// are hidden.
		assertEquals(View.GONE, f.findViewById(R.id.b_opfillform_ok).getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.ll_opfillform_money).getVisibility());
		type(f, 200, "9035556677");
		r = add(f, "Дача", 0);
		assertTrue(rows(r).contains("Дача / МТС"));
		// get(1) is the second template: Мама stays at 101, and Дача takes 102 with colour index
		// 0.
		assertEquals("102 Дача 2 0 {phone=9035556677}", server.savedPayments(USER).get(1));
	}

	@Test
	public void aSumFieldOfATemplateLeavesTheOtherFieldsDependencies() throws Exception {
		Records r = records(login(USER, PIN));
		list(r).findViewById(R.id.b_records_add).performClick();
		OpMenu m = next(OpMenu.class);
		// the internet operator with a sum field, which a template shows as a field of its own
		waitFor(() -> frame.getOperator("20") != null);
		OperatorField sum = new OperatorField();
		sum.setId("sum");
		// A field with id sum is appended to operator 20's scheme before its form opens, so the
		// template form builds it alongside the others.
		frame.getOperator("20").getFields().getFields().add(sum);
		m.findViewById(R.id.iv_opmenutwoelements_two).performClick();
		ListView lv = (ListView) next(OpList.class).findViewById(R.id.l_oplist);
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(0);
		OpFillForm f = next(OpFillForm.class);
		// The checks wait until field 203 exists, so they run after the form has added fields up
		// to that id.
		waitFor(() -> f.findViewById(203) != null);
		// type (300) is "По номеру договора" at first: contract (301) shows, login (302) not
		assertTrue(f.findViewById(301).isShown());
		assertFalse(f.findViewById(302).isShown());
	}

	/** ProgMenu → saved payments → Мама → Record. */
	private Record mama() throws Exception {
		open(records(login(USER, PIN)), "Мама");
		return next(Record.class);
	}

	@Test
	public void paysFromASavedPayment() throws Exception {
		Record rec = mama();
		assertEquals("Мама", ((TextView) rec.findViewById(R.id.tv_record_name)).getText().toString());
		assertEquals("МТС", ((TextView) rec.findViewById(R.id.tv_record_operatorName)).getText().toString());
		View field = ((ViewGroup) rec.findViewById(R.id.ll_record_fields)).getChildAt(0);
		// The Record screen shows the saved value through the operator's phone mask, so 9161234567
		// reads (916) 123-45-67.
		assertEquals("(916) 123-45-67", ((TextView) field.findViewById(R.id.tv_recordfield_value)).getText().toString());

		click(rec, R.id.b_record_pay);
		OpFillForm f = next(OpFillForm.class);
		waitFor(() -> f.findViewById(200) != null);
		// the operator's field, with its mask, holds the saved value
		assertEquals("(916) 123-45-67", ((EditText) f.findViewById(200)).getText().toString());
		type(f, R.id.et_opfillform_rub, "100");
		click(f, R.id.b_opfillform_ok);
		waitFor(() -> !frame.isThreadRunning());
		Dialog c = dialog();
		((EditText) c.findViewById(R.id.et_confirm_payment_pass)).setText(PAY_PASSWORD);
		c.findViewById(R.id.b_confirm_payment_ok).performClick();
		next(Successpay.class);
		// The balance is read from the server, not from the screen, so the payment must have
		// reached it.
		assertEquals("899.00", server.balance(USER));
	}

	/** Record → Change → OpFillForm with the name and colour inline. */
	private OpFillForm change(Record rec) throws Exception {
		click(rec, R.id.b_record_change);
		OpFillForm f = next(OpFillForm.class);
		waitFor(() -> f.findViewById(200) != null);
		return f;
	}

	/** Save → chooseSaveNewOrEditRecord → the button given → recordSuccessfullyAdded → Records. */
	private Records choose(OpFillForm f, int which) throws Exception {
		save(f);
		assertEquals(f.getString(R.string.chooseSaveNewOrEditRecord), alert());
		button((AlertDialog) dialog(), which);
		return added(f);
	}

	@Test
	public void editsASavedPaymentOrSavesItAsNew() throws Exception {
		OpFillForm f = change(mama());
		EditText name = (EditText) f.findViewById(R.id.et_opfillform_sname);
		assertEquals("Мама", name.getText().toString());
		name.setText("Мамуля");
		((RadioButton) f.findViewById(3)).performClick();
		// Radio button 3 selects colour index 3; the positive button then edits the record in
		// place, keeping id 101.
		Records r = choose(f, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Мамуля / МТС"), rows(r));
		assertEquals(Arrays.asList("101 Мамуля 2 3 {phone=9161234567}"), server.savedPayments(USER));

		open(r, "Мамуля");
		Record rec = next(Record.class);
		View field = ((ViewGroup) rec.findViewById(R.id.ll_record_fields)).getChildAt(0);
		// After the edit, this Record screen shows the field's raw digits.
		assertEquals("9161234567", ((TextView) field.findViewById(R.id.tv_recordfield_value)).getText().toString());
		f = change(rec);
		((EditText) f.findViewById(R.id.et_opfillform_sname)).setText("Мама 2");
		type(f, 200, "9160000000");
		// The negative button saves a new record. Record 101 stays as Мамуля, and 102 is "Мама 2"
		// with operator 2, colour index 3 carried over from the form, and the new phone.
		r = choose(f, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, rows(r).size());
		assertEquals(Arrays.asList("101 Мамуля 2 3 {phone=9161234567}", "102 Мама 2 2 3 {phone=9160000000}"),
				server.savedPayments(USER));
	}

	@Test
	public void aChangeTheServerRefusesLeavesTheNameToEditAgain() throws Exception {
		OpFillForm f = change(mama());
		// Deleting record 101 behind the open form makes the server refuse the edit with its
		// not-found message.
		new DeleteRecord().deleteRecord(frame, "101"); // as another device would
		save(f);
		assertEquals(f.getString(R.string.chooseSaveNewOrEditRecord), alert());
		button((AlertDialog) dialog(), AlertDialog.BUTTON_POSITIVE);
		button(alertSaying("Запись не найдена"), AlertDialog.BUTTON_NEUTRAL);
		// After that alert the name field gets the focus, so the name can be changed and saved
		// again.
		assertTrue(f.findViewById(R.id.et_opfillform_sname).hasFocus());
	}

	@Test
	public void deletesASavedPayment() throws Exception {
		Record rec = mama();
		click(rec, R.id.b_record_delete);
		assertEquals(rec.getString(R.string.doYouRealyWantToDeleteRecord) + " Мама?", alert());
		// Here the negative button is the one that confirms the deletion.
		button((AlertDialog) dialog(), AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> !frame.isThreadRunning());
		assertEquals(rec.getString(R.string.recordDeletedSuccessfully), alert());
		button((AlertDialog) dialog(), AlertDialog.BUTTON_NEUTRAL);
		// Both the list and the server end empty, since Мама was the only template.
		assertEquals(Arrays.asList(), rows(next(Records.class)));
		assertEquals(Arrays.asList(), server.savedPayments(USER));
	}

	@Test
	public void aRecordOfAnUnknownOperatorHasNoPaymentScheme() throws Exception {
		server.savePayment(USER, "777", "Неизвестный");
		Records r = records(login(USER, PIN));
		open(r, "Неизвестный");
		assertEquals(r.getString(R.string.noPaymentScheme), alert());
		// Operator 777 has no scheme, so opening its record shows the alert and starts no
		// activity.
		assertEquals(null, shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void aReplyCutShortEndsItsParse() throws Exception {
		start();
		// The parse runs on a daemon thread joined for at most ten seconds, so a parse that never
		// ends fails the test without keeping the JVM alive.
		Thread t = new Thread(() -> {
			// The first cut stops just after the record closes and the second stops inside its
			// fields; neither closes the outer elements. Only whether the parse ends counts, so
			// any exception is ignored.
			for (String cut : new String[] { "  </record>\n", "   <fields>\n    <field id=\"phone\">\n     <value>9161234567</value>\n    </field>\n" })
				try {
					parse("<VallavikResponse>\n <records>\n  <record recordId=\"101\" operatorId=\"2\" position=\"0\">\n"
							+ "   <name>Мама</name>\n" + cut);
				} catch (Exception e) {
				}
		});
		t.setDaemon(true);
		t.start();
		t.join(10000);
		assertFalse("the parse still runs", t.isAlive());
	}

	@Test
	public void anIndentedReplyKeepsTheNewTemplatesIdAndTheRecordsTexts() throws Exception {
		start();
		// Every element sits on its own indented line, so the whitespace between tags must not
		// replace the message, balance or record texts.
		VallavikResponse r = parse("<VallavikResponse>\n<success>\n <message>102</message>\n <balance>900.00</balance>\n</success>\n"
				+ "<records>\n <record recordId=\"102\" operatorId=\"2\" position=\"1\">\n  <name>Папа</name>\n"
				+ "  <operatorName>МТС</operatorName>\n  <colorCode>F1A397</colorCode>\n </record>\n</records>\n</VallavikResponse>");
		Success s = r.getSuccess();
		assertEquals("102", s.getMessage());
		assertEquals("900.00", s.getBalance());
		var rec = r.getRecords().getRecords().get(0);
		assertEquals("Папа", rec.getName());
		assertEquals("МТС", rec.getOperatorName());
		assertEquals("F1A397", rec.getColorCode());
	}
}
