package com.dalladex.pixelimagemaker.openadclasses;

/**
 * Ad state shared by all screens.
 */
public class ConstantValues {
    /**
     * True while a full-screen ad, or another app such as the camera or gallery, is in front.
     */
    public static boolean mInterstitialAd_showing = false;
}
