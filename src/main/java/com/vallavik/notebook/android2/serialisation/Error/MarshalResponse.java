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
		ErrorResp resp;
		FeedbackResp resp2;
		if (name.equals("ErrorResp")) {
			resp = new ErrorResp();
			resp.parse(parser);
			return resp;
		} else {
			resp2 = new FeedbackResp();
			resp2.parse(parser);
			return resp2;
		}
	}

	/** {@inheritDoc} */
	public void writeInstance(XmlSerializer writer, Object req)
			throws IOException {
	}
	
	public void registerError(SoapSerializationEnvelope envelope2) {
		envelope2.addMapping("http://www.payments.example/ErrorNBAPI",
				"ErrorResp", ErrorResp.class, this);
	}
	
	public void registerFeedback(SoapSerializationEnvelope envelope2) {
		envelope2.addMapping("http://www.payments.example/ErrorNBAPI",
				"FeedbackResp", FeedbackResp.class, this);
	}
}
