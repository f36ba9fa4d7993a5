/*
 * Checks the Voice Mail tab inside MainTabActivity against a VoiceMailServer holding two messages.
 * Opening the activity with the intent from FgVoIP.createVvmUpdateIntent is expected to select tab
 * 3, which fetches the mailbox and shows the message count on that tab's badge. Invalidating the
 * options menu again makes the tab report the messages as seen and hide the badge.
 * VoiceMailServer.settle() follows each step so the server's replies have arrived before the
 * checks.
 */
package com.norlerel.android.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.modules.imap.VoiceMailServer;
import com.norlerel.android.rcs.activities.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Voice Mail tab as MainTabActivity hosts it: the voicemail notification, the badge, the read state. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailInMainTabTest {
    /**
     * Created fresh for each test and stopped in tearDown.
     */
    private VoiceMailServer server;

    @Before
    public void setUp() throws Exception {
        // The contacts provider is installed before the activity is built.
        com.android.providers.contacts.DeviceContacts.install();
        server = new VoiceMailServer();
        long now = System.currentTimeMillis();
        server.deliver("5550101", 4, now - 3600_000);
        server.deliver("5550102", 2, now - 60_000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String badge(MainTabActivity main) {
        // Tab index 3 holds the Voice Mail tab, and its badge lives in the tab's custom view.
        TextView badge = (TextView) main.getSupportActionBar().getTabAt(3).getCustomView().findViewById(R.id.tab_badge);
        // A hidden badge reads as "", so leftover text on an invisible view cannot pass the check.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void theVoicemailNotificationOpensTheTabWhichFetchesCountsThenMarksThemSeen() throws Exception {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Startup traffic to the server is settled before the notification intent is delivered.
        VoiceMailServer.settle();
        // the notification's tap (MessagingService): the Voice Mail tab, which fetches the mailbox
        controller.newIntent(FgVoIP.createVvmUpdateIntent());
        VoiceMailServer.settle();
        MainTabActivity main = controller.get();
        assertEquals(3, main.getSupportActionBar().getSelectedNavigationIndex());
        // The badge shows "2", one for each delivered message.
        assertEquals("2", badge(main));

        // shown again, the tab tells the server the voicemails were seen and clears the badge
        main.supportInvalidateOptionsMenu();
        VoiceMailServer.settle();
        assertEquals("", badge(main));
        // The server must have recorded both messages as seen.
        assertEquals(2, server.seen("INBOX"));
    }
}
