/*
 * Shows the emoticon list in a cancelable alert dialog and reports the tapped row's position to
 * the EmoticonMapping given at construction. The rows come from EmoticonsAdapter, whose positions
 * index the emoticon resource arrays, so the position alone identifies the choice.
 */
package com.norlerel.android.messaging.orig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.androidui.utils.EmoticonMapping;

public class EmoticonDialogFragment extends DialogFragment  implements AdapterView.OnItemClickListener{
    private EmoticonMapping mEmoticonMapping;
    /**
     * Leaves the mapping null, so taps are ignored; this is the constructor the framework uses
     * when it recreates the fragment.
     */
    public EmoticonDialogFragment() {
    }

    public EmoticonDialogFragment(EmoticonMapping emoticonMapping) {
      mEmoticonMapping=emoticonMapping;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.emoticon_title);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog builder supplies the container.
        View view = inflater.inflate(R.layout.emoticon_listview, null);


        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(new EmoticonsAdapter(getActivity()));

        InstrumentationCallbacks.setOnItemClickListenerCalled(listView, this);

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int pos, long id) {
        if (mEmoticonMapping != null) {
            mEmoticonMapping.emoticonPosition(pos);
        }
   }
}
