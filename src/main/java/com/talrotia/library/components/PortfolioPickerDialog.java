package com.talrotia.library.components;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.StringRes;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * Lets the user pick one of the portfolios (WatchListManager), listed by name; the dialog closes
 * and reports the index picked.
 */
public class PortfolioPickerDialog extends Dialog {

    /** How many portfolios a user has, numbered from 0. */
    public static final int PORTFOLIO_COUNT = 5;

    public interface OnPortfolioSelectedListener {
        void onPortfolioSelected(int index);
    }

    private OnPortfolioSelectedListener listener;

    public PortfolioPickerDialog(Activity activity) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < PORTFOLIO_COUNT; i++) {
            final int index = i;
            TextView row = new TextView(activity);
            row.setText(AppStateHelper.getString(StringRes.portfolio_name, i));
            row.setPadding(40, 30, 40, 30);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onPortfolioSelected(index);
                    }
                }
            });
            list.addView(row);
        }
        setContentView(list);
    }

    public void setOnPortfolioSelectedListener(OnPortfolioSelectedListener listener) {
        this.listener = listener;
    }
}
