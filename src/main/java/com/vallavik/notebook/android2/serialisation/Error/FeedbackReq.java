/*
 * Holds a user feedback message with device and user details and writes it as a FeedbackReq XML
 * element through an XmlSerializer. The layout matches ErrorReq, but with an optional email and a
 * message element where ErrorReq has error. MarshalRequest calls marshall when the request is
 * sent, and time can only be set through the constructor.
 */
package com.vallavik.notebook.android2.serialisation.Error;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class FeedbackReq {
	public FeedbackReq(String message, String deviceId, String model,
			String androidVersion, String programVersion, String time, String user,
			String name, String email) {
		super();
		this.message= message;
		this.deviceId = deviceId;
		this.model = model;
		this.androidVersion = androidVersion;
		this.programVersion = programVersion;
		this.time = time;
		this.user = user;
		this.name = name;
		this.email = email;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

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
	private String email;
	String namespace = "http://www.payments.example/ErrorNBAPI";
	private String message;
	private String deviceId;
	private String model;
	private String androidVersion;
	private String programVersion;
	private String time;
	
	/**
	 * getError and setError read and write message, the same field that getMessage and setMessage
	 * use.
	 */
	public String getError() {
		return message;
	}

	public void setError(String error) {
		message = error;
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
	 * Writes deviceId, deviceModel, androidVersion, programVersion and time in that order, then
	 * user, name and email, each only when non-null and non-empty, then message, and returns the
	 * same serializer.
	 */
	public XmlSerializer marshall(XmlSerializer ser) throws IllegalArgumentException, IllegalStateException, IOException{
		ser.startTag(null, "FeedbackReq");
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
		if(email!=null && !email.equals("")){
			ser.startTag(null, "email");
			ser.text(email);
			ser.endTag(null, "email");
		}
		ser.startTag(null, "message");
		// The message goes through text, not a CDATA section, so the serializer escapes markup
		// characters in it.
		ser.text(message);
		ser.endTag(null, "message");
		ser.endTag(null, "FeedbackReq");
		return ser;
	}
}
