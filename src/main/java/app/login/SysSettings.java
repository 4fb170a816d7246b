/*
 * Keeps server system settings in a static map keyed by SettingKey, and getSetting falls back to
 * the key's default when a value is absent or empty. requestSettings and
 * requestSettingsWithCallback post a GET for the given keys, or for every known code when none are
 * given. parseSettingsResponse merges a reply whose returnCode is "0" into the cache and writes it
 * to the "SysSettings" SharedPreferences file. Whatever the reply, it then reapplies the session
 * timeout from APP_TIMEOUT. loadCachedSettings merges the persisted values back into the cache.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.AppConfig;
import app.search.StockSuggestAdapter;
import app.trade.MarketConstants;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class SysSettings {
    /**
     * Built once at class load; each request replaces any "[DOMAIN]" in it with AppConfig.domain
     * at call time.
     */
    private static final String settingsUrl = "https://" + MarketConstants.serverHost + "/i/sysSettings";
    /**
     * Raw map from SettingKey to String. When it is empty, mergeSettings replaces it with the
     * caller's own map, which from then on is the cache.
     */
    private static Map cachedSettings = new HashMap();

    /**
     * Null and "" both fall back to the default; for example, with APP_TIMEOUT missing or empty
     * this returns "30".
     */
    public static String getSetting(SettingKey setting) {

        if (SysSettings.cachedSettings.get(setting) == null) {
            return setting.getDefaultValue();
        } else if (SysSettings.cachedSettings.get(setting) != null && ((String) (SysSettings.cachedSettings.get(setting))).equals("")) {
            return setting.getDefaultValue();
        } else {
            return (String) SysSettings.cachedSettings.get(setting);
        }
    }

    private static void parseSettingsResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            Map settings = new HashMap();
            if (json.getString("returnCode").equals("0")) {
                JSONObject settingList = json.getJSONObject("settingList");
                Iterator<String> keys = settingList.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Codes with no SettingKey map to Undefined, so several unknown codes fold
                    // onto one entry and the last one read wins.
                    settings.put(SettingKey.fromCode(key), settingList.get(key).toString());
                }
                SysSettings.mergeSettings(settings);
                SysSettings.saveSettings();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Runs after a parse failure or a non-zero returnCode too, so the timeout then comes
            // from the existing cache or the default.
            SysSettings.applyTimeoutSettings();
        }
    }

    /**
     * An empty cache adopts the incoming map as is, null values included. Otherwise each value,
     * with null read as "", overwrites the cached one only if it differs. Keys absent from the
     * incoming map keep their cached values.
     */
    public static void mergeSettings(Map settings) {
        if (SysSettings.cachedSettings.size() == 0) {
            SysSettings.cachedSettings = settings;
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) settings.entrySet()) {
            String value;
            String cacheValue = "";
            if (entry.getValue() == null) {
                value = "";
            } else {
                value = (String) entry.getValue();
            }
            if (SysSettings.cachedSettings.get(entry.getKey()) != null) {
                cacheValue = (String) SysSettings.cachedSettings.get(entry.getKey());
            }
            if (!value.equals(cacheValue)) {
                SysSettings.cachedSettings.put((SettingKey) entry.getKey(), value);
            }
        }
    }

    public static void loadCachedSettings() {
        SharedPreferences pref = AppBridge.getAppContext().getSharedPreferences("SysSettings", Context.MODE_PRIVATE);

        // Each stored entry is read back as a String, and codes that no SettingKey matches become
        // Undefined.
        if (pref.getAll().size() > 0) {
            Map settings = new HashMap();

            for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
                settings.put(SettingKey.fromCode(entry.getKey()), (String) entry.getValue());
            }

            SysSettings.mergeSettings(settings);
        }
    }

    public static void requestSettings(Map aSettings) {

        String url = settingsUrl.replace("[DOMAIN]", AppConfig.domain);
        List list = new ArrayList();
        Map settingList = new HashMap();

        // A null map asks for every known code with an empty value; getAllCodes leaves out
        // Undefined.
        if (aSettings == null) {
            for (String code : (List<String>) SettingKey.getAllCodes()) {
                QuotedPair pair = new QuotedPair(code, "");
                settingList.put(pair.getQuotedKey(), pair.getQuotedValue());
            }
            aSettings = settingList;
        }

        list.add(aSettings);

        // The body text comes from List.toString of the map. One entry "P-TS-80" → "" prints as
        // [{"P-TS-80"=""}], which the replaces turn into {"P-TS-80":""}. Any '=', '[' or ']'
        // inside a key or value is rewritten the same way.
        String body = "action=GET&settingList=" + list.toString().replace("=", ":").replace("[", "").replace("]", "");

        AppLog.info("SysSettings", "sendSysSettings: " + url + "|" + body);
        // A blocking network call. Exceptions from it reach the caller, unlike in
        // requestSettingsWithCallback.
        String resp = StockSuggestAdapter.postRequest(url, body);
        AppLog.info("SysSettings", "receiveSysSettings: " + resp);

        SysSettings.parseSettingsResponse(resp);
    }

    /**
     * Sends the same request as requestSettings, but logs any Throwable instead of throwing it. A
     * non-null runnable then runs on the calling thread, whether or not the request succeeded.
     */
    static void requestSettingsWithCallback(Map map, Runnable runnable) {

        String url = settingsUrl.replace("[DOMAIN]", AppConfig.domain);

        List list = new ArrayList();
        Map settingList = new HashMap();

        if (map == null) {
            for (String s : (List<String>) SettingKey.getAllCodes()) {
                QuotedPair qp = new QuotedPair(s, "");
                settingList.put(qp.getQuotedKey(), qp.getQuotedValue());
            }
            map = settingList;
        }

        list.add(map);

        String body = "action=GET&settingList=" + list.toString().replace("=", ":").replace("[", "").replace("]", "");
        AppLog.info("SysSettings", "sendSysSettings: " + url + "|" + body);
        try {
            String resp = StockSuggestAdapter.postRequest(url, body);
            AppLog.info("SysSettings", "receiveSysSettings: " + resp);
            parseSettingsResponse(resp);
        } catch (Throwable t) {
            AppLog.info("SysSettings", "requestSettings error: " + t);
        } finally {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Writes each cached entry under its code, with one apply per key. The Undefined entry is
     * saved under "Undefined", and fromCode maps it back to Undefined on load.
     */
    private static void saveSettings() {
        SharedPreferences pref = AppBridge.getAppContext().getSharedPreferences("SysSettings", Context.MODE_PRIVATE);
        List list = new ArrayList(SysSettings.cachedSettings.keySet());

        for (int i = 0; i < list.size(); ++i) {
            SettingKey settingKey = (SettingKey) list.get(i);
            String key = settingKey.getCode();
            String value = (String) SysSettings.cachedSettings.get(list.get(i));

            pref.edit().putString(key, value).apply();
        }
    }

    private static void applyTimeoutSettings() {
        // parseInt throws NumberFormatException if the APP_TIMEOUT value is not an integer.
        AppBridge.setSessionTimeout(Integer.parseInt(SysSettings.getSetting(SysSettings.SettingKey.APP_TIMEOUT)));
        AppBridge.clearCachedData();
    }

    public enum SettingKey {
        /**
         * Each constant pairs a server code with the default that getSetting returns when the
         * cache holds nothing usable.
         */
        ShowCost("P-TS-80", "N"), APP_TIMEOUT("P-TS-81", "30"), GOOD_TILL_DATE("C-TS-1083", "1"), SUPPORT_ALGO_ORDER_TYPE("C-TS-1086", ""), HISTORY_RETENTION_PERIOD("P-TS-83", "14"), HISTORY_SEARCHABLE_PERIOD("P-TS-84", "1"), OFTP_URL("P-TS-112", ""), PASSWORD_MIN_LENGTH("P-TS-11", "8"), PASSWORD_COMPLEXITY("P-TS-75", "LUNS"), SUPPORT_PARTIAL_FILL("P-TS-120", "N"), Undefined("Undefined", "N");

        private static final Map byCode;

        private String code;
        private String defaultValue;

        static {
            byCode = new HashMap();
            SettingKey[] arr = SettingKey.values();

            for (SettingKey setting : arr) {
                byCode.put(setting.getCode(), setting);
            }

            // Removing Undefined from the lookup makes fromCode treat "Undefined" like any unknown
            // code, and keeps it out of getAllCodes, so it is never requested.
            byCode.remove("Undefined");
        }

        SettingKey(String aCode, String aDefaultValue) {
            this.code = aCode;
            this.defaultValue = aDefaultValue;
        }

        /**
         * Returns a new list, in HashMap order, of every code except Undefined.
         */
        public static List getAllCodes() {
            return new ArrayList(SysSettings.SettingKey.byCode.keySet());
        }

        public static SettingKey fromCode(String aCode) {
            Map codes = SysSettings.SettingKey.byCode;

            if (!codes.containsKey(aCode)) {
                return SysSettings.SettingKey.Undefined;
            }

            return (SysSettings.SettingKey) codes.get(aCode);
        }

        public String getCode() {
            return this.code;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

    }
}
