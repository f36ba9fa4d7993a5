/*
 * Feeds a Wi-Fi whitelist list screen from a cursor of saved networks, after first rebuilding that
 * cursor into an in-memory copy. swapCursor hands each incoming cursor to rebuildCursor, which
 * decodes ssid and bssid and puts the currently connected network's row first. While Wi-Fi is
 * connected, rebuildCursor also deletes rows whose SSID is no longer a configured network. newView
 * caches row widgets in a WhiteListListItemView tag, and bindView fills them from the copy,
 * marking the connected row and checking the box when the entry is not ignored. Tapping a box
 * writes the inverted state back through WifiWhitelist and raises a change flag that callers read
 * and reset.
 */
package com.norlerel.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.wifi.WifiConfiguration;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.DeviceInfo;
import com.norlerel.android.common.WifiWhitelist;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceWhitelistAdapter extends ResourceCursorAdapter implements View.OnClickListener
{

    /**
     * Decoded, reordered copy built by rebuildCursor; getView, onClick and getWhitelistEntryId
     * read from it, so swapCursor must have run before the list is drawn.
     */
    private MatrixCursor mCursor = null;
    /**
     * Set when a checkbox changes the stored ignore state; only setHasChanges clears it.
     */
    private boolean mWhitelistHasChanges = false;

    /**
     * Same four column names that rebuildCursor gives its copy.
     */
    public static String[] SUMMARY_PROJECTION =
    {
            "_id", "ssid",
            "bssid", "ignore"
    };

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The tag was set in newView, so recycled views reuse the cached widgets.
        WhiteListListItemView whiteListListItemView = (WhiteListListItemView) view.getTag();
        // Values in the copy were already decoded by rebuildCursor, so no decoding is done here.
        String ssid = getEntrySSID(cursor, false);

        whiteListListItemView.ssidTextView.setText(ssid);

        String connectedSsid = DeviceInfo.getInstance(mContext).getWiFiSSID();

        // Strips double quotes so a reported name such as "Home" in quotes compares equal to the
        // stored Home.
        connectedSsid = connectedSsid.replace("\"", "");

        if (connectedSsid.equals(ssid))
            whiteListListItemView.connectedStateIcon.setVisibility(View.VISIBLE);
        else
            whiteListListItemView.connectedStateIcon.setVisibility(View.INVISIBLE);

        // Boolean.valueOf gives true only for the text true in any case; null or any other text
        // counts as not ignored, so the box ends up checked.
        Boolean ignore = Boolean.valueOf(getEntryIgnore(cursor));

        whiteListListItemView.allowedCheckBox.setChecked(!ignore.booleanValue());
        // Position in the copy, read back by onClick to find the row's _id.
        whiteListListItemView.allowedCheckBox.setTag(Integer.valueOf(cursor.getPosition()));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View v = super.newView(context, cursor, parent);

        WhiteListListItemView whiteListListItemView = new WhiteListListItemView();

        whiteListListItemView.connectedStateIcon = ((ImageView) v.findViewById(R.id.connectedIcon));
        whiteListListItemView.ssidTextView = (TextView) v.findViewById(R.id.ssidTextView);
        whiteListListItemView.allowedCheckBox = ((CheckBox) v.findViewById(R.id.allowedCheckBox));

        if (whiteListListItemView.allowedCheckBox != null)
        {
            // Routes checkbox clicks to this adapter's onClick.
            InstrumentationCallbacks.setOnClickListenerCalled(whiteListListItemView.allowedCheckBox, this);
        }

        v.setTag(whiteListListItemView);

        return v;
    }

    public PreferenceWhitelistAdapter(Context context)
    {
        // No cursor yet and no auto-requery; rows arrive later through swapCursor.
        super(context, R.layout.whitelist_list_item, null, false);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // Reads the rebuilt copy directly, and swapCursor passes that same object to the base
        // class, so the two agree.
        Cursor cursor = mCursor;

        // A position the copy cannot reach is treated as a programming error.
        if (!cursor.moveToPosition(position))
        {

            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View v;

        if (convertView == null)
        {

            v = newView(mContext, cursor, parent);
        } else
        {

            v = convertView;
        }

        bindView(v, mContext, cursor);

        return v;
    }

    @Override
    public void onClick(View v)
    {
        if (v instanceof CheckBox)
        {

            // The tag holds the row position stored by bindView.
            int position = ((Integer) ((CheckBox) v).getTag()).intValue();

            mCursor.moveToPosition(position);

            // A position outside the copy leaves the click with no effect.
            if (!mCursor.isBeforeFirst() && !mCursor.isAfterLast())
            {

                long idx = mCursor.getLong(mCursor.getColumnIndex("_id"));

                // A checked box means allowed, so the stored ignored flag is the inverse of the
                // new checked state.
                WifiWhitelist.getInstance(mContext).updateIgnoredState(idx, !((CheckBox) v).isChecked());

                mWhitelistHasChanges = true;
            }
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor)
    {

        // The base class receives the rebuilt copy, not the caller's cursor, and the method
        // returns whatever cursor the base class held before.
        mCursor = rebuildCursor(cursor);

        return super.swapCursor(mCursor);
    }

    private MatrixCursor rebuildCursor(Cursor cursor)
    {

        String[] cols =
        {
                "_id", "ssid",
                "bssid", "ignore"
        };

        MatrixCursor MC = new MatrixCursor(cols);

        if (cursor != null)
        {
            // Rewinds so both scans start from the first row.
            cursor.moveToPosition(-1);
            // The connected network's row is added first, and its source position is kept so the
            // main loop skips it and it is not listed twice.
            int connectedPos = putConnectedWifiOnTop(MC, cursor);

            List<WifiConfiguration> networks = WifiWhitelist.getInstance(mContext).getConfiguredNetworks();

            Map<String, WifiConfiguration> configuredSSIDs = new HashMap<String, WifiConfiguration>();

            if (networks != null)
            {
                for (WifiConfiguration wifi : networks)
                {
                    // Configured names are stripped of quotes to match decoded ssids, and a null
                    // SSID maps to an empty key; among duplicate names, the last configuration
                    // wins.
                    String tSsid = wifi.SSID != null ? wifi.SSID.replace("\"", "") : "";
                    configuredSSIDs.put(tSsid, wifi);
                }
            }

            while (cursor.moveToNext())
            {
                // When no connected match exists the value is -1, which never equals a real row,
                // so nothing is skipped.
                if (cursor.getPosition() != connectedPos)
                {

                    long idx = getEntryId(cursor);
                    String ssid = getEntrySSID(cursor, true);
                    String bssid = getEntryBSSID(cursor, true);
                    String ignore = getEntryIgnore(cursor);

                    // Pruning runs only while Wi-Fi is connected; otherwise every remaining row is
                    // kept, and the connected row is never pruned because it was added before this
                    // loop. Example: with stored entries Home and Office and only Home configured,
                    // Office is removed from the store and left out of the copy.
                    if (DeviceInfo.getInstance(mContext).isWifiConnected())
                        if (!configuredSSIDs.containsKey(ssid))
                        {
                            // remove from DB not configured networks.
                            WifiWhitelist.getInstance(mContext).removeFromWhiteList(idx);
                            continue;
                        }

                    MatrixCursor.RowBuilder rb = MC.newRow();
                    rb.add(idx).add(ssid).add(bssid).add(ignore);
                }
            }

            // Both cursors are left before their first row so later moveToNext or moveToPosition
            // calls start cleanly.
            MC.moveToPosition(-1);
            cursor.moveToPosition(-1);
        }

        return MC;
    }

    private long getEntryId(Cursor cursor)
    {
        return cursor
                .getLong(cursor.getColumnIndex("_id"));
    }

    private String getEntrySSID(Cursor cursor, boolean fromEncoded)
    {
        String ssid = cursor.getString(cursor
                .getColumnIndex("ssid"));

        // fromEncoded selects decoding through ClientSettingsInterface.Database, which
        // rebuildCursor uses when reading the source cursor; bindView passes false because the
        // copy already holds decoded text.
        return fromEncoded ? ClientSettingsInterface.Database
                .decryptValue(true, ssid) : ssid;
    }

    private String getEntryBSSID(Cursor cursor, boolean fromEncoded)
    {
        String bssid = cursor.getString(cursor
                .getColumnIndex("bssid"));

        // Same decoding choice as getEntrySSID.
        return fromEncoded ? ClientSettingsInterface.Database
                .decryptValue(true, bssid) : bssid;
    }

    private String getEntryIgnore(Cursor cursor)
    {
        // Returned as text; bindView turns it into a boolean, while rebuildCursor copies it
        // unchanged.
        return cursor.getString(cursor
                .getColumnIndex("ignore"));
    }

    // Adds the connected network's entry as the first row and returns its position in the source cursor, or -1.
    private int putConnectedWifiOnTop(MatrixCursor MC, Cursor cursor)
    {
        String connectedSsid = DeviceInfo.getInstance(mContext)
                .getWiFiSSID();

        connectedSsid = connectedSsid.replace("\"", "");

        if (cursor != null)
        {
            cursor.moveToPosition(-1);

            while (cursor.moveToNext())
            {
                // The decoded name is compared with the quote-stripped connected name. Only the
                // first match is lifted, and later rows with the same name stay in the main loop
                // because only this position is skipped.
                if (getEntrySSID(cursor, true)
                        .equals(connectedSsid))
                {

                    MatrixCursor.RowBuilder rb = MC.newRow();
                    rb.add(getEntryId(cursor))
                            .add(getEntrySSID(cursor, true))
                            .add(getEntryBSSID(cursor, true))
                            .add(getEntryIgnore(cursor));

                    int currentPos = cursor.getPosition();

                    // Rewinds before returning so rebuildCursor's moveToNext loop begins at the
                    // first row.
                    cursor.moveToPosition(-1);

                    return currentPos;
                }
            }

            cursor.moveToPosition(-1);
        }

        return -1;
    }

    public long getWhitelistEntryId(int position)
    {
        Cursor c = getCursor();
        // Saves and later restores the position so a lookup does not disturb rows being bound.
        int curPos = c.getPosition();

        getCursor().moveToPosition(position);

        int idIdx = getCursor().getColumnIndex("_id");

        // After swapCursor, getCursor and mCursor are the same copy, so the column index taken
        // from one applies to the other.
        long wifiId = mCursor.getLong(idIdx);

        getCursor().moveToPosition(curPos);

        return wifiId;
    }

    public boolean hasChanges()
    {
        // True after any checkbox edit since the last setHasChanges(false).
        return mWhitelistHasChanges;
    }

    public void setHasChanges(boolean value)
    {
        mWhitelistHasChanges = value;
    }

}
