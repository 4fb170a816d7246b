package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.login.LoggedInStart.find;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.dragsortlistview.DragSortListView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.mq.setting.SettingMainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import stubs.server.LocalServer;
import stubs.server.TradeServer;

/** From the start: settings, notifications, watchlist: the monitored list is shown, reordered, edited and imported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class WatchlistEditTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /** The user's monitored list on the server. */
    private List<String> held;

    /**
     * The server's list for the user is shown; in edit mode a row dragged to the top moves there (on screen: the
     * order is not sent), and a row's delete removes the stock on the server.
     */
    @Test
    public void editReordersAndRemovesStockOnServer() throws Exception {
        ListView list = openEditor();

        SettingMainFragment.getInstance().finishTradeNotice.performClick();
        assertEquals("700", code(list, 0));
        ((DragSortListView.DropListener) list.getAdapter()).drop(1, 0);
        assertEquals("5", code(list, 0));
        assertEquals("700", code(list, 1));
        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.check_del).performClick();
        first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.click_remove).performClick();
        assertTrue(TradeLogin.waitFor(() -> !held.contains("5")));
        assertEquals(List.of("700"), held);
    }

    /** The first tap on Edit enters edit mode: the add row, delete toggles and drag handles show, and it reads Done. */
    @Test
    public void firstEditTapShowsEditControls() throws Exception {
        ListView list = openEditor();
        TextView button = SettingMainFragment.getInstance().finishTradeNotice;

        button.performClick();
        assertEquals(list.getContext().getString(R.string.com_talrotia_finish), button.getText().toString());
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.top_ll).getVisibility());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.check_del).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.drag_handle).getVisibility());
    }

    /** In edit mode a row dragged a little by its handle and let go over its own place stays there. */
    @Test
    public void rowDroppedOnItsOwnPlaceStays() throws Exception {
        ListView list = openEditor();

        SettingMainFragment.getInstance().finishTradeNotice.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
        assertTrue(handle.isShown());
        int x = handle.getWidth() / 2, y = handle.getHeight() / 2;
        for (View v = handle; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + 3, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + 3, 0));

        assertEquals("700", code(list, 0));
        assertEquals("5", code(list, 1));
    }

    private static String code(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.drag_list_item_text)).getText().toString().replaceAll("^0+", "");
    }

    /**
     * Import, from the user's server portfolio 1: the monitored codes are deleted on the server and the
     * portfolio's codes (without leading zeros) are added in their place, and listed.
     */
    @Test
    public void importReplacesListWithPortfolio() throws Exception {
        ListView list = openEditor("00388", "02800");

        SettingMainFragment.getInstance().importTradeNotice.performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.import_to_iq).performClick();
        assertTrue(TradeLogin.waitFor(() -> held.equals(List.of("388", "2800"))));
        // The list shows the old codes until the add's answer comes back.
        assertTrue(TradeLogin.waitFor(() -> list.getAdapter().getCount() == 2 && "388".equals(code(list, 0))));
    }

    /**
     * When the list request fails (the connection drops), the editor hides its loading overlay and says
     * the request failed.
     */
    @Test
    public void failedListRequestEndsLoadingWithMessage() throws Exception {
        LocalServer.route("/monitor/select", request -> new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        try {
            WatchlistEditFragment edit = editor();
            String failure = edit.getString(R.string.notification_failure);
            assertTrue(TradeLogin.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals(View.GONE, edit.getLoading().getVisibility());
        } finally {
            endpoints().remove("/monitor/select");
        }
    }

    @SuppressWarnings("unchecked")
    private static java.util.Map<String, LocalServer.Endpoint> endpoints() throws Exception {
        java.lang.reflect.Field f = LocalServer.class.getDeclaredField("endpoints");
        f.setAccessible(true);
        return (java.util.Map<String, LocalServer.Endpoint>) f.get(null);
    }

    /**
     * Starts the app with 700 and 5 monitored for the user on the server (and the codes given in the user's server
     * portfolio 1); settings (menu 99), notifications, watchlist notifications: the watchlist editor with the server's list.
     */
    private ListView openEditor(String... portfolio) throws Exception {
        WatchlistEditFragment edit = editor(portfolio);
        ListView list = edit.getView().findViewById(R.id.draglist);
        assertTrue(TradeLogin.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        return list;
    }

    /** As openEditor, without waiting for the list: the shown watchlist editor. */
    private WatchlistEditFragment editor(String... portfolio) throws Exception {
        MainActivity main = AppStart.toMain();
        held = TradeServer.monitoredOf(MainHelper.getLinkUrl());
        held.add("700");
        held.add("5");
        if (portfolio.length > 0) {
            stubs.server.PortfolioServer.codes(MainHelper.getLinkUrl(), 1).addAll(List.of(portfolio));
        }
        ModuleManager.changeMainMenu(99);
        assertTrue(TradeLogin.waitFor(() -> SettingMainFragment.getInstance() != null
                && SettingMainFragment.getInstance().getView() != null));
        SettingMainFragment.getInstance().getView().findViewById(R.id.setting_notice_layout).performClick();
        View[] row = new View[1];
        assertTrue(TradeLogin.waitFor(() -> {
            View v = SettingMainFragment.getInstance().getView().getRootView().findViewById(R.id.watchlist_notifications_layout);
            if (v != null && v.isShown()) row[0] = v;
            return row[0] != null;
        }));
        row[0].performClick();
        WatchlistEditFragment[] edit = new WatchlistEditFragment[1];
        assertTrue(TradeLogin.waitFor(() -> {
            edit[0] = find(main.getSupportFragmentManager(), WatchlistEditFragment.class);
            return edit[0] != null && edit[0].getView() != null;
        }));
        return edit[0];
    }
}
