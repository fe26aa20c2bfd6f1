/*
 * Drives the entry screen under Robolectric by clicking its buttons and feeding it activity
 * results. Each test builds a fresh ChooseeOptionss22 after clearing FileProvider's path cache and
 * the static consent preferences. A photo arrives through pickFromGallery or a camera intent, and
 * the tests then read the crop panel's layout size. cropAndDone runs the whole path: editor
 * button, gallery pick, crop buttons, Done, and finally the started editor intent, whose image_Uri
 * folder TestImages.read decodes. The activity and the tests share the static
 * ConstantValues22.mode and AdmobConsent.sharedPreferences_consent.
 */
package com.dalladex.pixelimagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.dalladex.pixelimagemaker.Ads.AdmobConsent;
import com.google.android.ump.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChooseeOptionss22Test {

    /**
     * Built in setup and rebuilt in the consent tests, which need a second launch to see the
     * consent the first one stored.
     */
    private ChooseeOptionss22 activity;
    /**
     * The application's files directory; gallery test images are written here so a file Uri can
     * point at them.
     */
    private File files;

    @Before
    public void startEntryScreen() {
        // the FileProvider keeps the folders of the first test that used it; each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Nulling the static preferences makes the following build store a fresh consent answer,
        // which the consent tests then read.
        AdmobConsent.sharedPreferences_consent = null;
        // Ads are refused by default, so setup's build records consent false; only the
        // consent-given test turns this on.
        ConsentInformation.setCanRequestAdsForTesting(false);
        activity = Robolectric.buildActivity(ChooseeOptionss22.class).setup().get();
        files = RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * getNextStartedActivity removes the intent from Robolectric's queue, so each call returns a
     * later intent, or null once none are left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks the photo in the gallery and returns it to the screen. */
    private void pickFromGallery(Uri photo) {
        // The gallery button starts a chooser rather than the content request itself.
        activity.findViewById(R.id.gallerybutton).performClick();
        Intent chooser = nextStarted();
        // The chooser carries the real GET_CONTENT request inside EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result answers the chooser's request, so the activity sees its own request code,
        // with the photo Uri as the result data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void editorButtonsOpenThePickerAndRecordTheMode() {
        View picker = activity.findViewById(R.id.selectimageoptionlayout);
        activity.findViewById(R.id.streak).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        // streak records mode 1 and pixlab records mode 0 in the static ConstantValues22.mode,
        // which outlives this activity.
        assertEquals(1, ConstantValues22.mode);
        activity.findViewById(R.id.close_options).performClick();
        assertEquals(View.INVISIBLE, picker.getVisibility());

        activity.findViewById(R.id.pixlab).performClick();
        assertEquals(0, ConstantValues22.mode);
        // With the picker open, back only hides the picker and does not finish the screen.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, picker.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void galleryPhotoIsFittedIntoTheCropPanel() throws Exception {
        pickFromGallery(Uri.fromFile(TestImages.writePng(new File(files, "photo.png"), 640, 480, Color.RED)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
        // 320 x 470 screen less the 50 dp bar: 640 x 480 fits as 320 x 240
        View crop = activity.findViewById(R.id.CropImageView);
        assertEquals(320, crop.getLayoutParams().width);
        assertEquals(240, crop.getLayoutParams().height);
    }

    @Test
    public void unreadablePickSaysIncompatibleImage() throws Exception {
        // Bytes that are not an image give no bitmap, so the screen must show a toast and keep the
        // crop panel hidden.
        File notAnImage = new File(files, "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not a picture".getBytes());
        }
        pickFromGallery(Uri.fromFile(notAnImage));
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
    }

    @Test
    public void cameraPhotoIsReadBackFromTheFileProviderUri() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Gives the package manager a matching activity for the capture intent; the camera package
        // and class names are made up.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(capture, camera);
        activity.findViewById(R.id.camerabutton).performClick();
        Intent started = nextStarted();
        assertEquals(capture.getAction(), started.getAction());
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri belongs to the app's FileProvider authority, so the photo is written
        // through the content resolver, not a file path.
        assertEquals("com.dalladex.pixelimagemaker.fileprovider", output.getAuthority());

        // A 300 x 600 portrait photo fitted into the 320 x 420 room scales by min(320/300,
        // 420/600) = 0.7, which gives 210 x 420.
        Bitmap photo = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera returns no data intent, so the activity must read the photo back from the Uri
        // it handed out.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
        assertEquals(210, activity.findViewById(R.id.CropImageView).getLayoutParams().width);
        assertEquals(420, activity.findViewById(R.id.CropImageView).getLayoutParams().height);
    }

    @Test
    public void cameraOnApi19WritesToAFileThatIsReadBackWithoutAResultIntent() throws Exception {
        // Setting the activity's sdkVersion field to 19 takes its older-API camera branch, which
        // hands out a Uri whose path the test writes to as a plain file.
        activity.sdkVersion = 19;
        activity.findViewById(R.id.camerabutton).performClick();
        Intent started = nextStarted();
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The same 300 x 600 size as the FileProvider test, so the expected width is again 300 ×
        // 0.7 = 210.
        TestImages.writePng(new File(output.getPath()), 300, 600, Color.GREEN);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
        assertEquals(210, activity.findViewById(R.id.CropImageView).getLayoutParams().width);
    }

    /** Crops the picked photo with the given buttons, then Done, and returns the editor's intent. */
    private Intent cropAndDone(int editorButton, int... cropButtons) throws Exception {
        // Clicking the editor button first records the mode, and the mode decides which editor
        // Done starts.
        activity.findViewById(editorButton).performClick();
        pickFromGallery(Uri.fromFile(TestImages.writePng(new File(files, "photo.png"), 640, 480, Color.BLUE)));
        // Lays the crop view out at its fitted 320 x 240 size so the crop buttons and Done work on
        // real bounds.
        activity.findViewById(R.id.CropImageView).layout(0, 0, 320, 240);
        for (int button : cropButtons) activity.findViewById(button).performClick();
        activity.findViewById(R.id.done).performClick();
        // Runs main-looper tasks due within 300 ms, so the steps Done schedules finish before the
        // started intent is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return nextStarted();
    }

    @Test
    public void doneAfterSquareCropStartsTheChosenEditorWithTheCrop() throws Exception {
        // A square crop of the 320 x 240 view comes out 240 x 240, taken from the all-blue photo.
        Intent editor = cropAndDone(R.id.pixlab, R.id.square);
        assertEquals(PixLabFunctionalities22.class.getName(), editor.getComponent().getClassName());
        // The editor receives a folder path in image_Uri; the crop is the temp_img.png inside that
        // folder.
        Bitmap crop = TestImages.read(editor.getStringExtra("image_Uri"), "temp_img.png");
        assertEquals(240, crop.getWidth());
        assertEquals(240, crop.getHeight());
        assertEquals(Color.BLUE, crop.getPixel(120, 120));

        // The same flow in mode 1 starts HandCropActivity instead of the Pix Lab editor.
        assertEquals(HandCropActivity.class.getName(), cropAndDone(R.id.streak, R.id.square).getComponent().getClassName());
    }

    @Test
    public void rotateTurnsThePhotoBeforeTheCrop() throws Exception {
        // After rotate, the 640 x 480 photo stands upright, so the free-size crop comes out 240 x
        // 320, with width and height swapped against the 320 x 240 view.
        Intent editor = cropAndDone(R.id.pixlab, R.id.rotate, R.id.free_size);
        Bitmap crop = TestImages.read(editor.getStringExtra("image_Uri"), "temp_img.png");
        assertEquals(240, crop.getWidth());
        assertEquals(320, crop.getHeight());
    }

    @Test
    public void consentRefusedIsStoredAndNoAdIsRequested() {
        // getBoolean defaults to true here, so the check also fails if setup's build never stored
        // the key.
        assertFalse(AdmobConsent.sharedPreferences_consent.getBoolean("consent", true));
        // A second launch reads the stored refusal and never creates an ad loader.
        activity = Robolectric.buildActivity(ChooseeOptionss22.class).setup().get();
        assertNull(activity.adLoader);
    }

    @Test
    public void consentGivenLoadsTheNativeAdWhoseNoFillLeavesThePlaceholderEmpty() throws Exception {
        ConsentInformation.setCanRequestAdsForTesting(true);
        AdmobConsent.sharedPreferences_consent = null;
        activity = Robolectric.buildActivity(ChooseeOptionss22.class).setup().get();
        // With ads allowed, the first launch stores consent true.
        assertTrue(AdmobConsent.sharedPreferences_consent.getBoolean("consent", false));

        // The second launch sees the stored consent and builds the ad loader asynchronously, so
        // the loop polls for up to 100 × 20 ms = 2 s.
        activity = Robolectric.buildActivity(ChooseeOptionss22.class).setup().get();
        for (int i = 0; i < 100 && activity.adLoader == null; i++) Thread.sleep(20);
        assertNotNull(activity.adLoader);
        // Once the looper drains, no ad has been served, so the placeholder frame has no children.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.fl_adplaceholder)).getChildCount());
    }
}
