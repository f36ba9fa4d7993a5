/*
 * Binds chat message models to sent and received bubble rows. Each row becomes one of four kinds:
 * text with emoticons and tappable links, a status line, a geolocation map thumbnail, or
 * file-transfer controls. getView reuses rows through a ViewHolder, so each bind resets
 * visibilities, listeners, layout weights and thumbnail sizes before the branch for the message
 * kind fills them in. Long presses and avatar taps open a QuickActionWindow popup; a shared
 * timestamp allows at most one popup per second, and a shared touch offset positions the
 * long-press popup. File accept, decline and cancel buttons update the model status, refresh the
 * list and send the matching InstantMessagingIntents call, while geolocation rows fetch a static
 * map image on a background task.
 */
package com.norlerel.android.messaging.orig;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipient;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.norlerel.android.common.BubbleFrameLayout;
import com.norlerel.android.common.ContactImageDownloader;
import com.norlerel.androidui.utils.NorlerelUtils.FileType;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.ModifiedRoundedBitmapDisplayer;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.androidui.activity.QuickActionWindow;
import com.norlerel.androidui.model.view.ConversationViewModel;
import com.norlerel.androidui.utils.ConversationPopupOnClickListener;
import com.norlerel.androidui.utils.NorlerelUtils;
import com.norlerel.androidui.utils.TextualContentUtils;
import com.norlerel.android.common.EmoticonManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Items come from the list given to the constructor. Two row layouts are used, picked by whether
 * the current user wrote the message. Because rows are recycled, every per-row listener is either
 * set or cleared on each bind.
 */
public class ConversationAdapter extends ArrayAdapter<ConversationViewModel> {


    /**
     * Used for resources, system services, intents and toasts throughout, and held for the
     * adapter's lifetime.
     */
    private Context mContext;

    /**
     * Looked up by author number in setAvatar to get a participant's display name and photo.
     */
    private MessageRecipients mRecipients = null;
    /**
     * Turns on avatars, author names, per-author bubble colors and the reply action in the
     * long-press popup.
     */
    private boolean mIsGroupChat = false;
    /**
     * Y coordinate of the last touch-down on a message text, rounded to whole pixels;
     * commonLongClickListener passes it to QuickActionWindow. It is shared by all rows, so it
     * holds whichever text was touched last.
     */
    private int yAxis = 0;

    /**
     * View type ids returned by getItemViewType; list recycling requires them to stay within 0 to
     * VIEW_TYPE_NUM - 1.
     */
    private static final int VIEW_TYPE_MY = 0;
    private static final int VIEW_TYPE_HER = 1;
    private static final int VIEW_TYPE_NUM = 2;

    /**
     * Maps each FileType to the icon shown before or instead of a thumbnail; it is filled once in
     * the constructor.
     */
    private Map<FileType, Drawable> mFileTypesToDrawable = null;

    /**
     * Default preferences, fetched on each group-chat bind when color changing is enabled; they
     * hold one bubble color per author name.
     */
    SharedPreferences sharedPreferences = null;

    /**
     * The last geolocations of the initial list, at most 50, in list order, or null when the list
     * had none; the whole list is passed to the map screen.
     */
    private ArrayList<Geolocation> mLocations = null;

    /**
     * Time in ms of the last popup opened from a long press or an avatar tap. A press less than
     * 1000 ms later is ignored, so two popups cannot be opened on top of each other.
     */
    private long mLastQuickWindowPressTimestamp = 0;

    private LayoutInflater inflater;

    /**
     * Static, so every adapter shares the display metrics of the one constructed most recently;
     * convertPixelsToDp reads it.
     */
    private static DisplayMetrics metrics;
	/**
	 * The last group accepts any number of comma-digit suffixes, so "+12 (34) 567-890,5" matches
	 * as one number including ",5". The core run needs at least three characters, so "123" matches
	 * but "42" does not.
	 */
	private static final Pattern PHONE = Pattern.compile(
			// sdd = space, dot, or dash
			"(\\+[0-9]+[\\- \\.]*)?"
					+ // +<digits><sdd>*
					"(\\([0-9]+\\)[\\- \\.]*)?" + // (<digits>)<sdd>*
					"([0-9][0-9\\- \\.]+[0-9])" + // <digit><digit|sdd>+<digit>
					"(\\,[0-9]+)*");

    /**
     * Reused buffer for the file status text built in setFileContent. It is emptied at the start
     * of each call, so its contents belong only to the row being bound.
     */
    private StringBuilder mFileDesc = new StringBuilder(128);

    /**
     * Built once in the constructor and used for both image and video thumbnails, so
     * OurThumbBitmapDisplayer is the one that reveals them.
     */
    private DisplayImageOptions mThumbnailOptions = null;
    /**
     * Draws group-chat author photos in setAvatar.
     */
    private ModifiedRoundedBitmapDisplayer mBitmapDisplayer = null;

    /**
     * Captures the context, inflater and display metrics, builds the file-type icon map and the
     * thumbnail options, then scans the given list for geolocations. Resources.getDrawable(int) is
     * deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public ConversationAdapter(Context context, List<ConversationViewModel> observations, MessageRecipients recipients, boolean isGroupChat) {
        super(context, 0, observations);

        mContext = context;
        metrics = mContext.getResources().getDisplayMetrics();
        
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRecipients = recipients;
        mIsGroupChat = isGroupChat;

        mFileTypesToDrawable = new HashMap<>();

        Drawable imageDr = mContext.getResources().getDrawable(R.drawable.ic_bar_picture);
        mFileTypesToDrawable.put(FileType.Image, imageDr);

        Drawable audioDr = mContext.getResources().getDrawable(R.drawable.ic_bar_audio);
        mFileTypesToDrawable.put(FileType.Audio, audioDr);

        Drawable videoDr = mContext.getResources().getDrawable(R.drawable.ic_bar_video);
        mFileTypesToDrawable.put(FileType.Video, videoDr);

        Drawable vcardDr = mContext.getResources().getDrawable(R.drawable.ic_bar_contact);
        mFileTypesToDrawable.put(FileType.VCard, vcardDr);

        Drawable otherDr = mContext.getResources().getDrawable(R.drawable.ic_bar_files);
        // Text, PDF, zip, geolocation and other files share one generic icon. A FileType not put
        // into this map makes get return null, and setImageDrawable(null) then shows no icon.
        mFileTypesToDrawable.put(FileType.Txt, otherDr);
        mFileTypesToDrawable.put(FileType.Pdf, otherDr);
        mFileTypesToDrawable.put(FileType.Zip, otherDr);
        mFileTypesToDrawable.put(FileType.GeoLoc, otherDr);
        mFileTypesToDrawable.put(FileType.Other, otherDr);

        // RGB_565 uses half the memory per pixel of ARGB_8888. Thumbnails are cached in memory
        // only, EXIF orientation is applied, and OurThumbBitmapDisplayer shows the result.
        mThumbnailOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(false).displayer(new OurThumbBitmapDisplayer()).considerExifParams(true).build();

        mBitmapDisplayer = new ModifiedRoundedBitmapDisplayer(100);
        
        
        // Runs only here, so mLocations reflects the list as it was passed in.
        prepareLocations(observations);
    }

    //Get Locations List
    private void prepareLocations(List<ConversationViewModel> observations) {
        // Makes two passes. The first counts geolocations; the second counts down and keeps one
        // only once fewer than max remain after it, which keeps the last max in their original
        // order. With 60 geolocations max is 50: the first ten bring count down from 59 to 50 and
        // are skipped, and the eleventh brings it to 49 and is the first one kept.
        mLocations = null;
        int count = 0;

        // So first we need to count how many geolocations we actually have
        for (ConversationViewModel obs : observations) {
            if (obs.getGeolocation() != null) {
                count++;
            }
        }

        // A list without geolocations leaves mLocations null, which hasGeolocationMessages reports
        // as false.
        if (count == 0) {
            return;
        }

        // now create a list of max 50 locations
        // we want the last locations compared to original chat observation list
        int max = Math.min(count, 50);

        mLocations = new ArrayList<>(max);

        for (ConversationViewModel obs : observations) {
            Geolocation geolocation = obs.getGeolocation();
            if (geolocation != null) {
                count--;
                if (count < max) {
                    mLocations.add(geolocation);
                }
            }
        }
    }

    /**
     * True only after prepareLocations kept at least one geolocation.
     */
    public boolean hasGeolocationMessages() {
        return mLocations != null && !mLocations.isEmpty();
    }

    /**
     * Opens the map activity by class name within this context. firstGeoloc, when given, goes
     * along as the selected location, together with the whole kept list; that list is null when
     * none was found.
     */
    public void showLocations(Geolocation firstGeoloc) {
        Intent intent = new Intent();
        intent.setClassName(mContext, "com.norlerel.android.rcs.activities.GeolocShowOnMapActivity");
        if (firstGeoloc != null) {
            intent.putExtra("EXTRA_GEOLOCATION", firstGeoloc);
        }
        intent.putParcelableArrayListExtra("EXTRA_GEOLOCATIONS", mLocations);
        mContext.startActivity(intent);
    }

    @Override
    public int getViewTypeCount() {
    	// only two view types: sent and received
        return VIEW_TYPE_NUM;
    }

    /**
     * Own messages map to the sent layout and all others to the received one. getView inflates by
     * this type, so a recycled convertView always has the matching layout.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).amITheAuthorOfTheMessage() ? VIEW_TYPE_MY : VIEW_TYPE_HER;
    }

    /**
     * Builds or reuses a row, then fills the date header, listeners, avatar, status, indicators
     * and the content for the message kind. The order matters: setMessageStatusAndTime runs before
     * setFileContent, so on file rows the status icon chosen by setFileContent wins.
     */
    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;              

        final ConversationViewModel model = getItem(position);

        // The flag is cleared before the displayed report is sent, so the report goes out once per
        // model even though getView runs again on every scroll.
        if (model.shouldNotifyIMServiceOnViewShow() == true) {
            model.clearNotifyIMServiceOnViewShow();
            InstantMessagingIntents.messageDisplayed(mContext, model.getUniqueMessageId());
        }

        int type = getItemViewType(position);
        if (convertView == null) {
            convertView = inflater.inflate(type == VIEW_TYPE_MY ? R.layout.message_sent_layout : R.layout.message_received_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Looks at the previous item, so whether a header appears depends on list order.
        setHeaderDate(viewHolder, model, position);

        if (model.isStatusMessage() == false) { // status messages get no popup menu
            final View messageControls = viewHolder.messageContent;

            viewHolder.messageText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Only the touch-down Y is kept. Returning false lets the long press and
                        // link clicks still receive the event.
                        yAxis = Math.round(Float.parseFloat(String.valueOf(event.getY())));
                    }
                    return false;
                }
            });
            viewHolder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return commonLongClickListener(messageControls, model);
                }
            });
            viewHolder.messageContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return commonLongClickListener(messageControls, model);
                }
            });
        } else {
            // Listeners are removed explicitly because a recycled row may still hold ones bound to
            // another model.
            viewHolder.messageText.setOnTouchListener(null);
            viewHolder.messageText.setOnLongClickListener(null);
            viewHolder.messageContent.setOnLongClickListener(null);
        }

        setAvatar(viewHolder, model);

        setMessageStatusAndTime(viewHolder, model, type);

        setIndicators(viewHolder, model);

        // Text rows give the spare width to the content box; setFileContent swaps the two weights
        // for file rows.
        setWeight(viewHolder.messageControls, 0);
        setWeight(viewHolder.messageContentBox, 1);

        ViewGroup.LayoutParams lp = viewHolder.messageControls.getLayoutParams();

        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).weight = 0.0f;
        }

        // The file, map and file-control views are hidden first because a recycled row may have
        // shown another kind of message. Only the branch below turns its own parts back on.
        viewHolder.fileContent.setVisibility(View.GONE);
        viewHolder.geolocIcon.setVisibility(View.GONE);
        viewHolder.messageFileControls.setVisibility(View.GONE);
        if (model.isFileTransferMessage()) {
            setFileContent(viewHolder, model, type);
        } else {
            // Clears the open-file click listener that a recycled row may still carry from
            // setFileContent.
            InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.messageContent, null);
            if (model.isStatusMessage()) {
                setStatusMessageContent(viewHolder, model);
            } else if (model.isGeolocation()) {
                setGeolocationContent(viewHolder, model);
            } else {
                setMessageContent(viewHolder, model);
            }
        }

        return convertView;
    }

    /**
     * Changes the weight only when the view sits in a LinearLayout; any other layout params are
     * left as they are.
     */
    private void setWeight(View v, int weight) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).weight = weight;
        }
    }

    /**
     * Adds emoticons, then web, email and map links, then phone links. The link movement method is
     * set only when some link was added, since spans need it to be clickable. When the text with
     * emoticons is empty, nothing on the row is set.
     */
    private void setMessageContent(ViewHolder viewHolder, ConversationViewModel model) {
        final SpannableString smileMessage = EmoticonManager.addEmoticonsToMessage(model.getMessage(), mContext);
        if (smileMessage.length() > 0) {
            boolean mc = Linkify.addLinks(smileMessage, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
            boolean pc = addPhoneUrlsToMessage(smileMessage);
            if (mc || pc) {
            	viewHolder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            viewHolder.messageText.setText(smileMessage);
            viewHolder.messageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares after lower-casing, so "TEL:" and "Tel:" URLs count too.
     */
    private boolean isTelUrl(String url) {    // All URLs that can be called start with tel:
        return url != null && url.toLowerCase(Locale.getDefault()).startsWith("tel:");
    }

    /**
     * First removes any tel: spans already on the text, then puts a new span on every PHONE match
     * and returns whether one was added. Each span checks for a comma when clicked: in "tel:+12
     * (34) 567-890,5" the comma lies past index 0, so the text after "tel:" goes to
     * FgVoIP.getInstance().initiateTheCall. A number without a comma falls back to URLSpan's
     * default click, which starts a view intent for the URL.
     */
    private boolean addPhoneUrlsToMessage(SpannableString smileMessage) {
        URLSpan[] spans = smileMessage.getSpans(0, smileMessage.length(), URLSpan.class);
        for (URLSpan span : spans) {
            if (isTelUrl(span.getURL())) {
                smileMessage.removeSpan(span);
            }
        }

        boolean changed = false;
        	Matcher matcher = PHONE.matcher(smileMessage);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String original = matcher.group(0);
                URLSpan spanTest = new URLSpan("tel:" + original) {
                    @Override
                    public void onClick(View widget) {
                        // numbers with a ',' suffix are dialled by the app itself
                        if (getURL().indexOf(',') > 0) {
                            FgVoIP.getInstance().initiateTheCall(getURL().substring("tel:".length()));
                        } else {
                            super.onClick(widget);
                        }
                    }
                };
                smileMessage.setSpan(spanTest, start, end, 0);
                changed = true;
            }
        return changed;
    }

    /**
     * Clears the old image, cancels any map download still running for this holder, and starts a
     * new one for the model's coordinates. A cancelled AsyncTask never reaches onPostExecute, so a
     * late result for the row's previous message cannot land on it. A tap opens the map screen at
     * this location, and a long press opens the same popup as for text messages.
     */
    private void setGeolocationContent(final ViewHolder viewHolder, final ConversationViewModel model) {
        viewHolder.geolocIcon.setVisibility(View.VISIBLE);
        viewHolder.geolocIcon.setImageDrawable(null);
        if (viewHolder.geolocTask != null) {
            viewHolder.geolocTask.cancel(true);
        }
        viewHolder.geolocTask = new DownloadFilesTask(viewHolder.geolocIcon);
        // The coordinates are turned into strings and placed into the map request URL by
        // getGoogleMapThumbnail.
        viewHolder.geolocTask.execute(model.getGeolocation().getLatitude() + "", model.getGeolocation().getLongitude() + "");

        viewHolder.messageText.setVisibility(View.GONE);

        InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.geolocIcon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Geolocation geolocation = model.getGeolocation();
                if (geolocation != null) {
                    showLocations(geolocation);
                }
            }
        });

        final View messageControls = viewHolder.messageContent;

        viewHolder.geolocIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return commonLongClickListener(messageControls, model);
            }
        });
    }

    // Loads the static map thumbnail of a geolocation message
    public class DownloadFilesTask extends AsyncTask<String, Integer, Bitmap> {
        /**
         * Takes latitude and longitude strings, fetches the bitmap off the main thread and sets it
         * on the icon given here. A null result from a failed download leaves the icon empty.
         */
        DownloadFilesTask(ImageView imgVal) {
            geoLocIcon = imgVal;
        }
        private ImageView geoLocIcon;
        @Override
        protected Bitmap doInBackground(String... locParams) {
            // Expects exactly two parameters, latitude first and longitude second.
            return getGoogleMapThumbnail(locParams[0], locParams[1]);
        }

        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected void showBitmap(Bitmap result) {
            if (result != null) {
                geoLocIcon.setImageBitmap(result);
            }
        }
    }

    /**
     * Shows a fixed English line for join, leave and invitation-reject events and for location
     * request outcomes. Any other status leaves the text empty. The status icon is hidden for all
     * of them.
     */
    private void setStatusMessageContent(ViewHolder viewHolder, ConversationViewModel observation) {
        viewHolder.messageStatus.setVisibility(View.INVISIBLE);
        viewHolder.messageText.setVisibility(View.VISIBLE);
        viewHolder.messageText.setText("");

        switch (observation.getMessageStatus()) {
            case MessagesData.MESSAGE_STATUS_USER_ENTER:
                viewHolder.messageText.setText("Joined the chat.");
                break;

            case MessagesData.MESSAGE_STATUS_USER_EXIT:
                viewHolder.messageText.setText("Left the chat.");
                break;

            case MessagesData.MESSAGE_STATUS_USER_REJECTED:
                viewHolder.messageText.setText("Rejected the invitation.");
                break;

            case MessagesData.MESSAGE_STATUS_GEOLOC_REQUESTED:
                viewHolder.messageText.setText("Location requested.");
                break;

            case MessagesData.MESSAGE_STATUS_GEOLOC_REJECTED:
                viewHolder.messageText.setText("Location denied.");
                break;

            case MessagesData.MESSAGE_STATUS_GEOLOC_CANCELED:
                viewHolder.messageText.setText("Location request canceled.");
                break;

            case MessagesData.MESSAGE_STATUS_GEOLOC_ERROR:
                viewHolder.messageText.setText("Error during obtaining location.");
                break;
        }
    }

    /**
     * Resets every file-control view, picks the type icon and an optional thumbnail, then maps the
     * transfer status to a progress bar, status text, status icon and which of cancel, accept and
     * decline are shown. Click handlers are attached last because they depend on the visibilities
     * set above. Several steps depend on config flags read through FgVoIP.getInstance().
     */
    private void setFileContent(final ViewHolder vh, final ConversationViewModel model, int type) {
        vh.messageText.setVisibility(View.GONE);
        vh.fileContent.setVisibility(View.VISIBLE);
        vh.messageFileControls.setVisibility(View.VISIBLE);

        // File rows give the spare width to the controls column instead of the content box, the
        // reverse of getView's default.
        setWeight(vh.messageControls, 1);
        setWeight(vh.messageContentBox, 0);

        // file name and size
        
        if(FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_file_title)) {     
        	vh.fileTitle.setText(model.getFileNameAndSizeForDisplay());
        	vh.fileTitle.setVisibility(View.VISIBLE);
		}else {
			vh.fileTitle.setVisibility(View.GONE);
		}
    	

        // Cleared here because the buffer is shared across rows; whatever the status switch
        // appends becomes the whole status text.
        mFileDesc.setLength(0);
        vh.fileStatusSend.setVisibility(View.VISIBLE);

        vh.fileProgress.setMax(100);
        vh.fileProgress.setVisibility(View.GONE);
        vh.fileCancel.setVisibility(View.GONE);

        // fileAccept and fileDecline are null-checked here and below, as a layout may lack them.
        // In this reset, both are hidden under the check on fileAccept alone.
        if (vh.fileAccept != null) {
            vh.fileAccept.setVisibility(View.GONE);
            vh.fileDecline.setVisibility(View.GONE);
        }

        FileType ft = model.getFileType();

     
        // a 3gp file may hold either video or audio
        String fileExt = MingleUtils.getFileExt(model.getFilePath());
        if (fileExt.equals("3gp")) {
            	ft = MingleUtils.isVideoFile(model.getFile()) ? FileType.Video : FileType.Audio;
        }
        Drawable dr = mFileTypesToDrawable.get(ft);
        vh.fileIcon.setImageDrawable(dr);
        vh.fileIcon.setVisibility(View.VISIBLE);

        vh.fileThumbnail.setVisibility(View.GONE);
        vh.fileVideoThumbnail.setVisibility(View.GONE);
        vh.fileVideoOverlay.setVisibility(View.GONE);

        // A thumbnail needs a local file and an Image or Video type, after the 3gp probe above.
        boolean showThumb = false;
        File file = model.getFile();
        if (file != null) {
            if (ft == FileType.Image || ft == FileType.Video) {
                showThumb = true;
            }
            // received images and videos get a thumbnail only once transferred
            if (showThumb && !model.amITheAuthorOfTheMessage()) {
                showThumb = model.getMessageStatus() == MessagesData.MESSAGE_STATUS_COMPLETED;
            }
        }
        
        if (showThumb) {
            setShowThumbLayout(vh, ft, file, model.getMessageStatus());
        } else {
            // Without a thumbnail, pending loads for both image views are cancelled, so a load
            // started for this row's previous message cannot appear later.
            ImageLoader.getInstance().cancelDisplayTask(vh.fileThumbnail);
            ImageLoader.getInstance().cancelDisplayTask(vh.fileVideoThumbnail);
        }

        // Stays 0 for statuses that show no icon, which hides messageStatus further down.
        int iconResourceId = 0;
        switch (model.getMessageStatus()) {

        	// Both sending states show "Starting", the progress bar and a cancel button, with no
        	// status icon.
        	case MessagesData.MESSAGE_STATUS_SENDING_INITIATED:
			case MessagesData.MESSAGE_STATUS_SENDING_CONFIRMED:
			mFileDesc.append("Starting");
			vh.fileProgress.setVisibility(View.VISIBLE);
			vh.fileCancel.setVisibility(View.VISIBLE);
			break;

			case MessagesData.MESSAGE_STATUS_REJECTED:
				if(FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_file_status_start)) {
					vh.fileTitle.setVisibility(View.GONE);
					vh.fileStatusSend.setVisibility(View.GONE);
				}
			
			mFileDesc.append("Rejected");
			iconResourceId = R.drawable.ic_message_failure;
			break;
			
			 case MessagesData.MESSAGE_STATUS_IN_TRANSFER:
			if(FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_file_status_start)) {
				vh.fileStatusSend.setVisibility(View.GONE);
			}
             vh.fileProgress.setVisibility(View.VISIBLE);

			 // Percent transferred: 750 of 3000 bytes gives 75000 / 3000 = 25, shown as "25%". A
			 // zero file size gives 0 instead of dividing by zero, and counts above the size are
			 // capped at 100.
			 int val = 0;
			 if (model.getFileSize() == 0L) {
			     val = 0;
			 } else {
				 val = (int) (model.getBytesTransfered() * 100L / model.getFileSize());
				 }
				 if (val > 100) {
					 val = 100;
				 }
				 vh.fileProgress.setProgress(val);
				 // The text uses the bar's own value as read back after setProgress.
				 mFileDesc.append(vh.fileProgress.getProgress()).append('%');
				 vh.fileCancel.setVisibility(View.VISIBLE);
				   
			 break;
			 
			case MessagesData.MESSAGE_STATUS_COMPLETED:
			// to show green status icon
				if(FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_file_status_start)) {
					vh.fileTitle.setVisibility(View.GONE);
					vh.fileStatusSend.setVisibility(View.GONE);
				}
			iconResourceId = R.drawable.ic_message_success;
	        // A completed file shows the success icon, which becomes the delivered icon once a
	        // display report has been received.
	        if (model.wasFileTransferDisplayReported()) {
	        	iconResourceId = R.drawable.ic_message_delivered;
	        }
			break;

			case MessagesData.MESSAGE_STATUS_ERROR:
				if(FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_file_status_start)) {
					vh.fileTitle.setVisibility(View.GONE);
					vh.fileStatusSend.setVisibility(View.GONE);
				}
			mFileDesc.append("Error");
			iconResourceId = R.drawable.ic_message_failure;
			break;
		
			case MessagesData.MESSAGE_STATUS_CANCELING:
			if(FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_file_status_start)) {
					vh.fileTitle.setVisibility(View.GONE);
					vh.fileStatusSend.setVisibility(View.GONE);
			}
			mFileDesc.append("Canceling");
			break;
			
			case MessagesData.MESSAGE_STATUS_CANCELED:
			if(FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_file_status_start)) {
				vh.fileTitle.setVisibility(View.GONE);
				vh.fileStatusSend.setVisibility(View.GONE);
			}
			mFileDesc.append("Canceled");
			iconResourceId = R.drawable.ic_message_failure;
			break;

			// incoming file waiting for accept or decline
			case MessagesData.MESSAGE_STATUS_INCOMING:
				// An incoming offer shows only the accept and decline buttons, with no status text
				// or icon.
				if (FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_file_status_start)) {
					vh.fileStatusSend.setVisibility(View.GONE);
				}
				if (vh.fileAccept != null) {
					vh.fileAccept.setVisibility(View.VISIBLE);
					vh.fileDecline.setVisibility(View.VISIBLE);
				}
				break;

			default:
				
			// Any status not listed gets the failure icon and no text.
			iconResourceId = R.drawable.ic_message_failure;
			break;
		}

		// Text is shown only if the switch appended something and the config allows it. On sent
		// rows without a visible cancel button, the title and send status give way to the
		// right-aligned status; otherwise the left one is used. A sent file in "Error" therefore
		// shows "Error" on the right, while a sent file at "25%" keeps the left text next to its
		// cancel button.
		if ((mFileDesc.length() > 0) &&  FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_file_status_text)) {     
	    	vh.fileStatus.setText(mFileDesc);
			 vh.fileStatusRight.setText(mFileDesc);
			
            if(type == VIEW_TYPE_MY &&  vh.fileCancel.getVisibility() != View.VISIBLE) {
                vh.fileTitle.setVisibility(View.GONE);
                vh.fileStatusSend.setVisibility(View.GONE);
                vh.fileStatus.setVisibility(View.GONE);
                vh.fileStatusRight.setVisibility(View.VISIBLE);
            }else {
                vh.fileStatus.setVisibility(View.VISIBLE);
                vh.fileStatusRight.setVisibility(View.GONE);
            }
        } else {
             vh.fileStatus.setVisibility(View.GONE);
             vh.fileStatusRight.setVisibility(View.GONE);
        }
        	
 	   	// The icon set here replaces what setMessageStatusAndTime set for this row.
 	   	if (iconResourceId != 0) {
 	   		vh.messageStatus.setImageResource(iconResourceId);
 	   		vh.messageStatus.setVisibility(View.VISIBLE);
 	    } else {
 	    		vh.messageStatus.setVisibility(View.INVISIBLE);
 	    }

	    // cancel handler for a running transfer
		if (vh.fileCancel.getVisibility() == View.VISIBLE) {
		     // Handlers are set only on buttons the switch left visible and are cleared otherwise,
		     // because recycled rows keep old listeners. Cancel marks the model CANCELING and
		     // refreshes at once, then sends the cancel intent with the message id.
		     InstrumentationCallbacks.setOnClickListenerCalled(vh.fileCancel, new View.OnClickListener() {
		         @Override
		         public void onClick(View view) {
		             model.setMessageStatus(MessagesData.MESSAGE_STATUS_CANCELING);
					 notifyDataSetChanged();
		        InstantMessagingIntents.fileTransferCancel(mContext, -1, model.getUniqueMessageId(), 0);
		         }
		     });
		} else {               
			 InstrumentationCallbacks.setOnClickListenerCalled(vh.fileCancel, null);
		}
   
        // Accepting sets IN_TRANSFER, shows the send status when the start config is on, refreshes
        // the list and sends the accept intent.
        if (vh.fileAccept != null) {
		   if (vh.fileAccept.getVisibility() == View.VISIBLE) {
		     InstrumentationCallbacks.setOnClickListenerCalled(vh.fileAccept, new View.OnClickListener() {
		         @Override
		         public void onClick(View view) {
		      	 if(FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_file_status_start)) {
	                 vh.fileStatusSend.setVisibility(View.VISIBLE);
	             }
		             model.setMessageStatus(MessagesData.MESSAGE_STATUS_IN_TRANSFER);
		             notifyDataSetChanged();
		         InstantMessagingIntents.fileTransferAcceptIncoming(mContext, -1, model.getUniqueMessageId(), 0);
		         }
		      });
		 } else {
		     InstrumentationCallbacks.setOnClickListenerCalled(vh.fileAccept, null);
		 }
        }
		// decline handler for an incoming transfer
        if(vh.fileDecline!=null) {
		 // Declining marks the model REJECTED, refreshes the list and sends the reject intent.
		 if (vh.fileDecline.getVisibility() == View.VISIBLE) {
		     InstrumentationCallbacks.setOnClickListenerCalled(vh.fileDecline, new View.OnClickListener() {
		         @Override
		         public void onClick(View view) {
		             model.setMessageStatus(MessagesData.MESSAGE_STATUS_REJECTED);
		             notifyDataSetChanged();
		             InstantMessagingIntents.fileTransferRejectIncoming(mContext, -1, model.getUniqueMessageId(), 0);
		         }
		     });
		 } else {          
			 InstrumentationCallbacks.setOnClickListenerCalled(vh.fileDecline, null);
		 }
        }

        // open a transferred file with an external viewer
        
        boolean isVCard = model.getFileType() == FileType.VCard;
        // Only completed files can be opened, and vCards the user sent are excluded. At tap time
        // the path must still be a regular file; if no activity accepts the intent, the error is
        // logged and a toast is shown.
        if (model.getMessageStatus() == MessagesData.MESSAGE_STATUS_COMPLETED && (!isVCard || !model.amITheAuthorOfTheMessage())) {
            InstrumentationCallbacks.setOnClickListenerCalled(vh.messageContent, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    File file = model.getFile();
                    if (file != null && file.isFile()) {
                        String mimeType = model.getFileMimeType();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), mimeType);
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            Log.e("ConversationAdapter", "viewFile " + file + " of type " + mimeType, e);
                            Toast.makeText(mContext, R.string.Toast_fileViewNotAvailablee, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            InstrumentationCallbacks.setOnClickListenerCalled(vh.messageContent, null);
        }
    }

    /**
     * First restores the sizes and scale types the ViewHolder saved from the inflated layout,
     * undoing any enlargement from an earlier bind. With the big-bubble config on and a finished
     * status, the thumbnail is set to 220 by 240 dp and stretched with FIT_XY; at density 2.0 that
     * is 440 by 480 px. The view then stays INVISIBLE until OurThumbBitmapDisplayer shows it.
     */
    private void setShowThumbLayout(ViewHolder viewHolder, FileType fileTypes, File file, int fileStatus) {
        viewHolder.fileThumbnail.getLayoutParams().width = viewHolder.fileThumbnailWidth;
        viewHolder.fileThumbnail.getLayoutParams().height = viewHolder.fileThumbnailHeight;
        viewHolder.fileThumbnail.setScaleType(viewHolder.fileThumbnailScaleType);
        viewHolder.fileVideoThumbnail.getLayoutParams().width = viewHolder.fileVideoThumbnailWidth;
        viewHolder.fileVideoThumbnail.getLayoutParams().height = viewHolder.fileVideoThumbnailHeight;
        viewHolder.fileVideoThumbnail.setScaleType(viewHolder.fileVideoThumbnailScaleType);
        if (FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_show_big_size_bubble_thumb)) {
            switch (fileStatus) {
                case MessagesData.MESSAGE_STATUS_REJECTED:
                case MessagesData.MESSAGE_STATUS_COMPLETED:
                case MessagesData.MESSAGE_STATUS_CANCELED:
                case MessagesData.MESSAGE_STATUS_ERROR:
                    float spaceLayWidth = 220;
                    float spaceLayHeight = 240;

                    // applyDimension returns float pixels and the cast truncates them: 220 dp at
                    // density 1.5 is 330.0, giving 330.
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceLayWidth, getContext().getResources().getDisplayMetrics());
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceLayHeight, getContext().getResources().getDisplayMetrics());

                    if (fileTypes == FileType.Image) {
                        viewHolder.fileThumbnail.getLayoutParams().width = width;
                        viewHolder.fileThumbnail.getLayoutParams().height = height;
                        viewHolder.fileThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        viewHolder.fileVideoThumbnail.getLayoutParams().width = width;
                        viewHolder.fileVideoThumbnail.getLayoutParams().height = height;
                        viewHolder.fileVideoThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    break;
            }
        }

        if (fileTypes == FileType.Image) {
            viewHolder.fileThumbnail.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), viewHolder.fileThumbnail, mThumbnailOptions);
        } else {
            viewHolder.fileVideoThumbnail.setVisibility(View.INVISIBLE);
            viewHolder.fileVideoOverlay.setVisibility(View.INVISIBLE);
            // Videos load through a URI from ContactImageDownloader rather than a file path, and
            // the overlay stays hidden until the frame arrives.
            Uri loadingUri = ContactImageDownloader.getVideoThumbnailLoadingUri(file);
            ImageLoader.getInstance().displayImage(loadingUri.toString(), viewHolder.fileVideoThumbnail, mThumbnailOptions);
        }
    }

    /**
     * For the user's own non-file messages, the icon shows the best known state, checked in order:
     * failure, then displayed, then delivered. With no report yet, a message to more than one
     * recipient lists each unconfirmed recipient on its own line in opaque red, using the
     * phone-book first name when one is found and the raw number otherwise. Received rows and file
     * rows hide the icon here.
     */
    private void setMessageStatusAndTime(ViewHolder viewHolder, ConversationViewModel model, int type) {
        viewHolder.messageTime.setText(model.getTimeForTheMessage());

        if (type == VIEW_TYPE_MY && model.isFileTransferMessage() == false) {
            viewHolder.unconfirmedRecipients.setVisibility(View.GONE);

            if (model.isErrorStatus()) {
                viewHolder.messageStatus.setVisibility(View.VISIBLE);
                viewHolder.messageStatus.setImageResource(R.drawable.ic_message_failure);
            } else {
                if (model.wasMessageDisplayReported()) {
                    viewHolder.messageStatus.setVisibility(View.VISIBLE);
                    viewHolder.messageStatus.setImageResource(R.drawable.ic_message_delivered);
                } else {
                    if (model.wasMessageDeliveryReported()) {
                        viewHolder.messageStatus.setVisibility(View.VISIBLE);
                        viewHolder.messageStatus.setImageResource(R.drawable.ic_message_success);
                    } else {
                        if (model.getNumberOfRecipients() > 1) {
                            viewHolder.messageStatus.setVisibility(View.INVISIBLE);
                            StringBuffer sb = new StringBuffer();
                            String[] unconfirmedRecepients = model.getUnconfirmedMessageRecipients();
                            if (unconfirmedRecepients != null) {
                                for (int i = 0; i < unconfirmedRecepients.length; i++) {
                                    sb.append(mContext.getString(R.string.status_unconfirmed));
                                    sb.append(" ");

                                    String firstname = NorlerelUtils.getFirstNameFromPhoneBook(mContext, unconfirmedRecepients[i]);
                                    if (firstname == null) {
                                        sb.append(unconfirmedRecepients[i]);
                                    } else {
                                        sb.append(firstname);
                                    }
                                    sb.append("\n");
                                }
                                viewHolder.unconfirmedRecipients.setVisibility(View.VISIBLE);
                                viewHolder.unconfirmedRecipients.setTextColor(0xffff0000);
                                viewHolder.unconfirmedRecipients.setText(sb.toString());
                            }
                        } else {
                            viewHolder.messageStatus.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } else {
        	viewHolder.messageStatus.setVisibility(View.INVISIBLE);
        	if (type == VIEW_TYPE_MY) {
        		viewHolder.unconfirmedRecipients.setVisibility(View.GONE);
        	}
        }

    }

    /**
     * Shows the lock and search-match marks from the model's flags and hides them otherwise, so
     * recycled rows drop old marks.
     */
    private void setIndicators(ViewHolder viewHolder, ConversationViewModel model) {
        if (model.isThisMessageLocked()) {
        	viewHolder.messageLockIndicator.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.messageLockIndicator.setVisibility(View.GONE);
        }

        if (model.isThisMessageSearchMatch()) {
        	viewHolder.messageSearchIndicator.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.messageSearchIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Only group chats whose layout has an avatar area show the author. Name and photo come from
     * mRecipients by author number; an unknown author shows the raw author value, with initials
     * taken from it. A photo is drawn through mBitmapDisplayer and clears the initials; without
     * one, the image is cleared and the initials are shown.
     */
    private void setAvatar(ViewHolder viewHolder, final ConversationViewModel model) {
        if (mIsGroupChat && viewHolder.avatarLayout != null) {
            MessageRecipient mr = mRecipients.getForNumber(model.getMessageAuthor());
            String authorName = null;
            Bitmap authorPhoto = null;
            if (mr != null) {
                authorName = mr.name;
                authorPhoto = mr.photo;
            } else {
                authorName = model.getMessageAuthor();
            }
            CharSequence initials = authorPhoto == null ? MingleUtils.Convert.getInitialsFromName(authorName) : null;

            viewHolder.recipientName.setVisibility(View.VISIBLE);
            viewHolder.recipientName.setText(authorName);

            viewHolder.avatarLayout.setVisibility(View.VISIBLE);
            if (authorPhoto != null) {
                ImageViewAware img = new ImageViewAware(viewHolder.avatarImage);
                mBitmapDisplayer.display(authorPhoto, img, LoadedFrom.MEMORY_CACHE);
                viewHolder.avatarInitials.setText(null);
            } else {
            	viewHolder.avatarImage.setImageBitmap(null);
                viewHolder.avatarInitials.setText(initials);

            }

            // Tapping the avatar opens a small popup for this message, sharing the one-second
            // guard with long presses.
            InstrumentationCallbacks.setOnClickListenerCalled(viewHolder.avatarLayout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long timeDiff = currentTimeMillis - mLastQuickWindowPressTimestamp;
                    if (timeDiff >= 1000) {
                        mLastQuickWindowPressTimestamp = System.currentTimeMillis();
                        final QuickActionWindow popupWindow = new QuickActionWindow(view, mContext, R.layout.primary_popup_layout, 0);
                        popupWindow.showLikePopDownMenu();
                        popupWindow.setOnClickListener(new ConversationPopupOnClickListener(model.getConversationId(), model.getMessageAuthor(),
                                model.getMessage(), model.getUniqueMessageId(), model.getMessageType(), mContext, popupWindow));
                    }
                }
            });
            
            // The color is stored under the author name, and 0 means none is stored yet. A new
            // author gets a random color that is saved and reused for every later message by that
            // name.
            if(FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_groupchat_color_change)) {
                // each participant keeps a stored bubble color

                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                int testedVal = 0;
                if (mRecipients != null) {
                    testedVal = sharedPreferences.getInt(authorName, 0);
                }
                if (testedVal != 0) {
                    viewHolder.messageContent.setBgColor(testedVal);
                } else {
                    int color = getRandomColor();
                    if (mRecipients != null) {
                        editor.putInt(authorName, color);
                    }
                    viewHolder.messageContent.setBgColor(color);
                }
               
                editor.apply();
            }

        } else {
            if (viewHolder.avatarLayout != null) {
                viewHolder.avatarLayout.setVisibility(View.GONE);
            }
            if (viewHolder.recipientName != null) {
                viewHolder.recipientName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the date header only on the first message of each calendar day, by comparing with the
     * item just above it; position 0 always gets one.
     */
    private void setHeaderDate(ViewHolder viewHolder, ConversationViewModel model, int position) {
        Calendar currentDate = model.getDateForTheMessage();
        ConversationViewModel previous = null;
        if (position > 0) {
            previous = getItem(position - 1);
        }
        if (previous != null && isSameDate(currentDate, previous.getDateForTheMessage())) {
            currentDate = null;
        }

        viewHolder.messageHeader.setVisibility(View.GONE);
        if (currentDate != null) {
            String stringDate = formatDateForDisplay(currentDate);
            viewHolder.messageHeader.setText(stringDate);
            viewHolder.messageHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares day of month, month and year and ignores the time of day, so 23:59 and 00:01 of the
     * next day count as different dates.
     */
    private boolean isSameDate(Calendar date1, Calendar date2) {
        return date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH)
                && date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH)
                && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
    }

    /**
     * Today and yesterday use string resources. Otherwise the loop steps back from yesterday one
     * day at a time, checking 2 to 6 days ago. For a date 4 days ago it breaks with days at 2 and
     * shows the full weekday name; for a date 7 days ago days reaches 5, and the locale's default
     * date format is used.
     */
    private String formatDateForDisplay(Calendar date) {
        String stringDate = null;

        Calendar now = Calendar.getInstance();
        if (isSameDate(date, now)) {
            stringDate = mContext.getResources().getString(R.string.message_date_today);
        } else {
            now.add(Calendar.DAY_OF_MONTH, -1);
            if (isSameDate(date, now)) {
                stringDate = mContext.getResources().getString(R.string.message_date_yesterday);
            } else {
                // check for a date that has occured within this week (and max 5 days before today)
                int days = 0;
                while (days < 5) {
                    now.add(Calendar.DAY_OF_MONTH, -1);
                    if (isSameDate(date, now) == true) {
                        break;
                    }
                    days++;
                }

                if (days < 5) {
                    DateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.getDefault()); // Day of the week
                    stringDate = dateFormat.format(date.getTime());
                } else {
                    DateFormat dateFormat = DateFormat.getDateInstance();
                    stringDate = dateFormat.format(date.getTime());
                }
            }
        }

        return stringDate;
    }

    /**
     * Shows the long-press popup, placed with yAxis, unless another popup opened less than 1000 ms
     * ago. It returns true when the popup opened, so the long press is consumed. The menu items
     * are then shown or hidden from the model's state.
     */
    private boolean commonLongClickListener(
            final View view,
            final ConversationViewModel model) {

        long currentTimeMillis = System.currentTimeMillis();
        long timeDiff = currentTimeMillis - mLastQuickWindowPressTimestamp;
        if (timeDiff >= 1000) {

            mLastQuickWindowPressTimestamp = System.currentTimeMillis();
            final QuickActionWindow popupWindow = new QuickActionWindow(view, mContext, R.layout.popup_grid_layout_no_topic, yAxis);
            View contentView = popupWindow.getContentView();

            final View quickLock = contentView.findViewById(R.id.quick_lock);
            final View quickUnlock = contentView.findViewById(R.id.quick_unlock);
            final View quickDelete = contentView.findViewById(R.id.delete_conversation);
            View quickForward = contentView.findViewById(R.id.quick_forward);
            View quickReSend = contentView.findViewById(R.id.quick_resend);
            View quickReply = contentView.findViewById(R.id.quick_reply);
            final View quickCopy = contentView.findViewById(R.id.copy_conversation);

            // Copy is offered only for plain messages. Its handler puts the text on the clipboard,
            // shows a toast and closes the popup.
            if (model.isMessage() == false) {
                quickCopy.setVisibility(View.GONE);
            }

            InstrumentationCallbacks.setOnClickListenerCalled(quickCopy, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text From Example Chat", model.getMessage());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, R.string.message_clipboard, Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });

            // Locked messages offer unlock and hide delete; unlocked ones offer lock and delete.
            if (model.isThisMessageLocked()) {
                if (quickLock != null) {
                    quickLock.setVisibility(View.GONE);
                }
                if (quickUnlock != null) {
                    quickUnlock.setVisibility(View.VISIBLE);
                }
                if (quickDelete != null) {
                    quickDelete.setVisibility(View.GONE);
                }

            } else {
                if (quickLock != null) {
                    quickLock.setVisibility(View.VISIBLE);
                }
                if (quickUnlock != null) {
                    quickUnlock.setVisibility(View.GONE);
                }
                if (quickDelete != null) {
                    quickDelete.setVisibility(View.VISIBLE);
                }
            }

            // Number and link actions appear only for messages whose text contains numbers or link
            // markup.
            if (model.isMessage() == false || TextualContentUtils.containsNumberOrLinkMarkup(model.getMessage()) == false) {
                View quickContentActions = contentView.findViewById(R.id.quick_content_actions);
                if (quickContentActions != null) {
                    quickContentActions.setVisibility(View.GONE);
                }
            }

            // Resend starts hidden and only the checks below can show it; reply is shown only in
            // group chats, for messages from others.
            if (quickReSend != null)
                quickReSend.setVisibility(View.GONE);

            if (mIsGroupChat) {
                if (quickReply != null && !model.amITheAuthorOfTheMessage()) {
                    quickReply.setVisibility(View.VISIBLE);
                } else {
                    quickReply.setVisibility(View.GONE);
                }
            } else {
                quickReply.setVisibility(View.GONE);
            }

            // The user's own text messages that failed or still await a delivery report can be
            // resent.
            if (model.isMessage() && model.amITheAuthorOfTheMessage() && (model.isErrorStatus() || model.isWaitingForDeliveryReport())) {
                if (quickReSend != null) {
                    quickReSend.setVisibility(View.VISIBLE);
                }
            }

            // The user's own file transfers that were canceled, failed or still await a report can
            // be resent. Received files can be forwarded only once completed. Delete stays visible
            // only in the four finished states and is hidden while a transfer is running.
            if (model.isFileTransferMessage()) {
                int fileTransferStatus = model.getMessageStatus();

                if (model.amITheAuthorOfTheMessage() && (fileTransferStatus == MessagesData.MESSAGE_STATUS_CANCELED || model.isErrorStatus() || model.isWaitingForDeliveryReport())) {
                    if (quickReSend != null) {
                        quickReSend.setVisibility(View.VISIBLE);
                    }
                }

                if (model.amITheAuthorOfTheMessage() == false && fileTransferStatus != MessagesData.MESSAGE_STATUS_COMPLETED) {
                    View forward = contentView.findViewById(R.id.quick_forward);
                    if (forward != null) {
                        forward.setVisibility(View.GONE);
                    }
                }

                if (fileTransferStatus == MessagesData.MESSAGE_STATUS_REJECTED || fileTransferStatus == MessagesData.MESSAGE_STATUS_COMPLETED || fileTransferStatus == MessagesData.MESSAGE_STATUS_CANCELED || fileTransferStatus == MessagesData.MESSAGE_STATUS_ERROR) {
                    // all good - delete will be shown
                } else {
                    if (quickDelete != null) {
                        quickDelete.setVisibility(View.GONE);
                    }
                }

            }

            // A location without a label cannot be forwarded.
            Geolocation geolocation = model.getGeolocation();
            if (geolocation != null && TextUtils.isEmpty(geolocation.getLabel())) {
                View forward = contentView.findViewById(R.id.quick_forward);
                if (forward != null) {
                    forward.setVisibility(View.GONE);
                }
            }

            popupWindow.showLikePopDownMenu();
            // The popup's click listener gets the conversation id, author, text, message id and
            // type, so it can act on the chosen item.
            popupWindow.setOnClickListener(new ConversationPopupOnClickListener(model.getConversationId(), model.getMessageAuthor(), model.getMessage(), model.getUniqueMessageId(), model.getMessageType(), mContext, popupWindow));
            return true;
        }
        return false;

    }

    /**
     * Returning false for every position makes rows unselectable in the list; taps reach only the
     * listeners set on child views.
     */
    @Override
    public boolean isEnabled(int position) {
        return (false);
    }

    /**
     * Divides by the density ratio densityDpi / 160, so at 320 dpi 100 px gives 50 dp. It reads
     * the static metrics set by an adapter constructor.
     */
    public static float convertPixelsToDp(float px) {
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Requests a static map at zoom 15, 600 by 380 px, with a red marker at the coordinates, and
     * decodes the response into a bitmap. It does network I/O, so it must run off the main thread,
     * as DownloadFilesTask does. Any failure, including a response that BitmapFactory cannot
     * decode, yields null after logging.
     */
    public static Bitmap getGoogleMapThumbnail(String lati, String longi) {
        Bitmap bitmap = null;

        String URL = "https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=600x380&markers=size:mid%7Ccolor:red%7C" + lati + "," + longi + "&sensor=false";
        Log.d("Mingle", "Requesting static map thumbnail");
        InputStream in = null;
        HttpURLConnection con = null;
        try {
        	con = (HttpURLConnection) new URL(URL).openConnection();
        	con.setRequestMethod("GET");
        	con.setDoInput(true);
        	// The instrumentation callbacks are notified before and after connect. An IOException
        	// from connect is reported to them and rethrown to the outer catch.
        	InstrumentationCallbacks.requestAboutToBeSent(con);
        	try {
        		con.connect();
        		InstrumentationCallbacks.requestSent(con);
        	} catch (IOException e) {
        		InstrumentationCallbacks.networkError(con, e);
        		throw e;
        	}
            in = new BufferedInputStream(InstrumentationCallbacks.getInputStream(con));
            bitmap = BitmapFactory.decodeStream(in);

        } catch (Throwable ex) {
            Log.e("ConversationAdapter", "getGoogleMapThumbnail(): " + ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Log.e("ConversationAdapter", "getGoogleMapThumbnail(): cannot close input stream " + ex);
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return bitmap;
    }

    // random bubble background color for group chat participants, mixed with light gray
    private int getRandomColor() {
        // Averages each channel of light gray (204) with a random value from 0 to 255, so every
        // channel ends up between 102 and 229; 204 and 51, for example, give 127. Color.rgb makes
        // the result fully opaque.
        Random rnd = new Random();
        int base = Color.LTGRAY;
        int red = Color.red(base);
        int green = Color.green(base);
        int blue = Color.blue(base);

        red = (red + rnd.nextInt(256)) / 2;
        green = (green + rnd.nextInt(256)) / 2;
        blue = (blue + rnd.nextInt(256)) / 2;

        return Color.rgb(red, green, blue);
    }


    // shows a loaded thumbnail and hides the generic file icon
    private static class OurThumbBitmapDisplayer implements BitmapDisplayer {

        /**
         * Returns v itself if it has the id, otherwise the nearest ancestor View that has it, or
         * null when none is found up to the root.
         */
        private View getParentView(View v, int id) {
            View parentView = null;
            if (v == null) {
                return null;
            }
            if (v.getId() == id) {
                return v;
            }

            ViewParent parent = v.getParent();

            while (parent != null && parentView == null) {
                if (parent instanceof View && ((View) parent).getId() == id) {
                    parentView = (View) parent;
                    break;
                }
                parent = parent.getParent();
            }
            return parentView;
        }

        /**
         * Besides setting the bitmap and revealing the view, it searches upward for the enclosing
         * file_content view. There it hides the generic icon and, only when the view is the video
         * thumbnail, shows the video overlay. Bitmaps for any other kind of wrapped view are
         * ignored.
         */
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            View view = imageAware.getWrappedView();

            if (view != null && view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                iv.setImageBitmap(bitmap);
                iv.setVisibility(View.VISIBLE);

                View parent = getParentView(iv, R.id.file_content);
                if (parent != null && parent instanceof ViewGroup) {
                    View fileIcon = parent.findViewById(R.id.file_icon);
                    if (fileIcon != null) {
                        fileIcon.setVisibility(View.GONE);
                    }

                    int id = iv.getId();
                    if (id == R.id.file_video_thumbnail) {
                        View fileVideoOverlay = parent.findViewById(R.id.file_video_overlay);
                        if (fileVideoOverlay != null) {
                            fileVideoOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds each row view once per inflated row. The thumbnail sizes and scale types are read from
     * the fresh layout, so setShowThumbLayout can restore them after a big-bubble bind.
     * fileAccept, fileDecline, avatarLayout and recipientName are null-checked where they are
     * used, as a layout may omit them.
     */
    private static class ViewHolder {
        TextView messageHeader;
        TextView messageText;
        ImageView messageStatus;
        ImageView messageLockIndicator;
        ImageView messageSearchIndicator;
        TextView messageTime;
        TextView unconfirmedRecipients;

        View fileContent;
        ImageView fileIcon;
        ImageView fileThumbnail;
        ImageView fileVideoThumbnail;
        ImageView fileVideoOverlay;
        ImageView geolocIcon;
        /**
         * The map download started for this row, kept so that a later bind can cancel it.
         */
        DownloadFilesTask geolocTask;

        int fileThumbnailWidth;
        int fileThumbnailHeight;
        ImageView.ScaleType fileThumbnailScaleType;
        int fileVideoThumbnailWidth;
        int fileVideoThumbnailHeight;
        ImageView.ScaleType fileVideoThumbnailScaleType;

        View messageControls;
        View messageFileControls;
        TextView fileTitle;
        TextView fileStatus;
        TextView fileStatusRight;
        ProgressBar fileProgress;
        View fileCancel;
        View fileAccept;
        View fileDecline;
        TextView fileStatusSend;

        View messageContentBox;
        // Bubble Content
        BubbleFrameLayout messageContent;

        // Avatar
        TextView recipientName;
        View avatarLayout;
        ImageView avatarImage;
        TextView avatarInitials;

        /**
         * The file views are looked up inside fileContent and messageFileControls, so both
         * containers must exist in both row layouts.
         */
        @SuppressLint("WrongViewCast")
		public ViewHolder(View view) {
        	 messageHeader = (TextView) view.findViewById(R.id.message_header);
        	 messageText = (TextView) view.findViewById(R.id.message_text);

        	 messageStatus = (ImageView) view.findViewById(R.id.message_status);
        	 messageLockIndicator = (ImageView) view.findViewById(R.id.message_lock_indicator);
        	 messageSearchIndicator = (ImageView) view.findViewById(R.id.message_search_indicator);
        	 messageTime = (TextView) view.findViewById(R.id.message_time);
             unconfirmedRecipients = (TextView) view.findViewById(R.id.unconfirmed_recipients);

       		 fileContent = view.findViewById(R.id.file_content);
          	 fileIcon = (ImageView) fileContent.findViewById(R.id.file_icon);
        	 fileThumbnail = (ImageView) fileContent.findViewById(R.id.file_thumbnail);
        	 fileVideoThumbnail = (ImageView) fileContent.findViewById(R.id.file_video_thumbnail);
        	 fileVideoOverlay = (ImageView) fileContent.findViewById(R.id.file_video_overlay);
        	 fileThumbnailWidth = fileThumbnail.getLayoutParams().width;
        	 fileThumbnailHeight = fileThumbnail.getLayoutParams().height;
        	 fileThumbnailScaleType = fileThumbnail.getScaleType();
        	 fileVideoThumbnailWidth = fileVideoThumbnail.getLayoutParams().width;
        	 fileVideoThumbnailHeight = fileVideoThumbnail.getLayoutParams().height;
        	 fileVideoThumbnailScaleType = fileVideoThumbnail.getScaleType();

        	 geolocIcon = (ImageView) view.findViewById(R.id.geoloc_icon);
        	 
        	 messageControls = view.findViewById(R.id.message_controls);

        	 messageFileControls = view.findViewById(R.id.message_file_controls);

        	 fileTitle = (TextView) messageFileControls.findViewById(R.id.file_title);
        	 fileStatus = (TextView) messageFileControls.findViewById(R.id.file_status);
        	 fileStatusRight = (TextView) messageFileControls.findViewById(R.id.file_status_right);
        	 fileProgress = (ProgressBar) messageFileControls.findViewById(R.id.file_progress);
        	 fileCancel = messageFileControls.findViewById(R.id.file_cancel);
        	 fileAccept = messageFileControls.findViewById(R.id.file_accept);
        	 fileDecline = messageFileControls.findViewById(R.id.file_decline);
        	 fileStatusSend = (TextView) messageFileControls.findViewById(R.id.file_status_send);
             messageContentBox = view.findViewById(R.id.message_content_box);

             messageContent = (BubbleFrameLayout) view.findViewById(R.id.message_content);

        	 recipientName = (TextView) view.findViewById(R.id.recipient_name);
        	 avatarLayout = view.findViewById(R.id.AvatarLayout);
        	 avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
        	 avatarInitials = (TextView) view.findViewById(R.id.avatar_initials);
        }

    }

}
