// Stand-in for the modified ksoap2 KeepAliveHttpsTransportSE: POSTs the envelope over HTTPS and reads the answer into bodyIn.
package org.ksoap2.transport;

import com.vallavik.notebook.android2.Frame.Frame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParserException;

public class KeepAliveHttpsTransportSE {
	public boolean debug;
	private final URL url;
	private final int timeout;
	private final HostnameVerifier hostnameVerifier;

	public KeepAliveHttpsTransportSE(String host, int port, String file, int timeout, HostnameVerifier hostnameVerifier) {
		try {
			url = new URL("https", host, port, file);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		this.timeout = timeout;
		this.hostnameVerifier = hostnameVerifier;
	}

	/** bodyIn: the mapped Marshal's object, a SoapFault, or the HTTP status as Integer. */
	public void call(String soapAction, SoapSerializationEnvelope envelope, Frame frame)
			throws IOException, XmlPullParserException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		KXmlSerializer writer = new KXmlSerializer();
		writer.setOutput(bos, "UTF-8");
		envelope.write(writer);
		writer.flush();
		byte[] request = bos.toByteArray();
		if (envelope.verbose)
			frame.i("SOAP request to " + url + ": " + new String(request, "UTF-8"));

		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		if (hostnameVerifier != null)
			connection.setHostnameVerifier(hostnameVerifier);
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream os = connection.getOutputStream();
		os.write(request);
		os.close();

		int status = connection.getResponseCode();
		InputStream is = status == 200 ? connection.getInputStream() : connection.getErrorStream();
		byte[] response = new byte[0];
		if (is != null) {
			bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1;)
				bos.write(buf, 0, n);
			is.close();
			response = bos.toByteArray();
		}
		if (envelope.verbose)
			frame.i("SOAP response " + status + ": " + new String(response, "UTF-8"));

		if (status == 200) {
			envelope.bodyIn = envelope.parse(new ByteArrayInputStream(response), false);
		} else {
			Object fault = null;
			try {
				fault = envelope.parse(new ByteArrayInputStream(response), true);
			} catch (Exception e) {
				// not a SOAP answer: the status is all there is
			}
			envelope.bodyIn = fault instanceof SoapFault ? fault : Integer.valueOf(status);
		}
	}
}
