package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text label, as list dialogs show their options.
 */
public class LabelTextView extends TextView {
    public LabelTextView(Context context) {
        this(context, null);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }
}
