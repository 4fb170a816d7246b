/*
 * Holds in-memory trading state in static maps (trades, orders, accounts, portfolios, the first
 * message received per type, and algo orders), each keyed by concatenated identifiers and guarded
 * by its own read-write lock. Put methods insert or replace under the write lock and log when an
 * entry already existed; replacing an order also compares the old and new versions and posts user
 * notifications. Get methods copy the values into a new list under the read lock, sorting trades,
 * orders and algo orders by their natural order, and the response builders wrap those lists in
 * message objects. Exchange rates and pending messages are plain lists with no lock, and clearAll
 * empties the six maps but leaves both lists alone.
 */
package app.portfolio3;

import android.content.Context;
import android.content.res.Resources;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.nstd.msg.AlgoOrderBookResponse;
import com.talrotia.android.iq.nstd.msg.ExRates;
import com.talrotia.android.iq.nstd.msg.Instruction;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.OrderBookResponse;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.nstd.msg.PortfolioResponse;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.TradeBookResponse;
import com.ettrade.ssplus.android.ffgwm.R;
import com.google.gson.Gson;

import app.trade.MarketConstants;
import app.trade.TradeUtils;
import app.login.AlertNotifier;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class TradeStorage {
    /**
     * Overwritten by every putPortfolio call, so these hold only the quantities of the most
     * recently stored portfolio, not a total.
     */
    private static long onHandQty;
    private static long osBuyExchQty;
    /**
     * One lock per map below; each map is read and changed only while its matching lock is held,
     * and no method holds two of these locks at once.
     */
    private static final ReentrantReadWriteLock tradeLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock orderLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock accountLock = new ReentrantReadWriteLock();

    private static final ReentrantReadWriteLock portfolioLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock msgLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock algoOrderLock = new ReentrantReadWriteLock();
    /**
     * Keyed by exchange id followed by trade reference, joined with no separator.
     */
    private static Map trades = new HashMap();
    /**
     * Keyed by exchange id followed by original order id.
     */
    private static Map orders = new HashMap();
    /**
     * Keyed by Account.getKey(); getAccount looks entries up with accId followed by ccy.
     */
    private static Map accounts = new HashMap();
    /**
     * Keyed by client id, exchange id and security id concatenated.
     */
    private static Map portfolios = new HashMap();
    /**
     * Message type to the first message stored for it; later ones are dropped until clearAll.
     */
    private static Map msgs = new HashMap();
    /**
     * Keyed by the algo order's instruction sequence number written as a decimal string.
     */
    private static Map algoOrders = new HashMap();

    /**
     * Unlike the maps, these lists have no lock, and the getters return the live list rather than
     * a copy, so callers share and can modify the stored list.
     */
    private static List exRates = new ArrayList();
    private static List pendingMsgs = new ArrayList();

    public static List getPendingMsgs() {
        return pendingMsgs;
    }

    /**
     * Replaces the list reference; clearAll does not reset it, so it stays until set again.
     */
    public static void setPendingMsgs(List list) {
        pendingMsgs = list;
    }

    public static List getExRates() {
        return exRates;
    }

    /**
     * Replacing the list changes what getExRate2 searches; a null list makes getExRate2 return
     * 1.0.
     */
    public static void setExRates(List list) {
        exRates = list;
    }

    /**
     * With modify true the entry at index is replaced; with false it is removed and every later
     * entry shifts down one place, so indexes held for later entries no longer match. An index
     * outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public static void updateExRate(int index, ExRates exRate, boolean modify) {
        if (modify) {
            exRates.set(index, exRate);
        } else {
            exRates.remove(index);
        }
    }

    /**
     * Appends at the end, so getExRate2 returns this rate only if no earlier entry has the same
     * fromCcy.
     */
    public static void addExRate(ExRates exRate) {
        exRates.add(exRate);
    }

    /**
     * The old value is serialized to JSON only for the change log, before it is overwritten.
     */
    public static void putTrade(Trade trade) {
        tradeLock.writeLock().lock();
        try {
            // Example: exchange id "X" and trade ref "42" give key "X42"; a later trade with the
            // same pair replaces it.
            String key = trade.getExchangeId() + trade.getTradeRef();
            if (trades.get(key) != null) {
                Gson gson = new Gson();
                String oldTrade = gson.toJson(trades.get(key));
                String newTrade = gson.toJson(trade);
                AppLog.info("TradeStorage", String.format(Locale.getDefault(), "Trade[%s] changed from [%s] to [%s]", trade.getTradeRef(), oldTrade, newTrade));
            }
            trades.put(key, trade);
        } finally {
            tradeLock.writeLock().unlock();
        }
    }

    /**
     * Copies and sorts while holding the read lock, so the caller gets an independent list in
     * Trade's natural order; the Trade objects themselves are shared with the store.
     */
    public static List getTrades() {
        List result = new ArrayList();
        tradeLock.readLock().lock();
        try {
            result.addAll(trades.values());
            Collections.sort(result);
        } finally {
            tradeLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Wraps a fresh sorted snapshot from getTrades, so later puts do not change the response's
     * list.
     */
    public static TradeBookResponse getTradeBookResponse() {
        TradeBookResponse bookResponse = new TradeBookResponse();
        bookResponse.setTrades(getTrades());
        return bookResponse;
    }

    /**
     * Only replacing an existing key calls notifyOrderChange; the first time an order is stored
     * nothing is shown. The notification work, including resource lookups, runs while the order
     * write lock is held, so readers of orders wait for it.
     */
    public static void putOrder(Order order) {
        orderLock.writeLock().lock();
        try {
            String key = order.getExchangeId() + order.getOrigOrderId();
            if (orders.get(key) != null) {
                Order oldOrder = (Order) orders.get(key);
                // Runs before the put, because it needs the previous version to detect
                // transitions.
                notifyOrderChange(oldOrder, order);

                AppLog.info("TradeStorage", String.format(Locale.getDefault(), "Order[%s] updated.", key));
            }
            orders.put(key, order);
        } finally {
            orderLock.writeLock().unlock();
        }
    }

    /**
     * May post up to three notifications per update: one for a status transition into Q or Rej,
     * one for a rise in filled quantity, and one for a modify or cancel request that became
     * accepted or rejected. The status, request type and request status strings are dereferenced
     * with equals, so a null in them throws NullPointerException.
     */
    private static void notifyOrderChange(Order oldOrder, Order newOrder) {
        String oldOrdStatus = oldOrder.getStatus();
        String newOrdStatus = newOrder.getStatus();
        String oldRequestType = oldOrder.getRequestType();
        String newRequestType = newOrder.getRequestType();
        String oldRequestStatus = oldOrder.getRequestStatus();
        String newRequestStatus = newOrder.getRequestStatus();
        String orderSide = newOrder.getOrderSide();
        String exchangeId = newOrder.getExchangeId();
        String secId = newOrder.getSecId();
        // Quantities are formatted once here and reused in every message below.
        String qty = TradeUtils.formatIntegerValue(newOrder.getQty());
        String ccy = newOrder.getCcy();
        String price = newOrder.getPrice();
        String fillQty = TradeUtils.formatIntegerValue(newOrder.getFillQty());
        String osQty = TradeUtils.formatIntegerValue(newOrder.getOsQty());
        String orderId = newOrder.getOrigOrderId();
        Context context = AppBridge.getAppContext();
        String appName = context.getString(R.string.app_name);
        Resources resources = context.getResources();
        // Looks up a string resource named notify_ plus the exchange id, e.g. notify_X for id "X";
        // getIdentifier returns 0 when none exists, and then the raw exchange id is shown.
        int exchangeResId = resources.getIdentifier("notify_" + exchangeId, "string", context.getPackageName());
        if (exchangeResId > 0) {
            exchangeId = resources.getString(exchangeResId);
        }
        // New notification
        if (newOrdStatus.equals("Q") && !oldOrdStatus.equals("Q")) {
            // Fires only on the transition into Q, so later updates that stay in Q do not notify
            // again. Pattern: side #exchange.secId qty @ccy+price outcome; fill/filled-label
            // os/queue-label [orderId-label id].
            String message = String.format(Locale.getDefault(), "%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]", resources.getString(orderSide.equals("B") ? R.string.notify_order_side_buy : R.string.notify_order_side_sell), exchangeId, secId, qty, ccy, price, resources.getString(R.string.notify_order_success), fillQty, resources.getString(R.string.notify_msg_filled), osQty, resources.getString(R.string.notify_msg_queue), resources.getString(R.string.notify_msg_orderId), orderId);
            AlertNotifier.showNotification(appName, message);

            // Rejected
        } else if (newOrdStatus.equals("Rej") && !oldOrdStatus.equals("Rej")) {
            // Tested only when the status did not newly become Q, so at most one status message is
            // posted per update.
            String message = String.format(Locale.getDefault(), "%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]", resources.getString(orderSide.equals("B") ? R.string.notify_order_side_buy : R.string.notify_order_side_sell), exchangeId, secId, qty, ccy, price, resources.getString(R.string.notify_order_reject), fillQty, resources.getString(R.string.notify_msg_filled), osQty, resources.getString(R.string.notify_msg_queue), resources.getString(R.string.notify_msg_orderId), orderId);
            AlertNotifier.showNotification(appName, message);
        }
        // Fill quantity increased
        if (newOrder.getFillQty() > oldOrder.getFillQty()) {
            // Independent of the status checks, so an update that both enters Q and raises the
            // fill posts two notifications; this template has no outcome label. Example: old fill
            // 0, new fill 500, status Q both times gives only this message.
            String message = String.format(Locale.getDefault(), "%s #%s.%s %s @%s%s; %s/%s %s/%s [%s %s]", resources.getString(orderSide.equals("B") ? R.string.notify_order_side_buy : R.string.notify_order_side_sell), exchangeId, secId, qty, ccy, price, fillQty, resources.getString(R.string.notify_msg_filled), osQty, resources.getString(R.string.notify_msg_queue), resources.getString(R.string.notify_msg_orderId), orderId);
            AlertNotifier.showNotification(appName, message);
        }
        // RequestStatus: Acpt
        if (newRequestType.equals(oldRequestType) && (newRequestType.equals("A_MOD") || newRequestType.equals("A_CC_MOD") || newRequestType.equals("A_OM_MOD")) && newRequestStatus.equals("Acpt") && !oldRequestStatus.equals("Acpt")) {
            // Every request check requires the request type to be unchanged between old and new,
            // so switching request types never notifies; this branch covers the three modify types
            // moving into Acpt.
            String message = String.format(Locale.getDefault(), "%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]", resources.getString(orderSide.equals("B") ? R.string.notify_order_side_buy : R.string.notify_order_side_sell), exchangeId, secId, qty, ccy, price, resources.getString(R.string.notify_modify_success), fillQty, resources.getString(R.string.notify_msg_filled), osQty, resources.getString(R.string.notify_msg_queue), resources.getString(R.string.notify_msg_orderId), orderId);
            AlertNotifier.showNotification(appName, message);
            // RequestStatus: Rej, SRej
        } else if (newRequestType.equals(oldRequestType) && (newRequestType.equals("A_MOD") || newRequestType.equals("A_CC_MOD") || newRequestType.equals("A_OM_MOD")) && !oldRequestStatus.equals("Rej") && !oldRequestStatus.equals("SRej") && (newRequestStatus.equals("Rej") || newRequestStatus.equals("SRej"))) {
            // Modify request moved into Rej or SRej from any other status; a move between Rej and
            // SRej posts nothing.
            String message = String.format(Locale.getDefault(), "%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]", resources.getString(orderSide.equals("B") ? R.string.notify_order_side_buy : R.string.notify_order_side_sell), exchangeId, secId, qty, ccy, price, resources.getString(R.string.notify_modify_fail), fillQty, resources.getString(R.string.notify_msg_filled), osQty, resources.getString(R.string.notify_msg_queue), resources.getString(R.string.notify_msg_orderId), orderId);
            AlertNotifier.showNotification(appName, message);
            // RequestStatus: Acpt
        } else if (newRequestType.equals(oldRequestType) && (newRequestType.equals("A_CNL") || newRequestType.equals("A_OBO_CNL") || newRequestType.equals("A_OBO_MCNL") || newRequestType.equals("A_TCNL")) && newRequestStatus.equals("Acpt") && !oldRequestStatus.equals("Acpt")) {
            // The same acceptance test for the four cancel types; the request branches form an
            // else-if chain, so at most one request message is posted.
            String message = String.format(Locale.getDefault(), "%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]", resources.getString(orderSide.equals("B") ? R.string.notify_order_side_buy : R.string.notify_order_side_sell), exchangeId, secId, qty, ccy, price, resources.getString(R.string.notify_cancel_success), fillQty, resources.getString(R.string.notify_msg_filled), osQty, resources.getString(R.string.notify_msg_queue), resources.getString(R.string.notify_msg_orderId), orderId);
            AlertNotifier.showNotification(appName, message);
            // RequestStatus: Rej, SRej
        } else if (newRequestType.equals(oldRequestType) && (newRequestType.equals("A_CNL") || newRequestType.equals("A_OBO_CNL") || newRequestType.equals("A_OBO_MCNL") || newRequestType.equals("A_TCNL")) && !oldRequestStatus.equals("Rej") && !oldRequestStatus.equals("SRej") && (newRequestStatus.equals("Rej") || newRequestStatus.equals("SRej"))) {
            // Cancel request moved into Rej or SRej from a status that was neither.
            String message = String.format(Locale.getDefault(), "%s #%s.%s %s @%s%s %s; %s/%s %s/%s [%s %s]", resources.getString(orderSide.equals("B") ? R.string.notify_order_side_buy : R.string.notify_order_side_sell), exchangeId, secId, qty, ccy, price, resources.getString(R.string.notify_cancel_fail), fillQty, resources.getString(R.string.notify_msg_filled), osQty, resources.getString(R.string.notify_msg_queue), resources.getString(R.string.notify_msg_orderId), orderId);
            AlertNotifier.showNotification(appName, message);
        }
    }

    /**
     * Replaces any account with the same key; only the log line tells an update from an insert.
     */
    public static void putAccount(Account account) {
        accountLock.writeLock().lock();
        try {
            String key = account.getKey();
            if (accounts.get(key) != null) {
                AppLog.info("TradeStorage", String.format(Locale.getDefault(), "Account[%s] updated.", key));
            }
            accounts.put(key, account);
        } finally {
            accountLock.writeLock().unlock();
        }
    }

    /**
     * Returns a new Account with nine fields copied from the stored one, so callers can change it
     * without touching the store, or null when nothing matches. Example: accId "A1" and ccy "USD"
     * look up key "A1USD".
     */
    public static Account getAccount(String accId, String ccy) {
        accountLock.readLock().lock();
        Account account = null;
        try {
            // Found only if putAccount's getKey produced this same accId-plus-ccy concatenation.
            String key = accId + ccy;
            if (accounts.get(key) != null) {
                Account original = (Account) accounts.get(key);
                account = new Account();
                account.setAccId(original.getAccId());
                account.setAccType(original.getAccType());
                account.setCcy(original.getCcy());
                account.setClientId(original.getClientId());
                account.setCurrentBal(original.getCurrentBal());
                account.setCurrentBalAdj(original.getCurrentBalAdj());
                account.setDepositAmt(original.getDepositAmt());
                account.setPurchasePower(original.getPurchasePower());
                account.setTradingLimit(original.getTradingLimit());
            }
        } finally {
            accountLock.readLock().unlock();
        }
        return account;
    }

    /**
     * Unsorted snapshot in HashMap order; the list is new but, unlike getAccount, it holds the
     * stored Account objects.
     */
    public static List getAccounts() {
        List result = new ArrayList();
        accountLock.readLock().lock();
        try {
            result.addAll(accounts.values());
        } finally {
            accountLock.readLock().unlock();
        }
        return result;
    }

    public static AccountResponse getAccountResponse() {
        AccountResponse accountResponse = new AccountResponse();
        accountResponse.setAccounts(getAccounts());
        return accountResponse;
    }

    /**
     * A new key stores the object as given. For an existing key the stored object is updated in
     * place: four header fields are copied over and each stored instruction whose sequence matches
     * an incoming one is replaced. Incoming instructions with no match are not added and unmatched
     * stored ones are kept, so an update never changes the instruction count.
     */
    public static void putAlgoOrder(AlgoOrder algoOrder) {
        algoOrderLock.writeLock().lock();
        try {
            String key = String.valueOf(algoOrder.getInstructionSeq());
            if (algoOrders.get(key) != null) {
                AlgoOrder oldAlgoOrder = (AlgoOrder) algoOrders.get(key);
                oldAlgoOrder.setAlgoOrderType(algoOrder.getAlgoOrderType());
                oldAlgoOrder.setAlgoOrderStatus(algoOrder.getAlgoOrderStatus());
                oldAlgoOrder.setLastUpdateTime(algoOrder.getLastUpdateTime());
                oldAlgoOrder.setOrderTime(algoOrder.getOrderTime());
                // Changed in place through set, so the stored instruction list must support
                // replacing elements.
                List<Instruction> oldInstructions = oldAlgoOrder.getInstructions();
                for (int i = 0; i < oldInstructions.size(); i++) {
                    Instruction oldInstruction = oldInstructions.get(i);
                    for (Instruction instruction : algoOrder.getInstructions()) {
                        if (oldInstruction.getInstructionSeq() == instruction.getInstructionSeq()) {
                            // If several incoming instructions share a sequence, the last one in
                            // incoming order wins.
                            oldInstructions.set(i, instruction);
                        }
                    }
                }
                AppLog.info("TradeStorage", String.format(Locale.getDefault(), "AlgoOrder[%s] updated.", key));
                // Re-putting the stored object keeps its identity, so lists already returned by
                // getAlgoOrders see the changes.
                algoOrder = oldAlgoOrder;
            }
            algoOrders.put(key, algoOrder);
        } finally {
            algoOrderLock.writeLock().unlock();
        }
    }

    /**
     * Sorted snapshot in AlgoOrder's natural order, taken under the read lock.
     */
    public static List getAlgoOrders() {
        List algoOrderList = new ArrayList();
        algoOrderLock.readLock().lock();
        try {
            algoOrderList.addAll(algoOrders.values());
            Collections.sort(algoOrderList);
        } finally {
            algoOrderLock.readLock().unlock();
        }
        return algoOrderList;
    }

    public static AlgoOrderBookResponse getAlgoOrderBookResponse() {
        AlgoOrderBookResponse algoOrderBookResponse = new AlgoOrderBookResponse();
        algoOrderBookResponse.setAlgoOrderList(getAlgoOrders());
        return algoOrderBookResponse;
    }

    /**
     * First writer per message type wins; a later message of the same type is ignored until
     * clearAll empties the map.
     */
    public static void putMsg(String msgType, MsgBase msg) {
        msgLock.writeLock().lock();
        try {
            if (!msgs.containsKey(msgType)) {
                msgs.put(msgType, msg);
            }
        } finally {
            msgLock.writeLock().unlock();
        }
    }

    /**
     * Returns null both for a type never stored and for one stored with a null message.
     */
    public static MsgBase getMsg(String msgType) {
        MsgBase msg = null;
        msgLock.readLock().lock();
        try {
            if (msgs.containsKey(msgType)) {
                msg = (MsgBase) msgs.get(msgType);
            }
        } finally {
            msgLock.readLock().unlock();
        }
        return msg;
    }

    /**
     * Sorted snapshot of every stored order, whatever its status.
     */
    public static List getOrders() {
        List result = new ArrayList();
        orderLock.readLock().lock();
        try {
            result.addAll(orders.values());
            Collections.sort(result);
        } finally {
            orderLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Returns, for each exchange id, the numerically largest original order id among the stored
     * orders. The scan holds the order write lock, which also blocks readers of orders while it
     * runs.
     */
    public static Map getLastOrderIds() {
        Map lastOrderIds = new HashMap();
        orderLock.writeLock().lock();
        try {
            for (Map.Entry entry : (Set<Map.Entry>) orders.entrySet()) {
                final Order order = (Order) entry.getValue();
                final String exchangeId = order.getExchangeId();
                final String orderId = order.getOrigOrderId();
                // The first order met for an exchange is taken without parsing; HashMap iteration
                // order decides which one that is.
                if (!lastOrderIds.containsKey(exchangeId)) {
                    lastOrderIds.put(exchangeId, orderId);
                } else {
                    final String lastOrderId = (String) lastOrderIds.get(exchangeId);
                    // Compare orderIds in decimal
                    try {
                        // Parsed as longs so "100" beats "99", which string comparison would
                        // reverse. If either id fails to parse, the current value stays and the
                        // loop moves on, so a non-numeric id taken first for an exchange is never
                        // replaced.
                        if (Long.valueOf(orderId) > Long.valueOf(lastOrderId)) {
                            lastOrderIds.put(exchangeId, orderId);
                        }
                    } catch (NumberFormatException e) {
                        AppLog.info("TradeStorage", "Error parsing orderId[" + orderId + "], lastOrderId[" + lastOrderId + "] " + e.getMessage());
                        continue; // Ignore parse error
                    }
                }
            }
        } finally {
            orderLock.writeLock().unlock();
        }
        return lastOrderIds;
    }

    public static OrderBookResponse getOrderBookResponse() {
        OrderBookResponse orderBookResponse = new OrderBookResponse();
        orderBookResponse.setOrders(getOrders());
        return orderBookResponse;
    }

    /**
     * Return ExchangeId -> comma separated pending OrderIds mapping for Order Book
     */
    public static Map getOrderIdsByExchange() {
        // Exchange, List<OrderId>
        Map exchangeOrderIds = new HashMap();
        // Receives the joined strings after the lock is released; the map above collects
        // per-exchange lists while it is held.
        Map activeIds = new HashMap();
        orderLock.writeLock().lock();
        try {
            for (Map.Entry entry : (Set<Map.Entry>) orders.entrySet()) {
                final Order order = (Order) entry.getValue();
                final String exchangeId = order.getExchangeId();
                final String orderId = order.getOrigOrderId();
                // Only orders whose status is in PENDING_STATUSES are collected; an exchange with
                // none is absent from the result rather than mapped to an empty string.
                if (MarketConstants.PENDING_STATUSES.contains(order.getStatus())) {
                    ArrayList orderIds;
                    if (!exchangeOrderIds.containsKey(exchangeId)) {
                        orderIds = new ArrayList();
                        exchangeOrderIds.put(exchangeId, orderIds);
                    } else {
                        orderIds = (ArrayList) exchangeOrderIds.get(exchangeId);
                    }
                    orderIds.add(orderId);
                }
            }
        } finally {
            orderLock.writeLock().unlock();
        }
        // Create comma separated order Ids
        for (Map.Entry entry : (Set<Map.Entry>) exchangeOrderIds.entrySet()) {
            // One exchange's ids in map iteration order. Example: ids 11 and 12 become "11, 12"; a
            // single id gets no separator.
            ArrayList orders = (ArrayList) entry.getValue();
            String orderIds = "";
            for (int i = 0; i < orders.size(); i++) {
                orderIds += (String) orders.get(i);
                if (i + 1 != orders.size()) {
                    orderIds += ", ";
                }
            }
            activeIds.put((String) entry.getKey(), orderIds);
        }
        return activeIds;
    }

    /**
     * Replaces any portfolio for the same client, exchange and security, and overwrites the two
     * static quantity fields with this portfolio's values.
     */
    public static void putPortfolio(Portfolio portfolio) {
        portfolioLock.writeLock().lock();
        try {
            // Example: client "C1", exchange "X", security "700" give key "C1X700".
            String key = portfolio.getClientId() + portfolio.getExchangeId() + portfolio.getSecId();
            onHandQty = portfolio.getOnHandQty();
            osBuyExchQty = portfolio.getOsBuyExchQty();
            if (portfolios.get(key) != null) {
                AppLog.info("TradeStorage", String.format(Locale.getDefault(), "clientID [%s] portfolio [%s] updated.", portfolio.getClientId(), portfolio.getSecId()));
            }
            portfolios.put(key, portfolio);
        } finally {
            portfolioLock.writeLock().unlock();
        }
    }

    /**
     * Unsorted snapshot; the Portfolio objects are shared with the store.
     */
    public static List<Portfolio> getPortfolios() {
        List<Portfolio> result = new ArrayList<Portfolio>();
        portfolioLock.readLock().lock();
        try {
            result.addAll(portfolios.values());
        } finally {
            portfolioLock.readLock().unlock();
        }
        return result;
    }

    public static PortfolioResponse getPortfolioResponse() {
        PortfolioResponse portfolioResponse = new PortfolioResponse();
        portfolioResponse.setPortfolios(getPortfolios());
        return portfolioResponse;
    }

    /**
     * Clears each map under its own write lock in turn rather than all at once, so a concurrent
     * reader may see trades empty while orders still hold data. exRates, pendingMsgs and the two
     * quantity fields are not touched.
     */
    public static void clearAll() {
        if (trades != null) {
            tradeLock.writeLock().lock();
            try {
                trades.clear();
            } finally {
                tradeLock.writeLock().unlock();
            }
        }
        if (orders != null) {
            orderLock.writeLock().lock();
            try {
                orders.clear();
            } finally {
                orderLock.writeLock().unlock();
            }
        }
        if (accounts != null) {
            accountLock.writeLock().lock();
            try {
                accounts.clear();
            } finally {
                accountLock.writeLock().unlock();
            }
        }
        if (portfolios != null) {
            portfolioLock.writeLock().lock();
            try {
                portfolios.clear();
            } finally {
                portfolioLock.writeLock().unlock();
            }
        }
        if (msgs != null) {
            msgLock.writeLock().lock();
            try {
                msgs.clear();
            } finally {
                msgLock.writeLock().unlock();
            }
        }
        if (algoOrders != null) {
            algoOrderLock.writeLock().lock();
            try {
                algoOrders.clear();
            } finally {
                algoOrderLock.writeLock().unlock();
            }
        }
    }

    /**
     * Returns the rate of the first entry, in list order, whose fromCcy equals the argument, and
     * 1.0 for HKD, a null currency, a null list or no match. Example: an entry from USD at 7.8 and
     * input "USD" give 7.8; "HKD" gives 1.0 without searching.
     */
    public static double getExRate2(String originalCcy) {
        if (exRates != null && originalCcy != null && !originalCcy.equals("HKD")) {
            for (int i = 0; i < exRates.size(); i++) {
                if (originalCcy.equals(((ExRates) exRates.get(i)).getFromCcy())) {
                    return ((ExRates) exRates.get(i)).getExRate();
                }
            }
        }
        return 1.0D;
    }

}
