package com.talrotia.library.mq.watchlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The watchlists kept on the device, one per code kind (AppStateHelper.getCodeKind: 0 HK, 1 SH, 2 SZ, 3 US),
 * saved in the preferences "watchlist" as comma-joined codes, and the US watchlist screen's saved settings.
 */
public final class WatchlistHelper {

    public interface OnDeleteListener {
        void delete(String code);
    }

    private static final String PREFS = "watchlist";

    /** Set when a list changed, so the watchlist screens reload. */
    public static boolean listChanged = false;
    /** Direction of the user's own order: "D" as saved, "A" reversed. */
    public static String myOrderDirection = "D";
    public static String lastSortField = "myOrder";
    public static String lastSortOrder = "D";
    /** 0 grid, 1 list, 2 list with charts. */
    public static int viewMode = 0;
    /** The logged-out, empty watchlist shows the login bar. */
    public static boolean showLoginHint = true;
    /** The watchlist import prompt has been shown once. */
    public static boolean promptShown = false;

    private static List<String>[] lists;

    private WatchlistHelper() {
    }

    public static SharedPreferences getPreferences() {
        return AppStateHelper.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    private static synchronized List<String> list(int kind) {
        if (lists == null) {
            lists = new List[4];
            SharedPreferences prefs = getPreferences();
            for (int i = 0; i < lists.length; i++) {
                String saved = prefs.getString("codes_" + i, "");
                lists[i] = new ArrayList<>();
                if (!TextUtils.isEmpty(saved)) {
                    lists[i].addAll(Arrays.asList(saved.split(",")));
                }
            }
            promptShown = prefs.getBoolean("promptShown", false);
        }
        return lists[kind];
    }

    public static List<String> getHkList() {
        return list(0);
    }

    public static List<String> getShList() {
        return list(1);
    }

    public static List<String> getSzList() {
        return list(2);
    }

    public static List<String> getUsList() {
        return list(3);
    }

    /** Adds the code to the list of its kind and saves it; a code of no known kind or already listed is not added. */
    public static synchronized void addCode(String code) {
        int kind = AppStateHelper.getCodeKind(code);
        if (kind < 0 || list(kind).contains(code)) {
            return;
        }
        List<String> codes = new ArrayList<>(list(kind));
        codes.add(code);
        saveCodes(codes, kind);
    }

    /** Replaces the list of the kind and saves it. */
    public static synchronized void saveCodes(List<String> codes, int kind) {
        List<String> copy = new ArrayList<>(codes);
        List<String> current = list(kind);
        current.clear();
        current.addAll(copy);
        getPreferences().edit().putString("codes_" + kind, TextUtils.join(",", copy)).apply();
        listChanged = true;
    }

    /** A US code as shown: without its "US." prefix. */
    public static String getUsDisplayCode(String code) {
        return code != null && code.startsWith("US.") ? code.substring(3) : code;
    }

    /** A listed stock's name arrived or changed: the watchlist screens reload their rows. */
    public static void refreshName(String code) {
        int kind = AppStateHelper.getCodeKind(code);
        if (kind >= 0 && list(kind).contains(code)) {
            listChanged = true;
        }
    }

    /** The quote page moved to another code: the watchlist screens reload their rows. */
    public static void onQuoteCodeChanged() {
        listChanged = true;
    }

    public static void markPromptShown() {
        promptShown = true;
    }

    public static void savePromptState() {
        getPreferences().edit().putBoolean("promptShown", promptShown).apply();
    }

    /** The watchlist rows' font level: 0 normal, 1 large, 2 larger. */
    public static int fontSizeLevel = 0;

    /** A holding's market value: nominal price times quantity (0 where either is missing). */
    public static double calcMarketValue(PorDataStruct item) {
        return StringUtil.parseDouble(item.getNominal(), 0) * StringUtil.parseDouble(item.getQuantity(), 0);
    }

    /** What the holding cost: average cost times quantity. */
    public static double calcTotalCost(String avgCost, String quantity) {
        return StringUtil.parseDouble(avgCost, 0) * StringUtil.parseDouble(quantity, 0);
    }

    /** The gain of value over cost in percent; 0 when there is no cost. */
    public static double calcPercent(double value, double cost) {
        return cost == 0 ? 0 : (value - cost) / cost * 100;
    }

    /** The gain per share: nominal price less average cost. */
    public static double calcPriceDiff(String nominal, String avgCost) {
        return StringUtil.parseDouble(nominal, 0) - StringUtil.parseDouble(avgCost, 0);
    }

    /** Flashes an update mark: it fades out over a second and is then hidden. */
    public static void startFlash(final View view) {
        view.setAlpha(1f);
        view.animate().alpha(0f).setDuration(1000).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        }).start();
    }
}
