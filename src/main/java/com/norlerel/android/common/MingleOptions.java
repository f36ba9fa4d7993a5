package com.norlerel.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norlerel.android.rcs.cd.CapabilityMimetypes;
import com.norlerel.android.rcs.cd.CapabilityServiceIntents;
import com.norlerel.android.rcs.presence.PresenceStorage;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The RCS options of this client (from the settings and my stored presence) and of other users: the capabilities that
 * capability discovery stored as data rows of their contacts (one row a capability, MIMETYPE from
 * CapabilityMimetypes, DATA1 the MSISDN), with requests for fresh ones and their change reports.
 */
public class MingleOptions {

	public interface CapabilityUpdateListener {
		void onCapabilityUpdate(String number);
	}

	private static MingleOptions sInstance;
	private final Map<CapabilityUpdateListener, BroadcastReceiver> mReceivers = new HashMap<CapabilityUpdateListener, BroadcastReceiver>();

	public static synchronized MingleOptions getInstance() {
		if (sInstance == null) {
			sInstance = new MingleOptions();
		}
		return sInstance;
	}

	public boolean hasRcsImCapability(Context context, String number) {
		return hasCapability(context, number, CapabilityMimetypes.MIME_OPERATION_MINGLE_IMSESSION);
	}

	public boolean hasRcsFtCapability(Context context, String number) {
		return hasCapability(context, number, CapabilityMimetypes.MIME_OPERATION_MINGLE_FILETRANSFER);
	}

	public boolean hasRcsCpmChatCapability(Context context, String number) {
		return hasCapability(context, number, CapabilityMimetypes.MIME_OPERATION_MINGLE_CPM_CHAT);
	}

	public boolean hasRcsCpmFtCapability(Context context, String number) {
		return hasCapability(context, number, CapabilityMimetypes.MIME_OPERATION_MINGLE_CPM_FT);
	}

	public boolean hasRcsCpmStandaloneCapability(Context context, String number) {
		return hasCapability(context, number, CapabilityMimetypes.MIME_OPERATION_MINGLE_CPM_STANDALONE_MSG);
	}

	public boolean hasRcsGeoLocPushCapability(Context context, String number) {
		return hasCapability(context, number, CapabilityMimetypes.MIME_OPERATION_MINGLE_GEO_PUSH);
	}

	public boolean hasRcsVideoCallCapability(Context context, String number) {
		return hasCapability(context, number, CapabilityMimetypes.MIME_OPERATION_MINGLE_VOIPVIDEO);
	}

	/** Asks capability discovery for the number's capabilities now (CapabilityDiscoveryService). */
	public void requestCapabilityUpdate(Context context, String number) {
		Intent intent = new Intent(CapabilityServiceIntents.CAPABILITY_SERVICE_QUERY_CAPABILITIES_REQ);
		intent.putExtra(CapabilityServiceIntents.EXTRA_CONTACT_PHONE_NUMBER, number);
		intent.putExtra(CapabilityServiceIntents.EXTRA_FORCE_UPDATE, true);
		context.sendBroadcast(intent);
	}

	/** The listener hears of each number whose capabilities changed, until it is removed. */
	public void addCapabilityUpdateListener(Context context, final CapabilityUpdateListener listener) {
		removeCapabilityUpdateListener(context, listener);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				listener.onCapabilityUpdate(intent.getStringExtra(CapabilityServiceIntents.EXTRA_CONTACT_PHONE_NUMBER));
			}
		};
		mReceivers.put(listener, receiver);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
				new IntentFilter(CapabilityServiceIntents.CAPABILITY_SERVICE_CAPABILITY_CHANGE_IND));
	}

	public void removeCapabilityUpdateListener(Context context, CapabilityUpdateListener listener) {
		BroadcastReceiver receiver = mReceivers.remove(listener);
		if (receiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		}
	}

	/** This client offers social presence. */
	public boolean isPresenceSupported() {
		return ClientSettingsInterface.Capabilities.getSocialPresenceEnabled();
	}

	/** The availability of my own presence, as last saved (MyPresenceFragment). */
	public boolean getMyPresenceAvailability(Context context) {
		return PresenceStorage.getInstance(context).loadMyPresenceInfo().isAvailability();
	}

	/** This client offers RCS chat or file transfer. */
	public boolean isRcsCapable() {
		return ClientSettingsInterface.Capabilities.getImSessionEnabled()
				|| ClientSettingsInterface.Capabilities.getCpmChatEnabled()
				|| ClientSettingsInterface.Capabilities.getFileTransferEnabled()
				|| ClientSettingsInterface.Capabilities.getCpmFtEnabled();
	}

	/** A contact data row of the capability for the number, written with or without "+". */
	private boolean hasCapability(Context context, String number, String mimetype) {
		String digits = MingleUtils.Number.removeNonNumericChars(MingleUtils.Number.extractNumberFromUri(number));
		if (TextUtils.isEmpty(digits)) {
			return false;
		}
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[] { Data._ID },
				Data.MIMETYPE + "=? AND " + Data.DATA1 + " IN (?,?,?)",
				new String[] { mimetype, digits, "+" + digits, number }, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
