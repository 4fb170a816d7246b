/*
 * Shows fund pages in a web view built in code and placed in the root layout. On creation it loads
 * the page for the current child menu at once when a current tag exists; otherwise it shows the
 * overlay and requests an SSO token, after which onToken loads the page or onInvalid shows an
 * error. Page URLs combine a string resource, a language code and the current tag, with menu
 * positions turned into page indexes by mapMenuIndex. Links with the etw:mobileFund scheme are
 * caught to go back or to fetch a PDF, which is cached on storage, reported through the
 * main-thread handler and opened in an outside viewer.
 */
package app.fund;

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
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.utilities.MenuStruct;
import com.ettrade.ssplus.android.ffgwm.R;

import app.misc.SsoTokenHelper;
import app.lanlatix.PdfDownloadTask;
import app.trade.TradeUtils;
import app.ui.AppBridge;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

/**
 * Hosts the fund pages in a web view. Pages load at once when a current tag exists; otherwise they
 * load only after the SSO request answers through onToken.
 */
public class FundTradeFragment extends BaseFragment implements SsoTokenHelper.SsoCallback {
    private RelativeLayout rootLayout;
    private MyWebView webView;
    private String url;
    /**
     * Overlay shown while the SSO request, page progress or a PDF download is pending; every
     * handler message hides it again.
     */
    private View loadingView;

    // ===================== 初始化 =====================
    private void initWebView() {
        // Page start and finish only defer to the default client; URL interception is the only
        // added behavior.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // Example: "etw:mobileFund//viewPDF?params=dir/a.pdf" gives params
                // "viewPDF?params=dir/a.pdf", then "params=dir/a.pdf", and the link "dir/a.pdf" is
                // the text between the first and second '='. A goBack request switches the main
                // menu to id 130 instead.
                if (url.startsWith("etw:mobileFund")) {
                    String params = url.substring(url.indexOf("//") + 2);
                    if (params.contains("goBack")) {
                        ModuleManager.changeMainMenu(130);
                        return true;
                    } else if (params.contains("viewPDF")) {
                        params = params.substring(params.indexOf("params="));
                        String link = params.split("=")[1];
                        openPdf(link);
                        return true;
                    }
                }
                // Returning false lets the web view load every other URL itself, including
                // etw:mobileFund ones that match neither action.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress below 80 keeps the overlay up; from 80 on it is hidden, before the page
                // has fully finished.
                if (newProgress < 80) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The cached file is named after the link's last path segment, so "dir/a.pdf" is stored as
     * a.pdf in the storage dir's MQ3/pdf folder, and two links ending in the same name share one
     * file.
     */
    private void openPdf(String link) {
        loadingView.setVisibility(View.VISIBLE);
        String subPath = link.substring(link.lastIndexOf('/') + 1);
        String dirPath = TradeUtils.getStorageDir(1, getActivity()) + "/MQ3/pdf/";
        String filePath = dirPath + subPath;

        // If the file is missing, the folder is made and a background task downloads it and
        // reports to handler; if it exists, the overlay is hidden and the user is offered to open
        // it right away.
        if (!TradeUtils.fileExists(filePath)) {
            // store the file in folder
            TradeUtils.ensureDirectory(dirPath, getActivity());
            new PdfDownloadTask(getActivity(), link, filePath, handler, 0).execute();
        } else {
            loadingView.setVisibility(View.GONE);
            try {
                TradeMsgDialog messageDialog = new TradeMsgDialog(1);
                messageDialog.showMsg(AppBridge.getFormattedString(R.string.ipo_download_success)
                        + AppBridge.getFormattedString(R.string.ipo_open_file));
                messageDialog.setConfirmListener(() -> {
                    openPdfFileSafely(filePath);
                });
            } catch (Exception e) {
                e.printStackTrace();
                // 其他异常，发送消息给 Handler 统一处理
                handler.sendEmptyMessage(2);
            }
        }
    }


    /**
     * Bound to the main looper, so handleMessage touches views on the UI thread whichever thread
     * sends. Codes: 0 shows the download-failed toast, 1 asks to open the file named by the
     * "filePath" bundle entry, 2 shows the no-reader toast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        private void openDownloadedPdf(String filePath) {
            try {
                openPdfWithViewer(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Hidden before the switch, so any message, even an unknown code, ends the loading
            // state.
            loadingView.setVisibility(View.GONE);
            switch (msg.what) {
                case 0: // 下载失败
                    TradeUtils.showToast(getContext(), R.string.ipo_download_failed);
                    break;
                case 1:// 下载成功，询问是否打开文件
                    String filePath = msg.getData().getString("filePath");
                    TradeMsgDialog messageDialog = new TradeMsgDialog(1);
                    messageDialog.showMsg(AppBridge.getFormattedString(R.string.ipo_download_success)
                            + AppBridge.getFormattedString(R.string.ipo_open_file));
                    messageDialog.setConfirmListener(() -> {
                        openDownloadedPdf(filePath);
                    });
                    break;
                case 2:
                    TradeUtils.showToast(getContext(), R.string.no_reader_found);
                    break;
            }
        }
    };

    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.root);
        loadingView = view.findViewById(R.id.loading_layout);
        // Setting a click listener, even null, makes the overlay clickable, so it swallows taps
        // while shown.
        loadingView.setOnClickListener(null);
        webView = MyWebView.create(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // Index 0 puts the web view behind root's other children, which draw above it.
        rootLayout.addView(webView, 0);
    }

    private void openPdfFileSafely(String filePath) {
        try {
            openPdfWithViewer(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
    }

    private void refreshAfterLoad() {
        loadingView.setVisibility(View.GONE);
        loadCurrentPage();
    }

    private void loadCurrentPage() {
        // The current child menu position, turned into a page index.
        int index = mapMenuIndex(getCurrentChildIndex());
        // The search page (index 1) loads only while MainHelper.getCFlag() is true; every other
        // index loads at once.
        if (index == 1) {
            if (MainHelper.getCFlag()) {
                loadUrlForIndex(index);
            }
        } else {
            loadUrlForIndex(index);
        }
    }

    private void loadUrlForIndex(int index) {
        String lan = "";
        // Language code for the URL: "sc" gives zh_CN, "eng" gives en, anything else gives zh_TW.
        if (SettingHelper.getLanTopicCode().equals("sc")) {
            lan = "zh_CN";
        } else if (SettingHelper.getLanTopicCode().equals("eng")) {
            lan = "en";
        } else {
            lan = "zh_TW";
        }

        switch (index) {
            case 0:
                url = AppBridge.getFormattedString(R.string.fund_main, lan, MainHelper.getCurrentTag());
                break;
            case 1: // 查询基金
                url = AppBridge.getFormattedString(R.string.fund_search, lan, MainHelper.getCurrentTag());
                break;
            case 2: // 买卖基金
                url = AppBridge.getFormattedString(R.string.fund_trade, lan, MainHelper.getCurrentTag());
                break;
            case 3:
                url = AppBridge.getFormattedString(R.string.fund_book, lan, MainHelper.getCurrentTag());
                break;
            case 5: // 我的基金
                url = AppBridge.getFormattedString(R.string.fund_my, lan, MainHelper.getCurrentTag());
                break;
            // Index 4 and any other unlisted index leave url empty, so the check below skips
            // loading and the current page stays.
            default:
                url = "";
                break;
        }

        if (!url.equals("")) {
            webView.loadUrl(url);
        }
    }

    private void openPdfWithViewer(String filePath) {
        // getUriForFile needs a provider registered under the package name plus ".fileprovider"
        // covering this path, or it throws; startActivity throws when no app handles PDFs. Callers
        // turn either failure into message 2.
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces all flags, so the read grant has to be added after it, as below.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //get URI and MIME type of selected Pdf file
        Uri pdfURI = FileProvider.getUriForFile(AppBridge.getMainActivity(), AppBridge.getMainActivity().getPackageName() + ".fileprovider", file);
        // Lets the viewer read the content URI without storage permission of its own.
        intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(pdfURI, "application/pdf");

        AppBridge.getMainActivity().startActivity(intent);

    }

    // ===================== 生命周期 & 请求 =====================

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fund_trade_main, container, false);
        bindViews(view);
        initWebView();

        // Without a current tag the page URL cannot be built, so loading waits for the SSO answer
        // through onToken or onInvalid.
        if (!MainHelper.hasCurrentTag()) {
            // 显示 loading，请求 SSO
            loadingView.setVisibility(View.VISIBLE);
            SsoTokenHelper.requestSsoToken(this);
        } else {
            // 直接加载页面
            loadCurrentPage();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached from the layout before destroy so the destroyed view is not left in the
        // hierarchy.
        rootLayout.removeView(webView);
        webView.destroy();
    }

    @Override
    public void _refreshUI(android.os.Message msg) {
        // 可按需实现
    }

    @Override
    public void changeMenu(int index) {
        super.changeMenu(index);
        // Unlike loadCurrentPage, this path loads the search page without checking
        // MainHelper.getCFlag().
        loadUrlForIndex(mapMenuIndex(index));
    }

    @Override
    public void _refresh(List tempData) {
        // 可按需实现
    }

    /**
     * 关闭 loading 并弹出提示；msg 为空时显示默认提示
     */
    @Override
    public void onInvalid(@Nullable String msg) {
        loadingView.setVisibility(View.GONE);

        // 弹提示框（TradeMsgDialog）
        TradeMsgDialog errorMsgDialog = new TradeMsgDialog(0);
        // A null or empty msg falls back to the returncode_n1 string.
        errorMsgDialog.showMsg(TextUtils.isEmpty(msg)
                ? AppBridge.getFormattedString(R.string.returncode_n1)
                : msg);
    }

    @Override
    public void onToken() {
        // runOnUiThread runs at once on the main thread or posts to it otherwise, so the view work
        // in refreshAfterLoad always happens there.
        AppBridge.getMainActivity().runOnUiThread(
                this::refreshAfterLoad
        );
    }

    /**
     * Turns a child position of menu 140 into a page index for loadUrlForIndex via that child's
     * string resource. Example: children [fund_dashboard, my_fund] map position 1 to 5 and
     * position 0 to 0. A missing map, entry or child list, a position out of range, an unlisted
     * resource or any exception returns the input unchanged.
     */
    public int mapMenuIndex(int inputIndex) {
        try {
            TreeMap<Integer, MenuStruct> map = MenuIconManager.getTotalMenuMap();
            if (map == null) return inputIndex;

            MenuStruct topStruct = map.get(140);
            if (topStruct == null) return inputIndex;

            int[] childsRes = topStruct.getChildsRes();
            if (childsRes == null || childsRes.length == 0) return inputIndex;

            if (inputIndex < 0 || inputIndex >= childsRes.length) return inputIndex;

            int resId = childsRes[inputIndex];

            switch (resId) {
                case R.string.menu_nav_fund_search:
                    return 1;
                case R.string.menu_nav_fund_trade:
                    return 2;
                case R.string.menu_nav_fund_book:
                    return 3;
                case R.string.menu_nav_fund_news:
                    return 4;
                case R.string.menu_nav_my_fund:
                    return 5;
                case R.string.menu_nav_fund_dashboard:
                    return 0;
                default:
                    return inputIndex;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return inputIndex;
        }
    }
}
