/*
 * Stand-in for the native SIP/VoIP call engine (not to be had), which CallService and SpiritWrapper
 * drive. It keeps the registration state of this client with the SIP/IMS server and plays the
 * provisioning (sign-in) service of the activation. Answers come back asynchronously on the looper
 * of the thread that called init(), as the native engine's callbacks would.
 * Registration is answered from the request: it succeeds when an identity (a user part in the public
 * URI) and a server address are given, else it fails with the wrong-parameters error code.
 * Provisioning asks for the PIN, then accepts it and answers with the public URI of the given number.
 */
package com.mirilor.mobile.android.voipengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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

	/** Shuts the engine down: the registration ends without a confirmation. */
	public synchronized void exit() {
		mObserver = null;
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

	public synchronized Context getMediaContext() {
		return mMediaContext;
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
