package com.mirilor.mobile.android.fgvoip;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the device: boots the program from its manifest under Robolectric, opens the launcher
 * activity, prints the screen, then runs one command a line from standard input and prints the
 * screen after each (see README). Not a test: it has no Test suffix, so Surefire leaves it alone.
 */
public class RunApp {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Device.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		// Robolectric leaves a non-daemon main thread running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Device {
		private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
		private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
		private Context app;
		private com.norlerel.android.modules.imap.VoiceMailServer voicemailServer;
		private String lastToast;
		private String shownNotifications = "";
		/** The platform's record of the activities started (any activity's shadow reads it). */
		private org.robolectric.shadows.ShadowActivity starts;
		/** Each activity started for a result, with the intent that started it. */
		private final Map<Activity, Intent> forResult = new HashMap<>();
		/** A request for a result that no activity of this program takes (another app's picker), and its caller. */
		private Intent outsideRequest;
		private Activity outsideCaller;
		/** The last start id of each service. */
		private final Map<String, Integer> startIds = new HashMap<>();
		private int networkShown;

		@Test
		public void run() throws Exception {
			app = RuntimeEnvironment.getApplication();
			// the device's clock reads the real time (Robolectric's starts in 1970)
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
			// the device's contacts provider and call log (stand-ins: Robolectric has none)
			com.android.providers.contacts.DeviceContacts.install();
			// the voicemail server on this machine (IMAP, at the address the settings name)
			try {
				voicemailServer = new com.norlerel.android.modules.imap.VoiceMailServer();
			} catch (IllegalStateException e) {
				System.out.println("! the voicemail server did not start (is its port taken?): " + e.getMessage());
			}
			// the device's SMS/MMS store (a stand-in: Robolectric has none)
			com.android.providers.telephony.DeviceSms.install();
			// the strongSwan VPN state service, bound as the device binds it (Robolectric binds none)
			org.strongswan.android.logic.DeviceVpn.install();
			// the start plays Google's push service, which holds the permission to send push messages
			Shadows.shadowOf((android.app.Application) app).grantPermissions("com.google.android.c2dm.permission.SEND");
			System.out.println("Application: " + app.getClass().getName());
			String pkg = app.getPackageName();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
			ResolveInfo found = app.getPackageManager().resolveActivity(main, 0);
			if (found == null) {
				System.out.println("No LAUNCHER activity in the manifest.");
			} else {
				main.setClassName(pkg, found.activityInfo.name);
				start(main);
			}
			settle();
			show();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null; ) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				System.out.println("> " + line);
				keepTime();
				try {
					command(line);
				} catch (Throwable t) {
					System.out.println("! " + t);
					t.printStackTrace(System.out);
				}
				settle();
				show();
			}
		}

		private void command(String line) throws Exception {
			String[] w = line.split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			switch (w[0]) {
				case "tap": {
					// as a touch: the view, or its nearest parent that takes clicks
					View v = find(arg);
					while (!v.isClickable() && v.getParent() instanceof View)
						v = (View) v.getParent();
					v.performClick();
					break;
				}
				case "longpress":
					find(arg).performLongClick();
					break;
				case "item": {
					// item <list id> <position>: a click on a row of a list
					String[] a = arg.split("\\s+");
					AdapterView<?> list = adapterView(find(a[0]));
					int pos = Integer.parseInt(a[1]);
					list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
					break;
				}
				case "type": {
					String[] a = arg.split("\\s+", 2);
					((EditText) find(a[0])).setText(a.length > 1 ? a[1] : "");
					break;
				}
				case "menu": {
					Activity a = top();
					int id = a.getResources().getIdentifier(arg, "id", a.getPackageName());
					MenuItem item = new RoboMenuItem(id);
					// as the options menu does: the activity, then its fragments
					a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
					break;
				}
				case "wifi": {
					// wifi SSID: a Wi-Fi network configured on the device
					android.net.wifi.WifiConfiguration config = new android.net.wifi.WifiConfiguration();
					config.SSID = "\"" + arg + "\"";
					((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(config);
					break;
				}
				case "back":
					if (popup() != null)
						popup().dismiss();
					else if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
						// the Back key: a cancelable dialog is cancelled (its cancel listener runs)
						ShadowDialog.getLatestDialog().onBackPressed();
					else
						top().onBackPressed();
					break;
				case "intent":
					intent(arg);
					break;
				case "pick":
					// pick URI: the other app that an activity asked for a result (the platform's file chooser, the contacts app) picks URI
					Shadows.shadowOf(outsideCaller).receiveResult(outsideRequest, Activity.RESULT_OK, new Intent().setData(Uri.parse(arg)));
					outsideRequest = null;
					break;
				case "wait": {
					// time passes, as on the device: its clock moves on by that long even when the frames drawn
					// have put it ahead of the real time (it keeps its lead), and what comes due runs
					long start = System.currentTimeMillis(), end = start + (long) (Double.parseDouble(arg) * 1000);
					long lead = Math.max(0, org.robolectric.shadows.ShadowSystem.currentTimeMillis() - start);
					long now;
					do {
						Thread.sleep(10);
						now = System.currentTimeMillis();
						keepTime(now + lead);
					} while (now < end);
					break;
				}
				case "voicemail":
					// voicemail NUMBER [SECONDS]: a caller leaves a voicemail; voicemail stop: the server goes down
					if (arg.equals("stop")) {
						voicemailServer.stop();
					} else {
						String[] v = arg.split("\\s+");
						voicemailServer.deliver(v[0], v.length > 1 ? Integer.parseInt(v[1]) : 5, System.currentTimeMillis());
					}
					break;
				case "pull": {
					// pull ID: the pull-to-refresh gesture on a SwipeRefreshLayout
					java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
					listener.setAccessible(true);
					((android.support.v4.widget.SwipeRefreshLayout) find(arg)).setRefreshing(true);
					((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(find(arg))).onRefresh();
					break;
				}
				case "contact": {
					// contact NAME NUMBER...: into the device's contacts (NAME with %20 for spaces)
					String[] a = arg.split("\\s+");
					com.android.providers.contacts.DeviceContacts.addContact(app, a[0].replace("%20", " "),
							java.util.Arrays.copyOfRange(a, 1, a.length));
					break;
				}
				case "star":
					// star NAME: the device's contacts app stars the contact (NAME with %20 for spaces)
					if (com.android.providers.contacts.DeviceContacts.star(app, arg.replace("%20", " ")) == 0)
						System.out.println("! no contact " + arg);
					break;
				case "sync": {
					// sync: the platform syncs the contacts of the app's account, as its "Sync now" asks
					android.content.SyncResult synced = com.android.providers.contacts.DeviceContacts.sync(app);
					System.out.println(synced == null ? "! no account of the sync adapter's type" : "== sync finished: " + synced);
					break;
				}
				case "location": {
					// location LAT LON: the device's position (a GPS fix)
					String[] a = arg.split("\\s+");
					android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
					l.setLatitude(Double.parseDouble(a[0]));
					l.setLongitude(Double.parseDouble(a[1]));
					l.setAccuracy(10);
					l.setTime(System.currentTimeMillis());
					Shadows.shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
					break;
				}
				case "groupchat": {
					// groupchat FROM OTHER... TEXT: FROM starts a group chat with me and the other numbers
					String[] a = arg.split("\\s+");
					int n = 1;
					while (n < a.length - 1 && a[n].matches("\\+?\\d+"))
						n++;
					com.norlerel.imc.ImcEngine.get().deliverGroupChat(a[0], java.util.Arrays.copyOfRange(a, 1, n),
							String.join(" ", java.util.Arrays.copyOfRange(a, n, a.length)));
					break;
				}
				case "chat":
				case "groupmessage":
				case "composing":
				case "chatlocation":
				case "file":
				case "avmail":
				case "locationrequest":
					network(w[0], arg.split("\\s+", 2));
					break;
				case "notification": {
					// notification TEXT: open the shown notification whose title holds TEXT
					NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
					for (Notification n : Shadows.shadowOf(nm).getAllNotifications())
						if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(arg)) {
							n.contentIntent.send();
							// the shade starts its activity for no result (Robolectric records the request code of the pending intent)
							if (Shadows.shadowOf(n.contentIntent).isActivity() && starts != null) {
								starts.getNextStartedActivityForResult();
								start(Shadows.shadowOf((android.app.Application) app).getNextStartedActivity());
							}
							break;
						}
					break;
				}
				case "far":
					// far answer|reject|hangup|hold|resume|call NUMBER|videocall NUMBER|share PATH|whisper|shout: the call's far end
					farEnd(arg.split("\\s+"));
					break;
				case "sms": {
					// sms NUMBER TEXT: the network delivers an SMS over IP from the number to the messaging engine
					String[] m = arg.split("\\s+", 2);
					if (!com.norlerel.android.messaging.service.MessagingEngine.deliverSms(m[0], m[1]))
						System.out.println("! the messaging engine is not running");
					break;
				}
				case "sipmessage": {
					// sipmessage NUMBER TEXT: the network delivers a SIP MESSAGE from the number
					String[] m = arg.split("\\s+", 2);
					if (!com.norlerel.android.messaging.service.MessagingEngine.deliverSipMessage(m[0], "", m[1]))
						System.out.println("! the messaging engine is not running");
					break;
				}
				case "defaultsms":
					// the user makes this app the default SMS app
					com.android.providers.telephony.DeviceSms.makeDefaultSmsApp(app);
					break;
				case "smsdeliver": {
					// smsdeliver NUMBER TEXT: the phone network delivers an SMS (SMS_DELIVER, to the default SMS app)
					String[] m = arg.split("\\s+", 2);
					Intent deliver = com.android.providers.telephony.DeviceSms.smsDeliver(m[0], m[1], false);
					deliver.setPackage(app.getPackageName());
					app.sendBroadcast(deliver);
					break;
				}
				case "rcsuser": {
					// rcsuser NUMBER [CAP ...]: the RCS network knows the number as an RCS user (capabilities by name, e.g. CAP_CHAT)
					String[] a = arg.split("\\s+");
					com.norlerel.android.rcs.cd.Capabilities[] caps = new com.norlerel.android.rcs.cd.Capabilities[a.length - 1];
					for (int i = 1; i < a.length; i++)
						caps[i - 1] = com.norlerel.android.rcs.cd.Capabilities.valueOf(a[i]);
					com.norlerel.rcsnet.RcsNetwork.get().addRcsUser(a[0], caps);
					break;
				}
				case "invite": {
					// invite NUMBER NAME: the number asks to share presence with us
					String[] a = arg.split("\\s+", 2);
					com.norlerel.rcsnet.RcsNetwork.get().inviteFrom(a[0], a.length > 1 ? a[1] : null);
					break;
				}
				case "presenceof": {
					// presenceof NUMBER available|away NOTE: the number publishes its presence
					String[] a = arg.split("\\s+", 3);
					com.norlerel.rcsnet.RcsNetwork.get().publishPresenceOf(a[0], a[1].equals("available"), a.length > 2 ? a[2] : null);
					break;
				}
				case "press": {
					// press ID SECONDS: a finger held on the view that long, then lifted
					String[] a = arg.split("\\s+");
					View v = find(a[0]);
					touch(v, android.view.MotionEvent.ACTION_DOWN);
					// only what is due: settle would wait for the async tasks that run while the finger is down, moving the clock on
					Shadows.shadowOf(Looper.getMainLooper()).idle();
					command("wait " + a[1]);
					touch(v, android.view.MotionEvent.ACTION_UP);
					break;
				}
				case "show":
					break;
				default:
					System.out.println("! unknown command: " + w[0]);
			}
		}

		/** The IM engine stand-in plays a peer with number a[0]: see README. */
		private void network(String what, String[] a) throws Exception {
			com.norlerel.imc.ImcEngine engine = com.norlerel.imc.ImcEngine.get();
			String rest = a.length > 1 ? a[1] : "";
			if (what.equals("chat"))
				engine.deliverMessage(a[0], rest);
			else if (what.equals("groupmessage"))
				engine.deliverGroupMessage(a[0], rest);
			else if (what.equals("composing"))
				engine.deliverComposing(a[0]);
			else if (what.equals("chatlocation")) {
				String[] p = rest.split("\\s+", 3);
				engine.deliverLocation(a[0], Double.parseDouble(p[0]), Double.parseDouble(p[1]), p.length > 2 ? p[2] : null);
			} else if (what.equals("locationrequest"))
				engine.deliverPullRequest(a[0]);
			else
				engine.deliverFile(a[0], new java.io.File(rest), what.equals("file") ? 0 : 2);
		}

		/** The call engine stand-in plays the far end of the calls: see README. */
		private static void farEnd(String[] a) throws java.io.IOException {
			com.mirilor.mobile.android.voipengine.VoipEngine engine = com.mirilor.mobile.android.voipengine.VoipEngine.getInstance();
			boolean done;
			switch (a[0]) {
				case "answer": done = engine.farEndAnswer(); break;
				case "reject": done = engine.farEndReject(); break;
				case "hangup": done = engine.farEndHangUp(); break;
				case "hold": done = engine.farEndHold(true); break;
				case "resume": done = engine.farEndHold(false); break;
				case "call": done = engine.farEndCall(a[1], false) >= 0; break;
				case "videocall": done = engine.farEndCall(a[1], true) >= 0; break;
				case "share": // the far end shares the file at a[1] within the call (the in-call app)
				case "whisper": // the far end of an incoming call sends its whisper or shout clip
				case "shout": {
					String number = com.norlerel.android.common.CallManager.getInCallPartyNumber();
					done = number != null;
					if (done && a[0].equals("share"))
						com.norlerel.imc.ImcEngine.get().deliverFile(number, new java.io.File(a[1]), 1);
					else if (done)
						com.norlerel.imc.ImcEngine.get().deliverClip(number, FgVoIP.getInstance().getLoggedInUserId(), a[0].equals("whisper"));
					break;
				}
				default: throw new IllegalArgumentException("far " + a[0]);
			}
			if (!done)
				System.out.println("! the far end has no call to " + a[0] + " (or this client is not logged in)");
		}

		/** A touch event at the view's centre, as the device's touch screen hands it on. */
		private static void touch(View v, int action) {
			long now = SystemClock.uptimeMillis();
			android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}

		/** intent activity|service|broadcast ACTION [data=URI] [type=MIME] [s:k=v] [i:k=v] [l:k=v] [b:k=v] [u:k=URI] [class=NAME] */
		private void intent(String arg) throws Exception {
			String[] a = arg.split("\\s+");
			Intent intent = new Intent(a[1]);
			for (int i = 2; i < a.length; i++) {
				String p = a[i];
				int eq = p.indexOf('=');
				String k = p.substring(0, eq), v = p.substring(eq + 1).replace("%20", " ");
				if (k.equals("data")) intent.setDataAndType(Uri.parse(v), intent.getType());
				else if (k.equals("type")) intent.setDataAndType(intent.getData(), v);
				else if (k.equals("class")) intent.setClassName(app, v);
				else if (k.startsWith("s:")) intent.putExtra(k.substring(2), v);
				else if (k.startsWith("i:")) intent.putExtra(k.substring(2), Integer.parseInt(v));
				else if (k.startsWith("l:")) intent.putExtra(k.substring(2), Long.parseLong(v));
				else if (k.startsWith("b:")) intent.putExtra(k.substring(2), Boolean.parseBoolean(v));
				else if (k.startsWith("u:")) intent.putExtra(k.substring(2), Uri.parse(v));
			}
			if (a[0].equals("broadcast")) {
				app.sendBroadcast(intent);
			} else if (a[0].equals("service")) {
				if (intent.getComponent() == null)
					intent.setPackage(app.getPackageName());
				app.startService(intent);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(intent);
			}
		}

		/**
		 * Runs what is due: the main looper, then each activity and service that was started. Work
		 * that posts itself again at once runs 100 tasks a turn, then the clock moves on by 10 ms, as
		 * time passes on a device; a command has at most 1000 turns.
		 */
		private void settle() throws Exception {
			settle(true);
		}

		/** As settle(), waiting for the worker threads of async tasks and loaders too when asked. */
		private void settle(boolean workers) throws Exception {
			ShadowApplication shadowApp = Shadows.shadowOf((android.app.Application) app);
			org.robolectric.shadows.ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
			for (int round = 0; round < 1000; round++) {
				for (int task = 0; task < 100 && !main.isIdle(); task++)
					main.runOneTask();
				boolean more = !main.isIdle();
				if (more)
					org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
				// the worker threads of services (a background looper each)
				for (Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers())
					if (l != Looper.getMainLooper() && l.getThread().isAlive() && !Shadows.shadowOf(l).isIdle()) {
						try {
							Shadows.shadowOf(l).idle();
						} catch (IllegalStateException quitMeanwhile) {
							continue; // its service was destroyed (Exit)
						}
						more = true;
					}
				while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
					Activity done = activities.pop().pause().stop().destroy().get();
					Intent request = forResult.remove(done);
					if (!activities.isEmpty()) {
						// the caller gets the result (to its fragment, by the request code that it used) before it resumes
						activities.peek().restart();
						if (request != null)
							Shadows.shadowOf(top()).receiveResult(request, Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
						activities.peek().resume();
					}
					more = true;
				}
				Intent next;
				while ((next = shadowApp.getNextStartedActivity()) != null) {
					org.robolectric.shadows.ShadowActivity.IntentForResult r = starts == null ? null : starts.getNextStartedActivityForResult();
					Activity caller = activities.isEmpty() ? null : top();
					start(next);
					if (r != null && r.requestCode >= 0 && !activities.isEmpty() && top() != caller)
						forResult.put(top(), next);
					else if (r != null && r.requestCode >= 0 && caller != null && top() == caller) {
						outsideRequest = next;
						outsideCaller = caller;
					}
					more = true;
				}
				while ((next = shadowApp.getNextStartedService()) != null) {
					startService(next);
					more = true;
				}
				Intent stopped;
				while ((stopped = shadowApp.getNextStoppedService()) != null) {
					ServiceController<? extends Service> s = services.remove(className(stopped));
					if (s != null)
						s.destroy();
				}
				// a service that stopped itself after its last start is destroyed; the next start creates it again
				for (String name : new java.util.ArrayList<>(services.keySet())) {
					org.robolectric.shadows.ShadowService s = Shadows.shadowOf(services.get(name).get());
					int id = Math.max(s.getStopSelfId(), s.getStopSelfResultId());
					if (s.isStoppedBySelf() && (id == 0 || id == startIds.get(name))) {
						services.remove(name).destroy();
						more = true;
					}
				}
				// the screen draws what changed, as a frame does: a drawer's slide or a scroll moves on
				View decor = activities.isEmpty() ? null : top().getWindow().peekDecorView();
				if (decor != null && decor.isDirty() && decor.getWidth() > 0)
					decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(),
							decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
				// the worker threads of async tasks and loaders: what they find comes back on the main looper
				if (!more && workers && com.norlerel.android.modules.imap.VoiceMailServer.busy()) {
					Thread.sleep(10);
					more = true;
				}
				if (!more)
					break;
			}
		}

		/**
		 * The device's clock keeps up with the real time that passed (only the instrumented packages read
		 * it; a drawn frame moves it on too, so it may be ahead); what comes due runs, and the worker
		 * threads go on meanwhile.
		 */
		private void keepTime() throws Exception {
			keepTime(System.currentTimeMillis());
		}

		/** As keepTime(), with the device's clock moved on to the time given (ms) when it is behind. */
		private void keepTime(long time) throws Exception {
			long behind = time - org.robolectric.shadows.ShadowSystem.currentTimeMillis();
			if (behind > 0)
				org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(behind));
			settle(false);
		}

		@SuppressWarnings("unchecked")
		private void start(Intent intent) throws Exception {
			String name = className(intent);
			if (name == null) {
				ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
				if (ri == null) {
					System.out.println("No activity of this program takes " + intent);
					return;
				}
				name = ri.activityInfo.name;
			}
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
				int mode = app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, cls), 0).launchMode;
				boolean singleTop = mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
				if ((mode >= ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
						&& activities.stream().anyMatch(c -> c.get().getClass() == cls)) {
					// CLEAR_TOP: the activities above the instance close (and the instance too, unless it takes new intents)
					while (top().getClass() != cls)
						close(activities.pop());
					if (!singleTop)
						close(activities.pop());
					else if (!top().isResumed()) {
						activities.peek().newIntent(intent).restart().resume();
						return;
					}
				}
				if (singleTop && !activities.isEmpty() && top().getClass() == cls) {
					// the activity on top takes the intent in onNewIntent
					activities.peek().pause().newIntent(intent).resume();
					return;
				}
				if (!activities.isEmpty() && top().isResumed())
					activities.peek().pause().stop();
				// a copy: Robolectric names the class in the intent, and the caller's record of it stays as it was started
				activities.push(Robolectric.buildActivity(cls, new Intent(intent)).setup());
				if (starts == null)
					starts = Shadows.shadowOf(top());
			} catch (ClassNotFoundException e) {
				System.out.println("Could not open " + name + ": the class is not in the build (see README).");
			} catch (RuntimeException e) {
				System.out.println("Could not open " + name + ": " + e);
				e.printStackTrace(System.out);
			}
		}

		@SuppressWarnings("unchecked")
		private void startService(Intent intent) throws Exception {
			String name = className(intent);
			if (name == null) {
				ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
				if (ri == null)
					return;
				name = ri.serviceInfo.name;
			}
			ServiceController<? extends Service> s = services.get(name);
			if (s == null) {
				Class<?> cls;
				try {
					cls = Class.forName(name);
				} catch (ClassNotFoundException e) {
					System.out.println("Could not start " + name + ": the class is not in the build (see README).");
					return;
				}
				s = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
				services.put(name, s);
				startIds.remove(name);
			}
			startIds.merge(name, 1, Integer::sum);
			s.withIntent(intent).startCommand(0, startIds.get(name));
		}

		/** Destroys an activity taken off the stack (paused and stopped first when it is shown). */
		private static void close(ActivityController<? extends Activity> c) {
			if (c.get().isResumed())
				c.pause().stop();
			c.destroy();
		}

		private static String className(Intent intent) {
			return intent.getComponent() == null ? null : intent.getComponent().getClassName();
		}

		private Activity top() {
			return activities.peek().get();
		}

		/** The popup window shown, if any (quick actions, a contact's popup). */
		private android.widget.PopupWindow popup() {
			android.widget.PopupWindow p = Shadows.shadowOf((android.app.Application) app).getLatestPopupWindow();
			return p != null && p.isShowing() ? p : null;
		}

		private View find(String key) {
			Dialog d = ShadowDialog.getLatestDialog();
			View root = popup() != null ? popup().getContentView()
					: d != null && d.isShowing() ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
			// the app's id, else the platform's of that name (a platform dialog's list); a view shown, as a finger reaches
			View v = null;
			for (String pkg : new String[] {app.getPackageName(), "android"}) {
				int id = app.getResources().getIdentifier(key, "id", pkg);
				if (v == null && id != 0)
					v = shown(root, view -> view.getId() == id);
			}
			if (v == null)
				v = shown(root, view -> view instanceof TextView && key.contentEquals(((TextView) view).getText()));
			if (v == null)
				throw new IllegalArgumentException("no view " + key);
			return v;
		}

		/** The view itself when it is a list, else the first list inside it (a tab's list by its container's id). */
		private static AdapterView<?> adapterView(View v) {
			if (v instanceof AdapterView)
				return (AdapterView<?>) v;
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					AdapterView<?> found = adapterView(((ViewGroup) v).getChildAt(i));
					if (found != null)
						return found;
				}
			return null;
		}

		/** The first view that matches and is shown (neither it nor a parent GONE or INVISIBLE). */
		private static View shown(View v, java.util.function.Predicate<View> match) {
			if (v.getVisibility() != View.VISIBLE)
				return null;
			if (match.test(v))
				return v;
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					View found = shown(((ViewGroup) v).getChildAt(i), match);
					if (found != null)
						return found;
				}
			return null;
		}

		private void show() {
			if (!activities.isEmpty()) {
				Activity a = top();
				System.out.println("== " + a.getClass().getName() + " \"" + a.getTitle() + "\"");
				dump(a.getWindow().getDecorView(), "  ");
			}
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				System.out.println("== dialog");
				dump(d.getWindow().getDecorView(), "  ");
			}
			if (popup() != null) {
				System.out.println("== popup");
				dump(popup().getContentView(), "  ");
			}
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && !toast.equals(lastToast))
				System.out.println("== toast \"" + toast + "\"");
			lastToast = toast;
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// the notifications, again when one comes, goes or changes its text
			StringBuilder notifications = new StringBuilder();
			for (Notification n : Shadows.shadowOf(nm).getAllNotifications())
				notifications.append("== notification \"").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
						.append("\" \"").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
			if (!notifications.toString().equals(shownNotifications))
				System.out.print(notifications);
			shownNotifications = notifications.toString();
			// what the IM peers received
			java.util.List<String> sent = com.norlerel.imc.ImcEngine.get().log;
			for (; networkShown < sent.size(); networkShown++)
				System.out.println("== network: " + sent.get(networkShown));
		}

		private static void dump(View v, String indent) {
			if (v.getVisibility() != View.VISIBLE)
				return;
			String id = "";
			if (v.getId() != View.NO_ID && v.getId() > 0) {
				try {
					id = " #" + v.getResources().getResourceEntryName(v.getId());
				} catch (RuntimeException e) {
					id = " #" + Integer.toHexString(v.getId());
				}
			}
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			if (v instanceof android.widget.CompoundButton)
				text += ((android.widget.CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]";
			System.out.println(indent + v.getClass().getSimpleName() + id + text);
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					dump(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}
}
