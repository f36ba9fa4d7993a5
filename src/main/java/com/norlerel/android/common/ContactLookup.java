package com.norlerel.android.common;

import android.graphics.Bitmap;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;

/**
 * Contact data looked up by phone number.
 */
public class ContactLookup {

	/** The photo of the phone book contact holding the number, or null. */
	public static Bitmap getContactBitmapFromNumber(String number) {
		return PhoneNumberLookupUtils.getNameAndAvatarFromPhoneNumber(FgVoIP.getInstance(), number).photo;
	}
}
