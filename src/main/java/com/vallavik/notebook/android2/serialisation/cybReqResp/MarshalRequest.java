/*
 * Lets the SOAP envelope write VallavikRequest objects. Registration maps the request type and its
 * element name in the service namespace to this marshal, and writing hands the serializer to the
 * request's own marshall method. Reading builds nothing and returns null.
 */
package com.vallavik.notebook.android2.serialisation.cybReqResp;

import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalRequest implements Marshal {

    @Override
    public Object readInstance(KXmlParser2 parser, String namespace, String name,
                               PropertyInfo expected) throws IOException, XmlPullParserException {
        return null;
    }


    @Override
    public void registerError(SoapSerializationEnvelope envelope) {
        // Binds VallavikRequest to this marshal, so the envelope sends that type's serialization
        // here.
        envelope.addMapping("http://www.vallavik.com/NBAPI", "VallavikRequest",
                VallavikRequest.class, this);

    }

    @Override
    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        try {
            ((VallavikRequest) obj).marshall(writer);
        } catch (Exception e) {
            // Wraps any failure from marshall, checked or unchecked, so callers only need to
            // handle IOException.
            throw new IOException(e);
        }
    }

}
