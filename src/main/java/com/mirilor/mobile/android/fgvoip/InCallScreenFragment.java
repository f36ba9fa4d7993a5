package com.mirilor.mobile.android.fgvoip;

import android.support.v4.app.Fragment;

/**
 * A fragment of the in-call screen: the screen hands it the call's events (hold, video, share
 * buttons, back) and it tells the screen when its shared contents show or hide. This plain one
 * shares nothing; InCallShareFragment of the RCS flavour does.
 */
public class InCallScreenFragment extends Fragment {

	public interface ShareContentsListener {
		void onShareContentsVisible(boolean visible);
	}

	protected ShareContentsListener mShareContentsListener;

	public void setShareContentsListener(ShareContentsListener listener) {
		mShareContentsListener = listener;
	}

	public void onHoldInitiated() {
	}

	/** Our side put the call on hold (on) or resumed it. */
	public void onHoldChange(boolean on) {
	}

	/** The other party put the call on hold (on) or resumed it. */
	public void onCallHolded(boolean on) {
	}

	public void onInCallBackPressed() {
	}

	public void onShareImagePressed() {
	}

	public void onShareLocationPressed() {
	}

	public void onShareContactPressed() {
	}

	public void onVideoToggleCompleted(boolean on) {
	}

	public void onUpgradeToVideoInitiated() {
	}

	public void onDowngradeToAudioInitiated() {
	}

	public void onToggleCamera() {
	}

	public void onShareButtonPressed() {
	}

	public void setCallFlag(boolean isVideoCall) {
	}

	public void stopSharing() {
	}
}
