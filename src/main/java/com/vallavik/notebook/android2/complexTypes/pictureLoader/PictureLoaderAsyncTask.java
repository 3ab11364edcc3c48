/*
 * Background task that loads bitmaps for the picture keys held by a PicturesToLoadObject. If that
 * key set must still be computed, doInBackground starts the computation and polls until it reports
 * done. It then either copies the computation's error or downloads the pictures. Callers check
 * isError before reading getPict or getError. The dialog can be cancelled, which stops the task.
 */
package com.vallavik.notebook.android2.complexTypes.pictureLoader;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.complexTypes.MyProgressDialog;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.util.Map;

public class PictureLoaderAsyncTask extends MyAsyncTask {
	private Map<MemoryCacheKey, Bitmap> pict;
	private PicturesToLoadObject pictToLoad;
	private boolean error;
	private com.vallavik.notebook.android2.serialisation.vallavikResponse.Error errorCyb;
	
	public Map<MemoryCacheKey, Bitmap> getPict() {
		return pict;
	}
	
	public PictureLoaderAsyncTask(PicturesToLoadObject pictToLoad){
		this.pictToLoad=pictToLoad;
	}
	
	@Override
	protected void showDialog() {
		dialog=new MyProgressDialog(a);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage("");
		final PictureLoaderAsyncTask task=this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) interrupts the background thread, and then the frame is told that
				// no thread is running.
				task.cancel(true);
				frame.threadIsNotRunning();
				dialog.dismiss();
				a.run();
			}
		});
		dialog.show();
	}

	@Override
	protected Long doInBackground(Void... params) {
		// Resets the flag so each run starts without an error.
		error=false;
		if(pictToLoad.needToCalculate()){
			pictToLoad.calculate();
			// wait needs the monitor of this object, otherwise it throws
			// IllegalMonitorStateException. The 500 ms timeout turns the loop into a poll of
			// needToCalculate.
			synchronized (this) {
				while(pictToLoad.needToCalculate()){
					try {
						this.wait(500);
					}
					catch (InterruptedException e) {}
				}
			}
		}
		// An error from the computation takes the place of the download. On success, the key set
		// handed to the downloader is null if the computation produced none.
		if(pictToLoad.isError()){
			error=true;
			errorCyb=pictToLoad.getError();
		}
		else pict=PictureDownloader.downloadPictures(pictToLoad.getPictToLoad(),frame);
		return null;
	}
	
	public boolean isError() {
		return error;
	}
	public com.vallavik.notebook.android2.serialisation.vallavikResponse.Error getError() {
		return errorCyb;
	}

}
