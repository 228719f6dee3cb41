// Stand-in for the app's remote servers (test/dev only): teachers' class comments of a member.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import static stub.server.StubServer.*;

public final class TeachingRoutes {
    private TeachingRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/teaching_system/messages", TeachingRoutes::messages);
    }

    /** The member's messages, only those created after create_at ("yyyy-MM-dd HH:mm:ss") when given. */
    private static Object messages(Req r) {
        if (!r.has("member_id")) return fail("1001", "member_id missing");
        String after = r.param("create_at", "");
        if (!after.isEmpty() && !after.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
            return fail("1001", "create_at invalid: " + after);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(list("teachMessages"), "member_id", r.param("member_id"))) {
            if (str(e.getAsJsonObject(), "created_at").compareTo(after) > 0) out.add(e);
        }
        return ok(out);
    }
}
