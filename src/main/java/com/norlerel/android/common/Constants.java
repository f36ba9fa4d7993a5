package com.norlerel.android.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide shared state.
 */
public class Constants {

	/** Voicemails being downloaded: message uid to the time the download started (ms). */
	public static final Map<Object, Long> downloadingMessages = Collections.synchronizedMap(new HashMap<Object, Long>());
}
