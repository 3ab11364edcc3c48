/*
 * Runs a session timeout cycle: a 30-minute timer (5 with test timers) fires a timeout alert, then
 * after OK or 20 more minutes (5 in test) a PIN login dialog appears. OK in that dialog runs
 * UpdateSessionAsyncTask with this object as its Runnable callback, and run() either shows an
 * error dialog or stores the new session and posts HIDELOGINDIALOG, which restarts the 30-minute
 * timer. Timer threads and callbacks only post codes to handler, whose actions build or close
 * dialogs. A thread calling sessionExpired blocks until the session is renewed or renewal is
 * cancelled, then resends its request. When the current activity is Login, the dialog codes
 * restart or stop the timers instead.
 */
package com.vallavik.notebook.android2.Frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.ErrorHandler;
import com.vallavik.notebook.android2.complexTypes.OnVisible;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Login;
import com.vallavik.notebook.android2.soap.SoapPort;
import com.vallavik.notebook.android2.ws.UpdateSessionAsyncTask;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SessionTimoutAsyncTask extends AsyncTask<Void, Integer, Long>
implements Runnable, Serializable{
	private static final long serialVersionUID = 6082332303899057393L;
	private AlertDialog alertDialog;
	private AlertDialog.Builder alertBuilder;
	/**
	 * Fires tt30 after the idle period; created in start30m on first use and reused after that.
	 */
	private TimerSer t30m;
	/**
	 * Created by the alert action on first use; fires tt20 to move from the alert to the login
	 * dialog.
	 */
	private TimerSer t20m;
	/**
	 * start is set on each start30m schedule, end when the replacement 30-minute task fires;
	 * calcTime logs the difference.
	 */
	private Date start;
	private Date end;
	private Dialog loginDialog;
	final SessionTimoutAsyncTask stat = this;
	private EditText pin;
	private UpdateSessionAsyncTask usat;
	private AlertDialog errorDialog;
	private AlertDialog.Builder errorBuilder;
	/**
	 * Request handed in by sessionExpired; nulled by GOTOLOGINACTIVITY to release the waiting
	 * thread, or after the resend.
	 */
	private VallavikRequest req;
	/**
	 * Read and reset by sessionExpired; a non-null value also ends its wait loop.
	 */
	private VallavikResponse resp;
	/**
	 * Set in run() from the ErrorHandler and used once by the error dialog, which nulls it.
	 */
	private String errorText;
	/**
	 * Set by the HIDELOGINDIALOG action after the new session is written into req; read and
	 * cleared by the thread waiting in sessionExpired.
	 */
	private boolean renewed;
	Context ctx;

	/**
	 * Message codes for handler; each one selects a case in HandlerSer.handleMessage.
	 */
	public static final int SHOWALERTDIALOG = 0;
	public static final int SHOWLOGINDIALOG = 1;
	public static final int SHOWERRORDIALOG = 2;
	public static final int GOTOLOGINACTIVITY = 3;
	public static final int HIDELOGINDIALOG = 4;
	
	/**
	 * Built on the thread that creates this task, so messages run on that thread's Looper; timer
	 * threads post here instead of touching views.
	 */
	public HandlerSer handler = new HandlerSer();
	
	public SessionTimoutAsyncTask(Frame frame){
	}
	
	/**
	 * Initial tasks; every later schedule uses the replacements built in stopTimers.
	 */
	private TimerTaskSer tt30 = new TimerTaskSer() {
		private static final long serialVersionUID = -8450808833373858248L;
		@Override
		public void run() {
				handler.sendEmptyMessage(SHOWALERTDIALOG);
		}
	};
	private TimerTaskSer tt20 = new TimerTaskSer() {
		private static final long serialVersionUID = 8354998011111220163L;
		@Override
		public void run() {
				handler.sendEmptyMessage(SHOWLOGINDIALOG);
		}
	};
	
	/**
	 * Serializable subclasses so the timer, task and handler fields match the Serializable
	 * declaration of this task.
	 */
	private abstract class TimerTaskSer extends TimerTask implements Serializable{
		private static final long serialVersionUID = 1012222292953321788L;
	}
	
	private class TimerSer extends Timer implements Serializable{
		private static final long serialVersionUID = -5001400878906927963L;

		public TimerSer(String name, boolean isDaemon) {
			super(name, isDaemon);
		} 

		public TimerSer() {
		}
	}
	private class HandlerSer extends Handler implements Serializable{
		private static final long serialVersionUID = 4715329461371219161L;

		@Override
		public void handleMessage(Message msg) {

			int code = msg.what;
			Frame frame = Frame.getInstance();
			switch (code) {
			case SHOWALERTDIALOG:
				
				// On the Login screen no dialog is shown: timers restart if Frame reports no
				// running thread, otherwise they stop and open dialogs close.
				if ((frame.getCurrentActivity().getClass() != com.vallavik.notebook.android2.Login.class)){
					// The dialog is built inside an OnVisible action passed to Frame.setOnVisible,
					// which calls it with an Activity.
					OnVisible ov = new OnVisible() {
						private static final long serialVersionUID = 1L;
						@Override
						public void action(Activity a, Frame frame) {
								
								alertBuilder = new AlertDialog.Builder(a);
								alertBuilder.setMessage(frame.getResources().getText(R.string.sessionTimeout));
								// Not cancellable, so the user must press OK, which moves on to
								// the login dialog.
								alertBuilder.setCancelable(false);

								alertBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface di, int arg1) {
										di.dismiss();
										handler.sendEmptyMessage(SHOWLOGINDIALOG);
									}
								});
								alertDialog = alertBuilder.create();
								alertDialog.show();
								// Stops the 30-minute timer and resets both tasks before tt20 is
								// scheduled, so a fresh tt20 is used.
								stopTimers();

								if (t20m==null){
									t20m = new TimerSer();
								}
								// If OK is not pressed, the login dialog follows after 20 minutes,
								// or 5 with test timers.
								t20m.schedule(tt20, 
										(frame.isTestTimers()==true)?TimeConverter.minutesToMillis(5):
											TimeConverter.minutesToMillis(20));
							
						}
                     };frame.setOnVisible(ov);
				}else{
						if (frame.isThreadRunning()==false){
							start30m();
						}else{
							stopTimers();
							dismissDialogs();
						}
				}
				break;
			case SHOWLOGINDIALOG:

				if ((frame.getCurrentActivity().getClass() != com.vallavik.notebook.android2.Login.class)){
					OnVisible ov = new OnVisible() {
						private static final long serialVersionUID = 1L;
						@Override
						public void action(Activity a, Frame frame) {
								// alertDialog was created by the alert action, the only place that
								// sends SHOWLOGINDIALOG or schedules tt20.
								alertDialog.dismiss();
							
								//Setting content view for logindialog
								FrameLayout fl = (FrameLayout) frame.getCurrentActivity().
								getLayoutInflater().
								inflate(R.layout.logindialog, null);
								
								TextView tv = (TextView)fl.findViewById(R.id.tv_logindialog_phonenum);
								tv.setText(frame.getReadablePhoneNumber());
								
								final Button ok = (Button)fl.findViewById(R.id.b_logindialog_ok);
								// Disabled until exactly 4 characters are entered; the watcher
								// below toggles it.
								ok.setEnabled(false);
								
								pin = (EditText) fl.findViewById(R.id.et_logindialog_pin);
								pin.setInputType(InputType.TYPE_CLASS_PHONE);
								pin.setTransformationMethod(PasswordTransformationMethod.getInstance());
								//EnterOnClick for pin etText
								pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
									
									@Override
									public boolean onEditorAction(TextView v, int actionId,
											KeyEvent event) {
										ok.performClick();
										// Returns false so default editor handling still runs
										// after the simulated click.
										return false;
									}
								});
								
								//Wait for 4 digits
								pin.addTextChangedListener(new TextWatcher() {
									
									@Override
									public void onTextChanged(CharSequence s, int start, int before,
											int count) {
									}
									
									@Override
									public void beforeTextChanged(CharSequence s, int start, int count,
											int after) {
									}
									
									@Override
									public void afterTextChanged(Editable s) {
										
										if (s.length()==4){
											ok.setEnabled(true);
											// Stores the PIN only at length 4; going on to 5
											// characters disables OK but leaves the 4-digit value
											// stored.
											frame.setTempPin(pin.getText().toString());
										}else{
											ok.setEnabled(false);
										}
									}
								});
								// Resets Frame's temporary PIN to the field's current text each
								// time the dialog is built.
								frame.setTempPin(pin.getText().toString());
								//This task is passed as a Runnable callback to the session update AsyncTask
								final Runnable r = stat;
								
								//OK button handler
								ok.setOnClickListener(new Button.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												// Clicks are ignored while a previous update task is
												// still running, so only one login request is in
												// flight.
												if ((usat==null) || (usat.isRunning()==false)){
													InputMethodManager imm = (InputMethodManager)frame.getCurrentActivity().
															getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(pin.getWindowToken(), 0);
													
													usat = new UpdateSessionAsyncTask(r, frame);
													// the stopped request holds the serial executor until this one is done
													usat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
												}
											}
								});
								((Button)fl.findViewById(R.id.b_logindialog_cancel)).setOnClickListener(new Button.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												// Cancel abandons renewal: GOTOLOGINACTIVITY nulls
												// req, which releases a thread waiting in
												// sessionExpired.
												handler.sendEmptyMessage(GOTOLOGINACTIVITY);
											}
								});
								
								//Initiating and showing the dialog
								loginDialog = new Dialog(frame.getCurrentActivity());
								loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								loginDialog.setContentView(fl);

								
								//Opening virtual keyboard
								loginDialog.setOnShowListener(
										new Dialog.OnShowListener() {
											public void onShow(DialogInterface di) {
										        // Focus is moved to the PIN field first so the
										        // forced soft keyboard types into it.
										        pin.requestFocus();
												InputMethodManager imm = (InputMethodManager)frame.getCurrentActivity().
														  getSystemService(Context.INPUT_METHOD_SERVICE);
										        imm.showSoftInput(pin, InputMethodManager.SHOW_FORCED);
											}
								});

								loginDialog.show();
								// Stops the timers again so no further alert fires while the login
								// dialog is open.
								stopTimers();
							}
						 };frame.setOnVisible(ov);
				}else{
						if (frame.isThreadRunning()==false){
							start30m();
						}else{
							stopTimers();
							dismissDialogs();
						}
				}
				break;
			case SHOWERRORDIALOG:
				if ((frame.getCurrentActivity().getClass() != com.vallavik.notebook.android2.Login.class)){
					OnVisible ov = new OnVisible() {
						private static final long serialVersionUID = 1L;
						@Override
						public void action(Activity a, Frame frame) {
								errorBuilder = new AlertDialog.Builder(frame.getCurrentActivity());
								errorBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface di, int arg1) {
										di.dismiss();
										InputMethodManager imm = (InputMethodManager)frame.getCurrentActivity().
												  getSystemService(Context.INPUT_METHOD_SERVICE);
								        // The login dialog is still open behind the error, so the
								        // keyboard is reopened on its PIN field for another try.
								        imm.showSoftInput(pin, InputMethodManager.SHOW_FORCED);
									}
									
								});
								errorBuilder.setMessage(errorText);
								// Cleared once copied so a later error dialog cannot show stale
								// text.
								errorText = null;
								errorDialog = errorBuilder.create();
								errorDialog.show();
							}
                     };frame.setOnVisible(ov);
				}else{
					if (frame.isThreadRunning()==false){
						start30m();
					}else{
						stopTimers();
						dismissDialogs();
					}
				}
				break;
			case GOTOLOGINACTIVITY:
				// Timers and dialogs are cleared before leaving, even when Login is already
				// showing.
				stopTimers();
				dismissDialogs();
				//the stopped request returns its own answer
				req = null;
				if ((frame.getCurrentActivity().getClass() != com.vallavik.notebook.android2.Login.class)){
					OnVisible ov = new OnVisible() {
						private static final long serialVersionUID = 1L;
						@Override
						public void action(Activity a, Frame frame) {
								Intent intent = new Intent(frame.getCurrentActivity(), com.vallavik.notebook.android2.Login.class);
								frame.getCurrentActivity().startActivity(intent);
								frame.getCurrentActivity().finish();
								// Passing 0 for both animations makes the switch to Login instant.
								frame.getCurrentActivity().overridePendingTransition(0, 0);
							}
                     };frame.setOnVisible(ov);
				}else{
					// On Login the timers restart only when Frame reports no running thread.
					if (frame.isThreadRunning()==false){
						start30m();
					}
				}
				break;
			case HIDELOGINDIALOG:
				//recur from the beginning
				start30m();
				OnVisible ov = new OnVisible() {
					private static final long serialVersionUID = 1L;
					@Override
					public void action(Activity a, Frame frame) {
							if (loginDialog!=null){
								loginDialog.dismiss();
							}
							//redo last request: the thread waiting in sessionExpired sends it again
							if (req!=null){
								((OtherFunctions)req.getFunction().getRequest()).
									setSession(frame.getSession());
								
								// Set only after the session is written into the stored request,
								// so the waiting thread resends it with the new session.
								renewed = true;
							}
						}
     };frame.setOnVisible(ov);
				break;
			default:
				//Not supposed to work with other value
				break;
			}
		}
		
	}
	
	/**
	 * Cancels both pending tasks and purges them; the timer threads themselves stay alive for
	 * reuse.
	 */
	public void stopTimers(){
		if (t30m!=null){
			tt30.cancel();
			t30m.purge();
		}
		if (t20m!=null){
			tt20.cancel();
			t20m.purge();
		}
		// Fresh tasks are needed because a cancelled TimerTask cannot be scheduled again; each
		// schedule call here follows a stopTimers call.
		tt30 = new TimerTaskSer() {
			private static final long serialVersionUID = -3710541231520879511L;
			@Override
			public void run() {
					// This replacement also records the end time and logs the elapsed period
					// before alerting.
					end = new Date();
					calcTime();
					handler.sendEmptyMessage(SHOWALERTDIALOG);
			}
		};
		
		tt20 = new TimerTaskSer() {
			private static final long serialVersionUID = 2310649051913607027L;
			@Override
			public void run() {
					handler.sendEmptyMessage(SHOWLOGINDIALOG);
			}
		};
	}
	

	
	//Asynchronous chain
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, starting the first idle period.
		start30m();
	}
	
	@Override
	protected Long doInBackground(Void... arg0) {
		// Only keeps the task alive, waking each second; an interrupt ends the loop, after which
		// onPostExecute closes the dialogs.
		boolean error = false;
		while (error==false){
			
			synchronized(this){
				try {
					this.wait(TimeUnit.SECONDS.toMillis(1));
				} catch (InterruptedException e) {
					e.printStackTrace();
					error = true;
				}
			}
		}
		return null;
	}
	
	//Restarts the 30 minute session timer
	public void start30m(){
		final Frame frame = Frame.getInstance();
			stopTimers();
			if (t30m==null){
				// A named, non-daemon timer thread.
				t30m = new TimerSer("Session 30 minute timer", false);
			}
			// 30 minutes is 1,800,000 ms; test mode uses 300,000 ms.
			t30m.schedule(tt30,  
					(frame.isTestTimers()==true)?TimeConverter.minutesToMillis(5):
						TimeConverter.minutesToMillis(30));
			start = new Date();
	}
	
	@Override
	protected void onPostExecute(Long result) {
		dismissDialogs();
		super.onPostExecute(result);
	}

	private void calcTime(){
		long time = end.getTime()-start.getTime();
		// Example: 30 minutes 0.2 s is 1,800,200 ms, giving minutes 30, frcsec 200 and seconds 0.
		int minutes = (int) ((time/(1000*60)) % 60);
		long frcsec = time-TimeConverter.minutesToMillis(minutes);
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(frcsec);
		Log.i(getClass().toString(), "Timer worked for "+minutes+" and "+seconds+" seconds.");
	}

	//Callback of the session update task
	@Override
	public void run() {
		Frame frame = Frame.getInstance();
		if ((usat.resp!=null) && (usat.resp.getError()!=null)){
			ErrorHandler eh = new ErrorHandler(usat.resp.getError(),frame, false);
			errorText = eh.text;
			handler.sendEmptyMessage(SHOWERRORDIALOG);
		}else if ((usat.resp!=null) && (usat.resp.getLogin()!=null)){
			Login l = usat.resp.getLogin();
			frame.setSession(l.getSession());
			frame.setBalance(l.getBalance());
			handler.sendEmptyMessage(HIDELOGINDIALOG);
		}else if ((usat.resp!=null) && (usat.resp.getSuccess()!=null)){
			frame.setSession(usat.resp.getSuccess().getSession());
			handler.sendEmptyMessage(HIDELOGINDIALOG);
		}
	}

	
	/**
	 * isShowing checks make repeated calls harmless.
	 */
	public void dismissDialogs(){
		if ((alertDialog!=null) && (alertDialog.isShowing())){
			alertDialog.dismiss();
		}
		if ((loginDialog!=null) && (loginDialog.isShowing())){
			loginDialog.dismiss();
		}
		if ((errorDialog!=null) && (errorDialog.isShowing())){
			errorDialog.dismiss();
		}
	}

	/**
	 * Blocks the caller, so it must run off the handler's thread, since only handler actions set
	 * the flags that end the wait.
	 */
	public VallavikResponse sessionExpired(VallavikRequest req){
		Frame frame = Frame.getInstance();
		this.req = req;
		stopTimers();

		handler.sendEmptyMessage(SHOWALERTDIALOG);
		// Polls every 50 ms until renewed is set, GOTOLOGINACTIVITY nulls req, or resp is set.
		while (resp==null && this.req!=null && !renewed){
			try {
				synchronized (this) {
				    this.wait(50);
				}			
			} catch (Exception e) {
				frame.e(e);
			}
		}
		// On renewal the stored request, now carrying the new session, is sent again and its
		// response returned; otherwise the current resp is returned, null if nothing set it.
		if (renewed){
			renewed = false;
			resp = new SoapPort().
					request(req, false, true, frame);
			this.req = null;
		}
		// resp is cleared before returning so the next call starts waiting afresh.
		VallavikResponse resp2 = resp;
		resp = null;
		return resp2;
	}
	
	private void dismissLoginDialog(){
		loginDialog.dismiss();

	}

}
