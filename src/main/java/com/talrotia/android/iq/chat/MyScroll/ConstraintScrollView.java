package com.talrotia.android.iq.chat.MyScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroller of the chat panel's order tags.
 */
public class ConstraintScrollView extends ScrollView {

    private Context context;

    public ConstraintScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public ConstraintScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
