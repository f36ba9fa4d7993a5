/*
 * Holds the six text views of one QoS list row, for an adapter to fill field by field.
 */
package com.norlerel.android.adapter;

import android.widget.TextView;

public class QosListItemView {
    public TextView clTextView;
    public TextView rtdTextView;
    public TextView flTextView;
    public TextView jitterTextView;
    public TextView timestampTextView;
    public TextView wifiSignalTextView;
}
