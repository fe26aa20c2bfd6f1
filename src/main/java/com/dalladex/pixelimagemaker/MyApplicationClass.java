/*
 * Holds app-wide static slots for two rewarded ads, a native ad loader builder, a native ad and a
 * share-screen string; the subclass adds no behaviour.
 */
package com.dalladex.pixelimagemaker;

import android.app.Application;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class MyApplicationClass extends Application {

    public static RewardedAd rewardedAdSave = null;
    public static RewardedAd rewardedAdShare = null;

    public static AdLoader.Builder builder2 = null;
    public static NativeAd nativeAppInstallAd2 = null;

    public static String entered_share_activity = "";

}
