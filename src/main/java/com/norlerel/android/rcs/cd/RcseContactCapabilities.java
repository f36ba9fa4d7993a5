package com.norlerel.android.rcs.cd;

/**
 * Mutable holder for one MSISDN and fifteen capability flags. Every flag starts false and the
 * MSISDN starts as an empty string, so a default instance reports no capabilities. If a flag is
 * added, it must also be added to both constructors, updateCapabilities, reset,
 * hasNoRcseCapabilities, hasSameCapabilities and enableOnlyNonRcseCapabilities, or it will be
 * silently skipped there.
 */
public class RcseContactCapabilities
{
    /**
     * @see getMsisdn()
     */
    private String mMsisdn = "";

    /**
     * @see getSipMsgSupport()
     */
    private boolean mSipMsgSupport = false;

    /**
     * @see getImSupport()
     */
    private boolean mImSupport = false;

    /**
     * @see getFtSupport()
     */
    private boolean mFtSupport = false;

    /**
     * @see getImageShareSupport()
     */
    private boolean mImageShareSupport = false;

    /**
     * @see getVideoShareSupport()
     */
    private boolean mVideoShareSupport = false;

    /**
     * @see getAudioCallsSupport()
     */
    private boolean mAudioCallsSupport = false;

    /**
     * @see getVideoCallsSupport()
     */
    private boolean mVideoCallsSupport = false;

    /**
     * @see getPresenceDiscoverySupport()
     */
    private boolean mPresenceDiscoverySupport = false;

    /**
     * @see getGeoLocationPushSupport()
     */
    private boolean mGeoLocationPushSupport = false;

    /**
     * @see getGeoLocationPullSupport()
     */
    private boolean mGeoLocationPullSupport = false;

    /**
     * @see getGeoLocationPullFtSupport()
     */
    private boolean mGeoLocationPullFtSupport = false;

    /**
     * @see getSocialPresenceSupport()
     */
    private boolean mSocialPresenceSupport = false;

    /**
     * @see getCpmChatSupport()
     */
    private boolean mCpmChatSupport = false;

    /**
     * @see getCpmFtSupport()
     */
    private boolean mCpmFtSupport = false;

    /**
     * @see getCpmStandaloneMsg()
     */
    private boolean mCpmStandaloneMsg = false;

    /**
     * Constructor of RcseContactCapabilities
     */
    public RcseContactCapabilities()
    {
    }

    /**
     * Constructor of RcseContactCapabilities using another RcseContactCapabilities object
     */
    public RcseContactCapabilities(RcseContactCapabilities contactCapabilities)
    {
        // Copies every field including the MSISDN. The String reference is shared, which is
        // harmless because String is immutable. A null argument throws NullPointerException.
        mMsisdn = contactCapabilities.mMsisdn;
        mSipMsgSupport = contactCapabilities.mSipMsgSupport;
        mImSupport = contactCapabilities.mImSupport;
        mFtSupport = contactCapabilities.mFtSupport;
        mImageShareSupport = contactCapabilities.mImageShareSupport;
        mVideoShareSupport = contactCapabilities.mVideoShareSupport;
        mAudioCallsSupport = contactCapabilities.mAudioCallsSupport;
        mVideoCallsSupport = contactCapabilities.mVideoCallsSupport;
        mPresenceDiscoverySupport = contactCapabilities.mPresenceDiscoverySupport;
        mGeoLocationPushSupport = contactCapabilities.mGeoLocationPushSupport;
        mGeoLocationPullSupport = contactCapabilities.mGeoLocationPullSupport;
        mGeoLocationPullFtSupport = contactCapabilities.mGeoLocationPullFtSupport;
        mSocialPresenceSupport = contactCapabilities.mSocialPresenceSupport;
        mCpmChatSupport = contactCapabilities.mCpmChatSupport;
        mCpmFtSupport = contactCapabilities.mCpmFtSupport;
        mCpmStandaloneMsg = contactCapabilities.mCpmStandaloneMsg;
    }

    /**
     * Constructor of RcseContactCapabilities
     */
    public RcseContactCapabilities(String msisdn, boolean sipMsgSupport, boolean imSupport, boolean ftSupport, boolean imageShareSupport, boolean videoShareSupport, 
                                   boolean audioCallsSupport, boolean videoCallsSupport, boolean presenceDiscoverySupport, boolean geoLocationPushSupport,
                                   boolean geoLocationPullSupport, boolean geoLocationPullFtSupport, boolean socialPresenceSupport,
                                   boolean cpmChatSupport, boolean cpmFtSupport, boolean cpmStandaloneMsg)
    {
        // The sixteen positional parameters are mostly booleans, so swapping two arguments
        // compiles without error. Callers must follow this exact order. The MSISDN is stored as
        // given, so passing null replaces the empty-string default.
        mMsisdn = msisdn;
        mSipMsgSupport = sipMsgSupport;
        mImSupport = imSupport;
        mFtSupport = ftSupport;
        mImageShareSupport = imageShareSupport;
        mVideoShareSupport = videoShareSupport;
        mAudioCallsSupport = audioCallsSupport;
        mVideoCallsSupport = videoCallsSupport;
        mPresenceDiscoverySupport = presenceDiscoverySupport;
        mGeoLocationPushSupport = geoLocationPushSupport;
        mGeoLocationPullSupport = geoLocationPullSupport;
        mGeoLocationPullFtSupport = geoLocationPullFtSupport;
        mSocialPresenceSupport = socialPresenceSupport;
        mCpmChatSupport = cpmChatSupport;
        mCpmFtSupport = cpmFtSupport;
        mCpmStandaloneMsg = cpmStandaloneMsg;
    }

    /**
     * Updates the capabilities (except the MSISDN) using the values of the given capabilities.
     */
    public void updateCapabilities(RcseContactCapabilities newCapabilities)
    {
        // The MSISDN is deliberately left untouched, so the object keeps its number while taking
        // every flag from the source. A null argument throws NullPointerException.
        mSipMsgSupport = newCapabilities.mSipMsgSupport;
        mImSupport = newCapabilities.mImSupport;
        mFtSupport = newCapabilities.mFtSupport;
        mImageShareSupport = newCapabilities.mImageShareSupport;
        mVideoShareSupport = newCapabilities.mVideoShareSupport;
        mAudioCallsSupport = newCapabilities.mAudioCallsSupport;
        mVideoCallsSupport = newCapabilities.mVideoCallsSupport;
        mPresenceDiscoverySupport = newCapabilities.mPresenceDiscoverySupport;
        mGeoLocationPushSupport = newCapabilities.mGeoLocationPushSupport;
        mGeoLocationPullSupport = newCapabilities.mGeoLocationPullSupport;
        mGeoLocationPullFtSupport = newCapabilities.mGeoLocationPullFtSupport;
        mSocialPresenceSupport = newCapabilities.mSocialPresenceSupport;
        mCpmChatSupport = newCapabilities.mCpmChatSupport;
        mCpmFtSupport = newCapabilities.mCpmFtSupport;
        mCpmStandaloneMsg = newCapabilities.mCpmStandaloneMsg;
    }

    /**
     * Returns the MSISDN that the capabilities belong to 
     */
    public String getMsisdn()
    {
        return mMsisdn;
    }

    /**
     * Sets the MSISDN that the capabilities belong to
     */
    public void setMsisdn(String msisdn)
    {
        // No check is made here, so null or an empty string is stored as is.
        mMsisdn = msisdn;
    }

    /**
     * Returns whether instant messaging is supported by Contact 
     */
    public boolean getImSupport()
    {
        return mImSupport;
    }

    /**
     * Sets whether SIP messaging is supported by Contact 
     */
    public void setSipMsgSupport(boolean sipMsgSupport)
    {
        mSipMsgSupport = sipMsgSupport;
    }

    /**
     * Returns whether SIP messaging is supported by Contact 
     */
    public boolean getSipMsgSupport()
    {
        return mSipMsgSupport;
    }

    /**
     * Sets whether instant messaging is supported by Contact 
     */
    public void setImSupport(boolean imSupport)
    {
        mImSupport = imSupport;
    }

    /**
     * Returns whether file transfer is supported by Contact
     */
    public boolean getFtSupport()
    {
        return mFtSupport;
    }

    /**
     * Sets whether file transfer is supported by Contact
     */
    public void setFtSupport(boolean ftSupport)
    {
        mFtSupport = ftSupport;
    }

    /**
     * Returns image share support of the Contact
     */
    public boolean getImageShareSupport()
    {
        return mImageShareSupport;
    }

    /**
     * Sets image share support of the Contact
     */
    public void setImageShareSupport(boolean imageShareSupport)
    {
        mImageShareSupport = imageShareSupport;
    }

    /**
     * Returns video share support of the Contact
     */
    public boolean getVideoShareSupport()
    {
        return mVideoShareSupport;
    }

    /**
     * Sets video share support of the Contact
     */
    public void setVideoShareSupport(boolean videoShareSupport)
    {
        mVideoShareSupport = videoShareSupport;
    }

    /**
     * Returns IP audio calls support of the Contact
     */
    public boolean getAudioCallsSupport()
    {
        return mAudioCallsSupport;
    }

    /**
     * Sets IP audio calls support of the Contact
     */
    public void setAudioCallsSupport(boolean audioCallsSupport)
    {
        mAudioCallsSupport = audioCallsSupport;
    }

    /**
     * Returns IP video calls support of the Contact
     */
    public boolean getVideoCallsSupport()
    {
        return mVideoCallsSupport;
    }

    /**
     * Sets IP video calls support of the Contact
     */
    public void setVideoCallsSupport(boolean videoCallsSupport)
    {
        mVideoCallsSupport = videoCallsSupport;
    }

    /**
     * Returns presence discovery support of the Contact
     */
    public boolean getPresenceDiscoverySupport()
    {
        return mPresenceDiscoverySupport;
    }

    /**
     * Sets presence discovery support of the Contact
     */
    public void setPresenceDiscoverySupport(boolean presenceDiscoverySupport)
    {
        mPresenceDiscoverySupport = presenceDiscoverySupport;
    }

    /**
     * Returns Geolocation Push support of the Contact
     */
    public boolean getGeoLocationPushSupport()
    {
        return mGeoLocationPushSupport;
    }

    /**
     * Sets Geolocation Push support of the Contact
     */
    public void setGeoLocationPushSupport(boolean geoLocationPushSupport)
    {
        mGeoLocationPushSupport = geoLocationPushSupport;
    }

    /**
     * Returns Geolocation Pull support of the Contact
     */
    public boolean getGeoLocationPullSupport()
    {
        return mGeoLocationPullSupport;
    }

    /**
     * Sets Geolocation Pull support of the Contact
     */
    public void setGeoLocationPullSupport(boolean geoLocationPullSupport)
    {
        mGeoLocationPullSupport = geoLocationPullSupport;
    }

    /**
     * Returns Geolocation Pull support using File Transfer of the Contact
     */
    public boolean getGeoLocationPullFtSupport()
    {
        return mGeoLocationPullFtSupport;
    }

    /**
     * Sets Geolocation Pull support using File Transfer of the Contact
     */
    public void setGeoLocationPullFtSupport(boolean geoLocationPullFtSupport)
    {
        mGeoLocationPullFtSupport = geoLocationPullFtSupport;
    }

    /**
     * Returns social presence support of the Contact
     */
    public boolean getSocialPresenceSupport()
    {
        return mSocialPresenceSupport;
    }

    /**
     * Sets social presence support of the Contact
     */
    public void setSocialPresenceSupport(boolean socialPresenceSupport)
    {
        mSocialPresenceSupport = socialPresenceSupport;
    }

    /**
     * Returns CPM chat support of the Contact
     */
    public boolean getCpmChatSupport()
    {
        return mCpmChatSupport;
    }

    /**
     * Sets CPM chat support of the Contact
     */
    public void setCpmChatSupport(boolean cpmChatSupport)
    {
        mCpmChatSupport = cpmChatSupport;
    }

    /**
     * Returns CPM file transfer support of the Contact
     */
    public boolean getCpmFtSupport()
    {
        return mCpmFtSupport;
    }

    /**
     * Sets CPM file transfer support of the Contact
     */
    public void setCpmFtSupport(boolean cpmFtSupport)
    {
        mCpmFtSupport = cpmFtSupport;
    }

    /**
     * Returns CPM Standalone Messages support of the Contact
     */
    public boolean getCpmStandaloneMsg()
    {
        return mCpmStandaloneMsg;
    }

    /**
     * Sets CPM Standalone Messages support of the Contact
     */
    public void setCpmStandaloneMsg(boolean cpmStandaloneMsg)
    {
        mCpmStandaloneMsg = cpmStandaloneMsg;
    }

    /**
     * Clear all the capabilities setting them to false
     */
    public void reset()
    {
        // Clears only the fifteen flags and keeps the MSISDN. Afterwards hasNoRcseCapabilities
        // returns true.
        mCpmStandaloneMsg = false;
        mCpmFtSupport = false;
        mCpmChatSupport = false;
        mSocialPresenceSupport = false;
        mGeoLocationPullFtSupport = false;
        mGeoLocationPullSupport = false;
        mGeoLocationPushSupport = false;
        mPresenceDiscoverySupport = false;
        mVideoCallsSupport = false;
        mAudioCallsSupport = false;
        mVideoShareSupport = false;
        mImageShareSupport = false;
        mFtSupport = false;
        mImSupport = false;        
        mSipMsgSupport = false;
    }
    
    /**
     * Checks if there are no RCS capabilities detected for a Contact
     */
    public boolean hasNoRcseCapabilities()
    {
        // SIP messaging and audio calls are counted here too. So after
        // enableOnlyNonRcseCapabilities this returns false, even though those two are called
        // non-RCS there. Only a fully cleared object, such as after reset or a default
        // construction, returns true.
        return !(mSipMsgSupport ||
                 mImSupport ||
                 mFtSupport ||
                 mImageShareSupport ||
                 mVideoShareSupport ||
                 mAudioCallsSupport ||
                 mVideoCallsSupport ||
                 mPresenceDiscoverySupport ||
                 mGeoLocationPushSupport ||
                 mGeoLocationPullSupport ||
                 mGeoLocationPullFtSupport ||
                 mSocialPresenceSupport ||
                 mCpmChatSupport ||
                 mCpmFtSupport ||            
                 mCpmStandaloneMsg);
    }

    /**
     * Checks if the given capabilities are the same with the current ones
     */
    public boolean hasSameCapabilities(RcseContactCapabilities checked)
    {
        // The MSISDN is not compared, so two objects for different numbers with equal flags return
        // true. A null argument throws NullPointerException because the fields are read directly.
        return (mSipMsgSupport == checked.mSipMsgSupport) &&
               (mImSupport == checked.mImSupport) &&
               (mFtSupport == checked.mFtSupport) &&
               (mImageShareSupport == checked.mImageShareSupport) &&
               (mVideoShareSupport == checked.mVideoShareSupport) &&
               (mAudioCallsSupport == checked.mAudioCallsSupport) &&
               (mVideoCallsSupport == checked.mVideoCallsSupport) &&
               (mPresenceDiscoverySupport == checked.mPresenceDiscoverySupport) &&
               (mGeoLocationPushSupport == checked.mGeoLocationPushSupport) &&
               (mGeoLocationPullSupport == checked.mGeoLocationPullSupport) &&
               (mGeoLocationPullFtSupport == checked.mGeoLocationPullFtSupport) &&
               (mSocialPresenceSupport == checked.mSocialPresenceSupport) &&
               (mCpmChatSupport == checked.mCpmChatSupport) &&
               (mCpmFtSupport == checked.mCpmFtSupport) &&
               (mCpmStandaloneMsg == checked.mCpmStandaloneMsg);
    }

    /**
     * Enables only the non-RCS capabilities (SIP messaging and audio calls)
     */
    public void enableOnlyNonRcseCapabilities()
    {
        // Exactly two flags end up true, SIP messaging and audio calls, whatever their previous
        // state. The other thirteen are forced false and the MSISDN is kept. This is equivalent to
        // reset followed by setting those two flags.
        mSipMsgSupport = true;
        mAudioCallsSupport = true;
        mCpmStandaloneMsg = false;
        mCpmFtSupport = false;
        mCpmChatSupport = false;
        mSocialPresenceSupport = false;
        mGeoLocationPullFtSupport = false;
        mGeoLocationPullSupport = false;
        mGeoLocationPushSupport = false;
        mPresenceDiscoverySupport = false;
        mVideoCallsSupport = false;
        mVideoShareSupport = false;
        mImageShareSupport = false;
        mFtSupport = false;
        mImSupport = false;                
    }
}
