package com.talrotia.android.iq.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A disclaimer paragraph of the notice settings.
 */
public class DisclaimerTextView extends TextView {

    public DisclaimerTextView(Context context) {
        super(context);
    }

    public DisclaimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
