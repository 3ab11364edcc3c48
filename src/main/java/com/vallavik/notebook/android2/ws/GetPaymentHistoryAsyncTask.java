/*
 * Fetches payment history between the from and till strings on a background thread while a
 * cancelable progress dialog is shown, and leaves the reply in resp for the caller. The
 * constructor marks the Frame as running a thread, and either onPostExecute or cancelling the
 * dialog clears that mark.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;

public class GetPaymentHistoryAsyncTask extends MyAsyncTask {

	public boolean canceled;
	public Class<?> c;
	VallavikResponse resp;
	String from, till;

	public GetPaymentHistoryAsyncTask(MyActivity a, Frame frame, String from,
			String till) {
		this.a = a;
		this.frame = frame;
		frame.threadIsRunning();
		this.from = from;
		this.till = till;
		canceled = false;
	}

	@Override
	protected void onPreExecute() {
		showDialog();
	}

	@Override
	protected Long doInBackground(Void... params) {
		// Runs off the UI thread, so resp stays null until this returns unless setResp was called
		// earlier.
		resp = new GetPaymentHistory().getPaymentHistory(frame, from, till);
		return null;
	}

	protected void onPostExecute(Long result) {
		frame.threadIsNotRunning();
		super.onPostExecute(result);
	};

	public VallavikResponse getResp() {
		return resp;
	}

	 public void setResp(VallavikResponse resp) {
		this.resp = resp;
	 }

	protected void showDialog() {
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(R.string.download));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		final GetPaymentHistoryAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			// Android calls onPostExecute only for tasks that were not cancelled, so the
			// running-thread flag is cleared here, and run() lets the activity continue.
			public void onCancel(DialogInterface dialog) {
				canceled = true;
				task.cancel(true);
				frame.threadIsNotRunning();
				dialog.dismiss();
				if (a != null)a.run();
			}
		});
		dialog.show();
	}

}
