/*
 * Wraps one MessagesData record for a conversation screen and answers questions about its status,
 * type, recipients and file. Getters for file, file name, size text, type, date, time and
 * geolocation fill a cache field on their first call and reuse it after that. updateMessagesData
 * swaps in a new record and clears those caches when the file or time fields change. The flag read
 * by shouldNotifyIMServiceOnViewShow is recomputed from the record on construction, on every data
 * swap and on every setMessageStatus. clearNotifyIMServiceOnViewShow resets the flag only until
 * the next recompute.
 */
package com.norlerel.androidui.model.view;

import android.content.Context;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.norlerel.androidui.utils.NorlerelUtils.FileType;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.android.rcs.im.InstantMessagingAdapter;
import com.norlerel.androidui.utils.NorlerelUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConversationViewModel {

	private Context mContext;
	public MessagesData mMessagesData;
	private int mUniqueMessageId;
	/**
	 * Fixed at construction; updateMessagesData leaves it unchanged.
	 */
	private boolean mSearchMatch;

	//Values derived from the message data, cached because they are requested repeatedly.
	//updateMessagesData clears the file related ones and the message date/time when the file or the message time changes
	File cachedFile = null;
	String cachedFileName = null;
	String cachedFileNameAndSizeForDisplay = null;
	String cachedFileSizeForDisplay = null;
	FileType cachedFileType = null;
	String cachedFileTypeForDisplay = null;
	/**
	 * Derived by updateNotifyIMServiceOnViewShow; callers reset it through
	 * clearNotifyIMServiceOnViewShow.
	 */
	boolean notifyIMServiceOnViewShow = false;
	Geolocation cachedGeolocation = null;
	Calendar cachedDateForTheMessage = null;
	String cachedTimeForTheMessage = null;

	public ConversationViewModel(Context context, MessagesData messagesData, int uniqueMessageId, boolean isSearchMatch) {
		mContext = context;
		mMessagesData = messagesData;
		mUniqueMessageId = uniqueMessageId;
		mSearchMatch = isSearchMatch;
		// Deriving the flag here makes shouldNotifyIMServiceOnViewShow valid right after
		// construction.
		updateNotifyIMServiceOnViewShow();
	}
	
	/**
	 * Swaps in new data. A null new file name never triggers a clear by itself, and
	 * cachedGeolocation is never cleared here. A new mMessageTime clears the formatted time
	 * and date.
	 */
	public void updateMessagesData(MessagesData messagesData) {
		// The old record is kept so its fields can be compared with the new one after the swap;
		// both records must be non-null because their fields are read directly.
		MessagesData oldData = mMessagesData;
		mMessagesData = messagesData;
		// Any difference in file name, size or type counts as a file change. For example, a size
		// going from 1024 to 2048 clears every file cache plus the date and time, and an old null
		// name with a new "a.jpg" also clears them because equals(null) is false.
		boolean clearCachedItems =
			(mMessagesData.mFileName != null && !mMessagesData.mFileName.equals(oldData.mFileName)) ||
			mMessagesData.mFileSize != oldData.mFileSize ||
			mMessagesData.mFileType != oldData.mFileType;
		if (clearCachedItems) {
			cachedFile = null;
			cachedFileName = null;
			cachedFileNameAndSizeForDisplay = null;
			cachedFileSizeForDisplay = null;
			cachedFileType = null;
			cachedFileTypeForDisplay = null;
			cachedDateForTheMessage = null;
			cachedTimeForTheMessage = null;
		}
		if (mMessagesData.mMessageTime != oldData.mMessageTime) {
			cachedDateForTheMessage = null;
			cachedTimeForTheMessage = null;
		}
		// Status, type or protocol may differ in the new record, so the flag is derived again.
		updateNotifyIMServiceOnViewShow();
	}

	/**
	 * Starting from false makes a record that no longer qualifies drop the flag. File transfers
	 * qualify once they reach a canceled, completed or error status. Other messages qualify only
	 * when they are incoming IM messages that requested a display report.
	 */
	private void updateNotifyIMServiceOnViewShow() {
		notifyIMServiceOnViewShow = false;

		if (isFileTransferMessage()) {
			if (mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_CANCELED ||
			    mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_COMPLETED ||
			    mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_ERROR)
			{
			  notifyIMServiceOnViewShow = true;
      }
		} else {
			if (mMessagesData.mMessageProtocol == MessagesData.MESSAGE_PROTOCOL_IM &&
			    mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_INCOMING && mMessagesData.mDisplayReportStatus == MessagesData.DISPLAY_REPORT_REQUESTED)
			{
			  notifyIMServiceOnViewShow = true;
      }
		}
	}

	public int getUniqueMessageId() {
		return mUniqueMessageId;
	}
	
	public String getMessageRerefenceStr() {
		return mMessagesData.mMessageReferenceStr;
	}
	
	public String getMessage() {
		return mMessagesData.mMessageBody;
	}
	
	/**
	 * Returns the raw correspondent field, which getNumberOfRecipients treats as a ';'-separated
	 * list.
	 */
	public String getMessageAuthor() {
		return mMessagesData.mCorrespondentPhoneNumber;
	}
	
	public String getCommunicationTopic() {
		return mMessagesData.mMessageSubject;
	}
	
	/**
	 * Formats as 24-hour HH:mm in the default locale, for example 14:05. The string stays cached,
	 * so a later locale change shows only after the cache is cleared.
	 */
	public String getTimeForTheMessage() {
		if (cachedTimeForTheMessage == null) {
			cachedTimeForTheMessage = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(mMessagesData.mMessageTime));
		}
		return cachedTimeForTheMessage;
	}
	
	/**
	 * Uses the default time zone and returns the cached Calendar itself, so a caller that modifies
	 * it changes what later calls return.
	 */
	public Calendar getDateForTheMessage() {
		if (cachedDateForTheMessage == null) {
			cachedDateForTheMessage = Calendar.getInstance();
			cachedDateForTheMessage.setTimeInMillis(mMessagesData.mMessageTime);
		}
		return cachedDateForTheMessage;
	}

	public long getLongTimeForTheMessage() {
		return mMessagesData.mMessageTime;
	}
	
	/**
	 * Covers outgoing text, file and status types; every incoming type returns false.
	 */
	public boolean amITheAuthorOfTheMessage() {
		return mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_OUTGOING || mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_FILE_OUTGOING
			|| mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_STATUS_OUTGOING;
	}
	
	public boolean isSendingInProgress() {
		return mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_SENDING_INITIATED;
	}
	
	/**
	 * Both the general error status and the sending error status count.
	 */
	public boolean isErrorStatus() {
		return mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_ERROR 
				|| mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_SENDING_ERROR;
	}
	
	/**
	 * Either a confirmed send or a confirmed reception counts as success.
	 */
	public boolean wasMessageSentSuccessfully() {
		return mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED 
				|| mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_CONFIRMED_RECEPTION;
	}
	
	/**
	 * True only while sending is initiated or confirmed and the delivery report status still
	 * equals DELIVERY_REPORT_REQUESTED.
	 */
	public boolean isWaitingForDeliveryReport() {
		return (mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_SENDING_INITIATED || mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED)&&
		        mMessagesData.mDeliveryReportStatus == MessagesData.DELIVERY_REPORT_REQUESTED;
	}
	
	public boolean wasMessageDeliveryReported() {
		//For protocols 1 and 2 a successful send counts as delivered
		if (mMessagesData.mMessageProtocol == MessagesData.MESSAGE_PROTOCOL_SIP_SMS ||
        mMessagesData.mMessageProtocol == MessagesData.MESSAGE_PROTOCOL_LEGACY_SMS)
    {
			return wasMessageSentSuccessfully();
    }
		// Every other protocol also needs a received delivery report on top of a successful send.
		return wasMessageSentSuccessfully() && mMessagesData.mDeliveryReportStatus == MessagesData.DELIVERY_REPORT_RECEIVED;
	}
	
	/**
	 * A successful send is required too, so a display report on a pending or failed message is
	 * ignored.
	 */
	public boolean wasMessageDisplayReported() {
		return wasMessageSentSuccessfully() && mMessagesData.mDisplayReportStatus == MessagesData.DISPLAY_REPORT_RECEIVED;
	}
	
	/**
	 * Unlike wasMessageDisplayReported, this checks only the outgoing file type and not the send
	 * status.
	 */
	public boolean wasFileTransferDisplayReported() {
		return isOutgoingFileTransferMessage() && mMessagesData.mDisplayReportStatus == MessagesData.DISPLAY_REPORT_RECEIVED;
	}
	
	public boolean isThisMessageDraft() {
		return mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_SAVED_TO_DRAFTS;
	}
	
	public boolean isThisMessageLocked() {
		return mMessagesData.mLockedMessage == MessagesData.MESSAGE_LOCKED;
	}

	/**
	 * Writes into the shared MessagesData object, so any other holder of that record sees the
	 * change; nothing here persists it.
	 */
	public void setLocked(boolean locked) {
		mMessagesData.mLockedMessage = locked ? MessagesData.MESSAGE_LOCKED : MessagesData.MESSAGE_NOT_LOCKED;
	}

	public boolean isThisMessageSearchMatch() {
		return mSearchMatch;
	}
	
	public String getConversationId() {
		return mMessagesData.mConversationId;
	}
	
	/**
	 * Counts the non-empty ';'-separated entries. For example, "a;;b;" gives 2, because split
	 * yields "a", "" and "b" and drops the trailing empty piece. A null field throws
	 * NullPointerException.
	 */
	public int getNumberOfRecipients() {
		String[] chunks = mMessagesData.mCorrespondentPhoneNumber.split(";");
		int number = 0;
		for (int i = 0; i < chunks.length; i++) {
			if (chunks[i] != null && chunks[i].length() > 0) {
				number++;
			}
		}
		return number;
	}
	
	/**
	 * Returns null, not an empty array, when there are no entries. It counts first to size the
	 * array exactly, then fills it with the same non-empty filter, so both passes agree; for
	 * example, "x;;y" gives [x, y].
	 */
	public String[] getUnconfirmedMessageRecipients() {
		String[] result = null;
		int num = getNumberOfUnconfirmedRecipients();
		if (num > 0) {
			result = new String[num];
			String[] chunks = mMessagesData.mUnconfirmedSendingSuccess.split(";");
			int j = 0;
			for (int i = 0; i < chunks.length; i++) {
				if (chunks[i] != null && chunks[i].length() > 0) {
					result[j++] = chunks[i];
				}
			}
		}
		return result;
	}
	
	private int getNumberOfUnconfirmedRecipients() {
		String[] chunks = mMessagesData.mUnconfirmedSendingSuccess.split(";");
		int number = 0;
		for (int i = 0; i < chunks.length; i++) {
			if (chunks[i] != null && chunks[i].length() > 0) {
				number++;
			}
		}
		return number;
	}
	
	/**
	 * Only plain incoming and outgoing text types qualify; file and status types are excluded, and
	 * this also limits isGeolocation.
	 */
	public boolean isMessage() {
		return mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_INCOMING || mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_OUTGOING;
	}
	
	public boolean isFileTransferMessage() {
		return mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_FILE_INCOMING || mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_FILE_OUTGOING;
	}

	public boolean isFileTransferInProgress() {
		return isFileTransferMessage() && mMessagesData.mMessageStatus == MessagesData.MESSAGE_STATUS_IN_TRANSFER;
	}

	public boolean isIncomingFileTransferMessage() {
		return mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_FILE_INCOMING;
	}
	
	public boolean isOutgoingFileTransferMessage() {
		return mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_FILE_OUTGOING;
	}
	
	public long getFileSize() {
		return mMessagesData.mFileSize;
	}
	
	/**
	 * Formatted once from the byte count by NorlerelUtils and cached until a file change clears
	 * it.
	 */
	public String getFileSizeForDisplay() {
		if (cachedFileSizeForDisplay == null) {
			cachedFileSizeForDisplay = NorlerelUtils.getFileSizeForDisplay(mMessagesData.mFileSize);
		}
		return cachedFileSizeForDisplay;
	}
	
	/**
	 * Maps the stored type code first. When that gives Other, it guesses from the file name, which
	 * resolves the file through getFileName. A null result leaves the cache empty, so the lookup
	 * runs again on the next call.
	 */
	public FileType getFileType() {
		if (cachedFileType == null) {
			cachedFileType = InstantMessagingAdapter.getFileTypeFromCode(mMessagesData.mFileType);
			if (cachedFileType == FileType.Other) {
				cachedFileType = MingleUtils.Files.getFileType(getFileName());
			}
		}
		return cachedFileType;
	}
	
	/**
	 * Uses the enum constant's name for known types and the literal "File" for Other; the result
	 * stays cached.
	 */
	public String getFileTypeForDisplay() {
		if (cachedFileTypeForDisplay == null) {
			FileType fileType = getFileType();
			if (fileType != FileType.Other) {
				cachedFileTypeForDisplay = fileType.toString();
			} else {
				cachedFileTypeForDisplay = "File";
			}
		}
		return cachedFileTypeForDisplay;
	}
	
	/**
	 * Chooses by the raw type code. The OTHER code takes the MIME type from the file name; any
	 * other code takes the first MIME mapping for the resolved FileType. Nothing is cached, so
	 * each call repeats the lookup.
	 */
	public String getFileMimeType() {
		String mimeType;
		if(mMessagesData.mFileType == InstantMessagingAdapter.FGIMC_FILE_TYPE_OTHER){
			mimeType = NorlerelUtils.getFileMimeContentType(getFileName());
		} else {
			mimeType = MingleUtils.Files.getFirstMimeMappingForType(getFileType());
		}
		return mimeType;
	}
	
	public long getBytesTransfered() {
		return mMessagesData.mBytesTransfered;
	}
	
	public int getMessageStatus() {
		return mMessagesData.mMessageStatus;
	}
	
	/**
	 * Writes into the shared record and derives the flag again. For example, setting a file
	 * transfer to completed makes it request a notification again even after
	 * clearNotifyIMServiceOnViewShow.
	 */
	public void setMessageStatus(int status) {
		mMessagesData.mMessageStatus = status;
		updateNotifyIMServiceOnViewShow();
	}
	
	public boolean shouldNotifyIMServiceOnViewShow() {
		return notifyIMServiceOnViewShow;
	}

	/**
	 * Resets only the flag; the next updateMessagesData or setMessageStatus can set it again.
	 */
	public void clearNotifyIMServiceOnViewShow() {
		notifyIMServiceOnViewShow = false;
	}

	/**
	 * When the app is the default messaging app, the file is read as an MMS part keyed by the
	 * record id and the file name; otherwise mFileName is used as a path. Any exception leaves
	 * cachedFile null, so resolution is tried again on each later call. A null mFileName skips
	 * resolution entirely.
	 */
	public File getFile() {
		if (cachedFile == null && mMessagesData.mFileName != null) {
			try {
				if (FgVoIP.getInstance().isDefaultMessagingApp()) {
					cachedFile = new MessagesNativeInterface(mContext).readMmsPart(mMessagesData.id, mMessagesData.mFileName);
				} else {
					cachedFile = new File(mMessagesData.mFileName);
				}
			} catch (Exception e) {
				//the file stays unresolved
			}
		}
		return cachedFile;
	}
	
	/**
	 * Returns the resolved file's last path segment, for example "photo.jpg" for
	 * "/tmp/a/photo.jpg", rather than mFileName as stored. A null result is not cached and is
	 * computed again next time.
	 */
	public String getFileName() {
		if (cachedFileName == null) {
			getFile();
			cachedFileName = cachedFile != null ? cachedFile.getName() : null;
		}
		return cachedFileName;
	}
	
	/** Null while the file is unresolved (see getFile). */
	public String getFilePath() {
		File file = getFile();
		return file != null ? file.getAbsolutePath() : null;
	}
	
	/**
	 * Builds "name (size)". When the file cannot be resolved it falls back to the localized
	 * unknown string, and that fallback is cached as well, so it remains until updateMessagesData
	 * clears the file caches.
	 */
	public String getFileNameAndSizeForDisplay() {
		if (cachedFileNameAndSizeForDisplay == null) {
			getFileName();
			if (cachedFileName != null) {
				cachedFileNameAndSizeForDisplay = cachedFileName + " (" + getFileSizeForDisplay() + ")"; 
			} else {
				cachedFileNameAndSizeForDisplay = mContext.getString(R.string.unknown);
			}
		}
		return cachedFileNameAndSizeForDisplay;
	}
	
	public boolean isStatusMessage() {
		return mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_STATUS_OUTGOING
			|| mMessagesData.mMessageType == MessagesData.MESSAGE_TYPE_STATUS_INCOMING;
	}
	
	/**
	 * Only plain text types with the geolocation content type qualify.
	 */
	public boolean isGeolocation() {
		return isMessage() && mMessagesData.mContentType == MessagesData.CONTENT_TYPE_GEOLOC;
	}
	
	/**
	 * Parses mContent as JSON only once. For other messages it skips parsing and returns the
	 * cached field as it is. A null parse result is retried on the next call.
	 */
	public Geolocation getGeolocation() {
		if (isGeolocation() && cachedGeolocation == null) {
			cachedGeolocation = Geolocation.fromJSONString(mMessagesData.mContent);
		}
		return cachedGeolocation;
	}
	
	public int getMessageType() {
		return mMessagesData.mMessageType;
	}
	
}
