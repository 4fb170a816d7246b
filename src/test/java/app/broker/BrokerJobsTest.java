package app.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import app.login.LoggedInStart;
import app.res.IdRes;

/** Broker turnover (menu 50, logged-in set). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class BrokerJobsTest {

    @After
    public void logOut() {
        app.login.LoggedInStart.asGuest();
    }

    /**
     * After login, menu 50's stock tab lists the brokers of a typed stock (700) by turnover, net buy
     * and net sell, computed from the server's trades and named by reference list 5; its broker tab lists
     * a typed broker's (1001) stocks.
     */
    @Test
    public void brokerMenuShowsTurnoverLeaders() throws Exception {
        MainActivity main = LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(ModuleManager.BROKER);
        BrokerStockFragment[] stock = new BrokerStockFragment[1];
        assertTrue(LoggedInStart.waitFor(() -> {
            stock[0] = LoggedInStart.find(main.getSupportFragmentManager(), BrokerStockFragment.class);
            return stock[0] != null && stock[0].getView() != null && stock[0].isVisible();
        }));
        type(main, stock[0].getView().findViewById(IdRes.stockCodeText), "700");
        ListView list = stock[0].getView().findViewById(IdRes.brokerList);
        TurnoverListAdapter brokers = (TurnoverListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue("no broker rows", LoggedInStart.waitFor(() -> brokers.getCountForSection(0) == 3 && brokers.getCountForSection(1) == 2
                && "700".equals(BrokerUtils.stockCode)));
        // the net sell section fills from its own answer (an empty section still counts one placeholder row)
        assertTrue("no net sell rows", LoggedInStart.waitFor(() -> {
            try {
                return brokers.getItemInSection(2, 0) != null;
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }));
        // 2002 sold 30000 at 379.8; 1001 bought 20000 at 380.2 and sold 5000 at 381.0; 3003 bought 8000 at 380.6
        String[][] turnover = {{"2002", "11394000"}, {"1001", "9509000"}, {"3003", "3044800"}};
        for (int i = 0; i < 3; i++) {
            Map row = (Map) brokers.getItemInSection(0, i);
            assertEquals(turnover[i][0], row.get("code"));
            assertEquals(turnover[i][1], row.get("turnover"));
        }
        assertEquals("5699000", ((Map) brokers.getItemInSection(1, 0)).get("flow"));
        assertEquals("11394000", ((Map) brokers.getItemInSection(2, 0)).get("flow"));
        // the first row names its broker as list 5 holds it
        TextView name = list.getAdapter().getView(1, null, list).findViewById(IdRes.stock_name);
        assertTrue(name.getText().toString(), name.getText().toString().matches("Peak Brokerage|峰經紀|峰经纪"));

        // The broker tab (what a tap on its title does), broker 1001 typed: its stocks by turnover.
        androidx.viewpager.widget.ViewPager pager = TurnoverTabFragment.instance.getView().findViewById(IdRes.view_pager);
        pager.setCurrentItem(1);
        BrokerFragment[] broker = new BrokerFragment[1];
        assertTrue(LoggedInStart.waitFor(() -> {
            broker[0] = LoggedInStart.find(main.getSupportFragmentManager(), BrokerFragment.class);
            return broker[0] != null && broker[0].getView() != null && broker[0].isVisible();
        }));
        type(main, broker[0].getView().findViewById(IdRes.code_button), "1001");
        ListView stocks = broker[0].getView().findViewById(IdRes.list_view);
        BrokerAdapter rows = (BrokerAdapter) ((HeaderViewListAdapter) stocks.getAdapter()).getWrappedAdapter();
        assertTrue("no stock rows", LoggedInStart.waitFor(() -> rows.getCountForSection(0) == 2 && "1001".equals(BrokerUtils.brokerCode)));
        assertEquals("0700", ((Map) rows.getItem(0, 0)).get("code"));
        assertEquals("9509000", ((Map) rows.getItem(0, 0)).get("turnover"));
        assertEquals("0005", ((Map) rows.getItem(0, 1)).get("code"));
        assertEquals("2740000", ((Map) rows.getItem(0, 1)).get("turnover"));
        TextView brokerName = broker[0].getView().findViewById(IdRes.name_text);
        assertTrue(brokerName.getText().toString(), brokerName.getText().toString().matches("Harbour Securities|港灣證券|港湾证券"));
    }

    /** Taps a code view and types the code on the keypad it opens, then OK. */
    private static void type(MainActivity main, android.view.View codeView, String code) {
        codeView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow keypad = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertNotNull(keypad);
        for (char c : code.toCharArray()) {
            LoggedInStart.view(keypad.getContentView(), Button.class, String.valueOf(c)).performClick();
        }
        LoggedInStart.view(keypad.getContentView(), Button.class, "OK").performClick();
    }
}
