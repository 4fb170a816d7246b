/*
 * Shows a fund-in detail page in a MyWebView that is handed to another WebView through a
 * WebView.WebViewTransport message. setPendingMessage must store that message before
 * onActivityCreated. onCreateView inflates the layout and sets up the web view, and
 * onActivityCreated then binds the transport. Back press returns to the trade main content.
 */
package com.talrotia.android.iq.hybrid.FundIO;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.RefreshContentFragment;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.TradeMainFragment;

import app.ui.AppLog;

public class FundInDetailFragment extends RefreshContentFragment {
	Message pendingMessage;
	View rootView;
	LinearLayout detailRootLayout;
	MyWebView webView;
	
	public void bindWebViewTransport() {
		// With no pending message or no obj, nothing is bound. A non-null obj must be a
		// WebViewTransport, or the cast throws.
		if (null != pendingMessage && null != pendingMessage.obj) {
			WebView.WebViewTransport transport = (WebView.WebViewTransport) pendingMessage.obj;
			transport.setWebView(webView);
			// Sending the message after setWebView delivers this fragment's web view to the
			// message's target.
			pendingMessage.sendToTarget();
		}
	}
	
	public void initWebView() {
		detailRootLayout = (LinearLayout) rootView.findViewById(R.id.fund_detail_root);
		webView = (MyWebView) rootView.findViewById(R.id.fund_detail);
		final WebSettings settings = webView.getSettings();
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 500 ms after each page finishes, zoomBy(0.1f) scales the view to a tenth,
				// limited by WebView's zoom bounds.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.zoomBy(0.1f);
					}
				},500);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppLog.debug("FundIn","content : " + url);
				// Only logs the URL; the default decision is kept.
				return super.shouldOverrideUrlLoading(view, url);
			}
		};
		webView.setWebViewClient(webViewClient);
	}
	
	public void setPendingMessage(Message pendingMessage) {
		this.pendingMessage = pendingMessage;
	}
	
	@Override
	public void _refreshUI(Message msg) {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so webView already exists when it is attached to the transport.
		bindWebViewTransport();
	}
	
	@Override
	public boolean onBackPressed() {
		// Goes through the static TradeMainFragment.instance and returns true so the back press
		// counts as handled.
		TradeMainFragment.instance.showMainContent();
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fundin_detail, null);
		initWebView();
		return rootView;
	}
	
	@Override
	public void sendRequest() {
		
	}
}
