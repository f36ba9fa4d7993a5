/*
 * Start intents from the app are matched by action in onStartCommand and passed to the engine,
 * whose callbacks update the static login state and send broadcasts. Login state and URI are kept
 * in static volatile fields so that other components, such as FgVoIP, can read them through the
 * static getters without binding. VPN state broadcasts start a login or logout. Call requests and
 * call events are recorded in CallManager, and the in-call screen is opened for new calls.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.mirilor.mobile.android.voipengine.VoipEngine;
import com.mirilor.mobile.android.fgvoip.ActivityIntents;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.common.CallManager;
import com.norlerel.android.common.Log;
import com.norlerel.android.settings.ClientSettingsDefaults;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.android.common.MingleUtils;

/**
 * The long-lived service that owns the call engine: it logs in to and out of the SIP/IMS server with
 * the active profile of the settings, runs the provisioning of the activation, and broadcasts the
 * login state. Requests come as start intents (see onStartCommand); the engine answers through
 * VoipEngine.Observer.
 */
public class CallService extends Service implements VoipEngine.Observer, VoipEngine.CallObserver {

	private static final String TAG = "CallService";

	/** Sent by the VPN (StrongSwanProxy) with the VpnState under "IntentActivationExtras.VpnState". */
	public enum VpnState { VPN_CONNECTED, VPN_DISCONNECTED, VPN_CONNECTION_ERROR }

	/**
	 * LOGGING_IN and LOGGING_OUT last from a request until the engine's confirmation callback.
	 */
	public enum LoginState { LOGGED_OUT, LOGGING_IN, LOGGED_IN, LOGGING_OUT }

	/**
	 * These are statics read from other threads and components, so they are volatile.
	 */
	private static volatile boolean sServiceActive = false;
	private static volatile boolean sServiceStopping = false;
	private static volatile LoginState sLoginState = LoginState.LOGGED_OUT;
	private static volatile String sLoggedInUri = null;

	private VoipEngine mEngine;
	/** The public URI of the last registration: another one means that the active profile changed. */
	private String mLastRegisteredUri;

	public static boolean isServiceActive() {
		return sServiceActive;
	}

	public static boolean isServiceStopping() {
		return sServiceStopping;
	}

	public static LoginState getLoginState() {
		return sLoginState;
	}

	/** The public URI this client is registered under ("sip:123@domain"), or null when logged out. */
	public static String getLoggedInUri() {
		return sLoggedInUri;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		mEngine = VoipEngine.getInstance();
		mEngine.init(this);
		mEngine.setCallObserver(this);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service.
		MingleUtils.registerPrivateReceiver(this, mVpnStateReceiver, new IntentFilter("com.norlerel.android.ActionVpnStateChanged"));
		// The active flag is set last, after the engine and receiver are ready.
		sServiceStopping = false;
		sServiceActive = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After a sticky restart the intent is null, which falls through every branch and only
		// brings the engine up.
		String action = intent != null ? intent.getAction() : null;
		Log.d(TAG, "onStartCommand " + action);
		if ("com.mirilor.mobile.android.voip.LoginToServerReq".equals(action)) {
			login();
		} else if ("com.mirilor.mobile.android.voip.LogoutFromServerReq".equals(action)) {
			logout();
		} else if ("ActivationActions.ActionStartInitialProvisioning".equals(action)) {
			// Without a number extra, the provisioning uses the SIM's MSISDN from the settings.
			String number = intent.getStringExtra("ActivationExtras.ExtraProvisioningNumber");
			mEngine.startProvisioningReq(number != null ? number : ClientSettingsInterface.General.getSimMsisdn(),
					ClientSettingsDefaults.SIP_DOMAIN_PUBLIC);
		} else if ("InternalIntents.ProvisioningAuthResponse".equals(action)) {
			mEngine.provisioningAuthRes(intent.getStringExtra("ActivationExtras.ExtraProvisioningPIN"),
					intent.getStringExtra("ActivationExtras.ExtraProvisioningTAN"));
		} else if (VoipServiceIntents.CALL_INVITE_REQ.equals(action) || VoipServiceIntents.VIDEO_CALL_INVITE_REQ.equals(action)) {
			callInvite(intent.getStringExtra(VoipServiceIntents.EXTRA_URI_TO_CALL), VoipServiceIntents.VIDEO_CALL_INVITE_REQ.equals(action));
		} else if (VoipServiceIntents.CALL_CONFERENCE_CREATE_ADHOC_REQ.equals(action)) {
			conferenceCreate(intent.getStringArrayListExtra(VoipServiceIntents.EXTRA_CONF_PARTICIPANTS));
		} else if (VoipServiceIntents.ACCEPT_INVITATION_REQ.equals(action)) {
			// A missing session id reaches the engine as -1.
			mEngine.callAcceptReq(intent.getIntExtra(VoipServiceIntents.EXTRA_SESSION_ID, -1));
		} else if (VoipServiceIntents.REJECT_INVITATION_REQ.equals(action)) {
			mEngine.callRejectReq(intent.getIntExtra(VoipServiceIntents.EXTRA_SESSION_ID, -1));
		} else if (VoipServiceIntents.CALL_TERMINATE_REQ.equals(action)) {
			mEngine.callTerminateReq(intent.getIntExtra(VoipServiceIntents.EXTRA_SESSION_ID, -1));
		} else if (VoipServiceIntents.CALL_HOLD_REQ.equals(action) || VoipServiceIntents.CALL_UNHOLD_REQ.equals(action)) {
			// Hold and unhold share one engine call, with true for hold.
			mEngine.callHoldReq(intent.getIntExtra(VoipServiceIntents.EXTRA_SESSION_ID, -1), VoipServiceIntents.CALL_HOLD_REQ.equals(action));
		}
		// "IntentActions.ActionNone" (and a restart without intent) only brings the engine up.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// The stopping flag is raised while teardown runs and is cleared together with the active
		// flag at the end.
		sServiceStopping = true;
		unregisterReceiver(mVpnStateReceiver);
		// This is read before the state is reset below; otherwise it would always be false.
		boolean wasLoggedIn = sLoginState != LoginState.LOGGED_OUT;
		mEngine.exit();
		setLoginState(LoginState.LOGGED_OUT, null);
		// The status broadcast is sent only if there was a login or a login in progress to end, so
		// a stop while logged out stays silent.
		if (wasLoggedIn)
			sendLoginStatusChanged(0, 0);
		sServiceActive = false;
		sServiceStopping = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Registers with the server of the active profile. */
	private void login() {
		String impu = ClientSettingsInterface.Profile.getIMPU();
		String[] sbcs = ClientSettingsInterface.SIP.getSbcFQDNS();
		// Only the first SBC entry is checked: for {"", "x"} the proxy is used.
		String server = sbcs != null && sbcs.length > 0 && !TextUtils.isEmpty(sbcs[0]) ? sbcs[0]
				: ClientSettingsInterface.SIP.getProxy();
		// Only LOGGED_OUT moves to LOGGING_IN. A login request while logged in keeps LOGGED_IN,
		// but loginReq is still sent.
		if (sLoginState == LoginState.LOGGED_OUT)
			setLoginState(LoginState.LOGGING_IN, null);
		mEngine.loginReq(impu, ClientSettingsInterface.Profile.getIMPI(), ClientSettingsInterface.Profile.getPassword(),
				server, ClientSettingsInterface.SIP.getPort(), ClientSettingsInterface.SIP.getTransport());
	}

	private void logout() {
		// The URI is kept during LOGGING_OUT and is cleared only by logoutCnf.
		if (sLoginState != LoginState.LOGGED_OUT)
			setLoginState(LoginState.LOGGING_OUT, sLoggedInUri);
		mEngine.logoutReq();
	}

	private static void setLoginState(LoginState state, String uri) {
		sLoginState = state;
		sLoggedInUri = uri;
	}

	/** The error code (and the SIP reason) go with a failure only. */
	private void sendLoginStatusChanged(int errorCode, int reasonCode) {
		Intent intent = new Intent("MainTabActions.LoginStatusChanged");
		// On success neither extra is present, so receivers can treat missing extras as "no
		// error".
		if (errorCode != 0 || reasonCode != 0) {
			intent.putExtra("extra_error_code", errorCode);
			intent.putExtra("extra_reason_code", reasonCode);
		}
		sendBroadcast(intent);
	}

	@Override
	public void loginCnf(int errorCode, int reasonCode, boolean freshRegistration) {
		Log.i(TAG, "loginCnf " + errorCode + "/" + reasonCode);
		// The profile-changed broadcast needs an earlier URI that differs. The first successful
		// login after the service starts never sends it, because mLastRegisteredUri is still null.
		if (errorCode == VoipEngine.ERROR_NONE) {
			String uri = mEngine.getRegisteredUri();
			setLoginState(LoginState.LOGGED_IN, uri);
			if (mLastRegisteredUri != null && !mLastRegisteredUri.equals(uri))
				sendBroadcast(new Intent("SettingsActions.ACTION_ACTIVE_PROFILE_CHANGED"));
			mLastRegisteredUri = uri;
		} else if (errorCode != VoipEngine.ERROR_ALREADY_LOGGED_IN && errorCode != VoipEngine.ERROR_ALREADY_LOGGING_IN) {
			setLoginState(LoginState.LOGGED_OUT, null);
		}
		// Two broadcasts go out: the detailed confirmation for the requester and the general
		// status change for the main screen.
		Intent cnf = new Intent("com.mirilor.mobile.android.voip.LoginToServerCnf");
		cnf.putExtra("extra_error_code", errorCode);
		cnf.putExtra("extra_reason_code", reasonCode);
		cnf.putExtra("extra_fresh_registration", freshRegistration);
		sendBroadcast(cnf);
		sendLoginStatusChanged(errorCode, reasonCode);
	}

	@Override
	public void logoutCnf(int errorCode) {
		Log.i(TAG, "logoutCnf " + errorCode);
		// Any logout confirmation, even one with an error code, leaves the state LOGGED_OUT.
		setLoginState(LoginState.LOGGED_OUT, null);
		Intent cnf = new Intent("com.mirilor.mobile.android.voip.LogoutFromServerCnf");
		cnf.putExtra("extra_error_code", errorCode);
		sendBroadcast(cnf);
		sendLoginStatusChanged(errorCode, 0);
	}

	@Override
	public void provisioningRequestPinInd() {
		// The provisioning results use the local broadcast manager, so they reach only receivers
		// in this process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ActivationActions.ActionProvisioningRequestPin"));
	}

	@Override
	public void provisioningSuccessInd(int version, int sipTransport, String sipProxy, int sipProxyPort,
			String publicId, String privateId, String password) {
		// The data is saved before the broadcasts, so receivers of the refresh and profile-changed
		// intents read the new settings.
		new NorlerelActivationInterface(this).saveProvisioningData(version, sipTransport, sipProxy, sipProxyPort,
				publicId, privateId, password);
		Intent success = new Intent("ActivationActions.ActionProvisioningSuccess");
		success.putExtra("ActivationExtras.ExtraVersion", version);
		success.putExtra("ActivationExtras.ExtraPublicURI", publicId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(success);
		sendBroadcast(new Intent("ActivationActions.ActionRefreshAfterProvisioning"));
		sendBroadcast(new Intent("SettingsActions.ACTION_ACTIVE_PROFILE_CHANGED"));
	}

	@Override
	public void provisioningFailedInd(String error) {
		Intent failed = new Intent("ActivationActions.ActionProvisioningFailed");
		failed.putExtra("ActivationExtras.ExtraError", error);
		LocalBroadcastManager.getInstance(this).sendBroadcast(failed);
	}

	// ---- the call part: calls through the engine, kept in CallManager, shown by the in-call screen ----

	private void callInvite(String number, boolean video) {
		// The engine's session id is recorded in CallManager before the in-call screen starts, so
		// the screen can find the call.
		CallManager.onNewCall(mEngine.callInviteReq(number, video), number, false, video, null, 0);
		startActivity(FgVoIP.getInstance().createInCallIntent().setAction(video
				? ActivityIntents.InCallActions.ACTION_OUTGOING_VIDEO_CALL : ActivityIntents.InCallActions.ACTION_OUTGOING_CALL));
	}

	private void conferenceCreate(java.util.List<String> participants) {
		// A conference has no single number; its participants and the engine's participant limit
		// are recorded instead.
		CallManager.onNewCall(mEngine.conferenceCreateReq(participants), null, false, false, participants,
				VoipEngine.CONFERENCE_MAX_PARTICIPANTS);
		startActivity(FgVoIP.getInstance().createInCallIntent().setAction(ActivityIntents.InCallActions.ACTION_CONFERENCE_CALL));
	}

	@Override
	public void incomingCallInd(int sessionId, String number, boolean video) {
		CallManager.onNewCall(sessionId, number, true, video, null, 0);
		startActivity(FgVoIP.getInstance().createInCallIntent().setAction(video
				? ActivityIntents.InCallActions.ACTION_INCOMING_VIDEO_CALL_IND : ActivityIntents.InCallActions.ACTION_INCOMING_CALL_IND));
	}

	@Override
	public void callRingingInd(int sessionId) {
		CallManager.onRinging(sessionId);
	}

	@Override
	public void callConnectedInd(int sessionId) {
		CallManager.onConnected(sessionId);
	}

	@Override
	public void callEndedInd(int sessionId, int reasonCode) {
		Log.i(TAG, "call " + sessionId + " ended: " + reasonCode);
		CallManager.onCallEnded(sessionId);
	}

	@Override
	public void callHoldCnf(int sessionId, boolean onHold) {
		// The second argument tells whose hold it is: true for our side here, false for the other
		// party in callHoldedInd.
		CallManager.onHoldChanged(sessionId, true, onHold);
	}

	@Override
	public void callHoldedInd(int sessionId, boolean onHold) {
		CallManager.onHoldChanged(sessionId, false, onHold);
	}

	/** The SIP registration runs through the VPN: it follows the tunnel up and down. */
	private final BroadcastReceiver mVpnStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Comparing with == works because a deserialized enum yields the same constant.
			Object state = intent.getSerializableExtra("IntentActivationExtras.VpnState");
			Log.i(TAG, "VPN state " + state);
			// A connected tunnel starts a login only when logged out. Any other state, including
			// an error or a missing extra, logs out only when logged in. Both LOGGING states are
			// left alone.
			if (state == VpnState.VPN_CONNECTED && sLoginState == LoginState.LOGGED_OUT)
				login();
			else if (state != VpnState.VPN_CONNECTED && sLoginState == LoginState.LOGGED_IN)
				logout();
		}
	};
}
