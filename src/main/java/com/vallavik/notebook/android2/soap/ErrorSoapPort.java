/*
 * Sends error reports and user feedback to a SOAP web service over HTTPS, and turns each outcome
 * into a typed response object. Each request method builds a SOAP 1.1 envelope around the given
 * Frame. It registers the marshalling for its request and response types and posts the envelope
 * through a keep-alive HTTPS transport to the fixed host, port and path, with a 10-second timeout.
 * It then sorts the reply body into a fault, an integer status or a real response. Exceptions are
 * caught and turned into an error string, so failures reach the caller inside the response object
 * rather than as a thrown exception.
 */
package com.vallavik.notebook.android2.soap;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.Error.ErrorReq;
import com.vallavik.notebook.android2.serialisation.Error.ErrorResp;
import com.vallavik.notebook.android2.serialisation.Error.FeedbackReq;
import com.vallavik.notebook.android2.serialisation.Error.FeedbackResp;
import com.vallavik.notebook.android2.serialisation.Error.MarshalRequest;
import com.vallavik.notebook.android2.serialisation.Error.MarshalResponse;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Error;

import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.KeepAliveHttpsTransportSE;

public class ErrorSoapPort {

	private static final String SOAP_ACTION_ERROR = "http://www.notebook.example/ErrorNBAPI/ErrorOccured";
	private static final String SOAP_ACTION_FEEDBACK = "http://www.notebook.example/ErrorNBAPI/Feedback";
	private String serverAddress = "api.notebook.example";
	private String errorService = "/NB_WS/services/ErrorNBAPI/ErrorOccured";
	private String feedbackService = "/NB_WS/services/ErrorNBAPI/Feedback";
	/**
	 * Each transport receives this as its timeout, which works out to 10000 ms.
	 */
	private int timeoutMills = (int) TimeUnit.SECONDS.toMillis(10); // 10 сек.
	private int port = 8443;

	public ErrorSoapPort() {

	}

	/**
	 * Posts an error report to the error endpoint. The ErrorResp it returns either came from the
	 * server or was built here, carrying only an error string.
	 */
	public ErrorResp request(ErrorReq request, boolean verbose, Frame frame) {
		ErrorResp resp;

		MarshalRequest mreq = new MarshalRequest();
		MarshalResponse mresp = new MarshalResponse();

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11, frame);
		envelope.verbose = verbose;
		// Registering both the request and response mappings before the call lets the envelope
		// write the ErrorReq and read the reply back as an ErrorResp in the last branch.
		mreq.registerError(envelope);
		mresp.registerError(envelope);
		envelope.setOutputSoapObject(request);

		KeepAliveHttpsTransportSE httpTransport = new KeepAliveHttpsTransportSE(serverAddress, port, errorService, timeoutMills, null);
		httpTransport.debug = true;
		try {
			httpTransport.call(SOAP_ACTION_ERROR, envelope, frame);
			if (envelope.bodyIn instanceof SoapFault) {
				Error er = new Error();
				resp = new ErrorResp();
				SoapFault sf = (SoapFault) envelope.bodyIn;

				// A fault code is used as the ID only when it is all digits. For example, "42"
				// gives ID 42, while null or "soap:Server" gives ID 0.
				if (sf.faultcode == null || !sf.faultcode.matches("\\d+"))
					er.setCode(0);
				else
					er.setCode(Integer.parseInt(sf.faultcode));
				er.setDetails(sf.faultactor);
				er.setName(sf.faultactor);

				// The text has the form "Error\nID: <code>\nName: <name>\nDetails: <details>", and
				// every failure path in this method builds it the same way.
				resp.setError("Error\n" +
						"ID: " + er.getCode() + "\n" +
						"Name: " + er.getName() + "\n" +
						"Details: " + er.getDetails());
			}
			else if (envelope.bodyIn instanceof Integer) {
				// An Integer body holds the server's status code. It is reported under the fixed
				// ID 8 with an empty name, so 500 becomes "Details: Server response code is 500".
				Error er = new Error();
				resp = new ErrorResp();
				er.setCode(8);
				er.setDetails("Server response code is " + (Integer)envelope.bodyIn);
				er.setName("");

				resp.setError("Error\n" +
						"ID: " + er.getCode() + "\n" +
						"Name: " + er.getName() + "\n" +
						"Details: " + er.getDetails());
			}
			else {
				// Any other body is taken to be the typed response.
				resp = (ErrorResp)envelope.bodyIn;
			}
		}
		catch (Exception e) {
			// The exception is first handed to frame.i. If the envelope already holds a fault with
			// a numeric code, that code, its faultstring and its faultactor fill the error.
			// Otherwise the ID is 0 and the details come from frame.printEx(e).
			frame.i(e);
			Error er = new Error();
			resp = new ErrorResp();
			SoapFault sf = (SoapFault) envelope.bodyIn;
			if (sf != null && sf.faultcode != null && sf.faultcode.matches("\\d+")) {
				er.setCode(Integer.parseInt(sf.faultcode));
				er.setDetails(sf.faultstring);
				er.setName(sf.faultactor);
			}
			else {
				er.setCode(0);
				er.setDetails(frame.printEx(e));
				er.setName(e.getLocalizedMessage());
			}
			resp.setError("Error\n" +
					"ID: " + er.getCode() + "\n" +
					"Name: " + er.getName() + "\n" +
					"Details: " + er.getDetails());
		}
		return resp;
	}


	/**
	 * Follows the same flow as the error request, but uses the feedback path, the feedback SOAP
	 * action, the feedback marshalling registrations and the FeedbackResp type.
	 */
	public FeedbackResp request(FeedbackReq request, boolean verbose, Frame frame) {
		FeedbackResp resp;

		MarshalRequest mreq = new MarshalRequest();
		MarshalResponse mresp = new MarshalResponse();

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11, frame);
		envelope.verbose = verbose;
		mreq.registerFeedback(envelope);
		mresp.registerFeedback(envelope);
		envelope.setOutputSoapObject(request);

		KeepAliveHttpsTransportSE httpTransport = new KeepAliveHttpsTransportSE(serverAddress, port, feedbackService, timeoutMills, null);
		httpTransport.debug = true;
		try {
			httpTransport.call(SOAP_ACTION_FEEDBACK, envelope, frame);
			if (envelope.bodyIn instanceof SoapFault) {
				Error er = new Error();
				resp = new FeedbackResp();
				SoapFault sf = (SoapFault) envelope.bodyIn;

				if (sf.faultcode == null || !sf.faultcode.matches("\\d+"))
					er.setCode(0);
				else
					er.setCode(Integer.parseInt(sf.faultcode));
				er.setDetails(sf.faultactor);
				er.setName(sf.faultactor);

				resp.setError("Error\n" +
						"ID: " + er.getCode() + "\n" +
						"Name: " + er.getName() + "\n" +
						"Details: " + er.getDetails());
			}
			else if (envelope.bodyIn instanceof Integer) {
				Error er = new Error();
				resp = new FeedbackResp();
				er.setCode(8);
				er.setDetails("Server response code is " + (Integer)envelope.bodyIn);
				er.setName("");

				resp.setError("Error\n" +
						"ID: " + er.getCode() + "\n" +
						"Name: " + er.getName() + "\n" +
						"Details: " + er.getDetails());
			}
			else {
				resp = (FeedbackResp)envelope.bodyIn;
			}
		}
		catch (Exception e) {
			frame.i(e);
			Error er = new Error();
			resp = new FeedbackResp();
			SoapFault sf = (SoapFault) envelope.bodyIn;
			if (sf != null && sf.faultcode != null && sf.faultcode.matches("\\d+")) {
				er.setCode(Integer.parseInt(sf.faultcode));
				er.setDetails(sf.faultstring);
				er.setName(sf.faultactor);
			}
			else {
				er.setCode(0);
				er.setDetails(frame.printEx(e));
				er.setName(e.getLocalizedMessage());
			}
			resp.setError("Error\n" +
					"ID: " + er.getCode() + "\n" +
					"Name: " + er.getName() + "\n" +
					"Details: " + er.getDetails());
		}
		return resp;
	}
}
