/*
 * Compares doubles, longs, ints, codes and names so that values without a null sort in the
 * direction set by setAsc. In every method a value that is present comes before a missing one,
 * whatever the direction; only the order of two present values is flipped. Call setAsc first:
 * sortOrder starts at 0, so until then any two present values compare as equal.
 */
package com.talrotia.library.external.utils;

import androidx.annotation.Keep;

public class AbstractComparator {
    boolean ascending;
    /**
     * -1 for ascending and 1 for descending; a compare method returns its negation when first is
     * larger.
     */
    public int sortOrder;

    @Keep
    public int compareDouble(Double first, Double second) {
        if (first != null && second != null) {
            double diff = first - second;
            // Ascending (sortOrder -1) with first 5.0 and second 3.0 gives diff 2.0 and returns 1,
            // so 5.0 sorts after 3.0.
            return diff > 0.0 ? -this.sortOrder : (diff < 0.0 ? this.sortOrder : 0);
        } else if (first != null) {
            return -1;
        } else {
            return second != null ? 1 : 0;
        }
    }

    @Keep
    public int compareLong(Long first, Long second) {
        if (first != null && second != null) {
            long diff = first - second;
            return diff > 0L ? -this.sortOrder : (diff < 0L ? this.sortOrder : 0);
        } else if (first != null) {
            return -1;
        } else {
            return second != null ? 1 : 0;
        }
    }

    @Keep
    public int compareInt(Integer first, Integer second) {
        if (first != null && second != null) {
            int diff = first - second;
            return diff > 0 ? -this.sortOrder : (diff < 0 ? this.sortOrder : 0);
        } else if (first != null) {
            return -1;
        } else {
            return second != null ? 1 : 0;
        }
    }

    @Keep
    public int compareCode(String first, String second) {
        if (first != null && second != null) {
            try {
                // Ascending with "10" and "9" gives (10-9)*1 = 1, so 9 sorts before 10, unlike
                // string order.
                return (Integer.parseInt(first) - Integer.parseInt(second)) * -this.sortOrder;
            } catch (NumberFormatException e) {
                // non-numeric codes fall back to string order
                return first.compareTo(second) * -this.sortOrder;
            }
        } else if (first != null) {
            return -1;
        } else {
            return second != null ? 1 : 0;
        }
    }

    @Keep
    public int compareName(String first, String second) {
        // Empty names count as missing, so they sort after every non-empty name.
        if ((first != null) && !first.equals("") && (second != null) && !second.equals("")) {
            return first.compareTo(second) * -this.sortOrder;
        } else if ((first != null) && !first.equals("")) {
            return -1;
        } else {
            return ((second != null) && !second.equals("")) ? 1 : 0;
        }
    }

    @Keep
    public void setAsc(boolean ascending) {
        this.ascending = ascending;
        if (this.ascending) {
            this.sortOrder = -1;
        } else {
            this.sortOrder = 1;
        }
    }
}
