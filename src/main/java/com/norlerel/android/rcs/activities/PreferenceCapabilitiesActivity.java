/*
 * Shows an RCS capability settings screen and pushes each change both to stored client settings
 * and to a capability service. onCreate sets up the action bar and then calls setupPreferences,
 * which builds every preference in code, seeds it from ClientSettingsInterface.Capabilities and
 * registers this activity as its listener. Checkbox clicks reach onPreferenceClick and text edits
 * reach onPreferenceChange. Both dispatch on the preference key, save the value through the
 * matching setter and, for checkboxes, call enableCapability to broadcast an enable or disable
 * request. Each lifecycle and touch override reports to InstrumentationCallbacks before delegating
 * to the superclass.
 */
package com.norlerel.android.rcs.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.rcs.cd.Capabilities;
import com.norlerel.android.settings.ClientSettingsInterface;

@SuppressWarnings("deprecation")
public class PreferenceCapabilitiesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	/**
	 * Root screen that setupPreferences creates and installs as this activity's content once every
	 * category and preference has been added to it.
	 */
	private PreferenceScreen mScreenRoot;
	
	//My capabilities         
	private PreferenceCategory mMyCapPrefCat; 
	
	/**
	 * Checkbox fields are assigned only in setupPreferences. Each one's key must equal one of the
	 * keys tested in onPreferenceClick, or clicking it falls through and returns false.
	 */
	private CheckBoxPreference mCapIpAudioCallCheckPref;
	private CheckBoxPreference mCapIpVideoCallCheckPref;
	private CheckBoxPreference mCapIMCheckPref;
	private CheckBoxPreference mCapFTCheckPref;
	private CheckBoxPreference mCapImageSharePref;
	private CheckBoxPreference mCapVideoSharePref;
	private CheckBoxPreference mCapPresenceCheckPref;
	private CheckBoxPreference mCapSIPMsgCheckPref;

	//Geolocation
	private CheckBoxPreference mCapGeolocationPushCheckPref;
	private CheckBoxPreference mCapGeolocationPullCheckPref;
	private CheckBoxPreference mCapGeolocationPullFtCheckPref;

	//For OMA CPM
	private CheckBoxPreference mCapCpmChatCheckPref;
	private CheckBoxPreference mCapCpmFtCheckPref;
	
	//Capability discovery section
	private PreferenceCategory mCapDiscoveryPrefCat;
	/**
	 * Discovery controls: a checkbox handled by onPreferenceClick and two numeric text fields
	 * handled by onPreferenceChange.
	 */
	private CheckBoxPreference mCapPresenceDiscoveryCheckPref;
	private EditTextPreference mCapInfoExpiryEditPref;
	private EditTextPreference mCapPollingPeriodEditPref;
	
	static {
		// Sets the BuildInfo flag to true when class loading first runs this block, and silently
		// ignores any Throwable so that class initialization can never fail here.
		try {
			if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		} catch (Throwable e) {}
	}
	
	@Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState){
        // The instrumentation hook receives the saved state before the framework restores anything
        // in super.onCreate.
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        
        // getActionBar exists only from API 11 (HONEYCOMB), so older devices skip the title setup
        // entirely. The subtitle is the profile label string with the current profile name
        // appended directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
			ActionBar bar = getActionBar();
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setTitle(R.string.preference_cd_title);
			bar.setSubtitle(getString(R.string.preference_current_profile) + ClientSettingsInterface.Profile.getProfileName());
        }
        
        // The preference tree is built fresh on every creation, including recreation after a
        // configuration change, so the checkboxes always reflect the current
        // ClientSettingsInterface values rather than any saved view state.
        setupPreferences();        
    }
	
	/**
	 * Handles clicks on checkbox preferences. Preference.performClick runs the preference's own
	 * onClick first, and for a CheckBoxPreference that toggles the box, so isChecked here already
	 * holds the new state. Returning true marks the click as handled. Any other preference type,
	 * or a key that no branch matches, returns false.
	 */
	public boolean onPreferenceClick(Preference pref) {
		if (pref instanceof CheckBoxPreference)
		{
			boolean checked = ((CheckBoxPreference)pref).isChecked();
			
			//Capability Discovery CheckBox
			if(pref.getKey() == "cap_presence_discovery")
			{
				// Each branch follows the same two steps. It stores the new flag through its
				// ClientSettingsInterface setter, because setupPreferences marks the preference
				// non-persistent and the framework saves nothing itself. It then broadcasts the
				// change for the paired Capabilities constant.
				ClientSettingsInterface.Capabilities.setPresenceDiscoveryEnabled(checked);
				enableCapability(checked, Capabilities.CAP_CD_PRESENCE);
				return true;
			}
			else if(pref.getKey() == "cap_sip_messaging")
			{
				ClientSettingsInterface.Capabilities.setSipMessagingEnabled(checked);
				enableCapability(checked, Capabilities.CAP_MESSAGING);
				return true;
			}
			//My Capability CheckBox
			else if(pref.getKey() == "cap_im_session")
			{
				ClientSettingsInterface.Capabilities.setImSessionEnabled(checked);
				enableCapability(checked, Capabilities.CAP_CHAT);
				return true;
			}
			else if(pref.getKey() == "cap_file_transfer")
			{
				ClientSettingsInterface.Capabilities.setFileTransferEnabled(checked);
				enableCapability(checked, Capabilities.CAP_FILE_TRANSFER);
				return true;
			}
			else if(pref.getKey() == "cap_image_share")
			{
				ClientSettingsInterface.Capabilities.setImageShareEnabled(checked);
				enableCapability(checked, Capabilities.CAP_IMAGE_SHARE);
				return true;
			}
			else if(pref.getKey() == "cap_video_share")
			{
				ClientSettingsInterface.Capabilities.setVideoShareEnabled(checked);
				// The video share checkbox is tied to the CAP_VIDEO_SHARE_NO_CALL constant, not a
				// separate in-call variant.
				enableCapability(checked, Capabilities.CAP_VIDEO_SHARE_NO_CALL);
				return true;
			}
			else if(pref.getKey() == "cap_ip_audio_call")
			{
				ClientSettingsInterface.Capabilities.setIpAudioCallEnabled(checked);
				enableCapability(checked, Capabilities.CAP_IP_VOICE_CALL);
				return true;
			}
			else if(pref.getKey() == "cap_ip_video_call")
			{
				ClientSettingsInterface.Capabilities.setIpVideoCallEnabled(checked);
				enableCapability(checked, Capabilities.CAP_IP_VIDEO_CALL);
				return true;			
			}
			else if(pref.getKey() == "cap_social_presence")
			{
				ClientSettingsInterface.Capabilities.setSocialPresenceEnabled(checked);
				enableCapability(checked, Capabilities.CAP_SOCIAL_PRESENCE);
				return true;
			}
			
			else if(pref.getKey() == "cap_geolocation_push")
			{
				ClientSettingsInterface.Capabilities.setGeolocationPushEnabled(checked);
				enableCapability(checked, Capabilities.CAP_GEOLOCATION_PUSH);
				return true;
			}
			else if(pref.getKey() == "cap_geolocation_pull")
			{
				ClientSettingsInterface.Capabilities.setGeolocationPullEnabled(checked);
				enableCapability(checked, Capabilities.CAP_GEOLOCATION_PULL);
				return true;
			}
			else if(pref.getKey() == "cap_geolocation_pull_ft")
			{
				ClientSettingsInterface.Capabilities.setGeolocationPullFtEnabled(checked);
				enableCapability(checked, Capabilities.CAP_GEOLOCATION_PULL_FT);
				return true;
			}
			
			else if(pref.getKey() == "cap_cpm_chat")
			{
				ClientSettingsInterface.Capabilities.setCpmChatEnabled(checked);
				enableCapability(checked, Capabilities.CAP_CPM_CHAT);
				return true;
			}
			else if(pref.getKey() == "cap_cpm_ft")
			{
				ClientSettingsInterface.Capabilities.setCpmFtEnabled(checked);
				enableCapability(checked, Capabilities.CAP_CPM_FT);
				return true;
			}
			else if(pref.getKey() == "cap_cpm_standalone_msg")
			{
				ClientSettingsInterface.Capabilities.setCpmStandaloneMsgEnabled(checked);
				enableCapability(checked, Capabilities.CAP_CPM_PAGER_MSG);
				return true;
			}
		}
		// This point is reached for non-checkbox preferences and for any checkbox whose key
		// matches no branch; nothing is saved or broadcast.
		return false;		
	}

	/**
	 * Validates and applies edits to the two numeric text fields. Returning true lets the
	 * EditTextPreference keep the new text, and returning false rejects it.
	 */
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		if (pref instanceof EditTextPreference) 
		{
			String summary = (String)newValue;
			EditTextPreference editTextPreference = (EditTextPreference)pref;
			// A null or empty entry is rejected before the summary is touched, so the previously
			// shown value stays on screen and nothing is stored.
			if (summary == null || summary.length() == 0)
				return false;
			// The summary is updated before the key is checked. A non-empty value for an unmatched
			// key still changes the shown text, even though the method then returns false.
			editTextPreference.setSummary(summary);
			if (editTextPreference.getKey() == "capability_info_expiry")
			{
				// Integer.valueOf parses the accepted text. For example, "3600" stores 3600. Text
				// that is not a valid int makes it throw NumberFormatException out of this
				// listener after the summary has already changed.
				ClientSettingsInterface.Capabilities.setCapabilityInfoExpiry(Integer.valueOf(summary));
				return true;
			}
			else if (editTextPreference.getKey() == "capability_polling_period")
			{
				ClientSettingsInterface.Capabilities.setCapabilityPollingPeriod(Integer.valueOf(summary));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Every menu item is reported as consumed, because the method returns true for all of them.
	 * Only the home (up) button triggers an action, which is delegating navigation to the FgVoIP
	 * singleton.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	FgVoIP.getInstance().navigateUp(this);
            break;
        }
        return true;
    }
	
    private void setupPreferences()
    {
    	// The screen is created through the activity's PreferenceManager rather than inflated from
    	// XML. The order of the addPreference calls below is therefore the order shown on screen:
    	// the discovery category first, then the capability category.
    	mScreenRoot = this.getPreferenceManager().createPreferenceScreen(this);
    	
// Capability Discovery Options	    
	    mCapDiscoveryPrefCat = new PreferenceCategory(this);
		// The category must be attached to the root before preferences are added to it, because a
		// PreferenceCategory needs a PreferenceManager, obtained from its parent screen, when
		// children are added.
		mCapDiscoveryPrefCat.setTitle(R.string.preference_cd_category);
		mScreenRoot.addPreference(mCapDiscoveryPrefCat);

		mCapInfoExpiryEditPref = new EditTextPreference(this);
		mCapInfoExpiryEditPref.setKey("capability_info_expiry");
		mCapInfoExpiryEditPref.setTitle(R.string.preference_cd_info_expiry);
		// Non-persistent, so the edited text never goes to SharedPreferences.
		// ClientSettingsInterface is the only store, read here for the summary and default and
		// written back in onPreferenceChange.
		mCapInfoExpiryEditPref.setPersistent(false);
		// The helper receives the preference and the count 8. Combined with numeric input, an
		// 8-character limit would cap the value at 99999999, which fits in an int.
		MingleUtils.limitNumOfCharactersForEditTextPreference(mCapInfoExpiryEditPref, 8);
		mCapInfoExpiryEditPref.setSummary(String.valueOf(ClientSettingsInterface.Capabilities.getCapabilityInfoExpiry()));
		mCapInfoExpiryEditPref.setDefaultValue(String.valueOf(ClientSettingsInterface.Capabilities.getCapabilityInfoExpiry()));
		mCapInfoExpiryEditPref.setOnPreferenceChangeListener(this);
		// The numeric input type configures the dialog's EditText keyboard. Parsing still happens
		// later in onPreferenceChange.
		mCapInfoExpiryEditPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		mCapDiscoveryPrefCat.addPreference(mCapInfoExpiryEditPref);

		mCapPollingPeriodEditPref = new EditTextPreference(this);
		mCapPollingPeriodEditPref.setKey("capability_polling_period");
		mCapPollingPeriodEditPref.setTitle(R.string.preference_cd_polling_period);
		mCapPollingPeriodEditPref.setPersistent(false);
		MingleUtils.limitNumOfCharactersForEditTextPreference(mCapPollingPeriodEditPref, 8);
		mCapPollingPeriodEditPref.setSummary(String.valueOf(ClientSettingsInterface.Capabilities.getCapabilityPollingPeriod()));
		mCapPollingPeriodEditPref.setDefaultValue(String.valueOf(ClientSettingsInterface.Capabilities.getCapabilityPollingPeriod()));
		mCapPollingPeriodEditPref.setOnPreferenceChangeListener(this);
		mCapPollingPeriodEditPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		mCapDiscoveryPrefCat.addPreference(mCapPollingPeriodEditPref);
	    // Capability discovery via presence
	    mCapPresenceDiscoveryCheckPref = new CheckBoxPreference(this);
	    // This key, like every checkbox key below, is the string onPreferenceClick compares
	    // against to pick the setter and capability. Renaming one side without the other leaves
	    // the checkbox unhandled.
	    mCapPresenceDiscoveryCheckPref.setKey("cap_presence_discovery");
	    mCapPresenceDiscoveryCheckPref.setTitle(R.string.preference_cd_cap_via_presence);
	    mCapPresenceDiscoveryCheckPref.setPersistent(false);  
	    // The initial checked state comes from stored settings, and setSummaryOn and setSummaryOff
	    // make the shown summary follow the box without further code.
	    mCapPresenceDiscoveryCheckPref.setChecked(ClientSettingsInterface.Capabilities.getPresenceDiscoveryEnabled());
	    mCapPresenceDiscoveryCheckPref.setSummaryOff(R.string.value_off);
	    mCapPresenceDiscoveryCheckPref.setSummaryOn(R.string.value_on);
	    mCapPresenceDiscoveryCheckPref.setOnPreferenceClickListener(this);
	    mCapDiscoveryPrefCat.addPreference(mCapPresenceDiscoveryCheckPref); 
	    
		// Second category, holding the checkboxes for the capabilities this client advertises. It
		// is attached after the discovery category, so it appears below it.
		mMyCapPrefCat = new PreferenceCategory(this);
		mMyCapPrefCat.setTitle(R.string.preference_cd_my_category);
		mScreenRoot.addPreference(mMyCapPrefCat);
		
		// SIP Messaging
		mCapSIPMsgCheckPref = new CheckBoxPreference(this);
		mCapSIPMsgCheckPref.setKey("cap_sip_messaging");
		mCapSIPMsgCheckPref.setTitle(R.string.preference_cd_sip_messaging);
		mCapSIPMsgCheckPref.setPersistent(false);
		mCapSIPMsgCheckPref.setChecked(ClientSettingsInterface.Capabilities.getSipMessagingEnabled());
		mCapSIPMsgCheckPref.setSummaryOff(R.string.value_off);
		mCapSIPMsgCheckPref.setSummaryOn(R.string.value_on);
		mCapSIPMsgCheckPref.setOnPreferenceClickListener(this);
		mMyCapPrefCat.addPreference(mCapSIPMsgCheckPref);

		// Chat
		mCapIMCheckPref = new CheckBoxPreference(this);
		mCapIMCheckPref.setKey("cap_im_session");
		mCapIMCheckPref.setTitle(R.string.preference_cd_im);
		mCapIMCheckPref.setPersistent(false);
		mCapIMCheckPref.setChecked(ClientSettingsInterface.Capabilities.getImSessionEnabled());
		mCapIMCheckPref.setSummaryOff(R.string.value_off);
		mCapIMCheckPref.setSummaryOn(R.string.value_on);
		mCapIMCheckPref.setOnPreferenceClickListener(this);
		mMyCapPrefCat.addPreference(mCapIMCheckPref);
		
		// File Transfer
		mCapFTCheckPref = new CheckBoxPreference(this);
		mCapFTCheckPref.setKey("cap_file_transfer");
		mCapFTCheckPref.setTitle(R.string.preference_cd_ft);
		mCapFTCheckPref.setPersistent(false);
		mCapFTCheckPref.setChecked(ClientSettingsInterface.Capabilities.getFileTransferEnabled());
		mCapFTCheckPref.setSummaryOff(R.string.value_off);
		mCapFTCheckPref.setSummaryOn(R.string.value_on);
		mCapFTCheckPref.setOnPreferenceClickListener(this);
		mMyCapPrefCat.addPreference(mCapFTCheckPref);
		
		// Image share
		mCapImageSharePref = new CheckBoxPreference(this);
		mCapImageSharePref.setKey("cap_image_share");
		mCapImageSharePref.setTitle(R.string.preference_cd_image_share);
		mCapImageSharePref.setPersistent(false);
		mCapImageSharePref.setChecked(ClientSettingsInterface.Capabilities.getImageShareEnabled());
		mCapImageSharePref.setSummaryOff(R.string.value_off);
		mCapImageSharePref.setSummaryOn(R.string.value_on);
		mCapImageSharePref.setOnPreferenceClickListener(this);
		mMyCapPrefCat.addPreference(mCapImageSharePref);
		
		// Video share
		mCapVideoSharePref = new CheckBoxPreference(this);
		mCapVideoSharePref.setKey("cap_video_share");
		mCapVideoSharePref.setTitle(R.string.preference_cd_video_share);
		mCapVideoSharePref.setPersistent(false);
		mCapVideoSharePref.setChecked(ClientSettingsInterface.Capabilities.getVideoShareEnabled());
		mCapVideoSharePref.setSummaryOff(R.string.value_off);
		mCapVideoSharePref.setSummaryOn(R.string.value_on);
		mCapVideoSharePref.setOnPreferenceClickListener(this);
		mMyCapPrefCat.addPreference(mCapVideoSharePref);
		
		//IP Audio Call
		mCapIpAudioCallCheckPref = new CheckBoxPreference(this);
		mCapIpAudioCallCheckPref.setKey("cap_ip_audio_call");
		mCapIpAudioCallCheckPref.setTitle(R.string.preference_cd_audio_call);
		mCapIpAudioCallCheckPref.setPersistent(false);
		mCapIpAudioCallCheckPref.setChecked(ClientSettingsInterface.Capabilities.getIpAudioCallEnabled());
		mCapIpAudioCallCheckPref.setSummaryOff(R.string.value_off);
		mCapIpAudioCallCheckPref.setSummaryOn(R.string.value_on);
		mCapIpAudioCallCheckPref.setOnPreferenceClickListener(this);
		mMyCapPrefCat.addPreference(mCapIpAudioCallCheckPref);
		
		//IP Video Call
		mCapIpVideoCallCheckPref = new CheckBoxPreference(this);
		mCapIpVideoCallCheckPref.setKey("cap_ip_video_call");
		mCapIpVideoCallCheckPref.setTitle(R.string.preference_cd_video_call);
		mCapIpVideoCallCheckPref.setPersistent(false);
		mCapIpVideoCallCheckPref.setChecked(ClientSettingsInterface.Capabilities.getIpVideoCallEnabled());
		mCapIpVideoCallCheckPref.setSummaryOff(R.string.value_off);
		mCapIpVideoCallCheckPref.setSummaryOn(R.string.value_on);
		mCapIpVideoCallCheckPref.setOnPreferenceClickListener(this);
		mMyCapPrefCat.addPreference(mCapIpVideoCallCheckPref);
		
		// Social presence
		mCapPresenceCheckPref = new CheckBoxPreference(this);
		mCapPresenceCheckPref.setKey("cap_social_presence");
		mCapPresenceCheckPref.setTitle(R.string.preference_cd_social_presence);
		mCapPresenceCheckPref.setPersistent(false);
		mCapPresenceCheckPref.setChecked(ClientSettingsInterface.Capabilities.getSocialPresenceEnabled());
		mCapPresenceCheckPref.setSummaryOff(R.string.value_off);
		mCapPresenceCheckPref.setSummaryOn(R.string.value_on);
		mCapPresenceCheckPref.setOnPreferenceClickListener(this);
		mMyCapPrefCat.addPreference(mCapPresenceCheckPref);
	    
		// The geolocation and CPM checkboxes below use the same pattern and land in the same
		// category as the earlier capabilities.
		mCapGeolocationPushCheckPref = new CheckBoxPreference(this);
		mCapGeolocationPushCheckPref.setKey("cap_geolocation_push");
		mCapGeolocationPushCheckPref.setTitle(R.string.preference_cd_geoloc_push);
		mCapGeolocationPushCheckPref.setPersistent(false);
		mCapGeolocationPushCheckPref.setChecked(ClientSettingsInterface.Capabilities.getGeolocationPushEnabled());
		mCapGeolocationPushCheckPref.setSummaryOff(R.string.value_off);
		mCapGeolocationPushCheckPref.setSummaryOn(R.string.value_on);
		mCapGeolocationPushCheckPref.setOnPreferenceClickListener(this);
		mMyCapPrefCat.addPreference(mCapGeolocationPushCheckPref);
		

	    mCapGeolocationPullCheckPref = new CheckBoxPreference(this);
	    mCapGeolocationPullCheckPref.setKey("cap_geolocation_pull");
	    mCapGeolocationPullCheckPref.setTitle(R.string.preference_cd_geoloc_pull);
	    mCapGeolocationPullCheckPref.setPersistent(false);
	    mCapGeolocationPullCheckPref.setChecked(ClientSettingsInterface.Capabilities.getGeolocationPullEnabled());
	    mCapGeolocationPullCheckPref.setSummaryOff(R.string.value_off);
	    mCapGeolocationPullCheckPref.setSummaryOn(R.string.value_on);
	    mCapGeolocationPullCheckPref.setOnPreferenceClickListener(this);
	    mMyCapPrefCat.addPreference(mCapGeolocationPullCheckPref);
	    
	    mCapGeolocationPullFtCheckPref = new CheckBoxPreference(this);
	    mCapGeolocationPullFtCheckPref.setKey("cap_geolocation_pull_ft");
	    mCapGeolocationPullFtCheckPref.setTitle(R.string.preference_cd_geoloc_pull_ft);
	    mCapGeolocationPullFtCheckPref.setPersistent(false);
	    mCapGeolocationPullFtCheckPref.setChecked(ClientSettingsInterface.Capabilities.getGeolocationPullFtEnabled());
	    mCapGeolocationPullFtCheckPref.setSummaryOff(R.string.value_off);
	    mCapGeolocationPullFtCheckPref.setSummaryOn(R.string.value_on);
	    mCapGeolocationPullFtCheckPref.setOnPreferenceClickListener(this);
	    mMyCapPrefCat.addPreference(mCapGeolocationPullFtCheckPref);

	    //For CPM Chat support
	    mCapCpmChatCheckPref = new CheckBoxPreference(this);
	    mCapCpmChatCheckPref.setKey("cap_cpm_chat");
	    mCapCpmChatCheckPref.setTitle(R.string.preference_cd_cmp_chat);
	    mCapCpmChatCheckPref.setPersistent(false);
	    mCapCpmChatCheckPref.setChecked(ClientSettingsInterface.Capabilities.getCpmChatEnabled());
	    mCapCpmChatCheckPref.setSummaryOff(R.string.value_off);
	    mCapCpmChatCheckPref.setSummaryOn(R.string.value_on);
	    mCapCpmChatCheckPref.setOnPreferenceClickListener(this);
	    mMyCapPrefCat.addPreference(mCapCpmChatCheckPref);

	    mCapCpmFtCheckPref = new CheckBoxPreference(this);
	    mCapCpmFtCheckPref.setKey("cap_cpm_ft");
	    mCapCpmFtCheckPref.setTitle(R.string.preference_cd_cmp_ft);
	    mCapCpmFtCheckPref.setPersistent(false);
	    mCapCpmFtCheckPref.setChecked(ClientSettingsInterface.Capabilities.getCpmFtEnabled());
	    mCapCpmFtCheckPref.setSummaryOff(R.string.value_off);
	    mCapCpmFtCheckPref.setSummaryOn(R.string.value_on);
	    mCapCpmFtCheckPref.setOnPreferenceClickListener(this);
	    mMyCapPrefCat.addPreference(mCapCpmFtCheckPref);
	    
	    //CPM Standalone Msg support
	    CheckBoxPreference mCapCpmStandaloneMsgPref = new CheckBoxPreference(this);
	    // This checkbox is kept in a local variable rather than a field. After this method only
	    // the screen holds it, and its clicks still arrive through the listener set below.
	    mCapCpmStandaloneMsgPref.setKey("cap_cpm_standalone_msg");
	    mCapCpmStandaloneMsgPref.setTitle(R.string.preference_cd_cmp_standalone_msg);
	    mCapCpmStandaloneMsgPref.setPersistent(false);
	    mCapCpmStandaloneMsgPref.setChecked(ClientSettingsInterface.Capabilities.getCpmStandaloneMsgEnabled());
	    mCapCpmStandaloneMsgPref.setSummaryOff(R.string.value_off);
	    mCapCpmStandaloneMsgPref.setSummaryOn(R.string.value_on);
	    mCapCpmStandaloneMsgPref.setOnPreferenceClickListener(this);
	    mMyCapPrefCat.addPreference(mCapCpmStandaloneMsgPref);
	    
		// Installing the screen last means the activity shows a fully populated tree in a single
		// step.
		setPreferenceScreen(mScreenRoot);
    }
	
	/**
	 * Builds the broadcast that asks the capability service to turn one capability on or off. The
	 * action string carries the direction, and the extra carries which capability.
	 */
	private void enableCapability(boolean enable, Capabilities capabilities)
    {
    	Intent intent = new Intent();
    	if(enable)
    		intent.setAction("com.norlerel.android.rcs.CapabilityServiceEnableCapabilityReq");
    	else
    		intent.setAction("com.norlerel.android.rcs.CapabilityServiceDisableCapabilityReq");

    	// The capability is sent as its enum ordinal, so the receiver has to map the integer back
    	// using the same constant order. Reordering or inserting Capabilities constants changes
    	// which capability each number means.
    	intent.putExtra("CapabilitiesService.ExtraCapability", capabilities.ordinal());
    	// sendBroadcast returns without waiting for a receiver. The settings setter has already
    	// run by the time this is called, so the stored flag is updated even if no receiver
    	// handles the request.
    	this.sendBroadcast(intent);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch event is reported to the instrumentation hook before normal dispatch, and
		// the superclass result is returned unchanged.
		InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// The activity declares it handles configuration changes itself only if the manifest says
		// so. This override just reports the change and then keeps the default behaviour.
		InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void onDestroy() {
		// The remaining lifecycle overrides share one pattern: notify InstrumentationCallbacks
		// first, then call the superclass method so that the framework's required super call still
		// happens.
		InstrumentationCallbacks.onDestroyCalled(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		InstrumentationCallbacks.onPauseCalled(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		InstrumentationCallbacks.onRestartCalled(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		InstrumentationCallbacks.onResumeCalled(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		InstrumentationCallbacks.onStartCalled(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		InstrumentationCallbacks.onStopCalled(this);
		super.onStop();
	}
}
