// Stand-in for the app's remote servers (test/dev only): recorded stories on cms.stories.example:8088
// (list per member, multipart insert with the audio and cover files, delete, the stored files).
package stub.server;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static stub.server.StubServer.*;

public final class StoryRoutes {
    static final String BASE = "http://cms.stories.example:8088";
    private static final String WEB = "/disney/web/mobistorytelling/";
    /** Uploaded files by path ("/disney/stories/<id>/audio" or "/cover"). */
    private static final Map<String, Req.Upload> FILES = new HashMap<>();

    private StoryRoutes() {
    }

    static void register() {
        route("GET", WEB + "getListStory.do", StoryRoutes::stories);
        route("POST", WEB + "insertStory.do", StoryRoutes::insert);
        route("GET", WEB + "deleteStory.do", StoryRoutes::delete);
        route("GET", "/disney/stories/*", StoryRoutes::file);
    }

    private static Object stories(Req r) {
        if (!r.has("memberId")) return fail("1001", "memberId missing");
        return ok(page(filter(list("stories"), "memberId", r.param("memberId")), r));
    }

    /** Stores a story: memberId, storyTitle, storyTime, duration and the files "audio" and "coverImg". */
    private static Object insert(Req r) {
        Req.Upload audio = r.file("audio");
        if (!r.has("memberId") || audio == null) return fail("1001", "memberId or audio missing");
        String id = nextId(list("stories"), "storyId");
        String dir = "/disney/stories/" + id + "/";
        FILES.put(dir + "audio", audio);
        JsonObject s = new JsonObject();
        s.addProperty("storyId", id);
        s.addProperty("memberId", r.param("memberId"));
        s.addProperty("storyTitle", r.param("storyTitle", ""));
        s.addProperty("storyTime", r.param("storyTime", ""));
        s.addProperty("duration", r.intParam("duration", 0));
        s.addProperty("audioName", BASE + dir + "audio");
        s.addProperty("videoUrl", BASE + dir + "audio");
        if (r.file("coverImg") != null) {
            FILES.put(dir + "cover", r.file("coverImg"));
            s.addProperty("coveImg", BASE + dir + "cover");
        } else {
            s.addProperty("coveImg", image("story-" + id));
        }
        list("stories").add(s);
        return ok(s);
    }

    private static Object delete(Req r) {
        JsonObject s = find(list("stories"), "storyId", r.param("storyId"));
        if (s == null) return fail("1002", "story not found");
        list("stories").remove(s);
        FILES.remove("/disney/stories/" + r.param("storyId") + "/audio");
        FILES.remove("/disney/stories/" + r.param("storyId") + "/cover");
        return ok(null);
    }

    /** An uploaded file; a seeded story's audio is one second of silence (WAV). */
    private static Object file(Req r) {
        Req.Upload f = FILES.get(r.path());
        if (f != null) return Reply.bytes(200, f.contentType, f.data);
        if (!r.path().endsWith("/audio") || find(list("stories"), "audioName", BASE + r.path()) == null) return null;
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(8000);
        Arrays.fill(wav.array(), 44, 44 + 8000, (byte) 0x80);
        return Reply.bytes(200, "audio/wav", wav.array());
    }
}
