// Stand-in for the app's remote servers (test/dev only): comments on show videos (paged by
// nextId), posting a comment (a reply at another member makes that member an unread message),
// the Qiniu upload token and the upload host that stores files.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static stub.server.StubServer.*;

/**
 * Serves comments from the shared "comments" list: listing filters by show video, keeps ids at or
 * below nextId, sorts by id descending, and returns one page plus the id that begins the next,
 * each entry a copy with a relative "timeAgo". Posting requires a known member and either text or
 * an imageUrl, assigns the next commentId, and, when the reply targets a different member, adds a
 * type-1 entry to "messages" for that member. The token route records a random token with a
 * deadline an hour ahead in "qiniuTokens"; the upload route, answered only when the request host
 * is UPLOAD_HOST, accepts a file under an unexpired token and stores it base64-encoded in
 * "uploads" under a key that must start with "files/", which the file route and uploaded() read.
 */
public final class CommentRoutes {
    public static final String UPLOAD_HOST = "upload.files.example";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long TOKEN_SECONDS = 3600;

    private CommentRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/show_videos/comments", CommentRoutes::comments);
        route("POST", "/api/v1/show_videos/comment", CommentRoutes::comment);
        route("GET", "/api/v1/member_info/qiniu_token", CommentRoutes::qiniuToken);
        route("POST", "/", CommentRoutes::upload);
        route("GET", "/files/*", CommentRoutes::file);
    }

    /** Newest first; nextId 0 starts at the newest, else at that comment id. Answers the id that starts the next page (0: none). */
    private static Object comments(Req r) {
        if (!r.has("showVideoId")) return fail("1001", "showVideoId missing");
        long from = Long.parseLong(r.param("nextId", "0"));
        int perPage = Math.max(1, r.intParam("perPage", 10));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : filter(list("comments"), "showVideoId", r.param("showVideoId"))) {
            if (from <= 0 || id(e.getAsJsonObject()) <= from) all.add(e.getAsJsonObject());
        }
        all.sort((a, b) -> Long.compare(id(b), id(a)));
        JsonArray page = new JsonArray();
        for (int i = 0; i < all.size() && i < perPage; i++) page.add(withTimeAgo(all.get(i)));
        JsonObject o = new JsonObject();
        o.add("commentsList", page);
        o.addProperty("nextId", all.size() > perPage ? str(all.get(perPage), "commentId") : "0");
        return ok(o);
    }

    /** Stores a comment of a member (text and/or one picture URL, maybe a reply to another member). */
    private static Object comment(Req r) {
        JsonObject member = find(list("members"), "memberId", r.param("memberId"));
        if (member == null) return fail("1002", "please log in");
        if (!r.has("showVideoId")) return fail("1001", "showVideoId missing");
        if (r.param("content", "").trim().isEmpty() && !r.has("imageUrl")) return fail("1001", "content missing");
        JsonArray comments = list("comments");
        JsonObject c = new JsonObject();
        c.addProperty("commentId", nextId(comments, "commentId"));
        c.addProperty("showVideoId", r.param("showVideoId"));
        c.addProperty("memberId", str(member, "memberId"));
        c.addProperty("memberNickname", str(member, "nickname"));
        c.addProperty("memberImage", str(member, "memberImage").isEmpty() ? str(member, "memberImg") : str(member, "memberImage"));
        c.addProperty("content", r.param("content", ""));
        c.addProperty("commentTime", new SimpleDateFormat(TIME, Locale.ROOT).format(new Date()));
        if (r.has("atMemberId")) {
            c.addProperty("atMemberId", r.param("atMemberId"));
            c.addProperty("atMemberNickname", nickname(r.param("atMemberId")));
        }
        JsonArray images = new JsonArray();
        if (r.has("imageUrl")) images.add(r.param("imageUrl"));
        c.add("commentImages", images);
        comments.add(c);
        if (r.has("atMemberId") && !r.param("atMemberId").equals(str(member, "memberId"))) message(c);
        JsonObject o = new JsonObject();
        o.addProperty("commentId", str(c, "commentId"));
        o.addProperty("timeAgo", timeAgo(str(c, "commentTime")));
        return ok(o);
    }

    /** A new message (read by SettingsRoutes) for the member a reply is at: the replier and the reply. */
    private static void message(JsonObject c) {
        JsonArray messages = list("messages");
        JsonObject m = new JsonObject();
        m.addProperty("messageId", nextId(messages, "messageId"));
        m.addProperty("toMemberId", str(c, "atMemberId"));
        m.addProperty("type", 1);
        for (String field : new String[] {"memberId", "memberNickname", "memberImage", "commentId", "commentImages", "content", "showVideoId"}) m.add(field, c.get(field));
        m.addProperty("messageTime", str(c, "commentTime"));
        messages.add(m);
    }

    private static Object qiniuToken(Req r) {
        if (find(list("members"), "memberId", r.param("memberId")) == null) return fail("1002", "please log in");
        String token = UUID.randomUUID().toString();
        long deadline = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        map("qiniuTokens").addProperty(token, deadline);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("deadline", deadline);
        o.addProperty("accessDomain", "http://" + UPLOAD_HOST);
        return ok(o);
    }

    /** The upload host: a multipart form with token, optional key and file; answers {"key":…} (no envelope). */
    private static Object upload(Req r) {
        if (!UPLOAD_HOST.equals(r.host())) return null;
        JsonElement deadline = map("qiniuTokens").get(r.param("token", ""));
        if (deadline == null || deadline.getAsLong() < System.currentTimeMillis() / 1000) {
            return Reply.json(401, error("bad token"));
        }
        Req.Upload file = r.file("file");
        if (file == null) return Reply.json(400, error("file missing"));
        JsonObject uploads = map("uploads");
        String key = r.param("key", "files/" + (uploads.size() + 1) + extension(file.filename));
        if (!key.startsWith("files/")) return Reply.json(400, error("bad key"));
        JsonObject stored = new JsonObject();
        stored.addProperty("contentType", file.contentType);
        stored.addProperty("data", Base64.getEncoder().encodeToString(file.data));
        uploads.add(key, stored);
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        return Reply.json(o);
    }

    /** A stored upload, on the upload host. */
    private static Object file(Req r) {
        JsonObject stored = map("uploads").getAsJsonObject(r.path().substring(1));
        if (!UPLOAD_HOST.equals(r.host()) || stored == null) return null;
        return Reply.bytes(200, str(stored, "contentType"), Base64.getDecoder().decode(str(stored, "data")));
    }

    /** The bytes stored under an upload key, or null. */
    public static byte[] uploaded(String key) {
        synchronized (LOCK) {
            JsonObject stored = map("uploads").getAsJsonObject(key);
            return stored == null ? null : Base64.getDecoder().decode(str(stored, "data"));
        }
    }

    private static String nickname(String memberId) {
        JsonObject m = find(list("members"), "memberId", memberId);
        if (m != null) return str(m, "nickname");
        m = find(list("comments"), "memberId", memberId);
        return m == null ? "" : str(m, "memberNickname");
    }

    private static JsonObject withTimeAgo(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("timeAgo", timeAgo(str(c, "commentTime")));
        return o;
    }

    static String timeAgo(String time) {
        long minutes;
        try {
            minutes = (System.currentTimeMillis() - new SimpleDateFormat(TIME, Locale.ROOT).parse(time).getTime()) / 60000;
        } catch (ParseException e) {
            return "";
        }
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 24 * 60) return minutes / 60 + "小时前";
        return minutes / (24 * 60) + "天前";
    }

    private static long id(JsonObject c) {
        return Long.parseLong(str(c, "commentId"));
    }

    private static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
