/*
 * Sends a "newRecord" request built from a Record and returns the parsed reply. Name and colour
 * code go on the NewRecord payload, while the operator id and a copy of each RecordField's id and
 * value go into a nested NewRecordVar2. The payload is wrapped with the frame's session in
 * OtherFunctions, then in the Function and VallavikRequest. A balance in the reply updates the
 * frame, and a reply without success is given an error.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Field;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Fields;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.NewRecordVar2;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Record;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.RecordField;
import com.vallavik.notebook.android2.soap.SoapPort;

public class NewRecord {

	public VallavikResponse newRecord(Record r,Frame frame) {
		VallavikRequest req=new VallavikRequest();
		Function function=new Function("newRecord");
		OtherFunctions of=new OtherFunctions();
		of.setSession(frame.getSession());
		com.vallavik.notebook.android2.serialisation.vallavikRequest.NewRecord nr=new com.vallavik.notebook.android2.serialisation.vallavikRequest.NewRecord();
		nr.setColorCode(r.getColorCode());
		nr.setName(r.getName());
		NewRecordVar2 nrv2=new NewRecordVar2();
		Fields fields=new Fields();
		
		// Values are copied as they are, with no dependency check as in MakePayment, so every
		// field is sent with its current value.
		for(RecordField rf : r.getFields().getFields()){
			Field f=new Field();
			f.setId(rf.getId());
			f.setValue(rf.getValue());
			fields.add(f);
		}
		
		nrv2.setFields(fields);
		nrv2.setOperatorId(r.getOperatorId());
		nr.setVar(nrv2);

		of.setRequest(nr);
		function.setRequest(of);
		req.setFunction(function);
		SoapPort sp = new SoapPort();
		VallavikResponse resp = sp.request(req, false, true,frame);
		// A success without a balance leaves the frame's balance unchanged; nothing is recomputed
		// locally here.
		if(resp.getSuccess()!=null){
			if(resp.getSuccess().getBalance()!=null){
				frame.setBalance(resp.getSuccess().getBalance());
			}			
		}else{
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error;
			if(resp.getError()!=null){
				error = resp.getError();
			}else{
				error=new com.vallavik.notebook.android2.serialisation.vallavikResponse.Error();
				error.setCode(0);
				error.setName("SERVER IS NOT RESPONDING");
				error.setDetails("Operaton timeout");
			}
			resp.setError(error);
		}
		
		return resp;
	}

}
