/*
 * Shows the device's phone contacts in a searchable list and hands the chosen numbers back to the
 * host activity through OnContactsSelectedListener. A CursorLoader queries the phone data table
 * and is restarted whenever typing in any of the four search fields changes the filter. In
 * single-selection mode a tapped row or typed number is returned at once. Multi-selection collects
 * entries in the adapter, shows their count in an action mode and confirms them in a preview
 * dialog. In reply mode, set by an intent extra, TO, CC and BCC panes keep one map each, drawn as
 * wrapping rows of removable labels; focusedEditField, set by touching a field, decides which map
 * and pane each selection goes to.
 */
package com.norlerel.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.adapter.ContactListItemView;
import com.norlerel.android.adapter.ContactsSelectionAdapter;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.dataloader.bitmap.BitmapLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The fragment is its own loader, action-mode, text-watcher, click and list-item callback, so
 * every event funnels into the methods below and shares the same fields.
 */
public class ContactsSelectionFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, ActionMode.Callback, TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final String TAG = "ContactsSelectionFragment";

	private ContactsSelectionAdapter mAdapter;

	private EditText mNumberEditText;

	private EditText mTONumberEditText;

	private EditText mCCNumberEditText;

	private ImageButton mAddNumberButton;

	private ImageButton mTOAddNumberButton;

	private ImageButton mCCAddNumberButton;

	private ImageButton mBCCAddNumberButton;

	private ImageView mClearNumberButton;

	private ImageView mTOClearNumberButton;

	private ImageView mCCClearNumberButton;

	private ImageView mBCCClearNumberButton;

	/**
	 * Holds the current search text, or null when every field is empty; it drives the loader URI
	 * and lets onTextChanged skip restarts when nothing changed.
	 */
	private String mCurFilter;

	private ActionMode mMode;

	private MenuItem mSelectedCountMenuItem;

	/**
	 * True only while the preview dialog is open; checkbox clicks then go to mPreviewAdapter, and
	 * updateSelectedContactsList will not open a second preview.
	 */
	private boolean mPreviewIsActive;

	/**
	 * Built fresh for each preview dialog over a MatrixCursor of the current selection rather than
	 * over the loader's cursor.
	 */
	private ContactsSelectionAdapter mPreviewAdapter;

	/**
	 * Taken from the "max_pick" extra with a default of 0; a positive value opens the preview
	 * automatically once that many contacts are selected, and 0 means no limit.
	 */
	private int max_Count;

	private OnContactsSelectedListener mOnContactsSelectedListener = null;

	/**
	 * Read from the "EXTRA_IS_REPLY_TO_MESSAGE" extra; when false the TO, CC and BCC panes stay
	 * hidden and selections go out through the single-list callback.
	 */
	private boolean isReplyToMsg;

	private LinearLayout mTOLayout;

	private LinearLayout mCCLayout;

	private LinearLayout mBCCLayout;

	private BitmapLoader mBitmapLoader = null;

	private String GROUP_CHAT = null;

	private String GROUP_SMS = null;

	private final String TO_HEADER = "TO";

	private final String CC_HEADER = "CC";

	private final String BCC_HEADER = "BCC";

	private EditText mBCCNumberEditText;

	private RelativeLayout mTOBlockLayout;

	private RelativeLayout mCCBlockLayout;

	private RelativeLayout mBCCBlockLayout;

	private RelativeLayout defaultSearchLayout;

	/**
	 * Filled from the "EXTRA_RECIPIENTS" extra, so it may stay null outside reply mode; in reply
	 * mode onCreateView replaces null with an empty map.
	 */
	private HashMap<String, String> mTONumbersMap;

	private HashMap<String, String> mCCNumbersMap = new HashMap<String, String>();

	private HashMap<String, String> mBCCNumbersMap = new HashMap<String, String>();

	/**
	 * An empty string means no recipient pane is targeted; otherwise it holds one of the three
	 * headers, always compared ignoring case.
	 */
	private String focusedEditField;

	/**
	 * The preview's MatrixCursor uses this same column list and fills its rows by position, so the
	 * order of entries here must match the row arrays built there.
	 */
	protected final static String[] projection = { ContactsContract.Data._ID,
			ContactsContract.Data.CONTACT_ID,
			ContactsContract.Data.DISPLAY_NAME,
			ContactsContract.Data.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.CommonDataKinds.Phone.LABEL };

	/**
	 * The list form serves plain selection, where no pane is focused; the three-map form carries
	 * the reply-mode TO, CC and BCC recipients together.
	 */
	public static interface OnContactsSelectedListener {
		public void onContactsSelected(ArrayList<String> numbers);

		public void onContactsSelected(HashMap<String, String> TOnumbers,
				HashMap<String, String> CCnumbers,
				HashMap<String, String> BCCnumbers);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is the only receiver of results, so attaching to one that does not
		// implement the listener fails at once instead of at the first selection.
		if (activity instanceof OnContactsSelectedListener) {
			mOnContactsSelectedListener = (OnContactsSelectedListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implement OnContactsSelectedListener");
		}
	}

	/**
	 * Expects both views to contain an android.R.id.empty view and an android.R.id.list view;
	 * afterwards the ListFragment's tree sits inside the contacts layout, and the contacts
	 * layout's list and empty view sit inside that tree.
	 */
	private void replaceListView(View original, View contacts_list_view) {
		// Puts the empty view and the list view of the inflated contacts layout
		// into the list fragment's own view tree, then places that tree where
		// the contacts list view used to be.
		View originalEmpty = original.findViewById(android.R.id.empty);
		// Falls back to a lookup by a fixed numeric id when the standard empty id finds nothing in
		// the ListFragment's view.
		if (null == originalEmpty) {
			originalEmpty = original.findViewById(16711681);
		}

		ViewGroup parent = (ViewGroup) originalEmpty.getParent();
		int index = parent.indexOfChild(originalEmpty);
		parent.removeViewAt(index);

		View fgvoipListText = contacts_list_view.findViewById(android.R.id.empty);

		((ViewGroup) fgvoipListText.getParent()).removeView(fgvoipListText);
		parent.addView(fgvoipListText, index);
		// The moved empty view takes the original's id and layout params so it fills the same slot
		// the ListFragment's own empty view held.
		fgvoipListText.setId(originalEmpty.getId());
		fgvoipListText.setLayoutParams(originalEmpty.getLayoutParams());

		// Now do the same to the list view
		View list_view = original.findViewById(android.R.id.list);

		parent = (ViewGroup) list_view.getParent();
		index = parent.indexOfChild(list_view);
		parent.removeViewAt(index);

		View contactsListView = contacts_list_view.findViewById(android.R.id.list);
		ViewGroup contactsParent = (ViewGroup) contactsListView.getParent();
		int contactsIndex = contactsParent.indexOfChild(contactsListView);

		contactsParent.removeViewAt(contactsIndex);
		parent.addView(contactsListView, index);
		// The contacts list view keeps its own id but takes the removed list view's layout params.
		contactsListView.setLayoutParams(list_view.getLayoutParams());

		// The ListFragment's tree goes into the contacts layout at the index its list view
		// occupied, closing the swap.
		contactsParent.addView(original, contactsIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");

		// The ListFragment's default view has to be built first, because replaceListView moves
		// views between it and the inflated contacts layout.
		View output = super.onCreateView(inflater, container,
				savedInstanceState);
		View contacts_list_view = inflater.inflate(
				R.layout.contacts_selection_listview, container, false);
		replaceListView(output, contacts_list_view);
		mTOBlockLayout = (RelativeLayout) contacts_list_view
				.findViewById(R.id.TO_layout);
		mCCBlockLayout = (RelativeLayout) contacts_list_view
				.findViewById(R.id.CC_layout);
		mBCCBlockLayout = (RelativeLayout) contacts_list_view
				.findViewById(R.id.BCC_layout);

		defaultSearchLayout = (RelativeLayout) contacts_list_view
				.findViewById(R.id.default_search_layout);
		mNumberEditText = (EditText) contacts_list_view
				.findViewById(R.id.numberEditText);
		mTONumberEditText = (EditText) contacts_list_view
				.findViewById(R.id.TO_numberEditText);
		// Each touch listener only records which pane is being edited and returns false, so the
		// field still receives focus and cursor handling.
		mTONumberEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				focusedEditField = TO_HEADER;
				return false;
			}

		});

		mTOLayout = (LinearLayout) contacts_list_view
				.findViewById(R.id.TO_numberLayout);
		// The ids 1, 2 and 3 replace the resource ids; populateViews copies them onto every label
		// row, and the remove handler reads them back to pick the map to edit.
		mTOLayout.setId(1);
		mCCNumberEditText = (EditText) contacts_list_view
				.findViewById(R.id.CC_numberEditText);
		mCCNumberEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				focusedEditField = CC_HEADER;
				return false;
			}

		});
		mCCLayout = (LinearLayout) contacts_list_view
				.findViewById(R.id.CC_numberLayout);
		mCCLayout.setId(2);
		mBCCNumberEditText = (EditText) contacts_list_view
				.findViewById(R.id.BCC_numberEditText);
		mBCCNumberEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				focusedEditField = BCC_HEADER;
				return false;
			}

		});
		mBCCLayout = (LinearLayout) contacts_list_view
				.findViewById(R.id.BCC_numberLayout);
		mBCCLayout.setId(3);
		
		// Starts with no pane targeted, so outside reply mode every selection goes to the
		// single-list callback.
		focusedEditField = "";
		mAddNumberButton = (ImageButton) contacts_list_view
				.findViewById(R.id.addImageButton);
		mClearNumberButton = (ImageView) contacts_list_view
				.findViewById(R.id.clearNumberImageView);

		mTOAddNumberButton = (ImageButton) contacts_list_view
				.findViewById(R.id.TO_addImageButton);
		mTOClearNumberButton = (ImageView) contacts_list_view
				.findViewById(R.id.TO_clearNumberImageView);
		mCCAddNumberButton = (ImageButton) contacts_list_view
				.findViewById(R.id.CC_addImageButton);
		mCCClearNumberButton = (ImageView) contacts_list_view
				.findViewById(R.id.CC_clearNumberImageView);
		mBCCAddNumberButton = (ImageButton) contacts_list_view
				.findViewById(R.id.BCC_addImageButton);
		mBCCClearNumberButton = (ImageView) contacts_list_view
				.findViewById(R.id.BCC_clearNumberImageView);

		isReplyToMsg = getActivity().getIntent().getBooleanExtra(
				"EXTRA_IS_REPLY_TO_MESSAGE", false);
		mTONumbersMap = (HashMap<String, String>) getActivity().getIntent()
				.getSerializableExtra("EXTRA_RECIPIENTS");

		// Outside reply mode the recipient panes are hidden and only the default search row is
		// used.
		if (!isReplyToMsg) {
			mTOBlockLayout.setVisibility(View.GONE);
			mCCBlockLayout.setVisibility(View.GONE);
			mBCCBlockLayout.setVisibility(View.GONE);
		} else {
			// In reply mode the TO pane is the default target and the plain search row is hidden.
			focusedEditField = TO_HEADER;
			defaultSearchLayout.setVisibility(View.GONE);
			if (mTONumbersMap == null) {
				mTONumbersMap = new HashMap<String, String>();
			}

			// With TO focused, this call ignores its null list and redraws the TO pane from the
			// recipients passed in the intent; nothing is sent to the listener.
			returnSelectedNumbers(null);
			// Sets the three continue buttons from the maps' current sizes, so a reply opened with
			// recipients starts with TO continue enabled.
			updateContinueButtonState();
		}

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Intent beforeIntent = getActivity().getIntent();
		// Read after the panes are set up; only updateSelectedContactsList uses it.
		max_Count = beforeIntent.getIntExtra("max_pick", 0);
		GROUP_CHAT = beforeIntent.getStringExtra("GROUP_CHAT");
		GROUP_SMS = beforeIntent.getStringExtra("GROUP_SMS");

		return contacts_list_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("  Select contact");

		mNumberEditText.clearFocus();
		// The same watcher is attached to all four fields, so typing in any of them updates
		// mCurFilter and restarts the loader.
		mNumberEditText.addTextChangedListener(this);

		InstrumentationCallbacks.setOnClickListenerCalled(mAddNumberButton,
				this);
		// Stays disabled until onTextChanged sees at least one digit in the typed text.
		mAddNumberButton.setEnabled(false);
		InstrumentationCallbacks.setOnClickListenerCalled(mClearNumberButton,
				this);

		mTONumberEditText.clearFocus();
		mTONumberEditText.addTextChangedListener(this);
		InstrumentationCallbacks.setOnClickListenerCalled(mTOAddNumberButton,
				this);
		InstrumentationCallbacks.setOnClickListenerCalled(mTOClearNumberButton,
				this);

		mCCNumberEditText.clearFocus();
		mCCNumberEditText.addTextChangedListener(this);
		InstrumentationCallbacks.setOnClickListenerCalled(mCCAddNumberButton,
				this);
		mCCAddNumberButton.setEnabled(false);
		InstrumentationCallbacks.setOnClickListenerCalled(mCCClearNumberButton,
				this);

		mBCCNumberEditText.clearFocus();
		mBCCNumberEditText.addTextChangedListener(this);
		InstrumentationCallbacks.setOnClickListenerCalled(mBCCAddNumberButton,
				this);
		mBCCAddNumberButton.setEnabled(false);
		InstrumentationCallbacks.setOnClickListenerCalled(
				mBCCClearNumberButton, this);

		// onCreateView has already run, so CC and BCC start empty here while the TO map keeps what
		// the intent supplied.
		mCCNumbersMap = new HashMap<String, String>();
		mBCCNumbersMap = new HashMap<String, String>();

		// Also created lazily in onLoadFinished, so a load finishing first still finds an adapter.
		mAdapter = new ContactsSelectionAdapter(getActivity(), mBitmapLoader,
				this);

		getListView().setFastScrollEnabled(true);
		getListView().setTextFilterEnabled(false);
		InstrumentationCallbacks.setOnItemClickListenerCalled(getListView(),
				this);
		getListView().setOnItemLongClickListener(this);
		// The image loader pauses while the list is flung but keeps loading during a normal
		// scroll.
		getListView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), false,
						true));
		setEmptyText(getResources().getString(R.string.contacts_search_empty));

		// Loader id 0 is the only id onCreateLoader accepts.
		getLoaderManager().initLoader(0, null, this);

		// Returning false leaves scrolling and item clicks to the list while the keyboard is
		// hidden on any touch.
		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				hideKeyboard();
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		// Keeps the soft keyboard hidden each time the fragment resumes, even if a field had
		// focus.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact_selection_activity, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the activity; the multiselect item starts the action mode. True
		// is returned for every item, handled or not.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		case R.id.menu_multiselect:
			swicthToMultiSelectionMode();
			break;
		}

		return true;
	}

	protected String getCurFilter() {
		return mCurFilter;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Only loader 0 is supported; any other id gets null.
		if (id != 0) {
			return null;
		}

		Uri baseUri;
		// The filter is URL-encoded so that characters such as "/" or spaces stay inside one path
		// segment of the phone filter URI.
		if (mCurFilter != null) {
			baseUri = Uri.withAppendedPath(
					ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
					Uri.encode(mCurFilter));
		} else {
			// With no filter the whole phone data table is loaded.
			baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		}

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.

		return new CursorLoader(getActivity(), baseUri, projection, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swap the new cursor in. (The framework will handle
		// closing the old cursor once we return.)

		if (null == mAdapter) {
			mAdapter = new ContactsSelectionAdapter(getActivity(),
					mBitmapLoader, this);
		}

		// The adapter is attached once; later loads only swap its cursor.
		if (getListAdapter() == null) {
			setListAdapter(mAdapter);
		}
		mAdapter.swapCursor(data);

		// The list should now be shown.
		if (isResumed()) {
			setListShownNoAnimation(true);
		} else {
			setListShownNoAnimation(true); // no fade in
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addImageButton: {
			addNewNumberToSelectedList();
			break;
		}

		case R.id.add_contact_checkbox: {
			if (mPreviewIsActive) {
				// The checkbox's tag carries the row position as an Integer, set by the adapter.
				mPreviewAdapter.itemClicked((Integer) v.getTag());
			} else {
				// A false result means the adapter refused the selection, so the box is unchecked
				// again before the count title is refreshed.
				boolean tempState = mAdapter.itemClicked((Integer) v.getTag());
				if (!tempState) {
					((CheckBox) v).setChecked(false);
				}
				updateSelectedContactsList();
			}
			break;
		}

		case R.id.clearNumberImageView: {
			mNumberEditText.getText().clear();
			break;
		}

		case R.id.TO_clearNumberImageView: {
			mTONumberEditText.getText().clear();
			break;
		}

		case R.id.CC_clearNumberImageView: {
			mCCNumberEditText.getText().clear();
			break;
		}

		case R.id.BCC_clearNumberImageView: {
			mBCCNumberEditText.getText().clear();
			break;
		}

		// All three continue buttons hand over the full set of TO, CC and BCC maps, not just their
		// own.
		case R.id.TO_addImageButton:
		case R.id.CC_addImageButton:
		case R.id.BCC_addImageButton: {
			mOnContactsSelectedListener.onContactsSelected(mTONumbersMap,
					mCCNumbersMap, mBCCNumbersMap);
			break;
		}

		default: {
			break;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

		// The row's tag is its ContactListItemView holder, whose number and name views keep the
		// raw number and display name in their tags.
		String num = ((ContactListItemView) v.getTag()).numberView.getTag()
				.toString();
		String displayName = ((ContactListItemView) v.getTag()).nameView
				.getTag().toString();
		if (isOurOWnNumber(num)) {
			Toast.makeText(getActivity(),
					"Your own number can not be selected.", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Entries are keyed by number here; with no pane focused nothing is stored and the
			// number goes out through the single-list callback.
			if (focusedEditField.equalsIgnoreCase(TO_HEADER)) {
				mTONumbersMap.put(num, displayName);
			} else if (focusedEditField.equalsIgnoreCase(CC_HEADER)) {
				mCCNumbersMap.put(num, displayName);
			} else if (focusedEditField.equalsIgnoreCase(BCC_HEADER)) {
				mBCCNumbersMap.put(num, displayName);
			}
			// In reply mode this redraws the focused pane from its map; otherwise it returns the
			// tapped number to the host.
			returnSelectedNumber(num);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> l, View v, int position,
			long id) {

		// A long press on any row enters multi-selection, whatever the row.
		swicthToMultiSelectionMode();

		return true;
	}

	private boolean isOurOWnNumber(String num) {
		// Empty input is never treated as the user's own number; otherwise it must equal the
		// logged-in user id exactly, character for character.
		if (TextUtils.isEmpty(num)) {
			return false;
		}
		return num.equals(FgVoIP.getInstance().getLoggedInUserId());
	}

	protected ActionBar getSupportActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	// ////
	// Multi contacts selection actions below
	// ////

	/* Called once when the ActionMode is created. */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		getActivity().getMenuInflater().inflate(
				R.menu.contact_selection_action, menu);
		// The count item is kept so updateSelectedContactsList can retitle it; this call fills it
		// in right away.
		mSelectedCountMenuItem = menu.findItem(R.id.menu_selected_count);
		updateSelectedContactsList();
		return true;
	}

	/* Called every time when the ActionMode is reused to be displayed. */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the action mode nothing in the menu changed.
		return false;
	}

	/* Called when user click one of the ActionMode's menu items. */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.menu_done) {
			hideKeyboard();
			// Done with nothing selected only shows a message; otherwise the preview dialog opens.
			if (0 == mAdapter.getSelectedContacts().size()) { // if there is no
																// user selected
				Toast.makeText(getActivity(),
						R.string.contacts_nothing_selected, Toast.LENGTH_SHORT)
						.show();
			} else {
				openSelectedContactsPreview();
			}
		}
		return false;
	}

	/* Called once the ActionMode was destroyed. */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Ending the action mode, by Done or back, returns the adapter to the default list mode.
		swicthToSingleSelectionMode();
	}

	/* Changes activity' appearance to "single selection". */
	private void swicthToSingleSelectionMode() {
		mAddNumberButton
				.setImageResource(R.drawable.ic_action_chat_continue);
		if (null != mAdapter) {
			mAdapter.changeListViewMode(ContactsSelectionAdapter.ListMode.DEFAULT);
			mAdapter.notifyDataSetChanged();
		}
	}

	/* Changes activity' appearance to "multiselection". */
	private void swicthToMultiSelectionMode() {
		mAddNumberButton.setImageResource(R.drawable.ic_action_new);
		// Starting the support action mode calls onCreateActionMode, which sets
		// mSelectedCountMenuItem before any selection updates its title.
		mMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
		// The long-press and menu paths can run before or after the adapter exists, so the mode
		// change is skipped when it is null.
		if (null != mAdapter) {
			mAdapter.changeListViewMode(ContactsSelectionAdapter.ListMode.MULTISELECT);
			mAdapter.notifyDataSetChanged();
		}
	}

	/* Opens a dialog with a list of selected contacts. */
	private void openSelectedContactsPreview() {
		// Set first, so checkbox clicks inside the dialog go to the preview adapter and the count
		// check cannot reopen another preview.
		mPreviewIsActive = true;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialog_layout = inflater.inflate(R.layout.contact_listview, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.contacts_selected);
		builder.setView(dialog_layout);

		ListView listView = (ListView) dialog_layout
				.findViewById(android.R.id.list);
		mPreviewAdapter = new ContactsSelectionAdapter(getActivity(),
				mBitmapLoader, this);

		listView.setAdapter(mPreviewAdapter);
		// Copies the main adapter's selection into the preview adapter so its rows start checked.
		mPreviewAdapter.getSelectedContacts().putAll(
				mAdapter.getSelectedContacts());
		mPreviewAdapter.changeListViewMode(ContactsSelectionAdapter.ListMode.PREVIEW);

		MatrixCursor matrixCursor = new MatrixCursor(projection);

		String displayName;
		String number;
		// Each selected entry becomes one cursor row; the key with the display name removed gives
		// the number, e.g. key "Ann555" and value "Ann" give "555".
		for (Map.Entry<String, String> entry : mAdapter.getSelectedContacts()
				.entrySet()) {
			displayName = entry.getValue().toString();
			number = entry.getKey().toString().replace(displayName, "");
			// When the key holds nothing besides the name, the name itself is used as the number.
			if (0 == number.length()) {
				number = displayName;
			}
			matrixCursor.addRow(new String[] { "0", null, number, null,
					displayName, null, null });
		}

		mPreviewAdapter.swapCursor(matrixCursor);

		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						mPreviewIsActive = false;

						// Outside reply mode the selected values are returned as one list through
						// returnSelectedNumbers.
						if (!isReplyToMsg) {
							ArrayList<String> selectedContactsList = new ArrayList<String>(
									mPreviewAdapter.getSelectedContacts()
											.values());
							returnSelectedNumbers(selectedContactsList);
						} else {

							// Ending the action mode here also switches the list back to single
							// selection through onDestroyActionMode.
							if (mMode != null)
								mMode.finish();

							// The confirmed entries go into the focused pane's map keyed by
							// display name, and returnSelectedNumber(null) then redraws that pane.
							for (Map.Entry<String, String> e : mPreviewAdapter
									.getSelectedContacts().entrySet()) {

								String displayName = e.getValue().toString();
								String number = e.getKey().toString()
										.replace(displayName, "");
								if (focusedEditField
										.equalsIgnoreCase(TO_HEADER)) {
									mTONumbersMap.put(displayName, number);
								} else if (focusedEditField
										.equalsIgnoreCase(CC_HEADER)) {
									mCCNumbersMap.put(displayName, number);
								} else if (focusedEditField
										.equalsIgnoreCase(BCC_HEADER)) {
									mBCCNumbersMap.put(displayName, number);
								}
							}

							returnSelectedNumber(null);
						}
					}
				});

		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Cancel re-enters multi-selection so the user can keep adjusting the
						// selection.
						swicthToMultiSelectionMode();
						mPreviewIsActive = false;
					}
				});

		// The dialog cannot be dismissed by back or an outside tap, so one of the two buttons
		// always resets mPreviewIsActive.
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/* Updates title of CAB. */
	private void updateSelectedContactsList() {
		int selectedCount = 0;
		if (null != mAdapter)
			selectedCount = mAdapter.getSelectedContacts().size();

		// The count is passed both as the plural quantity and as the format argument.
		String cabTitle = getActivity().getResources().getQuantityString(
				R.plurals.contacts_selected, selectedCount, selectedCount);

		// Expects the action mode to have been created, since mSelectedCountMenuItem is only set
		// in onCreateActionMode.
		mSelectedCountMenuItem.setTitle(cabTitle);

		// With max_Count 3, the third selection opens the preview at once; a max_Count of 0 never
		// triggers it.
		if (max_Count > 0 && selectedCount == max_Count && !mPreviewIsActive) {
			openSelectedContactsPreview();
		}
	}

	private void addNewNumberToSelectedList() {
		if (mNumberEditText.getText().length() > 0) {

			String number = MingleUtils.Number
					.removeNonNumericChars(mNumberEditText.getText().toString());

			// Input with no digits left after stripping is ignored.
			if (number.length() != 0) {
				if (mAdapter.getListMode() == ContactsSelectionAdapter.ListMode.MULTISELECT) {
					// Checks run in order: mixing an emergency number into a non-empty selection,
					// a duplicate, then the user's own number; the first selected number may
					// itself be an emergency number.
					if (mAdapter.getSelectedContacts().size() > 0
							&& FgVoIP.getInstance().isEmergencyNumber(number)) {
						Toast.makeText(getActivity(),
								"Cannot mix emergency numbers with regular numbers.",
								Toast.LENGTH_LONG).show();
					} else if (mAdapter.getSelectedContacts().containsKey(
							number)) {
						Toast.makeText(getActivity(),
								"Contact already added to list.",
								Toast.LENGTH_SHORT).show();
					} else if (isOurOWnNumber(number)) {
						Toast.makeText(getActivity(),
								"Your own number can not be selected.",
								Toast.LENGTH_SHORT).show();
					} else {
						// The field is cleared only when the number is accepted, so rejected input
						// stays for editing.
						mNumberEditText.getText().clear();

						mAdapter.addNewNumber(number);

						updateSelectedContactsList();
					}
				} else { // if it is in "single selection" mode
					if (isOurOWnNumber(number)) {
						Toast.makeText(getActivity(),
								"Your own number can not be selected.",
								Toast.LENGTH_SHORT).show();
					} else {
						// In single-selection mode a typed number is returned straight away, just
						// like a tapped row.
						returnSelectedNumber(number);
					}
				}
			}
		}
	}

	private void returnSelectedNumber(String number) {
		// Wraps one number, which may be null, in a one-element list.
		ArrayList<String> selectedContactsList = new ArrayList<String>(1);
		selectedContactsList.add(number);
		returnSelectedNumbers(selectedContactsList);
	}

	private void returnSelectedNumbers(ArrayList<String> selectedContactsList) {
		// Hides the keyboard first, since this ends an input step in both the pane and list paths.
		hideKeyboard();

		Iterator<Map.Entry<String, String>> iterator;
		// With a pane focused, that pane's field and labels are cleared and rebuilt from its map,
		// and the list argument is ignored.
		if (focusedEditField.equalsIgnoreCase(TO_HEADER)) {

			mTONumberEditText.setText("");
			mTOLayout.removeAllViews();
			iterator = mTONumbersMap.entrySet().iterator();
		} else if (focusedEditField.equalsIgnoreCase(CC_HEADER)) {

			mCCNumberEditText.setText("");
			mCCLayout.removeAllViews();
			iterator = mCCNumbersMap.entrySet().iterator();
		} else if (focusedEditField.equalsIgnoreCase(BCC_HEADER)) {

			mBCCNumberEditText.setText("");
			mBCCLayout.removeAllViews();
			iterator = mBCCNumbersMap.entrySet().iterator();
		} else {
			// Only when no pane is focused does the list reach the host through the single-list
			// callback.
			mOnContactsSelectedListener.onContactsSelected(selectedContactsList);
			return;
		}

		if (focusedEditField.equalsIgnoreCase(TO_HEADER)) {
			populateViews(mTOLayout, iterator);
		} else if (focusedEditField.equalsIgnoreCase(CC_HEADER)) {
			populateViews(mCCLayout, iterator);
		} else if (focusedEditField.equalsIgnoreCase(BCC_HEADER)) {
			populateViews(mBCCLayout, iterator);
		}
	}

	/* Fills the given layout with rows of recipient labels, wrapping when a row gets too wide. */
	private void populateViews(final LinearLayout recipientsLayout,
			Iterator<Map.Entry<String, String>> iterator) {
		// The available row width is the screen width minus 100 pixels, e.g. 620 on a 720-pixel
		// screen.
		int layoutWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth() - 100;

		LinearLayout linLayout = new LinearLayout(getActivity());
		linLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Every row takes the pane's id (1, 2 or 3) so the remove handler can find the owning map
		// from a label's parent.
		linLayout.setId(recipientsLayout.getId());

		int total = 0;
		while (iterator.hasNext()) {

			Map.Entry<String, String> entry = iterator.next();

			final TextView textView = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 5, 10, 0);
			textView.setLayoutParams(params);

			textView.setBackgroundResource(R.drawable.tv_border);
			textView.setText(entry.getValue().toString());
			textView.setTextColor(Color.WHITE);
			// The tag holds the map key while the text shows the map value.
			textView.setTag(entry.getKey().toString());

			InstrumentationCallbacks.setOnClickListenerCalled(textView,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							PopupMenu popup = new PopupMenu(getActivity(),
									textView);
							MenuInflater inflater = popup.getMenuInflater();
							inflater.inflate(R.menu.contact_popup_menu,
									popup.getMenu());

							// The label turns gray while its popup is open; the dismiss listener
							// restores the border.
							textView.setBackgroundColor(Color.GRAY);

							popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {

									// The parent row is read before removal because removing the
									// label clears its parent.
									View labelRow = (View) textView
											.getParent();
									// The label may sit in any row, so every row is asked to
									// remove it.
									for (int i = 0; i < recipientsLayout
											.getChildCount(); i++) {
										LinearLayout row = (LinearLayout) (recipientsLayout
												.getChildAt(i));
										row.removeView(textView);
									}

									// Any item chosen in the popup removes the label; the row id
									// then picks which map loses its key.
									if (labelRow.getId() == 1) {
										mTONumbersMap.remove(textView.getTag()
												.toString());
									} else if (labelRow.getId() == 2) {
										mCCNumbersMap.remove(textView.getTag()
												.toString());
									} else if (labelRow.getId() == 3) {
										mBCCNumbersMap.remove(textView.getTag()
												.toString());
									}

									updateContinueButtonState();
									return true;
								}
							});

							popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
								@Override
								public void onDismiss(PopupMenu menu) {
									textView.setBackgroundResource(R.drawable.tv_border);
								}
							});

							popup.show();
						}
					});

			// Measuring with unspecified specs gives the label's natural width before it is
			// attached.
			textView.measure(0, 0);
			total = total + textView.getMeasuredWidth();

			// Labels of 300, 250 and 200 pixels against 620 total 550 after two, then 750, so the
			// third starts a new row and the running total resets to 200.
			if (total >= layoutWidth) {
				recipientsLayout.addView(linLayout);

				linLayout = new LinearLayout(getActivity());
				linLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				linLayout.setOrientation(LinearLayout.HORIZONTAL);
				linLayout.setId(recipientsLayout.getId());
				linLayout.addView(textView);

				total = textView.getMeasuredWidth();
			} else {
				linLayout.addView(textView);
			}
		}

		// The last row is always added, even if it holds no labels.
		recipientsLayout.addView(linLayout);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text becomes a null filter, which onCreateLoader reads as load everything.
		String filter = !TextUtils.isEmpty(s) ? s.toString() : null;
		String number = MingleUtils.Number.removeNonNumericChars(s.toString());

		// Pane visibility and continue buttons are updated on every keystroke, before the early
		// returns below.
		adjustViews(filter);

		// The add button follows the digit content, not the raw text, so letters alone leave it
		// disabled.
		mAddNumberButton.setEnabled(number.length() > 0);

		// Don't do anything if the filter is empty
		if (mCurFilter == null && filter == null) {
			return;
		}

		// Don't do anything if the new filter is the same as the current filter
		if (mCurFilter != null && mCurFilter.equals(filter)) {
			return;
		}

		// The four clear buttons are shown or hidden together, whichever field changed.
		if (filter == null) {
			mClearNumberButton.setVisibility(View.GONE);
			mTOClearNumberButton.setVisibility(View.GONE);
			mCCClearNumberButton.setVisibility(View.GONE);
			mBCCClearNumberButton.setVisibility(View.GONE);
		} else {
			mClearNumberButton.setVisibility(View.VISIBLE);
			mTOClearNumberButton.setVisibility(View.VISIBLE);
			mCCClearNumberButton.setVisibility(View.VISIBLE);
			mBCCClearNumberButton.setVisibility(View.VISIBLE);
		}

		mCurFilter = filter;
		// Restarting loader 0 runs onCreateLoader again with the new mCurFilter.
		getLoaderManager().restartLoader(0, null, this);
	}

	private void adjustViews(String s) {

		updateContinueButtonState();

		// While text is typed into a pane, the other two panes are hidden so the results have
		// room; the focused pane stays visible.
		if (s != null && s.length() > 0) {

			if (focusedEditField.equalsIgnoreCase(TO_HEADER)) {
				mCCBlockLayout.setVisibility(View.GONE);
				mCCLayout.setVisibility(View.GONE);
				mBCCBlockLayout.setVisibility(View.GONE);
				mBCCLayout.setVisibility(View.GONE);
			} else if (focusedEditField.equalsIgnoreCase(CC_HEADER)) {
				mTOBlockLayout.setVisibility(View.GONE);
				mTOLayout.setVisibility(View.GONE);
				mBCCBlockLayout.setVisibility(View.GONE);
				mBCCLayout.setVisibility(View.GONE);
			} else if (focusedEditField.equalsIgnoreCase(BCC_HEADER)) {
				mCCBlockLayout.setVisibility(View.GONE);
				mCCLayout.setVisibility(View.GONE);
				mTOBlockLayout.setVisibility(View.GONE);
				mTOLayout.setVisibility(View.GONE);
			}
		} else {
			// Clearing the text in reply mode shows all three panes again; outside reply mode they
			// stay hidden.
			if (isReplyToMsg) {
				mTOBlockLayout.setVisibility(View.VISIBLE);
				mTOLayout.setVisibility(View.VISIBLE);
				mCCBlockLayout.setVisibility(View.VISIBLE);
				mCCLayout.setVisibility(View.VISIBLE);
				mBCCBlockLayout.setVisibility(View.VISIBLE);
				mBCCLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * TO continue is enabled when any of the three maps has entries. CC and BCC are enabled only
	 * by their own map. The null checks cover maps not yet created and a TO map absent outside
	 * reply mode.
	 */
	private void updateContinueButtonState() {
		if (mTONumbersMap != null) {
			mTOAddNumberButton.setEnabled((mTONumbersMap.size() > 0)
					|| (mCCNumbersMap.size() > 0)
					|| (mBCCNumbersMap.size() > 0));
		}

		if (mCCNumbersMap != null) {
			mCCAddNumberButton.setEnabled((mCCNumbersMap.size() > 0));
		}

		if (mBCCNumbersMap != null) {
			mBCCAddNumberButton.setEnabled((mBCCNumbersMap.size() > 0));
		}
	}

	private void hideKeyboard() {
		// Any failure is logged and ignored, e.g. when no view has focus getCurrentFocus returns
		// null and getting the window token throws.
		try {
			InputMethodManager mgr = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "hideKeyboard(): " + e.getLocalizedMessage(),
					e.getCause());
		}
	}
}
