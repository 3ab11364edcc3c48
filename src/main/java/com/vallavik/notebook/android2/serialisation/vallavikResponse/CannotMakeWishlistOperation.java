package com.vallavik.notebook.android2.serialisation.vallavikResponse;

/**
 * Товар, который не удалось добавить или купить, и причина:
 * <TAG productId="1" price="10.00" status="SOLD"><details>a; b</details><reason>...</reason></TAG>
 */
public class CannotMakeWishlistOperation extends ProductInfo
{
	private static final long serialVersionUID = 2336480197306263867L;
	private String reason;

	public CannotMakeWishlistOperation(String tag)
	{
		super(tag);
	}

	public String getReason()
	{
		return reason;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}

	@Override
	protected void setText(String element, String text)
	{
		if (element.equals("reason"))
			reason = text;
		else
			super.setText(element, text);
	}
}
