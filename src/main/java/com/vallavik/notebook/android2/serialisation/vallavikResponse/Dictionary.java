/*
 * Builds a list of GroupOp entries, one per operator opening tag, each filled by passing the
 * parser to GroupOp.initialize so it consumes its own element.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class Dictionary extends ResponseMessageBase {
	private static final long serialVersionUID = 5626231591724018152L;
	private List<GroupOp> operators;
	public List<GroupOp> getOperators() {
		return operators;
	}
	public void setOperators(List<GroupOp> operators) {
		this.operators = operators;
	}
	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		int eventType = parser.getEventType();
		String localName = "";
		// A fresh list on every call, so repeated calls don't add up. If the parser already sits
		// on a closing tag, the loop never runs and the list stays empty.
		operators = new ArrayList<GroupOp>();
		// Ends at the first closing tag that next() returns here, since closing tags read inside
		// GroupOp.initialize are not seen. It also ends after a nested opening tag named
		// dictionary.
		while(!localName.equals("dictionary") && eventType!=KXmlParser2.END_TAG){
			eventType = parser.next();
			if(eventType == KXmlParser2.START_TAG){
				localName = parser.getName();				
				if(localName.equals("operator")){
					GroupOp cur = new GroupOp();
					cur.initialize(parser, debug);
					operators.add(cur);
				} 
			} else if(eventType == KXmlParser2.END_DOCUMENT){
				throw new XmlPullParserException("dictionary is not closed");
			}
		}		
		return this;
	}
}
