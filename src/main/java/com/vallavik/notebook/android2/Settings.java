/*
 * Lets the user switch QR code use on or off and store the choice on the application object. The
 * checkbox appears only when frame.isSystemRunQRcodes() or frame.isGoodPhoneNumber() is true.
 * Toggles count as changes only after setup ends, and a pending change makes cancel ask whether to
 * save. save writes the value only when it was changed, the box is shown and the value differs
 * from frame's, and in all cases it shows a success dialog.
 */
package com.vallavik.notebook.android2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.MyActivitySmall;

public class Settings extends MyActivitySmall {
	
	private CheckBox useQR;
	final Activity activity = this;
	/**
	 * Set by the checkbox listener and cleared by save; cancel reads it to decide whether to
	 * prompt.
	 */
	private boolean changed;
	/**
	 * False while onCreate builds the screen and true at its end; the listener ignores toggles
	 * until then.
	 */
	private boolean installed;
	private boolean showQRcodeCB;
	private Spinner s;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base class's finish flag ends the screen before any view is built.
		if (finish) finish();
		else {
			changed = false;
			installed = false;
			frame.formActivity(this, R.layout.settings);
			setContentView(R.layout.settings);
			useQR = (CheckBox)findViewById(R.id.cb_settings_useqrcodes);
			showQRcodeCB = frame.isSystemRunQRcodes() || frame.isGoodPhoneNumber();
			if (showQRcodeCB) {
				if (frame.getUseQRcodes()) {
					useQR.setChecked(true);
				}
				useQR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
						// ignore the changes made while the screen is being set up
						if (installed) changed = true;
					}
				});
			}
			else {
				// GONE removes the box from the layout, and showQRcodeCB being false keeps save
				// from reading it.
				useQR.setVisibility(View.GONE);
			}
			Button cancel = (Button)findViewById(R.id.b_settings_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (changed) {
						showAlertDialog();
					}
					else onBackPressed();
				}
			});
			Button save = (Button)findViewById(R.id.b_settings_save);
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
			installed = true;
		}
	}

	private void showAlertDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setNegativeButton(getResources().getText(R.string.doNotSave).toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Leaves for the program menu without writing anything.
				Settings.this.onBackPressed();
			}
		});
		b.setPositiveButton(getResources().getText(R.string.save).toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Saving keeps the user on this screen and shows the success dialog.
				Settings.this.save();
			}
		});
		b.setMessage(getResources().getText(R.string.informationIsChanged_WantToSaveQ).toString());
		AlertDialog ad = b.create();
		ad.show();
	}
	
	private void save() {
		Frame frame = (Frame) getApplication();
		// Example: frame holds true and the user unchecks the box, so setUseQRcodes(false) runs;
		// if the user toggles twice back to true, changed is set but the values match, so nothing
		// is written.
		if (changed && showQRcodeCB && (frame.getUseQRcodes() != useQR.isChecked())) {
			frame.setUseQRcodes(useQR.isChecked());
		}
		ErrorDialog ed = new ErrorDialog(activity, getResources().getText(R.string.informationSuccessfullySaved).toString(), false);
		ed.show();
		// Cleared so a later cancel goes back without asking again.
		changed = false;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(activity, ProgMenu.class);
    	startActivity(intent);
    	finish();
    	overridePendingTransition(0, 0);
	}

	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
}
