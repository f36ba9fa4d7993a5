/*
 * Shows the members of a message conversation as contact rows with name, number, a photo or
 * initials, and an RCS indicator. setRecipients replaces the contents and records whether the
 * conversation is a group chat, which getView then uses to dim members that are not connected.
 * Each row's child views are cached in a ContactListItemView stored as the view's tag. The header,
 * call and SMS views are hidden once, when that cache is first built.
 */
package com.norlerel.android.messaging.orig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipient;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.norlerel.android.adapter.ContactListItemView;
import com.norlerel.android.common.MingleOptions;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.ModifiedRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RecipientsArrayAdapter extends ArrayAdapter<MessageRecipient> {

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private ModifiedRoundedBitmapDisplayer mBitmapDisplayer = null;
    /**
     * Set by setRecipients and read by getView when choosing the photo alpha.
     */
    private boolean mIsGroupChat = false;

    public RecipientsArrayAdapter(Context context) {
        super(context, R.layout.contact_list_item);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBitmapDisplayer = new ModifiedRoundedBitmapDisplayer(100);
    }

    public void setRecipients(MessageRecipients recipients, boolean isGroupChat) {
        clear();
        mIsGroupChat = isGroupChat;

        // A null recipients object simply leaves the adapter empty.
        if(recipients != null) {
            for(MessageRecipient recipient : recipients) {
                add(recipient);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contact_list_item, parent, false);
        }
        ContactListItemView viewCache = (ContactListItemView) convertView.getTag();

        if (viewCache == null) {
            // Built only for freshly inflated rows; recycled rows reuse the cached views and keep
            // the visibility set here.
            viewCache = new ContactListItemView();
            viewCache.headerText = (TextView) convertView.findViewById(R.id.header_text);
            viewCache.contactPhotoView = (ImageView) convertView.findViewById(R.id.avatar_image);
            viewCache.contactInitialsView = (TextView) convertView.findViewById(R.id.avatar_initials);

            viewCache.nameView = (TextView) convertView.findViewById(R.id.list_item_title);
            viewCache.numberView = (TextView) convertView.findViewById(R.id.list_item_number);
            viewCache.callButton = (ImageView) convertView.findViewById(R.id.call_button);
            viewCache.smsButton = (ImageView) convertView.findViewById(R.id.sms_button);
            viewCache.availabilityIcon = (ImageView) convertView.findViewById(R.id.availability_icon);
            viewCache.rcsIcon = (ImageView) convertView.findViewById(R.id.rcs_icon);

            // The header and action buttons are optional in the layout. The name, number, photo,
            // initials and RCS views are not, since they are used below without null checks.
            if (viewCache.headerText != null) {
                viewCache.headerText.setVisibility(View.GONE);
            }

            if(viewCache.callButton != null) {
                viewCache.callButton.setVisibility(View.GONE);
            }
            if(viewCache.smsButton != null) {
                viewCache.smsButton.setVisibility(View.GONE);
            }

            convertView.setTag(viewCache);
        }

        MessageRecipient item = getItem(position);
        viewCache.nameView.setText(item.name);
        viewCache.numberView.setText(item.number);

        CharSequence initials = MingleUtils.Convert.getInitialsFromName(viewCache.nameView.getText());
        viewCache.contactInitialsView.setText(initials);

        viewCache.contactPhotoView.setImageBitmap(null);
        // An in-memory photo is drawn straight through the rounded displayer with no loading step,
        // and it replaces the initials; MEMORY_CACHE is only the source tag passed to the
        // displayer.
        if(item.photo != null) {
            ImageViewAware aware = new ImageViewAware(viewCache.contactPhotoView);
            mBitmapDisplayer.display(item.photo, aware, LoadedFrom.MEMORY_CACHE);
            viewCache.contactInitialsView.setText(null);
        }

        // Reset on each bind so a recycled row does not keep the previous member's icon.
        viewCache.rcsIcon.setVisibility(View.GONE);
        if(MingleOptions.getInstance().hasRcsImCapability(mContext, item.number)) {
            viewCache.rcsIcon.setVisibility(View.VISIBLE);
        }

        {
            // In group chats, members whose status is not 1 are drawn half transparent
            int photoAlpha;
            if(mIsGroupChat && item.status != MessageRecipient.FGIMC_RECIPIENT_CONNECTED) {
                photoAlpha = 128;
            } else {
                photoAlpha = 255;
            }

            // setImageAlpha takes 0 to 255 from Jelly Bean on; older releases fall back to the int
            // setAlpha on ImageView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewCache.contactPhotoView.setImageAlpha(photoAlpha);
            } else {
                viewCache.contactPhotoView.setAlpha(photoAlpha);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // View alpha is a float from 0 to 1, so 128 becomes about 0.5; below Honeycomb the
                // initials stay fully opaque.
                viewCache.contactInitialsView.setAlpha(photoAlpha/255f);
            }

            // A dimmed member's name is also shown as disabled.
            viewCache.nameView.setEnabled(photoAlpha == 255);
        }

        return convertView;
    }
}
