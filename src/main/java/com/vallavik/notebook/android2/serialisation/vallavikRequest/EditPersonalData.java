/*
 * Carries a user's personal details for an edit request and writes them as one element whose
 * eleven text values and one flag all become attributes, with no child content. Values can be set
 * one at a time or copied in bulk from a PersonalData response object. A caller can therefore load
 * the current data, change some fields and send the whole set back.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class EditPersonalData extends OtherFunctionsVar {
	private String lastName;
	private String firstName;
	private String middleName;
	private String country;
	private String email;
	private String inn;
	private String dateOfIssue;
	private String departmentName;
	private String address;
	private String passNumber;
	private String passSeria;
    /**
     * The flag is written as the literal text true or false, so unlike the string fields it can
     * never be empty.
     */
    private boolean useInMT;

	/**
	 * Every string starts null and the flag starts false; finalize writes each null as an empty
	 * attribute, so an empty instance still emits all twelve attributes.
	 */
	public EditPersonalData() {
		this.lastName = null;
		this.firstName = null;
		this.middleName = null;
		this.country = null;
		this.email = null;
		this.inn = null;
		this.dateOfIssue = null;
		this.departmentName = null;
		this.address = null;
		this.passNumber = null;
		this.passSeria = null;
        this.useInMT = false;
	}

	/**
	 * Copies each value from the response object, where getDepartment maps to departmentName here.
	 * The argument must not be null, because its getters are called directly.
	 */
	public EditPersonalData(PersonalData personalData) {
		this.lastName = personalData.getLastName();
		this.firstName = personalData.getFirstName();
		this.middleName = personalData.getMiddleName();
		this.country = personalData.getCountry();
		this.email = personalData.getEmail();
		this.inn = personalData.getInn();
		this.dateOfIssue = personalData.getDateOfIssue();
		this.departmentName = personalData.getDepartment();
		this.address = personalData.getAddress();
		this.passNumber = personalData.getPassNumber();
		this.passSeria = personalData.getPassSeria();
        this.useInMT = personalData.isUseInMT();
	}

	public String getLastName() {
		return lastName;
	}

	public boolean isUseInMT() {
		return useInMT;
	}

	public void setUseInMT(boolean useInMT) {
		this.useInMT = useInMT;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getInn() {
		return inn;
	}

	public void setInn(String inn) {
		this.inn = inn;
	}

	public String getDateOfIssue() {
		return dateOfIssue;
	}

	public void setDateOfIssue(String dateOfIssue) {
		this.dateOfIssue = dateOfIssue;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPassSeria() {
		return passSeria;
	}

	public void setPassSeria(String passSeria) {
		this.passSeria = passSeria;
	}

	public String getPassNumber() {
		return passNumber;
	}

	public void setPassNumber(String passNumber) {
		this.passNumber = passNumber;
	}

	@Override
	public void finalize(XmlSerializer ser, String localNS)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// Attributes must follow startTag directly, before any text or child, and this method
		// writes neither.
		ser.startTag(localNS, getTag());
		ser.attribute(localNS, "lastName", lastName == null ? "" : lastName);
		ser.attribute(localNS, "firstName", firstName == null ? "" : firstName);
		ser.attribute(localNS, "middleName", middleName == null ? "" : middleName);
		ser.attribute(localNS, "country", country == null ? "" : country);
		ser.attribute(localNS, "email", email == null ? "" : email);
		ser.attribute(localNS, "inn", inn == null ? "" : inn);
		ser.attribute(localNS, "dateOfIssue", dateOfIssue == null ? "" : dateOfIssue);
		ser.attribute(localNS, "departmentName", departmentName == null ? "" : departmentName);
		ser.attribute(localNS, "address", address == null ? "" : address);
		// Attributes appear in the order of these calls, so passSeria precedes passNumber in the
		// output.
		ser.attribute(localNS, "passSeria", passSeria == null ? "" : passSeria);
		ser.attribute(localNS, "passNumber", passNumber == null ? "" : passNumber);
        // Boolean.toString gives lowercase text, so a copied true flag emits useInMT="true".
        ser.attribute(localNS, "useInMT", Boolean.toString(useInMT));
		ser.endTag(localNS, getTag());
	}

	@Override
	public String getTag() {
		return "editPersonalData";
	}
}
