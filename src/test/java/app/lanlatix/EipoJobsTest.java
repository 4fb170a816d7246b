package app.lanlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.android.iq.trade.eipo.IpoSubscriptionFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.res.IdRes;
import app.trade.TradeLogin;
import app.trade.TradeMainFragment;

/** From the start: the trade hub's eIPO tab (menu 40, logged in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class EipoJobsTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /**
     * The eIPO tab lists the IPOs open today; subscribing to the first one (disclaimer, one board lot,
     * subscribe, confirm) is accepted, and the applications tab then lists that application.
     */
    @Test
    public void subscribesToAnOpenIpoAndSeesTheApplication() throws Exception {
        TradeMainFragment hub = TradeLogin.openHub(5);
        EipoFragment eipo = TradeLogin.page(hub, EipoFragment.class);
        assertTrue(TradeLogin.waitFor(() -> eipo.subListView.getAdapter() != null && eipo.subListView.getAdapter().getCount() > 0));
        ListAdapter subs = eipo.subListView.getAdapter();
        assertEquals("currentIPO", subs.getItem(0));
        IpoStock open = (IpoStock) subs.getItem(1);
        // the Chinese name as the server holds it (its UTF-8 answer read as such)
        String chinese = chineseName(open.getStockCode());
        assertEquals(chinese, open.getStockNameTw());
        subs.getView(1, null, eipo.subListView).findViewById(R.id.eipo_sub_subscribe).performClick();

        assertTrue(TradeLogin.waitFor(() -> TradeLogin.page(hub, IpoSubscriptionFragment.class) != null
                && TradeLogin.page(hub, IpoSubscriptionFragment.class).getView() != null));
        View form = TradeLogin.page(hub, IpoSubscriptionFragment.class).getView();
        ((CheckBox) form.findViewById(R.id.eipodisclaimer_agreement_checkBox)).setChecked(true);
        form.findViewById(R.id.eipodisclaimer_confirm).performClick();
        TextView code = form.findViewById(R.id.eipo_subscription_stock_code);
        assertTrue(TradeLogin.waitFor(() -> open.getStockCode().contentEquals(code.getText())));
        String quantity = String.valueOf(((TextView) form.findViewById(R.id.eipo_subscription_quantity)).getText());
        form.findViewById(R.id.eipo_subscribe_btn).performClick();
        TradeLogin.waitFor(() -> false, 200);
        ShadowDialog.getLatestDialog().findViewById(IdRes.confirm).performClick();
        String success = hub.getString(R.string.eipoalert_title_subsuccess);
        assertTrue(TradeLogin.waitFor(() -> shows(ShadowDialog.getLatestDialog(), success)));
        ShadowDialog.getLatestDialog().findViewById(IdRes.confirm).performClick();

        // The type spinner's second choice: the applications.
        eipo.typeSpinner.performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView();
        choices.performItemClick(null, 1, 1);
        assertTrue(TradeLogin.waitFor(() -> eipo.appListView.getAdapter() != null && eipo.appListView.getAdapter().getCount() > 0));
        AppListItem app = (AppListItem) eipo.appListView.getAdapter().getItem(0);
        assertEquals(open.getStockNameEn(), app.getStockNameEn());
        assertEquals(chinese, app.getStockNameCn());
        assertEquals(quantity.replace(",", ""), app.getQuantity());
        View row = eipo.appListView.getAdapter().getView(0, null, eipo.appListView);
        assertTrue(shows(row, open.getStockNameEn()));
    }

    /** The Chinese name of an IPO the server holds. */
    static String chineseName(String code) {
        org.json.JSONArray ipos = stubs.server.MarketInfoServer.ipos();
        for (int i = 0; i < ipos.length(); i++) {
            if (code.equals(ipos.optJSONObject(i).optString("code"))) return ipos.optJSONObject(i).optString("namechi");
        }
        return null;
    }

    static boolean shows(Dialog d, String s) {
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), s);
    }

    static boolean shows(View v, String s) {
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(s)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }
}
