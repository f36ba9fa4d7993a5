package com.norlerel.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of a voicemail details row, stored as the row's tag by VoiceMailDetailsAdapter;
 * playButton is only looked up when call early actions are on.
 */
public class CallDetailsListItemView
{
  public ImageView callTypeIcon;
  public TextView callTimeView;
  public TextView durationView;
  public ImageView playButton;
}
