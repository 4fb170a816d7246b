/*
 * Converts raw quote data into display values: an arrow image for a direction code, parallel
 * history lists from comma-separated records, localized labels for stock status codes, and
 * formatted fields copied into a PorDataStruct from a map keyed by numeric field ids. The methods
 * are independent and share no state; text comes from AppStateHelper string resources and number
 * formatting from StringUtil. Apart from the code, the map-based fills write only fields whose
 * keys are present, so a partial map leaves the struct's other fields as they were.
 */
package app.stockdetail;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.quote2.DefaultFeedSource;
import app.res.AttrRes;
import app.res.StringRes;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that map raw quote fields into display structs and labels.
 */
public abstract class QuoteFieldMapper {

  public static int mode = 0;

  /** Sets up/down arrow drawable on an ImageView based on string value "1" (up) or "2" (down). */
  public static void setUpDownImage(String value, ImageView imgView) {
    try {
      if (value != null && !"".equals(value) && !"null".equals(value)) {
        // The four drawables are read by position: "1" uses index 0 when SettingHelper.upDownColor
        // is 0 and index 2 otherwise, "2" uses index 3 or index 1 under the same test.
        TypedArray array = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{AttrRes.F1, AttrRes.E1, AttrRes.g0, AttrRes.f0});
        Drawable upAsDownRed = array.getDrawable(0);
        Drawable upAsDownGreen = array.getDrawable(1);
        Drawable upAsUpRed = array.getDrawable(2);
        Drawable upAsUpGreen = array.getDrawable(3);
        array.recycle();

        // A non-numeric value throws here and is caught below, leaving the image unchanged;
        // numbers other than 1 and 2 change nothing either.
        int n = Integer.parseInt(value);
        if (n == 1) {
          if (SettingHelper.upDownColor == 0) {
            imgView.setImageDrawable(upAsDownRed);
          } else {
            imgView.setImageDrawable(upAsUpRed);
          }
        } else if (n == 2) {
          if (SettingHelper.upDownColor == 0) {
            imgView.setImageDrawable(upAsUpGreen);
          } else {
            imgView.setImageDrawable(upAsDownGreen);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Fills history arrays and records list from a list of "timestamp,dq,dl,tt" strings. */
  static void fillHistoryLists(List recordsStr, List records, List dqs, List dates) {
    // Dates are rendered as day/month in the default time zone and locale, so the year is dropped.
    DateFormat format = new SimpleDateFormat("dd/MM");
    for (String line : (List<String>) recordsStr) {
      try {
        // A line with fewer than four parts or a non-numeric timestamp throws before anything is
        // added, so records, dqs and dates stay in step.
        String[] values = line.split(",");
        HashMap<String, String> map = new HashMap<>();
        String date = format.format(new Date(Long.parseLong(values[0])));
        // For a line whose parts are a millisecond timestamp, "10.2", "5" and "7", the map holds
        // the formatted date plus dq "10.2", dl "5" and tt "7", and dqs receives "10.2".
        map.put("date", date);
        map.put("dq", values[1]);
        map.put("dl", values[2]);
        map.put("tt", values[3]);
        dates.add(date);
        dqs.add(values[1]);
        records.add(map);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /** Maps a stock status code to its localized label; dividend-related codes get a "diviend|" prefix. */
  public static String getStatusLabel(String s) {
    if (TextUtils.isEmpty(s)) return "";
    // Set only for XR, XD and DR; a label "X" for one of them is returned as "diviend|X". Codes
    // not listed below return an empty string.
    boolean bold = false;
    String txt = "";
    if (s.equals("N")) txt = AppStateHelper.getString(StringRes.s9);
    else if (s.equals("XR")) { txt = AppStateHelper.getString(StringRes.h9); bold = true; }
    else if (s.equals("XD")) { txt = AppStateHelper.getString(StringRes.j9); bold = true; }
    else if (s.equals("DR")) { txt = AppStateHelper.getString(StringRes.l9); bold = true; }
    else if (s.equals("PT")) txt = AppStateHelper.getString(StringRes.J9);
    else if (s.equals("S*ST") || s.equals("SST") || s.equals("*ST") || s.equals("ST")) txt = AppStateHelper.getString(StringRes.D9);
    else if (s.equals("S")) txt = AppStateHelper.getString(StringRes.A9);
    else if (s.equals("NST")) txt = AppStateHelper.getString(StringRes.u9);
    else if (s.equals("退市")) txt = AppStateHelper.getString(StringRes.e9);
    return bold ? "diviend|" + txt : txt;
  }

  /** Same as getStatusLabel, using the alternative label set. */
  public static String getStatusLabelAlt(String s) {
    // Code checks, order and prefix rule mirror getStatusLabel; only the string resources differ.
    if (TextUtils.isEmpty(s)) return "";
    boolean bold = false;
    String txt = "";
    if (s.equals("N")) txt = AppStateHelper.getString(StringRes.t9);
    else if (s.equals("XR")) { txt = AppStateHelper.getString(StringRes.i9); bold = true; }
    else if (s.equals("XD")) { txt = AppStateHelper.getString(StringRes.k9); bold = true; }
    else if (s.equals("DR")) { txt = AppStateHelper.getString(StringRes.m9); bold = true; }
    else if (s.equals("PT")) txt = AppStateHelper.getString(StringRes.K9);
    else if (s.equals("S*ST") || s.equals("SST") || s.equals("*ST") || s.equals("ST")) txt = AppStateHelper.getString(StringRes.E9);
    else if (s.equals("S")) txt = AppStateHelper.getString(StringRes.B9);
    else if (s.equals("NST")) txt = AppStateHelper.getString(StringRes.v9);
    else if (s.equals("退市")) txt = AppStateHelper.getString(StringRes.f9);
    return bold ? "diviend|" + txt : txt;
  }

  /** Fills a PorDataStruct from raw quote fields. */
  public static void fillQuoteData(String ric, PorDataStruct ds, Map map) {
    ds.setCode(ric);

    // Status is derived from the whole map by MarketDataUtils rather than read from key 315 here.
    if (map.containsKey("315")) ds.setStockStatus(MarketDataUtils.trimStatusSuffix(map));
    if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
      // Any one of the three keys is enough; the missing ones reach pickLocalizedText as null.
      ds.setName(AppStateHelper.pickLocalizedText(map.get("2"), map.get("3"), map.get("4")));
    }
    // A key present with a null value clears the field to an empty string instead of keeping the
    // old value.
    if (map.containsKey("9")) ds.setField9(map.get("9") == null ? "" : (StringUtil.formatPrice(map.get("9"), 2)));
    if (map.containsKey("10")) ds.setField10(map.get("10") == null ? "" : (StringUtil.formatPrice(map.get("10"), 2)));
    if (map.containsKey("11")) ds.setField11(map.get("11") == null ? "" : (StringUtil.formatPrice(map.get("11"), 2)));
    if (map.containsKey("12")) ds.setField12(map.get("12") == null ? "" : (StringUtil.formatPrice(map.get("12"), 2)));
    if (map.containsKey("34")) ds.setField34(StringUtil.formatPrice(map.get("34"), 2));
    if (map.containsKey("40")) ds.setField40(map.get("40") == null ? "" : (StringUtil.formatNumber(map.get("40"), 2, true)));
    // The formatted change is wrapped in parentheses with a percent sign, so "1.25" is shown as
    // "(1.25%)".
    if (map.containsKey("36")) ds.setField36(map.get("36") == null ? "" : ("(" + StringUtil.formatNumber(map.get("36"), 2, true) + "%)"));
    if (map.containsKey("327")) ds.setPromoInfo(MarketDataUtils.getMapString(map, "327"));
    // Fields 37 and 38 are cast to Long and 18 and 43 to Double; a value of another boxed type
    // throws ClassCastException, which nothing here catches.
    if (map.containsKey("37")) ds.setField37(map.get("37") == null ? "" : (StringUtil.formatEnglishUnits((Long) map.get("37"), 2)));
    if (map.containsKey("41")) ds.setField41(map.get("41") == null ? "" : (StringUtil.formatPrice(map.get("41"), 2)));
    if (map.containsKey("42")) ds.setField42(map.get("42") == null ? "" : (StringUtil.formatPrice(map.get("42"), 2)));
    if (map.containsKey("55")) {
      String in = StringUtil.formatNumber(map.get("55"), 2, false);
      // The percent sign is added only when formatting produced text, so an empty result stays
      // empty.
      if (!TextUtils.isEmpty(in)) in = in + "%";
      ds.setYield(in);
    }
    if (map.containsKey("18")) ds.setMarketCap(StringUtil.formatEnglishUnits((Double) map.get("18"), 2));
    if (map.containsKey("43")) ds.setPeRatio(map.get("43") == null ? "" : (StringUtil.formatEnglishUnits((Double) map.get("43"), 2)));
    if (map.containsKey("38")) ds.setTurnover(map.get("38") == null ? "" : (StringUtil.formatEnglishUnits((Long) map.get("38"), 2)));
    if (map.containsKey("319")) ds.setTagInfo(MarketDataUtils.getMapString(map, "319"));
    if (map.containsKey("286")) {
      // String concatenation turns a null value into the text "null" rather than an empty string.
      String val = "" + map.get("286");
      ds.setField286(val);
    }
    if (map.containsKey("422")) {
      // Key 422 holds a DefaultFeedSource object rather than text; only its direction is copied,
      // and a null entry leaves the up/down value unchanged.
      DefaultFeedSource source = (DefaultFeedSource) map.get("422");
      if (source != null) {
        ds.setUpDown(source.getDirection());
      }
    }
    if (map.containsKey("49")) {
      String txt = StringUtil.formatPrice(map.get("49"), 2, 4, false);
      ds.setField49(txt);
    }
    if (map.containsKey("438")) ds.setRankInfo(MarketDataUtils.getMapString(map, "438"));
  }

  /** Fills a PorDataStruct from raw quote fields with extended precision (3 decimals). */
  static void fillQuoteDataExtended(String ric, PorDataStruct ds, Map map) {
    ds.setCode(ric);
    // Unlike fillQuoteData, this variant copies field 223 and the name prefix from 437, and skips
    // status, promo, market cap and rank.
    if (map.containsKey("223"))
      ds.setField223(map.get("223") == null ? "" : ("" + map.get("223")));
    if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
      ds.setName(AppStateHelper.pickLocalizedText(map.get("2"), map.get("3"), map.get("4")));
    }
    if (map.containsKey("9")) ds.setField9(map.get("9") == null ? "" : (StringUtil.formatPrice(map.get("9"), 2)));
    if (map.containsKey("10")) ds.setField10(map.get("10") == null ? "" : (StringUtil.formatPrice(map.get("10"), 2)));
    if (map.containsKey("11")) ds.setField11(map.get("11") == null ? "" : (StringUtil.formatPrice(map.get("11"), 2)));
    if (map.containsKey("12")) ds.setField12(map.get("12") == null ? "" : (StringUtil.formatPrice(map.get("12"), 2)));
    // Fields 49, 34, 40, 41 and 42 use three decimals here, while 9 to 12 and the percentages keep
    // two.
    if (map.containsKey("49")) ds.setField49(StringUtil.formatPrice(map.get("49"), 3));
    if (map.containsKey("34")) ds.setField34(StringUtil.formatPrice(map.get("34"), 3));
    if (map.containsKey("40")) ds.setField40(map.get("40") == null ? "" : (StringUtil.formatNumber(map.get("40"), 3, true)));
    if (map.containsKey("36")) ds.setField36(map.get("36") == null ? "" : ("(" + StringUtil.formatNumber(map.get("36"), 2, true) + "%)"));
    if (map.containsKey("37")) ds.setField37(map.get("37") == null ? "" : (StringUtil.formatEnglishUnits((Long) map.get("37"), 2)));
    if (map.containsKey("41")) ds.setField41(map.get("41") == null ? "" : (StringUtil.formatPrice(map.get("41"), 3)));
    if (map.containsKey("42")) ds.setField42(map.get("42") == null ? "" : (StringUtil.formatPrice(map.get("42"), 3)));
    if (map.containsKey("55")) {
      String pct = StringUtil.formatNumber(map.get("55"), 2, false);
      if (!TextUtils.isEmpty(pct)) pct = pct + "%";
      ds.setYield(pct);
    }
    if (map.containsKey("43")) ds.setPeRatio(map.get("43") == null ? "" : (StringUtil.formatEnglishUnits((Double) map.get("43"), 2)));
    if (map.containsKey("38")) ds.setTurnover(map.get("38") == null ? "" : (StringUtil.formatEnglishUnits((Long) map.get("38"), 2)));
    if (map.containsKey("319")) ds.setTagInfo(MarketDataUtils.getMapString(map, "319"));
    if (map.containsKey("286")) {
      String val = "" + map.get("286");
      ds.setField286(val);
    }
    if (map.containsKey("422")) {
      DefaultFeedSource source = (DefaultFeedSource) map.get("422");
      if (source != null) {
        ds.setUpDown(source.getDirection());
      }
    }
    if (map.containsKey("437")) ds.setNamePrefix(MarketDataUtils.getMapString(map, "437"));
  }
}
