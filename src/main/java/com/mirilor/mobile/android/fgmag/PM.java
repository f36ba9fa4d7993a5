/*
 * Bridges Java to native code for configuration, login, publish and subscribe requests and for
 * presentity data. Public native methods send requests and return nothing. Private methods pass
 * each incoming callback, unchanged, to the PMObserver given to the constructor. setPersonData,
 * setDeviceData and setServiceData take the same parameter lists as the setPresentity callbacks,
 * so data set for the local user and data received about others share one shape. The class loads
 * no library itself: its natives link only after a library that defines them is loaded, and
 * FGMedia.init holds the only loadLibrary call here. The int constants name codes for these calls
 * and callbacks.
 */
package com.mirilor.mobile.android.fgmag;

public class PM
{
	/**
	 * Neither this constructor nor any callback checks for null, so a null observer makes the
	 * first callback throw NullPointerException.
	 */
	public PM(PMObserver observer)
	{
		mObserver = observer;
	}
	
	public native void configReq(int sip_transport, int udp_response_size, int tcp_response_size, int timezone_difference);
	public native void loginReq(boolean is_tls, int sip_transport, int port,
			String private_user, 
			String password,
            String home_domain, 
            String proxy_server,
            String presence_domain, 
            String user_display_name,
            String pani , 
            String user_agent,
            int registration_timeout, 
            int publish_transport_timeout, 
            int timezone_difference,
            int is_update_registration);
	public native void logoutReq();
	public native void publishReq(int expires, int force_update);
	public native void publishStopReq(int expires, int force_update);
	public native void setPersonData(int app_willingness, int app_availability,
			String app_status, String status_icon, String note, String time, 
			String home_page,
			String[] what_roles, String[] how_devices);
	public native void setDeviceData(String device_id, String device_model, String device_name, String[] device_capabilities);
	public native void setServiceData(int[] service_ids, int[] service_versions, 
			int[] avaliabilities, int[] priorities, int[] validities,
			String[] contact_uris, String[] descriptions, String[] caps,
			String[] capacities, String[] capacity_names, String[] capacity_values, String[] timestamps);
	public native void setFilterPersonData(boolean status, boolean status_icon, boolean status_note, 
			boolean note, boolean time, String what_roles, boolean how_devices, 
			boolean willingnes, boolean availability);
	public native void setFilterDeviceData(boolean internet, int capabilities, String[] capability_filter, boolean use_capability_filter);
	public native void setFilterServiceData(String[] service_id, String[] avaliability, boolean[] priotity, boolean[] validity,
			boolean[] version, boolean[] service_description, boolean[] capability_links, boolean[] capabilities,
			boolean[] capacities, boolean[] capacity_name, String[] capacity_value, boolean[] timestamp, boolean[] tags_cm
			);
	public native void subscribeReq(boolean is_watcher_info, boolean piggybacked, int id, String resourceURI, int expires);
	
	
	/**
	 * This method is private and no Java code in the class calls it, so it is reached through JNI.
	 * It forwards to loginPMCnf rather than loginCnf. With that distinct name, one class can
	 * implement both PMObserver and PoCObserver and still tell this login from the PoC one. Under
	 * a shared loginCnf(int) name, one method would satisfy both interfaces.
	 */
	private void loginCnf(int error_code)
	{
		mObserver.loginPMCnf(error_code);
	}
	private void configCnf(int error_code)
	{
		mObserver.configCnf(error_code);
	}
	/**
	 * Renamed to logoutPMCnf for the same reason as loginCnf.
	 */
	private void logoutCnf(int error_code)
	{
		mObserver.logoutPMCnf(error_code);
	}
	private void publishCnf(int error_code, int response, int retry_after)
	{
		mObserver.publishCnf(error_code, response, retry_after);
	}
	
	private void publishStopCnf(int error_code, int response, int retry_after)
	{
		mObserver.publishStopCnf(error_code, response, retry_after);
	}
	/**
	 * Arguments keep their order; the observer's parameter list calls the third one
	 * subscription_id.
	 */
	private void subscribeCnf(boolean is_watcher_info, boolean piggybacked, int id, int error_code, String resourceURI, int expiration_time)
	{
		mObserver.subscribeCnf(is_watcher_info, piggybacked, id, error_code, resourceURI, expiration_time);
	}
	private void notifyInd(String resourceURI, int subscription_id)
	{
		mObserver.notifyInd(resourceURI, subscription_id);
	}
	private void setPresentity(int presence_type, String contact_uri)
	{
		mObserver.setPresentity(presence_type, contact_uri);
	}
	/**
	 * Same parameter list as setPersonData; every value, arrays included, is passed on as the same
	 * reference.
	 */
	private void setPresentityPersonData(int app_willingness, int app_availability,
			String app_status, String status_icon, String note, String time, 
			String home_page,
			String[] what_roles, String[] how_devices)
	{
		mObserver.setPresentityPersonData(app_willingness, app_availability, app_status, status_icon, note, time, home_page, what_roles, how_devices);
	}
	private void setPresentityDeviceData(String device_id, String device_model, String device_name, String[] device_capabilities)
	{
		mObserver.setPresentityDeviceData(device_id, device_model, device_name, device_capabilities);
	}
	/**
	 * Five int arrays and seven String arrays go straight through, and nothing here checks that
	 * their lengths match.
	 */
	private void setPresentityServiceData(int[] service_ids, int[] service_versions, 
			int[] avaliabilities, int[] priorities, int[] validities,
			String[] contact_uris, String[] descriptions, String[] caps,
			String[] capacities, String[] capacity_names, String[] capacity_values, String[] timestamps) 
	{
		mObserver.setPresentityServiceData(service_ids, service_versions, avaliabilities, priorities, validities, contact_uris, descriptions, caps,
				capacities, capacity_names, capacity_values, timestamps);
	}

	private PMObserver mObserver;
	
    /**
     * Error codes are consecutive from 0 to 14, with ERR_OK at 0.
     */
    public static final int ERR_OK = 0;
    public static final int ERR_OK_NOFILTER = 1;
    public static final int ERR_GENERAL = 2;
    public static final int ERR_BUSY = 3;
    public static final int ERR_INVALID_PARAMETER = 4;
    public static final int ERR_NOT_LOGGED_IN = 5;
    public static final int ERR_ALREADY_LOGGED_IN = 6;
    public static final int ERR_NOT_LOGGED_OUT = 7;
    public static final int ERR_ALREADY_EXIST = 8;
    public static final int ERR_ACTION_NOT_ALLOWED = 9;
    public static final int ERR_PREVIOUS_REQUEST_PENDING = 10;
    public static final int ERR_SERVER = 11;
    public static final int ERR_FORBIDDEN = 12;
    public static final int ERR_NOT_SUPPORTED = 13;
    public static final int ERR_PUBLISH_INTERVAL_TO_BRIEF = 14;
    
    /**
     * DURATION_DEFAULT and UNLIMITTED_NUMBER_DEFFINITION share the value -1, so a -1 argument
     * alone cannot tell them apart.
     */
    public static final int DURATION_DEFAULT = -1;
    public static final int TIME_ZONE_DIFFERENCE_DEFAULT = 32767;
    /**
     * Written in hex; it equals 65535, unlike the -1 used by DURATION_DEFAULT.
     */
    public static final int REFRESHING_DEFAULT = 0xFFFF ; 
    /**
     * Subscription states run from 0 (UNKNOWN) to 4 (TERMINATED).
     */
    public static final int SUBSCRIPTION_UNKNOWN = 0;
    public static final int SUBSCRIPTION_PENDING = 1;
    public static final int SUBSCRIPTION_ACTIVE = 2;
    public static final int SUBSCRIPTION_WAITING = 3;
    public static final int SUBSCRIPTION_TERMINATED = 4;
    public static final int SUBSCRIPTION_TYPE_SINGLE_PRESENTITY = 0;
    public static final int SUBSCRIPTION_TYPE_MULTIPLE_PRESENTITIES = 1;
    public static final int SUBSCRIPTION_TYPE_WATCHER_INFO = 2;
    /**
     * SIP_TRANSPORT_DEFAULT is a third value beside TCP (0) and UDP (1); PoC defines the same
     * three values.
     */
    public static final int SIP_TRANSPORT_DEFAULT = 2;

    public static final int  SIP_TRANSPORT_TCP = 0;  // TCP protocol should be used, only
    public static final int SIP_TRANSPORT_UDP = 1;   // UDP protocol should be used, only
    public static final int UNLIMITTED_NUMBER_DEFFINITION = -1;

    /**
     * The state groups from here to the end of the class each put UNKNOWN at 0, followed by two
     * further states at 1 and 2.
     */
    public static final int PRESENTITY_REGISTRATION_STATE_UNKNOWN = 0;
    public static final int PRESENTITY_REGISTRATION_STATE_TERMINATED = 1;
    public static final int PRESENTITY_REGISTRATION_STATE_ACTIVE = 2;

    public static final int PRESENTITY_BARRING_STATE_UNKNOWN = 0;
    public static final int PRESENTITY_BARRING_STATE_TERMINATED = 1;
    public static final int PRESENTITY_BARRING_STATE_ACTIVE = 2;

    /**
     * Named to match the app_willingness and app_availability parameters of setPersonData and
     * setPresentityPersonData.
     */
    public static final int APP_WILLINGNESS_UNKNOWN = 0;
    public static final int APP_WILLINGNESS_DO_NOT_DESIRE = 1;
    public static final int APP_WILLINGNESS_DESIRE = 2;

    public static final int APP_AVAILABILITY_UNKNOWN = 0;
    public static final int APP_AVAILABILITY_UNABLE = 1;
    public static final int APP_AVAILABILITY_ABLE = 2;

    public static final int OVERRRIDING_WILLINGNESS_UNKNOWN = 0;
    public static final int OVERRRIDING_WILLINGNESS_DO_NOT_ACCEPT = 1;
    public static final int OVERRRIDING_WILLINGNESS_ACCEPT = 2;

    public static final int SESSION_PARTICIPATION_UNKNOWN = 0;
    public static final int SESSION_PARTICIPATION_NOT_INVOLVED = 1;
    public static final int SESSION_PARTICIPATION_INVOLVED = 2;
}
