/*
 * Shows client messages in a WebView under a title bar that has account and refresh controls on
 * list pages and a back button on detail pages. onCreateView builds the views, then the account
 * selector, then the WebView clients, and then loads the home page; loadInitialPage reads the
 * account text that initAccountSelector sets and fills the bridge that initViews creates. The page
 * gets its start data by calling prompt(), and the chrome client answers from WebBridgeConfig.
 * Links with the app scheme, and detail messages received through _refreshUI that carry a
 * stockCode, open an order ticket through the repository's intent popup. Refresh reloads are gated
 * by loadPending and pageLoading.
 */
package trade.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.android.iq.nstd.msg.Client;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;
import com.google.gson.Gson;

import app.account.AppConfig;
import app.login.SessionStore;
import app.portfolio3.TradeStorage;
import app.trade.AccountPopup;
import app.trade.MarketConstants;
import app.trade.TradeUtils;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends com.talrotia.library.external.BaseFragment {
   /**
    * Holds the data served to the page through prompt(); it is created in initViews, so it is null
    * until onCreateView runs.
    */
   public WebBridgeConfig bridge;
   /**
    * Raw list of Client objects from TradeStorage.getPendingMsgs; updateClients serializes it into
    * the bridge.
    */
   private List clients;
   private RelativeLayout rootLayout;
   private RelativeLayout barLayout;
   private TransTextView titleView;
   private ImageView backButton;
   private ImageView refreshButton;
   private LinearLayout accountSelectLayout;
   private TransTextView accountTextView;
   private AccountPopup accountPopup;
   /**
    * True from the time reloadHomePage asks for the home page until a page whose URL equals
    * homeUrl finishes; while it is true, reloadHomePage does nothing.
    */
   private boolean loadPending;
   /**
    * -2 is the initial value and tells initAccountSelector that no index has been chosen yet;
    * after that the field holds the popup index, which lets a recreated view restore the
    * selection.
    */
   private int selectedIndex = -2;
   /**
    * Stays "" until loadInitialPage copies the displayed account; both "" and "---" mean there is
    * no usable account, so the home page is not loaded.
    */
   private String account = "";
   private View loadingLayout;
   private MyWebView webView;
   /**
    * True from the start of a home URL load until progress reaches 100, which clears it for any
    * page; reloadHomePage skips its work while it is set.
    */
   private boolean pageLoading = false;
   private String homeUrl;
   /**
    * Passed to String.format with the message id and then the account, in that order.
    */
   private String messageUrlFormat;
   /**
    * Makes sure the init data script is injected once per page load; onProgressChanged clears and
    * sets it.
    */
   public boolean jsInjected;
   private String schemePrefix;
   private String ticketKeyword;

   public MessageFragment() {
      // AppConfig.domain must already be set when the fragment is built, because every [DOMAIN] in
      // both URLs is replaced here, only once.
      this.homeUrl = AppConfig.clientMessageUrl.replace("[DOMAIN]", AppConfig.domain);
      this.messageUrlFormat = AppConfig.clientMessageDetailUrl.replace("[DOMAIN]", AppConfig.domain);
      this.jsInjected = false;
      this.schemePrefix = "ett:itrade:";
      this.ticketKeyword = "openTicket";
   }

   private void setupWebViews() {
      this.webView.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppLog.debug("WebMsg onPageFinished", url);
            // Detail pages get the back button; any other page gets the account and refresh
            // controls.
            if (url.contains("showClientMessageDetails")) {
               MessageFragment.this.showBackControls();
            } else {
               MessageFragment.this.showAccountControls();
            }

            // Only exact equality with homeUrl clears loadPending, so a home URL that has extra
            // parameters leaves it set.
            if (url.equals(MessageFragment.this.homeUrl)) {
               MessageFragment.this.loadPending = false;
            }

            // Runs after every finished page, but the script prompts only while sessionStorage has
            // no clientInfo, so within one session the page is asked once.
            view.loadUrl(MessageFragment.this.bridge.getClientInfoScript());
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (url.equals(MessageFragment.this.homeUrl)) {
               MessageFragment.this.pageLoading = true;
            }

            AppLog.debug("WebMsg onPageStarted", url);
         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = String.valueOf(request.getUrl());
            // Returning true stops the WebView from navigating and hands the URL to the app; every
            // other URL returns false and loads as usual.
            if (url.startsWith(MessageFragment.this.schemePrefix)) {
               MessageFragment.this.handleSchemeUrl(url);
               return true;
            }

            return false;
         }
      });
      this.webView.setWebChromeClient(new WebChromeClient() {
         // Links opened in a new window are shown in the external browser after a confirmation.
         @Override
         public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The popup WebView is never added to a layout; its client only catches the new
            // window's first navigation and turns it into a confirmation dialog.
            WebView popupView = new WebView(view.getContext());
            popupView.setWebViewClient(new WebViewClient() {
               private void openExternal(Uri uri, DialogInterface dialog, int which) {
                  MessageFragment.this.startActivity(new Intent("android.intent.action.VIEW", uri));
               }

               @Override
               public boolean shouldOverrideUrlLoading(WebView popup, WebResourceRequest request) {
                  Uri target = request.getUrl();
                  // Hosts that match the portal get the sessionId and lang appended with "&" after
                  // the target as it is, with tc mapped to zh-TW, sc to zh-CN and anything else to
                  // en, the same mapping updateBridgeData uses; other hosts open unchanged.
                  Uri uri = MessageFragment.this.isPortalHost(target)
                        ? Uri.parse(target + "&sessionId=" + (String)SessionStore.values.get("sessionId")
                        + "&lang=" + (SettingHelper.getLanTopicCode().equals("tc") ? "zh-TW"
                        : SettingHelper.getLanTopicCode().equals("sc") ? "zh-CN" : "en"))
                        : target;
                  AlertDialog.Builder builder = new AlertDialog.Builder(MessageFragment.this.getActivity(),
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                  builder.setMessage(AppBridge.getString(R.string.com_talrotia_global_popup_msg));
                  builder.setPositiveButton(AppBridge.getString(R.string.com_talrotia_ok), (dialog, which) -> openExternal(uri, dialog, which));
                  builder.setNegativeButton(AppBridge.getString(R.string.com_talrotia_cancel), null);
                  builder.create().show();
                  // Returning true keeps the popup view from loading the URL itself; the URL opens
                  // through an ACTION_VIEW intent only when OK is pressed.
                  return true;
               }
            });
            ((WebView.WebViewTransport)resultMsg.obj).setWebView(popupView);
            resultMsg.sendToTarget();
            return true;
         }

         @Override
         public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // An alert that matches this string resource is confirmed without showing anything.
            // Any other alert is shown in a TradeMsgDialog and confirmed at once, so the page's
            // alert() returns without waiting for the user.
            if (message.equals(AppBridge.getString(R.string.returncode_n3))) {
               result.confirm();
            } else {
               TradeMsgDialog dialog = new TradeMsgDialog(0);
               dialog.setTitle(AppBridge.getString(R.string.login_error_title));
               dialog.showMsg(message);
               result.confirm();
            }

            return true;
         }

         // The page asks for its start data through prompt() calls.
         @Override
         public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            AppLog.debug("WebMsg", "onJSPrompt url: " + url);
            // The prompt text picks the reply: initData gets the JSON object from getInitData and
            // initClientInfo gets the JSON array. Any other prompt is cancelled, so prompt()
            // returns null in the page.
            if (message.equals(MessageFragment.this.bridge.initDataName)) {
               AppLog.debug("WebMsg", "initData requested");
               result.confirm(MessageFragment.this.bridge.getInitData());
            } else if (message.equals(MessageFragment.this.bridge.initClientInfoName)) {
               AppLog.debug("WebMsg", "initClientInfo: " + MessageFragment.this.bridge.getClientInfo());
               result.confirm(MessageFragment.this.bridge.getClientInfo());
            } else {
               result.cancel();
            }

            return true;
         }

         @Override
         public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // 8 and 0 are View.GONE and View.VISIBLE, so the loading overlay hides once progress
            // reaches 80 percent.
            if (progress >= 80) {
               MessageFragment.this.loadingLayout.setVisibility(8);
            } else {
               MessageFragment.this.loadingLayout.setVisibility(0);
            }

            // The init data script is injected once per page load.
            if (progress <= 25) {
               MessageFragment.this.jsInjected = false;
            } else if (!MessageFragment.this.jsInjected) {
               view.loadUrl(MessageFragment.this.bridge.getInitDataScript());
               MessageFragment.this.jsInjected = true;
            }

            if (progress == 100) {
               MessageFragment.this.pageLoading = false;
            }
         }
      });
   }

   private boolean isPortalHost(Uri uri) {
      String host = uri == null ? null : uri.getHost();
      if (host == null) {
         return false;
      }

      String homeHost = Uri.parse(this.homeUrl).getHost();
      String baseHost = Uri.parse("https://" + MarketConstants.baseHost.replace("[DOMAIN]", AppConfig.domain)).getHost();
      return host.equalsIgnoreCase(homeHost) || host.equalsIgnoreCase(baseHost);
   }

   /**
    * Exact inverse of showBackControls; onPageFinished switches between the two by URL.
    */
   private void showAccountControls() {
      this.backButton.setVisibility(8);
      this.accountSelectLayout.setVisibility(0);
      this.refreshButton.setVisibility(0);
   }

   /**
    * Must run after initViews, because the popup shows against barLayout. A chosen account updates
    * the index, AppConfig.appVersion and the label, then goes through updateAccount, which reloads
    * the page for that account.
    */
   private void initAccountSelector(View view) {
      this.accountSelectLayout = (LinearLayout)view.findViewById(R.id.trade_bar_acc_select);
      this.accountTextView = (TransTextView)view.findViewById(R.id.trade_bar_acc);
      AppBridge.setTextSizeScaled(this.accountTextView, 18.0F);
      AppBridge.setViewSize((ImageView)view.findViewById(R.id.trade_bar_acc_img), 20, 24);
      ImageView selectImage = (ImageView)view.findViewById(R.id.img_select);
      AppBridge.setViewSize(selectImage, 16, 16);
      this.accountPopup = new AccountPopup(MainHelper.getWatchlist());
      this.accountPopup.setSelectionListener(new AccountPopup.OnAccountSelectedListener() {
         public void onSelected(int index, String accountName) {
            MessageFragment.this.selectedIndex = index;
            AppConfig.appVersion = accountName;
            MessageFragment.this.accountTextView.setText(accountName);
            MessageFragment.this.updateAccount(accountName);
         }
      });
      // Any count other than exactly one enables the popup; with a single account the arrow is
      // hidden and the bar takes no clicks.
      if (MainHelper.getWatchlist().size() != 1) {
         selectImage.setVisibility(0);
         this.accountSelectLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
               if (!MessageFragment.this.accountPopup.isShowing()) {
                  MessageFragment.this.accountPopup.showPopup(MessageFragment.this.barLayout, false);
               }

            }
         });
         // On the first run TradeUtils.setAccountDisplay sets the label and returns its index.
         // When the view is recreated on the same fragment, the earlier choice is restored by name
         // from AppConfig.appVersion.
         if (this.selectedIndex == -2) {
            this.selectedIndex = TradeUtils.setAccountDisplay(this.accountTextView);
            this.accountPopup.setSelectedIndex(this.selectedIndex);
         } else {
            this.accountPopup.selectAccount(AppConfig.appVersion);
         }
      } else {
         selectImage.setVisibility(8);
         this.selectedIndex = TradeUtils.setAccountDisplay(this.accountTextView);
         // With a single account, the label text becomes the stored account name.
         AppConfig.appVersion = this.accountTextView.getText();
      }

   }

   /**
    * Builds the bridge's comma-joined client ids and JSON array of clients. With clients A and B
    * it gives "A,B" and "[{...},{...}]"; an empty list gives "" and "[]".
    */
   private void updateClients() {
      // The list is fetched again only when it is null or not empty, so an empty list, once
      // fetched, is kept.
      if (this.clients == null || this.clients.size() >= 1) {
         this.clients = TradeStorage.getPendingMsgs();
      }

      StringBuilder clientIds = new StringBuilder();
      StringBuilder clientInfo = new StringBuilder();

      for(int i = 0; i < this.clients.size(); ++i) {
         Gson gson = new Gson();
         Client client = (Client)this.clients.get(i);
         String clientId = client.getClientId();
         String json = gson.toJson(client);
         clientIds.append(clientId);
         clientInfo.append(json);
         // Breaking on the last item keeps a trailing comma out of both strings.
         if (i == this.clients.size() - 1) {
            break;
         }

         clientIds.append(",");
         clientInfo.append(",");
      }

      this.bridge.setClientIds(clientIds.toString());
      this.bridge.setClientInfo("[" + clientInfo + "]");
   }

   /**
    * Fills the bridge before a page load, so that prompt() answers carry the current language,
    * client, base URL and session. An empty account falls back to the session's clientName.
    */
   private void updateBridgeData() {
      String clientId;
      if (this.account.equals("")) {
         clientId = (String)SessionStore.values.get("clientName");
      } else {
         clientId = this.account;
      }

      String sessionId = (String)SessionStore.values.get("sessionId");
      WebBridgeConfig config = this.bridge;
      String language;
      if (SettingHelper.getLanTopicCode().equals("tc")) {
         language = "zh-TW";
      } else if (SettingHelper.getLanTopicCode().equals("sc")) {
         language = "zh-CN";
      } else {
         language = "en";
      }

      config.setLanguage(language);
      this.bridge.setClientId(clientId);
      config = this.bridge;
      String host = MarketConstants.baseHost.replace("[DOMAIN]", AppConfig.domain);
      config.setBaseURL("https://" + host);
      this.bridge.setSessionId(sessionId);
   }

   private void initViews(View view) {
      this.rootLayout = (RelativeLayout)view.findViewById(R.id.root);
      this.barLayout = (RelativeLayout)view.findViewById(R.id.bar);
      this.titleView = (TransTextView)view.findViewById(androidx.media.R.id.title);
      this.backButton = (ImageView)view.findViewById(R.id.back);
      this.refreshButton = (ImageView)view.findViewById(R.id.refresh);
      this.loadingLayout = view.findViewById(R.id.loading_layout);
      AppBridge.setTextSizeScaled(this.titleView, 16.0F);
      AppBridge.setViewSize(this.refreshButton, 28, 28);
      // The WebView is built in code and inserted at index 0, so it is drawn below the bar and the
      // loading layout; -1 is MATCH_PARENT for both sizes.
      this.webView = MyWebView.create(this.getContext());
      this.bridge = new WebBridgeConfig(this);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
      this.webView.setLayoutParams(params);
      this.rootLayout.addView(this.webView, 0);
      this.backButton.setOnClickListener((v) -> onBackClicked(v));
      this.refreshButton.setOnClickListener((v) -> onRefreshClicked(v));
      // Setting even a null listener makes the loading layout clickable, so touches on it do not
      // reach the WebView beneath.
      this.loadingLayout.setOnClickListener((View.OnClickListener)null);
   }

   /**
    * Loads the detail page, then opens an order ticket when the payload has a stockCode; a missing
    * orderSide or exchangeId throws JSONException and shows the toast.
    */
   private void loadMessageDetail(String messageId, String account, JSONObject jsonObject) {
      this.webView.loadUrl(String.format(this.messageUrlFormat, messageId, account));

      if (jsonObject.has("stockCode")) {
         try {
            openOrderTicket(jsonObject);
         } catch (JSONException e) {
            Toast.makeText(getActivity(), "Parse Data Error", Toast.LENGTH_SHORT).show();
         }
      }
   }

   /**
    * Dismisses any login popup first, then steps back in WebView history when possible.
    */
   private void onBackClicked(View v) {
      AppBridge.getRepository().dismissLoginPopup();
      if (this.webView.canGoBack()) {
         this.webView.goBack();
      }
   }

   private void onRefreshClicked(View v) {
      reloadHomePage();
   }

   /**
    * The account must be read before updateBridgeData, which falls back to clientName only when
    * the account is empty. Without a usable account, about:blank is loaded.
    */
   private void loadInitialPage() {
      this.account = this.accountTextView.getText();
      this.updateBridgeData();
      this.updateClients();
      if (!this.account.equals("---") && !this.account.equals("")) {
         this.webView.loadUrl(this.homeUrl);
      } else {
         this.webView.loadUrl("about:blank");
      }

   }

   /**
    * Requires the prefix and the ticket keyword anywhere in the URL. Every prefix occurrence is
    * removed, the rest must parse as a JSON object, and its "params" object goes to
    * openOrderTicket; a parse failure or missing params shows a toast.
    */
   private void handleSchemeUrl(String url) {
      if (url.startsWith(this.schemePrefix) && url.contains(this.ticketKeyword)) {
         try {
            JSONObject json = new JSONObject(url.replace(this.schemePrefix, ""));
            this.openOrderTicket(json.getJSONObject("params"));
         } catch (JSONException e) {
            Toast.makeText(this.getActivity(), "Parse Data Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
         }
      }

   }

   /**
    * Builds the extras for a new order ticket from the current account. An orderSide of "B" gives
    * bid, and any other value gives "S". getString throws JSONException for a missing orderSide,
    * stockCode or exchangeId, and the exception goes to the caller.
    */
   private void openOrderTicket(JSONObject json) throws JSONException {
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      bundle.putString("ACCOUNT", this.account);
      String bidAsk;
      if (json.getString("orderSide").equals("B")) {
         bidAsk = "B";
      } else {
         bidAsk = "S";
      }

      bundle.putString("BID_ASK", bidAsk);
      bundle.putString("STOCK_CODE", json.getString("stockCode"));
      bundle.putBoolean("SET_NOMINAL_PRICE", false);
      bundle.putString("ORDER_ACTION", "N");
      bundle.putInt("SRC", 7);
      bundle.putString("EXCHANGE_CODE", json.getString("exchangeId"));
      intent.putExtras(bundle);
      AppBridge.getRepository().handleIntentPopup(intent);
   }

   /**
    * Skipped while a refresh is pending or a home load is running. loadPending is set once these
    * checks pass, whether or not the account allowed a load.
    */
   private void reloadHomePage() {
      if (!this.loadPending) {
         if (this.webView != null && !this.pageLoading) {
            if (!this.account.equals("---") && !this.account.equals("")) {
               this.webView.loadUrl(this.homeUrl);
            }

            this.loadPending = true;
         }
      }
   }

   private void showBackControls() {
      this.backButton.setVisibility(0);
      this.accountSelectLayout.setVisibility(8);
      this.refreshButton.setVisibility(8);
   }

   /**
    * An empty list is ignored; otherwise the wide layout flag is set and the list goes to the
    * state handler's popup list.
    */
   @Override
   public void _refresh(List list) {
      if (list.size() != 0) {
         AppStateHelper.isWideLayout = true;
         AppStateHelper.getStateHandlerRaw().refreshPopupList(list);
      }

   }

   /**
    * Only messages with this what code are handled. The bundle's "data" string must be JSON with a
    * messageId. The account is captured now, and the detail page loads 2000 ms later on the
    * WebView's thread.
    */
   @Override
   public void _refreshUI(Message message) {
      if (message.what == 13199) {
         Bundle data = message.getData();

         try {
            JSONObject jsonObject = new JSONObject(data.getString("data"));
            String messageId = jsonObject.getString("messageId");
            String currentAccount = account;
            webView.postDelayed(() -> loadMessageDetail(messageId, currentAccount, jsonObject), 2000);

         } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Parse Data Error", Toast.LENGTH_SHORT).show();
         }
      }

   }

   /**
    * Does nothing before the views exist. The bridge's clientId is updated before the reload, so
    * that the new page's initData prompt gets the new account.
    */
   public void reloadForAccount() {
      if (this.webView == null) {
         return;
      }

      if (!this.account.equals("---") && !this.account.equals("")) {
         this.bridge.setClientId(this.account);
         this.webView.loadUrl(this.homeUrl);
      }

   }

   /**
    * Order matters: an open popup is dismissed first, and history back is used only on detail
    * pages, so the list page passes the back press on to the base class.
    */
   @Override
   public boolean onBackPressed() {
      if (AppBridge.getRepository().isPopupShowing()) {
         AppBridge.getRepository().dismissLoginPopup();
         return true;
      } else if (this.webView.canGoBack() && webView.getUrl().contains("showClientMessageDetails")) {
         this.webView.goBack();
         return true;
      } else {
         return super.onBackPressed();
      }
   }

   /**
    * The call order is required: views and bridge, then the account label, then the WebView
    * clients, then the first load, which reads the label.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.message_main, container, false);
      this.initViews(view);
      this.initAccountSelector(view);
      this.setupWebViews();
      this.loadInitialPage();
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The WebView is removed from the layout before destroy() so that it is no longer attached
      // when it is released.
      AppBridge.getRepository().dismissLoginPopup();
      if (this.webView != null) {
         this.rootLayout.removeView(this.webView);
         this.webView.destroy();
      }
   }

   /**
    * Ignores a reselection of the current account and any change before loadInitialPage has set
    * the account. Moving from account A to B sets B, and reloadForAccount loads the home page with
    * clientId B.
    */
   public void updateAccount(String s) {
      if (MessageFragment.this.account.equals(s)) {
         return;
      }

      if (MessageFragment.this.account.equals("")) {
         return;
      }

      MessageFragment.this.account = s;
      reloadForAccount();
   }
}
