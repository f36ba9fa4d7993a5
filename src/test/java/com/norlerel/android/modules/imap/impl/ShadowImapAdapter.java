/*
 * Robolectric shadow whose @Implementation methods replace ImapAdapter's native methods. Each one
 * forwards its arguments, unchanged and in the same order, to the ImapEngine that ImapEngine.of
 * returns for the real adapter object, under a shorter engine method name. Robolectric matches a
 * shadow method to the real method by name and parameter types, so these signatures must stay
 * identical to ImapAdapter's. The engine is looked up on every call instead of being kept in a
 * field, so each request goes to whatever ImapEngine.of returns for this adapter at that moment.
 */
package com.norlerel.android.modules.imap.impl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Binds ImapAdapter's native methods to the IMAP engine stand-in (stubs/ImapEngine), as loading
 * the native library would on a device. Registered for the tests and the start in
 * robolectric.properties.
 */
@Implements(ImapAdapter.class)
public class ShadowImapAdapter {
    /**
     * Robolectric injects the ImapAdapter instance that this shadow belongs to; it is the key used
     * for the engine lookup.
     */
    @RealObject
    private ImapAdapter adapter;

    private ImapEngine engine() {
        return ImapEngine.of(adapter);
    }

    /**
     * Does only the lookup and ignores the result, so whatever ImapEngine.of does for a new
     * adapter happens at init, before any request.
     */
    @Implementation
    protected void initJni() {
        engine();
    }

    @Implementation
    protected void exitJni() {
        engine().exit();
    }

    @Implementation
    protected void usrLoginReqJni(String login, String password, String auth) {
        engine().login(login, password, auth);
    }

    @Implementation
    protected void logoutReqJni(String auth) {
        engine().logout(auth);
    }

    @Implementation
    protected void getFolderListReqJni(String rootFolder, String auth) {
        engine().getFolderList(rootFolder, auth);
    }

    @Implementation
    protected void deleteMessageReqJni(String folderName, int seqNum, int uid, String auth) {
        engine().deleteMessage(folderName, seqNum, uid, auth);
    }

    @Implementation
    protected void getMessageReqJni(String folderName, int seqNum, int uid, String auth) {
        engine().getMessage(folderName, seqNum, uid, auth);
    }

    @Implementation
    protected void getAllMessagesReqJni(String folderName, int beginUid, int endUid, String auth) {
        engine().getAllMessages(folderName, beginUid, endUid, auth);
    }

    /**
     * The long requestId is passed through as a long, and flags stays ahead of seqNum and uid, as
     * in the native signature.
     */
    @Implementation
    protected void SetMsgFlagsReqJni(String folderName, int flags, int seqNum, int uid, long requestId, String auth) {
        engine().setFlags(folderName, flags, seqNum, uid, requestId, auth);
    }

    /**
     * newPin stays ahead of oldPin; swapping them here would swap the PINs that the engine sees.
     */
    @Implementation
    protected void SetVMPinChangeReqJni(int newPin, int oldPin, long requestId, String auth) {
        engine().changePin(newPin, oldPin, requestId, auth);
    }

    @Implementation
    protected void configureReqJni(String login, String password, String server, int port, boolean tls,
                                   String localFolder, String auth) {
        engine().configure(login, password, server, port, tls, localFolder, auth);
    }

    /**
     * All twelve greeting arguments, including auth, are forwarded in the order they were
     * declared.
     */
    @Implementation
    protected void sendGreetingReqJni(String folderName, String to, String from, String subject, long date,
                                      String text, String fileName, String mediaType, String description,
                                      int duration, int callerUid, String auth) {
        engine().sendGreeting(folderName, to, from, subject, date, text, fileName, mediaType, description,
                duration, callerUid, auth);
    }
}
