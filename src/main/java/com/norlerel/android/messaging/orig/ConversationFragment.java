/*
 * Shows one message thread and sends new messages to its recipients. The thread can go out over
 * instant messaging, SIP SMS, legacy SMS broadcasts or the cellular SmsManager. onActivityCreated
 * registers broadcast receivers and calls handleIntent, which resolves the conversation id, runs
 * loadConversation (header, recipients, attachment menu), restores a draft and calls loadData.
 * loadData restarts the loader only while the fragment is resumed; otherwise it sets a flag that
 * onResume acts on. The loader calls getData to build view models, and processData then installs a
 * fresh ConversationAdapter. Later broadcasts either refresh single rows through updateViews or
 * reload the whole thread. Sending starts in onClick and goes through sendMessage or
 * sendMessageVToW, with file, location and text each taking its own route.
 */
package com.norlerel.android.messaging.orig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipient;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.mirilor.mobile.android.fgvoipcommon.MessagingService;
import com.norlerel.android.activity.ContactDetailsActivity;
import com.norlerel.android.activity.ContactsSelectionActivity;
import com.norlerel.android.common.BaseAsyncLoader;
import com.norlerel.androidui.utils.EmoticonMapping;
import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.InterceptTouchFrameLayout;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleOptions;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.Recipients;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;
import com.norlerel.android.rcs.fragments.RcsContactsSelectionFragment;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.androidui.activity.FileChooserActivity;
import com.norlerel.androidui.activity.VCardContactChooserActivity;
import com.norlerel.androidui.model.contacts.ContactLookup;
import com.norlerel.androidui.model.view.ConversationViewModel;
import com.norlerel.androidui.utils.IsComposingTracker;
import com.norlerel.androidui.utils.NorlerelUtils;
import com.norlerel.androidui.utils.MessageBarCustomClickListenerUtils;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;
import com.norlerel.androidui.utils.TextTemplatesMapping;
import com.prilero.androidshared.utils.MMLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each implemented interface is a callback entry point. TextWatcher drives afterTextChanged for
 * the compose box, and OnClickListener serves every button, dispatched by view id in onClick.
 * CapabilityUpdateListener lands in onCapabilityUpdate, and IsComposingListener lands in
 * onIsComposingActivesChange. The two mapping interfaces receive emoticon and text-template picks
 * through emoticonPosition and selectedString.
 */
public class ConversationFragment extends Fragment implements
        TextWatcher, View.OnClickListener, EmoticonMapping, MingleOptions.CapabilityUpdateListener,
        IsComposingTracker.IsComposingListener, TextTemplatesMapping {

    private static String TAG = "ConversationFragment";
    /**
     * Bundle keys that onSaveInstanceState writes and handleIntent reads back whenever it receives
     * a non-null saved state.
     */
    private static final String PARAM_CONVERSATION_ID = "com.norlerel.androidui.activity.ConversationActivity.conversationId";
    private static final String PARAM_LIST_VIEW_POSITION_ID = "com.norlerel.androidui.activity.ConversationActivity.positionId";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; that method also
     * handles request code 2 as a literal, with no constant here.
     */
    private static final int PICK_IMAGE_FROM_GALLERY =6;
    private static final int PICK_VIDEO_FROM_GALLERY =7;
    private static final int PICK_AUDIO_FROM_GALLERY =3;
    private static final int PICK_FILE_FROM_EXPLORER =4;
    private static final int PICK_VCARD_FROM_CONTACTS =5;
    private static final int PICK_GEOLOCATION =8;
    private static final int PICK_CONTACTS =100;

    /**
     * Loader id passed to restartLoader in loadData; this fragment only ever uses this one id.
     */
    private static final int DATA_LOADER = 1;

    /**
     * Set in onActivityCreated when the application type is RCSE or FULL_RCS; it gates the
     * drawer's add-user, leave and show-locations buttons and the attachment items.
     */
    private boolean mIsRCSApp = false;
    private String mConversationId = null;
    /**
     * Filled by loadConversation; a non-null header is all isImGroupChat checks, and its status
     * and closed flag decide whether sending and the drawer buttons are enabled.
     */
    private MessagesData mConversationHeader = null;
    private MessageRecipients mRecipients = null;

    /**
     * Parallel lists built from the sorted mRecipients, so index i of the names belongs to index i
     * of the numbers; sendMessageVToW and the send broadcasts depend on that pairing.
     */
    private ArrayList<String> mRecipientsNumbers = null;
    private ArrayList<String> mRecipientsNames = null;
    private TextView mIsComposingIndicator = null;

    private View mSendMessage = null;
    private EditText sendMessageEditText = null;
    private TextView messageCounter;
    private ImageView mAttachButton = null;
    private View mAttachmentMenu = null;
    private ListView mListView = null;
    private View mListProgress = null;

    private boolean mKeyboardVisible = false;
    /**
     * Kept current by the scroll listener; updateViews uses the range to refresh the adapter only
     * when the row at mFileTransferPosition is on screen.
     */
    private int mFirstVisibleItemInList = 0;
    private int mLastVisibleItemInList = 0;
    private ConversationAdapter mAdapter = null;
    private Handler mHandler;

    private View mView = null;
    /**
     * Copy read on the UI thread by search navigation; getData writes the volatile
     * mLoadedSearchMatchPositions below, and processData copies it across once a load finishes.
     */
    private List<Integer> mSearchMatchPositions;
    private volatile List<Integer> mLoadedSearchMatchPositions = new ArrayList<Integer>();
    /**
     * Index into mSearchMatchPositions, not a list position; moveToSearchMatchMessage wraps it at
     * both ends.
     */
    private int mCurrentSearchMatchIndex = 0;

    private List<ConversationViewModel> mViewModels = null;

    /**
     * True between onResume and onPause; while it is false, loadData and updateViews record
     * deferred work in the two flags below instead of touching the list.
     */
    private boolean mActivityRunning = false;
    private long mLastAdapterUpdateTime = 0;
    /**
     * Deferred-work flags read and then cleared in onResume; a pending data reload takes priority
     * over a pending adapter refresh.
     */
    private boolean mUpdateUiAdapterOnResume = false;
    private boolean mUpdateUiDataOnResume = false;
    private boolean mShowKeyboardOnResume = false;

    /**
     * Id of the message to scroll to, from EXTRA_MESSAGE_ID (-1 means none); getData turns it into
     * a list index in mShowMessagePosition, and processData scrolls there and then resets both to
     * -1.
     */
    private int mShowMessageId;

    private int mShowMessagePosition;

    /**
     * True only when a load found more than one search match; onPrepareOptionsMenu shows the back
     * and forward search arrows only while it is set.
     */
    private boolean mSearchActive = false;
    private String mSearchString;
    private String mMessageGroupType;
    // the GROUP_SMS extra of the contact picker whose pick opened this conversation, else null
    private String mGroupSms;

    /**
     * Pending attachment: a chosen file path or a location, set from the start intent or a picker
     * result. While either is set, the send button sends even with an empty text box. Both are
     * cleared when the compose box becomes empty and after a send attempt.
     */
    private String mFilePath;
    private Geolocation mGeolocation;
    /**
     * Time of the last composing notification sent; userIsComposing uses it to space notifications
     * at least 5000 ms apart.
     */
    private long mLastIsComposingSentTime = 0;

    private MessagesNativeInterface mMessagesNativeInterface;
    private SendMessageIntentsReceiver mMessageIntentsReceiver;
    private MessagesRepositoryInterface mMessagesRepositoryInterface;

    private MessagesData mDraftMessage;
    /**
     * Scratch holder that getData overwrites for each message id it reads.
     */
    private MessagesData aMessageData;
    private IsComposingTracker mIsComposingTracker = null;
    private Context mContext;

    private AppCompatActivity mActivity = null;

    private DrawerLayout mDrawer = null;
    private View mDrawerView = null;

    private RecipientsArrayAdapter mRecipientsAdapter = null;

    /**
     * Used only by the VToW send path: recipients split into emergency and regular, plus the
     * failed-retry list. The count grows by one for every ActionSendSMSOverWiFi report.
     */
    private Recipients mFailedRecipients;
    private Recipients mRegularRecipients;
    private Recipients mEmergencyRecipients;
    private int mEmergencyMessagesSentCount;
    private String[] emoticonString;
    private String[] textTemplatesString;
    /**
     * Remaining-character figure that setCounterTextSms shows when the count is at a segment
     * boundary: 160 for an empty box, otherwise 0.
     */
    private int initialValueCount = 0;

    /**
     * List index of the most recent file-transfer row found by getViewModel; updateViews refreshes
     * only when this row is visible.
     */
    private int mFileTransferPosition = 0;

    /**
     * Request code for the cellular SMS PendingIntents; it rises by one per recipient, so each
     * recipient's sent/delivered pair is a distinct PendingIntent with its own extras.
     */
    private int mSmsRequestCode = 0;

    /**
     * Inflates the layout and wires the compose box, send and attach buttons, list, typing
     * indicator and drawer. It does no data loading; the list stays hidden behind the progress
     * view until processData runs.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.conversation_list, container, false);
        mActivity = (AppCompatActivity) getActivity();

        setUpDrawer();

        mSendMessage = mView.findViewById(R.id.message_send_button);
        mSendMessage.setOnClickListener(this);
        // Starts disabled; afterTextChanged and loadRecipients enable it once there is text and a
        // usable recipient.
        mSendMessage.setEnabled(false);

        emoticonString = getResources().getStringArray(R.array.emo_shortcuts);
        textTemplatesString = getResources().getStringArray(R.array.text_templates);
        sendMessageEditText = (EditText) mView.findViewById(R.id.message_compose_text);
        messageCounter = (TextView) mView.findViewById(R.id.message_counter);
        sendMessageEditText.addTextChangedListener(this);
        sendMessageEditText.setOnClickListener(this);
        sendMessageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // The ternary equals !mKeyboardVisible, so the menu closes with animation only
                    // if the keyboard was not already up; then the keyboard is marked visible.
                    hideAttachmentMenu(mKeyboardVisible ? false : true);
                    mKeyboardVisible = true;
                }
            }
        });

        mListView = (ListView) mView.findViewById(android.R.id.list);
        // The universal-image-loader wrapper pauses image loading during flings but not during
        // ordinary scrolls, and forwards scroll events to the inner listener.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records the visible row range; for example, first item 5 with 4 visible rows
                // gives a last visible index of 8.
                mFirstVisibleItemInList = firstVisibleItem;
                mLastVisibleItemInList = firstVisibleItem + visibleItemCount-1;
            }
        }));
        mListView.setVisibility(View.GONE);

        mListProgress = mView.findViewById(android.R.id.progress);
        mListProgress.setVisibility(View.VISIBLE);

        InterceptTouchFrameLayout listContainer = (InterceptTouchFrameLayout) mView.findViewById(R.id.list_container);
        // Any touch on the list area closes the attachment menu, animated only when no keyboard is
        // showing, and then hides the keyboard if it is up.
        listContainer.setOnInterceptedTouchListener(new InterceptTouchFrameLayout.OnInterceptTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                hideAttachmentMenu(mKeyboardVisible ? false : true);
                if (mKeyboardVisible) {
                    hideKeyboard();
                }
            }
        });

        mIsComposingIndicator = (TextView) mView.findViewById(R.id.typing_indicator);
        mIsComposingIndicator.setVisibility(View.GONE);
        mIsComposingTracker = new IsComposingTracker(this);

        mAttachButton = (ImageView) mView.findViewById(R.id.message_attach_button);
        if (mAttachButton != null) {
            mAttachButton.setOnClickListener(this);
        }
        mAttachmentMenu = mView.findViewById(R.id.message_attachment_menu);
        // The menu starts hidden without animation, so the attach icon's drawable level starts at
        // 0.
        hideAttachmentMenu(false);

        return mView;
    }

    /**
     * Builds the right-side recipient drawer. It needs mView to be inflated, and it must run
     * before loadRecipients, which fills mRecipientsAdapter created here.
     */
    private void setUpDrawer() {

        mDrawer = (DrawerLayout) mView.findViewById(R.id.drawer_layout);
        // Invalidating the options menu on open and close reruns onPrepareOptionsMenu, which hides
        // the search arrows while the drawer is open.
        mDrawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened (View drawerView) {
                mActivity.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed (View drawerView) {
                mActivity.supportInvalidateOptionsMenu();
            }
        });

        mDrawerView = mView.findViewById(R.id.drawer_view);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Drawer width is 90% of the display width; for example, a 1080-pixel-wide display gives a
        // drawer 972 pixels wide.
        mDrawerView.getLayoutParams().width = (int) (((float)display.getWidth()) * 0.90f);

        mRecipientsAdapter = new RecipientsArrayAdapter(getActivity());
        ListView lv = (ListView)mDrawerView.findViewById(R.id.recipients_list);
        lv.setAdapter(mRecipientsAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Show the details of the selected recipient
                MessageRecipient recipient = mRecipientsAdapter.getItem(position);
                openRecipientDetails(recipient);
                mDrawer.closeDrawers();

            }
        });

        // Both action buttons start hidden; updateDrawerRecipients decides later whether to show
        // them.
        mDrawerView.findViewById(R.id.action_add_users).setVisibility(View.GONE);
        mDrawerView.findViewById(R.id.action_group_chat_leave).setVisibility(View.GONE);
    }

    /**
     * Opens the contact details screen for the tapped recipient, passing its number as
     * EXTRA_PHONE_NUMBER; a null recipient is ignored.
     */
    private void openRecipientDetails(MessageRecipient recipient) {
        if (recipient != null) {
            Intent i = new Intent(getActivity(), ContactDetailsActivity.class);
            i.putExtra("EXTRA_PHONE_NUMBER", recipient.number);
            startActivity(i);
        }
    }

    /**
     * Sets the visibility of the drawer's add-user and leave buttons from the conversation state
     * and the group size limits. It is called by loadRecipients every time the recipients reload.
     */
    private void updateDrawerRecipients() {

        boolean showLeave = mIsRCSApp && isActiveImGroupChat();

        // find out if Add Users button should be shown
        boolean showAddUsers =
                mIsRCSApp ?
                        (((isActiveImGroupChat() && !isImGroupChatClosedForNewUsers())) ||
                                (mRecipients != null && mRecipients.size() == 1)) :
                        false;

        String mMaxSizeAdhocGrpSize = ClientSettingsInterface.RcsChatFT.getMaxAdhocGrpSize();

        TextView participants_countView = (TextView)mDrawerView.findViewById(R.id.participants_count);
        if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                isImGroupChat()&& ClientSettingsInterface.RcsChatFT.getRcseAdvance()){
            participants_countView.setText(getResources().getString(R.string.message_participants_count));
        }else{
            participants_countView.setText(getResources().getString(R.string.message_participants_count));
        }
        View btnAddUsersView = mDrawerView.findViewById(R.id.action_add_users);
        View btnLeaveView = mDrawerView.findViewById(R.id.action_group_chat_leave);

        // Size caps hide Add users. If the header's group max is not "0" and, say, it is "5" with
        // 6 recipients, the button hides. Otherwise the ad-hoc group max from settings is compared
        // the same way.
        if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                isImGroupChat()&&!mConversationHeader.mGroupChatMaxSize.equals("0") && mRecipients.size() >
                Integer.parseInt(mConversationHeader.mGroupChatMaxSize)){
            btnAddUsersView.setVisibility(View.GONE);
            showAddUsers = false;
        }
        else if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                isImGroupChat()&& mRecipients.size() > Integer.parseInt(mMaxSizeAdhocGrpSize)){
            btnAddUsersView.setVisibility(View.GONE);
            showAddUsers = false;
        }

        // Each call resets the button to GONE before showing it, so a repeat call after the state
        // changes can hide it again.
        if (btnAddUsersView != null){
            btnAddUsersView.setVisibility(View.GONE);
            if (showAddUsers) {
                btnAddUsersView.setVisibility(View.VISIBLE);
                btnAddUsersView.setOnClickListener(this);
            }
        }

        if (btnLeaveView != null) {
            btnLeaveView.setVisibility(View.GONE);
            if (showLeave) {
                btnLeaveView.setVisibility(View.VISIBLE);
                btnLeaveView.setOnClickListener(this);
            }
        }

    }

    /**
     * Shows the Show Locations drawer button when geolocation push and either pull setting are
     * enabled in an RCS app. It is called after every finished load so its enabled state follows
     * the current adapter.
     */
    private void updateDrawerMessages() {

	    boolean showLocationMessages = false;
        boolean enableLocationMessages = false;

        // find out if Show Locations button should be seen
        showLocationMessages = mIsRCSApp && (
                (ClientSettingsInterface.Capabilities.getGeolocationPullEnabled() ||
                        ClientSettingsInterface.Capabilities.getGeolocationPullFtEnabled())   &&
                        ClientSettingsInterface.Capabilities.getGeolocationPushEnabled()
        );

        // The button is enabled only if the current adapter holds geolocation messages; before the
        // first load mAdapter is null, so it stays disabled.
        enableLocationMessages = showLocationMessages && mAdapter != null && mAdapter.hasGeolocationMessages();

        View btnShowLocationsView = mDrawerView.findViewById(R.id.action_show_locations);

        if (btnShowLocationsView != null) {

            btnShowLocationsView.setVisibility(showLocationMessages ? View.VISIBLE : View.GONE);
            btnShowLocationsView.setEnabled(enableLocationMessages);
            btnShowLocationsView.setOnClickListener(this);
        }

    }

    /**
     * onLoadFinished hands the models to processData and then refreshes the drawer, which reads
     * the adapter processData just created; onLoaderReset does nothing, as the adapter is replaced
     * on each load anyway.
     */
    private LoaderManager.LoaderCallbacks<List<ConversationViewModel>> mDataLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<ConversationViewModel>>() {
        @Override
        public Loader<List<ConversationViewModel>> onCreateLoader(int id, Bundle args) {
            return new DataLoader(ConversationFragment.this);
        }

        @Override
        public void onLoadFinished(Loader<List<ConversationViewModel>> loader, List<ConversationViewModel> viewModels) {
            processData(viewModels);
            updateDrawerMessages();
        }

        @Override
        public void onLoaderReset(Loader<List<ConversationViewModel>> loader) {
        }
    };

    /**
     * Posted through mHandler by the recipients-change broadcast and by inviteUsersToGroupChat, so
     * loadConversation runs after the current callback has returned.
     */
    private Runnable handleLoadConversation = new Runnable(){
        @Override
        public void run() {
            loadConversation();
        }
    };

    /**
     * Static loader that keeps a reference to the fragment and returns getData's list as the load
     * result; the list arrives in mDataLoaderCallbacks.onLoadFinished.
     */
    private static class DataLoader extends BaseAsyncLoader<List<ConversationViewModel>> {

        ConversationFragment f = null;

        public DataLoader(ConversationFragment f) {
            super(f.getActivity());
            this.f = f;
        }

        @Override
        public List<ConversationViewModel> doLoadInBackground() {

            return f.getData();
        }

    }


    /**
     * Takes the context, sets up storage interfaces, the handler, receivers and the capability
     * listener, and then processes the start intent. Everything registered here is undone in
     * onDestroyView.
     */
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();
        setHasOptionsMenu(true);

        // The RCS flag is fixed once here, from the application type.
        mIsRCSApp = (FgVoIP.getInstance().getApplicationType() == FgVoIP.ApplicationType.RCSE) || (FgVoIP.getInstance().getApplicationType() == FgVoIP.ApplicationType.FULL_RCS);

        mMessagesRepositoryInterface = new MessagesRepositoryInterface(mContext);
        mMessagesNativeInterface = new MessagesNativeInterface(mContext);
        mHandler = new Handler();

        mViewModels = new ArrayList<ConversationViewModel>();
        mSearchMatchPositions = new ArrayList<Integer>();

        mMessageIntentsReceiver = new SendMessageIntentsReceiver();
        // The same receiver object is registered for seven actions; one unregisterReceiver call in
        // onDestroyView removes all of them.
        MingleUtils.registerPrivateReceiver(mContext, mMessageIntentsReceiver, new IntentFilter("com.mirilor.mobile.android.voip.SendMessageSipSmsResp"));
        MingleUtils.registerPrivateReceiver(mContext, mMessageIntentsReceiver, new IntentFilter("com.mirilor.mobile.android.voip.RefreshMessagingThread"));
        MingleUtils.registerPrivateReceiver(mContext, mMessageIntentsReceiver, new IntentFilter("com.norlerel.android.rcs.im.ACTION_MESSAGE_CHANGED"));
        MingleUtils.registerPrivateReceiver(mContext, mMessageIntentsReceiver, new IntentFilter("com.norlerel.android.rcs.im.ACTION_MESSAGE_DELETED"));
        MingleUtils.registerPrivateReceiver(mContext, mMessageIntentsReceiver, new IntentFilter("com.norlerel.android.rcs.im.ACTION_RECIPIENTS_CHANGE"));
        MingleUtils.registerPrivateReceiver(mContext, mMessageIntentsReceiver, new IntentFilter("com.norlerel.android.rcs.im.ACTION_RECIPIENT_COMPOSING"));
        MingleUtils.registerPrivateReceiver(mContext, mMessageIntentsReceiver, new IntentFilter("ActionSendSMSOverWiFi"));
        MingleOptions.getInstance().addCapabilityUpdateListener(mContext, this);
        // The static value is read and then cleared, so a conversation opened later does not
        // inherit this picker's group-SMS marker.
        mGroupSms = RcsContactsSelectionFragment.GROUP_SMS;
        RcsContactsSelectionFragment.GROUP_SMS = null;



        // Passing true makes handleIntent defer showing the keyboard until onResume, instead of
        // showing it immediately.
        handleIntent(getActivity().getIntent(), savedInstanceState, true);

    }

    /**
     * Resolves which conversation to show and what to prefill or auto-send, then loads the
     * conversation, draft and messages in that order. showKeyboard set to true postpones the
     * keyboard to onResume; false shows it at once.
     */
    public void handleIntent(final Intent intent, final Bundle bundle, boolean showKeyboard) {

        boolean doSend = false;
        boolean textPresent = false;
        boolean restoreDraft = true;

        // No saved state means a fresh start, so the conversation id and the target message come
        // from the intent itself.
        if (bundle == null) {
            mConversationId = intent.getStringExtra(getString(R.string.conversationId));
            mShowMessageId = intent.getIntExtra("EXTRA_MESSAGE_ID", -1);
            mShowMessagePosition = -1;

            if ("ACTION_NEW_MESSAGE".equals(intent.getAction())) {
                mFilePath = null;
                mGeolocation = null;

                String filePath = intent.getStringExtra("EXTRA_FILE_PATH");
                if (filePath != null) {
                    File f = new File(filePath);
                    // A file path from the intent is accepted only if it names an existing regular
                    // file outside the app's own data directory; an accepted file triggers an
                    // automatic send.
                    if (f.exists() && f.isFile() && !isInAppDataDir(f)) {
                        mFilePath = filePath;
                        doSend = true;

                    }
                }
                // A location extra is considered only when no file was accepted; either one
                // suppresses the text prefill below.
                if (mFilePath == null) {
                    mGeolocation = intent.getParcelableExtra("EXTRA_GEOLOCATION");
                    if (mGeolocation != null) {
                        doSend = true;
                    }
                }

                if (mFilePath == null && mGeolocation == null) {

                    // check if message is present
                    String messageText = intent.getStringExtra("EXTRA_MESSAGE");
                    // A missing text extra becomes "", so setText clears the box rather than
                    // keeping old text.
                    if (messageText == null) {
                        messageText = "";
                    }
                    sendMessageEditText.setText(messageText);

                    if (!TextUtils.isEmpty(messageText) ) {
                        // EXTRA_DO_SEND is honoured only when the prefilled text is non-empty;
                        // otherwise the box gets focus and the keyboard instead.
                        doSend = intent.getBooleanExtra("EXTRA_DO_SEND", false);
                        textPresent = true;
                    }
                    if (!doSend) {
                        sendMessageEditText.requestFocus();
                        if (showKeyboard) {
                            mShowKeyboardOnResume = true;
                        }
                        else {
                            showKeyboard(sendMessageEditText);
                        }
                    }
                }
            }
            else if ( (intent != null) && (intent.getAction() != null) &&
                    ((intent.getAction().equals("android.intent.action.VIEW"))||(intent.getAction().equals("android.intent.action.SENDTO"))) ) {
                // the conversation id is the network form of the URI's numbers (smsto:<number>)
                String messageText = intent.getStringExtra("android.intent.extra.TEXT");
                sendMessageEditText.setText(messageText);
                mConversationId = FgVoIP.getInstance().getFormatter().getNetworkPhone(
                        com.norlerel.android.messaging.model.Conversation.getRecipients(intent.getData()));

                // An empty network form of the URI's numbers returns before anything is loaded, so
                // the list stays on its progress view.
                if(mConversationId.length() == 0){

                    return;
                }
                if (!TextUtils.isEmpty(messageText)) {
                    textPresent = true;
                }
                if (!doSend) {
                    sendMessageEditText.requestFocus();
                    if (showKeyboard) {
                        mShowKeyboardOnResume = true;
                    }
                    else {
                        showKeyboard(sendMessageEditText);
                    }
                }
                // The draft is not loaded on this path, so the text from the VIEW or SENDTO intent
                // is not replaced by a stored draft.
                restoreDraft = false;

            }


        }
        else {
            // With saved state, ACTION_REPLY_SENDER keeps the current mConversationId; any other
            // action restores the id and the list position from the bundle.
            if ("ACTION_REPLY_SENDER".equals(intent.getAction())) {
                // nothing to restore
            }
            else {
                mConversationId = bundle.getString(PARAM_CONVERSATION_ID);
                mShowMessagePosition = bundle.getInt(PARAM_LIST_VIEW_POSITION_ID);
            }
        }

        mSearchString = intent.getStringExtra("EXTRA_SEARCH_STRING");
        mMessageGroupType = intent.getStringExtra("EXTRA_GROUP_TYPE");
        // loadConversation must come first: it sets the header and recipient lists that the draft,
        // the attachment menu and sending all read.
        loadConversation();
        if (restoreDraft) {
            loadDraft();
        }

        // restore any draft
        if (bundle == null && !textPresent && mDraftMessage != null) {
            sendMessageEditText.setText(mDraftMessage.mMessageBody);
        }
        // When called from onActivityCreated the fragment is not yet resumed, so this only sets
        // mUpdateUiDataOnResume, and the first load actually starts in onResume.
        loadData();

        if (doSend) {
            // delay send message until UI has been prepared
            executeSend();
        }

    }

    /**
     * Compares canonical paths against the app's data directory. If that directory is /d/app, then
     * /d/app/files/x is inside it, while /d/app2/x is not, because the prefix check adds a
     * separator.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(mContext.getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If the canonical path cannot be computed, the file is treated as inside the data
            // directory and is therefore rejected.
            return true;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAM_CONVERSATION_ID, mConversationId);
        // Saves the first visible row, or -1 for an empty list; handleIntent restores it into
        // mShowMessagePosition, and processData scrolls there.
        outState.putInt(PARAM_LIST_VIEW_POSITION_ID, mListView.getCount() > 0 ? mListView.getFirstVisiblePosition() : -1);
    }

    public void onPause() {
        super.onPause();
        mActivityRunning = false;
    }

    /**
     * Marks the fragment as running and carries out any UI work that loadData or updateViews
     * deferred while it was paused. It then shows the keyboard if handleIntent asked for that.
     */
    public void onResume()
    {
        super.onResume();
        mActivityRunning = true;

        // A pending data reload replaces the whole adapter, so it makes a pending adapter refresh
        // unnecessary; both flags are cleared either way.
        if (mUpdateUiDataOnResume) {
            updateViews(false, false);
        }
        else if (mUpdateUiAdapterOnResume && mAdapter != null) {
            updateViews(true, true);
        }
        mUpdateUiAdapterOnResume = false;
        mUpdateUiDataOnResume = false;

        if (mShowKeyboardOnResume) {
            mShowKeyboardOnResume = false;
            // The keyboard is shown 500 ms later, on whichever view has focus at that moment.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(null);
                }
            }, 500);
        }
    }

    /**
     * Public hook that saves the draft; it does not itself navigate or consume the back press.
     */
    public void onBackPressed() {
        saveDraft();
    }

    public void onUpNavigationArrowPressed() {
        saveDraft();
        FgVoIP.getInstance().navigateUp(getActivity());
    }

    /**
     * Reads the latest draft from the platform message store when this app is the default
     * messaging app, or from the app's own repository otherwise; the same split applies to every
     * storage call in this class.
     */
    private void loadDraft() {
        if (FgVoIP.getInstance().isDefaultMessagingApp()) {
            mDraftMessage = mMessagesNativeInterface.getLastConversationDraft(mConversationId);
        }
        else {
            mDraftMessage = mMessagesRepositoryInterface.getLastConversationDraft(mConversationId);
        }
    }

    /**
     * Saves the trimmed compose text as the thread's draft and shows a toast when something was
     * saved.
     */
    private void saveDraft() {
        String draft = sendMessageEditText.getText().toString();

        if (draft != null) {
            draft = draft.trim();
        }

        // While a file or location is pending, existing drafts are left as they are and nothing is
        // saved.
        if (mFilePath == null && mGeolocation == null) {
            // Old drafts are deleted first, so a blank or whitespace-only box simply removes them
            // without saving a new one.
            deleteDraft();

            if (!TextUtils.isEmpty(draft)) {
                // The draft record is outgoing, has saved-to-drafts status and the SIP SMS
                // protocol, uses the current time, and puts the conversation id in two slots.
                MessagesData mMsgData = new MessagesData(
                        "",mConversationId,
                        MessagesData.MESSAGE_TYPE_OUTGOING,MessagesData.MESSAGE_STATUS_SAVED_TO_DRAFTS,
                        draft,System.currentTimeMillis(),
                        "",mConversationId,
                        "",MessagesData.MESSAGE_PROTOCOL_SIP_SMS,"",
                        0,0,"",
                        "","",0L,
                        0,0,0L,false,
                        "","",0,"",
                        "1","0","",
                        ""
                );

                if (FgVoIP.getInstance().isDefaultMessagingApp()) {
                    mMessagesNativeInterface.saveMessageData(mMsgData);
                }
                else {
                    mMessagesRepositoryInterface.saveMessageData(mMsgData);
                }

                Toast.makeText(mContext, getResources().getString(R.string.message_saved_draft), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void deleteDraft() {
        if (FgVoIP.getInstance().isDefaultMessagingApp()) {
            mMessagesNativeInterface.deleteDrafts(mConversationId);
        }
        else {
            mMessagesRepositoryInterface.deleteDrafts(mConversationId);
        }
    }

    /**
     * Hides the compose bar and the attachment menu and shows the given string resource in the
     * info view instead; used when the user has left the group chat.
     */
    private void disableMessageSending(int resourceId) {
        View top = mView.findViewById(R.id.top);
        View menu = mView.findViewById(R.id.message_attachment_menu);
        TextView info = (TextView) mView.findViewById(R.id.info_message);
        top.setVisibility(View.GONE);
        menu.setVisibility(View.GONE);
        info.setVisibility(View.VISIBLE);
        info.setText(resourceId);
    }

    /**
     * Re-enabling also collapses the attachment menu, so every loadConversation call leaves the
     * menu closed.
     */
    private void enableMessageSending() {
        View top = mView.findViewById(R.id.top);
        View menu = mView.findViewById(R.id.message_attachment_menu);
        TextView info = (TextView) mView.findViewById(R.id.info_message);
        top.setVisibility(View.VISIBLE);
        menu.setVisibility(View.GONE);
        info.setVisibility(View.GONE);
    }

    /**
     * The click is queued rather than run inline, so it runs after handleIntent or
     * onActivityResult returns and goes through the same empty-message and routing checks as a
     * real tap.
     */
    private void executeSend() {
        // post a click on the send button to the UI thread's queue
        mHandler.post(new Runnable() {
            public void run() {
                onClick(mSendMessage);
            }
        });
    }

    /**
     * Loads the conversation header and recipients, sets the action-bar title and attachment menu,
     * and turns sending on or off. It runs at start-up and again whenever the recipients change.
     */
    private void loadConversation() {

        final ActionBar actionBar = mActivity.getSupportActionBar();

        if (FgVoIP.getInstance().isDefaultMessagingApp()) {
            mConversationHeader = mMessagesNativeInterface.getConversationHeader(mConversationId);
        }
        else {
            mConversationHeader = mMessagesRepositoryInterface.getConversationHeader(mConversationId);
        }

        // The subject becomes the title when present, with two leading spaces; a single
        // recipient's name then replaces it.
        if (mConversationHeader != null && !TextUtils.isEmpty(mConversationHeader.mMessageSubject)) {
            actionBar.setTitle("  " + mConversationHeader.mMessageSubject);
        }

        // loadRecipients has to run before setUpAttachmentMenu and isActiveImGroupChat are used,
        // because they read mRecipientsNumbers and mConversationHeader.
        loadRecipients();

        if (mRecipients.size() == 1) {
            // Requests fresh capabilities for a lone recipient; the answer arrives in
            // onCapabilityUpdate, which rebuilds the attachment menu.
            MingleOptions.getInstance().requestCapabilityUpdate(mContext, mRecipients.get(0).number);

            actionBar.setTitle("  " + mRecipients.get(0).name);
        }

        // setup attach menu items
        setUpAttachmentMenu();

        // check if can send messages in thread
        if (isImGroupChat() && !isActiveImGroupChat()) {
            disableMessageSending(R.string.self_left_from_session);
        }
        else {
            enableMessageSending();
        }
    }

    /**
     * Builds mRecipients from the header, or from the conversation id when there is no header. It
     * fills in names and photos from contacts, then rebuilds the parallel number and name lists
     * and refreshes the drawer.
     */
    private void loadRecipients() {

        if (mConversationHeader == null) {
            mRecipients = MessageRecipients.getRecipients(mConversationId, null, null);
        }
        else {
            mRecipients = MessageRecipients.getRecipients(mConversationHeader);
        }

        for (MessageRecipient r : mRecipients) {
            ContactLookup cl = PhoneNumberLookupUtils.getNameAndAvatarFromPhoneNumber(mContext, r.number);

            // Name fallback: a contact name if found, else the number itself, and if that is
            // empty, the conversation id.
            if (cl.displayName == null) {
                cl.displayName = r.number;
            }
            r.name = cl.displayName;
            r.photo = cl.photo;
            if (r.name == null || r.name.length() == 0) {
                r.name = mConversationId;
            }
        }

        // Sorting comes before the parallel lists are built, so both lists follow the sorted order
        // used in the drawer.
        mRecipients.sortByNameAndNumberAsc();

        mRecipientsNumbers = new ArrayList<String>(mRecipients.size());
        mRecipientsNames = new ArrayList<String>(mRecipients.size());
        for (MessageRecipient r : mRecipients) {
            mRecipientsNumbers.add(r.number);
            mRecipientsNames.add(r.name);
        }

        // Shows a blocking notice for a lone blocked recipient; its OK button calls the activity's
        // onBackPressed.
        checkContactBlocked();

        mRecipientsAdapter.setRecipients(mRecipients, isImGroupChat());

        // A single empty number disables sending; otherwise the button is enabled only if the box
        // already has text, and is left as it was when the box is empty.
        if (mRecipientsNumbers.size() == 1 && mRecipientsNumbers.get(0).length() <= 0) {
            mSendMessage.setEnabled(false);
        } else if (!TextUtils.isEmpty(sendMessageEditText.getText())) {
            mSendMessage.setEnabled(true);
        }
        updateDrawerRecipients();

        View v1=mDrawerView.findViewById(R.id.action_add_users);
        View v2=mDrawerView.findViewById(R.id.action_group_chat_leave);

        // The drawer's add and leave buttons are forced hidden when the RCS feature is off, when
        // the intent's group type is SMS, or, if no group type was given, when the conversation
        // came from a group-SMS pick.
        if(!FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)){
            v1.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
        }if(mMessageGroupType!=null){
            if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                    mMessageGroupType.equals(MessagesData.MESSAGE_GROUP_TYPE_SMS)){
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.GONE);
            }
        }else{
            if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                    mGroupSms != null){
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.GONE);
            }
        }

        if(mMessageGroupType!=null){
            if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                    mMessageGroupType.equals(MessagesData.MESSAGE_GROUP_TYPE_CHAT)){
            }
        }else{
            if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                    mGroupSms == null){
            }
        }

    }

    /**
     * A number counts as RCS-capable with IM plus file transfer, or CPM chat plus CPM file
     * transfer, or CPM standalone alone.
     */
    private boolean isRecipientRcsCapable(String number){
        return (MingleOptions.getInstance().hasRcsImCapability(mContext, number) &&
                MingleOptions.getInstance().hasRcsFtCapability(mContext, number)) ||
                (MingleOptions.getInstance().hasRcsCpmChatCapability(mContext, number) &&
                        MingleOptions.getInstance().hasRcsCpmFtCapability(mContext, number)) ||
                MingleOptions.getInstance().hasRcsCpmStandaloneCapability(mContext, number);
    }

    /**
     * Runs only for exactly one recipient; the dialog cannot be cancelled, so the user has to
     * press OK, which goes back.
     */
    private void checkContactBlocked() {
        if((mRecipientsNumbers != null) && (mRecipientsNumbers.size() == 1) && MingleAccountContact.isContactBlocked(getActivity(),mRecipientsNumbers.get(0))){
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.blocked_info_title))
                    .setMessage(getResources().getString(R.string.blocked_info_message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getActivity().onBackPressed();

                        }})
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }

    }

    /**
     * Wires the attachment menu items and decides which are visible from settings and the
     * recipient's capabilities. It runs from loadConversation and again whenever
     * onCapabilityUpdate reports the lone recipient.
     */
    private void setUpAttachmentMenu() {
        boolean showFileAttach = false;
        boolean showGeolocationAttach = false;

        View menuImageView = mView.findViewById(R.id.attach_image);
        View menuVideoView = mView.findViewById(R.id.attach_video);
        View menuLocationView = mView.findViewById(R.id.attach_location);
        View menuFileView = mView.findViewById(R.id.attach_file);
        View menuContactView = mView.findViewById(R.id.attach_contact);
        View menuEmoticonView = mView.findViewById(R.id.attach_emoticon);
        View menuTextTemplateView = mView.findViewById(R.id.attach_template);
        View menuAudioView = mView.findViewById(R.id.attach_audio);

        menuImageView.setOnClickListener(this);
        menuVideoView.setOnClickListener(this);
        menuLocationView.setOnClickListener(this);
        menuFileView.setOnClickListener(this);
        menuContactView.setOnClickListener(this);
        // The fragment is passed twice, matching the two mapping interfaces it implements, so
        // picks come back through emoticonPosition and selectedString.
        menuEmoticonView.setOnClickListener(new MessageBarCustomClickListenerUtils(getActivity(), this, this));
        menuTextTemplateView.setOnClickListener(new MessageBarCustomClickListenerUtils(getActivity(), this, this));
        menuAudioView.setOnClickListener(this);
        Log.d(TAG, "setUpAttachmentMenu convID: " + mConversationId);
        String conversationIdToCheck;
        // The capability key is the first recipient's normalised id, or the conversation id when
        // there is no usable first number.
        if ((mRecipientsNumbers.size()==0) || (mRecipientsNumbers.get(0)==null) ||  (mRecipientsNumbers.get(0).length()<=0)){
            conversationIdToCheck=mConversationId;
            Log.d(TAG, "setUpAttachmentMenu using COnvID");

        }else{
            conversationIdToCheck=MingleUtils.getNormalisedContactId(mContext, mRecipientsNumbers.get(0));
        }
        // Non-digits are stripped, so a key such as "+12 345" is looked up as "12345".
        String normalisedNumber = MingleUtils.Number.removeNonNumericChars(conversationIdToCheck);

        // find out if attach buttons should be seen
        if (mIsRCSApp && FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)) {
            // File items need RCS in the app type and in resources. After that, a lone recipient
            // qualifies with FT or CPM FT capability plus the matching setting, or with CPM
            // standalone.
            boolean recipientHasFtCaps = (mRecipientsNumbers.size() == 1 && ClientSettingsInterface.Capabilities.getFileTransferEnabled() && MingleOptions.getInstance().hasRcsFtCapability(mContext, normalisedNumber) )||
                    (mRecipientsNumbers.size() == 1 && ClientSettingsInterface.Capabilities.getCpmFtEnabled() && MingleOptions.getInstance().hasRcsCpmFtCapability(mContext, normalisedNumber) );
            recipientHasFtCaps = recipientHasFtCaps ||
                    (mRecipientsNumbers.size() == 1 && ClientSettingsInterface.Capabilities.getCpmStandaloneMsgEnabled() && MingleOptions.getInstance().hasRcsCpmStandaloneCapability(mContext, normalisedNumber));

            recipientHasFtCaps = recipientHasFtCaps || isActiveImGroupChat();
            // The last clause allows files for any lone recipient whenever CPM standalone is
            // enabled, whatever the recipient's capabilities.
            recipientHasFtCaps = recipientHasFtCaps ||
                    (mRecipientsNumbers.size() == 1 && ClientSettingsInterface.Capabilities.getCpmStandaloneMsgEnabled());

            showFileAttach  = recipientHasFtCaps;

            // Location needs a lone recipient with geolocation push capability and pull or pull-FT
            // enabled, or an active group chat.
            boolean recipientHasGeolocPullCaps =
                    (mRecipientsNumbers.size() == 1 &&  MingleOptions.getInstance().hasRcsGeoLocPushCapability(mContext, normalisedNumber)
                            && (ClientSettingsInterface.Capabilities.getGeolocationPullEnabled() || ClientSettingsInterface.Capabilities.getGeolocationPullFtEnabled()));


            showGeolocationAttach = recipientHasGeolocPullCaps  ||  isActiveImGroupChat();
        }

        // Everything is hidden first and then shown as allowed; the emoticon and template items
        // are never touched here.
        menuImageView.setVisibility(View.GONE);
        menuVideoView.setVisibility(View.GONE);
        menuLocationView.setVisibility(View.GONE);
        menuFileView.setVisibility(View.GONE);
        menuContactView.setVisibility(View.GONE);
        menuAudioView.setVisibility(View.GONE);

        if (showFileAttach) {
            menuImageView.setVisibility(View.VISIBLE);
            menuVideoView.setVisibility(View.VISIBLE);
            menuFileView.setVisibility(View.VISIBLE);
            menuContactView.setVisibility(View.VISIBLE);
            menuAudioView.setVisibility(View.VISIBLE);
        }
        if (showGeolocationAttach) {
            menuLocationView.setVisibility(View.VISIBLE);
        }

        // An SMS group type, or a group-SMS pick when no group type was given, hides every
        // attachment item whatever the capabilities are.
        if(mMessageGroupType!=null){
            if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                    mMessageGroupType.equals(MessagesData.MESSAGE_GROUP_TYPE_SMS)){
                menuImageView.setVisibility(View.GONE);
                menuVideoView.setVisibility(View.GONE);
                menuLocationView.setVisibility(View.GONE);
                menuFileView.setVisibility(View.GONE);
                menuContactView.setVisibility(View.GONE);
                menuAudioView.setVisibility(View.GONE);
            }
        }else{
            if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                    mGroupSms != null){
                menuImageView.setVisibility(View.GONE);
                menuVideoView.setVisibility(View.GONE);
                menuLocationView.setVisibility(View.GONE);
                menuFileView.setVisibility(View.GONE);
                menuContactView.setVisibility(View.GONE);
                menuAudioView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Called through the loader, so it marks the thread read and refreshes the SMS notification.
     * It then reads every message id of the thread and turns each non-draft message into a view
     * model. Search-match positions are published through the volatile field rather than returned.
     */
    private List<ConversationViewModel> getData() {

        if (FgVoIP.getInstance().isDefaultMessagingApp()) {
            // Messages are marked read before they are read back, so the built models and the
            // notification service both see them as read.
            mMessagesNativeInterface.markMessagesAsReadForConversation(mConversationId);
        }
        else {
            mMessagesRepositoryInterface.markMessagesAsReadForConversation(mConversationId);
        }


        /*
         * update the SMS notification
         */

        final Intent intent = new Intent(mContext, MessagingService.class);
        intent.setAction("InternalIntents.UpdateSmsNotification");
        mContext.startService(intent);

        List<Integer> messageIds;
        if (FgVoIP.getInstance().isDefaultMessagingApp()) {
            messageIds = mMessagesNativeInterface.getConversationMessageIds(mConversationId);
        }
        else {
            messageIds = mMessagesRepositoryInterface.getConversationMessageIds(mConversationId);
        }


        // Search runs only for a non-empty search string; otherwise searchMatches stays null and
        // no row is flagged.
        List<Integer> searchMatches = null;
        if ((mSearchString != null) && (mSearchString.length() > 0)) {
            if (FgVoIP.getInstance().isDefaultMessagingApp()) {
                searchMatches = mMessagesNativeInterface.getListOfConversationMessagesContainingSearchString(mConversationId, mSearchString);
            }
            else {
                searchMatches = mMessagesRepositoryInterface.getListOfConversationMessagesContainingSearchString(mConversationId, mSearchString);
            }
        }

        List<ConversationViewModel> models = new ArrayList<ConversationViewModel>(messageIds.size());
        List<Integer> searchMatchPositions = new ArrayList<Integer>();

        boolean searchMatch;

        for (int i = 0; i < messageIds.size(); i++) {

            searchMatch = false;
            if (searchMatches != null) {
                if (searchMatches.size() > 0 && searchMatches.contains(messageIds.get(i))) {
                    // Positions recorded here are indices into messageIds, counted before null and
                    // draft messages are dropped from models.
                    searchMatchPositions.add(i);
                    searchMatch = true;
                }
            }

            int uniqueMessageId = messageIds.get(i);
            if (FgVoIP.getInstance().isDefaultMessagingApp()) {
                aMessageData = mMessagesNativeInterface.getMessageDataById(uniqueMessageId);
            }
            else {
                // The repository path uses the spam-excluding lookup, so spam messages return null
                // and are left out; the native path has no such filter.
                aMessageData = mMessagesRepositoryInterface.getMessageDataByIdExcludingSpam(uniqueMessageId);
            }

            if (aMessageData != null) {
                ConversationViewModel p = new ConversationViewModel(mContext, aMessageData, uniqueMessageId, searchMatch);

                // Drafts are skipped, and the target position is the model's index after skipping;
                // for example, if the wanted message is the third kept model, the position is 2.
                if (!p.isThisMessageDraft()) {
                    models.add(p);
                    if(mShowMessageId == uniqueMessageId) {
                        mShowMessagePosition = models.size() - 1;
                    }
                }
            }

        }

        // The volatile field hands the positions to processData on the UI thread.
        mLoadedSearchMatchPositions = searchMatchPositions;
        return models;
    }

    /**
     * Installs a freshly loaded list: it copies the search positions across, rebuilds the adapter
     * over mViewModels and picks the initial scroll position. After it runs, the show-message
     * targets are spent.
     */
    private void processData(List<ConversationViewModel> models)
    {

        mSearchMatchPositions = mLoadedSearchMatchPositions;

        //is the menu visible ?
        mSearchActive = (mSearchMatchPositions.size() > 1);

        //This call will trigger the menu buttons
        mActivity.supportInvalidateOptionsMenu();

        mViewModels.clear();
        mViewModels.addAll(models);
        // A new adapter is created each load, so updateDrawerMessages and the receiver always work
        // with the latest one.
        mAdapter = new ConversationAdapter(mContext, mViewModels, mRecipients, isImGroupChat());
        mListView.setAdapter(mAdapter);

        mListView.setVisibility(View.VISIBLE);
        mListProgress.setVisibility(View.GONE);

        if (mSearchMatchPositions.size() > 0) {
            // With search matches, the first match is selected and the navigation index restarts
            // at 0.
            mListView.setSelection(mSearchMatchPositions.get(0));
            mCurrentSearchMatchIndex = 0;
        }
        else {
            // A restored or requested position, for example 12, is selected directly; -1 falls
            // back to getCount().
            mListView.setSelection(mShowMessagePosition > -1 ? mShowMessagePosition : mListView.getCount()); //view the latest message

        }

        // Resetting the targets means later reloads triggered by broadcasts scroll to the newest
        // message instead of jumping back.
        mShowMessageId = -1;
        mShowMessagePosition = -1;

    }

    /**
     * With updateListAdapter it refreshes the existing adapter, throttled and limited to a visible
     * file-transfer row unless force is set. Without it, it does a full reload through loadData.
     * Work requested while paused is deferred to onResume.
     */
    private void updateViews(boolean updateListAdapter, boolean force) {
        if (updateListAdapter) {
            if (mActivityRunning) {
                long now = System.currentTimeMillis();
                // Example: with the last update at 10000 ms, a call at 10500 is skipped and one at
                // 11001 goes through; force always goes through.
                if (force || mLastAdapterUpdateTime + 1000 < now) { // not more than once per second
                    // Outside of force, notifyDataSetChanged runs only when the file-transfer row
                    // lies within the visible range recorded by the scroll listener.
                    if (force || (mFileTransferPosition >= mFirstVisibleItemInList && mFileTransferPosition <= mLastVisibleItemInList)) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // The timestamp moves on even when the refresh was skipped because the row was
                    // off screen.
                    mLastAdapterUpdateTime = now;

                }
            }
            else {
                mUpdateUiAdapterOnResume = true;
            }
        }
        else {
            loadData();
        }
    }

    /**
     * Steps through mSearchMatchPositions with wrap-around and selects that row. With 3 matches,
     * forward from index 2 goes to 0, and back from 0 goes to 2.
     */
    private void moveToSearchMatchMessage(boolean isForward) {

        if (isForward) { // forward ?
            // increment index
            if (mCurrentSearchMatchIndex == (mSearchMatchPositions.size() - 1)) {
                mCurrentSearchMatchIndex = 0;
            }
            else {
                mCurrentSearchMatchIndex++;// increase list position
            }
        }
        else {
            // decrement index
            if (mCurrentSearchMatchIndex == 0) {
                mCurrentSearchMatchIndex = mSearchMatchPositions.size() - 1;
            }
            else {
                mCurrentSearchMatchIndex--;// decrease list position
            }
        }

        mListView.setSelection(mSearchMatchPositions.get(mCurrentSearchMatchIndex));
    }

    private boolean isAttachmentMenuVisible() {

        return (mAttachmentMenu.getVisibility() == View.VISIBLE);

    }

    /**
     * If the keyboard is up, it is hidden first and the menu opens 300 ms later on a new Handler;
     * otherwise the menu opens at once. Nothing happens if the menu is already open.
     */
    private void showAttachmentMenu(final boolean animate) {
        if (!isAttachmentMenuVisible()) {

            if (mKeyboardVisible) {
                hideKeyboard();

                 new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAttachmentMenuInternal(animate);
                        }
                    }, 300);

            }
            else {
                showAttachmentMenuInternal(animate);
            }


        }
    }

    /**
     * Shows the menu and sets the attach icon's drawable level; with animate, the icon also turns
     * from -180 to 0 degrees about its centre over 150 ms.
     */
    private void showAttachmentMenuInternal(boolean animate) {

        if(animate) {

            // animate menu in
            mAttachmentMenu.setVisibility(View.VISIBLE);
            mAttachButton.getDrawable().setLevel(5000); //rotation angle

            Animation rotation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setDuration(150);
            // fillAfter false lets the view return to its normal transform when the spin ends; the
            // drawable level alone keeps the opened look.
            rotation.setFillAfter(false);
            mAttachButton.startAnimation(rotation);

        }
        else {
            mAttachmentMenu.setVisibility(View.VISIBLE);
            mAttachButton.getDrawable().setLevel(5000);
        }

    }

    /**
     * Collapses the menu if it is open and returns the icon's level to 0, optionally with a 150 ms
     * spin from 180 to 0 degrees.
     */
    private void hideAttachmentMenu(boolean animate) {

        if (isAttachmentMenuVisible()) {

            if(animate) {

                mAttachmentMenu.setVisibility(View.GONE);
                mAttachButton.getDrawable().setLevel(0); //rotation angle

                Animation rotation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotation.setDuration(150);
                rotation.setFillAfter(false);
                rotation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The level is set to 0 again when the spin ends, so the closed look holds
                        // after the animation.
                        mAttachButton.getDrawable().setLevel(0); //rotation angle
                    }
                });

                mAttachButton.startAnimation(rotation);

            }
            else {
                mAttachmentMenu.setVisibility(View.GONE);
                mAttachButton.getDrawable().setLevel(0);
            }

        }
    }

    /**
     * Single click handler for the send, attach and compose views, each attachment item and the
     * drawer buttons, dispatched by view id.
     */
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.message_attach_button) {

            // attach button toggles menu
            if (isAttachmentMenuVisible()) {
                hideAttachmentMenu(true);
            }
            else {
                showAttachmentMenu(true);
            }

        }
        else if (id == R.id.message_send_button) {

            //check whether send button is pressed without any input
            boolean isEmptyMessage = sendMessageEditText.getText().toString().trim().equals("");
            // Whitespace-only text counts as empty; it is refused with an alert only when no file
            // or location is pending.
            if(isEmptyMessage && mFilePath == null && mGeolocation == null){
                NorlerelUtils.showAlert(getString(R.string.emptyMsg), getString(R.string.plzAdd_Msg_Body), mContext);
            }else{

                hideAttachmentMenu(mKeyboardVisible ? false : true);
                if (mKeyboardVisible) {
                    hideKeyboard();
                }

                // The VToW application type uses its own split between cellular and Wi-Fi sending
                // and skips the RCS routing below.
                if (FgVoIP.getInstance().getApplicationType() == FgVoIP.ApplicationType.VToW) {
                    sendMessageVToW(sendMessageEditText.getText().toString());
                }

                else if (ClientSettingsInterface.RcsChatFT.getRcseAdvance() && ClientSettingsInterface.RcsChatFT.getIsCapAlwaysOn().equals("1") && ClientSettingsInterface.RcsChatFT.getImWarnSf().equals("1") &&
                        !isRecipientRcsCapable(mConversationId)){

                    // When the advanced RCS settings require a warning and the conversation id is
                    // not RCS-capable, sending waits for OK; the text is read again at the moment
                    // OK is pressed.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.dialog_warning_title))
                            .setMessage(getResources().getString(R.string.dialog_warn_before_send_message))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    sendMessage(sendMessageEditText.getText().toString());
                                    dialog.cancel();
                                }})
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .show()
                            .setCancelable(false);

                }else {
                    sendMessage(sendMessageEditText.getText().toString());
                }

                // The soft keyboard is dismissed through the compose box's window token on every
                // send attempt, including ones still waiting on a dialog.
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(sendMessageEditText.getWindowToken(), 0);
            }

        }
        else if(id == R.id.message_compose_text) {
            hideAttachmentMenu(mKeyboardVisible ? false : true);
            mKeyboardVisible = true;
            // Tapping the box closes the menu and scrolls to the last message.
            mListView.smoothScrollToPosition(mListView.getCount() - 1);

        }
        else if(id == R.id.attach_image) {

            try {

                // Image, video, audio and file each open the same chooser with integers 0 to 3;
                // the chosen path comes back in onActivityResult as EXTRA_FILE_PATH.
                startActivityForResult(
                        FileChooserActivity.getFileChooserIntent(
                                mContext,
                                0,
                                false
                        ),
                        PICK_IMAGE_FROM_GALLERY
                );
            } catch (android.content.ActivityNotFoundException anfe) {
                Toast.makeText(
                        mContext,
                        R.string.Toast_MessageBarCustomClickListenerUtils_not_find_app_photo,
                        Toast.LENGTH_LONG
                ).show();
            }

        }
        else if(id == R.id.attach_video) {
            try {
                startActivityForResult(
                        FileChooserActivity.getFileChooserIntent(
                                mContext,
                                1,
                                false
                        ),
                        PICK_VIDEO_FROM_GALLERY
                );


            } catch (android.content.ActivityNotFoundException anfe) {
                Toast.makeText(
                        mContext,
                        R.string.Toast_MessageBarCustomClickListenerUtils_not_find_app_video,
                        Toast.LENGTH_LONG
                ).show();
            }
        }
        else if(id == R.id.attach_audio) {

            try {
                startActivityForResult(
                        FileChooserActivity.getFileChooserIntent(
                                mContext,
                                2,
                                false
                        ),
                        PICK_AUDIO_FROM_GALLERY
                );


            }catch (android.content.ActivityNotFoundException anfe){
                Toast.makeText(
                        mContext,
                        R.string.Toast_MessageBarCustomClickListenerUtils_not_find_app_audio,
                        Toast.LENGTH_LONG
                ).show();
            }

        }
        else if(id == R.id.attach_file) {

            try {
                startActivityForResult(
                        FileChooserActivity.getFileChooserIntent(
                                mContext,
                                3,
                                false
                        ),
                        PICK_FILE_FROM_EXPLORER
                );

            } catch (android.content.ActivityNotFoundException anfe) {
                Toast.makeText(
                        mContext,
                        R.string.Toast_MessageBarCustomClickListenerUtils_not_find_file,
                        Toast.LENGTH_LONG
                ).show();
            }

        }
        else if (id == R.id.attach_location) {

            // The location picker is started by class name and gets the conversation and phone
            // number only for a lone recipient; if it cannot be started, nothing is shown.
            try {
                Intent intent = new Intent();
                intent.setClassName(mContext, "com.norlerel.android.rcs.activities.GeolocSelectActivity");
                if (mRecipientsNumbers.size() == 1) {
                    intent.putExtra("EXTRA_CONVERSATION_ID", mConversationId);
                    intent.putExtra("EXTRA_PHONE_NUMBER", mRecipientsNumbers.get(0));
                }

                startActivityForResult(intent, PICK_GEOLOCATION);

            } catch (android.content.ActivityNotFoundException anfe) {

            }

        }
        else if (id == R.id.attach_contact) {

            Intent i = VCardContactChooserActivity.getVCardContactIntent(mContext);

            try {
                startActivityForResult(i, PICK_VCARD_FROM_CONTACTS);
            } catch (android.content.ActivityNotFoundException anfe) {
                Toast.makeText(
                        mContext,
                        R.string.Toast_MessageBarCustomClickListenerUtils_not_find_app_contact,
                        Toast.LENGTH_LONG
                ).show();
            }

        }
        else if (id == R.id.action_group_chat_leave) {

            // Closes the drawer and sends a leave request for this conversation.
            mDrawer.closeDrawers();
            leaveConversation();

        }
        else if (id == R.id.action_add_users) {

            mDrawer.closeDrawers();

            // Opens contact selection flagged for group chat; the picks return under
            // PICK_CONTACTS, where they either extend a one-to-one thread or invite users into a
            // group.
            Intent i = ContactsSelectionActivity.getContactsSelectionIntent(mContext);
            i.putExtra("GROUP_CHAT", "group_chat");
            startActivityForResult(i, PICK_CONTACTS);

        }
        else if (id == R.id.action_show_locations) {

            mDrawer.closeDrawers();
            // This button is enabled only when the adapter has geolocation messages, so mAdapter
            // is set whenever it can be clicked.
            mAdapter.showLocations(null);
        }
    }

    /**
     * Clearing the box triggers afterTextChanged, which also drops any pending file or location;
     * drafts are then deleted because the text has been sent.
     */
    private void onMessageSendRequestInitiated() {

        sendMessageEditText.setText("");

        deleteDraft();
    }

    /**
     * Routes one send by attachment and capability: a file goes as a file transfer, while text or
     * a location goes by IM or by a SIP or legacy SMS broadcast. Nothing is sent while logged out
     * or without a profile name.
     */
    private void sendMessage(String messageBody) {

        // When not logged in, it shows a toast and returns with the text and any pending
        // attachment kept.
        if (!FgVoIP.getInstance().isLoggedToTheServer()) {
            Toast.makeText(mContext, R.string.status_message_not_logged_in, Toast.LENGTH_LONG).show();
            return;
        }
        // contactsToSend is the same list object as mRecipientsNumbers, not a copy.
        final ArrayList<String> contactsToSend = mRecipientsNumbers;
        ArrayList<String> displayNamesOfContacts = mRecipientsNames;

        String mDisplayName = ClientSettingsInterface.Profile.getProfileName();
        // Without a profile name nothing is sent, and a pending location is not cleared.
        if (mDisplayName != null) {

            String mSMSC = ClientSettingsInterface.SMS.getSMSC();
            int mPreferredProtocol = ClientSettingsInterface.SMS.getPreferredProtocol();

            boolean isSendingOneToOneRcsMessage = false;
            // One-to-one IM capability is checked on the normalised, digits-only form of the lone
            // recipient.
            if (contactsToSend.size() == 1) {
                String recipientNumber=MingleUtils.getNormalisedContactId(mContext, contactsToSend.get(0));
                recipientNumber =  MingleUtils.Number.removeNonNumericChars(recipientNumber);
                isSendingOneToOneRcsMessage = MingleOptions.getInstance().hasRcsImCapability(mContext, recipientNumber);
            }
            boolean mIsSendingCpmStandalone;

            // CPM standalone counts as usable when it is enabled and the SIP-messaging fallback
            // feature is off.
            mIsSendingCpmStandalone = ClientSettingsInterface.Capabilities.getCpmStandaloneMsgEnabled() &&
                    !FgVoIP.getInstance().featureUseSIPMessagingAsFallbackMechanism() ? true : false;

            if (mFilePath != null) {

                // The transfer id is the current time in milliseconds, captured before any dialog
                // so the deferred send uses the same value.
                final long uniqueId = System.currentTimeMillis();
                // A final copy is kept because mFilePath is cleared below before the user answers
                // the warning dialog.
                final String filePath = mFilePath;

                if(FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                        ClientSettingsInterface.RcsChatFT.getRcseAdvance()){

                    long size = MingleUtils.getFileSize(mFilePath);
                    String warn_size_ft_rcse = ClientSettingsInterface.RcsChatFT.getFtWarnSize();
                    // Only digits are kept before parsing, so a setting of "500 KB" parses as 500.
                    warn_size_ft_rcse=warn_size_ft_rcse.replaceAll("[^0-9]","");
                    String max_size_ft = ClientSettingsInterface.RcsChatFT.getMaxSizeFt();
                    max_size_ft=max_size_ft.replaceAll("[^0-9]","");
                    long mWarnSizeStart = Long.parseLong(warn_size_ft_rcse);
                    long mMaxSizeEnd = Long.parseLong(max_size_ft);

                    // Example with warn 500 and max 1000: size 700 asks for confirmation, 1200 is
                    // refused, and 100 is sent at once; a warn size of 0 never asks.
                    if(mWarnSizeStart != 0 && size >= mWarnSizeStart && size<=mMaxSizeEnd ){

                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.dialog_warning_title))
                                .setMessage(getResources().getString(R.string.dialog_warn_message))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        InstantMessagingIntents.fileTransferRequest(
                                                mContext,
                                                uniqueId,
                                                mConversationId,
                                                filePath,
                                                contactsToSend,
                                                -1,
                                                0,
                                                ClientSettingsInterface.General.getRequestDisplayReports()
                                        );

                                        dialog.cancel();
                                    }})
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .show()
                                .setCancelable(false);

                    }else if(mMaxSizeEnd != 0 && size > mMaxSizeEnd){

                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.dialog_warning_title))
                                .setMessage(getResources().getString(R.string.dialog_ft_size_exceed_message))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        dialog.cancel();

                                    }})
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show()
                                .setCancelable(false);

                    }else{
                        InstantMessagingIntents.fileTransferRequest(
                                mContext,
                                uniqueId,
                                mConversationId,
                                mFilePath,
                                contactsToSend,
                                -1,
                                0,
                                ClientSettingsInterface.General.getRequestDisplayReports()
                        );
                    }

                }else {

                    InstantMessagingIntents.fileTransferRequest(
                            mContext,
                            uniqueId,
                            mConversationId,
                            mFilePath,
                            contactsToSend,
                            -1,
                            0,
                            ClientSettingsInterface.General.getRequestDisplayReports()
                    );
                }
                // The path is cleared right after the request or dialog, so the same file is not
                // sent twice.
                mFilePath = null;

            }
            else {

                // The SMS side is taken when the lone recipient has no IM capability and
                // standalone is off, when RCS is off, or when chat is not authorised. In every
                // case the always-on capability setting must not be "1".
                if(((!isSendingOneToOneRcsMessage && !mIsSendingCpmStandalone) || !FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)||
                        !isChatAuth()) && !ClientSettingsInterface.RcsChatFT.getIsCapAlwaysOn().equals("1")){


                    // A group chat with any IM mode enabled and chat authorised still goes by IM,
                    // even on the SMS side of the routing.
                    if (mConversationHeader != null && FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                            (ClientSettingsInterface.Capabilities.getImSessionEnabled()||ClientSettingsInterface.Capabilities.getCpmChatEnabled()||
                                    ClientSettingsInterface.Capabilities.getCpmStandaloneMsgEnabled())
                    && isChatAuth()){
                        if (mGeolocation != null) {
                            InstantMessagingIntents.messageSendRequest(
                                    mContext,
                                    mConversationId,
                                    mGeolocation,
                                    contactsToSend,
                                    ClientSettingsInterface.General.getRequestDisplayReports()
                            );

                        }
                        else {
                            InstantMessagingIntents.messageSendRequest(
                                    mContext,
                                    mConversationId,
                                    messageBody,
                                    0,
                                    contactsToSend,
                                    ClientSettingsInterface.General.getRequestDisplayReports()
                            );

                            onMessageSendRequestInitiated();
                        }

                    }
                    else if (mPreferredProtocol == 0 && mGeolocation == null && isSmsFallBack()) {

                        Intent intent = new Intent();

                        intent.setAction("com.mirilor.mobile.android.voip.SendMessageSipSmsReq");
                        intent.putExtra("extra_conversation_id", mConversationId);
                        // The message id is the current time in whole seconds, cast to int.
                        intent.putExtra("extra_unique_message_id", (int) (System.currentTimeMillis() / 1000L));
                        intent.putExtra("extra_message_string", messageBody);
                        intent.putExtra("extra_message_content_type_string", "text/plain;charset=utf-8");
                        intent.putExtra("extra_message_recipients_num", contactsToSend.size());
                        intent.putStringArrayListExtra("extra_message_recipients_numbers_string_array", contactsToSend);
                        intent.putStringArrayListExtra("extra_message_recipients_display_names_string_array", displayNamesOfContacts);

                        mContext.sendBroadcast(intent);

                        onMessageSendRequestInitiated();
                    }
                    else if (mPreferredProtocol == 1 && mGeolocation == null && isSmsFallBack()) {

                        Intent intent = new Intent();
                        intent.setAction("com.mirilor.mobile.android.voip.SendMessageLegacySmsReq");
                        intent.putExtra("extra_service_center", mSMSC);
                        intent.putExtra("extra_conversation_id", mConversationId);
                        intent.putExtra("extra_unique_message_id", (int) (System.currentTimeMillis() / 1000L));
                        intent.putExtra("extra_message_string", messageBody);
                        intent.putExtra("extra_message_recipients_num", contactsToSend.size());
                        intent.putStringArrayListExtra("extra_message_recipients_numbers_string_array", contactsToSend);
                        intent.putStringArrayListExtra("extra_message_recipients_display_names_string_array", displayNamesOfContacts);

                        mContext.sendBroadcast(intent);

                        onMessageSendRequestInitiated();
                    }

                }else {

                    // On the RCS path a pending location wins over the text; only a text send
                    // clears the box and the drafts.
                    if (mGeolocation != null) {
                        InstantMessagingIntents.messageSendRequest(
                                mContext,
                                mConversationId,
                                mGeolocation,
                                contactsToSend,
                                ClientSettingsInterface.General.getRequestDisplayReports()
                        );

                    }
                    else {

                        InstantMessagingIntents.messageSendRequest(
                                mContext,
                                mConversationId,
                                messageBody,
                                0,
                                contactsToSend,
                                ClientSettingsInterface.General.getRequestDisplayReports()
                        );

                        onMessageSendRequestInitiated();

                    }
                }

            }

            // The location is dropped after any attempt on this branch, whether or not a route was
            // taken.
            mGeolocation = null;
        }

    }

    /**
     * Chat is authorised by default; only with the RCS feature and the advanced settings does it
     * depend on the chat-auth setting being "1".
     */
    private boolean isChatAuth() {

        boolean chatAuth = true;
        if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                ClientSettingsInterface.RcsChatFT.getRcseAdvance()) {
            chatAuth = ClientSettingsInterface.RcsChatFT.getChatAuth().equals("1");
        }
        return chatAuth;

    }

    /**
     * SMS fallback is allowed by default, with the same advanced-settings override compared
     * against "1".
     */
    private boolean isSmsFallBack() {

        boolean smsFallback = true;
        if (FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                ClientSettingsInterface.RcsChatFT.getRcseAdvance()) {
            smsFallback=ClientSettingsInterface.RcsChatFT.getSmsFallbackAuth().equals("1");
        }
        return smsFallback;

    }

    /**
     * Called only if the application in VToW version
     */
    private void sendMessageVToW(String messageBody) {

        // The recipient lists and the retry count are rebuilt on every call, so reports from an
        // earlier send no longer match these lists.
        mEmergencyRecipients = new Recipients();
        mRegularRecipients = new Recipients();
        mFailedRecipients = new Recipients();

        mEmergencyMessagesSentCount = 0;
        String numberToSend;
        String displayNameOfNumber;

        for (int i = 0; i < mRecipientsNumbers.size(); i++) {
            numberToSend = mRecipientsNumbers.get(i);
            displayNameOfNumber = mRecipientsNames.get(i);
            // Each number goes to the emergency or the regular list together with its display
            // name, at the same index as in the parallel lists.
            if (FgVoIP.getInstance().isEmergencyNumber(numberToSend)) {
                mEmergencyRecipients.addRecipient(numberToSend, displayNameOfNumber);
            }
            else {
                mRegularRecipients.addRecipient(numberToSend, displayNameOfNumber);
            }
        }

        // Emergency numbers always go over the cellular network, with the retry flag set to true.
        if (mEmergencyRecipients.getRecipientCount() > 0) {
            sendMessageOverCS(mEmergencyRecipients, messageBody, true);
        }

        // Regular numbers go over Wi-Fi when logged in to the server, otherwise over the cellular
        // network with the retry flag false.
        if (mRegularRecipients.getRecipientCount() > 0) {
            if (FgVoIP.getInstance().isLoggedToTheServer()) {
                sendMessageOverWiFi(mRegularRecipients, messageBody);
            }
            else {
                sendMessageOverCS(mRegularRecipients, messageBody, false);
            }
        }
    }

    /**
     * Sends messages to a list of recipients over the cellular network
     */
    private void sendMessageOverCS(Recipients recipients, String messageBody, boolean retryFlagToDefaultSmsApp) {
        Log.i(TAG, "Sending SMS over Cellular network");
        // Sends one SmsManager text per recipient, each with its own sent and delivery
        // PendingIntent carrying the number, text, name and retry flag.
        SmsManager smsManager = SmsManager.getDefault();
        Intent sentIntent;
        Intent deliveryIntent;
        for (int i = 0; i < recipients.getRecipientCount(); i++) {
            String numberToSend = recipients.getRecipientNumbers().get(i);
            String displayNameOfNumber = recipients.getRecipientNames().get(i);
            sentIntent = new Intent("com.norlerel.android.ActionSmsSendingResult");
            sentIntent.putExtra("EXTRA_PHONE_NUMBER", numberToSend);
            sentIntent.putExtra("EXTRA_MESSAGE", messageBody);
            sentIntent.putExtra("EXTRA_DISPLAY_NAME", displayNameOfNumber);
            sentIntent.putExtra("EXTRA_RETRY_OVER_WIFI", retryFlagToDefaultSmsApp);
            // The sent intent uses the current request code, and the delivery intent uses the same
            // code before the increment. The two actions differ, so the pair stays distinct, and
            // the next recipient gets a new code.
            PendingIntent pi_sent = PendingIntent.getBroadcast(mContext, mSmsRequestCode, sentIntent, android.app.PendingIntent.FLAG_ONE_SHOT);

            deliveryIntent = new Intent("com.norlerel.android.ActionSmsDeliveryResult");
            deliveryIntent.putExtra("EXTRA_PHONE_NUMBER", numberToSend);
            deliveryIntent.putExtra("EXTRA_MESSAGE", messageBody);
            deliveryIntent.putExtra("EXTRA_DISPLAY_NAME", displayNameOfNumber);
            deliveryIntent.putExtra("EXTRA_RETRY_OVER_WIFI", retryFlagToDefaultSmsApp);
            PendingIntent pi_delivered = PendingIntent.getBroadcast(mContext, mSmsRequestCode++, deliveryIntent, android.app.PendingIntent.FLAG_ONE_SHOT);
            smsManager.sendTextMessage(numberToSend, null, messageBody, pi_sent, pi_delivered);
            Log.i(TAG, "Sent sms '" + messageBody + "' to "+numberToSend);
            // The box is cleared inside the loop, once per recipient, which has the same effect as
            // clearing it once.
            sendMessageEditText.setText("");
        }
    }

    /**
     * Sends messages to a list of recipients over Wi-Fi
     */
    private void sendMessageOverWiFi(Recipients recipients, String messageBody) {

        // Broadcasts a SIP SMS request for protocol 0 or a legacy SMS request for protocol 1 to
        // the given recipients, then clears the box. It sends nothing without a profile name or
        // for any other protocol value.
        String mDisplayName = ClientSettingsInterface.Profile.getProfileName();
        if (mDisplayName != null) {
            String mSMSC = ClientSettingsInterface.SMS.getSMSC();
            int mPreferredProtocol = ClientSettingsInterface.SMS.getPreferredProtocol();

            if (mPreferredProtocol == 0) {
                Log.i(TAG, "Sending SIP message over Wifi network");
                Intent intent = new Intent();
                intent.setAction("com.mirilor.mobile.android.voip.SendMessageSipSmsReq");
                intent.putExtra("extra_conversation_id",  mConversationId);
                intent.putExtra("extra_unique_message_id",  (int)(System.currentTimeMillis() / 1000L));
                intent.putExtra("extra_message_string",  messageBody);
                intent.putExtra("extra_message_content_type_string", "text/plain;charset=utf-8");
                intent.putExtra("extra_message_recipients_num", recipients.getRecipientCount());
                intent.putStringArrayListExtra("extra_message_recipients_numbers_string_array", recipients.getRecipientNumbers());
                intent.putStringArrayListExtra("extra_message_recipients_display_names_string_array", recipients.getRecipientNames());
                mContext.sendBroadcast(intent);
                sendMessageEditText.setText("");

            }
            else if (mPreferredProtocol == 1) {
                Log.i(TAG, "Sending SIP SMS over Wifi network");
                Intent intent = new Intent();
                intent.setAction("com.mirilor.mobile.android.voip.SendMessageLegacySmsReq");
                intent.putExtra("extra_service_center",  mSMSC);
                intent.putExtra("extra_conversation_id",  mConversationId);
                intent.putExtra("extra_unique_message_id",  (int)(System.currentTimeMillis() / 1000L));
                intent.putExtra("extra_message_string",  messageBody);
                intent.putExtra("extra_message_recipients_num", recipients.getRecipientCount());
                intent.putStringArrayListExtra("extra_message_recipients_numbers_string_array", recipients.getRecipientNumbers());
                intent.putStringArrayListExtra("extra_message_recipients_display_names_string_array", recipients.getRecipientNames());
                mContext.sendBroadcast(intent);
                sendMessageEditText.setText("");
            }
        }
    }

    /**
     * Handles one ActionSendSMSOverWiFi report. Every report raises the count, and only reports
     * with the flag set add the number to the failed list. The two counts are equal exactly when
     * every report so far carried the flag, and each time they are equal the failed list is sent
     * over Wi-Fi.
     */
    private void addNumberToRetryList(boolean sentSms, String numberToSend, String displayName, String messageBody) {
        mEmergencyMessagesSentCount++;

        if (sentSms) {
            mFailedRecipients.addRecipient(numberToSend, displayName);
        }
        // send all current failed recipients queue, once all messages have been attempted
        if (mEmergencyMessagesSentCount == mFailedRecipients.getRecipientCount()) {

            sendMessageOverWiFi(mFailedRecipients, messageBody);

        }

    }

    /**
     * Linear search by message id, returning null when the id is not in the list. As a side
     * effect, it records the index of a matching file-transfer row for updateViews.
     */
    private ConversationViewModel getViewModel(int messageId) {

        ConversationViewModel model;

        for (int i = 0; i < mViewModels.size(); i++) {
            model = mViewModels.get(i);
            if (model.getUniqueMessageId() == messageId) {

                if (model.isFileTransferMessage()) {
                    mFileTransferPosition = i;
                }

                return model;

            }
        }
        return null;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Re-evaluates the send button, pending attachments, the composing notification and the length
     * counter after every edit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The button is disabled while recipients are unknown or the only number is empty;
        // otherwise it is enabled before the empty-text check below.
        if (mRecipientsNumbers == null || (mRecipientsNumbers.size() == 1 && mRecipientsNumbers.get(0).length() <= 0)) {
            mSendMessage.setEnabled(false);
        }
        else {
            mSendMessage.setEnabled(true);
        }

        // An empty box also drops any pending file or location, so clearing the text cancels an
        // attachment send.
        if (TextUtils.isEmpty(s)) {

            mFilePath = null;
            mGeolocation = null;
            mSendMessage.setEnabled(false);
        }
        else if ((mFilePath == null) && (mGeolocation == null)) {
            // The composing notification is sent only for typed text with no attachment pending;
            // userIsComposing spaces these out.
            userIsComposing();
        }
        String contactIdToCheck = MingleUtils.getNormalisedContactId(mContext, mConversationId);
        String normalisedNumber = MingleUtils.Number.removeNonNumericChars(contactIdToCheck);

        // Counter choice: RCS without advanced settings and a capable recipient hides the counter.
        // Advanced settings use the group or one-to-one chat limit, and anything else uses the SMS
        // counter.
        if(FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                !ClientSettingsInterface.RcsChatFT.getRcseAdvance() && isRecipientRcsCapable(normalisedNumber)){
            messageCounter.setVisibility(View.GONE);
        }else if(FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                ClientSettingsInterface.RcsChatFT.getRcseAdvance() && MingleUtils.isRcsCapable() && isImGroupChat()) {

            // The group limit comes from settings as a string and is parsed to an int for the
            // length filter.
            int char_max_size_adhoc_group_chat = Integer.parseInt(ClientSettingsInterface.RcsChatFT.getCharMaxSize1ToMGroupChat());
            setCounterTextChat(char_max_size_adhoc_group_chat );

        }else if(FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature)&&
                ClientSettingsInterface.RcsChatFT.getRcseAdvance() && MingleUtils.isRcsCapable() && !isImGroupChat() && isRecipientRcsCapable(normalisedNumber)) {

            int char_max_size_chat = Integer.parseInt(ClientSettingsInterface.RcsChatFT.getCharMaxSize1To1GroupChat());
            setCounterTextChat(char_max_size_chat);

        }else{

            setCounterTextSms();
        }
    }

    /**
     * Takes the result of a picker or a contact selection, stores the picked file or location, and
     * auto-sends when one is present. Request code 2 results are only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

        // The path is cleared up front so a cancelled or failed pick cannot resend a path from
        // before; a pending location is not cleared here.
        mFilePath = null;

        if (requestCode == PICK_IMAGE_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {

                mFilePath = data.getStringExtra("EXTRA_FILE_PATH");

                if (mFilePath == null) {
                    MMLogger.logError(TAG, "onActivityResult PICK_IMAGE_FROM_GALLERY - no file: data = " + data);
                    Toast.makeText(
                            mContext,
                            R.string.Toast_conversationActivity_no_photo,
                            Toast.LENGTH_LONG
                    ).show();
                }

            }
        }
        else if (requestCode == PICK_VIDEO_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {

                mFilePath = data.getStringExtra("EXTRA_FILE_PATH");

                if (mFilePath == null) {
                    MMLogger.logError(TAG, "onActivityResult PICK_VIDEO_FROM_GALLERY - no file: data = " + data);
                    Toast.makeText(
                            mContext,
                            R.string.Toast_conversationActivity_no_video,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
        else if (requestCode == PICK_AUDIO_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {

                mFilePath = data.getStringExtra("EXTRA_FILE_PATH");

                if (mFilePath == null) {
                    MMLogger.logError(TAG, "onActivityResult PICK_AUDIO_FROM_GALLERY - no file: data = " + data);
                    Toast.makeText(
                            mContext,
                            R.string.Toast_conversationActivity_no_audio,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
        else if (requestCode == PICK_FILE_FROM_EXPLORER) {
            if (resultCode == Activity.RESULT_OK) {

                mFilePath = data.getStringExtra("EXTRA_FILE_PATH");

                if (mFilePath == null) {
                    MMLogger.logError(TAG, "onActivityResult PICK_FILE_FROM_EXPLORER - no file: data = " + data);
                    Toast.makeText(
                            mContext,
                            R.string.Toast_conversationActivity_no_file,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
        else if (requestCode == PICK_GEOLOCATION) {
            if (resultCode == Activity.RESULT_OK) {

                mGeolocation = data.getParcelableExtra("EXTRA_GEOLOCATION");
                boolean pullResultSelected = data.getBooleanExtra("EXTRA_RESULT_PULL_SELECTED", false);

                // handle geolocation PULL request
                if (mGeolocation == null && pullResultSelected) {
                    final long uniqueId = System.currentTimeMillis();
                    InstantMessagingIntents.geolocationPullRequest(
                            mContext,
                            uniqueId,
                            mConversationId,
                            mRecipientsNumbers.get(0)
                    );
                }
            }
        }
        else if (requestCode == PICK_VCARD_FROM_CONTACTS) {
            if (resultCode == Activity.RESULT_OK) {


                mFilePath = data.getStringExtra("EXTRA_FILE_PATH");

                if (mFilePath == null) {
                    MMLogger.logError(TAG, "onActivityResult PICK_VCARD_FROM_CONTACTS - no file: data = " + data);
                    Toast.makeText(
                            mContext,
                            R.string.Toast_conversationActivity_no_file,
                            Toast.LENGTH_LONG
                    ).show();
                }

            }
        }
        else if (requestCode == 2) {
            if (resultCode == 2000) {
                // not provisioned

                MMLogger.logInfo("CoversationActivity", "START_CALL_NOT_PROVISIONED");

            }
            else if (resultCode == 2001) {

                MMLogger.logInfo("CoversationActivity", "START_CALL_RESULTS_FAILED");

            }
            else if (resultCode == 2002) {

                MMLogger.logInfo("CoversationActivity", "START_CALL_RESULTS_SUCCESS");

            }
        }
        else if (requestCode == PICK_CONTACTS) {
            if (resultCode == Activity.RESULT_OK) {

                // Picked numbers are invited into an existing group chat, or extend a one-to-one
                // thread into a new group.
                ArrayList<String> numbers =
                        data.getStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS");
                if (isImGroupChat()) {
                    // add recipients to group chat
                    inviteUsersToGroupChat(numbers);
                }
                else if (mRecipientsNumbers.size() == 1) {

                    extend1to1IntoGroupChat(numbers);

                }

            }
        }

        // Any file or location now pending is sent through the queued click, after the attachment
        // menu closes.
        boolean doSend = (mFilePath != null);

        if (!doSend) {
            doSend = (mGeolocation != null);
        }
        hideAttachmentMenu(true);
        if (doSend) {
            // delay send message until UI has been prepared
            executeSend();
        }
    }

    /**
     * Returns true only when the back key closed the attachment menu; otherwise it just marks the
     * keyboard as hidden and leaves the key unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAttachmentMenuVisible()) {
                hideAttachmentMenu(mKeyboardVisible ? false : true);
                handled = true;
            }
            else {
                if (mKeyboardVisible) {
                    mKeyboardVisible = false;
                }
            }
        }
        return handled;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.conversation_menu, menu);
    }

    /**
     * Hides the search arrows while the drawer is open and shows the call items for a lone
     * recipient when the config flag allows it. This method never hides the call items.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // hide menu items if drawer open
        boolean isDrawerOpen = mDrawer.isDrawerOpen(mDrawerView);

        MenuItem menuSearchBackward = menu.findItem(R.id.menu_message_back);
        MenuItem menuSearchForward = menu.findItem(R.id.menu_message_forward);

        if (menuSearchBackward != null && menuSearchForward != null && mSearchActive) {
            menuSearchBackward.setVisible(!isDrawerOpen);
            menuSearchForward.setVisible(!isDrawerOpen);
        }

        MenuItem menuCall = menu.findItem(R.id.menu_message_call_audio);
        MenuItem menuVideoCall = menu.findItem(R.id.menu_message_call_video);
        if (FgVoIP.getInstance().getConfigResourceAsBoolean(R.bool.enable_audio_video_call_option_in_composing_windows)
                && mRecipients != null && mRecipients.size() == 1) {
            menuCall.setVisible(true);
            // Video call is shown only when the lone recipient has the RCS video-call capability.
            if (MingleOptions.getInstance().hasRcsVideoCallCapability(mContext, mRecipientsNumbers.get(0))) {
                menuVideoCall.setVisible(true);
            }
        }
    }

    /**
     * Handles up navigation, the recipient drawer, search stepping and calls; items not handled
     * here, and an info tap with an invalid number, go to super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {

            onUpNavigationArrowPressed();
            return true;

        }
        else if (id == R.id.menu_info_drawer) {
            // The drawer toggles only when the first number is valid; otherwise a toast is shown
            // and the item falls through to super.
            if((mRecipientsNumbers.size() > 0) && MingleUtils.Number.isValidNumber(mRecipientsNumbers.get(0))) {
                // show right side drawer
                if(!mDrawer.isDrawerOpen(mDrawerView)) {
                    mDrawer.openDrawer(mDrawerView);
                }
                else {
                    mDrawer.closeDrawers();
                }
                return true;
            } else {
                Toast.makeText(getActivity(), "Not a valid number", Toast.LENGTH_SHORT).show();
            }

        }
        else if (id == R.id.menu_message_back) {

            moveToSearchMatchMessage(false);
            return true;

        }
        else if (id == R.id.menu_message_forward) {

            moveToSearchMatchMessage(true);
            return true;

        } else if (id == R.id.menu_message_call_audio) {
            // Audio calls check the number's validity first, while the video call below uses the
            // first number without that check.
            if(MingleUtils.Number.isValidNumber(mRecipientsNumbers.get(0))) {
                FgVoIP.getInstance().initiateTheCall(mRecipientsNumbers.get(0));
            } else {
                Toast.makeText(getActivity(), "Not a valid number", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.menu_message_call_video) {
                FgVoIP.getInstance().initiateVideoCall(mRecipientsNumbers.get(0));
                return true;
            }


        // pass it back
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard from the focused view; with no focused view nothing changes, and
     * mKeyboardVisible stays as it was.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();

        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mKeyboardVisible = false;
        }
    }

    /**
     * Shows the keyboard on the given view, or on the focused view when null, and marks it visible
     * without waiting for confirmation.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = (view == null ? getActivity().getCurrentFocus() : view);

        imm.showSoftInput(v, 0);
        mKeyboardVisible = true;
    }

    /**
     * Appends the picked emoticon shortcut, with a space before it only when the box already has
     * text; for example, the box "hi" becomes "hi" followed by a space and the shortcut.
     */
    @Override
    public void emoticonPosition(int position) {
        if (sendMessageEditText.getText().toString().length() > 0) {
            sendMessageEditText.append(" " + emoticonString[position]);
        } else {
            sendMessageEditText.append(emoticonString[position]);
        }
    }

    /**
     * Undoes the receiver and capability-listener registrations made in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(mMessageIntentsReceiver);
        MingleOptions.getInstance().removeCapabilityUpdateListener(mContext, this);
    }

    /**
     * Appends the chosen template, always with a leading space, and ignores positions beyond the
     * template array.
     */
    @Override
    public void selectedString(int position) {
        if (position < textTemplatesString.length) {
            sendMessageEditText.append(" " + textTemplatesString[position]);
        }
    }

    /**
     * Opens a regular file with a VIEW intent, using a MIME type worked out from its name; any
     * failure to start is logged and reported with a toast.
     */
    public void viewFile(File file) {
        if (file != null && file.isFile()) {
            String mimeType = NorlerelUtils.getFileMimeContentType(file.getName());
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "viewFile " + file + " of type " + mimeType, e);
                Toast.makeText(mContext, R.string.Toast_fileViewNotAvailablee, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Dispatches the registered broadcasts. Send responses and thread refreshes reload everything,
     * while message changes update one model. Deletions drop a row, recipient changes reload the
     * conversation, composing events feed the tracker, and retry reports go to
     * addNumberToRetryList.
     */
    private class SendMessageIntentsReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent i) {
            boolean updateListAdapter = true;
            boolean forceUiUpdate = false;
            if (i != null) {
                if (i.getAction() != null) {
                    if ("com.mirilor.mobile.android.voip.SendMessageSipSmsResp".equals(i.getAction()) || "com.mirilor.mobile.android.voip.RefreshMessagingThread".equals(i.getAction())) {

                        loadData();

                    }
                    else if ("com.norlerel.android.rcs.im.ACTION_MESSAGE_CHANGED".equals(i.getAction())) {

                        String ci = i.getStringExtra("EXTRA_CONVERSATION_ID");
                        // A change without a conversation id is treated as possibly belonging to
                        // this thread.
                        if (ci == null || (mConversationId.equals(ci))) {

                            int messageId = i.getIntExtra("EXTRA_MESSAGE_ID", -1);
                            ConversationViewModel model = getViewModel(messageId);
                            if (model != null) {

                                // update model
                                MessagesData msg;
                                if (FgVoIP.getInstance().isDefaultMessagingApp()) {
                                    msg = mMessagesNativeInterface.getMessageDataById(model.getUniqueMessageId());
                                }
                                else {
                                    msg = mMessagesRepositoryInterface.getMessageDataById(model.getUniqueMessageId());
                                }
                                if (msg != null) {
                                    model.updateMessagesData(msg);

                                    // A status extra overrides the stored status and forces the
                                    // adapter refresh past the throttle.
                                    if (i.hasExtra("EXTRA_MESSAGE_STATUS")) {
                                        model.setMessageStatus(i.getIntExtra("EXTRA_MESSAGE_STATUS", msg.mMessageStatus));
                                        forceUiUpdate = true;
                                    }
                                }

                            }
                            else {

                                // message not shown in the list: clear the sender's composing state
                                if (messageId > -1) {
                                    if (mConversationId != null) {
                                        MessagesData msg;
                                        if (FgVoIP.getInstance().isDefaultMessagingApp()) {
                                            msg = mMessagesNativeInterface.getMessageDataById(messageId);
                                        }
                                        else {
                                            msg = mMessagesRepositoryInterface.getMessageDataById(messageId);
                                        }
                                        if ((msg != null) && (msg.mMessageType == MessagesData.MESSAGE_TYPE_INCOMING) &&
                                                (msg.mMessageStatus == MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD)) {
                                            recipientSentMessage(msg.mCorrespondentPhoneNumber);
                                        }
                                    }
                                }

                                // A change to a message not in the list turns the update into a
                                // full reload rather than an adapter refresh.
                                updateListAdapter = false;
                            }

                            // Trace: unknown message with an id gives updateViews(false, …), so
                            // loadData runs; unknown message without an id does nothing; a known
                            // message refreshes the adapter.
                            if ((ci != null) || updateListAdapter) {
                                updateViews(updateListAdapter, forceUiUpdate);
                            }
                        }
                    }
                    else if ("com.norlerel.android.rcs.im.ACTION_MESSAGE_DELETED".equals(i.getAction())) {
                        // Deletions carry no conversation check; a message id not in the list is
                        // simply ignored.
                        int messageId = i.getIntExtra("EXTRA_MESSAGE_ID", -1);

                        ConversationViewModel model = getViewModel(messageId);
                        if (model != null) {
                            mViewModels.remove(model);
                            mAdapter.remove(model);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    else if ("com.norlerel.android.rcs.im.ACTION_RECIPIENTS_CHANGE".equals(i.getAction())) {

                        String ci = i.getStringExtra("EXTRA_CONVERSATION_ID");
                        // A recipient change for this thread reloads the header and recipients on
                        // the handler.
                        if (mConversationId.equals(ci)) {
                            mHandler.post(handleLoadConversation);
                        }
                    }
                    else if ("com.norlerel.android.rcs.im.ACTION_RECIPIENT_COMPOSING".equals(i.getAction())) {

                        String ci = i.getStringExtra("EXTRA_CONVERSATION_ID");
                        if (mConversationId.equals(ci) && mRecipients != null) {

                            // refresh
                            if (mIsComposingIndicator != null) {
                                recipientIsComposing(i.getStringExtra("EXTRA_RECIPIENT_NUMBER"));
                            }
                        }

                    } else if ("ActionSendSMSOverWiFi".equals(i.getAction())) {

                        // A report carrying the retry flag adds the number to the failed list in
                        // addNumberToRetryList.
                        String phoneNumberToSend = i.getStringExtra("EXTRA_PHONE_NUMBER");
                        String messageBody = i.getStringExtra("EXTRA_MESSAGE");
                        String displayNameOfNumber = i.getStringExtra("EXTRA_DISPLAY_NAME");
                        boolean sentSms = i.getBooleanExtra("EXTRA_RETRY_OVER_WIFI", false);

                        addNumberToRetryList(sentSms, phoneNumberToSend, displayNameOfNumber, messageBody);
                    }
                }
            }
        }
    }

    private void leaveConversation() {
        InstantMessagingIntents.leaveConversation(mContext, mConversationId);
    }

    /**
     * Removes the first exact match of the logged-in user id from the list; nothing is removed for
     * a null or empty list or an empty user id.
     */
    private void removeOurNumber(ArrayList<String> numbers)	{

        String ourNumber = FgVoIP.getInstance().getLoggedInUserId();

        if (numbers != null && !numbers.isEmpty() && !TextUtils.isEmpty(ourNumber)) {
            numbers.remove(ourNumber);
        }
    }

    /**
     * Only an open, active group chat accepts invitations. The database is updated before the
     * reload is posted so that the reload sees the new members; the invitation request is sent
     * after that.
     */
    private void inviteUsersToGroupChat(ArrayList<String> numbers) {

        if(!isImGroupChatClosedForNewUsers() && isActiveImGroupChat()) {

            removeOurNumber(numbers);

            if (numbers == null || numbers.isEmpty()) {
                // none selected or remaining
                Toast.makeText(mContext, "No new recipients selected", Toast.LENGTH_LONG).show();
            }
            else {

                // update DB
                if (FgVoIP.getInstance().isDefaultMessagingApp()) {
                    mMessagesNativeInterface.addUsersToGroupChat(mConversationHeader, numbers);
                }
                else {
                    mMessagesRepositoryInterface.addUsersToGroupChat(mConversationHeader, numbers);
                }

                // reload the conversation and its recipients
                mHandler.post(handleLoadConversation);

                // invite the new users
                InstantMessagingIntents.extendConversation(mContext, mConversationId, numbers);

            }

        }
    }

    /**
     * Turns a one-to-one thread into a new group chat with the picked numbers plus the current
     * recipient. On success it opens the new conversation and finishes this activity.
     */
    private void extend1to1IntoGroupChat(ArrayList<String> numbers) {

        if (mRecipientsNumbers.size() == 1) {

            removeOurNumber(numbers);

            if (numbers == null || numbers.isEmpty()) {
                // none selected or remaining
                Toast.makeText(mContext, "No new recipients selected", Toast.LENGTH_LONG).show();
            }
            else {

                numbers.add(mRecipientsNumbers.get(0));
                MessageRecipients recipients = MessageRecipients.getRecipients(
                        numbers,
                        null,
                        null);

                // Fewer than two recipients after merging means nothing new was picked, so no
                // group is created.
                if (recipients.size() <= 1) {
                    Toast.makeText(mContext, "No new recipients selected", Toast.LENGTH_LONG).show();
                }
                else {

                    // copy known names from the current recipients
                    recipients.addNamesFrom(mRecipients, false);

                    // create group chat
                    String conversationId = null;
                    if (FgVoIP.getInstance().isDefaultMessagingApp()) {
                        conversationId = mMessagesNativeInterface.createGroupChat(
                                null,
                                null,
                                recipients,
                                null,
                                false);
                    }
                    else {
                        conversationId = mMessagesRepositoryInterface.createGroupChat(
                                null,
                                null,
                                recipients,
                                null,
                                false,
                                0,
                                "3");
                    }

                    // open new group conversation if created
                    if (conversationId != null) {

                        // The new conversation opens in a fresh activity, and this one finishes.
                        ConversationActivity.openConversation(mContext, conversationId);
                        getActivity().finish();

                    }

                }

            }

        }

    }


    /**
     * Any loaded header marks the thread as an IM group chat; one-to-one threads have none.
     */
    private boolean isImGroupChat() {
        return mConversationHeader != null;
    }

    /**
     * Active means the header exists and its status is not the closed-conversation status.
     */
    private boolean isActiveImGroupChat() {
        return mConversationHeader != null && mConversationHeader.mMessageStatus != MessagesData.MESSAGE_STATUS_CONVERSATION_CLOSED;
    }

    /**
     * Separate from the active check: a header can still be active while its closed flag refuses
     * new users.
     */
    private boolean isImGroupChatClosedForNewUsers() {
        return mConversationHeader != null && mConversationHeader.mConversationClosed;
    }

    /**
     * Rebuilds the attachment menu when the updated number equals the lone recipient's digits-only
     * key; updates for other numbers, or for group threads, are ignored.
     */
    public void onCapabilityUpdate(String number) {
        String contactIdToCheck;
        if ((mRecipientsNumbers == null) || (mRecipientsNumbers.size()==0) || (mRecipientsNumbers.get(0)==null) ||  (mRecipientsNumbers.get(0).length()<=0)){
            contactIdToCheck=mConversationId;
            Log.d(TAG, "OnCapabilityUpdate using COnvID");

        }else{
            contactIdToCheck=MingleUtils.getNormalisedContactId(mContext, mRecipientsNumbers.get(0));
        }
        String normalisedNumber = MingleUtils.Number.removeNonNumericChars(contactIdToCheck);

        if (mRecipientsNumbers != null && mRecipientsNumbers.size() == 1) {

            if (number != null && number.equals(normalisedNumber)) {

                setUpAttachmentMenu();

            }

        }
    }

    /**
     * Sends a composing notification at most once every 5000 ms; for example, with the last one
     * sent at 1000 ms, edits before 6001 ms send nothing.
     */
    private void userIsComposing() {

        long now = System.currentTimeMillis();
        if (mLastIsComposingSentTime + 5000 < now) {
            InstantMessagingIntents.messageComposingSend(mContext, mConversationId);
            mLastIsComposingSentTime = now;
        }
    }

    /**
     * Slides the typing indicator out and, with animate, scrolls the list back by its height,
     * clamped when the last row is visible.
     */
    private void removeIsComposingIndicator(boolean animate) {
        if (mIsComposingIndicator.getVisibility() != View.GONE) {

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_down);
            animation.setDuration(300);
            mIsComposingIndicator.setAnimation(animation);

            mIsComposingIndicator.setVisibility(View.GONE);

            if (animate) {
                int removeOffset = mIsComposingIndicator.getHeight();

                int scrollOffset = removeOffset;
                int firstVisiblePosition = mListView.getFirstVisiblePosition();
                int lastVisiblePosition = firstVisiblePosition + mListView.getChildCount();
                int itemCount = mListView.getCount();
                // When the last row is visible, the scroll is limited to how far that row
                // overhangs the list; for example, a 40-pixel indicator with a 25-pixel overhang
                // scrolls back 25.
                if (lastVisiblePosition == itemCount) { // is last item visible?
                    int heightOfLastView = mListView.getChildAt(mListView.getChildCount() - 1) != null ?
                            mListView.getChildAt(mListView.getChildCount() - 1).getBottom() - mListView.getHeight() : scrollOffset;
                    if (scrollOffset > heightOfLastView) {
                        scrollOffset = heightOfLastView;
                    }
                }

                mListView.smoothScrollBy(-scrollOffset, 100);

            }

        }
    }

    /**
     * Updates the indicator text; if it was not visible, it slides the indicator in and then
     * scrolls the list up by its height.
     */
    private void showIsComposingIndicator(String text) {

        // update text
        mIsComposingIndicator.setText(text);

        if (mIsComposingIndicator.getVisibility() != View.VISIBLE) {
            // update text
            mIsComposingIndicator.setText(text);

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_up);
            animation.setDuration(300);
            mIsComposingIndicator.setAnimation(animation);

            mIsComposingIndicator.setVisibility(View.VISIBLE);


			/*
			 * scroll the list up by the indicator's height
			 */

            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // The height is read in a post delayed by 30 ms, rather than at once, and the
                    // list scrolls by it over 50 ms.
                    int newOffset = mIsComposingIndicator.getHeight();
                    mListView.smoothScrollBy(newOffset, 50);
                }
            }, 30);

        }
    }

    /**
     * Forwards the composing event to the tracker, which reports changes through
     * onIsComposingActivesChange.
     */
    private void recipientIsComposing(String number) {
        mIsComposingTracker.recipientIsComposing(number, 8);
    }

    /**
     * A newly received unread message from a number ends that number's composing state in the
     * tracker.
     */
    private void recipientSentMessage(String number)
    {
        mIsComposingTracker.recipientIsNotComposing(number);
    }

    /**
     * Builds the "typing" line from the active numbers, shown as names where known. For example,
     * five active numbers give "A, B, C and 2 more are typing ...", and zero hides the indicator.
     */
    public void onIsComposingActivesChange(int count) {

        if (count == 0) {
            removeIsComposingIndicator(true);
        }
        else {
            String composingNumbers[] = mIsComposingTracker.getActiveNumbers();

            if (composingNumbers == null || composingNumbers.length == 0) {
                removeIsComposingIndicator(true);
            }
            else {

                // get recipient names
                MessageRecipient r;
                for (int i = 0; i < composingNumbers.length; i++) {
                    r = mRecipients.getForNumber(composingNumbers[i]);

                    if (r != null && r.name != null) {
                        composingNumbers[i] = r.name;
                    }
                }

                // show names of contacts
                String text = null;
                if (composingNumbers.length == 1) {
                    text = composingNumbers[0] + " is typing ...";
                }
                else if (composingNumbers.length == 2) {
                    text = composingNumbers[0] + " and " + composingNumbers[1] + " are typing ...";
                }
                else if (composingNumbers.length == 3) {
                    text = composingNumbers[0] + ", " + composingNumbers[1] + " and " + composingNumbers[2] + " are typing ...";
                }
                else {
                    text = composingNumbers[0] + ", " + composingNumbers[1] + ", " + composingNumbers[2] + " and " +
                            (composingNumbers.length - 3) + " more are typing ...";
                }

                showIsComposingIndicator(text);

            }

        }
    }

    /**
     * Caps input at maxLength through a length filter and shows the remaining count; for example,
     * a limit of 100 with 30 characters shows "70".
     */
    private void setCounterTextChat(int maxLength){

        sendMessageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

        String counterText = "" + (maxLength - sendMessageEditText.getText().toString().length());
        messageCounter.setText(counterText);
    }

    /**
     * Shows the remaining characters and segment count as "left/segments", using 160 for one
     * segment, 306 for two and 153 for each segment after that.
     */
    private void setCounterTextSms(){

        String counterText = null;
        int char_max_size_1_sms;
        int char_max_size_2_sms;
        int char_max_size_more_than_2_sms;

        char_max_size_1_sms = 160;
        char_max_size_2_sms = 306;
        char_max_size_more_than_2_sms = 153;

        int smsSize = sendMessageEditText.getText().toString().length();
        int i,j,k;
        if(sendMessageEditText.getText().toString().length() == 0){
            initialValueCount = char_max_size_1_sms;
        }else{
            initialValueCount = 0;
        }
        // Examples: 0 characters gives "160/0", 10 gives "150/1", and 160 gives "0/1", since a
        // boundary shows initialValueCount.
        if(smsSize <= char_max_size_1_sms){

            i = (sendMessageEditText.getText().toString().length())/char_max_size_1_sms;
            j = (sendMessageEditText.getText().toString().length())%char_max_size_1_sms;
            k = char_max_size_1_sms-j;
            counterText = "" + (k == char_max_size_1_sms ? initialValueCount : k) + "/" +
                    ((sendMessageEditText.getText().length())%char_max_size_1_sms == 0 ? i : i+1);

        }else if( smsSize > char_max_size_1_sms && smsSize <= char_max_size_2_sms){

            // The second band is 146 characters wide; for example, 200 characters gives "106/2"
            // and 306 gives "0/2".
            i = (sendMessageEditText.getText().toString().length()-char_max_size_1_sms)/(char_max_size_2_sms-char_max_size_1_sms);
            j = (sendMessageEditText.getText().toString().length()-char_max_size_1_sms)%(char_max_size_2_sms-char_max_size_1_sms);
            k = (char_max_size_2_sms-char_max_size_1_sms)-j;
            counterText = "" + (k == (char_max_size_2_sms-char_max_size_1_sms) ? initialValueCount : k) + "/" +
                    ((sendMessageEditText.getText().length()-char_max_size_1_sms)%(char_max_size_2_sms-char_max_size_1_sms) == 0 ? i+1 : i+2);

        }else if(smsSize > char_max_size_2_sms){

            // Beyond 306, each further 153 adds a segment; for example, 310 characters gives
            // "149/3" and 459 gives "0/3".
            i = (sendMessageEditText.getText().toString().length()-char_max_size_2_sms)/char_max_size_more_than_2_sms;
            j = (sendMessageEditText.getText().toString().length()-char_max_size_2_sms)%char_max_size_more_than_2_sms;
            k = char_max_size_more_than_2_sms-j;
            counterText = "" + (k == char_max_size_more_than_2_sms ? initialValueCount : k) + "/" +
                    ((sendMessageEditText.getText().length()-char_max_size_2_sms)%char_max_size_more_than_2_sms == 0 ? i+2 : i+3);

        }
        messageCounter.setText(counterText);
    }

    /**
     * Restarts the single data loader only when the fragment is resumed and attached; otherwise
     * the reload waits for onResume through mUpdateUiDataOnResume.
     */
    public void loadData() {
        if (mActivityRunning && isAdded()) {
            getLoaderManager().restartLoader(DATA_LOADER, null, mDataLoaderCallbacks);
        }
        else {
            mUpdateUiDataOnResume = true;
        }
    }
}
