/*
 * Shows an image full-screen and lets the user set it as wallpaper, either as a fixed, zoomable
 * crop or as a scrolling wallpaper picked with a draggable frame. onCreate builds the views, reads
 * the image Uri from the intent and calls setup, which wires every menu item to setWallpaper or
 * setWallpaperScroll with a screen code. The mode in mType decides which of the two paths runs.
 * Fixed mode tracks zoom through MatrixChangeListener into mMatrix and mRect. Scroll mode fills
 * mRealImageWidth and mRealImageHeight in setupFrame and reads the frame's position from its
 * layout margins. Both paths close the activity and hand the result to WallpaperHelper.
 */
package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.activeandroid.Cache;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.ui.widgets.TouchImageView;

public class SetWallActivity extends BaseActivity {

    /**
     * Puts the image Uri in the intent data, the crop type under EXTRA_CROP and the downActivity
     * flag under its literal key. setWallpaper, setWallpaperScroll and setupFixView read these
     * values back.
     */
    public static void open(Context context, Uri uri, int cropWallpaperType, boolean downActivity){
        Intent intent = new Intent(context, SetWallActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_CROP, cropWallpaperType);
        intent.putExtra("downActivity", downActivity);
        Log.d("SetWallDown", "" + uri);
        context.startActivity(intent);
    }

    private static final String EXTRA_CROP = "crop";
    /**
     * Both sizes are computed once, when the class loads, from Cache.getContext(), so that context
     * must already exist before this class is first used. Every layout and mapping calculation
     * below divides or clamps by these values.
     */
    private static final int REL_WIDTH = SettingsPref.getRealScreenWidth(Cache.getContext());
    private static final int REL_HEIGHT = SettingsPref.getRealScreenHeight(Cache.getContext());

    Toolbar mToolbar;
    TextView mTxtSet;
    View mSetWallFixView;
    View mSetWallNotFixView;
    View mOtherView;
    TouchImageView mImageView;
    LinearLayout mResizePanel;

    RelativeLayout mRoot;

    LinearLayout gone_menu;
    RelativeLayout mScrollBox;
    ImageView mFrame;
    ImageView mLeftFrame, mRightFrame;
    ImageView mImageViewScroll;
    LinearLayout menu_install;
    LinearLayout screen_both, screen_home, screen_lock, screen_double, screen_other, screen_view;
    LinearLayout menu_double;
    LinearLayout screen_double_grey, screen_double_sepia;
    LinearLayout screen_double_sketch, screen_double_negative;
    LinearLayout screen_double_blur, screen_double_blur_grey;
    LinearLayout screen_double_pixel, screen_double_pixel_grey;
    LinearLayout screen_double_diagonal, screen_double_out_bars;
    TextView screen_double_pro1, screen_double_pro2, screen_double_pro3, screen_double_pro5, screen_double_pro4, screen_double_pro6, screen_double_pro7, screen_double_pro8;



    /**
     * Wallpaper mode: 0 is fixed and 1 is scroll. It is set only by the two mode buttons, and
     * every apply handler uses it to choose between setWallpaper and setWallpaperScroll.
     */
    private int mType = 0;
    boolean isShow = true;
    private Uri mUri;
    /**
     * Pixel size of the source image as read by setupFrame. Both stay 0 until that background step
     * finishes, which setWallpaperScroll checks before mapping coordinates.
     */
    private int mRealImageHeight, mRealImageWidth;
    /**
     * Latest visible rect and matrix reported by the touch view. They stay null until the first
     * matrix change and are passed unchanged to WallpaperHelper.setWallpaper.
     */
    RectF mRect;
    Matrix mMatrix;
    /**
     * Set at the start of setupScrollImageView, so the scroll preview is loaded at most once per
     * activity, even if that load fails.
     */
    boolean isScrolledSettup = false;


    /**
     * Hides the toolbar and the resize panel. isShow records the state so that a tap on the image
     * can toggle it back through OnVisible.
     */
    public void OnInVisible()
    {
        mToolbar.setVisibility(View.GONE);
        mResizePanel.setVisibility(View.GONE);
        isShow = false;
    }

    public void OnVisible()
    {
        isShow = true;
        mToolbar.setVisibility(View.VISIBLE);
        mResizePanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_set_wall is inflated into the first child of the activity_test layout rather
        // than set as the content view. All findViewById lookups below search both layouts
        // together.
        setContentView(R.layout.activity_test);
        ViewGroup root = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_set_wall, root, true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.primaryDarkTheme));

        setStatusBarTranslucent();
        mToolbar = findViewById(R.id.toolbar);
        mTxtSet = findViewById(R.id.action_bar_title);
        mOtherView = findViewById(R.id.set_other);
        mResizePanel = findViewById(R.id.rezise_panel);
        mSetWallFixView = findViewById(R.id.set_wall_fix);
        mSetWallNotFixView = findViewById(R.id.set_wall_notfix);
        mImageView = findViewById(R.id.image);

        mRoot = findViewById(R.id.root);
        mImageViewScroll = findViewById(R.id.image_scroll);
        mScrollBox = findViewById(R.id.scroll_type);
        mFrame = findViewById(R.id.frame);

        mLeftFrame = findViewById(R.id.left_frame);
        mRightFrame = findViewById(R.id.right_frame);
        gone_menu = findViewById(R.id.gone_menu);
        menu_install = findViewById(R.id.menu_install);
        screen_both = findViewById(R.id.screen_both);
        screen_home = findViewById(R.id.screen_home);
        screen_lock = findViewById(R.id.screen_lock);
        screen_double = findViewById(R.id.screen_double);
        screen_other = findViewById(R.id.screen_other);
        screen_view = findViewById(R.id.screen_view);

        menu_double = findViewById(R.id.menu_double);
        screen_double_grey = findViewById(R.id.screen_double_grey);
        screen_double_sepia = findViewById(R.id.screen_double_sepia);
        screen_double_sketch = findViewById(R.id.screen_double_sketch);
        screen_double_negative = findViewById(R.id.screen_double_negative);
        screen_double_blur = findViewById(R.id.screen_double_blur);
        screen_double_blur_grey = findViewById(R.id.screen_double_blur_grey);
        screen_double_pixel = findViewById(R.id.screen_double_pixel);
        screen_double_pixel_grey = findViewById(R.id.screen_double_pixel_grey);
        screen_double_diagonal = findViewById(R.id.screen_double_diagonal);
        screen_double_out_bars = findViewById(R.id.screen_double_out_bars);

        screen_double_pro1 = findViewById(R.id.screen_double_pro1);
        screen_double_pro2 = findViewById(R.id.screen_double_pro2);
        screen_double_pro3 = findViewById(R.id.screen_double_pro3);
        screen_double_pro5 = findViewById(R.id.screen_double_pro5);
        screen_double_pro4 = findViewById(R.id.screen_double_pro4);
        screen_double_pro6 = findViewById(R.id.screen_double_pro6);
        screen_double_pro7 = findViewById(R.id.screen_double_pro7);
        screen_double_pro8 = findViewById(R.id.screen_double_pro8);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            ((RelativeLayout.LayoutParams) mToolbar.getLayoutParams()).setMargins(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        setupToolbar(mToolbar);
        // The fixed image view takes the real screen height, so zoom and crop work in full-screen
        // coordinates.
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, REL_HEIGHT));
        mImageView.setDisableDoubleTap(true);
        // mUri must be set before showFixedType, because setupFixView decodes the image from it
        // straight away.
        mUri = getIntent().getData();
        showFixedType();
        setup();
        // The hidden navigation bar and sticky immersive flags are switched on only above API 19.
        if (Build.VERSION.SDK_INT > 19)
            toggleHideyBar();
    }


    protected void setStatusBarTranslucent() {
        View view = findViewById(R.id.bellow_actionbar);
        if (view != null) {
            // Padding is the status bar height (from API 19 on, where the bar is translucent) plus
            // the theme's actionBarSize. This keeps the content below the toolbar.
            int padding = (Build.VERSION.SDK_INT >= 19) ? DisplayUtils.getStatusBarHeight(this) : 0;

            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, tv, true);

            padding += TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            view.setPadding(0, padding, 0, 0);
        }

        // on android >= 4.4 the status bar is made translucent; a fake bar fills its place where needed
        if (Build.VERSION.SDK_INT >= 19) {
            View fakeStatusBar = findViewById(R.id.fake_status_bar);
            // From API 22 on, the fake bar is hidden, except on MIUI. On API 19 to 21 and on MIUI
            // it is shown at the status bar height, so the toolbar area keeps a solid band.
            if (Build.VERSION.SDK_INT >= 22 && !SettingsPref.isMIUI(this)) {
                fakeStatusBar.setVisibility(View.GONE);
            } else {
                fakeStatusBar.setVisibility(View.VISIBLE);
                fakeStatusBar.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(this)));
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Opens the system chooser so another app can set the image. A null uri does nothing.
     */
    private void requestSetWallpaper(Uri uri) {
        if (uri == null) {
            return;
        }

        try {
            Uri fileUri;
            // Below Android Q the uri is turned into a File, using its path or, when that is null,
            // its full string, and then into a content Uri with the authority app string plus
            // ".fileprovider". FileProvider.getUriForFile throws if the file lies outside the
            // configured roots, and the catch below turns that into the no_options toast. On Q and
            // above the uri is passed through unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                fileUri = FileProvider.getUriForFile(this, getString(R.string.app) + ".fileprovider",
                        new File(uri.getPath() != null ? uri.getPath() : uri.toString()));
            }else{
                fileUri = uri;
            }

            Intent intent = IntentUtils.createIntentSetWallpaper(fileUri);
            // The read grant lets the receiving app open the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.set_as)));
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomToast.makeText(this, getString(R.string.no_options), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Wires every control. Screen codes 0, 1 and 2 come from the both, home and lock items, and 11
     * to 20 from the effect items of the double menu. Each code is passed on unchanged to the
     * wallpaper helpers.
     */
    private void setup() {
        mImageView.setOnMatrixChangeListener(new MatrixChangeListener());

        // On Xiaomi devices only home and other stay visible. Elsewhere the other item is hidden
        // and the remaining items stay.
        if(SettingsPref.isXiaomi(this)){
            screen_both.setVisibility(View.GONE);
            screen_lock.setVisibility(View.GONE);
            screen_double.setVisibility(View.GONE);
        }else{
            screen_other.setVisibility(View.GONE);
        }

        // The install menus are shown only from Android N on (see mTxtSet below), so this
        // tap-outside layer hides them only there.
        gone_menu.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                menu_install.setVisibility(View.INVISIBLE);
                gone_menu.setVisibility(View.INVISIBLE);
                menu_double.setVisibility(View.INVISIBLE);
            }
        });


        // From Android N on, the title opens the target menu. Below N it applies the wallpaper at
        // once with screen code 0.
        mTxtSet.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                menu_install.setVisibility(View.VISIBLE);
                gone_menu.setVisibility(View.VISIBLE);
            } else {
                if (mType == 0)
                    setWallpaper(0);
                else
                    setWallpaperScroll(0);
            }
        });

        screen_both.setOnClickListener(v -> {

            if (mType == 0)
                setWallpaper(0);
            else
                setWallpaperScroll(0);

            // Every apply item also flips the install menu's visibility. When the item was tapped
            // from the open menu, that closes it.
            if (menu_install.isShown())
                menu_install.setVisibility(View.INVISIBLE);
            else
                menu_install.setVisibility(View.VISIBLE);
        });

        screen_home.setOnClickListener(v -> {

            if (mType == 0)
                setWallpaper(1);
            else
                setWallpaperScroll(1);

            if (menu_install.isShown())
                menu_install.setVisibility(View.INVISIBLE);
            else
                menu_install.setVisibility(View.VISIBLE);
        });
        screen_lock.setOnClickListener(v -> {

            if (mType == 0)
                setWallpaper(2);
            else
                setWallpaperScroll(2);

            if (menu_install.isShown())
                menu_install.setVisibility(View.INVISIBLE);
            else
                menu_install.setVisibility(View.VISIBLE);
        });
        // Tries to open the image in a viewer. If startActivity throws, for example because no app
        // handles ACTION_VIEW for this Uri, it falls back to the chooser in requestSetWallpaper.
        screen_view.setOnClickListener(v -> {

            if (menu_install.isShown())
                menu_install.setVisibility(View.INVISIBLE);
            else
                menu_install.setVisibility(View.VISIBLE);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }catch (Exception e){
                requestSetWallpaper(mUri);
            }
        });

        screen_other.setOnClickListener(v -> {

            requestSetWallpaper(mUri);

            if (menu_install.isShown())
                menu_install.setVisibility(View.INVISIBLE);
            else
                menu_install.setVisibility(View.VISIBLE);
        });

        // Swaps the install menu for the double menu that holds the effect variants.
        screen_double.setOnClickListener(v -> {
            menu_install.setVisibility(View.INVISIBLE);
            menu_double.setVisibility(View.VISIBLE);
        });

        // Some effect items are hidden on shorter screens: both grey variants below 1200 pixels of
        // real height, and diagonal and out_bars below 1400.
        if(REL_HEIGHT < 1200){
            screen_double_blur_grey.setVisibility(View.GONE);
            screen_double_pixel_grey.setVisibility(View.GONE);
        }

        if(REL_HEIGHT < 1400){
            screen_double_diagonal.setVisibility(View.GONE);
            screen_double_out_bars.setVisibility(View.GONE);
        }

        screen_double_grey.setOnClickListener(v -> {
            if(mType == 0)
                setWallpaper(11);
            else
                setWallpaperScroll(11);

            if(menu_double.isShown())
                menu_double.setVisibility(View.INVISIBLE);
        });

        screen_double_sepia.setOnClickListener(v -> {
            if(mType == 0)
                setWallpaper(12);
            else
                setWallpaperScroll(12);

            if(menu_double.isShown())
                menu_double.setVisibility(View.INVISIBLE);
        });

        // If any of the three FonApplication flags is non-zero, the pro labels are hidden and the
        // extra effects (codes 13 to 20) apply directly. Otherwise each effect opens the market
        // page for ConfigHelper.getPro(), and when ConfigHelper.isShowPRO() is false those items
        // are hidden as well.
        if(FonApplication.AD_SHOW != 0 || FonApplication.AD_STOP != 0 || FonApplication.SUBSCRIBED_STATUS != 0){
            screen_double_pro1.setVisibility(View.GONE);
            screen_double_pro2.setVisibility(View.GONE);
            screen_double_pro3.setVisibility(View.GONE);
            screen_double_pro4.setVisibility(View.GONE);
            screen_double_pro5.setVisibility(View.GONE);
            screen_double_pro6.setVisibility(View.GONE);
            screen_double_pro7.setVisibility(View.GONE);
            screen_double_pro8.setVisibility(View.GONE);

            screen_double_sketch.setOnClickListener(v -> {
                if(mType == 0)
                    setWallpaper(13);
                else
                    setWallpaperScroll(13);

                if(menu_double.isShown())
                    menu_double.setVisibility(View.INVISIBLE);
            });

            screen_double_negative.setOnClickListener(v -> {
                if(mType == 0)
                    setWallpaper(14);
                else
                    setWallpaperScroll(14);

                if(menu_double.isShown())
                    menu_double.setVisibility(View.INVISIBLE);
            });

            screen_double_blur.setOnClickListener(v -> {
                if(mType == 0)
                    setWallpaper(15);
                else
                    setWallpaperScroll(15);

                if(menu_double.isShown())
                    menu_double.setVisibility(View.INVISIBLE);
            });

            screen_double_blur_grey.setOnClickListener(v -> {
                if(mType == 0)
                    setWallpaper(16);
                else
                    setWallpaperScroll(16);

                if(menu_double.isShown())
                    menu_double.setVisibility(View.INVISIBLE);
            });

            screen_double_pixel.setOnClickListener(v -> {
                if(mType == 0)
                    setWallpaper(17);
                else
                    setWallpaperScroll(17);

                if(menu_double.isShown())
                    menu_double.setVisibility(View.INVISIBLE);
            });

            screen_double_pixel_grey.setOnClickListener(v -> {
                if(mType == 0)
                    setWallpaper(18);
                else
                    setWallpaperScroll(18);

                if(menu_double.isShown())
                    menu_double.setVisibility(View.INVISIBLE);
            });

            screen_double_diagonal.setOnClickListener(v -> {
                if(mType == 0)
                    setWallpaper(19);
                else
                    setWallpaperScroll(19);

                if(menu_double.isShown())
                    menu_double.setVisibility(View.INVISIBLE);
            });

            screen_double_out_bars.setOnClickListener(v -> {
                if(mType == 0)
                    setWallpaper(20);
                else
                    setWallpaperScroll(20);

                if(menu_double.isShown())
                    menu_double.setVisibility(View.INVISIBLE);
            });
        } else {
            if (!ConfigHelper.isShowPRO()) {
                screen_double_sketch.setVisibility(View.GONE);
                screen_double_negative.setVisibility(View.GONE);
                screen_double_blur.setVisibility(View.GONE);
                screen_double_blur_grey.setVisibility(View.GONE);
                screen_double_pixel.setVisibility(View.GONE);
                screen_double_pixel_grey.setVisibility(View.GONE);
                screen_double_diagonal.setVisibility(View.GONE);
                screen_double_out_bars.setVisibility(View.GONE);
            }

            screen_double_sketch.setOnClickListener(view1 -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_negative.setOnClickListener(view1 -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_blur.setOnClickListener(view1 -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_blur_grey.setOnClickListener(view1 -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_pixel.setOnClickListener(view1 -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_pixel_grey.setOnClickListener(view1 -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_diagonal.setOnClickListener(view1 -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            screen_double_out_bars.setOnClickListener(view1 -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));
        }


        // Fixed mode. It marks its button as selected and rebuilds the fixed preview through
        // showFixedType.
        mSetWallFixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetWallFixView.setSelected(true);
                mSetWallNotFixView.setSelected(false);
                mType = 0;
                showFixedType();
            }
        });

        mSetWallNotFixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scroll mode needs an image at least as wide as it is tall. The ratio uses
                // integer division: for example, 3000x1500 gives 2 and is accepted, while
                // 1080x1920 gives 0 and shows the not_scroll_wall toast. Unreadable bounds (0)
                // also give 0.
                BitmapFactory.Options options = getSizeImage();
                int ratio = (options.outWidth != 0 && options.outHeight != 0) ? options.outWidth /
                        options.outHeight : 0;
                if (ratio >= 1) {
                    mSetWallFixView.setSelected(false);
                    mSetWallNotFixView.setSelected(true);
                    mType = 1;
                    showScrollType();
                } else {
                    CustomToast.makeText(Cache.getContext(), Cache.getContext().getString(R
                            .string.not_scroll_wall), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetWallpaper(mUri);
            }
        });

        // A tap on the fixed image toggles the toolbar and resize panel.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShow) OnInVisible();
                else OnVisible();
            }
        });

        // Restores the mode saved in settings by simulating a click on the matching button: 1
        // selects scroll, anything else selects fixed.
        if (SettingsPref.getSetWallType(this) == 1)
            mSetWallNotFixView.performClick();
        else {
            if (mSetWallFixView != null)
                mSetWallFixView.performClick();
        }
    }

    // toggles the hidden navigation bar together with sticky immersive mode
    public final void toggleHideyBar() {
        // XOR flips both flags, so a second call restores the previous system UI state.
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Applies the fixed-mode crop to the given screen code. It returns quietly while the preview
     * image has not loaded yet.
     */
    public void setWallpaper(final int screen) {
        if (!validateImageView()) {
            return;
        }

        try {
            // When the screen was opened with downActivity true, saveFile follows
            // SettingsHelper.isSaveFile. Otherwise it is always true.
            boolean saveFile = getIntent().getBooleanExtra("downActivity", false) ? SettingsHelper.isSaveFile(this) : true;

            // The activity finishes before the helper is called. The zoom rect, matrix and current
            // zoom are read from the views in the same call, still using this activity as the
            // context.
            finish();

            WallpaperHelper.setWallpaper(this, mUri, mType,
                    mImageView.getZoomedRect(), mMatrix,
                    mRect, mImageView.getCurrentZoom(),
                    isSet -> { }, screen, saveFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the scroll-mode selection. It needs a loaded image view, a non-zero screen width to
     * divide by, and mRealImageWidth, which is set only when setupFrame's background step
     * completes.
     */
    public void setWallpaperScroll(final int screen) {
        if (!validateImageView()) {
            return;
        }
        if (REL_WIDTH == 0 || mRealImageWidth == 0 || mFrame == null) {
            return;
        }

        RectF frameRect = new RectF();
        // The frame's on-screen bounds are passed as they are. The left and right edges are also
        // mapped into source-image pixels by the ratio of real image width to screen width. For
        // example, with a 3240-pixel-wide image on a 1080-wide screen, a frame spanning 180 to 900
        // maps to 540 to 2700.
        frameRect.set(mFrame.getLeft(), mFrame.getTop(), mFrame.getRight(), mFrame.getBottom());
        final int left = mRealImageWidth * mFrame.getLeft() / REL_WIDTH;
        final int right = mRealImageWidth * mFrame.getRight() / REL_WIDTH;

        RectF sourceRect = new RectF();
        // Only the horizontal span is used, because the frame always covers the full scaled image
        // height.
        sourceRect.set(left, 0, right, 0);

        try {
            boolean saveFile = getIntent().getBooleanExtra("downActivity", false) ? SettingsHelper.isSaveFile(this) : true;

            finish();

            WallpaperHelper.setWallpaperScroller(this, mUri, mType,
                    mMatrix, sourceRect, mImageView.getCurrentZoom(), frameRect, isSet -> { }, screen, saveFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the last rect and matrix reported by TouchImageView, so setWallpaper can send the
     * current zoom state without asking the view again.
     */
    public class MatrixChangeListener implements TouchImageView.OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rect, Matrix matrix) {
            mMatrix = matrix;
            mRect = rect;
        }
    }

    /**
     * Builds the fixed preview. It decodes a bitmap sampled to the screen size, falls back to
     * setImageURI if decoding throws, and closes the screen with a toast if that fallback runs out
     * of memory.
     */
    private void setupFixView() {
        int scaledWidth = REL_WIDTH;
        try {
            final Bitmap bitmap = WallpaperHelper.decodeSampledBitmapFromResource(mUri, this, REL_WIDTH,
                    REL_HEIGHT, 1);
            mImageView.setImageBitmap(bitmap);
            scaledWidth = (int) (bitmap.getWidth() * ((float) REL_HEIGHT / bitmap.getHeight()));

        } catch (Exception e) {
            try{
                mImageView.setImageURI(mUri);
            }catch (OutOfMemoryError error){
                CustomToast.makeText(Cache.getContext(), Cache.getContext().getString(R.string.OutOfMemoryError), Toast.LENGTH_LONG).show();
                finish();
            }
        }
        // Zoom is capped at 4x. The layout params are reset to full screen height in case layout
        // changed since onCreate.
        mImageView.setMaxZoom(4f);
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                REL_HEIGHT));

        final int finalScaledWidth = scaledWidth;
        // Runs once, after the first layout pass (the listener removes itself first), so the view
        // has its size when the zoom limit is set. The crop type from the intent goes along with
        // it, defaulting to 0.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int zoomMaxHeigth = REL_HEIGHT;
                    // When the image's scaled width is smaller than the screen width, the maximum
                    // zoom height grows by the same ratio. For example, a width of 540 on a
                    // 1080x1920 screen gives 1080 / 540 * 1920 = 3840. Below Lollipop the limit is
                    // the screen height minus the status bar.
                    if (finalScaledWidth < REL_WIDTH && finalScaledWidth != 0) {
                        zoomMaxHeigth = (int) ((float) REL_WIDTH / finalScaledWidth * REL_HEIGHT);
                    }
                    mImageView.setZoomMaxHeight(zoomMaxHeigth, finalScaledWidth, getIntent() != null ?
                            getIntent().getIntExtra(EXTRA_CROP, 0) : 0);
                } else {
                    mImageView.setZoomMaxHeight(REL_HEIGHT - DisplayUtils.getStatusBarHeight(SetWallActivity.this),
                            finalScaledWidth, getIntent() != null ?
                                    getIntent().getIntExtra(EXTRA_CROP, 0) : 0);
                }
            }
        });

    }

    /**
     * Reads only the image bounds, because inJustDecodeBounds makes BitmapFactory fill outWidth
     * and outHeight without allocating pixels. If the Uri cannot be opened, both stay 0, and every
     * caller treats 0 as unknown. It is called from the UI thread and from setupFrame's background
     * thread.
     */
    public BitmapFactory.Options getSizeImage() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream imageStream = FonApplication.getInstance().getContentResolver().openInputStream(mUri)) {
            BitmapFactory.decodeStream(imageStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options;
    }

    private void setupScrollImageView() {
        try {
            isScrolledSettup = true;
            BitmapFactory.Options op = getSizeImage();
            int wideth = DisplayUtils.getDisplaySize(Cache.getContext()).x;
            // The preview is scaled to the display width with the aspect ratio kept. For example,
            // a 2160x1920 image on a 1080-wide display gives a factor of 0.5 and a height of 960.
            // Unknown bounds give a factor of 0, and so a height of 0.
            float factor = (op.outWidth != 0) ? (float) wideth / op.outWidth : 0;
            float height = op.outHeight*factor;

            // NO_CACHE keeps this one-off resized bitmap out of Picasso's memory cache. The frame
            // is built only after the image is in the view, through onSuccess.
            PicassoHelper.getInstance().getPicasso()
                    .load(mUri)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .resize(wideth, (int) height)
                    .into(mImageViewScroll, new Callback() {
                        @Override
                        public void onSuccess() {
                            setupFrame();
                        }

                        @Override
                        public void onError(){
                            Toast toast = CustomToast.makeText(Cache.getContext(), Cache.getContext()
                                    .getString(R.string.not_install_wall), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 50);
                            toast.show();
                        }
                    });
            // This listener only removes itself on the first layout pass and does nothing else.
            mImageViewScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mImageViewScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } catch (OutOfMemoryError | Exception error) {
            Toast toast = CustomToast.makeText(SetWallActivity.this, getString(R.string.OutOfMemoryError), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Reads the real image bounds off the UI thread, then sizes the preview and the selection
     * frame and attaches the drag handler. Until this finishes, mRealImageWidth stays 0 and
     * setWallpaperScroll does nothing.
     */
    private void setupFrame() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {

                BitmapFactory.Options options = getSizeImage();
                mRealImageWidth = options.outWidth;
                mRealImageHeight = options.outHeight;
                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                super.onPostExecute(aVoid);
                mFrame.setVisibility(View.VISIBLE);

                float factor;
                // scaledHeight is the image height once it is scaled to the screen width. frameWidth is
                // how wide a screen-shaped window would be at that height, and the frame is made
                // twice that wide. For example, a 3240x1920 image on a 1080x1920 screen gives
                // factor 3, scaledHeight 640, frameWidth 360 and a 720x640 frame.
                factor = (float) mRealImageWidth / REL_WIDTH;
                int scaledHeight = (int) (mRealImageHeight / factor);

                int frameWidth = (int) (REL_WIDTH * (float) scaledHeight / REL_HEIGHT);
                mImageViewScroll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaledHeight));
                mFrame.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth * 2, scaledHeight));

                mFrame.setOnTouchListener(new View.OnTouchListener() {


                    float startX = 0, startY = 0;
                    final float dX = 0, dY = 0;
                    float prevDx = 0, prevDy = 0;
                    public boolean onTouch(View view, MotionEvent event) {
                        int X = (int) event.getRawX();

                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                // _xDelta stores the finger's offset inside the frame, so that
                                // dragging moves the frame without jumping its left edge to the
                                // finger.
                                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)
                                        view.getLayoutParams();
                                _xDelta = X - lParams.leftMargin;
                                startX = event.getRawX() - prevDx;
                                startY = event.getY() - prevDy;
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                prevDx = 0;
                                prevDy = 0;
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                RelativeLayout.LayoutParams layoutParams =
                                        (RelativeLayout.LayoutParams) view.getLayoutParams();
                                RelativeLayout.LayoutParams leftParams =
                                        (RelativeLayout.LayoutParams) mLeftFrame.getLayoutParams();
                                RelativeLayout.LayoutParams rightParams =
                                        (RelativeLayout.LayoutParams) mRightFrame.getLayoutParams();

                                // The left margin is clamped to the range 0 to REL_WIDTH minus the
                                // frame width. For example, with a 720-wide frame on a 1080 screen
                                // it stays between 0 and 360, so the frame never leaves the image.
                                layoutParams.leftMargin = Math.max(X - _xDelta, 0);

                                if (layoutParams.leftMargin + mFrame.getWidth() > REL_WIDTH) {
                                    layoutParams.leftMargin = REL_WIDTH - mFrame.getWidth();
                                }

                                view.setLayoutParams(layoutParams);

                                // The left shade covers the area from 0 to the frame's left edge.
                                // The right shade covers the area from the frame's right edge to
                                // the screen edge, so only the selected strip is left unshaded.
                                leftParams.leftMargin = 0;
                                leftParams.rightMargin = REL_WIDTH - layoutParams.rightMargin - layoutParams.width;
                                leftParams.height = layoutParams.height;
                                leftParams.width = layoutParams.leftMargin;
                                mLeftFrame.setLayoutParams(leftParams);

                                rightParams.rightMargin = 0;
                                rightParams.height = layoutParams.height;
                                rightParams.width = REL_WIDTH - layoutParams.leftMargin - layoutParams.width;
                                rightParams.leftMargin = REL_WIDTH - rightParams.width;
                                mRightFrame.setLayoutParams(rightParams);
                                break;
                        }
                        // Returning true consumes every event, so later MOVE and UP events keep
                        // coming to this listener.
                        return true;
                    }

                    private int _xDelta;

                });
                updateFrames();
            }
        }.execute();

    }

    /**
     * Lays out the two shades for the frame's current position. setupFrame calls it once so the
     * shades are correct before the first drag, using the same calculation as the move handler.
     */
    private void updateFrames() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
        RelativeLayout.LayoutParams leftParams =
                (RelativeLayout.LayoutParams) mLeftFrame.getLayoutParams();
        RelativeLayout.LayoutParams rightParams =
                (RelativeLayout.LayoutParams) mRightFrame.getLayoutParams();

        leftParams.leftMargin = 0;
        leftParams.rightMargin = REL_WIDTH - layoutParams.rightMargin - layoutParams.width;
        leftParams.height = layoutParams.height;
        leftParams.width = layoutParams.leftMargin;
        mLeftFrame.setLayoutParams(leftParams);

        rightParams.rightMargin = 0;
        rightParams.height = layoutParams.height;
        rightParams.width = REL_WIDTH - layoutParams.leftMargin - layoutParams.width;
        rightParams.leftMargin = REL_WIDTH - rightParams.width;
        mRightFrame.setLayoutParams(rightParams);
    }


    /**
     * Shows the fixed preview and hides the scroll box. Each call decodes the image again through
     * setupFixView.
     */
    public void showFixedType() {
        mScrollBox.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);

        setupFixView();
    }

    /**
     * Shows the scroll box and loads its preview only on the first call.
     */
    public void showScrollType() {
        mScrollBox.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);

        if(!isScrolledSettup)
            setupScrollImageView();
    }

    /**
     * A single-method callback that reports whether the wallpaper was set.
     */
    public interface IWallpaperListener {
        void wallpaperIsSet(boolean isSet);
    }

    /**
     * Both modes check the fixed-mode image view. Until its drawable exists, the apply calls do
     * nothing and a wait toast is shown.
     */
    public boolean validateImageView() {

        if (mImageView.getDrawable() == null) {
            CustomToast.makeText(this, "Please, wait for image load", Toast.LENGTH_SHORT).show();
        }
        return mImageView.getDrawable() != null;
    }
}
