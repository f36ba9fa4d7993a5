/*
 * Handles audio/video mail file transfers. Every incoming transfer is accepted without prompting
 * the user. When a transfer completes, a status bar notification is posted that opens the incoming
 * mail screen. The received file is also recorded in the audio/video mail repository. The fields
 * service, contextId, info, remoteUri, recipientNumbers and file are inherited from FileTransfer.
 */
package com.norlerel.android.rcs.im;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.AudioVideoMailsRepositoryInterface;
import com.norlerel.android.settings.ClientSettingsDefaults;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.androidui.activity.AudioVideoMailIncoming;

public class FileTransferAVMail extends FileTransfer  {
	
	public FileTransferAVMail(InstantMessagingService imservice) {
		super(imservice);
	}
	
	private void statusBarNotifyAudioVideoMailReceived() {
	    Intent intent = new Intent(service, AudioVideoMailIncoming.class);
	    // Request code 0 with FLAG_UPDATE_CURRENT means each notification reuses and updates the
	    // same PendingIntent.
	    PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
            
        builder.setSmallIcon(R.drawable.statusbar_icon);
        builder.setContentIntent(pendingIntent);
        
        // clear default settings - except icon
        builder.setSound(null);
        
        String ringtoneSetting = ClientSettingsInterface.General.getNotificationRingtone();
		// The default ringtone value selects all system defaults. Any other value keeps lights and
		// vibration; a non-empty value is parsed as the sound URI, and an empty one sets no sound.
		if (ringtoneSetting.equals(ClientSettingsDefaults.SMS_NOTIFICATIONS_RINGTONE)) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		} else {
			builder.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE);
			if (ringtoneSetting.length() > 0) {
				builder.setSound(Uri.parse(ringtoneSetting));
			}
		}
            
		String oneLiner = "";
		// The mail context gives "Mail" and every other context gives "Greeting"; audio type gives
		// "Audio" and any other type gives "Video". For example, a greeting context with a video
		// type shows "New Video Greeting.".
		if (contextId == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_MAIL) {
			if (info.eFileType == InstantMessagingAdapter.FGIMC_FILE_TYPE_AUDIO) {
				oneLiner = "New Audio Mail.";
			} else {
				oneLiner = "New Video Mail.";
			}
		} else {
			if (info.eFileType == InstantMessagingAdapter.FGIMC_FILE_TYPE_AUDIO) {
				oneLiner = "New Audio Greeting.";
			} else {
				oneLiner = "New Video Greeting.";
			}
		}
			
        builder.setContentTitle(oneLiner);
        builder.setContentText("Press to open Audio/Video Mails list.");
        builder.setTicker("Press to open Audio/Video Mails list.");
        builder.setOngoing(false);
        builder.setAutoCancel(true);

	    // A fixed id of 3101 with a null tag makes each new notification replace the previous one
	    // instead of stacking.
	    service.notificationManager.notify(null, 3101, builder.build());
	}
	
	@Override
	public void fileTransferIncomingInd(String conversation, String threadName, 
							    int nTransferId, FileInfo info, 
							    String strRemoteUri, String strDisplayName,
							    int contextId,
							    boolean receivingRequest,
							    String sessionUri, String[] recipientUriStringList)
	{
		// After the superclass handles the indication, the transfer is accepted unconditionally,
		// whatever receivingRequest holds.
		super.fileTransferIncomingInd(conversation, threadName, nTransferId, info, 
				 strRemoteUri, strDisplayName, contextId,
				 receivingRequest, sessionUri, recipientUriStringList);

		// -----------------------------------------------
		// Always accept
		fileTransferAcceptOrRejectIncoming(true);
	}
	
	@Override
	protected void notifyCompleted(boolean displayNotificationRequested, String senderMessageId) {
		super.notifyCompleted(displayNotificationRequested, senderMessageId);

		// ---------------------------
		// Status bar notification
        statusBarNotifyAudioVideoMailReceived();

        // ---------------------------
		// Add to AV Mail repository
        int type = 0;
        // Type 1 marks a greeting; every other contextId, including mail, is stored as 0.
        if (contextId == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_GREETING)
        	type = 1;

        // The date is the completion time in whole seconds since the epoch, not the time the
        // remote side sent the file.
        AudioVideoMailsRepositoryInterface.AudioVideoMailItem item = new AudioVideoMailsRepositoryInterface.AudioVideoMailItem(remoteUri, 
        												 recipientNumbers,
        		    	  								 AudioVideoMailsRepositoryInterface.getDateString((int)(System.currentTimeMillis()/1000L)),
        		    	  								 info.eFileType, 
        		    	  								 (int)info.nFileSize, 
        		    	  								 file.getAbsolutePath(), 
        		    	  								 type);		
        service.avMailsRepository.addItemToTheListOfAudioVideoMails(item);
	}

}
