/*
 * Runs EditRecord on a Record in the background while a cancelable progress dialog is shown. The
 * constructor takes the activity, record and frame. onPreExecute shows the dialog and marks the
 * frame busy, doInBackground keeps the EditRecord reply in resp, and onPostExecute dismisses the
 * dialog and clears the busy mark.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;

public class EditRecordAsyncTask extends MyAsyncTask {
	Record r;
	public VallavikResponse resp;
	public boolean canceled;
	public EditRecordAsyncTask(MyActivity a, Record r, Frame frame) {
		this.a = a;
		this.r = r;
		this.frame = frame;
		canceled = false;
	}
	@Override
	protected void onPreExecute() {
		showDialog();
	}
	@Override
	protected Long doInBackground(Void... arg0) {
		EditRecord er = new EditRecord(); resp = er.editRecord(r, frame);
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
		dialog.setMessage(frame.getResources().getText(R.string.editRecordProcess));
		dialog.setIndeterminate(true); dialog.setCancelable(true);
		final EditRecordAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// This path replaces onPostExecute, which AsyncTask skips after cancel(true), so
				// it must undo the busy mark set in showDialog.
				task.cancel(true); d.dismiss(); frame.threadIsNotRunning();
				EditRecordAsyncTask.this.canceled = true;
				if(EditRecordAsyncTask.this.a != null) {
					EditRecordAsyncTask.this.a.run();
				}
			}
		});
		dialog.show();
	}
}
