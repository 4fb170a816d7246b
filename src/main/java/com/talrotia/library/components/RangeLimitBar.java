package com.talrotia.library.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar of a stock under a range limit: a PriceLimitBar whose price row shows the inner range
 * and which adds a row for the outer range.
 */
public class RangeLimitBar extends PriceLimitBar {

    private final TextView outerLower;
    private final TextView outerUpper;

    public RangeLimitBar(Context context) {
        super(context);
        LinearLayout outer = addRow();
        outerLower = addCell(outer, Gravity.START);
        outerUpper = addCell(outer, Gravity.END);
    }

    /** The inner range (lower, upper) and the outer range (lower, upper). */
    public void setRanges(String lower, String upper, String outerLower, String outerUpper) {
        setPrices(lower, upper);
        this.outerLower.setText(outerLower);
        this.outerUpper.setText(outerUpper);
    }

    @Override
    public void clear() {
        super.clear();
        setRanges("", "", "", "");
    }
}
