/*
 * Holds the details of an application error report and writes them as an ErrorReq XML element
 * through an XmlSerializer, for MarshalRequest to place in a SOAP request. The two constructors
 * differ only in the version code: the first leaves it null, so marshall omits it. time can only
 * be set through the constructors.
 */
package com.vallavik.notebook.android2.serialisation.Error;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ErrorReq {
	public ErrorReq(String error, String deviceId, String model,
			String androidVersion, String programVersion, String time, String user,
			String name) {
		super();
		this.error = error;
		this.deviceId = deviceId;
		this.model = model;
		this.androidVersion = androidVersion;
		this.programVersion = programVersion;
		this.time = time;
		this.user = user;
		this.name = name;
	}

	public ErrorReq(String error, String deviceId, String model,
			String androidVersion, String programVersion, String time, String user,
			String name, String progVerCode) {
		super();
		this.error = error;
		this.deviceId = deviceId;
		this.model = model;
		this.androidVersion = androidVersion;
		this.programVersion = programVersion;
		this.time = time;
		this.user = user;
		this.name = name;
		this.progVerCode = progVerCode;
	}
	
	
	
	public String getProgVerCode() {
		return progVerCode;
	}

	public void setProgVerCode(String progVerCode) {
		this.progVerCode = progVerCode;
	}

	private String progVerCode;
	
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String user;
	private String name;
	/**
	 * marshall writes this as a plain xmlns attribute, and a null value becomes an empty
	 * attribute.
	 */
	String namespace = "http://www.payments.example/ErrorNBAPI";
	private String error;
	private String deviceId;
	private String model;
	private String androidVersion;
	private String programVersion;
	private String time;
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getProgramVersion() {
		return programVersion;
	}

	public void setProgramVersion(String programVersion) {
		this.programVersion = programVersion;
	}

	/**
	 * Writes the children in a fixed order: deviceId, deviceModel, androidVersion, programVersion,
	 * time, then the optional ones, then error. It returns the same serializer, which must be in a
	 * state where a start tag may be written.
	 */
	public XmlSerializer marshall(XmlSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException{
		ser.startTag(null, "ErrorReq");
		ser.attribute(null, "xmlns", namespace == null ? "" : namespace);
		ser.startTag(null, "deviceId");
		ser.text(deviceId);
		ser.endTag(null, "deviceId");
		ser.startTag(null, "deviceModel");
		ser.text(model);
		ser.endTag(null, "deviceModel");
		ser.startTag(null, "androidVersion");
		ser.text(androidVersion);
		ser.endTag(null, "androidVersion");
		ser.startTag(null, "programVersion");
		ser.text(programVersion);
		ser.endTag(null, "programVersion");
		ser.startTag(null, "time");
		ser.text(time);
		ser.endTag(null, "time");
		// user and name are left out when null or empty, but programVersionCode is left out only
		// when null, so an empty code is still written.
		if(user!=null && !user.equals("")){
			ser.startTag(null, "user");
			ser.text(user);
			ser.endTag(null, "user");
		}
		if(name!=null && !name.equals("")){
			ser.startTag(null, "name");
			ser.text(name);
			ser.endTag(null, "name");
		}
		if(progVerCode!=null){
			ser.startTag(null, "programVersionCode");
			ser.text(progVerCode);
			ser.endTag(null, "programVersionCode");
		}
		ser.startTag(null, "error");
		// The error text goes in a CDATA section, so characters such as < and & in a stack trace
		// are kept as written instead of being escaped.
		ser.cdsect(error);
		ser.endTag(null, "error");
		ser.endTag(null, "ErrorReq");
		return ser;
	}
}
