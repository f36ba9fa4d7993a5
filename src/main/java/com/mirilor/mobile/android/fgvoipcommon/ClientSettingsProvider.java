/*
 * Stores the client's VoIP settings in a local SQLite database and exposes them through a
 * ContentProvider with three table URIs: profiles, general settings and per-call RTCP statistics.
 * A static UriMatcher turns each request URI into one of three codes, and each provider operation
 * branches on that code to pick the table; query also applies a per-table projection map. The
 * nested SQLiteOpenHelper subclass creates the schema on first use, seeding one default profile
 * and one general row, and upgrades older files one version step at a time. Writes notify the
 * content resolver, which cursors returned by query listen to.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.common.Log;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.util.HashMap;

/**
 * Provides access to the Client settings storage.
 */
public class ClientSettingsProvider extends ContentProvider
{
    /**
     * File name handed to SQLiteOpenHelper; the database lives under this name in the app's
     * private database directory, and getDatabaseName returns it.
     */
    private static final String DATABASE_NAME = "client_settings.db";
    
    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and an older file makes
     * onUpgrade run once per intermediate step. Raising this to 18 therefore needs a case 17 in
     * onUpgrade and the same column in onCreate's CREATE TABLE, so that fresh and upgraded
     * databases end up with one schema.
     */
    private static final int DATABASE_VERSION = 17;
    /**
     * Table names double as URI paths in the matcher below, so renaming one changes the provider's
     * public URIs as well as the SQL.
     */
    private static final String PROFILES_TABLE_NAME = "profiles";
    private static final String GENERAL_TABLE_NAME = "general";
    private static final String RTCP_STATISTICS_TABLE_NAME = "rtcpstatistics";

    /**
     * One projection map per table, given to SQLiteQueryBuilder in query. Each maps a column name
     * a caller may request to the real column, here always the same name. A column missing from
     * its map cannot be requested through the provider even though the table has it, so a new
     * column needs an entry here as well as in the schema.
     */
    private static HashMap<String, String> sProfilesProjectionMap;
    private static HashMap<String, String> sGeneralProjectionMap;
    private static HashMap<String, String> sRTCPStatisticsProjectionMap;

    /**
     * Codes returned by the matcher for the three paths. They only need to differ from each other
     * and from UriMatcher.NO_MATCH, which ends in the rejecting branch of every operation.
     */
    private static final int ALL_CLIENT_PROFILES_DATA = 1;
    private static final int GROUP_GENERAL_DATA = 2;
    private static final int RTCP_STATISTICS_DATA = 3;
    
    /**
     * Built once during class initialisation and only read afterwards, so all provider instances
     * share it.
     */
    private static final UriMatcher clientSettingsUriMatcher;
    
    static
    {
        // NO_MATCH is the code for the root node, so a URI with another authority or path matches
        // nothing, and every operation throws IllegalArgumentException for it.
        clientSettingsUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each pattern is the bare table path with no '#' wildcard, so only table-level URIs
        // match. A URI with a row id appended has no pattern here.
        clientSettingsUriMatcher.addURI("com.mirilor.provider.ClientSettings",
                                        PROFILES_TABLE_NAME, ALL_CLIENT_PROFILES_DATA);
        clientSettingsUriMatcher.addURI("com.mirilor.provider.ClientSettings",
                                        GENERAL_TABLE_NAME, GROUP_GENERAL_DATA);
        clientSettingsUriMatcher.addURI("com.mirilor.provider.ClientSettings",
                                         RTCP_STATISTICS_TABLE_NAME, RTCP_STATISTICS_DATA);

        //Profiles
        sProfilesProjectionMap = new HashMap<String, String>();
        // Identity mappings: the key is the name a caller uses in a projection and the value is
        // the SQL column text the builder puts in the SELECT.
        sProfilesProjectionMap.put("_id", "_id");
        sProfilesProjectionMap.put("profile_name", "profile_name");
        sProfilesProjectionMap.put("my_name", "my_name");
        sProfilesProjectionMap.put("my_public_uri", "my_public_uri");
        sProfilesProjectionMap.put("my_private_uri", "my_private_uri");
        sProfilesProjectionMap.put("my_password", "my_password");
        sProfilesProjectionMap.put("sip_proxy", "sip_proxy");
        sProfilesProjectionMap.put("sip_port", "sip_port");
        sProfilesProjectionMap.put("sip_local_port", "sip_local_port");
        sProfilesProjectionMap.put("sip_reg_exp_time", "sip_reg_exp_time");
        sProfilesProjectionMap.put("sip_transport", "sip_transport");
        sProfilesProjectionMap.put("sip_uri_format", "sip_uri_format");
        sProfilesProjectionMap.put("sip_route", "sip_route");
        sProfilesProjectionMap.put("sip_user_agent", "sip_user_agent");
        sProfilesProjectionMap.put("tcp_keep_alive_idle_time", "tcp_keep_alive_idle_time");
        sProfilesProjectionMap.put("tcp_keep_alive_probe_time", "tcp_keep_alive_probe_time");
        sProfilesProjectionMap.put("tcp_keep_alive_probes_count", "tcp_keep_alive_probes_count");
        sProfilesProjectionMap.put("rtp_local_port", "rtp_local_port");
        sProfilesProjectionMap.put("rtp_decoder_timeout", "rtp_decoder_timeout");
        sProfilesProjectionMap.put("rtp_use_rtcp", "rtp_use_rtcp");
        sProfilesProjectionMap.put("rtp_rtcp_period", "rtp_rtcp_period");
        sProfilesProjectionMap.put("srtp_mode", "srtp_mode");
        sProfilesProjectionMap.put("srtp_encryption_type", "srtp_encryption_type");
        sProfilesProjectionMap.put("srtp_auth_type", "srtp_auth_type");
        sProfilesProjectionMap.put("call_uri_template", "call_uri_template");
        sProfilesProjectionMap.put("call_pickup_template", "call_pickup_template");
        sProfilesProjectionMap.put("nat_traversal_mode", "nat_traversal_mode");
        sProfilesProjectionMap.put("nat_stun_server", "nat_stun_server");
        sProfilesProjectionMap.put("nat_stun_port", "nat_stun_port");
        sProfilesProjectionMap.put("nat_stun_query_mode", "nat_stun_query_mode");
        sProfilesProjectionMap.put("nat_sip_keep_alive", "nat_sip_keep_alive");
        sProfilesProjectionMap.put("wifi_call_preference", "wifi_call_preference");
        sProfilesProjectionMap.put("wifi_call_manual_selection", "wifi_call_manual_selection");
        sProfilesProjectionMap.put("wifi_weak_upper_threshold", "wifi_weak_upper_threshold");
        sProfilesProjectionMap.put("wifi_weak_lower_threshold", "wifi_weak_lower_threshold");
        sProfilesProjectionMap.put("wifi_weak_timeout", "wifi_weak_timeout");
        
        sProfilesProjectionMap.put("media_codec_type", "media_codec_type");
        sProfilesProjectionMap.put("media_codec_mode", "media_codec_mode");
        sProfilesProjectionMap.put("amr_format_octet_aligned", "amr_format_octet_aligned");

        sProfilesProjectionMap.put("media_overflow_mark", "media_overflow_mark");
        sProfilesProjectionMap.put("media_high_watermark", "media_high_watermark");
        sProfilesProjectionMap.put("media_low_watermark", "media_low_watermark");
        sProfilesProjectionMap.put("media_ati_on_off", "media_ati_on_off");
        sProfilesProjectionMap.put("media_dtmf_signalization", "media_dtmf_signalization");
        sProfilesProjectionMap.put("media_alert_tone_volume", "media_alert_tone_volume");

        sProfilesProjectionMap.put("acid_string", "acid_string");
        sProfilesProjectionMap.put("atg_state", "atg_state");
        sProfilesProjectionMap.put("outgoing_calling_preferences", "outgoing_calling_preferences");

        sProfilesProjectionMap.put("media_video_codec_type", "media_video_codec_type");
        sProfilesProjectionMap.put("media_video_size_index", "media_video_size_index");

        sProfilesProjectionMap.put("sms_service_center", "sms_service_center");
        sProfilesProjectionMap.put("prefered_messaging_protocol", "prefered_messaging_protocol");

        sProfilesProjectionMap.put("uuid", "uuid");
        sProfilesProjectionMap.put("reg_id", "reg_id");
        
        //General
        sGeneralProjectionMap = new HashMap<String, String>();
        // The general table holds the row onCreate inserts. Insert and delete both reject this
        // URI, so the provider itself never changes how many rows it has; update is the only way
        // to change its values.
        sGeneralProjectionMap.put("_id", "_id");
        sGeneralProjectionMap.put("tracing_write_mode", "tracing_write_mode");
        sGeneralProjectionMap.put("tracing_level_data", "tracing_level_data");
        sGeneralProjectionMap.put("tracing_level_external", "tracing_level_external");
        sGeneralProjectionMap.put("tracing_level_gui", "tracing_level_gui");
        sGeneralProjectionMap.put("tracing_level_media", "tracing_level_media");
        sGeneralProjectionMap.put("tracing_level_sip", "tracing_level_sip");
        sGeneralProjectionMap.put("active_profile", "active_profile");
        sGeneralProjectionMap.put("login_status", "login_status");
        sGeneralProjectionMap.put("start_after_phone_boot", "start_after_phone_boot");

        sGeneralProjectionMap.put("enable_video_calls", "enable_video_calls");
        sGeneralProjectionMap.put("sms_request_delivery_reports", "sms_request_delivery_reports");
        sGeneralProjectionMap.put("sms_delete_old_messages", "sms_delete_old_messages");
        sGeneralProjectionMap.put("sms_messages_per_conversation_limit", "sms_messages_per_conversation_limit");
        sGeneralProjectionMap.put("sms_notify_incoming", "sms_notify_incoming");
        sGeneralProjectionMap.put("sms_notifications_ringtone", "sms_notifications_ringtone");
        
        //RTCP Statistics
        sRTCPStatisticsProjectionMap = new HashMap<String, String>();
        // Statistics rows are added and removed through insert and delete; onCreate and the
        // version 1 upgrade step leave the table empty.
        sRTCPStatisticsProjectionMap.put("_id", "_id");
        sRTCPStatisticsProjectionMap.put("date_time_started", "date_time_started");
        sRTCPStatisticsProjectionMap.put("pbx_ip", "pbx_ip");
        sRTCPStatisticsProjectionMap.put("call_duration", "call_duration");
        sRTCPStatisticsProjectionMap.put("codec", "codec");
        sRTCPStatisticsProjectionMap.put("frame_size", "frame_size");
        sRTCPStatisticsProjectionMap.put("remote_packets_sent_total", 
        		"remote_packets_sent_total");
        sRTCPStatisticsProjectionMap.put("remote_packets_lost_at_local", 
        		"remote_packets_lost_at_local");
        sRTCPStatisticsProjectionMap.put("remote_side_jitter_averaged", 
        		"remote_side_jitter_averaged");
        sRTCPStatisticsProjectionMap.put("remote_side_jitter_standard_deviation", 
        		"remote_side_jitter_standard_deviation");
        sRTCPStatisticsProjectionMap.put("local_packets_sent_total", 
        		"local_packets_sent_total");
        sRTCPStatisticsProjectionMap.put("local_packets_lost_at_remote", 
        		"local_packets_lost_at_remote");
        sRTCPStatisticsProjectionMap.put("local_side_jitter_averaged", 
        		"local_side_jitter_averaged");
        sRTCPStatisticsProjectionMap.put("local_side_jitter_standard_deviation", 
        		"local_side_jitter_standard_deviation");
   }
    
    /**
     * Owns creation and versioning of the database file. SQLiteOpenHelper calls onCreate when the
     * file does not exist and onUpgrade when its stored version is below DATABASE_VERSION. Both
     * happen on the first getReadableDatabase or getWritableDatabase call and inside a
     * transaction, so a statement that throws rolls back the whole create or upgrade.
     */
    private static class ClientSettingsDatabaseHelper extends SQLiteOpenHelper
    {
        ClientSettingsDatabaseHelper(Context context)
        {
            // A null cursor factory makes queries return the default SQLiteCursor.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Builds the full current schema directly, so a new install never runs onUpgrade.
            // Every column that an upgrade step adds must also appear here with the same type;
            // column order does not have to match the projection map.
            db.execSQL("CREATE TABLE " + PROFILES_TABLE_NAME + " ("
                      + "_id INTEGER PRIMARY KEY,"
                      + "profile_name TEXT,"
                      + "my_name TEXT,"
                      + "my_public_uri TEXT," 
                      + "my_private_uri TEXT," 
                      + "my_password TEXT," 
                      + "sip_proxy TEXT," 
                      + "sip_port INTEGER," 
                      + "sip_local_port INTEGER," 
                      + "sip_reg_exp_time INTEGER," 
                      + "sip_transport INTEGER," 
                      + "sip_uri_format INTEGER,"
                      + "tcp_keep_alive_idle_time INTEGER,"
                      + "tcp_keep_alive_probe_time INTEGER,"
                      + "tcp_keep_alive_probes_count INTEGER,"
                      + "sip_route INTEGER," 
                      + "sip_user_agent TEXT," 
                      + "rtp_local_port INTEGER," 
                      + "rtp_decoder_timeout INTEGER,"
                      + "rtp_use_rtcp INTEGER,"
                      + "rtp_rtcp_period INTEGER,"
                      + "srtp_mode INTEGER,"
                      + "srtp_encryption_type INTEGER,"
                      + "srtp_auth_type INTEGER,"
                      + "call_uri_template TEXT,"
                      + "call_pickup_template TEXT,"
                      + "nat_traversal_mode INTEGER,"
                      + "nat_stun_server TEXT,"
                      + "nat_stun_port INTEGER,"
                      + "nat_stun_query_mode INTEGER,"
                      + "nat_sip_keep_alive INTEGER,"
                      + "wifi_call_preference INTEGER,"
                      + "wifi_call_manual_selection INTEGER,"
                      + "wifi_weak_upper_threshold INTEGER,"
                      + "wifi_weak_lower_threshold INTEGER,"
                      + "wifi_weak_timeout INTEGER,"
                       + "media_codec_type INTEGER," 
                       + "media_codec_mode INTEGER,"
                       + "amr_format_octet_aligned INTEGER,"
                       + "media_overflow_mark INTEGER,"
                       + "media_high_watermark INTEGER,"
                       + "media_low_watermark INTEGER,"
                       + "media_ati_on_off INTEGER,"
                       + "media_dtmf_signalization INTEGER,"
                       + "media_alert_tone_volume INTEGER,"
                       + "acid_string TEXT,"
                       + "atg_state INTEGER,"
                       + "outgoing_calling_preferences INTEGER,"
                       + "media_video_codec_type INTEGER,"
                       + "media_video_size_index INTEGER,"
                       + "sms_service_center TEXT,"
                       + "prefered_messaging_protocol INTEGER,"
                       + " uuid STRING,"
                       + "reg_id INTEGER"
                      + ");");
            
            //Insert information about default profile.
            ContentValues values = new ContentValues();
            
            // Seeds one profile named Default. The general row below stores the same name in
            // active_profile, so changing one literal without the other leaves active_profile
            // naming a profile that does not exist.
            values.put("profile_name", "Default");
            values.put("my_name", "");
            values.put("my_public_uri", "sip:");
            values.put("my_private_uri", "");
            values.put("my_password", "");
            values.put("sip_proxy", "");
            values.put("sip_port", 5060);
            values.put("sip_local_port", 0);
            values.put("sip_reg_exp_time", 900);
            values.put("sip_transport", 0);
            values.put("sip_uri_format", 1);
            values.put("tcp_keep_alive_idle_time", 0);
            values.put("tcp_keep_alive_probe_time", 0);
            values.put("tcp_keep_alive_probes_count", 0);
            values.put("sip_route", 1);
            values.put("sip_user_agent", "");
            values.put("rtp_local_port", 0);
            // The application type, read from the FgVoIP singleton, selects the decoder timeout:
            // 30 for VToW and 0 otherwise. Because onCreate runs on the first database open,
            // FgVoIP.getInstance() must be usable before any provider call reaches the database.
            if (FgVoIP.getInstance().getApplicationType() == FgVoIP.ApplicationType.VToW)
            {
                values.put("rtp_decoder_timeout", 30);
            } 
            else
            {
                values.put("rtp_decoder_timeout", 0);
            }
            values.put("rtp_use_rtcp", 1);
            values.put("rtp_rtcp_period", 0);
            values.put("srtp_mode", 0);
            values.put("srtp_encryption_type", 0);
            values.put("srtp_auth_type", 1);
            values.put("call_uri_template", "");
            values.put("nat_traversal_mode", 2);
            values.put("nat_stun_server", "");
            values.put("nat_stun_port", 0);
            values.put("nat_stun_query_mode", 0);
            values.put("nat_sip_keep_alive", 0);
            values.put("wifi_call_preference", 0);
            values.put("wifi_call_manual_selection", 0);
            values.put("wifi_weak_upper_threshold", -80);
            values.put("wifi_weak_lower_threshold", -90);
            values.put("wifi_weak_timeout", 3);

            // Codec types and modes
            if (FgVoIP.getInstance().getApplicationType() == FgVoIP.ApplicationType.VToW)
            {
                // Codec type and mode also depend on the application type: 102 and 8 for VToW, and
                // 0 and 0 for any other type.
                values.put("media_codec_type", 102);
                values.put("media_codec_mode", 8);
            }
            else
            {
                values.put("media_codec_type", 0);
                values.put("media_codec_mode", 0);
            }

            values.put("media_overflow_mark", 30);
            values.put("media_high_watermark", 20);
            values.put("media_low_watermark", 10);
            values.put("media_ati_on_off", 0);
            values.put("media_dtmf_signalization", 1);
            values.put("media_alert_tone_volume", 1);
            values.put("acid_string", "");
            values.put("atg_state", 0);
            values.put("outgoing_calling_preferences", 2);
            values.put("media_video_codec_type", 2);
            values.put("media_video_size_index", 1);
            values.put("sms_service_center", "sip:15550100@sms-center.example");
            values.put("prefered_messaging_protocol", 0);
            values.put("uuid", "");
            values.put("reg_id", 0);
                        
            // profile_name is the null-column hack SQLiteDatabase.insert asks for. The values are
            // never empty here, so it has no effect, and the returned row id is not checked.
            db.insert(PROFILES_TABLE_NAME, "profile_name", values);
            
            // tracing_write_mode is the only column with a DEFAULT clause. The seeded general row
            // omits it, so it gets 0.
            db.execSQL("CREATE TABLE " + GENERAL_TABLE_NAME + " ("
                     + "_id INTEGER PRIMARY KEY,"
                     + "tracing_write_mode INTEGER DEFAULT 0,"
                     + "tracing_level_data INTEGER,"
                     + "tracing_level_external INTEGER,"
                     + "tracing_level_gui INTEGER,"
                     + "tracing_level_media INTEGER,"
                     + "tracing_level_sip INTEGER,"
                     + "active_profile TEXT,"
                     + "login_status INTEGER,"
                     + "start_after_phone_boot INTEGER,"
                     + "enable_video_calls INTEGER,"
                     + "sms_request_delivery_reports INTEGER,"
                     + "sms_delete_old_messages INTEGER,"
                     + "sms_messages_per_conversation_limit INTEGER,"
                     + "sms_notify_incoming INTEGER,"
                     + "sms_notifications_ringtone TEXT"
                     + ");");
            
            ContentValues general = new ContentValues();
            
            // All five tracing levels are set to 2 when developer traces are enabled and to 0
            // otherwise. The choice is made once, at creation, and no upgrade step revisits it.
            if (ClientSettingsInterface.Developer.getTracesEnabled())
            {
                general.put("tracing_level_data", 2);
                general.put("tracing_level_external", 2);
                general.put("tracing_level_gui", 2);
                general.put("tracing_level_media", 2);
                general.put("tracing_level_sip", 2);
            }
            else
            {
                general.put("tracing_level_data", 0);
                general.put("tracing_level_external", 0);
                general.put("tracing_level_gui", 0);
                general.put("tracing_level_media", 0);
                general.put("tracing_level_sip", 0);
            }
            // Must equal the profile_name seeded above for the active profile to refer to an
            // existing profile.
            general.put("active_profile", "Default");
            general.put("login_status", 0);
            general.put("start_after_phone_boot", 1);
            general.put("enable_video_calls", 1);
            general.put("sms_request_delivery_reports", 0);
            general.put("sms_delete_old_messages", 1);
            general.put("sms_messages_per_conversation_limit", 200);
            general.put("sms_notify_incoming", 1);
            general.put("sms_notifications_ringtone", "Default");

            // The one general row. Its _id is an INTEGER PRIMARY KEY assigned by SQLite, so it is
            // 1 in this freshly created table.
            db.insert(GENERAL_TABLE_NAME, "active_profile", general);
   
            // The statistics table starts empty. Its column list must stay identical to the one
            // built in the version 1 upgrade step so that both paths give the same table.
            db.execSQL("CREATE TABLE " + RTCP_STATISTICS_TABLE_NAME + " ("
                         + "_id INTEGER PRIMARY KEY,"
                         + "date_time_started TEXT,"
                         + "pbx_ip TEXT,"
                         + "call_duration REAL,"
                         + "codec TEXT,"
                         + "frame_size INTEGER,"
                         + "remote_packets_sent_total INTEGER,"
                         + "remote_packets_lost_at_local INTEGER,"
                         + "remote_side_jitter_averaged REAL,"
                         + "remote_side_jitter_standard_deviation REAL,"
                         + "local_packets_sent_total INTEGER,"
                         + "local_packets_lost_at_remote INTEGER,"
                         + "local_side_jitter_averaged REAL,"
                         + "local_side_jitter_standard_deviation REAL"
                         + ");");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Applies one step per version, with oldVersion as the loop counter: case n turns
            // version n into n+1. For example, upgrading from 14 to 17 runs case 14 (uuid and
            // reg_id), then case 15 (sip_uri_format), then case 16 (media_alert_tone_volume), and
            // stops when the counter reaches 17.
            for (; oldVersion < newVersion; ++oldVersion)
            {
                // There is no default case, so a counter value with no case here, such as 0,
                // passes through the switch without doing anything.
                switch (oldVersion)
                {
                    // Every column added by a step is NOT NULL with a non-null DEFAULT. SQLite
                    // requires that for ADD COLUMN with NOT NULL, and existing rows take the
                    // default value.
                    case 1:

                        {
                            // Each statement is logged under the Voip tag before it runs, so the
                            // log shows which statement was executing if execSQL throws.
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN rtp_rtcp_period INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN sip_user_agent TEXT NOT NULL DEFAULT '';";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN acid_string TEXT NOT NULL DEFAULT '';";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN atg_state INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        {
                            // Table for call statistics (RTCP)
                            db.execSQL("CREATE TABLE " + RTCP_STATISTICS_TABLE_NAME + " ("
                                         + "_id INTEGER PRIMARY KEY,"
                                         + "date_time_started TEXT,"
                                         + "pbx_ip TEXT,"
                                         + "call_duration REAL,"
                                         + "codec TEXT,"
                                         + "frame_size INTEGER,"
                                         + "remote_packets_sent_total INTEGER,"
                                         + "remote_packets_lost_at_local INTEGER,"
                                         + "remote_side_jitter_averaged REAL,"
                                         + "remote_side_jitter_standard_deviation REAL,"
                                         + "local_packets_sent_total INTEGER,"
                                         + "local_packets_lost_at_remote INTEGER,"
                                         + "local_side_jitter_averaged REAL,"
                                         + "local_side_jitter_standard_deviation REAL"
                                         + ");");
                        }
                        
                        // After this step the statistics table exists with the same columns
                        // onCreate gives it. It is the only step that creates a table.
                        break;

                    // Empty case: the loop still increments past 2, so a database at version 2
                    // goes straight on to case 3.
                    case 2:
                        // nothing to upgrade from version 2
                        break;

                    // The default of 2 matches both the value onCreate seeds and the value insert
                    // fills in, so existing and new profiles start alike for this column.
                    case 3:

                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN outgoing_calling_preferences"
                                              + " INTEGER NOT NULL DEFAULT 2;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                    
                        break;

                    // This column belongs to the general table, not profiles. Its default of 1
                    // matches the value onCreate seeds.
                    case 4:

                        {
                            String SQL_STRING = "ALTER TABLE " + GENERAL_TABLE_NAME
                                              + " ADD COLUMN start_after_phone_boot"
                                              + " INTEGER NOT NULL DEFAULT 1;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        break;
                        
                    // This step touches both tables: enable_video_calls goes on the general row
                    // and media_video_codec_type on profiles, each with the same value onCreate
                    // seeds.
                    case 5:
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + GENERAL_TABLE_NAME
                                              + " ADD COLUMN enable_video_calls"
                                              + " INTEGER NOT NULL DEFAULT 1;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN media_video_codec_type"
                                              + " INTEGER NOT NULL DEFAULT 2;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        
                        break;
                        
                    // The default of 1 matches both the onCreate seed and the insert default for
                    // media_video_size_index.
                    case 6:
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN media_video_size_index"
                                              + " INTEGER NOT NULL DEFAULT 1;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        
                        break;
                        
                    // One profiles column and five general columns in one step. The
                    // sms_service_center default is the same literal that onCreate seeds for the
                    // default profile.
                    case 7:
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN sms_service_center"
                                              + " TEXT NOT NULL DEFAULT 'sip:15550100@sms-center.example';";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        {
                            String SQL_STRING = "ALTER TABLE " + GENERAL_TABLE_NAME
                                              + " ADD COLUMN sms_request_delivery_reports"
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        {
                            String SQL_STRING = "ALTER TABLE " + GENERAL_TABLE_NAME
                                              + " ADD COLUMN sms_delete_old_messages"
                                              + " INTEGER NOT NULL DEFAULT 1;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        {
                            String SQL_STRING = "ALTER TABLE " + GENERAL_TABLE_NAME
                                              + " ADD COLUMN sms_messages_per_conversation_limit"
                                              + " INTEGER NOT NULL DEFAULT 200;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        {
                            String SQL_STRING = "ALTER TABLE " + GENERAL_TABLE_NAME
                                              + " ADD COLUMN sms_notify_incoming"
                                              + " INTEGER NOT NULL DEFAULT 1;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        {
                            String SQL_STRING = "ALTER TABLE " + GENERAL_TABLE_NAME
                                              + " ADD COLUMN sms_notifications_ringtone"
                                              + " TEXT NOT NULL DEFAULT '';";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        break;
                        
                    // The column name keeps this exact spelling in the SQL, the projection map and
                    // insert's defaults; a caller has to use the same spelling in projections and
                    // ContentValues.
                    case 8:
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN prefered_messaging_protocol"
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        break;
                        
                        
                    // Existing profiles get 0 in all three SRTP columns. onCreate seeds, and
                    // insert fills in, srtp_auth_type as 1, so upgraded and new profiles can
                    // differ in that column.
                    case 9:
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN srtp_mode"
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN srtp_encryption_type"
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN srtp_auth_type"
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        break;
                        
                    // Existing profiles get 0 in all three keepalive columns, as the seeded
                    // profile does. Insert uses 120, 10 and 5 when the caller omits them.
                    case 10:
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN tcp_keep_alive_idle_time"
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN tcp_keep_alive_probe_time"
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN tcp_keep_alive_probes_count"
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        break;
                        
                    // Every upgraded profile gets 0 here whatever the application type; only
                    // onCreate chooses by VToW.
                    case 11:
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN media_codec_mode" 
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        break;
                        
                    // The default of 0 is also the value onCreate seeds for
                    // amr_format_octet_aligned.
                    case 12:
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN amr_format_octet_aligned"
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        break;
                        
                    // This adds a column to the general table. The default of 0 here and the
                    // DEFAULT clause in onCreate agree.
                    case 13:
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + GENERAL_TABLE_NAME
                                              + " ADD COLUMN tracing_write_mode"  
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        break;
                    
                    // Two profile columns in one step. Their defaults, the empty string and 0,
                    // match what onCreate seeds and what insert fills in.
                    case 14:
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN uuid" 
                                              + " STRING NOT NULL DEFAULT '';";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN reg_id" 
                                              + " INTEGER NOT NULL DEFAULT 0;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        
                        break;
                        
                    // The default of 1 matches the onCreate seed. Insert supplies no value for
                    // sip_uri_format, so on an upgraded database an inserted profile takes this
                    // column default.
                    case 15:
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN sip_uri_format" 
                                              + " INTEGER NOT NULL DEFAULT 1;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        break;
                        
                    // This step raises the file to version 17, the current DATABASE_VERSION. The
                    // next schema change adds its step as case 17 after this one.
                    case 16:
                        {
                            String SQL_STRING = "ALTER TABLE " + PROFILES_TABLE_NAME
                                              + " ADD COLUMN media_alert_tone_volume" 
                                              + " INTEGER NOT NULL DEFAULT 1;";
                            Log.i("Voip", SQL_STRING);
                            db.execSQL(SQL_STRING);
                        }
                        
                        break;
                }
            }
        }
    }
    
    /**
     * Returns the file name the helper uses, so other code can refer to the same database file
     * without repeating the literal.
     */
    public static String getDatabaseName()
    {
    	return DATABASE_NAME;
    }
    
    /**
     * Created in onCreate and reused by every call. It opens the database on first access and
     * caches it, so query and the write methods share one database object.
     */
    private ClientSettingsDatabaseHelper mOpenHelper;
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate()
    {
        // Only constructs the helper; no file is opened or created here. A schema or upgrade error
        // therefore appears on the first query or write, not at provider start, and returning true
        // reports that the provider loaded.
        mOpenHelper = new ClientSettingsDatabaseHelper(getContext());
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // A fresh builder per call, because it carries this request's table and projection map.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Picks the table and projection map from the URI; an unmatched URI throws before the
        // database is touched.
        switch (clientSettingsUriMatcher.match(uri))
        {
            case ALL_CLIENT_PROFILES_DATA:
                qb.setTables(PROFILES_TABLE_NAME);
                // With a projection map set, a null projection selects every mapped column, and
                // SQLiteQueryBuilder rejects a requested column that the map lacks.
                qb.setProjectionMap(sProfilesProjectionMap);
                break;
            case GROUP_GENERAL_DATA:
                qb.setTables(GENERAL_TABLE_NAME);
                qb.setProjectionMap(sGeneralProjectionMap);
                break;
            case RTCP_STATISTICS_DATA:
        		qb.setTables(RTCP_STATISTICS_TABLE_NAME);
        		qb.setProjectionMap(sRTCPStatisticsProjectionMap);
        		break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The first access to the database may open the file and run onCreate or onUpgrade on the
        // calling thread.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // No GROUP BY or HAVING; selection, selectionArgs and sortOrder are passed through
        // unchanged.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for notifications on the request URI. Update and delete call
        // notifyChange on that same URI, so cursors from this method learn of those changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri)
    {
        // Every matched URI is a whole table, so each gets a directory MIME type; there is no
        // single-row type, because the matcher has no row pattern.
        String returnType = null;
        switch (clientSettingsUriMatcher.match(uri))
        {
            case ALL_CLIENT_PROFILES_DATA:
                returnType = "vnd.android.cursor.dir/vnd.mirilor.provider.client.profiles";
                break;
            case GROUP_GENERAL_DATA:
                returnType = "vnd.android.cursor.dir/vnd.mirilor.provider.client.general";
                break;
            case RTCP_STATISTICS_DATA:
                returnType = "vnd.android.cursor.dir/vnd.mirilor.provider.client.rtcpstatistics";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return returnType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {
        // Only profiles and statistics accept inserts. The general URI matches but reaches the
        // final else and is rejected like an unknown URI.
        int code = clientSettingsUriMatcher.match(uri);
        if (code == ALL_CLIENT_PROFILES_DATA)
        {
            ContentValues values;
            if (initialValues != null)
            {
                // Works on a copy, so the defaults below are not written into the caller's
                // ContentValues. A null argument is treated as an empty set.
                values = new ContentValues(initialValues);
            } 
            else
            {
                values = new ContentValues();
            }

            // Make sure that the fields are all set
            if (values.containsKey("profile_name") == false)
            {
                // Each missing column gets a default, so a caller can create a profile by giving
                // only some fields. For example, values holding only profile_name "Work" produce a
                // row with sip_port 5060, sip_reg_exp_time 900 and sip_transport 1. Columns not
                // listed here, such as the nat, wifi and codec columns, take whatever default the
                // table defines.
                values.put("profile_name", "");
            }
            if (values.containsKey("my_name") == false)
            {
                values.put("my_name", "");
            }
            if (values.containsKey("my_public_uri") == false)
            {
                values.put("my_public_uri", "");
            }
            if (values.containsKey("my_private_uri") == false)
            {
                values.put("my_private_uri", "");
            }
            if (values.containsKey("my_password") == false)
            {
                values.put("my_password", "");
            }
            if (values.containsKey("sip_proxy") == false)
            {
                values.put("sip_proxy", "");
            }
            if (values.containsKey("sip_port") == false)
            {
                values.put("sip_port", 5060);
            }
            if (values.containsKey("sip_local_port") == false)
            {
                values.put("sip_local_port", 0);
            }
            if (values.containsKey("sip_reg_exp_time") == false)
            {
                values.put("sip_reg_exp_time", 900);
            }
            if (values.containsKey("sip_transport") == false)
            {
                // These defaults are set independently of the seed values in onCreate and differ
                // in places: here sip_transport is 1 and sip_route 0, where the seeded profile has
                // 0 and 1.
                values.put("sip_transport", 1);
            }
            if (values.containsKey("sip_route") == false)
            {
                values.put("sip_route", 0);
            }
            if (values.containsKey("sip_user_agent") == false)
            {
                values.put("sip_user_agent", "");
            }
            if (values.containsKey("tcp_keep_alive_idle_time") == false)
            {
                // Keepalive defaults of 120, 10 and 5 apply only to profiles inserted through this
                // method; the seeded profile and upgraded profiles hold 0 in all three.
                values.put("tcp_keep_alive_idle_time", 120);
            }
            if (values.containsKey("tcp_keep_alive_probe_time") == false)
            {
                values.put("tcp_keep_alive_probe_time", 10);
            }
            if (values.containsKey("tcp_keep_alive_probes_count") == false)
            {
                values.put("tcp_keep_alive_probes_count", 5);
            }
            if (values.containsKey("rtp_local_port") == false)
            {
                values.put("rtp_local_port", 0);
            }
            if (values.containsKey("rtp_decoder_timeout") == false)
            {
                values.put("rtp_decoder_timeout", 0);
            }
            if (values.containsKey("rtp_use_rtcp") == false)
            {
                values.put("rtp_use_rtcp", 1);
            }
            if (values.containsKey("rtp_rtcp_period") == false)
            {
                values.put("rtp_rtcp_period", 0);
            }
            if (values.containsKey("srtp_mode") == false)
            {
                values.put("srtp_mode", 0);
            }
            if (values.containsKey("srtp_encryption_type") == false)
            {
                values.put("srtp_encryption_type", 0);
            }
            if (values.containsKey("srtp_auth_type") == false)
            {
                values.put("srtp_auth_type", 1);
            }
            if (values.containsKey("outgoing_calling_preferences") == false)
            {
                values.put("outgoing_calling_preferences", 2);
            }
            if (values.containsKey("media_video_codec_type") == false)
            {
                values.put("media_video_codec_type", 2);
            }
            if (values.containsKey("media_video_size_index") == false)
            {
                values.put("media_video_size_index", 1);
            }
            if (values.containsKey("sms_service_center") == false)
            {
                // Inserted profiles get an empty service center unless the caller supplies one;
                // only the seeded profile and the upgrade step fill in a value.
                values.put("sms_service_center", "");
            }
            if (values.containsKey("prefered_messaging_protocol") == false)
            {
                values.put("prefered_messaging_protocol", 0);
            }
            
            if (values.containsKey("uuid") == false)
            {
                values.put("uuid", "");
            }
            if (values.containsKey("reg_id") == false)
            {
                values.put("reg_id", 0);
            }
            
            
            // Getting the writable database can itself trigger onCreate or onUpgrade on the first
            // access.
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // profile_name is always present by now, so the null-column hack never applies.
            long rowId = db.insert(PROFILES_TABLE_NAME, "profile_name", values);
            // SQLiteDatabase.insert returns -1 on failure. That case skips the return and reaches
            // the SQLException after the branches.
            if (rowId > 0)
            {
                // The returned URI is ClientSettings.Profiles.CONTENT_URI with the new row id
                // appended, and observers are notified on that URI rather than on the request URI.
                Uri profileUri = ContentUris.withAppendedId(ClientSettings.Profiles.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(profileUri, null);
                return profileUri;
            }
        } 
        else if (code == RTCP_STATISTICS_DATA)
        {
    		// Statistics rows get no defaults: the caller's values are inserted as given, and a
    		// null argument is refused with IllegalArgumentException.
    		if (initialValues != null)
    		{
    			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    			// date_time_started is the null-column hack, so an empty but non-null
    			// ContentValues still inserts a row, with that column NULL.
    			long rowId = db.insert(RTCP_STATISTICS_TABLE_NAME, "date_time_started", initialValues);
    			if (rowId > 0)
    			{
    				// Built from ClientSettings.RTCPStatistics.CONTENT_URI plus the row id, and
    				// used both for the notification and as the return value.
    				Uri insertUri = ContentUris.withAppendedId(ClientSettings.RTCPStatistics.CONTENT_URI, rowId);
    				getContext().getContentResolver().notifyChange(insertUri, null);
    				return insertUri;
    			}
    		}
    		else
    		{
    			throw new IllegalArgumentException("Empty data inserted to  " + uri);
    		}
		} 
        else
        {
            // Reached for the general URI and for any URI the matcher does not recognise.
            throw new IllegalArgumentException("Unknown or unsupported INSERT URI " + uri);
        }

        // Reached only when a supported insert returned a row id of 0 or less.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs)
    {
        // The writable database is opened before the URI is checked, so even a rejected URI can
        // cause the file to be created or upgraded.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        int count;
        // Deletes are allowed on profiles and statistics only; the general row cannot be removed
        // through the provider. A null where clause deletes every row of the chosen table.
        switch (clientSettingsUriMatcher.match(uri))
        {
            case ALL_CLIENT_PROFILES_DATA:
                count = db.delete(PROFILES_TABLE_NAME, where, whereArgs);
                break;
            case RTCP_STATISTICS_DATA:
    			count = db.delete(RTCP_STATISTICS_TABLE_NAME, where, whereArgs);
    			break;
            default:
                throw new IllegalArgumentException("Unknown or unsupported delete URI " + uri);
        }

        // The notification goes to the request URI whatever the count, including 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
    {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        int count;
        // Unlike delete, update accepts all three tables, including the general row. The where
        // clause decides which rows change, and a null where changes every row of the table.
        switch (clientSettingsUriMatcher.match(uri))
        {
            case ALL_CLIENT_PROFILES_DATA:
                count = db.update(PROFILES_TABLE_NAME, values, where, whereArgs);
                break;
            case GROUP_GENERAL_DATA:
                count = db.update(GENERAL_TABLE_NAME, values, where, whereArgs);
                break;
            case RTCP_STATISTICS_DATA:
                count = db.update(RTCP_STATISTICS_TABLE_NAME, values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the table URI, such as cursors returned by query for it, are notified even
        // when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
