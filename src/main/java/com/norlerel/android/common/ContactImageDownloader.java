package com.norlerel.android.common;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mirilor.mobile.android.fgvoip.FgVoIP;

import java.io.File;

/**
 * URIs the image loader resolves for the message screens: a contact's photo by phone number, and
 * a video's thumbnail.
 */
public class ContactImageDownloader {

	private ContactImageDownloader() {
	}

	/**
	 * The photo of the contact with this number; for a number without one, its phone lookup URI,
	 * which the image loader fails on (the caller's initials stay). Null for an empty number.
	 */
	public static Uri getSmallPhotoFromPhoneNumberUri(String number) {
		if (number == null || number.length() == 0)
			return null;
		Cursor cursor = null;
		try {
			cursor = FgVoIP.getInstance().getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.PHOTO_ID }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getLong(1) > 0)
				return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0)),
						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		} catch (RuntimeException e) {
			Log.e("ContactImageDownloader", "getSmallPhotoFromPhoneNumberUri", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
	}

	/** The image loader makes the thumbnail of a video file from its file URI. */
	public static Uri getVideoThumbnailLoadingUri(File file) {
		return Uri.fromFile(file);
	}
}
