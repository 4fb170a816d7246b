package com.talrotia.library.components;

import android.app.AlertDialog;
import android.content.Context;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Tells the user that the real-time quote count is used up (the server reports quotecount "0").
 */
public class QuoteCountDialog extends AlertDialog {

    public QuoteCountDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.quote_count_used_up));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
    }
}
