package com.norlerel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.fragments.ContactsSelectionFragment;
import com.norlerel.android.rcs.fragments.RcsContactsSelectionFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The contact picker: hosts ContactsSelectionFragment (RcsContactsSelectionFragment for the RCS
 * program types) and returns RESULT_OK with the chosen numbers under EXTRA_NUMBERS. Its caller's
 * extras (GROUP_SMS, GROUP_CHAT, max_pick, EXTRA_IS_REPLY_TO_MESSAGE, EXTRA_RECIPIENTS) are read by
 * the fragment from this activity's intent.
 */
public class ContactsSelectionActivity extends AppCompatActivity
		implements ContactsSelectionFragment.OnContactsSelectedListener {

	public static final String EXTRA_NUMBERS = "ContactsSelectionActivity.EXTRA_NUMBERS";

	public static Intent getContactsSelectionIntent(Context context) {
		return new Intent(context, ContactsSelectionActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			FgVoIP.ApplicationType type = FgVoIP.getInstance().getApplicationType();
			boolean rcs = type == FgVoIP.ApplicationType.RCSE || type == FgVoIP.ApplicationType.FULL_RCS;
			getSupportFragmentManager().beginTransaction().add(android.R.id.content,
					rcs ? new RcsContactsSelectionFragment() : new ContactsSelectionFragment()).commit();
		}
	}

	@Override
	public void onContactsSelected(ArrayList<String> numbers) {
		RcsContactsSelectionFragment.GROUP_SMS = getIntent().getStringExtra("GROUP_SMS");
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_NUMBERS, numbers));
		finish();
	}

	/** A reply's recipients (number to name): all their numbers, TO first. */
	@Override
	public void onContactsSelected(HashMap<String, String> TOnumbers, HashMap<String, String> CCnumbers,
			HashMap<String, String> BCCnumbers) {
		ArrayList<String> numbers = new ArrayList<String>(TOnumbers.keySet());
		numbers.addAll(CCnumbers.keySet());
		numbers.addAll(BCCnumbers.keySet());
		onContactsSelected(numbers);
	}
}
