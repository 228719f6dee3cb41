// Stand-in for the app's remote servers (test/dev only): quiz routes (an episode's quizzes, the
// level test, and the BI report of quiz answers).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static stub.server.StubServer.*;

public final class QuizRoutes {
    private QuizRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/media/quizzes", QuizRoutes::quizzes);
        route("GET", "/api/v1/media/quizzes/level_test", r -> ok(list("quizLevelTest")));
        route("POST", "/api/v1/media/quizzes/bi", QuizRoutes::bi);
    }

    /** The quizzes of one episode, in order. */
    private static Object quizzes(Req r) {
        if (!r.has("episodeId")) return fail("1001", "episodeId missing");
        JsonArray items = filter(list("quizzes"), "episodeId", r.param("episodeId"));
        if (items.isEmpty()) return fail("1002", "This episode has no quiz");
        return ok(items);
    }

    /** Stores each answer of the JSON array "data" under "quizAnswers", with member and episode. */
    private static Object bi(Req r) {
        JsonElement data;
        try {
            data = JsonParser.parseString(r.param("data", ""));
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null || !data.isJsonArray()) return fail("1001", "data missing");
        for (JsonElement e : data.getAsJsonArray()) {
            JsonObject answer = e.getAsJsonObject().deepCopy();
            answer.addProperty("memberId", r.param("memberId", ""));
            answer.addProperty("episodeId", r.param("episodeId", ""));
            answer.addProperty("deviceId", r.param("device_id", ""));
            list("quizAnswers").add(answer);
        }
        return ok(null);
    }
}
