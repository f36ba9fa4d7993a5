/*
 * Lists the emoticons defined by three parallel resource arrays (images, names and shortcuts),
 * where the same index describes one emoticon. The row count comes from the image array, so the
 * name and shortcut arrays need at least as many entries. Each row is filled directly from those
 * arrays by position.
 */
package com.norlerel.android.messaging.orig;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoip.R;

public class EmoticonsAdapter extends BaseAdapter {
    private Context mContext;
    private TypedArray mEmoticonImages;
    private TypedArray mEmoticonNames;
    private TypedArray mEmoticonShortcuts;

    public EmoticonsAdapter(Context context) {
        mContext=context;
        mEmoticonImages = mContext.getResources().obtainTypedArray(R.array.emo_image_ids);
        mEmoticonNames = mContext.getResources().obtainTypedArray(R.array.emo_names);
        mEmoticonShortcuts = mContext.getResources().obtainTypedArray(R.array.emo_shortcuts);
    }

    @Override
    public int getCount() {
        return mEmoticonImages.length();
    }

    @Override
    public Object getItem(int position) {
        // The position itself is the item, matching how EmoticonDialogFragment reports a selection
        // by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Uses the drawable resource id as the row id, or -1 when the entry has no resource.
        return mEmoticonImages.getResourceId(position, -1);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            view = inflater.inflate( R.layout.emoticon_list_item, parent, false );
        }
        // Child views are looked up on every call; each one is optional and skipped if the layout
        // lacks it.
        EmoticonListItemView emoticons=new EmoticonListItemView();
        emoticons.emoticonIcon=(ImageView) view.findViewById(R.id.emoticonIconTmageView);
        emoticons.emoticonName=(TextView) view.findViewById(R.id.emoticonNameTextView);
        emoticons.emoticonShortcut=(TextView) view.findViewById(R.id.emoticonShortcutTextView);
        if(emoticons.emoticonIcon!=null){
            emoticons.emoticonIcon.setImageResource(mEmoticonImages.getResourceId(pos, -1));
        }
        if(emoticons.emoticonName!=null){
            // Name entries must be string resource references, since the id is passed to
            // setText(int); shortcuts are read as literal text.
            emoticons.emoticonName.setText(mEmoticonNames.getResourceId(pos, -1));
        }
        if(emoticons.emoticonShortcut!=null){
            emoticons.emoticonShortcut.setText(mEmoticonShortcuts.getText(pos));
        }
        return view;
    }

}
