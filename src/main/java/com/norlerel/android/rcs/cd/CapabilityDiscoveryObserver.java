package com.norlerel.android.rcs.cd;

/**
 * Receives the results the adapter forwards: confirmations with an error code for query, register,
 * enable and disable requests, and per-contact query indications carrying RCS status and a
 * capability list.
 */
public interface CapabilityDiscoveryObserver {
    public void queryCapabilitiesCnf(int errCode);
    public void queryCapabilitiesInd(int errCode, String contactUri,
                                     boolean isRcsUser, int capabilityCount,
                                     int[] capabilitiesList );
    public void registerCapabilitiesCnf(int errCode);
    public void enableCapabilityCnf(int errCode, int capability);
    public void disableCapabilityCnf(int errCode, int capability);
}
