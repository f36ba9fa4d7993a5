/*
 * Picks a contact with the system contact picker and exports it as a vCard file, returning the
 * file path under EXTRA_FILE_PATH. onCreate opens the picker on first creation only.
 * onActivityResult converts the chosen contact URI with MingleUtils.VCard.saveAsVCard and sets the
 * activity result. If the launch intent carried a PendingIntent, the same result is also sent
 * through it. The activity shows no UI of its own and finishes after the picker returns, whatever
 * the outcome.
 */
package com.norlerel.androidui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.MingleUtils;

import java.io.File;

public class VCardContactChooserActivity extends Activity
{
	public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
	private static final String EXTRA_RESULT_INTENT = "EXTRA_RESULT_INTENT";
	private static final int RESULT_CONTACT_PICKER = 100;
	private static final String TAG = "VCardContactChooserActivity";
	
	static
	{
		try
		{
			if(!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d)
			{
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		}
		catch(Throwable e)
		{
		}
	}
	
	/**
	 * Without a PendingIntent the path reaches only a caller that started this activity for
	 * result.
	 */
	public static Intent getVCardContactIntent(Context context)
	{
		return getVCardContactIntent(context, null);
	}
	
	/**
	 * The PendingIntent lets a caller receive the path without startActivityForResult; on success
	 * it is sent with RESULT_OK and the result intent as fill-in.
	 */
	public static Intent getVCardContactIntent(Context context, PendingIntent pendingIntent)
	{
		Intent intent = new Intent(context, VCardContactChooserActivity.class);
		if(pendingIntent != null)
		{
			intent.putExtra(EXTRA_RESULT_INTENT, pendingIntent);
		}
		
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		
		// After a recreation the first picker is still pending and its result reaches the new
		// instance, so it is not opened again.
		if(savedInstanceState == null)
		{
			showChooser();
		}
	}
	
	private void showChooser()
	{
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, RESULT_CONTACT_PICKER);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Defaults to cancelled so a cancelled pick, another request code or a failed export all
		// report RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		
		if(requestCode == RESULT_CONTACT_PICKER && resultCode == RESULT_OK && data != null)
		{
			// A null file means the export failed; the user gets a toast and the caller keeps the
			// cancelled result.
			File vCardFile = MingleUtils.VCard.saveAsVCard(this, data.getData());
			
			if(vCardFile != null)
			{
				Intent resultIntent = new Intent();
				resultIntent.putExtra(EXTRA_FILE_PATH, vCardFile.getAbsolutePath());
				setResult(RESULT_OK, resultIntent);
				
				// Sent only after a successful export, in addition to setResult; on failure the
				// PendingIntent is not fired.
				PendingIntent resultPendingIntent = (PendingIntent)getIntent().getParcelableExtra(EXTRA_RESULT_INTENT);
				if(resultPendingIntent != null)
				{
					try
					{
						resultPendingIntent.send(this, RESULT_OK, resultIntent);
					}
					catch(PendingIntent.CanceledException e)
					{
					}
				}
				
			}
			else
			{
				Toast.makeText(this, R.string.vcard_error_can_not_export, Toast.LENGTH_LONG).show();
			}
		}
		
		// Runs on every result, success or not.
		finish();
	}
	
	/**
	 * Each lifecycle and input override reports to InstrumentationCallbacks before calling the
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
