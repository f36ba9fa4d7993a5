/*
 * Plays one voicemail audio file in a dialog titled with the caller's name or number. newInstance
 * packs the caller details and audio path into the arguments, and onCreateView reads them back,
 * saves the current audio mode and speakerphone state, then forces normal mode with the speaker on
 * before initializeViews creates the MediaPlayer and wires the controls. Pressing play starts the
 * player and a 100 ms handler loop that moves the seek bar and shows the remaining time. Forward
 * and rewind jump from the last position the loop recorded. onDestroy stops the loop, releases the
 * player and restores the saved audio settings.
 */
package com.norlerel.android.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.MingleUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VVMPlayerDialogFragment extends DialogFragment {

	private String audioPath;
	AudioManager audioManager;
	private int savedAudioMode;
	private boolean savedSpeakerphoneOn;

	public static VVMPlayerDialogFragment newInstance(String name, long date,
			String number, String audioPath) {
		VVMPlayerDialogFragment f = new VVMPlayerDialogFragment();

		// Supply the caller details as arguments.
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putString("number", number);
		args.putLong("date", date);
		// audioPath is kept in the field and also in the arguments Bundle, so a fragment
		// recreated by the framework reads it back in onCreateView.
		args.putString("audioPath", audioPath);
		f.audioPath = audioPath;
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String callerName = getArguments().getString("name");
		String calerNumber = getArguments().getString("number");
		long callDate = getArguments().getLong("date");
		if (audioPath == null) {
			audioPath = getArguments().getString("audioPath");
		}
		// The date label falls back to dd/MM/yyyy and is replaced by the localized today or
		// yesterday string when the call date matches.
		String date = DateFormat.format("dd/MM/yyyy", callDate).toString();
		if (MingleUtils.Date.isDateToday(callDate)) {
			date = getActivity().getString(R.string.call_log_date_today);
		} else if (MingleUtils.Date.isDateYesterday(callDate)) {
			date = getActivity().getString(R.string.call_log_date_yesterday);
		}
		// Comparing with "" ignoring case is just an empty check, so a null or empty name falls
		// back to the number as the title.
		if (callerName != null
				&& !callerName.equalsIgnoreCase("")) {
			getDialog().setTitle(callerName);
		} else {
			getDialog().setTitle(calerNumber);
		}

		View v = inflater.inflate(R.layout.activity_media_player, container,
				false);

		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		// These two values are kept so onDestroy can put the audio routing back the way it was
		// before the dialog changed it.
		savedAudioMode = audioManager.getMode();
		savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);

		initializeViews(v);
		return v;
	}

	// intitialize the voicemail player buttons and seekbar
	public void initializeViews(View v) {
		mSpeakerButton = (ImageButton) v.findViewById(R.id.media_speaker);
		mPlayButton = (ImageButton) v.findViewById(R.id.media_play);
		mPauseButton = (ImageButton) v.findViewById(R.id.media_pause);
		mForwardButton = (ImageButton) v.findViewById(R.id.media_ff);
		mRewindButton = (ImageButton) v.findViewById(R.id.media_rew);

		songName = (TextView) v.findViewById(R.id.songName);

		// If MediaPlayer.create returns null, the method returns before any listener is attached,
		// so the buttons do nothing and the seek bar and duration fields stay unset.
		if (audioPath != null) {
			if (audioPath == null || !TextUtils.isEmpty(audioPath)) {

				Uri uri = Uri.fromFile(new File(audioPath));
				mediaPlayer = MediaPlayer.create(getActivity(), uri);
				if (mediaPlayer == null) {
					return;
				}

				finalTime = mediaPlayer.getDuration();

				duration = (TextView) v.findViewById(R.id.songDuration);
				// For example, finalTime 125000 ms gives 2 whole minutes, and 125 minus 120 gives
				// 5 seconds, so the text reads "2 min, 5 sec".
				duration.setText(String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes((long) finalTime), TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));

				seekbar = (SeekBar) v.findViewById(R.id.seekBar);
				// The maximum is the duration in milliseconds, so a seek bar progress value is
				// directly a playback position.
				seekbar.setMax((int) finalTime);
				seekbar.setClickable(true);
				seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek the player; the progress set by the update loop
						// also fires this callback but has fromUser false, so it causes no seek.
						if (fromUser) {
							seekbar.setProgress(progress);
							mediaPlayer.seekTo(progress);
						}
					}
				});

				// speaker option
				InstrumentationCallbacks.setOnClickListenerCalled(mSpeakerButton, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						speaker(v);
					}
				});

				// play option
				InstrumentationCallbacks.setOnClickListenerCalled(mPlayButton, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						play(v);
					}
				});

				// pause option
				InstrumentationCallbacks.setOnClickListenerCalled(mPauseButton, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pause(v);
					}
				});

				// forward option
				InstrumentationCallbacks.setOnClickListenerCalled(mForwardButton, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						forward(v);
					}
				});

				// rewind option
				InstrumentationCallbacks.setOnClickListenerCalled(mRewindButton, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rewind(v);
					}
				});
			}
		}
	}

	// updates the seek bar
	private Handler durationHandler = new Handler();
	/**
	 * Reposts itself every 100 ms until onDestroy removes it. With finalTime 60000 and elapsed
	 * 45500, the remaining 14500 ms shows as "0 min, 14 sec".
	 */
	private Runnable updateSeekBarTime = new Runnable() {
		public void run() {
			timeElapsed = mediaPlayer.getCurrentPosition();
			seekbar.setProgress((int) timeElapsed);

			double timeRemaining = finalTime - timeElapsed;

			duration.setText(String.format(
					"%d min, %d sec",
					TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
					TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) timeRemaining))));

			// repeat every 100 ms
			durationHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Each press starts the player and posts another copy of the update loop 100 ms later.
	 */
	public void play(View v) {
		mediaPlayer.start();
		timeElapsed = mediaPlayer.getCurrentPosition();
		seekbar.setProgress((int) timeElapsed);
		durationHandler.postDelayed(updateSeekBarTime, 100);
	}

	/**
	 * Only the player is paused; the update loop keeps posting, so the seek bar simply stays at
	 * the paused position.
	 */
	public void pause(View v) {
		mediaPlayer.pause();
	}

	/**
	 * Jump sizes for forward and rewind, in milliseconds.
	 */
	private int backwardTime = 2000, forwardTime = 2000;
	private double timeElapsed = 0, finalTime = 0;

	public TextView songName, duration;
	public ImageButton mRewindButton, mPlayButton, mPauseButton, mSpeakerButton, mForwardButton;
	private MediaPlayer mediaPlayer;
	private SeekBar seekbar;

	/**
	 * Works from timeElapsed, which only play and the update loop refresh. With elapsed 5000 and
	 * finalTime 6500, 7000 is past the end, so no jump happens.
	 */
	public void forward(View v) {
		// check if we can go forward at forwardTime seconds before song endes
		if ((timeElapsed + forwardTime) <= finalTime) {
			timeElapsed = timeElapsed + forwardTime;
			// seek to the exact second of the track
			mediaPlayer.seekTo((int) timeElapsed);
		}
	}

	/**
	 * The check is strictly greater than zero, so at exactly 2000 ms elapsed the result would be 0
	 * and the rewind is skipped.
	 */
	public void rewind(View v) {
		// check if we can go back at backwardTime seconds after song starts
		if ((timeElapsed - backwardTime) > 0) {
			timeElapsed = timeElapsed - backwardTime;
			// seek to the exact second of the track
			mediaPlayer.seekTo((int) timeElapsed);
		}
	}

	/**
	 * Toggles on the current speakerphone state. Turning it off also switches to communication
	 * mode, and turning it on goes back to normal mode; the icon changes to match.
	 */
	public void speaker(View v) {
		if (audioManager.isSpeakerphoneOn() == true) {
			mSpeakerButton.setImageResource(android.R.drawable.ic_lock_silent_mode);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(false);
		} else {
			mSpeakerButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		}
	}

	/**
	 * Removing the callbacks stops the self-reposting loop, which would otherwise keep calling
	 * into the released player.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (durationHandler != null) {
			durationHandler.removeCallbacks(updateSeekBarTime);
		}
		// release the audio player
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (audioManager != null) {
			audioManager.setMode(savedAudioMode);
			audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
		}
	}

}
