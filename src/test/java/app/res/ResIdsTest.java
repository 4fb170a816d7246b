package app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.ettrade.ssplus.android.ffgwm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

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
        assertEquals("Share reform pending", context.getString(R.string.A9));
    }

    @Test
    public void eachTableKindReadsBack() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("color", res.getResourceTypeName(ColorRes.windowBackground));
        assertEquals("drawable", res.getResourceTypeName(DrawableIds.shIcon));
        assertEquals("anim", res.getResourceTypeName(AnimRes.content_in));
        assertTrue(res.getDimension(DimenRes.fontSize) >= 0);
        assertEquals(4, res.getStringArray(ArrayRes.rankingTabTitles).length);
        assertNotEquals(res.getColor(R.color.bid, null), res.getColor(R.color.ask, null));
    }

    /** Every theme attribute the code reads has a value in each of the three themes applyTheme sets. */
    @Test
    public void themesGiveEveryAttributeAValue() throws Exception {
        Field[] fields = AttrRes.class.getFields();
        int[] attrs = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            attrs[i] = fields[i].getInt(null);
        }
        int[] themes = {MiscResIds.res7f10021b, MiscResIds.res7f10021c, MiscResIds.res7f10021d};
        int[] textColors = new int[themes.length];
        for (int t = 0; t < themes.length; t++) {
            TypedArray a = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), themes[t])
                    .obtainStyledAttributes(attrs);
            for (int i = 0; i < attrs.length; i++) {
                assertTrue(fields[i].getName() + " in theme " + t, a.hasValue(i));
            }
            a.recycle();
            a = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), themes[t])
                    .obtainStyledAttributes(new int[] {AttrRes.upColor, AttrRes.downColor, AttrRes.textColor,
                            AttrRes.sortAscIcon});
            assertNotEquals(a.getColor(0, 0), a.getColor(1, 0));
            assertNotNull(a.getDrawable(3));
            textColors[t] = a.getColor(2, 0);
            a.recycle();
        }
        assertNotEquals(textColors[0], textColors[2]);
    }
}
