/*
 * Tests the Pix Lab editor, started on a folder holding a 200 x 150 grey photo. It checks how the
 * photo is fitted and dragged, through the image matrix. The colour and gradient panels are
 * checked by rendering the view or sampling the shown bitmap, and the overlay effects and colour
 * picker through top_image. It also covers stickers counted in the static touch_layout, saving to
 * the share screen, the exit panel and the ad button. Helpers read the shown bitmap, render the
 * view, count StickerView1 children and build single-pointer touch events.
 */
package com.dalladex.pixelimagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PixLabFunctionalities22Test {

    /**
     * A mid grey, so any tint or gradient shows up as a different colour.
     */
    private static final int GREY = 0xFF404040;
    private PixLabFunctionalities22 activity;
    private ImageView photo;

    @Before
    public void openWithTheEntryScreensIntent() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getDir("Pix Lab", Context.MODE_PRIVATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PixLabFunctionalities22.class)
                .putExtra("image_Uri", TestImages.folderWithPhoto(folder, 200, 150, GREY));
        activity = Robolectric.buildActivity(PixLabFunctionalities22.class, intent).setup().get();
        photo = activity.findViewById(R.id.gallery_image);
    }

    private Bitmap shownPhoto() {
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    /** The colour the photo view shows at (100, 100), inside the photo. */
    private int shownColour() {
        // Renders the view itself, so whatever the view applies when drawing shows up, not just
        // the bitmap's pixels.
        Bitmap screen = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(screen));
        return screen.getPixel(100, 100);
    }

    private int stickers() {
        int count = 0;
        for (int i = 0; i < PixLabFunctionalities22.touch_layout.getChildCount(); i++) {
            if (PixLabFunctionalities22.touch_layout.getChildAt(i) instanceof StickerView1) count++;
        }
        return count;
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void photoIsFittedUnderTheOverlayAndEffectsSwapIt() {
        // 200 x 150 fitted to the 320 x 440 room
        assertEquals(320, shownPhoto().getWidth());
        // The scale is min(320/200, 440/150) = 1.6, which gives 320 x 240.
        assertEquals(240, shownPhoto().getHeight());
        // effect_12 starts highlighted as the default overlay.
        assertNotNull(activity.findViewById(R.id.effect_12).getBackground());

        activity.findViewById(R.id.effect_5).performClick();
        ImageView overlay = activity.findViewById(R.id.top_image);
        // Clicking effect_5 loads effect_05 into the overlay and moves the highlight from
        // effect_12 to effect_5.
        assertEquals(R.drawable.effect_05, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        assertNotNull(activity.findViewById(R.id.effect_5).getBackground());
        assertNull(activity.findViewById(R.id.effect_12).getBackground());
    }

    @Test
    public void dragMovesThePhotoAndTheFocusStaysInTheLayout() {
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The two moves add up to a drag of (30, 20) from the down point.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 100));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        // the photo's centre (160, 120) followed the finger by (30, 20)
        assertEquals(30, values[Matrix.MTRANS_X], 0.01);
        assertEquals(20, values[Matrix.MTRANS_Y], 0.01);

        // A drag far to the left is clamped at translation -160, which puts the photo's centre,
        // 160, on the layout's left edge.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -600, 120));
        photo.getImageMatrix().getValues(values);
        assertEquals(-160, values[Matrix.MTRANS_X], 0.01);
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -600, 120));
    }

    @Test
    public void colourTintsThePhotoAndColour0RestoresIt() {
        // glareButton opens the colour panel; color_3 tints the photo and takes the highlight, and
        // color_0 restores the grey and clears color_3's highlight.
        activity.findViewById(R.id.glareButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_layout).getVisibility());
        assertEquals(GREY, shownColour());
        activity.findViewById(R.id.color_3).performClick();
        assertNotEquals(GREY, shownColour());
        assertNotNull(activity.findViewById(R.id.color_3).getBackground());
        activity.findViewById(R.id.color_0).performClick();
        assertEquals(GREY, shownColour());
        assertNull(activity.findViewById(R.id.color_3).getBackground());
    }

    @Test
    public void gradientBlendsIntoACopyAndGrad0RestoresThePhoto() {
        activity.findViewById(R.id.gradientButton).performClick();
        activity.findViewById(R.id.grad_2).performClick();
        // The gradient is sampled straight from the shown bitmap, so the blend must be baked into
        // its pixels; grad_0 brings back the untouched grey.
        assertNotEquals(GREY, shownPhoto().getPixel(10, 10));
        activity.findViewById(R.id.grad_0).performClick();
        assertEquals(GREY, shownPhoto().getPixel(10, 10));
        assertNotNull(activity.findViewById(R.id.grad_0).getBackground());
    }

    @Test
    public void colourPickerTintsTheOverlay() {
        activity.findViewById(R.id.colorButton).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the picker dialog's positive button, then running the looper, must leave a
        // colour filter on the overlay.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(((ImageView) activity.findViewById(R.id.top_image)).getColorFilter());
    }

    @Test
    public void stickerFromTheGridIsAddedAndItsDeleteHandleRemovesIt() {
        activity.findViewById(R.id.stickerButton).performClick();
        RecyclerView grid = activity.findViewById(R.id.recyclerview_stickers);
        // Idling lets the RecyclerView bind its items before the first one is clicked.
        ShadowLooper.idleMainLooper();
        grid.getChildAt(0).findViewById(R.id.item_image).performClick();
        assertEquals(1, stickers());
        ShadowLooper.idleMainLooper();

        // love1 (64 x 64) sits in the middle of the 320 x 426 layout; its delete handle is its top-left corner
        View sticker = PixLabFunctionalities22.touch_layout.getChildAt(PixLabFunctionalities22.touch_layout.getChildCount() - 1);
        // (128, 181) is (160 − 32, 213 − 32): the top-left corner of the 64 x 64 sticker centred
        // in the 320 x 426 layout.
        sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 128, 181));
        assertEquals(0, stickers());
    }

    @Test
    public void someEventAddsUpToTenStickers() {
        // someEvent adds stickers directly; the eleventh call is refused with a toast, so the
        // count stops at ten.
        for (int i = 0; i < 11; i++) activity.someEvent(R.drawable.love1);
        assertEquals(10, stickers());
        assertEquals("Please remove some stickers to add new stickers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheSnapshotAndOpensTheShareScreen() {
        activity.findViewById(R.id.save).performClick();
        // Save finishes after a delay, so 1.5 s of main-looper time are run first.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        String folder = share.getStringExtra("imageToShare-uri");
        // The share folder path ends in PixLab and holds temp_img.png, a snapshot as wide as
        // touch_layout.
        assertTrue(folder.endsWith("PixLab"));
        Bitmap saved = TestImages.read(folder, "temp_img.png");
        assertEquals(PixLabFunctionalities22.touch_layout.getWidth(), saved.getWidth());
    }

    @Test
    public void backAsksAndYesLeaves() {
        View exit = activity.findViewById(R.id.exit_layout);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, exit.getVisibility());
        // No hides the panel and keeps the activity; back and Yes then finish it.
        activity.findViewById(R.id.no).performClick();
        assertEquals(View.INVISIBLE, exit.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        activity.findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adButtonTogglesTheLoadedAdOrSaysOffline() {
        View adPanel = activity.findViewById(R.id.admobNativeAdsShow);
        // Setting nativeAdLoaded lets the button toggle the ad panel without a real ad.
        activity.nativeAdLoaded = true;
        activity.findViewById(R.id.addisplaybutton3).performClick();
        assertEquals(View.VISIBLE, adPanel.getVisibility());
        activity.findViewById(R.id.addisplaybutton3).performClick();
        assertEquals(View.INVISIBLE, adPanel.getVisibility());

        // Once the default network is marked inactive, the same click shows the offline toast even
        // though nativeAdLoaded is still true.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        activity.findViewById(R.id.addisplaybutton3).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
