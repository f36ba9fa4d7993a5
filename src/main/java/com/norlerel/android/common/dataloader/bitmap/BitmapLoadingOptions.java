/*
 * Bitmap-specific loading options: the drawables BitmapLoader shows while a load is pending and
 * when it fails, plus a flag that makes file loads rotate the bitmap by its EXIF orientation.
 */
package com.norlerel.android.common.dataloader.bitmap;

import android.graphics.drawable.Drawable;

import com.norlerel.android.common.dataloader.DataLoadingOptions;

public class BitmapLoadingOptions extends DataLoadingOptions {
	
	private Drawable mLoadingDrawable = null;
	private Drawable mErrorDrawable = null;
	/**
	 * Read only by BitmapLoader's file path, after scaling.
	 */
	private boolean mFixImageOrientation = false;  // 是否矫正（图片）方向。

	/**
	 * Returns this so that calls can be chained; setFixImageOrientation returns nothing.
	 */
	public BitmapLoadingOptions setLoadingDrawable(Drawable drawable) {
		mLoadingDrawable = drawable;
		return this;
	}
	
	public Drawable getLoadingDrawable() {
		return mLoadingDrawable;
	}

	public BitmapLoadingOptions setErrorDrawable(Drawable drawable) {
		mErrorDrawable = drawable;
		return this;
	}
	
	public Drawable getErrorDrawable() {
		return mErrorDrawable;
	}

	public void setFixImageOrientation(boolean fixImageOrientation) {
		mFixImageOrientation = fixImageOrientation;
	}

	public boolean isFixImageOrientation() {
		return mFixImageOrientation;
	}
}
