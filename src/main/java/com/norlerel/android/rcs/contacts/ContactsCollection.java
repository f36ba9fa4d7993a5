package com.norlerel.android.rcs.contacts;

import android.content.Context;
import android.os.AsyncTask;

import com.norlerel.android.common.Log;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*****************************************************************************************
 * Different store that are laying in mingle accounts are collected in one common 
 * class - ContactsCollection. This allows quick access to contact data.
 *****************************************************************************************/
public class ContactsCollection {
	
	// Tag for LOG
	private final static String TAG = "ContactsCollection";
	
	// Object is singleton
	private static ContactsCollection sInstance = null;

	// Contains all data for RCSe capable contacts
	private RcseCapableContactsInfo mRcseCapableContactsInfo = new RcseCapableContactsInfo();

	// Contains a map of all Android phone numbers
	private AndroidPhoneNumbersMap mAllAndroidPhoneNumbersMap = new AndroidPhoneNumbersMap();
	
	// Pointer to application context
	private Context mContext = null;
	
	// Constructor
	private ContactsCollection(Context context) {
		mContext = context;
	}	
	
	/*
	 * Returns singleton instance for ContactsCollection
	 */
	public static ContactsCollection getInstance(Context context) {
		// Only the first call's context is kept; the context passed on any later call is ignored.
		if (sInstance == null) {
			sInstance = new ContactsCollection(context);
		}
		return sInstance;
	}

	/*
	 * Used to initialize ContactsCollection class in background.
	 * Initialization includes collecting Mingle contacts data and
	 * Android phone numbers.
	 */
	public void initInBackground() {
		// Returns at once. Until the lookups finish, readers see the empty maps created with the
		// fields.
		AsyncTask<Void, Void, Void> init_task = new AsyncTask<Void, Void, Void> () {

			@Override
			protected Void doInBackground(Void... params) {
				background_init();
				return null;
			}
		};
		
		// Start background initialization
		init_task.execute();
	}
	
	/*
	 * This method is executed in background.
	 * It collects data for RCSe capable contacts
	 * and all Android phone numbers.
	 */
	private void background_init() {
		// Each call replaces the stored map with a new one, so a map obtained earlier from getMap
		// keeps the old contents.
		mRcseCapableContactsInfo.background_init();
		mAllAndroidPhoneNumbersMap.background_init();
	}

	/*
	 * Initialized map with all Andoid contacts, should be called on thread
	 */
	public Map<Long, HashSet<String>> initAllAndroidPhoneNumbersMap() {
		// Runs the lookup on the calling thread and blocks until it ends. Returns the newly stored
		// map.
		mAllAndroidPhoneNumbersMap.background_init();
		return mAllAndroidPhoneNumbersMap.getMap();
	}
	
	/*
	 * Returns a reference to RcseCapableContactsInfo
	 */
	public RcseCapableContactsInfo getRcseCapableContacts() {
		return mRcseCapableContactsInfo;
	}
	
	/*
	 * Returns a reference to AndroidPhoneNumbers
	 */
	public AndroidPhoneNumbersMap getAndroidPhoneNumbers() {
		return mAllAndroidPhoneNumbersMap;
	}
	
	/*
	 * Returns copy of all android not RCSe contacts' phone numbers and linked Ids
	 */
	public HashMap<String, Long> getAllNonRcseCapableContactsMap() {
		// A new HashMap is built on every call, so the caller may change it without touching the
		// stored maps.
		return mAllAndroidPhoneNumbersMap.getNonRcsePhoneNumbersMap();
	}
	
	/*
	 * Adds one contact to RCSe capable list 
	 */
	public void addRcseCapableContact(RcseContactInfo rcseContact) {
		Log.d(TAG, "Adding RCSe contact: " + rcseContact.getCapabilities().getMsisdn());
		mRcseCapableContactsInfo.addRcseCapableContact(rcseContact);
	}

	/*
	 * Updates one contact from RCSe capable list 
	 */
	public void updateRcseCapableContact(RcseContactInfo rcseContact) {
		Log.d(TAG, "Updating RCSe contact: " + rcseContact.getCapabilities().getMsisdn());
		
		String msisdn = rcseContact.getCapabilities().getMsisdn();
		RcseContactInfo rcseContactInfo = mRcseCapableContactsInfo.getContactInfo(msisdn);
		
		if (rcseContactInfo == null) {
			Log.w(TAG, "No RCSe contact with msisdn " + msisdn + " found in internal list!");
			// An unknown msisdn is added rather than rejected. In this path the refresh timestamp
			// is not set to now.
			addRcseCapableContact(rcseContact);
		} else {
			// Updated in place, so references held elsewhere see the new values. The timestamp
			// must be set after this, or the timestamp copied from the argument would overwrite
			// it.
			rcseContactInfo.updateRcseContact(rcseContact);
			setRefreshTimestamp(msisdn);
		}
	}
	
	/*
	 * Removes one contact from RCSe capable list 
	 */
	public void removeRcseCapableContact(RcseContactInfo rcseContact) {
		Log.d(TAG, "Updating RCSe contact: " + rcseContact.getCapabilities().getMsisdn());
		mRcseCapableContactsInfo.removeRcseCapableContact(rcseContact);
	}

	/*
	 * Set refresh timestamp 
	 */
	private void setRefreshTimestamp(String msisdn) {
		RcseContactInfo rcseContactInfo = mRcseCapableContactsInfo.getContactInfo(msisdn);
		if (rcseContactInfo == null) {
			Log.w(TAG, "No RCSe contact with msisdn " + msisdn + " found in internal list!");
		} else {
			rcseContactInfo.setLastCapabilityRefreshTimestamp(System.currentTimeMillis());
		}
	}
	
	/*****************************************************************************************
	 * Class to keep information about all Android contacts and their phone numbers.
	 *****************************************************************************************/
	public class AndroidPhoneNumbersMap {
		
		// Map contains all Android contacts and phone numbers
		// AndroidRawContactId -> Set<All phone numbers>
		private ConcurrentHashMap<Long, HashSet<String>> mAllPhoneNumbersMap = new ConcurrentHashMap<Long, HashSet<String>>();

		/**
		 * Replaces the whole map instead of filling it, so views from getMap or getAllPhoneNumbers
		 * still point at the previous map.
		 */
		public void background_init() {
			// Looks up all Android contacts with their phone numbers
			mAllPhoneNumbersMap = MingleAccountContact.lookupAllAndroidPhoneNumbersMap(mContext);		
		}

		public boolean containsAndroidRawContactId(long androidRawContactId) {
			return mAllPhoneNumbersMap.containsKey(androidRawContactId);
		}
		
		public boolean containsPhoneNumber(String phoneNumber) {
			mAllPhoneNumbersMap.values().toArray();
			boolean result = false;
			
			// Iterate through all phone number sets and check if passed phone number is in one of them.
			Iterator<HashSet<String>> iter = mAllPhoneNumbersMap.values().iterator();
			// Linear scan over every contact's set. The match is exact, so the same number written
			// differently is not found.
			while (iter.hasNext()) {
				HashSet<String> phones = iter.next();
				if (phones.contains(phoneNumber)) {
					result = true;
					break;
				}
			}
			
			return result;
		}
		
		/*
		 * Returns map of all phone numbers
		 */
		public Map<Long, HashSet<String>> getMap() {
			return mAllPhoneNumbersMap;
		}
		
		/*
		 * Returns collection of phone number sets
		 */
		public Collection<HashSet<String>> getAllPhoneNumbers() {
			return mAllPhoneNumbersMap.values();
		}
		
		/*
		 * Returns collection of android contact ids
		 */
		public Set<Long> getAllContactIds() {
			// The cast makes the call bind to the Set-returning keySet signature. The result is a
			// live view backed by the map.
			return ((AbstractMap<Long, HashSet<String>>) mAllPhoneNumbersMap).keySet();
		}

		/*
		 * Returns map of all android phone numbers with contact Id stored but where RCS phone numbers are removed
		 */
		public HashMap<String, Long> getNonRcsePhoneNumbersMap() {
			// Reverses contact id -> numbers into number -> contact id. When two contacts share a
			// number, the one iterated last wins, in no set order. Example: {1:{"+111"},
			// 2:{"+111","+222"}} with RCSe msisdn "+111" gives {"+222":2}.
			HashMap<String, Long> results = new HashMap<String, Long>();
			
			// Cache all Android phone numbers
			for (Map.Entry<Long, HashSet<String>> entry : mAllAndroidPhoneNumbersMap.getMap().entrySet()) {
				Long contactId = entry.getKey();
				for (String number : entry.getValue()) {
					results.put(number, contactId);
				}
			}
			
			// Remove all RCSe contacts phone numbers
			for (String rcseNumber : mRcseCapableContactsInfo.getMap().keySet()) {
				// Removal is by exact msisdn string, so numbers formatted differently from the
				// msisdn stay in the result.
				results.remove(rcseNumber);
			}
			
			return results;
		}
	}
	
	/*****************************************************************************************
	 * Class to keep information about RCSe capable contacts.
	 * Contacts are stored in a map:
	 * String MSISDN -> RcseContactInfo
	 *****************************************************************************************/
	public class RcseCapableContactsInfo {
		
		// Map with all rcse capable contacts
		private ConcurrentHashMap<String, RcseContactInfo> mRcseCapableMap = 
			new ConcurrentHashMap<String, RcseContactInfo>();
		
		/*
		 * These methods should be called within same background thread
		 */
		public void background_init() {
			mRcseCapableMap = MingleAccountContact.lookupAllMingleContactsSummary(mContext);
		}
		
		/*
		 * Returns map of RcseContactInfo entries
		 */
		public Map<String, RcseContactInfo> getMap() {
			return mRcseCapableMap;
		}
		
		/*
		 * Returns RcseContactInfo for provided msisdn
		 */
		public RcseContactInfo getContactInfo(String msisdn) {
			return mRcseCapableMap.get(msisdn);
		}
		
		/*
		 * Returns RcseContactInfo for provided Android contact Id
		 */
		public RcseContactInfo getContactInfoForContactId(long contactId) {
			RcseContactInfo result = null;
			
			// Linear scan that returns the first match. Entries never linked to a contact keep
			// contact id 0, so a search for 0 can return any of them.
			for (RcseContactInfo rcseContact : mRcseCapableMap.values()) {
				if (rcseContact.getContactId() == contactId) {
					result = rcseContact;
					break;
				}
			}
			
			return result;
		}
		
		/*
		 * Returns RcseContactInfo for provided Mingle raw contact ID
		 */
		public RcseContactInfo getContactInfo(long mingleRawContactId) {
			RcseContactInfo result = null;
			
			for (RcseContactInfo rcseContact : mRcseCapableMap.values()) {
				if (rcseContact.getMingleRawContactId() == mingleRawContactId) {
					result = rcseContact;
					break;
				}
			}
			
			return result;
		}

		/*
		 * Returns collection of all RcseContactInfo elements
		 */
		public Collection<RcseContactInfo> getAllContactsInfo() {
			return mRcseCapableMap.values();
		}
		
		/*
		 * Returns set of all RcseContactInfo element keys
		 */
		public Set<String> getAllContactIds() {
			return ((AbstractMap<String, RcseContactInfo>) mRcseCapableMap).keySet();
		}
	
		/*
		 * Adds one contact to RCSe capable list 
		 */
		public void addRcseCapableContact(RcseContactInfo rcseContact) {
			// A duplicate is only logged. The put below replaces the earlier entry for the same
			// msisdn.
			if (mRcseCapableMap.containsKey(rcseContact.getCapabilities().getMsisdn())) {
				// Contact was already added to RCSe capable list
				Log.e(TAG, "Already contains rcse contact: " + rcseContact.getCapabilities().getMsisdn());
			}
			
			// Zero ids are only logged; the contact is still stored.
			if (rcseContact.getAndroidRawContactId() == 0) {
				Log.e(TAG, "No android raw contact id for: " + rcseContact.getCapabilities().getMsisdn());
			}
			
			if (rcseContact.getMingleRawContactId() == 0) {
				Log.e(TAG, "No mingle raw contact id for: " + rcseContact.getCapabilities().getMsisdn());
			}
			
			mRcseCapableMap.put(
					rcseContact.getCapabilities().getMsisdn(), 
					rcseContact);
		}
		
		/*
		 * Removes one contact from RCSe capable list 
		 */
		public void removeRcseCapableContact(RcseContactInfo rcseContact) {
			// Removes whatever entry has this msisdn, even if it is a different object from the
			// argument.
			if (mRcseCapableMap.containsKey(rcseContact.getCapabilities().getMsisdn())) {
				mRcseCapableMap.remove(rcseContact.getCapabilities().getMsisdn());
			} else {
				Log.w(TAG, "No RCSe capable contact with msisdn: " + rcseContact.getCapabilities().getMsisdn());
			}
		}
	}
}
