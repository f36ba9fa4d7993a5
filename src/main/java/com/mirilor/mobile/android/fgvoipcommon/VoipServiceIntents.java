/*
 * Defines the shared vocabulary of string keys that VoIP components use to talk to each other
 * through Android intents. Action strings name requests, confirmations and indications, and extra
 * keys name the values carried in each intent's bundle. Nothing here runs. A sender sets an action
 * and extras on an intent, and a receiver matches the action string exactly and then reads extras
 * under the same keys, so both sides must use the same constants. Changing any value breaks every
 * component still using the old string, with no compile error to warn of it.
 */
package com.mirilor.mobile.android.fgvoipcommon;

/**
 * Holds only static members and no state; refer to each member through the class name.
 */
public final class VoipServiceIntents {

	/**
	 * Action strings ending in Req name commands. Many share their stem with a Cnf action that
	 * names the reply, as this one does with LOGIN_TO_SERVER_CNF.
	 */
	public static final String LOGIN_TO_SERVER_REQ = "com.mirilor.mobile.android.voip.LoginToServerReq";
	public static final String LOGOUT_FROM_SERVER_REQ = "com.mirilor.mobile.android.voip.LogoutFromServerReq";
	public static final String CALL_INVITE_REQ = "com.mirilor.mobile.android.voip.CallInviteReq";
	public static final String REJECT_INVITATION_REQ = "com.mirilor.mobile.android.voip.RejectInvitationReq";
	public static final String ACCEPT_INVITATION_REQ = "com.mirilor.mobile.android.voip.AcceptInvitationReq";
	public static final String CALL_TERMINATE_REQ = "com.mirilor.mobile.android.voip.CallTerminateReq";	
	public static final String CALL_HOLD_REQ = "com.mirilor.mobile.android.voip.CallHoldReq";
	public static final String CALL_UNHOLD_REQ = "com.mirilor.mobile.android.voip.CallUnholdReq";
	public static final String MUTE_AUDIO_REQ = "com.mirilor.mobile.android.voip.MuteAudioReq";
	public static final String UNMUTE_AUDIO_REQ = "com.mirilor.mobile.android.voip.UnmuteAudioReq";
	public static final String VOLUME_CHANGE_REQ = "com.mirilor.mobile.android.voip.VolumeChangeReq";
	public static final String SEND_GENERIC_DTMF_REQ = "com.mirilor.mobile.android.voip.SendGenericDTMFReq";
	public static final String STOP_SENDING_GENERIC_DTMF_REQ = "com.mirilor.mobile.android.voip.StopSendingGenericDTMFReq";
	public static final String CALL_PARK_REQ = "com.mirilor.mobile.android.voip.CallParkReq";
	public static final String CALL_3WAY_REQ = "com.mirilor.mobile.android.voip.Call3WayReq";
	public static final String CALL_TOGGLE_REQ = "com.mirilor.mobile.android.voip.CallToggleReq";
	public static final String CALL_TRANSFER_REQ = "com.mirilor.mobile.android.voip.CallTransferReq";
	public static final String CALL_CONSULTATION_REQ = "com.mirilor.mobile.android.voip.CallConsultationReq";
	/**
	 * The value spells "Servicerelease" with a lower-case r, and matching is case-sensitive, so
	 * senders and receivers should both use this constant rather than retyping the literal.
	 */
	public static final String CALL_SERVICE_RELEASE_REQ = "com.mirilor.mobile.android.voip.CallServicereleaseReq";
	public static final String DND_TOGGLE_REQ = "com.mirilor.mobile.android.voip.DNDToggleReq";
	public static final String INVITE_CANCEL_REQ = "com.mirilor.mobile.android.voip.InviteCancelReq";
	/**
	 * A separate action from CALL_INVITE_REQ, so a receiver that filters on one of the two never
	 * sees intents sent with the other.
	 */
	public static final String VIDEO_CALL_INVITE_REQ = "com.mirilor.mobile.android.voip.VideoCallInviteReq";
	public static final String ADD_VIDEO_REQ = "com.mirilor.mobile.android.voip.AddVideoReq";
	public static final String REMOVE_VIDEO_REQ = "com.mirilor.mobile.android.voip.RemoveVideoReq";	
	public static final String CALL_VIDEO_CONSULTATION_REQ = "com.mirilor.mobile.android.voip.CallVideoConsultationReq";
	public static final String SWITCH_CAMERA_REQ = "com.mirilor.mobile.android.voip.SwitchCameraReq";
	/**
	 * This value ends in Cnf even though it sits among the requests. Only the string decides how a
	 * receiver treats it, not its place in this class.
	 */
	public static final String CALL_CONFERENCE_LEFT_PARTICIPANT_CNF = "com.mirilor.mobile.android.voip.CallConferenceLeftParticipantCnf";
	public static final String CALL_CONFERENCE_MERGE_CALL_TO_CONFERENCE_REQ = "com.mirilor.mobile.android.voip.CallConferenceMergeCallToConferenceReq";
	/**
	 * These conference-create values repeat the constant name in upper case instead of using the
	 * camel-case style of the other actions. The next-but-one value also drops the CALL_ prefix
	 * its constant name has. Receivers compare only the literal, so this has no effect as long as
	 * both sides use the constants.
	 */
	public static final String CALL_CONFERENCE_CREATE_ADHOC_REQ = "com.mirilor.mobile.android.voip.CALL_CONFERENCE_CREATE_ADHOC_REQ";
	public static final String CALL_CONFERENCE_CREATE_BY_MERGING_CALLS_REQ = "com.mirilor.mobile.android.voip.CALL_CONFERENCE_CREATE_BY_MERGING_CALLS_REQ";
	public static final String CALL_CONFERENCE_CREATE_BY_ADDING_CALL_REQ = "com.mirilor.mobile.android.voip.CONFERENCE_CREATE_BY_ADDING_CALL_REQ";
	public static final String CANCEL_INCOMING_CALL_INVITATION_TIMEOUT_REQ = "com.mirilor.mobile.android.voip.CancelIncomingCallInvitationTimeoutReq";
	public static final String QOS_MARK_REPORT_REQ = "com.mirilor.mobile.android.voip.QosMarkReportReq";
	public static final String QOS_REPORT_REQ = "com.mirilor.mobile.android.voip.QosReportReq";


	/**
	 * Here begin the Cnf and Ind actions. LOGOUT_FROM_SERVER_CNF and LOGOUT_FROM_SERVER_IND are
	 * distinct strings, so a receiver must register for both to see every kind of logout notice.
	 */
	public static final String LOGIN_TO_SERVER_CNF = "com.mirilor.mobile.android.voip.LoginToServerCnf";
	public static final String LOGOUT_FROM_SERVER_CNF = "com.mirilor.mobile.android.voip.LogoutFromServerCnf";
	public static final String INVITE_CANCEL_CNF = "com.mirilor.mobile.android.voip.InviteCancelCnf";
	public static final String LOGOUT_FROM_SERVER_IND = "com.mirilor.mobile.android.voip.LogoutFromServerInd";
	public static final String LOGIN_STARTED_IND = "com.mirilor.mobile.android.voip.LoginStartedInd";
	public static final String ACCEPT_INVITATION_CNF = "com.mirilor.mobile.android.voip.AcceptInvitationCnf";
	public static final String REJECT_INVITATION_CNF = "com.mirilor.mobile.android.voip.RejectInvitationCnf";
	public static final String CALL_TERMINATE_CNF = "com.mirilor.mobile.android.voip.CallTerminateCnf";
	public static final String CALL_HOLD_CNF = "com.mirilor.mobile.android.voip.CallHoldCnf";
	public static final String CALL_UNHOLD_CNF = "com.mirilor.mobile.android.voip.CallUnholdCnf";
	public static final String CALL_INVITE_CNF = "com.mirilor.mobile.android.voip.CallInviteCnf";
	public static final String MUTE_AUDIO_CNF = "com.mirilor.mobile.android.voip.MuteAudioCnf";
	public static final String UNMUTE_AUDIO_CNF = "com.mirilor.mobile.android.voip.UnmuteAudioCnf";
	public static final String VOLUME_CHANGE_CNF = "com.mirilor.mobile.android.voip.VolumeChangeCnf";
	public static final String MAIN_SCREEN_WAS_CLOSED_IND = "com.mirilor.mobile.android.voip.MainScreenWasClosedInd";
	/**
	 * The values spell "Holded" and "Unholded", and receivers must match them exactly as written.
	 */
	public static final String CALL_HOLDED_IND = "com.mirilor.mobile.android.voip.CallHoldedInd";
	public static final String CALL_UNHOLDED_IND = "com.mirilor.mobile.android.voip.CallUnholdedInd";
	public static final String PLAY_ALERT_TONE_IND = "com.mirilor.mobile.android.voip.PlayAlertToneInd";
	public static final String STOP_ALERT_TONE_IND = "com.mirilor.mobile.android.voip.StopAlertToneInd";

	public static final String ACTION_UPDATE_MESSAGING = "com.mirilor.mobile.android.voip.ActionUpdateMessaging";

	/**
	 * These three values use a different package prefix from every other action in this class, so
	 * a filter built from the prefix the others share will not match them.
	 */
	public static final String ACTION_CONNECTION_MANAGER_CALL_ENDED = "com.mitel.mobile.android.voip.ActionConnectionManagerCallEnded";
	public static final String ACTION_CONNECTION_MANAGER_CALL_STARTED = "com.mitel.mobile.android.voip.ActionConnectionManagerCallStarted";
	public static final String ACTION_CONNECTION_MANAGER_HANDOVER_REQUEST = "com.mitel.mobile.android.voip.ActionConnectionManagerHandoverRequest";

	public static final String INCOMING_CALL_CANCELED_IND = "com.mirilor.mobile.android.voip.IncomingCallCanceledInd";
	public static final String ATG_STATUS_IND = "com.mirilor.mobile.android.voip.AtgStatusInd";

	public static final String CALL_SERVICE_RELEASED_IND = "com.mirilor.mobile.android.voip.CallServiceReleasedInd";



	public static final String INCOMING_CALL_IND = "com.mirilor.mobile.android.voip.IncomingCallInd";
	public static final String INVITATION_ACCEPTED_IND = "com.mirilor.mobile.android.voip.InvitationAcceptedInd";
	public static final String INVITATION_REJECTED_IND = "com.mirilor.mobile.android.voip.InvitationRejectedInd";
	public static final String INVITATION_RINGING_IND = "com.mirilor.mobile.android.voip.InvitationRingingInd";
	public static final String INVITATION_SESSION_PROGRESS_IND = "com.mirilor.mobile.android.voip.InvitationSessionProgressInd";
	public static final String SESSION_ENDED_IND = "com.mirilor.mobile.android.voip.SessionEndedInd";



	public static final String UPDATE_AUDIO_MODE = "com.mirilor.mobile.android.voip.UpdateAudioMode";
	public static final String DND_TOGGLE_CNF = "com.mirilor.mobile.android.voip.DNDToggleCnf";
	public static final String CALL_PARK_CNF = "com.mirilor.mobile.android.voip.CallParkCnf";
	public static final String CALL_PARK_IND = "com.mirilor.mobile.android.voip.CallParkInd";
	public static final String SET_TRACE_LEVEL = "com.mirilor.mobile.android.voip.SetTraceLevel";
	public static final String ADD_VIDEO_CNF = "com.mirilor.mobile.android.voip.AddVideoCnf";
	public static final String REMOVE_VIDEO_CNF = "com.mirilor.mobile.android.voip.RemoveVideoCnf";
	public static final String VIDEO_ADDED_IND = "com.mirilor.mobile.android.voip.VideoAddedInd";
	public static final String VIDEO_REMOVED_IND = "com.mirilor.mobile.android.voip.VideoRemovedInd";
	public static final String VIDEO_SIZE_CHANGE_IND = "com.mirilor.mobile.android.voip.VideoSizeChangeInd";
	public static final String SHOULD_DISPLAY_VIDEO_VIEW_IND = "com.mirilor.mobile.android.voip.ShouldDisplayVideoViewInd";
	/**
	 * The only action in this class ending in Res. It shares its stem with
	 * SHOULD_DISPLAY_VIDEO_VIEW_IND, pairing a reply with that indication.
	 */
	public static final String SHOULD_DISPLAY_VIDEO_VIEW_RES = "com.mirilor.mobile.android.voip.ShouldDisplayVideoViewRes";	
	/**
	 * The value spells "Voideo" and has no Ind or Cnf suffix, unlike its neighbours; match it
	 * through the constant only.
	 */
	public static final String VIDEO_VIEW_SIZE_CHANGED = "com.mirilor.mobile.android.voip.VoideoViewSizeChanged";

	public static final String CALL_3WAY_CNF = "com.mirilor.mobile.android.voip.Call3WayCnf";
	public static final String CALL_TOGGLE_CNF = "com.mirilor.mobile.android.voip.CallToggleCnf";
	/**
	 * Carries the new session ID under EXTRA_CHANGED_SESSION_ID, which receivers holding the old
	 * EXTRA_SESSION_ID use to update their record of the call.
	 */
	public static final String SESSION_ID_CHANGED_IND = "com.mirilor.mobile.android.voip.SessionIdChangedInd";
	public static final String CALL_TRANSFER_CNF = "com.mirilor.mobile.android.voip.CallTransferCnf";
	public static final String CALL_CONSULTATION_CNF = "com.mirilor.mobile.android.voip.CallConsultationCnf";
	public static final String CALL_VIDEO_CONSULTATION_CNF = "com.mirilor.mobile.android.voip.CallVideoConsultationCnf";
	public static final String CALL_CONFERENCE_INFO_RECEIVED_IND = "com.mirilor.mobile.android.voip.CallConferenceInfoReceivedInd";
	public static final String CALL_CONFERENCE_MERGE_CALL_TO_CONFERENCE_CNF = "com.mirilor.mobile.android.voip.CallConferenceMergeCallToConferenceCnf";
	/**
	 * Like CALL_CONFERENCE_CREATE_ADHOC_REQ, this value repeats the constant name in upper case
	 * rather than the camel-case form.
	 */
	public static final String CALL_CONFERENCE_CREATE_ADHOC_CNF = "com.mirilor.mobile.android.voip.CALL_CONFERENCE_CREATE_ADHOC_CNF";
	public static final String CALL_UNPARK_IND = "com.mirilor.mobile.android.voip.CallUnparkInd";
	/**
	 * The two RTCP report indications. Their statistics are named by the EXTRA_RTCP_INFO keys, and
	 * EXTRA_IS_MY_REPORT tells which side produced each report.
	 */
	public static final String RTCP_SR_IND = "com.mirilor.mobile.android.voip.RtcpSRInd";
	public static final String RTCP_RR_IND = "com.mirilor.mobile.android.voip.RtcpRRInd";
	public static final String WIFI_SIGNAL_STRENGTH_IND = "com.mirilor.mobile.android.voip.WifiSignalStrengthInd";

	/**
	 * The login information to be send
	 */
	public static final String EXTRA_ACID = "extra_acid";
	/**
	 * Extra keys are short lower-case strings with no package prefix. They only need to be unique
	 * within one intent, so many actions can share a key such as EXTRA_SESSION_ID.
	 */
	public static final String EXTRA_DISPLAY_NAME = "extra_display_name";
	public static final String EXTRA_LOGIN = "extra_login";

	/**
	 * Additional application info that is send during login to server.
	 */
	public static final String EXTRA_ATG_APP_VER = "extra_atg_app_ver";

	/**
	 * The server status information
	 */
	public static final String EXTRA_VIDEO_CALL = "extra_video_call";
	public static final String EXTRA_REASON_PHRASE = "extra_reason_phrase";
	public static final String EXTRA_REASON_CODE = "extra_reason_code";
	/**
	 * Compare this value with ERR_OK. Zero means success, and any other number is a failure whose
	 * details may come with EXTRA_REASON_CODE and EXTRA_REASON_PHRASE.
	 */
	public static final String EXTRA_ERROR_CODE = "extra_error_code";
	public static final String EXTRA_TRACE_LEVEL = "extra_trace_level";
	public static final String EXTRA_TRACE_GROUP = "extra_trace_group";
	/**
	 * The size of a volume step and its direction are separate keys, so a volume intent needs both
	 * to describe one change.
	 */
	public static final String EXTRA_VOLUME_CHANGE_DB = "extra_volume_change_db";
	public static final String EXTRA_VOLUME_CHANGE_DIRECTION = "extra_volume_change_direction";
	/**
	 * The DTMF digits travel as one string rather than one intent per tone.
	 */
	public static final String EXTRA_DTMF_STRING = "extra_dtmf_string";
	public static final String EXTRA_BUSY_TONE_TYPE = "extra_busy_tone_type";

	// The session ID to identify the call
	public static final String EXTRA_SESSION_ID = "extra_session_id";

	// Session ID identifying the call. The session ID has changed and a new one is created for the call.
	public static final String EXTRA_CHANGED_SESSION_ID = "extra_changed_session_id";

	// A new session ID is created from an existing one. If an operation with the new session ID shall be
	// executed at that same call the original session id must be used. The new session ID will be updated
	// soon thereafter by an separate indication.
	public static final String EXTRA_ORIGINAL_SESSION_ID = "extra_original_session_id";		

	// Indicate that the full registration at VOIP server is required or not.
	public static final String EXTRA_FRESH_REGISTRATION = "extra_fresh_registration";

	// Indicate a call pickup invitation. As the call invitation intent is broadcasted use this extra to identify the correct intent.
	public static final String EXTRA_IS_CALL_PICKUP = "extra_is_call_pickup";

	// Indicate if a media session is active (has started) or not.
	public static final String EXTRA_MEDIA_ABOUT_TO_START = "extra_media_about_to_start";

	// Indicate that an invitation can be received by other application.
	public static final String EXTRA_IS_INVITED = "extra_is_invited";

	// Indicate that the recevied RTCP report was sent from our selfs. If false this is the remote side report received from peer.
	public static final String EXTRA_IS_MY_REPORT = "extra_is_my_report";

	// RTCP statistics
	public static final String EXTRA_RTCP_INFO_JITTER = "extra_rtcp_info_jitter";
	/**
	 * Fractional loss is a share of recent packets and cumulative loss is a running total. They
	 * are different units, so each has its own key and they should not be mixed when computed or
	 * shown.
	 */
	public static final String EXTRA_RTCP_INFO_FRACTIONAL_PACKET_LOSS = "extra_rtcp_info_fractional_packet_loss";
	public static final String EXTRA_RTCP_INFO_CUMULATIVE_PACKET_LOSS = "extra_rtcp_info_cumulative_packet_loss";
	public static final String EXTRA_RTCP_INFO_ROUND_TRIP_DELAY = "extra_rtcp_info_round_trip_delay";

	// Information for streamed video
	public static final String EXTRA_VIDEO_WIDTH = "extra_video_width";
	public static final String EXTRA_VIDEO_HEIGHT = "extra_video_height";
	/**
	 * The constant name ends in CHANNELID but the value is "extra_video_channel", so code that
	 * reads the literal must use this value, not the name.
	 */
	public static final String EXTRA_VIDEO_CHANNELID = "extra_video_channel";
	/**
	 * The view size is the on-screen area, kept apart from the stream size under EXTRA_VIDEO_WIDTH
	 * and EXTRA_VIDEO_HEIGHT, so a change in either is reported under its own pair of keys.
	 */
	public static final String EXTRA_VIDEO_VIEW_WIDTH = "extra_video_view_width";
	public static final String EXTRA_VIDEO_VIEW_HEIGHT = "extra_video_view_height";


	// Error code meaning success
	public static int ERR_OK = 0;	

	// Information for video calls
	public static final String EXTRA_URI_TO_CALL = "extra_uri_to_call";
	/**
	 * A different key from EXTRA_VIDEO_CALL, whose value is "extra_video_call". A flag stored
	 * under one is not found when reading the other.
	 */
	public static final String EXTRA_IS_VIDEO_CALL = "extra_is_video_call";
	public static final String EXTRA_IS_VIDEO_CALL_CAPABLE = "extra_is_video_call_capable";

	// Information for camera
	public static final String EXTRA_CAMERA_TYPE = "extra_camera_type";

	/**
	 * Stands alone among the call extras, with no matching action of its own in this class.
	 */
	public static final String EXTRA_STOP_RINGBACK = "extra_stop_ringback";


	/**
	 * The singular key holds one participant and the plural key the group. The names differ by one
	 * letter, so check which one a receiver reads.
	 */
	public static final String EXTRA_CONF_PARTICIPANT = "extra_conf_participant"; 
	public static final String EXTRA_CONF_PARTICIPANTS = "extra_conf_participants"; 
	public static final String EXTRA_CONF_PARTICIPANTS_AND_STATUSES = "extra_conf_participants_and_statuses";
	public static final String EXTRA_CONF_MAX_PARTICIPANTS = "extra_conf_max_participants";
	/**
	 * Held and active calls each have two keys, one for the session ID and one for the call URI,
	 * so either call can be named both ways.
	 */
	public static final String EXTRA_CONF_HELD_SESSION_ID = "extra_conf_held_session_id";
	public static final String EXTRA_CONF_ACTIVE_SESSION_ID = "extra_conf_active_session_id";
	
	public static final String EXTRA_CONF_HELD_CALL_URI = "extra_conf_held_call_uri";
	public static final String EXTRA_CONF_ACTIVE_CALL_URI = "extra_conf_active_call_uri";
	
	/**
	 * Call-waiting state, call-log type and codec name are separate keys, so one intent can carry
	 * any mix of them.
	 */
	public static final String EXTRA_CALL_WAITING = "extra_call_waiting";
	public static final String EXTRA_CALL_LOG_TYPE = "extra_call_log_type";
	public static final String EXTRA_CODEC_NAME = "extra_codec_name";
	
	/**
	 * EXTRA_JITTER is a different key from EXTRA_RTCP_INFO_JITTER. A jitter value stored under one
	 * is not found when reading the other.
	 */
	public static final String EXTRA_FRAME_SIZE_BYTES = "extra_frame_size_bytes";
	public static final String EXTRA_NR_PACKETS = "extra_nr_packets";
	public static final String EXTRA_JITTER = "extra_jitter";

	// Information for the WiFi signal
	public static final String EXTRA_WIFI_RSSI = "extra_wifi_rssi";
	/**
	 * RSSI and signal strength are separate keys, so WIFI_SIGNAL_STRENGTH_IND can carry both the
	 * raw reading and the strength value together.
	 */
	public static final String EXTRA_WIFI_SIGNAL_STRENGTH = "extra_wifi_signal_strength";

}
