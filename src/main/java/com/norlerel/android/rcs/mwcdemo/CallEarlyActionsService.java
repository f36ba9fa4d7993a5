/*
 * Records, sends, receives and plays short voice clips attached to a phone call (the
 * ACTION_WHISPER and ACTION_SHOUT actions) and controls the call screen around them. On the
 * calling side, setAudioRecorderParameters names the clip, and startAudioRecorder and
 * stopAudioRecorder record it. Stopping then either signals the call manager or uploads the clip
 * and rejects the call. On the receiving side, the FileTransferWS callbacks block the call screen,
 * store the downloaded clip and notify the UI. Playback and handleAnswerCall then decide when to
 * answer the call or unblock the screen. A Handler runs the delayed unblock and reject steps, and
 * an AsyncTask drives the progress views.
 */
package com.norlerel.android.rcs.mwcdemo;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlerel.android.common.AudioRecorder;
import com.norlerel.android.common.CallManager;
import com.norlerel.android.common.CallNotifier;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.rcs.im.FileTransferWS;
import com.norlerel.android.view.ProgressWheel;

import java.io.File;

public class CallEarlyActionsService implements MediaPlayer.OnCompletionListener, FileTransferWS.UiInterface {
	private static final String TAG = "CallEarlyActionsService";
	
	public static final int ACTION_WHISPER = 0;
	public static final int ACTION_SHOUT = 1;
	
	public static final int DIRECTION_INCOMING = 0;
	public static final int DIRECTION_OUTGOING = 1;
	
	/**
	 * Milliseconds; the recording variant of startProgressHandling counts down over this span.
	 */
	public static final int RECORDING_TIMEOUT = 6000;
	
	private static final int MSG_CLOSE_SCREEN = 0;
	private static final int MSG_REJECT_CALL = 1;
	
	/**
	 * Delays in milliseconds for handler messages: rejecting after an upload starts, unblocking
	 * after a clip for a rejected call arrives, and unblocking after playback ends.
	 */
	private static final int REJECT_CALL_DELAY = 1000;
	private static final int SCREEN_BLOCK_TIMEOUT = 3000;
	private static final int CLOSE_SCREEN_DELAY = 2000;
	
    private Context mContext;
    private CallManager mCallManager;
	
	private AudioRecorder mAudioRecorder;
	private FileTransferWS mFileTransfer;
	
	private String mPhoneNumber;
	private int mAction;
	
	private File mIncomingMediaFile;
	private File mOutgoingMediaFile;
	private MediaPlayer mAudioPlayer;
	/**
	 * When true, stopping the recording uploads the clip and rejects the call instead of sending
	 * the closing invite, and a downloaded clip unblocks the screen after SCREEN_BLOCK_TIMEOUT.
	 */
	private boolean mRejectAction = false;
	/**
	 * Set by handleAnswerCall so that onCompletion answers the call instead of resuming the
	 * ringtone.
	 */
	private boolean mAnswerAction = false;
	
	private boolean mIncomingAction = false;
	/**
	 * Set as soon as a whisper playback starts, even if it then fails, so handleAnswerCall answers
	 * at once instead of replaying.
	 */
	private boolean mIsWhisperPlayed = false;
	
	private ProgressHandler mProgressHandler;
	
	private UiInterface mUiInterface;
	
	public interface UiInterface {
		public void notifyIncomingAudioRecord(int action);
		public void notifyAudioRecordDownloaded(int action);
		public void notifyIncomingAudioRecordError(int action);
		public void notifyPlaybackComplete(int action);
	}
	
	public CallEarlyActionsService(Context context, CallManager callManager, UiInterface ui) {
		mContext = context;
		mCallManager = callManager;
		mUiInterface = ui;
		
		mAudioRecorder = new AudioRecorder();
		mFileTransfer = new FileTransferWS(mContext, this);
	}
	
	/**
	 * Removing all pending messages keeps a queued reject or unblock from running after teardown.
	 * Afterwards the recorder and player methods do nothing, because they check mAudioRecorder.
	 */
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (mFileTransfer != null) {
			mFileTransfer.destroy();
			mFileTransfer = null;
		}
		
		if (mAudioRecorder != null) {
			mAudioRecorder = null;
		}
		
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
		
		mCallManager.setCallScreenBlocked(false);
	}
	
	public void setCallManager(CallManager cm) {
		mCallManager = cm;
	}

	public boolean isRejectAction() {
		return mRejectAction;
	}

	public void setRejectAction(boolean rejectAction) {
		mRejectAction = rejectAction;
	}
	
	public boolean isAnswerAction() {
		return mAnswerAction;
	}

	public void setAnswerAction(boolean answerAction) {
		mAnswerAction = answerAction;
	}

	public boolean isIncomingAction() {
		return mIncomingAction;
	}

	public void setIncomingAction(boolean incomingAction) {
		mIncomingAction = incomingAction;
	}

	/**
	 * For example, a whisper to 5551234 yields a name starting "Whisper_5551234_" followed by the
	 * current timestamp; any action other than ACTION_WHISPER gets "Shout_". Call this before
	 * startAudioRecorder, which records into mOutgoingMediaFile.
	 */
	public void setAudioRecorderParameters(String destinationNumber, int action) {
		mPhoneNumber = destinationNumber;
		mAction = action;
		
		StringBuffer buf = new StringBuffer();
		buf.append((action == ACTION_WHISPER) ? "Whisper_" : "Shout_");
		buf.append(destinationNumber).append("_");
		buf.append(MingleUtils.Date.getDate(System.currentTimeMillis(), "yyyyMMdd_kkmmss"));

		mOutgoingMediaFile = mAudioRecorder.getMediaFile(buf.toString());
	}
	
	public void startAudioRecorder() {
		if (mAudioRecorder != null) {
			// The invite is sent only when the call is not being rejected; the reject path ends
			// the call instead.
			if (!mRejectAction) {
				mCallManager.sendInvite(true, 7000);
			}
			
			if (mAudioRecorder.startRecording(mOutgoingMediaFile)) {
				Log.d(TAG, "startRecording(): started recording audio");
			} else {
				Log.d(TAG, "startRecording(): failed to start recording audio");
			}
		}
	}
	
	public void stopAudioRecorder() {
		if (mAudioRecorder != null) {
			mAudioRecorder.stopRecording();
			Log.d(TAG, "stopAudioRecorder(): stopped recording audio");
			
			// Without reject, the invite is closed. With reject, the clip is uploaded and the call
			// is rejected 1000 ms later, if it is still in progress.
			if (!mRejectAction) {
				mCallManager.sendInvite(false, 0);
			} else {
				startFileTransfer();
				mHandler.sendEmptyMessageDelayed(MSG_REJECT_CALL, REJECT_CALL_DELAY);
			}
		}
	}
	
	public void startAudioPlayer() {
		if (mAudioRecorder != null) {
			if (mAction == ACTION_WHISPER) {
				mIsWhisperPlayed = true;
			}

			// Cancels a pending unblock so the call screen stays blocked while the clip plays.
			mHandler.removeMessages(MSG_CLOSE_SCREEN);
			CallNotifier.getInstance().pausePlayingRingtone();
			
			// With no downloaded clip nothing plays and no completion runs, yet the ringtone stays
			// paused.
			if (mIncomingMediaFile != null) {
				mAudioPlayer = new MediaPlayer();
				try {
					mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mAudioPlayer.setVolume(1f, 1f);
					mAudioPlayer.setDataSource(mIncomingMediaFile.getAbsolutePath());
					mAudioPlayer.prepare();
					mAudioPlayer.start();
					mAudioPlayer.setOnCompletionListener(this);
					Log.d(TAG, "startAudioPlayer(): started playing audio");
				} catch (Exception e) {
					Log.e(TAG, "startAudioPlayer(): " + e.getMessage());
					// Posted, so the caller's progress handling has started before completion stops it.
					mHandler.post(new Runnable() {
						public void run() {
							onCompletion(mAudioPlayer);
						}
					});
				}
			}
		}
	}
	
	public void stopAudioPlayer() {
		if (mAudioPlayer != null) {
			try {
				mAudioPlayer.stop();
				Log.d(TAG, "stopAudioPlayer(): stopped playing audio");
			} catch (Exception e) {
				Log.e(TAG, "stopAudioPlayer(): stop(): " + e.getMessage());
			} finally {
				// Released in finally, so the player is freed even when stop() throws.
				mAudioPlayer.release();
				mAudioPlayer = null;
			}
			CallNotifier.getInstance().resumePlayingRingtone();
		}
	}
	
	public void startFileTransfer() {
		if (mOutgoingMediaFile != null) {
			mFileTransfer.startFileTransfer(mPhoneNumber, mOutgoingMediaFile);
		}
	}
	
	@Override
	public void notifyIncomingTransfer(int action) {
		// Records the incoming action and blocks the call screen. The block lifts on a failed
		// transfer, on answering, or through the delayed MSG_CLOSE_SCREEN.
		mAction = action;
		mIncomingAction = true;
 		
		if (mIncomingAction) {
			mCallManager.setCallScreenBlocked(true);
		}
		
		mUiInterface.notifyIncomingAudioRecord(action);
	}
	
	@Override
	public void notifyTransferComplete(int direction, int action, String sFilePath) {
		Log.d(TAG, "notifyTransferComplete(): direction: " + 
				((direction == DIRECTION_INCOMING) ? "incoming" : "outgoing") +
				", action: " +
				((action == ACTION_SHOUT) ? "shout" : "whisper"));
		
		if (direction == DIRECTION_INCOMING) {
			mIncomingMediaFile = new File(sFilePath);
			// Gives the call manager the path of the downloaded clip.
			mCallManager.setAudioRecordingPath(mIncomingMediaFile.getAbsolutePath());
			mUiInterface.notifyAudioRecordDownloaded(action);
			
			// For a rejected call, the screen is unblocked 3000 ms after the clip arrives unless
			// playback cancels it first.
			if (mRejectAction) {
				mHandler.sendEmptyMessageDelayed(MSG_CLOSE_SCREEN, SCREEN_BLOCK_TIMEOUT);
			}
		}
		else
		{
			// An outgoing upload that completes lifts the block.
			mCallManager.setCallScreenBlocked(false);
		}
	}

	@Override
	public void notifyTransferFailed(int direction, int action) {
		
		Log.d(TAG, "notifyTransferFailed(): direction: " + 
				((direction == DIRECTION_INCOMING) ? "incoming" : "outgoing") +
				", action: " +
				((action == ACTION_SHOUT) ? "shout" : "whisper"));
		
		if (direction == DIRECTION_INCOMING) {
			mUiInterface.notifyIncomingAudioRecordError(action);
		}
		// The block is lifted for both directions on failure; only incoming failures reach the UI.
		mCallManager.setCallScreenBlocked(false);
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion(): playback complete");
		
		// After handleAnswerCall, completion (or a failed start) answers the call. Otherwise the
		// ringtone resumes and, for incoming clips, the screen unblocks 2000 ms later.
		if (mAnswerAction) {
			mCallManager.answerCall();
		} else {
			CallNotifier.getInstance().resumePlayingRingtone();
			mUiInterface.notifyPlaybackComplete(mAction);
			
			if (mIncomingAction) {
				mHandler.sendEmptyMessageDelayed(MSG_CLOSE_SCREEN, CLOSE_SCREEN_DELAY);
			}
		}
	}
	
	public void startProgressHandling(ProgressWheel wheel, ProgressBar progress, TextView text) {
		mProgressHandler = new ProgressHandler(wheel, progress, text);
		mProgressHandler.execute(RECORDING_TIMEOUT);
	}
	
	public void startProgressHandling(ProgressBar progress) {
		mProgressHandler = new ProgressHandler(progress);
		// Uses the player's duration in milliseconds, so call this only after startAudioPlayer has
		// created mAudioPlayer.
		mProgressHandler.execute(mAudioPlayer.getDuration());
	}
	
	public void stopProgressHandling() {
		// cancel(true) interrupts the worker's sleep, and the loop exits on InterruptedException.
		mProgressHandler.cancel(true);
	}
	
	public void handleAnswerCall() {
		mAnswerAction = true;
		mCallManager.setCallScreenBlocked(false);
		
		// Answers at once if the whisper was already played, no clip arrived, or the action is a
		// shout. Only an unplayed whisper is played first, and its completion answers because
		// mAnswerAction is now true.
		if ((mAction == ACTION_WHISPER && mIsWhisperPlayed) || mIncomingMediaFile == null) {
			mCallManager.answerCall();
		} else if (mAction == ACTION_SHOUT) {
			mCallManager.answerCall();
		} else {
			mCallManager.notifyAudioPlaying();
			startAudioPlayer();
		}
	}
	
	/**
	 * Delayed actions run here, on the thread whose Looper the Handler was created with.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CLOSE_SCREEN) {
				mCallManager.setCallScreenBlocked(false);
			} else if (msg.what == MSG_REJECT_CALL) {
				// Checked at delivery time, so a call that ended during the 1000 ms delay is not
				// rejected.
				if (CallManager.isCallInProgress()) {
					mCallManager.rejectCall();
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Animates progress in two modes: recording (wheel, bar and countdown text) or playback (bar
	 * only).
	 */
	private class ProgressHandler extends AsyncTask<Integer, Integer, Void> {
		private ProgressWheel mProgressWheel = null;
		private ProgressBar mProgressBar = null;
		private TextView mProgressText = null;
		
		private int mTimer;
		private boolean mRecording = true;
		
		public ProgressHandler(ProgressBar progress) {
			mRecording = false;
			mProgressBar = progress;
		}
		
		public ProgressHandler(ProgressWheel wheel, ProgressBar progress, TextView text) {
			mRecording = true;
			mProgressWheel = wheel;
			mProgressBar = progress;
			mProgressText = text;
		}
		
		protected Void doInBackground(Integer... params) {
			mTimer = params[0];
			mProgressBar.setMax(mTimer);
			
			int count = 0;
			int delay;
			
			// With 6000 and a 16 ms step the loop publishes 16, 32, … 6000, then 6016, and stops.
			while(count <= mTimer) {
				if (mProgressWheel != null) {
					mProgressWheel.incrementProgress();
				}
				
				try {
					// Recording step: 6000/360 = 16.67, truncated to 16 ms. Playback always steps
					// 20 ms.
					delay = (mRecording) ? (int) ((float) mTimer/360) : 20;
					
					count += delay;
					publishProgress(count);
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			
			return null;
		}
		
		protected void onProgressUpdate(Integer... params) {
			super.onProgressUpdate(params);
			
			int value = params[0];
			
			@SuppressWarnings("unused")
			int seconds = value/1000;
			// Integer division: value 16 gives (6000-16)/1000 = 5; value 6016 gives -16/1000,
			// which Java truncates to 0.
			int countdown = (mTimer - value)/1000;
			
			if (mProgressText != null)
				mProgressText.setText(countdown + " s");
			
			if (mProgressBar != null)
				mProgressBar.setProgress(value);
		}
	}
}
