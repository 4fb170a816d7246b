/*
 * Shows a futures contract's 15-minute interval table for today, with current and previous quote
 * headers above it. structList reads contract groups and their sub-codes from IntervalDataCache,
 * resolves currentCode and its "_Pre" twin, and wires a title that opens IntervalPickerDialog.
 * sendRequest sends two requests. Their listeners fill currentData, preData and a list of
 * six-string rows, and each posts message 2 so _refreshUI hands all three to IntervalListAdapter.
 * resolveCode needs loadIntervalData to have filled intervalMap and onCreateView to have created
 * the adapter.
 */
package app.futures.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.ArrayRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import compinfo.CompInfoUtil;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.volley.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Intraday interval quotes page for futures symbols. Displays 15-minute interval data.
 */
public class FuturesIntervalFragment extends RefreshContentFragment {
    private View rootView;
    private MyListViewItemNoMove listView;
    private IntervalListAdapter adapter;
    private String[] labels;
    private TransTextView intervalTitleView;
    private IntervalPickerDialog intervalDialog;
    /**
     * Digits after the decimal point for prices. resolveCode sets it to 2 or 0, and both response
     * parsers and the adapter read it.
     */
    private int decimalPlaces = 0;

    /**
     * Base contract codes for the picker groups, indexed by groupIndex. labels and the dialog's
     * group list follow the same order.
     */
    private List intervals = new ArrayList();
    /**
     * Maps a base code to its list of sub-codes. resolveCode joins the base code and the sub-code
     * at itemIndex with a dot.
     */
    private Map intervalMap = new HashMap();
    /**
     * Maps a base code to display names kept parallel to its intervalMap list, so itemIndex
     * selects both the name and the sub-code.
     */
    private Map namesByCode = new HashMap();
    /**
     * Six-string rows in the order time, last, change, high, low, volume, as built by
     * parseIntervalResponse.
     */
    private List rows = new ArrayList();

    private String currentCode;
    private String preCode;
    private TiOptionStore currentData;
    private TiOptionStore preData;
    /**
     * groupIndex selects from intervals and itemIndex from that group's sub-codes. Both are set
     * through selectInterval, and resolveCode may lower itemIndex.
     */
    private int groupIndex = 0;
    private int itemIndex = 0;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    public void _refreshUI(Message msg) {
        // Both listeners in sendRequest post message 2. The quote listener sends no object, so the
        // rows stay and only the header quotes refresh. The interval listener sends its new row
        // list.
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    // Ends the pull-to-refresh animation only when a swipe started the refresh, as
                    // flagged in initViews.
                    swipe.refreshFinish(0);
                }
                if (msg.obj != null) {
                    // Copies into the fragment's own list, which the picker listener clears before
                    // each new load.
                    rows.clear();
                    rows.addAll((List) msg.obj);
                }
                if (adapter != null) {
                    adapter.setData(rows, currentData, preData);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.futures_interval_fragment, null);
        code108 = new String[]{"37", "39", "41", "43"};
        // The adapter is created here, and resolveCode calls adapter.setPrecision, so this must
        // run before structList or selectInterval.
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses an open picker so its window does not outlive the fragment's view.
        if (intervalDialog != null && intervalDialog.isShowing()) {
            intervalDialog.dismiss();
        }
    }

    private void initViews() {
        ImageView arrowView = (ImageView) rootView.findViewById(IdRes.arrow_icon);
        AppStateHelper.setViewSize(arrowView, 17, 17);

        swipe = (PullToRefreshLayout) rootView.findViewById(IdRes.interval_swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                sendRequest();
            }
        });

        listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.interval_list);
        listView.setSwipe(swipe);
        adapter = new IntervalListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void sendRequest() {
        // Two independent requests follow, and either may finish first.
        setLoadingVisibility(true);
        String topWsUrl = AppStateHelper.getString(StringRes.quote_request_url);
        RequestCommand.requestWithData(new Response.Listener() {
            @Override
            public void onResponse(Object data) {
                parseCodeResponse((List) data);
            }

            // Element 2 lists field ids separated by commas. Each element from index 3 is one
            // record whose columns follow that order, and the column with id "1" holds the
            // record's code. A record goes into currentData or preData by matching that code.
            public void parseCodeResponse(List response) {
                boolean hasData = false;
                try {
                    if (response != null && response.size() > 3) {
                        List fieldIds = MarketDataUtils.splitToList((String) response.get(2), ",");
                        int codeFieldIndex = -1;
                        for (int i = 0; i < fieldIds.size(); i++) {
                            if (((String) fieldIds.get(i)).equals("1")) {
                                codeFieldIndex = i;
                                break;
                            }
                        }

                        for (int j = 3; j < response.size(); j++) {
                            String[] fields = StringUtil.splitFields((String) response.get(j));
                            String code = fields[codeFieldIndex];
                            TiOptionStore store = null;
                            // A store is kept while its code still matches and replaced when the
                            // code changed, so a previously selected contract's values are not
                            // carried over.
                            if (code.equals(currentCode)) {
                                if (currentData == null || !currentData.getCode().equals(currentCode)) {
                                    currentData = new TiOptionStore();
                                    currentData.setCode(currentCode);
                                }
                                store = currentData;
                            } else if (code.equals(preCode)) {
                                if (preData == null || !preData.getCode().equals(preCode)) {
                                    preData = new TiOptionStore();
                                    preData.setCode(preCode);
                                }
                                store = preData;
                            }

                            // Parsing stops at the first record whose code matches neither
                            // currentCode nor preCode.
                            if (store == null) {
                                break;
                            }

                            // Each column is matched by its field id. Prices use decimalPlaces,
                            // volume uses no decimals, and unlisted ids are ignored, though any
                            // column still sets hasData.
                            for (int k = 0; k < fields.length; k++) {
                                String value = fields[k];
                                String fieldId = (String) fieldIds.get(k);
                                if (fieldId.equals("34")) {
                                    store.setLastPrice(StringUtil.formatDecimal(value, decimalPlaces));
                                }
                                if (fieldId.equals("409")) {
                                    store.setChange(value == null ? "" : StringUtil.formatSigned(value, decimalPlaces, true));
                                }
                                if (fieldId.equals("40")) {
                                    store.setChangePercent(StringUtil.formatScaled(value, decimalPlaces, 4, true));
                                }
                                if (fieldId.equals("41")) {
                                    store.setHigh(StringUtil.formatDecimal(value, decimalPlaces));
                                }
                                if (fieldId.equals("42")) {
                                    store.setLow(StringUtil.formatDecimal(value, decimalPlaces));
                                }
                                if (fieldId.equals("49")) {
                                    store.setReferencePrice(StringUtil.formatDecimal(value, decimalPlaces));
                                }
                                if (fieldId.equals("38")) {
                                    store.setVolume(StringUtil.formatDecimal(value, 0));
                                }
                                hasData = true;
                            }
                        }
                    }

                    // With nothing parsed, no message is sent, so the loading indicator waits for
                    // the interval reply.
                    if (hasData) {
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // A parse failure, such as no "1" id leaving codeFieldIndex at -1, is printed
                    // and ends parsing without a message.
                    e.printStackTrace();
                }
            }
        }, null, topWsUrl, "code=" + currentCode + "," + preCode);

        // The code is captured so the interval listener can tell whether another contract was
        // chosen before the reply arrived.
        final String code = currentCode;
        String uid = "BMPuser";
        if (AppStateHelper.isLogin) {
            uid = AppStateHelper.userId;
        }

        // The token is the default quote code when logged in and the raw quote code otherwise.
        String token = null;
        if (AppStateHelper.isLogin) {
            token = AppStateHelper.getDefaultQuoteCode();
        } else {
            token = AppStateHelper.getQuoteCodeRaw();
        }

        final String wsUrl = AppStateHelper.getString(StringRes.interval_request_url);
        // Requests today's 15-minute intervals for currentCode only. preCode is not part of this
        // request.
        final String requestData = "code=" + code + "&minType=15&dataType=today&intervalsScreen=1&uid=" + uid + "&token=" + token;
        RequestCommand.requestWithData(new Response.Listener() {
            @Override
            public void onResponse(Object data) {
                parseIntervalResponse((List) data);
            }

            public void parseIntervalResponse(List response) {
                // Drops a reply for a code that is no longer current, so a slow response cannot
                // overwrite a newly chosen contract's table.
                if (!TextUtils.equals(code, currentCode)) {
                    return;
                }
                List rowList = new ArrayList();
                if (response != null) {
                    for (int i = 0; i < response.size(); i++) {
                        String line = (String) response.get(i);
                        String[] fields = line.split(",");
                        // Lines with fewer than eight fields are skipped, since indexes up to 7
                        // are read below.
                        if (fields == null || fields.length < 8) {
                            continue;
                        }

                        String time = null;
                        // The first line's time is epoch milliseconds formatted as HH:mm. Later
                        // lines go through CompInfoUtil and keep only their last four characters,
                        // so a result ending in 0915 becomes 09:15.
                        if (i == 0) {
                            time = timeFormat.format(Long.valueOf(StringUtil.parseLong(fields[0])));
                        } else {
                            time = CompInfoUtil.formatIntervalTime(currentCode, "I15", fields[0]);
                            if (!TextUtils.isEmpty(time) && time.length() >= 4) {
                                time = time.substring(time.length() - 4, time.length() - 2) + ":" + time.substring(time.length() - 2);
                            }
                        }

                        // This column order is what IntervalListAdapter reads: fields[4] to last,
                        // fields[7] to signed change, fields[2] and fields[3] to high and low, and
                        // fields[5] to volume without decimals.
                        String[] row = new String[6];
                        row[0] = time;
                        row[3] = StringUtil.formatDecimal(fields[2], decimalPlaces);
                        row[4] = StringUtil.formatDecimal(fields[3], decimalPlaces);
                        row[1] = StringUtil.formatDecimal(fields[4], decimalPlaces);
                        row[2] = StringUtil.formatSigned(fields[7], decimalPlaces, true);
                        row[5] = StringUtil.formatDecimal(fields[5], 0);
                        rowList.add(row);
                    }
                }

                // Sent even when the list is empty, so loading still ends and an empty table
                // shows.
                Message message = new Message();
                message.what = 2;
                message.obj = rowList;
                mHandler.sendMessage(message);
            }
        }, null, wsUrl, requestData);
    }

    @Override
    public void structList() {
        super.structList();

        // Labels follow the order of intervals, so groupIndex indexes both.
        labels = IntervalDataCache.getContractLabels(intervals);
        if (intervals == null || intervals.size() <= groupIndex) {
            return;
        }

        // Must precede resolveCode, which reads the sub-code lists this puts into intervalMap.
        loadIntervalData();
        String selectedCode = (String) intervals.get(groupIndex);
        AppStateHelper.trackScreen("Futures_15mInterval_F" + selectedCode);
        currentCode = resolveCode(selectedCode);
        preCode = currentCode + "_Pre";
        // Posted to mHandler so the title view is wired in a later pass of that handler, not
        // inside structList.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setupIntervalPicker();
            }
        });
    }

    /**
     * Clamps itemIndex to the last sub-code, then returns "<base>.<sub-code>". For example, base
     * "A" with sub-codes ["01","02"] and itemIndex 5 gives itemIndex 1 and "A.02". It returns null
     * when the base has no sub-codes. It also sets decimalPlaces to 2 for results starting with
     * "VHS" and 0 otherwise, and passes that to the adapter.
     */
    private String resolveCode(String baseCode) {
        List codes = (List) intervalMap.get(baseCode);
        String selected = null;
        if (codes != null && codes.size() > 0) {
            if (itemIndex >= codes.size()) {
                itemIndex = codes.size() - 1;
            }
            selected = baseCode + "." + (String) codes.get(itemIndex);
        }

        if (!TextUtils.isEmpty(selected) && selected.startsWith("VHS")) {
            decimalPlaces = 2;
        } else {
            decimalPlaces = 0;
        }
        adapter.setPrecision(decimalPlaces);
        return selected;
    }

    /**
     * Returns "<group label>(<item name>)" with an empty string for any out-of-range part, so
     * label "A" with no item name gives "A()".
     */
    private String buildTitle() {
        String groupName = "";
        if (labels != null && labels.length > groupIndex) {
            groupName = labels[groupIndex];
        }

        String itemName = "";
        if (intervals != null && intervals.size() > groupIndex) {
            String code = (String) intervals.get(groupIndex);
            String[] values = (String[]) namesByCode.get(code);
            if (values != null && values.length > itemIndex) {
                itemName = values[itemIndex];
            }
        }

        return groupName + "(" + itemName + ")";
    }

    /**
     * For each base code present in IntervalDataCache's contract map, stores its sub-code list and
     * a parallel name array. Codes missing from the map get no entry, and resolveCode then returns
     * null for them.
     */
    private void loadIntervalData() {
        if (intervals == null) {
            return;
        }

        String[] tradingTypes = AppStateHelper.getStringArrayById(ArrayRes.trading_type_names);
        int size = intervals.size();
        for (int i = 0; i < size; i++) {
            String intervalCode = (String) intervals.get(i);
            if (IntervalDataCache.getContractMap() == null || !IntervalDataCache.getContractMap().containsKey(intervalCode)) {
                continue;
            }

            List codes = (List) IntervalDataCache.getContractMap().get(intervalCode);
            intervalMap.put(intervalCode, codes);
            if (codes != null && codes.size() > 0) {
                int subSize = codes.size();
                String[] names = new String[subSize];
                namesByCode.put(intervalCode, names);
                for (int j = 0; j < subSize; j++) {
                    String value = (String) codes.get(j);
                    // Short or empty values leave a null name at this position.
                    if (TextUtils.isEmpty(value) || value.length() < 2) {
                        continue;
                    }

                    // the last two characters hold a 1-based index into the name array
                    String typeKey = value.substring(value.length() - 2);
                    int typeIndex = StringUtil.parseInt(typeKey);
                    // A value ending in "03" parses to 3 and takes tradingTypes[2].
                    names[j] = tradingTypes[typeIndex - 1];
                }
            }
        }
    }

    /**
     * The dialog is built on first tap and reused, so its selection persists between openings. It
     * holds the same namesByCode, intervals and labels objects as this fragment.
     */
    private void setupIntervalPicker() {
        if (labels == null) {
            return;
        }

        intervalTitleView = (TransTextView) rootView.findViewById(IdRes.interval_title);
        intervalTitleView.setText(buildTitle());
        intervalTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intervalDialog == null) {
                    intervalDialog = new IntervalPickerDialog(namesByCode, intervals, labels);
                    intervalDialog.setListener(new IntervalPickerDialog.OnSelectListener() {
                        @Override
                        public void onSelected(int groupIndex, int itemIndex) {
                            // Clears the table and both header rows before reloading, so the old
                            // contract's figures do not show while the new ones load.
                            rows.clear();
                            adapter.setData(rows, null, null);
                            selectInterval(groupIndex, itemIndex);
                        }
                    });
                }
                intervalDialog.show();
            }
        });
    }

    /**
     * If the group index is out of range, only the stored indices change and no request is sent.
     */
    private void selectInterval(int groupSelection, int itemSelection) {
        groupIndex = groupSelection;
        itemIndex = itemSelection;
        if (intervals != null && intervals.size() > groupSelection) {
            String selectedCode = (String) intervals.get(groupSelection);
            currentCode = resolveCode(selectedCode);
            AppStateHelper.trackScreen("Futures_15mInterval_F" + selectedCode);
            preCode = currentCode + "_Pre";
            intervalTitleView.setText(buildTitle());
            sendRequest();
        }
    }
}
