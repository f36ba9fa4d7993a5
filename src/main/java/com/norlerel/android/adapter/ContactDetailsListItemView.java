package com.norlerel.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Public view references for a contact detail row, filled and read by other classes.
 */
public class ContactDetailsListItemView{
    /** The text view for the phone label */
    public TextView phoneLabel;
    /** The text view for the phone number */
    public TextView phoneNumber;
    /** The voice call button view */
    public ImageView callButton;
    /** The SMS button view */
    public ImageView smsButton;
    /** Image view for group expand indicator */
    public ImageView groupIndicatorButton;
}
