/*
 * Part of the server stand-in (see AppServer): the data it keeps in memory. Tables are the seed's
 * arrays of JSON objects (users, links, comments, sections, …), whose keys are the field names the
 * app's entities read; handlers read and change them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class State {
    private final JsonObject data;
    private final AppServer server;
    /** token → user jid */
    public final Map<String, String> tokens = new HashMap<>();
    /** stored uploads: path under the base URL → bytes */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    State(JsonObject seed, AppServer server) {
        this.data = seed;
        this.server = server;
    }

    /** The table of that name (created empty when the seed has none). */
    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (filter.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The first row whose key has that value (compared as text), or null. */
    public JsonObject find(String table, String key, Object value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** A free numeric id for a new row of the table (one more than the largest "id"/key). */
    public long nextId(String table, String key) {
        long max = 0;
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key)) {
                try {
                    max = Math.max(max, Long.parseLong(o.get(key).getAsString()));
                } catch (NumberFormatException ignored) {
                    // non-numeric ids take no part
                }
            }
        }
        return max + 1;
    }

    public JsonObject add(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    /** Issues a new token for the user. */
    public String login(JsonObject user) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder("t");
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        tokens.put(token.toString(), user.get("jid").getAsString());
        return token.toString();
    }

    /** The user whose token ends access_token (the app glues a source key in front), or null. */
    public JsonObject userByAccessToken(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, String> t : tokens.entrySet()) {
            if (accessToken.endsWith(t.getKey())) {
                return find("users", "jid", t.getValue());
            }
        }
        return null;
    }

    /** A random 4-digit code (SMS codes, as InputValidator.checkVerifyCode takes them), written to the server's log. */
    public String newCode(String phone) {
        return newCode(phone, 4);
    }

    public String newCode(String phone, int digits) {
        String code = String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
        server.log.add("code " + phone + " " + code);
        return code;
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    /** Time in microseconds, as the app's entities carry it. */
    public static long nowMicros() {
        return System.currentTimeMillis() * 1000L;
    }

    /** A JSON object from key/value pairs. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A success reply {"code": 1, …pairs}. */
    public static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("code", 1);
        return o;
    }

    public static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    public static void put(JsonObject o, String key, Object v) {
        if (v == null) {
            o.add(key, null);
        } else if (v instanceof JsonElement) {
            o.add(key, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(key, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(key, (Boolean) v);
        } else {
            o.addProperty(key, v.toString());
        }
    }
}
