package stubs.server;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the trade login and two-factor servers (not the real ones): it holds accounts and
 * their registered devices, checks passwords, issues sessions, and verifies one-time passwords
 * with the app's rule (RFC 6238: HMAC-SHA1 over 60-second steps of the Base32 device key, 6
 * digits; one step either side is accepted). Endpoints: version check, login, device login,
 * totpAuthAfterLogin, tfaLogin, totpStartRegistration/totpRegister/totpResend, loginStatus and
 * totpAuthByTokenDevice (approval from the registered device), tfaRevoke, sysSettings, change
 * password, password expiry extension, logout, CS hotline and SSO token.
 */
public final class LoginServer {
    /** Latest version name and the oldest one still allowed to run. */
    public static String latestVersion = "3.0.3";
    public static String minimumVersion = "1.0.0";
    public static final String STORE_URL = "https://www.broker.example/app";
    public static final String HOTLINE = "+852 2000 0000";

    /** One trading account. */
    public static final class Account {
        public final String userId;
        public String password;
        public final String clientId;
        public final String name;
        /** True on the first login, until the password is changed. */
        public boolean firstLogin;
        public int pwdExpDays = -1;
        public int pwdRemindDays;
        public boolean passwordExt;
        /** Two-factor needed for this account; false gives status "ND". */
        public boolean tfaRequired = true;
        /** Code by SMS under a prefix instead of the registered device. */
        public boolean smsMode;
        /** Base32 key of the registered device, or null before registration. */
        public String deviceKey;
        public String deviceId;
        public String deviceToken;
        /** The service modules the account subscribes (10005 chat, 10006 integrated portfolio, ...). */
        public final List<String> modules = new ArrayList<>(List.of("10001", "10002", "10003", "10004"));
        /** The exchanges the account may trade (ASHG China A shares, GM Stock Connect, ...). */
        public final List<String> exchanges = new ArrayList<>(List.of("HKG", "US", "GM"));

        Account(String userId, String password, String clientId, String name) {
            this.userId = userId;
            this.password = password;
            this.clientId = clientId;
            this.name = name;
        }
    }

    /** One login session. */
    public static final class Session {
        public final String sessionId;
        public final Account account;
        public final String deviceId;
        public boolean tfaPassed;
        /** SMS code and its prefix while a prefixed challenge is open. */
        public String smsPrefix;
        public String smsCode;
        /** Activation code sent for registering this device. */
        public String activationCode;
        /** Approval waiting on the registered device, and the system and browser of the login (its User-Agent). */
        public String randomAuthKey;
        public String os;
        public String browser;
        final long started = System.nanoTime();
        public long authExpiry;
        public boolean loggedOut;

        Session(Account account, String deviceId) {
            this.sessionId = UUID.randomUUID().toString().replace("-", "");
            this.account = account;
            this.deviceId = deviceId;
        }
    }

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Told the session id when a login is approved on the registered device. */
    public static volatile Consumer<String> approvalListener;
    /** Seconds a challenge stays open. */
    public static int authTimeout = 120;

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> settings = new LinkedHashMap<>();

    static {
        reset();
    }

    private LoginServer() {
    }

    /** Puts back the accounts and settings the server starts with. */
    public static synchronized void reset() {
        accounts.clear();
        sessions.clear();
        addAccount("demo1", "Passw0rd1", "C1000001", "Chan Tai Man");
        Account nd = addAccount("demo2", "Passw0rd2", "C1000002", "Lee Siu Ming");
        nd.tfaRequired = false;
        Account expiring = addAccount("demo3", "Passw0rd3", "C1000003", "Wong Ka Yan");
        expiring.tfaRequired = false;
        expiring.pwdExpDays = 5;
        expiring.passwordExt = true;
        settings.clear();
        settings.put("P-TS-80", "N");
        settings.put("P-TS-81", "30");
        settings.put("C-TS-1083", "1");
        settings.put("C-TS-1086", "1,3,5"); // condition order types the trade server takes (TradeServer.newAlgoOrder)
        settings.put("P-TS-83", "14");
        settings.put("P-TS-84", "1");
        settings.put("P-TS-112", "https://portal.example/oftp/");
        settings.put("P-TS-11", "8");
        settings.put("P-TS-75", "LUNS");
        settings.put("P-TS-120", "N");
    }

    public static Account addAccount(String userId, String password, String clientId, String name) {
        Account a = new Account(userId, password, clientId, name);
        accounts.put(userId.toLowerCase(Locale.US), a);
        return a;
    }

    /** Registers the endpoints with the local server. */
    public static void install() {
        LocalServer.route("/itrade/checkVersion", LoginServer::checkVersion);
        LocalServer.route("/itrade/logout", r -> logout(form(r)));
        LocalServer.route("/itrade/changePassword", r -> changePassword(form(r)));
        LocalServer.route("/itrade/passwordExpiryExtension", r -> extendPassword(form(r)));
        LocalServer.route("/itrade/oftpSso", r -> ssoToken(form(r)));
        LocalServer.route("/i/login", r -> login(form(r), r.getHeader("User-Agent")));
        LocalServer.route("/i/deviceLogin", r -> deviceLogin(form(r)));
        LocalServer.route("/i/totpAuthAfterLogin", r -> totpAuthAfterLogin(form(r)));
        LocalServer.route("/i/tfaLogin", r -> tfaLogin(form(r)));
        LocalServer.route("/i/totpStartRegistration", r -> startRegistration(form(r)));
        LocalServer.route("/i/totpResend", r -> startRegistration(form(r)));
        LocalServer.route("/i/totpRegister", r -> register(form(r)));
        LocalServer.route("/i/loginStatus", r -> loginStatus(form(r)));
        LocalServer.route("/i/totpAuthByTokenDevice", r -> approve(form(r)));
        LocalServer.route("/i/tfaRevoke", r -> revoke(withCookieSession(r, form(r))));
        LocalServer.route("/i/sysSettings", r -> sysSettings(form(r)));
        LocalServer.route("/i/csHotline", r -> json(new JSONObject().put("cs_hotline", HOTLINE)));
    }

    // ---------------------------------------------------------------- endpoints

    static MockResponse checkVersion(RecordedRequest r) throws Exception {
        String ver = form(r).getOrDefault("ver", "");
        JSONObject out = new JSONObject().put("errorCode", "");
        if (compareVersions(ver, minimumVersion) < 0) {
            out.put("returnCode", "7").put("url", STORE_URL).put("returnMsg", "Please update the app to go on.");
        } else if (compareVersions(ver, latestVersion) < 0) {
            out.put("returnCode", "6").put("url", STORE_URL).put("returnMsg", "A new version " + latestVersion + " is available.");
        } else {
            out.put("returnCode", "0").put("returnMsg", "");
        }
        return json(out);
    }

    static MockResponse login(Map<String, String> f, String userAgent) throws Exception {
        Account a = accounts.get(f.getOrDefault("userId", "").toLowerCase(Locale.US));
        if (a == null || !a.password.equals(f.get("password"))) {
            return result("RTN00001", "Invalid login ID or password.");
        }
        Session s = new Session(a, f.getOrDefault("deviceId", ""));
        sessions.put(s.sessionId, s);
        JSONObject out = sessionFields(s);
        boolean thisDevice = a.deviceId != null && a.deviceId.equals(s.deviceId);
        out.put("isRegDevice", thisDevice ? "Y" : "N");
        if (!a.tfaRequired) {
            out.put("tfAuthStatus", "ND");
            s.tfaPassed = true;
        } else if (a.smsMode) {
            s.smsPrefix = prefix();
            s.smsCode = digits(6);
            out.put("tfAuthStatus", "R").put("totpPrefix", s.smsPrefix).put("authType", "SMS");
        } else if (a.deviceKey == null) {
            out.put("tfAuthStatus", "NR");
        } else {
            out.put("tfAuthStatus", "R").put("totpPrefix", "");
            if (!thisDevice) {
                s.randomAuthKey = UUID.randomUUID().toString();
                String ua = userAgent == null ? "" : userAgent;
                s.os = ua.contains("Android") ? "Android" : ua.contains("iPhone") || ua.contains("iPad") ? "IOS"
                        : ua.contains("Windows") ? "Windows" : ua.contains("Mac OS") ? "Mac OS" : ua.contains("Linux") ? "Linux" : "Unknown";
                s.browser = ua.contains("Edg/") ? "Edge" : ua.contains("Chrome/") ? "Chrome" : ua.contains("Firefox/") ? "Firefox"
                        : ua.contains("Safari/") ? "Safari" : ua.isEmpty() ? "Unknown" : ua.split("[/ ]")[0];
                s.authExpiry = System.currentTimeMillis() + authTimeout * 1000L;
            }
        }
        out.put("authTimeoutDuration", String.valueOf(authTimeout));
        return withSessionCookie(json(out), s);
    }

    static MockResponse deviceLogin(Map<String, String> f) throws Exception {
        Account a = byToken(f.get("token"));
        if (a == null || !a.deviceId.equals(f.get("deviceId"))) {
            return result("ATH00032", "This device is not registered.");
        }
        if (!verifyTotp(a.deviceKey, f.get("totp"), System.currentTimeMillis())) {
            return result("ATH00005", "Invalid one-time password.");
        }
        Session s = new Session(a, a.deviceId);
        s.tfaPassed = true;
        sessions.put(s.sessionId, s);
        return withSessionCookie(json(sessionFields(s).put("isRegDevice", "Y")), s);
    }

    /** The registered device answers the challenge with its own code. */
    static MockResponse totpAuthAfterLogin(Map<String, String> f) throws Exception {
        Account a = byToken(f.get("deviceToken"));
        Session s = a == null ? null : latestOpen(a);
        if (s == null) return result("ATH00032", "This device is not registered.");
        if (!verifyTotp(a.deviceKey, f.get("totp"), System.currentTimeMillis())) {
            return result("ATH00005", "Invalid one-time password.");
        }
        s.tfaPassed = true;
        return result("0", "");
    }

    static MockResponse tfaLogin(Map<String, String> f) throws Exception {
        Session s = sessions.get(f.getOrDefault("sessionId", ""));
        if (s == null || s.loggedOut) return result("-3", "Session expired.");
        if (s.smsCode == null || !s.smsPrefix.equals(f.get("totpPrefix")) || !s.smsCode.equals(f.get("totp"))) {
            return result("ATH00005", "Invalid one-time password.");
        }
        s.tfaPassed = true;
        s.smsCode = null;
        return result("0", "");
    }

    /** Sends (here: keeps) a new activation code for registering the session's device. */
    static MockResponse startRegistration(Map<String, String> f) throws Exception {
        Session s = sessions.get(f.getOrDefault("sessionId", ""));
        if (s == null || s.loggedOut) return result("-3", "Session expired.");
        s.activationCode = digits(6);
        return json(new JSONObject().put("returnCode", "0").put("returnMsg", "").put("mobile", "****0000"));
    }

    static MockResponse register(Map<String, String> f) throws Exception {
        Session s = sessions.get(f.getOrDefault("sessionId", ""));
        if (s == null || s.loggedOut) return result("-3", "Session expired.");
        if (s.activationCode == null || !s.activationCode.equals(f.get("activationCode"))) {
            return result("ATH00010", "Invalid activation code.");
        }
        Account a = s.account;
        byte[] key = new byte[20];
        random.nextBytes(key);
        a.deviceKey = base32(key);
        a.deviceId = f.getOrDefault("deviceId", s.deviceId);
        // The device names itself by its push token: the one it sent (none names no device).
        a.deviceToken = f.getOrDefault("deviceToken", "");
        s.activationCode = null;
        s.tfaPassed = true;
        return json(new JSONObject().put("returnCode", "0").put("returnMsg", "").put("userId", a.userId)
                .put("mobileSecurityKey", a.deviceKey).put("deviceToken", a.deviceToken));
    }

    /**
     * Polled by the registered device: the newest login elsewhere waiting for its approval (an older
     * one the user passed over waits until it expires), with its system and browser and the key the
     * approval names it by.
     */
    static MockResponse loginStatus(Map<String, String> f) throws Exception {
        String deviceId = f.getOrDefault("deviceId", "");
        long now = System.currentTimeMillis();
        Session newest = null;
        for (Session s : sessions.values()) {
            if (s.randomAuthKey != null && !s.tfaPassed && !s.loggedOut && s.authExpiry > now
                    && deviceId.equals(s.account.deviceId) && (newest == null || s.started > newest.started)) {
                newest = s;
            }
        }
        if (newest == null) return result("1", "No login waiting.");
        return json(new JSONObject().put("returnCode", "0").put("os", newest.os)
                .put("browser", newest.browser).put("randomAuthKey", newest.randomAuthKey)
                .put("currentTime", String.valueOf(now)).put("expiryTime", String.valueOf(newest.authExpiry)));
    }

    static MockResponse approve(Map<String, String> f) throws Exception {
        Account a = byToken(f.get("deviceToken"));
        if (a == null || !a.deviceId.equals(f.get("deviceId"))) {
            return result("ATH00032", "This device is not registered.");
        }
        Session waiting = null;
        for (Session s : sessions.values()) {
            if (s.account == a && f.getOrDefault("randomAuthKey", "").equals(s.randomAuthKey)) waiting = s;
        }
        if (waiting == null || waiting.authExpiry < System.currentTimeMillis()) return result("-7", "The request has expired.");
        if (!verifyTotp(a.deviceKey, f.get("totp"), System.currentTimeMillis())) {
            return result("ATH00005", "Invalid one-time password.");
        }
        waiting.tfaPassed = true;
        waiting.randomAuthKey = null;
        Consumer<String> listener = approvalListener;
        if (listener != null) listener.accept(waiting.sessionId);
        return result("0", "");
    }

    static MockResponse revoke(Map<String, String> f) throws Exception {
        Session s = sessions.get(f.getOrDefault("sessionId", ""));
        Account a = s != null ? s.account : byToken(f.get("deviceToken"));
        if (a == null) return result("-3", "Session expired.");
        a.deviceKey = null;
        a.deviceId = null;
        a.deviceToken = null;
        return result("0", "");
    }

    static MockResponse sysSettings(Map<String, String> f) throws Exception {
        JSONObject asked = new JSONObject(f.getOrDefault("settingList", "{}"));
        JSONObject list = new JSONObject();
        for (Iterator<String> it = asked.keys(); it.hasNext(); ) {
            String code = it.next();
            if (settings.containsKey(code)) list.put(code, settings.get(code));
        }
        return json(new JSONObject().put("returnCode", "0").put("settingList", list));
    }

    static MockResponse changePassword(Map<String, String> f) throws Exception {
        Session s = sessions.get(f.getOrDefault("sessionId", ""));
        if (s == null || s.loggedOut) return result("-3", "Session expired.");
        Account a = s.account;
        String newPwd = f.getOrDefault("newPwd", "");
        if (!a.password.equals(f.get("oldPwd"))) return result("RTN00002", "The old password is wrong.");
        int minLength = Integer.parseInt(settings.get("P-TS-11"));
        if (newPwd.length() < minLength || !newPwd.matches(".*[A-Za-z].*") || !newPwd.matches(".*[0-9].*")) {
            return result("RTN00004", "The new password needs " + minLength + " or more letters and digits.");
        }
        if (newPwd.equals(a.password)) return result("RTN00004", "The new password must differ from the old one.");
        a.password = newPwd;
        a.firstLogin = false;
        a.pwdExpDays = -1;
        a.pwdRemindDays = 0;
        return result("0", "");
    }

    static MockResponse extendPassword(Map<String, String> f) throws Exception {
        Account a = accounts.get(f.getOrDefault("userId", "").toLowerCase(Locale.US));
        if (a == null) return result("RTN00001", "Unknown login ID.");
        if (!a.passwordExt) return result("RTN00007", "The password cannot be extended.");
        a.pwdExpDays = 90;
        a.passwordExt = false;
        return result("0", "");
    }

    static MockResponse logout(Map<String, String> f) throws Exception {
        String id = f.containsKey("sessionId") ? f.get("sessionId") : f.keySet().stream().findFirst().orElse("");
        Session s = sessions.get(id);
        if (s != null) s.loggedOut = true;
        return result("0", "");
    }

    static MockResponse ssoToken(Map<String, String> f) throws Exception {
        Session s = sessions.get(f.getOrDefault("sessionId", ""));
        if (s == null || s.loggedOut || !s.tfaPassed) return result("-1", "Please log in again.");
        return json(new JSONObject().put("returnCode", "0").put("returnMsg", "")
                .put("accessToken", UUID.nameUUIDFromBytes((s.sessionId + "sso").getBytes(StandardCharsets.UTF_8)).toString()));
    }

    // ---------------------------------------------------------------- rules

    /** The one-time password of a Base32 key at a time, as the app makes it. */
    public static String totp(String base32Key, long timeMillis) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(unbase32(base32Key), "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 1000L / 60L).array());
        int o = hash[hash.length - 1] & 0x0f;
        int bin = ((hash[o] & 0x7f) << 24) | ((hash[o + 1] & 0xff) << 16) | ((hash[o + 2] & 0xff) << 8) | (hash[o + 3] & 0xff);
        return String.format(Locale.US, "%06d", bin % 1000000);
    }

    public static boolean verifyTotp(String base32Key, String code, long now) throws Exception {
        if (base32Key == null || code == null || code.length() != 6) return false;
        for (int step = -1; step <= 1; step++) {
            if (totp(base32Key, now + step * 60000L).equals(code)) return true;
        }
        return false;
    }

    /** Compares dotted version names number by number; a missing part counts as 0. */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject sessionFields(Session s) throws Exception {
        Account a = s.account;
        JSONObject out = new JSONObject();
        out.put("returnCode", "0").put("returnMsg", "").put("sessionId", s.sessionId)
                .put("clientId", a.clientId).put("userId", a.userId).put("quoteId", a.userId)
                .put("quotePwd", "").put("clientName", a.name)
                .put("tradeDate", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()))
                .put("userPackage", "STD")
                .put("supportedExch", new JSONArray(a.exchanges).toString())
                // module codes as plain numbers: the app strips only the brackets (TfaLoginHelper)
                .put("modules", "[" + String.join(",", a.modules) + "]")
                .put("supportedOrderType", new JSONArray().put("L").put("E").put("A").toString())
                .put("settleCcyMode", "N").put("ccds", "quotes.example").put("authToken", UUID.randomUUID().toString())
                .put("pwdExpDays", String.valueOf(a.pwdExpDays)).put("pwdRemindDays", String.valueOf(a.pwdRemindDays))
                .put("passwordExt", a.passwordExt ? "Y" : "N").put("firstLogin", a.firstLogin ? "Y" : "N");
        return out;
    }

    private static Account byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (token.equals(a.deviceToken)) return a;
        }
        return null;
    }

    private static Session latestOpen(Account a) {
        for (Session s : sessions.values()) {
            if (s.account == a && !s.tfaPassed && !s.loggedOut) return s;
        }
        return null;
    }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    private static String prefix() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) b.append((char) ('A' + random.nextInt(26)));
        return b.toString();
    }

    private static final String B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static String base32(byte[] data) {
        StringBuilder out = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte d : data) {
            buffer = (buffer << 8) | (d & 0xff);
            bits += 8;
            while (bits >= 5) {
                out.append(B32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) out.append(B32.charAt((buffer << (5 - bits)) & 31));
        return out.toString();
    }

    static byte[] unbase32(String s) {
        s = s.trim().replace("=", "").toUpperCase(Locale.US);
        ByteBuffer out = ByteBuffer.allocate(s.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (char c : s.toCharArray()) {
            int v = B32.indexOf(c);
            if (v < 0) throw new IllegalArgumentException("not Base32");
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }

    /** The request's form fields, from the body and the query. */
    static Map<String, String> form(RecordedRequest r) throws Exception {
        Map<String, String> f = new LinkedHashMap<>();
        String query = r.getRequestUrl() == null ? null : r.getRequestUrl().encodedQuery();
        String body = r.getBody().readUtf8();
        for (String part : new String[]{query, body}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                f.put(k, v);
            }
        }
        return f;
    }

    /** The session's cookie, which the app's cookie store sends back on later requests (tfaRevoke has no other field). */
    static MockResponse withSessionCookie(MockResponse response, Session s) {
        return response.addHeader("Set-Cookie", "JSESSIONID=" + s.sessionId + "; Path=/");
    }

    /** The form, with the session of the request's JSESSIONID cookie where the form names none. */
    static Map<String, String> withCookieSession(RecordedRequest r, Map<String, String> f) {
        String cookies = r.getHeader("Cookie");
        if (cookies != null && !f.containsKey("sessionId")) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) f.put("sessionId", kv[1]);
            }
        }
        return f;
    }

    static MockResponse result(String code, String msg) throws Exception {
        return json(new JSONObject().put("returnCode", code).put("returnMsg", msg));
    }

    static MockResponse json(JSONObject o) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
    }
}
