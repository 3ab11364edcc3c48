/*
 * Sends a payment check to the server over SOAP and returns the reply synchronously. The payload
 * is nested inside a Function and an OtherFunctions wrapper that carries the frame's session. Each
 * operator field is copied into it before SoapPort sends the request.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Field;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Fields;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Error;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;
import com.vallavik.notebook.android2.soap.SoapPort;

public class CheckPayment {

	public VallavikResponse checkPayment(final String opId, final OperatorFields fields, final String value, final Frame frame) {
		VallavikRequest creq = new VallavikRequest();
		Function f = new Function("checkPayment");
		OtherFunctions of=new OtherFunctions();
		of.setSession(frame.getSession());
		// Fully qualified because the request payload type shares the simple name of this class.
		com.vallavik.notebook.android2.serialisation.vallavikRequest.CheckPayment cp =
			new com.vallavik.notebook.android2.serialisation.vallavikRequest.CheckPayment();
		Fields fs=new Fields();
		// Copies the id and value of each operator field in list order, so an empty list sends an
		// empty field set.
		for(OperatorField of2:fields.getFields()) {
			Field field=new Field();
			field.setId(of2.getId());
			field.setValue(of2.getValue());
			fs.add(field);
		}
		cp.setFields(fs);
		cp.setValue(value);
		cp.setOperatorId(opId);
		of.setRequest(cp);
		f.setRequest(of);
		creq.setFunction(f);
		SoapPort sprt = new SoapPort();
		VallavikResponse cr = sprt.request(creq, false, true, frame);
		// With no check-payment result and no server error, a code 0 timeout error is added, so
		// callers can test getError instead of the result.
		if(cr.getCheckPaymentResponse() == null) {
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
