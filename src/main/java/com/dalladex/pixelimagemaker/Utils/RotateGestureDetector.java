package com.dalladex.pixelimagemaker.Utils;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how far the line between the first two fingers turned since the last event, in
 * degrees: positive when it turned counter-clockwise on the screen.
 */
public class RotateGestureDetector extends DeltaGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener listener;
    private float rotationDegreesDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.listener = listener;
    }

    @Override
    void onDelta(MotionEvent previous, MotionEvent current) {
        if (current.getPointerCount() < 2) return;
        float delta = angle(previous) - angle(current);
        // the shorter way round, so crossing the +-180 degree line is no jump
        rotationDegreesDelta = (delta + 540) % 360 - 180;
        listener.onRotate(this);
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }
}
