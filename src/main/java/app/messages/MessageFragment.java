/*
 * Shows a sectioned list of news and notification entries fetched from a URL, and lets a tap act
 * on each entry's message type. onCreateView inflates the layout and calls initViews, which wires
 * the list to a NewsListAdapter and fixes the language key and query string that sendRequest later
 * reads. sendRequest fetches the list text and parses it on a worker thread into a header list and
 * a header-to-items map. It then posts to the main thread to hand both to the adapter and redraw.
 * Each request bumps requestId, and a reply is parsed only while its listener's position still
 * equals it.
 */
package app.messages;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.news.IndexedResponseListener;
import app.stock2.RelatedNewsParser;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageFragment extends RefreshContentFragment {

    private PinnedHeaderListView listView;
    private NewsListAdapter adapter;
    private View rootView;
    private String langKey;
    private String requestUrl;
    /**
     * Starts at -1 so the first pre-increment in sendRequest hands 0 to the listener; each later
     * request takes the next value.
     */
    private int requestId = -1;

    @SuppressWarnings("unchecked")
    private void initViews() {
        // Needs the inflated layout; onCreateView assigns rootView before calling here.
        if (rootView == null) {
            return;
        }

        listView = rootView.findViewById(IdRes.list_view);
        adapter = new NewsListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnSectionItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int section,
                          int position, long id) {
                // The list reports a section and a row within it, so the adapter resolves the
                // entry inside that section rather than by flat position.
                NewsItem item = (NewsItem) adapter.getItem(section, position);
                if (item != null) {
                    // Types 001 and 002 switch the main menu, 105 and 205 open the entry's detail,
                    // and any other type does nothing.
                    switch (item.getMessageType()) {
                        case "001":
                            ModuleManager.changeMainMenuByChild(80, 0);
                            break;

                        case "002":
                            ModuleManager.changeMainMenuByChild(90, 0);
                            break;

                        case "105":
                        case "205":
                            //show details...
                            HashMap m = new HashMap<String, String>();
                            m.put("headline", item.getHeadline());
                            m.put("newsdate", item.getDate());
                            m.put("refid", item.getRefId());
                            m.put("language", item.getLanguage());
                            m.put("datatype", "NEWS");
                            ArrayList newsItems = new ArrayList();
                            newsItems.add(m);
                            // Casts whatever fragment AppStateHelper reports as active, so this
                            // branch needs a NotificationCenterFragment to be showing; the model
                            // is filled before showSelectionMode is called.
                            NotificationCenterFragment fragment = (NotificationCenterFragment) AppStateHelper.activeFragment;
                            fragment.model.setNewsList(newsItems, 0, false);
                            fragment.showSelectionMode();
                            break;
                    }
                }
            }

            @Override
            public void onSectionClick(AdapterView parent, View view,
                          int position, long id) {

            }
        });

        // 1: simplified Chinese, 2: English, otherwise traditional Chinese
        String lang;
        // langKey goes to the parser in sendRequest, while lang goes into the query string; both
        // come from the same setting check.
        if (SettingHelper.checkLan(1)) {
            langKey = "msgSC";
            lang = "sc";
        } else if (SettingHelper.checkLan(2)) {
            langKey = "msgEng";
            lang = "en";
        } else {
            langKey = "msgTC";
            lang = "tc";
        }

        // Query part appended to the base message-list URL in sendRequest; the pipe-separated list
        // names the message types requested.
        requestUrl = "?product=" + NotificationUtils.getGcm_pid() + "&lang=" + lang + "&messageTypeID=001|002|205";
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because Android attaches whatever onCreateView returns.
        rootView = inflater.inflate(ResIds.message_fragment, container, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        // Base URL from string resources; requestUrl supplies the product, language and message
        // types.
        String url = AppStateHelper.getString(StringRes.message_list_url);
        // The pre-increment gives this listener a fresh id, and requestId keeps the newest one for
        // the check in parseResponse.
        RequestCommand.send4StringData(new IndexedResponseListener(++requestId) {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            public void parseResponse(final String jsonString) {
                // Drops the reply when a newer request has moved requestId away from this
                // listener's position.
                if (requestId != position) return;
                // Parsing runs off the main thread and fills new local collections, so the
                // adapter's current data stays untouched until the posted swap.
                new Thread() {
                    public void run() {
                        super.run();
                        final HashMap map = new HashMap();
                        final ArrayList headers = new ArrayList();
                        RelatedNewsParser.parse(jsonString, langKey, headers, map);
                        // Adapter and view changes run on the main thread through mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // setData replaces the adapter's references first, so the
                                // following setAdapter and notifyDataSetChanged read the new
                                // headers and map.
                                adapter.setData(headers, map);
                                setLoadingVisibility(false);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            }
        }, new AppStateHelper.RefreshErrorListener(), url + requestUrl, "");
    }


}
