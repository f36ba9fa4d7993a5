/*
 * Gives one profile's settings a typed view over two stored rows, both reached through
 * RcsConfigInterface: a configuration row selected by profile name and a capability discovery row
 * selected by id. The outer object caches the profile name and the capability row id. The inner
 * ConfigData and CapDiscoveryConfigData objects share those two fields and pass them as keys on
 * every read and write, so no setting values are held in memory. ConfigData's getters and setters
 * can rewrite the cached keys, which changes which rows later calls reach. Capability flags are
 * stored as integers and converted with MingleUtils.Convert.
 */
package com.norlerel.android.rcs.common;

import android.content.ContentValues;

import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.rcs.cd.Capabilities;

import java.util.ArrayList;
import java.util.List;

public class RcsConfigData {
	
	/**
	 * Profile name written by ConfigData.getDefaultConfigValues; the outer getDefaultConfigValues
	 * takes the name as an argument instead.
	 */
	private static final String DEFAULT_CONFIG_NAME = "Default";
	/**
	 * Capability row id used whenever the constructor gets a non-positive id, and written as
	 * cap_discovery_conf in both default value sets.
	 */
	private static final int DEFAULT_CAPABILITY_CONFIG_ID = 1;
	
	/**
	 * Performs every read and write; the inner classes reach it through the enclosing instance.
	 */
	private RcsConfigInterface m_DatabaseInterface;
	/**
	 * Key that selects the configuration row in every ConfigData call.
	 */
	private String m_ProfileName;
	/**
	 * Key that selects the capability row in every CapDiscoveryConfigData call; it is a long,
	 * though ConfigData.setCapabilityConfigId takes an int.
	 */
	private long m_CapConfigId;
	private ConfigData m_ConfigData;
	private CapDiscoveryConfigData m_CapabilityDiscoveryConfig;
	
	RcsConfigData(RcsConfigInterface databaseInterface,
			String profileName, long capDiscoveryConfigId) {
		m_DatabaseInterface = databaseInterface;
		m_ProfileName = profileName;
		// Ids of zero or below fall back to DEFAULT_CAPABILITY_CONFIG_ID, so
		// createRcsConfigData(name), which passes 0, first looks for capability row 1.
		m_CapConfigId = (capDiscoveryConfigId > 0) ?
				capDiscoveryConfigId : DEFAULT_CAPABILITY_CONFIG_ID;
		
		// Both helpers are created once here as inner instances, so for their whole life they read
		// the same cached keys as this object.
		m_ConfigData = new ConfigData();
		m_CapabilityDiscoveryConfig = new CapDiscoveryConfigData();
	}
	
	/**
	 * Builds the values for a new configuration row without storing them; createRcsConfigData
	 * inserts them when no row has this name yet.
	 */
	public ContentValues getDefaultConfigValues(String profileName) {
		ContentValues configValues = new ContentValues();
		
		configValues.put("profile_name", profileName);
		configValues.put("cap_discovery_conf",
				DEFAULT_CAPABILITY_CONFIG_ID);
		
		return configValues;
	}
	
	public String getProfileName() {
		return m_ProfileName;
	}
	
	public void setProfileName(String profileName) {
		m_ProfileName = profileName;
	}
	
	public long getCapConfigId() {
		return m_CapConfigId;
	}
	
	/**
	 * Changes only the cached id; unlike ConfigData.setCapabilityConfigId, it writes nothing to
	 * the configuration row.
	 */
	public void setCapConfigId(long configId) {
		m_CapConfigId = configId;
	}
	
	public ConfigData getConfigData() {
		return m_ConfigData;
	}
	
	public CapDiscoveryConfigData getCapDiscoveryConfigData() {
		return m_CapabilityDiscoveryConfig;
	}
	
	/**
	 * Stores no values itself: each getter or setter runs one query or update on the capability
	 * row whose _id equals m_CapConfigId, so results follow any later change to that id.
	 */
	public class CapDiscoveryConfigData {
		
		CapDiscoveryConfigData () {
			// EMPTY
		}
		
		/**
		 * Values for a freshly inserted capability row: an expiry of 86400 and a polling period of
		 * 3600, with eight flags off. cap_social_presence and the three geolocation columns get no
		 * value here.
		 */
		public ContentValues getDefaultCapabilityValues() {
			ContentValues cdValues = new ContentValues();
			
			cdValues.put("capability_info_expiry",
					86400);
			cdValues.put("capability_polling_period",
					3600);
			
			cdValues.put("cap_presence_discovery",
					false);
			cdValues.put("cap_sip_messaging",
					false);
			cdValues.put("cap_im_session",
					false);
			cdValues.put("cap_file_transfer",
					false);
			cdValues.put("cap_image_share",
					false);
			cdValues.put("cap_video_share",
					false);
			cdValues.put("cap_ip_audio_call",
					false);
			cdValues.put("cap_ip_video_call",
					false);
			
			return cdValues;
		}
		
		/**
		 * Writes to the row whose _id is m_CapConfigId; if no such row exists, the update matches
		 * nothing and no value is stored.
		 */
		public void setCapabilityInfoExpiry(int value) {
			m_DatabaseInterface.setCapabilityIntegerValue(
					m_CapConfigId, "capability_info_expiry", value);
		}
		
		/**
		 * Returns 0 when the row or column is missing or the stored value is null.
		 */
		public int getCapabilityInfoExpiry() {
			return m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "capability_info_expiry");
		}
		
		public void setCapabilityPollingPeriod(int value) {
			m_DatabaseInterface.setCapabilityIntegerValue(
					m_CapConfigId, "capability_polling_period", value);
		}
		
		public int getCapabilityPollingPeriod() {
			return m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "capability_polling_period");
		}
		
		/**
		 * Collects Capabilities ordinals in a fixed order, running one separate query per flag:
		 * messaging, chat, file transfer, image share, video share, social presence, presence
		 * discovery, IP voice, IP video, then the three geolocation flags. For example, with only
		 * cap_im_session and cap_file_transfer set, the list holds CAP_CHAT.ordinal() then
		 * CAP_FILE_TRANSFER.ordinal(). With no flag set, no ordinal is added.
		 */
		public int[] getAllCapabilities() {
			List<Integer> caps = new ArrayList<Integer>();
			
			if (getCapabilitySipMessaging()) {
				caps.add(Capabilities.CAP_MESSAGING.ordinal());
			}
			if (getCapabilityImSession()) {
				caps.add(Capabilities.CAP_CHAT.ordinal());
			}
			if (getCapabilityFileTransfer()) {
				caps.add(Capabilities.CAP_FILE_TRANSFER.ordinal());
			}
			if (getCapabilityImageShare()) {
				caps.add(Capabilities.CAP_IMAGE_SHARE.ordinal());
			}
			if (getCapabilityVideoShare()) {
				caps.add(Capabilities.CAP_VIDEO_SHARE_NO_CALL.ordinal());
			}
			if (getCapabilitySocialPresence()) {
				caps.add(Capabilities.CAP_SOCIAL_PRESENCE.ordinal());
			}
			if (getCapabilityPresenceDiscovery()) {
				caps.add(Capabilities.CAP_CD_PRESENCE.ordinal());
			}
			if (getCapabilityIpAudio()) {
				caps.add(Capabilities.CAP_IP_VOICE_CALL.ordinal());
			}
			if (getCapabilityIpVideo()) {
				caps.add(Capabilities.CAP_IP_VIDEO_CALL.ordinal());
			}

			if (getCapabilityGeolocationPush()) {
				caps.add(Capabilities.CAP_GEOLOCATION_PUSH.ordinal());
			}
			if (getCapabilityGeolocationPull()) {
				caps.add(Capabilities.CAP_GEOLOCATION_PULL.ordinal());
			}
			if (getCapabilityGeolocationPullFt()) {
				caps.add(Capabilities.CAP_GEOLOCATION_PULL_FT.ordinal());
			}

			return MingleUtils.Array.toIntArray(caps);
		}
		
		/**
		 * Booleans go through MingleUtils.Convert.toInteger because every capability setter writes
		 * with setCapabilityIntegerValue; the getters reverse this with toBoolean.
		 */
		public void setCapabilityPresenceDiscovery(boolean value) {
			m_DatabaseInterface.setCapabilityIntegerValue(
					m_CapConfigId, "cap_presence_discovery",
					MingleUtils.Convert.toInteger(value));
		}
		
		/**
		 * A missing row, a missing column or a null value reads as 0 before toBoolean is applied.
		 */
		public boolean getCapabilityPresenceDiscovery() {
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_presence_discovery"));
		}
		
		public void setCapabilitySipMessaging(boolean value) {
			m_DatabaseInterface.setCapabilityIntegerValue(
					m_CapConfigId, "cap_sip_messaging",
					MingleUtils.Convert.toInteger(value));
		}
		
		public boolean getCapabilitySipMessaging() {
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_sip_messaging"));
		}
		
		public void setCapabilityImSession(boolean value) {
			m_DatabaseInterface.setCapabilityIntegerValue(
					m_CapConfigId, "cap_im_session",
					MingleUtils.Convert.toInteger(value));
		}
		
		public boolean getCapabilityImSession() {
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_im_session"));
		}
		
		public void setCapabilityFileTransfer(boolean value) {
			m_DatabaseInterface.setCapabilityIntegerValue(
					m_CapConfigId, "cap_file_transfer",
					MingleUtils.Convert.toInteger(value));
		}
		
		public boolean getCapabilityFileTransfer() {
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_file_transfer"));
		}
		
		public void setCapabilityImageShare(boolean value) {
			m_DatabaseInterface.setCapabilityIntegerValue(
					m_CapConfigId, "cap_image_share",
					MingleUtils.Convert.toInteger(value));
		}
		
		public boolean getCapabilityImageShare() {
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_image_share"));
		}
		
		public void setCapabilityVideoShare(boolean value) {
			m_DatabaseInterface.setCapabilityIntegerValue(
					m_CapConfigId, "cap_video_share",
					MingleUtils.Convert.toInteger(value));
		}
		
		public boolean getCapabilityVideoShare() {
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_video_share"));
		}
		
		public void setCapabilityIpAudio(boolean value) {
			m_DatabaseInterface.setCapabilityIntegerValue(
					m_CapConfigId, "cap_ip_audio_call",
					MingleUtils.Convert.toInteger(value));
		}
		
		public boolean getCapabilityIpAudio() {
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_ip_audio_call"));
		}
		
		public void setCapabilityIpVideo(boolean value) {
			m_DatabaseInterface.setCapabilityIntegerValue(
					m_CapConfigId, "cap_ip_video_call",
					MingleUtils.Convert.toInteger(value));
		}
		
		public boolean getCapabilityIpVideo() {
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_ip_video_call"));
		}		
		
		/**
		 * getDefaultCapabilityValues gives this column no value, so a new row holds whatever the
		 * provider stores for it until this setter runs.
		 */
		public void setCapabilitySocialPresence(boolean value){
			m_DatabaseInterface.setCapabilityIntegerValue(m_CapConfigId, "cap_social_presence",
					MingleUtils.Convert.toInteger(value));
			
		}
		public boolean getCapabilitySocialPresence(){
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_social_presence"));
		}
		
		/**
		 * Like cap_social_presence, the geolocation columns are absent from
		 * getDefaultCapabilityValues.
		 */
		public void setCapabilityGeolocationPush(boolean value)
		{
			m_DatabaseInterface.setCapabilityIntegerValue(m_CapConfigId, "cap_geolocation_push",
					MingleUtils.Convert.toInteger(value));
		}
		
		public boolean getCapabilityGeolocationPush()
		{
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_geolocation_push"));
		}
		
		public void setCapabilityGeolocationPullFt(boolean value)
		{
			m_DatabaseInterface.setCapabilityIntegerValue(m_CapConfigId, "cap_geolocation_pull_ft",
					MingleUtils.Convert.toInteger(value));
		}
		
		public boolean getCapabilityGeolocationPullFt()
		{
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_geolocation_pull_ft"));
		}
		
		public void setCapabilityGeolocationPull(boolean value)
		{
			m_DatabaseInterface.setCapabilityIntegerValue(m_CapConfigId, "cap_geolocation_pull",
					MingleUtils.Convert.toInteger(value));
		}
		
		public boolean getCapabilityGeolocationPull()
		{
			return MingleUtils.Convert.toBoolean(m_DatabaseInterface.getCapabilityIntegerValue(
					m_CapConfigId, "cap_geolocation_pull"));
		}
	}
	
	/**
	 * Works on the configuration row keyed by m_ProfileName; its getters refresh the outer cached
	 * fields from storage rather than just returning them.
	 */
	public class ConfigData {
		
		ConfigData () {
			// EMPTY
		}
		
		/**
		 * Same values as the outer getDefaultConfigValues, but with the fixed name
		 * DEFAULT_CONFIG_NAME.
		 */
		public ContentValues getDefaultConfigValues() {
			ContentValues configValues = new ContentValues();
			
			configValues.put("profile_name", DEFAULT_CONFIG_NAME);
			configValues.put("cap_discovery_conf",
					DEFAULT_CAPABILITY_CONFIG_ID);
			
			return configValues;
		}
		
		public void setProfileName(String profileName) {
			// The update selects the row by the old cached name, and only then is the cache
			// replaced. Reversing the two steps would look for a row that already carries the new
			// name, and would update nothing.
			m_DatabaseInterface.setConfigStringValue(
					m_ProfileName, "profile_name", profileName);
			
			m_ProfileName = profileName;
		}
		
		public String getProfileName() {
			// Re-reads the name using the cached name as key. If no row matches, null is returned
			// and also becomes the cached name.
			m_ProfileName =  m_DatabaseInterface.getConfigStringValue(
					m_ProfileName, "profile_name");
					
			return m_ProfileName;
		}

		/**
		 * The argument is the capability row id. It is written to the stored row first, then
		 * cached.
		 */
		public void setCapabilityConfigId(int capConfigId) {
			// The new id is not checked against the capability table; CapDiscoveryConfigData calls
			// use it as soon as it is cached below.
			m_DatabaseInterface.setConfigIntegerValue(
					m_ProfileName,	"cap_discovery_conf", capConfigId);
			
			m_CapConfigId = capConfigId;
		}
		
		public long getCapabilityConfigId() {
			// Read as an int through getConfigIntegerValue and widened to long. A missing row
			// yields 0, which is then cached and used as the capability row key.
			m_CapConfigId =  m_DatabaseInterface.getConfigIntegerValue(
					m_ProfileName, "cap_discovery_conf");
					
			return m_CapConfigId;
		}
		
		/**
		 * Stored as a long in the configuration row, in whatever unit callers pass.
		 */
		public void setLastInfoUpdateTime(long timestamp) {
			m_DatabaseInterface.setConfigLongValue(
					m_ProfileName, "last_info_update_time", timestamp);
		}
		
		/**
		 * Returns 0 when the row, the column or the value is missing.
		 */
		public long getLastInfoUpdateTime() {
			return m_DatabaseInterface.getConfigLongValue(
					m_ProfileName, "last_info_update_time");
		}
		
		/**
		 * Same storage and row selection as setLastInfoUpdateTime, in a separate column.
		 */
		public void setLastPollingUpdateTime(long timestamp) {
			m_DatabaseInterface.setConfigLongValue(
					m_ProfileName, "last_polling_update_time", timestamp);
		}
		
		public long getLastPollingUpdateTime() {
			return m_DatabaseInterface.getConfigLongValue(
					m_ProfileName, "last_polling_update_time");
		}
	}
}
