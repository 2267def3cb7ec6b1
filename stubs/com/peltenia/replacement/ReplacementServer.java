// Replacement for the app's backend: a small in-memory HTTP server on loopback (the JDK's
// HttpServer, JSON through fastjson) that serves every command the app sends, each reply in the
// envelope {status, code, msg, ts, data} the app parses. Written for this project from the app's
// request and response classes.
package com.peltenia.replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {
    /** A random-chat request waits this long for a partner; the client gives up after 90 s. */
    static final long MATCH_WINDOW_MS = 90 * 1000;
    static final int PAGE = 20;
    /** Distinct login days the member centre counts down ("还需N天"). */
    static final int LOGIN_DAYS = 5;
    /** Invitations the member centre counts up to ("N/24"). */
    static final int INVITES = 24;
    static final long VERIFY_MS = 30 * 60 * 1000;
    /** The official account 左左官方, to whom the app sends "我要被推荐"; no one signs up as it. */
    static final int OFFICIAL_ID = 4;
    /** Profile keys a user may change; VIP fields are not among them. */
    static final List<String> PROFILE_FIELDS = Arrays.asList("useralias", "avatar_url", "cover_url", "introduction", "age", "height",
            "weight", "position", "diploma", "sexual_orientation", "soliloquy", "constellation", "native_place", "open_closet", "cars",
            "houses", "interesting", "graduation_school", "company", "salary", "blood_type", "industry", "residence", "require_residence",
            "require_age", "marriage", "require_diploma", "require_height", "require_salary_range", "images");

    /** One account with its profile. Fields are public so tests can read what the server holds. */
    public static class Account {
        public int id;
        public String phone, password, token, inviteCode, refer;
        public JSONObject profile = new JSONObject();
        /** Changed only by whoever holds this record; the server never grants VIP by itself. */
        public int vipStatus;
        public String vipDue;
        public boolean recommended;
        /** Seconds. */
        public long recommendedAt;
        /** Days (yyyy-MM-dd) on which the user signed up or logged in. */
        public Set<String> loginDays = new HashSet<String>();
        public String verifyCode, verifyToken;
        public boolean verified;
        public long verifyUntil;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The parameters of one call: query, then the JSON or form body on top; token from the query. */
    private static class Call {
        final JSONObject p = new JSONObject();
        final String token;

        Call(HttpExchange ex) throws IOException {
            parseForm(ex.getRequestURI().getRawQuery(), p);
            token = s("token");
            String body = read(ex.getRequestBody()).trim();
            if (body.startsWith("{")) {
                p.putAll(JSON.parseObject(body));
            } else {
                parseForm(body, p);
            }
        }

        /** The value as text, "" when missing or the literal "null" the client sends for a null. */
        String s(String key) {
            String v = p.getString(key);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int i(String key) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<Account>();
    /** Record tables: favours, visits, reports, geo, devices, shares. */
    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    private int nextRecordId = 1;
    /** Random chat: user id to the time it started waiting. */
    private final Map<Integer, Long> waiting = new LinkedHashMap<Integer, Long>();
    /** Random chat: a waiting user who was picked, to the partner it has not been told yet. */
    private final Map<Integer, Integer> matched = new HashMap<Integer, Integer>();

    private ReplacementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        ChatRelay.register(server);
        ObjectStore.register(server);
        FileStore.register(server);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts listening on 127.0.0.1:port; port 0 takes a free one. */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** For other contexts (chat relay, object store, uploads) on the same port. */
    public HttpServer getHttpServer() {
        return server;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The account signed up with this phone number, or null. */
    public synchronized Account account(String phone) {
        return byPhone(phone);
    }

    /** A copy of a record table: "favours", "visits", "reports", "geo", "devices", "shares" or "sms". */
    public synchronized List<JSONObject> records(String table) {
        return new ArrayList<JSONObject>(table(table));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            Call c = new Call(ex);
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Object data;
            synchronized (this) {
                data = route(ex.getRequestMethod() + " " + path, c);
            }
            reply.put("status", "success");
            reply.put("code", 0);
            reply.put("msg", "");
            reply.put("data", data);
        } catch (Fail f) {
            status = f.code == 404 ? 404 : 200;
            reply.put("status", "fail");
            reply.put("code", f.code);
            reply.put("msg", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply.put("status", "fail");
            reply.put("code", 500);
            reply.put("msg", "服务器错误");
        }
        reply.put("ts", now());
        byte[] body = reply.toJSONString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object route(String call, Call c) {
        switch (call) {
        case "POST /service/user/signup":
            return signup(c);
        case "POST /service/user/login":
            return login(c);
        case "POST /service/user/logout":
            auth(c).token = null;
            return new JSONObject();
        case "GET /service/user/info":
            return info(c);
        case "POST /service/user/password/forget":
            return forget(c);
        case "POST /service/user/password/validate":
            return validate(c);
        case "POST /service/user/password/reset":
            return reset(c);
        case "POST /service/user/password/change":
            return change(c);
        case "GET /service/user/profile":
            return profile(c);
        case "POST /service/user/profile":
            return modifyProfile(c);
        case "GET /service/user/homepage":
            return homepage(c);
        case "GET /service/user/friends":
            return friends(c);
        case "POST /service/user/card":
            Account a = auth(c);
            a.recommended = true;
            a.recommendedAt = now();
            return new JSONObject();
        case "POST /service/user/favors":
            return favour(c);
        case "DELETE /service/user/favors":
            return unfavour(c);
        case "GET /service/user/favors":
            return favourList(c, "user_id", "object_id");
        case "GET /service/user/been_favored":
            return favourList(c, "object_id", "user_id");
        case "GET /service/user/visited":
            return visitList(c, "user_id", "object_id");
        case "GET /service/user/been_visited":
            return visitList(c, "object_id", "user_id");
        case "DELETE /service/user/visited":
            return clearVisits(c, "user_id");
        case "DELETE /service/user/been_visited":
            return clearVisits(c, "object_id");
        case "POST /service/system/report/user":
            return report(c);
        case "POST /service/system/user/geo":
            return geo(c);
        case "POST /service/user/device/installation":
            return installation(c);
        case "POST /service/user/statistics/share":
            table("shares").add(record(auth(c).id, c.i("social_id")));
            return new JSONObject();
        case "GET /service/user/member/statistics":
            return statistics(c);
        case "GET /service/user/member/vip/recently/list":
            return vipList(c);
        case "GET /service/user/random/chat":
            return randomChat(c);
        case "GET /service/user/random/chat_cancel":
            Account me = auth(c);
            waiting.remove(me.id);
            matched.remove(me.id);
            return new JSONObject();
        default:
            throw new Fail(404, "没有这个接口: " + call);
        }
    }

    // ---- accounts

    private Object signup(Call c) {
        String phone = c.s("username");
        String password = c.s("password");
        String refer = c.s("refer");
        if (phone.isEmpty() || password.isEmpty()) {
            throw new Fail(1, "请输入手机号和密码");
        }
        if (byPhone(phone) != null) {
            throw new Fail(1, "该手机号已注册");
        }
        if (!refer.isEmpty() && byInviteCode(refer) == null) {
            throw new Fail(1, "邀请码无效");
        }
        if (accounts.size() + 1 == OFFICIAL_ID) {
            Account official = new Account();
            official.id = OFFICIAL_ID;
            official.phone = "";
            official.password = secret();
            official.profile.put("useralias", "左左官方");
            accounts.add(official);
        }
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.phone = phone;
        a.password = password;
        a.refer = refer;
        do {
            a.inviteCode = Integer.toString(100000 + random.nextInt(900000));
        } while (byInviteCode(a.inviteCode) != null);
        accounts.add(a);
        return session(a);
    }

    private Object login(Call c) {
        Account a = byPhone(c.s("username"));
        if (a == null || !a.password.equals(c.s("password"))) {
            throw new Fail(1, "用户名或密码错误");
        }
        return session(a);
    }

    /** A new token for the account (the previous one stops working) and the login reply. */
    private JSONObject session(Account a) {
        a.token = secret();
        a.loginDays.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        JSONObject d = new JSONObject();
        d.put("token", a.token);
        d.put("user_id", "" + a.id);
        d.put("username", a.phone);
        d.put("useralias", a.profile.getString("useralias"));
        d.put("recommend", "" + a.recommended);
        d.put("login_at", now());
        d.put("expiration", now() + 30 * 24 * 3600);
        return d;
    }

    private Object info(Call c) {
        Account me = auth(c);
        Account a = c.s("user_id").isEmpty() ? me : existing(c.s("user_id"));
        JSONObject d = profileOf(a, me);
        d.put("user_id", a.id);
        if (a == me) {
            d.put("phone_number", a.phone);
        }
        return d;
    }

    /**
     * Issues a verification code and token. It stands in for the SMS gateway too: the text message
     * is printed on standard output and kept in the "sms" table; the reply also carries the code.
     */
    private Object forget(Call c) {
        Account a = byPhone(c.s("phone_number"));
        if (a == null) {
            throw new Fail(1, "该手机号未注册");
        }
        a.verifyCode = Integer.toString(100000 + random.nextInt(900000));
        a.verifyToken = secret();
        a.verified = false;
        a.verifyUntil = System.currentTimeMillis() + VERIFY_MS;
        JSONObject sms = new JSONObject();
        sms.put("phone", a.phone);
        sms.put("text", "验证码 " + a.verifyCode);
        table("sms").add(sms);
        System.out.println("SMS to " + a.phone + ": " + sms.getString("text"));
        JSONObject d = new JSONObject();
        d.put("user_id", "" + a.id);
        d.put("phone_number", a.phone);
        d.put("verify_code", a.verifyCode);
        d.put("verify_token", a.verifyToken);
        d.put("expiration", (int) (a.verifyUntil / 1000));
        return d;
    }

    private Object validate(Call c) {
        Account a = verifying(c);
        if (!c.s("verify_code").equals(a.verifyCode)) {
            throw new Fail(1, "验证码错误");
        }
        a.verified = true;
        return new JSONObject();
    }

    private Object reset(Call c) {
        Account a = verifying(c);
        if (!a.verified) {
            throw new Fail(1, "请先验证手机号");
        }
        if (c.s("password").isEmpty()) {
            throw new Fail(1, "请输入新密码");
        }
        a.password = c.s("password");
        a.token = null;
        a.verifyCode = null;
        a.verifyToken = null;
        a.verified = false;
        return new JSONObject();
    }

    /** The account whose unexpired verify_token the call carries. */
    private Account verifying(Call c) {
        Account a = byId(c.s("user_id"));
        if (a == null || a.verifyToken == null || !a.verifyToken.equals(c.s("verify_token"))) {
            throw new Fail(1, "验证信息无效，请重新获取验证码");
        }
        if (System.currentTimeMillis() > a.verifyUntil) {
            throw new Fail(1, "验证码已过期，请重新获取");
        }
        return a;
    }

    private Object change(Call c) {
        Account a = auth(c);
        if (!a.password.equals(c.s("current_password"))) {
            throw new Fail(1, "原密码错误");
        }
        if (c.s("password").isEmpty()) {
            throw new Fail(1, "请输入新密码");
        }
        a.password = c.s("password");
        return new JSONObject();
    }

    // ---- profiles

    /** Another user's profile; fetching it with a valid token records the visit. */
    private Object profile(Call c) {
        Account viewer = byToken(c.token);
        Account a = existing(c.s("object_id").isEmpty() ? c.s("user_id") : c.s("object_id"));
        if (viewer != null && viewer != a) {
            JSONObject visit = null;
            for (JSONObject v : table("visits")) {
                if (v.getIntValue("user_id") == viewer.id && v.getIntValue("object_id") == a.id) {
                    visit = v;
                }
            }
            if (visit == null) {
                visit = record(viewer.id, a.id);
                table("visits").add(visit);
            }
            visit.put("at", now());
            visit.put("user_cleared", false);
            visit.put("object_cleared", false);
        }
        return profileOf(a, viewer);
    }

    private Object modifyProfile(Call c) {
        Account a = auth(c);
        for (String key : PROFILE_FIELDS) {
            if (c.p.containsKey(key)) {
                a.profile.put(key, c.p.get(key));
            }
        }
        return profileOf(a, a);
    }

    private JSONObject profileOf(Account a, Account viewer) {
        JSONObject d = new JSONObject(new HashMap<String, Object>(a.profile));
        d.put("user_id", "" + a.id);
        d.put("vip_status", a.vipStatus);
        d.put("vip_due", a.vipDue);
        d.put("favored", viewer != null && favourOf(viewer.id, a.id) != null ? 1 : 0);
        if (!d.containsKey("images")) {
            d.put("images", new JSONArray());
        }
        return d;
    }

    /** A user as a list item: the profile without images. */
    private JSONObject listItem(Account a) {
        JSONObject d = new JSONObject(new HashMap<String, Object>(a.profile));
        d.remove("images");
        d.put("user_id", "" + a.id);
        d.put("vip_status", a.vipStatus);
        d.put("recommended_at", a.recommendedAt);
        return d;
    }

    /** Users who published their card, those of the given residence first, newest card first. */
    private Object homepage(Call c) {
        Account me = caller(c);
        List<Account> found = new ArrayList<Account>();
        for (Account a : accounts) {
            if (a.recommended && a != me) {
                found.add(a);
            }
        }
        Collections.sort(found, nearFirst(c.s("residence"), true));
        JSONArray users = new JSONArray();
        for (Account a : found.subList(0, Math.min(PAGE, found.size()))) {
            users.add(listItem(a));
        }
        JSONObject d = new JSONObject();
        d.put("user_id", me == null ? c.s("user_id") : "" + me.id);
        d.put("count", users.size());
        d.put("last_id", users.isEmpty() ? "0" : users.getJSONObject(users.size() - 1).getString("user_id"));
        d.put("users", users);
        return d;
    }

    /**
     * Every other user, the given residence first; start_id is the offset, last_id the next one. A
     * page past the end is empty with last_id 0, which is what the client takes for the end: it
     * keeps its cursor then, so a last page that still carried 0 would be fetched and added again.
     */
    private Object friends(Call c) {
        Account me = caller(c);
        List<Account> found = new ArrayList<Account>();
        for (Account a : accounts) {
            if (a != me) {
                found.add(a);
            }
        }
        Collections.sort(found, nearFirst(c.s("residence"), false));
        int from = Math.min(Math.max(c.i("start_id"), 0), found.size());
        int size = c.i("size") > 0 ? c.i("size") : PAGE;
        int to = Math.min(from + size, found.size());
        JSONArray users = new JSONArray();
        for (Account a : found.subList(from, to)) {
            users.add(listItem(a));
        }
        JSONObject d = new JSONObject();
        d.put("users", users);
        d.put("count", users.size());
        d.put("last_id", users.isEmpty() ? 0 : to);
        return d;
    }

    private Comparator<Account> nearFirst(final String residence, final boolean newestCard) {
        return new Comparator<Account>() {
            @Override
            public int compare(Account a, Account b) {
                boolean nearA = !residence.isEmpty() && residence.equals(a.profile.getString("residence"));
                boolean nearB = !residence.isEmpty() && residence.equals(b.profile.getString("residence"));
                if (nearA != nearB) {
                    return nearA ? -1 : 1;
                }
                return newestCard && a.recommendedAt != b.recommendedAt ? Long.compare(b.recommendedAt, a.recommendedAt) : a.id - b.id;
            }
        };
    }

    // ---- favours and visits

    private Object favour(Call c) {
        Account me = auth(c);
        JSONArray done = new JSONArray();
        for (String id : ids(c)) {
            Account a = existing(id);
            if (a == me) {
                throw new Fail(1, "不能收藏自己");
            }
            if (favourOf(me.id, a.id) == null) {
                table("favours").add(record(me.id, a.id));
            }
            done.add("" + a.id);
        }
        JSONObject d = new JSONObject();
        d.put("users", done);
        return d;
    }

    private Object unfavour(Call c) {
        Account me = auth(c);
        for (String id : ids(c)) {
            table("favours").remove(favourOf(me.id, existing(id).id));
        }
        JSONObject d = new JSONObject();
        d.put("user_id", "" + me.id);
        return d;
    }

    /** The users of "users": a JSON array in the body, or one id in the query. */
    private List<String> ids(Call c) {
        Object users = c.p.get("users");
        List<String> ids = new ArrayList<String>();
        if (users instanceof JSONArray) {
            for (Object id : (JSONArray) users) {
                ids.add(String.valueOf(id));
            }
        } else if (!c.s("users").isEmpty()) {
            ids.add(c.s("users"));
        }
        if (ids.isEmpty()) {
            throw new Fail(1, "请选择用户");
        }
        return ids;
    }

    private JSONObject favourOf(int user, int object) {
        for (JSONObject f : table("favours")) {
            if (f.getIntValue("user_id") == user && f.getIntValue("object_id") == object) {
                return f;
            }
        }
        return null;
    }

    /**
     * One page of favours, newest first, of the user in column own; the listed users are those in
     * column other. start_id 0 is the first page; last_id is the cursor for the next.
     */
    private Object favourList(Call c, String own, String other) {
        Account me = auth(c);
        int user = c.s("user_id").isEmpty() ? me.id : existing(c.s("user_id")).id;
        int start = c.i("start_id");
        int count = 0;
        int last = start;
        JSONArray users = new JSONArray();
        List<JSONObject> rows = table("favours");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject f = rows.get(i);
            if (f.getIntValue(own) != user) {
                continue;
            }
            count++;
            if ((start == 0 || f.getIntValue("id") < start) && users.size() < PAGE) {
                users.add(listItem(accounts.get(f.getIntValue(other) - 1)));
                last = f.getIntValue("id");
            }
        }
        JSONObject d = new JSONObject();
        d.put("user_id", "" + user);
        d.put("count", count);
        d.put("last_id", last);
        d.put("users", users);
        return d;
    }

    /** The visits of the user in column own not cleared by that side, newest first. */
    private Object visitList(Call c, String own, String other) {
        Account me = auth(c);
        int user = c.s("user_id").isEmpty() ? me.id : existing(c.s("user_id")).id;
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject v : table("visits")) {
            if (v.getIntValue(own) == user && !v.getBooleanValue(own.replace("_id", "_cleared"))) {
                rows.add(v);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("at"), a.getLongValue("at"));
            }
        });
        JSONArray users = new JSONArray();
        for (JSONObject v : rows) {
            JSONObject item = listItem(accounts.get(v.getIntValue(other) - 1));
            item.put("visit_at", v.getLongValue("at"));
            users.add(item);
        }
        JSONObject d = new JSONObject();
        d.put("user_id", "" + user);
        d.put("count", users.size());
        d.put("last_id", rows.isEmpty() ? "0" : rows.get(rows.size() - 1).getString("id"));
        d.put("users", users);
        return d;
    }

    private Object clearVisits(Call c, String own) {
        Account me = auth(c);
        for (JSONObject v : table("visits")) {
            if (v.getIntValue(own) == me.id) {
                v.put(own.replace("_id", "_cleared"), true);
            }
        }
        return new JSONObject();
    }

    // ---- records and statistics

    private Object report(Call c) {
        Account me = auth(c);
        JSONObject r = record(me.id, existing(c.s("object_id")).id);
        r.put("reason", c.s("reason"));
        table("reports").add(r);
        return new JSONObject();
    }

    private Object geo(Call c) {
        JSONObject r = record(auth(c).id, 0);
        r.put("longitude", c.s("longitude"));
        r.put("latitude", c.s("latitude"));
        r.put("city", c.s("city"));
        table("geo").add(r);
        return new JSONObject();
    }

    /** One record per device token, the newest replacing the older. */
    private Object installation(Call c) {
        String deviceToken = c.s("device_token");
        if (deviceToken.isEmpty()) {
            throw new Fail(1, "缺少设备标识");
        }
        for (Iterator<JSONObject> it = table("devices").iterator(); it.hasNext();) {
            if (deviceToken.equals(it.next().getString("device_token"))) {
                it.remove();
            }
        }
        JSONObject r = record(c.i("user_id"), 0);
        for (String key : Arrays.asList("app_name", "app_version", "device_token", "device_model", "device_version")) {
            r.put(key, c.s(key));
        }
        table("devices").add(r);
        return new JSONObject();
    }

    private Object statistics(Call c) {
        Account me = auth(c);
        int invited = 0;
        for (Account a : accounts) {
            if (me.inviteCode.equals(a.refer)) {
                invited++;
            }
        }
        int shares = 0;
        for (JSONObject s : table("shares")) {
            if (s.getIntValue("user_id") == me.id) {
                shares++;
            }
        }
        JSONObject login = new JSONObject();
        login.put("type", "login");
        login.put("count", me.loginDays.size());
        login.put("vip_max", LOGIN_DAYS);
        login.put("growth", Math.max(0, LOGIN_DAYS - me.loginDays.size()));
        JSONObject refer = new JSONObject();
        refer.put("type", "refer");
        refer.put("value", me.inviteCode);
        refer.put("count", invited);
        refer.put("vip_max", INVITES);
        JSONObject share = new JSONObject();
        share.put("type", "share");
        share.put("count", shares);
        share.put("vip_status", shares > 0 ? 1 : 0);
        JSONObject d = new JSONObject();
        d.put("user_id", "" + me.id);
        d.put("vip_status", me.vipStatus);
        d.put("vip_due", me.vipDue);
        d.put("statistics", new JSONArray(Arrays.<Object>asList(login, refer, share)));
        return d;
    }

    /** VIP users, the latest accounts first. */
    private Object vipList(Call c) {
        Account me = auth(c);
        int size = c.i("size") > 0 ? c.i("size") : 10;
        JSONArray users = new JSONArray();
        for (int i = accounts.size() - 1; i >= 0 && users.size() < size; i--) {
            if (accounts.get(i).vipStatus > 0) {
                users.add(listItem(accounts.get(i)));
            }
        }
        JSONObject d = new JSONObject();
        d.put("user_id", "" + me.id);
        d.put("count", users.size());
        d.put("users", users);
        return d;
    }

    /**
     * Pairs the caller with another user who has been waiting for less than the client's timeout
     * (not the last partner); alone, the caller waits and gets "0". A waiting user who was picked
     * gets its partner on its next request.
     */
    private Object randomChat(Call c) {
        Account me = auth(c);
        Integer partner = matched.remove(me.id);
        if (partner == null) {
            long now = System.currentTimeMillis();
            for (Iterator<Map.Entry<Integer, Long>> it = waiting.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Integer, Long> w = it.next();
                if (now - w.getValue() > MATCH_WINDOW_MS) {
                    it.remove();
                } else if (partner == null && w.getKey() != me.id && !c.s("last_matched_id").equals("" + w.getKey())) {
                    partner = w.getKey();
                    it.remove();
                }
            }
            if (partner == null) {
                waiting.put(me.id, now);
            } else {
                waiting.remove(me.id);
                matched.put(partner, me.id);
            }
        }
        JSONObject d = new JSONObject();
        d.put("match_id", partner == null ? "0" : "" + partner);
        d.put("status", "success");
        return d;
    }

    // ---- lookups

    private Account auth(Call c) {
        Account a = byToken(c.token);
        if (a == null) {
            throw new Fail(2, "登录已失效，请重新登录");
        }
        return a;
    }

    /** The caller by token, else by user_id, else null (logged out). */
    private Account caller(Call c) {
        Account a = byToken(c.token);
        return a != null ? a : byId(c.s("user_id"));
    }

    private Account existing(String id) {
        Account a = byId(id);
        if (a == null) {
            throw new Fail(1, "用户不存在");
        }
        return a;
    }

    private Account byId(String id) {
        try {
            int i = Integer.parseInt(id);
            return i >= 1 && i <= accounts.size() ? accounts.get(i - 1) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Account byToken(String token) {
        for (Account a : accounts) {
            if (!token.isEmpty() && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private Account byInviteCode(String code) {
        for (Account a : accounts) {
            if (code.equals(a.inviteCode)) {
                return a;
            }
        }
        return null;
    }

    private List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<JSONObject>();
            tables.put(name, t);
        }
        return t;
    }

    private JSONObject record(int user, int object) {
        JSONObject r = new JSONObject();
        r.put("id", nextRecordId++);
        r.put("user_id", user);
        r.put("object_id", object);
        r.put("at", now());
        return r;
    }

    private String secret() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static void parseForm(String text, JSONObject into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!key.isEmpty() && !into.containsKey(key)) {
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
