/*
 * Base for background tasks that show a progress dialog while running and then hand control back
 * to the owning activity by calling its run(). setActivity stores the activity and casts its
 * application to Frame; subclasses must call it before showDialog, since showDialog reads both a
 * and frame. A recreated activity can reattach through showDialogIfNessesary. On completion the
 * frame is told the thread is no longer running.
 */
package com.vallavik.notebook.android2.ws;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.MyActivitySmall;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public abstract class MyAsyncTask extends AsyncTask<Void, Integer, Long>
		implements Serializable {
	private static final long serialVersionUID = -3043472421973713163L;
	protected MyActivity a;
	protected Frame frame;
	public MyProgressDialog dialog;
	
	public void setActivity(MyActivity a) {
		this.a = a;
		// frame is refreshed each time the activity changes, because it is taken from that
		// activity's application.
		frame = (Frame) a.getApplication();
	}
	
	public MyActivitySmall getActivity(){
		return a;
	}

	protected boolean isReturnToActivity() {
		return true;
	}
	
	public void showDialogIfNessesary(MyActivity a){
		setActivity(a);
		// A finished task needs no dialog; a pending or running one gets a new dialog bound to the
		// new activity.
		if(this.getStatus()!=AsyncTask.Status.FINISHED){
			showDialog();
		}
	}

	protected abstract void showDialog();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showDialog();
	}

	@Override
	protected void onCancelled() {
		if (dialog != null && a instanceof MyActivity && a.isRunning()) {
			dialog.dismiss();
		}
		super.onCancelled();
	}

	/**
	 * Метод ждёт, пока активити, в котором была запущена задача, снова
	 * станет активным или завершится, и затем вызывает его run();
	 * ждёт, не занимая UI-поток: проверяет снова через секунду
	 */
	@Override
	protected void onPostExecute(final Long result) {
		if (isReturnToActivity()&&a!=null) {
		
			if(!a.isRunning()&&!a.isFinish()){
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				}, TimeUnit.SECONDS.toMillis(1));
				return;
			}
			if(!a.isFinish()){
				a.run();
				if (dialog != null && a instanceof MyActivity && a.isRunning()) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
			}
		}
		// Runs even when a is null or isReturnToActivity is false, so the frame's running flag is
		// always cleared once the task ends normally.
		frame.threadIsNotRunning();
		super.onPostExecute(result);
	}
}
