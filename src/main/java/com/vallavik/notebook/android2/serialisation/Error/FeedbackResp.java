/*
 * Reads the body of a FeedbackResp element into fields: the success or error outcome and the
 * device, version, time, user, name and email values the reply carries. MarshalResponse calls
 * parse with the parser on the FeedbackResp start tag. parse walks events to the matching end tag
 * and uses type to route each child's text into its field.
 */
package com.vallavik.notebook.android2.serialisation.Error;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedbackResp {
	private String message;
	private String email;
	private String user;
	private String name;
	private String androidVersion;
	private String deviceId;
	private String model;
	private String time;
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	private String programVersion;
	
	private enum Type {
		NULL, SUCCESS, ERROR, MESSAGE, DEVICE_ID, MODEL, ANDROID_VERSION, PROGRAM_VERSION, TIME, USER, NAME, EMAIL
	}

	private String success;
	private String error;

	/**
	 * A known child's start tag sets type, and the next TEXT event stores its text in the matching
	 * field. Any end tag sets type back to NULL, so the text of unknown elements and whitespace
	 * between elements are ignored.
	 */
	public void parse(KXmlParser2 parser) {
		try {
			String localName = "";
			int event = -1;
			type = Type.NULL;
			// The && checks the event first, so the name, which is null on TEXT events, is only
			// compared on end tags.
			while (!(event == XmlPullParser.END_TAG && localName.equals("FeedbackResp"))) {
				event = parser.next();
				localName = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if (localName.equals("succes")) {
						type = Type.SUCCESS;
						// The tag's first attribute is stored as success, and text inside the
						// element then replaces it; a tag with no attributes makes this call
						// throw, which ends the parse through the catch below.
						success=parser.getAttributeValue(0);
					} else if (localName.equals("error")) {
						type = Type.ERROR;
					} else if (localName.equals("deviceId")) {
						type = Type.DEVICE_ID;
					} else if (localName.equals("deviceModel")) {
						type = Type.MODEL;
					} else if (localName.equals("androidVersion")) {
						type = Type.ANDROID_VERSION;
					} else if (localName.equals("programVersion")) {
						type = Type.PROGRAM_VERSION;
					} else if (localName.equals("time")) {
						type = Type.TIME;
					} else if (localName.equals("user")) {
						type = Type.USER;
					} else if (localName.equals("name")) {
						type = Type.NAME;
					} else if (localName.equals("email")) {
						type = Type.EMAIL;
					}
				} else if (event == XmlPullParser.TEXT) {
					if (type == Type.SUCCESS) {
						success = parser.getText();
					} else if (type == Type.ERROR) {
						error = parser.getText();
					} else if (type == Type.DEVICE_ID) {
						deviceId = parser.getText();
					} else if (type == Type.MODEL) {
						model = parser.getText();
					} else if (type == Type.ANDROID_VERSION) {
						androidVersion = parser.getText();
					} else if (type == Type.PROGRAM_VERSION) {
						programVersion = parser.getText();
					} else if (type == Type.TIME) {
						time = parser.getText();
					}else if (type == Type.USER) {
						user = parser.getText();
					} else if (type == Type.NAME) {
						name = parser.getText();
					} else if (type == Type.EMAIL) {
						email = parser.getText();
					}
				} else if (event == XmlPullParser.END_TAG) {
					type = Type.NULL;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new XmlPullParserException("FeedbackResp is not closed");
				}
			}
		} catch (Exception e) {
			// Hitting the end of input before the closing tag, or any other failure, is handed to
			// the parser's Frame, and the fields read so far stay set.
			parser.getFrame().i(e);
		}
	}

	/**
	 * Starts as NULL and is reset at the start of each parse call.
	 */
	private FeedbackResp.Type type = Type.NULL;
}
