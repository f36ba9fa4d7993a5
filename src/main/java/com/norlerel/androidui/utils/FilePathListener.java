/*
 * Callback interface through which a newly created file path is handed to whoever implements it.
 */
package com.norlerel.androidui.utils;

public interface FilePathListener {
	void onFilePathCreated(String path);
}
