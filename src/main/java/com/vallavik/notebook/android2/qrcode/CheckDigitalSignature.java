/*
 * Verifies a signed text against the public key file held by frame's data store, and leaves the
 * outcome as a string in verify. showDialog shows no dialog; it only marks the thread as running.
 */
package com.vallavik.notebook.android2.qrcode;

import com.vallavik.notebook.android2.ws.MyAsyncTask;
import com.vallavik.pay.IPriv;
import com.vallavik.pay.IPrivKey;

import java.io.Serializable;
import java.nio.charset.Charset;

public class CheckDigitalSignature extends MyAsyncTask implements Serializable {

	private static final long serialVersionUID = -4043357690694144399L;
	private String text;
	private String verify;

	public CheckDigitalSignature(String text) {
		this.text = text;
	}

	@Override
	protected void showDialog() {
		frame.threadIsRunning();
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		try {
			IPriv.setCodePage("utf-8");
			IPriv.initialize();
			IPrivKey pub = IPriv.openPublicKey(frame.getDataStoreServise().pubkeys.getAbsolutePath(), 98391995);
			
			frame.i("Default charset: :" + Charset.defaultCharset().toString());
			byte[] t = text.getBytes();
			if (pub != null) {
				// The text is encoded as Cp1251 before verification, and the returned bytes are
				// decoded with the same charset, whatever the device default logged above.
				verify = new String(pub.verifyByteArray(text.getBytes("Cp1251")), "CP1251");
			} else {
				// A null key yields a message naming the file; an exception yields its localized
				// message instead.
				verify = "Can not open " + frame.getDataStoreServise().pubkeys.getAbsolutePath();
			}
		} catch (Exception e) {
			frame.i(e);
			verify = e.getLocalizedMessage();
		}
		return null;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}
}
