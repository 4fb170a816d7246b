package com.talrotia.android.iq.chat.UpperPanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the chat screen's upper panel (holdings, order overview, orders, account). Its
 * pages tell it their views, and it takes the height of the page shown.
 */
public class UpperPanelViewPager extends ViewPager {

    private final SparseArray<View> pageViews = new SparseArray<View>();

    public UpperPanelViewPager(Context context) {
        this(context, null);
    }

    public UpperPanelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    /** Records the view of the page at position. */
    public void setPageView(View view, int position) {
        pageViews.put(position, view);
        if (position == getCurrentItem()) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = pageViews.get(getCurrentItem());
        if (page != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
