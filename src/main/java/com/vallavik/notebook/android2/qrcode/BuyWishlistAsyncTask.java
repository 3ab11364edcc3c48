/*
 * Pays for the products of a wishlist one at a time and gathers the outcome into a single
 * VallavikResponse holding a BuyWishlistType. Each product is sent to MakePayment with its id as
 * an operator field. A failed product is looked up through GetQrCode to record its current status;
 * a paid one is marked SOLD_FOR_YOU and its price is added to a running sum. Progress messages go
 * from the background thread to a Handler that rewrites the dialog text. The response is a success
 * if at least one product was bought, and otherwise an error with code 69.
 */
package com.vallavik.notebook.android2.qrcode;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.BuyWishlistType;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.CannotMakeWishlistOperation;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductInfo;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductList;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Success;
import com.vallavik.notebook.android2.ws.MakePayment;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BuyWishlistAsyncTask extends MyAsyncTask {
	private VallavikResponse resp;
	private ProductList wishlist;
	/**
	 * Passed unchanged to every MakePaymentReq call.
	 */
	private String password;
	/**
	 * Set only by the cancel listener and never reset afterwards.
	 */
	private boolean canceled;

	/**
	 * Built in the three-argument constructor on the thread that creates the task, so messages
	 * sent from doInBackground are handled on that thread, where the dialog can be changed.
	 */
	private Handler handler;
	private String makePayment;
	private String getStatus;

	public ProductList getWishlist() {
		return wishlist;
	}

	public void setWishlist(ProductList wishlist) {
		this.wishlist = wishlist;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public BuyWishlistAsyncTask(MyActivity a, ProductList wishlist,
			String password) {
		setActivity(a);
		this.wishlist = wishlist;
		this.password = password;
		makePayment = a.getResources().getString(R.string.makePayment);
		getStatus = a.getResources().getString(
				R.string.CantBuyProductGetProductStatus);

		// what == 0: paying for a product, otherwise: querying its status
		Handler.Callback cb = new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// arg1 and arg2 become a counter suffix: while paying for the third of five
				// products, the dialog shows makePayment followed by (3/5).
				String progress = "(" + msg.arg1 + "/" + msg.arg2 + ")";
				if (msg.what == 0) {
					dialog.setMessage(makePayment + progress);
				} else {
					dialog.setMessage(getStatus + progress);
				}
				return true;
			}
		};
		handler = new Handler(cb);

	}

	public VallavikResponse getResp() {
		return resp;
	}

	public void setResp(VallavikResponse resp) {
		this.resp = resp;
	}

	/**
	 * Leaves the activity, handler and progress strings unset; only the other constructor prepares
	 * them.
	 */
	public BuyWishlistAsyncTask() {

	}

	public boolean isCanceled() {
		return canceled;
	}

	@Override
	protected void showDialog() {
		frame.threadIsRunning();
		// A dialog still showing from an earlier run is dismissed first, so two dialogs don't
		// stack.
		if (dialog != null)
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		dialog = new MyProgressDialog(a);
		dialog.setMessage(makePayment);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		final MyAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				task.cancel(true);
				canceled = true;
				onPostExecute(null);
			}

		});

		dialog.show();
	}

	@Override
	protected Long doInBackground(Void... arg0) {

		BuyWishlistType bw = new BuyWishlistType();
		// Both are kept as decimal strings. balance keeps the last valid balance reported by a
		// successful payment, and sum grows by each bought product's price.
		String balance = "0.00";
		String sum = "0.00";
		try {
			for (int index = 0; index < wishlist.getProducts().size(); index++) {
				ProductInfo pi = wishlist.getProducts().get(index);
				Message msg = Message.obtain(handler, 0, index + 1, wishlist
						.getProducts().size());
				msg.sendToTarget();
				MakePayment mp = new MakePayment();
				OperatorFields ofs = new OperatorFields();
				OperatorField of = new OperatorField();
				of.setId("100");
				of.setValue(pi.getProductId());
				ofs.getFields().add(of);
				VallavikResponse r = mp.MakePaymentReq(pi.getPrice(), "99999",
						ofs, frame, password);
				if (r.getError() != null) {
					// arg1 here is index, the count of products handled before this one, so the
					// third of five shows (2/5).
					msg = Message.obtain(handler, 1, index, wishlist
							.getProducts().size());
					msg.sendToTarget();
					CannotMakeWishlistOperation c = new CannotMakeWishlistOperation(null);
					c.setDetails(pi.getDetails());
					c.setPrice(pi.getPrice());
					c.setProductId(pi.getProductId());
					c.setReason(r.getError().getDetails());

					GetQrCode gqc = new GetQrCode();
					r = null;
					int i = 0;
					// Makes up to three status lookups while the result is null. GetQrCode returns
					// null when the device is offline and the instance holds no earlier reply.
					while (r == null && i < 3) {
						i++;
						r = gqc.getQrCode(pi.getProductId(), frame);

					}

					// If no usable status comes back, the product is recorded as SOLD_FOR_YOU.
					if (r != null && r.getGetQrInfoResp() != null
							&& r.getGetQrInfoResp().getStatus() != null)
						c.setStatus(r.getGetQrInfoResp().getStatus());
					else
						c.setStatus(ProductInfo.Status.SOLD_FOR_YOU);
					if (bw.getCanNotBuy() == null)
						bw.setCanNotBuy(new ArrayList<CannotMakeWishlistOperation>());
					bw.getCanNotBuy().add(c);
				} else {
					pi.setStatus(ProductInfo.Status.SOLD_FOR_YOU);
					if (bw.getBought() == null)
						bw.setBought(new ArrayList<ProductInfo>());
					bw.getBought().add(pi);
					// The balance is taken only if it is digits followed by optional dot-groups of
					// one or two digits. For example, 125.50 matches, while -3 does not and leaves
					// the earlier value in place.
					if (r.getSuccess() != null
							&& r.getSuccess().getBalance() != null
							&& r.getSuccess().getBalance()
									.matches("[0-9]+([.][0-9]{1,2})*")) {
						bw.setBalance(r.getSuccess().getBalance());
						balance = r.getSuccess().getBalance();
					}
					// BigDecimal keeps the addition exact and takes the larger scale, so 0.00 plus
					// 12.5 gives 12.50. A price that isn't a valid number throws and lands in the
					// catch below.
					sum = new BigDecimal(sum).add(new BigDecimal(pi.getPrice())).toString();
				}
			}
			// the basket as it was: Wishlist drops what was bought
			ProductList basket = new ProductList(null);
			// Copies the product references into a new list, so later changes to frame's list
			// don't alter the list stored in the response.
			basket.getProducts().addAll(frame.getWishlist().getProducts());
			basket.setSum(frame.getWishlist().getSum());
			basket.setBalanceAfter(frame.getWishlist().getBalanceAfter());
			bw.setWishlist(basket);
			resp = new VallavikResponse();
			resp.setBuyWishlistType(bw);
			// A single bought product makes the whole response a success, even if others failed;
			// the failures sit in canNotBuy.
			if (bw.getBought() != null && bw.getBought().size() > 0) {
				resp.setSuccess(new Success());
				resp.getSuccess().setMessage("success");
				resp.getSuccess().setBalance(balance);
				resp.getBuyWishlistType().setSum(sum);

			} else {
				com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = new com.vallavik.notebook.android2.serialisation.vallavikResponse.Error();
				error.setCode(69);
				error.setDetails("Произошла ошибка при оплате корзины.");
				error.setName("PAY ERROR");
				resp.setError(error);
			}
		} catch (Exception e) {
			frame.e(e);
			// what was paid so far is reported, with an error for the rest
			if (resp == null) {
				bw.setWishlist(frame.getWishlist());
				bw.setSum(sum);
				resp = new VallavikResponse();
				resp.setBuyWishlistType(bw);
			}
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = new com.vallavik.notebook.android2.serialisation.vallavikResponse.Error();
			error.setCode(69);
			error.setDetails("Произошла ошибка при оплате корзины.");
			error.setName("PAY ERROR");
			resp.setError(error);
		}
		return null;
	}
}
