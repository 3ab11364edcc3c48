/*
 * Requests the getQrInfo data for one product id and returns the reply, also keeping it in resp
 * and a readable error text in error. The network check comes first. When offline, no request is
 * sent and the return value is whatever this instance held before, which is null on a fresh one.
 */
package com.vallavik.notebook.android2.qrcode;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.GetQrInfo;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.soap.SoapPort;
import com.vallavik.notebook.android2.sysMethods.CheckInternetConnection;
import com.vallavik.notebook.android2.sysMethods.ErrorToString;

public class GetQrCode {
	private VallavikResponse resp = null;
	/**
	 * Written only on the offline and failure paths.
	 */
	private String error;

	public VallavikResponse getResp() {
		return resp;
	}

	public String getError() {
		return error;
	}

	public VallavikResponse getQrCode(String productId, Frame frame) {
		GetQrInfo gqi = new GetQrInfo(productId);
		VallavikRequest req = new VallavikRequest();
		Function f = new Function("getQrInfo");
		OtherFunctions of = new OtherFunctions();
		of.setSession(frame.getSession());
		of.setRequest(gqi);
		f.setRequest(of);
		req.setFunction(f);
		if (!CheckInternetConnection.isOnline(frame)) {
			error = frame
					.getResources()
					.getText(R.string.noActiveNetworkConnection).toString();
		} else {
			try {
				SoapPort port = new SoapPort();
				resp = port.request(req, false, true, frame);
			} catch (Exception e) {
				frame.e(e);
			}
			// Any reply without success counts as a failure. The server's own error is kept if
			// present; otherwise a code 0 SERVER IS NOT RESPONDING error is made. Either one is
			// turned into text through ErrorToString.
			if (resp == null || resp.getSuccess() == null) {
				if (resp == null)
					resp = new VallavikResponse();
				// This local shadows the field, so the field is written as this.error below.
				com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error;
				if (resp.getError() != null) {
					error = resp.getError();
				} else {
					error = new com.vallavik.notebook.android2.serialisation.vallavikResponse.Error();
					error.setCode(0);
					error.setName("SERVER IS NOT RESPONDING");
					error.setDetails("Operaton timeout");
				}
				resp.setError(error);
				this.error = ErrorToString.errorToString(frame, error);
			}
		}
		return resp;
	}
}
