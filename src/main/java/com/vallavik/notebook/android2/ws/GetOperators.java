/*
 * Sends a getOperators SOAP request through SoapPort and keeps the Operators from the reply. The
 * frame-taking constructor also stores that result in the passed Frame with a null user key. The
 * one-argument constructor does the request itself against the singleton Frame. The two-argument
 * form therefore runs it first, and only then replaces the frame field and writes to the Frame it
 * was given.
 */
package com.vallavik.notebook.android2.ws;

import android.util.Log;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.ObjectFactory;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Operators;
import com.vallavik.notebook.android2.soap.SoapPort;

public class GetOperators {
	
	Frame frame;
	private Operators operators;
	
	/**
	 * The request runs before frame is assigned, so it uses Frame.getInstance() rather than the
	 * argument. operators may still be null here if the reply carried none.
	 */
	public GetOperators(Frame frame, boolean verbose) {
		this(verbose);
		this.frame = frame;
		frame.put(null, operators, true);
		Log.i(this.getClass().getName(), "GetOperators ended successfuly");
	}

	public GetOperators(boolean verbose) {
		this.frame = Frame.getInstance();
		ObjectFactory obj = new ObjectFactory();
		VallavikRequest creq = obj.VallavikRequest();
		Function function = obj.VallavikRequestFunction();
		com.vallavik.notebook.android2.serialisation.vallavikRequest.
			GetOperators getOp = obj.VallavikRequestFunctionGetOperators();
		function.setRequest(getOp);
		function.setName("getOperators");
		creq.setFunction(function);

		SoapPort spt = new SoapPort();
		Log.i(this.getClass().getName(), "Start SoapPortTest2.request");
		VallavikResponse cr = spt.request(creq, verbose, frame.isServer(), frame);
		Log.i(this.getClass().getName(), "SoapPortTest2.request ended");

		if (cr.getOperators() != null) {
			Log.i(this.getClass().getName(), "Writing this.operators");
			this.operators = cr.getOperators();
		}
	}

	public Operators getOperators() {
		return operators;
	}

}
