package com.norlerel.androidui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.androidui.view.CameraPreview;
import com.prilero.androidshared.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen camera preview with one button. The first press starts video recording, and a second
 * press or a 10-second timeout stops it. Result code 88 carries the file Uri string under the
 * "VIDEO" extra.
 */
public class CustomCameraActivity extends Activity
{

    private CameraPreview mPreview = null;
    private Camera mCamera = null;
    private Button mBtnCapture;
    private MediaRecorder mMediaRecorder;

    private boolean isRecording = false;
    private Uri videoPath;

    private Timer timerVideoRecording;
    private TimerTask timerTaskVideoRec;

    /**
     * Sets the shared build flag once when the class loads. Any Throwable is swallowed, so loading
     * this class never fails here.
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
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_layout);

        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        timerVideoRecording = new Timer();

        // Create an instance of Camera
        mCamera = getCameraInstance();

        // Create our Preview view and set it as the content of our activity.
        mPreview = new CameraPreview(this, mCamera);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(mPreview);

        // Add a listener to the Capture button
        mBtnCapture = (Button) findViewById(R.id.button_capture);
        InstrumentationCallbacks.setOnClickListenerCalled(mBtnCapture, recordToggleListener);
    }

    // Toggles video recording when the Capture button is clicked
    View.OnClickListener recordToggleListener = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            if (isRecording)
            {
                stopVideoRecording();
            }
            else
            {
                startVideoRecording();
            }
        }
    };

    @Override
    protected void onPause()
    {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
        // The recorder must be released first, because releaseMediaRecorder relocks mCamera. If
        // the camera were released before it, mCamera would be null at that point.
        releaseMediaRecorder(); // If we are using MediaRecorder, release it first
        releaseCamera(); // Release the camera immediately on pause event
        // The recording ended with its recorder: its auto-stop is dropped, and Capture starts anew
        if (isRecording)
        {
            timerTaskVideoRec.cancel();
            isRecording = false;
        }
    }

    @Override
    protected void onResume()
    {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    /**
     * Returns null when the camera cannot be opened, so callers get null instead of an exception.
     */
    public static Camera getCameraInstance()
    {
        Camera c = null;
        try
        {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e)
        {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    private boolean prepareVideoRecorder()
    {
        if (mCamera == null)
        {
            mCamera = getCameraInstance();
            if (mCamera == null)
            {
                return false; // still in use by another app: Capture tries again
            }
        }
        mMediaRecorder = new MediaRecorder();

        // The camera must be unlocked before MediaRecorder can take it over. releaseMediaRecorder
        // locks it again afterwards.
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);

        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));

        File videoFile = MediaUtils.getOutputMediaFile(MediaUtils.MEDIA_TYPE_VIDEO);
        if (videoFile == null) {
            releaseMediaRecorder();
            return false;
        }
        videoPath = Uri.fromFile(videoFile);
        // Step 4:  file to store video
        mMediaRecorder.setOutputFile(videoFile.toString());
        // Step 5: Set the preview output
        mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

        // When this returns false, the recorder has already been released and set to null.
        boolean bReturn = true;
        try
        {
        mMediaRecorder.prepare();
        } catch (IllegalStateException e1) {
            Log.e(getClass().getSimpleName(), "Error is coming on Media Recording = "+e1.getMessage());
            releaseMediaRecorder();

            bReturn =  false;
        } catch (IOException e1) {
            Log.e(getClass().getSimpleName(), "Error is coming on Media Recording = "+e1.getMessage());
            releaseMediaRecorder();
            bReturn = false;
        }

        return bReturn;

    }

    private void releaseMediaRecorder()
    {
        // Relocking assumes mCamera is still non-null whenever a recorder exists.
        if (mMediaRecorder != null)
        {
            mMediaRecorder.reset();
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock(); // lock camera for later use
        }
    }

    private void releaseCamera()
    {
        if (mCamera != null)
        {
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
    }

    private void stopVideoRecording()
    {
        // stop recording and release camera
        mMediaRecorder.reset();
        releaseMediaRecorder();
        mCamera.lock(); // take camera access back from MediaRecorder

        isRecording = false;

        Intent videoIntent = new Intent();
        videoIntent.putExtra("VIDEO",videoPath.toString());

        setResult(88, videoIntent);

        // Cancelling discards the pending auto-stop and ends the timer thread. The timer cannot
        // schedule again afterwards.
        timerVideoRecording.cancel();

        finish();
    }

    private void startVideoRecording()
    {
        if (prepareVideoRecorder())
        {
            mMediaRecorder.start();

            isRecording = true;

            // stop recording automatically after 10 seconds
            timerTaskVideoRec = new TimerTask()
            {
                @Override
                public void run()
                {
                    stopVideoRecording();

                }
            };

            // Auto-stop after 10 * 1000 = 10000 ms. The task runs on the Timer's background
            // thread, not the UI thread.
            timerVideoRecording.schedule(timerTaskVideoRec, (10 * 1000));
        }
        else
        {
            releaseMediaRecorder();
        }
    }


    @Override
    protected void onDestroy()
    {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
        // Same order as in onPause: recorder before camera.
        releaseMediaRecorder(); // If we are using MediaRecorder, release it first
        releaseCamera(); // Release the camera on destroy
    }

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
    protected void onRestart()
    {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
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
