package com.mirilor.mobile.android.fgvoip;

import com.norlerel.androidui.utils.SIPError;

/**
 * Texts for the codes that the call service reports.
 */
public class TestUtils {

	/** The text of a login status error code; "" for 0 (no error). */
	public static String getErrorString(int errorCode) {
		return SIPError.getInstance(FgVoIP.getInstance()).loginStatusError(errorCode, 0);
	}
}
