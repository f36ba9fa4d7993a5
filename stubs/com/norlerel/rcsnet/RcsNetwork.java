/*
 * Stand-in for the native presence engine (behind PresenceAdapter) and capability-discovery engine
 * (behind CapabilityDiscoveryAdapter), and for the RCS network they talk to. It knows which numbers
 * are RCS users and what they can do, as the other users' phones tell the network (the start and the
 * tests say so); any other number is not an RCS user. It keeps the presence each user publishes,
 * answers each request through the adapters' callbacks, and can deliver a presence-share invitation
 * and a contact's presence document from a given number.
 */
package com.norlerel.rcsnet;

import android.os.Handler;
import android.os.Looper;

import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.rcs.cd.Capabilities;
import com.norlerel.android.rcs.cd.CapabilityDiscoveryAdapter;
import com.norlerel.android.rcs.presence.PresenceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RcsNetwork {
	private static final RcsNetwork sInstance = new RcsNetwork();

	/** The RCS users: number (digits only) -> capability ordinals. */
	private final Map<String, int[]> mUsers = new HashMap<String, int[]>();
	/** Presence documents that users have published: number -> data. */
	private final Map<String, PresenceAdapter.PresenceData> mPresence = new HashMap<String, PresenceAdapter.PresenceData>();
	/** Watchers we have added (number -> access bits). */
	private final Map<String, Integer> mWatched = new HashMap<String, Integer>();
	private PresenceAdapter.PresenceData mMyPresence;
	private PresenceAdapter mPresenceAdapter;
	private CapabilityDiscoveryAdapter mCapabilityAdapter;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static RcsNetwork get() {
		return sInstance;
	}

	// ---- what the network is told by the other users' phones ----

	/** The number is an RCS user with these capabilities. */
	public void addRcsUser(String number, Capabilities... capabilities) {
		int[] ordinals = new int[capabilities.length];
		for (int i = 0; i < capabilities.length; i++)
			ordinals[i] = capabilities[i].ordinal();
		mUsers.put(MingleUtils.Number.removeNonNumericChars(number), ordinals);
	}

	/** The number publishes this presence; watchers that it allowed receive it. */
	public void publishPresenceOf(String number, boolean available, String note) {
		final String key = MingleUtils.Number.removeNonNumericChars(number);
		PresenceAdapter.PresenceData data = new PresenceAdapter.PresenceData();
		data.nOverWill = available ? PresenceAdapter.PM_WILL_WILLING : PresenceAdapter.PM_WILL_NOT_WILLING;
		data.strNote = note;
		mPresence.put(key, data);
		if (mWatched.containsKey(key))
			deliverPresence(key);
	}

	/** The number asks us to share presence with it. */
	public void inviteFrom(final String number, final String name) {
		final PresenceAdapter adapter = mPresenceAdapter;
		if (adapter == null)
			return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.shareRequestInd(uri(number), name);
			}
		});
	}

	/** What we published last, or null. */
	public PresenceAdapter.PresenceData getMyPresence() {
		return mMyPresence;
	}

	/** True while we watch (share presence with) the number. */
	public boolean isWatched(String number) {
		return mWatched.containsKey(MingleUtils.Number.removeNonNumericChars(number));
	}

	// ---- the presence engine ----

	public void presenceInit(final PresenceAdapter adapter) {
		mPresenceAdapter = adapter;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.initCnf(PresenceAdapter.PMRCS_OK);
			}
		});
	}

	public void presenceExit(PresenceAdapter adapter) {
		if (mPresenceAdapter == adapter)
			mPresenceAdapter = null;
	}

	public void updateUserListReq(final PresenceAdapter adapter, final String contactUri, int action, int accessTypes) {
		final String number = MingleUtils.Number.removeNonNumericChars(MingleUtils.Number.extractNumberFromUri(contactUri));
		final boolean known = mUsers.containsKey(number);
		if (action == PresenceAdapter.PM_RCS_USER_ADD && known)
			mWatched.put(number, accessTypes);
		else if (action == PresenceAdapter.PM_RCS_USER_REMOVE)
			mWatched.remove(number);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.updateUserListCnf(known ? PresenceAdapter.PMRCS_OK : PresenceAdapter.PMRCS_ERR_INVALID_PARAMETER, contactUri);
			}
		});
		if (known && mWatched.containsKey(number) && mPresence.containsKey(number))
			deliverPresence(number);
	}

	public void shareRequestRes(String contactUri, int decision, int willingness) {
		String number = MingleUtils.Number.removeNonNumericChars(MingleUtils.Number.extractNumberFromUri(contactUri));
		if ((willingness & PresenceAdapter.PM_RCS_ALLOW) != 0)
			mWatched.put(number, willingness);
		else
			mWatched.remove(number);
	}

	public void shareDataReq(final PresenceAdapter adapter, PresenceAdapter.PresenceData data) {
		mMyPresence = data;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.shareDataCnf(PresenceAdapter.PMRCS_OK);
			}
		});
	}

	private void deliverPresence(final String number) {
		final PresenceAdapter adapter = mPresenceAdapter;
		final PresenceAdapter.PresenceData d = mPresence.get(number);
		if (adapter == null || d == null)
			return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.sharedDataInd(uri(number), d.nOverWill, d.nTimeZone, d.strLocation, d.strIcon, d.strIconETag,
						d.strClass, d.strLink, d.strLinkLabel, d.strNote, d.strTimestamp, d.pActivity, d.pMood);
			}
		});
	}

	// ---- the capability-discovery engine ----

	public void capabilitiesInit(CapabilityDiscoveryAdapter adapter) {
		mCapabilityAdapter = adapter;
	}

	public void capabilitiesExit(CapabilityDiscoveryAdapter adapter) {
		if (mCapabilityAdapter == adapter)
			mCapabilityAdapter = null;
	}

	/** Answers each URI: an RCS user with its capabilities, any other number as not found. */
	public void queryCapabilitiesReq(final CapabilityDiscoveryAdapter adapter, int count, String[] uris) {
		final List<Runnable> answers = new ArrayList<Runnable>();
		for (int i = 0; i < count && i < uris.length; i++) {
			final String uri = uris[i];
			final int[] caps = mUsers.get(MingleUtils.Number.removeNonNumericChars(MingleUtils.Number.extractNumberFromUri(uri)));
			answers.add(new Runnable() {
				@Override
				public void run() {
					if (caps != null)
						adapter.queryCapabilitiesInd(CapabilityDiscoveryAdapter.Error.CD_OK.ordinal(), uri, true, caps.length, caps);
					else
						adapter.queryCapabilitiesInd(CapabilityDiscoveryAdapter.Error.CD_USER_NOT_FOUND.ordinal(), uri, false, 0, new int[0]);
				}
			});
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.queryCapabilitiesCnf(CapabilityDiscoveryAdapter.Error.CD_OK.ordinal());
				for (Runnable answer : answers)
					answer.run();
			}
		});
	}

	public void registerCapabilitiesReq(final CapabilityDiscoveryAdapter adapter, final int handle) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.registerCapabilitiesCnf(CapabilityDiscoveryAdapter.Error.CD_OK.ordinal());
			}
		});
	}

	public void enableCapabilityReq(final CapabilityDiscoveryAdapter adapter, final int handle, final boolean enable) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// as CapabilityDiscoveryService reads them: (error code, capability)
				if (enable)
					adapter.enableCapabilityCnf(CapabilityDiscoveryAdapter.Error.CD_OK.ordinal(), handle);
				else
					adapter.disableCapabilityCnf(CapabilityDiscoveryAdapter.Error.CD_OK.ordinal(), handle);
			}
		});
	}

	private static String uri(String number) {
		return "sip:" + MingleUtils.Number.removeNonNumericChars(number) + "@localhost";
	}
}
