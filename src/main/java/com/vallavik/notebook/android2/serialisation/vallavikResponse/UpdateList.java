/*
 * Collects operator ids from an update-operators block into two lists, one for operator entries
 * and one for operatorDelete entries. initialize scans start tags and appends the first
 * attribute's value of each entry that has any attribute. It stops at an end tag named either
 * updateList or updateOperatorsList. equals and hashCode cover both lists.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateList extends ResponseMessageBase
{

	private static final long serialVersionUID = 172831226693793558L;
	/**
	 * Created on the first entry, so it is null when the block has none; equals treats null and an
	 * empty list set through the setter as different.
	 */
	private ArrayList<String> operators;
	private ArrayList<String> operatorsDelete;

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Lists hash and compare element by element in order, so the same ids in another order
		// give unequal objects.
		result = prime * result + ((operators == null) ? 0 : operators.hashCode());
		result = prime * result + ((operatorsDelete == null) ? 0 : operatorsDelete.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UpdateList other = (UpdateList) obj;
		if (operators == null)
		{
			if (other.operators != null)
				return false;
		}
		else if (!operators.equals(other.operators))
			return false;
		if (operatorsDelete == null)
		{
			if (other.operatorsDelete != null)
				return false;
		}
		else if (!operatorsDelete.equals(other.operatorsDelete))
			return false;
		return true;
	}

	public ArrayList<String> getOperators()
	{
		return operators;
	}

	public void setOperators(ArrayList<String> operators)
	{
		this.operators = operators;
	}

	public ArrayList<String> getOperatorsDelete()
	{
		return operatorsDelete;
	}

	public void setOperatorsDelete(ArrayList<String> operatorsDelete)
	{
		this.operatorsDelete = operatorsDelete;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		boolean cont = true;

		while (cont)
		{
			int eventType = parser.next();
			String localName = parser.getName();

			if (eventType == XmlPullParser.START_TAG)
			{
				// Only attribute 0 is read, whatever its name, and an entry with no attributes is
				// skipped. Example: <operator id="7"/> adds "7".
				if (localName.equals("operator") && parser.getAttributeCount() > 0)
				{
					if (operators == null)
						operators = new ArrayList<String>();
					operators.add(parser.getAttributeValue(0));
				}
				else if (localName.equals("operatorDelete") && parser.getAttributeCount() > 0)
				{
					if (operatorsDelete == null)
						operatorsDelete = new ArrayList<String>();
					operatorsDelete.add(parser.getAttributeValue(0));
				}
			}else if (eventType == XmlPullParser.END_TAG)
			{
				// Either name ends the loop; UpdateData hands this parser the updateOperatorsList
				// element.
				if (localName.equals("updateList") || localName.equals("updateOperatorsList"))
				{
					cont = false;
				}
			}
			else if (eventType == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("updateOperatorsList is not closed");

		}
		// Returns null; results are read through getOperators and getOperatorsDelete.
		return null;
	}

}
