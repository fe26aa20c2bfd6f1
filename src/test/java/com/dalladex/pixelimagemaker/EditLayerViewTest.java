/*
 * Exercises the light-effect editor that HandCropActivity opens. Setup writes a red 280 x 280
 * cut-out into a folder under the Pix Lab dir and a grey original into the Drip Effect dir, then
 * passes both folders as extras. Tests read back the bitmaps the image views show and compare
 * layers with drawable resources looked up by name. They count stickers in the static
 * EditLayerView.relativeLayout and dispatch raw touch events for gestures and sticker deletion.
 * They also follow the eraser round trip through EchoMirroEraser's result and run the
 * pack-download AsyncTask against a local HttpServer, then inspect the light-effect database.
 */
package com.dalladex.pixelimagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditLayerViewTest {

    private EditLayerView activity;

    @Before
    public void openWithTheHandCropIntent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // folderWithPhoto returns the folder path, which is what image_Uri carries.
        String cutOut = TestImages.folderWithPhoto(app.getDir("Pix Lab", Context.MODE_PRIVATE), 280, 280, Color.RED);
        File original = TestImages.writePng(new File(app.getDir("Drip Effect", Context.MODE_PRIVATE), "temp_img_ori.png"), 280, 280, Color.GRAY);
        // image_Uri_original carries the folder that holds temp_img_ori.png, not the file itself.
        Intent intent = new Intent(app, EditLayerView.class).putExtra("image_Uri", cutOut).putExtra("image_Uri_original", original.getParent());
        activity = Robolectric.buildActivity(EditLayerView.class, intent).setup().get();
    }

    private static int middle(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Decodes a drawable looked up by name, so the tests compare against the same resource the
     * editor loads.
     */
    private Bitmap resource(String name) {
        return BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()));
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable type fails the cast.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Counts only StickerImageView children and skips the layout's other views.
     */
    private int stickers() {
        int count = 0;
        for (int i = 0; i < EditLayerView.relativeLayout.getChildCount(); i++) {
            if (EditLayerView.relativeLayout.getChildAt(i) instanceof StickerImageView) count++;
        }
        return count;
    }

    @Test
    public void opensWithTheOriginalTheCutOutAndLightEffect1() {
        assertEquals(Color.GRAY, middle(shown(activity.findViewById(R.id.original_imageView))));
        assertEquals(Color.RED, middle(shown(activity.findViewById(R.id.cropped_imageView))));
        assertEquals(middle(resource("l_e_back_1")), middle(shown(activity.findViewById(R.id.back_imageView))));
        assertEquals(resource("l_e_front_1").getPixel(60, 60), shown(activity.findViewById(R.id.top_imageView)).getPixel(240, 240));
    }

    @Test
    public void lightEffectTapSwapsBothLayers() {
        activity.findViewById(R.id.light_effects_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gridView_layout).getVisibility());
        ((GridView) activity.findViewById(R.id.gridView_light_effect_images)).performItemClick(null, 4, 4);
        assertEquals(middle(resource("l_e_back_5")), middle(shown(activity.findViewById(R.id.back_imageView))));
        assertEquals(resource("l_e_front_5").getPixel(60, 60), shown(activity.findViewById(R.id.top_imageView)).getPixel(240, 240));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gridView_layout).getVisibility());
    }

    @Test
    public void gesturesMoveAndTurnTheLightEffect() {
        ImageView effect = activity.findViewById(R.id.top_imageView);
        long t = SystemClock.uptimeMillis();
        effect.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A drag far past the left edge; the focus is clamped, so the translation stops at -(480 ×
        // 1.5) / 2 = -360.
        effect.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -2000, 100, 0));
        effect.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -2000, 100, 0));
        float[] values = new float[9];
        effect.getImageMatrix().getValues(values);
        // the focus stops at the layout's left edge: the 480 x 800 effect at scale 1.5 has its centre there
        assertEquals(-360, values[Matrix.MTRANS_X], 0.01);

        // Two fingers 100 px apart, centred on (160, 160), start level and turn 15° per step to
        // reach 30° on the last move; their distance stays 100, so only the rotation changes.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[][] steps = new MotionEvent.PointerCoords[3][];
        for (int step = 0; step < 3; step++) {
            double angle = Math.toRadians(15 * step);
            steps[step] = new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            steps[step][0].x = (float) (160 - 50 * Math.cos(angle));
            steps[step][0].y = (float) (160 - 50 * Math.sin(angle));
            steps[step][1].x = (float) (160 + 50 * Math.cos(angle));
            steps[step][1].y = (float) (160 + 50 * Math.sin(angle));
        }
        // The second finger's down encodes pointer index 1 in the action bits.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        // The gesture opens with a one-pointer DOWN of the first finger at the level position.
        effect.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, fingers, steps[0], 0, 0, 1, 1, 0, 0, 0, 0));
        for (int step = 0; step < 3; step++) {
            effect.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[step], 2, fingers, steps[step], 0, 0, 1, 1, 0, 0, 0, 0));
        }
        effect.getImageMatrix().getValues(values);
        // For a rotation with uniform scale s, MSKEW_Y is s·sin and MSCALE_X is s·cos, so atan2
        // recovers the angle whatever the scale.
        assertEquals(30, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.5);
        // The back layer must get the same matrix, so both light-effect layers move together.
        assertEquals(effect.getImageMatrix(), ((ImageView) activity.findViewById(R.id.back_imageView)).getImageMatrix());
    }

    @Test
    public void stickerTapsAddUpToFiveAndDeleteRemovesOne() {
        activity.findViewById(R.id.stickers_button).performClick();
        GridView grid = activity.findViewById(R.id.grid_layout_stickers);
        // Six taps on the third grid item; the sixth is refused with a toast, which leaves five
        // stickers.
        for (int i = 0; i < 6; i++) grid.getChildAt(2).findViewById(R.id.light_effect_imageView).performClick();
        assertEquals(5, stickers());
        assertEquals("Please remove stickers to add new stickers ", ShadowToast.getTextOfLatestToast());

        // Runs pending main-looper work before the newest sticker is drawn and touched.
        ShadowLooper.idleMainLooper();
        View sticker = EditLayerView.relativeLayout.getChildAt(EditLayerView.relativeLayout.getChildCount() - 1);
        Bitmap drawn = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        assertEquals(middle(resource("sticker_3")), drawn.getPixel(160, 160));
        // sticker_3 (64 x 64) sits in the middle of the 320 x 320 layout; its delete handle is its top-left corner
        long t = SystemClock.uptimeMillis();
        // (128, 128) is 160 − 64/2 on both axes, the sticker's top-left corner where its delete
        // handle sits.
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 128, 128, 0));
        assertEquals(4, stickers());
        // After the delete, one more tap is accepted again, bringing the count back to five.
        grid.getChildAt(2).findViewById(R.id.light_effect_imageView).performClick();
        assertEquals(5, stickers());
    }

    @Test
    public void eraserRubsOutTheCutOutAndTheEditorShowsIt() {
        activity.findViewById(R.id.eraser_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The editor starts the eraser for a result, so the intent comes from the for-result
        // queue.
        Intent toEraser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EchoMirroEraser.class.getName(), toEraser.getComponent().getClassName());

        EchoMirroEraser eraser = Robolectric.buildActivity(EchoMirroEraser.class, toEraser).setup().get();
        ImageView image = eraser.findViewById(R.id.imageView);
        // A horizontal stroke across the middle row of the 320-wide image in image coordinates;
        // mapPoints turns it into view coordinates for the touch events.
        float[] stroke = {0, 160, 320, 160};
        image.getImageMatrix().mapPoints(stroke);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stroke[0], stroke[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, stroke[2], stroke[3], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, stroke[2], stroke[3], 0));
        eraser.findViewById(R.id.done_eraser).performClick();
        // The eraser answers with result code 2, and the same code is fed back to the editor
        // below.
        assertEquals(2, shadowOf(eraser).getResultCode());
        Intent result = shadowOf(eraser).getResultIntent();
        // erase_image holds a folder; the stroke clears the centre while (160, 40), above the
        // stroke, stays red.
        Bitmap erased = TestImages.read(result.getStringExtra("erase_image"), "temp_img.png");
        assertEquals(0, Color.alpha(erased.getPixel(160, 160)));
        assertEquals(Color.RED, erased.getPixel(160, 40));

        // Delivering the eraser's result makes the editor show the erased cut-out in place of the
        // original cut-out.
        shadowOf(activity).receiveResult(toEraser, 2, result);
        Bitmap cutOut = shown(activity.findViewById(R.id.cropped_imageView));
        assertEquals(0, Color.alpha(middle(cutOut)));
        assertEquals(Color.RED, cutOut.getPixel(160, 40));
    }

    @Test
    public void saveOpensTheShareScreenWithTheScreenshot() {
        activity.findViewById(R.id.save_button).performClick();
        // Runs the save's scheduled steps for 500 ms before reading the share intent; the
        // screenshot is the 320-wide layout.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        assertEquals(320, TestImages.read(share.getStringExtra("imageToShare-uri"), "temp_img.png").getWidth());
    }

    @Test
    public void backAsksAndYesLeaves() {
        // Back only opens the exit panel; Yes is what finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_layout).getVisibility());
        activity.findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Runs the pack download for number 41 from the given URLs and returns what the panel says. */
    private String download(String back, String front) throws Exception {
        // Number 41 is the suffix the assertions then look for in the stored row names.
        activity.url_position = 41;
        activity.backImageUrl = back;
        activity.frontImageUrl = front;
        // Waits up to 10 s for the AsyncTask's background work; idling the looper then runs its
        // result step on the main thread.
        activity.new DownloadLightEffectImageFromServer().execute().get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.light_effect_pack)).getText().toString();
    }

    @Test
    public void packDownloadStoresBothImagesOnce() throws Exception {
        // An 8 x 8 PNG served for every path, so both URLs return the same bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which is read back to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/l_e_";
            assertEquals("Downloaded Successfully", download(base + "back_41.webp", base + "front_41.webp"));
            // The stored back image has exactly the served PNG's byte count.
            assertEquals(png.size(), activity.dataBaseForLightEffect.RetrieveBigBackImagesFromDB("light_effect_back_image_41").length);
            assertEquals("light_effect_front_image_41", activity.dataBaseForLightEffect.ExistLightEffectFrontName("light_effect_front_image_41"));
            // Downloading the same pack again must not add a second back row.
            download(base + "back_41.webp", base + "front_41.webp");
            assertEquals(1, activity.dataBaseForLightEffect.LightEffectBackTableImages().size());
        } finally {
            // stop(0) shuts the server down without waiting, even when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void unreachablePackSaysDownloadFailed() throws Exception {
        // Nothing is expected to listen on port 1, so the task reports failure and stores no back
        // row; the lookup returns an empty string for the missing name.
        assertEquals("Download failed, try again", download("http://127.0.0.1:1/back.webp", "http://127.0.0.1:1/front.webp"));
        assertEquals("", activity.dataBaseForLightEffect.ExistLightEffectBackName("light_effect_back_image_41"));
    }
}
