// Stands in for the Tencent IM server, in-process: it keeps each user's one-to-one conversations
// (messages, read mark) in memory, gives each sent message its unique id, holds voice clips, and
// delivers a message to the receiver's client at once, or when the receiver next logs in.
// send(from, to, message) is also how another user (a test, a second device) writes to the app.
// Its own config decides whom it serves: the app id it was set up with (when set up with none, the
// id of the app that first connects) and the secret key that user signatures must be made with;
// genUserSig stands in for the server-side signing library an app's backend uses with that key.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ImServer {

	static final int ERR_SIG_EXPIRED = 70001;
	static final int ERR_SIG_INVALID = 70003;

	private static final ImServer INSTANCE = new ImServer();

	/** One user's side of a conversation. */
	static final class Store {
		final List<TIMMessage> messages = new ArrayList<>();
		long readSeq;
		long nextSeq = 1;

		long last() {
			return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getMsgUniqueId();
		}
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, Map<String, Store>> stores = new HashMap<>();
	private final Map<String, List<TIMMessage>> undelivered = new HashMap<>();
	private final Map<String, TIMManager> online = new HashMap<>();
	private long lastUniqueId = System.currentTimeMillis() * 1000;
	private Integer sdkAppId;
	private String secretKey;

	private ImServer() {
	}

	public static ImServer getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the app id served (null: the id of the app that connects first) and the key user
	 * signatures are checked with. Users, conversations and connections are kept.
	 */
	public synchronized void setUp(Integer sdkAppId, String secretKey) {
		this.sdkAppId = sdkAppId;
		this.secretKey = secretKey;
	}

	/** Whether an app with this id may connect. */
	synchronized boolean acceptsApp(int appId) {
		if (sdkAppId == null) {
			sdkAppId = appId;
		}
		return sdkAppId == appId;
	}

	/** 0, or the error code of a signature not made for identifier with this server's key. */
	synchronized int checkUserSig(String identifier, String userSig) {
		if (secretKey == null || identifier == null || userSig == null) {
			return ERR_SIG_INVALID;
		}
		int dot = userSig.indexOf('.');
		if (dot < 0) {
			return ERR_SIG_INVALID;
		}
		String payload;
		try {
			payload = new String(Base64.getUrlDecoder().decode(userSig.substring(0, dot)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return ERR_SIG_INVALID;
		}
		int colon = payload.lastIndexOf(':');
		if (colon < 0 || !identifier.equals(payload.substring(0, colon))
				|| !MessageDigest.isEqual(mac(secretKey, payload).getBytes(StandardCharsets.UTF_8),
						userSig.substring(dot + 1).getBytes(StandardCharsets.UTF_8))) {
			return ERR_SIG_INVALID;
		}
		try {
			return Long.parseLong(payload.substring(colon + 1)) < System.currentTimeMillis() / 1000 ? ERR_SIG_EXPIRED : 0;
		} catch (NumberFormatException e) {
			return ERR_SIG_INVALID;
		}
	}

	/** A user signature for identifier, made with secretKey, that holds until expireAt (seconds since the epoch). */
	public static String genUserSig(String secretKey, String identifier, long expireAt) {
		String payload = identifier + ":" + expireAt;
		return Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8))
				+ "." + mac(secretKey, payload);
	}

	private static String mac(String key, String payload) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized Store store(String user, String peer, boolean create) {
		Map<String, Store> byPeer = stores.get(user);
		if (byPeer == null) {
			if (!create) {
				return null;
			}
			byPeer = new HashMap<>();
			stores.put(user, byPeer);
		}
		Store s = byPeer.get(peer);
		if (s == null && create) {
			s = new Store();
			byPeer.put(peer, s);
		}
		return s;
	}

	/** Peers of the user's conversations that hold messages, latest first. */
	public synchronized List<String> peers(String user) {
		final Map<String, Store> byPeer = stores.get(user);
		List<String> peers = new ArrayList<>();
		if (byPeer == null) {
			return peers;
		}
		for (Map.Entry<String, Store> e : byPeer.entrySet()) {
			if (!e.getValue().messages.isEmpty()) {
				peers.add(e.getKey());
			}
		}
		Collections.sort(peers, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Long.compare(byPeer.get(b).last(), byPeer.get(a).last());
			}
		});
		return peers;
	}

	public synchronized boolean delete(String user, String peer) {
		Map<String, Store> byPeer = stores.get(user);
		if (byPeer != null) {
			byPeer.remove(peer);
		}
		List<TIMMessage> pending = undelivered.get(user);
		if (pending != null) {
			for (int i = pending.size() - 1; i >= 0; i--) {
				if (peer.equals(pending.get(i).getConversation().getPeer())) {
					pending.remove(i);
				}
			}
		}
		return true;
	}

	/** Newest first, older than {@code before} when given, at most count. */
	public synchronized List<TIMMessage> history(String user, String peer, int count, TIMMessage before) {
		List<TIMMessage> result = new ArrayList<>();
		Store s = store(user, peer, false);
		if (s == null) {
			return result;
		}
		for (int i = s.messages.size() - 1; i >= 0 && result.size() < count; i--) {
			TIMMessage m = s.messages.get(i);
			if (before == null || m.seq() < before.seq()) {
				result.add(m);
			}
		}
		return result;
	}

	public synchronized long unread(String user, String peer) {
		Store s = store(user, peer, false);
		long n = 0;
		if (s != null) {
			for (TIMMessage m : s.messages) {
				if (!m.isSelf() && m.seq() > s.readSeq) {
					n++;
				}
			}
		}
		return n;
	}

	/** Marks read up to the given message, or the whole conversation when it is null. */
	public synchronized void markRead(String user, String peer, TIMMessage upTo) {
		Store s = store(user, peer, false);
		if (s != null) {
			long seq = upTo != null ? upTo.seq() : s.nextSeq - 1;
			s.readSeq = Math.max(s.readSeq, seq);
		}
	}

	void connect(String user, TIMManager client) {
		final List<TIMMessage> pending;
		synchronized (this) {
			online.put(user, client);
			pending = undelivered.remove(user);
		}
		if (pending != null && !pending.isEmpty()) {
			client.dispatch(pending);
		}
	}

	synchronized void disconnect(String user, TIMManager client) {
		if (online.get(user) == client) {
			online.remove(user);
		}
	}

	void sendAsync(final String from, final String to, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int code = from == null ? TIMManager.ERR_NOT_LOGGED_IN : send(from, to, msg);
				if (code != 0) {
					msg.setStatus(TIMMessageStatus.SendFail);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						if (code == 0) {
							callback.onSuccess(msg);
						} else {
							callback.onError(code, code == TIMManager.ERR_NOT_LOGGED_IN ? "not logged in" : "sound upload failed");
						}
					}
				});
			}
		}, "im-send").start();
	}

	/**
	 * Sends {@code msg} from one user to another: voice clips are uploaded, the sender keeps msg,
	 * the receiver gets a copy. Returns 0, or an error code when a voice file can't be read.
	 */
	public int send(String from, String to, TIMMessage msg) {
		return send(from, to, msg, true);
	}

	/**
	 * As {@link #send(String, String, TIMMessage)}; with senderKeeps false only the receiver gets
	 * the message (one the backend sends in a user's name, which that user never sent).
	 */
	public int send(String from, String to, TIMMessage msg, boolean senderKeeps) {
		for (int i = 0; i < msg.getElementCount(); i++) {
			TIMElem elem = msg.getElement(i);
			if (elem instanceof TIMSoundElem) {
				try {
					((TIMSoundElem) elem).setUploaded(readFile(((TIMSoundElem) elem).getPath()));
				} catch (IOException e) {
					return TIMSoundElem.ERR_FILE;
				}
			}
		}
		final TIMMessage copy = msg.copyForReceiver();
		final TIMManager receiver;
		synchronized (this) {
			long id = ++lastUniqueId;
			long now = System.currentTimeMillis() / 1000;
			if (senderKeeps) {
				Store mine = store(from, to, true);
				if (msg.getConversation() == null) {
					msg.setConversation(new TIMConversation(TIMConversationType.C2C, to));
				}
				msg.stamp(id, mine.nextSeq++, now, true, from);
				msg.setStatus(TIMMessageStatus.SendSucc);
				mine.messages.add(msg);
				mine.readSeq = Math.max(mine.readSeq, msg.seq());
			}

			Store theirs = store(to, from, true);
			copy.setConversation(new TIMConversation(TIMConversationType.C2C, from));
			copy.stamp(id, theirs.nextSeq++, now, false, from);
			theirs.messages.add(copy);

			receiver = online.get(to);
			if (receiver == null) {
				List<TIMMessage> pending = undelivered.get(to);
				if (pending == null) {
					pending = new ArrayList<>();
					undelivered.put(to, pending);
				}
				pending.add(copy);
			}
		}
		if (receiver != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					receiver.dispatch(Collections.singletonList(copy));
				}
			});
		}
		return 0;
	}

	private static byte[] readFile(String path) throws IOException {
		if (path == null) {
			throw new IOException("no sound file");
		}
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
