package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the market-information servers (not the real ones), answering from the data file it
 * ships (stubs/server/data/market-info.json): upcoming IPOs, and listed IPOs (under "listed", with a
 * remark) with their offer price range and performance, the
 * IPO highlight, market dividend announcements page by page and a stock's dividend history (by code, or
 * by the name the quote panel sends), broker
 * and stock turnover rankings computed from the trades in the file, and price alerts kept per user
 * (add, modify, delete, list) that trigger when a price in the file reaches them, and push-token
 * registration with the message types turned on or off; the message list and a message's body, and the
 * news: sections, the latest news, the topics, the columns' register, the bookmarked items (by news id or by refid) and an
 * article's text.
 */
public final class MarketInfoServer {
    public static final int DIVIDEND_PAGE_SIZE = 20;

    /** One price alert. */
    public static final class PriceAlert {
        public final String aid;
        public final String uid;
        public String pid;
        public String stock;
        public String alertType;
        public String value;
        /** U (set), M (modified), SS (triggered and sent). */
        public String status = "U";
        public long time = System.currentTimeMillis();
        public String triggerTime = "";
        public String triggerValue = "";

        PriceAlert(String aid, String uid) {
            this.aid = aid;
            this.uid = uid;
        }
    }

    public static final Map<String, PriceAlert> alerts = new ConcurrentHashMap<>();
    public static final Map<String, Double> prices = new ConcurrentHashMap<>();
    private static final AtomicInteger nextAid = new AtomicInteger(1);
    private static JSONObject data;

    private MarketInfoServer() {
    }

    /** Loads the data file and registers the endpoints with the local server. */
    public static synchronized void install() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/market-info.json")), StandardCharsets.UTF_8));
        reset();
        ReferenceListServer.putList("5", brokerList());
        LocalServer.route("/ipo/listing", r -> ipoList(form(r), false));
        LocalServer.route("/ipo/listed", r -> ipoList(form(r), true));
        LocalServer.route("/ipo/highlight", r -> ipoList(form(r), false));
        LocalServer.route("/dividend/list", r -> dividendList(form(r)));
        LocalServer.route("/dividend/stock", r -> dividendHistory(form(r)));
        LocalServer.route("/dividend/names", r -> dividendByName(form(r)));
        LocalServer.route("/broker/turnover", r -> turnover(form(r)));
        LocalServer.route("/alert/add", r -> addAlert(form(r)));
        LocalServer.route("/alert/modify", r -> modifyAlert(form(r)));
        LocalServer.route("/alert/delete", r -> deleteAlert(form(r)));
        LocalServer.route("/alert/list", r -> listAlerts(form(r)));
        LocalServer.route("/alert/subscribe", r -> new MockResponse().setBody(""));
        LocalServer.route("/push/MobileInfoServlet", r -> pushRegistration(form(r)));
        LocalServer.route("/message/list", r -> messageList(form(r)));
        LocalServer.route("/news/list", r -> newsList(form(r)));
        LocalServer.route("/news/detail", r -> newsDetail(form(r)));
        LocalServer.route("/news/byId", r -> newsById(form(r)));
        LocalServer.route("/news/byRefId", r -> newsById(form(r)));
        LocalServer.route("/news/latest", r -> newsLatest(form(r)));
        LocalServer.route("/news/topics", r -> newsTopics(form(r)));
        LocalServer.route("/news/authors", r -> newsAuthors(form(r)));
        LocalServer.route("/message/detail", r -> messageDetail(form(r)));
    }

    /** Sets an alert for a user directly, as /alert/add would (for a test's starting state); returns its aid. */
    public static synchronized String setAlert(String uid, String pid, String code, String alertType, String value) {
        PriceAlert a = new PriceAlert(String.valueOf(nextAid.getAndIncrement()), uid);
        a.pid = pid;
        a.stock = code;
        a.alertType = alertType;
        a.value = value;
        alerts.put(a.aid, a);
        return a.aid;
    }

    /** Forgets the alerts and puts back the prices of the data file. */
    public static synchronized void reset() {
        alerts.clear();
        pushDevices.clear();
        prices.clear();
        JSONObject p = data.optJSONObject("prices");
        if (p != null) {
            for (java.util.Iterator<String> it = p.keys(); it.hasNext(); ) {
                String code = it.next();
                prices.put(code, p.optDouble(code));
            }
        }
    }

    // ---------------------------------------------------------------- IPO

    static MockResponse ipoList(Map<String, String> f, boolean listed) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ipos = data.getJSONArray("ipos");
        for (int i = 0; i < ipos.length(); i++) {
            JSONObject ipo = ipos.getJSONObject(i);
            int listDays = ipo.getInt("listDays");
            if (listed != (listDays <= 0)) continue;
            JSONObject row = new JSONObject();
            for (String k : new String[]{"code", "nameeng", "namechi", "industry", "offerp", "boardlot", "admissionfee", "listprice", "nominal"}) {
                row.put(k, ipo.optString(k));
            }
            row.put("appperiod", day(ipo.getInt("openDays")) + " - " + day(ipo.getInt("closeDays")));
            row.put("listdate", day(listDays));
            if (listed) {
                double offer = ipo.getDouble("offerp");
                row.put("offerprice", ipo.optString("offerLow") + "-" + ipo.optString("offerHigh"));
                row.put("openlistdate", ipo.optString("listprice"));
                row.put("changepct", percent(ipo.getDouble("listprice"), offer));
                row.put("accchg", percent(prices.getOrDefault(ipo.getString("code"), ipo.getDouble("nominal")), offer));
                row.put("listed", "Y");
                row.put("remark", "");
            }
            out.put(row);
        }
        // The listed tab reads an object: the rows under "listed" and the remark its header shows.
        return json(listed ? new JSONObject().put("listed", out).put("remark", out.length()
                + " IPOs listed; changes from the offer price, accumulated change at the last price of " + day(0)).toString() : out.toString());
    }

    // ---------------------------------------------------------------- dividends

    static MockResponse dividendList(Map<String, String> f) throws Exception {
        List<JSONObject> rows = dividendRows(null);
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("anndate")).reversed());
        int pages = Math.max(1, (rows.size() + DIVIDEND_PAGE_SIZE - 1) / DIVIDEND_PAGE_SIZE);
        int page = 1;
        for (String k : f.keySet()) {
            if (k.startsWith("page")) page = parseInt(f.get(k).isEmpty() ? k.substring(4) : f.get(k), 1);
        }
        JSONArray content = new JSONArray();
        for (int i = (page - 1) * DIVIDEND_PAGE_SIZE; i < Math.min(rows.size(), page * DIVIDEND_PAGE_SIZE); i++) content.put(rows.get(i));
        return json(new JSONObject().put("pageno", String.valueOf(page)).put("noofpage", String.valueOf(pages)).put("content", content).toString());
    }

    /**
     * One stock's dividends, newest announcement first, under the keys the stock page reads for its
     * market: hk releasedate, bkclsfrm/bkclsto, payabledate, finyear; us and cn anndate, recorddate
     * (the book-close start), paydate, financialyear.
     */
    static MockResponse dividendHistory(Map<String, String> f) throws Exception {
        String code = f.getOrDefault("code", "");
        boolean hk = "hk".equals(f.getOrDefault("market", "hk"));
        List<JSONObject> rows = dividendRows(code);
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("anndate")).reversed());
        JSONObject out = new JSONObject().put("code", code);
        JSONArray content = new JSONArray();
        for (JSONObject row : rows) {
            out.put("nameeng", row.optString("nameeng")).put("namechi", row.optString("namechi"));
            JSONObject r = new JSONObject().put("code", row.optString("code")).put("particulars", row.optString("particulars"))
                    .put("exdate", row.optString("exdate"));
            if (hk) {
                r.put("releasedate", row.optString("anndate")).put("bkclsfrm", row.optString("bclsdatefrom"))
                        .put("bkclsto", row.optString("bclsdatelo")).put("payabledate", row.optString("paydate"))
                        .put("finyear", row.optString("finyear"));
            } else {
                r.put("anndate", row.optString("anndate")).put("recorddate", row.optString("bclsdatefrom"))
                        .put("paydate", row.optString("paydate")).put("financialyear", row.optString("finyear"));
            }
            content.put(r);
        }
        out.put("name", out.optString("nameeng"));
        return json(out.put("content", content).toString());
    }

    /**
     * The dividends of the stock the quote panel names (name: DataLoadScreen.getDisplayName of its
     * code, which is the code itself where no US name list is loaded, e.g. 00005; or the stock's
     * English or Chinese name), newest announcement first, with the keys the panel reads
     * (particulars, anndate, finyear, exdate, paydate); name in the language asked (lang tc|sc|eng).
     */
    static MockResponse dividendByName(Map<String, String> f) throws Exception {
        String name = f.getOrDefault("name", "").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : dividendRows(null)) {
            if (!name.isEmpty() && (parseInt(row.optString("code"), -1) == parseInt(name, -2)
                    || name.equalsIgnoreCase(row.optString("nameeng")) || name.equals(row.optString("namechi")))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("anndate")).reversed());
        JSONObject out = new JSONObject().put("code", rows.isEmpty() ? "" : rows.get(0).optString("code"))
                .put("name", rows.isEmpty() ? name : rows.get(0).optString("eng".equals(f.get("lang")) ? "nameeng" : "namechi"));
        return json(out.put("content", new JSONArray(rows)).toString());
    }

    private static List<JSONObject> dividendRows(String code) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray list = data.getJSONArray("dividends");
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            if (code != null && parseInt(d.getString("code"), -1) != parseInt(code, -2)) continue;
            JSONObject row = new JSONObject();
            for (String k : new String[]{"code", "nameeng", "namechi", "finyear", "particulars"}) row.put(k, d.optString(k));
            row.put("anndate", day(d.getInt("annDays")));
            row.put("exdate", day(d.getInt("exDays")));
            row.put("paydate", day(d.getInt("payDays")));
            row.put("bclsdatefrom", day(d.getInt("closeFromDays")));
            row.put("bclsdatelo", day(d.getInt("closeToDays")));
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------- brokers

    /**
     * Reference list 5, the brokers the turnover screens name, one a record ('|'-joined) as the app's
     * StockInfoParser reads it: code, short code, traditional, simplified and English name, and the
     * broker numbers (space-separated).
     */
    static String brokerList() throws Exception {
        List<String> rows = new ArrayList<>();
        JSONArray brokers = data.getJSONArray("brokers");
        for (int i = 0; i < brokers.length(); i++) {
            JSONObject b = brokers.getJSONObject(i);
            rows.add(String.join(",", b.getString("code"), b.getString("code"), b.getString("namechi"), b.getString("namesc"),
                    b.getString("nameeng"), b.getString("ids")));
        }
        return String.join("|", rows);
    }

    /**
     * Top five rows as text lines. Types 9/6/7 rank the stocks a broker traded (by turnover, net
     * buy, net sell); types 2/3/4 rank the brokers that traded a stock the same three ways. A
     * turnover row has eleven fields, a net buy or sell row nine (code, flow, turnover, shares, ...).
     */
    static MockResponse turnover(Map<String, String> f) throws Exception {
        String type = f.getOrDefault("brokerType", "9");
        String code = f.getOrDefault("code", "");
        boolean byBroker = type.equals("9") || type.equals("6") || type.equals("7");
        Map<String, double[]> sums = new LinkedHashMap<>(); // buyShares, sellShares, buyTurnover, sellTurnover
        JSONArray trades = data.getJSONArray("trades");
        for (int i = 0; i < trades.length(); i++) {
            JSONObject t = trades.getJSONObject(i);
            String key = byBroker ? t.getString("code") : t.getString("broker");
            boolean match = byBroker ? t.getString("broker").equals(code) : parseInt(t.getString("code"), -1) == parseInt(code, -2);
            if (!match) continue;
            double[] s = sums.computeIfAbsent(key, k -> new double[4]);
            double shares = t.getDouble("shares");
            double value = shares * t.getDouble("price");
            if (t.getString("side").equals("B")) {
                s[0] += shares;
                s[2] += value;
            } else {
                s[1] += shares;
                s[3] += value;
            }
        }
        List<Map.Entry<String, double[]>> rows = new ArrayList<>(sums.entrySet());
        boolean turnoverRank = type.equals("9") || type.equals("2");
        boolean buyRank = type.equals("6") || type.equals("3");
        if (turnoverRank) rows.sort((a, b) -> Double.compare(b.getValue()[2] + b.getValue()[3], a.getValue()[2] + a.getValue()[3]));
        else if (buyRank) rows.removeIf(e -> e.getValue()[2] <= e.getValue()[3]);
        else rows.removeIf(e -> e.getValue()[3] <= e.getValue()[2]);
        if (!turnoverRank) rows.sort((a, b) -> Double.compare(Math.abs(b.getValue()[2] - b.getValue()[3]), Math.abs(a.getValue()[2] - a.getValue()[3])));
        String date = day(0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < Math.min(5, rows.size()); i++) {
            String key = rows.get(i).getKey();
            double[] s = rows.get(i).getValue();
            double shares = s[0] + s[1];
            double turnover = s[2] + s[3];
            double average = shares == 0 ? 0 : turnover / shares;
            if (!turnoverRank) {
                double flow = Math.abs(s[2] - s[3]);
                out.append(String.format(Locale.US, "%s,%.0f,%.0f,%.0f,%.3f,%.2f,%.2f,%s,%.0f%n", key, flow, turnover, shares, average,
                        shares == 0 ? 0 : 100 * Math.abs(s[0] - s[1]) / shares, turnover == 0 ? 0 : 100 * flow / turnover, date, Math.abs(s[0] - s[1])));
            } else {
                out.append(String.format(Locale.US, "%s,%.0f,%.0f,%.0f,%.0f,%.0f,%.0f,%.0f,%.0f,%.3f,%s%n", key, turnover, shares, s[1], s[0],
                        s[3], s[2], s[2] - s[3], s[0] - s[1], average, date));
            }
        }
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(out.toString());
    }

    // ---------------------------------------------------------------- alerts

    /**
     * One alert for each alert type and value the keypad sends (alerttype and value, each
     * comma-separated in the same order, e.g. "36,38," and "390,300,"), all or none.
     */
    static MockResponse addAlert(Map<String, String> f) throws Exception {
        String uid = f.getOrDefault("uid", "");
        String[] types = f.getOrDefault("alerttype", "36").split(",");
        String[] values = f.getOrDefault("value", "").split(",");
        if (uid.isEmpty() || f.getOrDefault("code", "").isEmpty() || types.length != values.length) return code("-3");
        for (String v : values) {
            if (!isNumber(v)) return code("-3");
        }
        for (int i = 0; i < types.length; i++) {
            setAlert(uid, f.getOrDefault("pid", ""), f.get("code"), types[i], values[i]);
        }
        return code("0");
    }

    static MockResponse modifyAlert(Map<String, String> f) throws Exception {
        PriceAlert a = alerts.get(f.getOrDefault("aid", ""));
        if (a == null || !a.uid.equals(f.get("uid")) || !isNumber(f.get("value"))) return code("-3");
        a.alertType = f.getOrDefault("alerttype", a.alertType);
        a.stock = f.getOrDefault("code", a.stock);
        a.value = f.get("value");
        a.status = "M";
        a.time = System.currentTimeMillis();
        return code("0");
    }

    static MockResponse deleteAlert(Map<String, String> f) throws Exception {
        return code(alerts.remove(f.getOrDefault("aid", "")) != null ? "0" : "-3");
    }

    /** All the user's alerts, set and triggered, after checking them against the prices. */
    static MockResponse listAlerts(Map<String, String> f) throws Exception {
        String uid = f.getOrDefault("uid", "");
        checkPrices();
        JSONArray list = new JSONArray();
        alerts.values().stream().filter(a -> a.uid.equals(uid)).sorted(Comparator.comparing(a -> Integer.parseInt(a.aid))).forEach(a -> {
            try {
                list.put(new JSONObject().put("aid", a.aid).put("alerttype", a.alertType).put("stock", a.stock)
                        .put("pid", a.pid).put("status", a.status).put("time", String.valueOf(a.time))
                        .put("triggerTime", a.triggerTime).put("triggerValue", a.triggerValue).put("value", a.value));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        if (list.length() == 0) return code("-1");
        return json(new JSONObject().put("resultCode", "0").put("list", list).toString());
    }

    /**
     * Triggers the set alerts a price reaches: type 36 when the price is at or above the value,
     * type 38 when it is at or below it.
     */
    public static void checkPrices() {
        for (PriceAlert a : alerts.values()) {
            if (!a.status.equals("U") && !a.status.equals("M")) continue;
            Double price = prices.get(stripCode(a.stock));
            if (price == null) continue;
            double value = Double.parseDouble(a.value);
            boolean hit = (a.alertType.equals("36") && price >= value) || (a.alertType.equals("38") && price <= value);
            if (hit) {
                a.status = "SS";
                a.triggerTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date());
                a.triggerValue = String.valueOf(price);
                a.time = System.currentTimeMillis();
            }
        }
    }

    // ---------------------------------------------------------------- push registration

    /** Push token per device, with its user, language and the message types turned off. */
    public static final Map<String, Map<String, String>> pushDevices = new ConcurrentHashMap<>();

    /**
     * Registers a device's push token, or turns message types on or off for it
     * (messageTypeID=a,b with status=on,off).
     */
    static MockResponse pushRegistration(Map<String, String> f) throws Exception {
        String token = f.getOrDefault("token", "");
        if (token.isEmpty() || f.getOrDefault("product", "").isEmpty()) return code("-1");
        Map<String, String> device = pushDevices.computeIfAbsent(token, k -> new ConcurrentHashMap<>());
        for (String k : new String[]{"product", "uid", "lang", "clientChannel"}) {
            if (f.containsKey(k)) device.put(k, f.get(k));
        }
        if (f.containsKey("messageTypeID")) {
            String[] types = f.get("messageTypeID").split(",");
            String[] states = f.getOrDefault("status", "").split(",");
            if (types.length != states.length) return code("-1");
            for (int i = 0; i < types.length; i++) device.put("type." + types[i], states[i]);
        }
        return code("0");
    }

    // ---------------------------------------------------------------- helpers

    private static String stripCode(String code) {
        String digits = code.replaceAll("^(HK\\.|SH\\.|SZ\\.)", "");
        try {
            return String.format(Locale.US, "%04d", Integer.parseInt(digits));
        } catch (NumberFormatException e) {
            return digits;
        }
    }

    /** The IPOs held (code, names, offer price, lot, and open/close/listing days from today). */
    public static JSONArray ipos() {
        return data.optJSONArray("ipos");
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static String percent(double value, double base) {
        return String.format(Locale.US, "%.2f%%", base == 0 ? 0 : 100 * (value - base) / base);
    }

    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    static Map<String, String> form(RecordedRequest r) throws Exception {
        Map<String, String> f = new LinkedHashMap<>();
        String query = r.getRequestUrl() == null ? null : r.getRequestUrl().encodedQuery();
        String body = r.getBody().readUtf8();
        for (String part : new String[]{query, body}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                f.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    /** The message centre's list: the file's messages of the asked types (messageTypeID, "|"-separated), newest date first. */
    static MockResponse messageList(Map<String, String> f) throws Exception {
        List<String> types = java.util.Arrays.asList(f.getOrDefault("messageTypeID", "").split("\\|"));
        JSONArray all = data.optJSONArray("messages");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (types.contains(m.optString("messageTypeID"))) rows.add(new JSONObject(m.toString()).put("language", f.getOrDefault("lang", "tc")));
        }
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("date")).reversed());
        return json(new JSONObject().put("list", new JSONArray(rows)).toString());
    }

    /**
     * A message's body, or a column's article (with its news id as oldnewsid), by its refid (refId), in the language asked (lang tc,
     * sc or en), as a one-item array; resultCode -1 for an unknown id.
     */
    static MockResponse messageDetail(Map<String, String> f) throws Exception {
        String lang = f.getOrDefault("lang", "tc");
        String key = "sc".equals(lang) ? "SC" : "en".equals(lang) || "eng".equals(lang) ? "Eng" : "TC";
        JSONArray all = data.optJSONArray("messages");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.optString("refid").equals(f.get("refId"))) {
                return json(new JSONArray().put(new JSONObject().put("refid", m.optString("refid")).put("language", lang)
                        .put("headline", m.optString("msg" + key)).put("content", m.optString("content" + key))).toString());
            }
        }
        JSONArray news = data.optJSONArray("news");
        for (int i = 0; news != null && i < news.length(); i++) {
            JSONObject n = news.getJSONObject(i);
            if (n.has("topicTC") && n.optString("newsId").equals(f.get("refId"))) {
                String headline = n.optString("headline" + ("sc".equalsIgnoreCase(lang) ? "SC" : "TC"));
                return json(new JSONArray().put(new JSONObject().put("refid", n.optString("newsId")).put("oldnewsid", n.optString("newsId"))
                        .put("language", lang).put("headline", headline).put("content", n.optString("content"))).toString());
            }
        }
        return code("-1");
    }

    /** The news of a section without a pseudocategory, newest first. */
    private static List<JSONObject> section(String section) throws Exception {
        JSONArray all = data.optJSONArray("news");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (section.equals(n.optString("section")) && !n.has("category")) rows.add(n);
        }
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("newsdate")).reversed());
        return rows;
    }

    /**
     * The latest (real-time) news, newest first, as an array: a page of 20 (page, from 1) for the news
     * tab, or the first limitno in the language asked (lang TC|SC; the pseudocategory _Z5&lt;lang&gt;_
     * names the same items) for the dashboard; newsDatetime is each item's date and time.
     */
    static MockResponse newsLatest(Map<String, String> f) throws Exception {
        String lang = "SC".equalsIgnoreCase(f.get("lang")) ? "SC" : "TC";
        List<JSONObject> rows = section("REALTIME");
        int from = (parseInt(f.get("page"), 1) - 1) * 20;
        int to = Math.min(rows.size(), f.containsKey("limitno") ? parseInt(f.get("limitno"), 20) : from + 20);
        JSONArray out = new JSONArray();
        for (JSONObject n : rows.subList(Math.min(from, to), to)) {
            out.put(new JSONObject().put("newsid", n.optString("newsId")).put("headline", n.optString("headline" + lang))
                    .put("newsdate", n.optString("newsdate")).put("newsDatetime", n.optString("newsdate")));
        }
        return json(out.toString());
    }

    /**
     * The news topics (the TOPICS section), newest first, at most limit, in the language asked (lang tc|sc):
     * hl the title, timestamp and date (dd/MM/yyyy) its time and day, images its picture (none held).
     */
    static MockResponse newsTopics(Map<String, String> f) throws Exception {
        String lang = "sc".equals(f.get("lang")) ? "SC" : "TC";
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        List<JSONObject> rows = section("TOPICS");
        JSONArray topics = new JSONArray();
        for (JSONObject n : rows.subList(0, Math.min(rows.size(), parseInt(f.get("limit"), 100)))) {
            String time = out.format(in.parse(n.optString("newsdate")));
            topics.put(new JSONObject().put("newsid", n.optString("newsId")).put("hl", n.optString("headline" + lang))
                    .put("headline", n.optString("headline" + lang)).put("newsdate", n.optString("newsdate"))
                    .put("timestamp", time).put("date", time.substring(0, 10)).put("images", ""));
        }
        return json(topics.toString());
    }

    /**
     * The columns' register (newsAuthorsUrl, lang tc|sc): the distinct topics of the news held, under the language asked, each with
     * its id (the column's name), type (its section) and url, the share address its articles' ids (%@) go into.
     */
    static MockResponse newsAuthors(Map<String, String> f) throws Exception {
        String lang = "sc".equalsIgnoreCase(f.get("lang")) ? "sc" : "tc";
        JSONArray all = data.optJSONArray("news");
        Map<String, JSONObject> authors = new LinkedHashMap<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            String topic = n.optString("topic" + lang.toUpperCase(Locale.US));
            if (!topic.isEmpty() && !authors.containsKey(topic)) {
                authors.put(topic, new JSONObject().put("id", topic).put("type", n.optString("section"))
                        .put("url", "https://mcontent.example/news/detail?newsId=%@&lang=" + lang));
            }
        }
        return json(new JSONObject().put(lang, new JSONArray(authors.values())).toString());
    }

    /**
     * A news section's headlines (section, lang TC|SC, pseudocategory if asked: _Z12_ the IPO calendar), newest first; the date is each
     * item's section of the list, the column (topic, in 《》) that of a column's article, which also carries its refid, language and datatype.
     */
    static MockResponse newsList(Map<String, String> f) throws Exception {
        String section = f.getOrDefault("section", "REALTIME");
        String lang = "SC".equalsIgnoreCase(f.get("lang")) ? "SC" : "TC";
        JSONArray all = data.optJSONArray("news");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (!section.equals(n.optString("section"))) continue;
            if (f.containsKey("pseudocategory") && !f.get("pseudocategory").equals(n.optString("category"))) continue;
            rows.add(row(n, lang));
        }
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("newsdate")).reversed());
        return json(new JSONObject().put("news", new JSONArray(rows)).toString());
    }

    /** A news item's row in the language given (TC|SC): a column's article's also carries its column, refid, language and datatype. */
    private static JSONObject row(JSONObject n, String lang) throws Exception {
        JSONObject row = new JSONObject().put("newsid", n.optString("newsId")).put("newsdate", n.optString("newsdate"))
                .put("headline", n.optString("headline" + lang));
        if (n.has("topic" + lang)) {
            // A column's article, fetched by its refid (refDetailUrl) and shared through the column's entry.
            row.put("topic", "《" + n.optString("topic" + lang) + "》").put("datatype", n.optString("section"))
                    .put("refid", n.optString("newsId")).put("language", lang);
        }
        return row;
    }

    /**
     * The headlines of the news ids asked for (newsId, "|"-separated), or for bookmarks (byRefId) the rows of the columns' articles
     * asked for (refid_lang, "|"-separated refid_language entries, such as N2002_TC), as newsList gives them; unknown ones left out,
     * in the order asked.
     */
    static MockResponse newsById(Map<String, String> f) throws Exception {
        boolean byRef = f.containsKey("refid_lang");
        JSONArray all = data.optJSONArray("news");
        JSONArray out = new JSONArray();
        for (String entry : f.getOrDefault(byRef ? "refid_lang" : "newsId", "").split("\\|")) {
            String id = byRef ? entry.substring(0, Math.max(0, entry.lastIndexOf('_'))) : entry;
            String lang = entry.substring(entry.lastIndexOf('_') + 1).toUpperCase(Locale.US);
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject n = all.getJSONObject(i);
                if (!id.isEmpty() && id.equals(n.optString("newsId")) && (!byRef || n.has("topic" + lang))) {
                    out.put(byRef ? row(n, lang) : new JSONObject().put("newsid", id).put("newsdate", n.optString("newsdate"))
                            .put("headline", n.optString("headlineTC")));
                }
            }
        }
        return json(new JSONObject().put("news", out).toString());
    }

    /** One article's text by its id (newsId; its own or one of QuoteServer's), as a one-item array, or resultCode -1 for an unknown id. */
    static MockResponse newsDetail(Map<String, String> f) throws Exception {
        String id = f.getOrDefault("newsId", "");
        JSONArray all = data.optJSONArray("news");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (id.equals(n.optString("newsId"))) {
                return json(new JSONArray().put(new JSONObject().put("newsid", id).put("headline", n.optString("headlineTC"))
                        .put("newsdate", n.optString("newsdate")).put("contents", n.optString("content"))).toString());
            }
        }
        String article = QuoteServer.article(id);
        return article != null ? json(article) : code("-1");
    }

    private static MockResponse code(String resultCode) throws Exception {
        return json(new JSONObject().put("resultCode", resultCode).toString());
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }
}
