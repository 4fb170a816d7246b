/*
 * Hosts the app's main screen: a content area switched by the bottom menu, a chat room panel, a
 * full-screen integrated portfolio panel, a retry bar and an optional central trade button.
 * onCreate registers this activity with MainHelper as its navigation, status, repository, push and
 * error callbacks, so library screens call back into it for fragments, trade tickets, login
 * dialogs and the trade connection. Which panel is showing is tracked in shared static state,
 * mainly ModuleManager.curMenuId and lastMenuId and AppStateHelper.activeFragment, which
 * showMenuFragment, showChatRoom, showPortfolio and showMainContent each rewrite. Two-factor
 * results arrive through onActivityResult and the "totpAuth" type registered on TradeConnection,
 * and lead to login retries or to opening the trade socket.
 */
package com.talrotia.android.iq;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tfa.TfaAuthDialog;
import app.tfa.TfaAuthPopup;
import app.tfa.TfaRequests;
import app.tfa.DebugFlags;
import app.login.TfaLoginHelper;
import app.login.VersionChecker;
import app.account.AppConfig;
import app.account.LoginScreen;
import app.account.PermissionHelper;
import app.account.TradeSelectDialog;
import app.trade.DisclaimerDialog;
import app.trade.TradeApi;
import app.trade.TradeUtils;
import app.trade.MarketConstants;
import app.trade.TradeMainFragment;
import app.trade.TradeBidAskTicket;
import app.trade.GlobalTicket;
import app.lanlatix.EipoFragment;
import app.home.HomeFragment;
import app.home.HomeFragment2;
import app.home.WebPageFragment;
import child.ChildHomeFragment;
import app.ui.AppBridge;
import app.ui.AppLog;
import app.ui.LocaleContextWrapper;
import app.portfolio2.IntegratedPortfolioFragment;
import app.portfolio3.TradeConnection;
import app.executor.ExecutorProvider;
import chat.ChatOrderHelper;
import app.chat.orders.PortfolioHostFragment;
import app.chat.orders.LoginApi;
import launcher.AppRestarter;

import com.talrotia.android.iq.components.TfaPrompt;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.TOTPAuthResponse;
import com.talrotia.android.iq.tfa.TFARegistration;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.network.wss.WssSession;
import com.talrotia.library.volley.Response;
import com.talrotia.mq.setting.SettingMainFragment;
import com.talrotia.android.iq.hybrid.Corporate.CorporateFragment;
import com.ettrade.ssplus.android.ffgwm.R;

import network.ResponseError;

import java.util.List;

import base.BaseActivity;

import trade.message.MessageFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.fund.FundTradeFragment;

import person.PersonReportFragment;

import callback.NavCallback;
import callback.StatusCallback;
import callback.AppRepository;
import callback.PushListener;
import callback.PopupController;
import callback.ErrorCallback;
import callback.ServicesCallback;

/**
 * Implements five callback interfaces; many of their methods only delegate to LoginScreen,
 * TradeConnection, TradeApi or MainHelper, so much of the class routes calls between the library
 * and this activity's views.
 */
public class MainActivity extends BaseActivity implements NavCallback, StatusCallback, AppRepository, PushListener, ServicesCallback  {

    /**
     * Root view inflated once in onCreate and kept so showMainLayout can set it as content again;
     * every view field below is looked up from it in initViews, so they stay null until onCreate
     * reaches that call.
     */
    public View mainLayout;
    public LinearLayout retryLayout;
    public TransTextView retryText, chatNoticeCount;
    public FrameLayout mainContent, chatContent, chatFrame;
    public PortfolioHostFragment chatFragment;
    public IntegratedPortfolioFragment portfolioFragment;
    public ImageView chatEntryIcon;
    public FrameLayout menuLayout, integratedPortfolioContent;
    public RelativeLayout selectTradeLayout;
    /**
     * Acts only on what == 789, showing VersionChecker's security alert with argument 2 on the
     * main activity from AppBridge; messages with any other what value get only the base handling.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 789) {
                VersionChecker.showSecurityAlert(AppBridge.getMainActivity(), 2);
            }

        }
    };

    /**
     * Bid/ask ticket, created lazily in handleIntentPopup and then reused; dismissLoginPopup,
     * isPopupShowing and refreshPopupList all read its popup.
     */
    public TradeBidAskTicket loginPopupHelper = null;
    /**
     * Ticket used instead of the bid/ask one when TradeUtils.useOrderTicket accepts the exchange
     * code; it is also created lazily and reused across calls.
     */
    public GlobalTicket secondaryPopupHelper = null;
    private boolean isPaused = false;


    /**
     * Consumes a pending menu id left in AppStateHelper. For 120 it closes the navigation popup,
     * clears the menu check and puts the MESSAGE fragment into main_content, then refreshes the
     * main fragment a second later; for 40 it sets marketIndex to 1, switches through
     * changeMainMenuByChild and refreshes the child fragment a second later. Any other id is only
     * cleared.
     */
    private void handlePendingNavigation() {
        if (AppStateHelper.getPendingMenuId() != -1) {
            if (AppStateHelper.getPendingMenuId() == 120) {
                MenuNavigation.dismissNavigationPop();
                MenuFragment.clearMenuCheck();
                AppStateHelper.replaceFragment(this, R.id.main_content,
                        ModuleManager.getFragment(ModuleManager.MESSAGE));
                // The refresh is posted on a Handler bound to the calling thread's looper, so it
                // runs after this method and the fragment replacement have returned rather than
                // inside them.
                new Handler().postDelayed(MainActivity::refreshMainUI, 1000);
            } else if (AppStateHelper.getPendingMenuId() == 40) {
                AppStateHelper.marketIndex = 1;
                ModuleManager.changeMainMenuByChild(40,
                        AppStateHelper.marketIndex);
                new Handler().postDelayed(MainActivity::refreshChildUI, 1000);
            }
            // Reset to -1 in every case so the same pending id is not handled twice.
            AppStateHelper.setPendingMenuId(-1);
        }
    }


    /**
     * Asks the server through TradeApi.checkServer and stores the disclaimer version in
     * DisclaimerDialog.currentVersion. The response is parsed as JSON: a "disVer" of "3" gives 3,
     * while a missing field or a failed request gives -1. Malformed JSON only prints the stack
     * trace and leaves the previous value in place.
     */
    private void fetchDisclaimerVersion() {
        TradeApi.checkServer(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseDisclaimerVersion((String) response);
            }

            private void parseDisclaimerVersion(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("disVer"))
                        DisclaimerDialog.currentVersion =
                                Integer.parseInt(jsonObject.getString("disVer"));
                    else
                        DisclaimerDialog.currentVersion = -1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final ResponseError errors) {
                DisclaimerDialog.currentVersion = -1;
            }
        });
    }


    /**
     * Pads the activity's content view by the system bar insets each time insets are applied, so
     * the layout sits between the status and navigation bars; the insets are returned unconsumed
     * so they continue to be dispatched.
     */
    private void setupWindowInsets() {
        final View contentView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(contentView,
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View view,
                                                                  WindowInsetsCompat insets) {
                        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        view.setPadding(systemBars.left, systemBars.top,
                                systemBars.right, systemBars.bottom);
                        return insets;
                    }
                });
    }

    /**
     * Forwards the return code of a totpAuth message to the open auth dialog's helper handler as
     * MSG_AUTH_RESULT with the code in obj; when no auth dialog exists or it is not showing, the
     * response is dropped.
     */
    private void handleTotpAuthResponse(final TOTPAuthResponse msg) {
        Dialog authDialog = TfaLoginHelper.authDialog;
        if (authDialog != null && authDialog.isShowing()) {
            String returnCode = msg.getReturnCode();
            Handler handler = TfaLoginHelper.authDialog.getHelper().getHandler();
            Message message = new Message();
            message.what = TfaAuthDialog.MSG_AUTH_RESULT;
            message.obj = returnCode;
            handler.sendMessage(message);
        }
    }

    /**
     * Builds the round trade/login button inside selectTradeLayout at runtime. The container
     * height becomes one and a half menu heights, e.g. 120 for a MENU_HEIGHT of 80. Clicks go to
     * onTradeButtonClick with the single TradeSelectDialog created here, which is given the button
     * layout.
     */
    private void addTradeButton() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectTradeLayout.getLayoutParams();
        layoutParams.height = (int)(MenuFragment.MENU_HEIGHT + MenuFragment.MENU_HEIGHT / 2);

        final LinearLayout btnLayout = new LinearLayout(this);
        // The fixed id is needed because the label added below is positioned with
        // RelativeLayout.BELOW this id.
        btnLayout.setId(R.id.menu_middle_icon_bg);
        btnLayout.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        btnLayout.setBackground(AppBridge.getDrawableById(R.drawable.circle_bg));
        TradeSelectDialog tradeDialog = new TradeSelectDialog(this, btnLayout);
        btnLayout.setOnClickListener(v -> { onTradeButtonClick(tradeDialog, v);
        });
        ImageView icon = new ImageView(this);
        icon.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        icon.setImageDrawable(AppBridge.getDrawableById(R.drawable.trade_icon));
        AppBridge.setViewSize(icon, 55, 55);
        btnLayout.addView(icon);

        // These RelativeLayout params replace the LinearLayout ones set earlier, because the
        // parent selectTradeLayout is a RelativeLayout and reads only its own rule-based params.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnLayout.setLayoutParams(relativeLayoutParams);
        selectTradeLayout.addView(btnLayout);

        TransTextView textView = new TransTextView(this, null);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.parseColor("#647D93"));
        textView.setFakeBoldText(true);
        textView.setTextSize(11);
        // The label is chosen once, when the button is built: the trade string for a logged-in
        // user, the login string otherwise.
        textView.setText((MainHelper.isLoggedIn()) ? AppBridge.getFormattedString(R.string.com_talrotia_trade) : AppBridge.getFormattedString(R.string.com_talrotia_login) );
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the label 10 pixels up toward the icon, and with
        // ALIGN_PARENT_BOTTOM the 10-pixel bottom margin keeps it off the container's bottom edge.
        params.setMargins(0, -10, 0, 10);
        params.addRule(RelativeLayout.BELOW, btnLayout.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView.setLayoutParams(params);
        selectTradeLayout.addView(textView);
    }

    /**
     * Looks up the child views of mainLayout and wires their listeners; onCreate calls it after
     * inflating mainLayout, and addTradeButton depends on the selectTradeLayout found here.
     * Tapping the chat icon opens the chat room, and tapping the retry text asks the main fragment
     * to refresh.
     */
    private void initViews() {
        retryLayout = (LinearLayout) mainLayout.findViewById(R.id.retry_Layout);
        mainContent = (FrameLayout) mainLayout.findViewById(R.id.main_content);
        chatContent = (FrameLayout) mainLayout.findViewById(R.id.chat_content);
        chatFrame = (FrameLayout) mainLayout.findViewById(R.id.chat_fl);
        integratedPortfolioContent = (FrameLayout) mainLayout.findViewById(R.id.integrated_portfolio_content);
        chatEntryIcon = (ImageView) mainLayout.findViewById(R.id.chatEntry);
        chatEntryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatRoom();
            }
        });
        chatNoticeCount = (TransTextView) mainLayout.findViewById(R.id.chatNoOfNotice);
        DebugFlags.tintDrawable(MainActivity.this, chatNoticeCount.getBackground(), R.color.red);
        retryText = (TransTextView) mainLayout.findViewById(R.id.retry);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MainHelper.getMainFragment().refresh();
            }
        });

        RelativeLayout mainPartView = (RelativeLayout) mainLayout.findViewById(R.id.main_part);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainPartView.getLayoutParams();
        // Leaves SHORTCUT_HEIGHT free below the main part for the bottom menu;
        // setMenuVisible(true) applies the same margin again after it has been zeroed.
        layoutParams.setMargins(0, 0, 0, MenuFragment.SHORTCUT_HEIGHT);
        mainPartView.setLayoutParams(layoutParams);

        menuLayout = (FrameLayout) mainLayout.findViewById(R.id.menu);
        RelativeLayout.LayoutParams menuLayoutParams = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
        menuLayoutParams.height = (int) MenuFragment.MENU_HEIGHT;
        menuLayout.setLayoutParams(menuLayoutParams);
        selectTradeLayout = (RelativeLayout) mainLayout.findViewById(R.id.settled_selectTrade);

        // The trade button is built only when MainHelper reports select-trade mode; otherwise the
        // slot is taken out of layout with GONE.
        if (MainHelper.hasSelectTrade()) {
            selectTradeLayout.setVisibility(View.VISIBLE);
            addTradeButton();
        } else {
            selectTradeLayout.setVisibility(View.GONE);
        }

        AppBridge.setViewSize(chatEntryIcon, 40, 40);
        AppBridge.setViewSize(chatNoticeCount, 20, 20);
        AppBridge.setTextSizeScaled(chatNoticeCount, 15.0F);
    }


    /**
     * Builds a message with what 13199 and the stored refresh data under "data" and passes it
     * directly to the main fragment's _refreshUI, without going through a Handler; refreshChildUI
     * does the same for the fragment's childFM. Both are static so they can be posted as method
     * references.
     */
    private static void refreshMainUI() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data", AppStateHelper.getRefreshData());
        msg.setData(bundle);
        msg.what = 13199;
        MainHelper.getMainFragment()._refreshUI(msg);
    }

    private static void refreshChildUI() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data", AppStateHelper.getRefreshData());
        msg.setData(bundle);
        msg.what = 13199;
        MainHelper.getMainFragment().childFM._refreshUI(msg);
    }

    /**
     * A logged-out user is passed to the action handler from AppStateHelper together with the host
     * activity; a logged-in user gets the trade selection dialog.
     */
    private static void onTradeButtonClick(TradeSelectDialog tradeSelectDialog, final View view) {
        if (!MainHelper.isLoggedIn()) {
            AppStateHelper.getActionHandler().handle(AppStateHelper.hostActivity);
        } else {
            tradeSelectDialog.show();
        }
    }


    /**
     * Requests the login status for this device, sending the identifier encoded by
     * DebugFlags.encodeDeviceId as the deviceId parameter. On a response it resets
     * TfaRequests.pollInterval and, when DebugFlags allows a dialog and returnCode is "0", shows
     * the auth popup with the raw response text. Errors are only logged. onResume and
     * checkLoginOnResume call it.
     */
    private void checkLoginStatus() {
        TfaRequests.requestLoginStatus(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleLoginStatus((String) response);
            }

            private void handleLoginStatus(String loginStatus) {
                AppLog.logDebug("TFA", "loginStatus = " + loginStatus);
                TfaRequests.pollInterval = DebugFlags.getPollInterval();
                try {
                    JSONObject loginStatusJSONObject = new JSONObject(loginStatus);

                    if (DebugFlags.canShowDialog(AppBridge.getAppContext())) {
                        if (loginStatusJSONObject.getString("returnCode").equals("0")
                                && loginStatusJSONObject.getString("os") != null) {
                            TfaAuthPopup.showAuthPopup(AppBridge.getMainActivity(), loginStatus);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final ResponseError error) {
                AppLog.logDebug("TFA", "loginStatus ErrorResponse!");
            }
        }, "deviceId=" + DebugFlags.encodeDeviceId(VersionChecker.getDeviceIdentifier()));
    }

    /**
     * Only "totpAuth" messages are acted on, and the cast relies on messages of that type being
     * TOTPAuthResponse instances. onCreate registers this activity for the same type on
     * TradeConnection and onDestroy removes it.
     */
    @Override
    protected void onMessageReceived(MsgBase msgBase) {
        //listen to the totpAuth response
        String msgType = msgBase.getMsgType();
        if (msgType.equals("totpAuth")) {
            TOTPAuthResponse msg = (TOTPAuthResponse) msgBase;
            handleTotpAuthResponse(msg);
        }
    }

    /**
     * Re-applies the theme with true, where onCreate passes false, and sets the kept mainLayout as
     * content again, so the views found in initViews stay valid.
     */
    public void showMainLayout() {
        AppBridge.applyTheme(this,true);
        setContentView(mainLayout);
    }

    /**
     * Shows the given menu, or the last one for -1, then acts on market. For 10 the symbol goes
     * straight to the active fragment when QUOTE is current; otherwise it is stored as the default
     * code and that menu is selected. For 40 the params are kept in LoginApi.pendingParams and
     * their "to" entry picks the target, as traced below.
     */
    public void navigateToMenu(int menuId, String symbol, int market, int subPage, Bundle params) {
        showMenuFragment(menuId == -1 ? ModuleManager.lastMenuId : menuId);
        if (market == 10)
        {
            if (ModuleManager.curMenuId == ModuleManager.QUOTE) {
                AppStateHelper.activeFragment.onCodeInput(symbol);
            } else {

                AppStateHelper.setDefaultCode(symbol);
                MenuFragment.selectMenu(market);
            }
        }

        if (market == 40)
        {
            MainHelper.setPendingJump(true);
            LoginApi.pendingParams = params;
            // params must be non-null on this path. A missing "to" gives "", which matches neither
            // "eIPO" nor "Corporate" and so ends in changeMenu(subPage) when tab 40 is already
            // checked.
            String destination = params.getString("to", "");

            // With tab 40 already checked, an open eIPO or Corporate child is refreshed in place
            // instead of being replaced; if the child is of another type, the menu changes to
            // subPage. With another tab checked, changeMainMenuByChild switches to tab 40 at
            // subPage.
            if (MenuFragment.mRadiogroup.getCheckedRadioButtonId() == 40) {
                if (AppStateHelper.getChildHolder() != null) {
                    AppStateHelper.getChildHolder().setMainAreaEnabled(false);
                }
                boolean handled = false;
                if (destination.equals("eIPO")) {
                    RefreshContentFragment childFM = AppStateHelper.activeFragment.childFM;
                    if (childFM instanceof EipoFragment) {
                        ((EipoFragment) childFM).refreshEipo();
                        handled = true;
                    }
                }
                if (!handled && destination.equals("Corporate")) {
                    RefreshContentFragment childFM = AppStateHelper.activeFragment.childFM;
                    if (childFM instanceof CorporateFragment) {
                        ((CorporateFragment) childFM).showCorporateContent();
                        handled = true;
                    }
                }
                if (!handled) {
                    AppStateHelper.activeFragment.changeMenu(subPage);
                }
            } else {
                ModuleManager.changeMainMenuByChild(40, subPage);
            }


        }
    }

    /**
     * Returns from chat to the menu content: shows main_content, hides chat_content and, if it
     * exists, the chat fragment, with commitNow so the hide is applied before this method returns.
     * -1 resolves to ModuleManager.lastMenuId, which showChatRoom set to the menu shown before
     * chat. It then makes that menu's fragment the active one in AppStateHelper, but it does not
     * replace the displayed fragment itself.
     */
    public void showMenuFragment(int menuId) {
        mainContent.setVisibility(View.VISIBLE);
        chatContent.setVisibility(View.GONE);
        chatEntryIcon.setVisibility(View.VISIBLE);

        if (chatFragment != null)
            getSupportFragmentManager().beginTransaction().hide(chatFragment).commitNow();
        if(menuId == -1)
            menuId = ModuleManager.lastMenuId;

        ModuleManager.curMenuId = menuId;
        // Entering settings records the menu to come back to in beforeChatMenuId, unless the last
        // menu was chat.
        if(ModuleManager.curMenuId == ModuleManager.SETTING){
            if(ModuleManager.lastMenuId != ModuleManager.CHAT)
                ModuleManager.beforeChatMenuId = ModuleManager.lastMenuId;
        }
        ModuleManager.lastMenuId = ModuleManager.CHAT; //ChatMenuId
        AppStateHelper.activeFragment = ModuleManager.getFragment(ModuleManager.curMenuId);
        AppStateHelper.setCurrentFragment(AppStateHelper.activeFragment);

    }

    /**
     * Reverses showPortfolio: shows the main content and chat frame, hides the portfolio panel,
     * brings back the bottom menu and makes the current menu's fragment active again. It expects
     * showPortfolio to have created portfolioFragment, since that field is passed to hide()
     * directly.
     */
    public void showMainContent() {
        mainContent.setVisibility(View.VISIBLE);
        chatFrame.setVisibility(View.VISIBLE);
        integratedPortfolioContent.setVisibility(View.GONE);
        setMenuVisible(true);
        getSupportFragmentManager().beginTransaction().hide(portfolioFragment).commitNow();
        AppStateHelper.activeFragment = ModuleManager.getFragment(ModuleManager.curMenuId);
        AppStateHelper.setCurrentFragment(AppStateHelper.activeFragment);
    }

    /**
     * Showing restores the SHORTCUT_HEIGHT bottom margin on main_part and fades the menu in;
     * hiding zeroes the margin so main_part takes the full height and removes the menu with GONE,
     * without any animation.
     */
    public void setMenuVisible(boolean shouldVisible) {
        if(shouldVisible) {
            RelativeLayout mainPartView = (RelativeLayout) mainLayout.findViewById(R.id.main_part);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainPartView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, MenuFragment.SHORTCUT_HEIGHT);
            mainPartView.setLayoutParams(layoutParams);

            mainLayout.findViewById(R.id.menu).setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.menu).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        }
        else {
            RelativeLayout mainPartView = (RelativeLayout) mainLayout.findViewById(R.id.main_part);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainPartView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            mainPartView.setLayoutParams(layoutParams);

            mainLayout.findViewById(R.id.menu).setVisibility(View.GONE);
        }

    }


    /**
     * Swaps the main content for the chat panel and hides the chat icon and its unread badge. The
     * chat fragment is found by its tag, so one instance is reused: the first call creates it with
     * AppConfig.appVersion as chat key, or the default key when that is null, and adds it, while
     * later calls update the key, show it and make it active. The current fragment is saved as
     * primaryFragment, and the current menu id moves into lastMenuId before curMenuId becomes
     * CHAT.
     */
    public void showChatRoom() {
        mainContent.setVisibility(View.GONE);
        chatContent.setVisibility(View.VISIBLE);
        chatEntryIcon.setVisibility(View.GONE);
        chatNoticeCount.setVisibility(View.GONE);
        AppStateHelper.primaryFragment = AppStateHelper.activeFragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        chatFragment = (PortfolioHostFragment) fm.findFragmentByTag(AppBridge.getFormattedString(R.string.chat_room_tag));
        if (chatFragment == null) {
            String CHATKEY = AppConfig.appVersion;
            chatFragment = PortfolioHostFragment.newInstance(this, CHATKEY == null ? MainHelper.getDefaultChatKey() : CHATKEY);
            // commitAllowingStateLoss lets the transaction run even after the activity's state has
            // been saved, at the price of the change being lost if the activity is later restored
            // from that state.
            transaction.add(R.id.chat_content, chatFragment, AppBridge.getFormattedString(R.string.chat_room_tag)).commitAllowingStateLoss();
        }
        else {
            String CHATKEY = AppConfig.appVersion;
            chatFragment.setChatKey(CHATKEY == null ? MainHelper.getDefaultChatKey() : CHATKEY);
            transaction.show(chatFragment).commitAllowingStateLoss();
            AppStateHelper.activeFragment = chatFragment;
            AppStateHelper.setCurrentFragment(AppStateHelper.activeFragment);
        }
        ModuleManager.lastMenuId = ModuleManager.curMenuId;
        ModuleManager.curMenuId = ModuleManager.CHAT;
    }

    /**
     * Non-cancelable confirm dialog using the platform Material light alert theme. Cancel only
     * closes it; Confirm sets MyApplication.exitOnDestroy and finishes ctx, and any exception from
     * that is printed rather than thrown.
     */
    public void showExitDialog(final Activity ctx) {
        new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(AppBridge.getFormattedString(R.string.com_talrotia_exit_the_system))
                .setNegativeButton(ctx.getResources().getString(R.string.com_talrotia_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(ctx.getResources().getString(R.string.com_talrotia_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    MyApplication.exitOnDestroy = true;
                    ctx.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setCancelable(false).create().show();
    }


    /**
     * Opens the integrated portfolio full screen: it leaves chat first if chat is visible, hides
     * the content and chat frame and the bottom menu, and shows the portfolio panel. The portfolio
     * fragment is created and added on the first call and shown again on later ones, when it also
     * becomes the active fragment.
     */
    public void showPortfolio() {
        if(chatFragment != null && chatFragment.isVisible())
            showMenuFragment(-1);
        mainContent.setVisibility(View.GONE);
        chatFrame.setVisibility(View.GONE);
        integratedPortfolioContent.setVisibility(View.VISIBLE);
        setMenuVisible(false);
        AppStateHelper.primaryFragment = AppStateHelper.activeFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (portfolioFragment == null) {
            portfolioFragment = new IntegratedPortfolioFragment();
            transaction.add(R.id.integrated_portfolio_content, portfolioFragment).commitAllowingStateLoss();
        } else {
            transaction.show(portfolioFragment).commitAllowingStateLoss();
            AppStateHelper.activeFragment = portfolioFragment;
            AppStateHelper.setCurrentFragment(AppStateHelper.activeFragment);
        }

    }

    @Override
    public void showRetry() {
        retryLayout.post(new Runnable() {
            public void run() {
                MainHelper.getMainFragment().dismissAllLoading();
                if (retryLayout.getVisibility() != View.VISIBLE) {
                    retryText.setText( AppBridge.getFormattedString(R.string.com_talrotia_retry));
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Wraps the base context with the locale from SettingHelper before the activity uses it, so
     * this activity's resources resolve in the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase, SettingHelper.getLocale()));
    }




    /**
     * Push string events have no effect in this activity.
     */
    @Override
    public void onStringEvent(String message) {

    }


    /**
     * Hands the portfolio request, together with the caller's handler, price group and language,
     * to TradeApi.
     */
    @Override
    public void sendMessageToHandler(Handler handler, String priceGroup, String language) {
        TradeApi.requestPortfolio(handler, priceGroup, language);
    }

    /**
     * Closes only the bid/ask ticket; the GlobalTicket is left as it is.
     */
    @Override
    public void dismissLoginPopup() {
        if (loginPopupHelper != null && loginPopupHelper.popup.isShowing()) {
            loginPopupHelper.popup.dismiss();
        }
    }

    @Override
    public void stopTimers() {
        TradeConnection.reset();
    }

    @Override
    public void checkNetworkStatus() {
        // Reconnects only when the trade connection is down, showing the loading dialog first;
        // when it is already connected nothing happens.
        if (!TradeConnection.isConnected()) {
            TradeUtils.showLoadingDialog();
            TradeConnection.connect();
        }
    }

    @Override
    public void setRetryBottomMargin(int margin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) retryLayout.getLayoutParams();
        layoutParams.bottomMargin = margin;
    }

    /**
     * Registers the fragment with TradeConnection under the tag; removeFragmentByTag undoes the
     * registration.
     */
    @Override
    public void addFragmentByTag(String tag, Fragment fragment) {
        TradeConnection.register2(tag, fragment);

    }

    @Override
    public void sendQuoteRequest(String Quote) {
        // The token update is sent only when TfaLoginHelper.tfaRequired is "Y"; otherwise the
        // value is dropped.
        if(TfaLoginHelper.tfaRequired.equals("Y")) {
            TradeConnection.sendTokenUpdate(Quote);
        }
    }


    /**
     * Opens a trade ticket for the intent, but only once an account is selected. Exchange codes
     * accepted by TradeUtils.useOrderTicket use the GlobalTicket, opened only when it is not
     * already showing and given the first extra argument as its PopupController. Every other case
     * uses the bid/ask ticket, which is closed first so it reopens with the new intent, on the
     * main fragment's child fragment or on the main fragment itself when there is no child.
     */
    @Override
    public void handleIntentPopup(Intent intent, Object... objects) {
        if (!MainHelper.isAccountSelected()) {
            return;
        }

        // The intent must carry extras; when EXCHANGE_CODE is missing, the bid/ask ticket is used.
        Bundle bundle = intent.getExtras();
        String exchangeCode = bundle.getString("EXCHANGE_CODE");
        if (exchangeCode != null && TradeUtils.useOrderTicket(exchangeCode)) {

            if (secondaryPopupHelper == null) {
                secondaryPopupHelper = new GlobalTicket();
            }
            if (secondaryPopupHelper.popup == null || !secondaryPopupHelper.popup.isShowing()) {
                if (objects != null && objects.length > 0) {
                    secondaryPopupHelper.setCallback((PopupController) objects[0]);
                }
                secondaryPopupHelper.open(MainHelper.getMainFragment().childFM, intent);
            }
            return;
        }

        if (loginPopupHelper == null) {
            loginPopupHelper = new TradeBidAskTicket();
        }
        if (loginPopupHelper.popup != null && loginPopupHelper.popup.isShowing()) {
            loginPopupHelper.popup.dismiss();
        }

        if (loginPopupHelper.popup == null || !loginPopupHelper.popup.isShowing()) {
            if (MainHelper.getMainFragment().childFM == null) {
                loginPopupHelper.open(MainHelper.getMainFragment(), intent);
            } else {
                loginPopupHelper.open(MainHelper.getMainFragment().childFM, intent);
            }
        }
    }

    @Override
    public boolean isPopupShowing() {
        // Reports only the bid/ask ticket, not the GlobalTicket.
        return loginPopupHelper != null && loginPopupHelper.popup.isShowing();
    }


    @Override
    public void checkLoginOnResume() {
        checkLoginStatus();
    }


    @Override
    public RefreshContentFragment createChildFragment(final int menuId) {
        // HOME gets the child home fragment, and every other menu id gets a web page fragment.
        if (menuId == ModuleManager.HOME) return new ChildHomeFragment();
        return new WebPageFragment();
    }


    @Override
    public BaseFragment createFragment(int menuId) {
        if (menuId == ModuleManager.SETTING) {
            return new SettingMainFragment();
        }
        else if(menuId == ModuleManager.TRADE) {
            return new TradeMainFragment();
        }
        else if(menuId == ModuleManager.HOME) {
            return MainHelper.useNewHome() ? new HomeFragment2() : new HomeFragment();
        }
        else if(menuId == ModuleManager.MESSAGE) {
            return new MessageFragment();
        }
        else if(menuId == ModuleManager.FUND) {
            return new FundTradeFragment();
        }
        else
        {
            if(menuId == ModuleManager.PERSON) {
                return new PersonReportFragment();
            }
            else
                return null;
        }

    }


    @Override
    public void showModule(int menuId) {
        // Hides the retry bar, leaves chat if it is open, and puts the menu's fragment on screen.
        // The newer home fragment goes into full_screen_content in place of main_content, while
        // all others go into main_content in place of full_screen_content. Any exception is
        // printed and not rethrown.
        try {
            hideRetry();
            if (chatFragment != null && chatFragment.isVisible()) {
                showMenuFragment(menuId);
            }
            BaseFragment fragment = ModuleManager.getFragment(menuId);
            if (fragment != null) {
                if (fragment instanceof HomeFragment2) {
                    MainHelper.replaceFullScreen(this, R.id.full_screen_content, R.id.main_content, fragment);
                } else {
                    MainHelper.replaceContent(this, R.id.main_content, R.id.full_screen_content, fragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void stopTradeSession() {
        if(TradeConnection.isConnected())
            TradeConnection.disconnect();
    }


    @Override
    public void removeFragmentByTag(String tag, Fragment fragment) {
        TradeConnection.unregister(tag, fragment);
    }



    @Override
    public void hideRetry() {
        // Posted to the same view's queue as showRetry, so show and hide calls take effect on the
        // UI thread in the order they were made.
        retryLayout.post(new Runnable() {
            @Override public void run() {
                if (retryLayout.getVisibility() != View.GONE)
                    retryLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1234 && resultCode == TFARegistration.RESULT_TFA) {
            String tfaStatus = intent.getStringExtra("tfaStatus");
            switch (tfaStatus) {
                // When 2FA is required, a sent request is resent with flag 0; otherwise the prompt
                // is shown. When it is not required, one-tap mode is tried first, then dual login,
                // and only then is the trade socket opened (its resumed session sends the initial
                // trade requests).
                case "Re_register":
                    LoginScreen.updateLoginMode(AppBridge.getMainActivity());
                    if (TfaLoginHelper.tfaRequired.equals("Y")) {
                        if (TfaLoginHelper.requestSent)
                            TfaLoginHelper.resendOneTap(TfaLoginHelper.oneTapMode, 0);
                        else
                            TfaPrompt.show(AppBridge.getMainActivity(), false);
                    } else {
                        if (TfaLoginHelper.oneTapMode > 0) {
                            if (TfaLoginHelper.requestSent)
                                TfaLoginHelper.resendOneTap(TfaLoginHelper.oneTapMode, 1);
                            else
                                TfaLoginHelper.sendOneTap(TfaLoginHelper.oneTapMode);
                        } else if (TfaLoginHelper.dualLoginMode > 0)
                            TfaLoginHelper.sendDualLogin();
                        else {
                            MainHelper.finishTfa();
                            TradeConnection.connect();
                        }
                    }
                    break;

                case "NR":
                    MainHelper.finishTfa();
                    TradeConnection.connect();
                    break;

                case "R":
                case "M":
                    if (tfaStatus.equals("R")) {
                        if (TradeConnection.isConnected()) {
                            TradeConnection.disconnect();
                        }
                    }
                    if (LoginScreen.getLoginCallback() != null)
                        LoginScreen.getLoginCallback().onSessionResult(1);
                    break;
                default:
                    break;
            }
        } else
            MainHelper.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When Welcome.isMainLaunched is false the app is restarted through AppRestarter and the
        // rest of setup is skipped; onResume makes the same check.
        if (!Welcome.isMainLaunched) {
            AppRestarter.restart();
            return;
        }

        VersionChecker.busy = false;
        // Registers this activity with MainHelper under each callback interface it implements; the
        // library calls back through these for navigation, status, data, push and auto-rotate
        // handling.
        MainHelper.handleLaunchIntent(this.getIntent());
        MainHelper.setActivity(this);
        MainHelper.setNavCallback(this);
        MainHelper.setStatusCallback(this);
        MainHelper.setRepository(this);
        MainHelper.setPushListener(this);
        MainHelper.initAutoRotateListener(this);

        // Login dialogs and popup checks and dismissal go to LoginScreen, while showExit opens
        // this activity's exit dialog.
        MainHelper.setErrorCallback(new ErrorCallback() {
            @Override
            public void showLoginDialog(Context arg0) {
                LoginScreen.show(arg0);
            }

            @Override
            public boolean isAnyPopupShowing() {
                return LoginScreen.isAnyPopupShowing();
            }

            @Override
            public void showExit() {
                MainActivity.this.showExitDialog(MainActivity.this);
            }

            @Override
            public void dismissPopups() {
                LoginScreen.dismissPopups();
            }
        });


        MainHelper.setInitialized(false);

        if (MainHelper.hasSelectTrade()) {
            MainHelper.setDefaultMenu(130);
        } else {
            MainHelper.setDefaultMenu(MarketConstants.DEFAULT_MENU_ID);
        }


        AppBridge.applyTheme(this, false);
        // Registered under the same "totpAuth" type that onMessageReceived checks; onDestroy
        // unregisters it.
        TradeConnection.registerCallback("totpAuth", this);
        DebugFlags.init(this);

        fetchDisclaimerVersion();
        PermissionHelper.initRequiredPermissions();

        // The menu settings (shortcuts) are loaded before the layout is inflated: the bottom menu
        // fragment in activity_main builds its buttons from them while it is inflated.
        MainHelper.initMenu(this);
        mainLayout = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // Reacts only when the height changes, so pure horizontal moves are ignored. With top 0,
        // bottom 1800 and an old bottom of 1800, nothing runs; a new bottom of 1200 stores 1200 in
        // AppStateHelper.screenHeight and resizes any open navigation popup and login dialog.
        mainLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (height != (oldBottom - oldTop)) {
                    MainHelper.onLayoutResized(MainActivity.this);
                    AppStateHelper.screenHeight = height;
                    if (MenuNavigation.isShowing()) {
                        MenuNavigation.navigationPop.update(AppBridge.getScreenWidth(), AppBridge.getScreenHeight() - MenuFragment.SHORTCUT_HEIGHT);
                    }
                    if (LoginScreen.isAnyPopupShowing()) {
                        LoginScreen.resizeLoginDialog();
                    }
                }
            }
        });
        initViews();
        mainLayout.findViewById(R.id.retry);
        setContentView(mainLayout);
        // Runs after setContentView, so android.R.id.content resolves to the frame that now holds
        // mainLayout.
        setupWindowInsets();

        MainHelper.loadMenuSettings();

        // The chat entry is shown only for a logged-in user whose AppConfig.orderList contains
        // "10005", and ChatOrderHelper is initialized only in that case.
        if (MainHelper.isLoggedIn() && AppConfig.orderList.contains("10005")) {
            chatEntryIcon.setVisibility(View.VISIBLE);
            ChatOrderHelper.init(this);

        } else {
            chatEntryIcon.setVisibility(View.GONE);
        }

        // On a recreate after a settings change the flag is consumed here. When settingsChanged is
        // false, the menu switches to ModuleManager.beforeSetting and then to 99. Both flags are
        // cleared either way, and the welcome dialog and default-menu choice in the else branch
        // are skipped.
        if (SettingHelper.needRecreate) {
            SettingHelper.needRecreate = false;

            if (!SettingHelper.settingsChanged) {
                ModuleManager.changeMainMenu(ModuleManager.beforeSetting);
                ModuleManager.changeMainMenu(99);
            }
            SettingHelper.settingsChanged = false;
        } else {
            // Normal start: a logged-out user lands on menu 0 when a shortcut is set and on 20
            // otherwise. A logged-in user goes to a pending menu id through changeMainMenuByChild
            // (sub page 2 for 35, 0 for others) and the id is cleared; without one the default
            // menu is used, unless the menu map exists and lacks that id, in which case 20 is
            // used.
            TradeUtils.showWelcomeDialogIfNeeded(this);
            if (!MainHelper.isLoggedIn()) {
                if (SettingHelper.isMenuShortCutSet())
                    ModuleManager.changeMainMenu(0);
                else
                    ModuleManager.changeMainMenu(20);
            }
            else {
                if (AppStateHelper.getPendingMenuId() != -1) {
                    if(AppStateHelper.getPendingMenuId() == 35) {
                        ModuleManager.changeMainMenuByChild(AppStateHelper.getPendingMenuId(), 2);
                    }
                    else
                        ModuleManager.changeMainMenuByChild(AppStateHelper.getPendingMenuId(), 0);
                    AppStateHelper.setPendingMenuId(-1);
                }
                else if(MenuIconManager.getTotalMenuMap() != null && !MenuIconManager.getTotalMenuMap().containsKey(MainHelper.getDefaultMenuId()))
                    ModuleManager.changeMainMenu(20);
                else
                    ModuleManager.changeMainMenu(MainHelper.getDefaultMenuId());

                handlePendingNavigation();
            }
        }
        // For a logged-in user WssSession is started, and menu icons are set up unless
        // select-trade mode is on and no account has been chosen yet.
        if (MainHelper.isLoggedIn()) {
            WssSession.start();

            if(!MainHelper.hasSelectTrade() || MainHelper.isAccountSelected()) TradeUtils.setupMenuIcons();
        }
        // The data refresh runs on the executor from ExecutorProvider, and only when the user is
        // logged in, the account state is ready and AppBridge's flag is enabled; a failure is only
        // printed.
        if (MainHelper.isLoggedIn() && AccountState.isReady() && AppBridge.isEnabledFlag()) {
            ExecutorProvider.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppInitializer.refreshData(AppInitializer.getDataBundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        MainHelper.applyConfig(MainHelper.getConfig());
        MainHelper.startServices();
        AppConfig.loggedIn = true;

        // A launch intent carrying "errorMsg" shows that text in a trade message dialog once the
        // rest of setup has run.
        if(getIntent() != null && getIntent().hasExtra("errorMsg")){
            String errorMsg=getIntent().getStringExtra("errorMsg");
            TradeMsgDialog tmd = new TradeMsgDialog(0);
            tmd.showMsg(errorMsg);
        }
    }

    @Override
    protected void onDestroy() {
        MainHelper.release();
        super.onDestroy();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        manager.killBackgroundProcesses(getPackageName());
        TradeConnection.unregisterCallback("totpAuth", this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key on key-down goes entirely to MainHelper.handleBackKey, whose return value
        // decides whether the event is consumed; every other key keeps the default handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
            return MainHelper.handleBackKey();
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionHelper.requestCodeStorage) {
            boolean isAllAccept = true;
            boolean neverAsk = false;
            StringBuilder unacceptedPermissions = new StringBuilder();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isAllAccept = false;
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        unacceptedPermissions.append(permissions[i]).append("\n");
                        neverAsk = true;
                    }
                }
            }
            if (isAllAccept) {
                if (LoginScreen.getLoginCallback() != null) {
                    LoginScreen.getLoginCallback().onPermissionGranted();
                }
            } else {
                if (neverAsk) {
                    PermissionHelper.showPermissionDialog(AppBridge.getMainActivity(), unacceptedPermissions + AppBridge.getFormattedString(R.string.permission_msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //用戶點擊 確定後，跳轉畫面
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", AppBridge.getMainActivity().getPackageName(), null));
                            startActivityForResult(intent, PermissionHelper.requestCodeStorage);
                        }
                    }, null);
                } else {
                    Toast.makeText(AppBridge.getMainActivity(), AppBridge.getFormattedString(R.string.permission_clue), Toast.LENGTH_SHORT).show();
                }
                if (LoginScreen.getLoginCallback() != null) {
                    LoginScreen.getLoginCallback().onSessionResult(0);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (LoginScreen.loginDialog != null && LoginScreen.loginDialog.isShowing()) {
            try {
                LoginScreen.loginDialog.dismiss();
            } catch (Exception e) {
                LoginScreen.loginDialog = null;
            }
        }

        if (MenuNavigation.isShowing()) {
            try {
                MenuNavigation.navigationPop.dismiss();
            } catch (Exception e) {
                MenuNavigation.navigationPop = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Welcome.isMainLaunched) {
            AppRestarter.restart();
            return;
        }
        isPaused = false;
        MainHelper.setActivity(this);
        MainHelper.setResumedActivity(this);
        MainHelper.onMenuResumed(MenuFragment.mRadiogroup.getCheckedRadioButtonId());
        SettingHelper.checkNoticeRight();
        MainHelper.checkState(this);
        if (!MainHelper.isLoggedIn() && DebugFlags.needCheckLogin) {
            checkLoginStatus();
            DebugFlags.needCheckLogin = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!NotificationUtils.isTopActivity()) {
            DebugFlags.needCheckLogin = true;
        }

    }

    @Override
    public void refreshPopupList(List bidAskStocks) {
        if (loginPopupHelper != null && loginPopupHelper.popup.isShowing())
            loginPopupHelper._refresh(bidAskStocks);
    }

    @Override
    public void showMainFragment(String title, boolean showHome) {
        MainHelper.showFragment(R.id.main_content, title, showHome);
    }

    @Override
    public void setMainAreaEnabled(boolean enabled) {
        MainHelper.setMainAreaEnabled(enabled);
    }

    @Override
    public void onMenuSelected(String child, boolean showHome) {
        if(child.equals("ChatRoom")) {
            showChatRoom();
        }
    }

    /** Login and quote actions of the library's screens (ServicesCallback). */
    @Override
    public void launch(Activity activity) {
        LoginScreen.show(activity);
    }

    @Override
    public void cancel() {
        showExitDialog(this);
    }

    @Override
    public void reset() {
        LoginScreen.logout();
    }

    @Override
    public void handle(Activity activity) {
        LoginScreen.show(activity);
    }

    @Override
    public void requestLogin(Activity activity) {
        LoginScreen.show(activity);
    }

    @Override
    public void showLogin(Activity activity) {
        LoginScreen.show(activity);
    }

    /** Opens the quote page (menu 10) on the code. */
    @Override
    public void openQuote(String code, boolean fromList) {
        AppStateHelper.setDefaultCode(code);
        ModuleManager.changeMainMenu(10);
    }

    @Override
    public boolean isActive() {
        return LoginScreen.isAnyPopupShowing();
    }

}
