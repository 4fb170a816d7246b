/*
 * Drives a home quote panel for HSIS.HSI, HSIS.AOI and CSI.000001, plus a futures index code
 * derived from a status push. sendRequest registers the field lists through RequestCommand and
 * starts one QuoteRequestThread per chart. handleQuoteStruct receives pushes and formats them
 * through cacheQuoteFields into the result map, and handleUI writes each changed map into the
 * views. Chart pushes for HSIS.HSI are merged by applyQuote once chart data is loaded, or queued
 * on the RequestParams until QuoteResponseCallback drains them under the same lock. Demo mode
 * swaps the CSI chart for the futures panel, and removeRequest hands that mode's lists back to
 * RequestCommand and unsubscribes the charts.
 */
package app.home2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.futures.ui.FuturesQuote;
import app.futures.ui.IntervalDataCache;
import app.chart.fullscreen.QuoteRequests;
import app.chart.fullscreen.RequestParams;
import model2.NamedStore;
import market.PriceDepthItem;
import compinfo.CompInfoUtil;
import app.chartdata.CompInfoData;

public class HomeFragment3 extends QuoteBaseFragment {
    /**
     * Points at the fragment whose view was created last; onCreateView assigns it.
     */
    public static HomeFragment3 instance;
    private View rootView;
    private TransTextView hsiLabelText;
    private TransTextView hsiStatusText;
    private TransTextView hsiTitleText;
    private ImageView hsiIcon;
    private View hsiContainer;
    private TrendChartDrawable hsiChartHandler;
    private TransTextView hsiLastText;
    private TransTextView hsiPriceText;
    private TransTextView hsiChangeText;
    private TransTextView hsiRangeText;
    private TransTextView aoiVolumeText;
    private TransTextView aoiChangeText;
    private TransTextView aoiChangeRateText;
    private TransTextView aoiRangeText;
    private ImageView aoiIcon;
    private TransTextView aoiIndexText;
    private View csiContainer;
    private TrendChartDrawable csiChartHandler;
    private TransTextView csiLastText;
    private TransTextView csiPriceText;
    private TransTextView csiChangeText;
    private TransTextView csiRangeText;
    private ImageView csiIcon;
    private TransTextView csiVolumeText;
    private View futuresPanel;

    private TransTextView loadingText;
    private TransTextView indexLastText;
    /**
     * Futures index code, built in handleQuoteStruct as hsiType + "." + the trimmed first code
     * listed for that type in IntervalDataCache. It stays empty until an HSI status push supplies
     * one.
     */
    private String indexCode = "";
    private String hsiType = "";
    /**
     * Parsed from field 292 of the bare HSI entry. A value equal to IntervalDataCache.activeStatus
     * selects hsiType HSI and a plain status label; any other value selects HS1 and a label ending
     * in *.
     */
    private int marketStatus;

    /**
     * Recreated on every sendRequest. Its monitor guards the pendingUpdates queue and the data
     * check in handleQuoteStruct, and QuoteResponseCallback locks it too.
     */
    private RequestParams hsiRequest;
    private RequestParams csiRequest;

    /**
     * Looked up per code in sendRequest and handed to the drawable as its range once the chart
     * fetch completes.
     */
    PriceDepthItem hsiRequestTask;
    PriceDepthItem csiRequestTask;

    /**
     * These hold the last formatted 41 and 42 of each code across pushes, so handleUI can rebuild
     * a range text even when a push carries only one of the two.
     */
    private HashMap hsiCachedFields = new HashMap();
    private HashMap indexCachedFields = new HashMap();
    private HashMap csiCachedFields = new HashMap();

    // Field ids requested for every quote code on this page
    private String[] hsiFieldCodes = new String[]{"36", "40", "36", "34", "41", "42", "49", "409", "37"};
    /**
     * Fields registered for the bare HSI code in demo mode; handleQuoteStruct reads only 292 from
     * that entry.
     */
    private String[] hsiRequestCodes = new String[]{"292"};

    private List hsiPriceFields = new ArrayList();
    /**
     * Codes registered outside demo mode. codes additionally holds CSI.000001 and, once one is
     * known, indexCode.
     */
    private List aoiCodes = new ArrayList();

    /**
     * Each click logs the event and switches the main menu to mainTab/subTab. Index 2 also sets
     * AppStateHelper.marketIndex to 1 first, as bindClicks does for hsiTitleText.
     */
    private void bindClickNavigate(View targetView, final int mainTab, final int subTab, final int index) {
        targetView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppStateHelper.trackEvent("Click", "Home_click");
                if (index == 2) {
                    AppStateHelper.marketIndex = 1;
                }
                ModuleManager.changeMainMenuByChild(mainTab, subTab);
            }
        });
    }

    private void prepareRequestLists() {
        // codes is cleared before it is refilled, so repeated sendRequest calls do not add the
        // three codes twice. This also drops any indexCode that handleQuoteStruct added.
        fieldList.clear();
        codes.clear();
        fieldList = MarketDataUtils.arrayToList(hsiFieldCodes);
        hsiPriceFields = MarketDataUtils.arrayToList(hsiRequestCodes);
        codes.add("HSIS.HSI");
        codes.add("HSIS.AOI");
        codes.add("CSI.000001");
        aoiCodes.clear();
        aoiCodes.add("HSIS.HSI");
        aoiCodes.add("HSIS.AOI");
    }

    /**
     * Looks up every view and builds the chart drawables. In demo mode csiChartHandler is never
     * created, which is why sendRequest and handleUI touch it only outside demo mode or after a
     * null check.
     */
    private void initViews() {
        LinearLayout hsiLayout = rootView.findViewById(IdRes.homeQuoteLayout);
        AppStateHelper.setViewSize(hsiLayout, ViewGroup.LayoutParams.MATCH_PARENT, 170);

        hsiLabelText = rootView.findViewById(IdRes.hsiLabel);
        hsiStatusText = rootView.findViewById(IdRes.hsiStatus);
        hsiTitleText = rootView.findViewById(IdRes.hsiTitle);
        futuresPanel = rootView.findViewById(IdRes.futuresPanel);
        csiContainer = rootView.findViewById(IdRes.csiChart);
        if (AppStateHelper.isDemoMode()) {
            futuresPanel.setVisibility(View.VISIBLE);
            csiContainer.setVisibility(View.GONE);
        } else {
            futuresPanel.setVisibility(View.GONE);
            csiContainer.setVisibility(View.VISIBLE);
            csiContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            csiChartHandler = new TrendChartDrawable();
            // The container draws through csiChartHandler, so later data changes need only a
            // csiContainer invalidate.
            AppStateHelper.setViewBackground(csiContainer, csiChartHandler);
            csiContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppStateHelper.trackEvent("Click", "Home_click");
                    AppStateHelper.isPendingLogin = true;
                    // Opens the chart screen for CSI.000001 with chart type I5A, the same type
                    // sendRequest fetches for this small chart.
                    AppStateHelper.openChartActivity(AppStateHelper.hostActivity
                            , "CSI.000001", "I5A");
                }
            });
        }
        hsiContainer = rootView.findViewById(IdRes.hsiChart);
        hsiContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        hsiChartHandler = new TrendChartDrawable();
        AppStateHelper.setViewBackground(hsiContainer, hsiChartHandler);
        hsiContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStateHelper.trackEvent("Click", "Home_click");
                AppStateHelper.isPendingLogin = true;
                // Uses chart type I5, matching the type sendRequest fetches for hsiRequest.
                AppStateHelper.openChartActivity(AppStateHelper.hostActivity
                        , "HSIS.HSI", "I5");
            }
        });

        hsiLayout.setFocusable(true);
        hsiLayout.setFocusableInTouchMode(true);
        hsiLayout.requestFocus();
        aoiVolumeText = rootView.findViewById(IdRes.aoiVolume);
        hsiLastText = rootView.findViewById(IdRes.hsiLast);
        hsiPriceText = rootView.findViewById(IdRes.hsiPrice);
        hsiChangeText = rootView.findViewById(IdRes.hsiChange);
        hsiRangeText = rootView.findViewById(IdRes.hsiRange);
        hsiIcon = rootView.findViewById(IdRes.hsiIcon);
        indexLastText = rootView.findViewById(IdRes.indexLast);
        aoiChangeText = rootView.findViewById(IdRes.aoiChange);
        aoiChangeRateText = rootView.findViewById(IdRes.aoiChangeRate);
        aoiRangeText = rootView.findViewById(IdRes.aoiRange);
        aoiIndexText = rootView.findViewById(IdRes.aoiIndex);
        aoiIcon = rootView.findViewById(IdRes.aoiIcon);
        csiVolumeText = rootView.findViewById(IdRes.csiVolume);
        csiLastText = rootView.findViewById(IdRes.csiLast);
        csiPriceText = rootView.findViewById(IdRes.csiPrice);
        csiChangeText = rootView.findViewById(IdRes.csiChange);
        csiRangeText = rootView.findViewById(IdRes.csiRange);
        csiIcon = rootView.findViewById(IdRes.csiIcon);
        AppStateHelper.setViewSize(hsiIcon, 17, -1);
        AppStateHelper.setViewSize(aoiIcon, 17, -1);
        AppStateHelper.setViewSize(csiIcon, 17, -1);
        loadingText = rootView.findViewById(IdRes.loadingLabel);
        // The loading label shows only outside demo mode, where the onCodes callback in
        // requestData fills its text.
        if (AppStateHelper.isDemoMode()) {
            loadingText.setVisibility(View.GONE);
        } else {
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    private void startQuoteThread(final String code, final boolean force, final RequestParams params
            , final PriceDepthItem item, final TrendChartDrawable drawable, final View view) {
        // Chart pushes are subscribed only for HSIS.HSI, and only when logged in with commandType
        // "2".
        if (AppStateHelper.isLogin && commandType == "2") {
            if (code.equals("HSIS.HSI")) {
                QuoteRequests.subscribe(code, params.getChartType(), "0");
            }
        }
        // Every shown caller passes force true, so a fetch thread starts on each sendRequest.
        if (force) {
            // Updates queued for the previous fetch are dropped so they are not merged into the
            // new chart data.
            params.pendingUpdates.clear();
            // The thread fetches chart history; QuoteResponseCallback then stores it on params and
            // posts the redraw.
            Thread thread = new QuoteRequestThread(this, view, code, params, item, drawable);

            thread.start();
        }
    }

    @Override
    public void handleQuoteStruct(NamedStore entry, HashMap resultMap) {
        // Two kinds of entry arrive here: the bare HSI status entry, which reselects the futures
        // index code, and quote codes, which are formatted into resultMap if they are still in
        // codes. After that, the chart field of HSIS.HSI is merged or queued. Example: the status
        // equals activeStatus and the code map lists " X1 " under HSI, so indexCode becomes
        // HSI.X1, is added to codes and is registered with fieldList.
        String code = entry.getName();
        Map fields = entry.getAttributes();
        if ("HSI".equals(code)) {
            // The previous index code is taken out of codes and passed to updateSingleCode before
            // a new one is chosen, so a status change leaves at most one index code in codes.
            if (!TextUtils.isEmpty(indexCode)) {
                if (codes.contains(indexCode)) {
                    codes.remove(indexCode);
                    RequestCommand.updateSingleCode(indexCode, fieldList);
                }
            }
            marketStatus = StringUtil.parseInt((String) fields.get("292"), 0);
            if (marketStatus == IntervalDataCache.activeStatus) {
                hsiType = "HSI";
            } else {
                hsiType = "HS1";
            }
            isNeedRefresh = true;
            // A null value under key HSI reaches the last branch of handleUI, which refreshes the
            // status label from marketStatus.
            resultMap.put("HSI", null);
            if (IntervalDataCache.getCodeMap() != null && IntervalDataCache.getCodeMap().containsKey(hsiType)) {
                List tempList = (List) IntervalDataCache.getCodeMap().get(hsiType);
                // With an empty list, no new index code is registered.
                if (tempList.size() > 0) {
                    indexCode = hsiType + "." + ((String) tempList.get(0)).trim();
                    codes.add(indexCode);
                    RequestCommand.updateCodeListAsync(indexCode, fieldList, commandType);
                }
            }
        } else {
            if (!TextUtils.isEmpty(code)) {
                // Pushes for codes that are no longer in codes are ignored.
                if (codes.contains(code)) {
                    cacheQuoteFields(code, fields, resultMap);
                    isNeedRefresh = true;
                }
            }
        }
        // Runs only while RefreshContentFragment.codeFieldMapping is empty. sourceList receives
        // the codes and fieldsList the chart types in matching order: HSI first, then CSI when
        // csiRequest exists.
        if (hsiRequest != null && RefreshContentFragment.codeFieldMapping.isEmpty()) {
            ArrayList fieldsList = new ArrayList(1);
            ArrayList sourceList = new ArrayList(1);
            sourceList.add(hsiRequest.getCode());
            fieldsList.add(hsiRequest.getChartType());
            if (csiRequest != null) {
                sourceList.add(csiRequest.getCode());
                fieldsList.add(csiRequest.getChartType());
            }
            AppStateHelper.buildCodeMapping(fieldsList, false, sourceList);
        }
        // A null name still lets the mapping step above run before returning.
        if (code == null) {
            return;
        }
        // Only the HSI chart receives realtime merges here, and only when the entry holds a
        // non-null value under its chart type key, such as I5.
        if (hsiRequest != null && code.equals(hsiRequest.getCode())) {
            if (fields.containsKey(hsiRequest.getChartType())) {
                try {
                    if (fields.get(hsiRequest.getChartType()) != null) {
                        // This is the same monitor QuoteResponseCallback holds while draining
                        // pendingUpdates. While no data is stored, the fields are queued and later
                        // replayed with isRealtime true.
                        synchronized (hsiRequest) {
                            if (hsiRequest.getData() != null) {
                                applyQuote(code, fields, hsiRequest, hsiRequestTask, hsiChartHandler, hsiContainer, false);
                            } else {
                                // Chart data not loaded yet: keep the update until it arrives
                                hsiRequest.pendingUpdates.add(fields);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the merge are printed and swallowed, so handleQuoteStruct
                    // still returns normally.
                    e.printStackTrace();
                }
            }
        }
    }

    // Formats the received fields of a code and stores them for handleUI
    public void cacheQuoteFields(String code, Map sourceFields, HashMap targetMap) {
        // Creates the per-code map on first use and writes only the fields present in
        // sourceFields, so a push with fewer fields keeps the earlier values of the rest. A null
        // value becomes an empty string, except 37, which becomes "0" so handleUI can parse it as
        // a long.
        if (!targetMap.containsKey(code)) {
            targetMap.put(code, new HashMap());
        }
        HashMap fieldsMap = (HashMap) targetMap.get(code);
        // For HSIS.AOI only field 37 is kept; its other fields are dropped.
        if ("HSIS.AOI".equals(code) && sourceFields.containsKey("37")) {
            fieldsMap.put("37", (sourceFields.get("37") == null ? Integer.valueOf(0) : sourceFields.get("37")).toString());
        } else if ("HSIS.HSI".equals(code)) {
            if (sourceFields.containsKey("36")) {
                fieldsMap.put("36", sourceFields.get("36") == null ? "" : "(" + StringUtil.formatSignedNumber(sourceFields.get("36"), 2, true) + "%)");
            }
            if (sourceFields.containsKey("34")) {
                fieldsMap.put("34", sourceFields.get("34") == null ? "" : StringUtil.formatNumber(sourceFields.get("34"), 2));
            }
            if (sourceFields.containsKey("40")) {
                fieldsMap.put("40", sourceFields.get("40") == null ? "" : StringUtil.formatSignedNumber(sourceFields.get("40"), 2, true));
            }
            if (sourceFields.containsKey("41")) {
                String val = sourceFields.get("41") == null ? "" : StringUtil.formatNumber(sourceFields.get("41"), 2);
                // Also copied into hsiCachedFields, the store handleUI reads when building the
                // range text.
                hsiCachedFields.put("41", val);
                fieldsMap.put("41", val);
            }
            if (sourceFields.containsKey("42")) {
                String val = sourceFields.get("42") == null ? "" : StringUtil.formatNumber(sourceFields.get("42"), 2);
                hsiCachedFields.put("42", val);
                fieldsMap.put("42", val);
            }
            if (sourceFields.containsKey("49")) {
                fieldsMap.put("49", sourceFields.get("49") != null ? StringUtil.formatNumber(sourceFields.get("49"), 3) : "");
            }
        } else if ("CSI.000001".equals(code)) {
            if (sourceFields.containsKey("37")) {
                fieldsMap.put("37", (sourceFields.get("37") == null ? Integer.valueOf(0) : sourceFields.get("37")).toString());
            }
            if (sourceFields.containsKey("36")) {
                fieldsMap.put("36", sourceFields.get("36") == null ? "" : "(" + StringUtil.formatSignedNumber(sourceFields.get("36"), 2, true) + "%)");
            }
            if (sourceFields.containsKey("34")) {
                fieldsMap.put("34", sourceFields.get("34") == null ? "" : StringUtil.formatNumber(sourceFields.get("34"), 2));
            }
            if (sourceFields.containsKey("40")) {
                fieldsMap.put("40", sourceFields.get("40") == null ? "" : StringUtil.formatSignedNumber(sourceFields.get("40"), 2, true));
            }
            if (sourceFields.containsKey("41")) {
                String val = sourceFields.get("41") == null ? "" : StringUtil.formatNumber(sourceFields.get("41"), 2);
                csiCachedFields.put("41", val);
                fieldsMap.put("41", val);
            }
            if (sourceFields.containsKey("42")) {
                String val = sourceFields.get("42") == null ? "" : StringUtil.formatNumber(sourceFields.get("42"), 2);
                csiCachedFields.put("42", val);
                fieldsMap.put("42", val);
            }
            if (sourceFields.containsKey("49")) {
                String val = sourceFields.get("49") != null ? StringUtil.formatNumber(sourceFields.get("49"), 3) : "";
                csiCachedFields.put("49", val);
                fieldsMap.put("49", val);
            }
        } else if (code.contains(indexCode) && AppStateHelper.isDemoMode()) {
            if (sourceFields.containsKey("36")) {
                fieldsMap.put("36", sourceFields.get("36") == null ? "" : "(" + StringUtil.formatSignedNumber(sourceFields.get("36"), 2, true) + "%)");
            }
            if (sourceFields.containsKey("34")) {
                fieldsMap.put("34", sourceFields.get("34") == null ? "" : StringUtil.formatNumber(sourceFields.get("34"), 0));
            }
            if (sourceFields.containsKey("40")) {
                fieldsMap.put("40", sourceFields.get("40") == null ? "" : StringUtil.formatSignedNumber(sourceFields.get("40"), 0, true));
            }
            if (sourceFields.containsKey("41")) {
                String val = sourceFields.get("41") == null ? "" : StringUtil.formatNumber(sourceFields.get("41"), 0);
                indexCachedFields.put("41", val);
                fieldsMap.put("41", val);
            }
            if (sourceFields.containsKey("42")) {
                String val = sourceFields.get("42") == null ? "" : StringUtil.formatNumber(sourceFields.get("42"), 0);
                indexCachedFields.put("42", val);
                fieldsMap.put("42", val);
            }
            if (sourceFields.containsKey("409")) {
                fieldsMap.put("409", sourceFields.get("409") != null ? StringUtil.formatSignedNumber(sourceFields.get("409"), 0, true) : "");
            }
        }
    }

    public void applyQuote(final String code, Map fields, final RequestParams params, final PriceDepthItem item
            , final TrendChartDrawable drawable, final View view, boolean isRealtime) {
        // Passes fields, chart type, code and params' CompInfoData to CompInfoUtil.mergeQuote,
        // then gives that data to the drawable. It is called both from handleQuoteStruct and from
        // the replay in QuoteResponseCallback, so the redraw is posted through mHandler instead of
        // invalidating directly.
        CompInfoData data = params.getData();
        CompInfoUtil.mergeQuote(fields, params.getChartType(), code, data, isRealtime);

        // Nothing is drawn while no chart data is stored on params.
        if (data != null) {
            CompInfoData compInfoData = data;
            drawable.setDataSet(compInfoData);
            mHandler.post(new Runnable() {
                public void run() {
                    view.invalidate();
                }
            });

        }
    }

    @Override
    public void handleUI(HashMap changedMap) {
        // Each key of changedMap is a code, and its value is the map filled by cacheQuoteFields.
        // The branches match HSIS.HSI, the demo index code, CSI.000001, HSIS.AOI, and finally the
        // bare HSI status key. buildChangeColors returns an array read as text color, icon
        // drawable and icon visibility.
        for (Map.Entry entry : (Set<Map.Entry>) changedMap.entrySet()) {
            String key = (String) entry.getKey();
            HashMap values = (HashMap) entry.getValue();
            if ("HSIS.HSI".equals(key)) {
                if (values.containsKey("40")) {
                    Object[] colors = AppStateHelper.buildChangeColors(AppStateHelper.appContext, (String) values.get("40"));
                    hsiLastText.setTextColor((Integer) colors[0]);
                    hsiPriceText.setTextColor((Integer) colors[0]);
                    hsiChangeText.setTextColor((Integer) colors[0]);
                    hsiIcon.setImageDrawable((Drawable) colors[1]);
                    hsiIcon.setVisibility((Integer) colors[2]);
                    hsiPriceText.setText((String) values.get("40"));
                }

                if (values.containsKey("36")) {
                    hsiChangeText.setText(((String) values.get("36")).toString());
                }

                if (values.containsKey("34")) {
                    hsiLastText.setText((String) values.get("34"));
                }

                // The range is rebuilt from hsiCachedFields, so a push with only 42 still shows
                // the last 41. Field 42 is passed first to joinNames.
                if (values.containsKey("41") || values.containsKey("42")) {
                    hsiRangeText.setText(AppStateHelper.joinNames(hsiCachedFields.get("42").toString(), hsiCachedFields.get("41").toString()));
                }

                if (values.containsKey("49")) {
                    String value = (String) values.get("49");
                    // The mark is replaced only when the parsed value differs from the drawable's
                    // current mark, and the chart is redrawn only if a data set is loaded.
                    if (StringUtil.parseDouble(value) != hsiChartHandler.getMarkValue()) {
                        hsiChartHandler.setMark(value);
                        if (hsiChartHandler.getDataSet() != null) {
                            hsiContainer.invalidate();
                        }
                    }
                }
            } else if (indexCode.equals(key) && AppStateHelper.isDemoMode()) {
                Object colors;
                FuturesQuote futures;
                if ((values.containsKey("40"))) {
                    colors = AppStateHelper.buildChangeColors(AppStateHelper.appContext, (String) values.get("40"));
                    indexLastText.setTextColor((Integer) ((Object[]) colors)[0]);
                    aoiChangeText.setTextColor((Integer) ((Object[]) colors)[0]);
                    aoiChangeRateText.setTextColor((Integer) ((Object[]) colors)[0]);
                    aoiIcon.setImageDrawable((Drawable) ((Object[]) colors)[1]);
                    aoiIcon.setVisibility((Integer) ((Object[]) colors)[2]);
                    aoiChangeText.setText((String) values.get("40"));
                }

                if ((values.containsKey("36"))) {
                    aoiChangeRateText.setText((String) values.get("36"));
                }

                if ((values.containsKey("34"))) {
                    indexLastText.setText((String) values.get("34"));

                }

                if ((values.containsKey("41") || values.containsKey("42"))) {
                    aoiRangeText.setText(AppStateHelper.joinNames(indexCachedFields.get("42").toString(), indexCachedFields.get("41").toString()));
                }
                // futures is only checked for null below, so the 409 text is shown only when
                // indexCode contains HSI or HS1.
                if (indexCode.contains("HSI")) {
                    futures = new FuturesQuote(true, indexCode);
                } else if (indexCode.contains("HS1")) {
                    futures = new FuturesQuote(false, indexCode);
                } else {
                    futures = null;
                }
                if (futures != null && values.containsKey("409")) {
                    String mark = ((String) values.get("409")).toString();
                    // Example: a mark of "+12" shows as the up prefix plus " +12" in English and "
                    // 12" in other languages. A mark of "0" uses the flat prefix unchanged.
                    if (mark != null && !TextUtils.isEmpty(mark)) {
                        Object[] colors1 = AppStateHelper.buildChangeColors(AppStateHelper.appContext, "" + mark);
                        if ("eng".equals(SettingHelper.getLanTopicCode())) {
                            if (StringUtil.parseDouble(mark) > 0) {
                                aoiIndexText.setText(AppStateHelper.getString(StringRes.markUpPrefix) + " " + mark);
                            } else if (StringUtil.parseDouble(mark) == 0) {
                                aoiIndexText.setText(AppStateHelper.getString(StringRes.markFlatPrefix) + " " + mark);
                            } else {
                                aoiIndexText.setText(AppStateHelper.getString(StringRes.markDownPrefix) + " " + mark);
                            }
                        } else {
                            // Other languages drop the sign; the prefix already tells the direction
                            if (StringUtil.parseDouble(mark) > 0) {
                                aoiIndexText.setText(AppStateHelper.getString(StringRes.markUpPrefix) + " " + mark.replace("+", ""));
                            } else if (StringUtil.parseDouble(mark) == 0) {
                                aoiIndexText.setText(AppStateHelper.getString(StringRes.markFlatPrefix) + " " + mark);
                            } else {
                                aoiIndexText.setText(AppStateHelper.getString(StringRes.markDownPrefix) + " " + mark.replace("-", ""));
                            }
                        }
                        aoiIndexText.setTextColor((Integer) colors1[0]);
                    }

                }
            } else if ("CSI.000001".equals(key)) {
                if (values.containsKey("37")) {
                    // cacheQuoteFields turns a null 37 into "0", so a missing volume parses as
                    // zero. A volume of zero or less hides the label.
                    long vol = Long.parseLong((String) values.get("37"));
                    if (vol > 0) {
                        csiVolumeText.setVisibility(View.VISIBLE);
                    } else {
                        csiVolumeText.setVisibility(View.GONE);
                    }
                    // globalLan 2 selects the short volume format; both formats use two decimals.
                    if (SettingHelper.globalLan == 2) {
                        csiVolumeText.setText(AppStateHelper.getString(StringRes.volumePrefix) + " " + StringUtil.formatVolumeShort(vol, 2));

                    } else {
                        csiVolumeText.setText(AppStateHelper.getString(StringRes.volumePrefix) + " " + StringUtil.formatVolume(vol, 2));
                    }

                }

                if (values.containsKey("40")) {
                    Object[] colors1 = AppStateHelper.buildChangeColors(AppStateHelper.appContext, (String) values.get("40"));
                    csiLastText.setTextColor((Integer) colors1[0]);
                    csiPriceText.setTextColor((Integer) colors1[0]);
                    csiChangeText.setTextColor((Integer) colors1[0]);
                    csiIcon.setImageDrawable((Drawable) colors1[1]);
                    csiIcon.setVisibility((Integer) colors1[2]);
                    csiPriceText.setText((String) values.get("40"));
                }

                if (values.containsKey("36")) {
                    csiChangeText.setText((String) values.get("36"));
                }

                if (values.containsKey("34")) {
                    csiLastText.setText((String) values.get("34"));
                }

                // This tests for non-null values rather than keys. That matches containsKey here
                // because cacheQuoteFields stores "" instead of null.
                if (values.get("41") != null || values.get("42") != null) {
                    csiRangeText.setText(AppStateHelper.joinNames(csiCachedFields.get("42").toString(), csiCachedFields.get("41").toString()));
                }

                if (values.containsKey("49")) {
                    String value = (String) values.get("49");
                    // csiChartHandler is null in demo mode.
                    if (csiChartHandler != null && StringUtil.parseDouble(value) != csiChartHandler.getMarkValue()) {
                        csiChartHandler.setMark(value);
                        if (csiChartHandler.getDataSet() != null) {
                            csiContainer.invalidate();
                        }
                    }
                }
            } else if ("HSIS.AOI".equals(key)) {
                if (values.containsKey("37")) {
                    long vol = Long.parseLong((String) values.get("37"));
                    if (vol > 0) {
                        aoiVolumeText.setVisibility(View.VISIBLE);
                    } else {
                        aoiVolumeText.setVisibility(View.GONE);
                    }
                    if (SettingHelper.globalLan == 2) {
                        aoiVolumeText.setText(AppStateHelper.getString(StringRes.volumePrefix) + " " + StringUtil.formatVolumeShort(vol, 2));

                    } else {
                        aoiVolumeText.setText(AppStateHelper.getString(StringRes.volumePrefix) + " " + StringUtil.formatVolume(vol, 2));
                    }
                }
            } else {
                // Reached for the bare HSI key that handleQuoteStruct puts with a null value. A
                // status other than activeStatus appends * to the label.
                if ("HSI".equals(key)) {
                    if (marketStatus == IntervalDataCache.activeStatus) {
                        hsiStatusText.setText(AppStateHelper.getString(StringRes.hsiStatusLabel));
                    } else {
                        hsiStatusText.setText(AppStateHelper.getString(StringRes.hsiStatusLabel) + "*");
                    }
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle
            bundle) {

        rootView = layoutInflater.inflate(LayoutRes.homeQuote, null);
        instance = this;
        // initViews must run before bindClicks, which attaches listeners to the text views that
        // initViews looks up.
        initViews();
        bindClicks();
        return createView(rootView);
    }

    private void bindClicks() {
        // Label and status go to different main tabs; the title uses index 2, which also sets
        // marketIndex.
        bindClickNavigate(hsiLabelText, 0x50, 0, 0);
        bindClickNavigate(hsiStatusText, 0x3C, 0, 0);
        bindClickNavigate(hsiTitleText, 0x50, 0, 2);

    }

    @Override
    public void sendRequest() {
        // Field registration comes first. Each chart then gets fresh RequestParams and a cleared
        // drawable, so the previous data and mark are not drawn while the new fetch runs. The CSI
        // chart is fetched only outside demo mode, the only mode in which initViews created
        // csiChartHandler.
        requestData();
        hsiRequest = new RequestParams();
        hsiRequest.setCode("HSIS.HSI");
        hsiRequest.setChartType("I5");
        hsiRequestTask = AppStateHelper.getConfigForCode("HSIS.HSI");
        hsiChartHandler.setDataSet(null);
        hsiChartHandler.setMark(null);
        startQuoteThread("HSIS.HSI", true, hsiRequest, hsiRequestTask, hsiChartHandler, hsiContainer);
        if (!AppStateHelper.isDemoMode()) {
            csiRequest = new RequestParams();
            csiRequest.setCode("CSI.000001");
            csiRequest.setChartType("I5A");
            csiRequestTask = AppStateHelper.getConfigForCode("CSI.000001");
            csiChartHandler.setDataSet(null);
            csiChartHandler.setMark(null);
            startQuoteThread("CSI.000001", true, csiRequest, csiRequestTask, csiChartHandler, csiContainer);
        }
    }

    private void requestData() {
        // Demo mode registers the 292 status field for the bare HSI code plus fieldList for all
        // three codes. Otherwise only HSIS.HSI and HSIS.AOI are registered, and a name list is
        // requested for CSI.000001; its callback ends the loading state and writes the SH value
        // into loadingText.
        prepareRequestLists();
        if (AppStateHelper.isDemoMode()) {
            RequestCommand.updateCodeListAsync("HSI", hsiPriceFields, commandType);
            RequestCommand.updateCodeListsAsync(codes, fieldList, commandType);
        } else {
            RequestCommand.updateCodeListsAsync(aoiCodes, fieldList, commandType);
            RequestCommand.requestQuoteNames(new RefreshContentFragment.CodeListCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCodes(String[] rawCodes) {
                    setLoadingVisibility(false);
                    isRefreshing = false;
                    loadingText.setText(AppStateHelper.getString(StringRes.shValuePrefix) + "" + MarketDataUtils.getExchangeValue(rawCodes, "SH"));
                }
            }, AppStateHelper.getString(StringRes.codeNamesUrlFormat, RequestCommand.contentDlPath), "CSI.000001", "");
        }
    }

    @Override
    public void removeRequest() {
        // Passes the same lists that requestData registered for the current mode to
        // RequestCommand, without commandType. It then unsubscribes chart pushes for each
        // RequestParams that exists, the CSI one only outside demo mode.
        super.removeRequest();
        if (AppStateHelper.isDemoMode()) {
            RequestCommand.updateCodeLists(codes, fieldList);
            RequestCommand.updateSingleCode("HSI", hsiPriceFields);
        } else {
            RequestCommand.updateCodeLists(aoiCodes, fieldList);
        }
        if (hsiRequest != null) {
            QuoteRequests.unsubscribe(hsiRequest.getCode(), hsiRequest.getChartType());
        }
        if (!AppStateHelper.isDemoMode()) {
            if (csiRequest != null) {
                QuoteRequests.unsubscribe(csiRequest.getCode(), csiRequest.getChartType());
            }
        }
    }

}
