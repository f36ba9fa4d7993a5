package com.norlerel.android.rcs.fragments;

import com.norlerel.android.fragments.ContactsSelectionFragment;

/**
 * The contact picker of the RCS program types. GROUP_SMS holds the "GROUP_SMS" extra of the picker
 * whose pick opens the next conversation (null without it), which that conversation takes.
 */
public class RcsContactsSelectionFragment extends ContactsSelectionFragment {

	public static String GROUP_SMS = null;
}
