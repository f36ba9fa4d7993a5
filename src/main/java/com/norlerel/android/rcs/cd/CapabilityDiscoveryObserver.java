package com.norlerel.android.rcs.cd;

/**
 * Has one method per adapter callback, with the same arguments in the same order as the adapter
 * passes them.
 */
public interface CapabilityDiscoveryObserver {
    public void queryCapabilitiesCnf(int handle);
    public void queryCapabilitiesInd(int type, String phoneNumber,
                                     boolean changed, int rcseCapable,
                                     int[] capabilities );
    public void registerCapabilitiesCnf(int handle);
    public void enableCapabilityCnf(int handle, int enable);
    public void disableCapabilityCnf(int handle, int disable);
}
