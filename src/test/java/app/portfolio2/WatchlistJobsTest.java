package app.portfolio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.mq.watchlist.LoggedInWatchlistFragment;
import com.talrotia.library.mq.watchlist.WatchlistFragment;
import com.talrotia.library.mq.watchlist.WatchlistHelper;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.LoggedInStart;
import app.res.IdRes;
import stubs.server.QuoteServer;

/** The watchlist as demo2: stocks added on the quote page are listed on menu 30. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class WatchlistJobsTest {

    /**
     * 00941 and 00005, added with the quote page's add icon, each show their code, name and price below the
     * list's header and inside the window: as blocks (display mode 0, as menu 30 opens), then as list rows (mode 1,
     * which the page's WatchlistFragment.setRefreshMode sets). The name reads as the server's, with no "null" prefix.
     */
    @Test
    public void addedStocksAreListedBelowTheHeader() throws Exception {
        LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        for (String code : new String[] {"941", "5"}) {
            LoggedInStart.typeOnQuotePage(code).getView().findViewById(IdRes.toolbar_icon).performClick();
        }
        assertEquals(List.of("941", "5"), WatchlistHelper.getHkList());
        WatchlistFragment list = (WatchlistFragment) LoggedInStart.openMenu(30, LoggedInWatchlistFragment.class).childFM;
        for (int mode = 0; mode < 2; mode++) {
            list.setRefreshMode(mode);
            for (String code : new String[] {"00941", "00005"}) {
                JSONObject quote = QuoteServer.quotes.get(code);
                assertTrue("mode " + mode + ": row of " + code, LoggedInStart.waitFor(() -> shown((RecyclerView) list.getView(), code, quote)));
            }
        }
    }

    /** A row of the list below its header (position 0) and inside the window, showing the stock's code, name and price. */
    static boolean shown(RecyclerView list, String code, JSONObject quote) {
        View header = list.getLayoutManager().findViewByPosition(0);
        for (int i = 0; header != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView[] texts = {row.findViewById(IdRes.codeText), row.findViewById(IdRes.nameText), row.findViewById(IdRes.nominalText)};
            if (row == header || texts[0] == null || !code.equals(texts[0].getText().toString())
                    || !texts[1].getText().toString().equals(quote.optString("tcName"))
                    || !texts[2].getText().toString().matches("[\\d.]+")
                    || new BigDecimal(texts[2].getText().toString()).compareTo(new BigDecimal(quote.optString("last"))) != 0) {
                continue;
            }
            int[] top = new int[2], at = new int[2];
            header.getLocationInWindow(top);
            for (TextView t : texts) {
                t.getLocationInWindow(at);
                if (!t.isShown() || t.getHeight() == 0 || at[1] < top[1] + header.getHeight() || at[1] + t.getHeight() > list.getRootView().getHeight()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
