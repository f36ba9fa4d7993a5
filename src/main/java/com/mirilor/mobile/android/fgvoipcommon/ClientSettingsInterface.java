package com.mirilor.mobile.android.fgvoipcommon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.norlerel.android.common.Log;

import java.util.Iterator;
import java.util.Vector;

/**
 * Handles read and write access to client settings.
 */
public class ClientSettingsInterface {

	/**
	 * Trace write modes.
	 */
	public static final int TRACING_WRITE_OVERWRITE = 0;
	/**
	 * getTraceWriteMode reports append only for this exact stored value. Any other value reads as
	 * overwrite.
	 */
	public static final int TRACING_WRITE_APPEND = 1;
	
	/**
	 * Trace levels.
	 */
	public static final int TRACING_LEVEL_DISABLED = 0;
	public static final int TRACING_LEVEL_ERRORS = 1;
	public static final int TRACING_LEVEL_FULL = 2;
	
	/**
	 * Trace groups.
	 */
	public static final int TRACING_GROUP_DATA = 0;
	public static final int TRACING_GROUP_EXTERNAL = 1;
	public static final int TRACING_GROUP_GUI = 2;
	public static final int TRACING_GROUP_MEDIA = 3;
	public static final int TRACING_GROUP_SIP = 4;

	/**
	 * Start client value. Used in start_after_phone_boot.
	 */
	public static final int DO_NOT_START_CLIENT = 0;
	public static final int START_CLIENT = 1;
	
	/**
	 * Constants related to the video calling settings.
	 */
	public static final int VIDEO_CALLS_DISABLED = 0;
	public static final int VIDEO_CALLS_ENABLED = 1;
	
	/**
	 * Constants related to login state.
	 */
	public static final int NOT_LOGGED_IN = 0;
	public static final int LOGGED_IN = 1;	
	
    /**
     * Constants related to SMS settings.
     */
    public static final int REQUEST_REPORTS = 1;
    public static final int DO_NOT_REQUEST_REPORTS = 0;
    public static final int DELETE_MESSAGES = 1;
    public static final int DO_NOT_DELETE_MESSAGES = 0;
    /**
     * Returned by getSMSMaxMessagesPerConversationValue when no value is stored.
     */
    public static final int MAX_MESSAGES_PER_CONVERSATION_DEFAULT = 200;
    /**
     * Not enforced by this class. The setter stores smaller values unchanged.
     */
    public static final int MAX_MESSAGES_PER_CONVERSATION_MIN_ALLOWED = 20;
    public static final int NOTIFY_INCOMING = 1;
    public static final int DO_NOT_NOTIFY_INCOMING = 0;
    public static final String DEFAULT_RINGTONE_INITIAL = "Default";

	/**
	 * Log tag
	 */
	private static final String TAG = "ClientSettingsInterface";
	
	/**
	 * Reference to the application's content resolver instance.
	 */
	private ContentResolver mSettingsContentResolver;
	
	/**
	 * Constructor getting running application context. Used to get content
	 * resolver.
	 * 
	 * @param context Context of the running client application.
	 */
    public ClientSettingsInterface(Context context) {
        // Every read and write in this class goes through this resolver, so one instance serves
        // the whole client.
        mSettingsContentResolver = context.getContentResolver();
    }
    
    /**
     * Returns reference to the application's content resolver instance.
     * 
     * @return Application content resolver.
     */
    public ContentResolver getSettingsContentResolver(){
    	return mSettingsContentResolver;
    }
    
    /**
     * Updates profile's string setting.
     * 
     * @param profile Name of the profile to update value for.
     * @param key Name of the field to be updated.
     * @param value New value of the field to be updated.
     */
    public void setProfileStringValue(String profile,String key,String value){
    	ContentValues cnValues = new ContentValues();
    	// The key is used as a column name of the Profiles table and must name an existing column.
    	cnValues.put(key, value);
    	String[] selectionArgs = {profile};
    	// This only updates. If no row has this profile name, nothing is written and no profile is
    	// created. createProfileData inserts the row.
    	mSettingsContentResolver.update(
    			ClientSettings.Profiles.CONTENT_URI,
    			cnValues,
    			"profile_name=?", 
    			selectionArgs);
    }  
    
    /**
     * Updates profile's integer setting.
     * 
     * @param profile Name of the profile to update value for.
     * @param key Name of the field to be updated.
     * @param value New value of the field to be updated.
     */
    public void setProfileIntegerValue(String profile,String key,int value){
    	ContentValues cnValues = new ContentValues();
    	// The int overload of put keeps the value typed as an integer for the provider.
    	cnValues.put(key, value);
    	String[] selectionArgs = {profile};
    	mSettingsContentResolver.update(
    			ClientSettings.Profiles.CONTENT_URI,
    			cnValues,
    			"profile_name=?", 
    			selectionArgs);

    }
    
    /**
     * Updates profile's float setting.
     * 
     * @param profile Name of the profile to update value for.
     * @param key Name of the field to be updated.
     * @param value New value of the field to be updated.
     */
    public void setProfileFloatValue(String profile,String key,float value){
    	ContentValues cnValues = new ContentValues();
    	// The float overload of put keeps the value typed as a float for the provider.
    	cnValues.put(key, value);
    	String[] selectionArgs = {profile};
    	mSettingsContentResolver.update(
    			ClientSettings.Profiles.CONTENT_URI,
    			cnValues,
    			"profile_name=?", 
    			selectionArgs);
    }
    
    /**
     * Returns string value of particular profile settings field.
     * 
     * @param profile Name of the profile to read value from.
     * @param key Name of the field to be read.
     * @return Selected field value.
     */
    public String getProfileStringValue(String profile,String key){
    	String value=null;
    	String[] projection = {key};
    	String[] selectionArgs = {profile};
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.Profiles.CONTENT_URI,      
	      			projection,                     
		            "profile_name=?", 
		            selectionArgs, 
		            null);        
    	// Only the first matching row is read. If the profile is missing or the column is NULL,
    	// null is returned.
    	int colIndex = cursor.getColumnIndexOrThrow(key);
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			value=cursor.getString(colIndex);
    		}    					        	
		}
    	cursor.close();
    	return value;
    }
    
    /**
     * Returns integer value of particular profile settings field.
     * 
     * @param profile Name of the profile to read value from.
     * @param key Name of the field to be read.
     * @return Selected field value.
     */
    public int getProfileIntegerValue(String profile,String key){
    	// A missing profile or NULL column returns 0. This cannot be told apart from a stored 0.
    	int value=0;
    	String[] projection = {key};
    	String[] selectionArgs = {profile};
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.Profiles.CONTENT_URI,      
	      			projection,                     
		            "profile_name=?", 
		            selectionArgs, 
		            null);        
    	int colIndex = cursor.getColumnIndexOrThrow(key);
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			value=cursor.getInt(colIndex);
    		}    					        	
		}
    	cursor.close();
    	return value;
    }
    
    /**
     * Returns float value of particular profile settings field.
     * 
     * @param profile Name of the profile to read value from.
     * @param key Name of the field to be read.
     * @return Selected field value.
     */
    public float getProfileFloatValue(String profile,String key){
    	// A missing profile or NULL column returns 0, the same as a stored zero.
    	float value=0;
    	String[] projection = {key};
    	String[] selectionArgs = {profile};
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.Profiles.CONTENT_URI,      
	      			projection,                     
		            "profile_name=?", 
		            selectionArgs, 
		            null);        
    	int colIndex = cursor.getColumnIndexOrThrow(key);
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			value=cursor.getFloat(colIndex);
    		}    					        	
		}
    	cursor.close();
    	return value;
    }
    
	/**
	 * Synchronously (to avoid multiple inserts!) creates new profile.
	 * 
	 * @param profile Name of the profile to be created.
	 * @return New profile data instance referencing operations on created
	 * record.
	 */
	public synchronized ProfileData createProfileData(String profile){		
		// The ProfileData is built before the existence check and returned either way. An existing
		// row is never overwritten, so calling this for a name already stored simply hands back a
		// wrapper for it. The method is synchronized on this instance only, so two
		// ClientSettingsInterface objects do not share the lock.
		ProfileData profileData=new ProfileData(this,profile);
		// Reading "profile_name" serves as the existence probe. A null result means no row matched
		// the name, so a default row is inserted.
		String strValue = getProfileStringValue(profile,"profile_name");
		if(strValue==null){
			mSettingsContentResolver.insert(
					ClientSettings.Profiles.CONTENT_URI, 
					profileData.getDefaultContentValues(profile));
		}
		return profileData;
	}
	
	/**
	 * Synchronously (to avoid multiple inserts!) creates new profile copying setting
	 * from existing profile
	 * 
	 * @param sourceProfile Name of the profile to copy configuration from.
	 * @param newProfile Name of the new profile created.
	 */
	public synchronized void createNewProfileFromExisting(String sourceProfile,String newProfile){
		ProfileData newProfileData=new ProfileData(this,newProfile);
		// getProfileData is also synchronized on this. Java monitors are reentrant, so the nested
		// call does not block. The source is read under the same lock as the insert.
		ProfileData existingProfileData=getProfileData(sourceProfile);
		String strValue = getProfileStringValue(newProfile,"profile_name");
		// If the target name already exists, nothing is inserted or copied, and the method returns
		// without any sign that it did nothing.
		if(strValue==null){
			// Insert new record with default values.
			mSettingsContentResolver.insert(
        			ClientSettings.Profiles.CONTENT_URI, 
        			newProfileData.getDefaultContentValues(newProfile));
			
			// Update account settings section
			newProfileData.getAccountSettingsData().setMyName(
					existingProfileData.getAccountSettingsData().getMyName());
			newProfileData.getAccountSettingsData().setMyPublicURI(
					existingProfileData.getAccountSettingsData().getMyPublicURI());
			newProfileData.getAccountSettingsData().setMyPrivateURI(
					existingProfileData.getAccountSettingsData().getMyPrivateURI());
			newProfileData.getAccountSettingsData().setMyPassword(
					existingProfileData.getAccountSettingsData().getMyPassword());
			
			
			// Update SIP settings section
			newProfileData.getSIPSettingsData().setProxy(
					existingProfileData.getSIPSettingsData().getProxy());
			newProfileData.getSIPSettingsData().setPort(
					existingProfileData.getSIPSettingsData().getPort());
			newProfileData.getSIPSettingsData().setLocalPort(
					existingProfileData.getSIPSettingsData().getLocalPort());
			newProfileData.getSIPSettingsData().setRegExpTime(
					existingProfileData.getSIPSettingsData().getRegExpTime());
			newProfileData.getSIPSettingsData().setTransportProtocol(
					existingProfileData.getSIPSettingsData().getTransportProtocol());			
			newProfileData.getSIPSettingsData().setUseRoute(
					existingProfileData.getSIPSettingsData().getUseRoute());	
			
			// Update RTP settings section
			newProfileData.getRTPSettingsData().setLocalPort(
					existingProfileData.getRTPSettingsData().getLocalPort());				
			newProfileData.getRTPSettingsData().setDecoderTimeout(
					existingProfileData.getRTPSettingsData().getDecoderTimeout());
			newProfileData.getRTPSettingsData().setUseRTCP(
					existingProfileData.getRTPSettingsData().getUseRTCP());
			
			// Update call settings section
			newProfileData.getCallSettingsData().setURITemplate(
					existingProfileData.getCallSettingsData().getURITemplate());
			newProfileData.getCallSettingsData().setCallPickupTemplate(
					existingProfileData.getCallSettingsData().getCallPickupTemplate());
			
			
			// Update NAT settings section
			newProfileData.getNATSettingsData().setTraversalMode(
					existingProfileData.getNATSettingsData().getTraversalMode());	
			newProfileData.getNATSettingsData().setSTUNServer(
					existingProfileData.getNATSettingsData().getSTUNServer());
			newProfileData.getNATSettingsData().setSTUNPort(
					existingProfileData.getNATSettingsData().getSTUNPort());
			newProfileData.getNATSettingsData().setSTUNQueryMode(
					existingProfileData.getNATSettingsData().getSTUNQueryMode());
			newProfileData.getNATSettingsData().setSIPKeepAlive(
					existingProfileData.getNATSettingsData().getSIPKeepAlive());
			
			
			// Update WiFi settings
			newProfileData.getWifiSettingsData().setWifiCallPreference(
					existingProfileData.getWifiSettingsData().getWifiCallPreference());
			newProfileData.getWifiSettingsData().setWifiManualSelection(
					existingProfileData.getWifiSettingsData().getWifiManualSelection());
			newProfileData.getWifiSettingsData().setWeakWifiUpperThreshold(
					existingProfileData.getWifiSettingsData().getWeakWifiUpperThreshold());
			newProfileData.getWifiSettingsData().setWeakWifiLowerThreshold(
					existingProfileData.getWifiSettingsData().getWeakWifiLowerThreshold());
			newProfileData.getWifiSettingsData().setWeakWifiTimeout(
					existingProfileData.getWifiSettingsData().getWeakWifiTimeout());
			
			// Update media settings section
			newProfileData.getMediaSettingsData().setCodecType(
					existingProfileData.getMediaSettingsData().getCodecType());
			newProfileData.getMediaSettingsData().setCodecMode(
					existingProfileData.getMediaSettingsData().getCodecMode());				
			newProfileData.getMediaSettingsData().setAMRFormatOctetAligned(
					existingProfileData.getMediaSettingsData().getAMRFormatOctetAligned());
			newProfileData.getMediaSettingsData().setOverflowMark(
					existingProfileData.getMediaSettingsData().getOverflowMark());
			newProfileData.getMediaSettingsData().setHighWatermark(
					existingProfileData.getMediaSettingsData().getHighWatermark());
			newProfileData.getMediaSettingsData().setLowWatermark(
					existingProfileData.getMediaSettingsData().getLowWatermark());
			newProfileData.getMediaSettingsData().setATI(
					existingProfileData.getMediaSettingsData().getATI());
			
			// Update video media settings section
			newProfileData.getMediaSettingsData().setVideoCodecType(
					existingProfileData.getMediaSettingsData().getVideoCodecType());
			newProfileData.getMediaSettingsData().setVideoSizeIndex(
					existingProfileData.getMediaSettingsData().getVideoSizeIndex());
		}
		
	}
	
	/**
	 * Returns data instance for particular profile.
	 * 
	 * @param profile Name of the profile selected.
	 * @return Data instance referencing profile operations.
	 */
	public synchronized ProfileData getProfileData(String profile){
		ProfileData profileData=null;
		
		String strValue = getProfileStringValue(profile,"profile_name");
		if(strValue!=null){
			// Wraps the stored name rather than the argument. Because the query matched with
			// "profile_name=?", both are equal here.
			profileData=new ProfileData(this,strValue);
		}
		return profileData;
	}
    
	
	/**
	 * Resets database to state after creation. All profiles are deleted, then 
	 * "Default" profile gets reinstantiated and activated.
	 */
	public void resetDatabase(){
		// First remove all profiles
		Vector<String> profileList=getListOfProfiles();
		Iterator<String> iter=profileList.iterator();
		while(iter.hasNext()){
			String strProfile=iter.next();
			removeProfileData(strProfile);
		}

		// Recreate initial default profile
		createProfileData("Default");
		setActiveProfileName("Default");
	}
	
	/**
	 * Removes profile record from persistent storage.
	 * 
	 * @param profile Name of the profile to be removed.
	 */
	public void removeProfileData(String profile){		
		// Removes every row with this exact name. It does not change active_profile, even if it
		// names the removed profile.
		String[] selectionArgs = {profile};
    	mSettingsContentResolver.delete(
    			ClientSettings.Profiles.CONTENT_URI, 
    			"profile_name=?",
    			selectionArgs);
	}
	
	/**
	 * Returns state of trace write mode.
	 * 
	 * @return True if append mode is enabled, otherwise false.
	 */
	public boolean getTraceWriteMode(){
		boolean traceWriteAppendMode=false;
		String[] projection = {"tracing_write_mode"};
    	// The General table is treated as a single row with _ID 1. Every general getter and setter
    	// in this class reads or writes only that row.
    	String[] selectionArgs = {"1"};
    	Cursor cursor=null;
    	try{
	    	// This is the only general getter that checks for a null cursor and catches
	    	// exceptions. On any failure it returns false, meaning overwrite mode. The finally
	    	// block closes the cursor whether or not the query succeeded.
	    	cursor=mSettingsContentResolver.query(
	    			ClientSettings.General.CONTENT_URI,    		
		      			projection,                    
			            BaseColumns._ID + "=?", 
			            selectionArgs, 
			            null);  
	    	if (cursor != null){
		    	if(cursor.moveToFirst()){
		    		// Index 0 is used because the projection has exactly one column.
		    		int writeMode=cursor.getInt(0);
		    		if(writeMode==TRACING_WRITE_APPEND){
		    			traceWriteAppendMode=true;
		    		}
		    	}
	    	}
    	} catch(Exception e) { 
    		Log.e(TAG, e.getLocalizedMessage(), e.getCause());
    	}
    	finally {
    		if (cursor != null && !cursor.isClosed()){
    			cursor.close();
    		}
    	}
	    
    	return traceWriteAppendMode;
	}
	
	/**
	 * Changes state of trace write mode.
	 * 
	 * @param append Set true to enable append mode, otherwise set false.
	 */
	public void setTraceWriteMode(boolean append){
    	ContentValues cnValues = new ContentValues();
    	// Stored as 1 for append and 0 for overwrite, matching TRACING_WRITE_APPEND and
    	// TRACING_WRITE_OVERWRITE, which getTraceWriteMode compares against.
    	cnValues.put("tracing_write_mode", (append)?(TRACING_WRITE_APPEND):(TRACING_WRITE_OVERWRITE));
    	String[] selectionArgs = {"1"};
    	int updated = mSettingsContentResolver.update(
    			ClientSettings.General.CONTENT_URI,
    			cnValues,
    			BaseColumns._ID + "=?", 
    			selectionArgs);
        // An updated count of 0 means row _ID 1 was not present, and the mode was not saved.
        Log.d(TAG, "setTraceWriteMode(): updated: " + updated);
	}
	
	/**
	 * Returns log level of selected trace group.
	 * 
	 * @param group Group for which we read trace log level.
	 * @return Log level value.
	 */
	public int getTraceLevel(String group){
		// Returned when row 1 is missing or the group column holds NULL, so an unset group reads
		// as disabled.
		int traceLevel=TRACING_LEVEL_DISABLED;
		// The group string is used directly as a column name of the General table. It must match
		// an existing column name.
		String[] projection = {group};
    	String[] selectionArgs = {"1"};
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.General.CONTENT_URI,    		
	      			projection,                    
		            BaseColumns._ID + "=?", 
		            selectionArgs, 
		            null);        
    	int colIndex = cursor.getColumnIndexOrThrow(group);
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			traceLevel=cursor.getInt(colIndex);
    		}    					        	
		}
    	
    	cursor.close();
    	return traceLevel;
	}
	
	/**
	 * Sets trace log level for selected trace group.
	 * 
	 * @param group Group which trace log level is set.
	 * @param level New log level to be set: TRACING_LEVEL_DISABLED, TRACING_LEVEL_ERRORS 
	 * or TRACING_LEVEL_FULL.
	 */
	public void setTraceLevel(String group,int level){
    	ContentValues cnValues = new ContentValues();
    	cnValues.put(group, level);
    	String[] selectionArgs = {"1"};
    	mSettingsContentResolver.update(
    			ClientSettings.General.CONTENT_URI,
    			cnValues,
    			BaseColumns._ID + "=?", 
    			selectionArgs);
	}

	/**
	 * Returns active profile name.
	 * 
	 * @return Name of the active profile.
	 */
	public String getActiveProfileName(){
		// Returns null when row 1 is missing or active_profile is NULL. Callers comparing names
		// must allow for that.
		String activeProfile=null;
		String[] projection = {"active_profile"};
    	String[] selectionArgs = {"1"};
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.General.CONTENT_URI,    		
	      			projection,                    
		            BaseColumns._ID + "=?", 
		            selectionArgs, 
		            null);        
    	int colIndex=cursor.getColumnIndexOrThrow("active_profile");
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			activeProfile= cursor.getString(colIndex);
    		}    					        	
		}
    	cursor.close();
    	return activeProfile;
	}

	/**
	 * Sets active profile name.
	 * 
	 * @param profile Name of the active profile to be set.
	 */
	public void setActiveProfileName(String profile){
    	ContentValues cnValues = new ContentValues();
    	// Any string is stored. It is not checked against the existing profile names.
    	cnValues.put("active_profile", profile);
    	String[] selectionArgs = {"1"};
    	mSettingsContentResolver.update(
    			ClientSettings.General.CONTENT_URI,
    			cnValues,
    			BaseColumns._ID + "=?", 
    			selectionArgs);
	}

	/**
	 * Returns stored client login status.
	 * 
	 * @return stored login status.
	 */
	public int getCurrentLoginStatus(){
		// A missing row or NULL value reads as NOT_LOGGED_IN.
		int loginStatus=NOT_LOGGED_IN;
		String[] projection = {"login_status"};
    	String[] selectionArgs = {"1"};
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.General.CONTENT_URI,    		
	      			projection,                    
		            BaseColumns._ID + "=?", 
		            selectionArgs, 
		            null);        
    	int colIndex=cursor.getColumnIndexOrThrow("login_status");
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			loginStatus= cursor.getInt(colIndex);
    		}    					        	
		}
    	cursor.close();
    	return loginStatus;
	}

	/**
	 * Stores client login status.
	 * 
	 * @param loginStatus New login status value.
	 */
	public void setCurrentLoginStatus(int loginStatus){
    	ContentValues cnValues = new ContentValues();
    	cnValues.put("login_status", loginStatus);
    	String[] selectionArgs = {"1"};
    	mSettingsContentResolver.update(
    			ClientSettings.General.CONTENT_URI,
    			cnValues,
    			BaseColumns._ID + "=?",
    			selectionArgs);
	}

	/**
	 * Returns "start after phone boot" setting value.
	 * 
	 * @return Value of the "start after phone boot" setting: DO_NOT_START_CLIENT
	 * or START_CLIENT.
	 */
	public int getStartAfterRebootValue(){
		// Unlike the other general flags, a missing row or NULL value reads as START_CLIENT, so
		// the client starts after boot unless told otherwise.
		int autoStart=START_CLIENT;
		String[] projection = {"start_after_phone_boot"};
    	String[] selectionArgs = {"1"};
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.General.CONTENT_URI,    		
	      			projection,                    
		            BaseColumns._ID + "=?", 
		            selectionArgs, 
		            null);        
    	int colIndex=cursor.getColumnIndexOrThrow("start_after_phone_boot");
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			autoStart= cursor.getInt(colIndex);
    		}    					        	
		}
    	cursor.close();
    	return autoStart;
	}
	
	/**
	 * Sets new value for the "start after phone boot" setting.
	 * 
	 * @param autoStart New "start after phone boot" setting.
	 */
	public void setStartAfterRebootValue(int autoStart){
    	ContentValues cnValues = new ContentValues();
    	cnValues.put("start_after_phone_boot", autoStart);
    	String[] selectionArgs = {"1"};
    	mSettingsContentResolver.update(
    			ClientSettings.General.CONTENT_URI,
    			cnValues,
    			BaseColumns._ID + "=?", 
    			selectionArgs);
	}

	/**
	 * The defaultValue parameter doubles as the result. It is returned unchanged when row 1 is
	 * missing or the column is NULL.
	 */
	private int getGeneralIntegerValue(String key, int defaultValue){
		String[] projection = {key};
    	String[] selectionArgs = {"1"};
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.General.CONTENT_URI,
	      			projection,                    
		            BaseColumns._ID + "=?", 
		            selectionArgs, 
		            null);        
    	int colIndex = cursor.getColumnIndexOrThrow(key);
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			defaultValue=cursor.getInt(colIndex);
    		}    					        	
		}
    	cursor.close();

    	return defaultValue;
	}
	
	private void setGeneralIntegerValue(String key, int value){
    	ContentValues cnValues = new ContentValues();
    	cnValues.put(key, value);
    	String[] selectionArgs = {"1"};
    	mSettingsContentResolver.update(
    			ClientSettings.General.CONTENT_URI,
    			cnValues,
    			BaseColumns._ID + "=?", 
    			selectionArgs);
	}
	
	private String getGeneralStringValue(String key){
		// A missing row or NULL column yields an empty string, not null. The profile and RTCP
		// string getters return null in the same case.
		String defaultValue = "";
		String[] projection = {key};
    	String[] selectionArgs = {"1"};
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.General.CONTENT_URI,
	      			projection,                    
		            BaseColumns._ID + "=?", 
		            selectionArgs, 
		            null);        
    	int colIndex = cursor.getColumnIndexOrThrow(key);
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			defaultValue=cursor.getString(colIndex);
    		}    					        	
		}
    	cursor.close();

    	return defaultValue;
	}
	
	private void setGeneralStringValue(String key, String value){
    	ContentValues cnValues = new ContentValues();
    	cnValues.put(key, value);
    	String[] selectionArgs = {"1"};
    	mSettingsContentResolver.update(
    			ClientSettings.General.CONTENT_URI,
    			cnValues,
    			BaseColumns._ID + "=?",
    			selectionArgs);
	}
	
    public void setVideoCallingEnabledValue(int value){
    	setGeneralIntegerValue("enable_video_calls", value);
    	
    }
    
    public int getVideoCallingEnabledValue(){
    	// An unset value reads as enabled.
    	return getGeneralIntegerValue("enable_video_calls", VIDEO_CALLS_ENABLED);
    }
    
    public void setSMSRequestDeliveryReportsValue(int value){
    	setGeneralIntegerValue("sms_request_delivery_reports", value);
    }
    
    public int getSMSRequestDeliveryReportsValue(){
    	// An unset value reads as not requesting reports.
    	return getGeneralIntegerValue("sms_request_delivery_reports", DO_NOT_REQUEST_REPORTS);
    }
    
    public void setSMSDeleteOldMessagesValue(int value){
    	setGeneralIntegerValue("sms_delete_old_messages", value);
    }
    
    public int getSMSDeleteOldMessagesValue(){
    	// An unset value reads as deleting old messages.
    	return getGeneralIntegerValue("sms_delete_old_messages", DELETE_MESSAGES);
    }
    
    public void setSMSMaxMessagesPerConversationValue(int value){
    	// The value is stored as given. This class does not check it against
    	// MAX_MESSAGES_PER_CONVERSATION_MIN_ALLOWED.
    	setGeneralIntegerValue("sms_messages_per_conversation_limit", value);
    }
    
    public int getSMSMaxMessagesPerConversationValue(){
    	// An unset value reads as 200 messages per conversation.
    	return getGeneralIntegerValue("sms_messages_per_conversation_limit", MAX_MESSAGES_PER_CONVERSATION_DEFAULT);
    }
    
    public void setSMSNotifyIncomingValue(int value){
    	setGeneralIntegerValue("sms_notify_incoming", value);
    }
    
    public int getSMSNotifyIncomingValue(){
    	// An unset value reads as notifying on incoming messages.
    	return getGeneralIntegerValue("sms_notify_incoming", NOTIFY_INCOMING);
    }
    
    public void setSMSNotificationsRingtoneValue(String value){
    	setGeneralStringValue("sms_notifications_ringtone", value);
    }
    
    public String getSMSNotificationsRingtoneValue(){
    	return getGeneralStringValue("sms_notifications_ringtone");
    }
	
	/**
	 * Updates profile name of selected record.
	 * 
	 * @param oldProfileName Previously used profile name.
	 * @param newProfileName New profile name.
	 */
	public void renameProfile(String oldProfileName,String newProfileName){
    	ContentValues cnValues = new ContentValues();
    	cnValues.put("profile_name",newProfileName);
    	String[] selectionArgs = {oldProfileName};
    	// Every row whose name equals oldProfileName is renamed. If newProfileName is already in
    	// use, the table then holds two rows with that name.
    	mSettingsContentResolver.update(
    			ClientSettings.Profiles.CONTENT_URI,	  				
    			cnValues,
    			"profile_name=?",
    			selectionArgs);
    	// The active profile pointer follows the rename so it keeps naming an existing row. The
    	// match is an exact, case-sensitive string comparison. The rename is written first, then
    	// the pointer.
    	if (oldProfileName.equals(getActiveProfileName())) {
    		setActiveProfileName(newProfileName);
    	}
	}
	
	/**
	 * Returns all profile names used in settings data base.
	 * 
	 * @return Vector of profile names available in persistent storage.
	 */
	public Vector<String> getListOfProfiles(){
		String[] projection = {"profile_name"};
    			
    	// A null selection returns every profile row. A null sort order leaves the row order to
    	// the provider.
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.Profiles.CONTENT_URI,      
	      			projection,                     
		            null,
		            null, 
		            null);        
    	Vector<String> settingsNames=new Vector<String>();

    	int colIndex = cursor.getColumnIndexOrThrow("profile_name");
    	int count = cursor.getCount();

    	if ((colIndex > -1) && (count > 0)){						
			if (cursor.moveToFirst()){
				if (!cursor.isNull(colIndex)){
					settingsNames.add(cursor.getString(colIndex));
				}	
				// The loop is bounded by the count taken above, and each step checks moveToNext.
				// Rows whose name is NULL are skipped, so the result may hold fewer names than
				// count.
				for (int i=1; i<count; i++)	{
					// For safety reasons we still need to check result of moveToNext() method.
					if (cursor.moveToNext()) {
						if (!cursor.isNull(colIndex)){
							settingsNames.add(cursor.getString(colIndex));
						}
					}					
				}				
			}
		}
    	
	    cursor.close();
	
	    return settingsNames;  		
	}
	
	/**
	 * Creates new RTCP statistics record.
	 * 
	 * @param dateTimeStarted Call date and time.
	 * @return Client statistics data instance referencing new record.
	 */
	public RTCPStatisticsRecord createRTCPStatisticsRecord(String dateTimeStarted){
		// dateTimeStarted acts as the record key. A second call with the same start time reuses
		// the existing row instead of inserting a duplicate.
		RTCPStatisticsRecord statisticsRecordData=new RTCPStatisticsRecord(this,dateTimeStarted);
		String strValue=
				getRTCPStatisticsRecordStringValue(dateTimeStarted,
						"date_time_started");
    	// A null result means no record with this start time exists, so a row with default values
    	// is inserted.
    	if (strValue==null){
			mSettingsContentResolver.insert(
					ClientSettings.RTCPStatistics.CONTENT_URI, 
					statisticsRecordData.getDefaultContentValues(dateTimeStarted));
		}
		return statisticsRecordData;
	}
	
	/**
	 * Removes RTCP statistics data record from persistent storage.
	 * 
	 * @param dateTimeStarted Call date and time.
	 */
	public void removeRTCPStatisticsRecord(String dateTimeStarted){
		String[] selectionArgs = {dateTimeStarted};
    	// Deletes every record whose start time equals the argument, which can be none.
    	mSettingsContentResolver.delete(
    			ClientSettings.RTCPStatistics.CONTENT_URI, 
    			"date_time_started=?",
    			selectionArgs);
	}
	
	/**
	 * Returns list of dateTimeStarted strings.
	 * 
	 * @return Vector of all date and time identifiers available in persistent
	 * storage.
	 */
	public Vector<String> getListOfRTCPStatisticsRecords(){
		String[] projection = {"date_time_started"};    			
    	Cursor cursor=mSettingsContentResolver.query(
				ClientSettings.RTCPStatistics.CONTENT_URI,      
	      			projection,                     
		            null,
		            null, 
		            null);        
    	Vector<String> statisticsRecords=new Vector<String>();
    	int colIndex = cursor.getColumnIndexOrThrow("date_time_started");
    	int count = cursor.getCount();

    	if ((colIndex > -1) && (count > 0)){						
			if (cursor.moveToFirst()){
				if (!cursor.isNull(colIndex)){
					statisticsRecords.add(cursor.getString(colIndex));
				}	
				// Same walk as getListOfProfiles: bounded by count, with moveToNext checked and
				// NULL keys skipped.
				for (int i=1; i<count; i++)	{
					// For safety reasons we still need to check result of moveToNext() method.
					if (cursor.moveToNext()) {
						if (!cursor.isNull(colIndex)){
							statisticsRecords.add(cursor.getString(colIndex));
						}
					}					
				}				
			}
		}
    	
	    cursor.close();
	
	    return statisticsRecords;  		
	}
	
	/**
	 * Returns value of particular RTCP statistics field.
	 * 
	 * @param dateTimeStarted Call date and time.
	 * @param key Name of the field to be read.
	 * @return Selected field value.
	 */
	public String getRTCPStatisticsRecordStringValue(String dateTimeStarted,String key){
		// Returns null when no record has this start time or the column is NULL.
		// createRTCPStatisticsRecord relies on this to decide whether to insert.
		String value=null;
		String[] projection = {key};
    	String[] selectionArgs = {dateTimeStarted};
    	Cursor cursor=mSettingsContentResolver.query(
    			ClientSettings.RTCPStatistics.CONTENT_URI,      
	      			projection,                     
		            "date_time_started=?", 
		            selectionArgs, 
		            null);        
    	int colIndex = cursor.getColumnIndexOrThrow(key);
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			value=cursor.getString(colIndex);
    		}    					        	
		}
    	cursor.close();
    	return value;
	}
	
	/**
	 * Returns value of particular RTCP statistics field.
	 * 
	 * @param dateTimeStarted Call date and time.
	 * @param key Name of the field to be read.
	 * @return Selected field value.
	 */
	public int getRTCPStatisticsRecordIntegerValue(String dateTimeStarted,String key){
		// A missing record or NULL column returns 0, the same as a stored zero.
		int value=0;
		String[] projection = {key};
    	String[] selectionArgs = {dateTimeStarted};
    	Cursor cursor=mSettingsContentResolver.query(
				ClientSettings.RTCPStatistics.CONTENT_URI,      
	      			projection,                     
		            "date_time_started=?", 
		            selectionArgs, 
		            null);        
    	int colIndex = cursor.getColumnIndexOrThrow(key);
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			value=cursor.getInt(colIndex);
    		}    					        	
		}
    	cursor.close();
    	return value;
	}
	
	/**
	 * Returns value of particular RTCP statistics field.
	 * 
	 * @param dateTimeStarted Call date and time.
	 * @param key Name of the field to be read.
	 * @return Selected field value.
	 */
	public float getRTCPStatisticsRecordFloatValue(String dateTimeStarted,String key){
		// A missing record or NULL column returns 0.0f, the same as a stored zero.
		float value=0.0f;
		String[] projection = {key};
    	String[] selectionArgs = {dateTimeStarted};
    	Cursor cursor=mSettingsContentResolver.query(
				ClientSettings.RTCPStatistics.CONTENT_URI,      
	      			projection,                     
		            "date_time_started=?", 
		            selectionArgs, 
		            null);        
    	int colIndex = cursor.getColumnIndexOrThrow(key);
    	int count = cursor.getCount();
    	if ((colIndex > -1) && (count > 0)) {
    		cursor.moveToFirst();
    		if (!cursor.isNull(colIndex)){
    			value=cursor.getFloat(colIndex);
    		}    					        	
		}
    	cursor.close();
    	return value;
	}
	
	/**
	 * Sets all values of single Client RTCP full statistics record in one operation.
	 * 
	 * @param dateTimeStarted Date and time of beginning of the call.
	 * @param codec Codec name for the call.
	 * @param frameSize Frame size.
	 * @param pbx IP address of the PBX.
	 * @param callDuration Duration of the call.
	 * @param remotePacketsSentTotal Total amount of packets sent by remote party (received by device).
	 * @param localPacketsLostAtRemote Total loss of packets registered by device at remote party.
	 * @param remoteSideJitterAveraged Average value of jitter registered from the remote party.
	 * @param remoteSideJitterStandardDeviation Standard deviation of jitter registered from the remote party.
	 * @param localPacketsSentTotal Total amount of packets sent by device (received by remote party).
	 * @param remotePacketsLostAtLocal Total loss of packets registered by remote party at local device.
	 * @param localSideJitterAveraged Average value of jitter registered at local device.
	 * @param localSideJitterStandardDeviation Standard deviation of jitter registered at local device.
	 */
	public void setRTCPCompleteDataSetValues(String dateTimeStarted,				
											 String codec,
											 int frameSize,
											 String pbx,
											 float callDuration,
											 int remotePacketsSentTotal,
											 int localPacketsLostAtRemote,
											 float remoteSideJitterAveraged,
											 float remoteSideJitterStandardDeviation,
											 int localPacketsSentTotal,
											 int remotePacketsLostAtLocal,
											 float localSideJitterAveraged,
											 float localSideJitterStandardDeviation){
    	// All statistics columns are written in one update, so a reader never sees a half-filled
    	// set from this call. The record must already exist (see createRTCPStatisticsRecord). If
    	// no row has this start time, nothing is stored.
    	ContentValues cnValues = new ContentValues();
    	// date_time_started is not part of the values, so the record key never changes here.
    	cnValues.put("codec",codec);
    	cnValues.put("frame_size",frameSize);
    	cnValues.put("pbx_ip",pbx);
    	cnValues.put("call_duration",callDuration);
    	cnValues.put("remote_packets_sent_total",remotePacketsSentTotal);
    	cnValues.put("local_packets_lost_at_remote",localPacketsLostAtRemote);
    	cnValues.put("remote_side_jitter_averaged",remoteSideJitterAveraged);
    	cnValues.put("remote_side_jitter_standard_deviation",remoteSideJitterStandardDeviation);
    	cnValues.put("local_packets_sent_total",localPacketsSentTotal);
    	cnValues.put("remote_packets_lost_at_local",remotePacketsLostAtLocal);
    	cnValues.put("local_side_jitter_averaged",localSideJitterAveraged);
    	cnValues.put("local_side_jitter_standard_deviation",localSideJitterStandardDeviation);
    	String[] selectionArgs = {dateTimeStarted};
    	mSettingsContentResolver.update(
    			ClientSettings.RTCPStatistics.CONTENT_URI,
    			cnValues,
    			"date_time_started=?", 
    			selectionArgs);
	}
	
	/**
	 * Sets new value of specified Client RTCP statistics record field.
	 * 
	 * @param dateTime Date and time of the record.
	 * @param key Name of the field to be updated.
	 * @param value New value of the field to be updated.
	 */
	public void setRTCPStatisticsRecordStringValue(String dateTime,String key,String value){
    	ContentValues cnValues = new ContentValues();
    	// The key is used as a column name of the RTCPStatistics table. Nothing is written if no
    	// record has this start time.
    	cnValues.put(key,value);
    	String[] selectionArgs = {dateTime};
    	mSettingsContentResolver.update(
    			ClientSettings.RTCPStatistics.CONTENT_URI,
    			cnValues,
    			"date_time_started=?", 
    			selectionArgs);
	}
	
	/**
	 * Sets new value of specified RTCP statistics record field.
	 * 
	 * @param dateTime Date and time of the record.
	 * @param key Name of the field to be updated.
	 * @param value New value of the field to be updated.
	 */
	public void setRTCPStatisticsRecordIntegerValue(String dateTime,String key, int value){
    	ContentValues cnValues = new ContentValues();
    	cnValues.put(key,value);
    	String[] selectionArgs = {dateTime};
    	mSettingsContentResolver.update(
    			ClientSettings.RTCPStatistics.CONTENT_URI,
    			cnValues,
    			"date_time_started=?", 
    			selectionArgs);
	}
	
	/**
	 * Sets new value of specified RTCP statistics field.
	 * 
	 * @param dateTime Date and time of the record.
	 * @param key Name of the field to be updated.
	 * @param value New value of the field to be updated.
	 */
	public void setRTCPStatisticsRecordFloatValue(String dateTime,String key,float value){
    	ContentValues cnValues = new ContentValues();
    	cnValues.put(key,value);
    	String[] selectionArgs = {dateTime};
    	mSettingsContentResolver.update(
    			ClientSettings.RTCPStatistics.CONTENT_URI,
    			cnValues,
    			"date_time_started=?", 
    			selectionArgs);
	}
}
