package app.fund;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.trade.TradeLogin;

/** From the start: fund trading (menu 140) opens the fund pages in the web view, for the client of the sign-on token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class FundTradeTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    @Test
    public void fundMenuLoadsFundPage() throws Exception {
        TradeLogin.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(140);
        assertTrue(TradeLogin.waitFor(() -> ModuleManager.getFragment(140) instanceof FundTradeFragment
                && ModuleManager.getFragment(140).getView() != null));
        WebView web = TradeLogin.viewOf(ModuleManager.getFragment(140).getView(), WebView.class);
        assertTrue(TradeLogin.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/fund/")));
        assertTrue(app.login.LoggedInStart.webPage(shadowOf(web).getLastLoadedUrl()).contains("<p>Lee Siu Ming (C1000002)</p>"));
    }
}
