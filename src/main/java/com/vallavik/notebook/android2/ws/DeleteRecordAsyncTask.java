/*
 * Runs DeleteRecord for one record id in the background behind a cancelable progress dialog. The
 * constructor takes the frame and activity. onPreExecute marks the frame busy and shows the
 * dialog, doInBackground keeps the DeleteRecord reply in resp, and onPostExecute dismisses the
 * dialog and clears the busy mark.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;

public class DeleteRecordAsyncTask extends MyAsyncTask {
	OperatorFields fields;
	String money;
	public VallavikResponse resp;
	public boolean canceled;
	private String recordId;
	public DeleteRecordAsyncTask(Frame frame, MyActivity a, String recordId) {
		this.frame = frame;
		this.a = a;
		this.recordId = recordId;
		canceled = false;
	}
	@Override
	protected void onPreExecute() {
		showDialog();
	}
	@Override
	protected Long doInBackground(Void... arg0) {
		// resp is the only output, and the Long result returned here is null.
		DeleteRecord dr = new DeleteRecord(); resp = dr.deleteRecord(frame, recordId);
		return null;
	}
	@Override
	protected void onPostExecute(Long result) {
		dialog.dismiss(); frame.threadIsNotRunning();
		super.onPostExecute(result);
	}
	@Override
	protected void showDialog() { frame.threadIsRunning();
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(R.string.deleteRecord));
		dialog.setIndeterminate(true); dialog.setCancelable(true);
		final DeleteRecordAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface d) {
				// A cancelled AsyncTask skips onPostExecute, so the busy mark is cleared here, and
				// canceled lets holders of the task tell a cancel from a finished call.
				task.cancel(true); canceled = true; d.dismiss();
				frame.threadIsNotRunning();
				if(a != null) {
					a.run();
				}
			}
		});
		dialog.show();
	}
}
