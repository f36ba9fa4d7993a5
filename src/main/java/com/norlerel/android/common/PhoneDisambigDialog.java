package com.norlerel.android.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.mirilor.mobile.android.fgvoip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which of a contact's numbers to call or to message. The numbers are copied from the cursor
 * (columns Data._ID, Phone.NUMBER, Phone.IS_SUPER_PRIMARY) at once, since the caller closes it
 * right after show().
 */
public class PhoneDisambigDialog implements DialogInterface.OnClickListener {

	public interface PhoneDisambigDialogListener {
		void onDialogListItemClick(String number, boolean isSMS);
	}

	private final Context mContext;
	private final PhoneDisambigDialogListener mListener;
	private final boolean mIsSms;
	private final List<String> mNumbers = new ArrayList<String>();

	public PhoneDisambigDialog(Context context, PhoneDisambigDialogListener listener, Cursor phonesCursor,
			boolean isSms) {
		mContext = context;
		mListener = listener;
		mIsSms = isSms;
		int numberIndex = phonesCursor.getColumnIndex(Phone.NUMBER);
		for (phonesCursor.moveToPosition(-1); phonesCursor.moveToNext(); )
			mNumbers.add(phonesCursor.getString(numberIndex));
	}

	public void show() {
		new AlertDialog.Builder(mContext)
				.setTitle(mIsSms ? R.string.phone_disambig_sms_title : R.string.phone_disambig_call_title)
				.setItems(mNumbers.toArray(new String[0]), this)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		mListener.onDialogListItemClick(mNumbers.get(which), mIsSms);
	}
}
