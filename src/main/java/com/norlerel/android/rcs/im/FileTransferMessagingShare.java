/*
 * Mirrors one file transfer into the app's message store and into a status-bar notification, on
 * top of the FileTransfer base class. Each store write goes to nativeMessagesInterface when the
 * app is the default messaging app, and to messagesRepository otherwise, and that choice is made
 * afresh at every call. Outgoing transfers start in fileTransferReq, which saves a message row and
 * then either hands off to the superclass or broadcasts a group chat recovery request. Incoming
 * transfers start in notifyIncoming, which finds or creates the conversation and saves a row. The
 * transfer callbacks then funnel through setTransferStatus, which updates the row and calls
 * broadcastStatusChange to send the change intent and refresh the notification, so messageId must
 * be assigned before any status is reported.
 */
package com.norlerel.android.rcs.im;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.settings.ClientSettingsDefaults;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.UUID;

public class FileTransferMessagingShare extends FileTransfer {
      /**
       * Set only when the shared notificationBuilder is first created, so every later title for
       * this transfer reuses the same name even if contact data changes.
       */
      private String mNotifDisplayName = null;
  
  	public FileTransferMessagingShare(InstantMessagingService service) {
  		super(service);
  	}

  	/**
  	 * Persists the status on the row identified by messageId, then broadcasts it; infoTxt is used
  	 * only in the log line.
  	 */
  	protected void setTransferStatus(int status, String infoTxt)
  	{
  		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
  			service.nativeMessagesInterface.updateMessageStatus(messageId, status);
  		} else {
  			service.messagesRepository.updateMessageStatus(messageId, status);
  		}
  		Log.d("InstantMessagingService-FileTransferMessagingShare", "Status mTransferId=" + transferId + " -> " + infoTxt);
  		
  		broadcastStatusChange(status);
  	}
  	
  	/**
  	 * Used directly for status -1 (progress) so listeners and the notification refresh without any
  	 * status being written to the store.
  	 */
  	protected void broadcastStatusChange(int status) {
  	  InstantMessagingIntents.messageChange(service, messageId, status, conversation);
      statusBarNotifyFileTransferProgress(status);      
    }
  	
  /**
   * The result is built in three steps: contact lookup first, then the sender's name overrides it,
   * then the phone number fills in. For example, with no sender name and no matching contact,
   * displayName ends up as phoneNumber itself.
   */
  private ContactLookup getContactDisplayData(String phoneNumber, String nameInMessageFromSender) {
    ContactLookup contact = PhoneNumberLookupUtils.getNameAndAvatarFromPhoneNumber(service, phoneNumber);

    // the sender's name from the message is preferred over the looked-up name
    if (!TextUtils.isEmpty(nameInMessageFromSender)) contact.displayName = nameInMessageFromSender;
    
    // however when both are empty the phone number is better than nothing
    if (TextUtils.isEmpty(contact.displayName)) {
      contact.displayName = phoneNumber;
    }
    
    return contact;
  }      
  	
  	/**
  	 * Builds the notification lazily on the first status and then mutates the same builder on
  	 * every later call. Each post uses tag ""+messageId and id 3001, so each transfer updates only
  	 * its own entry. Statuses not matched below (such as 2) only set the title and post nothing.
  	 */
  	private void statusBarNotifyFileTransferProgress(int status) {      
  	  if (notificationBuilder == null) {             
        // recipientNumbers is passed as the single number to look up, and the sender's name from
        // the transfer takes precedence over the contact name.
        ContactLookup displayData = getContactDisplayData(recipientNumbers, senderName);   
        mNotifDisplayName = displayData.displayName;
        
        Intent statusBarIntent = new Intent(service, ConversationActivity.class);
        statusBarIntent.setAction("switch_to_another_conversation");
        // The per-message data URI makes each PendingIntent distinct, because Intent equality
        // ignores extras. Without it, request code 0 plus FLAG_UPDATE_CURRENT would let one
        // transfer overwrite another's conversation and message id extras.
        statusBarIntent.setData(Uri.parse("content://message/progress/" + messageId));
        statusBarIntent.putExtra(service.getString(R.string.conversationId), conversation);
        statusBarIntent.putExtra("EXTRA_MESSAGE_ID", messageId);

        // start in a new task, clearing any activities already in it
        statusBarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);        
        PendingIntent statusBarPendingIntent = PendingIntent.getActivity(service, 0, statusBarIntent, PendingIntent.FLAG_UPDATE_CURRENT);  

        notificationBuilder = new NotificationCompat.Builder(service);
        notificationBuilder.setSmallIcon(R.drawable.statusbar_icon).setContentIntent(statusBarPendingIntent);
        
        if (displayData.photo != null) {
          notificationBuilder.setLargeIcon(displayData.photo);
        }
      }
  		
      // Cleared on every call because the builder is reused, so a custom sound set on an earlier
      // status would otherwise carry over.
      notificationBuilder.setSound(null);
      
      String customSound = ClientSettingsInterface.General.getNotificationRingtone();
      
      // Matching the default ringtone setting uses the system defaults for sound, vibration and
      // lights. Any other value keeps only vibration and lights and plays the value as a sound
      // URI, while an empty value plays no sound at all.
      if (customSound.equals(ClientSettingsDefaults.SMS_NOTIFICATIONS_RINGTONE)) {
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        
      } else {
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        
        if (customSound.length() > 0) {
          Uri soundUri = Uri.parse(customSound);
          notificationBuilder.setSound(soundUri);
        }
      }
      
      // 17 and 18: incoming transfer statuses
  		if (status == 17 || status == 18) {        
        
        // Neither ongoing nor auto-cancel, so the prompt stays in the shade until a later status
        // replaces or cancels it.
        String txtIncomingFileTransfer = "Incoming file from " + mNotifDisplayName;
  			notificationBuilder.setTicker(txtIncomingFileTransfer);        
        notificationBuilder.setContentTitle(txtIncomingFileTransfer);
        notificationBuilder.setContentText(fileTypeText + ": " + fileSizeText);
        notificationBuilder.setOngoing(false).setAutoCancel(false);        
        
        service.notificationManager.notify(""+messageId, 3001, notificationBuilder.build());   
  		}
  		else
  		{
        // The title is chosen by direction for every remaining status, including ones that end up
        // posting nothing.
        if (incoming) {
          notificationBuilder.setContentTitle("Receiving file from " + mNotifDisplayName);
        } else {
          notificationBuilder.setContentTitle("Sending file to " + mNotifDisplayName);
        }
  
        // 12: in transfer, -1: progress update
        if (status == 12 || status == -1)
        {
          // Progress posts clear the defaults, sound and ticker, so the repeated updates are
          // silent and don't re-announce.
          notificationBuilder.setDefaults(0);
          notificationBuilder.setSound(null);
          notificationBuilder.setTicker(null); 
          
          int progress = 0;
          if (info.nFileSize >= 0) {
            // The percentage is computed in double and then truncated. For example, 2500 of 10000
            // bytes gives 25. A count above the size is clamped to 100. A size of 0 divides to
            // Infinity, which casts to Integer.MAX_VALUE and is then clamped, or to NaN when no
            // bytes have moved, which casts to 0. A negative size leaves 0.
            progress = (int) (bytesTransferred * 100.0 / info.nFileSize);
            if (progress > 100) progress = 100;
          }
    
          notificationBuilder.setOngoing(true);
          
          if (incoming) {
            notificationBuilder.setContentText(fileTypeText + " " + fileSizeText + ", " + progress + "% received.");
          } else {
              notificationBuilder.setContentText(fileTypeText + ": " + fileSizeText + ", " + progress + "% sent.");
          }
          // Shows a determinate bar out of 100 using the clamped percentage.
          notificationBuilder.setProgress(100, progress, false);
          service.notificationManager.notify(""+messageId, 3001, notificationBuilder.build());
        }
        else if (status == 13) // completed
        {
          // Completion vibrates and flashes lights but stays silent, and auto-cancel removes the
          // entry once the user taps it.
          notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
          notificationBuilder.setSound(null);
          
          String txt = "";
          if (incoming) {
            txt = fileTypeText + " " + fileSizeText + ", received.";
          } else {
            txt = fileTypeText + " " + fileSizeText + ", sent.";
          }
          
          notificationBuilder.setContentText(txt);
          notificationBuilder.setTicker(txt);
          notificationBuilder.setOngoing(false).setAutoCancel(true);
          
          service.notificationManager.notify(""+messageId, 3001, notificationBuilder.build());          
        }
        else if (status == 15) // canceled
        {
          // Cancellation ends like completion: a one-time ticker, no sound, and an entry that
          // dismisses on tap.
          notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
          notificationBuilder.setSound(null);
          
          String txt = "";
          txt = fileTypeText + " " + fileSizeText + ", canceled.";
          
          notificationBuilder.setContentText(txt);
          notificationBuilder.setTicker(txt);
          notificationBuilder.setOngoing(false).setAutoCancel(true);
          
          service.notificationManager.notify(""+messageId, 3001, notificationBuilder.build());          
        }        
        else if (status == 16) // error
        {
          // An error is announced the same way as a cancellation, differing only in the text.
          notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
          notificationBuilder.setSound(null);
          
          String txt = "";
          txt = fileTypeText + " " + fileSizeText + ", an error occured.";
                
          notificationBuilder.setContentText(txt);
          notificationBuilder.setTicker(txt);
          notificationBuilder.setOngoing(false).setAutoCancel(true);
          
          service.notificationManager.notify(""+messageId, 3001, notificationBuilder.build());          
        }   
        else if (status == 11) // rejected
        {          
          // A rejection removes the entry entirely, using the same tag and id as the posts above.
          service.notificationManager.cancel(""+messageId, 3001);          
        }           
  		}		
    }
  	
  	/**
  	 * When notified is false, a new outgoing row is saved, messageId is set and msgStatus takes
  	 * the saved status. When notified is true, the flag is only reset, no row is saved, messageId
  	 * keeps its earlier value, and the broadcast reports status 1.
  	 */
  	@Override
  	public void fileTransferReq()
  	{
  		int msgStatus = 1;
  		
  		if (!notified)
  		{
  			String fileNameTxt = info.strFileName;
  			// For an outgoing vCard, the row shows the name read from the card instead of the file
  			// name.
  			if (!receivingRequest && service.isVCardTransfer(info.eFileType, info.strFileName)) {
  				fileNameTxt = MingleUtils.VCard.getDisplayName(file, null, fileNameTxt);
  			}
  		    
			// A fresh random id per request is stored as the row's transfer id.
			transferIdString = UUID.randomUUID().toString();
			   
  		    int messageStatus = 1;
  		    long messageTime = System.currentTimeMillis();
  		    String participant = "";
  		    String from = recipientNumbers;
  			int readStatus = 0;
  			String filePath = file.getAbsolutePath();
  	  		long fileSize = info.nFileSize;
  	  		int fileType = info.eFileType;
  	  		int displayReportRequest = requestReport ? 1 : 0;
  	  		// The row's byte count starts from whatever bytesTransferred holds at this point.
  	  		long bytesTotal = bytesTransferred;
  	  		boolean isGroupChat = false;
  	  		String groupName = "";
  	  		int groupState = 1;
  	  		String groupAdmin  = "1";
  	  		String imSessionStartByPeer = "0";
  	  		String subject = "";
  	  		String imSupportedFeatures = "";

  	  		MessagesData messagesData =
  			    new MessagesData(
  			    		transferIdString,
  			            conversation,
  			            3,
  			            messageStatus,
  			            fileNameTxt,
  			            messageTime,
  			            participant,
  			            from,
  			            "",
  			            readStatus,
  			            "",
  			            0,
  			            0,
  			            "",
  			            "",
  			            filePath,
  			            fileSize,
  			            fileType,
  			            displayReportRequest,
  			            bytesTotal,
  			            isGroupChat,
  			            groupName,
  			            subject,
  			            groupState,
  			            "",
  			            groupAdmin,
  			            imSessionStartByPeer,
  			            imSupportedFeatures,
                        ""
  			    );
  	  		
  			long id = 0;		
  			if (FgVoIP.getInstance().isDefaultMessagingApp()) {
  				id = ContentUris.parseId(service.nativeMessagesInterface.saveMessageData(messagesData));
  			}
  			else {
  		        id = ContentUris.parseId(service.messagesRepository.saveMessageData(messagesData));
  			}

  			// messageId is an int, so larger store ids are rejected rather than cast. For example,
  			// 2147483648 would otherwise wrap to -2147483648 and address the wrong row.
  			if (id > Integer.MAX_VALUE) throw new java.lang.IllegalStateException("new long message id is too big for int" + id);  	        			
  	        messageId = (int)id;

  	        if (FgVoIP.getInstance().isDefaultMessagingApp()) {
  	        	// Must follow the messageId assignment, because the file is attached as a part of
  	        	// that new native message.
  	        	service.nativeMessagesInterface.writeMmsPart(this.file, messageId);
  	        }
  			// Read back from the saved data so the final broadcast matches what was stored.
  			msgStatus = messagesData.mMessageStatus;
  		}
  		else notified = false;		
	
  		Log.d("InstantMessagingService-FileTransferMessagingShare", "Ft str Recv: " + recipientUris.length);
  		// recipientUris[0] is read unconditionally here, so the array must hold at least one
  		// element.
  		Log.d("InstantMessagingService-FileTransferMessagingShare", "Ft str Recv[0] len: " + recipientUris[0].length());
  		// a single empty recipient triggers group chat recovery instead of a transfer
  		if (recipientUris.length == 1 && recipientUris[0].length() == 0) {
  		    Log.d("InstantMessagingService-FileTransferMessagingShare", "Broadcasting message transferid: " + transferId);
  			Intent intentRecovery = new Intent("com.norlerel.android.rcs.im.ACTION_GROUP_CHAT_RECOVERY");
  			// The recovery listener receives the transfer id, and the superclass request is not
  			// made on this path.
  			intentRecovery.putExtra("EXTRA_TRANSFER_ID", transferId);
  			LocalBroadcastManager.getInstance(service).sendBroadcast(intentRecovery);
  		}
  		else {
  			super.fileTransferReq();
  		}

  		// Runs on both paths, so the row and its notification appear even when the transfer is
  		// diverted to group chat recovery.
  		broadcastStatusChange(msgStatus);
  	}
    	    	
  	@Override
  	protected void notifyTransferId() {}
  	
    @Override
  	protected void notifyConfirmed() {
      setTransferStatus(2, "MESSAGE_STATUS_SENDING_CONFIRMED");
    }

    @Override
  	protected void notifyError() {
      setTransferStatus(16, "MESSAGE_STATUS_ERROR");
    }

    @Override
  	protected void onChunkProgress() {
  		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
  			service.nativeMessagesInterface.updateMessageBytesTransfered(messageId, bytesTransferred);
  		}
  		else {
  			service.messagesRepository.updateMessageBytesTransfered(messageId, bytesTransferred);
  		}
  	}

    @Override
  	protected void notifyProgressed() {
  		// Status -1 takes the progress branch of the notification without writing any status to
  		// the store.
  		broadcastStatusChange(-1);
    }

    @Override
  	protected void notifyCompleted(boolean displayNotificationRequested, String senderMessageId) {
      	// A completed incoming multipart transfer with parts is split into separate rows, and the
      	// early return skips the size, report and status-13 updates for the original row, which is
      	// deleted.
      	if (incoming && !receivingRequest
      	    && info.eFileType == InstantMessagingAdapter.FGIMC_FILE_TYPE_MULTIPART_MIXED && !parts.isEmpty()) {
      		handleCompletedMultipart(displayNotificationRequested, senderMessageId);
      		return;
      	}
      	
      	if ( incoming && !receivingRequest
      	    && service.isVCardTransfer(info.eFileType, info.strFileName))
        {
      		// For a received vCard, the message text becomes the name read from the card.
      		String displayName = MingleUtils.VCard.getDisplayName(file, null, info.strFileName);
      		
      		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
      			service.nativeMessagesInterface.updateMessageText(messageId, displayName);
      		}
      		else {
      			service.messagesRepository.updateMessageText(messageId, displayName);
      		}
      	}
  		
  		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
  			// The final size is recorded as the bytes actually transferred rather than the
  			// announced size.
  			service.nativeMessagesInterface.updateMessageFileSize(messageId, bytesTransferred);
  			
  			// The display report request and the sender's message id are kept for incoming rows,
  			// so a report can be tied back to the sender.
  			if (incoming || receivingRequest) {
  				service.nativeMessagesInterface.updateDisplayReportRequest(messageId, displayNotificationRequested, senderMessageId);
  			}
  		}
  		else {
  			service.messagesRepository.updateMessageFileSize(messageId, bytesTransferred);
  			
  			if (incoming || receivingRequest) {
  				service.messagesRepository.updateDisplayReportRequest(messageId, displayNotificationRequested, senderMessageId);
  			}
  		}
  		
  		setTransferStatus(13, "MESSAGE_STATUS_COMPLETED");
    }

    /**
     * Replaces the single placeholder row with one row per part, in iteration order. Text parts
     * short enough to read become text rows, and all other parts become file rows saved with
     * status 13. messageId is not reassigned, so it still holds the removed row's id afterwards.
     */
    private void handleCompletedMultipart(boolean displayNotificationRequested, String senderMessageId) {
	    // remove old message in list
  		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
  			service.nativeMessagesInterface.removeMessagesData(messageId);
  		}
  		else {
  			service.messagesRepository.removeMessagesData(messageId);
  		}

  		// Only the first saved part carries the id passed in senderMessageId; it is cleared after each
  		// save, so later parts get an empty transfer id.
  		String transferIdOfFirstMessage = senderMessageId;
  		Iterator<FileInfo> partsIterator = parts.iterator();
  		while (partsIterator.hasNext()) {
  			FileInfo tmpFileInfo = partsIterator.next();
  			
  			// write into messages list
  	        String txtLabel = getSmallTextFromFile(tmpFileInfo);
  	        MessagesData messagesData;
  	        if (txtLabel != null) {
  	        	messagesData = new MessagesData(
  	  	                   transferIdOfFirstMessage,
  	                       conversation,
  	                       2,
  	                       4,
  	                       txtLabel,
  	                       System.currentTimeMillis(),
  	                       "",
  	                       this.recipientNumbers,
  	                       this.senderName,
  	                       3,
  	                       "",
  	                       0,
  	                       0,
  	                       "",
  	                       "",
  	                       "",
  	                       0L,
  	                       0,
  	                       0,
  	                       0L,
  	                       false,
  	                       "",
  	                       "",
  	                       0,
  	                       "",
  	                       "1",
  	                       "0",
  	                       "",
                           ""
  	               );
  	        }
  	        else {
  		        messagesData = new MessagesData(
  			                transferIdOfFirstMessage,
  			                conversation,
  			                4,
  			                13,
  			                tmpFileInfo.strFileName,
  			                System.currentTimeMillis(),
  			                "",
  			                this.recipientNumbers,
  			                this.senderName,
  			                0,
  			                "",
  			                0,
  			                0,
  			                "",
  			                "",
  			                tmpFileInfo.strFileName,
  			                tmpFileInfo.nFileSize,
  			                tmpFileInfo.eFileType,
  			                0,
  			                tmpFileInfo.nFileSize,
  			                false,
  			                "",
  			                "",
  			                1,
  			                "",
  			                "1",
  			                "0",
  			                "",
                            ""
  			                );
  		    }
  		    transferIdOfFirstMessage = "";
  		    
  			long id = 0;		
  			if (FgVoIP.getInstance().isDefaultMessagingApp()) {
  				id = ContentUris.parseId(service.nativeMessagesInterface.saveMessageData(messagesData));
  			}
  			else {
  		        id = ContentUris.parseId(service.messagesRepository.saveMessageData(messagesData));
  			}
  			    		                
  			// The new id is only range-checked and used for the change broadcast; it is not stored
  			// in messageId.
  			if (id > Integer.MAX_VALUE) throw new java.lang.IllegalStateException("new long message id is too big for int" + id);
  	        // notify all
  			InstantMessagingIntents.messageChange(service, (int)id, -1, conversation);
  		}
    }
	
    /**
     * Returns null for non-text parts, for empty files, on any I/O failure, and for text too long
     * to fit. A single read into a 1301-char buffer must return fewer than 1301 chars, so at most
     * 1300 are accepted, and a read that fills the buffer is treated as too long.
     */
    private String getSmallTextFromFile(FileInfo tmpFileInfo) {
  	// only text parts are read
  	if (tmpFileInfo.eFileType != InstantMessagingAdapter.FGIMC_FILE_TYPE_TXT)
  	{
  		return null;
  	}
  	
  	// A part with no declared charset is decoded as UTF-8.
  	String charsetName = tmpFileInfo.strCharset;
  	if (TextUtils.isEmpty(charsetName)) {
  		charsetName = "utf-8";
  	}
  	
      String ret = null;
  	InputStreamReader in = null;
  	FileInputStream fis = null;
  	try {  			
  	    fis = new FileInputStream(tmpFileInfo.strFileName);
  	    in = new InputStreamReader(fis, charsetName);
  	    char[] buf = new char[1301];
  	    int n = in.read(buf);
  	    if (n > -1 && n < buf.length) {
  	    	ret = new String(buf, 0, n);
  	    }
  	} catch (IOException ex) {
  		Log.e("InstantMessagingService-FileTransferMessagingShare", "getSmallTextFromFile", ex);
  	} finally {
  		// Closing the reader also closes the stream under it. The stream is closed on its own only
  		// when the reader was never built, for example when the charset name is unsupported and
  		// its constructor throws.
  		if (in != null) {
  			try {
  				in.close();
  			} catch (Exception e) {
  				Log.e("InstantMessagingService-FileTransferMessagingShare", "getSmallTextFromFile", e);
  			}
  		} else if (fis != null) {
  			try {
  				fis.close();
  			} catch (Exception e) {
  				Log.e("InstantMessagingService-FileTransferMessagingShare", "getSmallTextFromFile", e);
  			}
  		}
  	}
  	
  	return ret;
    }
	
    @Override
  	protected void notifyCancelConfirmed() {
      setTransferStatus(15, "MESSAGE_STATUS_CANCELED");
  	}

    @Override
    protected void notifyAccepted() {
      setTransferStatus(12, "MESSAGE_STATUS_IN_TRANSFER");
    }

    @Override
    protected void notifyRejected() {
      setTransferStatus(11, "MESSAGE_STATUS_REJECTED");
    }

    @Override
  	protected void notifyIncoming() {
      // Reuses an existing conversation when one matches the session URI. Otherwise, more than one
      // recipient creates a group chat under the current conversation id, while a single recipient
      // keeps conversation unchanged.
      MessagesData headerData = null;
      
      if (FgVoIP.getInstance().isDefaultMessagingApp()) {
      	// An existing conversation is looked up by its session URI.
      	headerData = service.nativeMessagesInterface.getConversationHeaderBySessionUri(sessionUri);
      }
      else {
      	headerData = service.messagesRepository.getConversationHeaderBySessionUri(sessionUri);
      }
  		
  		if (headerData != null) {
  			conversation = headerData.mConversationId;
  		}
  		else {
  			if (recipientList != null && recipientList.size() > 1) {
  				if (FgVoIP.getInstance().isDefaultMessagingApp()) {
  				    service.nativeMessagesInterface.createGroupChat(conversation, sessionUri, recipientList, "", true);
  	  				headerData = service.nativeMessagesInterface.getConversationHeaderBySessionUri(sessionUri);
  				}
  				else {
  	  				service.messagesRepository.createGroupChat(conversation, sessionUri, recipientList, "", true, 0, "3");
  	  				headerData = service.messagesRepository.getConversationHeaderBySessionUri(sessionUri);
  				}
  			}
  		}
  		
        Log.d("InstantMessagingService-FileTransferMessagingShare", " NotifyIncoming after mConversationId: "+conversation);
  		
      // The file may not exist yet when the transfer is offered, in which case an empty path is
      // stored.
      String filePath = file != null ? file.getAbsolutePath() : "";

      // The row is saved with status 18, which the notification treats as an incoming offer.
      MessagesData messagesData =
              new MessagesData(
                      "",
                      conversation,
                      4,
                      18,
                      info.strFileName,
                      System.currentTimeMillis(),
                      "",
                      recipientNumbers,
                      senderName,
                      0,
                      "",
                      0,
                      0,
                      "",
                      "",
                      filePath,
                      info.nFileSize,
                      info.eFileType,
                      0,
                      bytesTransferred,
                      false,
                      "",
                      "",
                      1,
                      "",
                      "1",
                      "0",
                      "",
                      ""
              );

  		long id = 0;		
  		if (FgVoIP.getInstance().isDefaultMessagingApp()) {
  			id = ContentUris.parseId(service.nativeMessagesInterface.saveMessageData(messagesData));
  		}
  		else {
  		    id = ContentUris.parseId(service.messagesRepository.saveMessageData(messagesData));
  		}
  		    		                
  		if (id > Integer.MAX_VALUE) throw new java.lang.IllegalStateException("new long message id is too big for int" + id);
          // Assigned before accepting or reporting, since both go through setTransferStatus and
          // need this row's id.
          messageId = (int)id;

          // With auto-download allowed, the transfer is accepted at once. Otherwise the saved
          // status 18 is reported, which posts the incoming-file notification.
          if (FgVoIP.getInstance().isAutoDownloadLargeMessagesAllowed()) {
              fileTransferAcceptOrRejectIncoming(true);
          } 
          else {
              setTransferStatus(messagesData.mMessageStatus, "MESSAGE_STATUS_INCOMING");
          }    		
  	}

    @Override
  	protected void notifyIncomingUpdated() {
      if (FgVoIP.getInstance().isDefaultMessagingApp()) {
          service.nativeMessagesInterface.updateMessageFileNameValue(messageId, info.strFileName);
          service.nativeMessagesInterface.updateMessageFileTypeValue(messageId, info.eFileType);
          service.nativeMessagesInterface.updateMessageFileSize(messageId, info.nFileSize);
      }
      else {
          service.messagesRepository.updateMessageFileNameValue(messageId, info.strFileName);
          service.messagesRepository.updateMessageFileTypeValue(messageId, info.eFileType);
          service.messagesRepository.updateMessageFileSize(messageId, info.nFileSize);
      }

      setTransferStatus(12, "MESSAGE_STATUS_IN_TRANSFER");
  	}

    @Override
    protected void handleAcceptOrReject(boolean isAccept) {
      if (isAccept) {
          setTransferStatus(12, "MESSAGE_STATUS_IN_TRANSFER");
      }
      else {
          setTransferStatus(11, "MESSAGE_STATUS_REJECTED");
      }
    }

    @Override
    protected void notifyCanceled() {
      // Ends with the same status 15 as a confirmed cancel, so the row and notification look
      // identical either way.
      setTransferStatus(15, "MESSAGE_STATUS_CANCELED");
    }
}
