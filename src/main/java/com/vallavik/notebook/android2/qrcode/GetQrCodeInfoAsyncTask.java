/*
 * Looks up a product by its id on a background thread through GetQrCode, passing the inherited
 * frame, and keeps either an error text or the response for the caller to read once the task ends;
 * showDialog is empty, so no progress dialog appears.
 */
package com.vallavik.notebook.android2.qrcode;

import com.vallavik.notebook.android2.serialisation.vallavikResponse.VallavikResponse;
import com.vallavik.notebook.android2.ws.MyAsyncTask;

import java.io.Serializable;

public class GetQrCodeInfoAsyncTask extends MyAsyncTask implements Serializable
{
	public boolean isCanceled()
	{
		return canceled;
	}
	public GetQrCodeInfoAsyncTask(String productId)
	{
		this.productId=productId;
	}

	private static final long serialVersionUID = -3168948235360278803L;
	private String productId;
	public String getProductId()
	{
		return productId;
	}
	public void setProductId(String productId)
	{
		this.productId = productId;
	}
	private VallavikResponse resp;
	public VallavikResponse getResp()
	{
		return resp;
	}
	private String error;
	public String getError()
	{
		return error;
	}
	@Override
	protected void showDialog()
	{}
	private boolean canceled;

	@Override
	protected Long doInBackground(Void... arg0)
	{
		GetQrCode gqc = new GetQrCode();
		gqc.getQrCode(productId,frame);
		// Only one result is stored per run: if GetQrCode reports an error, resp stays null.
		// doInBackground always returns null, so callers read the outcome through getError and
		// getResp.
		if(gqc.getError() != null)
		{
			error = gqc.getError();
		}
		else
			resp = gqc.getResp();
		return null;
	}
}
