/*
 * Tracks callers waiting on capability changes for phone numbers and notifies each caller's
 * listener. Requests sit in a map keyed by the digits-only number, and start registers a local
 * receiver whose capability-change indications onUpdate matches against that map. Persistent
 * requests stay until stopMonitoring or stop. One-time requests leave after their first update, or
 * once expired through a Handler-posted runnable that reports onCapabilityTimeout.
 * scheduleTimeoutCallback keeps one pending post aimed at the earliest one-time expiry and is
 * re-run whenever the map changes.
 */
package com.norlerel.android.rcs.cd;

import static com.norlerel.android.rcs.cd.CapabilityServiceIntents.CAPABILITY_SERVICE_CAPABILITY_CHANGE_IND;
import static com.norlerel.android.rcs.cd.CapabilityServiceIntents.CAPABILITY_SERVICE_QUERY_CAPABILITIES_REQ;
import static com.norlerel.android.rcs.cd.CapabilityServiceIntents.EXTRA_CONTACT_PHONE_NUMBER;
import static com.norlerel.android.rcs.cd.CapabilityServiceIntents.EXTRA_FORCE_UPDATE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.rcs.contacts.ContactsCollection;
import com.norlerel.android.rcs.contacts.RcseContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapabilityMonitor {
    /**
     * Six seconds, given in the milliseconds that requestOneTimeCapabilityUpdate's timeout
     * argument takes.
     */
    public static final long DEFAULT_ONE_TIME_REQUEST_TIMEOUT_MILISECONDS = 6000;
    private static final String TAG = "CapabilityMonitor";
    private static final boolean DEBUG = true;

    private Context mContext = null;
    private Handler mHandler = null;

    /**
     * origNumber is the caller's own text, handed back to listeners. number is the map key, and
     * expiryTime matters only when oneTimeRequest is true.
     */
    private static class CapabilityMonitorRequest {
        public String origNumber = null;
        public String number = null;
        public boolean oneTimeRequest = false;
        long expiryTime = 0;
        public OnUpdateListener listener = null;
    }

    /**
     * Holds at most one request per digits-only number, so a new request for the same number
     * replaces the old one and its listener.
     */
    private Map<String,CapabilityMonitorRequest> mRequests = new HashMap<String,CapabilityMonitorRequest>();

    public interface OnUpdateListener {
        public void onCapabilityUpdate(String number, RcseContactInfo cinfo);

        public void onCapabilityTimeout(String number, RcseContactInfo cinfo);
    }


    public CapabilityMonitor(Context context) {
        mContext = context;
        // A Handler built with no arguments binds to the creating thread's Looper. The monitor
        // must therefore be created on a thread that has one, and timeouts run on that thread.
        mHandler = new Handler();
    }

    private class OurBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null && CAPABILITY_SERVICE_CAPABILITY_CHANGE_IND.equals(intent.getAction())) {
                String phoneNumber = intent.getStringExtra(EXTRA_CONTACT_PHONE_NUMBER);
                onUpdate(phoneNumber);
            }
        }
    }

    private OurBroadcastReceiver mBroadcastReceiver = null;


    public void start() {
        // The null check stops repeated start calls from registering a second receiver, while the
        // timeout is still re-armed on every call.
        if (mBroadcastReceiver == null) {
            Log.d(TAG, "starting monitoring");

            IntentFilter filter = new IntentFilter();
            filter.addAction(CAPABILITY_SERVICE_CAPABILITY_CHANGE_IND);

            mBroadcastReceiver = new OurBroadcastReceiver();
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
        }

        scheduleTimeoutCallback();
    }

    public void pause() {
        Log.d(TAG, "pausing monitoring");

        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        // Requests are kept, so a later start re-registers the receiver and re-arms their timeout.
        // Only stop clears them.
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    public void stop() {
        Log.d(TAG, "stopping monitoring");

        pause();

        mRequests.clear();
    }


    private void scheduleTimeoutCallback() {

        if (DEBUG) Log.d(TAG, "scheduleTimeoutCallback");

        // Removing first leaves at most one pending post. For example, one-time expiries at
        // now+6000 and now+2000 give nextone = now+2000, so the post is 2000 ms out. Persistent
        // requests are skipped, and a passed expiry gives a negative delay, which Handler treats
        // as zero.
        mHandler.removeCallbacks(mTimeoutRunnable);

        long nextone = Long.MAX_VALUE;

        for (CapabilityMonitorRequest req : mRequests.values()) {
            nextone = req.oneTimeRequest && req.expiryTime < nextone ? req.expiryTime : nextone;
        }

        if (nextone < Long.MAX_VALUE) {
            if (DEBUG) Log.d(TAG, "scheduleTimeoutCallback: next one in " + (nextone - System.currentTimeMillis()) + " ms");

            mHandler.postDelayed(mTimeoutRunnable, nextone - System.currentTimeMillis());
        } else {
            if (DEBUG) Log.d(TAG, "scheduleTimeoutCallback: no one");
        }
    }

    private Runnable mTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (DEBUG) Log.d(TAG, "mTimeoutRunnable");

            if (!mRequests.isEmpty()) {
                ContactsCollection.RcseCapableContactsInfo cinfo = ContactsCollection.getInstance(mContext).getRcseCapableContacts();
                // With no contacts collection, nothing expires and nothing is re-posted until
                // another call to scheduleTimeoutCallback.
                if (cinfo != null) {
                    // Iterates over a copy so that removing entries from mRequests inside the loop
                    // cannot disturb the iteration.
                    List<CapabilityMonitorRequest> requests = new ArrayList<CapabilityMonitor.CapabilityMonitorRequest>(mRequests.values());
                    long now = System.currentTimeMillis();

                    for (CapabilityMonitorRequest req : requests) {
                        RcseContactInfo contactinfo = cinfo.getContactInfo(req.number);
                        // Only an expiry strictly earlier than now counts as expired, and
                        // persistent requests never time out here.
                        if (req.oneTimeRequest && req.expiryTime < now) {
                            if (DEBUG) Log.d(TAG, "TIMEOUT FOR " + req.number);
                            if (req.listener != null) {
                                req.listener.onCapabilityTimeout(req.origNumber, contactinfo);
                            }
                            mRequests.remove(req.number);
                        }
                    }

                    scheduleTimeoutCallback();
                }
            }
        }
    };


    private void addNewRequest(String phoneNumber, boolean oneTimeRequest, long timeout, OnUpdateListener listener) {
        if (DEBUG) Log.d(TAG, "addNewRequest: for " + phoneNumber + ", oneTimeUpdate: " + oneTimeRequest);

        CapabilityMonitorRequest req = new CapabilityMonitorRequest();
        req.origNumber = phoneNumber;
        req.number = MingleUtils.Number.removeNonNumericChars(phoneNumber);
        req.listener = listener;
        req.oneTimeRequest = oneTimeRequest;
        // A persistent request passes -1, which sets an expiry already in the past. That value is
        // never checked, because oneTimeRequest is false.
        req.expiryTime = System.currentTimeMillis() + timeout;

        mRequests.put(req.number, req);

        start();
    }


    /**
     * start monitoring presence on behalf of caller,
     * it is up to caller to start CapabilityService, so we do not handle it
     * just need to connect to it and receive updates
     */
    public void startMonitoring(String phoneNumber, OnUpdateListener listener) {
        addNewRequest(phoneNumber, false, -1, listener);
    }

    /** remove a monitor */
    public void stopMonitoring(String phoneNumber) {
        // The number is reduced to the digits-only form stored by addNewRequest.
        mRequests.remove(MingleUtils.Number.removeNonNumericChars(phoneNumber));
        // The removed entry may have been the earliest one-time request, so the pending timeout is
        // recomputed.
        scheduleTimeoutCallback();
    }

    /** this will only request an update to the server */
    public void requestCapabilityUpdate(String phoneNumber) {

        Intent intent = new Intent();
        intent.setAction(CAPABILITY_SERVICE_QUERY_CAPABILITIES_REQ);
        intent.putExtra(EXTRA_CONTACT_PHONE_NUMBER, phoneNumber);
        intent.putExtra(EXTRA_FORCE_UPDATE, true);
        // Sent with Context.sendBroadcast rather than through the LocalBroadcastManager that the
        // receiver uses. The force-update flag is always true.
        mContext.sendBroadcast(intent);
    }

    public void requestOneTimeCapabilityUpdate(String phoneNumber, long timeout, OnUpdateListener listener) {
        // The request is stored before the query goes out, so an indication for this number finds
        // it waiting.
        addNewRequest(phoneNumber, true, timeout, listener);
        requestCapabilityUpdate(phoneNumber);
    }

    private void onUpdate(String phoneNumber) {
        if (DEBUG) Log.d(TAG, "onUpdate: for " + phoneNumber);

        // The formatter's network form of the number must equal the digits-only key that
        // addNewRequest stored, or no entry is found. The contact info below is looked up by the
        // raw incoming number.
        CapabilityMonitorRequest req = mRequests.get(FgVoIP.getInstance().getFormatter().getNetworkPhone(phoneNumber));
        if (req != null) {
            ContactsCollection.RcseCapableContactsInfo cinfo = ContactsCollection.getInstance(mContext).getRcseCapableContacts();
            RcseContactInfo contactinfo = cinfo != null ? cinfo.getContactInfo(phoneNumber) : null;
            if (req.listener != null) {
                req.listener.onCapabilityUpdate(req.origNumber, contactinfo);
            }
            // Persistent requests stay and are notified on every later indication. One-time ones
            // are removed after this first one.
            if (req.oneTimeRequest) {
                if (DEBUG) Log.d(TAG, "onUpdate: removing one time request");
                mRequests.remove(FgVoIP.getInstance().getFormatter().getNetworkPhone(phoneNumber));
                scheduleTimeoutCallback();
            }
        }
    }

}
