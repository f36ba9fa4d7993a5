/*
 * A FrameLayout that reports each ACTION_DOWN reaching its intercept stage to an optional
 * listener, without changing how touches are intercepted or dispatched.
 */
package com.norlerel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptTouchFrameLayout extends FrameLayout {
	public interface OnInterceptTouchListener {
		public void onTouch(MotionEvent event);
	}
	
	private OnInterceptTouchListener mListener = null;
	
	public InterceptTouchFrameLayout(Context context) {
		super(context);
	}
	
	public InterceptTouchFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InterceptTouchFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only the initial down is forwarded; the superclass result is returned unchanged, so
		// children still receive the whole gesture.
		if (null != mListener) {
			if (MotionEvent.ACTION_DOWN == event.getAction()) {
				mListener.onTouch(event);
			}
		}
		
		return super.onInterceptTouchEvent(event);
	}
	
	/**
	 * Passing null stops notifications.
	 */
	public void setOnInterceptedTouchListener(OnInterceptTouchListener listener) {
		mListener = listener;
	}

}
