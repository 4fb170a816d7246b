package com.talrotia.android.iq.components.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A layout of two children: the main content, and a panel that slides over it from the bottom
 * (or from the top with setGravity(Gravity.TOP)). Collapsed, only panelHeight of the panel shows;
 * expanded, it covers the layout; hidden, it is off screen. The panel can be dragged between the
 * two.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    /** Told when the panel moves or settles. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private int panelHeight;
    private int gravity = Gravity.BOTTOM;
    private PanelState state = PanelState.COLLAPSED;
    private PanelState settlingTo = PanelState.COLLAPSED;
    /** 0 collapsed, 1 expanded, below 0 hidden. */
    private float slideOffset;
    private PanelSlideListener listener;
    private boolean contentShouldShow = true;
    private final ViewDragHelper dragHelper;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density + 0.5f);
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Moves the panel to the state at once. DRAGGING is not a state one can set. */
    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING) {
            return;
        }
        settlingTo = newState;
        slideOffset = offsetOf(newState);
        state = newState;
        requestLayout();
        notifySettled();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity == Gravity.TOP ? Gravity.TOP : Gravity.BOTTOM;
        requestLayout();
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public boolean getContentShouldShow() {
        return contentShouldShow;
    }

    public void setContentShouldShow(boolean contentShouldShow) {
        this.contentShouldShow = contentShouldShow;
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private static float offsetOf(PanelState s) {
        switch (s) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return 0.5f;
            case HIDDEN:
                return -1f;
            default:
                return 0f;
        }
    }

    /** How far the panel is moved in from its collapsed place, in pixels. */
    private int slideRange() {
        return Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - panelHeight);
    }

    /** The panel's top for an offset. */
    private int panelTop(float offset) {
        int height = getMeasuredHeight() - getPaddingBottom();
        if (gravity == Gravity.BOTTOM) {
            if (offset < 0) {
                return height;
            }
            return height - panelHeight - (int) (offset * slideRange());
        }
        View p = panel();
        int panelMeasured = p == null ? 0 : p.getMeasuredHeight();
        if (offset < 0) {
            return getPaddingTop() - panelMeasured;
        }
        return getPaddingTop() - panelMeasured + panelHeight + (int) (offset * slideRange());
    }

    private float offsetAt(int top) {
        int range = slideRange();
        if (range == 0) {
            return 0f;
        }
        int collapsedTop = panelTop(0f);
        return gravity == Gravity.BOTTOM ? (float) (collapsedTop - top) / range : (float) (top - collapsedTop) / range;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The main content leaves room for the collapsed panel; the panel may cover it all.
            int childHeight = i == 0 ? innerHeight - panelHeight : innerHeight;
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int top;
            if (i == 0) {
                top = gravity == Gravity.BOTTOM ? getPaddingTop() : getPaddingTop() + panelHeight;
            } else {
                top = panelTop(slideOffset);
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View p = panel();
        if (p == null || state == PanelState.HIDDEN) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View p = panel();
        if (p == null || state == PanelState.HIDDEN) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        return dragHelper.getCapturedView() != null || dragHelper.isViewUnder(p, (int) ev.getX(), (int) ev.getY());
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (state == PanelState.DRAGGING && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            state = settlingTo;
            notifySettled();
        }
    }

    private void notifySettled() {
        View p = panel();
        if (listener == null || p == null) {
            return;
        }
        switch (state) {
            case EXPANDED:
                listener.onPanelExpanded(p);
                break;
            case ANCHORED:
                listener.onPanelAnchored(p);
                break;
            case HIDDEN:
                listener.onPanelHidden(p);
                break;
            case COLLAPSED:
                listener.onPanelCollapsed(p);
                break;
            default:
                break;
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == panel();
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState != ViewDragHelper.STATE_IDLE) {
                state = PanelState.DRAGGING;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            slideOffset = offsetAt(top);
            if (listener != null) {
                listener.onPanelSlide(changedView, slideOffset);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float towardsExpanded = gravity == Gravity.BOTTOM ? -yvel : yvel;
            boolean expand = towardsExpanded > 0 || (towardsExpanded == 0 && slideOffset >= 0.5f);
            settlingTo = expand ? PanelState.EXPANDED : PanelState.COLLAPSED;
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), panelTop(offsetOf(settlingTo)));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return slideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int collapsed = panelTop(0f);
            int expanded = panelTop(1f);
            return Math.max(Math.min(collapsed, expanded), Math.min(Math.max(collapsed, expanded), top));
        }
    }
}
