/*
 * Fetches operator data newer than a given data version and applies it to frame on the background
 * thread. The request uses the same "updateData" function name as UpdateData but carries an
 * UpdateOperators body holding the old version. On success, each non-null operator is stored and
 * any listed deletions are applied. Otherwise resp is given an error, built locally with code 0
 * when the server sent none, which callers can read through getResp.
 */
package com.vallavik.notebook.android2.ws;

import android.os.AsyncTask;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.UpdateOperators;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Operator;
import com.vallavik.notebook.android2.soap.SoapPort;

public class UpdateOperatorsAsyncTask extends AsyncTask<Void, Long, Integer> {

	private VallavikResponse resp;
	private Frame frame;
	private String oldVersion;

	/**
	 * Set only by doInBackground, so it is null before the task has run.
	 */
	public VallavikResponse getResp() {
		return resp;
	}

	public UpdateOperatorsAsyncTask(Frame frame, String oldVersion) {
		this.frame = frame;
		this.oldVersion = oldVersion;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {

		UpdateOperators ud = new UpdateOperators();
		VallavikRequest req = new VallavikRequest();
		Function f = new Function("updateData");
		OtherFunctions of = new OtherFunctions();
		of.setSession(frame.getSession());
		ud.setVersion(oldVersion);
		of.setRequest(ud);
		f.setRequest(of);
		req.setFunction(f);
		SoapPort spt = new SoapPort();
		// The third argument is fixed to true here, whereas UpdateData passes frame.isServer().
		resp = spt.request(req, false, true, frame);
		if (resp.getSuccess() != null) {
			// Operators are stored with a null user key, unlike the per-user puts in UpdateData;
			// null entries in the list are skipped.
			if (resp.getOperators().getSize() > 0) {
				for (int i = 0; i < resp.getOperators().getSize(); i++) {
					Operator op = resp.getOperators().getOperators().get(i);
					if (op != null) {
						frame.put(null, op, true);
					}
				}
			}
			// Each level is null-checked, so a reply without a deletion list simply skips
			// deletion.
			if (resp.getOperators().getDeleteOperators() != null
					&& resp.getOperators().getDeleteOperators().getDelete() != null
					&& resp.getOperators().getDeleteOperators().getDelete().size() > 0) {
				frame.deleteOperators(resp.getOperators().getDeleteOperators()
						.getDelete());
			}
		} else {
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error;
			if (resp.getError() != null) {
				error = resp.getError();
			} else {
				error = new com.vallavik.notebook.android2.serialisation.vallavikResponse.Error();
				error.setCode(0);
				error.setName("SERVER IS NOT RESPONDING");
				error.setDetails("Operaton timeout");
			}
			// Every non-success reply ends up with an error set, so callers of getResp can test
			// getError; the method returns null in every case.
			resp.setError(error);

		}
		return null;
	}

}
