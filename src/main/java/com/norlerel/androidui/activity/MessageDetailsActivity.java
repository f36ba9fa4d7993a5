/*
 * Shows a one-shot information dialog about a single stored message, found by an int ID passed as
 * an intent extra. onStart builds the dialog each time. It loads the message from the native store
 * when the app is the default messaging app and from the repository otherwise, and finishes
 * without a dialog if no message is found. File-transfer types get a text of file name, type,
 * size, correspondents and time. Other messages get protocol, correspondents and time, plus send
 * and report states when outgoing. OK, cancel or a failed lookup finishes the activity, and onStop
 * dismisses any dialog that was shown.
 */
package com.norlerel.androidui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.androidui.utils.NorlerelUtils.FileType;
import com.norlerel.android.common.Log;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.android.rcs.im.InstantMessagingAdapter;
import com.norlerel.androidui.utils.NorlerelUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class MessageDetailsActivity extends Activity {
	public static final String EXTRA_UNIQUE_MESSAGE_ID = "extra_unique_message_id";

	private int mUniqueMessageId;

	private AlertDialog mAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// AppDynamics: Instrumentation for screen rendering
		InstrumentationCallbacks
				.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		// OK is set up front, so every exit path, including a failed lookup, reports OK to the
		// caller.
		setResult(RESULT_OK);
		Intent anIntent = getIntent();
		if (anIntent.hasExtra(EXTRA_UNIQUE_MESSAGE_ID)) {
			// The default 0 is returned only when the extra exists but is not an int.
			mUniqueMessageId = anIntent.getIntExtra(EXTRA_UNIQUE_MESSAGE_ID, 0);
		} else {
			Log.e("MessageDetailsActivity",
					"Cannot display dialog without proper messageId");
			finish();
		}
	}

	@Override
	public void onStart() {
		// AppDynamics: Instrumentation for screen rendering
		InstrumentationCallbacks.onStartCalled(this);
		displayDetailsDialog();
		super.onStart();
	}

	@Override
	public void onStop() {
		// AppDynamics: Instrumentation for screen rendering
		InstrumentationCallbacks.onStopCalled(this);
		// no dialog is created when the message cannot be found
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		super.onStop();
	}

	private void displayDetailsDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.message_details_title);
		alertBuilder.setIcon(android.R.drawable.ic_dialog_info);

		MessagesData messageData;
		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
			MessagesNativeInterface messagesNativeIf = new MessagesNativeInterface(
					this);
			messageData = messagesNativeIf
					.getMessageDataById(mUniqueMessageId);
		} else {
			MessagesRepositoryInterface aMessagesRepositoryInterface = new MessagesRepositoryInterface(
					this);
			messageData = aMessagesRepositoryInterface
					.getMessageDataById(mUniqueMessageId);
		}
		// A message that cannot be found ends the activity with no dialog shown.
		if (messageData == null) {
			finish();
		} else {
			// types 3 and 4 are outgoing and incoming file transfers
			String status = (messageData.mMessageType == 3 || messageData.mMessageType == 4) ? getFileTransferStatus(messageData) :
				getMessageStatus(messageData);
			alertBuilder.setMessage(status);
			alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			alertBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			mAlertDialog = alertBuilder.create();
			mAlertDialog.show();
		}
	}

	/**
	 * Builds the details text line by line, using resource labels each followed by a space:
	 * protocol, correspondents, time, and for outgoing messages the send status, delivery report,
	 * and for IM also the display report.
	 */
	private String getMessageStatus(MessagesData aMessageData) {
		StringBuilder aStringBuilder = new StringBuilder();
		aStringBuilder.append(getResources().getString(R.string.message_details_type));
		aStringBuilder.append(" ");
		// Any protocol other than SIP SMS or IM is shown as plain SMS.
		if (aMessageData.mMessageProtocol == MessagesData.MESSAGE_PROTOCOL_SIP_SMS) {
			aStringBuilder.append(getResources().getString(R.string.messaging_protocol_sip));
		} else if (aMessageData.mMessageProtocol == MessagesData.MESSAGE_PROTOCOL_IM) {			
			aStringBuilder.append(getResources().getString(R.string.messaging_protocol_im));
		} else
		{
			aStringBuilder.append(getResources().getString(R.string.messaging_protocol_sms));
		}
		aStringBuilder.append("\n");

		// Only MESSAGE_TYPE_INCOMING gets the "from" label; any other type is shown with the "to"
		// label.
		if (aMessageData.mMessageType == MessagesData.MESSAGE_TYPE_INCOMING) {
			aStringBuilder.append(getResources().getString(R.string.message_details_from));
		} else {
			aStringBuilder.append(getResources().getString(R.string.message_details_to));
		}
		aStringBuilder.append(" ");
		// Correspondents are stored as one semicolon-separated string, and empty pieces are
		// dropped. Example: "A;;B" gives A, then a new line with the "to" label and B.
		String destinations[] = aMessageData.mCorrespondentPhoneNumber.split(";");
		Vector<String> dest = new Vector<String>();
		for (int appCount = 0; appCount < destinations.length; appCount++) {
			if (destinations[appCount] != null && destinations[appCount].length() > 0) {
				dest.add(destinations[appCount]);
			}
		}
		for (int appCount = 0; appCount < dest.size(); appCount++) {
			aStringBuilder.append(dest.get(appCount));
			// The separator goes only between entries, never after the last one; with a single
			// correspondent nothing extra is added.
			if (dest.size() > 1 && appCount < dest.size() - 1) {
				aStringBuilder.append("\n");
				aStringBuilder.append(getResources().getString(R.string.message_details_to));
				aStringBuilder.append(" ");
			}
		}
		aStringBuilder.append("\n");
		if (aMessageData.mMessageType == MessagesData.MESSAGE_TYPE_INCOMING) {
			aStringBuilder.append(getResources().getString(R.string.message_details_received));
		} else {
			aStringBuilder.append(getResources().getString(R.string.message_details_sent));
		}
		aStringBuilder.append(" ");
		aStringBuilder.append(formatMessageTime(aMessageData.mMessageTime));
		// The status block appears only for MESSAGE_TYPE_OUTGOING; other non-incoming types end
		// after the time.
		if (aMessageData.mMessageType == MessagesData.MESSAGE_TYPE_OUTGOING) {
			aStringBuilder.append("\n");
			aStringBuilder.append(getResources().getString(R.string.message_details_status_label));
			aStringBuilder.append(" ");
			Log.d("MessageDetails", "aMessageData.mMessageStatus :" + aMessageData.mMessageStatus);
			// Only the two confirmed statuses count as sent; every other status value is shown as
			// failed.
			if ((aMessageData.mMessageStatus == MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED) || (aMessageData.mMessageStatus == MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION)) {				
				aStringBuilder.append(getResources().getString(R.string.message_details_status_sent));
			} else {
				aStringBuilder.append(getResources().getString(R.string.message_details_status_failed));
			}
			aStringBuilder.append("\n");
			aStringBuilder.append(getResources().getString(R.string.message_details_delivery_label));
			aStringBuilder.append(" ");
			// Any report status other than requested or received is shown as not requested.
			if (aMessageData.mDeliveryReportStatus == MessagesData.DELIVERY_REPORT_REQUESTED) {
				aStringBuilder.append(getResources().getString(
						R.string.message_details_report_not_received));
			} else if (aMessageData.mDeliveryReportStatus == MessagesData.DELIVERY_REPORT_RECEIVED) {
				aStringBuilder
						.append(getResources().getString(R.string.message_details_report_received));
			} else {
				aStringBuilder.append(getResources().getString(
						R.string.message_details_report_not_requested));
			}
			// The display report line is added only for IM messages; its status values map the
			// same way as the delivery report's.
			if (aMessageData.mMessageProtocol == MessagesData.MESSAGE_PROTOCOL_IM) {
				aStringBuilder.append("\n");
				aStringBuilder.append(getResources().getString(R.string.message_details_display_report));
				aStringBuilder.append(" ");
				if (aMessageData.mDisplayReportStatus == MessagesData.DISPLAY_REPORT_REQUESTED) {
					aStringBuilder.append(getResources().getString(
							R.string.message_details_report_not_received));
				} else if (aMessageData.mDisplayReportStatus == MessagesData.DISPLAY_REPORT_RECEIVED) {
					aStringBuilder
							.append(getResources().getString(R.string.message_details_report_received));
				} else {
					aStringBuilder.append(getResources().getString(
							R.string.message_details_report_not_requested));
				}
			}

		}
		
		return aStringBuilder.toString();
	}

	/**
	 * Unlike getMessageStatus, the File, Type and Size labels here are fixed English strings
	 * rather than resources.
	 */
	private String getFileTransferStatus(MessagesData aMessageData) {
		StringBuilder aStringBuilder = new StringBuilder();
		aStringBuilder.append("File: ").append(aMessageData.mFileName).append('\n');
		FileType type = InstantMessagingAdapter.getFileTypeFromCode(aMessageData.mFileType);
		// The type code is mapped to a FileType, and FileType.Other is shown as "File"; any other
		// type shows its toString.
		String typeStr = type != FileType.Other ? type.toString() : "File";
		aStringBuilder.append("Type: ").append(typeStr).append('\n');
		aStringBuilder.append("Size: ").append(NorlerelUtils.getFileSizeForDisplay(aMessageData.mFileSize)).append('\n');
		// Type 4 gets the "from" and "received" labels; any other type reaching here, namely 3,
		// gets "to" and "sent".
		if (aMessageData.mMessageType == 4) {
			aStringBuilder.append(getResources().getString(R.string.message_details_from));
		} else {
			aStringBuilder.append(getResources().getString(R.string.message_details_to));
		}
		aStringBuilder.append(' ');
		// Same correspondent splitting and separator rule as in getMessageStatus.
		String destinations[] = aMessageData.mCorrespondentPhoneNumber.split(";");
		Vector<String> dest = new Vector<String>();
		for (int appCount = 0; appCount < destinations.length; appCount++) {
			if (destinations[appCount] != null && destinations[appCount].length() > 0) {
				dest.add(destinations[appCount]);
			}
		}
		for (int appCount = 0; appCount < dest.size(); appCount++) {
			aStringBuilder.append(dest.get(appCount));
			if (dest.size() > 1 && appCount < dest.size() - 1) {
				aStringBuilder.append("\n");
				aStringBuilder.append(getResources().getString(R.string.message_details_to));
				aStringBuilder.append(" ");
			}
		}
		aStringBuilder.append('\n');
		if (aMessageData.mMessageType == 4) {
			aStringBuilder.append(getResources().getString(R.string.message_details_received));
		} else {
			aStringBuilder.append(getResources().getString(R.string.message_details_sent));
		}
		aStringBuilder.append(" ").append(formatMessageTime(aMessageData.mMessageTime));

		return aStringBuilder.toString();
	}

	/**
	 * Treats the value as milliseconds since the epoch and formats it in the default locale and
	 * time zone as day, short month name, four-digit year and 24-hour time. A new formatter is
	 * created on every call.
	 */
	String formatMessageTime(long aMessageTime) {
		SimpleDateFormat aSdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());
		return aSdf.format(new Date(aMessageTime));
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
}
