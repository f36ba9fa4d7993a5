package com.norlerel.androidui.utils;

/**
 * Callback interface whose single method receives an int position.
 */
public interface TextTemplatesMapping {

	public void selectedString (int position);
	
}
