/*
 * Lets the user switch four trade push notifications on or off, one at a time or all together, and
 * saves each change to the server. The flags live in the shared SessionStore.values map under the
 * PUSH_ENABLE_Q, _PF, _FF and _X keys as "Y" or "N", and the four checkboxes are drawn from that
 * map when the view is built. Each change posts a pipe-joined string to SETTING_URL through
 * RequestCommand.send4StringCommon, with a spinner dialog shown until the response or the error
 * arrives. A single toggle flips its box at once and flips it back if the call fails, while all-on
 * and all-off change the boxes only after the server reports success.
 */
package com.talrotia.mq.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.login.SessionStore;
import network.ResponseError;
import app.trade.TradeUtils;
import app.ui.AppBridge;

import java.util.Map;

/**
 * 交易通知打开或关闭
 */
public class TradeNoticeFragment extends RefreshContentFragment {
    private View view;
    /**
     * Checkboxes for the Q, PF, FF and X notifications, each paired with the SessionStore key that
     * has the same suffix.
     */
    private CheckBox qcb, pfcb, ffcb, xcb;
    /**
     * One dialog shared by every request; showProgress and dismissProgress check isShowing, so
     * overlapping calls neither show it twice nor dismiss it when it is hidden.
     */
    private ProgressDialog progressDialog;

    /**
     * Built once per instance by joining two string resources: the trade base address followed by
     * the user-setting path.
     */
    private final String SETTING_URL = AppBridge.getString(R.string.trade_url) + AppBridge.getString(R.string.user_setting);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_setting_trade_notice, null);
        // Created with the context from AppBridge.getContext() rather than with this fragment's
        // activity.
        progressDialog = new ProgressDialog(AppBridge.getContext());
        initViews();
        return view;
    }

    private void initViews() {
        LinearLayout qLayout = view.findViewById(R.id.trade_q_layout);
        LinearLayout pfLayout = view.findViewById(R.id.trade_pf_layout);
        LinearLayout ffLayout = view.findViewById(R.id.trade_ff_layout);
        LinearLayout xLayout = view.findViewById(R.id.trade_x_layout);
        qcb = view.findViewById(R.id.trade_q_btn);
        pfcb = view.findViewById(R.id.trade_pf_btn);
        ffcb = view.findViewById(R.id.trade_ff_btn);
        xcb = view.findViewById(R.id.trade_x_btn);
        TransTextView allOn = view.findViewById(R.id.trade_allnotice_on);
        TransTextView allOff = view.findViewById(R.id.trade_allnotice_off);

        // The boxes are set from SessionStore before the listeners are attached.
        refreshCheckStates();

        allOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPushEnableAll(true);
            }
        });
        allOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPushEnableAll(false);
            }
        });
        // A click anywhere on the row, not only on the box, toggles the matching key; each row
        // passes its own key and its own checkbox.
        qLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePushEnable("PUSH_ENABLE_Q", qcb);
            }
        });
        pfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePushEnable("PUSH_ENABLE_PF", pfcb);
            }
        });
        ffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePushEnable("PUSH_ENABLE_FF", ffcb);
            }
        });
        xLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePushEnable("PUSH_ENABLE_X", xcb);
            }
        });
    }

    /**
     * 根据SessionStore中的状态设置各个CheckBox的选中状态
     */
    private void refreshCheckStates() {
        // Only the exact string "Y" checks a box, and any other stored value, such as "N",
        // unchecks it. Each key is read with get(...).equals, so all four keys must already hold a
        // value in SessionStore.values.
        if (SessionStore.values.get("PUSH_ENABLE_Q").equals("Y")) {
            qcb.setChecked(true);
        } else {
            qcb.setChecked(false);
        }
        if (SessionStore.values.get("PUSH_ENABLE_PF").equals("Y")) {
            pfcb.setChecked(true);
        } else {
            pfcb.setChecked(false);
        }
        if (SessionStore.values.get("PUSH_ENABLE_FF").equals("Y")) {
            ffcb.setChecked(true);
        } else {
            ffcb.setChecked(false);
        }
        if (SessionStore.values.get("PUSH_ENABLE_X").equals("Y")) {
            xcb.setChecked(true);
        } else {
            xcb.setChecked(false);
        }
    }

    /**
     * 切换某个推送通知开关
     * @param pushKey 推送通知的键值
     * @param checkBox 对应的CheckBox
     */
    public void togglePushEnable(final String pushKey, final CheckBox checkBox) {
        // Shown before the request goes out and dismissed in both listeners.
        showProgress();
        final boolean isChecked = checkBox.isChecked();
        // The box is flipped before the server answers so the row reacts at once; isChecked keeps
        // the old state for rolling back.
        checkBox.setChecked(!isChecked);
        // The value sent is the new state: a box that was checked sends "N", and an unchecked one
        // sends "Y".
        final String currentValue = isChecked ? "N" : "Y";
        // For example, unchecking the Q row sends the session id, then "PUSH_ENABLE_Q", then "N",
        // joined by "|".
        String param = SessionStore.values.get("sessionId") + "|" + pushKey + "|" + currentValue;

        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                Map<String, String> map = TradeUtils.parseResponse(response);
                // Success means the parsed map holds returnCode "RTN00000", and only then is the
                // new value stored in SessionStore, so later refreshCheckStates calls see it. Any
                // other code puts the box back to its old state and shows no message.
                if (map.containsKey("returnCode") && map.get("returnCode").equals("RTN00000")) {
                    SessionStore.values.put(pushKey, currentValue);
                } else {
                    checkBox.setChecked(isChecked);
                }
            }
        }, new Response.ErrorListener() {
            // On this path the checkbox is restored and SessionStore is not updated.
            @Override
            public void onErrorResponse(ResponseError error) {
                dismissProgress();
                checkBox.setChecked(isChecked);
            }
        }, SETTING_URL, param);
    }

    /**
     * 设置所有推送通知的开关状态
     * @param isOpen true表示全部开启，false表示全部关闭
     */
    private void setPushEnableAll(final boolean isOpen) {
        // Unlike togglePushEnable, nothing on screen changes before the reply; on success the four
        // boxes and the four keys all move together.
        showProgress();
        String param = null;
        if (isOpen) {
            // One PUSH_ENABLE_ALL request carries the state for all four notifications: the
            // session id, then "PUSH_ENABLE_ALL", then "Y".
            param = SessionStore.values.get("sessionId") + "|PUSH_ENABLE_ALL|Y";
            RequestCommand.send4StringCommon(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    Map<String, String> map = TradeUtils.parseResponse(response);
                    // On any other returnCode the boxes and SessionStore stay as they were and no
                    // message appears; only the error listener below shows the save-failed toast.
                    if (map.containsKey("returnCode") && map.get("returnCode").equals("RTN00000")) {
                        qcb.setChecked(true);
                        pfcb.setChecked(true);
                        ffcb.setChecked(true);
                        xcb.setChecked(true);
                        SessionStore.values.put("PUSH_ENABLE_Q", "Y");
                        SessionStore.values.put("PUSH_ENABLE_PF", "Y");
                        SessionStore.values.put("PUSH_ENABLE_FF", "Y");
                        SessionStore.values.put("PUSH_ENABLE_X", "Y");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(ResponseError error) {
                    dismissProgress();
                    AppBridge.showToastOnUi(AppBridge.getString(R.string.com_talrotia_save_failed),false);
                }
            }, SETTING_URL, param);

        } else {
            // Same flow as the all-on branch but with "N": success unchecks every box and stores
            // "N" under each key.
            param = SessionStore.values.get("sessionId") + "|PUSH_ENABLE_ALL|N";
            RequestCommand.send4StringCommon(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    Map<String, String> map = TradeUtils.parseResponse(response);
                    if (map.containsKey("returnCode") && map.get("returnCode").equals("RTN00000")) {
                        qcb.setChecked(false);
                        pfcb.setChecked(false);
                        ffcb.setChecked(false);
                        xcb.setChecked(false);
                        SessionStore.values.put("PUSH_ENABLE_Q", "N");
                        SessionStore.values.put("PUSH_ENABLE_PF", "N");
                        SessionStore.values.put("PUSH_ENABLE_FF", "N");
                        SessionStore.values.put("PUSH_ENABLE_X", "N");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(ResponseError error) {
                    dismissProgress();
                    AppBridge.showToastOnUi(AppBridge.getString(R.string.com_talrotia_save_failed),false);
                }
            }, SETTING_URL, param);
        }
    }

    /**
     * 显示等待对话框
     */
    private void showProgress() {
        // The style, message and touch behaviour are set each time before showing; nothing happens
        // if the dialog is missing or already visible.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(AppBridge.getString(R.string.is_saving));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * 关闭等待对话框
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Left empty because every request on this page is sent straight from the click handlers.
     */
    @Override
    public void sendRequest() {
    }

    @Override
    public void _refreshUI(Message msg) {
        // A message whose what is 0 shows the save-failed toast; any other value is ignored.
        if (msg.what == 0) {
            AppBridge.showToastOnUi(AppBridge.getString(R.string.com_talrotia_save_failed),false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is routed through the main settings page's back button, and then true is returned.
        SettingMainFragment.getInstance().backButton.performClick();
        return true;
    }
}
