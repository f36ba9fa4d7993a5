/*
 * Collects one or more files and one or more phone numbers, then hands each file and number pair
 * to InstantMessagingIntents.fileTransferRequest and opens the conversation. Files come from an
 * ACTION_SEND or ACTION_SEND_MULTIPLE intent, and numbers come from the EXTRA_PHONE_NUMBER extra
 * or a contacts data URI. Whatever is still missing is asked for through FileChooserActivity and
 * then ContactsSelectionActivity, in that order. onCreate fills mFiles and mPhones,
 * startNeededChoosers picks the next step, and onActivityResult feeds each picker result back into
 * the same fields before calling startNeededChoosers again. Files above the configured warning or
 * maximum size get a dialog before or instead of sending.
 */
package com.norlerel.android.rcs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.activity.ContactsSelectionActivity;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.messaging.orig.ConversationActivity;
import com.norlerel.android.rcs.accountmanager.MingleAccountContact;
import com.norlerel.android.rcs.contacts.AndroidContact;
import com.norlerel.android.rcs.im.InstantMessagingAdapter;
import com.norlerel.android.rcs.im.InstantMessagingIntents;
import com.norlerel.android.settings.ClientSettingsInterface;
import com.norlerel.androidui.activity.FileChooserActivity;

import java.util.ArrayList;

/**
 * Activity to request file transfer to selected contact 
 */
public class InterceptFileTransferActivity extends Activity
{
	private static final String TAG = "InterceptFileTransferActivity";
	private static final boolean DEBUG = false;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so the file
	 * picker result can be told apart from the contact picker result.
	 */
	private static final int FILE_CHOOSER = 0;
	private static final int PICK_CONTACTS = 1; 
	
	private static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
	
	/**
	 * Destination numbers. onCreate checks only the first entry for blocking, and that same entry
	 * is used to open the conversation after sending. A contact picker result replaces the whole
	 * list.
	 */
	private ArrayList<String> mPhones = new ArrayList<String>();
	/**
	 * File paths to send. checkActionSend replaces the list for share intents, and each file
	 * picker result appends one path.
	 */
	private ArrayList<String> mFiles = new ArrayList<String>(); 
	
	/**
	 * Sets the BuildInfo flag to true when the class loads and ignores any Throwable, so class
	 * loading does not fail here.
	 */
	static
	{
		try
		{
			if(!BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d)
			{
				BuildInfo.appdynamicsGeneratedBuildId_e9ea8128_2243_4f15_b1c0_63d134ad072d = true;
			}
		}
		catch(Throwable e) {}
	}
	
	/**
	 * Starts file transfer to selected MSISDN
	 * @param ctx is application context
	 * @param msisdn file transfer destination
	 */
	public static void startFileTransferForNumber(Context ctx, String msisdn)
	{
		// The number travels in EXTRA_PHONE_NUMBER, which onCreate prefers over any data URI.
		Intent i = new Intent(ctx, InterceptFileTransferActivity.class);
		i.putExtra(EXTRA_PHONE_NUMBER, msisdn);
		ctx.startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		//check if activity was started with ACTION_SEND or ACTION_SEND_MULTIPLE
		checkActionSend(intent);

        // An explicit number extra wins. The data URI is read only when the extra is absent, and
        // only a URI with the com.android.contacts authority is resolved to a number. Empty
        // results are dropped, so mPhones stays empty and the contact picker is shown later.
        if(intent.hasExtra(EXTRA_PHONE_NUMBER))
        {
			String msisdn = intent.getStringExtra(EXTRA_PHONE_NUMBER);
			if(!TextUtils.isEmpty(msisdn)) mPhones.add(msisdn);
        }
		else //set the sending phone number with intent data Uri
		{
			Uri data = intent.getData();
			if(data != null)
			{
				if ("com.android.contacts".equals(data.getAuthority()))
				{
					String msisdn = AndroidContact.getContactNumberFromUri(this, data);
					if(!TextUtils.isEmpty(msisdn)) mPhones.add(msisdn);
				}
			}
		}
		
		// If the first number is blocked, a non-cancelable dialog appears and its OK button
		// finishes the activity, so no picker or transfer starts.
		if(!mPhones.isEmpty()) {
			// show an info dialog if the contact is blocked.
			if(MingleAccountContact.isContactBlocked(this, mPhones.get(0))){
				DialogInterface.OnClickListener onOKListener = new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				};

				new AlertDialog.Builder(this)
								.setTitle(getResources().getString(R.string.blocked_info_title))
								.setMessage(getResources().getString(R.string.blocked_info_message))
								.setPositiveButton(android.R.string.ok, onOKListener)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false)
								.show();
			} else{
				// Pickers are launched only on a fresh start. After recreation, a pending picker
				// result still arrives through onActivityResult.
				if(savedInstanceState == null) startNeededChoosers();
			}
		} else if(savedInstanceState == null) startNeededChoosers();
    }

	/**
	 * Turns shared content into file paths. ACTION_SEND yields at most one path from EXTRA_STREAM.
	 * ACTION_SEND_MULTIPLE converts each URI and skips any that resolve to an empty path, so three
	 * URIs with one unresolvable give two files. Any other action leaves mFiles unchanged.
	 */
	private void checkActionSend(Intent intent)
	{
		if(intent != null)
		{
			if(Intent.ACTION_SEND.equals(intent.getAction()))
			{
				Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if(uri != null)
				{
					//uri to file path
					String file = FileChooserActivity.getFilePathFromMediaOrFileUri(this, uri);
					if(!TextUtils.isEmpty(file))
					{
						mFiles = new ArrayList<String>(1);
						mFiles.add(file);
					}
				}
			}
			else if(Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))
			{
				ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if(uris != null && !uris.isEmpty())
				{
					mFiles = new ArrayList<String>(uris.size());
					for (Uri uri : uris)
					{
						String file = FileChooserActivity.getFilePathFromMediaOrFileUri(this, uri);
						if(!TextUtils.isEmpty(file))
						{
							mFiles.add(file);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Advances the flow one step. With no files the file picker opens; with files but no numbers
	 * the contact picker opens; with both, the transfers start. Each picker result re-enters here
	 * through onActivityResult until both lists are filled.
	 */
	private void startNeededChoosers() 
	{
		if(mFiles.isEmpty()) {
			Intent intent = FileChooserActivity.getFileChooserIntent(this, 3, false);  
			startActivityForResult(intent, FILE_CHOOSER);
		}
		else if(mPhones.isEmpty()) {
			Intent intent = ContactsSelectionActivity.getContactsSelectionIntent(this);
			startActivityForResult(intent, PICK_CONTACTS);
		}
		else startFileTransfers();
	}

	private void startFileTransfers()
	{
		// One-element recipient list, cleared and refilled for each number. The dialog path copies
		// it into toCheck because the listener runs after the loop has moved on.
		ArrayList<String> to = new ArrayList<String>(1);
		for (String msisdn : mPhones) {
			to.clear();
			to.add(msisdn);
			// The blocking check and the transfer use the number with non-numeric characters
			// removed, while the recipient list keeps the original form.
			msisdn = MingleUtils.Number.removeNonNumericChars(msisdn);
			// Verifying if the msisdn is blocked contact or not.
			if(MingleAccountContact.isContactBlocked(this, msisdn)== false){
				for (final String file : mFiles) {
					// Size limits apply only when both the RCS feature resource and the advanced
					// setting are on. Otherwise the file is sent with no size check.
					if(FgVoIP.getInstance().getResources().getBoolean(R.bool.enable_rcs_feature) && ClientSettingsInterface.RcsChatFT.getRcseAdvance()) {
					long fileSize = MingleUtils.getFileSize(file);
					// Both limits are settings strings reduced to digits before parsing, so
					// "2048KB" becomes 2048. A string with no digits makes parseLong throw
					// NumberFormatException.
					long warningSize = Long.parseLong(ClientSettingsInterface.RcsChatFT.getFtWarnSize().replaceAll("[^0-9]", ""));
					long maxSize = Long.parseLong(ClientSettingsInterface.RcsChatFT.getMaxSizeFt().replaceAll("[^0-9]", ""));
					// With warning 1000 and max 5000, a 3000 file shows the confirm dialog, a 6000
					// file shows the size-exceeded dialog, and a 500 file is sent directly. A
					// warning size of 0 skips the confirm case, and a max size of 0 skips the
					// exceeded case.
					if(warningSize != 0.0 && (fileSize >= warningSize) && (fileSize <= maxSize)){
						final String phonenumber = msisdn;
						final ArrayList<String> toCheck = new ArrayList<String>(to);
						// Confirming sends the file with the captured number and recipient copy,
						// then finishes and opens the conversation with the first number.
						// Declining finishes and opens the conversation without sending.
						DialogInterface.OnClickListener onOKListener = new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) { 
								long timestamp = System.currentTimeMillis();
								InstantMessagingIntents.fileTransferRequest(InterceptFileTransferActivity.this, timestamp, phonenumber, file, toCheck, -1, InstantMessagingAdapter.FGIMC_FILE_APP_MESSAGING_SHARE, ClientSettingsInterface.General.getRequestDisplayReports());
								++timestamp;
								dialog.cancel();
								InterceptFileTransferActivity.this.finish();
								ConversationActivity.openConversation(InterceptFileTransferActivity.this, MingleUtils.Number.removeNonNumericChars(mPhones.get(0)));
							}
						};
						DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								InterceptFileTransferActivity.this.finish();
								ConversationActivity.openConversation(InterceptFileTransferActivity.this, MingleUtils.Number.removeNonNumericChars(mPhones.get(0)));
							}
						};
						new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.dialog_warning_title))
						.setMessage(getResources().getString(R.string.dialog_warn_message))
						.setPositiveButton(android.R.string.ok, onOKListener)
						.setNegativeButton(android.R.string.no, onCancelListener)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.show();
					}else if(maxSize != 0.0 && (fileSize > maxSize)){
						// The file is over the maximum, so nothing is sent. OK only finishes the
						// activity and opens the conversation.
						DialogInterface.OnClickListener ftOnOkListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								InterceptFileTransferActivity.this.finish();
								ConversationActivity.openConversation(InterceptFileTransferActivity.this, MingleUtils.Number.removeNonNumericChars(mPhones.get(0)));
							}
						};
						new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.dialog_warning_title))
						.setMessage(getResources().getString(R.string.dialog_ft_size_exceed_message))
						.setPositiveButton(android.R.string.ok, ftOnOkListener)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show().setCancelable(false);
						
					}else {
						// Under the limits, the request is sent at once with the current time as
						// its timestamp, then the activity finishes and the conversation opens.
						// With several files or numbers this runs once per pair.
						long timestamp = System.currentTimeMillis();
						InstantMessagingIntents.fileTransferRequest(this, timestamp, msisdn, file, to, -1, InstantMessagingAdapter.FGIMC_FILE_APP_MESSAGING_SHARE, ClientSettingsInterface.General.getRequestDisplayReports());
						++timestamp;
						finish();
						ConversationActivity.openConversation(this, MingleUtils.Number.removeNonNumericChars(mPhones.get(0)));
					}
					} else{
						long timestamp = System.currentTimeMillis();
						InstantMessagingIntents.fileTransferRequest(this, timestamp, msisdn, file, to, -1, InstantMessagingAdapter.FGIMC_FILE_APP_MESSAGING_SHARE, ClientSettingsInterface.General.getRequestDisplayReports());
						++timestamp;
						finish();
						ConversationActivity.openConversation(this, MingleUtils.Number.removeNonNumericChars(mPhones.get(0)));
					}
				}
			}
			else{		       
				// A blocked number is skipped with a short toast, and the loop goes on to the
				// remaining numbers.
				Toast.makeText(InterceptFileTransferActivity.this, getResources().getString(R.string.file_share_to_blocked), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
    /**
     * A cancel, a non-OK result, a null path or an empty number list finishes the activity. A
     * picked path under "EXTRA_FILE_PATH" is appended to mFiles. Picked numbers under
     * "ContactsSelectionActivity.EXTRA_NUMBERS" replace mPhones entirely.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	if(requestCode == FILE_CHOOSER) 
    	{
    		if(resultCode == RESULT_OK) 
    		{
    			String file = data.getStringExtra("EXTRA_FILE_PATH");
				if(file != null) {
					mFiles.add(file);
					startNeededChoosers();
					return;
				}
    		}
    		finish();
    	}
    	else if(requestCode == PICK_CONTACTS)
    	{
    		if(resultCode == RESULT_OK) 
    		{
    			mPhones = data.getStringArrayListExtra("ContactsSelectionActivity.EXTRA_NUMBERS"); 
				if(mPhones != null && !mPhones.isEmpty()) {
		    		startNeededChoosers();
		    		return;
				}
    		}
    		finish();
    	}
    }
    
	/**
	 * Each override from here on reports the event to InstrumentationCallbacks before calling the
	 * superclass, and adds no other behaviour.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration)
	{
		InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
		super.onConfigurationChanged(configuration);
	}
	
	@Override
	protected void onDestroy()
	{
		InstrumentationCallbacks.onDestroyCalled(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		InstrumentationCallbacks.onPauseCalled(this);
		super.onPause();
	}
	
	@Override
	protected void onRestart()
	{
		InstrumentationCallbacks.onRestartCalled(this);
		super.onRestart();
	}
	
	@Override
	protected void onResume()
	{
		InstrumentationCallbacks.onResumeCalled(this);
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		InstrumentationCallbacks.onStartCalled(this);
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		InstrumentationCallbacks.onStopCalled(this);
		super.onStop();
	}
}
