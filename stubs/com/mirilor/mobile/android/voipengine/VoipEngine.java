/*
 * Stand-in for the native SIP/VoIP call engine (not to be had), which CallService and SpiritWrapper
 * drive. It keeps the registration state of this client with the SIP/IMS server and plays the
 * provisioning (sign-in) service of the activation. Answers come back asynchronously on the looper
 * of the thread that called init(), as the native engine's callbacks would.
 * Registration is answered from the request: it succeeds when an identity (a user part in the public
 * URI) and a server address are given, else it fails with the wrong-parameters error code.
 * Provisioning asks for the PIN, then accepts it and answers with the public URI of the given number.
 * Calls (no media is carried): an outgoing call rings, then connects when the far end answers, or ends
 * when it rejects or is busy; the far end* methods play the other party for the start and the tests.
 */
package com.mirilor.mobile.android.voipengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class VoipEngine {

	/** Error codes of the engine's confirmations (the codes that SIPError.loginStatusError maps). */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_ALREADY_LOGGED_IN = 2;
	public static final int ERROR_ALREADY_LOGGING_IN = 3;
	public static final int ERROR_NOT_LOGGED_IN = 5;
	public static final int ERROR_WRONG_PARAMETERS = 15;

	/** The engine's callbacks. */
	public interface Observer {
		void loginCnf(int errorCode, int reasonCode, boolean freshRegistration);

		void logoutCnf(int errorCode);

		void provisioningRequestPinInd();

		void provisioningSuccessInd(int version, int sipTransport, String sipProxy, int sipProxyPort,
				String publicId, String privateId, String password);

		void provisioningFailedInd(String error);
	}

	private static VoipEngine sInstance;

	private Observer mObserver;
	private Handler mHandler;
	private Context mMediaContext;
	private String mRegisteredUri;
	private boolean mRegistering;
	private String mProvisioningNumber;
	private String mProvisioningDomain;

	public static synchronized VoipEngine getInstance() {
		if (sInstance == null)
			sInstance = new VoipEngine();
		return sInstance;
	}

	public synchronized void init(Observer observer) {
		mObserver = observer;
		mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	/** Shuts the engine down: the registration ends without a confirmation, the calls with one. */
	public synchronized void exit() {
		for (Session session : mSessions)
			if (mCallObserver != null)
				mCallObserver.callEndedInd(session.id, 0);
		mObserver = null;
		mCallObserver = null;
		mSessions.clear();
		mRegisteredUri = null;
		mRegistering = false;
		mProvisioningNumber = null;
	}

	public synchronized boolean isInitialised() {
		return mObserver != null;
	}

	/** The media (TSM) factory needs a context of the screen that hosts the call views. */
	public synchronized void createTSMFactory(Context context) {
		mMediaContext = context;
	}

	public synchronized String getRegisteredUri() {
		return mRegisteredUri;
	}

	public synchronized void loginReq(final String publicUri, String privateId, String password,
			String serverAddress, int serverPort, int transport) {
		final int error;
		if (mRegisteredUri != null)
			error = ERROR_ALREADY_LOGGED_IN;
		else if (mRegistering)
			error = ERROR_ALREADY_LOGGING_IN;
		else if (TextUtils.isEmpty(userPart(publicUri)) || TextUtils.isEmpty(serverAddress))
			error = ERROR_WRONG_PARAMETERS;
		else
			error = ERROR_NONE;
		mRegistering = error == ERROR_NONE;
		post(new Runnable() {
			@Override
			public void run() {
				Observer observer;
				synchronized (VoipEngine.this) {
					if (error == ERROR_NONE) {
						if (!mRegistering)
							return; // exit() or logout came first
						mRegistering = false;
						mRegisteredUri = publicUri;
					}
					observer = mObserver;
				}
				if (observer != null)
					observer.loginCnf(error, 0, error == ERROR_NONE);
			}
		});
	}

	public synchronized void logoutReq() {
		final int error = (mRegisteredUri != null || mRegistering) ? ERROR_NONE : ERROR_NOT_LOGGED_IN;
		mRegisteredUri = null;
		mRegistering = false;
		post(new Runnable() {
			@Override
			public void run() {
				Observer observer = mObserver;
				if (observer != null)
					observer.logoutCnf(error);
			}
		});
	}

	/** The provisioning service: a number (and the operator's domain) starts a sign-in, which asks for the PIN. */
	public synchronized void startProvisioningReq(String number, String domain) {
		mProvisioningNumber = number == null ? null : number.replaceAll("[^0-9+]", "");
		mProvisioningDomain = domain;
		final boolean ok = !TextUtils.isEmpty(mProvisioningNumber) && !TextUtils.isEmpty(domain);
		post(new Runnable() {
			@Override
			public void run() {
				Observer observer = mObserver;
				if (observer == null)
					return;
				if (ok)
					observer.provisioningRequestPinInd();
				else
					observer.provisioningFailedInd("No phone number to activate");
			}
		});
	}

	/** The PIN (and the TAN received by SMS) for the pending sign-in. */
	public synchronized void provisioningAuthRes(final String pin, String tan) {
		final String number = mProvisioningNumber;
		final String domain = mProvisioningDomain;
		mProvisioningNumber = null;
		post(new Runnable() {
			@Override
			public void run() {
				Observer observer = mObserver;
				if (observer == null)
					return;
				if (number == null)
					observer.provisioningFailedInd("No activation in progress");
				else if (TextUtils.isEmpty(pin))
					observer.provisioningFailedInd("The PIN is missing");
				else
					observer.provisioningSuccessInd(1, -1, domain, 0, "sip:" + number + "@" + domain,
							number + "@" + domain, pin);
			}
		});
	}

	// ---- calls ----

	/** Reason codes of a call that ends (SIP status codes); 0 is a plain hang-up. */
	public static final int REASON_NOT_REGISTERED = 403;
	public static final int REASON_BUSY = 486;
	public static final int REASON_DECLINED = 603;
	/** The most parties a conference of the server takes. */
	public static final int CONFERENCE_MAX_PARTICIPANTS = 5;

	/** The engine's call events. */
	public interface CallObserver {
		void callRingingInd(int sessionId);

		void callConnectedInd(int sessionId);

		void callEndedInd(int sessionId, int reasonCode);

		void incomingCallInd(int sessionId, String number, boolean video);

		void callHoldCnf(int sessionId, boolean onHold);

		/** The far end put the call on hold or resumed it. */
		void callHoldedInd(int sessionId, boolean onHold);
	}

	/** A call: the far end's number (for a conference, its parties) and whether it was answered. */
	private static final class Session {
		final int id;
		final String number;
		final boolean incoming;
		boolean connected;

		Session(int id, String number, boolean incoming) {
			this.id = id;
			this.number = number;
			this.incoming = incoming;
		}
	}

	private CallObserver mCallObserver;
	private final List<Session> mSessions = new ArrayList<Session>();
	private int mNextSessionId = 1;

	public synchronized void setCallObserver(CallObserver observer) {
		mCallObserver = observer;
	}

	/**
	 * Calls a number: the far end rings and waits to answer or reject; it is busy when it is in a
	 * call with this client already. Without a registration the call ends at once.
	 */
	public synchronized int callInviteReq(String number, boolean video) {
		Session session = new Session(mNextSessionId++, number, false);
		if (mRegisteredUri == null)
			postCallEvent(session.id, REASON_NOT_REGISTERED);
		else if (findSession(number) != null)
			postCallEvent(session.id, REASON_BUSY);
		else {
			mSessions.add(session);
			postCallEvent(session.id, -1);
		}
		return session.id;
	}

	/** A conference of the given parties through the server: it rings and connects as one call. */
	public synchronized int conferenceCreateReq(List<String> participants) {
		return callInviteReq(TextUtils.join(",", participants), false);
	}

	public synchronized void callAcceptReq(int sessionId) {
		Session session = findSession(sessionId);
		if (session != null && session.incoming && !session.connected) {
			session.connected = true;
			postCallEvent(sessionId, 0);
		}
	}

	public synchronized void callRejectReq(int sessionId) {
		endSession(sessionId, REASON_DECLINED);
	}

	public synchronized void callTerminateReq(int sessionId) {
		endSession(sessionId, 0);
	}

	public synchronized void callHoldReq(final int sessionId, final boolean onHold) {
		if (findSession(sessionId) == null)
			return;
		post(new Runnable() {
			@Override
			public void run() {
				CallObserver observer = mCallObserver;
				if (observer != null)
					observer.callHoldCnf(sessionId, onHold);
			}
		});
	}

	// The far end, played for the start and the tests: it answers, rejects, hangs up, holds, calls.

	/** The far end of the last outgoing call that rings answers it; false without one. */
	public synchronized boolean farEndAnswer() {
		Session session = lastSession(false);
		if (session == null)
			return false;
		session.connected = true;
		postCallEvent(session.id, 0);
		return true;
	}

	public synchronized boolean farEndReject() {
		Session session = lastSession(false);
		return session != null && endSession(session.id, REASON_DECLINED);
	}

	/** The far end of the last call hangs up (or stops calling). */
	public synchronized boolean farEndHangUp() {
		return !mSessions.isEmpty() && endSession(mSessions.get(mSessions.size() - 1).id, 0);
	}

	public synchronized boolean farEndHold(final boolean onHold) {
		final Session session = lastSession(true);
		if (session == null)
			return false;
		post(new Runnable() {
			@Override
			public void run() {
				CallObserver observer = mCallObserver;
				if (observer != null)
					observer.callHoldedInd(session.id, onHold);
			}
		});
		return true;
	}

	/** A call from the number comes in; -1 while this client is not registered. */
	public synchronized int farEndCall(final String number, final boolean video) {
		if (mRegisteredUri == null)
			return -1;
		final Session session = new Session(mNextSessionId++, number, true);
		mSessions.add(session);
		post(new Runnable() {
			@Override
			public void run() {
				CallObserver observer = mCallObserver;
				if (observer != null)
					observer.incomingCallInd(session.id, number, video);
			}
		});
		return session.id;
	}

	private Session findSession(int sessionId) {
		for (Session session : mSessions)
			if (session.id == sessionId)
				return session;
		return null;
	}

	private Session findSession(String number) {
		for (Session session : mSessions)
			if (session.number.equals(number))
				return session;
		return null;
	}

	/** The last outgoing call that rings (connected false), or the last connected call. */
	private Session lastSession(boolean connected) {
		for (int i = mSessions.size() - 1; i >= 0; i--) {
			Session session = mSessions.get(i);
			if (session.connected == connected && (connected || !session.incoming))
				return session;
		}
		return null;
	}

	private boolean endSession(int sessionId, int reasonCode) {
		Session session = findSession(sessionId);
		if (session == null)
			return false;
		mSessions.remove(session);
		postCallEvent(sessionId, reasonCode);
		return true;
	}

	/** Tells the call's news: -1 rings, 0 on a live call connects, else (or 0 on an ended one) ends. */
	private void postCallEvent(final int sessionId, final int code) {
		post(new Runnable() {
			@Override
			public void run() {
				CallObserver observer;
				boolean live;
				synchronized (VoipEngine.this) {
					observer = mCallObserver;
					live = findSession(sessionId) != null;
				}
				if (observer == null)
					return;
				if (code == -1)
					observer.callRingingInd(sessionId);
				else if (code == 0 && live)
					observer.callConnectedInd(sessionId);
				else
					observer.callEndedInd(sessionId, code);
			}
		});
	}

	private void post(Runnable runnable) {
		if (mHandler == null)
			mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(runnable);
	}

	/** "sip:123@domain" gives "123"; a URI without a user part gives "". */
	private static String userPart(String uri) {
		if (uri == null)
			return "";
		String user = uri.replaceFirst("^(sip|sips|tel):", "");
		int at = user.indexOf('@');
		return at >= 0 ? user.substring(0, at) : user;
	}
}
