// Stand-in for Google's Mobile Ads SDK, which is not served here: no ad is ever filled.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What the interstitial and rewarded ads share: an ad object that a test hands to the app plays
 * after the current main-loop turn, since the app sets its callback just after show.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void play(final Runnable reward) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdShowedFullScreenContent();
                reward.run();
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
