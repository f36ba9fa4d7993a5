/*
 * Shows an incoming request to share the device location and lets the user allow or deny it.
 * createNew stores the requester's number, name and transfer id as fragment arguments.
 * onCreateView reads them back, prefers a contact name, and fills in the prompt. Allow first
 * checks that a location provider is on and then accepts the transfer, deny rejects it, and both
 * close the hosting activity.
 */
package com.norlerel.android.rcs.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.rcs.activities.CheckLocationProvidersActivity;
import com.norlerel.android.rcs.im.InstantMessagingAdapter;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;

public class GeolocPullRequestFragment extends Fragment implements View.OnClickListener {

    private static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String EXTRA_TRANSFER_ID = "EXTRA_TRANSFER_ID";

    private String mPhone = null;
    private String mName = null;
    private int mTransferId = 0;

    /**
     * The values go into the arguments Bundle so they survive recreation. A fragment built without
     * this method has no arguments, and onCreateView dereferences getArguments() without a check.
     */
    public static GeolocPullRequestFragment createNew(String phone, String name, int transferId) {
        GeolocPullRequestFragment f = new GeolocPullRequestFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_PHONE_NUMBER, phone);
        arguments.putString(EXTRA_NAME, name);
        arguments.putInt(EXTRA_TRANSFER_ID, transferId);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.geoloc_pull_request_fragment, container, false);

        Bundle arguments = getArguments();
        mPhone = arguments.getString(EXTRA_PHONE_NUMBER);
        mName = arguments.getString(EXTRA_NAME);
        mTransferId = arguments.getInt(EXTRA_TRANSFER_ID);

        // try to update name from contacts
        ContactLookup contact = PhoneNumberLookupUtils.getNameOnlyFromPhoneNumber(getActivity(), mPhone);
        // A contact name replaces the passed name only when it is non-empty.
        if ((contact != null) && !TextUtils.isEmpty(contact.displayName)) {
            mName = contact.displayName;
        }

        // The prompt names the sender: name N with phone P gives "N, P", and with no name only the
        // number is used.
        String from = mPhone;
        if (mName != null) {
            from = mName + ", " + mPhone;
        }

        TextView txt = (TextView) v.findViewById(R.id.text);
        txt.setText(getActivity().getString(R.string.geoloc_pullreq_text, from));

        InstrumentationCallbacks.setOnClickListenerCalled(v.findViewById(R.id.btnAllow), this);
        InstrumentationCallbacks.setOnClickListenerCalled(v.findViewById(R.id.btnDeny), this);

        return v;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.btnAllow) {
            // When no provider is enabled, the request is neither accepted nor rejected and the
            // activity stays open.
            if (!CheckLocationProvidersActivity.isAnyProviderEnabled(getActivity())) {
                // no provider enabled
                CheckLocationProvidersActivity.showLocationProvidersNotEnabled(getActivity());
            } else {
                // there is some provider enabled
                allowRequest();
            }
        } else if (id == R.id.btnDeny) {
            denyRequest();
        }
    }

    private void allowRequest() {
        // Accepts the pending transfer as a geolocation share, then closes the activity.
        InstantMessagingIntents.fileTransferAcceptIncoming(getActivity(), mTransferId,
                -1, InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE);
        getActivity().finish();
    }

    private void denyRequest() {
        // Rejects the same transfer with the same app type, then closes the activity.
        InstantMessagingIntents.fileTransferRejectIncoming(getActivity(), mTransferId,
                -1, InstantMessagingAdapter.FGIMC_FILE_APP_GEOLOCATION_SHARE);
        getActivity().finish();
    }
}
