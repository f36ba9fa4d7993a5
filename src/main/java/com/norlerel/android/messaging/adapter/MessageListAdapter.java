/*
 * Binds rows of a message cursor to list rows for a conversation, picking the received or sent
 * layout from the message type and box, and hiding rows that fold into a neighbouring row.
 * bindView builds a Message from the current row, loads the row before it into mPreviousMessage,
 * then tries the multi-recipient merge and, when isAppVToW() is true, the received and sent
 * duplicate checks. A hidden row skips every fill step; a visible row gets its date header, body,
 * time, status and lock indicator. Each helper that peeks at other rows restores the cursor
 * position in a finally block, so later reads in bindView still see the row being bound.
 */
package com.norlerel.android.messaging.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.EmoticonManager;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.messaging.model.Message;

public class MessageListAdapter extends CursorAdapter {
	protected LayoutInflater inflater;
	/**
	 * Column indices that getItemViewType uses to read the type and box columns of the current
	 * row.
	 */
	private Message.ColumnsMap mColumnsMap;
	private Context mContext;
	/**
	 * Text to colour in message bodies; null turns highlighting off.
	 */
	private String mSearchString = null;
	/**
	 * When true, consecutive identical rows for several recipients are merged, and both duplicate
	 * checks return false at once.
	 */
	private boolean mMultiRecipients = false;
	/**
	 * Row just before the one being bound, refreshed by setPreviousMessage at the start of each
	 * bindView and read by setMessageHeader and handleMultiRecipientsMessages; null for the first
	 * row.
	 */
	private Message mPreviousMessage = null;

	public MessageListAdapter(Context context, Cursor c, String highlight) {
		// Passing false means the adapter does not requery the cursor on its own.
		super(context, c, false);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mColumnsMap = new Message.ColumnsMap();
		mContext = context;
		mSearchString = highlight;
	}

	public void setMultiRecipients(boolean multi) {
		mMultiRecipients = multi;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Cursor cursor = mCursor;
		// newView and bindView read columns from the current row, so a failed move must stop here
		// rather than bind a stale row.
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException(
					"couldn't move cursor to position " + position);
		}

		View v;
		if (convertView == null) {
			v = newView(mContext, cursor, parent);
		} else {
			v = convertView;
		}
		// A recycled convertView only matches this row's layout because getViewTypeCount and
		// getItemViewType split the rows into received and sent types.
		bindView(v, mContext, cursor);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MessageListItem messageListItem = (MessageListItem) view.getTag();

		// fill in the message object
		Message message = new Message(context, cursor);
		message.setItemViewType(getItemViewType(cursor));
		// Must run before the merge checks and setMessageHeader, which read mPreviousMessage.
		setPreviousMessage(cursor);

		// manipulate merged events
		if (handleMultiRecipientsMessages(message, cursor)) {
			messageListItem.messageBox.setVisibility(View.GONE);
		} else if (FgVoIP.getInstance().isAppVToW()
				&& handleRecivedDuplicates(message, cursor)) {
			messageListItem.messageBox.setVisibility(View.GONE);
		} else if (FgVoIP.getInstance().isAppVToW()
				&& handleSendingDuplicate(message, cursor)) {
			messageListItem.messageBox.setVisibility(View.GONE);
		} else {
			messageListItem.messageBox.setVisibility(View.VISIBLE);

			// fill in the message header
			setMessageHeader(messageListItem, message, cursor);

			// fill in the message body
			setMessageBody(messageListItem, message);

			// Sets message time
			setMessageTime(messageListItem, message);

			// Sets message status
			setMessageStatus(messageListItem, message);

			// Sets lock status of the message
			setMessageLock(messageListItem, message);
		}
	}

	private void setPreviousMessage(Cursor cursor) {
		int position = cursor.getPosition();
		try {
			// At position 0 moveToPrevious fails, so mPreviousMessage becomes null and the header
			// for the first row is always shown.
			if (cursor.moveToPrevious()) {
				mPreviousMessage = new Message(mContext, cursor);
				mPreviousMessage.setItemViewType(getItemViewType(cursor));
			} else {
				mPreviousMessage = null;
			}
		} finally {
			// Restores the row being bound, because bindView keeps reading from this cursor.
			cursor.moveToPosition(position);
		}
	}

	private void setMessageHeader(MessageListItem messageListItem,
			Message message, Cursor cursor) {
		// put the date that belongs to the message in a string format
		String headerDate = android.text.format.DateFormat.format(
				"dd/MM/yyyy", message.getDate()).toString();
		String previousHeaderDate = null;

		if (mPreviousMessage != null) {
			previousHeaderDate = android.text.format.DateFormat.format(
					"dd/MM/yyyy", mPreviousMessage.getDate()).toString();
		}

		// if current header date differs from previous one make
		// header visible
		if (previousHeaderDate == null || !previousHeaderDate.equals(headerDate)) {
			messageListItem.messageHeader.setVisibility(View.VISIBLE);
		} else {
			messageListItem.messageHeader.setVisibility(View.GONE);
		}

		// The label is swapped for Today or Yesterday only after visibility has been decided, so
		// the comparison above still uses the numeric dates.
		if (MingleUtils.Date.isDateToday(message.getDate())) {
			headerDate = mContext.getString(R.string.call_log_date_today);
		} else if (MingleUtils.Date.isDateYesterday(message.getDate())) {
			headerDate = mContext.getString(R.string.call_log_date_yesterday);
		}

		// set header date
		messageListItem.messageHeaderDate
				.setText(headerDate);

	}

	private void setMessageBody(MessageListItem messageListItem,
			Message message) {

		// The unsupported-MMS text is the default; for SMS it stays only when the body is null.
		SpannableString ss = new SpannableString(
				mContext.getString(R.string.message_mms_unsupported));

		if (!message.isMms()) {
			if (message.getBody() != null) {
				ss = EmoticonManager.addEmoticonsToMessage(message.getBody(),
						mContext);
			}
			// check if search string is existing in the message string
			if (mSearchString != null && message.getBody() != null) {
				// Only the first, case-sensitive match is coloured. For example, body "see you
				// soon" with search "you" gives index 4, so the span covers characters 4 to 7.
				int searchIndex = message.getBody().indexOf(mSearchString);
				if (searchIndex > -1) {
					// define text coloring for search string
					ForegroundColorSpan fcs = new ForegroundColorSpan(mContext
							.getResources().getColor(R.color.h3g_yellow));
					ss.setSpan(fcs, searchIndex, searchIndex
							+ mSearchString.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			messageListItem.messageText.setText(ss);
		}
	}

	private void setMessageTime(MessageListItem messageListItem, Message message) {
		// Formats on a 24-hour clock; the same string feeds the accessibility description.
		String time = android.text.format.DateFormat.format("kk:mm",
				message.getDate()).toString();
		
		messageListItem.conversationTime.setText(time);
		messageListItem.conversationTime.setContentDescription(MingleUtils.Accessibility.getAccessibilityTime(time));
	}

	private void setMessageStatus(MessageListItem messageListItem,
			Message message) {
		// Only own messages whose layout has a status view get a status.
		if (message.isMe() && messageListItem.messageStatus != null) {
			messageListItem.messageStatus.setVisibility(View.VISIBLE);

			if (message.isSending()) {
				// INVISIBLE rather than GONE keeps the icon's space while sending.
				messageListItem.messageStatus.setVisibility(View.INVISIBLE);
			} else if (message.isFailedMessage()) {
				messageListItem.messageStatus
						.setImageResource(R.drawable.ic_message_failure);
				messageListItem.messageStatus.setContentDescription(mContext
						.getString(R.string.cd_message_status_failed));
			} else if (message.getStatus() == 0) {
				messageListItem.messageStatus
						.setImageResource(R.drawable.ic_message_delivered);
				messageListItem.messageStatus.setContentDescription(mContext
						.getString(R.string.cd_message_status_delivered));
			} else {
				messageListItem.messageStatus
						.setImageResource(R.drawable.ic_message_success);
				messageListItem.messageStatus.setContentDescription(mContext
						.getString(R.string.cd_message_status_sent));
			}
		}
	}

	private void setMessageLock(MessageListItem messageListItem,
			Message message) {
		if (message.isLocked()) {
			messageListItem.lockedIndication.setVisibility(View.VISIBLE);
		} else {
			messageListItem.lockedIndication.setVisibility(View.GONE);
		}
	}
	
	@Override
	public Cursor swapCursor(Cursor cursor) {
		// mCursor is set to the new cursor so that getView reads rows from it.
		Cursor old = super.swapCursor(cursor);
		mCursor = cursor;
		return old;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		mCursor = cursor;
	}

	@Override
	public int getViewTypeCount() {
		// Four matches the four values getItemViewType returns, so the list recycles views only
		// within the same type.
		return 4;
	}

	/**
	 * Returns
	 * <ul>
	 * <li>0 for SMS in box 0 or 1,</li>
	 * <li>1 for other SMS,</li>
	 * <li>2 for MMS in box 0 or 1,</li>
	 * <li>3 for other MMS.</li>
	 * </ul>
	 */
	@Override
	public int getItemViewType(int position) {
		Cursor cursor = (Cursor) getItem(position);
		return getItemViewType(cursor);
	}

	private int getItemViewType(Cursor cursor) {
		int type = -1;

		// Any msgType other than "sms", null included, is read as MMS from the MMS box column.
		String msgType = cursor.getString(mColumnsMap.mColumnMsgType);
		if ("sms".equals(msgType)) {
			int boxId = cursor.getInt(mColumnsMap.mColumnSmsType);

			// Box 0 or 1 counts as incoming; every other box value counts as outgoing.
			if (boxId == 1 || boxId == 0) {
				type = Message.INCOMING_ITEM_TYPE_SMS;
			} else {
				type = Message.OUTGOING_ITEM_TYPE_SMS;
			}
		} else {
			int boxId = cursor.getInt(mColumnsMap.mColumnMmsMessageBox);
			switch (boxId) {
			case 1:
			case 0:
				type = Message.INCOMING_ITEM_TYPE_MMS;
				break;
			default:
				type = Message.OUTGOING_ITEM_TYPE_MMS;
			}
		}
		return type;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int type = getItemViewType(cursor);

		View view;
		// Both incoming types share the received layout; the outgoing types and any other value
		// use the sent layout.
		switch (type) {
		case Message.INCOMING_ITEM_TYPE_SMS:
		case Message.INCOMING_ITEM_TYPE_MMS:
			view = inflater.inflate(R.layout.message_received_layout, parent,
					false);
			break;
		case Message.OUTGOING_ITEM_TYPE_SMS:
		case Message.OUTGOING_ITEM_TYPE_MMS:
			view = inflater.inflate(R.layout.message_sent_layout, parent, false);
			break;
		default:
			view = inflater.inflate(R.layout.message_sent_layout, parent, false);
		}

		// The holder stored as the tag is what bindView reads back, so the child views are looked
		// up once per inflated view.
		view.setTag(new MessageListItem(view));
		return view;
	}

	/*
	 * Process messages which are in anyway multi-recipients.
	 */
	private boolean handleMultiRecipientsMessages(Message message, Cursor cursor) {
		// if multi-recipients consolidate messages which are one by one
		if (!mMultiRecipients)
			return false;

		// A row that merges with the row above it is hidden, so only the first row of a run of
		// merged rows stays visible.
		if (mPreviousMessage != null
				&& arePartOfMultiMessage(mPreviousMessage, message)) {
			return true;
		}

		// A failed row is shown by itself and does not scan forward.
		if (message.isFailedMessage()) {
			return false;
		}

		int position = cursor.getPosition();

		try {
			Message messageAfterPrevious = message;
			// Walks the run of merged rows that follow, comparing each with its predecessor. For
			// example, with rows A, B and C holding the same body 4 s apart, A is shown and B and
			// C are hidden; if C failed, A is marked failed, so the visible row reports the
			// failure.
			while (cursor.moveToNext()) {
				Message messageAfterCurrent = new Message(mContext, cursor);
				messageAfterCurrent
						.setItemViewType(getItemViewType(cursor));
				if (arePartOfMultiMessage(messageAfterPrevious,
						messageAfterCurrent)) {
					if (messageAfterCurrent.isFailedMessage()) {
						/*
						 * current message is part of the previous, so the
						 * relevant failed message causes that previous was also
						 * displayed as a failed one
						 */
						message.setAsFailedMessage();
						break;
					}
					messageAfterPrevious = messageAfterCurrent;
				} else {
					break;
				}
			}
			return false;

		} finally {
			cursor.moveToPosition(position);
		}
	}

	private boolean arePartOfMultiMessage(Message m1, Message m2) {
		// A type of -1 never merges with anything.
		if (m1.getItemViewType() == -1) {
			return false;
		}

		if (m1.getItemViewType() != m2.getItemViewType()) {
			return false;
		}

		// Rows merge only when less than 10 000 ms apart: 9 999 ms merges, 10 000 does not.
		// Because each pair is checked separately, a run can span more than 10 s in total.
		if (Math.abs(m1.getDate() - m2.getDate()) >= 10 * 1000) {
			return false;
		}

		String body1 = m1.getBody();
		String body2 = m2.getBody();

		// Two null bodies count as equal.
		if (body1 == null && body2 == null) {
			return true;
		}

		if (body1 != null && body1.equals(body2)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true when a following message within one hour is a received
	 * duplicate of the given message.
	 */
	private boolean handleRecivedDuplicates(Message message, Cursor cursor) {
		if (mMultiRecipients) {
			return false;
		} else {
			int position = cursor.getPosition();
			try {
				// Scans forward until a row lies more than 3 600 000 ms away; a row that does not
				// match does not stop the scan. The current row is hidden, so of the matching rows
				// the later one stays visible.
				while (cursor.moveToNext()) {
					Message m = new Message(mContext, cursor);
					m.setItemViewType(getItemViewType(cursor));
					if (Math.abs(message.getDate() - m.getDate()) > 3600000) {
						break;
					} else {
						if (areReceivedDuplicates(message, m)) {
							return true;
						}
					}
				}
			} finally {
				cursor.moveToPosition(position);
			}
		}
		return false;
	}

	private boolean areReceivedDuplicates(Message m1, Message m2) {
		// Only incoming SMS rows can be received duplicates.
		if (m1.getItemViewType() != Message.INCOMING_ITEM_TYPE_SMS) {
			return false;
		}

		if (m1.getItemViewType() != m2.getItemViewType()) {
			return false;
		}

		// The ids must differ in sign. For example, 42 and -42 give 1.0 and -1.0 and pass; 42 and
		// 7 both give 1.0 and fail.
		if (Math.signum(m1.getMsgId()) == Math.signum(m2.getMsgId())) {
			return false;
		}

		String body1 = m1.getBody();
		String body2 = m2.getBody();

		if (body1 == null && body2 == null) {
			return true;
		}

		if (body1 != null && body1.equals(body2)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true when the next message, within one minute, is a sent
	 * duplicate of the given message.
	 */
	private boolean handleSendingDuplicate(Message message, Cursor cursor) {
		if (mMultiRecipients) {
			return false;
		} else {
			int position = cursor.getPosition();
			try {
				// Only the next row is checked, and it must be strictly less than 60 000 ms away.
				if (cursor.moveToNext()) {
					Message m = new Message(mContext, cursor);
					m.setItemViewType(getItemViewType(cursor));
					if (Math.abs(message.getDate() - m.getDate()) < 60000) {
						if (areSendingDuplicates(message, m)) {
							return true;
						}
					}
				}
			} finally {
				cursor.moveToPosition(position);
			}
		}
		return false;
	}

	private boolean areSendingDuplicates(Message m1, Message m2) {
		// Only outgoing SMS rows can be sent duplicates, and the ids must differ in sign, as in
		// areReceivedDuplicates.
		if (m1.getItemViewType() != Message.OUTGOING_ITEM_TYPE_SMS) {
			return false;
		}

		if (m1.getItemViewType() != m2.getItemViewType()) {
			return false;
		}

		if (Math.signum(m1.getMsgId()) == Math.signum(m2.getMsgId())) {
			return false;
		}

		String body1 = m1.getBody();
		String body2 = m2.getBody();

		if (body1 == null && body2 == null) {
			return true;
		}

		if (body1 != null && body1.equals(body2)) {
			return true;
		}

		return false;
	}
}
