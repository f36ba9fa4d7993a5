package com.norlerel.android.rcs.presence;

/**
 * Confirmations and indications of the presence engine, passed on by PresenceAdapter.
 */
public interface PresenceObserver {
	public void initCnf(int iResult);

	public void updateUserListCnf(int iResult, String strContactUrl);

	public void shareRequestInd(String strContactUrl, String strContactInfo);

	public void shareDataCnf(int iResult);

	public void sharedDataInd(String strFromURL, PresenceAdapter.PresenceData presenceData);
}
