/*
 * Bridges presence requests to native methods and hands confirmations and incoming data to the
 * PresenceObserver passed to the constructor. PresenceData groups the presence fields.
 * shareDataReq(PresenceData) unpacks it into the native call, and sharedDataInd packs incoming
 * fields into a new instance. The int constants are the result codes, list actions, access flags
 * and willingness values these calls carry.
 */
package com.norlerel.android.rcs.presence;

public class PresenceAdapter {

	/**
	 * Result codes: PMRCS_OK is 0 and each error has its own value from 1 to 8.
	 */
	public static final int PMRCS_OK = 0;
	public static final int PMRCS_ERR_GENERAL = 1;
	public static final int PMRCS_ERR_BUSY = 2;
	public static final int PMRCS_ERR_INVALID_PARAMETER = 3;
	public static final int PMRCS_ERR_NOT_REGISTERED = 4;
	public static final int PMRCS_ERR_ACTION_NOT_ALLOWED = 5;
	public static final int PMRCS_ERR_PREVIOUS_REQUEST_PENDING = 6;
	public static final int PMRCS_ERR_SERVER = 7;
	public static final int PMRCS_ERR_FORBIDDEN = 8;

	/**
	 * These values overlap with other groups (for example 1 is also PM_RCS_SUBSCRIBE), so their
	 * meaning depends on which parameter carries them.
	 */
	public static final int PM_RCS_USER_ADD = 0;
	public static final int PM_RCS_USER_REMOVE = 1;

	/**
	 * Each is a distinct bit, so they combine with |; for example SUBSCRIBE|ALLOW gives 3.
	 */
	public static final int PM_RCS_SUBSCRIBE = 1;
	public static final int PM_RCS_ALLOW = 2;
	public static final int PM_RCS_BLOCK = 4;
	public static final int PM_RCS_POLITE_BLOCK = 8;

	public static final int PM_WILL_UNKNOWN = 0;
	public static final int PM_WILL_NOT_WILLING = 1;
	public static final int PM_WILL_WILLING = 2;

	private PresenceObserver mObserver = null;

	public static class PresenceData {
		public int nOverWill = 0;
		public int nTimeZone = 0;
		public String strLocation = null;
		public String strIcon = null;
		public String strIconETag = null;
		public String strClass = null;
		public String strLink = null;
		public String strLinkLabel = null;
		public String strNote = null;
		public String strTimestamp = null;

		public String[] pActivity = null;
		public String[] pMood = null;
		
		/**
		 * sharedDataInd never sets this, so received data always has 0 here.
		 */
		public int nIsUpdateHardState = 0;
		
		/**
		 * Arrays append their default object string rather than their elements, and
		 * nIsUpdateHardState is left out.
		 */
		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("PresenceData");
			buffer.append(" { ");
			buffer.append("nOverWill=").append(nOverWill);
			buffer.append(", nTimeZone=").append(nTimeZone);
			buffer.append(", strLocation=").append(strLocation);
			buffer.append(", strIcon=").append(strIcon);
			buffer.append(", strIconETag=").append(strIconETag);
			buffer.append(", strClass=").append(strClass);
			buffer.append(", strLink=").append(strLink);
			buffer.append(", strLinkLabel=").append(strLinkLabel);
			buffer.append(", strNote=").append(strNote);
			buffer.append(", strTimestamp=").append(strTimestamp);
			buffer.append(", pActivity=").append(pActivity);
			buffer.append(", pMood=").append(pMood);
			buffer.append(" }");
			
			return buffer.toString();
		}
	}

	public PresenceAdapter(PresenceObserver observer) {
		mObserver = observer;
	}

	public native void init(boolean bUseDefaultDocs, String strXdmsRootUri, String strXdmsProxyAddress, int nXdmsProxyPort, boolean bPresenceEnabled);

	public native void exit();

	public native void updateUserListReq(String strContactUrl, int iAction, int iAccessTypes);

	public native void shareRequestRes(String strContactUrl, int iUserDecision, int iWillingness);

	public native void shareDataReq(int nOverWill, int nTimeZone, String strLocation,
			String strIcon, String strIconETag, String strClass, String strLink,
			String strLinkLabel, String strNote, String strTimestamp, String[] pActivity,
			String[] pMood, int nIsUpdateHardState);

	/**
	 * Passes every field in native parameter order; a null argument throws NullPointerException.
	 */
	public void shareDataReq(PresenceData stPresenceData) {
		shareDataReq(stPresenceData.nOverWill, stPresenceData.nTimeZone, stPresenceData.strLocation,
				stPresenceData.strIcon, stPresenceData.strIconETag, stPresenceData.strClass,
				stPresenceData.strLink, stPresenceData.strLinkLabel, stPresenceData.strNote,
				stPresenceData.strTimestamp, stPresenceData.pActivity, stPresenceData.pMood,
				stPresenceData.nIsUpdateHardState);
	}

	/**
	 * Each callback forwards to the observer unchanged, so the observer must be non-null.
	 */
	public void initCnf(int iResult) {
		mObserver.initCnf(iResult);
	}

	public void updateUserListCnf(int iResult, String strContactUrl) {
		mObserver.updateUserListCnf(iResult, strContactUrl);
	}

	public void shareRequestInd(String strContactUrl, String strContactInfo) {
		mObserver.shareRequestInd(strContactUrl, strContactInfo);
	}

	public void shareDataCnf(int iResult) {
		mObserver.shareDataCnf(iResult);
	}

	public void sharedDataInd(String strFromURL, int nOverWill, int nTimeZone, String strLocation,
			String strIcon, String strIconETag, String strClass, String strLink,
			String strLinkLabel, String strNote, String strTimestamp, String[] pActivity,
			String[] pMood) {
		// A new PresenceData is built per indication. The arrays are stored as given, not copied
		// here.
		PresenceData stPresenceData = new PresenceData();
		stPresenceData.nOverWill = nOverWill;
		stPresenceData.nTimeZone = nTimeZone;
		stPresenceData.strLocation = strLocation;
		stPresenceData.strIcon = strIcon;
		stPresenceData.strIconETag = strIconETag;
		stPresenceData.strClass = strClass;
		stPresenceData.strLink = strLink;
		stPresenceData.strLinkLabel = strLinkLabel;
		stPresenceData.strNote = strNote;
		stPresenceData.strTimestamp = strTimestamp;
		stPresenceData.pActivity = pActivity;
		stPresenceData.pMood = pMood;

		mObserver.sharedDataInd(strFromURL, stPresenceData);
	}
}
