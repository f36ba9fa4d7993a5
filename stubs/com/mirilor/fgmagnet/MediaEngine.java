/*
 * Stand-in for the native media engine behind FGMedia (library "fgMedia"): opens a real local
 * transport socket (UDP for transport 1, TCP otherwise) and keeps one media session on it, answering
 * each request through FGMedia's callbacks. Error code 0 is success, 1 a request out of order.
 */
package com.mirilor.fgmagnet;

import java.io.Closeable;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;

public class MediaEngine {
	public static final int TRANSPORT_UDP = 1;
	public static final int ERR_STATE = 1;
	private static final MediaEngine sInstance = new MediaEngine();

	private boolean mInit;
	private Closeable mTransport;
	private String mSessionTag;

	public static MediaEngine get() {
		return sInstance;
	}

	public int init() {
		mInit = true;
		return 0;
	}

	public int exit() {
		closeTransport();
		mSessionTag = null;
		mInit = false;
		return 0;
	}

	public int openTransport(Object bridge, int transport) {
		if (!mInit)
			return ERR_STATE;
		closeTransport();
		String ip = null;
		int err = 0;
		try {
			InetAddress local = InetAddress.getLoopbackAddress();
			if (transport == TRANSPORT_UDP) {
				DatagramSocket s = new DatagramSocket(0, local);
				mTransport = s;
				ip = local.getHostAddress() + ":" + s.getLocalPort();
			} else {
				ServerSocket s = new ServerSocket(0, 1, local);
				mTransport = s;
				ip = local.getHostAddress() + ":" + s.getLocalPort();
			}
		} catch (Exception e) {
			err = ERR_STATE;
		}
		Bridge.callback(bridge, "openTransportCnf", err, transport, ip);
		return 0;
	}

	/** A session needs an open transport, no session open, and watermarks low <= high <= overflow. */
	public int openSession(Object bridge, int hiWMark, int loWMark, int overWMark, String soTag) {
		int err = (mTransport == null || mSessionTag != null || loWMark > hiWMark || hiWMark > overWMark) ? ERR_STATE : 0;
		if (err == 0)
			mSessionTag = soTag == null ? "" : soTag;
		Bridge.callback(bridge, "openSessionCnf", err);
		return 0;
	}

	public int closeSession(Object bridge) {
		int err = mSessionTag == null ? ERR_STATE : 0;
		mSessionTag = null;
		Bridge.callback(bridge, "closeSessionCnf", err);
		return 0;
	}

	private void closeTransport() {
		try {
			if (mTransport != null)
				mTransport.close();
		} catch (Exception e) {
		}
		mTransport = null;
	}
}
