/*
 * Lets the user pick mode 0 or 1 with the pixlab and streak buttons, then take a photo or choose a
 * gallery image. onActivityResult decodes that image, scales it to fit the screen above a 50 dp
 * strip and places it in a CropImageView. The crop panel's buttons switch between free and square
 * cropping and rotate the image. Done writes the cropped bitmap as a PNG to a private directory
 * and starts the editor chosen by ConstantValues22.mode with that directory's path.
 * selectedImageUri carries the camera's output target from launch to result and survives
 * recreation through the instance-state Bundle. ConstantValues.mInterstitialAd_showing is set true
 * before the camera or gallery opens, and cleared 1.5 seconds after any result arrives.
 */
package com.dalladex.pixelimagemaker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dalladex.pixelimagemaker.Ads.AdmobConsent;
import com.dalladex.pixelimagemaker.Ads.PopulateUnifiedNativeAdView;
import com.dalladex.pixelimagemaker.openadclasses.ConstantValues;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChooseeOptionss22 extends AppCompatActivity {

    /**
     * Request code that routes the picker's answer into the gallery branch of onActivityResult.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Request code shared by both camera launchers; onActivityResult splits on sdkVersion, the
     * same test that picked the launcher.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;


    String picturePath;
    Animation heartPulseAnimation;
    RelativeLayout optionsLayout,cropLayout;
    NativeAd nativeAd;
    AdLoader adLoader;
    Button  closeOptionsButton,
            squareButton,doneButton,rotateButton;
    Button freeSizeButton;
    CropImageView cropImageView;
    /**
     * Decoded image after scaling to the screen; it is what the crop view shows, and onDestroy
     * recycles it.
     */
    Bitmap selectedBitmap;
    /**
     * Result of the latest done tap; each tap replaces it and onDestroy recycles the last one.
     */
    Bitmap croppedBitmap;
    /**
     * Where the camera was told to write the photo; set just before the camera starts, read when
     * its result returns, and kept across recreation by the instance-state methods.
     */
    private Uri selectedImageUri = null;
    ImageButton cameraButton,galleryButton,pixLabButton,streakButton;
    /**
     * Read once per instance; the camera launch and the result handler both compare it with
     * KITKAT, so they take matching paths.
     */
    int sdkVersion = Build.VERSION.SDK_INT;
    int rotationAngle = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declared outside the branches so the single close at the end covers whichever branch
        // opened a stream.
        InputStream imageStream = null;
            //Get the image Uri from gallery
        if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri!=null)
            {
                try {
                    // If opening fails, the exception is only printed and imageStream stays null;
                    // decodeStream then returns null, resizeImageToNewSize throws on it, the inner
                    // catch shows the toast and the size check below keeps the crop panel hidden.
                    try {
                        imageStream = getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    selectedBitmap = BitmapFactory.decodeStream(imageStream);
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int screen_width = dm.widthPixels;
                    // Height left for the image is the screen minus 50 dp; at density 3.0 and 2340
                    // px that is 2340 - 150 = 2190 px.
                    int screen_height = dm.heightPixels-(int)(50 * getResources().getDisplayMetrics().density);

                    try {
                        // Scales up or down so the whole image fits the screen-sized box with its
                        // aspect ratio kept.
                        selectedBitmap = resizeImageToNewSize(selectedBitmap,screen_width, screen_height);
                    } catch (Exception e) {
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    }
                    // A missing bitmap, or one 10 px or smaller on either side after scaling,
                    // leaves the crop panel hidden with no message.
                    if (selectedBitmap!=null && selectedBitmap.getWidth()>10 && selectedBitmap.getHeight()>10) {
                        cropLayout.setVisibility(View.VISIBLE);
                        // Sizing the view to the scaled bitmap makes the crop frame cover exactly
                        // the image.
                        cropImageView.getLayoutParams().width = selectedBitmap.getWidth();
                        cropImageView.getLayoutParams().height = selectedBitmap.getHeight();
                        System.out.println("###################" + selectedBitmap.getWidth() + " ### " + selectedBitmap.getHeight());
                        cropImageView.setImageBitmap(selectedBitmap);
                        // The 1:1 ratio is stored for the square button, which only turns fixed
                        // mode on; the next line starts cropping in free mode.
                        cropImageView.setAspectRatio(5, 5);
                        cropImageView.setFixedAspectRatio(false);
                    }
                }catch (Exception e)
                {
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            //Fetch the bitmap with kitkat library or less the same as gallery uri
            if (sdkVersion <= Build.VERSION_CODES.KITKAT)
            {
                // On API 19 and lower the camera writes to the file Uri made in Camera(); a camera
                // that answers with a Uri in the result Intent is read from that one.
                Uri uri = data != null && data.getData() != null ? data.getData() : selectedImageUri;
                if (uri!=null)
                {
                    try {
                        try {
                            // Same decode, scale and display steps as the gallery branch.
                            imageStream = getContentResolver().openInputStream(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        selectedBitmap = BitmapFactory.decodeStream(imageStream);
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int screen_width = dm.widthPixels;
                        int screen_height = dm.heightPixels-(int)(50 * getResources().getDisplayMetrics().density);
                        try {
                            selectedBitmap = resizeImageToNewSize(selectedBitmap,screen_width, screen_height);
                        } catch (Exception e) {
                            Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                        }
                        if (selectedBitmap!=null && selectedBitmap.getWidth()>10 && selectedBitmap.getHeight()>10) {
                            cropLayout.setVisibility(View.VISIBLE);
                            cropImageView.getLayoutParams().width = selectedBitmap.getWidth();
                            cropImageView.getLayoutParams().height = selectedBitmap.getHeight();
                            System.out.println("###################" + selectedBitmap.getWidth() + " ### " + selectedBitmap.getHeight());
                            cropImageView.setImageBitmap(selectedBitmap);
                            cropImageView.setAspectRatio(5, 5);
                            cropImageView.setFixedAspectRatio(false);
                        }
                    }catch (Exception e)
                    {
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            //Fetch the bitmap with kitkat library or more the selected photo path
            else
            {
                // On API 20 and later only the FileProvider Uri made in dispatchTakePictureIntent
                // is read and the result Intent is ignored; after recreation the Uri comes from
                // onRestoreInstanceState.
                Uri u = selectedImageUri;
                System.out.println("@@@@@@@@@@@@@@@@@ "+u);
                if (u!=null)
                {
                    try {
                        try {
                            imageStream = getContentResolver().openInputStream(u);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        selectedBitmap = BitmapFactory.decodeStream(imageStream);
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int screen_width = dm.widthPixels;
                        int screen_height = dm.heightPixels-(int)(50 * getResources().getDisplayMetrics().density);

                        try {
                            selectedBitmap = resizeImageToNewSize(selectedBitmap,screen_width, screen_height);
                        } catch (Exception e) {
                            Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                        }
                        if (selectedBitmap!=null && selectedBitmap.getWidth()>10 && selectedBitmap.getHeight()>10) {
                            cropLayout.setVisibility(View.VISIBLE);
                            cropImageView.getLayoutParams().width = selectedBitmap.getWidth();
                            cropImageView.getLayoutParams().height = selectedBitmap.getHeight();
                            System.out.println("###################" + selectedBitmap.getWidth() + " ### " + selectedBitmap.getHeight());
                            cropImageView.setImageBitmap(selectedBitmap);
                            cropImageView.setAspectRatio(5, 5);
                            cropImageView.setFixedAspectRatio(false);
                        }
                    }catch (Exception e)
                    {
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // Runs for every result, cancelled ones and other request codes included, clearing the
        // flag 1.5 seconds later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConstantValues.mInterstitialAd_showing=false;
            }
        },1500);
        // At most one branch opened a stream, so one close is enough.
        if (imageStream != null) {
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the pixlab and streak views by id: records mode 0 or 1, which the done handler reads
     * later to pick the editor, and shows the source options. Other ids do nothing.
     */
    public void openApps(View view) {
        switch (view.getId()) {
           case R.id.pixlab :
                ConstantValues22.mode=0;
                optionsLayout.setVisibility(View.VISIBLE);
                break;
           case R.id.streak :
               ConstantValues22.mode=1;
               optionsLayout.setVisibility(View.VISIBLE);
               break;
        }

    }

    public void openGallery(View view)
    {
        ConstantValues.mInterstitialAd_showing=true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()), "image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_GALLERY_REQUEST);
    }

    /**
     * Scales bm by one factor, the smaller of FIX_WIDTH/width and FIX_HEIGHT/height, so the result
     * fits the box with its aspect ratio kept and small images are enlarged. Example: 4000x3000
     * into 1080x2190 gives 0.27 and 0.73, so 0.27 and 1080x810; 500x400 gives 2.16 and 5.475, so
     * 1080x864. bm must not be null.
     */
    public Bitmap resizeImageToNewSize(Bitmap bm, final int FIX_WIDTH,final int FIX_HEIGHT) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleHeight,scaleWidth;
        if ((height == FIX_HEIGHT && width == FIX_WIDTH)) {
            scaleHeight = 1;
            scaleWidth = 1;
        }
        else {
            // Both end up equal to the smaller ratio.
            scaleWidth = FIX_WIDTH/(float)width;
            scaleHeight = FIX_HEIGHT/(float)height;
            if (scaleWidth<scaleHeight) scaleHeight = scaleWidth;
            else scaleWidth = scaleHeight;
        }
        // Sizes are truncated; a side that drops to 0, as 4000x3 scaled by 0.27 does, makes
        // createScaledBitmap throw IllegalArgumentException, which the callers catch with a toast.
        return Bitmap.createScaledBitmap(bm, (int)(width*scaleWidth), (int)(height*scaleHeight), true);
    }

    @Override
    public void onBackPressed() {
        // Back closes only the options panel; while the crop panel shows, back leaves the
        // activity.
        if (optionsLayout.getVisibility() == View.VISIBLE)
            optionsLayout.setVisibility(View.INVISIBLE);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choosee_optionss22);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Before consent preferences exist, an AdmobConsent is created instead and no ad is
        // requested in this call.
        if (AdmobConsent.sharedPreferences_consent!=null)
        {
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent",false) && isConnectingToInternet())
            {
                ConstantValues.mInterstitialAd_showing=true;
                AdmobNativeAdLoad();
            }
        }
        else
        {
            new AdmobConsent(ChooseeOptionss22.this);
        }
        cameraButton = findViewById(R.id.camerabutton);
        galleryButton = findViewById(R.id.gallerybutton);

        pixLabButton = findViewById(R.id.pixlab);
        streakButton = findViewById(R.id.streak);

        freeSizeButton = findViewById(R.id.free_size);
        squareButton = findViewById(R.id.square);
        rotateButton = findViewById(R.id.rotate);
        doneButton = findViewById(R.id.done);

        //animation
        heartPulseAnimation = AnimationUtils.loadAnimation(this,R.anim.heartpulseanimation);
        // Both buttons share one Animation instance.
        pixLabButton.startAnimation(heartPulseAnimation);
        streakButton.startAnimation(heartPulseAnimation);
        // Installs a VM policy with no checks enabled, replacing whatever policy was active for
        // the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        ((ShimmerLayout)findViewById(R.id.shimmer_text)).startShimmerAnimation();

        //option layout
        optionsLayout = findViewById(R.id.selectimageoptionlayout);
        closeOptionsButton = findViewById(R.id.close_options);
        closeOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsLayout.setVisibility(View.INVISIBLE);
            }
        });

        cropLayout = findViewById(R.id.Crop_Activity);
        // Hidden until onActivityResult has a usable bitmap.
        cropLayout.setVisibility(View.INVISIBLE);
        cropImageView = findViewById(R.id.CropImageView);

        // Free size starts highlighted to match the free crop mode set on each source choice.
        freeSizeButton.setTextColor(Color.parseColor("#26C6DA"));
        freeSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks free size as the active mode and unlocks the crop ratio.
                freeSizeButton.setBackgroundColor(Color.parseColor("#5a021d37"));
                squareButton.setTextColor(Color.WHITE);
                rotateButton.setTextColor(Color.WHITE);
                doneButton.setTextColor(Color.WHITE);
                freeSizeButton.setTextColor(Color.parseColor("#26C6DA"));
                cropImageView.setFixedAspectRatio(false);
                findViewById(R.id.square).setBackgroundColor(Color.parseColor("#00FFFFFF"));
                findViewById(R.id.free_size).setBackgroundColor(Color.parseColor("#5a021d37"));
            }
        });
        squareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeSizeButton.setTextColor(Color.WHITE);
                rotateButton.setTextColor(Color.WHITE);
                doneButton.setTextColor(Color.WHITE);
                squareButton.setTextColor(Color.parseColor("#26C6DA"));
                // Locks the crop frame to the 1:1 ratio set when the image source was chosen.
                cropImageView.setFixedAspectRatio(true);
                findViewById(R.id.free_size).setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateButton.setTextColor(Color.parseColor("#26C6DA"));

                // Flashes the text for 200 ms as tap feedback.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateButton.setTextColor(Color.WHITE);
                    }
                }, 200);

                int rotateAngleNew = rotationAngle+90;
                if (rotationAngle==360)
                    rotationAngle=0;
                cropImageView.rotateImage(rotateAngleNew);
                System.out.println("###################" + selectedBitmap.getWidth() + " ### &&&&&&&&& " + selectedBitmap.getHeight());
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             squareButton.setTextColor(Color.WHITE);
             rotateButton.setTextColor(Color.WHITE);
             freeSizeButton.setTextColor(Color.WHITE);
             doneButton.setTextColor(Color.parseColor("#26C6DA"));
             // The crop, save and launch run 250 ms later on the main thread, after the tap's
             // highlight.
             final Handler handler = new Handler();
             handler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                    doneButton.setTextColor(Color.WHITE);
                    freeSizeButton.setTextColor(Color.parseColor("#26C6DA"));
                    croppedBitmap = cropImageView.getCroppedImage();
                    // The returned path is the directory, not the file, or null when the write
                    // failed. The image inside is always named temp_img.png.
                    String path =  saveToInternalStorage(croppedBitmap);
                    if (path == null)
                    {
                        Toast.makeText(ChooseeOptionss22.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                    }
                    else if (ConstantValues22.mode==0)
                    {
                        // The editor opens only while this app's task is on top; otherwise the
                        // saved image is left unused.
                        if (!isApplicationSentToBackground(ChooseeOptionss22.this)) {
                            Intent editorIntent = new Intent(ChooseeOptionss22.this, PixLabFunctionalities22.class);
                            // REORDER_TO_FRONT brings an existing instance of the editor forward
                            // instead of stacking a new one.
                            editorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            editorIntent.putExtra("image_Uri", path);
                            startActivity(editorIntent);
                        }
                    }
                    else if (ConstantValues22.mode==1)
                    {
                        if (!isApplicationSentToBackground(ChooseeOptionss22.this)) {
                            Intent editorIntent = new Intent(ChooseeOptionss22.this, HandCropActivity.class);
                            editorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            editorIntent.putExtra("image_Uri", path);
                            startActivity(editorIntent);
                        }
                    }
                    // The crop panel closes in every case, including a failed save or a skipped
                    // launch.
                    cropLayout.setVisibility(View.INVISIBLE);
                 }
             },250);


            }
        });

        //open camera
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantValues.mInterstitialAd_showing=true;
                cropImageView.setAspectRatio(5, 5);
                cropImageView.setFixedAspectRatio(false);
                optionsLayout.setVisibility(View.INVISIBLE);
                ConstantValues.mInterstitialAd_showing=true;
                // API 19 and lower get a file Uri; later versions get a FileProvider content Uri
                // that the camera app can open.
                if (sdkVersion <= Build.VERSION_CODES.KITKAT)
                {
                    Camera();
                }
                else
                {
                    dispatchTakePictureIntent();
                }
            }

            public void Camera()
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE );
                // Without an output target the camera returns only a thumbnail, or no Intent.
                try {
                    selectedImageUri = Uri.fromFile(createImageFile());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                } catch (IOException ex) {
                    // Clears any Uri from an earlier shot so the result is not read from a stale
                    // file.
                    selectedImageUri = null;
                }
                startActivityForResult(intent,REQUEST_IMAGE_CAPTURE);
            }

            private void dispatchTakePictureIntent() {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        System.out.println("#### photoFile " + photoFile);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The authority must match a FileProvider whose paths cover this
                        // directory, or getUriForFile throws IllegalArgumentException.
                        Uri photoURI = FileProvider.getUriForFile(ChooseeOptionss22.this,"com.dalladex.pixelimagemaker.fileprovider",photoFile);
                        selectedImageUri = photoURI;
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }

            private File createImageFile() throws IOException {
                // Create an image file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                // App-specific external Pictures directory; if it is unavailable and null comes
                // back, createTempFile falls back to the system temp directory.
                File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File image = File.createTempFile(imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        storageDir      /* directory */
                );
                picturePath = image.getAbsolutePath();

                return image;
            }
        });

        //open gallery
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantValues.mInterstitialAd_showing=true;
                optionsLayout.setVisibility(View.INVISIBLE);
                cropImageView.setAspectRatio(5, 5);
                cropImageView.setFixedAspectRatio(false);
                openGallery(v);
            }
        });

    }

    /**
     * Builds the AdLoader and starts the request on a one-thread executor; the loaded callback
     * swaps in the new ad and shows it in the fl_adplaceholder frame on the UI thread. onCreate
     * calls it only when consent is stored and a network is connected.
     */
    public void AdmobNativeAdLoad() {


        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                adLoader = new AdLoader.Builder(ChooseeOptionss22.this, getResources().getString(R.string.native_second_id))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd ad) {
                                // An ad delivered while the loader still reports loading is
                                // dropped; otherwise the previous ad is destroyed before being
                                // replaced.
                                if (adLoader.isLoading()) ;
                                else {
                                    if (nativeAd != null) nativeAd.destroy();
                                    nativeAd = ad;
                                    // The placeholder is touched only on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            executor.shutdown();
                                            FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                                            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                                             if (nativeAd != null)
                                             {
                                                if (frameLayout!=null) {
                                                    new PopulateUnifiedNativeAdView(ad, adView);
                                                    // Clearing first keeps a single ad view in the
                                                    // placeholder.
                                                    frameLayout.removeAllViews();
                                                    frameLayout.addView(adView);
                                                }
                                             }
                                        }
                                    });

                                }
                            }
                        })

                        .withAdListener(new AdListener() {
                            // Failures are ignored; the placeholder keeps its current content.
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        });
        // The thread ends once the loader is built, whether or not an ad arrives.
        executor.shutdown();
    }

    /**
     * Returns true only when the top activity of the most recent task belongs to another package.
     * An empty task list or any exception gives false, so callers go ahead.
     */
    public boolean isApplicationSentToBackground(final Context context)
    {
        try
        {
            List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if (!tasks.isEmpty())
            {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName()))
                    return true;
            }
        }catch (Exception e){}
        return false;
    }

    /**
     * True as soon as any reported network is CONNECTED; a missing manager or network list gives
     * false.
     */
    public Boolean isConnectingToInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sets the flag on every return to the foreground; consent setup is retried only when
        // online and the preferences are still missing. No ad is requested here.
        ConstantValues.mInterstitialAd_showing=true;
        if (isConnectingToInternet()) {
                if (AdmobConsent.sharedPreferences_consent==null)
                {
                    new AdmobConsent(this);
                }
            }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target so the API 20+ result branch can still read the photo when
        // the activity was recreated while the camera was in front.
        selectedImageUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would find the camera Uri null and drop the photo.
        outState.putParcelable("picUri",selectedImageUri);
    }

    @Override
    protected void onDestroy() {

        // Frees the pixel memory of both bitmaps; nothing may use them after this.
        if (selectedBitmap!=null)
            selectedBitmap.recycle();

        if (croppedBitmap!=null)
            croppedBitmap.recycle();

        // Releases the native ad held by this activity.
        if (nativeAd != null)
            nativeAd.destroy();

        super.onDestroy();
    }

    /**
     * Keeps exactly one image in the private Pix Lab directory. Earlier files are deleted, then
     * the bitmap is written as lossless PNG to temp_img.png. Returns null when the write fails.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // Clear the previous contents of the private "Pix Lab" directory
        File d = cw.getDir("Pix Lab", Context.MODE_PRIVATE);
        System.out.println("#### dir "+d);
        if (d.isDirectory())
        {
            String[] children = d.list();
            System.out.println("#### children "+children);
            for (int i = 0; i < children.length; i++)
            {
                new File(d, children[i]).delete();
            }
        }

        // getDir returns the same directory as above, creating it if needed.
        File directory = cw.getDir("Pix Lab", Context.MODE_PRIVATE);
        File mypath = new File(directory,"temp_img.png");

        FileOutputStream fos = null;
        try {
            // Opening truncates any temp_img.png that survived the clearing.
            fos = new FileOutputStream(mypath);
            // A false return from compress also yields null, so the caller shows its failure
            // toast.
            if (!bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)) return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Runs on every exit, the early returns included.
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

}
