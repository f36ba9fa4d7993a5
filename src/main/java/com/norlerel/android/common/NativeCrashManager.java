package com.norlerel.android.common;

import java.io.File;

/**
 * Handles the minidumps that the native engine leaves after a crash. No crash-report server can be
 * had, so each dump is reported to the log and then removed, so that it is handled once.
 */
public class NativeCrashManager {

	private static final String TAG = "NativeCrashManager";

	private final String mApplicationId;
	private final File mDumpDir;

	public NativeCrashManager(String applicationId, File dumpDir) {
		mApplicationId = applicationId;
		mDumpDir = dumpDir;
	}

	public void handleDumpFiles() {
		File[] dumps = mDumpDir.listFiles();
		if (dumps == null)
			return;
		for (File dump : dumps) {
			if (dump.isFile() && dump.getName().endsWith(".dmp")) {
				Log.e(TAG, mApplicationId + ": native crash dump " + dump.getName() + " (" + dump.length() + " bytes)");
				if (!dump.delete())
					Log.w(TAG, "Could not remove " + dump);
			}
		}
	}
}
