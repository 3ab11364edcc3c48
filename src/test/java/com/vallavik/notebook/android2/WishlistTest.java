/*
 * Robolectric tests of the basket screen. Each test puts products in the tester's basket on the
 * test server, logs in and opens Wishlist from ProgMenu. It then works the checkboxes, the buttons
 * and the payment-confirm dialog, and asserts the screen figures along with the server's basket
 * and balance. Prices come from the catalogue: 234567 at 250.00, 567890 at 300.00 and 123456 at
 * 500.00, while 345678 is already sold to another phone. Shop purchases carry no commission, so
 * every confirmed sum is just the prices added up. confirm only works after a pay or buy click has
 * opened the dialog, and item re-lays the list on each call, so rows are always fetched fresh
 * after a change.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.vallavik.notebook.android2.qrcode.ScanStart;
import com.vallavik.notebook.android2.qrcode.Wishlist;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fields and helpers not declared or statically imported here (server, frame, TESTER, login,
 * click, next, text, nextMessage, button, shownAlert, waitFor) come from JobTestBase.
 */
public class WishlistTest extends JobTestBase {

	/** The tester with the given products in the basket opens it from ProgMenu. */
	private Wishlist basket(String... productIds) throws Exception {
		// The basket is filled on the server before login, so the count is already there when the
		// menu is drawn.
		for (String id : productIds)
			server.addToBasket(TESTER, id);
		ProgMenu m = login(TESTER, TESTER_PIN);
		// The menu button carries the basket size; two ids give "Корзина (2)".
		assertEquals("Корзина (" + productIds.length + ")", ((Button) m.findViewById(R.id.b_progmenu_wishlist)).getText().toString());
		click(m, R.id.b_progmenu_wishlist);
		return next(Wishlist.class);
	}

	/** The list's row at the position, once the list is laid out again. */
	private View item(Wishlist w, int position) {
		ListView lv = (ListView) w.findViewById(R.id.lv_wishlist);
		// Without a measure and layout pass the ListView has no child rows. getChildAt counts
		// visible children, so position matches the adapter position only while the list is at the
		// top and the rows fit in 2000 pixels.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		return lv.getChildAt(position);
	}

	/** Types the payment password into the confirm dialog once it shows (its sum checked), and confirms. */
	private void confirm(String sum, String password) throws InterruptedException {
		// Requiring the password field means a different dialog still showing, such as an earlier
		// alert, does not end the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_confirm_payment_pass) != null);
		Dialog con = ShadowDialog.getLatestDialog();
		// The sum is checked before typing, so a wrong total fails here rather than after the
		// payment has gone through.
		assertEquals(sum, text(con.getWindow().getDecorView(), R.id.tv_confirm_payment_decomissioned));
		((EditText) con.findViewById(R.id.et_confirm_payment_pass)).setText(password);
		con.findViewById(R.id.b_confirm_payment_ok).performClick();
	}

	@Test
	public void paysSelectedThenAll() throws Exception {
		Wishlist w = basket("234567", "567890");
		assertEquals(2, ((ListView) w.findViewById(R.id.lv_wishlist)).getAdapter().getCount());
		// Row 0 is the first id seeded, 234567.
		assertEquals("Объём 300 мл (234567)", text(item(w, 0), R.id.tv_wishlist_item_detalis));
		assertEquals("1000.00 руб.", text(w.getWindow().getDecorView(), R.id.tv_balance_sum_before));
		assertEquals("550.00 руб.", text(w.getWindow().getDecorView(), R.id.tv_balance_sum_sum));
		// With nothing ticked, the whole basket counts: 1000.00 − (250.00 + 300.00) = 450.00.
		assertEquals("450.00 руб.", text(w.getWindow().getDecorView(), R.id.tv_balance_sum_balance_after));

		((CheckBox) item(w, 0).findViewById(R.id.cb_wishlist_item)).setChecked(true);
		// With one row ticked, only the selection counts: 1000.00 − 250.00 = 750.00.
		assertEquals("750.00 руб.", text(w.getWindow().getDecorView(), R.id.tv_balance_sum_balance_after));
		click(w, R.id.b_wishlist_pay_selected);
		confirm("250.00", TESTER_PAY_PASSWORD);
		String summary = nextMessage();
		assertTrue(summary, summary.contains("Куплено товаров: 1\nТоваров не куплено: 0"));
		// The bought product has left the server basket, and 250.00 has been taken from 1000.00.
		assertEquals(Arrays.asList("567890"), server.basket(TESTER));
		assertEquals("750.00", server.balance(TESTER));
		button(shownAlert, DialogInterface.BUTTON_NEUTRAL);
		// After the summary is closed, the screen shows one row and the frame's wishlist keeps the
		// unpaid 567890.
		assertEquals(1, ((ListView) w.findViewById(R.id.lv_wishlist)).getAdapter().getCount());
		assertEquals("567890", frame.getWishlist().getProducts().get(0).getProductId());
		// the figures start from the balance left after the purchase
		assertEquals("750.00 руб.", text(w.getWindow().getDecorView(), R.id.tv_balance_sum_before));
		CheckBox left = (CheckBox) item(w, 0).findViewById(R.id.cb_wishlist_item);
		left.setChecked(true);
		// The remaining 300.00 is taken from the new base: 750.00 − 300.00 = 450.00.
		assertEquals("450.00 руб.", text(w.getWindow().getDecorView(), R.id.tv_balance_sum_balance_after));
		// The box is unticked again, so the buy-all step below starts with no selection.
		left.setChecked(false);

		// Buying all pays for the one remaining product, 300.00, which leaves 450.00 and an empty
		// basket.
		click(w, R.id.b_wishlist_buy);
		confirm("300.00", TESTER_PAY_PASSWORD);
		summary = nextMessage();
		assertTrue(summary, summary.contains("Куплено товаров: 1\nТоваров не куплено: 0"));
		assertEquals(Collections.emptyList(), server.basket(TESTER));
		assertEquals("450.00", server.balance(TESTER));
		button(shownAlert, DialogInterface.BUTTON_NEUTRAL);
		// With the basket empty, closing the summary leads back to ProgMenu.
		next(ProgMenu.class);
	}

	@Test
	public void aWrongPasswordOnPaySelectedLosesNothing() throws Exception {
		// Row 0 is 123456 at 500.00.
		Wishlist w = basket("123456", "567890", "234567");
		((CheckBox) item(w, 0).findViewById(R.id.cb_wishlist_item)).setChecked(true);
		click(w, R.id.b_wishlist_pay_selected);
		// A password other than the tester's payment password makes the server refuse the payment.
		confirm("500.00", "2223");
		String error = nextMessage();
		assertTrue(error, error.contains("PAY ERROR"));
		// The refusal changes nothing: the server keeps all three ids in order and the app still
		// lists three products.
		assertEquals(Arrays.asList("123456", "567890", "234567"), server.basket(TESTER));
		assertEquals(3, frame.getWishlist().getProducts().size());
		button(shownAlert, DialogInterface.BUTTON_NEUTRAL);

		// the item still selected, the right password: only it leaves, and no other row shows a tick
		click(w, R.id.b_wishlist_pay_selected);
		// The tick survived the failed attempt, so the sum is still 500.00 for 123456.
		confirm("500.00", TESTER_PAY_PASSWORD);
		nextMessage();
		assertEquals(Arrays.asList("567890", "234567"), server.basket(TESTER));
		button(shownAlert, DialogInterface.BUTTON_NEUTRAL);
		// Row 0 is now 567890, which has moved into the paid row's place.
		CheckBox first = (CheckBox) item(w, 0).findViewById(R.id.cb_wishlist_item);
		assertFalse(first.isChecked());
		// performClick goes through the click path, unlike setChecked above, and toggles the box
		// on.
		first.performClick();
		click(w, R.id.b_wishlist_pay_selected);
		// 300.00 is the price of 567890, and only 234567 is left.
		confirm("300.00", TESTER_PAY_PASSWORD);
		nextMessage();
		assertEquals(Arrays.asList("234567"), server.basket(TESTER));
	}

	@Test
	public void greysWhatCannotBeBoughtAndPaysTheRest() throws Exception {
		// 345678 is already sold to another phone, so only 234567 can be bought.
		Wishlist w = basket("234567", "345678");
		// Buying all first checks the basket and reports the available and unavailable counts and
		// the payable sum, before any payment dialog opens.
		click(w, R.id.b_wishlist_buy);
		assertEquals("Товаров доступных для покупки: 1\nТоваров недоступных для покупки: 1\nСумма покупок: 250.00", nextMessage());
		View sold = item(w, 1);
		assertEquals("Товар уже продан", text(sold, R.id.tv_wishlist_item_status));
		// The sold row shows the reason and its checkbox is disabled.
		assertFalse(sold.findViewById(R.id.cb_wishlist_item).isEnabled());
		// touching the greyed row does not select it
		sold.findViewById(R.id.tv_wishlist_item_detalis).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertFalse(((CheckBox) sold.findViewById(R.id.cb_wishlist_item)).isChecked());
		// The positive button accepts paying for the available item only.
		button(shownAlert, DialogInterface.BUTTON_POSITIVE);
		confirm("250.00", TESTER_PAY_PASSWORD);
		String summary = nextMessage();
		assertTrue(summary, summary.contains("Куплено товаров: 1"));
		// The sold product stays in the basket, and only 250.00 is taken from 1000.00.
		assertEquals(Arrays.asList("345678"), server.basket(TESTER));
		assertEquals("750.00", server.balance(TESTER));
	}

	@Test
	public void paysAllWithANewPaymentPassword() throws Exception {
		Wishlist w = basket("234567", "567890");
		click(w, R.id.b_wishlist_buy);
		// This wait looks for the forgot button instead, because no password is typed until a new
		// one has been issued.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.b_confirm_payment_forgot) != null);
		Dialog con = ShadowDialog.getLatestDialog();
		// The server replaces the stored payment password with a new four-digit code, which
		// lastPaymentPassword then reads.
		con.findViewById(R.id.b_confirm_payment_forgot).performClick();
		assertEquals(w.getString(R.string.newPaymentPasswordWasSendToRegisteredPhoneNumber), nextMessage());
		button(shownAlert, DialogInterface.BUTTON_NEUTRAL);
		((EditText) con.findViewById(R.id.et_confirm_payment_pass)).setText(server.lastPaymentPassword(TESTER));
		con.findViewById(R.id.b_confirm_payment_ok).performClick();
		String summary = nextMessage();
		// Both products, 550.00 in all, are bought.
		assertTrue(summary, summary.contains("Куплено товаров: 2\nТоваров не куплено: 0"));
		assertEquals(Collections.emptyList(), server.basket(TESTER));
	}

	@Test
	public void removesSelectedAndScansAgain() throws Exception {
		Wishlist w = basket("234567", "567890");
		((CheckBox) item(w, 1).findViewById(R.id.cb_wishlist_item)).setChecked(true);
		click(w, R.id.b_wishlist_delelte_selected);
		assertEquals("Товаров успешно удалено: 1", nextMessage());
		assertEquals(Arrays.asList("234567"), server.basket(TESTER));
		button(shownAlert, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, ((ListView) w.findViewById(R.id.lv_wishlist)).getAdapter().getCount());

		// Back leaves the basket for ScanStart, which asks for the scanner by intent action.
		click(w, R.id.b_wishlist_back);
		next(ScanStart.class);
		Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN2", scanner.getAction());
	}
}
