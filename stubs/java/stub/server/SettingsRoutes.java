// Stand-in for the app's remote servers (test/dev only): a member's favourites list (the favourites
// of ShowVideoRoutes, kept in "favorites"), messages (replies to the member's comments, kept in
// "messages") and their read state ("messageReads"), nickname update, phone binding.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stub.server.StubServer.*;

public final class SettingsRoutes {

    private SettingsRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/show_videos/favorites", SettingsRoutes::favorites);
        route("GET", "/api/v1/show_videos/messages", SettingsRoutes::messages);
        route("POST", "/api/v1/show_videos/read_messages", SettingsRoutes::readMessages);
        route("POST", "/api/v1/member_info/update_member_info", SettingsRoutes::updateMemberInfo);
        route("POST", "/api/v1/member_info/bind_phone", SettingsRoutes::bindPhone);
    }

    /** Newest first, perPage from nextId (0: the newest) on; answers the id that starts the next page (0: none). */
    private static JsonArray page(Req r, List<JsonObject> items, String idField, JsonObject answer) {
        long from = Long.parseLong(r.param("nextId", "0"));
        int perPage = Math.max(1, r.intParam("perPage", 10));
        List<JsonObject> left = new ArrayList<>();
        for (JsonObject o : items) {
            if (from <= 0 || id(o, idField) <= from) left.add(o);
        }
        left.sort((a, b) -> Long.compare(id(b, idField), id(a, idField)));
        JsonArray page = new JsonArray();
        for (int i = 0; i < left.size() && i < perPage; i++) page.add(left.get(i));
        answer.addProperty("nextId", left.size() > perPage ? str(left.get(perPage), idField) : "0");
        return page;
    }

    private static long id(JsonObject o, String field) {
        return Long.parseLong(str(o, field));
    }

    private static JsonObject video(String showVideoId) {
        return find(list("showVideos"), "showVideoId", showVideoId);
    }

    private static Object favorites(Req r) {
        if (find(list("members"), "memberId", r.param("memberId")) == null) return fail("1002", "please log in");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : filter(list("favorites"), "memberId", r.param("memberId"))) {
            JsonObject f = e.getAsJsonObject(), v = video(str(f, "showVideoId"));
            if (v == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("favoriteId", str(f, "favoriteId"));
            for (String field : new String[] {"showVideoId", "name", "coverImage", "playTime", "visitCount"}) o.add(field, v.get(field));
            items.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("favoriteList", page(r, items, "favoriteId", o));
        return ok(o);
    }

    /** The member's messages (replies to the member's comments) with the video's name. */
    private static List<JsonObject> messagesOf(String memberId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : filter(list("messages"), "toMemberId", memberId)) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.remove("toMemberId");
            m.addProperty("showVideoName", str(video(str(m, "showVideoId")), "name"));
            items.add(m);
        }
        return items;
    }

    private static Object messages(Req r) {
        if (find(list("members"), "memberId", r.param("memberId")) == null) return fail("1002", "please log in");
        JsonObject o = new JsonObject();
        o.add("message", page(r, messagesOf(r.param("memberId")), "messageId", o));
        return ok(o);
    }

    /** Marks every message of the member read. */
    private static Object readMessages(Req r) {
        if (find(list("members"), "memberId", r.param("memberId")) == null) return fail("1002", "please log in");
        long last = 0;
        for (JsonObject m : messagesOf(r.param("memberId"))) last = Math.max(last, id(m, "messageId"));
        map("messageReads").addProperty(r.param("memberId"), last);
        return ok(null);
    }

    /** How many messages of the member came after the last read. */
    public static int unread(String memberId) {
        synchronized (LOCK) {
            JsonElement read = map("messageReads").get(memberId);
            int n = 0;
            for (JsonObject m : messagesOf(memberId)) n += read == null || id(m, "messageId") > read.getAsLong() ? 1 : 0;
            return n;
        }
    }

    private static Object updateMemberInfo(Req r) {
        JsonObject m = find(list("members"), "memberId", r.param("memberId"));
        if (m == null) return fail("2005", "No such member");
        if (r.param("nickname") != null && r.param("nickname").trim().isEmpty()) return fail("1001", "nickname missing");
        if (r.has("nickname")) m.addProperty("nickname", r.param("nickname"));
        if (r.has("birthday")) m.addProperty("birthday", r.param("birthday"));
        return ok(MemberRoutes.view(m));
    }

    /** Binds the phone; the SMS code is not checked (any non-empty code). A password given becomes the member's. */
    private static Object bindPhone(Req r) {
        if (!r.secure()) return fail("1002", "https only");
        JsonObject m = find(list("members"), "memberId", r.param("memberId"));
        if (m == null) return fail("2005", "No such member");
        if (!r.has("phone")) return fail("1001", "phone missing");
        if (!r.has("vc")) return fail("1001", "code missing");
        m.addProperty("phone", r.param("phone"));
        if (r.has("password")) m.addProperty("password", r.param("password"));
        return ok(MemberRoutes.view(m));
    }
}
