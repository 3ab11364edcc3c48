// Stand-in for the modified ksoap2 Marshal: reads/writes one mapped body element.
package org.ksoap2.serialization;

import java.io.IOException;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {
	Object readInstance(KXmlParser2 parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException;

	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	void registerError(SoapSerializationEnvelope envelope);
}
