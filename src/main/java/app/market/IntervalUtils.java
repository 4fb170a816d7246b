/*
 * Turns parameters into text codes and comma-separated keys, and compares timestamps in a market's
 * local calendar. buildKey and buildKeyWithSuffix join flags into keys. toIntervalCode picks a
 * base code from the interval, type and flag, then lets pickByPeriod replace it with a variant
 * chosen by the period string. toStreamType reduces a channel key to one of three labels.
 * isSameWeek and isSameMonth both build their calendars through marketCalendar, so the time-zone
 * choice lives in one place, and no state is kept between calls.
 */
package app.market;

import java.util.Calendar;
import java.util.TimeZone;

import market.Market;

import app.session.SessionBase;

public abstract class IntervalUtils extends SessionBase {
    /**
     * Joins five fields with commas: a and d become T or F, b becomes y or n, and c prints in
     * decimal. For example ("K", true, false, 5, false) gives "K,T,n,5,F", and a null key prints
     * as "null".
     */
    public static String buildKey(String key, boolean a, boolean b, int c, boolean d) {
        return key + "," + (a ? "T" : "F") + "," + (b ? "y" : "n") + "," + c + "," + (d ? "T" : "F");
    }

    /**
     * Same five fields as buildKey plus label as a sixth, so the earlier example with label "x"
     * gives "K,T,n,5,F,x".
     */
    public static String buildKeyWithSuffix(
            String key, boolean a, boolean b, int c, boolean d, String label) {
        return key
                + ","
                + (a ? "T" : "F")
                + ","
                + (b ? "y" : "n")
                + ","
                + c
                + ","
                + (d ? "T" : "F")
                + ","
                + label;
    }

    /**
     * Maps an interval to a code in two steps. First a base code comes from type and flag; then,
     * only when flag is false, pickByPeriod may swap it for the _PRE, S or _POST code when n is
     * "pre", "core" or "post". For the minute intervals, flag true gives the bare count, such as
     * "5". Tracing (2, "5I", false, "pre"): isForward gives "I5NS", then the period turns it into
     * "I5S_PRE"; with n "x" it stays "I5NS". Unlisted intervals come back unchanged. A null
     * interval, or a null n when flag is false, throws NullPointerException from the string
     * switch.
     */
    public static String toIntervalCode(int type, String interval, boolean flag, String n) {
        // Type 2 and type 1 are exclusive; any other type takes the plain S codes.
        boolean isForward = false;
        if (type == 2) isForward = true;
        boolean isMarketPattern = false;
        if (type == 1) isMarketPattern = true;
        String result;

        switch (interval) {
            case "1I":
                if (isForward == true) {
                    if (flag == false) {
                        result = "I1NS";
                    } else {
                        result = "1";
                    }
                } else {
                    if (flag == false) {
                        if (isMarketPattern == true) {
                            result = "I1SF";
                        } else {
                            result = "I1S";
                        }
                    } else {
                        result = "1";
                    }
                }

                // This override replaces the NS and SF codes too, so those survive only when n
                // matches none of the three periods.
                if (flag == false) {
                    result = pickByPeriod(n, result, "I1S_PRE", "I1S", "I1S_POST");
                }
                break;
            case "5I":
                if (isForward == true) {
                    if (flag == false) {
                        result = "I5NS";
                    } else {
                        result = "5";
                    }
                } else {
                    if (flag == false) {
                        if (isMarketPattern == true) {
                            result = "I5SF";
                        } else {
                            result = "I5S";
                        }
                    } else {
                        result = "5";
                    }
                }

                if (flag == false) {
                    result = pickByPeriod(n, result, "I5S_PRE", "I5S", "I5S_POST");
                }
                break;

            case "15I":
                if (isForward == true) {
                    if (flag == false) {
                        result = "I15NS";
                    } else {
                        result = "15";
                    }
                } else {
                    if (flag == false) {
                        if (isMarketPattern == true) {
                            result = "I15SF";
                        } else {
                            result = "I15S";
                        }
                    } else {
                        result = "15";
                    }
                }

                if (flag == false) {
                    result = pickByPeriod(n, result, "I15S_PRE", "I15S", "I15S_POST");
                }
                break;
            case "30I":
                if (isForward == true) {
                    if (flag == false) {
                        result = "I30NS";
                    } else {
                        result = "30";
                    }
                } else {
                    if (flag == false) {
                        if (isMarketPattern == true) {
                            result = "I30SF";
                        } else {
                            result = "I30S";
                        }
                    } else {
                        result = "30";
                    }
                }

                if (flag == false) {
                    result = pickByPeriod(n, result, "I30S_PRE", "I30S", "I30S_POST");
                }
                break;
            case "60I":
                if (isForward == true) {
                    if (flag == false) {
                        result = "I60NS";
                    } else {
                        result = "60";
                    }
                } else {
                    if (flag == false) {
                        if (isMarketPattern == true) {
                            result = "I60SF";
                        } else {
                            result = "I60S";
                        }
                    } else {
                        result = "60";
                    }
                }

                if (flag == false) {
                    result = pickByPeriod(n, result, "I60S_PRE", "I60S", "I60S_POST");
                }
                break;

            // The month, week and day branches test only isForward, so type 1 gets the same codes
            // as any type other than 2; for example (1, "1D", false, "") yields "I100S".
            case "1M":
                if (isForward == true) {
                    if (flag == true) {
                        result = "105";
                    } else {
                        result = "I102NS";
                    }
                } else {
                    if (flag == true) {
                        result = "102";
                    } else {
                        result = "I102S";
                    }
                }

                if (flag == false) {
                    result = pickByPeriod(n, result, "I102S_PRE", "I102S", "I102S_POST");
                }
                break;

            case "1W":
                if (isForward == true) {
                    if (flag == true) {
                        result = "104";
                    } else {
                        result = "I101NS";
                    }
                } else {

                    if (flag == true) {
                        result = "101";
                    } else {
                        result = "I101S";
                    }
                }

                if (flag == false) {
                    result = pickByPeriod(n, result, "I101S_PRE", "I101S", "I101S_POST");
                }
                break;

            case "1D":
                if (isForward == true) {
                    if (flag == true) {
                        result = "103";
                    } else {
                        result = "I100NS";
                    }
                } else {
                    if (flag == true) {
                        result = "100";
                    } else {
                        result = "I100S";
                    }
                }

                if (flag == false) {
                    result = pickByPeriod(n, result, "I100S_PRE", "I100S", "I100S_POST");
                }
                break;
            default:
                result = interval;
        }

        return result;
    }

    /**
     * Matches period exactly and case-sensitively. Any other non-null value returns defaultCode,
     * and null throws NullPointerException.
     */
    public static String pickByPeriod(
            String period, String defaultCode, String preCode, String coreCode, String postCode) {
        String result = defaultCode;
        switch (period) {
            case "pre":
                result = preCode;
                break;
            case "core":
                result = coreCode;
                break;
            case "post":
                result = postCode;
                break;
        }
        return result;
    }

    public static String toStreamType(String channelKey) {
        // A null key becomes empty text, and matching ignores case, so "Snap" yields "SNAP". Null,
        // empty or unknown keys all yield "STREAM_SNAP".
        String result = (channelKey == null ? "" : channelKey).toLowerCase();
        switch (result) {
            case "snap":
                result = "SNAP";
                break;
            case "stream":
                result = "STREAM";
                break;
            default:
                result = "STREAM_SNAP";
                break;
        }

        return result;
    }

    /** Whether two times (ms) fall in the same week of the market's time zone. */
    public static boolean isSameWeek(Long first, long second, Market market) {
        // first is a Long unboxed for marketCalendar, so a null first throws NullPointerException.
        Calendar a = marketCalendar(first, market);
        Calendar b = marketCalendar(second, market);
        // Week-year is compared instead of YEAR, so a late-December day counted in week 1 still
        // matches early January. The day a week starts on follows the default locale used by
        // Calendar.getInstance.
        return a.getWeekYear() == b.getWeekYear()
                && a.get(Calendar.WEEK_OF_YEAR) == b.get(Calendar.WEEK_OF_YEAR);
    }

    /** Whether two times (ms) fall in the same month of the market's time zone. */
    public static boolean isSameMonth(Long first, long second, Market market) {
        Calendar a = marketCalendar(first, market);
        Calendar b = marketCalendar(second, market);
        // Both fields are read in the market zone, so the same pair of instants can give different
        // answers for New York and Hong Kong.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /** US sessions keep New York time, the others Hong Kong time. */
    private static Calendar marketCalendar(long time, Market market) {
        // String.valueOf turns a null market into "null", which selects Hong Kong.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(
                String.valueOf(market).startsWith("US") ? "America/New_York" : "Asia/Hong_Kong"));
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
