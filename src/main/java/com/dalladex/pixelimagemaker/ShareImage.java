/*
 * Shows a finished picture and lets the user save it to the shared pictures collection or send it
 * through the system share sheet, with ads gating those actions. onCreate decodes temp_img.png
 * from the directory named by the "imageToShare-uri" extra into sourceBitmap and finishes at once
 * if that fails, then sets up banner, native and interstitial ads when a network is up and consent
 * is stored. The save and share buttons record the wanted action in pendingAction; when neither
 * app-wide rewarded ad is held they act at once, otherwise the user is asked to watch one and its
 * dismiss callback carries the action out. SaveAndShareImage writes the bitmap through saveBitmap,
 * keeps the result in savedImageUri and, for a share, hands that Uri to ShareImage(). isSaved and
 * isShared remember which actions a watched ad has already unlocked for this screen.
 */
package com.dalladex.pixelimagemaker;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dalladex.pixelimagemaker.Ads.AdmobConsent;
import com.dalladex.pixelimagemaker.Ads.AdmobFullScreenAd2;
import com.dalladex.pixelimagemaker.Ads.PopulateUnifiedNativeAdView;
import com.dalladex.pixelimagemaker.Ads.RewardVideoAdSave;
import com.dalladex.pixelimagemaker.Ads.RewardVideoAdShare;
import com.dalladex.pixelimagemaker.openadclasses.ConstantValues;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareImage extends AppCompatActivity {
    /**
     * Uri of the last picture saveBitmap stored, or null until a save succeeds; the share buttons
     * test it to choose between saving first and sharing the existing copy.
     */
    Uri savedImageUri;
    boolean isHandled = false;
    /**
     * The field initialiser runs when the activity object is built, so this holds the activity
     * itself; the rate dialog and the media scan use it as their Context.
     */
    Context context = this;
    /**
     * In-layout confirmation panel that the back key shows instead of closing the screen; its yes
     * and no buttons are wired near the end of onCreate.
     */
    RelativeLayout exitLayout;
    RelativeLayout shareLayout;
    TextView pathView;
    RelativeLayout bannerAdLayout;
    Button yesButton, noButton;
    RelativeLayout lottieAdLayout;

    /**
     * Picture decoded in onCreate; every save path compresses this bitmap, and onCreate finishes
     * the activity when it is still null after decoding.
     */
    Bitmap sourceBitmap;
    ImageButton homeButton, shareButton, saveButton, saveAdIcon, shareAdIcon;
    private AdView adView, adView2;
    private FrameLayout adContainerView;
    int screenWidth, screenHeight;
    InterstitialAd interstitialAd;
    private FrameLayout adContainerView1;
    boolean isRunning = true;
    String shareScreenConfigUrl = "http://203.0.113.10/maneditor/sharescreen_smarty.xml";
    float screenDensity;
    boolean isLoading = false;
    /**
     * Value written under "isFirstTime" in the FirstTime preferences when the rate button is
     * pressed; while the stored value differs from it, the rate dialog keeps being offered.
     */
    String firstTimeKey = "IsFirstTimeclicked";
    /**
     * Name of the preferences file that the exit panel's yes button writes into under
     * "isCommingfromPreviousActivity"; public and static, so it can be read without an instance.
     */
    public static String preferenceName = "OnBackPressed";
    String[] imagePaths = null;
    // action awaiting the rewarded ad: 1 = overwrite saved image, 2 = share, 3 = save
    int pendingAction = 0;
    /**
     * Set true when a rewarded ad watched for a save is dismissed; after that the save buttons
     * call SaveAndShareImage directly and write a new copy on every press.
     */
    boolean isSaved = false;
    /**
     * Set true when a rewarded ad watched for a share is dismissed; after that the share buttons
     * call ShareImage() directly without asking for another ad.
     */
    boolean isShared = false;
    /**
     * Most recent rate dialog, kept so DialogBoxClass_Back_2 can see whether one is already on
     * screen before building another.
     */
    Dialog rateDialog;

    /**
     * Requests one native ad with the share-screen ad unit id. When it arrives, it is inflated
     * into ad_unified_layout, filled by PopulateUnifiedNativeAdView and placed in
     * fl_adplaceholder; loading is asynchronous, so this method returns before that happens.
     */
    public void AdmobNativeAdLoad() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_share_id));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {


                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                // Inflated without a parent, so the view gets its layout parameters only when it
                // is added to the placeholder frame below.
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                if (unifiedNativeAd != null) {
                    new PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                    // The frame is emptied first so that a newly loaded ad replaces the previous
                    // one instead of stacking next to it.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }


            }
        });

        // Video creatives in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions =
                new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader =
                builder
                        .withAdListener(new AdListener() {
                            // A failed load only calls super, so fl_adplaceholder keeps whatever
                            // it showed before.
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                                super.onAdFailedToLoad(loadAdError);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }
                        }).build();
        // Starts the request; onNativeAdLoaded or onAdFailedToLoad runs later.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Sends savedImageUri through the system chooser as a PNG along with promotional text. Callers
     * make sure savedImageUri is set first, and nothing is sent when another app's activity is on
     * top of the task.
     */
    public void ShareImage() {

        if (!isApplicationSentToBackground(getApplicationContext())) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "PixLab App");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Try this awesome PixLab app");
            // This second EXTRA_TEXT replaces the first one, so the install-link sentence is the
            // text that goes out.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Created using PixLab App. Use following install link to download :- https://play.google.com/store/apps/details?id=com.dalladex.pixelimagemaker");
            // setFlags clears any earlier flags on the intent, then addFlags adds the write grant,
            // so both read and write grants go with the Uri.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // createChooser makes the system show the app picker every time instead of reusing a
            // remembered default.
            startActivity(Intent.createChooser(shareIntent, "PixLab App"));
        }
    }

    /**
     * Takes a View, the shape a layout onClick attribute calls. It builds a fresh FileProvider
     * content Uri for temp_img.png each time, so it can share before anything has been saved.
     */
    public void ShareImage(View v) {
        if (!isApplicationSentToBackground(getApplicationContext())) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The Uri is the image file in the intent extra's folder, not savedImageUri, so it is
            // the same for every call.
            Uri dynamicImageUri = FileProvider.getUriForFile(this, "com.dalladex.pixelimagemaker.fileprovider", new File(this.getIntent().getStringExtra("imageToShare-uri"), "temp_img.png"));
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, dynamicImageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "PixLab App");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Try this awesome PixLab app");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Created using PixLab App. Use following install link to download :- https://play.google.com/store/apps/details?id=com.dalladex.pixelimagemaker");
            // The read grant lets the receiving app open the content Uri without any storage
            // permission of its own.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "PixLab App"));
        }
    }

    /**
     * Recursively deletes the app cache directory, including the directory itself; any exception
     * is swallowed, so onDestroy goes on even if the cleanup fails.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete: children are removed first because File.delete fails on a directory that
     * still has entries. It returns false at the first child that can't be removed, leaving the
     * later ones in place, and returns false for null or for a path that is neither a file nor a
     * directory, such as one that does not exist.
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
            // Reached only after every child was removed, so the now empty directory can go.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * Converts the screen width from pixels to dp, the unit the adaptive banner API takes; for
     * example, 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Needs adView to exist and be attached first, as onCreate does just before calling it; the
     * size has to be set before loadAd.
     */
    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().build();

        // Recomputed on every call, so a rotation between loads gives a width that fits the
        // current orientation.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Same steps as loadBanner, applied to adView2, which must already exist when this is called.
     */
    private void loadBanner2() {
        AdRequest adRequest =
                new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView2.setAdSize(adSize);

        // Start loading the ad in the background.
        adView2.loadAd(adRequest);
    }

    /**
     * super is not called, so the back key does not close the activity on its own; it reveals the
     * exit panel, and only the panel's yes button finishes the screen.
     */
    @Override
    public void onBackPressed() {
        // Does nothing before onCreate has looked up the exit layout
        if (exitLayout != null) {
            exitLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why these window calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share_image);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = getResources().getDisplayMetrics().density;

        lottieAdLayout = findViewById(R.id.rel_lottie_ad);

        bannerAdLayout = findViewById(R.id.rel_bannerAd);
        // The banner area is made visible before any ad has loaded.
        bannerAdLayout.setVisibility(View.VISIBLE);

        shareLayout = findViewById(R.id.share_layout);
        // Applies the bundled font to every TextView under share_layout, walking the view tree
        // recursively.
        overrideFonts(context, shareLayout);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        pathView = findViewById(R.id.path);
        homeButton = findViewById(R.id.home);
        saveButton = findViewById(R.id.save);
        shareButton = findViewById(R.id.share);
        shareAdIcon = findViewById(R.id.share_ad_icon);
        saveAdIcon = findViewById(R.id.save_ad_icon);
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        // Read once here for decoding; the share helpers read the same extra again from the
        // intent.
        String imageDirectory = this.getIntent().getStringExtra("imageToShare-uri");

        try {
            // The extra is used here as a directory path, with temp_img.png appended. The layout's
            // share buttons send that same file.
            File f = new File(imageDirectory, "temp_img.png");
            // A missing file throws FileNotFoundException, an IOException caught below, and
            // sourceBitmap stays null.
            FileInputStream in = new FileInputStream(f);
            // decodeStream returns null instead of throwing when the bytes are not an image; the
            // null check below covers that case too.
            sourceBitmap = BitmapFactory.decodeStream(in);
            in.close();
            ((ImageView) findViewById(R.id.imageView)).setImageBitmap(sourceBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without the picture there is nothing to save or share.
        if (sourceBitmap == null) {
            // return is needed after finish, because finish only schedules the close and the rest
            // of onCreate would otherwise run with no bitmap.
            finish();
            return;
        }
        // GetSharePreference() returns null until the rate button stores firstTimeKey. Until then,
        // this check is true and the rate dialog appears.
        if (!firstTimeKey.equals(GetSharePreference())) {

            DialogBoxClass_Back_2();
        }

        // Ad setup, from SDK initialisation to the banner, is skipped while offline; the exit
        // panel and button wiring below run either way.
        if (isConnectingToInternet() == true) {
            // The completion callback is empty, so the ad requests below do not wait for
            // initialisation to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // Consent preferences live in a static field on AdmobConsent; while it is null, the
            // else branch constructs AdmobConsent and this screen loads no ads.
            SharedPreferences sharedPreferences = AdmobConsent.sharedPreferences_consent;

            if (sharedPreferences != null) {
                // A missing "consent" key counts as false, which skips every ad on this screen.
                boolean consent = sharedPreferences.getBoolean("consent", false);
                if (consent) {
                    // The interstitial is tried only when neither rewarded ad is held; when one is
                    // held, the rewarded ads gate the buttons instead.
                    if (MyApplicationClass.rewardedAdSave == null && MyApplicationClass.rewardedAdShare == null) {
                        try {
                            if (AdmobFullScreenAd2.interstitialAd_admob_share != null) {
                                // The lottie overlay covers the two-second wait before the
                                // interstitial opens and is hidden again afterwards.
                                lottieAdLayout.setVisibility(View.VISIBLE);
                                // The handler is created on the main thread, so the run method
                                // executes there after 2000 ms; the background check keeps the ad
                                // from opening over another app.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (!isApplicationSentToBackground(ShareImage.this)) {
                                            AdmobFullScreenAd2.interstitialAd_admob_share.show(ShareImage.this);
                                            // The global flag is set on show here and again in
                                            // onAdShowedFullScreenContent, and cleared by the
                                            // dismiss and failure callbacks.
                                            ConstantValues.mInterstitialAd_showing = true;
                                        }
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000);

                                // This callback is attached straight away on the main thread, well
                                // before the delayed show runs, so it is in place when the ad
                                // opens.
                                AdmobFullScreenAd2.interstitialAd_admob_share.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                        ConstantValues.mInterstitialAd_showing = false;
                                        // A new interstitial is requested for later use through
                                        // the application context, which outlives this activity.
                                        new AdmobFullScreenAd2(getApplicationContext()).loadAdmobFullScreenAd2(getApplicationContext());
                                        Log.d("TAG", "The ad was dismissed.");
                                        // Once the ad is gone the rate dialog is offered again
                                        // unless the user has rated; DialogBoxClass_Back_2 returns
                                        // early if the one from earlier in onCreate is still
                                        // showing.
                                        if (isConnectingToInternet() != false) {
                                            if (!firstTimeKey.equals(GetSharePreference())) {

                                                DialogBoxClass_Back_2();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                        ConstantValues.mInterstitialAd_showing = false;
                                        // Called when fullscreen content failed to show.
                                        new AdmobFullScreenAd2(getApplicationContext()).loadAdmobFullScreenAd2(getApplicationContext());
                                        Log.d("TAG", "The ad failed to show.");

                                        if (isConnectingToInternet() != false) {
                                            if (!firstTimeKey.equals(GetSharePreference())) {

                                                DialogBoxClass_Back_2();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        Log.d("TAG", "The ad was shown.");
                                        ConstantValues.mInterstitialAd_showing = true;

                                    }
                                });
                            } else {
                                // With no cached interstitial, the overlay is hidden and the
                                // rate-dialog check runs straight away.
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                if (isConnectingToInternet() != false) {
                                    if (!firstTimeKey.equals(GetSharePreference())) {

                                        DialogBoxClass_Back_2();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while setting up the interstitial takes the same path
                            // as having none.
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                            if (isConnectingToInternet() != false) {
                                if (!firstTimeKey.equals(GetSharePreference())) {

                                    DialogBoxClass_Back_2();
                                }
                            }
                        }

                        // Both rewarded-ad helpers are constructed right after the interstitial
                        // setup, while both shared rewarded fields are still null.
                        new RewardVideoAdSave(ShareImage.this);
                        new RewardVideoAdShare(ShareImage.this);
                    }

                    // The native ad is requested whenever consent is stored, whether or not a
                    // rewarded ad was already held.
                    AdmobNativeAdLoad();

                    // Left true after setup; the interstitial callbacks above set it false on
                    // dismiss or failure.
                    ConstantValues.mInterstitialAd_showing = true;
                    // Records in an app-wide static string that the share screen was entered.
                    MyApplicationClass.entered_share_activity = "share_screen";

                    // The AdView is built in code and added to banner_ad_adapting; loadBanner
                    // sizes and loads it, and the lifecycle methods below pause, resume and
                    // destroy this same adView.
                    adContainerView = findViewById(R.id.banner_ad_adapting);
                    adView = new AdView(this);
                    adView.setAdUnitId(getResources().getString(R.string.banner_id));
                    adContainerView.addView(adView);
                    loadBanner();
                    bannerAdLayout.setVisibility(View.VISIBLE);
                }

            } else {
                // With no stored consent yet, only the consent flow is started, so none of this
                // screen's ads load on this pass.
                new AdmobConsent(this);
            }


        } else {

            // Offline the screen still shows the picture; only the ads are skipped.
            Toast.makeText(this, "Please connect to Internet", Toast.LENGTH_SHORT).show();

        }


        // Create an exit dialog
        exitLayout = findViewById(R.id.exit_activity_share);
        // The panel starts hidden; onBackPressed is the only shown code that makes it visible.
        exitLayout.setVisibility(View.INVISIBLE);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                isRunning = false;
                // Stores "true" in the OnBackPressed preferences before the activity finishes.
                SharedPreferenceName("true");

                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });
        System.out.println("@@@@@@@@@@ ShareImage ");

        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Intent for the landing screen, built with the application context.
                Intent goToLanding = new Intent(getApplicationContext(), ChooseeOptionss22.class);
                // With CLEAR_TOP, an existing ChooseeOptionss22 in the task is reused and the
                // activities above it, including this one, are finished.
                goToLanding.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToLanding);

            }
        });

        // With no rewarded ad held, both ad badges are hidden and the picture is saved first if
        // needed, then shared. With one held, the first share needs a watched ad and later ones
        // share directly.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set first so that the ad callbacks and SaveAndShareImage know which button
                // started the flow.
                pendingAction = 2;
                // When both rewarded fields are null, there is no ad to gate the action, so it
                // runs at once.
                if (MyApplicationClass.rewardedAdSave == null && MyApplicationClass.rewardedAdShare == null) {
                    saveAdIcon.setVisibility(View.GONE);
                    shareAdIcon.setVisibility(View.GONE);
                    if (savedImageUri == null) {
                        SaveAndShareImage();
                    } else if (savedImageUri != null) {
                        ShareImage();
                    }

                } else {
                    if (!isShared) {
                        setWatchedRewardVideoAd("Unlock and share this amazing image by watching a short video ad.Thank you.");
                    } else {
                        ShareImage();
                    }
                }

            }
        });
        // The ad badge over the share button behaves exactly like the share button.
        shareAdIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pendingAction = 2;
                if (MyApplicationClass.rewardedAdSave == null && MyApplicationClass.rewardedAdShare == null) {
                    saveAdIcon.setVisibility(View.GONE);
                    shareAdIcon.setVisibility(View.GONE);
                    if (savedImageUri == null) {
                        SaveAndShareImage();
                    } else if (savedImageUri != null) {
                        ShareImage();
                    }

                } else {
                    if (!isShared) {
                        setWatchedRewardVideoAd("Unlock and share this amazing image by watching a short video ad.Thank you.");
                    } else {
                        ShareImage();
                    }
                }

            }
        });
        // With no rewarded ad held, a second press only repeats the saved toast instead of writing
        // another copy. With one held, an ad is required until isSaved is set, after which every
        // press writes a new file.
        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pendingAction = 3;
                if (MyApplicationClass.rewardedAdSave == null && MyApplicationClass.rewardedAdShare == null) {
                    saveAdIcon.setVisibility(View.GONE);
                    shareAdIcon.setVisibility(View.GONE);
                    // A picture saved earlier on this screen is not written again; the press only
                    // shows the toast.
                    if (savedImageUri != null) {
                        Toast.makeText(ShareImage.this, "Image saved in InternalStorage/Picture", Toast.LENGTH_SHORT).show();
                    } else {
                        SaveAndShareImage();
                    }

                } else {
                    // Until a save ad has been watched, the press asks for one through
                    // setWatchedRewardVideoAd instead of saving.
                    if (!isSaved) {
                        setWatchedRewardVideoAd("Unlock and save this image by watching a rewarded video ad.Thank you.");
                    } else {
                        SaveAndShareImage();
                    }
                }


            }
        });

        // The ad badge over the save button behaves exactly like the save button.
        saveAdIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pendingAction = 3;
                if (MyApplicationClass.rewardedAdSave == null && MyApplicationClass.rewardedAdShare == null) {
                    saveAdIcon.setVisibility(View.GONE);
                    shareAdIcon.setVisibility(View.GONE);
                    if (savedImageUri != null) {
                        Toast.makeText(ShareImage.this, "Image saved in InternalStorage/Picture", Toast.LENGTH_SHORT).show();
                    } else {
                        SaveAndShareImage();
                    }

                } else {
                    if (!isSaved) {
                        setWatchedRewardVideoAd("Unlock and save this image by watching a rewarded video ad.Thank you.");
                    } else {
                        SaveAndShareImage();
                    }
                }


            }
        });
    }

    /**
     * Destroys the banner, empties share_layout, asks for finalisation and garbage collection, and
     * deletes the cache directory.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        isRunning = false;
        interstitialAd = null;
        // removeAllViewsInLayout drops the children without requesting a new layout pass, which is
        // enough for a window that is going away.
        RelativeLayout relativeLayout = findViewById(R.id.share_layout);
        relativeLayout.removeAllViewsInLayout();
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        // Removes the whole cache directory, so anything in the app cache is gone after this
        // screen closes.
        deleteCache(this);
        freeMemory();
    }

    /**
     * The banner is paused before super, the reverse of onResume, which resumes it after super.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    /**
     * Runs when the user comes back to this stopped activity; it sets the global ad flag and
     * re-runs the consent helper when consent preferences already exist, ignoring any exception.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ConstantValues.mInterstitialAd_showing = true;

        try {
            if (AdmobConsent.sharedPreferences_consent!=null){
                new AdmobConsent(this);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Runs on every focus gain or loss, and each call schedules its own check five seconds later,
     * so quick focus changes can queue several.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Rewarded ads are refilled here only while AdmobConsent.consentInformation is
                // null and a network is up.
                if (AdmobConsent.consentInformation == null) {
                    if (isConnectingToInternet()) {
                        // A new single-thread executor is created for each check, so the ad
                        // helpers are constructed off the main thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Load the rewarded ads that are missing
                                if (MyApplicationClass.rewardedAdSave == null) {
                                    new RewardVideoAdSave(ShareImage.this);
                                }
                                if (MyApplicationClass.rewardedAdShare == null) {
                                    new RewardVideoAdShare(ShareImage.this);
                                }
                            }
                        });
                        // shutdown lets the task already submitted finish and accepts no new ones,
                        // so the thread ends afterwards.
                        executor.shutdown();
                    }
                }
            }
        }, 5000);

    }

    /**
     * Returns the stored "isFirstTime" string from the FirstTime file, or null if it was never
     * written; callers compare it with firstTimeKey.
     */
    public String GetSharePreference() {
        final SharedPreferences sharedPreferences = getSharedPreferences("FirstTime", MODE_PRIVATE);
        return sharedPreferences.getString("isFirstTime", null);
    }

    /**
     * Scales the bitmap to fit inside the wanted box while keeping its aspect ratio. When the size
     * already matches, the wanted size is passed through unchanged, and any exception, such as a
     * zero target size, returns the original bitmap.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        try {
            float width_tmp = bitmap.getWidth(), height_tmp = bitmap.getHeight();
            int origWidth = bitmap.getWidth(), origHeight = bitmap.getHeight();
            int scaledDrawWidth = wantedWidth;
            int scaledDrawHeight = wantedHeight;

            if (origHeight != wantedHeight || origWidth != wantedWidth) {
                float factorX = (float) wantedWidth / width_tmp;
                float factorY = (float) wantedHeight / height_tmp;
                // The smaller factor keeps both sides inside the box; for example, 800x400 into
                // 400x400 gives factorX 0.5 and factorY 1.0, uses 0.5 and yields 400x200.
                float factorToUse = (factorX < factorY) ? factorX : factorY;

                // Casting truncates, so 0.333 times 1000 gives 333.
                scaledDrawWidth = (int) (factorToUse * width_tmp);
                scaledDrawHeight = (int) (factorToUse * height_tmp);
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, scaledDrawWidth, scaledDrawHeight, true);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Sends temp_img.png to one specific installed app. A null launch intent is taken to mean the
     * app is not installed, and ActivityNotFoundException, raised when that app has no matching
     * share target, shows a toast.
     */
    public void Instagram(View v) {

        try {
            PackageManager pm = getPackageManager();
            final Intent intent = pm.getLaunchIntentForPackage("com.instagram.android");
            if (intent != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Built the same way as in ShareImage(View), so it needs no saved copy.
                Uri dynamicImageUri = FileProvider.getUriForFile(this, "com.dalladex.pixelimagemaker.fileprovider", new File(this.getIntent().getStringExtra("imageToShare-uri"), "temp_img.png"));
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_STREAM, dynamicImageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/jpeg");
                startActivity(shareIntent);
            } else {
                Toast.makeText(this, "Instagram not installed, Please try later", Toast.LENGTH_SHORT).show();
            }


        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Please install", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries a direct ACTION_SEND to one app's package. If startActivity throws, it opens a web
     * sharer link for the store page instead, and the outer catch logs any failure of that
     * fallback.
     */
    private void shareAppLinkViaFacebook() {
        try {
            if (!isApplicationSentToBackground(ShareImage.this)) {

                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TITLE, "PixLab App");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Created using PixLab App. Use following install link to download :- https://play.google.com/store/apps/details?id=com.dalladex.pixelimagemaker");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by PixLab App");
                    // This second setType replaces text/plain, so the intent goes out as
                    // image/png.
                    shareIntent.setType("image/png");
                    // Here the extra is parsed directly as a Uri string, unlike the helpers that
                    // join it with temp_img.png as a directory.
                    Uri dynamicImageUri = Uri.parse(this.getIntent().getStringExtra("imageToShare-uri"));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, dynamicImageUri);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    // The fallback puts the store page address after the sharer's "u=" parameter
                    // and opens it with ACTION_VIEW.
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl + "https://play.google.com/store/apps/details?id=com.dalladex.pixelimagemaker"));
                    intent.putExtra(Intent.EXTRA_TITLE, "PixLab App");
                    intent.putExtra(Intent.EXTRA_TEXT, "Created using PixLab App. Use following install link to download :- https://play.google.com/store/apps/details?id=com.dalladex.pixelimagemaker");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Created by PixLab App");
                    Uri dynamicImageUri = Uri.parse(this.getIntent().getStringExtra("imageToShare-uri"));
                    intent.putExtra(Intent.EXTRA_STREAM, dynamicImageUri);
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // rate us dialog
    public void DialogBoxClass_Back_2() {


        // One rate dialog at a time: a call while it is showing adds no second one.
        if (rateDialog != null && rateDialog.isShowing()) return;
        // A fresh dialog is built on each call and remembered in rateDialog for the guard above.
        final Dialog dialogBox = new Dialog(context, R.style.Theme_DialogCustom);
        rateDialog = dialogBox;

        dialogBox.setContentView(R.layout.dialogbox_rateus);
        final Button suggestionBtn = dialogBox.findViewById(R.id.suggestions);

        final Button rateBtn = dialogBox.findViewById(R.id.rate_now);

        final ImageButton imageButton = dialogBox.findViewById(R.id.close_view);


        // Showing is skipped while the activity is finishing, because a window for a finishing
        // activity can fail with a bad token error.
        if (!isFinishing()) {
            dialogBox.show();
        }
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, rather than dismiss, also fires the cancel listener set below.
                dialogBox.cancel();
            }
        });

        // Opens a mail compose intent limited by setPackage to one mail app, with a preset
        // address, subject and body, and then closes the dialog.
        suggestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for PixLab App");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " Your suggestion here....");
                emailIntent.setType("text/html");
                emailIntent.setPackage("com.google.android.gm");
                startActivity(Intent.createChooser(emailIntent, "Send mail"));
                dialogBox.cancel();
            }
        });

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The rated flag is written before the store opens, so later visits stop offering
                // the dialog.
                SharedPreferenceFirstTime(firstTimeKey);

                try {
                    // The market: scheme opens the store app; when nothing handles it,
                    // ActivityNotFoundException falls back to the https store page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dalladex.pixelimagemaker")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.dalladex.pixelimagemaker")));
                }

                dialogBox.cancel();
            }
        });
        dialogBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

    }

    /**
     * Stores the given string under "isFirstTime". apply queues the write and commit then writes
     * synchronously on the calling thread, so the value is on disk when this returns.
     */
    public void SharedPreferenceFirstTime(String isFirstTimeClicked) {
        final SharedPreferences sharedPreferences = getSharedPreferences("FirstTime", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("isFirstTime", isFirstTimeClicked);
        editor.apply();
        editor.commit();
    }

    /**
     * Same pattern as SharedPreferenceFirstTime, for the OnBackPressed file and the
     * "isCommingfromPreviousActivity" key.
     */
    public void SharedPreferenceName(String isFirstTimeClicked) {
        final SharedPreferences sharedPreferences = getSharedPreferences(ShareImage.preferenceName, MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("isCommingfromPreviousActivity", isFirstTimeClicked);
        editor.apply();
        editor.commit();
    }

    /**
     * Asks the VM to run pending finalizers and to collect garbage; both calls are hints the
     * runtime may ignore.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Looks at the top activity of the most recent task and returns true when it belongs to
     * another package; recent platform releases limit getRunningTasks mostly to the caller's own
     * tasks.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty task list counts as being in the foreground and returns false.
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a yes/no ad prompt; Yes runs RewardVideoAd and No just closes the dialog.
     */
    public void LoadRewardedAd(String message) {


        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(message);
        alert.setTitle("AD Alert !");


        // Not cancelable, so back presses and outside taps don't dismiss it; the user has to pick
        // a button.
        alert.setCancelable(false);
        alert.setPositiveButton("Yes", (dialog, which) -> RewardVideoAd());

        alert.setNegativeButton("No", (dialog, which) -> {

            dialog.cancel();

        });

        alert.create().show();

    }

    /**
     * Prefers the save rewarded ad and falls back to the share one; pendingAction decides what the
     * dismiss callback does, whichever ad was shown. With neither ad held, a share ad reload
     * starts and the user is told to try again.
     */
    public void RewardVideoAd() {
        if (MyApplicationClass.rewardedAdSave != null) {

            // Set before show, so the global flag is already true while the ad opens.
            ConstantValues.mInterstitialAd_showing = true;

            // Earning the reward starts a new RewardVideoAdSave; the action itself runs in the
            // dismiss callback below.
            MyApplicationClass.rewardedAdSave.show(ShareImage.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d("ContentValues", "The user earned the reward.");

                    new RewardVideoAdSave(ShareImage.this);
                }
            });
            MyApplicationClass.rewardedAdSave.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d("ContentValues", "Ad dismissed fullscreen content.");
                    MyApplicationClass.rewardedAdSave = null;
                    ConstantValues.mInterstitialAd_showing = false;

                    // Action 1 writes sourceBitmap over the current savedImageUri through
                    // SaveBitmap and keeps the Uri it returns.
                    if (pendingAction == 1) {
                        if (!isShared) {
                            if (isSaved) {

                            } else {

                            }
                        }

                        savedImageUri = SaveBitmap(sourceBitmap, savedImageUri);

                    } else if (pendingAction == 2) {
                        // Share unlock: isShared lets later share taps skip the ad. If no save ad
                        // was watched, SaveAndShareImage writes a new copy and shares it;
                        // otherwise nothing is sent here, and the toast prompts another tap.
                        isShared = true;
                        Toast.makeText(ShareImage.this, "Share output now", Toast.LENGTH_SHORT).show();
                        shareAdIcon.setVisibility(View.GONE);
                        if (!isSaved) {

                            SaveAndShareImage();
                        }
                    } else if (pendingAction == 3) {
                        // Save unlock: marks isSaved and saves at once unless a share ad was
                        // already watched. In that case this dismissal saves nothing, and the next
                        // save tap goes straight to SaveAndShareImage.
                        saveAdIcon.setVisibility(View.GONE);
                        isSaved = true;
                        if (!isShared) {
                            SaveAndShareImage();

                            if (savedImageUri != null) {
                                Toast.makeText(ShareImage.this, "Output saved in pictures", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e("ContentValues", "Ad failed to show fullscreen content.");
                    // On failure the field is cleared and a replacement save ad starts loading;
                    // the pending action is not carried out.
                    MyApplicationClass.rewardedAdSave = null;
                    ConstantValues.mInterstitialAd_showing = false;
                    new RewardVideoAdSave(ShareImage.this);


                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d("ContentValues", "Ad showed fullscreen content.");
                    ConstantValues.mInterstitialAd_showing = true;

                }
            });


        } else {
            // Reached when the save ad is null; with the share ad null as well, there is nothing
            // to show.
            if (MyApplicationClass.rewardedAdShare == null) {
                new RewardVideoAdShare(ShareImage.this);
                // The reload was only just started, so the user is asked to try again later.
                Toast.makeText(this, "There is no ad, Please try again", Toast.LENGTH_SHORT).show();

            } else {

                ConstantValues.mInterstitialAd_showing = true;


                MyApplicationClass.rewardedAdShare.show(ShareImage.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.d("ContentValues", "The user earned the reward.");

                        new RewardVideoAdShare(ShareImage.this);
                    }
                });
                // Mirrors the save ad's callback for the share ad field, except that action 3 here
                // adds no saved toast of its own.
                MyApplicationClass.rewardedAdShare.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.d("ContentValues", "Ad dismissed fullscreen content.");
                        MyApplicationClass.rewardedAdShare = null;
                        ConstantValues.mInterstitialAd_showing = false;

                        if (pendingAction == 1) {
                            if (!isShared) {
                                if (isSaved) {

                                } else {

                                }
                            }

                            savedImageUri = SaveBitmap(sourceBitmap, savedImageUri);

                        } else if (pendingAction == 2) {
                            isShared = true;
                            Toast.makeText(ShareImage.this, "Share output now", Toast.LENGTH_SHORT).show();
                            shareAdIcon.setVisibility(View.GONE);
                            if (!isSaved) {
                                SaveAndShareImage();
                            }
                        } else if (pendingAction == 3) {
                            saveAdIcon.setVisibility(View.GONE);
                            isSaved = true;
                            if (!isShared) {
                                SaveAndShareImage();
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.e("ContentValues", "Ad failed to show fullscreen content.");
                        // On failure the field is cleared and a replacement share ad starts
                        // loading; the pending action is not carried out.
                        MyApplicationClass.rewardedAdShare = null;
                        ConstantValues.mInterstitialAd_showing = false;
                        new RewardVideoAdShare(ShareImage.this);

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d("ContentValues", "Ad showed fullscreen content.");
                        ConstantValues.mInterstitialAd_showing = true;

                    }
                });

            }
        }

    }

    /**
     * Writes a new copy on every call and replaces savedImageUri with the result, null on failure.
     * Action 3 reports success with a toast, action 2 shares the new Uri, and any other value only
     * saves.
     */
    public void SaveAndShareImage() {

        savedImageUri = saveBitmap(sourceBitmap);
        if (pendingAction == 3) {
            if (savedImageUri != null) {

                Toast.makeText(ShareImage.this, "Output saved in pictures", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Sharing only happens when the save produced a Uri, so a failed save sends nothing.
            if (pendingAction == 2) {
                if (savedImageUri != null) {
                    ShareImage();
                }
            }
        }
    }

    // Writes the bitmap over an existing image uri; below Android Q a new file is written instead
    public Uri SaveBitmap(Bitmap bitmap, Uri imageUri) {
        // From API 29, the bytes at imageUri are overwritten in place and the same Uri is
        // returned. imageUri must be non-null here, because requireNonNull throws and only
        // IOException is caught.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentResolver resolver = getContentResolver();
                FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(imageUri));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The same Uri is returned whether or not the write succeeded.
            return imageUri;
        }

        // Before Q, imageUri is treated as a file path; the old file is deleted and the picture is
        // written under a new name below, so its location changes.
        File oldFile = new File(imageUri.getPath());
        if (oldFile.exists()) {
            if (oldFile.delete()) {
                System.out.println("file Deleted :" + imageUri.getPath());
            } else {
                System.out.println("file not Deleted :" + imageUri.getPath());
            }
        }

        final File staleFile = new File(imageUri.getPath());
        // A background task deletes the old file again if it still exists and passes the old
        // location to the media scanner.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String uriString = imageUri.toString();
                System.out.println("file not Deleted :");
                if (staleFile.exists()) {
                    staleFile.delete();
                    System.out.println("file not Deleted ,started:");
                }
                MediaScannerConnection.scanFile(context, new String[]{uriString}, null, null);
                return null;
            }
        }.execute();

        // The new name is PixLab_n.png, with n drawn from 0 to 9999 for this method.
        int n = new Random().nextInt(10000);
        File dir = new File(Environment.getExternalStorageDirectory() + "/PixLab");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String IMAGE_NAME = String.format("%s_%d.png", "PixLab", n);
        File file = new File(dir, IMAGE_NAME);

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
        } catch (Exception e) {

        }

        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.TITLE, "PixLab");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

        Uri uri = Uri.fromFile(file.getAbsoluteFile());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        System.out.println("#### savedImageUri <Q " + uri);
        return uri;
    }

    /**
     * Offline it only shows a toast; online it shows the ad prompt when pendingAction is 2 (share)
     * or 3 (save) and does nothing for other values.
     */
    public void setWatchedRewardVideoAd(String message) {

        if (isConnectingToInternet()) {

            if (pendingAction == 2 || pendingAction == 3) {
                LoadRewardedAd(message);
            }

        } else {
            Toast.makeText(ShareImage.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns TRUE as soon as any network reports CONNECTED, and FALSE when there are none or the
     * service is missing; the boxed Boolean is unboxed by the comparisons in onCreate.
     */
    public Boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Only the CONNECTED state counts, so a network that is still connecting gives
                    // false.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks the view tree depth-first: ViewGroups recurse, and TextViews, Buttons included since
     * they subclass TextView, get the asset font. Each call has its own try, so a failure on one
     * view is caught there and the walk continues with its siblings.
     */
    private void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                // A new Typeface is loaded from assets for every TextView reached by this loop.
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/proxima.OTF"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves a new PNG and returns its Uri, or null when nothing was stored. The name is
     * PixLab_n.png with n drawn from 0..999; from Q on, names can repeat.
     */
    public Uri saveBitmap(Bitmap bitmap) {

        Uri uri = null;
        Random r = new Random();
        int n = r.nextInt(1000);
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PixLab_" + n + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                        + File.separator + "PixLab");
                // insert creates a row under Pictures/PixLab; a null result makes requireNonNull
                // throw a NullPointerException, which the outer catch takes, so the method returns
                // null.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    // Only IOException is caught here, so if compress or close fails that way, the
                    // row exists and its Uri is still returned.
                    FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(uri));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    Objects.requireNonNull(fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return uri;

            } else {

                // A null or recycled bitmap skips the write, and the method returns null.
                if (bitmap != null && !bitmap.isRecycled()) {
                    File dir = new File(Environment.getExternalStorageDirectory() + "/PixLab");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    String IMAGE_NAME = String.format("%s_%d.png", "PixLab", n);

                    // Starting name for the loop below; for example, with PixLab_5.png and
                    // PixLab_6.png present and n = 5, it settles on PixLab_7.png.
                    File file = new File(dir, IMAGE_NAME);

                    // A name an earlier save already took moves on to the next free number, so no
                    // saved picture is replaced.
                    while (file.exists()) {
                        file = new File(dir, String.format("%s_%d.png", "PixLab", ++n));
                    }

                    try {
                        FileOutputStream fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.close();
                    } catch (Exception e) {
                        // A failed write returns null, so callers keep no Uri for that file.
                        return null;
                    }


                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Images.Media.TITLE, "PixLab");

                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

                    uri = Uri.fromFile(file.getAbsoluteFile());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }else {
                    return  null;
                }

            }
        } catch (Exception e) {

        }

        // Reached after the pre-Q branch, or after an exception; uri already holds the file Uri if
        // the MediaStore insert threw after it was set.
        return uri;

    }

}
