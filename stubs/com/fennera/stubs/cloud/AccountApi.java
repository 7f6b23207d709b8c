// Stands in for the vendor's cloud server: its account part (register, verification codes, logon, sessions, profile, password).
package com.fennera.stubs.cloud;

import static com.fennera.stubs.cloud.CloudServer.error;
import static com.fennera.stubs.cloud.CloudServer.obj;
import static com.fennera.stubs.cloud.CloudServer.ok;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fennera.stubs.cloud.CloudServer.Req;
import com.fennera.stubs.cloud.CloudServer.Rsp;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Accounts as AccountService uses them. Logon: GET account/login gives a new session id in the
 * "session" header; the form POST with Cookie JSESSIONID=id binds the user to it; later calls send
 * the same cookie until it expires (session_timeout) or /logout ends it. yaccount/bind/... keeps
 * the third-party accounts (their type and uid) bound to the logged-on user.
 */
class AccountApi {
    /** The app's SErrCode values. */
    static final int REGISTER_EXIST = 0x10001;
    static final int REGISTER_VCODE_ERR = 0x10002;
    static final int RESET_VCODE_ERR = 0x10003;
    static final int USER_NONE_EXIST = 0x10004;
    static final int LOGON_AUTH = 0x10005;
    static final int TERMS_EXPIRED = 0x99995;
    static final int NAME_PASSWORD_ILLEGAL = 0x99996;
    static final int SESSION_OUT = 0x99998;

    private static class Session {
        long userId = -1;
        long lastUsed = System.currentTimeMillis();
    }

    int sessionTimeout = 1800;
    private final CloudState state;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> vcodes = new HashMap<String, String>();
    private final Map<String, Long> termsTokens = new HashMap<String, Long>();

    AccountApi(CloudState state) {
        this.state = state;
    }

    synchronized String verifyCode(String loginName) {
        return vcodes.get(loginName);
    }

    synchronized Rsp handle(Req req) throws IOException {
        String p = req.path;
        if (p.equals("account/login")) {
            return req.method.equals("GET") ? newSession() : logon(req);
        }
        if (p.equals("account/user") && req.method.equals("POST")) {
            return register(req.json(), true);
        }
        if (p.equals("account/regist/email")) {
            JsonNode in = req.json();
            ObjectNode u = obj().put("loginName", text(in, "email")).put("email", text(in, "email"))
                    .put("plainPassword", text(in, "plainPassword")).put("language", text(in, "language"))
                    .put("termscode", text(in, "termscode"));
            return register(u, false);
        }
        if (p.startsWith("account/vcode/")) {
            String name = p.substring("account/vcode/".length());
            String code = String.format("%06d", random.nextInt(1000000));
            vcodes.put(name, code);
            System.out.println("cloud server: verification code for " + name + ": " + code);
            return ok(obj());
        }
        if (p.equals("account/reset")) {
            JsonNode in = req.json();
            ObjectNode u = state.findUser(text(in, "phoneNo"));
            if (u == null) {
                return error(404, USER_NONE_EXIST, "no such user");
            }
            if (!takeCode(text(in, "phoneNo"), text(in, "vcode"))) {
                return error(400, RESET_VCODE_ERR, "wrong verification code");
            }
            setPassword(u, text(in, "pwd"));
            return ok(obj());
        }
        if (p.equals("account/reset/email")) {
            // No mail can be sent from here: the new password is set at once.
            JsonNode in = req.json();
            ObjectNode u = state.findUser(text(in, "email"));
            if (u == null) {
                return error(404, USER_NONE_EXIST, "no such user");
            }
            setPassword(u, text(in, "password"));
            return ok(obj());
        }
        if (p.equals("account/terms/query")) {
            JsonNode terms = terms(text(req.json(), "language"));
            return ok(terms != null ? terms : obj());
        }
        if (p.equals("account/terms/withdraw")) {
            return withdraw(req);
        }
        ObjectNode me = sessionUser(req.session);
        if (me == null) {
            return error(401, SESSION_OUT, "session expired, log on again");
        }
        if (p.equals("account/user") && req.method.equals("PUT")) {
            return update(me, req.json());
        }
        if (p.startsWith("account/user/")) {
            ObjectNode u = state.user(parseId(p.substring("account/user/".length())));
            return u != null ? ok(profile(u)) : error(404, USER_NONE_EXIST, "no such user");
        }
        if (p.equals("account/secrecy/info")) {
            JsonNode s = state.section("secrecy").get(me.path("id").asText());
            return ok(s != null ? s : obj());
        }
        if (p.equals("account/secrecy/add")) {
            state.section("secrecy").set(me.path("id").asText(), req.json());
            state.save();
            return ok(obj());
        }
        if (p.startsWith("storage/uptoken")) {
            // Upload credentials of this session, in the shape STSGetter reads.
            return ok(obj().put("AccessKeyId", "stub-" + me.path("id").asText()).put("AccessKeySecret", token())
                    .put("SecurityToken", req.session)
                    .put("Expiration", java.time.Instant.now().plusSeconds(sessionTimeout).toString()));
        }
        if (p.startsWith("yaccount/")) {
            // third-party accounts bound to the user: bind/{uid}/{authType}, unbind/{authType}, bind/ lists the types
            ObjectNode bound = me.has("thirdAuth") ? (ObjectNode) me.get("thirdAuth") : me.putObject("thirdAuth");
            String[] args = p.substring(p.indexOf("bind/") + "bind/".length()).split("/");
            if (p.equals("yaccount/bind/")) {
                com.fasterxml.jackson.databind.node.ArrayNode types = CloudState.MAPPER.createArrayNode();
                bound.fieldNames().forEachRemaining(t -> types.add(Integer.parseInt(t)));
                return ok(types);
            }
            if (p.startsWith("yaccount/unbind/") ? bound.remove(args[0]) == null : args.length != 2) {
                return error(404, CloudServer.NOT_FOUND, "not bound");
            }
            if (args.length == 2) {
                bound.put(args[1], args[0]);
            }
            state.save();
            return ok(obj());
        }
        return error(404, CloudServer.UNKNOWN_ERR, "no such api: " + p);
    }

    synchronized Rsp logout(Req req) {
        Session s = req.session == null ? null : sessions.remove(req.session);
        return s != null && s.userId > 0 ? ok(obj()) : error(401, SESSION_OUT, "not logged on");
    }

    private Rsp newSession() {
        String id = token();
        sessions.put(id, new Session());
        Rsp rsp = ok(obj());
        rsp.sessionHeader = id;
        return rsp;
    }

    private Rsp logon(Req req) {
        Session s = live(req.session);
        if (s == null) {
            return error(401, SESSION_OUT, "no session, GET account/login first");
        }
        Map<String, String> form = form(new String(req.body, StandardCharsets.UTF_8));
        String name = form.get("username");
        String password = form.get("password");
        if (isEmpty(name) || isEmpty(password)) {
            return error(400, NAME_PASSWORD_ILLEGAL, "user name or password empty");
        }
        ObjectNode u = state.findUser(name);
        if (u == null) {
            return error(404, USER_NONE_EXIST, "no such user");
        }
        if (!hash(u.path("salt").asText(), password).equals(u.path("pwdHash").asText())) {
            return error(401, LOGON_AUTH, "wrong user name or password");
        }
        JsonNode terms = terms(form.get("language"));
        if (terms != null && !terms.path("termscode").asText().equals(u.path("termscode").asText())) {
            if (!terms.path("termscode").asText().equals(form.get("termscode"))) {
                // The user has to agree to the present terms first (AccountService: 629141).
                String token = token();
                termsTokens.put(token, u.path("id").asLong());
                ObjectNode info = ((ObjectNode) terms).deepCopy().put("termstoken", token);
                return error(403, TERMS_EXPIRED, info.toString());
            }
            u.put("termscode", form.get("termscode"));
        }
        long now = System.currentTimeMillis();
        if (now / 86400000L != u.path("lastLoginDate").asLong() / 86400000L) {
            u.put("loginDays", u.path("loginDays").asInt() + 1);
        }
        u.put("lastLoginDate", now);
        if (!isEmpty(form.get("language"))) {
            u.put("language", form.get("language"));
        }
        state.save();
        s.userId = u.path("id").asLong();
        return ok(obj().put("user_id", String.valueOf(s.userId)).put("session_timeout", String.valueOf(sessionTimeout)));
    }

    /** A user from the app's User JSON; by phone (account/user) it needs the code sent to the phone. */
    private Rsp register(JsonNode in, boolean byPhone) {
        String name = text(in, "loginName");
        String phone = text(in, "phoneNo");
        if (isEmpty(name) || isEmpty(text(in, "plainPassword"))) {
            return error(400, NAME_PASSWORD_ILLEGAL, "user name or password empty");
        }
        if (state.findUser(name) != null || (!isEmpty(phone) && state.findUser(phone) != null)) {
            return error(409, REGISTER_EXIST, "already registered, log on");
        }
        if (byPhone && !takeCode(isEmpty(phone) ? name : phone, text(in, "vcode"))) {
            return error(400, REGISTER_VCODE_ERR, "wrong verification code");
        }
        long id = state.newId();
        ObjectNode u = state.section("users").putObject(String.valueOf(id));
        u.put("id", id).put("loginName", name).put("name", in.hasNonNull("name") ? in.get("name").asText() : name)
                .put("phoneNo", byPhone && isEmpty(phone) ? name : phone).put("email", text(in, "email"))
                .put("des", text(in, "des")).put("location", text(in, "location"))
                .put("sex", in.path("sex").asInt()).put("coverPath", text(in, "coverPath"))
                .put("backgroundPath", text(in, "backgroundPath")).put("language", text(in, "language"))
                .put("fromWhere", in.path("fromWhere").asInt(1)).put("registerDate", System.currentTimeMillis())
                .put("lastLoginDate", 0L).put("loginDays", 0).put("points", 0).put("status", 0)
                .put("termscode", text(in, "termscode"));
        setPassword(u, text(in, "plainPassword"));
        return ok(profile(u));
    }

    /** PUT account/user: nickname, signature, avatar, background, location, sex, contact, password. */
    private Rsp update(ObjectNode me, JsonNode in) {
        for (String k : new String[]{"name", "des", "coverPath", "backgroundPath", "location", "temporaryContact"}) {
            if (in.hasNonNull(k)) {
                me.put(k, in.get(k).asText());
            }
        }
        if (in.has("sex")) {
            me.put("sex", in.get("sex").asInt());
        }
        if (!isEmpty(text(in, "plainPassword"))) {
            setPassword(me, text(in, "plainPassword"));
        } else {
            state.save();
        }
        return ok(profile(me));
    }

    private Rsp withdraw(Req req) throws IOException {
        ObjectNode u = sessionUser(req.session);
        if (u == null && req.body.length > 0) {
            Long id = termsTokens.remove(text(req.json(), "termstoken"));
            u = id == null ? null : state.user(id);
        }
        if (u == null) {
            return error(401, SESSION_OUT, "not logged on");
        }
        u.put("termscode", "");
        state.save();
        return ok(obj());
    }

    /** The user as the app reads it (queryUser / Jackson User): no password. */
    private static ObjectNode profile(ObjectNode u) {
        ObjectNode out = u.deepCopy();
        out.remove("pwdHash");
        out.remove("salt");
        out.remove("termscode");
        out.put("lockTime", 0L);
        if (!out.has("grade")) {
            // nothing done yet (GradeApi keeps the grade once there is some): the first level
            out.putObject("grade").put("level", 1);
        }
        out.putObject("pointsObj").put("id", u.path("id").asLong()).put("totalPoints", u.path("points").asInt())
                .put("lastSyncPoints", 0).put("lastWeekPoints", 0).put("curWeekPoints", 0).put("curWeekSort", 0);
        return out;
    }

    private JsonNode terms(String language) {
        JsonNode t = isEmpty(language) ? null : state.record("terms", language);
        return t != null ? t : state.record("terms", "default");
    }

    private boolean takeCode(String name, String code) {
        if (isEmpty(code) || !code.equals(vcodes.get(name))) {
            return false;
        }
        vcodes.remove(name);
        return true;
    }

    private void setPassword(ObjectNode u, String password) {
        String salt = token();
        u.put("salt", salt).put("pwdHash", hash(salt, password));
        state.save();
    }

    private Session live(String id) {
        Session s = id == null ? null : sessions.get(id);
        if (s != null && System.currentTimeMillis() - s.lastUsed > sessionTimeout * 1000L) {
            sessions.remove(id);
            return null;
        }
        if (s != null) {
            s.lastUsed = System.currentTimeMillis();
        }
        return s;
    }

    ObjectNode sessionUser(String id) {
        Session s = live(id);
        return s == null || s.userId < 0 ? null : state.user(s.userId);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].length() > 0) {
                m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return m;
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A field as text, "" where it is missing or null. */
    private static String text(JsonNode in, String key) {
        JsonNode v = in.get(key);
        return v == null || v.isNull() ? "" : v.asText();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
