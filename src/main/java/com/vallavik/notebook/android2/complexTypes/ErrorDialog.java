/*
 * Wraps an AlertDialog built from the message text and one to three buttons, each of which runs an
 * optional ErrorDialogAction and then dismisses the dialog. Most constructors build the dialog at
 * once and may show it. setAction and show rebuild or display it later, using the activity and
 * text stored by an earlier constructor. ErrorDialogQuestion instead blocks its calling thread on
 * a latch until the user picks OK or Cancel, and returns that choice.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

import com.vallavik.notebook.android2.R;

public class ErrorDialog 
{
	public AlertDialog ad;	
	private Activity activity;
	private String text;
	/**
	 * Written by the ErrorDialogQuestion button handlers on the UI thread and read after the latch
	 * opens; countDown happens before await returns, so the write is visible to the waiting
	 * thread.
	 */
	private boolean answer;
	private ErrorDialogAction eda;
	
	public ErrorDialog()
	{
		
	}
	
	/**
	 * Shows at once; the OK button only dismisses, and setCancelable(false) means Back cannot
	 * close it.
	 */
	public ErrorDialog(Activity a, final String text)
	{
		this.activity = a;
		this.text = text;
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		b.setMessage(text);
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		b.setCancelable(false);
		ad = b.create();
		ad.show();
	}
	
	
	
	private ErrorDialogAction getEDA() {
		return eda;
	}

	public ErrorDialog(Activity a, final String text, boolean show)
	{
		this.activity = a;
		this.text = text;
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		b.setMessage(text);
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		b.setCancelable(false);
		ad = b.create();
		if (show) ad.show();
	}
	
	/**
	 * Replaces ad with a new dialog that is not shown, whose OK runs the action; it relies on
	 * activity and text set by a constructor. The action is looked up through getEDA at click
	 * time, so it is the one stored here.
	 */
	public void setAction(ErrorDialogAction eda)
	{
		this.eda = eda;
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setMessage(text);
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				getEDA().action();
				dialog.dismiss();
			}
		});
		b.setCancelable(false);
		ad = b.create();
	}
	
	public void show(boolean force)
	{
		// Shows when forced, when the activity is a running MyActivity, or when it is not a
		// MyActivity at all; a null activity takes the last branch because instanceof is false.
		// Example: a MyActivity whose isRunning() is false, with force false, shows nothing.
		if (force	||
			(activity != null && activity instanceof MyActivity && ((MyActivity)activity).isRunning())	||
			!(activity instanceof MyActivity)) {
			ad.show();
		}
	}
	public void show()
	{
		show(false);
	}	
	
	public ErrorDialog(Activity a, final String text, final ErrorDialogAction ac)
	{
		this.activity = a;
		this.text = text;
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		b.setMessage(text);
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				ac.action();
				dialog.dismiss();
			}
		});
		// Unlike the other constructors, this dialog is cancelable, so Back closes it without
		// running ac.
		b.setCancelable(true);
		ad = b.create();
		ad.show();
	}
	
	public ErrorDialog(Activity a, final String text, final ErrorDialogAction ac, boolean show)
	{
		this.activity = a;
		this.text = text;
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		b.setMessage(text);
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				ac.action();
				dialog.dismiss();
			}
		});
		b.setCancelable(false);
		ad = b.create();
		if (show) ad.show();
	}
	
	public ErrorDialog(Activity a, 
					   final String text,
					   String leftButtonText,
					   String rightButtonText,
					   final ErrorDialogAction leftAc,
					   final ErrorDialogAction rightAc,
					   boolean show)
	{
		this.activity = a;
		this.text = text;
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		b.setMessage(text);		
		// The right-hand action goes on the positive button and the left-hand one on the negative
		// button, whatever texts are passed.
		b.setPositiveButton(rightButtonText, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				rightAc.action();
				dialog.dismiss();
			}
		});
		b.setNegativeButton(leftButtonText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				leftAc.action();
				dialog.dismiss();
			}
		});
		
		b.setCancelable(false);
		ad = b.create();
		if (show) ad.show();
	}
	
	public ErrorDialog(Activity a, 
					   final String text,
					   String leftButtonText,
					   String centerButtonText,
					   String rightButtonText,
					   final ErrorDialogAction leftAc,
					   final ErrorDialogAction centerAc,
					   final ErrorDialogAction rightAc,
					   boolean show)
	{
		this.activity = a;
		this.text = text;
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		b.setMessage(text);		
		b.setPositiveButton(rightButtonText, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				rightAc.action();
				dialog.dismiss();
			}
		});
		// The center action uses the neutral slot, between the negative (left) and positive
		// (right) buttons.
		b.setNeutralButton(centerButtonText, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				centerAc.action();
				dialog.dismiss();
			}
		});
		b.setNegativeButton(leftButtonText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				leftAc.action();
				dialog.dismiss();
			}
		});
		
		b.setCancelable(false);
		ad = b.create();
		if (show) ad.show();
	}
	
	/** Dialogs do not block: call it off the UI thread, where it waits for the user's answer. */
	public boolean ErrorDialogQuestion(Activity a, final String text)
	{
		this.activity = a;
		this.text = text;
		final CountDownLatch answered = new CountDownLatch(1);
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		b.setMessage(text);
		
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				answer = true;
				answered.countDown();
				dialog.dismiss();
			}
		});
		b.setNegativeButton(a.getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				answer = false;
				answered.countDown();
				dialog.dismiss();
			}
		});
		
		b.setCancelable(false);
		// The dialog is created and shown on the UI thread while this thread waits below.
		a.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ad = b.create();
				ad.show();
			}
		});
		try {
			// Blocks until one of the buttons counts the latch down; an interrupt returns false,
			// as if Cancel had been chosen.
			answered.await();
		} catch (InterruptedException e) {
			answer = false;
		}
		
		return answer;
	}
}
