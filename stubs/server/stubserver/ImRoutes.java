/*
 * Part of the server stand-in (see AppServer): the IM master's known_servers query on the app
 * server, and the two servers that start with it: the IM WebSocket server (ImServer) and the
 * push server (PushServer), both on 127.0.0.1.
 */
package stubserver;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImRoutes implements AppServer.Routes {
    private static final Map<AppServer, ImRoutes> PARTS = Collections.synchronizedMap(new WeakHashMap<>());
    public ImServer im;
    public PushServer push;

    @Override
    public void register(AppServer server) {
        PARTS.put(server, this);
        // The master's reply: where the IM WebSocket server listens.
        server.route("known_servers", req -> State.obj("code", 0, "resp", State.obj("known_servers",
                State.obj("message", State.array(im == null ? Collections.emptyList()
                        : Collections.singletonList(State.obj("host", "127.0.0.1", "port", im.getPort())))))));
    }

    /** The IM and push servers of this app server (null before it is started). */
    public static ImRoutes of(AppServer server) {
        return PARTS.get(server);
    }

    /** Starts the IM server on a free port and the push server on the port after the app server's (where the app looks). */
    static void start(AppServer server) throws IOException {
        ImRoutes part = of(server);
        part.im = new ImServer(server);
        part.im.start();
        part.im.awaitStarted();
        part.push = new PushServer(server).start(server.port() + 1);
        server.log.add("im ws://127.0.0.1:" + part.im.getPort() + "/messages, push 127.0.0.1:" + part.push.port());
    }

    static void stop(AppServer server) {
        ImRoutes part = of(server);
        if (part != null && part.im != null) {
            try {
                part.im.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            part.push.stop();
        }
    }
}
