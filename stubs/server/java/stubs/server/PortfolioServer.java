package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the portfolio server (not the real one): keeps each user's portfolios, numbered
 * from 0, as code lists. A request is a form body: action (list or add), portfolio, token, uid,
 * and for add the code and its entry fields. The answer is text: a result line, then for list one
 * code per line. Results: 0 done, 1 no token, 2 code already in the portfolio, 3 the
 * portfolio is full (50 codes), 4 bad request. The newest code comes first.
 */
public final class PortfolioServer {
    static final int LIMIT = 50;
    private static final Map<String, List<String>> portfolios = new ConcurrentHashMap<>();

    private PortfolioServer() {
    }

    public static void install() {
        LocalServer.route("/portfolio/stocks", PortfolioServer::stocks);
    }

    /** The codes of a user's portfolio, newest first. */
    public static List<String> codes(String uid, int portfolio) {
        return portfolios.computeIfAbsent(uid + "/" + portfolio, k -> new ArrayList<>());
    }

    static MockResponse stocks(RecordedRequest request) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String token = form.get("token");
        String uid = form.get("uid");
        StringBuilder body = new StringBuilder();
        if (token == null || token.isEmpty()) {
            body.append("1\n");
        } else if (uid == null || form.get("portfolio") == null || !form.get("portfolio").matches("\\d+")) {
            body.append("4\n");
        } else {
            List<String> codes = codes(uid, Integer.parseInt(form.get("portfolio")));
            synchronized (codes) {
                if ("list".equals(form.get("action"))) {
                    body.append("0\n");
                    for (String code : codes) {
                        body.append(code).append('\n');
                    }
                } else if ("add".equals(form.get("action")) && form.get("code") != null && !form.get("code").isEmpty()) {
                    String code = form.get("code");
                    if (codes.contains(code)) {
                        body.append("2\n");
                    } else if (codes.size() >= LIMIT) {
                        body.append("3\n");
                    } else {
                        codes.add(0, code);
                        body.append("0\n");
                    }
                } else {
                    body.append("4\n");
                }
            }
        }
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body.toString());
    }
}
