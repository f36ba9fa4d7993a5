/*
 * Returns the message as spannable text with an ImageSpan over each occurrence of each shortcut,
 * pairing shortcuts and image ids by index; a null message gives empty text.
 */
package com.norlerel.android.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.mirilor.mobile.android.fgvoip.R;

/**
 * Shows the emoticon shortcuts of a message (R.array.emo_shortcuts, such as ":)") as their images
 * (R.array.emo_image_ids, same order).
 */
public class EmoticonManager {

	public static SpannableString addEmoticonsToMessage(String message, Context context) {
		SpannableString text = new SpannableString(message == null ? "" : message);
		if (message == null) {
			return text;
		}
		Resources res = context.getResources();
		String[] shortcuts = res.getStringArray(R.array.emo_shortcuts);
		TypedArray images = res.obtainTypedArray(R.array.emo_image_ids);
		try {
			for (int i = 0; i < shortcuts.length; i++) {
				int imageId = images.getResourceId(i, 0);
				// The search resumes after each match, so matches never overlap: "::::" with "::"
				// matches at 0 and 2.
				for (int pos = message.indexOf(shortcuts[i]); pos >= 0; pos = message.indexOf(shortcuts[i], pos + shortcuts[i].length())) {
					// Earlier shortcuts win: a match overlapping an existing span is skipped.
					if (text.getSpans(pos, pos + shortcuts[i].length(), ImageSpan.class).length == 0) {
						text.setSpan(new ImageSpan(context, imageId, ImageSpan.ALIGN_BOTTOM), pos,
								pos + shortcuts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		} finally {
			images.recycle();
		}
		return text;
	}
}
