/*
 * Builds an error dialog lazily: the caller stores an Error and a Frame, then sets a message
 * prefix, up to three buttons and the cancel behaviour before calling show. show either hands a
 * code 9 error to the Frame's stat handler or builds and shows the AlertDialog on the Frame's
 * current activity, keeping it for hideDialog. Setters take effect only if called before show.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.Frame.SessionTimoutAsyncTask;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Error;

public class ErrorHandler2 {
	private String text;
	/*	Error	*/
	private com.vallavik.notebook.android2.serialisation.vallavikResponse.Error error;
	private AlertDialog alertDialog;
	/*	При создании класа должен передаваться
	 * 	объект Frame для завершения сессии
	 * 	и показа диалога	*/
	private Frame frame;
	/*	Какие кнопки нужны и что при их нажатии
	 * имеют ли право быть отменимы	*/
	private String negativeButtonText;
	private OnClickListener negativeButtonOCL;
	private String positiveButtonText;
	private OnClickListener positiveButtonOCL;
	private String neutralButtonText;
	private OnClickListener neutralButtonOCL;
	private boolean cancel;
	private OnCancelListener onCancelListener;
	
	
	public void setNegativeButton(String text, OnClickListener ocl)
	{
		this.negativeButtonText = text;
		this.negativeButtonOCL = ocl;
	}
	
	public void setPositiveButton(String text, OnClickListener ocl)
	{
		this.positiveButtonText = text;
		this.positiveButtonOCL = ocl;
	}
	
	public void setNeutralButton(String text, OnClickListener ocl)
	{
		this.neutralButtonText = text;
		this.neutralButtonOCL = ocl;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public ErrorHandler2(Error error, Frame frame) 
	{
		super();
		this.error = error;
		this.frame = frame;
	}
	
	public void setCancelable(boolean cancel)
	{
		this.cancel = cancel;
	}
	
	public void setOnCancelListener(OnCancelListener ocl)
	{
		this.onCancelListener = ocl;
	}
	
	/**
	 * Adapts a button listener to cancel events: it dismisses first, then calls ocl with 0 as the
	 * button index, which matches none of DialogInterface's BUTTON_ constants.
	 */
	public void setOnCancelListener(final OnClickListener ocl)
	{
		this.onCancelListener = new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				ocl.onClick(dialog, 0);
			}
		};
	}
	
	
	
	public void show()
	{
		// code 9: the session is no longer valid
		if (error.getCode() == 9) 
		{
			frame.getStatHandler().sendEmptyMessage(SessionTimoutAsyncTask.SHOWALERTDIALOG);
		} 
		else 
		{
			AlertDialog.Builder b = new AlertDialog.Builder(frame.getCurrentActivity());
			// The stored OnCancelListener is applied only when cancel is true; with false the
			// builder is left untouched.
			if (cancel)
			{
				b.setCancelable(cancel);
				b.setOnCancelListener(onCancelListener);
			}
			// A text that was set goes on its own line above the error details, e.g. "Retry?"
			// gives "Retry?\nERROR!\nID:...".
			b.setMessage((text != null ? text + "\n" : "") + "ERROR!\nID:" + error.getCode() + "\nName:" + error.getName() + "\nDetails:" + error.getDetails());
			
			// The neutral button appears whenever it has text, with or without a listener; the
			// positive and negative buttons below need both text and a listener.
			if (neutralButtonText!=null && neutralButtonOCL==null){
				b.setNeutralButton(neutralButtonText, new OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else if (neutralButtonText != null && neutralButtonOCL != null) {
				b.setNeutralButton(neutralButtonText, new OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						neutralButtonOCL.onClick(dialog, which);
						dialog.dismiss();
					}
				});
			}
			
			if (positiveButtonText!=null && positiveButtonOCL!=null){
				b.setPositiveButton(positiveButtonText, new OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						positiveButtonOCL.onClick(dialog, which);
						dialog.dismiss();
					}
				});
			}
			
			if (negativeButtonText!=null && negativeButtonOCL!=null){
				b.setNegativeButton(negativeButtonText, new OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						negativeButtonOCL.onClick(dialog, which);
						dialog.dismiss();
					}
				});
			}
			// Code 9 skips this step, so alertDialog stays null in that case.
			alertDialog = b.create();
			alertDialog.show();
		}
	}
	
	/**
	 * Needs show() to have built a dialog, which happens only for codes other than 9.
	 */
	public void hideDialog()
	{
		alertDialog.dismiss();
	}
	
}
