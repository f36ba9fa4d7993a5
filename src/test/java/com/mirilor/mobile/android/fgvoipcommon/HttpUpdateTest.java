/*
 * The server's GET handler stops at the halfway point of a file and waits on a latch. This lets
 * the test see a progress callback strictly between half and the whole file before it releases the
 * rest. Observer callbacks reach the test through a bounded queue and a volatile field, which the
 * test polls with timeouts. Files live in an in-memory map keyed by path.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpUpdate against a plain HTTP server on this machine: a GET to a file with progress, and DELETE. */
@RunWith(RobolectricTestRunner.class)
public class HttpUpdateTest {
	/**
	 * Server content keyed by request path. DELETE removes the entry, so the map also records what
	 * was deleted.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Counted down once by the test. A GET handler waits up to 20 seconds on it before sending the
	 * second half.
	 */
	private final CountDownLatch sendRest = new CountDownLatch(1);
	/**
	 * Observer results as text lines, with capacity 10. add() throws if the queue fills.
	 */
	private final BlockingQueue<String> results = new ArrayBlockingQueue<String>(10);
	/**
	 * Written by the observer's progress callback and read by the test's polling loop.
	 */
	private volatile int progress;
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					String path = exchange.getRequestURI().getPath();
					// DELETE looks up and removes the body in one step, so a second DELETE of the
					// same path finds null and gets 404.
					byte[] body = "DELETE".equals(exchange.getRequestMethod()) ? files.remove(path) : files.get(path);
					if (body == null)
						exchange.sendResponseHeaders(404, -1);
					else if ("DELETE".equals(exchange.getRequestMethod()))
						exchange.sendResponseHeaders(204, -1);
					else {
						// half the file, then the rest once the test has seen the progress
						exchange.sendResponseHeaders(200, body.length);
						OutputStream out = exchange.getResponseBody();
						// For the 40000-byte file this writes 20000 bytes. flush pushes them to
						// the client before the handler waits.
						out.write(body, 0, body.length / 2);
						out.flush();
						sendRest.await(20, TimeUnit.SECONDS);
						out.write(body, body.length / 2, body.length - body.length / 2);
					}
				} catch (Exception e) {
				}
				// Closing the exchange ends the response on the 404 and 204 paths too, and after
				// an exception.
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getsAFileWithProgressThenDeletesIt() throws Exception {
		byte[] report = new byte[40000];
		for (int i = 0; i < report.length; i++)
			report[i] = (byte) ('a' + i % 26);
		files.put("/files/report.txt", report);
		// Given to HttpUpdate as the no-SD-card download directory. The saved file takes the last
		// URL path segment as its name.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
		HttpUpdate http = new HttpUpdate(new HttpUpdateObserver() {
			public void getObjectCnf(int rc, int nId, String strPathToFile) {
				results.add("get " + rc + " " + nId + " " + strPathToFile);
			}

			public void delObjectCnf(int rc, int nId) {
				results.add("del " + rc + " " + nId);
			}

			public void getObjectProgressInd(int nReqId, int nDataCumulativeReceived) {
				progress = nDataCumulativeReceived;
			}
		});
		http.init();
		http.setNoSDCardDownloadDir(dir);

		http.getObject(1, base + "/files/report.txt", null);
		// Up to 100 rounds of 100 ms, each also advancing the main looper by 2 seconds, until
		// progress reaches half the file (20000 bytes).
		for (int i = 0; i < 100 && progress < report.length / 2; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		// Progress must be at least 20000 and below 40000, because the server still holds the
		// second half.
		assertTrue("progress " + progress, progress >= report.length / 2 && progress < report.length);
		sendRest.countDown();
		File saved = new File(dir, "report.txt");
		// rc 0 means success, followed by the request id and the absolute path of the saved file.
		assertEquals("get 0 1 " + saved.getAbsolutePath(), results.poll(10, TimeUnit.SECONDS));
		assertEquals(new String(report), new String(Files.readAllBytes(saved.toPath())));

		http.getObject(2, base + "/files/missing.txt", null);
		// A 404 is reported as HTTP_ERR_PROTOCOL with an empty path, hence the trailing space in
		// the expected line.
		assertEquals("get " + HttpUpdateObserver.HTTP_ERR_PROTOCOL + " 2 ", results.poll(10, TimeUnit.SECONDS));

		http.delObject(3, base + "/files/report.txt");
		assertEquals("del 0 3", results.poll(10, TimeUnit.SECONDS));
		assertTrue(files.isEmpty());
		// the failures gave their connections back: more requests than the pool holds still go through
		for (int id = 4; id < 7; id++) {
			// Each of these DELETEs gets 404 because the entry was removed by request 3.
			http.delObject(id, base + "/files/report.txt");
			assertEquals("del " + HttpUpdateObserver.HTTP_ERR_PROTOCOL + " " + id, results.poll(10, TimeUnit.SECONDS));
		}
		http.exit();
	}
}
