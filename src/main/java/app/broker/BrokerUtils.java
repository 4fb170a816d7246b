/*
 * Holds the broker module's shared static state (current stock code, selected broker code, saved
 * footer code) and builds the data URL from it.
 */
package app.broker;

import app.res.StringRes;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * Utility functions for broker modules.
 */
public abstract class BrokerUtils {

    private static String savedCode;
    static String stockCode = "1";
    static String brokerCode = "1940";

    /**
     * Pads ${code} with leading zeros to a length of 4.
     */
    public static String formatCode(String code) {
        // Non-numeric input makes parseInt throw; the stack trace is printed and the input comes
        // back unchanged. Longer numbers are not cut, so "12345" stays "12345".
        try {
            code = String.format("%04d", Integer.parseInt(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getSavedCode() {
        return savedCode;
    }

    public static void setSavedCode(String savedCode) {
        BrokerUtils.savedCode = savedCode;
    }

    public static String buildUrl(boolean isBrokerTab, String brokerType) {
        // isBrokerTab decides whether brokerCode or stockCode fills the code parameter; the rest
        // of the query is the same.
        if (isBrokerTab) {
            return AppStateHelper.getString(StringRes.brokerDataUrl) + "?" + "code=" + brokerCode + "&brokerType=" + brokerType + "&uid=" + AppStateHelper.userId + "&token=" + AppStateHelper.getDefaultQuoteCode();
        } else {
            return AppStateHelper.getString(StringRes.brokerDataUrl) + "?" + "code=" + BrokerUtils.stockCode + "&brokerType=" + brokerType + "&uid=" + AppStateHelper.userId + "&token=" + AppStateHelper.getDefaultQuoteCode();
        }
    }

}
