/*
 * Robolectric tests of four whole-app paths: the boot broadcast chain into the registration
 * service, the help topic list and one topic page, application exit, and native crash dump
 * cleanup. None of them runs the real services. Each test reads back what the shadowed application
 * recorded, such as started or stopped service intents, started activities and sent broadcasts.
 */
package com.mirilor.mobile.android.fgvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilor.mobile.android.fgvoipcommon.CallService;
import com.norlerel.android.common.NativeCrashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartHelpAndExitTest {

	/**
	 * Shadow of the application singleton. Its started-service and started-activity queues are
	 * consumed by the getNext calls, so each intent is read once, in start order.
	 */
	private final ShadowApplication mApp = shadowOf(FgVoIP.getInstance());

	@Test
	public void bootStartsTheServicesAndLogsIn() {
		new BootCompletedReceiver().onReceive(FgVoIP.getInstance(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The receiver's onReceive puts BootRegisterService on the queue. The test then runs that
		// service by hand with the very intent it was given.
		Intent boot = mApp.getNextStartedService();
		assertEquals(BootRegisterService.class.getName(), boot.getComponent().getClassName());

		Robolectric.buildService(BootRegisterService.class, boot).create().startCommand(0, 1);
		java.util.List<String> started = new java.util.ArrayList<>();
		// Drains the rest of the started-service queue. Each entry is formatted as class name, a
		// space, then the action, so a service started without an action shows up as "null".
		for (Intent i; (i = mApp.getNextStartedService()) != null; )
			started.add(i.getComponent().getShortClassName() + " " + i.getAction());
		assertTrue(started.toString(), started.contains("com.mirilor.mobile.android.fgvoipcommon.CallService IntentActions.ActionNone"));
		assertTrue(started.toString(), started.contains("com.norlerel.android.modules.ModulesService null"));
		// The login request must be the last service start, after the call service and modules
		// service were started.
		assertEquals("com.mirilor.mobile.android.fgvoipcommon.CallService com.mirilor.mobile.android.voip.LoginToServerReq",
				started.get(started.size() - 1));
	}

	@Test
	public void helpListsTheTopicsAndOpensOne() {
		HelpTopicListActivity list = Robolectric.buildActivity(HelpTopicListActivity.class).setup().get();
		ListView topics = (ListView) list.findViewById(android.R.id.list);
		assertEquals(list.getResources().getStringArray(R.array.help_topic_titles).length, topics.getAdapter().getCount());
		// Clicks position 1, the second topic. The activity intent this produces is rebuilt into
		// the same activity class, which must then show entry 1 of the texts array.
		topics.performItemClick(null, 1, 1);

		Intent topic = mApp.getNextStartedActivity();
		assertEquals(ActivityIntents.HelpActions.ACTION_LAUNCH_HELP, topic.getAction());
		HelpTopicListActivity page = Robolectric.buildActivity(HelpTopicListActivity.class, topic).setup().get();
		assertEquals(list.getResources().getStringArray(R.array.help_topic_texts)[1],
				((TextView) page.findViewById(R.id.help_topic_text)).getText().toString());
	}

	@Test
	public void exitStopsTheServices() {
		FgVoIP.getInstance().terminateApplication();
		// terminateApplication stops the call service directly and also sends a stop broadcast.
		// The loop ORs over all broadcasts because their order is not checked.
		assertEquals(CallService.class.getName(), mApp.getNextStoppedService().getComponent().getClassName());
		boolean stopRequested = false;
		for (Intent i : mApp.getBroadcastIntents())
			stopRequested |= "IntentActions.StopServiceReq".equals(i.getAction());
		assertTrue(stopRequested);
		java.util.List<String> stopped = new java.util.ArrayList<>();
		// The messaging and presence services are told to stop by being started with the stop
		// action, so they appear among started intents rather than stopped ones.
		for (Intent i; (i = mApp.getNextStartedService()) != null; )
			stopped.add(i.getComponent().getShortClassName() + " " + i.getAction());
		assertTrue(stopped.toString(), stopped.contains("com.norlerel.android.rcs.im.InstantMessagingService IntentActions.StopServiceReq"));
		assertTrue(stopped.toString(), stopped.contains("com.norlerel.android.rcs.presence.PresenceService IntentActions.StopServiceReq"));
	}

	@Test
	public void nativeCrashDumpsAreHandledOnce() throws Exception {
		File dir = FgVoIP.getInstance().getNativeCrashDir();
		// mkdirs returns false when the directory already exists, hence the isDirectory fallback.
		assertTrue(dir.mkdirs() || dir.isDirectory());
		File dump = new File(dir, "crash1.dmp");
		File other = new File(dir, "notes.txt");
		assertTrue(dump.createNewFile() && other.createNewFile());
		// Only the .dmp file must be consumed. The unrelated text file in the same directory has
		// to survive.
		new NativeCrashManager(FgVoIP.getInstance().getApplicationId(), dir).handleDumpFiles();
		assertFalse(dump.exists());
		assertTrue(other.exists());
	}
}
