// Stand-in for ksoap2's SoapFault: a SOAP 1.1 Fault read from the answer.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;
	public String faultactor;
}
