/*
 * Returns qr unchanged if it is all digits and either 4 to 12 or exactly 19 long; otherwise,
 * including for null, returns null.
 */
package com.vallavik.notebook.android2.qrcode;

import com.vallavik.notebook.android2.Frame.Frame;

public class VerifyQRcodeSimple
{
	public static String verifyQR(Frame frame, String qr)
	{
		if((qr!=null) && (qr.matches("[0-9]{4,12}")||qr.matches("[0-9]{19}")))
		{
			return qr;
		}
		return null;
	}
}
