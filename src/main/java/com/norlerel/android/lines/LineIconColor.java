/*
 * Pairs a color value with the resource id of its label text.
 */
package com.norlerel.android.lines;

public class LineIconColor {
    public int color;
    public int textResId;
    
    public LineIconColor(int color, int textResId) {
        this.color = color;
        this.textResId = textResId;
    }
}
