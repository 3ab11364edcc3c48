/*
 * Both behaviours are overrides. Focus scrolling is cut off by always returning a zero delta, and
 * height changes are reported to the one Listener set through setListener.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

// ScrollView, который сам не прокручивается к элементу с фокусом
// и сообщает о появлении/скрытии экранной клавиатуры (по изменению своей высоты)
public class NonFocusingScrollView extends ScrollView
{
	public interface Listener
	{
		void onSoftKeyboardShowStateChanged(boolean isShowing);
	}

	private Listener listener;

	public NonFocusingScrollView(Context context)
	{
		super(context);
	}

	public NonFocusingScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect)
	{
		return 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Fires only after the first layout (oldh not 0) and only when the width is unchanged, so
		// a rotation is not taken for the keyboard. A shrinking height means shown: a change from
		// 1200 to 700 gives true.
		if (listener != null && oldh != 0 && w == oldw && h != oldh)
			listener.onSoftKeyboardShowStateChanged(h < oldh);
	}
}
