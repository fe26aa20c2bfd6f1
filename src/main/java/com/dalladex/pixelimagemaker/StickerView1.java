/*
 * All geometry lives in one matrix from bitmap to view coordinates: onSizeChanged sets the first
 * placement once, drags post-translate it, and the bottom-right handle scales and rotates it about
 * the sticker's centre. corners maps the bitmap's four corners through that matrix and is shared
 * by drawing, the handle hit tests and the turn step. On down, a touch picks delete, TURN, DRAG or
 * refusal; each move applies the mode relative to the last point, and any other action resets it.
 */
package com.dalladex.pixelimagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the photo. It fills its parent and draws its bitmap through a matrix, first
 * centred at its own size (or half the view's width, if smaller). A finger on the sticker drags
 * it. While in edit it shows a frame with a delete handle at its top-left corner and a turn and
 * scale handle at its bottom-right corner. Touches elsewhere pass to the views beneath.
 */
public class StickerView1 extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView1 stickerView);

        void onTop(StickerView1 stickerView);
    }

    private static final int NONE = 0, DRAG = 1, TURN = 2;
    private final float handleRadius = 12 * getResources().getDisplayMetrics().density;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean inEdit;
    private boolean placed;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView1(Context context) {
        super(context);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && bitmap != null && w > 0) {
            // A 1000 px wide view and an 800 px bitmap give scale min(1, 500 / 800) = 0.625, so
            // the sticker is 500 px wide; a 300 px bitmap keeps scale 1.
            float scale = Math.min(1f, w / 2f / bitmap.getWidth());
            matrix.setScale(scale, scale);
            // Centres the scaled bitmap: in the example above it starts at (1000 - 500) / 2 = 250
            // px from the left.
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
    }

    /** The corners of the sticker on the view: left, top, right, top, right, bottom, left, bottom. */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) return;
        float[] c = corners();
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
        }
        handlePaint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        handlePaint.setColor(Color.BLUE);
        canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
    }

    private boolean near(float x, float y, float px, float py) {
        // Handles count as hit within 1.5 times their drawn radius, which is 36 px on a density-2
        // screen.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into bitmap space makes the hit test follow a rotated or scaled
        // sticker, which a view-space rectangle would not.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is checked before the turn handle and the body, so a touch on the red
                // handle only reports the delete and takes the gesture without choosing a mode.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (operationListener != null) operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = TURN;
                } else if (onSticker(x, y)) {
                    mode = DRAG;
                    if (operationListener != null) {
                        // onEdit is sent only when the sticker is not yet in edit, while onTop
                        // goes with every grab of the body.
                        if (!inEdit) operationListener.onEdit(this);
                        operationListener.onTop(this);
                    }
                } else {
                    // Returning false refuses the gesture, so the touch goes on to the views
                    // beneath this parent-filling view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TURN) {
                    float[] m = corners();
                    // The midpoint of the top-left and bottom-right corners is the sticker's
                    // centre at any rotation.
                    float cx = (m[0] + m[4]) / 2, cy = (m[1] + m[5]) / 2;
                    // Scale is the ratio of the finger's distance from the centre now to its
                    // distance before, for example 150 / 100 = 1.5. The angle is the change in the
                    // finger's direction around the centre, so the handle follows the finger.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(degrees, cx, cy);
                }
                invalidate();
                break;
            default:
                mode = NONE;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
