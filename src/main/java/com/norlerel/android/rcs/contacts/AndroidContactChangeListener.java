/*
 * Watches the phone-number rows of the Android contacts provider and forwards changes to one
 * registered IContactChangeListener, at most once per two-second window. A single process-wide
 * instance holds the ContentResolver. startContactsMonitoring registers a ContactsContractObserver
 * and stores the listener. onChange throttles the change and calls notifyContactChanged, and
 * stopContactsMonitoring unregisters the observer and drops the listener.
 */
package com.norlerel.android.rcs.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.ContactsContract;

import com.norlerel.android.common.Log;

public class AndroidContactChangeListener {

 private static final String TAG = "AndroidContactChangeListener";


 private static AndroidContactChangeListener sInstance;
 private ContactsContractObserver mContentObserver ;
 private ContentResolver mContentResolver;
 private static IContactChangeListener mListener;

 /**
  * These timestamps hold milliseconds from System.currentTimeMillis. The processed time starts at
  * 0, so the first change is always forwarded.
  */
 private long mLastTimeChangeOccured = 0;
 private long mLastTimeChangeProcessed = 0;
 private final long CHANGE_UPDATE_TIME = 2000;

 private boolean mObserverIsRegistered = false;


    public interface IContactChangeListener
    {
        public void onAndroidContactChanged();
  
    }


    private class ContactsContractObserver extends ContentObserver {
        public ContactsContractObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Log.i(TAG, "Android contact change occured!");
            
            mLastTimeChangeOccured = System.currentTimeMillis();
            // Changes are dropped rather than deferred. With the last forward at 10000 ms, a
            // change at 11500 (gap 1500) is ignored, while one at 12100 (gap 2100 > 2000) is
            // forwarded and starts a new window.
            if((mLastTimeChangeOccured - mLastTimeChangeProcessed) > CHANGE_UPDATE_TIME)
            {
                notifyContactChanged();
                mLastTimeChangeProcessed = System.currentTimeMillis();
            }       
            
        }
    }

    private AndroidContactChangeListener(Context ctx) {        
        mContentResolver = ctx.getContentResolver();
    }

    /**
     * Creates the instance on the first call. The ContentResolver of that first Context is kept
     * and later Contexts are ignored.
     */
    public static AndroidContactChangeListener getInstance(Context ctx) {
        if(sInstance == null) {
            sInstance = new AndroidContactChangeListener(ctx);
        }

        return sInstance;
    }
    
    public void startContactsMonitoring(IContactChangeListener listener)
    {
        Log.i(TAG, "Starting native address book monitoring...");     
        // A Handler built without a Looper binds to the calling thread's Looper, so that thread
        // must have one, and onChange is delivered there.
        mContentObserver = new ContactsContractObserver(new Handler());
        // notifyForDescendants=true makes changes under any sub-URI of the phone content URI fire
        // as well.
        mContentResolver.registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, mContentObserver);        
        mListener = listener;
        mObserverIsRegistered = true;
    }
    
    public void stopContactsMonitoring()
    {
        Log.i(TAG, "Stopping native address book monitoring...");
        // This flag keeps unregister from running when monitoring was never started or is already
        // stopped.
        if(mObserverIsRegistered)
        {
            mContentResolver.unregisterContentObserver(mContentObserver);  
            mListener = null;
            mObserverIsRegistered = false;
        }
    }
    
    private void notifyContactChanged()
    {       
        if(mListener != null)
            mListener.onAndroidContactChanged();
    }

}
