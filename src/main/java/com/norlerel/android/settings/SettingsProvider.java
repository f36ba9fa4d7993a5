/*
 * Backs the client settings with a content provider over one SQLite database. The tables fall into
 * two groups: per-profile tables, where each profile has one row under its _id, and list tables
 * that hold many rows. The database helper creates every table on first open, writes the single
 * general row and seeds the active profile through createProfile, which takes its factory values
 * from getDefaultValues. Query, insert, update and delete all resolve their table from the first
 * path segment through table(). Uris that carry an id narrow the selection through where() and
 * whereArgs(), which must be used together. Writes notify the request uri, and query cursors watch
 * it, so observers re-read after changes; call lets clients seed another profile the same way.
 */
package com.norlerel.android.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.norlerel.android.settings.ClientSettings.AtgSettings;
import com.norlerel.android.settings.ClientSettings.AuthSettings;
import com.norlerel.android.settings.ClientSettings.CallSettings;
import com.norlerel.android.settings.ClientSettings.CapabilitiesSettings;
import com.norlerel.android.settings.ClientSettings.CustomSettings;
import com.norlerel.android.settings.ClientSettings.DeveloperSettings;
import com.norlerel.android.settings.ClientSettings.EmergencyNumbersSettings;
import com.norlerel.android.settings.ClientSettings.ExceptionMessage;
import com.norlerel.android.settings.ClientSettings.GeneralSettings;
import com.norlerel.android.settings.ClientSettings.LteSettings;
import com.norlerel.android.settings.ClientSettings.MediaSettings;
import com.norlerel.android.settings.ClientSettings.NatSettings;
import com.norlerel.android.settings.ClientSettings.NativeNumbersSettings;
import com.norlerel.android.settings.ClientSettings.OperatorSettings;
import com.norlerel.android.settings.ClientSettings.ProfileSettings;
import com.norlerel.android.settings.ClientSettings.QosSettings;
import com.norlerel.android.settings.ClientSettings.QosStatsSettings;
import com.norlerel.android.settings.ClientSettings.RcsChatFTSettings;
import com.norlerel.android.settings.ClientSettings.RcsPresenceSettings;
import com.norlerel.android.settings.ClientSettings.RtpSettings;
import com.norlerel.android.settings.ClientSettings.SipSettings;
import com.norlerel.android.settings.ClientSettings.SmsSettings;
import com.norlerel.android.settings.ClientSettings.VVMSettings;
import com.norlerel.android.settings.ClientSettings.VccSettings;
import com.norlerel.android.settings.ClientSettings.WhitelistSettings;
import com.norlerel.android.settings.ClientSettings.WifiSettings;

import java.util.Arrays;
import java.util.List;

/**
 * Serves the settings store of {@link ClientSettings} (authority com.norlerel.provider.mingle):
 * one SQLite table per settings group, created from its SQL_CREATE and filled with the factory
 * values of {@link ClientSettingsDefaults}. Uris are content://AUTHORITY/table[/_id].
 */
public class SettingsProvider extends ContentProvider {

	/**
	 * SQLiteOpenHelper opens or creates the database file under this name in the app's private
	 * database directory.
	 */
	static final String DATABASE_NAME = "mingle_settings.db";
	/**
	 * SQLiteOpenHelper stores this number in the database and compares it on open; raising it
	 * makes the helper call onUpgrade on existing installs instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	/** Tables holding one row per profile, under the profile's _id. */
	static final List<String> PROFILE_TABLES = Arrays.asList(ProfileSettings.TABLE_NAME, SipSettings.TABLE_NAME,
			RtpSettings.TABLE_NAME, CallSettings.TABLE_NAME, VccSettings.TABLE_NAME, NatSettings.TABLE_NAME,
			WifiSettings.TABLE_NAME, MediaSettings.TABLE_NAME, DeveloperSettings.TABLE_NAME, QosSettings.TABLE_NAME,
			CapabilitiesSettings.TABLE_NAME, OperatorSettings.TABLE_NAME, RcsPresenceSettings.TABLE_NAME,
			RcsChatFTSettings.TABLE_NAME, AuthSettings.TABLE_NAME, AtgSettings.TABLE_NAME, SmsSettings.TABLE_NAME,
			VVMSettings.TABLE_NAME, LteSettings.TABLE_NAME, CustomSettings.TABLE_NAME);

	/**
	 * Tables that hold many rows each, such as the numbers listed per profile. Together with
	 * PROFILE_TABLES these are the only names table() accepts, so a new table must be added to one
	 * of the two lists to be reachable through the provider.
	 */
	private static final List<String> LIST_TABLES = Arrays.asList(GeneralSettings.TABLE_NAME,
			QosStatsSettings.TABLE_NAME, WhitelistSettings.TABLE_NAME, EmergencyNumbersSettings.TABLE_NAME,
			NativeNumbersSettings.TABLE_NAME, ExceptionMessage.TABLE_NAME);

	/**
	 * Run in this order by DatabaseHelper.onCreate. Each of the 26 names in PROFILE_TABLES and
	 * LIST_TABLES has its statement here, and a table listed there without one here would fail at
	 * query time with no such table.
	 */
	private static final String[] SQL_CREATE = { GeneralSettings.SQL_CREATE, ProfileSettings.SQL_CREATE,
			SipSettings.SQL_CREATE, RtpSettings.SQL_CREATE, CallSettings.SQL_CREATE, VccSettings.SQL_CREATE,
			NatSettings.SQL_CREATE, WifiSettings.SQL_CREATE, MediaSettings.SQL_CREATE, DeveloperSettings.SQL_CREATE,
			QosSettings.SQL_CREATE, QosStatsSettings.SQL_CREATE, WhitelistSettings.SQL_CREATE,
			EmergencyNumbersSettings.SQL_CREATE, NativeNumbersSettings.SQL_CREATE, CapabilitiesSettings.SQL_CREATE,
			OperatorSettings.SQL_CREATE, RcsPresenceSettings.SQL_CREATE, RcsChatFTSettings.SQL_CREATE,
			AuthSettings.SQL_CREATE, AtgSettings.SQL_CREATE, SmsSettings.SQL_CREATE, ExceptionMessage.SQL_CREATE,
			VVMSettings.SQL_CREATE, LteSettings.SQL_CREATE, CustomSettings.SQL_CREATE };

	/**
	 * Set once in onCreate. Opening is lazy, so the database file and its tables are first built
	 * on the first getReadableDatabase or getWritableDatabase call made by an operation below, not
	 * when the provider starts.
	 */
	private SQLiteOpenHelper mHelper;

	/**
	 * Builds the schema and factory rows only when the database file does not exist yet; an
	 * existing file at the same version is opened as it is, so later changes to the defaults or to
	 * SQL_CREATE do not reach installs that already have the database.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Order matters: tables first, then the general row, then the active profile, because
		 * createProfile queries and inserts into tables that must already exist.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper runs onCreate inside a transaction, so if any statement throws
			// SQLException the whole setup rolls back instead of leaving a half-built database.
			for (String sql : SQL_CREATE)
				db.execSQL(sql);
			ContentValues general = getDefaultValues(GeneralSettings.TABLE_NAME);
			// The general table keeps one row at the fixed id from ClientSettingsInterface, so
			// readers can address it as table/GENERAL_ROW_ID; the id is put after getDefaultValues
			// because the defaults carry no _id.
			general.put(BaseColumns._ID, ClientSettingsInterface.GENERAL_ROW_ID);
			db.insert(GeneralSettings.TABLE_NAME, null, general);
			// Seeds only the active profile; other profiles are added later through call with
			// METHOD_CREATE_PROFILE.
			createProfile(db, ClientSettingsDefaults.ACTIVE_PROFILE_ID);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Inserts the factory rows of a profile into each profile table where it has none yet. */
	static void createProfile(SQLiteDatabase db, long profileId) {
		String[] id = { String.valueOf(profileId) };
		// Each profile table gets a row only when none exists under this _id, so a repeat call
		// leaves values the user has changed untouched. For example, a profile with a sip row but
		// no rtp row gets only the rtp row.
		for (String table : PROFILE_TABLES) {
			// Only _id is fetched because the check just needs to know whether a row exists; the
			// cursor is closed before inserting so it is not left open across the writes.
			Cursor c = db.query(table, new String[] { BaseColumns._ID }, BaseColumns._ID + "=?", id, null, null, null);
			boolean exists = c.moveToFirst();
			c.close();
			if (!exists) {
				// A table without a branch in getDefaultValues yields empty values, so its row
				// gets only the _id and every other column takes the table's own default or null.
				ContentValues values = getDefaultValues(table);
				values.put(BaseColumns._ID, profileId);
				db.insert(table, null, values);
			}
		}
		// Emergency numbers live in a list table keyed by PROFILE_ID rather than _id, so they are
		// checked as a group. If the profile already has at least one number, none of the defaults
		// are added, even when some are missing.
		Cursor c = db.query(EmergencyNumbersSettings.TABLE_NAME, null, EmergencyNumbersSettings.PROFILE_ID + "=?", id,
				null, null, null);
		boolean exists = c.moveToFirst();
		c.close();
		// The !exists test in the loop condition stops the loop before its first pass when numbers
		// exist. Otherwise it inserts one row per default number in array order, and SQLite
		// assigns each row's _id.
		for (int i = 0; !exists && i < ClientSettingsDefaults.EMERGENCY_NUMBERS.length; i++) {
			ContentValues values = new ContentValues();
			values.put(EmergencyNumbersSettings.PROFILE_ID, profileId);
			values.put(EmergencyNumbersSettings.NUMBER, ClientSettingsDefaults.EMERGENCY_NUMBERS[i]);
			db.insert(EmergencyNumbersSettings.TABLE_NAME, null, values);
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; returning true tells the framework the provider loaded, and no
		// disk work happens here.
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Maps a uri to its table name, taken from the first path segment. A uri with no path gives
	 * null, which neither list contains, so it fails like any unknown name with
	 * IllegalArgumentException. Every operation calls this before touching the database, so only
	 * names from the two lists ever reach SQL.
	 */
	private static String table(Uri uri) {
		String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		if (!PROFILE_TABLES.contains(table) && !LIST_TABLES.contains(table))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return table;
	}

	/** Adds the _id of a content://AUTHORITY/table/_id uri to the selection, as its first argument. */
	private static String where(Uri uri, String selection) {
		// Collection uris, which have a single segment, pass the caller's selection through
		// unchanged.
		if (uri.getPathSegments().size() < 2)
			return selection;
		String byId = BaseColumns._ID + "=?";
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	/**
	 * Builds the arguments that match where(): the id from the uri comes first because the _id
	 * placeholder is first, followed by the caller's arguments in order. Both methods must get the
	 * same uri, or placeholders and arguments fall out of step.
	 */
	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2)
			return selectionArgs;
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		// parseId reads the last path segment and throws NumberFormatException when it is not a
		// number, so a non-numeric id fails the whole operation.
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (count > 0)
			System.arraycopy(selectionArgs, 0, args, 1, count);
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The builder gets only the checked table name; projection and sortOrder go to SQLite
		// exactly as the caller passed them.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table(uri));
		Cursor c = qb.query(mHelper.getReadableDatabase(), projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Registers the cursor for changes on the request uri, so a notifyChange from insert,
		// update, delete or call on this uri or one below it tells the cursor's observers to
		// re-read.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// A uri with an id segment is typed as a single item, otherwise as a directory. The
		// subtype ends with the table name, and an unknown table throws here as in the other
		// operations.
		return (uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir" : "vnd.android.cursor.item")
				+ "/vnd.norlerel.provider.client." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The table comes only from the first segment, so any id segment in the uri is ignored
		// here; the new row's id comes from SQLite or from an _id supplied in values.
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert reports failure as -1 instead of throwing, so a failed insert
		// returns null and sends no change notification.
		if (id < 0)
			return null;
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// With a collection uri and a null selection, SQLite deletes every row of the table. With
		// an id uri it deletes only that row, further narrowed by any selection.
		int count = mHelper.getWritableDatabase().delete(table(uri), where(uri, selection),
				whereArgs(uri, selectionArgs));
		// Observers are notified whatever the count, including zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Uses the same id and selection handling as delete. The count is the number of rows
		// SQLite changed, and a null selection on a collection uri updates every row.
		int count = mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection),
				whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Only METHOD_CREATE_PROFILE does anything; any other method name falls through, and the
		// result is null in every case.
		if (ClientSettingsInterface.METHOD_CREATE_PROFILE.equals(method)) {
			// arg carries the new profile's id as decimal text, and a null or non-numeric arg
			// makes Long.parseLong throw NumberFormatException. Because createProfile skips rows
			// that already exist, calling this for an existing profile changes nothing.
			createProfile(mHelper.getWritableDatabase(), Long.parseLong(arg));
			// Only the profile table's uri is notified, although createProfile may also add rows
			// to the other profile tables and to the emergency number list.
			getContext().getContentResolver().notifyChange(ClientSettingsInterface.uri(ProfileSettings.TABLE_NAME), null);
		}
		return null;
	}

	/**
	 * Boolean defaults are stored as the strings 1 and 0 rather than as Java booleans.
	 */
	private static String b(boolean value) {
		return value ? "1" : "0";
	}

	/** The factory values of a table's columns. */
	static ContentValues getDefaultValues(String table) {
		// A new ContentValues is built on each call, so callers such as createProfile can add _id
		// without touching a shared object. The chain matches the table name with equals, one
		// branch per table. Any name without a branch, which includes the list tables other than
		// GeneralSettings, gets an empty set.
		ContentValues v = new ContentValues();
		// The active profile id defaults to the same id that onCreate seeds, so on a fresh
		// database the stored active profile points at a profile that exists.
		if (GeneralSettings.TABLE_NAME.equals(table)) {
			v.put(GeneralSettings.ACTIVE_PROFILE_ID, ClientSettingsDefaults.ACTIVE_PROFILE_ID);
			v.put(GeneralSettings.PROVISIONING_VERS, ClientSettingsDefaults.PROFILE_VERS);
			v.put(GeneralSettings.PROVISIONING_IMSI, ClientSettingsDefaults.PROFILE_IMSI);
			v.put(GeneralSettings.PROVISIONING_DEACTIVATION_REASON, ClientSettingsDefaults.PROVISIONING_DEACTIVATION_REASON);
			// Boolean defaults go through b(), so a false LOGIN_STATUS is stored as 0.
			v.put(GeneralSettings.LOGIN_STATUS, b(ClientSettingsDefaults.LOGIN_STATUS));
			v.put(GeneralSettings.SAVE_USER_DATA, b(ClientSettingsDefaults.SAVE_USER_DATA));
			v.put(GeneralSettings.START_AFTER_PHONE_BOOT, b(ClientSettingsDefaults.START_AFTER_PHONE_BOOT));
			v.put(GeneralSettings.SHOW_STATUS_ICON, b(ClientSettingsDefaults.SHOW_STATUS_ICON));
			v.put(GeneralSettings.OUTGOING_CALLING_PREFERENCES, ClientSettingsDefaults.OUTGOING_CALLING_PREFERENCES);
			v.put(GeneralSettings.ENABLE_VIDEO_CALLS, b(ClientSettingsDefaults.ENABLE_VIDEO_CALLS));
			v.put(GeneralSettings.SMS_REQUEST_DELIVERY_REPORTS, b(ClientSettingsDefaults.SMS_REQUEST_DELIVERY_REPORTS));
			v.put(GeneralSettings.SMS_DELETE_OLD_MESSAGES, b(ClientSettingsDefaults.SMS_DELETE_OLD_MESSAGES));
			v.put(GeneralSettings.SMS_MESSAGES_PER_CONVERSATION_LIMIT, ClientSettingsDefaults.SMS_MESSAGES_PER_CONVERSATION_LIMIT);
			v.put(GeneralSettings.SMS_NOTIFY_INCOMING, b(ClientSettingsDefaults.SMS_NOTIFY_INCOMING));
			v.put(GeneralSettings.SMS_NOTIFICATIONS_RINGTONE, ClientSettingsDefaults.SMS_NOTIFICATIONS_RINGTONE);
			v.put(GeneralSettings.ENABLE_QOS_TEST_UI, b(ClientSettingsDefaults.ENABLE_QOS_TEST_UI));
			// The default emergency numbers are also kept here as one string joined with
			// semicolons, so two numbers x and y become x;y. This is separate from the per-profile
			// rows that createProfile inserts from the same array.
			v.put(GeneralSettings.EMERGENCY_NUMBERS, TextUtils.join(";", ClientSettingsDefaults.EMERGENCY_NUMBERS));
			v.put(GeneralSettings.MSG_REQUEST_DISPLAY_REPORTS, b(ClientSettingsDefaults.MSG_REQUEST_DISPLAY_REPORTS));
			v.put(GeneralSettings.MSG_ALLOW_DISPLAY_REPORTS, b(ClientSettingsDefaults.MSG_ALLOW_DISPLAY_REPORTS));
			v.put(GeneralSettings.ENABLE_TCP_KEEP_ALIVE, b(ClientSettingsDefaults.ENABLE_TCP_KEEP_ALIVE));
			v.put(GeneralSettings.ENABLE_MESSAGING, b(ClientSettingsDefaults.ENABLE_MESSAGING));
			v.put(GeneralSettings.LAST_ROOT_CHECK_TIME, ClientSettingsDefaults.LAST_ROOT_CHECK_TIME);
			v.put(GeneralSettings.DEVICE_NAME, ClientSettingsDefaults.DEVICE_NAME);
			v.put(GeneralSettings.APP_MODE, ClientSettingsDefaults.APP_MODE);
			v.put(GeneralSettings.SIM_MSISDN, ClientSettingsDefaults.SIM_MSISDN);
			v.put(GeneralSettings.MMS_AUTO_DOWNLOAD_MESSAGES, b(ClientSettingsDefaults.MMS_AUTO_DOWNLOAD_MESSAGES));
			v.put(GeneralSettings.LAST_ACTIVATED_APP_VERS, ClientSettingsDefaults.LAST_ACTIVATED_APP_VERS);
			v.put(GeneralSettings.NATIVE_VOLTE_AVAILABLE, ClientSettingsDefaults.NATIVE_VOLTE_AVAILABLE);
		} else if (ProfileSettings.TABLE_NAME.equals(table)) {
			v.put(ProfileSettings.PROFILE_NAME, ClientSettingsDefaults.PROFILE_NAME);
			v.put(ProfileSettings.DISPLAY_NAME, ClientSettingsDefaults.PROFILE_DISPLAY_NAME);
			v.put(ProfileSettings.IMPU, ClientSettingsDefaults.PROFILE_IMPU);
			v.put(ProfileSettings.IMPI, ClientSettingsDefaults.PROFILE_IMPI);
			v.put(ProfileSettings.PASSWORD, ClientSettingsDefaults.PROFILE_PASSWORD);
			v.put(ProfileSettings.HASHED_MSISDN, ClientSettingsDefaults.PROFILE_HASHED_MSISDN);
			v.put(ProfileSettings.DOUBLE_HASHED_MSISDN, ClientSettingsDefaults.PROFILE_DOUBLE_HASHED_MSISDN);
			v.put(ProfileSettings.MSISDN, ClientSettingsDefaults.PROFILE_MSISDN);
			v.put(ProfileSettings.TAC, ClientSettingsDefaults.PROFILE_TAC);
			v.put(ProfileSettings.SVN, ClientSettingsDefaults.PROFILE_SVN);
			// NETWORK_IMSI takes the same default as the general row's PROVISIONING_IMSI.
			v.put(ProfileSettings.NETWORK_IMSI, ClientSettingsDefaults.PROFILE_IMSI);
			v.put(ProfileSettings.CC_FQDN, ClientSettingsDefaults.PROFILE_CC_FQDN);
			v.put(ProfileSettings.UUID, ClientSettingsDefaults.PROFILE_UUID);
			v.put(ProfileSettings.REG_ID, ClientSettingsDefaults.PROFILE_REG_ID);
			v.put(ProfileSettings.FIRST_NAME, ClientSettingsDefaults.PROFILE_FIRST_NAME);
			v.put(ProfileSettings.LAST_NAME, ClientSettingsDefaults.PROFILE_LAST_NAME);
			v.put(ProfileSettings.EMAIL, ClientSettingsDefaults.PROFILE_EMAIL);
		} else if (SipSettings.TABLE_NAME.equals(table)) {
			// In the SIP group only SIP_ROUTE is a boolean passed through b(); the other SIP
			// values are put as they are.
			v.put(SipSettings.SIP_PROXY, ClientSettingsDefaults.SIP_PROXY);
			v.put(SipSettings.SIP_PORT, ClientSettingsDefaults.SIP_PORT);
			v.put(SipSettings.SBC_FQDNS, ClientSettingsDefaults.SBC_FQDNS);
			v.put(SipSettings.SIP_LOCAL_PORT, ClientSettingsDefaults.SIP_LOCAL_PORT);
			v.put(SipSettings.SIP_REG_EXP_TIME, ClientSettingsDefaults.SIP_REG_EXP_TIME);
			v.put(SipSettings.SIP_URI_FORMAT, ClientSettingsDefaults.SIP_URI_FORMAT);
			v.put(SipSettings.SIP_TRANSPORT, ClientSettingsDefaults.SIP_TRANSPORT);
			v.put(SipSettings.SIP_ROUTE, b(ClientSettingsDefaults.SIP_ROUTE));
			v.put(SipSettings.SIP_USER_AGENT, ClientSettingsDefaults.SIP_USER_AGENT);
			v.put(SipSettings.SIP_SESSION_EXP_TIME, ClientSettingsDefaults.SIP_SESSION_EXP_TIME);
			v.put(SipSettings.SIP_MIN_SESSION_EXP_TIME, ClientSettingsDefaults.SIP_MIN_SESSION_EXP_TIME);
			v.put(SipSettings.SIP_SESSION_REFRESHER, ClientSettingsDefaults.SIP_SESSION_REFRESHER);
		} else if (RtpSettings.TABLE_NAME.equals(table)) {
			v.put(RtpSettings.RTP_LOCAL_PORT, ClientSettingsDefaults.RTP_LOCAL_PORT);
			v.put(RtpSettings.RTP_DECODER_TIMEOUT, ClientSettingsDefaults.RTP_DECODER_TIMEOUT);
			v.put(RtpSettings.RTP_USE_RTCP, b(ClientSettingsDefaults.RTP_USE_RTCP));
			v.put(RtpSettings.RTP_RTCP_PERIOD, ClientSettingsDefaults.RTP_RTCP_PERIOD);
			v.put(RtpSettings.SRTP_MODE, b(ClientSettingsDefaults.SRTP_MODE));
			v.put(RtpSettings.SRTP_ENCRYPTION_TYPE, ClientSettingsDefaults.SRTP_ENCRYPTION_TYPE);
			v.put(RtpSettings.SRTP_AUTH_TYPE, ClientSettingsDefaults.SRTP_AUTH_TYPE);
		} else if (CallSettings.TABLE_NAME.equals(table)) {
			v.put(CallSettings.CALL_URI_TEMPLATE, ClientSettingsDefaults.CALL_URI_TEMPLATE);
			v.put(CallSettings.CALL_PICKUP_TEMPLATE, ClientSettingsDefaults.CALL_PICKUP_TEMPLATE);
			v.put(CallSettings.CALL_CONFERENCE_FACTORY_URI, ClientSettingsDefaults.CALL_CONFERENCE_FACTORY_URI);
			v.put(CallSettings.CALL_UT_SERVER_ADDRESS, ClientSettingsDefaults.CALL_UT_SERVER_ADDRESS);
			v.put(CallSettings.CALL_UT_SERVER_PORT, ClientSettingsDefaults.CALL_UT_SERVER_PORT);
		} else if (VccSettings.TABLE_NAME.equals(table)) {
			v.put(VccSettings.VCC_CS_ENABLE, b(ClientSettingsDefaults.VCC_CS_ENABLE));
			v.put(VccSettings.VCC_CS_THRESHOLD, ClientSettingsDefaults.VCC_CS_THRESHOLD);
			v.put(VccSettings.VCC_CS_NUMBER, ClientSettingsDefaults.VCC_CS_NUMBER);
		} else if (NatSettings.TABLE_NAME.equals(table)) {
			v.put(NatSettings.NAT_TRAVERSAL_MODE, ClientSettingsDefaults.NAT_TRAVERSAL_MODE);
			v.put(NatSettings.NAT_STUN_SERVER, ClientSettingsDefaults.NAT_STUN_SERVER);
			v.put(NatSettings.NAT_STUN_PORT, ClientSettingsDefaults.NAT_STUN_PORT);
			v.put(NatSettings.NAT_STUN_QUERY_MODE, ClientSettingsDefaults.NAT_STUN_QUERY_MODE);
			v.put(NatSettings.NAT_SIP_KEEP_ALIVE, ClientSettingsDefaults.NAT_SIP_KEEP_ALIVE);
			// The TCP keep-alive timings sit in the per-profile NAT row, while the
			// ENABLE_TCP_KEEP_ALIVE switch is in the single general row.
			v.put(NatSettings.TCP_KEEP_ALIVE_IDLE_TIME, ClientSettingsDefaults.TCP_KEEP_ALIVE_IDLE_TIME);
			v.put(NatSettings.TCP_KEEP_ALIVE_PROBE_TIME, ClientSettingsDefaults.TCP_KEEP_ALIVE_PROBE_TIME);
			v.put(NatSettings.TCP_KEEP_ALIVE_PROBES_COUNT, ClientSettingsDefaults.TCP_KEEP_ALIVE_PROBES_COUNT);
		} else if (WifiSettings.TABLE_NAME.equals(table)) {
			v.put(WifiSettings.CONNECTION_PREFERENCE, ClientSettingsDefaults.CONNECTION_PREFERENCE);
			v.put(WifiSettings.WIFI_CALL_MANUAL_SELECTION, b(ClientSettingsDefaults.WIFI_CALL_MANUAL_SELECTION));
			v.put(WifiSettings.WIFI_WEAK_LOWER_THRESHOLD, ClientSettingsDefaults.WIFI_WEAK_LOWER_THRESHOLD);
			v.put(WifiSettings.WIFI_WEAK_UPPER_THRESHOLD, ClientSettingsDefaults.WIFI_WEAK_UPPER_THRESHOLD);
			v.put(WifiSettings.WIFI_WEAK_TIMEOUT, ClientSettingsDefaults.WIFI_WEAK_TIMEOUT);
		} else if (MediaSettings.TABLE_NAME.equals(table)) {
			v.put(MediaSettings.MEDIA_CODEC_TYPE, ClientSettingsDefaults.MEDIA_CODEC_TYPE);
			v.put(MediaSettings.MEDIA_CODEC_MODE, ClientSettingsDefaults.MEDIA_CODEC_MODE);
			v.put(MediaSettings.MEDIA_AMR_FORMAT_OCTET_ALIGNED, b(ClientSettingsDefaults.MEDIA_AMR_FORMAT_OCTET_ALIGNED));
			v.put(MediaSettings.MEDIA_OVERFLOW_MARK, ClientSettingsDefaults.MEDIA_OVERFLOW_MARK);
			v.put(MediaSettings.MEDIA_HIGH_WATERMARK, ClientSettingsDefaults.MEDIA_HIGH_WATERMARK);
			v.put(MediaSettings.MEDIA_LOW_WATERMARK, ClientSettingsDefaults.MEDIA_LOW_WATERMARK);
			v.put(MediaSettings.MEDIA_ATI_ON_OFF, ClientSettingsDefaults.MEDIA_ATI_ON_OFF);
			v.put(MediaSettings.MEDIA_DTMF_SIGNALIZATION, ClientSettingsDefaults.MEDIA_DTMF_SIGNALIZATION);
			v.put(MediaSettings.MEDIA_ALERT_VOLUME, ClientSettingsDefaults.MEDIA_ALERT_VOLUME);
			v.put(MediaSettings.MEDIA_VIDEO_CODEC_TYPE, ClientSettingsDefaults.MEDIA_VIDEO_CODEC_TYPE);
			v.put(MediaSettings.MEDIA_VIDEO_SIZE_INDEX, ClientSettingsDefaults.MEDIA_VIDEO_SIZE_INDEX);
		} else if (DeveloperSettings.TABLE_NAME.equals(table)) {
			v.put(DeveloperSettings.DEV_TRACE_WRITE_MODE, b(ClientSettingsDefaults.DEV_TRACE_WRITE_MODE));
			v.put(DeveloperSettings.DEV_TRACES_ENABLED, b(ClientSettingsDefaults.DEV_TRACES_ENABLED));
			v.put(DeveloperSettings.DEV_TRACE_LEVEL_DATA, ClientSettingsDefaults.DEV_TRACE_LEVEL_DATA);
			v.put(DeveloperSettings.DEV_TRACE_LEVEL_EXTERNAL, ClientSettingsDefaults.DEV_TRACE_LEVEL_EXTERNAL);
			v.put(DeveloperSettings.DEV_TRACE_LEVEL_GUI, ClientSettingsDefaults.DEV_TRACE_LEVEL_GUI);
			v.put(DeveloperSettings.DEV_TRACE_LEVEL_MEDIA, ClientSettingsDefaults.DEV_TRACE_LEVEL_MEDIA);
			v.put(DeveloperSettings.DEV_TRACE_LEVEL_SIP, ClientSettingsDefaults.DEV_TRACE_LEVEL_SIP);
			v.put(DeveloperSettings.DEV_TEST_UI_ENABLED, b(ClientSettingsDefaults.DEV_ENABLE_TEST_UI));
			v.put(DeveloperSettings.DEV_TEST_QOS_HOOKS_ENABLED, b(ClientSettingsDefaults.DEV_TEST_QOS_HOOKS_ENABLED));
		} else if (QosSettings.TABLE_NAME.equals(table)) {
			v.put(QosSettings.VALIDITY, ClientSettingsDefaults.VALIDITY);
			v.put(QosSettings.CONFIGURATION_TIME, ClientSettingsDefaults.CONFIGURATION_TIME);
			v.put(QosSettings.MIN_WIFI_THRESHOLD, ClientSettingsDefaults.MIN_WIFI_THRESHOLD);
			v.put(QosSettings.WIFI_HYSTERESIS_TIMER, ClientSettingsDefaults.WIFI_HYSTERESIS_TIMER);
			v.put(QosSettings.NEXT_SBC_TIMER, ClientSettingsDefaults.NEXT_SBC_TIMER);
			v.put(QosSettings.HS_LOST_TIMER, ClientSettingsDefaults.HS_LOST_TIMER);
			v.put(QosSettings.STAY_ALIVE_TIMER, ClientSettingsDefaults.STAY_ALIVE_TIMER);
			v.put(QosSettings.NO_MEDIA_TIMER, ClientSettingsDefaults.NO_MEDIA_TIMER);
			v.put(QosSettings.WIFI_QOS_THRESHOLD, ClientSettingsDefaults.WIFI_QOS_THRESHOLD);
			v.put(QosSettings.MAX_JITTER, ClientSettingsDefaults.MAX_JITTER);
			v.put(QosSettings.MAX_ROUND_TRIP_DELAY, ClientSettingsDefaults.MAX_ROUND_TRIP_DELAY);
			v.put(QosSettings.RTP_MAX_CUMULATIVE_LOSS, ClientSettingsDefaults.RTP_MAX_CUMULATIVE_LOSS);
			v.put(QosSettings.RTP_MAX_FRACTION_LOSS, ClientSettingsDefaults.RTP_MAX_FRACTION_LOSS);
			v.put(QosSettings.TLS_CERT_REVOKE_TMR, ClientSettingsDefaults.TLS_CERT_REVOKE_TMR);
			v.put(QosSettings.TLS_SESSION_CACHE_TMR, ClientSettingsDefaults.TLS_SESSION_CACHE_TMR);
			v.put(QosSettings.REG_NO_RESPONSE_RETRY_TMR, ClientSettingsDefaults.REG_NO_RESPONSE_RETRY_TMR);
			v.put(QosSettings.INV_EARLY_NO_RESPONSE_TIMEOUT, ClientSettingsDefaults.INV_EARLY_NO_RESPONSE_TIMEOUT);
			v.put(QosSettings.CODECS, ClientSettingsDefaults.CODECS);
			v.put(QosSettings.BACK_OFF_TIMER_LIST, ClientSettingsDefaults.BACK_OFF_TIMER_LIST);
			v.put(QosSettings.USER_DEACTIVATION_MESSAGE, ClientSettingsDefaults.USER_DEACTIVATION_MESSAGE);
			v.put(QosSettings.PROVISIONING_FQDN, ClientSettingsDefaults.PROVISIONING_FQDN);
			v.put(QosSettings.PROVISIONING_FQDN_2, ClientSettingsDefaults.PROVISIONING_FQDN_2);
			v.put(QosSettings.PUBLIC_IP_SERVICE_URL, ClientSettingsDefaults.PUBLIC_IP_SERVICE_URL);
			v.put(QosSettings.ACCEPTABLE_TIME_DIFFERENCE, ClientSettingsDefaults.ACCEPTABLE_TIME_DIFFERENCE);
		} else if (CapabilitiesSettings.TABLE_NAME.equals(table)) {
			v.put(CapabilitiesSettings.CAPABILITY_INFO_EXPIRY_SEC, ClientSettingsDefaults.CAPABILITY_INFO_EXPIRY_SEC);
			v.put(CapabilitiesSettings.CAPABILITY_POLLING_PERIOD_SEC, ClientSettingsDefaults.CAPABILITY_POLLING_PERIOD_SEC);
			v.put(CapabilitiesSettings.LAST_INFO_UPDATE_TIME, ClientSettingsDefaults.LAST_INFO_UPDATE_TIME);
			v.put(CapabilitiesSettings.LAST_POLLING_UPDATE_TIME, ClientSettingsDefaults.LAST_POLLING_UPDATE_TIME);
			v.put(CapabilitiesSettings.CAP_PRESENCE_DISCOVERY, b(ClientSettingsDefaults.CAP_PRESENCE_DISCOVERY));
			v.put(CapabilitiesSettings.CAP_SIP_MESSAGING, b(ClientSettingsDefaults.CAP_SIP_MESSAGING));
			v.put(CapabilitiesSettings.CAP_IM_SESSION, b(ClientSettingsDefaults.CAP_IM_SESSION));
			v.put(CapabilitiesSettings.CAP_FILE_TRANSFER, b(ClientSettingsDefaults.CAP_FILE_TRANSFER));
			v.put(CapabilitiesSettings.CAP_IMAGE_SHARE, b(ClientSettingsDefaults.CAP_IMAGE_SHARE));
			v.put(CapabilitiesSettings.CAP_VIDEO_SHARE, b(ClientSettingsDefaults.CAP_VIDEO_SHARE));
			v.put(CapabilitiesSettings.CAP_IP_AUDIO_CALL, b(ClientSettingsDefaults.CAP_IP_AUDIO_CALL));
			v.put(CapabilitiesSettings.CAP_IP_VIDEO_CALL, b(ClientSettingsDefaults.CAP_IP_VIDEO_CALL));
			v.put(CapabilitiesSettings.CAP_SOCIAL_PRESENCE, b(ClientSettingsDefaults.CAP_SOCIAL_PRESENCE));
			v.put(CapabilitiesSettings.CAP_GEOLOCATION_PUSH, b(ClientSettingsDefaults.CAP_GEOLOCATION_PUSH));
			v.put(CapabilitiesSettings.CAP_GEOLOCATION_PULL, b(ClientSettingsDefaults.CAP_GEOLOCATION_PULL));
			v.put(CapabilitiesSettings.CAP_GEOLOCATION_PULL_FT, b(ClientSettingsDefaults.CAP_GEOLOCATION_PULL_FT));
			v.put(CapabilitiesSettings.CAP_CPM_CHAT, b(ClientSettingsDefaults.CAP_CPM_CHAT));
			v.put(CapabilitiesSettings.CAP_CPM_FT, b(ClientSettingsDefaults.CAP_CPM_FT));
			v.put(CapabilitiesSettings.CAP_CPM_STANDALONE_MSG, b(ClientSettingsDefaults.CAP_CPM_STANDALONE_MSG));
		} else if (OperatorSettings.TABLE_NAME.equals(table)) {
			v.put(OperatorSettings.ENABLE_SIP_MOBILITY, ClientSettingsDefaults.ENABLE_SIP_MOBILITY_AC);
			v.put(OperatorSettings.SESSION_CLOSE_FT, ClientSettingsDefaults.SESSION_CLOSE_FT_AC);
		} else if (RcsPresenceSettings.TABLE_NAME.equals(table)) {
			v.put(RcsPresenceSettings.XDMS_ROOT_URI, ClientSettingsDefaults.RCS_PRESENCE_XDMS_ROOT_URI);
			v.put(RcsPresenceSettings.XDMS_PROXY_ADDRESS, ClientSettingsDefaults.RCS_PRESENCE_XDMS_PROXY_ADDRESS);
			v.put(RcsPresenceSettings.XDMS_PROXY_PORT, ClientSettingsDefaults.RCS_PRESENCE_XDMS_PROXY_PORT);
			v.put(RcsPresenceSettings.PRESENCE_ENABLED, b(ClientSettingsDefaults.RCS_PRESENCE_ENABLED));
		} else if (RcsChatFTSettings.TABLE_NAME.equals(table)) {
			v.put(RcsChatFTSettings.GROUP_CHAT_FACTORY_URI, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_FACTORY_URI);
			// Each column in this group takes the CHAT_FT_GROUP_CHAT_ default with the matching
			// name; only GROUP_CHAT_RCSE_ADVANCE is a boolean passed through b().
			v.put(RcsChatFTSettings.IM_CAP_ALWAYS_ON, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_CAP_ALWAYS_ON);
			v.put(RcsChatFTSettings.IM_WARN_SF, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_IM_WARN_SF);
			v.put(RcsChatFTSettings.FT_WARN_SIZE, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_FT_WARN_SIZE);
			v.put(RcsChatFTSettings.FT_AUTH_ACCEPT, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_FT_AUTH_ACCEPT);
			v.put(RcsChatFTSettings.CHAT_AUTH, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_CHAT_AUTH);
			v.put(RcsChatFTSettings.SMS_FALLBACK_AUTH, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_SMS_FALLBACK_AUTH);
			v.put(RcsChatFTSettings.AUTH_ACCEPT, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_AUTH_ACCEPT);
			v.put(RcsChatFTSettings.AUTH_ACCEPT_GROUP_CHAT, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_AUTH_ACCEPT_GROUP_CHAT);
			v.put(RcsChatFTSettings.CHARACTER_MAX_SIZE_1_1, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_CHAR_MAX_SIZE_1_1);
			v.put(RcsChatFTSettings.CHARACTER_MAX_SIZE_1_M, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_CHAR_MAX_SIZE_1_M);
			v.put(RcsChatFTSettings.TIMER_IDLE, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_IDLE_TIME);
			v.put(RcsChatFTSettings.MAX_SIZE_FILE_TRANSFER, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_MAX_SIZE_FT);
			v.put(RcsChatFTSettings.PRES_SRV_CAP, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_PRES_SRV_CAP);
			v.put(RcsChatFTSettings.DEFFERED_MSG_FUNC_URI, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_DEF_MSG_FUNC_URI);
			v.put(RcsChatFTSettings.MAX_ADHOC_GROUP_SIZE, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_MAX_ADHOC_GRP_SIZE);
			v.put(RcsChatFTSettings.CONF_FACTORY_URI, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_CONF_FACT_URI);
			v.put(RcsChatFTSettings.EXPLODER_URI, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_EXPLODER_URI);
			v.put(RcsChatFTSettings.IM_SESSION_START, ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_IM_SESSION_START);
			v.put(RcsChatFTSettings.GROUP_CHAT_RCSE_ADVANCE, b(ClientSettingsDefaults.CHAT_FT_GROUP_CHAT_RCSE_ADVANCE));
		} else if (AuthSettings.TABLE_NAME.equals(table)) {
			v.put(AuthSettings.OAUTH_CLIENT_ID, ClientSettingsDefaults.OAUTH_CLIENT_ID);
			v.put(AuthSettings.OAUTH_CLIENT_SECRET, ClientSettingsDefaults.OAUTH_CLIENT_SECRET);
			v.put(AuthSettings.OAUTH_SCOPE, ClientSettingsDefaults.OAUTH_SCOPE);
			v.put(AuthSettings.OAUTH_REDIRECT_URI, ClientSettingsDefaults.OAUTH_REDIRECT_URI);
			v.put(AuthSettings.OAUTH_AUTH_ENDPOINT, ClientSettingsDefaults.OAUTH_AUTH_ENDPOINT);
			v.put(AuthSettings.OAUTH_TOKEN_ENDPOINT, ClientSettingsDefaults.OAUTH_TOKEN_ENDPOINT);
			v.put(AuthSettings.OAUTH_REVOKE_ENDPOINT, ClientSettingsDefaults.OAUTH_REVOKE_ENDPOINT);
			v.put(AuthSettings.OAUTH_DEVICE_AGENT, ClientSettingsDefaults.OAUTH_DEVICE_AGENT);
			v.put(AuthSettings.ES_SERVER_URL, ClientSettingsDefaults.ES_SERVER_URL);
			v.put(AuthSettings.WSG_SERVER_URL, ClientSettingsDefaults.WSG_SERVER_URL);
			v.put(AuthSettings.IAM_SERVER_URL, ClientSettingsDefaults.IAM_SERVER_URL);
			v.put(AuthSettings.VPN_FORCE, b(ClientSettingsDefaults.VPN_FORCE));
			v.put(AuthSettings.VPN_GATEWAY, ClientSettingsDefaults.VPN_GATEWAY);
			v.put(AuthSettings.VPN_ID, ClientSettingsDefaults.VPN_ID);
			v.put(AuthSettings.VPN_PASSWORD, ClientSettingsDefaults.VPN_PASSWORD);
			v.put(AuthSettings.VPN_TYPE, ClientSettingsDefaults.VPN_TYPE);
			v.put(AuthSettings.VPN_USER_CERT_ALIAS, ClientSettingsDefaults.VPN_USER_CERT_ALIAS);
			v.put(AuthSettings.VPN_ROUTING_SUBNET, ClientSettingsDefaults.VPN_ROUTING_SUBNET);
		} else if (AtgSettings.TABLE_NAME.equals(table)) {
			v.put(AtgSettings.ACID_STRING, ClientSettingsDefaults.ACID_STRING);
			v.put(AtgSettings.ATG_STATE, b(ClientSettingsDefaults.ATG_STATE));
		} else if (SmsSettings.TABLE_NAME.equals(table)) {
			v.put(SmsSettings.SMS_SERVICE_CENTER, ClientSettingsDefaults.SMS_SERVICE_CENTER);
			v.put(SmsSettings.SMS_PREFERRED_PROTOCOL, ClientSettingsDefaults.SMS_PREFERRED_PROTOCOL);
			v.put(SmsSettings.SMS_REFERENCE_NUMBER, ClientSettingsDefaults.SMS_REFERENCE_NUMBER);
			v.put(SmsSettings.SMS_VALIDITY, ClientSettingsDefaults.SMS_VALIDITY);
			v.put(SmsSettings.SMS_ENC_NAT_NUMBER, ClientSettingsDefaults.SMS_ENC_NAT_NUMBERS);
			v.put(SmsSettings.SMS_ENC_INTL_NUMBER, ClientSettingsDefaults.SMS_ENC_INTL_NUMBERS);
		} else if (VVMSettings.TABLE_NAME.equals(table)) {
			v.put(VVMSettings.VVM_DOWNLOAD_MODE, ClientSettingsDefaults.VVM_DOWNLOAD_MODE);
			v.put(VVMSettings.VVM_CLIENT_ID, ClientSettingsDefaults.VVM_CLIENT_ID);
			v.put(VVMSettings.VVM_CLIENT_PASSWD, ClientSettingsDefaults.VVM_CLIENT_PASSWD);
			v.put(VVMSettings.VVM_SERVER_ADDR, ClientSettingsDefaults.VVM_SERVER_ADDR);
			v.put(VVMSettings.VVM_SERVER_PORT, ClientSettingsDefaults.VVM_SERVER_PORT);
			// The VVM values, including those with ENABLED in their names, are put as they are,
			// without going through b().
			v.put(VVMSettings.VVM_TLS_ENABLED, ClientSettingsDefaults.VVM_TLS_ENABLED);
			v.put(VVMSettings.VVM_PIN_NUM, ClientSettingsDefaults.VVM_PIN_NUM);
			v.put(VVMSettings.VVM_FOLDER_PATH, ClientSettingsDefaults.VVM_FOLDER_PATH);
			v.put(VVMSettings.VVM_SIT_ENCODE_ENABLED, ClientSettingsDefaults.VVM_SIT_ENCODE_ENABLED);
		} else if (LteSettings.TABLE_NAME.equals(table)) {
			v.put(LteSettings.LTE_800_CAPABLE, b(ClientSettingsDefaults.LTE_800_CAPABLE));
			v.put(LteSettings.LTE_800_USER_ACTIVATED, b(ClientSettingsDefaults.LTE_800_USER_ACTIVATED));
			v.put(LteSettings.LTE_800_NETWORK_ENABLED, b(ClientSettingsDefaults.LTE_800_NETWORK_ENABLED));
			v.put(LteSettings.LTE_800_CAP_EXPIRY, ClientSettingsDefaults.LTE_800_CAP_EXPIRY);
			// The LTE group keeps its own SBC list and SIP port, filled from defaults separate
			// from the SIP table's SBC_FQDNS and SIP_PORT.
			v.put(LteSettings.SBC_FQDNS, ClientSettingsDefaults.LTE_SBC_FQDNS);
			v.put(LteSettings.SIP_PORT, ClientSettingsDefaults.LTE_SIP_PORT);
			v.put(LteSettings.MNC, ClientSettingsDefaults.MNC);
			v.put(LteSettings.MCC, ClientSettingsDefaults.MCC);
			v.put(LteSettings.TAC_MIN, ClientSettingsDefaults.TAC_MIN);
			v.put(LteSettings.TAC_MAX, ClientSettingsDefaults.TAC_MAX);
		} else if (CustomSettings.TABLE_NAME.equals(table)) {
			// This is the last branch. A table added to PROFILE_TABLES needs a branch of its own
			// here, or createProfile gives its rows only an _id.
			v.put(CustomSettings.ENABLE_NETWORK_PERFORMANCE, b(ClientSettingsDefaults.ENABLE_NETWORK_PEFORMANCE));
		}
		return v;
	}
}
