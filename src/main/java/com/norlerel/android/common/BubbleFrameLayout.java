package com.norlerel.android.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a message bubble; setBgColor tints its background (the bubble) with a colour.
 */
public class BubbleFrameLayout extends FrameLayout {

	public BubbleFrameLayout(Context context) {
		super(context);
	}

	public BubbleFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBgColor(int color) {
		Drawable background = getBackground();
		if (background != null)
			background.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		else
			setBackgroundColor(color);
	}
}
