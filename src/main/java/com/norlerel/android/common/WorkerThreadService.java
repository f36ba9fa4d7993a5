package com.norlerel.android.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

/**
 * A long-lived service with one worker thread. Each start intent is handled by onHandleIntent on
 * that thread, in the order the intents came; the service is not stopped after an intent. Work and
 * messages sent through the handler (mHandler, also named handler) run on the same thread.
 * <p>
 * The intent "IntentActions.StopServiceReq" stops the service after the intents queued before it:
 * onServiceStopping(), then onStop(), then stopSelf(). onDestroy() lets the worker finish what was
 * posted before, calls onWorkerExit() on it and ends it.
 */
public abstract class WorkerThreadService extends Service {

	public static final String ACTION_STOP_SERVICE_REQ = "IntentActions.StopServiceReq";

	private final String mName;
	private boolean mRedelivery;
	private HandlerThread mThread;

	protected Handler mHandler;
	protected Handler handler;

	public WorkerThreadService(String name) {
		mName = name;
	}

	/** When on, an intent whose handling the system interrupted is delivered again. */
	public void setIntentRedelivery(boolean enabled) {
		mRedelivery = enabled;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mThread = new HandlerThread(mName);
		mThread.start();
		mHandler = new Handler(mThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				WorkerThreadService.this.handleMessage(msg);
			}
		};
		handler = mHandler;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		mHandler.post(new Runnable() {
			public void run() {
				if (intent != null && ACTION_STOP_SERVICE_REQ.equals(intent.getAction())) {
					onServiceStopping();
					onStop();
					stopSelf();
				} else {
					onHandleIntent(intent);
				}
			}
		});
		return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		final HandlerThread thread = mThread;
		mHandler.post(new Runnable() {
			public void run() {
				onWorkerExit();
				thread.quit();
			}
		});
		super.onDestroy();
	}

	/** Not bound unless a subclass offers a binder. */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Handles one start intent on the worker thread. */
	protected abstract void onHandleIntent(Intent intent);

	/** A message sent through the handler; by default handed to onHandleMessage. */
	protected void handleMessage(Message msg) {
		onHandleMessage(msg);
	}

	protected void onHandleMessage(Message msg) {
	}

	/** First step of a stop request, on the worker thread. */
	protected void onServiceStopping() {
	}

	/** Second step of a stop request, on the worker thread, before stopSelf(). */
	protected void onStop() {
	}

	/** The last call on the worker thread before it ends. */
	protected void onWorkerExit() {
	}
}
