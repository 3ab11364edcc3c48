/*
 * ImageView subclass that adds no behaviour. Its constructors only pass through, and the
 * AttributeSet one lets it be inflated from layout XML.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// картинка-логотип оператора (R.id.iv_logo, iv_list_item)
public class Banner extends ImageView
{
	public Banner(Context context)
	{
		super(context);
	}

	public Banner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
