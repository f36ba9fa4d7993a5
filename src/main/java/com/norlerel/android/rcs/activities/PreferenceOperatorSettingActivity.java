/*
 * Builds, in code, a preference screen with one category of two checkboxes that mirror
 * operator-specific header settings in ClientSettingsInterface.OperatorSpecificHeader. Neither
 * checkbox is persisted, so setupPreferences seeds each one's state from the settings store. Only
 * onPreferenceClick writes a state back, stored as the string "true" or "false", and it then asks
 * InstantMessagingIntents to reconfigure the IMC module. Lifecycle and touch overrides report each
 * event to InstrumentationCallbacks before calling super, and the action bar's home button goes to
 * FgVoIP navigateUp.
 */
package com.norlerel.android.rcs.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.android.settings.ClientSettingsInterface;

public class PreferenceOperatorSettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Only setupPreferences assigns these, so they stay null until onCreate has run.
     */
    private PreferenceCategory mOperatorSettingPrefCat;
    private CheckBoxPreference mobilityPref;
    private CheckBoxPreference mSessionClosePref;
    private PreferenceScreen mScreenRoot;

    // AppDynamics build id marker
    static {
        // Sets the shared BuildInfo flag once when the class loads; the catch swallows any
        // Throwable, so a failure here cannot stop the class from loading.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
                BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
            }
        } catch (Throwable e) {}
    }

    @TargetApi(11)
    public void onCreate(Bundle savedInstanceState) {
        // Reports creation before super.onCreate runs; every lifecycle override in this class uses
        // the same report-then-super order.
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // getActionBar exists only from API 11 (HONEYCOMB), which is why the method is marked
        // @TargetApi(11); on older devices the default title is kept.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.preference_operator_specific_setting_title);
            // The localized label and the profile name are joined directly, with no separator
            // added here.
            actionBar.setSubtitle(getString(R.string.preference_current_profile) + ClientSettingsInterface.Profile.getProfileName());
        }
         Log.d("PreferenceOperatorSettingActivity", "mohit on create");
        // Runs after super.onCreate because the preference manager used to build the screen must
        // already exist.
        setupPreferences();
    }

    @SuppressWarnings("deprecation")
    private void setupPreferences() {

        // Every preference below is added under this root, which is shown only when
        // setPreferenceScreen is called at the end.
        mScreenRoot = getPreferenceManager().createPreferenceScreen(this); //root

        //Accept-Type Contact Headers
        mOperatorSettingPrefCat = new PreferenceCategory(this);
        mOperatorSettingPrefCat.setTitle(R.string.preference_accept_type_category);
        Log.d("PreferenceChatAndFTActivity", "mohit on create setups");
        mScreenRoot.addPreference(mOperatorSettingPrefCat);

         mobilityPref = new CheckBoxPreference(this);
        mobilityPref.setKey("enable_sip_mobility");
        mobilityPref.setTitle(R.string.preference_accept_type_tag);
        // Not persisted to SharedPreferences, so the ClientSettingsInterface value is the only
        // stored state and is read again each time the screen is built.
        mobilityPref.setPersistent(false);

        // The setting is a string and only a case-insensitive "true" checks the box: "TRUE" checks
        // it, while "1", "yes" or an empty string leave it unchecked.
        if(ClientSettingsInterface.OperatorSpecificHeader.getAcceptContactData().equalsIgnoreCase("true"))
        {
            mobilityPref.setChecked(true);
        }
        else
        {
            mobilityPref.setChecked(false);
        }

        mobilityPref.setSummaryOff(R.string.value_off);
        mobilityPref.setSummaryOn(R.string.value_on);
        // A click listener is used rather than a change listener; CheckBoxPreference toggles
        // itself before calling onPreferenceClick, so isChecked there already gives the new state.
        mobilityPref.setOnPreferenceClickListener(this);
        mOperatorSettingPrefCat.addPreference(mobilityPref);

         mSessionClosePref = new CheckBoxPreference(this);
        mSessionClosePref.setKey("session_close_ft");
        mSessionClosePref.setTitle(R.string.preference_session_closer_tag);
        mSessionClosePref.setPersistent(false);

        // Same string rule as the other checkbox: only "true", in any case, starts it checked.
        if(ClientSettingsInterface.OperatorSpecificHeader.getSessionCloseState().equalsIgnoreCase("true"))
        {
            mSessionClosePref.setChecked(true);
        }
        else
        {
            mSessionClosePref.setChecked(false);
        }

        mSessionClosePref.setSummaryOff(R.string.value_off);
        mSessionClosePref.setSummaryOn(R.string.value_on);
        mSessionClosePref.setOnPreferenceClickListener(this);
        mOperatorSettingPrefCat.addPreference(mSessionClosePref);

        // Installs the fully built tree in one step, after both checkboxes hold their seeded
        // states.
        setPreferenceScreen(mScreenRoot);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, yet true is returned for every item, so other menu
        // items are also reported as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                FgVoIP.getInstance().navigateUp(this);
                break;
        }

        return true;
    }

    /*
        OnPreferenceClickListener callback
    */
    @Override
    public boolean onPreferenceClick(Preference p) {
        boolean ret = false;

        if(p instanceof CheckBoxPreference) {

            // This is the state after the framework's toggle; for example, tapping an unchecked
            // box gives true.
            boolean val = ((CheckBoxPreference) p).isChecked();

            // The key set in setupPreferences decides which header setting receives the value.
            if(p.getKey()=="enable_sip_mobility") {
                Log.d("PreferenceOperatorSettingActivity", "click on msrp connection");
                // String.valueOf gives exactly "true" or "false", the form setupPreferences tests
                // when it rebuilds the screen.
                ClientSettingsInterface.OperatorSpecificHeader.setAcceptContactHeader(String.valueOf(val));

                // The module is reconfigured only after the new value is stored, so it reads the
                // updated setting.
                InstantMessagingIntents.configureImcModule(this);

                ret = true;
        }

            else if(p.getKey()=="session_close_ft") {

                Log.d("PreferenceOperatorSettingActivity", "click on session close");
                ClientSettingsInterface.OperatorSpecificHeader.setSessionCloseState(String.valueOf(val));

                InstantMessagingIntents.configureImcModule(this);

                ret = true;

            }
        }
        // True only when one of the two known keys matched; any other preference returns false.
        return ret;
    }

    /*
            OnPreferenceChangeListener callback
        */
    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
        // Always returns false, which tells the framework to reject a new value routed here; the
        // method only logs.
        boolean ret = false;

        if(p instanceof EditTextPreference) {

            String value = (String) newValue;
            EditTextPreference editPref = (EditTextPreference) p;
            Log.d("PreferenceOperatorSettingActivity", "mohit preference change");
        }
        return ret;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the touch before normal dispatch; the result of super is returned unchanged.
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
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
