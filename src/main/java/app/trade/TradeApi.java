/*
 * Builds and sends the app's trading-server requests: orders, algo orders, cancellations,
 * portfolio holdings, password changes, IPO operations, session renewal and logout. Each endpoint
 * method forms the URL from the trade_url resource formatted with AppConfig.domain plus an
 * endpoint path resource. It builds the body either by concatenating name=value pairs or from a
 * positional list joined by TradeUtils.joinUrlEncoded, and usually passes it to RequestCommand
 * through sendCommon. Methods taking a ResponseCallback get their responses through wrapCallback,
 * which first intercepts the RTN00003 error code. requestPortfolio sits on top of
 * portfolioHolding: it groups the returned holdings and posts a result to a Handler.
 */
package app.trade;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.login.SessionStore;
import app.portfolio.PortfolioInfo;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TradeApi {

    /**
     * Tag passed to AppLog.log by every logging call in this class.
     */
    public static String TAG = "TradeAPI";
    /**
     * Holds -1 until nextSequenceId first runs. After that it is the value last written to
     * SharedPreferences, always within 0..99999.
     */
    private static int sequenceNumber = -1;

    /**
     * Empty until nextSequenceId runs, then the epoch time in milliseconds as a decimal string.
     */
    private static String lastRequestTime = "";

    /**
     * Receives the raw response string of requests sent through wrapCallback, except when that
     * wrapper intercepts an RTN00003 error.
     */
    public interface ResponseCallback {
        void onResult(String response);
    }

    /**
     * The settings value is the HashMap's toString form, so lang "en" sends "settings={lang=en}".
     * The response is ignored and no error listener is given, so failures go unreported.
     */
    public static void changeLanguage(String sessionId, String lang) {
        String path = AppBridge.getFormattedString(R.string.mod_setting);
        Map<String, String> settings = new HashMap<>();
        settings.put("lang", lang);
        String params = "sessionId=" + sessionId + "&settings=" + settings;
        AppLog.log(TAG, "changeLanguage:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + params);
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
                    public void handleResponse(String response) {
                    }

                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, null, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, params);
    }

    /**
     * Reads the persisted counter (default 0, so the first call ever yields 1), then increments it
     * and wraps 99999 back to 0. For example, 41 becomes 42 and 99999 becomes 0. commit writes
     * synchronously, so a following call reads the new value rather than the old one.
     */
    public static void nextSequenceId() {
        SharedPreferences prefs = AppBridge.getAppContext().getSharedPreferences("sequenceID", Context.MODE_PRIVATE);
        sequenceNumber = prefs.getInt("sequenceID", 0);
        if (sequenceNumber >= 99999) {
            sequenceNumber = 0;
        } else {
            sequenceNumber += 1;
        }
        prefs.edit().putInt("sequenceID", sequenceNumber).commit();
        lastRequestTime = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Pure delegation; the listener receives whatever RequestCommand.getNameData delivers for the
     * code.
     */
    public static void fetchName(Response.Listener listener, String code) {
        RequestCommand.getNameData(listener, code);
    }

    /**
     * Wraps a ResponseCallback in a Volley listener so every callback-based request shares one
     * check for the session-ended error before the caller sees the response.
     */
    private static Response.Listener wrapCallback(final ResponseCallback cb) {
        return new Response.Listener<String>() {
            public void handleResponse(String response) {

                // All three conditions must hold for the error check. An empty response, a
                // logged-out state or a missing main activity skips parsing, and the response goes
                // straight to the callback.
                if (!TextUtils.isEmpty(response) && MainHelper.isLoggedIn() && AppBridge.getMainActivity() != null) {
                    Map<?, ?> json = TradeUtils.parseJsonToMap(response);
                    // On RTN00003 the confirm dialog is shown and the method returns early, so the
                    // callback is never invoked for that request.
                    if ("RTN00003".equals(json.get("errorCode"))) {
                        TradeUtils.showConfirmDialog();
                        return;
                    }
                }

                // A null callback means the response is dropped silently.
                if (cb != null) {
                    cb.onResult(response);
                }
            }

            @Override
            public void onResponse(String response) { handleResponse(response); }
        };
    }

    /**
     * Unlike most endpoints, the body is positional (sessionId then sequenceId) and the response
     * passes through wrapCallback.
     */
    public static void renewSession(String sessionId, int sequenceId, ResponseCallback callback, Response.ErrorListener errorListener) {
        List<String> params = new ArrayList<>();
        params.add(sessionId);
        params.add(String.valueOf(sequenceId));

        // The list order is the order joinUrlEncoded receives the values, so reordering the adds
        // changes the body.
        String body = TradeUtils.joinUrlEncoded(params);

        String path = AppBridge.getFormattedString(R.string.renew_session_url);
        String fullUrl = AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path;

        sendCommon(wrapCallback(callback), errorListener, fullUrl, body);
    }

    /**
     * Delegates to RequestCommand.retrieveName and returns its result unchanged.
     */
    public static String retrieveName(List<String> list) {
        return RequestCommand.retrieveName(list);
    }

    // ---------------- Core dispatchers ----------------

    public static void sendCommon(
            Response.Listener listener,
            Response.ErrorListener errorListener,
            String requestUrl,
            String postBody
    ) {
        // Shared dispatcher for most endpoints. changeLanguage, getExchangeSetting, checkServer,
        // fetchName and retrieveName instead call RequestCommand directly.
        RequestCommand.send4StringCommon(listener, errorListener, requestUrl, postBody);
    }

    public static void sendData(
            Response.Listener listener,
            Response.ErrorListener errorListener,
            String requestUrl,
            String postBody
    ) {
        // Same argument order as sendCommon, but dispatched through
        // RequestCommand.send4StringData.
        RequestCommand.send4StringData(listener, errorListener, requestUrl, postBody);
    }

    // ---------------- Endpoint wrappers ----------------

    public static void cancelAlgoOrder(Response.Listener listener, Response.ErrorListener errorListener, String sessionId, long instructionSeq) {

        // instructionSeq is a long concatenated in decimal, so 12345 sends "instructionSeq=12345".
        String params = (("sessionId=" + sessionId) +
                "&instructionSeq=" + instructionSeq);
        String path = AppBridge.getFormattedString(R.string.cancel_algo_order_url);
        // The log line shows the full URL with the body appended after "?", although the body is
        // sent separately as the post body.
        AppLog.log(TAG, "CancelAlgoOrder:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + params);
        sendCommon(listener, errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, params);
    }

    public static void cancelOrder(Response.Listener listener, Response.ErrorListener errorListener, String sessionId, String origOrderId, String exchangeId) {

        // Cancellation is identified by origOrderId together with exchangeId, with the session as
        // the first field.
        String params = (("sessionId=" + sessionId) +
                "&origOrderId=" + origOrderId +
                "&exchangeId=" + exchangeId);
        String path = AppBridge.getFormattedString(R.string.cancel_order_url);
        AppLog.log(TAG, "CancelOrder:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + params);
        sendCommon(listener, errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, params);
    }

    public static void getExchangeSetting(Response.Listener listener, Response.ErrorListener errorListener, String sessionId) {

        // The body is the bare session id with no "sessionId=" key, and it goes through
        // requestPlainLogged rather than sendCommon.
        String params = sessionId;
        String path = AppBridge.getFormattedString(R.string.get_exchange_setting_url);
        RequestCommand.requestPlainLogged(listener, errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, params);
    }

    public static void modifyOrder(Response.Listener listener, Response.ErrorListener errorListener, String sessionId, String origOrderId, double price, long qty, String exchangeId, String considerationWarning, String toCC) {

        // Doubles are concatenated in Java's Double.toString form, so a price of 10 sends
        // "price=10.0" and 12.5 sends "price=12.5". qty is a long and prints without a decimal
        // point.
        String params = (("sessionId=" + sessionId) +
                "&exchangeId=" + exchangeId +
                "&origOrderId=" + origOrderId +
                "&price=" + price +
                "&qty=" + qty +
                "&considerationWarning=" + considerationWarning +
                "&toCC=" + toCC);
        String path = AppBridge.getFormattedString(R.string.modify_order_url);
        AppLog.log(TAG, "ModifyOrder:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + params);
        sendCommon(listener, errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, params);

    }

    public static void newAlgoOrder(Response.Listener listener, Response.ErrorListener errorListener, String sessionId, String clientId, String accId, String accType, String exchangeId, String secId, double price, int qty, String algoOrderType, String orderSide, String orderType, double stopPrice, String isStopLoss, String timeToSend, double takeProfitOrderPrice, double takeProfitTriggerPrice, double stopLossOrderPrice, double stopLossTriggerPrice) {

        // These ten fields are sent for every algo type. orderSide and stopPrice are not among
        // them and appear only for the types that need them.
        String params = (("sessionId=" + sessionId) +
                "&clientId=" + clientId +
                "&accId=" + accId +
                "&accType=" + accType +
                "&exchangeId=" + exchangeId +
                "&secId=" + secId +
                "&price=" + price +
                "&qty=" + qty +
                "&algoOrderType=" + algoOrderType +
                "&orderType=" + orderType);
        // Chooses the extra fields by algoOrderType. "1" adds the four take-profit/stop-loss
        // prices, "3" adds side, stop price and isStopLoss, "5" adds side and timeToSend, and any
        // other value adds nothing. A switch on a null String throws NullPointerException, so
        // algoOrderType must not be null.
        switch (algoOrderType) {
            case "1":
                params += ("&takeProfitOrderPrice=" + takeProfitOrderPrice +
                        "&takeProfitTriggerPrice=" + takeProfitTriggerPrice +
                        "&stopLossTriggerPrice=" + stopLossTriggerPrice +
                        "&stopLossOrderPrice=" + stopLossOrderPrice);
                break;
            case "3":
                params += ("&orderSide=" + orderSide + "&stopPrice=" + stopPrice + "&isStopLoss=" + isStopLoss);
                break;
            case "5":
                params += ("&orderSide=" + orderSide + "&timeToSend=" + timeToSend);
                break;
        }
        String path = AppBridge.getFormattedString(R.string.new_algo_order_url);
        AppLog.log(TAG, "NewAlgoOrder:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + params);
        sendCommon(listener, errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, params);

    }

    public static void newOrder(Response.Listener listener, Response.ErrorListener errorListener, String sessionId, String clientId, String accId, String accType, String orderSide, String secId, String orderType, double price, long qty, String considerationWarning, String toCC, String goodtillDate, String settleCcy, String tradingSession, String exchangeId) {

        // brokerComment is always the literal "MOBILE". goodtillDate and tradingSession are left
        // out when empty, but isEmpty is called on them, so both must be non-null. settleCcy is
        // always sent, even when empty.
        String params = (("sessionId=" + sessionId) +
                "&clientId=" + clientId +
                "&accId=" + accId +
                "&accType=" + accType +
                "&orderSide=" + orderSide +
                "&secId=" + secId +
                "&orderType=" + orderType +
                "&price=" + price +
                "&qty=" + qty +
                "&brokerComment=" + "MOBILE" +
                "&considerationWarning=" + considerationWarning +
                "&toCC=" + toCC +
                (goodtillDate.isEmpty() ? "" : ("&goodtillDate=" + goodtillDate)) +
                ("&settleCcy=" + settleCcy) +
                (tradingSession.isEmpty() ? "" : ("&tradingSession=" + tradingSession)) +
                "&exchangeId=" + exchangeId);
        String path = AppBridge.getFormattedString(R.string.new_order_url);
        AppLog.log(TAG, "NewOrder:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + params);
        sendCommon(listener, errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, params);

    }

    public static void passwordExpiryExtension(Response.Listener listener, Response.ErrorListener errorListener, String userId) {

        // The only field is userId; no session id is sent.
        String params = "userId=" + userId;
        String path = AppBridge.getFormattedString(R.string.password_expiry_extension_url);
        AppLog.log(TAG, "PasswordExpiryExtension:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + params);
        sendCommon(listener, errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, params);

    }

    public static void portfolioHolding(Response.Listener listener, Response.ErrorListener errorListener, String sessionId, String sedId, String exchangeId) {

        String params = "sessionId=" + sessionId;
        // An empty sedId sends only the session, and exchangeId is then ignored. Any other value
        // adds both sedId and exchangeId. sedId must be non-null because equals is called on it.
        if (!sedId.equals("")) {
            params += "&sedId=" + sedId + "&exchangeId=" + exchangeId;
        }
        String path = AppBridge.getFormattedString(R.string.clientportfolio_url);
        AppLog.log(TAG, "PortfolioHolding:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + params);
        sendCommon(listener, errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, params);

    }

    public static void changePassword(Response.Listener listener, Response.ErrorListener errorListener, String sessionId, String oldPwd, String newPwd) {

        // Uri.encode percent-escapes both passwords, so characters such as & or = in a password
        // cannot split the form body.
        String params = (("sessionId=" + sessionId) +
                "&oldPwd=" + Uri.encode(oldPwd) +
                "&newPwd=" + Uri.encode(newPwd));
        String path = AppBridge.getFormattedString(R.string.change_password);
        // the request body holds the passwords, so only the URL is logged
        AppLog.log(TAG, "sendChangePwd:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path);
        sendCommon(listener, errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, params);

    }

    public static void sendIpoApplicationDetails(ResponseCallback cb,
                                                 Response.ErrorListener errorListener, String sessionId, String applicationId) {
        // IPO requests use positional bodies joined by joinUrlEncoded and route responses through
        // wrapCallback. Here the order is sessionId then applicationId.
        List<String> params = new ArrayList<>();
        params.add(sessionId);
        params.add(applicationId);
        String body = TradeUtils.joinUrlEncoded(params);
        String path = AppBridge.getFormattedString(R.string.ipo_application_details_url);
        AppLog.log(TAG, "sendIPOApplicationDetails:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + body);
        sendCommon(wrapCallback(cb), errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, body);
    }

    public static void sendIpoApplications(ResponseCallback cb,
                                           Response.ErrorListener errorListener, String sessionId, String type) {
        // Positional order is sessionId then type.
        List<String> params = new ArrayList<>();
        params.add(sessionId);
        params.add(type);
        String body = TradeUtils.joinUrlEncoded(params);
        String path = AppBridge.getFormattedString(R.string.ipo_applications_url);
        AppLog.log(TAG, "sendIPOApplications:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + body);
        sendCommon(wrapCallback(cb), errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, body);
    }

    public static void sendIpoDetails(ResponseCallback cb,
                                      Response.ErrorListener errorListener, String sessionId, String ipoCode) {
        // Positional order is sessionId then ipoCode.
        List<String> params = new ArrayList<>();
        params.add(sessionId);
        params.add(ipoCode);
        String body = TradeUtils.joinUrlEncoded(params);
        String path = AppBridge.getFormattedString(R.string.ipo_detail_url);
        AppLog.log(TAG, "sendIPODetails:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + body);
        sendCommon(wrapCallback(cb), errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, body);
    }

    public static void sendIpoEnquiry(ResponseCallback cb,
                                      Response.ErrorListener errorListener, String sessionId) {
        // The body holds only the session id.
        List<String> params = new ArrayList<>();
        params.add(sessionId);
        String body = TradeUtils.joinUrlEncoded(params);
        String path = AppBridge.getFormattedString(R.string.ipo_enquiry_url);
        AppLog.log(TAG, "sendIPOEnquiry:" + AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path + "?" + body);
        sendCommon(wrapCallback(cb), errorListener, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path, body);
    }

    public static void checkServer(Response.Listener listener, Response.ErrorListener errorListener) {
        // The version file of the domain is the whole URL, and the body is empty.
        RequestCommand.send4StringCommon(listener, errorListener, AppConfig.versionUrl.replace("[DOMAIN]", AppConfig.domain), "");
    }

    // ---------------- App-level helpers ----------------

    public static void requestPortfolio(final Handler handler, final String accountIndex, final String accountType) {

        // Fetches holdings for accountIndex on exchange "HKG", passing accountIndex as sedId, with
        // the session id taken from SessionStore. With no error listener, a failed request never
        // reaches the handler.
        portfolioHolding(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<PortfolioInfo> portfolioInfos = new ArrayList<>();
                Map<String, ArrayList<PortfolioInfo>> map = new HashMap<>();
                Message msg;
                // A response of "RTN00001" or one that is not a JSON object skips parsing. The map
                // then stays empty and portfolioInfos stays an empty list.
                if (!response.equals("RTN00001") && TradeUtils.isJsonObjectString(response)) {
                    Map<?, ?> jsonResponse = TradeUtils.parseJsonToMap(response);
                    if (jsonResponse.containsKey("returnCode") && jsonResponse.containsKey("portfolios")) {
                        portfolioInfos = TradeUtils.parsePortfolios(response, false);
                        try {
                            if (portfolioInfos.size() > 0) {
                                for (PortfolioInfo portfolioInfo : portfolioInfos) {
                                    // Groups holdings by portfolio id. Holdings with ids A, A and
                                    // B give {A=[h1,h2], B=[h3]}.
                                    if (map.containsKey(portfolioInfo.getPortfolioId())) {
                                        map.get(portfolioInfo.getPortfolioId()).add(portfolioInfo);
                                    } else {
                                        ArrayList<PortfolioInfo> list2 = new ArrayList<>();
                                        list2.add(portfolioInfo);
                                        map.put(portfolioInfo.getPortfolioId(), list2);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A returnCode of "-3" shows the confirm dialog but does not return, so the
                    // handler message below is still prepared.
                    if ("-3".equals(jsonResponse.get("returnCode"))) {
                        TradeUtils.showConfirmDialog();
                    }
                }
                // A blank accountIndex posts what=666666 with the list for accountType. That entry
                // is null if the map has no such key, and the message holds the empty or unparsed
                // list when nothing was grouped.
                if (AppBridge.isBlankString(accountIndex)) {
                    msg = handler.obtainMessage(666666);
                    if (map.size() > 0) {
                        msg.obj = map.get(accountType);
                    } else {
                        msg.obj = portfolioInfos;
                    }
                    handler.sendMessage(msg);
                } else {
                    // With more than one watchlist entry the method returns without posting any
                    // message.
                    if (MainHelper.getWatchlist().size() > 1) {
                        return;
                    }
                    PortfolioInfo portInfo = null;
                    if (map.size() > 0) {
                        portfolioInfos = map.get(accountType);
                    }
                    // If accountType is not among the portfolio ids, map.get returns null, and
                    // no portfolio is matched.
                    if (portfolioInfos != null && portfolioInfos.size() > 0) {
                        for (int m = 0; m < portfolioInfos.size(); m++) {
                            // Compares secId and accountIndex as integers, so "00700" matches
                            // "700". Both must parse as integers. The loop has no break, so the
                            // last matching holding wins.
                            if (Integer.valueOf(portfolioInfos.get(m).getSecId()).intValue() == Integer.valueOf(accountIndex).intValue()) {
                                portInfo = portfolioInfos.get(m);
                            }

                        }
                    }
                    // A message is posted only when some holding matched; otherwise the handler
                    // hears nothing.
                    if (portInfo != null) {
                        msg = handler.obtainMessage(666666);
                        msg.obj = portInfo;
                        handler.sendMessage(msg);
                    }
                }
            }
        }, null, (String) SessionStore.values.get("sessionId"), accountIndex, "HKG");

    }

    public static void sendSubscribeIpo(
            ResponseCallback cb,
            Response.ErrorListener errorListener,
            String sessionId,
            String accId,
            String appId,
            String ipoCode,
            String ipoName,
            String applType,
            String clientRefNum,
            String offerPrice,
            String coreIpoAppType,
            String coreIpoDate,
            String amount,
            String shares,
            String optimalSubscriptionDate
    ) {
        // The thirteen values are joined in exactly this order, and all of them are passed through
        // as strings.
        List<String> params = new ArrayList<>();
        params.add(sessionId);
        params.add(accId);
        params.add(appId);
        params.add(ipoCode);
        params.add(ipoName);
        params.add(applType);
        params.add(clientRefNum);
        params.add(offerPrice);
        params.add(coreIpoAppType);
        params.add(coreIpoDate);
        params.add(amount);
        params.add(shares);
        params.add(optimalSubscriptionDate);

        String body = TradeUtils.joinUrlEncoded(params);

        // The resource name is used as it stands.
        String path = AppBridge.getFormattedString(R.string.ipo_subscrible_url);
        String fullUrl = AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path;
        AppLog.log(TAG, "sendSubscribeIPO:" + fullUrl + "?" + body);
        sendCommon(wrapCallback(cb), errorListener, fullUrl, body);
    }

    public static void sendUnsubscribeIpo(
            ResponseCallback cb,
            Response.ErrorListener errorListener,
            String sessionId,
            String refNo
    ) {
        // Positional order is sessionId then refNo.
        List<String> params = new ArrayList<>();
        params.add(sessionId);
        params.add(refNo);

        String body = TradeUtils.joinUrlEncoded(params);

        String path = AppBridge.getFormattedString(R.string.ipo_application_unsubscribe_url);
        String fullUrl = AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path;

        // The log tag text is a fixed literal followed by the URL and body.
        AppLog.log(TAG, "    public static void sendUnsubscribeIPO(\n:" + fullUrl + "?" + body);

        sendCommon(wrapCallback(cb), errorListener, fullUrl, body);
    }

    /**
     * Sends the session id as the only positional value.
     */
    public static void logout(String sessionId) {
        List<String> params = new ArrayList<>();
        params.add(sessionId);

        String body = TradeUtils.joinUrlEncoded(params);

        String path = AppBridge.getFormattedString(R.string.logout_url);
        String fullUrl = AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + path;

        // The response is ignored and no error listener is given, so the result of logout is not
        // reported to the caller.
        sendCommon(new Response.Listener<String>() {
                    public void handleResponse(String response) {
                    }

                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, null, fullUrl, body);
    }

}
