/*
 * Collects the action strings and extra keys for intents exchanged with the capability service.
 * CapabilityMonitor uses the change indication, the query request, the phone-number extra and the
 * force-update extra.
 */
package com.norlerel.android.rcs.cd;

public class CapabilityServiceIntents {
    public static final String CAPABILITY_SERVICE_DISABLE_CAPABILITY_REQ = "com.norlerel.android.rcs.CapabilityServiceDisableCapabilityReq";
    public static final String CAPABILITY_SERVICE_ENABLE_CAPABILITY_REQ = "com.norlerel.android.rcs.CapabilityServiceEnableCapabilityReq";
    /**
     * CapabilityMonitor sends this with Context.sendBroadcast, carrying the phone number and a
     * force-update flag set to true.
     */
    public static final String CAPABILITY_SERVICE_QUERY_CAPABILITIES_REQ = "com.norlerel.android.rcs.CapabilityServiceQueryCapabilitiesReq";
    public static final String CAPABILITY_SERVICE_RELEASE_REQ = "com.norlerel.android.rcs.CapabilityServiceReleaseReq";
    public static final String CAPABILITY_SERVICE_RELEASED_IND = "com.norlerel.android.rcs.CapabilityServiceReleasedInd";
    /**
     * CapabilityMonitor receives this only through LocalBroadcastManager, so it reaches the
     * monitor only when posted locally. The monitor reads the number from
     * EXTRA_CONTACT_PHONE_NUMBER.
     */
    public static final String CAPABILITY_SERVICE_CAPABILITY_CHANGE_IND = "com.norlerel.android.rcs.CapabilityServiceCapabilityChangeInd";
    public static final String CAPABILITY_SERVICE_STOP_DISCOVERY_REQ = "com.norlerel.android.rcs.CapabilityServiceStopCapabilityDiscoveryReq";
    public static final String CAPABILITY_SERVICE_REGISTER_CAPABILITIES_REQ = "com.norlerel.android.rcs.CapabilityServiceRegisterCapabilitiesReq";

    public static final String TEST_REGISTER_CAPABILITIES_IND = "com.norlerel.android.rcs.TestRegisterCapabilitiesReq";

    /**
     * The extra keys share the CapabilitiesService. prefix instead of the package prefix that the
     * action strings use.
     */
    public static final String EXTRA_RCS_CONTACT = "CapabilitiesService.ExtraRCSContact";
    public static final String EXTRA_CONTACT_ID = "CapabilitiesService.ExtraContactId";
    public static final String EXTRA_CONTACT_PHONE_NUMBER = "CapabilitiesService.ExtraPhoneNumber";
    public static final String EXTRA_CAPABILITIES_LIST = "CapabilitiesService.ExtraCapabilitiesList";
    public static final String EXTRA_CAPABILITY = "CapabilitiesService.ExtraCapability";
    public static final String EXTRA_FORCE_UPDATE = "CapabilitiesService.ExtraForceUpdate";
    public static final String EXTRA_ERROR_CODE = "CapabilitiesService.ExtraErrorCode";


}
