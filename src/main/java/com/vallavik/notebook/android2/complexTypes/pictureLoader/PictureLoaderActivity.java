/*
 * Loading screen that fetches pictures for a target screen and then hands over to it. On create it
 * starts a PictureLoaderAsyncTask for the frame's pending pictures. When nothing is pending it
 * goes straight on. run then opens the target on cancel, shows an error dialog on failure, or
 * stores the loaded pictures against the target class and opens it. Every exit reuses the incoming
 * intent, so its extras pass on to the target.
 */
package com.vallavik.notebook.android2.complexTypes.pictureLoader;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.complexTypes.ErrorHandler2;
import com.vallavik.notebook.android2.complexTypes.MyActivity;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PictureLoaderActivity extends MyActivity {

	private Class<? extends Object> backclass;
	private Class<? extends Object> cclass;
	private PictureLoaderAsyncTask plat;

	private boolean needToBeLogged;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cclass=(Class<? extends Object>) getIntent().getExtras().getSerializable("backclass");
		backclass= (Class<? extends Object>) getIntent().getExtras().getSerializable("backclass2");
		needToBeLogged=getIntent().getExtras().getBoolean("needToBeLogged");
		// Nothing starts while the frame reports a running thread; otherwise the task is created
		// and executed on the UI thread, as AsyncTask requires.
		if(!frame.isThreadRunning()){
			final PicturesToLoadObject ptlo=frame.getPicturesToLoad();
			// With no pending pictures run is called at once, and since plat is still null it
			// opens the target without storing pictures.
			if(ptlo!=null){
				final PictureLoaderActivity activity=this;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						plat = new PictureLoaderAsyncTask(ptlo);
						plat.setActivity(activity);
						plat.execute((Void)null);
					}
				});
			}
			else run();
		}
	}

	@Override
	protected ArrayList<MyAsyncTask> getAsyncTasks() {
		ArrayList<MyAsyncTask> atl=new ArrayList<MyAsyncTask>();
		atl.add(plat);
		return atl;
	}
	@Override
	protected void setAsyncTasks(ArrayList<MyAsyncTask> atl) {
		// Takes the loader task back from the list; if several match, the last one wins, and if
		// none does plat keeps its value.
		Iterator<MyAsyncTask> it=atl.iterator();
		while(it.hasNext()){
			MyAsyncTask mat=it.next();
			if(mat instanceof PictureLoaderAsyncTask)
				plat = (PictureLoaderAsyncTask)mat;
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.pictureloader;
	}

	@Override
	public void run() {
		// A cancelled task goes on through onBackPressed, which also opens the target rather than
		// going back.
		if(plat!=null && plat.isCancelled()){
			onBackPressed();
		}
		else
		if(plat!=null && plat.isError()){
			if(plat != null && plat.isError()){
	    		android.content.DialogInterface.OnClickListener ocl=new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onBackPressed();
					}
				};
	    		android.content.DialogInterface.OnCancelListener ocal=new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						onBackPressed();
					}
				};
				// after the error the screen opens with the pictures it has: with none it would load again
				if(frame.getActivityPictures(this.cclass)==null) frame.setActivityPictures(this.cclass, new HashMap<MemoryCacheKey, Bitmap>());
				ErrorHandler2 eh=new ErrorHandler2(plat.getError(),frame);
				eh.setCancelable(true);
				eh.setOnCancelListener(ocal);
				eh.setNeutralButton("OK", ocl);
				eh.show();
			}
		}
		else{
			if(plat!=null)frame.setActivityPictures(this.cclass, plat.getPict());
		    // setClass rewrites the incoming intent, so the target gets the same extras; zero
		    // transitions make the hand-over show no animation.
		    Intent intent=getIntent().setClass(getApplication(), cclass);
		    startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}
	@Override
	public void onBackPressed(){
		// Cancels a running task with interruption, then opens the target anyway instead of
		// returning to an earlier screen.
		if(plat!=null && !plat.isCancelled()){
			plat.cancel(true);
		}
		Intent intent=getIntent().setClass(getApplication(), cclass);
	    startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	
	
	
	@Override
	protected void setPictures(Map<MemoryCacheKey, Bitmap> pict) {
	}
	@Override
	protected PicturesToLoadObject getPictures() {
		// This screen neither receives nor asks for pictures of its own.
		return null;
	}
	@Override
	protected boolean isNeedToBeLogged() {
		return needToBeLogged;
	}
}
