/*
 * Binds a button to a click action: switching to another activity, running a BPressedAdd callback,
 * or both. Navigation starts the target activity, finishes the current one and turns off the
 * transition animation. Callback variants call doJob first and navigate only if isPass then
 * returns true.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class BPressed 
{
	public Intent myIntent;
	public Button button;
	
	public  BPressed(int ID, final Activity activity, final Class tclass)
	{
		// findViewById returns null if the current layout lacks this id, and setOnClickListener
		// then throws NullPointerException, so the content view must be set first.
		button = (Button)activity.findViewById(ID);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				myIntent = new Intent(v.getContext(), tclass);
                activity.startActivity(myIntent);
                activity.finish();
                activity.overridePendingTransition(0, 0);	
			}
		});	
	}
	public  BPressed(int ID, final Activity activity, final Class tclass, final BPressedAdd bpa)
	{
		button = (Button)activity.findViewById(ID);
		button.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				myIntent = new Intent(activity, tclass);
				bpa.doJob();
				if (bpa.isPass())
				{
					// Only this constructor copies the callback's bundle into the intent as
					// extras.
					if(bpa.getBundle()!=null)
					{
						myIntent.putExtras(bpa.getBundle());
					}
					activity.startActivity(myIntent);
                	activity.finish();
                	activity.overridePendingTransition(0, 0);	
				}
			}	
		});
	}
	
	public BPressed(Button button, final Activity activity, final Class tclass, final BPressedAdd bpa)
	{
		this.button = button;
		this.button.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				myIntent = new Intent(activity, tclass);
				bpa.doJob();
				// Unlike the id-based variant, no bundle from the callback is passed on.
				if (bpa.isPass())
				{
					activity.startActivity(myIntent);
                	activity.finish();
                	activity.overridePendingTransition(0, 0);	
				}
			}
		});
	}
	
	public BPressed(int ID, Dialog dialog, final BPressedAdd bpa)
	{
		button = (Button)dialog.findViewById(ID);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The dialog variant runs the callback only and never navigates.
				bpa.doJob();
			}
		});
	}
	
	public  BPressed(int ID, Activity activity, final BPressedAdd bpa)
	{
		button = (Button)activity.findViewById(ID);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				bpa.doJob();
			}
		});
	}	
}
