// Stand-in for the app's remote servers (test/dev only): browse histories per member (list, delete,
// the player's position update).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stub.server.StubServer.*;

/**
 * Registers three browse-history routes on the shared "browseHistories" list: a member's entries
 * paged, deletion by hisId, and an upsert keyed by member and episode that fills names from
 * "episodes" and "seasons", stamps playTime and recordTime, then rebuilds the list with that entry
 * first.
 */
public final class BrowseHistoryRoutes {
    private BrowseHistoryRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/media/browse_histories", BrowseHistoryRoutes::histories);
        route("DELETE", "/api/v1/media/browse_histories/hisId", BrowseHistoryRoutes::delete);
        route("GET", "/api/v1/media/browse_histories/update_history", BrowseHistoryRoutes::update);
    }

    /** A member's histories, the last watched first. */
    private static Object histories(Req r) {
        if (!r.has("memberId")) return fail("1001", "memberId missing");
        return ok(page(filter(list("browseHistories"), "memberId", r.param("memberId")), r));
    }

    private static Object delete(Req r) {
        JsonObject h = find(list("browseHistories"), "hisId", r.param("hisId"));
        if (h == null) return fail("1002", "history not found");
        list("browseHistories").remove(h);
        return ok(null);
    }

    /** Stores where a member left an episode (playTime in seconds); the entry moves to the top. */
    private static Object update(Req r) {
        if (!r.has("memberId") || !r.has("episodeId")) return fail("1001", "memberId or episodeId missing");
        JsonArray all = list("browseHistories");
        JsonObject h = null;
        for (JsonElement e : filter(all, "memberId", r.param("memberId"))) {
            if (r.param("episodeId").equals(str(e.getAsJsonObject(), "episodeId"))) h = e.getAsJsonObject();
        }
        if (h == null) {
            h = new JsonObject();
            h.addProperty("hisId", nextId(all, "hisId"));
            h.addProperty("memberId", r.param("memberId"));
            h.addProperty("episodeId", r.param("episodeId"));
            JsonObject ep = find(list("episodes"), "episodeId", r.param("episodeId"));
            JsonObject season = ep == null ? null : find(list("seasons"), "seasonId", str(ep, "seasonId"));
            h.addProperty("episodeName", str(ep, "titleCn"));
            h.addProperty("coverImg", str(ep, "coverImg"));
            h.addProperty("seasonName", str(season, "titleCn"));
            h.addProperty("hasQuiz", ep != null && ep.has("hasQuiz") && ep.get("hasQuiz").getAsBoolean());
            h.addProperty("status", "1");
        }
        h.addProperty("playTime", r.param("playTime", "0"));
        h.addProperty("recordTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        JsonArray moved = new JsonArray();
        moved.add(h);
        for (JsonElement e : all) if (e != h) moved.add(e);
        data().add("browseHistories", moved);
        return ok(null);
    }
}
