package com.norlerel.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.fragments.ContactDetailsFragment;

/**
 * Shows a contact's details (ACTION_VIEW of a contact or lookup URI, or the extra
 * ContactDetailsFragment.EXTRA_PHONE_NUMBER) in android.R.id.content: RcsContactDetailsFragment for
 * the RCS program types when it is in the build, else ContactDetailsFragment.
 */
public class ContactDetailsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, createFragment()).commit();
	}

	private static Fragment createFragment() {
		FgVoIP.ApplicationType type = FgVoIP.getInstance().getApplicationType();
		if (type == FgVoIP.ApplicationType.RCSE || type == FgVoIP.ApplicationType.FULL_RCS) {
			try {
				return (Fragment) Class.forName("com.norlerel.android.rcs.fragments.RcsContactDetailsFragment").newInstance();
			} catch (ReflectiveOperationException e) {
				// not in the build: the plain details
			}
		}
		return new ContactDetailsFragment();
	}
}
