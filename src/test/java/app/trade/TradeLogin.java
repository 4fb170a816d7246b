package app.trade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.account.AppConfig;
import app.account.LoginScreen;
import app.login.SessionStore;
import app.portfolio3.TradeConnection;
import app.portfolio3.TradeStorage;
import stubs.server.TradeServer;

/** Shared steps of the trade tests: start the app and log in through the login dialog as a user does. */
public final class TradeLogin {

    private TradeLogin() {
    }

    /** Runs the main looper (and the server threads' answers) until the condition holds or 15 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 15000);
    }

    public static boolean waitFor(BooleanSupplier condition, long timeout) throws InterruptedException {
        return app.login.LoggedInStart.waitFor(condition, timeout);
    }

    /** Leaves no login behind for the next test in this JVM (the app keeps it in static state). */
    public static void logoutState() {
        TradeServer.reset();
        AppStateHelper.setLogin(false);
        SessionStore.values.clear();
        LoginScreen.loginDialog = null;
    }

    /**
     * The rule of the tests that log in to trade: each test begins on a fresh trade server (the sockets a
     * previous login left open closed) and leaves no login behind (logoutState).
     */
    public static org.junit.rules.TestRule freshServerNoLogin() {
        return new org.junit.rules.ExternalResource() {
            @Override
            protected void before() {
                TradeServer.reset();
            }

            @Override
            protected void after() {
                logoutState();
            }
        };
    }

    /** Starts the app and fills the login dialog with the user's id and password, then taps login. */
    public static MainActivity startAndLogin(String user, String password) throws Exception {
        // The trade socket pins the broker's certificate unless debugMode is on; the local server's is not pinned.
        AppConfig.debugMode = true;
        // A previous test in this JVM may have left its login in the app's static state.
        if (TradeConnection.isConnected()) {
            TradeConnection.disconnect();
        }
        AppStateHelper.setLogin(false);
        SessionStore.values.clear();
        LoginScreen.loginDialog = null;
        return app.login.LoggedInStart.awaitLoggedIn(app.login.LoggedInStart.tapLogin(AppStart.toMain(), user, password));
    }

    /** The trade hub (menu 40) of a logged-in demo2, at the given tab. */
    public static TradeMainFragment openHub(int tab) throws Exception {
        startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(40);
        assertTrue(waitFor(() -> TradeMainFragment.instance != null && TradeMainFragment.instance.isResumed()
                && TradeStorage.getAccount("C1000002", "HKD") != null));
        // What a tap on the tab strip does: the pager moves to the tab.
        viewOf(TradeMainFragment.instance.getView(), androidx.viewpager.widget.ViewPager.class).setCurrentItem(tab);
        waitFor(() -> false, 300);
        return TradeMainFragment.instance;
    }

    /**
     * The order ticket of the hub's order page (menu 40, tab 0) of a logged-in demo2 for a market of the page's
     * market picker (null: the local market the page opens on), once the ticket's view is up.
     */
    public static <T extends androidx.fragment.app.Fragment> T openTicket(String market,
            java.util.function.Function<PlaceOrderWithQuoteFragment, T> ticketOf) throws Exception {
        PlaceOrderWithQuoteFragment page = page(openHub(0), PlaceOrderWithQuoteFragment.class);
        if (market != null) {
            pickMarket(page, market);
        }
        assertTrue(waitFor(() -> ticketOf.apply(page) != null && ticketOf.apply(page).getView() != null));
        return ticketOf.apply(page);
    }

    /**
     * Menu 120 (the broker messages) of the logged-in main activity and a tap on a message's link to buy 00700 (the
     * page navigates to the app's scheme): the pop-up ticket that the main activity opens.
     */
    public static TradeBidAskTicket tapMessageOrderLink(MainActivity main) throws Exception {
        ModuleManager.changeMainMenu(120);
        assertTrue(waitFor(() -> ModuleManager.getFragment(120) instanceof trade.message.MessageFragment
                && ModuleManager.getFragment(120).getView() != null));
        android.webkit.WebView web = viewOf(ModuleManager.getFragment(120).getView(), android.webkit.WebView.class);
        assertTrue(waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null));
        android.net.Uri link = android.net.Uri.parse(
                "ett:itrade:{\"action\":\"openTicket\",\"params\":{\"orderSide\":\"B\",\"stockCode\":\"700\",\"exchangeId\":\"HKG\"}}");
        assertTrue(org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() {
                return link;
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        }));
        return main.loginPopupHelper;
    }

    /** Types a stock code on a ticket and moves on to its price, as a user does (leaving the code asks for its quote). */
    public static void typeCode(android.widget.TextView codeInput, String code, android.view.View priceInput) {
        assertTrue(codeInput.requestFocus());
        codeInput.setText(code);
        priceInput.requestFocus();
    }

    /**
     * The hub (openHub(0)) and a tap on its tab showing the title (the tab strip holds one row of title views):
     * the hub's page of the type, once its view is up and the condition holds.
     */
    public static <T extends androidx.fragment.app.Fragment> T openHubTab(String title, Class<T> type,
            java.util.function.Predicate<T> shown) throws Exception {
        TradeMainFragment hub = openHub(0);
        android.view.ViewGroup tabs = (android.view.ViewGroup) viewOf(hub.getView(),
                com.talrotia.library.components.TabPagerStrip.class).getChildAt(0);
        android.widget.TextView tab = null;
        for (int i = 0; i < tabs.getChildCount() && tab == null; i++) {
            android.widget.TextView t = (android.widget.TextView) tabs.getChildAt(i);
            if (title.contentEquals(t.getText())) tab = t;
        }
        assertNotNull(title + " tab", tab);
        tab.performClick();
        Object[] found = new Object[1];
        assertTrue(waitFor(() -> {
            T p = page(hub, type);
            found[0] = p;
            return p != null && p.getView() != null && shown.test(p);
        }));
        return type.cast(found[0]);
    }

    /** The first view of a class in a view tree, or null. */
    public static <T extends android.view.View> T viewOf(android.view.View view, Class<T> type) {
        return app.login.LoggedInStart.view(view, type, null);
    }

    /** Sends an HK limit buy of 00700 as the HK ticket's confirm does (TradeApi.newOrder with the session's values). */
    public static void buy700(double price, long qty) throws Exception {
        String[] answer = new String[1];
        TradeApi.newOrder(r -> answer[0] = String.valueOf(r), e -> answer[0] = "error", (String) SessionStore.values.get("sessionId"),
                "C1000002", "C1000002", "C", "B", "700", "L", price, qty, "Y", "N", "", "", "", "SEHK");
        assertTrue(waitFor(() -> answer[0] != null));
        assertTrue(answer[0], answer[0].contains("\"returnCode\":\"0\""));
        assertTrue(waitFor(() -> TradeStorage.getOrders().size() > 0));
    }

    /** buy700 of 100 at 380, and the trade server's price comes down to its limit: the order fills. */
    public static void buyAndFill700() throws Exception {
        buy700(380.0, 100);
        TradeServer.quote("SEHK", "700", 379.8);
    }

    /** Picks a market on the order page's market spinner, as a tap on its option does. */
    public static void pickMarket(PlaceOrderWithQuoteFragment page, String code) throws Exception {
        page.marketSpinner.performClick();
        java.lang.reflect.Field popupField = page.marketSpinner.getClass().getDeclaredField("popup");
        popupField.setAccessible(true);
        ListView markets = (ListView) ((PopupWindow) popupField.get(page.marketSpinner)).getContentView();
        int index = page.marketCodes.indexOf(code);
        assertTrue(String.valueOf(page.marketCodes), index > 0);
        markets.performItemClick(null, index, index);
    }

    /** Confirms the order on the confirmation dialog the ticket's buy or sell opened. */
    public static void confirmOrder() {
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.confirm).performClick();
    }

    /** The hub's page of a class (for tests of screens in other packages). */
    public static <T> T page(TradeMainFragment hub, Class<T> type) {
        for (androidx.fragment.app.Fragment f : hub.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Types price and quantity on a ticket's inputs, taps its buy button and confirms the order. */
    public static void enterAndBuy(android.widget.TextView priceInput, String price, android.widget.TextView qtyInput, String qty,
            android.view.View bidButton) {
        priceInput.setText(price);
        qtyInput.requestFocus();
        qtyInput.setText(qty);
        bidButton.performClick();
        confirmOrder();
    }

    /** Waits for the first order of the session's order book and checks it (exchange and code unchecked where null). */
    public static void assertFirstOrder(String exchange, String code, String side, long qty, double price) throws Exception {
        assertTrue(waitFor(() -> TradeStorage.getOrders().size() > 0));
        com.talrotia.android.iq.nstd.msg.Order order = (com.talrotia.android.iq.nstd.msg.Order) TradeStorage.getOrders().get(0);
        if (exchange != null) org.junit.Assert.assertEquals(exchange, order.getExchangeId());
        if (code != null) org.junit.Assert.assertEquals(code, order.getSecId());
        org.junit.Assert.assertEquals(side, order.getOrderSide());
        org.junit.Assert.assertEquals(qty, order.getQty(), 0);
        org.junit.Assert.assertEquals(price, Double.parseDouble(order.getPrice()), 0.0001);
    }
}
