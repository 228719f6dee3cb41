// Stand-in for the app's remote servers (test/dev only): a raw (non-enveloped) answer.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A raw answer: status, content type, bytes and extra headers. */
public final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    public static Reply text(int status, String contentType, String body) {
        String type = contentType.contains("charset") ? contentType : contentType + "; charset=utf-8";
        return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Any value as plain JSON (no envelope), HTTP 200. */
    public static Reply json(Object value) {
        return json(200, value);
    }

    public static Reply json(int status, Object value) {
        return text(status, "application/json", StubServer.GSON.toJson(StubServer.tree(value)));
    }

    /** Adds a response header (e.g. Content-Disposition, Location). */
    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
