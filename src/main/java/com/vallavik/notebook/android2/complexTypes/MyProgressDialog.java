/*
 * Progress dialog that uses a flag in Frame, so only one is shown across the app and only for the
 * activity frame reports as current. Every way of closing the dialog clears the flag first and
 * logs any exception from the platform call, so the flag is cleared even when the window is
 * already gone. Only the Activity constructor sets frame and activity, which show and the closing
 * methods rely on.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.vallavik.notebook.android2.Frame.Frame;

public class MyProgressDialog extends ProgressDialog {
    Frame frame;
    Activity activity;

    public MyProgressDialog(Context context) {
        super(context);
    }

    public MyProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        frame = (Frame) activity.getApplication();
    }


    @Override
    public void show() {


        // Example: if a second activity calls show while another dialog has set the flag, nothing
        // appears until that dialog is dismissed, cancelled or hidden.
        if (!isShowing() && !frame.isProgressDialogIsShowing() && activity.equals(frame.getCurrentActivity())) {
            frame.setProgressDialogIsShowing(true);
            super.show();
        }

    }

    @Override
    public void dismiss() {
        frame.setProgressDialogIsShowing(false);
        try {

            super.dismiss();
        } catch (Exception e) {
            Log.i(this.getClass().getName(), "dismiss error", e);
        }

    }

    @Override
    public void cancel() {
        frame.setProgressDialogIsShowing(false);
        try {

            super.cancel();
        } catch (Exception e) {
            Log.i(this.getClass().getName(), "dismiss error", e);
        }
    }

    @Override
    public void hide() {
        frame.setProgressDialogIsShowing(false);
        try {
            super.hide();
        } catch (Exception e) {
            Log.i(this.getClass().getName(), "dismiss error", e);
        }
    }

}
