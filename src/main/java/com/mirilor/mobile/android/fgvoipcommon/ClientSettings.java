package com.mirilor.mobile.android.fgvoipcommon;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the client settings content provider. It holds the authority and one nested class
 * per table, each with its content URI, MIME types, default sort and column names. The string
 * values are the names shared with the provider. Renaming a constant is harmless, but changing its
 * value breaks every query built with the old name.
 */
public class ClientSettings {

//CLIENT SETTINGS API

    public static final String AUTHORITY = "com.mirilor.provider.ClientSettings";
    
    /**
     * Protected, so only subclasses and this package can create instances. All members are static
     * and need no instance.
     */
    protected ClientSettings() { }
    
    /**
     * Columns of the general settings table. Constants like ACTIVE_PROFILE and LOGIN_STATUS are
     * column names, not stored values. BaseColumns adds _ID and _COUNT.
     */
    public static class General implements BaseColumns 
    {

//Parameters

        private General() { }
        
        public static final Uri CONTENT_URI =
                            Uri.parse("content://" + AUTHORITY + "/general");
        /**
         * The MIME type for the entire directory of general settings.
         */
        public static final String CONTENT_DIR_TYPE =
                                   "vnd.android.cursor.dir/vnd.mirilor.provider.client.general";

        /**
         * The MIME type for a single general settings item.
         */
        public static final String CONTENT_ITEM_TYPE =
                                   "vnd.android.cursor.item/" + "vnd.mirilor.provider.client.general";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";
                
        /**
         * Active Profile 
         */
        public static final String ACTIVE_PROFILE =            "active_profile";
        
        /**
         * Login Status
         */
        public static final String LOGIN_STATUS =              "login_status";
        
        /**
         * tracing level data
         */
        public static final String TRACING_LEVEL_DATA =        "tracing_level_data";

        /**
         * tracing level external
         */
        public static final String TRACING_LEVEL_EXTERNAL =    "tracing_level_external";
        
        /**
         * tracing level gui
         */
        public static final String TRACING_LEVEL_GUI =         "tracing_level_gui";
        
        /**
         * tracing level media
         */
        public static final String TRACING_LEVEL_MEDIA =       "tracing_level_media";

        /**
         * tracing level sip
         */
        public static final String TRACING_LEVEL_SIP =         "tracing_level_sip";

        /**
         * Start After Phone Boot
         */
        public static final String START_AFTER_PHONE_BOOT =    "start_after_phone_boot";
        
        /**
         * Tracing Write Mode
         */
        public static final String TRACING_WRITE_MODE =        "tracing_write_mode";
        
// SMS Settings
        /**
         * SMS Request Delivery Reports
         */
        public static final String SMS_REQUEST_DELIVERY_REPORTS = "sms_request_delivery_reports";
        
        /**
         * SMS Notify About An Incoming Message
         */
        public static final String SMS_NOTIFY_INCOMING = "sms_notify_incoming";
        
        /**
         * SMS Messages Per Conversation Limit
         */
        public static final String SMS_MESSAGES_PER_CONVERSATION_LIMIT = "sms_messages_per_conversation_limit";
        
        /**
         * SMS Delete Old Messages
         */
        public static final String SMS_DELETE_OLD_MESSAGES = "sms_delete_old_messages";
        
        /**
         * SMS Notifications Ringtone
         */
        public static final String SMS_NOTIFICATIONS_RINGTONE = "sms_notifications_ringtone";
        
// Video Settings
        /**
         * Enable Video Calls
         */
        public static final String ENABLE_VIDEO_CALLS = "enable_video_calls";    }

    
    /**
     * Columns of the profiles table, one row per profile. A row holds SIP identity, registration,
     * call, messaging, encryption, media, NAT, STUN and Wi-Fi call settings. BaseColumns adds _ID.
     */
    public static class Profiles implements BaseColumns {
        
        // database fields
        private Profiles() { }

        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/profiles");
        /**
         * The MIME type for the entire directory of profiles.
         */
        public static final String CONTENT_DIR_TYPE =
                                    "vnd.android.cursor.dir/vnd.mirilor.provider.client.profiles";

        /**
         * The MIME type for a single profile.
         */
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.mirilor.provider.client.profiles";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        /** 
         * Profile Name 
         */
        public final static String PROFILE_NAME = "profile_name";
        
// SIP Identity Data
         /** 
         * My Username 
         */
        public final static String MY_NAME = "my_name";

        /** 
         * My Password 
         */
        public final static String MY_PASSWORD = "my_password";
        
        /** 
         * My Public URI 
         */
        public final static String MY_PUBLIC_URI = "my_public_uri";
        
        /** 
         * My Private URI 
         */
        public final static String MY_PRIVATE_URI = "my_private_uri";
        

// Outgoing Calling Preferences
        
        /** 
         * ATG State
         */
        public final static String ATG_STATE = "atg_state";

        /** 
         * Call URI Template
         */
        public final static String CALL_URI_TEMPLATE = "call_uri_template";


// Registration Settings
         /** 
         * SIP PBX IP 
         */
        public final static String SIP_PROXY = "sip_proxy";
        
        /** 
         * SIP PBX Port 
         */
        public final static String SIP_PORT = "sip_port";
        
        /** 
         * SIP Route Parameters
         */
        public final static String SIP_ROUTE = "sip_route";
        
        /** 
         * SIP URI Format
         */
        public final static String SIP_URI_FORMAT = "sip_uri_format";
        
        /** 
         * SIP Transport Protocol
         */
        public final static String SIP_TRANSPORT = "sip_transport";
        
        /** 
         * SIP Local Listening Port
         */
        public final static String SIP_LOCAL_PORT = "sip_local_port";
        
        /** 
         * SIP Registration Expiration Time
         */
        public final static String SIP_REG_EXP_TIME = "sip_reg_exp_time";


// Calls Settings
        /** 
         * Call Pickup Template
         */
        public final static String CALL_PICKUP_TEMPLATE = "call_pickup_template";

        /** 
         * ATI On / Off 
         */
        public final static String MEDIA_ATI_ON_OFF = "media_ati_on_off";
                
// SMS Settings
        /** 
         * Preferred Messaging Protocol
         */
        public final static String PREFERED_MESSAGING_PROTOCOL = "prefered_messaging_protocol";
        
        /** 
         * SMS Service Center Address 
         */
        public final static String SMS_SERVICE_CENTER = "sms_service_center";
        
// SIP extended Settings
        
        /** 
         * SIP User Agent
         */
        public final static String SIP_USER_AGENT = "sip_user_agent";
        
// Encryption
        
        /** 
         * Encryption Mode
         */
        public final static String SRTP_MODE = "srtp_mode";
        
        /** 
         * Encryption Type
         */
        public final static String  SRTP_ENCRYPTION_TYPE = "srtp_encryption_type";
    
        /** 
         * Authentication Type
         */
        public final static String SRTP_AUTH_TYPE = "srtp_auth_type";

// Media Settings
                
        /** 
         * Codec Type
         */
        public final static String MEDIA_CODEC_TYPE = "media_codec_type";
        
        /** 
         * Codec Mode
         */
        public final static String MEDIA_CODEC_MODE = "media_codec_mode";
        
        /** 
         * DTMF Signalization
         */
        public final static String MEDIA_DTMF_SIGNALIZATION = "media_dtmf_signalization";
        
        /** 
         * Use RTCP
         */
        public final static String RTP_USE_RTCP = "rtp_use_rtcp";
        
        /** 
         * RTCP Period
         */
        public final static String RTP_RTCP_PERIOD = "rtp_rtcp_period";
        
        /** 
         * RTP Local Port 
         */
        public final static String RTP_LOCAL_PORT = "rtp_local_port";

        /** 
         * Alert Tone Volume
         */
        public final static String MEDIA_ALERT_TONE_VOLUME = "media_alert_tone_volume";

// Rtp Settings
                
        /** 
         * High Watermark
         */
        public final static String MEDIA_HIGH_WATERMARK = "media_high_watermark";
        
        /** 
         * Low Watermark
         */
        public final static String MEDIA_LOW_WATERMARK = "media_low_watermark";
        
        /** 
         * Overflow Mark
         */
        public final static String MEDIA_OVERFLOW_MARK = "media_overflow_mark";
        
        /** 
         * RTP Decoder Timeout
         */
        public final static String RTP_DECODER_TIMEOUT = "rtp_decoder_timeout";
        
// Video Settings
             
        /** 
         * Codec Video Type
         */
        public final static String MEDIA_VIDEO_CODEC_TYPE = "media_video_codec_type";
        
        /** 
         * Video Size Index
         */
        public final static String MEDIA_VIDEO_SIZE_INDEX = "media_video_size_index";
        
// Presentation Settings

        /** 
         * ACID String
         */
        public final static String ACID_STRING = "acid_string";
        
// Amr Settings

        /** 
         * AMR Format Octet Aligned
         */
        public final static String AMR_FORMAT_OCTET_ALIGNED = "amr_format_octet_aligned";
        
// WiFi Calls Settings

        /** 
         * WiFi Call Preference
         */
        public final static String WIFI_CALL_PREFERENCE = "wifi_call_preference";
        
        /** 
         * WiFi Call Manual Selection
         */
        public final static String	WIFI_CALL_MANUAL_SELECTION = "wifi_call_manual_selection";
        
        /** 
         * WiFi Weak Signal Upper Threshold
         */
        public final static String WIFI_WEAK_UPPER_THRESHOLD = "wifi_weak_upper_threshold";
        
        /** 
         * WiFi Weak Signal Lower Threshold
         */
        public final static String WIFI_WEAK_LOWER_THRESHOLD = "wifi_weak_lower_threshold";
        
        /** 
         * WiFi Weak Signal Timeout
         */
        public final static String WIFI_WEAK_TIMEOUT = "wifi_weak_timeout";
        
        /** 
         * RegId
         */
        public final static String REG_ID = "reg_id";
        
        /** 
         * UUID
         */
        public final static String UUID = "uuid";
        
// NAT Settings
        
        /** 
         * NAT Traversal Mode
         */ 
        public final static String NAT_TRAVERSAL_MODE = "nat_traversal_mode";
        
        /** 
         * NAT SIP Keep-Alive 
         */ 
        public final static String NAT_SIP_KEEP_ALIVE = "nat_sip_keep_alive";
        
// TCP Keep Alive
        /** 
         * TCP Keep Alive Idle Time
         */ 
        public final static String TCP_KEEP_ALIVE_IDLE_TIME = "tcp_keep_alive_idle_time";
        
        /** 
         * TCP Keep Alive Probe Time
         */ 
        public final static String TCP_KEEP_ALIVE_PROBE_TIME = "tcp_keep_alive_probe_time";
        
        /** 
         * TCP Keep Alive Probe Count
         */ 
        public final static String TCP_KEEP_ALIVE_PROBES_COUNT = "tcp_keep_alive_probes_count";
        
// STUN Settings
        
        /** 
         * STUN Query Mode
         */ 
        public final static String NAT_STUN_QUERY_MODE = "nat_stun_query_mode";
        
        /** 
         * STUN Server
         */ 
        public final static String NAT_STUN_SERVER= "nat_stun_server";
        
        /** 
         * STUN Port
         */ 
        public final static String NAT_STUN_PORT = "nat_stun_port";
        
//Preferences Settings
        
        /** 
         * Outgoing Calling Preferences
         */ 
        public final static String OUTGOING_CALLING_PREFERENCES = "outgoing_calling_preferences";
        


    }
    
//CALL RTCP STATISTICS
    
    public static class RTCPStatistics implements BaseColumns {
        
        // database fields
        private RTCPStatistics() { }

        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/rtcpstatistics");
        /**
         * The MIME type for the entire directory of RTCP statistics.
         */
        public static final String CONTENT_DIR_TYPE =
                                   "vnd.android.cursor.dir/vnd.mirilor.provider.client.rtcpstatistics";

        /**
         * The MIME type for a single RTCP statistics entry.
         */
        public static final String CONTENT_ITEM_TYPE =
                          "vnd.android.cursor.item/" + "vnd.mirilor.provider.client.rtcpstatistics";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";

        /** 
         * Packets sent total at local side
         */
        public final static String LOCAL_PACKETS_SENT_TOTAL = "local_packets_sent_total";

        /** 
         * Packets from remote lost at local side
         */
        public final static String REMOTE_PACKETS_LOST_AT_LOCAL = "remote_packets_lost_at_local";

        /** Calls jitter averaged at local side
         * 
         */
        public final static String LOCAL_SIDE_JITTER_AVERAGED = "local_side_jitter_averaged";
        
        /** Calls jitter sigma at local side
         * 
         */
        public final static String LOCAL_SIDE_JITTER_STANDARD_DEVIATION = "local_side_jitter_standard_deviation";

        /** 
         * Packets sent total at remote side
         */
        public final static String REMOTE_PACKETS_SENT_TOTAL = "remote_packets_sent_total";

        /** 
         * Packets from local lost at remote side
         */
        public final static String LOCAL_PACKETS_LOST_AT_REMOTE = "local_packets_lost_at_remote";

        /** Calls jitter averaged at remote side
         * 
         */
        public final static String REMOTE_SIDE_JITTER_AVERAGED = "remote_side_jitter_averaged";
        
        /** Calls jitter sigma at remote side
         * 
         */
        public final static String REMOTE_SIDE_JITTER_STANDARD_DEVIATION = "remote_side_jitter_standard_deviation";
        
        /** The date and time when the call started
         * 
         */
        public final static String DATE_TIME_STARTED = "date_time_started";
        
        /** Codec used for the call statistics
         * 
         */
        public final static String CODEC = "codec";
        
        /** Frame size used for the call statistics
         * 
         */
        public final static String FRAME_SIZE = "frame_size";
        
        /** The pbx ip used for the call statistics
         * 
         */
        public final static String PBX_IP = "pbx_ip";
        
        /** The call duration for the call statistics
         * 
         */
        public final static String CALL_DURATION = "call_duration";

    }

}
