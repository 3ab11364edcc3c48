/*
 * Runs Get.get in the background behind a cancellable progress dialog and stores the reply in
 * resp. isCanceled tells the caller whether the user cancelled instead.
 */
package com.vallavik.notebook.android2.qrcode;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

public class GetAsyncTask extends MyAsyncTask {

	private VallavikResponse resp;

	private boolean canceled;

	public VallavikResponse getResp() {
		return resp;
	}

	public void setResp(VallavikResponse resp) {
		this.resp = resp;
	}

	public boolean isCanceled() {
		return canceled;
	}

	@Override
	protected void showDialog() {
		frame.threadIsRunning();
		// Reset on each showDialog so a reused task does not report an earlier cancellation.
		canceled = false;
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(R.string.queryInProcess));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		final MyAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				task.cancel(true);
				// Set before onPostExecute is called, so the flag is already true when the
				// finishing code runs.
				canceled = true;
				GetAsyncTask.this.onPostExecute(null);
			}

		});
		dialog.show();

	}

	@Override
	protected Long doInBackground(Void... arg0) {
		resp = Get.get(frame);
		return null;

	}
}
