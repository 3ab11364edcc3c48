/*
 * Reads one payment element into string fields. initialize first reads eight attributes in a fixed
 * order. It then walks the child events with a small state machine: a name, operatorName or
 * description start tag chooses which field the next text event fills, a fields child is parsed by
 * RecordFields, and the closing payment tag ends the loop. Every value is kept as the text read,
 * without conversion.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Класс для хранения платежей для конкретного пользователя
 * 
 */
public class Payment extends PaymentType implements Serializable
{

	private static final long serialVersionUID = 3814009863728734427L;
	/**
	 * Kept in the instance and left at END_MSG after parsing, so a later initialize on the same
	 * object reads the attributes but skips the child loop.
	 */
	private MessageStates mCurrentState = MessageStates.START_MSG;
	/**
	 * paymentId and operatorId start as empty strings and the other text fields as null until
	 * initialize assigns them.
	 */
	private String paymentId = new String();
	private String decommisioned = null;
	private String number = null;
	private String time = null;
	private String operatorName = null;
	private String operatorId = new String();
	private String balance = null;
	private String status = null;
	private String name = null;
	private String description = null;
	private String amount;
	/**
	 * Replaced by a fresh instance whenever a fields child is found.
	 */
	private RecordFields fields = new RecordFields();	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPaymentId() {
		return paymentId;
	}
	
	public String getNumber() {
		return number;
	}
	
	
	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public void setDecommisioned(String date) {
		this.decommisioned = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFields(RecordFields fields) {
		this.fields = fields;
	}

	// состояния для парсера
	private static class MessageStates extends TypeSafeEnum 
	{
		private static final long serialVersionUID = -6543102492223296463L;
		public static MessageStates START_MSG = new MessageStates( "START_MSG" );
		public static MessageStates NAME = new MessageStates( "NAME" );
		public static MessageStates OPERATORNAME = new MessageStates( "OPERATORNAME" );
		public static MessageStates DESCRIPTION = new MessageStates( "DESCRIPTION" );
		public static MessageStates END_MSG = new MessageStates( "END_MSG" );

		public MessageStates(String name) 
		{
			super(name, MessageStates.class);
		}
	}
	
	public String getDecommisioned() 
	{
		return decommisioned;
	}

	public String getTime() 
	{
		return time;
	}

	public String getOperatorName() 
	{
		return operatorName;
	}

	public String getOperatorId() 
	{
		return operatorId;
	}

	public String getBalance() 
	{
		return balance;
	}

	public String getStatus() 
	{
		return status;
	}

	public RecordFields getFields() 
	{
		return fields;
	}

	public String getAmount() 
	{
		return amount;
	}

	public String getName() 
	{
		return name;
	}

	/**
	 * Заполняем поля из XML документа в следующей последовательности:
	 * paymentId number decommisioned time operatorId balance status amount. Необязательные 
	 * поля (рассматриваем их напоследок) : name, operatorName,
	 * description, fields
	 * 
	 */ 
	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException 
	{
		int eventType;
		String localName;

		if (debug) 
		{
			parser.print(this.getTag() + "|" + "start");
		}
	
		// All attributes are read while the parser still sits on the payment start tag, before any
		// next call moves it.
		paymentId = parser.getAttributeValue(getAttNum("paymentId", parser));
		if (debug) 
		{
			parser.print(getTag() + "|" + "paymentId=" + paymentId);
		}
		
		number = parser.getAttributeValue(getAttNum("number", parser));
		if (debug) 
		{
			parser.print(getTag() + "|" + "date=" + number);
		}
		
		decommisioned = parser.getAttributeValue(getAttNum("decommisioned", parser));
		if (debug) 
		{
			parser.print(getTag() + "|" + "date=" + decommisioned);
		}
		
		time = parser.getAttributeValue(getAttNum("time", parser));
		if (debug) 
		{
			parser.print(getTag() + "|" + "time=" + time);
		}
				
		operatorId = parser.getAttributeValue(getAttNum("operatorId", parser));
		if (debug) 
		{
			parser.print(getTag() + "|" + "operatorId=" + operatorId);
		}
		
		balance = parser.getAttributeValue(getAttNum("balance", parser));
		if (debug) 
		{
			parser.print(getTag() + "|" + "balance=" + balance);
		}
		
		status = parser.getAttributeValue(getAttNum("status", parser));
		if (debug) 
		{
			parser.print(getTag() + "|" + "status=" + status);
		}
		
		amount = parser.getAttributeValue(getAttNum("amount", parser));
		
		if (debug) 
		{
			parser.print(getTag() + "|" + "amount=" + amount);
		}

		// Only the direct text of name, operatorName and description is kept; e.g. in
		// <name><b/>Bob</name> the end of b resets the state and Bob is dropped.
		while (mCurrentState != MessageStates.END_MSG) 
		{
			eventType = parser.next();
			
			if (eventType == XmlPullParser.START_TAG) 
			{
				localName = parser.getName();
				if ( localName.equals("fields") ) 
				{
					// Any earlier RecordFields, including the default one, is discarded, so a
					// second fields child replaces the first.
					fields = new RecordFields();
					fields.initialize(parser, debug);
				}
				else if ( localName.equals("name") ) 
				{
					mCurrentState = MessageStates.NAME;
				}
				else if ( localName.equals("operatorName") ) 
				{
					mCurrentState = MessageStates.OPERATORNAME;
				}
				else if ( localName.equals("description") )
				{
					mCurrentState = MessageStates.DESCRIPTION;
				}
			}
			else if (eventType == XmlPullParser.TEXT) 
			{
				if (mCurrentState == MessageStates.NAME) 
				{
					// Each text event overwrites the field, so the last text event inside the
					// element wins.
					name = parser.getText();
				} 
				else if (mCurrentState == MessageStates.OPERATORNAME) 
				{
					operatorName = parser.getText();
				} 
				else if (mCurrentState == MessageStates.DESCRIPTION) 
				{
					description = parser.getText();
				}
			}
			else if (eventType == XmlPullParser.END_TAG) 
			{
				localName = parser.getName();
				if( localName.equals("payment") ) 
				{
					mCurrentState = MessageStates.END_MSG;
				}
				else
				{
					// Resetting on every other end tag keeps whitespace between elements from
					// overwriting name, operatorName or description.
					mCurrentState = MessageStates.START_MSG;
				}
			}
			else if (eventType == XmlPullParser.END_DOCUMENT) 
			{
				// Running out of input before the closing payment tag throws.
				throw new XmlPullParserException(getTag() + " is not closed");
			}
		}
		return this;
	}
	
	public String getTag() 
	{
		return "payment";
	}
}
