package com.norlerel.androidui.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup of quick actions anchored on a view. The constructor inflates the content (subclasses
 * fill inflateContent), so getContentView() is valid before the popup shows. yOffset is a vertical
 * offset from the anchor's top, such as the touch position inside it; 0 shows the popup under the
 * anchor.
 */
public abstract class QuickActionTool extends PopupWindow {

	protected final Context context;
	protected final int layout;
	private final View anchor;
	private final int yOffset;

	public QuickActionTool(View anchor, Context context, int layout, int yOffset) {
		super(context);
		this.anchor = anchor;
		this.context = context;
		this.layout = layout;
		this.yOffset = yOffset;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		inflateContent();
	}

	protected abstract void inflateContent();

	/** Called once the popup shows. */
	protected void notifyShown() {
	}

	public void showLikePopDownMenu() {
		if (yOffset > 0) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0], location[1] + yOffset);
		} else {
			showAsDropDown(anchor);
		}
		notifyShown();
	}
}
