/*
 * Binds contact rows from a cursor into list items, for a plain contacts list, a favourites list
 * or a dialer search, and provides fast-scroll sections. Each cursor handed over through
 * changeCursor or swapCursor is also kept in mCursor and rebuilds or re-points the section
 * indexer. getView moves that cursor to the row, then binds the row and its section header.
 * newView builds a ContactListItemView holder and stores it as the view tag, which bindView and
 * bindSectionHeader read back. bindView fills name, number and avatar, and finally passes the row
 * to the owning fragment's bindAdapterView.
 */
package com.norlerel.android.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.JapaneseContactListIndexer;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.ModifiedRoundedBitmapDisplayer;
import com.norlerel.android.fragments.ContactsListFragment;
import com.norlerel.android.fragments.FavouriteFragment;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.Locale;

public final class ContactsListAdapter extends ResourceCursorAdapter implements SectionIndexer {
    
    private final static String TAG = "ContactsListAdapter";

    private OnClickListener mClickListener;

    private Context mContext;

    private ContactsListFragment mFragment = null;

    private FavouriteFragment mFavouriteFragment = null;
    
    /**
     * Same cursor the superclass holds, kept here so getView and the lazy indexer can reach it;
     * set before or after the superclass call in changeCursor and swapCursor respectively.
     */
    private Cursor mCursor;
    
    /**
     * In dialer mode rows show the phone number with the search match highlighted, and the avatar
     * uses the CONTACT_ID column instead of _id.
     */
    private boolean mIsDialerOpened;
    
    private boolean mDisplaySectionHeaders = true;
    
    private String mSearchString = null;

    private SectionIndexer mIndexer;

    /**
     * Cache of each section's first row, one slot per indexer section; -1 means not yet looked up,
     * and every cursor change refills it with -1.
     */
    private int mSectionPositions[];

    private String mAlphabet;

    private DisplayImageOptions mOptions;

    /**
     * Dialer-mode constructor with no owning fragment, so bindView calls no fragment hook.
     */
    public ContactsListAdapter(Context context,
                               OnClickListener clickListener,
                               boolean isDialerOpened){

        // No cursor and no auto-requery yet; rows appear only after changeCursor or swapCursor.
        super(context,R.layout.contact_list_item,null,false);

        mContext = context;
        mClickListener = clickListener;

        mIsDialerOpened = isDialerOpened;

        mAlphabet = mContext.getString(R.string.fast_scroll_alphabet);

        // RGB_565 stores two bytes per pixel, and in-memory caching lets a recycled row redisplay
        // an avatar without reloading it.
        mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .displayer(new ModifiedRoundedBitmapDisplayer(100))
                .build();
    }
    
    /**
     * Fragment constructor; dialer mode is off, and the fragment is kept only if it is a
     * ContactsListFragment or FavouriteFragment so bindView can call its bindAdapterView.
     */
    public ContactsListAdapter(ListFragment fragment, OnClickListener clickListener){

        super(fragment.getActivity(), R.layout.contact_list_item,null,false);

        if(fragment instanceof ContactsListFragment)
            mFragment = (ContactsListFragment)fragment;
        if(fragment instanceof FavouriteFragment)
            mFavouriteFragment = (FavouriteFragment)fragment;
        mContext = fragment.getActivity();
        mClickListener = clickListener;
        
        mIsDialerOpened = false;
        
        mAlphabet = mContext.getString(R.string.fast_scroll_alphabet);
        
        mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .displayer(new ModifiedRoundedBitmapDisplayer(100))
                .build();
        
    }

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#changeCursor(android.database.Cursor)
	 */
	@Override
	public void changeCursor(Cursor cursor) {

		super.changeCursor(cursor);
		
		mCursor = cursor;
		// The indexer must follow the new cursor, otherwise section lookups would use rows from
		// the old one.
		updateIndexer(cursor);

	}
	
	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#swapCursor(android.database.Cursor)
	 */
	@Override
	public Cursor swapCursor(Cursor cursor) {
		
		mCursor = cursor;
		updateIndexer(cursor);
		
		return super.swapCursor(cursor);
		
	}

	@Override
	public Object[] getSections() {
		return mIndexer.getSections();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reads mCursor rather than the superclass cursor, so it relies on changeCursor or
		// swapCursor having set it.
		Cursor c = mCursor;
        if(!c.moveToPosition(position))
        	throw new IllegalStateException("couldn't move cursor to position " + position);
        View v;
        if(convertView == null){
            v = newView(mContext, c, parent);
        }else{
            v = convertView;
        }
        bindView(v, mContext, c);
        // Runs after bindView on the same holder, so header visibility is decided last for the
        // row.
        bindSectionHeader(v, position, mDisplaySectionHeaders);
        return v;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		View view = super.newView(context, cursor, parent);
		
		// The holder saves a findViewById per field on every later bind of this recycled view.
		ContactListItemView v=new ContactListItemView();
		v.headerText = (TextView)view.findViewById(R.id.header_text);
		v.contactPhotoView = (ImageView)view.findViewById(R.id.avatar_image);
        v.socialPresenceView = (ImageView) view.findViewById(R.id.social_presence_image);
        v.contactInitialsView = (TextView)view.findViewById(R.id.avatar_initials);
		v.nameView = (TextView)view.findViewById(R.id.list_item_title);
		v.numberView = (TextView)view.findViewById(R.id.list_item_number);
		v.callButton = (ImageView) view.findViewById(R.id.call_button);
		v.smsButton = (ImageView) view.findViewById(R.id.sms_button);
		v.availabilityIcon = (ImageView) view.findViewById(R.id.availability_icon);
		v.rcsIcon = (ImageView) view.findViewById(R.id.rcs_icon);
		
		if(v.numberView != null){
		    // Hidden by default; setContactNumber shows it only in dialer mode when a number
		    // exists.
		    v.numberView.setVisibility(View.GONE);
		}
		
		if(v.callButton != null) {
			// All rows share one listener; bindView tags each button with its cursor position so
			// the listener can tell rows apart.
			v.callButton.setOnClickListener(mClickListener);
		}

		if(v.smsButton != null) {
			// The SMS button is active only when the application type is not VOIP and messaging is
			// enabled in settings; otherwise it is removed from layout.
			if(FgVoIP.getInstance().getApplicationType() != FgVoIP.ApplicationType.VOIP
            		&& ClientSettingsInterface.General.getEnableMessaging()) {
				v.smsButton.setOnClickListener(mClickListener);
			}
			else {			
				v.smsButton.setVisibility(View.GONE);
			}
		}

		view.setTag(v);
		
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		final ContactListItemView v=(ContactListItemView)view.getTag();

	    // Name must be set before setContactImage, which builds the initials from the name view's
	    // text.
	    String name = setContactName(cursor, v);
	    String number = setContactNumber(cursor, v);
	    setContactImage(cursor, v);

	    int position = cursor.getPosition();
	    v.callButton.setTag(Integer.valueOf(position));
	    // The displayed name, including the "Unknown" fallback, goes into the accessibility
	    // descriptions.
	    v.callButton.setContentDescription(mContext.getString(R.string.cd_contacts_call_button, name));
	    v.smsButton.setTag(Integer.valueOf(position));
	    v.smsButton.setContentDescription(mContext.getString(R.string.cd_contacts_sms_button, name));
	    // Content description for the item as a whole.
	    view.setContentDescription(mContext.getString(R.string.cd_contacts_item, name + " " + number));
	    
		// Fragment hooks run after the adapter's own binding, so anything they set on the row
		// wins.
		if(mFragment != null){
			mFragment.bindAdapterView(view, cursor);
		}

		if(mFavouriteFragment != null){
			mFavouriteFragment.bindAdapterView(view, cursor);
		}
		
	}

	/*
	 * Updates the search string used to highlight matching numbers
	 */
	public void setSearchString(String string){
        mSearchString = string;
    }

    /**
     * Returns the text actually shown, so a null display name yields "Unknown" for the content
     * descriptions too.
     */
    private String setContactName(Cursor cursor, ContactListItemView v){
		
		int displayNameColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
		
		String displayName = cursor.getString(displayNameColumnIndex);

		// Assign Contact Name to the shared view
		if(displayName != null){
			v.nameView.setText(displayName);
		}else{
		v.nameView.setText("Unknown");
		}

		return v.nameView.getText().toString();
	}
	
	/**
	 * Returns the number as shown, or an empty string when not in dialer mode or the number column
	 * is null.
	 */
	private String setContactNumber(Cursor cursor, ContactListItemView v){
	    
	    String number = "";
	    
	    if(mIsDialerOpened){
            int numberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
            number = cursor.getString(numberColumnIndex);
            if(number != null){
                v.numberView.setVisibility(View.VISIBLE);
                number = MingleUtils.Number.stripSeparators(number);
                final SpannableString s = new SpannableString(number);
                
                if(mSearchString != null) {
                    
                    // Leading zeros are dropped from the query so it can match numbers stored with
                    // a country code; for query "0612" and number "+31612345678", searchStr is
                    // "612", startPos 3, endPos 6, and characters 3 to 5 get the app colour.
                    String searchStr = mSearchString;
                    // Strip the 00 prefix if string starts with 00
                    if(mSearchString.startsWith("00")){
                        searchStr = mSearchString.substring(2);
                    }else if(mSearchString.startsWith("0")){
                        // Strip the 0 prefix if string starts with 0
                        searchStr = mSearchString.substring(1);
                    }
                    
                    // Highlight the matching part of the number
                    final int startPos = number.indexOf(searchStr);
                    final int endPos = startPos + searchStr.length();
                    if(startPos > -1) {
                        s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.app_main)), startPos, endPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                v.numberView.setText(s);
            }else{
                v.numberView.setVisibility(View.GONE);
                number = "";
            }
        }
	    
	    return number;
	}

	private void setContactImage(Cursor cursor, ContactListItemView v) {
	    
	   long photoId;
	   Uri contactUri;
	   
	    // Get the avatar ID
        if (!cursor.isNull(cursor.getColumnIndex(Phone.PHOTO_ID))) {
            photoId = cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
        } else {
            photoId = -1;
        }

        // Clears the previous contact's photo from a recycled view before any new load starts.
        v.contactPhotoView.setImageBitmap(null);

        if (photoId != -1) {
            if (mIsDialerOpened) {
                // Dialer cursors are phone rows, so the contact id is in CONTACT_ID; other cursors
                // are taken to carry the contact id in _id.
                contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                        cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID)));
            } else {
                contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                        cursor.getLong(cursor.getColumnIndex("_id")));
            }
            // Appends the contacts photo sub-directory to the contact URI, which the image loader
            // then resolves and caches.
            Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);

            ImageLoader.getInstance().displayImage(photoUri.toString(), v.contactPhotoView,
                    mOptions);

        } else {
            // Without a photo, a pending load started for this view by an earlier binding is
            // cancelled so it cannot land on the wrong contact.
            ImageLoader.getInstance().cancelDisplayTask(v.contactPhotoView);
        }
	    
	 // Set the initials text
        if(photoId == -1){
            // Initials show only when there is no photo; with a photo the initials view is blanked
            // so it does not cover the avatar.
            CharSequence initials = MingleUtils.Convert.getInitialsFromName(v.nameView.getText());
            v.contactInitialsView.setText(initials);
        }else{
            v.contactInitialsView.setText(R.string.empty_string);
        }
    }

    /**
	 * Render the section header for a given item.
	 *
	 * @param view The child view to render into.
	 * @param position The child position in the cursor adapter's cursor.
	 * @param showHeader Whether a header should be rendered.
	 */
	private void bindSectionHeader(View view, int position, boolean showHeader) {
		
		final ContactListItemView v=(ContactListItemView)view.getTag();
		
		if (!showHeader) {
			v.headerText.setVisibility(View.GONE);
		} else {
			// A header appears only on the first row of its section; for example if section 2
			// starts at row 5, row 5 shows its title and rows 6 onward hide it.
			final int section = getSectionForPosition(position);
			if (getPositionForSection(section) == position) {
				// Titles that are blank after trimming are hidden rather than shown as an empty
				// header.
				String title = (mIndexer.getSections()[section]).toString().trim();
				if (!TextUtils.isEmpty(title)){
					v.headerText.setText(title);
					v.headerText.setVisibility(View.VISIBLE);
				}else{
					v.headerText.setVisibility(View.GONE);
				}
			} else {
				v.headerText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections answer -1 before the indexer is touched.
		if (section < 0 || section >= mSectionPositions.length) {
			return -1;
		}

		if (mIndexer == null) {
			if (mCursor == null) {
				// No cursor, the section doesn't exist so just return 0
				return 0;
			}

			// Builds the indexer lazily if updateIndexer did not create one.
			mIndexer = getNewIndexer(mCursor);
		}

		int position = mSectionPositions[section];
		if (position == -1) {
			// Looks the start up once per cursor and stores it in the cache.
			position = mSectionPositions[section] = mIndexer.getPositionForSection(section);
		}

		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Narrows [start, end) to the first section whose start row lies past position, then steps
		// back one; the pivot sits a quarter into the range. Example with starts 0, 2, 5, 9 and
		// position 6: pivots 1 and 2 move start to 3, pivot 3 (start 9) sets end to 3, result 2.
		int start = 0;
		int end = mSectionPositions.length;
		while (start != end) {
			int pivot = (end - start) / 4 + start;
			if (getPositionForSection(pivot) <= position) {
				start = pivot + 1;
			} else {
				end = pivot;
			}
		}
		// Found the exact section, subtract 1 to get the containing section.
		return start - 1;
	}

	private void updateIndexer(Cursor cursor) {
		try {
			// An indexer matching the current locale is re-pointed at the new cursor; one of the
			// wrong type is replaced.
			if (mIndexer == null) {
				mIndexer = getNewIndexer(cursor);
			} else {
				if (Locale.getDefault().equals(Locale.JAPAN)) {
					if (mIndexer instanceof JapaneseContactListIndexer) {
						((JapaneseContactListIndexer)mIndexer).setCursor(cursor);
					} else {
						mIndexer = getNewIndexer(cursor);
					}
				} else {
					if (mIndexer instanceof AlphabetIndexer) {
						((AlphabetIndexer) mIndexer).setCursor(cursor);
					} else {
						mIndexer = getNewIndexer(cursor);
					}
				}
			}
			int sectionCount = mIndexer.getSections().length;
			// Cache is reallocated only when the section count changes, but always reset to -1
			// since row positions depend on the cursor.
			if (mSectionPositions == null || mSectionPositions.length != sectionCount) {
				mSectionPositions = new int[sectionCount];
			}
			Arrays.fill(mSectionPositions, -1);
		} catch (Exception ex) {
			// Any failure, such as getColumnIndex on a null cursor, is logged and swallowed,
			// leaving the previous indexer and cache in place.
			Log.e(TAG, ex.getLocalizedMessage(), ex.getCause());
		}
	}

	private SectionIndexer getNewIndexer(Cursor cursor) {
		// Sections are computed from display names, so the cursor is expected to be sorted by that
		// column.
		int sortKey = cursor.getColumnIndex(Phone.DISPLAY_NAME);

		if (Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())) {
			return new JapaneseContactListIndexer(cursor, sortKey);
		} else {
			// Sections come from the fast-scroll alphabet string resource.
			return new AlphabetIndexer(cursor, sortKey, mAlphabet);
		}
	}

}
