package com.android.providers.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** For the start and the tests: the device's contacts, as a contacts app fills them and the platform syncs them. */
public final class DeviceContacts {

	private DeviceContacts() {
	}

	/** Registers the stand-in providers as the device's com.android.contacts and its call log (call_log). */
	public static void install() {
		org.robolectric.Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
		org.robolectric.Robolectric.setupContentProvider(DeviceCallLogProvider.class, android.provider.CallLog.AUTHORITY);
	}

	/** Puts a contact with its mobile numbers into the device's contacts in one batch; returns its id. */
	public static long addContact(Context context, String name, String... numbers) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());
		for (String number : numbers)
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		return ContentUris.parseId(context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
	}

	/** The device's contacts app stars the contacts of that name; returns how many raw contacts it starred. */
	public static int star(Context context, String name) {
		ContentValues starred = new ContentValues();
		starred.put(ContactsContract.Contacts.STARRED, 1);
		return context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, starred,
				ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { name });
	}

	/**
	 * As the platform's sync manager: binds the app's sync adapter service, reads the account type and
	 * authority from its meta-data and runs one sync of the first such account (a user's "Sync now") to
	 * its end. Returns its result, or null when there is no such account.
	 */
	@SuppressWarnings("unchecked")
	public static SyncResult sync(Context context) throws Exception {
		Intent bind = new Intent("android.content.SyncAdapter").setPackage(context.getPackageName());
		ResolveInfo ri = context.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA);
		XmlResourceParser xml = ri.serviceInfo.loadXmlMetaData(context.getPackageManager(), "android.content.SyncAdapter");
		while (xml.next() != XmlPullParser.START_TAG)
			;
		String ns = "http://schemas.android.com/apk/res/android";
		Account[] accounts = AccountManager.get(context).getAccountsByType(xml.getAttributeValue(ns, "accountType"));
		if (accounts.length == 0)
			return null;
		ServiceController<? extends Service> service = Robolectric.buildService(
				(Class<? extends Service>) Class.forName(ri.serviceInfo.name), bind).create();
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.get().onBind(bind));
		SyncResult[] finished = new SyncResult[1];
		CountDownLatch done = new CountDownLatch(1);
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		// the adapter takes calls from the system alone
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		try {
			adapter.startSync(new ISyncContext.Stub() {
				@Override
				public void sendHeartbeat() {
				}

				@Override
				public void onFinished(SyncResult result) {
					finished[0] = result;
					done.countDown();
				}
			}, xml.getAttributeValue(ns, "contentAuthority"), accounts[0], extras);
		} finally {
			ShadowBinder.setCallingUid(Process.myUid());
		}
		if (!done.await(10, TimeUnit.SECONDS))
			throw new IllegalStateException("the sync did not finish");
		service.unbind().destroy();
		return finished[0];
	}
}
