package com.norlerel.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norlerel.android.fragments.FavouriteFragment;

/** Hosts FavouriteFragment, the starred contacts, opened from the Contacts tab's menu. */
public class FavouritesActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FavouriteFragment()).commit();
	}
}
