package com.norlerel.android.common;

import android.media.MediaRecorder;

import com.mirilor.mobile.android.fgvoip.FgVoIP;

import java.io.File;

/**
 * Records the microphone into a 3GPP (AMR narrow band) file of the app's own storage.
 */
public class AudioRecorder {
	private static final String TAG = "AudioRecorder";

	private MediaRecorder mRecorder;

	/** The file a recording named baseName goes to, in the app's recordings folder. */
	public File getMediaFile(String baseName) {
		File dir = new File(FgVoIP.getInstance().getFilesDir(), "recordings");
		dir.mkdirs();
		return new File(dir, baseName + ".3gp");
	}

	public boolean startRecording(File file) {
		stopRecording();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(file.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "startRecording(): " + e.getMessage());
			mRecorder.release();
			mRecorder = null;
			return false;
		}
	}

	public void stopRecording() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "stopRecording(): " + e.getMessage());
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
}
