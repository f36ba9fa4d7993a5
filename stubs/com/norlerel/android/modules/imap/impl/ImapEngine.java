/*
 * Carries out each IMAP request with Jakarta Mail on a fresh store connection built from the
 * settings that configure stored, closes that store in a finally block, and reports one result
 * code, with any data, through the adapter's matching callback. of() keeps one engine per adapter
 * in a synchronized weak map, and exit() drops it. Fetched messages become ImapMsg objects whose
 * attachment parts are saved under the local folder as uid_name; each one goes to saveImapMessage
 * before the confirmation is sent. error() turns a failure into a code, first checking the whole
 * cause chain for a ConnectException.
 */
package com.norlerel.android.modules.imap.impl;

import jakarta.mail.Address;
import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.FolderNotFoundException;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.eclipse.angus.mail.imap.AppendUID;
import org.eclipse.angus.mail.imap.IMAPFolder;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * Stand-in for the native IMAP engine behind ImapAdapter's native methods, which can't be had.
 * Each request is carried out with Jakarta Mail against the IMAP server that configureReqJni named
 * and answered through ImapAdapter's callbacks with what the server returned. Arguments are read
 * as the callers (ImapModuleImpl) pass them.
 * The voicemail PIN is kept on the server as the subject "PIN n" of the one message of the
 * folder "TUI"; greetings are appended to the folder the caller names.
 */
public class ImapEngine {
    private static final Map<ImapAdapter, ImapEngine> ENGINES = Collections.synchronizedMap(new WeakHashMap<ImapAdapter, ImapEngine>());
    private static final String PIN_FOLDER = "TUI";

    private final ImapAdapter mAdapter;
    private String mLogin, mPassword, mServer, mLocalFolder;
    private int mPort;
    private boolean mTls;

    private ImapEngine(ImapAdapter adapter) {
        mAdapter = adapter;
    }

    public static ImapEngine of(ImapAdapter adapter) {
        synchronized (ENGINES) {
            ImapEngine engine = ENGINES.get(adapter);
            if (engine == null)
                ENGINES.put(adapter, engine = new ImapEngine(adapter));
            return engine;
        }
    }

    public void exit() {
        ENGINES.remove(mAdapter);
    }

    public void configure(String login, String password, String server, int port, boolean tls, String localFolder, String auth) {
        mLogin = login;
        mPassword = password;
        mServer = server;
        mPort = port;
        mTls = tls;
        mLocalFolder = localFolder;
        mAdapter.configureCnfJni(ImapAdapter.IMAP_SUCCESS);
    }

    public void login(String login, String password, String auth) {
        if (login != null) {
            mLogin = login;
            mPassword = password;
        }
        int err = ImapAdapter.IMAP_SUCCESS;
        try {
            connect().close();
        } catch (Exception e) {
            err = error(e);
        }
        mAdapter.usrLoginCnfJni(err);
    }

    public void logout(String auth) {
        mAdapter.logoutCnfJni(ImapAdapter.IMAP_SUCCESS);
    }

    public void getFolderList(String rootFolder, String auth) {
        List<Folder> folders = new ArrayList<Folder>();
        int err = ImapAdapter.IMAP_SUCCESS;
        Store store = null;
        int n = 0;
        String[] names = new String[0], paths = names;
        boolean[] selectable = new boolean[0], children = selectable, marked = selectable;
        int[] counts = new int[0];
        try {
            store = connect();
            Folder root = rootFolder == null || rootFolder.isEmpty() ? store.getDefaultFolder() : store.getFolder(rootFolder);
            folders.addAll(Arrays.asList(root.list("*")));
            n = folders.size();
            names = new String[n]; paths = new String[n];
            selectable = new boolean[n]; children = new boolean[n]; marked = new boolean[n];
            counts = new int[n];
            for (int i = 0; i < n; i++) {
                IMAPFolder f = (IMAPFolder) folders.get(i);
                List<String> attributes = Arrays.asList(f.getAttributes());
                names[i] = f.getName();
                paths[i] = f.getFullName();
                selectable[i] = (f.getType() & Folder.HOLDS_MESSAGES) != 0;
                children[i] = attributes.contains("\\HasChildren");
                marked[i] = attributes.contains("\\Marked");
                counts[i] = selectable[i] ? f.getMessageCount() : 0;
            }
        } catch (Exception e) {
            err = error(e);
            n = 0;
        } finally {
            close(store);
        }
        mAdapter.getFolderListConfJni(err, n, names, paths, selectable, children, marked, counts);
    }

    public void getAllMessages(String folderName, int beginUid, int endUid, String auth) {
        List<ImapMsg> list = new ArrayList<ImapMsg>();
        int err = ImapAdapter.IMAP_SUCCESS;
        Store store = null;
        try {
            store = connect();
            Folder folder = open(store, folderName, Folder.READ_ONLY);
            Message[] messages = ((UIDFolder) folder).getMessagesByUID(Math.max(beginUid, 1),
                    endUid <= 0 ? UIDFolder.LASTUID : endUid);
            for (Message m : messages) {
                ImapMsg msg = toImapMsg(folderName, (UIDFolder) folder, m);
                mAdapter.saveImapMessage(msg);
                list.add(msg);
            }
            if (list.isEmpty())
                err = ImapAdapter.IMAP_MESSSAGE_COUNT_ZERO;
        } catch (Exception e) {
            err = error(e);
        } finally {
            close(store);
        }
        mAdapter.getAllMessagesCnfJni(err, list.size(), list.toArray(new ImapMsg[0]));
    }

    public void getMessage(String folderName, int seqNum, int uid, String auth) {
        int err = ImapAdapter.IMAP_SUCCESS;
        ImapMsg msg = null;
        Store store = null;
        try {
            store = connect();
            Folder folder = open(store, folderName, Folder.READ_ONLY);
            Message m = find(folder, seqNum, uid);
            if (m == null) {
                err = ImapAdapter.IMAP_MESSSAGE_NOT_FOUND;
            } else {
                msg = toImapMsg(folderName, (UIDFolder) folder, m);
                mAdapter.saveImapMessage(msg);
            }
        } catch (Exception e) {
            err = error(e);
        } finally {
            close(store);
        }
        mAdapter.getMessageCnfJni(err, seqNum, uid, uid, msg);
    }

    public void deleteMessage(String folderName, int seqNum, int uid, String auth) {
        int err = ImapAdapter.IMAP_SUCCESS;
        Store store = null;
        try {
            store = connect();
            Folder folder = open(store, folderName, Folder.READ_WRITE);
            Message m = find(folder, seqNum, uid);
            if (m == null) {
                err = ImapAdapter.IMAP_MESSSAGE_NOT_FOUND;
            } else {
                m.setFlag(Flags.Flag.DELETED, true);
                folder.close(true);
            }
        } catch (Exception e) {
            err = error(e);
        } finally {
            close(store);
        }
        mAdapter.deleteMessageCnfJni(err, folderName, seqNum, uid);
    }

    public void setFlags(String folderName, int flags, int seqNum, int uid, long requestId, String auth) {
        int err = ImapAdapter.IMAP_SUCCESS;
        Store store = null;
        try {
            store = connect();
            Folder folder = open(store, folderName, Folder.READ_WRITE);
            Message m = find(folder, seqNum, uid);
            if (m == null) {
                err = ImapAdapter.IMAP_MESSSAGE_NOT_FOUND;
            } else {
                m.setFlags(toFlags(flags), true);
            }
        } catch (Exception e) {
            err = error(e);
        } finally {
            close(store);
        }
        mAdapter.SetMsgFlagsCnfJni(err, seqNum, uid, requestId);
    }

    public void changePin(int newPin, int oldPin, long requestId, String auth) {
        int err = ImapAdapter.IMAP_SUCCESS;
        Store store = null;
        try {
            store = connect();
            Folder folder = store.getFolder(PIN_FOLDER);
            if (!folder.exists())
                folder.create(Folder.HOLDS_MESSAGES);
            folder.open(Folder.READ_WRITE);
            Message[] stored = folder.getMessages();
            if (stored.length > 0 && !("PIN " + oldPin).equals(stored[0].getSubject())) {
                err = ImapAdapter.IMAP_AUTHENTICATION_ERROR;
            } else {
                MimeMessage pin = new MimeMessage(Session.getInstance(new Properties()));
                pin.setSubject("PIN " + newPin);
                pin.setText("");
                folder.appendMessages(new Message[] { pin });
                for (Message m : stored)
                    m.setFlag(Flags.Flag.DELETED, true);
                folder.close(true);
            }
        } catch (Exception e) {
            err = error(e);
        } finally {
            close(store);
        }
        mAdapter.SetVMPinNumberCnfJni(err, newPin, requestId);
    }

    public void sendGreeting(String folderName, String to, String from, String subject, long date, String text,
                             String fileName, String mediaType, String description, int duration, int callerUid, String auth) {
        int err = ImapAdapter.IMAP_SUCCESS;
        int uid = 0;
        Store store = null;
        try {
            MimeMessage greeting = new MimeMessage(Session.getInstance(new Properties()));
            if (to != null)
                greeting.setHeader("To", to);
            if (from != null)
                greeting.setHeader("From", from);
            greeting.setSubject(subject);
            greeting.setSentDate(new Date(date));
            greeting.setHeader("X-Content-Duration", String.valueOf(duration));
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text == null ? "" : text, "UTF-8");
            MimeBodyPart audio = new MimeBodyPart();
            audio.attachFile(new File(fileName), mediaType, "base64");
            audio.setDescription(description);
            greeting.setContent(new MimeMultipart(body, audio));
            greeting.saveChanges();

            store = connect();
            IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
            if (!folder.exists())
                folder.create(Folder.HOLDS_MESSAGES);
            AppendUID[] appended = folder.appendUIDMessages(new Message[] { greeting });
            if (appended.length > 0 && appended[0] != null)
                uid = (int) appended[0].uid;
        } catch (Exception e) {
            err = e instanceof IOException ? ImapAdapter.IMAP_FILESYSTEM_ERROR : error(e);
        } finally {
            close(store);
        }
        mAdapter.sendGreetingCnfJni(err, uid, callerUid, 0);
    }

    private Store connect() throws MessagingException {
        String protocol = mTls ? "imaps" : "imap";
        Properties props = new Properties();
        props.put("mail." + protocol + ".connectiontimeout", "10000");
        props.put("mail." + protocol + ".timeout", "10000");
        props.put("mail." + protocol + ".peek", "true");
        Store store = Session.getInstance(props).getStore(protocol);
        store.connect(mServer, mPort, mLogin, mPassword);
        return store;
    }

    private static Folder open(Store store, String name, int mode) throws MessagingException {
        Folder folder = store.getFolder("inbox".equalsIgnoreCase(name) ? "INBOX" : name);
        folder.open(mode);
        return folder;
    }

    private static Message find(Folder folder, int seqNum, int uid) throws MessagingException {
        if (uid > 0)
            return ((UIDFolder) folder).getMessageByUID(uid);
        return seqNum > 0 && seqNum <= folder.getMessageCount() ? folder.getMessage(seqNum) : null;
    }

    private static void close(Store store) {
        try {
            if (store != null)
                store.close();
        } catch (MessagingException ignored) {
        }
    }

    /** The engine's error codes for what the server or the connection answered. */
    private static int error(Exception e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ConnectException)
                return ImapAdapter.IMAP_COULDNT_CONNECT;
        }
        if (e instanceof AuthenticationFailedException)
            return ImapAdapter.IMAP_AUTHENTICATION_ERROR;
        if (e instanceof FolderNotFoundException)
            return ImapAdapter.IMAP_INVALID_INPUT;
        if (e instanceof IOException)
            return ImapAdapter.IMAP_READ_ERROR;
        return ImapAdapter.IMAP_COMMAND_ERROR;
    }

    private static Flags toFlags(int bits) {
        Flags flags = new Flags();
        if ((bits & 0x01) != 0) flags.add(Flags.Flag.SEEN);
        if ((bits & 0x04) != 0) flags.add(Flags.Flag.DELETED);
        if ((bits & 0x08) != 0) flags.add(Flags.Flag.ANSWERED);
        if ((bits & 0x10) != 0) flags.add(Flags.Flag.FLAGGED);
        if ((bits & 0x20) != 0) flags.add("$Forwarded");
        if ((bits & 0x40) != 0) flags.add(Flags.Flag.DRAFT);
        return flags;
    }

    /** One server message as the native engine hands it up; audio parts are saved to the local folder. */
    private ImapMsg toImapMsg(String folderName, UIDFolder folder, Message m) throws MessagingException, IOException {
        int uid = (int) folder.getUID(m);
        boolean greeting = folderName != null && folderName.toLowerCase().startsWith("greeting");
        List<ImapMsgAttachment> attachments = new ArrayList<ImapMsgAttachment>();
        StringBuilder text = new StringBuilder();
        collect(m, uid, attachments, text);
        Flags flags = m.getFlags();
        int flag = flags.contains(Flags.Flag.SEEN) ? 0x01 : flags.contains(Flags.Flag.RECENT) ? 0x02 : 0x00;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = m.getSentDate() != null ? m.getSentDate() : m.getReceivedDate();
        String[] messageId = m.getHeader("Message-ID");
        return new ImapMsg(bytes(folderName), bytes(first(m.getRecipients(Message.RecipientType.TO))), bytes(first(m.getFrom())),
                bytes(m.getSubject()), bytes(date == null ? null : iso.format(date)), bytes(messageId == null ? null : messageId[0]),
                null, null, null, null, bytes(text.toString()), text.length(), m.getMessageNumber(), m.isExpunged(),
                greeting, uid, 0, greeting ? 1 : 0, flag, attachments.size(),
                attachments.toArray(new ImapMsgAttachment[0]));
    }

    private void collect(Part part, int uid, List<ImapMsgAttachment> attachments, StringBuilder text) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++)
                collect(multipart.getBodyPart(i), uid, attachments, text);
        } else if (part.isMimeType("text/plain") && part.getFileName() == null) {
            text.append(part.getContent());
        } else if (part instanceof MimeBodyPart) {
            String name = part.getFileName() == null ? "voicemail" : new File(part.getFileName()).getName();
            File file = new File(mLocalFolder, uid + "_" + name);
            file.getParentFile().mkdirs();
            if (!file.exists())
                ((MimeBodyPart) part).saveFile(file);
            String[] duration = part.getHeader("X-Content-Duration");
            attachments.add(new ImapMsgAttachment(null, (int) file.length(), part.getContentType(),
                    ((MimeBodyPart) part).getEncoding(), duration == null ? 0 : Integer.parseInt(duration[0].trim()),
                    file.getAbsolutePath()));
        }
    }

    private static String first(Address[] addresses) {
        if (addresses == null || addresses.length == 0)
            return null;
        return addresses[0] instanceof InternetAddress ? ((InternetAddress) addresses[0]).getAddress() : addresses[0].toString();
    }

    private static byte[] bytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }
}
