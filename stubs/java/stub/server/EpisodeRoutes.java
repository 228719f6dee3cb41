// Stand-in for the app's remote servers (test/dev only): episode detail (streams, subtitles), the
// video playlists, DRM tokens and subtitle files it names, and BI play events.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stub.server.StubServer.*;

public final class EpisodeRoutes {

    private EpisodeRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/media/episodes/detail", EpisodeRoutes::detail);
        route("GET", "/videos/*", EpisodeRoutes::playlist);
        route("GET", "/drm/tokens/*", EpisodeRoutes::token);
        route("GET", "/subtitles/*", EpisodeRoutes::subtitle);
        route("POST", "/api/v1/bi/play_events", EpisodeRoutes::playEvents);
    }

    /**
     * An episode of "episodes" with what "episodeDetails" holds for it: the introduction and its
     * stream types ("eh,es,…") and drm, from which stream and DRM token URLs follow; subtitles are
     * the files "<id>-<code>.srt" in "subtitleFiles".
     */
    private static Object detail(Req r) {
        String id = r.param("episodeId", "");
        JsonObject ep = find(list("episodes"), "episodeId", id);
        JsonObject e = map("episodeDetails").getAsJsonObject(id);
        if (ep == null || e == null) return fail("1002", "episode not found");
        JsonObject d = ep.deepCopy();
        d.addProperty("introduce", str(e, "introduce"));
        JsonArray streams = new JsonArray();
        for (String type : str(e, "streams").split(",")) {
            JsonObject s = new JsonObject();
            s.addProperty("type", type);
            s.addProperty("drm", str(e, "drm"));
            s.addProperty("video", MEDIA_BASE + "/videos/" + id + "/" + type + "/index.m3u8");
            s.addProperty("token", "none".equals(str(e, "drm")) ? "" : MEDIA_BASE + "/drm/tokens/" + id + "-" + type + ".token");
            streams.add(s);
        }
        d.add("streams_ext", streams);
        JsonArray subtitles = new JsonArray();
        for (String file : map("subtitleFiles").keySet()) {
            if (!file.startsWith(id + "-")) continue;
            String code = file.substring(id.length() + 1, file.length() - 4);
            JsonObject s = new JsonObject();
            s.addProperty("code", code);
            s.addProperty("name", "chs".equals(code) ? "中文" : "English");
            s.addProperty("url", MEDIA_BASE + "/subtitles/" + file);
            subtitles.add(s);
        }
        d.add("subtitles", subtitles);
        return ok(d);
    }

    /** /videos/<id>/<type>/index.m3u8: an HLS playlist of 10 s segments over the episode's duration. */
    private static Object playlist(Req r) {
        String[] p = r.path().split("/");
        JsonObject e = p.length == 5 ? map("episodeDetails").getAsJsonObject(p[2]) : null;
        if (e == null || !p[4].equals("index.m3u8") || !("," + str(e, "streams") + ",").contains("," + p[3] + ",")) return null;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (int t = 0, n = 0; t < e.get("duration").getAsInt(); t += 10, n++) {
            m3u8.append("#EXTINF:").append(Math.min(10, e.get("duration").getAsInt() - t)).append(".0,\nseg").append(n).append(".ts\n");
        }
        return Reply.text(200, "application/vnd.apple.mpegurl", m3u8.append("#EXT-X-ENDLIST\n").toString());
    }

    /** /drm/tokens/<id>-<type>.token: a protected stream's licence acquisition token, from "drmTokens". */
    private static Object token(Req r) {
        String name = r.path().substring("/drm/tokens/".length());
        JsonElement token = name.endsWith(".token") ? map("drmTokens").get(name.substring(0, name.length() - 6)) : null;
        return token == null ? null : Reply.text(200, "text/xml", token.getAsString());
    }

    private static Object subtitle(Req r) {
        JsonElement srt = map("subtitleFiles").get(r.path().substring("/subtitles/".length()));
        return srt == null ? null : Reply.text(200, "application/x-subrip", srt.getAsString());
    }

    /** One finished play of an episode (BISupport.endVideo), kept as sent. */
    private static Object playEvents(Req r) {
        if (!r.has("vvid") || !r.has("episodeId")) return fail("1001", "vvid or episodeId missing");
        JsonObject play = new JsonObject();
        for (Map.Entry<String, String> p : r.params().entrySet()) play.addProperty(p.getKey(), p.getValue());
        list("biPlays").add(play);
        return ok(null);
    }
}
