/*
 * Exercises the visual voicemail settings screen against a local VoiceMailServer created before
 * each test and stopped after it. PIN changes go through a dialog, and a recorded greeting is
 * uploaded and can be played back. VoiceMailServer.settle follows each action that reaches the
 * server, before the asserts read the screen, toasts, settings or stored messages.
 */
package com.norlerel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.modules.imap.VoiceMailServer;
import com.norlerel.android.settings.ClientSettingsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

@RunWith(RobolectricTestRunner.class)
public class VVMSettingsActivityTest {
    private VoiceMailServer server;
    private VVMSettingsActivity settings;

    @Before
    public void setUp() {
        server = new VoiceMailServer();
        settings = Robolectric.buildActivity(VVMSettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPinChangeIsConfirmedByTheServerAndTheNewPinShows() throws Exception {
        TextView pin = (TextView) settings.findViewById(R.id.vvmPinChange);
        // Label and PIN are separated by four spaces; 1234 is the starting PIN.
        assertEquals("Voicemail PIN change    1234", pin.getText().toString());
        pin.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("4321");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VoiceMailServer.settle();

        assertEquals("Voicemail PIN change    4321", pin.getText().toString());
        assertEquals(4321, ClientSettingsInterface.vVoiceMail.getImapPinNumber());
        // The server's TUI folder receives a message whose subject carries the new PIN.
        assertEquals("PIN 4321", server.messages("TUI").get(0).getSubject());
    }

    @Test
    public void anEmptyPinIsRefusedAndTheOldPinStays() throws Exception {
        TextView pin = (TextView) settings.findViewById(R.id.vvmPinChange);
        pin.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VoiceMailServer.settle();

        assertEquals("Your voicemail PIN change has been failed.", ShadowToast.getTextOfLatestToast());
        // An empty entry shows the failure toast and leaves the stored PIN at 1234.
        assertEquals(1234, ClientSettingsInterface.vVoiceMail.getImapPinNumber());
    }

    /** Two seconds recorded on the greeting screen, then stopped; returns the screen. */
    private android.view.View recordGreeting() throws Exception {
        android.view.View greeting = settings.getSupportFragmentManager().findFragmentById(R.id.record_message).getView();
        greeting.findViewById(R.id.record).performClick();
        // Two seconds of main-looper clock between record and stop set the recording length that
        // the playback test measures.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        greeting.findViewById(R.id.stop).performClick();
        VoiceMailServer.settle();
        return greeting;
    }

    @Test
    public void aRecordedGreetingIsUploadedToTheGreetingsFolder() throws Exception {
        android.view.View greeting = recordGreeting();

        assertEquals("Your Greeting has been successfully updated", ShadowToast.getTextOfLatestToast());
        MimeMessage uploaded = server.messages("Greetings").get(0);
        assertEquals("Auto Response Voice Mail", uploaded.getSubject());
        MimeMultipart parts = (MimeMultipart) uploaded.getContent();
        // Body part 1 is the audio attachment, checked by file name and by MIME type.
        assertEquals("lcarrier_vmail_w.3gpp", parts.getBodyPart(1).getFileName());
        assertTrue(parts.getBodyPart(1).isMimeType("audio/3gpp"));
    }

    @Test
    public void aRecordedGreetingPlaysToItsEnd() throws Exception {
        android.view.View greeting = recordGreeting();
        // Taken before the play click, so the measured time covers the whole playback.
        long started = android.os.SystemClock.uptimeMillis();
        greeting.findViewById(R.id.play).performClick();
        assertEquals(android.view.View.GONE, greeting.findViewById(R.id.play).getVisibility());

        // the progress bar is updated at each turn of the looper while the clock moves on
        for (int turn = 0; turn < 1000 && greeting.findViewById(R.id.play).getVisibility() != android.view.View.VISIBLE; turn++) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
        assertEquals(android.view.View.VISIBLE, greeting.findViewById(R.id.play).getVisibility());
        assertEquals(android.view.View.GONE, greeting.findViewById(R.id.stop).getVisibility());
        // as long as it was recorded (the looper's turns and frames add a little)
        long played = android.os.SystemClock.uptimeMillis() - started;
        // A two-second recording should play for at least 2000 ms and under 2500 ms.
        assertTrue("played for " + played + " ms", played >= 2000 && played < 2500);
    }
}
