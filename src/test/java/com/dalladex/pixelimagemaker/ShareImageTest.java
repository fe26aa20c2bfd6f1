/*
 * Robolectric tests for the share screen. Each test starts the screen with a blue 100×80
 * temp_img.png, written in the app's private PixLab folder. The folder path, not a Uri, is passed
 * as "imageToShare-uri". Setup clears static state so that no test sees another's ads, consent or
 * FileProvider roots. Tests click views and then check what the screen left behind: the next
 * started intent, the latest toast or dialog, shared preferences, or the saved picture decoded
 * back.
 */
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    /**
     * Kept so that a test can start a second screen from the same extras.
     */
    private Intent intent;
    private ShareImage activity;

    @Before
    public void openWithTheEditorsIntent() throws Exception {
        // the FileProvider keeps the folders of the first test that used it; each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Static fields outlive a single test here; a leftover rewardedAdSave would make every
        // later save ask for an ad first.
        AdmobConsent.sharedPreferences_consent = null;
        MyApplicationClass.rewardedAdSave = null;
        MyApplicationClass.rewardedAdShare = null;
        Context app = RuntimeEnvironment.getApplication();
        // folderWithPhoto returns the folder holding temp_img.png, so the extra carries a
        // directory path even though the key names a uri.
        intent = new Intent(app, ShareImage.class)
                .putExtra("imageToShare-uri", TestImages.folderWithPhoto(app.getDir("PixLab", Context.MODE_PRIVATE), 100, 80, Color.BLUE));
        // setup() runs the whole lifecycle through resume, so the first-visit rate dialog is
        // already showing when a test starts.
        activity = Robolectric.buildActivity(ShareImage.class, intent).setup().get();
    }

    private Intent nextStarted() {
        // Robolectric removes the intent it returns, so a second call gives the next one, or null
        // once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent inside the chooser the screen started. */
    private Intent chosen() {
        Intent chooser = nextStarted();
        // Fails here if the screen started the target directly, without wrapping it in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Bitmap saved(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Gives null if the Uri's content is not a decodable image.
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void showsTheImageAndOnTheFirstVisitTheRateDialog() {
        ImageView image = activity.findViewById(R.id.imageView);
        // (50, 40) is the middle of the 100×80 picture, so this shows the whole picture arrived
        // unscaled and unclipped.
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(50, 40));

        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rate_now).performClick();
        // Rate now stores the first-visit flag before it leaves for the store.
        assertEquals("IsFirstTimeclicked", activity.getSharedPreferences("FirstTime", 0).getString("isFirstTime", null));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalladex.pixelimagemaker", store.getDataString());
        assertFalse(rate.isShowing());

        // A second screen built from the same intent finds the flag and must show no new dialog,
        // so the count stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(ShareImage.class, intent).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateDialogSuggestionsOpenAMailChooser() {
        // No click has happened yet, so the latest dialog is the rate dialog opened during setup.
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
        // A width of 100 shows the PNG was written at the source size.
        assertEquals(100, stored.getWidth());
        assertEquals(Color.BLUE, stored.getPixel(50, 40));

        // A second save must reuse the stored Uri and only show the other toast, so the picture is
        // stored once.
        Uri first = activity.savedImageUri;
        activity.findViewById(R.id.save).performClick();
        assertEquals("Image saved in InternalStorage/Picture", ShadowToast.getTextOfLatestToast());
        assertEquals(first, activity.savedImageUri);
    }

    @Test
    public void shareSavesThenSendsTheImage() {
        activity.findViewById(R.id.share).performClick();
        // Share has to save first; the chooser's stream must be that same saved Uri.
        assertNotNull(activity.savedImageUri);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.savedImageUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveBelowAndroid10KeepsEveryPictureSavedBefore() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "PixLab");
        dir.mkdirs();
        // 1000 one-byte files PixLab_0.png to PixLab_999.png; any name the save picks that clashes
        // would overwrite one of them.
        for (int n = 0; n < 1000; n++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "PixLab_" + n + ".png"))) {
                out.write(1);
            }
        }
        int sdk = Build.VERSION.SDK_INT;
        // Forces API 28, below Android 10 (API 29), so the screen takes its file-based save path;
        // finally restores the real level even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            activity.findViewById(R.id.save).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("Output saved in pictures", ShadowToast.getTextOfLatestToast());
        for (int n = 0; n < 1000; n++) assertEquals(1, new File(dir, "PixLab_" + n + ".png").length());
        // On this path the saved Uri is read as a plain file path.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(activity.savedImageUri.getPath()).getPixel(50, 40));
    }

    @Test
    public void layoutButtonsShareTheImageFileAlsoToInstagram() throws Exception {
        ViewGroup buttons = activity.findViewById(R.id.buttonlayout);
        // Child 1 shares through a chooser. Child 2 targets Instagram, which the package manager
        // cannot yet resolve.
        buttons.getChildAt(1).performClick();
        assertEquals(Color.BLUE, saved(chosen().getParcelableExtra(Intent.EXTRA_STREAM)).getPixel(50, 40));
        buttons.getChildAt(2).performClick();
        assertEquals("Instagram not installed, Please try later", ShadowToast.getTextOfLatestToast());

        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.android.Main";
        // Registering a launcher activity for com.instagram.android makes the app look installed;
        // the next click then starts a send aimed at that package, without a chooser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android"), instagram);
        buttons.getChildAt(2).performClick();
        Intent send = nextStarted();
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(Color.BLUE, saved(send.getParcelableExtra(Intent.EXTRA_STREAM)).getPixel(50, 40));
    }

    @Test
    public void cachedRewardedAdIsWatchedBeforeTheSave() throws Exception {
        MyApplicationClass.rewardedAdSave = new RewardedAd();
        activity.findViewById(R.id.save).performClick();
        // A cached rewarded ad means the first click only asks, and nothing is saved yet.
        assertNull(activity.savedImageUri);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stub plays the ad in a posted runnable, so idling the main looper runs it and
        // delivers the reward and dismissal. Only then does the screen save and clear the cached
        // ad.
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
        // CLEAR_TOP is tested as a bit, since other flags may be set alongside it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backAsksAndYesStoresTheExitAndLeaves() {
        // Back opens a confirm dialog whose yes view is looked up in the activity's view tree.
        activity.onBackPressed();
        activity.findViewById(R.id.yes).performClick();
        assertEquals("true", activity.getSharedPreferences(ShareImage.preferenceName, 0).getString("isCommingfromPreviousActivity", null));
        assertTrue(activity.isFinishing());
    }
}
