package com.mirilor.mobile.android.fgvoipcommon;

import android.content.ContentValues;

/**
 * One RTCP statistics record of a call, kept in the rtcpstatistics table and keyed by the call's
 * start date and time (date_time_started).
 */
public class RTCPStatisticsRecord
{
    private ClientSettingsInterface m_DataBaseInterface;
    private String m_DateTimeStarted;

    RTCPStatisticsRecord(ClientSettingsInterface DBInterface, String dateTimeStarted)
    {
        m_DataBaseInterface = DBInterface;
        m_DateTimeStarted = dateTimeStarted;
    }

    /**
     * Builds the initial row of a record: the key and zero statistics. The key column is what
     * ClientSettingsInterface.createRTCPStatisticsRecord probes to tell whether the record exists.
     */
    public ContentValues getDefaultContentValues(String dateTimeStarted)
    {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put(ClientSettings.RTCPStatistics.DATE_TIME_STARTED, dateTimeStarted);
        defaultValues.put(ClientSettings.RTCPStatistics.CODEC, "");
        defaultValues.put(ClientSettings.RTCPStatistics.FRAME_SIZE, 0);
        defaultValues.put(ClientSettings.RTCPStatistics.PBX_IP, "");
        defaultValues.put(ClientSettings.RTCPStatistics.CALL_DURATION, 0.0f);
        defaultValues.put(ClientSettings.RTCPStatistics.REMOTE_PACKETS_SENT_TOTAL, 0);
        defaultValues.put(ClientSettings.RTCPStatistics.LOCAL_PACKETS_LOST_AT_REMOTE, 0);
        defaultValues.put(ClientSettings.RTCPStatistics.REMOTE_SIDE_JITTER_AVERAGED, 0.0f);
        defaultValues.put(ClientSettings.RTCPStatistics.REMOTE_SIDE_JITTER_STANDARD_DEVIATION, 0.0f);
        defaultValues.put(ClientSettings.RTCPStatistics.LOCAL_PACKETS_SENT_TOTAL, 0);
        defaultValues.put(ClientSettings.RTCPStatistics.REMOTE_PACKETS_LOST_AT_LOCAL, 0);
        defaultValues.put(ClientSettings.RTCPStatistics.LOCAL_SIDE_JITTER_AVERAGED, 0.0f);
        defaultValues.put(ClientSettings.RTCPStatistics.LOCAL_SIDE_JITTER_STANDARD_DEVIATION, 0.0f);
        return defaultValues;
    }
}
