/*
 * Sorts strings by the collation rules of traditional Chinese, simplified Chinese or English,
 * chosen by an int code (0, 1, or any other value). sortStrings turns each string into a
 * CollationKey from the current collator, sorts the keys and reads back their source strings.
 * compare gives the same ordering for pairs of CollationKeys by comparing their source strings
 * again.
 */
package app.quote.util;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class LocaleCollator
        implements Comparator {

    /**
     * setLocale replaces this; sortStrings and compare always use the collator that is current
     * when they run.
     */
    RuleBasedCollator collator;

    public LocaleCollator(int locale) {
        setLocale(locale);
    }

    /**
     * An empty array returns an empty array, and duplicate strings are kept. A null array throws
     * NullPointerException.
     */
    public String[] sortStrings(String sortOn[]) {

        String result[] = new String[sortOn.length];
        int len = sortOn.length;

        CollationKey key[] = new CollationKey[len]; // Set up the collation key

        for (int k = 0; k < len; k++) {
            key[k] = collator.getCollationKey(sortOn[k]); // Generate a collation key for
            // each String
        }
        // CollationKey is Comparable, so this sort uses the keys' own ordering and not the compare
        // method below.
        Arrays.sort(key);// sort

        for (int k = 0; k < len; k++)
            result[k] = key[k].getSourceString();// save the result

        return result;
    }

    public void setLocale(int locale) {
        if (locale == 0)// traditional chinese
            collator = (RuleBasedCollator)
                    Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        else if (locale == 1)// simplified chinese
            collator = (RuleBasedCollator)
                    Collator.getInstance(Locale.SIMPLIFIED_CHINESE);
        else
            // english
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
    }

    @Override
    public int compare(Object a,
                       Object b) {

        // Only CollationKey arguments are accepted; anything else, including null, throws
        // IllegalArgumentException.
        if ((!(a instanceof CollationKey)) || (!(b instanceof CollationKey))) {
            throw new IllegalArgumentException();
        } else {
            CollationKey ckey = (CollationKey) a;
            CollationKey ckey2 = (CollationKey) b;
            return collator.compare(ckey.getSourceString(), ckey2.getSourceString());
        }
    }
}
