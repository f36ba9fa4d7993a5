/*
 * Hosts the main screen: an action bar with three or four tabs (contacts, call log, messages and,
 * when visual voice mail is enabled, voice mail) kept in step with a ViewPager of fragments.
 * onCreate sends the user to login when no server account exists. Otherwise it builds the tabs,
 * starts services, registers a private broadcast receiver and may request a server login. onResume
 * then asks once for VPN consent, refreshes presence and the status line, and either starts
 * activation or checks crash dumps and push registration. Broadcasts and the options menu drive
 * login, logout, exit and the return to an active call, while the VPN consent result comes back
 * through onActivityResult under request code 0.
 */
package com.norlerel.android.rcs.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.ActivityIntents;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.HelpTopicListActivity;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoip.TestUtils;
import com.mirilor.mobile.android.fgvoipcommon.CallService;
import com.norlerel.android.activity.ActivationActivity;
import com.norlerel.android.activity.PreferenceMainActivity;
import com.norlerel.android.activity.PreferenceQuickActivity;
import com.norlerel.android.common.CallManager;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleOptions;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.NativeCrashManager;
import com.norlerel.android.common.SpiritWrapper;
import com.norlerel.android.common.VpnWrapper;
import com.norlerel.android.fragments.CallLogListFragment;
import com.norlerel.android.fragments.ContactsListFragment;
import com.norlerel.android.fragments.VoiceMailCallLogListFragment;
import com.norlerel.android.gcm.GcmClient;
import com.norlerel.android.messaging.orig.ConversationsFragment;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.android.vpn.StrongSwanProxy;
import com.norlerel.androidui.activity.AudioVideoMailIncoming;
import com.norlerel.androidui.utils.SIPError;

import java.io.File;

@SuppressLint("NewApi")
public class MainTabActivity extends AppCompatActivity {
	private static final int PICK_CONTACTS = 100;
	/**
	 * Request code for the default messaging app prompt in onCreate; onActivityResult only acts on
	 * code 0, so this result goes no further than the superclass.
	 */
	private static final int REQUEST_CHANGE_DEFAULT_SMS_APP = 1;
	
	private ViewPager mViewPager;
	private ActionBar mActionBar;

	/**
	 * Created in onCreate; onDestroy uses it to drop any pending handleReturnToCall, and the null
	 * check there covers the path where onCreate went to login before creating it.
	 */
	private Handler mStateHandler;
  
  private FgVoIPIntentsReceiver mFgVoIPIntentsReceiver;
  /**
   * Set when a voice mail notification arrives or a new intent selects tab index 3; readers use
   * isVoiceMailIntent() and clear it with resetVoiceMailIntent().
   */
  public boolean isVoiceMailIntent;
  /**
   * Last count from a voice mail notification, shown as the badge on tab 3.
   */
  private int noOfNewVoiceMails;
  
  
  public static String ACTIVE_TAB = "activeTab";
  private final String TAG = "MainTabActivity";
  
  private MingleOptions mMingleOptions = null;
  /**
   * Presence value seen when the menu was last built; onResume compares it with the stored option
   * to decide whether the menu icon must be redrawn.
   */
  private boolean mMyPresenceAvailability = false;
  private GcmClient mGcmClient = null;
  
  /**
   * Instance field not written to the saved state, so the VPN consent check in onResume runs once
   * per activity instance, and again after the activity is recreated.
   */
  private boolean mVPNDialogFinished = false;

  // AppDynamics build marker.
  static {
    // Sets the build identifier flag to true the first time the class loads; any Throwable is
    // swallowed, so a failure here does not stop class loading.
    try {
      if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
        BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
      }
    } catch (Throwable e) {
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
  	super.onSaveInstanceState(outState);

  	// Store away the currently selected tab.
  	outState.putInt("MainTabExtras.ExtraSelectedTabIndex",
  			getSupportActionBar().getSelectedNavigationIndex());
  }
  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
	  super.onCreate(savedInstanceState);

	  // Without a server account the login screen starts and this activity finishes, leaving the
	  // fields below unset; finishing inside onCreate skips onStart and onResume, and onDestroy
	  // guards its fields against null.
	  if (!FgVoIP.getInstance().isServerAccountCreated()) {
      // The server account is not created, go to login.
	    startActivity(FgVoIP.getInstance().getLoginActivityIntent());
      finish();
    }
	  else {
      super.setContentView(R.layout.main_tab_activity);

      mMingleOptions = MingleOptions.getInstance();
      mMyPresenceAvailability = mMingleOptions.getMyPresenceAvailability(this);
      mStateHandler = new Handler();
      // Adjusts the media settings on every onCreate before the pager is built; see
      // forceLowerFramerValues for the exact values it looks for.
      forceLowerFramerValues();
      Log.i(TAG, TAG + " onCreate()");
        
      
          // The tabs and pager are set up before services start, but the adapter itself is
          // attached later in a runnable posted to the pager.
          setUpViewPager(savedInstanceState);
          FgVoIP.getInstance().startServices();
          // Register for global application messages
          IntentFilter fgVoIPIntentsReceiverFilter  = new IntentFilter();
              fgVoIPIntentsReceiverFilter.addAction("IntentActions.ActionExit");
              fgVoIPIntentsReceiverFilter.addAction("MainTabActions.LoginStatusChanged");
              fgVoIPIntentsReceiverFilter.addAction("ActivationActions.ActionRefreshAfterProvisioning");
              fgVoIPIntentsReceiverFilter.addAction("MainTabActions.ActionStopActivityIncomingCall");
              fgVoIPIntentsReceiverFilter.addAction("MainTabActions.ActionStopActivityMainInherits");
              fgVoIPIntentsReceiverFilter.addAction("MainTabActions.ActionStopActivityCallInitiated");
          // Notifications
              fgVoIPIntentsReceiverFilter.addAction("MainTabActions.NotificationVvmIntent");
          mFgVoIPIntentsReceiver = new FgVoIPIntentsReceiver();
          // Registered through MingleUtils.registerPrivateReceiver and released in onDestroy with
          // unregisterReceiver.
          MingleUtils.registerPrivateReceiver(this, mFgVoIPIntentsReceiver, fgVoIPIntentsReceiverFilter);
          // While CallService is not running the status line says logging in; the
          // LoginStatusChanged broadcast later replaces that text.
          if (!CallService.isServiceActive())
            FgVoIP.getInstance().setStatusBarMessage(getSupportActionBar(), 1, getString(R.string.status_message_logging_in));
          // A login request goes to CallService only when activation is current; otherwise
          // onResume starts activation through startActivationIfNeccessary.
          if (!FgVoIP.getInstance().activationNeedsUpdate()) {
            Intent loginIntent = new Intent(this, CallService.class);
              loginIntent.setAction("com.mirilor.mobile.android.voip.LoginToServerReq");
              startService(loginIntent);
          }
          // Only a launch with this action on KitKat or later asks to become the default messaging
          // app; the system screen returns under REQUEST_CHANGE_DEFAULT_SMS_APP.
          if("com.norlerel.action.ACTION_LAUNCH_MAIN_TAB_DEFAULT_MESSAGING_APP".equals(getIntent().getAction()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
          {
              String packageName = getPackageName();

              // Ask the user to make this app the default messaging app.
              Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
              intent.putExtra("package", packageName);
              startActivityForResult(intent, REQUEST_CHANGE_DEFAULT_SMS_APP);
          }
          SpiritWrapper.getInstance().createTSMFactory(this);

      }
  }

  @Override
  public void onResume(){
	  InstrumentationCallbacks.onResumeCalled(this);
    super.onResume();
    Log.d(TAG, TAG + " onResume()");

    // Ask for VPN permission once.
    if (VpnWrapper.getInstance().isVPNPresent())
    {
        if(!mVPNDialogFinished)
        {
            startVpnService();
            mVPNDialogFinished = true;
        }
    }

    // When the stored presence has changed, for example from the presence screen opened by the
    // menu, supportInvalidateOptionsMenu rebuilds the menu and onPrepareOptionsMenu picks the
    // green or red icon.
    boolean myPresenceAvailability = mMingleOptions.getMyPresenceAvailability(this);
    if(myPresenceAvailability != mMyPresenceAvailability) {
      mMyPresenceAvailability = myPresenceAvailability;
      supportInvalidateOptionsMenu();
    }
    
    // AddCall display
    displayAddCallInfo(getIntent());
    
    // The crash manager, native crash dumps and push registration only run when this call started
    // no activation screen.
    if (!startActivationIfNeccessary()) {
      FgVoIP.getInstance().registerCrashManager(this);
      checkForNativeCrashes();

      gcmTestRegister();
    }
  }

  
  @Override
  public void onStop() {
	  InstrumentationCallbacks.onStopCalled(this);
    Log.i(TAG, TAG + " onStop()");
    super.onStop();
  }

  @Override
  public void onDestroy() {
	  InstrumentationCallbacks.onDestroyCalled(this);
    Log.i(TAG, TAG + " onDestroy()");
    // Removes any queued handleReturnToCall so it cannot start the in-call screen after this
    // activity is gone.
    if (mStateHandler != null)
      mStateHandler.removeCallbacks(handleReturnToCall);

    // Null when onCreate went to login, because registration never happened on that path.
    if (mFgVoIPIntentsReceiver != null)
      unregisterReceiver(mFgVoIPIntentsReceiver);
    
	  super.onDestroy();
  }


  @Override
  public void onNewIntent(Intent intent){
    super.onNewIntent(intent);
    Log.i(TAG, TAG + " onNewIntent()");
    // AddCall display
    displayAddCallInfo(intent);
    
    // Lets an already running instance switch tabs from a new intent; the default keeps the
    // current tab. Example: an extra of 3 marks a voice mail intent and selects the Voice Mail
    // tab, which moves the pager through mTabListener.
    if (intent != null && intent.hasExtra("MainTabExtras.ExtraSelectedTabIndex")) {
    	int tabIndex = intent.getIntExtra("MainTabExtras.ExtraSelectedTabIndex", mActionBar.getSelectedNavigationIndex());
    	if(tabIndex==3)
              isVoiceMailIntent = true;
    	mActionBar.getTabAt(tabIndex).select();
    }
  }
  
  @Override
  public void onBackPressed() {
    // The superclass handles back first, which normally finishes the activity; if a call is still
    // in progress, the in-call screen is then started with the supplementary screen completed
    // action.
    super.onBackPressed();
    // Return back to InCall screen
    returnToInCallScreen();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_main, menu);

    // The return to call item is made visible only while a call is in progress;
    // supportInvalidateOptionsMenu rebuilds the menu whenever call or login state may have
    // changed.
    if(CallManager.isCallInProgress())
        menu.findItem(R.id.menu_return_to_call).setVisible(true);
        
    // The same item toggles login and logout; login() reads the current state again when it is
    // tapped.
    if(FgVoIP.getInstance().isLoggedToTheServer()) 
    	menu.findItem(R.id.menu_login).setTitle(getString(R.string.menu_logout));
    
    // Removing the presence item here is why onPrepareOptionsMenu checks for null before setting
    // its icon.
    if(!mMingleOptions.isPresenceSupported())
      menu.removeItem(R.id.menu_my_presence);
    // Mails and greetings are always hidden.
    menu.removeItem(R.id.menu_mails_and_greetings);
    return super.onCreateOptionsMenu(menu);
}
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Returning true keeps the menu shown; the icon follows the cached mMyPresenceAvailability
    // value.
    super.onPrepareOptionsMenu(menu);
    
    MenuItem item = menu.findItem(R.id.menu_my_presence);
    if(item != null)
      item.setIcon(mMyPresenceAvailability ?  R.drawable.rcs_availability_icon_green : R.drawable.rcs_availability_icon_red);
    
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each handled item returns true; unknown ids fall through to the superclass.
    int id = item.getItemId();
    
    if (id == R.id.menu_settings)
      displaySettings();
    else if (id == R.id.menu_return_to_call)
      returnToInCallScreen();
    else if (id == R.id.menu_login)
    	login();
    else if (id == R.id.menu_help)
    	displayHelp();
    else if (id == R.id.menu_exit)
    	exitApplication();
    else if (id == R.id.menu_my_presence)
      ActivityIntents.PresenceService.startMyPresenceActivity(this);
    else if (id == R.id.menu_mails_and_greetings)
      showReceivedMailsAndGreetings();
    else
      return super.onOptionsItemSelected(item);
    
    return true;
  }

  private void displaySettings() {
	  Intent intent = new Intent(this, PreferenceMainActivity.class);
	  startActivity(intent);
  }

  private void displayHelp() {
	  Intent intent = new Intent(this, HelpTopicListActivity.class);
	  startActivity(intent);
  }

  private void showReceivedMailsAndGreetings() {
    
    Intent intent = new Intent(this, AudioVideoMailIncoming.class);
    startActivity(intent);
    
  }

    /**
     * Toggles the server connection through CallService actions, setting the status line first;
     * when logged out and isLoginAttemptAllowed is false, nothing happens. The menu title changes
     * only once the LoginStatusChanged broadcast invalidates the menu.
     */
    private void login() {
  	  if (FgVoIP.getInstance().isLoggedToTheServer()) {
        FgVoIP.getInstance().setStatusBarMessage(getSupportActionBar(), 1, getString(R.string.status_message_logging_out));
        FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LogoutFromServerReq");
      } else {
        if (FgVoIP.getInstance().isLoginAttemptAllowed()) {
          FgVoIP.getInstance().setStatusBarMessage(getSupportActionBar(), 1, getString(R.string.status_message_logging_in));
          FgVoIP.getInstance().startCallService("com.mirilor.mobile.android.voip.LoginToServerReq");
        }
      }
  }
    
    /**
     * Used by the exit menu item and the ActionExit broadcast: the shared FgVoIP instance is told
     * to terminate, then this activity finishes.
     */
    private void exitApplication() {
    FgVoIP.getInstance().terminateApplication();
      finish();
    }
    
  /**
   * Starts the in-call screen from createInCallIntent if a call is still active when it runs;
   * onDestroy removes it from mStateHandler.
   */
  private Runnable handleReturnToCall = new Runnable() {

	@Override
	public void run() {
	    if (CallManager.isCallInProgress())
	    {
            Intent returnToCallIntent = FgVoIP.getInstance().createInCallIntent();
            startActivity(returnToCallIntent);
	    }
		
	}
  };

  /**
   * Unlike handleReturnToCall, builds its intent from the in-call activity class with the
   * supplementary screen completed action; with no call in progress it does nothing.
   */
  private void returnToInCallScreen() {
    if(CallManager.isCallInProgress())
    {
        Intent intent = new Intent(this, FgVoIP.getInstance().getInCallScreenActivityClass());
          intent.setAction("InCallActions.SupplementaryScreenCompleted");
          startActivity(intent);
    }
  }
 
  private void setUpViewPager(Bundle savedInstanceState)
  {  
	  Intent intent = getIntent();
	  // Tab choice order: saved state first, then the intent extra, then 0. Example: after
	  // rotation with Messages open the bundle holds 2, and the intent's value is ignored.
	  int firstTabToDisplay = 0;	// Default.
	  if (savedInstanceState != null) {
		  // Saved instance state.
		  firstTabToDisplay = savedInstanceState.getInt("MainTabExtras.ExtraSelectedTabIndex", 0);
	  }
	  else if (intent != null) {
		  // Tab index given in caller's intent.
		  firstTabToDisplay = intent.getIntExtra("MainTabExtras.ExtraSelectedTabIndex", 0);
	  }

	  mViewPager = (ViewPager) findViewById(R.id.pager);
    // The offscreen limit is one less than the page count, 3 of 4 or 2 of 3, so every tab's
    // fragment stays alive while swiping.
    if(FgVoIP.getInstance().featureVisualVoiceMailSupport())
        	mViewPager.setOffscreenPageLimit(3);
    else
        	mViewPager.setOffscreenPageLimit(2);
        
        // setOnPageChangeListener and setAdapter cause FragmentManagerImpl.enqueueAction() exception
        // if done directly from onCreate(). To avoid the exception, post this as a runnable.
	  mViewPager.post(new Runnable() {
			@Override
			public void run() {
				// Runs after the rest of this method, when mActionBar is set and the first tab
				// chosen, so it moves the pager to that tab once the adapter exists; false means
				// no scroll animation.
				mViewPager.setAdapter(new OurFragmentPagerAdapter(getSupportFragmentManager()));
				mViewPager.setOnPageChangeListener(mViewPagerListener);

				if (mViewPager.getCurrentItem() != mActionBar.getSelectedNavigationIndex())
					mViewPager.setCurrentItem(mActionBar.getSelectedNavigationIndex(), false);
			}

		});

	  // Assigned after the runnable is posted but before it runs, which the runnable relies on
	  // when it reads the selected index.
	  mActionBar = getSupportActionBar();
	  // Tell the ActionBar we want to use Tabs.
	  mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

	  // We don't want to show a title and icon for the tabs.
	  mActionBar.setDisplayShowHomeEnabled(false);
	  mActionBar.setDisplayShowTitleEnabled(false);
        
        // Titles must line up with OurFragmentPagerAdapter (0 contacts, 1 call log, 2 messages, 3
        // voice mail), and both use featureVisualVoiceMailSupport to choose 3 or 4 entries.
        String[] tabTitles;
        if(FgVoIP.getInstance().featureVisualVoiceMailSupport())
        {
            tabTitles = new String[] {"Contacts","Call log", "Messages", "Voice Mail"};
        }
        else
        {
            tabTitles = new String[] {"Contacts","Call log", "Messages"};
        }
    
          // Each tab gets a custom view with a badge that starts hidden, since renderTabView is
          // given a count of 0.
          for (int i = 0; i < tabTitles.length; i++) {
            mActionBar.addTab(mActionBar.newTab()
            		.setText(tabTitles[i])
                  .setCustomView(renderTabView(MainTabActivity.this, tabTitles[i], 0))
          		.setTabListener(mTabListener));
          }

          // Select the first tab to display.
          mActionBar.getTabAt(firstTabToDisplay)
          		.select();	// This will also call onTabSelected() and switch the fragment tab.
  }

  
  
  /**
   * Looks the class up by name at run time and uses it when it loads; a ClassNotFoundException
   * leaves the plain ContactsListFragment. The cast is not checked at run time; getItem only needs
   * a Fragment with an accessible no-argument constructor.
   */
  private Class<ContactsListFragment>  getContactsListFragmentClass()
  {
	  // Use the RCS contacts list when it is available.
	  Class<ContactsListFragment> ContactsListFragClass = ContactsListFragment.class;
	  try {
		  ContactsListFragClass = (Class<ContactsListFragment>) Class.forName( "com.norlerel.android.rcs.fragments.RcsContatsListFragment");
	  } catch (ClassNotFoundException e) {
	  }
	  return ContactsListFragClass;
  }

  /**
   * FragmentPagerAdapter calls getItem only for positions whose fragment the fragment manager does
   * not already hold, so each case creates a new instance.
   */
  public class OurFragmentPagerAdapter extends FragmentPagerAdapter {

    public OurFragmentPagerAdapter(FragmentManager fm) {
      super(fm);
    }
        
        @Override
        public int getCount() {
            // Must match the tab count built in setUpViewPager, since page and tab positions are
            // used as the same index.
            if(FgVoIP.getInstance().featureVisualVoiceMailSupport())
                return 4;
            else
                return 3;
            
        }
        
    @Override
    public Fragment getItem(int position) {
      // Positions follow the order of the tab titles; the default null is only reached for
      // positions outside getCount.
      switch (position) {
             case 0:
                 // Class.newInstance needs an accessible no-argument constructor; on either
                 // exception the trace is printed and null goes back to the adapter.
                 Class<?> classContactsListFrag = getContactsListFragmentClass();
                 Fragment classContactsListFragment = null;
				try {
					classContactsListFragment = (Fragment) classContactsListFrag.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
                 return classContactsListFragment;

        case 1:
                return new CallLogListFragment();
        case 2:
                return new ConversationsFragment();
        case 3:
                return new VoiceMailCallLogListFragment();
        default:
          return null;         
        }
    }
  }

  /**
   * Page swipes select the matching tab; onTabSelected then sees the pager already on that page
   * and does not move it again, which keeps the two listeners from calling each other in a loop.
   */
  private ViewPager.OnPageChangeListener mViewPagerListener =
          new ViewPager.SimpleOnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
    	// When swiping between different sections, select the corresponding tab.
        mActionBar.getTabAt(position).select();
    }
   };

  /**
   * A {@link ActionBar.TabListener} that switches the ViewPager to the
   * page of the selected tab.
   */
  private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {

    // The position check keeps a tab selected by the page listener from setting the pager a second
    // time.
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
      // When the tab is selected, switch to the
      // corresponding page in the ViewPager.
    	if (mViewPager.getCurrentItem() != tab.getPosition())
    		mViewPager.setCurrentItem(tab.getPosition(), false);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
  };
  
  public View renderTabView(Context context, String title, int nVal) {
	    // Inflated with no parent, so no layout params come from one; they are set here to fill
	    // the tab.
	    FrameLayout tabView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.tab_with_badge, null);
	    tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	    TextView tab = (TextView) tabView.findViewById(R.id.tab_text);
	    tab.setText(title);

	    TextView badge = (TextView) tabView.findViewById(R.id.tab_badge);
	    updateTabBadge(badge, nVal);

	    return tabView;
	}
  
  /**
   * Always targets tab index 3, the Voice Mail tab, which exists only when visual voice mail is
   * enabled.
   */
  public void updateTabBadge(int nVal) { 
	  updateTabBadge(mActionBar.getTabAt(3), nVal);
	}
  
  public void updateTabBadge(ActionBar.Tab tab, int nVal) {
	    TextView badge = (TextView) tab.getCustomView().findViewById(R.id.tab_badge);
	    this.updateTabBadge(badge, nVal);
	}

	/**
	 * Example: 5 shows the badge with "5"; 0 or any negative count hides it with GONE so it takes
	 * no space.
	 */
	private void updateTabBadge(TextView badge, int nVal) {
	    if (nVal > 0) {
	        badge.setVisibility(View.VISIBLE);
	        badge.setText(Integer.toString(nVal));
	    } else {
	        badge.setVisibility(View.GONE);
	    }
	}

  public boolean isVoiceMailIntent() {
      return isVoiceMailIntent;
  }
  
  public void resetVoiceMailIntent() {
      isVoiceMailIntent = false;
  }
  
  public int getNoOfNewVoiceMails() {
      return noOfNewVoiceMails;
  }
    
	/**
	 * Handles the actions registered in onCreate; after the matching branch runs, any intent
	 * carrying extra_error_code also shows a short toast from TestUtils.getErrorString, whichever
	 * action it came with.
	 */
	private class FgVoIPIntentsReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	      if (intent != null) {
	        if ("IntentActions.ActionExit".equals(intent.getAction())) {
	          exitApplication();
	        } else if ("MainTabActions.LoginStatusChanged".equals(intent.getAction())) {
	            // Both codes stay 0 without the error extra, which selects the plain logged in or
	            // logged out text; any nonzero pair is turned into text by
	            // SIPError.loginStatusError.
	            int error = 0, reason = 0;
	            if (intent.hasExtra("extra_error_code")) {
	                error = intent.getIntExtra("extra_error_code", 1);
	                reason = intent.getIntExtra("extra_reason_code", 0);
	            }
	            // The status line follows the login state, or tells why it failed.
	            FgVoIP.getInstance().setStatusBarMessage(getSupportActionBar(), 1, error == 0 && reason == 0
	                ? getString(FgVoIP.getInstance().isLoggedToTheServer() ? R.string.status_message_logged_in : R.string.status_message_logged_out)
	                : SIPError.getInstance(MainTabActivity.this).loginStatusError(error, reason));
	            
	            // Refresh menu because logged to the server state may been changed.
	            supportInvalidateOptionsMenu();
	            
	      	} else if ("ActivationActions.ActionRefreshAfterProvisioning".equals(intent.getAction())) {
	      		// Provisioning has finished and set up so update the title bar.
              FgVoIP.getInstance().setStatusBarMessage(getSupportActionBar(), 1, "");
	        } 
	        else if ("MainTabActions.ActionStopActivityIncomingCall".equals(intent.getAction())) {
	      		// Finish this activity and tell the add call screen it was interrupted.
	      		Intent message = new Intent();
		        message.setAction("Activity add call supplementary screen interrupted");
		        sendBroadcast(message);
		        finish();
	        }
	        else if ("MainTabActions.ActionStopActivityMainInherits".equals(intent.getAction())) {
	      		// clear the add call display.
	        	clearAddCallScreen();
	            // If there is still a call, display in call screen.
	            if(CallManager.isCallInProgress())
	    	    {
	                // After clearing the add call status, the in-call screen is brought back
	                // through createInCallIntent only while a call is active.
	                Intent returnToCallIntent = FgVoIP.getInstance().createInCallIntent();
	                startActivity(returnToCallIntent);
	    	    }
	      		
            }
	        else if ("MainTabActions.ActionStopActivityCallInitiated".equals(intent.getAction())) {
            finish();
            } else if ("MainTabActions.NotificationVvmIntent".equals(intent.getAction())) {
                // Example: a notification with new_voice_mail_numbers of 4 stores the count and
                // shows "4" on the Voice Mail tab; a missing extra gives 0 and hides the badge.
                isVoiceMailIntent = true;
                noOfNewVoiceMails = intent.getIntExtra("new_voice_mail_numbers", 0);
                updateTabBadge(noOfNewVoiceMails);
            }

            // Runs for every action, including ActionExit and the branches that finish, since it
            // sits outside the if chain.
            if (intent.hasExtra("extra_error_code")) {
                Bundle bundle = intent.getExtras();
                int errorCode = bundle.getInt("extra_error_code");
                Toast.makeText(MainTabActivity.this, TestUtils.getErrorString(errorCode), Toast.LENGTH_SHORT).show();
            }
          }
        }
    }

	/**
	 * AddCall display
	 */
	private void displayAddCallInfo(Intent intent) {
      // Three outcomes: a call with ExtraOnHoldName shows "Active call - " plus the name, a call
      // without it leaves the status line unchanged, and no call clears it. The intent must not be
      // null.
      if (CallManager.isCallInProgress()) {
        // Active call present, display diverting party.
        if (intent.hasExtra("MainTabExtras.ExtraOnHoldName"))
          FgVoIP.getInstance().setStatusBarMessage(getSupportActionBar(), 1, "Active call - " + intent.getStringExtra("MainTabExtras.ExtraOnHoldName"));
      }
      else
        FgVoIP.getInstance().setStatusBarMessage(getSupportActionBar(), 1, "");
	    
	    // Refresh menu because logged to the server state may been changed.
	    supportInvalidateOptionsMenu();
	}
	
	private void checkForNativeCrashes() {
      // File.list() returns null when the path is not a readable directory, so nothing is handled
      // then; an empty directory still reaches NativeCrashManager with no files.
      File nativeCrashDir = FgVoIP.getInstance().getNativeCrashDir();
      Log.i(TAG, "Checking dir: " + nativeCrashDir);
      String[] files = nativeCrashDir.list();
      Log.d(TAG, "Files: " + (files != null ? files.length : 0));
      if(files != null) {
        for(String f : files) {
          Log.d(TAG, " " + f);
        }
        NativeCrashManager ncm = new NativeCrashManager(FgVoIP.getInstance().getApplicationId(), nativeCrashDir);
        ncm.handleDumpFiles();
      }
    }
    
    // Return true if activation was started
    private boolean startActivationIfNeccessary() {
      // Acts only when activation needs an update and CallService is not stopping. Quick setup
      // opens on top and this activity stays; full activation replaces it through finish(). Both
      // return true, so onResume skips the crash and push steps.
      boolean activationStarted = false;
      if (FgVoIP.getInstance().activationNeedsUpdate() && !CallService.isServiceStopping()) {
          if (FgVoIP.getInstance().featureQuickSetupReplacesActivation()) {
              startActivity(new Intent(this, PreferenceQuickActivity.class));
          } else {
                  startActivity(new Intent(this, ActivationActivity.class));
                  finish();
              }
          activationStarted = true;
      }
      return activationStarted;
    }

	/**
	 * Clear the add call display
	 */
	private void clearAddCallScreen() {
        FgVoIP.getInstance().setStatusBarMessage(getSupportActionBar(), 1, "");
	    
	    // Refresh menu because logged to the server state may been changed.
	    supportInvalidateOptionsMenu();
	}

	private void gcmTestRegister() {
		// An empty sender id string turns push registration off; the client is created once and
		// reused on later resumes.
		String gcmSenderID = getString(R.string.app_gcm_sender_id);
		if(!TextUtils.isEmpty(gcmSenderID)) {
			if(mGcmClient == null) {
				mGcmClient = new GcmClient(gcmSenderID);
			}

		    // The registration id or error is only logged here; nothing else in this activity uses
		    // it.
		    if (mGcmClient.isPlayServicesReady(this, false, false)) {
		    	mGcmClient.getRegistrationId(this, new GcmClient.OnRegistrationIdListener() {
					@Override
					public void onRegistrationId(String gcmRegistrationId) {
						Log.i(TAG, "GCM registration id = " + gcmRegistrationId);
					}

					@Override
					public void onRegistrationError(Exception ex) {
						Log.e(TAG, "GCM registration error", ex);
					}
				});
		      
		    }
		    else {
		    	Log.w(TAG, "GCM Google Play Services not ready");
		    }
		}
	}
	
	// Lower the high water and overflow marks when the default media marks are set.
	private void forceLowerFramerValues() {
	    
	    // Only the exact trio 10, 50, 80 is changed, giving low 10, high 20, overflow 30. Any
	    // other values, including a later run after this change since high is then 20, leave the
	    // settings as they are.
	    if(ClientSettingsInterface.Media.getLowWaterMark() == 10 && ClientSettingsInterface.Media.getHighWaterMark() == 50 && ClientSettingsInterface.Media.getOverflowMark() == 80)
	    {
	      ClientSettingsInterface.Media.setHighWaterMark(20);
	      ClientSettingsInterface.Media.setOverflowMark(30);
	    }
	}
	
	@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
 
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 0 is the VPN consent screen started by startVpnService; the answer marks
    // StrongSwanProxy ready or not, with a long toast when consent was refused.
    if (requestCode == 0)
    {
      if (resultCode == RESULT_OK)
      {
        //just make sure vpn is ready and create secure session can be called
        StrongSwanProxy.getInstance().setSystemReady(true);
      }
      else
      {
        //warn of vpn non availability
        Toast.makeText(this, "VPN not trusted. Make sure that you trust VPN before using application", Toast.LENGTH_LONG).show();
        StrongSwanProxy.getInstance().setSystemReady(false);
      }
    }
  }
  
  /**
   * Shows a fixed-title, non-cancelable alert whose text is a string resource id carried in the
   * fragment arguments, so the dialog can rebuild its message after recreation. It uses the
   * platform fragment manager of the activity passed in.
   */
  public static class VpnNotSupportedError extends DialogFragment
{
  private static final String DIALOG_TAG = "Dialog";

  public static void showWithMessage(Activity activity, int messageId)
  {
    Bundle arguments = new Bundle();
    arguments.putInt("com.norlerel.android.rcs.activities.VpnNotSupportedError.MessageId", messageId);
    VpnNotSupportedError errorFragment = new VpnNotSupportedError();
    errorFragment.setArguments(arguments);
    errorFragment.show(activity.getFragmentManager(), DIALOG_TAG);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Bundle arguments = getArguments();
    // The key must match the one written in showWithMessage; a missing key yields 0.
    final int messageId = arguments.getInt("com.norlerel.android.rcs.activities.VpnNotSupportedError.MessageId");
    return new AlertDialog.Builder(getActivity())
        .setTitle("VPN Not Supported")
        .setMessage(messageId)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.dismiss();
          }
        })
        .create();
  }

}
  public void startVpnService()
  {
	  Intent intent;
	  
	  try {
		  // VpnService.prepare returns null when consent is already granted, so the proxy is
		  // marked ready at once; an intent means the user must confirm, and the answer arrives in
		  // onActivityResult under request code 0. An IllegalStateException gets the lockdown
		  // message dialog.
		  intent = VpnService.prepare(this);
	  } catch (IllegalStateException ex) {
		  VpnNotSupportedError.showWithMessage(this, R.string.vpn_not_supported_during_lockdown);
		  return;
	  }
	  
	  if (intent != null) {
		  try {
			  // ActivityNotFoundException means no screen can handle consent on this device, so
			  // the not supported dialog is shown and the proxy's ready state is left as it was.
			  startActivityForResult(intent, 0);
		  } catch (ActivityNotFoundException ex) {
			  VpnNotSupportedError.showWithMessage(this, R.string.vpn_not_supported);
		  }
	  } else {
		  StrongSwanProxy.getInstance().setSystemReady(true);
	  }
  }
  
  /**
   * Touch events, configuration changes and the lifecycle calls below are reported to
   * InstrumentationCallbacks first and then passed on unchanged to the superclass.
   */
  public boolean dispatchTouchEvent(MotionEvent ev) {
	  InstrumentationCallbacks.dispatchTouchEventCalled(this, ev);
      return super.dispatchTouchEvent( ev );
  }
  
  
  public void onConfigurationChanged(Configuration newConfig) {
	    InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig);	    
	    super.onConfigurationChanged(newConfig);
	  }
  
  protected void onPause() {
	    InstrumentationCallbacks.onPauseCalled(this);
	    super.onPause();
	  }
  
  protected void onRestart() {
	    InstrumentationCallbacks.onRestartCalled(this);
	    super.onRestart();
	  }
  
  protected void onStart() {
	    InstrumentationCallbacks.onStartCalled(this);
	    super.onStart();
	  }
  
  
}
