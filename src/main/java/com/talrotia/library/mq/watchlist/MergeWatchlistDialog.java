package com.talrotia.library.mq.watchlist;

import android.app.AlertDialog;
import android.content.Context;

import app.res.StringRes;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * Asks whether codes imported into a non-empty watchlist are merged with the saved codes or
 * replace them. Closing it without a choice leaves the watchlist as it is.
 */
public class MergeWatchlistDialog {

    public interface OnChoiceListener {
        void onMerge();

        void onReplace();
    }

    private final Context context;
    private OnChoiceListener listener;

    public MergeWatchlistDialog(Context context) {
        this.context = context;
    }

    public void setListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(AppStateHelper.getString(StringRes.watchlistMergeMessage))
                .setPositiveButton(AppStateHelper.getString(StringRes.watchlistMerge), (d, w) -> listener.onMerge())
                .setNegativeButton(AppStateHelper.getString(StringRes.watchlistReplace), (d, w) -> listener.onReplace())
                .show();
    }
}
