/*
 * Sends a Wishlist Check request for the given product ids behind a cancellable progress dialog,
 * and keeps the reply in resp for getResp. Unlike the Add and Get requests, it uses the lowercase
 * function name wishlist and passes true as the first flag to SoapPort.request.
 */
package com.vallavik.notebook.android2.qrcode;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.WishlistOperations;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.soap.SoapPort;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.List;

public class CheckWishlistAsyncTask extends MyAsyncTask {
	private static final long serialVersionUID = 7249621206311596872L;
	private VallavikResponse resp;
	private List<String> productList;

	public CheckWishlistAsyncTask(MyActivity a, List<String> productList) {
		setActivity(a);
		this.productList = productList;
	}

	@Override
	protected void showDialog() {
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(R.string.checkPayment));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		final MyAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs onPostExecute at once with a null result while the request may still be in
				// flight, so resp can be null then and be set later by doInBackground.
				dialog.dismiss();
				task.cancel(true);
				onPostExecute(null);
			}

		});
		dialog.show();
	}

	@Override
	protected Long doInBackground(Void... params) {
		try {
			WishlistOperations.WishlistOperation check = new WishlistOperations.Check(productList);
			WishlistOperations wo = new WishlistOperations();
			wo.setOperation(check);
			OtherFunctions of = new OtherFunctions();
			of.setSession(frame.getSession());
			of.setRequest(wo);
			Function f = new Function("wishlist");
			f.setRequest(of);

			VallavikRequest req = new VallavikRequest();
			req.setFunction(f);
			// No fallback error is built here: if the request throws or returns null, resp stays
			// null, and callers of getResp must test for that.
			resp = new SoapPort().request(req, true, true, frame);
		} catch (Exception e) {
			frame.e(e);
		}
		return null;
	}

	public VallavikResponse getResp() {
		return resp;
	}
}
