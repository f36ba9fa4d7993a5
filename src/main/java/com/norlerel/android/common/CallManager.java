package com.norlerel.android.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.mirilor.mobile.android.fgvoip.ActivityIntents;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.NotificationMgr;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.CallService;
import com.mirilor.mobile.android.fgvoipcommon.VoipServiceIntents;
import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls of the program: at most two (the first and the second, one of them active), each with
 * its party, state, hold flags and times. CallService keeps them up to date from the engine's
 * events (the static on* methods); the in-call screen reads them through an instance and asks for
 * changes through it, which go to CallService as requests. Every change is told to the screen by
 * the local broadcast InCallActions.CALL_UPDATE.
 */
public class CallManager {
	private static final String TAG = "CallManager";

	/** States of a call; the early actions get them through notifyCallStatus. */
	public static final int STATE_CALLING = 0;
	public static final int STATE_RINGING = 1;
	public static final int STATE_INCOMING = 2;
	public static final int STATE_CONNECTED = 3;

	private static final class Call {
		int sessionId;
		String number;
		String name;
		Bitmap photo;
		boolean incoming;
		boolean video;
		int state;
		long createdTime;
		long startTime;
		long startElapsed;
		boolean onHold;
		boolean heldByParty;
		List<CallParticipantInfo> participants;
		int maxParticipants;
	}

	private static final List<Call> sCalls = new ArrayList<Call>();
	private static int sActiveSessionId = -1;
	private static boolean sCallScreenBlocked;
	private static boolean sInviteHeld;
	private static boolean sAudioPlaying;
	private static String sAudioRecordingPath;
	private static Handler sHandler;

	private final Context mContext;

	public CallManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static boolean isCallInProgress() {
		return !sCalls.isEmpty();
	}

	/** The number of the active call's party, or null without a call. */
	public static String getInCallPartyNumber() {
		Call call = find(sActiveSessionId);
		return call != null ? call.number : null;
	}

	// ---- the engine's events, from CallService ----

	/**
	 * A new call: outgoing (calling) or incoming (ringing here). A conference call has its
	 * participants' numbers and the conference title for its party's name; the party of an
	 * ordinary call is looked up in the contacts.
	 */
	public static void onNewCall(int sessionId, String number, boolean incoming, boolean video,
			List<String> participants, int maxParticipants) {
		Call call = new Call();
		call.sessionId = sessionId;
		call.number = number;
		call.incoming = incoming;
		call.video = video;
		call.state = incoming ? STATE_INCOMING : STATE_CALLING;
		call.createdTime = System.currentTimeMillis();
		if (participants != null) {
			call.participants = new ArrayList<CallParticipantInfo>();
			for (String participant : participants)
				call.participants.add(new CallParticipantInfo(lookup(participant).displayName, participant, 0, null));
			call.maxParticipants = maxParticipants;
			call.name = FgVoIP.getInstance().getString(R.string.call_screen_conference_title);
		} else {
			ContactLookup contact = lookup(number);
			call.name = contact.displayName;
			call.photo = contact.photo;
		}
		// A new call becomes the active one and puts the other on hold.
		Call other = find(sActiveSessionId);
		sCalls.add(call);
		sActiveSessionId = sessionId;
		sAudioPlaying = false;
		if (incoming)
			CallNotifier.getInstance().startPlayingRingtone();
		else if (other != null && other.state == STATE_CONNECTED && !other.onHold)
			request(VoipServiceIntents.CALL_HOLD_REQ, other.sessionId);
		update();
	}

	public static void onRinging(int sessionId) {
		setState(sessionId, STATE_RINGING);
	}

	public static void onConnected(int sessionId) {
		Call call = find(sessionId);
		if (call != null && call.state != STATE_CONNECTED) {
			call.startTime = System.currentTimeMillis();
			call.startElapsed = SystemClock.elapsedRealtime();
			if (call.incoming)
				CallNotifier.getInstance().stopPlayingRingtone();
		}
		setState(sessionId, STATE_CONNECTED);
	}

	/** A hold changed: ours (byUs) or the other party's. */
	public static void onHoldChanged(int sessionId, boolean byUs, boolean on) {
		Call call = find(sessionId);
		if (call == null)
			return;
		if (byUs) {
			call.onHold = on;
			// Resuming a call makes it the active one.
			if (!on)
				sActiveSessionId = sessionId;
		} else {
			call.heldByParty = on;
		}
		update();
	}

	/**
	 * The call is over: answered or not, it goes to the call log, and the other call, if any,
	 * becomes the active one.
	 */
	public static void onCallEnded(int sessionId) {
		Call call = find(sessionId);
		if (call == null)
			return;
		sCalls.remove(call);
		if (call.incoming && call.state == STATE_INCOMING)
			CallNotifier.getInstance().stopPlayingRingtone();
		int type;
		if (!call.incoming)
			type = CallLog.Calls.OUTGOING_TYPE;
		else if (call.startTime > 0)
			type = CallLog.Calls.INCOMING_TYPE;
		else
			type = CallLog.Calls.MISSED_TYPE;
		long duration = call.startTime > 0 ? (SystemClock.elapsedRealtime() - call.startElapsed) / 1000 : 0;
		Log.d(TAG, "call ended: " + call.number + " type " + type + " duration " + duration);
		if (call.participants == null) {
			CallLogWriter.write(call.number, call.name, type, call.createdTime, duration, sAudioRecordingPath, null);
		} else {
			for (CallParticipantInfo participant : call.participants)
				CallLogWriter.write(participant.getNumber(), participant.getName(), type, call.createdTime, duration, null, null);
		}
		if (sActiveSessionId == sessionId)
			sActiveSessionId = sCalls.isEmpty() ? -1 : sCalls.get(sCalls.size() - 1).sessionId;
		if (sCalls.isEmpty()) {
			sCallScreenBlocked = false;
			sInviteHeld = false;
			sAudioRecordingPath = null;
			NotificationMgr.getDefault().cancelInCallNotification();
		}
		update();
	}

	private static void setState(int sessionId, int state) {
		Call call = find(sessionId);
		if (call != null) {
			call.state = state;
			update();
		}
	}

	private static Call find(int sessionId) {
		for (Call call : sCalls)
			if (call.sessionId == sessionId)
				return call;
		return null;
	}

	private static ContactLookup lookup(String number) {
		return PhoneNumberLookupUtils.getNameAndAvatarFromPhoneNumber(FgVoIP.getInstance(), number);
	}

	/** Tells the screen, and the in-call notification, of the active call's news. */
	private static void update() {
		Call call = find(sActiveSessionId);
		if (call != null)
			NotificationMgr.getDefault().updateInCallNotification(call.name, call.number, call.startTime,
					call.state == STATE_INCOMING, call.state == STATE_CONNECTED, call.onHold, call.video);
		LocalBroadcastManager.getInstance(FgVoIP.getInstance())
				.sendBroadcast(new Intent(ActivityIntents.InCallActions.CALL_UPDATE));
	}

	private static void request(String action, int sessionId) {
		Context context = FgVoIP.getInstance();
		context.startService(new Intent(context, CallService.class).setAction(action)
				.putExtra(VoipServiceIntents.EXTRA_SESSION_ID, sessionId));
	}

	// ---- the in-call screen's view of the calls ----

	private Call first() {
		return sCalls.isEmpty() ? null : sCalls.get(0);
	}

	private Call second() {
		return sCalls.size() < 2 ? null : sCalls.get(1);
	}

	private Call active() {
		return find(sActiveSessionId);
	}

	public int getNumberOfCalls() {
		return sCalls.size();
	}

	public int getActiveCallSessionID() {
		return sActiveSessionId;
	}

	public int getFirstCallSessionID() {
		return first() != null ? first().sessionId : -1;
	}

	/** The state of the active call (STATE_*), or -1 without a call. */
	public int getActiveCallState() {
		return active() != null ? active().state : -1;
	}

	public boolean isActiveCallVideo() {
		return active() != null && active().video;
	}

	public boolean isActiveCallConference() {
		return active() != null && active().participants != null;
	}

	public String getActiveCallPartyName() {
		return active() != null ? active().name : null;
	}

	public String getActiveCallPartyNumber() {
		return active() != null ? active().number : null;
	}

	public Bitmap getActiveCallPartyPhoto() {
		return active() != null ? active().photo : null;
	}

	public String getFirstCallPartyName() {
		return first() != null ? first().name : null;
	}

	/** The first call's party; a conference's is its first participant. */
	public String getFirstCallPartyNumber() {
		if (first() != null && first().participants != null)
			return first().participants.get(0).getNumber();
		return first() != null ? first().number : null;
	}

	public Bitmap getFirstCallPartyPhoto() {
		return first() != null ? first().photo : null;
	}

	public long getFirstCallStartTimestamp() {
		return first() != null ? first().startTime : 0;
	}

	public String getSecondCallPartyName() {
		return second() != null ? second().name : null;
	}

	public String getSecondCallPartyNumber() {
		return second() != null ? second().number : null;
	}

	public Bitmap getSecondCallPartyPhoto() {
		return second() != null ? second().photo : null;
	}

	public long getSecondCallStartTimestamp() {
		return second() != null ? second().startTime : 0;
	}

	/** A copy: the call card appends its placeholders to it. */
	public List<CallParticipantInfo> getFirstCallConferenceParticipants() {
		return first() != null && first().participants != null
				? new ArrayList<CallParticipantInfo>(first().participants) : null;
	}

	public int getFirstCallConferenceMaxParticipants() {
		return first() != null ? first().maxParticipants : 0;
	}

	/** Our hold of the active call. */
	public boolean isCallOnHold() {
		return active() != null && active().onHold;
	}

	/** Our hold of the other call, the one that is not active. */
	public boolean isOtherCallOnHold() {
		Call other = active() == first() ? second() : first();
		return other != null && other.onHold;
	}

	public boolean isHeldByFirstParty() {
		return first() != null && first().heldByParty;
	}

	public boolean isHeldBySecondParty() {
		return second() != null && second().heldByParty;
	}

	/** The active call's duration, from its start to now, as m:ss or h:mm:ss. */
	public String getCallDurationString() {
		Call call = active();
		if (call == null || call.startTime == 0)
			return DateUtils.formatElapsedTime(0);
		return DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - call.startElapsed) / 1000);
	}

	/** Restarts the active call's duration from now. */
	public void setCallStartTime() {
		if (active() != null) {
			active().startTime = System.currentTimeMillis();
			active().startElapsed = SystemClock.elapsedRealtime();
		}
	}

	public boolean isCallScreenBlocked() {
		return sCallScreenBlocked;
	}

	/** While blocked, the screen takes no answer, reject or end (an early-action clip is on). */
	public void setCallScreenBlocked(boolean blocked) {
		sCallScreenBlocked = blocked;
		update();
	}

	/**
	 * While an early-action clip records, the outgoing call's ringing is held back from the
	 * screen (hold, for timeoutMs at most), so that the clip goes when it is ready.
	 */
	public void sendInvite(boolean hold, int timeoutMs) {
		sInviteHeld = hold;
		if (sHandler == null)
			sHandler = new Handler(Looper.getMainLooper());
		sHandler.removeCallbacks(sReleaseInvite);
		if (hold)
			sHandler.postDelayed(sReleaseInvite, timeoutMs);
		update();
	}

	private static final Runnable sReleaseInvite = new Runnable() {
		@Override
		public void run() {
			sInviteHeld = false;
			update();
		}
	};

	/** True while the ringing of the outgoing call is held back from the screen. */
	public boolean isInviteHeld() {
		return sInviteHeld;
	}

	/** The incoming early-action clip; the call log keeps it with the call. */
	public void setAudioRecordingPath(String path) {
		sAudioRecordingPath = path;
		update();
	}

	/** An incoming clip has arrived: answering plays it first, even while it blocks the screen. */
	public boolean hasAudioRecording() {
		return sAudioRecordingPath != null;
	}

	/** The incoming call's clip is playing before the call is answered. */
	public void notifyAudioPlaying() {
		sAudioPlaying = true;
		update();
	}

	public boolean isAudioPlaying() {
		return sAudioPlaying;
	}

	// ---- requests, through CallService ----

	public void answerCall() {
		Call call = active();
		if (call != null && call.state == STATE_INCOMING) {
			CallNotifier.getInstance().stopPlayingRingtone();
			// The other call, if connected, is held as the waiting one is answered.
			Call other = call == first() ? second() : first();
			if (other != null && other.state == STATE_CONNECTED && !other.onHold)
				request(VoipServiceIntents.CALL_HOLD_REQ, other.sessionId);
			request(VoipServiceIntents.ACCEPT_INVITATION_REQ, call.sessionId);
		}
	}

	public void rejectCall() {
		Call call = active();
		if (call != null && call.state == STATE_INCOMING) {
			CallNotifier.getInstance().stopPlayingRingtone();
			request(VoipServiceIntents.REJECT_INVITATION_REQ, call.sessionId);
		}
	}

	/** Ends the active call; one that rings here is rejected. */
	public void endCall() {
		Call call = active();
		if (call == null)
			return;
		if (call.state == STATE_INCOMING)
			rejectCall();
		else
			request(VoipServiceIntents.CALL_TERMINATE_REQ, call.sessionId);
	}

	public void holdCall(boolean on) {
		Call call = active();
		if (call != null && call.state == STATE_CONNECTED)
			request(on ? VoipServiceIntents.CALL_HOLD_REQ : VoipServiceIntents.CALL_UNHOLD_REQ, call.sessionId);
	}

	/** Makes the other call the active one: the active one is held and the other resumed. */
	public void toggleCalls() {
		Call call = active();
		Call other = call == first() ? second() : first();
		if (call == null || other == null)
			return;
		if (!call.onHold)
			request(VoipServiceIntents.CALL_HOLD_REQ, call.sessionId);
		request(VoipServiceIntents.CALL_UNHOLD_REQ, other.sessionId);
	}

	/**
	 * Adds a call: the active call is held and the main screen opens to choose whom to call; the
	 * new call becomes the second call.
	 */
	public void addCall() {
		Call call = active();
		if (call == null || sCalls.size() > 1)
			return;
		if (call.state == STATE_CONNECTED && !call.onHold)
			request(VoipServiceIntents.CALL_HOLD_REQ, call.sessionId);
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		intent.putExtra(ActivityIntents.MainTabExtras.EXTRA_ON_HOLD_NAME, call.name != null ? call.name : call.number);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
