package com.norlerel.androidui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.norlerel.android.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a file of a type (0 image, 1 video, 2 audio, 3 any) with the platform's
 * picker and returns its path as "EXTRA_FILE_PATH".
 */
public class FileChooserActivity extends Activity {

	private static final String TAG = "FileChooserActivity";
	public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
	private static final String EXTRA_TYPE = "EXTRA_TYPE";
	private static final String[] MIME_TYPES = { "image/*", "video/*", "audio/*", "*/*" };
	private static final int REQUEST_PICK = 1;

	/** cameraInUse: the camera is taken (a video call), so the chooser offers stored files only, as it always does. */
	public static Intent getFileChooserIntent(Context context, int type, boolean cameraInUse) {
		return new Intent(context, FileChooserActivity.class).putExtra(EXTRA_TYPE, type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			int type = getIntent().getIntExtra(EXTRA_TYPE, 3);
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
					.setType(MIME_TYPES[type >= 0 && type < MIME_TYPES.length ? type : 3]);
			startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = resultCode == RESULT_OK && data != null ? getFilePathFromMediaOrFileUri(this, data.getData()) : null;
		if (path != null && path.length() > 0)
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, path));
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The path of a file: or content: URI. Content that is no file of the media store is copied
	 * into the app's cache under its own name. null when it cannot be read.
	 */
	public static String getFilePathFromMediaOrFileUri(Context context, Uri uri) {
		if (uri == null)
			return null;
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String name = "shared_file";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead())
					return cursor.getString(data);
				int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (displayName >= 0 && cursor.getString(displayName) != null)
					name = new File(cursor.getString(displayName)).getName();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "getFilePathFromMediaOrFileUri", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		File copy = new File(context.getCacheDir(), name);
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
			return copy.getPath();
		} catch (Exception e) {
			Log.e(TAG, "getFilePathFromMediaOrFileUri", e);
			return null;
		}
	}
}
