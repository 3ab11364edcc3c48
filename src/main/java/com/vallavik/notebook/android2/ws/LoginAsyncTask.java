/*
 * Runs login on a background thread behind a cancelable progress dialog. It checks local asset
 * files, tests for a Wi-Fi or mobile connection and, if one is up, logs in through LoginReq. Step
 * codes 0 to 3 go to a Handler that swaps the dialog text and keeps the last code in state.
 * Afterwards callers read error, isBadIntenetConnection() and getError(). The Frame running-thread
 * flag is set in onPreExecute and cleared on completion or cancel.
 */
package com.vallavik.notebook.android2.ws;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.vallavik.notebook.android2.Frame.CheckAssetFiles;
import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.sysMethods.ErrorToString;

public class LoginAsyncTask extends MyAsyncTask {

	Frame frame;
	public boolean canceled;
	private int state = 3;
	boolean verbose;
	String phoneNumber, pin;
	public String error;
	private boolean badIntenetConnection;
	private com.vallavik.notebook.android2.serialisation.vallavikResponse.Error serverError;

	public LoginAsyncTask(MyActivity a, String phoneNumber, String pin,
			Frame frame, boolean verbose) {
		this.frame = frame;
		error = null;
		canceled = false;
		this.phoneNumber = phoneNumber;
		this.pin = pin;
		this.verbose = true;
		this.setActivity(a);
		badIntenetConnection = false;
	}

	/**
	 * Built with no looper argument, so it is bound to the thread that constructs the task, and
	 * messages from doInBackground are handled there, not on the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dialog.setMessage(frame.getResources().getText(
						R.string.deleteLocalFiles));
			} else if (msg.what == 1) {
				dialog.setMessage(frame.getResources().getText(
						R.string.copyLocalFiles));
			} else if (msg.what == 2) {
				dialog.setMessage(frame.getResources().getText(
						R.string.enterProc));
			} else if (msg.what == 3) {
				dialog.setMessage(frame.getResources().getText(
						R.string.checkLocalFiles));
			}
			state = msg.what;
		}
	};

	@Override
	protected void onPreExecute() {
		frame.threadIsRunning();
		badIntenetConnection = false;
		showDialog();
	}

	@Override
	protected Long doInBackground(Void... params) {

		CheckAssetFiles c = new CheckAssetFiles();
		c.checkAssetsFiles(frame, handler);
		// This error survives a successful login, because a null LoginReq result leaves it
		// untouched. A lost connection or a server error overwrites it.
		error = c.error;

		handler.sendEmptyMessage(2);

		if (!isOnline()) {
			badIntenetConnection = true;
			error = frame.getResources().getText(R.string.noActiveNetworkConnection)
					.toString();
		} else {
			badIntenetConnection = false;
			VallavikResponse errorResp = new LoginReq().loginReq(
					Long.parseLong(phoneNumber), pin, frame, verbose);
			if (errorResp != null) {
				serverError = errorResp.getError();
				error = ErrorToString.errorToString(a, errorResp.getError());
			}
		}

		return null;
	}

	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		frame.threadIsNotRunning();
	}

	// проверка интернет-соединения
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) a
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// && binds tighter than ||, so the result is true when either Wi-Fi or mobile info exists
		// and is connected or connecting.
		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.isConnectedOrConnecting()
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.isConnectedOrConnecting();
	}

	public com.vallavik.notebook.android2.serialisation.vallavikResponse.Error getError() {
		return serverError;
	}

	@Override
	protected void showDialog() {
		dialog = new MyProgressDialog(a);
		handler.sendEmptyMessage(state);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		final LoginAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				task.cancel(true);
				canceled = true;
				frame.stopTimers();
				frame.threadIsNotRunning();
				dialog.dismiss();
				// Called by hand because Android skips onPostExecute for a cancelled task, so the
				// base handling still runs after a cancel.
				onPostExecute(null);
			}
		});
		dialog.show();
	}

	public boolean isBadIntenetConnection() {
		return badIntenetConnection;
	}
}
