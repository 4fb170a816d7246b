/*
 * Shows company-information web pages for the current quote code, with a dropdown to pick the
 * page. newInstance stores the mode flag, onCreate reads it into simpleMode, and onCreateView then
 * calls setupViews, so onCreate must run first. setupViews builds two parallel arrays, one of page
 * URLs and one of tracking codes, from either a six-entry simple set or an eight-entry full set,
 * and chooses selectedIndex, which may come from the static pendingTab. Picking a dropdown item
 * stores its index, logs the matching code and calls performRequest. sendRequest then loads the
 * URL for that index with the current code appended.
 */
package app.quote;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.res.ArrayRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.Arrays;
import java.util.List;

public class CompInfoFragment extends RefreshContentFragment {
    /**
     * Read from the "type" argument in onCreate. It chooses the six-entry or the eight-entry set,
     * and when true it skips the login check in sendRequest.
     */
    private boolean simpleMode;
    private MyWebView webView;
    /**
     * Parallel to tabCodes: entry i of both arrays belongs to dropdown item i, and selectedIndex
     * indexes all three.
     */
    private String[] urls;
    private String[] tabCodes;
    /**
     * Starts at 0 and lives on the fragment, so setupViews restores it when the view is rebuilt.
     */
    private int selectedIndex;
    /**
     * Replaced with QuoteFragment2.currentCode on each load and appended right after the page URL.
     */
    private String extraParams = "";
    /**
     * Static, so it can be set before this fragment exists. -1 means no request; setupViews
     * consumes any other value once.
     */
    public static int pendingTab = -1;

    private void setupViews(View view) {
        this.webView = (MyWebView) view.findViewById(IdRes.webView);
        this.webView.setScrollBarStyle(0);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String url) {
                // Hides the loading indicator once a page has finished loading.
                setLoadingVisibility(false);
            }

            @Override
            public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
                super.onPageStarted(webview, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // Every link is loaded in this same web view, and returning true marks the
                // navigation as handled here.
                wv.loadUrl(url);
                return true;
            }
        });
        // The notice is hidden in compact mode and in simple mode.
        view.findViewById(IdRes.compInfoNotice).setVisibility((AppStateHelper.isCompactMode() || simpleMode) ? View.GONE : View.VISIBLE);
        // The number of labels sizes both arrays, so the simple resource needs at least 6 items
        // and the full one at least 8, or the fixed-index stores below throw
        // ArrayIndexOutOfBoundsException.
        List<String> names;
        if (simpleMode) {
            names = Arrays.asList(AppStateHelper.appResources.getStringArray(ArrayRes.compInfoSimpleTabs));
            urls = new String[names.size()];
            urls[0] = AppStateHelper.getString(StringRes.simpleCompProfileUrl);
            urls[1] = AppStateHelper.getString(StringRes.simpleDividendUrl);
            urls[2] = AppStateHelper.getString(StringRes.simpleProfitLossUrl);
            urls[3] = AppStateHelper.getString(StringRes.simpleFinPositionUrl);
            urls[4] = AppStateHelper.getString(StringRes.simpleCashFlowUrl);
            urls[5] = AppStateHelper.getString(StringRes.simpleFinRatioUrl);
            tabCodes = new String[names.size()];
            tabCodes[0] = "Quote_compInfo_compro";
            tabCodes[1] = "Quote_compInfo_dividend";
            tabCodes[2] = "Quote_compInfo_profitloss";
            tabCodes[3] = "Quote_compInfo_finpo";
            tabCodes[4] = "Quote_compInfo_cashflow";
            tabCodes[5] = "Quote_compInfo_finratio";
        } else {
            names = Arrays.asList(AppStateHelper.appResources.getStringArray(ArrayRes.compInfoTabs));
            urls = new String[names.size()];
            urls[0] = AppStateHelper.getString(StringRes.compProfileUrl);
            urls[1] = AppStateHelper.getString(StringRes.busReviewUrl);
            urls[2] = AppStateHelper.getString(StringRes.finRatioUrl);
            urls[3] = AppStateHelper.getString(StringRes.profitLossUrl);
            urls[4] = AppStateHelper.getString(StringRes.finPositionUrl);
            urls[5] = AppStateHelper.getString(StringRes.dividendUrl);
            urls[6] = AppStateHelper.getString(StringRes.shortSellUrl);
            urls[7] = AppStateHelper.getString(StringRes.profitEstimateUrl);
            tabCodes = new String[names.size()];
            tabCodes[0] = "Quote_compInfo_compro";
            tabCodes[1] = "Quote_compInfo_busreview";
            tabCodes[2] = "Quote_compInfo_finratio";
            tabCodes[3] = "Quote_compInfo_profitloss";
            tabCodes[4] = "Quote_compInfo_finpo";
            tabCodes[5] = "Quote_compInfo_dividend";
            tabCodes[6] = "Quote_compInfo_shortsell";
            tabCodes[7] = "Quote_compInfo_profitest";
        }
        CustomSpinner spinner = (CustomSpinner) view.findViewById(IdRes.headerTitle);
        // The popup list is as wide as the screen.
        spinner.setPopupWidth(AppStateHelper.screenWidth);
        spinner.setAdapter(new CustomSpinner.StringListAdapter(names));
        if (pendingTab != -1) {
            // Pending tab 0 selects the dividend entry: index 1 in the simple set and index 5 in
            // the full set. Any other pending value selects index 6, the short-sell entry of the
            // full set. The simple set has no such entry and keeps its current selection.
            this.selectedIndex = pendingTab == 0 ? (simpleMode ? 1 : 5) : (simpleMode ? this.selectedIndex : 6);
            // Resetting here means the request is honoured only by the first view built after it
            // was set.
            pendingTab = -1;
        }
        spinner.setSelection(this.selectedIndex);
        spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // The index is saved before tracking and reloading, because both read
                // selectedIndex.
                selectedIndex = position;
                AppStateHelper.trackPage(tabCodes[selectedIndex]);
                performRequest();
            }
        });
    }

    /**
     * The flag goes under "type", which onCreate reads back; true chooses the simple page set.
     */
    public static final CompInfoFragment newInstance(boolean used) {
        CompInfoFragment fragment = new CompInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("type", used);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing to do here; the web view client handles updates, and the page itself is refreshed by
     * sendRequest.
     */
    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        // With no arguments, simpleMode stays false and the full set is used.
        if (args != null) {
            this.simpleMode = args.getBoolean("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(ResIds.compInfoLayout, null);
        // Relies on simpleMode, which onCreate has already set, to size and fill the arrays.
        setupViews(view);
        return createView(view);
    }

    @Override
    public void sendRequest() {
        // In full mode, when login is required and no account id exists, nothing loads and only
        // the indicator is hidden. Simple mode always loads.
        if (!simpleMode && AccountState.isLoginRequired() && TextUtils.isEmpty(AppStateHelper.getAccountId())) {
            setLoadingVisibility(false);
        } else {
            // Read now on the caller's thread; the posted runnable uses the field as it stands
            // when it runs.
            extraParams = QuoteFragment2.currentCode;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the load when selectedIndex is past the end, for example index 6 or 7
                    // against the six simple URLs. The final URL is urls[i], then the code, then
                    // "&style=big".
                    if (urls.length > selectedIndex)
                        webView.loadUrl(urls[selectedIndex] + extraParams + "&style=big");
                }
            });
        }
    }
}
