/*
 * Turns ErrorResp and FeedbackResp elements of a ksoap2 response into objects. The register
 * methods map each element name to this marshal, and readInstance picks the class by element name.
 * It only reads; writeInstance writes nothing.
 */
package com.vallavik.notebook.android2.serialisation.Error;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlSerializer;

public class MarshalResponse implements Marshal {
	/** {@inheritDoc} */
	public Object readInstance(KXmlParser2 parser, String namespace,
			String name, PropertyInfo expected) {
		ErrorResp errorResp;
		FeedbackResp feedbackResp;
		// Any element name other than ErrorResp is parsed as a FeedbackResp. Parse failures are
		// handled inside parse, so the returned object may be only partly filled.
		if (name.equals("ErrorResp")) {
			errorResp = new ErrorResp();
			errorResp.parse(parser);
			return errorResp;
		} else {
			feedbackResp = new FeedbackResp();
			feedbackResp.parse(parser);
			return feedbackResp;
		}
	}

	/** {@inheritDoc} */
	public void writeInstance(XmlSerializer writer, Object req)
			throws IOException {
	}
	
	public void registerError(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.payments.example/ErrorNBAPI",
				"ErrorResp", ErrorResp.class, this);
	}
	
	public void registerFeedback(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.payments.example/ErrorNBAPI",
				"FeedbackResp", FeedbackResp.class, this);
	}
}
