/*
 * Static helpers behind the trade screens: stepping prices along a tick grid and checking them
 * against it, rounding quantities to lot sizes, formatting numbers and dates, parsing server
 * responses, showing shared dialogs and tearing down a session. Two pieces of shared state come
 * from the network, each with a stored copy in the "PrefAll" preferences as a fallback.
 * requestSpreadTables feeds parseSpreadTableData, which fills spreadTables or sets spreadError;
 * when spreadError is set, getActiveSpreadTables hands the built-in tables to the HK tick methods
 * instead. requestExchangeSetting feeds saveExchangeSetting and parseAndCacheSettings, which fill
 * five maps and an error flag that canTradeOrder reads. The A-share tick methods read a separate
 * ChinaSpread table that nothing in this class reassigns. Loading, confirm and network-error
 * dialogs are kept in static fields and created on first use, and most one-line methods near the
 * end delegate to the helpers above.
 */
package app.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.globalsearch.ResponseJson;
import com.talrotia.android.iq.trade.globalsearch.Securities;
import com.talrotia.android.iq.trade.struct.ChinaSpread;
import com.talrotia.android.iq.trade.struct.Spread;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;
import com.google.gson.Gson;

import network.ResponseError;

import app.account.AppConfig;
import app.portfolio3.TradeConnection;
import app.account.LoginScreen;
import app.login.SessionStore;
import app.login.SysSettings;

import app.portfolio3.TradeStorage;

import app.ui.AppBridge;
import app.ui.AppLog;
import app.ui.DesEncryptor;

import app.portfolio.PortfolioInfo;
import app.quote.QuoteRecord;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so it is never instantiated; all state below
 * is process-wide and shared by every caller.
 */
public abstract class TradeUtils {

    private static final String TAG = "TradeUtils";

    /**
     * Turns an "H:mm" clock time into today's date at that time as "yyyyMMddHHmm", e.g. "9:30"
     * gives today's yyyyMMdd followed by "0930"; a null value, a missing colon or non-numeric
     * parts all end in the catch and return "".
     */
    public static String timeToTodayStamp(String val) {
        String returnTime;

        try {
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmm");
            Calendar cal = Calendar.getInstance();

            // The hour is the text before the first colon and the minute the text after it, so
            // "9:30:15" fails on "30:15" and yields "". Calendar is lenient by default, so "25:00"
            // rolls over to 01:00 of the next day rather than failing.
            int hr = Integer.parseInt(val.substring(0, val.indexOf(":")));
            int mt = Integer.parseInt(val.substring(val.indexOf(":") + 1));

            cal.set(Calendar.HOUR_OF_DAY, hr);
            cal.set(Calendar.MINUTE, mt);
            returnTime = s.format(cal.getTime());
        } catch (Exception e) {
            returnTime = "";
        }
        return returnTime;
    }

    /**
     * Steps a price down one tick on a two-part grid: 0.01 steps for prices above 1.0 and 0.0001
     * steps at or below it, never going under 0.0001. For example 1.05 becomes 1.04, exactly 1.0
     * becomes 0.9999, and 0.5 becomes 0.4999.
     */
    public static double roundDownPrice(double price) {
        // An off-grid price is first snapped down, then stepped once more, so 2.345 snaps to 2.34
        // and returns 2.33.
        if (!isTickAligned(price)) {
            price = roundToTick(price);
        }

        if (price <= 0.0001) {
            return 0.0001;
        }
        // Building the BigDecimal from Double.toString keeps the decimal digits as printed (0.1
        // stays 0.1) instead of the long binary expansion that new BigDecimal(double) would give,
        // so tick arithmetic stays exact.
        BigDecimal bd = new BigDecimal(Double.toString(price));
        int comparison = bd.compareTo(new BigDecimal("1.0"));
        // The test is strictly above 1.0, so 1.0 itself is treated as part of the lower grid when
        // stepping down; roundUpPrice uses >= and treats 1.0 as part of the upper grid.
        if (comparison > 0) {

            bd = bd.subtract(new BigDecimal("0.01"));
            if (bd.compareTo(new BigDecimal("1.0")) < 0) {
                bd = new BigDecimal("0.9999");
            }
            return Double.parseDouble(bd.setScale(3, BigDecimal.ROUND_HALF_UP).toString());
        } else {

            bd = bd.subtract(new BigDecimal("0.0001"));
            if (bd.compareTo(new BigDecimal("0.0001")) < 0) {
                return 0.0001;
            }
            return Double.parseDouble(bd.setScale(4, BigDecimal.ROUND_HALF_UP).toString());
        }
    }

    /**
     * Clamps the price into [0.0001, 999999999.999] and prints it without grouping. Prices of 1.0
     * or more are truncated, not rounded, to two places and then shown with three, so 12.345
     * prints as "12.340"; smaller prices use four places, so 0.5 prints as "0.5000".
     */
    public static String formatPriceDisplay(double price) {
        if (price < 0.0001) {
            price = 0.0001;
        } else if (price > 999999999.999) {
            price = 999999999.999;
        }

        if (price >= 1.0) {
            BigDecimal bd = new BigDecimal(Double.toString(price));
            bd = bd.setScale(2, BigDecimal.ROUND_DOWN);
            price = bd.doubleValue();
            return format3.format(price);
        } else {
            return format4.format(price);
        }
    }

    /**
     * Steps a price up one tick: 0.01 steps from 1.0 upward, 0.0001 steps below it, capped at
     * 999999999.999. For example 1.0 becomes 1.01, 0.9999 becomes 1.0, and 0.5 becomes 0.5001.
     */
    public static double roundUpPrice(double price) {
        // Snapping uses roundToTick, which rounds down, so an off-grid 2.345 first becomes 2.34
        // and then steps to 2.35, the tick just above the original.
        if (!isTickAligned(price)) {
            price = roundToTick(price);
        }

        if (price >= 999999999.999) {
            return 999999999.999;
        }
        BigDecimal bd = new BigDecimal(Double.toString(price));
        int comparison = bd.compareTo(new BigDecimal("1.0"));
        if (comparison >= 0) {

            bd = bd.add(new BigDecimal("0.01"));
            if (bd.compareTo(new BigDecimal("999999999.999")) > 0) {
                return 999999999.999;
            }
            return Double.parseDouble(bd.setScale(3, BigDecimal.ROUND_HALF_UP).toString());
        } else {

            bd = bd.add(new BigDecimal("0.0001"));
            if (bd.compareTo(new BigDecimal("1.0")) >= 0) {
                // A step from the sub-1 grid that reaches 1.0 stops at exactly 1.000 and never
                // jumps to 1.0001, which would be off the upper grid.
                bd = new BigDecimal("1.000");
            }
            return Double.parseDouble(bd.setScale(4, BigDecimal.ROUND_HALF_UP).toString());
        }
    }

    /**
     * Caps the quantity at sixteen nines and prints it with comma grouping in threes, so 1234567
     * becomes "1,234,567".
     */
    public static String formatQuantity(long qty) {
        if (qty > 9999999999999999L) {
            qty = 9999999999999999L;
        }
        return largeNumberFormat.format(qty);
    }

    /**
     * Looks up the string resource named "notify_" plus the value in the caller's package and
     * shows its text; when no such resource exists, the raw value is returned unchanged.
     */
    public static String getNotifyString(String value, Context ctx) {
        int id = ctx.getResources().getIdentifier("notify_" + value, "string", ctx.getPackageName());
        if (id > 0) {
            return ctx.getResources().getString(id);
        } else {
            return value;
        }
    }

    /**
     * Null or empty input returns "0". Any commas already present are removed first, so the result
     * is the same whether or not the input was grouped: "1234567" and "1,234,567" both give
     * "1,234,567".
     */
    public static String addThousandSeparators(String val) {

        if (val == null || val.isEmpty())
            return "0";

        val = val.replace(",", "");
        // The regex matches each position that follows a digit and is followed by a whole number
        // of three-digit groups and then a non-digit or the end, which is where a separator
        // belongs in a run of digits.
        return val.replaceAll("(?<=\\d)(?=(?:\\d{3})+(?!\\d))", ",");

    }

    /**
     * A fresh response is stored only when it parses. An empty response, or one that fails to
     * parse, parses the stored copy instead. A failure in either path sets exchangeSettingError, and this method never clears
     * that flag.
     */
    public static void saveExchangeSetting(String jsonResponse) {
        try {
            // The "exchangeSetting" key is the same one the error path of requestExchangeSetting
            // reads, so both paths fall back to the copy stored here.
            SharedPreferences pref = AppBridge.getContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
            if (!AppBridge.isEmpty(jsonResponse)) {
                // The fresh response is only written to preferences after it parses, so a
                // malformed response never replaces a good stored copy.
                boolean parsed = parseAndCacheSettings(jsonResponse);
                if (parsed) {
                    pref.edit().putString("exchangeSetting", jsonResponse).apply();
                } else if (!parseAndCacheSettings(pref.getString("exchangeSetting", ""))) {
                    exchangeSettingError = true;
                }
            } else {
                String cachedJson = pref.getString("exchangeSetting", "");
                if (!parseAndCacheSettings(cachedJson)) {
                    exchangeSettingError = true;
                }
            }
        } catch (Exception e) {
            exchangeSettingError = true;
        }

    }

    /**
     * Uses the internal files directory when external storage is not mounted, otherwise the
     * app-specific external files directory; the type argument does not affect the result.
     */
    public static String getStorageDir(int type, Context ctx) {
        if (!isExternalStorageMounted()) {
            return ctx.getFilesDir().toString();
        } else {
            return ctx.getExternalFilesDir(null).getAbsolutePath();
        }
    }

    /**
     * Rebuilds spreadTables from the spread-table text. Newlines become "|", everything from the
     * first double quote on is kept with all quotes removed, and entries are separated by "$".
     * Each entry reads "type:maxSize,last," followed by "priceTo step" pairs joined by "&". For
     * instance "1:99,0.01,0.25 0.001&0.5 0.005" gives table type 1 with one unit running from 0.01
     * up to 0.25 and a second unit from 0.25 up to 0.5, each unit carrying its own step.
     */
    public static void parseSpreadTableData(String response) {
        SharedPreferences sp = AppBridge.getContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        String result = response;

        try {
            // The response is normalised to the "|" form before anything else, and that same form
            // is stored on success, so the equality test in the catch block compares like with
            // like.
            result = response.replaceAll("\\n", "|");
            // fails when the response has no line break
            String firstLine = result.substring(0, result.indexOf("|"));
            String data = result.substring(result.indexOf("\"")).replace("\"", "");

            // The old tables are cleared before parsing, so a failure partway through leaves
            // spreadTables partly filled; spreadError is then set, or the stored copy is parsed,
            // so the partial list is either replaced or left unused.
            if (spreadTables.size() > 0) {
                spreadTables.clear();
            }

            for (String spread : data.split("\\$")) {
                int x = 0;
                int c = 0;

                // Finds the index of the second comma, which splits the header "type:maxSize,last"
                // from the unit list. With fewer than two commas x stays 0, the header becomes
                // empty and parseInt throws, sending control to the catch block.
                for (int i = 0; i < spread.length(); i++) {
                    if (spread.charAt(i) == ',') c++;
                    if (c == 2) {
                        x = i;
                        break;
                    }
                }
                String spreadInfo = spread.substring(0, x);
                String spreadDetail = spread.substring(x + 1);

                int type = Integer.parseInt(spreadInfo.substring(0, spreadInfo.indexOf(":")));
                int maxSize = Integer.parseInt(spreadInfo.substring(spreadInfo.indexOf(":") + 1, spreadInfo.indexOf(",")));
                double last = Double.parseDouble(spreadInfo.substring((spreadInfo.indexOf(",")) + 1).trim());

                ArrayList<Spread.SpreadUnit> list = new ArrayList<Spread.SpreadUnit>();
                for (String item : spreadDetail.split("&")) {
                    double priceTo = Double.parseDouble(item.split(" ")[0]);
                    double spreadValue = Double.parseDouble(item.split(" ")[1]);
                    list.add(new Spread.SpreadUnit(type, last, priceTo, spreadValue, 3, "SEHK", false));
                    // Each unit starts where the previous one ended, so the units form one
                    // continuous chain of price bands beginning at the header's "last" value.
                    last = priceTo;
                }
                Spread.SpreadTable spreadTable1 = new Spread.SpreadTable(type, list);
                spreadTables.add(spreadTable1);
            }
            // On success the error flag is cleared, so getActiveSpreadTables switches back from
            // the built-in tables to these parsed ones.
            spreadError = false;
            sp.edit().putString("spreadTableData", result).apply();
        } catch (Exception e) {
            AppLog.log(TAG, "handle spread table response error : " + e.toString());
            // Falls back to the stored copy only when it exists and differs from the text that
            // just failed. Parsing that stored copy recurses at most once, because a failure on it
            // compares equal to itself and sets spreadError. A null response throws in replaceAll
            // before result changes, so result stays null and spreadError is set.
            String savedData = sp.getString("spreadTableData", null);
            if (result != null && savedData != null) {
                if (!result.equals(savedData)) {
                    parseSpreadTableData(savedData);
                } else {
                    spreadError = true;
                }
            } else {
                spreadError = true;
            }
        }
    }

    /**
     * Returns the display name registered for the code in MarketConstants.displayNames, or the
     * code itself when none is registered.
     */
    public static String translateCode(String value) {
        return MarketConstants.displayNames.containsKey(value) ? MarketConstants.displayNames.get(value) : value;
    }

    private static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }


    /**
     * One shared loading dialog, created lazily by showLoadingDialog and set back to null when
     * dismissed, so the next show builds a new one.
     */
    private static TradeMsgDialog loadingDialog;

    /**
     * Parses with grouping allowed and prints two grouped decimals, so "1,234.5" becomes
     * "1,234.50"; text that parseAmount cannot read becomes NaN, which the format prints as its
     * NaN symbol rather than a number.
     */
    public static String formatAmountString(String val) {
        return amountFormat.format(parseAmount(val));
    }

    /**
     * Shows a modal alert that cannot be cancelled, so its only confirm button is the one way to
     * close it. The message is URL-decoded first; when that fails or gives an empty result, the
     * text is looked up from the return code, with errMsg passed along as the fallback.
     */
    public static void showMessageDialog(String errCode, String errMsg, Context context, int titleString) {
        String errMessage;
        try {
            // A null errMsg makes the decoder throw, which is caught here, leaving errMessage null
            // so the return-code lookup below runs.
            errMessage = unescapeUrlMessage(errMsg);
        } catch (Exception e) {
            errMessage = errMsg;
        }
        if (errMessage == null || errMessage.equals("")) {
            errMessage = ReturnCodeMessages.getReturnMessage(errCode, AppBridge.getAppResources(), errMsg);
        }
        // unescapeNewlines turns literal backslash-n sequences into line breaks; it runs again
        // here because the return-code lookup can produce text that was never URL-decoded.
        String msg = unescapeNewlines(errMessage) + "\n";

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(titleString);
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.com_talrotia_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * "---" and "-" count as empty because this class itself uses them as placeholders, for
     * example setAccountDisplay's "---" and the "---" that the format*String methods return when
     * parsing fails.
     */
    public static boolean isEmptyValue(String val) {
        return AppBridge.isEmpty(val) || val.equals("---") || val.equals("-");
    }

    /**
     * Fills the account label and returns that account's index in the account list, or -1 when the
     * label matches no entry. A non-empty AppConfig.appVersion always wins. Otherwise the
     * choice falls through the current account, then the login id, then the first list entry.
     */
    public static int setAccountDisplay(final TransTextView tv_account) {
        // index is overwritten by the matching loop, and defaultLang is only used as list index 0.
        int index = 0, defaultLang = 0;
        if (MainHelper.getWatchlist() != null && MainHelper.getWatchlist().size() > 1) {
            if (!isEmptyValue(MainHelper.getCurrentAccount()) && MainHelper.getWatchlist().contains(MainHelper.getCurrentAccount())) {
                if (isEmptyValue(AppConfig.appVersion)) {
                    tv_account.setText(MainHelper.getCurrentAccount());
                } else {
                    tv_account.setText(AppConfig.appVersion);
                }
            } else if (MainHelper.getWatchlist().contains(SessionStore.values.get("loginId"))) {
                if (isEmptyValue(AppConfig.appVersion)) {
                    tv_account.setText((String) SessionStore.values.get("loginId"));
                } else {
                    tv_account.setText(AppConfig.appVersion);
                }
            } else {
                if (isEmptyValue(AppConfig.appVersion)) {
                    tv_account.setText((String) MainHelper.getWatchlist().get(defaultLang));
                } else {
                    tv_account.setText(AppConfig.appVersion);
                }
            }
        } else if (MainHelper.getWatchlist() != null && MainHelper.getWatchlist().size() == 1) {
            if (isEmptyValue(AppConfig.appVersion)) {
                tv_account.setText((String) MainHelper.getWatchlist().get(defaultLang));
            } else {
                tv_account.setText(AppConfig.appVersion);
            }
        } else {
            tv_account.setText("---");
        }
        // Searches the list for the label just set and returns the position of the first equal
        // entry. When the label came from AppConfig.appVersion and matches no entry, or the list
        // is null or empty (label "---"), the method returns -1.
        for (int i = 0; MainHelper.getWatchlist() != null && i < MainHelper.getWatchlist().size(); i++) {
            String acct = (String) MainHelper.getWatchlist().get(i);
            if (tv_account.getText().equals(acct)) {
                index = i;
                return index;
            }
        }
        return -1;
    }

    /**
     * These caches and stringCache below are emptied together only by clearCaches, which clearData
     * and reset call.
     */
    private static Map localCache = new HashMap<>();

    public static Map cache = new HashMap<>();

    public static List cacheList = new ArrayList<>();

    /**
     * Splits on "|" and URL-decodes each field; this is the inverse of joinEncoded, so ["a|b",
     * "c"] is sent as "a%7Cb|c" and comes back as two fields. String.split drops trailing empty
     * fields, so "a|b||" gives just two. A field whose decoding throws
     * UnsupportedEncodingException is left null in the array.
     */
    public static String[] splitDelimitedData(String delimitedData) {
        String[] tmpArgs = delimitedData.split("\\|");
        String[] args = new String[tmpArgs.length];

        for (int i = 0; i < tmpArgs.length; i++) {
            try {
                args[i] = URLDecoder.decode(tmpArgs[i], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    AppLog.log(TAG, "getDELIMData: UnsupportedEncodingException:" + e.getMessage());
                }
            }
        }

        return args;
    }

    /**
     * Adds days to the calendar date field and relies on Calendar leniency to carry over month and
     * year ends, so 30 January plus 3 days gives 2 February; a negative count moves backwards.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + days);
        return cal.getTime();
    }

    /**
     * True for null or for strings made only of whitespace.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Shows the welcome dialog only when session values exist, the welcome feature is on and a
     * user is logged in. The preference key combines the domain, "isShow" and the encrypted login
     * id, so the shown-or-not flag is kept per user, and a missing key reads as 0, which means
     * "show".
     */
    public static void showWelcomeDialogIfNeeded(Activity activity) {
        if (SessionStore.values != null) {
            if (!MarketConstants.showWelcome || !MainHelper.isLoggedIn()) {
                return;
            }
            final String email = (String) SessionStore.values.get("loginId");
            SharedPreferences sp = AppBridge.getContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
            int safetyTips = sp.getInt(AppConfig.domain + "isShow" + DesEncryptor.encryptUrl(email), 0);
            if (safetyTips == 0) {
                final DisclaimerDialog welcomeDialog = new DisclaimerDialog(activity);
                if (!welcomeDialog.isShowing()) {
                    welcomeDialog.show();
                }
            }
        }
    }

    /**
     * Looks up a string resource by name in the app's package and falls back to the name itself
     * when it does not exist.
     */
    public static String getResourceString(String tagName) {
        int id = AppBridge.getAppResources().getIdentifier(tagName, "string", AppBridge.getContext().getPackageName());
        if (id > 0) {
            return AppBridge.getString(id);
        } else {
            return tagName;
        }
    }

    /**
     * The reverse of a label lookup: for each exchange code in AppConfig.exchangeList, it loads
     * the string resource named after that code and returns the first code whose text equals the
     * given name. If no label matches, the name is returned unchanged.
     */
    public static String reverseTranslateCode(String name) {
        String returnName = name;
        for (String en : AppConfig.exchangeList) {
            int id = AppBridge.getAppResources().getIdentifier(en, "string", AppBridge.getContext().getPackageName());
            if (id > 0) {
                String zh = AppBridge.getString(id);
                if (name.equals(zh)) {
                    returnName = en;
                    break;
                }
            }
        }
        return returnName;
    }

    /**
     * True only when the code is absent from all three special-code sets.
     */
    public static boolean isNotSpecialCode(String code) {
        return !MarketConstants.specialCodes1.contains(code) && !MarketConstants.specialCodes2.contains(code) && !MarketConstants.specialCodes3.contains(code);
    }

    public static boolean isHkOrGm(String exchange) {
        return exchange.equals("HKG") || exchange.equals("GM");
    }

    /**
     * Starts with the global exchange colour and replaces it with the resource "exchange_color_"
     * plus the code when such a colour exists.
     */
    public static int getExchangeColor(String exchange, Context ctx) {
        int exchangeColor = ctx.getResources().getColor(R.color.exchange_color_Global);
        int resId = ctx.getResources().getIdentifier("exchange_color_" + exchange, "color", ctx.getPackageName());
        if (resId > 0) {
            exchangeColor = ctx.getResources().getColor(resId);
        }
        return exchangeColor;
    }

    /**
     * Only the first and last characters are checked, so surrounding whitespace makes this false,
     * and the JSON is not validated.
     */
    public static boolean isJsonObjectString(String data) {
        return data.startsWith("{") && data.endsWith("}");
    }

    /**
     * Resolves the "filter_" plus name string resource, returning the raw filter text when there
     * is none.
     */
    public static String getFilterName(String filter, Context ctx) {
        int id = ctx.getResources().getIdentifier("filter_" + filter, "string", ctx.getPackageName());
        if (id > 0) {
            return ctx.getResources().getString(id);
        } else {
            return filter;
        }
    }

    /**
     * When the partial-fill setting is "N", the raw status is returned unchanged. Otherwise "F"
     * becomes "FF", and "W", "CN" and "Rej", like any status with less than one unit outstanding,
     * come back unchanged. Every other status with quantity still outstanding becomes "PF": for
     * example "Q" with osQty 100 gives "PF", while "Q" with osQty 0 gives "Q".
     */
    public static String getOrderStatusDisplay(String status, long osQty) {
        String supportPartialFill = SysSettings.getSetting(SysSettings.SettingKey.SUPPORT_PARTIAL_FILL);
        if (supportPartialFill.equals("N")) {
            return status;
        }
        if (status == null) {
            return "";
        } else if (status.equals("F")) {
            return "FF";
        } else if (status.equals("W") || status.equals("CN") || status.equals("Rej") || status.equals("F") || osQty < 1) {
            return status;
        } else {
            return "PF";
        }
    }

    /**
     * Clears the session's account label source, current account, account list and quote and
     * symbol caches; unlike clearData it does not null-check these and does not call clearCaches.
     */
    public static void clearSessionData() {
        AppConfig.appVersion = null;
        MainHelper.setCurrentAccount(null);
        MainHelper.getWatchlist().clear();
        AppConfig.quoteCache.clear();
        AppConfig.symbolCache.clear();
    }

    /**
     * Reuses the single loading dialog and only calls Loading when it is not already showing, so
     * repeated calls do not stack dialogs.
     */
    public static void showLoadingDialog() {
        if (TradeUtils.loadingDialog == null) {
            TradeUtils.loadingDialog = new TradeMsgDialog(2);
        }

        if (!TradeUtils.loadingDialog.isShowing()) {
            TradeUtils.loadingDialog.Loading(AppBridge.getString(R.string.com_talrotia_loading));
        }
    }

    /**
     * Any failure, including null or text with grouping commas such as "1,000", returns the
     * default; parseAmountSafe strips the commas instead.
     */
    public static double parseDoubleOr(String value, double defaultValue) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static String formatAmount(double aDouble) {
        return amountFormat.format(aDouble);
    }

    /**
     * The pattern has no required integer digit, so zero prints as ".000" and 0.005 as ".005". The
     * tick methods compare remainders as these three-place strings, so a remainder that prints as
     * ".000" is treated as zero, and one that prints the same as the step counts as a full step
     * and so as zero.
     */
    private static final NumberFormat spreadFormat = new DecimalFormat(".000");

    /**
     * Reads grouped input with up to three decimals and reprints it with two grouped decimals
     * using half-even rounding, so "1,234.567" becomes "1,234.57"; unparseable text gives "".
     */
    public static String normalizeAmount(String amt) {
        try {
            double am = amount3Format.parse(amt).doubleValue();
            return amountFormat.format(am);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Built-in spread tables, used in place of spreadTables whenever spreadError is true.
     */
    private static final Spread spread = new Spread();
    private static boolean spreadError = false;
    private static final ArrayList spreadTables = new ArrayList<>();

    /**
     * True when at least one of the quote, trade or market features is enabled.
     */
    public static boolean isFeatureEnabled() {
        return MarketConstants.quoteFeatureEnabled || MarketConstants.tradeFeatureEnabled || MarketConstants.marketFeatureEnabled;
    }

    /**
     * Any failure, including null or decimal text such as "12.5", returns the default.
     */
    public static int parseIntOr(String string, int defaultValue) {
        try {
            return Integer.parseInt(string);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Delegates to roundDownLong and casts the result back to int.
     */
    public static int roundDownQty(int qty, int lotSize) {
        return (int) roundDownLong(qty, lotSize);
    }

    /**
     * Steps down to the previous lot multiple strictly below the quantity, but never below one
     * lot. With lot 100: 250 gives 200, 300 gives 200, and both 100 and 50 give 100. A lot size of
     * zero or less leaves the quantity unchanged, and a quantity of zero or less gives 0.
     */
    public static long roundDownLong(long quantity, int lotSize) {
        if (lotSize <= 0) {
            return quantity;
        }
        if (quantity <= 0) {
            return 0;
        }
        long q = (quantity % lotSize != 0) ? (quantity - quantity % lotSize) : (quantity - lotSize);
        return q != 0 ? q : lotSize;
    }

    public static int roundUpQty(int quantity, int lotSize) {
        return (int) roundUpLong(quantity, lotSize);
    }

    /**
     * Steps up to the next lot multiple strictly above the quantity. With lot 100: 250 gives 300,
     * 300 gives 400 and 0 gives 100. A lot size of zero or less leaves the quantity unchanged, and
     * a negative quantity gives 0.
     */
    public static long roundUpLong(long quantity, int lotSize) {
        if (lotSize <= 0) {
            return quantity;
        }
        if (quantity < 0) {
            return 0;
        }
        long q = (quantity % lotSize != 0) ? (quantity - quantity % lotSize) : quantity;
        return q + lotSize;
    }

    /**
     * Maps A-share codes between their forms. "SH.600000" and "SZ." codes become "ASHG." plus the
     * bare code. Bare codes starting with 6, 9 or 5 get "SH.", other six-character codes get
     * "SZ.", e.g. "000001" becomes "SZ.000001", and everything else is returned as is. The
     * leading-digit test runs before the length test, so a code starting with 5 always gets "SH."
     * whatever its length.
     */
    public static String addMarketPrefix(String code) {
        if (code.equals("") || code.equals(" ")) {
            return "";
        } else if (code.startsWith("SH.") || code.startsWith("SZ.")) {
            return "ASHG." + code.substring(3);
        } else if (code.startsWith("6") || code.startsWith("9") || code.startsWith("5")) {
            return "SH." + code;
        } else if (code.length() == 6) {
            return "SZ." + code;
        } else {
            return code;
        }
    }

    /**
     * Sets the test-mode flag when the configured service URL string contains either of two
     * markers.
     */
    public static void initCamsUatFlag() {
        AppConfig.testMode = AppBridge.getString(R.string.com_talrotia_cams_url).contains("uat01") || AppBridge.getString(R.string.com_talrotia_cams_url).contains("corpservice2uat");
    }

    /**
     * Checks a new order against the same client's working orders on the same security. Here
     * secCode is compared with each order's side, so it carries the new order's side ("B" or "S").
     * Orders with status "F", "CN" or "Rej" are ignored. An opposite-side order of type "A", or a
     * cancelOrdFlag of "A", gives true at once. Otherwise the lowest and highest prices among
     * opposite-side orders with quantity outstanding decide: a buy at or above the lowest, or a
     * sell at or below the highest, is a conflict.
     */
    public static boolean hasConflictingOrder(final String exchangeCode, final String secCode, String secId, double ordPrice, String clientId, String cancelOrdFlag) {
        // The key is exchange code plus security id, with HKG and GM ids zero-padded to five
        // digits, so "HKG" with "5" gives "HKG00005". It must equal the stored order's exchangeId
        // plus secId to match. A non-numeric secId on HKG or GM throws NumberFormatException out
        // of this method.
        String checkType = exchangeCode + (isHkOrGm(exchangeCode) ? String.format("%05d", Integer.valueOf(secId)) : secId);
        List<Order> orderList = TradeStorage.getOrders();
        double compareBuyPrice = 0;
        double compareSellPrice = 0;

        if (orderList.size() == 0) {
            return false;
        }
        for (int i = 0; i < orderList.size(); i++) {
            String orderSecCode = orderList.get(i).getOrderSide();
            String exSec = orderList.get(i).getExchangeId() + orderList.get(i).getSecId();
            double orderPrice = StringUtil.toDouble(orderList.get(i).getPrice(), 0);
            String cID = orderList.get(i).getClientId();
            String status = orderList.get(i).getStatus();
            long osQty = orderList.get(i).getOsQty();
            String orderType = orderList.get(i).getOrderType();
            if (status.equals("F") || status.equals("CN") || status.equals("Rej")) {
                continue;
            }

            if (clientId.equals(cID) && checkType.equals(exSec) && !secCode.equals(orderSecCode)
                    && (orderType.equals("A") || cancelOrdFlag.equals("A"))) {
                return true;
            } else if (clientId.equals(cID) && checkType.equals(exSec) && !secCode.equals(orderSecCode) && osQty > 0) {
                // The first matching order seeds both bounds; later ones widen them. Example:
                // working sells at 10.0 and 10.5 give a lowest price of 10.0, so a new buy at 10.2
                // conflicts and a buy at 9.9 does not.
                if (compareBuyPrice == 0 && compareSellPrice == 0) {
                    compareBuyPrice = orderPrice;
                    compareSellPrice = orderPrice;
                }
                if (orderPrice <= compareBuyPrice) {
                    compareBuyPrice = orderPrice;
                }
                if (orderPrice >= compareSellPrice) {
                    compareSellPrice = orderPrice;
                }
            }
        }

        // A bound of 0 means no opposite working order was found, so with no such orders the
        // method returns false whatever the price.
        if (secCode.equals("B") && compareBuyPrice != 0 && ordPrice >= compareBuyPrice) {
            return true;
        } else if (secCode.equals("S") && compareSellPrice != 0 && ordPrice <= compareSellPrice) {
            return true;
        }

        return false;
    }

    /**
     * Removes every occurrence of the exchange's registered prefix from the response, using the
     * prefix as a regular expression; exchanges without a prefix leave the text unchanged.
     */
    public static String removeExchangePrefix(String exCode, String responseStr) {
        String finalStr =
                MarketConstants.exchangePrefixes.containsKey(exCode) ?
                        responseStr.replaceAll(MarketConstants.exchangePrefixes.get(exCode), "")
                        : responseStr;
        return finalStr;
    }

    /**
     * Whole number with comma grouping, rounded half-even, so 1234.6 gives "1,235".
     */
    public static String formatWholeNumber(double qtyToBeTraded) {
        return wholeNumberFormat.format(qtyToBeTraded);
    }

    /**
     * Parses up to six decimals without grouping and truncates to int before printing two grouped
     * decimals, so "1234.9" gives "1,234.00". Unparseable text gives "---".
     */
    public static String formatNumberString(String numberString) {
        try {
            int intNum = preciseFormat.parse(numberString).intValue();
            return moneyFormat.format(intNum);
        } catch (ParseException e) {
        }
        return "---";

    }

    /**
     * Same parse and truncation as formatNumberString, but printed as a grouped whole number:
     * "1234.9" gives "1,234".
     */
    public static String formatIntegerString(String numberString) {
        try {
            int intNum = preciseFormat.parse(numberString).intValue();
            return integerFormat.format(intNum);
        } catch (ParseException e) {
        }
        return "---";
    }

    /**
     * Keeps the fraction and prints two decimals without grouping, rounded half-even, so
     * "1234.567" gives "1234.57".
     */
    public static String formatTwoDecimalString(String numberString) {
        try {
            double value = preciseFormat.parse(numberString).doubleValue();
            return priceFormat2.format(value);
        } catch (ParseException e) {
        }
        return "---";
    }

    /**
     * Allowed only when the first code is not special, the second code is not excluded and the
     * exchange is not excluded.
     */
    public static boolean isOrderAllowed(final String secCode, final String exchCode, final String secCode2) {
        return isNotSpecialCode(secCode) && !MarketConstants.excludedCodes.contains(secCode2)
                && !MarketConstants.excludedExchanges.contains(exchCode);
    }

    /**
     * Sets the quote's display name from the simplified, traditional or default name according to
     * the language setting, and returns true when something is missing: a null quote, an empty
     * code after trimming, or no name in the chosen language. A null name leaves the existing
     * display name untouched.
     */
    public static boolean fixSecurityName(QuoteRecord q) {
        if (q == null)
            return true;
        boolean nameIsNull = false;

        String name, secCode;
        secCode = q.getCode().trim();
        if (SettingHelper.checkLan(1)) {
            name = q.getScName();
        } else if (SettingHelper.checkLan(0)) {
            name = q.getTcName();
        } else {
            name = q.getName();
        }

        if (name != null) q.setDisplayName(name);
        if (secCode.equals("") || name == null) nameIsNull = true;

        return nameIsNull;
    }

    /**
     * Turns a "yyyyMMddHHmmss" string into "yyyy/MM/dd(weekday) HH:mm". Only the weekday
     * abbreviation follows the device's configured locale; the date and time use fixed patterns.
     * Parse failures return "".
     */
    public static String formatDateTimeWithWeekday(String dateTimeNoSpace, Context context) {
        String dateTimeStr;
        try {
            Date date = compactDateTimeFormat.parse(dateTimeNoSpace);
            Locale targetLocale =
                    context.getResources().getConfiguration().locale;
            String weekday = String.format(targetLocale, "%ta", date);
            dateTimeStr = dateFormat.format(date) + "(" + weekday + ") " + timeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            dateTimeStr = "";
        }
        return dateTimeStr;
    }

    /**
     * Builds the trade menu's child entries in a fixed order. The history book always comes first,
     * then each optional entry whose function code appears in AppConfig.functionList; the fund
     * entry appears when either of its two codes is present. The list order is the order passed to
     * the menu manager.
     */
    public static void setupMenuIcons() {
        List<Integer> tradeOptions = new ArrayList<>();
        tradeOptions.add(R.string.trade_history_book);
        if (AppConfig.functionList.contains("10001"))
            tradeOptions.add(R.string.trade_trade_eipo);
        if (AppConfig.functionList.contains("10002") || AppConfig.functionList.contains("10007"))
            tradeOptions.add(R.string.trade_fund_io);
        if(AppConfig.functionList.contains("10004"))
            tradeOptions.add(R.string.trade_eStatement);
        if(AppConfig.functionList.contains("10003"))
            tradeOptions.add(R.string.trade_corporate);

        int[] options = new int[tradeOptions.size()];
        for (int i = 0; i < tradeOptions.size(); i++) {
            options[i] = tradeOptions.get(i);
        }
        MenuIconManager.updateTradeMenuChildRes(options);
    }

    /**
     * Fills the five exchange-setting maps from the JSON and returns whether that succeeded. Empty
     * strings inside the order-type arrays are dropped, so {"HKG":["L","","M"]} is stored as HKG →
     * [L, M]. Any exception, including a missing key or invalid JSON, returns false.
     */
    public static boolean parseAndCacheSettings(String settingJson) {
        try {
            JSONObject objectResponse = new JSONObject(settingJson);
            Map<String, String> allowModifyMap = new HashMap<String, String>();
            Map<String, List<String>> orderTypeMap = new HashMap<String, List<String>>();
            Map<String, String> defaultOrderTypeMap = new HashMap<String, String>();
            Map<String, String> prePostSupportMap = new HashMap<String, String>();
            Map<String, List<String>> prePostOrderTypeMap = new HashMap<String, List<String>>();

            // The existing maps are emptied once the JSON parses but before the required objects
            // are read. A document that is valid JSON but lacks one of the six keys therefore
            // leaves all five maps empty. A failure later on, such as an orderType value that is
            // not an array, leaves the earlier maps replaced and the later ones empty.
            if (!TradeUtils.allowModifyMap.isEmpty()) {
                TradeUtils.allowModifyMap.clear();
            }
            if (!TradeUtils.orderTypeMap.isEmpty()) {
                TradeUtils.orderTypeMap.clear();
            }
            if (!TradeUtils.defaultOrderTypeMap.isEmpty()) {
                TradeUtils.defaultOrderTypeMap.clear();
            }
            if (!TradeUtils.prePostSupportMap.isEmpty()) {
                TradeUtils.prePostSupportMap.clear();
            }
            if (!TradeUtils.prePostOrderTypeMap.isEmpty()) {
                TradeUtils.prePostOrderTypeMap.clear();
            }

            // returnCode is read only so that its absence throws and fails the parse; its value is
            // not used.
            String returnCode = objectResponse.getString("returnCode");
            JSONObject allowmodify = objectResponse.getJSONObject("allowModify");
            JSONObject orderTypeArray = objectResponse.getJSONObject("orderType");
            JSONObject defaultOrderTypeArray = objectResponse.getJSONObject("defaultOrderType");
            JSONObject prePostObject = objectResponse.getJSONObject("supportPrePostMarket");
            JSONObject prePostOrderObject = objectResponse.getJSONObject("prePostOrderType");

            Iterator allowModifyIterator = allowmodify.keys();
            while (allowModifyIterator.hasNext()) {
                String allowModifyKey = (String) allowModifyIterator.next();
                String allowModifyValue = allowmodify.get(allowModifyKey).toString();
                allowModifyMap.put(allowModifyKey, allowModifyValue);
            }
            // Each map is swapped for a new object, so a caller holding a reference to the old map
            // sees only the cleared old contents.
            TradeUtils.allowModifyMap = allowModifyMap;

            Iterator keysIterator = orderTypeArray.keys();
            while (keysIterator.hasNext()) {
                String exchangeKey = (String) keysIterator.next();
                JSONArray types = (JSONArray) orderTypeArray.get(exchangeKey);
                List<String> order = new ArrayList<String>();
                for (int i = 0; i < types.length(); i++) {
                    if (!AppBridge.isEmpty(types.getString(i))) {
                        order.add(types.getString(i));
                    }
                }
                orderTypeMap.put(exchangeKey, order);
            }
            TradeUtils.orderTypeMap = orderTypeMap;

            Iterator keysIterator2 = defaultOrderTypeArray.keys();
            while (keysIterator2.hasNext()) {
                String exchangeKey = (String) keysIterator2.next();
                String type = defaultOrderTypeArray.get(exchangeKey).toString();
                defaultOrderTypeMap.put(exchangeKey, type);
            }
            TradeUtils.defaultOrderTypeMap = defaultOrderTypeMap;

            Iterator keysIterator3 = prePostObject.keys();
            while (keysIterator3.hasNext()) {
                String exchangeKey = (String) keysIterator3.next();
                String type = prePostObject.getString(exchangeKey);
                prePostSupportMap.put(exchangeKey, type);
            }
            TradeUtils.prePostSupportMap = prePostSupportMap;

            Iterator keysIterator4 = prePostOrderObject.keys();
            while (keysIterator4.hasNext()) {
                String exchangeKey = (String) keysIterator4.next();
                JSONArray types = prePostOrderObject.getJSONArray(exchangeKey);
                List<String> order = new ArrayList<String>();
                for (int i = 0; i < types.length(); i++) {
                    String ot = types.getString(i);
                    if (!AppBridge.isEmpty(ot)) {
                        order.add(ot);
                    }
                }
                prePostOrderTypeMap.put(exchangeKey, order);
            }
            TradeUtils.prePostOrderTypeMap = prePostOrderTypeMap;

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Set to true by every failure path in saveExchangeSetting and requestExchangeSetting, and
     * reset to false nowhere in this class; canTradeOrder falls back to
     * MarketConstants.allowedCodes while it is set.
     */
    public static boolean exchangeSettingError = false;

    /**
     * On success the body goes to saveExchangeSetting, which handles an empty body by using the
     * stored copy. A request error parses the stored copy directly, and if that also fails the
     * error flag is set.
     */
    public static void requestExchangeSetting() {
        TradeApi.getExchangeSetting(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.log(TAG, "get exchange setting: " + response);
                saveExchangeSetting(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                SharedPreferences sp = AppBridge.getContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
                String json = sp.getString("exchangeSetting", "");
                boolean parsed = parseAndCacheSettings(json);
                if (!parsed) {
                    exchangeSettingError = true;
                }
            }
        }, null);
    }

    /**
     * format3 and format4 are ungrouped three- and four-decimal formats used by
     * formatPriceDisplay; the grouped and plain variants below serve the other formatters.
     */
    private static final NumberFormat format3 = new DecimalFormat("0.000");
    private static final NumberFormat format4 = new DecimalFormat("0.0000");
    private static final NumberFormat amountFormat = new DecimalFormat("#,##0.00");
    private static final NumberFormat amount3Format = new DecimalFormat("#,##0.000");
    private static final NumberFormat amount4Format = new DecimalFormat("#,##0.0000");
    private static final NumberFormat groupedFormat3 = new DecimalFormat("#,##0.000");
    private static final NumberFormat groupedFormat4 = new DecimalFormat("#,##0.0000");
    private static final NumberFormat plainFormat3 = new DecimalFormat("#0.000");
    private static final NumberFormat integerFormat = new DecimalFormat("#,###");
    private static final NumberFormat groupedIntFormat = new DecimalFormat("#,##0");
    private static final NumberFormat largeNumberFormat = new DecimalFormat("#,###,###");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd(EEE) hh:mm");
    /**
     * Shared "yyyyMMddHHmmss" parser used by formatDateTimeWithWeekday, formatDateOnly and
     * formatDateTimeIso.
     */
    private static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Cleared with the other caches by clearCaches.
     */
    public static Map stringCache = new HashMap<>();

    /**
     * Accepts grouping commas and up to three decimals, and reads only the leading numeric part,
     * so "1,234.5" gives 1234.5 and "12abc" gives 12. Text with no leading number gives NaN rather
     * than 0, unlike parseAmountSafe.
     */
    public static double parseAmount(String amt) {
        try {
            return amount3Format.parse(amt).doubleValue();
        } catch (ParseException e) {
        }
        return Double.NaN;
    }

    /**
     * True for every exchange except ASHG, HKG and GM.
     */
    public static boolean isNotSpecialExchange(String exchangeCode) {
        return !exchangeCode.equals("ASHG") && !exchangeCode.equals("HKG") && !exchangeCode.equals("GM");
    }

    /**
     * Strips commas and parses, so "1,234.5" gives 1234.5; unparseable text gives 0.0. Only
     * NumberFormatException is caught, so a null value throws NullPointerException.
     */
    public static double parseAmountSafe(String value) {
        try {
            return Double.parseDouble(value.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public static String formatThreeDecimals(String value) {
        return formatWithPrecision(value, false);
    }

    /**
     * Uses the same lenient parse as parseAmount and prints grouped with four decimals when the
     * flag is set, three otherwise.
     */
    public static String formatWithPrecision(String value, boolean fourDecimals) {
        double amount = parseAmount(value);
        return fourDecimals ? amount4Format.format(amount) : amount3Format.format(amount);
    }


    /**
     * Grouped whole number with half-even rounding, so 2.5 gives "2" and 3.5 gives "4".
     */
    public static String formatIntegerValue(double value) {
        return integerFormat.format(value);
    }

    public static String formatIntGrouped(double val) {
        return groupedIntFormat.format(val);
    }

    /**
     * Two grouped decimals followed by a percent sign, so 1234.5 gives "1,234.50%"; the value is
     * not multiplied by 100.
     */
    public static String formatPercent(double value) {
        return moneyFormat.format(value) + "%";
    }

    /**
     * Placeholder values ("---", "-", empty) become "" before commas are stripped.
     */
    public static String removeCommas(String value) {
        if (isEmptyValue(value)) {
            return "";
        }
        return value.replaceAll(",", "");
    }

    /**
     * The stored copy is read before the request is sent, so both callbacks fall back to the data
     * as it was at call time. A response counts as usable only when it is non-empty, contains a
     * fixed marker substring and has at least ten characters from that marker onward. Otherwise
     * the stored copy is parsed, and a null stored copy ends in spreadError being set.
     */
    public static void requestSpreadTables() {
        SharedPreferences sp = AppBridge.getContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        String localData = sp.getString("spreadTableData", null);
        String url = "https://quotes.example/content/trade/commonList.php?code=7";

        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.equals("") && response.indexOf("1,108") >= 0 && response.substring(response.indexOf("1,108")).length() >= 10) {
                    parseSpreadTableData(response);
                    AppLog.log(TAG, "spreadTables : send request retrieve data : " + response);
                } else {
                    AppLog.log(TAG, "spreadTables : use local store data.");
                    parseSpreadTableData(localData);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                AppLog.log(TAG, "spreadTables : retrieve date error, so use local store data.");
                parseSpreadTableData(localData);
            }
        }, url, "");
    }

    /**
     * Drops the reference after dismissing, so showConfirmDialog creates a fresh dialog next time.
     */
    public static void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

    }

    /**
     * Deserialises the body with Gson and returns its securities list, or null when it is missing
     * or empty.
     */
    public static List parseSecurities(String response) {
        Gson gson = new Gson();
        ResponseJson responseJson = gson.fromJson(response, ResponseJson.class);

        if (responseJson.securities != null && responseJson.securities.size() > 0) {
            return responseJson.securities;
        }
        return null;
    }

    /**
     * Reads the first eight characters as yyyyMMdd and ignores the rest, so a compact date-time
     * string also works; placeholders and shorter input give "".
     */
    public static String formatDateDashes(String date) {
        if (isEmptyValue(date) || date.length() < 8) return "";
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    /**
     * The pattern allows grouping, so "1,234" parses to 1234; failures are thrown as
     * ParseException to the caller.
     */
    public static int parseIntegerValue(String value) throws ParseException {
        return integerFormat.parse(value).intValue();
    }

    /**
     * The pattern has no grouping, so input is expected as plain digits with an optional decimal
     * part.
     */
    public static double parsePrice3(String price) throws ParseException {
        return plainFormat3.parse(price).doubleValue();
    }

    /**
     * Three decimals without grouping, so 1234.5 gives "1234.500".
     */
    public static String formatPrice3(double price) {
        return plainFormat3.format(price);
    }

    public static String formatTwo(double value) {
        return priceFormat2.format(value);
    }

    public static String formatInt(int value) {
        return integerFormat.format(value);
    }

    public static String formatAmount3(double value) {
        return amount3Format.format(value);
    }

    public static String formatWithThreeDecimals(Object value, int digits) {
        return AppBridge.formatNumber(value, digits, 4, false);
    }

    /**
     * The price alone decides the precision: at 1.0 or above the value gets three grouped
     * decimals, below that four, so price 0.5 and value 1234.5 give "1,234.5000".
     */
    public static String formatByPriceLevel(double price, double value) {
        if (price >= 1.0) {
            return groupedFormat3.format(value);
        }
        return groupedFormat4.format(value);
    }

    /**
     * Converts a securities search response into QuoteRecords. Each record's code is built by
     * getCodeWithExchange, and its display name follows the language setting, checking traditional
     * before simplified. All records are passed to AppStateHelper.addQuoteItems before the list is
     * returned. An empty result returns an empty list without that call.
     */
    public static ArrayList searchSecurities(String response, boolean isSwitchGoMo) {
        ArrayList SYMBOLS = new ArrayList();
        String listUpdatedTimestamp = Long.toString(System.currentTimeMillis());
        List secList = TradeUtils.parseSecurities(response);

        if (secList == null) {
            return SYMBOLS;
        }

        for (Iterator iterator = secList.iterator(); iterator.hasNext(); ) {
            Securities sec = (Securities) iterator.next();

            QuoteRecord SYMBOL = new QuoteRecord();
            SYMBOL.setCode(TradeUtils.getCodeWithExchange(sec.exchangeId, sec.secId));
            SYMBOL.setCurrency(sec.currency);
            SYMBOL.setName(sec.name);
            SYMBOL.setScName(sec.scName);
            SYMBOL.setTcName(sec.tcName);

            if (SettingHelper.checkLan(0)) {
                SYMBOL.setDisplayName(sec.tcName);
            } else if (SettingHelper.checkLan(1)) {
                SYMBOL.setDisplayName(sec.scName);
            } else {
                SYMBOL.setDisplayName(sec.name);
            }

            // With the flag set, US securities are left without nominal and previous-close values.
            if (!(isSwitchGoMo && sec.exchangeId.equals("US"))) {
                SYMBOL.setNominal(sec.nominal + "");
                SYMBOL.setPrevClose(sec.prevClose + "");
            }
            SYMBOL.setLotSize(sec.lotSize + "");
            SYMBOL.setSpreadType(sec.spreadType + "");
            SYMBOL.setType("D");

            if (sec.lastUpdate != null) {
                // lastUpdate is formatted as "dd/MM/yyyy HH:mm:ss" in the device's default time
                // zone.
                SimpleDateFormat last_format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                SYMBOL.setLastUpdate(last_format.format(sec.lastUpdate));
            }

            SYMBOLS.add(SYMBOL);
        }

        AppStateHelper.addQuoteItems(SYMBOLS);
        return SYMBOLS;
    }

    /**
     * Reads the array under rootKey and turns each object into a map of string values, each
     * URL-decoded, so "+" becomes a space and "%2C" a comma. Invalid JSON or a missing key stops
     * parsing and returns the maps collected so far, possibly none. A malformed percent escape
     * makes URLDecoder throw IllegalArgumentException, which is not caught here.
     */
    public static ArrayList parseJsonArrayToMaps(String jsonString, String rootKey) {
        ArrayList list = new ArrayList<HashMap>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray(rootKey);

            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                Iterator keyIt = jsonObj.keys();

                while (keyIt.hasNext()) {
                    String key = (String) keyIt.next();
                    String value = jsonObj.getString(key);
                    try {
                        value = URLDecoder.decode(value, "UTF-8");
                        map.put(key, value);
                    } catch (UnsupportedEncodingException e) {
                        map.put(key, value);
                        if (Log.isLoggable(TAG, Log.ERROR)) {
                            AppLog.log(TAG, "JSONException:" + e.getMessage());
                        }
                    }
                }
                list.add(map);
            }
        } catch (JSONException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "JSONException:" + e.getMessage());
            }
        }

        return list;
    }

    /**
     * Builds one PortfolioInfo per entry of the "portfolios" array: quantity as a grouped whole
     * number, market value with three grouped decimals, and exchange "HKG" when the field is
     * absent or empty. A parse error, such as "onHandQty":"1.5", skips the remaining fields of
     * that entry, but the entry is still added.
     */
    public static ArrayList parsePortfolios(String response, boolean isHK) {
        ArrayList list = new ArrayList();
        ArrayList hashList = TradeUtils.parseJsonArrayToMaps(response, "portfolios");

        for (int i = 0; i < hashList.size(); i++) {
            HashMap<String, String> map = (HashMap<String, String>) hashList.get(i);
            PortfolioInfo portfolioInfo = new PortfolioInfo();
            try {
                if (map.containsKey("secId")) {
                    portfolioInfo.setSecId(map.get("secId"));
                }
                if (map.containsKey("onHandQty")) {
                    portfolioInfo.setOnHandQty(formatInt(Integer.parseInt(map.get("onHandQty"))));
                }
                if (map.containsKey("marketValue")) {
                    portfolioInfo.setMarketValue(formatAmount3(Double.parseDouble(map.get("marketValue"))));
                }
                if (map.containsKey("exchangeId") && !map.get("exchangeId").equals("")) {
                    portfolioInfo.setExchangeId(map.get("exchangeId"));
                } else {
                    portfolioInfo.setExchangeId("HKG");
                }
            } catch (Exception ignored) {
            }
            list.add(portfolioInfo);
        }
        return list;
    }

    /**
     * HKG and GM ids lose their leading zeros, so ("HKG", "00005") uses "5". A registered exchange
     * prefix is then prepended; otherwise the result is exchange, dot, id, such as "US.ABC".
     */
    public static String getCodeWithExchange(String exchangeId, String secId) {
        if (exchangeId.equals("HKG") || exchangeId.equals("GM")) {
            secId = stripLeadingZeros(secId);
        }

        if (MarketConstants.exchangePrefixes.containsKey(exchangeId)) {
            return MarketConstants.exchangePrefixes.get(exchangeId) + secId;
        }
        return exchangeId + "." + secId;
    }

    /**
     * Turns leading zeros into spaces and trims, so "00700" gives "700" and "0000" gives ""; null
     * gives "". The trim also removes any surrounding whitespace in the original.
     */
    public static String stripLeadingZeros(String secCode) {
        if (secCode == null) return "";
        StringBuffer code = new StringBuffer(secCode);
        for (int i = 0; i < code.length(); i++) {
            if (code.charAt(i) != '0')
                break;
            else
                code.setCharAt(i, ' ');
        }
        return code.toString().trim();
    }

    /**
     * "yyyyMMddHHmmss" in, "yyyy/MM/dd" out; parse failures give "".
     */
    public static String formatDateOnly(String dateTimeNoSpace) {
        String dateTimeStr;
        try {
            Date date = compactDateTimeFormat.parse(dateTimeNoSpace);
            dateTimeStr = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            dateTimeStr = "";
        }
        return dateTimeStr;
    }

    public static String formatMoney(double value) {
        return moneyFormat.format(value);
    }

    /**
     * moneyFormat has the same pattern as amountFormat; preciseFormat is used only to parse the
     * string formatters' input.
     */
    private static final NumberFormat moneyFormat = new DecimalFormat("#,##0.00");
    private static final NumberFormat priceFormat2 = new DecimalFormat("#0.00");
    private static final NumberFormat wholeNumberFormat = new DecimalFormat("#,###");
    private static final NumberFormat preciseFormat = new DecimalFormat("#0.000000");

    /**
     * A-share spread tables, read by getHigherPrice, getLowerPrice and isValidSpreadPrice
     * regardless of spreadError.
     */
    private static final ChinaSpread chinaSpread = new ChinaSpread();

    /**
     * Parsed tables normally, built-in tables after a parse failure; only the HK tick methods call
     * this.
     */
    private static ArrayList getActiveSpreadTables() {
        return spreadError ? spread.tableList : spreadTables;
    }

    /**
     * Steps an A-share price up one tick. The spread code must be between 0 and the table count,
     * then the table is found by its type field rather than by position; an unknown code returns
     * the price unchanged. A price below the first unit's start returns that start.
     */
    public static double getHigherPrice(int spreadCode, double price) {
        BigDecimal priceUp = new BigDecimal("0.0");
        BigDecimal remain = new BigDecimal("0.0");
        BigDecimal originPrice = new BigDecimal(Double.toString(price));

        List<Spread.SpreadTable> spreadTables = chinaSpread.tableList;
        if (!(spreadCode <= spreadTables.size() && spreadCode >= 0)) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "getPriceUp: Unable to found spread, spreadCode=" + spreadCode);
            }
            return price;
        }
        Spread.SpreadTable foundSpread = null;
        for (Spread.SpreadTable spread : spreadTables) {
            if (spread.type == spreadCode) {
                foundSpread = spread;
                break;
            }
        }
        if (foundSpread == null) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "getPriceUp: table.type() != spreadCode(" + spreadCode + ")");
            }
            return price;
        }

        Spread.SpreadUnit spreadUnit = foundSpread.list.get(foundSpread.list.size() - 1);

        Spread.SpreadUnit firstUnit = foundSpread.list.get(0);
        if (price < firstUnit.priceFrom) {
            return firstUnit.priceFrom; //first price from
        } else {
            for (int i = 0; i < foundSpread.list.size(); i++) {
                Spread.SpreadUnit unit = foundSpread.list.get(i);
                // Picks the unit with priceFrom ≤ price < priceTo, or the last unit for prices at
                // or past its end. At a band boundary the upper band's step applies going up: with
                // bands up to 0.5 stepping 0.001 and from 0.5 stepping 0.005, 0.5 steps up to
                // 0.505.
                if (unit.priceFrom <= price && (price < unit.priceTo || (unit.priceTo <= price && i == foundSpread.list.size() - 1))) {
                    priceUp = new BigDecimal(Double.toString(unit.spreadValue));
                    remain = originPrice.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(priceUp);

                    if (spreadFormat.format(remain.doubleValue()).equals(spreadFormat.format(unit.spreadValue))) {
                        remain = new BigDecimal("0.0");
                    }
                    break;
                }
            }
            // An off-grid price is snapped down to the grid before the step is added. With a band
            // starting at 0.01 and stepping 0.01, 10.005 leaves 0.005, snaps to 10.00 and returns
            // 10.01; an aligned 10.00 also returns 10.01.
            if (!spreadFormat.format(remain.doubleValue()).equals(".000")) {
                originPrice = originPrice.subtract(remain);
            }
            return originPrice.add(priceUp).doubleValue();
        }
    }

    /**
     * Steps an A-share price down one tick with the same table lookup and guards as
     * getHigherPrice. A price at or below the first unit's start returns that start, so results
     * never fall below the table.
     */
    public static double getLowerPrice(int spreadCode, double price) {
        BigDecimal priceDown = new BigDecimal("0.0");
        BigDecimal remain = new BigDecimal("0.0");
        BigDecimal originPrice = new BigDecimal(Double.toString(price));

        List<Spread.SpreadTable> spreadTables = chinaSpread.tableList;
        if (!(spreadCode <= spreadTables.size() && spreadCode >= 0)) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "getPriceDown: Unable to found spread, spreadCode==" + spreadCode);
            }
            return price;
        }
        Spread.SpreadTable foundSpread = null;
        for (Spread.SpreadTable spread : spreadTables) {
            if (spread.type == spreadCode) {
                foundSpread = spread;
                break;
            }
        }
        if (foundSpread == null) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "getPriceDown: table.type() != spreadCode(" + spreadCode + ")");
            }
            return price;
        }

        Spread.SpreadUnit spreadUnit = foundSpread.list.get(foundSpread.list.size() - 1);
        double maxPrice = spreadUnit.priceTo;

        Spread.SpreadUnit spreadUnitFirst = foundSpread.list.get(0);
        if (price <= spreadUnitFirst.priceFrom) {
            return spreadUnitFirst.priceFrom; //first price from
        } else {
            for (int i = 0; i < foundSpread.list.size(); i++) {
                Spread.SpreadUnit unit = foundSpread.list.get(i);
                // Bands here are closed at the top, so a boundary price uses the lower band's step
                // going down: with bands up to 0.5 stepping 0.001 and from 0.5 stepping 0.005, 0.5
                // steps down to 0.499.
                if (unit.priceFrom < price && (price <= unit.priceTo || (unit.priceTo < price && i == foundSpread.list.size() - 1))) {
                    priceDown = new BigDecimal(Double.toString(unit.spreadValue));
                    remain = originPrice.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(priceDown);

                    if (spreadFormat.format(remain.doubleValue()).equals(spreadFormat.format(unit.spreadValue))) {
                        remain = new BigDecimal("0.0");
                    }
                    break;
                }
            }
            // An off-grid price only snaps down to the grid and does not step further, so with a
            // 0.01 step 10.005 returns 10.00; an aligned 10.00 returns 9.99.
            if (!spreadFormat.format(remain.doubleValue()).equals(".000")) {
                return originPrice.subtract(remain).doubleValue();
            } else {
                return originPrice.subtract(priceDown).doubleValue();
            }

        }
    }

    /**
     * Checks that an A-share price lies on its tick grid. The floor is 0.01 for spread 0 and 0.001
     * otherwise, and 10000 or more is rejected. An unknown spread code counts as valid. Prices
     * outside the table's first start and last end are invalid, and with a 0.01 step from 0.01,
     * 10.01 passes and 10.005 fails.
     */
    public static boolean isValidSpreadPrice(int spreadCode, double price) {
        if (price < (spreadCode == 0 ? 0.01 : 0.001) || price >= 10000) {
            return false;
        }
        List<Spread.SpreadTable> spreadTables = chinaSpread.tableList;
        if (!(spreadCode <= spreadTables.size() && spreadCode >= 0)) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "isValidPrice: Unable to found spread, spreadCode===" + spreadCode);
            }
            return true;
        }
        Spread.SpreadTable foundSpread = null;
        for (Spread.SpreadTable spread : spreadTables) {
            if (spread.type == spreadCode) {
                foundSpread = spread;
                break;
            }
        }
        if (foundSpread == null) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "isValidPrice: table.type() != spreadCode(" + spreadCode + ")");
            }
            return true;
        }
        Spread.SpreadUnit spreadUnit = foundSpread.list.get(foundSpread.list.size() - 1);
        double maxPrice = spreadUnit.priceTo;
        if (price > maxPrice) {
            return false;
        } else {
            Spread.SpreadUnit spreadUnitFirst = foundSpread.list.get(0);
            if (price < spreadUnitFirst.priceFrom) {
                return false;
            }
            BigDecimal priceDown;
            BigDecimal bdOldPrice = new BigDecimal(Double.toString(price));
            BigDecimal remain = new BigDecimal(0);
            for (int i = 0; i < foundSpread.list.size(); i++) {
                Spread.SpreadUnit unit = foundSpread.list.get(i);
                // A price exactly at the last unit's end matches no unit, so remain stays 0 and
                // the price is accepted.
                if (unit.priceFrom <= price && price < unit.priceTo) {
                    priceDown = new BigDecimal(Double.toString(unit.spreadValue));
                    remain = bdOldPrice.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(priceDown);

                    if (spreadFormat.format(remain.doubleValue()).equals(spreadFormat.format(unit.spreadValue))) {
                        remain = new BigDecimal("0.0");
                    }
                    break;
                }
            }
            if (remain.doubleValue() == 0) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * URL-decodes the whole string before parsing, so encoded JSON such as "%7B%22a%22%3A1%7D" is
     * readable. Each value is stored as a string, with nested objects and arrays kept as their
     * JSON text. Invalid JSON gives the entries read so far, usually an empty map.
     */
    public static HashMap parseJsonToMap(String jsonString) {
        HashMap map = new HashMap();
        try {
            jsonString = URLDecoder.decode(jsonString, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator keyIt = jsonObject.keys();

            while (keyIt.hasNext()) {
                String key = (String) keyIt.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "JSONException:" + e.getMessage());
            }
        }

        return map;
    }

    /**
     * A null or empty account type shows a long toast and returns false; any other value passes.
     */
    public static boolean checkAccountType(Context ctx, String accType) {
        if (accType == null || accType.equals("")) {
            Toast.makeText(ctx, "Account Type is Null", Toast.LENGTH_LONG).show();
            AppLog.log(TAG, "Account Type is Null");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the resource id for the name and type in the caller's package, or 0 when it is
     * missing or the lookup throws.
     */
    public static int getResourceId(Context context, String type, String name) {
        try {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Decides whether an order may be placed. A "W" code on an exchange other than ASHG, HKG and
     * GM is refused, and so are special codes. While the exchange settings are loaded, the
     * exchange's allowModify value decides, with "Y" meaning yes. An exchange absent from a
     * non-empty map falls back to allowedCodes, and an empty map gives false. While
     * exchangeSettingError is set, allowedCodes decides. Finally a blocked order type is refused.
     */
    public static boolean canTradeOrder(String secCode, String ordType, String exCode) {
        if (TradeUtils.isNotSpecialExchange(exCode) && secCode.equals("W")) {
            return false;
        } else {
            if (!TradeUtils.isNotSpecialCode(secCode)) {
                return false;
            } else {
                boolean returnVal;
                if (!exchangeSettingError) {
                    returnVal = false;
                    for (String key : (Set<String>) TradeUtils.allowModifyMap.keySet()) {
                        if (key.equals(exCode)) {
                            String val = (String) TradeUtils.allowModifyMap.get(key);
                            if (!AppBridge.isEmpty(val)) {
                                returnVal = val.equals("Y");
                            }
                            break;
                        }
                        // This runs for each key that does not match before the match is found, so
                        // an exchange missing from the map ends with the allowedCodes result.
                        returnVal = MarketConstants.allowedCodes.contains(exCode);
                    }
                } else {
                    returnVal = MarketConstants.allowedCodes.contains(exCode);
                }
                if (returnVal == false) {
                    return returnVal;
                } else {
                    if (MarketConstants.blockedCodes.contains(ordType)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }

        }
    }

    /**
     * Creates a new message dialog each time, so repeated calls can stack dialogs.
     */
    public static void showDirectTradeMessage() {
        new TradeMsgDialog(0).showMsg(AppBridge.getString(R.string.direct_trade_msg));
    }

    /**
     * The reference is dropped both after a normal dismiss and when dismiss throws, so a dialog
     * whose window is already gone does not block the next showLoadingDialog.
     */
    public static void dismissLoadingDialog() {
        try {
            if ((loadingDialog != null) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            loadingDialog = null;
        }
    }

    /**
     * Shows the string resource as a long toast.
     */
    public static void showToast(Context context, int msgId) {
        Toast t = new Toast(context);
        Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
    }

    public static boolean isInSupportedList(String exchange) {
        return AppConfig.exchangeList.contains(exchange);
    }

    /**
     * Shared dialogs: confirmDialog is dropped on dismiss or after its confirm action, while
     * netErrorDialog is kept and reused.
     */
    private static TradeMsgDialog confirmDialog;
    private static TradeMsgDialog netErrorDialog;

    /**
     * Shows the session-ended message once: if it is already showing, only the loading dialog is
     * closed. The message appears only while logged in, and confirming logs out and drops the
     * dialog. When logged out, the dialog object is created but not shown.
     */
    public static void showConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            dismissLoadingDialog();
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = new TradeMsgDialog(0);
        }
        dismissLoadingDialog();

        if (!confirmDialog.isShowing() && MainHelper.isLoggedIn()) {
            confirmDialog.showMsg(AppBridge.getString(R.string.RTN00003));
            confirmDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    LoginScreen.logout();
                    confirmDialog = null;
                }
            });
        }
    }

    /**
     * The loading dialog is closed first, then the one shared network-error dialog is shown unless
     * it is already visible.
     */
    public static void showNetErrorDialog() {
        dismissLoadingDialog();
        if (netErrorDialog == null) {
            netErrorDialog = new TradeMsgDialog(0);
        }
        if (!netErrorDialog.isShowing()) {
            netErrorDialog.showMsg(AppBridge.getString(R.string.com_talrotia_net_error));
        }
    }

    /**
     * The grid above 1.0 is 1.00 plus multiples of 0.01, and below it is 0.0001 plus multiples of
     * 0.0001. So 2.34 is aligned, 2.345 is not (remainder 0.005), and 0.12345 is not (remainder
     * 0.00005).
     */
    public static boolean isTickAligned(double price) {
        if (price >= 1.0) {
            BigDecimal bd = new BigDecimal(Double.toString(price));
            BigDecimal tick = new BigDecimal("0.01");
            BigDecimal remainder = bd.subtract(new BigDecimal("1.0")).remainder(tick);
            return remainder.compareTo(BigDecimal.ZERO) == 0;
        } else {
            BigDecimal bd = new BigDecimal(Double.toString(price));
            BigDecimal tick = new BigDecimal("0.0001");
            BigDecimal remainder = bd.subtract(new BigDecimal("0.0001")).remainder(tick);
            return remainder.compareTo(BigDecimal.ZERO) == 0;
        }
    }

    /**
     * Subtracts the grid remainder, which snaps positive offsets down: 2.345 gives 2.34 and
     * 0.12345 gives 0.1234. Below 0.0001 the remainder is negative, so subtracting it moves up,
     * and 0.00005 gives 0.0001.
     */
    public static double roundToTick(double price) {
        if (price >= 1.0) {
            BigDecimal bd = new BigDecimal(Double.toString(price));
            BigDecimal tick = new BigDecimal("0.01");
            BigDecimal base = new BigDecimal("1.0");
            BigDecimal remainder = bd.subtract(base).remainder(tick);
            return bd.subtract(remainder).doubleValue();
        } else {
            BigDecimal bd = new BigDecimal(Double.toString(price));
            BigDecimal tick = new BigDecimal("0.0001");
            BigDecimal base = new BigDecimal("0.0001");
            BigDecimal remainder = bd.subtract(base).remainder(tick);
            return bd.subtract(remainder).doubleValue();
        }
    }

    /**
     * Stroke width and corner radius are scaled by the screen scale and layout ratio; the width is
     * truncated to an int. A fillColor of 0 leaves the drawable unfilled, so fully transparent
     * black cannot be set as a fill.
     */
    public static void setRoundedBorder(LinearLayout layout, int fillColor, int strokeColor, int strokeWidth, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke((int) (strokeWidth * AppBridge.getScale() * AppBridge.getLayoutRatio()), strokeColor);
        drawable.setCornerRadius(cornerRadius * AppBridge.getScale() * AppBridge.getLayoutRatio());
        if (fillColor != 0) {
            drawable.setColor(fillColor);
        }
        AppBridge.setBackground(layout, drawable);
    }

    /**
     * A positive multiple of the lot size is valid: with lot 100, 300 passes and 250 fails. A lot
     * size of zero or less accepts any positive quantity, and zero or negative quantities always
     * fail.
     */
    public static boolean isValidQuantity(long quantity, int lotSize) {
        if (quantity <= 0) {
            return false;
        }
        if (lotSize <= 0) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "isValidQty: Invalid lot size:" + lotSize);
            }
            return true;
        }
        return quantity % lotSize == 0;
    }

    /**
     * mkdirs also creates missing parent directories; its result is not checked, and the context
     * is not used.
     */
    public static void ensureDirectory(String path, Context context) {
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    /**
     * Deletes the file only if it exists; the delete result is ignored.
     */
    public static void deleteFile(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean fileExists(String filepath) {
        if (new File(filepath).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel for positive values: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * The HK counterpart of isValidSpreadPrice. It reads the active spread tables, uses a fixed
     * 0.01 floor and accepts any negative or unknown spread code. Otherwise it applies the same
     * band and remainder rules.
     */
    public static boolean isValidPriceForSpread(int spreadCode, double price) {
        if ((price < 0.01) || (price >= 10000))
            return false;

        ArrayList spreads = getActiveSpreadTables();
        if (spreadCode < 0) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "isValidPrice: Unable to found spread, spreadCode===" + spreadCode);
            }
            return true;
        }
        Spread.SpreadTable foundSpread = null;
        for (Iterator<Spread.SpreadTable> it = spreads.iterator(); it.hasNext(); ) {
            Spread.SpreadTable spread = it.next();
            if (spread.type == spreadCode) {
                foundSpread = spread;
                break;
            }
        }
        if (foundSpread == null) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "isValidPrice: table.type() != spreadCode(" + spreadCode + ")");
            }
            return true;
        }
        Spread.SpreadUnit spreadUnit = foundSpread.list.get(foundSpread.list.size() - 1);
        double maxPrice = spreadUnit.priceTo;
        if (price > maxPrice) {
            return false;
        } else {
            Spread.SpreadUnit spreadUnitFirst = foundSpread.list.get(0);
            if (price < spreadUnitFirst.priceFrom) {
                return false;
            }
            BigDecimal priceDown;
            BigDecimal bdOldPrice = new BigDecimal(Double.toString(price));
            BigDecimal bdSpread = new BigDecimal(Double.toString(spreadUnitFirst.spreadValue));
            BigDecimal remain = new BigDecimal(0);

            for (int i = 0; i < foundSpread.list.size(); i++) {
                Spread.SpreadUnit unit = foundSpread.list.get(i);
                if (unit.priceFrom <= price && price < unit.priceTo) {
                    priceDown = new BigDecimal(Double.toString(unit.spreadValue));
                    remain = bdOldPrice.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(priceDown);

                    if (spreadFormat.format(remain.doubleValue()).equals(spreadFormat.format(unit.spreadValue))) {
                        remain = new BigDecimal("0.0");
                    }
                    break;
                }
            }
            if (remain.doubleValue() == 0) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Replaces each literal backslash-n sequence with a real line break.
     */
    public static String unescapeNewlines(String value) {
        if (value.contains("\\n")) {
            value = value.replace("\\n", "\n");
        }
        return value;
    }

    /**
     * Date.equals compares exact instants, so the "today" label appears only when both dates hold
     * the same millisecond; two times on the same day give the formatted yyyy-MM-dd date.
     */
    public static String formatGoodTillDate(Date today, Date gtt) {
        String modDate;
        if (today.equals(gtt)) {
            modDate = AppBridge.getString(R.string.goodTillDate_today);
        } else {
            modDate = new SimpleDateFormat("yyyy-MM-dd").format(gtt);
        }
        return modDate;
    }

    /**
     * Filled by parseAndCacheSettings and keyed by exchange code. allowModifyMap,
     * defaultOrderTypeMap and prePostSupportMap hold strings; orderTypeMap and prePostOrderTypeMap
     * hold lists of order types.
     */
    public static Map allowModifyMap = new HashMap();
    public static Map orderTypeMap = new HashMap();
    public static Map defaultOrderTypeMap = new HashMap();
    public static Map prePostSupportMap = new HashMap();
    public static Map prePostOrderTypeMap = new HashMap();

    public static String formatDateCompact(String dateString) { // 2017-06-22 -> 20170622
        String dateTimeStr;
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // SimpleDateFormat.parse reads from the start and ignores trailing text, so a value
            // with a time appended still converts; unparseable input gives "".
            Date date = oldFormat.parse(dateString);
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyyMMdd");
            dateTimeStr = newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            dateTimeStr = "";
        }
        return dateTimeStr;
    }

    public static String formatDateTimeIso(String dateTimeNoSpace) {  // converting 20180329132901 to 2018-03-29 13:29:01
        String dateTimeStr;
        try {
            // Uses the shared compact parser and a new output format on each call; failures give
            // "".
            Date date = compactDateTimeFormat.parse(dateTimeNoSpace);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateTimeStr = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            dateTimeStr = "";
        }
        return dateTimeStr;
    }

    /**
     * Steps an HK price down one tick using the active tables. A price above the last unit's end
     * returns that end, and a price at or below the first start returns the first start. Otherwise
     * the band is closed at the top, so a boundary price takes the lower band's step. An off-grid
     * price snaps down to the grid, and an aligned one drops one step.
     */
    public static double getLowerTickPrice(int spreadCode, double price) {
        BigDecimal priceDown = new BigDecimal("0.0");
        BigDecimal remain = new BigDecimal("0.0");
        BigDecimal originPrice = new BigDecimal(Double.toString(price));

        ArrayList spreadTables = getActiveSpreadTables();
        if (spreadCode < 0) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "getPriceDown: Unable to found spread, spreadCode==" + spreadCode);
            }
            return price;
        }
        Spread.SpreadTable foundSpread = null;
        for (Iterator<Spread.SpreadTable> it = spreadTables.iterator(); it.hasNext(); ) {
            Spread.SpreadTable spread = it.next();
            if (spread.type == spreadCode) {
                foundSpread = spread;
                break;
            }
        }
        if (foundSpread == null) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "getPriceDown: table.type() != spreadCode(" + spreadCode + ")");
            }
            return price;
        }

        Spread.SpreadUnit spreadUnit = foundSpread.list.get(foundSpread.list.size() - 1);
        double maxPrice = spreadUnit.priceTo;

        if (price > maxPrice) {
            return maxPrice;
        } else {
            Spread.SpreadUnit spreadUnitFirst = foundSpread.list.get(0);
            if (price <= spreadUnitFirst.priceFrom) {
                return spreadUnitFirst.priceFrom; //first price from
            } else {
                for (int i = 0; i < foundSpread.list.size(); i++) {
                    Spread.SpreadUnit unit = foundSpread.list.get(i);
                    if (unit.priceFrom < price && price <= unit.priceTo) {
                        priceDown = new BigDecimal(Double.toString(unit.spreadValue));
                        remain = originPrice.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(priceDown);

                        if (spreadFormat.format(remain.doubleValue()).equals(spreadFormat.format(unit.spreadValue))) {
                            remain = new BigDecimal("0.0");
                        }
                        break;
                    }
                }
                if (!spreadFormat.format(remain.doubleValue()).equals(".000")) {
                    return originPrice.subtract(remain).doubleValue();
                } else {
                    return originPrice.subtract(priceDown).doubleValue();
                }

            }
        }
    }

    /**
     * Takes epoch milliseconds and formats them as "dd/MM/yyyy HH:mm" in fixed GMT+08:00 whatever
     * the device time zone; zero or negative input gives "".
     */
    public static String formatTimestampHk(long stopLimitTriggerTime) {
        String out = "";
        if (stopLimitTriggerTime <= 0) return out;

        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(stopLimitTriggerTime);
        out = df.format(cal.getTime());
        return out;
    }

    /**
     * Truncates toward zero before grouping, so 1234.9 gives "1,234" and -1.5 gives "-1".
     */
    public static String formatIntegerRoundDown(double value) {
        NumberFormat format = new DecimalFormat("#,###");
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(value);
    }

    /**
     * Steps an HK price up one tick using the active tables. A price at or above the last unit's
     * end returns that end, and one below the first start returns the first start. Bands are
     * closed at the bottom, so a boundary price takes the upper band's step. An off-grid price
     * snaps down and then adds one step, so the result is the next grid point above the original.
     */
    public static double getHigherTickPrice(int spreadCode, double price) {
        BigDecimal priceDown = new BigDecimal("0.0");
        BigDecimal remain = new BigDecimal("0.0");
        BigDecimal originPrice = new BigDecimal(Double.toString(price));

        ArrayList spreadTables = getActiveSpreadTables();
        if (spreadCode < 0) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "getPriceUp: Unable to found spread, spreadCode=" + spreadCode);
            }
            return price;
        }
        Spread.SpreadTable foundSpread = null;
        for (Iterator<Spread.SpreadTable> it = spreadTables.iterator(); it.hasNext(); ) {
            Spread.SpreadTable spread = it.next();
            if (spread.type == spreadCode) {
                foundSpread = spread;
                break;
            }
        }
        if (foundSpread == null) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, "getPriceUp: table.type() != spreadCode(" + spreadCode + ")");
            }
            return price;
        }

        Spread.SpreadUnit spreadUnit = foundSpread.list.get(foundSpread.list.size() - 1);
        double maxPrice = spreadUnit.priceTo;

        if (price >= maxPrice) {
            return maxPrice;
        } else {
            Spread.SpreadUnit spreadUnitFirst = foundSpread.list.get(0);
            if (price < spreadUnitFirst.priceFrom) {
                return spreadUnitFirst.priceFrom; //first price from
            } else {
                for (int i = 0; i < foundSpread.list.size(); i++) {
                    Spread.SpreadUnit unit = foundSpread.list.get(i);
                    if (unit.priceFrom <= price && price < unit.priceTo) {
                        priceDown = new BigDecimal(Double.toString(unit.spreadValue));
                        remain = originPrice.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(priceDown);

                        if (spreadFormat.format(remain.doubleValue()).equals(spreadFormat.format(unit.spreadValue))) {
                            remain = new BigDecimal("0.0");
                        }
                        break;
                    }
                }
                if (!spreadFormat.format(remain.doubleValue()).equals(".000")) {
                    originPrice = originPrice.subtract(remain);
                }
                return originPrice.add(priceDown).doubleValue();
            }
        }
    }

    /**
     * Null becomes "". Encoding is UTF-8 form encoding, so a space becomes "+" and "|" becomes
     * "%7C", which keeps fields intact for splitDelimitedData.
     */
    public static String urlEncode(String val) {
        String encodedVal;
        if (val == null)
            val = "";
        try {
            encodedVal = URLEncoder.encode(val, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedVal = val;
        }
        return encodedVal;
    }

    /**
     * Joins the encoded elements with "|"; a null or empty list gives "" and a null element gives
     * an empty field.
     */
    public static String joinEncoded(List list) {
        StringBuffer buffer = new StringBuffer();
        if (list != null && list.size() > 0) {
            int last = list.size() - 1;
            for (int i = 0; i < last; i++) {
                buffer.append(urlEncode((String) list.get(i)));
                buffer.append("|");
            }
            buffer.append(urlEncode((String) list.get(last)));
        }
        return buffer.toString();
    }

    // values between -0.005 and 0 are shown as zero instead of "-0.00"
    public static String formatAmountNoNegativeZero(double value) {
        // The two-decimal pattern already rounds such values to zero but prints them with a minus
        // sign, so they are replaced by 0.0 before formatting.
        double amount = value > -0.005 && value < 0.0 ? 0.0 : value;
        NumberFormat format = new DecimalFormat("#,##0.00");
        format.setMinimumFractionDigits(2);
        return format.format(amount);
    }

    /**
     * Left-pads a numeric string with zeros up to the given length, so ("5", 5) gives "00005".
     * Longer values are returned unchanged, as is text that Integer.valueOf rejects, such as "abc"
     * or a decimal. Null, "" and "-" give "".
     */
    public static String padLeftZeros(String value, int length) {
        String result = "";
        if (value != null && !value.equals("") && !value.equals("-")) {
            try {
                Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return value;
            }
            int valueLength = value.length();
            if (valueLength != 0) {
                for (int i = 0; i < length - valueLength; i++) {
                    value = "0" + value;
                }
                result = value;
            }
            return result;
        }
        return "";
    }

    /**
     * Parses "yyyyMMddHHmmss" and formats it as "MMM dd HH:mm" in the app's locale, then splits at
     * the last space. The first element is the "MMM dd" part and the second is "HH:mm". Any
     * failure leaves both as "".
     */
    public static String[] splitDateAndTime(String dateTimeNoSpace) {
        String[] result = {"", ""};
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = format.parse(dateTimeNoSpace);
            String formatted = new SimpleDateFormat("MMM dd HH:mm", SettingHelper.getLocale()).format(date);
            result[0] = formatted.substring(0, formatted.lastIndexOf(" "));
            result[1] = formatted.substring(formatted.lastIndexOf(" ") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an Integer colour, a String or a Drawable depending on type. An unknown type or a
     * missing resource returns the Integer 0, so callers must check the runtime type before
     * casting.
     */
    public static Object getResourceValue(String name, String type, Context context) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id > 0) {
            if (type.equals("color")) {
                return context.getResources().getColor(id);
            }
            if (type.equals("string")) {
                return context.getResources().getString(id);
            }
            if (type.equals("drawable")) {
                return context.getResources().getDrawable(id, null);
            }
        }
        return 0;
    }

    /**
     * URL-decodes the message, which also turns "+" into spaces, then expands literal backslash-n
     * sequences. A null message throws from the decoder and is not caught here.
     */
    public static String unescapeUrlMessage(String msg) {
        try {
            String result = URLDecoder.decode(msg, "utf-8");
            if (result.contains("\\n")) {
                result = result.replace("\\n", "\n");
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return msg;
    }


    // ---------------- Names the trade screens call ----------------
    // Each of these hands on to the helper above that does the same work under another name.

    public static String buildCodeWithExchange(String exchangeId, String secId) {
        return getCodeWithExchange(exchangeId, secId);
    }

    /**
     * Like the other build and quote-code names, delegates to getCodeWithExchange unchanged.
     */
    public static String buildQuoteCode(String exchangeId, String secId) {
        return getCodeWithExchange(exchangeId, secId);
    }

    public static String buildQuoteKey(String exchangeId, String secId) {
        return getCodeWithExchange(exchangeId, secId);
    }

    public static String toQuoteCode(String exchangeId, String secId) {
        return getCodeWithExchange(exchangeId, secId);
    }

    /** True when the new order would cross the same client's working order on the other side. */
    public static boolean checkOrderAlert(String exchangeCode, String side, String secId, double price, String clientId, String orderType) {
        return hasConflictingOrder(exchangeCode, side, secId, price, clientId, orderType);
    }

    public static boolean isDuplicateOrder(String exchangeCode, String side, String secId, double price, String clientId, String orderType) {
        return hasConflictingOrder(exchangeCode, side, secId, price, clientId, orderType);
    }

    public static String decodeMessage(String msg) {
        return unescapeUrlMessage(msg);
    }

    public static String urlDecodeMessage(String msg) {
        return unescapeUrlMessage(msg);
    }

    public static String formatMessage(String msg) {
        return unescapeNewlines(msg);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static String formatAmountByMagnitude(double price, double value) {
        return formatByPriceLevel(price, value);
    }

    public static String formatAmountValue(double value) {
        return formatAmount(value);
    }

    public static String formatConsideration(double value) {
        return formatAmount(value);
    }

    public static String formatConsiderationAmount(double value) {
        return formatAmount(value);
    }

    public static String formatHkdAmount(double value) {
        return formatAmount(value);
    }

    public static String formatRawAmount(double value) {
        return formatAmount(value);
    }

    public static String formatPurchasePower(double value) {
        return formatMoney(value);
    }

    public static String formatTwoDecimals(double value) {
        return formatMoney(value);
    }

    public static String formatValue(String value) {
        return formatAmountString(value);
    }

    public static String formatValue(double value, int digits) {
        return formatWithThreeDecimals(value, digits);
    }

    public static String formatDecimal(double value, int digits) {
        return formatWithThreeDecimals(value, digits);
    }

    public static String formatCount(int count) {
        return formatQuantity(count);
    }

    public static String formatShares(long qty) {
        return formatQuantity(qty);
    }

    public static String formatQty(long qty) {
        return formatQuantity(qty);
    }

    /**
     * Unlike the long overloads, this rounds half-even through formatIntegerValue and applies no
     * sixteen-digit cap.
     */
    public static String formatQty(double qty) {
        return formatIntegerValue(qty);
    }

    public static String formatQuantityText(long qty) {
        return formatQuantity(qty);
    }

    /**
     * Parses the text and truncates the fraction, so "1234.9" gives "1,234"; unparseable text
     * gives "---".
     */
    public static String formatQuantityText(String qty) {
        return formatIntegerString(qty);
    }

    public static String formatWholeDown(double value) {
        return formatIntegerRoundDown(value);
    }

    /** yyyyMMdd as yyyy-MM-dd. */
    public static String formatDate(String date) {
        return formatDateDashes(date);
    }

    public static String formatExchangeCode(String exchangeCode) {
        return translateCode(exchangeCode);
    }

    public static String getExchangeName(String exchangeCode) {
        return translateCode(exchangeCode);
    }

    public static String formatPrice(double price) {
        return formatPriceDisplay(price);
    }

    public static String formatUsPrice(double price) {
        // Passes the price as both arguments, so the price picks its own precision: three grouped
        // decimals at 1.0 or above, four below.
        return formatByPriceLevel(price, price);
    }

    public static String formatPrice3Plain(double price) {
        return formatPrice3(price);
    }

    public static String normalizePrice(double price) {
        return formatPrice3(price);
    }

    public static int getMarketColor(String exchange, Context ctx) {
        return getExchangeColor(exchange, ctx);
    }

    public static String getMarketLabel(String exchange, Context ctx) {
        return getFilterName(exchange, ctx);
    }

    public static String getOrderStatusCode(String status, long osQty) {
        return getOrderStatusDisplay(status, osQty);
    }

    public static String resolveStatus(String status, long osQty) {
        return getOrderStatusDisplay(status, osQty);
    }

    public static Object getResourceByName(String name, String type, Context context) {
        return getResourceValue(name, type, context);
    }

    public static void showLoading() {
        showLoadingDialog();
    }

    public static void showProgress() {
        showLoadingDialog();
    }

    public static void hideLoading() {
        dismissLoadingDialog();
    }

    public static void hideProgress() {
        dismissLoadingDialog();
    }

    public static int initAccount(TransTextView accountView) {
        return setAccountDisplay(accountView);
    }

    public static boolean isEmpty(String value) {
        return isEmptyValue(value);
    }

    public static boolean isJson(String data) {
        return isJsonObjectString(data);
    }

    public static boolean isMapResponse(String data) {
        return isJsonObjectString(data);
    }

    /** Exchanges other than HKG, GM and A-shares. */
    public static boolean isOverseasMarket(String exchangeCode) {
        return isNotSpecialExchange(exchangeCode);
    }

    /** A-share price on its tick grid. */
    public static boolean isValidAsharePrice(int spreadType, double price) {
        return isValidSpreadPrice(spreadType, price);
    }

    /** HK price on its tick grid. */
    public static boolean isValidPrice(int spreadType, double price) {
        return isValidPriceForSpread(spreadType, price);
    }

    public static boolean isValidLotQty(int qty, int lotSize) {
        return isValidQuantity(qty, lotSize);
    }

    public static boolean isValidQty(long qty, int lotSize) {
        return isValidQuantity(qty, lotSize);
    }

    public static double nextAsharePrice(int spreadType, double price) {
        // Uses the A-share ChinaSpread tables; nextPrice below uses the active HK tables.
        return getHigherPrice(spreadType, price);
    }

    public static double prevAsharePrice(int spreadType, double price) {
        return getLowerPrice(spreadType, price);
    }

    public static double nextPrice(int spreadType, double price) {
        // Uses whichever HK tables getActiveSpreadTables returns, parsed or built-in.
        return getHigherTickPrice(spreadType, price);
    }

    public static double prevPrice(int spreadType, double price) {
        return getLowerTickPrice(spreadType, price);
    }

    public static int nextLotQty(int qty, int lotSize) {
        // Always moves strictly past the quantity to the next lot multiple, so 300 with lot 100
        // gives 400, not 300.
        return roundUpQty(qty, lotSize);
    }

    public static int prevLotQty(int qty, int lotSize) {
        // Never goes below one lot, so 100 with lot 100 stays 100.
        return roundDownQty(qty, lotSize);
    }

    public static String joinUrlEncoded(List<String> values) {
        return joinEncoded(values);
    }

    public static void onRequestError() {
        showNetErrorDialog();
    }

    /** The server ended the session (RTN00003): tell the user and log out. */
    public static void onSessionExpired() {
        showConfirmDialog();
    }

    public static String padCode(String code, int length) {
        return padLeftZeros(code, length);
    }

    public static HashMap parseJson(String json) {
        return parseJsonToMap(json);
    }

    public static HashMap parseResponse(String json) {
        return parseJsonToMap(json);
    }

    public static ArrayList parseQuoteJson(String response, boolean isSwitchGoMo) {
        return searchSecurities(response, isSwitchGoMo);
    }

    public static String[] splitDateTime(String dateTimeNoSpace) {
        return splitDateAndTime(dateTimeNoSpace);
    }

    public static String[] splitResponse(String delimitedData) {
        return splitDelimitedData(delimitedData);
    }

    public static String toAShareCode(String code) {
        return addMarketPrefix(code);
    }

    public static String toAshareQuoteCode(String code) {
        return addMarketPrefix(code);
    }

    public static double toDouble(String value, double defaultValue) {
        return parseDoubleOr(value, defaultValue);
    }

    public static int toInt(String value, int defaultValue) {
        return parseIntOr(value, defaultValue);
    }

    /** True when no quote of the security is cached yet. */
    public static boolean isQuoteMissing(QuoteRecord quote) {
        return quote == null || isEmptyValue(quote.getName());
    }

    /** A-share orders are day orders; the other exchanges take a good-till date. */
    public static boolean supportsGoodTillDate(String exchangeCode) {
        return !"ASHG".equals(exchangeCode);
    }

    /** A settlement currency is chosen only on the overseas exchanges, where the setting allows it. */
    public static boolean supportsSettleCcy(String exchangeCode) {
        return MarketConstants.settleCcyEnabled && isNotSpecialExchange(exchangeCode);
    }

    /** Adds trading days (Monday to Friday) to a date. */
    public static Date addTradingDays(Date date, int days) {
        // Counting starts from the day after the given date, so a Friday plus one trading day
        // gives the following Monday. A count of zero or less returns the same instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int added = 0;
        while (added < days) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) {
                added++;
            }
        }
        return calendar.getTime();
    }
    /**
     * Same exact-instant comparison as formatGoodTillDate(Date, Date).
     */
    public static String formatTradeDate(Date today, Date date) {
        return formatGoodTillDate(today, date);
    }

    /** The order crosses the client's own working order: tell the user, as the other tickets do. */
    public static void showOrderAlert() {
        showDirectTradeMessage();
    }

    public static void showDuplicateOrderAlert() {
        showDirectTradeMessage();
    }
    public static void setBorderBackground(LinearLayout layout, int fillColor, int strokeColor, int strokeWidth, int cornerRadius) {
        setRoundedBorder(layout, fillColor, strokeColor, strokeWidth, cornerRadius);
    }
    public static String getExchangeName(String exchange, Context ctx) {
        // Unlike the one-argument getExchangeName, this resolves the "filter_" string resource
        // rather than the MarketConstants display name.
        return getFilterName(exchange, ctx);
    }

    public static double parseDouble(String value, double defaultValue) {
        return parseDoubleOr(value, defaultValue);
    }

    /** A good-till date as sent (yyyyMMdd), shown as yyyy-MM-dd like the two-date form. */
    public static String formatGoodTillDate(String goodTillDate) {
        return formatDateDashes(goodTillDate);
    }

    // Members the trade screens call under TradeUtils's names (TradeUtils is this class).

    /**
     * Stops the trade data of the session (logout): the trade connection will not resume the
     * session, no data request is outstanding, and the loading dialog goes.
     */
    public static void stopUpdates() {
        // The connection flags are cleared before the loading dialog is closed.
        TradeConnection.resumeAllowed.set(false);
        TradeConnection.dataRequested = false;
        dismissLoadingDialog();
    }

    /** Stops the trade updates and closes the trade connection (exit). */
    public static void stopAll() {
        // Updates are stopped before the connection is closed.
        stopUpdates();
        TradeConnection.disconnect();
    }

    /**
     * Drops the logged-out session's trade data: the app version and current account, the trade
     * account list, the quote and symbol caches, and this class's caches.
     */
    public static void clearData() {
        // A null-guarded counterpart of clearSessionData that also empties this class's caches.
        AppConfig.appVersion = null;
        MainHelper.setCurrentAccount(null);
        if (MainHelper.getWatchlist() != null) MainHelper.getWatchlist().clear();
        if (AppConfig.quoteCache != null) AppConfig.quoteCache.clear();
        if (AppConfig.symbolCache != null) AppConfig.symbolCache.clear();
        clearCaches();
    }

    /**
     * Prepares for a new trade session (a login has succeeded): the connection may resume it and
     * fetches everything again, and the previous session's cached data goes.
     */
    public static void reset() {
        // Only the connection flags and this class's caches change; account data, exchange
        // settings and spread tables are kept.
        TradeConnection.resumeAllowed.set(true);
        TradeConnection.needsFullSync.set(true);
        TradeConnection.dataRequested = false;
        clearCaches();
    }

    /**
     * Covers localCache, cache, cacheList and stringCache only; the exchange-setting maps and
     * spread tables are kept.
     */
    private static void clearCaches() {
        localCache.clear();
        cache.clear();
        cacheList.clear();
        stringCache.clear();
    }

    /**
     * Whether orders on the exchange go through the global order ticket (GlobalTicket); Hong Kong
     * and GM orders use the bid/ask ticket.
     */
    public static boolean useOrderTicket(String exchangeCode) {
        // Null gives false, as do HKG and GM.
        return exchangeCode != null && !isHkOrGm(exchangeCode);
    }
}
