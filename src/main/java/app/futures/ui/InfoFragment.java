package app.futures.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

import model2.ItemContainer;
import model2.NamedStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The futures menu (60): the futures list and the 15-minute interval table as two tabs under a
 * strip. Index 0 is the list, index 1 the interval table.
 */
public class InfoFragment extends BaseFragment {
    protected ViewPager viewPager;
    protected TabPagerStrip tabStrip;
    protected List fragments;

    /** The list tab: here the pull-based list; MarketFragment gives the push-based one. */
    protected RefreshContentFragment createListTab() {
        return new ListTab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResIds.turnover_main, null);
        tabStrip = (TabPagerStrip) view.findViewById(IdRes.tab_pager_strip);
        viewPager = (ViewPager) view.findViewById(IdRes.view_pager);
        refresh = view.findViewById(IdRes.refresh_button);
        search = view.findViewById(IdRes.search_button);
        refresh.setOnClickListener(v -> refresh());
        search.setOnClickListener(v -> showPopupBar(true));
        super.addAd(view);

        fragments = new ArrayList();
        fragments.add(createListTab());
        fragments.add(new FuturesIntervalFragment());
        viewPager.setAdapter(new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                changeMenu(index);
            }
        });
        tabStrip.setTitles(viewPager, new String[]{AppStateHelper.getString(StringRes.futuresTitle),
                AppStateHelper.getString(StringRes.interval_15min)});
        // Menu items past the two tabs (HSI Options, Futures Premium) have no page here: the list shows.
        if (currentChildIndex >= fragments.size()) currentChildIndex = 0;
        childFM = (RefreshContentFragment) fragments.get(currentChildIndex);
        tabStrip.setCurrentItem(currentChildIndex);
        return view;
    }

    @Override
    public void changeMenu(int position) {
        if (position >= fragments.size()) return;
        super.changeMenu(position);
        childFM = (RefreshContentFragment) fragments.get(position);
        tabStrip.setCurrentItem(position);
    }

    @Override
    public void _refresh(List list) {
        if (childFM != null) childFM._refresh(list);
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Fills the rows: the day contracts ("HSI.2612") on the left, the night ones ("HS1.2612") on the
     * right, the symbol before each contract month as HomeFragment2 joins them.
     */
    static void fillRows(List leftCodes, List rightCodes, java.util.Map itemMap, List codes) {
        if (!leftCodes.isEmpty()) return;
        List left = (List) IntervalDataCache.getContractMap().get("HSI");
        List right = (List) IntervalDataCache.getContractMap().get("HS1");
        if (left != null) for (Object month : left) leftCodes.add("HSI." + month);
        if (right != null) for (Object month : right) rightCodes.add("HS1." + month);
        for (Object c : leftCodes) itemMap.put(c, new FuturesQuote(true, (String) c));
        for (Object c : rightCodes) itemMap.put(c, new FuturesQuote(false, (String) c));
        codes.addAll(leftCodes);
        codes.addAll(rightCodes);
    }

    /**
     * Asks the quote snapshot (quote_request_url) of the codes; the quotes, one container of records as
     * pushes come, go to the list's handler as REFRESH_DATA.
     */
    static void requestSnapshot(final android.os.Handler handler, String codes) {
        RequestCommand.requestWithDefaultError(new RefreshContentFragment.CodeListResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCodes(String[] header) {
            }

            @Override
            public void onResult(ItemContainer result) {
                handler.obtainMessage(RefreshContentFragment.REFRESH_DATA, java.util.Collections.singletonList(result)).sendToTarget();
            }
        }, AppStateHelper.getString(StringRes.quote_request_url), codes, null);
    }

    /** The pull-based futures list (HTTP quote_request_url?code=HSI). */
    public static class ListTab extends QuoteListFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.futures_list, null);
            initViews();
            // As the push-based list does: the rows show once their codes are merged in.
            adapter.setLoaded(true);
            return createView(rootView);
        }

        @Override
        public void onDataPrepared() {
            fillRows(leftCodes, rightCodes, itemMap, codes);
        }

        /** The rows' quotes: a snapshot of the list's contracts, merged as the abstract list merges quotes. */
        @Override
        public void onDataLoaded() {
            IntervalDataCache.infoReady = true;
            requestSnapshot(mHandler, TextUtils.join(",", codes));
        }

        @Override
        public void handleQuoteStruct(NamedStore data, HashMap uiFunction) {
        }

        @Override
        public void handleUI(HashMap uiFunction) {
        }
    }
}
