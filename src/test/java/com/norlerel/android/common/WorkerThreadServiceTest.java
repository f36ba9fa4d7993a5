/*
 * Checks the threading and shutdown contract of WorkerThreadService using a subclass that records
 * each callback and the thread it ran on. Intents passed to onStartCommand and messages sent to
 * the handler are queued on one worker Looper, not the main looper, and run in order when that
 * looper is idled. The stop action makes the service stop itself. Destroying it then runs the
 * stopping, stop and exit callbacks in that order and ends the worker thread.
 */
package com.norlerel.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WorkerThreadServiceTest {

	/**
	 * Public, static and built with no arguments, so Robolectric can instantiate it as a service.
	 */
	public static class RecordingService extends WorkerThreadService {
		final List<String> calls = new ArrayList<String>();
		/**
		 * A single element here proves that every callback ran on the same thread.
		 */
		final Set<Thread> threads = new HashSet<Thread>();

		public RecordingService() {
			super("RecordingService");
		}

		private void record(String call) {
			calls.add(call);
			threads.add(Thread.currentThread());
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			record(intent.getAction());
		}

		@Override
		protected void onHandleMessage(Message msg) {
			record("message " + msg.what);
		}

		@Override
		protected void onServiceStopping() {
			record("stopping");
		}

		@Override
		protected void onStop() {
			record("stop");
		}

		@Override
		protected void onWorkerExit() {
			record("exit");
		}
	}

	@Test
	public void intentsRunInOrderOnOneWorkerThreadUntilTheStopAction() throws InterruptedException {
		ServiceController<RecordingService> controller = Robolectric.buildService(RecordingService.class).create();
		RecordingService service = controller.get();
		// The worker looper is taken from the service's handler so the queued work can be run at a
		// chosen point with idle().
		Looper worker = service.mHandler.getLooper();
		assertNotSame(Looper.getMainLooper(), worker);

		for (String action : new String[] { "first", "second", "third" }) {
			service.onStartCommand(new Intent(action), 0, 1);
		}
		service.handler.sendEmptyMessage(7);
		// Running the queue here executes the three intents and then message 7, in the order they
		// were sent.
		shadowOf(worker).idle();
		assertEquals(List.of("first", "second", "third", "message 7"), service.calls);
		assertFalse(shadowOf(service).isStoppedBySelf());

		// The stop request uses a new start id, 2.
		service.onStartCommand(new Intent(WorkerThreadService.ACTION_STOP_SERVICE_REQ), 0, 2);
		shadowOf(worker).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		// The join is bounded, so a worker that never exits fails the next assertion instead of
		// hanging the test.
		worker.getThread().join(5000);
		assertFalse(worker.getThread().isAlive());

		assertEquals(List.of("first", "second", "third", "message 7", "stopping", "stop", "exit"), service.calls);
		assertEquals(Set.of(worker.getThread()), service.threads);
	}
}
