/*
 * Turns login status codes and SIP response codes into user-facing messages from string resources,
 * and logs a more specific message for each failure. One instance is kept in a static field, with
 * the Context from the first getInstance call. loginStatusError gives the reason priority: any
 * nonzero reason is handled by loginStatusReason and statusCode is ignored. Many failures share
 * one user message; socket, STUN, RTP and SIP-init failures all return the connection-failed text,
 * while the log keeps the detailed cause.
 */
package com.norlerel.androidui.utils;

import android.content.Context;

import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.Log;

public class SIPError {
	private static final String TAG = "SIPError";
	/**
	 * Created lazily by the first getInstance call and reused afterwards.
	 */
	private static SIPError mInstance = null;
	
	/**
	 * Static and set only by the constructor; both mapping methods read strings through it, so it
	 * must be non-null.
	 */
	private static Context mContext = null;
	
	private SIPError(Context context) {
		mContext = context;
	}
	
	public static SIPError getInstance(Context context) {
		// Only the first caller's context is stored; contexts passed later are ignored.
		if (mInstance == null) {
			mInstance = new SIPError(context);
		}
		return mInstance;
	}
	
	/**
	 * Returns an empty string on success: statusCode 0 with reason 0, or a reason from 100 to 299.
	 */
	public String loginStatusError(int statusCode,int reason ) {
		
		// For example, statusCode 6 with reason 408 returns the connection-failed message, not
		// authentication-failed.
		if(reason != 0)
			return loginStatusReason(reason);
		
		switch(statusCode) {

		// Code 0 means no error, so nothing is logged.
		case 0:{
				return "";
			}

		// Logged as a general error and shown as unknown error, the same as the default case.
		case 1:{
				Log.e(TAG,mContext.getString(R.string.status_message_general_error));
				return mContext.getString(R.string.status_message_unknown_error);
			}

		case 2:{
				Log.e(TAG,mContext.getString(R.string.status_message_already_logged_in));
				return mContext.getString(R.string.status_message_already_logged_in);
			}

		case 3:{
				Log.e(TAG,mContext.getString(R.string.status_message_already_logging_in));
				return mContext.getString(R.string.status_message_already_logging_in);
			}

		case 4:{
				Log.e(TAG,mContext.getString(R.string.status_message_already_logging_out));
				return mContext.getString(R.string.status_message_already_logging_out);
			}

		case 5:{
				Log.e(TAG,mContext.getString(R.string.status_message_not_logged_in));
				return mContext.getString(R.string.status_message_not_logged_in);
			}

		case 6:{
				Log.e(TAG,mContext.getString(R.string.status_message_authentication_failed));
				return mContext.getString(R.string.status_message_authentication_failed);
			}

		case 7:{
				Log.e(TAG,mContext.getString(R.string.status_message_connection_failed));
				return mContext.getString(R.string.status_message_connection_failed);
			}

		// Codes 8 to 12 each log their own cause but return the shared connection-failed message.
		case 8:{
				Log.e(TAG,mContext.getString(R.string.status_message_create_socket_failed));
				return mContext.getString(R.string.status_message_connection_failed);
			}

		case 9:{
				Log.e(TAG,mContext.getString(R.string.status_message_bind_socket_failed));
				return mContext.getString(R.string.status_message_connection_failed);
			}

		case 10:{
				Log.e(TAG,mContext.getString(R.string.status_message_stun_failed));
				return mContext.getString(R.string.status_message_connection_failed);
			}

		case 11:{
				Log.e(TAG,mContext.getString(R.string.status_message_open_RTP_failed));
				return mContext.getString(R.string.status_message_connection_failed);
			}

		case 12:{
				Log.e(TAG,mContext.getString(R.string.status_message_init_SIP_failed));
				return mContext.getString(R.string.status_message_connection_failed);
			}

		case 13:{
				Log.e(TAG,mContext.getString(R.string.status_message_sip_server_error));
				return mContext.getString(R.string.status_message_sip_server_error);
			}

		case 14:{
				Log.e(TAG,mContext.getString(R.string.status_message_init_session_failed));
				return mContext.getString(R.string.status_message_init_session_failed);
			}

		case 15:{
				Log.e(TAG,mContext.getString(R.string.status_message_wrong_parameters));
				return mContext.getString(R.string.status_message_connection_failed);
			}

		case 16:{
				Log.e(TAG,mContext.getString(R.string.status_message_action_not_allowed));
				return mContext.getString(R.string.status_message_action_not_allowed);
			}

		// Codes 17 and 22 have no case and fall through to the default unknown-error message.
		case 18:{
				Log.e(TAG,mContext.getString(R.string.status_message_user_canceled_action));
				return mContext.getString(R.string.status_message_user_canceled_action);
			}

		case 19:{
				Log.e(TAG,mContext.getString(R.string.status_message_socket_connection_broke));
				return mContext.getString(R.string.status_message_connection_failed);
			}

		case 20:{
				Log.e(TAG,mContext.getString(R.string.status_message_SIP_timed_out));
				return mContext.getString(R.string.status_message_connection_failed);
			}

		case 21:{
				Log.e(TAG,mContext.getString(R.string.status_message_session_not_found));
				return mContext.getString(R.string.status_message_session_not_found);
			}

		case 23:{
				Log.e(TAG,mContext.getString(R.string.status_message_connection_failed_net_down));
				return mContext.getString(R.string.status_message_connection_failed_net_down);
			}

		default:{
				Log.e(TAG,mContext.getString(R.string.status_message_general_error));
				return mContext.getString(R.string.status_message_unknown_error);
			}

		}
	}	
	
	/**
	 * Maps a SIP response code to a message; the specific cause is logged and the returned text is
	 * often broader.
	 */
	private String loginStatusReason(int reason)
	{
		String error = "";
		// 1xx and 2xx responses are not errors
		if(((reason>=100) && (reason<200))||(reason>=200 && reason<300)) {
			return error;	
		}		

		// 401, 403, 404, 405 and 407 are all shown as authentication failed.
		if(reason == 401) {
			Log.e(TAG, mContext.getString(R.string.status_message_unauthorized));
			error = mContext.getString(R.string.status_message_authentication_failed);
		} else if(reason == 403) {
			Log.e(TAG, mContext.getString(R.string.status_message_forbidden));
			error = mContext.getString(R.string.status_message_authentication_failed);
		} else if(reason == 404) {
			Log.e(TAG, mContext.getString(R.string.status_message_not_found));
			error = mContext.getString(R.string.status_message_authentication_failed);
		} else if(reason == 405) {
			Log.e(TAG, mContext.getString(R.string.status_message_action_not_allowed));
			error = mContext.getString(R.string.status_message_authentication_failed);
		} else if(reason == 407) {
			Log.e(TAG,mContext.getString(R.string.status_message_proxy_auth_required));
			error = mContext.getString(R.string.status_message_authentication_failed);
		} else if(reason == 408) {
			Log.e(TAG,mContext.getString(R.string.status_message_request_timed_out));
			error = mContext.getString(R.string.status_message_connection_failed);
		} else if(reason == 409) {
			Log.e(TAG,mContext.getString(R.string.status_message_user_conflict));
			error = mContext.getString(R.string.status_message_user_conflict);
		} else if(reason == 480) {
			Log.e(TAG,mContext.getString(R.string.status_message_temp_unavailable));	
			error = mContext.getString(R.string.status_message_temp_unavailable);
		} else if(reason >= 500 && reason <= 505) {
			Log.e(TAG,mContext.getString(R.string.status_message_server_failure));	
			error = mContext.getString(R.string.status_message_authentication_failed);
		} else {
			Log.e(TAG,mContext.getString(R.string.status_message_general_error));
			error = mContext.getString(R.string.status_message_unknown_error);
		}
		
		return error;

	}
}
