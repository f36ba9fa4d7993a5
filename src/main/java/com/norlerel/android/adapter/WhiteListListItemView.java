/*
 * A view holder for a list row with an SSID label, a connected-state icon and an allowed checkbox.
 */
package com.norlerel.android.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class WhiteListListItemView 
{
  public TextView     ssidTextView;
  public ImageView    connectedStateIcon;
  public CheckBox     allowedCheckBox;
}
