/*
 * Resolves the number behind the intent's data URI, opens a new-message conversation for it
 * through ConversationActivity.newMessage, and finishes at once. Unlike the call and geolocation
 * activities, it makes no blocked-contact check, and it does the same on every onCreate.
 */
package com.norlerel.android.rcs.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.norlerel.android.common.Log;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.rcs.contacts.AndroidContact;

/**
 * Activity to intercept outgoing IM sessions.
 */
public class InterceptOutgoingImSessionActivity extends Activity
{
	private static final String TAG = "InterceptOutgoingImSessionActivity";
	
	/**
	 * Sets the BuildInfo flag to true when the class loads, ignoring any Throwable.
	 */
	static
	{
		try
		{
			if(!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d)
			{
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		}
		catch(Throwable e) {}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		
		final Uri data = getIntent().getData();
		
		String msisdn = AndroidContact.getContactNumberFromUri(this, data);
		Log.d(TAG, "Uri: "+data.toString()+", msisdn: "+msisdn);
		
		// Finishing right after the conversation opens leaves only the conversation screen in
		// place.
		ConversationActivity.newMessage(this, msisdn, null, false);
		finish();
	}

	/**
	 * Every override from here on forwards the event to InstrumentationCallbacks and then to the
	 * superclass.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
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
