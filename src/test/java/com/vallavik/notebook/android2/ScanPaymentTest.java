/*
 * Checks paying a utility provider from a scanned bill: the scan button on its form, the list
 * offered from the bar-code menu, and the split of the code into fields, rubles and kopecks. No
 * scanner is run. scan takes the intent the activity started and hands back a SCAN_RESULT the way
 * Android returns an activity result.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ScanPaymentTest extends JobTestBase {
	/**
	 * Three semicolon-separated parts: the first fills field 200, the second fills field 201, and
	 * 520.50 splits into 520 rubles and 50 kopecks.
	 */
	private static final String BILL = "1234567890;062024;520.50";

	/** Clicks the row of OpList showing the name. */
	private void pick(OpList l, String name) {
		ListView list = (ListView) l.findViewById(R.id.l_oplist);
		// Measuring and laying out the list creates its child rows, and only the rows that fit in
		// the 2000-pixel height are searched.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.tv_list_item))) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				return;
			}
		fail(name + " is not listed");
	}

	private OpFillForm form() throws Exception {
		OpFillForm f = next(OpFillForm.class);
		// The form is ready once it shows the provider's name, which appears after the operator
		// loads.
		waitFor(() -> "ЖКХ Москва".equals(text(f, R.id.tv_opfillform_opname)));
		return f;
	}

	/** The scanner the activity started reads the code and hands it back as Android would. */
	private void scan(Activity a, String code) {
		Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getNextStartedActivity consumes the launch it returns, so each call to scan needs a
		// fresh scanner start.
		assertEquals("com.google.zxing.client.android.SCAN2", scanner.getAction());
		shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
	}

	private void assertFilledFromTheBill(OpFillForm f, String rub, String kop) {
		assertEquals("1234567890", text(f, 200));
		assertEquals("062024", text(f, 201));
		assertEquals(rub, text(f, R.id.et_opfillform_rub));
		assertEquals(kop, text(f, R.id.et_opfillform_kop));
	}

	@Test
	public void scanningABillFillsTheForm() throws Exception {
		click(login(TESTER, TESTER_PIN), R.id.b_progmenu_payments);
		OpMenu om = next(OpMenu.class);
		// group 3: the first logo of the grid's second row
		ViewGroup row = (ViewGroup) ((ViewGroup) om.findViewById(R.id.ll_opmenu)).getChildAt(1);
		row.findViewById(R.id.iv_opmenutwoelements_one).performClick();
		pick(next(OpList.class), "ЖКХ Москва");
		OpFillForm f = form();
		assertTrue(f.findViewById(R.id.b_opfillform_scan_barcode).isShown());

		click(f, R.id.b_opfillform_scan_barcode);
		scan(f, "no bill here");
		assertEquals("Не удалось считать код\nПопробовать ещё раз?", alert());
		// On this alert the negative button retries: it starts the scanner again, and the next
		// scan picks up that start.
		button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		scan(f, BILL);
		assertFilledFromTheBill(f, "520", "50");
	}

	@Test
	public void aQuoteInTheCodeIsReadAsText() throws Exception {
		click(login(USER, PIN), R.id.b_progmanu_buy_qrcode);
		OpList l = next(OpList.class);
		pick(l, "ЖКХ Москва");
		// The quotes are kept as part of the first value rather than stripped.
		scan(l, "\"12345678\";062024;520.50");
		assertEquals("\"12345678\"", text(form(), 200));
	}

	@Test
	public void paysAProviderByScanningItsCode() throws Exception {
		// an ordinary user is offered the list as well; a one-digit fraction is tens of kopecks
		click(login(USER, PIN), R.id.b_progmanu_buy_qrcode);
		OpList l = next(OpList.class);
		pick(l, "ЖКХ Москва");
		scan(l, "1234567890;062024;678.9");
		OpFillForm f = form();
		assertFilledFromTheBill(f, "678", "90");

		click(f, R.id.b_opfillform_ok);
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.b_confirm_payment_ok) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirm dialog shows the sum to be debited, 685.69, which is larger than the 678.90
		// paid.
		assertEquals("685.69", text(d.getWindow().getDecorView(), R.id.tv_confirm_payment_decomissioned));
		((EditText) d.findViewById(R.id.et_confirm_payment_pass)).setText(PAY_PASSWORD);
		d.findViewById(R.id.b_confirm_payment_ok).performClick();
		Successpay s = next(Successpay.class);
		assertEquals("678.90", text(s, R.id.tv_successpay_money));
		assertEquals("685.69", text(s, R.id.tv_successpay_decomissioned));
		// The server balance falls by the debited 685.69, not by 678.90.
		assertEquals("314.31", server.balance(USER));
	}
}
