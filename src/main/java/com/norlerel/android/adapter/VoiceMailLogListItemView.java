/*
 * A view holder that newView stores in each row's tag, so bindings reuse the child views without
 * looking them up again.
 */
package com.norlerel.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VoiceMailLogListItemView
{
  public TextView headerText;
  public View header;
  public ImageView contactPhotoView;
  public TextView contactInitialsView;
  public ImageView callTypeIcon;
  public ImageView logTypeIcon;
  public TextView nameView;
  public TextView numberView;
  public TextView callTimeView;
  public TextView entryCountView; 
  public ImageView playButton;
  public ImageView callButton;
  public ImageView deletButton;
}
