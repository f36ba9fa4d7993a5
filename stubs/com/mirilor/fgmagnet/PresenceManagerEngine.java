/*
 * Stand-in for the native presence manager behind PM, and for the presence server it talks to: a
 * configured bridge logs in as sip:<private user>@<presence domain>, publishes the person data it
 * set, and subscribes to presentities; a subscription to a presentity that has published is answered
 * with a notify and its person data. Each request is answered through PM's callbacks with PM's codes.
 */
package com.mirilor.fgmagnet;

import com.mirilor.mobile.android.fgmag.PM;

import java.util.HashMap;
import java.util.Map;

public class PresenceManagerEngine {
	private static final PresenceManagerEngine sInstance = new PresenceManagerEngine();

	/** Bridge -> its logged-in presentity URI. */
	private final Map<Object, String> mLoggedIn = new HashMap<Object, String>();
	/** Bridge -> configured. */
	private final Map<Object, Boolean> mConfigured = new HashMap<Object, Boolean>();
	/** Bridge -> person data set for its next publish. */
	private final Map<Object, Object[]> mPersonData = new HashMap<Object, Object[]>();
	/** Presentity URI -> published person data. */
	private final Map<String, Object[]> mPublished = new HashMap<String, Object[]>();

	public static PresenceManagerEngine get() {
		return sInstance;
	}

	public void configReq(Object bridge, int sipTransport) {
		boolean valid = sipTransport >= PM.SIP_TRANSPORT_TCP && sipTransport <= PM.SIP_TRANSPORT_DEFAULT;
		if (valid)
			mConfigured.put(bridge, true);
		Bridge.callback(bridge, "configCnf", valid ? PM.ERR_OK : PM.ERR_INVALID_PARAMETER);
	}

	public void loginReq(Object bridge, String privateUser, String password, String presenceDomain) {
		int err;
		if (mLoggedIn.containsKey(bridge))
			err = PM.ERR_ALREADY_LOGGED_IN;
		else if (!mConfigured.containsKey(bridge))
			err = PM.ERR_ACTION_NOT_ALLOWED;
		else if (empty(privateUser) || password == null || empty(presenceDomain))
			err = PM.ERR_INVALID_PARAMETER;
		else {
			mLoggedIn.put(bridge, "sip:" + privateUser + "@" + presenceDomain);
			err = PM.ERR_OK;
		}
		Bridge.callback(bridge, "loginCnf", err);
	}

	public void logoutReq(Object bridge) {
		Bridge.callback(bridge, "logoutCnf", mLoggedIn.remove(bridge) == null ? PM.ERR_NOT_LOGGED_IN : PM.ERR_OK);
	}

	public void setPersonData(Object bridge, Object[] personData) {
		mPersonData.put(bridge, personData);
	}

	public void publishReq(Object bridge, boolean stop) {
		String uri = mLoggedIn.get(bridge);
		int err = uri == null ? PM.ERR_NOT_LOGGED_IN : PM.ERR_OK;
		if (uri != null) {
			if (stop)
				mPublished.remove(uri);
			else if (mPersonData.containsKey(bridge))
				mPublished.put(uri, mPersonData.get(bridge));
		}
		Bridge.callback(bridge, stop ? "publishStopCnf" : "publishCnf", err, err == PM.ERR_OK ? 200 : 0, 0);
	}

	public void subscribeReq(Object bridge, boolean watcherInfo, boolean piggybacked, int id, String uri, int expires) {
		int err = !mLoggedIn.containsKey(bridge) ? PM.ERR_NOT_LOGGED_IN : empty(uri) ? PM.ERR_INVALID_PARAMETER : PM.ERR_OK;
		Bridge.callback(bridge, "subscribeCnf", watcherInfo, piggybacked, id, err, uri, err == PM.ERR_OK ? expires : 0);
		Object[] data = err == PM.ERR_OK ? mPublished.get(uri) : null;
		if (data != null) {
			Bridge.callback(bridge, "notifyInd", uri, id);
			Bridge.callback(bridge, "setPresentity", PM.SUBSCRIPTION_TYPE_SINGLE_PRESENTITY, uri);
			Bridge.callback(bridge, "setPresentityPersonData", data);
		}
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}
}
