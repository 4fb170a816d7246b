/*
 * A pop-up that lets the user jump to fund trading or stock trading, placed relative to an anchor
 * view. initViews, called from the constructor, attaches the click handler only to options whose
 * feature is enabled, and shows the second text line of any disabled option. onClick routes the
 * tap and then always dismisses the dialog. show places the window after it appears: above the
 * anchor when there is room, below it otherwise.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.login.DeviceUtils;

import app.fund.FundTradeFragment;

/**
 * Dialog for choosing between fund trade and stock trade.
 */
public class TradeSelectDialog extends Dialog implements android.view.View.OnClickListener {
    private final View anchor;

    public TradeSelectDialog(Context context, View anchor) {
        super(context, R.style.MyDialog);
        this.anchor = anchor;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.select_trade_window);
        RelativeLayout fundTrade = (RelativeLayout) findViewById(R.id.fund_trade);
        RelativeLayout stockTrade = (RelativeLayout) findViewById(R.id.stock_trade);
        TextView fundTradeXx = (TextView) findViewById(R.id.fund_trade_tx_2);
        TextView stockTradeXx = (TextView) findViewById(R.id.stock_trade_tx_2);
        // A disabled option gets a null listener, so tapping it does nothing and onClick only sees
        // the ids of enabled options.
        fundTrade.setOnClickListener(MainHelper.isFundTradeEnabled() ? this : null);
        stockTrade.setOnClickListener(MainHelper.isStockTradeEnabled() ? this : null);
        fundTradeXx.setVisibility(MainHelper.isFundTradeEnabled() ? View.GONE : View.VISIBLE);
        stockTradeXx.setVisibility(MainHelper.isStockTradeEnabled() ? View.GONE : View.VISIBLE);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fund_trade) {
            // When the fund trade screen is already showing, only its menu position is changed
            // instead of navigating again.
            if (MainHelper.getCurrentFragment() instanceof FundTradeFragment)
                //If current fragment is the fund trade fragment, update the menu position
                AppStateHelper.activeFragment.changeMenu(2);
            else
                ModuleManager.changeMainMenuByChild(140, 2);

        } else if (view.getId() == R.id.stock_trade) {

            BaseFragment stockTradeFragment = ModuleManager.getFragment(ModuleManager.TRADE);
            // A reference comparison. If the trade module's fragment is already the active one, it
            // is refreshed and scrolled to the top instead of being shown again.
            if (stockTradeFragment == AppStateHelper.activeFragment) {
                AppStateHelper.activeFragment.refreshBaseAndScrollTop();
            } else {
                AppStateHelper.getNavigator().showModule(ModuleManager.TRADE);
            }

        }
        // Runs after every click, including ids that match neither branch.
        dismiss();
    }

    @Override
    public void show() {
        // Positioning happens after super.show() and changes the attributes of the window that is
        // already shown.
        super.show();
        Window window = getWindow();
        if (window != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // The dialog's top goes dpToPx(70) above the anchor's top; if that is negative, it
            // goes dpToPx(10) below the anchor's bottom. For example, with the anchor top at
            // 100px, height 40px and dpToPx returning 140 and 20: 100-140=-40, so y becomes
            // 100+40+20=160.
            params.y = location[1] - DeviceUtils.dpToPx(70.0F);
            if (params.y < 0) params.y = location[1] + anchor.getHeight() + DeviceUtils.dpToPx(10.0F);
            window.setAttributes(params);
        }
    }


}
