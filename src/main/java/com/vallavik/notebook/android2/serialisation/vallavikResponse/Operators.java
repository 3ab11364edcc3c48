/*
 * Keeps the operators read from an operators element, both in an ordered list and in a map by id,
 * plus an optional deleteOperators block. initialize reads the optional size attribute and parses
 * each operator child. It prints a progress percentage when size is known, passes each operator to
 * the parser's frame, and logs the start time, end time and duration of parsing. After parsing,
 * size holds the attribute value when one was given, otherwise the number of operators parsed. add
 * then keeps the list, map and size in step.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Класс для хранения массива своих операторов
 * 
 */
public class Operators extends ResponseMessageBase implements Serializable
{

	private static final long serialVersionUID = -5553656090076992583L;

	/**
	 * With repeated ids the list keeps every entry while mOperators keeps only the last one put.
	 */
	private ArrayList<Operator> operators = new ArrayList<Operator>(); 
	private DeleteMultiple deleteOperators;
	
	private HashMap <String, Operator> mOperators = new HashMap <String, Operator> (); 
	
	/**
	 * Set from the size attribute or, without it, from the parsed count; add raises it by one per
	 * new id.
	 */
	private int size = 0;

	public ArrayList<Operator> getOperators() 
	{
		return operators;
	}
	
	public DeleteMultiple getDeleteOperators()
	{
		return deleteOperators;
	}
	public void setDeleteOperators( DeleteMultiple deleteOperators )
	{
		this.deleteOperators = deleteOperators;
	}

	public Operator getOperator(String id)
	{
		return mOperators.get( id );
	}
	
	/**
	 * The map and deleteOperators are left out of hashCode and equals; instances with equal lists
	 * and equal size are equal.
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((operators == null) ? 0 : operators.hashCode());
		result = prime * result + size;
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Operators))
			return false;
		Operators other = (Operators) obj;
		if (operators == null) 
		{
			if (other.operators != null)
				return false;
		} 
		else if (!operators.equals(other.operators))
			return false;
		if (size != other.size)
			return false;
		return true;
	}

	public int getSize() 
	{
		return size;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException 
	{
		boolean cont = true, nosize = true;
		int eventType;
		String localName;
		int procent = 0, preProc;

		if ( containsAtt("size", parser) ) 
		{
			// A non-numeric size attribute makes parseInt throw NumberFormatException.
			size = Integer.parseInt( parser.getAttributeValue( getAttNum("size", parser ) ) );
			nosize = false;
		}
	
		
		if (debug) 
		{
			parser.print(getTag() + "|" + "start");
		}

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdfm = new SimpleDateFormat("mm");
		int mins, mine;
		mins = Integer.parseInt(sdfm.format(cal.getTime()).toString());
		
		SimpleDateFormat sdfh = new SimpleDateFormat("HH");
		// The same shift is applied to the end hour below, so it cancels out in the computed
		// duration.
		int hs, he = Integer.parseInt(sdfh.format(cal.getTime()).toString()) + 4; 
		// к полученным значениям часов добавляем 4 часа
		hs = he;
		
		SimpleDateFormat sdfs = new SimpleDateFormat("ss");
		int se, ss;
		ss = Integer.parseInt(sdfs.format(cal.getTime()).toString());
		
		parser.print(getTag() + "|" + "Parsing \"operators\" started at " + pad(hs) + ":" +  pad(mins) + ":" + pad(ss));
		
		while (cont) 
		{

			eventType = parser.next();
			
			if (eventType == XmlPullParser.START_TAG) 
			{
				localName = parser.getName();
				
				if ( localName.equals("operator") ) 
				{
					Operator op = new Operator();
					op.initialize(parser, debug );
					mOperators.put( op.getId(), op );
					
					operators.add(op);
					
					if( !nosize )
					{
					    // The percentage is truncated; e.g. with size 8 the first operator gives
					    // 12 and the second 25, and a line is printed only when the value rises.
					    preProc = (int)(((double)operators.size()/size)*100);
					    if( preProc > procent )
					    {
						    procent = preProc;
						    parser.print(getTag() + "|" + procent + "%");
					    }
					}
					
					// Each operator is also handed to the parser's frame, and the frame's
					// copying-operator id is then cleared.
					parser.getFrame().put( null, op, true );
					parser.getFrame().setCopyingOperatorFromServerId( null );
				}else if( localName.equals( "deleteOperators" ) )
				{
					deleteOperators = new DeleteMultiple( "deleteOperators" );
					deleteOperators.initialize( parser, debug );
				}
			}
			else if (eventType == XmlPullParser.END_TAG) 
			{
				localName = parser.getName();

				if ( localName.equals( "operators" ) )
				{
					cont = false;
				}
			}
			else if (eventType == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");
		}
		cal = Calendar.getInstance();
		se = Integer.parseInt(sdfs.format(cal.getTime()).toString());
		mine = Integer.parseInt(sdfm.format(cal.getTime()).toString());
		he = Integer.parseInt(sdfh.format(cal.getTime()).toString()) + 4;
		String line = "";
		parser.print(getTag() + "|" + "Parsing \"operators\" ended at " + pad(he) + ":" + pad(mine) + ":" + pad(se));
		// A smaller end hour means the clock passed midnight, so a day is added.
		if (he < hs)
			he += 24;
		// Example: start 13:58:50 and end 14:00:05 give 0 + 60 - 58 = 2 minutes and 5 - 50 = -45
		// seconds. The borrow turns this into 1 minute and 15 seconds, printed as "01 minutes and
		// 15 seconds"; a zero duration prints empty text.
		mine = (int) (mine + ((double)he - hs)*60);
		mine = mine - mins;
		se = se - ss;
		if(se < 0)
		{
			mine--;
			se = 60 + se;
		}

		line = mine != 0 ? pad(mine) + " minutes" : "";
		line += se != 0 && mine != 0 ? " and " : "";
		line += se != 0 ? pad(se) + " seconds" : "";
		parser.print(getTag() + "|" + "Parsing \"operators\" lasted " + line);
		
		if( nosize )
			size=operators.size();
		

		return this;
	}

	/**
	 * Adds one leading zero below 10, so 7 becomes "07" and 42 stays "42".
	 */
	private String pad(int value) 
	{
		String svalue;
		if (value < 10) 
		{
			svalue = "0" + Integer.toString(value);
		} 
		else 
		{
			svalue = Integer.toString(value);
		}
		
		return svalue;
	}

	public String getTag() 
	{
		return "operators";
	}
	
	public boolean contains(String id) 
	{
        return mOperators.containsKey(id);
    }
	
	/**
	 * Replaces the first list entry with the same id in place and leaves size unchanged; otherwise
	 * appends and increments size. The map entry is overwritten in both cases.
	 */
	public void add(Operator obj)
	{
		boolean replace = false;
		for( int i=0; i<operators.size(); i++ )
		{
			Operator op = operators.get( i );
			if( op.getId().equals( obj.getId() ) )
			{
				operators.set( i, obj );
				replace = true;
				break;
			}
		}
		if( !replace )
		{
			operators.add( obj );
			size++;
		}
		
		mOperators.put( obj.getId(), obj );
	}
	
}
