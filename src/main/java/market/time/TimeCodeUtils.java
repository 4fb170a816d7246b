/*
 * Converts bar times for quote codes, where every time is an int in HHMM form, such as 930 for
 * 09:30. convertTime maps a code and market type to a market code. resolveDisplayTime looks up
 * that code's session times and picks a display time by the session phase the time falls in:
 * before the open, lunch break, afternoon pre-open, after the close, or trading. The result also
 * depends on whether the host activity is a ChartActivity. Bucket arithmetic divides by the
 * interval, so the interval must be positive.
 */
package market.time;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;

import java.util.List;

import app.futures.ui.IntervalDataCache;
import market.PriceDepthItem;

public abstract class TimeCodeUtils {
    /**
     * Example: 1000 becomes 959. The hour is not wrapped, so 0 becomes -41.
     */
    public static int minusOneMinute(int time) {
        int hour = time / 100;
        int minute = (time % 100) - 1;
        if (minute < 0) {
            minute = 59;
            hour--;
        }
        return hour * 100 + minute;
    }


    /**
     * With a 1-minute interval, the time moves one minute earlier, for example 1600 to 1559; with
     * any other interval, it is returned unchanged.
     */
    private static int pickTime(int interval, int time) {
        if (interval == 1) {
            return minusOneMinute(time);
        }
        return time;
    }

    private static String resolveDisplayTime(String code, int type, int interval, String time) {
        // Session fields that are missing or do not parse stay at -1, which turns off the branch
        // that uses them; with no config for the code, every branch falls through to
        // nextBucketTime.
        int timeValue = StringUtil.parseInt(time);
        PriceDepthItem priceDepthItem = AppStateHelper.getConfigForCode(code);
        int openTime = -1, morningClose = -1, afternoonPreOpen = -1, afternoonOpen = -1, closeTime = -1, finalTime;
        if (priceDepthItem != null) {
            openTime = StringUtil.parseIntOrDefault(priceDepthItem.getOpenTime(), -1);

            morningClose = StringUtil.parseIntOrDefault(priceDepthItem.getMorningCloseTime(), -1);


            afternoonPreOpen = StringUtil.parseIntOrDefault(priceDepthItem.getAfternoonPreOpenTime(), -1);


            afternoonOpen = StringUtil.parseIntOrDefault(priceDepthItem.getAfternoonOpenTime(), -1);


            closeTime = StringUtil.parseIntOrDefault(priceDepthItem.getCloseTime(), -1);
        }
        if (openTime > 0 && timeValue < openTime) {
            FragmentActivity fragmentActivity = AppStateHelper.hostActivity;
            if (fragmentActivity != null && fragmentActivity instanceof ChartActivity) {
                finalTime = nextBucketTime(interval, timeValue);
            } else if (type == 1) {
                // a close time past 2400 ends on the next day
                if (closeTime > 0 && closeTime > 2400) {
                    int nextDayClose = closeTime - 2400;
                    if (timeValue <= nextDayClose) {
                        int t = nextBucketTime(interval, timeValue);
                        finalTime = (t <= nextDayClose) ? t : nextDayClose;
                    } else {
                        finalTime = roundToInterval(openTime, interval);
                    }
                } else {
                    finalTime = roundToInterval(openTime, interval);
                }
            } else {
                finalTime = computeRangeEnd(interval, openTime, false);
            }
        } else if (morningClose > 0 && afternoonPreOpen > 0 && timeValue >= morningClose && timeValue < afternoonPreOpen) {
            // Worked example: with morningClose 1200 and a 15-minute interval, 1159 moves to
            // bucket 1160, which clampTime carries over to 1200.
            finalTime = clampTime(computeRangeEnd(interval, morningClose, true), 0);
        } else if (afternoonPreOpen > 0 && afternoonOpen > 0 && timeValue >= afternoonPreOpen && timeValue < afternoonOpen) {
            // Example: with afternoonOpen 1300 and a 5-minute interval, the result is 1305.
            finalTime = computeRangeEnd(interval, afternoonOpen, false);
        } else if (closeTime > 0 && timeValue >= closeTime) {
            FragmentActivity fragmentActivity = AppStateHelper.hostActivity;
            if (fragmentActivity != null && fragmentActivity instanceof ChartActivity) {
                finalTime = nextBucketTime(interval, timeValue);
            } else {
                // Outside a chart, the result is the close time, moved one minute earlier for a
                // 1-minute interval.
                finalTime = pickTime(interval, closeTime);
            }
        } else {
            finalTime = nextBucketTime(interval, timeValue);
        }
        FragmentActivity fragmentActivity = AppStateHelper.hostActivity;
        // Outside a chart, the result is capped at closeTime, and a minute value of 60 or more is
        // carried into the next hour. When hostActivity is null, no cap is applied.
        if (fragmentActivity != null && !(fragmentActivity instanceof ChartActivity)) {
            finalTime = clampTime(finalTime, closeTime);
        }
        return formatTime(finalTime);
    }

    /**
     * Example: 1160 becomes 1200. A limit of zero or less turns the cap off.
     */
    private static int clampTime(int time, int limit) {
        int min = time % 100;
        if (min >= 60) time = (time / 100 + 1) * 100;
        if (limit > 0 && time > limit) return limit;
        return time;
    }

    private static String formatTime(int time) {
        // Pads to four digits, so 930 becomes "0930".
        return String.format("%04d", time);
    }


    /**
     * Fixed prefixes are checked first. Any other code with a dot returns 1 if the text after the
     * first dot is listed in IntervalDataCache's code groups under the text before it, and 2
     * otherwise. A null code, or a code without a dot, returns 0.
     */
    public static int getMarketType(String code) {
        if (code == null) {
            return 0;
        }
        int code_index = code.indexOf('.');
        if (code_index >= 0) {
            String country = code.substring(0, code_index);
            String exchange = code.substring(code_index + 1);
            if (code.startsWith("SH.")) {
                return 21;
            }
            if (code.startsWith("SZ.")) {
                return 10;
            }
            if (code.startsWith("CSI.")) {
                return 11;
            }
            if (code.startsWith("SZSE.")) {
                return 12;
            }
            if (code.startsWith("US.")) {
                return 31;
            }
            if (code.startsWith("FOREX.")) {
                return 41;
            }
            List exchanges = (List) IntervalDataCache.getCodeGroups().get(country);
            if (exchanges != null && exchanges.contains(exchange)) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    /**
     * The code must not be null. It is split on dots, and each type uses a different part: type 0
     * prefixes the whole code, and type 1 uses the first part. Types 10, 11, 12, 2 and 21 need
     * exactly two parts, and type 31 needs at least two. Any other type, or a wrong number of
     * parts, returns "". Example: type 2 with "HK.700" gives "HSIL.700".
     */
    public static String toMarketCode(String code, int type) {
        String [] arrays = code.split("\\.");

        switch (type) {
            case 0: {
                return "MDF." + code;
            }
            case 1: {
                if (arrays.length >= 1) {
                    return "PRS." + arrays[0];
                }
                return "";
            }
            case 10: {
                if (arrays.length == 2) {
                    return "SSCC." + arrays[1];
                }
                return "";
            }
            case 11: {
                if (arrays.length == 2) {
                    return "CSI." + arrays[1];
                }
                return "";
            }
            case 12: {
                if (arrays.length == 2) {
                    return "SZSE." + arrays[1];
                }
                return "";
            }
            case 2: {
                if (arrays.length == 2) {
                    return "HSIL." + arrays[1];
                }
                return "";
            }
            case 21: {
                if (arrays.length == 2) {
                    return "CIIS." + arrays[1];
                }
                return "";
            }
            case 31: {
                if (arrays.length >= 2) {
                    return "MS." + arrays[1];
                }
                return "";
            }
        }

        return "";
    }


    /**
     * Adds one interval, then floors the minutes to a multiple of the interval. Example with 15:
     * 915 becomes 930, and 950 becomes 1000. A 1-minute interval returns the time unchanged.
     */
    public static int roundToInterval(int time, int interval) {
        int hour = time / 100;
        int minute = time % 100;
        if (interval == 1) {
            return time;
        } else {
            int totalMinutes = minute + interval;
            int roundedHour = hour + totalMinutes / 60;
            int roundedMinute = (totalMinutes % 60 / interval) * interval;
            return roundedHour * 100 + roundedMinute;
        }
    }

    public static String convertTime(String code, int type, int interval, String time) {
        String marketCode = toMarketCode(code, type);
        // When no market code applies, the input time is returned unchanged.
        if (!marketCode.equals("")) return resolveDisplayTime(marketCode, type, interval, time);
        return time;
    }

    /**
     * Moves to the start of the next bucket without carrying minutes past 59: 1159 with 15 gives
     * 1160, which clampTime later normalizes.
     */
    private static int nextInterval(int value, int interval) {
        int hour = value / 100;
        int index = value % 100 / interval + 1;
        return hour * 100 + index * interval;
    }

    public static boolean isShMarket(String code) {
        int marketType = getMarketType(code);
        return marketType == 21;
    }


    public static boolean isShenzhenMarket(String code) {
        int marketType = getMarketType(code);
        return marketType == 10;
    }


    /**
     * Like nextInterval, but a minute value of 60 becomes the next full hour: 950 with 15 gives
     * 1000, and 935 gives 945. A 1-minute interval leaves the time unchanged.
     */
    private static int nextBucketTime(int interval, int time) {
        int hour = time / 100;
        int index = (time % 100 / interval) + 1;
        if (interval != 1) {
            int minutes = index * interval;
            if (minutes >= 60) {
                hour++;
                minutes = 0;
            }
            return (hour * 100) + minutes;
        } else {
            return time;
        }
    }


    /**
     * The first parameter is the interval; with a value of 1, the end time is returned as is.
     * Otherwise the result is the bucket after the end time, optionally taken one minute earlier
     * first.
     */
    private static int computeRangeEnd(int time, int endTime, boolean withMinus) {
        if (time == 1) return endTime;
        return nextInterval(withMinus ? minusOneMinute(endTime) : endTime, time);
    }
}
