package com.norlerel.android.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records microphone audio into the file given by setRecordingFile and plays it back. Each start
 * method first stops both recorder and player, so at most one of them is active.
 */
public class RecorderFragment extends Fragment implements View.OnClickListener {
    /** Initialize private constants */
    private static final String TAG = "RecordMessageFragment";
    private static final boolean DEBUG = true;

    /** Initialize public constants */
    public static final String VOICEMAIL_RECORDING_STOPPED = "VOICEMAIL_RECORDING_STOPPED";
    /**
     * Extra key in VOICEMAIL_RECORDING_STOPPED broadcasts. Its value is mRecordingFile.getPath().
     */
    public static final String FILE_PATH = "FILE_PATH";

    /** Initialize protected properties */
    protected View playButton = null;
    protected View stopButton = null;
    protected View recordButton = null;
    protected View deleteButton = null;
    protected TextView durationText = null;
    protected TextView statusText = null;
    protected ProgressBar progressBar = null;

    /** Initialize private properties */
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private File mRecordingFile = null;
    /**
     * Sentinel scheme: -1 means no usable recording (no file, file missing, or MediaPlayer could
     * not open it). 0 means a file exists with zero length, which shows delete but hides play. A
     * positive value is the length in milliseconds.
     */
    private int mRecordingDuration = -1;
    /**
     * Wall-clock start time, used to show the elapsed time while recording.
     */
    private long mRecordingStartTime = 0;
    private Handler mHandler = null;
    /**
     * Runs on mHandler and reads mPlayer, so it must only be posted while a player exists.
     * stopPlayback removes it before releasing the player. scheduleUpdateProgress updates the bar
     * once itself and then reposts this runnable with no delay.
     */
    private Runnable mUpdateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            /* get position and duration of media to update progress bar */
            updateProgress(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            /* reschedule next update */
            scheduleUpdateProgress();
        }
    };

    /**
     * updateDurationText posts this again while playing or recording. It keeps a one-second tick
     * until cancelUpdateDuration removes it.
     */
    private Runnable mUpdateDurationRunnable = new Runnable() {
        @Override
        public void run() {
            /* update duration text field */
            updateDurationText();
        }
    };

    /**
     * Sets the file used for playback or recording.
     *
     * @param fileToRecord
     *            file for recording.
     */
    public void setRecordingFile(File fileToRecord) {
        // The duration is read back from the file each time it is set. An existing file therefore
        // shows play and delete straight away, and a missing one shows the status text.
        mRecordingFile = fileToRecord;
        /* determine duration of recording */
        determineRecordingDuration();
        /* update UI */
        updateControls();
    }

    /**
     * Returns the file used for playback or recording.
     *
     * @return file for recording.
     */
    public File getRecordingFile() {
        return mRecordingFile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* do some debugging */
        if (DEBUG) Log.d(TAG, "onCreate");
        /* all init stuff should be placed in super classes first */
        super.onCreate(savedInstanceState);
        /* initialize handler to update UI */
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /* do some debugging */
        if (DEBUG) Log.d(TAG, "onCreateView");
        /* inflate layout */
        View view = inflater.inflate(R.layout.record_message_fragment, container, false);
        /* set listeners for the control buttons */
        playButton = view.findViewById(R.id.play);
        // All four buttons route to onClick, which dispatches on the view id.
        InstrumentationCallbacks.setOnClickListenerCalled(playButton,this);
        stopButton = view.findViewById(R.id.stop);
        InstrumentationCallbacks.setOnClickListenerCalled(stopButton,this);
        recordButton = view.findViewById(R.id.record);
        InstrumentationCallbacks.setOnClickListenerCalled(recordButton, this);
        deleteButton = view.findViewById(R.id.delete);
        InstrumentationCallbacks.setOnClickListenerCalled(deleteButton, this);
        /* get references to the status and progress widgets */
        statusText = (TextView)view.findViewById(R.id.text);
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        durationText = (TextView)view.findViewById(R.id.duration);
        /* update controls */
        updateControls();
        /* return new view */
        return view;
    }

    /**
     * Leaving the foreground ends any playback and finalizes any recording. A recording in
     * progress is therefore saved and broadcast here.
     */
    @Override
    public void onPause() {
        /* do some debugging */
        if (DEBUG) Log.d(TAG, "onPause");
        /* stop playback */
        stopPlayback();
        /* stop recording */
        stopRecording();
        /* all cleanup stuff should be placed in super classes last */
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four control buttons are ignored.
        int id = v.getId();
        if (id == R.id.play) {
            startPlayback();
        } else if (id == R.id.record) {
            startRecording();
        } else if (id == R.id.stop) {
            // Stop is shared by both modes. Only one of recorder or player can be active, so the
            // other call only cancels its callbacks and refreshes the duration text.
            stopRecording();
            stopPlayback();
        } else if (id == R.id.delete) {
            deleteRecording();
        }
    }

    /**
     * Update the state of UI elements based on player and recorder state.
     */
    protected void updateControls() {
        /* check if UI has already been created */
        if (getView() == null) {
            /* if not, do not go on */
            return;
        }
        /* if audio is currently playing */
        if (isPlaying()) {
            /* hide play button */
            playButton.setVisibility(View.GONE);
            /* show stop button */
            stopButton.setVisibility(View.VISIBLE);
            /* disable record button */
            recordButton.setEnabled(false);
            /* show delete button (disabled) */
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
            /* show progress bar */
            statusText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            /* show UI text elements */
            durationText.setVisibility(View.VISIBLE);
        } else if (isRecording()) {
            /* hide play button */
            playButton.setVisibility(View.GONE);
            /* show stop button */
            stopButton.setVisibility(View.VISIBLE);
            /* disable record button */
            recordButton.setEnabled(false);
            /* show delete button (disabled) */
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
            /* hide status text and progress bar */
            statusText.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the bar's layout space while recording, so the
            // other controls do not move.
            progressBar.setVisibility(View.INVISIBLE);
            /* show UI text elements */
            durationText.setVisibility(View.VISIBLE);
        } else if (getRecordingDuration() > -1) {
            /* show play button */
            playButton.setVisibility(getRecordingDuration() > 0 ? View.VISIBLE : View.GONE);
            /* hide stop button */
            stopButton.setVisibility(View.GONE);
            /* enable record button */
            recordButton.setEnabled(true);
            /* show delete button */
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
            /* show progress bar */
            statusText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Resets the bar so a finished playback does not leave it at its last position.
            progressBar.setProgress(0);
            /* show UI text elements */
            durationText.setVisibility(View.VISIBLE);
        } else {
            /* hide play button */
            playButton.setVisibility(View.GONE);
            /* hide stop button */
            stopButton.setVisibility(View.GONE);
            /* enable record button */
            recordButton.setEnabled(true);
            /* hide delete button */
            deleteButton.setVisibility(View.GONE);
            /* show status text */
            statusText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            /* hide UI text elements */
            durationText.setVisibility(View.GONE);
        }
        /* update duration */
        updateDurationText();
    }

    /**
     * Update UI progress bar to current progress.
     *
     * @param currentPosition
     *            current position.
     * @param duration
     *            total duration.
     */
    protected void updateProgress(int currentPosition, int duration) {
        /* get progress in percents */
        int ratio = Math.round(currentPosition * 100 / duration);
        /* update progress bar with new ratio */
        progressBar.setProgress(ratio);
    }

    /**
     * Reschedules the current update runnable.
     */
    private void scheduleUpdateProgress() {
        /* update progress bar now */
        updateProgress(mPlayer.getCurrentPosition(), mPlayer.getDuration());
        /* schedule asynchronous update */
        mHandler.post(mUpdateProgressRunnable);
    }

    /**
     * Cancels the current update runnable.
     */
    private void cancelUpdateProgress() {
        // Must run before mPlayer is released and nulled, because the runnable dereferences
        // mPlayer.
        mHandler.removeCallbacks(mUpdateProgressRunnable);
    }

    /**
     * Update UI duration text.
     */
    protected void updateDurationText() {
        /* prepare duration string */
        StringBuffer text = new StringBuffer(16);
        /* check recorder/player state */
        if (isPlaying()) {
            /* show total duration */
            formatDuration(text, mRecordingDuration);
            /* reschedule next update */
            scheduleUpdateDuration();
        } else if (isRecording()) {
            /* show current recording duration */
            formatDuration(text, System.currentTimeMillis() - mRecordingStartTime);
            /* reschedule next update */
            scheduleUpdateDuration();
        } else if (getRecordingDuration() > 0) {
            /* show recording duration */
            formatDuration(text, mRecordingDuration);
        } else {
            /* show zero duration */
            formatDuration(text, 0);
        }
        /* set text */
        durationText.setText(text);
    }

    /**
     * Reschedules the current recording update runnable.
     */
    private void scheduleUpdateDuration() {
        /* schedule asynchronous update in 1 second */
        mHandler.postDelayed(mUpdateDurationRunnable, 1000);
    }

    /**
     * Cancels the current recording update runnable.
     */
    private void cancelUpdateDuration() {
        /* remove all scheduled updates */
        mHandler.removeCallbacks(mUpdateDurationRunnable);
        /* update the recording duration now */
        updateDurationText();
    }

    /**
     * Returns True if player is playing audio, otherwise False.
     *
     * @return True if playing
     */
    protected boolean isPlaying() {
        // A paused or completed player counts as not playing. In practice the completion listener
        // releases it, so mPlayer is null again.
        return (mPlayer != null) && mPlayer.isPlaying();
    }

    /**
     * Returns True if player is recording from microphone, otherwise False.
     *
     * @return True if recording
     */
    protected boolean isRecording() {
        // Recording state is keyed only on mRecorder being non-null. Every failure path and
        // stopRecording null it, so a failed start never counts as recording.
        return (mRecorder != null);
    }

    /**
     * Returns currently recording message duration
     *
     * @return duration.
     */
    protected int getRecordingDuration() {
        return mRecordingDuration;
    }

    /**
     * Format duration in standard 00:00 style.
     *
     * @param text
     *            string buffer for duration.
     * @param duration
     *            duration in milliseconds.
     * @return formatted string buffer.
     */
    protected StringBuffer formatDuration(StringBuffer text, long duration) {
        /* convert milliseconds to seconds */
        long seconds = duration / 1000;
        /* extract full seconds */
        long secondsOnly = seconds % 60;
        /* convert seconds to minutes */
        long minutes = seconds / 60;
        /* format duration */
        if (minutes < 10) {
            // Example: 125000 ms gives seconds 125, minutes 2, secondsOnly 5, so "02:05". Minutes
            // are not wrapped at 60: 3725000 ms gives "62:05". Appends to text, so callers pass an
            // empty buffer.
            text.append('0');
        }
        text.append(minutes).append(':');
        if (secondsOnly < 10) {
            text.append('0');
        }
        text.append(secondsOnly);
        /* return formatted string */
        return text;
    }

    /**
     * Determines duration of the currently active recording file.
     */
    private void determineRecordingDuration () {
        /* set default duration */
        mRecordingDuration = -1;
        /* check if recording exists */
        if ((mRecordingFile != null) && mRecordingFile.exists() && mRecordingFile.isFile()) {
            /* create a player to check the duration */
            MediaPlayer player = MediaPlayer.create(getActivity(), Uri.fromFile(mRecordingFile));
            /* check if the player was successfully created */
            if (player == null) {
                /* no it wasn't... */
                return;
            }
            /* get duration of file in milliseconds */
            mRecordingDuration = player.getDuration();
            /* cleanup player */
            player.release();
        }
    }

    /**
     * Start recording from microphone.
     */
    protected void startRecording() {
        /* do some debugging */
        if (DEBUG) Log.d(TAG, "recorderStart called");
        /* stop previous recording */
        stopRecording();
        /* stop active playback */
        stopPlayback();
        /* check if recording file has been defined */
        if (mRecordingFile == null) {
            /* no it hasn't, throw an exception */
            throw new IllegalStateException("recording file not specified");
        }
        /* set up new media recorder */
        mRecorder = new MediaRecorder();
        /* set audio source to microphone */
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        /* set output format to 3GPP */
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        /* set output file path */
        mRecorder.setOutputFile(mRecordingFile.getAbsolutePath());
        /* set AMRNB audio encoder */
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        /* prepare for recording */
        try {
            /* audio track properties are now fixed */
            mRecorder.prepare();
        } catch (IllegalStateException exception) {
            // On prepare failure the recorder is released and nulled so isRecording stays false.
            // The return skips the start time, the duration reset and the UI update, leaving the
            // previous state shown.
            if (DEBUG) Log.e(TAG, exception.getLocalizedMessage(), exception);
            /* cleanup */
            mRecorder.release();
            mRecorder = null;
            /* stop here */
            return;
        } catch (IOException exception) {
            // Same cleanup as above when prepare cannot open or write the output file.
            if (DEBUG) Log.e(TAG, exception.getLocalizedMessage(), exception);
            /* cleanup */
            mRecorder.release();
            mRecorder = null;
            /* stop here */
            return;
        }
        /* start recorder */
        mRecorder.start();
        /* do some debugging */
        if (DEBUG) Log.i(TAG, "recording started");
        /* store start time */
        mRecordingStartTime = System.currentTimeMillis();
        /* reset recording duration */
        mRecordingDuration = -1;
        /* update UI */
        updateControls();
        /* schedule UI update */
        scheduleUpdateDuration();
     }

    /**
     * Stop recording if running.
     */
    protected void stopRecording() {
        /* do some debugging */
        if (DEBUG) Log.d(TAG, "recorderStop called");
        /* cancel UI update */
        cancelUpdateDuration();
        /* check if the recorder is running */
        if (mRecorder != null) {
            /* stop and release the recorder */
            try {
                mRecorder.stop();
            } catch (RuntimeException exception) {
                // Thrown when no audio data was captured before stop.
                if (DEBUG) Log.e(TAG, exception.getLocalizedMessage(), exception);
            }
            mRecorder.reset();
            mRecorder.release();
            // Nulled before determineRecordingDuration and updateControls so both see the idle
            // state. The VOICEMAIL_RECORDING_STOPPED broadcast that follows is sent only if a
            // recorder was actually running and the file exists.
            mRecorder = null;
            /* do some debugging */
            if (DEBUG) Log.i(TAG, "recording stopped");
            /* determine length of recording */
            determineRecordingDuration();
            /* update UI */
            updateControls();
            /* update UI */
            updateDurationText();
            /* send a broadcast message */
            if ((mRecordingFile != null) && mRecordingFile.exists()) {
                /* create new intent */
                Intent broadcast = new Intent(VOICEMAIL_RECORDING_STOPPED);
                /* put recording file into broadcast */
                broadcast.putExtra(FILE_PATH, mRecordingFile.getPath());
                /* and broadcast it */
                getActivity().sendBroadcast(broadcast);
            }
        }
    }

    /**
     * Start playback of file set.
     */
    protected void startPlayback() {
        /* do some debugging */
        if (DEBUG) Log.d(TAG, "playStart called");
        /* stop active recording */
        stopRecording();
        /* stop active playback */
        stopPlayback();
        /* check if recording exists */
        if ((mRecordingFile != null) && mRecordingFile.exists() && mRecordingFile.isFile()) {
            /* get file path */
            Uri file = Uri.fromFile(mRecordingFile);
            /* create media player */
            mPlayer = MediaPlayer.create(getActivity(),file);
            /* check if the player was successfully created */
            if (mPlayer == null) {
                /* do some debugging */
                if (DEBUG) Log.e(TAG, "MediaPlayer not created - aborting");
                /* abort */
                return;
            }
            /* stop playback when the end is reached */
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // On completion the player is released, not merely left stopped. The next play
                // builds a fresh one in startPlayback.
                @Override
                public void onCompletion(MediaPlayer mp) {
                    /* do some debugging */
                    if (DEBUG) Log.d(TAG, "playing completed");
                    /* stop playback */
                    stopPlayback();
                }
            });
            /* start the player */
            mPlayer.start();
            /* do some debugging */
            if (DEBUG) Log.i(TAG, "playing started");
            /* update UI */
            updateControls();
            /* start scheduled duration updates */
            scheduleUpdateDuration();
            /* start scheduled progress update */
            scheduleUpdateProgress();
        }
    }

    /**
     * Stop playback if running.
     */
    protected void stopPlayback() {
        /* do some debugging */
        if (DEBUG) Log.d(TAG, "playerStop called");
        /* remove scheduled updates */
        cancelUpdateProgress();
        /* remove scheduled updates */
        cancelUpdateDuration();
        /* check if the player is running */
        if (mPlayer != null) {
            /* check if the player is playing */
            if (mPlayer.isPlaying()) {
                /* stop the player */
                mPlayer.stop();
            }
            /* release player resources */
            mPlayer.release();
            // Nulled before updateControls so the UI falls back to the idle layout. The completion
            // listener also reaches here through stopPlayback.
            mPlayer = null;
            /* do some debugging */
            if (DEBUG) Log.i(TAG, "player stopped");
            /* update UI */
            updateControls();
        }
    }

    /**
     * Delete recorded file if it exists.
     */
    protected void deleteRecording() {
        /* check if recording exists */
        if ((mRecordingFile != null) && mRecordingFile.exists() && mRecordingFile.isFile()) {
            /* do some debugging */
            if (DEBUG) Log.i(TAG, "recording deleted: " + mRecordingFile.delete());
            /* clear duration */
            mRecordingDuration = -1;
            /* update UI */
            updateControls();
        }
    }
}
