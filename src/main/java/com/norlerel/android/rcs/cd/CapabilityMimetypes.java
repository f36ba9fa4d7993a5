/*
 * Holds the MIME type strings that identify contacts data rows for each discovery feature, grouped
 * into capability-discovery operations, CPM operations, blocking and the contact photo. The class
 * has only constants, so it is used solely through its static fields.
 */
package com.norlerel.android.rcs.cd;

public class CapabilityMimetypes {
    /* CD Operation Mimetypes */
    public static final String MIME_OPERATION_MINGLE_PRESENCE = "vnd.android.cursor.item/vnd.mingle.presence";
    public static final String MIME_OPERATION_MINGLE_VOIPAUDIO = "vnd.android.cursor.item/vnd.mingle.voipaudio";
    public static final String MIME_OPERATION_MINGLE_VOIPVIDEO = "vnd.android.cursor.item/vnd.mingle.voipvideo";
    public static final String MIME_OPERATION_MINGLE_FILETRANSFER = "vnd.android.cursor.item/vnd.mingle.filetransfer";
    public static final String MIME_OPERATION_MINGLE_IMAGESHARE = "vnd.android.cursor.item/vnd.mingle.imageshare";
    public static final String MIME_OPERATION_MINGLE_SIPMESSAGE = "vnd.android.cursor.item/vnd.mingle.sipmessage";
    public static final String MIME_OPERATION_MINGLE_VIDEOSHARE = "vnd.android.cursor.item/vnd.mingle.videoshare";
    /**
     * The generic geolocation type is a different string from the pull, pull FT and push types
     * below, so matching on one never matches the others.
     */
    public static final String MIME_OPERATION_MINGLE_GEO = "vnd.android.cursor.item/vnd.mingle.geolocation";
    public static final String MIME_OPERATION_MINGLE_IMSESSION = "vnd.android.cursor.item/vnd.mingle.chat";
    public static final String MIME_OPERATION_MINGLE_REGISTRATION = "vnd.android.cursor.item/vnd.mingle.registration";
    public static final String MIME_OPERATION_MINGLE_SOCIAL_PRESENCE = "vnd.android.cursor.item/vnd.mingle.socialPresence";
    public static final String MIME_OPERATION_MINGLE_GEO_PULL = "vnd.android.cursor.item/vnd.mingle.geolocationPull";
    public static final String MIME_OPERATION_MINGLE_GEO_PULL_FT = "vnd.android.cursor.item/vnd.mingle.geolocationPullFt";
    public static final String MIME_OPERATION_MINGLE_GEO_PUSH = "vnd.android.cursor.item/vnd.mingle.geolocationPush";

    /* CPM Operation Mimetypes */
    public static final String MIME_OPERATION_MINGLE_CPM_CHAT = "vnd.android.cursor.item/vnd.mingle.cpmChat";
    public static final String MIME_OPERATION_MINGLE_CPM_FT = "vnd.android.cursor.item/vnd.mingle.cpmFt";
    public static final String MIME_OPERATION_MINGLE_CPM_STANDALONE_MSG = "vnd.android.cursor.item/vnd.mingle.cpmStandaloneMsg";

    /* Block capability. */
    public static final String MIME_OPERATION_MINGLE_BLOCKED = "vnd.android.cursor.item/vnd.mingle.blocked";

    /* Other Mimetypes */
    public static final String MIMETYPE_PHOTO = "vnd.android.cursor.item/photo";
}
