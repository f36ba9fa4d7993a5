/*
 * Lists the fixed text templates from the text_templates string array resource, one per
 * simple_list_item_1 row. The array is loaded once in the constructor. getCount, getItem and
 * getView read it directly, not the ArrayAdapter's own item list, which stays empty.
 */
package com.norlerel.androidui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.R;

public class TextTemplatesAdapter extends ArrayAdapter<String>

{
	private Context mContext;

	private String[] mTextTemplates;

	public TextTemplatesAdapter(Context context)
	{
		super(context, android.R.layout.simple_list_item_1);

		mContext = context;

		mTextTemplates = mContext.getResources()
				.getStringArray(R.array.text_templates);

	}

	public int getCount()
	{

		return mTextTemplates.length;

	}

	public String getItem(int position)
	{
		// Positions at or past the end give an empty string; a negative position passes the test
		// and still throws.
		return position < mTextTemplates.length ? mTextTemplates[position] : "";
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TextView templateView = (TextView) inflater.inflate(
				android.R.layout.simple_list_item_1, parent, false);

		if (position < mTextTemplates.length)
		{
			templateView.setText(mTextTemplates[position]);

		} else
		{

			// Rows past the end of the array show a single space.
			templateView.setText(" ");

		}

		return templateView;
	}

}
