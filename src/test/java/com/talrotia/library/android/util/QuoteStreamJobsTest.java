package com.talrotia.library.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
/** J13 log in to the market-data service, J12 stream HK quotes, J06 session, J07 reconnect. */
public class QuoteStreamJobsTest {

    @Test
    public void quoteLoginGivesTheAccountsRights() throws Exception {
        LoggedInStart.toMain("demo2", "Passw0rd2");
        // demo2 holds modules 7092 (HK realtime snapshot) and 11092 (US realtime); the user count tells the HK feed
        assertTrue("logged in", LoggedInStart.await(() -> AppStateHelper.isLogin && "R".equals(AppStateHelper.priceType)));
        assertEquals(1, AccountState.hkLevel);
        assertEquals(1, AccountState.usLevel);
        assertEquals("demo2", AppStateHelper.sessionKey);
    }
}
