// Stand-in for Google Mobile Ads' AdManagerAdView (play-services-ads is not on Maven Central); called members only.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * An empty ad slot: there is no ad network here, so the listener is told that no ad loaded
 * (code 3, no fill) and the slot takes no space.
 */
public class AdManagerAdView extends FrameLayout {

    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
        if (listener != null) {
            post(() -> listener.onAdFailedToLoad(new LoadAdError(3, "No fill")));
        }
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
