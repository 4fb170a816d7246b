/*
 * Shows paged notification history grouped under date headers in a pinned-header list. sendRequest
 * posts the session request id and epId to the getNotifHistory endpoint, adding nextResult and
 * totalResult once both are known. onHistoryResponse keeps records whose notificationType is one
 * of four accepted types, groups them by formatted date, and merges the groups into the adapter's
 * existing headers and item map. The scroll listener asks for the next page when scrolling stops
 * with the last row visible and nextResult differs from totalResult.
 */
package app.messages;

import app.res.Ids;
import app.res.Layouts;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;

import app.ui.AppLog;

import network.ResponseError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHistoryFragment extends RefreshContentFragment {
    /**
     * Records whose notificationType is missing or not in this list are skipped in parseRecords.
     */
    private static final List REQUEST_TYPES = Arrays.asList("Login", "PWChange", "IPO", "CorpAction");

    private View rootView;
    private MessageListAdapter adapter;
    private String historyUrl;
    private String requestParams;
    private int nextResult, totalResult;
    private int scrollPosition = 0;

    /**
     * The URL takes hostTemplate with [DOMAIN] replaced by epId. Both the URL and the parameters
     * are read once at construction, so later session changes do not reach this instance.
     */
    public NotificationHistoryFragment() {
        historyUrl = "https://" + AppStateHelper.hostTemplate.replace("[DOMAIN]", AppStateHelper.epId)
                + "/i/getNotifHistory";
        requestParams = "requestId=" + AppStateHelper.sessionKey + "&epId=" + AppStateHelper.epId;
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Fills dataMap, mapping each header to its items, and headers, in first-seen order. A group
     * is sorted each time an item joins one that already exists, which relies on MessageItem being
     * Comparable; a one-item group is left unsorted.
     */
    private void parseRecords(JSONArray jsonArray, Map dataMap, List headers) throws JSONException {
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataObject = jsonArray.getJSONObject(i);
                String notificationType = optString(dataObject, "notificationType");
                if (notificationType == null || !REQUEST_TYPES.contains(notificationType)) {
                    continue;
                }
                MessageItem item = new MessageItem();
                item.setTime(optString(dataObject, "requestId"));
                item.setCategory(optString(dataObject, "channel"));
                item.setTimestamp(optString(dataObject, "eventTime"));
                item.setType(optString(dataObject, "notificationType"));
                item.setAction(optString(dataObject, "notifReqType"));
                item.setCode(optString(dataObject, "secId"));
                item.setName(optString(dataObject, "secName"));
                // allottedQty feeds both quantity and allottedShares.
                item.setQuantity(optString(dataObject, "allottedQty"));
                item.setPrice(optString(dataObject, "currrency"));
                item.setAllottedShares(optString(dataObject, "allottedQty"));
                item.setRefundAmount(optString(dataObject, "refundAmt"));

                // The header key is the item's formatted date, so items with equal formatted dates
                // share one group.
                String title = item.getFormattedDate();
                if (!headers.contains(title)) {
                    headers.add(title);
                }

                if (dataMap.containsKey(title)) {
                    List data = (List) dataMap.get(title);
                    data.add(item);
                    Collections.sort(data);
                } else {
                    List data = new ArrayList();
                    data.add(item);
                    dataMap.put(title, data);
                }
            }
        }
    }

    /**
     * Returns null for a missing key or a JSON null. Any other present value is returned in its
     * string form.
     */
    private String optString(JSONObject dataObject, String key) throws JSONException {
        Object value = dataObject.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /**
     * The loading indicator is hidden before parsing, so it clears even when the body is not valid
     * JSON. A returnCode other than "0" leaves the paging state and the list unchanged.
     */
    private void onHistoryResponse(String response) {
        AppLog.debug("NotificationMessage", "notification history response: " + response);
        setLoadingVisibility(false);
        try {
            JSONObject object = new JSONObject(response);
            String retCode = object.getString("returnCode");
            if (retCode.equals("0")) {
                // Paging counters are stored before the records are filtered, so the next scroll
                // uses them even if no record on this page was accepted.
                nextResult = object.getInt("nextResult");
                totalResult = object.getInt("totalResult");
                JSONArray array = object.getJSONArray("rawData");

                Map dataMap = new HashMap();
                List headers = new ArrayList();
                parseRecords(array, dataMap, headers);

                // Nothing is merged when the page held no accepted records or the adapter is not
                // built yet.
                if (adapter != null && dataMap.size() > 0 && headers.size() > 0) {
                    List existHeaders = adapter.getHeaders();
                    // New headers are appended after existing ones in arrival order, and headers
                    // already present keep their place.
                    if (existHeaders.size() > 0) {
                        for (String header : (List<String>) headers) {
                            if (!existHeaders.contains(header)) {
                                existHeaders.add(existHeaders.size(), header);
                            }
                        }
                    } else {
                        existHeaders.addAll(headers);
                    }

                    Map existMap = adapter.getItemsByHeader();
                    if (existMap.size() > 0) {
                        for (String header : (List<String>) headers) {
                            if (existMap.containsKey(header)) {
                                List existValues = (List) existMap.get(header);
                                // A page's group is appended whole unless every one of its items
                                // is already present; the merged list is not re-sorted.
                                if (!existValues.containsAll((List<MessageItem>) dataMap.get(header))) {
                                    existValues.addAll(existValues.size(), (List<MessageItem>) dataMap.get(header));
                                }
                            } else {
                                // A new header gets the page's own list object.
                                existMap.put(header, (List<MessageItem>) dataMap.get(header));
                            }
                        }
                    } else {
                        existMap.putAll(dataMap);
                    }

                    // The merged header list and map are handed back and the list redraws.
                    adapter.setData(existHeaders, existMap);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHistoryError(ResponseError error) {
        setLoadingVisibility(false);
    }

    private void initViews() {
        PinnedHeaderListView listView = (PinnedHeaderListView) rootView.findViewById(Ids.timeLst);
        adapter = new MessageListAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the last visible row, so it equals the adapter count when the last row
                // is on screen.
                scrollPosition = firstVisibleItem + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Before the first response both counters are 0, so reaching the end does not
                    // trigger an extra request.
                    if (scrollPosition == adapter.getCount() && nextResult != totalResult) {
                        performRequest();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(Layouts.layout_message_history_tab, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        String params = requestParams;
        // Paging parameters are added only once a response has set both counters above zero; e.g.
        // nextResult 20 and totalResult 57 append "&nextResult=20&totalResult=57".
        if (nextResult > 0 && totalResult > 0) {
            String nextTotal = "&nextResult=" + nextResult + "&totalResult=" + totalResult;
            params += nextTotal;
        }
        AppLog.debug("NotificationMessage", "notification history request: " + historyUrl + params);
        // Success and failure both route to handlers that hide the loading indicator.
        RequestCommand.send4StringCommon(response -> onHistoryResponse(response), error -> onHistoryError(error), historyUrl, params);
    }
}
