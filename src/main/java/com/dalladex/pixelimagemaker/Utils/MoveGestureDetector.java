/*
 * Through the DeltaGestureDetector base, each move with an unchanged finger count reaches onDelta.
 * onDelta stores the change in the fingers' mean position in focusDelta and calls the listener,
 * which reads it through getFocusDelta.
 */
package com.dalladex.pixelimagemaker.Utils;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the focus point, the middle of all fingers down, moved since the last event.
 */
public class MoveGestureDetector extends DeltaGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener listener;
    /**
     * One PointF is reused for every event, so a caller that keeps the returned object sees it
     * change on the next move.
     */
    private final PointF focusDelta = new PointF();

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    @Override
    void onDelta(MotionEvent previous, MotionEvent current) {
        focusDelta.set(meanX(current) - meanX(previous), meanY(current) - meanY(previous));
        listener.onMove(this);
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }
}
