package app.broker;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.LoggedInStart;
import app.res.IdRes;

/** P5 broker turnover (menu 50, logged-in set). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class BrokerJobsTest {

    @After
    public void logOut() {
        app.login.LoggedInStart.asGuest();
    }

    /** J73: after login, menu 50 shows the stock's top turnover brokers from the server. */
    @Test
    public void brokerMenuShowsTurnoverLeaders() throws Exception {
        MainActivity main = LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(ModuleManager.BROKER);
        ListView[] list = new ListView[1];
        boolean shown = LoggedInStart.waitFor(() -> {
            BrokerStockFragment f = LoggedInStart.find(main.getSupportFragmentManager(), BrokerStockFragment.class);
            list[0] = f == null || f.getView() == null ? null : f.getView().findViewById(IdRes.brokerList);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        });
        System.out.println("BROKER fragments: " + main.getSupportFragmentManager().getFragments());
        assertTrue("no turnover rows", shown);
    }
}
