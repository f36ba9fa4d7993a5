/*
 * Drives the media, presence-manager and push-to-talk clients through their requests and checks,
 * in order, the callbacks their observers get. Every observer is a recording proxy writing into
 * one list, so the callbacks of two clients interleave in the order the engines send them.
 * answers() runs the main looper first, then hands over and clears what was recorded. Each test
 * ends by logging out or exiting.
 */
package com.mirilor.mobile.android.fgmag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a caller of the media, presence-manager and push-to-talk bridges sees through its observer. */
@RunWith(RobolectricTestRunner.class)
public class FgMagBridgesTest {
	/**
	 * Shared by all recorders of one test; JUnit builds a fresh test object, and so a fresh list,
	 * per test.
	 */
	private final List<String> calls = new ArrayList<String>();

	/** An observer that writes down each callback as "name arg1 arg2 ...". */
	@SuppressWarnings("unchecked")
	private <T> T recorder(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				StringBuilder s = new StringBuilder(method.getName());
				// Arrays print by element, so an empty String[] reads as "[]"; other arguments
				// print through toString.
				for (Object a : args)
					s.append(' ').append(a instanceof Object[] ? Arrays.toString((Object[]) a) : a);
				calls.add(s.toString());
				return null;
			}
		});
	}

	private List<String> answers() {
		// Runs what is queued on the main looper, so callbacks posted there are recorded before
		// the copy.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> answers = new ArrayList<String>(calls);
		calls.clear();
		return answers;
	}

	@Test
	public void mediaOpensTransportAndSession() {
		FGMedia media = FGMedia.getInstance();
		media.addObserver(recorder(FGMedia.Observer.class));
		// Before init, opening a transport returns -100 and, as the next assertion shows, sends no
		// callback.
		assertEquals(-100, media.openTransport(1));
		assertEquals(0, media.init());
		// With no transport open, the session is refused with status 1.
		media.openSession((byte) 0, (byte) 0, "tag", 10, false, false);
		assertEquals(Arrays.asList("openSessionCnf 1"), answers());

		media.openTransport(1);
		String cnf = answers().get(0);
		// Status 0, the transport asked for, then a loopback address with some port.
		assertTrue(cnf, cnf.matches("openTransportCnf 0 1 127\\.0\\.0\\.1:\\d+"));
		// Low mark 10 above high mark 5: this open is refused (1); with high 20 and over 30, the
		// next succeeds (0).
		media.m_nLoWMark = 10;
		media.m_nHiWMark = 5;
		media.openSession((byte) 0, (byte) 0, "tag", 10, false, false);
		media.m_nHiWMark = 20;
		media.m_nOverWMark = 30;
		media.openSession((byte) 0, (byte) 0, "tag", 10, false, false);
		// The first close finds the session (0); the second finds none (1).
		media.closeSession();
		media.closeSession();
		assertEquals(Arrays.asList("openSessionCnf 1", "openSessionCnf 0", "closeSessionCnf 0", "closeSessionCnf 1"), answers());
		media.exit();
	}

	@Test
	public void presenceManagerLogsInPublishesAndNotifiesASubscriber() {
		PM alice = new PM(recorder(PMObserver.class));
		PM bob = new PM(recorder(PMObserver.class));
		alice.loginReq(false, 0, 5060, "alice", "pw", "home.test", "proxy", "pres.test", "Alice", "", "ua", 3600, 30, 0, 0);
		// Login before configReq is not allowed.
		assertEquals(Arrays.asList("loginPMCnf " + PM.ERR_ACTION_NOT_ALLOWED), answers());

		alice.configReq(PM.SIP_TRANSPORT_DEFAULT, 1300, 65535, PM.TIME_ZONE_DIFFERENCE_DEFAULT);
		alice.loginReq(false, 0, 5060, "alice", "pw", "home.test", "proxy", "pres.test", "Alice", "", "ua", 3600, 30, 0, 0);
		alice.setPersonData(PM.APP_WILLINGNESS_DESIRE, PM.APP_AVAILABILITY_ABLE, "open", "", "at work", "", "", new String[0], new String[0]);
		alice.publishReq(3600, 1);
		assertEquals(Arrays.asList("configCnf 0", "loginPMCnf 0", "publishCnf 0 200 0"), answers());

		bob.configReq(PM.SIP_TRANSPORT_UDP, 1300, 65535, 0);
		// Before login, the subscription fails with expiry 0. After login, the same target is
		// granted 600, and alice's published data follows as notifyInd, setPresentity and
		// setPresentityPersonData.
		bob.subscribeReq(false, false, 7, "sip:alice@pres.test", 600);
		bob.loginReq(false, 0, 5060, "bob", "pw", "home.test", "proxy", "pres.test", "Bob", "", "ua", 3600, 30, 0, 0);
		bob.subscribeReq(false, false, 8, "sip:alice@pres.test", 600);
		bob.logoutReq();
		bob.logoutReq();
		assertEquals(Arrays.asList("configCnf 0", "subscribeCnf false false 7 " + PM.ERR_NOT_LOGGED_IN + " sip:alice@pres.test 0",
				"loginPMCnf 0", "subscribeCnf false false 8 0 sip:alice@pres.test 600", "notifyInd sip:alice@pres.test 8",
				"setPresentity 0 sip:alice@pres.test", "setPresentityPersonData 2 2 open  at work   [] []",
				"logoutPMCnf 0", "logoutPMCnf " + PM.ERR_NOT_LOGGED_IN), answers());
		alice.logoutReq();
		answers();
	}

	@Test
	public void pushToTalkLogsInAndSendsAGroupAdvertisement() {
		PoC ann = new PoC(recorder(PoCObserver.class));
		PoC ben = new PoC(recorder(PoCObserver.class));
		// Login before connection info is refused as wrong parameters, and so is SIP port 0.
		ann.loginReq();
		ann.setConnectionInfoReq("sip:ann@poc.test", PoC.SIP_TRANSPORT_UDP, false, 0, "poc.test", 1300, "poc.test", "ua", 30, 30, true, 1, 0, 0, false, 0);
		ann.setConnectionInfoReq("sip:ann@poc.test", PoC.SIP_TRANSPORT_UDP, false, 5060, "poc.test", 1300, "poc.test", "ua", 30, 30, true, 1, 0, 0, false, 0);
		ann.setUserInfoReq("sip:poc.test", "3500000000", "pw", "ann");
		ann.loginReq();
		ann.loginReq();
		assertEquals(Arrays.asList("loginPoCCnf " + PoC.ERR_WRONG_PARAMETERS, "setConnectionInfoCnf " + PoC.ERR_WRONG_PARAMETERS,
				"setConnectionInfoCnf 0", "setUserInfoCnf 0", "loginPoCCnf 0", "loginPoCCnf " + PoC.ERR_ALREADY_LOGGED_IN), answers());

		ben.setConnectionInfoReq("sip:ben@poc.test", PoC.SIP_TRANSPORT_UDP, false, 5060, "poc.test", 1300, "poc.test", "ua", 30, 30, true, 1, 0, 0, false, 0);
		ben.setUserInfoReq("sip:poc.test", "3500000001", "pw", "ben");
		ben.loginReq();
		// Ben is logged in, so the ad is confirmed and his observer gets it with the sender's name
		// and identity. Carl has no client, so no session is found.
		ann.groupAdSendReq("team", "ben", "Ann", PoC.ADVERTISEMENT_DIALED_OUT_GROUP_TYPE, "standup");
		ann.groupAdSendReq("team", "carl", "Ann", PoC.ADVERTISEMENT_DIALED_OUT_GROUP_TYPE, "standup");
		ann.logoutReq();
		// The second field of logoutPoCCnf is 1 on the real logout and 0 when not logged in.
		ann.logoutReq();
		assertEquals(Arrays.asList("setConnectionInfoCnf 0", "setUserInfoCnf 0", "loginPoCCnf 0", "groupAdSendCnf 0 team ben 1 standup",
				"groupAdReceivedInd team ben Ann ann 1 standup", "groupAdSendCnf " + PoC.ERR_SESSION_NOT_FOUND + " team carl 1 standup",
				"logoutPoCCnf 0 1", "logoutPoCCnf " + PoC.ERR_NOT_LOGGED_IN + " 0"), answers());
		ben.logoutReq();
		answers();
	}
}
