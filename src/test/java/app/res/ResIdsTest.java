package app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ettrade.ssplus.android.ffgwm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numeric ids that the code gives keep their values, and each kind of resource reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until MyApplication is in the build
public class ResIdsTest {
    @Test
    public void pinnedIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("layout7f0c0025", context.getResources().getResourceEntryName(ResIds.layout7f0c0025));
        assertEquals("layout", context.getResources().getResourceTypeName(ResIds.newsRowLayout));
        View row = LayoutInflater.from(context).inflate(ResIds.newsRowLayout, null);
        assertNotNull(row);
        assertEquals("style", context.getResources().getResourceTypeName(MiscResIds.res7f10021b));
        assertEquals("bgColorTheme0", context.getResources().getResourceEntryName(MiscResIds.res7f10021b));
        assertEquals("A9", context.getString(R.string.A9));
    }
}
