/*
 * Refreshes the cached records in the background when the Frame reports the update interval is
 * due, and stores them under the current user. If another update is already in progress, it only
 * waits for that one to finish and sends no request of its own. showDialog marks a running thread
 * and shows a cancelable progress dialog only when showProgressDialog is true.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;

public class GetRecordsAsyncTask extends MyAsyncTask {

	public boolean canceled;
	private boolean showProgressDialog;

	public GetRecordsAsyncTask(Frame frame, boolean showProgressDialog) {
		this.frame = frame;
		this.showProgressDialog = showProgressDialog;
		canceled = false;
	}

	@Override
	protected Long doInBackground(Void... params) {
		try {
			if (frame.isRecordsAreUpdating() == true) {
				// Polls every 100 ms. wait needs the monitor of this, hence the synchronized
				// block, and any exception is swallowed so the loop keeps polling.
				while (frame.isRecordsAreUpdating() == true) {
					try {
						synchronized (this) {
							this.wait(100);
						}
					} catch (Exception e) {
					}
				}
				return null;
			}
			if (frame.isNeedToUpdateRecordsAfter5Minutes() == true) {
				// Set before the request so that a task started meanwhile takes the waiting branch
				// above.
				frame.setRecordsAreUpdating(true);
				resp = new GetRecords().getRecords(false, frame);
				if (resp.getRecords() != null) {
					frame.put(frame.getCurrentUser(), resp.getRecords(), true);
				}
				frame.recordsUpdated();
			}
		} catch (Exception e) {
			frame.e(e);
		}
		return null;
	}

	public VallavikResponse resp;
	String money;
	OperatorFields fields;
	
	protected void showDialog() {
		frame.threadIsRunning();
		if (showProgressDialog == true) {
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(R.string.getRecords));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		final GetRecordsAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				canceled = true;
				dialog.dismiss();
				task.cancel(true);
				frame.threadIsNotRunning();
				if (a != null) {
					a.run();
				}
			}
		});
		dialog.show();
		}
	}
}
