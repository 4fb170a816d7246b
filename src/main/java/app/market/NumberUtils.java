/*
 * Static numeric and string-list helpers: price rounding, volume text checks, and binary search
 * and insertion over lists kept in String order.
 */
package app.market;

import java.util.ArrayList;
import java.util.Locale;

public abstract class NumberUtils {
    /**
     * Zero and exactly 1.0 are returned unchanged. Anything else is formatted to two decimals,
     * where "0.00" is raised to 0.01 and "1.00" is lowered to 0.99. So 0.004 gives 0.01, 0.996
     * gives 0.99 and 2.5 gives 2.5.
     */
    public static double roundPrice(double price) {
        if (price != 0.0d) {
            return price != 1.0d
                    ? Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(price)).equals("0.00")
                    ? "0.01" : String.format(Locale.US, "%.2f", Double.valueOf(price)).equals("1.00") ? "0.99"
                            : String.format(Locale.US, "%.2f", Double.valueOf(price)))
                    : 1.0d;
        }
        return 0.0d;
    }

    /**
     * Returns nothing and throws NumberFormatException on bad input. For example "1.5K" checks
     * "1.5", "12" checks the whole text, and a bare "K" passes.
     */
    public static void validateVolume(String rawVolume) {
        if (rawVolume == null || rawVolume.trim().length() <= 0) return;

        String volume = rawVolume.trim();
        int len = volume.length();

        String number = volume.substring(0, len - 1);
        // The prefix before the last character is parsed when it is longer than one
        // character, or when it is non-empty and followed by a K or M suffix.
        if (number.length() > 1 || (number.length() > 0 && "KkMm".indexOf(volume.charAt(len - 1)) >= 0)) {
            Double.parseDouble(number);
        }

        String suffix = String.valueOf(volume.charAt(len - 1));

        if (suffix.equals("M") || suffix.equals("m")
                || suffix.equals("K") || suffix.equals("k")) {
            // not need to check
        } else {
            Double.parseDouble(volume);
        }
    }

    /**
     * The list must already be sorted by the String form of its elements. Returns a matching index
     * or -1; with several equal entries it may return any one of them.
     */
    public static int indexOfSorted(ArrayList list, String target) {
        int low = 0;
        int high = list.size();
        while (low < high) {
            int mid = low + ((high - low) / 2);
            int cmp = String.valueOf(list.get(mid)).compareTo(target);
            if (cmp == 0) {
                return mid;
            } else if (cmp < 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return -1;
    }

    /**
     * Inserts at the first position whose element is not less than target, so [a, c] with b
     * becomes [a, b, c], and duplicates go before their equals.
     */
    public static void insertSorted(ArrayList list, String target) {
        int low = 0;
        int high = list.size();
        int mid = high / 2;
        while(high > low) {
            if( String.valueOf(list.get(mid)).compareTo(target) >= 0) {
                high = mid;
            } else {
                low = mid + 1;
            }
            mid = (low + high)/2;
        }
        list.add(mid, target);
    }
}
