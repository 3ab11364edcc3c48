/*
 * Runs a request for a new payment password on a background thread, with a cancelable progress
 * dialog, and leaves the reply in resp. showDialog marks the frame busy, and onPostExecute clears
 * that mark whether the task finishes or is canceled.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;

import java.io.Serializable;

public class SendNewPaymentPasswordAsyncTask extends MyAsyncTask implements Serializable{
	public VallavikResponse resp;
	String error;
	public boolean canceled;
	
	
	public SendNewPaymentPasswordAsyncTask(MyActivity a, Frame frame){
		this.a= a;
		this.frame = frame;
	}


	@Override
	protected void onPreExecute() {
		showDialog();
		// Clears any earlier run's outcome, so resp stays null until this request returns.
		error= null;
		resp = null;
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		resp = new SendNewPaymentPassword(frame).sendNewPaymentPassword();
		// The reply is handed back through resp, not through this return value.
		return null;
	}
	
	@Override
	protected void onPostExecute(Long result) {
		frame.threadIsNotRunning();
		super.onPostExecute(result);
	}

	@Override
	protected void showDialog() {
		frame.threadIsRunning();
		
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(
				R.string.queryInProcess));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		final  SendNewPaymentPasswordAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				task.cancel(true);
				canceled = true;
				// A canceled AsyncTask skips onPostExecute, so it is called here to release the
				// frame's busy state.
				onPostExecute(null);
			}
		});

		dialog.show();
		

	}

}
