/*
 * Shows the user's message conversations as a list and lets the user search them. The list is
 * rebuilt through a loader when the screen resumes, when the search text changes, or when an
 * unread message arrives. Each rebuild runs getData, which reads from the native message store
 * when the app is the default messaging app and from the repository otherwise. getData turns the
 * conversations into view models, and processData hands them to the adapter. The value of
 * mLastRequestedSearchString decides whether the plain list or search results are built, and
 * search reads a conversation cache that is refilled only after openSearchView sets mInitSearch. A
 * broadcast receiver registered in onCreate and removed in onDestroy also schedules delayed group
 * chat rejoin requests after a fresh successful login.
 */
package com.norlerel.android.messaging.orig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.ConversationData;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipient;
import com.mirilor.mobile.android.fgvoipcommon.MessageRecipients;
import com.mirilor.mobile.android.fgvoipcommon.MessagesData;
import com.mirilor.mobile.android.fgvoipcommon.MessagesRepositoryInterface;
import com.norlerel.android.common.BaseAsyncLoader;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.common.dataloader.bitmap.BitmapLoader;
import com.norlerel.android.messaging.provider.MessagesNativeInterface;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.android.view.DockedSearchView;
import com.norlerel.androidui.activity.NewConversationActivity;
import com.norlerel.androidui.activity.QuickActionWindow;
import com.norlerel.androidui.model.view.ConversationsViewModel;
import com.norlerel.androidui.utils.ConversationsPopupOnClickListener;
import com.norlerel.androidui.utils.PhoneNumberLookupUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own row click, row long-click, search text and search view detach listener, so the
 * list and the docked search view call straight back into the methods below.
 */
public class ConversationsFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DockedSearchView.OnSearchTextListener, DockedSearchView.OnSearchViewDetachedListener {

    private static final String TAG = "ConversationsFragment";
    /**
     * Loader id given to restartLoader; because every refresh uses the same id, each restart
     * replaces the previous load instead of running beside it.
     */
    private static final int DATA_LOADER = 1;

    /**
     * Created on the first finished load and reused after that, so later loads only swap the list
     * it holds.
     */
    private ConversationsAdapter mAdapter;

    /**
     * First visible row and its pixel offset from the top, captured in onCreateLoader just before
     * each load and restored in processData, so a refresh keeps the user's scroll position.
     */
    private int mPosition = 0;
    private int mPositionTop = 0;

    private ListView mListView;
    private View mEmptyView;
    private View mSearchEmpty;

    SharedPreferences sharedPreferences = null;

    private MessagesRepositoryInterface mMessagesRepositoryInterface;
    private MessagesNativeInterface mMessagesNativeInterface;
    /**
     * Parallel lists filled by prepareDataForSearch: entry i of mConversationsLastMessage is the
     * last message of conversation i, and getData reads both by the same index, so they must
     * always be added to and cleared together.
     */
    private List<ConversationData> mConversationsSearched;
    private List<MessagesData> mConversationsLastMessage;
    /**
     * Set by prepareForSearch when the search view opens; while true, the next search load
     * rebuilds the two cached lists, and that rebuild clears it again.
     */
    private boolean mInitSearch = false;
    /**
     * An empty string means no search is active; getData and processData both branch on its
     * length, and onSearchTextChange compares new text against it to skip repeated requests.
     */
    private String mLastRequestedSearchString = "";
    private DockedSearchView mSearchView;
    private MenuItem mNewMessageMenuItem = null;
    private MenuItem mSearchMenuItem = null;
    private SendMessageIntentsReceiver mMessageIntentsReceiver;
    /**
     * Created in onCreate and used to post the staggered group rejoin runnables; onDestroy removes
     * any that are still waiting.
     */
    private Handler mGroupChatHandler = null;

    private BitmapLoader mBitmapLoader = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called, and the new message and search
        // items would not appear.
        setHasOptionsMenu(true);

        mMessagesRepositoryInterface = new MessagesRepositoryInterface(getActivity());
        mMessagesNativeInterface = new MessagesNativeInterface(getActivity());
        mConversationsSearched = new ArrayList<>();
        mConversationsLastMessage = new ArrayList<>();

        //Register intent receiver
        mMessageIntentsReceiver = new SendMessageIntentsReceiver();
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction("com.norlerel.android.rcs.im.ACTION_MESSAGE_CHANGED");
        intentFilters.addAction("com.mirilor.mobile.android.voip.LoginToServerCnf");
        // Message change events lead to a list refresh and login confirmations lead to group chat
        // rejoin, as handled in SendMessageIntentsReceiver; the matching unregister call is in
        // onDestroy.
        MingleUtils.registerPrivateReceiver(getActivity(), mMessageIntentsReceiver, intentFilters);

        mGroupChatHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messenger_screen, container, false);
        mEmptyView = view.findViewById(R.id.empty);
        mListView = (ListView) view.findViewById(R.id.messenger_listview);
        mSearchEmpty = view.findViewById(R.id.searchEmpty);

        registerForContextMenu(mListView);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Pauses image loading only while the list is being flung, not during slow drags, so row
        // images keep loading during normal scrolling.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that messages changed while another screen was in front show
        // up in the list.
        refreshScreen();
    }

    @Override
    public void onStop(){
        // Hides the keyboard if a search view was opened, then clears the search so the screen
        // comes back as the plain list; onSearchTextChange only reloads when a non-empty search
        // was active.
        if(mSearchView != null){
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
        onSearchTextChange("");
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conversations, menu);
        // Kept so that openSearchView can push this item into the overflow and
        // onSearchViewDetached can bring it back.
        mNewMessageMenuItem = menu.findItem(R.id.menu_new_message);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //Controls what is done when menu item on homepage is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.menu_new_message) {
            Intent newConversationIntent = new Intent(getActivity(), NewConversationActivity.class);
            newConversationIntent.putExtra("GROUP_SMS", "group_sms");
            startActivity(newConversationIntent);
        }else if (menuItemId == R.id.menu_search) {
            // Our implementation is based on the actionview.
            openSearchView(item);
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Puts a new DockedSearchView in place as the search item's action view and wires it to this
     * fragment's text and detach listeners. Pushing the new message item into the overflow first
     * frees room in the action bar for the search field. prepareForSearch then marks the search
     * cache stale, so the first search after opening reads the current conversations.
     */
    private void openSearchView(MenuItem searchMenuItem){
        //Make a new serach view widhet and add a text listener
        mSearchView = new DockedSearchView(getActivity());
        mSearchView.setSearchHint(getActivity().getResources().getString(R.string.hint_search_messages));
        mSearchView.setOnSearchTextListener(this);
        mSearchView.setOnSearchViewDetachedListener(this);
        //If the new message menu is visible hide it
        if (mNewMessageMenuItem.isVisible()) {
            MenuItemCompat.setShowAsAction(mNewMessageMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);
        }
        //Add new search widget view and always show it as action
        MenuItemCompat.setActionView(searchMenuItem, mSearchView);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        mSearchMenuItem = searchMenuItem;
        prepareForSearch();
    }
    //Take self off the screen.
    private void handleSearchWidgetClosingRequest(){
        // Drops the docked view only while the search item is shown, leaving a plain always-shown
        // search icon that can open the search again.
        if (mSearchMenuItem.isVisible()) {
            MenuItemCompat.setActionView(mSearchMenuItem, null);
            MenuItemCompat.setShowAsAction(mSearchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    // From OnSearchViewDetachedListener
    @Override
    public boolean onSearchViewDetached(){
        // Undoes the overflow move made in openSearchView, putting the new message item back where
        // it shows if there is room and with its text, and clears the search.
        if (mNewMessageMenuItem.isVisible()) {
            MenuItemCompat.setShowAsAction(mNewMessageMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        onSearchTextChange("");
        return true;
    }

    @Override
    public boolean onSearchViewRequestClosing(){
        // Clears the search before the widget is removed, so the list returns to all conversations
        // and not to the last results.
        onSearchTextChange("");
        handleSearchWidgetClosingRequest();
        return true;
    }

    // From OnSearchTextListener
    @Override
    public boolean onSearchTextChange(String searchString){
        // Null and empty text both become "", so clearing an already empty search does nothing.
        // For example, with no active search, onSearchTextChange(null) becomes "", equals the
        // stored "" and returns false without a reload, while typing "a" stores "a" and restarts
        // the loader.
        if(TextUtils.isEmpty(searchString)){
            searchString = "";
        }
        if (searchString.equals(mLastRequestedSearchString)) {
            return false;
        }
        mLastRequestedSearchString = searchString;
        refreshScreen();
        return true;
    }

    /**
     * Joins the recipients' display names with ", " in iteration order. A recipient with no name
     * gets one from the phone number lookup, and if the lookup also gives nothing, the number
     * itself is used. These names are written back into the recipient objects. Example: a
     * recipient named Ann followed by a nameless one whose lookup finds nothing gives "Ann, "
     * followed by that second recipient's number.
     */
    private String getRecipientsNames(MessageRecipients recipients) {
        StringBuilder recipientsBuilder = new StringBuilder();
        for (MessageRecipient mr : recipients) {
            if (recipientsBuilder.length() > 0) {
                recipientsBuilder.append(", ");
            }
            if (TextUtils.isEmpty(mr.name)) {
                mr.name = PhoneNumberLookupUtils.getNameOnlyFromPhoneNumber(
                        getActivity(),
                        mr.number).displayName;
            }
            if (TextUtils.isEmpty(mr.name)) {
                mr.name = mr.number;
            }
            recipientsBuilder.append(mr.name);
        }
        return recipientsBuilder.toString();
    }

    //Build the conversation list, or the search results when a search string is set
    private List<ConversationsViewModel> getData() {
        List<ConversationData> listOfConversations = null;
        List<ConversationsViewModel> listOfConversationViewModels =
                new LinkedList<ConversationsViewModel>();
        // With no search, builds one row per conversation whose last message can be loaded;
        // otherwise builds search rows from the cached conversations.
        if (mLastRequestedSearchString.length() == 0) {
            // Chooses the native message store when the app is the default messaging app and the
            // repository otherwise; the same test picks the store again for each read further
            // down.
            if(FgVoIP.getInstance().isDefaultMessagingApp()){
                listOfConversations = mMessagesNativeInterface.getAllMessagesInList();
            }else{
                listOfConversations = mMessagesRepositoryInterface.getListOfConversations();
            }
            if (listOfConversations != null) {
                for(ConversationData conversationData : listOfConversations){
                    MessagesData lastMessage = null;
                    if(FgVoIP.getInstance().isDefaultMessagingApp()){
                        lastMessage = mMessagesNativeInterface.getMessageDataById(conversationData.lastMessageId);
                    }else{
                        lastMessage = mMessagesRepositoryInterface.getMessageDataById(conversationData.lastMessageId);
                    }
                    // A conversation whose last message cannot be found gets no row.
                    if(lastMessage != null){
                        String correspondentNumber = null;
                        String correspondentName = null;
                        // The conversation's own correspondent takes priority; only when it has
                        // none are the last message's number and name used.
                        if (conversationData.correspondentNumber != null) {
                            correspondentNumber = conversationData.correspondentNumber;
                            correspondentName = conversationData.correspondentName;
                        } else {
                            correspondentNumber = lastMessage.mCorrespondentPhoneNumber;
                            correspondentName = lastMessage.mCorrespondentName;
                        }
                        // The blocked list is checked only when the number came from the last
                        // message; a conversation that has its own correspondent number is never
                        // skipped here.
                        if (conversationData.correspondentNumber == null && FgVoIP.getInstance().getBlockedContacts().contains(correspondentNumber)) {
                            continue;
                        }

                        // to take care of group conversations
                        MessageRecipients recipients = MessageRecipients.getRecipients(correspondentNumber, correspondentName, null);
                        String participants = getRecipientsNames(recipients);
                        int numberOfUnreadMessages = 0;
                        if(FgVoIP.getInstance().isDefaultMessagingApp()){
                            numberOfUnreadMessages = mMessagesNativeInterface.getNumberOfUnreadMessagesForConversation(lastMessage.mConversationId);
                        }else{
                            numberOfUnreadMessages = mMessagesRepositoryInterface.getNumberOfUnreadMessagesForConversation(lastMessage.mConversationId);
                        }
                        lastMessage.mMessageGroupType = conversationData.messageGroupType;
                        // Plain rows carry an empty match text and false as the flag, unlike
                        // search rows; the last argument is the recipient count plus one.
                        listOfConversationViewModels.add(new ConversationsViewModel(getActivity(), conversationData.lastMessageId,
                                lastMessage, numberOfUnreadMessages, "", false,
                                participants, conversationData.subject, recipients.size() + 1));
                    }
                }
            }
        } else {
            // Refills the cache only when mInitSearch is set; otherwise the lists from the last
            // fill are reused for every later keystroke.
            prepareDataForSearch();
            for (int i = 0; i < mConversationsSearched.size(); i++) {
                ConversationData conversationData = mConversationsSearched.get(i);
                // Same index as the conversation, because prepareDataForSearch always adds to both
                // lists in the same step.
                MessagesData lastMessage = mConversationsLastMessage.get(i);
                String correspondentNumber = null;
                String correspondentName = null;
                // prepareDataForSearch already copied any conversation correspondent onto the
                // cached message, so both branches give the same number here.
                if (conversationData.correspondentNumber != null) {
                    correspondentNumber = conversationData.correspondentNumber;
                    correspondentName = conversationData.correspondentName;
                } else {
                    correspondentNumber = lastMessage.mCorrespondentPhoneNumber;
                    correspondentName = lastMessage.mCorrespondentName;
                }

                // to take care of group conversations
                MessageRecipients recipients = MessageRecipients.getRecipients(correspondentNumber, correspondentName, null);
                String participants = getRecipientsNames(recipients);
                int numberOfUnreadMessages = 0;
                if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    numberOfUnreadMessages = mMessagesNativeInterface.getNumberOfUnreadMessagesForConversation(lastMessage.mConversationId);
                }else{
                    numberOfUnreadMessages = mMessagesRepositoryInterface.getNumberOfUnreadMessagesForConversation(lastMessage.mConversationId);
                }

                // One conversation can produce two rows: this one when a participant's number or
                // name matches, and another below when the text of its messages matches.
                if (recipients.numberOrNameMatches(mLastRequestedSearchString)) {
                    listOfConversationViewModels.add(new ConversationsViewModel(getActivity(), conversationData.lastMessageId,
                            lastMessage, numberOfUnreadMessages, getActivity().getResources().getString(R.string.search_user_matched), true, participants, conversationData.subject,
                            recipients.size() + 1));
                }

                // Ids of the messages in this conversation whose text contains the search string;
                // the first id becomes the row's message id.
                List<Integer> matchingMessageIds;
                if (FgVoIP.getInstance().isDefaultMessagingApp()) {
                    matchingMessageIds =
                            mMessagesNativeInterface.getListOfConversationMessagesContainingSearchString(
                                    conversationData.conversationId, mLastRequestedSearchString);
                } else {
                    matchingMessageIds =
                            mMessagesRepositoryInterface.getListOfConversationMessagesContainingSearchString(
                                    conversationData.conversationId, mLastRequestedSearchString);
                }
                if (matchingMessageIds.size() > 0) {
                    // The first matching message replaces the cached last message, so
                    // correspondent, recipients and unread count are worked out again from it.
                    if (FgVoIP.getInstance().isDefaultMessagingApp()) {
                        lastMessage = mMessagesNativeInterface
                                .getMessageDataById(matchingMessageIds.get(0).intValue());
                    } else {
                        lastMessage = mMessagesRepositoryInterface
                                .getMessageDataById(matchingMessageIds.get(0).intValue());
                    }

                    if (conversationData.correspondentNumber != null) {
                        correspondentNumber = conversationData.correspondentNumber;
                        correspondentName = conversationData.correspondentName;
                    } else {
                        correspondentNumber = lastMessage.mCorrespondentPhoneNumber;
                        correspondentName = lastMessage.mCorrespondentName;
                    }
                    // to take care of group conversations
                    recipients = MessageRecipients.getRecipients(correspondentNumber,
                            correspondentName, null);
                    participants = getRecipientsNames(recipients);

                    if (FgVoIP.getInstance().isDefaultMessagingApp()) {
                        numberOfUnreadMessages = mMessagesNativeInterface
                                .getNumberOfUnreadMessagesForConversation(lastMessage.mConversationId);
                    } else {
                        numberOfUnreadMessages = mMessagesRepositoryInterface
                                .getNumberOfUnreadMessagesForConversation(lastMessage.mConversationId);
                    }

                    ConversationsViewModel cvm = null;
                    // A single match shows that message's body with the flag false; several
                    // matches show a count instead. For example, three matches give "3 " followed
                    // by the search_messages_match string, with the flag true, as for participant
                    // matches.
                    if(matchingMessageIds.size() == 1){
                        cvm = new ConversationsViewModel(getActivity(),
                                matchingMessageIds.get(0).intValue(),
                                lastMessage, numberOfUnreadMessages, lastMessage.mMessageBody, false, participants,
                                conversationData.subject, recipients.size() + 1);
                    }else{
                        StringBuffer body = new StringBuffer();
                        body.append(matchingMessageIds.size());
                        body.append(" ");
                        body.append(getActivity().getResources().getString(R.string.search_messages_match));
                        if(FgVoIP.getInstance().isDefaultMessagingApp()){
                            numberOfUnreadMessages = mMessagesNativeInterface
                                    .getNumberOfUnreadMessagesForConversation(lastMessage.mConversationId);
                        }else{
                            numberOfUnreadMessages = mMessagesRepositoryInterface
                                    .getNumberOfUnreadMessagesForConversation(lastMessage.mConversationId);
                        }
                        cvm = new ConversationsViewModel(getActivity(),
                                matchingMessageIds.get(0).intValue(),
                                lastMessage, numberOfUnreadMessages, body.toString(), true, participants,
                                conversationData.subject, recipients.size() + 1);
                    }
                    listOfConversationViewModels.add(cvm);
                }
            }
        }
        return listOfConversationViewModels;
    }

    /**
     * Called from onLoadFinished with the new rows. The first result creates the adapter and
     * attaches it, and later results replace the adapter's list. After the scroll position saved
     * in onCreateLoader is restored, exactly one of the list, the no-conversations view or the
     * no-results view is left visible.
     */
    private void processData(List<ConversationsViewModel> data) {
        if(mAdapter == null){
            mAdapter = new ConversationsAdapter(getActivity(), R.layout.messenger_listview_layout, data, mBitmapLoader);
            mListView.setAdapter( mAdapter );
        }else{
            mAdapter.setList(data);
        }
        mListView.setSelectionFromTop(mPosition, mPositionTop);
        if (!mAdapter.isEmpty()) {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mSearchEmpty.setVisibility(View.GONE);
        } else {
            // An empty result with no search means there are no conversations at all; with a
            // search it means nothing matched.
            if (mLastRequestedSearchString.length() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mSearchEmpty.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mSearchEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Links restartLoader to DataLoader and processData; onLoaderReset is empty, so the adapter
     * keeps showing its last list.
     */
    private LoaderManager.LoaderCallbacks<List<ConversationsViewModel>> mDataLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<ConversationsViewModel>>() {

        @Override
        public void onLoaderReset(Loader<List<ConversationsViewModel>> arg0) {
        }

        @Override
        public void onLoadFinished(Loader<List<ConversationsViewModel>> loader, List<ConversationsViewModel> data) {
            processData(data);
        }

        @Override
        public Loader<List<ConversationsViewModel>> onCreateLoader(int arg0, Bundle arg1) {
            // Saves the scroll position before the new load replaces the list; when no row is
            // shown, getChildAt(0) is null and the offset falls back to 0.
            mPosition = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            mPositionTop = (v == null) ? 0 : v.getTop();
            return new DataLoader(ConversationsFragment.this);
        }
    };

    /**
     * Loader whose doLoadInBackground result is the fragment's getData list; it holds the fragment
     * in a field so it can make that call.
     */
    private static class DataLoader extends BaseAsyncLoader<List<ConversationsViewModel>> {

        ConversationsFragment f = null;

        public DataLoader(ConversationsFragment fragment) {
            super(fragment.getActivity());
            f = fragment;
        }

        @Override
        public List<ConversationsViewModel> doLoadInBackground() {
            return f.getData();
        }
    }

    @Override
    public void onDestroy(){
        // Removes rejoin runnables still waiting in the handler, then unregisters the receiver
        // added in onCreate, so neither can run after the fragment is gone.
        mGroupChatHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(mMessageIntentsReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v("Position clicked",""+position);
        // Rows are found by adapter position, so the clicked row's view model supplies the
        // conversation id and group type, and the current search string goes along as an extra.
        String conversationId = mAdapter.getItem(position).getConversationId();
        Log.v("Conversation id",conversationId);
        Intent intent = new Intent(getActivity(), ConversationActivity.class);

        intent.putExtra(getString(R.string.conversationId), conversationId);
        intent.putExtra("EXTRA_SEARCH_STRING", mLastRequestedSearchString);
        intent.putExtra("EXTRA_GROUP_TYPE", mAdapter.getItem(position).getMessageGroupType());
        intent.putExtra("isLocation", false);

        startActivity(intent);
    }

    public interface OnArticleSelectedListener {
        void onArticleSelected(String conversationId);
        void onArticleSelectedLong(String conversationId, View view);
    }

    //if item in conversation list is long pressed show the quick action popup
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Shows a pop-down action window anchored to the pressed row, with its clicks handled for
        // this conversation id; returning true marks the long press as handled, so a normal click
        // does not also fire.
        String conversationId = mAdapter.getItem(position).getConversationId();
        QuickActionWindow qaw = new QuickActionWindow(view, getActivity(), R.layout.popup_grid_layout, 0);
        qaw.setOnClickListener(new ConversationsPopupOnClickListener(conversationId, getActivity(), qaw));
        qaw.showLikePopDownMenu();
        return true;
    }

    public void refreshScreen(){
        // Does nothing while the fragment is not attached, so broadcasts or search changes that
        // arrive then do not start a load.
        if(isAdded()){
            getLoaderManager().restartLoader(DATA_LOADER, null, mDataLoaderCallbacks);
        }
    }

    /**
     * Unlike onSearchTextChange, this stores the string as given, without the null check or the
     * repeat check, and always reloads.
     */
    public void searchStringChanged(String newString){
        mLastRequestedSearchString = newString;
        refreshScreen();
    }

    public void prepareForSearch(){
        // Only marks the search cache as stale; the cache is actually read again on the next
        // search load in getData.
        mInitSearch = true;
    }

    //Get all conversations stored on the device and copy into a list for later use.
    public void prepareDataForSearch(){
        // Rebuilds the cache once for each opening of the search view. A conversation is left out
        // when its last message is missing or its message count is 0. When a conversation has its
        // own correspondent, that correspondent is copied onto the cached message.
        if(mInitSearch){
            mInitSearch = false;
            mConversationsSearched.clear();
            mConversationsLastMessage.clear();
            List<ConversationData> listOfConversations = null;
            if(FgVoIP.getInstance().isDefaultMessagingApp()){
                listOfConversations = mMessagesNativeInterface.getAllMessagesInList();
            }else{
                listOfConversations = mMessagesRepositoryInterface.getListOfConversations();
            }
            if (listOfConversations == null) {
                return;
            }
            for(ConversationData conversationData : listOfConversations){
                MessagesData lastMessage = null;
                if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    lastMessage = mMessagesNativeInterface.getMessageDataById(conversationData.lastMessageId);
                }else{
                    lastMessage = mMessagesRepositoryInterface.getMessageDataById(conversationData.lastMessageId);
                }
                if (lastMessage == null) {
                    continue;
                }
                if (conversationData.correspondentNumber != null) {
                    lastMessage.mCorrespondentPhoneNumber = conversationData.correspondentNumber;
                    lastMessage.mCorrespondentName = conversationData.correspondentName;
                }
                int messagesNum = 0;
                if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    messagesNum = mMessagesNativeInterface.getTotalNumberOfMessagesForConversation(conversationData.conversationId);
                }else{
                    messagesNum = mMessagesRepositoryInterface.getTotalNumberOfMessagesForConversation(conversationData.conversationId);
                }
                if(messagesNum > 0){
                    mConversationsSearched.add(conversationData);
                    mConversationsLastMessage.add(lastMessage);
                }
            }
        }
    }

    //Send a delayed group rejoin request for every group chat conversation.
    public void TriggerGroupChatForAllGroup() {
        Log.d(TAG,"TriggerGroupChatForAllGroup");
        List<ConversationData> listOfConversations = null;
        if(FgVoIP.getInstance().isDefaultMessagingApp()){
            listOfConversations = mMessagesNativeInterface.getAllMessagesInList();
        }else{
            listOfConversations = mMessagesRepositoryInterface.getListOfConversations();
        }
        if (listOfConversations != null) {
            // Requests are spaced 1500 ms apart starting at 500 ms, so three group chats get
            // rejoin requests at 500, 2000 and 3500 ms.
            int delay = 500;
            for(ConversationData conversationData : listOfConversations){
                MessagesData lastMessage = null;
                if(FgVoIP.getInstance().isDefaultMessagingApp()){
                    lastMessage = mMessagesNativeInterface.getMessageDataById(conversationData.lastMessageId);
                }else{
                    lastMessage = mMessagesRepositoryInterface.getMessageDataById(conversationData.lastMessageId);
                }
                if(lastMessage != null){
                    String correspondentNumber = null;
                    String correspondentName = null;
                    if (conversationData.correspondentNumber != null) {
                        correspondentNumber = conversationData.correspondentNumber;
                        correspondentName = conversationData.correspondentName;
                    } else {
                        correspondentNumber = lastMessage.mCorrespondentPhoneNumber;
                        correspondentName = lastMessage.mCorrespondentName;
                    }
                    Log.d(TAG,"getData numbers: "+correspondentNumber);
                    // Blocking is checked here through MingleAccountContact and not through the
                    // blocked list getData uses, and again only for numbers taken from the last
                    // message.
                    if (conversationData.correspondentNumber == null && MingleAccountContact.isContactBlocked(getActivity(), correspondentNumber)) {
                        continue;
                    }

                    // to take care of group conversations
                    MessageRecipients recipients = MessageRecipients.getRecipients(correspondentNumber, correspondentName, null);
                    Log.d(TAG,"getData receipient: "+recipients+" length: "+recipients.size());
                    Log.d(TAG,"getData grouptype: "+conversationData.messageGroupType);
                    // Only conversations with more than one recipient and a group type equal,
                    // ignoring case, to the chat group type get a rejoin request.
                    if(recipients.size()>1 && conversationData.messageGroupType.equalsIgnoreCase(MessagesData.MESSAGE_GROUP_TYPE_CHAT)){
                        Log.d(TAG," Entry is for group chat");

                        GroupRejoinRunnable r = new GroupRejoinRunnable(recipients,lastMessage.mConversationId);
                        mGroupChatHandler.postDelayed(r, delay);

                        delay = delay + 1500;
                    }
                }
            }
        }
    }

    /**
     * Posted on mGroupChatHandler; when it runs, it collects each recipient's number and sends a
     * group rejoin request for its conversation id. The display report setting is read at that
     * moment, not when the runnable is posted.
     */
    public class GroupRejoinRunnable implements Runnable{

        private MessageRecipients mRecipient;
        private String mConvId;

        public GroupRejoinRunnable(MessageRecipients recipients, String conversationId) {
            this.mRecipient = recipients;
            this.mConvId = conversationId;
        }

        @Override
        public void run() {
            Log.d(TAG,"running in thread mConvID: "+this.mConvId);
            ArrayList<String> listOfRecipients = new ArrayList<String>();
            for(MessageRecipient r : mRecipient){
                listOfRecipients.add(r.number);
            }
            InstantMessagingIntents.groupRejoinRequest(getActivity(), this.mConvId, 0,
                    listOfRecipients, ClientSettingsInterface.General.getRequestDisplayReports());

        }
    }

    /**
     * Handles the two actions registered in onCreate. A message change refreshes the list only
     * when it carries a status extra equal to incoming unread or received unread. A login
     * confirmation starts group rejoin only when the error code extra is present and equals 0, and
     * the fresh registration flag is true; a missing flag reads as false.
     */
    private class SendMessageIntentsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent == null || intent.getAction() == null) {
                return;
            }
            Log.d(TAG,"OnReceive: "+intent.getAction());
            if("com.norlerel.android.rcs.im.ACTION_MESSAGE_CHANGED".equals(intent.getAction())) {
                if(intent.hasExtra("EXTRA_MESSAGE_STATUS")){
                    if((intent.getIntExtra("EXTRA_MESSAGE_STATUS", -1) == MessagesData.MESSAGE_STATUS_INCOMING_UNREAD) ||
                            (intent.getIntExtra("EXTRA_MESSAGE_STATUS", -1) == MessagesData.MESSAGE_STATUS_RECEIVED_UNREAD)) {
                        refreshScreen();
                    }
                }
            } else if("com.mirilor.mobile.android.voip.LoginToServerCnf".equals(intent.getAction())) {

                if(intent.hasExtra("extra_error_code")) {
                    int errCode = intent.getIntExtra("extra_error_code", 1);
                    boolean freshRegistration = intent.getBooleanExtra("extra_fresh_registration", false);
                    Log.d(TAG,"Is this fresh registration: "+freshRegistration);
                    if(errCode == 0 && freshRegistration) {
                        TriggerGroupChatForAllGroup();
                    }
                    else {
                        Log.d(TAG,"device not registered or periodic reg. intent received errCode: "+errCode);
                    }
                }
            }
        }
    };
}
