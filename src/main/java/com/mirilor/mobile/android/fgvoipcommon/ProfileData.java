/*
 * Gives typed get and set access to the settings of one VoIP profile, which live as named columns
 * in a store reached through ClientSettingsInterface. ProfileData holds the store handle and the
 * profile key. Each inner class groups one area of settings, and nearly every accessor forwards a
 * column name plus that shared key to the store's string or integer get and set calls. Nothing is
 * cached, so each call reads or writes the store directly. The inner objects read the outer key at
 * call time, so renaming the profile through setProfileID redirects all of them at once.
 * getDefaultContentValues builds the starting row for a new profile from the integer constants the
 * inner classes declare.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.content.ContentValues;

import com.mirilor.mobile.android.fgvoip.FgVoIP;

/**
 * The inner settings classes are non-static, so each instance is bound to one ProfileData and uses
 * its store handle and key.
 */
public class ProfileData
{
    /**
     * Each settings group is created once along with the profile and then reused; the group
     * getters below hand out these same instances, which hold no state of their own.
     */
    private AccountSettingsData m_AccountSettings = new AccountSettingsData();
    private SIPSettingsData m_SIPSettings = new SIPSettingsData();
    private RTPSettingsData m_RTPSettings = new RTPSettingsData();
    private SRTPSettingsData m_SRTPSettings = new SRTPSettingsData();
    private CallSettingsData m_CallSettings = new CallSettingsData();
    private NATSettingsData m_NATSettings = new NATSettingsData();
    private WifiSettingsData m_WifiSettings = new WifiSettingsData();
    private MediaSettingsData m_MediaSettings = new MediaSettingsData();
    private ATGSettingsData m_ATGSettings = new ATGSettingsData();
    private SMSSettingsData m_SMSSettings = new SMSSettingsData();
    /**
     * Store handle shared by every inner settings object; all reads and writes in this class go
     * through it.
     */
    private ClientSettingsInterface m_DataBaseInterface;
    /**
     * Key passed with every column lookup; getProfileID and setProfileID treat it as the
     * profile_name value, so it changes when the profile is renamed.
     */
    private String m_ProfileID;

    /**
     * Package-private and does no store access; it only keeps the handle and key that later
     * accessor calls use.
     */
    ProfileData(ClientSettingsInterface DBInterface, String ProfileID)
    {
        m_DataBaseInterface = DBInterface;
        m_ProfileID = ProfileID;
    }

    /**
     * Builds a column-to-default map for a new profile called name; it reads no fields and writes
     * nothing, so the caller decides where the row goes. The keys match the column names the
     * accessors use, but my_password, uuid, reg_id and the three srtp_ columns get no entry here.
     * Enumerated columns take the int constants of the inner classes, e.g. sip_transport gets
     * TRANSPORT_TCP, which is 0.
     */
    public ContentValues getDefaultContentValues(String name)
    {
        ContentValues defaultValues = new ContentValues();
        
        // Account settings
        defaultValues.put("profile_name", name);
        defaultValues.put("my_public_uri", "");
        defaultValues.put("my_private_uri", "");
        defaultValues.put("my_name", "");

        // SIP settings
        defaultValues.put("sip_proxy", "");
        // 5060 is the standard SIP port, while sip_local_port starts at 0.
        defaultValues.put("sip_port", 5060);
        defaultValues.put("sip_local_port", 0);
        defaultValues.put("sip_reg_exp_time", 120);
        // TCP transport, sip: URIs (URI_FORMAT_SIP is 1) and route use (USE_SIP_ROUTE is 1) are
        // the starting SIP choices.
        defaultValues.put("sip_transport", SIPSettingsData.TRANSPORT_TCP);
        defaultValues.put("sip_uri_format", SIPSettingsData.URI_FORMAT_SIP);
        defaultValues.put("sip_route", SIPSettingsData.USE_SIP_ROUTE);
        defaultValues.put("sip_user_agent", "");

        // RTP settings
        defaultValues.put("rtp_local_port", 0);
        defaultValues.put("rtp_decoder_timeout", 0);
        // RTCP is on by default (USE_RTCP is 1) while rtp_rtcp_period starts at 0.
        defaultValues.put("rtp_use_rtcp", RTPSettingsData.USE_RTCP);
        defaultValues.put("rtp_rtcp_period", 0);

        // Call settings
        defaultValues.put("call_uri_template", "");
        defaultValues.put("call_pickup_template", "");

        // NAT settings
        defaultValues.put("nat_traversal_mode", NATSettingsData.USE_LOCAL_ADDRESS);
        defaultValues.put("nat_stun_server", "");
        defaultValues.put("nat_stun_port", 0);
        defaultValues.put("nat_stun_query_mode", NATSettingsData.QUERY_SHORT);
        // nat_sip_keep_alive starts at 10 while the three tcp_keep_alive columns start at 0.
        defaultValues.put("nat_sip_keep_alive", 10);
        defaultValues.put("tcp_keep_alive_idle_time", 0);
        defaultValues.put("tcp_keep_alive_probe_time", 0);
        defaultValues.put("tcp_keep_alive_probes_count", 0);

        // Wifi related
        defaultValues.put("wifi_call_preference", WifiSettingsData.WIFI_ONLY);
        defaultValues.put("wifi_call_manual_selection", WifiSettingsData.WIFI_AUTOMATIC_SELECTION);
        // The upper weak threshold default of -80 sits 10 above the lower one of -90; the Wi-Fi
        // getters return them unchanged.
        defaultValues.put("wifi_weak_upper_threshold", -80);
        defaultValues.put("wifi_weak_lower_threshold", -90);
        defaultValues.put("wifi_weak_timeout", 3);


        //Media related
        defaultValues.put("media_codec_type", MediaSettingsData.CODEC_PCMU);
        defaultValues.put("media_codec_mode", 0);
        defaultValues.put("amr_format_octet_aligned", MediaSettingsData.IS_NOT_OCTET_ALIGNED);
        // Buffer marks start in descending order, with overflow 30 above high 20 above low 10; the
        // setters do not enforce this order.
        defaultValues.put("media_overflow_mark", 30);
        defaultValues.put("media_high_watermark", 20);
        defaultValues.put("media_low_watermark", 10);
        defaultValues.put("media_ati_on_off", MediaSettingsData.ATI_OFF);
        // This default goes into media_dtmf_signalization, a column that getDTMFSignalization does
        // not read.
        defaultValues.put("media_dtmf_signalization", MediaSettingsData.OUT_OF_BAND_SIGNALIZATION);
        defaultValues.put("media_alert_tone_volume", 0);

        //ATG related
        defaultValues.put("acid_string", "");
        // ATG starts off (ATG_STATE_OFF is 0) with an empty acid_string.
        defaultValues.put("atg_state", ATGSettingsData.ATG_STATE_OFF);

        // Where to route newly initiated calls
        defaultValues.put("outgoing_calling_preferences", CallSettingsData.ALWAYS_ASK_USER);


        // VIDEO_CODEC_VP8 (2) at size index VIDEO_SIZE_176_x_144 (1) are the starting video
        // settings.
        defaultValues.put("media_video_codec_type", MediaSettingsData.VIDEO_CODEC_VP8);
        defaultValues.put("media_video_size_index", MediaSettingsData.VIDEO_SIZE_176_x_144);

        //SMS related
        defaultValues.put("sms_service_center", "sip:447700900000@sms.example");
        // PREFERED_SIP_MESSAGE (0) is the starting messaging protocol, and sms_service_center gets
        // a fixed default string.
        defaultValues.put("prefered_messaging_protocol", SMSSettingsData.PREFERED_SIP_MESSAGE);

        
        // The map is only returned; nothing is stored by this method.
        return defaultValues;
    }

    /**
     * This getter and the other group getters below return the single instance made at
     * construction. That instance's methods read the store on each call, so a held reference sees
     * the current key and data.
     */
    public AccountSettingsData getAccountSettingsData()
    {
        return m_AccountSettings;
    }

    public SIPSettingsData getSIPSettingsData()
    {
        return m_SIPSettings;
    }

    public RTPSettingsData getRTPSettingsData()
    {
        return m_RTPSettings;
    }

    public SRTPSettingsData getSRTPSettingsData()
    {
        return m_SRTPSettings;
    }

    public CallSettingsData getCallSettingsData()
    {
        return m_CallSettings;
    }

    public NATSettingsData getNATSettingsData()
    {
        return m_NATSettings;
    }

    public WifiSettingsData getWifiSettingsData()
    {
        return m_WifiSettings;
    }

    public MediaSettingsData getMediaSettingsData()
    {
        return m_MediaSettings;
    }

    public ATGSettingsData getATGSettingsData()
    {
        return m_ATGSettings;
    }

    public SMSSettingsData getSMSSettingsData()
    {
        return m_SMSSettings;
    }
    
    public String getProfileID() 
    {
        // Looks up profile_name with the current key and keeps the result as the new key before
        // returning it, so this call writes the field as well as reading the store. Whatever the
        // store returns becomes the key for every later accessor call.
        m_ProfileID = m_DataBaseInterface.getProfileStringValue(m_ProfileID, "profile_name");
        return m_ProfileID;
    }
    
    public void setProfileID(String profileId) 
    {
        // The write must use the old key, before the field changes, so that it reaches the
        // existing row. Afterwards the field takes the new name, so the inner settings objects
        // address the renamed profile. Example: with key "A", setProfileID("B") writes
        // profile_name "B" under "A", and from then on every accessor uses "B".
        m_DataBaseInterface.setProfileStringValue(m_ProfileID, "profile_name", profileId);
        m_ProfileID = profileId;
    }        
    
    /**
     * Account identity and credentials. Like the other groups it has no fields and reads
     * m_DataBaseInterface and m_ProfileID from the enclosing ProfileData on each call.
     */
    public class AccountSettingsData
    {
        AccountSettingsData()
        {
        }

        public String getMyName()
        {
            // Reads and writes pass straight to the store; these accessors neither validate nor
            // cache.
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "my_name");
        }

        public void setMyName(String value)
        {
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "my_name", value);
        }

        public String getMyPublicURI()
        {
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "my_public_uri");
        }

        public void setMyPublicURI(String value)
        {
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "my_public_uri", value);
        }

        public String getMyPrivateURI()
        {
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "my_private_uri");
        }

        public void setMyPrivateURI(String value)
        {
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "my_private_uri", value);
        }

        public String getMyPassword()
        {
            // Returned as stored; my_password has no entry in getDefaultContentValues.
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "my_password");
        }

        public void setMyPassword(String value)
        {
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "my_password", value);
        }

        public String getUUID()
        {
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "uuid");
        }

        public void setUUID(String value)
        {
            // Null is turned into the empty string before storing, so uuid is never written as
            // null here; any non-null value, empty included, is stored as given.
            String uuidValue = "";
            if(value != null) 
            {
               uuidValue = value;
            }
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "uuid", uuidValue);
        }

        public int getRegID()
        {
            // reg_id is read as an int and has no default in getDefaultContentValues.
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "reg_id");
        }

        public void setRegID(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "reg_id", value);
        }
    }

    /**
     * SIP connection settings. The enumerated getters return the int constants declared at the end
     * of this class, and the setters store any int without checking it against them.
     */
    public class SIPSettingsData
    {
        SIPSettingsData()
        {
        }

        public String getProxy()
        {
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "sip_proxy");
        }

        public void setProxy(String value)
        {
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "sip_proxy", value);
        }

        public int getPort()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "sip_port");
        }

        public void setPort(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "sip_port", value);
        }

        public int getLocalPort()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "sip_local_port");
        }

        public void setLocalPort(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "sip_local_port", value);
        }

        public int getRegExpTime()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "sip_reg_exp_time");
        }

        public void setRegExpTime(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "sip_reg_exp_time", value);
        }

        /**
        * Returns one of the values: TRANSPORT_TCP, TRANSPORT_UDP, or TRANSPORT_TLS.
        */
        public int getTransportProtocol()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "sip_transport");
        }

        /**
        * Sets one of the values: TRANSPORT_TCP, TRANSPORT_UDP, or TRANSPORT_TLS.
        */
        public void setTransportProtocol(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "sip_transport", value);
        }

        /**
        * Returns one of the values: URI_FORMAT_SIP or URI_FORMAT_TEL.
        */
        public int getSipUriFormat()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "sip_uri_format");
        }

        /**
        * Sets one of the values: URI_FORMAT_SIP or URI_FORMAT_TEL.
        */
        public void setSipUriFormat(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "sip_uri_format", value);
        }

        /**
        * Returns one of the values: USE_SIP_ROUTE, DO_NOT_USE_SIP_ROUTE.
        */
        public int getUseRoute()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "sip_route");
        }

        /**
        * Sets one of the values: USE_SIP_ROUTE, DO_NOT_USE_SIP_ROUTE.
        */
        public void setUseRoute(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "sip_route", value);
        }

        /**
        * Returns the SIP user agent string.
        */
        public String getUserAgent()
        {
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "sip_user_agent");
        }

        /**
        * Sets the SIP user agent string.
        */
        public void setUserAgent(String value)
        {
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "sip_user_agent", value);
        }

        /**
        * Possible values of the <code>int getTransportProtocol()</code> function.
        */
        public static final int  TRANSPORT_TCP = 0;

        /**
         * TRANSPORT_TCP, TRANSPORT_UDP and TRANSPORT_TLS are stored as 0, 1 and 2 in the
         * sip_transport column.
         */
        public static final int  TRANSPORT_UDP = 1;

        public static final int  TRANSPORT_TLS  = 2;

        /**
        * Possible values of the <code>int getSipUriFormat()</code> function.
        */
        public static final int  URI_FORMAT_TEL = 0;

        /**
         * TEL is 0 and SIP is 1, so the default URI_FORMAT_SIP stores 1, not 0.
         */
        public static final int  URI_FORMAT_SIP = 1;

        /**
        * Possible values of the <code>getUseRoute()</code> function.
        */
        public static final int  USE_SIP_ROUTE = 1;

        /**
         * Route use is stored as 1 and non-use as 0.
         */
        public static final int  DO_NOT_USE_SIP_ROUTE = 0;
    }

    /**
     * RTP media settings, all kept as ints; rtp_use_rtcp holds USE_RTCP or DO_NOT_USE_RTCP from
     * the constants below.
     */
    public class RTPSettingsData
    {
        RTPSettingsData()
        {
        }

        public int getLocalPort()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "rtp_local_port");
        }

        public void setLocalPort(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "rtp_local_port", value);
        }

        public int getDecoderTimeout()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "rtp_decoder_timeout");
        }

        public void setDecoderTimeout(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "rtp_decoder_timeout", value);
        }

        public int getUseRTCP()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "rtp_use_rtcp");
        }

        public void setUseRTCP(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "rtp_use_rtcp", value);
        }

        public int getRTCPPeriod()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "rtp_rtcp_period");
        }

        public void setRTCPPeriod(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "rtp_rtcp_period", value);
        }

        /**
         * DO_NOT_USE_RTCP is 0 and USE_RTCP is 1, the value a new profile gets.
         */
        public static final int DO_NOT_USE_RTCP = 0;
        public static final int USE_RTCP = 1;
    }

    /**
     * Audio and video media settings. The codec, ATI, octet alignment, video size and video codec
     * columns hold the constants declared at the end of the class. getDTMFSignalization is the
     * only getter here that does not read the store.
     */
    public class MediaSettingsData
    {
        MediaSettingsData()
        {
        }

    
        /**
        * Current audio codec type.
        */
        public int getCodecType()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "media_codec_type");
        }

        /**
        * Set current codec type.
        */
        public void setCodecType(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "media_codec_type", value);
        }

        /**
        * Get active codec mode.
        */
        public int getCodecMode()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "media_codec_mode");
        }

        /**
        * Set active codec mode.
        */
        public void setCodecMode(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "media_codec_mode", value);
        }

        /**
         * amr_format_octet_aligned holds IS_OCTET_ALIGNED (1) or IS_NOT_OCTET_ALIGNED (0), and a
         * new profile starts at 0.
         */
        public void setAMRFormatOctetAligned(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "amr_format_octet_aligned", value);
        }

        public int getAMRFormatOctetAligned()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "amr_format_octet_aligned");
        }

        public int getOverflowMark()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "media_overflow_mark");
        }

        public void setOverflowMark(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "media_overflow_mark", value);
        }

        public int getHighWatermark()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "media_high_watermark");
        }

        public void setHighWatermark(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "media_high_watermark", value);
        }

        public int getLowWatermark()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "media_low_watermark");
        }

        public void setLowWatermark(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "media_low_watermark", value);
        }

        public int getATI()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "media_ati_on_off");
        }

        public void setATI(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "media_ati_on_off", value);
        }

        public int getDTMFSignalization()
        {
			// The result depends only on the application type reported by the FgVoIP singleton.
			// VToW gives OUT_OF_BAND_SIGNALIZATION (1), and any other type gives
			// IN_BAND_SIGNALIZATION (0). The media_dtmf_signalization column is not read, so a
			// value stored by setDTMFSignalization is not returned here.
			if((FgVoIP.getInstance().getApplicationType() == FgVoIP.ApplicationType.VToW))
			{
              return OUT_OF_BAND_SIGNALIZATION;
			} else {
			  return IN_BAND_SIGNALIZATION;
			}
        }

        public void setDTMFSignalization(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "media_dtmf_signalization", value);
        }

        public int getVideoCodecType()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "media_video_codec_type");
        }

        public void setVideoCodecType(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "media_video_codec_type", value);
        }

        public int getVideoSizeIndex()
        {
            // Index into the VIDEO_SIZE_ constants, from 0 for 160 by 120 up to 4 for 640 by 480.
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "media_video_size_index");
        }

        public void setVideoSizeIndex(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "media_video_size_index", value);
        }

        public int getAlertToneVolume()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "media_alert_tone_volume");
        }

        public void setAlertToneVolume(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "media_alert_tone_volume", value);
        }


        /**
         * PCMU 0, GSM 3, PCMA 8 and G729 18 equal the static RTP payload type numbers. CODEC_AMR
         * 96, CODEC_AMRWB 102, CODEC_GSM_EFR 105 and CODEC_OPUS 120 lie in the dynamic range 96 to
         * 127.
         */
        public static final int  CODEC_PCMU = 0;
        public static final int  CODEC_PCMA = 8;
        public static final int  CODEC_AMR = 96;
        public static final int  CODEC_GSM = 3;
        public static final int  CODEC_G729 = 18;
        public static final int  CODEC_AMRWB = 102;
        public static final int CODEC_GSM_EFR = 105;
        public static final int CODEC_OPUS = 120;


        /**
         * Values reported by getDTMFSignalization and accepted by setDTMFSignalization.
         */
        public static final int  IN_BAND_SIGNALIZATION = 0;
        public static final int  OUT_OF_BAND_SIGNALIZATION = 1;

        /**
         * ATI_OFF, ATI_ON_PASS and ATI_ON_TICK are the three values of media_ati_on_off, and 0 is
         * the new-profile default.
         */
        public static final int ATI_OFF = 0;
        public static final int ATI_ON_PASS = 1;
        public static final int ATI_ON_TICK = 2;


        public static final int  IS_OCTET_ALIGNED = 1;
        public static final int  IS_NOT_OCTET_ALIGNED = 0;

        /**
         * Sizes run from 0 to 4 in order of growing width and height.
         */
        public static final int  VIDEO_SIZE_160_x_120 = 0;
        public static final int  VIDEO_SIZE_176_x_144 = 1;
        public static final int  VIDEO_SIZE_320_x_240 = 2;
        public static final int  VIDEO_SIZE_352_x_288 = 3;
        public static final int  VIDEO_SIZE_640_x_480 = 4;


        /**
         * Values of media_video_codec_type; VP8 (2) is the new-profile default.
         */
        public static final int VIDEO_CODEC_H263 = 0;
        public static final int VIDEO_CODEC_H264 = 1;
        public static final int VIDEO_CODEC_VP8 = 2;
    }

    /**
     * Wi-Fi call routing settings. wifi_call_preference holds WIFI_ONLY, WIFI_PREFERRED or
     * CS_NETWORK_ONLY, and wifi_call_manual_selection holds the selection constants.
     */
    public class WifiSettingsData
    {
        WifiSettingsData()
        {
        }

        public int getWifiCallPreference()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "wifi_call_preference");
        }

        public void setWifiCallPreference(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "wifi_call_preference", value);
        }

        public int getWifiManualSelection()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "wifi_call_manual_selection");
        }

        public void setWifiManualSelection(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "wifi_call_manual_selection", value);
        }

        public int getWeakWifiLowerThreshold()
        {
            // The lower and upper weak thresholds are stored independently, and nothing in these
            // setters keeps lower below upper.
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "wifi_weak_lower_threshold");
        }

        public void setWeakWifiLowerThreshold(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "wifi_weak_lower_threshold", value);
        }

        public int getWeakWifiUpperThreshold()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "wifi_weak_upper_threshold");
        }

        public void setWeakWifiUpperThreshold(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "wifi_weak_upper_threshold", value);
        }

        public int getWeakWifiTimeout()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "wifi_weak_timeout");
        }

        public void setWeakWifiTimeout(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "wifi_weak_timeout", value);
        }

        public static final int WIFI_AUTOMATIC_SELECTION = 0;
        public static final int WIFI_MANUAL_SELECTION = 1;

        /**
         * WIFI_ONLY shares the value 0 with WIFI_AUTOMATIC_SELECTION, so the column, not the
         * number, tells which setting a 0 means.
         */
        public static final int  WIFI_ONLY = 0;
        public static final int  WIFI_PREFERRED = 1;
        public static final int CS_NETWORK_ONLY = 2;
    }

    /**
     * NAT traversal and keep-alive settings. nat_traversal_mode holds USE_LOCAL_ADDRESS, USE_STUN
     * or READ_SIP_VIA, and nat_stun_query_mode holds QUERY_SHORT or QUERY_COMPLETE.
     */
    public class NATSettingsData
    {
        NATSettingsData()
        {
        }

        public int getTraversalMode()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "nat_traversal_mode");
        }

        public void setTraversalMode(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "nat_traversal_mode", value);
        }

        public String getSTUNServer()
        {
            // The STUN server is a string, and the port is a separate int column; new profiles
            // start with an empty string and 0.
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "nat_stun_server");
        }

        public void setSTUNServer(String value)
        {
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "nat_stun_server", value);
        }

        public int getSTUNPort()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "nat_stun_port");
        }

        public void setSTUNPort(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "nat_stun_port", value);
        }

        public int getSTUNQueryMode()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "nat_stun_query_mode");
        }

        public void setSTUNQueryMode(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "nat_stun_query_mode", value);
        }

        public int getSIPKeepAlive()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "nat_sip_keep_alive");
        }

        public void setSIPKeepAlive(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "nat_sip_keep_alive", value);
        }

        public int getTcpKeepAliveIdleTime()
        {
            // The three tcp_keep_alive columns are plain ints that start at 0; they have no nat_
            // prefix but are reached through this group.
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "tcp_keep_alive_idle_time");
        }

        public void setTcpKeepAliveIdleTime(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "tcp_keep_alive_idle_time", value);
        }

        public int getTcpKeepAliveProbeTime()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "tcp_keep_alive_probe_time");
        }

        public void setTcpKeepAliveProbeTime(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "tcp_keep_alive_probe_time", value);
        }

        public int getTcpKeepAliveProbesCount()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "tcp_keep_alive_probes_count");
        }

        public void setTcpKeepAliveProbesCount(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "tcp_keep_alive_probes_count", value);
        }

        public static final int USE_LOCAL_ADDRESS = 0;
        public static final int USE_STUN = 1;
        public static final int READ_SIP_VIA = 2;

        public static final int QUERY_SHORT = 0;
        public static final int QUERY_COMPLETE = 1;
    }

    /**
     * Call templates and outgoing call routing for the profile, stored under the current key.
     */
    public class CallSettingsData
    {
        CallSettingsData()
        {
        }

        /**
        * Get the URI template for current profile.
        */
        public String getURITemplate()
        {
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "call_uri_template");
        }

        /**
        * Set the URI template for current profile.
        */
        public void setURITemplate(String value)
        {
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "call_uri_template", value);
        }

        /**
        * Get the Call pickup template for current profile.
        */
        public String getCallPickupTemplate()
        {
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "call_pickup_template");
        }

        /**
        * Set the Call pickup template for current profile.
        */
        public void setCallPickupTemplate(String value)
        {
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "call_pickup_template", value);
        }

        /**
        * Gets where to start a newly initiated call: Native phone, VoIP, or ask the user.
        */
        public int getOutgoingCallingPreference() {
            // Yields USE_NORLEREL_VOIP_IF_REGISTERED (0), USE_NATIVE_DIALER (1) or ALWAYS_ASK_USER
            // (2) when the stored value came from these constants; new profiles start at
            // ALWAYS_ASK_USER.
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "outgoing_calling_preferences");
        }

        /**
        * Sets where to start a newly initiated call: Native phone, VoIP, or ask the user.
        */
        public void setOutgoingCallingPreference(int value) {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "outgoing_calling_preferences", value);
        }

        public static final int  USE_NORLEREL_VOIP_IF_REGISTERED  = 0;
        public static final int USE_NATIVE_DIALER = 1;
        public static final int ALWAYS_ASK_USER = 2;

    }

    /**
     * SRTP settings. None of its three columns is filled by getDefaultContentValues, so a read
     * before the first write depends on how the store treats an absent value.
     */
    public class SRTPSettingsData
    {
        SRTPSettingsData()
        {
        }

        public int getSrtpMode()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "srtp_mode");
        }

        public void setSrtpMode(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "srtp_mode", value);
        }

        public int getSrtpEncryptionType()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "srtp_encryption_type");
        }

        public void setSrtpEncryptionType(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "srtp_encryption_type", value);
        }

        public int getSrtpAuthType()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "srtp_auth_type");
        }

        public void setSrtpAuthType(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "srtp_auth_type", value);
        }

        /**
         * srtp_mode holds DO_NOT_USE_SRTP (0) or USE_SRTP (1).
         */
        public static final int DO_NOT_USE_SRTP = 0;
        public static final int USE_SRTP = 1;

        /**
         * ENC_AES128 and AUTH_32bit are both 0, so a zero in either column selects them;
         * AUTH_80bit is 1.
         */
        public static final int ENC_AES128 = 0;

        public static final int AUTH_32bit = 0;
        public static final int AUTH_80bit = 1;
    }

    /**
     * acid_string and the on or off atg_state for the profile; atg_state holds ATG_STATE_OFF (0)
     * or ATG_STATE_ON (1).
     */
    public class ATGSettingsData
    {
        ATGSettingsData()
        {
        }

        public String getACIDString()
        {
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "acid_string");
        }

        public void setACIDString(String value)
        {
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "acid_string", value);
        }

        public int getATGState()
        {
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "atg_state");
        }

        public void setATGState(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "atg_state", value);
        }

        public static final int ATG_STATE_OFF = 0;
        public static final int ATG_STATE_ON = 1;
    }

    /**
     * SMS settings: the service center string and the preferred messaging protocol.
     */
    public class SMSSettingsData
    {

        SMSSettingsData()
        {
        }

        public String getServiceCenter()
        {
            return m_DataBaseInterface.getProfileStringValue(m_ProfileID, "sms_service_center");
        }

        public void setServiceCenter(String value)
        {
            // Stored as given; getDefaultContentValues supplies a fixed string for new profiles.
            m_DataBaseInterface.setProfileStringValue(m_ProfileID, "sms_service_center", value);
        }
        
        public int getPreferedMessagingProtocol()
        {
            // Yields PREFERED_SIP_MESSAGE (0) or PREFERED_LEGACY_SMS (1) when the stored value
            // came from these constants; new profiles start at PREFERED_SIP_MESSAGE.
            return m_DataBaseInterface.getProfileIntegerValue(m_ProfileID, "prefered_messaging_protocol");
        }
        
        public void setPreferedMessagingProtocol(int value)
        {
            m_DataBaseInterface.setProfileIntegerValue(m_ProfileID, "prefered_messaging_protocol", value);
        }

        public static final int PREFERED_SIP_MESSAGE = 0;
        public static final int PREFERED_LEGACY_SMS = 1;
    }
}
