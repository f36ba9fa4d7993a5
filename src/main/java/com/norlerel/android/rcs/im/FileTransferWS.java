/*
 * Sends a media file to one destination over instant-messaging file transfer and follows transfer
 * broadcasts, reporting outcomes to a UiInterface callback. The constructor registers a receiver
 * for ten transfer actions, and destroy unregisters it. startFileTransfer stamps a request id and
 * sends the request. The ID broadcast carrying that request id supplies the transfer id, and only
 * error and completion broadcasts with that id reach the callback. Matching incoming transfers are
 * adopted as the current transfer, reported and accepted at once, so one set of direction, action,
 * file and transfer id fields describes whichever transfer started last.
 */
package com.norlerel.android.rcs.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;

import java.io.File;
import java.util.ArrayList;

/*
 * Encapsulate File Transfer interface
 */
public class FileTransferWS
{
	private static final String TAG = "FileTransferWS";
	
	/**
	 * Direction values handed to every UiInterface callback; incoming is 0 and outgoing is 1.
	 */
	public static final int DIRECTION_INCOMING = 0;
    public static final int DIRECTION_OUTGOING = DIRECTION_INCOMING+1;

    /**
     * Action values derived from the file path: a path containing "Whisper" gives 0, any other
     * path gives 1.
     */
    public static final int ACTION_WHISPER = 0;
    public static final int ACTION_SHOUT   = ACTION_WHISPER+1;

    // Owning application value used for file transfers started by this class
    private static final int OWNING_APP_VALUE_FT = 1;
	
    /**
     * Kept so destroy can unregister the same instance that the constructor registered.
     */
    private FtBroadcastReceiver mBroadcastReceiver;
    private Context mContext;

    /**
     * Direction, action and media path of the current transfer, overwritten by each
     * startFileTransfer call and each accepted incoming transfer.
     */
    private int mDirection;
    private int mAction;
    private String mPhoneNumber;
    private String mMediaFile;

    /**
     * Static, so one request id is shared by all instances of this class; it stays -1 until the
     * first startFileTransfer call.
     */
    private static long mReqID = -1;
    /**
     * Set from an ID broadcast matching mReqID or from an accepted incoming transfer, then
     * compared against the error and completion broadcasts.
     */
    private int mTransferID = -1;

    private UiInterface mUiInterface;

    /**
     * Registration happens here, so each instance should later be released with destroy.
     */
    public FileTransferWS(Context context, UiInterface uiInterface)
    {
	    mContext     = context;
	    mUiInterface = uiInterface;
        registerBroadcastReceiver();
    }

    /*
     * Unregister the broadcast receiver.
     */
    public void destroy()
    {
        // Any exception is swallowed, so calling destroy twice or after a failed registration does
        // not throw.
        try
        {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e)
        {
            //Ignore
        }
    }

    private void registerBroadcastReceiver()
    {
    	Log.d(TAG, "registerBroadcastReceiver()");
    	
    	mBroadcastReceiver = new FtBroadcastReceiver();
    	
    	 // Only the ID, error, completed and incoming actions change state or call the UI; the
    	 // other six are only logged.
    	 IntentFilter filter = new IntentFilter();
         filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ID");
         filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CNF");
         filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ERROR_IND");
         filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ACCEPTED_IND");
         filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_REJECTED_IND");
         filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_COMPLETED_IND");
         filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_PROGRESS_IND");
         filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCEL_CNF");
         filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCELED_IND");
         filter.addAction("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_INCOMING_IND");
         MingleUtils.registerPrivateReceiver(mContext, mBroadcastReceiver, filter);
    }

    /**
     * Sends the file to a single destination; nothing is returned, and the result arrives later
     * through broadcasts.
     */
    public void startFileTransfer(String destination, File file)
    {
        ArrayList<String> dstAddrList = new ArrayList<String>(1);
        dstAddrList.add(destination);
        // Set before the file check, so a null or missing file still replaces the request id and
        // direction even though nothing is sent.
        mReqID = System.currentTimeMillis();
        mDirection = DIRECTION_OUTGOING;
        if (file != null && file.exists())
        {
            Log.d(TAG, "startFileTransfer(): file: " + file.getName() + ", size: " + file.length());
            mMediaFile = file.getAbsolutePath();
            // For example, a path ending in "Whisper_3.amr" gives ACTION_WHISPER, while one
            // without that text gives ACTION_SHOUT.
            mAction = mMediaFile.contains("Whisper") ? ACTION_WHISPER : ACTION_SHOUT;
            // OWNING_APP_VALUE_FT is the same owning-app value the incoming branch requires, tying
            // both directions to this class.
            InstantMessagingIntents.fileTransferRequest(FgVoIP.getInstance(),
                    mReqID,
                    mPhoneNumber,
                    file.getAbsolutePath(),
                    dstAddrList,
                    -1,
                    OWNING_APP_VALUE_FT);
        }
    }
	
    /**
     * Runs the if/else chain on each broadcast; an action paired with a non-matching transfer id
     * falls through every branch and does nothing.
     */
    private class FtBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ID".equals(intent.getAction()))
                {
                    long reqId = intent.getLongExtra("EXTRA_REQUEST_ID", -1);
                    // Broadcasts answering some other request are ignored, so only this request's
                    // transfer id is recorded.
                    if (reqId == mReqID)
                    {
                    	mTransferID = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
                    	Log.d(TAG, "onReceive(): ACTION_FILE_TRANSFER_ID: reqId: " + mReqID + ", transferId: " + mTransferID);
                    }
                }
                else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CNF".equals(intent.getAction()))
                {
                	Log.d(TAG, "onReceive(): ACTION_FILE_TRANSFER_CNF");
                }
                else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ERROR_IND".equals(intent.getAction())
                        && intent.getIntExtra("EXTRA_TRANSFER_ID", -1) == mTransferID)
                {
                    Log.d(TAG, "onReceive(): ACTION_FILE_TRANSFER_ERROR_IND, reqId: " + intent.getLongExtra("EXTRA_REQUEST_ID", -1) + ", transferID: " + intent.getIntExtra("EXTRA_TRANSFER_ID", -1));
                    // Reports the stored direction and action, not values read from the broadcast.
                    mUiInterface.notifyTransferFailed(mDirection, mAction);
                }
                else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_ACCEPTED_IND".equals(intent.getAction()))
                {
                    Log.d(TAG, "onReceive(): ACTION_FILE_TRANSFER_ACCEPTED_IND, transferID: " + intent.getIntExtra("EXTRA_TRANSFER_ID", -1));
                }
                else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_REJECTED_IND".equals(intent.getAction()))
                {
                    Log.d(TAG, "onReceive(): ACTION_FILE_TRANSFER_REJECTED_IND, transferID: " + intent.getIntExtra("EXTRA_TRANSFER_ID", -1));
                }
                else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_COMPLETED_IND".equals(intent.getAction())
                        && intent.getIntExtra("EXTRA_TRANSFER_ID", -1) == mTransferID)
                {
                    Log.d(TAG, "onReceive(): ACTION_FILE_TRANSFER_COMPLETED_IND, transferID: " + intent.getIntExtra("EXTRA_TRANSFER_ID", -1));
                    // For outgoing transfers mMediaFile is the local absolute path; for incoming
                    // ones it is the path from the broadcast.
                    mUiInterface.notifyTransferComplete(mDirection, mAction, mMediaFile);
                }
                else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_PROGRESS_IND".equals(intent.getAction()))
                {
                    Log.d(TAG, "onReceive(): ACTION_FILE_TRANSFER_PROGRESS_IND, transferID: " + intent.getIntExtra("EXTRA_TRANSFER_ID", -1));
                }
                else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCEL_CNF".equals(intent.getAction()))
                {
                    Log.d(TAG, "onReceive(): ACTION_FILE_TRANSFER_CANCEL_CNF, transferID: " + intent.getIntExtra("EXTRA_TRANSFER_ID", -1));
                }
                else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_CANCELED_IND".equals(intent.getAction()))
                {
                    Log.d(TAG, "onReceive(): ACTION_FILE_TRANSFER_CANCELED_IND, transferID: " + intent.getIntExtra("EXTRA_TRANSFER_ID", -1));
                }
                else if ("com.norlerel.android.rcs.im.ACTION_FILE_TRANSFER_INCOMING_IND".equals(intent.getAction()))
                {
                    int owningApp = intent.getIntExtra("EXTRA_OWNING_APP", -1);
                    // the in-call app's other files (a shared image, a vCard) are not clips
                    String path = intent.getStringExtra("EXTRA_FILE_PATH");
                    // Both tests must pass. For example, owning app 1 with a path containing
                    // "Shout_" is adopted, while owning app 2, or a path holding neither name, is
                    // ignored.
                    if (owningApp == OWNING_APP_VALUE_FT && path != null && (path.contains("Whisper_") || path.contains("Shout_")))
                    {
                        mTransferID = intent.getIntExtra("EXTRA_TRANSFER_ID", -1);
                        mMediaFile = intent.getStringExtra("EXTRA_FILE_PATH");
                        // This test looks for "Whisper" without the underscore, so any path that
                        // passed the filter through "Whisper_" gets ACTION_WHISPER.
                        mAction = mMediaFile.contains("Whisper") ? ACTION_WHISPER : ACTION_SHOUT;
                        Log.d(TAG, "onReceive(): ACTION_FILE_TRANSFER_INCOMING_IND: transferId: " + mTransferID + ", filePath: " + mMediaFile);
                        // Set before the callback, so a later completion or failure for this
                        // transfer reports it as incoming.
                        mDirection = DIRECTION_INCOMING;
                        mUiInterface.notifyIncomingTransfer(mAction);
                        // The transfer is accepted immediately after the UI is notified, and
                        // owningApp is passed back unchanged.
                        InstantMessagingIntents.fileTransferAcceptIncoming(mContext, mTransferID, -1, owningApp);
                    }
                }
            }
        }
    }

    /**
     * Implemented by the caller; the direction and action arguments take the constants defined at
     * the top of the class.
     */
    public interface UiInterface
    {
        void notifyIncomingTransfer(int action);
        void notifyTransferComplete(int direction, int action, String mediaFile);
        void notifyTransferFailed(int direction, int action);
   }
}
