/*
 * Orders CodeInfo entries by code and, when codes are equal, by name, both with String.compareTo;
 * compare casts its arguments and delegates to compareByCodeThenName.
 */
package app.core;

import java.util.Comparator;

import model.CodeInfo;

/**
 * Comparator that sorts CodeInfo objects by code, then by name.
 */
public class PairComparator implements Comparator {

    @Override
    public int compare(Object entry1, Object entry2) {
        return compareByCodeThenName((CodeInfo) entry1, (CodeInfo) entry2);
    }

    public int compareByCodeThenName(CodeInfo item1, CodeInfo item2) {
        // A null on either side counts as equal. For example, code "A" with name "Y" against code
        // "A" with name "X" gives a positive result from the names.
        if (item1 == null || item2 == null) {
            return 0;
        }
        if (item1.getCode().equals(item2.getCode())) {
            return item1.getName().compareTo(item2.getName());
        }
        return item1.getCode().compareTo(item2.getCode());
    }
}
