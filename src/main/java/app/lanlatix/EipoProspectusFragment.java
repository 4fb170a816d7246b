/*
 * Shows a prospectus web page in a WebView, taking the address from the "eipo_prospectus_url"
 * argument. onCreateView enables JavaScript, zoom and overview layout, sets the screen title and
 * starts loading. ProspectusWebViewClient keeps followed links inside the WebView and toggles the
 * progress bar as each page starts and finishes. Back returns to TradeMainFragment's main content
 * and consumes the event.
 */
package app.lanlatix;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import app.trade.TradeMainFragment;
import com.ettrade.ssplus.android.ffgwm.R;

import app.ui.AppBridge;

/**
 * EIPO 招股書 webView
 */
public class EipoProspectusFragment extends RefreshContentFragment {
    View rootView;
    WebView webView;
    ProgressBar progressBar;

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public boolean onBackPressed() {
        TradeMainFragment.instance.showMainContent();
        return true;
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflaterparam, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflaterparam.inflate(R.layout.eipo_prospectus, null);
        webView = (WebView) rootView.findViewById(R.id.webview_eipo_prospectus);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);

        //缩放功能
        webView.getSettings().setSupportZoom(true);

        // A wide viewport together with overview mode fits a page wider than the screen to the
        // screen width on first load.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setBuiltInZoomControls(true);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        webView.setWebViewClient(new ProspectusWebViewClient());
        MainHelper.setScreenTitle(AppBridge.getFormattedString(R.string.eiposubscription_button_prospectus));

        // The caller must set arguments carrying this key. Without arguments, getArguments returns
        // null and this line throws.
        String url1 = this.getArguments().getString("eipo_prospectus_url");
        webView.loadUrl(url1);
        webView.requestFocus();

        return rootView;
    }

    public class ProspectusWebViewClient extends WebViewClient {

        /**
         * Loading the link in the same view and returning true keeps navigation inside this
         * WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * The progress bar follows every page load, including pages reached through links.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

    }


}
