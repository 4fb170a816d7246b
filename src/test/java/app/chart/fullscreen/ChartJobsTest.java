package app.chart.fullscreen;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppStateHelper;

import org.junit.Test;
import androidx.lifecycle.ViewModelProvider;
import app.chart4.ChartViewModel;
import app.chart.data.ChartDataContainer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ChartJobsTest {

    @Test
    public void chartOpens() throws Exception {
        MainActivity main = AppStart.toMain();
        AppStateHelper.openChartActivity(main, "00700", "I5");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, next).setup().get();
        FullChartFragment chartFragment = (FullChartFragment) chart.getSupportFragmentManager().findFragmentById(app.res.IdRes.chartContainer);
        ChartViewModel model = new ViewModelProvider(chartFragment).get(ChartViewModel.class);
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && model.getChartDataLiveData().getValue() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ChartDataContainer data = model.getChartDataLiveData().getValue();
        assertNotNull("no chart data", data);
        android.view.View root = chart.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1280, 720, android.graphics.Bitmap.Config.ARGB_8888)));
        System.out.println("BARS " + data.getDefaultData().getDataSet().size() + " " + data.getDefaultData().getDataSet().getLatestData());
    }
}
