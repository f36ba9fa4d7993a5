/*
 * Records one audio clip from the microphone into a timestamped 3GP file, lets the user play it
 * back, and then hands the file path back to the caller or deletes the file. Button clicks move
 * the screen between idle, recording and playing through the isAudioRecording and isAudioPlaying
 * flags. Each transition enables or dims the buttons through updateButtonStatus and starts or
 * stops the repeating processWatchTimer refresh. The duration measured when recording stops
 * becomes the range of the playback progress bar. The result stays RESULT_CANCELED unless save is
 * pressed; back, Up and discard all go through cleanupOnCancel, which deletes the recorded file.
 */
package com.norlerel.androidui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CustomAudioRecorder extends AppCompatActivity
{
    /**
     * Read by processWatchTimer to pick which display to refresh, and by cleanupOnCancel and
     * onDestroy to decide what must be stopped.
     */
    private boolean isAudioRecording = false;
    private boolean isAudioPlaying = false;
    private Button mRecordButton, mPlayButton, mStopButton, mSaveButton, mDiscardButton;
    private TextView mElapsedTimeText;
    private ProgressBar mPlayingProgressBar;
    private static final String TAG = "CustomAudioRecorder";
    /**
     * Stays null until the first recording starts; each new recording deletes the previous file
     * and replaces this path, so a session keeps at most the latest clip.
     */
    String audioFilePath = null;
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;

    /**
     * Created in onCreate, so it posts to the main thread's looper and processWatchTimer can touch
     * views directly.
     */
    private Handler mRepetitiveTimeoutHandler;

    /**
     * Refresh period in milliseconds for both the elapsed-time text and the playback progress bar.
     */
    private static final int DISPLAY_UPDATE_TIMEOUT = 350;

    /**
     * Set only when recording stops; used as the progress bar maximum during playback and as its
     * final value on completion.
     */
    private long mRecordingDurationMilliseconds = 0L;

    /**
     * Wall-clock start times from System.currentTimeMillis(); elapsed values are measured against
     * these, not read from the recorder or player.
     */
    private long mLastRecordingStartTimestamp, mLastPlayingStartTimestamp;

    /**
     * Passed to MediaRecorder.setAudioEncoder; replaced in onCreate when the launching intent
     * carries EXTRA_MEDIA_RECORDER_AUDIO_ENCODER.
     */
    private int mAudioRecorderCodec = MediaRecorder.AudioEncoder.AMR_WB;
    public static String EXTRA_MEDIA_RECORDER_AUDIO_ENCODER = "CustomAudioRecorder.Extra.MediaRecorderAudioEncoder";

    /**
     * Sets the BuildInfo flag once when the class loads; catching Throwable means this block
     * cannot make class initialization fail.
     */
    static
    {
        try
        {
            if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d)
            {
                BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
            }
        }
        catch (Throwable e)
        {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The instrumentation hook runs before super, and every other lifecycle and touch override
        // below follows the same order.
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_dialog_layout);

        Intent intent = getIntent();
        if(intent != null)
        {
            // getIntExtra returns AMR_WB when the extra is absent, so the default codec is kept.
            mAudioRecorderCodec = intent.getIntExtra(EXTRA_MEDIA_RECORDER_AUDIO_ENCODER, MediaRecorder.AudioEncoder.AMR_WB);
        }

        ActionBar actionBar = getSupportActionBar();
        // The Up arrow arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        mRecordButton = (Button) findViewById(R.id.btn_record);
        mStopButton = (Button) findViewById(R.id.btn_done);
        mPlayButton = (Button) findViewById(R.id.btn_play);

        mElapsedTimeText =  (TextView) findViewById(R.id.Recording_TextView01);
        mPlayingProgressBar = (ProgressBar) findViewById(R.id.Playing_ProgressBar1);

        mSaveButton = (Button) findViewById(R.id.Recording_Button1);
        mDiscardButton = (Button) findViewById(R.id.Recording_Button2);

        mRepetitiveTimeoutHandler = new Handler();


        InstrumentationCallbacks.setOnClickListenerCalled(mRecordButton, recordListener);
        InstrumentationCallbacks.setOnClickListenerCalled(mStopButton, stopListener);
        InstrumentationCallbacks.setOnClickListenerCalled(mPlayButton, playListener);
        InstrumentationCallbacks.setOnClickListenerCalled(mSaveButton, saveListener);
        InstrumentationCallbacks.setOnClickListenerCalled(mDiscardButton, discardListener);

        // Initial state: only Record is usable. Save and Discard stay hidden until
        // updateButtonStatus enables them after the first stop, which also makes them visible.
        mPlayingProgressBar.setVisibility(View.INVISIBLE);

        mSaveButton.setVisibility(View.INVISIBLE);
        mDiscardButton.setVisibility(View.INVISIBLE);

        updateButtonStatus(mPlayButton, false);
        updateButtonStatus(mStopButton, false);

        // Any exit that does not pass through saveListener reports canceled to the caller.
        setResult(RESULT_CANCELED);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                cleanupOnCancel();
                finish();
                break;

            default:
                break;
        }

        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }

    @Override
    public void onBackPressed()
    {
        cleanupOnCancel();

        super.onBackPressed();
    }

    /**
     * Playback and recording are stopped first, so no player or recorder still holds the file when
     * it is deleted.
     */
    private void cleanupOnCancel()
    {
        if(isAudioPlaying == true)
        {
            stopPlaying();
        }

        if(isAudioRecording == true)
        {
            stopRecording();
        }

        //Delete the saved audio file if one exists.
        if(audioFilePath != null && audioFilePath.length() >0)
        {
            File audioFile = new File(audioFilePath);
            if(audioFile.exists())
            {
                audioFile.delete();
            }
        }
    }

    @SuppressLint("NewApi")
    private void updateButtonStatus(Button theButton, boolean bEnableButton)
    {
        // Disabled buttons stay visible but are drawn at half alpha. Enabling also makes a hidden
        // button visible, which is how Save and Discard first appear.
        theButton.setEnabled(bEnableButton);

        if (bEnableButton)
        {
            if(!theButton.isShown())
            {
                theButton.setVisibility(View.VISIBLE);
            }

            theButton.setAlpha(1.0f);
        }
        else
        {
            theButton.setAlpha(0.5f);
        }

    }

    private View.OnClickListener recordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if(!isAudioRecording)
            {
                // startRecording leaves mMediaRecorder null when the folder cannot be made or
                // prepare fails, so in that case the flag, buttons and timer are left untouched.
                startRecording();
                if(mMediaRecorder == null)
                {
                    return;
                }
                isAudioRecording = true;

                updateButtonStatus(mRecordButton, false);
                updateButtonStatus(mStopButton, true);
                updateButtonStatus(mPlayButton, false);

                updateButtonStatus(mSaveButton, false);
                updateButtonStatus(mDiscardButton, false);

                // Starts the repeating refresh; processWatchTimer keeps reposting itself for as
                // long as isAudioRecording is true.
                mRepetitiveTimeoutHandler.postDelayed(processWatchTimer, DISPLAY_UPDATE_TIMEOUT);
                mLastRecordingStartTimestamp = System.currentTimeMillis();
                mPlayingProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    private View.OnClickListener stopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if(isAudioRecording)
            {
                stopRecording();
                isAudioRecording = false;

                updateButtonStatus(mRecordButton, true);
                updateButtonStatus(mStopButton, false);
                updateButtonStatus(mPlayButton, true);

                updateButtonStatus(mSaveButton, true);
                updateButtonStatus(mDiscardButton, true);

                // Passing true stores the final duration. For example, a start at 1000 ms and a
                // stop at 13450 ms gives 12450 ms, shown as "00:12" and later used as the progress
                // bar maximum.
                updateRecordingTimeDisplay(true);

                mRepetitiveTimeoutHandler.removeCallbacks(processWatchTimer);

            }
        }
    };

    private View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // The same button toggles: while playing it stops and restores the play image,
            // otherwise it starts playback and shows the pause image.
            if(isAudioPlaying)
            {
                stopPlaying();
                setPlayButtonImage(R.drawable.audio_play);
                isAudioPlaying = false;

                updateButtonStatus(mRecordButton, true);
                updateButtonStatus(mStopButton, false);
                updateButtonStatus(mSaveButton, true);
                updateButtonStatus(mDiscardButton, true);

                // Removing the callback halts the progress refresh immediately instead of waiting
                // for the next tick to see the cleared flag.
                mRepetitiveTimeoutHandler.removeCallbacks(processWatchTimer);
            }
            else
            {
                startPlaying();
                // startPlaying nulls the player when setDataSource or prepare throws, so nothing
                // else changes on failure.
                if(mMediaPlayer == null)
                {
                    return;
                }
                setPlayButtonImage(R.drawable.audio_pause);
                isAudioPlaying = true;

                updateButtonStatus(mRecordButton, false);
                updateButtonStatus(mStopButton, false);

                updateButtonStatus(mSaveButton, false);
                updateButtonStatus(mDiscardButton, false);

                mLastPlayingStartTimestamp = System.currentTimeMillis();
                mPlayingProgressBar.setVisibility(View.VISIBLE);
                mPlayingProgressBar.setIndeterminate(false);
                mPlayingProgressBar.setProgress(0);
                // The range is the recorded duration in milliseconds, matching the wall-clock
                // milliseconds that updatePlayingProgressDisplay writes as progress.
                mPlayingProgressBar.setMax((int) mRecordingDurationMilliseconds);

                mRepetitiveTimeoutHandler.postDelayed(processWatchTimer, DISPLAY_UPDATE_TIMEOUT);

            }

        }
    };

    private View.OnClickListener saveListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            final Intent i = new Intent();
            // The caller reads the recorded file path from the "AUDIO" extra; the file is kept on
            // disk because cleanupOnCancel is not called here.
            i.putExtra("AUDIO",audioFilePath);
            setResult(RESULT_OK, i);

            finish();
        }
    };

    private View.OnClickListener discardListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            cleanupOnCancel();

            finish();
        }
    };

    /**
     * Runs when playback reaches the end. It restores the same state as pausing, and also fills
     * the bar to its maximum because the last timer tick may have landed short of it.
     */
    private MediaPlayer.OnCompletionListener completedListener = new MediaPlayer.OnCompletionListener()
    {
        public void onCompletion (MediaPlayer m)
        {
            setPlayButtonImage(R.drawable.audio_play);
            isAudioPlaying = false;
            stopPlaying();

            updateButtonStatus(mRecordButton, true);
            updateButtonStatus(mStopButton, false);
            updateButtonStatus(mSaveButton, true);
            updateButtonStatus(mDiscardButton, true);

            mRepetitiveTimeoutHandler.removeCallbacks(processWatchTimer);

            mPlayingProgressBar.setProgress((int) mRecordingDurationMilliseconds);
        }
    };

    /**
     * Calls must follow MediaRecorder's required order: source, output format, output file and
     * encoder, then prepare, then start.
     */
    private void startRecording()
    {
        if(audioFilePath != null)
        {
            //delete the saved file.
            File audioFile = new File(audioFilePath);
            if(audioFile.exists())
            {
                audioFile.delete();
            }
        }

        mMediaRecorder = new MediaRecorder();

        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        // The clip goes into a MyVoiceMails folder under the shared public Music directory,
        // created on first use.
        File voiceMailFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MyVoiceMails");

        if(!voiceMailFolder.exists())
        {
            boolean retVal = voiceMailFolder.mkdirs();
            if(!retVal)
            {
                Toast.makeText(this, "Cannot create MyVoiceMails folder", Toast.LENGTH_LONG).show();
                finish();
                mMediaRecorder.release();
                mMediaRecorder = null;
                return;
            }
        }

        // The pattern gives names like Aud_yyyyMMdd_HHmmss.3gp. Two recordings started within the
        // same second get the same name.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String timestamp = dateformat.format(new Date(System.currentTimeMillis()));

        File voiceMailFile = new File(voiceMailFolder.getPath() + File.separator + "Aud_" + timestamp + ".3gp");
        audioFilePath = voiceMailFile.getAbsolutePath();

        mMediaRecorder.setOutputFile(audioFilePath);

        Log.e(TAG, "mAudioPathString = "+ audioFilePath);

        mMediaRecorder.setAudioEncoder(mAudioRecorderCodec);
        try
        {
            mMediaRecorder.prepare();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error in starting recording = " + e.getMessage());
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }
        // start() is reached only after prepare succeeds, so mMediaRecorder is non-null exactly
        // when recording is under way.
        mMediaRecorder.start();
        Log.i(TAG, "startRecording() ");
    }

    private void stopRecording()
    {
        if(mMediaRecorder != null)
        {
            try
            {
                // stop() can throw a RuntimeException. It is logged, and reset and release still
                // run, so the recorder is freed either way.
                mMediaRecorder.stop();
            }
            catch (RuntimeException e)
            {
                Log.e(TAG, "Error in stopping recording = " + e.getMessage());
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        Log.i(TAG, "stopRecording() ");
    }

    private void startPlaying()
    {
        mMediaPlayer = new MediaPlayer();

        try
        {
            mMediaPlayer.setDataSource(audioFilePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // The completion listener is attached only after a successful start, so
            // completedListener fires for a player that actually began.
            mMediaPlayer.setOnCompletionListener(completedListener);
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error in starting playing = " + e.getMessage());
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Log.i(TAG, "startPlaying() ");
    }

    private void stopPlaying()
    {
        if(mMediaPlayer != null)
        {
            // release() is called without stop(); the null check lets this run safely from several
            // paths, including onDestroy.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Log.i(TAG, "stopPlaying() ");
    }

    private void setPlayButtonImage(int nResourceId)
    {
        mPlayButton.setBackgroundResource(nResourceId);
    }

    @Override
    protected void onDestroy()
    {
        InstrumentationCallbacks.onDestroyCalled(this);
        // Cancels any queued refresh before the media objects are released, so no tick runs during
        // teardown.
        mRepetitiveTimeoutHandler.removeCallbacks(processWatchTimer);

        stopPlaying();
        // Only an in-progress recording is discarded here; a finished, unsaved file is left in
        // place.
        if(isAudioRecording)
        {
            cleanupOnCancel();
        }

        Log.i(TAG, "onDestroy() ");

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        InstrumentationCallbacks.onPauseCalled(this);
        Log.i(TAG, "onPause() ");

        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        InstrumentationCallbacks.onRestartCalled(this);
        Log.i(TAG, "onRestart() ");

        super.onRestart();
    }

    private String getElapsedTimeString(long timeStamp)
    {
        // Splits milliseconds into units by repeated division. For example, 3725400 ms gives 37254
        // tenths, then 3725 s (seconds 5), then 62 min (minutes 2), then hours 1, producing
        // "1:02:05".
        long cntr = timeStamp/100;  // convert to tenths of a second
        long tenths = cntr  - ((cntr/10) * 10);

        cntr /= 10;         // convert to seconds only
        long seconds = cntr - ((cntr/60) * 60);

        cntr /= 60;         // convert to minutes
        long minutes = cntr - ((cntr/60) * 60);

        cntr = cntr/60;     // convert to hours
        long hours = cntr;

        StringBuffer timeBuffer = new StringBuffer();

        // Hours appear only when non-zero, while minutes and seconds are always two digits; for
        // example, 65000 ms gives "01:05".
        if(hours > 0)
        {
            timeBuffer.append(hours);
            timeBuffer.append(":");
        }

        if(minutes < 10)
        {
            timeBuffer.append("0");
        }

        timeBuffer.append(minutes);
        timeBuffer.append(":");

        if(seconds < 10)
        {
            timeBuffer.append("0");
        }
        timeBuffer.append(seconds);

        return String.valueOf(timeBuffer);
    }

    private void updateRecordingTimeDisplay(boolean bRecordingOver)
    {
        // Elapsed time is measured from mLastRecordingStartTimestamp, which recordListener sets
        // right after the first refresh is posted.
        long sampleStop=System.currentTimeMillis();
        long sampleInterval=sampleStop-mLastRecordingStartTimestamp;

        mElapsedTimeText.setText(getElapsedTimeString(sampleInterval));

        if(bRecordingOver)
        {
            // The clock is read again here, so the stored duration can be a few milliseconds
            // longer than the interval just displayed.
            mRecordingDurationMilliseconds = System.currentTimeMillis() - mLastRecordingStartTimestamp;
        }

    }

    private void updatePlayingProgressDisplay()
    {
        long currentTimeStamp = System.currentTimeMillis();

        // Progress is wall-clock time since playback started, not the player's own position; the
        // cast to int caps it at the bar's integer range.
        long displayTime = currentTimeStamp - mLastPlayingStartTimestamp;

        mPlayingProgressBar.setProgress((int) displayTime);
    }

    /**
     * Reposts itself before updating and keeps going only while recording or playing. Once both
     * flags are false it simply stops, and the listeners also remove it explicitly.
     */
    private Runnable processWatchTimer = new Runnable() {
        public void run()
        {
            if(isAudioRecording)
            {
                mRepetitiveTimeoutHandler.postDelayed(processWatchTimer, DISPLAY_UPDATE_TIMEOUT);
                updateRecordingTimeDisplay(false);
            }
            else if(isAudioPlaying)
            {
                mRepetitiveTimeoutHandler.postDelayed(processWatchTimer, DISPLAY_UPDATE_TIMEOUT);
                updatePlayingProgressDisplay();
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onResume()
    {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

}
