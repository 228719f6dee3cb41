// Stand-in for the app's remote servers (test/dev only): the update check on api.kids-video.example
// and the update file it points to.
package stub.server;

import com.google.gson.JsonObject;

import static stub.server.StubServer.*;

public final class UpdateRoutes {
    private UpdateRoutes() {
    }

    static void register() {
        route("GET", "/update/check", UpdateRoutes::check);
        route("GET", "/update/files/*", UpdateRoutes::file);
    }

    /** The latest release for the asked app and platform, as plain JSON (no envelope). */
    private static Object check(Req r) {
        JsonObject u = map("appUpdate");
        if (!str(u, "name").equals(r.param("name")) || !str(u, "platform").equals(r.param("platform"))) return null;
        return Reply.json(u);
    }

    /** The release file named in "url": fileSize bytes. */
    private static Object file(Req r) {
        JsonObject u = map("appUpdate");
        if (!str(u, "url").endsWith(r.path())) return null;
        byte[] data = new byte[u.get("fileSize").getAsInt()];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        return Reply.bytes(200, "application/vnd.android.package-archive", data);
    }
}
