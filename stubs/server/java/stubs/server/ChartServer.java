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

import org.json.JSONObject;

/**
 * Stand-in for the chart servers (not the real ones). The chart servlets
 * /HttpServer/TransServer/servlet/{Sec,Fut,Index,Forex}Servlet take code, minType (the chart key:
 * I1..I60 minutes, D, W, M), dataType ("OPEN|HIGH|LOW|CLOSE|VOL", or "" for OHLC), isToday and limit,
 * and answer one CSV line a bar, {@code <epoch ms>,<open>,<high>,<low>,<close>[,<volume>]}, oldest
 * first. The bars are computed from the instrument QuoteServer holds: the price goes from its open
 * to its last within its day's low and high, the day's volume spread over the bars. An unknown code
 * gets an empty answer; an HK number is looked up padded to five digits. It also puts the reference lists the chart screen waits for (37 sectors, 18
 * the session table: one row per market and exchange held, without session times, which this server
 * does not hold; 43 chart groups) into ReferenceListServer, built from the same instruments.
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
        ReferenceListServer.putList("37", sectors.toString());
        ReferenceListServer.putList("18", depth.toString());
        ReferenceListServer.putList("43", groups.toString());
    }

    static MockResponse bars(RecordedRequest request) throws Exception {
        Map<String, String> form = LoginServer.form(request);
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
            body.append(times.get(i)).append(',').append(prev.toPlainString()).append(',').append(barHigh.toPlainString())
                    .append(',').append(barLow.toPlainString()).append(',').append(close.toPlainString());
            if (withVolume) {
                body.append(',').append(volume / times.size());
            }
            body.append('\n');
            prev = close;
        }
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body.toString());
    }

    /** count bar times of the key ending at the last whole bar (Hong Kong time), oldest first. */
    static List<Long> times(String key, int count) {
        Calendar c = Calendar.getInstance(HK, Locale.US);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int field;
        int step;
        if (key.startsWith("I")) {
            step = Integer.parseInt(key.substring(1).replaceAll("\\D.*", "").isEmpty() ? "5" : key.substring(1).replaceAll("\\D.*", ""));
            c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / step * step);
            field = Calendar.MINUTE;
        } else {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            step = 1;
            field = key.startsWith("W") ? Calendar.WEEK_OF_YEAR : key.startsWith("M") ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
        }
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            times.add(0, c.getTimeInMillis());
            c.add(field, -step);
        }
        return times;
    }
}
