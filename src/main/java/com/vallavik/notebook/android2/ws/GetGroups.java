/*
 * Fetches the groups from the server during construction, with operator names requested, and keeps
 * them for getGroups. The frame-taking constructor also passes them to the frame's put. No session
 * is attached to the request.
 */
package com.vallavik.notebook.android2.ws;

import android.util.Log;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.ObjectFactory;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Groups;
import com.vallavik.notebook.android2.soap.SoapPort;

public class GetGroups {
	private Groups groups = null;
	private Frame frame;
	public GetGroups(Frame frame, boolean verbose) {
		// The request itself goes out with Frame.getInstance(). The frame argument replaces that
		// field only afterwards and receives the result.
		this(verbose); this.frame = frame;
		frame.put(null, this.getGroups(), true);
		Log.i(getClass().getName(), "GetGroups ended successfuly");
	}
	public GetGroups(boolean verbose) {
		this.frame = Frame.getInstance();
		ObjectFactory obj = new ObjectFactory();
		VallavikRequest creq = obj.VallavikRequest();
		Function f = obj.VallavikRequestFunction();
		com.vallavik.notebook.android2.serialisation.vallavikRequest.GetGroups getGr = obj.VallavikRequestFunctionGetGroups();
		getGr.setShowOpNames(true);
		f.setRequest(getGr);
		f.setName("getGroups");
		creq.setFunction(f);
		SoapPort spt = new SoapPort();
		Log.i(getClass().getName(), "Start SoapPortTest2.request");
		VallavikResponse cr = spt.request(creq, verbose, frame.isServer(), frame);
		Log.i(getClass().getName(), "SoapPortTest2.request ended");
		// If the reply has no groups, groups keeps its initial null, so both getGroups and the
		// frame then see null.
		if(cr.getGroups()!=null) {
			Log.i(getClass().getName(), "Writing this.groups");
			this.groups = cr.getGroups();
		}
	}
	public Groups getGroups() {
		return this.groups;
	}
}
