/*
 * Covers the product and phone-payment scanner reached from the bar-code menu: bad and empty
 * codes, a phone top-up code that opens a filled payment form, buying a product, sold and unknown
 * products, and the basket. scanStart reaches ScanStart, and scan and scanned play a scanner
 * result back into it and return the ScanResult it opens. started turns a started intent into a
 * running activity, so tests chain new scans through it.
 */
package com.vallavik.notebook.android2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.vallavik.notebook.android2.qrcode.ScanResult;
import com.vallavik.notebook.android2.qrcode.ScanStart;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ScanTest extends JobTestBase {

	/** ProgMenu → bar-code payments → the scanner item at the foot of the list → ScanStart. */
	private ActivityController<ScanStart> scanStart(ProgMenu m) throws Exception {
		// The menu is opened only after the bar codes are loaded, and the scanner entry is then
		// the last item of the list.
		waitFor(() -> frame.getBarCodes() != null);
		click(m, R.id.b_progmanu_buy_qrcode);
		OpList l = next(OpList.class);
		ListView list = (ListView) l.findViewById(R.id.l_oplist);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		return started(ScanStart.class);
	}

	private <T extends Activity> ActivityController<T> started(Class<T> c) throws Exception {
		Intent[] started = new Intent[1];
		// The one-slot array lets the polling lambda hand out the intent it found. The launch must
		// target the requested class, which is then built and brought up with that intent.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(c.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(c, started[0]).setup();
	}

	/** The scanner ScanStart opened reads the code (null: nothing read); the result comes back as Android hands it. */
	private ScanResult scan(ActivityController<ScanStart> s, String code) throws Exception {
		Intent data = new Intent();
		data.putExtra("SCAN_RESULT", code);
		return scanned(s, data);
	}

	/** The scanner ScanStart opened ends with RESULT_OK and the data (null: none). */
	private ScanResult scanned(ActivityController<ScanStart> s, Intent data) throws Exception {
		Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN2", scanner.getAction());
		// Pausing and stopping, then restarting, mirror the activity going to the background while
		// the scanner is in front. The result is delivered before resume, as Android does.
		s.pause().stop();
		s.restart();
		shadowOf(s.get()).receiveResult(scanner, Activity.RESULT_OK, data);
		s.resume();
		Intent started, result = null;
		// Every intent started after the result is drained. Any intent with an action would be a
		// second scanner launch, and the last one must open ScanResult.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			assertNull("no second scanner", started.getAction());
			result = started;
		}
		assertEquals(ScanResult.class.getName(), result.getComponent().getClassName());
		return Robolectric.buildActivity(ScanResult.class, result).setup().get();
	}

	/** Types the payment password into the confirm dialog once it shows, and confirms. */
	private void confirm(String password) throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_confirm_payment_pass) != null);
		Dialog con = ShadowDialog.getLatestDialog();
		((EditText) con.findViewById(R.id.et_confirm_payment_pass)).setText(password);
		con.findViewById(R.id.b_confirm_payment_ok).performClick();
	}

	private String error(ScanResult r) throws InterruptedException {
		// Errors are shown asynchronously, so the message is read only once its view becomes
		// visible.
		waitFor(() -> r.findViewById(R.id.tv_scan_error).getVisibility() == View.VISIBLE);
		return text(r, R.id.tv_scan_error);
	}

	@Test
	public void scanRejectsBadAndEmptyCodes() throws Exception {
		ActivityController<ScanStart> s = scanStart(login(USER, PIN));
		// the scan keeps the service in the foreground with a notification Android accepts
		Notification n = shadowOf(frame.getDataStoreServise()).getLastForegroundNotification();
		assertNotNull(n.getSmallIcon());
		// A foreground notification on newer Android versions needs a small icon and an existing
		// channel, so both are checked.
		assertNotNull(((NotificationManager) frame.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
		ScanResult r = scan(s, "12ab34");
		assertEquals(r.getString(R.string.badQrCode), error(r));
		assertEquals(View.GONE, r.findViewById(R.id.b_scan_pay).getVisibility());
		click(r, R.id.b_scan_newscan);
		// A null SCAN_RESULT here, and below a result with no data intent at all, must both end in
		// the scan error.
		r = scan(started(ScanStart.class), null);
		assertEquals(r.getString(R.string.scanError), error(r));
		click(r, R.id.b_scan_newscan);
		r = scanned(started(ScanStart.class), null);
		assertEquals(r.getString(R.string.scanError), error(r));
	}

	@Test
	public void topsUpPhoneFromCode() throws Exception {
		// The code is built from pieces with the phone number 9161112233 in the middle; the pay
		// button is waited for because it becomes enabled asynchronously.
		ScanResult r = scan(scanStart(login(USER, PIN)), "0000000" + "1" + "9161112233" + "0");
		waitFor(() -> r.findViewById(R.id.b_scan_pay).isEnabled());
		assertEquals("МТС\nНомер телефона: +7 (916) 111-22-33", text(r, R.id.tv_scan_payment_details));
		click(r, R.id.b_scan_pay);
		OpFillForm f = next(OpFillForm.class);
		assertEquals(64, frame.getFlag());
		waitFor(() -> f.getWindow().getDecorView().findViewWithTag("fieldValuephone") != null);
		EditText phone = (EditText) f.getWindow().getDecorView().findViewWithTag("fieldValuephone");
		// The phone field is found by its tag, and its mask is stripped before the digits are
		// compared.
		assertEquals("9161112233", phone.getText().toString().replaceAll("[^0-9]", ""));
		type(f, R.id.et_opfillform_rub, "100");
		click(f, R.id.b_opfillform_ok);
		confirm(PAY_PASSWORD);
		next(Successpay.class);
		assertEquals("899.00", server.balance(USER));
	}

	@Test
	public void buysProductById() throws Exception {
		ScanResult r = scan(scanStart(login(USER, PIN)), "123456");
		waitFor(() -> r.findViewById(R.id.tl_balance_sum).getVisibility() == View.VISIBLE);
		assertEquals("Футболка\nРазмер M\nЦвет синий", text(r, R.id.tv_scan_payment_details));
		// Balance before, sum and balance after are checked by prefix because the labels may carry
		// more text; 1000.00 less 500.00 leaves 500.00.
		assertTrue(text(r, R.id.tv_balance_sum_before).startsWith("1000.00"));
		assertTrue(text(r, R.id.tv_balance_sum_sum).startsWith("500.00"));
		assertTrue(text(r, R.id.tv_balance_sum_balance_after).startsWith("500.00"));
		click(r, R.id.b_scan_pay);
		confirm(PAY_PASSWORD);
		// The success message fills its SUM placeholder with the paid sum, and both the server and
		// the app's own balance drop to 500.00.
		assertEquals(r.getString(R.string.PaymentForSumSuccessfullyFinished).replace("SUM", "500.00"), nextMessage());
		assertEquals("500.00", server.balance(USER));
		assertEquals("500.00", frame.getBalance());
		button(shownAlert, DialogInterface.BUTTON_NEUTRAL);
		next(ProgMenu.class);
	}

	@Test
	public void soldAndUnknownProductsCannotBeBought() throws Exception {
		server.buy(USER, "234567");
		ProgMenu m = login(USER, PIN);
		// 345678 yields the plain sold message, 234567, bought by this user above, yields the
		// sold-to-you one, and the unknown 999999 fills the ID placeholder.
		ScanResult r = scan(scanStart(m), "345678");
		assertEquals(r.getString(R.string.ProductSold), error(r));
		assertEquals(View.GONE, r.findViewById(R.id.b_scan_pay).getVisibility());
		click(r, R.id.b_scan_newscan);
		ScanResult r2 = scan(started(ScanStart.class), "234567");
		assertEquals(r2.getString(R.string.ProductSoldForYou), error(r2));
		click(r2, R.id.b_scan_newscan);
		ScanResult r3 = scan(started(ScanStart.class), "999999");
		assertEquals(r3.getString(R.string.ProductNotFound).replace("ID", "999999"), error(r3));
	}

	@Test
	public void addsProductToBasket() throws Exception {
		ScanResult r = scan(scanStart(login(TESTER, TESTER_PIN)), "123456");
		waitFor(() -> r.findViewById(R.id.b_scan_addToWishlist).getVisibility() == View.VISIBLE);
		// The basket button shows its item count and stays disabled while the basket is empty.
		// After one add it enables, and the add button itself is disabled.
		Button basket = (Button) r.findViewById(R.id.b_scan_wishlist);
		assertEquals("Корзина (0)", basket.getText().toString());
		assertFalse(basket.isEnabled());
		click(r, R.id.b_scan_addToWishlist);
		assertEquals("Товаров добавленых в корзину: 1\nТоваров недобавленых в корзину: 0\nСумма товаров в корзине: 500.00", nextMessage());
		assertEquals("Корзина (1)", basket.getText().toString());
		assertTrue(basket.isEnabled());
		assertFalse(r.findViewById(R.id.b_scan_addToWishlist).isEnabled());
		assertEquals(Arrays.asList("123456"), server.basket(TESTER));
	}
}
