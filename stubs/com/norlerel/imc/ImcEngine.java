package com.norlerel.imc;

import android.os.Handler;
import android.os.Looper;

import com.norlerel.android.common.Geolocation;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.rcs.im.InstantMessagingAdapter;
import com.norlerel.androidui.utils.NorlerelUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the native RCS instant messaging engine behind InstantMessagingAdapter's native
 * methods, and for the network and the peers behind it. The native library cannot be had; under
 * Robolectric a shadow of the adapter hands each native request to this engine.
 *
 * It answers each request through the adapter's callbacks, in the order and with the argument
 * positions that InstantMessagingService reads, one callback per posted step on the looper of the
 * thread that called init(): sends are confirmed, delivered and (when asked) displayed; files are
 * pulled from the sender in chunks of the real content and handed to the peer; a pull request is
 * answered with the location that the peer last pushed, else rejected.
 *
 * The deliver* methods play the peers: a chat message, an is-composing, a location push, a file, a
 * call's whisper or shout clip, a group chat, a message within a group chat or a location pull
 * request from a number. What reaches the peers is kept in {@link #log}.
 */
public class ImcEngine {
	private static final ImcEngine INSTANCE = new ImcEngine();
	/** Bytes per chunk of a file transfer. */
	public static final int CHUNK_SIZE = 16 * 1024;
	/** A peer's delivery report comes this long after the send, its display report later still. */
	public static final long DELIVERY_DELAY_MS = 500, DISPLAY_DELAY_MS = 2000;
	/** The most participants a conference takes. */
	public static final int MAX_GROUP_SIZE = 20;
	/** Transfer ids the engine gives incoming transfers; the service numbers its own from 0. */
	private static final int FIRST_INCOMING_TRANSFER_ID = 100000;

	/** What the peers received, one line each: "message URI text", "displayed MSGID", ... */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private InstantMessagingAdapter adapter;
	private Handler handler;
	private final Map<Integer, Transfer> transfers = new HashMap<Integer, Transfer>();
	/** participants of each group conversation's conference, by conversation id */
	private final Map<String, Set<String>> conferences = new LinkedHashMap<String, Set<String>>();
	private final Map<String, Geolocation> peerLocations = new HashMap<String, Geolocation>();
	private int nextIncomingId = FIRST_INCOMING_TRANSFER_ID;
	private int nextSession = 1;

	private static class Transfer {
		int id;
		String peerUri;
		/** a location pull request, either way */
		boolean pull;
		byte[] content;
		/** the buffer the app fills with the chunk asked for */
		ByteBuffer chunk;
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		String name;
		long size;
		boolean wantReport;
		/** of a file the app sends: its conversation and message reference, for the display report */
		String conversation, reference;
	}

	public static ImcEngine get() {
		return INSTANCE;
	}

	// ---------------------------------------------------------------- requests from the app

	public synchronized void init(InstantMessagingAdapter a) {
		adapter = a;
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public synchronized void exit(InstantMessagingAdapter a) {
		if (adapter == a) {
			adapter = null;
			transfers.clear();
		}
	}

	public void configureReq(InstantMessagingAdapter a) {
		post(a, 0, () -> a.configureCnf(0));
	}

	/**
	 * (confSessionUri, conversationId, line, closed, subject, msgId, msgType, length, text, date,
	 * recipientUris, wantDisplayReport): a group send without a session gets one from the network.
	 */
	public void messageSendReq(InstantMessagingAdapter a, String session, String conversationId, String msgId, String text, String[] recipients, boolean wantReport) {
		// a group conversation without a session yet has an empty session URI
		final boolean newSession = (session == null || session.isEmpty()) && (session != null || recipients.length > 1);
		final String sessionUri = newSession ? newSessionUri() : session;
		post(a, 0, () -> a.messageSendCnf(sessionUri, conversationId, null, msgId, 0, 200));
		// a blank message on a group's session is its rejoin: the conference takes me and its members in again
		boolean rejoin = text.trim().isEmpty();
		if (newSession || rejoin)
			join(a, conversationId, recipients);
		if (rejoin) {
			log.add("rejoined " + sessionUri + " " + conversationId);
			return;
		}
		for (String uri : recipients)
			log.add("message " + uri + " " + text);
		String reader = recipients[0];
		post(a, DELIVERY_DELAY_MS, () -> a.messageDeliveredInd(conversationId, null, msgId, 0, reader));
		if (wantReport)
			post(a, DISPLAY_DELAY_MS, () -> a.messageDisplayedInd(conversationId, null, msgId, 0, date(), reader));
	}

	/** A display report for a received message (conversationUri, line, msgRef, date, senderUri, error, imdn...). */
	public void messageReceivedRes(InstantMessagingAdapter a, String conversationUri, String msgRef, String senderUri) {
		log.add("displayed " + msgRef + " " + senderUri);
		post(a, 0, () -> a.messageReceivedResCnf(conversationUri, null, msgRef, 0, 200));
	}

	public void messageComposingIndSendReq(InstantMessagingAdapter a, String uri) {
		log.add("composing " + uri);
		post(a, 0, () -> a.messageComposingIndSendCnf(uri, null, 0, 200));
	}

	public void groupChatIncomingRes(String conversationId, boolean accept) {
		log.add((accept ? "joined " : "declined ") + conversationId);
	}

	public void groupChatExtendReq(InstantMessagingAdapter a, String session, String conversationId, String[] uris) {
		String sessionUri = session != null && !session.isEmpty() ? session : newSessionUri();
		for (String uri : uris)
			log.add("invited " + uri + " " + conversationId);
		post(a, 0, () -> a.groupChatExtendCnf(0, sessionUri, conversationId, null, uris[0]));
		join(a, conversationId, uris);
	}

	public void groupChatLeaveReq(InstantMessagingAdapter a, String session, String conversationId) {
		log.add("left " + conversationId);
		synchronized (this) {
			conferences.remove(conversationId);
		}
		post(a, 0, () -> a.groupChatLeaveCnf(0, session, conversationId, null));
	}

	/** Rejoins (recovers) a group chat: a new session for the same conversation id. */
	public void groupChatRecoveryReq(InstantMessagingAdapter a, String conversationId, String[] uris) {
		String sessionUri = newSessionUri();
		log.add("rejoined " + conversationId);
		post(a, 0, () -> a.groupChatRejoinInd(sessionUri, conversationId, null, null, 0));
		join(a, conversationId, uris);
	}

	public void conversationSessionCloseReq(String uri) {
		log.add("closed " + uri);
	}

	/**
	 * An outgoing transfer (transferId, FileInfo fields, recipients, owningApp, isPullRequest,
	 * wantReport). A push is accepted by the peer and read from the app chunk by chunk; a pull
	 * is answered by the peer with its last known location, or rejected.
	 */
	public void fileTransferReq(InstantMessagingAdapter a, String conversation, int id, int type, String name, long size,
			String hash, String reference, String[] recipients, boolean pull, boolean wantReport) {
		Transfer t = new Transfer();
		t.conversation = conversation;
		t.reference = reference;
		t.id = id;
		t.peerUri = recipients[0];
		t.pull = pull;
		t.name = name;
		t.size = size;
		t.wantReport = wantReport;
		synchronized (this) {
			transfers.put(id, t);
		}
		post(a, 0, () -> a.fileTransferCnf(0, 0, null, id));
		if (!pull) {
			post(a, 0, () -> a.fileTransferAcceptedInd(id, t.peerUri, type, name, size, hash, 1, 2, null, 0, null));
			askChunk(a, t, 0);
			return;
		}
		Geolocation location = peerLocations.get(number(t.peerUri));
		if (location == null) {
			log.add("pull rejected " + t.peerUri);
			post(a, 0, () -> a.fileTransferRejectedInd(id, t.peerUri));
			return;
		}
		t.content = utf8(location.toGeolocationPushPullXml());
		t.size = t.content.length;
		post(a, 0, () -> a.fileTransferAcceptedInd(id, t.peerUri, InstantMessagingAdapter.FGIMC_FILE_TYPE_GEOLOCATION_PUSH,
				"location.xml", t.size, sha1(t.content), 1, 0, null, 0, null));
		sendChunk(a, t, 0);
	}

	/** The app placed `placed` bytes of the chunk at `offset` into the buffer it was handed. */
	public void fileTransferNextChunkNeededRes(InstantMessagingAdapter a, int id, int offset, int placed) {
		Transfer t = transfer(id);
		if (t == null)
			return;
		t.received.write(t.chunk.array(), 0, placed);
		long next = offset + placed;
		if (placed > 0 && next < t.size) {
			askChunk(a, t, (int) next);
			return;
		}
		byte[] content = t.received.toByteArray();
		if (t.pull)
			log.add("location " + t.peerUri + " " + new String(content, java.nio.charset.StandardCharsets.UTF_8));
		else
			log.add("file " + t.peerUri + " " + t.name + " " + content.length);
		end(t);
		post(a, 0, () -> a.fileTransferCompletedInd(id));
		if (!t.pull && t.wantReport)
			post(a, DISPLAY_DELAY_MS, () -> a.messageDisplayedInd(t.conversation, null, t.reference, 0, date(), t.peerUri));
	}

	/** The app answered an incoming offer; for a pull request the FileInfo describes its location. */
	public void fileTransferIncomingRes(InstantMessagingAdapter a, int id, boolean accept, long size) {
		Transfer t = transfer(id);
		if (t == null)
			return;
		if (!accept) {
			log.add((t.pull ? "pull rejected " : "file rejected ") + t.peerUri);
			end(t);
		} else if (t.pull) {
			t.size = size;
			askChunk(a, t, 0);
		} else {
			sendChunk(a, t, 0);
		}
	}

	/** The app wrote a chunk of an incoming transfer; status 0 asks for the next one. */
	public void fileTransferIncomingNextChunkReceivedRes(InstantMessagingAdapter a, int id, int total, int status) {
		Transfer t = transfer(id);
		if (t == null)
			return;
		if (status != 0) {
			end(t);
			return;
		}
		if (total < t.content.length) {
			sendChunk(a, t, total);
			return;
		}
		end(t);
		if (t.pull)
			post(a, 0, () -> a.fileTransferCompletedInd(id));
		else
			post(a, 0, () -> a.fileTransferIncomingCompletedInd(id, t.wantReport, UUID.randomUUID().toString()));
	}

	public void fileTransferIncomingCompletedRes(String msgRef, String senderUri) {
		log.add("displayed " + msgRef + " " + senderUri);
	}

	public void fileTransferCancelReq(InstantMessagingAdapter a, int id) {
		Transfer t = transfer(id);
		if (t == null)
			return;
		log.add("file canceled " + t.peerUri);
		end(t);
		post(a, 0, () -> a.fileTransferCancelCnf(id, 0));
	}

	// ---------------------------------------------------------------- the peers

	/** A chat message from a number, asking for a display report. */
	public void deliverMessage(String from, String text) {
		InstantMessagingAdapter a = adapter;
		post(a, 0, () -> a.messageReceivedInd(null, null, UUID.randomUUID().toString(), 0, 3, text, date(), uri(from), true,
				"", ""));
	}

	public void deliverComposing(String from) {
		InstantMessagingAdapter a = adapter;
		post(a, 0, () -> a.messageComposingInd(uri(from), null, uri(from)));
	}

	/** A location pushed in the chat by a number, as a geolocation message. */
	public void deliverLocation(String from, double latitude, double longitude, String label) {
		Geolocation g = new Geolocation();
		g.setEntitySipUri(uri(from));
		g.setLatitude(latitude);
		g.setLongitude(longitude);
		g.setLabel(label);
		rememberLocation(from, g);
		String xml = g.toGeolocationPushPullXml();
		InstantMessagingAdapter a = adapter;
		post(a, 0, () -> a.messageReceivedInd(null, null, UUID.randomUUID().toString(),
				InstantMessagingAdapter.CONTENT_TYPE_GEOLOCATION_PUSH, 3, xml, date(), uri(from), true, "", ""));
	}

	/** A file from a number: owningApp 0 in a chat, 2 as an audio/video mail. Returns the transfer id. */
	public int deliverFile(String from, File file, int owningApp) throws IOException {
		Transfer t = new Transfer();
		t.peerUri = uri(from);
		t.content = Files.readAllBytes(file.toPath());
		t.name = file.getName();
		t.size = t.content.length;
		t.wantReport = true;
		// as the app's own sender types it: a 3gp file is audio unless it has a video track
		NorlerelUtils.FileType type = MingleUtils.getFileExt(t.name).equals("3gp")
				? MingleUtils.getFileType3gp(null, file.getPath()) : NorlerelUtils.getFileType(t.name);
		return offer(t, InstantMessagingAdapter.getFileTypeFromType(type), sha1(t.content), owningApp, false);
	}

	/**
	 * The far end of a call sends the whisper (or shout) clip that its app recorded for `to`, named
	 * as that app names it and sent as the in-call app's file (owning app 1): two seconds of AMR silence.
	 */
	public int deliverClip(String from, String to, boolean whisper) throws IOException {
		String name = (whisper ? "Whisper_" : "Shout_") + to + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".3gp";
		ByteArrayOutputStream amr = new ByteArrayOutputStream();
		amr.write(utf8("#!AMR\n"));
		for (int frame = 0; frame < 100; frame++) { // 20 ms frames: a mode byte and 31 bytes of silence
			amr.write(0x3c);
			amr.write(new byte[31]);
		}
		File clip = new File(com.mirilor.mobile.android.fgvoip.FgVoIP.getInstance().getCacheDir(), name);
		Files.write(clip.toPath(), amr.toByteArray());
		return deliverFile(from, clip, 1);
	}

	/**
	 * A group chat from `from` with the other peers: the conference invites me (the service answers
	 * with groupChatIncomingRes), tells who is in it, then the inviter's first message comes.
	 */
	public String deliverGroupChat(String from, String[] others, String text) {
		InstantMessagingAdapter a = adapter;
		String conversationId = UUID.randomUUID().toString(), sessionUri = newSessionUri();
		String[] uris = new String[others.length + 1];
		uris[0] = uri(from);
		for (int i = 0; i < others.length; i++)
			uris[i + 1] = uri(others[i]);
		post(a, 0, () -> a.groupChatIncomingInd(sessionUri, conversationId, null, false, false, null, uris));
		join(a, conversationId, uris);
		post(a, 0, () -> a.messageReceivedInd(conversationId, null, UUID.randomUUID().toString(), 0, 3, text, date(), uris[0],
				true, "", ""));
		return conversationId;
	}

	/** A chat message from a number within the group chat that it joined last with me. Returns its conversation id. */
	public String deliverGroupMessage(String from, String text) {
		String conversationId = null;
		synchronized (this) {
			for (Map.Entry<String, Set<String>> conference : conferences.entrySet())
				for (String member : conference.getValue())
					if (number(member).equals(from))
						conversationId = conference.getKey();
		}
		if (conversationId == null)
			throw new IllegalArgumentException(from + " is in no group chat with me");
		String id = conversationId;
		InstantMessagingAdapter a = adapter;
		post(a, 0, () -> a.messageReceivedInd(id, null, UUID.randomUUID().toString(), 0, 3, text, date(), uri(from), true, "", ""));
		return id;
	}

	/** A number asks for my location. Returns the transfer id. */
	public int deliverPullRequest(String from) {
		Transfer t = new Transfer();
		t.peerUri = uri(from);
		t.pull = true;
		return offer(t, InstantMessagingAdapter.FGIMC_FILE_TYPE_GEOLOCATION_PUSH, null, 4, true);
	}

	// ---------------------------------------------------------------- helpers

	private int offer(Transfer t, int type, String hash, int owningApp, boolean pull) {
		InstantMessagingAdapter a = adapter;
		synchronized (this) {
			t.id = nextIncomingId++;
			transfers.put(t.id, t);
		}
		String date = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date());
		post(a, 0, () -> a.fileTransferIncomingInd(null, null, t.id, type, t.name, t.size, hash, hash == null ? 0 : 1, 2, date,
				0, null, t.peerUri, null, owningApp, pull, null, null));
		return t.id;
	}

	/** Asks the app for the chunk at offset (a push it sends, or my location it gives). */
	private void askChunk(InstantMessagingAdapter a, Transfer t, int offset) {
		int size = (int) Math.min(CHUNK_SIZE, t.size - offset);
		t.chunk = ByteBuffer.allocate(size);
		post(a, 0, () -> a.fileTransferNextChunkNeededInd(t.id, offset, size, (int) t.size, t.chunk));
	}

	/** Hands the app the chunk at offset of what a peer sends. */
	private void sendChunk(InstantMessagingAdapter a, Transfer t, int offset) {
		int size = Math.min(CHUNK_SIZE, t.content.length - offset);
		ByteBuffer chunk = ByteBuffer.wrap(Arrays.copyOfRange(t.content, offset, offset + size));
		post(a, 0, () -> a.fileTransferIncomingNextChunkReceivedInd(t.id, offset, size, chunk));
	}

	private synchronized Transfer transfer(int id) {
		return transfers.get(id);
	}

	private synchronized void end(Transfer t) {
		transfers.remove(t.id);
	}

	private synchronized void post(InstantMessagingAdapter a, long delay, Runnable callback) {
		if (a == null || handler == null)
			throw new IllegalStateException("the engine is not running");
		handler.postDelayed(callback, delay);
	}

	private synchronized String newSessionUri() {
		return "sip:conference-" + (nextSession++) + "@im.invalid";
	}

	private synchronized void rememberLocation(String number, Geolocation g) {
		if (g != null)
			peerLocations.put(number, g);
	}

	/**
	 * The conference of a group conversation takes in these participants and tells who is in it:
	 * every participant, connected, and their number.
	 */
	private void join(InstantMessagingAdapter a, String conversationId, String[] uris) {
		String[] all;
		synchronized (this) {
			Set<String> members = conferences.get(conversationId);
			if (members == null)
				conferences.put(conversationId, members = new LinkedHashSet<String>());
			members.addAll(Arrays.asList(uris));
			all = members.toArray(new String[members.size()]);
		}
		post(a, 0, () -> a.groupChatNotifyInd(conversationId, null, all, connected(all.length), "" + MAX_GROUP_SIZE,
				"" + all.length));
	}

	private static int[] connected(int n) {
		int[] states = new int[n];
		Arrays.fill(states, InstantMessagingAdapter.FGIMC_RECIPIENT_CONNECTED);
		return states;
	}

	private static String uri(String number) {
		return "tel:" + number;
	}

	/** The number in "tel:N", "sip:N@domain" or "sip:N;user=phone". */
	private static String number(String uri) {
		String n = uri.substring(uri.indexOf(':') + 1);
		int end = n.indexOf('@');
		if (end < 0)
			end = n.indexOf(';');
		return end < 0 ? n : n.substring(0, end);
	}

	private static String date() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).format(new Date());
	}

	private static byte[] utf8(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** SHA-1 as the app checks it: hex bytes joined by ':'. */
	private static String sha1(byte[] data) {
		try {
			return NorlerelUtils.toHexString(MessageDigest.getInstance("SHA-1").digest(data), ':');
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
