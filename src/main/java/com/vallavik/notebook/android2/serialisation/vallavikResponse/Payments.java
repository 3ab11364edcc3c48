/*
 * Parses a payments XML element into an ordered list of payment and top-up entries, along with
 * start and end balance strings, and merges further entries into that list. initialize reads the
 * two balances from the current start tag. It then pulls events until the closing payments tag,
 * handing each payment or topup child to a new Payment or TopUpHistory. add replaces an entry of
 * the same class and key in place, or appends when none matches.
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

public class Payments extends ResponseMessageBase implements Serializable {
	private static final long serialVersionUID = -9204373112528700257L;
	private ArrayList<PaymentType> payments=new ArrayList<PaymentType>();
	
	public ArrayList<PaymentType> getPayments(){
		return payments;
	}
	
	private String balanceStart;
	public String getBalanceStart() {
		return balanceStart;
	}

	public void setBalanceStart(String balanceStart) {
		this.balanceStart = balanceStart;
	}

	public String getBalanceEnd() {
		return balanceEnd;
	}

	public void setBalanceEnd(String balanceEnd) {
		this.balanceEnd = balanceEnd;
	}

	private String balanceEnd;
	
	public void setPayments(ArrayList<PaymentType> payments) {
		this.payments = payments;
	}

	/**
	 * Combines balanceEnd, balanceStart and payments in that order with the 31-multiplier scheme,
	 * nulls counting as 0, matching the fields equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((balanceEnd == null) ? 0 : balanceEnd.hashCode());
		result = prime * result
				+ ((balanceStart == null) ? 0 : balanceStart.hashCode());
		result = prime * result
				+ ((payments == null) ? 0 : payments.hashCode());
		return result;
	}

	/**
	 * Equal only to an object of exactly this class whose balances and payment list match element
	 * by element, a null matching only a null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Payments other = (Payments) obj;
		if (balanceEnd == null) {
			if (other.balanceEnd != null)
				return false;
		} else if (!balanceEnd.equals(other.balanceEnd))
			return false;
		if (balanceStart == null) {
			if (other.balanceStart != null)
				return false;
		} else if (!balanceStart.equals(other.balanceStart))
			return false;
		if (payments == null) {
			if (other.payments != null)
				return false;
		} else if (!payments.equals(other.payments))
			return false;
		return true;
	}

	public Payments() {
	}

	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		boolean _continue=true;
		if (debug)
			parser.print(getTag() + "|" + "start");
		// The balances come from the attributes of the payments start tag itself, so the parser
		// must sit on that tag when initialize is called.
		balanceStart=parser.getAttributeValue(getAttNum("balanceStart",parser));
		balanceEnd=parser.getAttributeValue(getAttNum("balanceEnd",parser));
		int eventType;
		while (_continue) {
			eventType=parser.next();
			String localName = parser.getName();
			if (eventType==XmlPullParser.START_TAG){
				try
				{
					// A payment child becomes a Payment and a topup child a TopUpHistory; any
					// other start tag is passed over.
					if (localName.equals("payment"))
					{
						if (payments==null)
							payments=new ArrayList<PaymentType>();
						Payment payment=new Payment();
						payment.initialize(parser, debug);
						payments.add(payment);
						continue;
					}
					if (localName.equals("topup")){
						if (payments==null)
							payments=new ArrayList<PaymentType>();
						TopUpHistory tp=new TopUpHistory();
						tp.initialize(parser, debug);
						payments.add(tp);
						continue;
					}
				}catch (Exception e) { 
					// A failure while parsing one child is printed and swallowed, so that entry is
					// left out and parsing goes on with the next event.
					parser.print(e.getLocalizedMessage());
					e.printStackTrace(); 
				}
				
			}
			else if (eventType==XmlPullParser.END_TAG){
				if (localName.equals("payments"))
					_continue=false;
			}
			else if (eventType==XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");
			
		}
		
		return this;
	}

	@Override
	public String getTag() {
		return "payments";
	}
	
	/**
	 * Replaces the first entry of exactly the same class with the same key: a Payment is keyed by
	 * its payment id, and anything else is compared as a TopUpHistory by time. For example, with
	 * [Payment id 7, topup], adding Payment id 7 overwrites index 0, while Payment id 8 is
	 * appended at index 2.
	 */
	public void add(PaymentType p)
	{
		boolean replaced=false;
		boolean payment=p instanceof Payment;
		if (payments==null)
			payments=new ArrayList<PaymentType>();
		for (int i=0;i<payments.size();i++)
		{
			PaymentType pt1=payments.get(i);
			// getClass equality rather than instanceof ensures the casts below see the same type
			// on both sides.
			if (pt1.getClass().equals(p.getClass()))
			{
				if (payment)
				{
					Payment p1=(Payment)p;
					Payment p2=(Payment)pt1;
					if (p2.getPaymentId().equals(p1.getPaymentId()))
					{
						payments.set(i, p);
						replaced=true;
						break;
					}
				}
				else
				{
					TopUpHistory t1=(TopUpHistory)p;
					TopUpHistory t2=(TopUpHistory)pt1;
					if (t1.getTime().equals(t2.getTime()))
					{
						payments.set(i, p);
						replaced=true;
						break;
					}
				}
				
			}
		}
		if (!replaced)
			payments.add(p);
	}

}
