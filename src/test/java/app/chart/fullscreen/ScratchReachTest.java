package app.chart.fullscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ScratchReachTest {
    static void pump(long ms) throws Exception {
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void reach() throws Exception {
        MainActivity main = AppStart.toMain();
        for (int menu : new int[]{10, 60, 92}) {
            try {
                ModuleManager.changeMainMenu(menu);
                pump(1500);
                System.out.println("MENU " + menu + " active=" + AppStateHelper.activeFragment + " code=" + AppStateHelper.getActiveCode());
                AppStateHelper.getOrientationListener().onOrientationChanged(90);
                pump(300);
                Intent next = shadowOf(main).getNextStartedActivity();
                System.out.println("MENU " + menu + " rotate -> " + (next == null ? null : next.getComponent() + " " + next.getExtras()));
                AppStateHelper.isHalfDay = false;
            } catch (Throwable t) {
                System.out.println("MENU " + menu + " FAILED " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
