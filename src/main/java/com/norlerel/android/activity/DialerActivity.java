/*
 * Provides a keypad screen for typing and calling a number. Each keypad child appends its button
 * label to the number field, delete removes the last character, and call trims the number, starts
 * the call through FgVoIP and finishes with RESULT_OK. Every text change is sent as a local
 * ACTION_SEARCH broadcast carrying the whole current text in EXTRA_SEARCH_STRING. onDestroy sends
 * one last broadcast with empty text.
 */
package com.norlerel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;

/**
 * A keypad to type a number and call it. While the number is typed, the lists behind listen to
 * ACTION_SEARCH and show the entries that match it.
 */
public class DialerActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

	/**
	 * These are the action and extra of the broadcast. It goes through LocalBroadcastManager, so a
	 * receiver must register there, not with the system, to get it.
	 */
	public static final String ACTION_SEARCH = "DialerActivity.ACTION_SEARCH";
	public static final String EXTRA_SEARCH_STRING = "DialerActivity.EXTRA_SEARCH_STRING";

	private EditText mNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer_activity);
		setTitle(R.string.dialer_title);
		mNumber = (EditText) findViewById(R.id.dialer_number);
		mNumber.addTextChangedListener(this);
		ViewGroup keypad = (ViewGroup) findViewById(R.id.dialer_keypad);
		// Every keypad child gets this activity as its click listener, and onClick casts any view
		// that is not call or delete to Button. The keypad group must therefore hold only Buttons.
		for (int i = 0; i < keypad.getChildCount(); i++)
			keypad.getChildAt(i).setOnClickListener(this);
		findViewById(R.id.dialer_delete).setOnClickListener(this);
		findViewById(R.id.dialer_call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialer_call) {
			// A number made only of spaces trims to length 0, so the call button then does nothing
			// and the screen stays open. For example, "  " trims to "".
			String number = mNumber.getText().toString().trim();
			if (number.length() > 0) {
				FgVoIP.getInstance().initiateTheCall(number);
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else if (v.getId() == R.id.dialer_delete) {
			Editable text = mNumber.getText();
			// The length check keeps delete from failing on an empty field. Each press removes one
			// character, and that text change triggers a new search.
			if (text.length() > 0)
				text.delete(text.length() - 1, text.length());
		} else {
			// append fires afterTextChanged, so each key press sends one search with the whole
			// number so far. Pressing 1 and then 2 broadcasts "1" and then "12".
			mNumber.append(((Button) v).getText());
		}
	}

	@Override
	protected void onDestroy() {
		// The lists show all their entries again.
		search("");
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable s) {
		search(s.toString());
	}

	private void search(String text) {
		// The search text is sent untrimmed, unlike the number used for the call.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SEARCH).putExtra(EXTRA_SEARCH_STRING, text));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
	}
}
