/*
 * Reads a success element into message, balance and session strings with a small state machine. A
 * start tag for one of those three names selects which field the next text event fills. Any other
 * end tag sends the state back to START_MSG, so text outside those elements is dropped, and the
 * success end tag finishes the loop. Errors inside the loop are printed and skipped, while
 * reaching the document end throws.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Класс проверяет решен ли запрос
public class Success extends ResponseMessageBase
{
	private static final long serialVersionUID = 5001286529257896623L;

	// псевдо - enum хранит в данный момент времени. Находимся начале блока? между тегами
	private static class MessageStates extends TypeSafeEnum 
	{
		private static final long serialVersionUID = -3155849669984898351L;

		public static MessageStates START_MSG = new MessageStates("START_MSG");
		public static MessageStates MESSAGE = new MessageStates("MESSAGE");
		public static MessageStates BALANCE = new MessageStates("BALANCE");
		public static MessageStates SESSION = new MessageStates("SESSION");
		public static MessageStates END_MSG = new MessageStates("END_MSG");

		public MessageStates(String theName)
		{
			super(theName, MessageStates.class);
		}
	}

	/**
	 * initialize never resets this, so a second call on the same instance finds END_MSG and
	 * returns at once without reading.
	 */
	private MessageStates mCurrentState = MessageStates.START_MSG;

	private String message = null;
	private String balance = null;
	private String session = null;

	public String getMessage()
	{
		return message;
	}

	public String getBalance()
	{
		return balance;
	}

	public String getSession()
	{
		return session;
	}

	public void setMessage(String _message)
	{
		message = _message;
	}

	public void setBalance(String _balance)
	{
		balance = _balance;
	}

	public void setSession(String _session)
	{
		session = _session;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		while (mCurrentState != MessageStates.END_MSG)
		{
			int eventType = parser.next();
			String localName = parser.getName();
			// Checked before the try block so this exception escapes instead of being caught and
			// printed below.
			if (eventType == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("success is not closed");

			try
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					if (localName.equals("message"))
						mCurrentState = MessageStates.MESSAGE;
					else if (localName.equals("balance"))
						mCurrentState = MessageStates.BALANCE;
					else if (localName.equals("session"))
						mCurrentState = MessageStates.SESSION;
				}
				else if (eventType == XmlPullParser.TEXT)
				{
					// Example: for <message>OK</message>, the start tag sets MESSAGE, the text
					// event stores "OK", and the end tag returns to START_MSG so whitespace that
					// follows is not stored. If an element's text arrives as several text events,
					// the last one wins.
					if (mCurrentState == MessageStates.MESSAGE)
						message = parser.getText();
					else if (mCurrentState == MessageStates.BALANCE)
						balance = parser.getText();
					else if (mCurrentState == MessageStates.SESSION)
						session = parser.getText();
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					if (localName.equals("success"))
						mCurrentState = MessageStates.END_MSG;
					else
						mCurrentState = MessageStates.START_MSG;
				}
			}
			catch (Exception ex)
			{
				parser.print(ex.getLocalizedMessage());
				ex.printStackTrace();
			}
		}

		return this;
	}

	public String getTag()
	{
		return null;
	}
}
