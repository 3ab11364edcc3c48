/*
 * Runs NewUser.newUser for the given phone number in the background behind a cancelable progress
 * dialog, leaving the reply in resp. The constructor stores the activity through setActivity and
 * sets the frame. This class overrides neither onPreExecute nor onPostExecute.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;

public class SendNewPINAsyncTask extends MyAsyncTask {
	String phoneNumber;
	public VallavikResponse resp;
	public boolean canceled;
	
	public SendNewPINAsyncTask(MyActivity a,Frame frame, String phoneNumber) {
		super();
		setActivity(a);
		this.phoneNumber = phoneNumber;
		this.frame=frame;
		canceled=false;
	}

	@Override
	protected Long doInBackground(Void... params) {
		NewUser nu = new NewUser();
		resp = nu.newUser(phoneNumber,frame);
		return null;
	}

	
	@Override
	protected void showDialog(){
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(
				R.string.queryInProcess));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
		final SendNewPINAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling skips onPostExecute, so the dialog is dismissed here and canceled is
				// set so callers can tell a cancel from a finished request.
				task.cancel(true);
				dialog.dismiss();
				frame.threadIsNotRunning();
				canceled=true;
				if(a!=null){
					a.run();
				}
			}
		});
	    dialog.show();
	}
}
