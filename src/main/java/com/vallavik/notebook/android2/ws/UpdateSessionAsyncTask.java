/*
 * Runs the updateSession request off the UI thread, stores the reply in resp and then runs the
 * caller's callback on the UI thread. The request nests as VallavikRequest, then Function
 * "updateSession", then OtherFunctions, which carries the current session and an UpdateSession
 * built from the current user and the temporary PIN held by frame.
 */
package com.vallavik.notebook.android2.ws;

import android.os.AsyncTask;
import android.os.Handler;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.UpdateSession;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.soap.SoapPort;

/**
 * Повторный вход после истечения сессии: номер и PIN из диалога,
 * ответ (новая сессия) - в resp, затем callback.run() в UI-потоке.
 * */
public class UpdateSessionAsyncTask extends AsyncTask<Void, Integer, Long> {

	public VallavikResponse resp;
	/**
	 * new Handler() binds to the looper of the constructing thread, so the task must be built on a
	 * thread that has one, such as the UI thread.
	 */
	public Handler handler = new Handler();
	private Runnable callback;
	private Frame frame;

	public UpdateSessionAsyncTask(Runnable callback, Frame frame) {
		this.callback = callback;
		this.frame = frame;
	}

	/**
	 * False before execute and after the task has finished, and true in between.
	 */
	public boolean isRunning() {
		return getStatus() == AsyncTask.Status.RUNNING;
	}

	@Override
	protected Long doInBackground(Void... params) {
		VallavikRequest req = new VallavikRequest();
		Function f = new Function("updateSession");
		OtherFunctions of = new OtherFunctions();
		of.setSession(frame.getSession());
		of.setRequest(new UpdateSession(frame.getCurrentUser(), frame.getTempPin()));
		f.setRequest(of);
		req.setFunction(f);
		resp = new SoapPort().request(req, false, true, frame);
		return null;
	}

	@Override
	protected void onPostExecute(Long result) {
		// onPostExecute runs on the UI thread after doInBackground returns, so the callback sees
		// resp as it was written there.
		callback.run();
	}
}
