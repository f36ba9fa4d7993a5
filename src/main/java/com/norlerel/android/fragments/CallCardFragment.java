/*
 * Fragment that draws the in-call card: the active party's name, number, status, running duration
 * and photo (a single image or a three-column participant grid), plus an optional second card for
 * the passive party and a short-lived volume bar. The host supplies a CallManager through
 * setCallManager, and most update methods then read party names, numbers, photos, session ids and
 * hold state from it. setActiveParty and setPassiveParty fill the cards, and activePartyWasToggled
 * swaps which call feeds which card and refreshes the in-call notification. A Handler created in
 * onAttach runs a self-reposting one-second duration tick that updateCallDurationView restarts and
 * stopCallDurationUpdates or onDestroy cancel. Boolean resources choose between the photo grid and
 * the single photo and between INVISIBLE and GONE hiding, while the screen size in pixels picks
 * cell sizes and padding.
 */
package com.norlerel.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.NotificationMgr;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.AnimationListener;
import com.norlerel.android.common.CallManager;
import com.norlerel.android.common.CallParticipantInfo;
import com.norlerel.android.common.ContactLookup;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;

import java.util.ArrayList;
import java.util.List;

public class CallCardFragment extends Fragment {
	public static final String TAG = "CallCardFragment";

	/**
	 * Replaces a null number in setActiveParty so the number view is never given null.
	 */
	private static final String SPACE = " ";
	private CallManager mCallManager;
	/**
	 * Created in onAttach; every duration-timer method posts to it or clears it, so they need the
	 * fragment attached first.
	 */
	private Handler mHandler;

	private View mActivePartyCallCardInfo;
	private TextView mActivePartyNameTextView;
	private TextView mActivePartyNumberTextView;
	private TextView mActivePartyCallStatusView;
	private TextView mActivePartyCallDurationView;
	private ImageView mActivePartyPhotoView = null;
	private GridView mActivePartyPhotoContainer = null;
	/**
	 * Last state requested from showActiveStatusView; an animation starts only when a new request
	 * differs from it, so repeated show(true) calls do not replay grow_down.
	 */
	private boolean mActivePartyCallStatusShown = false;

	private View mPassivePartyCallCard;
	private TextView mPassivePartyNameTextView;
	private TextView mPassivePartyNumberTextView;
	private TextView mPassivePartyCallStatusView;
	private ImageView mPassivePartyPhotoView = null;
	private boolean mPassivePartyCallStatusShown = false;
	private LinearLayout mVolumeSeekBarLayout;
	/**
	 * Cleared once, the first time a short-screen grid cell is built while the duration view is
	 * not visible; after that every cell takes the cellSize layout branch.
	 */
	private boolean isInitialScreen=true;

	/**
	 * Ticks once per second: it shows the call manager's duration string and reposts itself, so
	 * the loop keeps going until removeCallbacks is called on the handler.
	 */
	private Runnable handleUpdateCallDuration = new Runnable() {
		public void run() {
			String callDuration = mCallManager.getCallDurationString();
			if (mActivePartyCallDurationView != null)
				mActivePartyCallDurationView.setText(callDuration);
			mHandler.postDelayed(handleUpdateCallDuration, 1000);
		}
	};

	/**
	 * Posted 2000 ms after each volume display to collapse the bar.
	 */
	private Runnable hideSeekBarLayoutRunnable = new Runnable() {
		public void run() {
			hideSeekBarLayout();
		}
	};
	private SeekBar mVolumeSeekBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.call_screen_call_card_fragment, container, false);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// All view fields are bound here, so setters called before onViewCreated skip their work
		// through their null checks, while methods without such checks need the view created.
		mActivePartyCallCardInfo = view.findViewById(R.id.call_screen_active_contact_info_layout);
		mActivePartyPhotoView = (ImageView) view.findViewById(R.id.call_screen_active_contact_photo);
		mActivePartyNameTextView = (TextView) view.findViewById(R.id.call_screen_active_contact_name);
		mActivePartyNumberTextView = (TextView) view.findViewById(R.id.call_screen_active_contact_number);
		mActivePartyCallStatusView = (TextView) view.findViewById(R.id.call_screen_active_call_status);
		mActivePartyCallDurationView = (TextView) view.findViewById(R.id.call_screen_active_call_duration);

		mPassivePartyCallCard = view.findViewById(R.id.call_card_passive_info);
		mPassivePartyPhotoView = (ImageView) view.findViewById(R.id.call_screen_passive_contact_photo);
		mPassivePartyNameTextView = (TextView) view.findViewById(R.id.call_screen_passive_contact_name);
		mPassivePartyNumberTextView = (TextView) view.findViewById(R.id.call_screen_passive_contact_number);
		mPassivePartyCallStatusView = (TextView) view.findViewById(R.id.call_screen_passive_call_status);
		mVolumeSeekBarLayout = (LinearLayout) view.findViewById(R.id.seekBarLayout);
		mVolumeSeekBar = (SeekBar) view.findViewById(R.id.volumeSeekBar);
		
		// Volume is shown on a 0..5 scale; the bar is disabled, so it only displays values set by
		// displaySeekBarLayout and cannot be dragged.
		mVolumeSeekBar.setMax(5);
		mVolumeSeekBar.setEnabled(false);

		// The grid is looked up only when the photos layout flag is on; otherwise
		// mActivePartyPhotoContainer stays null, and code that uses it without a null check
		// depends on the same flag.
		if (getResources().getBoolean(R.bool.show_call_card_photos_layout)) {
			mActivePartyPhotoContainer = (GridView) view.findViewById(R.id.call_screen_active_contact_photo_layout);
			mActivePartyPhotoView.setVisibility(View.GONE);
		} else {
			mActivePartyPhotoView.setVisibility(View.VISIBLE);
		}
		int height=deviceScreenHeight();
		// Height is in pixels; below 840 the number is shrunk to 16 sp so it fits the smaller
		// card.
		if(height<840)
		{
			mActivePartyNumberTextView.setTextSize(16);
		}
	}

	/**
	 * Shows the current party in the photo grid, optionally followed by the button for adding another participant.
	 * @param isShowAddPartyButton
	 */
	public void showAddCallButton(boolean isShowAddPartyButton) {
		// Needs the photos layout flag on, because the grid is only bound then. The list starts
		// with an empty entry that ImageAdapter draws as a blank spacer, then the first call's
		// party; with the argument true a second empty entry is appended and, being last, becomes
		// the add-participant button. With false the party is the last cell and no button appears.
		mActivePartyPhotoContainer.setNumColumns(3);
		mActivePartyPhotoContainer.setPadding(0, 0, 0, 0);

		List<CallParticipantInfo> calls= new ArrayList<CallParticipantInfo>();
		CallParticipantInfo noMemberPartyInfo= new CallParticipantInfo();
		calls.add(noMemberPartyInfo);
		
		CallParticipantInfo CurrentPartyInfo= new CallParticipantInfo(mCallManager.getFirstCallPartyName(),
				mCallManager.getFirstCallPartyNumber(), 0, null);
		calls.add(CurrentPartyInfo);
		if(isShowAddPartyButton==true)
		{
			noMemberPartyInfo= new CallParticipantInfo();
			calls.add(noMemberPartyInfo);
		}
		ImageAdapter imageAdapter= new ImageAdapter(getActivity(),calls);
		mActivePartyPhotoContainer.setAdapter(imageAdapter);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The handler is bound to the looper of the thread running onAttach, the main thread, so
		// posted duration ticks update views on the UI thread.
		mHandler = new Handler();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting duration tick so it does not keep running after the fragment is
		// destroyed.
		mHandler.removeCallbacks(handleUpdateCallDuration);
	}

	public void setCallManager(CallManager callManager) {
		this.mCallManager = callManager;
	}

	/**
	 * Display active and passive call cards.
	 * @param twoCards Display only active call card if twoCards is <i>false</i>
	 */
	public void displayTwoCallCards(boolean twoCards) {
		if (twoCards) {
			// The default colours are set first so that changeCallCardLayout, when customization
			// is on, overrides them afterwards.
			mActivePartyCallCardInfo.setBackgroundColor(getResources().getColor(R.color.call_banner_active_background));
			mPassivePartyCallCard.setVisibility(View.VISIBLE);
		} else {
			mActivePartyCallCardInfo.setBackgroundColor(getResources().getColor(R.color.call_banner_background));
			mPassivePartyCallCard.setVisibility(View.GONE);
		}

		// Apply user customization
		if (!getResources().getBoolean(R.bool.call_card_background_use_default)) {
			changeCallCardLayout(twoCards);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void changeCallCardLayout(boolean twoCards) {
		// Two cards: name and number align left and the duration moves to the right under the
		// name, while the status and all photos are hidden to save room.
		if (twoCards) {
			mActivePartyCallCardInfo.setBackgroundColor(getResources().getColor(R.color.in_call_control_background));
			RelativeLayout.LayoutParams params;

			params = (RelativeLayout.LayoutParams) mActivePartyNameTextView.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mActivePartyNameTextView.setLayoutParams(params);

			params = (RelativeLayout.LayoutParams) mActivePartyNumberTextView.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mActivePartyNumberTextView.setLayoutParams(params);

			params = (RelativeLayout.LayoutParams) mActivePartyCallDurationView.getLayoutParams();
			// removeRule exists only from API 17; on older versions addRule(verb, 0) clears the
			// anchored rule instead.
			if (MingleUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				params.removeRule(RelativeLayout.ALIGN_BASELINE);
				params.removeRule(RelativeLayout.BELOW);
			} else {
				// work-around for earlier versions
				params.addRule(RelativeLayout.ALIGN_BASELINE, 0);
				params.addRule(RelativeLayout.BELOW, 0);
			}
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// BELOW was cleared just above, so this re-anchors the duration under the name rather
			// than its earlier anchor.
			params.addRule(RelativeLayout.BELOW, R.id.call_screen_active_contact_name);
			mActivePartyCallDurationView.setLayoutParams(params);

			mActivePartyCallStatusView.setVisibility(View.GONE);

			mPassivePartyPhotoView.setVisibility(View.GONE);
			mActivePartyPhotoView.setVisibility(View.GONE);
			if (mActivePartyPhotoContainer != null)
				mActivePartyPhotoContainer.setVisibility(View.GONE);
		} else {
			// One card: name, number and duration are centred in a column with the duration below
			// the number, and the photo view chosen by the layout flag is shown again.
			RelativeLayout.LayoutParams params;

			params = (RelativeLayout.LayoutParams) mActivePartyNameTextView.getLayoutParams();
			mActivePartyCallCardInfo.setBackgroundColor(getResources().getColor(R.color.black_transparent));
			if (MingleUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				// work-around for earlier versions
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			}
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mActivePartyNameTextView.setLayoutParams(params);

			params = (RelativeLayout.LayoutParams) mActivePartyNumberTextView.getLayoutParams();
			if (MingleUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				// work-around for earlier versions
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			}
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mActivePartyNumberTextView.setLayoutParams(params);

			params = (RelativeLayout.LayoutParams) mActivePartyCallDurationView.getLayoutParams();
			if (MingleUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.removeRule(RelativeLayout.BELOW);
			} else {
				// work-around for earlier versions
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.BELOW, 0);
			}
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.BELOW, R.id.call_screen_active_contact_number);
			params.addRule(RelativeLayout.ALIGN_BASELINE);
			mActivePartyCallDurationView.setLayoutParams(params);

			// Relies on the grid having been bound in onViewCreated under this same flag.
			if (getResources().getBoolean(R.bool.show_call_card_photos_layout)) {
				mActivePartyPhotoContainer.setVisibility(View.VISIBLE);
			} else {
				mActivePartyPhotoView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void showActiveCallNumberView(boolean showCallerNumber) {
		// With default behaviour the view becomes INVISIBLE and keeps its space, so the layout
		// does not shift; otherwise GONE collapses it. The other show...View methods follow the
		// same rule.
		if (getResources().getBoolean(R.bool.call_card_use_default_behaviour)) {
			mActivePartyNumberTextView.setVisibility(showCallerNumber?View.VISIBLE:View.INVISIBLE);
		} else {
			mActivePartyNumberTextView.setVisibility(showCallerNumber?View.VISIBLE:View.GONE);
		}
	}

	public void showActiveCallNameView(boolean showCallerName) {
		if (getResources().getBoolean(R.bool.call_card_use_default_behaviour)) {
			mActivePartyNameTextView.setVisibility(showCallerName?View.VISIBLE:View.INVISIBLE);
		} else {
			mActivePartyNameTextView.setVisibility(showCallerName?View.VISIBLE:View.GONE);
		}
	}

	public void showActiveCallDurationView(boolean showCallDuration) {
		if (getResources().getBoolean(R.bool.call_card_use_default_behaviour)) {
			mActivePartyCallDurationView.setVisibility(showCallDuration?View.VISIBLE:View.INVISIBLE);
		} else {
			mActivePartyCallDurationView.setVisibility(showCallDuration?View.VISIBLE:View.GONE);
		}
	}

	public void showActiveStatusView(boolean show) {
		Animation anim = null;
		// Without an activity no animation is loaded, so nothing changes and
		// mActivePartyCallStatusShown keeps its old value.
		if (getActivity() != null) {
			if (show) {
				anim = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_down);
			} else {
				anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_up);
			}
		}
		if (anim != null) {
			anim.setAnimationListener(new AnimationListener(mActivePartyCallStatusView, show));
			// The animation runs only on a real change of state; AnimationListener is given the
			// status view and the target state.
			if ((show && !mActivePartyCallStatusShown) || (!show && mActivePartyCallStatusShown)) {
				mActivePartyCallStatusView.startAnimation(anim);
				mActivePartyCallStatusShown = show;
			}
		}
	}

	public void showPassiveCallNumberView(boolean showCallerNumber) {
		if (getResources().getBoolean(R.bool.call_card_use_default_behaviour)) {
			mPassivePartyNumberTextView.setVisibility(showCallerNumber?View.VISIBLE:View.INVISIBLE);
		} else {
			mPassivePartyNumberTextView.setVisibility(showCallerNumber?View.VISIBLE:View.GONE);
		}
	}

	public void showActiveCallImageView(boolean showCallerImage) {
		if (getResources().getBoolean(R.bool.call_card_use_default_behaviour)) {
			mActivePartyPhotoView.setVisibility(showCallerImage?View.VISIBLE:View.INVISIBLE);
		} else {
			mActivePartyPhotoView.setVisibility(showCallerImage?View.VISIBLE:View.GONE);
			if (mActivePartyPhotoContainer != null)
				mActivePartyPhotoContainer.setVisibility(showCallerImage?View.VISIBLE:View.GONE);
		}
	}

	public TextView getActivePartyNameTextView() {
		return mActivePartyNameTextView;
	}

	public TextView getActivePartyDurationTextView() {
		return mActivePartyCallDurationView;
	}

	public void showPassiveStatusView(boolean show) {
		Animation anim;
		// Unlike showActiveStatusView this loads the animation without checking getActivity, so it
		// needs the fragment attached.
		if (show) {
			anim = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_down);
		} else {
			anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_up);
		}
		anim.setAnimationListener(new AnimationListener(mPassivePartyCallStatusView, show));
		if ((show && !mPassivePartyCallStatusShown) || (!show && mPassivePartyCallStatusShown)) {
			mPassivePartyCallStatusView.startAnimation(anim);
			mPassivePartyCallStatusShown = show;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setActiveParty(String name, String number, String phoneType, Bitmap photo, boolean isConferenceCall) {
		Log.d(TAG, "setActiveParty(): name: " + name + ", number: " + number + " isConf: " +isConferenceCall);
		if (number == null)
			number = SPACE;
		// Conference calls always show the conference title; the conference picture is only used
		// when the single-photo view is in use.
		if (isConferenceCall) {
			name = getString(R.string.call_screen_conference_title);

			if (!getResources().getBoolean(R.bool.show_call_card_photos_layout)) {
				photo = BitmapFactory.decodeResource(getResources(), R.drawable.picture_conference);
			}
		}

		if (getResources().getBoolean(R.bool.show_call_card_photos_layout)) {
			List<CallParticipantInfo> conferenceList = null;
			// A single call is laid out as [empty, party, empty] in three columns: the first empty
			// cell is a blank spacer that centres the party, and the trailing empty cell becomes
			// the add-participant button.
			if (!isConferenceCall) {
				conferenceList = new ArrayList<CallParticipantInfo>();
				CallParticipantInfo previousParticipant;
				previousParticipant= new CallParticipantInfo();
				conferenceList.add(previousParticipant);
				CallParticipantInfo currentParticipant;
				currentParticipant= new CallParticipantInfo("", number, 0, "");
				conferenceList.add(currentParticipant);
				CallParticipantInfo nextParticipant;
				nextParticipant = new CallParticipantInfo();
				conferenceList.add(nextParticipant);
				mActivePartyPhotoContainer.setNumColumns(3);
				int height=deviceScreenHeight();
				// On screens over 900 px tall the grid gets 80 px top and bottom padding; the
				// conference branch resets padding to 0.
				if(height>900)
				{
					mActivePartyPhotoContainer.setPadding(0, 80,0, 80);
				}
				ImageAdapter imageAdapter= new ImageAdapter(getActivity(),conferenceList);
				mActivePartyPhotoContainer.setAdapter(imageAdapter);
			}
			else
			{
				if (mCallManager.getFirstCallConferenceParticipants() != null) {
					conferenceList = mCallManager.getFirstCallConferenceParticipants();
				} else {
					conferenceList = new ArrayList<CallParticipantInfo>();
				}
				// While the conference is below the maximum participant count an empty entry is
				// appended to the list, which the adapter draws as the trailing add-participant
				// button; at the maximum no button is shown. Example: 2 participants with a
				// maximum of 3 give 3 cells, the last being the button.
				if (conferenceList.size() != mCallManager.getFirstCallConferenceMaxParticipants()) {
					CallParticipantInfo currentParticipant;
					currentParticipant= new CallParticipantInfo();
					conferenceList.add(currentParticipant);
				}
				mActivePartyPhotoContainer.setNumColumns(3);
				mActivePartyPhotoContainer.setPadding(0, 0,0, 0);
				ImageAdapter imageAdapter= new ImageAdapter(getActivity(),conferenceList);
				mActivePartyPhotoContainer.setAdapter(imageAdapter);
			}
		}

		setActivePartyName(name);
		setActivePartyPhoneNumber(number);
		// The number is hidden when it equals the name, e.g. name and number both 12345 because no
		// contact matched; a null name leaves it shown.
		showActiveCallNumberView(!(name != null && name.equals(number)));
		setActivePartyPhoneLabel(phoneType);
		// With the photo grid the pictures come from the grid cells, so the single photo view is
		// left alone.
		if (!getResources().getBoolean(R.bool.show_call_card_photos_layout)) {
			setActivePartyPhoto(photo);
		}
	}

	/**
	 * Scales the source to a cellSize square, paints an opaque oval as a mask, then draws the
	 * photo with SRC_IN so only pixels inside the oval remain and the corners stay transparent.
	 * The oval's red never shows; only its alpha matters. cellSize comes from
	 * ImageAdapter.getCount and must be positive, because createScaledBitmap rejects a zero size.
	 */
	private Bitmap getCircleBitmap(Bitmap bitmap,int cellSize) {

		Bitmap scaledBitmap;
		int width,height;
		
			 scaledBitmap = Bitmap.createScaledBitmap(bitmap,cellSize, cellSize, false);
			 width=scaledBitmap.getWidth();
			 height=scaledBitmap.getHeight();
		 
			 
		Bitmap output = Bitmap.createBitmap(width,height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = Color.RED;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0,width,height );
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawOval(rectF, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaledBitmap, rect, rect, paint);

		return output;
	}

	/**
	 * The null check lets this run before onViewCreated binds the view; the text is then dropped.
	 */
	public void setActivePartyName(String name) {
		if (mActivePartyNameTextView != null)
			mActivePartyNameTextView.setText(name);
	}

	public void setActivePartyPhoneNumber(String number) {
		if (mActivePartyNumberTextView != null)
			mActivePartyNumberTextView.setText(number);
	}

	public void setActivePartyPhoneLabel(String phoneType) {
	}

	public void setActivePartyCallDuration(String callDuration) {
		if (mActivePartyCallDurationView != null)
			mActivePartyCallDurationView.setText(callDuration);
	}

	public void setActivePartyCallStatus(String callStatus) {
		if (mActivePartyCallStatusView != null)
			mActivePartyCallStatusView.setText(callStatus);
	}

	public void setActivePartyPhoto(Bitmap photo) {
		if (mActivePartyPhotoView != null) {
			// A null photo falls back to the unknown-contact picture, so the view never keeps the
			// previous party's image.
			if (photo != null)
				mActivePartyPhotoView.setImageBitmap(photo);
			else
				mActivePartyPhotoView.setImageDrawable(getResources().
						getDrawable(R.drawable.picture_unknown));
		}
	}

	public void setPassivePartyLayoutWeight(float weight) {
		if (mPassivePartyCallCard != null) {
			// Height 0 with a weight lets the parent LinearLayout size the card by its share of
			// the weights; this params type assumes such a parent.
			mPassivePartyCallCard.setLayoutParams(
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 0, weight));
		}
	}

	public void setPassiveParty(String name, String number, String phoneType, Bitmap photo, boolean isConferenceCall) {
		Log.d(TAG, "setPassiveParty(): name: " + name + ", number: " + number);
		// Conference calls always use the conference title and picture here, whatever the photos
		// layout flag says.
		if (isConferenceCall) {
			name = getString(R.string.call_screen_conference_title);

			photo = BitmapFactory.decodeResource(getResources(), R.drawable.picture_conference);
		}

		setPassivePartyName(name);
		setPassivePartyPhoneNumber(number);
		showPassiveCallNumberView(!(name != null && name.equals(number)));
		setPassivePartyPhoneLabel(phoneType);
		setPassivePartyPhoto(photo);
	}

	public void setPassivePartyName(String name) {
		if (mPassivePartyNameTextView != null)
			mPassivePartyNameTextView.setText(name);
	}

	public void setPassivePartyPhoneNumber(String number) {
		if (mPassivePartyNumberTextView != null)
			mPassivePartyNumberTextView.setText(number);
	}

	public void setPassivePartyPhoneLabel(String phoneType) {
	}

	public void setPassivePartyCallStatus(String callStatus) {
		if (mPassivePartyCallStatusView != null)
			mPassivePartyCallStatusView.setText(callStatus);
	}

	public void setPassivePartyPhoto(Bitmap photo) {
		if (mPassivePartyPhotoView != null) {
			if (photo != null)
				mPassivePartyPhotoView.setImageBitmap(photo);
			else
				mPassivePartyPhotoView.setImageResource(R.drawable.picture_unknown);
		}
	}

	public void updateCallDurationView(boolean existingCall) {
		// Any pending tick is removed first so a second call does not start a parallel one-second
		// loop.
		mHandler.removeCallbacks(handleUpdateCallDuration);
		if (existingCall) {
			// Restart the timer and show the first update after one second
			mCallManager.setCallStartTime();
			mHandler.postDelayed(handleUpdateCallDuration, 1000 /*1 sec*/);
		} else {
			// Otherwise the current duration is shown at once and the loop continues from there.
			mHandler.post(handleUpdateCallDuration);
		}
	}

	public void stopCallDurationUpdates() {
		mHandler.removeCallbacks(handleUpdateCallDuration);
	}

	public void updateHoldIndicationState() {
		if (mActivePartyCallStatusView != null) {
			// Only the first call's hold state is shown; when the second call is active this
			// leaves the status untouched.
			if (mCallManager.getActiveCallSessionID() == mCallManager.getFirstCallSessionID()) {
				if (mCallManager.isCallOnHold()) {
					// The text is set before the animation starts so the status appears with the
					// hold label already in place.
					setActivePartyCallStatus(getString(R.string.call_screen_status_hold));
					showActiveStatusView(true);
				} else {
					showActiveStatusView(false);
				}
			}
		}
	}

	/**
	 * Returns true only when the first call is active, whether or not it is held; when the second
	 * call is active it shows that call's held state and returns false, as it also does when the
	 * status view is not bound.
	 */
	public boolean updateHeldIndicationState() {
		if (mActivePartyCallStatusView != null) {
			if (mCallManager.getActiveCallSessionID() == mCallManager.getFirstCallSessionID()) {
				if (mCallManager.isHeldByFirstParty()) {
					showActiveStatusView(true);
					setActivePartyCallStatus(getString(R.string.call_screen_status_held));
					return true;
				} else {
					showActiveStatusView(false);
					return true;
				}
			} else if (mCallManager.isHeldBySecondParty()) {
				showActiveStatusView(true);
				setActivePartyCallStatus(getString(R.string.call_screen_status_held));
			} else {
				showActiveStatusView(false);
			}
		}
		return false;
	}

	// Refreshes both call cards and the in-call notification after the active call changed.
	public void activePartyWasToggled() {
		Log.d(TAG, "activePartyWasToggled getFirstCallPartyName: "+ mCallManager.getFirstCallPartyName());
		Log.d(TAG, "activePartyWasToggled getSecondCallPartyName: "+ mCallManager.getSecondCallPartyName());
		// Acts only with exactly two calls and all card views bound; otherwise it just logs.
		if (mCallManager.getNumberOfCalls() == 2
				&& mActivePartyNumberTextView != null
				&& mActivePartyNameTextView != null
				&& mPassivePartyNameTextView != null
				&& mActivePartyPhotoView != null
				&& mPassivePartyPhotoView != null) {
			// Whichever call's session is active fills the active card and the notification, and
			// the other fills the passive card; both are passed as non-conference.
			if (mCallManager.getActiveCallSessionID() == mCallManager.getFirstCallSessionID()) {
				setActiveParty(mCallManager.getFirstCallPartyName(),
						mCallManager.getFirstCallPartyNumber(), null, 
						mCallManager.getFirstCallPartyPhoto(), false);

				setPassiveParty(mCallManager.getSecondCallPartyName(),
						mCallManager.getSecondCallPartyNumber(), null, 
						mCallManager.getSecondCallPartyPhoto(), false);
				NotificationMgr.getDefault().updateInCallNotification(
						mCallManager.getFirstCallPartyName(),					
						mCallManager.getFirstCallPartyNumber(),
						mCallManager.getFirstCallStartTimestamp(), 
						false, true, false, false);

			} else {
				setActiveParty(mCallManager.getSecondCallPartyName(),
						mCallManager.getSecondCallPartyNumber(), null, 
						mCallManager.getSecondCallPartyPhoto(), false);

				setPassiveParty(mCallManager.getFirstCallPartyName(),
						mCallManager.getFirstCallPartyNumber(), null, 
						mCallManager.getFirstCallPartyPhoto(), false);

				NotificationMgr.getDefault().updateInCallNotification(
						mCallManager.getSecondCallPartyName(),
						mCallManager.getSecondCallPartyNumber(),					
						mCallManager.getSecondCallStartTimestamp(), 
						false, true, false, false);
			}
			// Runs after the cards are refilled so the held label reflects the newly active call.
			updateHeldIndicationState();
		}
		Log.d(TAG, "activePartyWasToggled getFirstCallPartyName1: "+ mCallManager.getFirstCallPartyName());
		Log.d(TAG, "activePartyWasToggled getSecondCallPartyName1: "+ mCallManager.getSecondCallPartyName());
	}

	/**
	 * Adapter for the participant grid: entries with a null number are layout cells (a blank
	 * spacer, or the add-participant button when last), and the others show a contact photo and
	 * name. getCount also works out cellSize and showNames for the current list and getView reads
	 * them, so GridView calling getCount before getView keeps them in step.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		List<CallParticipantInfo> participants;

		int screenWidth=0;
		int cellSize=0;
		boolean showNames=true;



		public ImageAdapter(Context c,List<CallParticipantInfo> list) {
			mContext = c;
			participants=list;
			Display screen = getActivity().getWindowManager().getDefaultDisplay();
			// Width in pixels, read once when the adapter is built, is the base for every
			// cellSize.
			screenWidth=screen.getWidth();
		}

		public int getCount() {
			// Cell size: one entry or up to three gives (width - 100) / 3, more than three gives
			// (width - 100) / 5; e.g. a 1080 px screen gives 326 px or 196 px. Names are hidden
			// only for two or three entries whose first entry is empty, which are the spacer
			// layouts from setActiveParty and showAddCallButton. An empty list returns 0 and
			// leaves cellSize as it was.
			int num=2;
			showNames=true;

			if(participants.size()==1)
			{
				cellSize=(screenWidth-100)/3;
			}
			else if(participants.size()<=3)
			{
				if(participants.get(0).getNumber()==null)
				{
					cellSize=(screenWidth-100)/3;
					showNames=false;
				}
				else
				{
					cellSize=(screenWidth-100)/3;
				}
			}
			else if(participants.size()>3)
			{
				cellSize=(screenWidth-100)/5;
			}
			num=participants.size();

			return num;
		}

		public Object getItem(int position) {
			// getView reads participants directly instead of going through getItem.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// Empty entries become a spacer, or the add-participant button when last; others show the participant
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is not reused, so every cell is created and bound for its
			// own position.
			convertView = null;
			if (convertView == null) {
				if(participants.get(position).getNumber()== null)
				{
					// Only the trailing empty entry becomes the add button; an earlier one is a
					// plain empty View that just fills its column.
					if(position ==participants.size()-1)
					{
						final LinearLayout vl = new LinearLayout(mContext);
						LinearLayout.LayoutParams parentDim = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cellSize);
						parentDim.gravity = Gravity.CENTER;
						vl.setLayoutParams(parentDim);

						// Left padding pushes the button toward the cell centre: 80 px on tall
						// (over 900 px) screens at least 800 px wide, 60 px on tall narrower ones,
						// and 30 px with 5 px top on shorter screens.
						if(deviceScreenHeight() >900)
						{
							if(deviceScreenWidth() <800)
							{
							vl.setPadding(60, 0, 0, 0);
							}
							else
							{
								vl.setPadding(80, 0, 0, 0);
							}
						}
						else
						{
							vl.setPadding(30, 5, 0, 0);
						}
						final ImageView btn = new ImageView(mContext);
						btn.setBackgroundResource(R.drawable.round_shape_btn_background);

						btn.setImageResource(R.drawable.ic_action_user_add);

						LinearLayout.LayoutParams childDim = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						childDim.gravity = Gravity.CENTER;
						btn.setLayoutParams(childDim);
						// Tall screens get a larger area around the icon: 30 px padding instead of
						// 15.
						if(deviceScreenHeight() >900)
						{
							btn.setPadding(30, 30, 30, 30);
						}
						else
						{
							btn.setPadding(15, 15, 15, 15);
						}
						btn.setScaleType(ScaleType.CENTER_CROP);
						InstrumentationCallbacks.setOnClickListenerCalled(btn, new View.OnClickListener() {


							@Override
							public void onClick(View v) {
								// If the call manager has not been set yet the tap is ignored.
								if (mCallManager != null) {
									mCallManager.addCall();
								}

							}
						});
						vl.addView(btn);
						// The button's LinearLayout is wrapped in a RelativeLayout, which becomes
						// the grid cell.
						RelativeLayout relativeLayout= new RelativeLayout(mContext);
						convertView=relativeLayout;
						((ViewGroup) convertView).addView(vl);                                    
					}
					else
					{
						convertView= new View(mContext);
					}

				}
				else
				{
					convertView = getActivity().getLayoutInflater().inflate(R.layout.call_screen_participant_photo_view, null);
					// On tall screens with the duration visible and up to three entries, the cell
					// is a square a quarter of the screen height, e.g. 480 px for a 1920 px
					// screen.
					if(deviceScreenHeight() >900 && mActivePartyCallDurationView.getVisibility() == View.VISIBLE)
					{
						if(participants.size()<=3)
						{
							convertView.setLayoutParams(new AbsListView.LayoutParams(
									deviceScreenHeight()/4, deviceScreenHeight()/4));
						}
					}

					ImageView imageView = (ImageView)convertView.findViewById(R.id.in_call_participant_imageview); 
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.getBaselineAlignBottom();
					// The photo is looked up by number for each cell on every getView call; a null
					// result falls back to the unknown picture.
					Bitmap	bmpPhoto=ContactLookup.
					getContactBitmapFromNumber(participants.get(position).getNumber());
					if(bmpPhoto!=null)
					{
						imageView.setImageBitmap(getCircleBitmap(bmpPhoto,cellSize));
					}
					else
					{
						imageView.setImageResource(R.drawable.picture_unknown);
					}
					// Tall screens: the image is sized cellSize while on the initial screen with
					// no duration shown, otherwise a quarter of the screen height, and the name
					// view gets the photo scaled to cellSize as a top drawable.
					if(deviceScreenHeight() >900)
					{
						if(isInitialScreen && mActivePartyCallDurationView.getVisibility() !=View.VISIBLE)
						{
							RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(cellSize,cellSize);
							imageView.setLayoutParams(params);
						}
						else
						{
							RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(deviceScreenHeight()/4, deviceScreenHeight()/4);
							imageView.setLayoutParams(params);

						}
						
						TextView textView= (TextView) convertView.findViewById(R.id.in_call_participant_name_textview);
						if(bmpPhoto!=null)
						{
							Bitmap bmpp= Bitmap.createScaledBitmap(bmpPhoto,cellSize,cellSize, true);
							textView.setCompoundDrawablesWithIntrinsicBounds( null,new BitmapDrawable(getResources(), bmpp), null, null);
							textView.setGravity(Gravity.CENTER);
						}
						else
						{
							Bitmap resource_img=((BitmapDrawable) getResources().getDrawable(R.drawable.picture_unknown)).getBitmap();
							Bitmap bmpp= Bitmap.createScaledBitmap(resource_img,cellSize,cellSize, true);
							textView.setCompoundDrawablesWithIntrinsicBounds( null,new BitmapDrawable(getResources(), bmpp), null, null);
							textView.setGravity(Gravity.CENTER);
						}
					}
					else
					{
						// Short screens: the first cell built before any duration is shown gets a
						// wrap-content image with a 30 px left margin and clears isInitialScreen;
						// later cells use cellSize images and a top drawable on the name view.
						if(isInitialScreen && mActivePartyCallDurationView.getVisibility() !=View.VISIBLE)
						{
							RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							params.setMargins(30, 0, 0, 0);
							imageView.setLayoutParams(params);
							isInitialScreen=false;
						}
						else
						{
							imageView.setLayoutParams(new RelativeLayout.LayoutParams(cellSize,cellSize));
							TextView textView= (TextView) convertView.findViewById(R.id.in_call_participant_name_textview);

							if(bmpPhoto!=null)
							{
								Bitmap bmpp= Bitmap.createScaledBitmap(bmpPhoto,cellSize,cellSize, true);
								textView.setCompoundDrawablesWithIntrinsicBounds( null,new BitmapDrawable(getResources(), bmpp), null, null);
								textView.setGravity(Gravity.CENTER);
							}
							else
							{
								Bitmap resource_img=((BitmapDrawable) getResources().getDrawable(R.drawable.picture_unknown)).getBitmap();
								Bitmap bmpp= Bitmap.createScaledBitmap(resource_img,cellSize,cellSize, true);
								textView.setCompoundDrawablesWithIntrinsicBounds( null,new BitmapDrawable(getResources(), bmpp), null, null);
								textView.setGravity(Gravity.CENTER);
							}
						}

					}
					TextView textView= (TextView) convertView.findViewById(R.id.in_call_participant_name_textview);

					// With names shown, the name view carrying the top-drawable photo replaces the
					// circular image, which is hidden; with names hidden only the circular image
					// remains. A null or empty name falls back to the number.
					if(showNames)
					{
						textView.setVisibility(View.VISIBLE);

						if(participants.get(position).getName() !=null && !participants.get(position).getName().isEmpty())
						{
							textView.setText(participants.get(position).getName());
						}
						else
						{
							textView.setText(participants.get(position).getNumber());
						}

						imageView.setVisibility(View.GONE);
					}
					else
					{
						textView.setVisibility(View.GONE);
					}

				}
			}
			  return convertView;
		}

	}

	private int deviceScreenHeight() {
		// Requires the fragment to be attached, since getActivity supplies the window manager; the
		// height is in pixels and is logged at verbose level on every call, including several
		// times per grid cell.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		android.util.Log.v("height",height+"");
		return height;
	}


	private int deviceScreenWidth() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	public void displaySeekBarLayout(int progress)
	{
		// Cancelling the pending hide restarts the 2 s timeout on every change, e.g. changes at 0
		// s and 1.5 s hide the bar at 3.5 s. Progress outside 0..5 is clamped by the SeekBar.
		mVolumeSeekBar.removeCallbacks(hideSeekBarLayoutRunnable);
		mVolumeSeekBarLayout.setVisibility(View.VISIBLE);
		// Brought to the front so it draws over the cards that share its parent.
		mVolumeSeekBarLayout.bringToFront();
		mVolumeSeekBar.setProgress(progress);
		mVolumeSeekBar.postDelayed(hideSeekBarLayoutRunnable, 2000);
	}

	public void hideSeekBarLayout()
	{
		mVolumeSeekBarLayout.setVisibility(View.GONE);
	}
}
