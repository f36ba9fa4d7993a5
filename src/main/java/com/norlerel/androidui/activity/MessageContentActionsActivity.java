/*
 * Shows a list dialog of actions taken from one stored message's body: for each phone number found
 * there is a dial entry and a compose-message entry, then one open-in-browser entry for each link.
 * onCreate reads the message ID from an intent extra. onStart loads the message, from the native
 * store when the app is the default messaging app and from the repository otherwise, then builds
 * and shows the dialog. The adapter and the click listener share one index layout: positions [0,
 * n) dial, [n, 2n) compose, and 2n onward are links, where n is the count of numbers. Picking an
 * entry or cancelling the dialog finishes the activity, and onStop dismisses the dialog.
 */
package com.norlerel.androidui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.android.common.Log;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.androidui.utils.TextualContentUtils;

import java.util.Vector;

public class MessageContentActionsActivity extends Activity {
	private AlertDialog mAlertDialog;
	/**
	 * Callers put the message ID under this key as an int; if the extra is absent, onCreate
	 * finishes the activity.
	 */
	public static final String EXTRA_UNIQUE_MESSAGE_ID = "extra_unique_message_id";
	private int mUniqueMessageId;
	/**
	 * Set again on each dialog build and read by both the adapter and the click listener, so all
	 * three must see the same list.
	 */
	private Vector<String> mListOfNumbers;
	private Vector<String> mListOfLinks;
	private MessagesData mMessageData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// AppDynamics: Instrumentation for screen rendering
		InstrumentationCallbacks
				.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		// The result is OK before anything else runs, so the caller gets OK even when the activity
		// finishes early or the dialog is cancelled.
		setResult(RESULT_OK);
		Intent anIntent = getIntent();
		if (anIntent.hasExtra(EXTRA_UNIQUE_MESSAGE_ID)) {
			// The default 0 is returned only when the extra exists but is not stored as an int.
			mUniqueMessageId = anIntent.getIntExtra(EXTRA_UNIQUE_MESSAGE_ID, 0);
		} else {
			Log.e("MessageContentActionsActivity",
					"Cannot display dialog without proper messageId");
			finish();
		}
	}

	@Override
	public void onStart() {
		// AppDynamics: Instrumentation for screen rendering
		InstrumentationCallbacks.onStartCalled(this);
		// The message is fetched again on every start, so the dialog is rebuilt from current data
		// each time the activity becomes visible.
		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
			MessagesNativeInterface messagesNativeIf = new MessagesNativeInterface(
					this);
			mMessageData = messagesNativeIf
					.getMessageDataById(mUniqueMessageId);
		} else {
			MessagesRepositoryInterface aMessagesRepositoryInterface = new MessagesRepositoryInterface(
					this);
			mMessageData = aMessagesRepositoryInterface
					.getMessageDataById(mUniqueMessageId);
		}
		displayContentActionsDialog();
		super.onStart();
	}

	@Override
	public void onStop() {
		// AppDynamics: Instrumentation for screen rendering
		InstrumentationCallbacks.onStopCalled(this);
		// Each onStart creates a new dialog, so the one shown is dismissed here rather than kept
		// for reuse.
		mAlertDialog.dismiss();
		super.onStop();
	}

	private void displayContentActionsDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.content_actions_title);
		alertBuilder.setIcon(android.R.drawable.ic_dialog_info);

		ContentActionsListAdapter adapter = new ContentActionsListAdapter();
		// Numbers and links are both taken from the message body each time the dialog is built.
		mListOfLinks = TextualContentUtils.getListOfLinks(mMessageData.mMessageBody);
		mListOfNumbers = TextualContentUtils.getListOfNumbers(mMessageData.mMessageBody);
		// The first pass adds the dial rows.
		for (int i = 0; i < mListOfNumbers.size(); i++) {
			adapter.add(mListOfNumbers.get(i));
		}
		// The numbers are added a second time on purpose, for the compose rows. Example: numbers
		// [A, B] and link [L] give adapter rows [A, B, A, B, L]. Removing either pass shifts the
		// indexes that getView and the click listener rely on.
		for (int i = 0; i < mListOfNumbers.size(); i++) {
			adapter.add(mListOfNumbers.get(i));
		}
		for (int i = 0; i < mListOfLinks.size(); i++) {
			adapter.add(mListOfLinks.get(i));
		}
		// The adapter's strings set the row count, while getView chooses each row's text and icon
		// by position.
		alertBuilder.setAdapter(adapter, mContentActionsListener);
		alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		mAlertDialog = alertBuilder.create();
		mAlertDialog.show();
	}

	private DialogInterface.OnClickListener mContentActionsListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			// many people add dots to phone numbers, remove them with
			// replace to convert to proper phone number
			if (which < mListOfNumbers.size()) {
				Intent anIntent = new Intent(Intent.ACTION_DIAL);
				anIntent.setData(Uri.parse("tel:" + mListOfNumbers.get(which).replace(".", "")));
				startActivity(anIntent);
			} else if (which < mListOfNumbers.size() * 2) {
				String number = mListOfNumbers.get(which - mListOfNumbers.size()).replace(".", "");

				ConversationActivity.newMessage(MessageContentActionsActivity.this, number, null,
						false);
			} else {
				// Only the scheme check ignores case; the link itself is kept as found.
				String link = mListOfLinks.get(which - mListOfNumbers.size() * 2);
				int cntains = link.toLowerCase().startsWith("http://") ? 0 : -1;
				int cntains_ssl = link.toLowerCase().startsWith("https://") ? 0 : -1;
				if (cntains == -1 && cntains_ssl == -1) {
					link = "http://" + link;
				} else {
					// Intent filters match schemes case-sensitively: "Http:" or "HTTPS" in lower case.
					link = link.substring(0, 5).toLowerCase() + link.substring(5);
				}

				Intent anIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				// NEW_TASK lets the browser open in its own task, apart from this dialog activity,
				// which finishes right after.
				anIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(anIntent);
			}
			// Every choice, whether dial, compose or link, ends the activity once the target has
			// been started.
			finish();
		}
	};

	class ContentActionsListAdapter extends ArrayAdapter<String> {

		ContentActionsListAdapter() {
			// The row layout passed here is not used for drawing, because getView inflates and
			// fills its own rows.
			super(MessageContentActionsActivity.this, R.layout.message_content_actions_row);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is ignored.
			View row = getLayoutInflater().inflate(R.layout.message_content_actions_row, parent,
					false);
			TextView text = (TextView) row.findViewById(R.id.text1);
			ImageView icon = (ImageView) row.findViewById(R.id.icon1);
			// Uses the same three index ranges as the click listener, so each row's icon matches
			// the action it starts.
			if (position < mListOfNumbers.size()) {
				text.setText(mListOfNumbers.get(position));
				icon.setImageResource(R.drawable.ic_launcher_phone);
			} else if (position < mListOfNumbers.size() * 2) {
				text.setText(mListOfNumbers.get(position - mListOfNumbers.size()));
				icon.setImageResource(R.drawable.ic_message_entity);
			} else {
				text.setText(mListOfLinks.get(position - mListOfNumbers.size() * 2));
				icon.setImageResource(R.drawable.ic_browser_app);
			}

			return row;
		}
	}

	// AppDynamics: Instrumentation for screen rendering
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		InstrumentationCallbacks.onConfigurationChangedCalled(this,
				newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		InstrumentationCallbacks.onDestroyCalled(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		InstrumentationCallbacks.onPauseCalled(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		InstrumentationCallbacks.onRestartCalled(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		InstrumentationCallbacks.onResumeCalled(this);
		super.onResume();
	}

} // MessageContentActionsActivity
