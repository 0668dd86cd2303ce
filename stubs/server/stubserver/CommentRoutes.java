/*
 * Part of the server stand-in (see AppServer): comments (the tree and its batches, posting, votes,
 * saving, the top list) and uploads (upload.json stores a file, uploads/* serves it back). Deleting
 * is SectionRoutes' section/comment/del. Comment rows: id, link_id, parent_id (0 top level), content,
 * pictureUrl, user_jid, created_time, ups, downs. Tables: commentVotes {jid, commentId, vote},
 * commentSaves {id, jid, comment_id} (read by UserRoutes' saved comments).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers each comment and upload path with a handler that reads and changes the shared State
 * tables. A comment is live only while every ancestor up its parent_id chain still exists, and
 * tree, batch, create, vote and top skip or reject comments that are not. Views add the score (ups
 * minus downs), the author, link fields and the viewer's vote and saved flag. Creating a comment
 * recounts the link's live comments, and one vote row per user and comment allows a single vote,
 * cancelled only with the same value. Uploads are kept in memory, named by their count and a hex
 * nanoTime, with a "{base}" URL that the server fills in.
 */
class CommentRoutes implements AppServer.Routes {
    @Override
    public void register(AppServer server) {
        server.route("comments_tree.json", req -> tree(server.state, req));
        server.route("comments/batch.json", req -> batch(server.state, req));
        server.route("comments/create.json", req -> create(server.state, req));
        server.route("comments/vote.json", req -> vote(server.state, req, false));
        server.route("api/comments/cancel/vote.json", req -> vote(server.state, req, true));
        server.route("api/comments/self/add.json", req -> self(server.state, req, true));
        server.route("api/comments/self/del.json", req -> self(server.state, req, false));
        server.route("comments/top.json", req -> top(server.state, req));
        server.route("upload.json", req -> upload(server.state, req));
        server.route("uploads/*", req -> served(server.state, req));
    }

    /** A comment as the app's Comment entity reads it, seen by viewer (may be null). */
    static JsonObject commentView(State state, JsonObject c, JsonObject viewer) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "content", "created_time", "ups", "downs", "pictureUrl", "operateTime", "operatorName"}) {
            if (c.has(k)) {
                v.add(k, c.get(k));
            }
        }
        int ups = intOf(c, "ups");
        int downs = intOf(c, "downs");
        v.addProperty("score", ups - downs);
        JsonObject author = state.find("users", "jid", str(c, "user_jid"));
        if (author != null) {
            v.add("user", UserRoutes.publicUser(state, author, viewer));
        }
        JsonObject link = state.find("links", "id", str(c, "link_id"));
        if (link != null) {
            v.addProperty("link_title", str(link, "title"));
            v.addProperty("link_image_url", str(link, "img_url"));
            v.addProperty("link_subject_id", intOf(link, "subject_id"));
        }
        int vote = 0;
        boolean saved = false;
        if (viewer != null) {
            String jid = str(viewer, "jid");
            for (JsonObject r : state.rows("commentVotes", r -> str(r, "jid").equals(jid) && str(r, "commentId").equals(str(c, "id")))) {
                vote = intOf(r, "vote");
            }
            saved = !state.rows("commentSaves", r -> str(r, "jid").equals(jid) && str(r, "comment_id").equals(str(c, "id"))).isEmpty();
        }
        v.addProperty("is_vote", vote);
        v.addProperty("selfStatus", saved);
        return v;
    }

    /** The live comments of a link: those not under a deleted one. */
    static List<JsonObject> liveComments(State state, String linkId) {
        List<JsonObject> all = state.rows("comments", c -> str(c, "link_id").equals(linkId));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : all) {
            if (isLive(state, c)) {
                out.add(c);
            }
        }
        return out;
    }

    private static boolean isLive(State state, JsonObject c) {
        for (JsonObject at = c; ; ) {
            long parent = at.has("parent_id") ? at.get("parent_id").getAsLong() : 0;
            if (parent <= 0) {
                return true;
            }
            at = state.find("comments", "id", parent);
            if (at == null) {
                return false;
            }
        }
    }

    /** comments_tree.json: ids of a link's comments with each one's depth, children, score and time. */
    private static Object tree(State state, AppServer.Req req) {
        JsonObject link = state.find("links", "id", req.param("link_id"));
        if (link == null) {
            throw new AppServer.Fail(404, "链接不存在");
        }
        List<JsonObject> comments = liveComments(state, str(link, "id"));
        JsonArray ids = new JsonArray();
        JsonObject depthMap = new JsonObject();
        JsonObject treeMap = new JsonObject();
        JsonObject scores = new JsonObject();
        JsonObject timeMap = new JsonObject();
        for (JsonObject c : comments) {
            String id = str(c, "id");
            ids.add(c.get("id").getAsLong());
            int depth = 0;
            for (JsonObject at = c; at.has("parent_id") && at.get("parent_id").getAsLong() > 0; depth++) {
                at = state.find("comments", "id", at.get("parent_id").getAsLong());
            }
            depthMap.addProperty(id, depth);
            scores.addProperty(id, intOf(c, "ups") - intOf(c, "downs"));
            timeMap.addProperty(id, c.get("created_time").getAsLong());
            String parent = str(c, "parent_id");
            if (depth > 0) {
                if (!treeMap.has(parent)) {
                    treeMap.add(parent, new JsonArray());
                }
                treeMap.getAsJsonArray(parent).add(c.get("id").getAsLong());
            }
        }
        return State.ok("comments", State.obj("ids", ids, "depthMap", depthMap, "treeMap", treeMap,
                "scores", scores, "timeMap", timeMap));
    }

    /** comments/batch.json: the comments whose ids are listed, in that order. */
    private static Object batch(State state, AppServer.Req req) {
        JsonObject viewer = req.user();
        JsonArray array = new JsonArray();
        for (String id : req.param("ids").split(",")) {
            JsonObject c = id.trim().isEmpty() ? null : state.find("comments", "id", id.trim());
            if (c != null && isLive(state, c)) {
                array.add(commentView(state, c, viewer));
            }
        }
        return State.ok("array", array);
    }

    /** comments/create.json: a comment or a reply on a link; a user's commentLimit caps each day. */
    private static Object create(State state, AppServer.Req req) {
        JsonObject user = req.needUser();
        JsonObject link = state.find("links", "id", req.param("id"));
        if (link == null) {
            throw new AppServer.Fail(404, "链接不存在");
        }
        String content = req.param("content").trim();
        String picture = req.param("pictureUrl");
        if (content.isEmpty() && picture.isEmpty()) {
            throw new AppServer.Fail(400, "评论内容不能为空");
        }
        long parentId = req.longParam("parent_id", 0);
        if (parentId > 0) {
            JsonObject parent = state.find("comments", "id", parentId);
            if (parent == null || !str(parent, "link_id").equals(str(link, "id")) || !isLive(state, parent)) {
                throw new AppServer.Fail(404, "评论不存在");
            }
        }
        int limit = intOf(user, "commentLimit");
        if (limit > 0) {
            long dayStart = (System.currentTimeMillis() / 86_400_000L) * 86_400_000L * 1000L;
            int today = state.rows("comments", c -> str(c, "user_jid").equals(str(user, "jid"))
                    && c.get("created_time").getAsLong() >= dayStart).size();
            if (today >= limit) {
                throw new AppServer.Fail(30002, "今日评论数已达上限");
            }
        }
        JsonObject c = state.add("comments", State.obj("id", state.nextId("comments", "id"), "link_id", link.get("id").getAsLong(),
                "parent_id", parentId, "content", content, "user_jid", str(user, "jid"),
                "created_time", State.nowMicros(), "ups", 0, "downs", 0));
        if (!picture.isEmpty()) {
            c.addProperty("pictureUrl", picture);
        }
        link.addProperty("comments_count", liveComments(state, str(link, "id")).size());
        return State.ok("comment", commentView(state, c, user));
    }

    /** comments/vote.json (vote 1 up, -1 down) and api/comments/cancel/vote.json. */
    private static Object vote(State state, AppServer.Req req, boolean cancel) {
        JsonObject user = req.needUser();
        JsonObject c = state.find("comments", "id", req.param("id"));
        if (c == null || !isLive(state, c)) {
            throw new AppServer.Fail(404, "评论不存在");
        }
        int vote = req.intParam("vote", 0);
        if (vote != 1 && vote != -1) {
            throw new AppServer.Fail(400, "vote must be 1 or -1");
        }
        String jid = str(user, "jid");
        List<JsonObject> mine = state.rows("commentVotes", r -> str(r, "jid").equals(jid) && str(r, "commentId").equals(str(c, "id")));
        String key = vote == 1 ? "ups" : "downs";
        if (cancel) {
            if (mine.isEmpty() || intOf(mine.get(0), "vote") != vote) {
                throw new AppServer.Fail(400, "没有投过票");
            }
            state.table("commentVotes").remove(mine.get(0));
            c.addProperty(key, Math.max(0, intOf(c, key) - 1));
        } else {
            if (!mine.isEmpty()) {
                throw new AppServer.Fail(400, "已经投过票了");
            }
            state.add("commentVotes", State.obj("jid", jid, "commentId", c.get("id").getAsLong(), "vote", vote));
            c.addProperty(key, intOf(c, key) + 1);
        }
        return State.ok("ups", intOf(c, "ups"), "downs", intOf(c, "downs"));
    }

    /** api/comments/self/add.json and del.json: the caller keeps (or stops keeping) a comment. */
    private static Object self(State state, AppServer.Req req, boolean add) {
        JsonObject user = req.needUser();
        JsonObject c = state.find("comments", "id", req.param("commentId"));
        if (c == null) {
            throw new AppServer.Fail(404, "评论不存在");
        }
        String jid = str(user, "jid");
        List<JsonObject> mine = state.rows("commentSaves", r -> str(r, "jid").equals(jid) && str(r, "comment_id").equals(str(c, "id")));
        if (add && mine.isEmpty()) {
            state.add("commentSaves", State.obj("id", state.nextId("commentSaves", "id"), "jid", jid,
                    "comment_id", c.get("id").getAsLong(), "time", State.nowMicros()));
        } else if (!add) {
            for (JsonObject r : mine) {
                state.table("commentSaves").remove(r);
            }
        }
        return State.ok("msg", add ? "已私藏" : "已取消私藏");
    }

    /** comments/top.json: the most up-voted comments. */
    private static Object top(State state, AppServer.Req req) {
        JsonObject viewer = req.user();
        List<JsonObject> all = state.rows("comments", c -> isLive(state, c));
        all.sort(Comparator.comparingInt((JsonObject c) -> intOf(c, "ups")).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject c : all.subList(0, Math.min(20, all.size()))) {
            JsonObject link = state.find("links", "id", str(c, "link_id"));
            JsonObject author = state.find("users", "jid", str(c, "user_jid"));
            data.add(State.obj("id", c.get("id"), "linkId", c.get("link_id"), "linkTitle", link == null ? "" : str(link, "title"),
                    "content", str(c, "content"), "nick", author == null ? "" : str(author, "nick"),
                    "imgUrl", author == null ? "" : str(author, "img_url"), "createTime", c.get("created_time"),
                    "voteCount", intOf(c, "ups"), "voteState", commentView(state, c, viewer).get("is_vote")));
        }
        return State.ok("data", data);
    }

    /** upload.json: stores the file part and answers its URL under uploads/. */
    private static Object upload(State state, AppServer.Req req) {
        byte[] file = req.files.get("file");
        if (file == null || file.length == 0) {
            throw new AppServer.Fail(400, "没有上传文件");
        }
        String name = req.fileNames.get("file");
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? ".jpg" : name.substring(dot).toLowerCase();
        String path = "uploads/" + (state.uploads.size() + 1) + "-" + Long.toHexString(System.nanoTime()) + ext;
        state.uploads.put(path, file);
        return State.ok("data", State.array(List.of(State.obj("imgUrl", "{base}" + path))));
    }

    /** uploads/*: a stored upload, with a type taken from its name. */
    private static Object served(State state, AppServer.Req req) {
        byte[] body = state.uploads.get(req.path);
        if (body == null) {
            return new AppServer.Page(404, "text/plain", "no such upload".getBytes(StandardCharsets.UTF_8));
        }
        String p = req.path.toLowerCase();
        String type = p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif" : p.endsWith(".webp") ? "image/webp"
                : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new AppServer.Page(200, type, body);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int intOf(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
