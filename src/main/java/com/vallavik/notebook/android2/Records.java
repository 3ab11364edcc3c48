/*
 * Lists the records stored in frame, sorted by position, in a ListView with a header holding a
 * refresh icon and progress bar and a footer holding an add button. Tapping a record whose
 * operator frame knows stores it on frame, starts loading that operator in the background and
 * opens the record screen. Otherwise an error dialog is shown. The refresh icon starts a fetch
 * task with op set to GETRECORDS, and run then restarts this screen to show the new data or passes
 * the error on. Pictures come from a loader task built by getPictures and reach the list adapter
 * through picturesMap.
 */
package com.vallavik.notebook.android2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.ListViewAdapters.RecordsListAdapter;
import com.vallavik.notebook.android2.complexTypes.ErrorDialog;
import com.vallavik.notebook.android2.complexTypes.ErrorHandler;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.PicturesToLoadObject;
import com.vallavik.notebook.android2.complexTypes.pictureLoader.RecordsAsyncTask;
import com.vallavik.notebook.android2.ws.DeleteRecordAsyncTask;
import com.vallavik.notebook.android2.ws.GetRecordsAsyncTask;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class Records extends MyActivity {
	
	/**
	 * Tells run which background operation has just finished.
	 */
	private enum Operation {
		GETRECORDS, UPDATERECORDS 
	};
	
    private DeleteRecordAsyncTask drat;
    private GetRecordsAsyncTask grat;
    private ProgressBar pb;
    private ImageView updateIV;
    com.vallavik.notebook.android2.serialisation.vallavikResponse.Records rs;
    private Operation op;
    RecordsListAdapter rla;
    ArrayList<com.vallavik.notebook.android2.serialisation.vallavikResponse.Record> arecs;
	  
	/**
	 * Filled by setPictures and given to the adapter in initRecords, so the adapter gets null if
	 * setPictures has not run before then.
	 */
	private Map<MemoryCacheKey, Bitmap> picturesMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the field already refers to this screen while the base
		// class sets up.
		activity = this;
		super.onCreate(savedInstanceState);
		if (isFinish()) finish();
		else {
			initRecords();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(activity, ProgMenu.class);
    	startActivity(intent);
    	finish();
    	overridePendingTransition(0, 0);
	}

	private void initRecords() {
		ListView lv = (ListView)findViewById(R.id.lv_records);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout header = (LinearLayout) inflater.inflate(R.layout.records_header, null);
		LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.records_footer, null);
		pb = (ProgressBar)header.findViewById(R.id.pb_records);
		// The progress bar is hidden until a refresh starts, and the header is rebuilt each time
		// the screen restarts.
		pb.setVisibility(ImageView.INVISIBLE);
		updateIV = (ImageView)header.findViewById(R.id.iv_records_update);
		updateIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A refresh is ignored while frame reports a running thread; while the fetch runs,
				// the icon is swapped for the progress bar.
				if (!frame.isThreadRunning()) {
					op = Operation.GETRECORDS;
					grat = new GetRecordsAsyncTask(frame, false);
					grat.setActivity(activity);
					grat.execute((Void)null);
					updateIV.setVisibility(ImageView.INVISIBLE);
					pb.setVisibility(ImageView.VISIBLE);
				}
			}
		});
		Button addRecords = (Button)footer.findViewById(R.id.b_records_add);
		addRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 16 is stored on frame before the operator menu opens.
				frame.setFlag(16);
				Intent intent = new Intent(getBaseContext(), OpMenu.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		lv.addFooterView(footer);
		lv.addHeaderView(header);
		rs = frame.getRecords();
		// The records are copied into an array, so sorting reorders the copy and leaves frame's
		// list untouched.
		com.vallavik.notebook.android2.serialisation.vallavikResponse.Record[] recs = 
			new com.vallavik.notebook.android2.serialisation.vallavikResponse.Record[rs.getRecords().size()];
		recs = rs.getRecords().toArray(recs);
		Comparator<com.vallavik.notebook.android2.serialisation.vallavikResponse.Record> comp = 
			new Comparator<com.vallavik.notebook.android2.serialisation.vallavikResponse.Record>() {
			@Override
			public int compare(
					com.vallavik.notebook.android2.serialisation.vallavikResponse.Record arg0,
					com.vallavik.notebook.android2.serialisation.vallavikResponse.Record arg1) {
				// Ascending by position; for example positions 3, 1, 2 become 1, 2, 3, and
				// Arrays.sort on objects is stable, so records with equal positions keep their
				// list order.
				return (arg0.getPosition() > arg1.getPosition() ? 1 : 
					(arg0.getPosition() < arg1.getPosition() ? -1 : 0));
			}
		};
		Arrays.sort(recs, comp);
		arecs = new ArrayList<com.vallavik.notebook.android2.serialisation.vallavikResponse.Record>();
		for (int i = 0; i < recs.length; i++) arecs.add(recs[i]);
		rla = new RecordsListAdapter(activity, arecs, picturesMap);
 		lv.setAdapter(rla);
 		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view,
 					int position, long id) {
 				// position 0 is the header row, the last one is the footer
 				if ((position > 0) && (position < arecs.size() + 1)) {
 					// The header shifts indices by one: with three records, list positions 1 to 3
 					// map to arecs indices 0 to 2.
 					com.vallavik.notebook.android2.serialisation.vallavikResponse.Record r = 
 						arecs.get(position - 1);
 					if (frame.isOperatorExist(r.getOperatorId())) {
 						frame.setRecord(r);
 						Intent intent = new Intent(getApplicationContext(), Record.class);
						// The operator load runs in the background and its result is discarded;
						// this screen starts the record screen and finishes without waiting for
						// it.
						new AsyncTask<Void, Integer, Long>() {
							@Override
							protected Long doInBackground(Void... params) {
								frame.getOperator(frame.getRecord().getOperatorId());
								return null;
							}
						}.execute((Void)null);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
 					}
 					else {
 						ErrorDialog ed = new ErrorDialog(activity, activity.getResources().getString(R.string.noPaymentScheme), false);
 						ed.show();
 					}
 				}
 			}
		});
	}
	
	@Override
	public void run() {
		// When grat has no response at all, error stays null and the screen is restarted as if the
		// fetch had succeeded.
		if (op == Operation.GETRECORDS) {
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = null;
			if (grat.resp != null && grat.resp.getError() != null) {
				error = grat.resp.getError();
			}
			if (error != null) {
				new ErrorHandler(error, frame);
			}
			else {
				Intent intent = new Intent(frame,Records.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		}
		else if (op == Operation.UPDATERECORDS) {
			// Restarting the activity rebuilds the list from frame's current records.
			Intent intent = new Intent(frame,Records.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		ArrayList<MyAsyncTask> atl = new ArrayList<MyAsyncTask>();
		// Either entry may be null if that task was never started.
		atl.add(drat);
		atl.add(grat);
		return atl;
	}
	
	@Override
	protected void setAsyncTasks(
			ArrayList<MyAsyncTask> atl) {
		// Tasks are recognised by type; for each type the last matching entry wins.
		for (int i = 0; i < atl.size(); i++) {
			if (atl.get(i) instanceof DeleteRecordAsyncTask) {
				drat = (DeleteRecordAsyncTask) atl.get(i);
			}
			else if (atl.get(i) instanceof GetRecordsAsyncTask) {
				grat = (GetRecordsAsyncTask) atl.get(i);
			}
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.records;
	}
	
	@Override
	protected PicturesToLoadObject getPictures() {
		// The loader task reads frame, and its bitmaps arrive later through setPictures.
		return new PicturesToLoadObject(new RecordsAsyncTask(frame));
	}

	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pict) {
		picturesMap = pict;
	}
	
	@Override
	protected boolean isNeedToBeLogged() {
		return true;
	}
}
