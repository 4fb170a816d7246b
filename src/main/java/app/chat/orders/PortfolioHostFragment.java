package app.chat.orders;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import app.portfolio3.TradeConnection;

import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.library.external.BaseFragment;

import quote.QuoteItem;

import java.util.List;

/**
 * The chat room's order panel: a pager of four pages about the selected trading account (stock
 * on hand, order overview, order detail, portfolio). Trade messages for the panel arrive through
 * addMsg (TradeConnection) and are handed to the pages. MainActivity shows it in the chat area.
 */
public class PortfolioHostFragment extends BaseFragment {

    /** Page index of the portfolio page. */
    public static final int PAGE_PORTFOLIO = 3;

    private static final String ARG_CHAT_KEY = "chatKey";

    /** The pager that shows the pages. */
    public UpperPanelViewPager upperPanel;

    private String chatKey;
    private StockOnHandFragment stockOnHandPage;
    private OrderOverviewFragment overviewPage;
    private OrderDetailFragment detailPage;
    private UpperPanelPortfolioFragment portfolioPage;

    public static PortfolioHostFragment newInstance(Activity activity, String chatKey) {
        PortfolioHostFragment fragment = new PortfolioHostFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHAT_KEY, chatKey);
        fragment.setArguments(args);
        fragment.chatKey = chatKey;
        return fragment;
    }

    public void setChatKey(String chatKey) {
        this.chatKey = chatKey;
    }

    public String getChatKey() {
        if (chatKey == null && getArguments() != null) {
            chatKey = getArguments().getString(ARG_CHAT_KEY);
        }
        return chatKey;
    }

    /**
     * The trading account the pages show: the chat key, which MainActivity.showChatRoom sets to the
     * account chosen for trading (AppConfig.appVersion) or else the login id.
     */
    public String getSelectedClientId() {
        String key = getChatKey();
        return key == null ? "" : key;
    }

    /**
     * An order's copy text, forwarded from its tag's clipboard button (OrderDetailFragment.forwardMessage).
     * The chat composer is not in this app's code, so the text goes on the clipboard as plain text to be
     * pasted into the chat; the account the pages show is unchanged.
     */
    public void setClientId(String text) {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("order", text));
    }

    /** True once the trade connection is up and an account is chosen. */
    public boolean isReady() {
        return TradeConnection.isConnected() && getSelectedClientId().length() > 0;
    }

    /** True while the panel is on screen. */
    public boolean isPageSelected() {
        return isVisible() && upperPanel != null && upperPanel.getVisibility() == View.VISIBLE;
    }

    /** True while the panel shows its portfolio page. */
    public boolean isShowingPortfolio() {
        return isPageSelected() && upperPanel.getCurrentItem() == PAGE_PORTFOLIO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        // Pages kept from an earlier view are dropped; fresh ones are made below for the new pager.
        FragmentManager children = getChildFragmentManager();
        FragmentTransaction stale = children.beginTransaction();
        for (Fragment page : children.getFragments()) {
            if (page instanceof StockOnHandFragment || page instanceof OrderOverviewFragment
                    || page instanceof OrderDetailFragment || page instanceof UpperPanelPortfolioFragment) {
                stale.remove(page);
            }
        }
        stale.commitNow();
        upperPanel = new UpperPanelViewPager(getContext());
        upperPanel.setId(View.generateViewId());
        root.addView(upperPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        stockOnHandPage = StockOnHandFragment.newInstance(upperPanel, this);
        overviewPage = OrderOverviewFragment.newInstance(upperPanel, this);
        detailPage = OrderDetailFragment.newInstance(upperPanel, this);
        portfolioPage = UpperPanelPortfolioFragment.newInstance(upperPanel, this);
        // The pager shows the four pages (child fragments, all kept alive); each page also tells the pager
        // its view for the pager's height, and is told by setUserVisibleHint when it is the one shown.
        final Fragment[] pages = {stockOnHandPage, overviewPage, detailPage, portfolioPage};
        upperPanel.setOffscreenPageLimit(pages.length - 1);
        upperPanel.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }
        });
        return root;
    }

    /** Asks the trade server for the accounts, orders and positions again. */
    public void refreshOrders() {
        if (TradeConnection.isConnected()) {
            TradeConnection.sendInitialRequests();
        }
    }

    /** A trade message for the panel (TradeConnection): each page takes it in turn. */
    public void addMsg(Object msg) {
        if (stockOnHandPage != null) stockOnHandPage.addMsg(msg);
        if (overviewPage != null) overviewPage.addMsg(msg);
        if (detailPage != null) detailPage.addMsg(msg);
        if (portfolioPage != null) portfolioPage.addMsg(msg);
    }

    @Override
    public void _refresh(List<QuoteItem> list) {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /** Shares a picture of the stock list through the apps that take images. */
    public void shareStockImage(Bitmap image) {
        if (image == null || getActivity() == null) {
            return;
        }
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), image, "stocks", null);
        if (path == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        startActivity(Intent.createChooser(share, null));
    }
}
