package com.norlerel.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.dataloader.bitmap.BitmapLoader;

import java.util.HashMap;

/**
 * The phone rows of the contact picker. In MULTISELECT and PREVIEW mode each row has a check box
 * (tagged with its position, clicks go to the given listener); the selection maps the row's name
 * followed by its number (the number alone for a typed number) to the number.
 */
public class ContactsSelectionAdapter extends ResourceCursorAdapter {

	public enum ListMode {
		DEFAULT, MULTISELECT, PREVIEW
	}

	private final View.OnClickListener mClickListener;
	private final HashMap<String, String> mSelectedContacts = new HashMap<String, String>();
	private ListMode mListMode = ListMode.DEFAULT;

	public ContactsSelectionAdapter(Context context, BitmapLoader bitmapLoader, View.OnClickListener clickListener) {
		super(context, R.layout.contacts_selection_list_item, null, false);
		mClickListener = clickListener;
	}

	public void changeListViewMode(ListMode mode) {
		mListMode = mode;
	}

	public ListMode getListMode() {
		return mListMode;
	}

	public HashMap<String, String> getSelectedContacts() {
		return mSelectedContacts;
	}

	/** Adds a typed number to the selection. */
	public void addNewNumber(String number) {
		mSelectedContacts.put(number, number);
		notifyDataSetChanged();
	}

	/**
	 * Selects or unselects the row. Returns whether it is selected now: false too when refused (the
	 * user's own number, or an emergency number together with others).
	 */
	public boolean itemClicked(int position) {
		Cursor c = (Cursor) getItem(position);
		String number = c.getString(c.getColumnIndex(Phone.NUMBER));
		String key = keyOf(c.getString(c.getColumnIndex(Phone.DISPLAY_NAME)), number);
		if (mSelectedContacts.remove(key) != null)
			return false;
		if (number == null || number.equals(FgVoIP.getInstance().getLoggedInUserId())) {
			Toast.makeText(mContext, R.string.contacts_own_number, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!mSelectedContacts.isEmpty() && (FgVoIP.getInstance().isEmergencyNumber(number)
				|| FgVoIP.getInstance().isEmergencyNumber(mSelectedContacts.values().iterator().next()))) {
			Toast.makeText(mContext, R.string.contacts_emergency_mix, Toast.LENGTH_LONG).show();
			return false;
		}
		mSelectedContacts.put(key, number);
		return true;
	}

	private static String keyOf(String name, String number) {
		return name == null || name.equals(number) ? number : name + number;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ContactListItemView holder = new ContactListItemView();
		holder.nameView = (TextView) view.findViewById(R.id.list_item_title);
		holder.numberView = (TextView) view.findViewById(R.id.list_item_number);
		holder.addContactCheckBox = (CheckBox) view.findViewById(R.id.add_contact_checkbox);
		holder.addContactCheckBox.setOnClickListener(mClickListener);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactListItemView holder = (ContactListItemView) view.getTag();
		String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
		String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
		holder.nameView.setText(name);
		holder.nameView.setTag(name == null ? number : name);
		holder.numberView.setText(number);
		holder.numberView.setTag(number);
		holder.addContactCheckBox.setVisibility(mListMode == ListMode.DEFAULT ? View.GONE : View.VISIBLE);
		holder.addContactCheckBox.setChecked(mSelectedContacts.containsKey(keyOf(name, number)));
		holder.addContactCheckBox.setTag(cursor.getPosition());
	}
}
