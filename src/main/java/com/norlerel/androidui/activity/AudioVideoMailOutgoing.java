/*
 * Lets the user record one audio or video mail or greeting for a single recipient and send it as a
 * file transfer through the instant-messaging intents. onCreate reads the recipient and mode from
 * the launching intent, builds the screen and registers one receiver for five file-transfer
 * broadcasts. A recording button starts a recorder for a result, and onActivityResult stores the
 * file path, byte size and type, then switches to the send screen. Send issues the transfer
 * request. The receiver then matches incoming broadcasts by owning app and by nFileTransferId to
 * update progress, completion, cancel or error text. mSendingStarted and mSendingCompleted decide
 * whether Cancel also asks the engine to stop the transfer.
 */
package com.norlerel.androidui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.AudioVideoMailsRepositoryInterface;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.rcs.im.InstantMessagingAdapter;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;

import java.io.File;
import java.util.ArrayList;

public class AudioVideoMailOutgoing extends Activity {
	
	/**
	 * Log tag used by every Log.i call in this activity.
	 */
	private static final String TAG = "AudioVideoMailOutgoing";
	
	static {
		// Sets the BuildInfo flag once when the class loads; any Throwable is swallowed so a
		// failure here cannot stop the class from loading.
		try {
			if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		} catch (Throwable e) {}
	}
	
	// Intent extras
	public static final class Extras {
		/**
		 * Recipient number; onCreate only reads the other two extras when this one is present, and
		 * calls finish() when it is absent.
		 */
		public static final String EXTRA_NUMBER_TO_CALL = "AudioVideoMailOutgoing.Extra.NumberToCall";
		/**
		 * Boolean extra that selects greeting prompts and strings and the greeting owning-app id
		 * instead of the mail ones.
		 */
		public static final String EXTRA_THIS_IS_GREETING = "AudioVideoMailOutgoing.Extra.ThisIsGreeting";
		public static final String EXTRA_MEDIA_RECORDING_OFFERED = "AudioVideoMailOutgoing.Extra.MediaRecordingOffered";
		/**
		 * Values for EXTRA_MEDIA_RECORDING_OFFERED; onCreate keeps both buttons only for 2, keeps
		 * only audio for 0, and keeps only video for 1 or any other value.
		 */
		public static final int AUDIO_RECORDING_OFFERED = 0;
		public static final int VIDEO_RECORDING_OFFERED = 1;
		public static final int AUDIO_VIDEO_RECORDING_OFFERED = 2;
	}
	
	// Request codes for startActivityForResult
	private final int AUDIO_RECORDING_INTENT = 0;
	/**
	 * Request codes that onActivityResult switches on, so the two values must stay distinct.
	 */
	private final int VIDEO_RECORDING_INTENT = 1;
	
	// Widgets
	private TextView mRecipientTextView; // To: near the top of the screen
	private TextView mOfferRecordingTextView; // Please Record:
	private Button mAudioMailRecordingButton; // Record Audio Mail
	private Button mVideoMailRecordingButton; // Record Video Mail
	private Button mCancelRecordingButton; // Cancel
	/**
	 * Shows the ready-to-send summary, then the sending progress text, then the final status.
	 */
	private TextView mUserInformingTextView;
	private Button mMailSendingButton; // Send
	private Button mCancelSendingButton; // Cancel
	/**
	 * Counts bytes: its maximum is set to the recorded file size and its progress to the bytes
	 * reported by the engine.
	 */
	private ProgressBar mSendingProgressBar;
	
	// To receive FileTransfer intents 
	private MailSendingIntentsReceiver mMailSendingIntentsReceiver;
	
	// consts and vars
    private String mRecipientNumber;
    /**
     * Holds 0 until a confirmation broadcast stores the engine's transfer id. Progress, cancel,
     * completed and error broadcasts are only handled when their id equals this value, and the
     * cancel request sends it.
     */
    private int nFileTransferId = 0;
    /**
     * Set by Send and by the completed broadcast; Cancel sends a cancel request only while the
     * first is true and the second is false.
     */
    private boolean mSendingStarted = false;
    private boolean mSendingCompleted = false;
    
	// Here we collect what has been recorded and add size and type
	private String mCurrentMediaObjectFilePath;
	/**
	 * Byte size narrowed to int, from the file on disk or from the media store row; it feeds the
	 * progress maximum and the size strings.
	 */
	private int mCurrentMediaObjectFileSize;
	/**
	 * Either FGIMC_FILE_TYPE_AUDIO or FGIMC_FILE_TYPE_VIDEO; it picks the wording and is passed
	 * with the transfer request.
	 */
	private int mCurrentMediaObjectFileType;
	
	private boolean mThisIsGreeting = false;
	
	// Selects which UI components to be used. It is filled by value set in Intent extras
	private int mMediaOfferedForRecording = Extras.AUDIO_VIDEO_RECORDING_OFFERED;
	
	/**
	 * Source of the audio codec, video quality and maximum video size used when launching the
	 * recorders.
	 */
	private AudioVideoMailsRepositoryInterface mAudioVideoMailsRepositoryInterface = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reports creation to the instrumentation callbacks before the normal Activity setup runs.
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every widget lookup would
		// return null.
		setContentView(R.layout.audio_video_mail_outgoing);

		// Obtain information from Intent
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(Extras.EXTRA_NUMBER_TO_CALL)) {
				mRecipientNumber = intent.getStringExtra(Extras.EXTRA_NUMBER_TO_CALL);
				// When an extra is missing, the field's own initial value is used as the default:
				// not a greeting, both media offered.
				mThisIsGreeting = intent.getBooleanExtra(Extras.EXTRA_THIS_IS_GREETING, mThisIsGreeting);
				mMediaOfferedForRecording = intent.getIntExtra(Extras.EXTRA_MEDIA_RECORDING_OFFERED, mMediaOfferedForRecording);
			}
			else {
				// No number no call
				finish();
			}
		}
		else {
			// No number no call
			finish();
		}
		
		// Widgets
		mRecipientTextView = (TextView) findViewById(R.id.AVSending_To_TextView);
		mOfferRecordingTextView = (TextView) findViewById(R.id.AVSending_TextView1);
		mAudioMailRecordingButton = (Button) findViewById(R.id.AVSending_Button1);
		mVideoMailRecordingButton = (Button) findViewById(R.id.AVSending_Button2);
		mCancelRecordingButton = (Button) findViewById(R.id.AVSending_Button3);
		mUserInformingTextView = (TextView) findViewById(R.id.AVSending_TextView2);
		mMailSendingButton = (Button) findViewById(R.id.AVSending_Button4);
		mCancelSendingButton = (Button) findViewById(R.id.AVSending_Button5);
		mSendingProgressBar = (ProgressBar) findViewById(R.id.AVSending_ProgressBar1);
		
		// Button Click Listeners
		InstrumentationCallbacks.setOnClickListenerCalled(mAudioMailRecordingButton, audioRecordingListener);
		InstrumentationCallbacks.setOnClickListenerCalled(mVideoMailRecordingButton, videoRecordingListener);
		InstrumentationCallbacks.setOnClickListenerCalled(mCancelRecordingButton, cancelRecordingListener);
		InstrumentationCallbacks.setOnClickListenerCalled(mMailSendingButton, mailSendingListener);
		InstrumentationCallbacks.setOnClickListenerCalled(mCancelSendingButton, cancelSendingListener);
		
		if (mThisIsGreeting)
			mOfferRecordingTextView.setText(R.string.av_greeting_proceed);
		else
			mOfferRecordingTextView.setText(R.string.av_mail_proceed);
		
		// Hide recording buttons if not needed
		if (mMediaOfferedForRecording != Extras.AUDIO_VIDEO_RECORDING_OFFERED) {
			// Example: a value of 1 fails the first test and lands in the else branch, so the
			// audio button is hidden and only video recording is offered.
			if (mMediaOfferedForRecording == Extras.AUDIO_RECORDING_OFFERED)
				mVideoMailRecordingButton.setVisibility(View.GONE);
			else
				mAudioMailRecordingButton.setVisibility(View.GONE);
		}
		
		// Get caller for later displaying
		ContactLookup tempContact = PhoneNumberLookupUtils.getNameOnlyFromPhoneNumber(this, mRecipientNumber);
		// Prefers the contact's display name and falls back to the looked-up phone number when the
		// name is empty.
		String temp;
		if (TextUtils.isEmpty(tempContact.displayName))
			temp = "To: " + tempContact.phoneNumber;
		else
			temp = "To: " + tempContact.displayName;
		mRecipientTextView.setText(temp);
		
		// Hide all components to be displayed later
		mUserInformingTextView.setVisibility(View.GONE);
		// The send controls stay hidden until onActivityResult has a file path and calls
		// displayReadyToSend.
		mMailSendingButton.setVisibility(View.GONE);
		mCancelSendingButton.setVisibility(View.GONE);
		mSendingProgressBar.setVisibility(View.GONE);
		
		// Created after the layout because the click listeners read their recorder settings from
		// it.
		mAudioVideoMailsRepositoryInterface = new AudioVideoMailsRepositoryInterface(this);
		
		// To receive message sending status from rcs engine
		mMailSendingIntentsReceiver = new MailSendingIntentsReceiver();
        // One receiver instance is registered for five actions; onReceive tells them apart by
        // action string, and onDestroy unregisters the instance.
        MingleUtils.registerPrivateReceiver(this, mMailSendingIntentsReceiver, new IntentFilter("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CNF"));
        MingleUtils.registerPrivateReceiver(this, mMailSendingIntentsReceiver, new IntentFilter("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_PROGRESS_IND"));
        MingleUtils.registerPrivateReceiver(this, mMailSendingIntentsReceiver, new IntentFilter("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCELED_IND"));
        MingleUtils.registerPrivateReceiver(this, mMailSendingIntentsReceiver, new IntentFilter("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_COMPLETED_IND"));
        MingleUtils.registerPrivateReceiver(this, mMailSendingIntentsReceiver, new IntentFilter("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ERROR_IND"));  
	}
	
	@Override
	public void onDestroy() {
		InstrumentationCallbacks.onDestroyCalled(this);
		// Unregisters the receiver registered in onCreate so no broadcast reaches a destroyed
		// activity.
		unregisterReceiver(mMailSendingIntentsReceiver);
		super.onDestroy();
	}
	
	private OnClickListener audioRecordingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts the in-app audio recorder with the configured encoder; its result comes back
			// under AUDIO_RECORDING_INTENT with the file path in the "AUDIO" extra.
			Intent intent = new Intent(AudioVideoMailOutgoing.this, CustomAudioRecorder.class);
			intent.putExtra(CustomAudioRecorder.EXTRA_MEDIA_RECORDER_AUDIO_ENCODER,
							mAudioVideoMailsRepositoryInterface.getConfigAudioCodec());
			startActivityForResult(intent, AUDIO_RECORDING_INTENT);
		}
	};
	
	private OnClickListener videoRecordingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts the platform video capture activity; its result URI is read through the media
			// store in onActivityResult.
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
							mAudioVideoMailsRepositoryInterface.getConfigVideoQuality());
			// Converts the configured megabytes to bytes using long arithmetic. For example, 10
			// gives 1024L*1024L*10 = 10485760, and the long literals keep larger values from
			// overflowing int.
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,
							1024L * 1024L * mAudioVideoMailsRepositoryInterface.getConfigMaximumVideoSizeMB());
			startActivityForResult(intent, VIDEO_RECORDING_INTENT);
		}
	};
	
	private OnClickListener cancelRecordingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Before anything is recorded, Cancel only closes the screen.
			finish();
		}

	};
	
	private OnClickListener mailSendingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Set before the request goes out so that a Cancel press during the transfer also
			// sends a cancel request.
			mSendingStarted = true;
			
			// Update GUI
			mMailSendingButton.setVisibility(View.INVISIBLE);
			mSendingProgressBar.setVisibility(View.VISIBLE);
			mSendingProgressBar.setIndeterminate(false);
			// Progress starts at zero bytes out of the size stored by onActivityResult.
			mSendingProgressBar.setProgress(0);
			// mCurrentMediaObjectFileSize already initialized
			mSendingProgressBar.setMax(mCurrentMediaObjectFileSize);
			
			// The single recipient is passed both as the addressed number and as a one-element
			// recipient list.
			ArrayList<String> recipients = new ArrayList<String>();
			recipients.add(mRecipientNumber);
			String thisRecipient = mRecipientNumber;
			// Current wall-clock time in milliseconds is passed as the request's date stamp.
			long dateStamp = System.currentTimeMillis();
	        // Send single message with single recipient address; owning app 3 is greeting, 2 is mail
			if (mThisIsGreeting) {
				// The owning-app id sent here is the same one the receiver accepts back in its
				// broadcasts.
				InstantMessagingIntents.fileTransferRequest(AudioVideoMailOutgoing.this, dateStamp, thisRecipient, mCurrentMediaObjectFilePath, recipients,
            		  mCurrentMediaObjectFileType,
            		  InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_GREETING);
	        }
	        else {
	        	InstantMessagingIntents.fileTransferRequest(AudioVideoMailOutgoing.this, dateStamp, thisRecipient, mCurrentMediaObjectFilePath, recipients,
	            		  mCurrentMediaObjectFileType,
	            		  InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_MAIL);
	        }
			
			String temp;
			// The status line names the media kind. Video gets the video string, and any other
			// type gets the audio string.
			if (mCurrentMediaObjectFileType == InstantMessagingAdapter.FGIMC_FILE_TYPE_VIDEO) {
				if (mThisIsGreeting)
					temp = "Sending " + getResources().getString(R.string.av_greeting_record_video);
				else
					temp = "Sending " + getResources().getString(R.string.av_mail_record_video);
			}
			else {
				if (mThisIsGreeting)
					temp = "Sending " + getResources().getString(R.string.av_greeting_record_audio);
				else
					temp = "Sending " + getResources().getString(R.string.av_mail_record_audio);
			}
			mUserInformingTextView.setText(temp);
		}
	};
	
	private OnClickListener cancelSendingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only a transfer that has started and not finished is cancelled, using the id from
			// the last confirmation. In every case the screen then closes.
			if (mSendingStarted && !mSendingCompleted) {
				// Send cancel request
				if (mThisIsGreeting) {
					InstantMessagingIntents.fileTransferCancel(AudioVideoMailOutgoing.this, nFileTransferId, -1, InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_GREETING);
				}
				else {
					InstantMessagingIntents.fileTransferCancel(AudioVideoMailOutgoing.this, nFileTransferId, -1, InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_MAIL);
				}
			}
			finish();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so the recording screen stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case AUDIO_RECORDING_INTENT: {
					String temp;
					// The audio recorder returns the recorded file's path under the "AUDIO" key;
					// the size is then measured on disk.
					if (data.hasExtra("AUDIO")) {
						temp = data.getStringExtra("AUDIO");
						mCurrentMediaObjectFilePath = temp;
						mCurrentMediaObjectFileSize = (int)getMediaFileSize(temp);
						mCurrentMediaObjectFileType = InstantMessagingAdapter.FGIMC_FILE_TYPE_AUDIO;
					}
				}
				break;
				
				case VIDEO_RECORDING_INTENT: {
					Log.i(TAG, "AVMail Video Recording Completed");
					// Video recording completed
					String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
					// cursor
					Cursor videoCursor = managedQuery(data.getData(), projection, null, null, null);
					int colFilePath = videoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					int colFileSize = videoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
					// file content points to start
					videoCursor.moveToFirst();
					// get file path and size
					mCurrentMediaObjectFilePath = videoCursor.getString(colFilePath);
					// Note not all devices returns size of video recordings
					// So actual size of file on disk is controlled
					mCurrentMediaObjectFileSize = videoCursor.getInt(colFileSize);
					// Example: if the media store reports 0 bytes, the size becomes the file's
					// length on disk, for instance 2621440, which later displays as "2.5 MB ".
					if (mCurrentMediaObjectFileSize == 0)
						mCurrentMediaObjectFileSize = (int)getMediaFileSize(mCurrentMediaObjectFilePath);
					mCurrentMediaObjectFileType = InstantMessagingAdapter.FGIMC_FILE_TYPE_VIDEO;
				}
				break;
				default:break;
			}
			// The send screen appears only once a path is known; an audio result without the
			// "AUDIO" extra leaves any earlier state unchanged.
			if (mCurrentMediaObjectFilePath != null)
				displayReadyToSend();
		}
	}

	private void displayReadyToSend() {
		
		// Swaps the recording controls for the send controls; this is the only place the informing
		// text and Send become visible.
		mOfferRecordingTextView.setVisibility(View.GONE);
		mAudioMailRecordingButton.setVisibility(View.GONE);
		mVideoMailRecordingButton.setVisibility(View.GONE);
		mCancelRecordingButton.setVisibility(View.GONE);
		mUserInformingTextView.setVisibility(View.VISIBLE);
		mMailSendingButton.setVisibility(View.VISIBLE);
		mCancelSendingButton.setVisibility(View.VISIBLE);
		
		String temp = "";
		// Example: for a 1536-byte audio mail the text is the ready string, a space, "1.5 kB " and
		// then the audio mail string, because getSizeString already ends with a space.
		temp += getResources().getString(R.string.av_mail_ready_to_send);
		temp += " ";
		temp += getSizeString(mCurrentMediaObjectFileSize);
		if (mCurrentMediaObjectFileType == InstantMessagingAdapter.FGIMC_FILE_TYPE_VIDEO) {
			if (mThisIsGreeting)
				temp += getResources().getString(R.string.av_greeting_record_video);
			else
				temp += getResources().getString(R.string.av_mail_record_video);
		}
		else {
			if (mThisIsGreeting)
				temp += getResources().getString(R.string.av_greeting_record_audio);
			else
				temp += getResources().getString(R.string.av_mail_record_audio);
		}
		mUserInformingTextView.setText(temp);
	}
	// TODO move into utility class?
	public static String getSizeString(int size) {
		
		String result = "";
		
		// Only whole-unit digits plus one truncated tenths digit are shown: 1536 bytes gives 1 and
		// 512*10/1024 = 5, so "1.5 kB ", and sizes of 1073741824 or more fall through every branch and
		// return an empty string.
		if (size < 1024) {
			result += size;
			result += " B ";
		}
		else if (size < 1048576) {
			int i = size / 1024;
			int d = size - 1024*i;
			d = d * 10 / 1024;
			result += i;
			result += ".";
			result += d;		
			result += " kB ";
		}
		else if (size < 1073741824) {
			// Same scheme one unit up: 2621440 bytes gives 2 and 524288*10/1048576 = 5, so "2.5 MB ".
			int i = size / (1024*1024);
			int d = size - i*1024*1024;
			d = d * 10 / (1024*1024);
			result += i;
			result += ".";
			result += d;		
			result += " MB ";
		}
		return result;
	}
	
	// TODO move into utility class
	private long getMediaFileSize(String path) {
		
		// Returns 0 when no file exists at the path, so the caller sees a zero size rather than an
		// exception.
		File file = new File(path);
		if (file.exists()) {
			return file.length();
		}
		return 0;
	}

	private void handleTransferConfirmed(int transferId) {
		Log.i(TAG, "AVMail Sending Confirmed transferId = " + transferId);
		// Only confirmations from the mail or greeting apps with a non-negative id reach this
		// method, and the newest one replaces any earlier id.
		nFileTransferId = transferId;
	}
	
	private void handleUpdateSendingProgress(int progress) {
		
		// Zero or negative counts, including the -1 default that getIntExtra returns for a missing
		// or mistyped value, leave the display unchanged. Example: 524288 of 2621440 bytes shows
		// "Sent 512.0 kB  of total 2.5 MB ".
		if (progress > 0) {
			mSendingProgressBar.setProgress(progress);
			String temp = "";
			temp += "Sent ";
			temp += getSizeString(progress);
			temp += " of total ";
			temp += getSizeString(mCurrentMediaObjectFileSize);
			mUserInformingTextView.setText(temp);
		}
	}
	
	private void handleTransferCanceled() {
		Log.i(TAG, "AVMail Sending Canceled");
		// Send becomes visible again so the user can retry. The progress bar keeps its last value
		// until Send resets it to zero.
		mUserInformingTextView.setText("Mail sending canceled by server. Press Send to try again.");
		mMailSendingButton.setVisibility(View.VISIBLE);
	}
	
	private void handleTransferCompleted() {
		Log.i(TAG, "AVMail Sending Completed");
		mUserInformingTextView.setText("Mail sending completed.");
		// Fills the bar to the full size and marks the transfer completed, so the Cancel button,
		// now labelled OK, only closes the screen.
		mSendingProgressBar.setProgress(mCurrentMediaObjectFileSize);
		mSendingCompleted = true;
		mCancelSendingButton.setText(getResources().getString(R.string.ok));
	}
	
	private void handleTransferError() {
		Log.i(TAG, "AVMail Sending Error");
		mUserInformingTextView.setText("Mail sending error. Press Send to try again.");
		// Like the canceled case, the error text invites a retry through the Send button that
		// becomes visible again.
		mMailSendingButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Inner class so it can read nFileTransferId and call the activity's handle methods directly.
	 */
	private class MailSendingIntentsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without an intent or action are ignored before any action comparison.
			if (intent == null || intent.getAction() == null)
				return;
			// In every branch the required extras must be present and the owning app must be the
			// mail or greeting one, whichever mode this screen is in.
			if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_PROGRESS_IND".equals(intent.getAction())) {
                if (intent.hasExtra("EXTRA_TRANSFER_ID") &&
                        intent.hasExtra("EXTRA_OWNING_APP") &&
                                intent.hasExtra("EXTRA_BYTES_TRANSFERRED")) {
                       int owningApp = intent.getIntExtra("EXTRA_OWNING_APP", -1);
                      // Check it's for me
                      if (owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_MAIL   ||
                          owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_GREETING) {
                          int transferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
                          // Before any confirmation arrives, nFileTransferId is 0, so only events
                          // carrying id 0 match.
                          if (transferId == nFileTransferId) {
                        	  int bytesTransferred = intent.getIntExtra("EXTRA_BYTES_TRANSFERRED", -1);
                        	  handleUpdateSendingProgress(bytesTransferred);
                          }
                      }
                }
            }
            else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CNF".equals(intent.getAction())) {
            	if (intent.hasExtra("EXTRA_TRANSFER_ID") &&
            		intent.hasExtra("EXTRA_OWNING_APP")) {
            		int owningApp = intent.getIntExtra("EXTRA_OWNING_APP", -1);
            		if (owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_MAIL  ||
            			owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_GREETING) {
            			int transferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
            			// Unlike the other actions, a confirmation is not compared with the
            			// current id; any non-negative id is stored.
            			if (transferId >= 0)
            				handleTransferConfirmed(transferId);
            		}
            	}
            }
            else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCELED_IND".equals(intent.getAction())) {
                if (intent.hasExtra("EXTRA_TRANSFER_ID") &&
                    intent.hasExtra("EXTRA_OWNING_APP")) {
                       int owningApp = intent.getIntExtra("EXTRA_OWNING_APP", -1);
                       // Check it's for me
                       if (owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_MAIL   ||
                           owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_GREETING) {
                           int transferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
                           if (transferId == nFileTransferId) {
                               handleTransferCanceled();
                           }
                       }
                }
            }
            else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_COMPLETED_IND".equals(intent.getAction())) {
                if (intent.hasExtra("EXTRA_TRANSFER_ID") &&
                    intent.hasExtra("EXTRA_OWNING_APP")) {
                       int owningApp = intent.getIntExtra("EXTRA_OWNING_APP", -1);
                       // Check it's for me
                       if (owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_MAIL   ||
                           owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_GREETING) {
                           int transferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
                           if (transferId == nFileTransferId) {
                               // Completion is handled only for the transfer whose id was stored
                               // from the confirmation.
                               handleTransferCompleted();
                           }
                       }
                }
            }
            else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ERROR_IND".equals(intent.getAction())) {
                if (intent.hasExtra("EXTRA_TRANSFER_ID") &&
                    intent.hasExtra("EXTRA_OWNING_APP")) {
                       int owningApp = intent.getIntExtra("EXTRA_OWNING_APP", -1);
                       // Check it's for me
                       if (owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_MAIL   ||
                           owningApp == InstantMessagingAdapter.FGIMC_FILE_APP_AUDIO_VIDEO_GREETING) {
                           int transferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
                           if (transferId == nFileTransferId) {
                               handleTransferError();
                           }
                       }
                }
            }
		}
	}

	/**
	 * Reports each touch event to the instrumentation callbacks, then dispatches it normally and
	 * returns the usual result.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		InstrumentationCallbacks.dispatchTouchEventCalled(this, ev);
		return super.dispatchTouchEvent(ev);

	}

	/**
	 * Reports the configuration change, then lets Activity apply it.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig);

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * This and the lifecycle overrides below each report the event to the instrumentation
	 * callbacks first and then call the Activity implementation.
	 */
	protected void onPause() {
		InstrumentationCallbacks.onPauseCalled(this);
		super.onPause();

	}

	protected void onRestart() {
		InstrumentationCallbacks.onRestartCalled(this);
		super.onRestart();

	}

	protected void onResume() {
		InstrumentationCallbacks.onResumeCalled(this);
		super.onResume();

	}

	protected void onStart() {
		InstrumentationCallbacks.onStartCalled(this);
		super.onStart();

	}

	protected void onStop() {
		InstrumentationCallbacks.onStopCalled(this);
		super.onStop();

	}
}
