package app.chat.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.android.iq.nstd.msg.Order;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.LoggedInStart;
import app.trade.TradeLogin;
import app.portfolio3.TradeStorage;
import stubs.server.LoginServer;
import stubs.server.TradeServer;
import views.OrderTagView;

/**
 * From the start: a login with the chat right (module 10005) shows the chat entry; its tap opens the
 * chat room, whose panels show the orders and holdings of the account chosen for trading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ChatPanelsTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    @After
    public void dropChatRight() {
        LoginServer.accounts.get("demo2").modules.remove("10005");
    }

    @Test
    public void chatRoomPanelsShowTradingAccount() throws Exception {
        String heldCode = "00700";
        long held = 500;
        // The account is new to the trade server: its opening cash and a holding.
        TradeServer.deposit("C1000002", "HKD", TradeServer.openingCash);
        TradeServer.bookIn("C1000002", "HKG", heldCode, "HKD", held, 300.0);
        LoginServer.accounts.get("demo2").modules.add("10005");
        // An order from the pop-up ticket of a broker message's order link, whose account is the account chosen
        // for trading; the trade hub is not opened, so no order book has been shown.
        MainActivity main = TradeLogin.startAndLogin("demo2", "Passw0rd2");
        View ticket = TradeLogin.tapMessageOrderLink(main).popup.getContentView();
        ((TextView) ticket.findViewById(R.id.trade_price)).setText("380");
        ((TextView) ticket.findViewById(R.id.trade_qty)).setText("200");
        ticket.findViewById(R.id.confirm).performClick();
        TradeLogin.confirmOrder();
        assertTrue(TradeLogin.waitFor(() -> TradeStorage.getOrders().size() == 1));

        View entry = main.findViewById(R.id.chatEntry);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();

        assertTrue(TradeLogin.waitFor(() -> main.chatFragment != null && main.chatFragment.getView() != null));
        StockOnHandFragment holdings = LoggedInStart.find(main.chatFragment.getChildFragmentManager(), StockOnHandFragment.class);
        OrderOverviewFragment overview = LoggedInStart.find(main.chatFragment.getChildFragmentManager(), OrderOverviewFragment.class);
        assertTrue(TradeLogin.waitFor(() -> holdings.getView() != null && overview.getView() != null));
        // The pager opens on the holdings page: its list shows the account's holding.
        ListView list = holdings.getView().findViewById(R.id.chatRoom_stockOnHand);
        assertTrue(TradeLogin.waitFor(() -> list.isShown() && list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals(heldCode, ((TextView) row.findViewById(R.id.stockOnHand_code_text)).getText().toString());
        assertEquals(String.valueOf(held), ((TextView) row.findViewById(R.id.stockOnHand_sellAll_text)).getText().toString());
        assertEquals(String.valueOf(TradeStorage.getOrders().size()), ((TextView) overview.getView().findViewById(R.id.order_num)).getText().toString());

        // A swipe to the order page, a tap on the order's tag and on its clipboard button: the order's text
        // is on the clipboard for the chat.
        main.chatFragment.upperPanel.setCurrentItem(2);
        OrderDetailFragment detail = LoggedInStart.find(main.chatFragment.getChildFragmentManager(), OrderDetailFragment.class);
        assertTrue(TradeLogin.waitFor(() -> LoggedInStart.view(detail.getView(), OrderTagView.class, null) != null
                && LoggedInStart.view(detail.getView(), OrderTagView.class, null).isShown()));
        LoggedInStart.view(detail.getView(), OrderTagView.class, null).performClick();
        assertTrue(TradeLogin.waitFor(() -> detail.getView().findViewById(R.id.expandTag_clipboard) != null));
        detail.getView().findViewById(R.id.expandTag_clipboard).performClick();
        Order order = (Order) TradeStorage.getOrders().get(0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith(main.getString(R.string.upper_panel_orderDetail_Buy) + " " + order.getSecId() + " "));
    }
}
