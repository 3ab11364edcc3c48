/*
 * Gathers device, app and user details around an error text, sends them as an error report through
 * ErrorSoapPort on a background thread, and deletes the given file once the server reports
 * success. The Frame supplies the context, current user and personal data, and nothing is returned
 * to the UI thread.
 */
package com.vallavik.notebook.android2.Frame;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.vallavik.notebook.android2.serialisation.Error.ErrorReq;
import com.vallavik.notebook.android2.serialisation.Error.ErrorResp;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData;
import com.vallavik.notebook.android2.soap.ErrorSoapPort;
import com.vallavik.notebook.android2.sysMethods.CheckInternetConnection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SendProgramErrorAsyncTask extends AsyncTask<Void, Integer, Long>{

	private String error;
	private Frame frame;
	private ErrorResp resp;
	private File delFile;
	public SendProgramErrorAsyncTask(String error, Frame frame, File delFile) {
		super();
		this.error = error;
		this.frame = frame;
		this.delFile = delFile;
	}

	@Override
	protected Long doInBackground(Void... params) {
		String devId = Settings.Secure.getString(frame.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		String modelName = Build.MODEL;
		// Stays empty when the package lookup fails, so the report is still sent without a
		// version.
		String progVer = "";
		try {
			progVer = frame.getPackageManager().getPackageInfo(frame.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			frame.e(e);
		}
		String androidVer = Build.VERSION.RELEASE;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");
		String time = sdf.format(cal.getTime());
		String user = frame.getCurrentUser();
		PersonalData pd = frame.getPersonalData();
		// Stays null when Frame has no personal data; otherwise last, first and middle names are
		// joined by single spaces.
		String name = null;
		if (pd!=null){
			name = pd.getLastName()+" "+pd.getFirstName()+ " "+pd.getMiddleName();
		}
		ErrorReq req = new ErrorReq(error, devId, modelName, 
				androidVer, progVer, time, user, name);
		this.resp = null;
		// Without a connection nothing is sent and the file is kept.
		if (CheckInternetConnection.isOnline(frame)){
			resp = new ErrorSoapPort().request(req, false, frame);
			// The file is deleted only when the reply carries a success part; any other reply
			// leaves it in place.
			if (resp.getSuccess()!=null){
				if(delFile.exists()){
				    try{
				        delFile.delete();
				    }catch(Exception e){
				    	frame.i(frame.printEx(e));
				    }
				}
			}
		}
		return null;
	}

}
