// Stand-in for the modified ksoap2 SoapSerializationEnvelope: writes the SOAP 1.1 request and reads the answer through the mapped Marshals.
package org.ksoap2.serialization;

import com.vallavik.notebook.android2.Frame.Frame;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean verbose;
	private final Frame frame;
	private final ArrayList<Mapping> mappings = new ArrayList<Mapping>();

	private static class Mapping {
		String namespace;
		String name;
		Class<?> clazz;
		Marshal marshal;
	}

	public SoapSerializationEnvelope(int version, Frame frame) {
		super(version);
		this.frame = frame;
	}

	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		Mapping m = new Mapping();
		m.namespace = namespace;
		m.name = name;
		m.clazz = clazz;
		m.marshal = marshal;
		mappings.add(m);
	}

	/** The Marshal writes the body element itself (tag and xmlns). */
	public void write(XmlSerializer writer) throws IOException {
		Marshal marshal = null;
		for (Mapping m : mappings) {
			if (m.clazz.isInstance(bodyOut)) {
				marshal = m.marshal;
				break;
			}
		}
		// Unlike ksoap2, which can also write a SoapObject body without a Marshal, a body class
		// with no mapping fails here. No Header element is written and only the soap prefix is
		// declared, whereas ksoap2's SoapEnvelope.write always writes a Header.
		if (marshal == null)
			throw new IOException("No marshal for " + bodyOut);
		writer.startDocument("UTF-8", null);
		writer.setPrefix("soap", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Body");
		marshal.writeInstance(writer, bodyOut);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.endDocument();
	}

	/**
	 * Reads the Body's first element: a Fault as SoapFault, else (unless faultOnly) the result of
	 * the Marshal mapped to its name, called with the parser on the element's START_TAG.
	 */
	public Object parse(InputStream in, boolean faultOnly) throws IOException, XmlPullParserException {
		KXmlParser2 parser = new KXmlParser2(frame, verbose);
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName()))
			skip(parser);
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		if (parser.nextTag() != XmlPullParser.START_TAG)
			return null;
		String namespace = parser.getNamespace();
		String name = parser.getName();
		if (ENV.equals(namespace) && "Fault".equals(name))
			return readFault(parser);
		if (faultOnly)
			return null;
		for (Mapping m : mappings) {
			if (m.name.equals(name) && (m.namespace.equals(namespace) || "".equals(namespace)))
				return m.marshal.readInstance(parser, namespace, name, null);
		}
		throw new IOException("No marshal for {" + namespace + "}" + name);
	}

	private SoapFault readFault(KXmlParser2 parser) throws IOException, XmlPullParserException {
		SoapFault fault = new SoapFault();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("faultcode"))
				fault.faultcode = parser.nextText();
			else if (name.equals("faultstring"))
				fault.faultstring = parser.nextText();
			else if (name.equals("faultactor"))
				fault.faultactor = parser.nextText();
			else
				skip(parser);
		}
		return fault;
	}

	private void skip(KXmlParser2 parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG)
				depth++;
			else if (event == XmlPullParser.END_TAG)
				depth--;
		}
	}
}
