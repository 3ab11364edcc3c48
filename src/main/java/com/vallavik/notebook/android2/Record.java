/*
 * Shows one stored record taken from frame: its name, operator name, operator logo and a row per
 * field, with buttons to pay, change or delete it. Pay sets frame's flag to 4 and change sets it
 * to 2, and both then hand the record's operator and fields to frame and open the fill form.
 * Delete asks for confirmation and starts a delete task. The base class later calls run, which
 * shows a success dialog that returns to the records list, or passes the error to the error
 * handler. The picture hooks request the operator logo by operator id, and onCreate shows whatever
 * setPictures stored in logoBm.
 */
package com.vallavik.notebook.android2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheObjectLib;
import com.vallavik.notebook.android2.complexTypes.Banner;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorDialogAction;
import com.vallavik.notebook.android2.complexTypes.ErrorHandler;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.RecordField;
import com.vallavik.notebook.android2.ws.DeleteRecordAsyncTask;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Record extends MyActivity {
	
	/**
	 * The record on screen, read from frame in onCreate and used by every button handler and by
	 * openFillForm.
	 */
	com.vallavik.notebook.android2.serialisation.vallavikResponse.Record rec;
	/**
	 * Kept in a field so getAsyncTasks and setAsyncTasks can hand it over and run can read its
	 * response.
	 */
	DeleteRecordAsyncTask drat;
	Bitmap logoBm;
	MemoryCacheKey memLogo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class reports the screen should finish, no view is built.
		if (!isFinish()) {
			setContentView(getLayoutId());
			frame = (Frame)getApplication();
			rec = frame.getRecord();
			
			Banner logo = (Banner) findViewById(R.id.iv_logo);
			// logoBm stays null unless setPictures has already stored a bitmap.
			logo.setImageBitmap(logoBm);
			TextView recname = (TextView)findViewById(R.id.tv_record_name);
			recname.setText(rec.getName());
			TextView opName = (TextView)findViewById(R.id.tv_record_operatorName);
			opName.setText(rec.getOperatorName());
			LinearLayout fields = (LinearLayout)findViewById(R.id.ll_record_fields);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// One inflated row per field in list order, showing the display value from
			// getShowValue rather than the raw value.
			for (int i = 0; i < rec.getFields().getFields().size(); i++) {
				RecordField rf = rec.getFields().getFields().get(i);
				LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.recordfield, null);
				((TextView)ll.findViewById(R.id.tv_recordfield_name)).setText(rf.getName());
				((TextView)ll.findViewById(R.id.tv_recordfield_value)).setText(rf.getShowValue());
				fields.addView(ll);
			}
			Button pay = (Button)findViewById(R.id.b_record_pay);
			pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frame.setFlag(4);
					openFillForm();
				}
			});
			Button delete = (Button)findViewById(R.id.b_record_delete);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cancel choice of the confirmation dialog does nothing, so the dialog
					// just closes.
					ErrorDialogAction dummy = new ErrorDialogAction() {
						@Override
						public void action() {
						}
					};
					ErrorDialogAction delete = new ErrorDialogAction() {
						@Override
						public void action() {
							// A tap while frame reports a running thread is ignored; the record is
							// marked deleted on frame as soon as the task starts, before any
							// server response.
							if (!frame.isThreadRunning()) {
								drat = new DeleteRecordAsyncTask(frame, activity, rec.getRecordId());
								drat.execute((Void) null);
								frame.setRecordDeleted(true);
							}
						}
					};
					// The message is the question text, a space, the record name and "?"; the
					// Delete button runs delete and the Cancel button runs dummy.
					new ErrorDialog(activity, getResources().getText(R.string.doYouRealyWantToDeleteRecord).toString()
											+ " " + rec.getName() + "?" 
											, getResources().getText(R.string.Delete).toString()
											, getResources().getText(R.string.Cancel).toString()
											, delete, dummy, true);
				}
			});
			Button change = (Button)findViewById(R.id.b_record_change);
			change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frame.setFlag(2);
					openFillForm();
				}
			});
		}
		else finish();
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(activity, Records.class);
    	startActivity(intent);
    	activity.finish();
    	// Zero animation ids switch screens with no transition.
    	activity.overridePendingTransition(0, 0);
	}
	
	/**
	 * Callers set frame's flag first, so the fill form opens in pay mode (4) or change mode (2)
	 * with the record's operator id, operator name and fields already stored on frame.
	 */
	private void openFillForm() {
		frame.setOpnum(rec.getOperatorId());
		OperatorFields fs = new OperatorFields();
		frame.setOpname(rec.getOperatorName());
		for (RecordField rf : rec.getFields().getFields()) {
			OperatorField f = new OperatorField();
			f.setId(rf.getId());
			f.setValue(rf.getValue());
			fs.getFields().add(f);
		}
		frame.setFields(rec.getFields(), rec.getOperatorId());
		Intent intent = new Intent(activity.getApplicationContext(), OpFillForm.class);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}
	
	@Override
	public void run() {
		// drat is only assigned by the delete action or by setAsyncTasks, so run reads the delete
		// task's response.
		if (drat.resp.getError() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(getResources().getText(R.string.recordDeletedSuccessfully).toString());
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(activity, Records.class);
					dialog.dismiss();
					activity.startActivity(intent);
					activity.finish();
					activity.overridePendingTransition(0, 0);
				}
			});
			// Not cancelable, so the only way out is OK, which always goes back to the records
			// list.
			builder.setCancelable(false);
			AlertDialog ok = builder.create();
			ok.show();
		}
		else {
			new ErrorHandler(drat.resp.getError(), frame);
		}
	}
	
	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		ArrayList<MyAsyncTask> atl = new ArrayList<MyAsyncTask>();
		// The list holds drat even when it is still null because no delete has been started.
		atl.add(drat);
		return atl;
	}
	@Override
	protected void setAsyncTasks(
			ArrayList<MyAsyncTask> atl) {
		// Only a DeleteRecordAsyncTask is taken; other task types are skipped, and if several are
		// present the last one wins.
		for (int i = 0; i < atl.size(); i++) {
			if (atl.get(i) instanceof DeleteRecordAsyncTask) drat = (DeleteRecordAsyncTask) atl.get(i);
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.record;
	}
	
	@Override
	protected PicturesToLoadObject getPictures() {
		// Keyed by the record's operator id and the OPERATOR kind; setPictures builds a key from
		// the same values to find the bitmap.
		memLogo = new MemoryCacheKey(frame.getRecord().getOperatorId(),
				MemoryCacheObjectLib.OPERATOR);
		Set<MemoryCacheKey> picttoLoad = new HashSet<MemoryCacheKey>();
		picttoLoad.add(memLogo);
		PicturesToLoadObject ptl = new PicturesToLoadObject(picttoLoad);
		ptl.setNeedToCalculateEveryTime(true);
		return ptl;
	}
	
	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pict) {
		memLogo = new MemoryCacheKey(frame.getRecord().getOperatorId(),
				MemoryCacheObjectLib.OPERATOR);
		// Map.get gives null when the map has no entry for the key, and the logo is then left
		// empty.
		logoBm = pict.get(memLogo);
	}
	
	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
}
