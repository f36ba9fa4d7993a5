package com.norlerel.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.mirilor.mobile.android.fgvoip.R;

/** Tells the user that the action needs the program to be logged in to the server. */
public class NotRegisteredDialogFragment extends DialogFragment {

	public static void createAndShow(FragmentManager fragmentManager) {
		new NotRegisteredDialogFragment().show(fragmentManager, "notRegistered");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.not_registered_title)
				.setMessage(R.string.not_registered_message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
