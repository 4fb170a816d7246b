package trade.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.trade.TradeLogin;

/** From the start: the client message centre (menu 120) of a logged-in client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MessageTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    @Test
    public void messageMenuLoadsClientMessages() throws Exception {
        TradeLogin.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(120);
        assertTrue(TradeLogin.waitFor(() -> ModuleManager.getFragment(120) instanceof MessageFragment
                && ModuleManager.getFragment(120).getView() != null));
        WebView web = TradeLogin.viewOf(ModuleManager.getFragment(120).getView(), WebView.class);
        assertTrue(TradeLogin.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("showClientmessage/main")));
        assertTrue(app.login.LoggedInStart.webPage(shadowOf(web).getLastLoadedUrl()).contains("<h1>Client messages: main</h1>"));
        // the page lies below the title bar, not under it
        View bar = ModuleManager.getFragment(120).getView().findViewById(R.id.bar);
        View page = (View) web.getParent();
        assertTrue(TradeLogin.waitFor(() -> page.getHeight() > 0 && page.getTop() >= bar.getBottom()));
        // leaving the menu releases its web view; coming back builds a new one
        ModuleManager.changeMainMenu(0);
        assertTrue(TradeLogin.waitFor(() -> ModuleManager.getFragment(120).getView() == null));
        assertTrue(shadowOf(web).wasDestroyCalled());
        ModuleManager.changeMainMenu(120);
        assertTrue(TradeLogin.waitFor(() -> ModuleManager.getFragment(120).getView() != null));
        WebView again = TradeLogin.viewOf(ModuleManager.getFragment(120).getView(), WebView.class);
        assertTrue(TradeLogin.waitFor(() -> again != web && String.valueOf(shadowOf(again).getLastLoadedUrl()).contains("showClientmessage/main")));
    }
}
