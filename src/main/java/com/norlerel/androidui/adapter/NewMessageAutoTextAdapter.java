/*
 * Supplies contact suggestions for an autocomplete recipient field, showing each contact's first
 * name and phone number in an autocomplete_textview row. It keeps its own contactList, which
 * getCount, getItem and getView all read, and AutoTextFilter replaces that list after each filter
 * pass.
 */
package com.norlerel.androidui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.androidui.model.contacts.Contact;

import java.util.List;

public class NewMessageAutoTextAdapter extends ArrayAdapter<Contact> 
{
	private Context mContext=null;
	public List<Contact> contactList=null;
	private AutoTextFilter filter;

	/**
	 * Null until the first filter pass, when AutoTextFilter stores contactList's reference here;
	 * nothing resets it, so later passes search the contacts held at that moment.
	 */
	public List<Contact> tempContactList;

	public NewMessageAutoTextAdapter(Context context, int textViewResourceId,
			List<Contact> objects)
	{
		
		super(context, textViewResourceId, objects);
		System.out.println("In constructor");
		this.mContext = context;
		this.contactList = objects;
		filter = new AutoTextFilter(this);
	}


	public View getView(int position, View convertView, ViewGroup parent) 
	{
		System.out.println("Inside getView()");
		 LayoutInflater inflater = (LayoutInflater) mContext.
                 getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // A new row is inflated on every call; convertView is not reused.
		 View row = inflater.inflate(R.layout.autocomplete_textview, parent,
                 false);

		TextView name = (TextView)row.findViewById(R.id.recipent_name);
        TextView number = (TextView)row.findViewById(R.id.recipent_number);
        Contact recipent = contactList.get(position);
        name.setText(recipent.firstName);
        number.setText(recipent.phoneNumber);
        
        return row;
	}
	
	public Contact getItem(int position) 
	{
		return contactList.get(position);
	}

	public int getCount() {
		// A null list, as left by a null constraint, shows no rows instead of throwing.
		return contactList != null ? contactList.size() : 0;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	

}
