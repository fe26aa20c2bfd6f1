/*
 * A Robolectric test that makes the consent check allow ads, then starts the chooser, the pixel
 * lab, the hand crop, the layer editor and the share screen in turn on prepared photos. It idles
 * the main looper after each start so pending callbacks run. It checks that consent was stored as
 * true, that ad loaders were built but delivered nothing, that the ad places stay empty apart from
 * one child in the share banner, and that the share screen records its entry.
 */
package com.dalladex.pixelimagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.dalladex.pixelimagemaker.Ads.AdmobConsent;
import com.google.android.ump.ConsentInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The editors and the share screen with consent given: they request their ads, whose "no fill"
 * leaves them working and the ad places empty.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsWithConsentTest {

    @Before
    public void giveConsent() {
        ConsentInformation.setCanRequestAdsForTesting(true);
        // Clearing the stored preferences means each test sees consent only as stored by the
        // screens it starts, not by an earlier test.
        AdmobConsent.sharedPreferences_consent = null;
    }

    @After
    public void takeConsentBack() {
        ConsentInformation.setCanRequestAdsForTesting(false);
        AdmobConsent.sharedPreferences_consent = null;
    }

    private <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come in name and value pairs, so ("image_Uri", photo) becomes one string extra.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs queued main-thread work, such as listener callbacks, before the activity is
        // handed back.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void screensRequestTheirAdsAndStayEmpty() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String photo = TestImages.folderWithPhoto(app.getDir("Pix Lab", Context.MODE_PRIVATE), 120, 120, Color.RED);
        String original = TestImages.writePng(new File(app.getDir("Drip Effect", Context.MODE_PRIVATE), "temp_img_ori.png"), 120, 120, Color.GRAY).getParent();
        start(ChooseeOptionss22.class);
        // sharedPreferences_consent was null before this start, so starting the chooser is what
        // stored consent; false is only the default if the key were absent.
        assertTrue(AdmobConsent.sharedPreferences_consent.getBoolean("consent", false));

        PixLabFunctionalities22 pixLab = start(PixLabFunctionalities22.class, "image_Uri", photo);
        assertNotNull(pixLab.adLoader);
        assertFalse(pixLab.nativeAdLoaded);

        start(HandCropActivity.class, "image_Uri", photo);

        // Cleared here so the following non-null check shows that the layer editor itself built
        // the loader.
        MyApplicationClass.builder2 = null;
        EditLayerView editor = start(EditLayerView.class, "image_Uri", photo, "image_Uri_original", original);
        assertNotNull(MyApplicationClass.builder2);
        assertNull(MyApplicationClass.nativeAppInstallAd2);
        assertEquals(0, ((FrameLayout) editor.findViewById(R.id.fl_adplaceholder2)).getChildCount());

        ShareImage share = start(ShareImage.class, "imageToShare-uri", photo);
        assertEquals(1, ((FrameLayout) share.findViewById(R.id.banner_ad_adapting)).getChildCount());
        assertEquals(0, ((FrameLayout) share.findViewById(R.id.fl_adplaceholder)).getChildCount());
        assertNull(MyApplicationClass.rewardedAdSave);
        assertEquals("share_screen", MyApplicationClass.entered_share_activity);
    }
}
