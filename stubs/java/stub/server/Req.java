// Stand-in for the app's remote servers (test/dev only): one parsed request.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A request: method, path, host, merged params (query string, url-encoded body, multipart text
 * parts, top-level values of a JSON object body), multipart file parts and the raw body.
 */
public final class Req {
    /** One multipart file part. */
    public static final class Upload {
        public final String field, filename, contentType;
        public final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final String method, path, query, hostHeader;
    private final boolean secure;
    private final Headers headers;
    private final byte[] body;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final List<Upload> files = new ArrayList<>();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        path = ex.getRequestURI().getRawPath() == null ? "/" : decode(ex.getRequestURI().getRawPath().replace("+", "%2B"));
        query = ex.getRequestURI().getRawQuery();
        secure = ex instanceof HttpsExchange;
        headers = ex.getRequestHeaders();
        String h = headers.getFirst("Host");
        hostHeader = h == null ? "" : h;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        parseUrlEncoded(query);
        String type = contentType().toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(headerParam(contentType(), "boundary"));
        } else if (type.startsWith("application/json") && body.length > 0) {
            JsonElement e = json();
            if (e != null && e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                    if (en.getValue().isJsonPrimitive()) add(en.getKey(), en.getValue().getAsString());
                }
            }
        }
    }

    public String method() { return method; }

    /** Whether the request came over https. */
    public boolean secure() { return secure; }

    /** Decoded path without query string, e.g. "/api/v1/media/posters". */
    public String path() { return path; }

    /** Raw query string, or null. */
    public String query() { return query; }

    /** Host name without port, e.g. "api.media.example". */
    public String host() {
        int i = hostHeader.lastIndexOf(':');
        return (i > 0 && hostHeader.indexOf(']') < i ? hostHeader.substring(0, i) : hostHeader).toLowerCase(Locale.ROOT);
    }

    /** The Host header as sent (may include a port). */
    public String hostHeader() { return hostHeader; }

    public String header(String name) { return headers.getFirst(name); }

    public String contentType() {
        String t = headers.getFirst("Content-Type");
        return t == null ? "" : t;
    }

    /** First value of a param, or null. */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** First value of a param, or {@code def} when absent or empty. */
    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** True when the param is present and not empty. */
    public boolean has(String name) {
        String v = param(name);
        return v != null && !v.isEmpty();
    }

    /** All values of a param (repeated keys). */
    public List<String> params(String name) {
        List<String> v = params.get(name);
        return v == null ? Collections.emptyList() : Collections.unmodifiableList(v);
    }

    /** All params, first value of each. */
    public Map<String, String> params() {
        Map<String, String> m = new LinkedHashMap<>();
        params.forEach((k, v) -> m.put(k, v.isEmpty() ? "" : v.get(0)));
        return m;
    }

    /** First uploaded file of a multipart field, or null. */
    public Upload file(String field) {
        for (Upload u : files) if (u.field.equals(field)) return u;
        return null;
    }

    /** All uploaded files in request order. */
    public List<Upload> files() { return Collections.unmodifiableList(files); }

    public byte[] body() { return body; }

    public String bodyText() { return new String(body, StandardCharsets.UTF_8); }

    /** Body parsed as JSON, or null when it is empty or not JSON. */
    public JsonElement json() {
        try {
            return body.length == 0 ? null : JsonParser.parseString(bodyText());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            add(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Parses multipart/form-data: parts separated by "--boundary", headers, blank line, content. */
    private void parseMultipart(String boundary) {
        if (boundary == null || boundary.isEmpty()) return;
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            pos += dash.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return; // closing delimiter
            int lineEnd = indexOf(body, new byte[] {'\r', '\n'}, pos);
            if (lineEnd < 0) return;
            int headEnd = indexOf(body, new byte[] {'\r', '\n', '\r', '\n'}, lineEnd);
            int start;
            String head;
            if (headEnd == lineEnd) { // no part headers at all
                head = "";
                start = lineEnd + 4;
            } else {
                if (headEnd < 0) return;
                head = new String(body, lineEnd + 2, headEnd - lineEnd - 2, StandardCharsets.UTF_8);
                start = headEnd + 4;
            }
            int end = indexOf(body, delim, start);
            if (end < 0) return;
            addPart(head, Arrays.copyOfRange(body, start, end));
            pos = end + 2;
        }
    }

    private void addPart(String head, byte[] content) {
        String disposition = null, type = null;
        for (String line : head.split("\r\n")) {
            int i = line.indexOf(':');
            if (i < 0) continue;
            String name = line.substring(0, i).trim().toLowerCase(Locale.ROOT);
            if (name.equals("content-disposition")) disposition = line.substring(i + 1).trim();
            else if (name.equals("content-type")) type = line.substring(i + 1).trim();
        }
        if (disposition == null) return;
        String field = headerParam(disposition, "name");
        String filename = headerParam(disposition, "filename");
        if (field == null) return;
        if (filename != null) {
            files.add(new Upload(field, filename, type == null ? "application/octet-stream" : type, content));
        } else {
            String cs = type == null ? null : headerParam(type, "charset");
            Charset charset = StandardCharsets.UTF_8;
            try {
                if (cs != null) charset = Charset.forName(cs);
            } catch (RuntimeException ignored) {
                // unknown charset: keep UTF-8
            }
            add(field, new String(content, charset));
        }
    }

    /** Value of {@code key} in a header like {@code form-data; name="a"; filename="b.jpg"}, or null. */
    static String headerParam(String header, String key) {
        int i = header.indexOf(';');
        while (i >= 0 && i < header.length()) {
            int eq = header.indexOf('=', i);
            if (eq < 0) return null;
            String k = header.substring(i + 1, eq).trim();
            int p = eq + 1;
            String v;
            if (p < header.length() && header.charAt(p) == '"') {
                StringBuilder sb = new StringBuilder();
                for (p++; p < header.length() && header.charAt(p) != '"'; p++) {
                    char c = header.charAt(p);
                    if (c == '\\' && p + 1 < header.length()) c = header.charAt(++p);
                    sb.append(c);
                }
                v = sb.toString();
                p = header.indexOf(';', p);
            } else {
                int semi = header.indexOf(';', p);
                v = (semi < 0 ? header.substring(p) : header.substring(p, semi)).trim();
                p = semi;
            }
            if (k.equalsIgnoreCase(key)) return v;
            i = p;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
