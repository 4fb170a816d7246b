package com.talrotia.library.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The price-limit band of a stock under a price limit: the two limit prices either side of the
 * reference price, and the two limit values below them.
 */
public class PriceLimitBar extends LinearLayout {

    protected final TextView lowerPrice;
    protected final TextView referencePrice;
    protected final TextView upperPrice;
    protected final TextView lowerLimit;
    protected final TextView upperLimit;

    public PriceLimitBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout prices = addRow();
        lowerPrice = addCell(prices, Gravity.START);
        referencePrice = addCell(prices, Gravity.CENTER);
        upperPrice = addCell(prices, Gravity.END);
        LinearLayout limits = addRow();
        lowerLimit = addCell(limits, Gravity.START);
        upperLimit = addCell(limits, Gravity.END);
    }

    protected LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    protected TextView addCell(LinearLayout row, int gravity) {
        TextView cell = new TextView(getContext());
        cell.setGravity(gravity);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }

    public void setReferencePrice(String price) {
        referencePrice.setText(price);
    }

    public void setPrices(String lower, String upper) {
        lowerPrice.setText(lower);
        upperPrice.setText(upper);
    }

    public void setLimits(String lower, String upper) {
        lowerLimit.setText(lower);
        upperLimit.setText(upper);
    }

    /** Blanks every value, as for a new stock. */
    public void clear() {
        setReferencePrice("");
        setPrices("", "");
        setLimits("", "");
    }
}
