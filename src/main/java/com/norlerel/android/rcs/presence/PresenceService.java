/*
 * Runs the RCS social-presence feature as a background service: it publishes the user's own
 * presence, invites or stops sharing with contacts, answers incoming share requests and stores
 * presence data received from others. onCreate makes sure the call service is running and polls
 * until it is, then creates and initialises a PresenceAdapter from the current presence settings;
 * that adapter stays null until this happens. Requests arrive as intents dispatched by action in
 * onHandleIntent, while the adapter's callbacks, through PresenceObserver, are reposted to
 * mHandler before they touch contacts. Each change of a contact's PresenceInfo status (INACTIVE,
 * INVITED, ACTIVE) is written back with MingleAccountContact.updateContacts before the matching
 * adapter request is sent. mStoppedPhones links stopping a share to incoming requests, which are
 * ignored for two minutes after sharing with that phone was stopped.
 */
package com.norlerel.android.rcs.presence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.WorkerThreadService;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;
import com.norlerel.android.rcs.activities.SharePresenceInvitationActivity;
import com.norlerel.android.rcs.cd.RcseContactCapabilities;
import com.norlerel.android.rcs.contacts.ContactsCollection;
import com.norlerel.android.rcs.contacts.RcseContactInfo;
import com.norlerel.android.settings.ClientSettings;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PresenceService extends WorkerThreadService implements PresenceObserver {
    private static final String TAG = "PresenceService";
    private static final boolean LOG_DEBUG = true;

    /**
     * One notification id is used for every share invitation; the phone number is passed as the
     * notification tag, so each requester gets a separate notification and a repeat request from
     * the same phone replaces its own.
     */
    private static final int NOTIFICATION_SHARE_REQUEST_IND = 4001;

    /**
     * Stays null until the call service is found running and onSDKStarted creates it, and is set
     * back to null in onServiceStop; the intent handlers that use it return early while it is
     * null.
     */
    private PresenceAdapter mPresenceAdapter = null;
    private NotificationManager mNotificationManager = null;
    private OurBroadcastReceiver mBroadcastReceiver = null;
    /**
     * Maps a phone number to System.currentTimeMillis() at the moment handleStopSharePresence
     * removed it; shareRequestInd drops requests from that phone inside a 120000 ms window, and
     * entries are removed by a new share or once the window has passed.
     */
    private Map<String, Long> mStoppedPhones = new HashMap<String, Long>();

    /**
     * Counts the remaining delayed retries: the runnable is first posted at once, then reposted at
     * most 20 times 500 ms apart, so polling gives up about 10 seconds later; the counter is never
     * reset within one service instance.
     */
    private int startSDKNumTries = 20;
    // polls until the call service is running, giving up after startSDKNumTries attempts
    private Runnable handleStartSDKInterface = new Runnable() {
        public void run() {
            Log.d(TAG, "starting SDK interface");
            if (!FgVoIP.getInstance().isCallServiceRunning()) {
                if (startSDKNumTries > 0) {
                    Log.d(TAG, "call service not running yet - waiting");
                    startSDKNumTries--;
                    mHandler.postDelayed(handleStartSDKInterface, 500);
                } else {
                    Log.d(TAG, "call service not running yet - will stop trying now");
                }
            } else {
                onSDKStarted();
            }
        }
    };
    
    public PresenceService() {
        super("PresenceService");
        setIntentRedelivery(false);
    }
    
    /**
     * Starts the call-service check before anything else so that the polling runnable is queued as
     * early as possible, then registers a private receiver for login-status and active-profile
     * changes, which are reposted to mHandler in OurBroadcastReceiver.
     */
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "service created");
        startSDKInterface();
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MainTabActions.LoginStatusChanged");
        intentFilter.addAction("SettingsActions.ACTION_ACTIVE_PROFILE_CHANGED");
        mBroadcastReceiver = new OurBroadcastReceiver();
        MingleUtils.registerPrivateReceiver(this, mBroadcastReceiver, intentFilter);
        if (LOG_DEBUG) Log.d(TAG, "receiver registered");
    }
    
    /**
     * Undoes onCreate: the receiver is unregistered only once, because the field is nulled, and
     * cancelAll removes every invitation notification this service posted, since they are not
     * auto-cancelled.
     */
    public void onDestroy() {
        if (LOG_DEBUG) Log.d(TAG, "onDestroy()");
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
            if (LOG_DEBUG) Log.d(TAG, "receiver unregistered");
        }
        mNotificationManager.cancelAll();
    }

    /**
     * The adapter shutdown is posted to mHandler instead of run here, so it is queued behind any
     * callback work already posted there; onServiceStop then finishes with the superclass
     * onDestroy.
     */
    protected void onStop() {
        if (LOG_DEBUG) Log.d(TAG, "onStop()");
        mHandler.post(new Runnable() {
            public void run() {
                onServiceStop();
            }
        });
    }

    /**
     * Asks the call service to start only if it is not running yet; whether it started or was
     * already running, the same polling runnable decides when onSDKStarted may run.
     */
    private void startSDKInterface() {
        if (LOG_DEBUG) Log.d(TAG, "startPresenceAdapter");
        
        if (!FgVoIP.getInstance().isCallServiceRunning()) {
            Log.i(TAG, "callService not running, starting it!");
            FgVoIP.getInstance().startCallService("IntentActions.ActionNone");
        }
        mHandler.post(handleStartSDKInterface);
    }

    private void onSDKStarted() {
        initAdapter(false);
    }

    /**
     * Calls exit on the adapter and drops the reference before the superclass teardown, so later
     * handlers see a null adapter and return early instead of using one that has exited.
     */
    private void onServiceStop() {
        if (LOG_DEBUG) Log.d(TAG, "onServiceStop");
        if (mPresenceAdapter != null) {
            mPresenceAdapter.exit();
            mPresenceAdapter = null;
            if (LOG_DEBUG) Log.d(TAG, "PresenceAdapter stopped");
        }
        Log.i(TAG, "posting quit message to work thread");
        super.onDestroy();
    }

    /**
     * Reuses an existing adapter and only reinitialises it, so settings changes, profile changes
     * and resets all reach the same instance; the XDMS root URI, proxy address and port and the
     * presence-enabled flag are read fresh from ClientSettingsInterface on every call.
     */
    private void initAdapter(boolean bUseDefaultRcsePresDocs) {
        if (mPresenceAdapter == null) {
            mPresenceAdapter = new PresenceAdapter(this);
        }
        
        String strRootUri = ClientSettingsInterface.RcsPresence.getXdmsRootUri();
        String strProxyAddr = ClientSettingsInterface.RcsPresence.getXdmsProxyAddress();
        int nProxyPort = ClientSettingsInterface.RcsPresence.getXdmsProxyPort();
        boolean bPresEnbl = ClientSettingsInterface.RcsPresence.getPresenceEnabled();
        
        mPresenceAdapter.init(bUseDefaultRcsePresDocs, strRootUri, strProxyAddr, nProxyPort, bPresEnbl);
        if (LOG_DEBUG) Log.d(TAG, "PresenceAdapter inited");
    }

    /**
     * Picks a handler by exact action string and ignores unknown actions and null intents.
     * Handlers throw IllegalArgumentException for missing extras; the catch logs that and any
     * other exception so that one bad request does not escape this method.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (LOG_DEBUG) Log.d(TAG, "onHandleIntent: "+intent);
        if (intent != null) {
            try {
                if ("com.norlerel.android.rcs.presence.ACTION_PUBLISH_PRESENCE_REQ".equals(intent.getAction())) {
                    handlePublishPresence(intent);
                } else if ("com.norlerel.android.rcs.presence.ACTION_SHARE_PRESENCE_REQ".equals(intent.getAction())) {
                    handleSharePresence(intent);
                } else if ("com.norlerel.android.rcs.presence.ACTION_STOP_SHARE_PRESENCE_REQ".equals(intent.getAction())) {
                    handleStopSharePresence(intent);
                } else if ("com.norlerel.android.rcs.presence.ACTION_SHARE_PRESENCE_INVITATION_RES".equals(intent.getAction())) {
                    handleSharePresenceInvitationResponse(intent);
                } else if ("com.norlerel.android.rcs.presence.ACTION_RESET_PRESENCE_DOCS_REQ".equals(intent.getAction())) {
                    handleResetPresenceDocs(intent);
                } else if ("com.norlerel.android.rcs.presence.ACTION_PRESENCE_SETTINGS_CHANGE_IND".equals(intent.getAction())) {
                    handlePresenceSettingsChangeInd(intent);
                }
            } catch (Exception e) {
                Log.e(TAG, "onHandleIntent", e);
            }
        }
    }
    
    @Override
    protected void onHandleMessage(Message msg) {
        if (LOG_DEBUG) Log.d(TAG, "onHandleMessage: "+msg);
    }
    
    /**
     * Builds the contact address for an adapter request from the configured URI format. With the
     * SIP format, the call URI template minus its first four characters is appended after the
     * user: template "xxxx@host" and user "555" give "sip:555@host", and a template of four or
     * fewer characters adds nothing. Any other format gives "tel:555".
     */
    private String getUriForExt(String strUser) {
        StringBuffer uri = new StringBuffer();
        
        if (ClientSettingsInterface.SIP.getUriFormat() == ClientSettings.SipSettings.OPTION_URI_FORMAT_SIP) {
            uri.append("sip:");
            String strTemplate = ClientSettingsInterface.Call.getCallUriTemplate();
            uri.append(strUser);
            if (strTemplate.length() > 4) uri.append(strTemplate.substring(4, strTemplate.length()));
        } else {
            uri.append("tel:");
            uri.append(strUser);
        }
        
        return uri.toString();
    }

    /**
     * Looks the phone up only among RCS-capable contacts of the shared ContactsCollection; returns
     * null when that collection has no RCS info yet or the phone is unknown, and callers treat
     * both cases the same way.
     */
    private RcseContactInfo getRcseContactInfo(String phone) {
        ContactsCollection collection = ContactsCollection.getInstance(PresenceService.this);
        ContactsCollection.RcseCapableContactsInfo rcseInfo = collection.getRcseCapableContacts();
        return rcseInfo != null ? rcseInfo.getContactInfo(phone) : null;
    }
    
    @Override
    public void initCnf(int nErrorCode) {
        if (LOG_DEBUG) Log.d(TAG, "initCnf: nErrorCode: "+nErrorCode);
    }
    
    /**
     * Runs from the broadcast receiver through mHandler: after a login change it republishes the
     * locally stored presence, but only once the adapter exists, the client is logged in and
     * presence is enabled, passing 0 as the hard-state flag.
     */
    private void onLoginStatusChanged() {
        if (LOG_DEBUG) Log.d(TAG, "onLoginStatusChanged: isLoggedToTheServer: "+FgVoIP.getInstance().isLoggedToTheServer());
        if ((mPresenceAdapter != null) && FgVoIP.getInstance().isLoggedToTheServer() && ClientSettingsInterface.RcsPresence.getPresenceEnabled()) {
            PresenceInfo info = PresenceStorage.getInstance(this).loadMyPresenceInfo();
            handlePublishPresence(info, 0);
        }
    }

    /**
     * The hard-state flag comes from the IS_STATUS_UPDATE extra and defaults to 0 when the intent
     * lacks it.
     */
    private void handlePublishPresence(Intent intent) {
        PresenceInfo info = intent.getParcelableExtra("EXTRA_PRESENCE_INFO");
        int nIsUpdateHardState = intent.getIntExtra("IS_STATUS_UPDATE", 0);
        handlePublishPresence(info, nIsUpdateHardState);
    }
    
    /**
     * Converts a PresenceInfo into adapter PresenceData and sends it. Availability maps to the
     * willing or not-willing constant, and note, link and label are copied; sharedDataInd does the
     * reverse mapping for incoming data. Location, icon, class, activity and mood are left null,
     * so only these fields are published.
     */
    private void handlePublishPresence(PresenceInfo info, int nIsUpdateHardState) {
        if (info == null) throw new IllegalArgumentException("presence info not specified");
        if (LOG_DEBUG) Log.d(TAG, "handlePublishPresence: "+info);
        
        if (!FgVoIP.getInstance().isLoggedToTheServer()) {
            if (LOG_DEBUG) Log.d(TAG, "handlePublishPresence: not logged in");
            return;
        }
        
        PresenceAdapter.PresenceData pdat = new PresenceAdapter.PresenceData();
        pdat.nOverWill = info.isAvailability() ? PresenceAdapter.PM_WILL_WILLING : PresenceAdapter.PM_WILL_NOT_WILLING;
        
        // The Z pattern writes the local time with a numeric offset such as +0200, so the zone is
        // carried inside the timestamp string while nTimeZone is fixed at 0; the English locale
        // keeps the digits ASCII whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        Date date = new Date();
        
        pdat.nTimeZone = 0;
        pdat.strTimestamp = dateFormat.format(date);
        pdat.strLocation = null;
        pdat.strIcon = null;
        pdat.strIconETag = null;
        pdat.strClass = null;
        pdat.strLink = info.getLinkUrl();
        pdat.strLinkLabel = info.getLinkLabel();
        pdat.strNote = info.getText();
        pdat.pActivity = null;
        pdat.pMood = null;
        pdat.nIsUpdateHardState = nIsUpdateHardState;
        
        mPresenceAdapter.shareDataReq(pdat);
    }
    
    @Override
    public void shareDataCnf(int nErrorCode) {
        if (LOG_DEBUG) Log.d(TAG, "shareDataCnf: "+nErrorCode);
    }

    /**
     * Invites a contact to share presence. Only a known RCS contact whose status is INACTIVE is
     * invited; contacts that are already INVITED or ACTIVE, or that lack capabilities or presence
     * info, are skipped.
     */
    private void handleSharePresence(Intent intent) {
        final String phone = intent.getStringExtra("EXTRA_PHONE_NUMBER");
        if (LOG_DEBUG) Log.d(TAG, "handleSharePresence: "+phone);
        if (TextUtils.isEmpty(phone)) throw new IllegalArgumentException("phone not specified");
        
        if (!FgVoIP.getInstance().isLoggedToTheServer()) {
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresence: not logged in");
            return;
        }
        
        RcseContactInfo info = getRcseContactInfo(phone);
        if ((info == null) || (info.getCapabilities() == null) || (info.getPresenceInfo() == null)) {
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresence: info or info.getCapabilities() or info.getPresenceInfo() is null");
            return;
        }
        
        final PresenceInfo presenceInfo = info.getPresenceInfo();
        if (presenceInfo.getStatus() != PresenceInfo.Status.INACTIVE) {
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresence: PresenceInfo status is not INACTIVE");
            return;
        }

        // Clears any stop record before the adapter check, so asking to share again ends the
        // two-minute block on that phone's incoming requests even if the adapter is not ready and
        // nothing is sent.
        mStoppedPhones.remove(phone);
        
        if (mPresenceAdapter == null) {
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresence: presence adapter not ready");
            return;
        }

        // The status becomes INVITED and is stored before the request goes out; if the adapter
        // later reports an error, updateUserListCnf turns an INVITED contact back to INACTIVE.
        presenceInfo.setStatus(PresenceInfo.Status.INVITED);
        List<RcseContactInfo> lst = new ArrayList<RcseContactInfo>(1);
        lst.add(info);
        if (LOG_DEBUG) Log.d(TAG, "handleSharePresence: updating in database");
        MingleAccountContact.updateContacts(this, lst);

        String strUri = getUriForExt(phone);
        if (LOG_DEBUG) Log.d(TAG, "handleSharePresence: "+phone+", uri: "+strUri+" ADD into PM_RCS_SUBSCRIBE and PM_RCS_ALLOW");
        // Adds the contact's URI to both the subscribe and allow lists in one request by ORing the
        // two flags.
        mPresenceAdapter.updateUserListReq(strUri, PresenceAdapter.PM_RCS_USER_ADD, PresenceAdapter.PM_RCS_SUBSCRIBE | PresenceAdapter.PM_RCS_ALLOW);
    }
    
    /**
     * Stops sharing with a contact whose status is ACTIVE or INVITED; other statuses are left
     * untouched so that stopping twice sends no second remove request.
     */
    private void handleStopSharePresence(Intent intent) {
        final String phone = intent.getStringExtra("EXTRA_PHONE_NUMBER");
        if (LOG_DEBUG) Log.d(TAG, "handleStopSharePresence: "+phone);
        if (TextUtils.isEmpty(phone)) throw new IllegalArgumentException("phone not specified");
        
        if (!FgVoIP.getInstance().isLoggedToTheServer()) {
            if (LOG_DEBUG) Log.d(TAG, "handleStopSharePresence: not logged in");
            return;
        }

        if (mPresenceAdapter == null) {
            if (LOG_DEBUG) Log.d(TAG, "handleStopSharePresence: presence adapter not ready");
            return;
        }
        
        RcseContactInfo info = getRcseContactInfo(phone);
        if ((info == null) || (info.getCapabilities() == null) || (info.getPresenceInfo() == null)) {
            if (LOG_DEBUG) Log.d(TAG, "handleStopSharePresence: info or info.getCapabilities() or info.getPresenceInfo() is null");
            return;
        }
        
        final PresenceInfo presenceInfo = info.getPresenceInfo();
        if ((presenceInfo.getStatus() != PresenceInfo.Status.ACTIVE) && (presenceInfo.getStatus() != PresenceInfo.Status.INVITED)) {
            if (LOG_DEBUG) Log.d(TAG, "handleStopSharePresence: PresenceInfo status is not ACTIVE or INVITED");
            return;
        }

        // Stores INACTIVE first and then removes the URI from both the subscribe and allow lists
        // using the same flags the share request added.
        presenceInfo.setStatus(PresenceInfo.Status.INACTIVE);
        List<RcseContactInfo> lst = new ArrayList<RcseContactInfo>(1);
        lst.add(info);
        if (LOG_DEBUG) Log.d(TAG, "handleStopSharePresence: updating in database");
        MingleAccountContact.updateContacts(this, lst);
        
        String strUri = getUriForExt(phone);
        if (LOG_DEBUG) Log.d(TAG, "handleStopSharePresence: "+phone+", uri: "+strUri+" REMOVE from PM_RCS_SUBSCRIBE and PM_RCS_ALLOW");
        mPresenceAdapter.updateUserListReq(strUri, PresenceAdapter.PM_RCS_USER_REMOVE, PresenceAdapter.PM_RCS_SUBSCRIBE | PresenceAdapter.PM_RCS_ALLOW);
        
        // The time is recorded only after the remove request has been sent, which starts the
        // window in which shareRequestInd ignores requests from this phone.
        mStoppedPhones.put(phone, System.currentTimeMillis());
    }

    @Override
    public void updateUserListCnf(final int nErrorCode, final String strUser) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LOG_DEBUG) Log.d(TAG, "updateUserListCnf: nErrorCode: "+nErrorCode+" User:"+strUser);
                if (nErrorCode != 0) {
                    if (TextUtils.isEmpty(strUser)) {
                        Log.e(TAG, "updateUserListCnf: empty strUser="+strUser);
                        return;
                    }
                    String phone = MingleUtils.Number.extractNumberFromUri(strUser);
                    if (TextUtils.isEmpty(phone)) {
                        Log.e(TAG, "updateUserListCnf: no phone in uri");
                        return;
                    }
                    RcseContactInfo info = getRcseContactInfo(phone);
                    if ((info != null) && (info.getPresenceInfo() != null) && (info.getPresenceInfo().getStatus() == PresenceInfo.Status.INVITED)) {
                        info.getPresenceInfo().setStatus(PresenceInfo.Status.INACTIVE);
                        List<RcseContactInfo> lst = new ArrayList<RcseContactInfo>(1);
                        lst.add(info);
                        if (LOG_DEBUG) Log.d(TAG, "updateUserListCnf: updating in database");
                        MingleAccountContact.updateContacts(PresenceService.this, lst);
                    }
                }
            }
        });
    }
    
    @Override
    public void shareRequestInd(final String strRequesterURI, final String strRequesterName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LOG_DEBUG) Log.d(TAG, "shareRequestInd: strRequesterURI: "+strRequesterURI+", strRequesterName: "+strRequesterName);
                
                if (TextUtils.isEmpty(strRequesterURI)) {
                    Log.e(TAG, "shareRequestInd: empty strRequesterURI="+strRequesterURI);
                    return;
                }
                final String phone = MingleUtils.Number.extractNumberFromUri(strRequesterURI);
                if (TextUtils.isEmpty(phone)) {
                    Log.e(TAG, "shareRequestInd: no phone in uri");
                    return;
                }
                
                // Example: sharing with a phone stopped at time t; a request at t+90 s gives 90000
                // < 120000 and is ignored, while one at t+150 s removes the entry and goes on as a
                // new request.
                if (mStoppedPhones.containsKey(phone)) {
                    long timeStopped = mStoppedPhones.get(phone);
                    long timeFromNow = System.currentTimeMillis() - timeStopped;
                    if (timeFromNow < 120000) {
                        if (LOG_DEBUG) Log.d(TAG, "shareRequestInd: sharing with this user stopped "+timeFromNow+" ms ago - ignoring this request");
                        return;
                    } else {
                        mStoppedPhones.remove(phone);
                    }
                }
                
                RcseContactInfo info = getRcseContactInfo(phone);
                if ((info != null) && (info.getPresenceInfo() != null)) {
                    // An ACTIVE or INVITED contact is already sharing or has been invited by this
                    // user, so the request is answered with 3, the same code the ALLOW branch of
                    // handleSharePresenceInvitationResponse sends, and no notification is shown.
                    if (info.getPresenceInfo().getStatus() == PresenceInfo.Status.ACTIVE) {
                        if (LOG_DEBUG) Log.d(TAG, "shareRequestInd: error: already sharing presence with this user (??) - approving automatically");
                        mPresenceAdapter.shareRequestRes(strRequesterURI, 0, 3);
                        return;
                    }
                    if (info.getPresenceInfo().getStatus() == PresenceInfo.Status.INVITED) {
                        if (LOG_DEBUG) Log.d(TAG, "shareRequestInd: error: already invited this user (??) - approving automatically");
                        mPresenceAdapter.shareRequestRes(strRequesterURI, 0, 3);
                        return;
                    }
                }
                
                generateShareRequestIndNotification(strRequesterName, phone);
            }
        });
    }

    /**
     * Prefers the display name from the local contacts over the name the requester sent. The text
     * shows "name, phone", or only the phone when the name is null. Tapping opens
     * SharePresenceInvitationActivity, whose reply returns as an invitation-response intent.
     */
    private void generateShareRequestIndNotification(String name, String phone) {
        ContactLookup contact = PhoneNumberLookupUtils.getNameOnlyFromPhoneNumber(this, phone);
        if ((contact != null) && !TextUtils.isEmpty(contact.displayName)) name = contact.displayName;

        Intent intent = SharePresenceInvitationActivity.createShowInvitationIntent(this, phone, name, NOTIFICATION_SHARE_REQUEST_IND, phone);
        // Giving each phone its own data URI makes the intents differ under Intent.filterEquals,
        // so FLAG_UPDATE_CURRENT on one phone's PendingIntent does not overwrite the extras of
        // another phone's pending invitation.
        intent.setData(Uri.parse("content://presence/shareRequestInd/"+phone));
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String person = phone;
        if (name != null) person = name+", "+phone;
        
        CharSequence tickerText = getResources().getString(R.string.share_pres_invitation_notif_ticker, person);
        CharSequence contentTitle = getResources().getString(R.string.share_pres_invitation_notif_title, person);
        CharSequence contentText = getResources().getString(R.string.share_pres_invitation_notif_text, person);
        
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this);
        notifBuilder.setSmallIcon(R.drawable.statusbar_icon)
            .setContentIntent(contentIntent)
            .setDefaults(Notification.DEFAULT_ALL)
            .setTicker(tickerText)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setOngoing(false)
            .setAutoCancel(false);

        Notification notification = notifBuilder.build();

        mNotificationManager.notify(phone, NOTIFICATION_SHARE_REQUEST_IND, notification);
    }

    /**
     * Applies the user's answer to an invitation. ALLOW makes the contact ACTIVE and answers with
     * code 3; any other response is treated as a block, makes the contact INACTIVE and answers
     * with code 4.
     */
    private void handleSharePresenceInvitationResponse(Intent intent) {
        final String phone = intent.getStringExtra("EXTRA_PHONE_NUMBER");
        final PresenceIntents.InvitationResponse response =
            (PresenceIntents.InvitationResponse) intent.getSerializableExtra("EXTRA_INVITATION_RESPONSE");
        if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: phone: "+phone+", response: "+response.name());
        if (TextUtils.isEmpty(phone)) throw new IllegalArgumentException("phone not specified");
        
        if (!FgVoIP.getInstance().isLoggedToTheServer()) {
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: not logged in");
            return;
        }

        if (mPresenceAdapter == null) {
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: presence adapter not ready");
            return;
        }
        
        String strUri = getUriForExt(phone);

        RcseContactInfo info = getRcseContactInfo(phone);
        // For a requester who is not yet an RCS contact, a block is answered straight away with
        // nothing stored, while an allow first creates an in-memory contact with IM and
        // social-presence support and the phone as MSISDN, so the status and later presence data
        // have somewhere to live.
        if (info == null) {
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: no such RCS user here");
            if (response == PresenceIntents.InvitationResponse.BLOCK) {
                if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: BLOCK: ADD to PM_RCS_BLOCK");
                mPresenceAdapter.shareRequestRes(strUri, 0, 4);
                return;
            } else {
                if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: ALLOW: create RCS user in memory");
                info = new RcseContactInfo();
                RcseContactCapabilities capabilities = info.getCapabilities();
                capabilities.setImSupport(true);
                capabilities.setSocialPresenceSupport(true);
                capabilities.setMsisdn(phone);
                ContactsCollection collection = ContactsCollection.getInstance(PresenceService.this);
                collection.addRcseCapableContact(info);
            }
        }
        
        // Still needed after the creation step, because a newly built RcseContactInfo is only used
        // when it already has capabilities and presence info.
        if ((info == null) || (info.getCapabilities() == null) || (info.getPresenceInfo() == null)) {
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: info or info.getCapabilities() or info.getPresenceInfo() is null");
            return;
        }
        
        final PresenceInfo presenceInfo = info.getPresenceInfo();
        if (response == PresenceIntents.InvitationResponse.ALLOW) {
            presenceInfo.setStatus(PresenceInfo.Status.ACTIVE);
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: ALLOW: presence status -> ACTIVE");
        } else {
            presenceInfo.setStatus(PresenceInfo.Status.INACTIVE);
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: BLOCK: presence status -> INACTIVE");
        }
        List<RcseContactInfo> lst = new ArrayList<RcseContactInfo>(1);
        lst.add(info);
        if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: updating in database");
        MingleAccountContact.updateContacts(this, lst);
        
        if (response == PresenceIntents.InvitationResponse.ALLOW) {
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: ALLOW: ADD to PM_RCS_SUBSCRIBE and PM_RCS_ALLOW");
            mPresenceAdapter.shareRequestRes(strUri, 0, 3);
        } else {
            if (LOG_DEBUG) Log.d(TAG, "handleSharePresenceInvitationResponse: BLOCK: ADD to PM_RCS_BLOCK");
            mPresenceAdapter.shareRequestRes(strUri, 0, 4);
        }
    }

    /**
     * The only handler that passes true to initAdapter; it reinitialises the existing adapter with
     * the current settings.
     */
    private void handleResetPresenceDocs(Intent intent) {
        if (LOG_DEBUG) Log.d(TAG, "handleResetPresenceDocs");
        initAdapter(true);
    }
    
    private void handlePresenceSettingsChangeInd(Intent intent) {
        if (LOG_DEBUG) Log.d(TAG, "handlePresenceSettingsChangeInd");
        initAdapter(false);
    }
    
    @Override
    public void sharedDataInd(final String strUserURI, final PresenceAdapter.PresenceData presData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LOG_DEBUG) Log.d(TAG, "sharedDataInd: strUserURI="+strUserURI+", presData="+presData);
                if (TextUtils.isEmpty(strUserURI)) {
                    Log.e(TAG, "sharedDataInd: empty strUserURI="+strUserURI);
                    return;
                }
                String phone = MingleUtils.Number.extractNumberFromUri(strUserURI);
                if (TextUtils.isEmpty(phone)) {
                    Log.e(TAG, "sharedDataInd: no phone in uri");
                    return;
                }
                
                RcseContactInfo info = getRcseContactInfo(phone);
                if (info == null) {
                    if (LOG_DEBUG) Log.d(TAG, "sharedDataInd: no such RCS user here");
                    if (LOG_DEBUG) Log.d(TAG, "sharedDataInd: create RCS user in memory");
                    info = new RcseContactInfo();
                    RcseContactCapabilities capabilities = info.getCapabilities();
                    capabilities.setImSupport(true);
                    capabilities.setSocialPresenceSupport(true);
                    capabilities.setMsisdn(phone);
                    ContactsCollection collection = ContactsCollection.getInstance(PresenceService.this);
                    collection.addRcseCapableContact(info);
                }
                
                if ((info == null) || (info.getCapabilities() == null) || (info.getPresenceInfo() == null)) {
                    if (LOG_DEBUG) Log.d(TAG, "sharedDataInd: info or info.getCapabilities() or info.getPresenceInfo() is null");
                    return;
                }
                
                PresenceInfo presenceInfo = info.getPresenceInfo();
                if (LOG_DEBUG) Log.d(TAG, "sharedDataInd: presence status: "+presenceInfo.getStatus().name());
                presenceInfo.setStatus(PresenceInfo.Status.ACTIVE);
                if (LOG_DEBUG) Log.d(TAG, "sharedDataInd: presence status -> "+presenceInfo.getStatus().name()+" + new data");
                presenceInfo.setText(presData.strNote);
                // Availability is true only for the willing constant; any other nOverWill value is
                // stored as unavailable.
                presenceInfo.setAvailability(presData.nOverWill == PresenceAdapter.PM_WILL_WILLING);
                presenceInfo.setLinkUrl(presData.strLink);
                presenceInfo.setLinkLabel(presData.strLinkLabel);

                List<RcseContactInfo> lst = new ArrayList<RcseContactInfo>(1);
                lst.add(info);
                if (LOG_DEBUG) Log.d(TAG, "sharedDataInd: updating in database");
                MingleAccountContact.updateContacts(PresenceService.this, lst);
            }
        });
    }
    
    /**
     * Reposts both broadcasts to mHandler so login and profile handling run in the same queue as
     * the adapter callbacks; a profile change reinitialises the adapter with the new profile's
     * presence settings.
     */
    protected class OurBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("MainTabActions.LoginStatusChanged".equals(intent.getAction())) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoginStatusChanged();
                        }
                    });
                } else if ("SettingsActions.ACTION_ACTIVE_PROFILE_CHANGED".equals(intent.getAction())) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initAdapter(false);
                        }
                    });
                }
            }
        }
    }
}
