/*
 * Runs content sharing during a call: images, vCards and locations sent to or received from the
 * single remote number given in the fragment arguments. Each share is a page in a ViewPager, and
 * that page area is flipped in place of the host activity's person info view. Outgoing shares
 * start from a chooser activity; incoming ones arrive as a broadcast and, once the fragment is
 * resumed, raise an accept dialog. Transfer broadcasts are matched to pages first by request id
 * and then by transfer id. Hold changes on either side and capability updates set the host's share
 * button and cancel active transfers.
 */
package com.norlerel.android.rcs.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.InCallScreenFragment;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.activity.InCallScreenActivity;
import com.norlerel.android.common.CallNotifier;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.Rotate3dAnimation;
import com.norlerel.android.fragments.OptionsDialogFragment;
import com.norlerel.android.rcs.activities.GeolocSelectActivity;
import com.norlerel.android.rcs.activities.GeolocShowOnMapActivity;
import com.norlerel.android.rcs.cd.CapabilityMonitor;
import com.norlerel.android.rcs.contacts.RcseContactInfo;
import com.norlerel.android.rcs.im.FileInfo;
import com.norlerel.android.rcs.im.InstantMessagingAdapter;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.androidui.activity.FileChooserActivity;
import com.norlerel.androidui.activity.VCardContactChooserActivity;
import com.norlerel.androidui.utils.NorlerelUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The host must be an InCallScreenActivity, because share button state, button toggling and the
 * flip animation are all delegated to it. This fragment is also the click listener for the cancel
 * button and receives choices from the share options dialog and results from the capability
 * monitor.
 */
public class InCallShareFragment extends InCallScreenFragment implements View.OnClickListener, OptionsDialogFragment.OptionsDialogListener, CapabilityMonitor.OnUpdateListener {
	private final static String TAG = "InCallShareFragment";
	@SuppressWarnings("unused")
	private final static boolean DEBUG = true;

	
	/**
	 * Request codes for the three chooser activities. onActivityResult switches on them to tell
	 * which chooser returned; any other code is passed to the superclass.
	 */
	private static final int ACTIVITY_RESULT_FILE_CHOOSER = 1010;
	private static final int ACTIVITY_RESULT_VCARD_CHOOSER = 1011;
	private static final int ACTIVITY_RESULT_GEOLOC_CHOOSER = 1012;

	/**
	 * Remote party number from the ARG_PHONE argument. Capability queries, outgoing transfers and
	 * the sender check on incoming requests all use it.
	 */
	private String mPhoneNumber = null;
	/**
	 * Remote party display name. Geolocation pages use it as the title of locations that come from
	 * the remote side.
	 */
	private String mName = null;
	/**
	 * Set in onAttach and never cleared, so calls through it are guarded by isAdded() in most
	 * places.
	 */
	private InCallScreenActivity mInCallActivity = null;
	private Handler mHandler = null;
	/**
	 * Created once in onCreateView and released in stopSharing. The null check there keeps it from
	 * being registered a second time when the view is rebuilt.
	 */
	private OurBroadcastReceiver mBroadcastReceiver = null;
	/**
	 * Same lifetime as the receiver: created once in onCreateView and stopped and cleared in
	 * stopSharing.
	 */
	private CapabilityMonitor mCapabilityMonitor = null;
	/**
	 * Root of the share area. Its visibility is the "sharing visible" state checked throughout the
	 * class; it starts GONE and changes only through the flip in setShareContentViewsVisible.
	 */
	private View mView = null;
	private View mShareControls = null;
	private ImageButton mShareCancelBtn = null;
	private ViewPager mViewPager = null;
	private ViewPagerIndicator mViewPagerIndicator = null;
	/**
	 * Held indicator, shown only while the share area is visible and the remote side has put the
	 * call on hold.
	 */
	private View mHeldOnInd = null;
	/**
	 * Hold that we put the call into, set by onHoldChange. While either hold flag is true,
	 * incoming files are rejected and the share button is kept in the (true, false) state.
	 */
	private boolean mOurOnHoldFlag = false;
	/**
	 * Hold set from the remote side through onCallHolded. Only a change of this flag triggers UI
	 * work.
	 */
	private boolean mTheirOnHoldFlag = false;
	
	/**
	 * Created once and reused when the view is rebuilt, so share pages survive a view recreation.
	 * cancelActiveTransfers null-checks it because it can run before any view exists.
	 */
	private SharedContentPagerAdapter mSharedContentAdapter = null;
	/**
	 * Work deferred until onResume, mainly incoming file dialogs that cannot be shown while the
	 * fragment is paused.
	 */
	private List<Runnable> mOnResumeRunnables = new LinkedList<Runnable>();
	
	@SuppressLint("NewApi")
	private Point getDisplaySize(Context context) {
		Point size = new Point();
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		
		if (Build.VERSION.SDK_INT >= 13) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		
		return size;
	}
	
	/**
	 * Throws IllegalArgumentException for any other activity type, so the cast below cannot fail.
	 */
	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, this + "onAttach to " + activity.getComponentName());	
		super.onAttach(activity);
		if (! (activity instanceof InCallScreenActivity)) {
			throw new IllegalArgumentException("Parent activity must be InCallScreenActivity");
		}
		mInCallActivity = (InCallScreenActivity) activity;
	}
	
	@Override
	public void onDetach() {
		Log.d(TAG, this + "onDetach from " + getActivity().getComponentName());		
		super.onDetach();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, this + "onCreate: savedInstanceState: " + savedInstanceState);
		super.onCreate(savedInstanceState);
		
		mHandler = new Handler();
		
		mPhoneNumber = getArguments().getString("ARG_PHONE");
		mName = getArguments().getString("ARG_NAME");
		Log.d(TAG, this + "onCreate: phone: " + mPhoneNumber + ", mName: " + mName);	
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, this + "onDestroy");
		stopSharing();
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, this + "onCreateView: savedInstanceState: " + savedInstanceState);
		
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new OurBroadcastReceiver();
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ID");
			filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CNF");
			filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ERROR_IND");
			filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ACCEPTED_IND");
			filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_REJECTED_IND");
			filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_COMPLETED_IND");
			filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_PROGRESS_IND");
			filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCEL_CNF");
			filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCELED_IND");
			filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_INCOMING_IND");
			
			MingleUtils.registerPrivateReceiver(getActivity(), mBroadcastReceiver, filter);
		}
		
		if (mCapabilityMonitor == null) {
			mCapabilityMonitor = new CapabilityMonitor(getActivity());
			// Capability results come back to onCapabilityUpdate, which enables the share button
			// only when image share is supported and the call is not on hold.
			mCapabilityMonitor.startMonitoring(mPhoneNumber, this);
		}

        mView = inflater.inflate(R.layout.on_call_share, container, false);
        
        mShareControls = mView.findViewById(R.id.On_One_Call_ShareControls);
        mShareCancelBtn = (ImageButton) mView.findViewById(R.id.On_One_Call_Button_ShareCancel);
        // Routes cancel button taps to onClick, which checks for this button's id.
        InstrumentationCallbacks.setOnClickListenerCalled(mShareCancelBtn, this);
        
        mViewPager = (ViewPager) mView.findViewById(R.id.view_pager);
        // The adapter constructor calls getActivity(), so it can only be built once the fragment
        // is attached, which is always true here.
        if (mSharedContentAdapter == null) {
        	mSharedContentAdapter = new SharedContentPagerAdapter();
        }
        mViewPager.setAdapter(mSharedContentAdapter);
        
        LinearLayout indicatorsLayout = (LinearLayout) mView.findViewById(R.id.view_pager_indicators);
        // The indicator builds its dots from the pager's current adapter and page. It is refreshed
        // only on page selection.
        mViewPagerIndicator = new ViewPagerIndicator(mViewPager, indicatorsLayout);
        mViewPager.setOnPageChangeListener(mViewPagerIndicator);
        
        mHeldOnInd = mView.findViewById(R.id.heldOnInd);
        mHeldOnInd.setVisibility(View.GONE);
        
    	// Asks for a fresh capability result each time the view is built, so the share button
    	// state matches the remote side.
    	mCapabilityMonitor.requestCapabilityUpdate(mPhoneNumber);

        // The share area starts hidden. Only setShareContentViewsVisible(true, ...) brings it in,
        // through the flip animation.
        mView.setVisibility(View.GONE);
        
        return mView;
	}
	
	@Override
	public void onDestroyView() {
		Log.d(TAG, this + "onDestroyView - stopping monitors");
		// Drops any pending auto-hide so it cannot toggle controls on views that are being torn
		// down.
		mHandler.removeCallbacks(mHideButtonsRunnable);
		
		mView = null;
		
		super.onDestroyView();
	}
	
	/**
	 * Runs now if resumed; otherwise queues the runnable, and onResume posts it to the handler.
	 */
	private void execRunnableWhenResumed(Runnable runnable) {
		if (isResumed()) {
			runnable.run();
		} else {
			mOnResumeRunnables.add(runnable);
		}
	}
	
	/**
	 * Drops queued incoming dialogs for one transfer, so a transfer that the remote side canceled
	 * while we were paused does not raise a dialog on resume.
	 */
	private void removeOnResumeIncomingFileRunnable(int transferId) {
		for (Iterator<Runnable> it = mOnResumeRunnables.iterator(); it.hasNext();) {
			Runnable runnable = it.next();
			if (runnable instanceof IncomingFileRunnable) {
				IncomingFileRunnable notifyRunnable = (IncomingFileRunnable) runnable;
				if (notifyRunnable.transferId == transferId) {
					it.remove();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runnables are posted rather than run inline, so they execute after onResume returns. The
		// list is cleared afterwards so each runs only once.
		for (Runnable runnable : mOnResumeRunnables) {
			mHandler.post(runnable);
		}
		mOnResumeRunnables.clear();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// After a configuration change, controls that are showing over the share area are hidden
		// again by toggling them.
		if (isSharingVisible() && areShareControlsVisible()) {
			toggleButtons();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The file and vCard choosers return a path in EXTRA_FILE_PATH; nothing happens when it is
		// absent or the result is not OK.
		case ACTIVITY_RESULT_FILE_CHOOSER:
			if (resultCode == Activity.RESULT_OK) {
				String path = data.getStringExtra("EXTRA_FILE_PATH");
				if (path != null) {
					shareImageFile(path);
				}
			}
			break;
		case ACTIVITY_RESULT_VCARD_CHOOSER:
			if (resultCode == Activity.RESULT_OK) {
				String path = data.getStringExtra("EXTRA_FILE_PATH");
				if (path != null) {
					shareVCardFile(path);
				}
			}
			break;
		case ACTIVITY_RESULT_GEOLOC_CHOOSER:
			if (resultCode == Activity.RESULT_OK) {
				// The geolocation chooser returns either a chosen location or, with a null
				// location, the flag telling whether a pull request was chosen.
				onGeolocationChosen(data.<Geolocation>getParcelableExtra("EXTRA_GEOLOCATION"), data.getBooleanExtra("EXTRA_RESULT_PULL_SELECTED", false));
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onHoldInitiated() {
		if (isAdded()) {
			// Puts the share button into the (true, false) state used while on hold, as soon as
			// the hold starts.
			mInCallActivity.setShareButtonState(true, false);
		}
	}
	
	@Override
	public void onHoldChange(boolean on) {
		// The flag is stored even when detached, so later capability updates and incoming requests
		// still see the hold.
		mOurOnHoldFlag = on;
		
		if (isAdded()) {
			// Going on hold cancels transfers and flips back to the caller view. Coming off hold
			// only triggers the capability request below, which can enable sharing again.
			if (on) {
				mInCallActivity.setShareButtonState(true, false);
				cancelActiveTransfers();
				setShareContentViewsVisible(false, false);
			}
			
			if (mCapabilityMonitor != null) {
				mCapabilityMonitor.requestCapabilityUpdate(mPhoneNumber);
			}
		}
	}
	
	@Override
	public void onCallHolded(boolean on) {
		// The previous value is kept so the UI is touched only when the remote hold state actually
		// changes.
		boolean oldTheirOnHoldFlag = mTheirOnHoldFlag;
		mTheirOnHoldFlag = on;
		
		if (isAdded() && (oldTheirOnHoldFlag != mTheirOnHoldFlag)) {			
			mHeldOnInd.setVisibility(isSharingVisible() && mTheirOnHoldFlag ? View.VISIBLE : View.INVISIBLE);
			
			// If the share controls are hidden, they are shown so the held indicator change is
			// noticed, and then hidden again after 3 seconds.
			if (isSharingVisible() && ! areShareControlsVisible()) {
				toggleButtons();
				mHandler.postDelayed(mHideButtonsRunnable, 3000);
			}
				
			// A remote hold cancels our active transfers; releasing the hold leaves the share
			// button as it is until the next capability update.
			if (on) {
				mInCallActivity.setShareButtonState(true, false);
				
				cancelActiveTransfers();
			}
		}
	}
	
	@Override
	public void onInCallBackPressed() {
		setShareContentViewsVisible(false, false);
	}
	
	@Override
	public void onShareImagePressed() {
		startFileChooser();
	}

	@Override
	public void onShareLocationPressed() {
		startGeolocChooser();
	}

	@Override
	public void onShareContactPressed() {
		startVCardChooser();
	}
	
	@Override
	public void onVideoToggleCompleted(boolean on) {
		// do nothing
	}
	
	@Override
	public void onUpgradeToVideoInitiated() {
		// do nothing
	}

	@Override
	public void onDowngradeToAudioInitiated() {
		// do nothing
	}
	
	@Override
	public void onToggleCamera() {
		// do nothing		
	}
	
	@Override
	public void onShareButtonPressed() {
		Log.d(TAG, this + "onShareButtonPressed");
		
		mHandler.removeCallbacks(mHideButtonsRunnable);

		// With no pages yet, or with the share area already showing, this goes straight to the
		// chooser. Otherwise it first flips to the existing pages and opens the chooser once the
		// flip ends.
		if (! isSharingVisible() && mSharedContentAdapter.getCount() > 0) {
			setShareContentViewsVisible(true, true);
		} else {
			startShareChooser();
		}
	}
	
	public boolean mIsVideoCall = false;
	
	@Override
	public void setCallFlag(boolean isVideoCall) {
		// Passed to the file chooser intent in startFileChooser.
		mIsVideoCall = isVideoCall;
		Log.d(TAG, " setCallFlag sta: " + isVideoCall);
	}
	
	/**
	 * The cancel button cancels and removes the current page only while its transfer is inviting
	 * or in progress. For a finished, failed or empty page it closes the share area instead.
	 */
	private void onShareCancelClick() {
		int pos = mViewPager.getCurrentItem();
		SharedContent sharedContent = mSharedContentAdapter.getSharedContent(pos);
		
		if (sharedContent != null && sharedContent.isActive()) {
			sharedContent.cancel();
			mSharedContentAdapter.remove(sharedContent);
		} else {
			setShareContentViewsVisible(false, false);
		}
	}
	
	@Override
	public void stopSharing() {
		// Called from onDestroy. It stops the monitor, unregisters the receiver and cancels
		// transfers; both fields are null-checked and cleared so a second call does nothing.
		Log.d(TAG, this + "stopSharing - stopping monitors");
		
		if (mCapabilityMonitor != null) {
			mCapabilityMonitor.stop();
			mCapabilityMonitor = null;
		}
		
		if (mBroadcastReceiver != null) {			
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		
		cancelActiveTransfers();
	}

	@Override
	public void onCapabilityUpdate(String phoneNumber, RcseContactInfo contactInfo) {
		Log.d(TAG, "onCapabilityUpdate: " + phoneNumber + ", " + contactInfo);
		
		// Results for any other number are ignored.
		if (phoneNumber.equals(mPhoneNumber)) {
			if (mOurOnHoldFlag || mTheirOnHoldFlag) {
				mInCallActivity.setShareButtonState(true, false);
			} else {
				// When the contact or its capabilities are missing, or image share is not
				// supported, the button state is left unchanged rather than disabled.
				if (contactInfo!=null && contactInfo.getCapabilities()!=null && contactInfo.getCapabilities().getImageShareSupport()) {
					Log.d(TAG, "onCapabilityUpdate: enabling share");
					mInCallActivity.setShareButtonState(true, true);
				}
			}
		}
	}

	@Override
	public void onCapabilityTimeout(String phoneNumber, RcseContactInfo contactInfo) {
		Log.d(TAG, "onCapabilityTimeout: " + phoneNumber + ", " + contactInfo);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.On_One_Call_Button_ShareCancel) {
			onShareCancelClick();
		}
	}
	
	/**
	 * Toggles the host's call buttons and slides the share controls the other way over 500 ms: out
	 * upward when visible, in downward when hidden. The pending auto-hide is removed first so it
	 * cannot undo this toggle.
	 */
	private void toggleButtons() {
		mHandler.removeCallbacks(mHideButtonsRunnable);
		
		if (isAdded()) {
			mInCallActivity.toggleCallButtonsVisibility();
			
			if (areShareControlsVisible()) {
				// The animation is attached before the view goes INVISIBLE so the slide-out still
				// plays. When showing, the view is made VISIBLE first.
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
				animation.setDuration(500);
				animation.setInterpolator(new AccelerateInterpolator());
				mShareControls.setAnimation(animation);
				mShareControls.setVisibility(View.INVISIBLE);
			} else {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);
				animation.setDuration(500);
				animation.setInterpolator(new DecelerateInterpolator());
				mShareControls.setVisibility(View.VISIBLE);
				mShareControls.setAnimation(animation);
			}
		}
	}
	
	/**
	 * True only when the share area is VISIBLE. INVISIBLE during the first half of the flip counts
	 * as not visible.
	 */
	private boolean isSharingVisible() {
		return mView.getVisibility() == View.VISIBLE;
	}
	
	private boolean areShareControlsVisible() {
		return mShareControls.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Flips between the caller info view and the share area in two 500 ms halves. To show: the
	 * info view turns 0 to -90 degrees, then the share area turns 90 to 0. To hide: the share area
	 * turns 0 to 90, then the info view turns -90 to 0. Asking for the current state, or calling
	 * while detached, does nothing.
	 */
	private void setShareContentViewsVisible(final boolean on, final boolean isShowShareChooser) {
		if (isAdded() && on != isSharingVisible()) {
			// Get the current visible child and turn it around
			
			final View currentContent = mInCallActivity.getPersonInfoView();
			
			if (! isSharingVisible()) {
				// The listener hears about the share area before the flip starts, and about its
				// hiding only after the flip back has finished.
				this.mShareContentsListener.onShareContentsVisible(true);
				
				mShareControls.setVisibility(View.VISIBLE);
				mHeldOnInd.setVisibility(isSharingVisible() && mTheirOnHoldFlag ? View.VISIBLE : View.INVISIBLE);

				final float centerX = currentContent.getWidth() / 2.0f;
				final float centerY = currentContent.getHeight() /2.0f;
		
				Rotate3dAnimation rotation = new Rotate3dAnimation(0, -90, centerX, centerY, 0, false);
				rotation.setDuration(500);
				rotation.setInterpolator(new AccelerateInterpolator());
				// INVISIBLE rather than GONE lets the share area take part in layout during the
				// first half, so it has a size when the second half computes its pivot from
				// mView's width and height.
				mView.setVisibility(View.INVISIBLE);
	
				rotation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// do nothing
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						// do nothing
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The info view is hidden only after it has turned edge-on, so the two
						// halves form one continuous flip.
						currentContent.setVisibility(View.INVISIBLE);
						
						final float centerX = mView.getWidth() / 2.0f;
						final float centerY = mView.getHeight() /2.0f;
				
						Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0, false);
						rotation.setDuration(500);
						rotation.setInterpolator(new DecelerateInterpolator());
						
						rotation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								mView.setVisibility(View.VISIBLE);
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								// do nothing
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								mInCallActivity.enableOrientationChange(true);
								// Once the share area is fully shown, the controls hide themselves
								// after 3 seconds unless something removes this callback first.
								mHandler.postDelayed(mHideButtonsRunnable, 3000);

								// Set by onShareButtonPressed, so the chooser opens only after the
								// flip has finished.
								if (isShowShareChooser) {
									startShareChooser();
								}
							}
						});
						
						mView.startAnimation(rotation);
					}
				});
				
				currentContent.startAnimation(rotation);
			} else {
				mHandler.removeCallbacks(mHideButtonsRunnable);
				// Captured before the animation, because the controls may change during the 500 ms
				// flip.
				final boolean wereShareControlsVisible = areShareControlsVisible();
				mHeldOnInd.setVisibility(View.INVISIBLE);

				final float centerX = mView.getWidth() / 2.0f;
				final float centerY = mView.getHeight() /2.0f;
		
				Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 0, false);
				rotation.setDuration(500);
				rotation.setInterpolator(new AccelerateInterpolator());
				
				rotation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// do nothing
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						// do nothing
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mView.setVisibility(View.GONE);
						
						final float centerX = currentContent.getWidth() / 2.0f;
						final float centerY = currentContent.getHeight() /2.0f;
				
						Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 0, false);
						rotation.setDuration(500);
						rotation.setInterpolator(new DecelerateInterpolator());
						
						rotation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								currentContent.setVisibility(View.VISIBLE);
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								// do nothing
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								mInCallActivity.enableOrientationChange(false);
								InCallShareFragment.this.mShareContentsListener.onShareContentsVisible(false);
							}
						});
						
						currentContent.startAnimation(rotation);
						
						// If the share controls had been hidden, toggleButtons had also toggled
						// the call buttons, so one more toggle shows them again for the caller
						// view.
						if (! wereShareControlsVisible) {
							mInCallActivity.toggleCallButtonsVisibility();
						}
					}
				});
				
				mView.startAnimation(rotation);
			}
		}
	}
	
	/**
	 * Dialog id 1 and these three labels must match onOptionSelected, which maps index 0 to image,
	 * 1 to geolocation and 2 to contact.
	 */
	private void startShareChooser() {
		String[] values = new String[] {
				"Image",
				"Geolocation",
				"Contact"
		};
		
		OptionsDialogFragment.createAndShow(getChildFragmentManager(), 1, "Share", values);
	}

	@Override
	public void onOptionSelected(int id, int value) {
		// Only dialog id 1 is handled; other ids and out-of-range indices are ignored.
		switch (id) {
		case 1:
			switch (value) {
			case 0:
				startFileChooser();
				break;
			case 1:
				startGeolocChooser();
				break;
			case 2:
				startVCardChooser();
				break;
				
			}
			break;
		}
	}
	
	@Override
	public void onCanceled(int id) {
		// Do nothing
	}
	
	/**
	 * Auto-hide for the share controls, posted with a 3000 ms delay. It only hides them, and only
	 * while the share area and the controls are both visible.
	 */
	private Runnable mHideButtonsRunnable = new Runnable() {
		@Override
		public void run() {
			if (isSharingVisible() && areShareControlsVisible()) {
				toggleButtons();
			}
		}
	};

	/**
	 * Routes transfer broadcasts to the matching share page. Lookups that find no page are
	 * ignored, so events for transfers started elsewhere do nothing here.
	 */
	private class OurBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ID".equals(intent.getAction())) {		
					// An outgoing page knows only its request id at first. This broadcast supplies
					// the transfer id that every later event is matched on.
					long reqId = intent.getLongExtra("EXTRA_REQUEST_ID", -1);		
					FileTransferSharedContent sharedContent = mSharedContentAdapter.getFileTransferSharedContentForRequestId(reqId);
					
					if (sharedContent != null) {
						sharedContent.fileTransferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);						
					}					
				} else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CNF".equals(intent.getAction())) {
					// nothing to do on confirmation
				} else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ERROR_IND".equals(intent.getAction())) {
					long reqId = intent.getLongExtra("EXTRA_REQUEST_ID", -1);
					int transferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
					FileTransferSharedContent sharedContent = null;
					
					// An error can come before the transfer id is known, so the transfer id is
					// used when present and the request id otherwise; both default to -1 when
					// absent.
					if (transferId > -1) {
						sharedContent = mSharedContentAdapter.getFileTransferSharedContentForFileId(transferId);
					} else if (reqId > -1) {
						sharedContent = mSharedContentAdapter.getFileTransferSharedContentForRequestId(reqId);
					}
					
					if (sharedContent != null) {
						sharedContent.setError();
					}
				} else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ACCEPTED_IND".equals(intent.getAction())) {
					int fileTransferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
					FileTransferSharedContent sharedContent = mSharedContentAdapter.getFileTransferSharedContentForFileId(fileTransferId);
					
					if (sharedContent != null) {
						sharedContent.markInProgress();
					}
				} else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_REJECTED_IND".equals(intent.getAction())) {
					int fileTransferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
					FileTransferSharedContent sharedContent = mSharedContentAdapter.getFileTransferSharedContentForFileId(fileTransferId);
					
					if (sharedContent != null) {
						sharedContent.markRejected();
					}
				} else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_COMPLETED_IND".equals(intent.getAction())) {
					int fileTransferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
					FileTransferSharedContent sharedContent = mSharedContentAdapter.getFileTransferSharedContentForFileId(fileTransferId);
					
					if (sharedContent != null) {
						// A completed geolocation transfer carries the location itself, which the
						// page stores and shows. Other transfers are just marked finished.
						if (intent.hasExtra("EXTRA_GEOLOCATION")) {
							sharedContent.onGeolocationReceived((Geolocation) intent.getParcelableExtra("EXTRA_GEOLOCATION"));
						} else {
							sharedContent.markFinished();
						}
					}
				} else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_PROGRESS_IND".equals(intent.getAction())) {
					int fileTransferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
					FileTransferSharedContent sharedContent = mSharedContentAdapter.getFileTransferSharedContentForFileId(fileTransferId);
					
					if (sharedContent != null) {
						// The extra is a running byte count, not a delta; refreshView turns it
						// into a percentage of fileSize.
						sharedContent.updateBytesTransferred(intent.getIntExtra("EXTRA_BYTES_TRANSFERRED", 0));
					}		
				} else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCEL_CNF".equals(intent.getAction())) {
					int fileTransferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
					FileTransferSharedContent sharedContent = mSharedContentAdapter.getFileTransferSharedContentForFileId(fileTransferId);
					
					if (sharedContent != null) {
						sharedContent.onCancelConfirmed();
					}
				} else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCELED_IND".equals(intent.getAction())) {
					int fileTransferId = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
					FileTransferSharedContent sharedContent = mSharedContentAdapter.getFileTransferSharedContentForFileId(fileTransferId);
					
					if (sharedContent != null) {
						sharedContent.onCanceledRemotely();
					}
					
					// A remote cancel also dismisses any open accept dialog and any queued one for
					// this transfer, then asks for capabilities again.
					IncomingFileDialogFragment.cancelDialog(getFragmentManager(), fileTransferId);
					removeOnResumeIncomingFileRunnable(fileTransferId);
					
					mCapabilityMonitor.requestCapabilityUpdate(mPhoneNumber);
				} else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_INCOMING_IND".equals(intent.getAction())) {
					// Only the three in-call share apps are handled; incoming files owned by any
					// other app are ignored here.
					int owningApplication = intent.getIntExtra("EXTRA_OWNING_APP", -1);
					
					if (owningApplication == InstantMessagingAdapter.FGIMC_FILE_APP_IN_CALL_SHARE ||
						owningApplication == InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE ||
						owningApplication == InstantMessagingAdapter.FGIMC_FILE_APP_MESSAGING_SHARE) {
						String senderUri = intent.getStringExtra("EXTRA_FILE_SENDER_URI");					
						InCallShareFragment.this.onIncomingFileRequest(owningApplication, intent.getIntExtra("EXTRA_TRANSFER_ID", -1), senderUri,
								intent.getStringExtra("EXTRA_FILE_PATH"), intent.<FileInfo> getParcelableExtra("EXTRA_FILE_INFO"),
								intent.getBooleanExtra("EXTRA_RECEIVING_REQUEST", false));					
					}
				}
			}
		}
	}
	
	/**
	 * At most 15 full-size dots. Middle index 15 / 2 = 7 decides when the window of dots starts to
	 * scroll with the current page.
	 */
	private static final int CIRCLES_TO_SHOW = 15;
	private static final int CIRCLES_MIDDLE = CIRCLES_TO_SHOW / 2;
	
	/**
	 * Draws page dots into a LinearLayout and redraws them on each page selection, reusing
	 * existing ImageViews before adding new ones.
	 */
	public static class ViewPagerIndicator implements ViewPager.OnPageChangeListener {
		private ViewPager mViewPager;
		private ViewGroup mContainer;
		
		public ViewPagerIndicator(ViewPager viewPager, LinearLayout container) {
			mViewPager = viewPager;
			mContainer = container;
			
			updateIndicators();
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// do nothing
		}
		
		@Override
		public void onPageSelected(int position) {
			updateIndicators();
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// do nothing
		}
		
		private int getPageCount() {
			return mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
		}
		
		private int getCurrentPage() {
			return mViewPager.getCurrentItem();
		}
		
		/**
		 * With 15 pages or fewer, there is one dot per page and the current one is active. With
		 * more, 15 dots are shown, plus a two-thirds-size inactive dot at each end where pages are
		 * cut off. Example with 20 pages: page 3 gives active dot 3 and a small last dot (16
		 * dots); page 10 gives active dot 8 between two small ends (17 dots); page 17 gives 15 - 3
		 * = 12, moved to 13 past a small first dot (16 dots).
		 */
		private void updateIndicators() {
			int circlesToDraw;
			int firstCircle;
			boolean useBigFirst = false;
			boolean useBigLast = false;
			
			int pageCount = getPageCount();
			int currentPage = getCurrentPage();
			
			int childCount = mContainer.getChildCount();
			
			if (pageCount > CIRCLES_TO_SHOW) {
				circlesToDraw = CIRCLES_TO_SHOW;

				if (currentPage <= CIRCLES_MIDDLE) {
					firstCircle = currentPage;
					useBigLast = true;
				} else if (currentPage >= pageCount - (CIRCLES_MIDDLE + 1)) {
					firstCircle = CIRCLES_TO_SHOW - (pageCount - currentPage);
					useBigFirst = true;
				} else {
					firstCircle = CIRCLES_MIDDLE;
					useBigFirst = true;
					useBigLast = true;
				}
			} else {
				circlesToDraw = pageCount;
				firstCircle = currentPage;
			}
			
			// A small dot at the start shifts every full dot, including the active one, one slot
			// to the right.
			if (useBigFirst) {
				circlesToDraw++;
				firstCircle++;
			}
			
			if (useBigLast) {
				circlesToDraw++;
			}
			
			// Dot size follows the container height; for example, a height of 30 gives 30 px dots,
			// 20 px end dots and 10 px side margins.
			int indSize = mContainer.getHeight();
			int indMargins = indSize / 3;
			
			// First, reuse existing views then, if needed, add new ones
			
			int maxExisting = Math.min(circlesToDraw, childCount);
			int i, j;
			
			// Reused views get a new drawable and size. Their margins and gravity are the ones set
			// when they were created.
			for (i = 0; i < maxExisting; i++) {
				ImageView imageView = (ImageView) mContainer.getChildAt(i);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				
				if ((i == 0 && useBigFirst) || (i == circlesToDraw - 1 && useBigLast)) {
					imageView.setImageResource(R.drawable.circle_indicator_inactive);
					lp.width = Math.round(indSize / 1.5f);
					lp.height = Math.round(indSize / 1.5f);
				} else {
					imageView.setImageResource((i == firstCircle) ?
							R.drawable.circle_indicator_active : R.drawable.circle_indicator_inactive);
					lp.width = indSize;
					lp.height = indSize;
				}
			}
			
			// Creates any dots beyond those already present, with the same active, size and margin
			// rules.
			for (j = i; j < circlesToDraw; j++) {
	            ImageView imageView = new ImageView(mContainer.getContext());
	            imageView.setImageResource((j == firstCircle) ?
					R.drawable.circle_indicator_active : R.drawable.circle_indicator_inactive);

	            LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(indSize, indSize);
	            indicatorLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				
	            if ((j == 0 && useBigFirst) || (j == circlesToDraw - 1 && useBigLast)) {
					indicatorLayoutParams.width = Math.round(indSize / 1.5f);
					indicatorLayoutParams.height = Math.round(indSize / 1.5f);
				}

	            indicatorLayoutParams.setMargins(indMargins, 0, indMargins, 0);
	            imageView.setLayoutParams(indicatorLayoutParams);
	            mContainer.addView(imageView);
			}

			// Removes leftover dots from earlier, longer draws, so the child count ends up equal
			// to circlesToDraw.
			if (i < childCount) {
				mContainer.removeViews(i, childCount - i);
			}
		}
	}
	
	/**
	 * Holds the pages in a list in display order. The page's own root view is the pager key, so
	 * instantiateItem, isViewFromObject and getItemPosition all compare views.
	 */
	private class SharedContentPagerAdapter extends PagerAdapter implements View.OnClickListener {
		private List<SharedContent> mSharedContentList = new ArrayList<SharedContent>(16);
		private LayoutInflater mInflater = null;
		private int mCurrentPosition = -1;
		
		public SharedContentPagerAdapter() {
			mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public List<SharedContent> getSharedContentList() {
			return mSharedContentList;
		}
		
		/**
		 * Appends a page and tells the pager. Callers then select the last page themselves.
		 */
		public void add(SharedContent sharedContent) {
			mSharedContentList.add(sharedContent);
			notifyDataSetChanged();
		}
		
		/**
		 * With a live view, the page fades out over 400 ms first. The pager's adapter is set to
		 * null before the list changes because destroyItem indexes the list by position, so pages
		 * must be torn down while the list still holds them. Setting the adapter again rebuilds
		 * the pages from the shortened list.
		 */
		public void remove(final SharedContent sharedContent) {
			if (sharedContent.view != null) {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
				animation.setDuration(400);
				sharedContent.view.setAnimation(animation);
				sharedContent.view.setVisibility(View.INVISIBLE);
				
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// do nothing
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						// do nothing
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						int sel = mViewPager.getCurrentItem();
						
						mViewPager.setAdapter(null);
						mSharedContentList.remove(sharedContent);
						mViewPager.setAdapter(mSharedContentAdapter);
						
						// The last removal closes the share area. Otherwise the previous page is
						// selected; for example, removing page 2 of 4 selects page 1.
						if (mSharedContentList.size() == 0) {
							setShareContentViewsVisible(false, false);
						} else {
							if (sel > 0) {
								sel--;
							}
							mViewPager.setCurrentItem(sel);
						}
					}
				});
			} else {
				mViewPager.setAdapter(null);
				mSharedContentList.remove(sharedContent);
				mViewPager.setAdapter(mSharedContentAdapter);
				
				if (mSharedContentList.size() == 0) {
					setShareContentViewsVisible(false, false);
				}
			}
		}
		
		public SharedContent getSharedContent(int position) {
			return (position >= 0 && position < mSharedContentList.size()) ? mSharedContentList.get(position) : null;
		}
		
		/**
		 * Linear search over outgoing pages by the request id assigned when the share started;
		 * returns the first match or null.
		 */
		public FileTransferSharedContent getFileTransferSharedContentForRequestId(long requestId) {
			FileTransferSharedContent retval = null;
			
			for (SharedContent sharedContent : mSharedContentList) {
				if (sharedContent instanceof FileTransferSharedContent &&
					((FileTransferSharedContent) sharedContent).requestId == requestId) {
					retval = (FileTransferSharedContent) sharedContent;
					break;
				}
			}
			
			return retval;
		}
		
		/**
		 * Linear search by transfer id; returns the first match or null. Pages whose id is still
		 * -1 match a broadcast that lacks the extra.
		 */
		public FileTransferSharedContent getFileTransferSharedContentForFileId(int fileTransferId) {
			FileTransferSharedContent retval = null;
			
			for (SharedContent sharedContent : mSharedContentList) {
				if (sharedContent instanceof FileTransferSharedContent &&
					((FileTransferSharedContent) sharedContent).fileTransferId == fileTransferId) {
					retval = (FileTransferSharedContent) sharedContent;
					break;
				}
			}
			
			return retval;
		}

		@Override
		public int getCount() {
			return mSharedContentList.size();
		}
		
		/**
		 * Returns the page's index when its view is still in the list, or POSITION_NONE so the
		 * pager drops views whose content is gone.
		 */
		@Override
		public int getItemPosition(Object object) {
			int pos = 0;
			int retval = POSITION_NONE;
			
			for (SharedContent sharedContent : mSharedContentList) {
				if (sharedContent.view == object) {
					retval = pos;
					break;
				}
				
				pos++;
			}
			
			return retval;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}
		
		@Override
        public Object instantiateItem(ViewGroup container, int position) {
			Log.v(TAG, "instantiateItem: " + position + ", pager.count: " + container.getChildCount());
			
			View view = null;
			
			// A position beyond the list returns null without adding anything.
			if (position < mSharedContentList.size()) {
				SharedContent sharedContent = mSharedContentList.get(position);
				sharedContent.createView(mInflater, container);
				container.addView(sharedContent.view);
				view = sharedContent.view;
			}
			
            return view;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			// The pager's current page, kept so isCurrentItem can tell whether a page is on
			// screen.
			mCurrentPosition = position;
		}

		/**
		 * Used by geolocation and vCard pages to open received content automatically only when
		 * that page is on screen.
		 */
		public boolean isCurrentItem(SharedContent content) {
			return ((mCurrentPosition != -1) && (mSharedContentList.indexOf(content) == mCurrentPosition));
		}
		
		@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
			Log.v(TAG, "destroyItem: " + position + ", pager.count: " + container.getChildCount());
			container.removeView((View) object);
			// Releases the page's view references but keeps its transfer state, so instantiateItem
			// can build the view again later.
			mSharedContentList.get(position).releaseViews();
        }

		@Override
		public void onClick(View v) {
			// A tap on a page toggles the call buttons and the share controls.
			toggleButtons();					
		}
	}
	
	/**
	 * Base for one share page. createView inflates the view and calls bindViews, which caches
	 * subviews and calls refreshView; refreshView copies state into the views; releaseViews drops
	 * the view references when the pager destroys the page.
	 */
	protected static abstract class SharedContent {
		public SharedContentPagerAdapter mAdapter = null;
		public InCallShareFragment mFragment = null;
		protected View view = null;
		
		protected SharedContent(InCallShareFragment fragment, SharedContentPagerAdapter adapter) {
			mAdapter = adapter;
			mFragment = fragment;
		}
		
		protected abstract boolean isActive();
		protected abstract void cancel();
		protected abstract void createView(LayoutInflater inflater, ViewGroup container);
		
		protected abstract void bindViews();
		protected abstract void refreshView();
		protected abstract void releaseViews();
	}
	
	/**
	 * A share carried by a file transfer. Status begins at INVITING for outgoing shares or
	 * PROGRESS for accepted incoming ones, and broadcasts move it to the other states. Every
	 * status change calls refreshView, which does nothing while no view exists.
	 */
	protected static abstract class FileTransferSharedContent extends SharedContent {
		public enum Status { INVITING, REJECTED, PROGRESS, FINISHED, CANCELED, ERROR }
		
		public Status status = Status.INVITING;
		public boolean pushRequest = true;
		public boolean incoming = false;
		public long requestId = -1;
		public int fileTransferId = -1;
		public int fileTransferApp = InstantMessagingAdapter.FGIMC_FILE_APP_IN_CALL_SHARE;
		public String filePath = null;
		public int fileType = -1;
		public long fileSize = 0;
		public long bytesTransfered = 0;
		
		protected View statusContainer = null;
		protected ProgressBar progressBar = null;
		protected TextView statusText = null;
		
		protected FileTransferSharedContent(InCallShareFragment fragment, SharedContentPagerAdapter adapter) {
			super(fragment, adapter);
		}
		
		@Override
		protected boolean isActive() {
			// Only inviting or in-progress transfers count as active, so cancelActiveTransfers and
			// the cancel button affect nothing else.
			return (status == Status.INVITING) || (status == Status.PROGRESS);
		}
		
		@Override
		protected void cancel() {
			// Marks the page canceled before asking the messaging layer to cancel, using the
			// transfer id known at this time.
			status = Status.CANCELED;
			InstantMessagingIntents.fileTransferCancel(mFragment.getActivity(), fileTransferId, -1, fileTransferApp);
			refreshView();
		}
		
		public boolean isReceivingFile() {
			// True when the remote side pushes to us (push and incoming) or when we pulled from
			// them (pull and outgoing). A pull that the remote side sent us is false, since we are
			// the sender.
			return (pushRequest && incoming) || (! pushRequest && ! incoming);
		}
		
		protected void setError() {
			status = Status.ERROR;
			refreshView();
		}
		
		protected void markInProgress() {
			status = Status.PROGRESS;
			refreshView();
		}
		
		protected void markRejected() {
			status = Status.REJECTED;
			refreshView();
		}
		
		protected void markFinished() {
			status = Status.FINISHED;
			refreshView();
		}
		
		protected void onGeolocationReceived(Geolocation geolocation) {
			status = Status.FINISHED;
			refreshView();
		}
		
		protected void updateBytesTransferred(int nBytes) {
			bytesTransfered = nBytes;
			refreshView();
		}
		
		protected void onCancelConfirmed() {
			status = Status.CANCELED;
			refreshView();
		}
		
		protected void onCanceledRemotely() {
			status = Status.CANCELED;
			refreshView();			
		}
		
		@Override
		protected void bindViews() {
			// Taps on the page root go to the adapter, which toggles the buttons.
			InstrumentationCallbacks.setOnClickListenerCalled(view, mAdapter);
			statusContainer = view.findViewById(R.id.statusAndProgress);
			progressBar = (ProgressBar) view.findViewById(R.id.progress);
			statusText = (TextView) view.findViewById(R.id.status);		
			refreshView();
		}
		
		@Override
		protected void refreshView() {
			if (view != null) {
				int progressVal = 0;
				
				// Percent with a clamp at 100; for example, 500,000 of 2,000,000 bytes gives 25. A
				// zero fileSize, as for a pull request, leaves the bar at 0.
				if (fileSize > 0) {
					progressVal = Math.round(100.0f * bytesTransfered / fileSize);
					if (progressVal > 100) {
						progressVal = 100;
					}
				}

				progressBar.setProgress(progressVal);
				
				statusContainer.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				
				switch (status) {
				case INVITING:
					statusText.setText(R.string.in_call_share_status_inviting);
					break;
				case REJECTED:
					statusText.setText(R.string.in_call_share_status_rejected);
					progressBar.setVisibility(View.INVISIBLE);					
					break;
				case PROGRESS:
					// With a known size, the text shows percent and total size; without one, it
					// shows whether the file is being received or sent.
					if (fileSize > 0) {
						statusText.setText(mFragment.getResources().getString(R.string.in_call_share_status_progress,
								progressVal + "%", NorlerelUtils.getFileSizeForDisplay(fileSize)));
					} else {
						statusText.setText(isReceivingFile() ? R.string.in_call_share_status_receiving : R.string.in_call_share_status_sending);
					}
					break;
				case FINISHED:
					// A finished transfer hides the whole status row, leaving only the content.
					statusContainer.setVisibility(View.INVISIBLE);
					break;
				case CANCELED:
					statusText.setText(R.string.in_call_share_status_canceled);
					break;
				case ERROR:
					statusText.setText(R.string.in_call_share_status_error);
					break;
				}
			}
		}
		
		@Override
		protected void releaseViews() {
			view = null;
			statusContainer = null;
			progressBar = null;
			statusText = null;
		}
	}

	
	protected static class ImageSharedContent extends FileTransferSharedContent {
		protected ImageView imageView = null;
		
		/**
		 * Shared by all image pages and built once: RGB_565 bitmaps, no memory or disc cache, and
		 * EXIF orientation applied.
		 */
		protected static DisplayImageOptions displayOptions = null;
		
		protected ImageSharedContent(InCallShareFragment fragment, SharedContentPagerAdapter adapter) {
			super(fragment, adapter);
			fileTransferApp = InstantMessagingAdapter.FGIMC_FILE_APP_IN_CALL_SHARE;
			
			if (displayOptions == null) {
				displayOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(false)
					.cacheOnDisc(false)
					.considerExifParams(true)
					.build();
			}
		}
		
		@Override
		protected void createView(LayoutInflater inflater, ViewGroup container) {
			view = inflater.inflate(R.layout.on_call_share_img_page, container, false);
			// imageView must be set before bindViews, because bindViews calls refreshView, which
			// reads it. Clearing the drawable lets refreshView start the load.
			imageView = (ImageView) view.findViewById(R.id.image);
			InstrumentationCallbacks.setOnClickListenerCalled(imageView, mAdapter);
			imageView.setImageDrawable(null);
			
			bindViews();
		}
		
		@Override
		protected void refreshView() {
			if (view != null) {
				super.refreshView();
				
				// Outgoing images load at once from the local path; incoming ones load only after
				// the transfer finishes. The drawable check keeps the image from being loaded more
				// than once per view.
				if (imageView.getDrawable() == null &&
					(! incoming || incoming && (status == Status.FINISHED))) {
					ImageLoader.getInstance().displayImage("file://" + filePath, imageView, displayOptions);
				}
			}
		}
		
		@Override
		protected void releaseViews() {
			super.releaseViews();
			imageView = null;
		}
	}
	
	/**
	 * A location page. Tapping the image opens the map for this location along with every other
	 * location shared in the call.
	 */
	protected static class GeoSharedContent extends FileTransferSharedContent implements View.OnClickListener {
		protected Geolocation geolocation = null;
		protected ImageView imageView = null;
		protected TextView titleView = null;
		protected TextView textView = null;
		
		protected GeoSharedContent(InCallShareFragment fragment, SharedContentPagerAdapter adapter) {
			super(fragment, adapter);
			fileTransferApp = InstantMessagingAdapter.FGIMC_FILE_APP_IN_CALL_SHARE;
		}
		
		@Override
		protected void onGeolocationReceived(Geolocation geolocation) {
			super.onGeolocationReceived(geolocation);
			
			this.geolocation = geolocation;
			
			updateText();
			
			if (isReceivingFile()) {
				if (mAdapter.isCurrentItem(this)) {
					imageView.performClick();
				}
			}
		}
		
		@Override
		protected void createView(LayoutInflater inflater, ViewGroup container) {
			view = inflater.inflate(R.layout.on_call_share_geo_page, container, false);
			imageView = (ImageView) view.findViewById(R.id.image);
			InstrumentationCallbacks.setOnClickListenerCalled(imageView, this);

			titleView = (TextView) view.findViewById(R.id.title);
			textView = (TextView) view.findViewById(R.id.text);
			updateText();
			
			bindViews();
		}
		
		/**
		 * Label and text are joined as available: both give "label, text", label only gives the
		 * label, and text only gives "Current location: text". A null location gives an empty
		 * string.
		 */
		protected String describeLocation(Geolocation geolocation) {
			if (geolocation != null) {
				if (TextUtils.isEmpty(geolocation.getLabel())) {
					if (TextUtils.isEmpty(geolocation.getText())) {
						return "Current location";
					} else {
						return "Current location: " + geolocation.getText();
					}
				} else {
					if (TextUtils.isEmpty(geolocation.getText())) {
						return geolocation.getLabel();
					} else {
						return geolocation.getLabel() + ", " + geolocation.getText();
					}
				}
			}

			return "";
		}
		
		protected void updateText() {
			// Received locations are titled with the remote name; our own are titled "Me:".
			if (isReceivingFile()) {
				titleView.setText(mFragment.mName + ":");
			} else {
				titleView.setText("Me:");
			}
			
			textView.setText(describeLocation(geolocation));
		}
		
		@Override
		protected void releaseViews() {
			super.releaseViews();
			imageView = null;
		}
	
		/**
		 * Collects locations from every geolocation page in the adapter, this one included, and
		 * skips pages that have no location yet.
		 */
		private ArrayList<Geolocation> getAllInCallGeolocations() {
			ArrayList<Geolocation> list = new ArrayList<Geolocation>(50);
			List<SharedContent> sharedContentList = mAdapter.getSharedContentList();
			
			for (SharedContent sharedContent : sharedContentList) {
				if (sharedContent instanceof GeoSharedContent) {
					GeoSharedContent geoSharedContent = (GeoSharedContent) sharedContent;
					if (geoSharedContent.geolocation != null) {
						list.add(geoSharedContent.geolocation);
					}
				}
			}
			
			return list;
		}
		
		@Override
		public void onClick(View v) {
		    // Does nothing until a location is known, such as while a pull request is still
		    // pending.
		    if (geolocation != null) {

				Intent i = new Intent(mFragment.getActivity(), GeolocShowOnMapActivity.class);
				i.putExtra("EXTRA_GEOLOCATION", geolocation);
		    	i.putParcelableArrayListExtra("EXTRA_GEOLOCATIONS", getAllInCallGeolocations());
				mFragment.startActivity(i);
		    }
		}
	}
	
	/**
	 * A contact card page. The title is the card's display name, and only received cards can be
	 * tapped to open.
	 */
	protected static class VCardSharedContent extends FileTransferSharedContent implements View.OnClickListener {
		protected ImageView imageView = null;
		protected TextView titleView = null;
		
		protected VCardSharedContent(InCallShareFragment fragment, SharedContentPagerAdapter adapter) {
			super(fragment, adapter);
			fileTransferApp = InstantMessagingAdapter.FGIMC_FILE_APP_IN_CALL_SHARE;
		}
		
		@Override
		protected void createView(LayoutInflater inflater, ViewGroup container) {
			view = inflater.inflate(R.layout.on_call_share_vcard_page, container, false);
			imageView = (ImageView) view.findViewById(R.id.image);
			
			// Only received cards get a click handler; sent cards are not tappable.
			if (incoming) {
				InstrumentationCallbacks.setOnClickListenerCalled(imageView, this);
			}
			
			titleView = (TextView) view.findViewById(R.id.title);
			updateTitle();
			
			bindViews();
		}
		
		protected void updateTitle() {
			titleView.setText(MingleUtils.VCard.getDisplayName(filePath, "UTF-8", "Unknown"));
		}
		
		@Override
		protected void markFinished() {
			super.markFinished();
			
			if (incoming) {
				updateTitle();
			}
			
			if (incoming && mAdapter.isCurrentItem(this)) {
				imageView.performClick();
			}
		}
		
		@Override
		protected void releaseViews() {
			super.releaseViews();
			imageView = null;
		}

		@Override
		public void onClick(View v) {
			// Opens the file with ACTION_VIEW and the MIME type derived from its path, leaving the
			// choice of viewer to the system.
			String type = NorlerelUtils.getFileMimeContentType(this.filePath);
			final File file = new File(this.filePath); 

			final Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), type);
			
			mFragment.startActivity(intent);
		}
	}
	
	/**
	 * Simple error alert. Title and message travel in the arguments bundle, so the dialog can be
	 * rebuilt from it.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private static final String TITLE = "TITLE";
		private static final String MESSAGE = "MESSAGE";
		
		public static void createAndShow(FragmentManager fm, String title, String message) {
			DialogFragment dialog = new ErrorDialogFragment();
			Bundle args = new Bundle();
			args.putString(TITLE, title);
			args.putString(MESSAGE, message);
			dialog.setArguments(args);
			dialog.show(fm, "ErrorDialogFragment");
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			String title = args.getString(TITLE);
			String message = args.getString(MESSAGE);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null);
			
			return builder.create();
		}
	}
	
	public static class InCallShareChildFragment extends DialogFragment {

		/**
		 * Finds the share fragment by its container id in this dialog's fragment manager. Returns
		 * null when that fragment is missing or of another type.
		 */
		protected InCallShareFragment getInCallShareFragment() {
			Fragment parent = getFragmentManager().findFragmentById(R.id.inCallShareFragment);
			
			if (parent != null && parent instanceof InCallShareFragment) {
				return (InCallShareFragment) parent;
			}
			return null;
		}
	}
	
	/**
	 * Deferred "show the accept dialog" action. The transfer id is kept so
	 * removeOnResumeIncomingFileRunnable can drop it when the transfer is canceled.
	 */
	private class IncomingFileRunnable implements Runnable {
		int fileTransferApp;
		int transferId;
		String filePath;		
		FileInfo fileInfo;
		boolean receivingRequest;
		
		IncomingFileRunnable(int fileTransferApp, int transferId, String filePath, FileInfo fileInfo, boolean receivingRequest) {
			this.fileTransferApp = fileTransferApp;
			this.transferId = transferId;
			this.filePath = filePath;
			this.fileInfo = fileInfo;
			this.receivingRequest = receivingRequest;
		}
		
		@Override
		public void run() {
			// a location has no file, so it is no whisper or shout clip
			if (FgVoIP.getInstance().featureCallEarlyActions() && filePath != null) {
			// With the early-actions feature on and a file path present, paths containing
			// "Whisper_" or "Shout_" get no dialog. Every other request, including a location with
			// no file, shows the dialog.
			boolean isWhisper = filePath.contains("Whisper_");	
			boolean isShout = filePath.contains("Shout_");	
			
				if(!isWhisper&&!isShout){
				IncomingFileDialogFragment.createAndShow(getFragmentManager(), fileTransferApp, transferId, filePath, fileInfo.eFileType, fileInfo.nFileSize, receivingRequest);
				}
			} else
			IncomingFileDialogFragment.createAndShow(getFragmentManager(), fileTransferApp, transferId, filePath, fileInfo.eFileType, fileInfo.nFileSize, receivingRequest);

		}
	}
	
	/**
	 * Accept or decline dialog for one incoming transfer. The tag carries the transfer id so
	 * cancelDialog can find this exact dialog again.
	 */
	public static class IncomingFileDialogFragment extends InCallShareChildFragment {
		private static final String FT_APP = "FT_APP";
		private static final String FT_ID = "FT_ID";
		private static final String FILE_PATH = "FILE_PATH";
		private static final String FILE_TYPE = "FILE_TYPE";
		private static final String FILE_SIZE = "FILE_SIZE";
		private static final String RECEIVING_REQ = "RECEIVING_REQ";
		
		public static void createAndShow(FragmentManager fm, int ftApp, int ftId, String filePath, int fileType, long fileSize, boolean receivingRequest) {
			DialogFragment dialog = new IncomingFileDialogFragment();
			Bundle args = new Bundle();
			args.putInt(FT_APP, ftApp);
			args.putInt(FT_ID, ftId);
			args.putString(FILE_PATH, filePath);
			args.putInt(FILE_TYPE, fileType);
			args.putLong(FILE_SIZE, fileSize);
			args.putBoolean(RECEIVING_REQ, receivingRequest);
			dialog.setArguments(args);
			dialog.show(fm, "IncomingFileDialogFragment-" + ftId);
		}
		
		public static void cancelDialog(FragmentManager fm, int fileTransferId) {
			// dismissAllowingStateLoss lets the dialog be dismissed from a broadcast even after
			// the activity state has been saved.
			IncomingFileDialogFragment incomingFileDialogFragment = (IncomingFileDialogFragment) fm.findFragmentByTag("IncomingFileDialogFragment-" + fileTransferId);
			
			if (incomingFileDialogFragment != null) {
				incomingFileDialogFragment.dismissAllowingStateLoss();
			}
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			final int ftApp = args.getInt(FT_APP);
			final int ftId = args.getInt(FT_ID);
			final String filePath = args.getString(FILE_PATH);
			final int fileType = args.getInt(FILE_TYPE);
			final long fileSize = args.getLong(FILE_SIZE);
			final boolean receivingRequest = args.getBoolean(RECEIVING_REQ);
			int positiveButtonText = R.string.accept;
			int negativeButtonText = R.string.decline;
			
			final InCallShareFragment shareFragment = getInCallShareFragment();
			
			AlertDialog.Builder builder;
			if(getResources().getBoolean(R.bool.apply_white_theme_for_dialog))
				builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
			else
				builder = new AlertDialog.Builder(getActivity());

			// A location pull from the remote side asks Allow/Deny; a location push, a vCard or an
			// image asks Accept/Decline. Only the image dialog shows the file size.
			if (ftApp == InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE) {
				if (! receivingRequest) {
					builder.setTitle(R.string.in_call_share_incoming_geo_dialog_title);
				} else {
					builder.setTitle(R.string.in_call_share_incoming_geopull_dialog_title);
					positiveButtonText = R.string.allow;
					negativeButtonText = R.string.deny;
				}
			} else if (fileType == InstantMessagingAdapter.FGIMC_FILE_TYPE_VCARD) {
				builder.setTitle(R.string.in_call_share_incoming_vcard_dialog_title);
			} else {
				builder.setTitle(R.string.in_call_share_incoming_img_dialog_title)
					.setMessage(getResources().getString(R.string.in_call_share_incoming_img_dialog_message, NorlerelUtils.getFileSizeForDisplay(fileSize)));
			}
			
			builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Accepting adds the page, flips the share area in and accepts the transfer;
					// declining only sends the reject.
					shareFragment.addIncomingSharedContent(ftApp, ftId, filePath, fileType, fileSize, receivingRequest);
				}
			}).setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					shareFragment.rejectIncomingFile(ftApp, ftId);
				}
			});
			
			return builder.create();
		}		
	}
	
	/**
	 * Only requests whose sender URI resolves to the current call's number are handled. During a
	 * hold on either side they are rejected at once; otherwise the dialog waits until the fragment
	 * is resumed and the alert tone starts now.
	 */
	protected void onIncomingFileRequest(int ftApp, int ftId, String senderUri, String filePath, FileInfo fileInfo, boolean receivingRequest) {
		String senderNumber = MingleUtils.Number.extractNumberFromUri(senderUri);
		String remoteNumber = mPhoneNumber;
		
		if (senderNumber != null && senderNumber.equals(remoteNumber)) {
			if (mOurOnHoldFlag || mTheirOnHoldFlag) {
				InstantMessagingIntents.fileTransferRejectIncoming(getActivity(), ftId, -1, ftApp);
			} else {
				execRunnableWhenResumed(new IncomingFileRunnable(ftApp, ftId, filePath, fileInfo, receivingRequest));
				
				CallNotifier.getInstance().startPlayingAlertTone();
			}
		}
	}
	
	/**
	 * Builds the page for an accepted incoming transfer in PROGRESS, shows it as the last page and
	 * then accepts the transfer. For locations, pushRequest is the inverse of receivingRequest, so
	 * a remote pull makes us the sending side.
	 */
	protected void addIncomingSharedContent(int ftApp, int ftId, String filePath, int fileType, long fileSize, boolean receivingRequest) {
		FileTransferSharedContent sharedContent = null;
		
		if (ftApp == InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE) {
			GeoSharedContent geoSharedContent = new GeoSharedContent(this, mSharedContentAdapter);
			geoSharedContent.fileTransferApp = ftApp;
			geoSharedContent.status = FileTransferSharedContent.Status.PROGRESS;
			geoSharedContent.pushRequest = ! receivingRequest;
			geoSharedContent.incoming = true;
			geoSharedContent.filePath = filePath;
			geoSharedContent.fileType = fileType;
			geoSharedContent.fileTransferId = ftId;
			geoSharedContent.fileSize = fileSize;
			geoSharedContent.bytesTransfered = 0;
			sharedContent = geoSharedContent;
		} else if (fileType == InstantMessagingAdapter.FGIMC_FILE_TYPE_VCARD) {
			VCardSharedContent vcardSharedContent = new VCardSharedContent(this, mSharedContentAdapter);
			vcardSharedContent.fileTransferApp = ftApp;
			vcardSharedContent.status = FileTransferSharedContent.Status.PROGRESS;
			vcardSharedContent.pushRequest = true;
			vcardSharedContent.incoming = true;
			vcardSharedContent.filePath = filePath;
			vcardSharedContent.fileType = fileType;
			vcardSharedContent.fileTransferId = ftId;
			vcardSharedContent.fileSize = fileSize;
			vcardSharedContent.bytesTransfered = 0;
			sharedContent = vcardSharedContent;
		} else {
			ImageSharedContent imageSharedContent = new ImageSharedContent(this, mSharedContentAdapter);
			imageSharedContent.fileTransferApp = ftApp;
			imageSharedContent.status = FileTransferSharedContent.Status.PROGRESS;
			imageSharedContent.pushRequest = true;
			imageSharedContent.incoming = true;
			imageSharedContent.filePath = filePath;
			imageSharedContent.fileType = fileType;
			imageSharedContent.fileTransferId = ftId;
			imageSharedContent.fileSize = fileSize;
			imageSharedContent.bytesTransfered = 0;
			sharedContent = imageSharedContent;
		}

		setShareContentViewsVisible(true, false);
		
		mSharedContentAdapter.add(sharedContent);
		mViewPager.setCurrentItem(mSharedContentAdapter.getCount() - 1, true);
		InstantMessagingIntents.fileTransferAcceptIncoming(getActivity(), ftId, -1, ftApp);
	}
	
	protected void rejectIncomingFile(int ftApp, int ftId) {
		InstantMessagingIntents.fileTransferRejectIncoming(getActivity(), ftId, -1, ftApp);
	}
	
	private void startFileChooser() {
		// The result comes back in onActivityResult under ACTIVITY_RESULT_FILE_CHOOSER.
		startActivityForResult(FileChooserActivity.getFileChooserIntent(getActivity(), 0, mIsVideoCall), ACTIVITY_RESULT_FILE_CHOOSER);
	}
	
	protected void shareImageFile(String path) {
		// Files that do not exist are skipped without any message.
		File file = new File(path);
		
		if (file.exists()) {
			ImageSharedContent sharedContent = new ImageSharedContent(this, mSharedContentAdapter);
			sharedContent.fileTransferApp = InstantMessagingAdapter.FGIMC_FILE_APP_IN_CALL_SHARE;
			sharedContent.status = FileTransferSharedContent.Status.INVITING;
			sharedContent.pushRequest = true;
			sharedContent.incoming = false;
			sharedContent.filePath = path;
			// The current time in milliseconds serves as the request id that pairs later
			// broadcasts with this page until a transfer id arrives.
			sharedContent.requestId = System.currentTimeMillis();
			sharedContent.fileTransferId = -1;
			sharedContent.fileSize = file.length();
			sharedContent.bytesTransfered = 0;
			
			setShareContentViewsVisible(true, false);
			
			mSharedContentAdapter.add(sharedContent);
			mViewPager.setCurrentItem(mSharedContentAdapter.getCount() - 1, true);
			
			ArrayList<String> list = new ArrayList<String>(1);
			list.add(mPhoneNumber);
			InstantMessagingIntents.fileTransferRequest(getActivity(), sharedContent.requestId, mPhoneNumber, path, list, -1, sharedContent.fileTransferApp);
		}
	}
	
	private void startGeolocChooser() {
		startActivityForResult(GeolocSelectActivity.getChooserIntent(getActivity(), null, mPhoneNumber, false, null), ACTIVITY_RESULT_GEOLOC_CHOOSER);
	}
	
	/**
	 * A chosen location becomes a push request whose size is the byte length of its XML form,
	 * which drives the progress percentage. With no location and pull selected, it becomes a pull
	 * request with no size and no location until the remote side answers.
	 */
	public void onGeolocationChosen(Geolocation geolocation, boolean pullSelected) {
		GeoSharedContent sharedContent = null;
		Log.d(TAG, "onGeolocationChosen: " + geolocation + ", pullSelected: " + pullSelected);

		if (geolocation != null) {
			byte[] geoData = geolocation.toGeolocationPushPullXml().getBytes();
			
			sharedContent = new GeoSharedContent(this, mSharedContentAdapter);
			sharedContent.fileTransferApp = InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE;
			sharedContent.geolocation = geolocation;
			sharedContent.status = FileTransferSharedContent.Status.INVITING;
			sharedContent.pushRequest = true;
			sharedContent.incoming = false;
			sharedContent.filePath = null;
			sharedContent.requestId = System.currentTimeMillis();
			sharedContent.fileTransferId = -1;
			sharedContent.fileSize = geoData.length;
			sharedContent.bytesTransfered = 0;
			
			ArrayList<String> list = new ArrayList<String>(1);
			list.add(mPhoneNumber);
			InstantMessagingIntents.geolocationPushRequest(getActivity(), sharedContent.requestId, geolocation, null, mPhoneNumber, false);
		} else if (pullSelected) {
			sharedContent = new GeoSharedContent(this, mSharedContentAdapter);
			sharedContent.fileTransferApp = InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE;
			sharedContent.geolocation = null;
			sharedContent.status = FileTransferSharedContent.Status.INVITING;
			sharedContent.pushRequest = false;
			sharedContent.incoming = false;
			sharedContent.filePath = null;
			sharedContent.requestId = System.currentTimeMillis();
			sharedContent.fileTransferId = -1;
			sharedContent.bytesTransfered = 0;
			
			InstantMessagingIntents.geolocationPullRequest(getActivity(), sharedContent.requestId, null, mPhoneNumber);
		}
		
		setShareContentViewsVisible(true, false);
		
		mSharedContentAdapter.add(sharedContent);
		mViewPager.setCurrentItem(mSharedContentAdapter.getCount() - 1, true);
	}
	
	private void startVCardChooser() {
		startActivityForResult(VCardContactChooserActivity.getVCardContactIntent(getActivity()), ACTIVITY_RESULT_VCARD_CHOOSER);
	}
	
	protected void shareVCardFile(String path) {
		File file = new File(path);
		
		if (file.exists()) {
			VCardSharedContent sharedContent = new VCardSharedContent(this, mSharedContentAdapter);
			sharedContent.fileTransferApp = InstantMessagingAdapter.FGIMC_FILE_APP_IN_CALL_SHARE;
			sharedContent.status = FileTransferSharedContent.Status.INVITING;
			sharedContent.pushRequest = true;
			sharedContent.incoming = false;
			sharedContent.filePath = path;
			sharedContent.fileType = InstantMessagingAdapter.FGIMC_FILE_TYPE_VCARD;
			sharedContent.requestId = System.currentTimeMillis();
			sharedContent.fileTransferId = -1;
			sharedContent.fileSize = file.length();
			sharedContent.bytesTransfered = 0;
			
			setShareContentViewsVisible(true, false);
			
			mSharedContentAdapter.add(sharedContent);
			mViewPager.setCurrentItem(mSharedContentAdapter.getCount() - 1, true);
			
			ArrayList<String> list = new ArrayList<String>(1);
			list.add(mPhoneNumber);
			InstantMessagingIntents.fileTransferRequest(getActivity(), sharedContent.requestId, null, sharedContent.filePath, list, sharedContent.fileType, sharedContent.fileTransferApp);		
		}
	}
	
	/**
	 * Cancels every inviting or in-progress page. Finished, failed and canceled pages are left as
	 * they are, and no page is removed.
	 */
	protected void cancelActiveTransfers() {
		if (mSharedContentAdapter != null) {
			for (SharedContent sharedContent : mSharedContentAdapter.getSharedContentList()) {
				if (sharedContent.isActive()) {
					sharedContent.cancel();
				}
			}
		}
	}
}
