/*
 * Packs list-request arguments into a parameter map and keeps a static cache of DeviceInfo records
 * read from the api_models raw resource. getApiModel fills the cache on first use by calling
 * loadApiModels. That method copies six string fields from each top-level JSON object into a
 * DeviceInfo stored under that object's key.
 */
package quote.core;

import android.text.TextUtils;

import com.ettrade.ssplus.android.ffgwm.R;
import app.ui.AppLog;
import com.talrotia.library.android.util.AppStateHelper;
import config.DeviceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class ApiModelRegistry {
    private static Map apiModelCache = new HashMap();

    /**
     * The map keys don't follow the parameter names: request goes to "sort", string to "from" and
     * code to "size". "filters" is added only for a non-null text, while "customCodes" is stored
     * even when it is null.
     */
    public static Map buildRequestParams(int reqId, String marketType, List fieldUniKeys, String request, int string, int code, String text, String customCode) {
        Map map = new HashMap<>();
        map.put("reqID", reqId);
        map.put("category", marketType);
        map.put("sortFieldID", fieldUniKeys);
        map.put("sort", request);
        map.put("from", string);
        map.put("size", code);
        if (text != null) map.put("filters", text);
        map.put("customCodes", customCode);
        return map;
    }

    public static DeviceInfo getApiModel(String key) {
        // A null or empty key returns null without loading anything.
        if (TextUtils.isEmpty(key)) return null;
        // If loading yields no entries, the cache stays empty, so every later lookup parses the
        // resource again.
        if (apiModelCache.isEmpty()) {
            loadApiModels();
        }
        return (DeviceInfo) apiModelCache.get(key);
    }

    public static void loadApiModels() {
        String apiJsonString = AppStateHelper.readRawText(R.raw.api_models);
        AppLog.debug("alex", "apiJsonString=" + apiJsonString);
        if (!TextUtils.isEmpty(apiJsonString)) {
            try {
                JSONObject rootJson = new JSONObject(apiJsonString);
                Iterator keys = rootJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Entries whose value is not a JSON object are skipped, and optString gives ""
                    // for missing fields.
                    JSONObject apiJsonObject = rootJson.optJSONObject(key);
                    if (apiJsonObject != null) {
                        DeviceInfo apiModel = new DeviceInfo();
                        apiModel.category = apiJsonObject.optString("type");
                        apiModel.market = apiJsonObject.optString("market");
                        apiModel.method = apiJsonObject.optString("domain");
                        apiModel.endpoint = apiJsonObject.optString("path");
                        apiModel.fields = apiJsonObject.optString("fieldIds");
                        apiModel.url = apiJsonObject.optString("url");
                        apiModelCache.put(key, apiModel);
                    }
                }
                AppLog.debug("alex", "mqSnapshotApiModelData=" + apiModelCache.keySet());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
