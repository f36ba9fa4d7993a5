/*
 * Keeps the call log in a single SQLite table named calls, inside calllog.db. URIs match either
 * the whole table or one row by _id, and where() turns a row URI into an _id clause joined to the
 * caller's selection. Every write that changes rows notifies CONTENT_URI, and query cursors watch
 * that same URI, so open lists reload after any change.
 */
package com.norlerel.android.calllog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves CallLog.Calls from a SQLite table and tells the observers of CONTENT_URI of each change.
 */
public class CallLogProvider extends ContentProvider {

	private static final String TABLE = "calls";
	private static final int CALLS = 1;
	/**
	 * The codes sMatcher returns; NO_MATCH covers any other URI.
	 */
	private static final int CALL_ID = 2;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(CallLog.AUTHORITY, "calls", CALLS);
		// "#" matches only a numeric segment, so "calls/abc" is an unknown URI.
		sMatcher.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is built here. The database file and table are created on the first
		// getReadableDatabase or getWritableDatabase call.
		mHelper = new SQLiteOpenHelper(getContext(), "calllog.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The column names are the values of the CallLog.Calls constants. Rows inserted
				// without them get duration 0 and new 1.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
						+ " date INTEGER, duration INTEGER NOT NULL DEFAULT 0, type INTEGER, new INTEGER NOT NULL DEFAULT 1,"
						+ " name TEXT, numbertype INTEGER, numberlabel TEXT, message_uri TEXT, voicemail_uri TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The selection of the URI: a row URI adds its _id to the given selection. */
	private static String where(Uri uri, String selection) {
		switch (sMatcher.match(uri)) {
			case CALLS:
				return selection;
			case CALL_ID:
				String id = "_id=" + ContentUris.parseId(uri);
				// For example, calls/7 with the selection "new=1" gives "_id=7 AND (new=1)". The
				// parentheses keep an OR in the caller's selection from escaping the id; a null or
				// empty selection gives "_id=7".
				return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
			default:
				// This throw makes query, update and delete reject unknown URIs.
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection), selectionArgs,
				null, null, sortOrder);
		// A single-row query also watches the whole table URI, which is the only URI notifyChange
		// signals.
		c.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// An unknown URI is not rejected here; it gets the directory type.
		return sMatcher.match(uri) == CALL_ID ? "vnd.android.cursor.item/calls" : "vnd.android.cursor.dir/calls";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sMatcher.match(uri) != CALLS)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure; no URI is returned and observers are not
		// notified.
		if (id < 0)
			return null;
		notifyChange();
		return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
		// Observers are notified only when at least one row was changed.
		if (count > 0)
			notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row, as SQLiteDatabase.delete does.
		int count = mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	private void notifyChange() {
		Context context = getContext();
		// A null observer means every registered observer of the URI is told of the change.
		context.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
	}
}
