/*
 * Each construction starts one rewarded-ad request with the unit id in R.string.reward_adSave. On
 * success the ad lands in MyApplicationClass.rewardedAdSave; a failed load leaves that field
 * holding whatever it held before.
 */
package com.dalladex.pixelimagemaker.Ads;

import android.content.Context;

import com.dalladex.pixelimagemaker.MyApplicationClass;
import com.dalladex.pixelimagemaker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads the rewarded ad that unlocks saving into MyApplicationClass.rewardedAdSave.
 */
public class RewardVideoAdSave {

    public RewardVideoAdSave(Context context) {
        RewardedAd.load(context, context.getString(R.string.reward_adSave), new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        MyApplicationClass.rewardedAdSave = rewardedAd;
                    }
                });
    }
}
