/*
 * Loads the call log with a CursorLoader and shows it through a cursor adapter that binds one row
 * per call. The loader's cursor is swapped into the adapter when loading finishes and swapped out
 * on reset. Row taps and button taps both find the number by reading the adapter's current cursor
 * at the clicked position, so they rely on the cursor the adapter holds at that moment.
 */
package com.norlerel.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.settings.ClientSettingsInterface;

/**
 * The Call log tab: the calls of the device's call log (voicemails aside), newest first. A
 * tap on a row or on its call button calls the number back; its SMS button opens a conversation.
 */
public class CallLogListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener {

	/**
	 * Column order does not matter here, because every read looks its column up by name.
	 */
	private static final String[] PROJECTION = new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER,
			CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION };

	private CallLogAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new CallLogAdapter(getActivity());
		setListAdapter(mAdapter);
		setEmptyText(getString(R.string.call_log_no_calls));
		// initLoader reuses an existing loader with id 0, for instance after a configuration
		// change, instead of querying again.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), CallLog.Calls.CONTENT_URI, PROJECTION,
				CallLog.Calls.TYPE + "<>" + CallLog.Calls.VOICEMAIL_TYPE, null, CallLog.Calls.DATE + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the cursor it replaces; closing is left to the loader.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor keeps the adapter from reading one the loader is about to close.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FgVoIP.getInstance().initiateTheCall(numberAt(position));
	}

	@Override
	public void onClick(View view) {
		// The tag is the row's cursor position set in bindView, stored boxed as an Integer.
		String number = numberAt((Integer) view.getTag());
		// Any tagged view other than the SMS button is taken as the call button.
		if (view.getId() == R.id.sms_button)
			ConversationActivity.newMessage(getActivity(), number, null, false);
		else
			FgVoIP.getInstance().initiateTheCall(number);
	}

	private String numberAt(int position) {
		// getItem moves the adapter's cursor to this position and returns that cursor, so the read
		// gets the clicked row.
		Cursor c = (Cursor) mAdapter.getItem(position);
		return c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
	}

	private class CallLogAdapter extends ResourceCursorAdapter {

		CallLogAdapter(Context context) {
			// Starts with no cursor and without auto-requery; rows appear once onLoadFinished
			// swaps in the loader's cursor.
			super(context, R.layout.call_log_list_item, null, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			// With a cached name, the title shows the name and the second line the number; without
			// one, the title shows the number and the second line is empty.
			String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			// Outgoing and missed calls get their own icons; every other type gets the incoming
			// icon.
			int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
			((TextView) view.findViewById(R.id.list_item_title)).setText(TextUtils.isEmpty(name) ? number : name);
			((TextView) view.findViewById(R.id.list_item_number)).setText(TextUtils.isEmpty(name) ? "" : number);
			((TextView) view.findViewById(R.id.call_time)).setText(DateUtils.formatDateTime(context,
					cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)
					+ "  " + DateUtils.formatElapsedTime(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION))));
			((ImageView) view.findViewById(R.id.call_type)).setImageResource(
					type == CallLog.Calls.OUTGOING_TYPE ? android.R.drawable.sym_call_outgoing
							: type == CallLog.Calls.MISSED_TYPE ? android.R.drawable.sym_call_missed
							: android.R.drawable.sym_call_incoming);
			// Both buttons share the fragment as their listener, which is why onClick tells them
			// apart by view id.
			for (int id : new int[] { R.id.call_button, R.id.sms_button }) {
				View button = view.findViewById(id);
				// Set again on every bind because list rows are recycled for other positions.
				button.setTag(cursor.getPosition());
				button.setOnClickListener(CallLogListFragment.this);
			}
			// as in the contact list: messages where the program type and the settings offer them
			view.findViewById(R.id.sms_button).setVisibility(FgVoIP.getInstance().getApplicationType() != FgVoIP.ApplicationType.VOIP
					&& ClientSettingsInterface.General.getEnableMessaging() ? View.VISIBLE : View.GONE);
		}
	}
}
