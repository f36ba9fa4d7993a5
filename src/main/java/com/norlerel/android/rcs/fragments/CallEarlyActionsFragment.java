/*
 * Runs the in-call whisper and shout screen: pressing and holding a button records an audio clip,
 * and an incoming clip appears as a play/stop notification. Touch and click listeners post
 * messages to one Handler, which runs recording start, stop, the recording timeout and the button
 * auto-hide timeout in queue order on the thread that created the fragment.
 * CallEarlyActionsService does the recording, playback, file transfer and progress animation. It
 * reports ringing, downloads, playback completion and reject or answer requests back through the
 * UiInterface methods. The shared mPlayState and mAction fields decide what updatePlayButton
 * draws, and displayButtons switches the visible set of buttons.
 */
package com.norlerel.android.rcs.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.CallManager;
import com.norlerel.android.common.Log;
import com.norlerel.android.rcs.mwcdemo.CallEarlyActionsService;
import com.norlerel.android.view.ProgressWheel;

public class CallEarlyActionsFragment extends com.norlerel.android.fragments.CallEarlyActionsFragment
                  implements View.OnClickListener, View.OnTouchListener, CallEarlyActionsService.UiInterface {

    private static final String TAG = "CallEarlyActionsFragment";

    /**
     * Message codes are the consecutive values 0 to 3. They must stay distinct, because
     * removeMessages cancels pending work by code alone.
     */
    private static final int MSG_BUTTONS_TIMEOUT_REACHED = 0;
    private static final int MSG_START_RECORDING         = MSG_BUTTONS_TIMEOUT_REACHED + 1;
    private static final int MSG_STOP_RECORDING          = MSG_START_RECORDING + 1;
    private static final int MSG_RECORDING_TIMEOUT_REACHED = MSG_STOP_RECORDING + 1;

    //call status as reported by the service
    private int mCallStatus = -1;

    // action of the incoming audio record: 0 - whisper, 1 - shout
    private int mAction;
    /**
     * Holds PLAYSTATE_STOPPED or PLAYSTATE_PLAYING and starts at 0, which is stopped, so the first
     * tap on the playback notification starts playback. startPlaying, stopPlaying and
     * notifyPlaybackComplete set it, and updatePlayButton reads it to pick the text, icon and
     * progress visibility.
     */
    private int mPlayState;
    private static final int PLAYSTATE_STOPPED = 0;
    private static final int PLAYSTATE_PLAYING = 1;

    /**
     * Delays in milliseconds, both used to post MSG_BUTTONS_TIMEOUT_REACHED. HIDE_VIEW_TIMEOUT
     * hides the buttons 1 s after a recording stops. REMOVE_BUTTONS_TIMEOUT is the 3 s auto-hide
     * used when showPrecallActions gets autohide true.
     */
    private static final int HIDE_VIEW_TIMEOUT = 1000;
    private static final int REMOVE_BUTTONS_TIMEOUT = 3000;

    private ImageButton mWhisperButton;
    private ImageButton mEndCallButton;
    private ImageButton mShoutButton;

    //whisper/shout recording indicators
    private View         mRecordingNotification;
    private TextView     mRecordingText;
    private TextView     mRecordingTime;
    private ProgressBar  mRecordingProgress;

    //call playback button
    private View         mPlaybackNotification;
    private TextView     mPlaybackText;
    private ProgressBar  mPlaybackProgress;

    private ProgressWheel mWhisperProgress;
    private ProgressWheel mShoutProgress;
    /**
     * Points at the whisper or shout wheel of the current recording. It is null until the first
     * recording, and stopRecordingProgress uses its id to pick the success text.
     */
    private ProgressWheel mCurrentProgress;

    /**
     * Created in onViewCreated. setCallManager and onDestroy dereference it, so both need the view
     * to have been created first.
     */
    private CallEarlyActionsService mService;

    // Handles button display timeouts and recording start/stop/timeout.
    private Handler mPrecallActionsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_BUTTONS_TIMEOUT_REACHED) {
                handleButtonDisplayTimeout();
            } else if (msg.what == MSG_START_RECORDING) {
                // arg1 carries the id of the touched button, which selects whisper or shout.
                startRecording(msg.arg1);
            } else if (msg.what == MSG_STOP_RECORDING) {
                stopRecording();
            } else if (msg.what == MSG_RECORDING_TIMEOUT_REACHED) {
                handleRecordingTimeout();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class runs for its side effects only. Its returned view is discarded and
        // replaced by this layout.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.call_screen_early_actions_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mRecordingNotification= view.findViewById(R.id.recordingNotification);
        mRecordingText       = (TextView)view.findViewById(R.id.recordingTextView);
        mRecordingTime       = (TextView)view.findViewById(R.id.recordingTimeTextView);
        mRecordingProgress   = (ProgressBar)view.findViewById(R.id.recordingProgressBar);
        mPlaybackNotification= view.findViewById(R.id.playbackNotification);
        // The whisper and shout buttons get touch listeners instead of click listeners, because a
        // recording lasts as long as the press.
        InstrumentationCallbacks.setOnClickListenerCalled(mPlaybackNotification, this);
        mPlaybackText        = (TextView)view.findViewById(R.id.playbackText);
        mPlaybackProgress    = (ProgressBar)view.findViewById(R.id.playbackProgress);

        mWhisperButton    = (ImageButton) view.findViewById(R.id.call_screen_whisper_button);
        mWhisperProgress  = (ProgressWheel)view.findViewById(R.id.call_screen_whisper_progress);
        mEndCallButton    = (ImageButton) view.findViewById(R.id.call_screen_end_button);
        mShoutButton      = (ImageButton) view.findViewById(R.id.call_screen_shout_button);
        mShoutProgress    = (ProgressWheel)view.findViewById(R.id.call_screen_shout_progress);

        if (mWhisperButton != null) {
            mWhisperButton.setOnTouchListener(this);
        }
        if (mEndCallButton != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(mEndCallButton, this);
        }
        if (mShoutButton != null) {
            mShoutButton.setOnTouchListener(this);
        }

        // The service receives the activity, the call manager inherited from the base class, and
        // this fragment as its UiInterface callback target.
        mService = new CallEarlyActionsService(getActivity(), mCallManager, this);

        //whisper, end call and shout buttons are visible by default
        displayButtons(true, true, true, false);

        //shows the whisper, end call and shout buttons without auto-hide
        showPrecallActions(true, true, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPrecallActionsHandler.removeCallbacksAndMessages(null);
        mService.destroy();
    }

    @Override
    public void setCallManager(CallManager callManager) {
        mCallManager = callManager;
        mService.setCallManager(mCallManager);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.call_screen_end_button) {
            mCallManager.endCall();
        }

        if (v.getId() == R.id.playbackNotification) {
            //toggle play/stop
            if (mPlayState == PLAYSTATE_STOPPED)
                startPlaying();
            else
                stopPlaying();
            // Redraws the notification as shown and enabled so it matches the new mPlayState. For
            // example, going from stopped to playing switches to the "playing" text with the hold
            // icon and makes the progress bar visible.
            updatePlayButton(true, true, mAction);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are consumed. Returning true for the down event keeps the
        // later ACTION_UP coming to this listener. Any other action, including ACTION_CANCEL,
        // posts nothing, so a recording then ends through MSG_RECORDING_TIMEOUT_REACHED.
        boolean ret = true;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Log.d(TAG, "onTouch(): action down");
            // Posting instead of calling directly keeps start and stop in the same queue, so a
            // stop sent by ACTION_UP always runs after its start.
            Message msg = mPrecallActionsHandler.obtainMessage(MSG_START_RECORDING, v.getId(), 0);
            mPrecallActionsHandler.sendMessage(msg);
            break;
        case MotionEvent.ACTION_UP:
            Log.d(TAG, "onTouch(): action up");
            mPrecallActionsHandler.sendEmptyMessage(MSG_STOP_RECORDING);
            break;
        default:
               ret = false;
               break;
          }

        return ret;
    }

    @Override
    public void showPrecallActions(boolean value, boolean endCall, boolean autohide) {
        // When value is true and the feature is on, whisper and shout are shown, end call follows
        // endCall, and playback is hidden. autohide schedules handleButtonDisplayTimeout 3 s
        // later. Otherwise both recording buttons are hidden.
        if (value && FgVoIP.getInstance().featureCallEarlyActions()) {
            displayButtons(true, endCall, true, false);
            if (autohide)
                mPrecallActionsHandler.sendEmptyMessageDelayed(MSG_BUTTONS_TIMEOUT_REACHED, REMOVE_BUTTONS_TIMEOUT);
        } else {

            // The playback notification stays only while an incoming clip exists and the user has
            // neither answered nor rejected.
            if (mService.isIncomingAction() && !mService.isAnswerAction() && !mService.isRejectAction()) {
                //incoming action not answered or rejected yet - keep the playback button
                displayButtons(false, endCall, false, true);
            } else {
                //showing the end call button in this mode
                displayButtons(false, endCall, false, false);
            }

            // Cancels any pending auto-hide. An earlier timeout would otherwise still fire and,
            // with a reject action set, reject the call.
            mPrecallActionsHandler.removeMessages(MSG_BUTTONS_TIMEOUT_REACHED);
        }
    }

    @Override
    public void enableCallEarlyActions(boolean whisper, boolean endCall, boolean shout) {
        // Unlike onViewCreated, this does not check for null, so all three buttons must exist in
        // the layout.
        mWhisperButton.setEnabled(whisper);
        mEndCallButton.setEnabled(endCall);
        mShoutButton.setEnabled(shout);
    }

    /**
     * Any action other than ACTION_WHISPER is drawn as shout. The method swaps the bar drawable
     * and label, then hands the wheel, bar and time text to the service, which advances them.
     */
    private void startRecordingProgress(int action) {
        Log.d(TAG, "startRecordingProgress()");

        int stringId;

        // 0 - whisper, otherwise shout
        if (action == CallEarlyActionsService.ACTION_WHISPER) {
            mCurrentProgress  = mWhisperProgress;
            mRecordingProgress.setProgressDrawable(getResources().getDrawable(R.drawable.whisper_record_notification));
            stringId = R.string.whisper_recording;
        } else {
            mCurrentProgress  = mShoutProgress;
            mRecordingProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shout_record_notification));
            stringId = R.string.shout_recording;
        }

        mCurrentProgress.setVisibility(View.VISIBLE);

        if (mRecordingText != null)
            mRecordingText.setText(stringId);

        mService.startProgressHandling(mCurrentProgress, mRecordingProgress, mRecordingTime);
    }

    private void stopRecordingProgress() {

         // Called before the null check, so the service's progress handling stops even when no
         // recording progress was ever started.
         mService.stopProgressHandling();

         if (mCurrentProgress != null) {
             Log.d(TAG, "stopRecordingProgress()");

             mCurrentProgress.setVisibility(View.INVISIBLE);
             if (mRecordingText != null) {
                 mRecordingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success, 0, 0, 0);
                 // The success text is chosen from the id of the current wheel, which is always
                 // either the whisper wheel or the shout wheel.
                 if (mCurrentProgress.getId() == R.id.call_screen_whisper_progress)
                     mRecordingText.setText(R.string.whisper_recording_success);
                 else
                     mRecordingText.setText(R.string.shout_recording_success);
             }
             if (mRecordingTime != null)
                mRecordingTime.setVisibility(View.INVISIBLE);
             if (mRecordingProgress != null)
                 mRecordingProgress.setProgress(0);
         }

         // The buttons hide 1 s later through handleButtonDisplayTimeout. This message is posted
         // even when no recording was running.
         mPrecallActionsHandler.sendEmptyMessageDelayed(MSG_BUTTONS_TIMEOUT_REACHED, HIDE_VIEW_TIMEOUT);
    }

    /**
     * Starts recording a whisper or shout, depending on the pressed button,
     * and schedules the recording timeout.
     */
    public void startRecording(int id) {
        Log.d(TAG, "startRecording()");

        // Cancels any pending auto-hide so the buttons stay while recording. The recording timeout
        // calls stopRecording if the finger is never lifted.
        mPrecallActionsHandler.removeMessages(MSG_BUTTONS_TIMEOUT_REACHED);
        mPrecallActionsHandler.sendEmptyMessageDelayed(MSG_RECORDING_TIMEOUT_REACHED, CallEarlyActionsService.RECORDING_TIMEOUT);

        mRecordingNotification.setVisibility(View.VISIBLE);
        String callNumber = mCallManager.getFirstCallPartyNumber();

        // Only the pressed kind stays enabled, along with end call, so the other kind cannot start
        // while this one records.
        if (id == R.id.call_screen_whisper_button) {
            mService.setAudioRecorderParameters(callNumber, CallEarlyActionsService.ACTION_WHISPER);
            enableCallEarlyActions(true, true, false);
            startRecordingProgress(CallEarlyActionsService.ACTION_WHISPER);
        } else if (id == R.id.call_screen_shout_button) {
            mService.setAudioRecorderParameters(callNumber, CallEarlyActionsService.ACTION_SHOUT);
            enableCallEarlyActions(false, true, true);
            startRecordingProgress(CallEarlyActionsService.ACTION_SHOUT);
        }

        mService.startAudioRecorder();
    }

    /**
     * Stops the recording, leaves only end call enabled and
     * schedules hiding of the buttons.
     */
    public void stopRecording() {
        Log.d(TAG, "stopRecording()");

        // Clears queued stop and timeout messages so a pending duplicate does not run
        // stopRecording again right after this call.
        mPrecallActionsHandler.removeMessages(MSG_STOP_RECORDING);
        mPrecallActionsHandler.removeMessages(MSG_RECORDING_TIMEOUT_REACHED);
        mService.stopAudioRecorder();
        enableCallEarlyActions(false, true, false);
        stopRecordingProgress();
    }

    /**
     * The state is set first so that a following updatePlayButton draws the playing variant. The
     * service then drives the playback progress bar.
     */
    public void startPlaying() {
        mPlayState = PLAYSTATE_PLAYING;
        mService.startAudioPlayer();
        mService.startProgressHandling(mPlaybackProgress);
    }

    public void stopPlaying() {
        mPlayState = PLAYSTATE_STOPPED;
        mService.stopAudioPlayer();
        mService.stopProgressHandling();
    }

    /**
     * Hides the early action buttons and, if a reject with action is pending,
     * rejects the call.
     */
    public void handleButtonDisplayTimeout() {
        Log.d(TAG, "handleButtonDisplayTimeout()");

        // Hiding through showPrecallActions(false, ...) also cancels any other pending auto-hide.
        showPrecallActions(false, true, true);

        // A reject with action is set by notifyRejectWithAction, which also blocked the call
        // screen. The screen is unblocked here before the call is rejected.
        if (mService.isRejectAction()) {
            mCallManager.setCallScreenBlocked(false);
            mCallManager.rejectCall();
        }
    }

    public void handleRecordingTimeout() {
        Log.d(TAG, "handleRecordingTimeout()");

        // A recording that hits its time limit ends the same way as lifting the finger.
        stopRecording();
    }

    /**** CallEarlyActionsService.UiInterface implementation  ****/

    @Override
    public void notifyOutgoingCallIsRinging() {

        //starts sending of the recorded file
        mService.startFileTransfer();
    }

    @Override
    public void notifyIncomingAudioRecord(int action) {

        // Stored so that onClick can later redraw the notification for the right kind of clip.
        mAction = action;
        Log.d(TAG, "notifyIncomingAudioRecord(): action: " + (action == CallEarlyActionsService.ACTION_WHISPER ? "whisper" : "shout"));
        // Makes the whole fragment visible, which requires its view to exist.
        getView().setVisibility(View.VISIBLE);

        // Only the playback notification is shown. It is disabled, showing the incoming text
        // without a play icon, until the download finishes.
        displayButtons(false, false, false, true);
        updatePlayButton(true, false, mAction);
    }

    /**
     * If error occurs during file download - playback.
     */
    @Override
    public void notifyIncomingAudioRecordError(int action) {
        Log.d(TAG, "notifyIncomingAudioRecordError(): action: " + action);

        // The notification stays visible but disabled, and its text is replaced with the error
        // string for that kind.
        updatePlayButton(true, false, action);
        if (action == CallEarlyActionsService.ACTION_WHISPER)
            mPlaybackText.setText(R.string.whisper_incoming_error);
        else
            mPlaybackText.setText(R.string.shout_incoming_error);
    }

    @Override
    public void notifyAudioRecordDownloaded(int action) {
        mAction = action;
        Log.d(TAG, "notifyAudioRecordDownloaded(): action: " + (action == CallEarlyActionsService.ACTION_WHISPER ? "whisper" : "shout"));

        // Once the call has been rejected or answered, the downloaded clip is not offered.
        if (mService.isRejectAction() || mService.isAnswerAction())
            return;

        displayButtons(false, false, false, true);

        // a shout is played automatically
        if (action == CallEarlyActionsService.ACTION_SHOUT) {
            // Playback starts before the redraw, so a shout appears already playing with its
            // progress bar, while a whisper appears as "tap to play".
            startPlaying();
        }
        updatePlayButton(true, true, action);
    }

    @Override
    public void notifyPlaybackComplete(int action) {
        Log.d(TAG, "notifyPlaybackComplete(): action: " + (action == CallEarlyActionsService.ACTION_WHISPER ? "whisper" : "shout"));

        mPlayState = PLAYSTATE_STOPPED;
        // With show false, the notification is hidden entirely and the other arguments are
        // ignored.
        updatePlayButton(false, true, action);
        mService.stopProgressHandling();
    }

    @Override
    public void notifyRejectWithAction() {
        Log.d(TAG, "notifyRejectWithAction()");
        mService.stopAudioPlayer();
        // Marks the reject, blocks the call screen and shows the buttons with the 3 s auto-hide.
        // When that timeout fires, handleButtonDisplayTimeout rejects the call.
        mService.setRejectAction(true);
        mCallManager.setCallScreenBlocked(true);
        showPrecallActions(true, true, true);
    }

    @Override
    public void notifyAnswerCall() {
        mService.handleAnswerCall();
    }

    @Override
    public void notifyCallStatus(int status) {
        // Starts at -1 until the service first reports a status.
        mCallStatus = status;
    }

    /**
     * Switches the visibility of buttons for the call screen in early actions.
     *
     * @param whisper Whisper button is displayed when true.
     * @param end     End button is displayed when true.
     * @param shout   Shout button is displayed when true.
     * @param play    Play button is displayed when true.
     */
    private void displayButtons(boolean whisper, boolean end, boolean shout, boolean play) {
        // Hiding whisper or shout also hides its progress wheel. The recording notification is
        // hidden only when both recording buttons are hidden.
        Log.d(TAG, "displayButtons(): whisper: " + whisper + ", end: " + end + ", shout: " + shout + ", play: " + play);

        if (whisper) {
            mWhisperButton.setVisibility(View.VISIBLE);
        }
        else {
            mWhisperButton.setVisibility(View.GONE);
            mWhisperProgress.setVisibility(View.INVISIBLE);
        }

        mEndCallButton.setVisibility(end ? View.VISIBLE : View.GONE);

        if (shout)
            mShoutButton.setVisibility(View.VISIBLE);
        else {
            mShoutButton.setVisibility(View.GONE);
            mShoutProgress.setVisibility(View.INVISIBLE);
        }

        if (!whisper && !shout)
            mRecordingNotification.setVisibility(View.GONE);

        if (play)
            mPlaybackNotification.setVisibility(View.VISIBLE);
        else
            mPlaybackNotification.setVisibility(View.GONE);
    }

    /**
     * show false hides the notification and ignores enabled and action. Otherwise, enabled decides
     * clickability and whether play/stop text replaces the incoming text. Any action other than
     * ACTION_SHOUT is styled as whisper.
     */
    private void updatePlayButton(boolean show, boolean enabled, int action) {
        if (!show) {
            mPlaybackNotification.setVisibility(View.GONE);
        } else {
            mPlaybackNotification.setVisibility(View.VISIBLE);
            mPlaybackNotification.setClickable(enabled);
            // The bar is visible only while enabled and playing, for example after startPlaying
            // followed by this call with enabled true.
            mPlaybackProgress.setVisibility(enabled && mPlayState == PLAYSTATE_PLAYING ? View.VISIBLE : View.INVISIBLE);
            if (action == CallEarlyActionsService.ACTION_SHOUT) {
                mPlaybackNotification.setBackgroundResource(R.drawable.shout_notification_background);
                mPlaybackProgress.setProgressDrawable(getResources().getDrawable(R.drawable.shout_progress_bar));
                if (!enabled) {
                    mPlaybackText.setText(R.string.shout_incoming);
                    mPlaybackText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shout_color, 0, 0, 0);
                } else {
                    // For example, a shout with enabled true and the state stopped shows
                    // shout_tap_to_play with the play icon on the right.
                    if (mPlayState == PLAYSTATE_STOPPED) {
                        mPlaybackText.setText(R.string.shout_tap_to_play);
                        mPlaybackText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shout_color, 0, R.drawable.ic_shout_play, 0);
                    } else {
                        mPlaybackText.setText(R.string.shout_playing);
                        mPlaybackText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shout_color, 0, R.drawable.ic_shout_hold, 0);
                    }
                }
            } else {
                mPlaybackNotification.setBackgroundResource(R.drawable.whisper_notification_background);
                mPlaybackProgress.setProgressDrawable(getResources().getDrawable(R.drawable.whisper_progress_bar));
                if (!enabled) {
                    mPlaybackText.setText(R.string.whisper_incoming);
                    mPlaybackText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whisper_color, 0, 0, 0);
                } else {
                    if (mPlayState == PLAYSTATE_STOPPED) {
                        mPlaybackText.setText(R.string.whisper_tap_to_play);
                        mPlaybackText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whisper_color, 0, R.drawable.ic_whisper_play, 0);
                    } else {
                        mPlaybackText.setText(R.string.whisper_playing);
                        mPlaybackText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whisper_color, 0, R.drawable.ic_whisper_hold, 0);
                    }
                }
            }
        }
    }
}
