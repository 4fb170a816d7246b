/*
 * Shows a portfolio web page in a WebView once an access token has been obtained. onCreateView
 * inflates the layout, reads the base URL setting, wires the views through setupViews and asks
 * PortfolioSsoLoader for an SSO login, passing the inherited messageHandler. _refreshUI handles
 * the 777 (response body) and 778 (network error) codes that the loader posts: it either loads the
 * URL with the token added or hides the WebView and shows an error text. Each time the fragment is
 * shown again, onHiddenChanged resets the views and repeats the request.
 */
package app.portfolio2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.login.SysSettings;
import app.trade.TradeUtils;
import app.ui.AppBridge;

import java.util.List;

import org.json.JSONObject;

public class IntegratedPortfolioFragment extends BaseFragment {
   private View rootView;
   private MyWebView webView;
   private View loadingView;
   private TextView messageView;
   private String baseUrl;

   /**
    * Must run after rootView is inflated. It leaves the loading overlay visible until a page
    * finishes or a reply message arrives.
    */
   private void setupViews() {
      var closeButton = (ImageView)this.rootView.findViewById(R.id.close);
      closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ((MainActivity)AppBridge.getActiveActivity()).showMainContent();
         }
      });
      this.loadingView = this.rootView.findViewById(R.id.loading);
      this.loadingView.setVisibility(View.VISIBLE);
      // Returning true consumes every touch, so views under the loading overlay get none while it
      // is shown.
      this.loadingView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            return true;
         }
      });
      this.messageView = (TextView)this.rootView.findViewById(R.id.clueMsg);
      AppBridge.setViewSize(closeButton, 30, 30);
      this.webView = (MyWebView)this.rootView.findViewById(R.id.webview);
      this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      this.webView.getSettings().setBuiltInZoomControls(false);
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setDomStorageEnabled(true);
      this.webView.getSettings().setUseWideViewPort(false);
      // Returning false keeps every navigation inside this WebView. The overlay is shown at each
      // page start and hidden at each page finish.
      this.webView.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;
         }

         @Override
         public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            IntegratedPortfolioFragment.this.loadingView.setVisibility(View.VISIBLE);
            super.onPageStarted(webView, url, bitmap);
         }

         @Override
         public void onPageFinished(WebView webView, String url) {
            IntegratedPortfolioFragment.this.loadingView.setVisibility(View.GONE);
            super.onPageFinished(webView, url);
         }
      });
      this.webView.setWebChromeClient(new WebChromeClient() {});
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The order matters: setupViews needs rootView, and the request must come after setupViews
      // because _refreshUI uses loadingView, webView and messageView.
      this.rootView = inflater.inflate(R.layout.integrated_portfolio_main, container, false);
      this.baseUrl = SysSettings.getSetting(SysSettings.SettingKey.OFTP_URL);
      this.setupViews();
      PortfolioSsoLoader.requestSsoLogin(this.messageHandler);
      return this.rootView;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
   }

   @Override
   public void _refresh(List vos) {}

   @Override
   public void _refreshUI(Message msg) {
      // Any reply, success or failure, removes the loading overlay.
      this.loadingView.setVisibility(View.GONE);
      switch (msg.what) {
         case 777:
            String response = (String)msg.obj;
            String returnCode = "";
            try {
               JSONObject json = new JSONObject(response);
               returnCode = json.getString("returnCode");
               // The token stays empty unless returnCode is "0", so a non-zero code falls through
               // to the error branch, which shows that code.
               String token = "";
               if (returnCode.equals("0")) {
                  token = json.getString("accessToken");
               }

               if (!TradeUtils.isEmptyValue(token)) {
                  // Language maps tc to zh_TW, sc to zh_CN and anything else to en; colorStyle is
                  // 2 when upDownColor is 0, else 1. With baseUrl B, token abc, tc and upDownColor
                  // 0, the result is B?TOKEN=abc&lang=zh_TW&colorStyle=2.
                  String url = this.baseUrl + "?TOKEN=" + token + "&lang=" + (SettingHelper.getLanTopicCode().equals("tc")
                           ? "zh_TW"
                           : (SettingHelper.getLanTopicCode().equals("sc") ? "zh_CN" : "en"))
                        + "&colorStyle=" + (SettingHelper.upDownColor == 0 ? 2 : 1);
                  this.webView.loadUrl(url);
               } else {
                  this.messageView.setText(AppBridge.getFormattedString(R.string.open_integrated_portfolio_error, returnCode));
                  this.webView.setVisibility(View.GONE);
                  this.messageView.setVisibility(View.VISIBLE);
               }
            } catch (Exception e) {
               this.messageView.setText(AppBridge.getFormattedString(R.string.open_integrated_portfolio_error, returnCode));
               this.webView.setVisibility(View.GONE);
               this.messageView.setVisibility(View.VISIBLE);
            }
            break;
         // A failed request shows the fixed code NetWorkError in the same error text.
         case 778:
            this.messageView.setText(AppBridge.getFormattedString(R.string.open_integrated_portfolio_error, "NetWorkError"));
            this.webView.setVisibility(View.GONE);
            this.messageView.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public boolean onBackPressed() {
      return true;
   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      // Showing the fragment again clears any earlier error state and asks for a fresh token, so
      // the page reloads with a new URL.
      if (!hidden) {
         this.loadingView.setVisibility(View.VISIBLE);
         this.webView.setVisibility(View.VISIBLE);
         this.messageView.setVisibility(View.GONE);
         PortfolioSsoLoader.requestSsoLogin(this.messageHandler);
      }
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }
}
