/*
 * Holds the context for a button press: either an Activity or a Dialog, depending on the
 * constructor, plus an optional Bundle and a pass flag that callers read and set. Neither
 * constructor stores its Intent argument.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

public class BPressedAdd 
{
	private Activity activity;
	private Dialog ad;
	private Bundle bundle = null;
	public boolean pass = false;
	
	
	
	public boolean isPass() {
		return pass;
	}
	public void setPass(boolean pass) {
		this.pass = pass;
	}

	public void doJob()
	{
	}
	public Dialog getAd() {
		return ad;
	}
	public void setAd(Dialog ad) {
		this.ad = ad;
	}
	
	/**
	 * ad stays null here, and activity stays null in the other constructor.
	 */
	public BPressedAdd(Activity activity, Intent myIntent)
	{
		this.activity = activity;
	}
	public BPressedAdd(Dialog ad, Intent myIntent)
	{
		this.ad = ad;
	}
	protected Activity getActivity() 
	{
		return activity;
	}
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
	public Bundle getBundle() {
		return bundle;
	}
	
	
	
}
