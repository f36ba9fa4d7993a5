/*
 * Callback contract for HttpUpdate: rc is HTTP_OK, HTTP_ERR_GENERAL or HTTP_ERR_PROTOCOL, and
 * calls arrive on worker or Handler threads.
 */
package com.mirilor.mobile.android.fgvoipcommon;

public interface HttpUpdateObserver {
	public static final int HTTP_OK = 0;
	public static final int HTTP_ERR_GENERAL = -1;
	public static final int HTTP_ERR_PROTOCOL = -2;

	public void getObjectCnf(int rc, int nId, String strPathToFile);
	public void delObjectCnf(int rc, int nId);
	public void getObjectProgressInd(int nReqId, int nDataCumulativeReceived);
}
