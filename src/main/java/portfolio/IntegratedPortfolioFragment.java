/*
 * Shows two web views in a fragment: a main page filling the root layout and a transactions page
 * inside a bottom sliding panel that a bar and a close button toggle. Both URLs are built from a
 * language code and MainHelper's current tag. When no tag exists, an SSO token is requested first;
 * the callback then loads the pages on the UI thread, or shows an error dialog on failure. Pop-up
 * windows from the main page go to a detached WebView whose link handling either downloads a PDF
 * and offers to open it through a FileProvider URI, or passes other URLs to an external viewer.
 * Download results come back as message codes on a main-looper handler.
 */
package portfolio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.talrotia.android.iq.components.slidinguppanel.SlidingUpPanelLayout;
import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.TradeUtils;

import app.lanlatix.PdfDownloadTask;

import app.ui.AppBridge;

import java.io.File;
import java.util.List;

import app.misc.SsoTokenHelper;

public class IntegratedPortfolioFragment extends BaseFragment implements SsoTokenHelper.SsoCallback {

    private RelativeLayout rootLayout;
    private View loadingLayout;
    private MyWebView webView;
    private MyWebView transactionsWebView;

    private SlidingUpPanelLayout slidingLayout;
    private RelativeLayout holdingBar, holdingContent;
    private ImageView holdingContentClose;

    /**
     * Handles message codes on the main thread: 0 shows a download-failed toast, 1 offers to open
     * the file named in the "filePath" bundle entry, and 2 reports that no reader was found. The
     * handler is passed to PdfDownloadTask and is also used here to send code 2.
     */
    private Handler messageHandler3 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    TradeUtils.showToast(getContext(), R.string.ipo_download_failed);
                    break;
                case 1:
                    final String filePath = msg.getData().getString("filePath");
                    TradeMsgDialog dialog = new TradeMsgDialog(1);
                    dialog.showMsg(AppBridge.getFormattedString(R.string.ipo_download_success) + AppBridge.getFormattedString(R.string.ipo_open_file));
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            try {
                                openPdf(filePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // startActivity throws ActivityNotFoundException when no app
                                // handles the PDF intent, so a failure to open is reported as code
                                // 2.
                                messageHandler3.sendEmptyMessage(2);
                            }
                        }
                    });
                    break;
                case 2:
                    TradeUtils.showToast(getContext(), R.string.no_reader_found);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void _refresh(List list) {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Both controls call the same toggle, so the close button also expands the panel if it is
     * currently collapsed or hidden.
     */
    private void setupClickListeners() {
        holdingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });
        holdingContentClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });
    }

    private void setupWebViews() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap f) {
                super.onPageStarted(view, s, f);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                loadingLayout.setVisibility(View.GONE);
                // downloading pdf
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Any URL containing "pdf" anywhere, not only at the end, takes the
                        // download path.
                        if (url.contains("pdf")) {
                            int start = url.indexOf("OFTP/");
                            int end = url.indexOf("/report.pdf");
                            // Example: ".../OFTP/a/b/c/d/report.pdf" gives "OFTP/a/b/c/d". If
                            // either marker is missing, or the end comes before the start, the
                            // name is "", which splits into one empty part.
                            String name = (start >= 0 && end >= start) ? url.substring(start, end) : "";
                            String[] s = name.split("/");
                            StringBuilder temp = new StringBuilder();
                            // Exactly five segments are needed; the first ("OFTP") is dropped and
                            // the rest are joined, so "OFTP/a/b/c/d" becomes "abcd". Any other
                            // count falls back to "report.pdf", so every such URL reuses whatever
                            // report.pdf is already stored.
                            if (s.length == 5) {
                                for (int i = 0; i < s.length; i++) {
                                    if (i != 0) {
                                        temp.append(s[i]);
                                    }
                                }
                            } else {
                                temp = new StringBuilder("report.pdf");
                            }
                            final String fileDir = TradeUtils.getStorageDir(1, getActivity()) + "/MQ3/pdf/";
                            final String filePath = fileDir + temp;
                            // A file already on disk skips the download and goes straight to the
                            // open-file dialog.
                            if (TradeUtils.fileExists(filePath)) {
                                try {
                                    TradeMsgDialog dialog = new TradeMsgDialog(1);
                                    dialog.showMsg(AppBridge.getFormattedString(R.string.ipo_download_success) + AppBridge.getFormattedString(R.string.ipo_open_file));
                                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                                        @Override
                                        public void doConfirm() {
                                            try {
                                                openPdf(filePath);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                messageHandler3.sendEmptyMessage(2);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    messageHandler3.sendEmptyMessage(2);
                                }
                            } else {
                                // The directory must exist before the task writes filePath; the
                                // task reports its outcome through messageHandler3.
                                TradeUtils.ensureDirectory(fileDir, getActivity());
                                new PdfDownloadTask(getActivity(), url, filePath, messageHandler3, 0).execute();
                            }
                        } else {
                            // Non-PDF links leave the app through an ACTION_VIEW intent for
                            // whichever activity handles the URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        // Returning true stops the detached WebView from loading the URL itself.
                        return true;
                    }
                });

                // The transport must receive the new WebView before sendToTarget completes the
                // window creation that onCreateWindow promised by returning true.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The overlay hides from 80 percent progress on; for example 79 shows it and 80
                // hides it.
                if (newProgress >= 80) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.integrated_portfolio_main_core, container, false);
        bindViews(v);
        setupClickListeners();
        setupWebViews();

        // With no current tag, the URLs cannot be built yet, so loading is deferred until onToken
        // or onInvalid.
        if (!MainHelper.hasCurrentTag()) {
            loadingLayout.setVisibility(View.VISIBLE);
            SsoTokenHelper.requestSsoToken(this);
        } else {
            loadUrls();
        }
        return v;
    }

    private void showPortfolio() {
        loadingLayout.setVisibility(View.GONE);
        loadUrls();
    }

    private void loadUrls() {
        // "sc" maps to zh_CN, "eng" to en, and any other code, including an unknown one, to zh_TW.
        String lang = SettingHelper.getLanTopicCode().equals("sc") ? "zh_CN" : SettingHelper.getLanTopicCode().equals("eng") ? "en" : "zh_TW";
        webView.loadUrl(AppBridge.getFormattedString(R.string.home_integrate_portfolio, lang, MainHelper.getCurrentTag()));
        transactionsWebView.loadUrl(AppBridge.getFormattedString(R.string.home_integrate_portfolio_transactions, lang, MainHelper.getCurrentTag()));
    }

    @Override
    public void onInvalid(String token) {
        loadingLayout.setVisibility(View.GONE);
        // A null or empty argument is replaced by the generic return-code message; otherwise the
        // argument itself is shown as the error text.
        final String errMsg = TextUtils.isEmpty(token) ? AppBridge.getFormattedString(R.string.returncode_n1) : token;
        new TradeMsgDialog(0).showMsg(errMsg);
    }

    @Override
    public void onToken() {
        // showPortfolio touches views, so it is posted to the main activity's UI thread.
        AppBridge.getMainActivity().runOnUiThread(this::showPortfolio);
    }

    private void openPdf(String filePath) {
        loadingLayout.setVisibility(View.GONE);
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces any existing flags, so the read-permission grant must be added
        // afterwards with addFlags.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The authority must match a FileProvider declared for this package; getUriForFile throws
        // IllegalArgumentException for files outside its configured paths.
        Uri uri_path = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri_path, "application/pdf");
        getContext().startActivity(intent);
    }

    private void bindViews(View v) {
        rootLayout = v.findViewById(R.id.root);
        loadingLayout = v.findViewById(R.id.loading_layout);
        // Setting even a null click listener makes the overlay clickable, so touches on it are
        // consumed instead of reaching the web view beneath.
        loadingLayout.setOnClickListener(null);

        slidingLayout = v.findViewById(R.id.sliding_layout);
        holdingBar = v.findViewById(R.id.holding_bar);
        holdingContent = v.findViewById(R.id.holding_content);
        holdingContentClose = v.findViewById(R.id.holding_content_close);
        slidingLayout.setGravity(Gravity.BOTTOM);

        webView = MyWebView.create(getContext());
        RelativeLayout.LayoutParams contentRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(contentRl);
        // Adding at index 0 draws the web view behind the layout's other children, so the loading
        // overlay stays on top.
        rootLayout.addView(webView, 0);

        transactionsWebView = MyWebView.create(getContext());
        RelativeLayout.LayoutParams contentRl2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        transactionsWebView.setLayoutParams(contentRl2);
        // The transactions page sits first inside the panel content, behind the close button and
        // any other children.
        holdingContent.addView(transactionsWebView, 0);
    }

    private void togglePanel() {
        if (slidingLayout != null) {
            // A hidden or collapsed panel expands with its content shown; any other state,
            // including expanded, collapses it.
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingLayout.setContentShouldShow(true);
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }
}
