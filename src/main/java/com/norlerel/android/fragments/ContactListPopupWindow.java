/*
 * Shows a centered popup for one contact with its name, presence text, avatar and a list of its
 * phone numbers labelled by type. Tapping a row dismisses the popup and places a call through
 * FgVoIP, and when the remember checkbox is ticked it also marks that number super-primary in the
 * Contacts provider. showPopup drives everything: it inflates and sizes the window, fills the
 * avatar from the photo id or from initials, has retrieveContactNumber fill the parallel lists
 * contactTypes and contactNumbers, then binds them to PopupListAdapter. The adapter and the click
 * handler both index these lists by position, so each number must be added together with its
 * label. Nothing clears the lists, so a second showPopup on the same instance appends another copy
 * of each row.
 */
package com.norlerel.android.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.MingleUtils;

import java.util.ArrayList;

public class ContactListPopupWindow {

    private final String TAG = "PopupWindowContactFragment";
    private PopupWindow popupWindow = null;
    private FragmentActivity mActivity = null;

    private TextView avatarNamePopup = null, contactStatus = null, avatarinitialPopup = null;
    private ListView contactListPopup = null;
    private ImageView avatarImagePopup = null;
    private CheckBox popupCheckbox = null;

    /**
     * Parallel lists: entry i of contactTypes is the label for entry i of contactNumbers.
     */
    ArrayList<String> contactTypes = new ArrayList<String>();
    ArrayList<String> contactNumbers = new ArrayList<String>();

    /**
     * Supplies the name, status, photo id, phone-number flag and contact id that showPopup reads.
     */
    ContactPopupDetails contactDetails;

    ContactListPopupWindow(FragmentActivity activity , ContactPopupDetails contactsPopupDetails) {

        this.mActivity = activity;
        this.contactDetails = contactsPopupDetails;
    }

    protected void showPopup() {

        try {
            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            int width = (int) Math.round(metrics.widthPixels * 0.70);
            // 70% of the width by 60% of the height; e.g. a 1080×1920 px screen gives 756×1152.
            int height = (int) Math.round(metrics.heightPixels * .60);
            //We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater)
                    mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.screen_popup,
                    (ViewGroup)mActivity.findViewById(R.id.layout_popup_element));
            popupWindow = new PopupWindow(layout, width, height, true);

            // A background drawable is needed for outside touches to dismiss the popup; being
            // transparent, it leaves the layout's own look unchanged.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            avatarNamePopup = (TextView) popupWindow.getContentView().findViewById(R.id.avatar_name);
            contactStatus = (TextView) popupWindow.getContentView().findViewById(R.id.avatar_status);
            avatarinitialPopup = (TextView) popupWindow.getContentView().findViewById(R.id.avatar_initials_popup);
            popupCheckbox = (CheckBox) popupWindow.getContentView().findViewById(R.id.remember_choice);
            avatarImagePopup = (ImageView) popupWindow.getContentView().findViewById(R.id.avatar_image);
            contactListPopup = (ListView) popupWindow.getContentView().findViewById(R.id.list_contacts);

            //set avatar name popup
            avatarNamePopup.setText(contactDetails.getContactName());
            //set avatar subtitile popup
            contactStatus.setText(contactDetails.getContactPresenceStatus());
            //set initials or image
            if(contactDetails.getPhotoId()==0){
                // A photo id of 0 is taken to mean the contact has no photo row, so initials are
                // shown instead.
                setPhotoInitials(contactDetails.getContactName());
            } else{
                setPopupImage(contactDetails.getPhotoId(), avatarImagePopup);
            }

            //retrieve contact numbers
            retrieveContactNumber(contactDetails.getContactId());

            //loading contactlist to Adapter
            PopupListAdapter popupListAdapter = new PopupListAdapter(mActivity, contactTypes, contactNumbers);
            // The adapter holds these same list objects, so its rows are exactly what
            // retrieveContactNumber has just added.
            contactListPopup.setAdapter(popupListAdapter);

            // display the popup in the center
            popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            // Must come after showAtLocation, because the content view only gains its window
            // parents once the popup is shown.
            setBackgroundDim(popupWindow);

            InstrumentationCallbacks.setOnItemClickListenerCalled(contactListPopup, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> l, View view,
                                        int position, long id) {
                    // position indexes contactNumbers directly because the adapter was built over
                    // that list; callContact dismisses the popup before calling.
                    callContact(contactNumbers.get(position));
                    if(popupCheckbox.isChecked()){
                        // The choice is remembered after the call has been started, and only for
                        // the tapped number.
                        setPrimaryNumber(contactDetails.getContactId(),contactNumbers.get(position));
                    }
                }
            });

              popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });

        InstrumentationCallbacks.setOnClickListenerCalled(popupCheckbox,new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                  boolean checked = ((CheckBox) view).isChecked();
                      if(checked){

                      }
                  }
              });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * Row adapter over the parallel lists; the number list is handed to ArrayAdapter, so getCount
    * equals the count of numbers.
    */
   public class PopupListAdapter extends ArrayAdapter<String> {

        private final Context context;
        private final ArrayList<String>  contactType, contactNumber;

        public PopupListAdapter(Context context, ArrayList<String>  contactType, ArrayList<String> contactNumber) {
            super(context, R.layout.item_list_popup, contactNumber);

            this.context = context;
            this.contactType = contactType;
            this.contactNumber = contactNumber;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = mActivity.getLayoutInflater();
            // A fresh row is inflated for every position and convertView is never reused;
            // inflating with no parent drops the layout params of the row's root element.
            View rowView = inflater.inflate(R.layout.item_list_popup, null, true);

            TextView txtcontactType = (TextView) rowView.findViewById(R.id.contact_type);
            TextView txtcontactNumber = (TextView) rowView.findViewById(R.id.contact_number);

            // Both lists are read at the same position, which holds because retrieveContactNumber
            // always adds to both together.
            txtcontactType.setText(this.contactType.get(position));
            txtcontactNumber.setText(this.contactNumber.get(position));

            return rowView;
        }
    };

    /**
     * Reads the PHOTO blob from the Data row whose _ID is photoId; when no row or no blob is
     * found, the image view is left unchanged.
     */
    private void setPopupImage(int photoId, ImageView avatarImagePopup) {

            byte[] photoByteArray = null;
            final Cursor contactPhotoCursor =
                    mActivity.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
                            ContactsContract.Data._ID + "=?",
                            new String[] { Integer.toString(photoId) }, null);

            if (contactPhotoCursor != null) {
                if(contactPhotoCursor.moveToFirst()) {
                    photoByteArray = contactPhotoCursor.getBlob(0);
                }
                contactPhotoCursor.close();
            }
            if (photoByteArray != null) {

                Bitmap photoBitmap = BitmapFactory.decodeByteArray(
                        photoByteArray, 0, photoByteArray.length);
                // The decoded photo is cut to a 100×100 px circle before display.
                int width = 100;
                photoBitmap = getCircleBitmap(photoBitmap, width);
                avatarImagePopup.setImageBitmap(photoBitmap);

            }
        }

        /**
         * A single initial gets a trailing space appended.
         */
        private void setPhotoInitials(String ContactName) {
        CharSequence firtLetterChar = MingleUtils.Convert.getInitialsFromName(ContactName);
        String firstInitialName = firtLetterChar.toString();
        if(firstInitialName.length() == 1)
            firstInitialName = firstInitialName + " ";
        avatarinitialPopup.setText(firstInitialName);
    }

    /**
     * Returns a width×width copy of bitmap clipped to a circle with transparent corners. The
     * source is first scaled to a square, stretching photos that are not square, then an
     * anti-aliased opaque oval is drawn on a transparent ARGB_8888 canvas. SRC_IN keeps the
     * bitmap's pixels only where the oval was drawn, so the red paint never shows. For width 100
     * the oval fills the 0..100 rectangle, giving a circle of radius 50.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap, int width) {
        bitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int scaledWidth = bitmap.getWidth();
        final int scaledHeight = bitmap.getHeight();
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaledWidth, scaledHeight);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Fills contactTypes and contactNumbers from the contact's phone rows, one label and one
     * trimmed number per row, in cursor order; nothing is added when the contact's hasPhoneNumber
     * is 0 or less.
     */
    private void retrieveContactNumber(String contactId) {
        String contactNumber = null;
        // Phone.NUMBER and Phone.TYPE are the DATA1 and DATA2 columns, so this projection covers
        // the lookups below.
        String [] projection = {
                ContactsContract.Data._ID,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2
        };

        // Query and loop for every phone number of the contact
        Cursor cursor = mActivity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                ContactsContract.Data.CONTACT_ID + " = ? ",
                new String[] { contactId }, null);

        try {
        if(contactDetails.getHasPhoneNumber()>0) {
            int type;
            while (cursor.moveToNext()) {
                // TYPE is read as text and parsed, e.g. "2" becomes 2, which is TYPE_MOBILE and
                // gives "Call mobile". A null TYPE makes parseInt throw, which stops the loop and
                // propagates to showPopup's catch before the popup is shown; the finally still
                // closes the cursor.
                type = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)));
                contactNumber = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                contactNumber = contactNumber.trim();
                // Every branch adds exactly one label and the number, keeping both lists the same
                // length; any type without its own case falls to "Call extra".
                switch (type) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        contactTypes.add("Call mobile");
                        contactNumbers.add(contactNumber);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        contactTypes.add("Call work");
                        contactNumbers.add(contactNumber);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        contactTypes.add("Call home");
                        contactNumbers.add(contactNumber);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                        contactTypes.add("Call main");
                        contactNumbers.add(contactNumber);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                        contactTypes.add("Call other");
                        contactNumbers.add(contactNumber);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                        contactTypes.add("Call pager");
                        contactNumbers.add(contactNumber);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                        contactTypes.add("Call fax work");
                        contactNumbers.add(contactNumber);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                        contactTypes.add("Call fax home");
                        contactNumbers.add(contactNumber);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                        contactTypes.add("Call custom");
                        contactNumbers.add(contactNumber);
                        break;
                    default:
                        contactTypes.add("Call extra");
                        contactNumbers.add(contactNumber);
                        break;
                }

            }
        }
        } finally {
            // Runs on normal exit and on exceptions alike.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Dismisses the popup before handing the number to FgVoIP's initiateTheCall; an exception from
     * either step is printed and swallowed.
     */
    private void callContact(String number){

        try{
            popupWindow.dismiss();
            FgVoIP.getInstance().initiateTheCall(number);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Dims the activity behind the shown popup to 0.8 by adding FLAG_DIM_BEHIND to the popup
     * window's own layout params.
     */
    private void setBackgroundDim(PopupWindow popupWindow) {

        //applying background dim.
        View container;
        // On API 23 and later the popup puts an extra background view between its content and the
        // window root, so the root is two parents up instead of one.
        if (Build.VERSION.SDK_INT > 22) {
           container = (View) popupWindow.getContentView().getParent().getParent();
        } else {
            container = (View) popupWindow.getContentView().getParent();
        }

        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // The cast holds because container is the root of the popup window, so updateViewLayout
        // applies the new flags to that window.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.8f;
        wm.updateViewLayout(container, p);
    }

    /**
     * Sets only IS_SUPER_PRIMARY, on the contact's Data rows whose NUMBER matches exactly. Unlike
     * ContactDetailsPopupWindow, it neither sets IS_PRIMARY nor clears the previous default.
     */
    private void setPrimaryNumber(String ContactId , String contactNumber) {

        final Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;
        ContentValues setPrimary = new ContentValues();
        setPrimary.put(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, 1);

        mActivity.getContentResolver().update(
                CONTENT_URI,
                setPrimary,
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER+"=?",
                new String[] { ContactId, contactNumber });
    }

}
