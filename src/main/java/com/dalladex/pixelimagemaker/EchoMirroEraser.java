/*
 * On create, the screen decodes temp_img.png from the folder passed in "image_Uri", copies it into
 * a mutable ARGB_8888 bitmap and wraps that in a canvas, so strokes drawn with the CLEAR paint
 * punch transparent holes straight into the shown bitmap. Touches are mapped from view to bitmap
 * coordinates before drawing. Done writes the bitmap as PNG to temp_img.png in the app's private
 * "Pix Lab" folder, whichever folder it was read from, and returns that folder.
 */
package com.dalladex.pixelimagemaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Eraser screen of the light-effect editor. It shows temp_img.png from the folder in "image_Uri",
 * makes transparent what the finger rubs, and Done answers with result 2 and the folder of the
 * erased image in "erase_image". Back leaves without a result.
 */
public class EchoMirroEraser extends AppCompatActivity {

    Bitmap erasedBitmap;
    ImageView imageView;
    Canvas canvas;
    Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echomirroreraser);

        File f = new File(getIntent().getStringExtra("image_Uri"), "temp_img.png");
        // The copy is needed because a decoded bitmap may be immutable and then cannot back a
        // Canvas; ARGB_8888 keeps an alpha channel for the erased pixels.
        erasedBitmap = BitmapFactory.decodeFile(f.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(erasedBitmap);
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // 20 dp is 60 pixels on a density-3 screen, but it is measured in bitmap pixels, so on a
        // scaled-down image the stroke looks thinner on screen.
        eraserPaint.setStrokeWidth(20 * getResources().getDisplayMetrics().density);

        imageView = findViewById(R.id.imageView);
        imageView.setImageBitmap(erasedBitmap);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // view coordinates to the bitmap's pixels
                Matrix toBitmap = new Matrix();
                // Inverting the image matrix undoes the ImageView's scaling and offset; with a
                // scale of 0.5 and no offset, a touch at view x 100 hits bitmap x 200.
                imageView.getImageMatrix().invert(toBitmap);
                float[] point = {event.getX(), event.getY()};
                toBitmap.mapPoints(point);
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    canvas.drawLine(lastX, lastY, point[0], point[1], eraserPaint);
                    imageView.invalidate();
                }
                // Down also updates the last point, so the first move draws from where the finger
                // landed, not from the end of the previous stroke.
                lastX = point[0];
                lastY = point[1];
                return true;
            }
        });

        findViewById(R.id.done_eraser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File directory = getDir("Pix Lab", Context.MODE_PRIVATE);
                try (FileOutputStream out = new FileOutputStream(new File(directory, "temp_img.png"))) {
                    erasedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setResult(2, new Intent().putExtra("erase_image", directory.getAbsolutePath()));
                finish();
            }
        });
    }
}
