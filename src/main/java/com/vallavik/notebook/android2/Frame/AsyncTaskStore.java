/*
 * Keeps at most one AsyncTask per class key; putting another task under the same class replaces
 * the earlier one.
 */
package com.vallavik.notebook.android2.Frame;

import android.os.AsyncTask;

import java.util.HashMap;

public class AsyncTaskStore {
	private HashMap<Class<?>, AsyncTask<?, ?, ?>> atMap = new HashMap<Class<?>, AsyncTask<?, ?, ?>>();
	
	public void put(Class<?> cclass, AsyncTask<?, ?, ?> at) {
		atMap.put(cclass, at);
	}
	
	public void remove(AsyncTask<?, ?, ?> at) {
		if(atMap.containsValue(at))
			atMap.values().remove(at);
	}
	
	/**
	 * Returns null when nothing is stored for the class or the stored task is not running.
	 */
	public AsyncTask<?, ?, ?> getAsyncTask(Class<?> cclass) {
		AsyncTask<?, ?, ?> task = null;
		if(atMap.containsKey(cclass)) {
			task = atMap.get(cclass);
			if(task.getStatus() != AsyncTask.Status.RUNNING)
				task = null;
		}
		return task;
	}
}
