/*
 * Converts density-independent pixels to physical pixels for the activity's screen, keeping the
 * last result in px.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.Activity;

public class DpToPx
{
	private Activity activity = null;
	public int px;
	
	public DpToPx(Activity a)
	{
		this.activity = a;
		px = 0;
	}
	
	public int getPx(float dp)
	{
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds: 11 dp at density 1.5 gives 16.5 + 0.5, so 17 px.
		px = (int) (dp * scale + 0.5f);
		return px;	
	}
	
	public void setdp(float dp)
	{
		final float scale = activity.getResources().getDisplayMetrics().density;
		px = (int) (dp * scale + 0.5f);
	}
	
	public DpToPx(Activity a, float dp) 
	{
		this.activity = a;
		setdp(dp);
	}

}
