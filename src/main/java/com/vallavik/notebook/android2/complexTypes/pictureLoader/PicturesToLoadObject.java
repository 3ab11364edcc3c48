/*
 * Holds the set of picture keys to load, either given directly or computed by a PreExecuteAtLoad
 * task. calculate hands this object to that task and runs the task on the thread pool. calculated
 * stores the task's key set or error and marks the object done, so needToCalculate turns false and
 * a waiting loader can go on.
 */
package com.vallavik.notebook.android2.complexTypes.pictureLoader;

import android.os.AsyncTask;

import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;

import java.util.Set;

public class PicturesToLoadObject {

	private PreExecuteAtLoad at;
	private boolean calculated;
	private com.vallavik.notebook.android2.serialisation.vallavikResponse.Error errorCyb;
	private boolean error;
	private boolean needToCalculateEveryTime;
	
	private Set<MemoryCacheKey> pictToLoad;
	
	/**
	 * A set given directly here means needToCalculate is always false.
	 */
	public PicturesToLoadObject(Set<MemoryCacheKey> pictToLoad) {
		this.pictToLoad=pictToLoad;
		calculated=false;
		needToCalculateEveryTime=false;
	}

	public PicturesToLoadObject(PreExecuteAtLoad at) {
		this.at = at;
		calculated=false;
		error=false;
		needToCalculateEveryTime=false;
	}
	
	public Set<MemoryCacheKey> getPictToLoad() {
		// This returns null while a computation is still pending, and also when no set exists.
		if((at==null || calculated) && pictToLoad!=null) return pictToLoad;
		else return null;
	}
		
	public void setNeedToCalculateEveryTime(
			boolean needToCalculateEveryTime) {
		this.needToCalculateEveryTime = needToCalculateEveryTime;
	}
	
	public boolean needToCalculateEveryTime(){
		// This is true if either the task or the local flag asks for computation.
		if((at!=null && at.needToCalculateEveryTime()) || needToCalculateEveryTime) return true;
		else return false;
	}
	
	public boolean needToCalculate(){
		if(at!=null && !calculated) return true;
		return false;
	}
	
	public void calculate(){
		// The task must receive this object before it runs.
		at.setPicturesToLoad(this);
		at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}
	
	public void calculated(){
		// On error, pictToLoad is left as it was. An absent result or set clears it to null.
		if(at.isError()){
			error=true;
			errorCyb=at.getPictOrError().getErrorCyb();
		}
		else if(at.getPictOrError()==null || at.getPictOrError().getPict()==null) pictToLoad=null;
		else pictToLoad=at.getPictOrError().getPict();
		// This is set after the result fields, so needToCalculate only turns false once they are
		// stored.
		calculated=true;
	}

	public boolean isError() {
		return error;
	}

	public com.vallavik.notebook.android2.serialisation.vallavikResponse.Error getError() {
		return errorCyb;
	}

}
