package com.norlerel.android.common;

import android.app.Activity;

import com.mirilor.mobile.android.voipengine.VoipEngine;

/**
 * Java side of the call engine's media (TSM) part: the factory that the engine's media sessions are
 * created from needs the screen that hosts the call views.
 */
public class SpiritWrapper {

	private static SpiritWrapper sInstance;

	public static synchronized SpiritWrapper getInstance() {
		if (sInstance == null)
			sInstance = new SpiritWrapper();
		return sInstance;
	}

	public void createTSMFactory(Activity activity) {
		VoipEngine.getInstance().createTSMFactory(activity);
	}
}
