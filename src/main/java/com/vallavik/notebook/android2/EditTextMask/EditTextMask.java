/*
 * An EditText that installs a MaskInputFilter as its only input filter and keeps the shown text
 * and cursor in step with that filter. Each public setMask overload builds a new filter from one
 * or several masks, and then the private setMask(InputType) configures the view around it. That
 * method adds a focus listener that moves the cursor to the filter's location. It also adds a
 * TextWatcher that rewrites the text from the filter when needChange reports a difference, and
 * moves focus to nextView once the filter is filled. Every setText made by the view itself is
 * wrapped in setSystemEdit(true) and setSystemEdit(false).
 */
package com.vallavik.notebook.android2.EditTextMask;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

public class EditTextMask extends EditText {
	/*
	 * Creates mask EditText. Suppors one mask or different with number of stars. View masks in the MaskInputFilter document
	 */
private MaskInputFilter maskFilter;
private OnFocusChangeListener ofcl;
private TextWatcher tw;
private View nextView;
/**
 * Set only when the context is an Activity; setNextFocus(int) depends on it.
 */
private Activity activity;

public EditTextMask(Context context) {
	super(context);
	if (context instanceof Activity){
		activity=(Activity)context;
	}
}

public EditTextMask(Context context, AttributeSet attrs) {
	super(context, attrs);
	if (context instanceof Activity){
		activity=(Activity)context;
	}
}

public EditTextMask(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	if (context instanceof Activity){
		activity=(Activity)context;
	}
}


public EditTextMask(Context context, String mask, InputType type) throws NoStarsException{
	super(context);
	this.setMask(mask, type);
	// The mask constructors call setMask before activity is captured, so activity is still null
	// while setMask runs.
	this.setSelection(maskFilter.getCursorLocation());
	if (context instanceof Activity){
		activity=(Activity)context;
	}
}

public EditTextMask(Context context, String[] masks, int showMask, InputType type) throws NoStarsException, NullPointerException, DifferentStarNumberException{
	super(context);
	this.setMask(masks, showMask, type);
	this.setSelection(maskFilter.getCursorLocation());
	if (context instanceof Activity){
		activity=(Activity)context;
	}
}

@Override
protected void onSelectionChanged(int selStart, int selEnd) {
	// The constructors without a mask leave maskFilter null until setMask is called, so selection
	// changes are ignored until then.
	if (maskFilter!=null){
		// A non-empty range (selStart != selEnd) counts as a selection; a bare cursor does not.
		if (selEnd-selStart!=0){
			maskFilter.setSelected(true);
		}
		else{
			maskFilter.setSelected(false);
		}
	}
	super.onSelectionChanged(selStart, selEnd);	
}

public void setMask(String[] masks, int showMask, InputType type) throws NullPointerException, DifferentStarNumberException{
	maskFilter = new MaskInputFilter(masks,type, showMask);
	// setFilters replaces every filter the view had with this single one.
	this.setFilters(new InputFilter[] { maskFilter });
	setMask(type);
}

public void setMask(String mask, InputType type) throws NoStarsException{
	maskFilter = new MaskInputFilter(mask, type);
	setFilters(new InputFilter[] { maskFilter });
	setMask(type);
}

public void setMask(String mask, InputType type, char maskChar) throws NoStarsException{
	maskFilter = new MaskInputFilter(mask, type, maskChar);
	setFilters(new InputFilter[] { maskFilter });
	setMask(type);
}

/**
 * Shared tail of every setMask overload; maskFilter must already be assigned.
 */
private void setMask(InputType type){
	maskFilter.setSystemEdit(true);
	setLines(1);
	// nextView defaults to this view, so filling the mask keeps focus here unless setNextFocus was
	// called earlier.
	if (nextView==null) nextView=this;
	if (type == InputType.TEXT){
		setInputType(android.text.InputType.TYPE_CLASS_TEXT);
	} else {
		// Any type other than TEXT, such as INT, gets the phone keyboard.
		setInputType(android.text.InputType.TYPE_CLASS_PHONE);// type==InputType.INT
	}
	ofcl = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus){
				// Posting defers the cursor move to a later turn of the UI thread, after the focus
				// change itself has been handled.
				v.post(new Runnable() {
					
					@Override
					public void run() {
						EditTextMask.this.setSelection(maskFilter.getCursorLocation());
					}
				});
			}
		}
	};
	setOnFocusChangeListener(ofcl);
	// Detaches the watcher left by an earlier setMask call, so only one watcher stays attached.
	removeTextChangedListener(tw);
	tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (maskFilter.needChange(s.toString())){
				maskFilter.setSystemEdit(true);
				// The location is read before setText, because setText runs this watcher again.
				int loc = maskFilter.getCursorLocation();
				setText(maskFilter.getText());
				setSelection(loc);
				if (maskFilter.filled() && nextView!=null){
					nextView.requestFocus();
				}
				maskFilter.setSystemEdit(false);
			} else EditTextMask.this.setSelection(maskFilter.getCursorLocation());
		}
	};
	addTextChangedListener(tw);
	// Loads the filter's initial text as a system edit, then places the cursor.
	maskFilter.setSystemEdit(true);
	setText(maskFilter.getText());
	maskFilter.setSystemEdit(false);
	setSelection(maskFilter.getCursorLocation());
}

public String getCleanData(){
	return maskFilter.getClean();
}

/**
 * Replaces the text with the filter's result of deleting one entry, then takes focus and puts the
 * cursor at the filter's location.
 */
public void deleteLastOne(){
	maskFilter.setSystemEdit(true);
	setText(maskFilter.deleteLastOne());
	maskFilter.setSystemEdit(false);
	super.requestFocus();
	super.setSelection(maskFilter.getCursorLocation());
}

public void setNextFocus(View view){
	this.nextView=view;
}

/**
 * Looks the view up in the Activity when called; without an Activity context this does nothing.
 */
public void setNextFocus(int id){
	if (activity!=null){
		nextView=activity.findViewById(id);
	}
}

private int dptopx(int dp){
	Resources r = getResources();
	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	return (int)px;
}





}
