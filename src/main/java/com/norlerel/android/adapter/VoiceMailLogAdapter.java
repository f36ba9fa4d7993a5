/*
 * Shows voicemail entries from the call log as list rows, each with a date header, caller name or
 * number, avatar, time and play, call and delete buttons. swapCursor copies each incoming row into
 * an in-memory MatrixCursor, and getView binds the date header and then the row from that cursor.
 * While binding, syncContacts queues numbers whose cached name, type or label may be stale. A
 * low-priority worker thread, started by the constructor, takes numbers off that queue, looks them
 * up in the contacts provider, writes changed details back to the call log and posts a REDRAW
 * message. mContactEntries and mSyncRequests are shared between the UI thread and the worker, and
 * each is locked on itself.
 */
package com.norlerel.android.adapter;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.widget.ResourceCursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.calllog.CallLog;
import com.norlerel.android.common.ContactImageDownloader;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.ModifiedRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;

public class VoiceMailLogAdapter extends ResourceCursorAdapter
{
  private static final String TAG = "VoiceMailLogAdapter";
  private static final int REDRAW = 1;
  
  /**
   * Extra column names added to the summary projection; rows built by buildNewCursor fill them
   * from the source cursor.
   */
  public final static String CALL_LOG_COUNT         = "log_count";
  public final static String CALL_LOG_VOICEMAIL_URI = "voicemail_uri";
  
  // Summary cursor projection.
  public static String[] CALL_LOG_SUMMARY_PROJECTION = 
  {
      android.provider.CallLog.Calls._ID,
      android.provider.CallLog.Calls.TYPE, 
      android.provider.CallLog.Calls.CACHED_NAME, 
      android.provider.CallLog.Calls.NUMBER,
      android.provider.CallLog.Calls.CACHED_NUMBER_TYPE,
      android.provider.CallLog.Calls.CACHED_NUMBER_LABEL,
      android.provider.CallLog.Calls.DATE,
      CALL_LOG_COUNT,
      "message_uri",
      CALL_LOG_VOICEMAIL_URI
  };
  
  // Contact info cursor projection.
  public static String[] CONTACT_SUMMARY_PROJECTION = 
  {
      ContactsContract.PhoneLookup._ID,
      ContactsContract.PhoneLookup.DISPLAY_NAME,
      ContactsContract.PhoneLookup.TYPE,
      ContactsContract.PhoneLookup.LABEL, 
      ContactsContract.PhoneLookup.NUMBER
  };

  @SuppressWarnings("unused")
  private View selectedView;
  private Context              mLocalContext;
  /**
   * The cursor that getView and the position getters read from; it is null until swapCursor or
   * changeCursor is called.
   */
  private Cursor               mCursor;


  /**
   * Loop flag for the worker thread; stopSyncProcessing sets it to end the loop.
   */
  private boolean              mDone = false;
  private Thread               mSyncLogsThread;
  /**
   * FIFO queue of rows waiting for a contact lookup; its monitor also serves for wait and notify
   * between the binder and the worker.
   */
  private LinkedList<CallLogEntry>         mSyncRequests;
  /**
   * Contact cache keyed by raw number string; ContactEntry.EMPTY marks a number that is queued or
   * has no matching contact.
   */
  private HashMap<String, ContactEntry>    mContactEntries;
  private View.OnClickListener mClickListener;
  private DisplayImageOptions  mOptions;
  
  /**
   * Passes a null cursor with auto-requery off, so no rows appear until swapCursor or changeCursor
   * is called. The worker thread starts here and keeps running until stopSyncProcessing is called.
   */
  public VoiceMailLogAdapter(Context context, View.OnClickListener clickListener) 
  {
    super(context, R.layout.voice_mail_log_list_item, null, false);

    mLocalContext = context;
    mCursor = null;
    mClickListener = clickListener;
    
    mContactEntries = new HashMap<String, ContactEntry>();
    mSyncRequests = new LinkedList<CallLogEntry>();

    // Photos are decoded as RGB_565 and cached in memory only, then drawn rounded by the
    // displayer.
    mOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .displayer(new ModifiedRoundedBitmapDisplayer(100))
            .build();
    
    startSyncProcessing();
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor)
  {
    // Retrieve view holder.
    VoiceMailLogListItemView itemView = (VoiceMailLogListItemView) view.getTag();
    // Takes a snapshot of the current row, so later steps do not depend on the cursor position.
    CallLogEntry callLogEntry = new CallLogEntry();
    callLogEntry.createEntry(cursor);
    
    String contactName   = "";
    String voicemailName = "";
    String callType      = "";
    String callTime      = "";

    // The order matters: setContactImage builds initials from nameView, which setContactName fills
    // first.
    setCallEntryCount(callLogEntry, itemView);
    callType = setCallType(callLogEntry, itemView);
    voicemailName = setContactName(callLogEntry, itemView);
    // Reads the date header that bindSectionHeader set just before this call in getView.
    contactName = itemView.headerText.getText().toString();
    setContactImage(callLogEntry, itemView);
    callTime    = setCallTime(callLogEntry, itemView);
    
    // Set button tags and descriptions.
    itemView.callButton.setTag(Integer.valueOf(callLogEntry.position));
    itemView.callButton.setContentDescription(mLocalContext.getString(R.string.cd_call_log_call_button, voicemailName));
    
    itemView.deletButton.setTag(Integer.valueOf(callLogEntry.position));
    
    // Update contact data if necessary.
    syncContacts(callLogEntry);
    
    // Set the accessibility content description for the list item.
    if(callLogEntry.callType == android.provider.CallLog.Calls.OUTGOING_TYPE)
    {
      view.setContentDescription(mLocalContext.getString(R.string.cd_call_log_item_outgoing, callType, voicemailName, contactName + " " + callTime));
    }
    else
    {
      view.setContentDescription(mLocalContext.getString(R.string.cd_call_log_item_incoming, callType, voicemailName, contactName + " " + callTime));
    }
  }
  
  /**
   * Decides whether a row needs a background contact lookup. On the first sighting of a number,
   * EMPTY is stored under the lock so that later binds of the same number do not queue it again. A
   * number still marked EMPTY (pending or not found) is never re-queued. A real cached contact is
   * re-queued only when its name, type or label differs from the values cached in the call log
   * row.
   */
  private void syncContacts(CallLogEntry callLogEntry)
  {
    ContactEntry cachedEntry;
    synchronized(mContactEntries)
    {
      cachedEntry = mContactEntries.get(callLogEntry.number);
      if(cachedEntry == null)
      {
        // Add placeholder to cached entries.
        mContactEntries.put(callLogEntry.number, ContactEntry.EMPTY);
      }
    }
    if(cachedEntry == null)
    {
      cachedEntry = ContactEntry.EMPTY;
      // The call log entry is out of sync with the contacts database so query it to refresh.
      synchronized(mSyncRequests)
      {
        mSyncRequests.add(callLogEntry);
        // Wakes the worker if it is waiting in wait(1000), so the lookup starts without the poll
        // delay.
        mSyncRequests.notifyAll();
      }
    }
    else if(cachedEntry != ContactEntry.EMPTY)
    {
      // Check if contacts cache entry is out of date.
      if(!TextUtils.equals(cachedEntry.name, callLogEntry.name) || cachedEntry.numberType != callLogEntry.numberType
         || !TextUtils.equals(cachedEntry.numberLabel, callLogEntry.numberLabel))
      {
        // The call log entry is out of sync with the contacts database so query it to refresh.
        synchronized(mSyncRequests)
        {
          mSyncRequests.add(callLogEntry);
          mSyncRequests.notifyAll();
        }
      }
    }
  }
  
  /**
   * Fills the title view and returns the text used for accessibility. A cached name is shown as
   * is. An emergency number is shown as digits. A withheld number shows the blocked-number string.
   * Any other number is shown as typed but returned in char-by-char readable form, so a screen
   * reader spells it digit by digit.
   */
  private String setContactName(CallLogEntry entry, VoiceMailLogListItemView itemView)
  {
    // Retrieve string representation of the number type.
    String voicemailName = ContactsContract.CommonDataKinds.Phone.getTypeLabel(mLocalContext.getResources(), entry.numberType, entry.numberLabel).toString();
    
    if ((entry.name != null) && (entry.name.length() > 0))
    {
      itemView.nameView.setText(entry.name);
      itemView.numberView.setText(R.string.empty_string);
    }    
    else
    {
      // Display emergency calls as plus digits.
      if (FgVoIP.getInstance().isEmergencyNumber(entry.number))
      {    
        itemView.nameView.setText(entry.number);
        itemView.numberView.setText(R.string.empty_string);
      }
      else
      {
        if (!MingleUtils.Number.isNumberWithheld(entry.number))
        { 
          // Set the title.
          itemView.nameView.setText(entry.number);
          itemView.numberView.setText(R.string.empty_string);
          return MingleUtils.Accessibility.getCharByCharReadability(entry.number);
        }
        else
        {
          itemView.nameView.setText(R.string.call_log_blocked_number);
          itemView.numberView.setText(R.string.empty_string);
        }
      }
    }
    
    voicemailName = itemView.nameView.getText().toString();
    
    return voicemailName;
  }
  
  /**
   * The photo is cleared first because recycled views may still hold a previous row's image.
   */
  private void setContactImage(CallLogEntry entry, VoiceMailLogListItemView itemView)
  {
    // Set initials on contact image view.
    CharSequence text = MingleUtils.Convert.getInitialsFromName(itemView.nameView.getText());
    itemView.contactInitialsView.setText(text);
    
    // Clear out current photo.
    itemView.contactPhotoView.setImageBitmap(null);

    // A photo load is tried only when both number and name are known; otherwise the
    // unsaved-contact avatar is shown with no initials.
    if(!TextUtils.isEmpty(entry.number) && !TextUtils.isEmpty(entry.name))
    {
       Uri contactPhotoUri = ContactImageDownloader.getSmallPhotoFromPhoneNumberUri(entry.number);
       
       final TextView initialsView = itemView.contactInitialsView;
       // Load contact photo thumbnail if available.
       ImageLoader.getInstance().displayImage(contactPhotoUri.toString(), itemView.contactPhotoView, mOptions,new ImageLoadingListener()
       {
        @Override
        public void onLoadingStarted(String imageUri, View view){}
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason){}
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
          // Hides the initials once a photo has loaded, so they do not overlap the image.
          initialsView.setText(""); 
        }
        @Override
        public void onLoadingCancelled(String imageUri, View view){}
       });
    }
    else
    {
      // Cancel any pending image downloads.
      ImageLoader.getInstance().cancelDisplayTask(itemView.contactPhotoView);
      itemView.contactPhotoView.setImageResource(R.drawable.avatar_unsaved);
      itemView.contactInitialsView.setText("");
    }
  }
  
  /**
   * Shows the formatted time and returns a spoken-friendly version of it for the row description.
   */
  private String setCallTime(CallLogEntry entry, VoiceMailLogListItemView itemView)
  {
    // Retrieve call time.
    String callTime = MingleUtils.Date.getTime(entry.callTime);
    itemView.callTimeView.setText(callTime);
    
    // Return accessibility readable call time.
    return MingleUtils.Accessibility.getAccessibilityTime(callTime);
  }
  
  /**
   * Every row gets the voicemail icon with the incoming description, and an empty string is
   * returned as the type text.
   */
  private String setCallType(CallLogEntry entry, VoiceMailLogListItemView itemView)
  {
    String callType = "";
    
    // Set the voicemail icon.
      callType = "";
      itemView.callTypeIcon.setImageResource(R.drawable.ic_bar_voicemail_active);
      itemView.callTypeIcon.setContentDescription(mLocalContext.getString(R.string.cd_call_log_icon_incoming));
    
    return callType;
  }
  
  /**
   * A count of 1 leaves the view blank, and a count of 3 shows "(3)". buildNewCursor writes 1 for
   * every row, so rows from it show blank.
   */
  private void setCallEntryCount(CallLogEntry entry, VoiceMailLogListItemView itemView)
  {
    // Check the entry count.
    if(entry.entryCount == 1)
    {
      itemView.entryCountView.setText("");
    }
    else
    {
      itemView.entryCountView.setText(new StringBuilder().append("(").append(entry.entryCount).append(")"));
    }
  }
  
  /**
   * Overridden so the section header is bound right before bindView on the same cursor row. Throws
   * if the position is outside mCursor.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Reads mCursor rather than the superclass cursor, so a cursor must have been set before the
    // list asks for views.
    final Cursor cursor = mCursor;

    if(!cursor.moveToPosition(position))
    {
      throw new IllegalStateException("couldn't move cursor to position " + position);
    }

    View v;
    if(convertView == null)
    {
      v = newView(mLocalContext, cursor, parent);
    }
    else
    {
      v = convertView;
    }

    // Runs before bindView, which reads headerText for the accessibility description.
    bindSectionHeader(v, position, cursor, true);
    // bindSectionHeader leaves the cursor at -1 when it is called on row 0, because its step back
    // fails and it skips the restore. Moving back here is needed before bindView reads the row.
    cursor.moveToPosition(position);
    bindView(v, mLocalContext, cursor);
    
    return v;
  }

  @Override
  public Cursor swapCursor(Cursor tempCursor)
  {
    // The superclass receives the rebuilt MatrixCursor, not the caller's cursor, so the caller
    // keeps ownership of tempCursor.
    mCursor = buildNewCursor(tempCursor);
    return super.swapCursor(mCursor);
  }
  
  /**
   * Copies every row of tempCursor into a MatrixCursor with the summary projection, storing each
   * value as a string that MatrixCursor converts back when getInt or getLong is called. A null or
   * empty input gives an empty cursor that still has every column. The source must expose every
   * projected column, including message_uri and voicemail_uri. Rows are not merged, so ten
   * voicemails from one number give ten rows.
   */
  private Cursor buildNewCursor(Cursor tempCursor)
  {
    int count = 1;
    
    MatrixCursor newCursor = new MatrixCursor(CALL_LOG_SUMMARY_PROJECTION);

    // Check call logs data is available.
    if ((tempCursor != null) && (tempCursor.getCount() > 0))
    {
      // Rewinds to before the first row so the loop also covers row 0, whatever position the
      // caller left.
      tempCursor.moveToPosition(-1);

      // Iterate through the data rows.
      while (tempCursor.moveToNext())
      {
        // Retrieve call logs summary information.
        String number = tempCursor.getString(tempCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
        long date = tempCursor.getLong(tempCursor.getColumnIndex(android.provider.CallLog.Calls.DATE));
        String dateString = MingleUtils.Date.getDate(date);
        
        // Entries are not merged; every voicemail is added with a count of one.
        PhoneNumberUtils.compare(null, number);
        "".equals(dateString);

        // Add the call log entry to the new cursor.
        newCursor.addRow(new String[] { String.valueOf(tempCursor.getLong(tempCursor.getColumnIndex(android.provider.CallLog.Calls._ID))),
                                        String.valueOf(tempCursor.getInt(tempCursor.getColumnIndex(android.provider.CallLog.Calls.TYPE))),
                                        tempCursor.getString(tempCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME)),
                                        number,
                                        String.valueOf(tempCursor.getInt(tempCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE))),
                                        tempCursor.getString(tempCursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL)),
                                        String.valueOf(date),
                                        String.valueOf(count),
                                        tempCursor.getString(tempCursor.getColumnIndex("message_uri")),
                                        tempCursor.getString(tempCursor.getColumnIndex(CALL_LOG_VOICEMAIL_URI))});
      }

      // Move back to the beginning of the cursor.
      tempCursor.moveToPosition(-1);
    }

    Log.d(TAG, "buildNewCursor(): data count " + newCursor.getCount());

    return newCursor;
  }
  
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    // The superclass inflates voice_mail_log_list_item, and the lookups below find its child views
    // once per view, not on every bind.
    View result = super.newView(context, cursor, parent);

    // Create a new, empty view holder.
    VoiceMailLogListItemView logListItemView = new VoiceMailLogListItemView();

    // Set the text view.
    logListItemView.headerText = (TextView) result.findViewById(R.id.header_text);
    logListItemView.contactPhotoView = (ImageView) result.findViewById(R.id.avatar_image);
    logListItemView.contactInitialsView = (TextView) result.findViewById(R.id.avatar_initials);

    // Retrieve and set the log type icon on the view holder.
    logListItemView.callTypeIcon = (ImageView) result.findViewById(R.id.call_type);

    // Set the call name.
    logListItemView.nameView = (TextView) result.findViewById(R.id.list_item_title);

    // Set the call number.
    logListItemView.numberView = (TextView) result.findViewById(R.id.list_item_number);

    // Set the call count.
    logListItemView.entryCountView = (TextView) result.findViewById(R.id.entry_count);

    // Set the call time.
    logListItemView.callTimeView = (TextView) result.findViewById(R.id.call_time);

    // Retrieve play button.
    logListItemView.playButton = (ImageView) result.findViewById(R.id.play_button);

    // Retrieve call button.
    logListItemView.callButton = (ImageView) result.findViewById(R.id.call_button);

    // Retrieve delete button.
    logListItemView.deletButton = (ImageView) result.findViewById(R.id.delete_button);

    // Bind the click listener to the play button.
    if (logListItemView.playButton != null)
    {
      // The same listener serves all three buttons; it can tell the row apart by the position tag
      // set in bindView.
      InstrumentationCallbacks.setOnClickListenerCalled(logListItemView.playButton, mClickListener);
    }
    // Bind the click listener to the call button.
    if (logListItemView.callButton != null)
    {
      InstrumentationCallbacks.setOnClickListenerCalled(logListItemView.callButton, mClickListener);
    }
    // Bind the click listener to the delete button.
    if (logListItemView.deletButton != null)
    {
      InstrumentationCallbacks.setOnClickListenerCalled(logListItemView.deletButton, mClickListener);
    }
    
    // Set the view holder as the tag.
    result.setTag(logListItemView);

    return result;
  }
  
  @Override
  public void changeCursor(Cursor cursor)
  {
    // Here mCursor is assigned the cursor passed in, and it is assigned after the superclass call.
    super.changeCursor(cursor);
    
    // Set the cursor.
    mCursor = cursor;
  }
  
  /**
   * Sets the header to the row's date as dd/MM/yyyy, or to the today or yesterday string. The
   * header is always made visible. The cursor is moved back to origPosition only when the step
   * back succeeded. At row 0 it is left at -1, which getView corrects.
   */
  private void bindSectionHeader(View view, int position, Cursor cursor, boolean displaySectionHeadersEnabled)
  {
    VoiceMailLogListItemView itemView = (VoiceMailLogListItemView) view.getTag();

    // Retrieve the current time stamp.
    int timestampColumnIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
    long currentTimestamp = cursor.getLong(timestampColumnIndex);
    String headerText = DateFormat.format("dd/MM/yyyy", currentTimestamp).toString();

    // Cache the current position.
    int origPosition = cursor.getPosition();

    // Step back to the previous list item.
    boolean stepBackSuccess = cursor.moveToPrevious();
    if (cursor.getPosition() != -1)
    {
      DateFormat.format("dd/MM/yyyy", cursor.getLong(timestampColumnIndex)).toString();
    }

    itemView.headerText.setVisibility(View.VISIBLE);
    if (MingleUtils.Date.isDateToday(currentTimestamp))
    {
      headerText = mLocalContext.getString(R.string.call_log_date_today);
    }
    else if (MingleUtils.Date.isDateYesterday(currentTimestamp))
    {
      headerText = mLocalContext.getString(R.string.call_log_date_yesterday);
    }

    itemView.headerText.setText(headerText);

    // Restore the current cursor position.
    if (stepBackSuccess)
    {
      cursor.moveToPosition(origPosition);
    }
  }
  
  /**
   * Created as a field, so it is bound to the looper of the thread that built the adapter, and
   * REDRAW runs notifyDataSetChanged on that thread rather than on the worker.
   */
  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case REDRAW:
          // Update the group list.
          notifyDataSetChanged();
          break;
      }
    }
  };
  
  /**
   * Returns the _ID of the row at position, or -1 when position is out of range. For a 5-row
   * cursor, position 7 puts the cursor after the last row, giving -1. The cursor's previous
   * position is restored, so a bind in progress is not disturbed.
   */
  public long getLogEntryID(int position)
  {
    long id = -1;
    
    // Store the current cursor position.
    int cursorPos = mCursor.getPosition();
    // Move to desired position.
    mCursor.moveToPosition(position);
    
    // Check cursor position.
    if ((mCursor.isBeforeFirst()) || (mCursor.isAfterLast()))
    {
      id = -1;
    }
    else 
    {
      try
      {
        // Retrieve log entry id.
        int idIndex = mCursor.getColumnIndex(android.provider.CallLog.Calls._ID);
        id = mCursor.getLong(idIndex);
      }
      catch (Exception ex)
      {
        Log.e(TAG, "getLogEntryID(): " + ex);
      }
    }
    
    // Restore cursor.
    mCursor.moveToPosition(cursorPos);
    
    return id;
  }

  /**
   * Same move-read-restore pattern, returning the message_uri column, or null when position is out
   * of range.
   */
  public String getVoiceMailMessageUri(int position)
  {
    String uri = null;

    // Store the current cursor position.
    int cursorPos = mCursor.getPosition();
    // Move to desired position.
    mCursor.moveToPosition(position);

    // Check cursor position.
    if ((mCursor.isBeforeFirst()) || (mCursor.isAfterLast()))
    {
      uri = null;
    }
    else
    {
      try
      {
        // Retrieve message uri.
        int columnIndex = mCursor.getColumnIndex("message_uri");
        uri = mCursor.getString(columnIndex);
      }
      catch (Exception ex)
      {
        Log.e(TAG, "getLogEntryID(): " + ex);
      }
    }

    // Restore cursor.
    mCursor.moveToPosition(cursorPos);

    return uri;
  }

  /**
   * Returns the voicemail_uri column for the row, or null when position is out of range; the
   * cursor position is restored.
   */
  public String getVoiceMailPath(int position)
  {
    String uri = null;

    // Store the current cursor position.
    int cursorPos = mCursor.getPosition();
    // Move to desired position.
    mCursor.moveToPosition(position);

    // Check cursor position.
    if ((mCursor.isBeforeFirst()) || (mCursor.isAfterLast()))
    {
      uri = null;
    }
    else
    {
      try
      {
        // Retrieve voicemail uri.
        int columnIndex = mCursor.getColumnIndex(CALL_LOG_VOICEMAIL_URI);
        uri = mCursor.getString(columnIndex);
      }
      catch (Exception ex)
      {
        Log.e(TAG, "getLogEntryID(): " + ex);
      }
    }

    // Restore cursor.
    mCursor.moveToPosition(cursorPos);

    return uri;
  }

  /**
   * Returns the row's number, or an empty string when position is out of range or the read fails.
   */
  public String getContactNumber(int position)
  {
    String number = "";

    // Store the current cursor position.
    int cursorPos = mCursor.getPosition();
    // Move to desired position.
    mCursor.moveToPosition(position);

    // Check cursor position.
    if ((mCursor.isBeforeFirst()) || (mCursor.isAfterLast()))
    {
      number = "";
    }
    else
    {
      try
      {
        // Retrieve number.
        int columnIndex = mCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
        number = mCursor.getString(columnIndex);
      }
      catch (Exception ex)
      {
        Log.e(TAG, "getContactNumber(): " + ex);
      }
    }

    // Restore cursor.
    mCursor.moveToPosition(cursorPos);

    return number;
  }
  
  
  /**
   * Reads the contact's photo blob from the Contacts photo directory and wraps it in a stream. It
   * returns null when the query gives no cursor, no row or a null blob. The query cursor is closed
   * in finally, and the caller owns the returned stream.
   */
  public InputStream openPhoto(long contactId)
  {
    InputStream result = null;
    
    // Retrieve photo thumbnail.
    Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    Cursor cursor = mLocalContext.getContentResolver().query(photoUri,new String[] 
    {
        ContactsContract.Contacts.Photo.PHOTO
    }, null,null,null);
    
    if (cursor != null)
    {
      try
      {
        if (cursor.moveToFirst())
        {
          byte[] data = cursor.getBlob(0);
          if (data != null)
          {
            result = new ByteArrayInputStream(data);
          }
        }
      }
      finally
      {
        cursor.close();
      }
    }
    return result;
  }
  
  /**
   * Starts a new worker thread, resetting mDone so it can run again after stopSyncProcessing. The
   * loop takes the oldest request when one is waiting, or waits up to 1000 ms, so mDone is checked
   * at least once a second even without a notify. The lookup runs outside the lock so that binds
   * can keep queuing.
   */
  public void startSyncProcessing()
  {
    mDone = false;
    
    mSyncLogsThread = new Thread(new Runnable() 
    {
        @Override
        public void run() 
        {
          Log.d(TAG, "startSyncProcessing(): starting thread");

          while(!mDone)
          {   
            // Process the sync request.
            CallLogEntry entry = null;
            synchronized(mSyncRequests)
            {
              if(!mSyncRequests.isEmpty())
              {
                entry = mSyncRequests.removeFirst();
              }
              else
              {
                try
                {
                  // An interrupt from stopSyncProcessing ends the wait early, and the loop then
                  // sees mDone and exits.
                  mSyncRequests.wait(1000);
                }
                catch(InterruptedException e)
                {
                }
              }
            }

            // Process the call log entry.
            if(entry != null)
            {
              queryContact(entry);
            }
          }
        }
     });
    
    // Minimum priority keeps contact lookups from competing with UI work.
    mSyncLogsThread.setPriority(Thread.MIN_PRIORITY);
    mSyncLogsThread.start();
  }
  
  /**
   * The thread is not joined, so a lookup already in progress may finish after this returns.
   */
  public void stopSyncProcessing()
  {
    // Stop sync thread.
    mDone = true;
    if(mSyncLogsThread != null)
    {
      mSyncLogsThread.interrupt();
      Log.d(TAG, "stopSyncProcessing(): stopping thread");
    }  
  }
  
  /**
   * Dropping the cache makes the next bind of every number queue a fresh lookup.
   */
  public void clearCache()
  { 
    if(mContactEntries != null)
    {
      synchronized(mContactEntries)
      {
        Log.d(TAG, "clearCache()");
        mContactEntries.clear();
      }
    }
  }

  /**
   * Runs on the worker thread. A number cached as null or EMPTY is looked up through PhoneLookup,
   * and a match replaces the placeholder in the cache. When nothing matches, cachedEntry stays
   * EMPTY and is still passed to updateLogEntry, which compares it as null name, null label and
   * type 0. A REDRAW is sent only when the queue is empty, so a burst of lookups causes one redraw
   * at the end. Exceptions are logged and the cursor is closed.
   */
  private void queryContact(CallLogEntry callLogEntry)
  {
    Cursor c = null;
    
    try
    {

      ContactEntry cachedEntry;
      synchronized(mContactEntries)
      {
        cachedEntry = mContactEntries.get(callLogEntry.number);
      }
      // Perform actual contacts database query if the previously cached contact entry was not found or out of sync.
      if((cachedEntry == null) || (cachedEntry == ContactEntry.EMPTY))
      {
        // Retrieve all contacts that match the specified number.
        c = mLocalContext.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(callLogEntry.number)), CONTACT_SUMMARY_PROJECTION,null, null,null);
        
        // Retrieve first contact from result set. If there are multiple contacts then an arbitrary one is picked.
        if ((c != null) && (c.moveToFirst()))
        {
          // Create and populate contact entry.
          cachedEntry = new ContactEntry();
          cachedEntry.createEntry(c);
          
          // Add contact info to cache map.
          synchronized(mContactEntries)
          {
            mContactEntries.put(callLogEntry.number, cachedEntry);
          }
          
          // Notify list view synchronized.
          synchronized(mSyncRequests)
          {
            if(mSyncRequests.isEmpty())
            {
              mHandler.sendEmptyMessage(REDRAW);
            }
          }
        }
      }
      else
      {
        Log.d(TAG, "queryContact(): number already processed");

        // Notify list view synchronized.
        synchronized(mSyncRequests)
        {
          if(mSyncRequests.isEmpty())
          {
            mHandler.sendEmptyMessage(REDRAW);
          }
        }
      }

      // Check if a cached contact entry was found and if the call log entry is out of sync.
      if(cachedEntry != null)
      {
        updateLogEntry(callLogEntry, cachedEntry);
      }
    } 
    catch(Exception e)
    {
      Log.e(TAG, "queryContact(): " + e);
    }
    finally
    {
      // Close the cursor.
      if ((c != null) && (!c.isClosed()))
      {
        c.close();
      }
      
      c = null;
    }
  }
  
  /**
   * Writes the contact's name, type and label into the call log only when at least one differs
   * from the row's cached values. The where clause matches on NUMBER, so every call log row with
   * that exact number string is updated, not just the bound one. A failed update is logged and
   * ignored.
   */
  private void updateLogEntry(CallLogEntry callLogEntry, ContactEntry contactEntry)
  {
    boolean doUpdate = false;

    if((!TextUtils.equals(callLogEntry.name, contactEntry.name))
      || (!TextUtils.equals(callLogEntry.numberLabel, contactEntry.numberLabel))||(callLogEntry.numberType != contactEntry.numberType))
    {
      doUpdate = true;
    }
    // Check if a database update is necessary.
    if(doUpdate)
    {
      // Create content values object.
      ContentValues values = new ContentValues(3);
      // Create new log entry with updated values.
      values.put(android.provider.CallLog.Calls.CACHED_NAME, contactEntry.name);
      values.put(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE, Integer.valueOf(contactEntry.numberType));
      values.put(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL, contactEntry.numberLabel);
      // Update row.
      
      try
      {
        mLocalContext.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, android.provider.CallLog.Calls.NUMBER + "=?", new String[] { callLogEntry.number });
      }
      catch(Exception e)
      {
        Log.w(TAG, "updateCallLog(): ",e);
      }
    }
  }
  
  /**
   * A per-row snapshot copied out of the adapter cursor; position is the cursor row, which
   * bindView uses as the button tags.
   */
  public class CallLogEntry
  {
    public void createEntry(Cursor cursor)
    {
      position    = cursor.getPosition();
      name        = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
      number      = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
      numberType  = cursor.getInt(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE));
      numberLabel = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL));
      callTime    = cursor.getLong(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE));
      callType    = cursor.getInt(cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE));
      entryCount  = cursor.getInt(cursor.getColumnIndex(CALL_LOG_COUNT));
      audioRecordingPath = cursor.getString(cursor.getColumnIndex(VoiceMailLogAdapter.CALL_LOG_VOICEMAIL_URI));
    }
    
    public int    position;
    public String name;
    public String number;
    public int    numberType;
    public String numberLabel;
    public long   callTime;
    public int    callType;
    public int    entryCount;
    public String audioRecordingPath;
  }
  
  /**
   * Contact details from one PhoneLookup row; EMPTY is a shared sentinel compared by reference, so
   * it must never be filled or changed.
   */
  public static class ContactEntry
  {
    public void createEntry(Cursor cursor)
    {
      id          = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
      name        = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
      number      = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
      numberType  = cursor.getInt(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
      numberLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL));
    }
    
    public long   id;
    public String name;
    public String number;
    public int    numberType;
    public String numberLabel;
    
    public static ContactEntry EMPTY = new ContactEntry();
  }
}
