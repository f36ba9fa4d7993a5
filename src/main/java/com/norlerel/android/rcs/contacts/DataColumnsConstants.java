/*
 * Holds the query projection, selection and column indexes used to read data rows for one raw
 * contact, plus the data-column names for each stored field; every index is a position in
 * PROJECTION, so it only holds for cursors built with that array.
 */
package com.norlerel.android.rcs.contacts;

/*****************************************************************************************
 * Constants for Android Mingle account contacts
 *****************************************************************************************/
public class DataColumnsConstants {
	
	// Account synchronization adapter projection and selection, columns index
	public static final String[] PROJECTION = new String[] { "_id", "mimetype", "raw_contact_id", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9" };
	
	/**
	 * The single placeholder is bound to one raw contact id, so a query returns only that raw
	 * contact's data rows.
	 */
	public static final String   SELECTION = "raw_contact_id=?";
	
	/**
	 * Each index equals its column's position in PROJECTION; for example, COLUMN_DATA4 is 6
	 * because data4 is the seventh entry, so reordering PROJECTION means changing these values.
	 */
	public static final int      COLUMN_ID                        = 0;
	public static final int      COLUMN_MIMETYPE                  = 1;
	public static final int      COLUMN_RAW_CONTACT_ID            = 2;
	public static final int      COLUMN_DATA1                     = 3;
	public static final int      COLUMN_DATA2                     = 4;
	public static final int      COLUMN_DATA3                     = 5;
	public static final int      COLUMN_DATA4                     = 6;
	public static final int      COLUMN_DATA5                     = 7;
	public static final int      COLUMN_DATA6                     = 8;
	public static final int      COLUMN_DATA7                     = 9;
	public static final int      COLUMN_DATA8                     = 10;
	public static final int      COLUMN_DATA9                     = 11;
	
	public static final String   DATA_PID                         = "data1";
	public static final String   DATA_SUMMARY                     = "data2";
	public static final String   DATA_DETAIL                      = "data3";
	public static final String   DATA_MSISDN                      = "data4";
	/**
	 * Registration and presence status both name data5, so they share one column and a row holds a
	 * single value there.
	 */
	public static final String   DATA_REGISTRATION                = "data5";
	public static final String   DATA_PRESENCE_STATUS             = "data5";
	public static final String   DATA_REFRESHTIMESTAMP            = "data6";
	public static final String   DATA_ANDROID_RAWCONTACT_ID       = "data7";
	public static final String   DATA_PRESENCE_AVAIL              = "data8";
	public static final String   DATA_PRESENCE_DATA               = "data9";
	
	/**
	 * Name, phone and email indexes reuse the generic positions: 3 is data1, 4 is data2 and 5 is
	 * data3, so one index carries different fields in different kinds of row.
	 */
	public static final int COLUMN_DISPLAY_NAME = 3;
	
	public static final int COLUMN_GIVEN_NAME = 4;
	public static final int COLUMN_FAMILY_NAME = 5;
	
	public static final int COLUMN_PHONE_NUMBER = 3;
	public static final int COLUMN_PHONE_TYPE = 4;
	public static final int COLUMN_EMAIL_ADDRESS = 3;
	public static final int COLUMN_EMAIL_TYPE = 4;

	/**
	 * These point at data5, data8 and data9 in PROJECTION, matching DATA_PRESENCE_STATUS,
	 * DATA_PRESENCE_AVAIL and DATA_PRESENCE_DATA.
	 */
	public static final int COLUMN_PRESENCE_STATUS = 7;
	public static final int COLUMN_PRESENCE_AVAIL = 10;
	public static final int COLUMN_PRESENCE_DATA = 11;

	/**
	 * These are the PROJECTION positions of data5, data6 and data7, the columns named by
	 * DATA_REGISTRATION, DATA_REFRESHTIMESTAMP and DATA_ANDROID_RAWCONTACT_ID.
	 */
	public static final int COLUMN_DATA_REGISTRATION = 7;
	public static final int COLUMN_DATA_REFRESHTIMESTAMP = 8;
	public static final int COLUMN_DATA_ANDROID_RAWCONTACT_ID = 9;
	    
	public DataColumnsConstants() {
	}
}
