// Stand-in for the app's remote servers (test/dev only): the membership store on
// https://api.store.example (Alipay orders from the product list, and Alipay's paid notification).
package stub.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import static stub.server.StubServer.*;

public final class StoreRoutes {
    static final String NOTIFY_URL = "https://api.store.example/passport/mobiorder/notify/alipay";

    private StoreRoutes() {
    }

    static void register() {
        route("GET", "/passport/mobiorder/create/alipay", StoreRoutes::create);
        // Alipay delivers its asynchronous notification as a signed POST. This stub takes it on
        // GET, checks no sign, and looks only at the trade status and the amount.
        route("GET", "/passport/mobiorder/notify/alipay", StoreRoutes::notifyPaid);
    }

    /** A new unpaid order of one product for a member; info is the order string Alipay is given. */
    private static Object create(Req r) {
        JsonObject product = find(list("storeProducts"), "productId", r.param("productId"));
        if (product == null) return fail("1001", "no such product");
        if (!r.has("memberId")) return fail("1001", "memberId missing");
        JsonObject order = new JsonObject();
        order.addProperty("out_trade_no", nextId(list("storeOrders"), "out_trade_no"));
        order.addProperty("memberId", r.param("memberId"));
        order.addProperty("productId", str(product, "productId"));
        order.addProperty("body", str(product, "name"));
        order.addProperty("total_fee", str(product, "total_fee"));
        order.addProperty("status", "unpaid");
        order.addProperty("info", String.format("out_trade_no=\"%s\"&subject=\"%s\"&body=\"%s\"&total_fee=\"%s\"&notify_url=\"%s\"",
                str(order, "out_trade_no"), str(product, "name"), str(product, "name"), str(product, "total_fee"), NOTIFY_URL));
        list("storeOrders").add(order);
        return ok(order);
    }

    /** Alipay's notification: a successful trade of the right amount marks the order paid and
     * its member a paying one until the product's months past today or the current valid date. */
    private static Object notifyPaid(Req r) {
        JsonObject order = find(list("storeOrders"), "out_trade_no", r.param("out_trade_no"));
        if (order == null || !"TRADE_SUCCESS".equals(r.param("trade_status"))
                || !str(order, "total_fee").equals(r.param("total_fee"))) {
            return Reply.text(400, "text/plain", "fail");
        }
        order.addProperty("status", "paid");
        JsonObject member = find(list("members"), "memberId", str(order, "memberId"));
        if (member != null) {
            member.addProperty("memberType", 1);
            int months = find(list("storeProducts"), "productId", str(order, "productId")).get("months").getAsInt();
            member.addProperty("validDate", validUntil(str(member, "validDate"), months));
        }
        return Reply.text(200, "text/plain", "success");
    }

    /** The later of today and the valid date (yyyy-MM-dd; none: today), the months added. */
    private static String validUntil(String validDate, int months) {
        LocalDate from = LocalDate.now();
        try {
            if (LocalDate.parse(validDate).isAfter(from)) from = LocalDate.parse(validDate);
        } catch (DateTimeParseException e) {
            // no valid date yet: from today
        }
        return from.plusMonths(months).toString();
    }
}
