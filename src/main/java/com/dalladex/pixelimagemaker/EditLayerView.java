/*
 * Runs the light-effect editing screen. It loads a cut-out photo and an original photo from temp
 * PNG files written by the previous screen, shows them with a back and a front light-effect image,
 * and lets the user move, scale and rotate that effect pair with multi-touch gestures. A grid of
 * bundled effects swaps the pair, and a download panel can fetch a pair into a local database on a
 * background task. Stickers from a second grid are added as extra views on the root layout, at
 * most five at a time. Saving draws the root layout into a bitmap and gives its temp file's
 * directory to a share screen; the eraser sends the cut-out to another activity and reloads it in
 * onActivityResult. The gesture detectors are only created after the first pre-draw pass, so touch
 * handling depends on that pass having run.
 */
package com.dalladex.pixelimagemaker;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.pixelimagemaker.Ads.AdmobConsent;
import com.dalladex.pixelimagemaker.Ads.AdmobNativeAdClass;
import com.dalladex.pixelimagemaker.Ads.PopulateUnifiedNativeAdView;
import com.dalladex.pixelimagemaker.Server.DataBaseForLightEffect;
import com.dalladex.pixelimagemaker.Utils.MoveGestureDetector;
import com.dalladex.pixelimagemaker.Utils.RotateGestureDetector;
import com.dalladex.pixelimagemaker.Utils.ShoveGestureDetector;
import com.dalladex.pixelimagemaker.openadclasses.ConstantValues;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class EditLayerView extends AppCompatActivity implements View.OnTouchListener{

    /**
     * Adapter for the light-effect grid: a fixed 40 cells, each showing the drawable named
     * l_e_small_ followed by its 1-based position, in a square cell a quarter of the screen width
     * wide. The item and the id are both just the position.
     */
    public class Imageshower extends BaseAdapter {
        private Context con;
        LayoutInflater inflater=null;

        public Imageshower(Context con){
            this.con=con;
            inflater=(LayoutInflater) con.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 40;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            // A recycled view brings its Holder back through the tag, so the cell size is set only
            // once, when the cell is first inflated.
            Holder holder = null;
            if (view == null) {
                holder = new Holder();

                view = inflater.inflate(R.layout.grid_view_light_effect_layout, null);

                holder.imageView = view.findViewById(R.id.light_effect_imageView);
                holder.imageView.getLayoutParams().width =screenWidth / 4;
                holder.imageView.getLayoutParams().height =screenWidth / 4;

                view.setTag(holder);
            } else {

                holder = (Holder) view.getTag();

            }

            // The thumbnail is looked up by name, so position 0 shows l_e_small_1 and position 39
            // shows l_e_small_40; a name with no drawable yields id 0.
            Resources resource = getApplication().getResources();
            int resourceId = resource.getIdentifier("l_e_small_"+(i+1) , "drawable",
                    getApplication().getPackageName());
            holder.imageView.setImageResource(resourceId);


            //showing downloaded image in grid view
            if (i > 39){

             String light_effect_front_image= dataBaseForLightEffect.ExistLightEffectFrontName("light_effect_front_image_"+(i+1));
             String light_effect_back_image= dataBaseForLightEffect.ExistLightEffectBackName("light_effect_back_image_"+(i+1));

             if (light_effect_front_image.equals("light_effect_front_image_"+(i+1))  && light_effect_back_image.equals("light_effect_back_image_"+(i+1))){
                 holder.imageView.setBackgroundColor(Color.TRANSPARENT);
             }else {
                 holder.imageView.setBackgroundColor(Color.parseColor("#313131"));
             }
            }else {
                holder.imageView.setBackgroundColor(Color.TRANSPARENT);
            }


            System.out.println("Image set to pos : " + i);

            return view;
        }
        public class Holder
        {
            ImageView imageView;

        }
    }

    /**
     * Adapter for the sticker grid: 75 cells of the size given to the constructor, each wired so
     * that a tap adds that sticker to the photo and closes the sticker panel. getItem and
     * getItemId carry no data.
     */
    public class LightEffectStickers extends BaseAdapter
    {
        int cellWidth;
        int cellHeight;
        LayoutInflater inflater;
        public LightEffectStickers(Context c, int cellWidth, int cellHeight)
        {
            this.context = c;
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
        }
        @Override
        public int getCount() {
            return 75;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is fetched only when a new cell must be inflated; a recycled view is
            // reused as it is, and the Holder is rebuilt on every bind instead of being kept as a
            // tag.
            if (convertView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.gridview_sticker_layout, null);
            }
            Holder holder=new Holder();
            holder.imageView = convertView.findViewById(R.id.light_effect_imageView);
            holder.imageView.getLayoutParams().width = cellWidth;
            holder.imageView.getLayoutParams().height = cellHeight;
            // Five pixels of padding and CENTER_INSIDE keep the whole sticker visible inside the
            // square cell.
            holder.imageView.setPadding(5, 5, 5, 5);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            int resID;
            // The grid shows the drawable sticker<n> while a tap adds sticker_<n>, with n =
            // position + 1; position 0 shows sticker1 and adds sticker_1, so both names must exist
            // for every position below 75.
            resID = getResources().getIdentifier("sticker" + (position + 1), "drawable", getPackageName());
            holder.imageView.setImageResource(resID);
            // The listener is set again on every bind, so a recycled cell acts for its current
            // position.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int res;
                    res = getResources().getIdentifier("sticker_" + (position + 1), "drawable", getPackageName());

                    addStickerImage(res);

                        // Clearing the toolbar highlight and hiding the panel together return the
                        // screen to its idle state after a pick.
                        unselectColors();
                        grid_RelativeLayout_stickers.setVisibility(View.INVISIBLE);

                }
            });
            return convertView;
        }
        Context context;
        public class Holder
        {
            ImageView imageView;
        }
    }


    /**
     * Request code for the eraser screen; onActivityResult only reloads the cut-out when this code
     * comes back with result code 2.
     */
    public int Request_Code = 200;

    //for stickers
    int stickerCount = 0;

    public TextView light_effect_pack;
    /**
     * Sticker currently in edit mode, or null before the first sticker is added; touches on the
     * effect images and pressing save both take it out of edit mode.
     */
    public StickerImageView mCurrentView;
    public DataBaseForLightEffect dataBaseForLightEffect;
    public Button download_now;
    public ImageButton closeDownloadButton;
    /**
     * imageBitmap is the cut-out shown in croppedImageView, imageBitmap_ori the original photo in
     * originalImageView, and back_bitmap and front_bitmap the light-effect pair shown in
     * backImageView and topImageView.
     */
    public Bitmap imageBitmap, imageBitmap_ori, front_bitmap, back_bitmap;
    ImageButton lightEffectsButton, stickersButton, saveButton, eraserButton;
    TextView lightText, stickersText, saveText, eraserText;
    /**
     * Display size in pixels, read in onCreate and again after the eraser returns; grid cell sizes
     * and photo fitting are derived from it.
     */
    int screenWidth, screenHeight;
    ImageView originalImageView, backImageView, croppedImageView, topImageView, downloadImageDisplay;
    Button noButton, yesButton;
    RelativeLayout exitLayout;
    Uri savedImageUri;
    /**
     * Panel holding the light-effect grid; the toolbar toggles it and picking a bundled effect
     * hides it.
     */
    public RelativeLayout gridView_layout;
    public RelativeLayout grid_RelativeLayout_stickers;
    /**
     * Panel offering to download an effect pair, with its preview image, status text, progress bar
     * and close button.
     */
    public RelativeLayout download_light_effect_layout;
    public ProgressDialog progressDialog;
    public GridView grid_layout_stickers;
    private Imageshower download_after_show_adapter;
    public GridView gridView_light_effect_images;
    public NumberProgressBar numberProgressBar;
    public LightEffectStickers lightEffectStickers;
    float density;



    //touch rotate and move variables

    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ShoveGestureDetector mShoveDetector;
    /**
     * Shared transform for backImageView and topImageView; onTouch rebuilds it from the gesture
     * fields below on every event, so both images carry the same placement.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Current zoom of the effect pair, starting at 1.5 and kept between 0.1 and 10 by
     * ScaleListener.
     */
    private float mScaleFactor = 1.5f;
    /**
     * Accumulated rotation in degrees, changed by RotateListener and applied on the next matrix
     * rebuild.
     */
    private float mRotationDegrees = 0.f;
    /**
     * Point in the root layout where the centre of the scaled effect image is placed; it starts at
     * the layout centre and follows drag gestures.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private float minScaleFactor = 0.1f;

    /**
     * Size of the back bitmap after fitting into 480 by 800; used to find the image centre for
     * rotation and placement.
     */
    private int mImageWidth,mImageHeight;
    /**
     * Opacity applied to both effect views on each touch; 255 is fully opaque.
     */
    private int mAlpha = 255;
    /**
     * Stickers currently on the root layout, in the order added; deleting a sticker removes it
     * from this list.
     */
    private ArrayList<View> mViews;
    /**
     * Root layout holding the photo layers, effect views and stickers; it is sized to the original
     * photo and is what getScreenShot captures. Being static, it is reachable without an instance.
     */
    public static RelativeLayout relativeLayout;
    public ArrayList<String> light_effect_back_image_urls = new ArrayList<>();
    public ArrayList<String> light_effect_front_image_urls = new ArrayList<>();
    public ArrayList<String> light_effect_small_image_urls_size_check = new ArrayList<>();
    /**
     * 1-based number of the light-effect pair to download; it names the pair's database rows when
     * the download task stores them.
     */
    public int url_position = 13;
    Handler H = new Handler();
    /**
     * Server URLs of the back and front images of the pair in url_position, read by the download
     * task.
     */
    String backImageUrl,frontImageUrl;


    /**
     * Writes the bitmap as a full-quality PNG named temp_img.png into the app-private directory
     * Pix Lab, replacing any earlier file, and returns the directory path. The receiving screen
     * rebuilds the file path from that directory and the fixed name. A failed write is only
     * printed, and the path is still returned.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Pix Lab", Context.MODE_PRIVATE);
        File mypath=new File(directory,"temp_img.png");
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
     * Moves edit mode to the given sticker: the previous one, if any, leaves edit mode first, so
     * at most one sticker is in edit mode at a time.
     */
    private void setCurrentEdit(StickerImageView current){
        if (null != mCurrentView) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = current;
        mCurrentView.setInEdit(true);

    }

    /**
     * Consumes every touch that reaches the activity itself, so those events go no further.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return true;
    }
    /**
     * Touch handler for both effect views. It takes any sticker out of edit mode and feeds the
     * event to the scale, rotate, move and shove detectors, whose listeners update the gesture
     * fields. It then rebuilds the shared matrix. The detectors are created in RotatePanZoomHair,
     * the same call that attaches this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        System.out.println("****" + view);
        if (null!= mCurrentView){
            mCurrentView.setInEdit(false);
        }

        // All four detectors see every event; each listener changes only its own field.
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        mShoveDetector.onTouchEvent(event);

        System.out.println("################################");
        // Centre of the image after scaling; a 480 by 600 bitmap at zoom 1.5 gives (360, 450).
        final float focusX = mImageWidth * mScaleFactor / 2.0f;
        final float focusY = mImageHeight * mScaleFactor / 2.0f;
        // The steps run in this order: reset, scale, rotate about the scaled centre, then
        // translate, so rotation pivots on the image centre. Continuing the example with a focus
        // of (540, 900), the translation is (180, 450), which puts the image centre on the focus
        // point.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, focusX, focusY);
        mMatrix.postTranslate(mFocusX - focusX, mFocusY - focusY);
        System.out.println("### x_position"+(mFocusX - focusX)+"y_position"+(mFocusY - focusY));
        // Both views get the same matrix and alpha so the front and back effect images stay
        // aligned.
        topImageView.setImageMatrix(mMatrix);
        topImageView.setAlpha(mAlpha);

        backImageView.setImageMatrix(mMatrix);
        backImageView.setAlpha(mAlpha);
        return true;
    }

    /**
     * Decodes stored image bytes; BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    private Bitmap convertToBitmap(byte[] picture_bytes) {
        return BitmapFactory.decodeByteArray(picture_bytes, 0, picture_bytes.length);
    }

    /**
     * Deletes the app cache directory recursively and ignores any exception.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Recursive delete: a directory is emptied child by child and then removed, and a file is
     * removed directly. Anything else, including null, gives false. The first child that cannot be
     * deleted stops the walk and returns false, leaving the directory and its remaining children
     * in place.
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
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }



    /**
     * Releases the large bitmaps and clears the URL lists before the activity goes away. Each
     * recycled bitmap field is set to null, so later code cannot reach a recycled bitmap through
     * it. The cache directory is then emptied and a finalization and collection are requested.
     */
    @Override
    protected void onDestroy() {
        light_effect_back_image_urls.clear();
        light_effect_front_image_urls.clear();
        light_effect_small_image_urls_size_check.clear();
        if (imageBitmap_ori != null){
            imageBitmap_ori.recycle();
            imageBitmap_ori = null;
        }
        if (back_bitmap != null) {
            back_bitmap.recycle();
            back_bitmap = null;
        }
        if (front_bitmap != null){
            front_bitmap.recycle();
            front_bitmap = null;
        }
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();


        super.onDestroy();
    }

    /**
     * Back only shows the exit confirmation panel; leaving happens through its yes button.
     */
    @Override
    public void onBackPressed() {
        exitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_layer_view);

        //admob
        //check user consent
        if (AdmobConsent.sharedPreferences_consent!= null){
            // A native ad is shown only when consent was stored as true and some network is
            // connected. When no consent preferences exist yet, the consent flow is started
            // instead and no ad is loaded here.
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent" , false)
                    && isConnectingToInternet()){
                ConstantValues.mInterstitialAd_showing = false;
                showNativeAd_exit();
            }

        }else {
            // check user consent
            new AdmobConsent(EditLayerView.this);
        }

        lightEffectsButton = findViewById(R.id.light_effects_button);
        stickersButton = findViewById(R.id.stickers_button);
        saveButton = findViewById(R.id.save_button);
        eraserButton = findViewById(R.id.eraser_button);

        lightText = findViewById(R.id.light_text);
        stickersText = findViewById(R.id.stickers_text);
        saveText = findViewById(R.id.save_text);
        eraserText = findViewById(R.id.eraser_text);

         noButton = findViewById(R.id.no);
         yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);
        // The exit panel starts hidden and only appears when back is pressed.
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
                // Calls the superclass handler directly, because this class's own onBackPressed
                // only shows the panel again.
                EditLayerView.super.onBackPressed();
            }
        });

        // Database of downloaded effect pairs; the grid code and the save helpers read and write
        // it.
        dataBaseForLightEffect = new DataBaseForLightEffect(this);

        mViews = new ArrayList<>();



        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth  = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = getResources().getDisplayMetrics().density;


        relativeLayout = findViewById(R.id.root_Layout);
        gridView_layout = findViewById(R.id.gridView_layout);
        gridView_layout.setVisibility(View.INVISIBLE);
        originalImageView = findViewById(R.id.original_imageView);
        backImageView = findViewById(R.id.back_imageView);
        croppedImageView = findViewById(R.id.cropped_imageView);
        topImageView = findViewById(R.id.top_imageView);
        grid_layout_stickers = findViewById(R.id.grid_layout_stickers);
        download_now = findViewById(R.id.download_now);
        closeDownloadButton = findViewById(R.id.close_download_layout);
        gridView_light_effect_images = findViewById(R.id.gridView_light_effect_images);
        grid_RelativeLayout_stickers = findViewById(R.id.grid_RelativeLayout_stickers);
        download_light_effect_layout = findViewById(R.id.download_light_effect_layout);
        light_effect_pack = findViewById(R.id.light_effect_pack);
        numberProgressBar = findViewById(R.id.number_progress_bar);
        downloadImageDisplay = findViewById(R.id.download_image_display);

        grid_RelativeLayout_stickers.setVisibility(View.INVISIBLE);
        download_light_effect_layout.setVisibility(View.INVISIBLE);
        numberProgressBar.setVisibility(View.INVISIBLE);

        // Sticker cells are square, a quarter of the screen width wide, e.g. 270 px on a 1080 px
        // wide screen.
        lightEffectStickers = new LightEffectStickers(this, screenWidth/4, screenWidth/4);
        grid_layout_stickers.setAdapter(lightEffectStickers);
        // Pulse animation for the download button; a download cancels it when it starts.
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimation);


        // The previous screen passes a directory, not a file, and the cut-out is read from
        // temp_img.png inside it. A failed read is only printed, leaving imageBitmap as it was.
        final String imageDirectory = getIntent().getStringExtra("image_Uri");
        try
        {
            File f=new File(imageDirectory, "temp_img.png");
            FileInputStream in = new FileInputStream(f);
            imageBitmap = BitmapFactory.decodeStream(in);
            in.close();


        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Fits the cut-out inside the screen while keeping its aspect ratio; see
        // resizeImageToNewSize for the arithmetic.
        imageBitmap = resizeImageToNewSize(imageBitmap,screenWidth,screenHeight);
        croppedImageView.setImageBitmap(imageBitmap);

        // The original photo is read from temp_img_ori.png in the directory given by a second
        // extra and is fitted to the screen the same way.
        final String originalImageDirectory = getIntent().getStringExtra("image_Uri_original");
        try
        {
            File f=new File(originalImageDirectory, "temp_img_ori.png");
            FileInputStream in = new FileInputStream(f);
            imageBitmap_ori = BitmapFactory.decodeStream(in);
            in.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        imageBitmap_ori = resizeImageToNewSize(imageBitmap_ori,screenWidth,screenHeight);
        originalImageView.setImageBitmap(imageBitmap_ori);
        // back bitmap for rotate zoom
        back_bitmap = BitmapFactory.decodeResource(getResources(), (R.drawable.l_e_back_1));
        // front bitmap for rotate zoom
        front_bitmap = BitmapFactory .decodeResource(getResources(), (R.drawable.l_e_front_1));
        // Effect images are fitted inside 480 by 800, not the screen, and the gesture maths uses
        // this fitted size.
        back_bitmap = resizeImageToNewSize(back_bitmap, 480, 800);
        front_bitmap = resizeImageToNewSize(front_bitmap, 480, 800);

        backImageView.setImageBitmap(back_bitmap);
        topImageView.setImageBitmap(front_bitmap);

        download_after_show_adapter = new Imageshower(this);
        gridView_light_effect_images.setAdapter(download_after_show_adapter);

        gridView_light_effect_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println("##### position "+i);
                if (i>39) {

                    System.out.println("##### position > "+i);
                    System.out.println("####### dataBaseForLightEffect.LightEffectBackTableImages().size() "+ dataBaseForLightEffect.LightEffectBackTableImages().size());

                    String light_effect_front_image= dataBaseForLightEffect.ExistLightEffectFrontName("light_effect_front_image_"+(i+1));
                    String light_effect_back_image= dataBaseForLightEffect.ExistLightEffectBackName("light_effect_back_image_"+(i+1));

                    if (light_effect_front_image.equals("light_effect_front_image_"+(i+1))  && light_effect_back_image.equals("light_effect_back_image_"+(i+1))){

                        System.out.println("######## images available");
                        System.out.println("####### light_effect_back_image_"+(i+1));
                        byte [] picture_bytes = dataBaseForLightEffect.RetrieveBigBackImagesFromDB("light_effect_back_image_"+(i+1));
                        back_bitmap = convertToBitmap(picture_bytes);
                        back_bitmap = resizeImageToNewSize(back_bitmap, 480, 800);

                        byte [] picture_bytes2 = dataBaseForLightEffect.RetrieveBigFrontImagesFromDB("light_effect_front_image_"+(i+1));
                        front_bitmap = convertToBitmap(picture_bytes2);
                        front_bitmap = resizeImageToNewSize(front_bitmap,480, 800);

                        mImageWidth = back_bitmap.getWidth();
                        mImageHeight = back_bitmap.getHeight();

                        backImageView.setImageBitmap(back_bitmap);
                        topImageView.setImageBitmap(front_bitmap);
                        gridView_layout.setVisibility(View.INVISIBLE);

                    }else {

                        // images not available
                        download_light_effect_layout.setVisibility(View.VISIBLE);

                        url_position = i + 1;
                        backImageUrl = "http://203.0.113.10/lighteffectapp/LightEffectImages/l_e_back_"+url_position+".webp";
                        frontImageUrl = "http://203.0.113.10/lighteffectapp/LightEffectImages/l_e_front_"+url_position+".webp";
                        System.out.println("######## images not available");
                        download_now.setVisibility(View.VISIBLE);
                        download_now.startAnimation(myAnim);
                        numberProgressBar.setVisibility(View.INVISIBLE);
                        light_effect_pack.setText("Light Effect Image");
                        int resId = getApplication().getResources().getIdentifier("l_e_small_"+url_position , "drawable", getApplication().getPackageName());
                        downloadImageDisplay.setImageResource(resId);

                    }
                }else {
                    // Bundled pairs are looked up by name: position 0 loads l_e_back_1 and
                    // l_e_front_1, each fitted inside 480 by 800. The panel then closes and the
                    // toolbar highlight clears.
                    int resId = getApplication().getResources().getIdentifier("l_e_back_"+(i+1) , "drawable",
                            getApplication().getPackageName());
                    int resId2 = getApplication().getResources().getIdentifier("l_e_front_"+(i+1) , "drawable",
                            getApplication().getPackageName());
                    back_bitmap = BitmapFactory.decodeResource(getResources(), resId);
                    back_bitmap = resizeImageToNewSize(back_bitmap, 480, 800);
                    front_bitmap = BitmapFactory.decodeResource(getResources(), resId2);
                    front_bitmap = resizeImageToNewSize(front_bitmap, 480, 800);
                    backImageView.setImageBitmap(back_bitmap);
                    topImageView.setImageBitmap(front_bitmap);
                    gridView_layout.setVisibility(View.INVISIBLE);
                    unselectColors();


                }

            }
        });

        download_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A download starts only when some network is connected: the button is hidden and
                // the progress bar shown at 0 before the task runs. Otherwise only a toast
                // appears.
                if (isConnectingToInternet()){
                    myAnim.cancel();
                    download_now.setVisibility(View.INVISIBLE);
                    numberProgressBar.setVisibility(View.VISIBLE);
                    numberProgressBar.setProgress(0);
                    new DownloadLightEffectImageFromServer().execute();

                }else {
                    Toast.makeText(EditLayerView.this, "Please connect to Internet ",Toast.LENGTH_SHORT).show();
                }


            }
        });

        closeDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the download panel; the running task turns this button's clickable flag
                // off until it finishes.
                download_light_effect_layout.setVisibility(View.INVISIBLE);
            }
        });


        // The root layout takes the fitted size of the original photo, so the saved screenshot
        // covers the photo area and not the whole screen.
        relativeLayout.getLayoutParams().width = imageBitmap_ori.getWidth();
        relativeLayout.getLayoutParams().height = imageBitmap_ori.getHeight();

        // Initial image size for the gesture maths, taken from the default back bitmap.
        mImageWidth = back_bitmap.getWidth();
        mImageHeight = back_bitmap.getHeight();

        // Measured sizes are only known after layout, so gesture setup waits for the first
        // pre-draw. The listener removes itself so setup runs once, and returning true lets that
        // frame draw.
        ViewTreeObserver vto = relativeLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){


            @Override
            public boolean onPreDraw() {
                relativeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                RotatePanZoomHair(relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight());

                return true;
            }
        });

    }

    /**
     * Sets up gestures for the effect pair after layout. The focus starts at the centre of the w
     * by h layout, and the shared matrix gets the starting zoom plus a translation that centres
     * the image there. It then attaches the touch listeners to both effect views and creates the
     * four detectors. With w = 1080, h = 1600, a 480 by 600 image and zoom 1.5, the focus is (540,
     * 800) and the translation is (180, 350).
     */
    public void RotatePanZoomHair(int w, int h){
        mFocusX = (w / 2.0f);
        mFocusY = (h / 2.0f);

        System.out.println("### mImageWidth"+mImageWidth+"mImageHeight"+mImageHeight);

        System.out.println("###  mFocusX : ++++ "+mFocusX + " mFocusY : ++++ "+mFocusY );

        backImageView.setOnTouchListener(this);
        topImageView.setOnTouchListener(this);
        final float focusX = mImageWidth * mScaleFactor / 2.0f;
        final float focusY = mImageHeight * mScaleFactor / 2.0f;


        mMatrix.postScale(mScaleFactor,mScaleFactor);
        if (mScaleFactor <= minScaleFactor)
        {
            mScaleFactor= 0.2f;
            mMatrix.postScale(mScaleFactor,mScaleFactor);
        }

        mMatrix.postTranslate(mFocusX - focusX, mFocusY - focusY);
        backImageView.setImageMatrix(mMatrix);
        topImageView.setImageMatrix(mMatrix);

        System.out.println("###  MFocus x:"+
                mFocusX+"MFocus y:"+mFocusY+"Nex x"+(mFocusX - focusX)+"New Y:"+(mFocusY - focusY));


        // The detectors are created in the same main-thread call that attaches the touch
        // listeners, so they exist before any touch is dispatched to onTouch.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        mShoveDetector = new ShoveGestureDetector(getApplicationContext(), new ShoveListener());

    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the zoom by each step's scale factor before clamping it, e.g. 8 × 1.5 =
            // 12 is held at 10.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Subtracts each rotation delta from the running angle; onTouch applies the new angle
            // when it rebuilds the matrix.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    /**
     * Keeps the focus point within the root layout's bounds. The checks form one if-else chain, so
     * each call adjusts at most one coordinate, tested in this order: x below 0, y below 0, x past
     * the width, y past the height.
     */
    public void ScreenOut() {
        if (mFocusX <=0){
            mFocusX = 0;

        }else if (mFocusY <=0 ){
            mFocusY=0;

        }else if (mFocusX > relativeLayout.getWidth()){
            mFocusX = relativeLayout.getWidth();

        }else if (mFocusY > relativeLayout.getHeight()){
            mFocusY = relativeLayout.getHeight();

        }

    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Adds each drag step's focus delta to the focus point, then clamps the result with
            // ScreenOut.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            ScreenOut();

            return true;
        }
    }

    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {

        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            return true;
        }


    }



    /**
     * Scales a bitmap to fit inside new_width by new_height while keeping its aspect ratio, using
     * the smaller of the two ratios. A 960 by 1200 bitmap fitted into 480 by 800 gives ratios 0.5
     * and 0.667; 0.5 is used, and the result is 480 by 600. An exact size match keeps the size,
     * and any exception, such as a null input, returns the input unchanged.
     */
    public Bitmap resizeImageToNewSize(Bitmap inputBitmap, int new_width, int new_height ) {
        try{
            int width = inputBitmap.getWidth();
            int height = inputBitmap.getHeight();

            float finalWidth = new_width;
            float finalHeight = new_height;
            // fit inside the requested size, keeping the aspect ratio
            if (height != new_height || width != new_width){
                float ratioWidth = finalWidth / (float)width;
                float ratioHeight = finalHeight / (float)height;
                float finalRatio = ratioWidth < ratioHeight ? ratioWidth : ratioHeight;
                finalHeight = (float)height * finalRatio;
                finalWidth = (float)width * finalRatio;
            }
            if(new_width==new_height){

                inputBitmap = Bitmap.createScaledBitmap(inputBitmap, screenWidth, screenWidth, true);
            }

            // The float sizes are truncated to whole pixels, e.g. 479.6 becomes 479.
            inputBitmap = Bitmap.createScaledBitmap(inputBitmap, (int) finalWidth, (int) finalHeight, true);
        }catch (Exception e){ }


        return inputBitmap;
    }

    /**
     * Reads the whole response into memory in 8 KB chunks until the stream ends and returns the
     * bytes. Any I/O failure, including failing to connect, returns null.
     */
    public byte[] downloadUrl(URL toDownload) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            byte[] chunk = new byte[8192];

            InputStream in = toDownload.openStream();
            int bytesRead;

            while ((bytesRead = in.read(chunk)) > 0) {
                outputStream.write(chunk, 0, bytesRead);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outputStream.toByteArray();
    }
    /**
     * Same read loop as downloadUrl; the download task uses it for the front image.
     */
    public byte[] downloadUrl2(URL toDownload) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            byte[] chunk = new byte[8192];

            InputStream in = toDownload.openStream();
            int bytesRead;

            while ((bytesRead = in.read(chunk)) > 0) {
                outputStream.write(chunk, 0, bytesRead);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outputStream.toByteArray();
    }

    //add each item to database
    public boolean SaveLightEffectBigBackImage(int identity, byte[] data, String images, int bytes_size)
    {
        // Stores a downloaded back image under its name unless a row with that name already
        // exists. A duplicate returns false without writing, a stored row returns true, and a
        // failed insert returns false. The database is closed on each of these paths.
        dataBaseForLightEffect.Open();



        String storedName = dataBaseForLightEffect.ExistLightEffectBackName(images);

        if(storedName.equals(images))
        {
            dataBaseForLightEffect.Close();
            return false;
        }


        try
        {
            dataBaseForLightEffect.Open();
            dataBaseForLightEffect.InsertBigBackImages(identity, data, images, bytes_size);
            dataBaseForLightEffect.Close();

            return true;
        }
        catch (Exception ex)
        {


            dataBaseForLightEffect.Close();

        }

        return false;
    }


    //add each item to database
    public boolean SaveLightEffectBigFrontImage(int identity, byte[] data, String images, int bytes_size)
    {
        // Same flow as SaveLightEffectBigBackImage, applied to the front-image table, with the
        // same duplicate check and return values.
        dataBaseForLightEffect.Open();



        String storedName = dataBaseForLightEffect.ExistLightEffectFrontName(images);

        if(storedName.equals(images))
        {
            dataBaseForLightEffect.Close();
            return false;
        }


        try
        {
            dataBaseForLightEffect.Open();
            dataBaseForLightEffect.InsertBigFrontImages(identity, data, images, bytes_size);
            dataBaseForLightEffect.Close();

            return true;
        }
        catch (Exception ex)
        {


            dataBaseForLightEffect.Close();

        }

        return false;
    }


    /**
     * Toolbar click handler, dispatched by view id. Every click first clears all highlights and
     * then highlights the pressed button. The light-effect and sticker buttons toggle their own
     * panel and hide the other one; save and eraser hide both panels and start delayed work behind
     * a progress dialog.
     */
    public void OnClickButton(View view)
    {
        unselectColors();
        switch (view.getId())
        {
            case R.id.light_effects_button:
                lightEffectsButton.setColorFilter(getResources().getColor(R.color.select_color));
                lightText.setTextColor(getResources().getColor(R.color.select_color));
                grid_RelativeLayout_stickers.setVisibility(View.INVISIBLE);
                // Toggle: a second press closes the panel and drops the highlight just set.
                if (gridView_layout.getVisibility() == View.INVISIBLE){
                    gridView_layout.setVisibility(View.VISIBLE);
                }else {
                    unselectColors();
                    gridView_layout.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.stickers_button:
                stickersButton.setColorFilter(getResources().getColor(R.color.select_color));
                stickersText.setTextColor(getResources().getColor(R.color.select_color));
                gridView_layout.setVisibility(View.INVISIBLE);
                if (grid_RelativeLayout_stickers.getVisibility() == View.INVISIBLE){
                    grid_RelativeLayout_stickers.setVisibility(View.VISIBLE);
                }else {
                    grid_RelativeLayout_stickers.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.save_button:
                // The current sticker leaves edit mode first, so the screenshot shows it outside
                // edit mode.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                grid_RelativeLayout_stickers.setVisibility(View.INVISIBLE);
                gridView_layout.setVisibility(View.INVISIBLE);
                saveButton.setColorFilter(getResources().getColor(R.color.select_color));
                saveText.setTextColor(getResources().getColor(R.color.select_color));
                progressDialog = ProgressDialog.show(EditLayerView.this, "Please Wait", "Image is processing");

                // The capture runs 500 ms later on the main thread, after the dialog has been
                // shown, and ends by dismissing the dialog.
                Handler handler1 = new Handler();
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        // Captures the root layout, stores it as temp_img.png and passes only the
                        // directory to the share screen, which must look for that file name. The
                        // share screen opens only while this app is on top; otherwise the image is
                        // still saved but nothing opens.
                        final Bitmap bitmap = getScreenShot();
                        String imageDirectory= saveToInternalStorage(bitmap);
                        if (!isApplicationSentToBackground(getApplicationContext())) {
                            Intent shareIntent = new Intent(EditLayerView.this, ShareImage.class);
                            shareIntent.putExtra("imageToShare-uri",imageDirectory);
                            // REORDER_TO_FRONT brings an already running share screen forward
                            // instead of starting another copy.
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(shareIntent);
                            progressDialog.dismiss();
                            unselectColors();
                        }
                        unselectColors();
                        progressDialog.dismiss();
                    }
                };
                handler1.postDelayed(runnable1, 500);
                break;
            case R.id.eraser_button:
                grid_RelativeLayout_stickers.setVisibility(View.INVISIBLE);
                gridView_layout.setVisibility(View.INVISIBLE);
                eraserButton.setColorFilter(getResources().getColor(R.color.select_color));
                eraserText.setTextColor(getResources().getColor(R.color.select_color));
                progressDialog = ProgressDialog.show(EditLayerView.this, "Please Wait", "Image is processing");

                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The eraser gets the current cut-out through the same temp file and
                        // returns its result to onActivityResult under Request_Code.
                        String imageDirectory= saveToInternalStorage(imageBitmap);
                        if (!isApplicationSentToBackground(getApplicationContext())) {
                            Intent intent = new Intent(EditLayerView.this,EchoMirroEraser.class);
                            intent.putExtra("image_Uri",imageDirectory);
                            startActivityForResult(intent,Request_Code);
                            progressDialog.dismiss();
                            unselectColors();
                        }
                        unselectColors();
                        progressDialog.dismiss();
                    }
                };
                handler.postDelayed(runnable, 500);
                break;
        }
    }

    /**
     * Renders the root layout into a new ARGB_8888 bitmap. The copy of the drawing cache is used
     * only for its size; the returned image comes from drawing the view onto a fresh canvas.
     */
    public Bitmap getScreenShot() {
        View view = findViewById(R.id.root_Layout);
        view.setDrawingCacheEnabled(true);
        Bitmap screenshot =  Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap b =  Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Resets all four toolbar icons and labels to the unselected color; called before one is
     * highlighted and after each action.
     */
    public void unselectColors(){
        lightEffectsButton.setColorFilter(getResources().getColor(R.color.unselect_color));
        lightText.setTextColor(getResources().getColor(R.color.unselect_color));
        stickersButton.setColorFilter(getResources().getColor(R.color.unselect_color));
        stickersText.setTextColor(getResources().getColor(R.color.unselect_color));
        eraserButton.setColorFilter(getResources().getColor(R.color.unselect_color));
        eraserText.setTextColor(getResources().getColor(R.color.unselect_color));
        saveButton.setColorFilter(getResources().getColor(R.color.unselect_color));
        saveText.setTextColor(getResources().getColor(R.color.unselect_color));
    }

    /**
     * Reads the boolean key_name from the MyPref preferences, giving false when it is absent.
     */
    public boolean RetrievedSharedPreference(){
        SharedPreferences sharedPreferences =  getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("key_name", false);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data){
        // Reloads the cut-out only when the eraser returns result code 2. The result's erase_image
        // extra is a directory containing temp_img.png, read the same way as in onCreate. Any
        // exception, including a missing result intent, is ignored and the screen keeps its
        // current images.
        if (requestCode == Request_Code && resultCode == 2 ) {

                try{

                    String erase_path = data.getStringExtra("erase_image");

                    try
                    {
                        File f=new File(erase_path, "temp_img.png");
                        FileInputStream in = new FileInputStream(f);
                        imageBitmap = BitmapFactory.decodeStream(in);
                        in.close();


                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // The screen size is read again so fitting uses the current display.
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    screenWidth  = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;
                    density = getResources().getDisplayMetrics().density;

                    imageBitmap = resizeImageToNewSize(imageBitmap,screenWidth,screenHeight);
                    croppedImageView.setImageBitmap(imageBitmap);

                    // The original photo is fitted again too; a bitmap that already fits the
                    // screen keeps its size, since its limiting ratio is 1.
                    imageBitmap_ori = resizeImageToNewSize(imageBitmap_ori,screenWidth,screenHeight);
                    originalImageView.setImageBitmap(imageBitmap_ori);

                }catch (Exception ex){ }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports whether another app's activity is on top of the most recent task. Any exception, or
     * an empty task list, gives false, and the callers then go on as if in the foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }catch (Exception ex){
            return false;
        }
        return false;
    }

    /**
     * Writes a PNG to Pictures/Pix Lab from Android Q on, otherwise to a Pix Lab folder under
     * external storage. Returns a content Uri or a file Uri respectively; below Q, null when the
     * file could not be written.
     */
    public Uri FinalSaveBitmap(Bitmap bitmap) {
        // Create a name for our saved image file
        savedImageUri = null;
        String fullPath = null;
        String fileName = null;
        //generate a random number to put it in the name of the image file
        Random generator = new Random();
        // n is a random number from 0 to 9999 that goes into the file name.
        int n = 10000;
        n = generator.nextInt(n);

        String appName = "Pix Lab";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, the name has no separator, e.g. n = 42 gives Pix Lab42.png. The
            // media row is inserted first so its Uri can be opened for writing, and a null Uri
            // makes requireNonNull throw.
            fileName = appName + n + ".png";
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + appName);
            // pass in the content Resolver  to a certain Uri for images.
            savedImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("#### savedImageUri >Q "+savedImageUri);
            try {
                FileOutputStream output = (FileOutputStream) getContentResolver().openOutputStream(Objects.requireNonNull(savedImageUri));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                Objects.requireNonNull(output);
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
                    /*
                    Below Android Q the file is written directly under getExternalStorageDirectory;
                    fileName contains both the app name and a random number.
                     */
            fullPath = Environment.getExternalStorageDirectory() + "/Pix Lab";
            File dir = new File(fullPath);
            //create the folder if it does not exist
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Below Q the name uses an underscore, e.g. Pix Lab_42.png, and the gallery row is
            // added only after the file is written.
            fileName = String.format("%s_%d.png", appName, n);
            File outFile = new File(dir, fileName);
            try {
                //create a new file output stream for our path
                FileOutputStream outputStream = new FileOutputStream(outFile);
                //compress our bitmap into a png image and write it to our output stream
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                    } catch (Exception e) {
                        return null;
                    }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, appName);

            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.DATA, outFile.getAbsolutePath());
            // The returned Uri is the file Uri, not the Uri of the inserted media row.
            savedImageUri = Uri.fromFile(outFile.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("#### savedImageUri <Q "+savedImageUri);
        }
        return savedImageUri;
    }

    /**
     * True as soon as any network reported by the system is in the CONNECTED state; it checks only
     * the connection state, not whether a server can be reached.
     */
    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
        }
        return false;
    }

    /**
     * Adds a sticker view over the whole root layout and puts it in edit mode, unless five are
     * already present: the count starts at 0 and adding is refused once it exceeds 4. Deleting a
     * sticker removes it from the list and the layout and lowers the count, which makes room for
     * another.
     */
    public void addStickerImage(int res) {
        if (stickerCount>4){
            Toast.makeText(EditLayerView.this, "Please remove stickers to add new stickers ",Toast.LENGTH_SHORT).show();
        }else {
            final StickerImageView stickerImageView = new StickerImageView(getApplicationContext());
            stickerImageView.setImageResource(res);
            System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% sticker adding");
            stickerImageView.setOperationListener(new StickerImageView.OperationListener() {
                @Override
                public void onDeleteClick() {
                    mViews.remove(stickerImageView);
                    relativeLayout.removeView(stickerImageView);
                    stickerCount = stickerCount - 1;
                }

                @Override
                public void onEdit(StickerImageView imageView) {
                    // Tapping a sticker moves edit mode to it and raises it above the other
                    // children of the layout.
                    mCurrentView.setInEdit(false);
                    mCurrentView = imageView;
                    mCurrentView.setInEdit(true);
                    mCurrentView.bringToFront();
                }

                @Override
                public void onTop(StickerImageView imageView) {
                    int position = mViews.indexOf(imageView);
                    if (position == mViews.size() - 1) {
                        return;
                    }
                }
            });
            // Each sticker view is laid out to fill the root layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeLayout.addView(stickerImageView, params);

            mViews.add(stickerImageView);
            setCurrentEdit(stickerImageView);
            stickerCount = stickerCount + 1;

        }

    }



    private void showNativeAd_exit() {
        AdmobNativeAdLoad2();
    }


    /**
     * Shows the native ad already held by the application class in the fl_adplaceholder2 frame,
     * replacing anything already there. If no ad is held, a new ad loader is started for this
     * activity. Failures while inflating or filling the ad view are ignored.
     */
    public void AdmobNativeAdLoad2() {
        System.out.println("!!!!!!!!!!! ------------------------ ");
        if (MyApplicationClass.nativeAppInstallAd2 != null) {
            //show the ad loaded in the application class instead of loading it again
            try {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder2);
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_layout, null);
                if (frameLayout != null && adView != null) {
                    new PopulateUnifiedNativeAdView(MyApplicationClass.nativeAppInstallAd2, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);

                }
            } catch (Exception ex) {
            }


        } else {
            //ad not loaded in the application class, load it here
            new AdmobNativeAdClass(EditLayerView.this);

        }
    }

    /**
     * Downloads one effect pair in the background: the back image, then the front image, each read
     * fully into memory, then both stored in the database under names ending in url_position.
     * Progress goes from 0 to 1 after the back image and to 2 once both are stored, out of a
     * maximum of 2. Failures are reported through the status text on the main thread.
     */
    public class DownloadLightEffectImageFromServer extends AsyncTask<Void, Integer, Void>
    {

        @Override
        protected Void doInBackground(Void... params) {

            try
            {

                byte[] data = null;

                System.out.println("### Url 1 "+backImageUrl);
                System.out.println("### Url 2 "+frontImageUrl);

                URL site = new URL(backImageUrl);
                data = downloadUrl(site);

                publishProgress(1);

                URL site2 = new URL(frontImageUrl);
                byte[] data2 = downloadUrl2(site2);

                // Nothing is stored unless both downloads returned bytes.
                if(data!=null && data2!=null)
                {
                    SaveLightEffectBigBackImage(1, data, "light_effect_back_image_" + url_position, 40);
                    SaveLightEffectBigFrontImage(1, data2, "light_effect_front_image_" + url_position, 40);

                    publishProgress(2);
                }else {

                    // UI changes from the worker thread go through runOnUiThread.
                    EditLayerView.this.runOnUiThread(new Runnable() {
                        public void run() {
                            light_effect_pack.setText("Download failed, try again");
                        }
                    });
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
                EditLayerView.this.runOnUiThread(new Runnable() {
                    public void run() {
                        light_effect_pack.setText("Download failed, try again");
                        closeDownloadButton.setClickable(true);
                    }
                });
            } catch (Exception e) {
                EditLayerView.this.runOnUiThread(new Runnable() {
                    public void run() {
                        light_effect_pack.setText("Download failed, try again");
                        closeDownloadButton.setClickable(true);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only a pack stored whole reached progress 2; a failure has already said so.
            if (numberProgressBar.getProgress() == numberProgressBar.getMax())
                light_effect_pack.setText("Downloaded Successfully");
            closeDownloadButton.setClickable(true);


            // A new adapter makes the grid rebind every cell, so the grid reflects the current
            // database.
            download_after_show_adapter = new Imageshower(EditLayerView.this);
            gridView_light_effect_images.setAdapter(download_after_show_adapter);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread for each publishProgress call; the bar reaches 2 only after
            // both images are stored.
            numberProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute when the task is cancelled; it shows the failure text
            // and makes the close button clickable again.
            super.onCancelled();
            light_effect_pack.setText("Download failed, try again");
            closeDownloadButton.setClickable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Two steps, one per image; the close button stays unclickable until the task ends.
            numberProgressBar.setMax(2);
            numberProgressBar.setProgress(0);
            light_effect_pack.setText("Download started");
            closeDownloadButton.setClickable(false);

        }
    }

}
