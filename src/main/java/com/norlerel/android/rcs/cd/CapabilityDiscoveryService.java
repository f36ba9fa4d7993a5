/*
 * Runs capability discovery for the device's contacts as an Android service, sitting between the
 * contact store and a discovery adapter that sends requests and reports results. onCreate turns on
 * the active account, starts contact monitoring, caches the expiry and polling settings, and
 * registers a receiver for the action strings. It then initialises the adapter and registers the
 * local capabilities, waiting for the call service first if it had to be started. Queries for one
 * contact, all contacts, new contacts or non-RCS contacts are posted to one Handler as Runnables,
 * and each hands the contact work to an AsyncTask that calls the adapter. Results come back
 * through the observer callbacks and are written into account contacts. The last full-update and
 * last-poll times are kept through ClientSettingsInterface and decide what runs next.
 */
package com.norlerel.android.rcs.cd;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;
import com.norlerel.android.rcs.accountmanager.MingleAccountManager;
import com.norlerel.android.rcs.contacts.AndroidContact;
import com.norlerel.android.rcs.contacts.AndroidContactChangeListener;
import com.norlerel.android.rcs.contacts.ContactsCollection;
import com.norlerel.android.rcs.contacts.RcseContactInfo;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The adapter calls back into this instance for confirmations and per-contact results, and the
 * contact monitor calls it on any contact change, so both streams end up in this one object.
 */
public class CapabilityDiscoveryService extends Service 
		implements CapabilityDiscoveryObserver, AndroidContactChangeListener.IContactChangeListener {
	private static final String TAG = "CapabilityDiscoveryService";
	/**
	 * Static so other code can check it through isServiceActive without binding; onCreate sets it
	 * and onDestroy clears it.
	 */
	private static boolean mCapabilityServiceIsActive = false;
	/**
	 * True from the moment a release or stop request is handled until onDestroy clears it, so
	 * isServiceStopping can report a shutdown that is still in progress.
	 */
	private static boolean mCapabilityServiceStopping = false;
	/**
	 * Static, but replaced on every onCreate and unregistered in onDestroy, so it always refers to
	 * the receiver of the current service instance.
	 */
	private static CapabilityServiceBroadcastReceiver iReceiver;
	private final IBinder m_Binder = new LocalBinder();
	private Context mContext;
	/**
	 * 2*60*1000 = 120000 ms, two minutes; a single-contact query is skipped if that contact was
	 * refreshed within this window, unless the request forces an update.
	 */
	private static final int CAPABILITY_REQ_MIN_DELAY = 2*60*1000;
	/**
	 * Milliseconds to wait before initialising the adapter when onCreate has just asked for the
	 * call service to start.
	 */
	private static final int SERVICE_START_DELAY = 2000;
	/**
	 * Built in onCreate with this service as observer, so every confirmation and indication from
	 * it reaches the callback methods below.
	 */
	private CapabilityDiscoveryAdapter mCapabilityDiscovery = null;
	/**
	 * Created in onCreate, so every Runnable posted here runs on the thread that created the
	 * service; each repost is preceded by removeCallbacks so at most one copy of a Runnable waits
	 * at a time.
	 */
	private Handler mCapabilityDiscoveryHandler;
	private MingleAccountManager mMingleAM = null;  
	private static final boolean FLAG_LIMIT_CD_BATCH_POLL = true;
	
    /**
     * Has no members; onBind hands out the single instance kept in m_Binder.
     */
    public class LocalBinder extends Binder {
    }
    
    @Override
    public IBinder onBind(Intent intent) {
    	return m_Binder;
    }
    
    public static boolean isServiceActive() {
    	return mCapabilityServiceIsActive;
    }    
    
    public static boolean isServiceStopping() {
    	return mCapabilityServiceStopping;
    }     
              
    /**
     * The order matters: handler and adapter are created before the receiver is registered because
     * the receiver's handlers use both, and the expiry and polling values are read before any
     * query Runnable can use them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        Log.i(TAG, "CapabilityDiscoveryService onCreate()");        
        mCapabilityServiceIsActive = true;      
        mContext = this.getApplicationContext();
        mCapabilityDiscoveryHandler = new Handler();
        mCapabilityDiscovery = new CapabilityDiscoveryAdapter(this);
        
        iReceiver = new CapabilityServiceBroadcastReceiver();        
        
        // Init RcseContacts and activate account
        mMingleAM = MingleAccountManager.getInstance();
        // A default account is created only when no account is active and the feature does not use
        // server accounts; the active account is enabled in either case, and onDestroy disables it
        // again.
        if ((mMingleAM.getActiveAccount() == null) 
        		&& !(FgVoIP.getInstance().featureUsesServerAccounts()))
        	mMingleAM.createDefaultAccount();
        mMingleAM.enableActiveAccount(true);
        
        ContactsCollection contacts = ContactsCollection.getInstance(mContext);
        // Contact data is loaded off the calling thread; the retrieve methods below read from this
        // same shared collection.
        contacts.initInBackground();
        
        // Register contact changing listener
        AndroidContactChangeListener listener = AndroidContactChangeListener.getInstance(this);
        // This service is the listener, so every contact change arrives at
        // onAndroidContactChanged.
        listener.startContactsMonitoring(this); 
        
        // Expiry stays in seconds and is multiplied by 1000 where it is checked; the polling
        // period is turned into milliseconds here, so a setting of 3600 gives 3,600,000 ms.
        CAP_INFO_EXPIRY = getCapInfoExpiry();
        POLLING_PERIOD = getCapPollingPeriod() * 1000L;
        
        // Each action added here has a matching branch in CapabilityServiceBroadcastReceiver; an
        // action added to one list and missing from the other will never be handled.
        IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("IntentActions.StopServiceReq");
		iFilter.addAction("com.norlerel.android.rcs.CapabilityServiceReleaseReq");
		iFilter.addAction("com.norlerel.android.rcs.CapabilityServiceQueryCapabilitiesReq");
		iFilter.addAction("com.norlerel.android.rcs.CapabilityServiceStopCapabilityDiscoveryReq");
		iFilter.addAction("com.norlerel.android.rcs.CapabilityServiceRegisterCapabilitiesReq");
		iFilter.addAction("SettingsActions.ACTION_ACTIVE_PROFILE_CHANGED");
		iFilter.addAction("com.norlerel.android.rcs.CapabilityServiceEnableCapabilityReq");
		iFilter.addAction("com.norlerel.android.rcs.CapabilityServiceDisableCapabilityReq");
		iFilter.addAction("com.norlerel.android.rcs.TestRegisterCapabilitiesReq");
		MingleUtils.registerPrivateReceiver(this, iReceiver, iFilter);      
        
        // When the call service already runs, the adapter is initialised on the next handler turn;
        // otherwise the service is started and initialisation is delayed by SERVICE_START_DELAY.
        if (FgVoIP.getInstance().isCallServiceRunning()) {
        	mCapabilityDiscoveryHandler.post(handleStartSDKInterface);
        } else {
            Log.i(TAG,"CapabilityDiscoveryService: CallService not running, starting it...");
            FgVoIP.getInstance().startCallService("IntentActions.ActionNone");
            mCapabilityDiscoveryHandler.postDelayed(handleStartSDKInterface, SERVICE_START_DELAY);
        }
    }
    
    /**
     * The broadcast receiver also calls this for release and stop actions. START_STICKY lets the
     * system restart the service with a null intent, which the null check skips.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent ,flags ,startId);
    	if (intent != null) {
        	String action = intent.getAction();
        	Log.d(TAG, "onStartCommand() " + (action != null ? " : "+action : ""));
        	if (action != null) {
        		if (("com.norlerel.android.rcs.CapabilityServiceQueryCapabilitiesReq").equals(action)) {
                	// Capabilities are retrieved only if they have never been obtained
        			if (getLastCapInfoUpdateTime() == 0) {
            			// Removing before posting keeps just one full query pending even when
            			// several requests arrive close together.
            			mCapabilityDiscoveryHandler.removeCallbacks(handleQueryCapabilities);
            			mCapabilityDiscoveryHandler.post(handleQueryCapabilities);
        			}	                	               	
        		} else
    			if (("com.norlerel.android.rcs.CapabilityServiceReleaseReq").equals(action) 
                		|| ("IntentActions.StopServiceReq").equals(action)) {
    				// Set before the adapter exits and stopSelf is called, so isServiceStopping
    				// answers true for the whole shutdown until onDestroy resets it.
    				mCapabilityServiceStopping = true;
    				if (mCapabilityDiscovery != null)
    					mCapabilityDiscovery.exit();
    				stopSelf();
    			}
        	}
    	}
        return START_STICKY; 
    }  
    
    /**
     * Announces the release with a normal broadcast, stops contact monitoring, unregisters the
     * receiver, drops all pending handler work, resets both static flags and then disables the
     * active account.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "CapabilityDiscoveryService onDestroy() ");  
        
        // Broadcast service has been released/stopped
        Intent intent = new Intent();
		intent.setAction("com.norlerel.android.rcs.CapabilityServiceReleasedInd");		
		sendBroadcast(intent);
		
		AndroidContactChangeListener.getInstance(this).stopContactsMonitoring();
        unregisterReceiver(iReceiver);      
        // A null token removes every pending callback and message, including a delayed periodic
        // poll; an AsyncTask already running is not affected.
        mCapabilityDiscoveryHandler.removeCallbacksAndMessages(null);
        
        mCapabilityServiceIsActive = false;
        mCapabilityServiceStopping = false;
        
        // Deactivate account
        mMingleAM.enableActiveAccount(false);
        
        super.onDestroy();
    }    
    
    /**
     * Capability work is done only while the account manager has an active account.
     */
    private boolean isValidAccount() {
    	return mMingleAM.getActiveAccount() != null ? true : false; 
    }

	private String extractDomainNameFromPrivateURI(String imsString) {
		String domain = null;
		if (imsString != null && imsString.length() > 0) {
			StringBuffer buf = new StringBuffer();
			int posColon = imsString.indexOf('@');
			if (posColon > 0 && posColon < imsString.length()) {
				int prefixLen = posColon + 1;
				buf.append(imsString.subSequence(prefixLen, imsString
						.length()));
				domain = buf.toString();
			}
		}
		return domain;
	}
	
	/**
	 * The domain taken from the profile's IMPU is the one every numbersToUris call in this class
	 * uses to build contact URIs.
	 */
	private String getDomain() {
		return extractDomainNameFromPrivateURI(ClientSettingsInterface.Profile
				.getIMPU());
	}
	
	/**
	 * A contact id in the extras wins over a phone number; either one, unless recently refreshed,
	 * leads to a direct adapter request. With no usable single target the method falls back to
	 * scheduling: a full query if none has ever run, otherwise the periodic update.
	 */
	private void queryCapabilitiesReq(Bundle extras) {
		if (!isValidAccount()) {
			Log.i(TAG, "no valid contacts account - skipping capability update");
			return;
		}
		
		long contactId = -1;
		boolean comesFromSyncAdapter = false;
		String phone = null;
		String[] numbers = null;
		String[] uris = null;
		if (extras != null) {
        	contactId = extras.getLong("CapabilitiesService.ExtraContactId",
        			-1);
			comesFromSyncAdapter = extras.getBoolean("SyncAdapter.ExtraSyncRequested");
			phone = extras.getString("CapabilitiesService.ExtraPhoneNumber");
        	boolean forceUpdate = extras.getBoolean("CapabilitiesService.ExtraForceUpdate", false);
			// Any id of 0 or more selects the contact-id path; the default of -1 means no id was
			// given.
			if (contactId >= 0) {
            	// Without a force-update extra, a contact refreshed within
            	// CAPABILITY_REQ_MIN_DELAY returns here with no request and no scheduling.
            	if ((forceUpdate == false) && hasUpdatedCapabilitiesRecently(contactId)) {
            		Log.d(TAG, "queryCapabilitiesReq(): Contact " + contactId
                    		+ " has been updated recently. Skipping capabilities request");
                    return;
                }
            	
            	Log.d(TAG, "queryCapabilitiesReq(): contactId=" + contactId);
				numbers = AndroidContact.getContactNumbers_ByMingleRawContactId(
            			mContext, contactId);
				// Each number of the contact becomes a URI in the profile's domain, and all of
				// them are sent in one request.
				uris = MingleUtils.Number.numbersToUris(numbers, getDomain());
			} else if (phone != null) {
            	if ((forceUpdate == false) && hasUpdatedCapabilitiesRecently(phone)) {
            		Log.d(TAG, "queryCapabilitiesReq(): Contact pgone " + phone
                    		+ " has been updated recently. Skipping capabilities request");
                    return;
                }
				Log.d(TAG, "queryCapabilitiesReq(): contact phone=" + phone);
				numbers = new String[] { phone };
				uris = MingleUtils.Number.numbersToUris(numbers, getDomain());				
			}
			// Only a single-contact request that produced both numbers and URIs returns here; if
			// the lookup gave null numbers, control drops into the all-contacts scheduling below.
			if ((mCapabilityDiscovery != null) && (numbers != null) && (uris != null)) { 
				mCapabilityDiscovery.queryCapabilitiesReq(uris.length, uris);
    			return;
			}
		}
		
		// update not requested for a single contact - query all contacts
        // but do not force polling at all.
		
        if (getLastCapInfoUpdateTime() == 0) {	
        	// capabilities not obtained yet, so update all contacts
        	Log.d(TAG, "queryCapabilitiesReq(): update all contacts");
            // A last update time of 0 means capabilities have never been obtained, so a full query
            // is queued.
            mCapabilityDiscoveryHandler.removeCallbacks(handleQueryCapabilities);
	        mCapabilityDiscoveryHandler.post(handleQueryCapabilities);
	    } else if (getLastPollingUpdateTime() > 0) {
	    	// check for new contacts periodically with polling period,
	    	// resetting polling if already active
	    	if (comesFromSyncAdapter) {
	    		// synchronisation requested -> query new contacts
                mCapabilityDiscoveryHandler.removeCallbacks(handleCapPeriodicUpdate);
	            // A sync-adapter request runs the periodic update at once instead of waiting for
	            // the next polling slot.
	            mCapabilityDiscoveryHandler.post(handleCapPeriodicUpdate);
	    	} else {
	    		// normal case. let's reschedule the query for new contacts
	    		long phaseShift = System.currentTimeMillis() - getLastPollingUpdateTime();
	    		// Keeps the existing polling rhythm: with a period of 3,600,000 ms and a last poll
	    		// 1,000,000 ms ago, the delay is 2,600,000 ms. A last poll more than one period
	    		// ago gives a negative value, which is clamped to 0 so the update runs now.
	    		long delay = POLLING_PERIOD - phaseShift;
	    		if (delay < 0) delay = 0;
				Log.d(TAG, "queryCapabilitiesReq(): polling delay=" + delay);
	            mCapabilityDiscoveryHandler.removeCallbacks(handleCapPeriodicUpdate);
		    	mCapabilityDiscoveryHandler.postDelayed(handleCapPeriodicUpdate,
	        			delay);
	    	}
	    }
	}
    
	/**
	 * errCode is an ordinal of CapabilityDiscoveryAdapter.Error and must be in range for
	 * values()[errCode]; codes not listed below get their name looked up but are not logged.
	 */
	@Override
	public void queryCapabilitiesCnf(int errCode) {
		String str = CapabilityDiscoveryAdapter.Error.values()[errCode].name();
		if (errCode == CapabilityDiscoveryAdapter.Error.CD_OK.ordinal()) {
			Log.i(TAG, "queryCapabilitiesCnf(" + str + "): Sent all requests!");
		} else if (errCode == CapabilityDiscoveryAdapter.Error.CD_INVALID_REQUEST.ordinal()) {
			Log.e(TAG, "queryCapabilitiesCnf(" + str + "): Invalid capability request");
		} else if (errCode == CapabilityDiscoveryAdapter.Error.CD_INVALID_REGISTER.ordinal()) {
			Log.e(TAG, "queryCapabilitiesCnf(" + str + "): Not registered!");
		} else if (errCode == CapabilityDiscoveryAdapter.Error.CD_ERR_INTERNAL.ordinal()) {
			Log.e(TAG, "queryCapabilitiesCnf(" + str + "): Internal error!");
		} else if (errCode == CapabilityDiscoveryAdapter.Error.CD_ERR_GENERAL.ordinal()) {
			Log.e(TAG, "queryCapabilitiesCnf(" + str + "): General error!");
		} else if (errCode == CapabilityDiscoveryAdapter.Error.CD_ERR_IN_PROGRESS.ordinal()) {
			Log.w(TAG, "queryCapabilitiesCnf(" + str + "): Another request is already in progress!");
		}
	}

	/**
	 * Carries one indication's result to a background thread, where the contact lookup and the
	 * write to account contacts run off the handler thread.
	 */
	private class UpdateCapabilities extends AsyncTask<Void, Void, Void> {
		private int mErrorCode;
		private String mMsisdn;
		private boolean mIsRcsUser;
		private int[] mCapabilitiesList;
		
		public UpdateCapabilities(int errorCode, String msisdn, boolean isRcsUser, int[] capabilitiesList) {
			mErrorCode = errorCode;
			mMsisdn = msisdn;
			mIsRcsUser = isRcsUser;
			mCapabilitiesList = capabilitiesList;
		}
		
	    /**
	     * CD_OK for an RCS user marks the contact as SIP registered. CD_OK for a non-RCS user,
	     * CD_USER_NOT_AVAILABLE and CD_USER_NOT_FOUND all mark it for deletion as RCS capable. Any
	     * other code writes nothing, but the change notice is still sent.
	     */
	    protected Void doInBackground(Void... params) {
	    	List<RcseContactInfo> listContacts = getRcseContactList(mMsisdn, mIsRcsUser,
	    			mCapabilitiesList);
			Log.d(TAG, "UpdateCapabilities(): msisdn: " + mMsisdn + ", error: " + mErrorCode + " "
				+ CapabilityDiscoveryAdapter.Error.values()[mErrorCode].name());
	    	if (mErrorCode == CapabilityDiscoveryAdapter.Error.CD_OK.ordinal() ){      
	    		if (mIsRcsUser) {
    	    		for (RcseContactInfo c: listContacts)
                        c.setSipRegistered(true);
    			} else {
    	    		for (RcseContactInfo c: listContacts)
                        c.setDeleteAsRcseCapable(true);
    			}
    			MingleAccountContact.updateContacts(CapabilityDiscoveryService.this, listContacts);
			} else if (mErrorCode == CapabilityDiscoveryAdapter.Error.CD_USER_NOT_AVAILABLE.ordinal()) {
                for (RcseContactInfo c: listContacts)
                    c.setDeleteAsRcseCapable(true);
                MingleAccountContact.updateContacts(CapabilityDiscoveryService.this, listContacts);
			} else if (mErrorCode == CapabilityDiscoveryAdapter.Error.CD_USER_NOT_FOUND.ordinal()) {
                for (RcseContactInfo c: listContacts)
                    c.setDeleteAsRcseCapable(true);
                MingleAccountContact.updateContacts(CapabilityDiscoveryService.this, listContacts);
			}
			
			// Sent for every error code, so listeners are told even when nothing was written.
			notifyCapabilityChange(mMsisdn);
			return null;
	    }
	}
	
	/**
	 * Turns the contact URI into a normalised, digits-only number and passes the write to
	 * UpdateCapabilities. A URI that yields no number, or a missing account, ends the call with
	 * only a log line.
	 */
	@Override
	public void queryCapabilitiesInd(int errCode, String contactUri, boolean isRcsUser,
			int capabilityCount, int[] capabilitiesList) {
		Log.i(TAG, "queryCapabilitiesInd(errCode: " + errCode 
				+ "): Contact: "
				+ contactUri 
				+ ", RCS capable: " 
				+ (isRcsUser ? "yes" : "no")
    			+ ", capability count: "
    			+ capabilityCount
    			+ ", capability list: "
    			+ MingleUtils.Array.toString(capabilitiesList));

		String msisdn = MingleUtils.Number.extractNumberFromUri(contactUri);
		if(TextUtils.isEmpty(msisdn) ) {
			Log.i(TAG, "MSISDN is null");
		} else {
			FgVoIP sdkInterface = FgVoIP.getInstance();
			
			String normalizedId = MingleUtils.getNormalisedContactId(
					sdkInterface.getApplicationContext(), msisdn);
			normalizedId = MingleUtils.Number.removeNonNumericChars(normalizedId);
			
			if (!isValidAccount()) {
				Log.i(TAG, "no valid contacts account - skipping capability update");
				return;
			}
			
			// The write runs in the background, and this callback returns as soon as the task has
			// been started.
			new UpdateCapabilities(errCode, normalizedId, isRcsUser, capabilitiesList).execute();
		}
	}
    
	/**
	 * Null extras or a missing capability list end the call without registering anything.
	 */
	private void registerCapabilitiesReq(Bundle extra) {
		Log.d(TAG, "registerCapabilitiesReq()");
		if (extra == null) {
			return;
		}
		ArrayList<Integer> list = extra.getIntegerArrayList("CapabilitiesService.ExtraCapabilitiesList");
		if (list != null) {
			int[] array = MingleUtils.Array.toIntArray(list);
			mCapabilityDiscovery.registerCapabilitiesReq(array.length, array);
		}
	}

	@Override
	public void registerCapabilitiesCnf(int errCode) {
		Log.i(TAG, "registerCapabilitiesCnf(): errCode=" + errCode);
	}

	/**
	 * The extra must be a valid Capabilities ordinal; -1 when it is absent and any out-of-range
	 * value return silently.
	 */
	private void enableCapabilityReq(Bundle extra) {
		if (extra == null) {
			return;
		}
		int capability = extra.getInt("CapabilitiesService.ExtraCapability", -1);
		if (capability < 0 || capability >= Capabilities.values().length) {
			return;
		}
		// Ordinals sent in the extra must match the order of the Capabilities enum values.
		Capabilities c = Capabilities.values()[capability];
		Log.d(TAG, "enableCapabilityReq(): " + c.name());
		if (capability != -1) {
			mCapabilityDiscovery.enableCapabilityReq(capability);
			// we have only one pager capability made out of four in UI.
			// if it is enbled, other three capabilities have to follow.
			if (c == Capabilities.CAP_CPM_PAGER_MSG) {
				mCapabilityDiscovery.enableCapabilityReq(Capabilities.CAP_CPM_LARGE_MSG.ordinal());
				mCapabilityDiscovery.enableCapabilityReq(Capabilities.CAP_CPM_DEFERRED_MSG.ordinal());
				mCapabilityDiscovery.enableCapabilityReq(Capabilities.CAP_CPM_SYSTEM_MSG.ordinal());
			}
		}
	}

	@Override
	public void enableCapabilityCnf(int errCode, int capability) {
		Log.i(TAG, "enableCapabilitiesCnf(): errCode=" + errCode
				+ ", capability=" + capability);
	}

	/**
	 * Follows enableCapabilityReq: same range check and the same expansion of the pager capability
	 * into the three related message capabilities.
	 */
	private void disableCapabilityReq(Bundle extra) {
		if (extra == null) {
			return;
		}
		int capability = extra.getInt("CapabilitiesService.ExtraCapability", -1);
		if (capability < 0 || capability >= Capabilities.values().length) {
			return;
		}
		Capabilities c = Capabilities.values()[capability];
		Log.d(TAG, "disableCapabilityReq(): " + c.name());
		if (capability != -1) {
			mCapabilityDiscovery.disableCapabilityReq(capability);
			// we have only one pager capability made out of four in UI.
			// if it is disabled, other three capabilities also should be disabled.
			if (c == Capabilities.CAP_CPM_PAGER_MSG) {
				mCapabilityDiscovery.disableCapabilityReq(Capabilities.CAP_CPM_LARGE_MSG.ordinal());
				mCapabilityDiscovery.disableCapabilityReq(Capabilities.CAP_CPM_DEFERRED_MSG.ordinal());
				mCapabilityDiscovery.disableCapabilityReq(Capabilities.CAP_CPM_SYSTEM_MSG.ordinal());
			}
		}
	}

	@Override
	public void disableCapabilityCnf(int errCode, int capability) {
		Log.i(TAG, "disableCapabilitiesCnf(): errCode=" + errCode
				+ ", capability=" + capability);
	}
    
    /**
     * The adapter is initialised before the local capabilities are registered with it; onCreate
     * posts this Runnable either at once or after SERVICE_START_DELAY.
     */
    private Runnable handleStartSDKInterface = new Runnable() {
    	public void run() {
        	mCapabilityDiscovery.init();
        	
        	registerCurrentCapabilities();
    	}
    };      
    
    /**
     * Runs a full query only while logged in to the server and with an active account. It sends
     * every known number, records the full-update and polling times, and starts the periodic cycle
     * one polling period later.
     */
    private Runnable handleQueryCapabilities = new Runnable() {
    	public void run() {
			if (!FgVoIP.getInstance().isLoggedToTheServer()) {
				Log.i(TAG, "not registered - skipping capability update");
				return;
			}

			if (!isValidAccount()) {
				Log.i(TAG, "no valid contacts account - skipping capability update");
				return;
			}

			AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>() {
	    		@Override
	    		protected Void doInBackground(Void... params) {
	    			String[] uris = retrieveAllContacts();
					Log.d(TAG, "queryCapabilitiesReq() for " + uris.length
							+ " contacts");
                    
					mCapabilityDiscovery.queryCapabilitiesReq(uris.length, uris);
	                
	            	// Both times are set, so a full query also counts as a poll, and later calls
	            	// to queryCapabilitiesReq see a non-zero update time and stop asking for full
	            	// queries.
	            	setLastCapInfoUpdateTime(System.currentTimeMillis());
		        	setLastPollingUpdateTime(System.currentTimeMillis());
		        	
		        	Log.d(TAG,"last cap info update: "+System.currentTimeMillis());
		        	
                    // Restarts the periodic cycle from this moment, replacing any poll that was
                    // already waiting.
                    mCapabilityDiscoveryHandler.removeCallbacks(handleCapPeriodicUpdate);
		            mCapabilityDiscoveryHandler.postDelayed(handleCapPeriodicUpdate, POLLING_PERIOD);
		            
		            return null;
	    		}   
	    	};
	    	task.execute();
    	}        
    };
    
    /**
     * Once the capability info is older than CAP_INFO_EXPIRY it hands over to the full query;
     * otherwise it queries only the non-RCS numbers, records the poll time and schedules itself
     * again.
     */
    private Runnable handleCapPeriodicUpdate = new Runnable() {
    	public void run() {
			if (!FgVoIP.getInstance().isLoggedToTheServer()) {
				Log.i(TAG, "not registered - skipping capability update");
				return;
			}

			if (!isValidAccount()) {
				Log.i(TAG, "no valid contacts account - skipping capability update");
				return;
			}

			// The expiry is in seconds and 1000L makes the product a long before the comparison.
			// With an expiry of 86400 s and a last full update 90,000,000 ms ago, 90,000,000 >
			// 86,400,000 and a full query is queued.
			if ((System.currentTimeMillis() - getLastCapInfoUpdateTime()) > CAP_INFO_EXPIRY * 1000L) {
				// capability info has expired - query capabilities of all contacts
				Log.i(TAG, "CAP_INFO_EXPIRY reached, quering all contacts");
				mCapabilityDiscoveryHandler.removeCallbacks(handleQueryCapabilities);
		        mCapabilityDiscoveryHandler.post(handleQueryCapabilities);
				return;
			}


			// query capabilities of non-RCS contacts only
			AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>() {
	    		@Override
	    		protected Void doInBackground(Void... params) {
	    			String[] uris = retrieveNonRcsContacts();
					Log.d(TAG, "queryCapabilitiesReq() for " + uris.length
							+ " non-RCS contacts");
					
					mCapabilityDiscovery.queryCapabilitiesReq(uris.length, uris);
	                
		        	setLastPollingUpdateTime(System.currentTimeMillis());
		        	
		        	Log.d(TAG,"last polling update: "+System.currentTimeMillis());

		        	// Removing first keeps a single pending poll; with POLLING_PERIOD at 0 nothing
		        	// is reposted and the cycle ends.
		        	mCapabilityDiscoveryHandler.removeCallbacks(handleCapPeriodicUpdate);
		        	// setting POLLING_PERIOD to 0 means we won't poll at all
					if (POLLING_PERIOD > 0)
						mCapabilityDiscoveryHandler.postDelayed(handleCapPeriodicUpdate, POLLING_PERIOD);
		            
		            return null;
	    		}   
	    	};
	    	task.execute();
    	}        
    };
    
	/**
	 * Each change posts its own Runnable with no removeCallbacks first, so a burst of changes
	 * queues a comparison for each change.
	 */
	@Override
	public void onAndroidContactChanged() {
		// Any changes in contact data results this callback!
		Log.d(TAG,"Android contact change occured!");
		mCapabilityDiscoveryHandler.post(handleAndroidContactChanges);
	}

    /**
     * Compares the known numbers with the numbers now in the contacts as flat sets, not per
     * contact. Known {1:{A,B}} and current {1:{B},2:{C}} give new {C} and removable {A}. A number
     * that moves between contacts counts as neither.
     */
    private Runnable handleAndroidContactChanges = new Runnable() {
    	public void run() {
			if (!isValidAccount()) {
				Log.i(TAG, "no valid contacts account - skipping capability update");
				return;
			}

			AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>() {
	    		@Override
	    		protected Void doInBackground(Void... params) {
					Map<Long,HashSet<String>> androidContactsNumbersMap =
	        			ContactsCollection.getInstance(mContext).
	        					getAndroidPhoneNumbers().getMap();
					Map<Long,HashSet<String>> currentContactsNumbersMap =
	        			ContactsCollection.getInstance(mContext).initAllAndroidPhoneNumbersMap();
					// Phone numbers existing in current contacts but not in the known map
	                HashSet<String> newContactsNumbers = new HashSet<String>();
	                for (HashSet<String> numbers : currentContactsNumbersMap.values())
	                	newContactsNumbers.addAll(numbers);
	                for (HashSet<String> numbers : androidContactsNumbersMap.values())
	                	newContactsNumbers.removeAll(numbers);
	                // Phone numbers existing in the known map but not in current contacts 
	                HashSet<String> removableContactsNumbers = new HashSet<String>();
	                for (HashSet<String> numbers : androidContactsNumbersMap.values())
	            		removableContactsNumbers.addAll(numbers);
	                for (HashSet<String> numbers : currentContactsNumbersMap.values())
	            		removableContactsNumbers.removeAll(numbers);
	            	// Numbers that left the address book are marked first, then the new ones are
	            	// queried.
	            	removeNonRcseContacts(removableContactsNumbers);
	                
	                queryNewContacts(newContactsNumbers);
		            return null;
	    		}   
	    	};
	    	task.execute();
	    }
	};
	
    /**
     * An empty set sends no request; otherwise every new number is sent to the adapter in one
     * batch.
     */
    private void queryNewContacts(HashSet<String> numbers) {
		Log.d(TAG, "queryNewContacts: " + numbers.size() +" contacts: " + numbers.toString());

    	if (!numbers.isEmpty()) {
			String[] uris = MingleUtils.Number.numbersToUris(
					numbers.toArray(new String[numbers.size()]), getDomain());
			mCapabilityDiscovery.queryCapabilitiesReq(uris.length, uris);
    	}
    }  
    
    /**
     * Each number becomes a minimal record holding only the number and the delete-as-RCS-capable
     * mark. All records are written in one updateContacts call, which is made even when the set is
     * empty.
     */
    private void removeNonRcseContacts(HashSet<String> numbers) {
		ArrayList<RcseContactInfo> contactInfoList = new ArrayList<RcseContactInfo>();

		for(String number:numbers) {
			RcseContactInfo contactInfo = new RcseContactInfo();
    		RcseContactCapabilities capability = new RcseContactCapabilities();
    		capability.setMsisdn(number);
    		contactInfo.setCapabilities(capability);
    		contactInfo.setDeleteAsRcseCapable(true);

    		contactInfoList.add(contactInfo);
		}
		MingleAccountContact.updateContacts(mContext, contactInfoList);
    }

    /**
     * Merges the numbers of all contacts into one set, so a number shared by two contacts is
     * queried once, and skips null entries before building URIs.
     */
    private String[] retrieveAllContacts() {
		Collection<HashSet<String>> allNumbers = ContactsCollection.getInstance(this).
				getAndroidPhoneNumbers().getAllPhoneNumbers();
        // filter out duplicates through HashSet
        HashSet<String> hsMsisdn = new HashSet<String>();
        for (HashSet<String> msisdnSet: allNumbers)
	        for (String msisdn: msisdnSet)
	        	if (msisdn != null) hsMsisdn.add(msisdn);
		String[] msisdnArray = MingleUtils.Array.toStringArray(hsMsisdn);
		return MingleUtils.Number.numbersToUris(msisdnArray, getDomain());
    }
    
    /**
     * Starts from the numbers the collection lists as non-RCS and adds cached contacts whose
     * capabilities now show no RCS support. Because the map is keyed by number, a number already
     * present is just overwritten.
     */
    private String[] retrieveNonRcsContacts() {
    	// retrieve non-RCS contacts
    	HashMap<String,Long> nonRcseContacts = ContactsCollection.getInstance(this).
    			getAndroidPhoneNumbers().getNonRcsePhoneNumbersMap();
    	// if capability discovery has been performed earlier, some contacts may
    	// already be ruled out as non-RCS. Adding them to already non-RCS contacts map
    	for (RcseContactInfo contactInfo : ContactsCollection.getInstance(this).getRcseCapableContacts().getMap().values()) {
        	if (contactInfo.getCapabilities().hasNoRcseCapabilities()) {
        		// Exist user is no longer RCS capable
        		// fill this contact to non-Rcs contacts list
        		nonRcseContacts.put(contactInfo.getCapabilities().getMsisdn(), contactInfo.getAndroidRawContactId());        		 
        	}
    	}    	
    	// drop entries without a number
    	Iterator<Map.Entry<String, Long>> iter = nonRcseContacts.entrySet().iterator();
    	// Removing through the iterator drops null numbers during the loop without a
    	// ConcurrentModificationException.
    	while (iter.hasNext()) {
    		String number = iter.next().getKey();
    		if (number == null)
    			iter.remove();
    	}
    	
    	// convert and return as number array
    	String[] nonRcsePhoneArray = MingleUtils.Array.toStringArray(nonRcseContacts.keySet());
        return MingleUtils.Number.numbersToUris(nonRcsePhoneArray, getDomain());
    }
    
	/**
	 * Builds one record per indication, starting from a copy of the cached RCS entry when one
	 * exists. Raw contact id is 0 when no non-account raw contact matches and the first id when
	 * one or more match. Capability flags are then rebuilt from capabilitiesList, and the returned
	 * list always has exactly one element.
	 */
	private List<RcseContactInfo> getRcseContactList(String msisdn, boolean isRcsUser, int[] capabilitiesList) {
		List<Long> androidRawContactIds = MingleAccountContact.lookupNonMingleRawContacts(this, msisdn);
		List<RcseContactInfo> listContacts = new ArrayList<RcseContactInfo>();
		
        RcseContactInfo contactInfo = null;
			
		// Update details from MingleAccountContact table
        RcseContactInfo contactListItem = ContactsCollection.getInstance(this).
     		   getRcseCapableContacts().getContactInfo(msisdn);
        // The copy constructor is used so that changes made here do not touch the cached entry
        // directly.
        if(contactListItem == null)
     	   contactInfo = new RcseContactInfo();
        else
     	   contactInfo = new RcseContactInfo(contactListItem); //update
		if (androidRawContactIds.size() == 0) {
			// Add new contact
            contactInfo.setAndroidRawContactId(0); 
		} else if (androidRawContactIds.size() == 1) {
			// Existing Contact
            contactInfo.setAndroidRawContactId(androidRawContactIds.get(0));
		} else {
            Log.w(TAG, "Multiple androidRawContactId for msisdn: " + msisdn);
            contactInfo.setAndroidRawContactId(androidRawContactIds.get(0));
		}
		
        contactInfo.setRcsCapable(isRcsUser);	
        										 
		contactInfo = MingleAccountContact.lookupContactsBasicInfo(this, 
				contactInfo);
		// Stamped with the current time; this is the timestamp the recently-updated checks compare
		// against CAPABILITY_REQ_MIN_DELAY.
		contactInfo.setLastCapabilityRefreshTimestamp(System.currentTimeMillis());
		contactInfo.getCapabilities().setMsisdn(msisdn);
		// The number is set and reset is called before the loop, so reset cannot undo the flags
		// the loop turns on.
		contactInfo.getCapabilities().reset();
		// Several codes share one flag: CHAT and GROUP_CHAT both set IM support, four transfer
		// codes set FT support, and four CPM message codes set standalone messaging. Codes with no
		// branch are ignored.
		for (int s: capabilitiesList) {
			if (s == Capabilities.CAP_MESSAGING.ordinal()) 
				contactInfo.getCapabilities().setSipMsgSupport(true);
			if (s == Capabilities.CAP_CHAT.ordinal()) 
				contactInfo.getCapabilities().setImSupport(true);						
			if (s == Capabilities.CAP_GROUP_CHAT.ordinal()) 
				contactInfo.getCapabilities().setImSupport(true);						
			if (s == Capabilities.CAP_FILE_TRANSFER.ordinal()) 
				contactInfo.getCapabilities().setFtSupport(true);
			if (s == Capabilities.CAP_FILE_TRANSFER_THUMB.ordinal()) 
				contactInfo.getCapabilities().setFtSupport(true);
			if (s == Capabilities.CAP_FILE_TRANSFER_SF.ordinal()) 
				contactInfo.getCapabilities().setFtSupport(true);
			if (s == Capabilities.CAP_FILE_TRANSFER_HTTP.ordinal()) 
				contactInfo.getCapabilities().setFtSupport(true);
			if (s == Capabilities.CAP_IMAGE_SHARE.ordinal()) 
				contactInfo.getCapabilities().setImageShareSupport(true);
			if (s == Capabilities.CAP_VIDEO_SHARE_NO_CALL.ordinal()) 
				contactInfo.getCapabilities().setVideoShareSupport(true);
			if (s == Capabilities.CAP_VIDEO_SHARE_ON_CALL.ordinal()) 
				contactInfo.getCapabilities().setVideoShareSupport(true);
			if (s == Capabilities.CAP_SOCIAL_PRESENCE.ordinal()) 
				contactInfo.getCapabilities().setSocialPresenceSupport(true);
			if (s == Capabilities.CAP_CD_PRESENCE.ordinal()) 
				contactInfo.getCapabilities().setPresenceDiscoverySupport(true);
			if (s == Capabilities.CAP_IP_VOICE_CALL.ordinal()) 
				contactInfo.getCapabilities().setAudioCallsSupport(true);
			if (s == Capabilities.CAP_RCS_IP_VOICE_CALL.ordinal()) 
				contactInfo.getCapabilities().setAudioCallsSupport(true);
			if (s == Capabilities.CAP_IP_VIDEO_CALL.ordinal()) 
				contactInfo.getCapabilities().setVideoCallsSupport(true);						
			if (s == Capabilities.CAP_RCS_IP_VIDEO_CALL.ordinal()) 
				contactInfo.getCapabilities().setVideoCallsSupport(true);
			if (s == Capabilities.CAP_GEOLOCATION_PULL.ordinal()) 
				contactInfo.getCapabilities().setGeoLocationPullSupport(true);
			if (s == Capabilities.CAP_GEOLOCATION_PULL_FT.ordinal()) 
				contactInfo.getCapabilities().setGeoLocationPullFtSupport(true);
			if (s == Capabilities.CAP_GEOLOCATION_PUSH.ordinal()) 
				contactInfo.getCapabilities().setGeoLocationPushSupport(true);
			if (s == Capabilities.CAP_CPM_CHAT.ordinal()) 
				contactInfo.getCapabilities().setCpmChatSupport(true);
			if (s == Capabilities.CAP_CPM_FT.ordinal()) 
				contactInfo.getCapabilities().setCpmFtSupport(true);
			if ((s == Capabilities.CAP_CPM_PAGER_MSG.ordinal()) 
					|| (s == Capabilities.CAP_CPM_LARGE_MSG.ordinal())
					|| (s == Capabilities.CAP_CPM_DEFERRED_MSG.ordinal()) 
					|| (s == Capabilities.CAP_CPM_SYSTEM_MSG.ordinal()))
				contactInfo.getCapabilities().setCpmStandaloneMsg(true);
		}
	
		listContacts.add(contactInfo);
		return listContacts;
	}    
    
    /**
     * Sends each action registered in onCreate to its handler. Release and stop go through
     * onStartCommand, the stop-discovery action cancels pending full and periodic queries, a
     * profile change registers the capabilities again, and the test action feeds a made-up
     * indication into queryCapabilitiesInd.
     */
    public class CapabilityServiceBroadcastReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null) {
	    		if (("com.norlerel.android.rcs.CapabilityServiceReleaseReq").equals(intent.getAction())
	    				|| ("IntentActions.StopServiceReq").equals(intent.getAction())) {
	    			// Called with flags 0 and start id 0, which onStartCommand does not read.
	    			onStartCommand(intent, 0, 0);
	    		} else if ((("com.norlerel.android.rcs.CapabilityServiceQueryCapabilitiesReq").equals(intent.getAction()))) {
	    				queryCapabilitiesReq(intent.getExtras());        			
	    		} else if ((("com.norlerel.android.rcs.CapabilityServiceStopCapabilityDiscoveryReq").equals(intent.getAction()))) {
	            		// Only queued Runnables are removed; a query task already running in the
	            		// background can still schedule the next periodic poll.
	            		mCapabilityDiscoveryHandler.removeCallbacks(handleQueryCapabilities);
	            		mCapabilityDiscoveryHandler.removeCallbacks(handleCapPeriodicUpdate);
	    			
				} else
					if ((("com.norlerel.android.rcs.CapabilityServiceRegisterCapabilitiesReq").equals(intent.getAction()))) {
						registerCapabilitiesReq(intent.getExtras());

	    		} else if (("SettingsActions.ACTION_ACTIVE_PROFILE_CHANGED").equals(intent.getAction())) {
					registerCurrentCapabilities();

	    		} else if ((("com.norlerel.android.rcs.CapabilityServiceEnableCapabilityReq").equals(intent.getAction()))) {
					enableCapabilityReq(intent.getExtras());

	    		} else if ((("com.norlerel.android.rcs.CapabilityServiceDisableCapabilityReq").equals(intent.getAction()))) {
					disableCapabilityReq(intent.getExtras());
					
				} else if(("com.norlerel.android.rcs.TestRegisterCapabilitiesReq").equals(intent.getAction())) {
					// Rejecting codes outside the Error enum keeps the values()[errCode] lookups
					// in queryCapabilitiesInd and UpdateCapabilities in range. A missing list
					// becomes an empty array so the count and the loop stay valid.
					int errCode = intent.getIntExtra("CapabilitiesService.ExtraErrorCode", 3);
					String contactUri = intent.getStringExtra("CapabilitiesService.ExtraContactId");
					boolean rcsCapable = intent.getBooleanExtra("CapabilitiesService.ExtraRCSContact", false);
					int[] capabilitiesList = intent.getIntArrayExtra("CapabilitiesService.ExtraCapabilitiesList");
					if (errCode < 0 || errCode >= CapabilityDiscoveryAdapter.Error.values().length) {
						Log.w(TAG, "TestRegisterCapabilitiesReq: unknown error code " + errCode);
						return;
					}
					if (capabilitiesList == null) {
						capabilitiesList = new int[0];
					}
					queryCapabilitiesInd(errCode, contactUri, rcsCapable, capabilitiesList.length, capabilitiesList);
				}
    		}
		}
    }
    
    /**
     * Read only in onCreate into CAP_INFO_EXPIRY, so a changed setting takes effect the next time
     * the service is created.
     */
    public int getCapInfoExpiry() {
    	return ClientSettingsInterface.Capabilities.getCapabilityInfoExpiry();
    }
	
    public int getCapPollingPeriod() {
    	return ClientSettingsInterface.Capabilities.getCapabilityPollingPeriod();
    }

    /**
     * Static and filled in onCreate: POLLING_PERIOD in milliseconds and CAP_INFO_EXPIRY in
     * seconds.
     */
    private static long POLLING_PERIOD;
    private static int CAP_INFO_EXPIRY;

	/**
	 * A value of 0 is how onStartCommand and queryCapabilitiesReq recognise that capabilities have
	 * never been obtained.
	 */
	public void setLastCapInfoUpdateTime(long time) {
		ClientSettingsInterface.Capabilities.setLastInfoUpdateTime(time);
	}
	
	public long getLastCapInfoUpdateTime() {
		return ClientSettingsInterface.Capabilities.getLastInfoUpdateTime();
	}

	/**
	 * While the full-update time is set, a value of 0 here makes queryCapabilitiesReq schedule
	 * nothing for a request that is not for one contact.
	 */
	public long getLastPollingUpdateTime() {
		return ClientSettingsInterface.Capabilities.getLastPollingUpdateTime();
	}

	public void setLastPollingUpdateTime(long time) {
		ClientSettingsInterface.Capabilities.setLastPollingUpdateTime(time);
	}
    
	/**
	 * Check if some contact has updated capabilities recently.
	 * @param contactId
	 * @return <code>true</code> if last refresh was at most <code>CAPABILITY_REQ_MIN_DELAY</code> ms ago
	 */
	public boolean hasUpdatedCapabilitiesRecently(long contactId) {
    	// A contact missing from the RCS-capable collection gives false, so the request goes
    	// ahead. A refresh 90 s ago gives 90000 <= 120000 and returns true; exactly 120000 ms
    	// still counts as recent.
    	RcseContactInfo contact = ContactsCollection.getInstance(this).getRcseCapableContacts().getContactInfo(contactId);
    	if (contact != null) {
            long lastTimestamp = contact.getLastCapabilityRefreshTimestamp();
    		
            if ((System.currentTimeMillis() - lastTimestamp) <= CAPABILITY_REQ_MIN_DELAY) {
                return true;
            } 
    	} else
    		Log.w(TAG, "ContactId: " + contactId
    				+ " is not in RCSe capable contacts list");
    	return false;
	}   
	
	/**
	 * Check if some contact has updated capabilities recently.
	 * @param msisdn
	 * @return <code>true</code> if last refresh was at most <code>CAPABILITY_REQ_MIN_DELAY</code> ms ago
	 */
    public boolean hasUpdatedCapabilitiesRecently(String msisdn) {
    	// Same test as the contact-id version, with the cached record looked up by number instead.
    	RcseContactInfo contact = ContactsCollection.getInstance(this).getRcseCapableContacts().getContactInfo(msisdn);
    	if (contact != null) {
            long lastTimestamp = contact.getLastCapabilityRefreshTimestamp();
    		
            if ((System.currentTimeMillis() - lastTimestamp) <= CAPABILITY_REQ_MIN_DELAY) {
                return true;
            } 
    	} else
    		Log.w(TAG, "Phone number: " + msisdn
    				+ " is not in RCSe capable contacts list");
    	return false;
	}

    /**
     * Each enabled setting adds one capability ordinal, except standalone messaging, which adds
     * the four CPM message ordinals together. With only IM sessions and file transfer enabled the
     * result is CAP_CHAT then CAP_FILE_TRANSFER, in the fixed order of the checks.
     */
    public int[] getAllCapabilities() {
		List<Integer> cpbList = new ArrayList<Integer>();
		if (ClientSettingsInterface.Capabilities.getSipMessagingEnabled()) {
			cpbList.add(Capabilities.CAP_MESSAGING.ordinal());
		}
		if (ClientSettingsInterface.Capabilities.getImSessionEnabled()) {
			cpbList.add(Capabilities.CAP_CHAT.ordinal());
		}
		
		if (ClientSettingsInterface.Capabilities.getFileTransferEnabled()) {
			cpbList.add(Capabilities.CAP_FILE_TRANSFER.ordinal());
		}

		if (ClientSettingsInterface.Capabilities.getImageShareEnabled()) {
			cpbList.add(Capabilities.CAP_IMAGE_SHARE.ordinal());
		}

		if (ClientSettingsInterface.Capabilities.getVideoShareEnabled()) {
			cpbList.add(Capabilities.CAP_VIDEO_SHARE_NO_CALL.ordinal());
		}

		if (ClientSettingsInterface.Capabilities.getSocialPresenceEnabled()) {
			cpbList.add(Capabilities.CAP_SOCIAL_PRESENCE.ordinal());
		}

		if (ClientSettingsInterface.Capabilities.getPresenceDiscoveryEnabled()) {
			cpbList.add(Capabilities.CAP_CD_PRESENCE.ordinal());
		}

		if (ClientSettingsInterface.Capabilities.getIpAudioCallEnabled()) {
			cpbList.add(Capabilities.CAP_IP_VOICE_CALL.ordinal());
		}

		if (ClientSettingsInterface.Capabilities.getIpVideoCallEnabled()) {
			cpbList.add(Capabilities.CAP_IP_VIDEO_CALL.ordinal());
		}

		if (ClientSettingsInterface.Capabilities.getGeolocationPushEnabled()) {
			cpbList.add(Capabilities.CAP_GEOLOCATION_PUSH.ordinal());
		}

		if (ClientSettingsInterface.Capabilities.getGeolocationPullEnabled()) {
			cpbList.add(Capabilities.CAP_GEOLOCATION_PULL.ordinal());
		}

		if (ClientSettingsInterface.Capabilities.getGeolocationPullFtEnabled()) {
			cpbList.add(Capabilities.CAP_GEOLOCATION_PULL_FT.ordinal());
		}
		if (ClientSettingsInterface.Capabilities.getCpmChatEnabled()) {
			cpbList.add(Capabilities.CAP_CPM_CHAT.ordinal());
		}
		if (ClientSettingsInterface.Capabilities.getCpmFtEnabled()) {
			cpbList.add(Capabilities.CAP_CPM_FT.ordinal());
		}
		if (ClientSettingsInterface.Capabilities.getCpmStandaloneMsgEnabled()) {
			cpbList.add(Capabilities.CAP_CPM_PAGER_MSG.ordinal());
			cpbList.add(Capabilities.CAP_CPM_LARGE_MSG.ordinal());
			cpbList.add(Capabilities.CAP_CPM_DEFERRED_MSG.ordinal());
			cpbList.add(Capabilities.CAP_CPM_SYSTEM_MSG.ordinal());
		}

		return MingleUtils.Array.toIntArray(cpbList);
	}
	
	/**
	 * Registers the full current set each time; it runs after adapter initialisation and again
	 * when the active profile changes.
	 */
	private void registerCurrentCapabilities() {
		int[] cpb = getAllCapabilities();
        Log.i(TAG, "registerCapabilitiesReq: " + Arrays.toString(cpb));
		mCapabilityDiscovery.registerCapabilitiesReq(cpb.length, cpb);
	}
    
	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get it, unlike the
	 * release notice sent from onDestroy.
	 */
	public void notifyCapabilityChange(String msisdn) {
    	Intent intent = new Intent("com.norlerel.android.rcs.CapabilityServiceCapabilityChangeInd");
    	intent.putExtra("CapabilitiesService.ExtraPhoneNumber", msisdn);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }    
}
