package com.talrotia.library.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count shown over a corner of another view. show() puts the target and the badge into a frame
 * in the target's place, the badge in the corner chosen by setBadgePosition.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private final View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMargin;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    public void setBadgeMargin(int margin) {
        badgeMargin = margin;
    }

    public void show() {
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            parent.addView(frame, index, targetParams);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this, badgeLayout());
        } else if (getParent() != null) {
            setLayoutParams(badgeLayout());
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private FrameLayout.LayoutParams badgeLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.START | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.END | Gravity.TOP;
                break;
        }
        lp.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
        return lp;
    }
}
