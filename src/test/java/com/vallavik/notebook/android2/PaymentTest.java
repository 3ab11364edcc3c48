/*
 * Walks the payment flow from the main menu to a receipt: choosing a group and operator, filling
 * the operator's form, confirming with the payment password and reading Successpay, with balances
 * checked on screen and on server. group, operator, confirm and pay each open one step and hand
 * its screen or dialog to the next, so tests chain them in that order. Other tests cover form
 * rules: amount limits, fields that depend on another field's value, Delete moving back a field,
 * fixed card face values, the server's error for a wrong password, and a new password sent by SMS.
 * The last two tests parse indented replies to check that whitespace between tags loses no text,
 * field or operator.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableLayout;

import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOp;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Item;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Operator;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends JobTestBase {

	/** ProgMenu → Payments → the group's logo (its place in OpMenu's grid) → OpList. */
	private OpList group(ProgMenu m, int place) throws Exception {
		click(m, R.id.b_progmenu_payments);
		OpMenu om = next(OpMenu.class);
		// OpMenu's grid holds two logos per row, so place 3 means row 1 and its second image,
		// while place 0 means row 0 and its first.
		ViewGroup row = (ViewGroup) ((ViewGroup) om.findViewById(R.id.ll_opmenu)).getChildAt(place / 2);
		row.findViewById(place % 2 == 0 ? R.id.iv_opmenutwoelements_one : R.id.iv_opmenutwoelements_two).performClick();
		return next(OpList.class);
	}

	/** The row of OpList showing the name, or null. */
	private View row(OpList l, String name) {
		ListView list = (ListView) l.findViewById(R.id.l_oplist);
		// Robolectric creates list rows only on layout, so the list is measured and laid out at
		// 480 by 2000 pixels first; only rows that fit in that height are searched.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.tv_list_item)))
				return list.getChildAt(i);
		return null;
	}

	private void pick(OpList l, String name) {
		ListView list = (ListView) l.findViewById(R.id.l_oplist);
		View v = row(l, name);
		// Clicking goes through performItemClick with the row's real position and id, as a tap
		// would, so OpList's item listener runs.
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
	}

	/** Clicks the operator in OpList: its form opens, once. */
	private OpFillForm operator(OpList l, String name) throws Exception {
		pick(l, name);
		OpFillForm f = next(OpFillForm.class);
		// The form fills in its operator name after it opens, so this waits until the name
		// matches.
		waitFor(() -> name.equals(text(f, R.id.tv_opfillform_opname)));
		// A second queued start of OpFillForm would mean the click opened the form twice.
		assertNull("OpFillForm opened twice", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return f;
	}

	/** Pay → checkPayment → the confirm dialog. */
	private Dialog confirm(OpFillForm f) throws Exception {
		click(f, R.id.b_opfillform_ok);
		// The dialog is ready only once it is showing and holds the confirm button; an earlier
		// dialog, such as a progress one, does not count.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.b_confirm_payment_ok) != null);
		return ShadowDialog.getLatestDialog();
	}

	private void password(Dialog d, String pass) {
		((EditText) d.findViewById(R.id.et_confirm_payment_pass)).setText(pass);
	}

	private Successpay pay(Dialog d, String pass) throws Exception {
		password(d, pass);
		d.findViewById(R.id.b_confirm_payment_ok).performClick();
		return next(Successpay.class);
	}

	/** The message of the alert shown once the progress dialog has gone. */
	private String message() throws Exception {
		// The check skips ProgressDialog, which is also an AlertDialog, so the message is taken
		// from the reply's alert and not the spinner.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return alert();
	}

	/** Successpay's table as name=value lines. */
	private String table(Successpay s) {
		TableLayout tl = (TableLayout) s.findViewById(R.id.tl_successpay_text);
		String t = "";
		for (int i = 0; i < tl.getChildCount(); i++)
			t += text(tl.getChildAt(i), R.id.tv_succespay_row_name) + "=" + text(tl.getChildAt(i), R.id.tv_succespay_row_value) + "\n";
		return t;
	}

	@Test
	public void paysAProvider() throws Exception {
		OpList l = group(login(USER, PIN), 0);
		// This entry opens a nested list of further operators, and Back in OpList returns to the
		// first list.
		pick(l, "Другие операторы");
		waitFor(() -> row(l, "Билайн") != null);
		l.onBackPressed();
		waitFor(() -> row(l, "МТС") != null && row(l, "Билайн") == null);
		OpFillForm f = operator(l, "МТС");
		type(f, 200, "9161234567");
		// Field 200 masks the phone as it is typed, but the receipt below shows the raw digits.
		assertEquals("(916) 123-45-67", ((EditText) f.findViewById(200)).getText().toString());
		type(f, R.id.et_opfillform_rub, "100");
		type(f, R.id.et_opfillform_kop, "05");

		Dialog d = confirm(f);
		// For 100 roubles 05 kopecks the commission is 1.00, so 101.05 is taken in total.
		assertEquals("1.00", text(d.getWindow().getDecorView(), R.id.tv_confirm_payment_comission));
		assertEquals("101.05", text(d.getWindow().getDecorView(), R.id.tv_confirm_payment_decomissioned));
		password(d, "111");
		// A three-character password keeps the confirm button disabled.
		assertFalse(d.findViewById(R.id.b_confirm_payment_ok).isEnabled());
		Successpay s = pay(d, PAY_PASSWORD);

		assertEquals("Оператор=МТС\nНомер телефона=9161234567\n", table(s));
		assertEquals("100.05", text(s, R.id.tv_successpay_money));
		assertEquals("101.05", text(s, R.id.tv_successpay_decomissioned));
		// Balance 1000.00 minus 101.05 leaves 898.95, both on screen and on the fake server.
		assertEquals("898.95", text(s, R.id.tv_successpay_balance));
		assertEquals("898.95", server.balance(USER));
		click(s, R.id.b_successpay_next);
		assertTrue(text(next(ProgMenu.class), R.id.tv_progmenu_balance).startsWith("898.95"));
	}

	@Test
	public void payIsEnabledOnlyWithinTheAmountLimits() throws Exception {
		OpFillForm f = operator(group(login(USER, PIN), 0), "МТС");
		// The limits shown are 1 and 15000, and the checks below expect 1 and 14999 to enable Pay
		// while 0 and 15000 do not.
		assertEquals("1", text(f, R.id.tv_opfillform_min));
		assertEquals("15000", text(f, R.id.tv_opfillform_max));
		Button pay = (Button) f.findViewById(R.id.b_opfillform_ok);
		// An empty amount keeps Pay disabled.
		assertFalse(pay.isEnabled());
		type(f, R.id.et_opfillform_rub, "0");
		assertFalse(pay.isEnabled());
		type(f, R.id.et_opfillform_rub, "1");
		assertTrue(pay.isEnabled());
		type(f, R.id.et_opfillform_rub, "14999");
		assertTrue(pay.isEnabled());
		type(f, R.id.et_opfillform_rub, "15000");
		assertFalse(pay.isEnabled());
	}

	@Test
	public void aFieldShowsOnlyWhenItsDependencyHolds() throws Exception {
		OpFillForm f = operator(group(login(USER, PIN), 1), "Домашний интернет");
		// type (300) is a list: "По номеру договора" (1) is chosen first, so contract (301) shows and login (302) not
		assertTrue(f.findViewById(301).isShown());
		assertFalse(f.findViewById(302).isShown());
		((RadioGroup) f.findViewById(R.id.rg_opfillform_enum)).check(1);
		assertFalse(f.findViewById(301).isShown());
		assertTrue(f.findViewById(302).isShown());
	}

	@Test
	public void deleteInAnEmptyFieldGoesBackToTheFieldBefore() throws Exception {
		OpFillForm f = operator(group(login(USER, PIN), 2), "ЖКХ Москва");
		View period = f.findViewById(201);
		period.requestFocus();
		// Both key actions are sent because the form may react to either; Delete in the empty
		// field 201 must move focus to field 200.
		period.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		period.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertTrue(f.findViewById(200).hasFocus());
	}

	@Test
	public void aWrongPaymentPasswordShowsTheServersErrorAndKeepsTheDialog() throws Exception {
		OpFillForm f = operator(group(login(USER, PIN), 0), "МТС");
		type(f, 200, "9161234567");
		type(f, R.id.et_opfillform_rub, "100");
		Dialog d = confirm(f);
		password(d, "9999");
		d.findViewById(R.id.b_confirm_payment_ok).performClick();
		assertTrue(message(), message().contains("Неверный платёжный пароль"));
		// The dialog stays open after the error alert so the password can be typed again, and the
		// balance must stay 1000.00.
		assertTrue(d.isShowing());
		assertEquals("1000.00", server.balance(USER));
	}

	@Test
	public void aCardsFaceValueFixesTheAmount() throws Exception {
		OpFillForm f = operator(group(login(USER, PIN), 3), "Игровая карта");
		// A card with face values hides the amount field and shows the chosen value instead.
		assertFalse(f.findViewById(R.id.et_opfillform_rub).isShown());
		assertEquals("100.00", text(f, R.id.tv_opfillform_money_tv));
		((RadioGroup) f.findViewById(R.id.rg_opfillform_enum)).check(1);
		// The second face value, 500, replaces 100, and with the commission the total becomes
		// 505.00, leaving 1000 minus 505 = 495.00.
		assertEquals("500.00", text(f, R.id.tv_opfillform_money_tv));
		Dialog d = confirm(f);
		assertEquals("505.00", text(d.getWindow().getDecorView(), R.id.tv_confirm_payment_decomissioned));
		Successpay s = pay(d, PAY_PASSWORD);
		assertEquals("Оператор=Игровая карта\nНоминал карты=500\n", table(s));
		assertEquals("495.00", server.balance(USER));
	}

	@Test
	public void forgotPasswordSendsANewOneThatThenPays() throws Exception {
		OpFillForm f = operator(group(login(USER, PIN), 0), "МТС");
		type(f, 200, "9161234567");
		type(f, R.id.et_opfillform_rub, "100");
		Dialog d = confirm(f);
		d.findViewById(R.id.b_confirm_payment_forgot).performClick();
		// The confirmation shows the user's phone formatted as on the main menu.
		assertEquals("Новый платёжный пароль отправлен на номер +7 (900) 000-00-00", message());
		button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		String pass = server.lastPaymentPassword(USER);
		assertNotNull(pass);
		// The same confirm dialog stays open and pays with the new password: 100 plus 1.00
		// commission leaves 899.00.
		pay(d, pass);
		assertEquals("899.00", server.balance(USER));
	}

	@Test
	public void receiptAndMoneyTransferAreNotRealisedAndBackReturns() throws Exception {
		ProgMenu m = login(USER, PIN);
		click(m, R.id.b_progmenu_mt);
		Notrealised n = next(Notrealised.class);
		click(n, R.id.b_notrealised_back);
		m = next(ProgMenu.class);

		OpFillForm f = operator(group(m, 0), "МТС");
		type(f, 200, "9161234567");
		type(f, R.id.et_opfillform_rub, "100");
		Successpay s = pay(confirm(f), PAY_PASSWORD);
		click(s, R.id.b_successpay_bill);
		n = next(Notrealised.class);
		// Back from the bill screen must return to Successpay, not to the main menu.
		n.onBackPressed();
		next(Successpay.class);
	}

	@Test
	public void anIndentedOperatorKeepsItsTextsFieldsAndItems() throws Exception {
		// start() is called before parsing, so the app runs as it does when a reply is parsed.
		start();
		// Every tag is on its own indented line, so any whitespace between tags must not hide the
		// operator's texts, its field or the field's item.
		Operator op = parse("<VallavikResponse>\n<operators size=\"1\">\n <operator id=\"777\">\n  <name>МТС</name>\n"
				+ "  <comment>Без комиссии</comment>\n  <script>var a=1;</script>\n  <fields>\n  <field id=\"card\">\n"
				+ "   <name>Номинал карты</name>\n   <comment>Выберите номинал</comment>\n   <required>true</required>\n"
				+ "   <enumeration>\n    <item value=\"1\">\n     <name>Карта 100</name>\n     <price>100</price>\n    </item>\n   </enumeration>\n"
				+ "  </field>\n </fields>\n </operator>\n</operators>\n</VallavikResponse>").getOperators().getOperators().get(0);
		assertEquals("МТС", op.getName());
		assertEquals("Без комиссии", op.getComment());
		assertEquals("var a=1;", op.getScript());
		OperatorField card = op.getFields().get(0);
		assertEquals("Номинал карты", card.getName());
		assertEquals("Выберите номинал", card.getComment());
		assertTrue(card.getRequired());
		Item item = card.getEnumeration().get(0);
		assertEquals("Карта 100", item.getName());
		assertEquals("100", item.getPrice());
	}

	@Test
	public void theDictionaryKeepsEveryOperatorOfAnIndentedReply() throws Exception {
		start();
		// the first operator right after the start tag, and after whitespace
		for (String open : new String[] { "<dictionary>", "<dictionary>\n " }) {
			List<GroupOp> ops = parse("<VallavikResponse>" + open + "<operator operatorId=\"2\">\n  <name>МТС</name>\n  <sort>1</sort>\n </operator>\n"
					+ " <operator operatorId=\"5002\">\n  <name>Билайн</name>\n </operator>\n</dictionary></VallavikResponse>").getDictionary().getOperators();
			assertEquals(2, ops.size());
			assertEquals("МТС", ops.get(0).getName());
			assertEquals("1", ops.get(0).getSort());
			assertEquals("Билайн", ops.get(1).getName());
		}
	}
}
