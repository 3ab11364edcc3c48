/*
 * Activity that opens a barcode scanner through an intent and forwards its result. onCreate checks
 * login and then either shows the layout or finishes. onStart puts the data service in the
 * foreground with a notification and starts the scanner for a result only on the first start.
 * onActivityResult ends the foreground state and checks login again. On cancel it goes back to
 * OpList; otherwise it opens ScanResult with the scanned text, or null, as scanContent and
 * finishes. Several remaining overrides are empty or return null or 0.
 */
package com.vallavik.notebook.android2.qrcode;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.OpList;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class ScanStart extends MyActivity
{
	private Dialog scanDialog;
	private int notificationId;
	private boolean scanStarted;
	public ScanStart()
	{
		// The id comes from a fixed string plus the class name, so every instance of this class
		// gets the same notification id.
		notificationId = ("com.vallavik.notebook.android2" + this.getClass().getName()).hashCode();
	}
	


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Frame.is("Entering ScanStart onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);
		testFrame(savedInstanceState);
		// When the inherited finish flag is set, the activity closes without setting a layout;
		// otherwise it shows scan_start.
		if (finish)
		{
			frame.i("Finish StartScan onCreate(Bundle savedInstanceState)");
			finish();
		}
		else
		{
			frame.i("!finish");
			setContentView(R.layout.scan_start);
		}
		frame.i("Exiting ScanStart onCreate(Bundle savedInstanceState)");
	}

	@Override
	protected void onStart()
	{
		Frame.is("Entering ScanStart onStart()");
		frame.i("Notification notification=builder.getNotification();");
		// a foreground notification needs an icon and, from Android 8, a channel
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(android.R.drawable.ic_menu_camera);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("scan",
					getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId("scan");
		}
		Notification notification = builder.getNotification();
		frame.i("frame.getDataStoreServise().startForeground(notificationId, notification);");
		// The service stays in the foreground while the scanner is open, until onActivityResult
		// calls stopForeground.
		frame.getDataStoreServise().startForeground(notificationId, notification);
		Intent intent = new Intent("com.google.zxing.client.android.SCAN2");
		
		//*****додавання підтримки можливості сканування 1D - злитночність так само сканується
		intent.putExtra("SCAN_MODE", "CODE_128");
		if (!scanStarted) // onStart runs again when the scanner returns: open it once
			startActivityForResult(intent, 0);
		// Set even on starts that skip the scanner. It is not written to the saved state, so a
		// recreated activity starts with false and opens the scanner again.
		scanStarted = true;
		super.onStart();
		frame.i("Exiting ScanStart onStart()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pictures) {
		//not using
	}

	@Override
	public void run() {
		//not using
	}
	@Override
	protected PicturesToLoadObject getPictures() {
		return null;
	}
	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		return null;
	}
	@Override
	protected void setAsyncTasks(ArrayList<MyAsyncTask> asyncTasks) {
		//not using
	}

	@Override
	protected void onPause()
	{
		frame.i("Starting StartScan.onPause()");
		// Dismisses scanDialog before pausing only when it is showing; the other two branches only
		// log.
		if(scanDialog!=null && scanDialog.isShowing())
		{
			frame.i("scanDialog != null && scanDialog.isShowing()");
			scanDialog.dismiss();
		}
		else if(scanDialog==null)
		{
			frame.i("scanDialog == null");
		}
		else
		{
			frame.i("!scanDialog.isShowing()");
		}
		super.onPause();
		frame.i("Exiting StartScan.onPause()");
	}

	@Override
	public void onBackPressed() {
		frame.i("Starting StartScan.onBackPressed()");
		// Back always opens OpList with barCodes set to true and finishes this activity, rather
		// than returning to the previous screen.
		Intent intent = new Intent(getApplicationContext(), OpList.class);
		intent.putExtra("barCodes", true);
		startActivity(intent);
		finish();
		frame.i("Exiting StartScan.onBackPressed()");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		frame.i("Starting StartScan.onActivityResult(int requestCode, int resultCode, Intent intent)");
		// Ends the foreground state begun in onStart, and the true argument also removes its
		// notification, but only when the data service is still there.
		if(frame.getDataStoreServise()!=null)
		{
			frame.i("frame.getDataStoreServise()!=null");
			frame.getDataStoreServise().stopForeground(true);
		}
		else
		{
			frame.i("frame.getDataStoreServise()==null");
		}
		if(intent!=null)
		{
			frame.i("intent!=null");
			// Reruns the login check after the scanner returns, with the result extras or with
			// null.
			testFrame(intent.getExtras());
		}
		else
		{
			frame.i("intent==null");
			testFrame(null);
		}
		// A cancelled scan goes back to OpList through onBackPressed, which also finishes this
		// activity.
		if (resultCode == RESULT_CANCELED)
		{
			frame.i("resultCode == Activity.RESULT_CANCELED");
			//handle cancel
			onBackPressed();
		}
		else
		{
			frame.i("resultCode != Activity.RESULT_CANCELED");
			frame.i("Intent intent2 = new Intent(getApplicationContext(), ScanResult.class);");
			Intent intent2 = new Intent(getApplicationContext(), ScanResult.class);
			frame.i("String scanContent;");
			String scanContent;
			// scanContent is null when there is no intent or no SCAN_RESULT extra, and ScanResult
			// is still opened with that null value.
			if(intent != null && intent.getStringExtra("SCAN_RESULT") != null)
			{
				frame.i("intent.getStringExtra(\"SCAN_RESULT\") != null");
				scanContent = intent.getStringExtra("SCAN_RESULT");
			}
			else
			{
				if(intent == null || intent.getStringExtra("SCAN_RESULT") == null)
				{
					frame.i("intent.getStringExtra(\"SCAN_RESULT\") == null");
				}
				else
				{
					frame.i("intent.getStringExtra(\"SCAN_RESULT\") == null");
				}
				scanContent = null;
			}
			frame.i("intent2.putExtra(\"scanContent\", scanContent);");
			intent2.putExtra("scanContent", scanContent);
			frame.i("startActivity(intent2);");
			startActivity(intent2);
			frame.i("finish();");
			finish();
		}
		frame.i("Exiting StartScan.onActivityResult(int requestCode, int resultCode, Intent intent)");
	}
	/**
	 * When the frame is not logged in, or its current user is null or empty, logs which checks
	 * failed and calls frame.getDataService(a); when logged in with a non-empty user, it only logs
	 * its start.
	 */
	private void testFrame(Bundle savedInstanceState)
	{
		frame.i("testFrame start");
		if(!frame.isLoggedIn() || frame.getCurrentUser()==null || frame.getCurrentUser().equals(""))
		{
			frame.i("!frame.isLoggedIn() || frame.getUser() == null || frame.getUser().equals(\"\") == true");
			if(!frame.isLoggedIn())
			{
				frame.i("!frame.isLoggedIn() == true");
			}
			else
			{
				frame.i("!frame.isLoggedIn() == false");
			}
			if(frame.getCurrentUser()==null)
			{
				frame.i("frame.getUser() == null");
			}
			else
			{
				frame.i("frame.getUser() != null");
			}
			if(frame.getCurrentUser()!=null && frame.getCurrentUser().equals(""))
			{
				frame.i("frame.getUser().equals(\"\") == true");
			}
			else
			{
				frame.i("frame.getUser().equals(\"\") == false");
			}
			frame.i("Start frame.getDataService(a);");
			frame.getDataService(a);
			frame.i("Finish frame.getDataService(a);");
		}
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

}
