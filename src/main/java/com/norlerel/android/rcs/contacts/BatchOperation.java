/*
 * Queues ContentProviderOperation objects and applies them to the contacts provider in one
 * applyBatch call. Callers add operations, may check size to decide when to flush, then call
 * execute. execute empties the queue, so the same object can collect the next batch.
 */
package com.norlerel.android.rcs.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.norlerel.android.common.Log;

import java.util.ArrayList;

public class BatchOperation {
    private static final String TAG = "BatchOperation";

    private final ContentResolver m_contentResolver;
    // List of operations that are queued up
    private ArrayList<ContentProviderOperation> mOperations;

    public BatchOperation(Context context, ContentResolver contentResolver) {
        this.m_contentResolver = contentResolver;
        mOperations = new ArrayList<ContentProviderOperation>();
    }

    public int size() {
        return mOperations.size();
    }

    public void add(ContentProviderOperation cpo) {
        mOperations.add(cpo);
    }

    /**
     * Nothing is sent for an empty queue. Errors from applyBatch are logged and swallowed, and the
     * queue is cleared either way, so failed operations are not retried on the next call.
     */
    public void execute(){
        if (mOperations.size() == 0){
            return;
        }

        try {
            m_contentResolver.applyBatch(ContactsContract.AUTHORITY, mOperations);
        }
        catch(OperationApplicationException oae) {
            Log.e(TAG, oae.getLocalizedMessage());
        }
        catch (RemoteException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        mOperations.clear();
    }
}
