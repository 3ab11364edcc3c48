/*
 * Builds a Wishlist Get request for frame's session, sends it through SoapPort and returns the
 * reply on the calling thread; GetAsyncTask calls it from doInBackground.
 */
package com.vallavik.notebook.android2.qrcode;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.VallavikRequest;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.Function;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.OtherFunctions;
import com.vallavik.notebook.android2.serialisation.vallavikRequest.WishlistOperations;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.soap.SoapPort;

public class Get {

	public static VallavikResponse get(Frame frame) {
		VallavikResponse resp = null;
		VallavikRequest req = new VallavikRequest();
		Function f = new Function("Wishlist");
		OtherFunctions of = new OtherFunctions();
		of.setSession(frame.getSession());
		WishlistOperations w = new WishlistOperations();
		WishlistOperations.Get getOperation = new WishlistOperations.Get();
		w.setOperation(getOperation);
		of.setRequest(w);
		f.setRequest(of);
		req.setFunction(f);

		try {
			SoapPort port = new SoapPort();
			resp = port.request(req, false, true, frame);
		} catch (Exception e) {
			// The exception is logged and otherwise swallowed; the check below turns it into an
			// error.
			frame.e(e);
		}
		// The result is never null: a missing reply, or one with neither success nor error, comes
		// back carrying an Error with code 0 named SERVER IS NOT RESPONDING.
		if (resp == null
				|| (resp.getSuccess() == null && resp.getError() == null)) {
			if (resp == null)
				resp = new VallavikResponse();
			com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error = new com.vallavik.notebook.android2.serialisation.vallavikResponse.Error();
			error.setCode(0);
			error.setName("SERVER IS NOT RESPONDING");
			error.setDetails("Operaton timeout");
			resp.setError(error);
		}
		return resp;
	}
}
