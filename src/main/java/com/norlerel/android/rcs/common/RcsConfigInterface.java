/*
 * Reads and writes RCS settings through the platform ContentResolver on two tables: a
 * configuration table whose rows are selected by profile_name, and a capability discovery table
 * whose rows are selected by _id. createRcsConfigData and getRcsConfigData build an RcsConfigData
 * bound to this object and insert default rows where they are missing. They link the profile row
 * to its capability row through cap_discovery_conf. The typed getters each run a one-column query,
 * read only the first row, close the cursor, and return null or 0 when nothing usable comes back.
 * The three creation and lookup methods are synchronized on this object.
 */
package com.norlerel.android.rcs.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class RcsConfigInterface {
	
	/**
	 * Obtained once from the context; every method here goes through it.
	 */
	private ContentResolver mRcsConfigContentResolver;
	
	public RcsConfigInterface(Context context) {
		
		mRcsConfigContentResolver = context.getContentResolver();
	}
	
	/**
	 * Deletes every row of both tables, capabilities first, then recreates the "Default" profile
	 * along with a fresh capability row.
	 */
	public void resetDatabase() {
		
		mRcsConfigContentResolver.delete(RcsConfig.CapabilityDiscovery.CONTENT_URI, null, null);
		mRcsConfigContentResolver.delete(RcsConfig.Configuration.CONTENT_URI, null, null);
		createRcsConfigData("Default");
	}
	
	/**
	 * Passes id 0, which RcsConfigData turns into DEFAULT_CAPABILITY_CONFIG_ID.
	 */
	public synchronized RcsConfigData createRcsConfigData(String profileName) {
		
		return createRcsConfigData(profileName, 0);
	}
	
	public synchronized RcsConfigData createRcsConfigData(String profileName, long capConfigId) {
		
		RcsConfigData rcsConfigData = new RcsConfigData(this, profileName, capConfigId);
		
		// A profile row counts as present when its profile_name reads back non-null; otherwise a
		// default row naming this profile is inserted.
		boolean addDefaultConfig = (getConfigStringValue(profileName, "profile_name") == null);
		if (addDefaultConfig) {
			mRcsConfigContentResolver.insert(RcsConfig.Configuration.CONTENT_URI,
					rcsConfigData.getDefaultConfigValues(profileName));
		}
		
		// Reading _id returns 0 when no capability row has the cached id, and that 0 is taken to
		// mean the row is absent. Example on empty tables: the id starts at 1 and no row 1 exists,
		// so a default row is inserted. If the provider assigns id 5, the cache and the profile's
		// cap_discovery_conf both become 5, replacing the 1 written with the default profile
		// values.
		boolean addDefaultCapConfig = (getCapabilityIntegerValue(rcsConfigData.getCapConfigId(), "_id") == 0);
		if (addDefaultCapConfig) {
			Uri insertedUri = mRcsConfigContentResolver.insert(RcsConfig.CapabilityDiscovery.CONTENT_URI,
					rcsConfigData.getCapDiscoveryConfigData().getDefaultCapabilityValues());
			// Both the cached id and the profile row's cap_discovery_conf take the
			// provider-assigned id.
			long insertedCapConfigId = ContentUris.parseId(insertedUri);
			rcsConfigData.setCapConfigId(insertedCapConfigId);
			setConfigLongValue(profileName, "cap_discovery_conf", insertedCapConfigId);
		}
		
		return rcsConfigData;
	}
	
	/**
	 * Removes only the capability row with this id; profile rows that point to it through
	 * cap_discovery_conf are left as they are.
	 */
	public void deleteRcsConfigData(int capConfigId) {
		
		String selection = "_id=?";
		String[] arguments = { String.valueOf(capConfigId) };
		
		mRcsConfigContentResolver.delete(RcsConfig.CapabilityDiscovery.CONTENT_URI, selection, arguments);
	}
	
	/**
	 * Three cases: a stored profile with a non-zero cap_discovery_conf reuses that id, a stored
	 * profile holding 0 gets the default id, and an unknown name is created from scratch. Each
	 * path goes through createRcsConfigData, which also inserts a default capability row when the
	 * chosen id has none.
	 */
	public synchronized RcsConfigData getRcsConfigData(String profileName) {
		
		final String configName = getConfigStringValue(profileName, "profile_name");
		final long capConfigId = getConfigLongValue(profileName, "cap_discovery_conf");
		
		return (configName != null) ? ((capConfigId != 0) ?
				createRcsConfigData(configName, capConfigId) :
					createRcsConfigData(configName)) :
					createRcsConfigData(profileName);
	}
	
	/**
	 * Updates every row whose profile_name equals the argument; when none does, nothing is written
	 * and no row is created.
	 */
	public void setConfigStringValue(String profileName, String field, String value) {
		
		ContentValues newValue = new ContentValues();
		newValue.put(field, value);
		
		String selection = "profile_name=?";
		String[] arguments = { profileName };
		
		mRcsConfigContentResolver.update(RcsConfig.Configuration.CONTENT_URI, newValue, selection, arguments);
	}
	
	/**
	 * Returns null when the cursor is null, the column is not in the result, no row matches or the
	 * value is null. When several rows match, only the first is read.
	 */
	public String getConfigStringValue(String profileName, String field) {
		
		String value = null;
		String[] projection = new String[] { field };
		String selection = "profile_name=?";
		String[] arguments = { profileName };
		
		Cursor result = mRcsConfigContentResolver.query(RcsConfig.Configuration.CONTENT_URI,
				projection, selection, arguments, null);
		if (result != null) {
			int columnIndex = result.getColumnIndex(field);
			int countRows = result.getCount();
			
			if (columnIndex > -1 && countRows > 0) {
				result.moveToFirst();
				
				if (!result.isNull(columnIndex)) {
					value = result.getString(columnIndex);
				}
			}
			
			result.close();
		}
		
		return value;
	}
	
	/**
	 * Same row selection as setConfigStringValue; ConfigData passes cap_discovery_conf here as an
	 * int.
	 */
	public void setConfigIntegerValue(String profileName, String field, int value) {
		
		ContentValues newValue = new ContentValues();
		newValue.put(field, value);
		
		String selection = "profile_name=?";
		String[] arguments = { profileName };
		
		mRcsConfigContentResolver.update(RcsConfig.Configuration.CONTENT_URI, newValue, selection, arguments);
	}
	
	/**
	 * Same fallback rules as getConfigStringValue, with 0 in place of null, so a stored 0 and a
	 * missing row look alike.
	 */
	public int getConfigIntegerValue(String profileName, String field) {
		
		int value = 0;
		String[] projection = new String[] { field };
		String selection = "profile_name=?";
		String[] arguments = { profileName };
		
		Cursor result = mRcsConfigContentResolver.query(RcsConfig.Configuration.CONTENT_URI,
				projection, selection, arguments, null);
		if (result != null) {
			int columnIndex = result.getColumnIndex(field);
			int countRows = result.getCount();
			
			if (columnIndex > -1 && countRows > 0) {
				result.moveToFirst();
				
				if (!result.isNull(columnIndex)) {
					value = result.getInt(columnIndex);
				}
			}
			result.close();
		}
		
		return value;
	}
	
	/**
	 * createRcsConfigData uses this to link the profile to the id of a newly inserted capability
	 * row.
	 */
	public void setConfigLongValue(String profileName, String field, long value) {
		
		ContentValues newValue = new ContentValues();
		newValue.put(field, value);
		
		String selection = "profile_name=?";
		String[] arguments = { profileName };
		
		mRcsConfigContentResolver.update(RcsConfig.Configuration.CONTENT_URI, newValue, selection, arguments);
	}
	
	/**
	 * Same rules as getConfigIntegerValue but reads the full long; getRcsConfigData uses it to
	 * fetch cap_discovery_conf.
	 */
	public long getConfigLongValue(String profileName, String field) {
		
		long value = 0;
		String[] projection = new String[] { field };
		String selection = "profile_name=?";
		String[] arguments = { profileName };
		
		Cursor result = mRcsConfigContentResolver.query(RcsConfig.Configuration.CONTENT_URI,
				projection, selection, arguments, null);
		if (result != null) {
			int columnIndex = result.getColumnIndex(field);
			int countRows = result.getCount();
			
			if (columnIndex > -1 && countRows > 0) {
				result.moveToFirst();
				
				if (!result.isNull(columnIndex)) {
					value = result.getLong(columnIndex);
				}
			}
			result.close();
		}
		
		return value;
	}
	
	/**
	 * Selects the capability row by _id, passing the id as the string argument of the "_id=?"
	 * selection.
	 */
	public void setCapabilityStringValue(int capDiscoveryConfigId, String field, String value) {
		
		ContentValues newValue = new ContentValues();
		newValue.put(field, value);
		
		String selection = "_id=?";
		String[] arguments = { String.valueOf(capDiscoveryConfigId) };
		
		mRcsConfigContentResolver.update(RcsConfig.CapabilityDiscovery.CONTENT_URI, newValue, selection, arguments);
	}
	
	/**
	 * Long-id form that CapDiscoveryConfigData uses both for integer settings and for boolean
	 * flags.
	 */
	public void setCapabilityIntegerValue(long capDiscoveryConfigId, String field, int value) {
		
		ContentValues newValue = new ContentValues();
		newValue.put(field, value);
		
		String selection = "_id=?";
		String[] arguments = { String.valueOf(capDiscoveryConfigId) };
		
		mRcsConfigContentResolver.update(RcsConfig.CapabilityDiscovery.CONTENT_URI, newValue, selection, arguments);
	}
	
	/**
	 * Returns null under the same conditions as getConfigStringValue.
	 */
	public String getCapabilityStringValue(int capDiscoveryConfigId, String field) {
		
		String value = null;
		String[] projection = new String[] { field };
		String selection = "_id=?";
		String[] arguments = { String.valueOf(capDiscoveryConfigId) };
		
		Cursor result = mRcsConfigContentResolver.query(RcsConfig.CapabilityDiscovery.CONTENT_URI,
				projection, selection, arguments, null);
		if (result != null) {
			int columnIndex = result.getColumnIndex(field);
			int countRows = result.getCount();
			
			if (columnIndex > -1 && countRows > 0) {
				result.moveToFirst();
				
				if (!result.isNull(columnIndex)) {
					value = result.getString(columnIndex);
				}
			}
			result.close();
		}
		
		return value;
	}
	
	/**
	 * Returns 0 when the row, the column or the value is missing; createRcsConfigData relies on
	 * this by reading _id to test whether a capability row exists.
	 */
	public int getCapabilityIntegerValue(long capDiscoveryConfigId, String field) {
		
		int value = 0;
		String[] projection = new String[] { field };
		String selection = "_id=?";
		String[] arguments = { String.valueOf(capDiscoveryConfigId) };
		
		Cursor result = mRcsConfigContentResolver.query(RcsConfig.CapabilityDiscovery.CONTENT_URI,
				projection, selection, arguments, null);
		if (result != null) {
			int columnIndex = result.getColumnIndex(field);
			int countRows = result.getCount();
			
			if (columnIndex > -1 && countRows > 0) {
				result.moveToFirst();
				
				if (!result.isNull(columnIndex)) {
					value = result.getInt(columnIndex);
				}
			}
			result.close();
		}
		
		return value;
	}
}
