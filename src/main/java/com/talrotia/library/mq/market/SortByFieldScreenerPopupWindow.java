package com.talrotia.library.mq.market;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.util.AppStateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screener's sort popup: one row per sort field, in the order of the values list, each shown by
 * its label. Tapping the current field flips the order (D/A); tapping another field picks it with
 * order D. The choice goes to the callback.
 */
public class SortByFieldScreenerPopupWindow {

    public interface OnSortFieldChangeListener {
        void changeSortField(String newField, String arrangeOrder);
    }

    private final Map<String, String> labels = new HashMap<>();
    private final List<String> values = new ArrayList<>();
    private String field = "";
    private String order = "D";
    private OnSortFieldChangeListener callback;
    private PopupWindow popup;

    public SortByFieldScreenerPopupWindow(Map<String, String> labels, List<String> values) {
        setSortFields(labels, values);
    }

    public void setSortFields(Map<String, String> labels, List<String> values) {
        this.labels.clear();
        this.labels.putAll(labels);
        this.values.clear();
        this.values.addAll(values);
    }

    public void setSortFieldOrder(String field, String order) {
        this.field = field;
        this.order = order;
    }

    public void setmCallback(OnSortFieldChangeListener callback) {
        this.callback = callback;
    }

    public void show() {
        Context context = AppStateHelper.hostActivity;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (final String value : values) {
            TextView row = new TextView(context);
            String arrow = value.equals(field) ? ("D".equals(order) ? " \u2193" : " \u2191") : "";
            row.setText(labels.get(value) + arrow);
            row.setPadding(40, 30, 40, 30);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newOrder = value.equals(field) ? ("D".equals(order) ? "A" : "D") : "D";
                    setSortFieldOrder(value, newOrder);
                    if (callback != null) {
                        callback.changeSortField(value, newOrder);
                    }
                }
            });
            list.addView(row);
        }
        dismiss();
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(AppStateHelper.hostActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    /** Closes the popup and drops the callback (the page is going away). */
    public void release() {
        dismiss();
        popup = null;
        callback = null;
    }
}
