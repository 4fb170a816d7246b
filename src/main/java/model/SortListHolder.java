package model;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.Arrays;

import app.parser.ResultCallback;

/**
 * The sort lists saved on this device (e.g. "us_etf_sort"), used before the server's list of this
 * run arrives.
 */
public class SortListHolder {

    /** True when the saved "us_etf_sort" list names the code. */
    public static boolean isInSortList(String code) {
        String saved = AppInitializer.getStoredValue("us_etf_sort");
        return !TextUtils.isEmpty(saved) && Arrays.asList(saved.split("[,|]")).contains(code);
    }

    /** Parses the saved list of the key into DataLoadScreen again. */
    public static void loadSortList(String key) {
        String saved = AppInitializer.getStoredValue(key);
        ResultCallback parser = (ResultCallback) DataLoadScreen.getWatchMap().get(key);
        if (!TextUtils.isEmpty(saved) && parser != null) {
            parser.parse(key, "108", saved);
        }
    }
}
