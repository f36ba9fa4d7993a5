/*
 * Stores messages in one SQLite table and serves them, together with a grouped view, through
 * content URIs. The URI matcher picks the directory, single-row or view case. Queries may use any
 * case, while writes go only to the table. Each successful write notifies both the table URI and
 * the view URI, because every table change can alter the view's rows, and query cursors watch
 * their own URI.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves MessagesRepository.AUTHORITY: the table "common" of all messages and the read-only view
 * "conversationsview", one row per conversation_id (the message table aliased "message").
 */
public class MessagesRepositoryProvider extends ContentProvider {

	private static final String DATABASE_NAME = "messages_repository.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "common";

	/**
	 * These codes come back from sUriMatcher.match; a URI that matches none returns NO_MATCH,
	 * which is -1.
	 */
	private static final int COMMON = 1;
	private static final int COMMON_ID = 2;
	private static final int CONVERSATIONS = 3;
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(MessagesRepository.AUTHORITY, "common", COMMON);
		sUriMatcher.addURI(MessagesRepository.AUTHORITY, "common/#", COMMON_ID);
		sUriMatcher.addURI(MessagesRepository.AUTHORITY, MessagesRepository.ConversationsView.CONTENT_TABLE, CONVERSATIONS);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * In the view, message_min_id uses IS so that rows with a null conversation_id are also
		 * matched. line_id is the text after the first '$' of conversation_id: "abc$2" gives "2",
		 * and an id without '$' gives null.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE common (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_reference INTEGER DEFAULT 0,"
					+ " message_reference_str TEXT, conversation_id TEXT, message_type INTEGER, message_status INTEGER,"
					+ " message_body TEXT, message_uri TEXT, message_time INTEGER, message_subject TEXT,"
					+ " correspondent_phone_number TEXT, correspondent_name TEXT, correspondent_status TEXT,"
					+ " message_protocol INTEGER, message_group_type TEXT, accompanied_media TEXT,"
					+ " locked_message INTEGER DEFAULT 0, delivery_report INTEGER DEFAULT 0, mstore_uid INTEGER,"
					+ " delivery_reporter_ids TEXT, unconfirmed_sending_success TEXT, file_name TEXT, file_type INTEGER,"
					+ " group_chat_max_size TEXT, file_size INTEGER, display_report INTEGER, bytes_trasfered INTEGER,"
					+ " conversation_closed INTEGER DEFAULT 0, conversation_session_uri TEXT, content_type INTEGER DEFAULT 0,"
					+ " content TEXT, is_spam INTEGER DEFAULT 0, imdn_record_r1 TEXT, imdn_record_r2 TEXT)");
			// Subject, correspondents and group type come from the conversation header (type 5) when there is one,
			// the other columns from the newest message (SQLite takes bare columns from the MAX row).
			db.execSQL("CREATE VIEW conversationsview AS SELECT message.conversation_id AS conversation_id,"
					+ " (SELECT MIN(m._id) FROM common m WHERE m.conversation_id IS message.conversation_id) AS message_min_id,"
					+ " MAX(message._id) AS message_max_id, COUNT(message._id) AS message_count,"
					+ " COALESCE((SELECT h.message_subject FROM common h WHERE h.conversation_id = message.conversation_id"
					+ " AND h.message_type = 5), message.message_subject) AS conversation_subject,"
					+ " COALESCE((SELECT h.correspondent_phone_number FROM common h WHERE h.conversation_id = message.conversation_id"
					+ " AND h.message_type = 5), message.correspondent_phone_number) AS conversation_correspondent_number,"
					+ " COALESCE((SELECT h.correspondent_name FROM common h WHERE h.conversation_id = message.conversation_id"
					+ " AND h.message_type = 5), message.correspondent_name) AS conversation_correspondent_name,"
					+ " message.message_type AS message_type, message.message_status AS message_status,"
					+ " COALESCE((SELECT h.message_group_type FROM common h WHERE h.conversation_id = message.conversation_id"
					+ " AND h.message_type = 5), message.message_group_type) AS message_group_type, message.group_chat_max_size AS group_chat_max_size,"
					+ " CASE WHEN instr(message.conversation_id, '$') > 0 THEN substr(message.conversation_id,"
					+ " instr(message.conversation_id, '$') + 1) END AS line_id,"
					+ " message.imdn_record_r1 AS imdn_record_r1, message.imdn_record_r2 AS imdn_record_r2"
					+ " FROM common AS message GROUP BY message.conversation_id");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The view is dropped before the table it reads from. Any upgrade discards all stored
			// messages.
			db.execSQL("DROP VIEW IF EXISTS conversationsview");
			db.execSQL("DROP TABLE IF EXISTS common");
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Returning true defers opening the database until the first get*Database call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case COMMON:
			return MessagesRepository.Common.CONTENT_DIR_TYPE;
		case COMMON_ID:
			return MessagesRepository.Common.CONTENT_ITEM_TYPE;
		case CONVERSATIONS:
			return MessagesRepository.ConversationsView.CONTENT_DIR_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The view is queried only for CONVERSATIONS; every other valid match reads the table.
		int match = sUriMatcher.match(uri);
		String table = match == CONVERSATIONS ? MessagesRepository.ConversationsView.CONTENT_TABLE : TABLE;
		// A negative match is NO_MATCH, so unknown URIs throw before any database access.
		if (match == COMMON_ID)
			selection = whereWithId(uri, selection);
		else if (match < 0)
			throw new IllegalArgumentException("Unknown URI " + uri);
		Cursor c = mOpenHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
		// Cursors are refreshed when notifyChange fires for their URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are accepted only on the directory URI, never on a row URI or the view.
		if (sUriMatcher.match(uri) != COMMON)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLite's insert returns -1 on failure. That gives null and sends no notification.
		if (id < 0)
			return null;
		notifyChange();
		return ContentUris.withAppendedId(MessagesRepository.Common.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// writableWhere rejects the view, so updates and deletes reach only the table.
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, writableWhere(uri, selection), selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, writableWhere(uri, selection), selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	private String writableWhere(Uri uri, String selection) {
		switch (sUriMatcher.match(uri)) {
		case COMMON:
			return selection;
		case COMMON_ID:
			return whereWithId(uri, selection);
		default:
			throw new IllegalArgumentException("Read-only or unknown URI " + uri);
		}
	}

	private static String whereWithId(Uri uri, String selection) {
		// For common/7 with "message_status=2" this gives "_id=7 AND (message_status=2)". The
		// parentheses keep an OR in the caller's selection from widening the match beyond that
		// row.
		String where = "_id=" + ContentUris.parseId(uri);
		return selection == null ? where : where + " AND (" + selection + ")";
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(MessagesRepository.Common.CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(MessagesRepository.ConversationsView.CONTENT_URI, null);
	}
}
