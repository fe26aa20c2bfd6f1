// Stand-in for Google's Mobile Ads SDK, which is not served here: no ad is ever filled.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {

    /**
     * Answers a load on the main thread, as the SDK does, with "no fill".
     */
    public static void postNoFill(final NoFillReceiver receiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public interface NoFillReceiver {
        void onAdFailedToLoad(LoadAdError loadAdError);
    }
}
