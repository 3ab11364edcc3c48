/*
 * Runs the login screen: a masked field collects a ten-digit phone number and a PIN field collects
 * four digits, and outside test mode the enter button is enabled only when both are complete. The
 * enter button then starts a LoginAsyncTask. Two dialogs opened from the options menu either
 * register a new user or request a new PIN, and each starts its own task. run() starts no work of
 * its own: it reads currentAction and the canceled, error or response fields of the matching task,
 * then shows a retry dialog, resets the form, or moves on to the next screen. The text watchers
 * keep the phoneNumber and password fields up to date, and the enter button, the login retry
 * action and checkData() all read them.
 */
package com.vallavik.notebook.android2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.vallavik.notebook.android2.EditTextMask.EditTextMask;
import com.vallavik.notebook.android2.EditTextMask.InputType;
import com.vallavik.notebook.android2.EditTextMask.NoStarsException;
import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.Frame.PhoneNumberStored;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorDialogAction;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.NonFocusingScrollView;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.sysMethods.ErrorToString;
import com.vallavik.notebook.android2.ws.LoginAsyncTask;
import com.vallavik.notebook.android2.ws.MyAsyncTask;
import com.vallavik.notebook.android2.ws.NewUserAsyncTask;
import com.vallavik.notebook.android2.ws.SendNewPINAsyncTask;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * run() reads the outcome of whichever task currentAction names and reacts to it; it never starts
 * a thread itself.
 */
public class Login extends MyActivity implements Runnable {
	/**
	 * Set just before the system settings screen is opened from the login error dialog and cleared
	 * in onActivityResult; while it is true, onResume skips its keyboard, scroll and focus work.
	 */
	private boolean showSettings; 
	
	NewUserAsyncTask nuat;
	NonFocusingScrollView nfsv;
	AlertDialog logoutDialog;
	LoginAsyncTask lat;
	enum action {LOGIN, NEWUSER, FORGOTPIN}
	/**
	 * Names the task that run() should inspect; it is set each time a task starts, including from
	 * the retry actions.
	 */
	action currentAction;
	/**
	 * The dialog most recently built by run(); onResume checks its ad field so the keyboard is not
	 * forced open over a dialog that is showing.
	 */
	ErrorDialog ed;

	/**
	 * Retry action shared by both variants of the login error dialog; it resends whatever the
	 * phoneNumber and password fields hold at that moment.
	 */
	private ErrorDialogAction eda_login_or_install_retry;
	/**
	 * Mirrors the PIN field through its text watcher; checkData() and the login task both read it.
	 */
	private String password;
	/**
	 * Holds only the digits that the mask extracts, not the formatted text.
	 */
	private String phoneNumber;
	/**
	 * Read through isKeyBoardVisible() before the soft keyboard is forced open.
	 */
	private boolean keyBoardVisible;

	Dialog newUser;
	/**
	 * Last complete ten-digit number typed into the new-user dialog; the registration retry in
	 * run() resends this value rather than reading the field again.
	 */
	String phoneNumberNewUser;
	/**
	 * Last complete ten-digit number typed into the new-PIN dialog, resent by the retry action in
	 * run().
	 */
	String phoneNumberSendNewPin;

	SendNewPINAsyncTask snpat;

	Dialog sendNewPIN;
	
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.main;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the inherited finish flag is set, the screen closes before any setup happens.
		if (finish) {
			finish();
		} else {
			showSettings = false;
			keyBoardVisible =false;
			password = "";
			phoneNumber = "";
			// Resets the application object's mode flags on every creation, so each new login
			// screen starts in the logged-out state.
			frame.setServer(true);
			frame.setUseAssetsFiles(false);
			frame.setTestTimers(false);			
			frame.setLoggedIn(false);
			eda_login_or_install_retry = new ErrorDialogAction() {
				@Override
				public void action() {
					// The guard keeps a second task from starting while frame reports one running;
					// the keyboard is hidden before the task is executed.
					if (!frame.isThreadRunning()) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
						lat = new LoginAsyncTask(a, phoneNumber, password, frame, frame.isVerbose());
						lat.execute((Void)null);
						currentAction = action.LOGIN;
					}
				}
			};

			// Alpha builds show a notice first; its action waits 500 ms on a Timer thread, then
			// opens the keyboard if a stored phone number exists and the keyboard is not marked
			// visible.
			if (frame.isAlphaVersion()) {
				PackageInfo pInfo = null;

				ErrorDialogAction eda = new ErrorDialogAction() {
					@Override
					public void action() {
						Timer t1 = new Timer();
						t1.schedule(new TimerTask() {
							public void run() {
								if(frame.getPhoneNumber()!=null && phoneNumber!=null && !isKeyBoardVisible()) {
									frame.showKeyboard();
								}
							}
						}, 500L);
					}
				};

				// If the package lookup fails, pInfo stays null and the version line is left out
				// of the message.
				try {
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}  

				String message = getResources().getString(R.string.thisIsAlphaVersion)+(
						(pInfo!=null)?
								"\n"+getResources().getString(R.string.applicationVersion)+": "+(pInfo.versionName)
								: "");
				ErrorDialog ed = new ErrorDialog(a, message,
						eda,
						false);
				ed.show();
			}

			// No-login mode skips this screen: it stores an empty phone number and an empty
			// balance, opens OpMenu and finishes without a transition animation.
			if (frame.isNologin()) {
				PhoneNumberStored pns = new PhoneNumberStored();
				pns.phoneNumber = "";
				frame.setPhoneNumber(pns);
				frame.setBalance("");
				Intent intent = new Intent(getApplicationContext(), OpMenu.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else {
				initLogin();	
			}
		}
	}



	@Override
	public void onBackPressed() {
		// The exit dialog is built once and reused on later presses.
		if (logoutDialog==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(a);
			builder.setMessage(getResources().getText(R.string.doYouRealyWantToExit)
					.toString());
			builder.setPositiveButton(getResources().getText(R.string.Exit)
					.toString(),
					new DialogInterface.OnClickListener() {
				public void onClick(
						@SuppressWarnings("unused") final DialogInterface dialog,
						@SuppressWarnings("unused") final int which) {
					// Stops the data store service before finishing and ending the process with
					// System.exit(0).
					frame.getDataStoreServise().stop();
					a.finish();
					System.exit(0);
				}
			});
			builder.setNegativeButton(getResources().getText(R.string.Cancel)
					.toString(),
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						@SuppressWarnings("unused") final int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			// Cancelling the dialog, for example with the back key, exits exactly as the Exit
			// button does; only the Cancel button just dismisses it.
			builder.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {
					frame.getDataStoreServise().stop();
					a.finish();
					System.exit(0);					
				}
			});
			logoutDialog = builder.create();
		}
		logoutDialog.show();
	}



	@Override
	protected void onResume() {
		super.onResume();

		// Runs only when no settings screen, error dialog or exit dialog is in front, so the
		// keyboard and scrolling never act behind one of them.
		if (!showSettings&&!(ed!=null&&ed.ad!=null&&ed.ad.isShowing())&&!(logoutDialog!=null&&logoutDialog.isShowing())){
			// After 500 ms, and only when frame has a stored phone number, opens the keyboard if
			// it is not marked visible and scrolls to the bottom to bring the fields into view.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Frame frame = (Frame) getApplication();
					if(frame.getPhoneNumber()!=null && phoneNumber!=null) {
						if(!isKeyBoardVisible()) {
							frame.showKeyboard();
						}						
						((NonFocusingScrollView)findViewById(R.id.sv_main)).fullScroll(View.FOCUS_DOWN);				
					}
				}
			}, 500L);

			// A second scroll to the bottom, one second after resuming.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					((NonFocusingScrollView) findViewById(R.id.sv_main))
					.fullScroll(View.FOCUS_DOWN);
				}
			}, TimeUnit.SECONDS.toMillis(1));

			((Frame)getApplication()).stopTimers();
			// With no phone number, focus moves off the PIN field onto a dummy layout.
			if(this.phoneNumber==null) {
				((EditText)findViewById(R.id.et_main_pin)).clearFocus();
				((LinearLayout)findViewById(R.id.ll_main_dummy)).requestFocus();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The logcat and server items start hidden; onPrepareOptionsMenu decides whether they show
		// each time the menu opens.
		getMenuInflater().inflate(R.menu.loginmenulogcat, menu);
		menu.findItem(R.id.mi_login_showlogcat).setVisible(false);
		menu.findItem(R.id.mi_server_battle).setVisible(false);
		menu.findItem(R.id.mi_server_dev).setVisible(false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The keyboard is hidden while the menu is open and shown again in onOptionsMenuClosed.
		frame.hideKeyboard();
		if(frame.isCanReadLogcat(this.phoneNumber))
			menu.findItem(R.id.mi_login_showlogcat).setVisible(true);
		else
			menu.findItem(R.id.mi_login_showlogcat).setVisible(false);
		// The server toggle appears only for a known current user with a good phone number, and
		// offers only the server not in use: on the dev server the battle item shows, otherwise
		// the dev item.
		if(frame.getCurrentUser()!=null&&frame.isGoodPhoneNumber()){
			if(frame.isDevServer()){
				menu.findItem(R.id.mi_server_battle).setVisible(true);
				menu.findItem(R.id.mi_server_dev).setVisible(false);
			}
			else
			{
				menu.findItem(R.id.mi_server_battle).setVisible(false);
				menu.findItem(R.id.mi_server_dev).setVisible(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// res stays true for the items handled here; any other id goes to the superclass.
		boolean res = true;
		switch (item.getItemId()) {
		case R.id.mi_login_new_user:
			newUser();
			break;
		case R.id.mi_login_forgot_pin:
			forgotPIN();
			break;
		case R.id.mi_login_showlogcat:
			this.showLogcat();
			break;
		case R.id.mi_server_battle:
			frame.setDevServer(false);
			break;
		case R.id.mi_server_dev:
			frame.setDevServer(true);
			break;
		default:
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}


	@Override
	public void onOptionsMenuClosed(Menu menu) {
		frame.showKeyboard();
		super.onOptionsMenuClosed(menu);
	}



	/**
	 * Login is finished after the log viewer opens, so it is no longer on the back stack.
	 */
	private void showLogcat(){
		Intent intent = new Intent(frame, ReadLogcat.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)   {
		// onActivityResult runs before onResume, so clearing the flag here lets the following
		// onResume restore the keyboard and focus after the user returns from settings.
		showSettings = false;
		super.onActivityResult(requestCode, resultCode, data); 
	}

	private void newUser() {
		final Frame frame = (Frame) getApplication();
		// A fresh dialog is built on each opening; the newUser field keeps the latest one so the
		// success branch in run() can dismiss it.
		newUser = new Dialog(this);
		newUser.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout ll_newuser = (LinearLayout) getLayoutInflater().inflate(
				R.layout.newuser, null);
		newUser.setContentView(ll_newuser);
		final Button agreeButton = (Button) ll_newuser.findViewById(R.id.b_newuser_ok);
		agreeButton.setEnabled(false);
		final EditTextMask phoneNumberEditTextMask = (EditTextMask) ll_newuser.findViewById(R.id.etm_newuser_phonenumber);
		try {
			// The mask has ten placeholder slots, matching the ten-digit checks below; a
			// NoStarsException is passed to frame.e and setup continues.
			phoneNumberEditTextMask.setMask("(\u25cf\u25cf\u25cf) \u25cf\u25cf\u25cf \u25cf\u25cf \u25cf\u25cf", InputType.INT, '\u25cf');
		} catch (NoStarsException e) {
			frame.e(e);
		}
		phoneNumberEditTextMask.addTextChangedListener(new TextWatcher() {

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
				// Stores the number only once all ten digits are present, so a shorter edit leaves
				// the previous complete number in place for retries.
				if (phoneNumberEditTextMask.getCleanData().matches("[0-9]{10}")) {
					phoneNumberNewUser=phoneNumberEditTextMask.getCleanData();
				}
			}
		});
		final CheckBox agreeCheckBox = (CheckBox) ll_newuser
				.findViewById(R.id.cb_newuser_agree);
		agreeCheckBox
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(
					@SuppressWarnings("unused") CompoundButton buttonView,
					boolean isChecked) {
				// The button follows checkbox changes only; editing the number after ticking does
				// not re-evaluate it, which is why the click handler checks both conditions again.
				if (isChecked&&phoneNumberEditTextMask.getCleanData().matches("[0-9]{10}")) {
					agreeButton.setEnabled(true);
				} else {
					agreeButton.setEnabled(false);
				}
			}
		});
		agreeButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(@SuppressWarnings("unused") final View v) {
				if (phoneNumberEditTextMask.getCleanData().matches("[0-9]{10}") && agreeCheckBox.isChecked()) {
					if(!frame.isThreadRunning()) {
						// currentAction is set to NEWUSER so that run() inspects nuat when
						// registration ends.
						nuat = new NewUserAsyncTask(a, frame, phoneNumberEditTextMask.getCleanData());
						nuat.execute((Void)null);
						currentAction = action.NEWUSER;
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(phoneNumberEditTextMask.getWindowToken(), 0);
					}
				}
			}
		});

		TextView agreeWithOfert = (TextView) ll_newuser.findViewById(R.id.tv_newuser_agreewithoferta);

		// Makes the links in the agreement text clickable.
		agreeWithOfert.setMovementMethod(LinkMovementMethod.getInstance());

		newUser.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(@SuppressWarnings("unused") DialogInterface dialog) {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED opens the keyboard on the phone field as soon as the dialog appears.
				imm.showSoftInput(phoneNumberEditTextMask, InputMethodManager.SHOW_FORCED);
			}
		});
		newUser.show();
	}



	private void forgotPIN() {
		final Frame frame = (Frame) getApplication();

		sendNewPIN = new Dialog(this);
		sendNewPIN.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout ll_sendNewPIN = (LinearLayout) getLayoutInflater().inflate(
				R.layout.sendnewpin, null);
		sendNewPIN.setContentView(ll_sendNewPIN);

		final Button agreeb = (Button) ll_sendNewPIN.findViewById(R.id.b_sendnewpin_ok);

		agreeb.setEnabled(false);
		final EditTextMask etm = (EditTextMask) ll_sendNewPIN.findViewById(R.id.etm_sendnewpin_phonenumber);
		try {
			etm.setMask("(\u25cf\u25cf\u25cf) \u25cf\u25cf\u25cf \u25cf\u25cf \u25cf\u25cf", InputType.INT, '\u25cf');	
		} catch (NoStarsException e) {
			frame.e(e);
		}
		etm.setId(10011);

		etm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(@SuppressWarnings("unused") CharSequence s, 
					@SuppressWarnings("unused") int start, 
					@SuppressWarnings("unused") int before,
					@SuppressWarnings("unused") int count) {
			}

			@Override
			public void beforeTextChanged(@SuppressWarnings("unused") CharSequence s, 
					@SuppressWarnings("unused") int start, 
					@SuppressWarnings("unused") int count,	
					@SuppressWarnings("unused") int after) {
			}

			@Override
			public void afterTextChanged(@SuppressWarnings("unused") Editable s) {
				// Unlike the new-user dialog, the send button here depends only on the phone
				// field: it is enabled exactly while ten digits are entered.
				if (etm.getCleanData().matches("[0-9]{10}")) {
					agreeb.setEnabled(true);
					phoneNumberSendNewPin=etm.getCleanData();
				}else{
					agreeb.setEnabled(false);
				}
			}
		});		
		etm.setNextFocusDownId(agreeb.getId());
		etm.setNextFocusRightId(agreeb.getId());
		// Enter, on key-up, presses the send button, and the click handler checks the number
		// again, so Enter with fewer digits does nothing; returning false lets the field handle
		// the key as usual.
		etm.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(@SuppressWarnings("unused") View v, int keyCode, KeyEvent event) {
				if(event.getAction()==KeyEvent.ACTION_UP){
					if(keyCode==KeyEvent.KEYCODE_ENTER){
						agreeb.performClick();
					}
				}
				return false;
			}
		});

		agreeb.setOnClickListener(new Button.OnClickListener() {
			public void onClick(@SuppressWarnings("unused") final View v) {
				if (etm.getCleanData().matches("[0-9]{10}")) {
					if(!frame.isThreadRunning()) {
						snpat = new SendNewPINAsyncTask(a, frame, etm.getCleanData());
						snpat.execute((Void)null);
						currentAction = action.FORGOTPIN;
					}
				}
			}
		});
		// When focus reaches the enabled send button, for example through the next-focus ids set
		// above, the button clicks itself, so moving focus forward submits the request.
		agreeb.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus&&v.isEnabled()){
					((Button)v).performClick();
				}				
			}
		});

		sendNewPIN.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(@SuppressWarnings("unused") DialogInterface dialog) {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etm, InputMethodManager.SHOW_FORCED);
			}
		});
		sendNewPIN.show();
	}



	private void initLogin() {

		// Can run more than once: after a cancelled or failed login, run() calls it again to
		// rebuild the form and refill it from phoneNumber and password.
		nfsv = (NonFocusingScrollView) this.findViewById(R.id.sv_main);

		frame.stopTimers();

		final EditTextMask eMask = (EditTextMask) findViewById(R.id.etm_main_phoneNumber);
		try {
			eMask.setMask("(\u25cf\u25cf\u25cf) \u25cf\u25cf\u25cf \u25cf\u25cf \u25cf\u25cf", InputType.INT, '\u25cf');
		} catch (NoStarsException e) {
			frame.e(e);
		}
		final EditText et = (EditText) findViewById(R.id.et_main_pin);

		// A phone-class input type brings up a numeric keypad, while the transformation set below
		// hides the typed digits.
		et.setInputType(android.text.InputType.TYPE_CLASS_PHONE);

		InputFilter[] ifa = new InputFilter[1];
		// PIN field: keeps digits only, at most four of them
		ifa[0] = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {


				// split("") breaks the inserted part of source into one-character strings; the
				// prepended space takes the first slot, which the copy into s1 drops.
				String[] s = (" " + source.toString().substring(start, end)).split("");

				String[] s1 = new String[s.length-1];

				int i = 0;

				for (i = 0; i<s1.length; i++) {
					s1[i] = s[i+1];
				}

				// Only positions before 4 accept input, and the loop stops after 4 - dstart
				// scanned characters, whether or not they are kept. For example, with two digits
				// present (dstart 2) and "5a67" pasted, only "5" and "a" are scanned, so "5" is
				// returned. A deletion passes an empty source, gets an empty string back and goes
				// ahead.
				if(dstart<4){
					StringBuilder sb = new StringBuilder();
					for (i = 0; (dstart+i<4&&i<s1.length); i++) {
						if (s1[i].matches("[0-9]")) {
							sb.append(s1[i]);
						}
					}
					return sb.toString();
				}
				// From position 4 onward, every insertion is replaced by nothing.
				return "";
			}
		};

		et.setFilters(ifa);

		et.setTransformationMethod(PasswordTransformationMethod.getInstance());

		// Focusing the PIN field scrolls to the bottom; the scroll result is only logged.
		et.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				boolean res = false;
				if (hasFocus) {
					res = nfsv.fullScroll(View.FOCUS_DOWN);
				}
				Log.v("ScrollDownRes", ""+res);
			}
		});

		eMask.setNextFocus(et);

		// Each edit copies the clean digits into phoneNumber, sets them as the user on frame, then
		// re-evaluates the enter button.
		eMask.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(@SuppressWarnings("unused") CharSequence s, 
					@SuppressWarnings("unused") int start, 
					@SuppressWarnings("unused") int before,
					@SuppressWarnings("unused") int count) {
			}

			@Override
			public void beforeTextChanged(@SuppressWarnings("unused") CharSequence s,
					@SuppressWarnings("unused") int start, 
					@SuppressWarnings("unused") int count,
					@SuppressWarnings("unused") int after) {
			}

			@Override
			public void afterTextChanged(@SuppressWarnings("unused") Editable s) {
				phoneNumber = eMask.getCleanData();

				frame.setUser(phoneNumber);
				checkData();
			}
		});

		// Done on the phone keyboard moves focus to the PIN field.
		eMask.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					@SuppressWarnings("unused") KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					et.requestFocus();
				}
				return false;
			}

		});

		// Delete on an already empty PIN moves focus back to the phone field; the check reads the
		// password field that the watcher below keeps up to date.
		et.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(@SuppressWarnings("unused") View v, int keyCode, 
					KeyEvent event) {
				if (event!=null&&event.getAction()==KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_DEL&&password.length()==0) {
						eMask.requestFocus();
					}
				}
				return false;
			}
		});

		// Done on the PIN keyboard presses the enter button, so it goes through the same checks as
		// a tap.
		et.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, 
					@SuppressWarnings("unused") KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					((Button)a.findViewById(R.id.b_main_enter)).performClick();
				}
				return false;
			}

		});

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(@SuppressWarnings("unused") CharSequence s,
					@SuppressWarnings("unused") int start, 
					@SuppressWarnings("unused") int before,
					@SuppressWarnings("unused") int count) {
			}

			@Override
			public void beforeTextChanged(@SuppressWarnings("unused") CharSequence s, 
					@SuppressWarnings("unused") int start, 
					@SuppressWarnings("unused") int count,	
					@SuppressWarnings("unused") int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				password = s.toString();
				checkData();
			}
		});

		// A non-empty phoneNumber means initLogin is being rerun; the fields are refilled, the
		// cursor is placed after the PIN and the keyboard opens on it.
		if (phoneNumber != null && (!phoneNumber.equals(""))) {
			eMask.setText(phoneNumber);
			et.setText(password);
			et.setSelection(password.length());
			et.requestFocus();
			frame.showKeyboard(et);
		} else {
			eMask.requestFocus();
		}

		// Outside test mode the enter button starts disabled; checkData() at the end sets its real
		// state.
		if (!frame.isTest()) {
			final Button b_Main_Enter = (Button) findViewById(R.id.b_main_enter);
			b_Main_Enter.setEnabled(false);
		}

		final Button b = (Button) findViewById(R.id.b_main_enter);
		b.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Intent intent;
				// Test and fake-login modes skip the server. Fake login also stores the number and
				// a demo balance with spaces and a fixed suffix removed. Both then go straight to
				// ProgMenu.
				if (frame.isTest() || frame.isFakelogin()) {
					if (frame.isFakelogin()) {
						PhoneNumberStored pns = new PhoneNumberStored();
						pns.phoneNumber = phoneNumber;
						frame.setPhoneNumber(pns);
						frame.setBalance(getResources().getString(R.string.balance_dem_value)
								.replace(" ","").replace("\u0440\u0443\u0431.", ""));
						frame.hideKeyboard();
					}
					intent = new Intent(a, ProgMenu.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				} else {
					// The number is stored on frame before validation, so it is kept even when the
					// input is rejected.
					PhoneNumberStored pns = new PhoneNumberStored();

					pns.phoneNumber = phoneNumber;
					frame.setPhoneNumber(pns);

					// Requires exactly ten digits and a four-character PIN, where et.length() is
					// the length of the field's text; anything else only builds an error dialog
					// with the wrong-data message.
					if (phoneNumber.length() == 10 && et.length() == 4) {
						if(!frame.isThreadRunning()) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
							lat = new LoginAsyncTask(a, phoneNumber, password, frame, frame.isVerbose());
							lat.execute((Void)null);
							currentAction = action.LOGIN;
						}
					} else {
						@SuppressWarnings("unused")
						ErrorDialog ed = new ErrorDialog(a, a
								.getResources().getText(R.string.wrongData)
								.toString());

					}
				}

			}
		});

		// When frame already holds a stored number and none was typed, the number is put into the
		// mask, whose watcher then copies it into phoneNumber, and focus goes to the PIN field.
		if (frame.getPhoneNumber()!=null&&(phoneNumber == null || phoneNumber
				.equals(""))) {
			PhoneNumberStored pns = frame.getPhoneNumber();
			eMask.setText(pns.phoneNumber);
			et.requestFocus();
		}
		// Brings the enter button in line with whatever the fields now hold.
		checkData();
	}

	@Override
	public void run() {

		// Branches are tried in order; a cancelled login rebuilds the form and reruns onResume.
		if(currentAction == action.LOGIN&&lat!=null&&lat.canceled) {
			initLogin();
			onResume();
		} else if(currentAction == action.LOGIN&&lat!=null&&lat.error!=null) {
			// Cancel dismisses the task's dialog and resets the form, Settings opens the system
			// settings with showSettings set, and Try again reuses eda_login_or_install_retry.
			final String error = lat.error;
			final ErrorDialogAction eda = new ErrorDialogAction() {

				@Override
				public void action() {
					if (lat.dialog!=null) {
						lat.dialog.dismiss();
					}
					initLogin();
					onResume();
				}
			}; 

			final ErrorDialogAction eda_settings = new ErrorDialogAction() {

				@Override
				public void action() {
					try {
						showSettings=true;
						frame.hideKeyboard();
						startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
					} catch (Exception e) {
						frame.i(e);
					}
				}
			};

			// A bad internet connection adds a Settings button between Cancel and Try again;
			// otherwise only Cancel and Try again are offered.
			if(!lat.isBadIntenetConnection()) {
				ed = new ErrorDialog(a, error, 
						getResources().getText(R.string.Cancel).toString(),
						getResources().getText(R.string.tryAgain).toString(),
						eda,	// cancel
						eda_login_or_install_retry,
						false);
			} else {
				ed=new ErrorDialog(a, error, getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.tryAgain), eda, eda_settings, eda_login_or_install_retry, false);
			}
			ed.show();

		} else if(currentAction == action.NEWUSER&&nuat!=null&&nuat.canceled) {
			onResume();
		} else if(currentAction == action.NEWUSER&&nuat!=null&&nuat.resp.getError()!=null) { 
			// Retries registration with the remembered phoneNumberNewUser, not with the current
			// contents of the dialog field.
			final ErrorDialogAction retry_newuser = new ErrorDialogAction() {

				@Override
				public void action() {
					if(!frame.isThreadRunning()) {
						nuat = new NewUserAsyncTask(a, frame, phoneNumberNewUser);
						nuat.execute((Void)null);
						currentAction = action.NEWUSER;
					}
				}
			};

			ErrorDialogAction eda = new ErrorDialogAction() {

				@Override
				public void action() {
					if(nuat.dialog!=null&&nuat.dialog.isShowing()) {
						nuat.dialog.dismiss();
					}
					onResume();
				}
			};
			// The message shown is the response error turned into text, followed by a try-again
			// question.
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error e = nuat.resp.getError();
			String error = ErrorToString.errorToString(a, e);
			ed = new ErrorDialog(this, 
					error + "\n" + getResources().getText(R.string.tryAgainQ).toString()
					, getResources().getText(R.string.Cancel).toString(), getResources().getText(R.string.tryAgain).toString(),
					eda	// cancel
					, retry_newuser, 
					false);
			ed.show();
		} else if(currentAction == action.NEWUSER&&nuat!=null&&nuat.resp.getSuccess()!=null) {
			// Once the message is acknowledged, dismisses the progress dialog and the new-user
			// dialog, then restores the login screen.
			ErrorDialogAction eda = new ErrorDialogAction() {

				@Override
				public void action() {
					if(nuat.dialog!=null&&nuat.dialog.isShowing()) {
						nuat.dialog.dismiss();
					}
					newUser.dismiss();
					onResume();
				}
			};
			ed = new ErrorDialog(frame.getCurrentActivity(), 
					getResources().getText(R.string.PINwasSendBySMS).toString(),
					eda);
		} else if(currentAction == action.FORGOTPIN&&snpat!=null&&snpat.canceled) {
			onResume();
		} else if(currentAction == action.FORGOTPIN&&snpat!=null&&snpat.resp.getSuccess()!=null) {
			ErrorDialogAction eda = new ErrorDialogAction() {

				@Override
				public void action() {
					if(snpat.dialog.isShowing()) {
						snpat.dialog.dismiss();
					}
					sendNewPIN.dismiss();
					onResume();
				}
			};
			ed = new ErrorDialog(frame.getCurrentActivity(), 
					getResources().getText(R.string.PINwasSendBySMS).toString()
					,eda);
		} else if(currentAction == action.FORGOTPIN&&snpat.resp.getError()!=null) { 
			// Same pattern as the registration error, resending the remembered
			// phoneNumberSendNewPin.
			final ErrorDialogAction retry_sendnewpin = new ErrorDialogAction() {

				@Override
				public void action() {
					if(!frame.isThreadRunning()) {
						snpat = new SendNewPINAsyncTask(a, frame, phoneNumberSendNewPin);
						snpat.execute((Void)null);
						currentAction = action.FORGOTPIN;
					}
				}
			};

			ErrorDialogAction eda = new ErrorDialogAction() {

				@Override
				public void action() {
					if(snpat.dialog!=null&&snpat.dialog.isShowing()) {
						snpat.dialog.dismiss();
					}
					onResume();
				}
			};
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error e = snpat.resp.getError();
			String error = ErrorToString.errorToString(a, e);
			ed = new ErrorDialog(this, 
					error + "\n" + getResources().getText(R.string.tryAgainQ).toString()
					, getResources().getText(R.string.Cancel).toString(), getResources().getText(R.string.tryAgain).toString(),
					eda	// cancel
					, retry_sendnewpin, 
					false);
			ed.show();
		} else {
			// Any case not matched above, including a login that was neither cancelled nor failed,
			// leaves the screen: PaymentHistory in no-login mode, ProgMenu otherwise. The login
			// progress dialog is dismissed and no transition animation plays.
			Intent intent;
			if (frame.isNologin()) {
				intent = new Intent(this, PaymentHistory.class);
			} else {
				intent = new Intent(this, ProgMenu.class);
			}
			startActivity(intent);

			if (lat!=null && lat.dialog != null) {
				lat.dialog.dismiss();
			}
			finish();
			overridePendingTransition(0, 0);
		}
	}

	private void checkData() {
		Frame frame = (Frame) getApplication();
		// Example: phone "9001234567" with PIN "12" keeps the button disabled until two more
		// digits arrive; test mode enables it regardless, because the check below runs last.
		if (phoneNumber != null && phoneNumber.length() == 10 && password != null
				&& password.length() == 4) {
			final Button b_Main_Enter = (Button) findViewById(R.id.b_main_enter);
			b_Main_Enter.setEnabled(true);
		} else {
			final Button b_Main_Enter = (Button) findViewById(R.id.b_main_enter);
			b_Main_Enter.setEnabled(false);
		}
		if (frame.isTest()) {
			final Button b_Main_Enter = (Button) findViewById(R.id.b_main_enter);
			b_Main_Enter.setEnabled(true);
		}
	}

	private boolean isKeyBoardVisible() {
		return this.keyBoardVisible;
	}
	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks(){
		// Returns all three task fields in a fixed order; any task not yet started is a null
		// entry.
		ArrayList<MyAsyncTask> atl = new ArrayList<MyAsyncTask>();
		atl.add(lat);
		atl.add(nuat);
		atl.add(snpat);
		return atl;
	}

	@Override
	protected void setAsyncTasks(ArrayList<MyAsyncTask> atl) {
		// Restores each task by its type; null entries and entries of other types match no branch
		// and are skipped.
		for(MyAsyncTask mat: atl){
			if(mat instanceof LoginAsyncTask){
				this.lat = (LoginAsyncTask) mat;
			} else if(mat instanceof NewUserAsyncTask){
				this.nuat = (NewUserAsyncTask) mat;
			} else if(mat instanceof SendNewPINAsyncTask){
				this.snpat = (SendNewPINAsyncTask) mat;
			}
		}
	}

	@Override
	protected PicturesToLoadObject getPictures() {
		return null;
	}

	@Override
	protected boolean isNeedToBeLogged() {
		return false;
	}

	@Override
	protected void setPictures(
			Map<MemoryCacheKey, Bitmap> pict) {
	}
}
