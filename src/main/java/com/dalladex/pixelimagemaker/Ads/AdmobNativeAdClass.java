/*
 * The constructor builds a loader for the ad unit in R.string.native_main_id, keeps the builder in
 * MyApplicationClass.builder2 and starts one request at once. On load, the new ad replaces and
 * destroys the previous shared ad, and it is shown only if the activity has an fl_adplaceholder2.
 * A failed load clears the shared ad, so other screens find null rather than an older ad.
 */
package com.dalladex.pixelimagemaker.Ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.dalladex.pixelimagemaker.MyApplicationClass;
import com.dalladex.pixelimagemaker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads the main native ad into MyApplicationClass.nativeAppInstallAd2, so later screens can show
 * it without loading again, and shows it in the activity's fl_adplaceholder2.
 */
public class AdmobNativeAdClass {

    public AdmobNativeAdClass(final Activity activity) {
        MyApplicationClass.builder2 = new AdLoader.Builder(activity, activity.getString(R.string.native_main_id));
        MyApplicationClass.builder2.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Destroying the old ad before replacing it means each load releases the ad it
                // replaces.
                if (MyApplicationClass.nativeAppInstallAd2 != null) {
                    MyApplicationClass.nativeAppInstallAd2.destroy();
                }
                MyApplicationClass.nativeAppInstallAd2 = nativeAd;
                FrameLayout frameLayout = activity.findViewById(R.id.fl_adplaceholder2);
                if (frameLayout != null) {
                    NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                    new PopulateUnifiedNativeAdView(nativeAd, adView);
                    // Cleared first so that repeated loads leave a single ad view in the
                    // placeholder rather than a stack of them.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                MyApplicationClass.nativeAppInstallAd2 = null;
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
    }
}
