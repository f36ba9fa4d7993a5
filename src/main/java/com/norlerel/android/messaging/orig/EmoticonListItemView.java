/*
 * Plain holder for the three child views of one emoticon list row.
 */
package com.norlerel.android.messaging.orig;

import android.widget.ImageView;
import android.widget.TextView;

public class EmoticonListItemView {
    public TextView emoticonName;
    public ImageView emoticonIcon;
    public TextView emoticonShortcut;
}
