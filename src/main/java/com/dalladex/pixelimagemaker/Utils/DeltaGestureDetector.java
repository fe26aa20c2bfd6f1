package com.dalladex.pixelimagemaker.Utils;

import android.view.MotionEvent;

/**
 * Keeps the previous event of a gesture, so that each detector can report the change since then.
 * A change in the number of fingers starts the comparison anew, so the image does not jump.
 */
abstract class DeltaGestureDetector {
    private MotionEvent previous;

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && previous != null
                && previous.getPointerCount() == event.getPointerCount()) {
            onDelta(previous, event);
        }
        if (previous != null) {
            previous.recycle();
            previous = null;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_MOVE) {
            previous = MotionEvent.obtain(event);
        }
        return true;
    }

    /**
     * Called for each move with as many fingers down as in the previous event.
     */
    abstract void onDelta(MotionEvent previous, MotionEvent current);

    static float meanX(MotionEvent event) {
        float sum = 0;
        for (int i = 0; i < event.getPointerCount(); i++) sum += event.getX(i);
        return sum / event.getPointerCount();
    }

    static float meanY(MotionEvent event) {
        float sum = 0;
        for (int i = 0; i < event.getPointerCount(); i++) sum += event.getY(i);
        return sum / event.getPointerCount();
    }
}
