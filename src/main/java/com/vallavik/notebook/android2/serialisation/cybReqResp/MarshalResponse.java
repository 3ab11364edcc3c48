/*
 * Lets the SOAP envelope build VallavikResponse objects from incoming XML: a fresh response is
 * given the parser and reads its own content. Writing a response emits nothing.
 */
package com.vallavik.notebook.android2.serialisation.cybReqResp;

import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlSerializer;

public class MarshalResponse implements Marshal{

    public Object readInstance(KXmlParser2 parser, String namespace, String name,
                               PropertyInfo expected) {
        VallavikResponse response = new VallavikResponse();
        // The response reads from wherever the parser currently stands, because this method does
        // not move the parser before handing it over.
        response.parse(parser);
        return response;
    }

    public void registerError(SoapSerializationEnvelope envelope) {
        envelope.addMapping("http://www.vallavik.com/NBAPI", "VallavikResponse",
                VallavikResponse.class, this);
    }

    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
    }

}
