/*
 * Runs a full-screen photo editor. onCreate reads temp_img.png from the directory named by the
 * "image_Uri" extra, fits it to the display, and shows it under an effect overlay image and a
 * layer of sticker views. The button handlers tint the photo with a colour filter, blend a
 * gradient into a copy of it, swap or tint the overlay, and add stickers to touch_layout. Touches
 * on the photo go through four gesture detectors that update shared scale, rotation and focus
 * fields, and onTouch rebuilds the image matrix from those fields. Saving captures touch_layout,
 * writes it as temp_img.png in a private app directory, and opens ShareImage with that directory
 * unless the app has gone to the background. Banner and native ads load only when stored consent
 * is true and a network is connected.
 */
package com.dalladex.pixelimagemaker;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalladex.pixelimagemaker.Ads.AdmobConsent;
import com.dalladex.pixelimagemaker.Ads.PopulateUnifiedNativeAdViewIcon;
import com.dalladex.pixelimagemaker.Utils.MoveGestureDetector;
import com.dalladex.pixelimagemaker.Utils.RotateGestureDetector;
import com.dalladex.pixelimagemaker.Utils.ShoveGestureDetector;
import com.dalladex.pixelimagemaker.openadclasses.ConstantValues;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements onSomeEventListener so that sticker choices arrive through someEvent. It also
 * implements View.OnTouchListener, so the activity itself handles touches on the gallery image
 * once RotatePanZoomHair registers it.
 */
public class PixLabFunctionalities22 extends AppCompatActivity implements onSomeEventListener, View.OnTouchListener {

    /**
     * Request codes let a permission result be matched to the request that made it. The two check
     * methods below receive their code as an argument.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Parent of every sticker view that stickerImage and addStickerView add, and the view that
     * getScreenShot captures, so its children end up in the saved image. Because it is static, it
     * refers to the layout of the most recently created instance.
     */
    public static RelativeLayout touch_layout;
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
    /**
     * Set to true when a sticker added through the grid is deleted. No shown code sets it back to
     * false.
     */
    static boolean stickerDeleted;
    public static boolean isStickerTouched;
    DisplayMetrics displayMetrics;
    /**
     * Assigned three times in onCreate. The final values are the width and height of the resized
     * effect overlay bitmap, not the display size. grad_0, color_0 and MoveListener all use those
     * final values.
     */
    int screenWidth;
    int screenHeight;
    float density;
    RelativeLayout exitLayout;
    Button yesButton, noButton;
    HorizontalScrollView effectLayout;
    HorizontalScrollView frameLayout;
    HorizontalScrollView gradientLayout;
    /**
     * Working bitmaps for the gradient blend. applyGradient decodes gradientBitmap, copies it to
     * gradientCopy and scales that to scaledGradientBitmap. It then draws the result over
     * imageCopy, a mutable copy of baseBitmap, which is the same object as currentBitmap.
     * onDestroy recycles each one that is non-null.
     */
    Bitmap scaledGradientBitmap;
    Bitmap imageCopy;
    Bitmap gradientBitmap;
    Bitmap gradientCopy;
    Bitmap baseBitmap;
    Bitmap effectBitmap;
    ImageButton backButton;
    Matrix imageMatrix;
    ImageButton saveButton;
    /**
     * Last colour picked in the colour dialog, starting at 0. The dialog opens on this value the
     * next time it is shown.
     */
    private int currentColor;
    /**
     * The loaded photo, fitted to the view. applyGradient blends only into copies of it, so
     * gradients leave it unchanged. color_0 and grad_0 refit it and show it again.
     */
    Bitmap currentBitmap;
    ProgressDialog progressDialog;
    ImageButton color1Button;
    ImageButton color2Button;
    ImageButton color3Button;
    ImageButton color4Button;
    ImageButton color5Button;
    ImageButton color6Button;
    ImageButton color7Button;
    ImageButton color8Button;
    ImageButton color9Button;
    ImageButton color10Button;
    ImageButton color11Button;
    ImageButton color12Button;
    ImageButton color13Button;
    ImageButton color14Button;
    ImageButton color15Button;
    ImageButton color16Button;
    ImageButton color17Button;
    ImageButton color18Button;
    ImageButton color20Button;
    ImageButton color19Button;
    /**
     * The sticker currently in edit mode. setCurrentEdit and the onEdit callbacks switch the
     * previous one off before replacing it. Several buttons switch it off so that no sticker stays
     * in edit.
     */
    StickerView1 selectedSticker;

    RecyclerView stickersRecyclerView;
    FramesAdapter framesAdapter;
    ArrayList stickerItems;
    /**
     * Holds the stickers that stickerImage adds, in the order that onTop maintains. someEvent
     * checks its size to cap how many such stickers can be added.
     */
    ArrayList stickerViews;
    RelativeLayout stickerLayout;
    ImageView topImageView;
    ImageView galleryImageView;
    ImageButton selectedEffectButton;
    ImageButton selectedColorButton;
    ImageButton selectedGradientButton;
    ImageButton sticker1Button;
    ImageButton adDisplayButton;
    RelativeLayout admobNativeAdContainer;
    ImageButton closeAdButton;
    boolean nativeAdLoaded;
    /**
     * The 1-based number of the sticker last chosen from the grid, stored by addStickerView.
     */
    int pendingStickerIndex;
    NativeAd nativeAd;
    AdLoader adLoader;
    TextView adjustText;
    TextView effectText;
    TextView colorText;
    TextView gradientText;
    TextView stickerText;
    ImageButton gradientButton;
    ImageButton glareButton;
    ImageButton effectButton;
    ImageButton colorButton;
    ImageButton stickerButton;
    /**
     * Holds the stickers that addStickerView adds from the grid. onTop moves an entry to the end
     * of this list.
     */
    private ArrayList<View> mViews;
    private Matrix mMatrix = new Matrix();
    /**
     * Current zoom of the gallery image. ScaleListener keeps it between 0.2 and 10.
     */
    private float mScaleFactor = 1.f;
    private float minScaleFactor = 0.1f;
    /**
     * Rotation in degrees, accumulated across gestures. It is not wrapped into 0 to 360.
     */
    private float mRotationDegrees = 0.f;
    /**
     * The point where onTouch places the centre of the scaled image. RotatePanZoomHair starts it
     * at the image centre, MoveListener shifts it, and MoveListener clamps it to the overlay
     * bounds.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private int mAlpha = 255;
    private int mImageWidth, mImageHeight;
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ShoveGestureDetector mShoveDetector;
    float scaledHalfWidth, scaledHalfHeight;
    /**
     * Paint alpha of the overlay layer in DoingMaskOverlay. A value of 200 out of 255 draws the
     * mask at about 78 percent strength.
     */
    int overlayAlpha = 200;
    HashMap stickerCache = new HashMap();
    int pendingCount = 0;
    /**
     * The activity itself. addStickerView uses it to look up sticker drawables by name.
     */
    final Context activityContext = this;
    /**
     * Set to true when a save starts. Set back to false when the colour dialog is opened from the
     * menu.
     */
    boolean saveInProgress = false;
    /**
     * Set only by DoingMaskOverlay. color_0 and grad_0 show it instead when currentBitmap is null.
     */
    Bitmap originalBitmap = null;
    /**
     * Result of the last FinalSaveBitmap call, which resets it to null at the start.
     */
    Uri savedImageUri;

    Handler handler = new Handler();
    private AdView adView;

    /* *********************************************************************************************
     *                                 V. Lifecycles                                              *
     ***********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pix_lab_functionalities);

        /* -----------------------------* Banner and Native Ad Loading *------------------------------ */

        if (AdmobConsent.sharedPreferences_consent != null) {
            // Ads are requested only when the consent preferences exist, hold consent as true, and
            // a network is connected. When all three hold, the banner is requested and a native ad
            // load starts.
            if ((AdmobConsent.sharedPreferences_consent.getBoolean
                    ("consent", false))) {
                if (isConnectingToInternet()) {
                    ConstantValues.mInterstitialAd_showing = false;
                    adView = findViewById(R.id.bannerAd);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    AdmobNativeAdLoad();
                }
            }
        } else {
            // With no stored preferences, constructing AdmobConsent is the only ad step, so
            // neither the banner nor the native ad is requested on this launch.
            new AdmobConsent(this);
        }

        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.save);
        stickerLayout = findViewById(R.id.scrollViewImages);
        stickersRecyclerView = findViewById(R.id.recyclerview_stickers);

        // Both sticker lists start empty. The size of stickerViews is what someEvent compares
        // against its limit.
        stickerItems = new ArrayList();
        stickerViews = new ArrayList();

        // The sticker grid has three columns. FramesAdapter sizes each cell to a third of the
        // screen width to match.
        framesAdapter = new FramesAdapter(PixLabFunctionalities22.this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this.getApplicationContext(), 3);
        stickersRecyclerView.setLayoutManager(mLayoutManager);
        stickersRecyclerView.setAdapter(framesAdapter);

        adjustText = findViewById(R.id.adjust_text);
        effectText = findViewById(R.id.effect_text);
        colorText = findViewById(R.id.color_text);
        gradientText = findViewById(R.id.gradient_text);
        stickerText = findViewById(R.id.sticker_text);

        glareButton = findViewById(R.id.glareButton);
        effectButton = findViewById(R.id.effectButton);
        colorButton = findViewById(R.id.colorButton);
        gradientButton = findViewById(R.id.gradientButton);
        stickerButton = findViewById(R.id.stickerButton);
        topImageView = findViewById(R.id.top_image);

        effectLayout = findViewById(R.id.effect_layout);
        effectLayout.setVisibility(View.INVISIBLE);
        galleryImageView = findViewById(R.id.gallery_image);
        // effectMenu must run after setContentView because it looks up the twenty colour buttons.
        // It tints each button as a preview of its filter.
        effectMenu();
        frameLayout = findViewById(R.id.frame_layout);
        gradientLayout = findViewById(R.id.gradient_layout);
        touch_layout = findViewById(R.id.touch_layout);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        effectLayout.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);
        gradientLayout.setVisibility(View.INVISIBLE);
        mViews = new ArrayList<View>();

        effectButton.setColorFilter(getResources().getColor(R.color.select_color));
        effectText.setTextColor(getResources().getColor(R.color.select_color));

        // effect_12 is marked as the starting choice because effect_12 is the overlay decoded
        // below. Colour and gradient start with their "none" buttons, color_0 and grad_0, as the
        // current selection.
        selectedEffectButton = findViewById(R.id.effect_12);
        selectedEffectButton.setBackgroundResource(R.drawable.grid_view_item_selected);
        selectedColorButton = findViewById(R.id.color_0);
        selectedGradientButton = findViewById(R.id.grad_0);
        sticker1Button = findViewById(R.id.sticker_1);

        // Installs a VM policy built with no detections enabled, replacing whatever VM policy was
        // active before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        density = getResources().getDisplayMetrics().density;
        // First sizing pass: the full display width, and the height less 30 dp. For example, 1080
        // × 2220 px at density 3 gives 1080 × 2130. All three views are resized again below to the
        // scaled overlay size.
        galleryImageView.getLayoutParams().width = this.screenWidth;
        galleryImageView.getLayoutParams().height = (int) (this.screenHeight - density * 30);
        topImageView.getLayoutParams().width = this.screenWidth;
        topImageView.getLayoutParams().height = (int) (this.screenHeight - density * 30);
        touch_layout.getLayoutParams().width = this.screenWidth;
        touch_layout.getLayoutParams().height = (this.screenHeight);
        Display display = this.getWindowManager().getDefaultDisplay();
        // This focus is temporary. RotatePanZoomHair replaces it with the centre of the fitted
        // photo.
        mFocusX = (display.getWidth() / 2f);
        mFocusY = (display.getHeight() / 2f);

        // screenWidth and screenHeight are read from the display again here. They are overwritten
        // once more after the overlay is scaled.
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        Intent intent = getIntent();
        // The extra holds a directory path, not a URI. The file inside it is read under the fixed
        // name temp_img.png, the same name saveToInternalStorage writes.
        String imageDirectory = intent.getStringExtra("image_Uri");

        // If the file is missing, only the stack trace is printed.
        try {
            File f = new File(imageDirectory, "temp_img.png");
            FileInputStream in = new FileInputStream(f);
            currentBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Fits the photo inside the display width by the height less 30 dp, keeping its aspect
        // ratio. For example, a 2000 × 3000 photo in a 1080 × 2130 box gives factors 0.54 and
        // 0.71; the smaller one wins, producing 1080 × 1620. The decode above must have produced a
        // bitmap, because resizeImageToNewSize reads its width.
        currentBitmap = resizeImageToNewSize(currentBitmap, screenWidth, (int) (screenHeight - displayMetrics.density * 30));
        // Runs with the fitted size so the starting matrix is centred on this image. It must run
        // before any touch reaches onTouch, because it creates the detectors that onTouch feeds.
        RotatePanZoomHair(currentBitmap.getWidth(), currentBitmap.getHeight());

        galleryImageView.setImageBitmap(currentBitmap);

        // The effect_12 overlay is fitted into the same box as the photo. Its resulting size then
        // becomes screenWidth and screenHeight, and the size of both image views and of
        // touch_layout, so all layers share one frame.
        effectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.effect_12);
        effectBitmap = resizeImageToNewSize(effectBitmap, screenWidth, (int) (screenHeight - displayMetrics.density * 30));
        // From here on screenWidth and screenHeight hold the overlay size, which can be smaller
        // than the display on one axis.
        screenWidth = effectBitmap.getWidth();
        screenHeight = effectBitmap.getHeight();
        topImageView.getLayoutParams().width = effectBitmap.getWidth();
        topImageView.getLayoutParams().height = effectBitmap.getHeight();
        topImageView.setImageBitmap(effectBitmap);
        galleryImageView.getLayoutParams().width = effectBitmap.getWidth();
        galleryImageView.getLayoutParams().height = effectBitmap.getHeight();
        touch_layout.getLayoutParams().width = effectBitmap.getWidth();
        touch_layout.getLayoutParams().height = (effectBitmap.getHeight());

        imageMatrix = new Matrix();
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);

        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing the prompt restores the white tint that the back button had before
                // the prompt was shown.
                exitLayout.setVisibility(View.INVISIBLE);
                backButton.setColorFilter(getResources().getColor(R.color.white));
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                // Calling finish() and then the superclass onBackPressed skips the overridden
                // onBackPressed, which would only reopen this prompt.
                finish();
                PixLabFunctionalities22.super.onBackPressed();
                backButton.setColorFilter(getResources().getColor(R.color.white));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backButton.setColorFilter(getResources().getColor(R.color.select_color));
                exitLayout.setVisibility(View.VISIBLE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ends sticker editing before the capture, so the image is taken with no sticker
                // in edit mode.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }

                saveButton.setColorFilter(getResources().getColor(R.color.select_color));
                // The progress dialog stays up through the delay below. It is dismissed after the
                // file is written.
                progressDialog = ProgressDialog.show(PixLabFunctionalities22.this, "Please Wait", "Image is processing");

                Handler handler = new Handler();
                // The delayed runnable runs on the main thread after this click has returned, so
                // pending redraws, such as the sticker leaving edit mode, happen before the
                // capture.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        saveInProgress = true;
                        // The returned path is the private directory, not the file. The share
                        // screen receives it under "imageToShare-uri", and the file inside is
                        // temp_img.png.
                        String filePath = saveToInternalStorage(getScreenShot());
                        // If the app has gone to the background, the share screen is not started.
                        // The image is still written and the dialog still dismissed.
                        if (!isApplicationSentToBackground(PixLabFunctionalities22.this)) {
                            Intent intent = new Intent(PixLabFunctionalities22.this, ShareImage.class);
                            intent.putExtra("imageToShare-uri", filePath);
                            startActivity(intent);
                            progressDialog.dismiss();
                            saveButton.setColorFilter(getResources().getColor(R.color.white));
                        }
                        progressDialog.dismiss();
                        saveButton.setColorFilter(getResources().getColor(R.color.white));
                    }
                }, 1500);
            }
        });

        topImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the overlay ends sticker editing and greys the sticker button.
                // Returning false leaves the event unconsumed by this listener.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                stickerButton.setColorFilter(getResources().getColor(R.color.unselect_color));
                stickerText.setTextColor(getResources().getColor(R.color.unselect_color));
                return false;
            }
        });

        adDisplayButton = findViewById(R.id.addisplaybutton3);
        admobNativeAdContainer = findViewById(R.id.admobNativeAdsShow);
        // The native ad container starts hidden. It appears only through adDisplayButton, and only
        // after an ad has loaded.
        admobNativeAdContainer.setVisibility(View.INVISIBLE);
        closeAdButton = findViewById(R.id.close);

        adDisplayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // With no connection, only a toast is shown. When connected but no ad has loaded,
                // the container is forced hidden. When an ad has loaded, each tap toggles the
                // container between visible and hidden.
                if (isConnectingToInternet()) {

                    if (nativeAdLoaded) {
                        if (admobNativeAdContainer.getVisibility() == View.INVISIBLE) {
                            admobNativeAdContainer.setVisibility(View.VISIBLE);
                        } else {
                            admobNativeAdContainer.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        admobNativeAdContainer.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Toast.makeText(PixLabFunctionalities22.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        closeAdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                admobNativeAdContainer.setVisibility(View.INVISIBLE);
            }
        });

        // The shake animation starts on the ad button as the screen opens.
        Animation startAnimation = AnimationUtils.loadAnimation(PixLabFunctionalities22.this, R.anim.shake_animation);
        adDisplayButton.startAnimation(startAnimation);
    }

    public void AdmobNativeAdLoad() {

        // Builds a loader for the ad unit named in the native_share_id string. Results arrive
        // later in the callbacks below. The nativeAdLoaded flag they set is what adDisplayButton
        // checks.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_share_id));
        adLoader = builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {

                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        nativeAdLoaded = true;
                        // While the loader still reports loading, the ad is only flagged and not
                        // kept. Otherwise any ad held earlier is destroyed before the new one
                        // replaces it, so at most one NativeAd is held.
                        if (adLoader.isLoading()) {
                            nativeAdLoaded = true;
                        } else {
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = unifiedNativeAd;
                            FrameLayout frameLayout =
                                    findViewById(R.id.fl_adplaceholder);

                                /*-----------------  Unified Ad Visible starts ---------------------*/

                            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                            if (nativeAd != null) {
                                // PopulateUnifiedNativeAdViewIcon receives the ad, the inflated
                                // view and adDisplayButton. The filled view then replaces whatever
                                // fl_adplaceholder held.
                                new PopulateUnifiedNativeAdViewIcon(unifiedNativeAd, adView, adDisplayButton);
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }
                        }
                    }
                }).withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // After a failed load nativeAdLoaded is false, so adDisplayButton keeps the
                // container hidden.
                nativeAdLoaded = false;
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .build()).build();

        // The request starts here, and both callbacks above run later.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void someEvent(int s) {
        // Hides the sticker panel, then adds the sticker whose drawable id is s. The size check
        // passes for 0 to 9, so the add that takes stickerViews from 9 to 10 is the last one
        // allowed; after that the toast is shown instead.
        stickerLayout.setVisibility(View.INVISIBLE);
        unselectColors();
        if (stickerViews.size() <= 9) {
            stickerImage(s);
        } else {
            Toast.makeText(this, "Please remove some stickers to add new stickers", Toast.LENGTH_SHORT).show();
        }
        // A second memory release is posted 1.5 seconds later, after the requests stickerImage
        // makes itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                freeMemory();
            }
        }, 1500);
    }

    /***********************************************************************************************
     *                                 VI. Color Change                                           *
     ***********************************************************************************************/

    public void changeColor(View view) {

        // mColor is set only by the cases that use it. Each colour case sets a PorterDuff colour
        // filter on galleryImageView without changing any bitmap. The new filter replaces the
        // earlier one and tints whatever the view shows, including a gradient blend.
        int mColor = 0;

        switch (view.getId()) {
            case R.id.color_1:
                // Every colour case follows the same steps: set the filter, clear the previous
                // colour highlight, highlight this button, and clear the gradient highlight. A
                // colour and a gradient button are therefore not shown as chosen at the same time.
                mColor = Color.parseColor("#E65100");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_1);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_2:
                mColor = Color.parseColor("#FFB74D");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_2);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_3:
                mColor = Color.parseColor("#1A237E");
                // ADD sums the colour with each pixel channel, capped at full intensity, so it
                // brightens the photo rather than replacing its colours.
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.ADD);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_3);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_4:
                mColor = Color.parseColor("#4A148C");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_4);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_5:
                mColor = Color.parseColor("#9CCC65");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_5);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_6:
                mColor = Color.parseColor("#4A148C");
                // LIGHTEN keeps the lighter of the colour and the pixel in each channel, so
                // channels already brighter than the colour stay as they are.
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.LIGHTEN);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_6);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_7:
                mColor = Color.parseColor("#29B6F6");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_7);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_8:
                mColor = Color.parseColor("#880E4F");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.ADD);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_8);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_9:
                mColor = Color.parseColor("#f44336");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_9);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_10:
                mColor = Color.parseColor("#880E4F");
                // SCREEN inverts both inputs, multiplies them and inverts the result, so it can
                // only lighten the photo.
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.SCREEN);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_10);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_11:
                mColor = Color.parseColor("#880E4F");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_11);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_12:
                mColor = Color.parseColor("#1B5E20");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.ADD);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_12);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_13:
                mColor = Color.parseColor("#1B5E20");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.LIGHTEN);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_13);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_14:
                mColor = Color.parseColor("#1B5E20");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.SCREEN);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_14);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_15:
                mColor = Color.parseColor("#1B5E20");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_15);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_16:
                mColor = Color.parseColor("#F50057");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.ADD);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_16);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_17:
                mColor = Color.parseColor("#F50057");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.LIGHTEN);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_17);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_18:
                mColor = Color.parseColor("#3F51B5");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_18);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_19:
                mColor = Color.parseColor("#F50057");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_19);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_20:
                mColor = Color.parseColor("#64DD17");
                galleryImageView.setColorFilter(mColor, PorterDuff.Mode.OVERLAY);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_20);
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            case R.id.color_0:
                // setColorFilter(0) removes the tint. The photo is then refitted to screenWidth ×
                // screenHeight, which is the overlay size, and shown again. Any gradient blend the
                // view was showing is replaced as well.
                galleryImageView.setColorFilter(0);
                selectedColorButton.setBackgroundResource(0);
                selectedColorButton = findViewById(R.id.color_0);
                // Falls back to originalBitmap, which only DoingMaskOverlay sets, when
                // currentBitmap is null.
                if (currentBitmap == null) {
                    originalBitmap = resizeImageToNewSize(originalBitmap, screenWidth, screenHeight);
                    galleryImageView.setImageBitmap(originalBitmap);
                } else {
                    currentBitmap = resizeImageToNewSize(currentBitmap, screenWidth, screenHeight);
                    galleryImageView.setImageBitmap(currentBitmap);
                }

                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;

            default:
                // An unknown view id changes no filter. It only re-highlights the current colour
                // button and clears the gradient highlight.
                selectedColorButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                selectedGradientButton.setBackgroundResource(0);
                break;
        }
    }

    /***********************************************************************************************
     *                                 VII. Color Overlay                                           *
     ***********************************************************************************************/

    public void blendImage(Bitmap overlayBitmap, Bitmap originalBitmap, String mode) {

        // The canvas draws into originalBitmap itself, so the bitmap passed in must be mutable.
        // applyGradient meets this by passing ARGB_8888 copies made with the mutable flag.
        originalBitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(originalBitmap);
        Paint paint = new Paint();
        // filter starts as LIGHTEN but reaches the paint only inside a case. A mode string that
        // matches no case therefore draws the overlay with the default source-over paint.
        PorterDuffXfermode filter = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
        switch (mode) {
            case "darken":
                filter = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
                paint.setXfermode(filter);
                break;
            case "multiply":
                filter = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
                paint.setXfermode(filter);
                break;
            case "lighten":
                filter = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
                paint.setXfermode(filter);
                break;
            case "screen":
                filter = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
                paint.setXfermode(filter);
                break;
            case "overlay":
                filter = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
                paint.setXfermode(filter);
                break;
            case "add":
                filter = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                paint.setXfermode(filter);
                break;
        }

        // The overlay is drawn at the origin, so any part that extends past the target's bounds is
        // clipped.
        canvas.drawBitmap(overlayBitmap, 0f, 0f, paint);
        // The blended copy replaces the view's image. The bitmap the caller copied from is not
        // touched.
        galleryImageView.setImageBitmap(originalBitmap);
    }

    /***********************************************************************************************
     *                                 VIII. Gradient Blending                                      *
     ***********************************************************************************************/

    public void applyGradient(View view) {

        // Clears the gradient temporaries and removes any colour filter, so a gradient is shown
        // without a tint.
        gradientBitmap = null;
        scaledGradientBitmap = null;
        galleryImageView.clearColorFilter();
        switch (view.getId()) {
            case R.id.grad_1:
                // grad_1 first shows the raw gradient fitted to the overlay size; the blend below
                // then replaces it. The other gradient cases go straight to blending.
                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_1);

                gradientBitmap = resizeImageToNewSize(gradientBitmap, screenWidth, screenHeight);
                galleryImageView.setImageBitmap(gradientBitmap);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                // baseBitmap is the same object as currentBitmap, and only imageCopy is written.
                // Each gradient therefore starts from the unblended photo, and gradients never
                // stack.
                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // The gradient is fitted to twice the photo size and drawn from the top-left. For
                // example, a 1080 × 1620 photo and a 500 × 1000 gradient give factors 4.32 and
                // 3.24. The smaller factor yields a 1620 × 3240 gradient, and only its top-left
                // 1080 × 1620 covers the photo.
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                // DARKEN keeps the darker of gradient and photo in each channel. grad_1 and grad_4
                // through grad_15 use it, while grad_2 and grad_3 use multiply.
                blendImage(scaledGradientBitmap, imageCopy, "darken");

                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_1);
                break;

            case R.id.grad_2:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_2);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                // MULTIPLY multiplies gradient and photo channels. White gradient areas leave the
                // photo unchanged, and darker areas darken it in proportion.
                blendImage(scaledGradientBitmap, imageCopy, "multiply");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_2);
                break;

            case R.id.grad_3:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_3);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "multiply");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_3);

                break;

            case R.id.grad_4:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_4);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_4);
                break;

            case R.id.grad_5:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_5);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_5);
                break;

            case R.id.grad_6:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_6);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_6);
                break;

            case R.id.grad_7:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_7);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_7);
                break;

            case R.id.grad_8:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_8);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_8);
                break;

            case R.id.grad_9:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_9);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_9);
                break;
            case R.id.grad_10:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_10);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_10);
                break;

            case R.id.grad_11:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_11);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_11);
                break;

            case R.id.grad_12:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_12);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_12);
                break;

            case R.id.grad_13:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_13);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_13);
                break;

            case R.id.grad_14:
                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_14);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_14);
                break;

            case R.id.grad_15:

                gradientBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.gradient_15);
                gradientCopy = gradientBitmap.copy(Bitmap.Config.ARGB_8888, true);

                baseBitmap = currentBitmap;
                imageCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                scaledGradientBitmap = resizeImageToNewSize(gradientCopy, baseBitmap.getWidth() * 2, baseBitmap.getHeight() * 2);

                blendImage(scaledGradientBitmap, imageCopy, "darken");
                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_15);
                break;

            case R.id.grad_0:

                // Like color_0, this refits the photo to the overlay size and shows it again,
                // which removes the blend. The colour filter was already cleared before the
                // switch.
                if (currentBitmap == null) {
                    originalBitmap = resizeImageToNewSize(originalBitmap, screenWidth, screenHeight);
                    galleryImageView.setImageBitmap(originalBitmap);
                } else {
                    currentBitmap = resizeImageToNewSize(currentBitmap, screenWidth, screenHeight);
                    galleryImageView.setImageBitmap(currentBitmap);
                }

                selectedGradientButton.setBackgroundResource(0);
                selectedGradientButton = findViewById(R.id.grad_0);
                break;
        }
        // Runs after every case, including an unknown id. The most recently chosen gradient button
        // stays highlighted and the colour highlight is cleared.
        selectedGradientButton.setBackgroundResource(R.drawable.grid_view_item_selected);
        selectedColorButton.setBackgroundResource(0);
    }

    /***********************************************************************************************
     *                                 IX. Pixel Change                                            *
     ***********************************************************************************************/

    public void pixelChanger(View view) {

        // Each case swaps the overlay drawable in topImageView and moves the highlight to the
        // pressed button; the photo underneath is untouched. The drawable is loaded at its own
        // resolution and scaled by the view, not fitted by resizeImageToNewSize as the starting
        // overlay was.
        switch (view.getId()) {
            case R.id.effect_1:
                topImageView.setImageResource(R.drawable.effect_01);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_1);
                break;

            case R.id.effect_2:
                topImageView.setImageResource(R.drawable.effect_02);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_2);

                break;

            case R.id.effect_3:
                topImageView.setImageResource(R.drawable.effect_03);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_3);
                break;

            case R.id.effect_4:
                topImageView.setImageResource(R.drawable.effect_04);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_4);
                break;

            case R.id.effect_5:
                topImageView.setImageResource(R.drawable.effect_05);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_5);
                break;

            case R.id.effect_6:
                topImageView.setImageResource(R.drawable.effect_06);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_6);
                break;

            case R.id.effect_7:
                topImageView.setImageResource(R.drawable.effect_07);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_7);
                break;

            case R.id.effect_8:
                topImageView.setImageResource(R.drawable.effect_08);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_8);
                break;

            case R.id.effect_9:
                topImageView.setImageResource(R.drawable.effect_09);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_9);
                break;

            case R.id.effect_10:
                topImageView.setImageResource(R.drawable.effect_10);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_10);
                break;

            case R.id.effect_11:
                topImageView.setImageResource(R.drawable.effect_11);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_11);
                break;

            case R.id.effect_12:
                topImageView.setImageResource(R.drawable.effect_12);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_12);
                break;

            case R.id.effect_13:
                topImageView.setImageResource(R.drawable.effect_13);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_13);
                break;

            case R.id.effect_15:
                topImageView.setImageResource(R.drawable.effect_15);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_15);
                break;

            case R.id.effect_16:
                topImageView.setImageResource(R.drawable.effect_16);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_16);
                break;

            case R.id.effect_18:
                topImageView.setImageResource(R.drawable.effect_18);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_18);
                break;

            case R.id.effect_19:
                topImageView.setImageResource(R.drawable.effect_19);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_19);
                break;

            case R.id.effect_20:
                topImageView.setImageResource(R.drawable.effect_20);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_20);
                break;

            case R.id.effect_21:
                topImageView.setImageResource(R.drawable.effect_21);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_21);
                break;

            case R.id.effect_22:
                topImageView.setImageResource(R.drawable.effect_22);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_22);
                break;

            case R.id.effect_23:
                topImageView.setImageResource(R.drawable.effect_23);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_23);
                break;

            case R.id.effect_24:
                topImageView.setImageResource(R.drawable.effect_24);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_24);
                break;

            case R.id.effect_26:
                topImageView.setImageResource(R.drawable.effect_26);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_26);
                break;

            case R.id.effect_27:
                topImageView.setImageResource(R.drawable.effect_27);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_27);
                break;

            case R.id.effect_28:
                topImageView.setImageResource(R.drawable.effect_28);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_28);
                break;

            case R.id.effect_29:
                topImageView.setImageResource(R.drawable.effect_29);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_29);
                break;

            case R.id.effect_30:
                topImageView.setImageResource(R.drawable.effect_30);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_30);
                break;

            case R.id.effect_31:
                topImageView.setImageResource(R.drawable.effect_31);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_31);
                break;

            case R.id.effect_32:
                topImageView.setImageResource(R.drawable.effect_32);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_32);
                break;

            case R.id.effect_33:
                topImageView.setImageResource(R.drawable.effect_33);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_33);
                break;

            case R.id.effect_34:
                topImageView.setImageResource(R.drawable.effect_34);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_34);
                break;

            case R.id.effect_35:
                topImageView.setImageResource(R.drawable.effect_35);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_35);
                break;

            case R.id.effect_36:
                topImageView.setImageResource(R.drawable.effect_02);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_36);
                break;

            case R.id.effect_37:
                topImageView.setImageResource(R.drawable.effect_37);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_37);
                break;

            case R.id.effect_38:
                topImageView.setImageResource(R.drawable.effect_38);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_38);
                break;

            case R.id.effect_39:
                topImageView.setImageResource(R.drawable.effect_39);
                selectedEffectButton.setBackgroundResource(0);
                selectedEffectButton = findViewById(R.id.effect_39);
                break;

            // An unknown id keeps the previous overlay, and its button stays highlighted.
            default:
                selectedEffectButton.setBackgroundResource(R.drawable.grid_view_item_selected);
                break;
        }
        // Runs after the switch, so the newly chosen button, or the unchanged one, ends up
        // highlighted.
        selectedEffectButton.setBackgroundResource(R.drawable.grid_view_item_selected);
    }

    /***********************************************************************************************
     *                                 X. Dialog Box                                              *
     ***********************************************************************************************/

    private void openDialog(boolean supportsAlpha) {
        // The dialog opens on the last chosen colour. supportsAlpha is passed through as the
        // dialog's alpha option, and the menu passes false.
        AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, currentColor, supportsAlpha,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // The chosen colour is kept for the next dialog and tints topImageView,
                        // the overlay, not the photo. ImageView.setColorFilter with a single
                        // colour uses SRC_ATOP, so only the overlay's opaque pixels take the
                        // colour.
                        currentColor = color;
                        System.out.println("#### currentColor " + currentColor);
                        topImageView.setColorFilter(Color.parseColor("#" + Integer.toHexString(currentColor)));
                    }
                });
        ambilWarnaDialog.show();
    }

    /***********************************************************************************************
     *                                 XI. Main Menu                                              *
     ***********************************************************************************************/

    public void mainButtonClick(View v) {
        // Each of the four panel buttons toggles its own panel and hides the other three, so at
        // most one of those panels stays visible. The colour button opens the dialog instead of a
        // panel and hides only the sticker panel. unselectColors first whitens all menu icons, so
        // only a panel that ends up open gets the selected tint.
        switch (v.getId()) {
            case R.id.glareButton:
                // frameLayout is the panel labelled by adjustText. It scrolls back to its start
                // each time this button is pressed.
                this.frameLayout.smoothScrollTo(0, 0);
                unselectColors();
                if (this.selectedSticker != null) {
                    this.selectedSticker.setInEdit(false);
                }
                if (frameLayout.getVisibility() == View.VISIBLE) {
                    frameLayout.setVisibility(View.INVISIBLE);
                    glareButton.setColorFilter(getResources().getColor(R.color.white));
                    adjustText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    frameLayout.setVisibility(View.VISIBLE);
                    glareButton.setColorFilter(getResources().getColor(R.color.select_color));
                    adjustText.setTextColor(getResources().getColor(R.color.select_color));
                }

                effectLayout.setVisibility(View.INVISIBLE);
                effectLayout.setVisibility(View.INVISIBLE);
                gradientLayout.setVisibility(View.INVISIBLE);
                stickerLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.effectButton:

                if (this.selectedSticker != null) {
                    this.selectedSticker.setInEdit(false);
                }
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                unselectColors();
                if (effectLayout.getVisibility() == View.VISIBLE) {
                    effectLayout.setVisibility(View.INVISIBLE);
                    effectButton.setColorFilter(getResources().getColor(R.color.white));
                    effectText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    effectLayout.setVisibility(View.VISIBLE);
                    effectButton.setColorFilter(getResources().getColor(R.color.select_color));
                    effectText.setTextColor(getResources().getColor(R.color.select_color));
                }
                effectLayout.smoothScrollTo(0, 0);
                frameLayout.setVisibility(View.INVISIBLE);
                gradientLayout.setVisibility(View.INVISIBLE);
                stickerLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.colorButton:

                stickerLayout.setVisibility(View.INVISIBLE);
                stickerButton.setColorFilter(getResources().getColor(R.color.white));
                stickerText.setTextColor(getResources().getColor(R.color.white));
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                // Opening the colour dialog clears saveInProgress. The effect, adjust and gradient
                // panels keep their current visibility.
                saveInProgress = false;
                openDialog(false);

                break;

            case R.id.gradientButton:

                gradientLayout.smoothScrollTo(0, 0);
                unselectColors();
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                effectLayout.setVisibility(View.INVISIBLE);
                effectLayout.setVisibility(View.INVISIBLE);
                frameLayout.setVisibility(View.INVISIBLE);
                stickerLayout.setVisibility(View.INVISIBLE);
                if (gradientLayout.getVisibility() == View.VISIBLE) {
                    gradientLayout.setVisibility(View.INVISIBLE);
                    gradientButton.setColorFilter(getResources().getColor(R.color.white));
                    gradientText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    gradientLayout.setVisibility(View.VISIBLE);
                    gradientButton.setColorFilter(getResources().getColor(R.color.select_color));
                    gradientText.setTextColor(getResources().getColor(R.color.select_color));
                }

                break;
            case R.id.stickerButton:
                unselectColors();
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.INVISIBLE);
                    stickerButton.setColorFilter(getResources().getColor(R.color.white));
                    stickerText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    stickerLayout.setVisibility(View.VISIBLE);
                    stickerButton.setColorFilter(getResources().getColor(R.color.select_color));
                    stickerText.setTextColor(getResources().getColor(R.color.select_color));
                }

                effectLayout.setVisibility(View.INVISIBLE);
                frameLayout.setVisibility(View.INVISIBLE);
                effectLayout.setVisibility(View.INVISIBLE);
                gradientLayout.setVisibility(View.INVISIBLE);
                break;


        }
    }

    /***********************************************************************************************
     *                                 XII. Sticker                                               *
     ***********************************************************************************************/

    public void stickerImage(int sticker) {

        // The cache directory is emptied and finalization and collection are requested twice:
        // before decoding and again after the view is added. All of this runs on the main thread
        // for each new sticker.
        freeMemory();

        /*Clear Cache Memory */

        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        final StickerView1 sticker_view = new StickerView1(getApplicationContext());

        Bitmap bitmap_sticker;
        // sticker is a drawable resource id, as received by someEvent. It is decoded into a new
        // bitmap for this sticker view.
        bitmap_sticker = BitmapFactory.decodeResource(getResources(), sticker);

        sticker_view.setBitmap(bitmap_sticker);
        sticker_view.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Deleting removes the sticker from stickerViews and from touch_layout. This frees
                // a slot under the limit that someEvent checks.
                stickerViews.remove(sticker_view);
                touch_layout.removeView(sticker_view);
                freeMemory();
            }

            @Override
            public void onEdit(StickerView1 stickerView) {
                // Moves edit mode to the touched sticker. bringToFront then raises its view above
                // its siblings in touch_layout.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                stickerView.setInEdit(true);
                selectedSticker.bringToFront();
            }

            @Override
            public void onTop(StickerView1 stickerView) {
                // Moves the sticker to the end of stickerViews unless it is already last; for
                // example, [A, B, C] with A gives [B, C, A]. Only the list order changes here, not
                // the drawing order in touch_layout.
                int position = stickerViews.indexOf(stickerView);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                StickerView1 stickerTemp = (StickerView1) stickerViews.remove(position);
                stickerViews.add(stickerViews.size(), stickerTemp);
            }
        });

        // The sticker view fills touch_layout and is added after the existing children, so it
        // draws above earlier stickers.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        touch_layout.addView(sticker_view, layoutParams);
        stickerViews.add(sticker_view);

        // A new sticker starts in edit mode and takes it from any previous sticker.
        setCurrentEdit(sticker_view);

        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
    }

    /**
     * Feeds the sticker grid. Position p shows the drawable named love followed by p + 1, looked
     * up by name at bind time. Tapping it adds that sticker through addStickerView.
     */
    public class FramesAdapter extends RecyclerView.Adapter<FramesAdapter.MyViewHolder> {

        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout parentLayout;
            ImageButton itemImage;

            public MyViewHolder(View view) {
                super(view);
                parentLayout = view.findViewById(R.id.parent_layout);
                itemImage = view.findViewById(R.id.item_image);
            }
        }

        public FramesAdapter(Context context) {
            this.context = context;
        }

        @Override
        public FramesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gridframeslist, parent, false);

            return new FramesAdapter.MyViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every item its own view type, so the RecyclerView never
            // reuses a holder bound at one position for another.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

            // Each cell and its image are square, a third of the screen width on each side, to
            // fill the three-column grid. On a 1080 px wide screen that is 360 × 360.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            ViewGroup.LayoutParams parentLayoutParams = holder.parentLayout.getLayoutParams();
            parentLayoutParams.width = screenWidth / 3;
            holder.parentLayout.getLayoutParams().height = screenWidth / 3;
            holder.itemImage.getLayoutParams().width = screenWidth / 3;
            holder.itemImage.getLayoutParams().height = screenWidth / 3;

            int drawableid = 0;
            // Position 0 maps to love1, so positions 0 to 33 name love1 to love34. getIdentifier
            // returns 0 when no drawable has that name.
            String filename = "love" + (position + 1);
            drawableid = getResources().getIdentifier(filename, "drawable", getPackageName());
            Glide.with(PixLabFunctionalities22.this).load(drawableid).into(holder.itemImage);

            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The 1-based number is passed, not a resource id, and addStickerView looks
                    // the name up again. Afterwards the grid's child views are removed and the
                    // panel is hidden.
                    unselectColors();
                    addStickerView(view, (position + 1));
                    stickersRecyclerView.removeAllViews();
                    stickerLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Fixed at 34, so the names requested run from love1 to love34.
            return 34;
        }
    }

    private void addStickerView(View view, int drawableResourceId) {
        final StickerView1 sticker_view = new StickerView1(getApplicationContext());

        Bitmap bitmap_sticker;

        // drawableResourceId arrives as the 1-based sticker number from the grid. It is stored in
        // pendingStickerIndex and then replaced by the resource id looked up from the name
        // love<number>.
        pendingStickerIndex = drawableResourceId;
        String filename1 = "love" + drawableResourceId;
        drawableResourceId = activityContext.getResources().getIdentifier(filename1, "drawable", activityContext.getPackageName());

        // The cast requires the drawable to be a BitmapDrawable. Its own bitmap is handed to the
        // sticker view.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(drawableResourceId);
        bitmap_sticker = drawable.getBitmap();
        sticker_view.setBitmap(bitmap_sticker);

        sticker_view.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from mViews and touch_layout, hides the panel and sets the
                // static stickerDeleted flag. Greying the sticker label and button is posted to
                // run 300 ms later.
                mViews.remove(sticker_view);
                touch_layout.removeView(sticker_view);
                stickerLayout.setVisibility(View.INVISIBLE);
                stickerDeleted = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stickerText.setTextColor(getResources().getColor(R.color.unselected));
                        stickerButton.setColorFilter(getResources().getColor(R.color.unselect_color));
                    }
                }, 300);
            }

            @Override
            public void onEdit(StickerView1 stickerView) {
                // selectedSticker is non-null here because setCurrentEdit set it when this sticker
                // was added, and no shown code sets it back to null.
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                stickerView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView1 stickerView) {
                // Moves the sticker to the end of mViews unless it is already last. Only the list
                // changes; the drawing order in touch_layout stays as it was.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView1 stickerTemp = (StickerView1) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        touch_layout.addView(sticker_view, layoutParams);
        // Grid stickers are tracked in mViews, not stickerViews, so they do not count toward the
        // limit in someEvent.
        mViews.add(sticker_view);

        setCurrentEdit(sticker_view);
    }

    private void setCurrentEdit(StickerView1 stickerView) {
        // Keeps at most one sticker in edit mode. The previous sticker is switched off before the
        // new one is switched on.
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /***********************************************************************************************
     *                                 XIII. Save Image                                           *
     ***********************************************************************************************/

    public Bitmap getScreenShot() {
        // The copy of the drawing cache supplies only the width and height. The returned bitmap is
        // a fresh ARGB_8888 canvas into which touch_layout draws itself and its children.
        View rootView = findViewById(R.id.touch_layout);
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        rootView.draw(canvas);
        return bmp;
    }

    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir creates the private PixLab directory when needed; the platform stores it with an
        // app_ prefix in the app's data. Each save overwrites temp_img.png there.
        File directory = cw.getDir("PixLab", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // A failed write is only logged, and the directory path is still returned.
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The caller receives the directory, not the file path. This is the same form onCreate
        // expects in its "image_Uri" extra.
        return directory.getAbsolutePath();
    }

    private boolean checkPermissionReadExtStorage(int requestCode) {
        // Below Android M, permissions are granted at install time, so true is returned. Otherwise
        // false means a request has just been started, and the caller must try again after the
        // user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, requestCode);
            return false;
        }
        return true;
    }

    private boolean checkPermissionWriteExtStorage(int requestCode) {
        // Same pattern for write access. The answer to the request comes back later under
        // requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Saves to shared pictures storage under a random suffix between 0 and 9999. Two saves can
     * draw the same number. On Q and later the entry is inserted through MediaStore under
     * Pictures/Pix Lab and named "Pix Lab<n>.png". Below Q a file named "Pix Lab_<n>.png" is
     * written directly, overwriting one with the same number, and is registered through the DATA
     * column; null is returned when that file could not be written.
     */
    public Uri FinalSaveBitmap(Bitmap bitmap) {
        // Cleared first so that after a failed write below Q the field is null, matching the null
        // return value.
        savedImageUri = null;
        //save bitmap to sd card
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Pix Lab" + n + ".png");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            // MediaStore creates the folder if it is missing. No direct file path is used on this
            // branch.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Pix Lab");

            // insert returns null when the row cannot be created. requireNonNull then throws a
            // NullPointerException, which the IOException catch does not handle.
            savedImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("#### savedImageUri >Q " + savedImageUri);

            FileOutputStream fos = null;
            try {
                fos = (FileOutputStream) getContentResolver().openOutputStream(Objects.requireNonNull(savedImageUri));
                // The compressed PNG is written straight into the MediaStore entry. The stream is
                // closed only when no exception was thrown before close.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Add the image to the system gallery
            String ext_Storage_path = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(ext_Storage_path + "/Pix Lab");
            if (!myDir.exists()) {
                // The result of mkdirs is not checked. If the folder cannot be created, opening
                // the file fails and null is returned.
                myDir.mkdirs();
            }
            String fname = String.format("%s_%d.png", "Pix Lab", n);
            File file = new File(myDir, fname);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (final Exception e) {
                // Any failure while writing returns null, and no MediaStore row is inserted.
                return null;
            }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "Pix Lab");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            savedImageUri = Uri.fromFile(file.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("#### savedImageUri <Q " + savedImageUri);
        }
        return savedImageUri;
    }

    /***********************************************************************************************
     *                                 XIV. Bitmap Operations                                     *
     ***********************************************************************************************/

    public void DoingMaskOverlay(Bitmap Base, Bitmap Mask) {

        // Composites in three steps. overlay draws Mask over Base in OVERLAY mode at overlayAlpha,
        // alphaBitmap copies Mask into ARGB_8888, and DST_IN keeps the composite only where the
        // mask has alpha. The result has the mask's size, becomes originalBitmap and is shown.
        Bitmap finalImage = overlay(Base, Mask, overlayAlpha);
        Bitmap alphaBitmap = Bitmap.createBitmap(Mask.getWidth(), Mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas alphaCanvas = new Canvas(alphaBitmap);
        alphaCanvas.drawBitmap(Mask, 0, 0, new Paint());

        Bitmap overlayBitmap = Bitmap.createBitmap(alphaBitmap.getWidth(), alphaBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas comboCanvas = new Canvas(overlayBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the destination pixels and multiplies their alpha by the source alpha. A
        // mask pixel at alpha 128 leaves the composite at about half opacity, and a fully
        // transparent one clears it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // finalImage has Base's size while this canvas has the mask's size, so any part of
        // finalImage outside the mask's bounds is clipped.
        comboCanvas.drawBitmap(finalImage, 0, 0, null);
        comboCanvas.drawBitmap(alphaBitmap, 0, 0, paint);
        paint.setXfermode(null);

        Canvas finalCanvas = new Canvas(overlayBitmap);
        finalCanvas.drawBitmap(overlayBitmap, 0, 0, new Paint());
        originalBitmap = overlayBitmap;
        galleryImageView.setImageBitmap(overlayBitmap);
    }

    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int alpha) {

        // The result takes bmp1's size and config. bmp2 is stretched to exactly that size without
        // keeping its aspect ratio; for example, a 500 × 500 mask over a 1080 × 1620 base is drawn
        // at 1080 × 1620.
        Bitmap inputBitmap = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Bitmap mutableBitmapSpots = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), true);
        System.out.println("#### bmp1.w " + bmp1.getWidth() + " bmp1.h " + bmp1.getHeight() + " bmp2.w " + mutableBitmapSpots.getWidth() + " bmp2.h " + mutableBitmapSpots.getHeight());
        Canvas canvas = new Canvas(inputBitmap);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        // alpha scales the overlay layer before blending. At 255 the layer applies fully, and at 0
        // bmp1 shows unchanged.
        paint.setAlpha(alpha);
        // bmp1 is drawn first with no paint, which gives the destination that the OVERLAY mode
        // then blends against.
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(mutableBitmapSpots, 0, 0, paint);
        return inputBitmap;
    }

    public Bitmap resizeImageToNewSize(Bitmap bitmap, int newWidth, int newHeight) {
        // Fits the bitmap inside newWidth × newHeight, keeping its aspect ratio, by taking the
        // smaller of the two scale factors. For example, 1000 × 2000 into 500 × 500 gives factors
        // 0.5 and 0.25, so the result is 250 × 500. Factors above 1 enlarge the bitmap.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // When both sides already match the box, the requested size is used unchanged.
        if (width != newWidth || height != newHeight) {
            float scale = 1;
            if (scaleWidth < scaleHeight) {
                scale = scaleWidth;
            } else {
                scale = scaleHeight;
            }
            // The cast truncates, so a fitted side can come out one pixel short of the box.
            newHeight = (int) (scale * height);
            newWidth = (int) (scale * width);
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /***********************************************************************************************
     *                                 XV. Menu Hide/Visible                                         *
     ***********************************************************************************************/

    public void unselectColors() {
        // Resets all five menu icons and labels to white. Callers then tint only the button whose
        // panel they open.
        glareButton.setColorFilter(getResources().getColor(R.color.white));
        effectButton.setColorFilter(getResources().getColor(R.color.white));
        colorButton.setColorFilter(getResources().getColor(R.color.white));
        gradientButton.setColorFilter(getResources().getColor(R.color.white));
        stickerButton.setColorFilter(getResources().getColor(R.color.white));
        adjustText.setTextColor(getResources().getColor(R.color.white));
        effectText.setTextColor(getResources().getColor(R.color.white));
        colorText.setTextColor(getResources().getColor(R.color.white));
        gradientText.setTextColor(getResources().getColor(R.color.white));
        stickerText.setTextColor(getResources().getColor(R.color.white));
    }

    /***********************************************************************************************
     *                                 XVI. Memory Operation                                          *
     ***********************************************************************************************/

    public void freeMemory() {
        // Asks the runtime to run pending finalizers and to collect garbage. These are requests
        // the runtime may ignore, so no memory is guaranteed to be freed.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public void deleteCache(Context context) {
        try {
            // Any exception during the recursive delete is swallowed here, including one caused by
            // a directory that cannot be listed.
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception ignored) {
        }
    }

    public boolean deleteDir(File dir) {
        // Deletes depth first, children before their directory, so the cache directory itself is
        // removed too. The first entry that cannot be deleted stops the walk with false, leaving
        // later entries in place. A null or missing path returns false, and an empty directory is
        // simply deleted. list() returns null on an I/O error; the exception that follows is
        // caught in deleteCache.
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

    public boolean isApplicationSentToBackground(final Context context) {
        // Reads the single topmost running task and returns true only when its top activity
        // belongs to another package. An empty task list or any exception gives false.
        // componentInfo is filled in only on Q and later; on older releases the method returns
        // false.
        try {
            ComponentName componentInfo = null;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

            if (!tasks.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    componentInfo = tasks.get(0).topActivity;
                }
                String packageName = componentInfo.getPackageName();
                if (!packageName.equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isConnectingToInternet() {
        // Returns true as soon as any network reports CONNECTED. It checks link state only, not
        // whether a remote server can be reached.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    /***********************************************************************************************
     *                                 XVII. Gesture control                                         *
     ***********************************************************************************************/

    public void RotatePanZoomHair(int width, int height) {
        // Centres the focus on the image, installs this activity as the touch listener of
        // gallery_image, and sets a starting matrix.
        mMatrix.reset();
        mFocusX = width / 2.f;
        mFocusY = height / 2.f;
        System.out.println("##### mFocusX : ++++ " + mFocusX + " mFocusY : ++++ " + mFocusY);
        ImageView view = findViewById(R.id.gallery_image);
        view.setOnTouchListener(this);

        mImageWidth = width;
        mImageHeight = height;
        System.out.println("##### " + mImageWidth + " mFocusY : ++++ " + mImageHeight);
        scaledHalfWidth = (mImageWidth * mScaleFactor) / 2;
        scaledHalfHeight = (mImageHeight * mScaleFactor) / 2;
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        // The starting offset divides the scaled size by 2.5, not 2. For example, a 1080 × 1620
        // image at scale 1 has focus (540, 810) and translation (540 − 432, 810 − 648) = (108,
        // 162). The first touch rebuilds the matrix using halves, which gives a translation of (0,
        // 0).
        mMatrix.postTranslate(mFocusX - (mImageWidth * mScaleFactor) / 2.5f, mFocusY - (mImageHeight * mScaleFactor) / 2.5f);
        view.setImageMatrix(mMatrix);
        System.out.println("MFocus x:" + mFocusX + "MFocus y:" + mFocusY + "New x" + (mFocusX - scaledHalfWidth) + "New Y:" + (mFocusY - scaledHalfHeight));
        // The detectors are created here, so onTouch must not receive events before this method
        // runs. Each listener writes into the shared fields that onTouch reads.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        mShoveDetector = new ShoveGestureDetector(getApplicationContext(), new ShoveListener());
    }

    /*************************************************************************************************
     *                                 XVIII.  ScaleListener class                                 *
     **************************************************************************************************/

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale multiplies on every pinch step and is then clamped. For example, 8 × 1.5 =
            // 12 becomes 10, and 0.25 × 0.5 = 0.125 becomes 0.2.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.2f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    /***********************************************************************************************
     *                                 XII.  RotateListener class                                 *
     ***********************************************************************************************/

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Subtracting the delta reverses its sign before onTouch passes the total to
            // postRotate. The total is not wrapped, so it can grow past 360.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }
    /***********************************************************************************************
     *                                 XIII.  MoveListener class                                 *
     ***********************************************************************************************/

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // The focus follows the finger by the detector's delta. For example, a focus x of 100
            // moved by −150 gives −50, which is clamped to 0.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            // Compared against 0, screenWidth and screenHeight + 200, which are the overlay size
            // after onCreate. Each axis is held within its bounds.
            if (mFocusX <= 0)
                mFocusX = 0;
            if (mFocusY <= 0)
                mFocusY = 0;
            if (mFocusX > screenWidth)
                mFocusX = screenWidth;
            if (mFocusY > screenHeight + 200)
                mFocusY = screenHeight + 200;
            return true;
        }
    }
    /***********************************************************************************************
     *                                 XIV.  ShoveListener class                                 *
     ***********************************************************************************************/

    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            mAlpha += detector.getShovePixelsDelta();
            if (mAlpha > 255)
                mAlpha = 255;
            else if (mAlpha < 0)
                mAlpha = 0;
            mAlpha = 255;
            return true;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {

        // The cast holds because this listener is registered only on gallery_image, an ImageView.
        ImageView mImageView = (ImageView) view;

        // All four detectors see each event before the matrix is rebuilt, so the scale, rotation
        // and focus used below are up to date.
        mScaleDetector.onTouchEvent(ev);
        mRotateDetector.onTouchEvent(ev);
        mMoveDetector.onTouchEvent(ev);
        mShoveDetector.onTouchEvent(ev);
        // px and py are the centre of the scaled image. The matrix scales, rotates about that
        // centre, and translates the centre onto the focus. For example, a 1080 × 1620 image at
        // scale 2 has centre (1080, 1620); with focus (540, 810) the translation is (−540, −810).
        float px = mImageWidth * mScaleFactor / 2;
        float py = mImageHeight * mScaleFactor / 2;
        // The matrix is rebuilt from identity on every event, so transforms never build up inside
        // it; only the fields carry state between events.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, px, py);
        mMatrix.postTranslate(mFocusX - px, mFocusY - py);
        System.out.println("################" + mFocusX);
        System.out.println("#######%%%%%%%%%%%%" + mFocusY);
        mImageView.setImageMatrix(mMatrix);
        // Returning true consumes the event, so the move and up events that follow keep coming to
        // this listener.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It only shows the exit prompt, whose yes button
        // finishes the activity.
        exitLayout.setVisibility(View.VISIBLE);
    }

    public void effectMenu() {

        // Tints each colour button with a colour and blend mode, as a preview of a filter that
        // changeColor can apply. These tints affect only the buttons.
        color1Button = findViewById(R.id.color_1);
        color2Button = findViewById(R.id.color_2);
        color3Button = findViewById(R.id.color_3);
        color4Button = findViewById(R.id.color_4);
        color5Button = findViewById(R.id.color_5);
        color6Button = findViewById(R.id.color_6);
        color7Button = findViewById(R.id.color_7);
        color8Button = findViewById(R.id.color_8);
        color9Button = findViewById(R.id.color_9);
        color10Button = findViewById(R.id.color_10);
        color11Button = findViewById(R.id.color_11);
        color12Button = findViewById(R.id.color_12);
        color13Button = findViewById(R.id.color_13);
        color14Button = findViewById(R.id.color_14);
        color15Button = findViewById(R.id.color_15);
        color16Button = findViewById(R.id.color_16);
        color17Button = findViewById(R.id.color_17);
        color18Button = findViewById(R.id.color_18);
        color19Button = findViewById(R.id.color_19);
        color20Button = findViewById(R.id.color_20);

        color1Button.setColorFilter(Color.parseColor("#FFB74D"), PorterDuff.Mode.DARKEN);
        color2Button.setColorFilter(Color.parseColor("#FFB74D"), PorterDuff.Mode.OVERLAY);
        color3Button.setColorFilter(Color.parseColor("#1A237E"), PorterDuff.Mode.ADD);
        color4Button.setColorFilter(Color.parseColor("#4A148C"), PorterDuff.Mode.OVERLAY);
        color5Button.setColorFilter(Color.parseColor("#9CCC65"), PorterDuff.Mode.OVERLAY);
        color6Button.setColorFilter(Color.parseColor("#4A148C"), PorterDuff.Mode.LIGHTEN);
        color7Button.setColorFilter(Color.parseColor("#29B6F6"), PorterDuff.Mode.OVERLAY);
        color8Button.setColorFilter(Color.parseColor("#880E4F"), PorterDuff.Mode.ADD);
        color9Button.setColorFilter(Color.parseColor("#f44336"), PorterDuff.Mode.OVERLAY);
        color10Button.setColorFilter(Color.parseColor("#880E4F"), PorterDuff.Mode.SCREEN);

        color11Button.setColorFilter(Color.parseColor("#880E4F"), PorterDuff.Mode.OVERLAY);
        color12Button.setColorFilter(Color.parseColor("#1B5E20"), PorterDuff.Mode.ADD);
        color13Button.setColorFilter(Color.parseColor("#1B5E20"), PorterDuff.Mode.LIGHTEN);
        color14Button.setColorFilter(Color.parseColor("#1B5E20"), PorterDuff.Mode.SCREEN);
        color15Button.setColorFilter(Color.parseColor("#1B5E20"), PorterDuff.Mode.OVERLAY);
        color16Button.setColorFilter(Color.parseColor("#F50057"), PorterDuff.Mode.ADD);
        color17Button.setColorFilter(Color.parseColor("#F50057"), PorterDuff.Mode.LIGHTEN);
        color18Button.setColorFilter(Color.parseColor("#3F51B5"), PorterDuff.Mode.SCREEN);
        color19Button.setColorFilter(Color.parseColor("#F50057"), PorterDuff.Mode.OVERLAY);
        color20Button.setColorFilter(Color.parseColor("#64DD17"), PorterDuff.Mode.OVERLAY);
    }

    @Override
    protected void onDestroy() {

        // Recycles each working bitmap that is still held. Once a gradient has been applied,
        // baseBitmap is the same object as currentBitmap, so that bitmap is recycled here as well.
        if (scaledGradientBitmap != null) {
            scaledGradientBitmap.recycle();
            scaledGradientBitmap = null;
        }

        if (imageCopy != null) {
            imageCopy.recycle();
            imageCopy = null;
        }

        if (gradientBitmap != null) {
            gradientBitmap.recycle();
            gradientBitmap = null;
        }

        if (gradientCopy != null) {
            gradientCopy.recycle();
            gradientCopy = null;
        }

        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }

        if (effectBitmap != null) {
            effectBitmap.recycle();
            effectBitmap = null;
        }

        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }

        super.onDestroy();
        Runtime.getRuntime().gc();

    }
}
