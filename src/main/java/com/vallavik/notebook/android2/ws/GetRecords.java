/*
 * Builds a GetRecords request of type VARIANT2 with the session and the ONNC flag. When records
 * are already cached, it attaches one hash entry per record. The SoapPort reply is returned
 * unchanged.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.GetRecord;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.HashEndType;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.HashMidType;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Records;
import com.vallavik.notebook.android2.soap.SoapPort;

public class GetRecords {
	public VallavikResponse getRecords(boolean ONNC, Frame frame) {
		VallavikResponse response = new VallavikResponse();
		
		frame.getCurrentUser();
		VallavikRequest req = new VallavikRequest();
		Function function = new Function("GetRecords");
		OtherFunctions otherFunctions = new
				OtherFunctions();
		otherFunctions.setSession(frame.getSession());
		GetRecord gr = new GetRecord();
		gr.setType(GetRecord.Type.VARIANT2);
		gr.setONNC(ONNC);
		// The hash list goes out only for a non-empty cache; with no Records or an empty list,
		// GetRecord carries no hash at all.
		if (frame.getRecords() != null && frame.getRecords().getRecords().size() > 0) {
			HashMidType hmt = new HashMidType();
			Records rec = frame.getRecords();
			hmt.setName("records");
			for (Record record : rec.getRecords()) {
				HashEndType het = new HashEndType();
				het.setType(1);
				het.setElementValue(record.getRecordId());
				// Each entry pairs a record id with Record.hashCode() written as a decimal string,
				// so the value follows however Record defines hashCode.
				het.setHash(Integer.toString(record.hashCode()));
				hmt.getHashEndTypes().add(het);
			}
			gr.setHash(hmt);
		}
		otherFunctions.setRequest(gr);
		function.setRequest(otherFunctions);
		req.setFunction(function);

		 // Passes verbose false and true as the third argument, where LoginReq and GetOperators
		 // pass frame.isServer() instead.
		 response = new SoapPort().request(req, false, true, frame);
		 response.getError();
		 return response;
	}
}
