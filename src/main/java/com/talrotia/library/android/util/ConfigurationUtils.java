/*
 * Holds process-wide static quote settings and feature switches, and derives per-market quote
 * modes from them. refreshQuoteTypes overwrites the quote type and flag fields from
 * FeatureFlags.isRealtimeQuoteMode(), and the predicates below read those fields, so their answers
 * reflect the last refresh. getTradeShQuoteType combines tradeQuoteEnabled, the HK and CN types
 * and FeatureFlags.bmpQuoteEnabled into one code, which the isTradeSHQuoteType predicates compare.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

import app.res.FeatureFlags;

public class ConfigurationUtils {
    private static boolean ssoEnabled;
    private static boolean trialEnabled;
    public static boolean tradeDataEnabled = true;
    public static boolean marketDataEnabled = true;
    public static boolean newsDataEnabled = true;
    /**
     * Package-private, so code in this package can assign these directly as well as through
     * refreshQuoteTypes.
     */
    static int hkQuoteType, cnQuoteType, shQuoteType, szQuoteType; // cn/sh/sz: 0-none,1-rt,2-hybrid,3-mixed
    static int shQuoteMode = 1, fallbackFlag, hkRealtimeFlag, tradeQuoteMode;
    private static int comScoreMode;
    private static boolean defaultEnabled = true, hkDelayedEnabled, hkIndexEnabled, secureEnabled, cnEnabled;
    private static boolean tradeQuoteEnabled, tradeStreamingSupported;

    public static int getTradeQuoteMode() {
        return tradeQuoteMode;
    }

    public static int getShQuoteMode() {
        return shQuoteMode;
    }

    public static int getHkRealtimeFlag() {
        return hkRealtimeFlag;
    }

    /**
     * The streaming check wins over the BMP check. For example, with tradeQuoteEnabled true,
     * hkQuoteType 3 and cnQuoteType 2, the result is 2 whatever bmpQuoteEnabled holds. Without
     * tradeQuoteEnabled the result is always 0.
     */
    public static int getTradeShQuoteType() {
        //streaming
        if (tradeQuoteEnabled) {
            if (ConfigurationUtils.isHkQuoteTypeSs() && ConfigurationUtils.isCnQuoteTypeHybrid()) {
                return 2;
            } else if (FeatureFlags.bmpQuoteEnabled && tradeStreamingSupported) { //bmp
                return 1;
            }
        }
        //not using trade quote
        return 0;
    }

    /**
     * The fields are recomputed only here, so a change to FeatureFlags shows in the getters only
     * after this is called again. szQuoteType is left as it was.
     */
    public static void refreshQuoteTypes() {
        if (FeatureFlags.isRealtimeQuoteMode()) {
            hkQuoteType = 2;
            cnQuoteType = 1;
            shQuoteType = 1;
            fallbackFlag = 0;
            hkRealtimeFlag = 1;
            tradeQuoteMode = 2;
            comScoreMode = 0;
            shQuoteMode = 0;
        } else {
            hkQuoteType = 0;
            cnQuoteType = 0;
            shQuoteType = 0;
            // Example: with defaultEnabled at its initial true, fallbackFlag becomes 0.
            fallbackFlag = !isDefaultEnabled() ? 1 : 0;
            hkRealtimeFlag = (cnEnabled ? 1 : 0);
            tradeQuoteMode = 0;
            comScoreMode = 1;
            shQuoteMode = 1;
        }
    }

    /**
     * True after a non-realtime refresh, because both types become 0. A realtime refresh sets both
     * to 1, which makes this false.
     */
    public static boolean isDefaultQuoteMode() {
        return isCnQuoteTypeNone() && isShQuoteTypeNone();
    }

    public static boolean isHkQuoteTypeHybrid() {
        return hkQuoteType == 2;
    }

    public static boolean isTrialEnabled() {
        return trialEnabled;
    }

    public static boolean isSsoEnabled() {
        return ssoEnabled;
    }

    /**
     * Keep stops code shrinking from removing or renaming these methods. The test is inverted
     * here: comScoreMode 0, which a realtime refresh sets, means on.
     */
    @Keep
    public static boolean isComScoreModeOn() {
        return comScoreMode == 0;
    }

    @Keep
    public static boolean isHkQuoteTypeDL() {
        return hkQuoteType == 0;
    }

    @Keep
    public static boolean isHkQuoteTypeRT() {
        return hkQuoteType == 1;
    }

    /**
     * Type 3 is the HK value that getTradeShQuoteType needs to report streaming.
     */
    @Keep
    public static boolean isHkQuoteTypeSs() {
        return hkQuoteType == 3;
    }

    @Keep
    public static boolean isTradeSHQuoteTypeBMP() {
        return getTradeShQuoteType() == 1;
    }

    @Keep
    public static boolean isTradeSHQuoteTypeNone() {
        return getTradeShQuoteType() == 0;
    }

    @Keep
    public static boolean isTradeSHQuoteTypeStreaming() {
        return getTradeShQuoteType() == 2;
    }

    public static boolean isSecureEnabled() {
        return secureEnabled;
    }

    public static boolean isCnQuoteTypeRt() {
        return cnQuoteType == 1;
    }

    public static boolean isCnQuoteTypeMixed() {
        return cnQuoteType == 3;
    }

    public static boolean isCnQuoteTypeNone() {
        return cnQuoteType == 0;
    }

    public static boolean isCnQuoteTypeHybrid() {
        return cnQuoteType == 2;
    }

    public static boolean isHkIndexEnabled() {
        return hkIndexEnabled;
    }

    public static boolean isHkDelayedEnabled() {
        return hkDelayedEnabled;
    }

    public static boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    public static boolean isShQuoteTypeRt() {
        return shQuoteType == 1;
    }

    public static boolean isShQuoteTypeMixed() {
        return shQuoteType == 3;
    }

    public static boolean isShQuoteTypeNone() {
        return shQuoteType == 0;
    }

    public static boolean isShQuoteTypeHybrid() {
        return shQuoteType == 2;
    }

    /**
     * szQuoteType starts at 0, so both sz predicates return false until other code in this package
     * assigns it.
     */
    public static boolean isSzQuoteTypeRt() {
        return szQuoteType == 1;
    }

    public static boolean isSzQuoteTypeHybrid() {
        return szQuoteType == 2;
    }
}
