/*
 * Looks up an operator by id on the server, using the session of the frame given at construction.
 * It returns the response without changing the frame. One instance can serve repeated lookups,
 * since each call builds a fresh request.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Error;
import com.vallavik.notebook.android2.soap.SoapPort;

public class GetOperator {
	private Frame frame;
	public GetOperator(final Frame frame) {
		this.frame = frame;
	}

	public VallavikResponse getOperator(final String id) {
		VallavikRequest creq = new VallavikRequest();
		Function f = new Function("getOperator");
		OtherFunctions of=new OtherFunctions();
		of.setSession(frame.getSession());
		com.vallavik.notebook.android2.serialisation.vallavikRequest.GetOperator geto =
			new com.vallavik.notebook.android2.serialisation.vallavikRequest.GetOperator(id);
		of.setRequest(geto);
		f.setRequest(of);
		creq.setFunction(f);
		SoapPort sprt = new SoapPort();
		VallavikResponse cr = sprt.request(creq, false, true, frame);
		// Failure is judged by a missing operators list, not by the success block used for edits
		// and deletes. If no error is present either, a code 0 error is added so callers can
		// report it.
		if(cr.getOperators() == null) {
			if(cr.getError() == null) {
				Error e = new Error(); e.setCode(0); e.setName("SERVER IS NOT RESPONDING");
				e.setDetails("Operaton timeout"); cr.setError(e);
			} else {
				cr.setError(cr.getError());
			}
		}
		return cr;
	}

}
