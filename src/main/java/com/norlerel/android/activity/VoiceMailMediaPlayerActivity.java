/*
 * Plays one voicemail from the intent's data URI and shows the name and number extras as action
 * bar title and subtitle. The seek bar runs in milliseconds from 0 to the duration; after play, a
 * self-reposting runnable moves it every 100 ms and shows the time remaining, until onDestroy
 * removes it and releases the player. The audio mode and speakerphone state are saved in onCreate,
 * forced to normal mode with speaker on, flipped by speaker(), and restored in onDestroy. The call
 * menu item dials the number extra and closes the screen.
 */
package com.norlerel.android.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;

import java.util.concurrent.TimeUnit;

public class VoiceMailMediaPlayerActivity extends AppCompatActivity{

	public static final String EXTRA_NAME = "ExtraName";
	public static final String EXTRA_NUMBER = "ExtraNumber";
	private MediaPlayer mediaPlayer;
	public ImageButton mSpeakerButton;
	private double timeElapsed = 0, finalTime = 0;
	/**
	 * Jump size in milliseconds for forward and rewind.
	 */
	private int forwardTime = 2000, backwardTime = 2000;
	AudioManager audioManager;
	private int originalAudioMode;
	private boolean originalSpeakerphoneOn;
	private Handler durationHandler = new Handler();
	private SeekBar seekbar;
	public TextView songName, duration;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_player);
        // The voicemail file comes as the intent's data (VoiceMailDetailsFragment).
        mediaPlayer = MediaPlayer.create(this, getIntent().getData());
        // finalTime must be set before initializeViews, which sizes the seek bar and the duration
        // label from it.
        finalTime = mediaPlayer.getDuration();

        initializeViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_NAME));
		getSupportActionBar().setSubtitle(getIntent().getStringExtra(EXTRA_NUMBER));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saved before any change so onDestroy can put both back.
        originalAudioMode = audioManager.getMode();
        originalSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.voice_mail_activity, menu);

        menu.findItem(R.id.menu_call);

        menu.findItem(R.id.menu_delete);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_call) {
            callNumber();
        } else if (id == R.id.menu_delete) {
        }

        return super.onOptionsItemSelected(item);
    }

	public void initializeViews() {
        mSpeakerButton = (ImageButton) findViewById(R.id.media_speaker);
        songName = (TextView) findViewById(R.id.songName);

        duration = (TextView) findViewById(R.id.songDuration);
		// Shows whole minutes and the leftover seconds, e.g. 125000 ms gives 2 min and 125 - 120 =
		// 5 sec.
		duration.setText(String.format("%d min, %d sec",
				TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
				TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)))
		);
		seekbar = (SeekBar) findViewById(R.id.seekBar);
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
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Only drags seek the player; the runnable's setProgress calls arrive with
				// fromUser false, so they do not seek back into playback.
				if (fromUser){
					mediaPlayer.seekTo(progress);

				}

			}
		});
    }

	private Runnable updateSeekBarTime = new Runnable() {
		public void run() {
			timeElapsed = mediaPlayer.getCurrentPosition();
			seekbar.setProgress((int) timeElapsed);
			// E.g. a 60000 ms message at 15500 ms leaves 44500 ms, shown as "0 min, 44 sec".
			double timeRemaining = finalTime - timeElapsed;

			duration.setText(String.format("%d min, %d sec",
					TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
					TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining)))
			);

			//repeat again in 100 milliseconds
			durationHandler.postDelayed(this, 100);
		}
	};

    public void play(View view) {
		mediaPlayer.start();
		durationHandler.postDelayed(updateSeekBarTime, 100);
	}

	public void pause(View view) {
		mediaPlayer.pause();
	}

	public void forward(View view) {
		// Uses timeElapsed from the last 100 ms tick, and a jump past the end is skipped, e.g. at
		// 59000 of 60000 ms nothing happens.
		if ((timeElapsed + forwardTime) <= finalTime) {
			timeElapsed = timeElapsed + forwardTime;
			mediaPlayer.seekTo((int) timeElapsed);
		}
	}

	public void rewind(View view) {
		// Rewinds only if the result stays above 0, so at 1500 ms the button does nothing.
		if ((timeElapsed - backwardTime) > 0) {
			timeElapsed = timeElapsed - backwardTime;
			mediaPlayer.seekTo((int) timeElapsed);
		}
	}

	public void speaker(View view) {

		// With the speaker on, switches to in-call mode with speaker off and the silent icon;
		// otherwise goes back to normal mode with speaker on.
		if(audioManager.isSpeakerphoneOn()){
			mSpeakerButton.setImageResource(android.R.drawable.ic_lock_silent_mode);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(false);
		}else{
			mSpeakerButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The runnable is removed before the player is released so no tick reads a released
        // player.
        if (durationHandler != null)
            durationHandler.removeCallbacks(updateSeekBarTime);

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        audioManager.setMode(originalAudioMode);
        audioManager.setSpeakerphoneOn(originalSpeakerphoneOn);
    }

    private void callNumber() {
        String number = getIntent().getStringExtra(EXTRA_NUMBER);

        FgVoIP.getInstance().initiateTheCall(number);

       finish();
    }
}
