package app.trade;

import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A trade job from the start, in a JVM of its own (one login a test class; see TradeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeMenuShowsAccountTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /** Menu 40 opens the trade hub with the client's account selected. */
    @Test
    public void tradeMenuShowsAccount() throws Exception {
        TradeLogin.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(40);
        assertTrue(TradeLogin.waitFor(() -> TradeMainFragment.instance != null && TradeMainFragment.instance.isResumed()
                && "C1000002".equals(TradeMainFragment.instance.getAccountText())));
    }
}
