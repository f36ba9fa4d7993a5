/*
 * Keeps the app's list of phone lines in a private SharedPreferences file, caching it in memory
 * and loading it lazily on first access. Every change to the list goes through writeLines, which
 * rewrites the whole file and then replaces the cache. The selected line and the AOR line are
 * stored only as line ids and resolved against the cached list on each read. Icon and colour
 * tables come from array resources and are used to tint each line's drawable. After each load or
 * write, registered observers are notified on the main thread.
 */
package com.norlerel.android.lines;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.util.ArrayList;
import java.util.List;

public class Lines {
    private static final String PREF_NAME = "Phone20Lines";

    /**
     * Single shared instance, created on the first getInstance call with the context returned by
     * FgVoIP.getInstance().
     */
    private static Lines sLines = null;

    private SharedPreferences mPrefs = null;
    private Context mContext = null;

    /**
     * Null means the preferences have not been read yet; getLines fills it on first use, and
     * deleteLines sets it back to null.
     */
    private List<Line> mLines = null;

    /**
     * Only ids are kept here, so a line deleted later resolves to null through getLineByLineId
     * instead of leaving a stale object behind.
     */
    private String mSelectedLineId = null;
    private String mAorLineId = null;

    private LineIcon[] mLineIcons = null;
    private LineIconColor[] mLineIconColors = null;

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    private Handler mHandler = null;

    public static Lines getInstance() {
        if (sLines == null) {
            sLines = new Lines(FgVoIP.getInstance());
        }
        return sLines;
    }

    /**
     * The icon and colour tables must be loaded here, because readLines reads mLineIcons.length
     * and the first colour entry as defaults.
     */
    private Lines(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mHandler = new Handler(Looper.getMainLooper());
        initLinesIcons();
        initLinesIconColors();
    }

    /**
     * Pairs each icon resource with its label by index. A missing entry yields resource id 0. The
     * finally block recycles both TypedArrays even when the length check throws.
     */
    private void initLinesIcons() {
        TypedArray ids = mContext.getResources().obtainTypedArray(R.array.line_icon_ids);
        TypedArray texts = mContext.getResources().obtainTypedArray(R.array.line_icon_texts);
        try {
            final int count = ids.length();
            if (texts.length() != count) {
                throw new IllegalStateException("line icons ids and text do not match");
            }
            mLineIcons = new LineIcon[count];
            for (int i = 0; i < count; i++) {
                final int iconResId = ids.getResourceId(i, 0);
                final int textResId = texts.getResourceId(i, 0);
                mLineIcons[i] = new LineIcon(iconResId, textResId);
            }
        } finally {
            ids.recycle();
            texts.recycle();
        }
    }

    /**
     * Works the same way as initLinesIcons. An unreadable colour falls back to black, and the
     * label falls back to resource id 0.
     */
    private void initLinesIconColors() {
        TypedArray icolors = mContext.getResources().obtainTypedArray(R.array.line_icon_colors);
        TypedArray itexts = mContext.getResources().obtainTypedArray(R.array.line_icon_colors_texts);

        try {

            final int count = icolors.length();
            if (itexts.length() != count) {
                throw new IllegalStateException("line icon colors and text do not match");
            }

            mLineIconColors = new LineIconColor[count];
            for (int i = 0; i < count; i++) {
                final int color = icolors.getColor(i, Color.BLACK);
                final int textResId = itexts.getResourceId(i, 0);
                mLineIconColors[i] = new LineIconColor(color, textResId);
            }

        } finally {
            icolors.recycle();
            itexts.recycle();
        }
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Posting to the main looper makes observers run on the UI thread whatever thread called this.
     * They run later, not before this method returns.
     */
    public void notifyChangeToDataSetObservers() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDataSetObservable.notifyChanged();
            }
        });
    }

    public LineIcon[] getLineIcons() {
        return mLineIcons;
    }

    public LineIconColor[] getLineIconColors() {
        return mLineIconColors;
    }

    /**
     * Returns the index of the first table entry with exactly this colour. A colour not in the
     * table maps to index 0, the same as the first colour. For example, with three colours and an
     * unmatched value, the result is 0.
     */
    public int getLineIconColorIndex(int color) {
        for (int i = 0; i < mLineIconColors.length; i++) {
            if (color == mLineIconColors[i].color) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the cached list itself, not a copy, so callers that change it change the cache.
     */
    public List<Line> getLines() {
        if (mLines == null) {
            readLines();
        }
        return mLines;
    }

    /**
     * If a SIM line already exists, it is re-tinted and moved to the front, and the method returns
     * at once. Returning there keeps the loop from going on over a list just changed. Otherwise a
     * SIM line built from the SIM MSISDN is put first. Because the list is the cache, that line is
     * added to mLines itself.
     */
    public List<Line> getLinesWithSimLine() {
        final List<Line> lines = getLines();

        for (final Line line : lines) {
            if (line.isSimLine()) {
                setSimLineIcon(line);
                final int simLineIndex = lines.indexOf(line);
                if (simLineIndex != 0) {
                    lines.remove(line);
                    lines.add(0, line);
                }

                return lines;
            }
        }

        final Line simLine = createSimLine();
        if (simLine != null) {
            lines.add(0, simLine);
        }

        return lines;
    }

    /**
     * Returns null when no MSISDN is known or it is empty. The MSISDN serves as name, phone and
     * lineId.
     */
    private Line createSimLine() {
        Line simLine = null;
        final String msisdn = ClientSettingsInterface.General.getSimMsisdn();
        if (msisdn != null && !msisdn.isEmpty()) {
            simLine = new Line();
            simLine.name = msisdn;
            simLine.phone = msisdn;
            simLine.lineId = msisdn;
            simLine.type = Line.Type.SIM;
            setSimLineIcon(simLine);
            // NOT WRITTEN TO PREFERENCES
        }
        return simLine;
    }

    /**
     * Always uses icon 0 and the colour at index 0 of the colour array. mutate gives this drawable
     * its own state, so the SRC_IN tint does not spread to other drawables loaded from the same
     * resource.
     */
    private void setSimLineIcon(final Line simLine) {
        simLine.iconId = 0;
        simLine.icon = mContext.getResources().getDrawable(getIconRes(simLine.iconId)).mutate();
        final TypedArray icolors = mContext.getResources().obtainTypedArray(R.array.line_icon_colors);
        final TypedArray itexts = mContext.getResources().obtainTypedArray(R.array.line_icon_colors_texts);
        LineIconColor lic = new LineIconColor(icolors.getColor(simLine.iconId, Color.BLACK), itexts.getResourceId(simLine.iconId, 0));
        icolors.recycle();
        itexts.recycle();
        simLine.icon.setColorFilter(lic.color, PorterDuff.Mode.SRC_IN);
    }

    public void setLines(List<Line> lines) {
        writeLines(lines);
    }

    /**
     * Leaves out disabled lines and the SIM line, and keeps the order of the cached list.
     */
    public List<Line> getActiveLines() {
        List<Line> lines = getLines();
        List<Line> activeLines = new ArrayList<Line>(lines.size());
        for (Line line : lines) {
            if (line.enabled && !line.isSimLine())
                activeLines.add(line);
        }
        return activeLines;
    }

    /**
     * Matches on exact lineId and returns a new Line built from the first match rather than the
     * cached object. A null id gives null at once, without loading the list.
     */
    public Line getLineByLineId(String lineId) {
        Line line = null;
        if (lineId != null) {
            for (Line line2 : getLines()) {
                if (line2.lineId.equals(lineId)) {
                    line = new Line(line2);
                    break;
                }
            }
        }
        return line;
    }

    /**
     * PhoneNumberUtils.compare matches numbers loosely, ignoring formatting. The first matching
     * line wins.
     */
    public Line getLineByPhone(String phone) {
        Line line = null;
        for (Line line2 : getLines()) {
            if (PhoneNumberUtils.compare(phone, line2.phone)) {
                line = new Line(line2);
                break;
            }
        }
        return line;
    }

    /**
     * Stores the id only if a line with that id is in the list, and clears the selection
     * otherwise. The id is then committed on its own, without rewriting the lines.
     */
    public void setSelectedLine(Line line) {
        Line line2 = getLineByLineId(line.lineId);
        if (line2 != null)
            mSelectedLineId = line2.lineId;
        else
            mSelectedLineId = null;
        writeSelectedLine();
    }

    public Line getSelectedLine() {
        return getLineByLineId(mSelectedLineId);
    }

    public Line getAorLine() {
        return getLineByLineId(mAorLineId);
    }

    public void setAorLine(Line line) {
        Line line2 = getLineByLineId(line.lineId);
        if (line2 != null)
            mAorLineId = line2.lineId;
        else
            mAorLineId = null;
        writeAorLine();
    }

    /**
     * Replaces the entry with the same lineId and rewrites the whole list. If no line matches,
     * nothing is written and observers are not notified.
     */
    public void updateLine(Line line) {
        getLines();
        for (int i = 0; i < mLines.size(); i++) {
            if (mLines.get(i).lineId.equals(line.lineId)) {
                mLines.set(i, new Line(line));
                writeLines(mLines);
                break;
            }
        }
    }

    /**
     * Matches on the old line's id but stores newLine, so the lineId can change here. The selected
     * and AOR ids are not updated to follow it.
     */
    public void updateLine(Line oldLine, Line newLine) {
        getLines();
        for (int i = 0; i < mLines.size(); i++) {
            if (mLines.get(i).lineId.equals(oldLine.lineId)) {
                mLines.set(i, new Line(newLine));
                writeLines(mLines);
                break;
            }
        }
    }

    /**
     * A line whose lineId is already present is ignored. A new line is appended at the end.
     */
    public void addLine(Line line) {
        Line existing = getLineByLineId(line.lineId);
        if (existing == null) {
            mLines.add(new Line(line));
            writeLines(mLines);
        }
    }

    public void deleteLine(String lineId) {
        Line line = getLineByLineId(lineId);
        if (line != null) {
            if (mLines.remove(line)) {
                writeLines(mLines);
            }
        }
    }

    /**
     * Writing null stores a count of 0 and clears every key. The next getLines then reads that
     * count and builds an empty list.
     */
    public void deleteLines() {
        mLines = null;
        writeLines(mLines);
    }

    /**
     * With a count of 0 or less, only an empty list is cached. The selected and AOR ids are not
     * read, and observers are not notified.
     */
    private synchronized void readLines() {
        int count = mPrefs.getInt("count", 0);
        if (count <= 0) {
            mLines = new ArrayList<Line>();
        } else {
            List<Line> lines = new ArrayList<Line>(count);
            mSelectedLineId = mPrefs.getString("selectedLineId", null);
            mAorLineId = mPrefs.getString("aorLineId", null);
            // The type is stored by ordinal, so the order of the Line.Type constants is part of
            // the stored format. An ordinal out of range falls back to the first constant.
            Line.Type[] types = Line.Type.values();
            LineIconColor[] iconColors = getLineIconColors();
            for (int i = 0; i < count; i++) {
                Line line = new Line();
                line.lineId = mPrefs.getString("p" + i + ".lineId", null);
                int typeOrdinal = mPrefs.getInt("p" + i + ".type", 0);
                if ((typeOrdinal < 0) || (typeOrdinal >= types.length))
                    typeOrdinal = 0;
                line.type = types[typeOrdinal];
                line.enabled = mPrefs.getBoolean("p" + i + ".enabled", false);
                line.name = mPrefs.getString("p" + i + ".name", null);
                line.phone = mPrefs.getString("p" + i + ".phone", null);
                line.iconId = mPrefs.getInt("p" + i + ".iconId", 0);
                if ((line.iconId < 0 || line.iconId >= mLineIcons.length))
                    line.iconId = i % mLineIcons.length;
                line.iconColor = mPrefs.getInt("p" + i + ".iconColor", iconColors[0].color);
                line.friendlyName = mPrefs.getString("p" + i + ".friendlyName", null);
                line.serviceName = mPrefs.getString("p" + i + ".serviceName", null);
                line.serviceInstanceToken = mPrefs.getString("p" + i + ".serviceInstanceToken", null);
                line.serviceInstanceId = mPrefs.getString("p" + i + ".serviceInstanceId", null);
                line.serviceFingerprint = mPrefs.getString("p" + i + ".serviceFingerprint", null);
                line.isOwner = mPrefs.getBoolean("p" + i + ".isOwner", false);
                line.isDefaultAccount = mPrefs.getBoolean("p" + i + ".isDefaultAccount", false);
                line.expirationTime = mPrefs.getInt("p" + i + ".expirationTime", 0);
                line.apn = mPrefs.getString("p" + i + ".apn", null);
                line.pcscfAddress = mPrefs.getString("p" + i + ".pcscfAddress", null);
                line.realm = mPrefs.getString("p" + i + ".realm", null);
                line.sipUriRealm = mPrefs.getString("p" + i + ".sipUriRealm", null);
                line.impu = mPrefs.getString("p" + i + ".impu", null);
                line.sipPassword = mPrefs.getString("p" + i + ".sipPassword", null);
                line.sipUsername = mPrefs.getString("p" + i + ".sipUsername", null);
                // An entry with no stored id gets the digits of its phone number as its id.
                if (line.lineId == null)
                    line.lineId = MingleUtils.Number.removeNonNumericChars(line.phone);
                lines.add(line);
            }
            mLines = lines;
            prepareIcons();
            notifyChangeToDataSetObservers();
        }
    }

    /**
     * clear() removes all keys first, so entries past the new count do not survive. With an empty
     * list, the selected and AOR ids are removed from the file as well, although the fields keep
     * their values.
     */
    private synchronized void writeLines(List<Line> lines) {
        int count = 0;
        if (lines != null)
            count = lines.size();
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.clear();
        ed.putInt("count", count);
        if (count > 0) {
            ed.putString("selectedLineId", mSelectedLineId);
            ed.putString("aorLineId", mAorLineId);
            for (int i = 0; i < count; i++) {
                Line line = lines.get(i);
                ed.putString("p" + i + ".lineId", line.lineId);
                ed.putInt("p" + i + ".type", line.type.ordinal());
                ed.putBoolean("p" + i + ".enabled", line.enabled);
                ed.putString("p" + i + ".name", line.name);
                ed.putString("p" + i + ".phone", line.phone);
                ed.putInt("p" + i + ".iconId", line.iconId);
                ed.putInt("p" + i + ".iconColor", line.iconColor);
                ed.putString("p" + i + ".friendlyName", line.friendlyName);
                ed.putString("p" + i + ".serviceName", line.serviceName);
                ed.putString("p" + i + ".serviceInstanceToken", line.serviceInstanceToken);
                ed.putString("p" + i + ".serviceInstanceId", line.serviceInstanceId);
                ed.putString("p" + i + ".serviceFingerprint", line.serviceFingerprint);
                ed.putBoolean("p" + i + ".isOwner", line.isOwner);
                ed.putBoolean("p" + i + ".isDefaultAccount", line.isDefaultAccount);
                ed.putInt("p" + i + ".expirationTime", line.expirationTime);
                ed.putString("p" + i + ".apn", line.apn);
                ed.putString("p" + i + ".pcscfAddress", line.pcscfAddress);
                ed.putString("p" + i + ".realm", line.realm);
                ed.putString("p" + i + ".sipUriRealm", line.sipUriRealm);
                ed.putString("p" + i + ".impu", line.impu);
                ed.putString("p" + i + ".sipPassword", line.sipPassword);
                ed.putString("p" + i + ".sipUsername", line.sipUsername);
            }
        }
        // commit writes at once and reports failure. Throwing here leaves mLines holding the
        // previous list, because the cache is replaced only after a commit succeeds.
        if (!ed.commit()) {
            throw new RuntimeException("Lines not written to database");
        }
        mLines = lines;
        prepareIcons();
        notifyChangeToDataSetObservers();
    }

    /**
     * An out-of-range index falls back to the first icon.
     */
    private int getIconRes(int iconId) {
        if ((iconId < 0 || iconId >= mLineIcons.length))
            iconId = 0;
        return mLineIcons[iconId].iconResId;
    }

    /**
     * Rebuilds each line's drawable with its own mutated copy, tinted with the line's stored
     * colour.
     */
    private void prepareIcons() {
        if (mLines != null) {
            for (final Line line : mLines) {
                line.icon = mContext.getResources().getDrawable(getIconRes(line.iconId)).mutate();
                line.icon.setColorFilter(line.iconColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Commits only this key, leaving the stored lines untouched.
     */
    private void writeSelectedLine() {
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString("selectedLineId", mSelectedLineId);
        if (!ed.commit()) {
            throw new RuntimeException("Selected line not written to database");
        }
        notifyChangeToDataSetObservers();
    }

    private void writeAorLine() {
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString("aorLineId", mAorLineId);
        if (!ed.commit()) {
            throw new RuntimeException("Selected line not written to database");
        }
        notifyChangeToDataSetObservers();
    }
}
