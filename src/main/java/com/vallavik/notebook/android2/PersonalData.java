/*
 * An activity screen for viewing and editing one personal record: names, country, passport fields,
 * email, INN, address and a checkbox. onCreate reads the record held by the Frame application
 * object into savedData and a clone, editedData. It fills the widgets from savedData and attaches
 * listeners that write every later edit straight into editedData. A hash of editedData taken at
 * load time stands for "unchanged": save and onBackPressed compare against it to decide whether to
 * send anything or ask for confirmation. Sending goes through EditPersonalDataAsyncTask, and run
 * reads that task's response to report the result and reset the baseline.
 */
package com.vallavik.notebook.android2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorHandler;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Countries;
import com.vallavik.notebook.android2.ws.EditPersonalDataAsyncTask;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class PersonalData extends MyActivity {
	/**
	 * Task that submits the edited record; kept in a field so run can read its response and so
	 * getAsyncTasks and setAsyncTasks can hand it over.
	 */
	EditPersonalDataAsyncTask eudat;

	Button save;
	
	EditText lastname;
	EditText firstname;
	EditText middlename;
	
	Spinner country;
	
	EditText passseria;
	EditText passnumber;
	EditText dateofissue;
	EditText department;
	
	EditText email;
	EditText inn;
	EditText address;
	
	/**
	 * True only when the saved country code matched one of the codes in the application's country
	 * list during onCreate.
	 */
	boolean countrySelected;
	
	CheckBox use_in_mt;
	
	/**
	 * Last stored copy of the record; the form is filled from it, and it is replaced only after a
	 * successful save in run.
	 */
	com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData savedData;
	/**
	 * Working copy that receives each text, spinner and checkbox change, so it differs from
	 * savedData until a save succeeds.
	 */
	com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData editedData;
	Frame frame;

	/**
	 * hashCode of editedData at load or after the last successful save; an equal current hash is
	 * treated as "no changes" by save and onBackPressed.
	 */
	int init_hash;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the inherited finish flag is set, the screen is closed at once instead of being
		// built.
		if (!finish) {
	    	setContentView(getLayoutId());
	    	frame = (Frame) getApplication();
	    	a = this;
	    	savedData = frame.getPersonalData();
	    	// With no record in the application, an empty one is created and cloned, so both
	    	// copies exist and later getters on savedData need no null check.
	    	if (savedData != null) {
	    		editedData = savedData.clone();
	    	} else {
	    		editedData = new com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData();
	    		savedData = editedData.clone();
	    	}
	    	// Baseline is taken before any listener is attached, so filling the widgets below does
	    	// not count as an edit.
	    	init_hash = editedData.hashCode();
	    	// Shared key listener, acting only on key release: Backspace in an empty
	    	// passport-number field moves focus up, and Enter in a text field or the spinner moves
	    	// focus down the chain set below; returning true consumes the key.
	    	View.OnKeyListener okl = new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean res = false;				
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (v instanceof EditText) {
	    					// Only passnumber reacts to Backspace; its up target is passseria, so
	    					// deleting past the start of an empty number jumps back to the series
	    					// field.
	    					if ((keyCode == KeyEvent.KEYCODE_DEL) && v.hasFocus() && (((EditText) v).length() == 0) && (v.getId() == R.id.et_user_data_passnumber)) { // backspace при пустом поле
	    						View v2 = findViewById(v.getNextFocusUpId());
	    						v2.requestFocus();							
	    						// When the field above is a spinner or checkbox, the text field
	    						// also drops its own focus.
	    						if ((v2 instanceof Spinner) || (v2 instanceof CheckBox)) {
	    	    					v.clearFocus();
	    						}
	    						res = true;
		 					} else if ((keyCode == KeyEvent.KEYCODE_ENTER) && v.hasFocus()) { // enter - переход на следующее поле
	    						View v2 = findViewById(v.getNextFocusDownId());
	    						// Spinner and checkbox take no typing, so the soft keyboard is
	    						// hidden first; for example Enter in middlename, whose down target
	    						// is the country spinner, closes the keyboard.
	    						if ((v2 instanceof Spinner) || (v2 instanceof CheckBox)) {
	    							// hide keyboard
	    	    					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    	    					v.clearFocus();
	    						}
	    						v2.requestFocus();
	    						res = true;
		 					}
						} else if (v instanceof Spinner) {
		    				if ((keyCode == KeyEvent.KEYCODE_ENTER) && v.hasFocus()) { // enter - переход на следующее поле
		    					View v2 = findViewById(v.getNextFocusDownId());
		    					v2.requestFocus();
                                res = true;
		    				}
	    				}
	    			} 
					return res;
				}
			};
			
			// Each field's up and down ids name its neighbours in form order; lastname is first,
			// so its up target is itself.
			lastname = (EditText) findViewById(R.id.et_user_data_lastname);
			lastname.setNextFocusUpId(R.id.et_user_data_lastname);
			lastname.setNextFocusDownId(R.id.et_user_data_firstname);
			lastname.setOnKeyListener(okl);

			firstname = (EditText) findViewById(R.id.et_user_data_firstname);
			firstname.setNextFocusUpId(R.id.et_user_data_lastname);
			firstname.setNextFocusDownId(R.id.et_user_data_middlename);
			firstname.setOnKeyListener(okl);
			
			middlename = (EditText) findViewById(R.id.et_user_data_middlename);
			middlename.setNextFocusUpId(R.id.et_user_data_firstname);
			middlename.setNextFocusDownId(R.id.s_user_data_counties);
			middlename.setOnKeyListener(okl);
			
			country = (Spinner) findViewById(R.id.s_user_data_counties);
			country.setNextFocusUpId(R.id.et_user_data_middlename);
			country.setNextFocusDownId(R.id.et_user_data_passseria);
			country.setOnKeyListener(okl);
			
			passseria = (EditText) findViewById(R.id.et_user_data_passseria);
			passseria.setNextFocusUpId(R.id.s_user_data_counties);
			passseria.setNextFocusDownId(R.id.et_user_data_passnumber);
			passseria.setOnKeyListener(okl);
			
			passnumber = (EditText) findViewById(R.id.et_user_data_passnumber);
			passnumber.setNextFocusUpId(R.id.et_user_data_passseria);
			passnumber.setNextFocusDownId(R.id.et_user_data_dateofissue);
			passnumber.setOnKeyListener(okl);
			
			dateofissue = (EditText) findViewById(R.id.et_user_data_dateofissue);
			dateofissue.setNextFocusUpId(R.id.et_user_data_passnumber);
			dateofissue.setNextFocusDownId(R.id.et_user_data_issuedepartment);
			dateofissue.setOnKeyListener(okl);
			
			department = (EditText) findViewById(R.id.et_user_data_issuedepartment);
			department.setNextFocusUpId(R.id.et_user_data_dateofissue);
			department.setNextFocusDownId(R.id.et_user_data_email);
			department.setOnKeyListener(okl);
			
			email = (EditText) findViewById(R.id.et_user_data_email);
			email.setNextFocusUpId(R.id.et_user_data_issuedepartment);
			email.setNextFocusDownId(R.id.et_user_data_inn);
			email.setOnKeyListener(okl);
			
			inn = (EditText) findViewById(R.id.et_user_data_inn);
			inn.setNextFocusUpId(R.id.et_user_data_email);
			inn.setNextFocusDownId(R.id.et_user_data_address);
			inn.setOnKeyListener(okl);
			
			address = (EditText) findViewById(R.id.et_user_data_address);
			address.setNextFocusUpId(R.id.et_user_data_inn);
			address.setNextFocusDownId(R.id.cb_user_data_use_in_mt);
			address.setOnKeyListener(okl);
			
			save = (Button) findViewById(R.id.b_user_data_save);
			use_in_mt = (CheckBox) findViewById(R.id.cb_user_data_use_in_mt);
		
			// Initial focus goes to the layout element ll_user_data_dummy rather than to any input
			// field.
			LinearLayout dummy = (LinearLayout) findViewById(R.id.ll_user_data_dummy);
	    	dummy.requestFocus();
			final ArrayList<Countries.Country> cs = frame.getCountries().getCountries();
			final ArrayList<String> css = new ArrayList<String>();
			// Spinner entries are a prompt string at index 0 followed by every country name, so
			// spinner position p maps to cs index p - 1.
			ArrayList<String> cssFs = new ArrayList<String>();
			cssFs.add(getResources().getText(R.string.chooseCountry).toString());
			int countryPosition = -1;
			for (int i = 0; i < cs.size(); i++) {
				Countries.Country c = cs.get(i);
				css.add(c.name);
				cssFs.add(c.name);
				// Matching is by country code, not name; a null or empty saved code matches
				// nothing and leaves countryPosition at -1, and with several matches the last
				// index wins.
				if ((savedData.getCountry() != null) && !savedData.getCountry().equals("") && (savedData.getCountry().equals(c.code)) ) {
					countryPosition = i;
				}
			}
			if (countryPosition == -1) {
				countrySelected = false;
			} else {
				countrySelected = true;
			}
			ArrayAdapter<String> aa = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, cssFs);
			country.setAdapter(aa);
			country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// position 0 is the "choose country" prompt
					if (position != 0) {
						// Example: picking spinner position 2 stores the code of cs.get(1); the
						// prompt at position 0 stores an empty code.
						String countryStr = cs.get(position - 1).code;
						editedData.setCountry(countryStr);
					} else {
						editedData.setCountry("");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			if (countryPosition != -1) {
				// The +1 skips the prompt entry; a saved code matching cs index 0 selects spinner
				// position 1.
				country.setSelection(countryPosition + 1);
			} else {
				country.setSelection(0);
			}
			
			// Text is set before the TextWatchers are attached, so loading values does not write
			// into editedData; null fields are left blank.
			if (savedData.getLastName() != null) {
				lastname.setText(savedData.getLastName());
			}
			
			if (savedData.getFirstName() != null) {
				firstname.setText(savedData.getFirstName());
			}
			
			if (savedData.getMiddleName() != null) {
				middlename.setText(savedData.getMiddleName());
			}
			
			if (savedData.getPassSeria() != null) {
				passseria.setText(savedData.getPassSeria());
			}
			
			if (savedData.getPassNumber() != null) {
				passnumber.setText(savedData.getPassNumber());
			}
			
			if (savedData.getDateOfIssue() != null) {
				dateofissue.setText(savedData.getDateOfIssue());
			}
			
			if (savedData.getDepartment() != null) {
				department.setText(savedData.getDepartment());
			}
			
			if (savedData.getEmail() != null) {
				email.setText(savedData.getEmail());
			}
			
			if (savedData.getInn() != null) {
				inn.setText(savedData.getInn());
			}
			
			if (savedData.getAddress() != null) {
				address.setText(savedData.getAddress());
			}
			
			// Each watcher copies the whole text into the matching field of editedData after every
			// change; clearing a field stores an empty string rather than null.
			lastname.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					editedData.setLastName(s.toString());
				}
			});
			
			firstname.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					editedData.setFirstName(s.toString());
				}
			});
			
			middlename.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					editedData.setMiddleName(s.toString());
				}
			});
			
			dateofissue.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					editedData.setDateOfIssue(s.toString());
				}
			});
			
			passseria.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					editedData.setPassSeria(s.toString());
				}
			});
			
			passnumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					editedData.setPassNumber(s.toString());
				}
			});
			
			department.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					editedData.setDepartment(s.toString());
				}
			});
			
			email.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					editedData.setEmail(s.toString());
				}
			});
			
			inn.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					editedData.setInn(s.toString());
				}
			});
			
			address.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					editedData.setAddress(s.toString());
				}
			});
			
			// Checked state is applied before the listener exists, so loading it does not write
			// into editedData.
			if (savedData.isUseInMT()) {
				use_in_mt.setChecked(true);
			}
			
			use_in_mt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					editedData.setUseInMT(isChecked);
				}
			});
			
			// The button is looked up again here and given the click handler that starts save.
			save = (Button) findViewById(R.id.b_user_data_save);
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
			
        } else {
			finish();
		}
	}
	
	/**
	 * With an unchanged hash, only the success message is shown and nothing is sent; otherwise a
	 * new task is started with editedData, unless the application reports a thread already
	 * running, in which case the click does nothing.
	 */
	private void save() {
		if (init_hash == editedData.hashCode()) {
			new ErrorDialog(a, getResources().getText(R.string.informationSuccessfullySaved).toString());
		} else {
			if (!frame.isThreadRunning()) {
				eudat = new EditPersonalDataAsyncTask(a, editedData, frame);
				eudat.execute((Void) null);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Unchanged data: return to ProgMenu, close this screen and suppress the transition
		// animation.
		if (init_hash == editedData.hashCode()) {
			Intent intent = new Intent(a, ProgMenu.class);
    		startActivity(intent);
    		finish();
    		overridePendingTransition(0, 0);
		} else {
			// "Do not save" leaves for ProgMenu without sending; the edits in editedData are not
			// stored anywhere.
			DialogInterface.OnClickListener ocl_back = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					Intent intent = new Intent(a, ProgMenu.class);
		    		startActivity(intent);
		    		finish();
		    		overridePendingTransition(0, 0);
				}
			};
			// "Save" closes the dialog and calls save, so the user stays on this screen and sees
			// the result there.
			DialogInterface.OnClickListener ocl_save = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					save();
				}
			};
			AlertDialog.Builder adb = new AlertDialog.Builder(a);
			// Dismissing the dialog without a button keeps the user on the screen with the edits
			// intact.
			adb.setCancelable(true);
			adb.setPositiveButton(getResources().getText(R.string.save).toString(), ocl_save); 
			adb.setNegativeButton(getResources().getText(R.string.doNotSave).toString(), ocl_back);
			adb.setMessage(getResources().getText(R.string.informationIsChanged_WantToSaveQ));
			AlertDialog ad = adb.create();
			ad.show();
		}
	}
	
	
	@Override
	protected int getLayoutId() {
		// Layout used by setContentView in onCreate.
		return R.layout.user_data;
	}

	/**
	 * This screen loads no pictures, so incoming bitmaps are ignored.
	 */
	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pict) {
	}

	@Override
	protected PicturesToLoadObject getPictures() {
		// No pictures are requested.
		return null;
	}

	@Override
	public void run() {
		// Success is recognised by a non-null success part of the task's response.
		if (eudat.resp.getSuccess() != null) {
			new ErrorDialog(a, getResources().getText(R.string.informationSuccessfullySaved).toString());
			// The baseline is re-hashed from the sent data, so a later back press leaves without
			// asking and a repeated save sends nothing.
			init_hash = editedData.hashCode();
			// The application receives a clone of editedData, and savedData then refers to
			// editedData itself.
			frame.setPersonalData(editedData.clone());
			savedData = editedData;
		} else { // произошла какая-то ошибка
			// On failure the response's error object is passed, with the application object, to
			// ErrorHandler; editedData and the baseline stay as they were.
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = eudat.resp.getError();
			new ErrorHandler(error, frame);
		}
	}

	
	@Override
	protected boolean isNeedToBeLogged() {
		// Returns true for this screen.
		return true;
	}
	
	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		// The list holds eudat as it stands, which is null until save has started a task.
		ArrayList<MyAsyncTask> atl = new ArrayList<MyAsyncTask>();
		atl.add(eudat);
		return atl;
	}

	@Override
	protected void setAsyncTasks(ArrayList<MyAsyncTask> atl) {
		// Takes the last EditPersonalDataAsyncTask in the list and ignores other task types; an
		// empty list leaves eudat unchanged.
		for (int i = 0; i < atl.size(); i++) {
			if (atl.get(i) instanceof EditPersonalDataAsyncTask) {
				eudat = (EditPersonalDataAsyncTask) atl.get(i);
			}
		}	
	}
}
