/*
 * Filters the new-message contact suggestions by first name for an autocomplete field. On its
 * first run performFiltering saves the adapter's contactList as tempContactList. Every pass then
 * matches against that saved list, ignoring case. publishResults puts the matches into the
 * adapter's contactList and refreshes the adapter.
 */
package com.norlerel.androidui.adapter;

import android.widget.Filter;

import com.norlerel.androidui.model.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

class AutoTextFilter extends Filter
{

	public AutoTextFilter(
			NewMessageAutoTextAdapter newMessageAutoTextAdapter) {
		this.newMessageAutoTextAdapter = newMessageAutoTextAdapter;
	}

	private NewMessageAutoTextAdapter newMessageAutoTextAdapter;

	@Override
	protected FilterResults performFiltering(CharSequence constraint)
	{

		FilterResults filterResults = new FilterResults();
		List<Contact> tempList = new ArrayList<Contact>();
		// Keep the full contact list on the first run so later filters search all contacts
		if(newMessageAutoTextAdapter.tempContactList==null)
		{
			newMessageAutoTextAdapter.tempContactList = newMessageAutoTextAdapter.contactList;
		}
		// A null constraint leaves values null, so publishResults sets contactList to null and
		// getCount then reports 0.
		if (constraint != null)
		{
			String lowerConstraint = constraint.toString().toLowerCase();
			if (newMessageAutoTextAdapter.tempContactList != null
					&& newMessageAutoTextAdapter.tempContactList.size() > 0)
			{
				for (final Contact contact : newMessageAutoTextAdapter.tempContactList)
				{
					// contains rather than a prefix test: "an" matches both "Anna" and "Dan".
					if (contact.firstName.toLowerCase().contains(lowerConstraint))
					{
						tempList.add(contact);
					}
				}
			}
			filterResults.values = tempList;
			
		}
		return filterResults;
	}

	@Override
	protected void publishResults(CharSequence contraint,
			FilterResults results)
	{
		// The cast holds because performFiltering only ever stores a List<Contact> or null in
		// values.
		newMessageAutoTextAdapter.contactList = (List<Contact>) results.values;
		newMessageAutoTextAdapter.notifyDataSetChanged();
	}
	
}
