/*
 * Reads an update payload: version and date attributes from the opening updateData tag, then
 * optional child sections, each parsed by its own type's initialize. The loop matches sections by
 * start tag name, builds a new object and hands it the parser. It exits at the updateData end tag,
 * and unrecognised elements are stepped over. Sections absent from the input stay null. equals and
 * hashCode cover every field, so two updates match only when all sections and both attributes
 * match.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateData extends ResponseMessageBase
{

	private static final long serialVersionUID = 485978466474908502L;

	/**
	 * Each section is null until its element appears; a repeated element overwrites the earlier
	 * object.
	 */
	private Operators operators;
	private Groups groups;
	private Colours colours;
	private Countries countries;
	private Records records;
	private PersonalData personalData;
	private UpdateList updateList;
	private Dictionary dictionary;
	/**
	 * Kept as the raw attribute string, not parsed.
	 */
	private String date;
	private Group barCodes;
	/**
	 * Taken from the first attribute by position, not by name.
	 */
	private String version;

	public Group getBarCodes()
	{
		return barCodes;
	}

	public void setBarCodes(Group barCodes)
	{
		this.barCodes = barCodes;
	}

	public Dictionary getDictionary()
	{
		return dictionary;
	}

	public void setDictionary(Dictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	public String getDate()
	{
		return date;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public Records getRecords()
	{
		return records;
	}

	public void setRecords(Records records)
	{
		this.records = records;
	}

	public PersonalData getPersonalData()
	{
		return personalData;
	}

	public void setPersonalData(PersonalData personalData)
	{
		this.personalData = personalData;
	}

	public UpdateList getUpdateList()
	{
		return updateList;
	}

	public void setUpdateList(UpdateList updateList)
	{
		this.updateList = updateList;
	}

	@Override
	public int hashCode()
	{
		// Multiplies by 31 and adds each field's hash in turn, with null counting as 0, over the
		// same fields equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((barCodes == null) ? 0 : barCodes.hashCode());
		result = prime * result + ((colours == null) ? 0 : colours.hashCode());
		result = prime * result + ((countries == null) ? 0 : countries.hashCode());
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((dictionary == null) ? 0 : dictionary.hashCode());
		result = prime * result + ((groups == null) ? 0 : groups.hashCode());
		result = prime * result + ((operators == null) ? 0 : operators.hashCode());
		result = prime * result + ((personalData == null) ? 0 : personalData.hashCode());
		result = prime * result + ((records == null) ? 0 : records.hashCode());
		result = prime * result + ((updateList == null) ? 0 : updateList.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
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
		// Null on one side matches only null on the other; otherwise each field's own equals
		// decides.
		UpdateData other = (UpdateData) obj;
		if (barCodes == null)
		{
			if (other.barCodes != null)
				return false;
		}
		else if (!barCodes.equals(other.barCodes))
			return false;
		if (colours == null)
		{
			if (other.colours != null)
				return false;
		}
		else if (!colours.equals(other.colours))
			return false;
		if (countries == null)
		{
			if (other.countries != null)
				return false;
		}
		else if (!countries.equals(other.countries))
			return false;
		if (date == null)
		{
			if (other.date != null)
				return false;
		}
		else if (!date.equals(other.date))
			return false;
		if (dictionary == null)
		{
			if (other.dictionary != null)
				return false;
		}
		else if (!dictionary.equals(other.dictionary))
			return false;
		if (groups == null)
		{
			if (other.groups != null)
				return false;
		}
		else if (!groups.equals(other.groups))
			return false;
		if (operators == null)
		{
			if (other.operators != null)
				return false;
		}
		else if (!operators.equals(other.operators))
			return false;
		if (personalData == null)
		{
			if (other.personalData != null)
				return false;
		}
		else if (!personalData.equals(other.personalData))
			return false;
		if (records == null)
		{
			if (other.records != null)
				return false;
		}
		else if (!records.equals(other.records))
			return false;
		if (updateList == null)
		{
			if (other.updateList != null)
				return false;
		}
		else if (!updateList.equals(other.updateList))
			return false;
		if (version == null)
		{
			if (other.version != null)
				return false;
		}
		else if (!version.equals(other.version))
			return false;
		return true;
	}

	public Colours getColours()
	{
		return colours;
	}

	public void setColours(Colours colours)
	{
		this.colours = colours;
	}

	public Countries getCountries()
	{
		return countries;
	}

	public void setCountries(Countries countries)
	{
		this.countries = countries;
	}

	public Operators getOperators()
	{
		return operators;
	}

	public void setOperators(Operators operators)
	{
		this.operators = operators;
	}

	public Groups getGroups()
	{
		return groups;
	}

	public void setGroups(Groups groups)
	{
		this.groups = groups;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		// The parser must already be on the updateData start tag, because both attributes are read
		// before the first call to next.
		boolean cont = true;
			// The first attribute of the opening tag holds the version
			if (parser.getName().equals("updateData") && parser.getEventType() == XmlPullParser.START_TAG && parser.getAttributeCount() > 0)
				version = parser.getAttributeValue(0);

			// Date is found by name through the inherited helpers. Example: with version="3"
			// date="x", version gets "3" from attribute 0 and date gets "x". If date came first,
			// version would receive the date value too.
			if (containsAtt("date", parser))
				date = parser.getAttributeValue(getAttNum("date", parser));

		while (cont)
		{
			// getName gives null for text events; localName is compared only inside the tag
			// branches.
			int event = parser.next();
			String localName = parser.getName();

			if (event == XmlPullParser.START_TAG)
			{
				if (localName.equals("operators"))
				{
					operators = new Operators();
					operators.initialize(parser, debug);
				}
				else if (localName.equals("groups"))
				{
					groups = new Groups();
					groups.initialize(parser, debug);
				}
				else if (localName.equals("colors"))
				{
					colours = new Colours();
					colours.initialize(parser, debug);
				}
				else if (localName.equals("countries"))
				{
					countries = new Countries();
					countries.initialize(parser, debug);
				}
				else if (localName.equals("records"))
				{
					records = new Records();
					records.initialize(parser, debug);
				}
				else if (localName.equals("personalData"))
				{
					personalData = new PersonalData();
					personalData.initialize(parser, debug);
				}
				else if (localName.equals("updateOperatorsList"))
				{
					updateList = new UpdateList();
					updateList.initialize(parser, debug);
				}
				else if (localName.equals("dictionary"))
				{
					dictionary = new Dictionary();
					dictionary.initialize(parser, debug);
				}
				else if (localName.equals("barCodes"))
				{
					// Bar codes go into a generic Group named after the element.
					barCodes = new Group("barCodes");
					barCodes.initialize(parser, debug);
				}
			}
			else if (event == XmlPullParser.END_TAG)
			{
				if (localName.equals("updateData"))
				{
					cont = false;
				}
			}
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("updateData is not closed");
		}
		// Returns null, not this; callers read the parsed sections through the getters of the
		// instance they called.
		return null;
	}
}
