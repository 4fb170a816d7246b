package com.talrotia.library.mq.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.mq.watchlist.WatchlistHelper;

import java.util.Arrays;

import app.res.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stock screener (menu 85) loads its page with the quote token (the server's page names its guest), the
 * page's add-to-watchlist reaches the watchlist, its save-strategy stores the criteria under the name typed in the
 * naming dialog, and its jump to a quote opens only a stock code's quote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ScreenerMainFMTest {

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void screenerPageAddsItsStocksToTheWatchlist() throws Exception {
        // A new process starts logged out (the guest's screener); an earlier test in this JVM may have left the
        // static login state set.
        AppStateHelper.isLogin = false;
        AppStateHelper.isLoggedOut = true;
        AppStart.toMain();
        ModuleManager.changeMainMenu(85);
        WebView[] page = new WebView[1];
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (AppStateHelper.activeFragment instanceof ScreenerMainFM && AppStateHelper.activeFragment.getView() != null) {
                page[0] = webView(AppStateHelper.activeFragment.getView());
                if (page[0] != null && shadowOf(page[0]).getLastLoadedUrl() != null) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        String url = shadowOf(page[0]).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://screener.example/") && url.contains("?token=" + AppStateHelper.getDefaultQuoteCode() + "&lang="));
        assertTrue(url, url.contains("&userType=BMP"));
        assertTrue(app.login.LoggedInStart.webPage(url).contains("<h1>Stock screener: index.html</h1><p>Guest</p>"));

        // the page's "add to watchlist" on two result rows (a guest adds straight to the watchlist)
        ((ScreenerMainFM) shadowOf(page[0]).getJavascriptInterface("App")).addToWatchList("00700,00005");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WatchlistHelper.getHkList().toString(), WatchlistHelper.getHkList().containsAll(Arrays.asList("700", "5")));

        // the page's "save strategy": the name dialog saves the page's criteria under the typed name
        ScreenerMainFM screener = (ScreenerMainFM) shadowOf(page[0]).getJavascriptInterface("App");
        screener.addOrUpdateStInfo(null, "{\"pe\":\"0-15\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(IdRes.name_input)).setText("Low PE");
        naming.findViewById(IdRes.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(naming.isShowing());
        assertTrue(screener.getStrategyList(), screener.getStrategyList().contains("\"strategy_name\":\"Low PE\""));

        // the page's rename comes on the bridge's own thread: its naming dialog opens on the main thread
        Thread bridge = new Thread(() -> screener.renameStrategy("Low PE"));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog renaming = ShadowDialog.getLatestDialog();
        assertTrue(renaming != naming && renaming.isShowing());
        renaming.dismiss();

        // the page's jump to a quote: a code that is no number opens no quote page, a stock code opens menu 10
        screener.jumpToQuote("abc");
        AppStart.idleFor(300);
        assertEquals(85, ModuleManager.curMenuId);
        screener.jumpToQuote("00005");
        AppStart.idleFor(300);
        assertEquals(10, ModuleManager.curMenuId);
    }
}
