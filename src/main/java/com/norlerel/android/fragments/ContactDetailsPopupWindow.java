/*
 * Shows a centered popup for one phone number of a contact, offering to copy it to the clipboard
 * and to make it, or stop it being, the contact's default number in the Contacts provider.
 * showPopup sizes the window from how many numbers the contact has, inflates the layout, labels
 * the default button by comparing this number's digits with the current super-primary number, and
 * wires both buttons. getNumberCount counts the contact's phone rows and, as a side effect,
 * refreshes mPrimaryNumber through getPrimaryNumber, so it must run before mPrimaryNumber is read.
 * Writes go through setPrimaryNumber and clearPrimaryNumber, which update Data rows matched by
 * contact id and exact number text.
 */
package com.norlerel.android.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.MingleUtils;

public class ContactDetailsPopupWindow {

    private final String TAG = "ContactDetailsPopupWindow";
    private PopupWindow popupWindow = null;
    private FragmentActivity mActivity = null;
    /**
     * mPrimaryNumber holds the trimmed number of the contact's super-primary phone row, or "No
     * primary"; it stays null until getNumberCount has run.
     */
    private String mContactNumber = null , mPrimaryNumber;
    private Long mContactId = null;

    /**
     * Views found in the inflated layout; the text of set_default also serves as the state that
     * decides what a click on it does.
     */
    private TextView contact_number = null, copy_contact = null, set_default = null;

    /**
     * contactNumber is the number shown and acted on; ContactId selects the contact's rows in
     * every provider query and update.
     */
    ContactDetailsPopupWindow(FragmentActivity activity , String contactNumber, Long ContactId) {

        this.mActivity = activity;
        this.mContactNumber = contactNumber;
        this.mContactId = ContactId;
    }

    /**
     * Any exception during setup is printed and swallowed, which can leave the popup unshown or
     * only partly wired.
     */
    protected void showPopup() {

        try {
            //check for number of contacts
            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            // Width is 70% of the screen, e.g. 1080 px wide gives round(756.0) = 756.
            int width = (int) Math.round(metrics.widthPixels * 0.70);
            // Each getNumberCount call re-runs the count query and re-reads the primary number;
            // this first call fills mPrimaryNumber before it is compared below.
            getNumberCount();
            int height = 0;

            // One number gets a short window at 12% of screen height because the default button is
            // hidden; e.g. 1920 px high gives round(230.4) = 230, against round(384.0) = 384 at
            // 20% for two or more numbers.
            if (getNumberCount() < 2) {
                height =(int) Math.round(metrics.heightPixels * 0.12);
            } else {
                height = (int) Math.round(metrics.heightPixels * 0.20);
            }
            //We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater)
                    mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.screen_popup_contactdetails,
                    (ViewGroup)mActivity.findViewById(R.id.layout_popup_element_contactdetails));
            // The last argument makes the window focusable, so it receives key events such as
            // back.
            popupWindow = new PopupWindow(layout, width, height, true);

            // A background drawable is needed for outside touches to dismiss the window; it is
            // transparent so the layout's own background shows.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            contact_number = (TextView) popupWindow.getContentView().findViewById(R.id.contact_number);
            copy_contact = (TextView) popupWindow.getContentView().findViewById(R.id.copy_contact);
            set_default = (TextView) popupWindow.getContentView().findViewById(R.id.set_default);

            //set contact_number
            contact_number.setText(mContactNumber);

            //hide set default button if only one number is present
            if(getNumberCount()<2){
                // With a single number there is nothing to choose between, so the button is
                // removed from the layout.
                set_default.setVisibility(View.GONE);
            }

            //set default details btn
            if(MingleUtils.Number.removeNonNumericChars(mPrimaryNumber).equals(MingleUtils.Number.removeNonNumericChars(mContactNumber))){
                // Both sides pass through MingleUtils.Number.removeNonNumericChars before
                // comparing; equal results mean this number is already the default, so the button
                // offers to clear it.
                set_default.setText(mActivity.getResources().getString(R.string.clear_default));
            }else{
                // When the digits differ the button offers to make this number the default.
                set_default.setText(mActivity.getResources().getString(R.string.set_default));
            }

            // display the popup in the center
            popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            // Dimming has to follow showAtLocation, because the content view only gets its window
            // parents once the popup is shown.
            setBackgroundDim(popupWindow);

              popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });

              // Copies the shown number, then closes the popup.
              InstrumentationCallbacks.setOnClickListenerCalled(copy_contact,new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      copyText(mContactNumber);
                      popupWindow.dismiss();
                  }
              });


              InstrumentationCallbacks.setOnClickListenerCalled(set_default,new View.OnClickListener() {

                  @Override
                  public void onClick(View view) {

                      // The action is chosen from the label set above: the set_default string
                      // means set, any other text means clear, so the label and this check must
                      // use the same resource.
                      if (set_default.getText().equals(mActivity.getResources().getString(R.string.set_default))) {
                          setPrimaryNumber(mContactId, mContactNumber);
                      }else{
                          clearPrimaryNumber(mContactId, mContactNumber);
                      }

                      popupWindow.dismiss();
                  }
              });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the text on the clipboard as plain text under the label "ContactDetailText" and
     * confirms with a short toast.
     */
    private void copyText(String text) {

        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("ContactDetailText", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(mActivity, "Text Copied", Toast.LENGTH_SHORT).show();
    }


    /**
     * Dims the activity behind the popup to 0.8. FLAG_DIM_BEHIND is added to the window's own flags.
     */
    private void setBackgroundDim(PopupWindow popupWindow) {
        //applying background dim.

        // From API 23 the popup's window holds a background view around the content view.
        View container = (View) popupWindow.getContentView().getParent();
        if (Build.VERSION.SDK_INT > 22)
            container = (View) container.getParent();
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // The topmost container is the popup window's root, so its params are
        // WindowManager.LayoutParams and updateViewLayout applies the changed flags to that
        // window.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.8f;
        wm.updateViewLayout(container, p);
    }

    /**
     * Makes contactNumber the default. The current super-primary number is cleared first, then
     * both primary flags are set to 1 on the contact's Data rows whose NUMBER equals contactNumber exactly.
     */
    private void setPrimaryNumber(Long ContactId , String contactNumber) {
        // The cached mPrimaryNumber only decides whether a default exists; the number to clear is
        // re-read from the provider. For example, a cached "No primary" skips the clear and goes
        // straight to the update.
        if(!mPrimaryNumber.trim().equals("No primary")){
        clearPrimaryNumber(mContactId,getPrimaryNumber(""+mContactId));
        }
        final Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;
        ContentValues setPrimary = new ContentValues();
        setPrimary.put(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, 1);
        setPrimary.put(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, 1);
        mActivity.getApplicationContext().getContentResolver().
        update(
                CONTENT_URI, setPrimary, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER+"=?",
                new String[] { String.valueOf(ContactId), contactNumber }
        );
    }

    /**
     * Sets both primary flags to 0 on the contact's Data rows whose NUMBER matches the given text exactly. A
     * copy of the number stored with different formatting is not touched.
     */
    private void clearPrimaryNumber(Long ContactId , String contactNumber) {
        final Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;
        //clear prev primary
        ContentValues clearPrimary = new ContentValues();
        clearPrimary.put(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, 0);
        clearPrimary.put(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, 0);
        mActivity.getContentResolver().update(
                CONTENT_URI, clearPrimary, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER+"=?",
                new String[] { String.valueOf(ContactId), contactNumber }
        );
    }

/**
 * Returns the trimmed DATA1 (the phone number) of the first phone row of contact ID whose
 * IS_SUPER_PRIMARY reads "1", or "No primary" when no row does; each of its return paths closes
 * the cursor.
 */
private String getPrimaryNumber(String ID){
    String [] projection = {
            ContactsContract.Data._ID,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA2,
            ContactsContract.Data.IS_SUPER_PRIMARY,
            ContactsContract.Data.IS_PRIMARY
    };

    String selection = ContactsContract.Data.CONTACT_ID + " = ? ";
    String[] selectionArgs = {ID};
    Cursor cursor = mActivity.getContentResolver().query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null
    );

    // On an empty result moveToFirst fails, the first getString throws inside the try, and the
    // method returns "No primary".
    cursor.moveToFirst();
    do {
        try {
            // Any exception while reading a row, such as a null flag or a null number, ends the
            // whole scan with "No primary" rather than moving on to the next row.
            if(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.IS_SUPER_PRIMARY)).equals("1")){
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                number = number.trim();
                cursor.close();
                return number;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cursor.close();
            return "No primary";
        }
    }while (cursor.moveToNext() && !cursor.isAfterLast());
    cursor.close();
    return "No primary";
}

    /**
     * Returns how many phone rows the contact has, and refreshes mPrimaryNumber from the provider
     * as a side effect.
     */
    private int getNumberCount(){

        String [] projection = {
                ContactsContract.Data._ID,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2
        };
        String selection = ContactsContract.Data.CONTACT_ID + " = ? ";
        String[] phoneNumberSelectionArgs = {mContactId +""};
        Cursor	cursor = mActivity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                selection,
                phoneNumberSelectionArgs,
                null
        );

        int count = cursor.getCount();
        cursor.close();
        // Refreshed here so every caller of getNumberCount sees the current default before acting
        // on it.
        mPrimaryNumber = getPrimaryNumber(mContactId + "");
        return count;
    }
}
