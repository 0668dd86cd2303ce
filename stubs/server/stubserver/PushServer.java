/*
 * Stand-in of the push server (gpns): TCP on 127.0.0.1, one UTF-8 JSON object per line each way.
 * Requests carry "command" and "requestId"; replies echo the requestId with "status" SUCCESS or
 * FAILURE ("error": {"code"}). 1 logon (account = password = device id), 12 activate, 2 register
 * (reply "packetName" = the client id given to the app; "type": "UNREGISTER" cancels the client
 * id in "token"), 3 heartbeat, 4 ack ("messageId"). push() sends {"command": 20, "messageId",
 * "packetName": client id, "content"} to the device holding the client id, again on each
 * activation until it is acknowledged.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    private final AppServer server;
    private ServerSocket socket;
    private final List<Device> devices = new CopyOnWriteArrayList<>();
    /** device id + "/" + registration key -> client id */
    private final Map<String, String> clientIds = new LinkedHashMap<>();
    /** message id -> push line, until acknowledged */
    private final Map<String, JsonObject> unacked = new LinkedHashMap<>();
    private int nextId = 1;

    PushServer(AppServer server) {
        this.server = server;
    }

    /** One connected device. */
    private class Device {
        final Socket s;
        final Writer out;
        String deviceId;
        boolean active;

        Device(Socket s) throws IOException {
            this.s = s;
            this.out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(JsonObject line) {
            try {
                out.write(line.toString());
                out.write("\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            devices.remove(this);
            try {
                s.close();
            } catch (IOException e) {
                // gone already
            }
        }
    }

    PushServer start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Device d = new Device(socket.accept());
                    devices.add(d);
                    Thread t = new Thread(() -> serve(d), "push-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed
        }
        for (Device d : devices) {
            d.close();
        }
    }

    private void serve(Device d) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(d.s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    handle(d, JsonParser.parseString(line).getAsJsonObject());
                }
            }
        } catch (IOException | RuntimeException e) {
            server.log.add("push connection " + e);
        }
        d.close();
    }

    private void handle(Device d, JsonObject req) {
        int command = req.has("command") ? req.get("command").getAsInt() : 0;
        String account = str(req, "account");
        server.log.add("push command " + command);
        switch (command) {
            case 1:
                if (!account.isEmpty() && account.equals(str(req, "password"))) {
                    d.deviceId = account;
                    d.send(reply(req, true));
                } else {
                    d.send(failure(req, 401));
                }
                break;
            case 12:
                if (d.deviceId != null) {
                    d.active = true;
                    resend(d);
                }
                break;
            case 2:
                if (d.deviceId == null) {
                    d.send(failure(req, 401));
                } else if ("UNREGISTER".equals(str(req, "type"))) {
                    synchronized (this) {
                        clientIds.values().remove(str(req, "token"));
                    }
                    d.send(reply(req, true));
                } else if (str(req, "packetName").isEmpty()) {
                    d.send(failure(req, 500));
                } else {
                    JsonObject ok = reply(req, true);
                    ok.addProperty("packetName", register(d.deviceId, str(req, "packetName")));
                    d.send(ok);
                    resend(d);
                }
                break;
            case 3:
                d.send(reply(req, d.deviceId != null));
                break;
            case 4:
                synchronized (this) {
                    unacked.remove(str(req, "messageId"));
                }
                server.log.add("push ack " + str(req, "messageId"));
                break;
            default:
                d.send(failure(req, 400));
        }
    }

    private synchronized String register(String deviceId, String key) {
        return clientIds.computeIfAbsent(deviceId + "/" + key, k -> "c" + Integer.toHexString(k.hashCode() & 0x7fffffff) + clientIds.size());
    }

    /** The client ids registered so far. */
    public synchronized List<String> clientIds() {
        return new ArrayList<>(clientIds.values());
    }

    /** Pushes content to the app holding clientId; returns the message id. */
    public String push(String clientId, JsonObject content) {
        JsonObject line;
        synchronized (this) {
            String id = "m" + nextId++;
            line = State.obj("command", 20, "messageId", id, "packetName", clientId, "content", content.toString());
            unacked.put(id, line);
        }
        for (Device d : devices) {
            if (d.active && deviceOf(clientId).equals(d.deviceId)) {
                d.send(line);
            }
        }
        return line.get("messageId").getAsString();
    }

    /** Whether the push was acknowledged. */
    public synchronized boolean acked(String messageId) {
        return !unacked.containsKey(messageId);
    }

    private void resend(Device d) {
        List<JsonObject> due = new ArrayList<>();
        synchronized (this) {
            for (JsonObject line : unacked.values()) {
                if (d.deviceId.equals(deviceOf(line.get("packetName").getAsString()))) {
                    due.add(line);
                }
            }
        }
        if (d.active) {
            due.forEach(d::send);
        }
    }

    private synchronized String deviceOf(String clientId) {
        for (Map.Entry<String, String> e : clientIds.entrySet()) {
            if (e.getValue().equals(clientId)) {
                return e.getKey().substring(0, e.getKey().lastIndexOf('/'));
            }
        }
        return "";
    }

    private static JsonObject reply(JsonObject req, boolean ok) {
        return State.obj("requestId", str(req, "requestId"), "status", ok ? "SUCCESS" : "FAILURE");
    }

    private static JsonObject failure(JsonObject req, int code) {
        JsonObject r = reply(req, false);
        r.add("error", State.obj("code", code));
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
