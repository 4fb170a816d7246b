package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A column title of the holdings list.
 */
public class TitleArrowTextView extends TextView {

    public TitleArrowTextView(Context context) {
        super(context);
    }

    public TitleArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleArrowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
