package com.dalladex.pixelimagemaker.Utils;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how far two fingers moved up together since the last event, in pixels (negative when
 * they moved down).
 */
public class ShoveGestureDetector extends DeltaGestureDetector {

    public static class SimpleOnShoveGestureListener {
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnShoveGestureListener listener;
    private float shovePixelsDelta;

    public ShoveGestureDetector(Context context, SimpleOnShoveGestureListener listener) {
        this.listener = listener;
    }

    @Override
    void onDelta(MotionEvent previous, MotionEvent current) {
        if (current.getPointerCount() != 2) return;
        // both fingers have to move the same way, up or down
        if ((current.getY(0) - previous.getY(0)) * (current.getY(1) - previous.getY(1)) <= 0) return;
        shovePixelsDelta = meanY(previous) - meanY(current);
        listener.onShove(this);
    }

    public float getShovePixelsDelta() {
        return shovePixelsDelta;
    }
}
