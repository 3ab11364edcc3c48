/*
 * Sends edited personal data in the background while a cancelable progress dialog is shown.
 * onPreExecute runs showDialog, which marks the frame busy before building the dialog.
 * doInBackground runs EditPersonalData and stores the reply in resp. onPostExecute closes the
 * dialog and clears the busy mark, pairing with the mark set in showDialog.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData;

public class EditPersonalDataAsyncTask extends MyAsyncTask {
	public VallavikResponse resp;
	PersonalData pd;
	public boolean canceled;
	public EditPersonalDataAsyncTask(MyActivity a, PersonalData pd, Frame frame) {
		this.a = a;
		this.pd = pd;
		this.frame = frame;
		canceled = false;
	}
	@Override
	protected void onPreExecute() {
		showDialog();
	}
	@Override
	protected Long doInBackground(Void... arg0) {
		// Readers must use resp, because doInBackground returns null as the Long result.
		EditPersonalData epd = new EditPersonalData(); resp = epd.editUserData(frame, pd);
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
		dialog.setMessage(frame.getResources().getText(R.string.editPersonalData));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		final EditPersonalDataAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// After cancel(true), AsyncTask calls onCancelled rather than onPostExecute, so
				// the dialog is dismissed and the busy mark cleared here; canceled is set after
				// that.
				task.cancel(true); d.dismiss();
				frame.threadIsNotRunning();
				EditPersonalDataAsyncTask.this.canceled = true;
				if(EditPersonalDataAsyncTask.this.a != null) {
					EditPersonalDataAsyncTask.this.a.run();
				}
			}
		});
		dialog.show();
	}
}
