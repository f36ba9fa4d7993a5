package com.mirilor.mobile.android.fgvoip;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v7.app.ActionBar;
import android.telephony.PhoneNumberUtils;

import com.mirilor.mobile.android.fgvoipcommon.CallService;
import com.mirilor.mobile.android.fgvoipcommon.VoipServiceIntents;
import com.norlerel.android.settings.ClientSettingsInterface;

import java.util.Arrays;

/**
 * The application: the program's flavour and features from its config resources, and the calls
 * that its parts share.
 */
public class FgVoIP extends Application {

	public enum ApplicationType { VOIP, VToW, RCSE, FULL_RCS }

	private static FgVoIP sInstance;

	public FgVoIP() {
		sInstance = this;
	}

	public static FgVoIP getInstance() {
		return sInstance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		sInstance = this;
	}

	/** A config value: a string resource, or a bool, integer or array resource read as a string. */
	public String getConfigResourceAsString(int resId) {
		Resources res = getResources();
		String type = res.getResourceTypeName(resId);
		if ("bool".equals(type))
			return String.valueOf(res.getBoolean(resId));
		if ("integer".equals(type))
			return String.valueOf(res.getInteger(resId));
		return res.getString(resId);
	}

	public boolean getConfigResourceAsBoolean(int resId) {
		String value = getConfigResourceAsString(resId).trim();
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	public int getConfigResourceAsInt(int resId) {
		return Integer.parseInt(getConfigResourceAsString(resId).trim());
	}

	public String[] getConfigResourceAsStringArray(int resId) {
		return getResources().getStringArray(resId);
	}

	public ApplicationType getApplicationType() {
		return ApplicationType.valueOf(getString(R.string.application_type));
	}

	public boolean isAppVToW() {
		return getApplicationType() == ApplicationType.VToW;
	}

	public boolean isAdminMode() {
		return getResources().getBoolean(R.bool.admin_mode);
	}

	public String getApplicationId() {
		return getString(R.string.application_id);
	}

	public boolean isAndroidM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/** True when the platform's default SMS app is this one. */
	public boolean isDefaultMessagingApp() {
		return getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this));
	}

	public boolean featureMiFiCallActivationSupport() {
		return getResources().getBoolean(R.bool.feature_mifi_call_activation_support);
	}

	public boolean featureCallEarlyActions() {
		return false;
	}

	public boolean featureVisualVoiceMailSupport() {
		return getResources().getBoolean(R.bool.feature_visual_voice_mail_support);
	}

	public boolean featureForceVPNPresetConfig() {
		return getResources().getBoolean(R.bool.feature_force_vpn_preset_config);
	}

	public boolean featureAllowManualAccountSetup() {
		return getResources().getBoolean(R.bool.feature_allow_manual_account_setup);
	}

	public boolean featureUseSIPMessagingAsFallbackMechanism() {
		return getResources().getBoolean(R.bool.feature_use_sip_messaging_as_fallback_mechanism);
	}

	public boolean featureVideoCallsSupported() {
		return getResources().getBoolean(R.bool.feature_video_calls_supported);
	}

	public boolean featureUsesServerAccounts() {
		return getResources().getBoolean(R.bool.feature_uses_server_accounts);
	}

	public boolean featureQuickSetupReplacesActivation() {
		return getResources().getBoolean(R.bool.feature_quick_setup_replaces_activation);
	}

	public boolean isAutoDownloadLargeMessagesAllowed() {
		return getResources().getBoolean(R.bool.auto_download_large_messages);
	}

	public boolean isEmergencyNumber(String number) {
		return number != null && Arrays.asList(getConfigResourceAsStringArray(R.array.DEF_EMERGENCY_NUMBERS))
				.contains(PhoneNumberUtils.stripSeparators(number));
	}

	/** Shows the text in the given slot of the action bar; slot 1 is its subtitle. */
	public void setStatusBarMessage(ActionBar actionBar, int slot, String text) {
		if (actionBar == null)
			return;
		if (slot == 1) {
			// the title row (which the main screen hides for its tabs) shows while there is a status
			actionBar.setDisplayShowTitleEnabled(text != null && text.length() > 0);
			actionBar.setSubtitle(text);
		} else
			actionBar.setTitle(text);
	}

	/** Up from a screen: back to the main screen, which is kept. */
	public void navigateUp(Activity activity) {
		Intent intent = createMainTabIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/** Opens the main screen on its Voice Mail tab. */
	public static Intent createVvmUpdateIntent() {
		Intent intent = getInstance().createMainTabIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("MainTabExtras.ExtraSelectedTabIndex", 3);
		return intent;
	}

	/** The main screen (MainTabActivity) is the launcher activity. */
	private Intent createMainTabIntent() {
		return new Intent().setComponent(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
	}

	public void showNativeAddContact(String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		if (number != null)
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void showNativeAddOrEditContact(String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Starts the long-lived services of the program; starting one that runs already does no harm. */
	public void startServices() {
		startCallService("IntentActions.ActionNone");
		startService(new Intent().setClassName(this, "com.norlerel.android.rcs.im.InstantMessagingService"));
		startService(new Intent(this, com.norlerel.android.modules.ModulesService.class));
		startService(new Intent(this, com.mirilor.mobile.android.fgvoipcommon.MessagingService.class));
		startService(new Intent(this, com.norlerel.android.rcs.presence.PresenceService.class));
		startService(new Intent(this, com.norlerel.android.rcs.cd.CapabilityDiscoveryService.class));
	}

	public void startCallService(String action) {
		startService(new Intent(this, CallService.class).setAction(action));
	}

	/** True once CallService has brought the call engine up. */
	public boolean isCallServiceRunning() {
		return CallService.isServiceActive();
	}

	public boolean isLoggedToTheServer() {
		return CallService.getLoginState() == CallService.LoginState.LOGGED_IN;
	}

	/** A login may start while no login or logout is under way. */
	public boolean isLoginAttemptAllowed() {
		return CallService.getLoginState() == CallService.LoginState.LOGGED_OUT;
	}

	/** The own identity "user@domain": the public URI of the active profile without its scheme. */
	public String getLoggedInUserFullId() {
		String impu = ClientSettingsInterface.Profile.getIMPU();
		return impu == null ? "" : impu.replaceFirst("^(sip|sips|tel):", "");
	}

	/** Activation must run (again) when the SIM is not the one that the last activation was made with. */
	public boolean activationNeedsUpdate() {
		String imsi = com.norlerel.android.common.DeviceInfo.getInstance(this).getSubscriberIMSI();
		String activated = ClientSettingsInterface.General.getProvisioningImsi();
		return !(imsi == null ? "" : imsi).equals(activated == null ? "" : activated);
	}

	/** With server accounts, the account exists once the profile holds an identity. */
	public boolean isServerAccountCreated() {
		return !featureUsesServerAccounts() || getLoggedInUserId().length() > 0;
	}

	/** The account is created by the activation. */
	public Intent getLoginActivityIntent() {
		return new Intent(this, com.norlerel.android.activity.ActivationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** Exit: stops the services (CallService logs out as it stops). */
	public void terminateApplication() {
		sendBroadcast(new Intent("IntentActions.StopServiceReq"));
		stopService(new Intent(this, CallService.class));
		stopService(new Intent(this, com.norlerel.android.modules.ModulesService.class));
		// The worker services stop on a start intent with the action, not on the broadcast.
		for (String service : new String[] { "com.norlerel.android.rcs.im.InstantMessagingService", "com.norlerel.android.rcs.presence.PresenceService" })
			startService(new Intent(ActivityIntents.ACTION_STOP_SERVICE_REQ).setClassName(this, service));
	}

	/** Where the call engine leaves its native crash dumps. */
	public java.io.File getNativeCrashDir() {
		return new java.io.File(getFilesDir(), "native-crashes");
	}

	/** Makes sure the native crash dumps have their folder before the engine runs. */
	public void registerCrashManager(Activity activity) {
		getNativeCrashDir().mkdirs();
	}

	/** The own number: the user part of the identity, digits only. */
	public String getLoggedInUserId() {
		String user = getLoggedInUserFullId();
		int at = user.indexOf('@');
		return (at >= 0 ? user.substring(0, at) : user).replaceAll("[^0-9]", "");
	}

	/** The contact picker, to start for a result: the chosen numbers under ContactsSelectionActivity.EXTRA_NUMBERS. */
	public Intent getContactSelectionIntent() {
		return com.norlerel.android.activity.ContactsSelectionActivity.getContactsSelectionIntent(this);
	}

	/**
	 * Calls a number: an emergency number on the phone's own dialer, any other through CallService,
	 * which opens the in-call screen; while logged out such a call is refused.
	 */
	public void initiateTheCall(String number) {
		placeCall(number, false);
	}

	/** A video call where the flavour supports them, else an audio call. */
	public void initiateVideoCall(String number) {
		placeCall(number, featureVideoCallsSupported());
	}

	private void placeCall(String number, boolean video) {
		if (isEmergencyNumber(number)) {
			startActivity(new Intent(Intent.ACTION_DIAL, android.net.Uri.fromParts("tel", number, null))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (isLoggedToTheServer()) {
			startService(new Intent(this, CallService.class)
					.setAction(video ? VoipServiceIntents.VIDEO_CALL_INVITE_REQ : VoipServiceIntents.CALL_INVITE_REQ)
					.putExtra(VoipServiceIntents.EXTRA_URI_TO_CALL, number));
		} else {
			android.widget.Toast.makeText(this, R.string.status_message_not_logged_in, android.widget.Toast.LENGTH_LONG).show();
		}
	}

	/** A conference call with the numbers chosen in the contact picker. */
	public void initiateConferenceCall(java.util.ArrayList<String> numbers) {
		if (numbers == null || numbers.isEmpty())
			return;
		if (isLoggedToTheServer())
			startService(new Intent(this, CallService.class).setAction(VoipServiceIntents.CALL_CONFERENCE_CREATE_ADHOC_REQ)
					.putStringArrayListExtra(VoipServiceIntents.EXTRA_CONF_PARTICIPANTS, numbers));
		else
			android.widget.Toast.makeText(this, R.string.status_message_not_logged_in, android.widget.Toast.LENGTH_LONG).show();
	}

	public Class<?> getInCallScreenActivityClass() {
		return com.norlerel.android.activity.InCallScreenActivity.class;
	}

	/** Opens the in-call screen, or brings it back. */
	public Intent createInCallIntent() {
		return new Intent(this, getInCallScreenActivityClass())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	/** Phone numbers in the form the network uses and in the form the user reads. */
	public static class Formatter {
		/** Separators dropped: "+44 (20) 7946-0000" gives "+442079460000"; ';' between numbers stays. */
		public String getNetworkPhone(String number) {
			return number == null ? null : PhoneNumberUtils.stripSeparators(number);
		}

		public String getUserPhone(String number) {
			String formatted = number == null ? null : PhoneNumberUtils.formatNumber(number, java.util.Locale.getDefault().getCountry());
			return formatted == null ? number : formatted;
		}
	}

	private final Formatter mFormatter = new Formatter();

	public Formatter getFormatter() {
		return mFormatter;
	}

	/** Numbers, without spaces and dashes, of the contacts the user has blocked; getBlockedContacts() refreshes it. */
	public final java.util.Set<String> blockedContacts = new java.util.HashSet<String>();

	/** Numbers of the contacts the user has blocked (the rows MingleAccountContact.blockContact writes). */
	public java.util.Collection<String> getBlockedContacts() {
		java.util.Set<String> numbers = blockedContacts;
		numbers.clear();
		android.database.Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.DATA4 }, ContactsContract.Data.MIMETYPE + "=?",
				new String[] { "vnd.android.cursor.item/vnd.mingle.blocked" }, null);
		if (cursor != null) {
			while (cursor.moveToNext())
				numbers.add(cursor.getString(0).replace(" ", "").replace("-", ""));
			cursor.close();
		}
		return numbers;
	}

	/** Sets up the image loader that shows contact photos in the lists (VoiceMailLogAdapter, ConversationsAdapter). */
	@Override
	public void onCreate() {
		super.onCreate();
		if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited())
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
					com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
	}

	/** The VPN daemon (charon) failed on a live tunnel, which StrongSwanProxy tore down: it is set up again. */
	public void setCharonRequestedRestart() {
		com.norlerel.android.vpn.StrongSwanProxy.getInstance().connect();
	}
}
