package com.dalladex.pixelimagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The hand-crop tracing view. It shows the photo at its own size from the top left, so the traced
 * points are the photo's pixel coordinates. While the finger is down, the magnifier layout shows
 * the piece of the photo around it, enlarged.
 */
public class FreeCropView extends View {

    /**
     * The traced outline of the newest view; each new view starts it empty.
     */
    public static List<Point> points = new ArrayList<>();

    private final Bitmap bitmap;
    private final ImageView magnifierImage;
    private final RelativeLayout magnifierLayout;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;

    public FreeCropView(Context context, Bitmap bitmap, ImageView magnifierImage, RelativeLayout magnifierLayout) {
        super(context);
        points.clear();
        this.bitmap = bitmap;
        this.magnifierImage = magnifierImage;
        this.magnifierLayout = magnifierLayout;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.CYAN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = Math.max(0, Math.min(bitmap.getWidth() - 1, (int) event.getX()));
        int y = Math.max(0, Math.min(bitmap.getHeight() - 1, (int) event.getY()));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (points.isEmpty()) path.moveTo(x, y);
            else path.lineTo(x, y);
            points.add(new Point(x, y));
            showMagnifier(x, y);
        } else {
            magnifierLayout.setVisibility(View.INVISIBLE);
        }
        invalidate();
        return true;
    }

    private void showMagnifier(int x, int y) {
        int half = (int) (20 * density);
        int left = Math.max(0, x - half), top = Math.max(0, y - half);
        int right = Math.min(bitmap.getWidth(), x + half), bottom = Math.min(bitmap.getHeight(), y + half);
        magnifierImage.setImageBitmap(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top));
        magnifierLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True, keep the traced area, when the trace ends within 30 dp of where it began; false, keep
     * what lies around it, when the outline was left open.
     */
    public boolean GetValue() {
        Point first = points.get(0), last = points.get(points.size() - 1);
        return Math.hypot(first.x - last.x, first.y - last.y) <= 30 * density;
    }
}
