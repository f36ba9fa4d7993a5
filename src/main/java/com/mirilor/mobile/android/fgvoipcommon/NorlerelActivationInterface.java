/*
 * Connects app code to provisioning that runs inside CallService. Start requests go out as service
 * intents, and outcomes come back as local broadcasts that one ActivationReceiver turns into
 * Listener calls. Local broadcasts are not kept for later, so registerListener must run before
 * provisioning starts, and only one listener is attached at a time. saveProvisioningData writes
 * the provisioned SIP identity and endpoint into the settings store, and setCallUriTemplates
 * derives call and pickup URI templates from the public identity's domain.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norlerel.android.common.DeviceInfo;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.settings.ClientSettings.SipSettings;
import com.norlerel.android.settings.ClientSettingsInterface.Call;
import com.norlerel.android.settings.ClientSettingsInterface.Database;
import com.norlerel.android.settings.ClientSettingsInterface.General;
import com.norlerel.android.settings.ClientSettingsInterface.Profile;
import com.norlerel.android.settings.ClientSettingsInterface.SIP;

public class NorlerelActivationInterface {

    /** Interface methods with this listener for different activation events */
    public interface Listener {

        public void pinNeeded();

        public void provisioningSuccess(int version, String number);

        public void provisioningError(String message);

    }

    private static final String TAG = "NorlerelActivationInterface";

    private Context mContext = null;
    private LocalBroadcastManager mBroadcaster = null;
    private ActivationReceiver mReceiver = null;

    public NorlerelActivationInterface(Context context) {
        mContext = context;
        mBroadcaster = LocalBroadcastManager.getInstance(mContext);
    }

    /**
     * Register a listener for handling different activation events
     *
     * @param listener
     */
    public void registerListener(Listener listener) {
        // Replaces any earlier receiver, so a second call drops the first listener.
        if (mReceiver != null) {
            mBroadcaster.unregisterReceiver(mReceiver);
        }
        mReceiver = new ActivationReceiver(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ActivationActions.ActionProvisioningSuccess");
        filter.addAction("ActivationActions.ActionProvisioningFailed");
        filter.addAction("ActivationActions.ActionProvisioningRequestPin");
        mBroadcaster.registerReceiver(mReceiver, filter);
    }

    /**
     * Unregister a listener for activation events
     *
     * @param listener
     */
    public void unregisterListener(Listener listener) {
        // The argument is not checked; whichever listener is currently registered gets removed.
        if (mReceiver != null) {
            mBroadcaster.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Start (initial) norlerel provisioning
     */
    public void startProvisioning() {
        startProvisioning(null);
    }

    /**
     * Start Norlerel provisioning
     *
     * @param serviceNumber
     */
    public void startProvisioning(String serviceNumber) {
        // Without a number the intent carries no provisioning-number extra, which is what
        // startProvisioning() with no argument sends.
        Intent intent = new Intent(mContext, CallService.class);
        intent.setAction("ActivationActions.ActionStartInitialProvisioning");
        if (serviceNumber != null) {
            intent.putExtra("ActivationExtras.ExtraProvisioningNumber", serviceNumber);
        }
        mContext.startService(intent);
    }

    /**
     * Start PIN activation
     *
     * @param pin
     *            PIN number received from user
     * @param tan
     *            TAN number received by SMS
     */
    public void startPinActivation(String pin, String tan) {
        // Sends the user's PIN and the TAN from the SMS to CallService under the provisioning auth
        // response action.
        Intent intent = new Intent(mContext, CallService.class);
        intent.setAction("InternalIntents.ProvisioningAuthResponse");
        intent.putExtra("ActivationExtras.ExtraProvisioningTAN", tan);
        intent.putExtra("ActivationExtras.ExtraProvisioningPIN", pin);
        mContext.startService(intent);
    }

    public void saveProvisioningData(int nVer, int nSipTransport, String strSipProxy, int nSipProxyPort,
            String strSipPublicID, String strSipPrivateID, String strSipPassword) {
        // The password is left out of this log line.
        Log.i(TAG, "saveProvisioningData: " + "nVer=" + nVer + ", nSipTransport=" + nSipTransport
                + ", strSipProxy=" + strSipProxy + ", nSipProxyPort=" + nSipProxyPort
                + ", strSipPublicID=" + strSipPublicID + ", strSipPrivateID=" + strSipPrivateID);

        // An empty private identity means nothing was provisioned, so no setting, version or IMSI
        // is written.
        if (TextUtils.isEmpty(strSipPrivateID)) {
            Log.i(TAG, "saveProvisioningData: "
                    + "Provisioning caused NO settings update!");
            return;
        }

        // create the default profile if none exists yet
        if (Profile.getProfileName() == null) {
            Database.createDefaultProfile();
        }

        // Save provisioned fields in settings database
        Profile.setIMPI(strSipPrivateID);
        // An unknown transport value keeps the current setting. Likewise an empty proxy, a port of
        // zero or less, and an empty public ID or password leave their settings unchanged.
        if ((nSipTransport == SipSettings.OPTION_TRANSPORT_TCP) || (nSipTransport == SipSettings.OPTION_TRANSPORT_UDP)
                || (nSipTransport == SipSettings.OPTION_TRANSPORT_TLS)) {
            SIP.setTransport(nSipTransport);
        }
        if (!TextUtils.isEmpty(strSipProxy)) {
            SIP.setSbcFQDNS(new String[] {
                strSipProxy
            });
        }
        if (nSipProxyPort > 0) {
            SIP.setPort(nSipProxyPort);
        }
        if (!TextUtils.isEmpty(strSipPublicID)) {
            Profile.setIMPU(strSipPublicID);
            // The MSISDN is the number part taken from the public URI.
            Profile.setMSISDN(MingleUtils.Number.extractNumberFromUri(strSipPublicID));

            setCallUriTemplates(strSipPublicID);
        }
        if (!TextUtils.isEmpty(strSipPassword)) {
            Profile.setPassword(strSipPassword);
        }

        // Set current IMSI on provisioning and network settings
        String strImsi = DeviceInfo.getInstance(mContext).getSubscriberIMSI();
        General.setProvisioningVers(nVer);
        General.setProvisioningImsi(strImsi);
        Profile.setNetworkIMSI(strImsi);
    }

    /**
     * Makes the call and pickup URI templates of the public identity's domain (the activation and
     * the quick setup).
     */
    public static void setCallUriTemplates(String strSipPublicID) {
        // create new call uri template
        String newTemplate = createCallTemplate(strSipPublicID);
        // For sip:123@d the call template is sip:@d and the pickup template sip:pickup@d. A URI
        // without @ gives null, and then neither template changes.
        if (newTemplate != null) {
            Call.setCallUriTemplate(newTemplate);

            // adjust pickup uri accordingly
            String pickupUri = "sip:pickup"
                    + newTemplate.substring(newTemplate.indexOf("@"), newTemplate.length());
            Call.setPickupUriTemplate(pickupUri);
        }
    }

    /**
     * Create a new call uri template for given profile
     *
     * @param subscriberUri
     * @return the template, or null if the uri has no domain part
     */
    private static String createCallTemplate(String subscriberUri) {
        // Keeps everything from @ onward, dropping the scheme and the user part.
        String result = null;
        if (!TextUtils.isEmpty(subscriberUri)) {
            int pos = subscriberUri.indexOf('@');
            if (pos >= 0 && pos < subscriberUri.length()) {
                result = "sip:" + subscriberUri.substring(pos);
            }
        }

        return result;
    }

    private static class ActivationReceiver extends BroadcastReceiver {

        private Listener listener = null;

        public ActivationReceiver(Listener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the three registered ones are ignored, and with a null listener
            // every action does nothing.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            // Pin needed
            if ("ActivationActions.ActionProvisioningRequestPin".equals(action)) {
                if (listener != null) {
                    listener.pinNeeded();
                }

                // Provisioning success
            } else if ("ActivationActions.ActionProvisioningSuccess".equals(action)) {
                if (listener != null) {
                    // A missing extra gives version 0 and a null number.
                    int version = intent.getIntExtra("ActivationExtras.ExtraVersion", 0);
                    String number = intent.getStringExtra("ActivationExtras.ExtraPublicURI");
                    listener.provisioningSuccess(version, number);
                }

                // Provisioning failed
            } else if ("ActivationActions.ActionProvisioningFailed".equals(action)) {
                if (listener != null) {
                    // The message is null when the broadcast carries no error extra.
                    String message = intent.getStringExtra("ActivationExtras.ExtraError");
                    listener.provisioningError(message);
                }
            }
        }

    }

}
