package com.talrotia.library.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tabs and pager follow each other; without a pager the listener hears the taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabPagerStripTest {

    private static TextView tab(TabPagerStrip strip, int i) {
        return (TextView) ((LinearLayout) strip.getChildAt(0)).getChildAt(i);
    }

    private static ViewPager pager(Context context, final int pages) {
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        return pager;
    }

    @Test
    public void tappingATabTurnsThePagerAndTurningThePagerSelectsTheTab() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = pager(context, 3);
        TabPagerStrip strip = new TabPagerStrip(context);
        strip.setTitles(pager, new String[] {"A", "B", "C"});
        assertEquals("B", tab(strip, 1).getText().toString());
        assertEquals(0, strip.getCurrentItem());

        tab(strip, 2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, strip.getCurrentItem());

        pager.setCurrentItem(1);
        assertEquals(1, strip.getCurrentItem());
        // selecting a tab, as the pages' changeMenu and showTab do, turns the pager too
        strip.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void withoutAPagerTheListenerHearsTheTap() {
        Context context = RuntimeEnvironment.getApplication();
        TabPagerStrip strip = new TabPagerStrip(context);
        final List<Integer> heard = new ArrayList<>();
        strip.setTabSelectedListener(heard::add);
        strip.setTitles(null, new String[] {"A", "B"}, new boolean[] {true, false});
        tab(strip, 1).performClick();
        assertEquals(1, heard.size());
        assertEquals(1, (int) heard.get(0));
        assertEquals(1, strip.getCurrentItem());
        assertFalse(tab(strip, 1).isEnabled());
        strip.updateTabs();
        assertEquals(1, strip.getCurrentItem());
        strip.setTabPadding(18);
        strip.setTitles(null, new String[] {"A"});
        int px = (int) (18 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        assertEquals(px, tab(strip, 0).getPaddingLeft());
        // fewer tabs than the selected position select the first; out of range is ignored
        assertEquals(0, strip.getCurrentItem());
        strip.setCurrentItem(5);
        assertEquals(0, strip.getCurrentItem());
    }
}
