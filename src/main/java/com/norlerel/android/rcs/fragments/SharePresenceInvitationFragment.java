/*
 * Shows a presence-sharing invitation and answers it when a button is pressed. The arguments set
 * by createNew carry the inviter's number and name, plus the id and tag of the notification that
 * announced the invitation. onCreateView uses the number and name for the text, and onClick uses
 * the number, id and tag. Both callbacks call getArguments() without a null check, so the fragment
 * must be built through createNew.
 */
package com.norlerel.android.rcs.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.rcs.presence.PresenceIntents;

/**
 * "X wants to share presence with you": Allow or Block goes back to PresenceService, the invitation's
 * notification is cancelled and the screen closes.
 */
public class SharePresenceInvitationFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys for the arguments; createNew writes them and the callbacks read them.
     */
    private static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String EXTRA_NOTIF_ID = "EXTRA_NOTIF_ID";
    private static final String EXTRA_NOTIF_TAG = "EXTRA_NOTIF_TAG";

    public static SharePresenceInvitationFragment createNew(String phone, String name, int notifId, String notifTag) {
        SharePresenceInvitationFragment f = new SharePresenceInvitationFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_PHONE_NUMBER, phone);
        arguments.putString(EXTRA_NAME, name);
        arguments.putInt(EXTRA_NOTIF_ID, notifId);
        arguments.putString(EXTRA_NOTIF_TAG, notifTag);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.share_presence_invitation_fragment, container, false);
        String phone = getArguments().getString(EXTRA_PHONE_NUMBER);
        String name = getArguments().getString(EXTRA_NAME);
        // With a name the text shows "name, number"; without one it shows the number alone.
        String from = name != null ? name + ", " + phone : phone;
        ((TextView) v.findViewById(R.id.text)).setText(getString(R.string.share_pres_invitation_text, from));
        // Both buttons get this fragment as their click handler, and onClick tells them apart by
        // view id.
        InstrumentationCallbacks.setOnClickListenerCalled(v.findViewById(R.id.btnAllow), this);
        InstrumentationCallbacks.setOnClickListenerCalled(v.findViewById(R.id.btnBlock), this);
        return v;
    }

    @Override
    public void onClick(View v) {
        Bundle arguments = getArguments();
        // Any view id other than btnAllow counts as Block.
        PresenceIntents.invitationResponse(getActivity(), arguments.getString(EXTRA_PHONE_NUMBER),
                v.getId() == R.id.btnAllow ? PresenceIntents.InvitationResponse.ALLOW : PresenceIntents.InvitationResponse.BLOCK);
        NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and the id must both match the ones used when the notification was posted, which
        // is why both travel in the arguments.
        nm.cancel(arguments.getString(EXTRA_NOTIF_TAG), arguments.getInt(EXTRA_NOTIF_ID));
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
