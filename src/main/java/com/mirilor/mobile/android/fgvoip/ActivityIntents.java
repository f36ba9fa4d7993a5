/*
 * Collects the string keys that the app's components put on and read from Android intents: action
 * names that tell a receiver, service or activity what to do, and extra names that label values in
 * the intent's bundle. Nested static classes group the keys by the screen or service that uses
 * them. Apart from PresenceService, whose one method starts an activity by class name, they hold
 * only constants. A sender and a receiver meet only when both use the same literal, so changing a
 * value here changes the protocol for every component that tests for it.
 */
package com.mirilor.mobile.android.fgvoip;

import android.content.Context;
import android.content.Intent;

/**
 * Never instantiated for its state; it serves only as a namespace. Code reaches a key through its
 * nested class, as in ActivityIntents.InCallActions.ACTION_OUTGOING_CALL.
 */
public class ActivityIntents
{
    /**
     * Actions are matched by exact, case-sensitive string equality, both in intent filters and in
     * equals checks. Each of these values must therefore stay the same, character for character,
     * wherever it is tested.
     */
    public final static String ACTION_NONE = "IntentActions.ActionNone";
    public final static String ACTION_EXIT = "IntentActions.ActionExit";
    public final static String ACTION_START_SERVICE_REQ = "IntentActions.StartServiceReq";
    public final static String ACTION_STOP_SERVICE_REQ = "IntentActions.StopServiceReq";
    
    /**
     * Holds the key under which a contact selection hands back its numbers. The reader must use
     * the getter that matches the type the sender stored: a Bundle getter of the wrong type, or a
     * key that is absent, yields null or the supplied default rather than the value.
     */
    public static final class ContactSelection
    {
        public static final String EXTRA_NUMBERS = "ContactsSelectionActivity.EXTRA_NUMBERS";
    }

    /**
     * Pairs an action with a generic value key. Whoever reads EXTRA_VALUE should pass a default,
     * because a Bundle getter returns that default when the key was never put.
     */
    public static final class Preferences
    {
        public static final String ACTION_ENABLE_NET_PERFORMANCE =  "com.norlerel.android.action_enable_net_performance";
        public static final String EXTRA_VALUE = "com.norlerel.android.extra_value";
    }
    
    /**
     * These action names use a dotted, package-like form. The form has no effect on matching; only
     * exact equality with the sender's string counts.
     */
    public static final class IntentActions 
    {
        public final static String ACTION_CONNECTIVITY_CHANGED = "com.norlerel.android.ActionConectivityChange";
        public final static String ACTION_WIFI_WHITELIST = "com.norlerel.android.ActionWifiWhitelist";
        public final static String ACTION_SMS_SENDING_RESULT = "com.norlerel.android.ActionSmsSendingResult";
        public final static String ACTION_SMS_DELIVERY_RESULT = "com.norlerel.android.ActionSmsDeliveryResult";
        public final static String ACTION_VPN_STATE_CHANGED = "com.norlerel.android.ActionVpnStateChanged";
    }

    public static final class IntentActionExtras
    {
        public static final String EXTRA_VPN_STATE = "IntentActivationExtras.VpnState";
    }

    /**
     * Groups activation actions in three prefix styles. They are still plain strings, so the
     * prefix only keeps them apart from keys in other groups; it does not route anything.
     */
    public static final class ActivationActions 
    {
        public final static String ACTION_PROVISIONING_SUCCESS = "ActivationActions.ActionProvisioningSuccess";
        public final static String ACTION_PROVISIONING_FAILED = "ActivationActions.ActionProvisioningFailed";
        public final static String ACTION_PROVISIONING_REQUEST_PIN = "ActivationActions.ActionProvisioningRequestPin";
        public static final String ACTION_START_PROVISIONING_PROGRESS = "ActivationActions.ActionStartProvisioningProgress";
        public static final String ACTION_STOP_PROVISIONING_PROGRESS = "ActivationActions.ActionStopProvisioningProgress";
        public static final String ACTION_REFRESH_AFTER_PROVISIONING = "ActivationActions.ActionRefreshAfterProvisioning";
        public static final String ACTION_START_INITIAL_PROVISIONING = "ActivationActions.ActionStartInitialProvisioning";

        /**
         * These two values share the "InternalIntents." prefix with keys in other groups, but each
         * full literal differs, so none of them collide.
         */
        public static final String ACTION_PROVISIONING_AUTH_RESPONSE = "InternalIntents.ProvisioningAuthResponse";
        public static final String ACTION_PROVISIONING_CONNECTION_CHANGE = "InternalIntents.ProvisioningConnectionChange";
        
        public final static String ACTION_PROVISIONING_CNF = "com.norlerel.android.activation.action_provisioning_cnf";
        public final static String ACTION_LTE_ACTIVATION_CNF = "com.norlerel.android.activation.action_lte_activation_cnf";
        public final static String ACTION_CONFIGURATION_CNF = "com.norlerel.android.activation.action_configuration_cnf";
        public final static String ACTION_DEACTIVATION_CNF = "com.norlerel.android.activation.action_deactivation_cnf";
        public final static String ACTION_LTE_DEACTIVATION_CNF = "com.norlerel.android.activation.action_lte_deactivation_cnf";
        public final static String ACTION_RESTORATION_CNF = "com.norlerel.android.activation.action_restoration_cnf";
        public final static String ACTION_USER_ACTIVATED = "com.norlerel.android.activation.action_user_activated";
    }

    /**
     * Several keys here look alike but are separate entries in a bundle: EXTRA_PIN and
     * EXTRA_PROVISIONING_PIN, EXTRA_TAN and EXTRA_PROVISIONING_TAN, EXTRA_VERSION and EXTRA_VERS,
     * EXTRA_ERROR and EXTRA_ERROR_CODE. A value put under one key cannot be read under another.
     */
    public static final class ActivationExtras
    {
        public static final String EXTRA_SMS_NUMBER = "ActivationExtras.ExtraSMSNumber"; 
        public static final String EXTRA_PIN = "ActivationExtras.ExtraPin";
        public static final String EXTRA_ACTIVATION_STEP = "ActivationExtras.ExtraActivationStep";
        public static final String EXTRA_TAN = "ActivationExtras.ExtraTAN";
        public static final String EXTRA_VERSION = "ActivationExtras.ExtraVersion";
        public static final String EXTRA_ERROR = "ActivationExtras.ExtraError";
        public static final String EXTRA_AUTH_TYPE = "ActivationExtras.ExtraAuthType";
        public static final String EXTRA_PUBLIC_URI = "ActivationExtras.ExtraPublicURI";
        public static final String EXTRA_PRIVATE_URI = "ActivationExtras.ExtraPrivateURI";
        public static final String EXTRA_PROVISIONING_PIN = "ActivationExtras.ExtraProvisioningPIN";
        public static final String EXTRA_PROVISIONING_TAN = "ActivationExtras.ExtraProvisioningTAN";
        public static final String EXTRA_PROVISIONING_NUMBER = "ActivationExtras.ExtraProvisioningNumber";

        
        /**
         * The second block uses a longer dotted form. EXTRA_ERROR_MESSAGE drops the "extra_"
         * segment the others carry, so anyone retyping the key by hand must copy it exactly.
         */
        public final static String EXTRA_OP_CODE = "com.norlerel.android.activation.extra_op_code";
        public final static String EXTRA_ERROR_CODE = "com.norlerel.android.activation.extra_error_code";
        public final static String EXTRA_ERROR_MESSAGE = "com.norlerel.android.activation.error_message";
        public final static String EXTRA_REASON_CODE = "com.norlerel.android.activation.extra_reason_code";
        public final static String EXTRA_USER_ENABLED = "com.norlerel.android.activation.extra_user_enabled";
        public final static String EXTRA_VERS = "com.norlerel.android.activation.extra_vers";
    }
    
    /**
     * Mixes dotted action names with "MainTabActions." names. A handler that switches on the
     * action has to list each literal it accepts, since no prefix check ties them together.
     */
    public static final class MainTabActions 
    {
        public static final String ACTION_LAUNCH_MAIN_TAB = "com.norlerel.action.LAUNCH_MAIN_TAB";
        public static final String ACTION_LAUNCH_MAIN_TAB_MESSAGING = "com.norlerel.action.LAUNCH_MAIN_TAB_MESSAGING";
        public static final String ACTION_LAUNCH_MAIN_TAB_DEFAULT_MESSAGING_APP = "com.norlerel.action.ACTION_LAUNCH_MAIN_TAB_DEFAULT_MESSAGING_APP";
        public static final String ACTION_UPDATE_MAIN_TAB = "com.norlerel.action.UPDATE_MAIN_TAB";
        public static final String ACTION_STOP_ACTIVITY_CALL_INITIATED = "MainTabActions.ActionStopActivityCallInitiated";
        public static final String ACTION_STOP_ACTIVITY_INCOMING_CALL = "MainTabActions.ActionStopActivityIncomingCall";
        public static final String ACTION_STOP_ACTIVITY_MAIN_INHERITS = "MainTabActions.ActionStopActivityMainInherits";
        public static final String ACTION_ADD_NEW_CALL_INHERITANCE = "MainTabActions.ActionAddNewCallInheritance";
        public static final String ACTION_START_AFTER_REBOOT = "MainTabActions.ActionStartAfterReboot";
        public static final String ACTION_LOGIN_STATUS_CHANGED = "MainTabActions.LoginStatusChanged";
        public static final String ACTION_NOTIFICATION_VVM_INTENT = "MainTabActions.NotificationVvmIntent";
        public static final String ACTION_NOTIFICATION_DELETE_INTENT = "MainTabActions.NotificationDeleteIntent";
    }

    /**
     * EXTRA_ON_HOLD_NAME here has a different value from IncomingCallExtras.EXTRA_ON_HOLD_NAME.
     * Despite the matching field names, a value written with one key is invisible to a reader
     * using the other.
     */
    public static final class MainTabExtras
    {
        public static final String EXTRA_SELECTED_TAB_INDEX = "MainTabExtras.ExtraSelectedTabIndex";
        public static final String EXTRA_ADD_NEW_CALL_INHERITANCE = "MainTabExtras.ExtraAddNewCallInheritance";
        public static final String EXTRA_ON_HOLD_NAME = "MainTabExtras.ExtraOnHoldName";
    }

    /**
     * ACTION_NAVIGATE_TO_APLICATION_UPDATE_PAGE here is a different literal from
     * MessagingServiceActions.NAVIGATE_TO_APLICATION_UPDATE_PAGE. A receiver must test for the one
     * its sender actually uses.
     */
    public static final class CallServiceActions 
    {
        public static final String ACTION_NAVIGATE_TO_APLICATION_UPDATE_PAGE = "CallServiceActions.ActionNavigateToApplicationUpdatePage";
        public static final String ACTION_SMS_SENT = "CallServiceActions.ActionSmsSent";
        public static final String ACTION_SMS_DELIVERED = "CallServiceActions.ActionSmsDelivered";
        public static final String ACTION_RECONFIGURE_VIDEO_ENABLED = "CallServiceActions.ActionReconfigureVideoEnabled";
    }
    
    public static final class CallServiceExtras 
    {
    }
    
    /**
     * Holds action names and, in the two names ending in _EXTRA, bundle keys. UPDATE_NOTIFICATIONS
     * alone uses a dotted, package-like value.
     */
    public static final class MessagingServiceActions 
    {
        public static final String NAVIGATE_TO_APLICATION_UPDATE_PAGE = "InternalIntents.NavigateToApplicationUpdatePage";
        public static final String NAVIGATE_TO_CONVERSATION = "InternalIntents.NavigateToConversation";
        public static final String NAVIGATE_TO_MESSAGES_DIALOG = "InternalIntents.NavigateToMessagesDialog";
        /**
         * These two are bundle keys rather than actions, kept beside the
         * NAVIGATE_TO_MESSAGES_DIALOG action they are grouped with.
         */
        public static final String NAVIGATE_TO_MESSAGES_UNOPENED_NUM_EXTRA = "InternalIntents.NavigateToMessagesUnopenedNumExtra";
        public static final String NAVIGATE_TO_MESSAGES_SAME_AUTHOR_EXTRA = "InternalIntents.NavigateToMessagesSameAuthorExtra";
        public static final String NAVIGATE_TO_MESSAGE_DELIVERY_REPORT = "InternalIntents.NavigateToMessageDeliveryReport";
        public static final String UPDATE_SMS_NOTIFICATION = "InternalIntents.UpdateSmsNotification";
        public static final String UPDATE_VVM_NOTIFICATION = "InternalIntents.UpdateVvmNotification";
        public static final String CANCELED_SMS_NOTIFICATION="InternalIntents.CanceledSmsNotification";
        public static final String CANCELED_VVM_NOTIFICATION="InternalIntents.CanceledVvmNotification";
        public static final String CANCELED_FAILED_SMS_NOTIFICATION="InternalIntents.CanceledFailedSmsNotification";
        public static final String UPDATE_NOTIFICATIONS = "com.mirilor.mobile.android.voip.UpdateNotifications";
        public static final String ACTION_UPDATE_SMS_SETTINGS = "InternalIntents.ActionUpdateSmsSettings";
    }

    public static final class InstantMesagingServiceActions 
    {
    }
    
    public static final class InstantMesagingServiceExtras
    {
    }

    /**
     * Several of these values are ordinary phrases with spaces. That is legal, because an action
     * string is compared only for equality and has no required format.
     */
    public static final class InCallActions 
    {
        public final static String ACTION_INCOMING_CALL_IND = "InCallActions.ActionIncomingCallInd"; 
        public final static String ACTION_INCOMING_VIDEO_CALL_IND = "InCallActions.ActionIncomingVideoCallInd";
        public final static String ACTION_INCOMING_CALL_ACCEPT_REQ = "InCallActions.ActionIncomingCallAcceptReq";
        public final static String ACTION_INCOMING_CALL_ACCEPT_VIDEO_REQ = "InCallActions.ActionIncomingCallAcceptVideoReq";
        public final static String ACTION_OUTGOING_CALL = "InCallActions.ActionOutgoingCall";
        public final static String ACTION_OUTGOING_VIDEO_CALL = "InCallActions.ActionOutgoingVideoCall";
        public final static String ACTION_USER_PRESSED_NOTIFICATION = "InCallActions.UserPressedNotification";
        public final static String ACTION_CONFERENCE_CALL = "InCallActions.ActionConferenceCall";
        public final static String ACTION_SELECT_TRANSFER_LOCATION_SCREEN_COMPLETED = "Action select transfer location screen completed";
        public final static String ACTION_INCOMING_CALL_SUPPLEMENTARY_SCREEN_ACCEPTED = "Action incoming call supplementary screen accepted";
        public final static String ACTION_INCOMING_CALL_SUPPLEMENTARY_SCREEN_REJECTED = "Action incoming call supplementary screen rejected";
        public final static String ACTION_ADD_CALL_SUPPLEMENTARY_SCREEN_INTERRUPTED = "Activity add call supplementary screen interrupted";
        public final static String ACTION_ADD_CALL_SUPPLEMENTARY_SCREEN_COMPLETED = "InCallActions.SupplementaryScreenCompleted";
        public final static String ACTION_ADD_PARTICIPANT_SCREEN_COMPLETED = "InCallActions.AddPArticipantScreenCompleted";
        public final static String ACTION_TRANSFER_PROGRESS_SCREEN_COMPLETED = "Action transfer progress screen completed";
        public final static String ACTION_TRANSFER_PROGRESS_SCREEN_CANCELED = "Action transfer progress screen canceled";

        
        /**
         * SESSION_ID, URI_TO_CALL, IS_CALL_PICKUP and EXTRA_DISPLAY_NAME are static but not final,
         * so any code can reassign them at runtime, and every later writer and reader then uses
         * the new key. CALL_UPDATE, declared among them, is final.
         */
        public static String SESSION_ID = "extra_session_id";
        public final static String CALL_UPDATE = "InCallActions.CallUpdate";
        public static String URI_TO_CALL = "extra_uri_to_call";
        public static String IS_CALL_PICKUP = "extra_is_call_pickup";
        public static String EXTRA_DISPLAY_NAME = "extra_display_name";
    }

    /**
     * The string keys label values in the bundle. TYPE_AUDIO and TYPE_VIDEO are int codes, 0 and
     * 1, which code compares by value.
     */
    public static final class InCallExtras
    {
        public static final String EXTRA_STATUS_TEXT = "InCallExtras.ExtraStatusText";
        public static final String EXTRA_SUPPLEMENTARY_NAME = "InCallExtras.ExtraSupplementaryName";
        public static final String EXTRA_SUPPLEMENTARY_NUMBER = "InCallExtras.ExtraSupplementaryNumber";
        public static final String EXTRA_SUPPLEMENTARY_TYPE = "InCallExtras.ExtraSupplementaryType";
        public static final String EXTRA_SUPPLEMENTARY_URI = "InCallExtras.ExtraSupplementaryUri";
        public static final String EXTRA_CONFERENCE_PARTICIPANTS = "InCallExtras.ExtraConferenceParticipants";
        /**
         * Any new type code needs a value other than 0 or 1, or it would be taken for an existing
         * type.
         */
        public final static int TYPE_AUDIO = 0;
        public final static int TYPE_VIDEO = 1;
    }
    
    public static final class IncomingCallActions 
    {
        public final static String ACTION_INTERRUPTED_BY_INCOMING_GSM_CALL = "IncomingCallActions.ActionInterruptedByIncomingGSMCall";
        public static final String ACTION_REJECT_INCOMING_WITH_TEXT = "InternalIntents.RejectIncomingCallWithText";
        public static final String ACTION_STOP_ACTIVITY = "IncomingCallActions.ActionStopActivity";
        public static final String ACTION_ORIGINAL_CALL_WAS_TERMINATED = "IncomingCallActions.ActionOriginalCallWasTerminated";
        /**
         * Three distinct int codes, 0, 1 and 2. A new option must take a value outside 0 to 2 so
         * that equality tests still tell the options apart.
         */
        public static final int ORIGINAL_ON_HOLD = 0;
        public static final int ORIGINAL_END = 1;
        public static final int ORIGINAL_MERGE_WITH_INCOMING = 2;
    }
    
    /**
     * Holds bundle keys for the incoming-call screen. EXTRA_TERMINATED_NAME,
     * EXTRA_TERMINATED_NUMBER and EXTRA_TERMINATED_DURATION are three separate keys, each read on
     * its own.
     */
    public static final class IncomingCallExtras
    {
        public static final String EXTRA_CALLER_NUMBER = "IncomingCallExtras.ExtraCallerNumber";
        public final static String EXTRA_CALLER_NAME = "IncomingCallExtras.ExtraCallerName";
        public static final String EXTRA_ON_HOLD_NAME = "IncomingCallExtras.ExtraOnHoldName";
        public final static String EXTRA_TERMINATED_NAME = "IncomingCallExtras.ExtraTerminatedName";
        public static final String EXTRA_ACCEPTED_WITH_OPTION = "IncomingCallExtras.ExtraAcceptedWithOption";
        public static final String EXTRA_TERMINATED_NUMBER = "IncomingCallExtras.ExtraTerminatedNumber";
        public static final String EXTRA_TERMINATED_DURATION = "IncomingCallExtras.ExtraTerminatedDuration";
    }

    public static final class HelpActions 
    {
        public static final String ACTION_LAUNCH_HELP = "com.norlerel.action.LAUNCH_HELP";
    }

    public static final class HelpExtras 
    {
        /**
         * Although grouped under HelpExtras, this key uses the "InternalIntents." prefix. Only its
         * full literal matters to readers.
         */
        public static final String EXTRA_HELP_TOPIC = "InternalIntents.ExtraHelpTopic";
    }

    public static final class NewMessageActions 
    {
    }

    public static final class NewMessageExtras 
    {
        /**
         * These keys carry no prefix, so they share one flat namespace with any other bare key put
         * on the same intent, and a second writer using an equal string would overwrite the value.
         */
        public static final String EXTRA_RECIPIENTS = "EXTRA_RECIPIENTS";
        public static final String PRESELECTED_PERSON_NAME = "preselected_person_name";
        public static final String PRESELECTED_PERSON_NUMBER = "preselected_person_number";
        public static final String PRESELECTED_MESSAGE_TEXT = "preselected_message_text";
        public static final String PRESELECTED_MESSAGE_ID = "preselected_message_id";
        public static final String PRESELECTED_GROUP_ID = "preselected_group_id";
        public static final String DRAFT_MESSAGE_ID = "draft_message_id";
    }
    
    public static final class SettingsActions 
    {
        public static final String ACTION_ACTIVE_PROFILE_CHANGED = "SettingsActions.ACTION_ACTIVE_PROFILE_CHANGED";
    }

    public static final class SettingSMSPrefActions 
    {
        public static final String ACTION_DISPLAY_PROFILE_RELATED = "InternalIntents.ActionDisplayProfilerelated";
        public static final String ACTION_DISPLAY_GENERAL         = "InternalIntents.ActionDisplayGeneral";
    }

    public static final class BackupService 
    {
        /**
         * These actions all share one dotted prefix and differ only in their last segment, so an
         * exact match tells them apart.
         */
        public static final String ACTION_RESTORE_DATA      = "com.norlerel.android.action_restore_data";
        public static final String ACTION_BACKUP_DATA       = "com.norlerel.android.action_backup_data";
        public static final String ACTION_BACKUP_SMS        = "com.norlerel.android.action_backup_sms";
        public static final String ACTION_BACKUP_WHITELIST  = "com.norlerel.android.action_backup_whitelist";
        public static final String ACTION_BACKUP_USER_PREFS = "com.norlerel.android.action_backup_user_prefs";
        public static final String ACTION_BACKUP_NO_SIM     = "com.norlerel.android.action_backup_no_sim";
        public static final String ACTION_BACKUP_DEACTIVATED= "com.norlerel.android.action_backup_deactivated";
        public static final String ACTION_BACKUP_SIM_SWAPPED= "com.norlerel.android.action_backup_sim_swapped";
        public static final String ACTION_BACKUP_SIM_REMOVED= "com.norlerel.android.action_backup_sim_removed";
        public static final String ACTION_BACKUP_DISABLED   = "com.norlerel.android.action_backup_disabled";
        
        public static final String EXTRA_BACKUP_REASON = "com.norlerel.android.extra_backup_reason";
        
        /**
         * Two distinct negative int codes, -1 and -2. Whoever reads EXTRA_BACKUP_REASON compares
         * against them by value.
         */
        public static final int REASON_DO_NOTHING           = -1;
        public static final int REASON_NOTIFY_DEACTIVATION  = -2;
    }

    /**
     * The request actions use their own dotted "rcs" prefix. Each full literal is unique in this
     * class.
     */
    public static final class CapabilityServiceActions 
    {
        public static final String ACTION_REGISTER_CAPABILITIES_REQ = 
            "com.norlerel.android.rcs.CapabilityServiceRegisterCapabilitiesReq";

        public static final String ACTION_QUERY_CAPABILITIES_REQ    = 
            "com.norlerel.android.rcs.CapabilityServiceQueryCapabilitiesReq";

        public static final String ACTION_ENABLE_CAPABILITY_REQ     = 
            "com.norlerel.android.rcs.CapabilityServiceEnableCapabilityReq";

        public static final String ACTION_DISABLE_CAPABILITY_REQ    = 
            "com.norlerel.android.rcs.CapabilityServiceDisableCapabilityReq";

        public static final String ACTION_STOP_CAPABILITY_DISCOVERY_REQ = 
            "com.norlerel.android.rcs.CapabilityServiceStopCapabilityDiscoveryReq";
    }

    public static final class CapabilityServiceExtras
    {
        /**
         * Has a different value from ActivationExtras.EXTRA_ERROR_CODE, so the two error codes sit
         * under separate keys even on one intent.
         */
        public static final String EXTRA_ERROR_CODE = 
            "CapabilitiesService.ExtraErrorCode";

        public static final String EXTRA_CAPABILITY = 
            "CapabilitiesService.ExtraCapability";

        public static final String EXTRA_CAPABILITIES_LIST = 
            "CapabilitiesService.ExtraCapabilitiesList";

        public static final String EXTRA_RCS_CONTACT = 
            "CapabilitiesService.ExtraRCSContact";
    }


    public static final class USSIDialogActions
    {
        /**
         * The _IND and _RES literals differ only in their last word, which keeps the incoming
         * notice apart from the reply.
         */
        public static final String ACTION_USSI_STRING_RECEIVED_IND = 
            "USSIDialogActions.StringReceivedInd";

        public static final String ACTION_USSI_STRING_RECEIVED_RES = 
            "USSIDialogActions.StringReceivedRes";
    }

    public static final class USSIDialogExtras
    {
        /**
         * Holds three separate keys: the text itself, a result code and a flag for whether a
         * response is expected. Each is read with its own getter.
         */
        public static final String EXTRA_USSI_STRING = 
            "USSIDialogExtras.ExtraUSSIString";

        public static final String EXTRA_USSI_RESULT_CODE = 
            "USSIDialogExtras.ExtraUSSIResultCode";

        public static final String EXTRA_USSI_RESPONSE_EXPECTED = 
            "USSIDialogExtras.ExtraUSSIResponseExpected";
    }


    public static final class UserCallRatingDialogActions
    {
        /**
         * Pairs a request action with a response action. The extras below label the values sent
         * with them.
         */
        public static final String ACTION_USER_CALL_RATING_REQ =
            "UserCallRatingDialogActions.CallRatingReq";
            
        public static final String ACTION_USER_CALL_RATING_RES =
            "UserCallRatingDialogActions.CallRatingRes";
    }

    public static final class UserCallRatingDialogExtras
    {
        /**
         * Holds four separate keys for the number, the star count, the call duration and the
         * network bearer of a rated call.
         */
        public static final String EXTRA_RATING_PHONE_NUMBER =
            "UserCallRatingDialogExtras.ExtraRatingPhoneNumber";

        public static final String EXTRA_RATING_STARS =
            "UserCallRatingDialogExtras.ExtraRatingStars";

        public static final String EXTRA_RATING_CALL_DURATION =
            "UserCallRatingDialogExtras.ExtraRatingCallDuration";
            
        public static final String EXTRA_RATING_NETWORK_BEARER =
            "UserCallRatingDialogExtras.ExtraRatingNetworkBearer";
    }

    public static final class PresenceService
    {
        /**
         * Holds a fully qualified class name rather than an action. startMyPresenceActivity uses
         * it to build an explicit intent.
         */
        public static final String ACTIVITY_MY_PRESENCE = 
            "com.norlerel.android.rcs.activities.MyPresenceActivity";

        /**
         * Builds an intent aimed straight at ACTIVITY_MY_PRESENCE and starts it, with no action or
         * extras. The intent sets no FLAG_ACTIVITY_NEW_TASK, which the platform requires when an
         * activity is started from a context that is not an Activity, so callers pass an Activity.
         */
        static public void startMyPresenceActivity(Context context)
        {
            Intent intent = new Intent();
            // setClassName(Context, String) takes the package name from the given context. The
            // named class must therefore be declared as an activity in that package, or
            // startActivity throws ActivityNotFoundException.
            intent.setClassName(context, ACTIVITY_MY_PRESENCE);
            context.startActivity(intent);
        }
    }
}
