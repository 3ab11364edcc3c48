/*
 * Runs the payment check in the background while a cancelable progress dialog is shown.
 * onPreExecute marks the frame busy and opens the dialog. doInBackground calls CheckPayment with
 * frame.getOpnum() as the operator id and stores the reply in resp. onPostExecute closes the
 * dialog and clears the busy mark, and cancelling the dialog sets canceled, cancels the task and
 * clears the busy mark itself.
 */
package com.vallavik.notebook.android2.ws;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;

public class CheckPaymentAsyncTask extends MyAsyncTask {
	String money;
	OperatorFields fields;
	public VallavikResponse resp;
	public boolean canceled;
	public ProgressDialog dialog;
	public CheckPaymentAsyncTask(String money, OperatorFields fields) {
		this.money = money;
		this.fields = fields;
		canceled = false;
	}
	@Override
	protected void onPreExecute() {
		showDialog();
	}
	@Override
	protected Long doInBackground(Void... arg0) {
		CheckPayment cp = new CheckPayment();
		// The reply is published only through resp, and the Long result is always null.
		resp = cp.checkPayment(frame.getOpnum(), fields, money, frame);
		return null;
	}
	@Override
	protected void onPostExecute(Long result) {
		dialog.dismiss();
		frame.threadIsNotRunning();
		super.onPostExecute(result);
	}
	@Override
	protected void showDialog() {
		frame.threadIsRunning();
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(R.string.checkPayment));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		final CheckPaymentAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				canceled = true;
				d.dismiss();
				// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
				// this listener has to clear the busy mark itself.
				task.cancel(true);
				CheckPaymentAsyncTask.this.frame.threadIsNotRunning();
				if(CheckPaymentAsyncTask.this.a != null) {
					CheckPaymentAsyncTask.this.a.run();
				}
			}
		});
		dialog.show();
	}
}
