package com.norlerel.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mirilor.mobile.android.fgvoip.R;

/**
 * The search field that a list docks into its search menu item as the item's action view: each
 * change of the text goes to the OnSearchTextListener, the close button asks the
 * OnSearchViewDetachedListener to close it, and taking it off the window tells that listener.
 */
public class DockedSearchView extends LinearLayout implements TextWatcher, View.OnClickListener {

	public interface OnSearchTextListener {
		boolean onSearchTextChange(String text);
	}

	public interface OnSearchViewDetachedListener {
		boolean onSearchViewDetached();

		boolean onSearchViewRequestClosing();
	}

	private final EditText mSearchText;
	private OnSearchTextListener mOnSearchTextListener;
	private OnSearchViewDetachedListener mOnSearchViewDetachedListener;

	public DockedSearchView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.docked_search_view, this, true);
		mSearchText = (EditText) findViewById(R.id.search_text);
		mSearchText.addTextChangedListener(this);
		findViewById(R.id.search_close).setOnClickListener(this);
	}

	public void setSearchHint(String hint) {
		mSearchText.setHint(hint);
	}

	public void setOnSearchTextListener(OnSearchTextListener listener) {
		mOnSearchTextListener = listener;
	}

	public void setOnSearchViewDetachedListener(OnSearchViewDetachedListener listener) {
		mOnSearchViewDetachedListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mOnSearchViewDetachedListener != null)
			mOnSearchViewDetachedListener.onSearchViewRequestClosing();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mOnSearchViewDetachedListener != null)
			mOnSearchViewDetachedListener.onSearchViewDetached();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mOnSearchTextListener != null)
			mOnSearchTextListener.onSearchTextChange(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
