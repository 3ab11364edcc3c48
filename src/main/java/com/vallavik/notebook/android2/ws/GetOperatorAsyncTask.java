/*
 * Fetches one operator by id on a background thread while a cancelable, indeterminate progress
 * dialog is shown. The result is stored in op instead of being returned from doInBackground, so
 * callers read it through getOp once the task has finished.
 */
package com.vallavik.notebook.android2.ws;

import android.content.DialogInterface;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Operator;

public class GetOperatorAsyncTask extends MyAsyncTask {
	private static final long serialVersionUID = -5664350864379203073L;
	private String id;
	private Operator op;

	public Operator getOp() {
		return op;
	}

	public GetOperatorAsyncTask(MyActivity a, String id) {
		this.setActivity(a);
		this.id = id;
	}

	@Override
	protected void showDialog() {
		dialog = new MyProgressDialog(a);
		dialog.setMessage(frame.getResources().getText(R.string.download));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// The anonymous listener cannot refer to the task as this, so the task is kept in a final
		// local for use inside onCancel.
		final GetOperatorAsyncTask task = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			// Cancelling stops the task, tells frame the thread has stopped and closes the dialog
			// before calling run on a, if a is not null.
			public void onCancel(DialogInterface dialog) {
				task.cancel(true);
				frame.threadIsNotRunning();
				dialog.dismiss();
				if (a != null)a.run();
			}
		});
		dialog.show();
	}

	@Override
	protected Long doInBackground(Void... params) {
		op = frame.getOperator(id);
		return null;
	}
}
