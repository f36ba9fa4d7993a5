package com.norlerel.androidui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's own AppCompat screens (ConversationActivity): an action bar activity.
 */
public abstract class AbstractActivity extends AppCompatActivity {
}
