package com.prilero.androidshared.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds timestamped media files under DCIM/MyCameraApp and runs a small audio-recording dialog.
 * After construction, initiateAudioDialog inflates the layout, wires the two buttons and shows the
 * dialog. The record button toggles a MediaRecorder that writes a 3GP file from
 * getOutputMediaFile. The isAudioRecording flag and mMediaRecorder are shared by both listeners,
 * and the flag becomes true only after a recorder has actually started.
 */
public class MediaUtils {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_AUDIO = 3;
    private MediaRecorder mMediaRecorder;
    private boolean isAudioRecording = false;
    public AlertDialog audioRecDialog;

    private Button btnRecord, btnStop;

    private LayoutInflater mInflator;

    private Context mContext;


    /**
     * Returns null when the directory cannot be created or the type is not one of the three
     * constants. For example, type 3 gives DCIM/MyCameraApp/Aud_<yyyyMMdd_HHmmss>.3gp, so two
     * calls within the same second give the same path.
     */
    public static File getOutputMediaFile(int type) {

        File mediaFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyCameraApp");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
        } else {
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "VID_" + timeStamp + ".mp4");
            } else if (type == MEDIA_TYPE_AUDIO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "Aud_" + timeStamp + ".3gp");
            } else {
                return null;
            }
        }

        return mediaFile;
    }


    public MediaUtils(Context context, LayoutInflater mInflator) {
        mContext = context;
        this.mInflator = mInflator;
    }


    /**
     * Must run before any click handling, because it assigns btnRecord, which setButtonImage uses.
     */
    public void initiateAudioDialog() {
        AlertDialog.Builder audDial = new AlertDialog.Builder(mContext);
        View view = mInflator.inflate(R.layout.audio_dialog_layout, null);
        audDial.setView(view);
        audioRecDialog = audDial.create();
        audioRecDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        btnRecord = (Button) view.findViewById(R.id.btn_record);
        btnStop = (Button) view.findViewById(R.id.btn_done);
        // The listener fields are already set here because field initializers run during
        // construction.
        InstrumentationCallbacks.setOnClickListenerCalled(btnRecord, recordToggleListener);
        InstrumentationCallbacks.setOnClickListenerCalled(btnStop, dismissListener);
        audioRecDialog.show();

    }


    View.OnClickListener recordToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isAudioRecording) {
                stopRecording();
                setButtonImage(R.drawable.audio_record);
                isAudioRecording = false;
            } else {
                startRecording();
                // startRecording leaves mMediaRecorder null when it fails, so the icon and the
                // flag stay unchanged and the next tap tries again.
                if (mMediaRecorder != null) {
                    setButtonImage(R.drawable.audio_pause);
                    isAudioRecording = true;
                }

            }

        }
    };

    View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stops any recording in progress before closing, so the recorder is released rather
            // than left running.
            if (isAudioRecording) {
                stopRecording();
                setButtonImage(R.drawable.audio_record);
                isAudioRecording = false;
            }
            audioRecDialog.dismiss();

        }
    };

    private void startRecording() {
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs its source, then output format, then output file and encoder, set in
        // this order before prepare and start; other orders put it in an illegal state.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        File audioFile = getOutputMediaFile(MEDIA_TYPE_AUDIO);
        if (audioFile == null) {
            // Releases the native recorder before giving up, since it has already been created.
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }
        mMediaRecorder
                .setOutputFile(audioFile.toString());

        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(),
                    "Error in starting recording = " + e.getMessage());
            // A failed prepare likewise releases the recorder and clears the field.
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }
        mMediaRecorder.start();

    }

    private void stopRecording() {

        // With no active recorder this does nothing, which makes repeated stops harmless.
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

    }

    private void setButtonImage(int drawableId) {
        btnRecord.setBackgroundResource(drawableId);

    }


}
