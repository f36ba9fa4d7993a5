/*
 * Bridges Java and native capability discovery. Requests leave through the native methods, and
 * results come back through the public callback methods. Each callback forwards its arguments
 * unchanged to the observer supplied at construction. Error codes and capabilities travel as plain
 * ints in both directions.
 */
package com.norlerel.android.rcs.cd;

public class CapabilityDiscoveryAdapter {
    /**
     * Set only in the constructor and dereferenced by every callback, so a null observer makes any
     * callback throw NullPointerException.
     */
    private CapabilityDiscoveryObserver mObserver;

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
    /**
     * Contacts and capabilities are passed as an int count alongside each array rather than being
     * taken from the array's length.
     */
    public native void queryCapabilitiesReq(int count, String[] contactUris);
    public native void registerCapabilitiesReq(int count, int[] capabilities);
    public native void enableCapabilityReq(int capability);
    public native void disableCapabilityReq(int capability);

    // Callbacks
    public void queryCapabilitiesCnf(int errCode) {
        this.mObserver.queryCapabilitiesCnf(errCode);
    }

    public void queryCapabilitiesInd(int errCode, String contactUri, boolean isRcsUser, int capabilityCount, int[] capabilitiesList ) {
        this.mObserver.queryCapabilitiesInd(errCode, contactUri, isRcsUser, capabilityCount, capabilitiesList);
    }

    public void registerCapabilitiesCnf(int errCode) {
        this.mObserver.registerCapabilitiesCnf(errCode);
    }

    public void enableCapabilityCnf(int errCode, int capability) {
        this.mObserver.enableCapabilityCnf(errCode, capability);
    }

    public void disableCapabilityCnf(int errCode, int capability) {
        this.mObserver.disableCapabilityCnf(errCode, capability);
    }

}
