/*
 * Presents notification settings as check boxes, each mirroring flags held in SettingHelper and
 * gated by its master enable_notice flag. Every row tap goes to onNoticeToggled with the box's
 * state before the tap. That method flips the box, then saves the flag through SettingHelper, asks
 * for confirmation through MainHelper's acknowledge dialogs for exdate and paydate, or sends trade
 * and IPO notice changes through showDisclaimer and sendSettingRequest. The dividend box also
 * locks or unlocks the exdate and paydate rows and cascades toggles into them. Sub screens replace
 * the main scroll inside subContent, and back closes them first.
 */
package com.talrotia.mq.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.account.AppConfig;
import callback.ResultCallback;
import app.login.SessionStore;
import network.ResponseError;
import app.trade.WatchlistEditFragment;
import app.ui.AppBridge;

import com.talrotia.android.iq.components.DisclaimerTextView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSettingFragment extends RefreshContentFragment {
    private View rootView;
    private ScrollView mainScroll;
    private FrameLayout subContent;
    private CheckBox mktCheck, ipoCheck, newsCheck, tradeNoticeCheck, ipoNoticeCheck, dividendCheck, exdateCheck, paydateCheck;
    private LinearLayout exdateLayout, paydateLayout;
    private LinearLayout tradeNoticeLayout, ipoNoticeLayout;
    private View mktDivider, ipoDivider, newsDivider, tradeDivider, ipoNoticeDivider;
    /**
     * Kind codes for onNoticeToggled. The mkt, ipo, news, dividend, exdate and paydate listeners
     * pass the literals 0 to 5, so those literals must stay equal to these values.
     */
    private final int KIND_MKT = 0;
    private final int KIND_IPO = 1;
    private final int KIND_NEWS = 2;
    private final int KIND_DIVIDEND = 3;
    private final int KIND_EXDATE = 4;
    private final int KIND_PAYDATE = 5;
    private final int KIND_TRADE_NOTICE = 6;
    private final int KIND_IPO_NOTICE = 7;
    /**
     * Fragment currently shown in subContent. hideSubFragment removes exactly this instance, so it
     * must be assigned before showSubFragment is called.
     */
    private RefreshContentFragment subFragment;

    @Override
    public void sendRequest() {
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only what == 0 is handled, and it shows the save-failed toast. Any other message is
        // ignored.
        switch (msg.what) {
            case 0:
                AppBridge.showToastOnUi(AppBridge.getFormattedString(R.string.com_talrotia_save_failed), false);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // mainScroll is GONE exactly while a sub screen shown by showSubFragment is open, so back
        // first returns to the list. Back is consumed in both branches.
        if (mainScroll.getVisibility() == View.GONE) {
            hideSubFragment();
            return true;
        }

        SettingMainFragment.getInstance().backButton.performClick();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_setting_notice, null);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A box is checked only when both enable_notice and its own flag are set; exdate and
        // paydate also need dividend_notice. For example, enable_notice true, dividend_notice
        // false and exdate_notice true leave exdateCheck unchecked. This runs on each resume, so
        // the boxes follow the current SettingHelper flags whenever the screen returns.
        mktCheck.setChecked(SettingHelper.enable_notice && SettingHelper.mkt_notice);
        ipoCheck.setChecked(SettingHelper.enable_notice && SettingHelper.ipo_notice);
        newsCheck.setChecked(SettingHelper.enable_notice && SettingHelper.news_notice);
        dividendCheck.setChecked(SettingHelper.enable_notice && SettingHelper.dividend_notice);
        exdateCheck.setChecked(SettingHelper.enable_notice && SettingHelper.dividend_notice && SettingHelper.exdate_notice);
        paydateCheck.setChecked(SettingHelper.enable_notice && SettingHelper.dividend_notice && SettingHelper.paydate_notice);
    }

    private void initViews() {
        mainScroll = (ScrollView) rootView.findViewById(R.id.setting_notice_main_ll);
        subContent = (FrameLayout) rootView.findViewById(R.id.sub_content);
        LinearLayout morelayout = (LinearLayout) rootView.findViewById(R.id.more_notice_layout);
        LinearLayout mktLayout = (LinearLayout) rootView.findViewById(R.id.mkt_layout);
        LinearLayout ipoLayout = (LinearLayout) rootView.findViewById(R.id.ipo_layout);
        LinearLayout newsLayout = (LinearLayout) rootView.findViewById(R.id.news_layout);
        tradeNoticeLayout = (LinearLayout) rootView.findViewById(R.id.tradeNotification_layout);
        ipoNoticeLayout = (LinearLayout) rootView.findViewById(R.id.ipoNotification_layout);
        LinearLayout divLayout = (LinearLayout) rootView.findViewById(R.id.dividend_alerts_layout);
        exdateLayout = (LinearLayout) rootView.findViewById(R.id.exdate_layout);
        paydateLayout = (LinearLayout) rootView.findViewById(R.id.paydate_layout);
        LinearLayout tradeNoticeLayoutItem = (LinearLayout) rootView.findViewById(R.id.trade_notice_layout);
        LinearLayout watchListLayout = (LinearLayout) rootView.findViewById(R.id.watchlist_notifications_layout);
        // When AppBridge reports no login, the entry row that opens TradeNoticeFragment is hidden
        // together with its separator line.
        if (!AppBridge.isLoggedIn()) {
            tradeNoticeLayoutItem.setVisibility(View.GONE);
            // 隐藏对应的横线
            rootView.findViewById(R.id.trade_notice_layout_line).setVisibility(View.GONE);
        }

        mktCheck = (CheckBox) rootView.findViewById(R.id.mkt_btn);
        ipoCheck = (CheckBox) rootView.findViewById(R.id.ipo_btn);
        newsCheck = (CheckBox) rootView.findViewById(R.id.news_btn);
        tradeNoticeCheck = (CheckBox) rootView.findViewById(R.id.tradeNotification_btn);
        ipoNoticeCheck = (CheckBox) rootView.findViewById(R.id.ipoNotification_btn);
        dividendCheck = (CheckBox) rootView.findViewById(R.id.dividend_alerts_btn);
        exdateCheck = (CheckBox) rootView.findViewById(R.id.exdate_btn);
        paydateCheck = (CheckBox) rootView.findViewById(R.id.paydate_btn);
        mktDivider = rootView.findViewById(R.id.mkt_divider);
        ipoDivider = rootView.findViewById(R.id.ipo_divider);
        newsDivider = rootView.findViewById(R.id.news_divider);
        tradeDivider = rootView.findViewById(R.id.trade_divider);
        ipoNoticeDivider = rootView.findViewById(R.id.ipo_notification_divider);
        // The more-notice row stays visible only when MainHelper reports a login and AppBridge
        // does not.
        if (AppBridge.isLoggedIn() || !MainHelper.isLoggedIn()) {
            morelayout.setVisibility(View.GONE);
        }
        // With a blank reg id from MainHelper, the mkt, ipo and news rows and their dividers are
        // hidden. Otherwise they are forced visible.
        if (AppBridge.isBlankString(MainHelper.getRegId())) {
            mktLayout.setVisibility(View.GONE);
            mktDivider.setVisibility(View.GONE);
            ipoLayout.setVisibility(View.GONE);
            ipoDivider.setVisibility(View.GONE);
            newsLayout.setVisibility(View.GONE);
            newsDivider.setVisibility(View.GONE);
        } else {
            mktLayout.setVisibility(View.VISIBLE);
            mktDivider.setVisibility(View.VISIBLE);
            ipoLayout.setVisibility(View.VISIBLE);
            ipoDivider.setVisibility(View.VISIBLE);
            newsLayout.setVisibility(View.VISIBLE);
            newsDivider.setVisibility(View.VISIBLE);
        }

        // Each listener passes the box's state before the tap as value, and onNoticeToggled sets
        // the box to !value. The literals 0, 1 and 2 stand for KIND_MKT, KIND_IPO and KIND_NEWS.
        mktLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNoticeToggled(0, mktCheck.isChecked());
            }
        });

        ipoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNoticeToggled(1, ipoCheck.isChecked());
            }
        });

        newsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNoticeToggled(2, newsCheck.isChecked());
            }
        });

        tradeNoticeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNoticeToggled(KIND_TRADE_NOTICE, tradeNoticeCheck.isChecked());
            }
        });
        ipoNoticeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNoticeToggled(KIND_IPO_NOTICE, ipoNoticeCheck.isChecked());
            }
        });

        divLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNoticeToggled(3, dividendCheck.isChecked());
            }
        });
        // The exdate and paydate rows pass the saved SettingHelper flag as value, not the box
        // state. The flag changes only when a MainHelper dialog callback reports success, so the
        // toggle direction follows what is saved.
        exdateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNoticeToggled(4, SettingHelper.exdate_notice);
            }
        });
        paydateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNoticeToggled(5, SettingHelper.paydate_notice);
            }
        });
        // Each sub screen is stored in subFragment before it is shown, so that back can remove it
        // later.
        tradeNoticeLayoutItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subFragment = new TradeNoticeFragment();
                showSubFragment(subFragment);
            }
        });
        watchListLayout.setOnClickListener(v -> {
            subFragment = new WatchlistEditFragment();
            showSubFragment(subFragment);
        });

        // 隐藏 trade notification & ipo notification item
        tradeNoticeLayout.setVisibility(View.GONE);
        tradeDivider.setVisibility(View.GONE);
        ipoNoticeLayout.setVisibility(View.GONE);
        ipoNoticeDivider.setVisibility(View.GONE);
        // The two child rows start locked or unlocked from the saved dividend flag. This is the
        // same state onNoticeToggled keeps when the dividend box changes.
        if (!SettingHelper.dividend_notice) {
            lockExdatePaydateOptions();
        } else {
            unlockExdatePaydateOptions();
        }
    }

    /**
     * Reverses showSubFragment by removing subFragment from the child manager and showing the list
     * again. subFragment must be non-null; onBackPressed calls this only while the list is hidden.
     */
    private void hideSubFragment() {
        getChildFragmentManager().beginTransaction().remove(subFragment).commit();
        mainScroll.setVisibility(View.VISIBLE);
        subContent.setVisibility(View.GONE);
    }

    /**
     * Replaces whatever sub_content holds under the tag CURRENT, hides the list and sets
     * returnToSettings on the shared SettingMainFragment instance. The caller must also keep frg
     * in subFragment, because hideSubFragment removes that field.
     */
    public void showSubFragment(Fragment frg) {
        getChildFragmentManager().beginTransaction().replace(R.id.sub_content, frg, "CURRENT").commit();
        mainScroll.setVisibility(View.GONE);
        subContent.setVisibility(View.VISIBLE);
        SettingMainFragment.getInstance().returnToSettings = true;
    }

    /**
     * value is the box state before the toggle; each case sets its box to !value and acts on the
     * new state. When enable_notice is off, no box or flag changes, and a tip popup is shown for
     * every kind.
     */
    public void onNoticeToggled(final int kind, boolean value) {
        if (SettingHelper.enable_notice) {

            switch (kind) {
                case KIND_MKT:
                    mktCheck.setChecked(!value);
                    SettingHelper.changeMktNoticeFromSetting(mktCheck.isChecked());
                    break;
                case KIND_IPO:
                    ipoCheck.setChecked(!value);
                    SettingHelper.changeIpoNoticeFromSetting(ipoCheck.isChecked());
                    break;
                case KIND_NEWS:
                    newsCheck.setChecked(!value);
                    SettingHelper.changeNewsNoticeFromSetting(newsCheck.isChecked());
                    break;
                // Turning dividend off (value true) saves false, locks the child rows and switches
                // off each child that is on by re-entering with value true. Turning it on saves
                // true, unlocks them and switches on each child that is off. Example: with
                // dividend on, exdate on and paydate off, a tap turns dividend off and starts only
                // the exdate off dialog.
                case KIND_DIVIDEND:
                    dividendCheck.setChecked(!value);
                    if (value) {
                        SettingHelper.changeDividendNotice(false);
                        // 叉股息 lock除净/派送
                        lockExdatePaydateOptions();
                        if (SettingHelper.exdate_notice) {
                            onNoticeToggled(KIND_EXDATE, true);
                        }
                        if (SettingHelper.paydate_notice) {
                            onNoticeToggled(KIND_PAYDATE, true);
                        }
                    } else {
                        SettingHelper.changeDividendNotice(true);
                        // 勾股息 unlock除净/派送
                        unlockExdatePaydateOptions();
                        if (!SettingHelper.exdate_notice) {
                            onNoticeToggled(KIND_EXDATE, false);
                        }
                        if (!SettingHelper.paydate_notice) {
                            onNoticeToggled(KIND_PAYDATE, false);
                        }
                    }
                    break;
                // The box flips at once, but SettingHelper's exdate flag changes only in a
                // successful callback. On failure, the box's check and visibility go back to match
                // the old state.
                case KIND_EXDATE:
                    exdateCheck.setChecked(!value);
                    ResultCallback action = new ResultCallback() {

                        @Override
                        public void onResult(boolean isSuccess) {
                            if (isSuccess) {
                                AppBridge.showToastOnUi("注销除净成功", false);
                                SettingHelper.changeExdateNotice(false);
                            } else {
                                AppBridge.showToastOnUi("注销除净失败", false);
                                exdateCheck.setChecked(true);
                                exdateCheck.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    // Turning off hides the box while the request runs, and turning on shows it at
                    // once. Both requests pass the reg id and the code 103; the on request also
                    // passes the link url.
                    if (value) {// 原先为注册 注销除净
                        exdateCheck.setVisibility(View.INVISIBLE);
                        MainHelper.showDialogAckOff(action, MainHelper.getRegId(), "103");
                    } else {
                        exdateCheck.setVisibility(View.VISIBLE);
                        MainHelper.showDialogAckOn(new ResultCallback() {

                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    AppBridge.showToastOnUi("注册除净成功", false);
                                    SettingHelper.changeExdateNotice(true);
                                } else {
                                    AppBridge.showToastOnUi("注册除净失败", false);
                                    exdateCheck.setChecked(false);
                                    exdateCheck.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, MainHelper.getRegId(), MainHelper.getLinkUrl(), "103");
                    }
                    break;
                // Works like the exdate case, using code 104 and the paydate flag. A failed
                // callback again restores the box's check and visibility.
                case KIND_PAYDATE:
                    paydateCheck.setChecked(!value);
                    ResultCallback action2 = new ResultCallback() {

                        @Override
                        public void onResult(boolean isSuccess) {
                            if (isSuccess) {
                                AppBridge.showToastOnUi("注销派送成功", false);
                                SettingHelper.changePaydateNotice(false);
                            } else {
                                AppBridge.showToastOnUi("注销派送失败", false);
                                paydateCheck.setChecked(true);
                                paydateCheck.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    if (value) {
                        paydateCheck.setVisibility(View.INVISIBLE);
                        MainHelper.showDialogAckOff(action2, MainHelper.getRegId(), "104");
                    } else {
                        paydateCheck.setVisibility(View.VISIBLE);
                        MainHelper.showDialogAckOn(new ResultCallback() {

                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    AppBridge.showToastOnUi("注册派送成功", false);
                                    SettingHelper.changePaydateNotice(true);
                                } else {
                                    AppBridge.showToastOnUi("注册派送失败", false);
                                    paydateCheck.setChecked(false);
                                    paydateCheck.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, MainHelper.getRegId(), MainHelper.getLinkUrl(), "104");
                    }
                    break;
                // Trade and IPO notice boxes flip here. The server request then goes through
                // showDisclaimer, which asks for confirmation only when turning off.
                case KIND_TRADE_NOTICE:
                    tradeNoticeCheck.setChecked(!value);
                    showDisclaimer(KIND_TRADE_NOTICE, value);
                    break;
                case KIND_IPO_NOTICE:
                    ipoNoticeCheck.setChecked(!value);
                    showDisclaimer(KIND_IPO_NOTICE, value);
                    break;
            }
        } else {
            ToastPopup disenable = new ToastPopup(AppBridge.getFormattedString(R.string.com_talrotia_setting_notice_disenable_tip), null);
            disenable.setTextSize(16);
            disenable.show();
        }
    }

    /**
     * Makes both rows tappable again and clears the grey fill set by lockExdatePaydateOptions.
     * Each box is shown only if its saved flag is on. INVISIBLE rather than GONE keeps the row
     * height unchanged.
     */
    private void unlockExdatePaydateOptions() {
        exdateLayout.setClickable(true);
        paydateLayout.setClickable(true);
        AppBridge.setViewBackground(exdateLayout, null);
        AppBridge.setViewBackground(paydateLayout, null);
        if (SettingHelper.exdate_notice) {
            exdateCheck.setVisibility(View.VISIBLE);
        } else {
            exdateCheck.setVisibility(View.INVISIBLE);
        }
        if (SettingHelper.paydate_notice) {
            paydateCheck.setVisibility(View.VISIBLE);
        } else {
            paydateCheck.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rows ignore taps and get a light grey fill. Both boxes are hidden whatever their saved flags
     * are, and the flags themselves are not touched.
     */
    private void lockExdatePaydateOptions() {
        exdateLayout.setClickable(false);
        paydateLayout.setClickable(false);
        exdateLayout.setBackgroundColor(0xfff0f0f0);
        paydateLayout.setBackgroundColor(0xfff0f0f0);
        exdateCheck.setVisibility(View.INVISIBLE);
        paydateCheck.setVisibility(View.INVISIBLE);
    }

    /**
     * A returnCode of "0" applies the trade and ipo keys from settings to their rows. Any other
     * code, or a JSONException from bad text or a missing returnCode or settings, reverts the box
     * through restoreCheckState.
     */
    private void handleSettingResponse(String action, int kind, String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("returnCode").equals("0")) {
                JSONObject settings = json.getJSONObject("settings");
                applyNotifSetting(settings, "tradeNotifEnabled", tradeNoticeCheck, tradeNoticeLayout, tradeDivider);
                applyNotifSetting(settings, "ipoNotifEnabled", ipoNoticeCheck, ipoNoticeLayout, ipoNoticeDivider);
            } else {
                restoreCheckState(action, kind);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            restoreCheckState(action, kind);
        }
    }

    /**
     * For GET the box is cleared. For any other action the box is flipped back, undoing the flip
     * made in onNoticeToggled. Kinds other than the trade and IPO notices are ignored.
     */
    private void restoreCheckState(String action, int kind) {
        if (kind == KIND_TRADE_NOTICE) {
            if (action.equals("GET")) {
                tradeNoticeCheck.setChecked(false);
            } else {
                tradeNoticeCheck.setChecked(!tradeNoticeCheck.isChecked());
            }
        }
        if (kind == KIND_IPO_NOTICE) {
            if (action.equals("GET")) {
                ipoNoticeCheck.setChecked(false);
            } else {
                ipoNoticeCheck.setChecked(!ipoNoticeCheck.isChecked());
            }
        }
    }

    /**
     * Does nothing when key is absent, and the box is checked only for the exact value "Y".
     * displayNotificationOption decides row visibility for every key except ipoNotifEnabled, whose
     * row and divider are always shown. For example, tradeNotifEnabled "Y" with
     * displayNotificationOption "N" checks the trade box but hides its row. Within this class,
     * this is the only place these rows are made visible after initViews hides them.
     */
    private void applyNotifSetting(JSONObject settings, String key, CheckBox checkBox, View layout, View divider) throws JSONException {
        if (settings.has(key)) {
            checkBox.setChecked(settings.getString(key).equals("Y"));
            if (settings.has("displayNotificationOption") && !key.equals("ipoNotifEnabled")) {
                boolean show = settings.getString("displayNotificationOption").equals("Y");
                layout.setVisibility(show ? View.VISIBLE : View.GONE);
                divider.setVisibility(show ? View.VISIBLE : View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the user_setting method to the trade URL built from AppConfig.domain, using the
     * session id from SessionStore. The map keys and values are already wrapped in quotes, so
     * HashMap.toString with every = replaced by : gives JSON text. Example: KIND_TRADE_NOTICE with
     * "Y" gives settings={"tradeNotifEnabled":"Y"}, and any other kind gives {}.
     */
    private void sendSettingRequest(String action, int kind, String enableValue) {

        // 更新配置信息
        String method = AppBridge.getFormattedString(R.string.user_setting);
        String url = AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + method;

        String sessionId = (String) SessionStore.values.get("sessionId");
        Map<String, String> settings = new HashMap<>();
        if (kind == KIND_TRADE_NOTICE) {
            settings.put("\"tradeNotifEnabled\"", "\"" + enableValue + "\"");
        }
        if (kind == KIND_IPO_NOTICE) {
            settings.put("\"ipoNotifEnabled\"", "\"" + enableValue + "\"");
        }
        String param = "sessionId=" + sessionId
                + "&action=" + action
                + "&settings=" + settings.toString().replace("=", ":");
        // Both the reply and the error are handled with the same action and kind, so a failure
        // reverts the right box.
        RequestCommand.send4StringCommon(response -> handleSettingResponse(action, kind, response),
                error -> handleSettingError(action, kind, error), url, param);
    }

    private void handleSettingError(String action, int kind, ResponseError error) {
        //网络请求失败,恢复 checkBox 状态
        restoreCheckState(action, kind);
    }

    /**
     * value true means the box was on and has just been cleared. A disclaimer must then be
     * confirmed before N is sent, and Cancel re-checks the box without sending anything. value
     * false sends Y straight away.
     */
    private void showDisclaimer(int kind, boolean value) {
        if (value) {
            Context context = AppBridge.getMainActivity();
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View disclaimerView = inflater.inflate(R.layout.notification_disclaimer, null);
            LinearLayout disclaimerGroup = (LinearLayout) disclaimerView.findViewById(R.id.disclaimer_group);
            TextView tvTitle = (TextView) disclaimerView.findViewById(androidx.media.R.id.title);
            // The title uses the trade disclaimer string for both kinds; only the body text below
            // depends on kind.
            tvTitle.setText(getString(R.string.notification_trade_disclaimer_title));

            View confirm = disclaimerView.findViewById(R.id.confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendSettingRequest("SET", kind, "N");
                    dialog.cancel();
                }
            });
            View cancel = disclaimerView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (kind == KIND_TRADE_NOTICE) {
                        tradeNoticeCheck.setChecked(true);
                    }
                    if (kind == KIND_IPO_NOTICE) {
                        ipoNoticeCheck.setChecked(true);
                    }
                    dialog.cancel();
                }
            });

            DisclaimerTextView tv = new DisclaimerTextView(context);
            tv.setTextSize(18);
            tv.setTextColor(ContextCompat.getColor(context, R.color.com_talrotia_black));
            tv.setText(kind == KIND_TRADE_NOTICE ? R.string.notification_trade_disclaimer_msg : R.string.notification_ipo_notice_disclaimer_msg);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tv.setPadding(0, 0, 0, 15);
            disclaimerGroup.addView(tv, ll);
            // Neither an outside touch nor back closes the dialog, so it closes through one of its
            // two buttons, each of which decides the outcome.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // The content is set after show(), replacing the view the AlertDialog builds when it
            // is first shown.
            dialog.setContentView(disclaimerView);
        } else {
            sendSettingRequest("SET", kind, "Y");
        }
    }
}
