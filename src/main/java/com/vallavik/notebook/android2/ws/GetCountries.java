/*
 * Fetches the country list from the server during construction and keeps it for getCountries. The
 * frame-taking constructor also hands the result to the frame's put. The request is built through
 * ObjectFactory and carries no session.
 */
package com.vallavik.notebook.android2.ws;

import android.util.Log;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.ObjectFactory;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Countries;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.soap.SoapPort;

public class GetCountries {
	private Countries countries;
	private Frame frame;
	public GetCountries(Frame frame, boolean verbose) {
		// The delegated constructor sends the request using Frame.getInstance(). The frame given
		// here replaces that field only afterwards and is used just to store the result.
		this(verbose); this.frame = frame;
		frame.put(null, this.getCountries(), true);
		Log.i(getClass().getName(), "GetCountries ended successfuly");
	}
	public GetCountries(boolean verbose) {
		this.frame = Frame.getInstance();
		ObjectFactory obj = new ObjectFactory();
		VallavikRequest creq = obj.VallavikRequest();
		Function f = obj.VallavikRequestFunction();
		com.vallavik.notebook.android2.serialisation.vallavikRequest.GetCountries gcl = obj.VallavikRequestFunctionGetCountryList();
		f.setRequest(gcl);
		f.setName("getCountries");
		creq.setFunction(f);
		SoapPort spt = new SoapPort();
		Log.i(getClass().getName(), "Start SoapPortTest2.request");
		// Unlike the session-based calls, this one passes verbose and the frame's isServer flag
		// through to request.
		VallavikResponse cr = spt.request(creq, verbose, frame.isServer(), frame);
		Log.i(getClass().getName(), "SoapPortTest2.request ended");
		if(cr.getCountries()!=null) {
			Log.i(getClass().getName(), "Writing countries");
		}
		// The result is stored even when it is null. A reply without a country list makes
		// getCountries return null, and the frame-taking constructor then puts null.
		this.countries = cr.getCountries();
	}
	public Countries getCountries() {
		return this.countries;
	}
}
