package com.norlerel.androidui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.android.messaging.orig.ConversationsFragment;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.androidui.activity.QuickActionWindow;

import java.util.List;

/**
 * Quick-action handler for a whole conversation. Only the delete button is handled; other ids
 * leave the popup open.
 */
public class ConversationsPopupOnClickListener implements View.OnClickListener {
	private String conversationId;
	private QuickActionWindow window;
	private Context context;

	/**
	 * Retrieves all values we need to execute action
	 * 
	 * @param conversationId - the ID of the conversation
	 * @param context - the context required to dismiss the window and fire intents or post delayed events
	 * @param window - the window we have to dismiss when action executed
	 */	
	public ConversationsPopupOnClickListener(String conversationId, Context context, QuickActionWindow window) {
		this.conversationId = conversationId;
		this.context = context;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.delete_conversation:
			deleteConversation();
			// The popup is dismissed right after the dialog is shown; the dialog stays up on its
			// own.
			window.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the alert asking if the conversation needs to be deleted or not 
	 */
	private void deleteConversation() {
		this.displayDeleteAlertDialog(conversationId);
	}
	
	/**
	 * Builds a small alert to display to the user when he/she wants to delete a conversation.
	 * A checkbox lets the user choose whether locked messages are deleted as well.
	 * 
	 * @param conversationId - the ID of the conversation to delete
	 */
	private void displayDeleteAlertDialog(final String conversationId) {
		final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
		deleteDialog.setTitle(R.string.action_delete);
		deleteDialog.setIcon(android.R.drawable.ic_dialog_info);
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// getDimension returns pixels as a float and the cast truncates, e.g. 10.8 px becomes 10.
		final int margin = (int) context.getResources().getDimension(R.dimen.delete_dialog_margin);

		final LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.setMargins(margin, margin, margin, margin);
		final TextView tv = new TextView(context);
		tv.setText(R.string.delete_thread_message);
		tv.setLayoutParams(tvParams);
		// Sized in scaled pixels so the text follows the user's font-size setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		final LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// No top margin, so the checkbox sits under the text, which already carries a bottom
		// margin.
		cbParams.setMargins(margin, 0, margin, margin);
		final CheckBox checkBox = new CheckBox(context);
		// Locked messages are kept unless the user ticks this box.
		checkBox.setChecked(false);
		checkBox.setText(R.string.delete_thread_locked);
		checkBox.setLayoutParams(cbParams);

		layout.addView(tv);
		layout.addView(checkBox);
		deleteDialog.setView(layout);

		// Cancelling with back or an outside touch does nothing, and the conversation is kept.
		deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {				
			}
		});

		// The OK handler casts context to FragmentActivity, so this listener must be built with
		// one. With any other context, the deletion happens and then the refresh throws
		// ClassCastException.
		deleteDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The checkbox is read when OK is pressed, not when the dialog is built.
				boolean includeLocked = checkBox.isChecked();
				if (FgVoIP.getInstance().isDefaultMessagingApp()) {
					new MessagesNativeInterface(context).deleteConversation(conversationId, includeLocked);
				} else
					new MessagesRepositoryInterface(context).deleteConversation(conversationId, includeLocked);
				// Refresh the current fragment
				final List<Fragment> fragments = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
				// getFragments() can return null when no fragment has been added.
				if (fragments != null) {
					for (Fragment fragment : fragments) {
						// Every ConversationsFragment found is refreshed, not only the visible
						// one.
						if (fragment instanceof ConversationsFragment) {
							((ConversationsFragment) fragment).refreshScreen();
						}
					}
				}
			}
		});

		// Cancel only closes the dialog.
		deleteDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		final AlertDialog deleteAlertDialog = deleteDialog.create();
		deleteAlertDialog.show();	
	}
}
