/*
 * Builds and sends a "pay" request, then updates the frame's balance from the reply. The payment
 * payload carries operator id, amount, payment password and one Field per operator field. It is
 * wrapped in OtherFunctions with the frame's session, then in a Function and a VallavikRequest,
 * before SoapPort sends it. On success the balance comes from the server or is worked out locally;
 * on failure the response is given an error so callers can read it.
 */
package com.vallavik.notebook.android2.ws;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Field;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Fields;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorFields;
import com.vallavik.notebook.android2.soap.SoapPort;

public class MakePayment {

	/**
	 * Blocks the calling thread until SoapPort returns, and money must be a decimal string for the
	 * local balance fallback to work.
	 */
	public VallavikResponse MakePaymentReq(String money, String opnum,OperatorFields fields, Frame fr, String pass) {
		SoapPort spt=new SoapPort();
		
		VallavikRequest req=new VallavikRequest();
		Function function= new Function();
		OtherFunctions of=new OtherFunctions();
		com.vallavik.notebook.android2.serialisation.vallavikRequest.MakePayment mp=new com.vallavik.notebook.android2.serialisation.vallavikRequest.MakePayment();
		of.setSession(fr.getSession());
		Fields fs=new Fields();
		mp.setOperatorId(opnum);
		mp.setValue(money);
		for(OperatorField operatorField: fields.getFields()){
			Field f= new Field();
			// Each field keeps its id whatever its dependency, so the server receives the full
			// field list in order.
			f.setId(operatorField.getId());
			// fields whose dependency is not satisfied are sent empty
			if(operatorField.getDep()==null||operatorField.getDep().calc()==1){
				f.setValue(operatorField.getValue());
			}else{
				f.setValue("");
			}
			fs.add(f);
		}
		mp.setFields(fs);
		mp.setPaymentPassword(pass);
		
		of.setRequest(mp);
		function.setRequest(of);
		function.setName("pay");
		req.setFunction(function);
		
		VallavikResponse resp =spt.request(req, false,fr.isServer(),fr);
		if(resp.getSuccess()!=null){
			if(resp.getSuccess().getBalance()!=null){
				fr.setBalance(resp.getSuccess().getBalance());				
			}else{
				try{
					// When the reply has no balance, the amount is subtracted from the shown
					// balance, e.g. "100.5" minus "20" stores "80.5"; if either string fails to
					// parse, the exception is swallowed and the balance stays as it was.
					double b = Double.parseDouble(fr.getReadableBalance());
					double m=Double.parseDouble(money);
					fr.setBalance(Double.toString(b-m));
				}catch(Exception e){
					
				}
			}
		}else {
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
