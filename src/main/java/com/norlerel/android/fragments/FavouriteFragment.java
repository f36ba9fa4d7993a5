/*
 * Lists the user's starred contacts through a CursorLoader, and can narrow them by text typed into
 * a docked search view in the action bar. Each search text change goes through onSearchTextChange,
 * which stores mCurFilter and restarts loader 0; onCreateLoader then reads that field to pick the
 * filter URI or the full contacts URI, and onLoadFinished swaps the cursor into an adapter it
 * creates on first use. Tapping a row opens contact details, while the call and SMS buttons read
 * the row's contact from the adapter cursor. A contact with several numbers is called on its super
 * primary number, or the user chooses through a popup or disambiguation dialog. onStop hides the
 * keyboard and clears the filter.
 */
package com.norlerel.android.fragments;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.activity.ContactDetailsActivity;
import com.norlerel.android.adapter.ContactListItemView;
import com.norlerel.android.adapter.ContactsListAdapter;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.PhoneDisambigDialog;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.view.DockedSearchView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class FavouriteFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener, AdapterView.OnItemClickListener,
		PhoneDisambigDialog.PhoneDisambigDialogListener, DockedSearchView.OnSearchTextListener,
		DockedSearchView.OnSearchViewDetachedListener {

	/**
	 * Log tag for every message this fragment writes.
	 */
	private static final String TAG = "FavouriteFragment";

	// Columns
	static final String[] contactProjection = new String[] {
			Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED,
			Contacts.TIMES_CONTACTED, Contacts.CONTACT_PRESENCE,
			Contacts.PHOTO_ID, Contacts.LOOKUP_KEY, Contacts.HAS_PHONE_NUMBER };

	/** Adapter for the contact list. */
	private ContactsListAdapter mAdapter;

	/**
	 * Null means no filter; onSearchTextChange never stores an empty string, which its two
	 * early-return checks rely on.
	 */
	private String mCurFilter;

	private DisplayImageOptions mOptions;

	/**
	 * Null until the search menu item is first used; onStop checks it before hiding the keyboard.
	 */
	private DockedSearchView mSearchView;

	/**
	 * Set in onCreateOptionsMenu and used without a null check by openSearchView and
	 * onSearchViewDetached, so those must run after the menu is created.
	 */
	private MenuItem mNewContactMenuItem = null;

	/**
	 * Assigned only by openSearchView; handleSearchWidgetClosingRequest dereferences it, so
	 * closing needs a prior open.
	 */
	private MenuItem mSearchMenuItem = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without this, onCreateOptionsMenu is never called and the search and add-contact items
		// never appear.
		this.setHasOptionsMenu(true);

		// The image loader keeps loading while the list scrolls slowly (false) and pauses only
		// during a fling (true).
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true);
		getListView().setFastScrollEnabled(true);
		getListView().setTextFilterEnabled(false);
		InstrumentationCallbacks.setOnItemClickListenerCalled(getListView(),
				this);
		getListView().setDivider(null);
		getListView().setOnScrollListener(listener);

		// The empty-list message differs depending on what FgVoIP.isAndroidM() reports.
		if (FgVoIP.getInstance().isAndroidM()) {
			setEmptyText(getResources().getString(
					R.string.contacts_empty_permission));
		} else {
			setEmptyText(getResources().getString(R.string.contacts_empty));
		}
		// Loader id 0 is the same id that onSearchTextChange restarts; initLoader reuses an
		// existing loader rather than querying again.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public boolean getUserVisibleHint() {
		return super.getUserVisibleHint();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Close soft input to not let it open in another fragment
		if (mSearchView != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		}
		// Clearing the filter here means the fragment shows the whole starred list when it next
		// becomes visible.
		onSearchTextChange("");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact_list_activity_favourite, menu);
		mNewContactMenuItem = menu.findItem(R.id.menu_add_contact);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_search) {
			openSearchView(item);
		} else if (itemId == R.id.menu_add_contact) {
			showNativeAddContact();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void showNativeAddContact() {
		FgVoIP.getInstance().showNativeAddContact(null);
	}

	@Override
	public void onClick(View view) {
		// The clicked button's tag must hold its row position as an Integer, or this cast fails.
		final int position = (Integer) view.getTag();
		Cursor cursor = null;
		if (mAdapter != null) {
			cursor = mAdapter.getCursor();
			if (cursor != null) {
				// Moves the adapter's shared cursor so the column reads below come from the
				// clicked row.
				cursor.moveToPosition(position);
			}
		}

		int viewId = view.getId();
		if (viewId == R.id.call_button) {

			ContactPopupDetails contactPopupDetails = new ContactPopupDetails();
			contactPopupDetails.setContactId(cursor.getString(cursor
					.getColumnIndex(Contacts._ID)));
			contactPopupDetails.setContactName(cursor.getString(cursor
					.getColumnIndex(Contacts.DISPLAY_NAME)));
			contactPopupDetails.setContactPresenceStatus(cursor
					.getString(cursor.getColumnIndex(Contacts.CONTACT_PRESENCE)));
			contactPopupDetails.setPhotoId(cursor.getInt(cursor
					.getColumnIndex(Contacts.PHOTO_ID)));
			contactPopupDetails.setHasPhoneNumber(Integer.parseInt(cursor
					.getString(cursor
							.getColumnIndex(Contacts.HAS_PHONE_NUMBER))));

			final String phoneProjection[] = new String[] {
					Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.IS_SUPER_PRIMARY };
			// The getInt(3) and getString(1) calls below depend on the column order in
			// phoneProjection: 3 is IS_SUPER_PRIMARY and 1 is NUMBER.
			Cursor phoneCursor = getActivity()
					.getContentResolver()
					.query(Phone.CONTENT_URI,
							phoneProjection,
							Phone.CONTACT_ID + " = ? ",
							new String[] { contactPopupDetails.getContactId() },
							null);
			if (phoneCursor == null) {
				return;
			}
			// The chosen number is the one marked super primary ("Remember this choice" of the
			// popup). "No primary" means none is, and it is compared after trimming.
			String primaryNumber = "No primary";
			while (phoneCursor.moveToNext()) {
				if (phoneCursor.getInt(3) != 0) {
					primaryNumber = phoneCursor.getString(1);
					break;
				}
			}
			primaryNumber = primaryNumber.trim();
			// With 3 numbers and none super primary, the popup asks the user; with 3 numbers and
			// one super primary, that number is called directly; with exactly 1, callContact
			// queries again and calls it; with 0, nothing happens.
			if (phoneCursor.getCount() > 1
					&& primaryNumber.equals("No primary")) {
				ContactListPopupWindow popupWindow = new ContactListPopupWindow(
						getActivity(), contactPopupDetails);
				popupWindow.showPopup();
			} else if (phoneCursor.getCount() > 1
					&& !primaryNumber.equals("No primary")) {
				FgVoIP.getInstance().initiateTheCall(primaryNumber);
			} else if (phoneCursor.getCount() == 1) {
				callContact(cursor);
			}
			phoneCursor.close();
		} else if (viewId == R.id.sms_button) {
			smsContact(cursor);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// getItem returns the adapter's cursor already moved to this position.
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		long contactId = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
		// The contact's name goes into a static field of ContactDetailsFragment before the details
		// activity starts.
		ContactDetailsFragment.displayName = cursor.getString(cursor
				.getColumnIndex(Contacts.DISPLAY_NAME));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(getActivity(), ContactDetailsActivity.class);
		intent.setData(ContentUris.withAppendedId(Contacts.CONTENT_URI,
				contactId));
		startActivity(intent);
	}

	@Override
	public void onDialogListItemClick(String number, boolean isSMS) {
		reformatNumberAndCall(number, isSMS);
	}

	@Override
	public boolean onSearchViewDetached() {
		Log.d(TAG, "onSearchViewDetached()");
		// Restores the add-contact action that openSearchView demoted to the overflow.
		if (mNewContactMenuItem.isVisible()) {
			MenuItemCompat.setShowAsAction(mNewContactMenuItem,
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		onSearchTextChange("");
		return true;
	}

	@Override
	public boolean onSearchViewRequestClosing() {
		Log.d(TAG, "onSearchViewRequestClosing()");
		onSearchTextChange("");
		handleSearchWidgetClosingRequest();
		return true;
	}

	@Override
	public boolean onSearchTextChange(String s) {
		// Restart the loader with new filter parameter
		String newFilter = !TextUtils.isEmpty(s) ? s : null;
		// Don't do anything if the filter is empty
		if (mCurFilter == null && newFilter == null) {
			// Example: no current filter and s is "" gives newFilter null, so no reload happens
			// and the result is false.
			return false;
		}
		// Don't do anything if the new filter is same as current filter
		if (mCurFilter != null && mCurFilter.equals(newFilter)) {
			// The same text entered again does not trigger a reload.
			return false;
		}
		mCurFilter = newFilter;
		// Restarting makes the loader manager call onCreateLoader again, which reads the
		// mCurFilter just stored; true tells the caller a reload began.
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "onCreateLoader(): cursor -> new");

		// Create the base URI
		Uri contactsUri;

		if (mCurFilter != null) {
			// Uri.encode keeps text with spaces or slashes in a single path segment of the filter
			// URI.
			contactsUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI,
					Uri.encode(mCurFilter));
		} else {
			// Query all
			contactsUri = Contacts.CONTENT_URI;

		}

		// The starred selection applies to both URIs, so a search only narrows the starred set;
		// rows are sorted by name with localized collation.
		return new CursorLoader(getActivity(), contactsUri, contactProjection,
				getContactsSelection(), null,
				Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}

	/** The contacts listed: the starred ones. */
	protected String getContactsSelection() {
		// Protected, so a subclass can override it to list a different set of contacts.
		return Contacts.STARRED + "='1'";
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.d(TAG, "onLoadFinished(): cursor -> data");
		if (mAdapter == null) {
			// The adapter is created on the first finished load; onLoaderReset uses mAdapter with
			// no null check.
			mAdapter = new ContactsListAdapter(this, this);
			setListAdapter(mAdapter);
		}

		// CursorAdapter.swapCursor does not close the old cursor; the loader owns and closes it.
		mAdapter.swapCursor(data);
		// The list should now be shown.
		if (isResumed()) {
			setListShownNoAnimation(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(TAG, "onLoadReset(): cursor -> null");
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		mAdapter.swapCursor(null);
	}

	private boolean callContact(Cursor cursor) {
		return callOrSmsContact(cursor, false);
	}

	private boolean smsContact(Cursor cursor) {
		return callOrSmsContact(cursor, true);
	}

	private boolean callOrSmsContact(Cursor cursor, boolean isSms) {

		Cursor phoneCursor = null;
		if (cursor != null) {
			// Contacts with HAS_PHONE_NUMBER 0 get the invalid-number toast instead of a query.
			int hasPhone = cursor.getInt(cursor
					.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			if (hasPhone != 0) {
				String number = null;
				try {
					final long contactId = cursor.getLong(cursor
							.getColumnIndex(Contacts._ID));
					// queryPhoneNumbers returns either null or a cursor already on its first row,
					// so the single-number read below needs no move.
					phoneCursor = queryPhoneNumbers(contactId);
					if (phoneCursor == null || phoneCursor.getCount() == 0) {
						Toast.makeText(getActivity(),
								getString(R.string.call_invalid_number),
								Toast.LENGTH_SHORT).show();
						return false;
					} else {
						if (phoneCursor.getCount() == 1) {
							number = phoneCursor.getString(phoneCursor
									.getColumnIndex(Phone.NUMBER));
						} else {
							// If there is a `super primary` number, call that
							// one
							phoneCursor.moveToPosition(-1);
							// The scan starts from before the first row, so the first number is
							// checked too.
							while (phoneCursor.moveToNext()) {
								if (phoneCursor.getInt(phoneCursor
										.getColumnIndex(Data.IS_SUPER_PRIMARY)) != 0) {
									number = phoneCursor
											.getString(phoneCursor
													.getColumnIndex(Phone.NUMBER));
									break;
								}
							}
						}
					}
					// Number stays null when there are several numbers and none is super primary;
					// the dialog then lets the user choose and answers through
					// onDialogListItemClick.
					if (number == null) {
						PhoneDisambigDialog disambigDialog = new PhoneDisambigDialog(
								getActivity(), this, phoneCursor, isSms);
						disambigDialog.show();
					} else {
						reformatNumberAndCall(number, isSms);
					}
				} catch (Exception e) {
					// Any failure is logged and dropped; the finally block still closes the phone
					// cursor.
					Log.e(TAG, "callOrSmsContact(): " + e);
				} finally {
					if (phoneCursor != null && !phoneCursor.isClosed()) {
						phoneCursor.close();
					}
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.call_invalid_number),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * isSMS chooses between opening a conversation and starting a call through FgVoIP.
	 */
	private void reformatNumberAndCall(final String number, final boolean isSMS) {
		if (!isSMS) {
			callNumber(number);
		} else {
			sendSMS(number);
		}
	}

	private void callNumber(String number) {
		callNumber(number, false);
	}

	/**
	 * The noMask argument is not read; every call goes to initiateTheCall with the number as
	 * given.
	 */
	private void callNumber(String number, boolean noMask) {
		FgVoIP.getInstance().initiateTheCall(number);
	}

	/** Opens conversation view with this number */
	private void sendSMS(String number) {
		// Opens a new conversation with the number already filled in.
		ConversationActivity.newMessage(getActivity(), number, null,false);
	}

	private Cursor queryPhoneNumbers(long contactId) {
		// The contact's data directory, filtered by the phone MIME type, yields only that
		// contact's phone rows.
		Uri baseUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		Uri dataUri = Uri.withAppendedPath(baseUri, Contacts.Data.CONTENT_DIRECTORY);
		Cursor c = getActivity().getContentResolver().query(dataUri,
				new String[] {
						Data._ID, Phone.NUMBER, Phone.IS_SUPER_PRIMARY },
				Data.MIMETYPE + "=?",
				new String[] {
					Phone.CONTENT_ITEM_TYPE
				},
				null);
		if (c != null) {
			// An empty result returns null, which callOrSmsContact treats like a contact with no
			// numbers.
			if (c.moveToFirst()) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The parameter shadows the field of the same name; the field is assigned at the end.
	 */
	private void openSearchView(MenuItem mSearchMenuItem) {
		mSearchView = new DockedSearchView(getActivity());
		mSearchView.setSearchHint(getActivity().getResources().getString(R.string.hint_search_contacts));
		mSearchView.setOnSearchTextListener(this);
		mSearchView.setOnSearchViewDetachedListener(this);
		if (mNewContactMenuItem.isVisible()) {
			// Moves add-contact to the overflow so the search view has room.
			MenuItemCompat.setShowAsAction(mNewContactMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);
		}
		MenuItemCompat.setActionView(mSearchMenuItem, mSearchView);
		MenuItemCompat.setShowAsAction(mSearchMenuItem,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		this.mSearchMenuItem = mSearchMenuItem;
	}

	private void handleSearchWidgetClosingRequest() {
		// Removes the search view and puts the plain search icon back in the action bar.
		if (mSearchMenuItem.isVisible()) {
			MenuItemCompat.setActionView(mSearchMenuItem, null);
			MenuItemCompat.setShowAsAction(mSearchMenuItem,
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	/**
	 * Hides the SMS button on each bound row; the convertView tag must hold a ContactListItemView.
	 */
	public void bindAdapterView(View convertView, Cursor cursor) {
		ContactListItemView view = (ContactListItemView) convertView.getTag();

		view.smsButton.setVisibility(View.GONE);

	}
}
