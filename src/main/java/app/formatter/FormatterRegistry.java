package app.formatter;

import app.quote.parser.OhlcParser;
import app.quote.parser.OrderBookParser;
import app.quote.parser.OrderQueueParser;
import app.quote.parser.RateParser;
import app.quote.parser.RatioParser;
import app.quote.parser.VolumeParser;

import android.text.TextUtils;

import analysis.AnaFormatter;
import analysis.RegionFormatter;
import analysis.SpeBroFormatter;
import analysis.SpeFlowFormatter;
import analysis.SpeStkFormatter;
import analysis.Top5Formatter;

import charts.DChartFormatter;
import charts.MChartFormatter;
import charts.WarrantChartFormatter;

import mapping.FormatterKeys;

import model2.NamedStore;

import java.util.HashMap;
import java.util.Map;

import formatters.BidAskFormatter;
import formatters.BidAskQtyFormatter;
import formatters.BidAskSummaryAShareFormatter;
import formatters.BidAskSummaryFormatter;
import formatters.BrokerFormatter;
import formatters.BuySellFormatter;
import formatters.DoubleFormatter;
import formatters.FieldFormatter;
import formatters.FutureDepthFormatter;
import formatters.LongFormatter;
import formatters.MemoFormatter;
import formatters.OptionFormatter;
import formatters.PriceADUIFormatter;
import formatters.PriceUDFormatter;
import formatters.StringFormatter;
import formatters.SummaryNumericQueuePeekFormatter;
import formatters.TransFormatter;
import formatters.TransQueueFormatter;
import formatters.TurnoverCBBCFormatter;
import formatters.TurnoverSummaryFormatter;
import formatters.TurnoverWarrFormatter;
import formatters.VcmTriggerFormatter;

public class FormatterRegistry {

    /**
     * Field key to formatter for symbols not starting with "US"; initFormatters fills it on first
     * construction and format reads it.
     */
    public static Map formatters = new HashMap();
    /**
     * Field key to formatter for symbols starting with "US". It holds the same formatter
     * instances, reached through the US key lists.
     */
    public static Map usFormatters = new HashMap();

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully
     * constructed registry.
     */
    private static volatile FormatterRegistry instance;
    /**
     * Each of these fields keeps a reference to one shared formatter instance, assigned inside
     * initFormatters as it is put into the name table.
     */
    StringFormatter stringFormatter;
    DoubleFormatter doubleFormatter;
    LongFormatter longFormatter;
    BidAskFormatter bidAskFormatter;
    BuySellFormatter buySellFormatter;
    BidAskSummaryFormatter bidAskSummaryFormatter;
    BidAskSummaryAShareFormatter bidAskSummaryAShareFormatter;
    BrokerFormatter brokerFormatter;
    TransQueueFormatter transQueueFormatter;
    TransFormatter transFormatter;
    TurnoverCBBCFormatter turnoverCBBCFormatter;
    TurnoverWarrFormatter turnoverWarrFormatter;
    PriceUDFormatter priceUDFormatter;
    PriceADUIFormatter priceADUIFormatter;
    Top5Formatter top5Formatter;
    MemoFormatter memoFormatter;
    OptionFormatter optionFormatter;
    AnaFormatter anaFormatter;
    RegionFormatter regionFormatter;
    SpeBroFormatter speBroFormatter;
    SpeFlowFormatter speFlowFormatter;
    SpeStkFormatter speStkFormatter;
    DChartFormatter dChartFormatter;
    MChartFormatter mChartFormatter;
    WarrantChartFormatter warrantChartFormatter;
    BidAskQtyFormatter bidAskQtyFormatter;
    FutureDepthFormatter futureDepthFormatter;
    RateParser limitUpFormatter;
    RatioParser limitDownFormatter;
    OhlcParser fluctuationFormatter;
    OrderQueueParser orderRatioFormatter;
    OrderBookParser orderRatioAHFormatter;
    VolumeParser turnOverRateFormatter;
    VcmTriggerFormatter vcmTriggerFormatter;
    TurnoverSummaryFormatter turnoverSummaryFormatter;
    SummaryNumericQueuePeekFormatter summaryNumericQueuePeekFormatter;

    /**
     * Private, so construction goes through getInstance; building the instance is what fills both
     * static lookups.
     */
    private FormatterRegistry() {
        initFormatters();
    }

    /**
     * The unsynchronized null test skips the lock once the registry exists. The second test inside
     * the lock stops two threads that both saw null from each building a registry and refilling
     * the maps.
     */
    public static FormatterRegistry getInstance() {
        if (instance == null) {
            synchronized (FormatterRegistry.class) {
                if (instance == null) {
                    instance = new FormatterRegistry();
                }
            }
        }
        return instance;
    }

    // registers the formatter of each formatter name under every field key listed for it
    private void fillFormatters(Map targetMap, Map formatters, boolean isUS) {
        // Example: if the key table maps "PriceUDFormatter" to {"a","b"}, both "a" and "b" end up
        // pointing to the PriceUDFormatter instance in targetMap.
        Map keys = FormatterKeys.forMarket(isUS);
        for (Object obj : keys.entrySet()) {
            Map.Entry ent = (Map.Entry) obj;
            // A name with no entry in the name table yields null here, and that null is stored;
            // format then treats those keys as having no formatter.
            FieldFormatter callback = (FieldFormatter) formatters.get(ent.getKey());
            String[] keyArr = (String[]) ent.getValue();
            for (int i = 0; i < keyArr.length; i++) {
                // If a field key is listed under more than one name, the entry visited last
                // overwrites the earlier one.
                targetMap.put(keyArr[i], callback);
            }
        }
    }

    /**
     * Rewrites the store's attributes in place and returns the same store. store must be non-null,
     * and every attribute key must be a non-null String, because keys are cast and tested with
     * startsWith.
     */
    public NamedStore format(String symbol, NamedStore store) {
        // symbols starting with "US" use their own key table
        boolean isUS = false;
        // The test is case-sensitive: "USABC" picks the US table, while "usABC", an empty symbol
        // or null fall back to the general table.
        if (!TextUtils.isEmpty(symbol) && symbol.startsWith("US")) {
            isUS = true;
        }
        Map data = store.getAttributes();
        for (Object obj : data.entrySet()) {
            Map.Entry ent = (Map.Entry) obj;
            String key = (String) ent.getKey();
            Object value = ent.getValue();
            if (key.startsWith("I") || key.startsWith("i")) {
                System.err.println("");
            }
            // A key absent from the chosen table returns null, so its raw value is left as it is.
            FieldFormatter formatter = isUS
                    ? (FieldFormatter) usFormatters.get(key)
                    : (FieldFormatter) formatters.get(key);
            if (formatter != null) {
                // If the formatter throws, obj2 stays null: the screens cast these keys to the
                // formatted type, so a raw value left in place would fail there.
                Object obj2 = null;
                try {
                    obj2 = formatter.format(symbol, key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Only the value of a key that already exists is replaced, so the map's key
                    // set does not change while it is being iterated.
                    data.put(key, obj2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return store;
    }

    /**
     * The names used here must match those in the FormatterKeys tables, since fillFormatters looks
     * formatters up by these exact strings.
     */
    private void initFormatters() {
        Map fmt = new HashMap();
        fmt.put("StringFormatter", stringFormatter = StringFormatter.getInstance());
        fmt.put("DoubleFormatter", doubleFormatter = DoubleFormatter.getInstance());
        fmt.put("LongFormatter", longFormatter = LongFormatter.getInstance());
        fmt.put("BidAskFormatter", bidAskFormatter = BidAskFormatter.getInstance());
        fmt.put("BuySellFormatter", buySellFormatter = BuySellFormatter.getInstance());
        fmt.put("BidAskSummarryFormatter", bidAskSummaryFormatter = BidAskSummaryFormatter.getInstance());
        fmt.put("BidAskSummarryAShareFormatter", bidAskSummaryAShareFormatter = BidAskSummaryAShareFormatter.getInstance());
        fmt.put("BrokerFormatter", brokerFormatter = BrokerFormatter.getInstance());
        fmt.put("TransQueueFormatter", transQueueFormatter = TransQueueFormatter.getInstance());
        fmt.put("TransFormatter", transFormatter = TransFormatter.getInstance());
        fmt.put("TurnoverCBBCFormatter", turnoverCBBCFormatter = TurnoverCBBCFormatter.getInstance());
        fmt.put("TurnoverWarrFormatter", turnoverWarrFormatter = TurnoverWarrFormatter.getInstance());
        fmt.put("PriceUDFormatter", priceUDFormatter = PriceUDFormatter.getInstance());
        fmt.put("PriceADUIFormatter", priceADUIFormatter = PriceADUIFormatter.getInstance());
        fmt.put("MemoFormatter", memoFormatter = MemoFormatter.getInstance());
        fmt.put("AnaFormatter", anaFormatter = AnaFormatter.getInstance());
        fmt.put("RegionFormatter", regionFormatter = RegionFormatter.getInstance());
        fmt.put("SpeBroFormatter", speBroFormatter = SpeBroFormatter.getInstance());
        fmt.put("SpeFlowFormatter", speFlowFormatter = SpeFlowFormatter.getInstance());
        fmt.put("SpeStkFormatter", speStkFormatter = SpeStkFormatter.getInstance());
        fmt.put("D_ChartFormatter", dChartFormatter = DChartFormatter.getInstance());
        fmt.put("M_ChartFormatter", mChartFormatter = MChartFormatter.getInstance());
        fmt.put("BidAskQtyFormatter", bidAskQtyFormatter = BidAskQtyFormatter.getInstance());
        fmt.put("FutureDepthFormatter", futureDepthFormatter = FutureDepthFormatter.getInstance());
        fmt.put("Top5Formatter", top5Formatter = Top5Formatter.getInstance());
        fmt.put("OptionFormatter", optionFormatter = OptionFormatter.getInstance());
        // These six entries register parser instances under formatter names. fillFormatters casts
        // them to FieldFormatter, so each must implement that type.
        fmt.put("LimitUpFormatter",limitUpFormatter = RateParser.getInstance());
        fmt.put("LimitDownFormatter",limitDownFormatter = RatioParser.getInstance());
        fmt.put("FluctuationFormatter",fluctuationFormatter = OhlcParser.getInstance());
        fmt.put("OrderRatioFormatter",orderRatioFormatter  = OrderQueueParser.getInstance());
        fmt.put("OrderRatioAHFormatter",orderRatioAHFormatter  = OrderBookParser.getInstance());
        fmt.put("TurnOverRateFormatter",turnOverRateFormatter  = VolumeParser.getInstance());
        fmt.put("WarrantChartFormatter", warrantChartFormatter = WarrantChartFormatter.getInstance());
        fmt.put("VcmTriggerFomatter", vcmTriggerFormatter = VcmTriggerFormatter.getInstance());
        fmt.put("TurnoverSummaryFormatter", turnoverSummaryFormatter = TurnoverSummaryFormatter.getInstance());
        fmt.put("SummaryNumericQueuePeekFormatter", summaryNumericQueuePeekFormatter = SummaryNumericQueuePeekFormatter.getInstance());
        // Both lookups share the same instances; only the key lists differ between the two calls.
        fillFormatters(FormatterRegistry.formatters, fmt, false);
        fillFormatters(FormatterRegistry.usFormatters, fmt, true);
    }


}
