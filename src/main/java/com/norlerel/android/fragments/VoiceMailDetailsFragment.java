/*
 * Lists one caller's voicemails from the CallLog provider through a CursorLoader and lets a row
 * open the media player. The loader starts in onActivityCreated, after the adapter exists, and
 * each finished load swaps its cursor into the adapter. A loader reset swaps in null so the
 * adapter stops using the old cursor. Rows use this fragment as their click listener and carry an
 * Integer tag that the adapter turns into an audio file path.
 */
package com.norlerel.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.norlerel.android.activity.VoiceMailMediaPlayerActivity;
import com.norlerel.android.adapter.VoiceMailDetailsAdapter;
import com.norlerel.android.calllog.CallLog;

import java.io.File;

/**
 * The voicemails of one caller (the number of the host activity's intent, under
 * VoiceMailMediaPlayerActivity.EXTRA_NUMBER), newest first; a row's play button opens the player.
 */
public class VoiceMailDetailsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private VoiceMailDetailsAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new VoiceMailDetailsAdapter(getActivity(), this);
        setListAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A missing extra becomes the text "null" through String.valueOf, so the selection
        // compares against that text instead of receiving a null argument.
        String number = getActivity().getIntent().getStringExtra(VoiceMailMediaPlayerActivity.EXTRA_NUMBER);
        return new CursorLoader(getActivity(), CallLog.Calls.CONTENT_URI,
                new String[] { "_id", "duration", "date", "voicemail_uri" },
                "type=? AND number=?", new String[] { String.valueOf(CallLog.Calls.VOICEMAIL_TYPE), String.valueOf(number) }, "date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View v) {
        // Empty or missing paths are ignored, so a voicemail without a stored file does nothing
        // when clicked.
        String path = mAdapter.getAudioFilePath((Integer) v.getTag());
        if (!TextUtils.isEmpty(path)) {
            Intent player = new Intent(getActivity(), VoiceMailMediaPlayerActivity.class);
            // The caller's extras, including the number, are passed on to the player, and the
            // audio file goes in as the intent's data URI.
            player.putExtras(getActivity().getIntent());
            player.setData(Uri.fromFile(new File(path)));
            startActivity(player);
        }
    }
}
