/*
 * Returns ProductInfoSer's readable form of the text between "\nBEGIN" and the next "\nEND", or
 * null if either marker is missing or parsing fails, in which case the parse error message goes to
 * frame.i.
 */
package com.vallavik.notebook.android2.qrcode;

import com.vallavik.notebook.android2.Frame.Frame;

public class VerifyQRcode
{
	public static String verifyQR(Frame frame, String qr)
	{
		String result = null;
		// A missing marker gives -1 here, so beginIndex becomes 5, just under the length-6
		// threshold checked below.
		int beginIndex = qr.indexOf("\nBEGIN")+"\nBEGIN".length();
		int endIndex = qr.indexOf("\nEND", beginIndex);
		// both markers must be present
		if(beginIndex >= "\nBEGIN".length() && endIndex >= 0)
		{
			String details=qr.substring(beginIndex, endIndex);
			ProductInfoSer pis = new ProductInfoSer();
			try
			{
				pis.parse(details);
				result=pis.getReadableInfo();
			}
			catch (ProductInfoSer.ProductInfoParseException e)
			{
				frame.i(e.getMessage());
			}
		}
		return result;
	}
}
