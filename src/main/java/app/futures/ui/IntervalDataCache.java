package app.futures.ui;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.talrotia.library.android.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The futures screens' shared state: the HSI futures market status (quote field 292) and the mode of the
 * futures list it sets, the contract months of each futures symbol, the index codes of each futures type,
 * the exchanges of each country, and whether the interval and info data have loaded.
 */
public final class IntervalDataCache {

    /** Field 292 during the day session. */
    public static final int activeStatus = 1;
    /** Field 292 while the night (after-hours) session trades: the list shows the day and night contract of a row. */
    public static final int modeFull = 2;

    /** The futures list's mode: the last field 292 seen. */
    public static int mode = 0;
    public static volatile boolean intervalReady = false;
    public static volatile boolean infoReady = false;

    private static final Map contractMap = new HashMap();
    private static final Map codeMap = new HashMap();
    private static final Map codeGroups = new HashMap();

    private IntervalDataCache() {
    }

    /**
     * Futures symbol ("HSI", "HS1") to its contract months ("2612"), nearest first: read from the
     * futures contracts of future_json ("HSI.2612") once they are loaded.
     */
    public static Map getContractMap() {
        synchronized (contractMap) {
            if (contractMap.isEmpty()) {
                for (Object o : new java.util.ArrayList(com.talrotia.library.storage.staticdata.DataLoadScreen.getFutureItems())) {
                    String code = ((model.IndexItem) o).getCode();
                    int dot = code == null ? -1 : code.indexOf('.');
                    if (dot > 0) {
                        List months = (List) contractMap.get(code.substring(0, dot));
                        if (months == null) {
                            contractMap.put(code.substring(0, dot), months = new java.util.ArrayList());
                        }
                        months.add(code.substring(dot + 1));
                    }
                }
            }
        }
        return contractMap;
    }

    /** Futures type ("HSI" day, "HS1" night) to the index codes quoted with it. */
    public static Map getCodeMap() {
        return codeMap;
    }

    /** Country to the exchanges whose codes belong to it. */
    public static Map getCodeGroups() {
        return codeGroups;
    }

    /**
     * Field 292 of the first record of a quote response (quote_request_url, the form
     * FuturesIntervalFragment reads it in: a header, the time, the field ids, then one row a
     * code). 0 when it is missing.
     */
    private static int status(List rows) {
        if (rows == null || rows.size() < 4) {
            return 0;
        }
        String[] names = String.valueOf(rows.get(2)).split(",");
        String[] values = StringUtil.splitRow(String.valueOf(rows.get(3)));
        for (int j = 0; j < names.length && j < values.length; j++) {
            if ("292".equals(names[j])) {
                return StringUtil.parseInt(values[j], 0);
            }
        }
        return 0;
    }

    /** The list mode of a quote response: its field 292. */
    public static int computeMode(List rows) {
        return status(rows);
    }

    /** 0 when the response's field 292 is the day session (the day contract applies), else 1. */
    public static int getContractType(List rows) {
        return status(rows) == activeStatus ? 0 : 1;
    }

    /** A time "HH:mm" (or "HHmm") as the number HHMM; 0 when it has no digits. */
    public static int parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String digits = time.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The right margin of the futures side panels, in px (6dp). */
    public static float getMargin() {
        return 6 * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Redraws the screen after the mode changed. */
    public static void refreshView(View view) {
        if (view != null) {
            view.invalidate();
        }
    }

    /** Forgets the status and the loaded flags (a new login or day). */
    public static void clear() {
        mode = 0;
        intervalReady = false;
        infoReady = false;
    }

    /** clear(), and the contract, code and exchange tables too. */
    public static void clearAll() {
        clear();
        contractMap.clear();
        codeMap.clear();
        codeGroups.clear();
    }

    /** Puts the futures symbols that have contract months into symbols (sorted) and returns their display names. */
    public static String[] getContractLabels(List symbols) {
        symbols.clear();
        symbols.addAll(new java.util.TreeSet(getContractMap().keySet()));
        String[] labels = new String[symbols.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = com.talrotia.library.storage.staticdata.DataLoadScreen.getDisplayName((String) symbols.get(i));
        }
        return labels;
    }
}
