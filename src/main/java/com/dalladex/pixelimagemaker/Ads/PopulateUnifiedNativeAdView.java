/*
 * The constructor looks up the headline, body, call-to-action and icon views of the inflated ad
 * layout and registers each with the NativeAdView. It then fills them from the ad and binds the ad
 * last with setNativeAd.
 */
package com.dalladex.pixelimagemaker.Ads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalladex.pixelimagemaker.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Fills the views of ad_unified_layout from a loaded native ad and registers them with the ad
 * view. Parts the ad lacks are hidden.
 */
public class PopulateUnifiedNativeAdView {

    public PopulateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_app_icon);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);

        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        // A missing body or button becomes INVISIBLE and keeps its room in the layout, while a
        // missing icon below becomes GONE and frees its space.
        body.setVisibility(nativeAd.getBody() == null ? View.INVISIBLE : View.VISIBLE);
        callToAction.setText(nativeAd.getCallToAction());
        callToAction.setVisibility(nativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
        if (nativeAd.getIcon() == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            icon.setVisibility(View.VISIBLE);
        }
        // Called after the asset views are registered, so the ad view knows which views make up
        // the ad when the ad is bound.
        adView.setNativeAd(nativeAd);
    }
}
