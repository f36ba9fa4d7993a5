package com.norlerel.android.common;

/**
 * One party of a call or conference as the call card shows it. An entry without a number is a
 * placeholder of the participant grid, not a participant.
 */
public class CallParticipantInfo {
	private final String mName;
	private final String mNumber;
	private final int mStatus;
	private final String mUri;

	public CallParticipantInfo() {
		this(null, null, 0, null);
	}

	public CallParticipantInfo(String name, String number, int status, String uri) {
		mName = name;
		mNumber = number;
		mStatus = status;
		mUri = uri;
	}

	public String getName() {
		return mName;
	}

	public String getNumber() {
		return mNumber;
	}
}
