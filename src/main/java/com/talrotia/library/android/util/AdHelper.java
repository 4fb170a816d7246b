package com.talrotia.library.android.util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * Makes the two banner slots the news lists insert between their rows.
 */
public abstract class AdHelper {

    public static AdManagerAdView createFirstAdView(AdListener listener) {
        return createAdView(listener);
    }

    public static AdManagerAdView createSecondAdView(AdListener listener) {
        return createAdView(listener);
    }

    private static AdManagerAdView createAdView(AdListener listener) {
        AdManagerAdView view = new AdManagerAdView(AppStateHelper.hostActivity);
        view.setAdListener(listener);
        return view;
    }
}
