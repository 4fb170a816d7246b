package com.talrotia.library.android.util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Makes the banner ad views of the screens, targeted by section and page, and keeps them so they
 * can be refreshed when the app returns to the foreground.
 */
public class AdUtil {

    private static final List<AdManagerAdView> views = new ArrayList<>();

    /** A banner for a page of a category and section (e.g. "finance", "stocks"). */
    public static AdManagerAdView createAdView(String category, String section, String pageName, AdListener listener) {
        return make(category + "/" + section + "/" + pageName, listener);
    }

    /** A banner for a quote page of an exchange. */
    public static AdManagerAdView createQuoteAdView(String page, String exchange, AdListener listener) {
        return make("quote/" + page + "/" + exchange, listener);
    }

    private static synchronized AdManagerAdView make(String target, AdListener listener) {
        AdManagerAdView view = new AdManagerAdView(AppStateHelper.hostActivity);
        view.setContentDescription(target);
        view.setAdListener(listener);
        views.add(view);
        return view;
    }

    /**
     * Resumes (or pauses) the banners still on screen; banners no longer attached are dropped.
     */
    public static synchronized void refreshOnResume(boolean resume) {
        for (Iterator<AdManagerAdView> it = views.iterator(); it.hasNext(); ) {
            AdManagerAdView view = it.next();
            if (view.getAdListener() == null || !view.isAttachedToWindow()) {
                it.remove();
            } else if (resume) {
                view.resume();
            } else {
                view.pause();
            }
        }
    }
}
