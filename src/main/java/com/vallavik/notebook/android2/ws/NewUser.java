/*
 * Sends a "newUser" request for a phone number and returns the reply. Unlike the session-based
 * calls, the NewUser payload is set straight on the Function with no OtherFunctions wrapper or
 * session, and the frame's balance is not touched.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.soap.SoapPort;

public class NewUser {

	public VallavikResponse newUser(String phoneNumber,Frame frame) {		
		VallavikRequest req = new VallavikRequest();
		Function function = new Function("newUser");
		com.vallavik.notebook.android2.serialisation.vallavikRequest.NewUser nu =new com.vallavik.notebook.android2.serialisation.vallavikRequest.NewUser(phoneNumber);
		function.setRequest(nu);
		req.setFunction(function);		
		SoapPort sp = new SoapPort();
		VallavikResponse resp = sp.request(req, false, true,frame);
		// A reply with neither success nor error gets a code 0 "SERVER IS NOT RESPONDING" error,
		// so callers can rely on getError().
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
