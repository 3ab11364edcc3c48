/*
 * Exercises the payment history against the test server: listing payments and top-ups for a typed
 * date range, rejecting a bad date, opening a payment's detail, paying it again, saving it as a
 * record, hiding both actions for shop purchases, and parsing an indented payments reply. The
 * private helpers chain the navigation: history logs in and opens the screen, show sets a range
 * and waits for the redraw, detail opens the first January row, and dialogWith waits for a dialog
 * that holds a given view.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vallavik.notebook.android2.EditTextMask.EditTextMask;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Payment;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.RecordField;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends JobTestBase {

	/** ProgMenu → history: the screen once its first request has answered. */
	private PaymentHistory history() throws Exception {
		ProgMenu m = login(USER, PIN);
		click(m, R.id.b_progmenu_history);
		PaymentHistory h = next(PaymentHistory.class);
		// The screen sends a request when it opens; waiting until frame has no running thread
		// keeps the later typing from racing that first answer.
		waitFor(() -> !frame.isThreadRunning());
		return h;
	}

	/** Types the range, presses Show and gives the list once it is redrawn. */
	private LinearLayout show(PaymentHistory h, String from, String till) throws Exception {
		type(h, R.id.et_phistory_start2, from);
		type(h, R.id.et_phistory_end2, till);
		LinearLayout list = (LinearLayout) h.findViewById(R.id.ll_phistory_list);
		// The marker is a throwaway child, and the wait ends once it has been detached. That only
		// happens when the screen clears the list to redraw it, so the rows read afterwards belong
		// to the new range.
		View marker = new View(h);
		list.addView(marker);
		click(h, R.id.b_phistory_show);
		waitFor(() -> marker.getParent() == null);
		return list;
	}

	/** The latest shown dialog once it is the one holding the view. */
	private Dialog dialogWith(int id) throws InterruptedException {
		// The latest dialog alone is not enough, since another dialog may be on top first; the
		// wait also needs it to be showing and to hold the view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void listsThePaymentsOfARange() throws Exception {
		PaymentHistory h = history();
		LinearLayout list = show(h, "01.01.2024", "31.01.2024");
		// January 2024 holds one payment, dated 2024-01-15.
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("2024-01-15", text(row, R.id.tv_paymentSmall_date));
		// The row shows 101.00, while the detail shows an amount of 100.00; the parsed reply at
		// the end has the same pair in its decommisioned and amount attributes.
		assertEquals("101.00", text(row, R.id.tv_paymentSmall_sum));
		assertEquals("Проведён", text(row, R.id.tv_paymentSmall_status));
		assertTrue(text(row, R.id.tv_paymentSmall_comment), text(row, R.id.tv_paymentSmall_comment).contains("9161234567"));

		// February 2024 has no entries, so the list is left empty.
		assertEquals(0, show(h, "01.02.2024", "29.02.2024").getChildCount());

		// December 2023 holds only a top-up, drawn with its own row layout.
		list = show(h, "01.12.2023", "31.12.2023");
		assertEquals(1, list.getChildCount());
		assertEquals("1101.00", text(list.getChildAt(0), R.id.tv_topup_amount));
		assertEquals("2023-12-20", text(list.getChildAt(0), R.id.tv_topup_time));

		// Only the start is retyped; 31.02.2025 is no real date, so a format warning is expected.
		type(h, R.id.et_phistory_start2, "31.02.2025");
		click(h, R.id.b_phistory_show);
		assertEquals("Неверная дата: введите её в виде дд.мм.гггг", alert());
	}

	/** ProgMenu → history → January 2024 → the row of 2024-01-15 → its detail. */
	private HistoryDetail detail() throws Exception {
		// Clicks the only row for January 2024 and returns the detail screen it opens.
		show(history(), "01.01.2024", "31.01.2024").getChildAt(0).performClick();
		return next(HistoryDetail.class);
	}

	@Test
	public void showsAPaymentsDetailAndGoesBack() throws Exception {
		HistoryDetail d = detail();
		assertEquals("100.00", text(d, R.id.tv_payment_amount));
		assertEquals("МТС", text(d, R.id.tv_historydetail_opname));
		assertEquals("9161234567", text(d, R.id.tv_payment_number));
		assertEquals("P1", text(d, R.id.tv_payment_pnumber));
		assertEquals("Проведён", text(d, R.id.tv_payment_status));
		assertEquals("2024-01-15 12:00:00", text(d, R.id.tv_payment_time));
		assertEquals("(916) 123-45-67", text(d, 201));
		// Both actions are offered for an ordinary payment, unlike the shop purchase in the last
		// test but one, where they are hidden.
		assertTrue(d.findViewById(R.id.b_historydetail_pay).isShown());
		assertTrue(d.findViewById(R.id.b_historydetail_save).isShown());
		// Going back from the detail must lead to the history screen.
		d.onBackPressed();
		next(PaymentHistory.class);
	}

	@Test
	public void paysAgainAndTheHistoryListsIt() throws Exception {
		click(detail(), R.id.b_historydetail_pay);
		OpFillForm f = next(OpFillForm.class);
		waitFor(() -> f.findViewById(200) != null);
		// The new form is prefilled with the number taken from the repeated payment.
		assertEquals("9161234567", ((EditTextMask) f.findViewById(200)).getCleanData());
		type(f, R.id.et_opfillform_rub, "50");
		click(f, R.id.b_opfillform_ok);
		// Waits for the payment confirmation dialog; the payment password is typed there before
		// its OK is pressed.
		Dialog c = dialogWith(R.id.et_confirm_payment_pass);
		((EditText) c.findViewById(R.id.et_confirm_payment_pass)).setText(PAY_PASSWORD);
		c.findViewById(R.id.b_confirm_payment_ok).performClick();
		click(next(Successpay.class), R.id.b_successpay_next);
		// The server charged 50.50 for the 50 typed, as the new row shows below; 949.50 + 50.50 =
		// 1000.00 before the charge.
		assertEquals("949.50", server.balance(USER));

		click(next(ProgMenu.class), R.id.b_progmenu_history);
		PaymentHistory h = next(PaymentHistory.class);
		LinearLayout list = (LinearLayout) h.findViewById(R.id.ll_phistory_list);
		// The reopened screen loads by itself, and the wait is for its single row: the new
		// payment, dated today.
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("50.50", text(list.getChildAt(0), R.id.tv_paymentSmall_sum));
		assertEquals(LocalDate.now().toString(), text(list.getChildAt(0), R.id.tv_paymentSmall_date));
	}

	@Test
	public void savesThePaymentAsATemplate() throws Exception {
		click(detail(), R.id.b_historydetail_save);
		OpFillForm f = next(OpFillForm.class);
		waitFor(() -> f.findViewById(200) != null);
		// Opened through save, the form hides its OK button, leaving only save.
		assertEquals(View.GONE, f.findViewById(R.id.b_opfillform_ok).getVisibility());
		// The save button is driven here by a bare ACTION_UP touch event instead of a click.
		f.findViewById(R.id.b_opfillform_save).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Dialog s = dialogWith(R.id.et_save_sname);
		((EditText) s.findViewById(R.id.et_save_sname)).setText("Мама 2");
		s.findViewById(R.id.b_save_sadd).performClick();
		// Waits until the save request is done and no progress dialog is on top, so alert reads
		// the result.
		waitFor(() -> !frame.isThreadRunning() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Запись сохранена", alert());
		button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		Records r = next(Records.class);
		ListView lv = (ListView) r.findViewById(R.id.lv_records);
		String names = "";
		// The adapter may hold items other than Record, so only Record names are collected, each
		// followed by ";".
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Record)
				names += ((Record) lv.getAdapter().getItem(i)).getName() + ";";
		assertTrue(names, names.contains("Мама 2;"));
		// Pins the server's stored records in their exact string form.
		assertEquals("[101 Мама 2 1 {phone=9161234567}, 102 Мама 2 2 0 {phone=9161234567}]", server.savedPayments(USER).toString());
	}

	@Test
	public void shopPurchasesCannotBePaidAgainOrSaved() throws Exception {
		// Adds a shop purchase of product 123456 for the user; the range below ends today so that
		// it is included.
		server.buy(USER, "123456");
		// The range runs from 01.01.2024 to today in dd.MM.yyyy, so both the January payment and
		// the purchase fall in it.
		LinearLayout list = show(history(), "01.01.2024", LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
		assertEquals(2, list.getChildCount());
		assertEquals("Футболка", text(list.getChildAt(1), R.id.tv_paymentSmall_comment));
		list.getChildAt(1).performClick();
		HistoryDetail d = next(HistoryDetail.class);
		assertEquals("500.00", text(d, R.id.tv_payment_amount));
		// A purchase can neither be paid again nor saved, so both buttons are hidden.
		assertFalse(d.findViewById(R.id.b_historydetail_pay).isShown());
		assertFalse(d.findViewById(R.id.b_historydetail_save).isShown());
	}

	@Test
	public void anIndentedPaymentKeepsItsTexts() throws Exception {
		start();
		// The reply is indented, so whitespace text sits between every pair of tags; the asserts
		// check that it does not replace the real texts.
		Payment pay = (Payment) parse("<VallavikResponse>\n <payments balanceStart=\"1000.00\" balanceEnd=\"899.00\">\n"
				+ "  <payment paymentId=\"P1\" number=\"1\" decommisioned=\"101.00\" time=\"2024-01-15 12:00:00\" operatorId=\"2\""
				+ " balance=\"899.00\" status=\"Проведён\" amount=\"100.00\">\n   <name>Мама</name>\n   <operatorName>МТС</operatorName>\n"
				+ "   <description>Пополнение</description>\n   <fields>\n    <field id=\"phone\">\n     <name>Номер телефона</name>\n"
				+ "     <value>9161234567</value>\n     <showValue>(916) 123-45-67</showValue>\n    </field>\n   </fields>\n  </payment>\n"
				+ " </payments>\n</VallavikResponse>").getPayments().getPayments().get(0);
		assertEquals("Мама", pay.getName());
		assertEquals("МТС", pay.getOperatorName());
		assertEquals("Пополнение", pay.getDescription());
		// Each field of a payment takes its name, raw value and shown value from its own child
		// texts.
		RecordField f = pay.getFields().getFields().get(0);
		assertEquals("Номер телефона", f.getName());
		assertEquals("9161234567", f.getValue());
		assertEquals("(916) 123-45-67", f.getShowValue());
	}
}
