/*
 * Shows a personal report or risk page in a WebView and lets pop-up windows from that page save
 * and open PDFs. onCreateView builds the views and, when the user is not logged in, shows the
 * loading view and requests an SSO token; onToken, or a logged-in start, then loads the URL chosen
 * from the current child index and language. Each pop-up window gets its own WebView, whose link
 * handler does one of three things: for a PDF already stored, it opens the file after a confirm
 * dialog; for a new PDF, it downloads the file with PdfDownloadTask; for any other link, it sends
 * a view intent. The download task is handed messageHandler2, whose codes drive the toasts and the
 * open dialog.
 */
package person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import app.lanlatix.PdfDownloadTask;
import app.misc.SsoTokenHelper;
import app.trade.TradeUtils;
import app.ui.AppBridge;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import java.io.File;
import java.util.List;

public class PersonReportFragment extends BaseFragment implements SsoTokenHelper.SsoCallback {
    private RelativeLayout rootLayout;
    private MyWebView webView;
    private View loadingView;
    /**
     * Last URL chosen by loadReportUrl; empty when the child index is neither 1 nor 2.
     */
    private String reportUrl;

    // 0: download failed, 1: download finished, 2: no PDF reader available
    private Handler messageHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    TradeUtils.showToast(getContext(), R.string.ipo_download_failed);
                    break;
                case 1:
                    // The path comes from the message's data bundle under "filePath"; if opening
                    // it fails on confirm, code 2 is posted so the no-reader toast shows.
                    final String filePath = msg.getData().getString("filePath");
                    final TradeMsgDialog dialog2 = new TradeMsgDialog(1);
                    dialog2.showMsg(AppBridge.getFormattedString(R.string.ipo_download_success) + AppBridge.getFormattedString(R.string.ipo_open_file));
                    dialog2.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            try {
                                openPdf(filePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                messageHandler2.sendEmptyMessage(2);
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
    public void _refresh(List stocks) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.person_main, container, false);
        bindViews(v);
        setupWebView();
        // Without a login the page cannot load yet; the loading view stays up until onToken or
        // onInvalid hides it.
        if (!MainHelper.isLoggedIn()) {
            loadingView.setVisibility(View.VISIBLE);
            SsoTokenHelper.requestSsoToken(this);
        } else {
            loadReportUrl();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is removed from the layout it was added to in bindViews, then destroyed.
        rootLayout.removeView(webView);
        webView.destroy();
    }

    /**
     * Lets the base class handle the switch first, then reloads the URL for the current child
     * index.
     */
    @Override
    public void changeMenu(int childIndex) {
        super.changeMenu(childIndex);
        loadReportUrl();
    }

    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        // Setup WebChromeClient for progress tracking and new windows
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                loadingView.setVisibility(View.GONE);
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Any URL containing "pdf" anywhere counts as a PDF link, not only URLs
                        // ending in .pdf.
                        if (url.contains("pdf")) {
                            // the file name is built from the path segments after "OFTP/"
                            int start = url.indexOf("OFTP/");
                            int end = url.indexOf("/report.pdf");
                            // Example: ".../OFTP/a/b/c/d/report.pdf" gives path "OFTP/a/b/c/d",
                            // five parts, and the file name "abcd". Any other part count falls
                            // back to "report.pdf", including a missing marker, where the empty
                            // path splits into one part.
                            String path = (start >= 0 && end > start) ? url.substring(start, end) : "";
                            String[] parts = path.split("/");
                            StringBuilder fileName = new StringBuilder();
                            if (parts.length == 5) {
                                for (int i = 0; i < parts.length; i++) {
                                    if (i != 0) {
                                        fileName.append(parts[i]);
                                    }
                                }
                            } else {
                                fileName = new StringBuilder("report.pdf");
                            }
                            String dir = TradeUtils.getStorageDir(1, getActivity()) + "/MQ3/pdf/";
                            final String filePath = dir + fileName;

                            // An existing file skips the download and goes straight to the open
                            // dialog; an error while building that dialog posts code 2.
                            if (TradeUtils.fileExists(filePath)) {
                                try {
                                    final TradeMsgDialog dialog2 = new TradeMsgDialog(1);
                                    dialog2.showMsg(AppBridge.getFormattedString(R.string.ipo_download_success) + AppBridge.getFormattedString(R.string.ipo_open_file));
                                    dialog2.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                                        @Override
                                        public void doConfirm() {
                                            try {
                                                openPdf(filePath);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                messageHandler2.sendEmptyMessage(2);
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    messageHandler2.sendEmptyMessage(2);
                                }
                            } else {
                                // The directory is made before the task writes to filePath;
                                // messageHandler2 is given to the task, and its case 1 reads the
                                // path back from the message data.
                                TradeUtils.ensureDirectory(dir, getActivity());
                                new PdfDownloadTask(getActivity(), url, filePath, messageHandler2, 0).execute();
                            }
                        } else {
                            // Non-PDF links open in whatever app handles a VIEW intent for that
                            // URL.
                            Intent myIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(myIntent);
                        }
                        // Returning true stops the pop-up WebView from loading the URL itself.
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 80 percent the loading view shows, and from 80 up it hides, so it
                // reappears each time a new load starts.
                if (newProgress >= 80) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The WebView is created in code and inserted at index 0, so it is drawn beneath the loading
     * view. Setting a null click listener still makes the loading view clickable, so it catches
     * taps meant for the page while it is visible.
     */
    private void bindViews(View v) {
        rootLayout = v.findViewById(R.id.root);
        loadingView = v.findViewById(R.id.loading_layout);
        loadingView.setOnClickListener(null);
        webView = MyWebView.create(getContext());
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(rl);
        rootLayout.addView(webView, 0);
    }

    /**
     * Hides the loading view and shows token as the message, or the fixed returncode_n1 string
     * when token is empty.
     */
    @Override
    public void onInvalid(String token) {
        loadingView.setVisibility(View.GONE);
        TradeMsgDialog msgDialog = new TradeMsgDialog(0);
        msgDialog.showMsg(TextUtils.isEmpty(token) ? AppBridge.getFormattedString(R.string.returncode_n1) : token);
    }

    @Override
    public void onToken() {
        // Posts showReport to the main activity's UI thread, since that method changes views.
        AppBridge.getMainActivity().runOnUiThread(() -> showReport());
    }

    private void showReport() {
        loadingView.setVisibility(View.GONE);
        loadReportUrl();
    }

    /**
     * Maps the language setting to a locale tag: "sc" becomes zh_CN, "eng" becomes en, and
     * anything else becomes zh_TW. That tag and the session id then fill person_report for child
     * index 1 or person_risk for index 2. Any other index sets an empty URL and loads nothing, so
     * the current page stays.
     */
    private void loadReportUrl() {
        String lang;
        if (SettingHelper.getLanTopicCode().equals("sc")) {
            lang = "zh_CN";
        } else if (SettingHelper.getLanTopicCode().equals("eng")) {
            lang = "en";
        } else {
            lang = "zh_TW";
        }
        switch (getCurrentChildIndex()) {
            case 1:
                reportUrl = AppBridge.getFormattedString(R.string.person_report, lang, MainHelper.getSessionId());
                break;
            case 2:
                reportUrl = AppBridge.getFormattedString(R.string.person_risk, lang, MainHelper.getSessionId());
                break;
            default:
                reportUrl = "";
                break;
        }

        if (!reportUrl.equals("")) {
            webView.loadUrl(reportUrl);
        }
    }

    /**
     * Wraps the file in a content URI from the package's ".fileprovider" authority and grants read
     * permission so an outside PDF viewer can read it. If no viewer exists, startActivity throws;
     * both callers catch this and post code 2.
     */
    private void openPdf(String filePath) {
        loadingView.setVisibility(View.GONE);
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri path;
        path = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(path, "application/pdf");
        getContext().startActivity(intent);
    }
}
