// Stand-in for the app's remote servers (test/dev only): foundation routes (posters, series,
// placeholder images, static pages, push token upload).
package stub.server;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static stub.server.StubServer.*;

public final class CoreRoutes {
    private static final Map<String, byte[]> PNGS = new HashMap<>();

    private CoreRoutes() {
    }

    static void register() {
        route("GET", "/api/v1/media/posters", r -> ok(page(list("posters"), r)));
        route("GET", "/api/v1/media/series", CoreRoutes::series);
        route("GET", "/images/*", CoreRoutes::image);
        route("GET", "/pages/*", CoreRoutes::htmlPage);
        route("GET", "/api/v1/member_info/upload_token", CoreRoutes::uploadToken);
        route("POST", "/api/v1/member_info/upload_token", CoreRoutes::uploadToken);
    }

    private static Object series(Req r) {
        if (!r.has("deviceType")) return fail("1001", "deviceType missing");
        return ok(page(list("series"), r));
    }

    /** Stores the push token of a member ("" when logged out). */
    private static Object uploadToken(Req r) {
        if (!r.has("token")) return fail("1001", "token missing");
        JsonObject entry = new JsonObject();
        entry.addProperty("token", r.param("token"));
        entry.addProperty("deviceType", r.param("deviceType", ""));
        map("pushTokens").add(r.param("memberId", ""), entry);
        return ok(null);
    }

    /** The push token last uploaded for a member ("" = logged out), or null. */
    public static String tokenOf(String memberId) {
        synchronized (LOCK) {
            JsonObject entry = map("pushTokens").getAsJsonObject(memberId == null ? "" : memberId);
            return entry == null ? null : str(entry, "token");
        }
    }

    /** A page kept in the state under "pages", by file name. */
    private static Object htmlPage(Req r) {
        String name = r.path().substring("/pages/".length());
        JsonObject pages = map("pages");
        if (!pages.has(name)) return null;
        return Reply.text(200, "text/html", pages.get(name).getAsString());
    }

    /** /images/<name>.png: a solid rectangle whose colour comes from the name. */
    private static Object image(Req r) throws IOException {
        String file = r.path().substring("/images/".length());
        if (!file.matches("[A-Za-z0-9_.-]+\\.png")) return null;
        String name = file.substring(0, file.length() - 4);
        byte[] png = PNGS.get(name);
        if (png == null) {
            png = placeholderPng(name, 320, 180);
            PNGS.put(name, png);
        }
        return Reply.bytes(200, "image/png", png);
    }

    static byte[] placeholderPng(String name, int width, int height) throws IOException {
        float hue = ((name.hashCode() * 0x9E3779B9) >>> 16) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
