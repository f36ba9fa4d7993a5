/*
 * Fills each row of the conversation list from a ConversationsViewModel: title, unread badge,
 * latest message with emoticons, time, a delivery-status icon, and an avatar with initials. Rows
 * are recycled, so getView resets every view it may change before setting it. The child views are
 * cached in a ViewCache stored as the row's untagged tag. Avatars for one-to-one chats load
 * asynchronously through Universal Image Loader with the options built in the constructor, and
 * setList replaces the whole contents and refreshes the list.
 */
package com.norlerel.android.messaging.orig;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.norlerel.android.common.ContactImageDownloader;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.ModifiedRoundedBitmapDisplayer;
import com.norlerel.android.common.dataloader.bitmap.BitmapLoader;
import com.norlerel.androidui.model.view.ConversationsViewModel;
import com.norlerel.android.common.EmoticonManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ConversationsAdapter extends ArrayAdapter<ConversationsViewModel> {



    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Shared display options for every avatar: memory cache only, no disc cache, RGB_565 bitmaps
     * and a rounded displayer.
     */
    private DisplayImageOptions mOptions;

    public ConversationsAdapter(Context context, int layoutId, List<ConversationsViewModel> convos, BitmapLoader bitmapLoader) {
        super(context, layoutId, convos);


        mContext = context;
        inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        mOptions =  new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .displayer(new ModifiedRoundedBitmapDisplayer(100))
                .build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.messenger_listview_layout, parent, false);
        }

        // Built once per inflated row and reused every time that row is recycled.
        ViewCache viewCache = ViewCache.getViewCache(convertView);

        ConversationsViewModel item = getItem(position);

        viewCache.authorView.setText(item.getGenericCorrespondent());

        // A non-empty topic replaces the correspondent as the title.
        if (!TextUtils.isEmpty(item.getCommunicationTopic())) {
            viewCache.authorView.setText(item.getCommunicationTopic());
        }

        // Hidden first because a recycled row may still show the previous conversation's count.
        viewCache.unreadCountView.setVisibility(View.GONE);
        if (item.getNumberOfUnread() > 0) {
            viewCache.unreadCountView.setVisibility(View.VISIBLE);
            viewCache.unreadCountView.setText(""+item.getNumberOfUnread());
        }

        viewCache.latestMessageView.setText(EmoticonManager.addEmoticonsToMessage(item.getLatestMessage(), mContext));
        viewCache.timeView.setText(item.getTimeForLatestMessage());

        int iconResource = 0;
        viewCache.statusIcon.setVisibility(View.INVISIBLE);

        // Icons for chat messages are chosen in order: draft first. Then, for own messages only,
        // come failure, the display-report icon, then the delivery-report icon. Incoming messages
        // get no icon. For example, an own message with both a display and a delivery report shows
        // the display-report icon.
        if(item.isMessage()) {
            if(item.isLatestMessageDraft()) {
                iconResource = R.drawable.ic_message_draft;
            } else if(item.amITheAuthorOfTheMessage()) {
                if(item.isErrorStatus()) {
                    iconResource = R.drawable.ic_message_failure;
                } else if(item.wasMessageDisplayReported()){
                    iconResource = R.drawable.ic_message_delivered;
                } else if(item.wasMessageDeliveryReported()){
                    iconResource = R.drawable.ic_message_success;
                }
            }
        } else if(item.isFileTransferMessage()) {
            // File transfer status codes
            switch (item.getMessageStatus()) {
                // Any other file-transfer status leaves iconResource at 0, so no icon is shown.
                case MessagesData.MESSAGE_STATUS_REJECTED:
                case MessagesData.MESSAGE_STATUS_CANCELED:
                case MessagesData.MESSAGE_STATUS_ERROR:
                    iconResource = R.drawable.ic_message_failure;
                    break;

                case MessagesData.MESSAGE_STATUS_COMPLETED:
                    iconResource = R.drawable.ic_message_success;
                    break;
            }

        }

        if(iconResource != 0) {
            viewCache.statusIcon.setImageResource(iconResource);
            viewCache.statusIcon.setVisibility(View.VISIBLE);
        } else {
            viewCache.statusIcon.setVisibility(View.INVISIBLE);
        }

        // Initials
        viewCache.initialsView.setText("");
        // Initials appear only in two-member conversations. They come from the title text set
        // above, so a topic is used when one is present.
        if(item.getMemberCount() == 2) {
            CharSequence initials = MingleUtils.Convert.getInitialsFromName(viewCache.authorView.getText());
            viewCache.initialsView.setText(initials);
        }

        // Photo
        Uri hostPhotoUri = null;
        boolean isOneToOneChat = item.getMemberCount() == 2;
        if(isOneToOneChat) {
            // A photo is looked up only when the latest message has exactly one author; otherwise
            // the initials stand alone.
            String[] memberNumbers = item.getLatestMessageAuthors();
            if(memberNumbers != null && memberNumbers.length == 1) {
                String remoteNumber = memberNumbers[0];
                hostPhotoUri = ContactImageDownloader.getSmallPhotoFromPhoneNumberUri(remoteNumber);
            }
        }

        // Cleared before loading so a recycled row never briefly shows another contact's photo.
        viewCache.avatarView.setImageBitmap(null);
        if(hostPhotoUri != null) {
            ImageLoader.getInstance().displayImage(hostPhotoUri.toString(), viewCache.avatarView, mOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Initials are removed only once a photo has actually loaded, so a failed load
                    // keeps them visible.
                    viewCache.initialsView.setText("");
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // Cancels any load still pending for this recycled view, so an earlier row's photo
            // cannot arrive after the row was rebound.
            ImageLoader.getInstance().cancelDisplayTask(viewCache.avatarView);
        }

        // Stored under a keyed tag, which is separate from the untagged tag holding the ViewCache.
        convertView.setTag(R.string.conversationId, item.getConversationId());

        return convertView;
    }

    /**
     * Replaces all items; list must be non-null because it is iterated directly.
     */
    public void setList(List<ConversationsViewModel> list) {

        clear();

        for (ConversationsViewModel model : list) {
            add(model);
        }

        notifyDataSetChanged();

    }


    /**
     * View holder for one row; its fields are looked up from the row layout the first time that
     * row is seen.
     */
    private static class ViewCache  {

        TextView authorView;
        TextView unreadCountView;
        TextView latestMessageView;
        TextView timeView;
        ImageView statusIcon;
        ImageView avatarView;
        TextView initialsView;

        public static ViewCache getViewCache(View view) {
            ViewCache viewCache = (ViewCache)view.getTag();

            if(viewCache == null) {
                viewCache = new ViewCache();
                viewCache.authorView = (TextView) view.findViewById(R.id.latest_chat_author);
                viewCache.unreadCountView = (TextView) view.findViewById(R.id.unread_count_view);
                viewCache.latestMessageView = (TextView) view.findViewById(R.id.latest_chat_message);
                viewCache.timeView = (TextView) view.findViewById(R.id.last_message_time);
                viewCache.statusIcon = (ImageView) view.findViewById(R.id.message_status);

                viewCache.avatarView = (ImageView) view.findViewById(R.id.avatar_image);
                viewCache.initialsView = (TextView) view.findViewById(R.id.avatar_initials);

                view.setTag(viewCache);
            }

            return viewCache;
        }
    }
}
