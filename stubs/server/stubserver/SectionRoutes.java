/* Part of the server stand-in (see AppServer): the paths of one part of the app's API. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Topics (sections: section/*, api/section/*, r/section/create) and search (search.json,
 * search/suggest.json). Sections keep their followers in "followers" (jids) with the times in
 * "followTimes"; seed-sections.json adds groups, tags, bans, extra managers, browse history and the
 * trash of links and comments deleted (with who and when; recovering copies them back and marks them recovered).
 */
class SectionRoutes implements AppServer.Routes {
    private static final int PAGE = 10;
    private AppServer server;

    @Override
    public void register(AppServer server) {
        this.server = server;
        server.route("section/all/list", r -> {
            int page = Math.max(1, r.intParam("page", 1));
            List<JsonObject> all = st(r).rows("sections", s -> true);
            all.sort(Comparator.comparingLong(s -> s.get("id").getAsLong()));
            return data(views(r, all.subList(Math.min(all.size(), (page - 1) * 20), Math.min(all.size(), page * 20))));
        });
        server.route("api/section/hot.json", r -> {
            List<JsonObject> all = st(r).rows("sections", s -> true);
            all.sort(Comparator.comparingLong(s -> -(arr(s, "followers").size() + (long) sectionLinks(st(r), s).size())));
            return data(r.param("lastScore").isEmpty() ? views(r, all) : new JsonArray());
        });
        server.route("section/browse", r -> {
            JsonObject me = r.user();
            List<JsonObject> seen = new ArrayList<>();
            if (me != null) {
                List<JsonObject> rows = st(r).rows("sectionBrowse", b -> b.get("jid").getAsString().equals(jid(me)));
                rows.sort(Comparator.comparingLong(b -> -b.get("time").getAsLong()));
                for (JsonObject b : rows) {
                    JsonObject s = st(r).find("sections", "id", b.get("sectionId").getAsString());
                    if (s != null) {
                        seen.add(s);
                    }
                }
            }
            return data(views(r, seen));
        });
        server.route("section/followed", r -> {
            JsonObject me = r.needUser();
            long before = r.longParam("lastScore", Long.MAX_VALUE);
            List<JsonObject> mine = st(r).rows("sections", s -> has(arr(s, "followers"), jid(me)) && followTime(s, jid(me)) < before);
            mine.sort(Comparator.comparingLong(s -> -followTime(s, jid(me))));
            return data(views(r, mine.subList(0, Math.min(mine.size(), 20))));
        });
        server.route("section/link/followed", r -> {
            JsonObject me = r.needUser();
            List<JsonObject> links = new ArrayList<>();
            for (JsonObject s : st(r).rows("sections", s -> has(arr(s, "followers"), jid(me)))) {
                links.addAll(sectionLinks(st(r), s));
            }
            return data(linkPage(r, links));
        });
        server.route("api/section/links/recommend", r -> {
            List<JsonObject> links = st(r).rows("links", l -> section(st(r), l) != null);
            return data(linkPage(r, links));
        });
        server.route("section/links", r -> data(linkPage(r, sectionLinks(st(r), needSection(r)))));
        server.route("section/details", r -> {
            JsonObject s = needSection(r);
            JsonObject me = r.user();
            if (me != null) {
                st(r).table("sectionBrowse").remove(find(st(r).rows("sectionBrowse",
                        b -> b.get("jid").getAsString().equals(jid(me)) && b.get("sectionId").getAsString().equals(id(s)))));
                st(r).add("sectionBrowse", State.obj("jid", jid(me), "sectionId", id(s), "time", State.nowMicros()));
            }
            return State.ok("data", sectionView(st(r), s, me));
        });
        server.route("api/section/sameSectionLink", r -> {
            JsonObject link = st(r).find("links", "id", r.param("linkId"));
            JsonObject s = link == null ? null : section(st(r), link);
            if (s == null) {
                return State.ok("data", State.obj("links", new JsonArray()));
            }
            List<JsonObject> others = sectionLinks(st(r), s);
            others.remove(link);
            others.sort(Comparator.comparingLong(l -> -l.get("created_time").getAsLong()));
            return State.ok("data", State.obj("links", linkViews(r, others.subList(0, Math.min(others.size(), 5))),
                    "topic", sectionView(st(r), s, r.user())));
        });
        server.route("api/section/delLinkList", r -> {
            JsonObject s = needManaged(r);
            JsonArray out = new JsonArray();
            for (JsonObject l : trashPage(r, st(r).rows("sectionTrash", l -> l.get("sectionId").getAsString().equals(id(s))))) {
                JsonObject v = linkView(st(r), l, r.user());
                trashFields(st(r), v, l, true);
                out.add(v);
            }
            return data(out);
        });
        server.route("api/section/delCommentList", r -> {
            JsonObject s = needManaged(r);
            JsonArray out = new JsonArray();
            for (JsonObject c : trashPage(r, st(r).rows("sectionCommentTrash", c -> {
                JsonObject l = trashedLink(st(r), c);
                return l != null && id(s).equals(section(st(r), l) == null ? null : id(section(st(r), l)));
            }))) {
                JsonObject v = CommentRoutes.commentView(st(r), c, r.user());
                v.add("link", linkView(st(r), trashedLink(st(r), c), r.user()));
                // a comment comes back only onto a live link
                trashFields(st(r), v, c, st(r).find("links", "id", c.get("link_id").getAsString()) != null);
                out.add(v);
            }
            return data(out);
        });
        server.route("api/section/recoveryLink", r -> {
            needManaged(r);
            JsonObject l = recoverable(st(r).find("sectionTrash", "id", r.param("linkId")));
            st(r).add("links", restored(l));
            return State.ok("data", "恢复成功");
        });
        server.route("api/section/recoveryComment", r -> {
            needManaged(r);
            JsonObject c = st(r).find("sectionCommentTrash", "id", r.param("commentId"));
            JsonObject l = c == null ? null : st(r).find("links", "id", c.get("link_id").getAsString());
            if (c != null && l == null) {
                throw new AppServer.Fail(0, "内容不存在");
            }
            st(r).add("comments", restored(recoverable(c)));
            l.addProperty("comments_count", (l.has("comments_count") ? l.get("comments_count").getAsInt() : 0) + 1);
            return State.ok("data", "恢复成功");
        });
        server.route("section/update", r -> {
            JsonObject s = needManaged(r);
            if (!r.param("imgUrl").isEmpty()) {
                s.addProperty("imgUrl", r.param("imgUrl"));
            }
            if (!r.param("notice").isEmpty()) {
                s.addProperty("notice", r.param("notice"));
            }
            return State.ok("data", sectionView(st(r), s, r.user()));
        });
        server.route("section/create", r -> {
            JsonObject me = r.needUser();
            String name = r.param("name").trim();
            if (name.isEmpty()) {
                throw new AppServer.Fail(0, "话题名称不能为空");
            }
            for (JsonObject s : st(r).rows("sections", s -> true)) {
                if (s.get("name").getAsString().equalsIgnoreCase(name)) {
                    throw new AppServer.Fail(0, "话题已存在");
                }
            }
            long now = State.nowMicros();
            JsonArray followers = new JsonArray();
            followers.add(jid(me));
            JsonObject s = st(r).add("sections", State.obj("id", st(r).nextId("sections", "id"), "name", name,
                    "notice", r.param("notice"), "imgUrl", r.param("imgUrl"), "managerJid", jid(me),
                    "followers", followers, "followTimes", State.obj(jid(me), now), "createTime", now));
            return State.ok("data", sectionView(st(r), s, me));
        });
        server.route("r/section/create", r -> {
            JsonObject me = r.needUser();
            JsonObject s = needSection(r);
            if (banned(st(r), s, jid(me))) {
                throw new AppServer.Fail(0, "你已被禁止在该话题发布");
            }
            if (r.param("title").trim().isEmpty()) {
                throw new AppServer.Fail(0, "标题不能为空");
            }
            long now = State.nowMicros();
            long id = st(r).nextId("links", "id");
            String pics = r.param("multigraphImgs");
            JsonObject link = st(r).add("links", State.obj("id", id, "title", r.param("title").trim(),
                    "url", "{base}page/" + id + ".html", "domain", "127.0.0.1", "content", r.param("content"),
                    "summary", r.param("content"), "img_url", pics.isEmpty() ? "" : pics.split(",")[0],
                    "subject_id", 0, "sectionId", s.get("id").getAsLong(), "submitted_user_jid", jid(me),
                    "created_time", now, "ups", 0, "downs", 0, "comments_count", 0, "showType", 0, "score", "0"));
            if (!pics.isEmpty()) {
                link.add("multigraphList", strings(pics.split(",")));
                link.addProperty("multigraph", true);
            }
            if (!r.param("surveyTitle").isEmpty()) {
                link.addProperty("surveyTitle", r.param("surveyTitle"));
                link.addProperty("surveyItem", r.param("surveyItem"));
                link.addProperty("surveyType", r.param("surveyType"));
            }
            JsonObject reply = linkView(st(r), link, me);
            reply.addProperty("code", 1);
            return reply;
        });
        server.route("section/shortcut", r -> {
            JsonObject me = r.user();
            JsonArray groups = new JsonArray();
            if (me != null) {
                List<JsonObject> mine = st(r).rows("sections", s -> has(arr(s, "followers"), jid(me)));
                JsonObject g = State.obj("id", 0, "name", "关注", "sections", views(r, mine), "child", views(r, mine));
                groups.add(g);
            }
            for (JsonElement g : groups(r)) {
                groups.add(g);
            }
            for (JsonElement g : groups) { // the publish screens' topic dialog reads a group's topics as sectionVoList
                g.getAsJsonObject().add("sectionVoList", g.getAsJsonObject().get("child"));
            }
            return State.ok("records", groups);
        });
        server.route("section/group/list.json", r -> {
            int after = r.intParam("orderNumber", 0);
            JsonArray out = new JsonArray();
            for (JsonElement g : groups(r)) {
                if (g.getAsJsonObject().get("orderNumber").getAsInt() > after) {
                    out.add(g);
                }
            }
            return data(out);
        });
        server.route("section/group/child.json", r -> {
            JsonObject g = st(r).find("sectionGroups", "id", r.param("groupId"));
            long before = r.longParam("createTime", Long.MAX_VALUE);
            List<JsonObject> child = new ArrayList<>();
            for (JsonElement id : g == null ? new JsonArray() : arr(g, "sections")) {
                JsonObject s = st(r).find("sections", "id", id.getAsString());
                if (s != null && s.get("createTime").getAsLong() < before) {
                    child.add(s);
                }
            }
            child.sort(Comparator.comparingLong(s -> -s.get("createTime").getAsLong()));
            return data(views(r, child));
        });
        server.route("section/follow", r -> {
            JsonObject me = r.needUser();
            JsonObject s = needSection(r);
            JsonArray followers = arr(s, "followers");
            followers.remove(new com.google.gson.JsonPrimitive(jid(me)));
            if ("SET".equals(r.param("ops"))) {
                followers.add(jid(me));
                obj(s, "followTimes").addProperty(jid(me), State.nowMicros());
                return State.ok("info", "关注成功");
            }
            return State.ok("info", "已取消关注");
        });
        server.route("section/comment/del", r -> {
            JsonObject me = r.needUser();
            JsonObject c = st(r).find("comments", "id", r.param("commentId"));
            JsonObject l = c == null ? null : st(r).find("links", "id", c.get("link_id").getAsString());
            JsonObject s = l == null ? null : section(st(r), l);
            if (c == null || l == null) {
                throw new AppServer.Fail(0, "评论不存在");
            }
            if ((s == null || !manager(st(r), s, jid(me))) && !jid(me).equals(c.get("user_jid").getAsString())) {
                throw new AppServer.Fail(0, "没有权限");
            }
            st(r).table("comments").remove(c);
            st(r).table("sectionCommentTrash").remove(st(r).find("sectionCommentTrash", "id", id(c))); // deleted again after a recovery
            st(r).add("sectionCommentTrash", trashed(c, me));
            l.addProperty("comments_count", Math.max(0, l.get("comments_count").getAsInt() - 1));
            return State.ok("data", "删除成功");
        });
        server.route("section/link/del", r -> {
            JsonObject me = r.needUser();
            JsonObject l = st(r).find("links", "id", r.param("linkId"));
            JsonObject s = l == null ? null : section(st(r), l);
            if (s == null) {
                throw new AppServer.Fail(0, "内容不存在");
            }
            if (!manager(st(r), s, jid(me)) && !jid(me).equals(l.get("submitted_user_jid").getAsString())) {
                throw new AppServer.Fail(0, "没有权限");
            }
            st(r).table("links").remove(l);
            st(r).table("sectionTrash").remove(st(r).find("sectionTrash", "id", id(l))); // deleted again after a recovery
            st(r).add("sectionTrash", trashed(l, me));
            return State.ok("info", "删除成功");
        });
        server.route("section/tag/list", r -> data(st(r).table("sectionTags").deepCopy()));
        server.route("section/link/tag/add", r -> {
            JsonObject me = r.needUser();
            JsonObject l = st(r).find("links", "id", r.param("linkId"));
            JsonObject tag = st(r).find("sectionTags", "id", r.param("tagIds"));
            if (l == null || tag == null || section(st(r), l) == null) {
                throw new AppServer.Fail(0, "内容不存在");
            }
            if (!manager(st(r), section(st(r), l), jid(me))) {
                throw new AppServer.Fail(0, "没有权限");
            }
            l.addProperty("tag", "SET".equals(r.param("ops")) ? tag.get("name").getAsString() : "");
            return State.ok();
        });
        server.route("section/manager/list", r -> {
            JsonObject s = needSection(r);
            JsonArray out = new JsonArray();
            for (String j : managers(st(r), s)) {
                out.add(memberView(st(r), s, st(r).find("users", "jid", j), r.user()));
            }
            return data(out);
        });
        server.route("section/banned/user", r -> {
            JsonObject s = needSection(r);
            long before = r.longParam("sectionBanTime", Long.MAX_VALUE);
            List<JsonObject> bans = st(r).rows("sectionBans", b -> b.get("sectionId").getAsString().equals(id(s))
                    && b.get("sectionBanTime").getAsLong() < before);
            bans.sort(Comparator.comparingLong(b -> -b.get("sectionBanTime").getAsLong()));
            JsonArray out = new JsonArray();
            for (JsonObject b : bans) {
                out.add(memberView(st(r), s, st(r).find("users", "jid", b.get("jid").getAsString()), r.user()));
            }
            return data(out);
        });
        server.route("section/user/ban", r -> {
            JsonObject s = needManaged(r);
            String who = needMember(r).get("jid").getAsString();
            if (managers(st(r), s).contains(who)) {
                throw new AppServer.Fail(0, "不能禁言管理员");
            }
            st(r).table("sectionBans").remove(find(st(r).rows("sectionBans", b -> b.get("jid").getAsString().equals(who)
                    && b.get("sectionId").getAsString().equals(id(s)))));
            if ("SET".equals(r.param("ops"))) {
                st(r).add("sectionBans", State.obj("sectionId", s.get("id").getAsLong(), "jid", who, "sectionBanTime", State.nowMicros()));
            }
            return State.ok();
        });
        server.route("section/manager/add", r -> {
            JsonObject s = needManaged(r);
            String who = needMember(r).get("jid").getAsString();
            if (!managers(st(r), s).contains(who)) {
                st(r).add("sectionManagers", State.obj("sectionId", s.get("id").getAsLong(), "jid", who));
            }
            return State.ok();
        });
        server.route("section/manager/remove", r -> {
            JsonObject s = needManaged(r);
            String who = needMember(r).get("jid").getAsString();
            if (who.equals(s.get("managerJid").getAsString())) {
                throw new AppServer.Fail(0, "不能移除创建者");
            }
            st(r).table("sectionManagers").remove(find(st(r).rows("sectionManagers", m -> m.get("jid").getAsString().equals(who)
                    && m.get("sectionId").getAsString().equals(id(s)))));
            return State.ok();
        });
        server.route("search.json", this::search);
        server.route("search/suggest.json", r -> {
            String words = r.param("words").trim().toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            if (!words.isEmpty()) {
                for (JsonObject s : st(r).rows("sections", s -> true)) {
                    suggest(list, s.get("name").getAsString(), words);
                }
                for (JsonObject l : st(r).rows("links", l -> true)) {
                    suggest(list, l.get("title").getAsString(), words);
                }
            }
            return State.ok("keywords", r.param("words"), "isShow", list.size() > 0,
                    "object", State.obj("total", list.size(), "resultList", list));
        });
    }

    /** search.json: words over link titles, user nicks and section names; the type picks what (SearchResult types). */
    private Object search(AppServer.Req r) {
        String words = r.param("words").trim().toLowerCase(Locale.ROOT);
        if (words.isEmpty()) {
            throw new AppServer.Fail(0, "请输入搜索内容");
        }
        String type = r.param("type");
        int page = Math.max(1, r.intParam("page", 1));
        State st = st(r);
        JsonObject me = r.user();
        JsonObject data = State.obj("type", type, "page", page);
        JsonObject inSection = "7".equals(type) || "8".equals(type) || "9".equals(type) ? needSection(r) : null;
        if ("1".equals(type) || "2".equals(type) || "7".equals(type) || "8".equals(type)) {
            List<JsonObject> links = st.rows("links", l -> matches(l, "title", words)
                    && (inSection == null || inSection == section(st, l)));
            links.sort(Comparator.comparingLong(l -> -l.get("created_time").getAsLong()));
            data.addProperty("linksItems", links.size());
            data.addProperty("total", links.size());
            data.add("linksList", linkViews(r, links.subList(Math.min(links.size(), (page - 1) * PAGE), Math.min(links.size(), page * PAGE))));
        }
        if ("1".equals(type) || "3".equals(type)) {
            List<JsonObject> users = st.rows("users", u -> matches(u, "nick", words));
            data.addProperty("userItems", users.size());
            if ("3".equals(type)) {
                data.addProperty("total", users.size());
            }
            JsonArray out = new JsonArray();
            for (JsonObject u : users.subList(Math.min(users.size(), (page - 1) * PAGE), Math.min(users.size(), page * PAGE))) {
                out.add(UserRoutes.publicUser(st, u, me));
            }
            data.add("userList", out);
        }
        if ("9".equals(type)) {
            JsonArray out = new JsonArray();
            for (JsonObject u : st.rows("users", u -> matches(u, "nick", words))) {
                out.add(memberView(st, inSection, u, me));
            }
            data.addProperty("total", out.size());
            data.add("userList", out);
        }
        if ("1".equals(type) || "7".equals(type) || "10".equals(type)) {
            List<JsonObject> sections = st.rows("sections", s -> matches(s, "name", words));
            if ("10".equals(type)) {
                data.addProperty("total", sections.size());
            }
            data.add("sections", views(r, sections));
            if ("1".equals(type)) {
                data.add("sectionList", views(r, sections)); // the all tab reads its topics here
            }
        }
        if ("6".equals(type) && me != null) {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.rows("comments", c -> jid(me).equals(c.get("user_jid").getAsString()) && matches(c, "content", words))) {
                out.add(CommentRoutes.commentView(st, c, me));
            }
            data.addProperty("total", out.size());
            data.add("comments", out);
        }
        return State.ok("data", data);
    }

    /** A row moved to the trash: when and by whom. */
    private static JsonObject trashed(JsonObject row, JsonObject by) {
        JsonObject t = row.deepCopy();
        t.addProperty("deleteTime", State.nowMicros());
        t.addProperty("operatorJid", jid(by));
        return t;
    }

    /** A trash row not yet recovered; it stays in the trash marked recovered. */
    private static JsonObject recoverable(JsonObject trashed) {
        if (trashed == null) {
            throw new AppServer.Fail(0, "内容不存在");
        }
        if (trashed.has("recovered")) {
            throw new AppServer.Fail(0, "已恢复");
        }
        trashed.addProperty("recovered", true);
        return trashed;
    }

    private static JsonObject restored(JsonObject trashed) {
        JsonObject row = trashed.deepCopy();
        for (String k : new String[]{"deleteTime", "operatorJid", "recovered"}) {
            row.remove(k);
        }
        return row;
    }

    /** The link of a trashed comment, live or itself in the trash. */
    private static JsonObject trashedLink(State st, JsonObject comment) {
        JsonObject l = st.find("links", "id", comment.get("link_id").getAsString());
        return l != null ? l : st.find("sectionTrash", "id", comment.get("link_id").getAsString());
    }

    /** A page (pageNumber, from 1) of trash rows, latest deleted first. */
    private static List<JsonObject> trashPage(AppServer.Req r, List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong(t -> -t.get("deleteTime").getAsLong()));
        int page = Math.max(1, r.intParam("pageNumber", 1));
        return rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE));
    }

    private static void trashFields(State st, JsonObject view, JsonObject trashed, boolean canRecover) {
        boolean recovered = trashed.has("recovered");
        JsonObject by = trashed.has("operatorJid") ? st.find("users", "jid", trashed.get("operatorJid").getAsString()) : null;
        view.addProperty("operateTime", trashed.get("deleteTime").getAsLong());
        view.addProperty("operatorName", by == null ? "" : by.get("nick").getAsString());
        view.addProperty("recoverable", recovered || canRecover);
        view.addProperty("has_recoverable", recovered);
    }

    private static void suggest(JsonArray list, String text, String words) {
        if (text.toLowerCase(Locale.ROOT).contains(words) && list.size() < 10) {
            list.add(State.obj("text", text));
        }
    }

    private static boolean matches(JsonObject row, String key, String words) {
        return row.has(key) && row.get(key).getAsString().toLowerCase(Locale.ROOT).contains(words);
    }

    // ---- sections ----

    private State st(AppServer.Req r) {
        return server.state;
    }

    private static JsonObject data(JsonArray items) {
        return State.ok("data", items);
    }

    private static String jid(JsonObject user) {
        return user.get("jid").getAsString();
    }

    private static String id(JsonObject row) {
        return row.get("id").getAsString();
    }

    private static JsonObject find(List<JsonObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    private static JsonArray strings(String... items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(s);
        }
        return a;
    }

    private static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    private static long followTime(JsonObject s, String jid) {
        JsonObject times = obj(s, "followTimes");
        return times.has(jid) ? times.get(jid).getAsLong() : s.get("createTime").getAsLong();
    }

    private JsonObject needSection(AppServer.Req r) {
        JsonObject s = st(r).find("sections", "id", r.param("sectionId"));
        if (s == null) {
            throw new AppServer.Fail(0, "话题不存在");
        }
        return s;
    }

    /** The section of the request, when the caller manages it. */
    private JsonObject needManaged(AppServer.Req r) {
        JsonObject me = r.needUser();
        JsonObject s = needSection(r);
        if (!manager(st(r), s, jid(me))) {
            throw new AppServer.Fail(0, "没有权限");
        }
        return s;
    }

    private JsonObject needMember(AppServer.Req r) {
        JsonObject u = st(r).find("users", "jid", r.param("jid"));
        if (u == null) {
            throw new AppServer.Fail(0, "用户不存在");
        }
        return u;
    }

    /** The owner first, then the managers added. */
    private static List<String> managers(State st, JsonObject s) {
        List<String> out = new ArrayList<>();
        out.add(s.get("managerJid").getAsString());
        for (JsonObject m : st.rows("sectionManagers", m -> m.get("sectionId").getAsString().equals(id(s)))) {
            out.add(m.get("jid").getAsString());
        }
        return out;
    }

    private static boolean manager(State st, JsonObject s, String jid) {
        return managers(st, s).contains(jid);
    }

    /** The viewer's role level in the section as the app reads it: 20 the creator, 10 a manager, 0 others. */
    private static int role(State st, JsonObject s, String jid) {
        List<String> managers = managers(st, s);
        return jid == null ? 0 : jid.equals(managers.get(0)) ? 20 : managers.contains(jid) ? 10 : 0;
    }

    private static boolean banned(State st, JsonObject s, String jid) {
        return !st.rows("sectionBans", b -> b.get("sectionId").getAsString().equals(id(s)) && b.get("jid").getAsString().equals(jid)).isEmpty();
    }

    private static JsonObject section(State st, JsonObject link) {
        String sid = link.has("sectionId") ? link.get("sectionId").getAsString() : "0";
        return "0".equals(sid) ? null : st.find("sections", "id", sid);
    }

    private static List<JsonObject> sectionLinks(State st, JsonObject s) {
        return st.rows("links", l -> s == section(st, l));
    }

    /** A page of links: sort "hot" by score, otherwise newest first; lastScore is the last one's score or created_time. */
    private JsonArray linkPage(AppServer.Req r, List<JsonObject> links) {
        boolean hot = "hot".equals(r.param("sort"));
        String key = hot ? "score" : "created_time";
        double last = r.param("lastScore").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(r.param("lastScore"));
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject l : links) {
            if (l.get(key).getAsDouble() < last) {
                page.add(l);
            }
        }
        page.sort(Comparator.comparingDouble(l -> -l.get(key).getAsDouble()));
        return linkViews(r, page.subList(0, Math.min(page.size(), PAGE)));
    }

    private JsonArray views(AppServer.Req r, List<JsonObject> sections) {
        JsonArray out = new JsonArray();
        JsonObject me = r.user();
        for (JsonObject s : sections) {
            out.add(sectionView(st(r), s, me));
        }
        return out;
    }

    private JsonArray groups(AppServer.Req r) {
        List<JsonObject> rows = st(r).rows("sectionGroups", g -> true);
        rows.sort(Comparator.comparingInt(g -> g.get("orderNumber").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject g : rows) {
            List<JsonObject> child = new ArrayList<>();
            for (JsonElement id : arr(g, "sections")) {
                JsonObject s = st(r).find("sections", "id", id.getAsString());
                if (s != null) {
                    child.add(s);
                }
            }
            out.add(State.obj("id", g.get("id"), "name", g.get("name"), "desc", g.get("desc"),
                    "orderNumber", g.get("orderNumber"), "child", views(r, child)));
        }
        return out;
    }

    /** A section as the app's Topic reads it, seen by the viewer (null: logged out). */
    static JsonObject sectionView(State st, JsonObject s, JsonObject viewer) {
        String me = viewer == null ? null : jid(viewer);
        List<String> managers = managers(st, s);
        String notice = s.has("notice") ? s.get("notice").getAsString() : "";
        return State.obj("id", id(s), "name", s.get("name"), "notice", notice, "description", notice,
                "imgUrl", s.has("imgUrl") ? s.get("imgUrl") : "", "jid", s.get("managerJid"), "managerJid", s.get("managerJid"),
                "createTime", s.get("createTime").getAsString(), "orderCreateTime", s.get("createTime").getAsString(),
                "attention", me != null && has(arr(s, "followers"), me),
                "followTime", me == null ? 0 : followTime(s, me),
                "linkCount", sectionLinks(st, s).size(), "managerCount", managers.size(),
                "bannedUserCount", st.rows("sectionBans", b -> b.get("sectionId").getAsString().equals(id(s))).size(),
                "roleLevel", role(st, s, me),
                "sectionUserBan", me != null && banned(st, s, me));
    }

    /** A user with their role in the section (isManager, isBanned, sectionBanTime). */
    private static JsonObject memberView(State st, JsonObject s, JsonObject user, JsonObject viewer) {
        JsonObject u = UserRoutes.publicUser(st, user, viewer);
        u.addProperty("isManager", manager(st, s, jid(user)));
        JsonObject ban = find(st.rows("sectionBans", b -> b.get("sectionId").getAsString().equals(id(s)) && b.get("jid").getAsString().equals(jid(user))));
        u.addProperty("isBanned", ban != null);
        if (ban != null) {
            u.addProperty("sectionBanTime", ban.get("sectionBanTime").getAsString());
        }
        return u;
    }

    private JsonArray linkViews(AppServer.Req r, List<JsonObject> links) {
        JsonArray out = new JsonArray();
        JsonObject me = r.user();
        for (JsonObject l : links) {
            out.add(linkView(st(r), l, me));
        }
        return out;
    }

    /** A link as the app reads it, with its section's fields. */
    private static JsonObject linkView(State st, JsonObject link, JsonObject viewer) {
        JsonObject v = LinkRoutes.linkView(st, link, viewer);
        JsonObject s = section(st, link);
        if (s != null) {
            v.addProperty("sectionId", id(s));
            v.addProperty("topicId", id(s));
            v.addProperty("sectionName", s.get("name").getAsString());
            v.addProperty("topicName", s.get("name").getAsString());
            v.addProperty("sectionImgUrl", s.has("imgUrl") ? s.get("imgUrl").getAsString() : "");
            v.addProperty("sectionLinkCount", sectionLinks(st, s).size());
            v.addProperty("sectionManager", role(st, s, viewer == null ? null : jid(viewer)));
        }
        return v;
    }
}
