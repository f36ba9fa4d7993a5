package com.norlerel.android.rcs.cd;

/**
 * Bridges the native capability-discovery layer. Requests go out through the native methods, and
 * each callback passes its arguments to the observer unchanged.
 */
public class CapabilityDiscoveryAdapter {
    private CapabilityDiscoveryObserver mObserver;

    /**
     * The observer is never null-checked, so a null observer makes every callback throw
     * NullPointerException.
     */
    public CapabilityDiscoveryAdapter(CapabilityDiscoveryObserver observer) {
        this.mObserver = observer;
    }

    public enum Error {
        CD_OK,
        CD_INVALID_REQUEST,
        CD_INVALID_REGISTER,
        CD_USER_NOT_FOUND,
        CD_USER_NOT_AVAILABLE,
        CD_ERR_INTERNAL,
        CD_ERR_GENERAL,
        CD_ERR_IN_PROGRESS
    }

    // Native functions
    public native void init();
    public native void exit();
    public native void queryCapabilitiesReq(int type, String[] contacts);
    public native void registerCapabilitiesReq(int handle, int[] capabilities);
    public native void enableCapabilityReq(int handle);
    public native void disableCapabilityReq(int handle);

    // Callbacks
    public void queryCapabilitiesCnf(int handle) {
        this.mObserver.queryCapabilitiesCnf(handle);
    }

    public void queryCapabilitiesInd(int type, String phoneNumber, boolean changed, int rcseCapable, int[] capabilities ) {
        this.mObserver.queryCapabilitiesInd(type, phoneNumber, changed, rcseCapable, capabilities);
    }

    public void registerCapabilitiesCnf(int handle) {
        this.mObserver.registerCapabilitiesCnf(handle);
    }

    public void enableCapabilityCnf(int handle, int enable) {
        this.mObserver.enableCapabilityCnf(handle, enable);
    }

    public void disableCapabilityCnf(int capability, int disable) {
        this.mObserver.disableCapabilityCnf(capability, disable);
    }

}
