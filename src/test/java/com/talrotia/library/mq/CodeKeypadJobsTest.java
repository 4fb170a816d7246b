package com.talrotia.library.mq;

import static com.talrotia.android.iq.AppStart.idleFor;
import static com.talrotia.android.iq.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.quote.QuoteFragment;
import app.res.IdRes;
import stubs.server.QuoteServer;

/** A stock code entered on the code keypad that the navigation menu's search icon opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class CodeKeypadJobsTest {

    /**
     * From home, the menu icon opens the navigation menu; its last toolbar icon opens the code
     * keypad (MenuNavigation.showSubPopup); 7 0 0 OK opens the quote page (menu 10) on 00700 with
     * the quote server's price.
     */
    @Test
    public void searchIconKeypadOpensTheStocksQuote() throws Exception {
        MainActivity main = AppStart.toMain();
        main.findViewById(IdRes.menuToggleIcon).performClick();
        idleFor(100);
        View profile = MenuNavigation.navigationPop.getContentView().findViewById(IdRes.nav_profile_icon);
        ViewGroup icons = (ViewGroup) profile.getParent();
        icons.getChildAt(icons.getChildCount() - 1).performClick();
        idleFor(100);
        assertTrue("keypad shown", MenuNavigation.subPopup.isShowing());
        for (String key : new String[] {"7", "0", "0", "OK"}) {
            assertTrue(key, press((ViewGroup) MenuNavigation.subPopup.getContentView(), key));
        }
        idleFor(300);
        assertEquals(10, ModuleManager.curMenuId);
        QuoteFragment quote = (QuoteFragment) ModuleManager.getFragment(10);
        TextView price = (TextView) quote.quoteFragment.getView().findViewById(IdRes.price);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && price.getText().length() == 0) {
            idleFor(50);
        }
        assertEquals("00700", String.valueOf(((TextView) quote.quoteFragment.getView().findViewById(IdRes.stockCode)).getText()));
        assertEquals(QuoteServer.quotes.get("00700").getString("last"), String.valueOf(price.getText()));
    }
}
