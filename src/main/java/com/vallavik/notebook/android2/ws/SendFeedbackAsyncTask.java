/*
 * Sends user feedback (name, email, text) in the background, together with the device id, model,
 * Android and app versions, the current user and a timestamp, to the error service, and leaves the
 * reply in resp for getResp. showDialog marks the frame thread as running, and the base
 * onPostExecute clears the flag again. On cancel, the dialog handler calls onPostExecute(null)
 * directly so that the activity still gets its run() call and the flag is cleared.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.Error.FeedbackReq;
import com.vallavik.notebook.android2.serialisation.Error.FeedbackResp;
import com.vallavik.notebook.android2.soap.ErrorSoapPort;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SendFeedbackAsyncTask extends MyAsyncTask {
	private static final long serialVersionUID = -2782983112236339326L;

	public SendFeedbackAsyncTask(MyActivity a,String n, String e, String r) {
		setActivity(a);
		name=n;
		email=e;
		review=r;
	}

	private String name, email, review;
	private FeedbackResp resp;

	@Override
	protected void showDialog() {
		frame.threadIsRunning();
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(
				R.string.queryInProcess));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
		final SendFeedbackAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				task.cancel(true);
				onPostExecute(null);				
			}
		});
	    dialog.show();
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		try {
			String devId, modelName, progVer, androidVer, user, time;

			devId = Settings.Secure.getString(frame
					.getApplicationContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			modelName = Build.MODEL;
			// Stays empty if the package lookup fails, so the feedback is still sent without a
			// version.
			progVer = "";
			try {
				progVer = frame.getPackageManager().getPackageInfo(frame.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				frame.i(e);
			}
			androidVer = Build.VERSION.RELEASE;
			user = frame.getCurrentUser();
			// Time is formatted with hyphens instead of colons and includes milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");
			time = sdf.format(Calendar.getInstance().getTime());
			FeedbackReq req = new FeedbackReq(this.review, devId, modelName,
					androidVer, progVer, time, user, this.name, this.email);
			
			ErrorSoapPort s=new ErrorSoapPort();
			resp=s.request(req, false, frame);
			
		} catch (Exception e) {
			frame.e(e);
		}
		return null;
	}
	
	public FeedbackResp getResp(){		
		return resp;	
	}
}
