/*
 * Lists voicemail entries from the app's call log provider, newest first, through a CursorLoader
 * whose cursor feeds a VoiceMailLogAdapter. Tapping a row whose local audio file exists opens a
 * player dialog, while row buttons and the context menu can call, message or delete an entry.
 * Deleting removes the provider rows, the local file and then asks the server to delete the
 * message. Pull to refresh and a voicemail launch intent start an IMAP fetch of all messages,
 * gated by the shared static flag ImapModuleImpl.isGetAllCompleted, and the spinner stops when the
 * completion broadcast arrives. The adapter's sync processing is started on resume or when the tab
 * becomes visible, and stopped on pause, hide or destroy.
 */
package com.norlerel.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.activity.DialerActivity;
import com.norlerel.android.activity.VVMSettingsActivity;
import com.norlerel.android.activity.VoiceMailDetailsActivity;
import com.norlerel.android.activity.VoiceMailMediaPlayerActivity;
import com.norlerel.android.adapter.VoiceMailLogAdapter;
import com.norlerel.android.calllog.CallLog;
import com.norlerel.android.common.AudioRecorder;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.modules.imap.IMAPModuleIntentsClient;
import com.norlerel.android.modules.imap.impl.ImapModuleImpl;
import com.norlerel.android.modules.imap.impl.ImapMsg;
import com.norlerel.android.rcs.activities.MainTabActivity;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.io.File;
import java.util.ArrayList;

public class VoiceMailCallLogListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = "VoiceMailCallLogListFragment";

	// Request codes for starting other activities
	private static final int PICK_CONTACTS = 100;
	/**
	 * Request code for the dialer; onActivityResult only acts on PICK_CONTACTS, so a result
	 * carrying this code is only logged.
	 */
	private static final int DIALER_REQUEST_CODE = 10;

	/**
	 * Name of the shared-preferences file whose "notif_count" key onCreateOptionsMenu resets to 0
	 * when the host was opened for voicemail.
	 */
	public static final String VVM_PREFS_NOTIF_COUNT = "vvm_prefs_notif_count";

	private boolean mShowOnlyMissedCalls = false;
	/**
	 * Set from the search broadcast; null when the search string is absent or empty.
	 */
	private String mFilterText = null;

	private VoiceMailLogAdapter mAdapter;
	private AudioRecorder mAudioRecorder;
	private CallLogBroadcastReceiver mLocalBroadcastReceiver;
	private boolean mWrittingInProgress = false;
	
	// Pull to refresh
	public int NETWORK_WIFI = 1;
	/**
	 * These three ints are the possible results of checkNetworkStatus, and fetchVoiceMails
	 * branches on them; they are public instance fields, so code that reassigns one changes how
	 * that instance reads its own results.
	 */
	public int NETWORK_MOBILE = 2; 
	public int NETWORK_NO_CONNECTION = 0;
	/**
	 * Parent of the list view, taken from the inflated layout; its spinner is driven by
	 * initializeControls, fetchVoiceMails and the fetch-complete broadcast.
	 */
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Hidden in onLoadFinished as soon as a load returns at least one row.
	 */
	private TextView mNoMatches_TextView;
	private LinearLayout playerLayout;

	/**
	 * Call log query for call log entries summary
	 */
	private static final String[] CALLOG_SUMMARY_PROJECTION = new String[] {
		
		"_id",
		"type",
		"name",
		"number",
		"numbertype",
		"numberlabel",
		"date",
		"message_uri",
		"voicemail_uri" };
	
	// Position of the last clicked entry
	public static int selectedPosition = -1;


	/**
	 * Places the ListFragment's default view (list, progress and empty text) inside the
	 * pull-to-refresh container of the custom layout and returns that layout, so getView() later
	 * finds both the container and the no-matches text view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup parent = (ViewGroup)inflater.inflate(R.layout.voice_mail_call_log_listview_activity, container, false);
		((ViewGroup) parent.findViewById(R.id.voicemail_pull_to_refresh_container)).addView(v);
		return parent;
	}


	/**
	 * The order matters: initializeControls creates the adapter that the loader callbacks swap
	 * cursors into, setListShown(false) shows progress until onLoadFinished, and the receiver is
	 * registered before the first load starts.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");

		setHasOptionsMenu(true);

		initializeControls();
		
		setListShown(false);

		registerBroadcastReceiver();

		// Loader id 0 is the only loader; refreshScreen and the search broadcast restart this same
		// id to re-run the query.
		getLoaderManager().initLoader(0, null, this);
	}
	
	/**
	 * The pager can call this before onActivityCreated, when mAdapter is still null, so the hint
	 * is then ignored. Becoming visible repeats the onResume sequence; becoming hidden stops sync
	 * just as onPause does.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d(TAG, "setUserVisibleHint(): " + isVisibleToUser);
		if (mAdapter != null) {
			if (isVisibleToUser) {
				mAdapter.clearCache();
				mAdapter.startSyncProcessing();
				mAdapter.notifyDataSetChanged();
			} else 
			mAdapter.stopSyncProcessing();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Clearing the cache before notifyDataSetChanged makes the adapter rebuild each row view
		// rather than reuse cached data.
		if (mAdapter != null) {
			mAdapter.clearCache();
			mAdapter.startSyncProcessing();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Paired with startSyncProcessing in onResume and setUserVisibleHint, so sync does not run
		// while the fragment is paused.
		mAdapter.stopSyncProcessing();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// The same receiver object was registered twice in registerBroadcastReceiver, once with
		// LocalBroadcastManager and once on the activity, so it is unregistered from both.
		mAdapter.stopSyncProcessing();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocalBroadcastReceiver);
		getActivity().unregisterReceiver(mLocalBroadcastReceiver);
	}


	/**
	 * Reads the clicked row from the adapter's cursor and opens the player dialog only when
	 * voicemail_uri names a file that exists on disk; any exception while reading the row is
	 * logged and the click ends there.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = null;
		String name = null, number = null;
		int numberType = 0, logCount = 1;
		long rowId = 0l;
		long messageDate = 0l;
		String numberType_Label = null;

		try {			
			// Get call log entry details
			c = (Cursor) mAdapter.getItem(position);

			rowId = c.getLong(c.getColumnIndex("_id"));				
			name = c.getString(c.getColumnIndex("name"));
			number = c.getString(c.getColumnIndex("number"));
			numberType = c.getInt(c.getColumnIndex("numbertype"));
			numberType_Label = c.getString(c.getColumnIndex("numberlabel"));
			
			String truncNumberType_Label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), numberType, numberType_Label).toString();

			logCount = c.getInt(c.getColumnIndex("log_count"));
			
			messageDate = c.getLong(c.getColumnIndex("date"));
			
			long date = c.getLong(c.getColumnIndex("date"));
			String voicemailUri = c.getString(c.getColumnIndex("voicemail_uri"));
			// Recorded before the file check, so the static position reflects the last click even
			// when no dialog opens.
			selectedPosition = position;
			if (voicemailUri != null && !TextUtils.isEmpty(voicemailUri)) {
				// Here voicemail_uri is used as a local file path, not a content URI; a missing
				// file makes the click a no-op.
				File voicemailFile = new File(voicemailUri);
				if (!voicemailFile.exists())
					return;
			    
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// The dialog gets the contact name, message date, number and file path, and is
				// shown under the tag "dialog".
				VVMPlayerDialogFragment alertDialog = VVMPlayerDialogFragment.newInstance(name, date, number, voicemailUri);
				alertDialog.show(ft, "dialog");
			
			}			
			
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e.getCause());
		}
	}


	/**
	 * Dropping the cursor lets the adapter stop referencing the one the loader is about to close.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(TAG, "onLoadReset(): cursor -> null");
		
		mAdapter.swapCursor(null);
	}


	/**
	 * Uses the app's own CallLog.Calls provider, not android.provider.CallLog, with no selection,
	 * so every row type is loaded, sorted by date with the newest first.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = CallLog.Calls.CONTENT_URI;

		return new CursorLoader(getActivity(), baseUri,
				CALLOG_SUMMARY_PROJECTION, null, null, "date DESC");
	}

	/**
	 * swapCursor, unlike changeCursor, leaves closing the old cursor to the loader. The list
	 * appears with an animation only if the fragment is resumed; otherwise it is shown at once.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d(TAG, "onLoadFinished(): cursor -> data count " + cursor.getCount());
		
		if(cursor.getCount() > 0)
		{
			mNoMatches_TextView.setVisibility(View.GONE);
		}
		
		mAdapter.swapCursor(cursor);
		
		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.voice_mail_log_activity, menu);
		super.onCreateOptionsMenu(menu, inflater);
		// Every new type-5 row is marked read and the tab badge is reset each time the menu is
		// created, even when the intent check below fails. The server is told first (it picks the
		// rows that are still new).
		setVoiceMailAsReadOnMstore();
		markVoiceMailAsRead();
		// With the loader sorted by date DESC, adapter position 0 is the newest entry. message_uri
		// holds a server uid and a folder separated by one space, e.g. "42 Inbox" splits into uid
		// "42" and folder "Inbox".
		String voiceMailMsgUri = getMaxMessageUri();
		String mstoreId = "";
		String folderName = "";
		if(voiceMailMsgUri!=null)
		{
			String[] msgUri = voiceMailMsgUri.split(" ");
			mstoreId = msgUri[0];
			folderName = msgUri[1];
		}
		// The cast requires the host activity to be a MainTabActivity.
		MainTabActivity parent = (MainTabActivity)getActivity();
		// When the activity was opened for voicemail, the stored notification count is zeroed and
		// a fetch starts; the flag is then reset so later menu creations do not fetch again.
		if(parent.isVoiceMailIntent())
		{
			int count = parent.getNoOfNewVoiceMails();
			SharedPreferences pref = getActivity().getSharedPreferences(VVM_PREFS_NOTIF_COUNT, Context.MODE_PRIVATE);
		    SharedPreferences.Editor edt = pref.edit();
		    edt.putInt("notif_count", 0);
		    edt.commit();
		    fetchVoiceMails();
		    parent.resetVoiceMailIntent();
		}
	}
	
	
	/**
	 * The three handled items return true; any other id is passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();

		if (itemId == R.id.menu_create_conference) {
			displayConferenceContactSelection();
		} else if (itemId == R.id.menu_vvm_settings) {
			displayVVMSettings();
		} else if (itemId == R.id.menu_open_dialer) {
			displayDialerActivity();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}


	
	/**
	 * Only the list view, registered for context menus in initializeControls, gets the
	 * call_log_context menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		int id = v.getId();
		switch (id) {
		case android.R.id.list:
		{
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.call_log_context, menu);
		}

		break;

		default:
			break;
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * The position comes from the long-pressed list row. The superclass result is returned even
	 * after one of the three items was handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int position = info.position;
		int menuId = item.getItemId();

		if (menuId == R.id.menu_call) {
			initiateAudioCall(position);
		} else if (menuId == R.id.menu_sms) {
			initiateMessageComposer(position);
		} else if (menuId == R.id.menu_delete) {
			displayConfirmDeleteDialog(position);
		}

		return super.onContextItemSelected(item);
	}


	/**
	 * The call and delete buttons must carry their row position as an Integer tag; the play
	 * button's position is instead resolved from the list view that contains it.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.call_button) {
			initiateAudioCall((Integer)v.getTag());
		} else if (viewId == R.id.delete_button) {			
			displayConfirmDeleteDialog((Integer)v.getTag());
		} else if (viewId == R.id.play_button) {
			int position = getListView().getPositionForView(v);
			Intent details = new Intent(getActivity(), VoiceMailDetailsActivity.class);
			details.putExtra(VoiceMailMediaPlayerActivity.EXTRA_NUMBER, mAdapter.getContactNumber(position));
			// The name is read from the adapter's cursor at the same position.
			details.putExtra(VoiceMailMediaPlayerActivity.EXTRA_NAME, ((Cursor) mAdapter.getItem(position)).getString(((Cursor) mAdapter.getItem(position)).getColumnIndex("name")));
			startActivity(details);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult(): requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

		// Only a successful contact pick starts a conference call, using the selected numbers from
		// the result extras.
		if (requestCode == PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
			ArrayList<String> numbers = data.getStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS");
			FgVoIP.getInstance().initiateConferenceCall(numbers);
		}
	}


	/**
	 * Restarting loader 0 re-runs the provider query and delivers a fresh cursor to
	 * onLoadFinished.
	 */
	public void refreshScreen() {
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Must run after onCreateView, because it looks up views through getView() and getListView().
	 */
	private void initializeControls() {		

		mAdapter = new VoiceMailLogAdapter(getActivity(), this);

		setListAdapter(mAdapter);	
		getListView().setFastScrollEnabled(false);
		getListView().setTextFilterEnabled(false);
		getListView().setOnItemClickListener(this);
		registerForContextMenu(getListView());		

		// On the Android M check a different empty-list message is shown.
		if(FgVoIP.getInstance().isAndroidM()){
			setEmptyText(getResources().getString(R.string.call_log_empty_permission));
		}
		else
		{
			setEmptyText(getResources().getString(R.string.call_log_empty));
		}
		
		mNoMatches_TextView = (TextView)getView().findViewById(R.id.no_matches_textview);
		mSwipeRefreshLayout  = (SwipeRefreshLayout) getView().findViewById(R.id.voicemail_pull_to_refresh_container);		
		getListView().setOnScrollListener(scrollListener); 
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Posted to run after the current UI pass; the spinner stays on while a fetch-all is still
		// running (isGetAllCompleted false) and is off otherwise.
		mSwipeRefreshLayout.post(new Runnable() {
	        @Override
	        public void run() {
	        	if(ImapModuleImpl.isGetAllCompleted)
	        	{
	        		//show the latest cached list	        		
	        		mSwipeRefreshLayout.setRefreshing(false);
	        	}
	        	else
	        		mSwipeRefreshLayout.setRefreshing(true);
	        }
       });	
	}
	/**
	 * Pull to refresh is enabled only when the first item is visible and its top edge is not above
	 * the list; e.g. first item 0 with top -12 disables it, so a downward drag scrolls the list
	 * instead of refreshing it.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		} // IGNORE...not required here

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Allow pull to refresh only when the list is scrolled to the top
			int topRowVerticalPosition =
					(getListView() == null || getListView().getChildCount() == 0) ?
							0 : getListView().getChildAt(0).getTop();
			mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
		}
	};
	/**
	 * Description: Get the count of new voicemails.
	 * 
	 * @return
	 */
	private int getNewVoicemailsCount() {
		// Counts voicemail rows still flagged new=1 by cursor size; a null cursor or an exception
		// gives 0, and the cursor is closed in every case.
		int count = 0;

		// Query the call log provider for new voicemails.
		Cursor c = null;
		try {
			c = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
					"type=? AND new=?",
					new String[] { String.valueOf(CallLog.Calls.VOICEMAIL_TYPE), "1" },
					null
					);

			count = c != null ? c.getCount() : 0;

		}
		catch (Exception ex) {
			Log.e(TAG, "getMissedCallsCount(): " + ex.getLocalizedMessage());
		}
		finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}		

		return count;
	}

	public void updateVoiceMailTabBadge() {
		// Update the tab badge.
		if (getActivity() instanceof MainTabActivity)
			((MainTabActivity)getActivity()).updateTabBadge(getNewVoicemailsCount());
	}

	/**
	 * Sets new=0 on every new voicemail row and then zeroes the tab badge; an exception from
	 * either step, including the activity cast, is swallowed.
	 */
	public void markVoiceMailAsRead() {
		// Reset new field
		ContentValues values = new ContentValues();
		values.put("new", 0);

		String where = "type=? AND new=?";
		String[] args = new String[] {
				String.valueOf(CallLog.Calls.VOICEMAIL_TYPE),
				"1" };

		try {
			getActivity().getContentResolver().update(CallLog.Calls.CONTENT_URI, values, where, args);
			// Update the tab badge.
			((MainTabActivity)getActivity()).updateTabBadge(0);
		}
		catch (Exception ex) { }
	}
	
	/**
	 * Makes the same update as markVoiceMailAsRead but leaves the tab badge untouched.
	 */
	public void markVvmAsRead() {
		// Reset new field
		ContentValues values = new ContentValues();
		values.put("new", 0);

		String where = "type=? AND new=?";
		String[] args = new String[] { String.valueOf(CallLog.Calls.VOICEMAIL_TYPE), "1" };

		try {
			getActivity().getContentResolver().update(CallLog.Calls.CONTENT_URI, values, where, args);
		}
		catch (Exception ex) { }
	}

	/**
	 * Sends a SEEN flag request to the server for each voicemail row still marked new, using the
	 * uid and folder parsed from message_uri. It must run before the local new flags are reset,
	 * because its query selects only new=1 rows. A row with a null message_uri keeps mstId empty,
	 * so Integer.parseInt throws, the catch logs it and the remaining rows are not flagged.
	 */
	public void setVoiceMailAsReadOnMstore()
	{
		Cursor c = null;
		String messageUri = null;
		try {
			c = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, CALLOG_SUMMARY_PROJECTION,
					"type=? AND new=?",
					new String[] { String.valueOf(CallLog.Calls.VOICEMAIL_TYPE), "1" }, null);

			if(c!= null)
			{
				while(c.moveToNext())					
				{
					String mstId = "";
					String foldername = "";
					messageUri = c.getString(c.getColumnIndex("message_uri"));
					if(messageUri != null)
					{
						String[] vvmUri = messageUri.split(" ");
						mstId = vvmUri[0];
						foldername = vvmUri[1];
					}

					IMAPModuleIntentsClient imapClient = null;
					imapClient = new IMAPModuleIntentsClient(getActivity());
					// A new client is created for each row, and the request carries the folder,
					// the SEEN flag value and the parsed uid.
					imapClient.SetMsgFlagsReqJni(foldername, ImapMsg.IMAPMsgFlags.FLAG_SEEN.GetImapMsgFlags(), 0, Integer.parseInt(mstId), 0, "sit");
				}				
			}
		}
		catch (Exception ex) {
			
			Log.e(TAG, "getMissedCallsCount(): " + ex.getLocalizedMessage());
		}
		finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}
	
	/**
	 * The server is updated first while the rows still have new=1; markVvmAsRead then clears them
	 * locally.
	 */
	public void markVvmMessagesAsRead()
	{
		//mark all the new voice mails as seen in mstore
		setVoiceMailAsReadOnMstore();
	    //mark messages as read in voice mail tab
	    markVvmAsRead();
	}

	/**
	 * Returns the message_uri of adapter position 0, which is the newest entry under the loader's
	 * date DESC order.
	 */
	public String getMaxMessageUri()
	{
		return mAdapter.getVoiceMailMessageUri(0);
	}

	private void initiateAudioCall(int position) {
		String callNumber = mAdapter.getContactNumber(position);

		// An empty number or one that MingleUtils reports as withheld gets a toast instead of a
		// call.
		if (TextUtils.isEmpty(callNumber) || MingleUtils.Number.isNumberWithheld(callNumber)) {
			Toast.makeText(getActivity(), getString(R.string.call_invalid_number), Toast.LENGTH_SHORT).show();
		} else {
			FgVoIP.getInstance().initiateTheCall(callNumber);
		}
	}

	private void initiateMessageComposer(int position) {
		String smsNumber = mAdapter.getContactNumber(position);

		// Applies the same number check as initiateAudioCall before opening a new conversation.
		if (TextUtils.isEmpty(smsNumber) || MingleUtils.Number.isNumberWithheld(smsNumber)) {
			Toast.makeText(getActivity(), getString(R.string.call_invalid_number), Toast.LENGTH_SHORT).show();
		} else {
			ConversationActivity.newMessage(getActivity(), smsNumber, null, false);
		}
	}	

	private void displayConferenceContactSelection() {
		Intent contactsIntent = FgVoIP.getInstance().getContactSelectionIntent();
		// The picked numbers come back through onActivityResult under PICK_CONTACTS.
		startActivityForResult(contactsIntent, PICK_CONTACTS);
	}

	private void displayVVMSettings() {
		Intent settingsIntent = new Intent(getActivity(), VVMSettingsActivity.class);
		startActivity(settingsIntent);
	}

	/**
	 * Asks for confirmation before clearCallLog; the negative button only closes the dialog.
	 */
	private void displayConfirmClearDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_confirm_delete_title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.dialog_confirm_clear_log_message);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clearCallLog();
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * The position is captured as final so the OK handler deletes the row the user chose.
	 */
	private void displayConfirmDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_confirm_delete_title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.dialog_confirm_delete_log_message);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteLogEntry(position);
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	private void clearCallLog() {
		ContentResolver cr = getActivity().getContentResolver();
		try {
			// This deletes every row from the platform's android.provider.CallLog, not the app's
			// CallLog provider that the loader reads.
			cr.delete(android.provider.CallLog.Calls.CONTENT_URI, null, null);
		} catch (Exception ex) {
			Log.e(TAG, "clearCallLog(): " + ex);
		}
	}

	/**
	 * Reads the message URI and file path before the delete, since the row is gone afterwards. It
	 * deletes every provider row with the same message_uri, removes the local audio file, then
	 * broadcasts a server delete from a background thread.
	 */
	private void deleteLogEntry(int position) {

		String messageUri = mAdapter.getVoiceMailMessageUri(position);
		String mstoreUid ="";
		String folderName = "";
		String voicePath = null;
		if(messageUri!= null)
		{
			String[] vvmUri = messageUri.split(" ");
			mstoreUid = vvmUri[0];
			folderName = vvmUri[1];
		}
		voicePath = mAdapter.getVoiceMailPath(position);
		// Delete the call log entry
		String where = "message_uri=?";
		String[] args = new String[] { messageUri };

		try {
			getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, args);			
			mAdapter.notifyDataSetChanged();
			// The file path comes from the adapter and is deleted only if it exists.
			File voicemailFile = new File(voicePath);
			if (voicemailFile.exists()) {
				voicemailFile.delete();
			}	
			// Copied into finals so the anonymous thread can capture them.
			final String folder = folderName;
			final String uid = mstoreUid;
			Thread deleteOnServerThread = new Thread() {

				@Override
				public void run() {
					// The delete request carries the folder, sequence number 0 and the uid parsed
					// as an int; a uid that does not parse throws inside the thread, after the
					// local delete has already happened.
					Intent intent = new Intent("IMAP_DELETE_MESSAGE_INTENT");
					
					intent.putExtra("FOLDER_NAME", folder);
					intent.putExtra("SEQ_NUMBER",0);
					intent.putExtra("MSTORE_UID",Integer.parseInt(uid));
					FgVoIP.getInstance().sendBroadcast(intent);
				}
			};
			deleteOnServerThread.start();
		} catch (Exception ex) {
			Log.e(TAG, "deleteLogEntry(pos:" + position +"): " + ex);
		}
	}

	private void displayDialerActivity() {
		Intent intent = new Intent(getActivity(), DialerActivity.class);
		startActivityForResult(intent, DIALER_REQUEST_CODE);
	}

	

	/**
	 * Search and fetch-complete arrive through LocalBroadcastManager; the refresh action is
	 * registered on both paths, so one receiver object serves both.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DialerActivity.ACTION_SEARCH");
		intentFilter.addAction("IMAP_GET_ALL_MESSAGES_COMPLETE");
		intentFilter.addAction("com.mirilor.mobile.android.voip.RefreshMessagingThread");
		mLocalBroadcastReceiver = new CallLogBroadcastReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocalBroadcastReceiver, intentFilter);
		// The module sends the refresh with Context.sendBroadcast.
		MingleUtils.registerPrivateReceiver(getActivity(), mLocalBroadcastReceiver, new IntentFilter("com.mirilor.mobile.android.voip.RefreshMessagingThread"));
	}

	private void updateViews() {
	}

	
	/**
	 * Handles three actions: a search stores the filter and restarts the loader, a refresh reloads
	 * the list and recounts the badge, and fetch-complete stops the spinner.
	 */
	private class CallLogBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				if (intent.getAction().equals("DialerActivity.ACTION_SEARCH")) {
					String filter = intent.getStringExtra("DialerActivity.EXTRA_SEARCH_STRING");
					if (filter != null && filter.length() > 0) {
						mFilterText = filter;
					} else {
						mFilterText = null;
					}

					updateViews();
					// Restarts loader 0 so the list is queried again after the search text
					// changes.
					getLoaderManager().restartLoader(0, null, VoiceMailCallLogListFragment.this);
				} else if(intent.getAction().equals("com.mirilor.mobile.android.voip.RefreshMessagingThread"))
				{
					refreshScreen();
					updateVoiceMailTabBadge();
				} else if(intent.getAction().equals("IMAP_GET_ALL_MESSAGES_COMPLETE"))
				{
					// The spinner may not exist yet if the broadcast arrives before
					// initializeControls has run, so its absence is checked first.
					if (mSwipeRefreshLayout != null) {
						mSwipeRefreshLayout.post(new Runnable() {
					        @Override
					        public void run() {
				        		mSwipeRefreshLayout.setRefreshing(false);				        	
					        }
				       });
					}
				}
				
				
			}

		}

	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	
	}

	/**
	 * Called by SwipeRefreshLayout when the user pulls down at the top of the list.
	 */
	@Override
	public void onRefresh() {
		fetchVoiceMails();
		
	}

	/**
	 * With no connection, a toast is shown and the spinner stops. On Wi-Fi, a fetch already
	 * running (isGetAllCompleted false) gives an in-progress toast; otherwise a fetch of all
	 * "Inbox" messages starts and the spinner shows. Mobile data follows the Wi-Fi path unless the
	 * download mode setting blocks it.
	 */
	public void fetchVoiceMails()
	{
		int networkStatus = checkNetworkStatus();
		if(networkStatus == NETWORK_NO_CONNECTION)
		{
			Toast.makeText(getActivity(), "No network connection.",Toast.LENGTH_SHORT).show();
			mSwipeRefreshLayout.setRefreshing(false);
		}
		else if(networkStatus == NETWORK_WIFI)
		{			
			if(!ImapModuleImpl.isGetAllCompleted)
			{
				mSwipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {						
						mSwipeRefreshLayout.setRefreshing(false);
					}
				});
				Toast.makeText(getActivity(), "Voicemail sync in progress...", Toast.LENGTH_SHORT).show();				
			}
			else
			{
				// The shared flag is cleared before the request, so a second pull or menu trigger
				// sees the fetch as in progress and does not start another.
				ImapModuleImpl.isGetAllCompleted = false;
				IMAPModuleIntentsClient imapClient = new IMAPModuleIntentsClient(FgVoIP.getInstance());
				imapClient.getAllMessagesReqJni("Inbox", 1, 0, "sit");
				Toast.makeText(getActivity(), "Voicemail sync started...", Toast.LENGTH_SHORT).show();
				mSwipeRefreshLayout.post(new Runnable() {
			        @Override
			        public void run() {			        	
			        		mSwipeRefreshLayout.setRefreshing(true);
			        }
		       });
			}
		}
		else if(networkStatus == NETWORK_MOBILE)
		{
			// Download mode value 1 stops the fetch on mobile data and shows a toast pointing to
			// Settings.
			if(ClientSettingsInterface.vVoiceMail.getVvmDownloadMode() == 1)
			{
				Toast.makeText(getActivity(),"Modify voice mail download option to cellular data network from Settings.", Toast.LENGTH_SHORT).show();
				mSwipeRefreshLayout.setRefreshing(false);
			}
			else
			{
				if(!ImapModuleImpl.isGetAllCompleted)
				{
					mSwipeRefreshLayout.post(new Runnable() {
						@Override
						public void run() {						
							mSwipeRefreshLayout.setRefreshing(false);
						}
					});
					Toast.makeText(getActivity(), "Voicemail sync in progress...", Toast.LENGTH_SHORT).show();				
				}
				else
				{
					// Same start sequence as the Wi-Fi branch: clear the flag, request all Inbox
					// messages, then show the spinner.
					ImapModuleImpl.isGetAllCompleted = false;
					IMAPModuleIntentsClient imapClient = new IMAPModuleIntentsClient(FgVoIP.getInstance());
					imapClient.getAllMessagesReqJni("Inbox", 1, 0, "sit");
					Toast.makeText(getActivity(), "Voicemail sync started...", Toast.LENGTH_SHORT).show();
					mSwipeRefreshLayout.post(new Runnable() {
				        @Override
				        public void run() {			        	
				        		mSwipeRefreshLayout.setRefreshing(true);
				        }
			       });
				}
			}
		}
	}
	/**
	 * Wi-Fi takes priority when both networks are connected; mobile info is null-checked because
	 * getNetworkInfo returns null for a network type the device lacks.
	 */
	public int checkNetworkStatus()
	{
		// Fetching mails depends on the connection type
		ConnectivityManager connMgr = (ConnectivityManager) getActivity ().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfoWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfoWifi.isConnected()) {
		    return NETWORK_WIFI;
		} 
		 else if (networkInfoMobile != null && networkInfoMobile.isConnected()) { 
			return NETWORK_MOBILE;
		 }
		 else{
			 return NETWORK_NO_CONNECTION;
		 }
		
	}
	
	
}
