/*
 * Shows one contact and its phone numbers in an expandable list, reloading them from the platform
 * contacts provider on every resume. onResume resolves the contact from the host intent and fills
 * in the name, title and photo. displayContactData then builds a PhonesArrayExpandableAdapter,
 * whose group rows ask the fragment which action buttons to show and send their clicks back to it.
 * The protected factory and hook methods are what a subclass overrides. The static displayName is
 * rewritten on each resume.
 */
package com.norlerel.android.fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact's details: name, photo and numbers, each with its call and message actions; a long
 * press on a number opens ContactDetailsPopupWindow (copy it, set or clear it as the default). The
 * contact comes from the host's intent: ACTION_VIEW of a contact or lookup URI, or the extra
 * EXTRA_PHONE_NUMBER (an unknown number shows alone). RcsContactDetailsFragment extends it through
 * the create/apply/display hooks.
 */
public class ContactDetailsFragment extends Fragment {

	/**
	 * Holds a raw number. It is looked up only when the intent has no data URI, it is shown alone
	 * when no contact matches, and it becomes the name when none was found.
	 */
	public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";

	/** The name of the contact shown last (set before the screen opens by the contact lists). */
	public static String displayName;

	/**
	 * Filled by loadContactData. contactId stays -1 when no contact row was found, and the rest of
	 * the fragment tests that value to tell an unknown number from a contact.
	 */
	public static class ContactData {
		public long contactId = -1;
		public String lookupKey;
		public String name;
		/**
		 * Kept in the phone query's cursor order. The adapter holds this same list, so a group
		 * position indexes it directly.
		 */
		public List<ContactPhone> phones = new ArrayList<ContactPhone>();
	}

	public static class ContactPhone {
		public String phoneNumber;
		/**
		 * A Phone.TYPE_* value that, together with label, goes to Phone.getTypeLabel to produce
		 * the row's kind text.
		 */
		public int type;
		public String label;
		/** Rows under the number's row; 0 makes a tap on the row call the number. */
		public int childViewsNum;
		public boolean hasSipMessage;
	}

	/**
	 * Group views are the phone rows. Each group has childViewsNum blank child views, so with the
	 * default of 0 no row expands.
	 */
	protected static class PhonesArrayExpandableAdapter extends BaseExpandableListAdapter {
		protected List<ContactPhone> phones;
		protected LayoutInflater inflater;
		protected ContactDetailsFragment fragment;

		public PhonesArrayExpandableAdapter(ContactDetailsFragment fragment, List<ContactPhone> phones) {
			this.fragment = fragment;
			this.phones = phones;
			this.inflater = LayoutInflater.from(fragment.getActivity());
		}

		/**
		 * Hook for a subclass to supply a different row layout. It reuses convertView when the
		 * list recycles one.
		 */
		protected View createPhoneRowView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
			return convertView != null ? convertView : inflater.inflate(R.layout.contact_details_phone_row, parent, false);
		}

		/** The number, its kind, and the actions that the fragment enables for it. */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = createPhoneRowView(groupPosition, isExpanded, convertView, parent);
			final ContactPhone phone = phones.get(groupPosition);
			((TextView) view.findViewById(R.id.phone_number)).setText(phone.phoneNumber);
			((TextView) view.findViewById(R.id.phone_type)).setText(
					Phone.getTypeLabel(fragment.getResources(), phone.type, phone.label));
			// Buttons missing from the row layout are skipped, so a subclass can list ids that
			// only its own layout contains.
			for (final int actionId : fragment.getPhoneActionIds()) {
				View action = view.findViewById(actionId);
				if (action == null)
					continue;
				// Visibility and the listener are set on every bind, because a recycled
				// convertView may still carry another number's state.
				action.setVisibility(fragment.isActionEnabled(phone, actionId) ? View.VISIBLE : View.GONE);
				action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment.onActionClicked(phone, actionId);
					}
				});
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Children are empty placeholder views; only their count matters, because it decides
			// whether a group can expand.
			return convertView != null ? convertView : new View(fragment.getActivity());
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return phones.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return phones.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return phones.get(groupPosition).childViewsNum;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return phones.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions double as ids; hasStableIds returns false, so the list does not rely on
			// them across data changes.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}

	/**
	 * Set on each onResume. Before the first load it is null, and getContactLookupUri then returns
	 * null.
	 */
	private ContactData mContactData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_details_fragment, container, false);
	}

	/** Reloads the contact each time, so that a default set in the popup shows. */
	@Override
	public void onResume() {
		super.onResume();
		// The activity's current intent is read again on every resume, so the fragment always
		// shows whatever that intent names.
		mContactData = loadContactData(getActivity().getIntent());
		displayName = mContactData.name;
		getActivity().setTitle(mContactData.name);
		((TextView) getView().findViewById(R.id.contact_name)).setText(mContactData.name);
		ImageView photo = (ImageView) getView().findViewById(R.id.contact_photo);
		// Cleared first so that a contact without a photo, or an unknown number, does not keep a
		// photo from an earlier bind.
		photo.setImageBitmap(null);
		// Only a matched contact has a photo to ask for.
		if (mContactData.contactId >= 0) {
			InputStream in = Contacts.openContactPhotoInputStream(getActivity().getContentResolver(),
					ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactData.contactId));
			if (in != null)
				photo.setImageBitmap(BitmapFactory.decodeStream(in));
		}
		displayContactData(mContactData);
	}

	/**
	 * Resolves a contact URI (the intent's data first, otherwise a PhoneLookup of the extra
	 * number), reads the id, lookup key and name from its first row, then lists its phones.
	 * Example: an intent with only EXTRA_PHONE_NUMBER "555" that matches no contact gives
	 * contactId -1, one phone "555" of TYPE_OTHER, and the name "555".
	 */
	private ContactData loadContactData(Intent intent) {
		ContactData data = createContactData();
		String number = intent.getStringExtra(EXTRA_PHONE_NUMBER);
		Uri contactUri = intent.getData();
		if (contactUri == null && number != null)
			contactUri = lookupNumber(number);
		if (contactUri != null) {
			// Columns are read by position below, so indexes 0, 1 and 2 must stay in the order
			// _ID, LOOKUP_KEY, DISPLAY_NAME.
			Cursor c = getActivity().getContentResolver().query(contactUri,
					new String[] { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					data.contactId = c.getLong(0);
					data.lookupKey = c.getString(1);
					data.name = c.getString(2);
				}
				c.close();
			}
		}
		Cursor phones = null;
		if (data.contactId >= 0) {
			// The indexes 1 to 3 read below are number, type and label, in this projection's
			// order.
			phones = getActivity().getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL }, Phone.CONTACT_ID + "=?",
					new String[] { String.valueOf(data.contactId) }, null);
			while (phones != null && phones.moveToNext()) {
				ContactPhone phone = createContactPhone();
				phone.phoneNumber = phones.getString(1);
				phone.type = phones.getInt(2);
				phone.label = phones.getString(3);
				data.phones.add(phone);
			}
		} else if (number != null) {
			ContactPhone phone = createContactPhone();
			phone.phoneNumber = number;
			phone.type = Phone.TYPE_OTHER;
			data.phones.add(phone);
		}
		// With neither a matched contact nor a number, the name stays null.
		if (data.name == null)
			data.name = number;
		// Called before the cursor is closed so a subclass can still use it. By now the cursor is
		// positioned after its last row, and it is null for an unknown number.
		applyCapabilities(data, phones);
		if (phones != null)
			phones.close();
		return data;
	}

	/** The contact with this number, or null. */
	private Uri lookupNumber(String number) {
		// Uri.encode keeps characters such as '+' or '#' from breaking the filter path. Only the
		// first matching contact is used.
		Cursor c = getActivity().getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { PhoneLookup._ID }, null, null, null);
		Uri uri = null;
		if (c != null) {
			if (c.moveToFirst())
				uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, c.getLong(0));
			c.close();
		}
		return uri;
	}

	protected ContactData createContactData() {
		return new ContactData();
	}

	protected ContactPhone createContactPhone() {
		return new ContactPhone();
	}

	/** Adds what the numbers can do beyond calls and messages (the phones cursor may be null). */
	protected void applyCapabilities(ContactData contactData, Cursor cursor) {
	}

	/**
	 * Ids of buttons in the phone row layout that getGroupView shows or hides for each number. A
	 * subclass can return more ids.
	 */
	protected int[] getPhoneActionIds() {
		return new int[] { R.id.callButton, R.id.messageButton };
	}

	/** Calls always; messages where the program type and the settings offer messaging. */
	protected boolean isActionEnabled(ContactPhone contactPhone, int actionId) {
		if (actionId == R.id.callButton)
			return true;
		if (actionId == R.id.messageButton)
			return FgVoIP.getInstance().getApplicationType() != FgVoIP.ApplicationType.VOIP
					&& ClientSettingsInterface.General.getEnableMessaging();
		return false;
	}

	/**
	 * Ids not matched here are ignored, so a subclass that adds ids must handle them in its own
	 * override.
	 */
	protected void onActionClicked(ContactPhone contactPhone, int actionId) {
		if (actionId == R.id.callButton)
			FgVoIP.getInstance().initiateTheCall(contactPhone.phoneNumber);
		else if (actionId == R.id.messageButton)
			ConversationActivity.newMessage(getActivity(), contactPhone.phoneNumber, null, false);
	}

	/**
	 * A new adapter is made on every call, because onResume reloads the data and calls this method
	 * again.
	 */
	protected void displayContactData(ContactData contactData) {
		ExpandableListView list = (ExpandableListView) getView().findViewById(R.id.phone_list_exp);
		final PhonesArrayExpandableAdapter adapter = new PhonesArrayExpandableAdapter(this, contactData.phones);
		list.setAdapter(adapter);
		// A tap on a number without rows under it calls it.
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				ContactPhone phone = (ContactPhone) adapter.getGroup(groupPosition);
				// Returning false leaves the list to expand or collapse the group as usual.
				if (phone.childViewsNum != 0)
					return false;
				FgVoIP.getInstance().initiateTheCall(phone.phoneNumber);
				return true;
			}
		});
		bindPhoneList(list, contactData);
	}

	/** A long press on a number opens its popup: copy it, set or clear it as the default. */
	protected void bindPhoneList(ExpandableListView list, final ContactData contactData) {
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the flat position to a packed group/child position. Long presses on
				// child rows, or on a number with no contact, return false so the list keeps its
				// default handling.
				long packed = ((ExpandableListView) parent).getExpandableListPosition(position);
				if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP
						|| contactData.contactId < 0)
					return false;
				ContactPhone phone = contactData.phones.get(ExpandableListView.getPackedPositionGroup(packed));
				// The popup needs contactId, which is why numbers without a contact are excluded
				// above.
				new ContactDetailsPopupWindow(getActivity(), phone.phoneNumber, contactData.contactId).showPopup();
				return true;
			}
		});
	}

	/** The lookup URI of the contact shown (null for an unknown number). */
	protected Uri getContactLookupUri() {
		return mContactData == null || mContactData.contactId < 0 ? null
				: Contacts.getLookupUri(mContactData.contactId, mContactData.lookupKey);
	}
}
