/*
 * Pairs an icon resource id with the resource id of its label.
 */
package com.norlerel.android.lines;

public class LineIcon {
    public int iconResId;
    public int textResId;
    
    public LineIcon(int iconResId, int textResId) {
        this.iconResId = iconResId;
        this.textResId = textResId;
    }
}
