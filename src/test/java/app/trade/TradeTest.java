package app.trade;

import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.external.utils.MainHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeTest {

    @Test
    public void loginOpensTradeSession() throws Exception {
        MainActivity main = TradeLogin.startAndLogin("demo2", "Passw0rd2");
        assertTrue(TradeLogin.waitFor(MainHelper::isLoggedIn));
    }
}
