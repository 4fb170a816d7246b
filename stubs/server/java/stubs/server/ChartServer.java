package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the chart servers (not the real ones). The chart servlets
 * /HttpServer/TransServer/servlet/{Sec,Fut,Index,Forex}Servlet take code, minType (the chart key:
 * I1..I60 minutes, D, W, M), dataType ("OPEN|HIGH|LOW|CLOSE|VOL", or "" for OHLC), isToday and limit,
 * and answer one CSV line a bar, {@code <epoch ms>,<open>,<high>,<low>,<close>[,<volume>]}, oldest
 * first. The bars are computed from the instrument QuoteServer holds: the price goes from its open
 * to its last within its day's low and high, the day's volume spread over the bars. An unknown code
 * gets an empty answer; an HK number is looked up padded to five digits. Asked without a period
 * and with field ids (fieldid), the servlet gives the codes' quote ({@link QuoteServer#secQuote}).
 * It also puts the reference lists the chart screen waits for (37 sectors, 18
 * the session table: one row per market and exchange held, without session times, which this server
 * does not hold; 43 chart groups; 39 linked codes, a futures day contract with its night contract,
 * {@code <code>|<linked code>|<name>} joined by '#'; 41 the codes of each exchange,
 * {@code <exchange>:<code>|<code>} joined by '$') into ReferenceListServer, built from the same instruments.
 * The index list (index_json: per language, the regions local (HK), china (SH/SZ) and global, each
 * with the index instruments held) and the futures list (future_json: the futures contracts held)
 * the app loads at start, and the 15-minute interval table of a futures contract (IntervalServlet:
 * code, minType=15, dataType=today; one line an interval from the day's open,
 * {@code <epoch ms>,<open>,<high>,<low>,<close>,<volume>,<turnover>,<change>}) come from the same instruments.
 */
public final class ChartServer {
    private static final TimeZone HK = TimeZone.getTimeZone("Asia/Hong_Kong");

    private ChartServer() {
    }

    /** Registers the servlets and the chart reference lists. */
    public static void install() {
        for (String servlet : new String[]{"SecServlet", "FutServlet", "IndexServlet", "ForexServlet"}) {
            LocalServer.route("/HttpServer/TransServer/servlet/" + servlet, ChartServer::bars);
        }
        StringBuilder sectors = new StringBuilder();
        StringBuilder depth = new StringBuilder();
        StringBuilder groups = new StringBuilder("Chart:Chart@S=");
        for (Map.Entry<String, JSONObject> e : QuoteServer.quotes.entrySet()) {
            JSONObject q = e.getValue();
            String session = q.optString("market") + "," + q.optString("exchange");
            if (!depth.toString().matches("(^|.*\\|)" + java.util.regex.Pattern.quote(session) + "(\\|.*|$)")) {
                depth.append(depth.length() == 0 ? "" : "|").append(session);
            }
            if (!"HK".equals(q.optString("market"))) {
                continue;
            }
            sectors.append(sectors.length() == 0 ? "HK:" : "|").append("HK.").append(e.getKey());
            groups.append(groups.toString().endsWith("=") ? "" : ",").append(e.getKey()).append('|').append(e.getKey())
                    .append('|').append(q.optString("tcName")).append('|').append(q.optString("scName")).append('|')
                    .append(q.optString("enName"));
        }
        LocalServer.route("/content/json/index.json", r -> json(indexJson()));
        LocalServer.route("/content/json/future.json", r -> json(futureJson()));
        LocalServer.route("/HttpServer/TransServer/servlet/IntervalServlet", ChartServer::intervals);
        StringBuilder linked = new StringBuilder();
        Map<String, StringBuilder> exchanges = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, JSONObject> e : QuoteServer.quotes.entrySet()) {
            String night = e.getKey().startsWith("HSI.") ? "HS1" + e.getKey().substring(3) : null;
            if (night != null && QuoteServer.quotes.containsKey(night)) {
                linked.append(linked.length() == 0 ? "" : "#").append(e.getKey()).append('|').append(night).append('|')
                        .append(e.getValue().optString("enName"));
            }
            StringBuilder group = exchanges.computeIfAbsent(e.getValue().optString("exchange"), k -> new StringBuilder());
            group.append(group.length() == 0 ? "" : "|").append(e.getKey());
        }
        StringBuilder groupsOfCodes = new StringBuilder();
        exchanges.forEach((exchange, codes) -> groupsOfCodes.append(groupsOfCodes.length() == 0 ? "" : "$").append(exchange).append(':').append(codes));
        ReferenceListServer.putList("39", linked.toString());
        ReferenceListServer.putList("41", groupsOfCodes.toString());
        ReferenceListServer.putList("37", sectors.toString());
        ReferenceListServer.putList("18", depth.toString());
        ReferenceListServer.putList("43", groups.toString());
    }

    static MockResponse bars(RecordedRequest request) throws Exception {
        Map<String, String> form = LoginServer.form(request);
        if (!form.containsKey("minType") && form.containsKey("fieldid")) {
            return QuoteServer.secQuote(form);
        }
        String code = form.getOrDefault("code", "");
        JSONObject q = QuoteServer.quotes.get(code);
        if (q == null && code.matches("\\d{1,4}")) {
            q = QuoteServer.quotes.get(String.format("%05d", Integer.parseInt(code)));
        }
        if (q == null) {
            q = QuoteServer.quotes.get("US." + code);
        }
        StringBuilder body = new StringBuilder();
        if (q == null) {
            return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body.toString());
        }
        String key = form.getOrDefault("minType", "I5");
        boolean withVolume = form.getOrDefault("dataType", "").contains("VOL");
        int limit = Integer.parseInt(form.getOrDefault("limit", "400"));
        int count = Math.max(2, Math.min(limit, 60));
        List<Long> times = times(key, count);
        for (String line : walk(q, times, withVolume)) {
            body.append(line).append('\n');
        }
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body.toString());
    }

    /**
     * One CSV line a bar time, {@code <time>,<open>,<high>,<low>,<close>[,<volume>]}: the close walks
     * from the instrument's open to its last; every third bar touches the day's high or low.
     */
    static List<String> walk(JSONObject q, List<Long> times, boolean withVolume) {
        List<String> lines = new ArrayList<>();
        BigDecimal open;
        BigDecimal last;
        BigDecimal high;
        BigDecimal low;
        long volume;
        synchronized (q) {
            open = new BigDecimal(q.optString("open", q.optString("prevClose")));
            last = new BigDecimal(q.optString("last"));
            high = new BigDecimal(q.optString("high"));
            low = new BigDecimal(q.optString("low"));
            volume = q.optLong("volume");
        }
        int scale = last.scale();
        BigDecimal prev = open;
        for (int i = 0; i < times.size(); i++) {
            // The close walks from open to last; every third bar touches the day's high or low.
            BigDecimal close = open.add(last.subtract(open).multiply(BigDecimal.valueOf(i + 1))
                    .divide(BigDecimal.valueOf(times.size()), scale, RoundingMode.HALF_UP));
            BigDecimal barHigh = prev.max(close);
            BigDecimal barLow = prev.min(close);
            if (i % 3 == 1) {
                barHigh = high;
            } else if (i % 3 == 2) {
                barLow = low;
            }
            StringBuilder body = new StringBuilder().append(times.get(i)).append(',').append(prev.toPlainString()).append(',').append(barHigh.toPlainString())
                    .append(',').append(barLow.toPlainString()).append(',').append(close.toPlainString());
            if (withVolume) {
                body.append(',').append(volume / times.size());
            }
            lines.add(body.toString());
            prev = close;
        }
        return lines;
    }

    /**
     * Up to count bar times of the key ending at the last whole bar (Hong Kong time), oldest first.
     * Minute bars lie in one trading day's session (09:30 to 16:00, none from 12:00 to 13:00): today's
     * up to now, or before its second bar and on weekends the previous weekday's whole session.
     */
    static List<Long> times(String key, int count) {
        Calendar c = Calendar.getInstance(HK, Locale.US);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int field;
        int step;
        long open = Long.MIN_VALUE;
        if (key.startsWith("I")) {
            step = Integer.parseInt(key.substring(1).replaceAll("\\D.*", "").isEmpty() ? "5" : key.substring(1).replaceAll("\\D.*", ""));
            c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / step * step);
            field = Calendar.MINUTE;
            Calendar day = (Calendar) c.clone();
            day.set(Calendar.HOUR_OF_DAY, 9);
            day.set(Calendar.MINUTE, 30);
            while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                    || c.getTimeInMillis() < day.getTimeInMillis() + step * 60000L) {
                c.add(Calendar.DAY_OF_MONTH, -1);
                c.set(Calendar.HOUR_OF_DAY, 16);
                c.set(Calendar.MINUTE, 0);
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            open = day.getTimeInMillis();
            day.set(Calendar.HOUR_OF_DAY, 16);
            day.set(Calendar.MINUTE, 0);
            day.add(Calendar.MINUTE, -step);
            if (c.after(day)) {
                c.setTimeInMillis(day.getTimeInMillis());
            }
        } else {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            step = 1;
            field = key.startsWith("W") ? Calendar.WEEK_OF_YEAR : key.startsWith("M") ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
        }
        List<Long> times = new ArrayList<>();
        while (times.size() < count && c.getTimeInMillis() >= open) {
            if (field != Calendar.MINUTE || c.get(Calendar.HOUR_OF_DAY) != 12) {
                times.add(0, c.getTimeInMillis());
            }
            c.add(field, -step);
        }
        return times;
    }

    /** One array element: tc, sc and eng, each naming the regions and their index items. */
    static JSONArray indexJson() throws Exception {
        JSONObject languages = new JSONObject();
        String[][] names = {{"tc", "tcName"}, {"sc", "scName"}, {"eng", "enName"}};
        for (String[] lang : names) {
            JSONObject regions = new JSONObject();
            for (String region : new String[]{"local", "china", "global"}) {
                regions.put(region, new JSONObject().put("items", new JSONArray()));
            }
            for (JSONObject q : QuoteServer.quotes.values()) {
                if (!"index".equals(q.optString("category"))) {
                    continue;
                }
                String market = q.optString("market");
                String region = "HK".equals(market) ? "local" : "SH".equals(market) || "SZ".equals(market) ? "china" : "global";
                regions.getJSONObject(region).getJSONArray("items").put(new JSONObject().put("code", q.optString("code"))
                        .put("name", q.optString(lang[1])).put("longName", q.optString(lang[1])).put("header", "")
                        .put("hasDetail", "Y").put("realtime", "N"));
            }
            languages.put(lang[0], regions);
        }
        return new JSONArray().put(languages);
    }

    /** The futures contracts held: names, code, display code and chart code. */
    static JSONArray futureJson() throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject q : QuoteServer.quotes.values()) {
            if ("futures".equals(q.optString("category"))) {
                items.put(new JSONObject().put("tcname", q.optString("tcName")).put("scname", q.optString("scName"))
                        .put("enname", q.optString("enName")).put("code", q.optString("code"))
                        .put("displayCode", q.optString("code")).put("prosticksCode", q.optString("code")));
            }
        }
        return items;
    }

    /**
     * The day's 15-minute intervals of a held instrument, from the 09:15 open (Hong Kong) to the
     * last whole interval (at least two): the bars of {@link #bars} with volume, a turnover of
     * close times volume, and the change of each close from the one before (the first from the
     * previous close).
     */
    static MockResponse intervals(RecordedRequest request) throws Exception {
        Map<String, String> form = LoginServer.form(request);
        JSONObject q = QuoteServer.quotes.get(form.getOrDefault("code", ""));
        StringBuilder body = new StringBuilder();
        if (q != null) {
            Calendar now = Calendar.getInstance(HK, Locale.US);
            int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - (9 * 60 + 15);
            int count = Math.max(2, Math.min(minutes / 15, 30));
            BigDecimal prev;
            synchronized (q) {
                prev = new BigDecimal(q.optString("prevClose"));
            }
            for (String line : walk(q, times("I15", count), true)) {
                String[] f = line.split(",");
                BigDecimal close = new BigDecimal(f[4]);
                body.append(line).append(',').append(close.multiply(new BigDecimal(f[5])).toPlainString())
                        .append(',').append(close.subtract(prev).toPlainString()).append('\n');
                prev = close;
            }
        }
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body.toString());
    }

    static MockResponse json(JSONArray body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }
}
