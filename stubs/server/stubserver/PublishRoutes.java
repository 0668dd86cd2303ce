/*
 * Part of the server stand-in (see AppServer): publishing links (r/news|pic|scoff/create.json, the
 * title of a URL), feedback (feedback/slot.json from the feedbackSlots table of seed-posts.json,
 * feedback/v3.json), reports (report/content.json) and short share URLs (api/v3/share/shortUrl,
 * served back under s/*). Records go to the tables feedbacks, reports and shortUrls.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.CommentRoutes.str;

class PublishRoutes implements AppServer.Routes {
    @Override
    public void register(AppServer server) {
        server.route("r/news/create.json", req -> publish(server.state, req, "news"));
        server.route("r/scoff/create.json", req -> publish(server.state, req, "scoff"));
        server.route("r/pic/create.json", req -> publish(server.state, req, "pic"));
        server.route("r/link_title.json", req -> linkTitle(server.state, req));
        server.route("feedback/slot.json", req -> State.ok("data", server.state.table("feedbackSlots")));
        server.route("feedback/v3.json", req -> feedback(server.state, req));
        server.route("report/content.json", req -> report(server.state, req));
        server.route("api/v3/share/shortUrl", req -> shortUrl(server.state, req));
        server.route("s/*", req -> expand(server.state, req));
    }

    /** A new link of the caller: news (a web page), scoff (text) or pic (uploaded pictures). */
    private static Object publish(State state, AppServer.Req req, String kind) {
        JsonObject user = req.needUser();
        String title = req.param("title").trim();
        String url = req.param("url").trim();
        if (kind.equals("news") && url.isEmpty()) {
            throw new AppServer.Fail(400, "链接地址不能为空");
        }
        if (kind.equals("scoff") && title.isEmpty()) {
            throw new AppServer.Fail(400, "标题不能为空");
        }
        JsonArray imgs = new JsonArray();
        for (String img : req.param("multigraphImgs").split(",")) {
            if (!img.trim().isEmpty()) {
                imgs.add(img.trim());
            }
        }
        if (kind.equals("pic") && imgs.size() == 0) {
            throw new AppServer.Fail(400, "请选择图片");
        }
        long id = state.nextId("links", "id");
        JsonObject link = State.obj("id", id, "title", title.isEmpty() ? url : title, "url", url,
                "domain", url.isEmpty() ? "" : host(url), "summary", req.param("content"),
                "img_url", kind.equals("pic") ? imgs.get(0).getAsString() : req.param("img_url"),
                "subject_id", req.intParam("id", 0), "sectionId", 0, "submitted_user_jid", str(user, "jid"),
                "created_time", State.nowMicros(), "ups", 0, "downs", 0, "comments_count", 0,
                "showType", kind.equals("pic") ? 1 : 0, "score", "0");
        if (kind.equals("pic")) {
            JsonArray descs = new JsonArray();
            String[] sent = req.param("imgDescs").split(",", -1);
            for (int i = 0; i < imgs.size(); i++) {
                descs.add(i < sent.length ? base64Text(sent[i]) : "");
            }
            link.add("multigraphList", imgs);
            link.add("multigraphDescList", descs);
            link.addProperty("multigraph", imgs.size() > 1);
        }
        String topicId = req.param("topicId");
        if (!topicId.isEmpty()) {
            JsonObject section = state.find("sections", "id", topicId);
            if (section == null) {
                throw new AppServer.Fail(404, "话题不存在");
            }
            link.addProperty("topicId", topicId);
            link.addProperty("sectionId", section.get("id").getAsLong());
        }
        state.add("links", link);
        JsonObject reply = LinkRoutes.linkView(state, link, user);
        reply.addProperty("code", 1);
        return reply;
    }

    /** r/link_title.json: the title of a URL (a known link's, else the page's own &lt;title&gt;). */
    private static Object linkTitle(State state, AppServer.Req req) {
        req.needUser();
        String url = req.param("url").trim();
        if (url.isEmpty()) {
            throw new AppServer.Fail(400, "链接地址不能为空");
        }
        String title = null;
        for (JsonObject l : state.rows("links", l -> str(l, "url").replace("{base}", state.baseUrl()).equals(url))) {
            title = str(l, "title");
        }
        if (title == null) {
            title = pageTitle(url);
        }
        if (title == null) {
            throw new AppServer.Fail(404, "无法打开这个链接");
        }
        return State.ok("url", url, "title", title, "domain", host(url), "allowEditTitle", 1);
    }

    private static String pageTitle(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                Matcher m = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(new String(AppServer.readAll(in), StandardCharsets.UTF_8));
                return m.find() ? m.group(1).trim() : host(url);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** feedback/v3.json: some text (the type is optional: the network test sends none); a caller who is not logged in leaves an e-mail. */
    private static Object feedback(State state, AppServer.Req req) {
        JsonObject user = req.user();
        if (req.param("content").trim().isEmpty()) {
            throw new AppServer.Fail(400, "反馈内容不能为空");
        }
        if (user == null && req.param("email").trim().isEmpty()) {
            throw new AppServer.Fail(400, "请填写邮箱");
        }
        JsonObject row = State.obj("id", state.nextId("feedbacks", "id"), "jid", user == null ? "" : str(user, "jid"),
                "createTime", State.nowMicros());
        for (String k : new String[]{"type", "content", "email", "imageUrl", "title", "linkUrl", "device", "appVersion"}) {
            row.addProperty(k, req.param(k));
        }
        state.add("feedbacks", row);
        return State.ok("info", "感谢您的反馈");
    }

    /** report/content.json: a report of a comment (4), a link (5), publish feedback (6) or a user. */
    private static Object report(State state, AppServer.Req req) {
        JsonObject user = req.user();
        if (user == null && req.param("email").trim().isEmpty()) {
            throw new AppServer.Fail(AppServer.NOT_LOGGED_IN, "请先登录");
        }
        if (req.param("reason").trim().isEmpty()) {
            throw new AppServer.Fail(400, "请填写举报原因");
        }
        // The app sends -1 for the id it has not got.
        if (req.longParam("commentId", 0) > 0 && state.find("comments", "id", req.param("commentId")) == null
                || req.longParam("linkId", 0) > 0 && state.find("links", "id", req.param("linkId")) == null
                || !req.param("jid").isEmpty() && state.find("users", "jid", req.param("jid")) == null) {
            throw new AppServer.Fail(404, "举报的内容不存在");
        }
        JsonObject row = State.obj("id", state.nextId("reports", "id"), "reporter", user == null ? "" : str(user, "jid"),
                "createTime", State.nowMicros());
        for (String k : new String[]{"type", "reason", "commentId", "linkId", "jid", "email"}) {
            row.addProperty(k, req.param(k));
        }
        state.add("reports", row);
        return State.ok("info", "举报成功");
    }

    /** api/v3/share/shortUrl: a short URL under s/ that leads to the given one. */
    private static Object shortUrl(State state, AppServer.Req req) {
        String url = req.param("url").trim();
        if (url.isEmpty()) {
            throw new AppServer.Fail(400, "url is empty");
        }
        JsonObject row = state.find("shortUrls", "url", url);
        if (row == null) {
            row = state.add("shortUrls", State.obj("code", Long.toString(state.nextId("shortUrls", "id"), 36), "url", url,
                    "id", state.nextId("shortUrls", "id")));
        }
        return State.ok("data", "{base}s/" + str(row, "code"));
    }

    private static Object expand(State state, AppServer.Req req) {
        JsonObject row = state.find("shortUrls", "code", req.path.substring(2));
        if (row == null) {
            return new AppServer.Page(404, "text/plain", "no such short url".getBytes(StandardCharsets.UTF_8));
        }
        String to = str(row, "url").replace("\"", "&quot;");
        return new AppServer.Page(200, "text/html; charset=utf-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0; url="
                + to + "\"></head><body><a href=\"" + to + "\">" + to + "</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String host(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    /** The picture descriptions come Base64-encoded; one that isn't stays as sent. */
    private static String base64Text(String s) {
        try {
            return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
