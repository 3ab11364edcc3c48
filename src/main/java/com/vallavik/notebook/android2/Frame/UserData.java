/*
 * Holds one user's session data as a Serializable object: the user name, records, personal data,
 * payments, a confirmation type and a QR code flag. Plain getters and setters pass the stored
 * references in and out, so callers change the held objects in place.
 */
package com.vallavik.notebook.android2.Frame;

import com.vallavik.notebook.android2.serialisation.vallavikResponse.Payments;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Records;

import java.io.Serializable;

public class UserData implements Serializable{
	/**
	 * The fixed id keeps saved instances readable across builds, but only while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 3450096811644287308L;

	private String user = null;
    /**
     * These three start as fresh empty objects, so the getters return non-null values until a
     * setter replaces them.
     */
    private Records records = new Records();
    private PersonalData personalData = new PersonalData();
    private Payments payments = new Payments();
    private ConformationType conformationType = ConformationType.NONE;
    private boolean useQRcodes = true;
    
	/**
	 * Calls the no-argument constructor first so the field defaults are kept, then sets only the
	 * user name.
	 */
	public UserData(String user) {
		this();
		this.user = user;
	}

	public UserData() {
		super();
	}

	public Payments getPayments() {
		return payments;
	}

	public PersonalData getPersonalData() {
		return personalData;
	}

	public Records getRecords() {
		return records;
	}

	public String getUser() {
		return user;
	}

	public void setPayments(Payments payments) {
		this.payments = payments;
	}

	public void setPersonalData(PersonalData personalData) {
		this.personalData = personalData;
	}

	public void setRecords(Records records) {
		this.records = records;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public ConformationType getConformationType() {
		return conformationType;
	}

	public void setConformationType(ConformationType conformationType) {
		this.conformationType = conformationType;
	}

	public boolean isUseQRcodes() {
		return useQRcodes;
	}

	public void setUseQRcodes(boolean useQRcodes) {
		this.useQRcodes = useQRcodes;
	}

}
