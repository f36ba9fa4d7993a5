/*
 * Loads contact display names for a TextView from an id string carried in a custom-scheme URI. The
 * names are joined with ";" and shown, with "(no recipients)" for an empty or failed result.
 * loadDisplayNameForContact shows "Loading ..." first and queues the load through the inherited
 * load().
 */
package com.norlerel.android.common.dataloader.bitmap;

import android.net.Uri;
import android.widget.TextView;

import com.norlerel.android.common.dataloader.DataLoadingOptions;
import com.norlerel.android.common.dataloader.DataSpec;
import com.norlerel.android.common.dataloader.DataViewLoader;
import com.norlerel.android.messaging.model.ContactList;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

public class ContactNameLoader extends
		DataViewLoader<String, DataLoadingOptions, TextView> {
	private static final String SCHEME_CONTACT_NAME_ID = "contactDisplayNameId";

	@Override
	public String loadData(
			DataSpec<String, DataLoadingOptions, SoftReference<TextView>> spec) {
		SoftReference<TextView> target = spec.getTarget();
		TextView view = (target != null) ? target.get() : null;
		if (view == null) {
			return null;
		}
		String displayNames = "";
		Uri uri = spec.getUri();
		// An empty path skips the lookup and yields "", which setViewData shows as "(no
		// recipients)".
		if (uri.getPath().length() > 0) {
			// Drops the leading path character; the rest is passed unchanged to
			// ContactList.getByIds.
			String ids = uri.getPath().substring(1);
			ContactList contactList = ContactList.getByIds(view.getContext(),
					0L, ids, false);
			displayNames = contactList.serializeNames(";");
		}
		return displayNames;
	}

	@Override
	public void setViewData(TextView view, String data,
			DataSpec<String, DataLoadingOptions, SoftReference<TextView>> spec,
			Throwable error) {
		// Empty names count as failure, the same as null data or an error.
		if (data != null && error == null && data.length() > 0) {
			view.setText(data);
		} else {
			view.setText("(no recipients)");
		}
	}

	@Override
	public void writeToStream(OutputStream stream, Object data) {
	}

	@Override
	public int getDataSize(Object data) {
		int dataSize = 0;
		if (data instanceof String) {
			String text = (String) data;
			// Estimates two bytes per char, so "Ann;Bob" (7 chars) counts as 14.
			dataSize = text.length() * 2;
		}
		return dataSize;
	}

	@Override
	public Object readFromStream(InputStream stream) {
		return null;
	}

	public void loadDisplayNameForContact(TextView view, String id) {
		Uri uri = new Uri.Builder().scheme(SCHEME_CONTACT_NAME_ID).path(id)
				.build();
		// A soft reference, as in BitmapLoader, so a collected view makes loadData return null.
		SoftReference<TextView> presetTarget = (view != null) ? new SoftReference<TextView>(
				view) : null;
		if (view != null) {
			view.setText("Loading ...");
		}
		load(new DataSpec<String, DataLoadingOptions, SoftReference<TextView>>(
				uri, null, presetTarget, null));
	}
}
