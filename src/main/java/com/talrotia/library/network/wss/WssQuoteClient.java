package com.talrotia.library.network.wss;

import android.text.TextUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests on the quote WebSocket, one CSV line each: {@code -1,<type>,<seq>,<action>,<part>...}.
 * Subscribe (action 3) names the codes and field ids, each list joined by '|'; the server then
 * sends type 1 quote frames for them. Unsubscribe is action 4. A sort request (action 5) names the
 * category, the sort field and order and the first record and count; its sequence number is the
 * request id that later moves it (action 6).
 */
public class WssQuoteClient {

    static final String SUBSCRIBE = "3";
    static final String UNSUBSCRIBE = "4";
    static final String SORT = "5";
    static final String RESORT = "6";

    /** True while the quote socket is logged in. */
    public static boolean isReady() {
        return WssClient.isAuthenticated();
    }

    private static int send(String type, String action, String... parts) {
        if (!isReady()) {
            return -1;
        }
        WebSocketConnectionManager manager = WssClient.manager();
        int seq = manager.nextRequestSequence();
        StringBuilder line = new StringBuilder("-1,").append(type).append(',').append(seq).append(',').append(action);
        for (String part : parts) {
            line.append(',').append(part == null ? "" : part);
        }
        manager.sendMessage(line.append('\n').toString());
        return seq;
    }

    /** The grey-market codes subscribed (without "GM."): their rows come back keyed "GM.<code>". */
    public static final Set<String> greyMarketCodes = ConcurrentHashMap.newKeySet();

    /** Streams the fields of the grey-market codes (request type 1, realtime). */
    public static void subscribe(List<String> codes, List<String> fields) {
        greyMarketCodes.addAll(codes);
        request("1", codes, fields);
    }

    public static void request(String type, List<String> codes, List<String> fields) {
        if (codes == null || codes.isEmpty()) {
            return;
        }
        send(type, SUBSCRIBE, TextUtils.join("|", codes), fields == null ? "" : TextUtils.join("|", fields));
    }

    public static void unsubscribe(List<String> codes, List<String> fields) {
        if (codes == null || codes.isEmpty()) {
            return;
        }
        send("1", UNSUBSCRIBE, TextUtils.join("|", codes), fields == null ? "" : TextUtils.join("|", fields));
    }

    /** Starts a sort request and returns its request id, or -1 when the socket is not logged in. */
    public static int sort(String type, int previousId, String commandType, String category, String sortFieldId,
                           String sortField, int start, int count, String order, String filter) {
        if (previousId > 0) {
            send(type, UNSUBSCRIBE, String.valueOf(previousId));
        }
        return send(type, SORT, commandType, category, sortFieldId, sortField, String.valueOf(start),
                String.valueOf(count), order, filter);
    }

    /** Sorts a running sort request by another field. */
    public static void resort(String type, int requestId, String sortField) {
        send(type, RESORT, String.valueOf(requestId), sortField);
    }
}
