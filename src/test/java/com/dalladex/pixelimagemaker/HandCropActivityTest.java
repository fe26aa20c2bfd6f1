/*
 * Tests the free-hand crop screen, which setup opens on a folder holding a red 200 x 200 photo.
 * trace feeds one-finger touches to the first child of the crop_it container. Done is checked
 * either for its toasts or, after idling the looper, for the EditLayerView intent whose folders
 * hold the original and the cut-out. Traced points collect in the static FreeCropView.points,
 * which shows when a trace is kept or reset.
 */
package com.dalladex.pixelimagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HandCropActivityTest {

    private HandCropActivity activity;

    @Before
    public void openWithTheEntryScreensIntent() throws Exception {
        String folder = TestImages.folderWithPhoto(RuntimeEnvironment.getApplication().getDir("Pix Lab", Context.MODE_PRIVATE), 200, 200, Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandCropActivity.class).putExtra("image_Uri", folder);
        activity = Robolectric.buildActivity(HandCropActivity.class, intent).setup().get();
    }

    /** Traces with one finger through the points, given as x, y pairs on the photo. */
    private void trace(float... xy) {
        // The drawing view is the crop container's first child.
        View view = ((ViewGroup) activity.findViewById(R.id.crop_it)).getChildAt(0);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xy[i], xy[i + 1], 0));
        }
        // The UP event repeats the last point, so the trace ends where the finger stopped.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** A circle of radius 80 around the middle of the 280 x 280 photo, drawn through the given turn. */
    private void traceCircle(double turn) {
        // 41 points: for a full turn the last one, at i = 40, lands back on the first and closes
        // the circle.
        float[] xy = new float[2 * 41];
        for (int i = 0; i <= 40; i++) {
            // The photo written at 200 x 200 reaches the editor 280 wide, so 140 is its middle.
            xy[2 * i] = (float) (140 + 80 * Math.cos(turn * i / 40));
            xy[2 * i + 1] = (float) (140 + 80 * Math.sin(turn * i / 40));
        }
        trace(xy);
    }

    private Intent doneAndWait() {
        activity.findViewById(R.id.done).performClick();
        // Two 500 ms rounds give Done's scheduled steps time to finish before the started intent
        // is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void doneWithoutTraceAsksToCrop() {
        activity.findViewById(R.id.done).performClick();
        assertEquals("Please crop it", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortTraceAsksToCropProperlyAndIsReset() {
        // Four points are recorded but are too few for a crop, so Done refuses and empties the
        // point list.
        trace(10, 10, 20, 20, 30, 30, 40, 40);
        assertEquals(4, FreeCropView.points.size());
        activity.findViewById(R.id.done).performClick();
        assertEquals("Please crop it properly", ShadowToast.getTextOfLatestToast());
        assertEquals(0, FreeCropView.points.size());
    }

    @Test
    public void closedTraceCutsOutTheInsideAndOpensTheLightEffectEditor() {
        // A full circle encloses the centre: (140, 140) keeps its red, and the corner (270, 270),
        // outside the circle, is cleared.
        traceCircle(2 * Math.PI);
        Intent editor = doneAndWait();
        assertEquals(EditLayerView.class.getName(), editor.getComponent().getClassName());
        assertEquals(280, TestImages.read(editor.getStringExtra("image_Uri_original"), "temp_img_ori.png").getWidth());
        Bitmap cutOut = TestImages.read(editor.getStringExtra("image_Uri"), "temp_img.png");
        assertEquals(Color.RED, cutOut.getPixel(140, 140));
        assertEquals(0, Color.alpha(cutOut.getPixel(270, 270)));
    }

    @Test
    public void openTraceKeepsWhatLiesAroundIt() {
        // Half a circle, from (220, 140) through (140, 220) to (60, 140), open along the chord y =
        // 140.
        traceCircle(Math.PI);
        Bitmap cutOut = TestImages.read(doneAndWait().getStringExtra("image_Uri"), "temp_img.png");
        // Here the half-disc under the arc ends transparent while (230, 60), outside it, stays
        // red; this is the reverse of the closed circle.
        assertEquals(0, Color.alpha(cutOut.getPixel(140, 180)));
        assertEquals(Color.RED, cutOut.getPixel(230, 60));
        // the outline runs from the trace's first point, not from the photo's corner
        assertEquals(Color.RED, cutOut.getPixel(110, 100));
    }

    @Test
    public void resetYesClearsTheTrace() {
        trace(10, 10, 20, 20, 30, 30);
        // Reset only opens the confirm panel; Yes clears the points and hides the panel.
        activity.findViewById(R.id.reset).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reset_layout).getVisibility());
        activity.findViewById(R.id.yes_reset).performClick();
        assertEquals(0, FreeCropView.points.size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.reset_layout).getVisibility());
    }

    @Test
    public void backAsksAndYesLeaves() {
        // Back only opens the exit panel; Yes is what finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_layout).getVisibility());
        activity.findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
