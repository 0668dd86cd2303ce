/*
 * Keeps one WebSocket connection to a message host and shares it with three background loops.
 * setToken stores the token and calls open. The first open creates a three-thread pool that runs a
 * reconnect monitor, a send-queue drainer and a ping producer; later opens close the socket and
 * rebuild it through initWSC. initWSC picks the first non-null message host from ClusterInfo,
 * reloading it when the list is empty, and builds a fresh client whose onMessage updates
 * tokenState, reports type 52 to the state handler, and passes other types to every registered
 * message handler. Outgoing acknowledgements and pings share the bounded messageQueue.
 */
package com.belvinia.im;

import android.util.Log;

import com.belvinia.im.base.BaseObject;
import com.belvinia.im.base.ClusterInfo;
import com.belvinia.im.base.RunningServer;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;

import org.java_websocket.enums.ReadyState;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class IMClient extends BaseObject {

	private ClusterInfo clusterInfo = ClusterInfo.getInstance();
	private ExecutorService executorService;
	private static IMClient imClient;
	private String token;
	private String webSocketUrl;
	public static boolean isDebuge = false;
	/**
	 * Volatile because the pool threads read it while initWSC replaces it under the instance lock.
	 */
	volatile WebSocketClient webSocket;
	StateHander stateHander;
	Map<String, MessageHander> messageHanders = new ConcurrentHashMap<String, MessageHander>();
	/**
	 * Capacity 20: addLast and addFirst throw IllegalStateException when the deque is full, while
	 * offerFirst returns false instead.
	 */
	BlockingDeque<Message> messageQueue = new LinkedBlockingDeque<Message>(20);

	/**
	 * The backoff wait is backoffCoefficient * backoffStepSeconds seconds. After the first failed
	 * check the coefficient is 1 and the wait is 6 s, rising to 60 s at 10. At 11 it resets to 0
	 * and the loop pauses 5 minutes, or 10 minutes at night.
	 */
	int backoffStepSeconds = 6;
	int backoffCoefficient = 0;
	int maxBackoffCoefficient = 10;
	/**
	 * Holds 0 or 52; onMessage sets it and the monitor loop reads it to choose between reporting
	 * 52 and reconnecting.
	 */
	volatile int tokenState = 0;

	private IMClient() {
	}

	/**
	 * Queues an acknowledgement of type 104 carrying the original id at the tail, so it goes out
	 * after messages already waiting; messages without a type or an id get no acknowledgement.
	 */
	final void ackMsg(Message msg) {
		if (msg != null && msg.getMessage_type() != null && msg.getId() != null) {
			Message ackMsg = new Message();
			// 104 is the acknowledgement message type
			ackMsg.setMessage_type(104);
			ackMsg.setId(msg.getId());

			messageQueue.addLast(ackMsg);
		}
	}

	public static synchronized IMClient getInstance() {
		if (imClient == null)
			imClient = new IMClient();
		return imClient;
	}

	/**
	 * True from 23:00 through 07:59 local time, so hour 7 or 23 counts as night and hours 8 and 22
	 * as day; the loops double their waits at night.
	 */
	final boolean inNight() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		String nowTime = sdf.format(date);
		int hour = Integer.parseInt(nowTime);
		if (hour < 8 || hour >= 23) {
			return true;
		} else {
			return false;
		}
	}

	final synchronized void initWSC() {
		// Cleared first, so with no token or no usable host the URL stays null and no new socket
		// is built, leaving any existing one untouched.
		webSocketUrl = null;
		if (token != null && !"".equals(token)) {
			List<RunningServer> messageHosts = clusterInfo.getMessageHosts();
			if (messageHosts == null || messageHosts.size() == 0) {
				clusterInfo.reloadClusterInfo();
				messageHosts = clusterInfo.getMessageHosts();
			}
			if (messageHosts != null && messageHosts.size() != 0) {
				for (RunningServer server : messageHosts) {
					if (server == null)
						continue;
					webSocketUrl = ("ws://" + server.getHost() + ":" + server.getPort() + "/messages?" + token);
					break;
				}
			}
		}
		// the token in the query is masked in the log
		Log.i("initWSC", "initWSC wsc_url=" + (webSocketUrl != null
				? webSocketUrl.substring(0, webSocketUrl.indexOf('?') + 1) + "***" : null));

		if (webSocketUrl != null && !"".equals(webSocketUrl)) {
			try {
				// Closes the previous connection before the field is replaced, so it is not left
				// open alongside the new client.
				if (webSocket != null) {
					webSocket.close();
				}
				webSocket = new WebSocketClient(new URI(webSocketUrl)) {

					@Override
					public void onOpen(ServerHandshake handshake) {
						Log.i("msg", "onOpen");
					}

					@Override
					public void onMessage(String message) {
						Log.i("msg", "onMessage");
						if (message != null) {
							Log.i("msg", "message=" + message);
							Message msg = gson.fromJson(message, Message.class);
							// Types 1 and 51 only clear tokenState; 52 sets it and notifies the
							// state handler; any other type clears it and is handed to every
							// message handler.
							Integer message_type = msg.getMessage_type();
							if (message_type != null)
								switch (message_type) {
								case 1:
									tokenState = 0;
									break;
								case 52:
									tokenState = 52;
									if (stateHander != null) {
										stateHander.stateChage(52);
									}
									break;
								case 51:
									tokenState = 0;
									break;
								default:
									tokenState = 0;
									Iterator<MessageHander> it = messageHanders.values().iterator();
									while (it.hasNext()) {
										MessageHander messageHander = it.next();
										messageHander.handle(msg);
									}
									// type 105 messages must be acknowledged
									if (message_type == 105) {
										ackMsg(msg);
									}
									break;
								}
						}
					}

					@Override
					public void onError(Exception ex) {
						Log.i("msg", "onError");
					}

					@Override
					public void onClose(int code, String reason, boolean remote) {
						Log.i("msg", "onClose");
					}
				};
				// connect() starts the handshake without waiting for it; the monitor loop checks
				// readiness on its later passes.
				webSocket.connect();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public static boolean isDebuge() {
		return isDebuge;
	}

	public static void setIsDebuge(boolean isDebuge) {
		IMClient.isDebuge = isDebuge;
	}

	/**
	 * A null key or null handler is ignored, and a repeated key replaces the earlier handler.
	 */
	public void addMessageHander(String key, MessageHander messageHander) {
		if (key != null && messageHander != null) {
			messageHanders.put(key, messageHander);
		}
	}

	/**
	 * A null argument leaves the current handler in place.
	 */
	public void addStateHander(StateHander stateHander) {
		if (stateHander != null)
			this.stateHander = stateHander;
	}

	/**
	 * shutdownNow interrupts the sleeping or blocked loops, and their isShutdown checks then end
	 * them. Nulling executorService lets the next open start a new pool, while webSocket is closed
	 * but kept.
	 */
	public synchronized void close() {
		Log.i("msg", "close()");
		if (webSocket != null) {
			webSocket.close();
		}
		if (executorService != null) {
			executorService.shutdownNow();
			executorService = null;
		}
	}

	/**
	 * Skips initWSC once the pool owning the calling loop is shut down, so a loop from a closed
	 * session does not reconnect.
	 */
	private synchronized void reconnect(ExecutorService pool) {
		if (!pool.isShutdown()) {
			initWSC();
		}
	}

	public synchronized void open() {
		Log.i("open", "open()……");
		if (executorService == null) {
			Log.i("open", "executorService == null");
			executorService = Executors.newFixedThreadPool(3);
			// Captured so each loop keeps checking its own pool, even after close nulls
			// executorService and a later open creates another pool.
			final ExecutorService pool = executorService;

			// A fresh fixed pool is a ThreadPoolExecutor with no active threads, so the three
			// loops are started here.
			if (executorService instanceof ThreadPoolExecutor) {
				ThreadPoolExecutor executor = (ThreadPoolExecutor) executorService;
				int activeCount = executor.getActiveCount();
				if (activeCount == 0) {
					executorService.execute(new Runnable() {
						@Override
						public void run() {
							while (!pool.isShutdown()) {
								// With no socket yet, the monitor attempts initWSC and then backs
								// off before checking again.
								if (webSocket == null) {
									Log.i("MonitorReconnect", "wsc == null  s_coefficient=" + backoffCoefficient);
									reconnect(pool);
									backoffCoefficient += 1;
									try {
										if (backoffCoefficient > maxBackoffCoefficient) {
											Log.i("MonitorReconnect",
													"暂停至少5分钟：s_coefficient > max_s_coefficient="
															+ backoffCoefficient);
											backoffCoefficient = 0;
											if (inNight()) {
												try {
													Thread.sleep(10 * 60 * 1000);
												} catch (InterruptedException e1) {
													e1.printStackTrace();
												}
											} else {
												try {
													Thread.sleep(5 * 60 * 1000);
												} catch (InterruptedException e2) {
													e2.printStackTrace();
												}
											}
											continue;
										} else {
											Log.i("MonitorReconnect", "暂停 wsc==null ：s_coefficient * s * 1000 ="
													+ (backoffCoefficient * backoffStepSeconds) + "s ：："
													+ "s_coefficient=" + backoffCoefficient);
										}
										Thread.sleep(backoffCoefficient * backoffStepSeconds * 1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									continue;
								}
								// While connected, the backoff resets and the link is checked
								// again every 6 s, or 12 s at night.
								if (webSocket.getReadyState() == ReadyState.OPEN) {
									Log.i("MonitorReconnect", "wsc.getReadyState() == WebSocket.READYSTATE.OPEN");
									backoffCoefficient = 0;
									try {
										if (inNight()) {
											Thread.sleep(6 * 1000 * 2);
										} else {
											Thread.sleep(6 * 1000 * 1);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									continue;
								} else {
									Log.i("MonitorReconnect", "s_coefficient=" + backoffCoefficient);
									// After a type-52 message, a socket that is not open is
									// reported to the state handler on each pass instead of being
									// reconnected.
									if (tokenState == 52) {
										Log.i("MonitorReconnect", "tokenState == 52  stateHander.stateChage(52)");
										if (stateHander != null) {
											stateHander.stateChage(52);
										}
									} else {
										Log.i("MonitorReconnect", "tokenState != 52 initWSC()");
										reconnect(pool);
									}
								}
								// Each failed pass lengthens the wait; for example, a third
								// consecutive failure sleeps 3 * 6 = 18 s.
								backoffCoefficient += 1;
								try {
									if (backoffCoefficient > maxBackoffCoefficient) {
										Log.i("MonitorReconnect",
												"暂停至少5分钟：s_coefficient > max_s_coefficient=" + backoffCoefficient);
										backoffCoefficient = 0;
										if (inNight()) {
											try {
												Thread.sleep(10 * 60 * 1000);
											} catch (InterruptedException e1) {
												e1.printStackTrace();
											}
										} else {
											try {
												Thread.sleep(5 * 60 * 1000);
											} catch (InterruptedException e2) {
												e2.printStackTrace();
											}
										}
										continue;
									} else {
										Log.i("MonitorReconnect",
												"暂停 ：s_coefficient * s * 1000 =" + (backoffCoefficient * backoffStepSeconds)
														+ "s ：：" + "s_coefficient=" + backoffCoefficient);
									}
									Thread.sleep(backoffCoefficient * backoffStepSeconds * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					});

					executorService.execute(new Runnable() {
						@Override
						public void run() {
							while (!pool.isShutdown()) {
								try {
									// take blocks until a message is queued. If the socket is not
									// open, the message goes back to the head so order is kept,
									// and the loop waits 6 s (12 s at night) before trying again.
									Message message = messageQueue.take();
									final String msg_ = message.toString();
									if (webSocket != null && webSocket.getReadyState() == ReadyState.OPEN) {
										webSocket.send(msg_);
										Log.i("MonitorMessageQueue", "MonitorMessageQueue send:  msg_=" + msg_);
									} else {
										messageQueue.offerFirst(message);
										if (inNight()) {
											Thread.sleep(6 * 1000 * 2);
										} else {
											Thread.sleep(6 * 1000 * 1);
										}
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (Exception ee) {
									ee.printStackTrace();
								}
							}
						}
					});

					executorService.execute(new Runnable() {
						@Override
						public void run() {
							while (!pool.isShutdown()) {
								if (webSocket != null && webSocket.getReadyState() == ReadyState.OPEN) {
									Log.i("SendPingMsg", "Message.PING");
									// Pings go to the head so they leave ahead of queued messages.
									// One is queued each minute by day and every two minutes at
									// night, and only while connected.
									messageQueue.addFirst(Message.PING);
								}
								try {
									if (inNight()) {
										Thread.sleep(120000);
									} else {
										Thread.sleep(60000);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (Exception ee) {
									ee.printStackTrace();
								}
							}
						}
					});

				}
			}
		} else {
			Log.i("open", "executorService != null");
			// On later opens the loops are already running, so only the socket is rebuilt, now
			// with the current token.
			if (webSocket != null) {
				webSocket.close();
			}
			initWSC();
		}
	}

	/**
	 * Each call reopens. The first call starts the loops, which connect through initWSC; later
	 * calls rebuild the socket with the new token.
	 */
	public synchronized void setToken(String token) {
		Log.i("setToken", "setToken()");
		this.token = token;
		open();
	}

}
