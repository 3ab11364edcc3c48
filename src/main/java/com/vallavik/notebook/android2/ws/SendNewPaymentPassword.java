/*
 * Sends a "SendNewPaymentPassword" request for the current session and returns the reply. The
 * frame given to the constructor supplies the session and is passed on to SoapPort. The payload is
 * sent as created, with only the session added through OtherFunctions.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.soap.SoapPort;

public class SendNewPaymentPassword {
	Frame frame;
	
	
	public SendNewPaymentPassword(Frame frame) {
		this.frame = frame;
	}

	/**
	 * Blocks until SoapPort returns, and the balance is not updated from the reply.
	 */
	public VallavikResponse sendNewPaymentPassword() {
		VallavikRequest req=new VallavikRequest();
		Function function= new Function("SendNewPaymentPassword");
		OtherFunctions of=new OtherFunctions();
		of.setSession(frame.getSession());
		com.vallavik.notebook.android2.serialisation.vallavikRequest.SendNewPaymentPassword snpp = new com.vallavik.notebook.android2.serialisation.vallavikRequest.SendNewPaymentPassword();
		
		of.setRequest(snpp);
		function.setRequest(of);
		req.setFunction(function);
		
		SoapPort sp = new SoapPort();
		VallavikResponse resp = sp.request(req, false,true,frame);
		// When success is absent, an error is ensured: the server's own if present, otherwise a
		// code 0 timeout error.
		if (resp.getSuccess() == null) {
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
