package com.norlerel.android.rcs.fragments;

import android.os.Bundle;

import com.norlerel.android.fragments.ContactsSelectionFragment;

/**
 * The contact picker of the RCS program types. GROUP_SMS holds the picker's "GROUP_SMS" extra of
 * the picker opened last (null without it), which the conversation screen reads.
 */
public class RcsContactsSelectionFragment extends ContactsSelectionFragment {

	public static String GROUP_SMS = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GROUP_SMS = getActivity().getIntent().getStringExtra("GROUP_SMS");
	}
}
