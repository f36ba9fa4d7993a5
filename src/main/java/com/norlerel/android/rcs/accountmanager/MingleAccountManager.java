/*
 * Wraps the Android AccountManager for one account type, the application's package name, through a
 * lazily built singleton whose context comes from FgVoIP.getInstance(). The active account is the
 * first account of that type. createDefaultAccount reuses that account or adds one named
 * "Default", and a newly added account is made visible in the contacts provider's settings.
 * Automatic contacts sync can be switched for any account or for the active one.
 */
package com.norlerel.android.rcs.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Settings;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.common.Log;

public class MingleAccountManager{

	private static final String TAG = "MingleAccountManager";

	/**
	 * Static and set by the private constructor, so every instance method reads the context
	 * captured when the singleton was first built.
	 */
	private static Context mContext = null;
	private static MingleAccountManager sInstance = null;
	private AccountManager mAccountManager;
	
	public static MingleAccountManager getInstance() {
		if (sInstance == null){
			sInstance = new MingleAccountManager(FgVoIP.getInstance());
		}
		
		return sInstance;
	}

	private MingleAccountManager(Context context) {
		MingleAccountManager.mContext = context;
		mAccountManager = AccountManager.get(MingleAccountManager.mContext);
	}
	
	public AccountManager getAccounManager(){
		return mAccountManager;
	}
	
	public String getAcountType() {
		return mContext.getPackageName();
	}
 	
    public String getDefaultAccountName(){
    	return "Default";
    }
    
    public String getDefaultAccountPassword(){
    	return "default_password";
    }
    
    public String getDefaultAuthTokenType(){
    	return mContext.getPackageName();
    }

	public Account getActiveAccount(){
		Account accounts[] = mAccountManager.getAccountsByType(getAcountType());
		// Returns null when no account of this type exists; createDefaultAccount treats that null
		// as "no account yet".
		return (accounts.length > 0) ? accounts[0] : null;
	}
	
	public void enableAccountSyncFlag(Account account, boolean bEnable) {
		// A null account, such as getActiveAccount returns when no accounts exist, is skipped
		// without logging.
		if (account != null) {
			Log.i(TAG, "Account " + account.name + " sync enabled: " + bEnable);
			ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, bEnable);
		}
	}
	
	public void enableActiveAccount(boolean bEnable){
		enableAccountSyncFlag(getActiveAccount(), bEnable);
	}

	private void makeAccountVisible(Account account) {
		ContentProviderClient p = null;
		try {
			Log.d(TAG, "Making Mingle account visible");
			
			p = mContext.getContentResolver()
					.acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
			ContentValues values = new ContentValues();
			values.put(Settings.ACCOUNT_NAME, account.name);
			values.put(Settings.ACCOUNT_TYPE, account.type);
			values.put(Settings.UNGROUPED_VISIBLE, true);
			// The query parameter marks the caller as a sync adapter. Any exception, including one
			// from a null provider client, is logged and swallowed, and finally releases the
			// client only when one was acquired.
			p.insert(Settings.CONTENT_URI.buildUpon()
					.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
					.build(), values);
		} 
		catch (Exception e) {
			Log.e(TAG, "Cannot make the group visible");
		}
		finally {			
			if(p != null)
				p.release();
		}
	}

	/**
	 * Returns null when addAccountExplicitly returns false, for example when an account with this
	 * name already exists. It also returns null when that call threw. Visibility is set only on
	 * success.
	 */
	public Account createAccount(String username, String password) {
		Log.i(TAG, "createAccount: " + username);
		Account account = null;
		
		try {		
			account = new Account(username, getAcountType());
			boolean success = mAccountManager.addAccountExplicitly(account, password, null);
			Log.i(TAG, "added: " + success);
			
			if (success){
				makeAccountVisible(account);
			}
			else {
				account = null;
			}
		}
		catch (Exception e){
			Log.e(TAG, e.getLocalizedMessage(), e);
			account = null;
		}
		
		return account;
	}

	public Account createDefaultAccount(){
		Account account = getActiveAccount();
		
		if (account == null){
			// Create the default account
			return createAccount(getDefaultAccountName(), getDefaultAccountPassword());
		}		
		
		return account;
	}
	
	public boolean authenticate(String username, String password) {
		// Logs only the username and returns true for every input, so this method never rejects a
		// login.
		Log.d(TAG, "username:" + username + ", password: " + "hidden");
		
		Log.i(TAG, "Successful authentication");
		
		return true;
	}
}
