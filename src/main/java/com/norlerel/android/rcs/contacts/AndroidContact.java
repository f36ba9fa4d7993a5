/*
 * Looks up and queries Android contacts data through the ContentResolver. Static helpers resolve a
 * phone number to contact IDs, test a raw contact's account type, and read phone numbers or
 * data-row IDs. The query* methods return open cursors that the caller must close. Each
 * value-returning helper runs its own query, copies the needed column into a result and closes the
 * cursor in finally. When the query yields nothing or throws, it falls back to an empty array, 0,
 * "" or false.
 */
package com.norlerel.android.rcs.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.norlerel.android.common.Log;

public class AndroidContact {
    public static final String TAG = "AndroidContact";
    public static final String SIM_ACCOUNT_TYPE = "com.anddroid.contacts.sim";

    /**
     * Finds the contacts whose phone number matches msisdn through the PhoneLookup filter URI and
     * returns their _ID values. The number is URI-encoded so characters such as '+' or '#' stay
     * inside one path segment. The result is an empty array when nothing matches or the query
     * throws.
     */
    public static long[] getContactIdsByMsisdn(Context ctx, String msisdn) {
        Cursor c = null;

        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(msisdn));
        String[] projection = new String[] {ContactsContract.PhoneLookup._ID};

        long[] ret = new long[0];

        try {
            c = ctx.getContentResolver().query(lookupUri, projection, null, null, null);

            ret = new long[c.getCount()];

            // Cursor positions run from 0 to count-1 as moveToNext advances, so getPosition serves
            // as the array index and every slot is filled in cursor order.
            while(c.moveToNext()) {
                ret[c.getPosition()] = c.getLong(0);
            }
        }
        catch(Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex.getCause());
        }
        finally {
            if(c != null) {
                c.close();
                c = null;
            }
        }

        return ret;
    }
    
    /**
     * Returns true when a raw contact with this ID belongs to accountType, and false on no match,
     * a null cursor or an exception. The ID is a long concatenated into the selection, while the
     * account type is bound through selectionArgs. Any matching row counts.
     */
    public static boolean isRawContactOfType(Context ctx, long rawContactId, String accountType) {
        Cursor c = null;
    
        String[] projection = new String[] {ContactsContract.RawContacts._ID};
        String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? AND " + ContactsContract.RawContacts._ID + "= " + rawContactId;
        String[] selectionArgs = new String[] {accountType};
        boolean ret = false;

        try { 
            c = ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, selectionArgs, null);
            if (c != null)
            	ret = c.getCount() > 0 ? true : false;

        }
        catch(Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex.getCause());
        }
        finally {
            if(c != null) {
                c.close();
                c = null;
            }
        }

        return ret;
    }

    /**
     * Collects the phone numbers of one aggregate contact via queryPhoneNumbers, whose column 1 is
     * Phone.NUMBER. The array holds one number per phone data row in cursor order, or is empty on
     * failure.
     */
    public static String[] getContactNumbers(Context ctx, long contactId) {
        Cursor c = null;

        String[] ret = new String[0];

        try {
            c = queryPhoneNumbers(ctx, contactId);
            if(c != null) {
                ret = new String[c.getCount()];

                while(c.moveToNext()) {
                    ret[c.getPosition()] = c.getString(1);
                }
            }
        }
        catch(Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex.getCause());
        }
        finally {
            if(c != null) {
                c.close();
                c = null;
            }
        }

        return ret;
    }

    /**
     * Reads DATA4 of the registration data row of one raw contact, matched on both MIME type and
     * raw contact ID.
     */
    public static String[] getContactNumbers_ByMingleRawContactId(Context ctx, long rawContactId) {
        Cursor c = null;

        String[] projection = {ContactsContract.Data.DATA4};
        String[] selectionArgs = {"vnd.android.cursor.item/vnd.mingle.registration", String.valueOf(rawContactId)};

        String[] ret = new String[0];

        try {
            c = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.RAW_CONTACT_ID + "=?", selectionArgs, null);
            if(c != null) {
                ret = new String[c.getCount()];

                // only the first row is read
                if(c.moveToNext()) {
                    ret[0] = c.getString(0);
                    // Returning from inside try still runs finally, so the cursor is closed on
                    // this early exit too. The debug log below is reached only when no row was
                    // read.
                    return ret;
                }
            }
        }
        catch(Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex.getCause());
        }
        finally {
            if(c != null) {
                c.close();
                c = null;
            }
        }

        Log.d(TAG, "getContactNumber_ByMingleRawContactId() returned no data");
        return ret;
    }

    /**
     * Returns the _ID of the first Data row whose MIME type is mimeType and whose DATA1 equals
     * uri, or 0 when no row matches or the query fails.
     */
    public static long getDataIdForMimeType(Context ctx, String mimeType, String uri) {
        long ret = 0;
        Cursor c = null;

        try {
            c = queryContactDataByType(ctx, mimeType, uri);
            if(c != null) {
                if(c.moveToFirst()) {
                    ret = c.getLong(c.getColumnIndex(ContactsContract.Data._ID));
                    // Closing and nulling here means the finally block only has to close the
                    // cursor on the paths that did not read an ID.
                    c.close();
                    c = null;
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex.getCause());
        }
        finally {
            if(c != null) {
                c.close();
                c = null;
            }
        }

        return ret;
    }

    /**
     * Returns column 3 of DataColumnsConstants.PROJECTION from the first row under contactUri. The
     * result is "" when the URI yields no row or the query throws.
     */
    public static String getContactNumberFromUri(Context ctx, Uri contactUri) {

        Cursor c = null;
        String ret = "";

        try {
            c = ctx.getContentResolver().query(contactUri, DataColumnsConstants.PROJECTION, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    ret = c.getString(3);
                }
            }
        }
        catch(Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex.getCause());
        }
        finally {
            if(c != null) {
                c.close();
                c = null;
            }
        }

        return ret;
    }

    /**
     * Returns an open cursor over all phone data rows, with raw contact ID, display name and
     * number. A contact with several numbers appears once per number, and the caller must close
     * the cursor.
     */
    public static Cursor queryAllContacts(Context ctx) {
        ContentResolver cr = ctx.getContentResolver();
        String[] proj = {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};

        return cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, proj, null, null, null);
    }

    /**
     * Queries the data directory of one aggregate contact (the contact URI plus its data sub-path)
     * and keeps only phone rows. Column 0 is the row ID and column 1 the number, the order
     * getContactNumbers depends on.
     */
    public static Cursor queryPhoneNumbers(Context ctx, long contactId) {
        ContentResolver cr = ctx.getContentResolver();
        Uri baseUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri dataUri = Uri.withAppendedPath(baseUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        String selection = ContactsContract.Contacts.Data.MIMETYPE + "=?";
        String[] selectionArgs = new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

        return cr.query(dataUri, projection, selection, selectionArgs, null);
    }

    /**
     * Returns an open cursor over raw contacts of one account type, with the columns _ID,
     * SOURCE_ID and DISPLAY_NAME_PRIMARY in that order.
     */
    public static Cursor queryAllContacts(Context ctx, String accountType) {
        ContentResolver cr = ctx.getContentResolver();
        String[] projection = new String[] {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.SOURCE_ID, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY};
        String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
        String[] selectionArgs = new String[] {accountType};

        return cr.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    /**
     * Filters Data rows by RAW_CONTACT_ID, so contactId must be a raw contact ID, not an aggregate
     * contact ID.
     */
    public static Cursor queryContactData(Context ctx, long contactId) {
        ContentResolver cr = ctx.getContentResolver();
        String selection = ContactsContract.Data.RAW_CONTACT_ID + "=?";
        String[] selectionArgs = new String[] {contactId+""};

        return cr.query(ContactsContract.Data.CONTENT_URI, DataColumnsConstants.PROJECTION, selection, selectionArgs, null);
    }

    /**
     * Returns every Data row of one MIME type. Readers index columns by position, so the order
     * DATA4, RAW_CONTACT_ID, DATA7, DATA6, CONTACT_ID must stay fixed.
     */
    public static Cursor queryContactDataByType(Context ctx, String mimeType) {
        ContentResolver cr = ctx.getContentResolver();
        String[] proj = {ContactsContract.Data.DATA4, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA7, ContactsContract.Data.DATA6, ContactsContract.Data.CONTACT_ID};

        String selection = ContactsContract.Data.MIMETYPE + "=?";
        String[] selectionArgs = new String[] {mimeType};

        return cr.query(ContactsContract.Data.CONTENT_URI, proj, selection, selectionArgs, null);
    }

    /**
     * Both the MIME type and DATA1 must match, and the columns come from
     * DataColumnsConstants.PROJECTION; getDataIdForMimeType reads _ID from this cursor.
     */
    public static Cursor queryContactDataByType(Context ctx, String mimeType, String uri) {
        ContentResolver cr = ctx.getContentResolver();

        String selection = ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.DATA1 + "=?";
        String[] selectionArgs = new String[] {mimeType, uri};

        return cr.query(ContactsContract.Data.CONTENT_URI, DataColumnsConstants.PROJECTION, selection, selectionArgs, null);
    }
}
