/*
 * Serializes all module work on one HandlerThread. onCreate fills the id-to-module map once and
 * posts nothing itself, but init hands each module the worker handler. Every process call and
 * every destroy is posted to that handler, so they run one at a time in posting order. Start
 * intents whose module id is unknown are logged and dropped.
 */
package com.norlerel.android.modules;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.norlerel.android.common.Log;
import com.norlerel.android.modules.imap.impl.ImapModuleImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the modules on one worker thread and hands each start intent to the module named by its
 * "EXTRA_MODULE_ID" extra.
 */
public class ModulesService extends Service {
    private static final String TAG = "ModulesService";

    /**
     * Filled only in onCreate and read only from main-thread lifecycle callbacks, never from the
     * worker.
     */
    private final Map<String, Module> mModules = new HashMap<String, Module>();
    private HandlerThread mWorker;
    private Handler mWorkHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mWorker = new HandlerThread(TAG);
        mWorker.start();
        mWorkHandler = new Handler(mWorker.getLooper());
        // init queues the module's own setup on the worker, ahead of the first intent
        Module imap = new ImapModuleImpl();
        mModules.put(imap.getId(), imap);
        imap.init(this, mWorkHandler);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent and an id that is not in the map both leave module null.
        final Module module = intent == null ? null : mModules.get(intent.getStringExtra("EXTRA_MODULE_ID"));
        if (module == null) {
            Log.w(TAG, "no module for " + intent);
        } else {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    module.process(intent);
                }
            });
        }
        // If the process is killed, the service is not restarted until a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (final Module module : mModules.values()) {
            // Posting rather than calling directly makes each destroy run after any process calls
            // already queued.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    module.destroy();
                }
            });
        }
        // quitSafely lets messages already queued, including the destroy posts above, run before
        // the looper stops. Plain quit would drop them.
        mWorker.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
