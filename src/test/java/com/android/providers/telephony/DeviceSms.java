package com.android.providers.telephony;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;

/** For the start and the tests: the device's SMS/MMS store, the default-SMS-app role and incoming SMS. */
public final class DeviceSms {

	private DeviceSms() {
	}

	/** Registers the stand-in provider as the device's sms, mms and mms-sms. */
	public static void install() {
		android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
		info.authority = SmsMmsProvider.AUTHORITIES;
		org.robolectric.Robolectric.buildContentProvider(SmsMmsProvider.class).create(info);
	}

	/** The user makes this app the default SMS app. */
	public static void makeDefaultSmsApp(Context context) {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
	}

	/** The SMS_DELIVER broadcast of a one-part SMS (3GPP, 7-bit text) from the number. */
	public static Intent smsDeliver(String from, String text, boolean classZero) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER, no more messages
		String digits = from.startsWith("+") ? from.substring(1) : from;
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		writeSemiOctets(pdu, digits);
		pdu.write(0x00); // protocol identifier
		pdu.write(classZero ? 0x10 : 0x00); // 7-bit default alphabet (class 0)
		writeSemiOctets(pdu, "26121601000000"); // time stamp
		pdu.write(text.length());
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) { // ASCII letters, digits and spaces are the same in the GSM alphabet
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0)
			pdu.write(acc & 0xFF);
		return new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).putExtra("pdus", new Object[] { pdu.toByteArray() })
				.putExtra("format", "3gpp");
	}

	private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
		for (int i = 0; i < digits.length(); i += 2) {
			int lo = digits.charAt(i) - '0';
			int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			out.write((hi << 4) | lo);
		}
	}
}
