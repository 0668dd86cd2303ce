/*
 * Part of the server stand-in (see AppServer): messages and chat. Notices come from the "notices"
 * table (toJid "" reaches everyone); reminds are computed from the comments table (a reply by
 * another user to my comment); "reads" keeps when each user last marked notices (1) or reminds (2)
 * read. A chat message sent over chat/sendMessage.json waits in "chats" until its recipient
 * fetches it (chat/getUnreadMessages.json) and marks it read (chat/setUnreadMessages.json).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MessageRoutes implements AppServer.Routes {
    static final int PAGE = 20;

    @Override
    public void register(AppServer server) {
        server.route("message/unread/count.json", req -> {
            JsonObject me = req.needUser();
            State s = server.state;
            return State.ok("data", State.obj("advice", newer(notices(s, me), lastRead(s, me, 1)).size(),
                    "comments", newer(reminds(s, me), lastRead(s, me, 2)).size()));
        });
        server.route("message/markRead.json", req -> {
            JsonObject me = req.needUser();
            int type = req.intParam("type", 0);
            if (type != 1 && type != 2) {
                throw new AppServer.Fail(-1, "type?");
            }
            State s = server.state;
            JsonObject row = null;
            for (JsonObject r : s.rows("reads", r -> jid(me).equals(str(r, "jid")) && type == r.get("type").getAsInt())) {
                row = r;
            }
            if (row == null) {
                row = s.add("reads", State.obj("jid", jid(me), "type", type));
            }
            row.addProperty("time", State.nowMicros());
            return State.ok();
        });
        server.route("message/notices.json", req -> {
            JsonObject me = req.needUser();
            State s = server.state;
            List<JsonObject> rows = notices(s, me);
            long createTime = req.longParam("createTime", 0);
            long afterId = req.longParam("afterId", -1);
            long beforeId = req.longParam("beforeId", 0);
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject n : rows) {
                long time = n.get("createTime").getAsLong();
                long id = n.get("id").getAsLong();
                if ((createTime > 0 && time >= createTime) || (afterId > 0 && id <= afterId) || (beforeId > 0 && id >= beforeId)) {
                    continue;
                }
                if (out.size() < PAGE) {
                    out.add(noticeView(s, n, me));
                }
            }
            return State.ok("data", State.array(out));
        });
        // One notice named by a push (MsgBadgeUtil.getMsgNotification); user is its recipient.
        server.route("message/notice.json", req -> {
            JsonObject me = req.needUser();
            State s = server.state;
            JsonObject n = s.find("notices", "id", req.param("id"));
            if (n == null) {
                throw new AppServer.Fail(-1, "通知不存在");
            }
            JsonObject to = str(n, "toJid").isEmpty() ? me : s.find("users", "jid", str(n, "toJid"));
            JsonObject v = State.obj("id", str(n, "id"), "title", str(n, "title"), "content", str(n, "content"),
                    "url", str(n, "url"), "createTime", n.get("createTime"), "read", newer(List.of(n), lastRead(s, to, 1)).isEmpty() ? 1 : 0);
            v.add("user", userView(s, to, me));
            return State.ok("data", v);
        });
        server.route("message/reminds.json", req -> {
            JsonObject me = req.needUser();
            State s = server.state;
            long sinceId = req.longParam("sinceId", 0);
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject c : reminds(s, me)) {
                if ((sinceId > 0 && c.get("id").getAsLong() >= sinceId) || out.size() >= PAGE) {
                    continue;
                }
                out.add(remindView(s, c, me));
            }
            return State.ok("data", State.array(out));
        });

        server.route("users/chatCondition.json", req -> {
            JsonObject me = req.needUser();
            State s = server.state;
            if (req.param("jid").isEmpty()) {
                return State.ok("ct", ct(me)); // my own price
            }
            JsonObject other = s.find("users", "jid", req.param("jid"));
            if (other == null) {
                throw new AppServer.Fail(-1, "用户不存在");
            }
            return State.ok("ct", chatOpen(s, me, other) ? 0 : ct(other));
        });
        server.route("users/setChatCondition.json", MessageRoutes::setCt);
        server.route("users/ct.json", MessageRoutes::setCt);

        server.route("chat/sendMessage.json", req -> {
            JsonObject me = req.needUser();
            State s = server.state;
            JsonObject msg = JsonParser.parseString(req.param("content")).getAsJsonObject();
            JsonObject to = msg.has("user") && msg.get("user").isJsonObject()
                    ? s.find("users", "jid", str(msg.getAsJsonObject("user"), "jid")) : null;
            if (to == null) {
                throw new AppServer.Fail(-1, "用户不存在");
            }
            if (!chatOpen(s, me, to)) {
                throw new AppServer.Fail(WalletRoutes.BALANCE_TOO_LOW, String.valueOf(ct(to)));
            }
            String uniqueId = req.param("uniqueId");
            for (JsonObject old : s.rows("chats", r -> !uniqueId.isEmpty() && uniqueId.equals(str(r, "uniqueId")))) {
                return sentView(s, old);
            }
            long id = s.nextId("chats", "id");
            JsonObject content = msg.has("content") && msg.get("content").isJsonObject() ? msg.getAsJsonObject("content") : new JsonObject();
            byte[] file = req.files.get("file");
            if (file != null) {
                String path = "uploads/chat/" + id + "-" + req.fileNames.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
                s.uploads.put(path, file);
                content.addProperty("url", "{base}" + path);
            }
            JsonObject row = s.add("chats", State.obj("id", id, "fromJid", jid(me), "toJid", jid(to),
                    "type", msg.has("type") ? msg.get("type").getAsInt() : 0, "content", content,
                    "createTime", State.nowMicros(), "uniqueId", uniqueId, "read", false));
            return sentView(s, row);
        });
        server.route("chat/getUnreadMessages.json", req -> {
            JsonObject me = req.needUser();
            State s = server.state;
            long since = req.longParam("since_time", 0);
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject r : s.rows("chats", r -> jid(me).equals(str(r, "toJid")) && !r.get("read").getAsBoolean()
                    && r.get("createTime").getAsLong() > since)) {
                out.add(State.obj("id", str(r, "id"), "type", r.get("type"), "createTime", r.get("createTime"),
                        "content", r.get("content"), "user", userView(s, s.find("users", "jid", str(r, "fromJid")), me)));
            }
            return State.ok("messages", State.array(out));
        });
        server.route("chat/setUnreadMessages.json", req -> {
            JsonObject me = req.needUser();
            State s = server.state;
            Set<String> ids = new HashSet<>(Arrays.asList(req.param("ids").split(",")));
            for (JsonObject r : s.rows("chats", r -> jid(me).equals(str(r, "toJid")) && ids.contains(str(r, "id")))) {
                r.addProperty("read", true);
            }
            return State.ok();
        });
    }

    private static Object setCt(AppServer.Req req) {
        JsonObject me = req.needUser();
        int ct;
        try {
            ct = Integer.parseInt(req.param("ct").trim());
        } catch (NumberFormatException e) {
            throw new AppServer.Fail(-1, "请输入价格");
        }
        if (ct < 0) {
            throw new AppServer.Fail(-1, "价格不能小于0");
        }
        me.addProperty("ct", ct);
        return State.ok("info", "设置成功", "ct", ct);
    }

    /** A chat with other is open to me when it costs nothing, I paid for it, or other wrote to me first. */
    static boolean chatOpen(State s, JsonObject me, JsonObject other) {
        return ct(other) <= 0 || jid(me).equals(jid(other))
                || !s.rows("chatPaid", r -> jid(me).equals(str(r, "jid")) && jid(other).equals(str(r, "toJid"))).isEmpty()
                || !s.rows("chats", r -> jid(other).equals(str(r, "fromJid")) && jid(me).equals(str(r, "toJid"))).isEmpty();
    }

    static int ct(JsonObject user) {
        return user.has("ct") && !user.get("ct").isJsonNull() ? user.get("ct").getAsInt() : 0;
    }

    /** A sent message as its sender sees it: user is the recipient. */
    private static JsonObject sentView(State s, JsonObject row) {
        JsonObject sender = s.find("users", "jid", str(row, "fromJid"));
        return State.ok("id", str(row, "id"), "type", row.get("type"), "createTime", row.get("createTime"),
                "content", row.get("content"), "user", userView(s, s.find("users", "jid", str(row, "toJid")), sender));
    }

    /** Notices to me (or to everyone), newest first. */
    private static List<JsonObject> notices(State s, JsonObject me) {
        List<JsonObject> rows = s.rows("notices", n -> str(n, "toJid").isEmpty() || jid(me).equals(str(n, "toJid")));
        rows.sort(Comparator.comparingLong((JsonObject n) -> n.get("createTime").getAsLong()).reversed());
        return rows;
    }

    /** Replies by other users to my comments, newest first. */
    private static List<JsonObject> reminds(State s, JsonObject me) {
        Set<String> mine = new HashSet<>();
        for (JsonObject c : s.rows("comments", c -> jid(me).equals(str(c, "user_jid")))) {
            mine.add(str(c, "id"));
        }
        List<JsonObject> rows = s.rows("comments", c -> mine.contains(str(c, "parent_id")) && !jid(me).equals(str(c, "user_jid")) && !deleted(c) && !deleted(s.find("comments", "id", str(c, "parent_id"))));
        rows.sort(Comparator.comparingLong((JsonObject c) -> time(c)).reversed());
        return rows;
    }

    private static boolean deleted(JsonObject c) {
        return c != null && c.has("deleted") && c.get("deleted").getAsBoolean();
    }

    private static List<JsonObject> newer(List<JsonObject> rows, long since) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            if ((r.has("createTime") ? r.get("createTime").getAsLong() : time(r)) > since) {
                out.add(r);
            }
        }
        return out;
    }

    private static long lastRead(State s, JsonObject me, int type) {
        long t = 0;
        for (JsonObject r : s.rows("reads", r -> jid(me).equals(str(r, "jid")) && type == r.get("type").getAsInt())) {
            t = r.get("time").getAsLong();
        }
        return t;
    }

    private static JsonObject noticeView(State s, JsonObject n, JsonObject me) {
        JsonObject v = State.obj("id", str(n, "id"), "title", str(n, "title"), "content", str(n, "content"),
                "imgUrl", str(n, "imgUrl"), "createTime", n.get("createTime"), "change", n.has("change") ? n.get("change") : 0,
                "fromJid", str(n, "fromJid"));
        JsonObject from = s.find("users", "jid", str(n, "fromJid"));
        if (from != null) {
            v.add("adviceUser", userView(s, from, me));
        }
        return v;
    }

    private static JsonObject remindView(State s, JsonObject c, JsonObject me) {
        JsonObject parent = s.find("comments", "id", str(c, "parent_id"));
        JsonObject link = s.find("links", "id", str(c, "link_id"));
        JsonObject from = s.find("users", "jid", str(c, "user_jid"));
        JsonObject v = State.obj("messageId", str(c, "id"), "commentsId", c.get("id"), "commentsType", 1,
                "content", str(c, "content"), "destContent", str(parent, "content"), "createTime", time(c),
                "linkId", c.get("link_id"), "pictureUrl", str(c, "pictureUrl"), "fromUser", userView(s, from, me));
        if (link != null) {
            v.add("links", LinkRoutes.linkView(s, link, me));
        }
        if (parent != null) {
            v.add("parentComments", State.obj("id", str(parent, "id"), "content", str(parent, "content"),
                    "linkId", str(parent, "link_id"), "jid", str(parent, "user_jid"), "nick", str(me, "nick"),
                    "pictureUrl", str(parent, "pictureUrl"), "createtime", time(parent)));
        }
        return v;
    }

    static JsonObject userView(State s, JsonObject user, JsonObject viewer) {
        return user == null ? new JsonObject() : UserRoutes.publicUser(s, user, viewer);
    }

    private static long time(JsonObject row) {
        return row == null || !row.has("created_time") ? 0 : row.get("created_time").getAsLong();
    }

    static String jid(JsonObject user) {
        return str(user, "jid");
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
