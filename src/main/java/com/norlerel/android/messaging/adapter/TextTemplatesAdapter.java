/*
 * Shows the text_templates string array resource as a list with one simple_list_item_1 row per
 * entry. The array is loaded once in the constructor, and getCount, getItem and getView read it
 * rather than the superclass's own item list.
 */
package com.norlerel.android.messaging.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.R;

public class TextTemplatesAdapter extends ArrayAdapter<String> {

	private String[] mTextTemplates;
	private Context mContext;

	public TextTemplatesAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
		mContext = context;
		mTextTemplates = mContext.getResources().getStringArray(
				R.array.text_templates);
	}

	@Override
	public int getCount() {
		return mTextTemplates.length;
	}

	@Override
	public String getItem(int pos) {
		// A position at or past the array's end yields an empty string instead of throwing.
		return (pos < mTextTemplates.length ? mTextTemplates[pos] : "");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView template = (TextView) inflater.inflate(
				android.R.layout.simple_list_item_1, parent, false);
		if (position < mTextTemplates.length) {
			template.setText(mTextTemplates[position]);
		} else {
			// A position at or past the end shows a single space.
			template.setText(" ");
		}
		return template;
	}
}
