package app.stockdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.index.IndexFragment;
import app.res.IdRes;
import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;

/**
 * The A-share menu (92): the China (SH/SZ) index list under the tab strip.
 */
public class BaseTabFragment extends TabbedQuoteFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.a_share_tab, null);
        super.addAd(view);
        initViews();
        reloadTabs(0);
        return view;
    }

    /** The index list writes its header into the shared views, so they are found here. */
    @Override
    protected void initViews() {
        super.initViews();
        filterSpinner = (CustomSpinner) view.findViewById(IdRes.filter_spinner);
        searchIcon = (ImageView) view.findViewById(IdRes.search_icon);
        searchIcon.setOnClickListener(tabClickListener);
        sortBarLeft = (LinearLayout) view.findViewById(IdRes.sort_bar_left);
        headerTextA = (TransTextView) view.findViewById(IdRes.header_text_a);
        headerTextB = (TransTextView) view.findViewById(IdRes.header_text_b);
    }

    @Override
    protected void createTabs(int position) {
        tabTitles = null;
        tabEnabled = null;
        childFragments.add(IndexFragment.newInstance("ChinaIndex"));
    }
}
