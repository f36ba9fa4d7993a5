/*
 * Lists the received audio/video mails from AudioVideoMailsRepositoryInterface as one text row per
 * item, in the repository's order. refresh re-reads the repository on every onResume and after
 * each delete, and keeps the read list in mItems. Each row's position is therefore also the index
 * into mItems for playing and into the repository's list for deleting. Playing hands the file to
 * whatever player the platform finds for its audio or video type.
 */
package com.norlerel.androidui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.AudioVideoMailsRepositoryInterface;
import com.mirilor.mobile.android.fgvoipcommon.AudioVideoMailsRepositoryInterface.AudioVideoMailItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the received audio/video mails and greetings, newest first. A tap plays one, a long press
 * deletes it with its file.
 */
public class AudioVideoMailIncoming extends Activity {

    private AudioVideoMailsRepositoryInterface mRepository;
    /**
     * The list behind the rows now shown; a row's position is its index here, so it must be
     * replaced whenever the adapter is.
     */
    private List<AudioVideoMailItem> mItems;
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.av_mails_title);
        setContentView(R.layout.audio_video_mail_incoming);
        mRepository = new AudioVideoMailsRepositoryInterface(this);
        mList = (ListView) findViewById(R.id.av_mails_list);
        // The empty view replaces the list whenever refresh finds no mails.
        mList.setEmptyView(findViewById(R.id.av_mails_empty));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(mItems.get(position));
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is passed to the repository as is, which works because refresh
                // builds the rows in the repository's own list order.
                mRepository.deleteOneItemAndContent(position);
                // Re-reading after the delete keeps mItems and the rows in step with the
                // repository; without it, later taps would index the old list.
                refresh();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate does not fill the list, so this first refresh, and later ones after returning
        // to the screen, pick up mails that arrived meanwhile.
        refresh();
    }

    private void refresh() {
        mItems = mRepository.getListOfAudioVideoMails();
        List<String> rows = new ArrayList<String>();
        for (AudioVideoMailItem item : mItems) {
            int kind;
            // A greeting flag of 1 picks the greeting labels, and a content type of 1 picks audio
            // over video within either pair.
            if (item.getThisIsGreeting() == 1) {
                kind = item.getContentType() == 1 ? R.string.av_greeting_record_audio : R.string.av_greeting_record_video;
            } else {
                kind = item.getContentType() == 1 ? R.string.av_mail_record_audio : R.string.av_mail_record_video;
            }
            // trim drops any spaces around the size text so the row ends cleanly after the last
            // comma.
            rows.add(getString(kind) + " from " + item.getSenderNumber() + ", " + item.getDateString() + ", "
                    + AudioVideoMailOutgoing.getSizeString(item.getContentSize()).trim());
        }
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void play(AudioVideoMailItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(item.getContentPath())),
                item.getContentType() == 1 ? "audio/*" : "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no player on the device: the row stays listed
        }
    }
}
