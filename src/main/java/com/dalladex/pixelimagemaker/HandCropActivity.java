/*
 * Lets the user trace a freehand outline over an image, then cuts out the traced region with a
 * feathered edge and hands it to the next screen. onCreate reads temp_img.png from the directory
 * named in the "image_Uri" extra, scales it to fit the screen, sizes the crop container to match
 * and places a FreeCropView on it, whose static points list holds the trace. Done runs CropAction,
 * which checks the point count. After two 500 ms delays FinalImage masks the bitmap, and saveImage
 * writes it and opens EditLayerView with the directory paths of the result and of the saved scaled
 * original. Overlays confirm reset and exit, and onDestroy recycles the bitmaps and deletes the
 * cache.
 */
package com.dalladex.pixelimagemaker;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.pixelimagemaker.Ads.AdmobConsent;
import com.dalladex.pixelimagemaker.openadclasses.ConstantValues;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class HandCropActivity extends AppCompatActivity {

    RelativeLayout rootLayout;
    ImageView magnifierImage;
    RelativeLayout magnifierLayout;
    ImageButton drawOnImageButton;

    RelativeLayout exitLayout, resetLayout;
    Button noButton, yesButton, noResetButton, yesResetButton;
    AdView bannerAd;

    RelativeLayout cropLayout, closeViewLayout;
    ImageButton resetButton, closeButton, doneButton;
    TextView resetText, doneText;
    ImageView ourImage, showImage;

    FreeCropView cropView;
    /**
     * sourceBitmap is the screen-fitted copy that is shown, cropped and saved as the original;
     * resultBitmap is replaced by each FinalImage call.
     */
    Bitmap sourceBitmap, resultBitmap, extraBitmap;
    Uri imageUri;
    int screenWidth, screenHeight;
    ProgressDialog progressDialog;
    /**
     * Created with the activity on the main thread, so its delayed tasks run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Removes the app cache directory and its contents; any exception is swallowed, so a failure
     * leaves whatever was not yet deleted.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes depth first, removing children before their directory, and returns false as soon as
     * one child cannot be deleted, leaving its later siblings in place. A plain file is deleted
     * directly; null, or a path that is neither file nor directory, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Directory holding temp_img_ori.png, set at the end of onCreate and passed on as
     * "image_Uri_original".
     */
    String originalImagePath=null;

    /**
     * Overwrites temp_img.png in a private app directory with a lossless PNG (the quality value of
     * 100 has no effect for PNG) and returns the directory path, not the file path. The receiver
     * must append the file name, as onCreate does when it reads its own input.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Pix Lab", MODE_PRIVATE);
        File mypath = new File(directory, "temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Same steps as saveToInternalStorage but with its own directory and file name, so writing a
     * crop result never replaces the saved original.
     */
    private String saveToInternalStorageOri(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Drip Effect", MODE_PRIVATE);
        File mypath = new File(directory, "temp_img_ori.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Branches on how many points the trace holds. With none it shows a prompt and restores the
     * Done colours after 500 ms. With 1 to 15 it rejects the trace and rebuilds the crop view at
     * once. With 16 or more it shows a progress dialog and starts the cut 500 ms later, giving the
     * dialog time to appear before the UI thread is busy drawing.
     */
    public void CropAction()
    {
        // rootLayout starts invisible in onCreate; the first Done press reveals it whatever the
        // outcome.
        rootLayout.setVisibility(View.VISIBLE);
        // points is a static list on FreeCropView, not a field of the cropView instance.
        int size = FreeCropView.points.size();
        if(size == 0)
        {
            Toast.makeText(HandCropActivity.this, "Please crop it", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doneButton.setColorFilter(getResources().getColor(R.color.unselect_color));
                    doneText.setTextColor(getResources().getColor(R.color.unselect_color));
                }
            }, 500);
        }
        else
        {
            // Example: a 15-point trace is rejected here, and a 16-point trace goes on to
            // FinalImage.
            if(size <= 15)
            {
                Toast.makeText(HandCropActivity.this, "Please crop it properly", Toast.LENGTH_SHORT).show();
                Reset();
                doneButton.setColorFilter(getResources().getColor(R.color.unselect_color));
                doneText.setTextColor(getResources().getColor(R.color.unselect_color));
            }
            else
            {
                // Dismissed in saveImage once the result has been written.
                progressDialog = ProgressDialog.show(HandCropActivity.this, "Please Wait","Image is processing");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The crop view's answer picks the mode in FinalImage: true keeps the
                        // pixels inside the traced shape, false keeps those outside it.
                        boolean isInside = cropView.GetValue();
                        System.out.println("isInside"+isInside);
                        System.out.println("##### OriginalImages.getWidth "+sourceBitmap.getWidth()+" #### OriginalImages.getHeight "+sourceBitmap.getHeight());
                        Bitmap bitmap = FinalImage(isInside);
                        System.out.println("##### bitmap.getWidth "+bitmap.getWidth()+" #### bitmap.getHeight "+bitmap.getHeight());
                        saveImage(bitmap);
                    }
                }, 500);
            }
        }
    }

    /**
     * Draws the trace as a filled, blurred shape into a blank bitmap with the size and config of
     * sourceBitmap, then draws sourceBitmap over it through a Porter-Duff mode, so the shape acts
     * as an alpha mask. Point coordinates are used unchanged as bitmap pixels. At least one point
     * must exist because of get(0), and CropAction only calls this with more than 15.
     */
    public Bitmap FinalImage(boolean IsInside) {
        resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas tempCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        BlurMaskFilter maskBlurFilter;
        // The 15 px normal blur softens the mask's edge, so the cut-out fades over a band about
        // that wide instead of ending in a hard line.
        maskBlurFilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(maskBlurFilter);
        paint.setAntiAlias(true);
        Path polyPath = new Path();
        // The path starts at the first traced point. The default FILL style closes it when drawn.
        polyPath.moveTo(FreeCropView.points.get(0).x, FreeCropView.points.get(0).y);
        for (int i = 0; i < FreeCropView.points.size(); i++) {
            polyPath.lineTo(FreeCropView.points.get(i).x, FreeCropView.points.get(i).y);
        }
        System.out.println("points" + FreeCropView.points.size());
        tempCanvas.drawPath(polyPath, paint);

        // SRC_IN keeps source pixels only where the mask has alpha (inside the trace), and SRC_OUT
        // only where it is transparent (outside). The mask's partial alpha scales the kept pixels,
        // which turns the blur into a soft edge.
        if (IsInside)
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        else
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        tempCanvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * Discards the current crop view and the preview image, resizes the container back to
     * sourceBitmap's size and attaches a fresh FreeCropView built from the same bitmap and
     * magnifier views. Used by the reset confirmation and by CropAction when a trace is too short.
     */
    public void Reset()
    {
        cropLayout.removeAllViews();
        ourImage.setImageBitmap(null);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        params.height = sourceBitmap.getHeight();
        params.width = sourceBitmap.getWidth();
        cropLayout.setLayoutParams(params);

        cropView = new FreeCropView(HandCropActivity.this, sourceBitmap, magnifierImage,magnifierLayout);
        cropLayout.addView(cropView);
    }

    /**
     * Finds the box of non-zero pixels by scanning inward from each side, then crops to it.
     * Example: opaque columns 10..49 give smallX 10, largeX 49, width 40. A fully transparent
     * bitmap leaves every bound at 0 and gives its 1 x 1 corner.
     */
    public Bitmap TrimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        int smallX = 0, largeX = 0, smallY = 0, largeY = 0;
        boolean breakFlag = false;

        //--Left
        for (int i = 0; i < imgWidth; i++) {
            // The flag stops the outer scan at the first column (or, below, row) holding a
            // non-zero pixel; each of the four scans clears it before starting.
            if (breakFlag == true)
                break;
            //loop from top to bottom
            for (int j = 0; j < imgHeight; j++) {
                // Only the exact value 0, fully transparent black, counts as empty; any other ARGB
                // value, even one with zero alpha, marks content.
                if (bmp.getPixel(i, j) != 0) {
                    smallX = i;
                    breakFlag = true;
                    break;
                }
            }
        }
        breakFlag = false;
        //--Right
        for (int i = imgWidth - 1; i >= 0; i--) {
            if (breakFlag == true)
                break;
            //loop from top to bottom
            for (int j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != 0) {
                    largeX = i;
                    breakFlag = true;
                    break;
                }
            }
        }
        breakFlag = false;
        //--top
        for (int i = 0; i < imgHeight; i++) {
            if (breakFlag == true)
                break;
            //loop from left to right
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != 0) {
                    smallY = i;
                    breakFlag = true;
                    break;
                }
            }
        }
        breakFlag = false;
        //--bottom
        for (int i = imgHeight - 1; i >= 0; i--) {
            if (breakFlag == true)
                break;
            //loop from left to right
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != 0) {
                    largeY = i;
                    breakFlag = true;
                    break;
                }
            }
        }

        // The bounds are inclusive, hence the + 1 on each side.
        bmp = Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
        return bmp;
    }

    /**
     * Reports whether the top activity of the most recent task belongs to another package; an
     * empty task list or any exception gives false. saveImage uses it to skip opening the next
     * screen when the user has already left the app.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns true as soon as any listed network reports CONNECTED, and false when the service or
     * its list is null. Only used to decide whether to load the banner.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Back only shows the exit overlay. Leaving happens through yesButton, which calls the
     * superclass handler directly and so bypasses this override.
     */
    @Override
    public void onBackPressed() {
        exitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_crop_view);

        // A banner loads only when the consent store exists, holds true and a network is
        // connected. With no consent store yet, AdmobConsent is created instead and no banner is
        // requested on this pass.
        if(AdmobConsent.sharedPreferences_consent != null){
            Boolean consent = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
            if(consent) {
                if (isConnectingToInternet()) {
                    ConstantValues.mInterstitialAd_showing = false;
                    bannerAd = findViewById(R.id.bannerAd);
                    AdRequest adRequest2 = new AdRequest.Builder().build();
                    bannerAd.loadAd(adRequest2);
                }
            }
        } else {
            new AdmobConsent(this);
        }

        resetLayout = findViewById(R.id.reset_layout);
        yesResetButton = findViewById(R.id.yes_reset);
        noResetButton = findViewById(R.id.no_reset);

        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.INVISIBLE);
                // Calls AppCompatActivity's handler so the activity actually closes instead of
                // reopening the overlay.
                HandCropActivity.super.onBackPressed();
            }
        });

        cropLayout = findViewById(R.id.crop_it);
        resetButton = findViewById(R.id.reset);
        doneButton = findViewById(R.id.done);

        closeViewLayout = findViewById(R.id.closeView);
        closeButton = findViewById(R.id.CloseView);
        showImage = findViewById(R.id.show);

        ourImage = findViewById(R.id.our_image);
        resetText = findViewById(R.id.reset_text);
        doneText = findViewById(R.id.done_text);

        rootLayout = findViewById(R.id.rootRelative);
        // Stays hidden until CropAction first runs.
        rootLayout.setVisibility(View.INVISIBLE);
        magnifierImage = findViewById(R.id.imageview_magnifire);
        magnifierLayout = findViewById(R.id.magnifire_layout);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        float density = getResources().getDisplayMetrics().density;
        System.out.println("************" + density);
        // Leaves 40 dp of width and 100 dp of height for margins and controls. Example: 1080 x
        // 1920 px at density 3 gives a 960 x 1620 target.
        int targetWidth = screenWidth - ((int) (40 * density));
        int targetHeight = screenHeight - ((int) (100 * density));

        // The extra carries a directory path containing temp_img.png, the same form that
        // saveToInternalStorage returns.
        String imageDirectory = getIntent().getStringExtra("image_Uri");
        imageUri = Uri.parse(imageDirectory);

        // If the file is missing, unreadable or cannot be decoded, sourceBitmap stays null;
        // resizeImageToNewSize then returns null and the check below closes the activity.
        try {
            File f_bitmap = new File(imageDirectory, "temp_img.png");
            FileInputStream in = new FileInputStream(f_bitmap);
            sourceBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sourceBitmap = resizeImageToNewSize(sourceBitmap, targetWidth, targetHeight);

        if (sourceBitmap == null) {
            super.finish();
            return;
        }

        // The container takes the bitmap's exact pixel size, so the crop view spans the image and
        // nothing more.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        params.height = sourceBitmap.getHeight();
        params.width = sourceBitmap.getWidth();
        cropLayout.setLayoutParams(params);

        cropView = new FreeCropView(HandCropActivity.this, sourceBitmap, magnifierImage,magnifierLayout);
        cropLayout.addView(cropView);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reset asks first and lets the overlay's buttons decide; each of them returns the
                // Reset button to its unselected colour.
                resetLayout.setVisibility(View.VISIBLE);
                resetButton.setColorFilter(getResources().getColor(R.color.select_color));
                resetText.setTextColor(getResources().getColor(R.color.select_color));
            }
        });

        noResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetLayout.setVisibility(View.INVISIBLE);
                resetButton.setColorFilter(getResources().getColor(R.color.unselect_color));
                resetText.setTextColor(getResources().getColor(R.color.unselect_color));
            }
        });

        yesResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Reset();
                resetLayout.setVisibility(View.INVISIBLE);
                resetButton.setColorFilter(getResources().getColor(R.color.unselect_color));
                resetText.setTextColor(getResources().getColor(R.color.unselect_color));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeViewLayout.setVisibility(View.INVISIBLE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlighted here; CropAction or saveImage sets it back to the unselected colour
                // on every path.
                doneButton.setColorFilter(getResources().getColor(R.color.select_color));
                doneText.setTextColor(getResources().getColor(R.color.select_color));
                CropAction();
            }
        });

        drawOnImageButton = findViewById(R.id.draw_on_image);

        drawOnImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(HandCropActivity.this, "Draw on Image ", Toast.LENGTH_SHORT).show();
            }
        });
        // Saved once, after scaling and before any crop, so EditLayerView receives the same
        // screen-fitted original that the mask was cut from.
        originalImagePath = saveToInternalStorageOri(sourceBitmap);
    }

    /**
     * Recycles each bitmap this activity holds, empties the root layout, deletes the app cache and
     * requests finalization and garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }

        if (extraBitmap != null) {
            extraBitmap.recycle();
            extraBitmap = null;
        }

        RelativeLayout activityLayout = findViewById(R.id.activity_crop_view);
        activityLayout.removeAllViews();
        HandCropActivity.deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
    }

    /**
     * Fits the bitmap inside the target box without changing its aspect ratio by applying the
     * smaller of the two scale factors to both sides, so small images are enlarged as well as
     * large ones shrunk. Example: 2000 x 1000 into 960 x 1620 gives factors 0.48 and 1.62, so 0.48
     * is used and the result is 960 x 480. Any exception, including one from a null input, returns
     * the argument unchanged.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int width_target, int height_target) {
        float resize_factor = 1.0f;
        try {
            int width_original = bitmap.getWidth();
            int height_original = bitmap.getHeight();
            float width_target2 = width_target;
            float height_target2 = height_target;
            if (height_original != height_target || width_original != width_target) {
                // need to resize the bitmap
                float resize_factor_width = width_target2 / (float) width_original;
                float resize_factor_height = height_target2 / (float) height_original;
                if ( resize_factor_width < resize_factor_height) {
                    resize_factor = resize_factor_width;
                } else {
                    resize_factor = resize_factor_height;
                }
                height_target2 = resize_factor * (float) height_original;
                width_target2 = resize_factor * (float) width_original;
            }

            // Casting truncates, so a side can come out one pixel short of the exact product; when
            // the sizes already match, the bitmap still passes through createScaledBitmap at the
            // same size.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) width_target2,
                    (int) height_target2, true);
        } catch (Exception ignored) {
        }

        return bitmap;
    }

    /**
     * Waits another 500 ms and writes the result. It then opens EditLayerView with both directory
     * paths, unless the app has gone to the background, in which case only the dialog is closed.
     * Either way the Done colours and the preview are cleared and the dialog is dismissed; this
     * activity is not finished and stays open.
     */
    public void saveImage(final Bitmap bitmap)
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String imageDirectory = saveToInternalStorage(bitmap);

                if (isApplicationSentToBackground(HandCropActivity.this.getApplicationContext())) {
                    progressDialog.dismiss();
                }
                else{
                    Intent intent = new Intent(HandCropActivity.this, EditLayerView.class);
                    intent.putExtra("image_Uri_original", originalImagePath);
                    intent.putExtra("image_Uri", imageDirectory);
                    startActivity(intent);
                }
                doneButton.setColorFilter(getResources().getColor(R.color.unselect_color));
                doneText.setTextColor(getResources().getColor(R.color.unselect_color));
                ourImage.setImageBitmap(null);
                progressDialog.dismiss();
            }
        }, 500);
    }
}
