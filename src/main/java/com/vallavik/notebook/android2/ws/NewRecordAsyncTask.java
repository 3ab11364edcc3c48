/*
 * Runs NewRecord.newRecord in the background behind a cancelable progress dialog and stores the
 * reply in resp. The constructor sets the activity, record and frame that showDialog and
 * doInBackground use. onPreExecute shows the dialog and marks the frame's thread as running, and
 * either onPostExecute or the cancel listener undoes both.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;

public class NewRecordAsyncTask extends MyAsyncTask {
	
	Record r;
	public VallavikResponse resp;
	public boolean canceled;
	
	@Override
	protected void onPreExecute() {		
		showDialog();
	}
	
	public NewRecordAsyncTask(MyActivity a, Record r,Frame frame) {
		super();
		this.a = a;
		this.r = r;
		this.frame=frame;
		canceled=false;
	}

	@Override
	protected Long doInBackground(Void... params) {
		NewRecord nr = new NewRecord();
		resp = nr.newRecord(r, frame);
		// Always returns null; the outcome is read from resp.
		return null;
	}
	@Override
	protected void onPostExecute(Long result) {
		dialog.dismiss();
		frame.threadIsNotRunning();
		super.onPostExecute(result);
	}
	@Override
	protected void showDialog(){
		frame.threadIsRunning();
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(
				R.string.newRecord));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
		final NewRecordAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling skips onPostExecute, so the dialog and the running flag are cleaned
				// up here instead.
				task.cancel(true);
				canceled=true;
				frame.threadIsNotRunning();
				dialog.dismiss();
				if(a!=null){
					a.run();
				}
			}
		});
	    dialog.show();
	}
}
