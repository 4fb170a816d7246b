package app.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.res.IdRes;

import com.ettrade.ssplus.android.ffgwm.R;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** A-share market (menu 92), logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class AShareJobsTest {

    /**
     * Menu 92 opens the A-share page, whose China index list shows the Shanghai indexes the
     * quote server holds (from the index list the app loads at start), each with its code, Chinese
     * name and last price (the guest's market-state request); the Shenzhen index is left out, as
     * the list does outside demo mode.
     */
    @Test
    public void menu92ListsTheShanghaiIndexes() throws Exception {
        AppStart.toMain();
        ModuleManager.changeMainMenu(92);
        List<JSONObject> shanghai = new ArrayList<>();
        for (JSONObject q : QuoteServer.quotes.values()) {
            if ("index".equals(q.getString("category")) && "SH".equals(q.getString("market"))) {
                shanghai.add(q);
            }
        }
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && ModuleManager.getFragment(92).getView() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ListView list = (ListView) ModuleManager.getFragment(92).getView().findViewById(IdRes.index_list);
        while (System.currentTimeMillis() < deadline && (list.getAdapter() == null || list.getAdapter().getCount() < shanghai.size()
                || text(list.getAdapter().getView(0, null, list), R.id.index_item_price).isEmpty())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ListAdapter rows = list.getAdapter();
        assertEquals(shanghai.size(), rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            assertEquals(shanghai.get(i).getString("code"), text(row, R.id.index_item_code));
            assertEquals(shanghai.get(i).getString("tcName"), text(row, R.id.index_item_name));
            assertEquals(shanghai.get(i).getString("last"), text(row, R.id.index_item_price).replace(",", ""));
        }
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
