package com.talrotia.android.iq.chat.MyScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of the chat panel's holdings; the header bar and the list hand their
 * touches to it so they scroll together.
 */
public class MyHScrollView extends HorizontalScrollView {

    public MyHScrollView(Context context) {
        super(context);
    }

    public MyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
