package app.trade;

import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.utils.MainHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeTest {

    @Test
    public void explore() throws Exception {
        MainActivity main = TradeLogin.startAndLogin("demo2", "Passw0rd2");
        assertTrue(MainHelper.isLoggedIn());
        ModuleManager.changeMainMenu(40);
        TradeLogin.waitFor(() -> TradeMainFragment.instance != null && TradeMainFragment.instance.isResumed());
        System.out.println("XX tm=" + TradeMainFragment.instance + " feature=" + TradeUtils.isFeatureEnabled());
        for (int i = 0; i < 5; i++) {
            TradeMainFragment.instance.changeMenu(i);
            TradeLogin.waitFor(() -> false, 1500);
            System.out.println("XX tab " + i + " " + TradeMainFragment.instance.getCurrentPageIndex());
        }
    }
}
