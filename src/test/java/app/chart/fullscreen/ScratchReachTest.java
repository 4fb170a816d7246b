package app.chart.fullscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.chart4.ChartViewModel;
import app.res.IdRes;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppStateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    static void dump(View v, String indent) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.getVisibility() != View.VISIBLE ? " (hidden)" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    static Object field(Object o, String n) throws Exception { java.lang.reflect.Field f = o.getClass().getDeclaredField(n); f.setAccessible(true); return f.get(o); }

    @Test
    public void reach() throws Exception {
        MainActivity main = AppStart.toMain();
        AppStateHelper.openChartActivity(main, "00700", "I5");
        Intent next = shadowOf(main).getNextStartedActivity();
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, next).setup().get();
        FullChartFragment fragment = (FullChartFragment) chart.getSupportFragmentManager().findFragmentById(IdRes.chartContainer);
        ChartViewModel model = new ViewModelProvider(fragment).get(ChartViewModel.class);
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && model.getChartDataLiveData().getValue() == null) pump(20);
        try {
            fragment.getView().findViewById(IdRes.btn_indicator).performClick();
            pump(300);
            PopupWindow p = (PopupWindow) field(fragment, "settingsPopup");
            System.out.println("POPUP " + p + " showing=" + (p == null ? null : p.isShowing()));
            if (p != null) dump(p.getContentView(), "");
            if (p != null) p.dismiss();
            pump(200);
        } catch (Throwable t) { System.out.println("IND FAILED " + t); t.printStackTrace(System.out); }
        try {
            fragment.getView().findViewById(IdRes.codeName).performClick();
            pump(300);
            PopupWindow p = (PopupWindow) field(fragment, "searchPopup");
            System.out.println("POPUP2 " + p + " showing=" + (p == null ? null : p.isShowing()));
            if (p != null) dump(p.getContentView(), "");
        } catch (Throwable t) { System.out.println("SEARCH FAILED " + t); t.printStackTrace(System.out); }
    }
}
