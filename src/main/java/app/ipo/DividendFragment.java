/*
 * Shows a paged list of dividend entries fetched as text from the server. loadPage builds the URL
 * for one page on a background thread, and the response parser splits the reply into current page,
 * total pages and rows. The rows are appended to items before message 0 reaches _refreshUI.
 * _refreshUI reopens the canLoad gate, copies items into the adapter and shows the end-of-data
 * marker once the last page is reached. Reaching the end of the list asks for the next page, and
 * tapping a row opens the quote for its code.
 */
package app.ipo;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.quote.util.OnLoadMoreListener;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.stock2.ResponseParser;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DividendFragment fetches the data from the server and displays the result.
 *
 */
public class DividendFragment extends RefreshContentFragment {
  private View rootView;
  /**
   * Every row loaded so far, page after page; the adapter keeps its own copy, which setItems
   * refreshes.
   */
  private ArrayList items;
  private MyListViewItemNoMove listView;
  private DividendAdapter adapter;
  private LayoutInflater inflater;
  /**
   * Page numbers from the last parsed response; totalPages stays 0 until a response sets it.
   */
  private int currentPage;
  private int totalPages;
  /**
   * Lets one request run at a time: loadPage closes it and _refreshUI opens it again.
   */
  private boolean canLoad;
  /**
   * Static flag set on each row tap before the quote opens; nothing in this class resets it.
   */
  public static boolean fromItemClick;
  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView parent, View itemView, int position, long id) {
      fromItemClick = true;
      if (AppStateHelper.getQuoteNavigator() != null) {
        // position indexes items directly, which lines up with the adapter because setItems copies
        // items in the same order.
        AppStateHelper.getQuoteNavigator().openQuote((String) ((HashMap) items.get(position)).get("code"), true);
      }
    }
  };

  /**
   * Load-more disables the list until _refreshUI enables it again, then asks for the page after
   * currentPage.
   */
  private void setupLoadMore() {
    listView.setLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        listView.setEnabled(false);
        loadPage(currentPage + 1);
      }
    });
    listView.enableLoadMore();
  }

  /**
   * Returns at once while a request is in flight. The URL is the configured base followed by the
   * page number and the language code, so page 3 gives base, then 3&lang=, then the code. The
   * request is started from a new thread, and its listener posts message 0 to the handler.
   */
  private void loadPage(final int page) {
    if (!canLoad) {
      return;
    }
    // Closed before the thread starts, so a second call arriving meanwhile returns early.
    canLoad = false;
    new Thread(){
      @Override
      public void run() {
        super.run();
        StringBuilder sb = new StringBuilder();
        sb.append(AppStateHelper.getString(StringRes.dividend_list_url));
        sb.append(page);
        sb.append("&lang=").append(SettingHelper.getLanTopicCode());
        RequestCommand.send4StringData(new Response.Listener<String>() {
          @Override
          public void onResponse(String data) {
            ArrayList re = new ResponseParser().parsePaginatedList(data);
            // With fewer than three entries the page numbers and rows stay as they were, but
            // message 0 is still sent so canLoad reopens.
            if (re.size() >= 3) {
              // A page number that fails to parse is ignored and the previous values kept, while
              // the rows are still appended.
              try {
                currentPage = Integer.parseInt((String) re.get(0));
                totalPages = Integer.parseInt((String) re.get(1));
              } catch (Exception e) {
              }
              // Rows are only ever appended here, so items grows page by page.
              items.addAll((ArrayList)re.get(2));
            }
            mHandler.sendEmptyMessage(0);
          }
        }, new AppStateHelper.RefreshErrorListener(), sb.toString(), "");
      }
    }.start();

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.inflater = inflater;
    rootView = inflater.inflate(ResIds.dividend_fragment, null, false);
    initViews();
    return createView(rootView);
  }

  /**
   * Wires the list, adapter and load-more before any data arrives, then starts at page 1 with the
   * gate open. The swipe layout has pulling switched off, and its refresh listener marks the
   * refresh and calls performRequest.
   */
  private void initViews() {
    listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.dividend_list);
    listView.setOnItemClickListener(itemClickListener);
    items = new ArrayList();
    adapter = new DividendAdapter();
    setupLoadMore();
    listView.setAdapter(adapter);

    currentPage = 1;
    canLoad = true;

    swipe = (PullToRefreshLayout) rootView.findViewById(IdRes.swipe_layout);
    swipe.setPullable(false);
    swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        isRefreshing = true;
        performRequest();
      }
    });
  }

  @Override
  public void _refreshUI(Message message) {
    // Every message reopens the gate, UIREADY included.
    canLoad = true;
    switch (message.what) {
      case 0:
        setLoadingVisibility(false);
        if (isRefreshing) {
          isRefreshing = false;
          swipe.refreshFinish(0);
        }
        // Once currentPage reaches totalPages the list shows no more data: page 5 of 5 does, page
        // 4 of 5 does not. If no response has set totalPages it is still 0, so page 1 already
        // counts as the last.
        if (items != null) {
          /**
           * logic to manage data loaded:
           * currentpage < totalpage -> next page will have data
           */
          if (currentPage >= totalPages) {
            listView.showNoMoreData(); // no more pages to load
          }
          // The adapter receives a fresh copy of every row loaded so far, and the list is enabled
          // again after load-more disabled it.
          adapter.setItems(items);
          listView.setLoadingView(false);
          listView.setEnabled(true);
        }
        break;
      case UIREADY:
        // Hides the host's refresh control through its static instance, so a host with a live view
        // is required.
        ChildMenuFragment.instance.refresh.setVisibility(View.GONE);
        break;
    }

  }

  @Override
  public boolean refreshChildAndScrollTop() {
    // Scrolls to the top and requests again only when the list exists and is not mid-load; the
    // return value tells the caller whether that happened.
    if (listView != null && !listView.isLoading()) {
      listView.setSelection(0);
      performRequest();
      return true;
    }
    return false;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The screen is tracked each time this tab becomes visible.
    if (isVisibleToUser) {
      AppStateHelper.trackScreen("Calendar_Dividend");
    }
  }

  @Override
  public void sendRequest() {
    // Fetches only while nothing is loaded yet; with rows present the loading indicator is just
    // hidden and the rows are kept.
    if (items == null || items.size() == 0) {
      loadPage(currentPage);
    } else {
      setLoadingVisibility(false);
    }
  }

  /**
   * Binds each row map to a dividend row layout, reading its fields by key.
   */
  public class DividendAdapter extends BaseAdapter {

    private class ViewHolder {
      LinearLayout container;
      TransTextView particularsText;
      TransTextView codeText;
      TransTextView nameText;
      TransTextView annDateText;
      TransTextView exDateText;
      TransTextView payDateText;
      TransTextView bookCloseText;
      TransTextView yearText;

      ImageView arrowIcon;
    }

    /**
     * Separate copy of the rows, so rows appended to the fragment's list show up only after
     * setItems.
     */
    private ArrayList items = new ArrayList();

    public void setItems(ArrayList itemList) {
      items.clear();
      items.addAll(itemList);
      super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
      final DividendAdapter.ViewHolder holder;
      // Row views are recycled: a new view is inflated and its holder stored as the tag, or an
      // existing view's holder is read back.
      if (convertView == null) {
        holder = new DividendAdapter.ViewHolder();
        convertView = inflater.inflate(ResIds.dividend_list_item, null);
        holder.container = (LinearLayout) convertView.findViewById(IdRes.item_container);
        holder.codeText = convertView.findViewById(IdRes.code_text);
        holder.nameText = convertView.findViewById(IdRes.name_text);
        holder.particularsText = convertView.findViewById(IdRes.particulars_text);
        holder.annDateText = convertView.findViewById(IdRes.ann_date_text);
        holder.exDateText = convertView.findViewById(IdRes.ex_date_text);
        holder.payDateText = convertView.findViewById(IdRes.pay_date_text);
        holder.bookCloseText = convertView.findViewById(IdRes.book_close_text);
        holder.yearText = convertView.findViewById(IdRes.year_text);
        holder.arrowIcon = convertView.findViewById(IdRes.arrow_icon);

        convertView.setTag(holder);
      } else {
        holder = (DividendAdapter.ViewHolder) convertView.getTag();
      }

      // The arrow is resized on every bind, 18 high with a width that wraps its content.
      AppStateHelper.setViewSize(holder.arrowIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
      try {
        final HashMap map = (HashMap) items.get(position);
        String code = (String) map.get("code");
        holder.codeText.setText(code);

        // With language 2, nameeng is preferred and namechi used when it is empty; otherwise
        // namechi is preferred with nameeng as the fallback.
        if (SettingHelper.checkLan(2)) {
          holder.nameText.setText((String)(StringUtil.isEmpty((String) map.get("nameeng")) ? map.get("namechi") : map.get("nameeng")));
        } else {
          holder.nameText.setText((String)(StringUtil.isEmpty((String) map.get("namechi")) ? map.get("nameeng") : map.get("namechi")));
        }

        holder.arrowIcon.setVisibility(View.VISIBLE);

        holder.annDateText.setText((String) map.get("anndate"));

        String fromDate = (String) map.get("bclsdatefrom");
        String toDate = (String) map.get("bclsdatelo");
        // The book close range joins both dates with a spaced dash, and a missing date appears as
        // the text null through string concatenation.
        holder.bookCloseText.setText(fromDate + " - " + toDate);
        holder.payDateText.setText((String) map.get("paydate"));
        holder.particularsText.setText((String) map.get("particulars"));
        holder.exDateText.setText((String) map.get("exdate"));
        holder.yearText.setText((String) map.get("finyear"));


      } catch (Exception e) {
        // A row that fails to bind is logged, and its view is returned with only the fields set
        // before the failure.
        e.printStackTrace();
      }
      return convertView;
    }
  }
}
