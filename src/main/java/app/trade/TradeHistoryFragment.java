/*
 * Shows a filterable, sortable list of the user's trades for one fragment tab. Trade data arrives
 * as "tradeBook" and "tradeUpdate" messages through handleMsg and is stored in tradeHistory.
 * reloadTrades filters tradeHistory into trades by account and by four drawer filters, requests
 * quotes for missing stock names, sorts the list, and posts message 100003 so _refreshUI shows the
 * list or the empty text. The drawer's filter tables are built from tradeHistory, and each tapped
 * cell sets a filter, shows a chip button and reloads. onCreateView must run first, because it
 * registers for messages and builds the views that the table builders and update methods use.
 */
package app.trade;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.TradeBookResponse;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.login.BaseComparator;
import app.login.SessionStore;
import app.portfolio3.MsgTypeRegistry;
import app.portfolio3.TradeConnection;
import app.quote.QuoteRecord;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fields such as codes, fieldList, usFieldList, mHandler, selectedPosition and sortDirection are
 * not declared here, so they come from SortableDetailFragment. This class fills them before asking
 * the superclass to subscribe to quotes or post UI messages.
 */
public class TradeHistoryFragment extends SortableDetailFragment {
    private View rootView;
    private TradeMainFragment parentFragment;

    private Button ahShareButton, buySellButton, stockCodeButton, accountButton;
    protected SortSpinnerDialog dateDialog;
    protected TradeHistoryAdapter adapter;
    private TransTextView tradeDateText, emptyText;
    /**
     * Seven display dates in dd/MM/yyyy form, filled by buildDates. dates[0] is the session trade
     * date and each later entry is one day earlier.
     */
    private String[] dates = null;
    private String selectedDate = null;
    /**
     * The filtered and sorted rows the adapter shows. reloadTrades replaces this reference with a
     * new list, so refreshAdapter has to pass the current list to the adapter through setData.
     */
    private ArrayList trades = new ArrayList();
    /**
     * Every trade received, in server order. It stays null until a tradeBook response is accepted,
     * and the getters and filterByAccount treat null as an empty history.
     */
    private ArrayList tradeHistory = null;
    private LayoutInflater inflater;
    private AtomicBoolean visibleFlag = new AtomicBoolean(false); // true if tab is visible to user
    /**
     * Text shown in emptyText when no rows are listed. It holds a server error message, the
     * localized "no record" string set by reloadTrades, or empty after a filter change.
     */
    private String message = "";
    /**
     * Set when a tradeUpdate arrives and cleared by openDrawer2. The stock code and account tables
     * are then rebuilt on the next drawer open, not on every update.
     */
    private AtomicBoolean stockCodesDirty = new AtomicBoolean(false);
    private AtomicBoolean accountsDirty = new AtomicBoolean(false);

    /**
     * Guards the one-time build of the exchange and buy/sell tables for the current view.
     * onDestroyView resets it so a new view gets its own tables.
     */
    private boolean exchangeTableBuilt = false;

    /** filter variables **/
    private String exchangeFilter = "ALL";
    /**
     * Each filter holds either "ALL" or one selected value. matchesFilters skips any filter that
     * is "ALL", and the chip buttons reset a filter back to "ALL".
     */
    private String sideFilter = "ALL";
    private String stockCodeFilter = "ALL";
    private String accountFilter = "ALL";
    /**
     * Account last passed to updateAccount. It only limits which client ids and stock codes the
     * drawer offers. An empty value or the localized "all accounts" string means no limit.
     */
    String accountId = "";
    /**
     * Computed once per view in onCreateView and passed to TradeUtils.searchSecurities when quote
     * data is parsed.
     */
    private boolean maskingEnabled = false;

    /**
     * Close the drawer after a filter is selected
     */
    private void closeParentDrawer(View myView) {
        // Walks up from the tapped cell's parent until it reaches a DrawerLayout. The loop ends
        // only when one is found, so the view must sit inside a DrawerLayout.
        View parent = (View) myView.getParent();

        // go up the hierarchy
        while(true) {
            if (parent instanceof DrawerLayout) {
                break;
            } else {
                parent = (View) parent.getParent();
            }
        }

        if (parent != null) {
            ((DrawerLayout) parent).closeDrawer(Gravity.END);
        }
    }

    /**
     * Get account ids in tradeHistory
     * if accountId = all, all accounts will be included.
     * otherwise, only matched accountId are included
     * @return ArrayList of clientId in ascending order
     */
    private ArrayList getClientIds(){
        // Collects each distinct client id once, in history order, and keeps only the ids allowed
        // by accountId. It then sorts them as strings. For example, clients B, A, B with an empty
        // accountId give [A, B]. The contains check is linear, so the cost grows with the square
        // of the history size.
        ArrayList list = new ArrayList();
        if (tradeHistory == null){
            return list;
        }
        for (int i = 0 ; i < tradeHistory.size() ; ++i){
            TradeHistStruct th = (TradeHistStruct) tradeHistory.get(i);
            String tempClientId = th.getClientId();
            if ((TextUtils.isEmpty(accountId) || accountId.equals(AppBridge.getFormattedString(R.string.acc_all)) || accountId.equals(tempClientId))
                    && !list.contains(tempClientId)){
                list.add(tempClientId);
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Keeps history order and returns a new list. A trade is kept when its client id equals
     * selectedId ignoring case, or when selectedId is the localized "all accounts" string. Each
     * kept trade must also pass all drawer filters in matchesFilters.
     */
    private ArrayList filterByAccount(String selectedId){
        ArrayList arrayList = new ArrayList();

        if (tradeHistory == null){
            return arrayList;
        }

        //add trade which match accountID and the filters
        for (int i = 0 ; i < tradeHistory.size() ; i++){
            TradeHistStruct th = (TradeHistStruct) tradeHistory.get(i);
            if ((selectedId.equalsIgnoreCase(th.getClientId()) || selectedId.equalsIgnoreCase(AppBridge.getFormattedString(R.string.acc_all)))
                    && matchesFilters(th))
                arrayList.add(th);
        }
        return arrayList;
    }

    /**
     * Each cell has a width of 0 and a weight of 1, so the two cells of a row split the row width
     * equally. The 1-pixel margins leave visible gaps between cells. The same cell with no text
     * pads a row that has an odd item count.
     */
    private TextView createCell() { // square cell for drawer
        FragmentActivity context = getActivity();
        TextView cell = new TextView(context);

        TableRow.LayoutParams tlp = new TableRow.LayoutParams();
        tlp.height = TableRow.LayoutParams.WRAP_CONTENT;
        tlp.width = 0;
        tlp.setMargins(1, 1, 1, 1);
        tlp.weight = 1;
        cell.setLayoutParams(tlp);

        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 14, 0, 14);

        return cell;
    }

    /**
     * Get stock codes in tradeHistory
     * if accountId = all, all stock codes will be included.
     * otherwise, only matched stock codes are included
     * @return ArrayList of stock codes in ascending order
     */
    private ArrayList getStockCodes(){
        // Uses the same accountId rule as getClientIds but collects stock codes. It ignores the
        // drawer's accountFilter, so the codes offered depend only on accountId.
        ArrayList list = new ArrayList();
        if (tradeHistory == null){
            return list;
        }
        for (int i = 0 ; i < tradeHistory.size() ; ++i){
            TradeHistStruct th = (TradeHistStruct) tradeHistory.get(i);
            String tempStockCode = th.getStockCode();
            if ((TextUtils.isEmpty(accountId) || accountId.equals(AppBridge.getFormattedString(R.string.acc_all)) || accountId.equals(th.getClientId()))
                && !list.contains(tempStockCode)){
                list.add(tempStockCode);
            }
        }
        Collections.sort(list);
        return list;
    }


    /******Socket About********************************************************************************/
    //Convert trade book response and insert it into TradeHistStruct list
    private ArrayList toTradeList(TradeBookResponse tradeBookResponse) {
        // Converts the response's trades in order and passes each one its list index through
        // getTradeHist.
        ArrayList arrayList = new ArrayList();

        List<Trade> trades = tradeBookResponse.getTrades();
        for(int i = 0; i < trades.size(); ++i) {
            TradeHistStruct th = trades.get(i).getTradeHist(i);
            arrayList.add(th);
        }
        return arrayList;
    }

    /**
     * Take in the trade book response
     * then, insert the data into tradeHistory
     * @param tradeBookResponse trade book response from server
     */
    private void onTradeBook(TradeBookResponse tradeBookResponse ){
        // Does nothing once the fragment is detached, because resources come from the activity.
        if (getActivity() == null) return;

        message = "";
        // An accepted response replaces the whole history. A rejected one keeps the previous
        // history and only sets message. When the response is also not successful, message is
        // rebuilt by ReturnCodeMessages from the return code, the resources and the server text.
        if (MsgTypeRegistry.checkResponse(tradeBookResponse)) {
            tradeHistory = toTradeList(tradeBookResponse);
        } else {
            Resources res = getActivity().getResources();
            String returnCode = tradeBookResponse.getReturnCode();
            message = tradeBookResponse.getReturnMsg();
            if(!tradeBookResponse.isSuccessful() )
                message = ReturnCodeMessages.getReturnMessage(returnCode, res, tradeBookResponse.getReturnMsg());

        }
        // Reloads only while the tab is visible. Otherwise setUserVisibleHint reloads when the tab
        // is shown.
        if (visibleFlag.get()) reloadTrades();

    }

    /**
     * Merges one pushed trade into tradeHistory, which must already be set by a tradeBook response
     * because it is read without a null check. A trade with a matching trade ref replaces the
     * first match in place and keeps its position. An unmatched trade is appended, with the
     * current size as its index.
     */
    private void applyTradeUpdate(UpdateResponse updateResponse) {
        Trade t = updateResponse.getTrade();
        if(null == t)
            return;
        message = "";
        boolean addNew = true;
        for( int i = 0; i < tradeHistory.size(); ++i) {
            TradeHistStruct th = (TradeHistStruct)tradeHistory.get(i);
            if(th.getTradeRef().equals(t.getTradeRef())) {
                th = t.getTradeHist(i);
                tradeHistory.set(i, th);
                addNew = false;
                break;
            }
        }
        if(addNew) {
            TradeHistStruct th = t.getTradeHist(tradeHistory.size());
            tradeHistory.add(th);
        }

        if (visibleFlag.get()) reloadTrades();
    }

    /*****init and creat View******************************************************************/
    //build dates for date selecting
    private void buildDates(String currentDate)
    {
        // currentDate must start with eight digits in yyyyMMdd order, or parseInt throws. One is
        // subtracted from the month because Calendar months start at zero.
        int yr = Integer.parseInt(currentDate.substring(0,4));
        int mm = Integer.parseInt(currentDate.substring(4,6)) - 1;
        int dd = Integer.parseInt(currentDate.substring(6,8));
        dates = new String[7];
        // getInstance starts from the current time and set changes only the date, so the time of
        // day is carried along. Only the date part is formatted. Calendar.add handles month and
        // year rollover when stepping back each day.
        Calendar c = Calendar.getInstance();
        c.set(yr,mm,dd);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        for (int i = 0; i < 7; ++i)
        {
            Date d = c.getTime();
            String currDate = sdf.format(d);
            dates[i] = currDate;
            c.add(Calendar.DATE, -1);
        }
    }

    /**
     * Init views and set click listeners
     */
    private void initViews(){
        // Runs only after onCreateView has inflated rootView. Without it there are no views to
        // bind.
        if (rootView == null) return;

        View v = rootView.findViewById(R.id.img_select_date);
        AppBridge.setViewSize(v, 20, 20);

        tradeDateText = rootView.findViewById(R.id.sp_trade_date);

        // The session value "tradeDate" must be present as a yyyyMMdd string, or buildDates
        // throws.
        buildDates((String) SessionStore.values.get("tradeDate"));

        dateDialog = new SortSpinnerDialog(dates, true);
        selectedDate = dates[0];
        tradeDateText.setText(selectedDate);
        rootView.findViewById(R.id.date_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateDialog != null) {
                    if (!dateDialog.isShowing()) dateDialog.show();
                }
            }
        });
        dateDialog.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
            @Override
            public void onSelect(int index, String value) {
                // Stores the chosen date and shows it, then calls performRequest.
                selectedDate = dates[index];
                tradeDateText.setText(selectedDate);
                performRequest();
            }
        });

        MyListViewItemNoMove listview = (MyListViewItemNoMove) rootView.findViewById(R.id.listView);
        // The adapter starts with the initial trades list. Later lists reach it only through
        // setData in refreshAdapter.
        adapter = new TradeHistoryAdapter(trades, inflater);
        listview.setAdapter(adapter);
        listview.setOnScrollListener(this);

        emptyText = (TransTextView) rootView.findViewById(R.id.empty_view);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.trade_book_drawer_title), 15);
        AppBridge.setViewSize(rootView.findViewById(R.id.trade_book_drawer_ll), 200, -1);

        ahShareButton = (Button) rootView.findViewById(R.id.filter_ah_share_btn);
        buySellButton = (Button) rootView.findViewById(R.id.filter_buy_sell_btn);
        stockCodeButton = (Button) rootView.findViewById(R.id.filter_stock_code_btn);
        accountButton = (Button) rootView.findViewById(R.id.filter_acc_id_btn);

        AppBridge.setTextSizeScaled(ahShareButton, 15);
        AppBridge.setTextSizeScaled(buySellButton, 15);
        AppBridge.setTextSizeScaled(stockCodeButton, 15);
        AppBridge.setTextSizeScaled(accountButton, 15);

        // Each chip button shows one active filter. Tapping the chip resets that filter to "ALL",
        // hides the chip and reloads the list. The four listeners differ only in which filter and
        // button they touch.
        ahShareButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // reset function
                exchangeFilter = "ALL";
                updateExchangeButton();
                message = "";
                reloadTrades();
            }
        });
        buySellButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // reset function
                sideFilter = "ALL";
                updateSideButton();
                message = "";
                reloadTrades();
            }
        });
        stockCodeButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // reset function
                stockCodeFilter = "ALL";
                updateStockCodeButton();
                message = "";
                reloadTrades();
            }
        });
        accountButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // reset function
                accountFilter = "ALL";
                updateAccountButton();
                message = "";
                reloadTrades();
            }
        });
    }

    /**
     * Build drawer filters
     */
    private void buildDrawerFilters() {
        // Builds the exchange table and the buy/sell table in rows of two cells. Each cell's tag
        // holds its raw filter value. Tapping a cell stores that value as the filter, updates the
        // chip, reloads and closes the drawer.
        final FragmentActivity context = getActivity();
        ArrayList exchangeList = new ArrayList();
        ArrayList buySellList = new ArrayList();
        View sepView = rootView.findViewById(R.id.separator01);

        // With only one configured exchange, exchangeList stays empty, so no exchange cells are
        // built and the separator is hidden.
        if (AppConfig.exchangeList.size() > 1) { // Only set 'A' and 'H' IF we have more than one exchange
            // Works on a clone so the shared AppConfig list keeps its order. ASHG is moved to the
            // front first, then HK, so HK ends first. For example, [X, HK, ASHG] becomes [ASHG, X,
            // HK] and then [HK, ASHG, X].
            exchangeList = (ArrayList) AppConfig.exchangeList.clone();
            if (exchangeList.remove(getActivity().getString(R.string.ExchangeIdList_ASHG))) { // 'A' -> first element
                exchangeList.add(0, getActivity().getString(R.string.ExchangeIdList_ASHG));
            }
            if (exchangeList.remove(getActivity().getString(R.string.ExchangeIdList_HK))){ // 'H' -> always first element
                exchangeList.add(0, getActivity().getString(R.string.ExchangeIdList_HK));
            }
        } else { // only one exchange, hide it
            sepView.setVisibility(View.GONE);
        }

        // These raw values become cell tags. matchesFilters maps BID to order type "B" and ASK to
        // "S".
        buySellList.add("BID");
        buySellList.add("ASK");

        // setup ahShare rows
        TableLayout tLayout = (TableLayout) rootView.findViewById(R.id.trade_book_drawer_exchange_table);
        // i advances only inside the inner loop, once per placed item. When items run out in the
        // second slot, a blank cell fills it and the inner loop stops. For example, three
        // exchanges give the rows [0, 1] and [2, blank], while an even count ends without a blank.
        for (int i = 0; i < exchangeList.size();) {
            TableRow tRow = new TableRow(context);
            TableRow.LayoutParams trlp = new TableRow.LayoutParams();
            trlp.height = TableRow.LayoutParams.WRAP_CONTENT;
            trlp.width = TableRow.LayoutParams.MATCH_PARENT;
            tRow.setLayoutParams(trlp);
            for (int j = 0; j < 2; ++j) {
                if(i == exchangeList.size()){
                    tRow.addView(createCell());
                    break;
                }
                String filter = (String) exchangeList.get(i);
                TextView cell = createCell();
                cell.setTag(filter);
                cell.setText(TradeUtils.getFilterName(filter, getActivity()));
                applyTextSize(cell);
                cell.setTextColor(AppBridge.getAppResources().getColor(R.color.orderdetail_tvbg_white));
                cell.setBackgroundColor(TradeUtils.getExchangeColor(filter, getActivity()));
                tRow.addView(cell);
                cell.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        String select = (String) v.getTag();
                        // Tapping the filter that is already active only closes the drawer and
                        // skips the reload.
                        if (exchangeFilter.equals(select)) {
                            closeParentDrawer(v);
                            return;
                        }
                        exchangeFilter = select;

                        updateExchangeButton();
                        message = "";
                        reloadTrades();
                        closeParentDrawer(v);
                    }
                });
                ++i;
            }
            tLayout.addView(tRow);
        }

        // setup Buy Sell rows
        tLayout = (TableLayout) rootView.findViewById(R.id.trade_book_drawer_buy_sell_table);
        for (int i = 0; i < buySellList.size();) {
            TableRow tRow = new TableRow(context);
            TableRow.LayoutParams trlp = new TableRow.LayoutParams();
            trlp.height = TableRow.LayoutParams.WRAP_CONTENT;
            trlp.width = TableRow.LayoutParams.MATCH_PARENT;
            tRow.setLayoutParams(trlp);
            // Unlike the exchange table, the buy/sell table has no inner break. Instead the outer
            // loop stops as soon as every item is placed. With the fixed two entries this builds
            // exactly one row.
            for (int j = 0; j < 2; ++j) {
                if (i == buySellList.size()) {
                    tRow.addView(createCell());
                } else {
                    String filter = (String) buySellList.get(i);
                    TextView cell = createCell();
                    cell.setTag(filter);
                    GradientDrawable gd;
                    Resources resources = AppBridge.getAppResources();
                    int bdcolor = resources.getColor(R.color.white);
                    int bgcolor = resources.getColor(R.color.white);
                    if (filter.equals("BID")) {
                        // Only the local text is replaced with the localized label. The tag keeps
                        // the raw "BID" or "ASK" that sideFilter and matchesFilters compare
                        // against.
                        filter = (String) resources.getText(R.string.bid_for_orderbook);
                        bdcolor = resources.getColor(R.color.bid);
                    } else if (filter.equals("ASK")) {
                        filter = (String) resources.getText(R.string.ask_for_orderbook);
                        bdcolor = resources.getColor(R.color.ask);
                    }
                    cell.setText(filter);
                    applyTextSize(cell);
                    // bgcolor is the white text colour, shown on a background filled with the bid
                    // or ask colour.
                    cell.setTextColor(bgcolor);
                    gd = (GradientDrawable) resources.getDrawable(R.drawable.ord_sts_tv);
                    gd.setColor(bdcolor);
                    cell.setBackground(gd);
                    tRow.addView(cell);
                    cell.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            String select = (String) v.getTag();
                            if (sideFilter.equals(select)) {
                                closeParentDrawer(v);
                                return;
                            }
                            sideFilter = select;

                            updateSideButton();
                            message = "";
                            reloadTrades();
                            closeParentDrawer(v);
                        }
                    });
                    ++i;
                }
            }
            tLayout.addView(tRow);
            if(i == buySellList.size()){
                break;
            }
        }
    }

    //Need to be refresh when trade book response or account update
    private void buildAccountFilters() {
        // Clears the table first so it can be rebuilt after each tradeBook response, account
        // change or update. Rows follow the same two-per-row layout as the exchange table, with a
        // blank filler cell when the count is odd.
        FragmentActivity context = getActivity();
        ArrayList list = getClientIds();

        TableLayout tLayout = rootView.findViewById(R.id.trade_book_drawer_acc_table);
        tLayout.removeAllViews();
        for (int i = 0 ; i < list.size();){
            TableRow tRow = new TableRow(context);
            TableRow.LayoutParams trlp = new TableRow.LayoutParams();
            trlp.height = TableRow.LayoutParams.WRAP_CONTENT;
            trlp.width = TableRow.LayoutParams.MATCH_PARENT;
            tRow.setLayoutParams(trlp);

            for(int j = 0 ; j < 2 ; ++j){
                if(i==list.size()){
                    tRow.addView(createCell());
                    break;
                }
                String filter = (String) list.get(i);
                TextView cell = createCell();
                cell.setTag(filter);
                cell.setText(filter);
                applyTextSize(cell);
                cell.setTextColor(AppBridge.getAppResources().getColor(R.color.black));
                GradientDrawable gd = (GradientDrawable) AppBridge.getAppResources().getDrawable(R.drawable.ord_sts_tv);
                gd.setColor(AppBridge.getAppResources().getColor(R.color.white));
                cell.setBackground(gd);
                tRow.addView(cell);
                cell.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        String select = (String) v.getTag();
                        if (accountFilter.equals(select)) {
                            closeParentDrawer(v);
                            return;
                        }
                        accountFilter = select;
                        updateAccountButton();
                        message = "";
                        reloadTrades();
                        closeParentDrawer(v);
                    }
                });
                ++i;
            }
            tLayout.addView(tRow);
            if (i==list.size()){
                break;
            }
        }
    }

    //Need to be refresh when trade book response or account update
    private void buildStockCodeFilters() {
        // Same rebuild and layout as buildAccountFilters, but uses the stock codes from
        // getStockCodes and sets stockCodeFilter.
        FragmentActivity context = getActivity();
        ArrayList list = getStockCodes();

        TableLayout tLayout = rootView.findViewById(R.id.trade_book_drawer_stock_code_table);
        tLayout.removeAllViews();
        for (int i = 0 ; i < list.size();){
            TableRow tRow = new TableRow(context);
            TableRow.LayoutParams trlp = new TableRow.LayoutParams();
            trlp.height = TableRow.LayoutParams.WRAP_CONTENT;
            trlp.width = TableRow.LayoutParams.MATCH_PARENT;
            tRow.setLayoutParams(trlp);

            for(int j = 0 ; j < 2 ; ++j){
                if(i==list.size()){
                    tRow.addView(createCell());
                    break;
                }
                String filter = (String) list.get(i);
                TextView cell = createCell();
                cell.setTag(filter);
                cell.setText(filter);
                applyTextSize(cell);
                cell.setTextColor(AppBridge.getAppResources().getColor(R.color.black));
                GradientDrawable gd = (GradientDrawable) AppBridge.getAppResources().getDrawable(R.drawable.ord_sts_tv);
                gd.setColor(AppBridge.getAppResources().getColor(R.color.white));
                cell.setBackground(gd);
                tRow.addView(cell);
                cell.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        String select = (String) v.getTag();
                        if (stockCodeFilter.equals(select)) {
                            closeParentDrawer(v);
                            return;
                        }
                        stockCodeFilter = select;
                        updateStockCodeButton();
                        message = "";
                        reloadTrades();
                        closeParentDrawer(v);
                    }
                });
                ++i;
            }
            tLayout.addView(tRow);
            if (i==list.size()){
                break;
            }
        }
    }

    /*****Network related******************************************************************/
    //Filter the trade history by account and filters, then refresh the list
    private void reloadTrades(){
        // Clears the old list object, which the adapter may still hold, before a new list replaces
        // it.
        trades.clear();
        String acc;
        // The account comes from the parent fragment's account text. When that is missing it comes
        // from AppConfig.appVersion, and when that is null it is the localized "all accounts"
        // string.
        if(parentFragment != null && parentFragment.getAccountText() != null) {
            acc = parentFragment.getAccountText();
        } else {
            acc = AppConfig.appVersion;
            if(acc == null) {
                acc = AppBridge.getFormattedString(R.string.acc_all);
            }
        }
        trades = filterByAccount(acc);
        if(trades.size() == 0){
            message = AppBridge.getFormattedString(R.string.RTN00004);
        }
        else
            message = "";

        // A non-empty list requests quote data and is sorted, and sortTrades posts 100003. An
        // empty list posts 100003 directly so the empty text is shown.
        if (0 < trades.size()) {
            //Request quote data for the listed stocks, then sort
            sendTradeRequest();
            sortTrades();
        } else {
            mHandler.sendEmptyMessage(100003);
        }
    }

    private void sendTradeRequest() {
        // removeRequest unsubscribes the previous codes and empties codes, fieldList and
        // usFieldList. Without it the field ids added below would pile up on every reload.
        removeRequest();
        codes.clear();
        for(Object obj : trades) {
            TradeHistStruct th = (TradeHistStruct) obj;
            // Trades with an empty stock code are never looked up or subscribed.
            if(th.getStockCode().length() == 0) continue;

            String code = TradeUtils.buildCodeWithExchange(th.getExchangeCode(), th.getStockCode());
            QuoteRecord qr = MainHelper.getChartData(code);

            // When fixSecurityName returns true the code is queued for a quote request. ASHG codes
            // drop their "ASHG." prefix and get a market prefix before queuing. Otherwise the name
            // is copied straight from the cached record. A stock traded several times is queued
            // once per trade.
            if(TradeUtils.fixSecurityName(qr)) {
                // Strip the ASHG prefix from A share codes
                if(th.getExchangeCode().equals("ASHG")) {
                    code = code.replace("ASHG.","");
                    code = TradeUtils.addMarketPrefix(code);
                }
                codes.add(code);
            } else {
                th.setStockName(qr.getName());
            }
        }

        // Field ids are passed to the quote request exactly as listed, one list for most markets
        // and one for US stocks.
        fieldList.add("2");
        fieldList.add("3");
        fieldList.add("4");
        fieldList.add("34");
        fieldList.add("53");
        fieldList.add("52");
        fieldList.add("36");
        fieldList.add("40");

        usFieldList.add("1");
        usFieldList.add("2");
        usFieldList.add("3");
        usFieldList.add("4");
        usFieldList.add("85");

        sendRequestForTrade(codes, fieldList, false, false, usFieldList, false);
    }

    //Apply the text size of cells on tablets
    private void applyTextSize(TextView tv) {
        // Only devices whose isXlarge resource is true get the larger text size. Other devices
        // keep the size the cell already has.
        if (getResources().getBoolean(R.bool.isXlarge)) {
            tv.setTextSize(28);
        }
    }

    /******Update UI************************************************************************/
    private void updateAccountButton() {
        // Recolours the existing background, so the button's background must be a
        // GradientDrawable. An active account filter is shown as the chip text. "ALL" fades the
        // chip out over 100 ms and removes it from layout.
        String select = accountFilter;
        Button cell = accountButton;
        GradientDrawable gd;
        gd = (GradientDrawable) cell.getBackground();
        gd.setColor(AppBridge.getAppResources().getColor(R.color.background_color_order_status_other));
        if (!select.equals("ALL")) {
            cell.setText(select);
            cell.setVisibility(View.VISIBLE);
        } else {
            Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fadeout.setDuration(100);
            cell.startAnimation(fadeout);
            cell.setVisibility(View.GONE);
        }
    }

    /**
     * BID and ASK recolour the chip and set its label. Any other value that is not "ALL" shows the
     * chip with its previous colour and text.
     */
    private void updateSideButton() {
        if (!sideFilter.equals("ALL")) {
            GradientDrawable gd;
            Button cell = buySellButton;
            gd = (GradientDrawable) cell.getBackground();

            if (sideFilter.equals("BID")){
                gd.setColor(AppBridge.getAppResources().getColor(R.color.bid));
                cell.setText(R.string.bid);
            }
            else if (sideFilter.equals("ASK")){
                gd.setColor(AppBridge.getAppResources().getColor(R.color.ask));
                cell.setText(R.string.ask);
            }
            cell.setVisibility(View.VISIBLE);
        } else {
            Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fadeout.setDuration(100);
            buySellButton.startAnimation(fadeout);
            buySellButton.setVisibility(View.GONE);
        }
    }

    /**
     * The chip takes the exchange filter's display name and colour from TradeUtils, the same
     * helpers used by the drawer cells.
     */
    private void updateExchangeButton(){
        GradientDrawable gd;
        Button cell = ahShareButton;
        gd = (GradientDrawable) cell.getBackground();

        if (!exchangeFilter.equals("ALL")) {
            String text = TradeUtils.getFilterName(exchangeFilter, getActivity());

            gd.setColor(TradeUtils.getExchangeColor(exchangeFilter, getActivity()));

            ahShareButton.setText(text);

            ahShareButton.setVisibility(View.VISIBLE);
        } else {
            Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fadeout.setDuration(100);
            ahShareButton.startAnimation(fadeout);
            ahShareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same behaviour as updateAccountButton, applied to the stock code chip.
     */
    private void updateStockCodeButton() {
        GradientDrawable gd;
        Button cell = stockCodeButton;
        gd = (GradientDrawable) cell.getBackground();
        gd.setColor(AppBridge.getAppResources().getColor(R.color.background_color_order_status_other));
        if (!stockCodeFilter.equals("ALL")) {
            cell.setText(stockCodeFilter);
            cell.setVisibility(View.VISIBLE);
        } else {
            Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fadeout.setDuration(100);
            cell.startAnimation(fadeout);
            cell.setVisibility(View.GONE);
        }
    }

    /**
     * A trade must pass all four filters, and any filter set to "ALL" is skipped. For example,
     * with sideFilter "BID", a trade whose order type is "S" is rejected whatever the other
     * filters hold.
     */
    private boolean matchesFilters(TradeHistStruct th){
        if(!th.getStockCode().equals(stockCodeFilter) && !stockCodeFilter.equals("ALL")){
            return false;
        }

        if (!exchangeFilter.equals("ALL")) {
            if(!exchangeFilter.equals(th.getExchangeCode())) {
                return false;
            }
        }

        if(!sideFilter.equals("ALL")){
            if(sideFilter.equals("BID")) {
                if (!th.getOrderType().equals("B"))
                return false;
            }else if(sideFilter.equals("ASK")){
                if (!th.getOrderType().equals("S"))
                    return false;
            }
        }
        if(!accountFilter.equals("ALL")) {
            if (!accountFilter.equals(th.getClientId()))
                return false;
        }
        return true;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone to epoch milliseconds, using a new
     * formatter for each call. A malformed string throws ParseException.
     */
    private Long parseTime(String input) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = format.parse(input);

        return d1.getTime();
    }

    /*****override or comparator class**********************************************************/
    class TradeSortComparator extends BaseComparator implements Comparator {
        int sortField = 0;
        /**
         * This format has no separators, unlike the one in parseTime. The single instance is
         * shared by every compare call of this comparator.
         */
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        public TradeSortComparator(int sortField, String direction) {
            this.sortField = sortField;
            if ("A".equals(direction))
                setDescending(true);
            else
                setDescending(false);
        }

        public int compare(Object obj1, Object obj2) {
            return compareByField((TradeHistStruct) obj1, (TradeHistStruct) obj2);
        }

        public int compareByField(TradeHistStruct o1, TradeHistStruct o2) {
            String o1not = o1.getRefNumber();
            String o2not = o2.getRefNumber();

            // A parse failure falls through to the next case. For example, a bad execution time
            // tries order time next, and if that also fails the trades are compared by price, with
            // an unparsable price treated as 0.0.
            switch (sortField) {
                case 0: // stock code
                    return compareNumericThenStrings(o1.getStockCode(), o2.getStockCode(), o1not, o2not);
                case 10: // reference number
                    return compareNonEmptyStrings(o1.getRefNumber(), o2.getRefNumber());
                case 1: // stock name
                    return compareLocalizedThenSecond(
                            o1.getStockName(),
                            o2.getStockName(),
                            o1not, o2not);
                case 12: // execution time
                    try {
                        return compareLongThenString(
                                parseOrderTime(o1.getExeTime()),
                                parseOrderTime(o2.getExeTime()),
                                o1not, o2not);
                    }  catch (ParseException e)  {
                        e.printStackTrace();
                    }
                    // falls through to the order time comparison
                case 13: // order time
                    try {
                        return compareLongThenString(
                                parseOrderTime(o1.getOrderDatetime()),
                                parseOrderTime(o2.getOrderDatetime()),
                                o1not, o2not);
                    }  catch (ParseException e)  {
                        e.printStackTrace();
                    }
                    // falls through to the price comparison
                case 2: // price
                    return compareDoubleThenString(
                            TradeUtils.parseDoubleOr(o1.getExePrice(), 0.0),
                            TradeUtils.parseDoubleOr(o2.getExePrice(), 0.0),
                            o1not, o2not);
                // An unknown field code compares every pair as equal. Collections.sort is stable,
                // so the list order stays unchanged.
                default:
                    return 0;
            }
        }

        public Long parseOrderTime(String input) throws ParseException {
            Date d;
            d = timeFormat.parse(input);

            return d.getTime();
        }
    }

    /**
     * Comparator applied by refreshAdapter. It orders trades by effective execution time, latest
     * first, because it compares the second trade's time against the first. It also records on
     * each trade which time string should be shown.
     */
    class TradeTimeComparator implements Comparator {
        /**
         * Kept between calls: compareExeTime sets this field to 0 when parsing throws.
         */
        int result = -1;

        public int compareExeTime(TradeHistStruct o1, TradeHistStruct o2) {

            try {
                Long order1Time;
                Long order2Time;
                // Use the execution time when booked in or not a transfer parent, else the exchange fill time
                //Exe time of order 1
                if(o1.getBookInFlag().equals("Y") || o1.getTransferParentFlag().equals("N")){

                    order1Time = TradeHistoryFragment.this.parseTime(o1.getExeTime()) + o1.getExeTimeNanos()/1000000L;
                    o1.setShouldShowExeTime(o1.getExeTime());
                }else{
                    order1Time = TradeHistoryFragment.this.parseTime(o1.getExchFillTime()) + o1.getExchFillTimeNanos()/1000000L;
                    o1.setShouldShowExeTime(o1.getExchFillTime());
                }

                //Exe time of order 2
                if(o2.getBookInFlag().equals("Y") || o2.getTransferParentFlag().equals("N")){
                    order2Time = TradeHistoryFragment.this.parseTime(o2.getExeTime()) + o2.getExeTimeNanos()/1000000L;
                    o2.setShouldShowExeTime(o2.getExeTime());
                }else{
                    order2Time = TradeHistoryFragment.this.parseTime(o2.getExchFillTime()) + o2.getExchFillTimeNanos()/1000000L;
                    o2.setShouldShowExeTime(o2.getExchFillTime());
                }

                // Compares the decimal strings of the two millisecond values. For values with the
                // same number of digits this gives the same order as comparing the numbers.
                result = String.valueOf(order2Time).compareTo(String.valueOf(order1Time));

                // check exe time
                if (result == 0) {
                    if (o1.getBookInFlag().equals("N") && o1.getTransferParentFlag().equals("Y")){
                        order1Time = TradeHistoryFragment.this.parseTime(o1.getExeTime()) + o1.getExeTimeNanos()/1000000L;
                        o1.setShouldShowExeTime(o1.getExeTime());
                    }
                    if (o2.getBookInFlag().equals("N") && o2.getTransferParentFlag().equals("Y")){
                        order2Time = TradeHistoryFragment.this.parseTime(o2.getExeTime()) + o2.getExeTimeNanos()/1000000L;
                        o2.setShouldShowExeTime(o2.getExeTime());
                    }

                    result = String.valueOf(order2Time).compareTo(String.valueOf(order1Time));
                }

            }   catch (ParseException e) {
                // A parse failure makes the pair compare equal, so the stable sort keeps their
                // current order.
                e.printStackTrace();
                result = 0;
            }

            return result;
        }

        public int compare(Object obj1, Object obj2) {

            // sort exe time descending
            return compareExeTime((TradeHistStruct) obj1, (TradeHistStruct) obj2);
        }
    }

    /****main overrided method*****************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for tradeBook messages before the views exist, and inflates without a parent.
        // The parent fragment must be a TradeMainFragment, or the cast throws. The returned view
        // is rootView wrapped by createView and then by createMaskingView.
        super.init();
        TradeConnection.register2("tradeBook", this);
        AppLog.log("TradeConnection", "register MsgType = tradeBook");
        rootView = inflater.inflate(R.layout.com_talrotia_trade_history, null);
        parentFragment = (TradeMainFragment) getParentFragment();
        this.inflater = inflater;
        maskingEnabled = MarketConstants.tradeHistoryEnabled && AccountState.isReady();
        initViews();
        return createMaskingView(createView(rootView));
    }

    @Override
    public void onDestroyView() {
        // Drops quote state and the adapter, so refreshAdapter does nothing until a new view is
        // created. It saves the current sort column and direction into the superclass fields, then
        // stops receiving trade messages.
        super.onDestroyView();
        codes.clear();
        resultMap.clear();
        adapter = null;
        myOrderTabLast = sortFieldCode;
        myOrderSideLast = sortDirection;
        TradeConnection.unregister("tradeBook", this);
        AppLog.log("TradeConnection", "unRegister MsgType = tradeBook");
        TradeConnection.unregister("tradeUpdate", this);
        // Cleared so the next view's exchange and buy/sell tables are built again.
        exchangeTableBuilt = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the loading indicator each time the fragment resumes.
        setLoadingVisibility(false);
    }

    @Override
    protected void handleMsg(Object msg) {
        // Every message is cast to MsgBase. Only the tradeBook and tradeUpdate types are acted on.
        MsgBase newMsg = (MsgBase) msg;
        String msgType = newMsg.getMsgType();

        if (msgType.equals("tradeBook")) {
            onTradeBook((TradeBookResponse) newMsg);
            // One-time build of the exchange and buy/sell drawer lists
            if (!exchangeTableBuilt) {
                // Set before building, so these tables are filled only once per view. Their rows are added
                // without removeAllViews, so building again would duplicate the exchange and
                // buy/sell cells.
                exchangeTableBuilt = true;
                buildDrawerFilters();
            }
            // These two tables clear themselves first, so they are rebuilt on every tradeBook
            // response to match the new history.
            buildStockCodeFilters();
            buildAccountFilters();

        } else if(msgType.equals("tradeUpdate")) {
            applyTradeUpdate((UpdateResponse)newMsg);
            // Updates only mark the stock code and account tables as stale. openDrawer2 rebuilds
            // them when the drawer is next opened.
            stockCodesDirty.set(true);
            accountsDirty.set(true);
        }
    }

    /**
     * selectedPosition is the view id of the chosen column header. -1 means no column is chosen:
     * the filtered order is kept, or reversed when sortOrderType is "A". Each header maps to one
     * TradeSortComparator field code. The method always posts 100003 to refresh the UI.
     */
    public void sortTrades() {
        switch (selectedPosition) {
            case -1:
                if ("A".equals(sortOrderType))
                    Collections.reverse(trades);
                break;
            case R.id.ref_no: // use exe ref no
                TradeSortComparator sortComp = new TradeSortComparator(10, sortDirection);
                Collections.sort(trades, sortComp);
                break;
            case R.id.code:
                Collections.sort(trades, new TradeSortComparator(0, sortDirection));
                break;
            case R.id.name:
                Collections.sort(trades, new TradeSortComparator(1, sortDirection));
                break;
            case R.id.price:
                Collections.sort(trades, new TradeSortComparator(2, sortDirection));
                break;
            case R.id.exe_time:
                Collections.sort(trades, new TradeSortComparator(12, sortDirection));
                break;
            case R.id.order_time:
                Collections.sort(trades, new TradeSortComparator(13, sortDirection));
                break;
            default:
                break;
        }
        mHandler.sendEmptyMessage(100003);
    }

    @Override
    public void _refreshUI(Message msg) {
        // MULTIQUOTE_GLOBAL_DATA carries JSON under the "Json" key. searchSecurities turns it into
        // quote records for refresh. Message 100003 updates the empty text and its visibility,
        // hides the loading indicator, ends a pull-to-refresh in progress and pushes the rows to
        // the adapter.
        switch (msg.what) {
            case MULTIQUOTE_GLOBAL_DATA:
                refresh(TradeUtils.searchSecurities(msg.getData().getString("Json", ""), maskingEnabled));
                break;
            case 100003: // from sortTrades() and reloadTrades()
                emptyText.setText(message);

                emptyText.setVisibility(trades.size() > 0 ? View.GONE : View.VISIBLE);

                setLoadingVisibility(false);
                if(isRefreshing){
                    compeleteRefresh();
                }
                refreshAdapter();
                break;
        }
    }

    protected void refreshAdapter() {
        if (adapter != null) {
            // A non-empty list is re-sorted by effective execution time before it is handed over.
            // Collections.sort is stable, so trades with equal times keep their earlier order.
            if (trades.size() > 0) {
                Collections.sort(trades, new TradeTimeComparator());
            }
            adapter.setData(trades);
        }
    }

    @Override
    public void refresh(ArrayList quoteRecordList) {
        // Only runs while the fragment is attached. Each quote record is matched against every
        // trade by the same exchange-qualified code built for requests. A name is filled in only
        // when the trade has none yet, using QuoteIntegrate to choose among the English and
        // Chinese names. This keeps names already set from the cache or earlier quotes.
        if( isAdded()) {
            super.refresh(quoteRecordList);
            if (quoteRecordList != null && quoteRecordList.size() != 0) {
                if (0 < quoteRecordList.size()) {
                    for (Object obj : quoteRecordList) {
                        QuoteRecord q = (QuoteRecord) obj;
                        for (int i = 0; i < trades.size(); i++) {
                            if (TradeUtils.buildCodeWithExchange(((TradeHistStruct) trades.get(i)).getExchangeCode()
                                    , ((TradeHistStruct) trades.get(i)).getStockCode()).equals(q.getCode())
                                    // check if we already have the name for it
                                    && TextUtils.isEmpty(((TradeHistStruct) trades.get(i)).getStockName())) {
                                ((TradeHistStruct) trades.get(i)).setStockName(
                                        QuoteIntegrate.processCodeName(
                                                q.getNameEn(),
                                                q.getNameZhHk(),
                                                q.getNameZhCn()));
                            }
                        }
                    }
                    refreshAdapter();
                }
            }
        }
    }

    /*****other method*************************************************************************/
    @Override
    public void removeRequest() {
        // Unsubscribes the current codes with fieldList, then empties all three lists so the next
        // sendTradeRequest starts from scratch.
        super.removeRequest();
        removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
        usFieldList.clear();
    }

    @Override
    public void sendRequest() {
        // Only hides the loading indicator. Trade data reaches this fragment through handleMsg.
        setLoadingVisibility(false);
    }

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser){
        // Records the visibility for onTradeBook and applyTradeUpdate, which reload only while
        // visible. Becoming visible reloads at once, so data that arrived while hidden is shown.
        visibleFlag.set(isVisibleToUser);
        if(visibleFlag.get()){
            reloadTrades();
        }
    }

    @Override
    public void updateAccount(String account){
        // Ignored until the superclass reports the layout as initialized. reloadTrades reads the
        // account from the parent fragment, so it runs before accountId changes. accountId then
        // only decides which stock codes and client ids the rebuilt drawer tables offer.
        if(!hadInitializeLayout) return;
        reloadTrades();

        accountId = account;
        if(((DrawerLayout)rootView).isDrawerOpen(Gravity.END)){
            ((DrawerLayout)rootView).closeDrawer(Gravity.END);
        }
        buildStockCodeFilters();
        buildAccountFilters();
    }

    /**
     * getAndSet(false) rebuilds each stale table once, however many updates arrived in between.
     * rootView must be the DrawerLayout, since it is cast to one.
     */
    public void openDrawer2() {
        if(stockCodesDirty.getAndSet(false))
            buildStockCodeFilters();
        if(accountsDirty.getAndSet(false))
            buildAccountFilters();
        ((DrawerLayout)rootView).openDrawer(Gravity.END);
    }

    /**
     * Closes the end drawer when open. Otherwise it opens it through openDrawer2 so stale tables
     * are rebuilt first.
     */
    public void toggleDrawer() {
        if(((DrawerLayout)rootView).isDrawerOpen(Gravity.END)){
            ((DrawerLayout)rootView).closeDrawer(Gravity.END);
        }
        else {
            openDrawer2();
        }
    }
}
