/*
 * Sends one Wishlist Add request carrying the ids of the given products, and keeps the server
 * reply in resp for the caller to read through getResp. showDialog puts up a cancellable progress
 * dialog. doInBackground then nests the Add operation inside WishlistOperations, OtherFunctions
 * and Function, and sends it through SoapPort. An empty outcome is replaced by a synthetic error,
 * so a run that completes always leaves resp set.
 */
package com.vallavik.notebook.android2.qrcode;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.WishlistOperations;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.ProductInfo;
import com.vallavik.notebook.android2.soap.SoapPort;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddAsyncTask extends MyAsyncTask implements Serializable {

	private static final long serialVersionUID = -6852483264084730922L;
	private VallavikResponse resp;
	/**
	 * Must not be null: the id loop runs outside the try block and would throw before any request
	 * is sent.
	 */
	private List<ProductInfo> products;

	public VallavikResponse getResp() {
		return resp;
	}

	public void setResp(VallavikResponse resp) {
		this.resp = resp;
	}

	public AddAsyncTask(List<ProductInfo> products) {
		this.products = products;
	}

	public void setProducts(List<ProductInfo> products) {
		this.products = products;
	}

	@Override
	protected void showDialog() {

		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(
				R.string.queryInProcess));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		final MyAsyncTask task = this;
		// Cancelling dismisses the dialog, stops the task with interruption and runs onPostExecute
		// at once with a null result, so resp may still be null at that point.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				task.cancel(true);
				onPostExecute(null);

			}
		});
		dialog.show();
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		List<String> productIds = new ArrayList<String>();
		for (ProductInfo product : products)
			productIds.add(product.getProductId());
		VallavikRequest req = new VallavikRequest();
		Function f = new Function("Wishlist");
		OtherFunctions of = new OtherFunctions();
		of.setSession(frame.getSession());
		WishlistOperations w = new WishlistOperations();
		WishlistOperations.Add addOperation = new WishlistOperations.Add(productIds);
		w.setOperation(addOperation);
		of.setRequest(w);
		f.setRequest(of);
		req.setFunction(f);

		try {
			SoapPort port = new SoapPort();
			resp = port.request(req, false, true, frame);
		} catch (Exception e) {
			frame.e(e);
		}
		// A missing reply and a reply with neither success nor error are both treated as no
		// answer. Either one gets an Error with code 0 named SERVER IS NOT RESPONDING, so callers
		// only test getSuccess and getError.
		if (resp == null
				|| (resp.getSuccess() == null && resp.getError() == null)) {
			if (resp == null)
				resp = new VallavikResponse();
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = new com.vallavik.notebook.android2.serialisation.vallavikResponse.Error();
			error.setCode(0);
			error.setName("SERVER IS NOT RESPONDING");
			error.setDetails("Operaton timeout");
			resp.setError(error);
		}

		// The Long result is unused; the outcome travels through resp.
		return null;
	}
}
