package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-height grid of the dashboard pages; see {@link MyGridView}.
 */
public class DashBoardMyGridView extends MyGridView {
    public DashBoardMyGridView(Context context) {
        super(context);
    }

    public DashBoardMyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
