package com.dalladex.pixelimagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.dalladex.pixelimagemaker.Ads.AdmobConsent;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    private Intent intent;
    private ShareImage activity;

    @Before
    public void openWithTheEditorsIntent() throws Exception {
        AdmobConsent.sharedPreferences_consent = null;
        MyApplicationClass.rewardedAdSave = null;
        MyApplicationClass.rewardedAdShare = null;
        Context app = RuntimeEnvironment.getApplication();
        intent = new Intent(app, ShareImage.class)
                .putExtra("imageToShare-uri", TestImages.folderWithPhoto(app.getDir("PixLab", Context.MODE_PRIVATE), 100, 80, Color.BLUE));
        activity = Robolectric.buildActivity(ShareImage.class, intent).setup().get();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent inside the chooser the screen started. */
    private Intent chosen() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Bitmap saved(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void showsTheImageAndOnTheFirstVisitTheRateDialog() {
        ImageView image = activity.findViewById(R.id.imageView);
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(50, 40));

        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rate_now).performClick();
        assertEquals("IsFirstTimeclicked", activity.getSharedPreferences("FirstTime", 0).getString("isFirstTime", null));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalladex.pixelimagemaker", store.getDataString());
        assertFalse(rate.isShowing());

        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(ShareImage.class, intent).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateDialogSuggestionsOpenAMailChooser() {
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.suggestions).performClick();
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Feedback for PixLab App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(rate.isShowing());
    }

    @Test
    public void saveStoresThePngOnceThroughMediaStore() throws Exception {
        activity.findViewById(R.id.save).performClick();
        assertEquals("Output saved in pictures", ShadowToast.getTextOfLatestToast());
        Bitmap stored = saved(activity.savedImageUri);
        assertEquals(100, stored.getWidth());
        assertEquals(Color.BLUE, stored.getPixel(50, 40));

        Uri first = activity.savedImageUri;
        activity.findViewById(R.id.save).performClick();
        assertEquals("Image saved in InternalStorage/Picture", ShadowToast.getTextOfLatestToast());
        assertEquals(first, activity.savedImageUri);
    }

    @Test
    public void shareSavesThenSendsTheImage() {
        activity.findViewById(R.id.share).performClick();
        assertNotNull(activity.savedImageUri);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.savedImageUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void layoutButtonsShareTheFileAndTryInstagram() {
        ViewGroup buttons = activity.findViewById(R.id.buttonlayout);
        buttons.getChildAt(1).performClick();
        assertEquals(Uri.parse(intent.getStringExtra("imageToShare-uri")), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
        buttons.getChildAt(2).performClick();
        assertEquals("Instagram not installed, Please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedRewardedAdIsWatchedBeforeTheSave() throws Exception {
        MyApplicationClass.rewardedAdSave = new RewardedAd();
        activity.findViewById(R.id.save).performClick();
        assertNull(activity.savedImageUri);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(MyApplicationClass.rewardedAdSave);
        assertEquals(Color.BLUE, saved(activity.savedImageUri).getPixel(50, 40));
        assertEquals("Output saved in pictures", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeReturnsToTheEntryScreen() {
        activity.findViewById(R.id.home).performClick();
        Intent home = nextStarted();
        assertEquals(ChooseeOptionss22.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backAsksAndYesStoresTheExitAndLeaves() {
        activity.onBackPressed();
        activity.findViewById(R.id.yes).performClick();
        assertEquals("true", activity.getSharedPreferences(ShareImage.preferenceName, 0).getString("isCommingfromPreviousActivity", null));
        assertTrue(activity.isFinishing());
    }
}
