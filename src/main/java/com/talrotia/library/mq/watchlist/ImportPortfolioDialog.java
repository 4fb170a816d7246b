package com.talrotia.library.mq.watchlist;

import android.app.AlertDialog;
import android.content.Context;

import app.res.StringRes;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * Offers a logged-in user to import the stocks of the portfolio into the US watchlist.
 */
public class ImportPortfolioDialog {

    public interface OnImportListener {
        void onImport();
    }

    private final Context context;
    private OnImportListener listener;

    public ImportPortfolioDialog(Context context) {
        this.context = context;
    }

    public void setListener(OnImportListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(AppStateHelper.getString(StringRes.watchlistImportMessage))
                .setPositiveButton(AppStateHelper.getString(StringRes.watchlistImport), (d, w) -> listener.onImport())
                .setNegativeButton(AppStateHelper.getString(StringRes.cancel), null)
                .show();
    }
}
