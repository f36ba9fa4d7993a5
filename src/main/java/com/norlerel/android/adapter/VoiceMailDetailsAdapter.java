/*
 * Shows voicemail entries from a call-log cursor, one row per message with an icon, duration, time
 * and, when early call actions are enabled, a play button. newView caches the widgets in a
 * CallDetailsListItemView tag and wires the play button to the listener given to the constructor.
 * bindView fills those widgets and stores the row position in the button's tag. The listener can
 * then pass that position to getAudioFilePath, which reads the voicemail_uri column and leaves the
 * cursor where it was.
 */
package com.norlerel.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;

public class VoiceMailDetailsAdapter extends ResourceCursorAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "CallDetailsAdapter";

    private View.OnClickListener mClickListener = null;

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

	CallDetailsListItemView callList = (CallDetailsListItemView)view.getTag();
	String duration = "";
	// CallLog.Calls.DURATION is in seconds.
	long duration_long = cursor.getLong(cursor
		.getColumnIndex(CallLog.Calls.DURATION));
	String duration_s = MingleUtils.Date.getElapsedTime(duration_long);

	callList.callTypeIcon.setImageResource(R.drawable.ic_bar_voicemail_active);
	callList.callTypeIcon.setContentDescription(mContext.getString(R.string.cd_call_log_icon_incoming));

	// A zero duration shows the canceled label both as text and as the spoken description;
	// otherwise the elapsed time is shown and a longer spoken form is built from it.
	if (duration_long == 0) {
		duration_s = mContext.getString(R.string.call_details_canceled);
		duration = duration_s;
	}
	else
	{
	    	duration = mContext.getString(R.string.cd_call_details_duration, MingleUtils.Accessibility.getAccessibilityTime(duration_s));
	}

	callList.durationView.setText(duration_s);
	callList.durationView.setContentDescription(duration);

	String date = MingleUtils.Date
		.getTime(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
	callList.callTimeView.setText(date);
	callList.callTimeView.setContentDescription(mContext.getString(R.string.cd_call_details_call_time, MingleUtils.Accessibility.getAccessibilityTime(date)));

	// newView looks up the play button only when this same flag is on, so the button is touched
	// here only then.
	if (FgVoIP.getInstance().featureCallEarlyActions()) {
	    final String voicemailUri = cursor
		    .getString(cursor
			    .getColumnIndex("voicemail_uri"));

	    if (!TextUtils.isEmpty(voicemailUri)) {

		// The URI text picks the icon: any URI containing Whisper gets the whisper icon, and all
		// others get the shout icon.
		if(voicemailUri.contains("Whisper"))
		{
		    callList.playButton.setImageResource(R.drawable.ic_whisper_play);
		}
		else
		{
		    callList.playButton.setImageResource(R.drawable.ic_shout_play);
		}
		
		callList.playButton.setVisibility(View.VISIBLE);
		// Autoboxed position that the click listener reads to call getAudioFilePath.
		callList.playButton.setTag(cursor.getPosition());
	    } else {
		callList.playButton.setVisibility(View.GONE);
	    }
	}

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	View v = super.newView(context, cursor, parent);

	CallDetailsListItemView callListItemView = new CallDetailsListItemView();
	callListItemView.callTypeIcon = (ImageView)v.findViewById(R.id.callTypeIcon);
	callListItemView.callTimeView = (TextView)v.findViewById(R.id.callDetailCallTime);
	callListItemView.durationView = (TextView)v.findViewById(R.id.callDetailDuration);

	if (FgVoIP.getInstance().featureCallEarlyActions()) {
	    callListItemView.playButton = (ImageView)v.findViewById(R.id.play_button);
	    // Clicks go to the listener passed to the constructor, not to this adapter.
	    InstrumentationCallbacks.setOnClickListenerCalled(callListItemView.playButton, mClickListener);
	}

	v.setTag(callListItemView);
	return v;
    }

    public VoiceMailDetailsAdapter(Context context, View.OnClickListener listener) {
	// No cursor and no auto-requery; rows arrive when the caller swaps a cursor in.
	super(context, R.layout.voice_mail_details_list_item, null, false);
	mContext = context;
	mClickListener = listener;
    }

    public String getAudioFilePath(int pos) {

	// Stays empty when pos is outside the cursor or the read throws.
	String path = "";

	// mCursor is the base adapter's cursor, and its position is restored afterwards so binding is
	// not disturbed.
	int currentPosition = mCursor.getPosition();
	mCursor.moveToPosition(pos);

	if (!mCursor.isBeforeFirst() && !mCursor.isAfterLast()) {
	    try {
		path = mCursor
			.getString(mCursor
				.getColumnIndex("voicemail_uri"));
	    } catch (Exception e) {
		Log.e("CallDetailsAdapter", "getAudioFilePath()" + ": " + e);
	    }
	}
	mCursor.moveToPosition(currentPosition);
	return path;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	// Same flow as the base adapter: move to the row, reuse or create a view, then bind; an
	// unreachable position is an error.
	Cursor cursor = getCursor();
	if (!cursor.moveToPosition(position)) {
	    throw new IllegalStateException("couldn't move cursor to position "
		    + position);
	}
	View v;
	if (convertView == null) {
	    v = newView(mContext, cursor, parent);
	} else {
	    v = convertView;
	}
	bindView(v, mContext, cursor);
	return v;
    }
}
