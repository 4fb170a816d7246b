package com.talrotia.library.android.util;

/**
 * Small text helpers of the HK order ticket's auction and volatility-control panels.
 */
public abstract class AppUtil {

    /** The quote source of the login ("0" for delayed quotes). */
    public static String getQuoteSource() {
        return AppStateHelper.getQuoteSource();
    }

    /** "low - high". */
    public static String joinNamesDashed(String first, String second) {
        return first + " - " + second;
    }
}
