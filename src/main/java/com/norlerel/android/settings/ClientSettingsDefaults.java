package com.norlerel.android.settings;

import android.provider.Settings;
import android.text.format.DateUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.settings.ClientSettings.GeneralSettings;
import com.norlerel.android.settings.ClientSettings.MediaSettings;
import com.norlerel.android.settings.ClientSettings.SipSettings;
import com.norlerel.android.settings.ClientSettings.SmsSettings;
import com.norlerel.android.settings.ClientSettings.VVMSettings;
import com.norlerel.android.settings.ClientSettings.WifiSettings;

import java.io.File;

/**
 * 
 * <p> Class holding constant declarations for all parameters. 
 *
 */
public class ClientSettingsDefaults {

	// ------------------     Application   -------------------
	/**
	 * Flag if application should start as soon as phone boots
	 */
	public static final boolean START_AFTER_PHONE_BOOT = true;
	/**
	 * Flag if data should be automatically saved to the application database
	 */
	public static final boolean SAVE_USER_DATA = true;
	/**
	 * Application version at last activation
	 */
	public static final String LAST_ACTIVATED_APP_VERS = "";
	/**
	 * Flag if Traces are enabled in application runtime (if not stated otherwise in build file)
	 */
	private static final boolean TRACES_ENABLED = false;
	/**
	 *  Flag if status icon will be shown in notification bar
	 */
	public static final boolean SHOW_STATUS_ICON = true;
	/**
	 * Application mode
	 */
	public static final int APP_MODE = GeneralSettings.OPTION_APP_MODE_NONE;
	/**
	 * Acceptable time difference
	 */
	public static final int ACCEPTABLE_TIME_DIFFERENCE = 0;
	/**
	 * ATG state
	 */
	public static final boolean ATG_STATE = false;

	// ------------------     Exception   -------------------
	/**
	 * ID of application exception dialog to be shown 
	 */
	public static final int EXCEPTION_ID = -1;
	/**
	 * Message displayed in application exception dialog 
	 */
	public static final String EXCEPTION_MESSAGE = "";
	/**
	 * URL where application exception is reported to 
	 */
	public static final String EXCEPTION_URL = "";

	// ------------------     NAT   -------------------
	/**
	 * Number of seconds to keep the SIP UDP NAT translation alive
	 */
	public static final int NAT_SIP_KEEP_ALIVE = 0;
	/**
	 * Mode of getting NAT public IP address and port. 
	 * 0 - get from from(The mobile subscription media telephone number), to(The mobile subscription media telephone number), contact, via header of received SIP 200 OK response, 
	 *     if there is no value in contact and via NAT address is equal to the one set in profile
	 * 1 - get by pinging (STUN) default STUN server
	 * 2 - get by pinging (STUN) server configured in profile
	 */
	public static final int NAT_STUN_QUERY_MODE = 0;
	/**
	 * Default STUN server
	 */
	public static final String NAT_STUN_SERVER = "";
	/**
	 * Default STUN port
	 */
	public static final int NAT_STUN_PORT = 0;


	/**
	 * Flag to indicate how the NAT should be traversed.
	 * 0 - SIP Offload
	 * 1 - Media through SBC
	 * 2 - Media using STUN
	 */
	public static final int NAT_TRAVERSAL_MODE = 0;
	/**
	 * Flag if NAT traversal should be used. if true, remote IP address will be derived from Via, Contact and Received header
	 */
	public static final boolean SIP_ROUTE = true;
	/**
	 * Retry timer in seconds used by SIP UDP to retrigger requests for which no response was received
	 */
	public static final int INV_EARLY_NO_RESPONSE_TIMEOUT = 10; 
	/**
	 * Sip user agent
	 */
	public static final String SIP_USER_AGENT = "";


	// ------------------     Call handling  -------------------
	/**
	 * Format for dialing an IMPU. 
	 * 0 - TEL scheme = tel:{MSISDN}
	 * 1 - SIP scheme = sip:{MSISDN}@{domain}
	 */
	public static final int SIP_URI_FORMAT = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_SIP_URI_FORMAT).equalsIgnoreCase("tel") ? SipSettings.OPTION_URI_FORMAT_TEL : SipSettings.OPTION_URI_FORMAT_SIP;
	/**
	 * Flag if RTCP should be used
	 */
	public static final boolean RTP_USE_RTCP = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_RTP_USE_RTCP);
	/**
	 * Flag which media security mode should be used, switch to SRTP mandatory NO/YES
	 */
	public static final boolean SRTP_MODE = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_SRTP_MODE);
	/**
	 * Flag which media security type should be used. 
	 * 0 - RTP
	 * 1 - EXTENDED_RTP
	 * 2 - MESSAGE_RTP
	 */
	public static final int SRTP_ENCRYPTION_TYPE = 0;
	/**
	 * Flag which media integrity mode should be used. 
	 * 0 - NULL
	 * 1 - MIKEY_MD5_HMAC1
	 */
	public static final int SRTP_AUTH_TYPE = 1;

	
	/**
	 * This is the local SIP Session Timer value preferred.
	 */
	public static final int SIP_SESSION_EXP_TIME = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_SIP_SESSION_EXP_TIME);
	/**
	 * This is the mininum deltaSeconds value allowed by the User Agent for the SIP Session
	 */
	public static final int SIP_MIN_SESSION_EXP_TIME = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_SIP_MIN_SESSION_EXP_TIME);
	/**
	 * This parameter indicates who the preferred refresher is 
	 * 0: unspecified
	 * 1: uac
	 * 2: uas
	 */
	public static final int SIP_SESSION_REFRESHER = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_SIP_SESSION_REFRESHER);
	/**
	 * Domain of the mobile subscription for public interface
	 */
	public static final String SIP_DOMAIN_PUBLIC = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_SIP_DOMAIN_PUBLIC);
	/**
	 * Domain of the mobile subscription for private interface 
	 */
	public static final String SIP_DOMAIN_PRIVATE = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_SIP_DOMAIN_PRIVATE);
	/**
	 * URIs to communicate with P-CSCF.
	 */
	public static final String SIP_PROXY = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_SIP_PROXY);
	/**
	 * Port to communicate with P-CSCF.
	 */
	public static final int SIP_PORT = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_SIP_PORT);
	/**
	 * Port to be used for local SIP connections binding
	 */
	public static final int SIP_LOCAL_PORT = 0;
	/**
	 * Port to be used for local SIP-over-TLS connection binding
	 */
	public static final int SIP_PORT_TLS = 5061;
	/**
	 * TLS certificate revocation timer
	 */
	public static final int TLS_CERT_REVOKE_TMR = 24;
	/**
	 * TLS session cache timer
	 */
	public static final int TLS_SESSION_CACHE_TMR = 24;
	/**
	 * The expire time for registration, if not nill the application will use this even if the one assigned by the proxy is different
	 */
	public static final int SIP_REG_EXP_TIME = 3600;
	/**
	 * SIP transport protocol.  
	 * 0 - TCP
	 * 1 - UDP
	 * 2 - TLS
	 */
	public static final int SIP_TRANSPORT = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_SIP_TRANSPORT).equalsIgnoreCase("tls") ? SipSettings.OPTION_TRANSPORT_TLS :
		FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_SIP_TRANSPORT).equalsIgnoreCase("udp") ? SipSettings.OPTION_TRANSPORT_UDP : SipSettings.OPTION_TRANSPORT_TCP  ;
	/**
	 * Template for call pickup URI
	 */
	public static final String CALL_PICKUP_TEMPLATE = "pickup:@";
	/**
	 * Template for call URI
	 */
	public static final String CALL_URI_TEMPLATE = "sip:@";
	/**
	 * Multiple URIs to be supported by UAC for obtaining conference-related functionality 
	 */
	public static final String CALL_CONFERENCE_FACTORY_URI = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_CALL_CONFERENCE_FACTORY_URI);
	/**
	 * Address to UT server 
	 */
	public static final String CALL_UT_SERVER_ADDRESS = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_CALL_UT_SERVER_ADDRESS);
	/**
	 * Port of the UT server
	 */
	public static final int CALL_UT_SERVER_PORT = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_CALL_UT_SERVER_PORT);

	/**
	 * Flag which mobile network preference is set by default.  
	 * 0 - WIFI ONLY
	 * 1 - CS NETWORK WITH WIFI BEST EFFORT
	 * 2 - CS NETWORK ONLY
	 */
	public static final int CONNECTION_PREFERENCE = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_CONNECTION_PREFERENCE).equalsIgnoreCase("wifi_only") ? WifiSettings.OPTION_WIFI_ONLY : 
		(FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_CONNECTION_PREFERENCE).equalsIgnoreCase("cs_network_only") ? WifiSettings.OPTION_CS_NETWORK_ONLY : WifiSettings.OPTION_WIFI_PREFERRED);
	/**
	 * Outgoing calling preference set by default
	 */
	public static final int OUTGOING_CALLING_PREFERENCES = GeneralSettings.OPTION_CALL_ALWAYS_ASK_USER;

	/**
	 * Flag if AMR payload format is octet-aligned
	 */
	public static final boolean MEDIA_AMR_FORMAT_OCTET_ALIGNED = false;
	/**
	 * Flag which video size is set by default.  
	 * 0 - 176x144
	 * 1 - 176x144
	 * 2 - 352x288
	 */
	public static final int MEDIA_VIDEO_SIZE_INDEX = 2;
	/**
	 * Flag which media codec is set by default.  
	 * 0 - AMR
	 * 1 - EVS
	 */
	public static final int MEDIA_CODEC_TYPE = ClientSettingsInterface.Codec.getForName(ClientSettingsInterface.Codec.getApplicationCodecs() ,FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_MEDIA_CODEC_TYPE)).getId();
	/**
	 * Flag which media codec mode is set by default or some specific, such as AMR 800 etc  
	 * 0 - No mode available
	 */
	public static final int MEDIA_CODEC_MODE = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_MEDIA_CODEC_MODE);
	/**
	 * Flag which video codec is to be used by default
	 * 0 - H263
	 * 1 - H264
	 */
	public static final int MEDIA_VIDEO_CODEC_TYPE = MediaSettings.OPTION_VIDEO_CODEC_H264;
	/**
	 * Flag which DTMF signalization result is set by default.  
	 * 0 - AUTO
	 * 1 - RTP
	 * 2 - INFO
	 */
	public static final int MEDIA_DTMF_SIGNALIZATION = 1; 
	/**
	 * Flag which alert volume is set by default.  
	 */
	public static final int MEDIA_ALERT_VOLUME = MediaSettings.OPTION_VOLUME_MEDIUM;
	/**
	 * Minimum jittler Buffer 
	 */
	public static final int MEDIA_LOW_WATERMARK = 10;
	/**
	 * Maximum jitter Buffer  
	 */
	public static final int MEDIA_HIGH_WATERMARK = 20;
	/**
	 * Maximum exceeded Buffer  
	 */
	public static final int MEDIA_OVERFLOW_MARK = 30;
	/**
	 * Average Time for ATI in second
	 */
	public static final int MEDIA_ATI_ON_OFF = 0;
	/**
	 * RTCP Period 
	 */
	public static final int RTP_RTCP_PERIOD = 0;
	/**
	 * RTCP limit 
	 */
	public static final int RTP_MAX_FRACTION_LOSS = 30;
	/**
	 * RTCP packet loss indication 
	 */
	public static final int RTP_MAX_CUMULATIVE_LOSS = 300;
	/**
	 * applicable only if RTP is used.
	 * The time in seconds when no packets are received 
	 */
	public static final int RTP_DECODER_TIMEOUT = 30;
	/**
	 * Jitter Buffer (jb) maximum end to end (ete) delay allowed in ms.
	 * if exceeded, it was decided that we need to restart the Jitter buffer.
	 */
	public static final int MAX_ROUND_TRIP_DELAY = 1000;
	/**
	 * Jitter Buffer (jb) maximum network jitter allowed in ms. 
	 * if exceeded, it was decided that we need to restart the Jitter buffer.
	 */
	public static final int MAX_JITTER = 370;
	/**
	 * The RTP port in case of manual connectivity setting
	 */
	public static final int RTP_LOCAL_PORT = 0;

	// ------------------     Registration  -------------------
	/**
	 * Retry timer in seconds when no response is received to a registration request
	 */
	public static final int REG_NO_RESPONSE_RETRY_TMR = 5;
	/**
	 * The validity timer in seconds from REG REQUEST when the proxy informs the client to subscribe for XCAP update SUBSCRIBE
	 */
	public static final int VALIDITY = 0;
	/**
	 * Period (in seconds) of CPU sleep while simulating registration, but not registered due to server not responding 
	 */
	public static final int STAY_ALIVE_TIMER = 0;
	/**
	 * Timer in seconds used for connecting to the next CSCF server that points to the SBC
	 */
	public static final int NEXT_SBC_TIMER = 5;
	/**
	 * Timer in seconds used between registration attempts toward the SBC FQDNs
	 */
	public static final int HS_LOST_TIMER = 15;
	public static final int CONFIGURATION_TIME = 0;
	/**
	 * TCP keep-alive idle time in seconds
	 */
	public static final int TCP_KEEP_ALIVE_IDLE_TIME = 7;
	/**
	 * TCP keep-alive probe interval in seconds
	 */
	public static final int TCP_KEEP_ALIVE_PROBE_TIME = 5;
	/**
	 * Number of TCP keep-alive probes
	 */
	public static final int TCP_KEEP_ALIVE_PROBES_COUNT = 5;	

	//--------------	Traces	--------------------
	public static final boolean DEV_TRACES_ENABLED = 	TRACES_ENABLED;
	/**
	 * Write mode starts false, and every trace level starts at 0 with each area set on its own.
	 * DEV_TRACES_ENABLED above only mirrors the private TRACES_ENABLED.
	 */
	public static final boolean DEV_TRACE_WRITE_MODE = 	false;
	public static final int DEV_TRACE_LEVEL_SIP =		0;
	public static final int DEV_TRACE_LEVEL_MEDIA =	0;
	public static final int DEV_TRACE_LEVEL_DATA =		0;
	public static final int DEV_TRACE_LEVEL_GUI =		0;	
	public static final int DEV_TRACE_LEVEL_EXTERNAL =	0;

	// ------------------     Test  -------------------
	/**
	 * Flag to enable test UI
	 */
	public static final boolean DEV_ENABLE_TEST_UI = false;
	/**
	 * Flag to allow QOS testing
	 */
	public static final boolean DEV_TEST_QOS_HOOKS_ENABLED = false;
	/**
	 * Flag will display the QOS measurement indicator at applica tion synchronization status bar
	 */
	public static final boolean ENABLE_QOS_TEST_UI = false;
	/**
	 * Flag will display the network performance measurement indicator at applica tion synchronization status bar
	 */
	public static final boolean ENABLE_NETWORK_PEFORMANCE = false;
	/**
	 * Flag if video calls are enabled
	 */
	public static final boolean ENABLE_VIDEO_CALLS = true;


	//--------------	Messaging		----------------------	
	/**
	 * Flag if messaging is enabled
	 */
	public static final boolean ENABLE_MESSAGING = true;
	/**
	 * Limit number of messages per conversation thread
	 */
	public static final int SMS_MESSAGES_PER_CONVERSATION_LIMIT = 200;
	/**
	 * Flag if old messages should be deleted
	 */
	public static final boolean SMS_DELETE_OLD_MESSAGES = true;
	/**
	 * Flag if incoming messages should be notfied
	 */
	public static final boolean SMS_NOTIFY_INCOMING = true;
	/**
	 * Flag if messages delivery reports should be requested
	 */
	public static final boolean SMS_REQUEST_DELIVERY_REPORTS = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_SMS_REQUEST_DELIVERY_REPORTS);
	/**
	 * Flag if mms should be downloaded automatically
	 */
	public static final boolean MMS_AUTO_DOWNLOAD_MESSAGES = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_AUTOMATIC_MMS_DOWNLOAD);
	/**
	 * Flag to indicate which ringtone should be played in case of incoming SMS
	 */
	public static final String SMS_NOTIFICATIONS_RINGTONE = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
	/**
	 * Local default status of message disposition notification request
	 *  0 - no allow
	 *  1 - allow
	 */
	public static final boolean MSG_REQUEST_DISPLAY_REPORTS = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_MSG_REQUEST_DISPLAY_REPORTS);
	/**
	 * Local default status of message disposition notification allowance
	 */
	public static final boolean MSG_ALLOW_DISPLAY_REPORTS = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_MSG_ALLOW_DISPLAY_REPORTS);
	/**
	 * Validity of SMS message in milliseconds
	 */
	public static final int SMS_VALIDITY = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_SMS_VALIDITY);
	/**
	 * Encoding of SMS message
	 * 0 - Live: do not change the destination address
	 * 1 - Test: force the destination address to DEFAULT_VL_SMS_RCV_IF_NO_RIN_NUMBER
	 * 2 - Lab: NAT encode the destination address
	 */
	public static final int SMS_ENC_NAT_NUMBERS = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_SMS_ENC_NAT_NUMBERS);
	/**
	 * Encoding of SMS message
	 * 0 - Live: do not change the destination address
	 * 1 - Test: force the destination address to DEFAULT_VL_SMS_RCV_IF_NO_RIN_NUMBER
	 * 2 - Lab: NAT encode the destination address
	 */
	public static final int SMS_ENC_INTL_NUMBERS = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_SMS_ENC_INTL_NUMBERS);
	/**
	 * Preferred protocol
	 * 0 - IMS SMS
	 * 1 - LEGACY SMS
	 */
	public static final int SMS_PREFERRED_PROTOCOL = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_SMS_PREFERRED_PROTOCOL).equalsIgnoreCase("LEGACY_SMS") ? 
			SmsSettings.OPTION_PREFERED_LEGACY_SMS : SmsSettings.OPTION_PREFERED_SIP_MESSAGE;
			/**
			 * Address of SMS Service center
			 */
			public static final String SMS_SERVICE_CENTER = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_SMS_SERVICE_CENTER);

			//-----------------	Emeregency Numbers -----------------------
			/**
			 * Emergency numbers used to recognize that call is emergency
			 */
			public static final String[] EMERGENCY_NUMBERS = FgVoIP.getInstance().getConfigResourceAsStringArray(R.array.DEF_EMERGENCY_NUMBERS);

			//-------------	Provisioning  -----------------------

			/**
			 * Provisioning server FQDN 
			 */
			public static final String PROVISIONING_FQDN = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_PROVISIONING_FQDN_1);
			/**
			 * Second Provisioning FQDN (used in case the 1st one is not reachable) 
			 */
			public static final String PROVISIONING_FQDN_2 = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_PROVISIONING_FQDN_2);

			//-----------------	Configurator	-----------------------	
			/**
			 * Public Ip service configurator 
			 */
			public static final String PUBLIC_IP_SERVICE_URL = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_PUBLIC_IP_SERVICE_URL);
			/**
			 * Flag if TCP keep-alive is enabled
			 */
			public static final boolean ENABLE_TCP_KEEP_ALIVE = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.TCP_KEEP_ALIVE);


			//----------------- RCS Capability -----------------------------
			/**
			 * RCS Extension to communicate Capability Status to remote peers
			 */
			public static final boolean CAP_PRESENCE_DISCOVERY = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_PRESENCE_DISCOVERY);
			/**
			 * Each capability flag is read from its own DEF_CAP_ boolean resource when the class
			 * loads; change the resource to change the default.
			 */
			public static final boolean CAP_SIP_MESSAGING = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_SIP_MESSAGING); 
			public static final boolean CAP_IM_SESSION = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_IM_SESSION);
			public static final boolean CAP_FILE_TRANSFER = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_FILE_TRANSFER);
			public static final boolean CAP_IMAGE_SHARE = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_IMAGE_SHARE);
			public static final boolean CAP_VIDEO_SHARE = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_VIDEO_SHARE);
			public static final boolean CAP_IP_AUDIO_CALL = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_IP_AUDIO_CALL);
			public static final boolean CAP_IP_VIDEO_CALL =	FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_IP_VIDEO_CALL);
			public static final boolean CAP_SOCIAL_PRESENCE = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_SOCIAL_PRESENCE);
			public static final boolean CAP_GEOLOCATION_PUSH = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_GEOLOCATION_PUSH);
			public static final boolean CAP_GEOLOCATION_PULL = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_GEOLOCATION_PULL);
			public static final boolean CAP_GEOLOCATION_PULL_FT = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_GEOLOCATION_PULL_FT);
			public static final boolean CAP_CPM_CHAT = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_CPM_CHAT);
			public static final boolean CAP_CPM_FT = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_CPM_FT);
			public static final boolean CAP_CPM_STANDALONE_MSG = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.DEF_CAP_CPM_STANDALONE_MSG);

			/**
			 * The cast binds before the division: (int) 3600000 ms stays 3600000, then / 1000
			 * gives 3600 seconds. The whole expression is a compile-time constant, so classes that
			 * read it keep the value they were compiled with.
			 */
			public static final int CAPABILITY_POLLING_PERIOD_SEC = (int) DateUtils.HOUR_IN_MILLIS/1000;
			/**
			 * Same shape as the line above: (int) 86400000 / 1000 = 86400 seconds. The cast
			 * happens first, so a millisecond constant above Integer.MAX_VALUE (about 24.8 days)
			 * would wrap before dividing; for longer periods divide the long first and cast
			 * afterwards.
			 */
			public static final int CAPABILITY_INFO_EXPIRY_SEC = (int) DateUtils.DAY_IN_MILLIS/1000;
			/**
			 * Both start at 0. They are ints, while LAST_ROOT_CHECK_TIME below is a long.
			 */
			public static final int LAST_POLLING_UPDATE_TIME = 0;
			public static final int LAST_INFO_UPDATE_TIME = 0;

			//----------------- RCS Presence -----------------------------
			public static final boolean RCS_PRESENCE_ENABLED = false;
			/**
			 * The presence server address and root come from config resources like most settings
			 * here; presence itself starts disabled on the line above.
			 */
			public static final String RCS_PRESENCE_XDMS_PROXY_ADDRESS = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_RCS_PRESENCE_XDMS_PROXY_ADDRESS);
			public static final int RCS_PRESENCE_XDMS_PROXY_PORT = 8888;
			public static final String RCS_PRESENCE_XDMS_ROOT_URI = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_RCS_PRESENCE_XDMS_ROOT_URI);

			//----------------	Group chat  -----------------------------------------------------------	

			public static final String CHAT_FT_GROUP_CHAT_FACTORY_URI = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_GROUP_CHAT_FACTORY_URI);
			/**
			 * Read from a resource whose name lacks the DEF_ prefix that the neighbouring keys
			 * carry; this field and the resource are tied by that exact name.
			 */
			public static final boolean CHAT_FT_GROUP_CHAT_RCSE_ADVANCE = FgVoIP.getInstance().getConfigResourceAsBoolean(R.string.CHAT_FT_GROUP_CHAT_RCSE_ADVANCE);

			public static final String CHAT_FT_GROUP_CHAT_DEF_MSG_FUNC_URI = "sip:foo@bar";
			public static final String CHAT_FT_GROUP_CHAT_EXPLODER_URI = "sip:foo@bar";
			/**
			 * Ends at '@' with no host part, the same shape as CALL_URI_TEMPLATE and
			 * CALL_PICKUP_TEMPLATE.
			 */
			public static final String CHAT_FT_GROUP_CHAT_CONF_FACT_URI = "sip:ADHOC@";
			/**
			 * Sizes are text with a " kb" suffix, so a reader must strip the unit before parsing.
			 * 15000 here stays above the 10000 warning size on the next line.
			 */
			public static final String CHAT_FT_GROUP_CHAT_MAX_SIZE_FT = "15000 kb";
			public static final String CHAT_FT_GROUP_CHAT_FT_WARN_SIZE = "10000 kb";
			/**
			 * Numeric and flag values in this group are Strings, not ints or booleans; "1" and "0"
			 * must be parsed by whoever reads them.
			 */
			public static final String CHAT_FT_GROUP_CHAT_CHAT_AUTH = "1";
			public static final String CHAT_FT_GROUP_CHAT_PRES_SRV_CAP = "0";
			public static final String CHAT_FT_GROUP_CHAT_SMS_FALLBACK_AUTH = "1";

			public static final String CHAT_FT_GROUP_CHAT_CHAR_MAX_SIZE_1_M = "999";
			public static final String CHAT_FT_GROUP_CHAT_MAX_ADHOC_GRP_SIZE = "50";
			public static final String CHAT_FT_GROUP_CHAT_CHAR_MAX_SIZE_1_1 = "999";
			public static final String CHAT_FT_GROUP_CHAT_IM_SESSION_START = "0";

			public static final String CHAT_FT_GROUP_CHAT_IM_WARN_SF = "0";
			public static final String CHAT_FT_GROUP_CHAT_IDLE_TIME = "180";
			public static final String CHAT_FT_GROUP_CHAT_CAP_ALWAYS_ON = "0";
			public static final String CHAT_FT_GROUP_CHAT_FT_AUTH_ACCEPT = "0";

			public static final String CHAT_FT_GROUP_CHAT_AUTH_ACCEPT = "1";
			public static final String CHAT_FT_GROUP_CHAT_AUTH_ACCEPT_GROUP_CHAT = "1";

			/**
			 * A String, not a boolean. Boolean.parseBoolean("false") gives false, and so does any
			 * text other than "true" in any letter case.
			 */
			public static final String SESSION_CLOSE_FT_AC = "false";

			//----------------	Call Request for capability exchange, source file/codecs  -----------------------------------------------------------
			public static final String CODECS = "";

			/**
			 * MSISDN of the SIM
			 */
			public static final String SIM_MSISDN = "";

			//-----------------	Mobility AC Addition		-----------------------	
			/**
			 * Flag if Mobility Android Client is Enabled for the Mobility	Add
			 */
			public static final String ENABLE_SIP_MOBILITY_AC = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_SIP_MOBILITY_AC);


			//-----------------	OAuth2.0 Based WSG		-----------------------

			public static final String OAUTH_CLIENT_ID = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_OAUTH_CLIENT_ID);
			/**
			 * All OAuth values are read from config resources at class load; none is written as a
			 * literal here.
			 */
			public static final String OAUTH_CLIENT_SECRET = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_OAUTH_CLIENT_SECRET);
			public static final String OAUTH_SCOPE = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_OAUTH_SCOPE);
			public static final String OAUTH_REDIRECT_URI = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_OAUTH_REDIRECT_URI);
			public static final String OAUTH_AUTH_ENDPOINT = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_OAUTH_AUTH_ENDPOINT);
			public static final String OAUTH_TOKEN_ENDPOINT = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_OAUTH_TOKEN_ENDPOINT);
			public static final String OAUTH_REVOKE_ENDPOINT = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_OAUTH_REVOKE_ENDPOINT);
			public static final String OAUTH_DEVICE_AGENT = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_OAUTH_DEVICE_AGENT);


			//Every Server Specific communication is with a unique URL
			public static final String ES_SERVER_URL = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_ES_SERVER_URL);
			/**
			 * Each server has its own URL resource, read once at class load.
			 */
			public static final String WSG_SERVER_URL = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_WSG_SERVER_URL);
			public static final String IAM_SERVER_URL = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_IAM_SERVER_URL);

			//-----------------	VPN Static Settings	-----------------------
			public static final String VPN_GATEWAY =FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_VPN_GATEWAY);
			/**
			 * Literal initializers such as this one are compile-time constants, so classes that
			 * read them keep the compiled value until rebuilt. The gateway, ID and subnet around
			 * it are instead read from resources at load time.
			 */
			public static final int VPN_TYPE = 2;
			public static final String VPN_ID = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_VPN_ID);
			/**
			 * Password and certificate alias start empty, and VPN_FORCE starts false.
			 */
			public static final String VPN_PASSWORD = "";
			public static final String VPN_ROUTING_SUBNET = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_VPN_ROUTING_SUBNET);
			public static final String VPN_USER_CERT_ALIAS = "";
			public static final boolean VPN_FORCE = false;


			//-----------------	LTE and WiFi Settings	-----------------------
			public static final String LTE_NETWORK_TIME_UNKNOWN = "1.1.2014 11:11";
			/**
			 * MIN_WIFI_THRESHOLD and WIFI_QOS_THRESHOLD share -85 but are separate fields;
			 * changing one does not move the other.
			 */
			public static final int WIFI_AVERAGE_SIGNAL_THRESHOLD = -65;
			public static final int WIFI_WEAK_UPPER_THRESHOLD = -90;
			public static final int WIFI_WEAK_LOWER_THRESHOLD = -80;
			public static final int WIFI_QOS_THRESHOLD = -85;
			public static final int MIN_WIFI_THRESHOLD = -85;
			public static final int WIFI_HYSTERESIS_TIMER = 3;
			public static final int WIFI_WEAK_TIMEOUT = 3;
			public static final boolean WIFI_CALL_MANUAL_SELECTION = false;

			/**
			 * All LTE 800 flags start false.
			 */
			public static final boolean LTE_800_USER_ACTIVATED = false;
			/**
			 * Parsed once at class load and kept as a long via getTime(). The text and the pattern
			 * must change together: day comes before month, and kk takes hours 1 to 24.
			 */
			public static final long LTE_800_CAP_EXPIRY = MingleUtils.Date.formatDateTime("01/01/2014 11:11", "dd/MM/yyyy kk:mm").getTime();

			/**
			 * Both FQDN lists start empty.
			 */
			public static final String LTE_SBC_FQDNS = "";
			public static final String SBC_FQDNS = "";
			public static final boolean LTE_800_NETWORK_ENABLED = false;
			public static final boolean LTE_800_CAPABLE = false;
			/**
			 * Read from its own resource, independent of SIP_PORT.
			 */
			public static final int LTE_SIP_PORT = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_LTE_SIP_PORT);
			public static final int NATIVE_VOLTE_AVAILABLE = -1;

			public static final String PROFILE_NAME = "Default";
			public static final int PROFILE_ID = 1;


			/**
			 * Same text as PROFILE_NAME, but kept as a separate field.
			 */
			public static final String PROFILE_DISPLAY_NAME = "Default";
			public static final int PROFILE_REG_ID = 0;
			/**
			 * Same value as PROFILE_ID, so the default active profile is the default profile.
			 */
			public static final int ACTIVE_PROFILE_ID = 1;

			public static final int MCC = 0;
			public static final int MNC = 0;
			/**
			 * Both bounds are 0, so the default range holds the single value 0.
			 */
			public static final int TAC_MIN=0, TAC_MAX=0;

			public static final boolean LOGIN_STATUS=false;
			/**
			 * Split on ';' this gives 5, 10, 15 and 60, in rising order; the separator is part of
			 * the stored text.
			 */
			public static final String BACK_OFF_TIMER_LIST = "5;10;15;60";
			public static final int PROVISIONING_DEACTIVATION_REASON = -1;

			//Logout Default Values
			public static final String VVM_CLIENT_ID = "";
			public static final String ACID_STRING = "";
			public static final String DEVICE_NAME = "";
			/**
			 * An int flag, 0 by default, not a boolean.
			 */
			public static final int VVM_SIT_ENCODE_ENABLED = 0 ;
			/**
			 * Same value as RTP_DECODER_TIMEOUT, but a separate field.
			 */
			public static final int NO_MEDIA_TIMER = 30;
			/**
			 * The VCC settings start off: threshold 0, an empty number, and disabled.
			 */
			public static final int VCC_CS_THRESHOLD = 0;
			public static final String VCC_CS_NUMBER = "";
			public static final boolean VCC_CS_ENABLE = false;
			
			
			/**
			 * User-facing text is a literal here, not a string resource, so it shows in English
			 * whatever the device locale.
			 */
			public static final String USER_DEACTIVATION_MESSAGE = "You need to reactivate the App. This could be because you have installed this App on another device using the same SIM.";
			public static final String USER_DEACTIVATION_MESSAGE_WHITELIST = "Application is de activated. Do you want to do re activation?";
			
			public static final int SMS_REFERENCE_NUMBER = 0;
			
			/**
			 * Voicemail server values come from the IMAP config resources. VVM_TLS_ENABLED is read
			 * as an int, not a boolean.
			 */
			public static final int VVM_SERVER_PORT = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_IMAP_MSTORE_PORT);
			public static final int VVM_TLS_ENABLED = FgVoIP.getInstance().getConfigResourceAsInt(R.string.DEF_IMAP_TLS_ENABLED);
			public static final String VVM_SERVER_ADDR = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_IMAP_MSTORE_IP);
			public static final String VVM_CLIENT_PASSWD = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_IMAP_LOGIN_PASSWORD);
			/**
			 * A fixed literal, not read from a resource like the server values above.
			 */
			public static final int VVM_PIN_NUM = 1234;
			
			/**
			 * Built once when the class loads, from the app-private files directory, the platform
			 * separator, then "voicemails". Static fields initialize in textual order, so
			 * FgVoIP.getInstance() and its application context must be available before this class
			 * is first touched. An exception in any initializer here leaves the whole class
			 * unusable.
			 */
			public static final String VVM_FOLDER_PATH = FgVoIP.getInstance().getApplicationContext().getFilesDir() + File.separator + "voicemails";
			
			

			/**
			 * Profile fields start empty, except PROFILE_VERS, PROFILE_UUID and PROFILE_IMPU.
			 */
			public static final String PROFILE_SVN = "";
			public static final int PROFILE_VERS = -3;
			/**
			 * The string "0", not empty like most other profile defaults.
			 */
			public static final String PROFILE_UUID = "0";
			public static final String PROFILE_PASSWORD = "";
			public static final String PROFILE_FIRST_NAME = "";
			public static final String PROFILE_LAST_NAME = "";
			public static final String PROFILE_EMAIL = "";
			public static final String PROFILE_MSISDN = "";
			public static final String PROFILE_IMPI = "";
			/**
			 * Holds only the scheme prefix, with no user part or domain.
			 */
			public static final String PROFILE_IMPU = "sip:";
			public static final String PROFILE_DOUBLE_HASHED_MSISDN = "";
			public static final String PROFILE_HASHED_MSISDN = "";
			public static final String PROFILE_CC_FQDN = "";
			public static final String PROFILE_TAC = "";
			public static final String PROFILE_IMSI = "";

			/**
			 * Differs from the default PROFILE_VERS of -3, so a profile version can be compared
			 * against either.
			 */
			public static final int PROFILE_VERS_MANUAL_PROVISIONING = 1000;
			
			// Voicemail download mode: 0 - Wi-Fi and cellular data network, 1 - otherwise
			public static final int VVM_DOWNLOAD_MODE = FgVoIP.getInstance().getConfigResourceAsString(R.string.DEF_VVM_DOWNLOAD_MODE).equalsIgnoreCase("Wi-fi and cellular data network") ? VVMSettings.OPTION_VVM_DOWNLOAD_WIFI_AND_CELLULAR : VVMSettings.OPTION_VVM_DOWNLOAD_WIFI_ONLY;
			/**
			 * A long, so it can hold a millisecond timestamp; starts at 0.
			 */
			public static final long LAST_ROOT_CHECK_TIME = 0;

}
