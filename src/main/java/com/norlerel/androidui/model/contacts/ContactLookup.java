/*
 * Mutable holder pairing a contact's display name, phone number, email, label and numeric type
 * with a photo bitmap, a Message4 and an Android View.
 */
package com.norlerel.androidui.model.contacts;

import android.graphics.Bitmap;
import android.view.View;

import com.norlerel.androidui.model.domain.Message4;

public class ContactLookup {

    public String displayName;
    public String phoneNumber;
    public String emailAddress;
    public String label;
    public int type;
    public Bitmap photo;
    public Message4 message;
    public View view;

}
