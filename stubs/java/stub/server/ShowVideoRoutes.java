// Stand-in for the app's remote servers (test/dev only): show video (art attack) detail with the
// member's favourite and the counts, favourite / cancel favourite, the share count, and the
// playlists, share and product pages the detail names. Videos in "showVideos", favourites in
// "favorites".
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import static stub.server.StubServer.*;

public final class ShowVideoRoutes {
    private static final String[] SHORT = {"showVideoId", "name", "coverImage", "videoURL", "shareURL", "playTime", "isNew", "visitCount"};

    private ShowVideoRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/show_videos/detail", ShowVideoRoutes::detail);
        route("POST", "/api/v1/show_videos/favorite", ShowVideoRoutes::favorite);
        route("POST", "/api/v1/show_videos/cancel_favorite", ShowVideoRoutes::cancelFavorite);
        route("GET", "/api/v1/show_videos/share", ShowVideoRoutes::share);
        route("GET", "/show_videos/share/*", r -> page(r, ""));
        route("GET", "/show_videos/products/*", r -> page(r, "Craft kit: "));
        route("GET", "/show_videos/videos/*", ShowVideoRoutes::playlist);
    }

    /** A video as a list item (the fields of ShowVideo). */
    private static JsonObject item(JsonObject v) {
        JsonObject o = new JsonObject();
        for (String f : SHORT) o.add(f, v.get(f));
        return o;
    }

    private static JsonObject favoriteOf(String memberId, String showVideoId) {
        for (JsonElement e : filter(list("favorites"), "memberId", memberId)) {
            if (showVideoId.equals(str(e.getAsJsonObject(), "showVideoId"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static Object detail(Req r) {
        String id = r.param("showVideoId", "");
        JsonObject v = find(list("showVideos"), "showVideoId", id);
        if (v == null) return fail("1002", "show video not found");
        JsonObject d = v.deepCopy();
        d.remove("relatedIds");
        JsonObject fav = favoriteOf(r.param("memberId", ""), id);
        d.addProperty("isFavorited", fav == null ? 0 : 1);
        d.addProperty("favoriteId", fav == null ? "0" : str(fav, "favoriteId"));
        d.addProperty("favoriteCount", filter(list("favorites"), "showVideoId", id).size());
        d.addProperty("commentCount", filter(list("comments"), "showVideoId", id).size());
        JsonArray related = new JsonArray();
        for (JsonElement rid : v.getAsJsonArray("relatedIds")) {
            JsonObject o = find(list("showVideos"), "showVideoId", rid.getAsString());
            if (o != null) related.add(item(o));
        }
        d.add("relatedVideos", related);
        return ok(d);
    }

    /** Adds the video to the member's favourites (once) and answers its favoriteId. */
    private static Object favorite(Req r) {
        String memberId = r.param("memberId", "");
        if (find(list("members"), "memberId", memberId) == null) return fail("1002", "please log in");
        String id = r.param("showVideoId", "");
        if (find(list("showVideos"), "showVideoId", id) == null) return fail("1002", "show video not found");
        JsonObject fav = favoriteOf(memberId, id);
        if (fav == null) {
            fav = new JsonObject();
            fav.addProperty("favoriteId", nextId(list("favorites"), "favoriteId"));
            fav.addProperty("memberId", memberId);
            fav.addProperty("showVideoId", id);
            list("favorites").add(fav);
        }
        JsonObject o = new JsonObject();
        o.addProperty("favoriteId", str(fav, "favoriteId"));
        return ok(o);
    }

    /** Removes the member's favourites named in favoriteIds ("3,5"). */
    private static Object cancelFavorite(Req r) {
        String memberId = r.param("memberId", "");
        if (find(list("members"), "memberId", memberId) == null) return fail("1002", "please log in");
        if (r.param("favoriteIds", "").isEmpty()) return fail("1001", "favoriteIds missing");
        List<String> ids = Arrays.asList(r.param("favoriteIds").split(","));
        JsonArray favorites = list("favorites");
        for (int i = favorites.size() - 1; i >= 0; i--) {
            JsonObject f = favorites.get(i).getAsJsonObject();
            if (memberId.equals(str(f, "memberId")) && ids.contains(str(f, "favoriteId"))) favorites.remove(i);
        }
        return ok(null);
    }

    /** Counts one completed share of the video. */
    private static Object share(Req r) {
        JsonObject v = find(list("showVideos"), "showVideoId", r.param("showVideoId", ""));
        if (v == null) return fail("1002", "show video not found");
        v.addProperty("shareCount", v.get("shareCount").getAsInt() + 1);
        JsonObject o = new JsonObject();
        o.addProperty("shareCount", v.get("shareCount").getAsInt());
        return ok(o);
    }

    /** /show_videos/videos/<id>/index.m3u8: an HLS playlist of 10 s segments over the video's playTime. */
    private static Object playlist(Req r) {
        String[] p = r.path().split("/");
        JsonObject v = p.length == 5 && p[4].equals("index.m3u8") ? find(list("showVideos"), "showVideoId", p[3]) : null;
        if (v == null) return null;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (int t = 0, n = 0; t < v.get("playTime").getAsInt(); t += 10, n++) {
            m3u8.append("#EXTINF:").append(Math.min(10, v.get("playTime").getAsInt() - t)).append(".0,\nseg").append(n).append(".ts\n");
        }
        return Reply.text(200, "application/vnd.apple.mpegurl", m3u8.append("#EXT-X-ENDLIST\n").toString());
    }

    /** The share or product web page of a video: its name and description. */
    private static Object page(Req r, String title) {
        JsonObject v = find(list("showVideos"), "showVideoId", r.path().substring(r.path().lastIndexOf('/') + 1));
        if (v == null) return null;
        return Reply.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + str(v, "name")
                + "</title></head><body><h1>" + title + str(v, "name") + "</h1><p>" + str(v, "description") + "</p></body></html>");
    }
}
