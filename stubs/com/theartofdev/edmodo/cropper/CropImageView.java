// Stand-in for the Android Image Cropper library's CropImageView, which is not served here:
// a small working crop view with only what the entry screen calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop window over it. A finger inside the window moves
 * it, a finger on a corner resizes it; while the aspect ratio is fixed, the window keeps it.
 */
public class CropImageView extends View {

    private static final int MOVE = 4, NONE = -1;
    private Bitmap bitmap;
    /** The crop window, in the bitmap's pixels. */
    private final RectF window = new RectF();
    private final Matrix toView = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int aspectRatioX = 1, aspectRatioY = 1;
    private boolean fixedAspectRatio;
    /** NONE, MOVE or the corner being dragged: 0 top left, 1 top right, 2 bottom right, 3 bottom left. */
    private int grip = NONE;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /** Shows the bitmap with the crop window over all of it (or its middle, at a fixed ratio). */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        keepAspectRatio();
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        keepAspectRatio();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        keepAspectRatio();
        invalidate();
    }

    /** Turns the image clockwise by the given degrees; the crop window starts anew. */
    public void rotateImage(int degrees) {
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
    }

    /** The pixels of the bitmap under the crop window. */
    public Bitmap getCroppedImage() {
        Rect r = new Rect();
        window.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /** While the ratio is fixed, shrinks the window about its centre to that ratio. */
    private void keepAspectRatio() {
        if (!fixedAspectRatio || bitmap == null) return;
        float ratio = (float) aspectRatioX / aspectRatioY;
        float w = window.width(), h = window.height();
        if (w / h > ratio) w = h * ratio;
        else h = w / ratio;
        window.set(window.centerX() - w / 2, window.centerY() - h / 2, window.centerX() + w / 2, window.centerY() + h / 2);
    }

    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float scale = scale();
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, toView, null);
        RectF shown = new RectF();
        toView.mapRect(shown, window);
        canvas.drawRect(shown, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        Matrix toBitmap = new Matrix();
        toView.invert(toBitmap);
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        float x = Math.max(0, Math.min(bitmap.getWidth(), p[0])), y = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = 24 * getResources().getDisplayMetrics().density / scale();
                float[] corners = {window.left, window.top, window.right, window.top, window.right, window.bottom, window.left, window.bottom};
                grip = window.contains(x, y) ? MOVE : NONE;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= reach) grip = i;
                }
                if (grip == NONE) return false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (grip == MOVE) {
                    float dx = Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, x - lastX));
                    float dy = Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, y - lastY));
                    window.offset(dx, dy);
                } else if (grip != NONE) {
                    resize(x, y);
                }
                invalidate();
                break;
            default:
                grip = NONE;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Puts the gripped corner at (x, y), or as near as the fixed ratio allows; the opposite corner stays. */
    private void resize(float x, float y) {
        boolean left = grip == 0 || grip == 3, top = grip < 2;
        float fixedX = left ? window.right : window.left, fixedY = top ? window.bottom : window.top;
        float w = Math.max(10, Math.abs(x - fixedX)), h = Math.max(10, Math.abs(y - fixedY));
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (w / h > ratio) w = h * ratio;
            else h = w / ratio;
        }
        float movedX = left ? fixedX - w : fixedX + w, movedY = top ? fixedY - h : fixedY + h;
        window.set(Math.min(fixedX, movedX), Math.min(fixedY, movedY), Math.max(fixedX, movedX), Math.max(fixedY, movedY));
        window.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
