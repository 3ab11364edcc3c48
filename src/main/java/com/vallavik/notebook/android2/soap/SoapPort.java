/*
 * Sends one VallavikRequest to the SOAP service over HTTPS and returns a VallavikResponse. request
 * builds a SOAP 1.1 envelope with the error types registered, picks the host from
 * frame.isDevServer(), and calls port 8443 with a 30-second timeout. It then turns a SoapFault
 * body, an Integer body or an exception from the call into an error response with code 59. A reply
 * that carries error code 9 goes to frame.sessionExpired, and a non-null result from that replaces
 * the reply.
 */
package com.vallavik.notebook.android2.soap;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.cybReqResp.MarshalRequest;
import com.vallavik.notebook.android2.serialisation.cybReqResp.MarshalResponse;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Error;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.KeepAliveHttpsTransportSE;

public class SoapPort {

    private static final String SOAP_ACTION = "http://www.notebook.example/NBAPIVallavik";
    /**
     * Can be overridden with the system property notebook.testServer; it is both the development
     * host and the only name the verifier below lets through without the default check.
     */
    private static final String TEST_SERVER = System.getProperty("notebook.testServer", "203.0.113.53");

	public SoapPort() {
	    

	}

	/**
	 * The verbose flag is copied to the envelope, and server is not read here; the result is null
	 * when the service's body itself is null.
	 */
	public VallavikResponse request(VallavikRequest request, boolean verbose, boolean server, Frame frame) {
		VallavikResponse resp;

        MarshalRequest mreq = new MarshalRequest();
        MarshalResponse mresp = new MarshalResponse();

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11, frame);
        envelope.verbose = verbose;
        // Both marshals register on the same envelope before the call, so the reply's error type
        // can be mapped when the body is parsed.
        mreq.registerError(envelope);
        mresp.registerError(envelope);
        envelope.setOutputSoapObject(request);

        final String address;
								if (frame.isDevServer()){
								    address = TEST_SERVER;
								    
								} else{
								    address = "api.notebook.example";
								}
        // the development server is accepted without hostname check
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean result;
                // This is an exact string match, so reaching the same machine by another name or
                // address falls through to the platform's default verifier.
                if (hostname.equals(TEST_SERVER)) {
                    result = true;
                }
                else {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    result = hv.verify(hostname, session);
                }

                return result;
            }   
        };

        KeepAliveHttpsTransportSE httpTransport = new KeepAliveHttpsTransportSE(address, 8443, "/NB_WS/services/NBAPISOAP/Vallavik", (int) TimeUnit.SECONDS.toMillis(30), hostnameVerifier);
        httpTransport.debug = true;

		try {
			httpTransport.call(SOAP_ACTION, envelope, frame);
            // A fault body gets the same generic code-59 error as a thrown exception, so callers
            // cannot tell the two apart by code.
            if (envelope.bodyIn instanceof SoapFault) {
                Error er = new Error();
                resp = new VallavikResponse();

				er.setCode(59);
				 er.setDetails("Не удалось установить соединение с сервером.");
				 er.setName("BAD SERVER CONNECTION");

				resp.setError(er);
            }
            else if (envelope.bodyIn instanceof Integer) {
                Error er = new Error();
                resp = new VallavikResponse();
                er.setCode(59);
                er.setDetails("Код ответа: "+Integer.toString( (Integer)envelope.bodyIn));
                er.setName("BAD SERVER CONNECTION");

                resp.setError(er);
            }
            else {
                resp = (VallavikResponse)envelope.bodyIn;
                if(resp!=null){
                    // These are nested ifs without braces, so the code check runs only when an
                    // error is present.
                    if(resp.getError()!=null)
                        if(resp.getError().getCode()==9) {
                            // null: the user left for Login, the request keeps the server's answer
                            VallavikResponse again = frame.sessionExpired(request);
                            if(again!=null) resp = again;
                        }
                }
            }
		}
		catch (Exception e) {
			// The frame gets the exception first, because the returned response keeps no trace of
			// it.
			frame.e(e);
            Error er = new Error();
            resp = new VallavikResponse();
			er.setCode(59);
			er.setDetails("Не удалось установить соединение с сервером.");
			er.setName("BAD SERVER CONNECTION");
			resp.setError(er);
		}

        return resp;
	}
}
