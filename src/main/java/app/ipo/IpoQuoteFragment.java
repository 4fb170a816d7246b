/*
 * Shows listed IPOs with live prices. sendRequest fetches the IPO listed JSON, and parseListed
 * turns its listed array into IpoItem rows held in items and resultMap. It then subscribes their
 * codes to fields 34 and 36 through RequestCommand.updateCodeListsAsync. Each pushed quote reaches
 * handleQuoteStruct, which uses updateQuote to write the formatted values into the matching items
 * and sets isNeedRefresh. handleUI then hands the items to IpoItemAdapter. removeRequest passes
 * the same codes and fields to RequestCommand.updateCodeLists before the superclass runs its part.
 */
package app.ipo;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteBaseFragment;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model2.NamedStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpoQuoteFragment extends QuoteBaseFragment {


    private IpoItemAdapter adapter;
    private ArrayList items = new ArrayList();
    private MyListViewItemNoMove listView;
    private View rootView;
    private String remark = "";

    /**
     * Field 34 is stored as nominal with 3 decimals and compared with the value kept by
     * setListDate, which holds the listprice from parseListed. With 10 and 12.5, (12.5 - 10) / 10
     * * 100 = 25 is formatted to two decimals with % added. An empty price or a zero base gives an
     * empty string, which avoids dividing by zero.
     */
    private void updateQuote(String code, IpoItem item, Map map) {

        if (map.containsKey("34")) {
            String last = StringUtil.formatNumber(map.get("34"), 3);
            item.setNominal(last);
            Double listPrice = StringUtil.parseDouble(item.getListDate(), 0.0);
            Double lastGot = StringUtil.parseDouble(last, 0.0);
            if(last.equals("")||listPrice==0){
                item.setAccChg("");
            }else {
                double pct = ((lastGot - listPrice) / listPrice) * 100;
                item.setAccChg(StringUtil.formatWithSign(pct, 2, true) + "%");
            }
        }
        // Field 36 is formatted to two decimals with % added and stored through setListPrice. A
        // key that is present with a null value gives an empty string.
        if (map.containsKey("36")) {
            String cr = "";
            if (map.get("36") != null) {
                Object lastValue = map.get("36");
                cr = StringUtil.formatWithSign(lastValue, 2, true) + "%";
            }
            item.setListPrice(cr);
        }
    }

protected void parseListed(String listedStr){

    try {
        JSONObject json = new JSONObject(listedStr);
        JSONArray array = json.getJSONArray("listed");


        codes.clear();
        fieldList.clear();

        items.clear();
        resultMap.clear();

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObj = array.getJSONObject(i);
            // Integer.valueOf drops leading zeros, so 00700 becomes 700. A code that is not a
            // number throws NumberFormatException, which the JSONException catch does not handle.
            String code = String.valueOf(Integer.valueOf(jsonObj.getString("code")));
            codes.add(code);
            IpoItem item = new IpoItem();
            item.setCode(code);
            // English mode uses nameeng and falls back to namechi when it is empty. Every other
            // language does the reverse.
            if (SettingHelper.getLanTopicCode().equals("eng")) {
                String engName = StringUtil.isEmpty(jsonObj.getString("nameeng")) ? jsonObj.getString("namechi") : jsonObj.getString("nameeng");
                item.setName(engName);
            } else {
                String chiName = StringUtil.isEmpty(jsonObj.getString("namechi")) ? jsonObj.getString("nameeng") : jsonObj.getString("namechi");
                item.setName(chiName);
            }
            // The JSON keys go to the item setters exactly as written: listdate to
            // setOpenListDate, listprice to setListDate and openlistdate to setChangePct.
            // updateQuote relies on listprice being in the list-date slot.
            item.setOpenListDate(jsonObj.getString("listdate"));
            item.setListDate(jsonObj.getString("listprice"));
            item.setChangePct(jsonObj.getString("openlistdate"));
            // A repeated code overwrites its resultMap entry but is added again to both codes and
            // items.
            resultMap.put(code, item);
            items.add(item);
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    fieldList.add("34");
    fieldList.add("36");
    // This runs even after a JSON failure, so the rows parsed before the error are still
    // subscribed.
    RequestCommand.updateCodeListsAsync(codes, fieldList, commandType);
}

    private void initViews() {

        listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.list_view);
        // initPullToRefresh sets up swipe, and the list is linked to it only when it reports that
        // it can be pulled.
        initPullToRefresh(rootView);
        if(swipe.getPullable())
        listView.setSwipe(swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        // The adapter is handed the live items and codes lists, so handleUI only needs to ask it
        // to update.
        adapter = new IpoItemAdapter(items, codes);
        listView.setAdapter(adapter);
    }


    @Override
    public void sendRequest() {
        String url = AppSession.getString(StringRes.ipo_listed_url) + "&lang=" + SettingHelper.getLanTopicCode();
        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object responseString) {
                String responseString1 = (String) responseString;
                parseListed(responseString1);
            }
        }, new AppSession.RefreshErrorListener(), url, "");
    }

    @Override
    public void removeRequest() {
        RequestCommand.updateCodeLists(codes, fieldList);
        super.removeRequest();
    }

    @Override
    public void handleQuoteStruct(NamedStore store, HashMap m) {
        String code = store.getName();
        Map map = store.getAttributes();
        if (code != null) {
            if (!"".equals(code)) {
                if (codes.contains(code)) {
                    for (int i = 0; i < items.size(); i++) {
                        if (code.equals(((IpoItem) items.get(i)).getCode())) {
                            updateQuote(code, (IpoItem) items.get(i), map);
                            isNeedRefresh = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleUI(HashMap map) {
        adapter.updateItems(items);
    }

    @Override
    public void _refreshUI(Message message) {
        // The superclass handles the message first. On UIREADY the ChildMenuFragment refresh
        // control is hidden whenever SettingHelper.updateType is not 0.
        super._refreshUI(message);
        switch (message.what) {
            case UIREADY:
                if(SettingHelper.updateType != 0)
                ChildMenuFragment.instance.refresh.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.ipo_list_layout, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppSession.trackScreen("Calendar_IPO_Listed");
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if(listView != null && !listView.isAtTop()) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }
}
