/*
 * Part of the server stand-in (see AppServer): links — the feeds and rankings, votes, saves and
 * read-later, subjects, wallpapers, operations, the category menu, and the web pages the app loads
 * (a link's page, share pages, the captcha page). Per-user state lives in the tables ups,
 * saves, see_later, link_reads, recommend_reads and link_votes ({jid, link_id, time}); the links
 * the hot feed has sent each viewer in feed_sent ({viewer, link_id}), begun anew at each start.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class LinkRoutes implements AppServer.Routes {
    /** Links per page of the feeds. */
    static final int PAGE = 4;
    static final long HOUR = 3600L * 1000_000L;
    /** Keys of a link row that are the stand-in's own and never sent. */
    private static final String[] OWN_KEYS = {"submitted_user_jid", "recommend", "audition"};

    /** A link as the app's Link entity reads it, with counts and flags toward the viewer (may be null). */
    static JsonObject linkView(State s, JsonObject link, JsonObject viewer) {
        JsonObject v = link.deepCopy();
        for (String k : OWN_KEYS) {
            v.remove(k);
        }
        int id = link.get("id").getAsInt();
        JsonObject author = s.find("users", "jid", str(link, "submitted_user_jid"));
        if (author != null) {
            v.add("submitted_user", UserRoutes.publicUser(s, author, viewer));
        }
        if (!v.has("time_into_pool")) {
            v.addProperty("time_into_pool", link.get("created_time").getAsLong());
        }
        v.addProperty("comments_count", CommentRoutes.liveComments(s, String.valueOf(id)).size());
        v.addProperty("selfCollectCount", s.rows("saves", r -> r.get("link_id").getAsInt() == id).size());
        boolean uped = viewer != null && mark(s, "ups", viewer, id) != null;
        v.addProperty("has_uped", uped);
        v.addProperty("is_vote", uped ? 1 : 0);
        JsonObject saved = viewer == null ? null : mark(s, "saves", viewer, id);
        v.addProperty("has_saved", saved != null);
        if (saved != null) {
            v.addProperty("action_time", saved.get("time").getAsLong());
        }
        JsonObject later = viewer == null ? null : mark(s, "see_later", viewer, id);
        if (later != null) {
            v.addProperty("seeLaterCreateTime", later.get("time").getAsLong());
        }
        v.addProperty("has_read", viewer != null && mark(s, "link_reads", viewer, id) != null);
        return v;
    }

    /** The viewer's row of that table for the link, or null. */
    static JsonObject mark(State s, String table, JsonObject user, int linkId) {
        String jid = user.get("jid").getAsString();
        List<JsonObject> rows = s.rows(table, r -> r.get("link_id").getAsInt() == linkId && r.get("jid").getAsString().equals(jid));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static boolean setMark(State s, String table, JsonObject user, int linkId, boolean on) {
        JsonObject row = mark(s, table, user, linkId);
        if (on && row == null) {
            s.add(table, State.obj("jid", user.get("jid").getAsString(), "link_id", linkId, "time", State.nowMicros()));
        } else if (!on && row != null) {
            s.table(table).remove(row);
        }
        return (row == null) == on;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long time(JsonObject link, String key) {
        return link.has(key) ? link.get(key).getAsLong() : link.get("created_time").getAsLong();
    }

    private static long poolTime(JsonObject link) {
        return time(link, "time_into_pool");
    }

    /** The hot pool: links neither in audition nor pushed as recommended. */
    private static boolean inPool(JsonObject l) {
        return !flag(l, "audition") && !flag(l, "recommend");
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static JsonObject link(State s, int id) {
        JsonObject link = s.find("links", "id", id);
        if (link == null) {
            throw new AppServer.Fail(20003, "链接不存在");
        }
        return link;
    }

    private static JsonArray views(State s, List<JsonObject> links, JsonObject viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject l : links) {
            a.add(linkView(s, l, viewer));
        }
        return a;
    }

    private static List<JsonObject> sorted(State s, Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        List<JsonObject> list = s.rows("links", filter);
        list.sort(order);
        return list;
    }

    private static List<JsonObject> page(List<JsonObject> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size())));
    }

    private static List<JsonObject> first(List<JsonObject> list, int n) {
        return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
    }

    /** Hours of a range parameter ("24hr", "72hr", "168hr"; anything else: a week). */
    private static long since(AppServer.Req req) {
        String hours = req.param("range").replaceFirst("hr$", "");
        return State.nowMicros() - (hours.matches("\\d+") ? Long.parseLong(hours) : 168) * HOUR;
    }

    private static Comparator<JsonObject> byUps(State s) {
        return Comparator.comparingInt((JsonObject l) -> l.get("ups").getAsInt()).reversed();
    }

    /** Who the hot feed is sent to: the logged-in jid, or the deviceId when logged out. */
    private static String viewer(AppServer.Req req) {
        JsonObject me = req.user();
        return me != null ? me.get("jid").getAsString() : req.param("deviceId");
    }

    private static int ids(String list, List<Integer> out) {
        for (String id : list.split(",")) {
            try {
                out.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException ignored) {
                // blank entries
            }
        }
        return out.size();
    }

    @Override
    public void register(AppServer server) {
        // home hot feed: a page of the pool by time_into_pool (after_time: older ones) and, with
        // brush 1 only, as recommends the recommended links the viewer hasn't marked read (brushType
        // 1: the additional links put on top after a refresh; 2: the audition list, links not yet in
        // the pool). brush 1 with brushType 0 is the extra push, put in front of the list shown: it
        // brings only what the viewer (jid, or deviceId logged out) hasn't been sent, the
        // recommends and the pool links newer than the newest one sent.
        server.route("api/hot/recommend.json", req -> {
            State s = server.state;
            JsonObject me = req.user();
            long after = req.longParam("after_time", Long.MAX_VALUE);
            boolean audition = req.intParam("brushType", 0) == 2;
            boolean brush = req.intParam("brush", 0) == 1;
            boolean push = brush && req.intParam("brushType", 0) == 0;
            String viewer = viewer(req);
            List<JsonObject> sent = new ArrayList<>();
            for (JsonObject r : s.rows("feed_sent", row -> row.get("viewer").getAsString().equals(viewer))) {
                sent.add(s.find("links", "id", r.get("link_id").getAsInt()));
            }
            long newest = !push ? 0 : sent.stream().filter(l -> l != null && inPool(l)).mapToLong(LinkRoutes::poolTime).max().orElse(0);
            List<JsonObject> recommends = sorted(s, l -> brush && (audition ? flag(l, "audition")
                    : flag(l, "recommend") && (me == null || mark(s, "recommend_reads", me, l.get("id").getAsInt()) == null))
                    && !(push && sent.contains(l)), Comparator.comparingLong(LinkRoutes::poolTime).reversed());
            List<JsonObject> links = first(sorted(s, l -> inPool(l) && poolTime(l) < after && poolTime(l) > newest,
                    Comparator.comparingLong(LinkRoutes::poolTime).reversed()), PAGE);
            for (List<JsonObject> part : List.of(links, recommends)) {
                for (JsonObject l : part) {
                    if (!sent.contains(l)) {
                        s.add("feed_sent", State.obj("viewer", viewer, "link_id", l.get("id").getAsInt()));
                    }
                }
            }
            return State.ok("links", views(s, links, me), "recommends", views(s, recommends, me));
        });
        server.route("api/recommend/setRead", req -> {
            JsonObject me = req.user();
            List<Integer> ids = new ArrayList<>();
            ids(req.param("ids"), ids);
            for (int id : ids) {
                if (me != null) {
                    setMark(server.state, "recommend_reads", me, id, true);
                }
            }
            return State.ok();
        });
        server.route("api/links/news/count.json", req -> newCount(server.state, req));
        server.route("api/links/userRecommend/news/count", req -> newCount(server.state, req));
        server.route("api/hot/range", req -> {
            long max = req.longParam("maxTime", Long.MAX_VALUE);
            long min = req.longParam("minTime", 0);
            List<JsonObject> links = sorted(server.state, l -> inPool(l) && poolTime(l) < max && poolTime(l) > min,
                    Comparator.comparingLong(LinkRoutes::poolTime).reversed());
            return State.ok("data", State.obj("links", views(server.state, links, req.user())));
        });
        server.route("api/links/userRecommend", req -> {
            long since = req.longParam("since_time", 0);
            long after = req.longParam("after_time", 0);
            List<JsonObject> links = first(sorted(server.state, l -> (since == 0 || time(l, "created_time") > since)
                            && (after == 0 || time(l, "created_time") < after),
                    Comparator.comparingLong((JsonObject l) -> time(l, "created_time")).reversed()), PAGE);
            return State.ok("links", views(server.state, links, req.user()));
        });
        server.route("r/top.json", req -> State.ok("links", views(server.state,
                first(sorted(server.state, l -> true, byUps(server.state)), req.intParam("limit", 10)), req.user())));
        server.route("api/hot-list", req -> rangeList(server.state, req, byUps(server.state)));
        server.route("api/coldest-list", req -> rangeList(server.state, req, byUps(server.state).reversed()));
        server.route("api/self-link-list", req -> rangeList(server.state, req, Comparator.comparingInt((JsonObject l) ->
                server.state.rows("saves", r -> r.get("link_id").getAsInt() == l.get("id").getAsInt()).size()).reversed()));
        server.route("api/new-cold-list", req -> State.ok("links", views(server.state,
                page(sorted(server.state, l -> true, byUps(server.state).reversed()), req.intParam("page", 1)), req.user())));
        // old lists: links older than a week, by ups (hot) or the other way (cold)
        server.route("api/old-hot-list", req -> oldList(server.state, req, byUps(server.state)));
        server.route("api/old-cold-list", req -> oldList(server.state, req, byUps(server.state).reversed()));
        server.route("api/category_news/list.json", req -> {
            String category = req.param("category");
            List<JsonObject> all = sorted(server.state, l -> str(l, "category").equals(category),
                    Comparator.comparingLong((JsonObject l) -> time(l, "created_time")).reversed());
            return State.ok("links", views(server.state, page(all, req.intParam("page", 1)), req.user()),
                    "pages", (all.size() + PAGE - 1) / PAGE);
        });
        server.route("user/link/history/list.json", req -> {
            JsonObject me = req.needUser();
            List<JsonObject> links = sorted(server.state, l -> mark(server.state, "link_reads", me, l.get("id").getAsInt()) != null,
                    Comparator.comparingLong((JsonObject l) -> mark(server.state, "link_reads", me, l.get("id").getAsInt()).get("time").getAsLong()).reversed());
            return State.ok("links", views(server.state, links, me));
        });
        // subject feeds: v2/<uri>.json (uri of a subject) by score, v2/<uri>/NEW.json by time
        server.route("v2/*", req -> {
            String uri = req.path.substring(3).replaceFirst("\\.json$", "").replaceFirst("/NEW$", "");
            JsonObject subject = server.state.find("subjects", "uri", uri);
            if (subject == null) {
                throw new AppServer.Fail(20004, "话题不存在");
            }
            int sid = subject.get("id").getAsInt();
            boolean byScore = req.params.containsKey("since_score") || req.params.containsKey("after_score");
            double sinceScore = Double.parseDouble(req.params.getOrDefault("since_score", "-1e18"));
            double afterScore = Double.parseDouble(req.params.getOrDefault("after_score", "1e18"));
            long since = req.longParam("since_time", 0);
            long after = req.longParam("after_time", 0);
            List<JsonObject> links = sorted(server.state, l -> l.get("subject_id").getAsInt() == sid
                            && (byScore ? score(l) > sinceScore && score(l) < afterScore
                            : (since == 0 || time(l, "created_time") > since) && (after == 0 || time(l, "created_time") < after)),
                    byScore ? Comparator.comparingDouble(LinkRoutes::score).reversed()
                            : Comparator.comparingLong((JsonObject l) -> time(l, "created_time")).reversed());
            return State.ok("links", views(server.state, first(links, req.intParam("count", 25)), req.user()));
        });
        server.route("links/show.json", req -> {
            JsonObject link = req.params.containsKey("id") ? link(server.state, req.intParam("id", 0))
                    : server.state.find("links", "url", req.param("url").replace(server.baseUrl(), "{base}"));
            if (link == null) {
                throw new AppServer.Fail(20003, "链接不存在");
            }
            JsonObject me = req.user();
            if (me != null) {
                JsonObject read = mark(server.state, "link_reads", me, link.get("id").getAsInt());
                if (read != null) {
                    read.addProperty("time", State.nowMicros());
                } else {
                    setMark(server.state, "link_reads", me, link.get("id").getAsInt(), true);
                }
            }
            return State.ok("link", linkView(server.state, link, me));
        });
        // related: the other links of the same subject, newest first
        server.route("link/relate", req -> {
            JsonObject link = link(server.state, req.intParam("linkId", 0));
            int id = link.get("id").getAsInt();
            List<JsonObject> related = sorted(server.state, l -> l.get("id").getAsInt() != id
                            && l.get("subject_id").getAsInt() == link.get("subject_id").getAsInt(),
                    Comparator.comparingLong((JsonObject l) -> time(l, "created_time")).reversed());
            return State.ok("link", views(server.state, first(related, PAGE), req.user()));
        });
        server.route("links/up.json", req -> up(server.state, req, true));
        server.route("links/removeup.json", req -> up(server.state, req, false));
        server.route("save/add.json", req -> save(server.state, req, true));
        server.route("save/del.json", req -> save(server.state, req, false));
        server.route("users/addSeeLater", req -> {
            JsonObject me = req.needUser();
            setMark(server.state, "see_later", me, link(server.state, req.intParam("linkId", 0)).get("id").getAsInt(), true);
            return State.ok("data", "已加入稍后阅读");
        });
        server.route("users/removeSeeLater", req -> {
            setMark(server.state, "see_later", req.needUser(), req.intParam("linkId", 0), false);
            return State.ok("data", "已移出稍后阅读");
        });
        // clears the caller's read-later list (or only linkIds, when sent)
        server.route("users/removeSeeLaterList", req -> {
            JsonObject me = req.needUser();
            List<Integer> ids = new ArrayList<>();
            boolean some = ids(req.param("linkIds"), ids) > 0;
            String jid = me.get("jid").getAsString();
            List<JsonObject> gone = server.state.rows("see_later", r -> r.get("jid").getAsString().equals(jid)
                    && (!some || ids.contains(r.get("link_id").getAsInt())));
            for (JsonObject r : gone) {
                server.state.table("see_later").remove(r);
            }
            return State.ok("data", "已清空稍后阅读");
        });
        server.route("users/seeLaterList", req -> {
            JsonObject me = req.needUser();
            String jid = me.get("jid").getAsString();
            List<JsonObject> rows = server.state.rows("see_later", r -> r.get("jid").getAsString().equals(jid));
            rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("time").getAsLong()).reversed());
            List<JsonObject> links = new ArrayList<>();
            for (JsonObject r : page(rows, req.intParam("page", 1))) {
                JsonObject l = server.state.find("links", "id", r.get("link_id").getAsInt());
                if (l != null) {
                    links.add(l);
                }
            }
            return State.ok("data", views(server.state, links, me));
        });
        server.route("link/vote", req -> {
            JsonObject me = req.needUser();
            int id = link(server.state, req.intParam("linkId", 0)).get("id").getAsInt();
            if (mark(server.state, "link_votes", me, id) != null) {
                throw new AppServer.Fail(20010, "已经投过票了");
            }
            setMark(server.state, "link_votes", me, id, true);
            mark(server.state, "link_votes", me, id).addProperty("itemIds", req.param("itemIds"));
            return State.ok();
        });
        // Statistics reported here are only acknowledged and then dropped; nothing is recorded, so
        // anything that depends on operation statistics reads nothing from this stub.
        server.route("api/link/operate/statistic.json", req -> State.ok());
        server.route("api/link/del/recommend.json", req -> {
            JsonObject me = req.needUser();
            setMark(server.state, "recommend_reads", me, req.intParam("link_id", 0), true);
            return State.ok("data", State.obj("info", "将减少此类推荐"));
        });
        server.route("api/comments/week/hot/list", req -> State.ok("data", views(server.state,
                first(sorted(server.state, l -> time(l, "created_time") > State.nowMicros() - 168 * HOUR,
                        Comparator.comparingInt((JsonObject l) -> commentCount(server.state, l)).reversed()), 20), req.user())));
        server.route("api/comments/week/*", req -> weekComments(server.state, req));

        server.route("subject/list.json", req -> State.ok("data", server.state.table("subjects")));
        // asked by the splash on each start only: the viewer's feed record begins anew, so the
        // first extra push of a new start fills the feed again
        server.route("subject/refresh/hints.json", req -> {
            String viewer = viewer(req);
            for (JsonObject r : server.state.rows("feed_sent", row -> row.get("viewer").getAsString().equals(viewer))) {
                server.state.table("feed_sent").remove(r);
            }
            JsonArray hints = new JsonArray();
            for (JsonObject h : server.state.rows("subject_hints", h -> true)) {
                hints.add(h.get("text"));
            }
            return State.ok("data", hints);
        });
        server.route("operation/list.json", req -> {
            String type = req.param("type");
            List<JsonObject> ops = server.state.rows("operations", o -> str(o, "type").equals(type));
            ops.sort(Comparator.comparingInt(o -> o.get("order").getAsInt()));
            return State.ok("data", State.array(ops));
        });
        server.route("category/menu.json", req -> State.ok("data", server.state.table("category_menu")));
        server.route("wallpaper/list.json", req -> State.ok("data", server.state.table("wallpapers")));
        // Wallpaper images are generated rather than stored: each path gets a 36×64 PNG filled
        // with a single colour taken from the path's hash, so the same path always returns the
        // same image.
        server.route("wallpaper/img/*", req -> new AppServer.Page(200, "image/png", png(req.path)));

        server.route("page/*", req -> {
            JsonObject link = link(server.state, Integer.parseInt(req.path.replaceAll("\\D", "")));
            return html(str(link, "title"), "<p>" + esc(str(link, "summary")) + "</p>" + esc(str(link, "body")));
        });
        server.route("link/shareLink.do", req -> {
            JsonObject link = link(server.state, req.intParam("link_id", 0));
            return html(str(link, "title"), "<p>" + esc(str(link, "summary")) + "</p><p>" + link.get("ups").getAsInt() + " 推荐</p>");
        });
        server.route("comments/share", req -> {
            JsonObject c = server.state.find("comments", "id", req.intParam("commentId", 0));
            if (c == null) {
                throw new AppServer.Fail(20005, "评论不存在");
            }
            JsonObject link = link(server.state, c.get("link_id").getAsInt());
            return html(str(link, "title"), "<blockquote>" + esc(str(c, "content")) + "</blockquote>");
        });
        server.route("topic/share", req -> {
            JsonObject sec = server.state.find("sections", "id", req.param("topicId"));
            if (sec == null) {
                throw new AppServer.Fail(20006, "圈子不存在");
            }
            return html(str(sec, "name"), "<p>" + esc(str(sec, "notice")) + "</p>");
        });
        server.route("invite", req -> html("邀请", "<p>邀请码 " + esc(req.param("code")) + "</p>"));
        // the captcha page: its button hands a ticket (kept in captcha_tickets) to the app's bridge
        server.route("captcha.html", req -> {
            // No challenge is posed: every load of the page mints a fresh ticket, and pressing the
            // button passes it to the app. A captcha, by contrast, issues its ticket only after
            // its check has been passed.
            String ticket = server.state.newCode("captcha");
            server.state.add("captcha_tickets", State.obj("ticket", ticket, "time", State.nowMicros()));
            return html("验证", "<button id=\"ok\" onclick=\"captcha.onVerified('" + ticket + "','" + req.param("captchaId")
                    + "')\">验证</button> <button onclick=\"captcha.onClose()\">关闭</button>");
        });
    }

    private static double score(JsonObject l) {
        try {
            return Double.parseDouble(str(l, "score"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int commentCount(State s, JsonObject l) {
        return CommentRoutes.liveComments(s, str(l, "id")).size();
    }

    /** Count of pool links newer than after_time. */
    private static JsonObject newCount(State s, AppServer.Req req) {
        long after = req.longParam("after_time", 0);
        return State.ok("data", s.rows("links", l -> inPool(l) && poolTime(l) > after).size());
    }

    private static JsonObject rangeList(State s, AppServer.Req req, Comparator<JsonObject> order) {
        long since = since(req);
        return State.ok("links", views(s, sorted(s, l -> time(l, "created_time") >= since, order), req.user()));
    }

    private static JsonObject oldList(State s, AppServer.Req req, Comparator<JsonObject> order) {
        long before = State.nowMicros() - 168 * HOUR;
        return State.ok("links", views(s, page(sorted(s, l -> time(l, "created_time") < before, order),
                req.intParam("page", 1)), req.user()));
    }

    /** The week's comments sorted by hot (ups+downs), dispute (downs), good (ups) or bad (downs - ups). */
    private static JsonObject weekComments(State s, AppServer.Req req) {
        String sort = req.path.replaceFirst("^api/comments/week/", "").replaceFirst("/list$", "");
        Comparator<JsonObject> order;
        switch (sort) {
            case "dispute":
                order = Comparator.comparingInt(c -> -Math.min(c.get("ups").getAsInt(), c.get("downs").getAsInt()));
                break;
            case "good":
                order = Comparator.comparingInt(c -> -c.get("ups").getAsInt());
                break;
            case "bad":
                order = Comparator.comparingInt(c -> c.get("ups").getAsInt() - c.get("downs").getAsInt());
                break;
            default:
                order = Comparator.comparingInt(c -> -(c.get("ups").getAsInt() + c.get("downs").getAsInt()));
        }
        long since = State.nowMicros() - 168 * HOUR;
        List<JsonObject> rows = s.rows("comments", c -> c.get("created_time").getAsLong() >= since);
        rows.sort(order);
        JsonArray out = new JsonArray();
        JsonObject me = req.user();
        for (JsonObject c : first(rows, 20)) {
            out.add(CommentRoutes.commentView(s, c, me));
        }
        return State.ok("data", out);
    }

    /** Up or remove-up; one's own link can't be upped. */
    private static JsonObject up(State s, AppServer.Req req, boolean on) {
        JsonObject me = req.needUser();
        JsonObject link = link(s, req.intParam("link_id", 0));
        if (on && str(link, "submitted_user_jid").equals(me.get("jid").getAsString())) {
            throw new AppServer.Fail(20007, "不能推荐自己发布的内容");
        }
        if (setMark(s, "ups", me, link.get("id").getAsInt(), on)) {
            link.addProperty("ups", link.get("ups").getAsInt() + (on ? 1 : -1));
        }
        return State.ok("link", linkView(s, link, me));
    }

    private static JsonObject save(State s, AppServer.Req req, boolean on) {
        JsonObject me = req.needUser();
        List<Integer> ids = new ArrayList<>();
        ids(req.param("ids"), ids);
        for (int id : ids) {
            setMark(s, "saves", me, link(s, id).get("id").getAsInt(), on);
        }
        return State.ok();
    }

    private static AppServer.Page html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new AppServer.Page(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small one-colour PNG whose colour follows the path (wallpaper images). */
    private static byte[] png(String path) throws java.io.IOException {
        BufferedImage img = new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode()).getRGB();
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
