/*
 * Turns quote snapshots into one candle per market day and hands them, wrapped as MemoHolders, to
 * a DataListener2. start reads the subscriber's code, ticker, session, limit and request type,
 * builds RequestParams, picks a servlet path by market type and sends through its own
 * HttpSubscriber. That subscriber's listener is this object, so its answers come back through
 * onData. Both receive and onData go to dispatch, which takes the first symbol and period, reduces
 * the period to a day code and calls buildDayChart for each received result. setRequest, with
 * config already set, must run before start, since start reads the request's listener.
 */
package app.chart2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.market.IntervalUtils;
import app.model2.MemoHolder;
import app.model2.ProcessorConfig;
import app.model2.ResultHolder;
import app.quote3.RegexUtil;
import app.model.NamePair;
import market.Market;
import market.time.TimeCodeUtils;
import quote.QuoteSnapshot;

/**
 * Publish-subscribe wrapper that builds day chart candles from the received
 * quote data and forwards them to a registered listener.
 *
 * @see ChartSubscriberBase
 * @see HttpSubscriber
 */
public final class DayChartSubscriber extends ChartSubscriberBase implements DataListener2 {

    // --- fields ---
    public final String tag;
    /**
     * Its own HTTP channel; the constructor makes this object its listener, and start fills its
     * path, period, params and code before calling send.
     */
    public final HttpSubscriber httpSubscriber;
    public DataListener2 listener;
    /**
     * Matched against the whole period after _PRE and _POST are removed: an I, digits, an optional
     * N, then anything ending in S or H, or any text ending in SH.
     */
    public final Pattern periodPattern;
    /**
     * Removes every I, N, S and F, so I101NH becomes 101H and I100S becomes 100.
     */
    public final Pattern periodCleanPattern;

    public DayChartSubscriber(final String subscriberTag) {
        super(subscriberTag);
        this.tag = "DayChartSubscriber";
        this.httpSubscriber = new HttpSubscriber("HttpSubscriber@" + subscriberTag);
        this.httpSubscriber.listener = this;
        this.periodPattern = Pattern.compile("I(\\d+)N?.*[SH]|.*SH$");
        this.periodCleanPattern = Pattern.compile("[INSF]*");
    }

    @Override
    public void receive(final List data, final Market sessionKey) {
        // Data pushed through the base subscription carries no sequence, so -1 is passed.
        dispatch(-1, sessionKey, data);
    }

    @Override
    public void onData(final List data, final Market sessionKey, final int seq) {
        dispatch(seq, sessionKey, data);
    }

    @Override
    public void dispatch(final int seq, final Market sessionKey, final Object data) {
        List<String> symbols = (List<String>) this.codes;
        List<String> periods = (List<String>) this.periods;

        // Over HTTP the symbols and periods come from each received MemoHolder's memo and result
        // key rather than from the codes and periods fields.
        if (this.useHttp) {
            symbols = ((List<?>)data).stream()
                    .map(o -> ((MemoHolder)o).getMemo())
                    .collect(Collectors.toList());
            periods = ((List<?>)data).stream()
                    .map(o -> ((MemoHolder)o).getResult().getKey())
                    .collect(Collectors.toList());
        }

        // Nothing is built or sent when either list is missing or empty.
        if (symbols == null || periods == null || symbols.isEmpty() || periods.isEmpty()) {
            return;
        }
        // Only the first symbol and period are used.
        final String symbol = symbols.get(0);
        final String periodType = periods.get(0);
        // Example: I101NH_PRE becomes I101NH, matches, and is cleaned to 101H; a period that does
        // not match leaves cleanPeriod empty, so buildDayChart returns no candles but an empty
        // result is still sent.
        String stripped = periodType.replaceAll("_PRE", "").replaceAll("_POST", "");
        String cleanPeriod = "";

        if (this.periodPattern.matcher(stripped).matches()) {
            cleanPeriod = this.periodCleanPattern.matcher(stripped).replaceAll("");
        } else {
            Log.e(this.tag, "no matching period");
        }
        if (data instanceof List) {
            List resultList = (List) data;
            final ArrayList results = new ArrayList();

            for (final Object obj : resultList) {
                final MemoHolder memo = (MemoHolder) obj;
                final ResultHolder resultHolder = memo.getResult();
                final boolean complete = resultHolder.isComplete();
                final long ts = resultHolder.getTimestamp();
                final List<QuoteSnapshot> quotes = (List<QuoteSnapshot>) resultHolder.getValue();

                // A result with no quotes ends the whole dispatch, skipping any later results in
                // the list.
                if (quotes == null) {
                    return;
                }

                try {
                    // For a SNAP request, a result with a positive timestamp ends the dispatch
                    // without output; this return leaves the method, not just this item.
                    if (this.requestType.equals("SNAP") && resultHolder.getTimestamp() > 0L) {
                        return;
                    }

                    final ArrayList<QuoteSnapshot> candles = buildDayChart(
                            symbol, quotes, cleanPeriod, complete, sessionKey);

                    // The output keeps the input's id and the full period key, including any _PRE
                    // or _POST suffix, even though the candles were built from the cleaned period.
                    final MemoHolder outMemo = new MemoHolder(null, new ResultHolder(candles));
                    outMemo.setId(memo.getId());
                    outMemo.setMemo(symbol);
                    outMemo.getResult().setKey(periodType);
                    outMemo.getResult().setMessage(periodType);
                    outMemo.getResult().setValue(candles);
                    outMemo.getResult().setComplete(complete);
                    outMemo.getResult().setTimestamp(ts);
                    outMemo.getResult().setCancelled(false);
                    results.add(outMemo);

                    // results grows across the loop, so the listener is called once per input
                    // item, each time with every result built so far.
                    if (this.listener != null) {
                        this.listener.onData(results, sessionKey, seq);
                    }
                } catch (Exception e) {
                    Log.e(this.tag, "*** day chart error: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void setRequest(final ProcessorConfig request) {
        this.request = request;
        // getClass here throws NullPointerException when config or the transport is null, so
        // setContext must be called first.
        this.config.getClass();
        this.httpSubscriber.request = request;
        this.httpSubscriber.transport.getClass();
    }

    @Override
    public void setListener(final DataListener2 listener) {
        this.listener = listener;
    }

    // --- QuoteSubscription ---

    @Override
    public void start() {
        int servletType = 0;
        // Only the first code is requested; codes must not be empty.
        final String singleCode = (String) codes.get(0);
        final int generic = TimeCodeUtils.getMarketType(singleCode);
        // The true variant goes into the minType parameter; the false variant becomes the HTTP
        // subscriber's period.
        final String minInterval = IntervalUtils.toIntervalCode(
                generic, this.ticker, true, this.session);
        final String histInterval = IntervalUtils.toIntervalCode(
                generic, this.ticker, false, this.session);

        boolean after = false;
        final int product = TimeCodeUtils.getMarketType(singleCode);
        // Market types 10 and 20, or a code of the form A. followed by digits, set the AH
        // parameter to 1.
        if (product == 10 || product == 20 || RegexUtil.matches2("^A\\.\\d+", singleCode)) {
            after = true;
        }
        final String market = this.request.getListener().market;
        final HashMap baseParams = new RequestParams(
                this, singleCode, minInterval, after, market);

        // A limit of 0 means no limit parameter is sent.
        if (this.limit != 0) {
            baseParams.put("limit", String.valueOf(this.limit));
        }
        // Only markets whose name contains US get a session parameter: core when useCoreSession is
        // set, otherwise the subscriber's own session.
        if (market.contains("US")) {
            if (this.useCoreSession) {
                baseParams.put("session", "core");
            } else {
                baseParams.put("session", this.session);
            }
        }

        Log.i(this.tag, "codeGenericType: " + generic);
        String servletPath = "";

        // Types other than 0, 1, 2 and 8 leave the path empty and only log a warning; type 8 alone
        // sets servletType, which adds isForex=y.
        switch (generic) {
            case 0:
                servletPath = "/HttpServer/TransServer/servlet/SecServlet";
                break;
            case 1:
                servletPath = "/HttpServer/TransServer/servlet/FutServlet";
                break;
            case 2:
                servletPath = "/HttpServer/TransServer/servlet/IndexServlet";
                break;
            case 8:
                servletPath = "/HttpServer/TransServer/servlet/ForexServlet";
                servletType = 1;
                break;
            default:
                Log.w(this.tag, "unknown security type");
                break;
        }

        if (servletType != 0) {
            baseParams.put("isForex", "y");
        }

        this.httpSubscriber.servletPath = servletPath;
        this.httpSubscriber.period = histInterval;
        this.httpSubscriber.params = baseParams;
        this.httpSubscriber.code = singleCode;

        // requestType must be non-null here and in dispatch, where equals is called on it.
        if (this.requestType.equals("STREAM_SNAP")) {
            super.streaming = false;
        } else if (this.requestType.equals("SNAP")) {
            super.snapshot = true;
        }

        // Over HTTP the HTTP subscriber is put in snapshot mode, so its answers go straight to
        // onData; otherwise the base subscription is started as well. The HTTP request is sent in
        // both cases.
        if (useHttp) {
            this.useHttp = true;
            this.httpSubscriber.snapshot = true;
            final NamePair np = this.httpSubscriber.request.getListener().endpoint;
            this.httpSubscriber.extraSession = "https://data.example";
            this.httpSubscriber.listener = (DataListener2) this;
        } else {
            super.start();
        }
        this.httpSubscriber.send();
    }

    // --- core ---

    public ArrayList<QuoteSnapshot> buildDayChart(final String symbol,
                                                  final List<QuoteSnapshot> source,
                                                  final String period,
                                                  final boolean complete,
                                                  final Market sessionKey) {
        // An empty period, as left by a period that did not match periodPattern, gives no candles.
        if (period.isEmpty()) {
            return new ArrayList<QuoteSnapshot>();
        }

        final ArrayList<QuoteSnapshot> out = new ArrayList<QuoteSnapshot>();

        for (final QuoteSnapshot src : source) {
            // The source's cumVolume is read as the quote's epoch-millisecond time and is also
            // stored as the new candle's time and cumVolume.
            final Long volume = src.getCumVolume();
            final Double low = src.getLow();
            // getClass throws NullPointerException on a missing low or prevClose, which aborts the
            // whole build; dispatch catches and logs it.
            low.getClass();
            final Double close = src.getPrevClose();
            close.getClass();

            this.request.getEventBus().tradingTimeHelper.getClass();

            final List<String> dailyPeriods = Arrays.asList("100", "101", "102", "103", "104", "105");
            Long dayKey = null;

            // Only the daily codes 100 to 105, with or without H, get a day key; all others leave
            // it null.
            if (dailyPeriods.contains(period)
                    || Arrays.asList("100H", "101H", "102H", "103H", "104H", "105H").contains(period)) {
                // day key is taken from the timestamp in the market's time zone
                final Calendar calendar = Calendar.getInstance();
                // Sessions whose name contains US_ use New York time; all others use Hong Kong
                // time.
                calendar.setTimeZone(TimeZone.getTimeZone(String.valueOf(sessionKey).contains("US_")
                        ? "America/New_York" : "Asia/Hong_Kong"));
                calendar.setTimeInMillis(volume);
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Clearing and then setting only year, month and day gives local midnight of that
                // date. Two quotes at different hours of the same day therefore share one key,
                // which the candle stores in its volume field.
                calendar.clear();
                calendar.set(year, month, day);
                dayKey = calendar.getTimeInMillis();
            }

            // find existing candle for this day in output
            QuoteSnapshot current = null;
            if (out.size() != 0) {
                // Searched from the end, so the newest candle is matched first; out keeps its
                // order.
                for (int i = out.size() - 1; i >= 0; i--) {
                    final QuoteSnapshot s = out.get(i);
                    // A null day key never equals a stored key, so such quotes never merge into an
                    // existing candle.
                    if (s.getVolume() != null && s.getVolume().equals(dayKey)) {
                        current = s;
                        break;
                    }
                }
            }

            if (current != null) {
                // update existing candle
                if (current.getChange() == null
                        || current.getChange().doubleValue() == 0.0) {
                    if (src.getChange() != null
                            && src.getChange().doubleValue() != 0.0) {
                        current.setChangeRate(src.getChangeRate());
                        current.setChange(src.getChange());
                    }
                } else {
                    current.setChangeRate(src.getChangeRate());
                    current.setLow(src.getLow());
                }
                // The remaining fields are overwritten by each later quote of the same day, so the
                // candle ends with the last quote's open, close and high.
                current.setTime(src.getCumVolume());
                current.setVolume(dayKey);
                current.setCumVolume(src.getCumVolume());
                current.setOpen(src.getOpen());
                current.setClose(src.getClose());
                current.setHigh(src.getHigh());
                current.setPrevClose(src.getPrevClose());
                current.setName(src.getName());
                current.setPrecision(src.getPrecision());
                current.setStatus(src.getStatus());
            } else {
                // A new candle starts with diff 0 and takes the change only when the quote's
                // change is non-zero.
                final QuoteSnapshot newCandle = new QuoteSnapshot(
                        volume,           // time
                        dayKey,           // volume (day key)
                        volume,           // cumVolume
                        src.getOpen(),    // open
                        src.getClose(),   // close
                        src.getHigh(),    // high
                        src.getChangeRate(), // changeRate
                        low,              // low
                        close,            // prevClose
                        0.0,              // diff
                        src.getName(),    // name
                        src.getPrecision(), // precision
                        src.getStatus()); // status
                if (src.getChange() != null
                        && src.getChange().doubleValue() != 0.0) {
                    newCandle.setChange(src.getChange());
                }
                // out stays ordered by day key from oldest to newest: a new day is appended if it
                // is later than the last candle, prepended if it is earlier than the first, and
                // otherwise logged and dropped.
                if (out.size() == 0) {
                    out.add(newCandle);
                } else if (dayKey > out.get(out.size() - 1).getVolume()) {
                    out.add(newCandle);
                } else if (dayKey < out.get(0).getVolume()) {
                    out.add(0, newCandle);
                } else {
                    Log.w(this.tag, "insertion error");
                }
            }
        }

        return out;
    }
}
