package pager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Follows a pager: keeps one dot per page in the indicator layout, marks the current one, and
 * passes each selected page on. A count of 0 shows no dots.
 */
public class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    private final PageSelectListener listener;
    private ViewGroup indicatorLayout;
    private final int selectedColor;

    /**
     * @param style colour of the current page's dot, or null for the default
     */
    public PageIndicatorListener(int count, PageSelectListener listener, ViewGroup indicatorLayout, Integer style) {
        this.listener = listener;
        this.indicatorLayout = indicatorLayout;
        this.selectedColor = style != null ? style : Color.DKGRAY;
        if (indicatorLayout == null) return;
        indicatorLayout.removeAllViews();
        int size = (int) (8 * indicatorLayout.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(indicatorLayout.getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            indicatorLayout.addView(dot, lp);
        }
        mark(0);
    }

    private void mark(int position) {
        if (indicatorLayout == null) return;
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) indicatorLayout.getChildAt(i).getBackground();
            shape.setColor(i == position ? selectedColor : Color.LTGRAY);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mark(position);
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Drops the dots and the layout. */
    public void release() {
        if (indicatorLayout != null) indicatorLayout.removeAllViews();
        indicatorLayout = null;
    }
}
