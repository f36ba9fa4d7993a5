/*
 * Keeps raw contacts and their data rows in an SQLite database and answers the contacts, raw
 * contact, data, phone lookup, vCard and aggregation URIs through views built in onCreate. Every
 * change notifies observers of the whole authority.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. A plain SQLite store of raw contacts and their data rows; a raw contact makes a contact of
 * its own (its id; the lookup key is that id) until an aggregation exception keeps it together with
 * another. It answers the URIs that the program uses: contacts (+ /#, /filter/*, /lookup/*, /#/data,
 * /#/photo; /as_vcard/* read as a file: the contact's vCard 2.1), raw_contacts, data (+ /phones,
 * /phones/filter/*, /emails), phone_lookup/*, aggregation_exceptions (keep together), settings, and
 * batches (ContentProvider.applyBatch). The start and the tests register it with
 * Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts").
 */
public class DeviceContactsProvider extends ContentProvider {

	private static final String AUTHORITY = ContactsContract.AUTHORITY;
	private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_FILTER = 3, CONTACT_LOOKUP = 4,
			CONTACT_LOOKUP_ID = 5, CONTACT_DATA = 6, CONTACT_PHOTO = 7, RAW_CONTACTS = 8, RAW_CONTACT_ID = 9,
			DATA = 10, DATA_ID = 11, PHONES = 12, PHONE_FILTER = 13, EMAILS = 14, PHONE_LOOKUP = 15,
			AGGREGATION_EXCEPTIONS = 16, SETTINGS = 17, CONTACT_VCARD = 18;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, "contacts", CONTACTS);
		sMatcher.addURI(AUTHORITY, "contacts/#", CONTACT_ID);
		sMatcher.addURI(AUTHORITY, "contacts/filter", CONTACTS);
		sMatcher.addURI(AUTHORITY, "contacts/filter/*", CONTACT_FILTER);
		sMatcher.addURI(AUTHORITY, "contacts/lookup/*", CONTACT_LOOKUP);
		sMatcher.addURI(AUTHORITY, "contacts/lookup/*/#", CONTACT_LOOKUP_ID);
		sMatcher.addURI(AUTHORITY, "contacts/#/data", CONTACT_DATA);
		sMatcher.addURI(AUTHORITY, "contacts/as_vcard/*", CONTACT_VCARD);
		sMatcher.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		sMatcher.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		sMatcher.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACT_ID);
		sMatcher.addURI(AUTHORITY, "data", DATA);
		sMatcher.addURI(AUTHORITY, "data/#", DATA_ID);
		sMatcher.addURI(AUTHORITY, "data/phones", PHONES);
		sMatcher.addURI(AUTHORITY, "data/phones/filter", PHONES);
		sMatcher.addURI(AUTHORITY, "data/phones/filter/*", PHONE_FILTER);
		sMatcher.addURI(AUTHORITY, "data/emails", EMAILS);
		sMatcher.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		sMatcher.addURI(AUTHORITY, "aggregation_exceptions", AGGREGATION_EXCEPTIONS);
		sMatcher.addURI(AUTHORITY, "settings", SETTINGS);
	}

	private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
			+ " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
			+ " data14 TEXT, data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// In memory: the device's contacts live as long as the run.
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
						+ " account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
						+ " deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0,"
						+ " times_contacted INTEGER NOT NULL DEFAULT 0, aggregation_mode INTEGER NOT NULL DEFAULT 0,"
						+ " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
						+ " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
						+ " data_version INTEGER NOT NULL DEFAULT 0, " + DATA_COLUMNS + ")");
				// the data rows of all raw contacts of the contact r.contact_id; starred typed INTEGER as on a device
				String of = " FROM data d JOIN raw_contacts x ON x._id=d.raw_contact_id"
						+ " WHERE x.contact_id=r.contact_id AND x.deleted=0 AND d.mimetype=";
				// Each raw contact stays a contact of its own until keepTogether merges it,
				// whereas the device provider joins contacts by matching names and numbers. The
				// lookup key here is the contact id as text, where device lookup keys are opaque
				// strings, and in_visible_group is always 1.
				db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, MIN(r._id) AS name_raw_contact_id,"
						+ " COALESCE((SELECT COALESCE(d.data1, d.data2)" + of + "'" + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY d._id LIMIT 1),"
						+ " (SELECT d.data1" + of + "'" + Phone.CONTENT_ITEM_TYPE + "' ORDER BY d._id LIMIT 1)) AS display_name,"
						+ " CAST(MAX(r.starred) AS INTEGER) AS starred, MAX(r.times_contacted) AS times_contacted, NULL AS contact_presence,"
						+ " NULL AS contact_status, 1 AS in_visible_group, CAST(r.contact_id AS TEXT) AS lookup,"
						+ " (SELECT d._id" + of + "'" + Photo.CONTENT_ITEM_TYPE + "' AND d.data15 IS NOT NULL LIMIT 1) AS photo_id,"
						+ " EXISTS (SELECT 1" + of + "'" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
						+ " FROM raw_contacts r WHERE r.deleted=0 GROUP BY r.contact_id");
				db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r.*, c.display_name AS display_name"
						+ " FROM raw_contacts r JOIN view_contacts c ON c._id=r.contact_id");
				db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, c.display_name AS display_name,"
						+ " c.starred AS starred, c.times_contacted AS times_contacted, c.contact_presence AS contact_presence,"
						+ " c.lookup AS lookup, c.photo_id AS photo_id, c.has_phone_number AS has_phone_number,"
						+ " c.in_visible_group AS in_visible_group, r.account_name AS account_name,"
						+ " r.account_type AS account_type, r.sourceid AS sourceid"
						+ " FROM data d JOIN raw_contacts r ON r._id=d.raw_contact_id JOIN view_contacts c ON c._id=r.contact_id");
				// A phone_lookup row is a contact (its _id) with one of its numbers.
				db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, _id AS data_id, data1 AS number,"
						+ " data2 AS type, data3 AS label, data4 AS normalized_number, display_name, lookup, photo_id,"
						+ " starred, times_contacted, contact_presence, has_phone_number, in_visible_group"
						+ " FROM view_data WHERE mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
				db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER NOT NULL DEFAULT 0,"
						+ " should_sync INTEGER NOT NULL DEFAULT 1)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String view;
		List<String> where = new ArrayList<>();
		List<String> args = new ArrayList<>();
		int match = sMatcher.match(uri);
		switch (match) {
			case CONTACTS:
				view = "view_contacts";
				break;
			case CONTACT_FILTER:
				view = "view_contacts";
				where.add("display_name LIKE ?");
				args.add("%" + uri.getLastPathSegment() + "%");
				break;
			case CONTACT_ID:
				view = "view_contacts";
				where.add("_id=" + ContentUris.parseId(uri));
				break;
			case CONTACT_LOOKUP:
			case CONTACT_LOOKUP_ID:
				view = "view_contacts";
				where.add("lookup=?");
				args.add(uri.getPathSegments().get(2));
				break;
			case CONTACT_DATA:
				view = "view_data";
				where.add("contact_id=" + uri.getPathSegments().get(1));
				break;
			case CONTACT_PHOTO:
				view = "view_data";
				where.add("contact_id=" + uri.getPathSegments().get(1) + " AND _id=photo_id");
				break;
			case RAW_CONTACTS:
				view = "view_raw_contacts";
				break;
			case RAW_CONTACT_ID:
				view = "view_raw_contacts";
				where.add("_id=" + ContentUris.parseId(uri));
				break;
			case DATA:
				view = "view_data";
				break;
			case DATA_ID:
				view = "view_data";
				where.add("_id=" + ContentUris.parseId(uri));
				break;
			case PHONES:
			case PHONE_FILTER:
				view = "view_data";
				where.add("mimetype='" + Phone.CONTENT_ITEM_TYPE + "'");
				if (match == PHONE_FILTER) {
					String filter = uri.getLastPathSegment();
					where.add("(display_name LIKE ? OR data1 LIKE ?)");
					args.add("%" + filter + "%");
					args.add("%" + filter + "%");
				}
				break;
			case EMAILS:
				view = "view_data";
				where.add("mimetype='" + Email.CONTENT_ITEM_TYPE + "'");
				break;
			case PHONE_LOOKUP:
				view = "view_phone_lookup";
				where.add("data_id IN (" + TextUtils.join(",", phoneRowsOf(uri.getLastPathSegment())) + ")");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (!TextUtils.isEmpty(selection)) {
			where.add("(" + selection + ")");
			if (selectionArgs != null)
				for (String a : selectionArgs)
					args.add(a);
		}
		Cursor c = mHelper.getReadableDatabase().query(view, projection,
				where.isEmpty() ? null : TextUtils.join(" AND ", where), args.toArray(new String[0]),
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	/** The data ids of the phone rows whose number is the same phone number as the given one. */
	private List<Long> phoneRowsOf(String number) {
		List<Long> ids = new ArrayList<>();
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT _id, data1 FROM data WHERE mimetype=?",
				new String[] { Phone.CONTENT_ITEM_TYPE });
		try {
			while (c.moveToNext())
				if (PhoneNumberUtils.compare(number, c.getString(1)))
					ids.add(c.getLong(0));
		} finally {
			c.close();
		}
		return ids;
	}

	/** contacts/as_vcard/KEY: the vCard of that contact, its name and numbers from its data rows, as a file. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (sMatcher.match(uri) != CONTACT_VCARD)
			throw new FileNotFoundException(uri.toString());
		StringBuilder card = new StringBuilder();
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT mimetype, display_name, data1, data2, data3, data4, data5, data6"
				+ " FROM view_data WHERE lookup=? AND mimetype IN (?, ?) ORDER BY _id",
				new String[] { uri.getLastPathSegment(), StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE });
		try {
			if (!c.moveToFirst())
				throw new FileNotFoundException("No contact " + uri.getLastPathSegment());
			card.append("BEGIN:VCARD\r\nVERSION:2.1\r\n");
			do {
				if (c.getString(0).equals(Phone.CONTENT_ITEM_TYPE)) {
					int type = c.isNull(3) ? 0 : c.getInt(3);
					card.append(type == Phone.TYPE_MOBILE ? "TEL;CELL:" : type == Phone.TYPE_HOME ? "TEL;HOME:"
							: type == Phone.TYPE_WORK ? "TEL;WORK:" : "TEL:").append(c.getString(2)).append("\r\n");
					continue;
				}
				if (card.indexOf("\r\nN:") >= 0)
					continue; // one name: the first raw contact's
				// N: family;given;middle;prefix;suffix, or the display name alone when it is not split
				String n = TextUtils.join(";", new String[] { part(c, 4), part(c, 3), part(c, 6), part(c, 5), part(c, 7) });
				card.append("N:").append(n.equals(";;;;") ? part(c, 2) + n : n).append("\r\nFN:").append(c.getString(1)).append("\r\n");
			} while (c.moveToNext());
			card.append("END:VCARD\r\n");
		} finally {
			c.close();
		}
		File file = new File(getContext().getCacheDir(), "vcard-" + uri.getLastPathSegment() + ".vcf");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(card.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static String part(Cursor c, int column) {
		return c.isNull(column) ? "" : c.getString(column);
	}

	/**
	 * Gives null for raw_contacts, data, emails and the other unlisted URIs, where the device
	 * provider returns MIME types for them.
	 */
	@Override
	public String getType(Uri uri) {
		switch (sMatcher.match(uri)) {
			case CONTACT_ID:
			case CONTACT_LOOKUP:
			case CONTACT_LOOKUP_ID:
				return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
			case CONTACTS:
			case CONTACT_FILTER:
				return ContactsContract.Contacts.CONTENT_TYPE;
			case RAW_CONTACT_ID:
				return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
			case PHONES:
			case PHONE_FILTER:
				return Phone.CONTENT_TYPE;
			default:
				return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Uri result;
		switch (sMatcher.match(uri)) {
			case RAW_CONTACTS:
				long rawId = db.insertOrThrow("raw_contacts", "account_name", known(db, "raw_contacts", values));
				db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=? AND contact_id IS NULL", new Object[] { rawId });
				result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId);
				break;
			case SETTINGS:
				db.insertOrThrow("settings", "account_name", known(db, "settings", values));
				result = uri;
				break;
			case DATA:
				long id = db.insertOrThrow("data", null, known(db, "data", values));
				if (Integer.valueOf(1).equals(values.getAsInteger(Phone.IS_SUPER_PRIMARY)))
					clearOtherDefaults(db, "_id=" + id);
				result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
				break;
			default:
				throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		notifyChange();
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if (sMatcher.match(uri) == AGGREGATION_EXCEPTIONS)
			return keepTogether(db, values);
		String table = table(uri);
		String rows = rows(uri, table, selection);
		// Unlike the device provider, an update here neither bumps version nor sets dirty on the
		// changed raw contacts.
		int count = db.update(table, known(db, table, values), rows, selectionArgs);
		if ("data".equals(table) && Integer.valueOf(1).equals(values.getAsInteger(Phone.IS_SUPER_PRIMARY)))
			clearOtherDefaults(db, rows, selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String table = table(uri);
		String rows = rows(uri, table, selection);
		if (table.equals("raw_contacts"))
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + rows + ")", selectionArgs);
		// Rows are removed outright, whereas the device provider, for a caller that is not a sync
		// adapter, only sets deleted=1 on raw contacts.
		int count = db.delete(table, rows, selectionArgs);
		if (count > 0)
			notifyChange();
		return count;
	}

	private static String table(Uri uri) {
		switch (sMatcher.match(uri)) {
			case CONTACTS:
			case CONTACT_ID:
			case CONTACT_LOOKUP:
			case CONTACT_LOOKUP_ID:
			case RAW_CONTACTS:
			case RAW_CONTACT_ID:
				return "raw_contacts";
			case DATA:
			case DATA_ID:
			case PHONES:
			case EMAILS:
				return "data";
			default:
				throw new IllegalArgumentException("Cannot change " + uri);
		}
	}

	/** The rows of the table that the URI and the selection (in the view's columns) name. */
	private static String rows(Uri uri, String table, String selection) {
		String view = table.equals("data") ? "view_data" : "view_raw_contacts";
		String where = TextUtils.isEmpty(selection) ? "1" : selection;
		switch (sMatcher.match(uri)) {
			case CONTACT_ID:
				where = "contact_id=" + ContentUris.parseId(uri) + " AND (" + where + ")";
				break;
			case RAW_CONTACT_ID:
			case DATA_ID:
				where = "_id=" + ContentUris.parseId(uri) + " AND (" + where + ")";
				break;
			case CONTACT_LOOKUP:
			case CONTACT_LOOKUP_ID:
				where = "CAST(contact_id AS TEXT)=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2))
						+ " AND (" + where + ")";
				break;
			case PHONES:
				where = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "' AND (" + where + ")";
				break;
			case EMAILS:
				where = "mimetype='" + Email.CONTENT_ITEM_TYPE + "' AND (" + where + ")";
				break;
		}
		return "_id IN (SELECT _id FROM " + view + " WHERE " + where + ")";
	}

	/** TYPE_KEEP_TOGETHER: the contact of RAW_CONTACT_ID1 joins the contact of RAW_CONTACT_ID2. */
	private int keepTogether(SQLiteDatabase db, ContentValues values) {
		// Only TYPE_KEEP_TOGETHER has an effect; TYPE_KEEP_SEPARATE and TYPE_AUTOMATIC return 0
		// and change nothing, whereas the device provider applies them.
		if (!Integer.valueOf(ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER)
				.equals(values.getAsInteger(ContactsContract.AggregationExceptions.TYPE)))
			return 0;
		db.execSQL("UPDATE raw_contacts SET contact_id=(SELECT contact_id FROM raw_contacts WHERE _id=?)"
				+ " WHERE contact_id=(SELECT contact_id FROM raw_contacts WHERE _id=?)",
				new Object[] { values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2),
						values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1) });
		notifyChange();
		return 1;
	}

	/** As on a device: a new default number of a contact is its only one of that kind. */
	private static void clearOtherDefaults(SQLiteDatabase db, String rows, String... args) {
		Cursor c = db.rawQuery("SELECT _id, raw_contact_id, mimetype FROM data WHERE " + rows, args);
		try {
			while (c.moveToNext()) {
				db.execSQL("UPDATE data SET is_primary=0, is_super_primary=0 WHERE raw_contact_id=? AND mimetype=? AND _id<>?",
						new Object[] { c.getLong(1), c.getString(2), c.getLong(0) });
				db.execSQL("UPDATE data SET is_primary=1 WHERE _id=?", new Object[] { c.getLong(0) });
			}
		} finally {
			c.close();
		}
	}

	/** The values of the table's own columns; the provider's derived columns are not stored. */
	private static ContentValues known(SQLiteDatabase db, String table, ContentValues values) {
		Set<String> columns = new HashSet<>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext())
				columns.add(c.getString(1));
		} finally {
			c.close();
		}
		ContentValues result = new ContentValues(values);
		for (String key : values.keySet())
			if (!columns.contains(key) || key.equals("_id"))
				result.remove(key);
		return result;
	}

	private void notifyChange() {
		ContentResolver cr = getContext().getContentResolver();
		// The whole authority, as a device does; phones too, for observers of Phone.CONTENT_URI alone.
		cr.notifyChange(ContactsContract.AUTHORITY_URI, null);
		cr.notifyChange(Phone.CONTENT_URI, null);
	}
}
