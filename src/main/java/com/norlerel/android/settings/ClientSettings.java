package com.norlerel.android.settings;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Client settings descriptor base class.
 * Contains content provider authority and other global settings.
 */
public class ClientSettings {

	/** Content Provider authority for settings */
	public static final String AUTHORITY = "com.norlerel.provider.mingle";

	/**
	 * Client settings can not be constructed.
	 */
	protected ClientSettings() {
	}

	/**
	 * General application settings descriptor.
	 * Defines secondary provisioning parameters table that contains common application values.
	 */
	public static class GeneralSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "general_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of general_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single general_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** active profile ID (for groups of settings) */
		public static final String ACTIVE_PROFILE_ID = "active_profile_id";

		/** provisioning version string */
		public static final String PROVISIONING_VERS = "provisioning_vers";

		/** readed IMSI identity on provisioning time */
		public static final String PROVISIONING_IMSI = "provisioning_imsi";

		/**
		 * Stores deactivation reason of the provisioned application
		 */
		public static final String PROVISIONING_DEACTIVATION_REASON = "provisioning_deactivated";

		/** device MSISDN SIM base (readed on provisioning) */
		public static final String SIM_MSISDN = "sim_msisdn";

		/**
		 * store user login status setting to indicate if the user was logged in
		 * last time he/she launched the application
		 */
		public static final String LOGIN_STATUS = "login_status";

		/**
		 * specifies that application starts after phone is booted
		 */
		public static final String START_AFTER_PHONE_BOOT = "start_after_phone_boot";

		/**
		 * specifies that application displays the mobility status icon in the Android status
		 * bar
		 */
		public static final String SHOW_STATUS_ICON = "enable_status_icon";

		/**
		 * setting when saving user credentials is allowed in Account settings
		 * (if this is disallowed then user is forced to enter credentials every
		 * time to log in)
		 */
		public static final String SAVE_USER_DATA = "save_user_data";

		/** setting defining whether outgoing calls should use carrier dialler */
		public static final String OUTGOING_CALLING_PREFERENCES = "outgoing_calls_preference";

		/** setting defining if video calls are enabled for the profile */
		public static final String ENABLE_VIDEO_CALLS = "enable_video_calls";

		/**
		 * setting defining whether delivery reports of messages should be
		 * requested
		 */
		public static final String SMS_REQUEST_DELIVERY_REPORTS = "sms_request_delivery_reports";

		/**
		 * setting defining whether old messages should be deleted
		 */
		public static final String SMS_DELETE_OLD_MESSAGES = "sms_delete_old_messages";

		/**
		 * setting defining the maximum amount of messages stored in a
		 * conversation.
		 */
		public static final String SMS_MESSAGES_PER_CONVERSATION_LIMIT = "sms_messages_per_conversation_limit";

		/**
		 * setting defining if incoming message notification are on
		 */
		public static final String SMS_NOTIFY_INCOMING = "sms_notify_incoming";

		/**
		 * setting defining the sms notification ringtone
		 */
		public static final String SMS_NOTIFICATIONS_RINGTONE = "sms_notifications_ringtone";

		/**
		 * setting defining whether QoS diagnostic test UI in the application
		 * is enabled
		 */
		public static final String ENABLE_QOS_TEST_UI = "enable_qos_test_ui";

		/**
		 * list of emergency numbers
		 */
		public static final String EMERGENCY_NUMBERS = "emergency_numbers";

		/**
		 * setting defining if displaying of message should be notified by IMDN
		 */
		public static final String MSG_REQUEST_DISPLAY_REPORTS = "msg_request_display_reports";

		/**
		 * setting defining if requesting of displaying of message should be
		 * allowed by IMDN
		 */
		public static final String MSG_ALLOW_DISPLAY_REPORTS = "msg_allow_display_reports";

		/** setting defining whether TCP Keep Alive feature is enabled */
		public static final String ENABLE_TCP_KEEP_ALIVE = "enable_tcp_keep_alive";

		/**
		 * setting defining whether messaging is enabled
		 */
		public static final String ENABLE_MESSAGING = "enable_messaging";

		/** setting defining the time when the root check was executed last time */
		public static final String LAST_ROOT_CHECK_TIME = "last_root_check_time";

		/** setting defining whether the device is currently rooted */
		public static final String IS_DEVICE_ROOTED = "is_device_rooted";
		
		/** setting specifying the device name */
		public static final String DEVICE_NAME = "device_name";

		/** setting defining default application functionality mode */
		public static final String APP_MODE = "app_mode";

		/** setting defining default automatic downloading of messages */
		public static final String MMS_AUTO_DOWNLOAD_MESSAGES = "mms_auto_download_messages";

		/** setting specifying the last activated application version */
		public static final String LAST_ACTIVATED_APP_VERS = "last_activated_app_vers";

		/** setting specifying native volte service availability */
		public static final String NATIVE_VOLTE_AVAILABLE = "native_volte_available";

		/** Minimum limit of messages per conversation */
		public static final int OPTION_MAX_MESSAGES_PER_CONVERSATION_MIN = 20;

		/** Maximum Message per conversation . */
		public static final int OPTION_MAX_MESSAGES_PER_CONVERSATION = 200;

		// ////////////////////
		// Possible options of active profile
		// ////////////////////

		/** Ask user whether to use carrier or application dialler */
		public static final int OPTION_CALL_ALWAYS_ASK_USER = 2;

		/** Outgoing calls should use the application dialler */
		public static final int OPTION_CALL_USE_NORLEREL = 0;

		/** Outgoing calls should use native carrier dialler */
		public static final int OPTION_CALL_USE_NATIVE_DIALER = 1;

		/** application start is enabled after phone boot */
		public static final boolean OPTION_START_CLIENT = true;

		/** application start after phone boot is disabled */
		public static final boolean OPTION_DO_NOT_START_CLIENT = false;

		/** The user is logged in. no new login need is necessary */
		public static final boolean OPTION_LOGGED_IN = true;

		/** user logged out from the application */
		public static final boolean OPTION_NOT_LOGGED_IN = false;

		/** displaying of messages are available for remote party */
		public static final boolean OPTION_ALLOW = true;

		/** displaying of messages isn't available for remote party */
		public static final boolean OPTION_DO_NOT_ALLOW = false;

		/** requesting of displaying of messages is enabled */
		public static final boolean OPTION_REQUEST_REPORTS = true;

		/** requesting of displaying of messages is disabled */
		public static final boolean OPTION_DO_NOT_REQUEST_REPORTS = false;

		/** application notification of incoming SMS is enabled */
		public static final boolean OPTION_NOTIFY_INCOMING = true;

		/** application notification of incoming SMS is disabled */
		public static final boolean OPTION_DO_NOT_NOTIFY_INCOMING = false;

		/** application delete old messages is enabled */
		public static final boolean OPTION_DELETE_MESSAGES = true;

		/** application delete old messages is disabled */
		public static final boolean OPTION_DO_NOT_DELETE_MESSAGES = false;

		/** application video calls functionality is enabled */
		public static final boolean OPTION_VIDEO_CALLS_ENABLED = true;

		/** application video calls functionality is disabled */
		public static final boolean OPTION_VIDEO_CALLS_DISABLED = false;

		/** Option to use SIP MESSAGE for sending messages */
		public static final int OPTION_PREFERED_SIP_MESSAGE = 0;

		/** Option to use always legacy SMS for sending messages */
		public static final int OPTION_PREFERED_LEGACY_SMS = 1;

		/** setting specifying isEnabled auto downloading of received messages */
		public static final boolean OPTION_AUTO_DOWNLOAD_MESSAGES = true;

		/** setting specifying isDisabled auto downloading of received messages */
		public static final boolean OPTION_DO_NOT_AUTO_DOWNLOAD_MESSAGES = false;

		/** application functionality disabled */
		public static final int OPTION_APP_MODE_NONE = 0;

		/** application functionality is set to be CS only */
		public static final int OPTION_APP_MODE_CS = 1;

		/** application functionality is set to be OTT */
		public static final int OPTION_APP_MODE_OTT = 2;

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(ACTIVE_PROFILE_ID).append(" INTEGER,")
			.append(PROVISIONING_VERS).append(" TEXT,")
			.append(PROVISIONING_IMSI).append(" TEXT,")
			.append(PROVISIONING_DEACTIVATION_REASON).append(" TEXT,")
			.append(LOGIN_STATUS).append(" TEXT,")
			.append(SAVE_USER_DATA).append(" TEXT,")
			.append(START_AFTER_PHONE_BOOT).append(" TEXT,")
			.append(SHOW_STATUS_ICON).append(" TEXT,")
			.append(OUTGOING_CALLING_PREFERENCES).append(" TEXT,")
			.append(ENABLE_VIDEO_CALLS).append(" TEXT,")
			.append(SMS_REQUEST_DELIVERY_REPORTS).append(" TEXT,")
			.append(SMS_DELETE_OLD_MESSAGES).append(" TEXT,")
			.append(SMS_MESSAGES_PER_CONVERSATION_LIMIT).append(" TEXT,")
			.append(SMS_NOTIFY_INCOMING).append(" TEXT,")
			.append(SMS_NOTIFICATIONS_RINGTONE).append(" TEXT,")
			.append(ENABLE_QOS_TEST_UI).append(" TEXT,")
			.append(EMERGENCY_NUMBERS).append(" TEXT,")
			.append(MSG_REQUEST_DISPLAY_REPORTS).append(" TEXT,")
			.append(MSG_ALLOW_DISPLAY_REPORTS).append(" TEXT,")
			.append(ENABLE_TCP_KEEP_ALIVE).append(" TEXT, ")
			.append(ENABLE_MESSAGING).append(" TEXT, ")
			.append(LAST_ROOT_CHECK_TIME).append(" TEXT,")
			.append(IS_DEVICE_ROOTED).append(" TEXT,")
			.append(DEVICE_NAME).append(" TEXT,")
			.append(APP_MODE).append(" TEXT,")
			.append(SIM_MSISDN).append(" TEXT,")
			.append(MMS_AUTO_DOWNLOAD_MESSAGES).append(" TEXT, ")
			.append(LAST_ACTIVATED_APP_VERS).append(" TEXT,")
			.append(NATIVE_VOLTE_AVAILABLE).append(" INTEGER")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * GeneralSettings only carries constants, so the private constructor blocks instances.
		 * Only _ID, ACTIVE_PROFILE_ID and NATIVE_VOLTE_AVAILABLE are INTEGER. Numbers written to
		 * the other columns are kept as text under SQLite type affinity, so reads must parse them
		 * back before comparing.
		 */
		private GeneralSettings() {
		}
	}

	/**
	 * Profile settings descriptor.
	 * Defines primary provisioning parameters table in case that several profile are provisioned.
	 */
	public static class ProfileSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "profile_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of profile_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single profile_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** SIP phone display name */
		public static final String DISPLAY_NAME = "display_name";

		/** SIP public identity */
		public static final String IMPU = "impu";

		/** SIP private identity */
		public static final String IMPI = "impi";

		/** SIP password of profile (or HTTP authentication) */
		public static final String PASSWORD = "password";

		/** SHA1 hashed MSISDN of profile */
		public static final String HASHED_MSISDN = "hashed_msisdn";

		/** Double SHA1 hashed MSISDN of profile */
		public static final String DOUBLE_HASHED_MSISDN = "double_hashed_msisdn";

		/** MSISDN of profile */
		public static final String MSISDN = "msisdn";

		/** TAC (Type Allocation Code) of this device */
		public static final String TAC = "tac";

		/** Software version suffix */
		public static final String SVN = "svn";

		/** IMSI identifier readed from UICC on provisioning time */
		public static final String NETWORK_IMSI = "network_imsi";

		/**
		 * SIP contact FQDN. It is optional value - if not set from
		 * provisioning Client needs to use previous contact header attributes
		 */
		public static final String CC_FQDN = "cc_fqdn";

		/**
		 * Unique "UUID". User Agent reports information configured by this
		 * parameter.
		 */
		public static final String UUID = "uuid";

		/**
		 * RCSe registration ID.
		 */
		public static final String REG_ID = "reg_id";

		/** The first name */
		public static final String FIRST_NAME = "first_name";

		/** The last name */
		public static final String LAST_NAME = "last_name";

		/** The email */
		public static final String EMAIL = "email";

		/** Application profile name */
		public static final String PROFILE_NAME = "profile_name";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(PROFILE_NAME).append(" TEXT,")
			.append(DISPLAY_NAME).append(" TEXT,")
			.append(IMPU).append(" TEXT,")
			.append(IMPI).append(" TEXT,")
			.append(PASSWORD).append(" TEXT,")
			.append(HASHED_MSISDN).append(" TEXT,")
			.append(DOUBLE_HASHED_MSISDN).append(" TEXT,")
			.append(MSISDN).append(" TEXT,")
			.append(TAC).append(" TEXT,")
			.append(SVN).append(" TEXT,")
			.append(NETWORK_IMSI).append(" TEXT,")
			.append(CC_FQDN).append(" TEXT,")
			.append(UUID).append(" TEXT,")
			.append(REG_ID).append(" INTEGER,")
			.append(FIRST_NAME).append(" TEXT,")
			.append(LAST_NAME).append(" TEXT,")
			.append(EMAIL).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. REG_ID is the
		 * only INTEGER column besides _ID. SQL_CREATE lists PROFILE_NAME first although it is
		 * declared last, so positional cursor reads follow SQL_CREATE and not the constants.
		 */
		private ProfileSettings() {
		}
	}

	/**
	 * SIP settings descriptor.
	 * Keeping together all SIP protocol related parameters.
	 */
	public static class SipSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "sip_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of sip_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single sip_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** SIP proxy address of profile */
		public static final String SIP_PROXY = "sip_proxy";

		/** Peer port of the constant SIP connection */
		public static final String SIP_PORT = "sip_port";

		/** comma list of FQDNs of SBC */
		public static final String SBC_FQDNS = "sbc_fqdns";

		/** Local port on which Client establishes constant connection */
		public static final String SIP_LOCAL_PORT = "sip_local_port";

		/**
		 * Define registration interval (seconds).
		 */
		public static final String SIP_REG_EXP_TIME = "sip_reg_exp_time";

		/**
		 * Define format of the SIP URI. Possible values: 0: SIP URI uses
		 * "tel:" scheme 1: SIP URI uses "sip:" scheme
		 */
		public static final String SIP_URI_FORMAT = "sip_uri_format";

		/**
		 * SIP transport type. Possible values: 0, 1 or 2 0: TCP 1: UDP 2: TLS
		 */
		public static final String SIP_TRANSPORT = "sip_transport";

		/**
		 * Value used as Route header for SIP signaling.
		 */
		public static final String SIP_ROUTE = "sip_route";

		/** Optional value for User Agent header value publication. */
		public static final String SIP_USER_AGENT = "sip_user_agent";

		/** SIP session expiration time. */
		public static final String SIP_SESSION_EXP_TIME = "session_expires_time";

		/**
		 * The column name drops the sip_ prefix that the constant carries. Queries use the string
		 * value, so it must stay "min_session_expires_time" to match existing tables. The value is
		 * TEXT like the other SIP timers.
		 */
		public static final String SIP_MIN_SESSION_EXP_TIME = "min_session_expires_time";

		/**
		 * This is stored under "session_refresher" without the sip_ prefix. The value is kept as
		 * TEXT.
		 */
		public static final String SIP_SESSION_REFRESHER = "session_refresher";

		/** This flag defines whether to use Route header for SIP */
		public static final boolean OPTION_USE_SIP_ROUTE = true;

		/** This flag defines not to use Route header for SIP */
		public static final boolean OPTION_DO_NOT_USE_SIP_ROUTE = false;

		/** SIP URI format flag */
		public static final int OPTION_URI_FORMAT_SIP = 1;

		/** Tel URI format flag */
		public static final int OPTION_URI_FORMAT_TEL = 0;

		/** SIP transport TCP option flag */
		public static final int OPTION_TRANSPORT_TCP = 0;

		/** SIP transport UDP option flag */
		public static final int OPTION_TRANSPORT_UDP = 1;

		/** SIP transport TLS option flag */
		public static final int OPTION_TRANSPORT_TLS = 2;

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(SIP_PROXY).append(" TEXT,")
			.append(SIP_PORT).append(" TEXT,")
			.append(SBC_FQDNS).append(" TEXT,")
			.append(SIP_LOCAL_PORT).append(" TEXT,")
			.append(SIP_REG_EXP_TIME).append(" TEXT,")
			.append(SIP_URI_FORMAT).append(" TEXT,")
			.append(SIP_TRANSPORT).append(" TEXT,")
			.append(SIP_ROUTE).append(" TEXT,")
			.append(SIP_USER_AGENT).append(" TEXT,")
			.append(SIP_SESSION_EXP_TIME).append(" TEXT,")
			.append(SIP_MIN_SESSION_EXP_TIME).append(" TEXT,")
			.append(SIP_SESSION_REFRESHER).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. SIP_TRANSPORT
		 * and SIP_URI_FORMAT are TEXT columns while their OPTION_ values are ints, so 0, 1 and 2
		 * come back as the strings "0", "1" and "2".
		 */
		private SipSettings() {
		}
	}

	/**
	 * RTP settings descriptor.
	 * Keeping together all RTP protocol related parameters.
	 */
	public static class RtpSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "rtp_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of rtp_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single rtp_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** RTP local port for outgoing calls */
		public static final String RTP_LOCAL_PORT = "rtp_local_port";

		/**
		 * RTP decoder timeout if there is no RTP packets received on the RTP
		 * port, the RTP session will be cleared.
		 */
		public static final String RTP_DECODER_TIMEOUT = "rtp_decoder_timeout";

		/**
		 * Parameter defines whether Client has to use RTCP procedures Possible
		 * values: 0 and 1 0 do not use RTCP 1 use RTCP
		 */
		public static final String RTP_USE_RTCP = "rtp_use_rtcp";

		/** RTCP period */
		public static final String RTP_RTCP_PERIOD = "rtp_rtcp_period";

		/** SRTP modes */
		public static final String SRTP_MODE = "srtp_mode";

		/** SRTP encryption types */
		public static final String SRTP_ENCRYPTION_TYPE = "srtp_encryption_type";

		/** SRTP authentication types */
		public static final String SRTP_AUTH_TYPE = "srtp_auth_type";

		/** This flag defines not to use RTCP */
		public static final boolean OPTION_DO_NOT_USE_RTCP = false;

		/** This flag defines to use RTCP */
		public static final boolean OPTION_USE_RTCP = true;

		/** This flag defines not to use SRTP */
		public static final boolean OPTION_DO_NOT_USE_SRTP = false;

		/** This flag defines to use SRTP */
		public static final boolean OPTION_USE_SRTP = true;

		/** AES128 encryption type */
		public static final int OPTION_ENC_AES128 = 0;

		/** 32-bit authentication type */
		public static final int OPTION_AUTH_32bit = 0;

		/** 80-bit authentication type */
		public static final int OPTION_AUTH_80bit = 1;

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(RTP_LOCAL_PORT).append(" TEXT,")
			.append(RTP_DECODER_TIMEOUT).append(" TEXT,")
			.append(RTP_USE_RTCP).append(" TEXT,")
			.append(RTP_RTCP_PERIOD).append(" TEXT,")
			.append(SRTP_MODE).append(" TEXT,")
			.append(SRTP_ENCRYPTION_TYPE).append(" TEXT,")
			.append(SRTP_AUTH_TYPE).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances.
		 * OPTION_ENC_AES128 and OPTION_AUTH_32bit are both 0 but belong to different columns,
		 * SRTP_ENCRYPTION_TYPE and SRTP_AUTH_TYPE. The number alone does not say which setting it
		 * came from.
		 */
		private RtpSettings() {
		}
	}

	/**
	 * Call settings descriptor.
	 */
	public static class CallSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "call_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of call_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single call_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** URI template for Call outgoing calls */
		public static final String CALL_URI_TEMPLATE = "call_uri_template";

		/** URI template for call pickup */
		public static final String CALL_PICKUP_TEMPLATE = "call_pickup_template";

		/** Contact URI of the conference factory (focus) */
		public static final String CALL_CONFERENCE_FACTORY_URI = "call_conference_factory_uri";

		/** XCAP Server Address for setting UT document */
		public static final String CALL_UT_SERVER_ADDRESS = "call_ut_server_address";

		/** XCAP Server Port for setting UT document */
		public static final String CALL_UT_SERVER_PORT = "call_ut_server_port";
		

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(CALL_URI_TEMPLATE).append(" TEXT,")
			.append(CALL_PICKUP_TEMPLATE).append(" TEXT,")
			.append(CALL_CONFERENCE_FACTORY_URI).append(" TEXT, ")
			.append(CALL_UT_SERVER_ADDRESS).append(" TEXT, ")
			.append(CALL_UT_SERVER_PORT).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances.
		 * CALL_UT_SERVER_PORT is a TEXT column, so a port such as 8080 is stored and read back as
		 * the string "8080".
		 */
		private CallSettings() {
		}
	}

	/**
	 * VCC settings descriptor.
	 */
	public static class VccSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "vcc_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of vcc_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single vcc_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** CS enabling in default state */
		public static final String VCC_CS_ENABLE = "cs_enable";

		/** CS switch threshold */
		public static final String VCC_CS_THRESHOLD = "cs_threshold";

		/** CS number */
		public static final String VCC_CS_NUMBER = "cs_number";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(VCC_CS_ENABLE).append(" TEXT,")
			.append(VCC_CS_THRESHOLD).append(" TEXT, ")
			.append(VCC_CS_NUMBER).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. All three VCC
		 * columns are TEXT, including the threshold. A comparison done in SQL without a cast is
		 * textual, so "9" sorts after "10".
		 */
		private VccSettings() {
		}
	}

	/**
	 * NAT settings descriptor.
	 * Keeping together all NAT protocol and TCP keep-alive related parameters.
	 */
	public static class NatSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "nat_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of nat_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single nat_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** NAT traversal modes */
		public static final String NAT_TRAVERSAL_MODE = "nat_traversal_mode";

		/** URI of the STUN server for IP address discovery */
		public static final String NAT_STUN_SERVER = "nat_stun_server";

		/** STUN server port */
		public static final String NAT_STUN_PORT = "nat_stun_port";

		/** STUN server query mode */
		public static final String NAT_STUN_QUERY_MODE = "nat_stun_query_mode";

		/**
		 * Minimal interval between PING requests for NAT Keep Alive.
		 */
		public static final String NAT_SIP_KEEP_ALIVE = "nat_sip_keep_alive";

		/**
		 * Minimum "idle" time of a TCP connection before the first keep-alive
		 * probe is sent.
		 */
		public static final String TCP_KEEP_ALIVE_IDLE_TIME = "tcp_keep_alive_idle_time";

		/**
		 * Time interval between subsequent keep-alive probes, regardless of whether
		 * any packets are received in the response.
		 */
		public static final String TCP_KEEP_ALIVE_PROBE_TIME = "tcp_keep_alive_probe_time";

		/**
		 * Number of unanswered probe packets before considering the
		 * connection dead and notifying the application layer.
		 */
		public static final String TCP_KEEP_ALIVE_PROBES_COUNT = "tcp_keep_alive_probes_count";

		/** Use local address as contact in SIP */
		public static final int OPTION_USE_LOCAL_ADDRESS = 0;

		/** Use STUN server for NAT traversal */
		public static final int OPTION_USE_STUN = 1;

		/** Read SIP messages via to update contact header */
		public static final int OPTION_READ_SIP_VIA = 2;

		/** Query IP address with STUN server precisely */
		public static final int OPTION_QUERY_COMPLETE = 1;

		/** Query IP address with STUN server in straightforward way */
		public static final int OPTION_QUERY_SHORT = 0;

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(NAT_TRAVERSAL_MODE).append(" TEXT,")
			.append(NAT_STUN_SERVER).append(" TEXT,")
			.append(NAT_STUN_PORT).append(" TEXT,")
			.append(NAT_STUN_QUERY_MODE).append(" TEXT,")
			.append(NAT_SIP_KEEP_ALIVE).append(" TEXT,")
			.append(TCP_KEEP_ALIVE_IDLE_TIME).append(" TEXT,")
			.append(TCP_KEEP_ALIVE_PROBE_TIME).append(" TEXT,")
			.append(TCP_KEEP_ALIVE_PROBES_COUNT).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. The traversal
		 * mode options are OPTION_USE_LOCAL_ADDRESS 0, OPTION_USE_STUN 1 and OPTION_READ_SIP_VIA
		 * 2. The query modes are OPTION_QUERY_SHORT 0 and OPTION_QUERY_COMPLETE 1. All are kept as
		 * text, as are the port and keep-alive timings.
		 */
		private NatSettings() {
		}
	}

	/**
	 * WIFI settings table.
	 */
	public static class WifiSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "wifi_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of wifi_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single wifi_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** Wi-Fi connection preferences.. */
		public static final String CONNECTION_PREFERENCE = "connection_preference";

		/** use WIFI Call Manual Selection feature */
		public static final String WIFI_CALL_MANUAL_SELECTION = "wifi_call_manual_selection";

		/** set the wifi weak lower threshold of RSSI | percentage */
		public static final String WIFI_WEAK_LOWER_THRESHOLD = "wifi_weak_lower_threshold";

		/** set the wifi weak upper threshold of RSSI | percentage */
		public static final String WIFI_WEAK_UPPER_THRESHOLD = "wifi_weak_upper_threshold";

		/** set the wifi weak timeout seconds */
		public static final String WIFI_WEAK_TIMEOUT = "wifi_weak_timeout";

		/** Wi-Fi only option flag */
		public static final int OPTION_WIFI_ONLY = 0;

		/** Wi-Fi preferable option flag */
		public static final int OPTION_WIFI_PREFERRED = 1;
		
		/** Cellular Network only option. */
        public static final int OPTION_CS_NETWORK_ONLY = 2;

        /** Manual selection of Wi-Fi / LTE preference */
        public static final boolean OPTION_WIFI_MANUAL_SELECTION = true;

        /** Automatic selection of Wi-Fi / LTE preference */
        public static final boolean OPTION_WIFI_AUTOMATIC_SELECTION = false;

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(CONNECTION_PREFERENCE).append(" TEXT,")
			.append(WIFI_CALL_MANUAL_SELECTION).append(" TEXT,")
			.append(WIFI_WEAK_LOWER_THRESHOLD).append(" TEXT,")
			.append(WIFI_WEAK_UPPER_THRESHOLD).append(" TEXT,")
			.append(WIFI_WEAK_TIMEOUT).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. The connection
		 * preference options are 0 for Wi-Fi only, 1 for Wi-Fi preferred and 2 for cellular only,
		 * so a new option needs a number above 2. The manual selection column takes the boolean
		 * OPTION_WIFI_ values, stored as text.
		 */
		private WifiSettings() {
		}
	}

	/**
	 * Media codec setting descriptor.
	 */
	public static class MediaSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "media_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of media_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single media_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** Type of the media codec in use. */
		public static final String MEDIA_CODEC_TYPE = "media_codec_type";

		/** Type of the media codec mode that must be used.. */
		public static final String MEDIA_CODEC_MODE = "media_codec_mode";

		/**
		 * Describes if the octets are aligned or not.
		 *
		 * 1: set to 1 to use octet alignment. 0: do not use octet alignment
		 * operation.
		 *
		 * Valid for AMR codec only!
		 */
		public static final String MEDIA_AMR_FORMAT_OCTET_ALIGNED = "amr_format_octet_aligned";

		/**
		 * Enable Additional Transmitted Information (ATI) signalling for
		 * streaming text.
		 *
		 * 0: ATI is disabled. Additional Transmitted Information (ATI) text
		 * signalling is not used for streaming text. 1: Simplified ATI is
		 * enabled, only "pass" value can be encoded into the RTP packet. 2: Full
		 * ATI is enabled, all additional information can be encoded to the RTP
		 * packet
		 */
		public static final String MEDIA_ATI_ON_OFF = "media_ati_on_off";

		/**
		 * Defines the way in which digits are signalized (in-band or
		 * out-of-band)
		 *
		 * 0: in-band signalization - DTMF digits are transmitted in the voice
		 * data stream by the same codec as used for voice transmission. 1:
		 * out-of-band signalization - DTMF digits are transmitted separately.
		 */
		public static final String MEDIA_DTMF_SIGNALIZATION = "media_dtmf_signalization";

		/**
		 * 0: low alert volume 1: medium alert volume 2: high alert volume
		 */
		public static final String MEDIA_ALERT_VOLUME = "media_alert_volume";

		/**
		 * buffer overflow mark
		 */
		public static final String MEDIA_OVERFLOW_MARK = "media_overflow_mark";

		/**
		 * high water mark when adjusting buffer
		 */
		public static final String MEDIA_HIGH_WATERMARK = "media_high_watermark";

		/**
		 * low watermark when adjusting buffer
		 */
		public static final String MEDIA_LOW_WATERMARK = "media_low_watermark";

		/**
		 * video codec type
		 */
		public static final String MEDIA_VIDEO_CODEC_TYPE = "media_video_codec_type";

		/**
		 * video size index
		 */
		public static final String MEDIA_VIDEO_SIZE_INDEX = "media_video_size_index";

		/** Option to use H.263 video codec type */
		public static final int OPTION_VIDEO_CODEC_H263 = 0;

		/** Option to use H.264 video codec type */
		public static final int OPTION_VIDEO_CODEC_H264 = 1;

		/** Option to use VP8 video codec type */
		public static final int OPTION_VIDEO_CODEC_VP8 = 2;

		/** Additional Transmitted Information (ATI) is Off */
		public static final int OPTION_ATI_OFF = 0;

		/** "pass" value is used for ATI text signalling */
		public static final int OPTION_ATI_ON_PASS = 1;

		/** Additional Transmitted Information (ATI) is On and Full */
		public static final int OPTION_ATI_ON_TICK = 2;

		/**
		 *  Option to use "in-band" signalization, DTMF digits are transmitted
		 * in the voice data stream by the same codec as used for voice
		 * transmission
		 */
		public static final int OPTION_IN_BAND_SIGNALIZATION = 0;

		/** Option to use "out-of-band" signalization */
		public static final int OPTION_OUT_OF_BAND_SIGNALIZATION = 1;

		/** Option to use octet aligned operation */
		public static final boolean OPTION_IS_OCTET_ALIGNED = true;

		/** Option to not use octet-aligned operation */
		public static final boolean OPTION_IS_NOT_OCTET_ALIGNED = false;

		/** low volume */
		public static final int OPTION_VOLUME_LOW = 0;

		/** middle volume */
		public static final int OPTION_VOLUME_MEDIUM = 1;

		/** High volume */
		public static final int OPTION_VOLUME_HIGH = 2;

		/** 160 * 120 */
		public static final int OPTION_VIDEO_SIZE_160_x_120 = 0;

		/** 176 * 144 */
		public static final int OPTION_VIDEO_SIZE_176_x_144 = 1;

		/** 320 * 240 */
		public static final int OPTION_VIDEO_SIZE_320_x_240 = 2;

		/** 352 * 288 */
		public static final int OPTION_VIDEO_SIZE_352_x_288 = 3;

		/** 640 * 480 */
		public static final int OPTION_VIDEO_SIZE_640_x_480 = 4;

		/** 1080 * 960 */
		public static final int OPTION_VIDEO_SIZE_1080_x_960 = 5;

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(MEDIA_CODEC_TYPE).append(" TEXT,")
			.append(MEDIA_CODEC_MODE).append(" TEXT,")
			.append(MEDIA_AMR_FORMAT_OCTET_ALIGNED).append(" TEXT,")
			.append(MEDIA_OVERFLOW_MARK).append(" TEXT,")
			.append(MEDIA_HIGH_WATERMARK).append(" TEXT,")
			.append(MEDIA_LOW_WATERMARK).append(" TEXT,")
			.append(MEDIA_ATI_ON_OFF).append(" TEXT,")
			.append(MEDIA_DTMF_SIGNALIZATION).append(" TEXT,")
			.append(MEDIA_ALERT_VOLUME).append(" TEXT,")
			.append(MEDIA_VIDEO_CODEC_TYPE).append(" TEXT,")
			.append(MEDIA_VIDEO_SIZE_INDEX).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. In SQL_CREATE
		 * the buffer mark columns come before ATI, DTMF and alert volume, unlike the declaration
		 * order. MEDIA_VIDEO_SIZE_INDEX stores the OPTION_VIDEO_SIZE_ index, not pixel sizes; for
		 * example, 4 stands for 640 x 480.
		 */
		private MediaSettings() {
		}
	}

	/**
	 * Application developer and debugging settings descriptor.
	 * Contains just set of flags to enable and configure application debugging tools.
	 */
	public static class DeveloperSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "developer_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of developer_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single developer_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/**
		 * defines write mode of the trace file.
		 */
		public static final String DEV_TRACE_WRITE_MODE = "trace_write_mode";

		/**
		 * defines if application traces are enabled.
		 */
		public static final String DEV_TRACES_ENABLED = "trace_enabled";

		/**
		 * defines Data logging level Possible values: 0: disabled 1: errors
		 * only 2: full logging
		 */
		public static final String DEV_TRACE_LEVEL_DATA = "trace_level_data";

		/**
		 * defines External logging level Possible values: 0: disabled 1: errors
		 * only 2: full logging
		 */

		public static final String DEV_TRACE_LEVEL_EXTERNAL = "trace_level_external";

		/**
		 * defines GUI logging level Possible values: 0: disabled 1: errors only
		 * 2: full logging
		 */

		public static final String DEV_TRACE_LEVEL_GUI = "trace_level_gui";

		/**
		 * defines Media logging level Possible values: 0: disabled 1: errors
		 * only 2: full logging
		 */

		public static final String DEV_TRACE_LEVEL_MEDIA = "trace_level_media";

		/**
		 * defines SIP protocol logging level Possible values: 0: disabled 1:
		 * errors only 2: full logging
		 */
		public static final String DEV_TRACE_LEVEL_SIP = "trace_level_sip";

		/** defines whether QoS test UI can be activated */
		public static final String DEV_TEST_UI_ENABLED = "enable_qos_test_ui";

		/**
		 * defines whether QoS hooks can be activated via ADB.
		 */
		public static final String DEV_TEST_QOS_HOOKS_ENABLED = "enable_adb_hooks";

		/** Option to overwrite old LOG */
		public static final boolean OPTION_TRACING_WRITE_OVERWRITE = false;

		/** Option to append to old LOG */
		public static final boolean OPTION_TRACING_WRITE_APPEND = true;

		/**
		 * Option to disable all logging
		 */
		public static final int OPTION_TRACING_LEVEL_DISABLED = 0;

		/** Option to logging only errors */
		public static final int OPTION_TRACING_LEVEL_ERRORS = 1;

		/** Option to logging all logs */
		public static final int OPTION_TRACING_LEVEL_FULL = 2;

		/** Test option is disabled. */
		public static final boolean OPTION_TEST_DISABLE = false;

		/** Test option is enabled. */
		public static final boolean OPTION_TEST_ENABLE = true;

		/** Group of logs related to data application area. */
		public static final int OPTION_TRACING_GROUP_DATA = 0;

		/** Group of logs related to GUI application area. */
		public static final int OPTION_TRACING_GROUP_GUI = 2;

		/** Group of logs related to external communication area. */
		public static final int OPTION_TRACING_GROUP_EXTERNAL = 1;

		/** Group of logs related to media protocol communication area. */
		public static final int OPTION_TRACING_GROUP_MEDIA = 3;

		/** Group of logs related to SIP protocol communication area. */
		public static final int OPTION_TRACING_GROUP_SIP = 4;

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(DEV_TRACE_WRITE_MODE).append(" TEXT,")
			.append(DEV_TRACES_ENABLED).append(" TEXT,")
			.append(DEV_TRACE_LEVEL_DATA).append(" TEXT,")
			.append(DEV_TRACE_LEVEL_EXTERNAL).append(" TEXT,")
			.append(DEV_TRACE_LEVEL_GUI).append(" TEXT,")
			.append(DEV_TRACE_LEVEL_MEDIA).append(" TEXT,")
			.append(DEV_TRACE_LEVEL_SIP).append(" TEXT,")
			.append(DEV_TEST_UI_ENABLED).append(" TEXT,")
			.append(DEV_TEST_QOS_HOOKS_ENABLED).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances.
		 * DEV_TEST_UI_ENABLED uses the same column name, "enable_qos_test_ui", as
		 * GeneralSettings.ENABLE_QOS_TEST_UI. They sit in different tables, so a value written
		 * through one CONTENT_URI is not seen when reading through the other. The
		 * OPTION_TRACING_GROUP_ numbers run DATA 0, EXTERNAL 1, GUI 2, MEDIA 3, SIP 4, which is
		 * not the order of the level columns in SQL_CREATE.
		 */
		private DeveloperSettings() {
		}
	}

	/**
	 * QoS settings descriptor.
	 * This contains set of QoS algorithm parameters used for network QoS adjustment.
	 */
	public static class QosSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "qos_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of qos_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single qos_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings for table "qos_settings"
		// ////////////////////

		/** Time (in seconds) when QoS data is defined as out-of-date */
		public static final String VALIDITY = "validity";

		/** Time (in seconds) of QoS parameters configuration */
		public static final String CONFIGURATION_TIME = "configuration_time";

		/** Minimum Wi-Fi threshold parameter */
		public static final String MIN_WIFI_THRESHOLD = "min_wifi_threshold";

		/** Wi-Fi hysteresis timer parameter */
		public static final String WIFI_HYSTERESIS_TIMER = "wifi_hysteresis_timer";

		/** Next SBC timer parameter for failover operation */
		public static final String NEXT_SBC_TIMER = "next_sbc_timer";

		/** Heart-Beat lost timer parameter for failover operation */
		public static final String HS_LOST_TIMER = "hs_lost_timer";

		/** Stay-Alive timer parameter */
		public static final String STAY_ALIVE_TIMER = "stay_alive_timer";

		/** No media timer parameter for terminate session */
		public static final String NO_MEDIA_TIMER = "no_media_timer";

		/** Wi-Fi threshold for RTP/RTCP notifications */
		public static final String WIFI_QOS_THRESHOLD = "wifi_qos_threshold";

		/** Max jitter parameter */
		public static final String MAX_JITTER = "max_jitter";

		/**
		 * Max RTP/RTCP round-trip delay.
		 */
		public static final String MAX_ROUND_TRIP_DELAY = "max_round_trip_delay";

		/**
		 * Max RTP/RTCP fraction loss.
		 */
		public static final String RTP_MAX_FRACTION_LOSS = "rtp_max_fraction_loss";

		/**
		 * Max RTP/RTCP cumulative loss.
		 */
		public static final String RTP_MAX_CUMULATIVE_LOSS = "rtp_max_cumulative_loss";

		/** Certification revocation timeout */
		public static final String TLS_CERT_REVOKE_TMR = "tls_cert_revoke_tmr";

		/** Certification cache timeout */
		public static final String TLS_SESSION_CACHE_TMR = "tls_session_cache_tmr";

		/** Registration reTry timeout */
		public static final String REG_NO_RESPONSE_RETRY_TMR = "reg_no_resp_retry_tmr";

		/** Registration early Invite timeout */
		public static final String INV_EARLY_NO_RESPONSE_TIMEOUT = "inv_early_no_resp_timeout";

		/**
		 * list of audio codecs in the order
		 * reflecting priority
		 */
		public static final String CODECS = "codecs";

		/**
		 * back-off time lists
		 */
		public static final String BACK_OFF_TIMER_LIST = "back_off_timer_list";

		/** user deactivation message to be presented to the user */
		public static final String USER_DEACTIVATION_MESSAGE = "user_deactivation_message";

		/** Fully Qualified Domain Name of provisioning server */
		public static final String PROVISIONING_FQDN = "provisioning_fqdn";

		/** Fully Qualified Domain Name - secondary - of provisioning server */
		public static final String PROVISIONING_FQDN_2 = "provisioning_fqdn_2";

		/** Public IP address discovery service */
		public static final String PUBLIC_IP_SERVICE_URL = "public_ip_service_url";

    	/**
    	 * Acceptable time difference between current time of server and local time
    	 */
    	public static final String ACCEPTABLE_TIME_DIFFERENCE = "acceptable_time_difference";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(VALIDITY).append(" TEXT,")
			.append(CONFIGURATION_TIME).append(" TEXT,")
			.append(MIN_WIFI_THRESHOLD).append(" TEXT,")
			.append(WIFI_HYSTERESIS_TIMER).append(" TEXT,")
			.append(NEXT_SBC_TIMER).append(" TEXT,")
			.append(HS_LOST_TIMER).append(" TEXT,")
			.append(STAY_ALIVE_TIMER).append(" TEXT,")
			.append(NO_MEDIA_TIMER).append(" TEXT,")
			.append(WIFI_QOS_THRESHOLD).append(" TEXT,")
			.append(MAX_JITTER).append(" TEXT,")
			.append(MAX_ROUND_TRIP_DELAY).append(" TEXT,")
			.append(RTP_MAX_CUMULATIVE_LOSS).append(" TEXT,")
			.append(RTP_MAX_FRACTION_LOSS).append(" TEXT,")
			.append(TLS_CERT_REVOKE_TMR).append(" TEXT,")
			.append(TLS_SESSION_CACHE_TMR).append(" TEXT,")
			.append(REG_NO_RESPONSE_RETRY_TMR).append(" TEXT,")
			.append(INV_EARLY_NO_RESPONSE_TIMEOUT).append(" TEXT,")
			.append(CODECS).append(" TEXT,")
			.append(BACK_OFF_TIMER_LIST).append(" TEXT,")
			.append(USER_DEACTIVATION_MESSAGE).append(" TEXT,")
			.append(PROVISIONING_FQDN).append(" TEXT,")
			.append(PROVISIONING_FQDN_2).append(" TEXT,")
    		.append(PUBLIC_IP_SERVICE_URL).append(" TEXT,")
    		.append(ACCEPTABLE_TIME_DIFFERENCE).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. Every QoS
		 * parameter is TEXT, including timers and thresholds. CODECS and BACK_OFF_TIMER_LIST each
		 * keep a whole list in one cell. SQL_CREATE places RTP_MAX_CUMULATIVE_LOSS before
		 * RTP_MAX_FRACTION_LOSS, which is the reverse of the declaration order.
		 */
		private QosSettings() {
		}
	}

	/**
	 * QoS stats descriptor.
	 * QoS stats logging table of received and gathered network QoS related parameters.
	 */
	public static class QosStatsSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "qos_statistics";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of qos_statistics. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single qos_statistics. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings for table "qos_statistics"
		// ////////////////////

		/** Fields of the table. */
		public static final String WIFI_SIGNAL_STRENGTH = "wifi_signal_strength";

		/** Fields of the table. */
		public static final String JITTER = "jitter";

		/** Fields of the table. */
		public static final String ROUND_TRIP_DELAY = "round_trip_delay";

		/** Fields of the table. */
		public static final String CUMULATIVE_LOSS = "cumulative_loss";

		/** Fields of the table. */
		public static final String FRACTION_LOSS = "fraction_loss";

		/** Fields of the table. */
		public static final String TIMESTAMP = "timestamp";


		/** setting defining enabling of QoS statistics logging */
		public static final String ENABLE_QOS_STATS = "enable_qos_stats";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(WIFI_SIGNAL_STRENGTH).append(" TEXT,")
			.append(JITTER).append(" TEXT,")
			.append(ROUND_TRIP_DELAY).append(" TEXT,")
			.append(CUMULATIVE_LOSS).append(" TEXT,")
			.append(FRACTION_LOSS).append(" TEXT,")
			.append(TIMESTAMP).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. TIMESTAMP and
		 * all the measurements are TEXT, so ORDER BY on them compares strings. This matches
		 * numeric order only while values share one fixed-width format; for example, "999" sorts
		 * after "1000".
		 */
		private QosStatsSettings() {
		}
	}

	/**
	 * White list settings descriptor.
	 * This is a table used for QoS white list representation for specific WiFi network settings.
	 */
	public static class WhitelistSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "whitelist";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of whitelist. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single whitelist. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings for table "whitelist"
		// ////////////////////

		/** ignore flag field name */
		public static final String IGNORE = "ignore";

		/** BSSID field name */
		public static final String BSSID = "bssid";

		/** SSID field name */
		public static final String SSID = "ssid";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(SSID).append(" TEXT,")
			.append(BSSID).append(" TEXT,")
			.append(IGNORE).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. Neither SSID nor
		 * BSSID is UNIQUE, so the same network can be inserted more than once, and a lookup can
		 * return several rows.
		 */
		private WhitelistSettings() {
		}
	}

	/**
	 * Emergency Numbers settings descriptor.
	 */
	public static class EmergencyNumbersSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "emergency_numbers";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of emergency_numbers. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single emergency_numbers. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings for table "emergency_numbers"
		// ////////////////////

		/** profile ID */
		public static final String PROFILE_ID = "profile_id";

		/** number field name */
		public static final String NUMBER = "number";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(PROFILE_ID).append(" INTEGER NOT NULL,")
			.append(NUMBER).append(" TEXT NOT NULL")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. PROFILE_ID and
		 * NUMBER are NOT NULL, so an insert that leaves either one out fails with a constraint
		 * error. There is no UNIQUE constraint, so the same number can be stored twice for one
		 * profile. PROFILE_ID is not declared as a foreign key, so removing a profile row does not
		 * remove its numbers.
		 */
		private EmergencyNumbersSettings() {
		}
	}

	/**
	 * Native Numbers settings descriptor.
	 */
	public static class NativeNumbersSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "native_numbers";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of native_numbers. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single native_numbers. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings for table "native_numbers"
		// ////////////////////

		/** profile ID */
		public static final String PROFILE_ID = "profile_id";

		/** number field name */
		public static final String NUMBER = "number";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(PROFILE_ID).append(" INTEGER NOT NULL,")
			.append(NUMBER).append(" TEXT NOT NULL")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. The schema is
		 * identical to EmergencyNumbersSettings apart from the table name: both NOT NULL columns
		 * must be supplied, duplicates are allowed, and rows are not removed when their profile
		 * goes away.
		 */
		private NativeNumbersSettings() {
		}
	}

	/**
	 * Capabilities settings descriptor.
	 * Storing all capabilities and expected reporting actions.
	 */
	public static class CapabilitiesSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "capabilities";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of capabilities. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single capabilities. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		public static final String CAPABILITY_INFO_EXPIRY_SEC = "capability_info_expiry";

		/**
		 * The constant name ends in _SEC but the stored column "capability_polling_period" does
		 * not. The value is TEXT.
		 */
		public static final String CAPABILITY_POLLING_PERIOD_SEC = "capability_polling_period";

		/**
		 * This is a TEXT column. Comparing it with a current time needs parsing first, because
		 * textual comparison puts "999" after "1000".
		 */
		public static final String LAST_INFO_UPDATE_TIME = "last_info_update_time";

		/**
		 * Like LAST_INFO_UPDATE_TIME, this is TEXT and has to be parsed before any arithmetic
		 * against the polling period.
		 */
		public static final String LAST_POLLING_UPDATE_TIME = "last_polling_update_time";


		/**
		 * One TEXT column per capability follows. SQL_CREATE lists them in the same order as they
		 * are declared here.
		 */
		public static final String CAP_PRESENCE_DISCOVERY = "cap_presence_discovery";

		/**
		 * This is a separate column from CAP_IM_SESSION and CAP_CPM_STANDALONE_MSG. Each
		 * capability is read on its own.
		 */
		public static final String CAP_SIP_MESSAGING = "cap_sip_messaging";

		/**
		 * This is stored as TEXT under "cap_im_session".
		 */
		public static final String CAP_IM_SESSION = "cap_im_session";

		/**
		 * This is stored as TEXT. It is distinct from CAP_CPM_FT, which has its own column.
		 */
		public static final String CAP_FILE_TRANSFER = "cap_file_transfer";

		/**
		 * This is stored as TEXT under "cap_image_share".
		 */
		public static final String CAP_IMAGE_SHARE = "cap_image_share";

		/**
		 * This is stored as TEXT under "cap_video_share".
		 */
		public static final String CAP_VIDEO_SHARE = "cap_video_share";

		/**
		 * This is stored as TEXT. It is independent of CAP_IP_VIDEO_CALL.
		 */
		public static final String CAP_IP_AUDIO_CALL = "cap_ip_audio_call";

		/**
		 * This is stored as TEXT under "cap_ip_video_call".
		 */
		public static final String CAP_IP_VIDEO_CALL = "cap_ip_video_call";

		/**
		 * This is stored as TEXT under "cap_social_presence".
		 */
		public static final String CAP_SOCIAL_PRESENCE = "cap_social_presence";

		/**
		 * The push and pull geolocation capabilities each have their own column.
		 */
		public static final String CAP_GEOLOCATION_PUSH = "cap_geolocation_push";

		/**
		 * This is stored as TEXT. It is separate from CAP_GEOLOCATION_PULL_FT.
		 */
		public static final String CAP_GEOLOCATION_PULL = "cap_geolocation_pull";

		/**
		 * This is its own column beside CAP_GEOLOCATION_PULL, so both must be written to describe
		 * a contact fully.
		 */
		public static final String CAP_GEOLOCATION_PULL_FT = "cap_geolocation_pull_ft";

		/**
		 * This is stored as TEXT under "cap_cpm_chat".
		 */
		public static final String CAP_CPM_CHAT = "cap_cpm_chat";

		/**
		 * This is stored as TEXT. It is separate from CAP_FILE_TRANSFER.
		 */
		public static final String CAP_CPM_FT = "cap_cpm_ft";

		/**
		 * This is the last column in SQL_CREATE. A new capability appended after it keeps the
		 * earlier positions unchanged.
		 */
		public static final String CAP_CPM_STANDALONE_MSG = "cap_cpm_standalone_msg";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(CAPABILITY_INFO_EXPIRY_SEC).append(" TEXT,")
			.append(CAPABILITY_POLLING_PERIOD_SEC).append(" TEXT,")
			.append(LAST_INFO_UPDATE_TIME).append(" TEXT,")
			.append(LAST_POLLING_UPDATE_TIME).append(" TEXT,")
			.append(CAP_PRESENCE_DISCOVERY).append(" TEXT,")
			.append(CAP_SIP_MESSAGING).append(" TEXT,")
			.append(CAP_IM_SESSION).append(" TEXT,")
			.append(CAP_FILE_TRANSFER).append(" TEXT,")
			.append(CAP_IMAGE_SHARE).append(" TEXT,")
			.append(CAP_VIDEO_SHARE).append(" TEXT,")
			.append(CAP_IP_AUDIO_CALL).append(" TEXT,")
			.append(CAP_IP_VIDEO_CALL).append(" TEXT,")
			.append(CAP_SOCIAL_PRESENCE).append(" TEXT,")
			.append(CAP_GEOLOCATION_PUSH).append(" TEXT,")
			.append(CAP_GEOLOCATION_PULL).append(" TEXT,")
			.append(CAP_GEOLOCATION_PULL_FT).append(" TEXT,")
			.append(CAP_CPM_CHAT).append(" TEXT,")
			.append(CAP_CPM_FT).append(" TEXT,")
			.append(CAP_CPM_STANDALONE_MSG).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances.
		 * DEFAULT_SORT_ORDER is ASC, so the first row of a default query has the lowest _id.
		 */
		private CapabilitiesSettings() {
		}
	}

	/**
	 * Operator settings descriptor.
	 * Contains settings that are going to be defined using operator extended parameters.
	 */
	public static class OperatorSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "operator_setting";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of operator_setting. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single operator_setting. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/**
		 * setting defining whether SIP mobility functionality is enabled.
		 */
		public static final String ENABLE_SIP_MOBILITY = "enable_sip_mobility";

		/** setting defining session close for file transfer procedure */
		public static final String SESSION_CLOSE_FT = "session_close_ft";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(ENABLE_SIP_MOBILITY).append(" TEXT,")
			.append(SESSION_CLOSE_FT).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. Rows sort by
		 * ascending _id by default. Both operator columns are TEXT.
		 */
		private OperatorSettings() {
		}
	}

	/**
	 * XDMS settings descriptor.
	 * Keeping additional XDMS settings used for RCS.
	 */
	public static class RcsPresenceSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "rcs_presence";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of rcs_presence. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single rcs_presence. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/**
		 * setting defining Root URI of XDMS server.
		 */
		public static final String XDMS_ROOT_URI = "xdms_root_uri";

		/**
		 * setting defining IP address of XDMS proxy server.
		 */
		public static final String XDMS_PROXY_ADDRESS = "xdms_proxy_address";

		/**
		 * setting defining IP port of XDMS proxy server.
		 */
		public static final String XDMS_PROXY_PORT = "xdms_proxy_port";

		/**
		 * setting defining whether presence is enabled for user.
		 */
		public static final String PRESENCE_ENABLED = "presence_enabled";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(XDMS_ROOT_URI).append(" TEXT,")
			.append(XDMS_PROXY_ADDRESS).append(" TEXT,")
			.append(XDMS_PROXY_PORT).append(" TEXT,")
			.append(PRESENCE_ENABLED).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. Default order is
		 * ascending _id. XDMS_PROXY_PORT is TEXT, so the port is read back as a string.
		 */
		private RcsPresenceSettings() {
		}
	}

	/**
	 * This describes the rcs_chat_ft table, with the same layout as the other descriptors: URI,
	 * MIME types, column names, and create and drop scripts.
	 */
	public static class RcsChatFTSettings implements BaseColumns {
		/**
		 * TABLE_NAME is also the last URI path segment and the suffix of both MIME types, so
		 * renaming it changes all three.
		 */
		public static final String TABLE_NAME = "rcs_chat_ft";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/**
		 * This resolves to "vnd.android.cursor.dir/vnd.norlerel.provider.client.rcs_chat_ft". The
		 * "vnd.norlerel.provider.client." prefix is fixed text and is not derived from AUTHORITY.
		 */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/**
		 * This resolves to "vnd.android.cursor.item/vnd.norlerel.provider.client.rcs_chat_ft" and
		 * is used for a single row.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/**
		 * With ASC, the lowest _id comes first, so the first row of a default query is the oldest
		 * insert. Most other tables in this class sort DESC.
		 */
		public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

		/**
		 * This is distinct from CONF_FACTORY_URI in this table and from
		 * CallSettings.CALL_CONFERENCE_FACTORY_URI in call_settings. Each is its own column.
		 */
		public static final String GROUP_CHAT_FACTORY_URI = "group_chat_factory_uri";

		/**
		 * This is stored as TEXT under "im_cap_always_on".
		 */
		public static final String IM_CAP_ALWAYS_ON = "im_cap_always_on";

		/**
		 * This is stored as TEXT under "im_warn_sf".
		 */
		public static final String IM_WARN_SF = "im_warn_sf";

		/**
		 * The size is stored as TEXT, so it has to be parsed before it is compared with a file
		 * length.
		 */
		public static final String FT_WARN_SIZE = "ft_warn_size";

		/**
		 * This is stored as TEXT under "ft_auth_accept".
		 */
		public static final String FT_AUTH_ACCEPT = "ft_auth_accept";

		/**
		 * This is stored as TEXT under "chat_auth".
		 */
		public static final String CHAT_AUTH = "chat_auth";

		/**
		 * This is stored as TEXT under "sms_fallback_auth".
		 */
		public static final String SMS_FALLBACK_AUTH = "sms_fallback_auth";

		/**
		 * This is separate from AUTH_ACCEPT_GROUP_CHAT and from FT_AUTH_ACCEPT.
		 */
		public static final String AUTH_ACCEPT = "auth_accept";

		/**
		 * This is stored as TEXT under "auth_accept_group_chat".
		 */
		public static final String AUTH_ACCEPT_GROUP_CHAT = "auth_accept_group_chat";

		/**
		 * This is the TEXT limit column for the "1_1" case. CHARACTER_MAX_SIZE_1_M holds the other
		 * one.
		 */
		public static final String CHARACTER_MAX_SIZE_1_1 = "character_max_size_1_1";

		/**
		 * The "M" here is upper-case, while CHARACTER_MAX_SIZE_1_1 is all lower-case. SQLite
		 * matches column names case-insensitively, so "character_max_size_1_m" also refers to this
		 * column.
		 */
		public static final String CHARACTER_MAX_SIZE_1_M = "character_max_size_1_M";

		/**
		 * This is a TEXT value, so it has to be parsed to a number before it is used as a timer.
		 */
		public static final String TIMER_IDLE = "timer_idle";

		/**
		 * The stored column name is spelled "max_size_fie_transfer" while the constant is
		 * MAX_SIZE_FILE_TRANSFER. Queries and ContentValues use the string value, so it must stay
		 * exactly as written to match tables that already exist on a device.
		 */
		public static final String MAX_SIZE_FILE_TRANSFER = "max_size_fie_transfer";

		/**
		 * The column name is the shortened "prs_srv_cap", which differs from the constant name.
		 */
		public static final String PRES_SRV_CAP = "prs_srv_cap";

		/**
		 * The column name is "def_msg_func_uri". Keep it unchanged to match existing tables.
		 */
		public static final String DEFFERED_MSG_FUNC_URI = "def_msg_func_uri";

		/**
		 * The column name is shortened to "max_adhoc_grp_size". The value is TEXT.
		 */
		public static final String MAX_ADHOC_GROUP_SIZE = "max_adhoc_grp_size";

		/**
		 * The column name is shortened to "conf_fact_uri".
		 */
		public static final String CONF_FACTORY_URI = "conf_fact_uri";

		/**
		 * This is stored as TEXT under "exploder_uri".
		 */
		public static final String EXPLODER_URI = "exploder_uri";

		/**
		 * This is stored as TEXT under "im_session_start".
		 */
		public static final String IM_SESSION_START = "im_session_start";

		/**
		 * This is the last column in SQL_CREATE.
		 */
		public static final String GROUP_CHAT_RCSE_ADVANCE = "group_chat_rcse_advance";

		/**
		 * The twenty columns after _ID are listed in the same order as the constants above. Code
		 * that reads a cursor by position instead of getColumnIndex depends on this order. Every
		 * value, including size limits and the idle timer, is stored as TEXT.
		 */
		public static final String SQL_CREATE = new StringBuilder()
				.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
				.append(_ID).append(" INTEGER,")
				.append(GROUP_CHAT_FACTORY_URI).append(" TEXT,")
				.append(IM_CAP_ALWAYS_ON).append(" TEXT,")
				.append(IM_WARN_SF).append(" TEXT,")
				.append(FT_WARN_SIZE).append(" TEXT,")
				.append(FT_AUTH_ACCEPT).append(" TEXT,")
				.append(CHAT_AUTH).append(" TEXT,")
				.append(SMS_FALLBACK_AUTH).append(" TEXT,")
				.append(AUTH_ACCEPT).append(" TEXT,")
				.append(AUTH_ACCEPT_GROUP_CHAT).append(" TEXT,")
				.append(CHARACTER_MAX_SIZE_1_1).append(" TEXT,")
				.append(CHARACTER_MAX_SIZE_1_M).append(" TEXT,")
				.append(TIMER_IDLE).append(" TEXT,")
				.append(MAX_SIZE_FILE_TRANSFER).append(" TEXT,")
				.append(PRES_SRV_CAP).append(" TEXT,")
				.append(DEFFERED_MSG_FUNC_URI).append(" TEXT,")
				.append(MAX_ADHOC_GROUP_SIZE).append(" TEXT,")
				.append(CONF_FACTORY_URI).append(" TEXT,")
				.append(EXPLODER_URI).append(" TEXT,")
				.append(IM_SESSION_START).append(" TEXT,")
				.append(GROUP_CHAT_RCSE_ADVANCE).append(" TEXT")
				.append(");")
				.toString();



		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances.
		 */
		private RcsChatFTSettings() {
		}
	}
	
	/**
	 * Authentication settings descriptor.
	 * Keeping OAuth, server, key, ePDG and VPN settings.
	 */
	public static class AuthSettings implements BaseColumns {
		
		/** Table name */
		public static final String TABLE_NAME = "auth_settings";
		
		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		
		/** The MIME type of {@link #CONTENT_URI} providing a directory of auth_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
			+ TABLE_NAME;
		
		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single auth_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
			+ TABLE_NAME;
		
		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
		
	    /**
	     * The OAuth columns from here through OAUTH_DEVICE_AGENT come right after _ID in
	     * SQL_CREATE, in this order.
	     */
	    public static final String OAUTH_CLIENT_ID  = "oauth_client_id";	
	    /**
	     * This is stored as plain TEXT in the auth_settings table.
	     */
	    public static final String OAUTH_CLIENT_SECRET  = "oauth_client_secret";	
	    /**
	     * This is stored as TEXT. A scope list must fit in this one string.
	     */
	    public static final String OAUTH_SCOPE  = "oauth_scope";	
	    /**
	     * This is stored as TEXT under "oauth_redirect_uri".
	     */
	    public static final String OAUTH_REDIRECT_URI = "oauth_redirect_uri";				
	    /**
	     * This is stored as TEXT under "oauth_auth_endpoint".
	     */
	    public static final String OAUTH_AUTH_ENDPOINT  = "oauth_auth_endpoint";	
	    /**
	     * This is stored as TEXT under "oauth_token_endpoint".
	     */
	    public static final String OAUTH_TOKEN_ENDPOINT = "oauth_token_endpoint";	
	    /**
	     * This is stored as TEXT under "oauth_revoke_endpoint".
	     */
	    public static final String OAUTH_REVOKE_ENDPOINT  = "oauth_revoke_endpoint";
	    /**
	     * This is the last OAuth column before the server URL columns in SQL_CREATE.
	     */
	    public static final String OAUTH_DEVICE_AGENT  = "oauth_device_agent";
	    /**
	     * This is stored as TEXT under "es_server_url".
	     */
	    public static final String ES_SERVER_URL  = "es_server_url";
	    /**
	     * This is stored as TEXT under "wsg_server_url".
	     */
	    public static final String WSG_SERVER_URL  = "wsg_server_url";
	    /**
	     * This is stored as TEXT under "iam_server_url".
	     */
	    public static final String IAM_SERVER_URL  = "iam_server_url";
    	/**
    	 * This is a TEXT column, so any key material must be held as a string.
    	 */
    	public static final String KEY_PRIVATE = "key_private";
	    /**
	     * This is stored as TEXT under "key_public".
	     */
	    public static final String KEY_PUBLIC = "key_public";
	    /**
	     * The column name is the short "cert", not "certificate".
	     */
	    public static final String CERTIFICATE = "cert";

	    /**
	     * The constant name is plural but the column is "epdg_address". Because this is a single
	     * TEXT column, any list of addresses has to be held in one string.
	     */
	    public static final String EPDG_ADDRESSES  = "epdg_address";
	    /**
	     * This is stored as TEXT under "eap_prefix".
	     */
	    public static final String EAP_PREFIX  = "eap_prefix";
	    /**
	     * This is stored as TEXT under "vimsi".
	     */
	    public static final String VIMSI  = "vimsi";
	    /**
	     * This is stored as TEXT under "realm".
	     */
	    public static final String REALM  = "realm";
	    /**
	     * This is the last column of the address group in SQL_CREATE.
	     */
	    public static final String DEVICE_ID  = "device_id";

	    /**
	     * This is TEXT although it reads as an on or off value, so it must be parsed on read.
	     */
	    public static final String VPN_FORCE  = "vpn_force";
	    /**
	     * This is stored as TEXT under "vpn_gateway".
	     */
	    public static final String VPN_GATEWAY  = "vpn_gateway";
	    /**
	     * This is stored as TEXT under "vpn_id".
	     */
	    public static final String VPN_ID  = "vpn_id";
	    /**
	     * This is stored as plain TEXT under "vpn_password".
	     */
	    public static final String VPN_PASSWORD  = "vpn_password";
	    /**
	     * This is stored as TEXT under "vpn_type".
	     */
	    public static final String VPN_TYPE  = "vpn_type";
	    /**
	     * The column keeps only the alias string, not the certificate itself.
	     */
	    public static final String VPN_USER_CERT_ALIAS   = "vpn_user_cert_alias";
	    /**
	     * This is the last column in SQL_CREATE, so no comma follows it there.
	     */
	    public static final String VPN_ROUTING_SUBNET   = "vpn_routing_subnet";


		// ////////////////////
		// Table creation
		// ////////////////////
		
		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")

			.append(OAUTH_CLIENT_ID).append(" TEXT,")
			.append(OAUTH_CLIENT_SECRET).append(" TEXT,")
			.append(OAUTH_SCOPE).append(" TEXT,")
			.append(OAUTH_REDIRECT_URI).append(" TEXT,")
			.append(OAUTH_AUTH_ENDPOINT).append(" TEXT,")
			.append(OAUTH_TOKEN_ENDPOINT).append(" TEXT,")
			.append(OAUTH_REVOKE_ENDPOINT).append(" TEXT,")
			.append(OAUTH_DEVICE_AGENT).append(" TEXT,")
			.append(ES_SERVER_URL).append(" TEXT,")
			.append(WSG_SERVER_URL).append(" TEXT,")
			.append(IAM_SERVER_URL).append(" TEXT,")

			.append(KEY_PRIVATE).append(" TEXT,")
			.append(KEY_PUBLIC).append(" TEXT,")
			.append(CERTIFICATE).append(" TEXT,")

	    	.append(EPDG_ADDRESSES).append(" TEXT,")
		    .append(EAP_PREFIX).append(" TEXT,")
		    .append(VIMSI).append(" TEXT,")
		    .append(REALM).append(" TEXT,")
		    .append(DEVICE_ID).append(" TEXT,")

		    .append(VPN_FORCE).append(" TEXT,")
	    	.append(VPN_GATEWAY).append(" TEXT,")
	    	.append(VPN_ID).append(" TEXT,")
	    	.append(VPN_PASSWORD).append(" TEXT,")
	    	.append(VPN_TYPE).append(" TEXT,")
	    	.append(VPN_USER_CERT_ALIAS).append(" TEXT,")
	    	.append(VPN_ROUTING_SUBNET).append(" TEXT")
	    	
			.append(");")
			.toString();
		
		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. SQL_CREATE keeps
		 * the column groups in declaration order: OAuth and server URLs, keys, address settings,
		 * then VPN.
		 */
		private AuthSettings() {
		}
	}	
	
	
	
	/**
	 * ATG settings descriptor.
	 */
	public static class AtgSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "atg_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of atg_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single atg_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////
		/**
		 * setting defining current ACID String.
		 */
		public static final String ACID_STRING = "acid_string";

		/**
		 * setting defining whether ATG is ON or OFF
		 */
		public static final String ATG_STATE = "atg_state";

		/**
		 * Option to indicate 'ATG OFF'
		 */
		public static final boolean OPTION_ATG_STATE_OFF = false;

		/**
		 * Option to indicate 'ATG ON'
		 */
		public static final boolean OPTION_ATG_STATE_ON = true;

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
				.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
				.append(_ID).append(" INTEGER PRIMARY KEY,")
				.append(ACID_STRING).append(" TEXT,")
				.append(ATG_STATE).append(" TEXT")
				.append(");")
				.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
				.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
				.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. ATG_STATE takes
		 * the boolean OPTION_ATG_STATE_ values, but its column is TEXT.
		 */
		private AtgSettings() {
		}
	}

  /**
   * SMS settings descriptor.
   * This class defines SMS Service Center and protocol options
   */
  public static class SmsSettings implements BaseColumns {

          /** Table name */
          public static final String TABLE_NAME = "sms_settings";

          /** Provider Uri for this group settings. */
          public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

          /** The MIME type of {@link #CONTENT_URI} providing a directory of sms_settings. */
          public static final String CONTENT_DIR_TYPE =
                  "vnd.android.cursor.dir/vnd.norlerel.provider.client." + TABLE_NAME;

          /** The MIME type of a {@link #CONTENT_URI} sub-directory of a single sms_settings. */
          public static final String CONTENT_ITEM_TYPE =
                  "vnd.android.cursor.item/vnd.norlerel.provider.client." + TABLE_NAME;

          /** The default sort order for this table */
          public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

          /** SMS Service center address */
          public static final String SMS_SERVICE_CENTER = "sms_service_center";

          /**
           * Preferred messaging protocol
           * <ul>
           * <li>0 - SIP MESSAGE
           * <li>1 - Legacy SMS
           * </ul>
           */
          public static final String SMS_PREFERRED_PROTOCOL = "preferred_messaging_protocol";

          /**
           * SMS Reference number.
           */
          public static final String SMS_REFERENCE_NUMBER = "reference_number";

          /**
           * Default validity period for SMS.
           */
          public static final String SMS_VALIDITY = "sms_validity";

    /** Encoding mode for national numbers.*/
    public static final String SMS_ENC_NAT_NUMBER = "enc_nat_number";

    /** Encoding mode for international numbers.*/
    public static final String SMS_ENC_INTL_NUMBER = "enc_intl_number";


          /** Option to use always legacy SMS for sending messages */
          public static final int OPTION_PREFERED_LEGACY_SMS = 1;

          /** Option to use SIP MESSAGE for sending messages */
          public static final int OPTION_PREFERED_SIP_MESSAGE = 0;

          // ////////////////////
          // Table creation
          // ////////////////////

          /** Table creation SQL script. */
          public static final String SQL_CREATE =
                  new StringBuilder().append("CREATE TABLE ").append(TABLE_NAME)
                          .append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
                          .append(SMS_SERVICE_CENTER).append(" TEXT,")
                          .append(SMS_PREFERRED_PROTOCOL).append(" TEXT,")
                          .append(SMS_REFERENCE_NUMBER).append(" TEXT,")
                          .append(SMS_VALIDITY).append(" TEXT,")
                          .append(SMS_ENC_NAT_NUMBER).append(" TEXT,")
                          .append(SMS_ENC_INTL_NUMBER).append(" TEXT")
                          .append(")").toString();

          /** Table drop script. */
          public static final String SQL_DROP =
                  new StringBuilder().append("DROP TABLE IF EXISTS ")
                          .append(TABLE_NAME).append(";").toString();

          /**
           * This holds only constants, so the private constructor blocks instances.
           * OPTION_PREFERED_SIP_MESSAGE 0 and OPTION_PREFERED_LEGACY_SMS 1 carry the same numbers
           * as the same-named constants in GeneralSettings. A value written using one class is
           * read using the other, so both pairs must change together.
           */
          private SmsSettings() {
          }
  }

	/**
	 * This describes the exception_message table in the same shape as the other descriptors: URI,
	 * MIME types, column names, and create and drop scripts. There is no UNIQUE constraint on
	 * EXCEPTION_ID, so a lookup by that id can return more than one row.
	 */
	public static class ExceptionMessage implements BaseColumns {
	    /**
	     * The table name equals the EXCEPTION_MESSAGE column name, "exception_message". SQLite
	     * keeps table and column names in separate namespaces, so both can coexist in the same
	     * statement.
	     */
	    public static final String TABLE_NAME = "exception_message";

	    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	    /**
	     * This resolves to "vnd.android.cursor.dir/vnd.norlerel.provider.client.exception_message".
	     */
	    public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
	            + TABLE_NAME;

	    /**
	     * This resolves to
	     * "vnd.android.cursor.item/vnd.norlerel.provider.client.exception_message".
	     */
	    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
	            + TABLE_NAME;

	    /**
	     * DESC puts the highest _id, usually the latest insert, first.
	     */
	    public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

	    /**
	     * This is a TEXT column, so ids compare as strings: "10" sorts before "9".
	     */
	    public static final String EXCEPTION_ID = "exception_id";

	    /**
	     * This column has the same name as the table.
	     */
	    public static final String EXCEPTION_MESSAGE = "exception_message";

	    /**
	     * This is stored as TEXT under "exception_url".
	     */
	    public static final String EXCEPTION_URL = "exception_url";

	    /**
	     * This creates _ID plus three TEXT columns, with no NOT NULL or UNIQUE constraints on
	     * them.
	     */
	    public static final String SQL_CREATE = new StringBuilder()
	            .append("CREATE TABLE ").append(TABLE_NAME).append(" (")
	            .append(_ID).append(" INTEGER PRIMARY KEY,")
	            .append(EXCEPTION_ID).append(" TEXT,")
	            .append(EXCEPTION_MESSAGE).append(" TEXT,")
	            .append(EXCEPTION_URL).append(" TEXT")
	            .append(");")
	            .toString();


	    /** Table drop script. */
	    public static final String SQL_DROP = new StringBuilder()
	        .append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
	        .toString();

	    /**
	     * This holds only constants, so the private constructor blocks instances.
	     */
	    private ExceptionMessage() {
	    }
    }

	/**
	 * Visual voicemail settings descriptor.
	 */
	public static class VVMSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "vvm_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of vvm_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single vvm_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** voicemail download mode */
		public static final String VVM_DOWNLOAD_MODE = "vvm_download_mode";

		/** voicemail client ID */
		public static final String VVM_CLIENT_ID = "vvm_client_id";

		/** voicemail client password */
		public static final String VVM_CLIENT_PASSWD = "vvm_client_passwd";

		/** voicemail server address */
		public static final String VVM_SERVER_ADDR = "vvm_server_addr";

		/** voicemail server port */
		public static final String VVM_SERVER_PORT = "vvm_server_port";

		/** whether TLS is used for the voicemail server connection */
		public static final String VVM_TLS_ENABLED = "vvm_tls_enabled";

		/** voicemail PIN number */
		public static final String VVM_PIN_NUM = "vvm_pin_num";

		/** voicemail folder path */
		public static final String VVM_FOLDER_PATH = "vvm_folder_path";

		/** whether SIT encoding is enabled */
		public static final String VVM_SIT_ENCODE_ENABLED = "vvm_sit_encode_enabled";

		/** Voicemails are downloaded over Wi-Fi and cellular networks */
		public static final int OPTION_VVM_DOWNLOAD_WIFI_AND_CELLULAR = 0;

		/** Voicemails are downloaded over Wi-Fi only */
		public static final int OPTION_VVM_DOWNLOAD_WIFI_ONLY = 1;

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(VVM_DOWNLOAD_MODE).append(" TEXT,")
			.append(VVM_CLIENT_ID).append(" TEXT,")
			.append(VVM_CLIENT_PASSWD).append(" TEXT,")
			.append(VVM_SERVER_ADDR).append(" TEXT,")
			.append(VVM_SERVER_PORT).append(" TEXT,")
			.append(VVM_TLS_ENABLED).append(" TEXT,")
			.append(VVM_PIN_NUM).append(" TEXT,")
			.append(VVM_FOLDER_PATH).append(" TEXT,")
			.append(VVM_SIT_ENCODE_ENABLED).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances.
		 * VVM_DOWNLOAD_MODE takes 0 for Wi-Fi and cellular or 1 for Wi-Fi only. The port and the
		 * TLS flag are TEXT like every other column here.
		 */
		private VVMSettings() {
		}
	}

	/**
	 * LTE settings descriptor.
	 */
	public static class LteSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "lte_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of lte_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single lte_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** whether the device is LTE 800 capable */
		public static final String LTE_800_CAPABLE = "lte_800_capable";

		/** whether the user activated LTE 800 */
		public static final String LTE_800_USER_ACTIVATED = "lte_800_user_activated";

		/** whether the LTE 800 network is enabled */
		public static final String LTE_800_NETWORK_ENABLED = "lte_800_network_enabled";

		/** expiry of the LTE 800 capability */
		public static final String LTE_800_CAP_EXPIRY = "lte_800_expiry";

		/** comma list of FQDNs of SBC */
		public static final String SBC_FQDNS = "sbc_fqdns";

		/** SIP port */
		public static final String SIP_PORT = "sip_port";

		/** Mobile Network Code */
		public static final String MNC = "mnc";

		/** Mobile Country Code */
		public static final String MCC = "mcc";

		/** lower bound of the Tracking Area Code range */
		public static final String TAC_MIN = "tac_min";

		/** upper bound of the Tracking Area Code range */
		public static final String TAC_MAX = "tac_max";

		/** connection check timer (not a column of this table) */
		public static final String CHECK_CONN_TIMER = "check_conn_timer";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(LTE_800_CAPABLE).append(" TEXT,")
			.append(LTE_800_USER_ACTIVATED).append(" TEXT,")
			.append(LTE_800_NETWORK_ENABLED).append(" TEXT,")
			.append(LTE_800_CAP_EXPIRY).append(" TEXT,")
			.append(SBC_FQDNS).append(" TEXT,")
			.append(SIP_PORT).append(" TEXT,")
			.append(MNC).append(" TEXT,")
			.append(MCC).append(" TEXT,")
			.append(TAC_MIN).append(" TEXT,")
			.append(TAC_MAX).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. Unlike the other
		 * tables, SQL_CREATE here uses IF NOT EXISTS, so running it on a database that already has
		 * lte_settings does nothing instead of failing. CHECK_CONN_TIMER is declared here but is
		 * not in SQL_CREATE. SBC_FQDNS and SIP_PORT reuse the column names of SipSettings, but the
		 * values live in a separate table.
		 */
		private LteSettings() {
		}
	}

	/**
	 * Custom settings descriptor.
	 */
	public static class CustomSettings implements BaseColumns {

		/** Table name */
		public static final String TABLE_NAME = "custom_settings";

		/** Provider Uri for this group settings. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/** The MIME type of {@link #CONTENT_URI} providing a directory of custom_settings. */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The MIME type of a {@link #CONTENT_URI} sub-directory of a single custom_settings. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.norlerel.provider.client."
				+ TABLE_NAME;

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		// ////////////////////
		// Fields and SQL strings
		// ////////////////////

		/** setting defining whether network performance feature is enabled */
		public static final String ENABLE_NETWORK_PERFORMANCE = "network_performance";

		// ////////////////////
		// Table creation
		// ////////////////////

		/** Table creation SQL script. */
		public static final String SQL_CREATE = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
			.append(_ID).append(" INTEGER PRIMARY KEY,")
			.append(ENABLE_NETWORK_PERFORMANCE).append(" TEXT")
			.append(");")
			.toString();

		/** Table drop script. */
		public static final String SQL_DROP = new StringBuilder()
			.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append(";")
			.toString();

		/**
		 * This holds only constants, so the private constructor blocks instances. The table has a
		 * single TEXT setting besides _ID.
		 */
		private CustomSettings() {
		}
	}
}
