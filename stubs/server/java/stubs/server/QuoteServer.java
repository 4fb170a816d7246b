package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the market-data servers (not the real ones). It holds the instruments of
 * stubs/server/data/quotes.json and the market-data rights (modules) of LoginServer's accounts.
 * The quote WebSocket /websocket takes CSV lines {@code -1,<type>,<seq>,<action>,<part>...}:
 * login (type 8) with a token this server or ReferenceListServer (guest) issued, answered
 * {@code <seq>,8,\n<0 ok|1 refused|2 duplicate>}; subscribe (action 3: codes and field ids, each
 * joined by '|'), unsubscribe (4: codes, or a sort's id), sort (5: command, category, field, A/D,
 * start, count) and re-sort (6: sort id, field). Quote replies and pushes are
 * {@code <seq or -1>,1,<1 if realtime>\n<field ids>\n<one CSV row per code>} (codes as asked for),
 * sorts the same under their type with fields 1 and the sort field; heartbeats
 * {@code -1,0,\n<time>} go out every 2 s.
 * HTTP: the quote login (password, or the trade session's DESede token), MQ validate and login, HK
 * streaming address, user count, company check, session renewal, the US core's H5_Login.jsp and
 * us_tradeStatus.php (from New York time). The MQ and streaming addresses point at a TCP port
 * that takes the same login line. {@link #trade} moves an instrument and pushes it.
 */
public final class QuoteServer {
    /** Field id to the instrument key it reads; 40 change and 36/153 % change are computed. */
    static final Map<String, String> FIELDS = new LinkedHashMap<>();
    /** The A-share market rows whose breadth (160) is computed: Shanghai's index, the Shenzhen A-share row. */
    static final Set<String> A_MARKETS = Set.of("CSI.000001", "SZSE.395099");
    /** code to its values, keys as in quotes.json. */
    public static final Map<String, JSONObject> quotes = new LinkedHashMap<>();
    /** The Stock Connect daily quotas and their balances (code to values): snapshot rows only, in no list. */
    static final Map<String, JSONObject> quotas = new LinkedHashMap<>();
    /** user to module id to item ids. */
    public static JSONObject rights;
    /** US industry code (field 320) to its name. */
    public static JSONObject industries;
    /** HK sector code to its name. */
    public static JSONObject hkSectors;
    /** News items (newsid, code, topic, newsdate, headline, content) served as related news and articles. */
    public static JSONArray news;
    /** Companies whose mobile access is blocked. */
    public static final Set<String> blockedCompanies = ConcurrentHashMap.newKeySet();
    /** token to quote session. */
    static final Map<String, Login> logins = new ConcurrentHashMap<>();
    static final Set<Stream> streams = ConcurrentHashMap.newKeySet();
    static ServerSocket mq;
    static final Set<Socket> held = ConcurrentHashMap.newKeySet();

    /** One quote session: its user, id and expiry. */
    static final class Login {
        final String user;
        final String sessionId = String.valueOf(System.nanoTime());
        long expiry = System.currentTimeMillis() + 15 * 60000L;

        Login(String user) {
            this.user = user.toLowerCase(Locale.US);
        }
    }

    static {
        String[] ids = ("1 code 2 tcName 3 scName 4 enName 13 market 34 last 37 turnover 38 volume 41 high 42 low"
                + " 49 prevClose 54 open 84 lot 85 currency 302 tradeStatus 320 industry 451 exchange").split(" ");
        for (int i = 0; i < ids.length; i += 2) {
            FIELDS.put(ids[i], ids[i + 1]);
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/quotes.json")), StandardCharsets.UTF_8));
            for (int i = 0; i < data.getJSONArray("quotes").length(); i++) {
                quotes.put(data.getJSONArray("quotes").getJSONObject(i).getString("code"), data.getJSONArray("quotes").getJSONObject(i));
            }
            rights = data.getJSONObject("accounts");
            industries = data.getJSONObject("industries");
            hkSectors = data.getJSONObject("hkSectors");
            news = data.getJSONArray("news");
            for (int i = 0; i < data.getJSONArray("quotas").length(); i++) {
                quotas.put(data.getJSONArray("quotas").getJSONObject(i).getString("code"), data.getJSONArray("quotas").getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/data/quotes.json", e);
        }
    }

    private QuoteServer() {
    }

    /** Registers the socket and endpoints; the first call opens the MQ port and starts the heartbeats. */
    public static synchronized void install() {
        ChartServer.install();
        LocalServer.socket("/websocket", Stream::new);
        LocalServer.socket("/websocket/", Stream::new);
        LocalServer.route("/quote/login", QuoteServer::quoteLogin);
        LocalServer.route("/quote/userCount", QuoteServer::userCount);
        LocalServer.route("/quote/codeInfo", QuoteServer::codeInfo);
        LocalServer.route("/quote/renewSession", QuoteServer::renew);
        LocalServer.route("/quote/verifyCompany", r -> {
            String blocked = blockedCompanies.contains(LoginServer.form(r).getOrDefault("company", "")) ? "T" : "F";
            return LoginServer.json(new JSONObject().put("status", blocked).put("mobile", blocked));
        });
        LocalServer.route("/mq/validate", QuoteServer::validate);
        LocalServer.route("/mq/login", QuoteServer::mqAddress);
        LocalServer.route("/mq/hkStreaming", QuoteServer::mqAddress);
        LocalServer.route("/HttpServer/webIQ/jsp/H5_Login.jsp", QuoteServer::h5Login);
        LocalServer.route("/compinfo/profile.php", QuoteServer::profile);
        LocalServer.route("/news/related.php", QuoteServer::relatedNews);
        LocalServer.route("/content/toptrades.php", r -> new MockResponse().setBody(String.join("\n", bookLines(LoginServer.form(r).getOrDefault("code", "")))));
        LocalServer.route("/content/quote.php", r -> snapshot(r, true));
        LocalServer.route("/content_dl/quote.php", r -> snapshot(r, false));
        // the streaming dashboard's index panel asks the Shanghai index as the snapshot gives it (HomeFragment3)
        LocalServer.route("/content_dl/codeNames.php", r -> snapshot(r, false));
        LocalServer.route("/content_dl/marketstate.php", QuoteServer::marketState);
        LocalServer.route("/content_dl/marketstatus.php", QuoteServer::marketStatus);
        LocalServer.route("/content/sort.php", QuoteServer::hkSort);
        LocalServer.route("/content_dl/sort.php", QuoteServer::hkSort);
        // The dashboard's Shanghai and Shenzhen tabs (MarketTabFragment, no realtime feed): the index snapshot,
        // the top mover of the market's A shares, and their names (lists 78 and 79).
        for (String m : List.of("sh", "sz")) {
            LocalServer.route("/" + m + "/quote.php", r -> snapshot(r, false));
            LocalServer.route("/" + m + "/sort.php", QuoteServer::hkSort);
        }
        // The A-share ticket asks https://<ccds>/<server path>/StreamServer/...; the app's server path is empty.
        LocalServer.route("//StreamServer/QuoteSearchServlet", QuoteServer::aShareQuote);
        ReferenceListServer.putList("77", codeList("HK"));
        ReferenceListServer.putList("78", codeList("SH"));
        ReferenceListServer.putList("79", codeList("SZ"));
        ReferenceListServer.putList("90", usIndustryList());
        ReferenceListServer.putList("81", hkSectorList());
        // Lists the quote detail page waits for (QuoteDetailFragment.code108): 4 the A shares and their
        // exchange, 9 and 19 the HK stock codes, 40 each HK stock's alternate code (its own: no dual
        // listings are held).
        List<String> aShares = new ArrayList<>(), hk = new ArrayList<>(), alt = new ArrayList<>();
        for (JSONObject q : quotes.values()) {
            String exchange = q.optString("exchange"), code = q.optString("code");
            if ("SSE".equals(exchange) || "SZSE".equals(exchange)) {
                aShares.add(code.substring(code.indexOf('.') + 1) + "," + q.optString("enName") + "," + exchange);
            } else if ("HK".equals(q.optString("market")) && code.matches("\\d{5}")) {
                hk.add(code);
                alt.add(code + "|" + q.optString("enName") + "|" + code + "|" + q.optString("tcName"));
            }
        }
        ReferenceListServer.putList("4", String.join("|", aShares));
        ReferenceListServer.putList("9", String.join("|", hk));
        ReferenceListServer.putList("19", String.join("|", hk));
        ReferenceListServer.putList("40", String.join("#", alt));
        LocalServer.route("/HttpServer/TransServer/servlet/SortServlet", QuoteServer::sortServlet);
        LocalServer.route("/uscontent/demo/us_tradeStatus.php",
                r -> text(LoginServer.form(r).getOrDefault("code", "US") + "," + usStatus(ZonedDateTime.now(ZoneId.of("America/New_York")))));
        if (mq == null) {
            try {
                mq = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            daemon(QuoteServer::acceptMq).start();
            Executors.newSingleThreadScheduledExecutor(QuoteServer::daemon).scheduleAtFixedRate(
                    () -> streams.forEach(s -> s.send("-1,0,\n" + System.currentTimeMillis() + "\n")), 2, 2, TimeUnit.SECONDS);
        }
    }

    /** A trade of qty at price: last, high, low, volume and turnover move; subscribers get the row and their sorts again. */
    public static void trade(String code, String price, long qty) throws Exception {
        JSONObject q = quotes.get(code);
        BigDecimal p = new BigDecimal(price);
        synchronized (q) {
            q.put("last", price);
            if (num(q.optString("open")) == null) q.put("open", price);
            if (num(q.optString("high")) == null || p.compareTo(num(q.optString("high"))) > 0) q.put("high", price);
            if (num(q.optString("low")) == null || p.compareTo(num(q.optString("low"))) < 0) q.put("low", price);
            q.put("volume", String.valueOf(q.optLong("volume") + qty));
            BigDecimal turnover = p.multiply(BigDecimal.valueOf(qty)).add(BigDecimal.valueOf(q.optLong("turnover")));
            q.put("turnover", turnover.setScale(0, RoundingMode.HALF_UP).toPlainString());
        }
        streams.forEach(s -> s.pushed(code));
    }

    /** The link to the app goes down: the open quote sockets carry nothing more either way (no heartbeats, no answers), as on a lost network. */
    public static void dropStreams() {
        streams.forEach(s -> s.cut = true);
        streams.clear();
    }

    // ---------------------------------------------------------------- the quote socket

    /** One quote socket: its host, user, subscriptions (code to field ids) and sorts (id to type, category, field, A/D, start, count). */
    static final class Stream extends WebSocketListener {
        WebSocket ws;
        /** The MQ port's connection, when the session came that way instead of over the WebSocket. */
        Socket tcp;
        String host;
        String user;
        final Map<String, Set<String>> subs = new ConcurrentHashMap<>();
        final Map<String, String[]> sorts = new ConcurrentHashMap<>();
        volatile boolean cut;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ws = webSocket;
            host = response.request().header("Host");
            streams.add(this);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            streams.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            streams.remove(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (cut) return;
            for (String line : text.split("\n")) {
                String[] p = line.trim().split(",", -1);
                if (p.length > 2) {
                    handle(p[1], p[2], p.length > 3 ? p[3] : "", Arrays.copyOfRange(p, Math.min(4, p.length), p.length));
                }
            }
        }

        void handle(String type, String seq, String action, String[] a) {
            if (type.equals("8")) {
                String token = a.length > 0 ? a[0] : "";
                Login login = logins.get(token);
                for (Map.Entry<String, String> guest : ReferenceListServer.tokens.entrySet()) {
                    if (login == null && guest.getValue().equals(token)) login = new Login(guest.getKey());
                }
                for (Stream old : streams) {
                    if (login != null && old != this && login.user.equals(old.user) && String.valueOf(host).equals(old.host)) {
                        old.send("-1,8,\n2\n");
                        old.close();
                    }
                }
                user = login == null ? null : login.user;
                send(seq + ",8,\n" + (login == null ? "1" : "0") + "\n");
            } else if (type.equals("0")) {
                send(seq + ",0,\n" + System.currentTimeMillis() + "\n");
            } else if (user == null || a.length == 0) {
                return;
            } else if (action.equals("3") && a.length > 1) {
                List<String> fids = new ArrayList<>(Arrays.asList(a[1].split("\\|")));
                if (!fids.contains("1")) fids.add(0, "1");
                List<String> codes = new ArrayList<>();
                for (String code : a[0].split("\\|")) {
                    if (held(code)) {
                        subs.computeIfAbsent(code, k -> new CopyOnWriteArraySet<>()).addAll(fids);
                        codes.add(code);
                    }
                }
                send(frame(seq, "1", fids, codes));
            } else if (action.equals("4")) {
                if (sorts.remove(a[0]) == null) {
                    subs.keySet().removeAll(Arrays.asList(a[0].split("\\|")));
                }
            } else if (action.equals("5") && a.length > 5) {
                sorts.put(seq, new String[] {type, a[1], a[2], "A".equals(a[3]) || a.length > 6 && "A".equals(a[6]) ? "A" : "D", a[4], a[5], a.length > 7 ? a[7] : ""});
                send(sortFrame(seq, sorts.get(seq)));
            } else if (action.equals("6") && a.length > 1 && sorts.containsKey(a[0])) {
                sorts.get(a[0])[2] = a[1];
                send(sortFrame(a[0], sorts.get(a[0])));
            }
        }

        /** One frame to the app: a WebSocket message, or on the MQ port its lines and an empty line closing the frame. */
        synchronized void send(String frame) {
            if (cut) return;
            if (tcp == null) {
                ws.send(frame);
                return;
            }
            try {
                tcp.getOutputStream().write((frame + "\n").getBytes(StandardCharsets.UTF_8));
                tcp.getOutputStream().flush();
            } catch (IOException e) {
                streams.remove(this);
            }
        }

        void close() {
            if (tcp == null) {
                ws.close(1000, "duplicate login");
                return;
            }
            streams.remove(this);
            try {
                tcp.close();
            } catch (IOException ignored) {
                // already gone
            }
        }

        void pushed(String code) {
            subs.forEach((key, fids) -> {
                if (quote(key) == quotes.get(code)) send(frame("-1", "1", new ArrayList<>(fids), List.of(key)));
            });
            sorts.forEach((id, sort) -> send(sortFrame(id, sort)));
        }

        /** Header, field ids, one row per code; the flag is 1 when the user has realtime rights to the first code's market. */
        String frame(String seq, String type, List<String> fids, List<String> codes) {
            if (codes.contains("US") && !fids.contains("serverTimestamps")) {
                // the US market entry carries the server's time, asked for or not
                fids = new ArrayList<>(fids);
                fids.add("serverTimestamps");
            }
            boolean realtime = !codes.isEmpty() && quote(codes.get(0)) != null && realtime(user, quote(codes.get(0)).optString("market"));
            StringBuilder out = new StringBuilder(seq + "," + type + "," + (realtime ? "1" : "") + "\n" + String.join(",", fids) + "\n");
            for (String code : codes) {
                List<String> row = new ArrayList<>();
                for (String fid : fids) {
                    String v = fid.equals("1") ? code : quote(code) != null ? value(quote(code), fid)
                            : fid.equals("458") ? ReferenceListServer.list(code) : "";
                    row.add(v.contains(",") ? '"' + v + '"' : v);
                }
                out.append(String.join(",", row)).append('\n');
            }
            return out.toString();
        }

        /**
         * The page asked for of the category's codes (as {@link #ranked}) that have the field, sorted by it: code and value.
         * Category 1 is the streaming dashboard's HK rankings (PorListFragment), as hkSort ranks them (235: turnover).
         */
        String sortFrame(String id, String[] sort) {
            List<String> codes = new ArrayList<>();
            boolean hk = "1".equals(sort[1]);
            for (JSONObject q : ranked(hk ? "7" : sort[1], hk && "235".equals(sort[2]) ? "37" : sort[2], sort[3], sort.length > 6 ? sort[6] : "")) {
                codes.add(q.optString("code"));
            }
            int from = Math.min(Integer.parseInt(sort[4]), codes.size());
            return frame(id, sort[0], List.of("1", sort[2]), codes.subList(from, Math.min(from + Integer.parseInt(sort[5]), codes.size())));
        }
    }

    /** A market's instruments held (lists 77 HK, 78 SH, 79 SZ): "<code>,<sc name>,<English name>,<category>" joined by '|'. */
    static String codeList(String market) {
        List<String> out = new ArrayList<>();
        for (JSONObject q : quotes.values()) {
            if (market.equals(q.optString("market"))) {
                out.add(q.optString("code") + "," + q.optString("scName") + "," + q.optString("enName") + "," + q.optString("category"));
            }
        }
        return String.join("|", out);
    }

    /** The US industries of the instruments held (list 90, the US core's field 458): "<industry code>,<name or code>" joined by '|'. */
    static String usIndustryList() {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject q : quotes.values()) {
            String code = q.optString("industry");
            if (!code.isEmpty()) {
                out.add(code + "," + industries.optString(code, code));
            }
        }
        return String.join("|", out);
    }

    /**
     * The HK sectors of the instruments held (list 81), hottest first: "&lt;sector&gt;,&lt;rate&gt;,&lt;name&gt;,&lt;level&gt;,&lt;codes&gt;"
     * joined by '|', where rate is its stocks' mean % change, level its rank by rate and codes its
     * stocks' codes joined by spaces.
     */
    static String hkSectorList() {
        Map<String, List<String>> members = new LinkedHashMap<>();
        for (JSONObject q : quotes.values()) {
            if ("HK".equals(q.optString("market")) && !q.optString("sector").isEmpty()) {
                members.computeIfAbsent(q.optString("sector"), k -> new ArrayList<>()).add(q.optString("code"));
            }
        }
        Map<String, BigDecimal> rates = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : members.entrySet()) {
            BigDecimal sum = BigDecimal.ZERO;
            for (String code : e.getValue()) {
                sum = sum.add(num(value(quotes.get(code), "36")));
            }
            rates.put(e.getKey(), sum.divide(BigDecimal.valueOf(e.getValue().size()), 2, RoundingMode.HALF_UP));
        }
        List<String> order = new ArrayList<>(members.keySet());
        order.sort((x, y) -> rates.get(y).compareTo(rates.get(x)));
        List<String> out = new ArrayList<>();
        for (String sector : order) {
            out.add(sector + "," + rates.get(sector).toPlainString() + "," + hkSectors.optString(sector) + "," + (out.size() + 1)
                    + "," + String.join(" ", members.get(sector)));
        }
        return String.join("|", out);
    }

    /** Whether the server holds the code: an instrument, or a reference list (such as 90_US) asked as a code. */
    static boolean held(String code) {
        return quote(code) != null || ReferenceListServer.list(code) != null;
    }

    /** The instrument of a code, which the US core may name without its "US." prefix and the quote page an HK number without its leading zeros; "US", the US market. */
    static JSONObject quote(String code) {
        if (code.equals("US")) {
            // the US market entry the US quote page asks beside its code: its trade status (302) and the server's
            // time (serverTimestamps: Hong Kong, then New York, each "dd/MM/yyyy HH:mm:ss <zone>"; the app reads the second)
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of("America/New_York"));
            java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss z", Locale.US);
            return new JSONObject(Map.of("code", "US", "market", "US", "tradeStatus", usStatus(now),
                    "serverTimestamps", now.withZoneSameInstant(ZoneId.of("Asia/Hong_Kong")).format(f) + "," + now.format(f)));
        }
        if (code.equals("HSIS.AOI") || code.equals("MAIN")) return hkMarket(code);
        // the Shenzhen A-share market row (HomeFragment4's Shenzhen page): only its breadth (160, see value)
        if (code.equals("SZSE.395099")) return new JSONObject(Map.of("code", code, "market", "SZ"));
        if (code.matches("\\d{1,4}")) code = String.format("%05d", Integer.parseInt(code));
        return quotes.containsKey(code) ? quotes.get(code) : quotes.containsKey("US." + code) ? quotes.get("US." + code) : quotas.get(code);
    }

    /**
     * The HK market rows the dashboard asks (HSIS.AOI, MAIN), computed from the HK stocks held: 160 the counts
     * up|down|no change|no trade, 78 (and 37) their turnover, 227 the time (Hong Kong).
     */
    static JSONObject hkMarket(String code) {
        String[] b = breadth("HK", "7");
        return new JSONObject(Map.of("code", code, "market", "HK", "160", b[0],
                "78", b[1], "turnover", b[1], "227", ZonedDateTime.now(ZoneId.of("Asia/Hong_Kong")).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
    }

    /** The counts up|down|no change|no trade (field 160) of the market's stocks of a category, and the sum of their turnover. */
    static String[] breadth(String market, String category) {
        long[] n = new long[4];
        BigDecimal turnover = BigDecimal.ZERO;
        for (JSONObject q : quotes.values()) {
            if (market.equals(q.optString("market")) && category.equals(q.optString("category"))) {
                int change = num(value(q, "40")).signum();
                n[q.optLong("volume") == 0 ? 3 : change > 0 ? 0 : change < 0 ? 1 : 2]++;
                turnover = turnover.add(num(q.optString("turnover")));
            }
        }
        return new String[] {n[0] + "|" + n[1] + "|" + n[2] + "|" + n[3], turnover.toPlainString()};
    }

    /** A field's value; ids may carry the US suffix ("38US"). Unknown fields are empty; a computed row (an industry) holds its own by id. */
    static String value(JSONObject q, String fid) {
        String id = fid.endsWith("US") ? fid.substring(0, fid.length() - 2) : fid;
        if (q.has(id)) {
            return q.optString(id);
        }
        if (id.equals("160") && A_MARKETS.contains(q.optString("code"))) {
            // the Shanghai (CSI.000001) and Shenzhen (SZSE.395099) market breadth: the A shares of that market
            return breadth(q.optString("market"), "A")[0];
        }
        BigDecimal last = num(q.optString("last"));
        BigDecimal prev = num(q.optString("prevClose"));
        boolean change = id.equals("40") || id.equals("36") || id.equals("153");
        if (change && (last == null || prev == null || prev.signum() == 0)) {
            return "";
        } else if (change) {
            BigDecimal diff = last.subtract(prev);
            return (id.equals("40") ? diff : diff.multiply(BigDecimal.valueOf(100)).divide(prev, 2, RoundingMode.HALF_UP)).toPlainString();
        }
        if (id.equals("292")) {
            return "HKFE".equals(q.optString("market")) ? String.valueOf(futuresSession(ZonedDateTime.now(ZoneId.of("Asia/Hong_Kong")))) : "";
        }
        return FIELDS.containsKey(id) ? q.optString(FIELDS.get(id)) : "";
    }

    /** The HK futures session (field 292): 1 the day session (9:15 to 16:30), 2 the night session (17:15 to 3:00), else 0. */
    static int futuresSession(ZonedDateTime t) {
        int m = t.getHour() * 60 + t.getMinute();
        int day = t.getDayOfWeek().getValue();
        if (day <= 5 && m >= 555 && m < 990) return 1;
        if (day <= 5 && m >= 1035 || day >= 2 && day <= 6 && m < 180) return 2;
        return 0;
    }

    static BigDecimal num(String s) {
        try {
            return s == null || s.isEmpty() ? null : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** HK: modules 7092, 7093 or 7081; US: 11092 or 11093. */
    static boolean realtime(String user, String market) {
        JSONObject r = user == null ? null : rights.optJSONObject(user);
        return r != null && ("US".equals(market) ? r.has("11092") || r.has("11093") : r.has("7092") || r.has("7093") || r.has("7081"));
    }

    // ---------------------------------------------------------------- HTTP

    static String issue(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        logins.put(token, new Login(user));
        return token;
    }

    /** The ids of the user's modules. */
    static JSONArray modules(String user) {
        JSONObject own = rights.optJSONObject(user.toLowerCase(Locale.US));
        return own == null || own.names() == null ? new JSONArray() : own.names();
    }

    static boolean password(String user, String password) {
        LoginServer.Account a = user == null ? null : LoginServer.accounts.get(user.toLowerCase(Locale.US));
        return a != null && a.password.equals(password);
    }

    /**
     * The quote login: userId and password of an account, or token, the trade session's DESede
     * token ("userId=...&channel=..."), whose user has a session past two-factor. Answers a
     * one-element array: userid, token, productid (the modules, as JSON text) and timestamp (the session id).
     */
    static MockResponse quoteLogin(RecordedRequest r) throws Exception {
        Map<String, String> f = LoginServer.form(r);
        String user = password(f.get("userId"), f.get("password")) ? f.get("userId") : null;
        if (f.containsKey("token")) {
            Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("REPLACE_WITH_24BYTE_KEY!".getBytes(), "DESede"));
            String plain = new String(des.doFinal(f.get("token").getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
            for (LoginServer.Session s : LoginServer.sessions.values()) {
                if (plain.startsWith("userId=" + s.account.userId + "&") && s.tfaPassed && !s.loggedOut) user = s.account.userId;
            }
        }
        if (user == null) {
            return new MockResponse().setResponseCode(401).setBody("invalid login");
        }
        String token = issue(user);
        JSONObject reply = new JSONObject().put("userid", user).put("token", token).put("timestamp", logins.get(token).sessionId)
                .put("productid", new JSONArray().put(new JSONObject().put("module", modules(user))).toString());
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(new JSONArray().put(reply).toString());
    }

    /** MQ validate: loginName and password; answers valid Y with uid, token and the modules with their items, or N. */
    static MockResponse validate(RecordedRequest r) throws Exception {
        Map<String, String> f = LoginServer.form(r);
        if (!f.containsKey("loginName") || !f.containsKey("password")) {
            return text("posterror");
        } else if (!password(f.get("loginName"), f.get("password"))) {
            return LoginServer.json(new JSONObject().put("valid", "N"));
        }
        JSONArray ids = modules(f.get("loginName"));
        JSONArray modules = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONArray items = rights.getJSONObject(f.get("loginName").toLowerCase(Locale.US)).getJSONArray(ids.getString(i));
            modules.put(new JSONObject().put("module", ids.getString(i)).put("item", items));
        }
        return LoginServer.json(new JSONObject().put("valid", "Y").put("uid", f.get("loginName"))
                .put("token", issue(f.get("loginName"))).put("modules", modules));
    }

    /** MQ login and HK streaming: a token this server issued gets the MQ port's address. */
    static MockResponse mqAddress(RecordedRequest r) throws Exception {
        return text(logins.containsKey(LoginServer.form(r).getOrDefault("token", "")) ? "127.0.0.1:" + mq.getLocalPort() : "invalid token");
    }

    /** The time, two markers, then the live quote users and the session user's HK feed (realtime or delayed). */
    static MockResponse userCount(RecordedRequest r) throws Exception {
        String sid = LoginServer.form(r).getOrDefault("sessionId", "");
        long now = System.currentTimeMillis();
        long users = logins.values().stream().filter(l -> l.expiry > now).map(l -> l.user).distinct().count();
        String user = logins.values().stream().filter(l -> l.sessionId.equals(sid)).map(l -> l.user).findAny().orElse(null);
        return text("0\n" + sid + "\n" + now + "\n*****\n*****\n\nquotecount,snapshot\n"
                + (user == null ? 0 : users) + "," + (realtime(user, "HK") ? "realtime" : "delayed") + "\n");
    }

    /**
     * The code info of a logged-in user (codeInfoUrl: the order ticket's and the quote page's realtime
     * request): the time, the field ids and the code's row as the snapshot has them, two markers, then
     * the live quote users and the session user's HK feed, as userCount.
     */
    static MockResponse codeInfo(RecordedRequest r) throws Exception {
        Map<String, String> f = LoginServer.form(r);
        String sid = f.getOrDefault("sessionId", "");
        long now = System.currentTimeMillis();
        long users = logins.values().stream().filter(l -> l.expiry > now).map(l -> l.user).distinct().count();
        String user = logins.values().stream().filter(l -> l.sessionId.equals(sid) && l.expiry > now).map(l -> l.user).findAny().orElse(null);
        StringBuilder out = new StringBuilder("0\n" + sid + "\n" + quoteTime() + "\n");
        if (user != null) {
            out.append(rows(f.getOrDefault("code", "")));
        }
        return text(out + "*****\n*****\n\nquotecount,snapshot\n"
                + (user == null ? 0 : users) + "," + (realtime(user, "HK") ? "realtime" : "delayed") + "\n");
    }

    /** The user's live quote sessions run sessionTimeout minutes from now. */
    static MockResponse renew(RecordedRequest r) throws Exception {
        Map<String, String> f = LoginServer.form(r);
        long until = System.currentTimeMillis() + 60000L * Long.parseLong(f.getOrDefault("sessionTimeout", "15"));
        List<Login> live = logins.values().stream()
                .filter(l -> l.user.equalsIgnoreCase(f.getOrDefault("Userid", "")) && l.expiry > System.currentTimeMillis()).toList();
        live.forEach(l -> l.expiry = until);
        return LoginServer.json(new JSONObject().put("status", live.isEmpty() ? "N" : "Y").put("expiry", live.isEmpty() ? 0 : until));
    }

    /** The US core's login: an account's password, or a quote token as the password; answers a new token. */
    /**
     * The HTTP quote snapshot (quoteUrl, content realtime / content_dl delayed) of the codes asked for
     * (comma-separated; an HK number is looked up padded to five digits): a header, the time, the
     * field ids and one row per known code, the code as asked for.
     */
    static MockResponse snapshot(RecordedRequest r, boolean realtime) throws Exception {
        return text("-1,1," + (realtime ? "1" : "") + "\n" + quoteTime() + "\n" + rows(LoginServer.form(r).getOrDefault("code", "")));
    }

    /**
     * The US core's HTTP quote snapshot (the quote servlet asked without a period: code and fieldid,
     * each comma-separated): the reply the quote socket gives a subscribe of those codes and fields,
     * header, field ids (1 first) and one row per known code.
     */
    static MockResponse secQuote(Map<String, String> form) {
        List<String> fids = new ArrayList<>(Arrays.asList(form.getOrDefault("fieldid", "").split(",")));
        if (!fids.contains("1")) fids.add(0, "1");
        List<String> codes = new ArrayList<>();
        for (String code : form.getOrDefault("code", "").split(",")) {
            if (held(code)) codes.add(code);
        }
        return text(new Stream().frame("-1", "1", fids, codes));
    }

    /** The A-share quote servlet's field ids (its own numbering) and the quotes.json keys they read. */
    static final Map<String, String> ASHARE_FIELDS = Map.of("2", "enName", "3", "tcName", "4", "scName", "34", "last",
            "52", "high", "53", "low", "84", "lot", "85", "currency");

    /**
     * The A-share quote servlet (code, fieldid: comma-separated): the time, an empty line, the field ids
     * led by 1 (the code) and one row per known code; change (40) and change % (36) are computed, 49 is the
     * time, fields it holds nothing for are empty.
     */
    static MockResponse aShareQuote(RecordedRequest r) throws Exception {
        Map<String, String> f = LoginServer.form(r);
        List<String> fids = new ArrayList<>(List.of("1"));
        fids.addAll(List.of(f.getOrDefault("fieldid", "").split(",")));
        String time = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new java.util.Date());
        List<String> lines = new ArrayList<>(List.of(time, "", String.join(",", fids)));
        for (String code : f.getOrDefault("code", "").split(",")) {
            JSONObject q = quotes.get(code);
            if (q == null) {
                continue;
            }
            List<String> row = new ArrayList<>();
            for (String fid : fids) {
                String v = fid.equals("1") ? code : fid.equals("40") || fid.equals("36") ? value(q, fid)
                        : fid.equals("49") ? time : q.optString(ASHARE_FIELDS.getOrDefault(fid, ""), "");
                row.add(v.contains(",") ? '"' + v + '"' : v);
            }
            lines.add(String.join(",", row));
        }
        return text(String.join("\n", lines));
    }

    /**
     * The field ids, then one row per known code of the comma-separated codes (the code as asked for). A market row
     * (HSIS.AOI, MAIN, CSI.000001, SZSE.395099) adds the fields it holds of 160, 78 and 227.
     */
    static String rows(String codes) {
        List<String> fids = new ArrayList<>(FIELDS.keySet());
        fids.addAll(List.of("40", "36", "292"));
        for (String code : codes.split(",")) {
            if (!code.equals("HSIS.AOI") && !code.equals("MAIN") && !A_MARKETS.contains(code)) continue;
            JSONObject market = quote(code);
            for (String id : List.of("160", "78", "227")) {
                if (!fids.contains(id) && !value(market, id).isEmpty()) fids.add(id);
            }
        }
        StringBuilder out = new StringBuilder(String.join(",", fids) + "\n");
        for (String code : codes.split(",")) {
            JSONObject q = quote(code);
            if (q == null && code.matches("\\d{1,4}")) q = quote(String.format("%05d", Integer.parseInt(code)));
            for (JSONObject c : quotes.values()) {
                if (q == null && c.optString("code").startsWith(code + ".") && "HKFE".equals(c.optString("market"))) q = c;
            }
            if (q == null) continue;
            List<String> row = new ArrayList<>();
            for (String fid : fids) {
                String v = fid.equals("1") ? code : value(q, fid);
                row.add(v.contains(",") ? '"' + v + '"' : v);
            }
            out.append(String.join(",", row)).append('\n');
        }
        return out.toString();
    }

    /**
     * The market state and a delayed snapshot of the codes asked for (the index page logged out,
     * market_state_request): a header, the time, the HK state then the Shanghai state each in tc, sc
     * and English (from Hong Kong time), then the field ids and rows as the snapshot gives them.
     */
    static MockResponse marketState(RecordedRequest r) throws Exception {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Hong_Kong"));
        String[] hk = marketStateNames(now, 540, 570, 720, 780, 960);
        String[] sh = marketStateNames(now, 555, 570, 690, 780, 900);
        String[] lines = snapshot(r, false).getBody().readUtf8().split("\n", 3);
        return text(lines[0] + "\n" + lines[1] + "\n" + String.join("\n", hk) + "\n" + String.join("\n", sh) + "\n" + (lines.length > 2 ? lines[2] : ""));
    }

    /**
     * The market status of the dashboard's index tiles (the codes in the body, comma-separated; the first one's
     * market, HK or Shanghai): a header, the time, the state in tc, sc and English (from Hong Kong time), then
     * the time of the answer three times (one a language).
     */
    static MockResponse marketStatus(RecordedRequest r) throws Exception {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Hong_Kong"));
        JSONObject first = quote(r.getBody().readUtf8().split(",")[0].trim());
        String[] state = first != null && "SH".equals(first.optString("market")) ? marketStateNames(now, 555, 570, 690, 780, 900)
                : marketStateNames(now, 540, 570, 720, 780, 960);
        String time = quoteTime();
        return text("-1,1,\n" + time + "\n" + String.join("\n", state) + "\n" + time + "\n" + time + "\n" + time);
    }

    /**
     * The dashboard's rankings of HK stocks, or of the A shares of the path's market (/sh/, /sz/) or category (10
     * Shanghai, 12 Shenzhen: HomeFragment4.selectMarket): reqID,
     * sortFieldID (235 the turnover ranking, else a quote field), sort A or D, from, size, filters (as
     * sortServlet's). A header, the time, then the codes of the page in rank order, comma-separated; with
     * customFields (one field id), its field ids (1 and that field) and a "code,value" row per code instead.
     */
    static MockResponse hkSort(RecordedRequest r) throws Exception {
        Map<String, String> f = LoginServer.form(r);
        String field = "235".equals(f.get("sortFieldID")) ? "37" : f.getOrDefault("sortFieldID", "37");
        String market = r.getPath().matches("/s[hz]/.*") ? r.getPath().substring(1, 3).toUpperCase(Locale.US)
                : "10".equals(f.get("category")) ? "SH" : "12".equals(f.get("category")) ? "SZ" : "HK";
        String custom = f.get("customFields");
        List<String> codes = new ArrayList<>();
        for (JSONObject q : ranked("HK".equals(market) ? "7" : "A", field, f.get("sort"), f.getOrDefault("filters", ""))) {
            if (market.equals(q.optString("market"))) codes.add(q.optString("code") + (custom == null ? "" : "," + value(q, custom)));
        }
        int from = Math.min(codes.size(), Integer.parseInt(f.getOrDefault("from", "0")));
        int to = Math.min(codes.size(), from + Integer.parseInt(f.getOrDefault("size", "5")));
        return text("-1," + f.getOrDefault("reqID", "") + ",\n" + quoteTime() + "\n"
                + (custom == null ? String.join(",", codes.subList(from, to)) : "1," + custom + "\n" + String.join("\n", codes.subList(from, to))));
    }

    /** The quote time of an HTTP reply's second header line, as the screens show it after a label: Hong Kong time. */
    static String quoteTime() {
        return ZonedDateTime.now(ZoneId.of("Asia/Hong_Kong")).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"));
    }

    /** tc, sc and English names of a market's state on a weekday: pre-opening, open, lunch break or closed (minutes of the day). */
    static String[] marketStateNames(ZonedDateTime t, int preOpen, int open, int lunch, int reopen, int close) {
        int m = t.getHour() * 60 + t.getMinute();
        if (t.getDayOfWeek().getValue() > 5 || m < preOpen || m >= close) return new String[] {"收市", "收市", "Closed"};
        if (m < open) return new String[] {"開市前時段", "开市前时段", "Pre-opening"};
        if (m >= lunch && m < reopen) return new String[] {"午休", "午休", "Lunch break"};
        return new String[] {"開市", "开市", "Open"};
    }

    /**
     * The US core's HTTP sort (SortServlet): reqID, category ("16" all US stocks, "US.&lt;exchange&gt;" one
     * exchange, else the instruments of that category), sortFieldID, sort (A or D), from, size and
     * filters ("(451=NYSE|451=NASDAQ|...|36>0)": an instrument must be on one of the exchanges named
     * and meet every comparison). Answers {@code -1,<reqID>,,<total>}, the field ids (1, the sort
     * field, names, last, change, % change; for the industries, category 18, % change and the lead
     * codes 901 and 902) and the page's rows in rank order.
     */
    static MockResponse sortServlet(RecordedRequest r) throws Exception {
        Map<String, String> f = LoginServer.form(r);
        String field = f.getOrDefault("sortFieldID", "34");
        List<JSONObject> rows = ranked(f.getOrDefault("category", ""), field, f.get("sort"), f.getOrDefault("filters", ""));
        List<String> fids = new ArrayList<>(List.of("1", field));
        for (String id : "18".equals(f.get("category")) ? List.of("36", "901", "902") : List.of("2", "3", "4", "34", "40", "36")) {
            if (!fids.contains(id)) fids.add(id);
        }
        int from = Math.min(Integer.parseInt(f.getOrDefault("from", "0")), rows.size());
        int to = Math.min(from + Integer.parseInt(f.getOrDefault("size", "20")), rows.size());
        StringBuilder out = new StringBuilder("-1," + f.getOrDefault("reqID", "") + ",," + rows.size() + "\n" + String.join(",", fids) + "\n");
        for (JSONObject q : rows.subList(from, to)) {
            List<String> row = new ArrayList<>();
            for (String fid : fids) {
                String v = fid.equals("1") ? q.optString("code") : value(q, fid);
                row.add(v.contains(",") ? '"' + v + '"' : v);
            }
            out.append(String.join(",", row)).append('\n');
        }
        return text(out.toString());
    }

    /**
     * The instruments of a category ("16" all US stocks, "US.&lt;exchange or index&gt;" one exchange's
     * stocks or an index's constituents (an instrument's indices), "18" the US industries, empty all,
     * else the instruments of that category, industry (field 320) or US list category (a US stock page's category tabs)) that pass the filters and have the field, sorted by it
     * (field 1 by code; order A ascending, else descending).
     */
    static List<JSONObject> ranked(String category, String field, String order, String filters) {
        List<String> exchanges = new ArrayList<>();
        List<String[]> conditions = new ArrayList<>();
        for (String term : filters.replaceAll("[()]", "").split("\\|")) {
            if (term.startsWith("451=")) {
                exchanges.add(term.substring(4));
            } else if (term.matches("\\w+[<>]-?[\\d.]+")) {
                conditions.add(term.split("(?=[<>])|(?<=[<>])"));
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject q : category.equals("18") ? industries(exchanges) : quotes.values()) {
            boolean in = category.equals("18") || category.equals("16") ? "US".equals(q.optString("market"))
                    : category.startsWith("US.") ? "US".equals(q.optString("market")) && (category.substring(3).equals(q.optString("exchange"))
                            || Arrays.asList(q.optString("indices").split("\\|")).contains(category.substring(3)))
                    : category.isEmpty() || category.equals(q.optString("category")) || category.equals(q.optString("industry"))
                            || Arrays.asList(q.optString("categories").split("\\|")).contains(category);
            in &= category.equals("18") || exchanges.isEmpty() || exchanges.contains(q.optString("exchange"));
            for (String[] c : conditions) {
                BigDecimal v = num(value(q, c[0]));
                in &= v != null && v.compareTo(new BigDecimal(c[2])) * (c[1].equals(">") ? 1 : -1) > 0;
            }
            if (in && (field.equals("1") || num(value(q, field)) != null)) rows.add(q);
        }
        rows.sort((x, y) -> (field.equals("1") ? x.optString("code").compareTo(y.optString("code"))
                : num(value(x, field)).compareTo(num(value(y, field)))) * ("A".equals(order) ? 1 : -1));
        return rows;
    }

    /**
     * The US industries (field 320 of the US stocks on the exchanges given, all when none), as rows
     * of sort category 18: 153 (and 36) the mean % change of its stocks, 901 the code of the one that
     * rose most, 902 of the one that fell most.
     */
    static List<JSONObject> industries(List<String> exchanges) {
        Map<String, List<JSONObject>> members = new LinkedHashMap<>();
        for (JSONObject q : quotes.values()) {
            if ("US".equals(q.optString("market")) && !q.optString("industry").isEmpty() && num(value(q, "36")) != null
                    && (exchanges.isEmpty() || exchanges.contains(q.optString("exchange")))) {
                members.computeIfAbsent(q.optString("industry"), k -> new ArrayList<>()).add(q);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, List<JSONObject>> e : members.entrySet()) {
            List<JSONObject> m = e.getValue();
            m.sort((x, y) -> num(value(x, "36")).compareTo(num(value(y, "36"))));
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject q : m) {
                sum = sum.add(num(value(q, "36")));
            }
            String change = sum.divide(BigDecimal.valueOf(m.size()), 2, RoundingMode.HALF_UP).toPlainString();
            out.add(new JSONObject(Map.of("code", e.getKey(), "market", "US", "153", change, "36", change,
                    "901", m.get(m.size() - 1).optString("code"), "902", m.get(0).optString("code"))));
        }
        return out;
    }

    /** The company-profile page (CompInfoFragment's first tab) of the code asked for: its names, exchange, currency and lot. */
    static MockResponse profile(RecordedRequest r) throws Exception {
        String code = LoginServer.form(r).getOrDefault("code", "");
        JSONObject q = quote(code);
        if (q == null && code.matches("\\d{1,4}")) q = quote(String.format("%05d", Integer.parseInt(code)));
        String body = q == null ? "<html><body>No profile for " + code + "</body></html>"
                : "<html><body><h1>" + q.optString("enName") + " (" + q.optString("code") + ")</h1><p>" + q.optString("tcName")
                + "</p><p>" + q.optString("exchange") + " " + q.optString("currency") + ", lot " + q.optString("lot") + "</p></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }

    /**
     * The five-level book of a held code about its last price (one HK tick apart, highest first), one
     * line "level,price,bid qty,ask qty": a tenth of a mille of the day's volume in whole lots at the
     * last price, halved per tick away; bids at and below the last price, asks at and above it.
     */
    public static List<String> bookLines(String code) {
        JSONObject q = quote(code);
        List<String> lines = new ArrayList<>();
        if (q == null || num(q.optString("last")) == null) return lines;
        BigDecimal last = num(q.optString("last"));
        BigDecimal tick = hkTick(last);
        long lot = Math.max(1, q.optLong("lot", 1));
        long top = q.optLong("volume") / 10000 / lot * lot;
        for (int k = 2; k >= -2; k--) {
            long qty = (top >> Math.abs(k)) / lot * lot;
            BigDecimal price = last.add(tick.multiply(BigDecimal.valueOf(k)));
            lines.add((3 - k) + "," + price.toPlainString() + "," + (k <= 0 ? qty : 0) + "," + (k >= 0 ? qty : 0));
        }
        return lines;
    }

    /** The HKEX spread of a price. */
    static BigDecimal hkTick(BigDecimal p) {
        double[][] table = {{0.25, 0.001}, {0.5, 0.005}, {10, 0.01}, {20, 0.02}, {100, 0.05}, {200, 0.1}, {500, 0.2},
                {1000, 0.5}, {2000, 1}, {5000, 2}};
        for (double[] t : table) {
            if (p.doubleValue() <= t[0]) return BigDecimal.valueOf(t[1]);
        }
        return BigDecimal.valueOf(5);
    }

    /** The news items held about the code asked for (relatedcode, an HK number padded to five digits), newest first. */
    static MockResponse relatedNews(RecordedRequest r) throws Exception {
        String code = LoginServer.form(r).getOrDefault("relatedcode", "");
        if (code.matches("\\d{1,4}")) code = String.format("%05d", Integer.parseInt(code));
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < news.length(); i++) {
            if (code.equals(news.getJSONObject(i).optString("code"))) items.add(news.getJSONObject(i));
        }
        items.sort((a, b) -> b.optString("newsdate").compareTo(a.optString("newsdate")));
        return LoginServer.json(new JSONObject().put("news", new JSONArray(items)));
    }

    /** The article about a held code with this id (MarketInfoServer answers newsDetailUrl), or null. */
    static String article(String id) throws Exception {
        for (int i = 0; i < news.length(); i++) {
            if (id.equals(news.getJSONObject(i).optString("newsid"))) {
                String contents = "<p>" + news.getJSONObject(i).optString("content") + "</p>";
                return new JSONArray().put(new JSONObject().put("newsid", id).put("contents", contents)).toString();
            }
        }
        return null;
    }

    static MockResponse h5Login(RecordedRequest r) throws Exception {
        Map<String, String> f = LoginServer.form(r);
        Login login = logins.get(f.getOrDefault("password", ""));
        String user = login != null ? login.user : password(f.get("loginName"), f.get("password")) ? f.get("loginName") : null;
        JSONObject reply = new JSONObject().put("userId", user == null ? "" : user).put("isReady", user != null);
        if (user != null) {
            String token = issue(user);
            LoginServer.Account a = LoginServer.accounts.get(user.toLowerCase(Locale.US));
            reply.put("userName", a == null ? user : a.name).put("token", token).put("sessionId", logins.get(token).sessionId);
        }
        return LoginServer.json(reply);
    }

    /** R before the open (from 4:00), O 9:30 to 16:00, P after it (to 20:00), C closed, N at the weekend. */
    static String usStatus(ZonedDateTime t) {
        int m = t.getHour() * 60 + t.getMinute();
        if (t.getDayOfWeek().getValue() > 5) return "N";
        return m < 240 ? "C" : m < 570 ? "R" : m < 960 ? "O" : m < 1200 ? "P" : "C";
    }

    static MockResponse text(String body) {
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    static Thread daemon(Runnable task) {
        Thread t = new Thread(task, "quote-server");
        t.setDaemon(true);
        return t;
    }

    /** The MQ port: a login line per connection ("-1,8,seq,1,token"), answered as on the socket; a logged-in one is held open. */
    static void acceptMq() {
        while (!mq.isClosed()) {
            try {
                Socket c = mq.accept();
                c.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] p = String.valueOf(in.readLine()).split(",", -1);
                boolean ok = p.length > 4 && "8".equals(p[1]) && logins.containsKey(p[4]);
                c.getOutputStream().write(((p.length > 2 ? p[2] : "-1") + ",8,\n" + (ok ? "0" : "1") + "\n").getBytes(StandardCharsets.ISO_8859_1));
                if (ok) {
                    held.add(c);
                    // A logged-in MQ connection takes the same requests as the quote socket, one line each.
                    Stream stream = new Stream();
                    stream.tcp = c;
                    stream.host = "mq";
                    stream.user = logins.get(p[4]).user;
                    c.setSoTimeout(0);
                    streams.add(stream);
                    daemon(() -> {
                        try {
                            for (String line = in.readLine(); line != null; line = in.readLine()) {
                                stream.onMessage(null, line);
                            }
                        } catch (IOException e) {
                            // the app went away
                        }
                        streams.remove(stream);
                    }).start();
                } else {
                    c.close();
                }
            } catch (IOException e) {
                // the app went away
            }
        }
    }
}
