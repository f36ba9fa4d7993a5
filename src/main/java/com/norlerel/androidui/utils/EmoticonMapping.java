package com.norlerel.androidui.utils;

/**
 * Callback interface to be implemented by activities, intending to support
 * emoticon use
 */
public interface EmoticonMapping {
	/**
	 * Notifies the position of an emoticon
	 * 
	 * @param position
	 *            the emoticon position
	 */
	void emoticonPosition(final int position);
}
