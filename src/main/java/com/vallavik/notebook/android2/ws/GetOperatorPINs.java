/*
 * Builds a GetOperatorPINs request for one operator id and sends it synchronously through a new
 * SoapPort. The request is nested as the payload of an OtherFunctions that carries the session
 * from frame, inside a Function named GetOperatorPINs. Any response without a success part leaves
 * with an error attached.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.soap.SoapPort;

public class GetOperatorPINs {
	public static VallavikResponse getOperatorPINs(Frame frame, String operatorID){
		com.vallavik.notebook.android2.serialisation.vallavikRequest.
		VallavikRequest req = new VallavikRequest();
		Function function = new Function("GetOperatorPINs");
		OtherFunctions otherFunctions = new OtherFunctions();
		otherFunctions.setSession(frame.getSession());
		com.vallavik.notebook.android2.serialisation.vallavikRequest.
		GetOperatorPINs gop = new com.vallavik.notebook.android2.serialisation.vallavikRequest.
				GetOperatorPINs();
		gop.setOperatorId(operatorID);
		otherFunctions.setRequest(gop);
		function.setRequest(otherFunctions);
		req.setFunction(function );
		// resp is used without a null check below, so request must hand back a response object.
		VallavikResponse resp = new SoapPort().request(req, false, true, frame);
		if (resp.getSuccess() == null){
			com.vallavik.notebook.android2.serialisation.vallavikResponse.
			Error error;
			// The server's own error is kept when present; otherwise a code-0 error reporting that
			// the server did not respond is filled in.
			if (resp.getError() != null){
				error = resp.getError();
			} else {
			    error = new com.vallavik.notebook.android2.serialisation.vallavikResponse.
			    		Error();
				error.setCode(0);
				error.setName("SERVER IS NOT RESPONDING");
				error.setDetails("Operaton timeout");
			}
			resp.setError(error);
		}
		return resp;
	}
}
