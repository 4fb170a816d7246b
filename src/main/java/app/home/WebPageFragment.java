/*
 * Shows a web page in a WebView and serves the page's file inputs through a chooser that combines
 * camera capture with a content picker. The URL comes from the fragment arguments: an explicit
 * "URL" wins, and otherwise "web_type" picks one of three string resources; onHiddenChanged
 * re-reads the arguments each time the fragment is shown again. A file request flows from
 * onShowFileChooser to requestFileChooser, through the permission check in
 * onRequestPermissionsResult when needed, to openCameraChooser, and finally to onActivityResult
 * under request code 321. filePathCallback, cameraPath and cameraUri are shared across that flow,
 * and every exit hands the callback a value or null and then clears it.
 */
package app.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.account.PermissionHelper;
import app.login.DeviceUtils;
import app.trade.TradeUtils;
import app.ui.AppBridge;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WebPageFragment extends RefreshContentFragment {

    private View rootView;
    private View loadingView;
    private MyWebView webView;
    private int webType;
    private String url;
    /**
     * Holds at most one pending WebView file callback; a new request first answers the old one
     * with null.
     */
    private ValueCallback filePathCallback;
    /**
     * A "file:" path to the capture target, set only by the pre-Q branch of openCameraChooser.
     */
    private String cameraPath;
    private boolean fromHome = false;
    /**
     * The output URI handed to the camera: a MediaStore row on Q and later, or a FileProvider URI
     * before that.
     */
    private Uri cameraUri = null;
    private String imageDirectory = "/MQ3/image";

    private File createImageFile() {
        // Names the file "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus ".jpg", so files from the
        // same second share a name.
        String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = new File(TradeUtils.getStorageDir(1, getActivity()) + imageDirectory);
        if(!storageDir.exists())
            storageDir.mkdirs();
        return new File(storageDir, timeStamp + ".jpg");
    }

    private Uri createImageUri() {
        Uri uri = null;
        // Inserts an empty image row into external storage when it is mounted and into internal
        // storage otherwise; the resulting URI becomes the camera's output target.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ContentValues contentValues = new ContentValues();
            uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            uri = getContext().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
        return uri;
    }

    private void deleteUnusedImageUri() {
        // Limited to Q and later, because only then is cameraUri a MediaStore row created by
        // createImageUri; this removes the empty row left when the capture went unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cameraUri != null) {
            getContext().getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
        }
    }
    
    private void setupWebView() {
        loadingView = rootView.findViewById(R.id.loading);
        // The loading overlay consumes every touch, so the page cannot be used while a load is in
        // progress.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        webView = (MyWebView)rootView.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the overlay again and onPageFinished hides it, which
                // includes in-page navigations.
                loadingView.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
                
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                TradeMsgDialog msgDialog = new TradeMsgDialog(0);
                msgDialog.setTitle(AppBridge.getFormattedString(R.string.com_talrotia_checkversion_title));
                msgDialog.showMsg(message);
                // The alert is confirmed at once, so the script resumes without waiting for the
                // dialog, and returning true suppresses the default alert.
                result.confirm();
                return true;
            } 
            
            @Override
            public boolean onShowFileChooser(WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams){
                if(WebPageFragment.this.filePathCallback != null) {
                    // Only one file request can be pending, so an older callback is answered with
                    // null before it is replaced.
                    WebPageFragment.this.filePathCallback.onReceiveValue(null);
                }
                WebPageFragment.this.filePathCallback = filePathCallback;
                requestFileChooser();
                return true;
            }
            
        });
        webView.loadUrl(url);
    }
    
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        // The data string takes precedence: when it is set, it replaces any multi-select clip
        // results with a single URI. A canceled result or missing data yields null.
        if (requestCode == 321) {
            if (filePathCallback != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (null != data) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        }
    }
    
    public void openCameraChooser() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imgUri = null;
        // Create the File where the photo should go
        if (takePictureIntent.resolveActivity(AppBridge.getMainActivity().getPackageManager()) != null) {
            // On Q and later the target is a MediaStore row; on older versions it is a new file
            // exposed through the package's ".fileprovider" authority.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                imgUri = createImageUri();
            }else{
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraPath);
                } catch (Exception ex) {
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    cameraPath = "file:" + photoFile.getAbsolutePath();
                    imgUri = FileProvider.getUriForFile(AppBridge.getMainActivity(),
                            getContext().getPackageName() + ".fileprovider",
                            photoFile);
                } 
            }
        }
        
        // Always overwritten, including with null, so a target left from an earlier request is not
        // reused.
        cameraUri = imgUri;
        if (imgUri != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri); // set the image file name
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
        }else{
            // With no camera app or no target URI, the chooser offers only the content picker,
            // through an empty initial-intents array.
            takePictureIntent = null;
        }
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        Intent[] intentArray;
        if(takePictureIntent!=null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, AppBridge.getFormattedString(R.string.chooser_file_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        // Code 321 is the value that onActivityResult and handleFileResult check for.
        startActivityForResult(chooserIntent, 321);
    }
    
    public void requestFileChooser() {
        // The chooser opens only when DeviceUtils.canOpenFileChooser() returns true; otherwise the
        // pending file request is cancelled.
        if(DeviceUtils.canOpenFileChooser()){
           if (PermissionHelper.isPermissionGranted(getActivity(), PermissionHelper.cameraPermission)) {
                openCameraChooser();  
            }else {
                // The outcome arrives in onRequestPermissionsResult, which opens the chooser or
                // cancels the request.
                requestPermissions(new String[]{PermissionHelper.cameraPermission}, PermissionHelper.requestCodeLocation);
            }
        }else if(filePathCallback != null){
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    public void _refresh(List ids) {
        // Reloads the current URL, which may differ from the original after onHiddenChanged.
        webView.loadUrl(url);
    }

    @Override
    public void _refreshUI(Message message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 321){
            // A result with no pending callback is ignored.
            if(filePathCallback== null){
                return;
            }
            ValueCallback tempFilePathCallback = filePathCallback;
            if(tempFilePathCallback!=null){
                // A cancel discards the empty capture row and answers the page with null.
                if(resultCode != Activity.RESULT_OK){
                    deleteUnusedImageUri();
                    tempFilePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                    return;
                }else if(intent != null && intent.getData()!=null) {
                    // Picked content that is not the camera target makes the empty capture row
                    // unused, so it is deleted before the picked URIs are delivered.
                    if(!intent.getData().equals(cameraUri)){
                        deleteUnusedImageUri();
                    }
                    handleFileResult(requestCode, resultCode, intent);
                }else if(cameraPath != null){
                    tempFilePathCallback.onReceiveValue(new Uri[]{Uri.parse(cameraPath)});
                    filePathCallback = null;
                }else if(cameraUri != null){
                    tempFilePathCallback.onReceiveValue(new Uri[]{cameraUri});
                    filePathCallback = null;
                }else{
                    tempFilePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    }
    
    @Override
    public boolean onBackPressed() {
        // When opened from home, back goes straight to the base handling without checking popups.
        if (fromHome) {
            return super.onBackPressed();
        }

        // Otherwise a pending popup is dismissed first and consumes the back press.
        if (MainHelper.cancelPendingPopup()) {
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        rootView = inflater.inflate(R.layout.com_talrotia_dashborad_website,null);

        // Requires arguments to be set. web_type 1 or any unknown value gives the about-us page, 2
        // gives the website, and 3 gives the account-opening page, UAT in test mode and production
        // otherwise; a non-empty "URL" overrides all of these.
        webType = getArguments().getInt("web_type", 1);
        String defaultURL = getArguments().getString("URL", "");
        fromHome = getArguments().getBoolean("FromHome", false);
        url = AppBridge.getFormattedString(R.string.com_talrotia_aboutus);
        if(webType == 2)
            url = AppBridge.getFormattedString(R.string.com_talrotia_website);
        if(webType == 3)
            url = AppConfig.testMode ? AppBridge.getFormattedString(R.string.com_talrotia_acopen_uat) : AppBridge.getFormattedString(R.string.com_talrotia_acopen_prd);  // for account opening web
        if(!defaultURL.equals(""))
            url = defaultURL;

        setupWebView();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


        if (!hidden){
            String defaultURL = "";

            // Arguments are read again so that values set while the fragment was hidden take
            // effect when it is shown.
            int webType = getArguments().getInt("web_type", 1);
            String URL = getArguments().getString("URL", "");

            if(webType == 1)
                defaultURL = AppBridge.getFormattedString(R.string.com_talrotia_aboutus);
            if(webType == 2)
                defaultURL = AppBridge.getFormattedString(R.string.com_talrotia_website);
            if(webType == 3)
                defaultURL = AppConfig.testMode ? AppBridge.getFormattedString(R.string.com_talrotia_acopen_uat) : AppBridge.getFormattedString(R.string.com_talrotia_acopen_prd);  // for account opening web


            // An explicit URL reloads every time; a type-based default reloads only when it
            // differs from the current URL.
            if(!URL.equals("")){
                url = URL;
                webView.loadUrl(URL);

            }else if(!url.equals(defaultURL)){
                url = defaultURL;
                webView.loadUrl(defaultURL);
            }


        }

    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Success requires at least one result and is cleared by the first denial, so the chooser
        // opens only when every requested permission was granted.
        boolean success = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            // -1 is PackageManager.PERMISSION_DENIED.
            if (grantResults[i] == -1) {
                // When no rationale should be shown, a dialog offers to open the app's system
                // settings page.
                if(!shouldShowRequestPermissionRationale(permissions[i])){
                    PermissionHelper.showPermissionDialog(getActivity(), permissions[i] + getString(R.string.permission_msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, PermissionHelper.requestCodeLocation);
                        }
                    }, null);
                }
                // A denial cancels the file request right away, and the loop stops at the first
                // denied permission.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                success = false;
                break;
            }
        }
        // An empty grant array cancels the pending file request instead of opening the chooser.
        if(grantResults.length == 0 && filePathCallback != null){
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if(success){
            // With all permissions granted, the chooser opens for the request that is still
            // pending.
            openCameraChooser();  
        }
    }

    @Override
    public void sendRequest() {

    }

}
