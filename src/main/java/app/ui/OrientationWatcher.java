/*
 * Watches the device rotation angle and, when the device is turned sideways on a quote, trade,
 * market or info screen, marks the session as landscape and opens a chart activity. It does
 * nothing while a menu, a dialog or an active action handler is showing, while landscape is
 * already set, or when chartMode is 1.
 */
package app.ui;

import android.content.Context;
import android.view.OrientationEventListener;

import dialog.DialogHolder;
import app.quote.QuoteFragment;
import app.quote.TradeFragment;
import app.futures.ui.InfoFragment;
import app.futures.ui.MarketFragment;

import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuNavigation;

public class OrientationWatcher extends OrientationEventListener {
    public OrientationWatcher(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // -1 means the angle is unknown, for example when the device lies flat.
        if (orientation == -1) {
            return;
        }

        if (MenuNavigation.isShowing() || DialogHolder.dialog != null && DialogHolder.dialog.isShowing() ||  AppSession.getActionHandler() != null && AppSession.getActionHandler().isActive() || AppSession.isLandscape || SettingHelper.chartMode == 1) {
            return;
        }

        // angles near 0/180 degrees and near 90/270 degrees swap roles when isMirrored()
        if (!AppSession.isMirrored() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)) || AppSession.isMirrored() && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285))) {
            // Early returns limit this branch to times when isLandscape is already false, so in
            // effect it clears isCustomLayout and lets the next sideways turn open a chart.
            AppSession.isLandscape = false;
            if (AppSession.isCustomLayout) {
                AppSession.isCustomLayout = false;
            }
        } else if (((AppSession.isMirrored() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195))) || !AppSession.isMirrored() && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285))) && !AppSession.isCustomLayout) {
            AppSession.isLandscape = true;
            String code = "I5";
            if (AppSession.activeFragment instanceof QuoteFragment || AppSession.activeFragment instanceof TradeFragment) {

                String activeCode = AppSession.getActiveCode();

                // Quote and trade screens use "I5A" for codes starting with "SH." or "SZ.", and
                // "I5" for all other codes.
                if (activeCode != null && (activeCode.startsWith("SH.") || activeCode.startsWith("SZ."))) {
                    code = "I5A";
                }
                AppSession.openChartActivity(AppSession.hostActivity, activeCode, code);

            } else if ((AppSession.activeFragment instanceof MarketFragment) || AppSession.activeFragment instanceof InfoFragment) {
                // Market and info screens chart AppSession.chartCode; for any other fragment, only
                // isLandscape changes.
                AppSession.openChartActivity(AppSession.hostActivity, AppSession.chartCode, code);
            }
        }
    }
}
