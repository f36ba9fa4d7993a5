/*
 * Activity that shows the client app name with its version, plus the core version, read from the
 * DeviceInfo singleton into two text views. The action bar's home button is routed to FgVoIP's
 * navigateUp, and other menu items fall back to the framework. Every lifecycle, touch and
 * configuration callback first reports to the AppDynamics InstrumentationCallbacks and then calls
 * the superclass.
 */
package com.norlerel.android.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.DeviceInfo;

public class AboutActivity extends Activity 
{
/*  Members  */
	private TextView mAppNameTextView;
	private TextView mAppVersionTextView;
	
    // marks the AppDynamics build id as registered
    static
    {
        // Any Throwable is swallowed, so setting the flag can never stop the class from loading.
        try
        {
            // The flag is written only while it is still false; once set it stays true.
            if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d)
            {
                BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
            }
        }
        catch (Throwable e) {}
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // The instrumentation hook runs before the superclass handles creation.
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find no views.
        super.setContentView(R.layout.about);
        
        getActionBar().setDisplayHomeAsUpEnabled(true); // to display back button
        
        mAppNameTextView = (TextView)findViewById(R.id.About_TextView_Name);       
        mAppVersionTextView = (TextView)findViewById(R.id.About_TextView_Build);
        
        //fetch current details
        String appNameVersion = DeviceInfo.getInstance(AboutActivity.this).getClientAppName() + " v" + DeviceInfo.getInstance(AboutActivity.this).getClientAppVersionName(false);
        // The name line above joins name and version with " v", so a name Foo with version 2.1
        // shows as "Foo v2.1". This core version string is shown unchanged in the build view.
        String appVersion = DeviceInfo.getInstance(AboutActivity.this).getClientCoreVersion();
        
        //update text names with details.
        mAppNameTextView.setText(appNameVersion);
        mAppVersionTextView.setText(appVersion);
        
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Starts as true so a home press reports the event as consumed. Any other item takes the
    	// superclass result instead.
    	boolean itemSelected = true;
    	
    	// handle item selection
        switch (item.getItemId()) 
        {
            case android.R.id.home: 
            	FgVoIP.getInstance().navigateUp(AboutActivity.this);
            break;
            default:
            	itemSelected = super.onOptionsItemSelected(item);
        	break;
        }
		return itemSelected;
    }   

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Each override below reports to the instrumentation first and then delegates to the
        // superclass, keeping that order throughout.
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy()
    {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
