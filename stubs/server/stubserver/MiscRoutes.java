/*
 * Part of the server stand-in (see AppServer): versions and their packages, the about text, push
 * settings, statistics, the white-app map and the network test's probes.
 * Tables: versions (seed), reportInfo {content}, whiteApps {prefix, match} (seed-misc.json),
 * pushRegs {jid, regId, deviceOS}, pushSettings {jid, message, sound, vibrate}, stats {kind, …sent},
 * statEvents (the tracker's events as sent, each with the batch's header).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class MiscRoutes implements AppServer.Routes {

    @Override
    public void register(AppServer server) {
        server.route("version/check.json", req -> State.ok("data", State.array(
                server.state.rows("versions", v -> req.param("platform").equals(v.has("platform") ? v.get("platform").getAsString() : "")))));
        server.route("download/*", req -> download(server.state, req));
        server.route("report/info.json", req -> {
            if (server.state.table("reportInfo").size() == 0) {
                throw new AppServer.Fail(404, "no about text");
            }
            return State.ok("content", server.state.table("reportInfo").get(0).getAsJsonObject().get("content"));
        });
        server.route("push/uploadRegId.json", req -> {
            JsonObject me = req.needUser();
            JsonObject reg = server.state.find("pushRegs", "regId", req.param("regId"));
            if (reg == null) {
                reg = server.state.add("pushRegs", State.obj("regId", req.param("regId")));
            }
            State.put(reg, "jid", me.get("jid").getAsString());
            State.put(reg, "deviceOS", req.param("deviceOS"));
            return State.ok();
        });
        server.route("push/setting.json", req -> State.ok("data", withoutJid(pushSetting(server.state, req.needUser()))));
        server.route("push/setting/update.json", req -> {
            JsonObject setting = pushSetting(server.state, req.needUser());
            for (String key : new String[]{"message", "sound", "vibrate"}) {
                if (!req.param(key).isEmpty()) {
                    setting.addProperty(key, "1".equals(req.param(key)));
                }
            }
            return State.ok("data", withoutJid(setting));
        });
        server.route("stat/textSize.json", req -> stat(server.state, req, "textSize", "size", "action"));
        server.route("stat/clientOpen.json", req -> stat(server.state, req, "clientOpen", "data"));
        server.route("stat/upload.json", req -> upload(server.state, req));
        server.route("white/app/android.json", req -> {
            JsonObject map = new JsonObject();
            for (JsonObject app : server.state.rows("whiteApps", a -> true)) {
                map.addProperty(app.get("prefix").getAsString(), app.get("match").getAsString());
            }
            return map;
        });
        server.route("probe/*", req -> probe(req));
    }

    /** The user's push settings, all on until changed. */
    private static JsonObject pushSetting(State state, JsonObject user) {
        String jid = user.get("jid").getAsString();
        JsonObject setting = state.find("pushSettings", "jid", jid);
        if (setting == null) {
            setting = state.add("pushSettings", State.obj("jid", jid, "message", true, "sound", true, "vibrate", true));
        }
        return setting;
    }

    private static JsonObject withoutJid(JsonObject row) {
        JsonObject reply = row.deepCopy();
        reply.remove("jid");
        return reply;
    }

    private static JsonObject stat(State state, AppServer.Req req, String kind, String... keys) {
        JsonObject row = State.obj("kind", kind, "time", State.nowMicros(), "deviceId", req.param("deviceId"));
        for (String key : keys) {
            State.put(row, key, req.param(key));
        }
        JsonObject user = req.user();
        if (user != null) {
            State.put(row, "jid", user.get("jid").getAsString());
        }
        state.add("stats", row);
        return State.ok();
    }

    /** A tracker batch {header…, "body": {"event": [...]}}: each event is kept with the batch's header. */
    private static JsonObject upload(State state, AppServer.Req req) {
        JsonElement batch;
        try {
            batch = JsonParser.parseString(req.param("data"));
        } catch (RuntimeException e) {
            throw new AppServer.Fail(400, "bad data");
        }
        if (!batch.isJsonObject() || !batch.getAsJsonObject().has("body")
                || !batch.getAsJsonObject().get("body").getAsJsonObject().has("event")) {
            throw new AppServer.Fail(400, "no events");
        }
        JsonObject header = batch.getAsJsonObject().deepCopy();
        header.remove("body");
        int count = 0;
        for (JsonElement e : batch.getAsJsonObject().getAsJsonObject("body").getAsJsonArray("event")) {
            JsonObject row = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : State.obj("value", e.toString());
            row.add("header", header);
            state.add("statEvents", row);
            count++;
        }
        return State.ok("count", count);
    }

    /** The package of a version named in versions' url: a zip (as an apk is) naming its version. */
    private static Object download(State state, AppServer.Req req) throws Exception {
        String url = "{base}" + req.path;
        JsonObject version = null;
        for (JsonObject v : state.rows("versions", v -> url.equals(v.get("url").getAsString()))) {
            version = v;
        }
        if (version == null) {
            return new AppServer.Page(404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.get("version").getAsString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new AppServer.Page(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    /**
     * The network test's outside addresses under the setting (LinkConfig.getProbeUrl): probe/<host><path>.
     * The public-IP service answers in its cityjson form with the caller's address (this server
     * listens on 127.0.0.1 only); every other address answers 200.
     */
    private static Object probe(AppServer.Req req) {
        String target = req.path.substring("probe/".length());
        String body = target.endsWith("/cityjson")
                ? "var returnCitySN = {\"cip\": \"127.0.0.1\", \"cid\": \"00\", \"cname\": \"loopback\"};"
                : "ok " + target;
        return new AppServer.Page(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
