package com.talrotia.android.iq.hybrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.account.Callback;

/**
 * The web view of the hybrid screens (fund in/out, reports, company info): JavaScript and DOM
 * storage on, pause and resume with its screen, a listener told when a page has loaded, and a
 * full teardown.
 */
public class MyWebView extends WebView {

    /** Where the last touch on the view started (screen y), kept by the screens. */
    public int lastTouchY;

    private Callback listener;
    private boolean active;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
    }

    /** A new web view with the app's settings. */
    public static MyWebView create(Context context) {
        return new MyWebView(context);
    }

    public static MyWebView newInstance(Context context) {
        return new MyWebView(context);
    }

    /** The Android API level the page may use to adapt (passed to the web side). */
    public static int getCurrentApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /** The screen is shown: the view runs and takes focus. */
    public void activate() {
        active = true;
        onResume();
        requestFocus();
    }

    public boolean isActive() {
        return active;
    }

    public void pauseWebView() {
        onPause();
    }

    public void resumeWebView() {
        onResume();
    }

    /** Tells the listener the page finished loading (done, shown, progress). */
    public void onPageLoaded() {
        if (listener != null) {
            listener.onStatusChanged(true, active, getProgress());
        }
    }

    /** Stops and destroys the view; isClear also drops its cache and history. */
    public void destroyWebView(WebView view, boolean isClear) {
        WebView target = view != null ? view : this;
        active = false;
        target.stopLoading();
        if (isClear) {
            target.clearCache(true);
            target.clearHistory();
        }
        target.removeAllViews();
        target.destroy();
    }
}
