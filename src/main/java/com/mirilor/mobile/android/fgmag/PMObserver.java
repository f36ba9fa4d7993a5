/*
 * Callback contract for PM: each method receives, unchanged, the arguments of the private PM
 * method that forwards to it. It therefore runs on whatever thread invokes that PM method, and any
 * exception it throws reaches that caller. The login and logout methods carry a PM suffix, which
 * keeps them apart from PoCObserver's when one class implements both. Arrays arrive as the same
 * references PM received.
 */
package com.mirilor.mobile.android.fgmag;

public interface PMObserver
{
	public void loginPMCnf(int error_code);
	public void configCnf(int error_code);
	public void logoutPMCnf(int error_code);
	public void publishCnf(int error_code, int response, int retry_after);
	public void publishStopCnf(int error_code, int response, int retry_after);
	public void subscribeCnf(boolean is_watcher_info, boolean is_piggybacked, int subscription_id, int error_code, String resourceURI, int expiration_time);
	public void notifyInd(String resourceURI, int subscription_id);
	public void setPresentity(int presence_type, String contact_uri);
	public void setPresentityPersonData(int app_willingness, int app_availability,
			String app_status, String status_icon, String note, String time, 
			String home_page,
			String[] what_roles, String[] how_devices);
	public void setPresentityDeviceData(String device_id, String device_model, String device_name, String[] device_capabilities);
	public void setPresentityServiceData(int[] service_ids, int[] service_versions, 
			int[] avaliabilities, int[] priorities, int[] validities,
			String[] contact_uris, String[] descriptions, String[] caps,
			String[] capacities, String[] capacity_names, String[] capacity_values, String[] timestamps);
}
