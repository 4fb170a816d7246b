package com.talrotia.library.android.util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Makes the banner ad views of the screens, targeted by section and page, and keeps them so they
 * can be refreshed when the app returns to the foreground.
 */
public class AdUtil {

    private static final List<WeakReference<AdManagerAdView>> views = new ArrayList<>();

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
        views.add(new WeakReference<>(view));
        return view;
    }

    /**
     * Resumes (or pauses) the banners still on screen; banners that have been released are dropped.
     */
    public static synchronized void refreshOnResume(boolean resume) {
        for (Iterator<WeakReference<AdManagerAdView>> it = views.iterator(); it.hasNext(); ) {
            AdManagerAdView view = it.next().get();
            if (view == null || view.getAdListener() == null) {
                it.remove();
            } else if (!view.isAttachedToWindow()) {
                continue;
            } else if (resume) {
                view.resume();
            } else {
                view.pause();
            }
        }
    }
}
