/*
 * Reads quote data from the MarketDataStore that a ProcessorConfig exposes through getScheduler,
 * resolving flow values, localized names and trading hours. resolveNames and buildSymbolNames call
 * getLocalizedName. getLastTradeTime turns the TradingTimeInfo from getTradingTime into a
 * timestamp. Name resolution also consults the label map on getEventBus and the static
 * LocaleTables. Nothing is cached here; each call reads the scheduler's maps afresh.
 */
package app.market;

import android.util.Log;
import app.i18n.LocaleTables;
import app.info.LocalizedNames;
import app.info.TradingTimeInfo;
import app.model2.ProcessorConfig;
import quote.MarketDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class MarketUtils {
    /**
     * Picks shList for "SH", szList for "SZ" and orderList for any other key, then returns the
     * element six from the end. A list of 10 gives index 4, and fewer than six entries give 0. A
     * null flowKey throws NullPointerException.
     */
    public static Long getFlowValue(ProcessorConfig quoteProcessor, String flowKey) {
        List localDepthList = new ArrayList();
        MarketDataStore scheduler = quoteProcessor.getScheduler();
        List flowList =
                flowKey.equals("SH")
                        ? scheduler.shList
                        : flowKey.equals("SZ")
                        ? scheduler.szList
                        : scheduler.orderList;
        Long lastTick = 0L;
        if (flowList.size() >= 6) {
            lastTick = (Long) flowList.get(flowList.size() - 6);
        }
        return lastTick;
    }

    /**
     * Looks the symbol up in tradingHoursMap, then extendedHoursMap, then boardMap, and returns ""
     * when none has it.
     */
    public static String getLocalizedName(String symbol, String locale, ProcessorConfig quoteProcessor) {
        String result = "";

        LocalizedNames localizedNames = (LocalizedNames) quoteProcessor.getScheduler().tradingHoursMap.get(symbol);
        LocalizedNames extendedNames = (LocalizedNames) quoteProcessor.getScheduler().extendedHoursMap.get(symbol);
        LocalizedNames boardNames = (LocalizedNames) quoteProcessor.getScheduler().boardMap.get(symbol);

        if (localizedNames == null) {
            if (extendedNames != null) {
                localizedNames = extendedNames;
            } else {
                localizedNames = boardNames;
            }
        }

        if (localizedNames != null) {
            // Matching is exact and lowercase. "sc" falls back to English when the simplified name
            // is null, and "en" has no fallback. Every other non-null locale, "tc" included, takes
            // the traditional name with the same English fallback.
            switch (locale) {
                case "en":
                    result = localizedNames.englishName;
                    break;
                case "sc":
                    result = localizedNames.simplifiedName;
                    if (result == null) {
                        result = localizedNames.englishName;
                    }
                    break;
                case "tc":
                default:
                    result = localizedNames.traditionalName;
                    if (result == null) {
                        result = localizedNames.englishName;
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * Only the lowercase locales en, sc and tc pick a LocaleTables map; any other locale keeps the
     * event bus's label names. value must parse as a base-10 int, otherwise NumberFormatException
     * propagates. A null locale or instrumentName throws NullPointerException.
     */
    public static void resolveNames(
            String channelLabel,
            String value,
            String locale,
            String instrumentName,
            ProcessorConfig quoteProcessor) {
        getLocalizedName(value, locale, quoteProcessor);
        locale.equals("en");
        String localeCode;
        switch (locale) {
            case "en":
                localeCode = "EN";
                break;
            case "sc":
                localeCode = "SC";
                break;
            case "tc":
                localeCode = "TC";
                break;
            default:
                localeCode = "";
                break;
        }
        Map names = quoteProcessor.getEventBus().labels.names;
        if (localeCode.equals("TC")) {
            names = LocaleTables.traditional;
        } else if (localeCode.equals("SC")) {
            names = LocaleTables.simplified;
        } else if (localeCode.equals("EN")) {
            names = LocaleTables.english;
        }
        if (names.containsKey("ASA_FUTURE_NAME")) {
            String asaFutureName = (String) names.get("ASA_FUTURE_NAME");
        }

        if (instrumentName.equals("OptionsQuote")) {
            Map optionNames = quoteProcessor.getEventBus().labels.names;
            if (localeCode.equals("TC")) {
                optionNames = LocaleTables.traditional;
            } else if (localeCode.equals("SC")) {
                optionNames = LocaleTables.simplified;
            } else if (localeCode.equals("EN")) {
                optionNames = LocaleTables.english;
            }
            if (optionNames.containsKey("ASA_OPTION_NAME")) {
                String asaName = (String) optionNames.get("ASA_OPTION_NAME");
            }
        }

        Pattern pattern = MarketPatterns.codePattern;
        // Zero-pads the numeric code to five digits
        StringBuilder paddedCode = new StringBuilder(String.valueOf(Integer.parseInt(value, 10)));
        // Leading zeros are dropped by the parse and then restored, so "0700" and "700" both
        // become "00700".
        while (paddedCode.length() < 5) {
            paddedCode.insert(0, "0");
        }
    }

    /**
     * Walks the map's keys in ascending string order. Each key's value comes from rateMap when
     * isCheckVolume is set; otherwise it comes from volumeMap under the auctionMap alias when that
     * alias is non-empty, else under the key itself. Keys must be Strings, since the loop uses
     * each one as a String.
     */
    public static void buildSymbolNames(
            MarketDataStore scheduler,
            HashMap codeToNameMap,
            String instrumentName,
            boolean isCheckVolume,
            ProcessorConfig quoteProcessor) {
        List snameList = new ArrayList();
        ArrayList enValueList = new ArrayList(codeToNameMap.keySet());
        ArrayList<String> sortedKeys = new ArrayList<String>(enValueList);
        Collections.sort(sortedKeys);
        List dataList = (List) scheduler.flowMap.get(instrumentName);
        // matches needs the whole value to fit, so this accepts any value containing at least one
        // digit: "A1" passes and "ABC" is skipped.
        String reg = ".*\\d.*";
        for (String en : sortedKeys) {
            String value = null;
            if (isCheckVolume) {
                value = (String) quoteProcessor.getScheduler().rateMap.get(en);
            } else {
                MarketDataStore currentScheduler = quoteProcessor.getScheduler();
                String en2 =
                        currentScheduler.auctionMap != null
                                        && currentScheduler.auctionMap.get(en) != null
                                        && !((String) currentScheduler.auctionMap.get(en)).isEmpty()
                                ? (String) quoteProcessor.getScheduler().auctionMap.get(en)
                                : en;
                value = (String) quoteProcessor.getScheduler().volumeMap.getOrDefault(en2, null);
            }

            // Values that pass go to resolveNames in three locales, so each must also parse as a
            // base-10 int, or the loop stops with NumberFormatException.
            if (value != null) {
                if (!value.matches(reg)) {
                    continue;
                }

                resolveNames(en, value, "EN", instrumentName, quoteProcessor);
                resolveNames(en, value, "SC", instrumentName, quoteProcessor);
                resolveNames(en, value, "TC", instrumentName, quoteProcessor);
                Integer.parseInt(value, 10);
                getLocalizedName(value, "TC", quoteProcessor);
                getLocalizedName(value, "SC", quoteProcessor);
                getLocalizedName(value, "EN", quoteProcessor);

                if (dataList != null) {
                    dataList.addAll(snameList);
                    continue;
                }
                dataList = snameList;
            }
        }
    }

    public static TradingTimeInfo getTradingTime(ProcessorConfig quoteProcessor, String symbolCode) {
        HashMap<String, Map<String, TradingTimeInfo>> patternMap =
                quoteProcessor.getScheduler().patternMap;
        String symbolType = "";
        String code = "";
        TradingTimeInfo tradingTime = null;
        try {

            // symbolCode has the form "TYPE.CODE": "XX.123" looks up patternMap["XX"]["123"]. Text
            // after a second dot is ignored.
            symbolType = symbolCode.split("\\.")[0];
            code = symbolCode.split("\\.")[1];

            // A null or empty patternMap, or an unknown type, leaves the result null; a known type
            // without the code uses its "DEFAULT" entry.
            if (patternMap != null && !patternMap.isEmpty()) {
                if (patternMap.get(symbolType) != null) {
                    tradingTime = patternMap.get(symbolType).get(code);
                }

                if (patternMap.get(symbolType) != null && tradingTime == null) {
                    tradingTime = patternMap.get(symbolType).get("DEFAULT");
                }
            }
        } catch (Exception ex) {
            // A missing dot or a null symbolCode ends up here, so the method logs and returns null
            // instead of throwing.
            Log.e("getTradingTime ", ex.toString());
        }
        return tradingTime;
    }

    /**
     * The time of the code's last trade (ms): now while its market trades, today's close after it.
     * Without trading hours for the code it is now.
     */
    public static Long getLastTradeTime(ProcessorConfig quoteProcessor, String feedCode) {
        long now = System.currentTimeMillis();
        TradingTimeInfo tradingTime = getTradingTime(quoteProcessor, feedCode);
        if (tradingTime == null || tradingTime.close.length() < 3) {
            return now;
        }
        // close is read as HHMM: "1600" gives 16:00 and a three-digit "930" gives 9:30.
        // Non-numeric text throws NumberFormatException.
        int close = Integer.parseInt(tradingTime.close);
        // Today's date is taken in New York time for every market, and seconds and millis are
        // zeroed so the close falls on an exact minute.
        java.util.Calendar calendar = java.util.Calendar.getInstance(
                java.util.TimeZone.getTimeZone("America/New_York"));
        calendar.setTimeInMillis(now);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, close / 100);
        calendar.set(java.util.Calendar.MINUTE, close % 100);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return Math.min(now, calendar.getTimeInMillis());
    }
}
