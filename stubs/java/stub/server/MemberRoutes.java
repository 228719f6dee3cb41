// Stand-in for the app's remote servers (test/dev only): member accounts (login, register, password
// reset by an emailed code, profile edits, avatar upload) and the passport's third-party login.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static stub.server.StubServer.*;

public final class MemberRoutes {
    /** Uploaded avatars by file name. */
    private static final Map<String, Req.Upload> AVATARS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private MemberRoutes() {
    }

    static void register() {
        route("POST", "/api/v1/member_info/login", MemberRoutes::login);
        route("POST", "/api/v1/member_info/register", MemberRoutes::register);
        route("GET", "/api/v1/member_info/find_pwd", MemberRoutes::findPwd);
        route("POST", "/api/v1/member_info/update_pwd", MemberRoutes::updatePwd);
        route("GET", "/api/v1/member_info/update_member", MemberRoutes::updateMember);
        route("POST", "/api/v1/member_info/update_avatar", MemberRoutes::updateAvatar);
        route("GET", "/api/v1/member_info/avatars/*", MemberRoutes::avatar);
        route("GET", "/passport/mobimember/ThirdLogin.do", MemberRoutes::thirdLogin);
    }

    /** A member as the app sees it: without the password and the third-party account. */
    static JsonObject view(JsonObject member) {
        JsonObject o = member.deepCopy();
        o.remove("password");
        o.remove("accountSource");
        o.remove("accountId");
        o.addProperty("age", age(str(member, "birthday")));
        return o;
    }

    /** Whole years from the birthday (yyyy-MM-dd) to today; 0 without one. */
    static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    private static Object login(Req r) {
        if (!r.secure()) return fail("1002", "https only");
        JsonObject m = find(list("members"), "userName", r.param("username"));
        if (m == null || !str(m, "password").equals(r.param("password", ""))) {
            return fail("2001", "Wrong user name or password");
        }
        return ok(view(m));
    }

    private static Object register(Req r) {
        if (!r.secure()) return fail("1002", "https only");
        if (!r.has("username") || !r.has("password") || !r.has("email")) return fail("1001", "username, password and email are needed");
        if (find(list("members"), "userName", r.param("username")) != null) {
            return fail("2002", "This user name is taken");
        }
        JsonObject m = newMember(r.param("username"), r.param("email"));
        m.addProperty("password", r.param("password"));
        return ok(view(m));
    }

    private static JsonObject newMember(String userName, String email) {
        JsonObject m = new JsonObject();
        m.addProperty("memberId", nextId(list("members"), "memberId"));
        m.addProperty("userName", userName);
        m.addProperty("email", email);
        m.addProperty("nickname", userName);
        m.addProperty("memberType", 0);
        m.addProperty("gender", 1);
        m.addProperty("birthday", "");
        m.addProperty("experience", "0");
        m.addProperty("memberImg", "");
        list("members").add(m);
        return m;
    }

    /** Sends a code to the member's email (kept under "mails") and answers the request's random and time. */
    private static Object findPwd(Req r) {
        JsonObject m = find(list("members"), "email", r.param("email"));
        if (m == null) return fail("2003", "No account has this email");
        JsonObject reset = new JsonObject();
        reset.addProperty("email", str(m, "email"));
        reset.addProperty("findPwdRandom", UUID.randomUUID().toString());
        reset.addProperty("findPwdCurrTime", String.valueOf(System.currentTimeMillis()));
        reset.addProperty("deviceType", r.param("deviceType", "3"));
        JsonObject mail = reset.deepCopy();
        mail.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        map("mails").add(str(m, "email"), mail);
        return ok(reset);
    }

    /** The last password code mailed to this address, or null. */
    public static String codeSentTo(String email) {
        synchronized (LOCK) {
            JsonObject mail = map("mails").getAsJsonObject(email);
            return mail == null ? null : str(mail, "code");
        }
    }

    private static Object updatePwd(Req r) {
        if (!r.secure()) return fail("1002", "https only");
        JsonObject mail = map("mails").getAsJsonObject(r.param("email", ""));
        JsonObject m = find(list("members"), "email", r.param("email"));
        if (mail == null || m == null || !str(mail, "code").equals(r.param("random"))
                || !str(mail, "findPwdRandom").equals(r.param("findPwdRandom"))
                || !str(mail, "findPwdCurrTime").equals(r.param("findPwdCurrTime"))) {
            return fail("2004", "The code is wrong");
        }
        if (!r.has("newpassword")) return fail("1001", "newpassword missing");
        m.addProperty("password", r.param("newpassword"));
        map("mails").remove(str(m, "email"));
        return ok(null);
    }

    private static Object updateMember(Req r) {
        JsonObject m = find(list("members"), "memberId", r.param("memberId"));
        if (m == null) return fail("2005", "No such member");
        if (r.has("birthday")) m.addProperty("birthday", r.param("birthday"));
        if (r.has("gender")) m.addProperty("gender", r.intParam("gender", 1));
        if (r.has("difficulty")) m.addProperty("difficulty", r.param("difficulty"));
        return ok(view(m));
    }

    /** Stores the uploaded image and makes it the member's avatar. */
    private static Object updateAvatar(Req r) {
        JsonObject m = find(list("members"), "memberId", r.param("memberId"));
        if (m == null) return fail("2005", "No such member");
        Req.Upload image = r.file("image");
        if (image == null || image.data.length == 0) return fail("1001", "image missing");
        String name = str(m, "memberId") + "-" + (AVATARS.size() + 1) + ".jpg";
        AVATARS.put(name, image);
        m.addProperty("memberImg", MEDIA_BASE + "/api/v1/member_info/avatars/" + name);
        return ok(view(m));
    }

    private static Object avatar(Req r) {
        Req.Upload image = AVATARS.get(r.path().substring("/api/v1/member_info/avatars/".length()));
        return image == null ? null : Reply.bytes(200, image.contentType, image.data);
    }

    /** Logs in the member of a third-party account, making one on its first login. */
    private static Object thirdLogin(Req r) {
        String source = r.param("accountSource", ""), id = r.param("accountId", "");
        if (source.isEmpty() || id.isEmpty()) return fail("1001", "accountSource and accountId are needed");
        for (JsonElement e : list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (source.equals(str(m, "accountSource")) && id.equals(str(m, "accountId"))) return ok(view(m));
        }
        JsonObject m = newMember(source + "_" + id, "");
        m.addProperty("accountSource", source);
        m.addProperty("accountId", id);
        return ok(view(m));
    }
}
