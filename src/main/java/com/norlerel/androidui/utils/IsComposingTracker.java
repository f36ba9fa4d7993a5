package com.norlerel.androidui.utils;

import android.os.Handler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class to aggregate isComposing status for conversations
 */
public class IsComposingTracker {
	private static final String TAG = "IsComposingTracker";
	
	private static final boolean DEBUG = false;
	
	/**
	 * Interface for listener callbacks
	 */
	public interface IsComposingListener {
		/**
		 * Number of active composing numbers has changed.
		 * Called when a recipient changes between composing and not composing.
		 * 
		 * Also called if timeout from recipientIsComposing expires via updateStatuses call.
		 */
		void onIsComposingActivesChange(int numActiveComposing);
	}
	
	/**************************************************************
	 * class
	 **************************************************************/
	/**
	 * enum State
	 */
	private enum State {
		IDLE,
		ACTIVE
	}
	
	/**
	 * Object to store state information against isComposing contacts 
	 */
	private static class RecipientState {
		String number = null;
		State status = State.IDLE;
		long expiryMillis = 0;
	}

	/**************************************************************
	 * members 
	 **************************************************************/
	/** Map of contact states for isComposing, indexed by phone number */
	private Map<String, RecipientState> mRecipientStates = new HashMap<String, RecipientState>();
	/** Listener for any external state change */
	private IsComposingListener mListener = null;
	/** Local handler, delayed events get handled on the thread that created the tracker */
	private Handler mHandler = null;
	/** Runnable that performs update of statuses */
	private Runnable mUpdateStatusesRunnable = new Runnable() {
		@Override
		public void run() {
			updateStatuses();
		}
	};
	
	/**************************************************************
	 * public function
	 **************************************************************/
	/**
	 * Constructor
	 */
	public IsComposingTracker(final IsComposingListener listener) {
		mListener = listener;
		// Handler binds to the creating thread's Looper, so the tracker must be built on a Looper
		// thread. All calls should stay there too, since the map is not synchronized.
		mHandler = new Handler();
	}
	
	/**
	 * Recipient has indicated they are composing, or have timed out for a further time period
	 */
	public void recipientIsComposing(String number, int timeoutSeconds) {
		final RecipientState recipientState = getOrCreateRecipientState(number);
		if (recipientState.status == State.IDLE) {
			recipientState.status = State.ACTIVE;
			// The listener fires only on the IDLE to ACTIVE change; a repeated notice just extends
			// the expiry.
			mListener.onIsComposingActivesChange(getActiveCount());
		}
		// E.g. timeoutSeconds 15 gives an expiry of now plus 15000 ms.
		recipientState.expiryMillis = System.currentTimeMillis() + (timeoutSeconds*1000);
		scheduleUpdateStatuses();
	}

	/** 
	 * Recipient has indicated they are not composing 
	 */
	public void recipientIsNotComposing(String number) {
		// An unknown number is still added, as IDLE. Entries are never removed from the map.
		final RecipientState recipientState = getOrCreateRecipientState(number);
		if (recipientState.status == State.ACTIVE) {
			recipientState.status = State.IDLE;
			mListener.onIsComposingActivesChange(getActiveCount());
		}
		scheduleUpdateStatuses();
	}

	/**
	 * Get number of active isComposing transactions
	 */
	public int getActiveCount() {
		int count = 0;
		for (RecipientState recipientState : mRecipientStates.values()) {
			if (recipientState.status == State.ACTIVE) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Get active recipient numbers
	 */
	public String[] getActiveNumbers() {
		List<String> activeNumbers = null;
		
		for (RecipientState recipientState : mRecipientStates.values()) {
			if (recipientState.status == State.ACTIVE) {
				if (activeNumbers == null) {
					activeNumbers = new LinkedList<String>();
				}
				activeNumbers.add(recipientState.number);
			}
		}
		// Returns null, not an empty array, when no recipient is active.
		return (activeNumbers != null) ? activeNumbers.toArray(new String[activeNumbers.size()]) : null; 
	}

	/**************************************************************
	 * private function
	 **************************************************************/
	/**
	 * Get existing, or create, recipient state
	 */
	private RecipientState getOrCreateRecipientState(String number) {
		RecipientState recipientState = mRecipientStates.get(number);
		if (recipientState == null) {
			recipientState = new RecipientState();
			
			recipientState.number = number;
			
			mRecipientStates.put(number, recipientState);
		}
		return recipientState;
	}
	
	/**
	 * Update and expire timed out statuses
	 */
	private void updateStatuses() {
		final long timeMillis = System.currentTimeMillis();
		
		int startActiveCount = 0;
		int endActiveCount = 0; 
		
		for (RecipientState recipientState : mRecipientStates.values()) {
			if (recipientState.status == State.ACTIVE) {
				startActiveCount++;
				endActiveCount++;
				
				// Only expiries strictly before now lapse. One equal to the current millisecond
				// waits for the next pass.
				if (recipientState.expiryMillis < timeMillis) {
					recipientState.status = State.IDLE;
					recipientState.expiryMillis = 0;
					
					endActiveCount--;
				}
			}
		}
		// The listener gets one call per pass with the final count, and only if something expired.
		if (startActiveCount != endActiveCount) {
			mListener.onIsComposingActivesChange(endActiveCount);
		}
		
		// Rescheduling after every pass keeps this running until no recipient is active.
		scheduleUpdateStatuses();
	}
	
	/**
	 * Reschedule next status update event 
	 */
	private void scheduleUpdateStatuses() {
		/** Wait for the next active recipient to expire */
		long nextMomentMillis = Long.MAX_VALUE;
		for (RecipientState recipientState : mRecipientStates.values()) {
			if (recipientState.status == State.ACTIVE) {
				if (recipientState.expiryMillis < nextMomentMillis) {
					nextMomentMillis = recipientState.expiryMillis;
				}
			}	
		}
		
		// Removing first keeps at most one update pending at a time.
		mHandler.removeCallbacks(mUpdateStatusesRunnable);
		if (nextMomentMillis < Long.MAX_VALUE) {
			// The delay is zero or negative if an expiry has already passed, and the Handler then
			// runs the update as soon as it can.
			mHandler.postDelayed(mUpdateStatusesRunnable, nextMomentMillis - System.currentTimeMillis());
		}
	}
	
}
