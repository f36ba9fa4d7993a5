/*
 * Looks up contacts in the Android contacts provider by phone number or display name.
 * getNameAndAvatarFromPhoneNumber queries PhoneLookup for name, id, photo id, phone type and
 * label, then loads the photo through getPhoto and checks the contact's Email rows.
 * getNameOnlyFromPhoneNumber runs only the name query. The two getPhoto overloads turn a contact
 * id into a contact URI and decode that contact's photo stream into a Bitmap. Both lookups return
 * a ContactLookup, not null, even on empty input or an IllegalStateException.
 */
package com.norlerel.androidui.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import com.norlerel.androidui.model.contacts.ContactLookup;
import com.prilero.androidshared.utils.MMLogger;

import java.io.InputStream;

public class PhoneNumberLookupUtils {	
	public static ContactLookup getNameAndAvatarFromPhoneNumber(Context context, String phoneNumber) {

		ContactLookup contactLookup = new ContactLookup();
		contactLookup.phoneNumber = phoneNumber;
		
		// A null or empty number returns the object with only phoneNumber set, and no query is
		// made.
		if (phoneNumber == null || phoneNumber.equals("")) {
			return contactLookup;
		}

		// Uri.encode keeps characters such as '+' or '#' inside one path segment of the filter
		// URI.
		Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		try {
			Cursor cursor = context.getContentResolver().query(contactUri,
					new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID,
									PhoneLookup.PHOTO_ID, PhoneLookup.TYPE, PhoneLookup.LABEL },
									null, null, null);
			
			if (cursor != null) {				
				if (cursor.getCount() > 0) {
					// When several contacts share the number, only the first row is used.
					cursor.moveToFirst();
					contactLookup.displayName = cursor.getString(0);

					String id = cursor.getString(1);
					String photoId = cursor.getString(2);
					
					contactLookup.type = cursor.getInt(cursor.getColumnIndex(PhoneLookup.TYPE));

					if(!cursor.isNull(cursor.getColumnIndex(PhoneLookup.LABEL))) {
						contactLookup.label = cursor.getString(cursor.getColumnIndex(PhoneLookup.LABEL));
					}
					
					// The photo is fetched only when the contact has a photo id; the id string is
					// parsed as a long for the contact URI.
					if (photoId != null) {
						contactLookup.photo = getPhoto(context.getContentResolver(), Long.valueOf(id).longValue());
					}

					// Reads every Email row of the matched contact; if any exist, emailAddress
					// becomes an empty string rather than null, and no address column is read.
					Cursor emailCursor = context.getContentResolver().query(
			                Email.CONTENT_URI, null,Email.CONTACT_ID + " = " + id, null, null);
					if(emailCursor != null) {

						if (emailCursor.getCount() > 0) {
							emailCursor.moveToFirst();	
							contactLookup.emailAddress = "";
						}								

						emailCursor.close();
					} else {
						MMLogger.logInfo("NorlerelLogging", "Can not set Email Address as Email is coming Null from the cursor"); 
					}
				}

				cursor.close();
			}

		} catch (IllegalStateException e) {
			// Fields filled before the exception stay in the returned object.
			MMLogger.logError("NorlerelLogging", "Could not get name from phonebook", e);
		}
		return contactLookup;
	}
	
	public static ContactLookup getNameOnlyFromPhoneNumber(Context context, String phoneNumber) {
		ContactLookup contactLookup = new ContactLookup();
		
		// Unlike the method above, an early return here leaves phoneNumber null.
		if (context == null || phoneNumber == null || phoneNumber.isEmpty()) {
			return contactLookup;
		}
		
		Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		
		contactLookup.phoneNumber = phoneNumber;
		
		try {
			Cursor cursor = context.getContentResolver().query(contactUri,
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					contactLookup.displayName = cursor.getString(0);
				}
				cursor.close();
			}

		} catch (IllegalStateException e) {
			MMLogger.logError("NorlerelLogging", "Could not get name from phonebook", e);
		}
		return contactLookup;
	}

	/**
	 * Returns the number of the first Phone row whose display name matches exactly, or null when
	 * none does; the name is bound as a selection argument.
	 */
	public static String getNumberFromDisplayName(Context context, String displayName) {

		Cursor cursor = context.getContentResolver().query(
				Phone.CONTENT_URI, new String[] { Phone.NUMBER }, PhoneLookup.DISPLAY_NAME + " = ?",
				new String[] { displayName }, null);

		String number = null;
		if((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
			number = cursor.getString(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		return number;

	}	

	public static Bitmap getPhoto(ContentResolver cr, long contactId)
	{
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

		return getPhoto(cr, contactUri);
	}
	
	public static Bitmap getPhoto(ContentResolver cr, Uri contactUri)
	{
	    Bitmap photo = null;
	    // Null when the contact has no photo, so photo stays null.
	    InputStream photoDataStream = Contacts.openContactPhotoInputStream(cr, contactUri);

	    if (photoDataStream != null)
	    {
	        try {
	            photo = BitmapFactory.decodeStream(photoDataStream);
			} finally {
				// Closing in finally releases the stream even if decoding throws; a failed close
				// is logged, not rethrown.
				try {
					photoDataStream.close();
				} catch (Exception e) {
					MMLogger.logError("NorlerelLogging", "getPhoto()", e);
				}				
			}
	    }
	    return photo;
	}
}
