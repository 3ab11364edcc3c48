/*
 * Sends an edited record to the server as an EditRecord request under the frame's session. On
 * success it stores any returned balance, then the edited record under the frame's current user.
 * The request and response packages use separate field classes, so each response-side field is
 * copied into a new request-side Field before sending.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Fields;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Error;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.RecordField;
import com.vallavik.notebook.android2.soap.SoapPort;

public class EditRecord {
	public VallavikResponse editRecord(final Record r, final Frame frame) {
		VallavikRequest creq = new VallavikRequest();
		Function f = new Function("EditRecord");
		OtherFunctions of=new OtherFunctions();
		of.setSession(frame.getSession());
		com.vallavik.notebook.android2.serialisation.vallavikRequest.EditRecord er =
			new com.vallavik.notebook.android2.serialisation.vallavikRequest.EditRecord();
		Fields fs=new Fields();
		er.setColorCode(r.getColorCode());
		// Each RecordField passes on only its id and value, in list order, and an empty list sends
		// an empty Fields.
		for(RecordField rf:r.getFields().getFields()) {
			com.vallavik.notebook.android2.serialisation.vallavikRequest.Field f2 =
				new com.vallavik.notebook.android2.serialisation.vallavikRequest.Field();
			f2.setId(rf.getId()); f2.setValue(rf.getValue()); fs.add(f2);
		}
		er.setFields(fs);
		er.setName(r.getName());
		er.setOperatorId(r.getOperatorId());
		er.setRecordId(r.getRecordId());
		of.setRequest(er);
		f.setRequest(of);
		creq.setFunction(f);
		SoapPort sprt = new SoapPort();
		VallavikResponse cr = sprt.request(creq, false, true, frame);
		if(cr.getSuccess() != null) {
			// The balance is optional in a success reply, so the frame's balance is overwritten
			// only when the server sends one.
			if(cr.getSuccess().getBalance()!=null) {
				frame.setBalance(cr.getSuccess().getBalance());
			}
			// The frame stores the caller's own record r, not data returned by the server, and
			// only after a success reply.
			frame.put(frame.getCurrentUser(), r);
		} else {
			// Same fallback as deletion: a reply with no success and no error gets a code 0 error
			// so the caller has something to report.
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
