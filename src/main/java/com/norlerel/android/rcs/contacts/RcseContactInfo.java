package com.norlerel.android.rcs.contacts;

import android.graphics.Bitmap;

import com.norlerel.android.rcs.cd.RcseContactCapabilities;
import com.norlerel.android.rcs.presence.PresenceInfo;

import java.util.ArrayList;
import java.util.List;

// Class to store RCSe capable contacts
public class RcseContactInfo {
	
	// Names saved in Mingle contacts
	private String  mFirstName      = null;
	private String  mLastName       = null;
	
	// Photo saved in Mingle contacts
	private Bitmap  mPhoto          = null; 
	
	// Indicates that RCSe contact is to be deleted as RCSe capable
	private boolean mDeleteAsRcseCapable      = false;
	
	// Indicates that RCSe contact is SIP registered
	private boolean mIsSipRegistered    = false;
	
	// Indicates that contact is RCS capable
	private boolean mIsRcsCapable     = false;
	
	// Timestamp of last capability refresh, used for contact refresh
	private long    mLastCapabilityRefreshTimestamp = 0;
	
	// ANDROID_CONTACT_ID to helps to link this capabilities info with appropriate Android contact
	private long    mContactId                = 0;
	
	// Serial id of related Android raw contact stored in Mingle account
	private long    mAndroidRawContactId      = 0;
	
	// Serial id of raw contact for Mingle account
	private long    mMingleRawContactId       = 0;

	// Capabilities for each MSISDN of the contact
	private List<RcseContactCapabilities> mCapabilitiesList = new ArrayList<RcseContactCapabilities>();
	
	// Capabilities for MSISDN linked to Android contact 
	// last set or updated by capabilities refresh procedure
	private RcseContactCapabilities mCapabilities = new RcseContactCapabilities();

	// Presence data
	private PresenceInfo mPresenceInfo = new PresenceInfo();
	
	/**
	 * All ids stay 0, which ContactsCollection logs as missing when the contact is added.
	 */
	public RcseContactInfo() {
	}
	
	public RcseContactInfo(long androidRawContactId) {
		mAndroidRawContactId = androidRawContactId;
	}

	/**
	 * Capabilities are copied into a new object. The photo bitmap is shared. The capabilities list
	 * is not copied, so the copy starts with an empty one.
	 */
	public RcseContactInfo(RcseContactInfo rcseContact) {
		mFirstName  = rcseContact.mFirstName;
		mLastName   = rcseContact.mLastName;
		mPhoto      = rcseContact.mPhoto;
		
		mDeleteAsRcseCapable        = rcseContact.mDeleteAsRcseCapable;
		mIsSipRegistered      = rcseContact.mIsSipRegistered;
		mIsRcsCapable       = rcseContact.mIsRcsCapable;
		
		mLastCapabilityRefreshTimestamp = rcseContact.mLastCapabilityRefreshTimestamp;
		
		mContactId                = rcseContact.mContactId;
		mAndroidRawContactId      = rcseContact.mAndroidRawContactId;
		mMingleRawContactId       = rcseContact.mMingleRawContactId;
		
		mCapabilities       = new RcseContactCapabilities(rcseContact.mCapabilities);
		
		// Presence is copied into this object's own PresenceInfo, not shared.
		mPresenceInfo.updatePresence(rcseContact.mPresenceInfo);
	}
	
	/**
	 * Keeps its own capabilities and presence objects and copies values into them, so references
	 * handed out earlier stay valid. The capabilities list is left as it is.
	 */
	public void updateRcseContact(RcseContactInfo rcseContact) {
		mFirstName  = rcseContact.mFirstName;
		mLastName   = rcseContact.mLastName;
		mPhoto      = rcseContact.mPhoto;
		
		mDeleteAsRcseCapable        = rcseContact.mDeleteAsRcseCapable;
		mIsSipRegistered      = rcseContact.mIsSipRegistered;
		mIsRcsCapable       = rcseContact.mIsRcsCapable;
		
		mLastCapabilityRefreshTimestamp = rcseContact.mLastCapabilityRefreshTimestamp;
		
		mContactId                = rcseContact.mContactId;
		mAndroidRawContactId      = rcseContact.mAndroidRawContactId;
		mMingleRawContactId       = rcseContact.mMingleRawContactId;
		
		mCapabilities.updateCapabilities(rcseContact.mCapabilities);
		
		mPresenceInfo.updatePresence(rcseContact.mPresenceInfo);
	}
	
	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public Bitmap getPhoto() {
		return mPhoto;
	}

	public void setPhoto(Bitmap photo) {
		mPhoto = photo;
	}

	public boolean getDeleteAsRcseCapable() {
		return mDeleteAsRcseCapable;
	}

	public void setDeleteAsRcseCapable(boolean deleteAsRcseCapable) {
		mDeleteAsRcseCapable = deleteAsRcseCapable;
	}

	public boolean getSipRegistered() {
		return mIsSipRegistered;
	}

	public void setSipRegistered(boolean sipRegistered) {
		mIsSipRegistered = sipRegistered;
	}

	public boolean getRcsCapable() {
		return mIsRcsCapable;
	}

	public void setRcsCapable(boolean rcsCapable) {
		mIsRcsCapable = rcsCapable;
	}

	public long getLastCapabilityRefreshTimestamp() {
		return mLastCapabilityRefreshTimestamp;
	}

	public void setLastCapabilityRefreshTimestamp(
			long lastCapabilityRefreshTimestamp) {
		mLastCapabilityRefreshTimestamp = lastCapabilityRefreshTimestamp;
	}

	public long getContactId() {
		return mContactId;
	}

	public void setContactId(long contactId) {
		mContactId = contactId;
	}

	public long getAndroidRawContactId() {
		return mAndroidRawContactId;
	}

	public void setAndroidRawContactId(long androidRawContactId) {
		mAndroidRawContactId = androidRawContactId;
	}

	public long getMingleRawContactId() {
		return mMingleRawContactId;
	}

	public void setMingleRawContactId(long mingleRawContactId) {
		mMingleRawContactId = mingleRawContactId;
	}

	public List<RcseContactCapabilities> getCapabilitiesList() {
		// Returns the live list; changes made by the caller affect this contact.
		return mCapabilitiesList;
	}

	public void setCapabilitiesList(List<RcseContactCapabilities> capabilitiesList) {
		// Stores the given list without copying, so later changes made through it show here.
		mCapabilitiesList = capabilitiesList;
	}

	public RcseContactCapabilities getCapabilities() {
		return mCapabilities;
	}

	public void setCapabilities(RcseContactCapabilities capabilities) {
		// ContactsCollection keys contacts by getCapabilities().getMsisdn(). Replacing this on a
		// stored contact does not move its map entry.
		mCapabilities = capabilities;
	}

	public PresenceInfo getPresenceInfo() {
		return mPresenceInfo;
	}


	public void setPresenceInfo(PresenceInfo presenceInfo) {
		mPresenceInfo = presenceInfo;
	}

	
	/*
	 * Adds one MSISDN capabilities to capability list
	 */
	public void addMsisdnCapabilities(RcseContactCapabilities capabilities) {
		// Duplicates are not checked.
		mCapabilitiesList.add(capabilities);
	}
	
	/*
	 * Remove one MSISDN capabilities from capability list
	 */
	public void removeMsisdnCapabilities(RcseContactCapabilities capabilities) {
		// Removes only the first element equal to the argument.
		mCapabilitiesList.remove(capabilities);
	}

}
