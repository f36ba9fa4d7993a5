/*
 * Builds an in-code settings screen for RCS chat and file-transfer values, reading each current
 * value from RcsChatFT and writing user edits back through its setters. onCreate prepares the
 * action bar on API 11 and later, then calls setupPreferences, which fills one category with
 * twenty preferences: a URI text field, a checkbox, and eighteen text fields whose enabled state
 * follows that checkbox. Text edits arrive in onPreferenceChange, which picks the RcsChatFT setter
 * by preference key and refreshes the summary from the matching getter. A click on the checkbox
 * lands in onPreferenceClick, which stores the flag and calls preferenceVisibility to enable or
 * disable the eighteen dependent fields. Lifecycle, touch and configuration callbacks report to
 * InstrumentationCallbacks before the superclass runs.
 */
package com.norlerel.android.rcs.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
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
import com.norlerel.android.settings.ClientSettingsInterface.Profile;
import com.norlerel.android.settings.ClientSettingsInterface.RcsChatFT;

/**
 * Serves as both change and click listener for its own preferences, so every edit on this screen
 * flows through the two callbacks below rather than through SharedPreferences.
 */
public class PreferenceChatAndFTActivity extends PreferenceActivity implements OnPreferenceChangeListener, OnPreferenceClickListener {
	
	/**
	 * Root screen built in code rather than inflated from XML; it only becomes visible when
	 * setupPreferences hands it to setPreferenceScreen at the very end.
	 */
	private PreferenceScreen mScreenRoot;

	/**
	 * Single category that holds all twenty preferences of this screen.
	 */
	private PreferenceCategory mGroupChatPrefCat;
	/**
	 * Mirrors RcsChatFT.getRcseAdvance(); its checked state decides whether the eighteen text
	 * fields declared from mGroupChatCapAlwyasOnEditPref onward are enabled.
	 */
	private CheckBoxPreference mRcseAdvance;
    /**
     * The only text field whose enabled state does not follow mRcseAdvance; it also differs from
     * the others by using a URI keyboard and a 100 character limit.
     */
    private EditTextPreference mGroupChatURIEditPref;
    /**
     * First of the eighteen gated text fields; a new gated field must be enabled in
     * setupPreferences and also added to preferenceVisibility, or it will not follow the checkbox
     * when it is toggled.
     */
    private EditTextPreference mGroupChatCapAlwyasOnEditPref;
    private EditTextPreference mGroupChatImWarnSfEditPref;
    private EditTextPreference mGroupChatFtWarnSizeEditPref;
    private EditTextPreference mGroupChatFtAuthAcceptEditPref;
    private EditTextPreference mGroupChatAuthEditPref;
    private EditTextPreference mGroupSmsFallBackAuthEditPref;
    private EditTextPreference mGroupAuthAcceptEditPref;
    private EditTextPreference mGroupAuthAcceptGroupChatEditPref;
    private EditTextPreference mGroupMaxChar1To1EditPref;
    private EditTextPreference mGroupMaxChar1ToMeditPref;
    private EditTextPreference mGroupTimerIdleeditPref;
    private EditTextPreference mGroupMaxSizeFileTransfereditPref;
    private EditTextPreference mGroupPresCapeditPref;
    private EditTextPreference mGroupDefMsgFuncUrieditPref;
    private EditTextPreference mGroupMaxAdhocGroupSizeEditPref;
    private EditTextPreference mGroupConfFactoryUriEditPref;
    private EditTextPreference mGroupExploderUriEditPref;
    private EditTextPreference mGroupImSessionStartEditPref;

	// AppDynamics build id marker
	static {
		try {
			// Sets the flag once when the class loads; the surrounding catch swallows any
			// Throwable, so a failure here never stops the class from loading.
			if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		} catch (Throwable e) {}
	}
		
	/**
	 * Reports creation to instrumentation, runs the superclass setup, configures the action bar
	 * where one exists, then builds the preference tree.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(11)
	@Override
    public void onCreate(Bundle icicle) {
        InstrumentationCallbacks.onCreateCalled(this, icicle);
        super.onCreate(icicle);
        
        // ActionBar and getActionBar exist only from API 11, so older devices skip this block and
        // show the screen without title, subtitle or up arrow.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
	        final ActionBar actionBar = getActionBar();
	        // Taps on the up arrow arrive in onOptionsItemSelected as android.R.id.home.
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        
	        actionBar.setTitle(R.string.preference_rcs_chat_and_ft_title);
	        // Subtitle is the localized label followed directly by the current profile name, so
	        // the user can see which profile these values belong to.
	        actionBar.setSubtitle(getString(R.string.preference_current_profile) + Profile.getProfileName());
        }
        
        // Runs after super.onCreate, which gives the PreferenceActivity the preference manager
        // that setupPreferences uses to create the root screen.
        setupPreferences();
    }

	
	/**
	 * Creates every preference with the same steps: a key that onPreferenceChange or
	 * onPreferenceClick matches, a title, no persistence, a summary and default taken from the
	 * RcsChatFT getter, this activity as listener, an input type, then addition to the category.
	 * The values are read once, when the activity is created, so the screen shows what RcsChatFT
	 * held at that moment.
	 */
	private void setupPreferences() {
		//Top
		mScreenRoot = (PreferenceScreen) getPreferenceManager().createPreferenceScreen(this);
		
		//Group Chat
		mGroupChatPrefCat = new PreferenceCategory(this);
		mGroupChatPrefCat.setTitle(R.string.preference_rcs_group_chat_category);
		mScreenRoot.addPreference(mGroupChatPrefCat);
		
		//group chat factory uri
		mGroupChatURIEditPref = new EditTextPreference(this);
		// This key string must equal the one tested in onPreferenceChange exactly; if the two
		// differ, the edit is rejected and nothing is stored.
		mGroupChatURIEditPref.setKey("group_chat_factory_uri");
		mGroupChatURIEditPref.setTitle(R.string.preference_group_chat_factory_uri);			
		// Without persistence the framework writes nothing to SharedPreferences, so an edit
		// survives only through the RcsChatFT setter called in onPreferenceChange.
		mGroupChatURIEditPref.setPersistent(false);
		// Passes a limit of 100 to MingleUtils for this field's text entry; no other field on the
		// screen gets a limit.
		MingleUtils.limitNumOfCharactersForEditTextPreference(mGroupChatURIEditPref, 100);
		// Summary and default come from the same getter, so the visible summary and the text
		// prefilled in the edit dialog start out equal.
		mGroupChatURIEditPref.setSummary(String.valueOf(RcsChatFT.getRcsGroupChatFactoryUri()));
		// Set before addPreference: attaching a non-persistent preference is when it takes its
		// default as the initial dialog text, so setting it afterwards would leave the dialog
		// empty.
		mGroupChatURIEditPref.setDefaultValue(String.valueOf(RcsChatFT.getRcsGroupChatFactoryUri()));
		mGroupChatURIEditPref.setOnPreferenceChangeListener(this);
		// URI keyboard variation for the factory URI; all the other text fields use the plain text
		// class only.
		mGroupChatURIEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		mGroupChatPrefCat.addPreference(mGroupChatURIEditPref);
			
		// RCS-e Advanced
		mRcseAdvance = new CheckBoxPreference(this);
		// Matched in onPreferenceClick; it is the only preference handled there.
		mRcseAdvance.setKey("group_chat_rcse_advance");
		mRcseAdvance.setTitle(R.string.preference_group_chat_rcse_advance);			
		mRcseAdvance.setPersistent(false);
		// Initial state comes from RcsChatFT, the same flag that sets the enabled state of the
		// gated fields further down, so the checkbox and the fields start out consistent.
		mRcseAdvance.setChecked(RcsChatFT.getRcseAdvance());
		// Summary switches between the on and off strings as the box toggles, so no manual summary
		// update is needed.
		mRcseAdvance.setSummaryOff(R.string.value_off);
		mRcseAdvance.setSummaryOn(R.string.value_on);
		// Uses a click listener instead of a change listener; CheckBoxPreference toggles itself
		// before the click listener runs, so onPreferenceClick reads the new state.
		mRcseAdvance.setOnPreferenceClickListener(this);
		mGroupChatPrefCat.addPreference(mRcseAdvance);
			
    	//Cap_Always_On
    	mGroupChatCapAlwyasOnEditPref = new EditTextPreference(this);
    	// Matched by the im_cap_always_on branch of onPreferenceChange.
    	mGroupChatCapAlwyasOnEditPref.setKey("im_cap_always_on");
    	mGroupChatCapAlwyasOnEditPref.setTitle(R.string.preference_im_cap_always_on);		
    	mGroupChatCapAlwyasOnEditPref.setPersistent(false);
    	mGroupChatCapAlwyasOnEditPref.setSummary(String.valueOf(RcsChatFT.getIsCapAlwaysOn()));
    	mGroupChatCapAlwyasOnEditPref.setDefaultValue(String.valueOf(RcsChatFT.getIsCapAlwaysOn()));
    	mGroupChatCapAlwyasOnEditPref.setOnPreferenceChangeListener(this);
        mGroupChatCapAlwyasOnEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupChatCapAlwyasOnEditPref);
    	// Enabled from the stored flag at build time; afterwards only preferenceVisibility changes
    	// it, when the checkbox is clicked.
    	mGroupChatCapAlwyasOnEditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
    	//Im_Warn_Sf
     	mGroupChatImWarnSfEditPref = new EditTextPreference(this);
     	// From here on each field repeats the same build steps; only the key, title and RcsChatFT
     	// accessor pair differ.
     	mGroupChatImWarnSfEditPref.setKey("im_warn_sf");
     	mGroupChatImWarnSfEditPref.setTitle(R.string.preference_im_warn_sf);		
     	mGroupChatImWarnSfEditPref.setPersistent(false);
     	mGroupChatImWarnSfEditPref.setSummary(String.valueOf(RcsChatFT.getImWarnSf()));
     	mGroupChatImWarnSfEditPref.setDefaultValue(String.valueOf(RcsChatFT.getImWarnSf()));
     	mGroupChatImWarnSfEditPref.setOnPreferenceChangeListener(this);
     	mGroupChatImWarnSfEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
     	mGroupChatPrefCat.addPreference(mGroupChatImWarnSfEditPref);
     	// Greyed out, not hidden, while the flag is off, so the stored value stays readable.
     	mGroupChatImWarnSfEditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
        //ft_warn_size
     	mGroupChatFtWarnSizeEditPref = new EditTextPreference(this);
     	mGroupChatFtWarnSizeEditPref.setKey("ft_warn_size");
     	mGroupChatFtWarnSizeEditPref.setTitle(R.string.preference_ft_warn_size);		
     	mGroupChatFtWarnSizeEditPref.setPersistent(false);
     	mGroupChatFtWarnSizeEditPref.setSummary(String.valueOf(RcsChatFT.getFtWarnSize()));
     	mGroupChatFtWarnSizeEditPref.setDefaultValue(String.valueOf(RcsChatFT.getFtWarnSize()));
     	mGroupChatFtWarnSizeEditPref.setOnPreferenceChangeListener(this);
     	mGroupChatFtWarnSizeEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
     	mGroupChatPrefCat.addPreference(mGroupChatFtWarnSizeEditPref);
     	mGroupChatFtWarnSizeEditPref.setEnabled(RcsChatFT.getRcseAdvance());
     	
        //ft_auth_accept
     	mGroupChatFtAuthAcceptEditPref = new EditTextPreference(this);
     	mGroupChatFtAuthAcceptEditPref.setKey("ft_auth_accept");
     	mGroupChatFtAuthAcceptEditPref.setTitle(R.string.preference_ft_auth_accept);		
     	mGroupChatFtAuthAcceptEditPref.setPersistent(false);
     	mGroupChatFtAuthAcceptEditPref.setSummary(String.valueOf(RcsChatFT.getFtAuthAccept()));
     	mGroupChatFtAuthAcceptEditPref.setDefaultValue(String.valueOf(RcsChatFT.getFtAuthAccept()));
     	mGroupChatFtAuthAcceptEditPref.setOnPreferenceChangeListener(this);
     	mGroupChatFtAuthAcceptEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
     	mGroupChatPrefCat.addPreference(mGroupChatFtAuthAcceptEditPref);
     	// Same gating as the other seventeen fields; the value comes from the getter again so each
     	// call reads the current flag.
     	mGroupChatFtAuthAcceptEditPref.setEnabled(RcsChatFT.getRcseAdvance());
     	
        //chat_auth
     	mGroupChatAuthEditPref = new EditTextPreference(this);
     	mGroupChatAuthEditPref.setKey("chat_auth");
     	mGroupChatAuthEditPref.setTitle(R.string.preference_chat_auth);		
     	mGroupChatAuthEditPref.setPersistent(false);
     	mGroupChatAuthEditPref.setSummary(String.valueOf(RcsChatFT.getChatAuth()));
     	mGroupChatAuthEditPref.setDefaultValue(String.valueOf(RcsChatFT.getChatAuth()));
     	mGroupChatAuthEditPref.setOnPreferenceChangeListener(this);
        mGroupChatAuthEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
     	mGroupChatPrefCat.addPreference(mGroupChatAuthEditPref);
     	mGroupChatAuthEditPref.setEnabled(RcsChatFT.getRcseAdvance());

        //sms_fallback_auth
     	mGroupSmsFallBackAuthEditPref = new EditTextPreference(this);
     	mGroupSmsFallBackAuthEditPref.setKey("sms_fallback_auth");
     	mGroupSmsFallBackAuthEditPref.setTitle(R.string.preference_sms_fallback_auth);		
     	mGroupSmsFallBackAuthEditPref.setPersistent(false);
     	mGroupSmsFallBackAuthEditPref.setSummary(String.valueOf(RcsChatFT.getSmsFallbackAuth()));
     	mGroupSmsFallBackAuthEditPref.setDefaultValue(String.valueOf(RcsChatFT.getSmsFallbackAuth()));
     	mGroupSmsFallBackAuthEditPref.setOnPreferenceChangeListener(this);
     	mGroupSmsFallBackAuthEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
     	mGroupChatPrefCat.addPreference(mGroupSmsFallBackAuthEditPref);
     	mGroupSmsFallBackAuthEditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
        //auth_accept
     	mGroupAuthAcceptEditPref = new EditTextPreference(this);
     	mGroupAuthAcceptEditPref.setKey("auth_accept");
     	mGroupAuthAcceptEditPref.setTitle(R.string.preference_auth_accept);		
     	mGroupAuthAcceptEditPref.setPersistent(false);
     	mGroupAuthAcceptEditPref.setSummary(String.valueOf(RcsChatFT.getAuthAccept()));
     	mGroupAuthAcceptEditPref.setDefaultValue(String.valueOf(RcsChatFT.getAuthAccept()));
     	mGroupAuthAcceptEditPref.setOnPreferenceChangeListener(this);
     	mGroupAuthAcceptEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
     	mGroupChatPrefCat.addPreference(mGroupAuthAcceptEditPref);
     	mGroupAuthAcceptEditPref.setEnabled(RcsChatFT.getRcseAdvance());
     	
        //auth_accept_group_chat
     	mGroupAuthAcceptGroupChatEditPref = new EditTextPreference(this);
     	mGroupAuthAcceptGroupChatEditPref.setKey("auth_accept_group_chat");
     	mGroupAuthAcceptGroupChatEditPref.setTitle(R.string.preference_auth_accept_group_chat);		
     	mGroupAuthAcceptGroupChatEditPref.setPersistent(false);
     	mGroupAuthAcceptGroupChatEditPref.setSummary(String.valueOf(RcsChatFT.getAuthAcceptGroupChat()));
     	mGroupAuthAcceptGroupChatEditPref.setDefaultValue(String.valueOf(RcsChatFT.getAuthAcceptGroupChat()));
     	mGroupAuthAcceptGroupChatEditPref.setOnPreferenceChangeListener(this);
     	mGroupAuthAcceptGroupChatEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
     	mGroupChatPrefCat.addPreference(mGroupAuthAcceptGroupChatEditPref);
     	mGroupAuthAcceptGroupChatEditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
    	//Character max size 1 To 1
    	mGroupMaxChar1To1EditPref = new EditTextPreference(this);
    	// Key matched by the character_max_size_1_1 branch; the summary shows the 1-to-1 limit
    	// read back from RcsChatFT.
    	mGroupMaxChar1To1EditPref.setKey("character_max_size_1_1");
    	mGroupMaxChar1To1EditPref.setTitle(R.string.preference_character_max_1_1_group_chat);		
    	mGroupMaxChar1To1EditPref.setPersistent(false);
    	mGroupMaxChar1To1EditPref.setSummary(String.valueOf(RcsChatFT.getCharMaxSize1To1GroupChat()));
    	mGroupMaxChar1To1EditPref.setDefaultValue(String.valueOf(RcsChatFT.getCharMaxSize1To1GroupChat()));
    	mGroupMaxChar1To1EditPref.setOnPreferenceChangeListener(this);
    	mGroupMaxChar1To1EditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupMaxChar1To1EditPref);
    	mGroupMaxChar1To1EditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
    	//Character max size 1 To M
    	mGroupMaxChar1ToMeditPref = new EditTextPreference(this);
    	// The capital M in this key is part of the string matched in onPreferenceChange, so case
    	// matters here.
    	mGroupMaxChar1ToMeditPref.setKey("character_max_size_1_M");
    	mGroupMaxChar1ToMeditPref.setTitle(R.string.preference_character_max_1_M_group_chat);		
    	mGroupMaxChar1ToMeditPref.setPersistent(false);
    	mGroupMaxChar1ToMeditPref.setSummary(String.valueOf(RcsChatFT.getCharMaxSize1ToMGroupChat()));
    	mGroupMaxChar1ToMeditPref.setDefaultValue(String.valueOf(RcsChatFT.getCharMaxSize1ToMGroupChat()));
    	mGroupMaxChar1ToMeditPref.setOnPreferenceChangeListener(this);
    	mGroupMaxChar1ToMeditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupMaxChar1ToMeditPref);
    	mGroupMaxChar1ToMeditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
    	//Idle time
    	mGroupTimerIdleeditPref = new EditTextPreference(this);
    	// Idle timer value is entered as plain text and handed to the setter as a String without
    	// any parsing here.
    	mGroupTimerIdleeditPref.setKey("timer_idle");
    	mGroupTimerIdleeditPref.setTitle(R.string.preference_timer_idle);		
    	mGroupTimerIdleeditPref.setPersistent(false);
    	mGroupTimerIdleeditPref.setSummary(String.valueOf(RcsChatFT.getIdleTime()));
    	mGroupTimerIdleeditPref.setDefaultValue(String.valueOf(RcsChatFT.getIdleTime()));
    	mGroupTimerIdleeditPref.setOnPreferenceChangeListener(this);
    	mGroupTimerIdleeditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupTimerIdleeditPref);
    	mGroupTimerIdleeditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
        //Max size file transfer
    	mGroupMaxSizeFileTransfereditPref = new EditTextPreference(this);
    	// This key is spelled as max_size_fie_transfer, and onPreferenceChange tests the same
    	// spelling; renaming one without the other stops edits to this field from being saved.
    	mGroupMaxSizeFileTransfereditPref.setKey("max_size_fie_transfer");
    	mGroupMaxSizeFileTransfereditPref.setTitle(R.string.max_size_file_transfer);		
    	mGroupMaxSizeFileTransfereditPref.setPersistent(false);
    	mGroupMaxSizeFileTransfereditPref.setSummary(String.valueOf(RcsChatFT.getMaxSizeFt()));
    	mGroupMaxSizeFileTransfereditPref.setDefaultValue(String.valueOf(RcsChatFT.getMaxSizeFt()));
    	mGroupMaxSizeFileTransfereditPref.setOnPreferenceChangeListener(this);
    	mGroupMaxSizeFileTransfereditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupMaxSizeFileTransfereditPref);
    	mGroupMaxSizeFileTransfereditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
        //pres_srv_cap
    	mGroupPresCapeditPref = new EditTextPreference(this);
    	// The key is prs_srv_cap, not the spelling in the comment above; onPreferenceChange
    	// matches prs_srv_cap.
    	mGroupPresCapeditPref.setKey("prs_srv_cap");
    	mGroupPresCapeditPref.setTitle(R.string.pres_srv_Cap);		
    	mGroupPresCapeditPref.setPersistent(false);
    	mGroupPresCapeditPref.setSummary(String.valueOf(RcsChatFT.getPresSrvCap()));
    	mGroupPresCapeditPref.setDefaultValue(String.valueOf(RcsChatFT.getPresSrvCap()));
    	mGroupPresCapeditPref.setOnPreferenceChangeListener(this);
    	mGroupPresCapeditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupPresCapeditPref);
     	mGroupPresCapeditPref.setEnabled(RcsChatFT.getRcseAdvance());
     	
        //def_msg_func_uri
    	mGroupDefMsgFuncUrieditPref = new EditTextPreference(this);
    	mGroupDefMsgFuncUrieditPref.setKey("def_msg_func_uri");
    	mGroupDefMsgFuncUrieditPref.setTitle(R.string.def_mssg_func_uri);		
    	mGroupDefMsgFuncUrieditPref.setPersistent(false);
    	mGroupDefMsgFuncUrieditPref.setSummary(String.valueOf(RcsChatFT.getDefMsgFuncUri()));
    	mGroupDefMsgFuncUrieditPref.setDefaultValue(String.valueOf(RcsChatFT.getDefMsgFuncUri()));
    	mGroupDefMsgFuncUrieditPref.setOnPreferenceChangeListener(this);
    	mGroupDefMsgFuncUrieditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupDefMsgFuncUrieditPref);
    	mGroupDefMsgFuncUrieditPref.setEnabled(RcsChatFT.getRcseAdvance());
     	
        //max_adhoc_grp_size
    	mGroupMaxAdhocGroupSizeEditPref = new EditTextPreference(this);
    	mGroupMaxAdhocGroupSizeEditPref.setKey("max_adhoc_grp_size");
    	mGroupMaxAdhocGroupSizeEditPref.setTitle(R.string.max_adhoc_grp_size);		
    	mGroupMaxAdhocGroupSizeEditPref.setPersistent(false);
    	mGroupMaxAdhocGroupSizeEditPref.setSummary(String.valueOf(RcsChatFT.getMaxAdhocGrpSize()));
    	mGroupMaxAdhocGroupSizeEditPref.setDefaultValue(String.valueOf(RcsChatFT.getMaxAdhocGrpSize()));
    	mGroupMaxAdhocGroupSizeEditPref.setOnPreferenceChangeListener(this);
    	mGroupMaxAdhocGroupSizeEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupMaxAdhocGroupSizeEditPref);
    	mGroupMaxAdhocGroupSizeEditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
        //conf_fact_uri
    	mGroupConfFactoryUriEditPref = new EditTextPreference(this);
    	// Key matched by the conf_fact_uri branch; unlike the group chat factory URI at the top,
    	// this field has no character limit and no URI keyboard.
    	mGroupConfFactoryUriEditPref.setKey("conf_fact_uri");
    	mGroupConfFactoryUriEditPref.setTitle(R.string.conf_fact_uri);		
    	mGroupConfFactoryUriEditPref.setPersistent(false);
    	mGroupConfFactoryUriEditPref.setSummary(String.valueOf(RcsChatFT.getConfFactUri()));
    	mGroupConfFactoryUriEditPref.setDefaultValue(String.valueOf(RcsChatFT.getConfFactUri()));
    	mGroupConfFactoryUriEditPref.setOnPreferenceChangeListener(this);
    	mGroupConfFactoryUriEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupConfFactoryUriEditPref);
    	mGroupConfFactoryUriEditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
        //exploder_uri
    	mGroupExploderUriEditPref = new EditTextPreference(this);
    	mGroupExploderUriEditPref.setKey("exploder_uri");
    	mGroupExploderUriEditPref.setTitle(R.string.exploder_uri);		
    	mGroupExploderUriEditPref.setPersistent(false);
    	mGroupExploderUriEditPref.setSummary(String.valueOf(RcsChatFT.getExploderUri()));
    	mGroupExploderUriEditPref.setDefaultValue(String.valueOf(RcsChatFT.getExploderUri()));
    	mGroupExploderUriEditPref.setOnPreferenceChangeListener(this);
    	mGroupExploderUriEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupExploderUriEditPref);
    	mGroupExploderUriEditPref.setEnabled(RcsChatFT.getRcseAdvance());
    	
        //im_session_start
    	mGroupImSessionStartEditPref = new EditTextPreference(this);
    	mGroupImSessionStartEditPref.setKey("im_session_start");
    	mGroupImSessionStartEditPref.setTitle(R.string.im_session_start);		
    	mGroupImSessionStartEditPref.setPersistent(false);
    	mGroupImSessionStartEditPref.setSummary(String.valueOf(RcsChatFT.getImSessionStart()));
    	mGroupImSessionStartEditPref.setDefaultValue(String.valueOf(RcsChatFT.getImSessionStart()));
    	mGroupImSessionStartEditPref.setOnPreferenceChangeListener(this);
    	mGroupImSessionStartEditPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    	mGroupChatPrefCat.addPreference(mGroupImSessionStartEditPref);
    	// Last gated field; it is also the last entry in preferenceVisibility, so the two lists
    	// cover the same eighteen fields.
    	mGroupImSessionStartEditPref.setEnabled(RcsChatFT.getRcseAdvance());
		
		// Installing the root screen here, after all preferences are attached, shows the whole
		// tree in one step.
		setPreferenceScreen(mScreenRoot);
	}
	
	/**
	 * Home maps to FgVoIP's navigateUp; every item, home or not, returns true, so no menu
	 * selection reaches the superclass handler.
	 */
	@Override
   	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				FgVoIP.getInstance().navigateUp(this);
                break;
		}
		return true;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// Only checkbox clicks are considered; clicks on text fields return false so the framework
		// goes on to open their edit dialogs.
		if (preference instanceof CheckBoxPreference) {
			final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			final boolean isChecked = checkBoxPreference.isChecked();
						
			// Only the RCS-e advanced checkbox is handled; any other checkbox falls through to
			// return false.
			if(preference.getKey() == "group_chat_rcse_advance") {  
				// Stores the new flag first and then updates the fields, so the stored value and
				// the enabled state of the fields agree once this returns.
				RcsChatFT.setRcseAdvance(isChecked);
				preferenceVisibility(isChecked);
				// True marks the click as handled.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Despite its name this changes only the enabled state; every field stays on screen and is
	 * simply greyed out when status is false.
	 */
	private void preferenceVisibility(boolean status){
		
		mGroupChatCapAlwyasOnEditPref.setEnabled(status);
		mGroupChatImWarnSfEditPref.setEnabled(status);
		mGroupChatFtWarnSizeEditPref.setEnabled(status);
		mGroupChatFtAuthAcceptEditPref.setEnabled(status);
		mGroupChatAuthEditPref.setEnabled(status);
		mGroupSmsFallBackAuthEditPref.setEnabled(status);
		mGroupAuthAcceptEditPref.setEnabled(status);
		mGroupAuthAcceptGroupChatEditPref.setEnabled(status);
		mGroupMaxChar1To1EditPref.setEnabled(status);
		mGroupMaxChar1ToMeditPref.setEnabled(status);
		mGroupTimerIdleeditPref.setEnabled(status);
		mGroupMaxSizeFileTransfereditPref.setEnabled(status);
		mGroupPresCapeditPref.setEnabled(status);
		mGroupDefMsgFuncUrieditPref.setEnabled(status);
		mGroupMaxAdhocGroupSizeEditPref.setEnabled(status);
		mGroupConfFactoryUriEditPref.setEnabled(status);
		mGroupExploderUriEditPref.setEnabled(status);
		mGroupImSessionStartEditPref.setEnabled(status);
		
	}

	/**
	 * Called before an EditTextPreference accepts new text: returning true lets the field keep the
	 * text, while false discards the edit. Each branch saves through the RcsChatFT setter and then
	 * sets the summary from the getter, so the summary shows what RcsChatFT reports after the save
	 * rather than the raw input.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Stays false for any preference that is not an EditTextPreference and for any key without
		// a branch, so those edits are rejected.
		boolean res = false;
		
		if (preference instanceof EditTextPreference) {
			// EditTextPreference passes its new text as a String, which makes this cast hold for
			// every preference that reaches it.
			String aString = (String) newValue;
			
			EditTextPreference editTxtPref = (EditTextPreference) preference;
			// The branches are tested one after another in the same order the fields were built;
			// at most one can match for a given key.
			if(editTxtPref.getKey() == "group_chat_factory_uri"){
				RcsChatFT.setRcsGroupChatFactoryUri(aString);
				mGroupChatURIEditPref.setSummary(String.valueOf(RcsChatFT.getRcsGroupChatFactoryUri()));
				res = true;
			}
			else if(editTxtPref.getKey() == "im_cap_always_on"){
				// For example, typing a new value in the cap-always-on field stores it through
				// setIsCapAlwaysOn, then reads it back through getIsCapAlwaysOn for the summary.
				RcsChatFT.setIsCapAlwaysOn(aString);
				mGroupChatCapAlwyasOnEditPref.setSummary(String.valueOf(RcsChatFT.getIsCapAlwaysOn()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "im_warn_sf"){
				RcsChatFT.setImWarnSf(aString);
				mGroupChatImWarnSfEditPref.setSummary(String.valueOf(RcsChatFT.getImWarnSf()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "ft_warn_size"){
				RcsChatFT.setFtWarnSize(aString);
				mGroupChatFtWarnSizeEditPref.setSummary(String.valueOf(RcsChatFT.getFtWarnSize()));
				res = true;
			}
			else if(editTxtPref.getKey() == "ft_auth_accept"){
				RcsChatFT.setFtAuthAccept(aString);
				mGroupChatFtAuthAcceptEditPref.setSummary(String.valueOf(RcsChatFT.getFtAuthAccept()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "chat_auth"){
				RcsChatFT.setChatAuth(aString);
				mGroupChatAuthEditPref.setSummary(String.valueOf(RcsChatFT.getChatAuth()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "sms_fallback_auth"){
				RcsChatFT.setSmsFallbackAuth(aString);
				mGroupSmsFallBackAuthEditPref.setSummary(String.valueOf(RcsChatFT.getSmsFallbackAuth()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "auth_accept"){
				RcsChatFT.setAuthAccept(aString);
				mGroupAuthAcceptEditPref.setSummary(String.valueOf(RcsChatFT.getAuthAccept()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "auth_accept_group_chat"){
				RcsChatFT.setAuthAcceptGroupChat(aString);
				mGroupAuthAcceptGroupChatEditPref.setSummary(String.valueOf(RcsChatFT.getAuthAcceptGroupChat()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "character_max_size_1_1"){
				RcsChatFT.setCharMaxSize1To1GroupChat(aString);
				mGroupMaxChar1To1EditPref.setSummary(String.valueOf(RcsChatFT.getCharMaxSize1To1GroupChat()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "character_max_size_1_M"){
				RcsChatFT.setCharMaxSize1ToMGroupChat(aString);
				mGroupMaxChar1ToMeditPref.setSummary(String.valueOf(RcsChatFT.getCharMaxSize1ToMGroupChat()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "timer_idle"){
				RcsChatFT.setIdleTime(aString);
				mGroupTimerIdleeditPref.setSummary(String.valueOf(RcsChatFT.getIdleTime()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "max_size_fie_transfer"){
				// Matches the max_size_fie_transfer key set in setupPreferences.
				RcsChatFT.setMaxSizeFt(aString);
				mGroupMaxSizeFileTransfereditPref.setSummary(String.valueOf(RcsChatFT.getMaxSizeFt()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "prs_srv_cap"){
				// Matches prs_srv_cap, the key actually set on mGroupPresCapeditPref.
				RcsChatFT.setPresSrvCap(aString);
				mGroupPresCapeditPref.setSummary(String.valueOf(RcsChatFT.getPresSrvCap()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "def_msg_func_uri"){
				RcsChatFT.setDefMsgFuncUri(aString);
				mGroupDefMsgFuncUrieditPref.setSummary(String.valueOf(RcsChatFT.getDefMsgFuncUri()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "max_adhoc_grp_size"){
				RcsChatFT.setMaxAdhocGrpSize(aString);
				mGroupMaxAdhocGroupSizeEditPref.setSummary(String.valueOf(RcsChatFT.getMaxAdhocGrpSize()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "conf_fact_uri"){
				RcsChatFT.setConfFactUri(aString);
				mGroupConfFactoryUriEditPref.setSummary(String.valueOf(RcsChatFT.getConfFactUri()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "exploder_uri"){
				RcsChatFT.setExploderUri(aString);
				mGroupExploderUriEditPref.setSummary(String.valueOf(RcsChatFT.getExploderUri()));
				res = true;
			}
			
			else if(editTxtPref.getKey() == "im_session_start"){
				RcsChatFT.setImSessionStart(aString);
				mGroupImSessionStartEditPref.setSummary(String.valueOf(RcsChatFT.getImSessionStart()));
				res = true;
			}
			
			else
				res = false;
			
		}
		
		// True only when one of the branches above saved the value.
		return res;
	}

	/**
	 * Reports each touch event to instrumentation, then hands it to the normal dispatch and
	 * returns its result unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// Reports the change before the superclass handles it.
		InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void onDestroy() {
		// Each lifecycle override below follows the same order: notify InstrumentationCallbacks
		// with this activity first, then call the superclass method.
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
		// Start is reported before the superclass runs, matching the order used in onCreate.
		InstrumentationCallbacks.onStartCalled(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		InstrumentationCallbacks.onStopCalled(this);
		super.onStop();
	}
	
}
