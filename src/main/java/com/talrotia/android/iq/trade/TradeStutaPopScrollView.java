package com.talrotia.android.iq.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling list of fills in the order status pop-up; the screen sizes it to the number of
 * fills.
 */
public class TradeStutaPopScrollView extends ScrollView {

    public TradeStutaPopScrollView(Context context) {
        super(context);
    }

    public TradeStutaPopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeStutaPopScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
