/*
 * Base background task: doInBackground runs the subclass's calculate, keeps its response and sets
 * error from it. onPostExecute then tells the attached PicturesToLoadObject on the UI thread that
 * the work is done.
 */
package com.vallavik.notebook.android2.complexTypes.pictureLoader;

import android.os.AsyncTask;

import java.io.Serializable;

public abstract class PreExecuteAtLoad extends AsyncTask<Void, Long, Integer> implements Serializable {

	private static final long serialVersionUID = 1624606807094427868L;
	protected boolean error;
	protected ResponsePicturesOrError pictOrError;
	
	private PicturesToLoadObject ptl;
	
	protected abstract ResponsePicturesOrError calculate();
	public void setPicturesToLoad(PicturesToLoadObject ptl){
		this.ptl=ptl;
	}
	public ResponsePicturesOrError getPictOrError() {
		return pictOrError;
	}
	
	@Override
	protected void onPreExecute() {
		// Cleared before each run so that a failure from an earlier run is not reported again.
		error=false;
		super.onPreExecute();
	}

	public boolean isError() {
		return error;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		pictOrError=calculate();
		error=pictOrError!=null && pictOrError.isError();
		return null;
	}
	@Override
	protected void onPostExecute(Integer result) {
		// setPicturesToLoad must have been called before the task finishes, since ptl is used here
		// without a null check.
		ptl.calculated();
		super.onPostExecute(result);
	}

	public abstract boolean needToCalculateEveryTime();
	
}
