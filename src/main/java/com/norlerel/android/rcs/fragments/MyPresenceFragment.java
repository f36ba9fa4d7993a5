/*
 * Lets the user edit and publish their own presence: availability, a status text, and a link with
 * a label. Availability is a toggle held in mAvailable and mirrored on screen, and it is saved
 * across recreation by this fragment's own state handling. On first creation the stored presence
 * fills every field. Publish builds a new PresenceInfo from the screen, saves it and sends it for
 * publishing, and both Publish and Cancel close the activity.
 */
package com.norlerel.android.rcs.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.rcs.presence.PresenceInfo;
import com.norlerel.android.rcs.presence.PresenceIntents;
import com.norlerel.android.rcs.presence.PresenceStorage;

public class MyPresenceFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which mAvailable survives recreation.
     */
    private static final String KEY_AVAILABLE = "my_presence_available";

    private PresenceStorage mPresenceStorage = null;

    /**
     * The source of truth for availability. updateAvailabilityOnScreen derives the icon and text
     * from it, so a change must be followed by a call to that method.
     */
    private boolean mAvailable = false;
    private ImageView mImage = null;
    private EditText mText = null;
    private View mAvailability = null;
    private TextView mAvailabilityText = null;
    private ImageView mAvailabilityIcon = null;
    private EditText mLinkUrl = null;
    private EditText mLinkLabel = null;
    private Button mBtnPublish = null;
    private Button mBtnCancel = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.my_presence_fragment, container, false);

        mImage = (ImageView) v.findViewById(R.id.image);
        InstrumentationCallbacks.setOnClickListenerCalled(mImage, this);
        mText = (EditText) v.findViewById(R.id.text);
        mAvailability = v.findViewById(R.id.availability);
        InstrumentationCallbacks.setOnClickListenerCalled(mAvailability, this);
        mAvailabilityText = (TextView) v.findViewById(R.id.availability_text);
        mAvailabilityIcon = (ImageView) v.findViewById(R.id.availability_icon);

        mLinkUrl = (EditText) v.findViewById(R.id.link_url);
        mLinkLabel = (EditText) v.findViewById(R.id.link_label);

        mBtnPublish = (Button) v.findViewById(R.id.btnPublish);
        InstrumentationCallbacks.setOnClickListenerCalled(mBtnPublish, this);
        mBtnCancel = (Button) v.findViewById(R.id.btnCancel);
        InstrumentationCallbacks.setOnClickListenerCalled(mBtnCancel, this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetched here because it needs the activity. loadInfo and saveAndPublishInfo depend on it
        // being set.
        mPresenceStorage = PresenceStorage.getInstance(getActivity());

        // Stored info is loaded only on a fresh start. On recreation, only availability is
        // restored from the Bundle and the stored values are not reloaded.
        if (savedInstanceState == null) {
            loadInfo();
        } else {
            mAvailable = savedInstanceState.getBoolean(KEY_AVAILABLE, false);
            updateAvailabilityOnScreen();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_AVAILABLE, mAvailable);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // The image is registered for clicks, but a click on it does nothing.
        if (id == R.id.image) {
            // we do not allow to change picture
        } else if (id == R.id.availability) {
            toggleAvailability();
        } else if (id == R.id.btnPublish) {
            // The info is saved and sent before the activity finishes.
            saveAndPublishInfo();
            getActivity().finish();
        } else if (id == R.id.btnCancel) {
            getActivity().finish();
        }
    }

    private void toggleAvailability() {
        mAvailable = !mAvailable;
        updateAvailabilityOnScreen();
    }

    private void updateAvailabilityOnScreen() {
        // The icon's selected state is set to match availability.
        mAvailabilityIcon.setSelected(mAvailable);

        if (mAvailable) {
            mAvailabilityText.setText(R.string.presence_available);
        } else {
            mAvailabilityText.setText(R.string.presence_not_available);
        }
    }

    private void loadInfo() {
        PresenceInfo info = mPresenceStorage.loadMyPresenceInfo();
        // Availability is assigned and drawn before the text fields are filled from the same
        // stored info.
        mAvailable = info.isAvailability();
        updateAvailabilityOnScreen();
        mText.setText(info.getText());
        mLinkUrl.setText(info.getLinkUrl());
        mLinkLabel.setText(info.getLinkLabel());
    }

    private void saveAndPublishInfo() {
        PresenceInfo info = new PresenceInfo();
        info.setAvailability(mAvailable);
        info.setText(mText.getText().toString());
        // The photo URL is always null here, so published info carries no picture. Empty fields
        // give empty strings.
        info.setPhotoUrl(null);
        info.setLinkUrl(mLinkUrl.getText().toString());
        info.setLinkLabel(mLinkLabel.getText().toString());

        // The info is stored locally first, then the same object is passed on for publishing.
        mPresenceStorage.saveMyPresenceInfo(info);
        PresenceIntents.publishPresence(getActivity(), info);
    }
}
