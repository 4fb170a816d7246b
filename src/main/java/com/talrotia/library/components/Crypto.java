package com.talrotia.library.components;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * A menu-bar button of the bottom radio group: an icon above a short label, without the radio circle.
 */
public class Crypto extends RadioButton {

    public Crypto(Context context) {
        super(context);
        setButtonDrawable(null);
        setBackground(null);
    }

    /**
     * Sets the label under the icon (a drawable resource; its states follow the checked state).
     *
     * @param paddingDp  space between icon and label, in dp
     * @param textSizeSp label size, in sp
     */
    public void setLabelAndIcon(String label, int iconRes, int paddingDp, int textSizeSp) {
        setText(label);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp,
                getResources().getDisplayMetrics()));
    }
}
