/*
 * Account authenticator with almost no behaviour. Adding an account and confirming credentials
 * both return null without using the response, and the other five operations throw
 * UnsupportedOperationException.
 */
package com.norlerel.android.rcs.accountmanager;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

class Authenticator extends AbstractAccountAuthenticator {

	private final Context mContext;

	public Authenticator(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, 
			String authTokenType, String[] requiredFeatures, Bundle options) {
		// Returns null whatever the arguments; no account is created here and the response object
		// is never called.
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Throws for every call, so a caller reaching this or any of the following operations gets
		// UnsupportedOperationException instead of a Bundle.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, 
			Account account, String authTokenType, Bundle options) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getAuthTokenLabel(String authTokenType) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, 
			Account account, String authTokenType, Bundle options) {
		throw new UnsupportedOperationException();
	}
}
