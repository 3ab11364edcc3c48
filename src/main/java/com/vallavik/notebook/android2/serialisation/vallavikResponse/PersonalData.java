/*
 * Holds a user's personal and passport details read from the attributes of a personalData element,
 * with setters so a screen can edit them. initialize copies each attribute into a field and then
 * skips to the closing tag. clone gives a field-for-field copy that can be edited while the
 * original is kept. hashCode folds every field, useInMT included, into one number so that two
 * snapshots can be compared.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Личные данные пользователя. Атрибуты те же, что у запроса editPersonalData:
 * <personalData lastName="" firstName="" middleName="" country="" email="" inn="" dateOfIssue=""
 * departmentName="" address="" passSeria="" passNumber="" useInMT="false"/>
 * hashCode() сравнивается экраном PersonalData, чтобы узнать, были ли изменения.
 */
public class PersonalData extends ResponseMessageBase implements Cloneable
{
	private static final long serialVersionUID = -7423187695540417113L;
	private String lastName;
	private String firstName;
	private String middleName;
	private String country;
	private String email;
	private String inn;
	private String dateOfIssue;
	/**
	 * Filled from the departmentName attribute, not from one named department.
	 */
	private String department;
	private String address;
	private String passSeria;
	private String passNumber;
	/**
	 * Primitive, so it is false unless initialize or setUseInMT sets it.
	 */
	private boolean useInMT;

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getMiddleName()
	{
		return middleName;
	}

	public void setMiddleName(String middleName)
	{
		this.middleName = middleName;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getInn()
	{
		return inn;
	}

	public void setInn(String inn)
	{
		this.inn = inn;
	}

	public String getDateOfIssue()
	{
		return dateOfIssue;
	}

	public void setDateOfIssue(String dateOfIssue)
	{
		this.dateOfIssue = dateOfIssue;
	}

	public String getDepartment()
	{
		return department;
	}

	public void setDepartment(String department)
	{
		this.department = department;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getPassSeria()
	{
		return passSeria;
	}

	public void setPassSeria(String passSeria)
	{
		this.passSeria = passSeria;
	}

	public String getPassNumber()
	{
		return passNumber;
	}

	public void setPassNumber(String passNumber)
	{
		this.passNumber = passNumber;
	}

	public boolean isUseInMT()
	{
		return useInMT;
	}

	public void setUseInMT(boolean useInMT)
	{
		this.useInMT = useInMT;
	}

	/**
	 * super.clone copies each field, and sharing the String references is harmless because strings
	 * are immutable. The class implements Cloneable, so the catch only wraps the checked
	 * exception.
	 */
	@Override
	public PersonalData clone()
	{
		try
		{
			return (PersonalData) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts at 1 and, for each field, multiplies by 31 and adds that field's hash, with null
	 * counting as 0; int overflow wraps silently and only scrambles the value. With every field
	 * null and useInMT false, the result is 31^12 + 1237 reduced to an int. Equal fields always
	 * give equal hashes, but different fields can collide, so in rare cases a change gives the
	 * same number.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((lastName == null) ? 0 : lastName.hashCode());
		result = prime * result + ((firstName == null) ? 0 : firstName.hashCode());
		result = prime * result + ((middleName == null) ? 0 : middleName.hashCode());
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + ((inn == null) ? 0 : inn.hashCode());
		result = prime * result + ((dateOfIssue == null) ? 0 : dateOfIssue.hashCode());
		result = prime * result + ((department == null) ? 0 : department.hashCode());
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((passSeria == null) ? 0 : passSeria.hashCode());
		result = prime * result + ((passNumber == null) ? 0 : passNumber.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (useInMT ? 1231 : 1237);
		return result;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		lastName = getAttValue("lastName", parser);
		firstName = getAttValue("firstName", parser);
		middleName = getAttValue("middleName", parser);
		country = getAttValue("country", parser);
		email = getAttValue("email", parser);
		inn = getAttValue("inn", parser);
		dateOfIssue = getAttValue("dateOfIssue", parser);
		department = getAttValue("departmentName", parser);
		address = getAttValue("address", parser);
		passSeria = getAttValue("passSeria", parser);
		passNumber = getAttValue("passNumber", parser);
		// Boolean.parseBoolean yields true only for "true" in any letter case; a missing or
		// different value gives false.
		useInMT = Boolean.parseBoolean(getAttValue("useInMT", parser));
		if (debug)
			parser.print(getTag() + "|" + lastName + " " + firstName + " " + middleName);

		boolean cont = true;
		while (cont)
		{
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG && parser.getName().equals(getTag()))
				cont = false;
			else if (eventType == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");
		}
		return this;
	}

	public String getTag()
	{
		return "personalData";
	}
}
