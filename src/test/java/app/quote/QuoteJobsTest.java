package app.quote;

import static com.talrotia.android.iq.AppStart.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.PinnedIpoAdapter;
import app.res.IdRes;

import com.ettrade.ssplus.android.ffgwm.R;

import com.talrotia.android.iq.AppStart;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.mq.watchlist.WatchlistHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** Quote page (menu 10), logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class QuoteJobsTest {

    /**
     * On the quote page a code typed on the code keypad (search, 7 0 0, OK) brings the
     * stock's header from the quote server's snapshot: code, name, last price and change; the
     * next search's keypad starts empty.
     */
    @Test
    public void typedCodeShowsTheStocksQuote() throws Exception {
        QuoteFragment quote = openQuote("700");
        JSONObject tencent = QuoteServer.quotes.get("00700");
        View page = quote.quoteFragment.getView();
        assertEquals(tencent.getString("last"), String.valueOf(((TextView) page.findViewById(IdRes.price)).getText()));
        assertEquals("00700", String.valueOf(((TextView) page.findViewById(IdRes.stockCode)).getText()));
        assertEquals(tencent.getString("tcName"), String.valueOf(((TextView) page.findViewById(IdRes.stockName)).getText()));
        assertEquals("+3.800", String.valueOf(((TextView) page.findViewById(IdRes.change)).getText()));
        // The search icon tapped above shows a picture.
        assertNotNull(((ImageView) quote.getView().findViewById(IdRes.search)).getDrawable());

        // A second search starts from an empty entry: 5 and OK bring 00005, not 7005.
        app.login.LoggedInStart.typeOnQuotePage("5");
        TextView code = (TextView) quote.quoteFragment.getView().findViewById(IdRes.stockCode);
        app.login.LoggedInStart.waitFor(() -> !"00700".equals(String.valueOf(code.getText())), 10000);
        assertEquals("00005", String.valueOf(code.getText()));
    }

    /**
     * The quote page's company-info tab loads the profile page of the stock shown, which the
     * server answers with the company's names.
     */
    @Test
    public void companyInfoTabLoadsTheStocksProfile() throws Exception {
        QuoteFragment quote = openQuote("700");
        ViewGroup tabs = (ViewGroup) ((ViewGroup) quote.quoteFragment.getView().findViewById(IdRes.tabStrip)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        idleFor(1500);
        WebView web = null;
        for (Fragment f : quote.quoteFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof CompInfoFragment) {
                web = (WebView) f.getView().findViewById(IdRes.webView);
            }
        }
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://mcontent.example/compinfo/profile.php?") && url.endsWith("code=" + QuoteFragment2.currentCode + "&style=big"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("TENCENT") && html.contains(QuoteServer.quotes.get("00700").getString("tcName")));
    }

    /**
     * The quote page's news tab lists the headlines the server holds about the stock, newest
     * first, and a tap on one opens the article page showing that item's text.
     */
    @Test
    public void newsTabListsTheStocksHeadlinesAndOpensOne() throws Exception {
        QuoteFragment quote = openQuote("700");
        ViewGroup tabs = (ViewGroup) ((ViewGroup) quote.quoteFragment.getView().findViewById(IdRes.tabStrip)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        PinnedHeaderListView list = null;
        for (Fragment f : quote.quoteFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof RelatedNewsFragment) {
                list = (PinnedHeaderListView) f.getView().findViewById(R.id.related_news_list);
            }
        }
        ListAdapter wrapped = list.getAdapter();
        PinnedIpoAdapter news = (PinnedIpoAdapter) (wrapped instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) wrapped).getWrappedAdapter() : wrapped);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && news.newsList.isEmpty()) {
            idleFor(50);
        }
        List<String> headlines = new ArrayList<>();
        for (Object item : news.newsList) {
            headlines.add(String.valueOf(((Map) item).get("headline")));
        }
        assertEquals(List.of("TENCENT extends its share buyback", "TENCENT reports a rise in quarterly revenue"), headlines);
        // Position 0 is the first section's header, 1 its first item.
        Object tapped = news.getItem(0, 0);
        list.performItemClick(null, 1, news.getItemId(0, 0));
        idleFor(500);
        assertSame(quote.newsFragment, quote.childFM);
        assertSame(tapped, quote.newsFragment.newsList.get(quote.newsFragment.currentIndex));
        String article = null;
        for (int i = 0; i < QuoteServer.news.length(); i++) {
            if (QuoteServer.news.getJSONObject(i).getString("newsid").equals(((Map) tapped).get("newsid"))) {
                article = QuoteServer.news.getJSONObject(i).getString("content");
            }
        }
        deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && !shows(quote.newsFragment.getView(), article)) {
            idleFor(50);
        }
        assertTrue(article, shows(quote.newsFragment.getView(), article));
    }

    /** Whether a text view under v shows text containing s. */
    static boolean shows(View v, String s) {
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(s)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The quote page's add button puts the stock shown into the HK watchlist. */
    @Test
    public void addButtonPutsTheStockInTheWatchlist() throws Exception {
        QuoteFragment quote = openQuote("700");
        assertFalse(WatchlistHelper.getHkList().contains(QuoteFragment2.currentCode));
        quote.getView().findViewById(IdRes.toolbar_icon).performClick();
        idleFor(200);
        assertTrue(WatchlistHelper.getHkList().toString(), WatchlistHelper.getHkList().contains(QuoteFragment2.currentCode));
    }

    /** Start, menu 10, and the code typed on the keypad (search, digits, OK); waits for the price. */
    static QuoteFragment openQuote(String code) throws Exception {
        // Logged out with a guest's rights, as a fresh process starts (an earlier test in this JVM
        // may have logged in).
        AppStateHelper.isLogin = false;
        AccountState.reset();
        AppStart.toMain();
        QuoteFragment quote = app.login.LoggedInStart.typeOnQuotePage(code);
        TextView price = (TextView) quote.quoteFragment.getView().findViewById(IdRes.price);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && price.getText().length() == 0) {
            idleFor(50);
        }
        idleFor(300);
        return quote;
    }
}
