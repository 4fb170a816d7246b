/*
 * Builds the settings screen and routes the user from it to its sub-pages, toggles and a paged
 * user guide. onCreateView inflates the layout, stores the fragment as the static instance and
 * calls initViews. initViews looks up each row, shows or hides rows from the login state reported
 * by AppBridge and MainHelper and from feature flags, paints each choice group and wires the click
 * handlers. Most rows call openSubPage, which shows a child fragment in main_content in place of
 * the main scroll; closeSubPage reverses this. Toggles write through SettingHelper or DebugFlags
 * and then call the matching update...Colors method, which colours the active option and makes it
 * unclickable.
 */
package com.talrotia.mq.setting;

import com.talrotia.android.iq.components.ChangePwdDialog;
import com.talrotia.android.iq.hybrid.eStatement.EStatementFragment;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.components.CircleIndicator;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.account.LoginScreen;
import app.auth.FingerprintAuth;
import app.login.SessionStore;
import app.login.VersionChecker;
import network.ResponseError;
import app.tfa.DebugFlags;
import app.tfa.TfaRequests;
import app.trade.ReturnCodeMessages;
import app.trade.TradeApi;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance is tracked at a time, through the static instance field. Sub-pages are child
 * fragments of this fragment, so they share its back bar and its returnToSettings flag.
 */
public class SettingMainFragment extends BaseFragment {
    private TransTextView tcLanText, scLanText, enLanText;
    private TransTextView usCnText, usEnText;
    private TransTextView floatingIconOnText, floatingIconOffText;
    private TransTextView vibrationOnText, vibrationOffText;
    private TransTextView chartHorizontalText, chartVerticalText;
    private TransTextView fingerprintOnText, fingerprintOffText;
    private View settingTitle;
    public View backTitle;
    public IconTextView backButton;
    public View saveButton;
    private ScrollView mainScroll;
    private FrameLayout mainContent;
    /**
     * Both colours are resolved when the fragment object is constructed, so AppBridge must already
     * be able to resolve colours by then. Every update...Colors method paints the active option
     * with selectedColor and the other options with unselectedColor.
     */
    private int selectedColor = AppBridge.getColorById(R.color.com_talrotia_setting_selected);
    private int unselectedColor = AppBridge.getColorById(R.color.com_talrotia_setting_unselected);
    /**
     * This is the fragment last passed to openSubPage, and closeSubPage removes it, so
     * closeSubPage relies on a sub-page having been opened first. Nothing resets it to null after
     * removal.
     */
    private Fragment currentFragment;

    /**
     * When true, the back button reopens NoticeSettingFragment instead of returning to the main
     * list, and clears the flag. It is public and nothing in this class sets it to true.
     */
    public boolean returnToSettings = false;

    /**
     * clickCount counts taps on the version text. lastClickTime and previousClickTime hold the
     * times of the two latest taps in milliseconds. Because previousClickTime starts at 0, the
     * first tap always falls outside the one-second window and resets the count to 1.
     */
    private int clickCount = 1;
    private long lastClickTime = 0;
    private long previousClickTime = 0;

    private View rootView;
    /**
     * This is set in onCreateView and cleared in onDestroy only while it still points at the
     * fragment being destroyed. getInstance therefore returns null before any view has been
     * created and after the current page is gone.
     */
    private static SettingMainFragment instance = null;
    /**
     * Static, so it reflects the last onResume or onDestroy call made on any instance, not only on
     * the current one.
     */
    public static boolean resumed;

    private Dialog guideDialog;
    private LinearLayout guideLinear;
    /**
     * This is the inflater captured in onCreateView. initGuidePages and showUserGuide inflate with
     * it, so the guide can only be shown after the view has been created.
     */
    private LayoutInflater layoutInflater;

    private Button lastCloseButton;
    private ViewPager guideViewPager;
    /**
     * guidePages and guideImages are parallel lists: entry i holds the page view for
     * guideImageIds[i] and that page's ImageView. Both are raw lists, and their elements are cast
     * back to View and ImageView where they are read.
     */
    private List guidePages;
    private List guideImages;
    /**
     * Index of the page the guide pager last reported as selected. The Next button advances from
     * it, and both close buttons reset it to 0.
     */
    private int currentGuidePage;

    /**
     * Five drawables, one per guide page. The pager's page count comes from this array through
     * initGuidePages. The literal 4 in onPageSelected is the last index of these five entries.
     */
    private int[] guideImageIds = new int[]{
            R.drawable.com_talrotia_guide_newfeature,
            R.drawable.com_talrotia_guide_mainmenu,
            R.drawable.com_talrotia_guide_watchlist,
            R.drawable.com_talrotia_guide_stockconnect,
            R.drawable.com_talrotia_guide_article};

    public TransTextView finishTradeNotice;
    public TransTextView addTradeNotice;
    public TransTextView importTradeNotice;
    /**
     * Held only while a fingerprint authentication is in progress. Both result callbacks set it
     * back to null.
     */
    private FingerprintAuth fingerprintDialog;

    /**
     * Runs once per onCreateView and needs rootView to be inflated already. Every findViewById
     * below assumes the id exists in the settings layout, so a renamed id fails here with a null
     * view.
     */
    private void initViews() {
        View ChangePwdLayout = rootView.findViewById(R.id.setting_change_pwd_ly);
        // The login block appears only in one state: AppBridge reports not logged in while
        // MainHelper reports logged in. The displayed user comes from SessionStore.values under
        // "loginId" and is cast to String.
        if(!AppBridge.isLoggedIn() && MainHelper.isLoggedIn()) {
            ChangePwdLayout.setVisibility(View.VISIBLE);
            TransTextView userLogin = (TransTextView) rootView.findViewById(R.id.setting_user);
            TransTextView logout = (TransTextView) rootView.findViewById(R.id.setting_logout);
            LinearLayout changePwd = (LinearLayout) rootView.findViewById(R.id.setting_change_pwd);
            userLogin.setText((String)SessionStore.values.get("loginId"));
            logout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logging out here just opens the login screen on the main activity.
                    LoginScreen.show(AppBridge.getMainActivity());
                }
            });
            changePwd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChangePwdDialog.showDialog(getActivity(), false);
                }
            });
        } else {
            ChangePwdLayout.setVisibility(View.GONE);
        }

        View accessRight = rootView.findViewById(R.id.setting_access_right);
        accessRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new SettingAccessRightFM());
            }
        });

        View UnregisterDomainLayout = rootView.findViewById(R.id.setting_unregister_domain_ly);
        if(MainHelper.isLoggedIn()) {
            UnregisterDomainLayout.setVisibility(View.GONE);
        } else {
            UnregisterDomainLayout.setVisibility(View.GONE);
        }

        TransTextView versionText = (TransTextView) rootView.findViewById(R.id.setting_version);

        finishTradeNotice =(TransTextView)rootView.findViewById(R.id.finish_trade_notice_edit);
        addTradeNotice = (TransTextView)rootView.findViewById(R.id.add_trade_notice);
        importTradeNotice = (TransTextView)rootView.findViewById(R.id.import_trade_notice);
        tcLanText = (TransTextView) rootView.findViewById(R.id.setting_lan_tc);
        scLanText = (TransTextView) rootView.findViewById(R.id.setting_lan_sc);
        enLanText = (TransTextView) rootView.findViewById(R.id.setting_lan_en);
        usCnText = (TransTextView) rootView.findViewById(R.id.setting_us_lan_cn);
        usEnText = (TransTextView) rootView.findViewById(R.id.setting_us_lan_en);
        floatingIconOnText = (TransTextView) rootView.findViewById(R.id.setting_floating_icon_on);
        floatingIconOffText = (TransTextView) rootView.findViewById(R.id.setting_floating_icon_off);
        vibrationOnText = (TransTextView) rootView.findViewById(R.id.setting_vibration_on);
        vibrationOffText = (TransTextView) rootView.findViewById(R.id.setting_vibration_off);
        chartHorizontalText = (TransTextView) rootView.findViewById(R.id.setting_chart_horizontal);
        chartVerticalText = (TransTextView) rootView.findViewById(R.id.setting_chart_vertical);
        fingerprintOnText = (TransTextView) rootView.findViewById(R.id.setting_enable_fingerprint_on);
        fingerprintOffText = (TransTextView) rootView.findViewById(R.id.setting_enable_fingerprint_off);
        backTitle = rootView.findViewById(R.id.back_title);
        backButton = (IconTextView) rootView.findViewById(R.id.setting_back);
        saveButton = rootView.findViewById(R.id.setting_save);
        settingTitle  = rootView.findViewById(R.id.setting_title);
        IconTextView homeButton = (IconTextView) rootView.findViewById(R.id.setting_home);
        mainContent = (FrameLayout) rootView.findViewById(R.id.main_content);
        mainScroll = (ScrollView) rootView.findViewById(R.id.setting_main);

        LinearLayout timeoutLayout = (LinearLayout) rootView.findViewById(R.id.setting_timeout_layout);
        LinearLayout updateLayout = (LinearLayout) rootView.findViewById(R.id.setting_update_layout);
        LinearLayout updownColorLayout = (LinearLayout) rootView.findViewById(R.id.setting_updown_color_layout);
        LinearLayout themeColorLayout = (LinearLayout) rootView.findViewById(R.id.setting_theme_color_layout);
        LinearLayout shortcutLayout = (LinearLayout) rootView.findViewById(R.id.setting_shortcut_layout);
        LinearLayout myGroupLayout = (LinearLayout) rootView.findViewById(R.id.setting_mygroup_layout);
        LinearLayout noticeLayout = (LinearLayout) rootView.findViewById(R.id.setting_notice_layout);
        LinearLayout stepBtnLayout = (LinearLayout) rootView.findViewById(R.id.setting_step_btn_layout);
        LinearLayout voiceInputLayout = (LinearLayout) rootView.findViewById(R.id.setting_voice_input_layout);
        LinearLayout userGuideLayout = (LinearLayout) rootView.findViewById(R.id.setting_user_guide_layout);
        LinearLayout dataUsageLayout = (LinearLayout) rootView.findViewById(R.id.setting_data_usage_layout);
        LinearLayout chgPwdLayout = (LinearLayout) rootView.findViewById(R.id.setting_chg_pwd_layout);
        LinearLayout statementLayout = (LinearLayout) rootView.findViewById(R.id.setting_statement_layout);
        LinearLayout tfaLayout = (LinearLayout) rootView.findViewById(R.id.setting_tfa);
        LinearLayout unregisterTfaLayout = (LinearLayout) rootView.findViewById(R.id.setting_unregister_tfa_layout);
        LinearLayout enableFingerprintLayout = (LinearLayout) rootView.findViewById(R.id.setting_enable_fingerprint_layout);
        // These two fields must be assigned before updateLanguageColors runs below, because that
        // method sets their visibility.
        usLanLayout = (LinearLayout) rootView.findViewById(R.id.ly_setting_us_lan);
        usLanLine = rootView.findViewById(R.id.ly_setting_us_lan_line);

        TransTextView aboutText = (TransTextView) rootView.findViewById(R.id.setting_about);
        // The {appname} placeholder in the about text becomes the app name when AppBridge reports
        // logged in, and otherwise the trade-specific string.
        if(AppBridge.isLoggedIn()) {
            aboutText.setText(AppBridge.getFormattedString(R.string.com_talrotia_setting_about).replace("{appname}", AppBridge.getFormattedString(R.string.app_name)));
        } else {
            aboutText.setText(AppBridge.getFormattedString(R.string.com_talrotia_setting_about).replace("{appname}", AppBridge.getFormattedString(R.string.com_talrotia_setting_about_trade)));
        }

        // The initial paint reflects the values already stored in SettingHelper. Fingerprint
        // colours are painted later, and only if the fingerprint row is shown.
        updateLanguageColors();
        updateFloatingIconColors();
        updateVibrationColors();
        updateChartModeColors();

        versionText.setText(AppBridge.getFormattedString(R.string.com_talrotia_version) + VersionChecker.getVersionName());

        View timeoutDivider = rootView.findViewById(R.id.timeout_divider);
        View updateDivider = rootView.findViewById(R.id.update_divider);
        View guideDivider = rootView.findViewById(R.id.user_guide_divider);

        // Timeout and update rows need MainHelper to be logged in, and the update row also needs
        // AccountState support. The block after this one hides the timeout row again when
        // AppBridge is not logged in. Example: MainHelper logged in, AppBridge not, update
        // supported gives timeout hidden and update visible.
        if(MainHelper.isLoggedIn()) {
            timeoutLayout.setVisibility(View.VISIBLE);

            if (AccountState.isUpdateSettingSupported()) {
                updateLayout.setVisibility(View.VISIBLE);
            } else {
                updateLayout.setVisibility(View.GONE);
            }

            timeoutDivider.setVisibility(View.VISIBLE);
            updateDivider.setVisibility(View.VISIBLE);
        } else {
            timeoutLayout.setVisibility(View.GONE);
            updateLayout.setVisibility(View.GONE);
            timeoutDivider.setVisibility(View.GONE);
            updateDivider.setVisibility(View.GONE);
        }

        if (!AppBridge.isLoggedIn()){
            timeoutLayout.setVisibility(View.GONE);
            timeoutDivider.setVisibility(View.GONE);
            userGuideLayout.setVisibility(View.GONE);
            guideDivider.setVisibility(View.GONE);
        }

        // The notice row is hidden only when there is no push registration id and MainHelper is
        // not logged in. Its title text is still replaced here, even though the row is hidden.
        if(AppBridge.isBlankString(MainHelper.getRegId()) && !MainHelper.isLoggedIn()) {
            TransTextView noticeTitle = (TransTextView) rootView.findViewById(R.id.setting_view_notice);
            noticeTitle.setText(AppBridge.getFormattedString(R.string.com_talrotia_setting_view));
            noticeLayout.setVisibility(View.GONE);
            View noticeDivider = rootView.findViewById(R.id.notice_divider);
            noticeDivider.setVisibility(View.GONE);
        }

        // The step-button row stays visible only when AppBridge is not logged in and MainHelper
        // is. This is the same state that shows the change-password block at the top.
        if (AppBridge.isLoggedIn() || !MainHelper.isLoggedIn()) {
            stepBtnLayout.setVisibility(View.GONE);
            View stepBtnDivider = rootView.findViewById(R.id.step_btn_divider);
            stepBtnDivider.setVisibility(View.GONE);
        }

        //if we are not from trade
        if(!AppBridge.isLoggedIn()) {
            TransTextView timeoutTitle = (TransTextView) rootView.findViewById(R.id.setting_timeout);
            timeoutTitle.setText(AppBridge.getFormattedString(R.string.com_talrotia_setting_timeout));
        }

        //tfa
        if(MainHelper.isLoggedIn() && DebugFlags.hasDeviceKey(AppBridge.getAppContext()) ) {
            tfaLayout.setVisibility(View.VISIBLE);
            if (DebugFlags.fingerprintSupported && DebugFlags.fingerprintAllowed) {
                enableFingerprintLayout.setVisibility(View.VISIBLE);
                updateFingerprintColors();
            } else {
                enableFingerprintLayout.setVisibility(View.GONE);
            }
        } else {
            tfaLayout.setVisibility(View.GONE);
            enableFingerprintLayout.setVisibility(View.GONE);
        }

        // Test mode adds a row showing the upper-cased domain joined to the user name with '|',
        // plus the scheme and host of the cams string as cut by extractBaseUrl.
        if(AppConfig.testMode) {
            TransTextView domainAndCompanyCode = (TransTextView) rootView.findViewById(R.id.setting_domainAndCompanyCode);
            domainAndCompanyCode.setText(AppConfig.domain.toUpperCase() + "|" + AppConfig.userName);

            TransTextView cams = (TransTextView) rootView.findViewById(R.id.setting_quoteUrl);
            cams.setText(extractBaseUrl(AppBridge.getFormattedString(R.string.com_talrotia_cams_url)));
            View uatLayout = rootView.findViewById(R.id.setting_uatMode);
            uatLayout.setVisibility(View.VISIBLE);
        } else {
            View uatLayout = rootView.findViewById(R.id.setting_uatMode);
            uatLayout.setVisibility(View.GONE);
        }

        // This overrides the visibility updateLanguageColors just set. The US language row shows
        // only when AccountState supports it and the current language is not index 2.
        if (AccountState.isUSLanguageSupported() && !SettingHelper.checkLan(2)){
            usLanLayout.setVisibility(View.VISIBLE);
            usLanLine.setVisibility(View.VISIBLE);
        }else{
            usLanLayout.setVisibility(View.GONE);
            usLanLine.setVisibility(View.GONE);
        }

        // The shortcut row is shown only when MainHelper.getBFlag() is false.
        if(!MainHelper.getBFlag()) {
            shortcutLayout.setVisibility(View.VISIBLE);
        } else {
            shortcutLayout.setVisibility(View.GONE);
        }

        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored last menu id is rewritten before switching when it is 110 or -1. It
                // takes beforeChatMenuId, with 99 turned into 40. Example: last 110 and before 99
                // opens menu 40; last -1 and before 12 opens menu 12. The rewrite persists in
                // ModuleManager.lastMenuId.
                int fromid = ModuleManager.lastMenuId;
                if(fromid == 110 || fromid == -1){
                    int beforeChatId = ModuleManager.beforeChatMenuId;
                    ModuleManager.lastMenuId = beforeChatId == 99 ? 40 : beforeChatId;
                }
                ModuleManager.changeMainMenu(ModuleManager.lastMenuId);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub-page is reopened first and the flag cleared after, so a single back
                // press lands on the notice page. The next back press then closes it normally.
                if (returnToSettings) {
                    openSubPage(new NoticeSettingFragment());
                    returnToSettings = false;
                } else {
                    closeSubPage();
                }
            }
        });

        themeColorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new SettingThemeColorFM());
            }
        });

        updownColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubPage(new UpDownColorFragment());
            }
        });

        shortcutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new SettingShortCutFM());
            }
        });

        myGroupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new BlockSettingFragment());
            }
        });

        noticeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new NoticeSettingFragment());
            }
        });

        stepBtnLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new SettingStepBtnFM());
            }
        });

        voiceInputLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new VoiceInputFragment());
            }
        });

        timeoutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new SettingTimeoutFM());
            }
        });

        updateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new DataUpdateFragment());
            }
        });

        dataUsageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new SettingDataUsageFM());
            }
        });
        chgPwdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){

            }
        });

        statementLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubPage(new EStatementFragment());
            }
        });

        userGuideLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUserGuide();
            }
        });

        unregisterTfaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unregistering takes a confirmation, then a revoke request. The response is
                // parsed as JSON. A returnCode other than "0" shows an error alert whose text
                // comes from ReturnCodeMessages, given the code and the server's returnMsg. "0"
                // shows a completion alert, and its button clears the stored device key and logs
                // out.
                showConfirmMessage(getString(R.string.tfa_unreg_alert_title), getString(R.string.tfa_unreg_alert_content),
                        new TradeMsgDialog.ConfirmListener() {
                            @Override
                            public void doConfirm() {
                                TfaRequests.requestTfaRevoke(new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The pending message dialog is dismissed before parsing,
                                        // so it closes on every successful HTTP response,
                                        // including error codes and malformed JSON.
                                        MainHelper.dismissMsgDialog();
                                        AppLog.debug("TFA", "tfaRevoke = " + response);
                                        JSONObject tfa;
                                        try {
                                            tfa = new JSONObject(response);
                                            // getString throws JSONException when returnCode or
                                            // returnMsg is missing. That lands in the catch below,
                                            // which only shows a short message.
                                            String returnCode = tfa.getString("returnCode");
                                            if (!returnCode.equals("0")) {
                                                String returnMessage = ReturnCodeMessages.getReturnMessage(returnCode, getResources(), tfa.getString("returnMsg"));
                                                DebugFlags.showAlert(getActivity(), getString(R.string.tfa_common_error_title), returnMessage, null);
                                                return;
                                            }


                                            DebugFlags.showAlert(getActivity(), getString(R.string.tfa_unreg_title), getString(R.string.tfa_unreg_alert_complete),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                            // The device key is cleared before logout, so the
                                                            // next session starts without TFA registration. This
                                                            // happens only after the user taps the completion
                                                            // alert.
                                                            DebugFlags.clearDeviceKey(getActivity());
                                                            LoginScreen.logout();
                                                            MainHelper.logEvent("Exit","Exit_OK");
                                                        }
                                                    });
                                        } catch (JSONException e) {
                                            MainHelper.showMessage("JSONException!");
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(ResponseError error) {
                                        // A network failure only shows a message, and the device
                                        // key stays stored.
                                        MainHelper.showMessage(AppBridge.getFormattedString(R.string.com_talrotia_net_error));
                                    }
                                }, " ");
                            }
                        });

            }
        });

        tcLanText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The three language texts pass indices 0, 1 and 2 to changeLanguage.
                // updateLanguageColors tests the same indices in the same order.
                changeLanguage(0);
            }
        });

        scLanText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLanguage(1);
            }
        });

        enLanText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLanguage(2);
            }
        });

        usCnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkUSLan's results here are not used to pick the value. Language index 0
                // stores "2"; any other language stores "3". Example: language 1 with any previous
                // setting stores "3". updateUSLanColors highlights the Chinese option for both "2"
                // and "3".
                if (!SettingHelper.checkUSLan("2")){
                    SettingHelper.checkUSLan("3");
                }
                if (SettingHelper.checkLan(0)) {
                    SettingHelper.globalUSLan = "2";
                } else {
                    SettingHelper.globalUSLan = "3";
                }
                updateUSLanColors();
                SettingHelper.saveUSLan(SettingHelper.globalUSLan);
            }
        });

        usEnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The English US option always stores "4", whatever the main language is.
                if (!SettingHelper.checkUSLan("2")){
                    SettingHelper.checkUSLan("3");
                }
                SettingHelper.globalUSLan = "4";
                updateUSLanColors();
                SettingHelper.saveUSLan(SettingHelper.globalUSLan);
            }
        });

        floatingIconOnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // SettingHelper updates its floatingIcon flag, and updateFloatingIconColors reads
                // that same flag back, so the repaint must come after the change.
                SettingHelper.changeFloatingIcon(true);
                updateFloatingIconColors();
            }
        });

        floatingIconOffText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingHelper.changeFloatingIcon(false);
                updateFloatingIconColors();
            }
        });

        vibrationOnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The repaint reads SettingHelper.enable_vibration, which the preceding call is
                // expected to have updated.
                SettingHelper.changeVibrarion(true);
                updateVibrationColors();
            }
        });

        vibrationOffText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingHelper.changeVibrarion(false);
                updateVibrationColors();
            }
        });

        chartHorizontalText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Horizontal is saved as mode 0 and vertical as 1. updateChartModeColors treats
                // any value other than 0 as vertical.
                SettingHelper.saveChartMode(0);
                updateChartModeColors();
            }
        });

        chartVerticalText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingHelper.saveChartMode(1);
                updateChartModeColors();
            }
        });

        fingerprintOnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both fingerprint texts call the same toggle, which decides by the current flag.
                // Because the active option is made unclickable, only the opposite option can
                // reach it.
                toggleFingerprint();
            }
        });

        fingerprintOffText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFingerprint();
            }
        });

        // twelve quick taps on the version text copy the push registration id
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 1000 ms of the previous one increments the count; a longer gap
                // resets it to 1. Example: taps at 0, 400 and 900 ms give counts 1, 2 and 3. From
                // the twelfth quick tap on, each further quick tap copies the id again, and any
                // exception from the toast is swallowed.
                lastClickTime = System.currentTimeMillis();

                if ((lastClickTime - previousClickTime) < 1000) {
                    clickCount++;

                    if (clickCount >= 12) {
                        if(!AppBridge.isBlankString(MainHelper.getRegId())) {
                            ClipboardManager clipboard = (ClipboardManager) AppBridge.getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("regid", MainHelper.getRegId());
                            clipboard.setPrimaryClip(clip);
                            try{
                                Toast.makeText(AppBridge.getAppContext(), "Copied Token", Toast.LENGTH_LONG).show();
                            } catch(Exception e) {}
                        }
                    }
                } else {
                    clickCount = 1;
                }
                previousClickTime = lastClickTime;
            }
        });
    }

    /**
     * The active option gets selectedColor and is made unclickable, so tapping the already chosen
     * value does nothing. The other option stays clickable. The chart, floating icon and vibration
     * painters follow the same pattern.
     */
    private void updateFingerprintColors() {
        if (DebugFlags.fingerprintEnabled) {
            fingerprintOnText.setTextColor(selectedColor);
            fingerprintOffText.setTextColor(unselectedColor);
            fingerprintOnText.setClickable(false);
            fingerprintOffText.setClickable(true);
        } else {
            fingerprintOnText.setTextColor(unselectedColor);
            fingerprintOffText.setTextColor(selectedColor);
            fingerprintOnText.setClickable(true);
            fingerprintOffText.setClickable(false);
        }
    }

    /**
     * The language is stored and the trade session is told when applicable. A fresh
     * SettingMainFragment is then added to the main activity's main_content, so its labels are
     * inflated again in the new language. That new fragment's onCreateView makes it the static
     * instance. The US language is initialised after the add is requested.
     */
    private void changeLanguage(int lan) {
        SettingHelper.changeLanFromSetting(lan);
        updateSessionInfo();
        AppBridge.addFragment(AppBridge.getMainActivity(), R.id.main_content, new SettingMainFragment());
        SettingHelper.initUSLan();
    }

    /**
     * Mode 0 highlights horizontal; any other value highlights vertical.
     */
    private void updateChartModeColors() {
        if (SettingHelper.chartMode == 0) {
            chartHorizontalText.setTextColor(selectedColor);
            chartVerticalText.setTextColor(unselectedColor);
            chartHorizontalText.setClickable(false);
            chartVerticalText.setClickable(true);
        } else {
            chartVerticalText.setTextColor(selectedColor);
            chartHorizontalText.setTextColor(unselectedColor);
            chartVerticalText.setClickable(false);
            chartHorizontalText.setClickable(true);
        }
    }

    /**
     * This is driven by SettingHelper.floatingIcon: true highlights the on option, and false
     * highlights off.
     */
    private void updateFloatingIconColors() {
        if (SettingHelper.floatingIcon) {
            floatingIconOnText.setTextColor(selectedColor);
            floatingIconOffText.setTextColor(unselectedColor);
            floatingIconOnText.setClickable(false);
            floatingIconOffText.setClickable(true);
        } else {
            floatingIconOffText.setTextColor(selectedColor);
            floatingIconOnText.setTextColor(unselectedColor);
            floatingIconOffText.setClickable(false);
            floatingIconOnText.setClickable(true);
        }
    }

    /**
     * This is driven by SettingHelper.enable_vibration in the same way as the floating icon pair.
     */
    private void updateVibrationColors() {
        if (SettingHelper.enable_vibration) {
            vibrationOnText.setTextColor(selectedColor);
            vibrationOffText.setTextColor(unselectedColor);
            vibrationOnText.setClickable(false);
            vibrationOffText.setClickable(true);
        } else {
            vibrationOffText.setTextColor(selectedColor);
            vibrationOnText.setTextColor(unselectedColor);
            vibrationOffText.setClickable(false);
            vibrationOnText.setClickable(true);
        }
    }

    /**
     * Turning off asks for confirmation with no title, then persists false under
     * "isOpenFingerprintKey" and repaints. Turning on runs a FingerprintAuth. State 0 cancels the
     * dialog, persists true and repaints. State -2 cancels it and shows the locked alert. Any
     * other state only drops the reference.
     */
    private void toggleFingerprint() {
        if (DebugFlags.fingerprintEnabled) {
            showConfirmMessage(null, AppBridge.getFormattedString(R.string.tfa_unreg_touchid_disable_alert_title), new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    DebugFlags.saveBoolean(getActivity(), "isOpenFingerprintKey",false);
                    DebugFlags.fingerprintEnabled = false;
                    updateFingerprintColors();
                }
            });
        } else {
            fingerprintDialog = new FingerprintAuth(getActivity());
            fingerprintDialog.setResultCallback(new FingerprintAuth.ResultCallback() {
                @Override
                public void onError(int errorCode) {
                    // An error only releases the dialog reference; the setting and its colours
                    // stay unchanged.
                    fingerprintDialog = null;
                }

                @Override
                public void onResult(int secureKeyState) {
                    if(secureKeyState==0){
                        // The dialog is cancelled before the result is saved, and the flag in
                        // memory is set so the repaint that follows shows on as active.
                        fingerprintDialog.cancel();
                        DebugFlags.saveBoolean(getActivity(), "isOpenFingerprintKey",true);
                        DebugFlags.fingerprintEnabled = true;
                        updateFingerprintColors();
                    }
                    if(secureKeyState==-2){
                        fingerprintDialog.cancel();
                        DebugFlags.showAlert(getActivity(), AppBridge.getFormattedString(R.string.tfa_common_touchid_locked_title), AppBridge.getFormattedString(R.string.tfa_common_touchid_locked_content), null);
                    }
                    fingerprintDialog = null;
                }
            });
            fingerprintDialog.authenticate(1);
        }
    }

    /**
     * This returns null when no settings view has been created yet, or after the current one has
     * been destroyed.
     */
    public static SettingMainFragment getInstance() {
        return instance;
    }


    /**
     * Pages are built only while guidePages is null, so they are created once and reused by every
     * showUserGuide call. onDestroy nulls guidePages, so the next view builds them again. Each
     * page is inflated without a parent, and its bitmap is loaded later, in instantiateItem.
     */
    private void initGuidePages() {
        if (guidePages == null) {
            guidePages = new ArrayList();
            guideImages = new ArrayList();
            for (int i = 0; i < guideImageIds.length; i++) {
                View view = layoutInflater.inflate(R.layout.com_talrotia_setting_userguide_detail, null);
                ImageView imgView = (ImageView) view.findViewById(R.id.img_guide);
                guideImages.add(imgView);
                guidePages.add(view);
            }
        }
    }


    /**
     * This adapter reads guidePages and guideImages, so it may only be attached after
     * initGuidePages has filled them. showUserGuide does this in that order.
     */
    PagerAdapter guidePagerAdapter = new PagerAdapter() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        void loadImage(ImageView imageView, int id) {
            // RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888. This
            // halves the memory for each guide image, but the images lose transparency.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeResource(AppBridge.getAppResources(), id, options);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bitmap of a page that leaves the pager is recycled before its view is detached.
            // instantiateItem decodes a new bitmap whenever the page comes back, so a recycled
            // bitmap is not shown again.
            BitmapDrawable d = (BitmapDrawable) ((ImageView) guideImages.get(position)).getDrawable();
            if (d != null) {
                Bitmap b = d.getBitmap();
                if ((b != null) && !b.isRecycled()) {
                    b.recycle();
                }
            }
            container.removeView((View) guidePages.get(position));
        }

        @Override
        public int getCount() {
            // This equals the number of entries in guideImageIds, five, once initGuidePages has
            // run.
            return guidePages.size();

        }

        @Override
        public int getItemPosition(Object object) {

            // The PagerAdapter default is POSITION_UNCHANGED, so existing pages are kept when the
            // data set is reported as changed.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The same fixed title is used for every page.
            return "title";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Page views outlive each pager, because showUserGuide inflates a new pager on every
            // call. A page may therefore still be attached to an older container. Android throws
            // IllegalStateException when adding a view that already has a parent, so the view is
            // detached first.
            View view = (View) guidePages.get(position);
            ViewParent vp = view.getParent();
            if (vp != null) {
                if (vp instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(view);
                }
            }
            container.addView((View) guidePages.get(position));

            ImageView imageView = (ImageView) guideImages.get(position);
            // A new bitmap is decoded each time a page is instantiated, which undoes the recycle
            // done in destroyItem.
            loadImage(imageView, guideImageIds[position]);

            // The page view itself is the key object, which is why isViewFromObject can compare by
            // identity.
            return guidePages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    };

    /**
     * Each call inflates a new guide layout and pager, but reuses the page views and the single
     * Dialog. The page-change listener is added only after the dialog is shown.
     */
    private void showUserGuide() {
        initGuidePages();
        // the new pager starts on the first page
        currentGuidePage = 0;

        View mainView = layoutInflater.inflate(R.layout.com_talrotia_setting_userguide, null);
        guideViewPager = (ViewPager) mainView.findViewById(R.id.userGuideViewpager);
        Button next = (Button) mainView.findViewById(R.id.next);
        Button close = (Button) mainView.findViewById(R.id.close);
        lastCloseButton = (Button) mainView.findViewById(R.id.thelastone_close);
        guideLinear = (LinearLayout) mainView.findViewById(R.id.guide_linear);
        AppBridge.setViewSize(guideLinear, -1, 60);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps an index past the last page to the last page, so pressing Next
                // on page 4 stays there.
                guideViewPager.setCurrentItem(currentGuidePage + 1);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss only happens while the dialog is showing, and the page index is
                // reset for the next opening.
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                    currentGuidePage = 0;
                }
            }
        });

        lastCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                    currentGuidePage = 0;
                }
            }
        });
        guideViewPager.setAdapter(guidePagerAdapter);
        CircleIndicator indicator = mainView.findViewById(R.id.indicator);
        AppBridge.setViewSize(indicator, -1, 40);
        indicator.setViewPager(guideViewPager);

        // The Dialog is created once and kept; setContentView below replaces its content on each
        // call.
        if (guideDialog == null) {
            guideDialog = new Dialog(AppBridge.getMainActivity(), R.style.MyDialog);
        }

        guideDialog.setContentView(mainView);
        Window win = guideDialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            // FILL_PARENT is the older name for MATCH_PARENT, so the dialog spans the width. Its
            // height is set to the screen height reported by AppBridge.
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = AppBridge.getScreenHeight();
            win.setAttributes(lp);
        }
        if (!guideDialog.isShowing()) {
            guideDialog.show();
        }

        // ViewPager does not call onPageSelected for the initial page, so page 0 starts with the
        // visibility the layout defines for the last close button and guideLinear.
        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                currentGuidePage = position;
                // Index 4 is the last of the five guide pages. There the row containing
                // guideLinear is swapped for the last close button.
                if (position == 4) {
                    lastCloseButton.setVisibility(View.VISIBLE);
                    guideLinear.setVisibility(View.GONE);
                } else {
                    lastCloseButton.setVisibility(View.GONE);
                    guideLinear.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Indices 0, 1 and 2 are tested in order, and the first match wins. The US language row is
     * shown for 0 and 1 and hidden for 2. If no index matches, the three texts keep their colours,
     * but the US colours are still updated.
     */
    private void updateLanguageColors() {
        if (SettingHelper.checkLan(0)) {
            tcLanText.setTextColor(selectedColor);
            scLanText.setTextColor(unselectedColor);
            enLanText.setTextColor(unselectedColor);
            tcLanText.setClickable(false);
            scLanText.setClickable(true);
            enLanText.setClickable(true);

            usLanLayout.setVisibility(View.VISIBLE);
            usLanLine.setVisibility(View.VISIBLE);

        } else if (SettingHelper.checkLan(1)) {
            scLanText.setTextColor(selectedColor);
            tcLanText.setTextColor(unselectedColor);
            enLanText.setTextColor(unselectedColor);
            tcLanText.setClickable(true);
            scLanText.setClickable(false);
            enLanText.setClickable(true);

            usLanLayout.setVisibility(View.VISIBLE);
            usLanLine.setVisibility(View.VISIBLE);

        } else if (SettingHelper.checkLan(2)) {
            enLanText.setTextColor(selectedColor);
            scLanText.setTextColor(unselectedColor);
            tcLanText.setTextColor(unselectedColor);
            tcLanText.setClickable(true);
            scLanText.setClickable(true);
            enLanText.setClickable(false);

            usLanLayout.setVisibility(View.GONE);
            usLanLine.setVisibility(View.GONE);
        }
        updateUSLanColors();
    }

    /**
     * These are looked up in initViews, before updateLanguageColors first reads them.
     */
    private LinearLayout usLanLayout;
    private View usLanLine;

    /**
     * "2" and "3" both highlight the Chinese option, and "4" highlights English. Any other value
     * leaves both colours and clickability unchanged.
     */
    private void updateUSLanColors() {
        if (SettingHelper.checkUSLan("2")) {
            usCnText.setTextColor(selectedColor);
            usEnText.setTextColor(unselectedColor);
            usCnText.setClickable(false);
            usEnText.setClickable(true);
        } else if (SettingHelper.checkUSLan("3")) {
            usCnText.setTextColor(selectedColor);
            usEnText.setTextColor(unselectedColor);
            usCnText.setClickable(false);
            usEnText.setClickable(true);
        } else if (SettingHelper.checkUSLan("4")) {
            usCnText.setTextColor(unselectedColor);
            usEnText.setTextColor(selectedColor);
            usCnText.setClickable(true);
            usEnText.setClickable(false);
        }

    }

    /**
     * Both refresh callbacks from BaseFragment do nothing here. The screen's state is read in
     * initViews and in the update...Colors methods.
     */
    @Override
    public void _refresh(List arg0) {
    }

    @Override
    public void _refreshUI(Message arg0) {

    }

    /**
     * An open guide is dismissed first. Otherwise the main menu switches to lastMenuId, with 110
     * turned into 40, without rewriting lastMenuId as the home button does. It always returns
     * true, so the press is consumed either way. Sub-pages are closed by the back button, not by
     * this method.
     */
    @Override
    public boolean onBackPressed() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        } else {
            int bkId = ModuleManager.lastMenuId;
            if(bkId == 110){
                bkId = 40;
            }
            ModuleManager.changeMainMenu(bkId);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because the guide dialog inflates its layouts later with it.
        layoutInflater = inflater;
        instance = this;
        // The layout is inflated without a parent, so layout parameters declared on its root
        // element are not applied here.
        rootView = inflater.inflate(R.layout.com_talrotia_settting_main, null);
        initViews();
        // pendingShow opens the theme colour page once when the view is created, then it is
        // cleared so it does not open again. Only the settings module's page takes it: after the
        // recreate the copy the activity restores builds its view first and is then replaced.
        if (SettingThemeColorFM.pendingShow && ModuleManager.getFragment(ModuleManager.SETTING) == this) {
            openSubPage(new SettingThemeColorFM());
            SettingThemeColorFM.pendingShow = false;
        }
        return rootView;
    }

    /**
     * Clearing guidePages makes the next instance's initGuidePages inflate fresh page views.
     * Otherwise they would be tied to this fragment's inflater.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
        guidePages = null;
        // only this page's own instance: after a recreate the restored copy is destroyed once the
        // module's page has replaced it and become the instance
        if (instance == this) instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * This is static so changeLanguage can call it. It sends the new language letter with the
     * stored "sessionId" only in the state where AppBridge is not logged in and MainHelper is.
     */
    public static void updateSessionInfo() {
        if(!AppBridge.isLoggedIn() && MainHelper.isLoggedIn()) {
            TradeApi.changeLanguage((String)SessionStore.values.get("sessionId"), SettingHelper.getLanLetter());
        }
    }

    /**
     * This scans for the third '/' and returns the part before it, upper-cased. For a string with
     * a scheme, a double slash, a host and a path, that is the scheme and host. With fewer than
     * three slashes, baseIndex stays 0 and the result is empty. Later slashes are ignored, because
     * only the count of exactly three records an index.
     */
    public String extractBaseUrl(String url) {
        int baseIndex = 0;
        int count = 0;
        int value = 0;

        for(int i = 0; i < url.length(); i++) {
            value = url.charAt(i);

            if(value == '/') {
                count++;

                if(count == 3) {
                    baseIndex = i;
                }
            }
        }

        return url.substring(0, baseIndex).toUpperCase();
    }

    /**
     * The removal is scheduled first, then the main list and title are shown in place of the back
     * bar and content frame. currentFragment keeps the removed fragment afterwards.
     */
    public void closeSubPage() {
        MainHelper.logEvent("Back", "Back_button");
        getChildFragmentManager().beginTransaction().remove(currentFragment).commit();
        backTitle.setVisibility(View.GONE);
        mainContent.setVisibility(View.GONE);
        settingTitle.setVisibility(View.VISIBLE);
        mainScroll.setVisibility(View.VISIBLE);
    }

    /**
     * replace removes whatever fragment was in main_content, so only one sub-page exists at a
     * time, and it is tagged "CURRENT". The commit runs asynchronously, while the visibility swap
     * below takes effect at once.
     */
    public void openSubPage(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.main_content, fragment, "CURRENT").commit();
        currentFragment = fragment;
        settingTitle.setVisibility(View.GONE);
        mainScroll.setVisibility(View.GONE);
        backTitle.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.VISIBLE);
    }

    /**
     * A title is set only when it is neither null nor empty, so toggleFingerprint's null title
     * leaves the dialog untitled. The listener runs when the user confirms.
     */
    private void showConfirmMessage(String title, String msg, com.talrotia.library.external.TradeMsgDialog.ConfirmListener confirmListener) {
        TradeMsgDialog d = new TradeMsgDialog(1);
        if (title != null && !title.equals("")) d.setTitle(title);
        d.setConfirmListener(confirmListener);
        String text = msg;
        d.showMsg(text);
    }
}
