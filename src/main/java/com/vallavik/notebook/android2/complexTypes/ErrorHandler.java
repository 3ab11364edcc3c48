/*
 * Turns a server Error into a message text and, for any code but 9, into an AlertDialog on the
 * Frame's current activity with one OK button. Code 9 instead posts SHOWALERTDIALOG to the Frame's
 * stat handler, sets badSession and builds no dialog, so getAlertDialog then returns null. The
 * shorter constructors delegate with no listener and with show set to true.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.Frame.SessionTimoutAsyncTask;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Error;

public class ErrorHandler {
	public String text;
	public boolean badSession;
	private AlertDialog alertDialog;

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	public ErrorHandler(Error error, Frame app) {
		this(error, app, null, true);
	}
	public ErrorHandler(Error error, Frame app, DialogInterface.OnClickListener ocl) {
		this(error, app, ocl, true);
	}
	public ErrorHandler(Error error, Frame app, boolean show) {
		this(error, app, null, show);
	}

	public ErrorHandler(Error error, final Frame app, final DialogInterface.OnClickListener ocl, boolean show) {
		// code 9: the session is no longer valid
		if (error.getCode() == 9) {
			app.getStatHandler().sendEmptyMessage(SessionTimoutAsyncTask.SHOWALERTDIALOG);
			badSession = true;
			text = "ERROR!\nID:" + error.getCode() + "\nName:"
					+ error.getName() + "\nDetails:" + error.getDetails();
		} else {
			badSession = false;
			AlertDialog.Builder b = new AlertDialog.Builder(app.getCurrentActivity());
			text = "ERROR!\nID:" + error.getCode() + "\nName:"
					+ error.getName() + "\nDetails:" + error.getDetails();
			b.setMessage(text);
			// Without a caller listener, OK only dismisses; a listener that is passed in is used
			// as is, in place of the dismiss-only one.
			if (ocl == null) {
				b.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
							}
						});
			} else {
				b.setNeutralButton("OK", ocl);
			}
			alertDialog = b.create();
			if (show) alertDialog.show();
		}
	}


}
