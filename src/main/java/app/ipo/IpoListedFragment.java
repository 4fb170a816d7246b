/*
 * Lists listed IPOs fetched from the IPO listed URL, with pull-to-refresh, and opens a quote when
 * a row is tapped. sendRequest refills items in place from IpoParser.parseListedList and posts
 * message 0. It also reads a remark field from the same JSON into the shared
 * TabbedQuoteFragment.headerTextB header. _refreshUI shows that header on UIREADY, sets its text
 * again on 6666, and on 0 ends loading and pushes items to IpoMapAdapter.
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
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.stock2.IpoParser;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IpoListedFragment extends RefreshContentFragment{

    private View rootView;
    private MyListViewItemNoMove listView;
    private IpoMapAdapter adapter;
    /**
     * The same list instance is passed to the adapter and the click listener. Responses clear and
     * refill it rather than replacing it.
     */
    private List items;
    /**
     * The last remark read from the response, kept so that message 6666 can show the header text
     * again.
     */
    private String remark ="";

    private void initViews(){

        swipe = (PullToRefreshLayout) rootView.findViewById(IdRes.swipe_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.list_view);
        items = new ArrayList();
        adapter = new IpoMapAdapter(items);
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row map's code is turned into a string with "" +, so a missing code would be
                // passed on as "null".
                if (AppSession.getMainActivity() != null)
                    AppSession.getMainActivity().openQuote("" + ((Map) items.get(position)).get("code"), true);
            }
        });

    }

    @Override
    public void sendRequest() {
        String url = AppSession.getString(StringRes.ipo_listed_url) + "&lang=" + SettingHelper.getLanTopicCode();
        RequestCommand.send4StringData(new Response.Listener() {
            @Override
            public void onResponse(Object responseString) {
                String responseString1 = (String) responseString;
                // The list is refilled before message 0 is posted, so _refreshUI sees the new
                // rows.
                items.clear();
                items.addAll(IpoParser.parseListedList(responseString1));
                mHandler.sendEmptyMessage(0);
                // The remark is parsed separately from the rows. If the body is not a JSON object
                // or has no remark, the exception is printed, the header text is left unchanged
                // and the rows are still shown.
                try{
                    JSONObject jsonObj = new JSONObject(responseString1);
                    remark = jsonObj.getString("remark");
                    TabbedQuoteFragment.headerTextB.setText(AppSession.getString(StringRes.remark_label)+remark);
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new AppSession.RefreshErrorListener(), url, "");
    }

    @Override
    public void _refreshUI(Message message) {
        // UIREADY makes the shared header visible, 6666 only sets its text again, and 0 ends the
        // loading state and updates the adapter.
        switch (message.what){
            case UIREADY:
                TabbedQuoteFragment.headerTextB.setVisibility(View.VISIBLE);
                break;
            case 6666:
                TabbedQuoteFragment.headerTextB.setText(AppSession.getString(StringRes.remark_label)+remark);
                break;
            case 0:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.updateItems(items);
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
