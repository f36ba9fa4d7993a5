/*
 * Maps each settings accessor onto one cell of the settings provider: uri builds the table's
 * content URI, rowId picks the row, and read or set runs a single query or update on it. For a
 * profile table, rowId first reads active_profile_id from general_settings. Each cell read there
 * therefore costs two queries and follows whichever profile is active at that moment. Nothing is
 * cached, so every call goes back to the provider. The nested classes group thin accessors by
 * table, while Codec stands apart as a fixed list of audio codecs.
 */
package com.norlerel.android.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Base64;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.settings.ClientSettings.AuthSettings;
import com.norlerel.android.settings.ClientSettings.CallSettings;
import com.norlerel.android.settings.ClientSettings.CapabilitiesSettings;
import com.norlerel.android.settings.ClientSettings.DeveloperSettings;
import com.norlerel.android.settings.ClientSettings.GeneralSettings;
import com.norlerel.android.settings.ClientSettings.MediaSettings;
import com.norlerel.android.settings.ClientSettings.OperatorSettings;
import com.norlerel.android.settings.ClientSettings.ProfileSettings;
import com.norlerel.android.settings.ClientSettings.RcsChatFTSettings;
import com.norlerel.android.settings.ClientSettings.RcsPresenceSettings;
import com.norlerel.android.settings.ClientSettings.SipSettings;
import com.norlerel.android.settings.ClientSettings.SmsSettings;
import com.norlerel.android.settings.ClientSettings.VVMSettings;

/**
 * Static access to the settings store of {@link ClientSettings} (authority
 * com.norlerel.provider.mingle, served by {@link SettingsProvider}). general_settings keeps one
 * row (_id 1); every other settings table keeps one row per profile under the profile's _id, and
 * the active one is general_settings.active_profile_id. Most columns are TEXT: the getters parse
 * them, booleans are stored as "1"/"0".
 */
public class ClientSettingsInterface {

	/** Provider call that creates a profile's rows with the factory values; arg: the profile _id. */
	static final String METHOD_CREATE_PROFILE = "createDefaultProfile";

	/** _id of the only general_settings row. */
	static final long GENERAL_ROW_ID = 1;

	/**
	 * Never instantiated: every member is static or a nested class.
	 */
	private ClientSettingsInterface() {
	}

	private static ContentResolver resolver() {
		// Fetched from the FgVoIP instance on every call rather than kept in a field.
		return FgVoIP.getInstance().getContentResolver();
	}

	static Uri uri(String table) {
		return Uri.parse("content://" + ClientSettings.AUTHORITY + "/" + table);
	}

	static String read(String table, long id, String column) {
		// Selects one column of one row by _id. The id is bound as text, so an id of -1 simply
		// matches no row.
		Cursor c = resolver().query(uri(table), new String[] { column }, BaseColumns._ID + "=?",
				new String[] { String.valueOf(id) }, null);
		// ContentResolver.query may return null, and that is read as no value.
		if (c == null)
			return null;
		try {
			// Returns null both for a missing row and for a NULL cell; the cursor is closed either
			// way.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The row of the table that the settings are read from; -1 (no row) while no profile is active. */
	static long rowId(String table) {
		// General settings never depend on the active profile, so they can be read before any
		// profile exists.
		if (GeneralSettings.TABLE_NAME.equals(table))
			return GENERAL_ROW_ID;
		String id = read(GeneralSettings.TABLE_NAME, GENERAL_ROW_ID, GeneralSettings.ACTIVE_PROFILE_ID);
		// Example: an active_profile_id of " 3 " gives 3, while null or "" gives -1. With -1,
		// reads return null and writes change nothing. A non-numeric id throws
		// NumberFormatException.
		return TextUtils.isEmpty(id) ? -1 : Long.parseLong(id.trim());
	}

	static String getString(String table, String column) {
		// Costs two queries for a profile table (the active id, then the cell) and one for
		// general_settings.
		return read(table, rowId(table), column);
	}

	static long getLong(String table, String column) {
		String value = getString(table, column);
		// A missing row, a NULL cell and blank text all read as 0, so an unset value cannot be
		// told apart from a stored 0.
		if (value == null || value.trim().length() == 0)
			return 0;
		value = value.trim();
		// Accepts "true" or "false" in any case, as well as whole numbers: "TRUE" gives 1 and " 42
		// " gives 42. Other text, such as "1.5", makes Long.parseLong throw NumberFormatException.
		if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))
			return Boolean.parseBoolean(value) ? 1 : 0;
		return Long.parseLong(value);
	}

	static int getInt(String table, String column) {
		// A plain narrowing cast, so a stored 4294967297 comes back as 1.
		return (int) getLong(table, column);
	}

	static boolean getBoolean(String table, String column) {
		// Any non-zero number counts as true, so "1", "-1" and "true" all read as true.
		return getLong(table, column) != 0;
	}

	/** Writes one value into the current row of the table; the row must exist (profile created). */
	static boolean set(String table, String column, Object value) {
		ContentValues values = new ContentValues();
		// true and false become "1" and "0", other values their toString text (15 becomes "15"),
		// and null clears the cell. Everything is stored as text, which is how the getters parse
		// it.
		values.put(column, value == null ? null
				: value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
		// rowId is looked up again here, so the write lands in whichever profile is active at that
		// moment. Returns false when no row matched; the setters in this class ignore that result.
		return resolver().update(uri(table), values, BaseColumns._ID + "=?",
				new String[] { String.valueOf(rowId(table)) }) > 0;
	}

	/**
	 * Accessors of the single general_settings row; they read and write the same values whichever
	 * profile is active.
	 */
	public static class General {
		private static final String T = GeneralSettings.TABLE_NAME;

		/**
		 * Reads "1", "true" or any non-zero number as true, and an unset cell as false.
		 */
		public static boolean getAllowDisplayReports() {
			return getBoolean(T, GeneralSettings.MSG_ALLOW_DISPLAY_REPORTS);
		}

		public static boolean getRequestDisplayReports() {
			return getBoolean(T, GeneralSettings.MSG_REQUEST_DISPLAY_REPORTS);
		}

		public static boolean getDeleteOldMessages() {
			return getBoolean(T, GeneralSettings.SMS_DELETE_OLD_MESSAGES);
		}

		public static boolean getEnableMessaging() {
			return getBoolean(T, GeneralSettings.ENABLE_MESSAGING);
		}

		public static int getMsgPerThreadLimit() {
			// Returns 0 when the cell is unset.
			return getInt(T, GeneralSettings.SMS_MESSAGES_PER_CONVERSATION_LIMIT);
		}

		public static String getNotificationRingtone() {
			// Returns the stored text unparsed, or null when unset.
			return getString(T, GeneralSettings.SMS_NOTIFICATIONS_RINGTONE);
		}

		public static boolean getNotifyIncoming() {
			return getBoolean(T, GeneralSettings.SMS_NOTIFY_INCOMING);
		}

		public static boolean getRequestDeliveryReports() {
			return getBoolean(T, GeneralSettings.SMS_REQUEST_DELIVERY_REPORTS);
		}

		public static String getSimMsisdn() {
			return getString(T, GeneralSettings.SIM_MSISDN);
		}

		public static void setAllowDisplayReports(boolean on) {
			set(T, GeneralSettings.MSG_ALLOW_DISPLAY_REPORTS, on);
		}

		public static void setRequestDisplayReports(boolean on) {
			set(T, GeneralSettings.MSG_REQUEST_DISPLAY_REPORTS, on);
		}

		public static void setDeleteOldMessages(boolean on) {
			set(T, GeneralSettings.SMS_DELETE_OLD_MESSAGES, on);
		}

		/**
		 * Written as decimal text, which getMsgPerThreadLimit parses back.
		 */
		public static void setMsgPerThreadLimit(int limit) {
			set(T, GeneralSettings.SMS_MESSAGES_PER_CONVERSATION_LIMIT, limit);
		}

		public static void setNotifyIncoming(boolean on) {
			set(T, GeneralSettings.SMS_NOTIFY_INCOMING, on);
		}

		public static void setRequestDeliveryReports(boolean on) {
			set(T, GeneralSettings.SMS_REQUEST_DELIVERY_REPORTS, on);
		}

		/**
		 * Stored as decimal text in the general row, which no profile switch affects.
		 */
		public static void setProvisioningVers(int version) {
			set(T, GeneralSettings.PROVISIONING_VERS, version);
		}

		public static void setProvisioningImsi(String imsi) {
			set(T, GeneralSettings.PROVISIONING_IMSI, imsi);
		}

		public static String getProvisioningImsi() {
			// Returns the IMSI text exactly as setProvisioningImsi stored it.
			return getString(T, GeneralSettings.PROVISIONING_IMSI);
		}
	}

	/**
	 * Accessors of the active profile's profile_settings row. While no profile is active, getters
	 * return null and setters write nothing.
	 */
	public static class Profile {
		private static final String T = ProfileSettings.TABLE_NAME;

		/** The active profile's name, null while no profile exists. */
		public static String getProfileName() {
			return getString(T, ProfileSettings.PROFILE_NAME);
		}

		public static String getDisplayName() {
			return getString(T, ProfileSettings.DISPLAY_NAME);
		}

		public static String getIMPI() {
			return getString(T, ProfileSettings.IMPI);
		}

		public static String getIMPU() {
			return getString(T, ProfileSettings.IMPU);
		}

		public static void setIMPI(String impi) {
			set(T, ProfileSettings.IMPI, impi);
		}

		public static void setIMPU(String impu) {
			set(T, ProfileSettings.IMPU, impu);
		}

		public static void setMSISDN(String msisdn) {
			set(T, ProfileSettings.MSISDN, msisdn);
		}

		public static void setNetworkIMSI(String imsi) {
			set(T, ProfileSettings.NETWORK_IMSI, imsi);
		}

		public static void setPassword(String password) {
			set(T, ProfileSettings.PASSWORD, password);
		}

		public static String getPassword() {
			return getString(T, ProfileSettings.PASSWORD);
		}

		public static void setDisplayName(String name) {
			set(T, ProfileSettings.DISPLAY_NAME, name);
		}

		/** The names of all profiles, in the order they were created. */
		public static String[] getProfileNames() {
			// An unfiltered query over every profile row, sorted by _id, giving one name per row.
			Cursor c = resolver().query(uri(T), new String[] { ProfileSettings.PROFILE_NAME }, null, null, BaseColumns._ID);
			if (c == null)
				return new String[0];
			try {
				// The array is sized from the row count, and a NULL name stays null in its slot.
				String[] names = new String[c.getCount()];
				for (int i = 0; c.moveToNext(); i++)
					names[i] = c.getString(0);
				return names;
			} finally {
				c.close();
			}
		}

		/** Makes the profile of that name the active one. */
		public static void setActiveProfile(String name) {
			String id = null;
			// Looks up the _id of a row whose profile name equals the given one.
			Cursor c = resolver().query(uri(T), new String[] { BaseColumns._ID }, ProfileSettings.PROFILE_NAME + "=?",
					new String[] { name }, null);
			if (c != null) {
				// When several rows share the name, the first row the cursor returns is used.
				if (c.moveToFirst())
					id = c.getString(0);
				c.close();
			}
			// An unknown name leaves the active profile unchanged and reports nothing.
			if (id != null)
				set(GeneralSettings.TABLE_NAME, GeneralSettings.ACTIVE_PROFILE_ID, id);
		}
	}

	/**
	 * SIP settings of the active profile; numeric values are stored as decimal text and parsed on
	 * read.
	 */
	public static class SIP {
		private static final String T = SipSettings.TABLE_NAME;

		public static int getUriFormat() {
			return getInt(T, SipSettings.SIP_URI_FORMAT);
		}

		public static void setTransport(int transport) {
			set(T, SipSettings.SIP_TRANSPORT, transport);
		}

		public static void setPort(int port) {
			set(T, SipSettings.SIP_PORT, port);
		}

		/** The SBC list is kept in one cell, ';'-separated. */
		public static void setSbcFQDNS(String[] sbcs) {
			set(T, SipSettings.SBC_FQDNS, TextUtils.join(";", sbcs));
		}

		/**
		 * Reverses setSbcFQDNS: "a;b" gives {"a","b"} and a blank cell gives an empty array. An
		 * entry that itself held ';' comes back split in two. String.split drops trailing empty
		 * entries, so "a;b;" also gives two.
		 */
		public static String[] getSbcFQDNS() {
			String sbcs = getString(T, SipSettings.SBC_FQDNS);
			return TextUtils.isEmpty(sbcs) ? new String[0] : sbcs.split(";");
		}

		public static String getProxy() {
			return getString(T, SipSettings.SIP_PROXY);
		}

		public static int getPort() {
			// Returns 0 when unset; a non-numeric cell throws NumberFormatException.
			return getInt(T, SipSettings.SIP_PORT);
		}

		public static int getTransport() {
			return getInt(T, SipSettings.SIP_TRANSPORT);
		}
	}

	/**
	 * Call and pickup URI templates of the active profile, kept as raw text.
	 */
	public static class Call {
		private static final String T = CallSettings.TABLE_NAME;

		public static String getCallUriTemplate() {
			return getString(T, CallSettings.CALL_URI_TEMPLATE);
		}

		public static void setCallUriTemplate(String template) {
			set(T, CallSettings.CALL_URI_TEMPLATE, template);
		}

		public static void setPickupUriTemplate(String template) {
			set(T, CallSettings.CALL_PICKUP_TEMPLATE, template);
		}
	}

	/**
	 * Operations on whole profiles rather than on single cells.
	 */
	public static class Database {

		/** Creates the active profile's rows with the factory values where they are missing. */
		public static void createDefaultProfile() {
			// Hands the provider METHOD_CREATE_PROFILE with the active profile id as text. While
			// no profile is active, that argument is "-1".
			resolver().call(uri(ProfileSettings.TABLE_NAME), METHOD_CREATE_PROFILE,
					String.valueOf(rowId(ProfileSettings.TABLE_NAME)), null);
		}

		/** Values stored encrypted (whitelist SSID/BSSID) are kept Base64-encoded. */
		public static String decryptValue(boolean encrypted, String value) {
			if (!encrypted || value == null)
				return value;
			// Base64 decoding only; the decoded bytes become a String in the platform default
			// charset. Malformed input makes Base64.decode throw IllegalArgumentException.
			return new String(Base64.decode(value, Base64.NO_WRAP));
		}
	}

	/**
	 * Developer flags of the active profile.
	 */
	public static class Developer {
		public static boolean getTracesEnabled() {
			// Returns false before any profile is active, since the read finds no row.
			return getBoolean(DeveloperSettings.TABLE_NAME, DeveloperSettings.DEV_TRACES_ENABLED);
		}

		public static void setTracesEnabled(boolean on) {
			set(DeveloperSettings.TABLE_NAME, DeveloperSettings.DEV_TRACES_ENABLED, on);
		}
	}

	/**
	 * Media buffering marks of the active profile; each getter returns 0 when its cell is unset.
	 */
	public static class Media {
		private static final String T = MediaSettings.TABLE_NAME;

		public static int getLowWaterMark() {
			return getInt(T, MediaSettings.MEDIA_LOW_WATERMARK);
		}

		public static int getHighWaterMark() {
			return getInt(T, MediaSettings.MEDIA_HIGH_WATERMARK);
		}

		public static int getOverflowMark() {
			return getInt(T, MediaSettings.MEDIA_OVERFLOW_MARK);
		}

		public static void setHighWaterMark(int mark) {
			set(T, MediaSettings.MEDIA_HIGH_WATERMARK, mark);
		}

		public static void setOverflowMark(int mark) {
			set(T, MediaSettings.MEDIA_OVERFLOW_MARK, mark);
		}
	}

	/**
	 * SMS settings of the active profile; numeric cells are parsed through getLong, and an unset
	 * one gives 0.
	 */
	public static class SMS {
		private static final String T = SmsSettings.TABLE_NAME;

		public static String getSMSC() {
			return getString(T, SmsSettings.SMS_SERVICE_CENTER);
		}

		public static int getPreferredProtocol() {
			return getInt(T, SmsSettings.SMS_PREFERRED_PROTOCOL);
		}

		public static int getSmsReferenceNumber() {
			return getInt(T, SmsSettings.SMS_REFERENCE_NUMBER);
		}

		/**
		 * The int is written as decimal text, which getSmsReferenceNumber parses back.
		 */
		public static void setSmsReferenceNumber(int reference) {
			set(T, SmsSettings.SMS_REFERENCE_NUMBER, reference);
		}

		public static int getSmsValidity() {
			return getInt(T, SmsSettings.SMS_VALIDITY);
		}

		public static int getSmsNatNumberEncoding() {
			return getInt(T, SmsSettings.SMS_ENC_NAT_NUMBER);
		}

		public static int getSmsIntlNumberEncoding() {
			return getInt(T, SmsSettings.SMS_ENC_INTL_NUMBER);
		}
	}

	/**
	 * Capability flags and timing values of the active profile. Flags go through getBoolean, and
	 * the two timestamps through getLong, so those are not narrowed to int.
	 */
	public static class Capabilities {
		private static final String T = CapabilitiesSettings.TABLE_NAME;

		public static boolean getPresenceDiscoveryEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_PRESENCE_DISCOVERY); }
		public static void setPresenceDiscoveryEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_PRESENCE_DISCOVERY, on); }
		public static boolean getSipMessagingEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_SIP_MESSAGING); }
		public static void setSipMessagingEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_SIP_MESSAGING, on); }
		public static boolean getImSessionEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_IM_SESSION); }
		public static void setImSessionEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_IM_SESSION, on); }
		public static boolean getFileTransferEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_FILE_TRANSFER); }
		public static void setFileTransferEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_FILE_TRANSFER, on); }
		public static boolean getImageShareEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_IMAGE_SHARE); }
		public static void setImageShareEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_IMAGE_SHARE, on); }
		public static boolean getVideoShareEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_VIDEO_SHARE); }
		public static void setVideoShareEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_VIDEO_SHARE, on); }
		public static boolean getIpAudioCallEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_IP_AUDIO_CALL); }
		public static void setIpAudioCallEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_IP_AUDIO_CALL, on); }
		public static boolean getIpVideoCallEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_IP_VIDEO_CALL); }
		public static void setIpVideoCallEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_IP_VIDEO_CALL, on); }
		public static boolean getSocialPresenceEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_SOCIAL_PRESENCE); }
		public static void setSocialPresenceEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_SOCIAL_PRESENCE, on); }
		public static boolean getGeolocationPushEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_GEOLOCATION_PUSH); }
		public static void setGeolocationPushEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_GEOLOCATION_PUSH, on); }
		public static boolean getGeolocationPullEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_GEOLOCATION_PULL); }
		public static void setGeolocationPullEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_GEOLOCATION_PULL, on); }
		public static boolean getGeolocationPullFtEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_GEOLOCATION_PULL_FT); }
		public static void setGeolocationPullFtEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_GEOLOCATION_PULL_FT, on); }
		public static boolean getCpmChatEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_CPM_CHAT); }
		public static void setCpmChatEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_CPM_CHAT, on); }
		public static boolean getCpmFtEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_CPM_FT); }
		public static void setCpmFtEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_CPM_FT, on); }
		public static boolean getCpmStandaloneMsgEnabled() { return getBoolean(T, CapabilitiesSettings.CAP_CPM_STANDALONE_MSG); }
		public static void setCpmStandaloneMsgEnabled(boolean on) { set(T, CapabilitiesSettings.CAP_CPM_STANDALONE_MSG, on); }

		/**
		 * The expiry and polling period go through getInt and read as 0 when unset.
		 */
		public static int getCapabilityInfoExpiry() { return getInt(T, CapabilitiesSettings.CAPABILITY_INFO_EXPIRY_SEC); }
		public static void setCapabilityInfoExpiry(int seconds) { set(T, CapabilitiesSettings.CAPABILITY_INFO_EXPIRY_SEC, seconds); }
		public static int getCapabilityPollingPeriod() { return getInt(T, CapabilitiesSettings.CAPABILITY_POLLING_PERIOD_SEC); }
		public static void setCapabilityPollingPeriod(int seconds) { set(T, CapabilitiesSettings.CAPABILITY_POLLING_PERIOD_SEC, seconds); }
		public static long getLastInfoUpdateTime() { return getLong(T, CapabilitiesSettings.LAST_INFO_UPDATE_TIME); }
		public static void setLastInfoUpdateTime(long time) { set(T, CapabilitiesSettings.LAST_INFO_UPDATE_TIME, time); }
		public static long getLastPollingUpdateTime() { return getLong(T, CapabilitiesSettings.LAST_POLLING_UPDATE_TIME); }
		public static void setLastPollingUpdateTime(long time) { set(T, CapabilitiesSettings.LAST_POLLING_UPDATE_TIME, time); }
	}

	/**
	 * Group chat and file transfer options of the active profile. Apart from the advance flag,
	 * each value is passed through as raw text, and callers parse it themselves.
	 */
	public static class RcsChatFT {
		private static final String T = RcsChatFTSettings.TABLE_NAME;

		public static boolean getRcseAdvance() { return getBoolean(T, RcsChatFTSettings.GROUP_CHAT_RCSE_ADVANCE); }
		public static void setRcseAdvance(boolean on) { set(T, RcsChatFTSettings.GROUP_CHAT_RCSE_ADVANCE, on); }
		public static String getRcsGroupChatFactoryUri() { return getString(T, RcsChatFTSettings.GROUP_CHAT_FACTORY_URI); }
		public static void setRcsGroupChatFactoryUri(String v) { set(T, RcsChatFTSettings.GROUP_CHAT_FACTORY_URI, v); }
		public static String getIsCapAlwaysOn() { return getString(T, RcsChatFTSettings.IM_CAP_ALWAYS_ON); }
		public static void setIsCapAlwaysOn(String v) { set(T, RcsChatFTSettings.IM_CAP_ALWAYS_ON, v); }
		public static String getImWarnSf() { return getString(T, RcsChatFTSettings.IM_WARN_SF); }
		public static void setImWarnSf(String v) { set(T, RcsChatFTSettings.IM_WARN_SF, v); }
		public static String getFtWarnSize() { return getString(T, RcsChatFTSettings.FT_WARN_SIZE); }
		public static void setFtWarnSize(String v) { set(T, RcsChatFTSettings.FT_WARN_SIZE, v); }
		public static String getFtAuthAccept() { return getString(T, RcsChatFTSettings.FT_AUTH_ACCEPT); }
		public static void setFtAuthAccept(String v) { set(T, RcsChatFTSettings.FT_AUTH_ACCEPT, v); }
		public static String getChatAuth() { return getString(T, RcsChatFTSettings.CHAT_AUTH); }
		public static void setChatAuth(String v) { set(T, RcsChatFTSettings.CHAT_AUTH, v); }
		public static String getSmsFallbackAuth() { return getString(T, RcsChatFTSettings.SMS_FALLBACK_AUTH); }
		public static void setSmsFallbackAuth(String v) { set(T, RcsChatFTSettings.SMS_FALLBACK_AUTH, v); }
		public static String getAuthAccept() { return getString(T, RcsChatFTSettings.AUTH_ACCEPT); }
		public static void setAuthAccept(String v) { set(T, RcsChatFTSettings.AUTH_ACCEPT, v); }
		public static String getAuthAcceptGroupChat() { return getString(T, RcsChatFTSettings.AUTH_ACCEPT_GROUP_CHAT); }
		public static void setAuthAcceptGroupChat(String v) { set(T, RcsChatFTSettings.AUTH_ACCEPT_GROUP_CHAT, v); }
		public static String getCharMaxSize1To1GroupChat() { return getString(T, RcsChatFTSettings.CHARACTER_MAX_SIZE_1_1); }
		public static void setCharMaxSize1To1GroupChat(String v) { set(T, RcsChatFTSettings.CHARACTER_MAX_SIZE_1_1, v); }
		public static String getCharMaxSize1ToMGroupChat() { return getString(T, RcsChatFTSettings.CHARACTER_MAX_SIZE_1_M); }
		public static void setCharMaxSize1ToMGroupChat(String v) { set(T, RcsChatFTSettings.CHARACTER_MAX_SIZE_1_M, v); }
		public static String getIdleTime() { return getString(T, RcsChatFTSettings.TIMER_IDLE); }
		public static void setIdleTime(String v) { set(T, RcsChatFTSettings.TIMER_IDLE, v); }
		public static String getMaxSizeFt() { return getString(T, RcsChatFTSettings.MAX_SIZE_FILE_TRANSFER); }
		public static void setMaxSizeFt(String v) { set(T, RcsChatFTSettings.MAX_SIZE_FILE_TRANSFER, v); }
		public static String getPresSrvCap() { return getString(T, RcsChatFTSettings.PRES_SRV_CAP); }
		public static void setPresSrvCap(String v) { set(T, RcsChatFTSettings.PRES_SRV_CAP, v); }
		public static String getDefMsgFuncUri() { return getString(T, RcsChatFTSettings.DEFFERED_MSG_FUNC_URI); }
		public static void setDefMsgFuncUri(String v) { set(T, RcsChatFTSettings.DEFFERED_MSG_FUNC_URI, v); }
		public static String getMaxAdhocGrpSize() { return getString(T, RcsChatFTSettings.MAX_ADHOC_GROUP_SIZE); }
		public static void setMaxAdhocGrpSize(String v) { set(T, RcsChatFTSettings.MAX_ADHOC_GROUP_SIZE, v); }
		public static String getConfFactUri() { return getString(T, RcsChatFTSettings.CONF_FACTORY_URI); }
		public static void setConfFactUri(String v) { set(T, RcsChatFTSettings.CONF_FACTORY_URI, v); }
		public static String getExploderUri() { return getString(T, RcsChatFTSettings.EXPLODER_URI); }
		public static void setExploderUri(String v) { set(T, RcsChatFTSettings.EXPLODER_URI, v); }
		public static String getImSessionStart() { return getString(T, RcsChatFTSettings.IM_SESSION_START); }
		public static void setImSessionStart(String v) { set(T, RcsChatFTSettings.IM_SESSION_START, v); }
	}

	/**
	 * Presence and XDMS settings of the active profile.
	 */
	public static class RcsPresence {
		private static final String T = RcsPresenceSettings.TABLE_NAME;

		public static boolean getPresenceEnabled() { return getBoolean(T, RcsPresenceSettings.PRESENCE_ENABLED); }
		public static void setPresenceEnabled(boolean on) { set(T, RcsPresenceSettings.PRESENCE_ENABLED, on); }
		public static String getXdmsRootUri() { return getString(T, RcsPresenceSettings.XDMS_ROOT_URI); }
		public static void setXdmsRootUri(String uri) { set(T, RcsPresenceSettings.XDMS_ROOT_URI, uri); }
		public static String getXdmsProxyAddress() { return getString(T, RcsPresenceSettings.XDMS_PROXY_ADDRESS); }
		public static void setXdmsProxyAddress(String address) { set(T, RcsPresenceSettings.XDMS_PROXY_ADDRESS, address); }
		/**
		 * Returns 0 when unset; a non-numeric cell throws NumberFormatException.
		 */
		public static int getXdmsProxyPort() { return getInt(T, RcsPresenceSettings.XDMS_PROXY_PORT); }
		public static void setXdmsProxyPort(int port) { set(T, RcsPresenceSettings.XDMS_PROXY_PORT, port); }
	}

	/** Operator specific SIP header options (operator_setting). Values are "true"/"false" text. */
	public static class OperatorSpecificHeader {
		private static final String T = OperatorSettings.TABLE_NAME;

		/**
		 * Returns the stored text without parsing it. getAcceptContactData and
		 * setAcceptContactHeader share one column despite their different names.
		 */
		public static String getAcceptContactData() { return getString(T, OperatorSettings.ENABLE_SIP_MOBILITY); }
		public static void setAcceptContactHeader(String value) { set(T, OperatorSettings.ENABLE_SIP_MOBILITY, value); }
		public static String getSessionCloseState() { return getString(T, OperatorSettings.SESSION_CLOSE_FT); }
		public static void setSessionCloseState(String value) { set(T, OperatorSettings.SESSION_CLOSE_FT, value); }
	}

	/**
	 * VPN settings of the active profile; only the force flag and the type are parsed, and
	 * everything else comes back as text.
	 */
	public static class Auth {
		private static final String T = AuthSettings.TABLE_NAME;

		public static boolean getVpnForced() { return getBoolean(T, AuthSettings.VPN_FORCE); }
		public static void setVpnForced(boolean on) { set(T, AuthSettings.VPN_FORCE, on); }
		public static String getVpnGateway() { return getString(T, AuthSettings.VPN_GATEWAY); }
		public static void setVpnGateway(String v) { set(T, AuthSettings.VPN_GATEWAY, v); }
		public static String getVpnId() { return getString(T, AuthSettings.VPN_ID); }
		public static void setVpnId(String v) { set(T, AuthSettings.VPN_ID, v); }
		public static String getVpnPassword() { return getString(T, AuthSettings.VPN_PASSWORD); }
		public static void setVpnPassword(String v) { set(T, AuthSettings.VPN_PASSWORD, v); }
		/**
		 * The type is kept as a number in text form; it reads as 0 when unset.
		 */
		public static int getVpnType() { return getInt(T, AuthSettings.VPN_TYPE); }
		public static void setVpnType(int type) { set(T, AuthSettings.VPN_TYPE, type); }
		public static String getVpnUserCertAlias() { return getString(T, AuthSettings.VPN_USER_CERT_ALIAS); }
		public static void setVpnUserCertAlias(String v) { set(T, AuthSettings.VPN_USER_CERT_ALIAS, v); }
		public static String getVpnRoutingSubnet() { return getString(T, AuthSettings.VPN_ROUTING_SUBNET); }
		public static void setVpnRoutingSubnet(String v) { set(T, AuthSettings.VPN_ROUTING_SUBNET, v); }
	}

	/**
	 * Visual voicemail IMAP settings of the active profile; the PIN is the only value that can be
	 * written here.
	 */
	public static class vVoiceMail {
		private static final String T = VVMSettings.TABLE_NAME;

		public static String getImapClientFolderPath() { return getString(T, VVMSettings.VVM_FOLDER_PATH); }
		public static String getImapClientID() { return getString(T, VVMSettings.VVM_CLIENT_ID); }
		public static String getImapClientPassword() { return getString(T, VVMSettings.VVM_CLIENT_PASSWD); }
		public static String getImapClientmStoreAddr() { return getString(T, VVMSettings.VVM_SERVER_ADDR); }
		public static int getImapClientmStorePort() { return getInt(T, VVMSettings.VVM_SERVER_PORT); }
		/**
		 * Returned as an int, so "1" or "true" gives 1 and an unset cell gives 0.
		 */
		public static int getImapClientTlsEnabled() { return getInt(T, VVMSettings.VVM_TLS_ENABLED); }
		/**
		 * The PIN is written as a String but read back through getLong. So "0123" comes back as
		 * 123, and a non-numeric PIN throws NumberFormatException.
		 */
		public static int getImapPinNumber() { return getInt(T, VVMSettings.VVM_PIN_NUM); }
		public static void setImapPinNumber(String pin) { set(T, VVMSettings.VVM_PIN_NUM, pin); }
		/** 0: Wi-Fi and cellular data network, 1: Wi-Fi only. */
		public static int getVvmDownloadMode() { return getInt(T, VVMSettings.VVM_DOWNLOAD_MODE); }
	}

	/** An audio codec the application offers: its name and RTP payload type (ProfileData.MediaSettingsData). */
	public static class Codec {
		/**
		 * Both fields are set once in the constructor; only the id has a public getter.
		 */
		private final String mName;
		private final int mId;

		/**
		 * Private, so Codec instances come only from getApplicationCodecs.
		 */
		private Codec(String name, int id) {
			mName = name;
			mId = id;
		}

		public int getId() {
			return mId;
		}

		public static Codec[] getApplicationCodecs() {
			// Returns a fresh array of eight codecs on every call, so changing one result does not
			// affect the next. Each name is paired with its payload number, for example PCMA with
			// 8.
			return new Codec[] { new Codec("PCMU", 0), new Codec("PCMA", 8), new Codec("GSM", 3),
					new Codec("G729", 18), new Codec("AMR", 96), new Codec("AMR-WB", 102),
					new Codec("GSM-EFR", 105), new Codec("OPUS", 120) };
		}

		/** The codec of that name (case ignored), null when none has it. */
		public static Codec getForName(Codec[] codecs, String name) {
			for (Codec codec : codecs)
				if (codec.mName.equalsIgnoreCase(name.trim()))
					return codec;
			return null;
		}
	}
}
