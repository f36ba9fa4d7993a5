/*
 * Handles clicks on a message bar's buttons by view id: the emoticon button opens an emoticon
 * picker dialog fragment, and the template button opens a list dialog of text templates. The
 * activity and both mappings are given once to the constructor and used on every click. When a
 * template row is tapped, its position goes to the template mapping and the dialog closes. Clicks
 * from any other view do nothing.
 */
package com.norlerel.androidui.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.androidui.utils.EmoticonMapping;
import com.norlerel.android.messaging.orig.EmoticonDialogFragment;
import com.norlerel.androidui.adapter.TextTemplatesAdapter;

public class MessageBarCustomClickListenerUtils implements OnClickListener {
	private FragmentActivity		mActivity;
	private EmoticonMapping         mEmoticonMapping;
	private TextTemplatesMapping	mTextTemplatesMapping;
	private AlertDialog				mDialog;
	
	public MessageBarCustomClickListenerUtils(FragmentActivity activity, EmoticonMapping emoticonMapping, final TextTemplatesMapping textTemplatesMapping) {
		super();
		mActivity = activity;
		mEmoticonMapping = emoticonMapping;
		mTextTemplatesMapping = textTemplatesMapping;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.attach_emoticon) {
			EmoticonDialogFragment dialog = new EmoticonDialogFragment(
					mEmoticonMapping);
			// The picker is shown through the activity's support fragment manager under the tag
			// "dialog".
			dialog.show(mActivity.getSupportFragmentManager(), "dialog");
		} else if (id == R.id.attach_template) {
			//Text Templates
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(mActivity.getResources().getString(R.string.title_text_templates));
			// Rows come from TextTemplatesAdapter, and which is the tapped row's position, passed
			// to selectedString unchanged before the dialog is dismissed.
			builder.setAdapter(new TextTemplatesAdapter(mActivity), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					mTextTemplatesMapping.selectedString(which);
					dialog.dismiss();
				}
				
			});
			// Cancelling with back closes the list without calling selectedString, so the mapping
			// hears only about a real choice.
			builder.setCancelable(true);
			builder.create().show();
		}
	}
}
