package stubs.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/**
 * Stand-in for the quote servers' start-up endpoints (not the real ones): the guest quote token,
 * and the reference lists the app loads at start. A list answer is text, one record a line: the
 * server time, the date, then one row per list asked for, {@code <list id>,<list>}. The trading-day
 * lists (17 HK, 65 A-share, 75 futures, 87 US) are the last ten weekdays up to today in Hong Kong
 * time, each as the epoch milliseconds of its midnight, joined by '|'; other list ids are answered
 * from the rows put in with {@link #putList}. List 7 is the trade server's spread tables.
 */
public final class ReferenceListServer {
    private static final TimeZone HK = TimeZone.getTimeZone("Asia/Hong_Kong");
    private static final Map<String, String> lists = new ConcurrentHashMap<>();
    /** The tokens handed out, by user. */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();

    private ReferenceListServer() {
    }

    /** Registers the endpoints with the local server. */
    public static void install() {
        LocalServer.route("/content/token", ReferenceListServer::token);
        LocalServer.route("/content/trade/commonList.php", ReferenceListServer::commonList);
        LocalServer.route("/content/mq3/commonList.php", ReferenceListServer::commonList);
        LocalServer.route("/uscontentPre/common/commonList.php", ReferenceListServer::commonList);
    }

    public static void putList(String id, String list) {
        lists.put(id, list);
    }

    /** The list of an id (a trading-day list, or one put in), or null. */
    static String list(String id) {
        return isTradingDayList(id) ? tradingDays(new Date(), 10) : lists.get(id);
    }

    /** A token for a user name and password; an empty user gets "valid":"N". */
    static MockResponse token(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        String uid = url == null ? null : url.queryParameter("uid");
        String pwd = url == null ? null : url.queryParameter("pwd");
        JSONObject answer = new JSONObject();
        if (uid == null || uid.isEmpty() || pwd == null || pwd.isEmpty()) {
            answer.put("valid", "N");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(uid, token);
            answer.put("valid", "Y").put("token", token);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    static MockResponse commonList(RecordedRequest request) {
        String codes = null;
        HttpUrl url = request.getRequestUrl();
        if (url != null) {
            codes = url.queryParameter("code");
        }
        if (codes == null) {
            String body = request.getBody().readString(StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.startsWith("code=")) {
                    codes = java.net.URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        if (codes == null) {
            return new MockResponse().setResponseCode(400);
        }
        if (codes.equals("7")) {
            return new MockResponse().setBody(TradeServer.spreadTables());
        }
        Date now = new Date();
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        time.setTimeZone(HK);
        day.setTimeZone(HK);
        StringBuilder body = new StringBuilder(time.format(now)).append('\n').append(day.format(now)).append('\n');
        List<String> ids = new ArrayList<>();
        boolean instruments = false;
        for (String code : codes.split(",")) {
            ids.add(code.trim());
            instruments |= list(code.trim()) == null && QuoteServer.quote(code.trim()) != null;
        }
        if (instruments) {
            // Instrument codes (a watchlist's first load; an HK number as saved from the quote page, without its
            // leading zeros, unless it is a list id too): their snapshot, field ids and a row each.
            return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body + QuoteServer.rows(String.join(",", ids)));
        }
        // Lists: code and the list as field 108, one row each.
        body.append("1,108\n");
        for (String id : ids) {
            String list = isTradingDayList(id) ? tradingDays(now, 10) : lists.get(id);
            if (list != null) {
                boolean quote = list.contains(",") || list.contains("\"");
                body.append(id).append(',').append(quote ? '"' + list.replace("\"", "\"\"") + '"' : list).append('\n');
            }
        }
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body.toString());
    }

    static boolean isTradingDayList(String id) {
        return id.equals("17") || id.equals("65") || id.equals("75") || id.equals("87");
    }

    /** The last count weekdays up to the given time (Hong Kong), oldest first. */
    static String tradingDays(Date until, int count) {
        Calendar c = Calendar.getInstance(HK, Locale.US);
        c.setTime(until);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        List<String> days = new ArrayList<>();
        while (days.size() < count) {
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) {
                days.add(0, String.valueOf(c.getTimeInMillis()));
            }
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return String.join("|", days);
    }
}
