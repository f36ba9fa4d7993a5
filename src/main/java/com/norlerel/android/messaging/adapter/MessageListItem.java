/*
 * Holds the child views of one inflated message row, so that MessageListAdapter can fill them
 * without looking them up again. newView stores an instance as the row's tag and bindView reads it
 * back. The constructor assigns only the box, header, body, header date, status, time, text and
 * lock views; all other fields are left null by it.
 */
package com.norlerel.android.messaging.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.R;

public class MessageListItem {

	/*
	 * GENERAL LAYOUT ITEMS
	 */
	public View messageBox;
	public View messageHeader;
	public View messageBody;
	public TextView messageHeaderDate;
	public ImageView messageStatus;
	public TextView conversationTime;
	public TextView messageText;
	public ProgressBar progressBar;
	public ImageView lockedIndication;
	public TextView listOfUnconfirmed;

	/*
	 * FILE TRANSFER ITEMS
	 */

	public View fileContent;

	public TextView fileTitle;
	public TextView fileSize;
	public TextView fileStatus;

	public ImageView fileThumbnail;
	public View fileAccept;
	public View fileCancel;
	public View fileDecline;

	/*
	 * OTHER ITEMS
	 */
	public View linearLayout;
	public TextView nameOnMessage;

	public ImageView avatar;

	public View senderTextFrame;

	public ProgressBar messageStatusProgress;

	public TextView label;

	public View messageContent;

	public ImageView searchMatchIndication;

	/**
	 * findViewById yields null when the inflated layout lacks the id; of the fields used by the
	 * adapter, only messageStatus is checked for null before use.
	 */
	public MessageListItem(View view) {
		messageBox = view.findViewById(R.id.message_box);
		messageHeader = view.findViewById(R.id.message_section_header);
		messageBody = view.findViewById(R.id.message_body);

		messageHeaderDate = (TextView) view
				.findViewById(R.id.message_header_date);

		messageStatus = (ImageView) view.findViewById(R.id.message_status);

		conversationTime = (TextView) view.findViewById(R.id.message_time);

		messageText = (TextView) view.findViewById(R.id.message_text);

		lockedIndication = (ImageView) view
				.findViewById(R.id.message_lock_indicator);

	}
}
