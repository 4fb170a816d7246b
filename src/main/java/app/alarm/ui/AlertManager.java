/*
 * Keeps a user's alerts on stock codes in step with a server by building request URLs from string
 * resources and sending them through RequestCommand. addAlert, modifyAlert and deleteAlert send
 * single changes and report the outcome as toasts and AlarmCallback calls. A successful add
 * reloads the list through fetchAlertData. fetchAlertData and loadAlertList run the server reply
 * through parseAlerts, which sorts records with AlertComparator and also sends deleteAlert for
 * SH./SZ. alerts the account lacks market access for. The static alertCount is shared by these
 * methods, and quoteCache decides which codes still need a quote subscription.
 */
package app.alarm.ui;

import app.order.OrderInfo;
import app.res.StringRes;

import android.text.TextUtils;
import android.view.View;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import network.ResponseError;

import app.stock2.ResultParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AlertManager {
    /**
     * Keyed by stock code; fetchAlertData leaves a code out of the subscribe request when its
     * entry here is a non-empty string.
     */
    static Map quoteCache = new HashMap();
    /**
     * Stays -1 until a list reply has been parsed. parseAlerts resets it to 0 for non-empty input
     * and counts records, loadAlertList sets it to 0 on an empty-list reply, and a successful
     * delete with a callback lowers it by one.
     */
    private static int alertCount = -1;
    /**
     * The endpoint URLs are read from string resources once, when the class is first loaded.
     */
    private static String subscribeUrl = AppStateHelper.getString(StringRes.alert_subscribe_url);
    private static String deleteUrl = AppStateHelper.getString(StringRes.alert_delete_url);
    private static String listUrl = AppStateHelper.appResources.getString(StringRes.alert_list_url);
    private static String addUrl = AppStateHelper.getString(StringRes.alert_add_url);
    private static String modifyUrl = AppStateHelper.getString(StringRes.alert_modify_url);

    /**
     * 新增提醒
     *
     * @param stock     股票
     * @param alertType 提醒种类
     * @param value     提醒数值
     */
    static void addAlert(String stock, final String alertType, final String value, final AlarmCallback callback) {
        // pid comes from NotificationUtils.getGcm_pid() and uid from AppStateHelper.userId; the
        // remaining parameters are appended as given.
        String url = addUrl + "?pid=" + NotificationUtils.getGcm_pid() + "&uid=" + AppStateHelper.userId + "&code=" + stock + "&alerttype=" + alertType + "&value=" + value;
        RequestCommand.send4StringData(new Response.Listener<String>() {
            protected void handleResponse(String response) {
                // An empty reply, or one that ResultParser turns into a null or empty map, ends
                // the call with no toast.
                if (!TextUtils.isEmpty(response)) {
                    HashMap hashMap = new ResultParser().parseMap(response);
                    if (hashMap != null && hashMap.size() > 0) {
                        String resultCode = (String) hashMap.get("resultCode");
                        if (resultCode!=null&&resultCode.equals("0")) {//新增成功
                            // With a callback, success triggers a full reload of type 1 so the
                            // callback gets the refreshed list. Without one, only the toast is
                            // shown.
                            if (callback!=null){
                                fetchAlertData(1,callback);
                            }
                            AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_add_success));
                        } else {
                            AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_add_failed));
                        }
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // A transport error counts as a failed add.
                AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_add_failed));
            }
        }, url, null);
    }

    /**
     * 刪除提醒
     *
     * @param aid      alarm id
     * @param position 刪除 item 邏輯地址
     */
    static void deleteAlert(String aid, final int position, final AlarmCallback callback) {
        String url = deleteUrl + "?aid=" + aid;
        // The loading state is switched on before sending. Each failure path switches it off,
        // while the success path leaves that to the callback through onAlertDeleted.
        if (callback != null) callback.setLoading(true);
        RequestCommand.send4StringData(new Response.Listener<String>() {
            protected void handleResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    int resultValue = new ResultParser().parseCode(response);
                    // Codes -3 and -1 are treated as failure. Codes other than these and 0 produce
                    // no reaction here.
                    if (resultValue == -3 || resultValue == -1) {
                        if (callback != null) callback.setLoading(false);
                        AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_delete_failed));
                    } else if (resultValue == 0) {//删除成功
                        // When the callback is null, as it is for the deletions started by
                        // parseAlerts, a success shows no toast and leaves alertCount unchanged.
                        if (callback != null) {
                            AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_delete_success));
                            callback.onAlertDeleted(position);
                            alertCount--;
                        }
                    }
                } else {
                    AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_delete_failed));
                    if (callback != null) callback.setLoading(false);
                }
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                if (callback != null) callback.setLoading(false);
                AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_delete_failed));
            }
        }, url, null);
    }

    /**
     * 修改提醒
     *
     * @param stock     股票
     * @param aid       alarm id
     * @param alertType 提醒种类
     * @param alertVal  提醒数值(value)
     */
    static void modifyAlert(String stock, String aid, String alertType, String alertVal, final AlarmCallback callback) {
        String url = modifyUrl + "?aid=" + aid + "&uid=" + AppStateHelper.userId + "&pid=" + NotificationUtils.getGcm_pid() + "&alerttype=" + alertType + "&code=" + stock + "&value=" + alertVal;
        // Same flow as addAlert, but the reply is read with parseUpdate, and an empty reply also
        // shows the failure toast.
        RequestCommand.send4StringData(new Response.Listener<String>() {
            protected void handleResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    HashMap hashMap = new ResultParser().parseUpdate(response);
                    if (hashMap != null && hashMap.size() > 0) {
                        String resultCode = (String) hashMap.get("resultCode");
                        if (resultCode != null && resultCode.equals("0")) {//修改成功
                            AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_modify_success));
                            if (callback != null) callback.onAlertModified();
                        } else {
                            AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_modify_failed));
                        }
                    }
                } else {
                    AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_modify_failed));
                }
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                AppStateHelper.showToast(AppStateHelper.getString(StringRes.alert_modify_failed));
            }
        }, url, null);
    }

    /**
     * 我的提醒数据
     *
     * @param alarmList 提醒清單(type 為 1 時最多取 20 個)
     * @param type
     */
    private static Map parseAlerts(ArrayList alarmList, int type) {
        // The result holds codeList in every case, data as a day map for type 0 or a list for type
        // 1, and sections for type 0 only. A null or empty input returns a map holding an empty
        // codeList and data and leaves alertCount as it was.
        Map result = new HashMap();
        if (null == alarmList || alarmList.size() <= 0) {
            result.put("codeList", new ArrayList());
            result.put("data", type == 0 ? new HashMap() : new ArrayList());
            return result;
        }
        ArrayList dataList=new ArrayList();
        ArrayList deleteList=new ArrayList();
        // The count is reset only here, after the empty-input return, so every counted record
        // below belongs to this reply.
        alertCount = 0;
        for (Iterator iterator = alarmList.iterator(); iterator.hasNext(); ) {
            HashMap hashMap = (HashMap) iterator.next();
            // The cap is checked before any other test, so a type 1 result holds at most 20
            // records and later entries are never examined.
            if (type == 1&&dataList.size()==20)break;
            if (null == hashMap || hashMap.size() <= 0) continue;
            // A record is built for every non-empty map, but it reaches the output only if it is
            // added to dataList or deleteList. Those lists hold the same object, so the setters
            // further down still fill in records that were added first.
            OrderInfo alertRecord = new OrderInfo();
            String fsn=(String)hashMap.get("status");
            // A record with a missing or empty status is never added, so it is dropped.
            if (fsn != null && !fsn.equals("")) {
                switch (type) {
                    case 0: {
                        // For type 0, only these five statuses are kept for display. Any other
                        // status is counted in alertCount instead, so a record with status "U"
                        // raises the count but is not shown.
                        if (fsn.equalsIgnoreCase("SS")
                                || fsn.equalsIgnoreCase("SF")
                                || fsn.equalsIgnoreCase("NS")
                                || fsn.equalsIgnoreCase("CM")
                                || fsn.equalsIgnoreCase("PS")) {
                            dataList.add(alertRecord);
                        }else{
                            alertCount++;
                        }
                    }
                    break;
                    case 1: {
                        if (fsn.equalsIgnoreCase("U") || fsn.equalsIgnoreCase("M")) {
                            if (dataList.size() == 20) continue;
                            // 沒有市場權限的提醒稍後刪除
                            if (((String) hashMap.get("stock")).startsWith("SH.") && !AccountState.isShEnabled()) {
                                deleteList.add(alertRecord);
                            } else if (((String) hashMap.get("stock")).startsWith("SZ.") && !AccountState.isSzEnabled()) {
                                deleteList.add(alertRecord);
                            }else{
                                dataList.add(alertRecord);
                                alertCount++;
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

            alertRecord.setAid((String) hashMap.get("aid"));//aid
            String alerttype = (String) hashMap.get("alerttype");
            alertRecord.setAlertType(alerttype);//alerttype
            String stock = hashMap.get("stock").toString();//stock
            // A purely numeric code is rewritten through StringUtil.parseNumber before it is
            // stored, so it matches the form used elsewhere.
            if (StringUtil.isNumeric(stock))
                stock = "" + StringUtil.parseNumber(stock);
            alertRecord.setStock(stock);

            // SH. and SZ. codes get two decimals and all others three; for example, the values of
            // an "SZ.000001" alert are formatted to 2 places.
            int scale = (stock.startsWith("SH.")
                    || stock.startsWith("SZ.")) ? 2 : 3;
            alertRecord.setPid((String) hashMap.get("pid"));//pid
            alertRecord.setStatus(fsn);//status
            if (type == 0) {
                alertRecord.setTriggerTime((String) hashMap.get("triggerTime"));//触发时间
                String triggerValue = (String) hashMap.get("triggerValue");//触发時數值
                // Values of alert type "38" are kept exactly as received, while other types are
                // reformatted to the scale.
                if (alerttype != null && !alerttype.equals("38")) {
                    triggerValue = (triggerValue != null && !triggerValue.equals("")) ?
                            StringUtil.formatNumber(triggerValue, scale) : "";
                }
                alertRecord.setTriggerValue(triggerValue);
            }
            alertRecord.setTime((String) hashMap.get("time"));
            String value = (String) hashMap.get("value");
            if (alerttype != null && !alerttype.equals("38")) {
                value = (value != null && !value.equals("")) ?
                        StringUtil.formatNumber(value, scale) : "";
            }
            alertRecord.setValue(value);
        }

        // Day keys use dd/MM/yyyy in the default time zone, so records from the same calendar day
        // share one section.
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        Map dataMap = new HashMap();
        List sectionList = new ArrayList();
        List codeList = new ArrayList(); //subscribe data

        if (dataList.size() > 0) {
            // Records are sorted before grouping. For type 0 the sort puts the newest first, so
            // sectionList receives the day keys newest day first, and Collections.sort keeps equal
            // records in input order.
            Collections.sort(dataList, new AlertComparator(type));
            for (OrderInfo info : (ArrayList<OrderInfo>) dataList) {
                if (type == 0) {
                    String timeStr = info.getTime();
                    // time is read as epoch milliseconds; a value that is not numeric would throw
                    // NumberFormatException from Long.valueOf.
                    String key = format.format(new Date(Long.valueOf(timeStr)));
                    List list = (List) dataMap.get(key);
                    if (list == null) {
                        list = new ArrayList();
                        list.add(info);
                        dataMap.put(key, list);
                        sectionList.add(key);
                    } else {
                        list.add(info);
                    }
                }
                // Every kept record adds its code in sorted order, so a code with several alerts
                // appears several times.
                codeList.add(info.getStock());
            }
        }
        result.put("codeList", codeList);
        if (type == 0) {
            result.put("data", dataMap);
            result.put("sections", sectionList);
        } else if (type == 1){
            result.put("data", dataList);
        }
        if (deleteList.size() > 0) {
            for (OrderInfo info : (ArrayList<OrderInfo>) deleteList) {
                // Position -1 and a null callback make these deletions silent: no toast, no
                // loading state and no count change.
                deleteAlert(info.getAid(), -1, null);
            }
        }
        return result;
    }

    /**
     * 此方法不更新数据刷新界面，只加载提醒數目
     * @param menu
     * @param view
     * @param code
     */
    public static void loadAlertList(final OrderKeypadWindow menu, final View view, final String code) {
        // The type=1 list is requested only to update alertCount before the keypad window is
        // shown.
        String url = listUrl + "?uid=" + AppStateHelper.userId + "&type=1";
        RequestCommand.send4StringData(new Response.Listener<String>() {
            protected void handleResponse(String s) {
                if (TextUtils.isEmpty(s)) return;
                HashMap hashMap = new ResultParser().parseList(s);
                ArrayList alarmList = new ArrayList();
                if (hashMap == null || hashMap.size() <= 0)
                    return;
                String resultCode = (String) hashMap.get("resultCode");
                if (null == resultCode || resultCode.equals("")) return;
                if (resultCode.equals("0")) { //数据获取成功
                    ArrayList alerts = (ArrayList) hashMap.get("list");
                    // The returned map is discarded; the call is made for its effects on
                    // alertCount and on deleting restricted alerts.
                    parseAlerts(alerts, 1);
                    if (menu != null)
                        menu.showForModify(view, 0, code);
                } else if (resultCode.equals("-1")) { //数据为空
                    // An empty list on the server means zero alerts, and the window is still
                    // shown.
                    alertCount = 0;
                    if (menu != null)
                        menu.showForModify(view, 0, code);
                } else if (resultCode.equals("-3")) {

                }
            }

            @Override
            public void onResponse(String s) {
                handleResponse(s);
            }
        }, null, url, null);
    }

    /**
     * 我的提醒数据刷新
     *
     * @param type
     * @param callback
     */
    public static void fetchAlertData(final int type, final AlarmCallback callback) {
        // The server is always asked for type=1. The type argument only chooses how parseAlerts
        // shapes the result.
        String url = listUrl + "?uid=" + AppStateHelper.userId + "&type=1";
        RequestCommand.send4StringData(new Response.Listener<String>() {
            protected void handleResponse(String s) {
                if (TextUtils.isEmpty(s)) return;
                HashMap hashMap = new ResultParser().parseList(s);
                ArrayList alarmList = new ArrayList();
                if (hashMap == null || hashMap.size() <= 0)
                    return;
                String code = (String) hashMap.get("resultCode");
                if (null == code || code.equals("")) return;
                if (code.equals("0")) { //数据获取成功
                    ArrayList alerts = (ArrayList) hashMap.get("list");
                    Map map = parseAlerts(alerts, type);
                    // Builds a comma-terminated list of uncached codes; for example, codes "00700"
                    // and "SH.600000" with neither cached give "00700,SH.600000,".
                    String codeList = "";
                    List mList = (List) map.get("codeList");
                    int size = mList.size();
                    for (int i = 0; i < size; i++) {
                        String code1 = (String) mList.get(i);
                        if(quoteCache !=null&&!TextUtils.isEmpty((CharSequence) quoteCache.get(code1)))continue;
                        codeList += code1 + ",";
                    }
                    // The subscription request is sent even when every code was cached and the
                    // string is empty.
                    RequestCommand.requestRefresh(subscribeUrl,codeList,null,null,false);
                    if (null != callback)
                        callback.onAlertsLoaded(map, mList);
                } else if (code.equals("-1")) { //数据为空
                    // Codes -1 and -3 both reach the callback with a null map and an empty list,
                    // so the caller cannot tell them apart.
                    if (null != callback)
                        callback.onAlertsLoaded(null, alarmList);
                } else if (code.equals("-3")) {
                    if (null != callback)
                        callback.onAlertsLoaded(null, alarmList);
                }
            }

            @Override
            public void onResponse(String s) {
                handleResponse(s);
            }
        }, null, url, null);
    }

    /**
     * A return of -1 means no list reply has been parsed yet.
     */
    public static int getAlertCount() {
        return alertCount;
    }

    /**
     * 代碼不超過5位且類型值為2時有效
     */
    static boolean isValidCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        // The length test comes first, so a code such as "123456" is rejected without a
        // warrant-type lookup.
        return code.length() <= 5 ? DataLoadScreen.getWarrantTypeValue(code) == 2 : false;
    }

    /**
     * Orders OrderInfo records as parseAlerts needs: type 1 by code, alert type and value, and
     * type 0 newest first.
     */
    static class AlertComparator implements Comparator {

        int sortType;

        /**
         * Filled only for type 1. Because ranks are compared right minus left, types later in this
         * list sort first: 53, 52, 40, 36, 38, 202.
         */
        private List sortOrder = new ArrayList();

        AlertComparator(int sortType) {
            this.sortType = sortType;
            if (sortType == 1) {
                sortOrder.clear();
                sortOrder.add("202");
                sortOrder.add("38");
                sortOrder.add("36");
                sortOrder.add("40");
                sortOrder.add("52");
                sortOrder.add("53");
            }
        }

        public int compareAlerts(OrderInfo left, OrderInfo right) {
            switch (sortType) {
                case 1: //按代碼、提醒種類、數值排序
                    if (left.getStock() != null && (right.getStock() != null)) {
                        String _leftStock = left.getStock();
                        String _rightStock = right.getStock();
                        // Only the part after the first dot is compared, so "SH.600000" becomes
                        // "600000". The remainder must parse as a long or Long.valueOf throws.
                        if (_leftStock.contains("."))
                            _leftStock = _leftStock.substring(_leftStock.indexOf(".") + 1, _leftStock.length());
                        if (_rightStock.contains("."))
                            _rightStock = _rightStock.substring(_rightStock.indexOf(".") + 1, _rightStock.length());
                        // The long difference is narrowed by way of its decimal string, so a
                        // difference outside the int range would throw NumberFormatException from
                        // Integer.parseInt.
                        String diff = (Long.valueOf(_leftStock) - Long.valueOf(_rightStock)) + "";
                        int result = Integer.parseInt(diff);
                        if (result == 0 && left.getAlertType() != null && right.getAlertType() != null) {
                            int leftRank = sortOrder.indexOf(left.getAlertType());
                            int rightRank = sortOrder.indexOf(right.getAlertType());
                            // If either type is not in sortOrder, the result stays 0. For example,
                            // left "53" (rank 5) against right "202" (rank 0) gives 0 - 5 = -5, so
                            // "53" comes first.
                            result = ((leftRank == -1 || rightRank == -1)) ? result : rightRank - leftRank;
                            if (result == 0 && left.getValue() != null && right.getValue() != null) {
                                Double l1 = StringUtil.parseDouble(left.getValue());
                                Double l2 = StringUtil.parseDouble(right.getValue());
                                if (l1 != null && l2 != null) {
                                    // The double difference is truncated toward zero, so values
                                    // 10.2 and 10.5 give (int) -0.3 = 0 and count as equal.
                                    result = (int) (l1 - l2);
                                }
                            }
                        }
                        return result;
                    }
                    break;
                case 0: //时间倒序
                    if (left.getTime() != null && right.getTime() != null) {
                        // Times are cut to whole seconds and subtracted right minus left, so later
                        // times sort first and times within the same second compare equal.
                        Long time = (Long.valueOf(left.getTime())/1000);
                        Long time2 = (Long.valueOf(right.getTime())/1000);
                        String diff = (time2 - time) + "";
                        return Integer.parseInt(diff);
                    }
                    break;
            }
            // A null code or time on either side, or any other sort type, makes the records
            // compare equal.
            return 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAlerts((OrderInfo) lhs, (OrderInfo) rhs);
        }
    }

}
