package app.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ProbeTest {
    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
    @Test
    public void probe() throws Exception {
        MainActivity main = AppStart.toMain();
        settle(1500);
        dump(main, "start");
        for (int id : new int[]{20, 70, 90, 100, 50, 95, 150}) {
            try {
                ModuleManager.changeMainMenu(id);
                settle(2000);
                dump(main, "menu " + id);
            } catch (Throwable t) {
                System.out.println("PROBE menu " + id + " threw " + t);
                t.printStackTrace(System.out);
            }
        }
    }
    static void dump(MainActivity main, String tag) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            System.out.println("PROBE " + tag + ": " + f.getClass().getName() + " visible=" + f.isVisible());
            try { for (Fragment c : f.getChildFragmentManager().getFragments()) System.out.println("PROBE    child " + c.getClass().getName()); } catch (Throwable t) {}
        }
    }
}
