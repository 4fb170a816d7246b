/*
 * Shortens volumes and money amounts into short strings for narrow display. The long-valued
 * methods pick a unit band by fixed thresholds and round half up inside that band by checking the
 * next lower digit. The String variants check for blank text, validate with isInteger and then
 * delegate. They return "" for blank or non-integer text, and formatVolumeText also returns ""
 * when the number is out of long range. Values of zero or below format to "".
 */
package app.quote.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats volume and amount numbers into short unit strings.
 */
public abstract class NumberFormatter {

    /**
     * @return volume formatted with an H or K unit
     */
    public static String formatVolume(long ui32VolumeVal) {
        String cWorkingVal = "";
        if (ui32VolumeVal > 0) {
            // 1 to 999 is right-aligned to width 3, so 42 gives " 42".
            if (ui32VolumeVal <= 999)
            {
                cWorkingVal = String.format("%3d", ui32VolumeVal);
            } else if (ui32VolumeVal <= 9949) // hundreds
            {
                // Rounds to the nearest hundred: 1250 gives 12 with remainder 50, so "13H". The
                // band ends at 9949, which gives "99H", so this branch never produces 100H.
                if (ui32VolumeVal % 100 > 49) {
                    cWorkingVal = String.format("%2dH", (ui32VolumeVal / 100) + 1);
                } else {
                    cWorkingVal = String.format("%2dH", (ui32VolumeVal / 100));
                }
            } else if (ui32VolumeVal <= 99499) // thousands
            {
                // 9950 gives 9 with remainder 950, so "10K". At the top of the band, 99499 gives
                // 99 with remainder 499, so "99K".
                if (ui32VolumeVal % 1000 > 499) {
                    cWorkingVal = String.format("%2dK", (ui32VolumeVal / 1000) + 1);
                } else {
                    cWorkingVal = String.format("%2dK", (ui32VolumeVal / 1000));
                }
            } else
            {
                // This covers every value from 99500 up.
                cWorkingVal = ">9K";
            }
        }
        return cWorkingVal;
    }

    /**
     * @return volume text formatted by formatVolume, or "" if not an integer
     */
    public static String formatVolumeText(final String dwVolumeVal) {
        String cWorkingStr = dwVolumeVal.trim();
        String cRtnStr = "";
        if (!cWorkingStr.equals("")) {
            // isInteger tests the untrimmed text, so " 12" passes the blank check but fails here
            // and returns "".
            if (isInteger(dwVolumeVal)) {
                try {
                    cRtnStr = formatVolume(Long.parseLong(dwVolumeVal));
                } catch (NumberFormatException e) {
                    cRtnStr = "";
                }
            }
        }
        return cRtnStr;
    }

    public static String formatAmount(final long dwAmountVal) {
        String cRtnStr = "";

        // Each band divides by its unit and then compares the digit one place lower (value / (unit
        // / 10) minus 10 × quotient) with 5 to round half up. For example, 12,345,678,901 gives 12
        // billions with a next digit of 3, so "12B".
        if (dwAmountVal > 9949999999l) // 10B and more
        {
            long tmp = (long) (double) (dwAmountVal / 1000000000l);
            if ((long) (double) (dwAmountVal / 100000000l) - 10l * tmp >= 5l) {
                tmp += 1;
            }
            cRtnStr = String.format("%1dB", tmp);
        } else if (dwAmountVal > 999499999l) // 1.0B - 9.9B
        {
            // tmp counts tenths of a billion: 1,234,567,890 gives 12, the next digit is 3, and the
            // result is "1.2B". At the lower edge, 999,500,000 gives 9 with a next digit of 9,
            // which rounds to 10 and prints "1.0B".
            long tmp = (long) (double) (dwAmountVal / 100000000l);
            if ((long) (double) (dwAmountVal / 10000000l) - 10l * tmp >= 5l) {
                tmp += 1;
            }
            cRtnStr = String.format("%1d.%01dB", tmp / 10, tmp % 10);
        } else if (dwAmountVal > 9949999l) // 10M - 999M
        {
            // The lower edge 9,950,000 gives 9 with a next digit of 9, which rounds to 10 and
            // prints " 10M" at width 3.
            long tmp = (long) (double) (dwAmountVal / 1000000l);
            if ((long) (double) (dwAmountVal / 100000l) - 10l * tmp >= 5l) {
                tmp += 1;
            }
            cRtnStr = String.format("%3dM", tmp
            );
        } else if (dwAmountVal > 999499l) // 1.0M - 9.9M
        {
            // 1,234,567 gives 12 tenths of a million with a next digit of 3, so "1.2M". The lower
            // edge 999,500 rounds up to "1.0M".
            long tmp = (long) (double) (dwAmountVal / 100000l);
            if ((long) (double) (dwAmountVal / 10000l) - 10l * tmp >= 5l) {
                tmp += 1;
            }
            cRtnStr = String.format("%1d.%01dM", tmp / 10, tmp % 10);
        } else if (dwAmountVal > 9999l) // thousands
        {
            // 10,000 gives "10K"; the upper edge 999,499 gives 999 with a next digit of 4, so
            // "999K".
            long tmp = (long) (double) (dwAmountVal / 1000l);
            if ((long) (double) (dwAmountVal / 100l) - 10l * tmp >= 5l) {
                tmp += 1;
            }
            cRtnStr = String.format("%1dK", tmp
            );
        } else if (dwAmountVal > 0) // 1-9999
        {
            // Values 1 to 9999 fit in a short, so the cast keeps the value.
            cRtnStr = String.format("%1d", (short) dwAmountVal);
        }
        return cRtnStr;
    }

    /**
     * @return amount text formatted by formatAmount, or "" if not an integer
     */
    public static String formatAmountText(final String dwAmountVal) {
        String cWorkingStr = dwAmountVal.trim();
        String cRtnStr = "";
        if (!cWorkingStr.equals("")) {
            if (isInteger(dwAmountVal)) {
                try {
                    // Unlike formatVolumeText, a parse failure here leaves cRtnStr as "" without
                    // setting it again.
                    cRtnStr = formatAmount(Long.parseLong(dwAmountVal));
                } catch (NumberFormatException e) {
                }
            }
        }
        return cRtnStr;
    }

    /**
     * Matches the whole string: an optional leading minus and then one or more digits. A plus
     * sign, spaces and a decimal point all fail. The pattern is compiled again on every call.
     */
    public static boolean isInteger(String s) {
        Pattern p = Pattern.compile("[-]?[0-9]+");
        Matcher m = p.matcher(s);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

}
