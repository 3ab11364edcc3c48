/*
 * Sends a request to remove a list of product ids from the wishlist over SOAP on a background
 * thread, while a cancelable progress dialog is shown. showDialog marks the frame busy and builds
 * the dialog. doInBackground nests Remove inside WishlistOperations, then inside OtherFunctions
 * with the session, a Function named Wishlist and a VallavikRequest, and stores the reply in resp
 * for getResp.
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
import com.vallavik.notebook.android2.soap.SoapPort;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.List;

public class RemoveAsyncTask extends MyAsyncTask
{
	public VallavikResponse getResp()
	{
		return resp;
	}

	public void setResp(VallavikResponse resp)
	{
		this.resp = resp;
	}

	public RemoveAsyncTask(List<String> productIds)
	{
		this.productIds = productIds;
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	private List<String> productIds;
	private VallavikResponse resp;

	public void setProductIds(List<String> productIds)
	{
		this.productIds = productIds;
	}

	@Override
	protected void showDialog()
	{
		frame.threadIsRunning();
		final RemoveAsyncTask task = this;
		canceled = false;
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources()
				.getText(R.string.queryInProcess));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Cancelling closes the dialog, cancels the task with interruption, sets canceled
				// and calls onPostExecute(null) directly, so the finishing code also runs on
				// cancel.
				dialog.dismiss();
				task.cancel(true);
				canceled = true;
				RemoveAsyncTask.this.onPostExecute(null);
			}
		});
		dialog.show();
	}

	private boolean canceled;

	@Override
	protected Long doInBackground(Void... params)
	{
		VallavikRequest req = new VallavikRequest();
		Function f = new Function("Wishlist");
		OtherFunctions of = new OtherFunctions();
		of.setSession(frame.getSession());
		WishlistOperations w = new WishlistOperations();
		WishlistOperations.Remove remove = new WishlistOperations.Remove(productIds);
		w.setOperation(remove);
		of.setRequest(w);
		f.setRequest(of);
		req.setFunction(f);
		try
		{
			SoapPort soapPort = new SoapPort();
			resp = soapPort.request(req, false, true, frame);
		}
		catch (Exception e)
		{
			// An exception is passed to frame.e and leaves resp unset, which the check below then
			// turns into an error response.
			frame.e(e);
		}
		// A missing reply, or one with neither success nor error, becomes an error with code 0 and
		// name SERVER IS NOT RESPONDING. After this method, resp is therefore non-null and holds
		// either success or error.
		if (resp == null || (resp.getSuccess() == null && resp.getError() == null))
		{
			if (resp == null)
			{
				resp = new VallavikResponse();
			}
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = new com.vallavik.notebook.android2.serialisation.vallavikResponse.Error();
			error.setCode(0);
			error.setName("SERVER IS NOT RESPONDING");
			error.setDetails("Operaton timeout");
			resp.setError(error);
		}
		return null;
	}
}
