/*
 * Builds a one-category preference screen for RCS presence: a checkbox that switches presence on
 * or off, plus text fields for the XDMS root URI, proxy address and proxy port. All four are
 * seeded from ClientSettingsInterface.RcsPresence and none is persisted. Text edits pass through
 * onPreferenceChange, which validates numeric input, refreshes the summary and writes the value
 * back. The checkbox passes through onPreferenceClick, which updates two settings and broadcasts a
 * capability enable or disable request. Changes are announced through
 * PresenceIntents.notifySettingsChange from onDestroy, not after each edit, and lifecycle and
 * touch events are reported to InstrumentationCallbacks first.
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
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Log;
import com.norlerel.android.rcs.cd.Capabilities;
import com.norlerel.android.rcs.presence.PresenceIntents;
import com.norlerel.android.settings.ClientSettingsInterface;

public class PreferenceRcsPresenceActivity extends PreferenceActivity implements
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

private static final String TAG = "PreferenceRcsPresenceActivity";

private PreferenceScreen mScreenRoot;

private PreferenceCategory mXdmsCat;
/**
 * Created in setupPreferences; each field's input type decides whether onPreferenceChange parses
 * it as a number.
 */
private EditTextPreference mEditXdmsRootUriPref, mEditXdmsProxyAddrPref, mEditXdmsProxyPortPref;
private CheckBoxPreference mPresenceEnabledCheckPref;

// AppDynamics build id marker
static {
    try {
        if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
            // Sets the shared BuildInfo flag once at class load; any Throwable is caught so class
            // loading goes on.
            BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
        }
    } catch (Throwable e) {}
}

@TargetApi(11)
public void onCreate(Bundle savedInstances) {
    InstrumentationCallbacks.onCreateCalled(this, savedInstances);
    super.onCreate(savedInstances);

    // The action bar exists only from API 11, matching @TargetApi(11); older devices keep the
    // default title.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.preference_rcs_presence_title);
        actionBar.setSubtitle(getString(R.string.preference_current_profile)
                + ClientSettingsInterface.Profile.getProfileName());
    }
    setupPreferences();
}

@Override
protected void onDestroy() {
    InstrumentationCallbacks.onDestroyCalled(this);
    super.onDestroy();

    // Sent on every destroy, whether or not any value was edited, and after super.onDestroy has
    // already run.
    PresenceIntents.notifySettingsChange(this);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
        case android.R.id.home:
            FgVoIP.getInstance().navigateUp(this);
            break;
    }

    // Every menu item is reported as consumed, not only home.
    return true;
}

/*
 OnPreferenceChangeListener callback
*/
@Override
public boolean onPreferenceChange(Preference p, Object newValue) {
    boolean ret = false;

    if (p instanceof EditTextPreference) {
        String value = (String)newValue;
        EditTextPreference editPref = (EditTextPreference)p;

        // The test is for the exact value TYPE_CLASS_NUMBER, so only the port field is parsed; the
        // URI field also carries a variation flag and falls to the plain-text branch.
        if (editPref.getEditText().getInputType() == InputType.TYPE_CLASS_NUMBER) {
            try {

                // The first parse only validates. The second builds a normalized summary, so
                // "08080" shows as "8080", while "", "abc" or "99999999999" (beyond int range)
                // throw.
                Integer.valueOf(value);
                editPref.setSummary(String.valueOf(Integer.valueOf(value)));

            } catch (NumberFormatException e) {
                Log.e(TAG,
                        e.getLocalizedMessage(),
                        e.getCause());

                Toast.makeText(this, getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
                // Returning false makes the framework drop the new text, so both the summary and
                // the stored setting keep their previous values.
                return false;
            }
        } else {
            // Text fields show the raw input as their summary, including an empty string.
            editPref.setSummary(value);
        }

        // The key set in setupPreferences chooses which RcsPresence setting receives the
        // already-checked value.
        if (p.getKey()=="xdms_root_uri") {
            ClientSettingsInterface.RcsPresence.setXdmsRootUri(value);
            ret = true;
        } else if (p.getKey()=="xdms_proxy_address") {
            ClientSettingsInterface.RcsPresence.setXdmsProxyAddress(value);
            ret = true;
        } else if (p.getKey()=="xdms_proxy_port") {
            // This parse repeats one that already succeeded, because the port field's input type
            // sends it through the numeric branch above.
            ClientSettingsInterface.RcsPresence.setXdmsProxyPort(Integer.valueOf(value));
            ret = true;
        }
    }

    // True lets the EditTextPreference keep the new text; false leaves the field unchanged.
    return ret;
}

/*
 OnPreferenceClickListener callback
*/
@Override
public boolean onPreferenceClick(Preference p) {
    boolean ret = false;

    if(p instanceof CheckBoxPreference) {

        CheckBoxPreference checkPref = (CheckBoxPreference) p;
        // The CheckBoxPreference has already toggled by the time this listener runs, so this is
        // the new state.
        boolean val = checkPref.isChecked();

        if(p.getKey()=="presence_enabled") {
            // The presence flag and the social-presence capability setting get the same value, and
            // the matching broadcast follows, so all three stay in step.
            ClientSettingsInterface.RcsPresence.setPresenceEnabled(val);
            ClientSettingsInterface.Capabilities.setSocialPresenceEnabled(val);
            enableCapability(val, Capabilities.CAP_SOCIAL_PRESENCE);
            ret = true;
        }
    }

    return ret;
}

/**
 * Sends a broadcast whose action depends on enable. The capability travels as its enum ordinal, so
 * the receiver must decode it against the same Capabilities order, and reordering the enum
 * constants changes what is sent.
 */
private void enableCapability(boolean enable, Capabilities cap) {
    Intent intent = new Intent();

    if (enable == true)
        intent.setAction("com.norlerel.android.rcs.CapabilityServiceEnableCapabilityReq");
    else
        intent.setAction("com.norlerel.android.rcs.CapabilityServiceDisableCapabilityReq");

    intent.putExtra("CapabilitiesService.ExtraCapability",
                    cap.ordinal());
    // A plain broadcast, so no reply or result comes back to this activity.
    sendBroadcast(intent);
}

@SuppressWarnings("deprecation")
private void setupPreferences() {
    // All categories and preferences hang under this root until setPreferenceScreen shows it at
    // the end.
    mScreenRoot = getPreferenceManager().createPreferenceScreen(this); //root

    // XDMS
    mXdmsCat = new PreferenceCategory(this);
    mXdmsCat.setTitle(R.string.preference_rcs_presence_xdms_category);
    mScreenRoot.addPreference(mXdmsCat);

    mPresenceEnabledCheckPref = new CheckBoxPreference(this);
    mPresenceEnabledCheckPref.setKey("presence_enabled");
    mPresenceEnabledCheckPref.setTitle(R.string.preference_rcs_presence_enabled);
    mPresenceEnabledCheckPref.setPersistent(false);
    mPresenceEnabledCheckPref.setSummaryOff(R.string.value_off);
    mPresenceEnabledCheckPref.setSummaryOn(R.string.value_on);
    mPresenceEnabledCheckPref.setOnPreferenceClickListener(this);
    // Seeded from the stored flag before the checkbox is added to the category.
    mPresenceEnabledCheckPref.setChecked(ClientSettingsInterface.RcsPresence.getPresenceEnabled());
    mXdmsCat.addPreference(mPresenceEnabledCheckPref);

    mEditXdmsRootUriPref = new EditTextPreference(this);
    mEditXdmsRootUriPref.setKey("xdms_root_uri");
    mEditXdmsRootUriPref.setDialogTitle(R.string.preference_rcs_presence_xdms_root_uri);
    mEditXdmsRootUriPref.setTitle(R.string.preference_rcs_presence_xdms_root_uri);
    mEditXdmsRootUriPref.setPersistent(false);
    // Summary and default value both come from the current setting, so the dialog opens with the
    // stored URI once the preference is attached.
    mEditXdmsRootUriPref.setSummary(ClientSettingsInterface.RcsPresence.getXdmsRootUri());
    mEditXdmsRootUriPref.setDefaultValue(ClientSettingsInterface.RcsPresence.getXdmsRootUri());
    mEditXdmsRootUriPref.setOnPreferenceChangeListener(this);
    // The URI variation combined with the text class makes the input type differ from
    // TYPE_CLASS_NUMBER, so edits are kept as text.
    mEditXdmsRootUriPref.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_URI |
                                                    InputType.TYPE_CLASS_TEXT);
    mXdmsCat.addPreference(mEditXdmsRootUriPref);

    mEditXdmsProxyAddrPref = new EditTextPreference(this);
    mEditXdmsProxyAddrPref.setKey("xdms_proxy_address");
    mEditXdmsProxyAddrPref.setDialogTitle(R.string.preference_rcs_presence_xdms_proxy_address);
    mEditXdmsProxyAddrPref.setTitle(R.string.preference_rcs_presence_xdms_proxy_address);
    mEditXdmsProxyAddrPref.setPersistent(false);
    mEditXdmsProxyAddrPref.setSummary(ClientSettingsInterface.RcsPresence.getXdmsProxyAddress());
    mEditXdmsProxyAddrPref.setDefaultValue(ClientSettingsInterface.RcsPresence.getXdmsProxyAddress());
    mEditXdmsProxyAddrPref.setOnPreferenceChangeListener(this);
    mEditXdmsProxyAddrPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    mXdmsCat.addPreference(mEditXdmsProxyAddrPref);

    mEditXdmsProxyPortPref = new EditTextPreference(this);
    mEditXdmsProxyPortPref.setKey("xdms_proxy_port");
    mEditXdmsProxyPortPref.setDialogTitle(R.string.preference_rcs_presence_xdms_proxy_port);
    mEditXdmsProxyPortPref.setTitle(R.string.preference_rcs_presence_xdms_proxy_port);
    mEditXdmsProxyPortPref.setPersistent(false);
    // The stored int is turned into a string for display; for example, port 5060 shows as "5060".
    mEditXdmsProxyPortPref.setSummary(String.valueOf(ClientSettingsInterface.RcsPresence.getXdmsProxyPort()));
    // The default is taken from that summary, so the edit dialog starts with the same digits.
    mEditXdmsProxyPortPref.setDefaultValue(mEditXdmsProxyPortPref.getSummary());
    mEditXdmsProxyPortPref.setOnPreferenceChangeListener(this);
    // This exact input type is what onPreferenceChange tests before it parses the text as an
    // integer.
    mEditXdmsProxyPortPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    mXdmsCat.addPreference(mEditXdmsProxyPortPref);

    // Installs the finished tree with all four preferences already seeded.
    setPreferenceScreen(mScreenRoot);
}

@Override
public boolean dispatchTouchEvent(MotionEvent event) {
    InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
    return super.dispatchTouchEvent(event);
}

@Override
public void onConfigurationChanged(Configuration configuration) {
    InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
    super.onConfigurationChanged(configuration);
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
