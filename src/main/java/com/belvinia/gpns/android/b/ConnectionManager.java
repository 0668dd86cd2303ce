package com.belvinia.gpns.android.b;

import com.belvinia.gpns.android.a.RegisterResponse;
import com.belvinia.gpns.android.d.ResponseDispatcher;
import com.belvinia.gpns.android.service.PushSDKService;
import com.belvinia.gpns.android.util.Logger;
import com.belvinia.gpns.android.util.MessageListener;
import com.belvinia.gpns.android.util.RequestPacket;
import com.belvinia.gpns.android.util.SdkController;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.config.LinkConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The connection to the push server: a TCP socket carrying one JSON object per line (UTF-8) each
 * way. Packets are written and lines read on threads of the connection's own, so no call here
 * blocks. A reply goes to the listener its request was sent with; a push goes to SdkController's
 * listener. A connection that cannot be opened or is lost restarts the logon later.
 */
public class ConnectionManager {
	/** Address of the push server (LinkConfig's setting points elsewhere); may be set before the connection is opened. */
	public static String HOST = "push.newsapp.example";
	public static int PORT = 9030;

	private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
	private static final Gson gson = new Gson();
	private static ConnectionManager instance;

	private final BlockingQueue<RequestPacket> outbox = new LinkedBlockingQueue<RequestPacket>();
	private final Map<String, Pending> pending = new ConcurrentHashMap<String, Pending>();
	private Socket socket;
	private Thread worker;
	/** Raised by each disconnect, so a connection opened before it is dropped. */
	private int generation;

	private ConnectionManager() {
	}

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/** Opens the connection unless it is open or being opened. */
	public synchronized void connect() {
		if (worker != null && worker.isAlive()) {
			return;
		}
		final int gen = generation;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				runConnection(gen);
			}
		}, "gpns-connection");
		worker.start();
	}

	/** Closes the connection; packets not yet written and requests not yet answered are dropped. */
	public void disconnect() {
		Socket old;
		synchronized (this) {
			generation++;
			old = socket;
			socket = null;
			if (worker != null) {
				worker.interrupt();
			}
			worker = null;
			outbox.clear();
			pending.clear();
		}
		close(old);
	}

	/**
	 * Queues a packet for the connection. The reply to it goes to listener with token; with no
	 * listener a reply is not awaited.
	 */
	public void send(RequestPacket packet, MessageListener listener, String token) {
		if (packet == null) {
			return;
		}
		if (listener != null) {
			pending.put(packet.getRequestId(), new Pending(listener, token));
		}
		outbox.offer(packet);
	}

	private void runConnection(int gen) {
		Socket s = new Socket();
		try {
			s.connect(LinkConfig.getPushAddress(HOST, PORT), CONNECT_TIMEOUT_MS);
			synchronized (this) {
				if (gen != generation) {
					close(s);
					return;
				}
				socket = s;
			}
			startReader(s, gen);
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			while (isCurrent(s)) {
				RequestPacket packet = outbox.poll(1, TimeUnit.SECONDS);
				if (packet != null) {
					out.write(gson.toJson(packet));
					out.write("\n");
					out.flush();
				}
			}
		} catch (IOException e) {
			lost(s, gen);
		} catch (InterruptedException e) {
			lost(s, gen);
		}
	}

	private void startReader(final Socket s, final int gen) {
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					String line;
					while ((line = in.readLine()) != null) {
						handleLine(line);
					}
				} catch (IOException e) {
					// the connection is gone
				}
				lost(s, gen);
			}
		}, "gpns-reader");
		reader.start();
	}

	private synchronized boolean isCurrent(Socket s) {
		return socket == s && !s.isClosed();
	}

	/** A connection that failed or closed by itself: the logon starts again after a delay. */
	private void lost(Socket s, int gen) {
		synchronized (this) {
			if (gen != generation) {
				close(s);
				return;
			}
			generation++;
			socket = null;
			if (worker != null) {
				worker.interrupt();
			}
			worker = null;
			outbox.clear();
			pending.clear();
		}
		close(s);
		Logger.error();
		PushSDKService.restartLogonAfterFailure();
	}

	private void handleLine(String line) {
		if (line.trim().length() == 0) {
			return;
		}
		JsonObject json;
		try {
			json = JsonParser.parseString(line).getAsJsonObject();
		} catch (RuntimeException e) {
			Logger.error();
			return;
		}
		String requestId = json.has("requestId") && !json.get("requestId").isJsonNull()
				? json.get("requestId").getAsString() : null;
		Pending request = requestId == null ? null : pending.remove(requestId);
		if (request != null) {
			request.listener.onResult(gson.fromJson(json, RegisterResponse.class), request.token);
			return;
		}
		int command = json.has("command") ? json.get("command").getAsInt() : 0;
		if (command == RequestPacket.PUSH) {
			MessageListener listener = SdkController.getInstance().getMessageListener();
			if (listener != null) {
				listener.onPush(gson.fromJson(json, ResponseDispatcher.Push.class));
			}
		}
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static class Pending {
		final MessageListener listener;
		final String token;

		Pending(MessageListener listener, String token) {
			this.listener = listener;
			this.token = token;
		}
	}
}
