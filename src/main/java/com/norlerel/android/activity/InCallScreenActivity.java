/*
 * Runs the in-call screen around one CallManager. The call card, early-action and share fragments
 * are found in the fragment manager, or on first creation built and added, with the RCS variants
 * loaded by class name when they can be instantiated. Each CALL_UPDATE local broadcast and each
 * resume calls refresh, which reads the active call from CallManager, updates the fragments and
 * sets the buttons' visibility and enabled state. refresh keeps the last shown state, session id
 * and hold flags, so ringing, status and hold notices reach the fragments once per change. Clicks
 * go to CallManager or the fragments, and the share fragment calls back through the public methods
 * at the end.
 */
package com.norlerel.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.mirilor.mobile.android.fgvoip.ActivityIntents;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.InCallScreenFragment;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.CallManager;
import com.norlerel.android.fragments.CallCardFragment;
import com.norlerel.android.fragments.CallEarlyActionsFragment;

/**
 * The in-call screen: the call card (who, state, duration, hold, the second call), the early
 * actions before the call is answered, and in-call sharing. It follows CallManager's calls and
 * closes when the last call ends.
 */
public class InCallScreenActivity extends AppCompatActivity implements View.OnClickListener,
		InCallScreenFragment.ShareContentsListener {

	/**
	 * Created per activity instance in onCreate and handed to the card and early-action fragments
	 * in onStart.
	 */
	private CallManager mCallManager;
	private CallCardFragment mCallCard;
	private CallEarlyActionsFragment mEarlyActions;
	private InCallScreenFragment mShareFragment;

	private View mIncomingButtons;
	private View mInCallButtons;
	private Button mHoldButton;
	private View mSwapButton;
	private Button mShareButton;
	private View mRejectWithActionButton;

	/** What the screen showed last, to tell the fragments only of changes. */
	private int mShownState = -1;
	/**
	 * This is the session id shown last. A change means a new or swapped active call, and refresh
	 * then resets mRingingNotified and mShownState.
	 */
	private int mShownSessionId = -1;
	private boolean mShownOnHold;
	private boolean mShownHeld;
	/**
	 * Set once the early-action fragment has been told the outgoing call is ringing for the
	 * current session, so repeated RINGING refreshes do not tell it again.
	 */
	private boolean mRingingNotified;

	private final BroadcastReceiver mCallUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any call update runs a full refresh. refresh itself skips the fragment notices whose
			// values have not changed.
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_call_screen);
		// The screen starts locked to portrait. The share fragment can unlock it through
		// enableOrientationChange.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mCallManager = new CallManager(this);

		mIncomingButtons = findViewById(R.id.incoming_call_buttons);
		mInCallButtons = findViewById(R.id.in_call_buttons);
		mHoldButton = (Button) findViewById(R.id.hold_button);
		mSwapButton = findViewById(R.id.swap_button);
		mShareButton = (Button) findViewById(R.id.share_button);
		mRejectWithActionButton = findViewById(R.id.reject_with_action_button);
		// One listener serves all seven buttons, and onClick dispatches on the view id.
		for (int id : new int[] { R.id.answer_button, R.id.reject_button, R.id.reject_with_action_button,
				R.id.hold_button, R.id.swap_button, R.id.share_button, R.id.end_call_button })
			findViewById(id).setOnClickListener(this);

		FragmentManager fm = getSupportFragmentManager();
		mCallCard = (CallCardFragment) fm.findFragmentById(R.id.callCardFragment);
		mEarlyActions = (CallEarlyActionsFragment) fm.findFragmentById(R.id.callEarlyActionsFragment);
		mShareFragment = (InCallScreenFragment) fm.findFragmentById(R.id.inCallShareFragment);
		// A null call card means the manager holds no fragments yet, so all three are created
		// here. Otherwise the ones the manager kept are reused.
		if (mCallCard == null) {
			mCallCard = new CallCardFragment();
			// The RCS flavour's fragments, when they are in the build: whisper and shout, and
			// sharing with the other party.
			mEarlyActions = (CallEarlyActionsFragment) (FgVoIP.getInstance().featureCallEarlyActions()
					? instantiate("com.norlerel.android.rcs.fragments.CallEarlyActionsFragment", CallEarlyActionsFragment.class, null)
					: new CallEarlyActionsFragment());
			Bundle args = new Bundle();
			args.putString("ARG_PHONE", CallManager.getInCallPartyNumber());
			args.putString("ARG_NAME", mCallManager.getActiveCallPartyName());
			mShareFragment = (InCallScreenFragment) instantiate("com.norlerel.android.rcs.fragments.InCallShareFragment",
					InCallScreenFragment.class, args);
			// commitNow adds the fragments synchronously, so they are attached before the share
			// fragment is set up below and before onStart.
			fm.beginTransaction().add(R.id.callCardFragment, mCallCard)
					.add(R.id.callEarlyActionsFragment, mEarlyActions)
					.add(R.id.inCallShareFragment, mShareFragment).commitNow();
		}
		// This runs for both new and reused fragments, so a reused share fragment also gets this
		// activity as its listener and the current video flag.
		mShareFragment.setShareContentsListener(this);
		mShareFragment.setCallFlag(mCallManager.isActiveCallVideo());
		LocalBroadcastManager.getInstance(this).registerReceiver(mCallUpdateReceiver,
				new IntentFilter(ActivityIntents.InCallActions.CALL_UPDATE));
	}

	/**
	 * This tries the RCS class name first. If Fragment.instantiate throws InstantiationException,
	 * because that class cannot be loaded or instantiated, it builds the plain class instead. args
	 * go to whichever one is created.
	 */
	private Fragment instantiate(String rcsName, Class<? extends Fragment> plain, Bundle args) {
		try {
			return Fragment.instantiate(this, rcsName, args);
		} catch (Fragment.InstantiationException e) {
			return Fragment.instantiate(this, plain.getName(), args);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragments' views exist from here on, as their setCallManager needs.
		mCallCard.setCallManager(mCallManager);
		mEarlyActions.setCallManager(mCallManager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate, so call updates no longer reach refresh
		// once the activity is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mCallUpdateReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The share fragment gets the back press before the activity handles it.
		mShareFragment.onInCallBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.answer_button) {
			// Answering goes through the early-action fragment, whereas reject and end call
			// CallManager directly.
			mEarlyActions.notifyAnswerCall();
		} else if (id == R.id.reject_button) {
			mCallManager.rejectCall();
		} else if (id == R.id.reject_with_action_button) {
			mEarlyActions.notifyRejectWithAction();
		} else if (id == R.id.hold_button) {
			mShareFragment.onHoldInitiated();
			// Hold toggles: the requested state is the inverse of CallManager's current one, and
			// the share fragment is told before the request.
			mCallManager.holdCall(!mCallManager.isCallOnHold());
		} else if (id == R.id.swap_button) {
			mCallManager.toggleCalls();
		} else if (id == R.id.share_button) {
			mShareFragment.onShareButtonPressed();
		} else if (id == R.id.end_call_button) {
			mCallManager.endCall();
		}
	}

	/** Shows the calls as CallManager has them; without a call the screen closes. */
	private void refresh() {
		// With no call in progress, the duration updates stop and the activity finishes. This is
		// how the screen closes when a CALL_UPDATE reports the last call ended.
		if (!CallManager.isCallInProgress()) {
			mCallCard.stopCallDurationUpdates();
			finish();
			return;
		}
		int state = mCallManager.getActiveCallState();
		int sessionId = mCallManager.getActiveCallSessionID();
		// Exactly two calls turns on the second card and the swap button. Any other count shows
		// one card.
		boolean twoCalls = mCallManager.getNumberOfCalls() == 2;
		boolean connected = state == CallManager.STATE_CONNECTED;
		boolean incoming = state == CallManager.STATE_INCOMING;
		boolean blocked = mCallManager.isCallScreenBlocked();
		String name = mCallManager.getActiveCallPartyName();
		String number = mCallManager.getActiveCallPartyNumber();

		// A new session id forces mShownState to -1, so the state block below runs again and
		// ringing may be notified anew. For example, a swap from session 4 to session 7 re-sends
		// notifyCallStatus even though both calls are connected.
		if (sessionId != mShownSessionId) {
			mRingingNotified = false;
			mShownState = -1;
		}
		mCallCard.displayTwoCallCards(twoCalls);
		mCallCard.setActiveParty(name != null ? name : number, number, null,
				mCallManager.getActiveCallPartyPhoto(), mCallManager.isActiveCallConference());
		// The passive card is touched only on the refresh where the active session changes while
		// two calls exist. Otherwise it keeps what was set before.
		if (twoCalls && sessionId != mShownSessionId) {
			if (connected) // a swap: the cards and the notification follow the call now active
				mCallCard.activePartyWasToggled();
			else // a waiting or second call, which rings while the first goes to the passive card
				mCallCard.setPassiveParty(mCallManager.getFirstCallPartyName(), mCallManager.getFirstCallPartyNumber(),
						null, mCallManager.getFirstCallPartyPhoto(), false);
		}
		mCallCard.showPassiveStatusView(mCallManager.isOtherCallOnHold());

		// Status, pre-call actions and the duration timer are updated only when the state changes,
		// so repeated refreshes in one state do not restart the timer. Pre-call actions show only
		// while CALLING or RINGING.
		if (state != mShownState) {
			mEarlyActions.notifyCallStatus(state);
			mEarlyActions.showPrecallActions(state == CallManager.STATE_CALLING || state == CallManager.STATE_RINGING, true, false);
			if (connected)
				mCallCard.updateCallDurationView(false);
			else
				mCallCard.stopCallDurationUpdates();
		}
		// Duration shows only while connected. Otherwise the status text set below is shown
		// instead.
		mCallCard.showActiveCallDurationView(connected);
		if (connected) {
			mCallCard.updateHoldIndicationState();
			// The held indication is updated only while this side has not put the call on hold.
			if (!mCallManager.isCallOnHold())
				mCallCard.updateHeldIndicationState();
		} else {
			// The status text follows the state. INCOMING with audio playing shows the clip text,
			// plain INCOMING shows the incoming text, RINGING shows the ringing text, and any
			// other unconnected state shows the calling text.
			int status = state == CallManager.STATE_INCOMING
					? (mCallManager.isAudioPlaying() ? R.string.call_status_playing_clip : R.string.call_status_incoming)
					: state == CallManager.STATE_RINGING ? R.string.call_status_ringing : R.string.call_status_calling;
			mCallCard.setActivePartyCallStatus(getString(status));
			mCallCard.showActiveStatusView(true);
		}
		// A held invite (a clip being recorded) rings anew when it is released.
		if (mCallManager.isInviteHeld())
			mRingingNotified = false;
		else if (state == CallManager.STATE_RINGING && !mRingingNotified) {
			mRingingNotified = true;
			mEarlyActions.notifyOutgoingCallIsRinging();
		}

		boolean onHold = mCallManager.isCallOnHold();
		// With two calls, held is forced to false, so isHeldByFirstParty is consulted only for a
		// single call.
		boolean held = twoCalls ? false : mCallManager.isHeldByFirstParty();
		// The share fragment hears only changes. Both shown flags start false, so the first
		// refresh tells it only about a flag that is already true.
		if (onHold != mShownOnHold)
			mShareFragment.onHoldChange(onHold);
		if (held != mShownHeld)
			mShareFragment.onCallHolded(held);
		// The shown values are stored after every comparison in this pass, so the next refresh
		// compares against this one.
		mShownOnHold = onHold;
		mShownHeld = held;
		mShownState = state;
		mShownSessionId = sessionId;

		mIncomingButtons.setVisibility(incoming ? View.VISIBLE : View.GONE);
		mInCallButtons.setVisibility(incoming ? View.GONE : View.VISIBLE);
		// A blocked call screen disables reject and reject-with-action. Answer stays enabled when
		// there is an audio recording.
		findViewById(R.id.answer_button).setEnabled(!blocked || mCallManager.hasAudioRecording());
		findViewById(R.id.reject_button).setEnabled(!blocked);
		mRejectWithActionButton.setVisibility(FgVoIP.getInstance().featureCallEarlyActions() ? View.VISIBLE : View.GONE);
		mRejectWithActionButton.setEnabled(!blocked);
		mHoldButton.setVisibility(connected ? View.VISIBLE : View.GONE);
		mHoldButton.setText(onHold ? R.string.call_resume : R.string.call_hold);
		mSwapButton.setVisibility(twoCalls ? View.VISIBLE : View.GONE);
	}

	// ---- the share fragment's calls ----

	public void setShareButtonState(boolean visible, boolean enabled) {
		// Called by the share fragment. Visibility and enabled state are set separately, so a
		// visible button can be disabled.
		mShareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		mShareButton.setEnabled(enabled);
	}

	public void toggleCallButtonsVisibility() {
		// This flips the in-call button row. The next refresh makes it visible again unless the
		// call is incoming.
		mInCallButtons.setVisibility(mInCallButtons.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** The view that the shared contents turn over: the call card. */
	public View getPersonInfoView() {
		return findViewById(R.id.callCardFragment);
	}

	public void enableOrientationChange(boolean enable) {
		// true lets the sensor rotate the screen. false returns to the portrait lock set in
		// onCreate.
		setRequestedOrientation(enable ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onShareContentsVisible(boolean visible) {
		// The early-action area is hidden while shared contents are visible and shown again when
		// they are not.
		findViewById(R.id.callEarlyActionsFragment).setVisibility(visible ? View.GONE : View.VISIBLE);
	}
}
