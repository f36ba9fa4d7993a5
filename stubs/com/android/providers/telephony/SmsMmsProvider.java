/*
 * Keeps SMS, MMS parts and addresses, canonical addresses and threads in SQLite. target maps each
 * URI to a table and a WHERE clause that query, insert, update, delete and openFile share, and
 * each insert, and each update or delete that matches rows, notifies the sms, mms and mms-sms
 * URIs.
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * STAND-IN for the device's SMS/MMS store (authorities "sms", "mms" and "mms-sms"), which
 * Robolectric lacks; the start and the tests register it as the device would. It keeps the
 * platform's tables and columns (android.provider.Telephony): sms, pdu (mms), part, addr, threads
 * and canonical_addresses, serves content://sms[/box][/id], content://mms[/box][/id],
 * content://mms/ID/part, content://mms/part/ID (its file too), content://mms/ID/addr,
 * content://mms-sms/threadID?recipient=..., content://mms-sms/conversations[/id] and
 * content://mms-sms/canonical-addresses, and notifies changes.
 */
public class SmsMmsProvider extends ContentProvider {

	public static final String AUTHORITIES = "sms;mms;mms-sms";

	private static final String[] BOXES = { "all", "inbox", "sent", "draft", "outbox", "failed", "queued" };

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "mmssms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
						+ " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
						+ " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
						+ " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
						+ " creator TEXT, sub_id INTEGER DEFAULT -1)");
				db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
						+ " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
						+ " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
						+ " m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT,"
						+ " retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER,"
						+ " resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
						+ " text_only INTEGER DEFAULT 0, creator TEXT, sub_id INTEGER DEFAULT -1)");
				db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
						+ " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT,"
						+ " _data TEXT, text TEXT)");
				db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
						+ " address TEXT, type INTEGER, charset INTEGER)");
				db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
				db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
						+ " recipient_ids TEXT, type INTEGER DEFAULT 0, archived INTEGER DEFAULT 0)");
				// A thread's count, date, snippet and read state come from its messages.
				db.execSQL("CREATE VIEW conversations AS SELECT t._id AS _id, t._id AS thread_id, t.recipient_ids AS recipient_ids,"
						+ " t.type AS type, t.archived AS archived,"
						+ " (SELECT COUNT(*) FROM sms WHERE thread_id = t._id) + (SELECT COUNT(*) FROM pdu WHERE thread_id = t._id) AS message_count,"
						+ " MAX(IFNULL((SELECT MAX(date) FROM sms WHERE thread_id = t._id), 0),"
						+ " IFNULL((SELECT MAX(date) * 1000 FROM pdu WHERE thread_id = t._id), 0)) AS date,"
						+ " (SELECT body FROM sms WHERE thread_id = t._id ORDER BY date DESC, _id DESC LIMIT 1) AS snippet,"
						+ " CASE WHEN EXISTS (SELECT 1 FROM sms WHERE thread_id = t._id AND read = 0)"
						+ " OR EXISTS (SELECT 1 FROM pdu WHERE thread_id = t._id AND read = 0) THEN 0 ELSE 1 END AS read"
						+ " FROM threads t");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** Table, box (type or msg_box, 0 = all) and row id (-1 = none) of a URI. */
	private static class Target {
		String table;
		String where;
		int box;
		long id = -1;
	}

	private static Target target(Uri uri) {
		Target t = new Target();
		String auth = uri.getAuthority();
		List<String> seg = uri.getPathSegments();
		if ("sms".equals(auth) || "mms".equals(auth)) {
			t.table = "sms".equals(auth) ? "sms" : "pdu";
			int i = 0;
			if (seg.size() > i) {
				int box = java.util.Arrays.asList(BOXES).indexOf(seg.get(i));
				if (box >= 0) {
					t.box = box;
					i++;
				}
			}
			if ("pdu".equals(t.table) && seg.size() > i && "part".equals(seg.get(i))) {
				t.table = "part";
				i++;
			}
			if (seg.size() > i)
				t.id = Long.parseLong(seg.get(i++));
			if ("pdu".equals(t.table) && seg.size() > i) {
				// content://mms/ID/part or content://mms/ID/addr
				t.table = seg.get(i);
				t.where = ("part".equals(t.table) ? "mid=" : "msg_id=") + t.id;
				t.id = -1;
			}
			if (t.box > 0)
				t.where = ("sms".equals(t.table) ? "type=" : "msg_box=") + t.box;
			if (t.id >= 0)
				t.where = "_id=" + t.id;
		} else if ("mms-sms".equals(auth) && seg.size() > 0) {
			if ("conversations".equals(seg.get(0))) {
				t.table = "conversations";
				if (seg.size() > 1)
					t.id = Long.parseLong(seg.get(1));
				if (t.id >= 0)
					t.where = "_id=" + t.id;
			} else if ("canonical-addresses".equals(seg.get(0))) {
				t.table = "canonical_addresses";
			} else if ("threadID".equals(seg.get(0))) {
				t.table = "threadID";
			}
		}
		if (t.table == null)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return t;
	}

	private static String and(String a, String b) {
		if (TextUtils.isEmpty(a))
			return b;
		if (TextUtils.isEmpty(b))
			return a;
		return "(" + a + ") AND (" + b + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if ("threadID".equals(t.table)) {
			long id = getOrCreateThreadId(db, uri.getQueryParameters("recipient"));
			return db.rawQuery("SELECT ? AS _id", new String[] { Long.toString(id) });
		}
		if ("conversations".equals(t.table) && t.id < 0)
			selection = and("message_count > 0", selection);
		Cursor c = db.query(t.table, projection, and(t.where, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** The thread whose recipients are exactly these addresses, made when there is none. */
	private static long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
		TreeSet<Long> ids = new TreeSet<Long>();
		for (String address : recipients) {
			// Addresses match here only as equal strings, so two spellings of one number get two
			// canonical addresses and two threads, whereas the device provider compares them as
			// phone numbers.
			Cursor c = db.query("canonical_addresses", new String[] { "_id" }, "address=?", new String[] { address }, null, null, null);
			try {
				if (c.moveToFirst()) {
					ids.add(c.getLong(0));
				} else {
					ContentValues v = new ContentValues();
					v.put("address", address);
					ids.add(db.insert("canonical_addresses", null, v));
				}
			} finally {
				c.close();
			}
		}
		String recipientIds = TextUtils.join(" ", ids);
		Cursor c = db.query("threads", new String[] { "_id" }, "recipient_ids=?", new String[] { recipientIds }, null, null, null);
		try {
			if (c.moveToFirst())
				return c.getLong(0);
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("recipient_ids", recipientIds);
		v.put("date", System.currentTimeMillis());
		return db.insert("threads", null, v);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		values = new ContentValues(values);
		if ("sms".equals(t.table) || "pdu".equals(t.table)) {
			String boxColumn = "sms".equals(t.table) ? "type" : "msg_box";
			if (t.box > 0)
				values.put(boxColumn, t.box);
			if ("sms".equals(t.table) && !values.containsKey("thread_id") && values.getAsString("address") != null) {
				List<String> recipients = new ArrayList<String>();
				recipients.add(values.getAsString("address"));
				values.put("thread_id", getOrCreateThreadId(db, recipients));
			}
			if (!values.containsKey("date"))
				values.put("date", "sms".equals(t.table) ? System.currentTimeMillis() : System.currentTimeMillis() / 1000);
		} else if ("part".equals(t.table) || "addr".equals(t.table)) {
			if (t.where != null)
				values.put("part".equals(t.table) ? "mid" : "msg_id", Long.parseLong(t.where.substring(t.where.indexOf('=') + 1)));
		} else {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long id = db.insert(t.table, null, values);
		if ("part".equals(t.table) && values.getAsString("text") == null) {
			// A binary part keeps its content in a file of its own, as on the device.
			File dir = new File(getContext().getFilesDir(), "parts");
			dir.mkdirs();
			ContentValues data = new ContentValues();
			data.put("_data", new File(dir, "PART_" + id).getPath());
			db.update("part", data, "_id=" + id, null);
		}
		notifyChange();
		String base = "part".equals(t.table) ? "content://mms/part" : uri.getScheme() + "://" + uri.getAuthority();
		if ("addr".equals(t.table))
			base = uri.toString();
		return ContentUris.withAppendedId(Uri.parse(base), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		if ("conversations".equals(t.table) || "threadID".equals(t.table))
			throw new IllegalArgumentException("Cannot update " + uri);
		int count = mHelper.getWritableDatabase().update(t.table, values, and(t.where, selection), selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count;
		if ("conversations".equals(t.table)) {
			// Deleting a conversation deletes its messages (the selection applies to them).
			String thread = t.id >= 0 ? "thread_id=" + t.id : null;
			count = db.delete("sms", and(thread, selection), selectionArgs);
			count += db.delete("pdu", and(thread, selection), selectionArgs);
		} else {
			count = db.delete(t.table, and(t.where, selection), selectionArgs);
		}
		// Threads left with no messages stay in the threads table and are only hidden by the
		// message_count filter in query, whereas the device provider deletes such threads.
		db.execSQL("DELETE FROM part WHERE mid NOT IN (SELECT _id FROM pdu)");
		db.execSQL("DELETE FROM addr WHERE msg_id NOT IN (SELECT _id FROM pdu)");
		if (count > 0)
			notifyChange();
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Target t = target(uri);
		if (!"part".equals(t.table) || t.id < 0)
			throw new FileNotFoundException(uri.toString());
		Cursor c = mHelper.getReadableDatabase().query("part", new String[] { "_data" }, "_id=" + t.id, null, null, null, null);
		try {
			if (!c.moveToFirst() || c.getString(0) == null)
				throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		} finally {
			c.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the device provider, which returns MIME types for its
		// sms, mms and conversation URIs.
		return null;
	}

	private void notifyChange() {
		Context context = getContext();
		context.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		context.getContentResolver().notifyChange(Uri.parse("content://mms"), null);
		context.getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
	}
}
