/*
 * Extends the contact details screen with RCS data for each phone number: applyCapabilities fills
 * RcsContactPhone entries with copied capabilities and presence from the shared RCS contact map,
 * and throttles capability refresh broadcasts. displayContactData then binds those phones to an
 * expandable list through RcsPhonesArrayExpandableAdapter. For RCS-capable numbers the adapter
 * moves the action buttons into a child row, gating each one with isActionEnabled and sending
 * clicks to onActionClicked. Presence share, cancel and stop buttons record the tapped view in
 * pendingView and open a dialog fragment; that dialog finds this fragment again through the
 * content container and disables the recorded view before it sends the presence intent.
 */
package com.norlerel.android.rcs.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.activity.ContactsSelectionActivity;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.fragments.ContactDetailsFragment;
import com.norlerel.android.fragments.NotRegisteredDialogFragment;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;
import com.norlerel.android.rcs.activities.GeolocSelectActivity;
import com.norlerel.android.rcs.activities.InterceptFileTransferActivity;
import com.norlerel.android.rcs.cd.RcseContactCapabilities;
import com.norlerel.android.rcs.contacts.ContactsCollection;
import com.norlerel.android.rcs.contacts.RcseContactInfo;
import com.norlerel.android.rcs.im.InstantMessagingAdapter;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.android.rcs.presence.PresenceInfo;
import com.norlerel.android.rcs.presence.PresenceIntents;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RcsContactDetailsFragment extends ContactDetailsFragment
{
    /**
     * Contact data that also carries one contact-level presence, chosen in applyCapabilities as
     * the most recently updated ACTIVE presence among the contact's phones.
     */
    public static class RcsContactData extends ContactDetailsFragment.ContactData
    {
        public PresenceInfo presence = null;
    }

    /**
     * Phone entry with RCS data; rcseCaps stays null until the RCS map has capabilities for the
     * number, and the adapter treats null as a plain phone row.
     */
    public static class RcsContactPhone extends ContactDetailsFragment.ContactPhone
    {
        public RcseContactCapabilities rcseCaps = null;
        public PresenceInfo presence = null;
    }

    /**
     * Base for the presence dialogs, which reach the details fragment without holding a reference
     * to it.
     */
    public static class RcsContactDetailsFragmentChildFragment extends DialogFragment
    {   
        /**
         * The host is found as whatever fragment occupies the activity's content container, so
         * this returns null if the details fragment is hosted elsewhere or has been replaced;
         * callers must then skip touching pendingView.
         */
        protected RcsContactDetailsFragment getHostFragment()
        {
            RcsContactDetailsFragment host = null;
            Fragment top = getFragmentManager().findFragmentById(android.R.id.content);
            if (top != null && top instanceof RcsContactDetailsFragment) {
                host = (RcsContactDetailsFragment)top;
            }
            return host;
        }
    }

    public static class SharePresenceDialogFragment extends RcsContactDetailsFragmentChildFragment
    {   
        public static final String ARG_PHONE = "PHONE";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The phone number comes only from the arguments bundle, which showSharePresenceDialog
            // fills.
            final String phoneNumber = getArguments().getString(ARG_PHONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.presence_sharing_dialog_title)
                       .setMessage(getResources().getString(R.string.presence_sharing_inviting, phoneNumber))
                       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               // pendingView is the share button the user tapped, recorded by the
                               // adapter's click listener just before this dialog was shown; it is
                               // disabled before the share intent is sent.
                               RcsContactDetailsFragment host = getHostFragment();
                               if (host != null && host.pendingView != null) {
                                   host.pendingView.setEnabled(false);
                               }
                               PresenceIntents.sharePresence(getActivity(), phoneNumber);
                           }
                       })
                       .setNegativeButton(R.string.cancel, null);
            return builder.create();
        }   
    }

    public static class StopPresenceDialogFragment extends RcsContactDetailsFragmentChildFragment
    {   
        /**
         * TYPE_CANCEL withdraws a pending invitation (status INVITED) and TYPE_STOP ends active
         * sharing (status ACTIVE); both send the same stop intent and differ only in the message
         * text.
         */
        public static final int TYPE_CANCEL = 0;
        public static final int TYPE_STOP = 1;

        public static final String ARG_PHONE = "PHONE";
        public static final String ARG_TYPE = "TYPE";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Bundle args = getArguments();
            final String phoneNumber = args.getString(ARG_PHONE);
            // A missing type argument falls back to TYPE_STOP, so the dialog then shows the
            // stopping text.
            int type = args.getInt(ARG_TYPE, TYPE_STOP);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String title = getResources().getString(R.string.presence_sharing_dialog_title);
            String text = type == TYPE_CANCEL ?
                          getResources().getString(R.string.presence_sharing_canceling, phoneNumber) :
                          getResources().getString(R.string.presence_sharing_stopping, phoneNumber);
            
            builder.setTitle(title)
                       .setMessage(text)
                       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               RcsContactDetailsFragment host = getHostFragment();
                               if (host != null && host.pendingView != null) {
                                   host.pendingView.setEnabled(false);
                               }
                               PresenceIntents.stopSharePresence(getActivity(), phoneNumber);
                           }
                       })
                       .setNegativeButton(R.string.cancel, null);
            return builder.create();
        }   
    }

    /**
     * Expandable adapter where each phone is a group row and RCS-capable phones get one child row
     * holding their actions and presence controls.
     */
    protected static class RcsPhonesArrayExpandableAdapter extends PhonesArrayExpandableAdapter
    {
        protected RcsContactDetailsFragment fragment = null;

        public RcsPhonesArrayExpandableAdapter(RcsContactDetailsFragment fragment, List<ContactPhone> phones)
        {
            super(fragment, phones);
            this.fragment = fragment;
        }

        /**
         * Swaps in a new phone list without recreating the adapter, so the list keeps its adapter
         * and only redraws.
         */
        public void updateObjects(List<ContactPhone> phones)
        {
            this.phones = phones;
            notifyDataSetChanged();
        }

        /**
         * Reuses the recycled view as is; the RCS row layout is inflated only when no view is
         * given, and getGroupView resets its state afterward.
         */
        @Override
        protected View createPhoneRowView(int position, boolean isExpanded, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.contact_details_phone_row_rcs, parent, false);
            }
            return view;
        }
        
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // The base class fills in the common row content first; everything below only adjusts
            // the RCS-specific parts.
            View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);

            // RCS icon, hidden by default.
            ImageView rcs_icon = (ImageView) view.findViewById(R.id.rcs_icon);
            // Both icons are reset to GONE on every call because convertView may be a recycled row
            // that earlier showed them for another phone.
            rcs_icon.setVisibility(View.GONE);
            
            // Availability icon, hidden by default.
            ImageView availability_icon = (ImageView) view.findViewById(R.id.availability_icon);
            availability_icon.setVisibility(View.GONE);
            
            // A white background is set first so that a recycled row that was highlighted for an
            // RCS number loses the highlight when reused for a non-RCS one.
            if (FgVoIP.getInstance().getResources().
                    getBoolean(R.bool.enable_social_presence_on_contact_avatar)) {
                view.setBackgroundResource(R.color.white);
            }

            if (phones.get(groupPosition) instanceof RcsContactPhone) {

                final RcsContactPhone rcsPhone = (RcsContactPhone) phones.get(groupPosition);

                // Known capabilities, even empty ones, move all actions out of the group row; they
                // then appear only in the child row built by getChildView.
                if (rcsPhone.rcseCaps != null) {

                    if (!rcsPhone.rcseCaps.hasNoRcseCapabilities()) {
                        // Highlight the row of an RCS capable number
                        if (FgVoIP.getInstance().getResources().
                                getBoolean(R.bool.enable_social_presence_on_contact_avatar)) {
                            view.setBackgroundResource(R.drawable.listview_rcs_row_selected);
                        }
                    }

                    // Hide ALL Buttons.
                    int allIds[] = fragment.getPhoneActionIds();
                    for (int j = 0; j < allIds.length; j++) {
                        View image = view.findViewById(allIds[j]);
                        if (image != null) {
                            image.setVisibility(View.GONE);
                        }
                    }
                    rcs_icon.setVisibility(View.VISIBLE);
                    
                    // The availability icon appears only for an ACTIVE presence, and its selected
                    // state shows whether the contact is marked available.
                    PresenceInfo presence = rcsPhone.presence;
                    if (presence != null &&
                         presence.getStatus() == PresenceInfo.Status.ACTIVE) {
                         availability_icon.setSelected(presence.isAvailability());
                         availability_icon.setVisibility(View.VISIBLE);
                    }
                }
            }
            return view;
        }
        
        /**
         * Child rows hold their own clickable buttons, so the row itself is not selectable.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_details_phone_row_exp_rcs, parent, false);
            }

            // Non-RCS phones get the inflated layout back untouched; their rows are not expected
            // to expand because childViewsNum is set to 1 only for phones with capabilities.
            if (!(phones.get(groupPosition) instanceof RcsContactPhone)) {
                return convertView;
            }
            final RcsContactPhone phone = (RcsContactPhone)phones.get(groupPosition);

            if (FgVoIP.getInstance().getResources().
                    getBoolean(R.bool.enable_social_presence_on_contact_avatar)) {
                convertView.setBackgroundResource(R.drawable.listview_rcs_row_selected);
            }

            // Show Actions based on Capabilities
            int[] ids = fragment.getPhoneActionIds();
            // Each action is hidden first and shown only if isActionEnabled allows it for this
            // phone, so recycled child views never keep a button from a previous phone; the
            // listener captures this phone and action id.
            for (int i = 0; i < ids.length; i++) {
                final int actionId = ids[i];
                View actionView = convertView.findViewById(actionId);
                if (actionView != null) {
                    actionView.setVisibility(View.GONE);

                    if (fragment.isActionEnabled(phone, actionId)) {
                        actionView.setVisibility(View.VISIBLE);
                        InstrumentationCallbacks.setOnClickListenerCalled(actionView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.onActionClicked(phone, actionId);
                            }
                        });
                    }
                }
            }

            // Presence Actions/Data
            View presenceActions = convertView.findViewById(R.id.presence_actions);
  
          // Make all items invisible
            presenceActions.setVisibility(View.GONE);
            View presenceShare = presenceActions.findViewById(R.id.presence_share);
            View presenceCancel = presenceActions.findViewById(R.id.presence_cancel);
            View presenceStop = presenceActions.findViewById(R.id.presence_stop);
            presenceShare.setVisibility(View.GONE);
            presenceCancel.setVisibility(View.GONE);
            presenceStop.setVisibility(View.GONE);

            View presenceData = convertView.findViewById(R.id.presence_data);
            presenceData.setVisibility(View.GONE);

            // Determine, what to show
            PresenceInfo presence = phone.presence;
            // Presence controls need both social presence support in the capabilities and a
            // presence object, which applyCapabilities sets only when presence is enabled in the
            // settings.
            if (phone.rcseCaps != null && 
                 phone.rcseCaps.getSocialPresenceSupport() &&
                 presence != null) {
                // INACTIVE offers sharing, INVITED offers cancelling the invitation, and ACTIVE
                // shows the shared text and link plus a stop button; any other status leaves
                // everything hidden.
                if (presence.getStatus() == PresenceInfo.Status.INACTIVE) {

                    presenceActions.setVisibility(View.VISIBLE);
                    presenceShare.setVisibility(View.VISIBLE);
                    InstrumentationCallbacks.setOnClickListenerCalled(presenceShare, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped view is stored on the fragment so the dialog can disable
                            // it after the user confirms.
                            fragment.pendingView = v;
                            fragment.showSharePresenceDialog(phone);
                        }
                    });

                } else if (presence.getStatus() == PresenceInfo.Status.INVITED) {

                    presenceActions.setVisibility(View.VISIBLE);
                    presenceCancel.setVisibility(View.VISIBLE);
                    InstrumentationCallbacks.setOnClickListenerCalled(presenceCancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.pendingView = v;
                            fragment.showStopPresenceDialog(phone, true);
                        }
                    });

                } else if (presence.getStatus() == PresenceInfo.Status.ACTIVE) {
                    presenceActions.setVisibility(View.VISIBLE);
                    presenceData.setVisibility(View.VISIBLE);

                    TextView text = (TextView)presenceData.findViewById(R.id.text);
                    text.setText(presence.getText());

                    TextView link = (TextView)presenceData.findViewById(R.id.link);
                    String url = presence.getLinkUrl();
                    // getLinkLabel falls back to a label derived from the URL when the presence
                    // has none.
                    String label = fragment.getLinkLabel(url, presence.getLinkLabel());

                    link.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(url)) {
                        link.setVisibility(View.VISIBLE);
                        // The whole label is wrapped in one URLSpan, and LinkMovementMethod is
                        // needed for the span to react to taps.
                        SpannableStringBuilder builder = new SpannableStringBuilder(label);
                        builder.setSpan(new URLSpan(url), 0, builder.length(), 0);
                        link.setText(builder, TextView.BufferType.SPANNABLE);
                        link.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    presenceStop.setVisibility(View.VISIBLE);
                    InstrumentationCallbacks.setOnClickListenerCalled(presenceStop, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.pendingView = v;
                            fragment.showStopPresenceDialog(phone, false);
                        }
                    });
                }
            }

            return convertView;
        }
    }

    /**
     * Time of the last capability refresh round; starting at 0 makes the first check always pass.
     */
    private long mLastCapabilityUpdate = 0;
    private static final int CAP_UPDATE_INTERVAL_MS = 30 * 1000;

    /**
     * Sends a forced capability query broadcast for one number if more than 30 seconds have passed
     * since mLastCapabilityUpdate, and returns whether it did. The timestamp is updated by the
     * caller only after all phones are processed, so one pass sends a query for every number. For
     * example, a contact with three numbers triggers three broadcasts on first load, none on a
     * reload 10 seconds later, and three again after 31 seconds.
     */
    private boolean requestCapabilityUpdate(String phoneNumber)
    {
        boolean result = false;

        long now = System.currentTimeMillis();
        if (now - mLastCapabilityUpdate > CAP_UPDATE_INTERVAL_MS) {
            // request capabilities fetch
            Intent updateIntent = new Intent();
            updateIntent.setAction("com.norlerel.android.rcs.CapabilityServiceQueryCapabilitiesReq");
            updateIntent.putExtra("CapabilitiesService.ExtraPhoneNumber", phoneNumber);
            updateIntent.putExtra("CapabilitiesService.ExtraForceUpdate", true);
            getActivity().sendBroadcast(updateIntent);

            result = true;
        }

        return result;
    }

    /**
     * Ids of all per-phone action buttons; the adapter hides or shows each of them in this order,
     * and getPhoneActionIds returns this same array instance.
     */
    private int[] mPhoneActionsIds = new int[] {
            R.id.callButton,
            R.id.videoCallButton,
            R.id.messageButton,
            R.id.ftButton,
            R.id.geopushButton,
            R.id.vcardButton,
        };
    protected RcsPhonesArrayExpandableAdapter phonesAdapter;
    /**
     * Last presence button tapped, read by the presence dialogs through getHostFragment; it stays
     * set until another presence button is tapped.
     */
    protected View pendingView = null;

    /**
     * Returns the given label if present, null if the URL is empty, and otherwise a label made
     * from the URL. It removes the first run of letters that ends in a colon, then the first "//",
     * and for http or https URLs drops a trailing slash only when that slash is the first and last
     * one. For example, an https URL of a bare host followed by "/" becomes just the host, while a
     * host followed by "/a/" keeps the path and its trailing slash.
     */
    private String getLinkLabel(String url, String label)
    {
        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(label)) {
                boolean isHttp = url.startsWith("http:") || url.startsWith("https:");
                label = url.replaceFirst("[a-zA-Z]*:", "");
                label = label.replaceFirst("//", "");
                if (isHttp) {
                    int slash = label.indexOf('/');
                    if (slash > -1 && slash == label.length() - 1) {
                        label = label.replaceAll("/$", "");
                    }
                }
            }
        } else {
            label = null;
        }
        return label;
    }

    /**
     * Factory hook so that loading in the base class builds RCS variants, which applyCapabilities
     * and the adapter rely on through instanceof checks.
     */
    @Override
    protected ContactData createContactData()
    {
        return new RcsContactData();
    }
    
    @Override
    protected ContactPhone createContactPhone()
    {
        return new RcsContactPhone();
    }

    /**
     * Runs after the base class, then for each RCS phone requests a throttled capability refresh
     * and copies the currently known capabilities and presence from the shared RCS contact map. If
     * that map is null, nothing is updated, no queries are sent and the throttle timestamp is left
     * unchanged.
     */
    @Override
    protected void applyCapabilities(ContactData contactData, Cursor cursor)
    {
        super.applyCapabilities(contactData, cursor);

        if (!(contactData instanceof RcsContactData)) {
            return;
        }

        RcsContactData rcsContactData = (RcsContactData)contactData;

        boolean capUpdated = false;

        boolean presenceEnabled = ClientSettingsInterface.RcsPresence.getPresenceEnabled();
        ContactsCollection.RcseCapableContactsInfo rcseMap = ContactsCollection.getInstance(getActivity()).getRcseCapableContacts();
        if (rcseMap != null) {
            for (ContactPhone contactPhone : contactData.phones) {
                if (contactPhone instanceof RcsContactPhone) {
                    RcsContactPhone rcsContactPhone = (RcsContactPhone)contactPhone;

                    // The OR collects whether any number in this pass sent a query, so the
                    // throttle timestamp is updated once after the loop.
                    capUpdated |= requestCapabilityUpdate(contactPhone.phoneNumber);

                    RcseContactInfo rcseContactInfo = rcseMap.getContactInfo(contactPhone.phoneNumber);
                    if (rcseContactInfo != null) {
                        RcseContactCapabilities caps = rcseContactInfo.getCapabilities();
                        if (caps != null) {
                            // One child view makes the row expandable; the group click listener
                            // calls directly only when this is 0.
                            rcsContactPhone.childViewsNum = 1;
                            // The capabilities are copied into a new object, so later changes to
                            // the shared map entry do not alter this phone's data.
                            rcsContactPhone.rcseCaps = new RcseContactCapabilities(caps);
                            rcsContactPhone.hasSipMessage = caps.getSipMsgSupport();
                            if (presenceEnabled) {
                                rcsContactPhone.presence = rcseContactInfo.getPresenceInfo();
                                // The contact-level presence becomes the ACTIVE presence with the
                                // newest update time among phones that support social presence;
                                // for example, phones updated at times 100 and 250 leave the one
                                // from 250.
                                if (caps.getSocialPresenceSupport() && rcsContactPhone.presence != null &&
                                        rcsContactPhone.presence.getStatus() == PresenceInfo.Status.ACTIVE &&
                                        (rcsContactData.presence == null || 
                                         rcsContactPhone.presence.getLastUpdateTime() > rcsContactData.presence.getLastUpdateTime())) {
                                    rcsContactData.presence = rcsContactPhone.presence;
                                }
                            }
                        }
                    }
                }
            }

            if (capUpdated) {
                mLastCapabilityUpdate = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected int[] getPhoneActionIds()
    {
        return mPhoneActionsIds;
    }

    /**
     * RCS phones get their own rules for the message, file transfer, geolocation, vCard and video
     * buttons; every other action, and every action on non-RCS phones, uses the base class
     * decision.
     */
    @Override
    protected boolean isActionEnabled(ContactPhone contactPhone, int actionId)
    {
        boolean result = true;

        if (contactPhone instanceof RcsContactPhone) {
            RcsContactPhone rcsContactPhone = (RcsContactPhone)contactPhone;

            if (actionId == R.id.messageButton) {
                // Messaging is allowed when the number supports SIP messages, or when IM sessions
                // or CPM chat is enabled in the settings and supported by the number.
                return rcsContactPhone.hasSipMessage ||
                       (ClientSettingsInterface.Capabilities.getImSessionEnabled() &&
                        rcsContactPhone.rcseCaps != null && rcsContactPhone.rcseCaps.getImSupport()) ||
                       (ClientSettingsInterface.Capabilities.getCpmChatEnabled() &&
                        rcsContactPhone.rcseCaps != null && rcsContactPhone.rcseCaps.getCpmChatSupport());
            }

            if (actionId == R.id.ftButton) {
                return rcsContactPhone.rcseCaps != null &&
                       ((ClientSettingsInterface.Capabilities.getFileTransferEnabled() &&
                        rcsContactPhone.rcseCaps.getFtSupport()) ||
                       (ClientSettingsInterface.Capabilities.getCpmFtEnabled() &&
                        rcsContactPhone.rcseCaps.getCpmFtSupport()));
            }

            if (actionId == R.id.geopushButton) {
                return rcsContactPhone.rcseCaps != null &&
                       ((ClientSettingsInterface.Capabilities.getGeolocationPushEnabled() &&
                        rcsContactPhone.rcseCaps.getGeoLocationPushSupport()) ||
                       (ClientSettingsInterface.Capabilities.getGeolocationPullFtEnabled() &&
                        rcsContactPhone.rcseCaps.getGeoLocationPullFtSupport()));
            }

            // The vCard button uses the same check as file transfer, since sendVCard delivers the
            // card with a file transfer request.
            if (actionId == R.id.vcardButton) {
                return rcsContactPhone.rcseCaps != null &&
                       ((ClientSettingsInterface.Capabilities.getFileTransferEnabled() &&
                        rcsContactPhone.rcseCaps.getFtSupport()) ||
                       (ClientSettingsInterface.Capabilities.getCpmFtEnabled() &&
                        rcsContactPhone.rcseCaps.getCpmFtSupport()));                        
                }

            // Video needs the setting, the number's capability and device-level video call support
            // all at once.
            if (actionId == R.id.videoCallButton) {
                return (rcsContactPhone.rcseCaps != null &&
                        ClientSettingsInterface.Capabilities.getIpVideoCallEnabled() &&
                        rcsContactPhone.rcseCaps.getVideoCallsSupport() &&
                        (FgVoIP.getInstance().featureVideoCallsSupported()));
            }

        }

        result = super.isActionEnabled(contactPhone, actionId);

        return result;
    }

    /**
     * Request code used to recognise the contact picker result in onActivityResult.
     */
    private final static int VCARD_CONTACTS_SELECTION_ACTIVITY = 4010;
    @Override
    protected void onActionClicked(ContactPhone contactPhone, int actionId)
    {
        // Blocked numbers get an informational dialog instead of the RCS actions. The base class
        // handler is still called afterward in that case, and also for actions not handled here,
        // such as call and message.
        if (!MingleAccountContact.isContactBlocked(getActivity(), contactPhone.phoneNumber)) {

            if (actionId == R.id.ftButton) {
                InterceptFileTransferActivity.startFileTransferForNumber(getActivity(), contactPhone.phoneNumber);
                return;
            }

            if (actionId == R.id.geopushButton) {
                startActivity(GeolocSelectActivity.getChooserIntent(getActivity(), contactPhone.phoneNumber, contactPhone.phoneNumber, true, null));
                return;
            }

            if (actionId == R.id.vcardButton) {
                // The vCard is not sent here; the picker result in onActivityResult triggers
                // sendVCard.
                Intent intent = ContactsSelectionActivity.getContactsSelectionIntent(getActivity());
                startActivityForResult(intent, VCARD_CONTACTS_SELECTION_ACTIVITY);
                return;
            }

            if (actionId == R.id.videoCallButton) {
                FgVoIP.getInstance().initiateVideoCall(contactPhone.phoneNumber);
                return;
            }

        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.blocked_info_title))
                    .setMessage(getResources().getString(R.string.blocked_info_message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }

        super.onActionClicked(contactPhone, actionId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       // Only the vCard picker result is handled here; every other request code goes to the base
       // class.
       switch (requestCode) {
          case VCARD_CONTACTS_SELECTION_ACTIVITY:
            if (resultCode == Activity.RESULT_OK) {
                // The selected numbers come back as a string list extra; a null or empty list
                // makes sendVCard do nothing.
                ArrayList<String> numbers = data.getStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS");
                sendVCard(numbers);
            }
            break;
          default:
              super.onActivityResult(requestCode, resultCode, data);
              break;
        }
    }

    /**
     * Saves the displayed contact as a vCard file once, then sends one file transfer request per
     * selected number and opens the conversation with the first cleaned number. If the file cannot
     * be saved, nothing is sent and no conversation opens.
     */
    private void sendVCard(ArrayList<String> numbers)
    {
        if (numbers != null && !numbers.isEmpty()) {
            File vcf = MingleUtils.VCard.saveAsVCard(getActivity(), getContactLookupUri());
            if (vcf != null) {
                String filepath = vcf.getAbsolutePath();
                String firstNumber = null;
                for (String number : numbers) {
                    // The transfer target is the number with non-numeric characters removed, while
                    // the one-element list passed along keeps the number exactly as selected.
                    String cleanNumber = MingleUtils.Number.removeNonNumericChars(number);
                    if (firstNumber == null) {
                        firstNumber = cleanNumber;
                    }
                    ArrayList<String> list = new ArrayList<String>(1);
                    list.add(number);
                    // Each request gets its own current timestamp.
                    long timestamp = System.currentTimeMillis();
                    InstantMessagingIntents.fileTransferRequest(getActivity(), timestamp, cleanNumber, filepath, list, -1, InstantMessagingAdapter.FGIMC_FILE_APP_MESSAGING_SHARE);
                }
                ConversationActivity.openConversation(getActivity(), firstNumber);
            }
        }
    }

    protected void showSharePresenceDialog(RcsContactPhone phone)
    {
        // Without a server login no dialog is shown; the user sees the not-registered notice
        // instead, and pendingView remains set but is not disabled.
        if (FgVoIP.getInstance().isLoggedToTheServer()) {
            SharePresenceDialogFragment fragment = new SharePresenceDialogFragment();
            Bundle args = new Bundle();
            args.putString(SharePresenceDialogFragment.ARG_PHONE, phone.phoneNumber);
            fragment.setArguments(args);
            fragment.show(getFragmentManager(), "presenceShare");
        } else {
            NotRegisteredDialogFragment.createAndShow(getFragmentManager());
        }
    }       

    /**
     * cancel selects the invitation-cancel text for an INVITED presence; otherwise the dialog uses
     * the stop-sharing text for an ACTIVE one.
     */
    protected void showStopPresenceDialog(RcsContactPhone phone, boolean cancel)
    {
        if (FgVoIP.getInstance().isLoggedToTheServer()) {
        StopPresenceDialogFragment fragment = new StopPresenceDialogFragment();
        Bundle args = new Bundle();
        args.putString(StopPresenceDialogFragment.ARG_PHONE, phone.phoneNumber);
        args.putInt(StopPresenceDialogFragment.ARG_TYPE, cancel ? StopPresenceDialogFragment.TYPE_CANCEL : StopPresenceDialogFragment.TYPE_STOP);
        fragment.setArguments(args);
        fragment.show(getFragmentManager(), "presenceStop");
        } 
        else {
            NotRegisteredDialogFragment dialogFragment = new NotRegisteredDialogFragment();
            dialogFragment.show(getFragmentManager(), "notRegistered");
        }
    }       

    /**
     * Non-RCS data is left entirely to the base class. For RCS data the adapter is reused when it
     * exists and phones are present, and dropped along with the list's adapter when there are no
     * phones.
     */
    @Override
    protected void displayContactData(ContactData contactData)
    {
        if (!(contactData instanceof RcsContactData)) {
            super.displayContactData(contactData);
            return;
        }

        Log.d("RCSContactDetailFragment", "displayContactData");

        final ExpandableListView expList = (ExpandableListView)getView().findViewById(R.id.phone_list_exp);

        if (contactData.phones != null && !contactData.phones.isEmpty()) {
            if (phonesAdapter == null) {
                phonesAdapter = new RcsPhonesArrayExpandableAdapter(this, contactData.phones);
            }
            else {
                phonesAdapter.updateObjects(contactData.phones);
            }
        } else {
            phonesAdapter = null;
            expList.setAdapter((BaseExpandableListAdapter) null);
        }

        // getAdapter returns the list's wrapped adapter, so it is null only on first binding or
        // after it was cleared above; in that case the current adapter, possibly null, is
        // attached. Otherwise the existing one is told its data changed.
        if (expList.getAdapter() == null) {
            expList.setAdapter(phonesAdapter);
        } else {
            ((BaseExpandableListAdapter)expList.getExpandableListAdapter()).notifyDataSetChanged();
        }

        // Call the number directly when its row has no child view.
        expList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                boolean ret = false;

                // Returning true consumes the click, so a row without a child view calls the
                // number instead of trying to expand; rows with a child view expand normally.
                ContactPhone contactPhone = (ContactPhone) phonesAdapter.getGroup(groupPosition);
                if (contactPhone.childViewsNum == 0) {
                    FgVoIP.getInstance().initiateTheCall(contactPhone.phoneNumber);
                    ret = true;
                }

                return ret;
            }
        });

        // Remaining list setup is left to the base class bindPhoneList.
        bindPhoneList(expList, contactData);
    }
}
