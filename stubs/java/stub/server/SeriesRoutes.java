// Stand-in for the app's remote servers (test/dev only): series detail routes (a series' seasons,
// a season's episodes), from the state's "seasons" and "episodes" lists.
package stub.server;

import static stub.server.StubServer.*;

public final class SeriesRoutes {

    private SeriesRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/media/seasons", SeriesRoutes::seasons);
        route("GET", "/api/v1/media/episodes", SeriesRoutes::episodes);
    }

    private static Object seasons(Req r) {
        if (!r.has("seriesId")) return fail("1001", "seriesId missing");
        return ok(page(filter(list("seasons"), "seriesId", r.param("seriesId")), r));
    }

    private static Object episodes(Req r) {
        if (!r.has("seasonId")) return fail("1001", "seasonId missing");
        return ok(page(filter(list("episodes"), "seasonId", r.param("seasonId")), r));
    }
}
