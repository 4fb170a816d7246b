package widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.components.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pull-to-load footer folds away and comes back as XListView turns loading off and on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until MyApplication is in the build
public class ListFooterViewTest {
    @Test
    public void pullLoadSwitchCollapsesAndRestoresTheFooter() {
        XListView list = new XListView(RuntimeEnvironment.getApplication(), null);
        list.setPullLoadEnable(false);
        View content = findFooter(list).findViewById(R.id.xlistview_footer_content);
        assertEquals(0, content.getLayoutParams().height);

        list.setPullLoadEnable(true);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, content.getLayoutParams().height);
    }

    private static ListFooterView findFooter(XListView list) {
        try {
            java.lang.reflect.Field f = XListView.class.getDeclaredField("footerView");
            f.setAccessible(true);
            return (ListFooterView) f.get(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
