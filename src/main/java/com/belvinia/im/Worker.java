package com.belvinia.im;

import com.belvinia.im.base.BaseObject;
import com.belvinia.im.base.ClusterInfo;
import com.belvinia.im.base.RunningServer;
import com.belvinia.im.config.IMClientConstant;
import com.belvinia.im.log.LogUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

class Worker extends BaseObject implements Runnable {
	/**
	 * Holds at most 20 pending sends; once it is full, add and addFirst throw, and send logs the
	 * error and drops the message.
	 */
	private BlockingDeque<Message> messageQueue = new LinkedBlockingDeque<Message>(
			20);
	private IMClient_bak client;
	private Map<String, MessageHander> handlers = new ConcurrentHashMap<String, MessageHander>();
	/**
	 * Servers not yet tried. Each URL pick removes its entry, and the list is refilled from
	 * ClusterInfo only once it is empty.
	 */
	private List<RunningServer> msgList = new ArrayList<RunningServer>();
	private ClusterInfo clusterInfo = ClusterInfo.getInstance();
	String server_url = null;
	String token = null;
	/**
	 * Reset to 0 in open, so each open call retries URL setup at most once.
	 */
	int init_MesServer_Num = 0;// 初始化MessageServer次数
	/**
	 * Static, so every Worker instance shares this one connection.
	 */
	static WebSocketClient websocketClient = null;
	/**
	 * Volatile because socket callbacks write it on the library's threads while run reads it on
	 * the worker thread.
	 */
	volatile int state = IMClientConstant.WEBSOCKET_CONNECTING;
	private StateHander stateHander;
	/**
	 * Maps a received message type to the type of the ack sent back; filled by initAckType.
	 */
	private Map<Integer, Integer> ackMaps = new HashMap<Integer, Integer>();

	public Worker(IMClient_bak client) {
		IMClientConstant.LAST_RECONN_TIME = System.currentTimeMillis();
		this.client = client;
		this.client.setLastReceiveTime(IMClientConstant.LAST_RECONN_TIME);
		this.handlers = client.getHandlers();
		this.stateHander = client.getStateHander();
		// setToken already tries to pick a URL, so open can connect straight away when a token is
		// present.
		setToken(client.getToken());
		initMessageServerUrl();
		open();
		initAckType();
	}

	private void ackMsg(Message msg) {
		// Only messages with both a type and an id are acked. For example, a type 100 message with
		// id "a" yields a type 101 ack with id "a", pushed to the front of the queue.
		if (msg == null || msg.getMessage_type() == null
				|| isEmpty(msg.getId())) {
			return;
		}
		Integer key = ackMaps.get(msg.getMessage_type());
		if (key != null) {
			Message ackMsg = new Message();
			ackMsg.setMessage_type(key);
			ackMsg.setId(msg.getId());
			this.send(ackMsg, true);
		}
	}

	private void delMsgCache(String msgId) {
		if (!isEmpty(msgId)) {
			client.messageCache.remove(msgId);
		}
	}

	final void handle(String msg) {
		try {
			// The receive time is updated before any check, so empty or unparsable frames still
			// count as activity.
			client.setLastReceiveTime(System.currentTimeMillis());
			LogUtils.writeLog(IMClient_bak.class.getName(),	"client recive msg:" + msg);
			if (isEmpty(msg)) {
				return;
			}
			Message message = gson.fromJson(msg, Message.class);
			Integer message_type = message.getMessage_type();
			if (message_type == null || message_type < 0) {
				return;
			}
			// Type 52 only notifies the state handler and type 1 is ignored. Every other type is
			// dispatched, removed from the cache and acked.
			if (52 == message_type) {
				if (this.stateHander != null) {
					this.stateHander.stateChage(52);
				}
			} else if (1 != message_type) {
				// Handlers see only messages with content, but cache removal and the ack run
				// either way.
				if (!isEmpty(message.getContent())) {
					for (MessageHander handler : handlers.values()) {
						handler.handle(message);
					}
				}
				delMsgCache(message.getId());
				ackMsg(message);
			}
		} catch (Exception e) {
			LogUtils.writeLog(IMClient_bak.class.getName(),	"handle err:" + e.toString());
		}
	}

	/**
	 * Returns false only for an empty key; an existing key gets its handler replaced.
	 */
	public boolean addMessageHander(String key, MessageHander handler) {
		boolean added = false;
		if (isEmpty(key)) {
			return added;
		}
		added = true;
		handlers.put(key, handler);
		return added;
	}

	protected void checkCloseConn() {

		// Any state other than connected, including connecting, goes through the rate-limited
		// reconnect check.
		if (state != IMClientConstant.WEBSOCKET_CONNECTED) {
			checkReconnect();
		}
	}

	protected void checkReconnect() {
		long now = System.currentTimeMillis();
		// Backoff: each attempt adds 5000 ms to the required gap, capped at MAX_RECONN_INTER_TIME.
		// For example, a gap of 5000 ms becomes 10000 ms. These are static fields, so the timing
		// is shared process-wide.
		if (now - IMClientConstant.LAST_RECONN_TIME > IMClientConstant.RECONN_INTER_TIME) {
			LogUtils.writeLog(IMClient_bak.class.getName(), "client reconnect server");
			IMClientConstant.RECONN_INTER_TIME = IMClientConstant.RECONN_INTER_TIME
					+ 5000L;
			if (IMClientConstant.RECONN_INTER_TIME >= IMClientConstant.MAX_RECONN_INTER_TIME) {
				IMClientConstant.RECONN_INTER_TIME = IMClientConstant.MAX_RECONN_INTER_TIME;
			}
			IMClientConstant.LAST_RECONN_TIME = now;
			reconnect();
		}
	}

	protected void closeConn() {
		state = IMClientConstant.WEBSOCKET_DISCONNECTED;
		if (websocketClient != null) {
			websocketClient.close();
			// Clearing the shared client makes run stop sending until open builds a new one.
			websocketClient = null;
		}
	}

	public String getServer_url() {
		return server_url;
	}

	public String getToken() {
		return token;
	}

	public void initAckType() {
		ackMaps.put(100, 101);
		ackMaps.put(105, 104);
	}

	protected void initMessageServerUrl() {
		try {
			// With no token, state 52 is reported and server_url is left unchanged.
			if (isEmpty(token)) {
				if (this.stateHander != null) {
					this.stateHander.stateChage(52);
				}
				return;
			}
			// Refills the candidates from ClusterInfo, reloading once if it has no hosts; if there
			// are still no hosts, server_url keeps its old value.
			if (msgList == null || msgList.size() <= 0) {
				List<RunningServer> hosts = clusterInfo.getMessageHosts();
				if (hosts == null || hosts.size() == 0) {
					clusterInfo.reloadClusterInfo();
					hosts = clusterInfo.getMessageHosts();
				}
				if (hosts != null && hosts.size() > 0) {
					msgList.addAll(hosts);
				} else {
					return;
				}
			}

			if (msgList != null && msgList.size() > 0) {
				int size = msgList.size();
				Random random = new Random();
				// Random pick followed by removal, so repeated calls try different servers. For
				// example, with hosts [A,B,C] and index 1, B is used and [A,C] remain.
				int index = random.nextInt(size);
				RunningServer msgServer = msgList.get(index);
				String host = msgServer.getHost();
				msgList.remove(index);
				server_url = "ws://" + host + ":" + msgServer.getPort()
						+ "/messages?" + token;

			} else {
				clusterInfo.reloadClusterInfo();
			}
		} catch (Exception e) {
			LogUtils.writeLog(IMClient_bak.class.getName(), "init message server err:"
							+ e.toString());
			return;
		}

	}

	protected void open() {
		try {
			// With no URL, this builds one and recurses once. Trace: the count goes 0→1 and open
			// is called again; if the URL is still empty, it goes 1→2 and is reset to 0, then
			// returns.
			if (isEmpty(server_url)) {
				initMessageServerUrl();
				init_MesServer_Num = init_MesServer_Num + 1;
				if (init_MesServer_Num <= 1) {
					open();
				} else {
					init_MesServer_Num = 0;
				}
				return;
			}

			LogUtils.writeLog(IMClient_bak.class.getName(),	"start conn server");

			init_MesServer_Num = 0;
			state = IMClientConstant.WEBSOCKET_CONNECTING;
			websocketClient = new WebSocketClient(new URI(server_url)) {
				@Override
				public void onClose(int status, String message, boolean remote) {
					LogUtils.writeLog(IMClient_bak.class.getName(), "client conn close");
					state = IMClientConstant.WEBSOCKET_DISCONNECTED;
					// Close and error both call checkReconnect themselves, so recovery does not
					// wait for an outside checkCloseConn.
					checkReconnect();
				}

				@Override
				public void onError(Exception ex) {
					LogUtils.writeLog(IMClient_bak.class.getName(), "client conn error:"
									+ ex.toString());
					state = IMClientConstant.WEBSOCKET_DISCONNECTED;
					checkReconnect();
				}

				@Override
				public void onMessage(String message) {
					handle(message);
				}

				@Override
				public void onOpen(ServerHandshake handshake) {
					// Only after the handshake does run start draining the queue.
					state = IMClientConstant.WEBSOCKET_CONNECTED;
				}
			};
			websocketClient.connect();
		} catch (Exception e) {
			// If building or connecting fails, the next server URL is chosen for a later open;
			// this does not reconnect by itself.
			state = IMClientConstant.WEBSOCKET_DISCONNECTED;
			initMessageServerUrl();
		}
	}

	/**
	 * Reuses the current server_url; a different server is chosen only through
	 * initMessageServerUrl.
	 */
	protected void reconnect() {
		closeConn();
		open();
	}

	@Override
	public void run() {
		// While disconnected the loop spins without blocking; once connected, take blocks until a
		// message is queued.
		while (!Thread.interrupted()) {
			try {
				if (websocketClient == null
						|| state != IMClientConstant.WEBSOCKET_CONNECTED) {
					continue;
				}
				Message msg = messageQueue.take();
				client.setLastSendTime(System.currentTimeMillis());
				LogUtils.writeLog(IMClient_bak.class.getName(), "send:" + msg.toString());
				websocketClient.send(msg.toString());
				// Only type 100 messages are cached by id after sending, and handle removes the
				// entry when an incoming message carries that id.
				if (msg.getMessage_type().intValue() == 100) {
					client.messageCache.put(msg.getId(), msg);
				}
			} catch (Exception e) {
				LogUtils.writeLog(IMClient_bak.class.getName(), "worker thread err:"
								+ e.toString());
			}
		}
	}

	public void send(Message msg) {
		send(msg, false);
	}

	public void send(Message msg, boolean first) {

		try {
			// Priority sends, which ackMsg uses, go to the front but are dropped silently unless
			// connected. Normal sends are queued in any state.
			if (first) {
				if (state == IMClientConstant.WEBSOCKET_CONNECTED) {
					messageQueue.addFirst(msg);
				}
			} else {
				messageQueue.add(msg);
			}
		} catch (Exception e) {
			LogUtils.writeLog(IMClient_bak.class.getName(), "send queue err:"
							+ e.toString());
			return;
		}
	}

	public void setServer_url(String server_url) {
		this.server_url = server_url;
	}

	public void setStateHander(StateHander stateHander) {
		this.stateHander = stateHander;
	}

	public void setToken(String token) {
		this.token = token;
		// Changing the token only picks a new URL; it does not reconnect.
		initMessageServerUrl();
	}

}
