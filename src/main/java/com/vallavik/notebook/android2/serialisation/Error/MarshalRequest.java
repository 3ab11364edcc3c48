/*
 * Plugs the ErrorReq and FeedbackReq request objects into a ksoap2 envelope. The register methods
 * map each class to this marshal, and writeInstance then hands the object to its own marshall. It
 * only writes; readInstance returns null.
 */
package com.vallavik.notebook.android2.serialisation.Error;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalRequest implements Marshal {
	/** {@inheritDoc} */
	public Object readInstance(KXmlParser2 parser, String namespace,
			String name, PropertyInfo expected) throws IOException, XmlPullParserException {
		return null;
	}

	public void registerError(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.payments.example/NBAPI",
				"ErrorReq", ErrorReq.class, this);
	}
	
	public void registerFeedback(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.payments.example/NBAPI",
				"FeedbackReq", FeedbackReq.class, this);
	}

	/** {@inheritDoc} */
	public void writeInstance(XmlSerializer writer, Object req) throws IOException {
		// Objects of any other type write nothing; a failure inside marshall is printed and
		// rethrown wrapped in an IOException, the only checked exception this method declares.
		try {
			if (req instanceof ErrorReq) {
				((ErrorReq) req).marshall(writer);
			} else if(req instanceof FeedbackReq) {
				((FeedbackReq) req).marshall(writer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
}
