package market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.index.HotSectorListFragment;
import app.index.IndexFragment;
import app.index.SectorRefreshFragment;
import app.res.ArrayRes;
import app.res.IdRes;
import app.res.ResIds;

import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;

/**
 * The market page (menu 80): local, China and global indexes, hot sectors and the sector list,
 * one tab each.
 */
public class MarketFragment extends TabbedQuoteFragment {

    @Override
    protected void createTabs(int position) {
        tabTitles = AppSession.appResources.getStringArray(ArrayRes.market_tabs);
        childFragments.add(IndexFragment.newInstance("LocalIndex"));
        childFragments.add(IndexFragment.newInstance("ChinaIndex"));
        childFragments.add(IndexFragment.newInstance("GlobalIndex"));
        childFragments.add(new HotSectorListFragment());
        childFragments.add(new SectorRefreshFragment());
    }

    @Override
    protected void initViews() {
        super.initViews();
        // IndexFragment and the sector lists write the market state and sort into the shared header.
        filterSpinner = (CustomSpinner) view.findViewById(IdRes.filter_spinner);
        searchIcon = (ImageView) view.findViewById(IdRes.search_icon);
        sortBarLeft = (LinearLayout) view.findViewById(IdRes.sort_bar_left);
        headerTextA = (TransTextView) view.findViewById(IdRes.header_text_a);
        headerTextB = (TransTextView) view.findViewById(IdRes.header_text_b);
        // A pending marketIndex picks the tab in reloadTabs; otherwise the menu's child index does.
        boolean byChild = AppSession.marketIndex == -1;
        reloadTabs(0);
        if (byChild) showTab(currentChildIndex);
    }

    /** A menu child of the page already shown turns to its tab; showTab ignores one past the tabs. */
    @Override
    public void changeMenu(int index) {
        super.changeMenu(index);
        showTab(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResIds.us_market_tab, null);
        super.addAd(view);
        initViews();
        return view;
    }
}
