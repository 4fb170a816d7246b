/*
 * Holds the news screens' shared static state: parsed author data per language in cacheByLang, the
 * current language's lists in allMap, typeMap and keyList, the bookmark id string, and the font
 * sizes. refreshAuthors passes the trading day to fetchAuthors. fetchAuthors reuses the JSON saved
 * in getPrefs when the saved day matches, and otherwise downloads it. RelatedNewsParser parses the
 * JSON into cacheByLang, and loadCachedData points the three lists at the result. toggleBookmark
 * edits the string that loadBookmarks read, so loadBookmarks is expected to run first.
 * applyFontSizes turns fontSizeIndex and fontSizeLevel into the sizes the getters return.
 */
package app.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.cache.DiskCache;
import compinfo.CompInfoUtil;
import network.ResponseError;
import app.res.DrawableIds;
import app.res.StringRes;
import app.stock2.RelatedNewsParser;
import app.ui.AppBridge;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新聞資訊的Helper
 */
public abstract class NewsHelper {
    /**
     * Set by shareNews from the last shared article and kept only in static memory.
     */
    private static String shareHeadline;
    private static String shareUrl;
    /**
     * Indexes all four size tables in applyFontSizes, so it must stay within 0 to 4 or an
     * ArrayIndexOutOfBoundsException is thrown there.
     */
    public static int fontSizeIndex = 2;//標題、內文的字型等級
    /**
     * In applyFontSizes each step changes scaleFactor by 0.25, and level 2 gives 1.5.
     */
    public static int fontSizeLevel = 2;//等比例縮放字型等級
    /**
     * Read from and written back to the myCollectedNews preferences; toggleBookmark adds new ids
     * at the front and cuts removed ones out.
     */
    private static String collectedIds;//我的收藏的id
    /**
     * Created lazily by getPrefs; it holds the downloaded authors JSON and its trading day, with
     * one pair of keys for each language.
     */
    private static SharedPreferences prefs;
    /**
     * 分享新聞
     */
    static boolean shareNews(Context fragment, View headerView, HashMap map, String sourceName, String articleUrl) {
        // Fails only on a null map or an empty sourceName; otherwise it returns true, even when
        // articleUrl is null and nothing is sent.
        if (map == null || TextUtils.isEmpty(sourceName)) {
            return false;
        }
        // A missing or empty "hl" value falls back to "headline", and if that is missing too the
        // headline is empty.
        shareHeadline = map.get("hl") == null ? "" : map.get("hl").toString();
        if (TextUtils.isEmpty(shareHeadline))
            shareHeadline = map.get("headline") == null ? "" : map.get("headline").toString();
        shareUrl = articleUrl;
        if (shareUrl != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareHeadline + "\n" + shareUrl);
            // Started from AppStateHelper.hostActivity, not from the Context passed in, so that
            // activity must be set; the chooser lets the user pick the target app.
            AppStateHelper.hostActivity.startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
        return true;
    }

    /**
     * fetchAuthors calls this before it saves a newly downloaded response.
     */
    static void closeCache() {
        closeDiskCache();
    }

    /**
     * Points the lists at the current language's parsed maps, or fetches the data when that
     * language has none.
     */
    static void reloadCachedData() {
        loadCachedData();
    }


    /**
     * All four tables are read at the same index in applyFontSizes, so they must keep the same
     * length of five.
     */
    private static int[] headlineSizes = new int[]{14, 16, 20, 24, 28};//不同等級的標題字型大小
    private static int[] subtitleSizes = new int[]{12, 14, 14, 16, 18};//不同等級的副字型大小
    private static int[] dateSizes = new int[]{9, 16, 20, 24, 28};
    private static int[] bodySizes = new int[]{32, 40, 50, 60, 70};

    /**
     * Defaults until applyFontSizes runs: headline, subtitle and date equal index 2 of their
     * tables, while body 40 equals index 1.
     */
    private static int headlineSize = 20; //標題字型大小
    private static int subtitleSize = 14;
    private static int dateSize = 20;
    private static int bodySize = 40;//內文字型大小

    private static float scaleFactor = 1.25f;//字型縮放比例

    /**
     * 廣告的業務邏輯
     */
    public static void insertAds(ArrayList newsJsons) {
        // Returns without change for null input or when AccountState reports state 0.
        if (newsJsons ==null)return;
        if (AccountState.getState() == 0) return;
        int count = 0;
        // The loop is bounded by a copy's size, so ads inserted into newsJsons don't extend it;
        // count moves each insert past the ads already added.
        ArrayList newsJsonsCopy = new ArrayList(newsJsons);
        for (int i = 0; i < newsJsonsCopy.size(); i++) {
            // With items n0 to n4, AD1 goes in at index 2 (after n1) and AD2 at 3 + 1 + 1 = 5
            // (after n3). A list needs at least 2 items for AD1 and at least 4 for AD2.
            if (i == 1) {
                HashMap map = new HashMap();
                map.put("AD", "AD1");
                newsJsons.add(i + 1 + count, map);
                count++;
            }
            if (i == 3) {
                HashMap map = new HashMap();
                map.put("AD", "AD2");
                newsJsons.add(i + 1 + count, map);
                count++;
            }
        }
    }

    /**
     * Treats the authors' lists as one run in the order of authors: count numbers items across all
     * of them, AD1 follows the second item overall and AD2 the fourth. Each list in authorMap is
     * then replaced by a copy that holds the ads. For example, authors [a,b] and [c,d] become
     * [a,b,AD1] and [c,d,AD2].
     */
    public static void insertAdsInGroups(List authors,Map authorMap) {
        if (AccountState.getState() == 0) return;
        int count = 0;
        int adThreshold = -1;
        for (int i=0;i<authors.size();i++) {
            ArrayList newsJsons = (ArrayList) authorMap.get(authors.get(i));
            ArrayList newsJsonsCopy = new ArrayList(newsJsons);
            for (int j = 0; j < newsJsons.size(); j++) {
                if (count == 1) {
                    HashMap map = new HashMap();
                    map.put("AD", "AD1");
                    newsJsonsCopy.add(j + 1, map);
                    adThreshold=i;
                }
                if (count == 3) {
                    HashMap map = new HashMap();
                    map.put("AD", "AD2");
                    // When AD1 is already in this author's copy, the copy is one item longer, so
                    // AD2 moves one place further along.
                    if (adThreshold == i){
                        newsJsonsCopy.add(j + 2, map);
                    }else{
                        newsJsonsCopy.add(j + 1, map);
                    }
                }
                count++;
            }
            // Each entry of authors must be a String, or this cast throws ClassCastException.
            authorMap.put((String) authors.get(i), newsJsonsCopy);

        }
        return;
    }

    /**
     * 加入收藏夾
     *
     * @param bodyId 加入收藏列表的新聞id
     */
    public static void toggleBookmark(ImageView v, String bodyId) {
        SharedPreferences sharedPreferences = AppStateHelper.appContext.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE);
        // An empty id, or one containing the text "null", only sets the icon to off and leaves the
        // stored list unchanged.
        if (TextUtils.isEmpty(bodyId) || (!TextUtils.isEmpty(bodyId) && bodyId.contains("null"))) {
            v.setBackgroundResource(DrawableIds.bookmarkOff);
            return;
        }
        // Each stored id ends with "|", so a leading "|" makes the test match whole ids only.
        if (!("|" + collectedIds).contains("|" + bodyId)) {//假如不包含這條新聞，新增此新聞
            AppStateHelper.showToastWithIcon(true);
            // New ids go at the front, so the stored string lists the newest bookmark first.
            collectedIds = bodyId + collectedIds;
            v.setBackgroundResource(DrawableIds.bookmarkOn);
            AppStateHelper.trackEvent("Article", "ActionBar_bookmark");
        } else {//否則就移除此新聞
            AppStateHelper.showToastWithIcon(false);
            // This removes the whole id only, not a longer stored id that contains it.
            collectedIds = ("|" + collectedIds).replace("|" + bodyId, "|").substring(1);
            v.setBackgroundResource(DrawableIds.bookmarkOff);
        }
        // commit() writes synchronously, and each toggle rewrites the whole string.
        sharedPreferences.edit().putString(AppStateHelper.newsIdKey, collectedIds).commit();
    }

    private static int defaultLanguage = 1;
    final static String sharedKey = AppBridge.getFormattedString(StringRes.newsSharedKey);
    /**
     * allKey, typeKey and listKey name the entries that loadCachedData reads from each language's
     * map in cacheByLang.
     */
    public static String allKey = "all";
    public static String typeKey = "type";
    public static String listKey = "key";
    public static String separator = "\uff0d";


    /**
     * After loadCachedData these fields hold the very map and list objects stored inside
     * cacheByLang, not copies.
     */
    private static Map typeMap = new HashMap();
    private static List keyList = new ArrayList();
    private static Map allMap = new HashMap();//用於存放全部消息

    /**
     * Keyed by "sc" or "tc"; RelatedNewsParser.parse adds entries to it. The field is never
     * reassigned here, so every caller shares this one map.
     */
    private static Map cacheByLang =new HashMap();
    private static String simplifiedLang = "sc";
    private static String traditionalLang = "tc";
    /**
     * Name of the preferences file behind getPrefs.
     */
    private static String commentaryCacheName = "news_commentary_json";
    private static Map commentaryMap = new HashMap();

    /**
     * Skips the network only when the saved day equals tradeDay and saved JSON exists. In that
     * case it keeps the data already parsed if the language's "all" map is non-empty, and parses
     * the saved JSON if not. Otherwise it downloads from newsAuthorsUrl with "sc" or "tc"
     * appended.
     */
    private static void fetchAuthors(final String tradeDay) {
        // globalLan 1 selects the "sc" keys; any other value selects "tc".
        String key = SettingHelper.globalLan == 1 ? simplifiedLang : traditionalLang;
        final String authorsKey = "newsAuthorsData_" + key;
        final String dayKey = "tradeDay_" + key;
        String preDay = getPrefs().getString(dayKey, null);
        final String langKey=key;
        boolean needDownload=true;
        if (!TextUtils.isEmpty(preDay)) {
            if (preDay.equals(tradeDay)) {
                    String jsonStr = getPrefs().getString(authorsKey, null);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        if (getCacheByLang() != null) {
                            Map readerMap = (Map)getCacheByLang().get(key);
                            if (readerMap != null) {
                                Map readerList = (Map)readerMap.get(allKey);
                                if (readerList != null && readerList.size() > 0) {
                                    needDownload = false;
                                }
                            }
                        }
                        if (needDownload) {
                            // parse adds to cacheByLang. reloadCachedData runs only if the
                            // language's entry came out non-empty, because loadCachedData would
                            // otherwise call fetchAuthors again.
                            RelatedNewsParser.parse(getCacheByLang(), jsonStr);
                            Map parsedMap = (Map) getCacheByLang().get(key);
                            if (parsedMap != null && parsedMap.size() > 0) {
                                reloadCachedData();
                            }
                            // Cleared even when parsing gave nothing, so saved JSON for the
                            // current day never triggers a download.
                            needDownload =false;
                        }
                    }
            }
        }


        if (needDownload) {
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        //資料解析
                        SharedPreferences.Editor editor = getPrefs().edit();
                        closeCache();
                        editor.putString(authorsKey, response);
                        // The day is saved together with the JSON, so the next call on the same
                        // day reuses it. apply() writes asynchronously.
                        editor.putString(dayKey, tradeDay);
                        editor.apply();

                        // replaceData empties every language's parsed data and the current lists
                        // before it parses the response; reloadCachedData then points the lists at
                        // the new maps.
                        replaceData(response);
                        reloadCachedData();
                    } else {
                        // An empty response falls back to the saved JSON, which may be from an
                        // earlier trading day, unless this language already has parsed data.
                        String preJsonStr = getPrefs().getString(authorsKey, null);
                        if (!TextUtils.isEmpty(preJsonStr)) {
                            if (getCacheByLang() != null) {
                                Map readerMap = (Map) getCacheByLang().get(langKey);
                                if (readerMap != null && readerMap.size() > 0) {
                                    return;
                                }
                            }
                            RelatedNewsParser.parse(getCacheByLang(), preJsonStr);
                            reloadCachedData();
                        }
                    }
                    BaseFragment activeFragment = AppStateHelper.activeFragment;
                    if (activeFragment instanceof NewsPagerFragment){
                        RefreshContentFragment childFragment =activeFragment.childFM;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(ResponseError error) {
                    // On a network error the same fallback as for an empty response applies.
                    String preJsonStr = getPrefs().getString(authorsKey, null);
                    if (!TextUtils.isEmpty(preJsonStr)) {
                        if (getCacheByLang() != null) {

                            Map readerMap = (Map) getCacheByLang().get(langKey);
                            if (readerMap != null && readerMap.size() > 0) {
                                return;
                            }
                        }
                        RelatedNewsParser.parse(getCacheByLang(), preJsonStr);
                        reloadCachedData();
                        BaseFragment activeFragment = AppStateHelper.activeFragment;
                        if (activeFragment instanceof NewsPagerFragment){
                            RefreshContentFragment childFragment =activeFragment.childFM;
                        }
                    }
                }
            }, AppStateHelper.getString(StringRes.newsAuthorsUrl) + key, null);
        }
    }

    public static void refreshAuthors(){
        // An empty CompInfoUtil.tradeDay is filled before use, so loadCachedData, which also reads
        // it, sees the same day.
        if (TextUtils.isEmpty(CompInfoUtil.tradeDay)) {
            CompInfoUtil.tradeDay = AppStateHelper.getFirstVector();
        }
        fetchAuthors(CompInfoUtil.tradeDay);
    }

    /**
     * Because the lists share their objects with cacheByLang, this also empties the parsed maps;
     * fetchAuthors then finds an empty "all" map and parses the saved JSON again.
     */
    public static void clearMemory() {

        allMap.clear();
        typeMap.clear();
        keyList.clear();
    }

    /**
     * Opens the authors cache only to close it. If openDiskCache returned null, the close call
     * throws, and the catch for Exception absorbs that along with IO errors.
     */
    private static void closeDiskCache() {
        DiskCache cache = openDiskCache();
        try {
            cache.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * Clears every language in cacheByLang, not only the current one, so only the languages
     * present in data remain.
     */
    public static void replaceData(String data){
        getCacheByLang().clear();
        typeMap.clear();
        allMap.clear();
        keyList.clear();
        RelatedNewsParser.parse(getCacheByLang(),data);
    }

    /**
     * 新聞內容有html標籤，需要去掉
     */
    static String stripHtml(String source) {
        // Html.fromHtml drops the tags and decodes entities, so plain text comes back.
        return Html.fromHtml(source).toString();
    }

    /**
     * 格式化日期的顯示形式
     */
    static String formatDate(String time) {
        // Needs at least ten characters, with the day at 0–1, the month at 3–4 and the year at
        // 6–9; the characters at 2 and 5 are ignored. For example, "AB/CD/EFGH" gives
        // "EFGH-CD-AB", and shorter text throws StringIndexOutOfBoundsException.
        String date, month, year;
        date = time.substring(0, 2);
        month = time.substring(3, 5);
        year = time.substring(6, 10);
        return year + "-" + month + "-" + date;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns 1 when the package lookup fails; openDiskCache passes this value to
        // DiskCache.open.
        return 1;
    }

    /**
     * 加載收藏新聞ids
     */
    public static void loadBookmarks() {
        // A missing key yields an empty string, so collectedIds is not null after this.
        collectedIds = AppStateHelper.appContext.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE).getString(AppStateHelper.newsIdKey, "");
    }

    /**
     * 獲取我的收藏ids
     *
     * @return 收藏集合
     */
    public static String getBookmarks() {
        return collectedIds;
    }

    public static int getDateSize() {
        return dateSize;
    }

    public static int getSubtitleSize() {
        return subtitleSize;
    }

    /**
     * 打開緩存文件，設置緩存文件夾位置
     *
     * @param context      上下文
     * @param uniqueName   自定義的文件名
     * @return 緩存的文件對象
     */
    public static File openCacheFile( Context context, String uniqueName) {
        String cachePath;
        // Uses the external cache directory when storage is mounted or not removable and that
        // directory exists, otherwise the internal one; uniqueName is appended beneath it.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else if (context.getCacheDir() != null) {
                cachePath = context.getCacheDir().getPath();
            } else {
                cachePath = null;
            }
        } else if (context.getCacheDir() != null) {
            cachePath = context.getCacheDir().getPath();
        } else {
            cachePath = null;
        }
        return new File(cachePath + File.separator + uniqueName);
    }



    public static int getBodySize() {
        return bodySize;
    }

    public static int getHeadlineSize() {
        return headlineSize;
    }

    public static Map getCacheByLang(){        return cacheByLang;    }

    public static float getScaleFactor(){        return scaleFactor;    }

    public static SharedPreferences getPrefs(){
        // Created on first use from AppStateHelper.appContext, which must be set before then.
        return prefs!=null?prefs:(prefs= AppStateHelper.appContext.getSharedPreferences(commentaryCacheName,Context.MODE_PRIVATE));
    }


    private static void loadCachedData() {
        // If the current language has data, the three lists are pointed at its maps. If not,
        // fetchAuthors runs with the current tradeDay and may call back here after it parses.
        if (getCacheByLang() ==null){
            return;
        }
        String langKey;
        if (SettingHelper.globalLan == 1) {
            langKey = simplifiedLang;
        } else {
            langKey = traditionalLang;
        }
        Map readerMap = (Map) getCacheByLang().get(langKey);
        if (readerMap != null&& readerMap.size() > 0) {
            allMap = (Map) readerMap.get(NewsHelper.allKey);
            typeMap = (Map) readerMap.get(NewsHelper.typeKey);
            keyList = (List) readerMap.get(NewsHelper.listKey);
        } else {
            String tradeDay=CompInfoUtil.tradeDay;
            fetchAuthors(tradeDay);
        }
    }

    private static DiskCache openDiskCache() {
        DiskCache diskLruCache =null;
        try {
            File cacheDir = openCacheFile(AppStateHelper.appContext, "authors");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Creates the directory first if it is missing; returns null when opening throws
            // IOException.
            diskLruCache = DiskCache.open(cacheDir, getVersionCode(AppStateHelper.appContext), 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return diskLruCache;
    }
    
    /**
     * For example, fontSizeIndex 3 gives headline 24, subtitle 16, date 24 and body 60.
     * fontSizeLevel 0 gives scaleFactor (0 − 2) / 4 + 1.5 = 1.0, and level 4 gives 2.0.
     */
    public static void applyFontSizes() {
        headlineSize = headlineSizes[fontSizeIndex];
        subtitleSize = subtitleSizes[fontSizeIndex];
        dateSize = dateSizes[fontSizeIndex];
        bodySize = bodySizes[fontSizeIndex];
        scaleFactor = (fontSizeLevel - 2.0f) / 4.0f + 1.5f;
    }
}
