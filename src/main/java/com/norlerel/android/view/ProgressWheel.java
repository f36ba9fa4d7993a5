package com.norlerel.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise, one degree a step. incrementProgress may be called from any
 * thread; the wheel starts over each time it is shown.
 */
public class ProgressWheel extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private volatile int mProgress;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.RED);
	}

	public synchronized void incrementProgress() {
		mProgress = Math.min(mProgress + 1, 360);
		postInvalidate();
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == VISIBLE)
			mProgress = 0;
		super.setVisibility(visibility);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.max(4, getWidth() / 12f);
		mPaint.setStrokeWidth(stroke);
		mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		canvas.drawArc(mBounds, -90, mProgress, false, mPaint);
	}
}
