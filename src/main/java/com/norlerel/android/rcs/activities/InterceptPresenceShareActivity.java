/*
 * Turns a contacts data-row URI from the launching intent into a lookup URI for the contact that
 * owns the row, opens ContactDetailsActivity on it with ACTION_VIEW, and finishes.
 * getContactUriFromDataUri queries the row through the ContentResolver and builds the URI from the
 * row's lookup key. The other overrides only report events to InstrumentationCallbacks.
 */
package com.norlerel.android.rcs.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.norlerel.android.activity.ContactDetailsActivity;
import com.norlerel.android.common.Log;

public class InterceptPresenceShareActivity extends Activity {
	static {
		try {
			if (!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d) {
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		} catch (Throwable e) {}
	}

    @Override
	public void onCreate(final Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        
        final Intent intent = getIntent();
        Uri dataUri = intent.getData();
        // contactUri is null when the row is missing, the cursor is empty or the query throws, and
        // is then set on the intent unchanged.
        Uri contactUri = getContactUriFromDataUri(dataUri);
        
        Log.d(TAG, "Uri: " + dataUri.toString() + ", contactUri: " + contactUri);

        Intent i = new Intent(Intent.ACTION_VIEW);
        // setClass makes the intent explicit, so it reaches ContactDetailsActivity and no other
        // ACTION_VIEW handler.
        i.setClass(this, ContactDetailsActivity.class);
        i.setData(contactUri);
        startActivity(i);
        finish();
	}

	/**
	 * Returns a CONTENT_LOOKUP_URI with the lookup key appended, or null on any failure; the
	 * lookup-key form stays resolvable even if the contact's row id later changes.
	 */
	private Uri getContactUriFromDataUri(Uri uri) {
		Uri myUri = null;
		
		ContentResolver cr = getContentResolver();
		Cursor c = null;

		try {
			// Column indexes follow this projection order: 0 is CONTACT_ID, 1 is LOOKUP_KEY.
			c = cr.query(uri, 
					new String[] {
						ContactsContract.Data.CONTACT_ID,
						ContactsContract.Data.LOOKUP_KEY
					}, 
					null, 
					null, 
					null);

			// Only the first row is read; a null cursor or an empty result leaves myUri null.
			if (c != null && c.moveToFirst()) {
				String lookupKey = c.getString(1);
				myUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
			}
		} catch (Exception e) {
			// A query failure is logged and becomes a null result instead of propagating into
			// onCreate.
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			// Closing in finally releases the cursor on every path, including after an exception.
			if (c != null) {
				c.close();
			}
		}

		return myUri;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void onDestroy() {
		InstrumentationCallbacks.onDestroyCalled(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		InstrumentationCallbacks.onPauseCalled(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		InstrumentationCallbacks.onRestartCalled(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		InstrumentationCallbacks.onResumeCalled(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		InstrumentationCallbacks.onStartCalled(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		InstrumentationCallbacks.onStopCalled(this);
		super.onStop();
	}

    private static final String TAG = "InterceptPresenceShareActivity";
}
