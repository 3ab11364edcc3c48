/*
 * Watches for session inactivity with two java.util.Timer tasks and drives a chain of dialogs
 * through the handler below. start10m schedules the first task. When it fires, a timeout alert is
 * shown and a second task is scheduled, which leads to a PIN re-login dialog. Submitting the PIN
 * runs an UpdateSessionAsyncTask with this object as its Runnable, and run() turns that task's
 * response into an error dialog or a HIDELOGINDIALOG message that restarts the first timer. Timer
 * tasks and callbacks only post message codes, and all dialog work happens in handleMessage; on
 * the Login activity the dialog cases show nothing and instead restart or stop the timers.
 */
package com.vallavik.notebook.android2.ws;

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

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.Login;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.ErrorHandler;
import com.vallavik.notebook.android2.complexTypes.OnVisible;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SessionTimoutAsyncTask extends AsyncTask<Void, Integer, Long>
		implements Runnable {
	/**
	 * Message codes for handler; timer tasks, dialog buttons and run() post these instead of
	 * building dialogs on their own threads.
	 */
	public static final int SHOWALERTDIALOG = 0;
	public static final int SHOWLOGINDIALOG = 1;
	public static final int SHOWERRORDIALOG = 2;
	public static final int GOTOLOGINACTIVITY = 3;
	public static final int HIDELOGINDIALOG = 4;
	private AlertDialog.Builder alertBuilder;
	private AlertDialog alertDialog;
	private Dialog loginDialog;
	private UpdateSessionAsyncTask usat;
	private EditText pin;
	private String errorText;
	/**
	 * Lets the anonymous classes below reach this object, since inside them `this` names the inner
	 * instance; it is handed to UpdateSessionAsyncTask as its Runnable.
	 */
	final  SessionTimoutAsyncTask stat = this;
	private AlertDialog errorDialog;

	Frame frame;
	/**
	 * A TimerTask can be scheduled only once, so stopTimers replaces both tasks every time it
	 * cancels them.
	 */
	private TimerTask tt10;
	private TimerTask tt20;
	private AlertDialog.Builder errorBuilder;
	private Timer t20m;
	private Timer t10m;
	Context ctx;
	private Date start;
	private Date end;
	
	

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this object, and handleMessage runs on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWALERTDIALOG: {
				if (frame.getCurrentActivity().getClass() != Login.class) {
					OnVisible ov = new OnVisible() {
						public void action(Activity a, final Frame frame) {

							alertBuilder = new AlertDialog.Builder(a);
							alertBuilder.setMessage(frame.getResources().getText(
									R.string.sessionTimeout));
							alertBuilder.setCancelable(false);
							alertBuilder
							.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											handler
											.sendEmptyMessage(SessionTimoutAsyncTask.SHOWLOGINDIALOG);
										}
									});
							alertDialog = alertBuilder.create();
							alertDialog.show();
							// stopTimers swaps in a fresh tt20 before it is scheduled: 1200000 ms
							// is 20 minutes, or 5 s in test mode.
							stopTimers();
							if (t20m == null) {
								t20m = new Timer();
							}
							t20m
							.schedule(
									tt20,
									(frame.isTestTimers() == true) ? 5000
											: 1200000);

						}
					};
					frame.setOnVisible(ov);
				} else {
					// On the Login screen no dialog is shown: restart the 10-minute countdown if
					// frame reports no thread running, otherwise stop the timers and close any
					// dialogs.
					if (!frame.isThreadRunning()) {
						start10m();
					} else {
						stopTimers();
						dismissDialogs();
					}
				}
				break;
			}
			case SHOWLOGINDIALOG: {

				if (frame.getCurrentActivity().getClass() != Login.class) {
					OnVisible ov = new OnVisible() {

						public void action(Activity a, final Frame frame) {

							// Both ways here, the alert's OK button and tt20, come after the
							// SHOWALERTDIALOG action that created alertDialog, the only place tt20
							// gets scheduled.
							alertDialog.dismiss();
							FrameLayout fl = (FrameLayout) frame
							.getCurrentActivity().getLayoutInflater()
							.inflate(R.layout.logindialog, null);
							TextView tv = (TextView) fl
							.findViewById(R.id.tv_logindialog_phonenum);
							tv.setText(frame.getReadablePhoneNumber());

							final Button ok = (Button) fl
							.findViewById(R.id.b_logindialog_ok);
							// OK stays disabled until the PIN has exactly 4 characters;
							// afterTextChanged keeps this rule.
							ok.setEnabled(false);

							pin = (EditText) fl
							.findViewById(R.id.et_logindialog_pin);

							pin.setInputType(InputType.TYPE_CLASS_PHONE);
							pin
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
							pin
							.setOnEditorActionListener(new TextView.OnEditorActionListener() {

								public boolean onEditorAction(
										TextView v,
										int actionId,
										KeyEvent event) {
									// The keyboard action submits as if OK were tapped; returning
									// false leaves the default editor handling in place.
									ok.performClick();
									return false;
								}
							});
							pin.addTextChangedListener(new TextWatcher() {

								public void onTextChanged(
										CharSequence s,
										int start,
										int before,
										int count) {

								}

								public void beforeTextChanged(
										CharSequence s,
										int start,
										int count,
										int after) {

								}

								public void afterTextChanged(Editable s) {
									// Example: typing the fourth digit enables OK and stores the
									// PIN on frame; deleting one digit disables OK, but the stored
									// value stays the last 4-character entry.
									if (s.length() == 4) {
										ok.setEnabled(true);
										frame
										.setTempPin(pin
												.getText()
												.toString());
									} else {
										ok.setEnabled(false);
									}
								}
							});
							// Resets the frame's temporary PIN to the field's current content each
							// time the dialog is built.
							frame.setTempPin(pin.getText().toString());
							final Runnable r = stat;
							ok
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									// A session request starts only when frame reports no thread
									// running, so taps made while one is in progress do nothing.
									if (frame.isThreadRunning() == false) {
										InputMethodManager imm = (InputMethodManager) frame
										.getCurrentActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
										imm
										.hideSoftInputFromWindow(
												pin
												.getWindowToken(),
												0);
										// r is this object; run() below reads usat.resp and
										// usat.handler, so usat must be assigned before run() is
										// called.
										usat = new UpdateSessionAsyncTask(
												r, frame);
										usat
										.execute(new Void[] { null });
									}
								}
							});
							Button cancel = (Button) fl
							.findViewById(R.id.b_logindialog_cancel);
							loginDialog = new Dialog(frame
									.getCurrentActivity());
							cancel
							.setOnClickListener(new View.OnClickListener() {

								// Cancel gives up on re-login: GOTOLOGINACTIVITY stops the timers
								// and switches to the Login activity.
								public void onClick(View v) {
									dismissLoginDialog();
									handler
									.sendEmptyMessage(SessionTimoutAsyncTask.GOTOLOGINACTIVITY);
								}
							});

							// Android requires window features to be requested before
							// setContentView, so this order cannot be swapped.
							loginDialog
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
							loginDialog.setContentView(fl);
							loginDialog
							.setOnShowListener(new DialogInterface.OnShowListener() {

								public void onShow(
										DialogInterface dialog) {
									pin.requestFocus();
									InputMethodManager imm = (InputMethodManager) frame
									.getCurrentActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm
									.showSoftInput(
											pin,
											InputMethodManager.SHOW_FORCED);

								}
							});

							loginDialog.show();
							// The timers stay stopped while the login dialog is open; the
							// countdown restarts only through HIDELOGINDIALOG or the Login-screen
							// branches.
							stopTimers();
						}
					};
					frame.setOnVisible(ov);
				} else {
					if (!frame.isThreadRunning()) {
						start10m();
					} else {
						stopTimers();
						dismissDialogs();
					}
				}
				break;
			}
			case SHOWERRORDIALOG: {
				if (frame.getCurrentActivity().getClass() != Login.class) {
					OnVisible ov = new OnVisible() {

					public void action(Activity a, final Frame frame) {

						errorBuilder = new AlertDialog.Builder(frame
								.getCurrentActivity());
						errorBuilder.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();

										InputMethodManager imm = (InputMethodManager) frame
												.getCurrentActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE);
										// The login dialog is not closed on error, so the keyboard
										// is shown again for the pin field to allow another try.
										imm.showSoftInput(pin,
												InputMethodManager.SHOW_FORCED);

									}
								});
						errorBuilder.setMessage(errorText);
						// errorText is used once: it is cleared as soon as it is put into the
						// builder, so each error must set it again in run().
						errorText = null;
						errorDialog = errorBuilder.create();
						errorDialog.show();

					}
					};
					frame.setOnVisible(ov);
				} else {
					if (!frame.isThreadRunning()) {
						start10m();
					} else {
						stopTimers();
						dismissDialogs();
					}
				}
				break;
			}
			case GOTOLOGINACTIVITY: {
				// Timers and dialogs are cleared first on every path, so nothing fires after the
				// switch to Login.
				stopTimers();
				dismissDialogs();
				if (frame.getCurrentActivity().getClass() != Login.class) {
					OnVisible ov = new OnVisible() {
						
						// Opens Login, finishes the current activity and passes 0, 0 to
						// overridePendingTransition so no transition animation plays.
						public void action(Activity a, Frame frame) {
							Intent intent = new Intent(frame.getCurrentActivity(),
									Login.class);
							frame.getCurrentActivity().startActivity(intent);
							frame.getCurrentActivity().finish();
							frame.getCurrentActivity().overridePendingTransition(0, 0);	
						}
					};	
					frame.setOnVisible(ov);
				}
				else{
					if (!frame.isThreadRunning()){
						start10m();
					}
				}
				break;
			}
			
			case HIDELOGINDIALOG: {
				// The countdown restarts at once; only the dismissal of the login dialog is passed
				// to setOnVisible.
				start10m();
				OnVisible ov = new OnVisible() {
					
					public void action(Activity a, Frame frame) {
						if (loginDialog != null){
							loginDialog.dismiss();
						}
					}
				};
				frame.setOnVisible(ov);
				break;
			}

			}
		}
	};

	/**
	 * Prepares the first pair of timer tasks; nothing is scheduled until onPreExecute calls
	 * start10m.
	 */
	public SessionTimoutAsyncTask(Frame frame) {
		this.frame = frame;
		tt10 = new TimerTask() {
			public void run() {
				handler
						.sendEmptyMessage(SessionTimoutAsyncTask.SHOWALERTDIALOG);
			}
		};
		tt20 = new TimerTask() {
			public void run() {
				handler
						.sendEmptyMessage(SessionTimoutAsyncTask.SHOWLOGINDIALOG);
			}
		};
	}

	/**
	 * Cancels the scheduled tasks and purges them from the timers' queues, but keeps the Timer
	 * objects. It then builds new tasks, because Timer throws IllegalStateException when a
	 * cancelled or already-scheduled TimerTask is scheduled again.
	 */
	public void stopTimers() {

		if (t10m != null) {
			tt10.cancel();
			t10m.purge();
		}
		if (t20m != null) {
			tt20.cancel();
			t20m.purge();
		}
		tt10 = new TimerTask() {
			public void run() {
				// Only tasks created here record the end time and log the elapsed time; the tt10
				// from the constructor does not.
				end = new Date();
				calcTime();
				handler
				.sendEmptyMessage(SessionTimoutAsyncTask.SHOWALERTDIALOG);
			}
		};
		tt20 = new TimerTask() {
			public void run() {
				handler
						.sendEmptyMessage(SessionTimoutAsyncTask.SHOWLOGINDIALOG);
			}
		};
	}

	@Override
	protected void onPreExecute() {

		start10m();

	}

	@Override
	protected Long doInBackground(Void... params) {
		// Keeps the task alive by waiting in one-second steps on this object's monitor; only an
		// interrupt ends the loop and returns null.
		boolean error = false;
		while (!error) {
			synchronized (this) {
				try {
					wait(1000);
				} catch (InterruptedException e) {
					error = true;
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * stopTimers first replaces tt10, which is then scheduled for 600000 ms (10 minutes), or 5 s
	 * in test mode; start is recorded for calcTime.
	 */
	public void start10m() {
		stopTimers();
		if (t10m == null) {
			t10m = new Timer();
		}
		t10m
				.schedule(tt10, (frame.isTestTimers() == true) ? 5000
						: 600000);
		start = new Date();

	}

	@Override
	protected void onPostExecute(Long result) {
		// Closes whichever of the three dialogs is still showing once the waiting loop in
		// doInBackground has ended.
		dismissDialogs();
		super.onPostExecute(result);
	}

	private void calcTime() {
		// Example: 125000 ms gives 2 minutes and (125000 - 120000) / 1000 = 5 seconds.
		long milli = end.getTime() - start.getTime();
		int minutes = (int) (milli / 60000);
		int seconds = (int) ((milli - minutes * 1000 * 60) / 1000);
		Log.i(getClass().toString(), "Timer worked for " + minutes
				+ " and " + seconds + " seconds.");
	}

	/**
	 * Posts code 1 to the update task's handler, then checks the response for an error, then a
	 * login, then a success, in that order. If resp is null or has none of these, nothing is
	 * posted and the login dialog stays open.
	 */
	public void run() {
		usat.handler.sendEmptyMessage(1);
		if (usat.resp != null && usat.resp.getError() != null) {
			ErrorHandler eh = new ErrorHandler(usat.resp.getError(), frame,
					false);
			// Stored for SHOWERRORDIALOG, which reads it and clears it.
			errorText = eh.text;
			SessionTimoutAsyncTask.this.handler
					.sendEmptyMessage(SessionTimoutAsyncTask.SHOWERRORDIALOG);

		} else if (usat.resp != null && usat.resp.getLogin() != null) {
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Login l = usat.resp
					.getLogin();
			// A login reply updates both the session and the balance, while a plain success
			// updates only the session; both then hide the dialog and restart the countdown.
			frame.setSession(l.getSession());
			frame.setBalance(l.getBalance());
			handler
					.sendEmptyMessage(SessionTimoutAsyncTask.HIDELOGINDIALOG);
		} else if (usat.resp != null && usat.resp.getSuccess() != null){
			frame.setSession(usat.resp.getSuccess().getSession());
			handler.sendEmptyMessage(SessionTimoutAsyncTask.HIDELOGINDIALOG);
		}
	}

	/**
	 * The null and isShowing checks let this run at any stage, even before any dialog exists.
	 */
	public void dismissDialogs() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
	}
	
	/**
	 * No null check is needed: the only caller is the cancel button, whose listener is set after
	 * loginDialog is assigned.
	 */
	private void dismissLoginDialog(){
		loginDialog.dismiss();
	}
}
