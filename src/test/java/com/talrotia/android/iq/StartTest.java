package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.mq.MenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Welcome's three loading steps (the guest token, the trading-day lists from the local
 * server) open MainActivity, whose bottom menu is attached and shows the home shortcut (menu 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class StartTest {

    @Test
    public void startOpensMainActivityWithItsMenu() throws Exception {
        MainActivity main = AppStart.toMain();
        assertTrue(Welcome.isMainLaunched);
        assertNotNull(MenuFragment.mRadiogroup);
        assertEquals(0, ModuleManager.curMenuId);
        assertNotNull(main.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.main_content));
    }
}
