package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * A row of tab titles over a ViewPager, with an indicator under the selected tab. Tapping a tab
 * turns the pager to its page (or tells the listener when there is no pager); turning the pager
 * selects the tab. With a fixed count the tabs share the width; otherwise they scroll.
 */
public class TabPagerStrip extends HorizontalScrollView {

    /** Told which tab the user tapped. */
    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        /** The tab already shown was tapped again. */
        default void onTabReselected(int position) {
        }
    }

    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };
    private OnTabSelectedListener tabSelectedListener;
    private int current;
    private int fixCount;
    private int heightDp = 40;
    private int indicatorHeight = 3;
    private int textSelectColor;
    private int textUnselectColor = Color.GRAY;
    private int selectBgColor = Color.TRANSPARENT;
    private int unSelectBgColor = Color.TRANSPARENT;
    private boolean wrapWidth;
    private boolean addGap;
    /** Side padding of each tab in dp; negative for the default (6, or 12 with the gap). */
    private int tabPaddingDp = -1;

    public TabPagerStrip(Context context) {
        this(context, null);
    }

    public TabPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textSelectColor = ContextCompat.getColor(context, R.color.themeColor);
        indicatorPaint.setColor(textSelectColor);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** As setTitles; a tab whose enabled entry is false takes no clicks and shows dimmed. */
    public void setTitles(ViewPager pager, String[] titles, boolean[] enabled) {
        setTitles(pager, titles);
        for (int i = 0; enabled != null && i < enabled.length && i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setEnabled(enabled[i]);
            tabs.getChildAt(i).setAlpha(enabled[i] ? 1f : 0.4f);
        }
    }

    /** Builds one tab per title, bound to the pager (which may be null). */
    public void setTitles(ViewPager pager, String[] titles) {
        if (this.pager != null) this.pager.removeOnPageChangeListener(pageChangeListener);
        this.pager = pager;
        tabs.removeAllViews();
        if (titles == null) titles = new String[0];
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            int gap = tabPaddingDp >= 0 ? dp(tabPaddingDp) : addGap ? dp(12) : dp(6);
            tab.setPadding(gap, 0, gap, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean reselected = position == current;
                    if (TabPagerStrip.this.pager != null) {
                        TabPagerStrip.this.pager.setCurrentItem(position);
                    } else {
                        setCurrentItem(position);
                    }
                    if (tabSelectedListener != null && reselected) tabSelectedListener.onTabReselected(position);
                    else if (tabSelectedListener != null) tabSelectedListener.onTabSelected(position);
                }
            });
            tabs.addView(tab, tabParams());
        }
        if (pager != null) {
            pager.addOnPageChangeListener(pageChangeListener);
            current = pager.getCurrentItem();
        }
        if (current >= titles.length) current = 0;
        applyStyles();
    }

    private LinearLayout.LayoutParams tabParams() {
        int h = dp(heightDp);
        if (fixCount > 0 && !wrapWidth) {
            int width = getResources().getDisplayMetrics().widthPixels / fixCount;
            return new LinearLayout.LayoutParams(width, h);
        }
        if (wrapWidth) {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, h);
        }
        return new LinearLayout.LayoutParams(0, h, 1f);
    }

    /** Selects the tab, turns the pager to its page (the hosts' changeMenu/showTab rely on it) and scrolls it into view. */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= tabs.getChildCount()) return;
        current = position;
        if (pager != null && pager.getCurrentItem() != position) pager.setCurrentItem(position);
        applyStyles();
        View tab = tabs.getChildAt(position);
        smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
    }

    /** Selects the tab and marks it with an icon (the sort direction of the list it shows). */
    public void selectTab(int position, int iconRes) {
        setCurrentItem(position);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, i == position ? iconRes : 0, 0);
        }
    }

    /** Restyles the tabs and scrolls the selected one into view (after a layout pass). */
    public void updateTabs() {
        applyStyles();
        setCurrentItem(current);
    }

    /** Side padding of each tab in dp, used by the next setTitles. */
    public void setTabPadding(int paddingDp) {
        tabPaddingDp = paddingDp;
    }

    public int getCurrentItem() {
        return current;
    }

    private void applyStyles() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            boolean selected = i == current;
            tab.setTextColor(selected ? textSelectColor : textUnselectColor);
            tab.setBackgroundColor(selected ? selectBgColor : unSelectBgColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current < tabs.getChildCount() && indicatorHeight > 0) {
            View tab = tabs.getChildAt(current);
            int h = getHeight();
            canvas.drawRect(tab.getLeft(), h - dp(indicatorHeight), tab.getRight(), h, indicatorPaint);
        }
    }

    public void setTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    /** The number of tabs that share the width. */
    public void setFixCount(int count) {
        fixCount = count;
    }

    /** Tab height in dp. */
    public void setmHeight(int heightDp) {
        this.heightDp = heightDp;
    }

    public void setmTabItemWidthShouldWrap(boolean wrap) {
        wrapWidth = wrap;
    }

    public void setmTabItemWidthAddGap(boolean gap) {
        addGap = gap;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Indicator height in dp. */
    public void setIndicatorHeight(int heightDp) {
        indicatorHeight = heightDp;
        invalidate();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        applyStyles();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        applyStyles();
    }

    public void setSelectBgColor(int color) {
        selectBgColor = color;
        applyStyles();
    }

    public void setUnSelectBgColor(int color) {
        unSelectBgColor = color;
        applyStyles();
    }
}
