package com.norlerel.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's microphone for the tests and the start (robolectric.properties lists it): a
 * recording to a file path leaves an AMR file of silence as long as the recording lasted.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophoneMediaRecorder extends ShadowMediaRecorder {
	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
	/** one 20 ms AMR 12.2 kbit/s frame: its header byte and 31 bytes of silence */
	private static final int FRAME_SIZE = 32;
	private long startedAt;

	@Override
	@Implementation
	protected void start() {
		super.start();
		startedAt = SystemClock.uptimeMillis();
	}

	@Override
	@Implementation
	protected void stop() {
		super.stop();
		if (getOutputPath() == null)
			return;
		int frames = (int) Math.max(1, (SystemClock.uptimeMillis() - startedAt) / 20);
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(AMR_HEADER);
			byte[] frame = new byte[FRAME_SIZE];
			frame[0] = 0x3c;
			for (int i = 0; i < frames; i++)
				out.write(frame);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the recording " + getOutputPath(), e);
		}
	}
}
