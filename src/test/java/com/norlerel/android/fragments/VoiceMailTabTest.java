/*
 * Tests the voicemail list fragment inside a bare FragmentActivity, against a VoiceMailServer
 * built fresh for each test. setUp delivers two messages of different ages, records every
 * MediaPlayer Robolectric creates, and attaches the fragment synchronously; tearDown stops the
 * server. Most tests first call refresh, which asks the fragment to reload, waits for the server,
 * then advances the main looper so the rows are laid out before row() reads them. Each test then
 * presses a row button, list item, menu item or dialog button and checks the list, toasts, started
 * intents, a call log provider or the server's INBOX.
 */
package com.norlerel.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.DeviceContacts;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.activity.VoiceMailDetailsActivity;
import com.norlerel.android.activity.VoiceMailMediaPlayerActivity;
import com.norlerel.android.calllog.CallLog;
import com.norlerel.android.common.CallManager;
import com.norlerel.android.modules.imap.IMAPModuleIntentsClient;
import com.norlerel.android.modules.imap.VoiceMailServer;
import com.norlerel.android.modules.imap.impl.ImapModuleImpl;
import com.norlerel.android.settings.ClientSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Voice Mail tab hosted in a plain activity, against the voicemail server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailTabTest {
    private VoiceMailServer server;
    private FragmentActivity host;
    private VoiceMailCallLogListFragment tab;
    /**
     * Filled by the ShadowMediaPlayer create listener set in setUp, so a test can reach the player
     * a dialog built; the newest player is always the last entry.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new VoiceMailServer();
        long now = System.currentTimeMillis();
        // One message is an hour old and the other a minute old, so a newest-first list puts
        // 5550102 at position 0 and 5550101 at position 1. The second argument matches the length
        // the player later shows: 2 becomes "0 min, 2 sec".
        server.deliver("5550101", 4, now - 3600_000);
        server.deliver("5550102", 2, now - 60_000);
        // The listener is set before the activity and fragment exist, so no player they create
        // goes unrecorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = new VoiceMailCallLogListFragment();
        // commitNow attaches the fragment before returning, so getView and getListView work on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Waits for the server work set off by attaching the fragment, so each test starts from a
        // quiet server.
        VoiceMailServer.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getChildAt only sees rows the list has laid out and returns null otherwise, so this is only
     * usable after refresh has idled the looper.
     */
    private View row(int position) {
        return tab.getListView().getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The order matters: onRefresh starts the fetch, settle waits for the server to answer, and
     * only then does idling the looper let the adapter rebuild the rows.
     */
    private void refresh() {
        tab.onRefresh();
        VoiceMailServer.settle();
        // the next frame lays the rows out
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void refreshListsTheMailboxNewestFirstAndATapPlaysTheMessage() {
        refresh();
        assertEquals(2, tab.getListView().getAdapter().getCount());
        assertEquals("5550102", text(row(0), R.id.list_item_title));
        assertEquals("5550101", text(row(1), R.id.list_item_title));
        // The pull-to-refresh spinner must be off once the load has finished.
        assertFalse(((SwipeRefreshLayout) tab.getView().findViewById(R.id.voicemail_pull_to_refresh_container)).isRefreshing());

        // Clicking position 0 opens the player dialog for the 5550102 message under the fragment
        // tag "dialog".
        tab.getListView().performItemClick(row(0), 0, 0);
        VoiceMailServer.settle();
        VVMPlayerDialogFragment player = (VVMPlayerDialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(player);
        // The 2-second message from setUp is shown as minutes and seconds.
        assertEquals("0 min, 2 sec", ((TextView) player.getView().findViewById(R.id.songDuration)).getText().toString());
        player.getView().findViewById(R.id.media_play).performClick();
        // The play button must start the player the dialog created, which is the last one the
        // create listener recorded.
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void closingThePlayerGivesTheSpeakerphoneBack() {
        refresh();
        android.media.AudioManager audio = (android.media.AudioManager) host.getSystemService(android.content.Context.AUDIO_SERVICE);
        tab.getListView().performItemClick(row(0), 0, 0);
        VoiceMailServer.settle();
        VVMPlayerDialogFragment player = (VVMPlayerDialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
        // The speakerphone is on while the player dialog is open.
        assertTrue(audio.isSpeakerphoneOn());
        player.dismiss();
        // Idling lets the dismissal callbacks run before the speakerphone is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void anEndedCallGoesToTheDevicesCallLogAndNotToTheTab() {
        DeviceContacts.install();
        // Call 1 goes through new, connected and ended in that order, as a real call would.
        CallManager.onNewCall(1, "5550177", true, false, null, 0);
        CallManager.onConnected(1);
        CallManager.onCallEnded(1);
        refresh();
        // Still only the two voicemails: the ended call added no row to the tab.
        assertEquals(2, tab.getListView().getAdapter().getCount());
        // This is the platform call log URI, not the app's CallLog class used in the delete test.
        Cursor c = host.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("5550177", c.getString(c.getColumnIndex("number")));
        c.close();
    }

    @Test
    public void deleteRemovesTheRowItsFileAndTheServerCopy() throws Exception {
        refresh();
        // Position 1 is the older message, from 5550101.
        View row = row(1);
        // The app's own call log row for this number holds, in voicemail_uri, the path of the
        // downloaded audio file.
        Cursor c = host.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number=?", new String[] { "5550101" }, null);
        assertTrue(c.moveToFirst());
        File audio = new File(c.getString(c.getColumnIndex("voicemail_uri")));
        c.close();
        assertTrue(audio.exists());

        // The delete button asks for confirmation first; the positive button of the newest alert
        // dialog confirms it.
        tab.onClick(row.findViewById(R.id.delete_button));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The server deletion runs asynchronously, so this polls up to 100 times at 20 ms (about 2
        // s) and stops as soon as the INBOX count changes.
        for (int i = 0; i < 100 && server.messages("INBOX").size() == 2; i++) {
            Thread.sleep(20);
            VoiceMailServer.settle();
        }
        assertEquals(1, server.messages("INBOX").size());
        // Only the newer message is left on the server.
        assertEquals("Voice message from 5550102", server.messages("INBOX").get(0).getSubject());
        // Deleting also removes the local audio file and the call log row.
        assertFalse(audio.exists());
        c = host.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number=?", new String[] { "5550101" }, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void refreshWithTheServerStoppedFailsAsTheModuleReportsIt() {
        // A one-element array lets the lambda write the result; -1 means the callback never came.
        final int[] error = { -1 };
        // A dynamic proxy stands in for ImapListener. It records only the first argument of
        // getAllMessagesCnfJni and returns null from every method.
        new IMAPModuleIntentsClient(host).registerListener((com.norlerel.android.modules.imap.IMAPModule.ImapListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { com.norlerel.android.modules.imap.IMAPModule.ImapListener.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getAllMessagesCnfJni"))
                        error[0] = (Integer) args[0];
                    return null;
                }));
        // Stopped before refreshing, so the fetch finds no server.
        server.stop();
        refresh();
        // The code the module reported is compared with 7.
        assertEquals(7, error[0]);
        // The static completion flag is set even though the fetch failed.
        assertTrue(ImapModuleImpl.isGetAllCompleted);
        assertEquals(0, tab.getListView().getAdapter().getCount());
        assertFalse(((SwipeRefreshLayout) tab.getView().findViewById(R.id.voicemail_pull_to_refresh_container)).isRefreshing());
    }

    @Test
    public void aRowCallsTheCallerBackOrMessagesThem() {
        refresh();
        tab.onClick(row(0).findViewById(R.id.call_button));
        // No login happens in this test, so calling back from a row only shows the not-logged-in
        // toast.
        assertEquals(host.getString(R.string.status_message_not_logged_in), ShadowToast.getTextOfLatestToast());

        // Overrides getMenuInfo to hand back the AdapterContextMenuInfo for position 1, as a
        // long-pressed row would, so the SMS item knows which row it is for.
        RoboMenuItem sms = new RoboMenuItem(R.id.menu_sms) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row(1), 1, 0);
            }
        };
        tab.onContextItemSelected(sms);
        Intent conversation = Shadows.shadowOf(host).getNextStartedActivity();
        // The intent's URI is the assertion message, so a failure shows what was started.
        assertTrue(conversation.toUri(0), conversation.toUri(0).contains("5550101"));
    }

    @Test
    public void wifiOnlyDownloadModeDoesNotFetchOverMobileData() {
        // Writes download mode 1 into the VVM settings provider before the refresh reads it.
        ContentValues mode = new ContentValues();
        mode.put(ClientSettings.VVMSettings.VVM_DOWNLOAD_MODE, 1);
        host.getContentResolver().update(ClientSettings.VVMSettings.CONTENT_URI, mode, null, null);
        refresh();
        assertEquals("Modify voice mail download option to cellular data network from Settings.", ShadowToast.getTextOfLatestToast());
        // Nothing is fetched, yet the get-all cycle is still marked complete.
        assertEquals(0, tab.getListView().getAdapter().getCount());
        assertTrue(ImapModuleImpl.isGetAllCompleted);
    }

    @Test
    public void theMenusConferenceTakesTheNumbersPickedBackToTheTab() {
        // The conference item starts the contact picker, and the test then plays its result back.
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_conference));
        // the picker's result comes back to the tab by the request code the activity gave it
        Intent picker = Shadows.shadowOf(host).getNextStartedActivity();
        ArrayList<String> numbers = new ArrayList<>(java.util.Arrays.asList("5550131", "5550132"));
        Shadows.shadowOf(host).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS", numbers));
        // Without a login the conference cannot start, and the same toast is shown.
        assertEquals(host.getString(R.string.status_message_not_logged_in), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowsPlayButtonOpensTheCallersVoicemails() {
        refresh();
        // A row's play button opens the details screen for that caller, not the player dialog.
        tab.onClick(row(0).findViewById(R.id.play_button));
        Intent details = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(VoiceMailDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5550102", details.getStringExtra(VoiceMailMediaPlayerActivity.EXTRA_NUMBER));
    }
}
