/*
 * addView wires every RadioButton of each added TableRow to this layout's onClick. check then
 * unchecks the previously active button and records the new one, so activeRadioButton alone
 * decides what getCheckedRadioButtonId reports.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

// группа RadioButton, разложенных по строкам TableRow: отмечена всегда только одна
public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener
{
	private RadioButton activeRadioButton;

	public ToggleButtonGroupTableLayout(Context context)
	{
		super(context);
	}

	public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onClick(View v)
	{
		check((RadioButton) v);
	}

	private void check(RadioButton rb)
	{
		// Clicking the already active button only sets it checked again.
		if (activeRadioButton != null && activeRadioButton != rb)
			activeRadioButton.setChecked(false);
		rb.setChecked(true);
		activeRadioButton = rb;
	}

	// кнопки добавляются в строку до того, как строка добавляется в таблицу
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		super.addView(child, index, params);
		// Only direct RadioButton children of a row are scanned. Buttons nested deeper, or added
		// to a row already in the table, are not wired.
		if (child instanceof TableRow) {
			TableRow row = (TableRow) child;
			for (int i = 0; i < row.getChildCount(); i++) {
				View v = row.getChildAt(i);
				if (v instanceof RadioButton) {
					v.setOnClickListener(this);
					// If several rows arrive with a checked button, the last one scanned stays
					// checked.
					if (((RadioButton) v).isChecked())
						check((RadioButton) v);
				}
			}
		}
	}

	public int getCheckedRadioButtonId()
	{
		// -1 means none, the same value as View.NO_ID.
		return activeRadioButton == null ? -1 : activeRadioButton.getId();
	}

	public void setCheckedRadioButtonId(int id)
	{
		// An unknown id or a view that is not a RadioButton leaves the selection unchanged.
		View v = findViewById(id);
		if (v instanceof RadioButton)
			check((RadioButton) v);
	}
}
