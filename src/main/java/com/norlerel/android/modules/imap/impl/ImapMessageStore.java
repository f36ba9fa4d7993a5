/*
 * Saves a downloaded voicemail from a confirmation intent. On success it parses the MIME text in
 * EXTRA_IMAP_TEXT, Base64-decodes its blank-line-separated parts into a file in the app cache,
 * then records that file in the messages repository and the call log. Every outcome with a known
 * UID removes that UID from Constants.downloadingMessages, the shared map of downloads in
 * progress, which also supplies the call log timestamp. Callers get the shared object through
 * getInstance, and saveVoiceMail locks on it so saves run one at a time.
 */
package com.norlerel.android.modules.imap.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.android.calllog.CallLog;
import com.norlerel.android.common.CallLogWriter;
import com.norlerel.android.common.Constants;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.androidui.utils.MimeEntity;
import com.norlerel.androidui.utils.MimeEntityMultipart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImapMessageStore {

    private static ImapMessageStore instance;

    /**
     * Created lazily on the first call. saveVoiceMail synchronizes on this field, so getInstance
     * must have run before any save.
     */
    public static ImapMessageStore getInstance() {
        if (instance == null) {
            instance = new ImapMessageStore();
        }

        return instance;
    }

    public void saveVoiceMail(Intent intent, Context context) {

        // Serializes saves so concurrent confirmations do not interleave their updates to the
        // downloading map, the files or the databases.
        synchronized (instance) {
            if (intent.getExtras() == null) {
                return;
            }
            // A missing error code defaults to IMAP_COMMAND_ERROR and counts as a failure: no
            // extra gives 1, which is not IMAP_SUCCESS (0), so the UID (0 if that extra is also
            // missing) is dropped from the downloading map.
            if (intent.getIntExtra("EXTRA_ERROR_CODE", ImapAdapter.IMAP_COMMAND_ERROR) != ImapAdapter.IMAP_SUCCESS) {
                /**
                 * Failed to download
                 * Remove the uid of the message from downloading from map
                 * */
                String uid = String.valueOf(intent.getIntExtra("EXTRA_IMAP_MSG_UID_NUM", 0));
                if (Constants.downloadingMessages.containsKey(uid)) {
                    Constants.downloadingMessages.remove(uid);
                }
            } else {
                String uid = null;
                Date date = new Date();
                long date_format = 0;
                try {

                    Bundle bundle = intent.getExtras();
                    // Without a UID extra nothing is saved and the downloading map is left as it
                    // is, since there is no key to remove.
                    uid = bundle.containsKey("EXTRA_IMAP_MSG_UID_NUM") ? String.valueOf(bundle.getInt("EXTRA_IMAP_MSG_UID_NUM")) : null;

                    if (uid == null) {
                        return;
                    }
                    String m_Subject = null;
                    String filePath = null;
                    String m_date = null;
                    String m_body;
                    String m_from;
                    String m_bodyEntities[];
                    String boundary = null;
                    // Parses the full MIME text; the sender, date and boundary come from its
                    // headers and the body from its encoded data. A parse or header failure that
                    // throws lands in the outer catch.
                    MimeEntity mimePart = MimeEntityMultipart
                            .Parse_fullMimePart(intent
                                    .getStringExtra("EXTRA_IMAP_TEXT"));

                    m_from = MingleUtils.Number
                            .extractNumberFromDomain(mimePart.m_otherHeaders
                                    .get("from"));
                    m_date = mimePart.m_otherHeaders.get("date");

                    boundary = mimePart.m_otherHeaders.get("boundary");
                    m_body = mimePart.m_encodedData;
                    int subEnd = m_body.indexOf("\r\n");
                    if (subEnd != -1) {
                        m_body.substring(0, subEnd);
                    }
                    SimpleDateFormat simpledateFormat = new SimpleDateFormat(
                            "EEE, dd MMM yyyy HH:mm:ss Z");

                    // date_format is still 0 here, so the timestamp is always chosen: the value
                    // stored for this UID in the downloading map when present and nonzero, else
                    // the current time.
                    if (date_format == 0l) {

                        if (Constants.downloadingMessages.get(uid) != null) {

                            date_format = Constants.downloadingMessages.get(uid);

                        }

                        if (date_format == 0l) {

                            date_format = date.getTime();

                        }

                    }

                    // m_Subject is still null here, so the file name is the current time in
                    // milliseconds plus .mp3; a time of 1000 ms gives 1000.mp3.
                    if (m_Subject == null) {
                        m_Subject = (date.getTime()) + ".mp3";
                    } else {
                        m_Subject = (date.getTime()) + m_Subject;
                    }

                    filePath = context.getCacheDir() + File.separator + m_Subject;
                    // Blank lines separate the body's parts; each part is decoded on its own and
                    // written in order.
                    m_bodyEntities = mimePart.m_encodedData.split("\r\n\r\n");

                    /*
                     * Decode the Base64 encoded parts of the body into the
                     * file.
                     */

                    int j;
                    OutputStream fos = null;
                    try {
                        // Opened in append mode, so bytes go after any existing content of a file
                        // with the same name.
                        fos = new FileOutputStream(filePath, true);
                        for (j = 0; j < m_bodyEntities.length; j++) {
                            byte[] tempData;
                            try {
                                // A part that is not valid Base64 throws and is skipped, so only
                                // decodable parts reach the file.
                                tempData = Base64.decode(m_bodyEntities[j],
                                        Base64.DEFAULT);

                                if (tempData != null) {
                                    fos.write(tempData);
                                }
                            } catch (Exception e) {

                            }
                        }
                        // The file is complete and closed before its path is recorded in the
                        // databases.
                        fos.flush();
                        fos.close();

                        /* Update MESSAGE DB */
                        MessagesRepositoryInterface messagesRepositoryInterface = new MessagesRepositoryInterface(
                                context);
                        // Reads the stored file_name for this UID before it is overwritten,
                        // because the call log update receives both the old value and the new one.
                        Cursor voicemailFileName = messagesRepositoryInterface
                                .getMessageVoicemailURI(Integer.valueOf(uid));
                        String voiceMailUrl;
                        try {
                            voicemailFileName.moveToNext();
                            voiceMailUrl = voicemailFileName
                                    .getString(voicemailFileName.getColumnIndex("file_name"));
                        } finally {
                            voicemailFileName.close();
                        }
                        // The new value is the UID, a space, then the path; UID 42 gives "42
                        // <cache dir>/1000.mp3", and the same string goes to the call log.
                        messagesRepositoryInterface.updateVoicemailURI(
                                Integer.valueOf(uid), uid + " " + filePath);

                        /* Update Call Log DB */
                        CallLogWriter.update(
                                CallLog.Calls.VOICEMAIL_TYPE,
                                date_format, uid + " " + filePath, voiceMailUrl);

                        /*
                         * Removing the message from progress list as it is already
                         * downloaded.
                         */
                        if (Constants.downloadingMessages.containsKey(uid)) {
                            Constants.downloadingMessages.remove(uid);
                        }

                        // Success returns here after the UID has left the downloading map.
                        return;

                    } catch (Exception e) {
                        // File or database failures are logged, and the UID still leaves the
                        // downloading map so it is not kept as in progress.
                        Log.e("ImapMessageStore", "Failed to save voicemail " + uid, e);
                        if (Constants.downloadingMessages.containsKey(uid)) {
                            Constants.downloadingMessages.remove(uid);
                        }
                    }
                } catch (Exception e) {

                    /**
                     * Failed to download
                     * Remove the uid of the message from downloading from map
                     * */
                    if (Constants.downloadingMessages.containsKey(uid)) {
                        // Parsing failures end here. uid is already set by this point, so the same
                        // map cleanup applies.
                        Constants.downloadingMessages.remove(uid);
                    }
                }

            }
        }
    }

}
