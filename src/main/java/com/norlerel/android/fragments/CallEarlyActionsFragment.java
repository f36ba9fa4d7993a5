package com.norlerel.android.fragments;

import android.support.v4.app.Fragment;

import com.norlerel.android.common.CallManager;

/**
 * The in-call screen's early actions before a call is answered. This plain flavour has none: it
 * shows nothing and ignores the call's events; the RCS flavour (whisper and shout) overrides it.
 */
public class CallEarlyActionsFragment extends Fragment {

	protected CallManager mCallManager;

	public void setCallManager(CallManager callManager) {
		mCallManager = callManager;
	}

	public void showPrecallActions(boolean value, boolean endCall, boolean autohide) {
	}

	public void enableCallEarlyActions(boolean whisper, boolean endCall, boolean shout) {
	}

	public void notifyOutgoingCallIsRinging() {
	}

	public void notifyRejectWithAction() {
	}

	/** The user answers: without early actions the call is answered at once. */
	public void notifyAnswerCall() {
		mCallManager.answerCall();
	}

	public void notifyCallStatus(int status) {
	}
}
