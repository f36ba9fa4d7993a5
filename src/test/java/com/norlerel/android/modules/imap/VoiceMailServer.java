package com.norlerel.android.modules.imap;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.icegreen.greenmail.store.FolderException;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.norlerel.android.modules.ModulesService;
import com.norlerel.android.settings.ClientSettingsInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * The voicemail server on this machine (GreenMail in-process) at the address, port and account that
 * the vVoiceMail settings name, for the tests and the start. A voicemail reaches it as a caller's
 * would: a MIME message with a WAV attachment delivered to the Inbox.
 */
public class VoiceMailServer {
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private final GreenMail greenMail;
    private final GreenMailUser user;

    public VoiceMailServer() {
        SERVICES.clear();
        // the device plays any audio file as long as the file says
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                playLength(new java.io.File(android.net.Uri.parse(path(source)).getPath())), 0));
        greenMail = new GreenMail(new ServerSetup(ClientSettingsInterface.vVoiceMail.getImapClientmStorePort(),
                ClientSettingsInterface.vVoiceMail.getImapClientmStoreAddr(), ServerSetup.PROTOCOL_IMAP));
        greenMail.start();
        user = greenMail.setUser("voicemail@localhost", ClientSettingsInterface.vVoiceMail.getImapClientID(),
                ClientSettingsInterface.vVoiceMail.getImapClientPassword());
    }

    private static String path(org.robolectric.shadows.util.DataSource source) {
        try {
            java.lang.reflect.Field name = source.getClass().getDeclaredField("dataSource");
            name.setAccessible(true);
            return (String) name.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The play length (ms) of an audio file: a WAV's from its data size and byte rate, an AMR's from
     * its frames (20 ms each); any other file as 8 kHz 16-bit mono, 16 bytes a millisecond.
     */
    static int playLength(java.io.File file) {
        byte[] b;
        try {
            b = java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            return 0;
        }
        ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        if (b.length >= 12 && new String(b, 0, 4).equals("RIFF"))
            for (int at = 12; at + 8 <= b.length; at += 8 + le.getInt(at + 4))
                if (new String(b, at, 4).equals("data"))
                    return (int) (le.getInt(at + 4) * 1000L / le.getInt(28));
        if (b.length >= 6 && new String(b, 0, 6).equals("#!AMR\n")) {
            // an AMR-NB frame: its header byte, then the bytes of its mode
            int[] sizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
            int frames = 0;
            for (int at = 6; at < b.length; at += 1 + sizes[(b[at] >> 3) & 0x0f])
                frames++;
            return frames * 20;
        }
        return b.length / 16;
    }

    /** A voicemail of the given seconds from number, left at time (ms). */
    public void deliver(String number, int seconds, long time) throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(number + "@vvm.localhost");
        m.setRecipients(Message.RecipientType.TO, "voicemail@localhost");
        m.setSubject("Voice message from " + number);
        m.setSentDate(new Date(time));
        MimeBodyPart text = new MimeBodyPart();
        text.setText("Voice message from " + number);
        MimeBodyPart audio = new MimeBodyPart();
        audio.setContent(wav(seconds), "audio/wav");
        audio.setFileName("voicemail.wav");
        audio.setHeader("X-Content-Duration", String.valueOf(seconds));
        m.setContent(new MimeMultipart(text, audio));
        user.deliver(m);
    }

    private static byte[] wav(int seconds) {
        int data = seconds * 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        return b.array();
    }

    /** The messages of a folder of the mailbox, null when there is no such folder. */
    public List<MimeMessage> messages(String folder) throws FolderException {
        MailFolder f = greenMail.getManagers().getImapHostManager().getFolder(user, folder);
        if (f == null)
            return null;
        List<MimeMessage> all = new ArrayList<>();
        for (StoredMessage s : f.getMessages())
            all.add(s.getMimeMessage());
        return all;
    }

    /** How many messages of the folder the client marked seen. */
    public int seen(String folder) throws FolderException {
        int seen = 0;
        for (StoredMessage s : greenMail.getManagers().getImapHostManager().getFolder(user, folder).getMessages())
            if (s.isSet(jakarta.mail.Flags.Flag.SEEN))
                seen++;
        return seen;
    }

    public void stop() {
        greenMail.stop();
    }

    /** Runs what is due on every thread: the main looper, ModulesService's requests, the worker loopers. */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        long deadline = System.currentTimeMillis() + 10000;
        for (int round = 0; round < 20; round++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            boolean more = false;
            Intent next;
            while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
                String name = next.getComponent().getClassName();
                if (!name.equals(ModulesService.class.getName()))
                    continue;
                ServiceController<? extends Service> s = SERVICES.get(name);
                try {
                    if (s == null)
                        SERVICES.put(name, s = Robolectric.buildService(
                                Class.forName(name).asSubclass(Service.class), next).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                s.withIntent(next).startCommand(0, 1);
                more = true;
            }
            for (Looper looper : ShadowLooper.getAllLoopers())
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
                    Shadows.shadowOf(looper).idle();
            if (!more && Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                // the worker threads of loaders: what they find comes back on the main looper
                if (!busy() || System.currentTimeMillis() > deadline)
                    break;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                round--;
            }
        }
    }

    /** Whether the thread pools of async tasks and loaders still have work. */
    public static boolean busy() {
        try {
            for (String name : new String[] {"android.os.AsyncTask", "android.support.v4.content.ModernAsyncTask"}) {
                java.lang.reflect.Field f = Class.forName(name).getDeclaredField("THREAD_POOL_EXECUTOR");
                f.setAccessible(true);
                java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                    return true;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }
}
