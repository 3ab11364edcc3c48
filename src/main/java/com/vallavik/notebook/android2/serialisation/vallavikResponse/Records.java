/*
 * Holds the records parsed from a records element together with an optional set of record
 * deletions, and offers lookup, replacement and removal by record id. initialize reads record
 * children into Record objects and a deleteRecords child into a DeleteMultiple. Afterwards, add
 * replaces records by id and delete removes them.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Records extends ResponseMessageBase implements Serializable {
	private static final long serialVersionUID = -7112294642707616677L;
	private ArrayList<Record> records=new ArrayList<Record>();
	public ArrayList<Record> getRecords(){
		return records;
	}
	private DeleteMultiple deleteRecords;
	

	
	public DeleteMultiple getDeleteRecords() {
		return deleteRecords;
	}

	public void setDeleteRecords(DeleteMultiple deleteRecords) {
		this.deleteRecords = deleteRecords;
	}

	public Records() {
	}
	/**
	 * Only records takes part; deleteRecords is ignored by both hashCode and equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((records == null) ? 0 : records.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Records))
			return false;
		Records other = (Records) obj;
		if (records == null) {
			if (other.records != null)
				return false;
		} else if (!records.equals(other.records))
			return false;
		return true;
	}
	/**
	 * Removes every record with rec's id, then appends rec at the end. After a removal the inner
	 * loop still advances and skips the element that shifted into index i, so the outer loop
	 * repeats until contains finds no match. Example: [A, A, B] plus A gives [A, B], then [B],
	 * then [B, A]. A rec with a null id removes nothing, since contains is false for null.
	 */
	public void add(Record rec)
	{
		
		while(contains(rec.getRecordId()))
		{
			for (int i=0;i<records.size();i++)
			{
				Record r=records.get(i);
				if (rec.getRecordId().equals(r.getRecordId()))
				{
					records.remove(i);
				}
			}
		}
		records.add(rec);
	}
	private ArrayList<Record> getRecords(String id)
	{
		ArrayList<Record> recs=new ArrayList<Record>();
		for (int i=0;i<records.size();i++)
			if (records.get(i).getRecordId().equals(id))
				recs.add(records.get(i));
		return recs;
	}
	/**
	 * True when some record has both this record id and operator id.
	 */
	private boolean contains(String recId,String opId)
	{
		ArrayList<Record> recs=getRecords(recId);
		boolean ret=false;
		for (int i=0;i<recs.size();i++)
			if (recs.get(i).getOperatorId().equals(opId))
			{
				ret=true;
				break;
			}
		return ret;
	}
	/**
	 * Returns the index of the first record matching both ids, or -1.
	 */
	private int containsInt(String recId,String opId)
	{
		int ret=-1;
		for (int i=0;i<records.size();i++)
			if (records.get(i).getOperatorId().equals(opId)&&records.get(i).getRecordId().equals(recId))
			{
				ret=i;
				break;
			}
		return ret;
	}
	
	/**
	 * A null id on either side never matches, so contains(null) is false.
	 */
	public boolean contains(String recId)
	{
		boolean ret=false;
		for (int i=0;i<records.size();i++)
		{
			Record r=records.get(i);
			if (r!=null&&recId!=null&&r.getRecordId()!=null)
				if (r.getRecordId().equals(recId))
				{
					ret=true;
					break;
				}
		}
		return ret;
	}
	
	// Removes every record with the given id; a null or empty id matches records without an id.
	public boolean delete(String recId)
	{
		boolean ret=false;
		boolean clear=false;
		// Each pass removes at most one match and breaks out at once, because removing during the
		// for-each would make its iterator throw ConcurrentModificationException; the second scan
		// decides whether another pass is needed. For [A, B, A], deleting A takes two passes and
		// returns true.
		while (!clear)
		{
			for (Record r:records)
			{
				if (
					(
					(r.getRecordId()==null||r.getRecordId().equals(""))&&
					(recId==null||recId.equals(""))
					)
					|| (r.getRecordId()!=null&&r.getRecordId().equals(recId))
				
					)
				{
					records.remove(r);
					ret=true;
					break;
				}
					
			}
			clear=true;
			for (Record r:records)
				if (
						((r.getRecordId()==null||r.getRecordId().equals(""))&&
						(recId==null||recId.equals("")))||
						(
						r.getRecordId()!=null&&r.getRecordId().equals(recId)
						)
					)
					{
				clear=false;
				break;
					}
		}
		return ret;
	}

	public void setRecords(ArrayList<Record> records) {
		this.records = records;
	}
	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		boolean _continue=true;
		if (debug)
			parser.print(getTag() + "|" + "start");
		int eventType;
		while (_continue) {
			eventType=parser.next();
			// Read for every event but used only under START_TAG and END_TAG, where it names the
			// element.
			String localName = parser.getName();
			if (eventType==XmlPullParser.START_TAG){
				try
				{
					if (localName.equals("record"))
					{
						// Appended directly rather than through add, so records with duplicate ids
						// in the input are all kept.
						Record record=new Record();
						record.initialize(parser, debug);
						records.add(record);
					}
					else if (localName.equals("deleteRecords"))
					{
						deleteRecords=new DeleteMultiple("deleteRecords");
						deleteRecords.initialize(parser, debug);
					}
				}catch (Exception e) { 
					// A child that fails to parse is printed and skipped, and the loop continues
					// with the next event.
					parser.print(e.getLocalizedMessage());
					e.printStackTrace(); 
				}

			}
			else if (eventType==XmlPullParser.END_TAG){
				if (localName.equals("records"))
					_continue=false;
			}
			else if (eventType==XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");
			
		}
		
		return this;
	}
	@Override
	public String getTag() {
		return "records";
	}

}
