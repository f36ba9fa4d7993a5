/*
 * Stand-in for the native push-to-talk engine behind PoC, and for the PoC server: a bridge that has
 * given its connection and user info logs in under its identity; a group advertisement sent to the
 * identity of another logged-in bridge reaches it. Each request is answered through PoC's callbacks
 * with PoC's codes.
 */
package com.mirilor.fgmagnet;

import com.mirilor.mobile.android.fgmag.PoC;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PoCEngine {
	private static final PoCEngine sInstance = new PoCEngine();

	private final Set<Object> mConnectionInfo = new HashSet<Object>();
	/** Bridge -> identity from its user info. */
	private final Map<Object, String> mIdentity = new HashMap<Object, String>();
	/** Logged-in identity -> bridge. */
	private final Map<String, Object> mLoggedIn = new HashMap<String, Object>();

	public static PoCEngine get() {
		return sInstance;
	}

	public void setConnectionInfoReq(Object bridge, String pubUri, int sipPort, String server) {
		boolean valid = !empty(pubUri) && !empty(server) && sipPort > 0 && sipPort < 65536;
		if (valid)
			mConnectionInfo.add(bridge);
		Bridge.callback(bridge, "setConnectionInfoCnf", valid ? PoC.ERR_OK : PoC.ERR_WRONG_PARAMETERS);
	}

	public void setUserInfoReq(Object bridge, String password, String identity) {
		boolean valid = !empty(identity) && password != null;
		if (valid)
			mIdentity.put(bridge, identity);
		Bridge.callback(bridge, "setUserInfoCnf", valid ? PoC.ERR_OK : PoC.ERR_WRONG_PARAMETERS);
	}

	public void loginReq(Object bridge) {
		String identity = mIdentity.get(bridge);
		int err;
		if (mLoggedIn.containsValue(bridge))
			err = PoC.ERR_ALREADY_LOGGED_IN;
		else if (identity == null || !mConnectionInfo.contains(bridge))
			err = PoC.ERR_WRONG_PARAMETERS;
		else if (mLoggedIn.containsKey(identity))
			err = PoC.ERR_AUTHENTICATION;
		else {
			mLoggedIn.put(identity, bridge);
			err = PoC.ERR_OK;
		}
		Bridge.callback(bridge, "loginCnf", err);
	}

	public void logoutReq(Object bridge) {
		boolean in = mLoggedIn.values().remove(bridge);
		Bridge.callback(bridge, "logoutCnf", in ? PoC.ERR_OK : PoC.ERR_NOT_LOGGED_IN,
				in ? PoC.REASON_CODE_USER_REQUESTED : PoC.REASON_CODE_UNKNOPWN);
	}

	public void groupAdSendReq(Object bridge, String groupName, String toName, String fromName, int adGroupType, String description) {
		Object to = toName == null ? null : mLoggedIn.get(toName);
		int err = !mLoggedIn.containsValue(bridge) ? PoC.ERR_NOT_LOGGED_IN : to == null ? PoC.ERR_SESSION_NOT_FOUND : PoC.ERR_OK;
		Bridge.callback(bridge, "groupAdSendCnf", err, groupName, toName, adGroupType, description);
		if (err == PoC.ERR_OK)
			Bridge.callback(to, "groupAdReceivedInd", groupName, toName, fromName, mIdentity.get(bridge), adGroupType, description);
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}
}
