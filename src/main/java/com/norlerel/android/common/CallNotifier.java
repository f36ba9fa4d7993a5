/*
 * Rings for an incoming call and plays a short alert beep, through a single shared instance.
 * startPlayingRingtone sets mRinging and plays the ringtone with repeating vibration;
 * stopPlayingRingtone silences both and clears the flag. Pausing silences without clearing the
 * flag, so a later resume restarts ringing only while the call still rings. The ringtone and tone
 * generator are created on first use and kept.
 */
package com.norlerel.android.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.provider.Settings;

import com.mirilor.mobile.android.fgvoip.FgVoIP;

/**
 * Rings (ringtone and vibration) for an incoming call until it is answered, rejected or gone, and
 * plays the short alert tone of in-call events. A clip that plays during ringing pauses it.
 */
public class CallNotifier {
	private static final String TAG = "CallNotifier";
	/**
	 * No delay, then one second on and one second off; repeat index 1 in resumePlayingRingtone
	 * loops from the "on" step until cancel.
	 */
	private static final long[] VIBRATE_PATTERN = { 0, 1000, 1000 };

	private static CallNotifier sInstance;

	private Ringtone mRingtone;
	private boolean mRinging;
	private ToneGenerator mToneGenerator;

	public static synchronized CallNotifier getInstance() {
		if (sInstance == null)
			sInstance = new CallNotifier();
		return sInstance;
	}

	public void startPlayingRingtone() {
		mRinging = true;
		resumePlayingRingtone();
	}

	public void stopPlayingRingtone() {
		pausePlayingRingtone();
		mRinging = false;
	}

	public void pausePlayingRingtone() {
		if (mRingtone != null)
			mRingtone.stop();
		vibrator().cancel();
	}

	public void resumePlayingRingtone() {
		// After stopPlayingRingtone the flag is false, so a resume stays silent.
		if (!mRinging)
			return;
		if (mRingtone == null)
			mRingtone = RingtoneManager.getRingtone(FgVoIP.getInstance(), Settings.System.DEFAULT_RINGTONE_URI);
		try {
			if (mRingtone != null)
				mRingtone.play();
		} catch (RuntimeException e) {
			Log.w(TAG, "ringtone: " + e);
		}
		vibrator().vibrate(VIBRATE_PATTERN, 1);
	}

	private static Vibrator vibrator() {
		return (Vibrator) FgVoIP.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void startPlayingAlertTone() {
		try {
			// If construction throws, the field stays null and the next call tries again.
			if (mToneGenerator == null)
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
			mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 300);
		} catch (RuntimeException e) {
			Log.w(TAG, "alert tone: " + e);
		}
	}
}
