/*
 * Robolectric runs these @Implementation methods instead of FGMedia's own methods of the same
 * signature. Each passes the call to the MediaEngine singleton, mostly along with the FGMedia
 * object, and returns its result.
 */
package com.mirilor.fgmagnet;

import com.mirilor.mobile.android.fgmag.FGMedia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Hands FGMedia's natives to the media engine stand-in (stubs/ MediaEngine); robolectric.properties lists it. */
@Implements(FGMedia.class)
public class ShadowFGMedia {
	/**
	 * The FGMedia instance this shadow belongs to, filled in by Robolectric and passed on with
	 * most calls.
	 */
	@RealObject
	FGMedia real;

	@Implementation
	protected int initImpl() {
		return MediaEngine.get().init();
	}

	@Implementation
	protected int exitImpl() {
		return MediaEngine.get().exit();
	}

	@Implementation
	protected int openTransportImpl(int transport) {
		return MediaEngine.get().openTransport(real, transport);
	}

	@Implementation
	protected int openSessionImpl(byte type, byte role, int hiWMark, int loWMark, int overWMark, String soTag, int initTimeout,
			boolean barging, boolean mixing) {
		// Only the watermarks and soTag reach the engine; type, role, timeout, barging and mixing
		// are dropped.
		return MediaEngine.get().openSession(real, hiWMark, loWMark, overWMark, soTag);
	}

	@Implementation
	protected int closeSessionImpl() {
		return MediaEngine.get().closeSession(real);
	}
}
