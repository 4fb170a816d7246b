/*
 * Hosts a web page in a WebView, loading a URL built from AppConfig and handing it language,
 * client id, session, base URL and pending client data through a JSBridge registered under the
 * name "AndroidFund". onCreateView creates the WebView, sets up its clients, then prepareContent
 * fills the bridge and loads the page, and only after that is ready set to true. The chrome client
 * answers the page's prompt() calls with bridge data, pushes client info once per load, and drives
 * a loading overlay from progress. A file upload runs from the page's chooser request through a
 * camera permission check to a system chooser started with request code 321, and onActivityResult
 * returns the picked or captured URI to the stored ValueCallback, or on API 19 sends base64
 * content into the page instead. Account changes arriving through visibility or updateAccount
 * reload homeUrl.
 */
package com.talrotia.android.iq.hybrid.FundIO;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.android.iq.nstd.msg.Client;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.ettrade.ssplus.android.ffgwm.R;
import com.google.gson.Gson;

import app.account.AppConfig;
import app.account.Callback;
import app.account.PermissionHelper;

import app.login.BitmapUtils;
import app.login.DeviceCheck;
import app.login.DeviceUtils;
import app.login.FilePathUtils;
import app.login.SessionStore;

import app.portfolio3.TradeStorage;

import app.trade.MarketConstants;
import app.trade.TradeMainFragment;
import app.trade.TradeUtils;

import app.ui.AppBridge;
import app.ui.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FundInOutFragment extends RefreshContentFragment implements Callback {
    
    /**
     * Created in onCreateView and added at index 0, the bottom of rootLayout's drawing order.
     */
    public MyWebView webView;
    /**
     * Both "" and "---" mean no account: pushClientsAndLoad then loads about:blank, and
     * refreshWebView and performRequest skip loading. Otherwise it takes its value from
     * AppConfig.appVersion.
     */
    String accountId = "";
    private RelativeLayout rootLayout;
    /**
     * Overlay shown while progress is below 80 or when a /dlPaySlip resource loads. It is hidden
     * at 80 and above, when a new window opens, when a PDF is opened, and when the fragment is
     * hidden after setup.
     */
    private View loadingLayout;
    /**
     * Computed once when the fragment is built, so later changes to AppConfig do not reach this
     * URL. The "[DOMAIN]" placeholder is filled from AppConfig.domain in both branches;
     * only the template differs, chosen by whether orderList holds "10007".
     */
    public String homeUrl = (AppConfig.orderList.contains("10007")) ? AppConfig.acctransV2Url
            .replace("[DOMAIN]", AppConfig.domain) : AppConfig.acctransUrl
            .replace("[DOMAIN]", AppConfig.domain);
    /**
     * Built in onCreateView before setupWebView registers it. It holds the values the page reads:
     * language, client id(s), client info, base URL and session id.
     */
    public JSBridge jsBridge;
    /**
     * Set in setupWebView and compared with KITKAT to pick the base64 upload route and the legacy
     * gallery route.
     */
    public int apiVersion;
    /**
     * Makes sure createJsonFromMobile is injected only once per load. It is cleared whenever
     * progress is at or below 25.
     */
    public boolean clientInfoSent = false;
    /**
     * Becomes true only when prepareContent finishes, and goes back to false in destroyWebView.
     * setUserVisibleHint checks it before touching loadingLayout, which is still null before
     * onCreateView.
     */
    boolean ready = false;
    /**
     * Mirrors the last setUserVisibleHint value. It decides whether onCreateView activates the
     * WebView and whether generic alerts are shown.
     */
    public boolean visible = false;
    /**
     * Set when homeUrl itself starts loading and cleared at progress 100. While it is true,
     * performRequest does not reload.
     */
    boolean loadingPage = false;
    /**
     * Raw list of Client objects taken from TradeStorage.getPendingMsgs and serialized for the
     * bridge.
     */
    private List clients;
    private String sessionId;
    /**
     * Only one of the two callbacks is expected to be pending at a time; onActivityResult checks
     * filePathCallback first, and each one is answered once and then set to null.
     */
    private ValueCallback uploadCallback;           // API 21 以下使用
    private ValueCallback filePathCallback;         // API 21 以上使用
    /**
     * Holds "file:" plus an absolute path, and is set only on the pre-Q camera route. After a
     * capture it is preferred over photoUri.
     */
    private String photoPath;                       // 拍照路徑
    /**
     * Reset to null at the start of each launchFileChooser. On Q and above it is a MediaStore row;
     * below Q it is a FileProvider URI for a temporary file.
     */
    private Uri photoUri = null;                    // 拍照 photoUri
    /**
     * Appended to the directory returned by TradeUtils.getStorageDir(1, ...) to build the folder
     * for camera files.
     */
    private String imageDirectory = "/MQ3/image";   // 拍照圖片路徑

    /**
     * Must run after jsBridge exists and before any load, so the page finds the AndroidFund object
     * and its callbacks are routed to the clients below.
     */
    private void setupWebView() {
        apiVersion = MyWebView.getCurrentApiVersion();
        /*** 註冊JS提供給WEB端 ***/
        webView.addJavascriptInterface(jsBridge, "AndroidFund");
        /*** 設定 Android 呼叫 JS 會用到的 method, 包含開檔的 method 也在這裡設定. ***/
        webView.setWebChromeClient(new FundChromeClient());
        /*** 加入我們對 url 的處裡, 還有 SSL error 的處理 ***/
        webView.setWebViewClient(new FundWebViewClient());
        // Records the raw Y of each press in webView.lastTouchY. It returns false so the WebView
        // still receives the touch for scrolling and clicks.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    webView.lastTouchY = (int) event.getRawY();
                }
                return false;
            }
        });
    }

    /**
     * Clears ready so setUserVisibleHint stops touching the overlay, removes every child of
     * rootLayout (webView included), and then hands the teardown to MyWebView.
     */
    public void destroyWebView(WebView wb, boolean isClear) {
        AppLog.debug("FundInOrOut", "FundInOutFM destroyWebView");
        ready = false;
        rootLayout.removeAllViews();
        webView.destroyWebView(wb, isClear);
    }

    /**
     * Joins client ids with commas and client JSON into an array. For example, two clients with
     * ids A and B give "A,B" and "[{..},{..}]", and an empty list gives "" and "[]". The break at
     * the last index keeps a trailing comma out.
     */
    private void pushClientsAndLoad() {
        // The list is fetched again unless it already exists and is empty.
        if (clients == null || clients.size() >= 1) {
            clients = TradeStorage.getPendingMsgs();
        }
        StringBuilder cIds = new StringBuilder();
        StringBuilder cInfo = new StringBuilder();
        for (int i = 0; i < clients.size(); i++) {
            Gson gson = new Gson();
            Client client = (Client) clients.get(i);
            String cId = client.getClientId();
            String cInfoJson = gson.toJson(client);
            cIds.append(cId);
            cInfo.append(cInfoJson);
            if (i == clients.size() - 1)
                break;
            cIds.append(",");
            cInfo.append(",");
        }
        jsBridge.setClientIds(cIds.toString());
        jsBridge.setClientInfo("[" + cInfo + "]");
        // With no account a blank page is loaded instead of homeUrl, but the bridge has still been
        // filled.
        if (accountId.equals("---") || accountId.equals("")) {
            webView.loadUrl("about:blank");
        } else {
            webView.loadUrl(homeUrl);
        }
        webView.requestFocus();
    }

    /**
     * Language maps "tc" to "zh-TW", "sc" to "zh-CN" and anything else to "en". The client id
     * falls back to the session's "clientName" only when accountId is ""; "---" is passed through
     * as it is.
     */
    private void setBridgeProperties() {
        jsBridge.setLanguage(SettingHelper.getLanTopicCode().equals("tc") ? "zh-TW" : SettingHelper.getLanTopicCode().equals("sc") ? "zh-CN" : "en");
        String clientId = accountId.equals("") ? (String) SessionStore.values.get("clientName") : accountId;
        jsBridge.setClientId(clientId);
        jsBridge.setBaseURL("https://" + MarketConstants.baseUrlTemplate.
                replace("[DOMAIN]", AppConfig.domain));
        jsBridge.setSessionId(sessionId);
    }

    /**
     * Adopts AppConfig.appVersion as the account only when the parent is a FundIOFragment, there
     * is no account yet and appVersion is non-empty. The bridge is filled before the load so the
     * page's first prompts get current values.
     */
    private void prepareContent() {
        if (getParentFragment() instanceof FundIOFragment && (accountId.equals("---") ||
                accountId.isEmpty()) && !TextUtils.isEmpty(AppConfig.appVersion))
            accountId = AppConfig.appVersion;
        setBridgeProperties();
        pushClientsAndLoad();
        ready = true;
    }

    // ***----- override field -----*** //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the returned root is what the framework attaches.
        View content = inflater.inflate(R.layout.hybrid_main, null);
        rootLayout = content.findViewById(R.id.root);
        loadingLayout = content.findViewById(R.id.loading_layout);
        // Setting a click listener, even a null one, marks the view clickable, so the overlay
        // swallows taps meant for the page beneath it.
        loadingLayout.setOnClickListener(null);
        webView = MyWebView.create(getContext());
        webView.setListener(this);
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(vp);
        rootLayout.addView(webView, 0);
        // Read before prepareContent, which passes it to the bridge.
        sessionId = (String) SessionStore.values.get("sessionId");
        // setUserVisibleHint may have run before the view existed, so the stored flag is applied
        // here.
        if (visible) {
            webView.activate();
        }
        jsBridge = new JSBridge(this);
        setupWebView();
        prepareContent();
        return content;
    }

    /**
     * Stops at the first denied permission. If the system will no longer ask, it offers a dialog
     * that leads to this app's settings page. In every denied case the pending filePathCallback is
     * answered with null so the page's chooser is released. If nothing is denied, including an
     * empty result array, the chooser opens.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                granted = false;
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    // 第一次跳出只取得權限的, 第二次選NOT ASK AGAIN, 就不會在幫我跳出詢問視窗了,所以這裡要提供設定的對話框.
                    PermissionHelper.showPermissionDialog(getActivity(), permissions[i] + getString(R.string.permission_msg),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this package's details page in system settings. The
                                    // result comes back with requestCodeLocation, which
                                    // onActivityResult ignores because it handles only 321.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, PermissionHelper.requestCodeLocation);
                                }
                            }, null);
                }
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                break;
            }
        }
        if (granted) {
            launchFileChooser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseWebView();
    }

    /**
     * Following methods are overridden from {@link RefreshContentFragment}
     */

    @Override
    public void sendRequest() {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * When the fragment is shown, it reloads if AppConfig.appVersion no longer matches accountId;
     * refreshWebView returns early if the view is not built yet. When hidden, the ready check
     * keeps it away from loadingLayout before onCreateView has set it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        if (isVisibleToUser) {
            // refresh page when account just simply change
            if (!accountId.equals(AppConfig.appVersion)) {
                accountId = AppConfig.appVersion;
                refreshWebView();
            }
        } else {
            if (ready && loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ignored while accountId is "", so the first account comes from prepareContent or
     * setUserVisibleHint. For example, accountId "A" and appVersion "B" set accountId to "B" and
     * reload homeUrl.
     */
    @Override
    public void updateAccount(String appVersion) {
        // refresh page when account just simply change
        if (!accountId.equals(appVersion) && !accountId.equals("")) {
            accountId = appVersion;
            refreshWebView();
        }
    }

    /**
     * The null guard is needed because setUserVisibleHint can call this before onCreateView. The
     * new id goes to the bridge before homeUrl is loaded, so the reloaded page reads it.
     */
    public void refreshWebView() {
        if (webView == null) {
            return;
        }
        if (!accountId.equals("---") && !accountId.equals("")) {
            AppLog.debug("FundInOrOut", "UpdateWeb");

            webView.pauseWebView();

            jsBridge.setClientId(accountId);

            webView.resumeWebView();
            webView.loadUrl(homeUrl);
        }
    }

    /**
     * Acts only when the inherited isClickRefresh flag is set. While homeUrl is still loading, the
     * flag is left set so a later call can retry. With no account, the flag is cleared without a
     * load.
     */
    @Override
    public void performRequest() {
        if (!isClickRefresh)
            return;
        if (webView != null && !loadingPage) {
            if (!accountId.equals("---") && !accountId.equals("")) {
                webView.loadUrl(homeUrl);
            }
            isClickRefresh = false;
        }
    }

    // ***----- override field end -----*** //

    // ***----- override method -----*** //
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("FundInOrOut", "openFileChooser - onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);
        // 321 is the request code launchFileChooser uses; other codes are ignored.
        if (requestCode == 321) {
            // 4.4 做法與其他 android api 不同
            if (isKitKat() && resultCode != Activity.RESULT_CANCELED) {
                Uri url = (data != null && data.getData() != null) ? data.getData() : photoUri;
                String fileType = DeviceCheck.getFileType(getContext(), url);
                String sImage = DeviceCheck.readBase64(getContext(), url);
                String fileName = DeviceCheck.getFileName(getContext(), url);
                AppLog.debug("FundInOrOut", "fileType : " + fileType + " fileName : " + fileName);
                webView.loadUrl("javascript:readBase64ToFileFromMobile('" + sImage + "'" + ",'" + escapeJs(fileType) + "'" + ",'" + escapeJs(fileName) + "')");
                return;
            }

            // Nothing to deliver if both callbacks were already answered.
            if (uploadCallback == null && filePathCallback == null) {
                return;
            }

            if (filePathCallback != null) {
                // On cancel or failure, the unused camera row is removed before the page is told
                // no file was picked.
                if (resultCode != Activity.RESULT_OK) {
                    discardUnusedPhotoUri(data);
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                } else {
                    // A camera capture returns no data URI, so the file written to the prepared
                    // target is sent: photoPath on the pre-Q route, otherwise photoUri.
                    if (data == null || data.getData() == null) {
                        // 就是拍照的部分. 裡面有兩個做法. 1. 指定旁邊的圖片儲存路徑. 這樣data會去取那個圖片路徑(new 新的uri). 2. 指定在裡面儲存的data路徑,這裡uri 會直接用.

                        Uri[] pathUris = null;
                        if (photoPath != null) {
                            pathUris = new Uri[]{Uri.parse(photoPath)};
                        } else if (photoUri != null) {
                            pathUris = new Uri[]{photoUri};
                        }

                        filePathCallback.onReceiveValue(pathUris);
                        filePathCallback = null;
                    } else {
                        // A file was picked, so the camera row is dropped unless it is the same
                        // URI that came back.
                        discardUnusedPhotoUri(data);
                        handleFilePickerResult(requestCode, resultCode, data);
                    }
                }
            } else if (uploadCallback != null) {
                // Legacy single-URI callback; a cancel or missing intent delivers null.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    String path = FilePathUtils.getPath(getContext(), result);
                    // A URI that cannot be resolved to a file path is reported as no file.
                    if (TextUtils.isEmpty(path)) {
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                        return;
                    }
                    // 低於 KITKAT 且是照片時, 先把圖片存入相簿再取得其路徑.
                    if (apiVersion < Build.VERSION_CODES.KITKAT && DeviceCheck.isImage(path)) {
                        Bitmap resizedBitmap = BitmapUtils.loadBitmap(path);
                        String imgPath = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), resizedBitmap, null, null);
                        Uri imageUri = Uri.parse(imgPath);
                        result = Uri.parse(FilePathUtils.getPath(getContext(), imageUri));
                    } else {
                        result = Uri.parse(path);
                    }
                }
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // Removes the media row made for the camera when no photo was written to it.
    private void discardUnusedPhotoUri(Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && photoUri != null
                && (data == null || !photoUri.equals(data.getData()))) {
            getContext().getContentResolver().delete(photoUri, null, null);
            photoUri = null;
        }
    }


    /**
     * Tears the WebView down with isClear false when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("FundInOrOut", "FundInOutFM onDestroy");
        destroyWebView(webView, false);
    }

    /**
     * True only on API 19 exactly, not on later versions.
     */
    public boolean isKitKat() {
        return apiVersion == Build.VERSION_CODES.KITKAT;
    }

    /**
     * Always offers ACTION_GET_CONTENT for any openable type. A camera intent is added as an
     * initial choice only when a camera app resolves and a target URI was made. The result returns
     * to onActivityResult under 321.
     */
    public void launchFileChooser() {
        // 用來判斷是不是要使用新的開檔程序. 然後有照相的filter.
        boolean useNewMethod = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        Intent imageIntent = null, takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = null;
        if (takePictureIntent.resolveActivity(AppBridge.getMainActivity().getPackageManager()) != null) {
            File photoFile = null;
            // Q and above use a MediaStore row. Older versions use a temporary file exposed
            // through FileProvider with the authority package name + ".fileprovider".
            if (useNewMethod) {
                photoUri = createImageUri();
            } else {
                // 建立相機暫存檔案
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", photoPath);
                } catch (Exception ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    photoPath = "file:" + photoFile.getAbsolutePath();
                    photoUri = FileProvider.getUriForFile(AppBridge.getMainActivity(),
                            getContext().getPackageName() + ".fileprovider", photoFile);
                }
            }
        }
        if (photoUri != null) {
            imageIntent = takePictureIntent;
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The write grant lets the camera app store the photo at photoUri.
            imageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        String fileTypes = "*/*";
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(fileTypes);
        // An empty array leaves only the content picker when no camera target exists.
        Intent[] intentArraL = imageIntent != null ? new Intent[]{imageIntent} : new Intent[0];
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER)
                .putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                .putExtra(Intent.EXTRA_TITLE, AppBridge.getFormattedString(R.string.chooser_file_title))
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArraL);
        startActivityForResult(chooserIntent, 321);
    }

    /**
     * Does nothing when DeviceUtils.canOpenFileChooser is false. Without the camera permission it
     * requests it, and onRequestPermissionsResult launches the chooser once it is granted.
     */
    public void checkStoragePermissionAndChoose() {
        if (DeviceUtils.canOpenFileChooser()) {
            if (PermissionHelper.isPermissionGranted(getActivity(), PermissionHelper.cameraPermission))
                launchFileChooser();
            else {
                // 不重複請求已授權資訊
                requestPermissions(new String[]{PermissionHelper.cameraPermission}, PermissionHelper.requestCodeLocation);
            }
        }
    }

    /**
     * Builds only the path, without creating the file. Names are like JPEG_<date>_<time>.jpg to
     * the second, so two captures in the same second share a name. Missing folders are created
     * first.
     */
    private File createImageFile() {
        String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = new File(TradeUtils.getStorageDir(1, getActivity()) + imageDirectory);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return new File(storageDir, timeStamp + ".jpg");
    }

    /**
     * Inserts an empty image row into external storage when it is mounted, otherwise into internal
     * storage, and returns the new row's URI for the camera to write into.
     */
    private Uri createImageUri() {
        // 如果外部存储可用generate相册URI
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return getContext().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {//沒有插入SD卡
            return getContext().getContentResolver().insert(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * A ClipData set gives one URI per item, but a non-null data string then replaces them; for
     * example, a clip of 3 plus a data string yields a single URI. When the request code is 321
     * and a callback is pending, it is answered even with null and then cleared.
     */
    private void handleFilePickerResult(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        if (requestCode == 321 && filePathCallback != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String chooserResultUri = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int y = 0; y < clipData.getItemCount(); y++) {
                        ClipData.Item item = clipData.getItemAt(y);
                        results[y] = item.getUri();
                    }
                }
                if (chooserResultUri != null) {
                    results = new Uri[]{Uri.parse(chooserResultUri)};
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    // ***----- override method end -----*** //

    private void openPdf(String filePath) {
        // hide loading layout
        loadingLayout.setVisibility(View.GONE);
        // The viewer gets a FileProvider content URI with a read grant rather than a raw file
        // path. If no PDF viewer exists, the exception reaches the handler's catch.
        File pdfFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri uri = FileProvider.getUriForFile(
                getContext(), getContext().getPackageName() + ".fileprovider", pdfFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/pdf");
        getContext().startActivity(intent);
    }

    /**
     * A handler created with no Looper binds to the thread that builds the fragment. Only what ==
     * 0 is handled, with the path under "filePath" in the message data. Any failure shows the
     * no_reader_found toast.
     */
    public Handler openPdfHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    try {
                        String filePath = msg.getData().getString("filePath");
                        openPdf(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.debug("FundInOrOut", "no file Reader");
                        TradeUtils.showToast(getContext(), R.string.no_reader_found);
                    }
                }
            }
        }
    };

    public Handler getOpenPdfHandler() {
        return openPdfHandler;
    }

    /**
     * Routes page alerts, prompts, new windows, progress and file chooser requests back into the
     * fragment's state.
     */
    private class FundChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AppLog.debug("FundInOrOut", "onJsAlert url :" + url);
            AppLog.debug("FundInOrOut", "onJsAlert message :" + message);
            // message 等於 returncode_n3 就 return.
            if (message.equals(AppBridge.getFormattedString(R.string.returncode_n3))) {
                result.confirm();
                return true;
            }
            if (message.equals(getResources().getString(R.string.fundinout_msg))) {
                new TradeMsgDialog(Gravity.NO_GRAVITY).showMsg(AppBridge.getFormattedString(R.string.fundinout_msg));
                result.confirm();
                return true;
            }
            if (visible) {
                TradeMsgDialog td = new TradeMsgDialog(Gravity.NO_GRAVITY);
                td.setTitle(AppBridge.getFormattedString(R.string.login_error_title));
                td.showMsg(message);
            }
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (message.equals(jsBridge.keywords_Data)) {
                result.confirm(jsBridge.getInitData());
                AppLog.debug("FundInOrOut", "initData");
            }
            else if (message.equals(jsBridge.keywords_clientInfo)) {
                result.confirm(jsBridge.getClientInfo());
                AppLog.debug("FundInOrOut", "initClientInfo");
            } else {
                result.cancel();
            }
            return true;
        }


        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            AppLog.debug("FundInOrOut", "onCreateWindow");
            loadingLayout.setVisibility(View.GONE);
            FundInDetailFragment infof = new FundInDetailFragment();
            infof.setPendingMessage(resultMsg);
            TradeMainFragment.instance.showDetailFragment(infof);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            AppLog.verbose("FundInOrOut", "WebViewChromeClient onProgressChanged = " + progress);
            if (progress >= 80) {
                loadingLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.VISIBLE);

            }
            // 進度小於等於 25 時重置; 超過 25 後每次載入只送一次 client 資料.
            if (progress <= 25) {
                clientInfoSent = false;
            } else if (!clientInfoSent) {
                view.loadUrl(jsBridge.createJsonFromMobile());
                clientInfoSent = true;
            }
            if (progress == 100) {
                loadingPage = false;
            }
            super.onProgressChanged(view, progress);
        }

        // For Lollipop 5.0+ Devices
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackAPI21, FileChooserParams fileChooserParams) {
            AppLog.debug("FundInOrOut", "AOS >= 5.0 onShowFileChooser");
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = filePathCallbackAPI21;
            checkStoragePermissionAndChoose();
            return true;
        }

        //Android < 3.0
        public void openFileChooser(ValueCallback<Uri> filePathCallbackAPI8) {
            AppLog.debug("FundInOrOut", "AOS < 3.0 openFileChooser");
            uploadCallback = filePathCallbackAPI8;
            launchFileChooser();
        }

        //Android 3.0 - 4.0
        public void openFileChooser(ValueCallback<Uri> filePathCallbackAPI15, String acceptType) {
            AppLog.debug("FundInOrOut", "AOS 3.0 - 4.0 openFileChooser");
            uploadCallback = filePathCallbackAPI15;
            launchFileChooser();

        }

        //Android 4.1 - 4.3
        public void openFileChooser(ValueCallback<Uri> filePathCallbackAPI16, String acceptType, String capture) {
            AppLog.debug("FundInOrOut", "AOS 4.1 - 4.3 openFileChooser");
            uploadCallback = filePathCallbackAPI16;
            launchFileChooser();
        }


    }

    private class FundWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.verbose("FundInOrOut", "shouldOverride___UrlLoading Url = " + url);
            if (url.contains("mobile://refresh")) {
                view.loadUrl(homeUrl);
                return true;
            } else if (url.contains("/i/declaration")) {
                // 重新load declaration 頁面
                view.loadUrl(homeUrl);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (url.equals(homeUrl)) {
                loadingPage = true;
            }
            AppLog.verbose("FundInOrOut", "onPageStarted Url = " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.onPageLoaded();
            AppLog.verbose("FundInOrOut", "onPageFinished process Url = " + url);
            view.loadUrl(jsBridge.createClientInfoFromMobile());
            if (isKitKat()) {
                //僅在kitkat版本才使用
                if (url.contains("/fundwithdrawal")) {
                    // base 64 轉檔方式
                    view.loadUrl(jsBridge.createUploadFileMethodForKitkat());
                }
            }
            AppLog.verbose("FundInOrOut", "onPageFinished");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            AppLog.verbose("FundInOrOut", "shouldInterceptRequest process Url = " + request.getUrl().toString());
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            AppLog.verbose("FundInOrOut", "onLoadResource process Url = " + url);
            // 進入看 pdf 的按鈕時顯示 loading
            if (url.contains("/dlPaySlip")) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onStatusChanged(boolean keyboardVisible, boolean isAppOnForeground, int heightDifference) {
        if (heightDifference > 0 && isAppOnForeground) {
            rootLayout.setTranslationY(-heightDifference + MenuFragment.MENU_HEIGHT);
        } else {
            rootLayout.setTranslationY(0);
        }
    }
}
