/*
 * Each loadAdmobFullScreenAd2 call first clears interstitialAd_admob_share and then requests the
 * interstitial for the unit id in R.string.share_fullscreen_id. The field is filled only when a
 * load succeeds, so after a failed load it stays null.
 */
package com.dalladex.pixelimagemaker.Ads;

import android.content.Context;

import com.dalladex.pixelimagemaker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps the share screen's interstitial in interstitialAd_admob_share, null while none is loaded.
 */
public class AdmobFullScreenAd2 {

    public static InterstitialAd interstitialAd_admob_share = null;

    public AdmobFullScreenAd2(Context context) {
    }

    public void loadAdmobFullScreenAd2(Context context) {
        // Cleared first, so a previous ad is not offered while the new request is pending.
        interstitialAd_admob_share = null;
        InterstitialAd.load(context, context.getString(R.string.share_fullscreen_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd_admob_share = interstitialAd;
                    }
                });
    }
}
