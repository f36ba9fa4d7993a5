/*
 * Exercises the contacts screens and the call log list against a contacts provider installed by
 * DeviceContacts. It covers the contacts tab, favourites, search, the details screen, the call and
 * SMS buttons with their number choice, the contact picker in single and multiple selection, call
 * log rows written through CallLogWriter, and the Japanese section indexer. Fragments are hosted
 * in a bare AppCompatActivity by host(). Their loaders query off the main thread, so tests poll
 * with waitFor() until the adapter reaches the expected count. Rows are then built straight from
 * the adapter, and text() reads their TextViews.
 */
package com.norlerel.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.providers.contacts.DeviceContacts;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.activity.ContactDetailsActivity;
import com.norlerel.android.activity.ContactsSelectionActivity;
import com.norlerel.android.calllog.CallLog;
import com.norlerel.android.common.CallLogWriter;
import com.norlerel.android.common.JapaneseContactListIndexer;
import com.norlerel.android.messaging.orig.ConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Set in setUp before every test.
	 */
	private Application app;

	/** Runs the main looper until the condition holds; loaders query on background threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 500 times with a 10 ms sleep each, roughly five seconds. Idling the main
		// looper delivers any loader results posted back to it.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checks once more after the loop, so a timeout fails with a message instead of passing
		// silently.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Each call builds its own resumed activity. commitNow attaches the fragment synchronously, so
	 * its views exist when this returns.
	 */
	private static <F extends Fragment> F host(F fragment) {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private static int count(ListFragment fragment) {
		ListAdapter adapter = fragment.getListAdapter();
		// Returns -1 before any adapter is set. This keeps it distinct from a loaded empty list,
		// so waitFor(count == 0) only passes after loading.
		return adapter == null ? -1 : adapter.getCount();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Installed before each test, so every contact the tests add goes into this provider.
		DeviceContacts.install();
	}

	@Test
	public void contactsTabListsTheContactsByName() throws Exception {
		DeviceContacts.addContact(app, "Bob Stone", "5550101");
		DeviceContacts.addContact(app, "Ann Lee", "5550102");
		ContactsListFragment tab = host(new ContactsListFragment());
		waitFor(() -> count(tab) == 2);
		ListView list = tab.getListView();
		// Bob was added first but Ann is row 0, so the list is sorted by name, not by insertion.
		View ann = list.getAdapter().getView(0, null, list), bob = list.getAdapter().getView(1, null, list);
		assertEquals("Ann Lee", text(ann, R.id.list_item_title));
		assertEquals("Bob Stone", text(bob, R.id.list_item_title));
		// each row opens its letter's section
		assertEquals("A", text(ann, R.id.header_text));
		assertEquals("B", text(bob, R.id.header_text));
	}

	@Test
	public void favouritesListTheStarredContactsOnly() throws Exception {
		DeviceContacts.addContact(app, "Bob Stone", "5550101");
		DeviceContacts.addContact(app, "Ann Lee", "5550102");
		// Only Bob is starred, so favourites must list one row.
		DeviceContacts.star(app, "Bob Stone");
		FavouriteFragment favourites = host(new FavouriteFragment());
		waitFor(() -> count(favourites) == 1);
		ListView list = favourites.getListView();
		assertEquals("Bob Stone", text(list.getAdapter().getView(0, null, list), R.id.list_item_title));
	}

	@Test
	public void searchNarrowsTheList() throws Exception {
		DeviceContacts.addContact(app, "Bob Stone", "5550101");
		DeviceContacts.addContact(app, "Ann Lee", "5550102");
		ContactsListFragment tab = host(new ContactsListFragment());
		waitFor(() -> count(tab) == 2);
		// The options menu is built into a RoboMenu and the search item is selected by calling the
		// fragment's callbacks directly. Typing into the action view's search_text then narrows
		// the query.
		RoboMenu menu = new RoboMenu(tab.getActivity());
		tab.onCreateOptionsMenu(menu, tab.getActivity().getMenuInflater());
		tab.onOptionsItemSelected(menu.findItem(R.id.menu_search));
		View search = MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		((EditText) search.findViewById(R.id.search_text)).setText("ann");
		waitFor(() -> count(tab) == 1);
		ListView list = tab.getListView();
		assertEquals("Ann Lee", text(list.getAdapter().getView(0, null, list), R.id.list_item_title));
	}

	@Test
	public void tapOpensTheDetailsWithTheNumbers() throws Exception {
		long id = DeviceContacts.addContact(app, "Ann Lee", "5550102", "5550199");
		ContactsListFragment tab = host(new ContactsListFragment());
		waitFor(() -> count(tab) == 1);
		ListView list = tab.getListView();
		// The contact id is passed as the row id, and the details intent is expected to carry the
		// Contacts URI with that id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, id);
		Intent started = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), started.getData());

		Activity details = Robolectric.buildActivity(ContactDetailsActivity.class, started).setup().get();
		assertEquals("Ann Lee", text(details.getWindow().getDecorView(), R.id.contact_name));
		ExpandableListView phones = details.findViewById(R.id.phone_list_exp);
		assertEquals(2, phones.getExpandableListAdapter().getGroupCount());
		// The phone groups appear in the order the numbers were added.
		assertEquals("5550102", text(phones.getExpandableListAdapter().getGroupView(0, false, null, phones), R.id.phone_number));
		assertEquals("5550199", text(phones.getExpandableListAdapter().getGroupView(1, false, null, phones), R.id.phone_number));
	}

	@Test
	public void callButtonOfAOneNumberContactCallsIt() throws Exception {
		DeviceContacts.addContact(app, "Help Desk", "112");
		ContactsListFragment tab = host(new ContactsListFragment());
		waitFor(() -> count(tab) == 1);
		ListView list = tab.getListView();
		// With only one number, the tap calls straight away with no chooser. The call is started
		// from the application context, not the activity.
		list.getAdapter().getView(0, null, list).findViewById(R.id.call_button).performClick();
		// an emergency number goes to the platform dialer
		assertEquals("tel:112", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void smsOfATwoNumberContactAsksWhichNumber() throws Exception {
		DeviceContacts.addContact(app, "Ann Lee", "5550102", "5550199");
		ContactsListFragment tab = host(new ContactsListFragment());
		waitFor(() -> count(tab) == 1);
		ListView list = tab.getListView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.sms_button).performClick();
		// With two numbers, the SMS tap shows a dialog listing both. Item 1 is 5550199.
		android.app.AlertDialog which = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, which.getListView().getAdapter().getCount());
		shadowOf(which).clickOnItem(1);
		Intent conversation = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
		// The key of the conversation extra comes from a string resource, and its value is
		// expected to contain the chosen number.
		assertTrue(conversation.getStringExtra(app.getString(R.string.conversationId)).contains("5550199"));
	}

	@Test
	public void aFavouritesRememberedNumberIsCalledAtTheNextTap() throws Exception {
		DeviceContacts.addContact(app, "Help Desk", "5550102", "112");
		DeviceContacts.star(app, "Help Desk");
		FavouriteFragment favourites = host(new FavouriteFragment());
		waitFor(() -> count(favourites) == 1);
		ListView list = favourites.getListView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.call_button).performClick();
		// Favourites offer the number choice in a PopupWindow, not an AlertDialog as in the SMS
		// case.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// Ticking remember_choice before picking is what lets the second tap below call 112
		// directly.
		popup.findViewById(R.id.remember_choice).performClick();
		ListView numbers = popup.findViewById(R.id.list_contacts);
		assertEquals("112", text(numbers.getAdapter().getView(1, null, numbers), R.id.contact_number));
		numbers.performItemClick(numbers.getAdapter().getView(1, null, numbers), 1, 1);
		// an emergency number goes to the platform dialer
		assertEquals("tel:112", shadowOf(app).getNextStartedActivity().getDataString());

		list.getAdapter().getView(0, null, list).findViewById(R.id.call_button).performClick();
		assertEquals("tel:112", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void defaultNumberIsSetOnThisContactOnly() throws Exception {
		long ann = DeviceContacts.addContact(app, "Ann Lee", "5550102", "5550199");
		long bob = DeviceContacts.addContact(app, "Bob Stone", "5550199");
		Intent view = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ann));
		Activity details = Robolectric.buildActivity(ContactDetailsActivity.class, view).setup().get();
		ExpandableListView phones = details.findViewById(R.id.phone_list_exp);
		// Long-pressing position 1 targets the second number, 5550199.
		phones.getOnItemLongClickListener().onItemLongClick(phones, null, 1, 1);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		TextView setDefault = popup.getContentView().findViewById(R.id.set_default);
		assertEquals(app.getString(R.string.set_default), setDefault.getText().toString());
		setDefault.performClick();
		assertEquals("5550199", superPrimaryNumber(ann));
		// Bob also has 5550199, but his row is not marked, so the default is set on Ann's rows
		// alone.
		assertEquals(null, superPrimaryNumber(bob));
	}

	private String superPrimaryNumber(long contactId) {
		// Finds the contact's super-primary phone row, if there is one.
		Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.CONTACT_ID + "=? AND " + Phone.IS_SUPER_PRIMARY + "=1", new String[] { String.valueOf(contactId) }, null);
		// No such row gives null.
		String number = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return number;
	}

	@Test
	public void pickerReturnsTheChosenNumber() throws Exception {
		DeviceContacts.addContact(app, "Ann Lee", "5550102");
		Intent pick = ContactsSelectionActivity.getContactsSelectionIntent(app);
		ContactsSelectionActivity picker = Robolectric.buildActivity(ContactsSelectionActivity.class, pick).setup().get();
		ListView list = picker.findViewById(android.R.id.list);
		// The adapter can still be null while loading, so it is checked before its count.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// A single tap finishes the picker with RESULT_OK and the number in the EXTRA_NUMBERS
		// list.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(Arrays.asList("5550102"), shadowOf(picker).getResultIntent()
				.getStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS"));
	}

	@Test
	public void pickerReturnsTheNumbersChosenInMultiSelection() throws Exception {
		DeviceContacts.addContact(app, "Ann Lee", "5550102");
		DeviceContacts.addContact(app, "Bob Stone", "5550101");
		ContactsSelectionActivity picker = Robolectric.buildActivity(ContactsSelectionActivity.class,
				ContactsSelectionActivity.getContactsSelectionIntent(app)).setup().get();
		ListView list = picker.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// A long press switches the list into multi-selection, and the checkboxes of both rows are
		// then ticked.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		for (int row = 0; row < 2; row++)
			list.getAdapter().getView(row, null, list).findViewById(R.id.add_contact_checkbox).performClick();
		ContactsSelectionFragment fragment = (ContactsSelectionFragment) picker.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		// Done is delivered through the action mode callback with a null mode. It shows a preview
		// dialog listing the selection.
		fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_done));
		android.app.AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, ((ListView) preview.findViewById(android.R.id.list)).getAdapter().getCount());
		preview.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// The result is read only after the main looper has been idled.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<String> numbers = shadowOf(picker).getResultIntent()
				.getStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS");
		// The numbers are compared as sets, so their order does not matter.
		assertEquals(new HashSet<>(Arrays.asList("5550101", "5550102")), new HashSet<>(numbers));
	}

	@Test
	public void callLogTabShowsAWrittenCallButNoVoicemail() throws Exception {
		CallLogListFragment tab = host(new CallLogListFragment());
		// This passes only once an adapter is set, because count() gives -1 before that.
		waitFor(() -> count(tab) == 0);
		// Three calls are written: outgoing, voicemail and missed. The tab must show only the two
		// that are not voicemail.
		CallLogWriter.write("5550102", "Ann Lee", CallLog.Calls.OUTGOING_TYPE, 1000L, 42L, null, null);
		CallLogWriter.write("5550103", null, CallLog.Calls.VOICEMAIL_TYPE, 2000L, null, "/vm/1.amr", "7 Inbox");
		CallLogWriter.write("5550104", null, CallLog.Calls.MISSED_TYPE, 3000L, 0L, null, null);
		waitFor(() -> count(tab) == 2);
		ListView list = tab.getListView();
		// newest first; a number without a name shows the number
		assertEquals("5550104", text(list.getAdapter().getView(0, null, list), R.id.list_item_title));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Ann Lee", text(row, R.id.list_item_title));
		assertEquals("5550102", text(row, R.id.list_item_number));
	}

	@Test
	public void voicemailRowsKeepThePlainFilePath() {
		CallLogWriter.write("5550103", "5550103", CallLog.Calls.VOICEMAIL_TYPE, 1000L, null, "/vm/1.amr", "7 Inbox");
		// The test expects the stored path to become the part after the space, /cache/7.amr, and
		// the date 3000.
		CallLogWriter.update(CallLog.Calls.VOICEMAIL_TYPE, 3000L, "7 /cache/7.amr", "/vm/1.amr");
		// Marks the row whose value is "7 Inbox" as no longer new.
		CallLogWriter.updateTypeSync("7 Inbox", 0);
		Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { "voicemail_uri", "date", "new" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("/cache/7.amr", c.getString(0));
		assertEquals(3000L, c.getLong(1));
		assertEquals(0, c.getInt(2));
		c.close();
	}

	@Test
	public void japaneseIndexerGroupsKanaRowsAfterLatin() {
		MatrixCursor names = new MatrixCursor(new String[] { "display_name" });
		for (String n : new String[] { "1st", "Ann", "bob", "いとう", "カトウ", "わたなべ" })
			names.addRow(new Object[] { n });
		// Column 0 of the cursor holds the display names.
		JapaneseContactListIndexer indexer = new JapaneseContactListIndexer(names, 0);
		Object[] sections = indexer.getSections();
		// Rows 0 to 2 fall into sections 0 to 2. The three kana names fall into sections 27, 28
		// and 36, so カトウ shares the か section with hiragana.
		int[] expected = { 0, 1, 2, 27, 28, 36 };
		for (int row = 0; row < expected.length; row++)
			assertEquals(row + " " + sections[expected[row]], expected[row], indexer.getSectionForPosition(row));
		assertEquals("か", sections[28]);
		assertEquals(3, indexer.getPositionForSection(27));
		// Section 29 has no rows, so its position is that of the next populated row, わたなべ at row
		// 5.
		assertEquals(5, indexer.getPositionForSection(29));
	}

	private static String text(View root, int id) {
		// Throws if the id is missing or the view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
