/*
 * Part of the server stand-in (see AppServer): accounts (codes, register, login, password, phone,
 * destroy), profiles and avatars, follows, black list and reports, and a user's lists.
 * Tables: users (seed), follows {from, to, time}, blacklist {owner, jid, time}, codes {phone, code, type},
 * reports {from, jid, type, reason, time}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class UserRoutes implements AppServer.Routes {
    static final int PAGE = 20;

    @Override
    public void register(AppServer server) {
        server.route("users/sendCode.json", req -> sendCode(server.state, req));
        server.route("users/register.json", req -> register(server.state, req));
        server.route("users/login.json", req -> login(server.state, req));
        server.route("users/loginByCode.json", req -> loginByCode(server.state, req));
        server.route("users/changePassword.json", req -> changePassword(server.state, req));
        server.route("users/resetPassword.json", req -> resetPassword(server.state, req));
        server.route("users/changePhone.json", req -> changePhone(server.state, req));
        server.route("users/destroy.json", req -> destroy(server.state, req));
        server.route("users/info.json", req -> State.ok("user", publicUser(server.state, req.needUser(), req.needUser())));
        server.route("users/update.json", req -> update(server.state, req));
        server.route("users/avatar.json", req -> avatar(server.state, req));
        server.route("users/profile.json", req -> State.ok("user", publicUser(server.state, userOf(server.state, req.param("jid")), req.user())));
        server.route("users/follow.json", req -> follow(server.state, req));
        server.route("users/following.json", req -> follows(server.state, req, true));
        server.route("users/fans.json", req -> follows(server.state, req, false));
        server.route("users/report.json", req -> report(server.state, req));
        server.route("users/getBlackList.json", req -> blackList(server.state, req));
        server.route("users/removeBlackUser.json", req -> {
            JsonObject me = req.needUser();
            server.state.table("blacklist").remove(black(server.state, me, req.param("jid")));
            return State.ok("info", "已移出黑名单");
        });
        server.route("users/links/saved.json", req -> links(server.state, req, "saved"));
        server.route("users/links/published.json", req -> links(server.state, req, "published"));
        server.route("users/links/liked.json", req -> links(server.state, req, "liked"));
        server.route("users/comments.json", req -> comments(server.state, req));
        server.route("users/comments/saved.json", req -> savedComments(server.state, req));
        server.route("users/flow.json", req -> flow(server.state, req));
        server.route("users/invite/status.json", req -> invite(server.state, req));
    }

    /** A user as the app's User reads it, counts and the follow state toward viewer computed; never the password. */
    static JsonObject publicUser(State state, JsonObject user, JsonObject viewer) {
        JsonObject o = user.deepCopy();
        o.remove("password");
        o.remove("email");
        String jid = jid(user);
        o.addProperty("sex", user.has("sex") && ("1".equals(user.get("sex").getAsString()) || "true".equals(user.get("sex").getAsString())));
        o.addProperty("isBindPhone", user.has("phone") && !user.get("phone").getAsString().isEmpty() ? "1" : "0");
        o.addProperty("submitted_count", state.rows("links", l -> jid.equals(str(l, "submitted_user_jid"))).size());
        o.addProperty("comments_count", state.rows("comments", c -> jid.equals(str(c, "user_jid"))).size());
        o.addProperty("save_count", linkIds(state, jid, "saved").size());
        o.addProperty("liked_count", linkIds(state, jid, "liked").size());
        o.addProperty("fansCount", state.rows("follows", f -> jid.equals(str(f, "to"))).size());
        o.addProperty("followCount", state.rows("follows", f -> jid.equals(str(f, "from"))).size());
        int attent = 0;
        if (viewer != null && !jid.equals(jid(viewer))) {
            boolean mine = follows(state, jid(viewer), jid);
            boolean theirs = follows(state, jid, jid(viewer));
            attent = mine && theirs ? 3 : mine ? 1 : 0;
            o.addProperty("blackUser", String.valueOf(black(state, viewer, jid) != null));
        }
        o.addProperty("attentState", attent);
        o.addProperty("serverTime", State.nowMicros());
        return o;
    }

    // ---------------------------------------------------------------- accounts

    private static JsonObject sendCode(State state, AppServer.Req req) {
        String phone = req.param("phone");
        int type = req.intParam("type", 0);
        if (digits(phone).length() < 5) {
            throw new AppServer.Fail(-1, "手机号格式不正确");
        }
        JsonObject owner = byPhone(state, phone);
        if (type == 1 && owner != null) {
            throw new AppServer.Fail(-2, "该手机号已注册");
        }
        if (type == 2 && owner == null) {
            throw new AppServer.Fail(-3, "该手机号未注册");
        }
        // login codes fill the login dialog's six boxes; the other screens take four digits
        state.table("codes").add(State.obj("phone", phone, "code", state.newCode(phone, type == 4 ? 6 : 4), "type", type));
        // No SMS or voice call goes out here, unlike the real service, which delivers the code to
        // the phone. The code is only stored in the codes table and written to the server's log by
        // State.newCode. The reply still tells the app that the code was sent, or that a voice
        // call is coming when authType is "voice".
        return State.ok("info", "voice".equals(req.param("authType")) ? "请注意接听语音电话" : "验证码已发送");
    }

    /** True when code is the last one sent to phone; it is used up. */
    private static boolean takeCode(State state, String phone, String code) {
        JsonObject last = null;
        for (JsonElement e : state.table("codes")) {
            if (samePhone(str(e.getAsJsonObject(), "phone"), phone)) {
                last = e.getAsJsonObject();
            }
        }
        if (last == null || code.isEmpty() || !code.equals(str(last, "code"))) {
            return false;
        }
        state.table("codes").remove(last);
        return true;
    }

    private static void checkCode(State state, String phone, String code) {
        if (!takeCode(state, phone, code)) {
            throw new AppServer.Fail(-4, "验证码错误");
        }
    }

    private static void checkPassword(String password) {
        if (!password.matches("\\S{6,16}")) {
            throw new AppServer.Fail(-5, "密码须为6-16位非空字符");
        }
    }

    private static JsonObject newUser(State state, String phone, String password) {
        String jid = String.valueOf(state.nextId("users", "jid"));
        return state.add("users", State.obj("jid", jid, "nick", "", "password", password, "phone", phone,
                "sign", "", "sex", 0, "cityName", "", "proveName", "", "img_url", "", "ct", 0, "complateReg", 0,
                "createTime", State.nowMicros()));
    }

    private static JsonObject register(State state, AppServer.Req req) {
        String phone = req.param("phone");
        if (byPhone(state, phone) != null) {
            throw new AppServer.Fail(-2, "该手机号已注册");
        }
        checkPassword(req.param("password"));
        checkCode(state, phone, req.param("code"));
        JsonObject user = newUser(state, phone, req.param("password"));
        String token = state.login(user);
        return State.ok("token", token, "complateReg", false, "user", withToken(publicUser(state, user, user), token));
    }

    private static JsonObject login(State state, AppServer.Req req) {
        String name = req.param("name");
        JsonObject user = null;
        for (JsonObject u : state.rows("users", u -> true)) {
            boolean match = req.intParam("type", 1) == 2 ? samePhone(str(u, "phone"), name)
                    : !name.isEmpty() && (name.equals(str(u, "nick")) || name.equals(str(u, "jid")) || name.equalsIgnoreCase(str(u, "email")) || samePhone(str(u, "phone"), name));
            if (match) {
                user = u;
            }
        }
        if (user == null) {
            throw new AppServer.Fail(-6, "账号不存在");
        }
        if (!req.param("password").equals(str(user, "password"))) {
            throw new AppServer.Fail(-7, "密码错误");
        }
        String token = state.login(user);
        return State.ok("token", token, "complateReg", complete(user), "user", withToken(publicUser(state, user, user), token));
    }

    /** A phone not known yet registers a new user (profile incomplete). */
    private static JsonObject loginByCode(State state, AppServer.Req req) {
        String phone = req.param("phone");
        checkCode(state, phone, req.param("code"));
        JsonObject user = byPhone(state, phone);
        if (user == null) {
            user = newUser(state, phone, "");
        }
        String token = state.login(user);
        return State.ok("token", token, "complateReg", complete(user), "user", withToken(publicUser(state, user, user), token));
    }

    private static JsonObject changePassword(State state, AppServer.Req req) {
        JsonObject me = req.needUser();
        if (!req.param("oldPassword").equals(str(me, "password"))) {
            throw new AppServer.Fail(40111, "原密码错误");
        }
        checkPassword(req.param("newPassword"));
        me.addProperty("password", req.param("newPassword"));
        return State.ok("info", "密码修改成功");
    }

    private static JsonObject resetPassword(State state, AppServer.Req req) {
        JsonObject user = byPhone(state, req.param("phone"));
        if (user == null) {
            throw new AppServer.Fail(-3, "该手机号未注册");
        }
        checkPassword(req.param("newPassword"));
        checkCode(state, req.param("phone"), req.param("code"));
        user.addProperty("password", req.param("newPassword"));
        return State.ok("info", "密码重置成功");
    }

    private static JsonObject changePhone(State state, AppServer.Req req) {
        JsonObject me = req.needUser();
        String phone = req.param("phone");
        JsonObject owner = byPhone(state, phone);
        if (owner != null && owner != me) {
            throw new AppServer.Fail(-2, "该手机号已被绑定");
        }
        checkCode(state, phone, req.param("code"));
        me.addProperty("phone", phone);
        return State.ok("info", "绑定成功");
    }

    /** Deletes the user with its follows, black list entries and tokens. */
    private static JsonObject destroy(State state, AppServer.Req req) {
        JsonObject me = req.needUser();
        String jid = jid(me);
        state.table("users").remove(me);
        removeAll(state, "follows", f -> jid.equals(str(f, "from")) || jid.equals(str(f, "to")));
        removeAll(state, "blacklist", b -> jid.equals(str(b, "owner")) || jid.equals(str(b, "jid")));
        state.tokens.values().removeIf(jid::equals);
        return State.ok("info", "账号已注销");
    }

    // ---------------------------------------------------------------- profile

    private static JsonObject update(State state, AppServer.Req req) {
        JsonObject me = req.needUser();
        String nick = req.param("nick").trim();
        if (!nick.isEmpty()) {
            for (JsonObject u : state.rows("users", u -> nick.equals(str(u, "nick")))) {
                if (u != me) {
                    throw new AppServer.Fail(-8, "昵称已被使用");
                }
            }
            me.addProperty("nick", nick);
        }
        for (String key : new String[]{"sign", "proveName", "cityName"}) {
            if (req.params.containsKey(key)) {
                me.addProperty(key, req.param(key));
            }
        }
        if (req.params.containsKey("sex")) {
            me.addProperty("sex", req.intParam("sex", 0));
        }
        if (!str(me, "nick").isEmpty()) {
            me.addProperty("complateReg", 1);
        }
        return State.ok("user", publicUser(state, me, me));
    }

    /** Stores the picture under uploads/ (served back by the "uploads/*" route) and sets img_url to it. */
    private static JsonObject avatar(State state, AppServer.Req req) {
        JsonObject me = req.needUser();
        byte[] file = req.files.get("file");
        if (file == null || file.length == 0) {
            throw new AppServer.Fail(-9, "请选择图片");
        }
        String name = req.fileNames.get("file");
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "uploads/avatar-" + jid(me) + "-" + State.nowMicros() + ext;
        state.uploads.put(path, file);
        me.addProperty("img_url", "{base}" + path);
        return State.ok("user", publicUser(state, me, me));
    }

    // ---------------------------------------------------------------- follows, black list, reports

    private static JsonObject follow(State state, AppServer.Req req) {
        JsonObject me = req.needUser();
        JsonObject other = userOf(state, req.param("jid"));
        String from = jid(me);
        String to = jid(other);
        if (from.equals(to)) {
            throw new AppServer.Fail(-10, "不能关注自己");
        }
        boolean on = req.intParam("follow", 1) == 1;
        if (on && !follows(state, from, to)) {
            state.add("follows", State.obj("from", from, "to", to, "time", State.nowMicros()));
        } else if (!on) {
            removeAll(state, "follows", f -> from.equals(str(f, "from")) && to.equals(str(f, "to")));
        }
        int attent = publicUser(state, other, me).get("attentState").getAsInt();
        return State.ok("info", on ? "关注成功" : "已取消关注", "attentState", attent);
    }

    /** A user's following (or fans) list, newest follow first; startTime pages, count limits (absent: all). */
    private static JsonObject follows(State state, AppServer.Req req, boolean following) {
        JsonObject user = userOf(state, req.param("jid"));
        String jid = jid(user);
        long startTime = req.longParam("startTime", Long.MAX_VALUE);
        int count = req.intParam("count", Integer.MAX_VALUE);
        List<JsonObject> rows = state.rows("follows", f -> jid.equals(str(f, following ? "from" : "to"))
                && f.get("time").getAsLong() < startTime);
        rows.sort(Comparator.comparingLong((JsonObject f) -> f.get("time").getAsLong()).reversed());
        JsonArray users = new JsonArray();
        for (JsonObject f : rows) {
            JsonObject u = state.find("users", "jid", str(f, following ? "to" : "from"));
            if (u != null && users.size() < count) {
                JsonObject pu = publicUser(state, u, req.user());
                pu.addProperty("followTime", f.get("time").getAsLong());
                users.add(pu);
            }
        }
        return State.ok("users", users);
    }

    private static JsonObject black(State state, JsonObject owner, String jid) {
        for (JsonObject b : state.rows("blacklist", b -> jid(owner).equals(str(b, "owner")) && jid.equals(str(b, "jid")))) {
            return b;
        }
        return null;
    }

    /** type 1 puts the user on the caller's black list (and stops following both ways); 2 reports, 3 does both. */
    private static JsonObject report(State state, AppServer.Req req) {
        JsonObject me = req.needUser();
        JsonObject other = userOf(state, req.param("jid"));
        int type = req.intParam("type", 3);
        if (type == 1 || type == 3) {
            if (black(state, me, jid(other)) == null) {
                state.add("blacklist", State.obj("owner", jid(me), "jid", jid(other), "time", State.nowMicros()));
            }
            removeAll(state, "follows", f -> jid(me).equals(str(f, "from")) && jid(other).equals(str(f, "to"))
                    || jid(other).equals(str(f, "from")) && jid(me).equals(str(f, "to")));
        }
        if (type != 1) {
            state.add("reports", State.obj("from", jid(me), "jid", jid(other), "type", type, "reason", req.param("reason"),
                    "time", State.nowMicros()));
        }
        return State.ok("info", type == 1 ? "已加入黑名单" : "举报成功", "user_nick", str(other, "nick"));
    }

    private static JsonObject blackList(State state, AppServer.Req req) {
        JsonObject me = req.needUser();
        JsonArray users = new JsonArray();
        for (JsonObject b : state.rows("blacklist", b -> jid(me).equals(str(b, "owner")))) {
            JsonObject u = state.find("users", "jid", str(b, "jid"));
            if (u != null) {
                users.add(publicUser(state, u, me));
            }
        }
        return State.ok("users", users);
    }

    // ---------------------------------------------------------------- a user's lists

    /** The user named by jid, or the caller without jid (-61439 when not logged in). */
    private static JsonObject listOwner(State state, AppServer.Req req) {
        return req.param("jid").isEmpty() ? req.needUser() : userOf(state, req.param("jid"));
    }

    /** Ids and action times of a user's saved / liked / published links (read from the links part's tables). */
    static List<long[]> linkIds(State state, String jid, String kind) {
        List<long[]> out = new ArrayList<>();
        if ("published".equals(kind)) {
            for (JsonObject l : state.rows("links", l -> jid.equals(str(l, "submitted_user_jid")))) {
                out.add(new long[]{l.get("id").getAsLong(), l.get("created_time").getAsLong()});
            }
        } else {
            String table = "saved".equals(kind) ? "saves" : "ups";
            for (JsonObject r : state.rows(table, r -> jid.equals(str(r, "jid")))) {
                out.add(new long[]{r.get("link_id").getAsLong(), r.has("time") ? r.get("time").getAsLong() : 0});
            }
        }
        out.sort((a, b) -> Long.compare(b[1], a[1]));
        return out;
    }

    private static JsonObject links(State state, AppServer.Req req, String kind) {
        JsonObject owner = listOwner(state, req);
        long after = req.longParam("after", Long.MAX_VALUE);
        List<long[]> ids = linkIds(state, jid(owner), kind);
        JsonArray links = new JsonArray();
        for (long[] id : ids) {
            JsonObject link = state.find("links", "id", id[0]);
            if (link != null && id[1] < after && links.size() < PAGE) {
                JsonObject view = LinkRoutes.linkView(state, link, req.user());
                view.addProperty("action_time", id[1]);
                links.add(view);
            }
        }
        return State.ok("links", links, "total", ids.size());
    }

    /** A comment as PersonComment reads it: with its user, link and link_title. */
    private static JsonObject personComment(State state, JsonObject comment, JsonObject viewer) {
        JsonObject o = CommentRoutes.commentView(state, comment, viewer);
        o.add("link_id", comment.get("link_id"));
        JsonObject link = state.find("links", "id", str(comment, "link_id"));
        if (link != null) {
            o.addProperty("link_title", str(link, "title"));
            o.add("link", LinkRoutes.linkView(state, link, viewer));
        }
        return o;
    }

    private static JsonObject comments(State state, AppServer.Req req) {
        JsonObject owner = listOwner(state, req);
        long after = req.longParam("after", Long.MAX_VALUE);
        List<JsonObject> rows = state.rows("comments", c -> jid(owner).equals(str(c, "user_jid")));
        rows.sort(Comparator.comparingLong((JsonObject c) -> c.get("created_time").getAsLong()).reversed());
        JsonArray comments = new JsonArray();
        for (JsonObject c : rows) {
            if (c.get("created_time").getAsLong() < after && comments.size() < PAGE) {
                comments.add(personComment(state, c, req.user()));
            }
        }
        return State.ok("comments", comments, "total", rows.size());
    }

    /** Comments the user saved (table commentSaves {id, jid, comment_id}), newest first, sinceId pages. */
    private static JsonObject savedComments(State state, AppServer.Req req) {
        JsonObject owner = listOwner(state, req);
        long since = req.longParam("sinceId", Long.MAX_VALUE);
        List<JsonObject> rows = state.rows("commentSaves", s -> jid(owner).equals(str(s, "jid")));
        rows.sort(Comparator.comparingLong((JsonObject s) -> s.get("id").getAsLong()).reversed());
        JsonArray comments = new JsonArray();
        for (JsonObject s : rows) {
            JsonObject c = state.find("comments", "id", str(s, "comment_id"));
            if (c != null && s.get("id").getAsLong() < since && comments.size() < PAGE) {
                JsonObject pc = personComment(state, c, req.user());
                pc.addProperty("selfCommentsId", s.get("id").getAsLong());
                comments.add(pc);
            }
        }
        return State.ok("comments", comments, "total", rows.size());
    }

    /** Links and comments of the users the caller follows, newest first; lastId pages (id of the last entry). */
    private static JsonObject flow(State state, AppServer.Req req) {
        JsonObject me = req.needUser();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject f : state.rows("follows", f -> jid(me).equals(str(f, "from")))) {
            String to = str(f, "to");
            for (JsonObject l : state.rows("links", l -> to.equals(str(l, "submitted_user_jid")))) {
                items.add(State.obj("t", l.get("created_time").getAsLong(), "id", l.get("id").getAsLong(),
                        "link", LinkRoutes.linkView(state, l, me)));
            }
            for (JsonObject c : state.rows("comments", c -> to.equals(str(c, "user_jid")))) {
                items.add(State.obj("t", c.get("created_time").getAsLong(), "id", c.get("id").getAsLong(),
                        "comment", personComment(state, c, me)));
            }
        }
        items.sort(Comparator.comparingLong((JsonObject i) -> i.get("t").getAsLong()).reversed());
        long lastId = req.longParam("lastId", 0);
        int start = 0;
        for (int i = 0; lastId != 0 && i < items.size(); i++) {
            if (items.get(i).get("id").getAsLong() == lastId) {
                start = i + 1;
            }
        }
        JsonArray data = new JsonArray();
        for (int i = start; i < items.size() && data.size() < PAGE; i++) {
            JsonObject item = items.get(i);
            item.remove("t");
            item.remove("id");
            data.add(item);
        }
        return State.ok("data", data);
    }

    private static JsonObject invite(State state, AppServer.Req req) {
        JsonObject me = req.needUser();
        JsonArray invited = new JsonArray();
        for (JsonObject u : state.rows("users", u -> jid(me).equals(str(u, "invitedBy")))) {
            invited.add(State.obj("jid", jid(u), "nick", str(u, "nick"), "imgUrl", str(u, "img_url"),
                    "createTime", u.get("createTime").getAsLong()));
        }
        return State.ok("data", State.obj("inviteCode", "C" + jid(me), "inviteCount", invited.size(),
                "inviteSwitch", 1, "inviteUserList", invited));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject userOf(State state, String jid) {
        JsonObject u = state.find("users", "jid", jid);
        if (u == null) {
            throw new AppServer.Fail(-11, "用户不存在");
        }
        return u;
    }

    private static boolean follows(State state, String from, String to) {
        return !state.rows("follows", f -> from.equals(str(f, "from")) && to.equals(str(f, "to"))).isEmpty();
    }

    private static void removeAll(State state, String table, java.util.function.Predicate<JsonObject> which) {
        for (JsonObject row : state.rows(table, which)) {
            state.table(table).remove(row);
        }
    }

    private static JsonObject withToken(JsonObject user, String token) {
        user.addProperty("token", token);
        return user;
    }

    private static boolean complete(JsonObject user) {
        return user.has("complateReg") && user.get("complateReg").getAsInt() != 0;
    }

    private static JsonObject byPhone(State state, String phone) {
        for (JsonObject u : state.rows("users", u -> samePhone(str(u, "phone"), phone))) {
            return u;
        }
        return null;
    }

    /** Phones match with or without the area code ("+8613800000001" and "13800000001"). */
    static boolean samePhone(String a, String b) {
        String x = digits(a);
        String y = digits(b);
        if (x.length() < 5 || y.length() < 5) {
            return false;
        }
        return x.equals(y) || (x.endsWith(y) || y.endsWith(x)) && Math.abs(x.length() - y.length()) <= 3;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String jid(JsonObject user) {
        return str(user, "jid");
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
