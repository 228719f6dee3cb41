// Stand-in for the app's remote servers (test/dev only): the feedback endpoint the Umeng feedback
// stand-in talks to, and the BI learning reports.
package stub.server;

import com.google.gson.JsonObject;

import static stub.server.StubServer.*;

public final class FeedbackReportRoutes {

    private FeedbackReportRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/feedback/replies", r -> r.has("device")
                ? ok(filter(list("feedback"), "device", r.param("device"))) : fail("1001", "device missing"));
        route("POST", "/api/v1/feedback/replies", FeedbackReportRoutes::addReply);
        route("GET", "/api/v1/bi/learning_reports", r -> r.has("memberId")
                ? ok(filter(list("learningReports"), "userId", r.param("memberId"))) : fail("1001", "memberId missing"));
    }

    /** Stores a message of a device's conversation (type user_reply unless given). */
    private static Object addReply(Req r) {
        if (!r.has("device") || !r.has("content")) return fail("1001", "device or content missing");
        JsonObject reply = new JsonObject();
        reply.addProperty("reply_id", nextId(list("feedback"), "reply_id"));
        reply.addProperty("device", r.param("device"));
        reply.addProperty("contact", r.param("contact", ""));
        reply.addProperty("type", r.param("type", "user_reply"));
        reply.addProperty("content", r.param("content"));
        reply.addProperty("created_at", System.currentTimeMillis());
        list("feedback").add(reply);
        return ok(reply);
    }
}
