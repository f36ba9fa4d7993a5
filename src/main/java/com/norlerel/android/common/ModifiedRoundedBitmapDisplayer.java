package com.norlerel.android.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * The image loader's rounded displayer, made safe for images that have no bitmap to round.
 */
public class ModifiedRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

	public ModifiedRoundedBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (bitmap != null)
			super.display(bitmap, imageAware, loadedFrom);
	}
}
