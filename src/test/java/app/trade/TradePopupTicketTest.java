package app.trade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

import trade.message.MessageFragment;

/** J28: buy from the pop-up ticket that a broker message's order link opens (menu 120). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradePopupTicketTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    @Test
    public void messageOrderLinkOpensTicketAndBuyLandsInBook() throws Exception {
        MainActivity main = TradeLogin.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(120);
        assertTrue(TradeLogin.waitFor(() -> ModuleManager.getFragment(120) instanceof MessageFragment
                && ModuleManager.getFragment(120).getView() != null));
        WebView web = TradeLogin.viewOf(ModuleManager.getFragment(120).getView(), WebView.class);
        assertTrue(TradeLogin.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        // What a tap on the message's order link does: the page navigates to the app's scheme.
        String link = "ett:itrade:{\"action\":\"openTicket\",\"params\":{\"orderSide\":\"B\",\"stockCode\":\"700\",\"exchangeId\":\"HKG\"}}";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link)));

        TradeBidAskTicket ticket = main.loginPopupHelper;
        assertNotNull(ticket);
        PopupWindow popup = ticket.popup;
        assertTrue(popup.isShowing());
        View root = popup.getContentView();
        ((EditText) root.findViewById(R.id.trade_price)).setText("380");
        ((EditText) root.findViewById(R.id.trade_qty)).setText("300");
        root.findViewById(R.id.confirm).performClick();
        TradeLogin.confirmOrder();

        TradeLogin.assertFirstOrder(null, "700", "B", 300, 380.0);
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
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

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
