package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

/**
 * STAND-IN for the device's call log (authority call_log, android.provider.CallLog.Calls), which
 * Robolectric lacks; on a device the contacts provider serves it. A SQLite table of the calls with
 * the platform's columns that the program writes and reads (number, name, type, date, duration,
 * new, voicemail_uri), served at content://call_log/calls; each change is told to the
 * observers of CONTENT_URI. The start and the tests register it with the contacts provider
 * (DeviceContacts.install() among the tests).
 */
public class DeviceCallLogProvider extends ContentProvider {

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "device_calllog.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
						+ " duration INTEGER, type INTEGER, new INTEGER, name TEXT, voicemail_uri TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The calls table is the one URI served. */
	private static String where(Uri uri, String selection) {
		if (!CallLog.Calls.CONTENT_URI.equals(uri))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query("calls", projection, where(uri, selection), selectionArgs,
				null, null, TextUtils.isEmpty(sortOrder) ? CallLog.Calls.DEFAULT_SORT_ORDER : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return CallLog.Calls.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		// a column the platform's call log lacks is refused
		long id = mHelper.getWritableDatabase().insertOrThrow("calls", null, values);
		notifyChange();
		return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update("calls", values, where(uri, selection), selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete("calls", where(uri, selection), selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
	}
}
