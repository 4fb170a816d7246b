package com.talrotia.library.mq.watchlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.talrotia.library.android.util.AppStateHelper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.LocalServer;
import stubs.server.PortfolioServer;

/** Adding screener stocks to a server portfolio and reading the portfolio back (ScreenerMainFM). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchListManagerTest {

    @Before
    public void setUp() throws Exception {
        PortfolioServer.install();
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStateHelper.appContext = app;
        AppStateHelper.appResources = app.getResources();
    }

    private static int await(AtomicInteger result) throws InterruptedException {
        for (int i = 0; i < 3000 && result.get() == Integer.MIN_VALUE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private static int add(int portfolio, String params, String code) throws InterruptedException {
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        WatchListManager.addPortfolioStock(portfolio, "entry", params, code, "", "", "", "2026-12-15", result::set);
        return await(result);
    }

    @Test
    public void addedStocksComeBackWhenThePortfolioLoads() throws Exception {
        String params = "&token=t1&uid=alice";
        assertEquals(0, add(2, params, "00700"));
        assertEquals(0, add(2, params, "00005"));
        // the same code twice is refused by the server
        assertEquals(2, add(2, params, "00700"));

        AtomicInteger loaded = new AtomicInteger(Integer.MIN_VALUE);
        WatchListManager.loadPortfolio(params, 2, loaded::set);
        assertEquals(0, await(loaded));
        assertEquals(Arrays.asList("00005", "00700"), WatchListManager.getPortfolioCodes(2));
        assertEquals(Arrays.asList("00005", "00700"), PortfolioServer.codes("alice", 2));
    }

    @Test
    public void refusedLoadKeepsTheCodesHeld() throws Exception {
        WatchListManager.getPortfolioCodes(3).add("00011");
        AtomicInteger loaded = new AtomicInteger(Integer.MIN_VALUE);
        WatchListManager.loadPortfolio("&token=&uid=bob", 3, loaded::set);
        assertEquals(1, await(loaded));
        assertEquals(Arrays.asList("00011"), WatchListManager.getPortfolioCodes(3));
    }
}
