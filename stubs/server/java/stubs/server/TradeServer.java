package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the broker's trade server (not the real one), served by {@link LocalServer}: the trade
 * WebSocket on /api (wss://trade.example/api) and the HTTP trade calls under /itrade/ (R.string.trade_url).
 * It keeps sessions, accounts (cash per currency), orders, fills and holdings; an order is checked against
 * buying power or sellable quantity, queued, and filled when the last price set by {@link #quote} reaches
 * its limit; each change is pushed to the session's sockets as a tradeUpdate. Install it with {@link #install()}
 * beside the other parts' servers. A session issued by {@link LoginServer} (after its two-factor step) is opened
 * here on first use, with {@link #openingCash} in the client's account; {@link #openSession}, {@link #deposit}
 * and {@link #bookIn} set one up directly.
 */
public final class TradeServer {

    /** One client account: cash per currency and holdings. */
    static final class Account {
        final String clientId;
        final String accType;
        final Map<String, Double> cash = new LinkedHashMap<>();
        final Map<String, Holding> holdings = new LinkedHashMap<>();

        Account(String clientId, String accType) {
            this.clientId = clientId;
            this.accType = accType;
        }
    }

    static final class Holding {
        final String exchangeId;
        final String secId;
        final String ccy;
        long qty;
        double cost;
        long pendingSell;

        Holding(String exchangeId, String secId, String ccy) {
            this.exchangeId = exchangeId;
            this.secId = secId;
            this.ccy = ccy;
        }
    }

    static final class Order {
        String origOrderId;
        String clientId;
        String accType;
        String exchangeId;
        String secId;
        String side;
        String orderType;
        double price;
        long qty;
        long filled;
        String status;
        String orderTime;
        String lastUpdateTime;
        String goodTillDate = "";
        String settleCcy = "";
        String ccy;
        String rejectReason = "";
        /** The last request on the order (A_NEW, A_MOD, A_CNL), accepted when the server took it. */
        String requestType = "A_NEW";
        String requestStatus = "Acpt";
        long instructionSeq;
    }

    static final class Fill {
        String tradeRef;
        Order order;
        long qty;
        double price;
        String time;
    }

    /** A condition order: instructions that each place an order when their condition is met. */
    static final class AlgoOrder {
        long instructionSeq;
        String clientId;
        String accType;
        String algoOrderType;
        /** E in effect (the one status the order book offers a cancel for), F triggered, CN cancelled, Rej its order refused. */
        String status = "E";
        String exchangeId;
        String secId;
        String orderType;
        long qty;
        String orderTime;
        String lastUpdateTime;
        final List<Condition> conditions = new ArrayList<>();
    }

    static final class Condition {
        long seq;
        String type;
        String side;
        double triggerPrice;
        boolean stopLoss;
        String timeToSend = "";
        double orderPrice;
        String status = "W";
        String lastUpdateTime;
    }

    static final class Session {
        final String loginId;
        final List<String> clientIds;
        final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

        Session(String loginId, List<String> clientIds) {
            this.loginId = loginId;
            this.clientIds = clientIds;
        }
    }

    private static final Gson gson = new Gson();
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final List<Fill> fills = new ArrayList<>();
    private static final Map<Long, AlgoOrder> algoOrders = new LinkedHashMap<>();
    private static final AtomicLong algoSeq = new AtomicLong(1);
    private static final Map<String, Double> lastPrices = new ConcurrentHashMap<>();
    private static final Map<String, Double> hkdRates = new ConcurrentHashMap<>();
    private static final AtomicLong orderSeq = new AtomicLong(70000000);
    private static final AtomicLong tradeSeq = new AtomicLong(1);
    /** login to its eIPO applications, oldest first. */
    private static final Map<String, List<JsonObject>> ipoApps = new ConcurrentHashMap<>();
    private static final AtomicLong ipoReqSeq = new AtomicLong(5000);
    private static volatile int disclaimerVersion = 1;
    private static volatile boolean started;

    private TradeServer() {
    }

    /** Registers the trade socket and endpoints with LocalServer (once). */
    public static synchronized void install() {
        if (started) {
            return;
        }
        started = true;
        hkdRates.put("HKD", 1.0);
        hkdRates.put("USD", 7.8);
        hkdRates.put("CNY", 1.08);
        LocalServer.socket("/api", TradeSocket::new);
        LocalServer.route("/itrade/", TradeServer::http);
        LocalServer.route("/mobile/resources/", TradeServer::resources);
        LocalServer.route("/portfolio/", TradeServer::portfolioPage);
        LocalServer.route("/monitor/", TradeServer::monitor);
        LocalServer.route("/i/sec/info", TradeServer::secInfo);
        for (String page : PAGES.keySet()) {
            LocalServer.route(page, TradeServer::webPage);
        }
    }

    /**
     * Opens a trading session for a login that may act for the given clients (a login helper calls it). An
     * older session of the same login is ended: its sockets are told with a forceLogout.
     */
    public static synchronized void openSession(String sessionId, String loginId, String... clientIds) {
        for (Map.Entry<String, Session> e : new ArrayList<>(sessions.entrySet())) {
            if (e.getValue().loginId.equals(loginId) && !e.getKey().equals(sessionId)) {
                JsonObject msg = new JsonObject();
                msg.addProperty("msgType", "forceLogout");
                msg.addProperty("sessionId", e.getKey());
                msg.addProperty("loginId", loginId);
                msg.addProperty("returnCode", "1");
                msg.addProperty("returnMsg", "Logged in on another device");
                for (WebSocket ws : e.getValue().sockets) {
                    ws.send(gson.toJson(msg));
                }
                sessions.remove(e.getKey());
            }
        }
        List<String> ids = new ArrayList<>();
        for (String id : clientIds) {
            ids.add(id);
            accounts.computeIfAbsent(id, k -> new Account(k, "C"));
        }
        sessions.put(sessionId, new Session(loginId, ids));
    }

    /** Cash a client account starts with when a login first brings it to the trade server. */
    public static double openingCash = 1000000;

    /**
     * The trade session of a session id: one opened here, or one the login server issued (after its two-factor
     * step), which is opened here on first use with the login's client account.
     */
    private static Session session(String sessionId) {
        Session s = sessions.get(sessionId);
        LoginServer.Session ended = LoginServer.sessions.get(sessionId);
        if (s != null && ended != null && ended.loggedOut) {
            // The login server logged the session out: it ends here too.
            sessions.remove(sessionId);
            for (WebSocket ws : s.sockets) {
                ws.close(1000, null);
            }
            return null;
        }
        if (s == null) {
            LoginServer.Session login = LoginServer.sessions.get(sessionId);
            if (login != null && login.tfaPassed && !login.loggedOut) {
                boolean known = accounts.containsKey(login.account.clientId);
                openSession(sessionId, login.account.userId, login.account.clientId);
                if (!known) {
                    deposit(login.account.clientId, "HKD", openingCash);
                }
                s = sessions.get(sessionId);
            }
        }
        return s;
    }

    /** Puts money into a client's account. */
    public static synchronized void deposit(String clientId, String ccy, double amount) {
        Account a = accounts.computeIfAbsent(clientId, k -> new Account(k, "C"));
        a.cash.merge(ccy, amount, Double::sum);
    }

    /** Books shares into a client's account at a cost price. */
    public static synchronized void bookIn(String clientId, String exchangeId, String secId, String ccy, long qty, double cost) {
        Account a = accounts.computeIfAbsent(clientId, k -> new Account(k, "C"));
        Holding h = a.holdings.computeIfAbsent(exchangeId + "|" + secId, k -> new Holding(exchangeId, secId, ccy));
        h.cost = (h.cost * h.qty + cost * qty) / (h.qty + qty);
        h.qty += qty;
    }

    /** Sets a security's last price and fills the queued orders it reaches. */
    public static synchronized void quote(String exchangeId, String secId, double price) {
        lastPrices.put(exchangeId + "|" + secId, price);
        checkConditions();
        for (Order o : new ArrayList<>(orders.values())) {
            if (isWorking(o) && o.exchangeId.equals(exchangeId) && o.secId.equals(secId) && reaches(o, price)) {
                fill(o, o.qty - o.filled, price);
            }
        }
    }

    /** Clears every session, account, order and price. */
    public static synchronized void reset() {
        for (Session s : sessions.values()) {
            for (WebSocket ws : s.sockets) {
                ws.close(1000, null);
            }
        }
        sessions.clear();
        accounts.clear();
        orders.clear();
        fills.clear();
        algoOrders.clear();
        lastPrices.clear();
        clock = java.time.Clock.systemDefaultZone();
        ipoApps.clear();
        monitored.clear();
    }

    // ---------------------------------------------------------------- rules

    private static boolean isWorking(Order o) {
        return o.status.equals("Q") || o.status.equals("PF");
    }

    private static boolean reaches(Order o, double price) {
        return o.side.equals("B") ? price <= o.price : price >= o.price;
    }

    private static String ccyOf(String exchangeId) {
        switch (exchangeId) {
            case "US":
                return "USD";
            case "ASHG":
                return "CNY";
            case "SGX":
                return "SGD";
            default:
                return "HKD";
        }
    }

    /**
     * The server's clock: orders and fills are stamped with it. An earlier day's book (what the history
     * search reads) is the book as it stood when the clock read that day.
     */
    public static volatile java.time.Clock clock = java.time.Clock.systemDefaultZone();

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(clock.millis()));
    }

    /** Cash not yet tied up by working buy orders, in the order's currency. */
    private static double buyingPower(Account a, String ccy) {
        double free = a.cash.getOrDefault(ccy, 0.0);
        for (Order o : orders.values()) {
            if (isWorking(o) && o.clientId.equals(a.clientId) && o.side.equals("B") && o.ccy.equals(ccy)) {
                free -= o.price * (o.qty - o.filled);
            }
        }
        return free;
    }

    private static long sellable(Account a, String exchangeId, String secId) {
        Holding h = a.holdings.get(exchangeId + "|" + secId);
        return h == null ? 0 : h.qty - h.pendingSell;
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", code);
        o.addProperty("errorMessage", message);
        return o;
    }

    private static synchronized JsonObject newOrder(Map<String, String> p) {
        Session s = session(p.getOrDefault("sessionId", ""));
        if (s == null) {
            return error("RTN00003", "Session expired");
        }
        String clientId = p.getOrDefault("clientId", "");
        Account a = accounts.get(clientId);
        if (a == null || !s.clientIds.contains(clientId)) {
            return error("20001", "Unknown account " + clientId);
        }
        Order o = new Order();
        o.clientId = clientId;
        o.accType = a.accType;
        o.exchangeId = p.getOrDefault("exchangeId", "HKG");
        o.secId = p.getOrDefault("secId", "");
        o.side = p.getOrDefault("orderSide", "B");
        o.orderType = p.getOrDefault("orderType", "L");
        o.ccy = ccyOf(o.exchangeId);
        o.goodTillDate = p.getOrDefault("goodtillDate", "");
        o.settleCcy = p.getOrDefault("settleCcy", "");
        try {
            o.price = Double.parseDouble(p.getOrDefault("price", "0"));
            o.qty = Long.parseLong(p.getOrDefault("qty", "0"));
        } catch (NumberFormatException e) {
            return error("20002", "Invalid price or quantity");
        }
        if (o.secId.isEmpty() || o.qty <= 0 || o.price <= 0) {
            return error("20002", "Invalid price or quantity");
        }
        if (o.side.equals("B") && buyingPower(a, o.ccy) < o.price * o.qty) {
            return error("20008", "Insufficient buying power");
        }
        if (o.side.equals("S") && sellable(a, o.exchangeId, o.secId) < o.qty) {
            return error("20024", "Insufficient sellable quantity");
        }
        o.origOrderId = String.valueOf(orderSeq.incrementAndGet());
        o.orderTime = now();
        o.lastUpdateTime = o.orderTime;
        o.status = "Q";
        orders.put(o.origOrderId, o);
        if (o.side.equals("S")) {
            a.holdings.get(o.exchangeId + "|" + o.secId).pendingSell += o.qty;
        }
        push(o, null);
        Double last = lastPrices.get(o.exchangeId + "|" + o.secId);
        if (last != null && reaches(o, last)) {
            fill(o, o.qty, last);
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("returnCode", "0");
        ok.addProperty("origOrderId", o.origOrderId);
        return ok;
    }

    private static synchronized JsonObject modifyOrder(Map<String, String> p) {
        Order o = orders.get(p.getOrDefault("origOrderId", ""));
        if (session(p.getOrDefault("sessionId", "")) == null) {
            return error("RTN00003", "Session expired");
        }
        if (o == null || !isWorking(o)) {
            return error("20010", "Order cannot be modified");
        }
        double price;
        long qty;
        try {
            price = Double.parseDouble(p.getOrDefault("price", "0"));
            qty = Long.parseLong(p.getOrDefault("qty", "0"));
        } catch (NumberFormatException e) {
            return error("20002", "Invalid price or quantity");
        }
        if (qty <= o.filled || price <= 0) {
            return error("20002", "Invalid price or quantity");
        }
        Account a = accounts.get(o.clientId);
        if (o.side.equals("B") && buyingPower(a, o.ccy) + o.price * (o.qty - o.filled) < price * (qty - o.filled)) {
            return error("20008", "Insufficient buying power");
        }
        if (o.side.equals("S")) {
            Holding h = a.holdings.get(o.exchangeId + "|" + o.secId);
            if (h.qty - h.pendingSell + (o.qty - o.filled) < qty - o.filled) {
                return error("20024", "Insufficient sellable quantity");
            }
            h.pendingSell += qty - o.qty;
        }
        o.price = price;
        o.qty = qty;
        o.lastUpdateTime = now();
        o.requestType = "A_MOD";
        push(o, null);
        Double last = lastPrices.get(o.exchangeId + "|" + o.secId);
        if (last != null && reaches(o, last)) {
            fill(o, o.qty - o.filled, last);
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("returnCode", "0");
        ok.addProperty("origOrderId", o.origOrderId);
        return ok;
    }

    private static synchronized JsonObject cancelOrder(Map<String, String> p) {
        if (session(p.getOrDefault("sessionId", "")) == null) {
            return error("RTN00003", "Session expired");
        }
        Order o = orders.get(p.getOrDefault("origOrderId", ""));
        if (o == null || !isWorking(o)) {
            return error("20011", "Order cannot be cancelled");
        }
        if (o.side.equals("S")) {
            accounts.get(o.clientId).holdings.get(o.exchangeId + "|" + o.secId).pendingSell -= o.qty - o.filled;
        }
        o.status = "CN";
        o.lastUpdateTime = now();
        o.requestType = "A_CNL";
        push(o, null);
        JsonObject ok = new JsonObject();
        ok.addProperty("returnCode", "0");
        ok.addProperty("origOrderId", o.origOrderId);
        return ok;
    }

    /** Fills qty of the order at price: moves cash and shares and pushes the change. */
    private static void fill(Order o, long qty, double price) {
        Account a = accounts.get(o.clientId);
        Holding h = a.holdings.computeIfAbsent(o.exchangeId + "|" + o.secId, k -> new Holding(o.exchangeId, o.secId, o.ccy));
        double amount = qty * price;
        if (o.side.equals("B")) {
            a.cash.merge(o.ccy, -amount, Double::sum);
            h.cost = (h.cost * h.qty + amount) / (h.qty + qty);
            h.qty += qty;
        } else {
            a.cash.merge(o.ccy, amount, Double::sum);
            h.qty -= qty;
            h.pendingSell -= qty;
        }
        o.filled += qty;
        o.status = o.filled == o.qty ? "F" : "PF";
        o.lastUpdateTime = now();
        Fill f = new Fill();
        f.tradeRef = String.valueOf(tradeSeq.getAndIncrement());
        f.order = o;
        f.qty = qty;
        f.price = price;
        f.time = o.lastUpdateTime;
        fills.add(f);
        push(o, f);
    }

    // ---------------------------------------------------------------- condition orders

    private static synchronized JsonObject newAlgoOrder(Map<String, String> p) {
        Session s = session(p.getOrDefault("sessionId", ""));
        if (s == null) {
            return error("RTN00003", "Session expired");
        }
        String clientId = p.getOrDefault("clientId", "");
        Account acc = accounts.get(clientId);
        if (acc == null || !s.clientIds.contains(clientId)) {
            return error("20001", "Unknown account " + clientId);
        }
        AlgoOrder a = new AlgoOrder();
        a.instructionSeq = algoSeq.getAndIncrement();
        a.clientId = clientId;
        a.accType = acc.accType;
        a.algoOrderType = p.getOrDefault("algoOrderType", "");
        a.exchangeId = p.getOrDefault("exchangeId", "HKG");
        a.secId = p.getOrDefault("secId", "");
        a.orderType = p.getOrDefault("orderType", "L");
        try {
            a.qty = Long.parseLong(p.getOrDefault("qty", "0"));
            double price = Double.parseDouble(p.getOrDefault("price", "0"));
            switch (a.algoOrderType) {
                case "1": {
                    // One cancels the other: a take-profit above and a stop-loss below.
                    a.conditions.add(condition(a, "2", "S", Double.parseDouble(p.get("takeProfitTriggerPrice")), false, "",
                            Double.parseDouble(p.get("takeProfitOrderPrice"))));
                    a.conditions.add(condition(a, "3", "S", Double.parseDouble(p.get("stopLossTriggerPrice")), true, "",
                            Double.parseDouble(p.get("stopLossOrderPrice"))));
                    break;
                }
                case "3":
                    a.conditions.add(condition(a, "4", p.getOrDefault("orderSide", "B"), Double.parseDouble(p.get("stopPrice")),
                            "Y".equals(p.get("isStopLoss")), "", price));
                    break;
                case "5":
                    a.conditions.add(condition(a, "5", p.getOrDefault("orderSide", "B"), 0, false,
                            p.getOrDefault("timeToSend", ""), price));
                    break;
                default:
                    return error("20012", "Unknown condition order type " + a.algoOrderType);
            }
        } catch (RuntimeException e) {
            return error("20002", "Invalid condition order");
        }
        if (a.qty <= 0 || a.secId.isEmpty()) {
            return error("20002", "Invalid price or quantity");
        }
        a.orderTime = now();
        a.lastUpdateTime = a.orderTime;
        algoOrders.put(a.instructionSeq, a);
        pushAlgo(a);
        checkConditions();
        JsonObject ok = new JsonObject();
        ok.addProperty("returnCode", "0");
        ok.addProperty("instructionSeq", String.valueOf(a.instructionSeq));
        return ok;
    }

    private static Condition condition(AlgoOrder a, String type, String side, double trigger, boolean stopLoss, String time, double orderPrice) {
        Condition c = new Condition();
        c.seq = a.instructionSeq * 10 + a.conditions.size() + 1;
        c.type = type;
        c.side = side;
        c.triggerPrice = trigger;
        c.stopLoss = stopLoss;
        c.timeToSend = time;
        c.orderPrice = orderPrice;
        c.lastUpdateTime = now();
        return c;
    }

    private static synchronized JsonObject cancelAlgoOrder(Map<String, String> p) {
        if (session(p.getOrDefault("sessionId", "")) == null) {
            return error("RTN00003", "Session expired");
        }
        AlgoOrder a;
        try {
            a = algoOrders.get(Long.parseLong(p.getOrDefault("instructionSeq", "-1")));
        } catch (NumberFormatException e) {
            a = null;
        }
        if (a == null || !a.status.equals("E")) {
            return error("20011", "Condition order cannot be cancelled");
        }
        a.status = "CN";
        a.lastUpdateTime = now();
        for (Condition c : a.conditions) {
            if (c.status.equals("W")) {
                c.status = "CN";
                c.lastUpdateTime = a.lastUpdateTime;
            }
        }
        pushAlgo(a);
        JsonObject ok = new JsonObject();
        ok.addProperty("returnCode", "0");
        return ok;
    }

    /** Sends the order of each waiting condition that the last price or the clock has met. */
    private static void checkConditions() {
        String now = now();
        for (AlgoOrder a : new ArrayList<>(algoOrders.values())) {
            if (!a.status.equals("E")) {
                continue;
            }
            Double last = lastPrices.get(a.exchangeId + "|" + a.secId);
            for (Condition c : a.conditions) {
                boolean met;
                if (c.type.equals("5")) {
                    met = !c.timeToSend.isEmpty() && now.compareTo(c.timeToSend.replaceAll("[^0-9]", "")) >= 0;
                } else if (last == null) {
                    met = false;
                } else if (c.stopLoss) {
                    met = c.side.equals("S") ? last <= c.triggerPrice : last >= c.triggerPrice;
                } else {
                    met = c.side.equals("S") ? last >= c.triggerPrice : last <= c.triggerPrice;
                }
                if (met) {
                    trigger(a, c);
                    break;
                }
            }
        }
    }

    private static void trigger(AlgoOrder a, Condition c) {
        Map<String, String> p = new LinkedHashMap<>();
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            if (e.getValue().clientIds.contains(a.clientId)) {
                p.put("sessionId", e.getKey());
                break;
            }
        }
        p.put("clientId", a.clientId);
        p.put("exchangeId", a.exchangeId);
        p.put("secId", a.secId);
        p.put("orderSide", c.side);
        p.put("orderType", a.orderType);
        p.put("price", String.valueOf(c.orderPrice));
        p.put("qty", String.valueOf(a.qty));
        JsonObject result = p.containsKey("sessionId") ? newOrder(p) : error("RTN00003", "No session");
        String time = now();
        boolean placed = "0".equals(result.get("returnCode").getAsString());
        c.status = placed ? "F" : "Rej";
        c.lastUpdateTime = time;
        for (Condition other : a.conditions) {
            if (other != c && other.status.equals("W")) {
                other.status = "CN";
                other.lastUpdateTime = time;
            }
        }
        a.status = placed ? "F" : "Rej";
        a.lastUpdateTime = time;
        pushAlgo(a);
    }

    private static JsonObject algoJson(AlgoOrder a) {
        JsonObject j = new JsonObject();
        j.addProperty("instructionSeq", a.instructionSeq);
        j.addProperty("accountId", a.clientId);
        j.addProperty("clientId", a.clientId);
        j.addProperty("algoOrderType", a.algoOrderType);
        j.addProperty("algoOrderStatus", a.status);
        j.addProperty("exchangeId", a.exchangeId);
        j.addProperty("secId", a.secId);
        j.addProperty("stockName", "");
        j.addProperty("stockCcy", ccyOf(a.exchangeId));
        j.addProperty("orderTime", a.orderTime);
        j.addProperty("lastUpdateTime", a.lastUpdateTime);
        JsonArray ins = new JsonArray();
        for (Condition c : a.conditions) {
            JsonObject i = new JsonObject();
            i.addProperty("instructionSeq", c.seq);
            i.addProperty("conditionType", c.type);
            i.addProperty("conditionPrice", c.triggerPrice);
            i.addProperty("conditionIsStopLoss", c.stopLoss ? "Y" : "N");
            i.addProperty("conditionTimeToSend", c.timeToSend);
            i.addProperty("conditionStatus", c.status);
            i.addProperty("orderPrice", c.orderPrice);
            i.addProperty("orderQty", a.qty);
            i.addProperty("orderSide", c.side);
            i.addProperty("orderType", a.orderType);
            i.addProperty("lastUpdateTime", c.lastUpdateTime);
            i.addProperty("errorCode", c.status.equals("Rej") ? "20008" : "");
            ins.add(i);
        }
        j.add("instructions", ins);
        return j;
    }

    /** Pushes a condition order as an algoOrderUpdate to the sessions that see its client. */
    private static void pushAlgo(AlgoOrder a) {
        JsonObject msg = algoJson(a);
        msg.addProperty("msgType", "algoOrderUpdate");
        msg.addProperty("returnCode", "0");
        String text = gson.toJson(msg);
        for (Session s : sessions.values()) {
            if (s.clientIds.contains(a.clientId)) {
                for (WebSocket ws : s.sockets) {
                    ws.send(text);
                }
            }
        }
    }

    // ---------------------------------------------------------------- integrated portfolio pages

    /** The trade session whose single-sign-on token (the login server's oftpSso answer) this is. */
    private static Session sessionOfToken(String token) {
        for (String id : LoginServer.sessions.keySet()) {
            String t = java.util.UUID.nameUUIDFromBytes((id + "sso").getBytes(StandardCharsets.UTF_8)).toString();
            if (t.equals(token)) {
                return session(id);
            }
        }
        return null;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The integrated portfolio (holdings and cash of the login's accounts, valued at the last price) and its
     * transactions (today's fills), as web pages for the single-sign-on token.
     */
    static synchronized MockResponse portfolioPage(RecordedRequest request) {
        String token = request.getRequestUrl().queryParameter("token");
        Session s = token == null ? null : sessionOfToken(token);
        if (s == null) {
            return new MockResponse().setResponseCode(403).setBody("<html><body>Session expired</body></html>");
        }
        StringBuilder html = new StringBuilder("<html><body>");
        if (request.getRequestUrl().encodedPath().endsWith("/transactions")) {
            html.append("<h1>Transactions</h1><table><tr><th>Time</th><th>Account</th><th>Side</th><th>Code</th><th>Qty</th><th>Price</th></tr>");
            for (Fill f : fills) {
                if (s.clientIds.contains(f.order.clientId)) {
                    html.append("<tr><td>").append(f.time).append("</td><td>").append(esc(f.order.clientId)).append("</td><td>")
                            .append(f.order.side).append("</td><td>").append(esc(f.order.exchangeId + " " + f.order.secId))
                            .append("</td><td>").append(f.qty).append("</td><td>").append(f.price).append("</td></tr>");
                }
            }
            html.append("</table>");
        } else {
            html.append("<h1>Integrated portfolio</h1>");
            for (String id : s.clientIds) {
                Account a = accounts.get(id);
                double total = 0;
                html.append("<h2>").append(esc(id)).append("</h2><table><tr><th>Code</th><th>Qty</th><th>Cost</th><th>Market value</th></tr>");
                for (Holding h : a.holdings.values()) {
                    if (h.qty <= 0) {
                        continue;
                    }
                    Double last = lastPrices.get(h.exchangeId + "|" + h.secId);
                    double value = h.qty * (last != null ? last : h.cost);
                    total += value * hkdRates.getOrDefault(h.ccy, 1.0);
                    html.append("<tr><td>").append(esc(h.exchangeId + " " + h.secId)).append("</td><td>").append(h.qty)
                            .append("</td><td>").append(String.format(Locale.US, "%.3f", h.cost)).append("</td><td>")
                            .append(String.format(Locale.US, "%s %.2f", h.ccy, value)).append("</td></tr>");
                }
                double cash = 0;
                for (Map.Entry<String, Double> e : a.cash.entrySet()) {
                    cash += e.getValue() * hkdRates.getOrDefault(e.getKey(), 1.0);
                }
                html.append("</table><p>Cash (HKD) ").append(String.format(Locale.US, "%.2f", cash))
                        .append("</p><p>Total (HKD) ").append(String.format(Locale.US, "%.2f", cash + total)).append("</p>");
            }
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.append("</body></html>").toString());
    }

    /** The broker's web pages that the app opens in a web view (path prefix to what the page is). */
    static final Map<String, String> PAGES = new java.util.LinkedHashMap<>();

    static {
        String[] pages = {"/i/acctrans/", "Fund in/out", "/i/acctransV2/", "Fund in/out", "/i/estmt/", "e-Statements",
            "/i/corpaction/", "Corporate actions", "/i/showClientmessage/", "Client messages", "/fund/", "Funds",
            "/oftp/", "Integrated portfolio", "/oftp/personReport", "Personal report", "/oftp/personRisk", "Risk profile",
            "/screener/", "Stock screener", "/site/", "The broker's web site"};
        for (int i = 0; i < pages.length; i += 2) {
            PAGES.put(pages[i], pages[i + 1]);
        }
    }

    /**
     * One of the broker's web pages (not rebuilt): a plain page naming what was asked for (the page, the path
     * after its prefix) and, where the request carries a session (sessionId: a login session past two-factor, or a
     * quote login's session, as the quote logins answer it) or a token (token or TOKEN: the session's single-sign-on
     * token, or a quote login's token, a guest's too), the user and account it belongs to; an unknown or ended one
     * is refused.
     */
    static MockResponse webPage(RecordedRequest request) {
        okhttp3.HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String prefix = "";
        for (String p : PAGES.keySet()) {
            if (path.startsWith(p) && p.length() > prefix.length()) {
                prefix = p;
            }
        }
        String sessionId = url.queryParameter("sessionId");
        String token = url.queryParameter("token") != null ? url.queryParameter("token") : url.queryParameter("TOKEN");
        String user = null;
        QuoteServer.Login login = null;
        if (sessionId != null) {
            LoginServer.Session s = LoginServer.sessions.get(sessionId);
            user = s == null || s.loggedOut || !s.tfaPassed ? null : s.account.name + " (" + s.account.clientId + ")";
            for (QuoteServer.Login l : QuoteServer.logins.values()) {
                if (user == null && l.sessionId.equals(sessionId) && l.expiry > System.currentTimeMillis()) {
                    login = l;
                }
            }
        } else if (token != null) {
            for (LoginServer.Session s : LoginServer.sessions.values()) {
                String sso = java.util.UUID.nameUUIDFromBytes((s.sessionId + "sso").getBytes(StandardCharsets.UTF_8)).toString();
                if (sso.equals(token) && !s.loggedOut) {
                    user = s.account.name + " (" + s.account.clientId + ")";
                }
            }
            login = user == null ? QuoteServer.logins.get(token) : null;
            if (user == null && login == null && ReferenceListServer.tokens.containsValue(token)) {
                user = "Guest";
            }
        }
        if (login != null) {
            LoginServer.Account a = LoginServer.accounts.get(login.user);
            user = a != null ? a.name + " (" + a.clientId + ")" : login.user;
        }
        if ((sessionId != null || token != null) && user == null) {
            return new MockResponse().setResponseCode(403).setBody("<html><body>Session expired</body></html>");
        }
        String page = esc(PAGES.get(prefix) + (path.length() > prefix.length() ? ": " + path.substring(prefix.length()) : ""));
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><head><title>" + page
                + "</title></head><body><h1>" + page + "</h1>" + (user != null ? "<p>" + esc(user) + "</p>" : "") + "</body></html>");
    }

    // ---------------------------------------------------------------- message bodies

    private static JsonObject orderJson(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("accId", o.clientId);
        j.addProperty("accType", o.accType);
        j.addProperty("ccy", o.ccy);
        j.addProperty("clientId", o.clientId);
        j.addProperty("exchangeId", o.exchangeId);
        j.addProperty("secId", o.secId);
        j.addProperty("orderSide", o.side);
        j.addProperty("orderType", o.orderType);
        j.addProperty("origOrderType", o.orderType);
        j.addProperty("origOrderId", o.origOrderId);
        j.addProperty("price", String.valueOf(o.price));
        j.addProperty("qty", o.qty);
        j.addProperty("fillQty", o.filled);
        j.addProperty("osQty", isWorking(o) ? o.qty - o.filled : 0);
        j.addProperty("status", o.status);
        j.addProperty("orderTime", o.orderTime);
        j.addProperty("lastUpdateTime", o.lastUpdateTime);
        j.addProperty("goodtillDate", o.goodTillDate);
        j.addProperty("gtdFlag", o.goodTillDate.isEmpty() ? "N" : "Y");
        j.addProperty("settleCcy", o.settleCcy);
        j.addProperty("rejectReason", o.rejectReason);
        j.addProperty("requestType", o.requestType);
        j.addProperty("requestStatus", o.requestStatus);
        j.addProperty("systemCancelFlag", "N");
        j.addProperty("brokercomment", "MOBILE");
        j.addProperty("instructionSeq", o.instructionSeq);
        j.addProperty("stockName", "");
        return j;
    }

    private static JsonObject tradeJson(Fill f) {
        JsonObject j = new JsonObject();
        j.addProperty("accId", f.order.clientId);
        j.addProperty("accType", f.order.accType);
        j.addProperty("ccy", f.order.ccy);
        j.addProperty("clientId", f.order.clientId);
        j.addProperty("exchangeId", f.order.exchangeId);
        j.addProperty("secId", f.order.secId);
        j.addProperty("orderSide", f.order.side);
        j.addProperty("origOrderId", f.order.origOrderId);
        j.addProperty("fillPrice", String.valueOf(f.price));
        j.addProperty("fillQty", f.qty);
        j.addProperty("fillTime", f.time);
        j.addProperty("exchFillTime", f.time);
        j.addProperty("tradeRef", f.tradeRef);
        j.addProperty("cancel", "N");
        j.addProperty("bookInFlag", "N");
        j.addProperty("transferParentFlag", "N");
        j.addProperty("stockName", "");
        return j;
    }

    private static JsonObject holdingJson(Account a, Holding h) {
        JsonObject j = new JsonObject();
        j.addProperty("accId", a.clientId);
        j.addProperty("accType", a.accType);
        j.addProperty("ccy", h.ccy);
        j.addProperty("clientId", a.clientId);
        j.addProperty("exchangeId", h.exchangeId);
        j.addProperty("secId", h.secId);
        j.addProperty("onHandQty", h.qty);
        j.addProperty("sellableQty", h.qty - h.pendingSell);
        j.addProperty("osSellPendQty", h.pendingSell);
        j.addProperty("cost", h.cost);
        Double last = lastPrices.get(h.exchangeId + "|" + h.secId);
        j.addProperty("mk_value", String.valueOf(h.qty * (last != null ? last : h.cost)));
        return j;
    }

    /** The account in each currency it holds, and consolidated in HKD ("ALL"). */
    private static JsonArray accountsJson(Account a) {
        JsonArray arr = new JsonArray();
        double allCash = 0;
        double allValue = 0;
        for (Map.Entry<String, Double> e : a.cash.entrySet()) {
            double rate = hkdRates.getOrDefault(e.getKey(), 1.0);
            double value = 0;
            for (Holding h : a.holdings.values()) {
                if (h.ccy.equals(e.getKey())) {
                    Double last = lastPrices.get(h.exchangeId + "|" + h.secId);
                    value += h.qty * (last != null ? last : h.cost);
                }
            }
            arr.add(accountJson(a, e.getKey(), e.getValue(), buyingPower(a, e.getKey()), value));
            allCash += e.getValue() * rate;
            allValue += value * rate;
        }
        double allPower = 0;
        for (String ccy : a.cash.keySet()) {
            allPower += buyingPower(a, ccy) * hkdRates.getOrDefault(ccy, 1.0);
        }
        arr.add(accountJson(a, "ALL", allCash, allPower, allValue));
        return arr;
    }

    private static JsonObject accountJson(Account a, String ccy, double cash, double power, double marketValue) {
        JsonObject j = new JsonObject();
        j.addProperty("accId", a.clientId);
        j.addProperty("accType", a.accType);
        j.addProperty("ccy", ccy);
        j.addProperty("clientId", a.clientId);
        j.addProperty("canSettle", ccy.equals("ALL") ? "N" : "Y");
        j.addProperty("currentBal", cash);
        j.addProperty("cashBal", cash);
        j.addProperty("ledgerBal", cash);
        j.addProperty("tradingbalance", cash);
        j.addProperty("openbalance", cash);
        j.addProperty("purchasePower", power);
        j.addProperty("tradingLimit", power);
        j.addProperty("holdFund", cash - power);
        j.addProperty("withdrawalAmt", power);
        j.addProperty("total_mk_value", marketValue);
        return j;
    }

    /** The order's alert for this change: queued, cancelled, rejected, or (with the fill) partly/fully filled. */
    private static JsonArray alertsJson(Order o, Fill f) {
        JsonObject j = new JsonObject();
        String type = f != null ? (o.status.equals("F") ? "FF" : "PF")
                : o.status.equals("CN") ? "CN" : o.status.equals("Rej") ? "REJ" : "Q";
        j.addProperty("alertType", type);
        j.addProperty("time", o.lastUpdateTime);
        j.addProperty("stockCode", o.secId);
        j.addProperty("side", o.side);
        j.addProperty("ccy", o.ccy);
        j.addProperty("price", String.valueOf(o.price));
        j.addProperty("qty", String.valueOf(o.qty));
        j.addProperty("rejectReason", o.rejectReason);
        if (f != null) {
            j.add("trade", tradeJson(f));
        }
        JsonArray alerts = new JsonArray();
        alerts.add(j);
        return alerts;
    }

    private static void push(Order o, Fill f) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msgType", "tradeUpdate");
        msg.addProperty("returnCode", "0");
        msg.add("order", orderJson(o));
        Account a = accounts.get(o.clientId);
        if (f != null) {
            msg.add("trade", tradeJson(f));
            Holding h = a.holdings.get(o.exchangeId + "|" + o.secId);
            msg.add("portfolio", holdingJson(a, h));
        }
        msg.add("accounts", accountsJson(a));
        msg.add("alerts", alertsJson(o, f));
        String text = gson.toJson(msg);
        for (Session s : sessions.values()) {
            if (s.clientIds.contains(o.clientId)) {
                for (WebSocket ws : s.sockets) {
                    ws.send(text);
                }
            }
        }
    }

    /** Answers one socket request; null for a request that has no answer. */
    static synchronized JsonObject answer(JsonObject req, WebSocket ws) {
        String type = req.has("msgType") ? req.get("msgType").getAsString() : "";
        String sessionId = req.has("sessionId") && !req.get("sessionId").isJsonNull() ? req.get("sessionId").getAsString() : "";
        JsonObject resp = new JsonObject();
        resp.addProperty("msgType", type);
        if (req.has("msgRef")) {
            resp.add("msgRef", req.get("msgRef"));
        }
        Session s = session(sessionId);
        if (s == null) {
            resp.addProperty("returnCode", "RTN00003");
            resp.addProperty("returnMsg", "Session expired");
            return resp;
        }
        if (!s.sockets.contains(ws)) {
            s.sockets.add(ws);
        }
        resp.addProperty("returnCode", "0");
        String client = req.has("clientId") && !req.get("clientId").isJsonNull() ? req.get("clientId").getAsString() : "";
        List<String> clients = client.isEmpty() ? s.clientIds : (s.clientIds.contains(client) ? List.of(client) : List.of());
        switch (type) {
            case "resumeSession":
            case "heartbeat":
            case "modSettings":
                break;
            case "accountInfo": {
                JsonArray arr = new JsonArray();
                for (String id : clients) {
                    arr.addAll(accountsJson(accounts.get(id)));
                }
                resp.add("accounts", arr);
                break;
            }
            case "orderBook": {
                JsonArray arr = new JsonArray();
                for (Order o : orders.values()) {
                    if (s.clientIds.contains(o.clientId)) {
                        arr.add(orderJson(o));
                    }
                }
                resp.add("orders", arr);
                break;
            }
            case "tradeBook": {
                JsonArray arr = new JsonArray();
                for (Fill f : fills) {
                    if (s.clientIds.contains(f.order.clientId)) {
                        arr.add(tradeJson(f));
                    }
                }
                resp.add("trades", arr);
                break;
            }
            case "portfolio": {
                JsonArray arr = new JsonArray();
                for (String id : s.clientIds) {
                    Account a = accounts.get(id);
                    for (Holding h : a.holdings.values()) {
                        if (h.qty > 0) {
                            arr.add(holdingJson(a, h));
                        }
                    }
                }
                resp.add("portfolios", arr);
                break;
            }
            case "exRate": {
                JsonArray arr = new JsonArray();
                for (Map.Entry<String, Double> e : hkdRates.entrySet()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("fromCcy", e.getKey());
                    r.addProperty("toCcy", "HKD");
                    r.addProperty("exRate", e.getValue());
                    arr.add(r);
                }
                resp.add("exRates", arr);
                break;
            }
            case "clientInfo": {
                JsonArray arr = new JsonArray();
                for (String id : clients) {
                    JsonObject c = new JsonObject();
                    c.addProperty("clientId", id);
                    arr.add(c);
                }
                resp.add("clients", arr);
                break;
            }
            case "algoOrderBook": {
                checkConditions();
                JsonArray arr = new JsonArray();
                for (AlgoOrder a : algoOrders.values()) {
                    if (s.clientIds.contains(a.clientId)) {
                        arr.add(algoJson(a));
                    }
                }
                resp.add("algoOrderList", arr);
                break;
            }
            case "orderHist":
            case "tradeHist":
                history(req, s, clients, type.equals("orderHist"), resp);
                break;
            default:
                resp.addProperty("returnCode", "RTN00002");
                resp.addProperty("returnMsg", "Unknown message type " + type);
        }
        return resp;
    }

    /** One page of the orders or fills between dateFrom and dateTo (yyyyMMdd, inclusive). */
    private static void history(JsonObject req, Session s, List<String> clients, boolean ordersWanted, JsonObject resp) {
        String from = req.has("dateFrom") ? req.get("dateFrom").getAsString().replace("-", "") : "00000000";
        String to = req.has("dateTo") ? req.get("dateTo").getAsString().replace("-", "") : "99999999";
        int page = Math.max(1, req.has("page") ? req.get("page").getAsInt() : 1);
        int size = Math.max(1, req.has("pageSize") ? req.get("pageSize").getAsInt() : 16);
        JsonArray all = new JsonArray();
        if (ordersWanted) {
            for (Order o : orders.values()) {
                String day = o.orderTime.substring(0, 8);
                if (clients.contains(o.clientId) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    all.add(orderJson(o));
                }
            }
        } else {
            for (Fill f : fills) {
                String day = f.time.substring(0, 8);
                if (clients.contains(f.order.clientId) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    all.add(tradeJson(f));
                }
            }
        }
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject item = all.get(i).getAsJsonObject();
            item.addProperty("curPage", page);
            pageItems.add(item);
        }
        resp.add(ordersWanted ? "orders" : "trades", pageItems);
        resp.addProperty("totalPage", (all.size() + size - 1) / size);
    }

    /** The trade socket of one connection. */
    static final class TradeSocket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject resp = answer(JsonParser.parseString(text).getAsJsonObject(), webSocket);
            if (resp != null) {
                webSocket.send(gson.toJson(resp));
            }
        }

        /** The app closed its trade socket: answer its close frame, as a WebSocket server does. */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            forget(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            forget(webSocket);
        }

        private static void forget(WebSocket webSocket) {
            for (Session s : sessions.values()) {
                s.sockets.remove(webSocket);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    static Map<String, String> form(RecordedRequest request) {
        Map<String, String> map = new LinkedHashMap<>();
        String body = request.getBody().readString(StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // The whole body too, under the empty key: the eIPO calls send '|'-joined values.
        map.put("", body);
        return map;
    }

    private static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }

    /** The stocks each user (uid) has the trade-notice server watch, in the user's order. */
    static final Map<String, List<String>> monitored = new ConcurrentHashMap<>();

    /**
     * The monitored-stock list of the watchlist editor: select answers the user's codes, add and del
     * take a comma-separated "stock" list (codes without leading zeros).
     */
    /** The monitored list of a user (kept by the server; tests read it). */
    public static List<String> monitoredOf(String uid) {
        return monitored.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    static MockResponse monitor(RecordedRequest request) {
        okhttp3.HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String uid = url.queryParameter("uid") == null ? "" : url.queryParameter("uid");
        List<String> codes = monitoredOf(uid);
        String stock = url.queryParameter("stock") == null ? "" : url.queryParameter("stock");
        JsonObject resp = new JsonObject();
        resp.addProperty("resultCode", "0");
        if (path.endsWith("/select")) {
            JsonArray arr = new JsonArray();
            for (String code : codes) {
                JsonObject o = new JsonObject();
                o.addProperty("stock", code);
                arr.add(o);
            }
            resp.addProperty("totalCount", String.valueOf(codes.size()));
            resp.add("result", arr);
        } else if (path.endsWith("/add")) {
            for (String code : stock.split(",")) {
                if (!code.isEmpty() && !codes.contains(code)) {
                    codes.add(code);
                }
            }
        } else if (path.endsWith("/del")) {
            codes.removeAll(java.util.Arrays.asList(stock.split(",")));
        } else {
            resp.addProperty("resultCode", "-1");
        }
        return json(resp);
    }

    static MockResponse http(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = form(request);
        switch (call) {
            case "newOrder":
                return json(newOrder(p));
            case "modifyOrder":
                return json(modifyOrder(p));
            case "cancelOrder":
                return json(cancelOrder(p));
            case "newAlgoOrder":
                return json(newAlgoOrder(p));
            case "cancelAlgoOrder":
                return json(cancelAlgoOrder(p));
            case "getExchangeSetting":
                return json(exchangeSettings());
            case "globalSearch":
                return json(globalSearch(p.getOrDefault("exchangeId", ""), p.getOrDefault("keyword", "")));
            case "ipoEnquiry":
                return json(ipoEnquiry(p.getOrDefault("", "").split("\\|", -1)));
            case "ipoApplications":
                return json(ipoApplications(p.getOrDefault("", "").split("\\|", -1)));
            case "ipoDetail":
                return json(ipoDetail(p.getOrDefault("", "").split("\\|", -1)));
            case "ipoSubscribe":
                return json(ipoSubscribe(p.getOrDefault("", "").split("\\|", -1)));
            case "renewSession":
            case "modSetting": {
                JsonObject ok = new JsonObject();
                ok.addProperty("returnCode", session(p.getOrDefault("sessionId", "")) != null ? "0" : "RTN00003");
                return json(ok);
            }
            case "logout": {
                Session s = sessions.remove(p.getOrDefault("sessionId", ""));
                if (s != null) {
                    for (WebSocket ws : s.sockets) {
                        ws.close(1000, null);
                    }
                }
                JsonObject ok = new JsonObject();
                ok.addProperty("returnCode", "0");
                return json(ok);
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /**
     * The securities of a trade exchange (US, ASHG, HKG, or another by the instrument's exchange, such as SGX)
     * among QuoteServer's instruments whose code starts with,
     * or whose English name contains, the keyword (case ignored): the tickets' symbol suggestions.
     */
    private static JsonObject globalSearch(String exchangeId, String keyword) {
        String key = keyword.trim().toUpperCase(Locale.US);
        JsonArray found = new JsonArray();
        for (org.json.JSONObject q : QuoteServer.quotes.values()) {
            String market = q.optString("market");
            boolean onExchange = exchangeId.equals("US") ? market.equals("US")
                    : exchangeId.equals("ASHG") ? market.equals("SH") || market.equals("SZ")
                    : exchangeId.equals("HKG") ? market.equals("HK")
                    : !exchangeId.isEmpty() && exchangeId.equals(q.optString("exchange"));
            String code = q.optString("code");
            String secId = code.contains(".") ? code.substring(code.indexOf('.') + 1) : code;
            if (!onExchange || key.isEmpty()
                    || !(secId.startsWith(key) || q.optString("enName").toUpperCase(Locale.US).contains(key))) {
                continue;
            }
            found.add(security(q, exchangeId, secId));
        }
        JsonObject out = new JsonObject();
        out.addProperty("returnCode", "0");
        out.add("securities", found);
        return out;
    }

    /** One security as the tickets and screens read it (TradeUtils.parseSecurities). */
    private static JsonObject security(org.json.JSONObject q, String exchangeId, String secId) {
        JsonObject sec = new JsonObject();
        sec.addProperty("secId", secId);
        sec.addProperty("exchangeId", exchangeId);
        sec.addProperty("name", q.optString("enName"));
        sec.addProperty("tcName", q.optString("tcName"));
        sec.addProperty("scName", q.optString("scName", q.optString("tcName")));
        sec.addProperty("currency", q.optString("currency"));
        sec.addProperty("lotSize", Long.parseLong(q.optString("lot", "1")));
        sec.addProperty("nominal", Double.parseDouble(q.optString("last", "0")));
        sec.addProperty("prevClose", Double.parseDouble(q.optString("prevClose", "0")));
        sec.addProperty("spreadType", 0);
        sec.addProperty("lastUpdate", System.currentTimeMillis());
        return sec;
    }

    /**
     * Securities information (body s: comma-separated quote codes such as US.AAPL, d: the login's token): the
     * securities of the codes QuoteServer holds, with their last price and previous close.
     */
    static MockResponse secInfo(RecordedRequest r) throws Exception {
        JsonArray found = new JsonArray();
        for (String code : LoginServer.form(r).getOrDefault("s", "").split(",")) {
            org.json.JSONObject q = QuoteServer.quotes.get(code);
            if (q == null) {
                continue;
            }
            String market = q.optString("market");
            String exchangeId = market.equals("US") ? "US" : market.equals("SH") || market.equals("SZ") ? "ASHG"
                    : market.equals("HK") ? "HKG" : q.optString("exchange");
            found.add(security(q, exchangeId, code.contains(".") ? code.substring(code.indexOf('.') + 1) : code));
        }
        JsonObject out = new JsonObject();
        out.addProperty("returnCode", "0");
        out.add("securities", found);
        return json(out);
    }

    /**
     * eIPO enquiry (body: session id): MarketInfoServer's IPOs as the eIPO tab reads them, open for
     * subscription today (currentIPO), opening later (futureIPO) and closed but not yet listed
     * (closeIPO).
     */
    private static JsonObject ipoEnquiry(String[] v) {
        JsonObject out = new JsonObject();
        if (session(java.net.URLDecoder.decode(v[0], StandardCharsets.UTF_8)) == null) {
            out.addProperty("returnCode", "RTN00003");
            return out;
        }
        out.addProperty("returnCode", "RTN00000");
        JsonArray current = new JsonArray();
        JsonArray future = new JsonArray();
        JsonArray closed = new JsonArray();
        org.json.JSONArray ipos = MarketInfoServer.ipos();
        for (int i = 0; i < ipos.length(); i++) {
            org.json.JSONObject ipo = ipos.optJSONObject(i);
            int open = ipo.optInt("openDays");
            int close = ipo.optInt("closeDays");
            int list = ipo.optInt("listDays");
            if (list <= 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("ipoId", ipo.optString("code"));
            row.addProperty("stockCode", ipo.optString("code"));
            row.addProperty("stockNameEn", ipo.optString("nameeng"));
            row.addProperty("stockNameTw", ipo.optString("namechi"));
            row.addProperty("stockNameCn", ipo.optString("namechi"));
            row.addProperty("offerPriceLower", ipo.optString("offerp"));
            row.addProperty("offerPriceHigher", ipo.optString("offerp"));
            row.addProperty("stockCcy", "HKD");
            row.addProperty("startTime", MarketInfoServer.day(open));
            row.addProperty("closeTime", MarketInfoServer.day(close));
            row.addProperty("listingDate", MarketInfoServer.day(list));
            row.addProperty("allowSubscribe", open <= 0 && close >= 0 ? "Y" : "N");
            (open > 0 ? future : close < 0 ? closed : current).add(row);
        }
        out.add("currentIPO", current);
        out.add("futureIPO", future);
        out.add("closeIPO", closed);
        return out;
    }

    /** eIPO applications (body: session id|type): the ones this login sent, newest first. */
    private static JsonObject ipoApplications(String[] v) {
        JsonObject out = new JsonObject();
        Session s = session(java.net.URLDecoder.decode(v[0], StandardCharsets.UTF_8));
        out.addProperty("returnCode", s == null ? "RTN00003" : "RTN00000");
        JsonArray list = new JsonArray();
        if (s != null) {
            List<JsonObject> apps = ipoApps.getOrDefault(s.loginId, List.of());
            for (int i = apps.size() - 1; i >= 0; i--) {
                list.add(apps.get(i));
            }
        }
        out.add("appList", list);
        return out;
    }

    /** The IPO of a code, or null. */
    private static org.json.JSONObject ipo(String code) {
        org.json.JSONArray ipos = MarketInfoServer.ipos();
        for (int i = 0; i < ipos.length(); i++) {
            if (code.equals(ipos.optJSONObject(i).optString("code"))) {
                return ipos.optJSONObject(i);
            }
        }
        return null;
    }

    /** Whether the IPO is open for subscription today. */
    private static boolean ipoOpen(org.json.JSONObject ipo) {
        return ipo.optInt("openDays") <= 0 && ipo.optInt("closeDays") >= 0;
    }

    /** The amount payable for a quantity: the IPO's admission fee (one board lot, with brokerage and levies) per lot. */
    private static java.math.BigDecimal ipoAmount(org.json.JSONObject ipo, long qty) {
        long lot = Long.parseLong(ipo.optString("boardlot", "1"));
        return new java.math.BigDecimal(ipo.optString("admissionfee")).multiply(java.math.BigDecimal.valueOf(qty / lot));
    }

    private static final String IPO_FEE = "50.00";

    /**
     * eIPO details (body: session id|IPO code): the names, the application quantities (1 to 10 board
     * lots, then 20 and 50) with their amounts, the handling fee, no margin financing, and whether
     * this login may still apply (open today and not applied yet).
     */
    private static JsonObject ipoDetail(String[] v) {
        JsonObject out = new JsonObject();
        Session s = session(java.net.URLDecoder.decode(v[0], StandardCharsets.UTF_8));
        org.json.JSONObject ipo = v.length > 1 ? ipo(java.net.URLDecoder.decode(v[1], StandardCharsets.UTF_8)) : null;
        if (s == null || ipo == null) {
            out.addProperty("returnCode", s == null ? "RTN00003" : "RTN00407");
            return out;
        }
        out.addProperty("returnCode", "RTN00000");
        out.addProperty("ipoId", ipo.optString("code"));
        out.addProperty("stockCode", ipo.optString("code"));
        out.addProperty("stockNameEn", ipo.optString("nameeng"));
        out.addProperty("stockNameTw", ipo.optString("namechi"));
        out.addProperty("stockNameCn", ipo.optString("namechi"));
        out.addProperty("stockCcy", "HKD");
        out.addProperty("handlingFee", IPO_FEE);
        out.addProperty("handlingFeeCcy", "HKD");
        out.addProperty("isMarginUse", "N");
        out.addProperty("basicIntRate", "0");
        out.addProperty("maxLoanAmt", "0");
        out.addProperty("lastUpdateTime", MarketInfoServer.day(ipo.optInt("openDays")));
        out.addProperty("allowSubscription", ipoOpen(ipo) && applied(s.loginId, ipo.optString("code")) == null ? "Y" : "N");
        JsonArray quantities = new JsonArray();
        JsonArray amounts = new JsonArray();
        long lot = Long.parseLong(ipo.optString("boardlot", "1"));
        for (long n : new long[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 50}) {
            quantities.add(String.valueOf(n * lot));
            amounts.add(ipoAmount(ipo, n * lot).toPlainString());
        }
        out.add("quantityList", quantities);
        out.add("appAmtList", amounts);
        return out;
    }

    /** The login's application for an IPO, or null. */
    private static JsonObject applied(String loginId, String code) {
        for (JsonObject app : ipoApps.getOrDefault(loginId, List.of())) {
            if (code.equals(app.get("ipoId").getAsString())) {
                return app;
            }
        }
        return null;
    }

    /**
     * eIPO subscription (body: session id|account|last update time|IPO code|quantity|amount|margin
     * Y/N|ratio|loan|deposit|rate|interest|handling fee): refused when the IPO is not open (RTN00401),
     * already applied for (RTN00402), its details changed since the form loaded them (RTN00405), or the
     * quantity is not a whole number of board lots or the amount is not the one it costs (RTN00407);
     * otherwise kept as the login's application, pending (status P).
     */
    private static synchronized JsonObject ipoSubscribe(String[] v) {
        JsonObject out = new JsonObject();
        String[] f = new String[13];
        for (int i = 0; i < f.length; i++) {
            f[i] = i < v.length ? java.net.URLDecoder.decode(v[i], StandardCharsets.UTF_8) : "";
        }
        Session s = session(f[0]);
        org.json.JSONObject ipo = ipo(f[3]);
        if (s == null) {
            out.addProperty("returnCode", "RTN00003");
            return out;
        }
        long qty;
        java.math.BigDecimal amount;
        try {
            qty = new java.math.BigDecimal(f[4].replace(",", "")).longValueExact();
            amount = new java.math.BigDecimal(f[5].replace(",", ""));
        } catch (ArithmeticException | NumberFormatException e) {
            qty = -1;
            amount = java.math.BigDecimal.ZERO;
        }
        long lot = ipo == null ? 1 : Long.parseLong(ipo.optString("boardlot", "1"));
        String code;
        if (ipo == null || !ipoOpen(ipo)) {
            code = "RTN00401";
        } else if (applied(s.loginId, f[3]) != null) {
            code = "RTN00402";
        } else if (!f[2].equals(MarketInfoServer.day(ipo.optInt("openDays")))) {
            code = "RTN00405";
        } else if (qty <= 0 || qty % lot != 0 || amount.compareTo(ipoAmount(ipo, qty)) != 0 || "Y".equals(f[6])) {
            code = "RTN00407";
        } else {
            code = "RTN00000";
            JsonObject app = new JsonObject();
            app.addProperty("reqId", String.valueOf(ipoReqSeq.incrementAndGet()));
            app.addProperty("ipoId", f[3]);
            app.addProperty("stockCode", f[3]);
            app.addProperty("stockNameEn", ipo.optString("nameeng"));
            app.addProperty("stockNameTw", ipo.optString("namechi"));
            app.addProperty("stockNameCn", ipo.optString("namechi"));
            app.addProperty("stockCcy", "HKD");
            app.addProperty("quantity", String.valueOf(qty));
            app.addProperty("appAmt", ipoAmount(ipo, qty).toPlainString());
            app.addProperty("handlingFee", IPO_FEE);
            app.addProperty("handlingFeeCcy", "HKD");
            app.addProperty("isMargin", "N");
            app.addProperty("totalAmountPayment", ipoAmount(ipo, qty).add(new java.math.BigDecimal(IPO_FEE)).toPlainString());
            app.addProperty("creationDate", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            app.addProperty("status", "P");
            ipoApps.computeIfAbsent(s.loginId, k -> new CopyOnWriteArrayList<>()).add(app);
        }
        out.addProperty("returnCode", code);
        return out;
    }

    /** Order types, defaults and modify rules per exchange, as the tickets read them. */
    private static JsonObject exchangeSettings() {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", "0");
        JsonObject allowModify = new JsonObject();
        JsonObject orderType = new JsonObject();
        JsonObject defaultType = new JsonObject();
        JsonObject prePost = new JsonObject();
        JsonObject prePostTypes = new JsonObject();
        for (String ex : new String[] {"HKG", "US", "ASHG", "GM"}) {
            allowModify.addProperty(ex, ex.equals("ASHG") ? "N" : "Y");
            JsonArray types = new JsonArray();
            types.add("L");
            types.add("E");
            if (ex.equals("HKG")) {
                types.add("A");
                types.add("S");
            }
            orderType.add(ex, types);
            defaultType.addProperty(ex, ex.equals("HKG") ? "E" : "L");
            prePost.addProperty(ex, ex.equals("US") ? "Y" : "N");
            JsonArray pp = new JsonArray();
            if (ex.equals("US")) {
                pp.add("L");
            }
            prePostTypes.add(ex, pp);
        }
        o.add("allowModify", allowModify);
        o.add("orderType", orderType);
        o.add("defaultOrderType", defaultType);
        o.add("supportPrePostMarket", prePost);
        o.add("prePostOrderType", prePostTypes);
        return o;
    }

    /** SEHK tick-size tables: type, first price, and (price up to, step) bands. */
    private static final Object[][] SPREADS = {
        {1, 0.01, new double[][] {{0.25, 0.001}, {0.5, 0.005}, {10, 0.01}, {20, 0.02}, {100, 0.05}, {200, 0.1}, {500, 0.2},
            {1000, 0.5}, {2000, 1}, {5000, 2}, {9995, 5}}},
        {3, 0.01, new double[][] {{1, 0.001}, {5, 0.002}, {10, 0.005}, {20, 0.01}, {50, 0.02}, {100, 0.05}, {200, 0.1},
            {500, 0.2}, {1000, 0.5}, {2000, 1}, {5000, 2}, {9995, 5}}},
    };

    /**
     * The spread tables as the app reads them (TradeUtils.parseSpreadTableData): a header line, then the tables in
     * quotes, separated by "$", each "type:bands,firstPrice,priceTo step&priceTo step...".
     */
    static String spreadTables() {
        StringBuilder out = new StringBuilder("1,108,SEHK spread tables\n\"");
        for (int t = 0; t < SPREADS.length; t++) {
            double[][] bands = (double[][]) SPREADS[t][2];
            if (t > 0) {
                out.append('$');
            }
            out.append(SPREADS[t][0]).append(':').append(bands.length).append(',').append(SPREADS[t][1]).append(',');
            for (int b = 0; b < bands.length; b++) {
                if (b > 0) {
                    out.append('&');
                }
                out.append(bands[b][0]).append(' ').append(bands[b][1]);
            }
        }
        return out.append('"').toString();
    }

    /** The trading disclaimer's version file and its text per language. */
    static MockResponse resources(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.endsWith("/version.txt")) {
            JsonObject v = new JsonObject();
            v.addProperty("disVer", String.valueOf(disclaimerVersion));
            return json(v);
        }
        if (path.contains("/disclaimer/")) {
            return new MockResponse().setBody("Trading disclaimer, version " + disclaimerVersion
                    + ". Securities trading involves risk; prices may move up or down.");
        }
        return new MockResponse().setResponseCode(404);
    }
}
