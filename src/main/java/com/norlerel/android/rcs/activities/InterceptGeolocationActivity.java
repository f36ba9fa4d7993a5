/*
 * Resolves a destination number and, unless that contact is blocked, opens GeolocSelectActivity
 * for it and closes itself. The number comes from the EXTRA_PHONE_NUMBER extra set by
 * startGeoPushForNumber, or from the intent's data URI through AndroidContact when the extra is
 * missing. A blocked number gets an informational dialog instead, and its OK button finishes the
 * activity.
 */
package com.norlerel.android.rcs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Log;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;
import com.norlerel.android.rcs.contacts.AndroidContact;

public class InterceptGeolocationActivity extends Activity
{
	static private final String TAG = "InterceptGeolocationActivity";
	static private final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER"; 
	
	/**
	 * Destination number, set once in onCreate and used for both the blocking check and the
	 * chooser intent.
	 */
	private String mMsisdn = null;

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

	/**
	 * Starts location sharing to selected MSISDN
	 * @param ctx is application context
	 * @param msisdn location sharing destination
	 */
	public static void startGeoPushForNumber(Context ctx, String msisdn)
	{
		Intent i = new Intent(ctx, InterceptGeolocationActivity.class);
		i.putExtra(EXTRA_PHONE_NUMBER, msisdn);
		ctx.startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		
		mMsisdn = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
		// Only a null extra falls back to the data URI. An empty string is kept as the number.
		if(mMsisdn == null) {
			Uri data = getIntent().getData();
			mMsisdn = AndroidContact.getContactNumberFromUri(this, data);
			Log.d(TAG, "Uri: "+data.toString()+", msisdn: "+mMsisdn);
		}
		
		// show an info dialog if the contact is blocked.
		if(MingleAccountContact.isContactBlocked(this, mMsisdn)){
			DialogInterface.OnClickListener onOKListener = new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			};

			new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.blocked_info_title))
							.setMessage(getResources().getString(R.string.blocked_info_message))
							.setPositiveButton(android.R.string.ok, onOKListener)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false)
							.show();
		}
		else if(savedInstanceState == null) {
			startActivity(GeolocSelectActivity.getChooserIntent(this, mMsisdn,mMsisdn, true,null));
			finish();
		}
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
