/*
 * Requests the session's payment history, optionally limited to a date range, and records in frame
 * when a fetch last succeeded. The history request is nested inside an OtherFunctions that carries
 * the session, inside a Function named getPaymentHistory, and is sent through a new SoapPort.
 * Unlike GetOperatorPINs this is an instance method, though it keeps no state of its own.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Date;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.soap.SoapPort;

public class GetPaymentHistory {
	public VallavikResponse getPaymentHistory(Frame frame, String from, String till){
		VallavikRequest creq = new VallavikRequest();
		Function function = new Function();
		 OtherFunctions otherFunctions = new OtherFunctions();
		 com.vallavik.notebook.android2.serialisation.
		 vallavikRequest.GetPaymentHistory gph = new
		 		com.vallavik.notebook.android2.serialisation.
		 		vallavikRequest.GetPaymentHistory();
		// The range is sent only when both bounds are given; if either is null, no Date is
		// attached.
		if (from !=null && till !=null ){
			Date date = new Date();
			date.setStartDate(from);
			date.setEndDate(till);
			gph.setDate(date);
		}
		otherFunctions.setRequest(gph);
		otherFunctions.setSession(frame.getSession());
		function.setName("getPaymentHistory");
		function.setRequest(otherFunctions);
		creq.setFunction(function);
		VallavikResponse resp = new SoapPort().
				request(creq, false, true, frame);
		if(resp.getSuccess() != null){
			// Stored as milliseconds since the epoch, and only on success, so failures leave the
			// previous timestamp in place.
			frame.setLastHistoryUpdate((new java.util.Date()).getTime());
		} else {
			// A failed response keeps the server's error, or gets a code-0 "not responding" error
			// if the server sent none.
			com.vallavik.notebook.android2.serialisation.
			vallavikResponse.Error error;
			if (resp.getError() != null){
				error = resp.getError();
			} else {
			    error = new com.vallavik.notebook.android2.
			    		serialisation.vallavikResponse.Error();
				error.setCode(0);
				error.setName("SERVER IS NOT RESPONDING");
				error.setDetails("Operaton timeout");
			}
			resp.setError(error);
		}
		return resp;
		}
}
