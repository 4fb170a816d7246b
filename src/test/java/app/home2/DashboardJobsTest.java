package app.home2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.login.LoggedInStart.find;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ipo.ChildMenuFragment;
import app.res.IdRes;

/** P5 market dashboard (menu 20). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class DashboardJobsTest {

    static TextView filledName(View v) {
        if (v instanceof TextView && v.getId() == IdRes.highlight_name && ((TextView) v).getText().length() > 0) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = filledName(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** J46: the dashboard's IPO highlight shows an upcoming IPO from the server; tapping its card opens the IPO module (menu 90). */
    @Test
    public void dashboardHighlightShowsIposAndOpensIpoModule() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenu(ModuleManager.DASH_BOARD);
        TextView name = null;
        long end = System.currentTimeMillis() + 15000;
        while (name == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Fragment f = find(main.getSupportFragmentManager(), HomeHighlightFragment.class);
            if (f != null && f.getView() != null) name = filledName(f.getView());
        }
        assertNotNull("no IPO highlight shown", name);
        ((View) name.getParent()).performClick();
        end = System.currentTimeMillis() + 10000;
        Fragment ipo = null;
        while (ipo == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ipo = find(main.getSupportFragmentManager(), ChildMenuFragment.class);
        }
        assertTrue(ipo != null && ipo.isVisible());
        assertTrue(ModuleManager.curMenuId == ModuleManager.MARKET_CALENDAR);
    }
}
