/*
 * Shows a titled list dialog of options and reports the chosen index, or a cancel, to a listener
 * along with a caller-chosen dialog id, so one listener can serve several dialogs. createAndShow
 * puts the id, title and options into the argument bundle, which survives fragment recreation, and
 * onCreateDialog reads them back. onAttach resolves the listener, preferring the parent fragment
 * over the activity.
 */
package com.norlerel.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class OptionsDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	
	public interface OptionsDialogListener {
		void onOptionSelected(int dialogId, int position);
		void onCanceled(int dialogId);
	}
	
	private OptionsDialogListener  mOptionsDialogListener = null;
	
	/**
	 * The tag includes the id; for example, dialogId 3 gives "OptionsDialogFragment-3".
	 */
	public static void createAndShow(FragmentManager fm,
			int dialogId, String title, String[] options) {		
		OptionsDialogFragment dialog = new OptionsDialogFragment();		
		Bundle args = new Bundle();
		args.putInt("dialogId", dialogId);
		args.putString("title", title);
		args.putStringArray("options", options);
		dialog.setArguments(args);
		dialog.show(fm, "OptionsDialogFragment-" + dialogId);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Try to set notifier either to parent or activity
		// Either of them must implement OptionsDialogListener
		
		Fragment parentFragment = getParentFragment();
		// Checking the parent fragment first lets a nested fragment receive results even when its
		// activity also implements the interface.
		if (parentFragment != null && parentFragment instanceof OptionsDialogListener) {
			mOptionsDialogListener = (OptionsDialogListener)parentFragment;
		}
		if (mOptionsDialogListener == null 	&& activity instanceof OptionsDialogListener) {
			mOptionsDialogListener = (OptionsDialogListener)activity;
		}
		if (mOptionsDialogListener == null) {
			// Attaching fails at once if neither the parent fragment nor the activity can receive
			// results.
			throw new IllegalArgumentException("Activity or parent fragment must "
					+ "implement OptionsDialogFragment.OptionsDialogListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String[] options = getArguments().getStringArray("options");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Each tap passes the tapped item's index in options to onClick as which.
		builder.setTitle(title).setItems(options, this);
		return builder.create();
	}	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		if (mOptionsDialogListener != null) {
			int dialogId = getArguments().getInt("dialogId");
			mOptionsDialogListener.onCanceled(dialogId);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {		
		if (mOptionsDialogListener != null) {
			int dialogId = getArguments().getInt("dialogId");
			// For example, tapping the second option reports position 1.
			mOptionsDialogListener.onOptionSelected(dialogId, which);			
		}		
	}
}
