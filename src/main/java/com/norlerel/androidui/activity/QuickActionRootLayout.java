/*
 * FrameLayout that reports its own bounds to a single listener after every layout pass, so its
 * holder can react once the children have been placed.
 */
package com.norlerel.androidui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QuickActionRootLayout extends FrameLayout
{
	private OnLayoutChangeListener mOnLayoutChangeListener = null;
	
	public QuickActionRootLayout(Context context)
	{
		super(context);
	}
	
	public QuickActionRootLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public QuickActionRootLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Replaces any earlier listener; null turns reporting off.
	 */
	public void setOnLayoutChangeListener(OnLayoutChangeListener onLayoutChangeListener)
	{
		mOnLayoutChangeListener = onLayoutChangeListener;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Children are laid out first, so the listener sees final positions; it fires even when
		// changed is false.
		super.onLayout(changed, left, top, right, bottom);
		
		if(mOnLayoutChangeListener != null)
		{
			mOnLayoutChangeListener.onLayoutChange(this, left, top, right, bottom);
		}
	}
	
	/**
	 * This class's own callback type, separate from View.OnLayoutChangeListener.
	 */
	public static interface OnLayoutChangeListener
	{
		public void onLayoutChange(QuickActionRootLayout quickActionRootLayout, int left, int top, int right, int bottom);
	}
}
