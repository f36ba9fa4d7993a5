/*
 * Drives the voicemail details screen end to end under Robolectric. A VoiceMailServer is loaded
 * with three messages from two callers, and the Voice Mail tab's fetch is run through
 * IMAPModuleIntentsClient. The test then opens the details activity for one caller, checks its
 * list and taps play on the newest row, then follows the started intent into the media player
 * activity. VoiceMailServer.settle() follows every step that sends work to the server, so each
 * assertion sees the finished result. A ShadowMediaPlayer create listener collects each
 * MediaPlayer that is built, so play and pause can be checked on the player object itself.
 */
package com.norlerel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.fragments.VoiceMailDetailsFragment;
import com.norlerel.android.modules.imap.IMAPModuleIntentsClient;
import com.norlerel.android.modules.imap.VoiceMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceMailDetailsActivityTest {
    /**
     * Created fresh for each test and stopped in tearDown.
     */
    private VoiceMailServer server;
    /**
     * Filled by the create listener in creation order, so the last element is the player built
     * most recently.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new VoiceMailServer();
        long now = System.currentTimeMillis();
        // Two of the three messages are from 5550101, one hour and one minute old, so that
        // caller's details list should hold two rows with the minute-old message first.
        server.deliver("5550101", 4, now - 3600_000);
        server.deliver("5550102", 2, now - 120_000);
        server.deliver("5550101", 3, now - 60_000);
        // Registered before any activity exists, so no player created during the test escapes the
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the Voice Mail tab's fetch
        new IMAPModuleIntentsClient(RuntimeEnvironment.getApplication()).getAllMessagesReqJni("Inbox", 1, 0, "sit");
        // Waits for the fetch to finish, so the messages are in place before the test body opens
        // the details screen.
        VoiceMailServer.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheCallersVoicemailsNewestFirstAndPlaysOneInThePlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceMailDetailsActivity.class)
                .putExtra(VoiceMailMediaPlayerActivity.EXTRA_NAME, "Bob")
                .putExtra(VoiceMailMediaPlayerActivity.EXTRA_NUMBER, "5550101");
        VoiceMailDetailsActivity details = Robolectric.buildActivity(VoiceMailDetailsActivity.class, intent).setup().get();
        // Settles again in case opening the details screen sent further requests to the server.
        VoiceMailServer.settle();
        ListView list = ((VoiceMailDetailsFragment) details.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        // Only the two messages from 5550101 are expected; the one from 5550102 must not appear.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        newest.findViewById(R.id.play_button).performClick();

        // The play tap does not play inline; it starts VoiceMailMediaPlayerActivity, whose intent
        // carries the audio file as its data URI.
        Intent play = Shadows.shadowOf(details).getNextStartedActivity();
        assertTrue(play.getData().getPath().endsWith("/3_voicemail.wav"));
        VoiceMailMediaPlayerActivity player = Robolectric.buildActivity(VoiceMailMediaPlayerActivity.class, play).setup().get();
        assertEquals("Bob", player.getSupportActionBar().getTitle());
        // The clicks are checked against the last created player, the one this activity built.
        player.findViewById(R.id.media_play).performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
        player.findViewById(R.id.media_pause).performClick();
        assertTrue(!players.get(players.size() - 1).isPlaying());
    }
}
