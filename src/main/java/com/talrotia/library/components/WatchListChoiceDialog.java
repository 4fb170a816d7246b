package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Asks where selected stocks go: a title and two choices, the watch list or a portfolio. The popup
 * closes on either choice and then tells the listener.
 */
public class WatchListChoiceDialog {

    public interface OnChoiceListener {
        void onWatchListChosen();

        void onPortfolioChosen();
    }

    private final PopupWindow popup;
    private OnChoiceListener listener;

    public WatchListChoiceDialog(Context context, String title, String watchListLabel, String portfolioLabel) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(40, 30, 40, 30);
        content.addView(titleView);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        content.addView(choice(context, watchListLabel, true));
        content.addView(choice(context, portfolioLabel, false));
    }

    private TextView choice(Context context, String label, final boolean watchList) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setPadding(40, 30, 40, 30);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener == null) {
                    return;
                }
                if (watchList) {
                    listener.onWatchListChosen();
                } else {
                    listener.onPortfolioChosen();
                }
            }
        });
        return view;
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    /** Shows the choice in the middle of the window that holds anchor. */
    public void showAt(View anchor) {
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
