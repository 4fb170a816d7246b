/*
 * Shows up to four news headlines in a grid and opens the full news list when one is tapped.
 * onCreateView inflates the layout, finds the grid and attaches a NewsAdapter. sendRequest builds
 * a query from the language setting and the member tier; its response listener parses the body
 * with RelatedNewsParser and hands the rows to the adapter. On a tap, the adapter passes its whole
 * list and the tapped index to MainFragment's list fragment, then switches to the quote list.
 */
package app.home2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.MyGridView;
import com.talrotia.library.volley.Response;

import app.stock2.RelatedNewsParser;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsFragment extends RefreshContentFragment {
  private NewsAdapter adapter;
  private MyGridView gridView;
  /**
   * Kept from onCreateView because the adapter's getView inflates grid cells with it; it is null
   * until the view is created.
   */
  private LayoutInflater inflater;
  private View rootView;
  /**
   * Stored on each cell through View.setTag, so a recycled cell skips the findViewById lookups.
   */
  private class NewsViewHolder {
    TextView headline, date;
  }

  private void findViews() {
    gridView = rootView.findViewById(app.res.IdRes.newsGrid);
  }

  private void setupAdapter() {
    adapter = new NewsAdapter();
    gridView.setAdapter(adapter);
  }

  @Override
  public void _refreshUI(Message msg) {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Must be stored before setupAdapter, because the grid may call getView as soon as it has an
    // adapter.
    this.inflater = inflater;
    rootView = inflater.inflate(app.res.ResIds.newsGridLayout, null);
    findViews();
    setupAdapter();
    return createView(rootView);
  }

  private class NewsAdapter extends BaseAdapter {
    /**
     * Holds HashMap rows from RelatedNewsParser. It starts empty, so the grid shows four cleared
     * cells before the first response arrives.
     */
    private ArrayList items = new ArrayList();

    public NewsAdapter() {

    }

    /**
     * Replaces the reference rather than copying the list, and callers must call
     * notifyDataSetChanged afterwards, as sendRequest does.
     */
    public void setItems(ArrayList items) {
      this.items = items;
    }

    @Override
    public int getCount() {
      // Always 4 cells, matching limitno=4 in the request. Cells past the end of items are
      // cleared.
      return 4;
    }

    @Override
    public Object getItem(int i) {
      return null;
    }

    @Override
    public long getItemId(int i) {
      return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
      NewsViewHolder holder;
      if (view == null) {
        view = inflater.inflate(app.res.ResIds.newsGridItem, viewGroup, false);
        AppSession.setViewSize(view, -1, 90);
        holder = new NewsViewHolder();
        holder.headline =  view.findViewById(app.res.IdRes.newsHeadline);
        holder.date =  view.findViewById(app.res.IdRes.newsDate);
        view.setTag(holder);
      } else {
        holder = (NewsViewHolder) view.getTag();
      }
      // Reapplied on every bind, so recycled cells get the headline height too, not only newly
      // inflated ones.
      AppSession.setViewSize(holder.headline, -1, 60);
      // Only indexes below items.size() have a row. With two parsed rows, cells 0 and 1 are filled
      // and cells 2 and 3 take the else branch.
      if (items != null && items.size() > i) {
        final HashMap attrs = (HashMap) items.get(i);
        AppSession.setTextSizeScaled(holder.headline, 15.0f);
        AppSession.setTextSizeScaled(holder.date, 12.0f);
        if (attrs != null && attrs.get("headline") != null) {
          holder.headline.setText(attrs.get("headline").toString());
        }
        if (attrs != null && attrs.get("newsdate") != null) {
          holder.date.setText(attrs.get("newsdate").toString());
        }

        // The listener captures i and the whole items list, so the list fragment opens positioned
        // on the tapped row.
        if (!attrs.isEmpty()) {
          holder.headline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              AppSession.trackEvent("Click", "Home_click");
              if (MainFragment.instance != null) {
                MainFragment.instance.listFragment.setNewsList(items, i, false);
                MainFragment.instance.showQuoteList();
              }
            }
          });
        }
      } else {
        // Clearing both texts and the listener matters because a recycled cell may still hold an
        // earlier row's headline and click handler.
        holder.headline.setText("");
        holder.date.setText("");
        holder.headline.setOnClickListener(null);
      }
      return view;
    }
  }

  @Override
  public void sendRequest() {
    // Setting 0 gives TC and setting 1 gives SC; anything else gives EN. pseudocategory follows
    // the same choice.
    String language = (SettingHelper.checkLan(0) ? "TC" : (SettingHelper.checkLan(1) ? "SC" : "EN"));
    String pseudocategory = SettingHelper.checkLan(0) ? "_Z5TC_" : (SettingHelper.checkLan(1) ? "_Z5SC_" : "_Z5EN_");
    String url = AppSession.getString(app.res.StringRes.newsUrl);
    String queryParams = "lang=" + language + "&limitno=" + 4 + "&section=REALTIME&packagecd=IQ&pseudocategory=" + pseudocategory + "&isrestricted=" + AppSession.getMemberTier();
    RequestCommand.send4StringData(new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
		// Loading is reset and isRefreshing cleared before the empty check, so a blank response
		// still ends the refresh.
		setLoadingVisibility(false);
		isRefreshing = false;
        if (TextUtils.isEmpty(response)) {
          return;
        }
        ArrayList date = new ArrayList();
        ArrayList news = RelatedNewsParser.parse(response);
        // adapter is null until onCreateView has run, so a response that arrives earlier is
        // dropped.
        if (adapter != null) {
          adapter.setItems(news);
          adapter.notifyDataSetChanged();
        }
      }
    }, new AppSession.RefreshErrorListener(), url + "?" + queryParams, "");
  }

}
