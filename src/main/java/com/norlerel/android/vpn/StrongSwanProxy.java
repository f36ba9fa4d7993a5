/*
 * Keeps the VPN settings in memory, and each setting's setter also saves the change through
 * ClientSettingsInterface.Auth. It tracks tunnel state through a binding to VpnStateService and
 * turns state and error events into app-wide VPN state broadcasts. Each event then goes on to one
 * optional downstream listener. The constructor loads the saved settings and starts the
 * asynchronous bind, so the service reference stays null until the binding completes. connect()
 * does nothing beyond logging until setSystemReady(true) has been called. It then packs the
 * settings into intent extras and starts CharonVpnService, while disconnect() starts the same
 * service with no extras.
 */
package com.norlerel.android.vpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.mirilor.mobile.android.fgmag.DataConnectionManager;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.common.Log;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.logic.VpnStateService.ErrorState;
import org.strongswan.android.logic.VpnStateService.LocalBinder;
import org.strongswan.android.logic.VpnStateService.State;
import org.strongswan.android.logic.VpnStateService.VpnStateListener;

/**
 * Proxy between the application and the strongSwan VPN client: keeps the VPN
 * settings and forwards the VPN state events.
 */
public class StrongSwanProxy implements VpnStateListener {

    /**
     * One log tag is shared by every message this class writes.
     */
    private static final String TAG = "charon";

    /**
     * This is a cached flag: isConnected() returns it without asking the service, and only
     * onServiceConnected and stateChanged update it.
     */
    private boolean mBoolIsConnected = false;
    /**
     * The listener is registered only in onServiceConnected, right after this field is assigned,
     * so events reach stateChanged and stateError once it is set.
     */
    private VpnStateService mService;
    /**
     * There is a single slot for the downstream listener: setVpnStateListener replaces any earlier
     * one, and it is called only after this proxy's own handling.
     */
    private VpnStateListener mVpnStateListener = null;

    // Singleton mechanism
    private static StrongSwanProxy mStrongSwanProxyInstance = null;
    /**
     * This connection is passed to bindService in the constructor and owns the assignment of
     * mService.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is dropped here; mBoolIsConnected keeps its last value.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((LocalBinder) service).getService();
            mService.registerListener(StrongSwanProxy.this);
            // This seeds the flag from the current state, because a tunnel that is already up when
            // the bind completes produces no stateChanged call.
            mBoolIsConnected = mService.getState() == State.CONNECTED;
        }
    };

    private Context mContext = null;
    private String mUsername = null;
    private String mPassword = null;
    private String mGateway = null;
    private String mUserCertificateAlias = null;
    /**
     * This flag gates connect() and is changed only through setSystemReady.
     */
    private boolean mSystemReady = false;
    /**
     * It becomes true on any call to setSystemReady, even setSystemReady(false); connect() uses it
     * to decide whether to show the "not trusted" toast.
     */
    private boolean mSystemVPNDialogDone = false;
    private boolean mForceVPN = false;
    private String mRouteRule = null;
    /**
     * Value 1 sends username and password; values 0 and 2 send the certificate alias, username and
     * asset key material; any other value sends only the gateway and route.
     */
    private int mConnectionType = 0;

    /**
     * private constructor
     */
    private StrongSwanProxy() {
        // This context is used for binding, broadcasts, toasts and asset reads.
        mContext = FgVoIP.getInstance();
        // Loading every field from the saved settings keeps memory and storage in step until a
        // setter changes both.
        mForceVPN = ClientSettingsInterface.Auth.getVpnForced();
        mGateway = ClientSettingsInterface.Auth.getVpnGateway();
        mUsername = ClientSettingsInterface.Auth.getVpnId();
        mPassword = ClientSettingsInterface.Auth.getVpnPassword();
        mConnectionType = ClientSettingsInterface.Auth.getVpnType();
        mUserCertificateAlias = ClientSettingsInterface.Auth.getVpnUserCertAlias();
        mRouteRule = ClientSettingsInterface.Auth.getVpnRoutingSubnet();

        Intent intent = new Intent(mContext, VpnStateService.class);
        // Binding is asynchronous, so mService is still null when the constructor returns.
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        TrustedCertificateManager.getInstance().load();
    }

    public String getUsername() {
        // A null value is returned as an empty string; getRoute does not do this and may return
        // null.
        return mUsername == null ? "" : mUsername;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
        ClientSettingsInterface.Auth.setVpnId(mUsername);
    }

    public String getPassword() {
        return mPassword == null ? "" : mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
        ClientSettingsInterface.Auth.setVpnPassword(mPassword);
    }

    public String getGateway() {
        return mGateway == null ? "" : mGateway;
    }

    public void setGateway(String mGateway) {
        this.mGateway = mGateway;
        ClientSettingsInterface.Auth.setVpnGateway(mGateway);
    }

    public String getUserCertificateAlias() {
        return mUserCertificateAlias == null ? "" : mUserCertificateAlias;
    }

    public void setUserCertificateAlias(String mUserCertificateAlias) {
        this.mUserCertificateAlias = mUserCertificateAlias;
        ClientSettingsInterface.Auth.setVpnUserCertAlias(mUserCertificateAlias);
    }

    public int getConnectionType() {
        return mConnectionType;
    }

    public void setConnectionType(int mConnectionType) {
        this.mConnectionType = mConnectionType;
        ClientSettingsInterface.Auth.setVpnType(mConnectionType);
    }

    public boolean getUseVpn() {
        return mForceVPN;
    }

    public void setUseVpn(boolean mForceVPN) {
        this.mForceVPN = mForceVPN;
        ClientSettingsInterface.Auth.setVpnForced(mForceVPN);
    }

    public String getRoute() {
        return mRouteRule;
    }

    public void setRoute(String mRouteRule) {
        this.mRouteRule = mRouteRule;
        ClientSettingsInterface.Auth.setVpnRoutingSubnet(mRouteRule);
    }

    /**
     * This records the result of the system VPN step, which connect() checks before starting the
     * tunnel.
     */
    public void setSystemReady(boolean system_ready) {
        this.mSystemReady = system_ready;
        this.mSystemVPNDialogDone = true;
    }

    public boolean isConnected() {
        return mBoolIsConnected;
    }

    public VpnStateListener getVpnStateListener() {
        return mVpnStateListener;
    }

    public void setVpnStateListener(VpnStateListener l) {
        mVpnStateListener = l;
    }

    /**
     * Singleton accessor
     * 
     * @return StrongSwanProxy instance
     */
    public static StrongSwanProxy getInstance() {
        // The instance is created on the first call; constructing it reads the settings and starts
        // the bind.
        if (mStrongSwanProxyInstance == null)
            mStrongSwanProxyInstance = new StrongSwanProxy();

        return mStrongSwanProxyInstance;
    }

    @Override
    public void stateChanged() {
        // CONNECTED and DISABLED each set the flag and broadcast the matching VpnState extra;
        // other states are only logged.
        if (mService.getState() == State.CONNECTED) {
            mBoolIsConnected = true;
            Log.i(TAG, "StrongSwanProxy:stateChanged(): Connected");
            Intent intent = new Intent();
            intent.setAction("com.norlerel.android.ActionVpnStateChanged");
            intent.putExtra("IntentActivationExtras.VpnState",
                    com.mirilor.mobile.android.fgvoipcommon.CallService.VpnState.VPN_CONNECTED);
            mContext.sendBroadcast(intent);
        } else if (mService.getState() == State.DISABLED) {
            mBoolIsConnected = false;
            Log.i(TAG, "StrongSwanProxy:stateChanged():  Disabled");
            Intent intent = new Intent();
            intent.setAction("com.norlerel.android.ActionVpnStateChanged");
            intent.putExtra("IntentActivationExtras.VpnState",
                    com.mirilor.mobile.android.fgvoipcommon.CallService.VpnState.VPN_DISCONNECTED);
            mContext.sendBroadcast(intent);
        } else {
            Log.i(TAG, "StrongSwanProxy:stateChanged(): " + mService.getState());
        }

        // Connection data is cleared only after a final state (CONNECTED or DISABLED) has been
        // broadcast, not on intermediate states.
        if (mService.getState() == State.CONNECTED || mService.getState() == State.DISABLED) {
            DataConnectionManager.clearAllConnectionsData();
        }
        if (mVpnStateListener != null)
            mVpnStateListener.stateChanged();
    }

    @Override
    public void stateError(ErrorState error) {
        // NO_ERROR and GENERIC_ERROR cause no toast or broadcast here, though they are still
        // passed to the downstream listener.
        if (error != ErrorState.NO_ERROR && error != ErrorState.GENERIC_ERROR) {
            Toast.makeText(mContext, "VPN connection error", android.widget.Toast.LENGTH_LONG).show();
            Log.i(TAG, "StrongSwanProxy:stateError(): " + error.ordinal());
            // With a live tunnel, the tunnel is stopped and a restart is flagged on FgVoIP;
            // without one, VPN_CONNECTION_ERROR is broadcast instead.
            if (mService.getState() == State.CONNECTED) {
                disconnect();
                FgVoIP.getInstance().setCharonRequestedRestart();
            } else {
                Log.i(TAG, "StrongSwanProxy:stateChanged(): Error without connection");
                Intent intent = new Intent();
                intent.setAction("com.norlerel.android.ActionVpnStateChanged");
                intent.putExtra("IntentActivationExtras.VpnState",
                        com.mirilor.mobile.android.fgvoipcommon.CallService.VpnState.VPN_CONNECTION_ERROR);
                mContext.sendBroadcast(intent);
            }
        }
        if (mVpnStateListener != null)
            mVpnStateListener.stateError(error);
    }

    public void disconnect() {
        Log.i(TAG, "StrongSwanProxy:disconect()");
        // an intent without connection extras stops the VPN
        Intent intent = new Intent(mContext, CharonVpnService.class);
        // This targets the same service as connect(); the only difference is the missing Bundle.
        mContext.startService(intent);
    }

    public void connect() {
        Log.i(TAG, "StrongSwanProxy:connect()");

        // check if trust credential is done
        if (mSystemReady == false) {
            Log.i(TAG, "strongswanProxy()::connect() - system not ready");
            // No toast is shown if connect() runs before setSystemReady has ever been called.
            if (mSystemVPNDialogDone) {
                Toast.makeText(mContext, "VPN not trusted. Make sure that you enable before using application",
                        android.widget.Toast.LENGTH_LONG).show();
            }
            Log.i(TAG, "StrongSwanProxy:connect() failed");
        } else {
            // append the charon log to a copy on external storage
            try {
                // The try-with-resources block closes all three streams; an IOException only
                // abandons the log copy, and the connection attempt continues.
                String sdCardPath = Environment.getExternalStorageDirectory().toString();
                try (FileReader oFileReader = new FileReader(sdCardPath + "/charon.log");
                        FileWriter oFileWriter = new FileWriter(sdCardPath + "/fgcharon.log", true);
                        BufferedReader myBufferedReader = new BufferedReader(oFileReader)) {

                    // Each copy is preceded by a marker line, so repeated connects can be told
                    // apart in the appended file.
                    oFileWriter.write("**START**\n");
                    String line;
                    while ((line = myBufferedReader.readLine()) != null) {
                        oFileWriter.write(line + "\n");
                    }
                }
            } catch (IOException e1) {
            }

            // Gateway and route are always sent, even when null.
            Bundle b = new Bundle();
            b.putString("gateway", mGateway);
            b.putString("route_rule", mRouteRule);

            // Example: with type 2 the bundle holds user_certificate, username, vpn_type 2 and
            // three PEM strings; with type 1 it holds username, password and vpn_type 1.
            if (mConnectionType == 1) {
                b.putString("username", mUsername);
                b.putString("password", mPassword);
                b.putInt("vpn_type", 1);
            } else if (mConnectionType == 0 || mConnectionType == 2) {
                b.putString("user_certificate", mUserCertificateAlias);
                b.putString("username", mUsername);
                if (mConnectionType == 0)
                    b.putInt("vpn_type", 0);
                else
                    b.putInt("vpn_type", 2);

                // Any asset that cannot be read is sent as an empty string rather than being left
                // out.
                String configResource = readFilefromAssets("privateKey.pem");
                b.putString("private_key", configResource);

                configResource = readFilefromAssets("publicKey.pem");
                b.putString("public_key", configResource);

                configResource = readFilefromAssets("rootCert.pem");
                b.putString("root_key", configResource);
            }

            // The service is started with the filled Bundle as extras; this extras-carrying start
            // is what separates connect() from disconnect().
            Intent intent = new Intent(mContext, CharonVpnService.class);
            intent.putExtras(b);
            mContext.startService(intent);
        }
    }

    /**
     * Return the content of a file store in in asset folder as a string
     * 
     * @param filename
     *            name of the file
     * 
     * @return file content as string
     */
    private String readFilefromAssets(String filename) {
        // This empty string is what the method returns when opening or reading the asset throws.
        String configResource = new String();

        try {
            InputStream configStream = mContext.getAssets().open(filename);
            // The buffer is sized from available() and filled by one read call.
            byte[] buffer = new byte[configStream.available()];
            configStream.read(buffer);
            configStream.close();

            // The bytes are decoded with the platform default charset.
            configResource = new String(buffer);
       } catch (IOException e) {
        }

        return configResource;
    }
}
