package com.norlerel.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.activity.FavouritesActivity;

/**
 * The Contacts tab: every contact of the address book, sorted by name with section headers, with
 * the search, the call and SMS buttons and the details on tap of FavouriteFragment; its menu also
 * opens the favourites (FavouriteFragment, starred contacts only).
 */
public class ContactsListFragment extends FavouriteFragment {

	@Override
	protected String getContactsSelection() {
		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.contact_list_activity, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_favourites) {
			startActivity(new Intent(getActivity(), FavouritesActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Rows keep the SMS button that ContactsListAdapter gives them. */
	@Override
	public void bindAdapterView(View convertView, Cursor cursor) {
	}
}
