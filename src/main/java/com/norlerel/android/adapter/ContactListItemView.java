package com.norlerel.android.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view holder, attached with setTag in newView so bindView avoids repeated lookups. Views that
 * newView does not look up stay null.
 */
public class ContactListItemView {
	
	/** The section header text view */
	public TextView headerText;
	/** The contact image view */
	public ImageView contactPhotoView;
	/** The contact initials view **/
	public TextView contactInitialsView;
	/** The contact presence image view */
	public ImageView presenceView;
    /** The contact social presence image view */
    public ImageView socialPresenceView;
    /** The add contact checkbox  */
    public CheckBox addContactCheckBox;
	/** The Contact name text view */
	public TextView nameView;
	/** The Contact phone number text view */
	public TextView numberView;
	/** The voice call button view */
	public ImageView callButton;
	/** The SMS button view */
	public ImageView smsButton;
	/** The contact availability icon view **/
	public ImageView availabilityIcon;
	/** The RCS icon view **/
	public ImageView rcsIcon;

}
