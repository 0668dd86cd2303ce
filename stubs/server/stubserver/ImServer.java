/*
 * Stand-in of the IM WebSocket server (ws://127.0.0.1:<port>/messages?<access token>): a good
 * token is greeted with type 51, a bad one gets 52 and is closed; ping 0 is answered 1. Chat
 * messages sent over chat/sendMessage.json (the "chats" table) are delivered to the connected
 * recipient as type 105 until the client acknowledges them with 104.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ImServer extends WebSocketServer {
    private final AppServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private Thread relay;

    ImServer(AppServer server) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.server = server;
        setReuseAddr(true);
    }

    /** One connection: the user it belongs to and the chats already sent on it. */
    private static class Client {
        final String jid;
        final Set<String> sent = new HashSet<>();

        Client(String jid) {
            this.jid = jid;
        }
    }

    void awaitStarted() {
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        relay = new Thread(this::relayLoop, "im-relay");
        relay.setDaemon(true);
        relay.start();
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        String token = resource.contains("?") ? resource.substring(resource.indexOf('?') + 1) : "";
        JsonObject user;
        synchronized (server) {
            user = resource.startsWith("/messages") ? server.state.userByAccessToken(token) : null;
        }
        if (user == null) {
            server.log.add("im refused token");
            conn.send(frame(52).toString());
            conn.close();
            return;
        }
        conn.setAttachment(new Client(user.get("jid").getAsString()));
        server.log.add("im open " + user.get("jid").getAsString());
        conn.send(frame(51).toString());
        deliver(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Client client = conn.getAttachment();
        if (client == null) {
            return;
        }
        JsonObject msg;
        try {
            msg = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        int type = msg.has("message_type") && !msg.get("message_type").isJsonNull() ? msg.get("message_type").getAsInt() : -1;
        if (type == 0) {
            conn.send(frame(1).toString());
        } else if (type == 104 && msg.has("id")) {
            String id = msg.get("id").getAsString();
            synchronized (server) {
                for (JsonObject r : server.state.rows("chats", r -> id.equals(MessageRoutes.str(r, "id")) && client.jid.equals(MessageRoutes.str(r, "toJid")))) {
                    r.addProperty("imAcked", true);
                }
            }
            server.log.add("im ack " + id);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        server.log.add("im error " + ex);
    }

    private void relayLoop() {
        while (!Thread.currentThread().isInterrupted()) {
            for (WebSocket conn : getConnections()) {
                deliver(conn);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Sends the recipient's chats that are neither read nor acknowledged and not yet sent on this connection. */
    private void deliver(WebSocket conn) {
        Client client = conn.getAttachment();
        if (client == null || !conn.isOpen()) {
            return;
        }
        synchronized (server) {
            State s = server.state;
            for (JsonObject r : s.rows("chats", r -> client.jid.equals(MessageRoutes.str(r, "toJid"))
                    && !r.get("read").getAsBoolean() && !(r.has("imAcked") && r.get("imAcked").getAsBoolean()))) {
                String id = MessageRoutes.str(r, "id");
                if (!client.sent.add(id)) {
                    continue;
                }
                JsonObject me = s.find("users", "jid", client.jid);
                JsonObject content = State.obj("id", id, "type", r.get("type"), "createTime", r.get("createTime"),
                        "content", r.get("content"), "user", MessageRoutes.userView(s, s.find("users", "jid", MessageRoutes.str(r, "fromJid")), me));
                JsonObject f = frame(105);
                f.addProperty("id", id);
                f.addProperty("from_id", MessageRoutes.str(r, "fromJid"));
                f.addProperty("to_id", client.jid);
                f.addProperty("content", content.toString().replace("{base}", server.baseUrl()));
                f.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.get("createTime").getAsLong() / 1000)));
                conn.send(f.toString());
                server.log.add("im deliver " + id + " to " + client.jid);
            }
        }
    }

    private static JsonObject frame(int type) {
        return State.obj("message_type", type);
    }
}
