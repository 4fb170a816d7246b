package com.talrotia.library.android.util;

import static com.talrotia.android.iq.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quote.QuoteFragment;
import app.res.IdRes;

import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** After a login: HK prices streamed into the open quote page; then the streaming dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class HkStreamJobsTest {

    /**
     * demo2 with the HK streaming module (7093) gets the HK stream at its quote login (the address
     * hkStreamingUrl gives, MqConnector); the quote page of 00700 (menu 10, code typed on the keypad)
     * subscribes it there, and a trade the quote server then reports reaches the open page's price.
     */
    @Test
    public void tradePushedToOpenQuotePage() throws Exception {
        QuoteServer.rights.getJSONObject("demo2").put("7093", new org.json.JSONArray());
        LoggedInStart.toMain("demo2", "Passw0rd2");
        assertTrue("logged in", LoggedInStart.await(() -> AppStateHelper.isLogin));
        assertTrue("HK stream", LoggedInStart.await(MqConnector::isConnected));
        assertEquals(3, AccountState.hkLevel);
        ModuleManager.changeMainMenu(10);
        LoggedInStart.await(() -> ModuleManager.getFragment(10) != null && ModuleManager.getFragment(10).getView() != null);
        QuoteFragment quote = (QuoteFragment) ModuleManager.getFragment(10);
        quote.getView().findViewById(IdRes.search).performClick();
        LoggedInStart.await(() -> quote.keyboard != null && quote.keyboard.isShowing());
        for (String key : new String[] {"7", "0", "0", "OK"}) {
            assertTrue(key, press((ViewGroup) quote.keyboard.getContentView(), key));
        }
        TextView price = (TextView) quote.quoteFragment.getView().findViewById(IdRes.price);
        assertTrue(LoggedInStart.await(() -> price.getText().length() > 0));
        assertEquals("386.200", String.valueOf(price.getText()));
        QuoteServer.trade("00700", "402.4", 1000);
        LoggedInStart.await(() -> !"386.200".contentEquals(price.getText()));
        assertEquals("402.400", String.valueOf(price.getText()));
        // for this user, the streaming dashboard (menu 20) ranks HK turnover on the HK stream and streams the
        // rows (00700 at its new price); its market page shows the quote time of its HSIS.AOI/MAIN snapshot
        app.home2.PorListFragment ranking = app.login.LoggedInStart.openMenu(20, app.home2.PorListFragment.class);
        TextView[] last = new TextView[1];
        assertTrue("no streamed ranking", LoggedInStart.await(() -> (last[0] = app.login.LoggedInStart.view(ranking.getView(), TextView.class, "402.40")) != null));
        assertEquals("00700", String.valueOf(((TextView) ((View) last[0].getParent()).findViewById(IdRes.codeText)).getText()));
        TextView time = app.login.LoggedInStart.find(ranking.getParentFragmentManager(), app.home2.HomeFragment4.class).getView().findViewById(IdRes.n3);
        assertTrue(LoggedInStart.await(() -> time.getText().toString().matches(".*\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d")));
        // its labels read as words: the HK page's real-time label before the time, the market tabs, the rank rows
        assertTrue(time.getText().toString().startsWith("Real-time quotes, updated "));
        View page = app.login.LoggedInStart.find(ranking.getParentFragmentManager(), app.home2.HomeFragment4.class).getView();
        for (String label : new String[] {"Hong Kong", "Shanghai", "Shenzhen", "Top gainer", "Top loser"}) {
            assertTrue(label, LoggedInStart.await(() -> app.login.LoggedInStart.view(page, TextView.class, label) != null));
        }
        // its Hong Kong page, from the HSIS.AOI/MAIN rows: the server's HK stocks up (00700, 00941), unchanged, down (00005,
        // 09988) and untraded, the up and down bars drawn, and their turnover (the trade above included)
        View hk = ((ViewGroup) ((View) time.getParent()).findViewById(IdRes.cb)).getChildAt(0);
        assertTrue("no HK breadth", LoggedInStart.await(() -> "105.30億".contentEquals(((TextView) hk.findViewById(IdRes.Lg)).getText())
                && hk.findViewById(IdRes.wj).getWidth() > 1 && hk.findViewById(IdRes.A3).getWidth() > 1));
        assertEquals("2 0 2 0", java.util.stream.IntStream.of(IdRes.Cj, IdRes.uc, IdRes.F3, IdRes.oc)
                .mapToObj(id -> String.valueOf(((TextView) hk.findViewById(id)).getText())).collect(java.util.stream.Collectors.joining(" ")));
        // the index panels and the market page lie in rows: the HSI chart and the page's no-rank line get height
        View chart = app.home2.HomeFragment3.instance.getView().findViewById(IdRes.hsiChart), noRank = ((View) time.getParent()).findViewById(IdRes.mi);
        assertTrue(LoggedInStart.await(() -> chart.getHeight() > 0 && noRank.getHeight() > 0));
    }
}
