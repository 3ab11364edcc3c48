/*
 * Builds the login request. The phone number, PIN and version are written as attributes, followed
 * by optional children for a records hash, a personal-data hash, a device id and system
 * information. Constructors chain from four arguments down to the no-argument one, each adding one
 * more field, and anything not passed keeps its default until a setter runs. finalize writes the
 * attributes first and then the children in a fixed order.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Login extends RequestMessageBase {
	/**
	 * The three attribute fields start as empty strings, so an untouched instance still emits
	 * empty attributes. The optional fields start null and are then omitted.
	 */
	private String phoneNumber = new String();
	private String PIN = new String();
	private String version = new String();
	private String personalDataHash = null;
	private HashMidType recordsHash = null;
	private String deviceId = null;
	private SystemInfo systemInfo;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public HashMidType getRecordsHash() {
		return recordsHash;
	}

	public void setRecordsHash(HashMidType recordsHash) {
		this.recordsHash = recordsHash;
	}

	public String getPersonalDataHash() {
		return personalDataHash;
	}

	public void setPersonalDataHash(String personalDataHash) {
		this.personalDataHash = personalDataHash;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPIN() {
		return PIN;
	}

	public void setPIN(String pIN) {
		PIN = pIN;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	public void setSystemInfo(SystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}

	/**
	 * Delegates through the three-argument and two-argument constructors, so the phone number, PIN
	 * and device id are set before the system info.
	 */
	public Login(String phoneNumber, String PIN, String deviceId,
			SystemInfo systemInfo) {
		this(phoneNumber, PIN, deviceId);
		this.systemInfo = systemInfo;
	}

	public Login(String phoneNumber, String PIN, String deviceId) {
		this(phoneNumber, PIN);
		this.deviceId = deviceId;
	}

	public Login(String phoneNumber, String PIN) {
		this();
		this.phoneNumber = phoneNumber;
		this.PIN = PIN;
	}

	public Login() {
		super();
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {


		// Attributes are given a null namespace rather than namespaceprefix, so they carry no
		// namespace even when the element does. They are chained straight after startTag because
		// attributes must precede every child element.
		ser.startTag(namespaceprefix, "login").attribute(null, "phoneNumber",
				(phoneNumber == null) ? "" : phoneNumber).attribute(null,
				"PIN", (PIN == null) ? "" : PIN).attribute(null, "version",
				(version == null) ? "" : version);

		// Child order is fixed: recordsHash, personalDataHash, deviceId, then systemInfo, and each
		// is skipped when absent.
		if (recordsHash != null)
			recordsHash.finalize(ser, namespaceprefix, "recordsHash");

		if (personalDataHash != null) {
			ser.startTag(namespaceprefix, "personalDataHash").text(
					personalDataHash).endTag(namespaceprefix,
					"personalDataHash");
		}

		// An empty device id is treated like null and omitted. For example, setDeviceId("") writes
		// no deviceId element, whereas an empty personalDataHash is still written, because that
		// field is only checked for null.
		if (deviceId != null && !deviceId.equals("")) {
			ser.startTag(namespaceprefix, "deviceId").text(deviceId).endTag(
					namespaceprefix, "deviceId");
		}

		if (systemInfo != null){
			// The system info is given the tag systemInfo just before it writes itself inside the
			// open login element.
			systemInfo.setTag("systemInfo").finalize(ser, namespaceprefix);
		}

		ser.endTag(namespaceprefix, "login");
	}

	@Override
	public String getTag() {
		return "login";
	}
}
