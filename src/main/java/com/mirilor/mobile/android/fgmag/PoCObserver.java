/*
 * Callback contract for PoC: each method receives, unchanged, the arguments of the private PoC
 * method that forwards to it.
 */
package com.mirilor.mobile.android.fgmag;

public interface PoCObserver
{
	public void setConnectionInfoCnf(int error_code);
	public void setUserInfoCnf(int error_code);
	public void loginPoCCnf(int error_code);
	public void logoutPoCCnf(int error_code, int reasonCode);
	public void groupAdSendCnf(int error_code, String groupName, String toName, int adGroupType, String description);
	public void groupAdReceivedInd(String groupName, String toName, String adGroupCreatorName, String adGroupCreatorID,
			int adGroupType, String description);	
}
