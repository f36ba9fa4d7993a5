package com.norlerel.android.rcs.common;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract constants for a content provider. It holds three tables, each with its own URI, MIME
 * types, table name and column names.
 */
public class RcsConfig
{
    public static final String AUTHORITY = "com.norlerel.provider.RCSConfig";
    
    // Configuration row(s)
    public static class Configuration implements BaseColumns {

        // This class cannot be instantiated
        private Configuration() {}

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/configuration");

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "profile_name asc";

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of Configuration.
         */
        public static final String CONTENT_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.norlerel.provider.rcs.configuration";

        /**
         * The MIME type of a single Configuration item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.norlerel.provider.rcs.configuration";

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "configuration";

        // Column names
        public static final String PROFILE_NAME = "profile_name";
        /**
         * These strings are the column names sent in queries. Changing one changes which column is
         * addressed, not just the Java name. PROJECTION lists these four but not the _ID column
         * inherited from BaseColumns, and DEFAULT_SORT_ORDER relies on the PROFILE_NAME string.
         */
        public static final String CAP_DISCOVERY_CONF = "cap_discovery_conf";
        public static final String LAST_INFO_UPDATE_TIME = "last_info_update_time";
        public static final String LAST_POLLING_UPDATE_TIME ="last_polling_update_time";

        /**
         * The list of all the column names of this table.
         */
        public static final String[] PROJECTION = new String[] {
            PROFILE_NAME,
            CAP_DISCOVERY_CONF,
            LAST_INFO_UPDATE_TIME,
            LAST_POLLING_UPDATE_TIME
        };        
    }

    // Capability discovery row(s)
    // Note: we differentiate between SIP messaging and "generic" instant messaging
    public static class CapabilityDiscovery implements BaseColumns {

        // This class cannot be instantiated
        private CapabilityDiscovery() {}

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/capability_discovery");

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "_id asc";

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of CapabilityDiscovery.
         */
        public static final String CONTENT_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.norlerel.provider.rcs.capability_discovery";

        /**
         * The MIME type of a single CapabilityDiscovery item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.norlerel.provider.rcs.capability_discovery";

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "capability_discovery";

        // Additional constants for fields in "capability_discovery" table
        public static final String CAPABILITY_INFO_EXPIRY_SEC = "capability_info_expiry";
        /**
         * The constant names end in _SEC but the stored column names do not. Queries use the
         * string values, so the suffix appears only on the Java side. DEFAULT_SORT_ORDER for this
         * table sorts by the _id column supplied through BaseColumns.
         */
        public static final String CAPABILITY_POLLING_PERIOD_SEC = "capability_polling_period";
        /**
         * SIP messaging has its own column, separate from CAP_IM_SESSION. This matches the
         * separate SIP messaging and IM flags in the contact capabilities.
         */
        public static final String CAP_SIP_MESSAGING = "cap_sip_messaging";
        public static final String CAP_IM_SESSION = "cap_im_session";
        public static final String CAP_FILE_TRANSFER = "cap_file_transfer";
        public static final String CAP_IMAGE_SHARE = "cap_image_share";
        public static final String CAP_VIDEO_SHARE = "cap_video_share";
        public static final String CAP_IP_VIDEO_CALL = "cap_ip_video_call";
        public static final String CAP_IP_AUDIO_CALL = "cap_ip_audio_call";
        public static final String CAP_PRESENCE_DISCOVERY = "cap_presence_discovery";
        public static final String CAP_SOCIAL_PRESENCE = "cap_social_presence";        
        public static final String CAP_GEOLOCATION_PUSH = "cap_geolocation_push";        
        public static final String CAP_GEOLOCATION_PULL = "cap_geolocation_pull";
        public static final String CAP_GEOLOCATION_PULL_FT = "cap_geolocation_pull_ft";        
    }


	// Presence row(s)
    public static class Presence implements BaseColumns {

        // This class cannot be instantiated
        private Presence() {}

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/presence");

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "config_name asc";

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of Presence.
         */
        public static final String CONTENT_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.norlerel.provider.rcs.presence";

        /**
         * The MIME type of a single Presence item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.norlerel.provider.rcs.presence";

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "presence";

        // Column names
        public static final String CONFIG_NAME = "config_name";
        /**
         * DEFAULT_SORT_ORDER for this table uses the CONFIG_NAME string, so renaming that column
         * requires changing the sort order as well.
         */
        public static final String USE_PRESENCE = "use_presence";
        public static final String PRESENCE_PROFILE = "presence_profile";        
    }
}
