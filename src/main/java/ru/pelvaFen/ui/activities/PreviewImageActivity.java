/*
 * Shows images full screen in a ViewPager, one page per image, with actions to download, like,
 * rate, set as wallpaper, show a QR code, or return to the caller with a colour, tag, section or
 * similar-image search. For TYPE_ALL, pages come from the static mItems map, which loadImages
 * fills one server page at a time; the other types read the static mItemsArray. Selecting a page
 * calls updateUI, which sets simId and fetches the image's info through loadInfoImage; replies for
 * any other sid are dropped. The slide show chains imageLoaded or onPageSelected, then
 * showNextImageWithTimer, mSlideTimerHandler and showNextImage, and stops through OnClick or
 * stopSlideShow. An accelerometer listener and mShakeHandler jump to a random page, and the static
 * flags onActivityStatus and onActivityFinish steer an app-wide banner refresh timer.
 */
package ru.pelvaFen.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.AdsController;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.RateAppHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.net.entities.Warning;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.dialogs.QRCodeDialogFragment;
import ru.pelvaFen.ui.dialogs.RateDialogFragment;
import ru.pelvaFen.ui.fragments.PreviewImageFragment;
import ru.pelvaFen.ui.interfaces.IInfoPanelTouchListener;
import ru.pelvaFen.ui.interfaces.ISlideShowListener;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.ResourceUtils;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.ui.widgets.FixedSpeedScroller;
import ru.pelvaFen.utils.DimensHelper;
import ru.pelvaFen.utils.PermissionUtils;
import ru.pelvaFen.wallpapers.auto.entities.BestImg;
import ru.pelvaFen.wallpapers.auto.entities.BestImgRes;

/**
 * Serves as the listener for its own fragments and dialogs: PreviewImageFragment reports load
 * progress and completion through IImageLoading and ISlideShowListener, RateDialogFragment reports
 * a new vote through rated, and the info panel asks to open or close through
 * IInfoPanelTouchListener.
 */
public class PreviewImageActivity extends BaseActivity implements LoadImagesListener,
    RateDialogFragment.RateListener,
    IInfoPanelTouchListener,
    ISlideShowListener,
    PreviewImageFragment.IImageLoading {

  /**
   * Each of the three TYPE_ values picks the image source. TYPE_FAVORITE and TYPE_DOWNLOAD read
   * mItemsArray by pager position. TYPE_ALL reads the paged mItems map and loads missing pages
   * from the server.
   */
  public static final int TYPE_FAVORITE = 1;
  public static final int TYPE_DOWNLOAD = 2;
  public static final int TYPE_ALL = 0;
  /**
   * onCreate reads these intent keys: the page count, the source type, the search parameters (a
   * ReqImages parcelable) and the start position.
   */
  public static final String EXTRA_MAX = "max";
  public static final String EXTRA_TYPE = "type";
  public static final String EXTRA_REQUEST_PARAMS = "request_params";
  public static final String EXTRA_POSITION = "position";
  public static final int REQUEST_PREVIEW_ID = 1002;
  /**
   * An accelerometer change on one axis below this value counts as zero, so hand tremor is not
   * taken for a shake.
   */
  private static final float ERROR = 7.0f;
  /**
   * The outer key is the page index (position / page size) and the inner key is the absolute pager
   * position. The map is static, so it is shared with other screens and outlives this activity.
   */
  public static HashMap<Integer, HashMap<Integer, ImgObj>> mItems = new HashMap<>();
  // Список просматриваемых имаджей
  public static ArrayList<ImgObj> mItemsArray;
  /**
   * True from onStart/onResume until onPause/onStop/onDestroy. The banner timer reads it every 30
   * s to decide whether to show a banner. finish() sets onActivityFinish so the next tick cancels
   * the timer.
   */
  public static boolean onActivityStatus = true;
  public static boolean onActivityFinish = false;

  /**
   * Static, so its value is shared by every instance. onSaveInstanceState saves it and onCreate
   * restarts the slide show from the saved value.
   */
  public static boolean isSlideShowRunning = false;

  /**
   * Cleared in onCreate when the activity is recreated from saved state.
   */
  static SparseArray<Fragment> mPageReferenceMap = new SparseArray<>();

  /**
   * Set by onPageSelected. showNextImage reads it to work out the next page.
   */
  private int currentPage;
  public int mPosition;

  /**
   * The page count the adapter reports. It starts from the EXTRA_MAX extra, and loadImages lowers
   * it when a server page comes back short.
   */
  public int mMax;
  public PreviewImageFragmentAdapter mAdapter;
  public int mType;
  public ReqImages mReqImages;
  TextView mTitle;
  Toolbar mToolbar;
  ViewPager mViewPager;
  FloatingActionsMenu mBtnActions;
  com.getbase.floatingactionbutton.FloatingActionButton btnQRCode;
  com.getbase.floatingactionbutton.FloatingActionButton btnDownload;
  com.getbase.floatingactionbutton.FloatingActionButton fabInstruction;
  com.getbase.floatingactionbutton.FloatingActionButton btnAddFavorite;
  com.getbase.floatingactionbutton.FloatingActionButton btnDeleteFavorite;
  com.getbase.floatingactionbutton.FloatingActionButton btnSetWallpaper;
  FloatingActionButton btnOriginalDownload;
  LinearLayout mAdsLayout;
  TextView mInfoAuthor;
  TextView mInfoName;
  TextView mInfoLicense;
  TextView mInfoCountLikes;
  TextView mInfoCountDown;
  RelativeLayout mInfoPanel;
  ImageView mIcDownload;
  ImageView mIcFavorite;
  View mBoxInfoName;
  View mBoxInfoLicence;
  View mBoxInfoAuthor;

  HorizontalScrollView mBoxInfoTags;
  LinearLayout mLlInfoTags;

  View mBoxInfoRazdel;
  TextView mInfoRazdel;
  LinearLayout llInterface;

  Button mBtnInfo;
  Button mBtnSimilar;
  SlidingUpPanelLayout mSlidingLayout;
  LinearLayout mBoxColorLayout;
  RelativeLayout mBoxBtnInfo;
  ImageView mRatingIv;
  TextView mRatingTv;
  LinearLayout mWarningBox;
  /**
   * Whether the toolbar and the action buttons are showing. OnClick flips between OnInVisible and
   * OnVisible based on it.
   */
  boolean isShow = true;

  LinearLayout mDataInfo;
  ProgressBar mProgressInfo;
  /**
   * Set to false when an info request starts and to true when it is answered or skipped. The
   * delayed message below checks it before showing the spinner.
   */
  private boolean infoLoaded;
  ProgressBar mProgressBar;
  /**
   * Receives the message that loadInfoImage posts 1000 ms after starting. A reply that arrives
   * within that time keeps the spinner from ever appearing.
   */
  Handler mHandlerInfoImage = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if(!infoLoaded) {
        mProgressInfo.setVisibility(View.VISIBLE);
      }
    }
  };
  /**
   * Records that this code expanded the sliding info panel, so onBackPressed closes the panel
   * before doing anything else.
   */
  private boolean mOpenPanel;
  /**
   * Показываемая в данный момент картинка
   */

  private BestImgRes mImageInfo;

  /**
   * The slide show interval in seconds, read from settings in startSlideShow. It is multiplied by
   * 1000L wherever it becomes a delay.
   */
  private int mSlideShowInterval;
  @NonNull
  View.OnClickListener mIconColorListener = view -> {
    Integer color = (Integer) view.getTag();
    Intent returnIntent = new Intent();
    returnIntent.putExtra("isDoSearch", true);
    returnIntent.putExtra("type", "color");
    returnIntent.putExtra("color", color);
    setResult(Activity.RESULT_OK, returnIntent);
    finish();
  };
  /**
   * Acquired in startSlideShow with a 10-minute timeout. It is released in stopSlideShow and
   * onBackPressed, and both wrap the release in a try because the lock may already have been
   * released or timed out.
   */
  PowerManager.WakeLock wakeLock;
  Vibrator mVibrator;
  /**
   * Each message 1 advances one page. showNextImageWithTimer removes any pending message 1 before
   * posting, so at most one advance is ever queued.
   */
  Handler mSlideTimerHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      showNextImage();
    }
  };
  /**
   * Positions whose image has finished loading, and how long each load took in ms. The load time
   * is taken off the slide interval, so a slow load does not also wait the full interval.
   */
  Set<Integer> mLoadedImages = new TreeSet<>();
  HashMap<Integer,Long> mTimeLoadedImages = new HashMap<>();
  /**
   * The page the armed slide timer is about to move to: the current item plus one at the time the
   * timer was set.
   */
  int waitNextPosition;
  View mColorIcon;
  /**
   * startLoadNextImage posts message 101 to arrive one interval plus 200 ms later. When it fires,
   * loading() may show the progress bar, so the bar appears only when the next image is late.
   */
  Handler mHandlerProgressLoadingNextImage = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      isNeedShowProgress = true;
    }
  };
  boolean isLoadedImageSlideShow;
  boolean isNeedShowProgress;
  /**
   * Seeded with the current time. It draws the random page that a shake jumps to.
   */
  Random random = new Random(System.currentTimeMillis());
  /**
   * The inclusive window for the next random jump. mShakeHandler moves both ends up by 50 after
   * each jump.
   */
  int maxRandom = 50;
  int minRandom = 0;
  /**
   * Jumps to a random page once more than five sideways jolts have been counted; the count then
   * starts over. isShakeNow blocks a second jump until a background thread clears it one second
   * later. The random window shifts by 50 after each jump: first 0..50, then 50..100, then
   * 100..150. Both ends are inclusive because nextInt gets max - min + 1.
   */
  Handler mShakeHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if(count > 5 && !isShakeNow) {

        isShakeNow = true;
        count = 1;
        mVibrator.vibrate(500);

        int randomPosition = random.nextInt(maxRandom - minRandom +1) + minRandom;
        maxRandom +=  50;
        minRandom +=  50;
        mViewPager.setCurrentItem(randomPosition);

        mShakeHandler.removeMessages(1);

        new Thread(() -> {
          try {
            TimeUnit.SECONDS.sleep(1);
          } catch ( InterruptedException e ) {
            e.printStackTrace();
          }
          isShakeNow = false;
        }).start();
      }
    }
  };
  /**
   * Incremented along with count for each sideways jolt. Unlike count, it is never reset in this
   * class.
   */
  int counter;
  int count = 1;
  private SensorManager mSensorManager;
  private float mLastX;
  private float mLastY;

  /**
   * The first event after init is cleared only stores a baseline. Each later event compares x and
   * y with the previous reading, zeroes any change under ERROR, and counts a jolt when the x
   * change is larger. For example, x going from 0.5 to 9.5 with y steady gives diffX 9 and diffY
   * 0, which counts. When the phone is still, both changes are 0 and 0 > 0 is false, so nothing
   * counts.
   */
  private final SensorEventListener mSensorListener = new SensorEventListener() {
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    @Override
    public void onSensorChanged(SensorEvent e) {
      if(isShakeMode) {
        float x = e.values[0];
        float y = e.values[1];
        float z = e.values[2];
        if (!init) {
          mLastX = x;
          mLastY = y;
          mLastZ = z;
          init = true;
        }
        else {

          // The baseline moves to every reading, not just to jolts, so each difference is measured
          // against the previous sample.
          float diffX = Math.abs(mLastX - x);
          float diffY = Math.abs(mLastY - y);
          if (diffX < ERROR)
            diffX = 0.0f;
          if (diffY < ERROR)
            diffY = 0.0f;

          mLastX = x;
          mLastY = y;
          mLastZ = z;

          // Every counted jolt posts another delayed message 1. mShakeHandler jumps only when one
          // of those messages finds count above 5.
          if (diffX > diffY) {
            if(!isShakeNow) {
              count++;
              counter++;
              mShakeHandler.sendEmptyMessageDelayed(1, 700);
            }
          }
        }
      }
    }
  };
  /**
   * Along with x and y, it is overwritten by every sensor event.
   */
  private float mLastZ;
  /**
   * Refreshed from settings on each onResume. While false, the listener ignores all sensor events.
   */
  private boolean isShakeMode;
  /**
   * Search parameters copied from the ReqImages extra and passed unchanged to
   * RequestHelper.getSearchData, except spn, which loadImages rewrites for each page it requests.
   */
  protected String color_2, tip, sch, rzr;
  protected int spn, type, top, nrzr;
  /**
   * Becomes true after the first sensor event has supplied a baseline.
   */
  private boolean init;
  /**
   * Taken from the info reply and passed to download and to setWallpaperWithCrop. It is null until
   * the first reply arrives.
   */
  private String mDomain;
  private AdsController mAdsController;
  /**
   * The "sid" extra. When present, the adapter replaces every page's image with a new ImgObj built
   * from this id.
   */
  private String mSid;
  /**
   * The sid of the image last passed to updateUI. Info replies for any other sid are dropped, and
   * the similar-images search returns it as "id".
   */
  private String simId;
  /**
   * Reset by startSlideShow and incremented by showNextImage. The slide show ends once it goes
   * past 50. It survives recreation through saved state.
   */
  private int mCountOfShowedImages;
  /**
   * Blocks counting and jumping for about a second after a shake jump. A background thread clears
   * it, so it is written from two threads.
   */
  private boolean isShakeNow;
  /**
   * Re-checks whether ads should show each time an ACTION_UPDATE_ADS broadcast arrives. The
   * receiver is registered in onCreate and unregistered in onDestroy.
   */
  private final BroadcastReceiver mAdsReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equalsIgnoreCase("ACTION_UPDATE_ADS")) {
          mAdsController.showOrHideAdsIfNeed();
        }
      }
  };

  /**
   * Does nothing if the pager has no current PreviewImageFragment. Otherwise the fragment records
   * the like and returns the sid, the add/delete buttons swap, and the info panel's heart and
   * count are refreshed for that sid.
   */
  private void addFavorite() {
    PreviewImageFragment fragment = getCurrentFragment();
    if(fragment != null) {
      String sid = fragment.like();
      btnAddFavorite.setVisibility(View.GONE);
      btnDeleteFavorite.setVisibility(View.VISIBLE);
      updateFavoriteInInfo(sid);
    }
  }

  /**
   * Adds to the bottom margins of the action menu and the info button box, on top of whatever
   * margin they already have, so repeated calls stack. The amount is dips converted to pixels by
   * DimensHelper.dpToPx, plus the stored navigation bar height, which is used only on API 33 and
   * above. Any exception, such as layout params that are not RelativeLayout params, leaves the
   * layout as it was.
   */
  private void buttonPadding(int dips) {
    try {
      int barHeight = 0;
      // NavigationBarSize
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        barHeight = SettingsPref.getHeightNavigationBar(this);
      }
      int pixelCalculate = DimensHelper.dpToPx(this, dips);
      RelativeLayout.LayoutParams layoutParams = ( RelativeLayout.LayoutParams ) mBtnActions
          .getLayoutParams();
      layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
          layoutParams.bottomMargin + pixelCalculate + barHeight);
      mBtnActions.setLayoutParams(layoutParams);

      RelativeLayout.LayoutParams layoutParams2 = ( RelativeLayout.LayoutParams ) mBoxBtnInfo
          .getLayoutParams();
      layoutParams2.setMargins(layoutParams2.leftMargin, layoutParams2.topMargin, layoutParams2.rightMargin,
          layoutParams2.bottomMargin + pixelCalculate + barHeight);
      mBoxBtnInfo.setLayoutParams(layoutParams2);
    } catch ( Exception e ) {
      // ignore
    }
  }

  /**
   * Mirror of addFavorite: the fragment drops the like, the add button comes back, and the info
   * panel is refreshed.
   */
  private void deleteFavorite() {
    PreviewImageFragment fragment = getCurrentFragment();
    if(fragment != null) {
      String sid = fragment.unlike();
      btnAddFavorite.setVisibility(View.VISIBLE);
      btnDeleteFavorite.setVisibility(View.GONE);
      btnAddFavorite.invalidate();
      btnDeleteFavorite.invalidate();
      updateFavoriteInInfo(sid);
    }
  }

  private void disableInfoImagePanel() {
    mInfoPanel.setEnabled(false);
  }

  /**
   * ThisBtnDownload is the button the user pressed, and isFullSize is true for the original-size
   * download. Crop comes from the current info reply, or 0 if there is none yet. The listener's
   * three callbacks set which download buttons remain visible. On Android Q and above both buttons
   * are treated together. Below Q a preview download only affects its own button, so the original
   * download stays available.
   */
  private void downloadFile(final FloatingActionButton ThisBtnDownload, final boolean isFullSize) {
    PreviewImageFragment fragment = getCurrentFragment();
    if(fragment != null) {
      int crop = 0;
      if(mImageInfo != null && mImageInfo.getId() != null) {
        crop = mImageInfo.getId().getCrop();
      }
      fragment.download(mDomain, isFullSize, crop, new PreviewImageFragment.IDownloadingListener() {
        @Override
        public void cancel(DocumentFile file, boolean isHand) {
          if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            btnDownload.setVisibility(View.VISIBLE);
            btnOriginalDownload.setVisibility(View.VISIBLE);
          } else {
            ThisBtnDownload.setVisibility(View.VISIBLE);
            if(isFullSize) {
              btnDownload.setVisibility(View.VISIBLE);
            }
          }

          try{
            // Removes the partial or unwanted file left by a cancelled download so it does not
            // stay in storage.
            if(file != null && file.exists()) {
              file.delete();
            }
          } catch ( Exception e ) {
            e.printStackTrace();
          }

          CustomToast.makeText(PreviewImageActivity.this, getString(R.string.cancel), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void done(DocumentFile file) {
          try {
            // Gallery scanning and event logging are best effort. A failure there is only logged
            // and does not stop the button update below.
            GalleryScan.scanFile(PreviewImageActivity.this, file);
            RateAppHelper.logEvent(0);
          } catch ( Exception e ) {
            e.printStackTrace();
          }
          try {
            if(file != null) {
              // A zero-length result is deleted and handled as a failed download.
              if(file.length() == 0) {
                file.delete();
                fail(file);
                return;
              }
            }
          } catch ( Exception e ) {
            e.printStackTrace();
          }

          // Below Q, a preview download hides only the preview button because ThisBtnDownload is
          // btnDownload; the original download can still be started. A finished full-size download
          // hides both buttons.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            btnDownload.setVisibility(View.GONE);
            btnOriginalDownload.setVisibility(View.GONE);
            ThisBtnDownload.setVisibility(View.GONE);
          } else {
            if(!isFullSize) {
              btnDownload.setVisibility(View.GONE);
              ThisBtnDownload.setVisibility(View.GONE);
            } else {
              btnDownload.setVisibility(View.GONE);
              btnOriginalDownload.setVisibility(View.GONE);
              ThisBtnDownload.setVisibility(View.GONE);
            }
          }
        }

        @Override
        public void fail(DocumentFile file) {
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            btnDownload.setVisibility(View.VISIBLE);
            btnOriginalDownload.setVisibility(View.VISIBLE);
          } else {
            ThisBtnDownload.setVisibility(View.VISIBLE);
            if(isFullSize) {
              btnDownload.setVisibility(View.VISIBLE);
            }
          }

          try{
            if(file != null && file.exists()) {
              file.delete();
            }
          } catch(Exception e) {
            e.printStackTrace();
          }
          CustomToast.makeText(PreviewImageActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  @Nullable
  private LinearLayout generateColorView(String ColorString) {
    LinearLayout mColorView;
    mColorView = (LinearLayout) View.inflate(this, R.layout.color_icon, null);
    ImageView colorIcon = mColorView.findViewById(R.id.icon);
    try {
      String[] colors = ColorString.split(",");
      GradientDrawable bgShape = (GradientDrawable) colorIcon.getBackground();
      int color = Color.rgb(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
      bgShape.setColor(color);
      colorIcon.setTag(color);
      colorIcon.setOnClickListener(mIconColorListener);
      return mColorView;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private boolean isLandscape() {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Marks the info as not loaded and disables the panel. If the request has not answered within
   * 1000 ms, mHandlerInfoImage shows the spinner. Without a connection, the data stays hidden and
   * no spinner shows. An answer for an image no longer shown (simId) is dropped.
   */
  private void loadInfoImage(ImgObj imgObj, final PreviewImageFragment fragment) {
    // These steps reset the panel for the new image before any reply arrives, so an old image's
    // data is never shown while the new one loads.
    infoLoaded = false;
    disableInfoImagePanel();
    mHandlerInfoImage.sendMessageDelayed(mHandlerInfoImage.obtainMessage(), 1000);
    mDataInfo.setVisibility(View.INVISIBLE);

    // With no connection the request is skipped. infoLoaded is set first so the delayed spinner
    // message does nothing.
    if(!NetworkUtils.isInternetConnection(this)){
      infoLoaded = true;
      return;
    }
    Map<String, String> parameters = RequestHelper.getInfoData(imgObj.getSid());
    HttpHelper.getInstance().getHttpService().info(parameters, new Callback<BestImgRes>() {
      @Override public void success(BestImgRes bestImgRes, Response response) {
        // The user may have moved to another page while this request was in flight. Only the reply
        // for the image currently recorded in simId is applied.
        if(!TextUtils.equals(imgObj.getSid(), simId)) return;
        infoLoaded = true;
        if(bestImgRes != null && bestImgRes.getId() != null) {
          mImageInfo = bestImgRes;
          // The crop value goes both to the fragment and to preferences through saveCrop.
          if(fragment != null) {
            fragment.setCrop(mImageInfo.getId().getCrop());
            fragment.setCropLoad(true);
            saveCrop(PreviewImageActivity.this, mImageInfo.getId().getCrop(), mImageInfo.getId().getId());
          }
          mDomain = bestImgRes.getId().getDomain();
          updateInfoImagePanel(bestImgRes.getId());
        } else {
          disableInfoImagePanel();
        }
        mProgressInfo.setVisibility(View.INVISIBLE);
        mDataInfo.setVisibility(View.VISIBLE);
      }

      @Override public void failure(RetrofitError error) {
        if(!TextUtils.equals(imgObj.getSid(), simId)) return;
        infoLoaded = true;
        disableInfoImagePanel();
        mProgressInfo.setVisibility(View.INVISIBLE);
      }
    });
  }

  /**
   * The preference key is "CropID" plus the last two characters of Sid. For example, "12345" uses
   * the key "CropID45", so any sids that end in the same two characters share one slot. A Sid
   * shorter than two characters throws StringIndexOutOfBoundsException.
   */
  public static void saveCrop(Context context, int crop, String Sid){
    PrefHelper prefHelper = new PrefHelper(context, "main");
    String id = Sid.substring(Sid.length()-2);
    prefHelper.saveInt("CropID" + id, crop);
  }

  /**
   * Uses reflection to replace ViewPager's private mScroller with a FixedSpeedScroller of the
   * given duration. The interpolator is the quintic ease-out (v-1)^5 + 1: for v = 0 it gives 0,
   * for v = 0.5 it gives 1 - 0.03125 = 0.96875, and for v = 1 it gives 1, so most of the movement
   * happens early. If the field cannot be found or set, the default scroller stays. The callers
   * pass 600 ms for normal use and 1500 ms for the slide show.
   */
  private void setTimeScroller(int time) {
    try {
      Field scroller = ViewPager.class.getDeclaredField("mScroller");
      scroller.setAccessible(true);
      Interpolator interpolator = v -> {
        v -= 1;

        return (v * v * v * v * v + 1);
      };

      FixedSpeedScroller mScroller = new FixedSpeedScroller(mViewPager.getContext(),interpolator);
      mScroller.setDuration(time);
      scroller.set(mViewPager, mScroller);
    } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignored) {
    }
  }

  /**
   * Connects the action buttons and info controls to their handlers. It is called once from
   * onCreate, after all the views have been looked up. Download and wallpaper actions first check
   * storage permission through PermissionUtils and show a toast instead when it is missing.
   */
  private void setup() {
    btnQRCode.setOnClickListener(view -> {
      // The QR code needs the info reply. Until that reply arrives, the no-connection toast is
      // shown.
      if(mImageInfo != null && mImageInfo.getId() != null) {
        showQRCode(mImageInfo.getId());
      } else {
        Toast.makeText(PreviewImageActivity.this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
      }
    });

    btnDownload.setOnClickListener(view -> {
      if(PermissionUtils.checkPermissions(PreviewImageActivity.this)) {
        downloadFile(btnDownload, false);
      } else {
        Toast.makeText(PreviewImageActivity.this, getString(R.string.warning_no_permission), Toast.LENGTH_LONG).show();
      }
    });

    btnOriginalDownload.setOnClickListener(view -> {
      if(PermissionUtils.checkPermissions(PreviewImageActivity.this)) {
        downloadFile(btnOriginalDownload, true);
      } else {
        Toast.makeText(PreviewImageActivity.this, getString(R.string.warning_no_permission), Toast.LENGTH_LONG).show();
      }
    });

    btnAddFavorite.setOnClickListener(view -> addFavorite());

    btnDeleteFavorite.setOnClickListener(view -> deleteFavorite());

    btnSetWallpaper.setOnClickListener(view -> {
      if(PermissionUtils.checkPermissions(PreviewImageActivity.this)) {
        PreviewImageFragment fragment = getCurrentFragment();
        if(fragment != null) {
          fragment.setWallpaperWithCrop(mDomain);
        }
      } else {
        Toast.makeText(PreviewImageActivity.this, getString(R.string.warning_no_permission), Toast.LENGTH_LONG).show();
      }
    });

    mBtnInfo.setOnClickListener(view -> {
      mOpenPanel = true;
      mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    });
    // Returns a similar-image search for the shown image to the caller through the activity
    // result, then closes the preview.
    mBtnSimilar.setOnClickListener(view -> {
      Intent returnIntent = new Intent();
      returnIntent.putExtra("isDoSearch", true);
      returnIntent.putExtra("type", "similar");
      returnIntent.putExtra("id", simId);
      setResult(Activity.RESULT_OK, returnIntent);
      finish();
    });
    mRatingIv.setOnClickListener(view -> {
      if(mImageInfo != null) {
        showRatingDialog(mImageInfo.getId());
      }
    });
    // A placeholder until updateRateUI fills in the real rating.
    mRatingTv.setText("-");
  }

  /**
   * Hands off to OnClick(null) instead of advancing in two cases: after more than 50 advances in
   * one run, or when the next page would be past the last one. For example, with
   * mAdapter.getCount() equal to 10 on page 9, nextPage is 10, which matches the count, so no page
   * change happens.
   */
  private void showNextImage() {
    if(isSlideShowRunning){
      mProgressBar.setVisibility(View.GONE);
    }
    if(++mCountOfShowedImages > 50) {
      OnClick(null);
      return;
    }
    int nextPage = getCurrentPage() + 1;
    if(nextPage == mAdapter.getCount()){
      OnClick(null);
      return;
    }
    mViewPager.setCurrentItem(nextPage);
  }

  /**
   * Does nothing unless a slide show is running, so callers can call it unconditionally. Any
   * pending advance is replaced by the new delay.
   */
  private void showNextImageWithTimer(long time) {
    if(!isSlideShowRunning){
      return;
    }
    waitNextPosition = mViewPager.getCurrentItem() + 1;
    mSlideTimerHandler.removeMessages(1);
    mSlideTimerHandler.sendEmptyMessageDelayed(1,time);
  }

  /**
   * The dialog gets a new ImgObj that carries only the image id.
   */
  private void showQRCode(BestImg item) {
    ImgObj imgObj = new ImgObj();
    imgObj.setId(item.getId());
    QRCodeDialogFragment dialogFragment = QRCodeDialogFragment.getInstance(imgObj);
    dialogFragment.show(getSupportFragmentManager(), "dialog");
  }

  /**
   * A vote above 0 means the user has already rated this image, so the dialog opens in edit mode
   * with the existing vote and top values; otherwise it opens as a new rating.
   */
  private void showRatingDialog(BestImg item) {
    ImgObj imgObj = new ImgObj();
    imgObj.setId(item.getId());
    imgObj.setVote(item.getVote());
    imgObj.setTop(item.getTop());
    RateDialogFragment dialogFragment;
    if(item.getVote() > 0) {
      dialogFragment = RateDialogFragment.getInstance(imgObj, RateDialogFragment.TYPE_EDIT);
    } else {
      dialogFragment = RateDialogFragment.getInstance(imgObj, RateDialogFragment.TYPE_NEW);
    }
    dialogFragment.show(getSupportFragmentManager(), "dialog");
  }

  /**
   * Puts back the 600 ms page scroll, clears the running flag, drops any queued advance, and
   * releases the wake lock. Releasing an already released lock throws, and that is caught.
   */
  private void stopSlideShow() {
    setTimeScroller(600);
    isSlideShowRunning = false;
    mSlideTimerHandler.removeMessages(1);
    try {
      if(wakeLock != null) {
        wakeLock.release();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * An empty sid leaves the panel unchanged. The like count comes from LikeHelper's cached ImgObj.
   * If the image is liked but its like is not yet synced, one is added: a count of 10 shows 11. If
   * the like is synced, a 0 is shown as 1 and anything else as is. If the image is not liked, the
   * count is shown unchanged.
   */
  private void updateFavoriteInInfo(String sid) {
    if(TextUtils.isEmpty(sid)) return;
    if(LikeHelper.isLiked(sid)) {
      mIcFavorite.setImageResource(R.drawable.ic_favorite_red);
    } else {
      mIcFavorite.setImageResource(ResourceUtils.getDrawableByAttrId(this, R.attr.panel_icon_favorite));
    }
    ImgObj imgObj = LikeHelper.mItems.get(sid);
    if(imgObj != null && imgObj.is_liked()) {
      if(imgObj.getLike_sync_status() == ImgObj.SYNC_STATUS_NOT_SYNC){
        mInfoCountLikes.setText(String.valueOf(imgObj.getLike() + 1));
      } else {
        mInfoCountLikes.setText(String.valueOf(imgObj.getLike() == 0 ? imgObj.getLike() + 1 : imgObj.getLike()));
      }
    } else if(imgObj != null) {
      mInfoCountLikes.setText(String.valueOf(imgObj.getLike()));
    }
  }

  /**
   * The star turns orange once the user has voted. The text shows top, but when top is 0 it shows
   * the vote with one decimal instead. For example, vote 4 shows "4.0", or "4,0" in locales whose
   * default decimal separator is a comma, because String.format uses the default locale. When both
   * are 0 it shows "0".
   */
  private void updateRateUI(ImgObj ratingItem) {
    if(ratingItem.getVote() > 0) {
      mRatingIv.setImageResource(R.drawable.ic_star_orange);
    } else {
      mRatingIv.setImageResource(R.drawable.ic_star_white);
    }

    mRatingTv.setText(String.valueOf(ratingItem.getTop()));
    if(ratingItem.getTop() == 0 && ratingItem.getVote() > 0) {
      mRatingTv.setText(String.format("%.1f", (double) ratingItem.getVote()));
    } else if(ratingItem.getTop() == 0 && ratingItem.getVote() == 0) {
      mRatingTv.setText("0");
    }
  }

  /**
   * The steps run in order. An expanded action menu is only collapsed and nothing else happens.
   * Otherwise the progress bar is hidden, a running slide show is stopped, and the controls are
   * toggled.
   */
  public void OnClick(View v) {
    if(mBtnActions.isExpanded()){
      mBtnActions.collapse();
      return;
    }
    mProgressBar.setVisibility(View.GONE);
    if(isSlideShowRunning){
        stopSlideShow();
    }
    if(isShow) {
      OnInVisible();
    } else {
      OnVisible();
    }
  }

  /**
   * An expanded info panel is collapsed first, and the controls stay visible until the next call.
   * The action menu is collapsed without animation so that it is closed the next time it is shown.
   */
  public void OnInVisible() {
    if(mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
      mOpenPanel = false;
      mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
      return;
    }
    mToolbar.setVisibility(View.GONE);

    TranslateAnimation mAnimBtn = new TranslateAnimation(0, 0, 0, mBtnActions.getHeight());
    mAnimBtn.setDuration(200);
    mAnimBtn.setFillAfter(true);
    mBtnActions.setVisibility(View.GONE);
    mBtnInfo.setVisibility(View.GONE);
    mBtnSimilar.setVisibility(View.GONE);
    mBtnActions.collapseImmediately();
    isShow = false;
  }

  /**
   * Sets isShow before showing the views, so the next OnClick hides them again.
   */
  public void OnVisible() {
    isShow = true;
    mToolbar.setVisibility(View.VISIBLE);
    TranslateAnimation mAnimBtn = new TranslateAnimation(0, 0, mBtnActions.getHeight(), 0);
    mAnimBtn.setDuration(200);
    mAnimBtn.setFillAfter(true);
    mBtnActions.setVisibility(View.VISIBLE);
    mBtnInfo.setVisibility(View.VISIBLE);
    mBtnSimilar.setVisibility(View.VISIBLE);
  }

  public void closeMenu() {
    if(mBtnActions.isExpanded()){
      mBtnActions.collapseImmediately();
    }
  }

  @Override public void closePanel() {
    mOpenPanel = false;
    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
  }

  @Override public void deleteImage() {
  }

  /**
   * Both flags are set before the activity finishes, so the next tick of the banner timer cancels
   * that timer instead of showing another ad.
   */
  @Override
  public void finish() {
    onActivityStatus = false;
    onActivityFinish = true;
    super.finish();
  }

  /**
   * For a FragmentStatePagerAdapter, instantiateItem returns the fragment that already exists for
   * the current item, or builds one through getItem. Returns null if the result is not a
   * PreviewImageFragment.
   */
  public PreviewImageFragment getCurrentFragment() {
    Object wrappingFragment = mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
    if(wrappingFragment instanceof PreviewImageFragment) {
      return (PreviewImageFragment) wrappingFragment;
    }
    return null;
  }

  public final int getCurrentPage() {
    return currentPage;
  }

  /**
   * Returns an empty string until an info reply with an id has arrived.
   */
  public String getResolutions() {
    if(mImageInfo != null && mImageInfo.getId() != null) {
      return mImageInfo.getId().getRes();
    }
    return "";
  }

  public void goneBtn() {
    btnDownload.setVisibility(View.GONE);
    btnOriginalDownload.setVisibility(View.GONE);
  }

  /**
   * Records the load time for this position. If the page after the current one is already loaded,
   * it arms the next advance for whatever is left of the interval. For example, with a 5 s
   * interval and a load of 1200 ms, the wait is 3800 ms; a load of 6000 ms gives 0, so the advance
   * fires at once.
   */
  @Override public void imageLoaded(int position, long timeInMills) {
      isNeedShowProgress = false;
      if(isSlideShowRunning){
        mProgressBar.setVisibility(View.GONE);
      }
    mLoadedImages.add(position);
    mTimeLoadedImages.put(position,timeInMills);
    isLoadedImageSlideShow = true;

    if(mLoadedImages.contains(mViewPager.getCurrentItem() + 1)) {
      long sliderTime = mSlideShowInterval * 1000L;
      long timeToShowNextView = sliderTime - timeInMills;
      if(timeToShowNextView <= 0) {
        showNextImageWithTimer(0);
      } else {
        showNextImageWithTimer(timeToShowNextView);
      }
    }
  }

  /**
   * The same page can be requested again; the new map simply replaces the one stored under that
   * page index.
   */
  @Override public void loadImages(final int position) {
    // Loads one page of search results, spn = (page + 1) * 100, stored under the pager positions
    // (page 1 holds 100, 101 and so on), the keys that lookups elsewhere use. A failed request or a
    // non-empty mass message leaves mItems unchanged. A short page is the last one: the count
    // shrinks to what exists.
    int page = position / WeakRecyclerAdapter.size;
    spn = (page+1)*100;
    Map<String, String> parameters = RequestHelper.getSearchData(tip, top, sch, spn, rzr, color_2,nrzr, "0","0","0");
    HttpHelper.getInstance().getHttpService().getImages(parameters, new Callback<ImagesRes>() {
      @Override
      public void success(ImagesRes section, Response response) {
        if (TextUtils.isEmpty(section.getMass()) && section.getId() != null) {
          HashMap<Integer, ImgObj> imgObjs = new HashMap<>();
          int i = 0;
          for (ImgObj imgObj : section.getId()) {
            // The key is the absolute pager position: page times page size, plus the index within
            // the page.
            imgObjs.put(page * WeakRecyclerAdapter.size + i, imgObj);
            i++;
          }
          // For example, a page 2 that returns only 37 images sets mMax to 2 * size + 37, so the
          // pager ends at the last real image.
          if (i < WeakRecyclerAdapter.size) mMax = page * WeakRecyclerAdapter.size + i;
          mItems.put(page, imgObjs);
          // Makes the pager read getCount again and create pages for the new positions.
          mViewPager.getAdapter().notifyDataSetChanged();
        }
      }

      @Override public void failure(RetrofitError error) {}
    });
  }

  /**
   * During a slide show, the bar appears only after the next image's delay message has set
   * isNeedShowProgress, and only while progress is at or below 80. Once the bar is visible, every
   * later update sets its value.
   */
  @Override public void loading(int progress, int imagePosition) {
    if(isSlideShowRunning && isNeedShowProgress && progress <= 80){
      mProgressBar.setVisibility(View.VISIBLE);
    }
    if(mProgressBar.getVisibility() == View.VISIBLE){
      mProgressBar.setProgress(progress);
    }
  }

  /**
   * Handles one thing per press, in this order: stop a slide show and show the controls, close the
   * info panel, collapse the action menu, and finally pop the fragment back stack or leave. After
   * any of these, the wake lock release is attempted, and errors such as an already released lock
   * are ignored.
   */
  @Override
  public void onBackPressed() {
    if(isSlideShowRunning){
      stopSlideShow();
      OnVisible();
    } else if(mOpenPanel) {
      closePanel();
    } else if(mBtnActions.isExpanded()){
      mBtnActions.collapse();
    } else {
      if(getFragmentManager().getBackStackEntryCount() == 0) {
        super.onBackPressed();
      } else {
        getFragmentManager().popBackStack();
      }
    }
    try {
      if (wakeLock != null) {
        wakeLock.release();
      }
    } catch (Exception e){
      // ignore
    }
  }

  @SuppressLint("CheckResult")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (SettingsPref.isBtnDownloadingPosition(this)) {
        setContentView(R.layout.activity_preview_image_left);
    }else{
        setContentView(R.layout.activity_preview_image);
    }

    mViewPager = findViewById(R.id.pager);
    mToolbar = findViewById(R.id.toolbar);
    mBtnActions = findViewById(R.id.btn_actions);
    btnQRCode = ( com.getbase.floatingactionbutton.FloatingActionButton ) findViewById(R.id.qrcod);
    btnDownload = ( com.getbase.floatingactionbutton.FloatingActionButton ) findViewById(R.id.download);
    btnOriginalDownload = ( com.getbase.floatingactionbutton.FloatingActionButton ) findViewById(R.id.original_download);
    fabInstruction = ( com.getbase.floatingactionbutton.FloatingActionButton ) findViewById(R.id.fabInstruction);
    btnAddFavorite = ( com.getbase.floatingactionbutton.FloatingActionButton ) findViewById(R.id.add_favorite);
    btnDeleteFavorite = ( com.getbase.floatingactionbutton.FloatingActionButton ) findViewById(R.id.delete_favorite);
    btnSetWallpaper = ( com.getbase.floatingactionbutton.FloatingActionButton ) findViewById(R.id.ic_set_wallpaper);
    mAdsLayout = findViewById(R.id.admob_banner);
    mInfoAuthor = findViewById(R.id.info_author);
    mInfoLicense = findViewById(R.id.info_licence);
    mInfoCountLikes = findViewById(R.id.info_likes);
    mInfoCountDown = findViewById(R.id.info_down);
    mInfoName = findViewById(R.id.info_name);
    llInterface = findViewById(R.id.llInterface);
    mIcFavorite = findViewById(R.id.ic_favorite);

    mIcDownload = findViewById(R.id.ic_download);
    mInfoPanel = findViewById(R.id.info_panel);
    mBoxInfoName = findViewById(R.id.box_info_name);
    mBoxInfoAuthor = findViewById(R.id.box_info_author);
    mBoxInfoLicence = findViewById(R.id.box_info_licence);
    mBoxInfoTags = findViewById(R.id.box_info_tags);
    mLlInfoTags = findViewById(R.id.ll_info_tags);
    mBoxInfoRazdel = findViewById(R.id.box_info_razdel);
    mInfoRazdel = findViewById(R.id.info_razdel);
    mBtnInfo = findViewById(R.id.btn_info);
    mBoxBtnInfo = findViewById(R.id.box_btn_info);
    mBtnSimilar = findViewById(R.id.btn_similar);
    mSlidingLayout = findViewById(R.id.sliding_layout);
    mBoxColorLayout = findViewById(R.id.box_colors);
    mRatingIv = findViewById(R.id.ic_rating);
    mRatingTv = findViewById(R.id.info_rating);
    mWarningBox = findViewById(R.id.box_error);
    mProgressInfo = findViewById(R.id.progress_info);
    mDataInfo = findViewById(R.id.data_info);
    mProgressBar = findViewById(R.id.progress_bar);
    mTitle = findViewById(R.id.action_bar_title);

    mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    mSensorManager = ( SensorManager ) getSystemService(Context.SENSOR_SERVICE);
    // The listener is registered here and again in onResume, and onPause unregisters it.
    mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

    // Fixed to the dark primary colour on API 21 and above.
    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setNavigationBarColor(getResources().getColor(R.color.primaryDarkTheme));
    }
    // The height cached from an earlier run. A value below 240 triggers the measuring timer below.
    int height = 0;
    try {
      PrefHelper prefHelper = new PrefHelper(this, "main");
      height = prefHelper.getInt("heightPreview", 0);
    } catch (Exception e) {
      //ignore
    }
    // Caches the height of the sliding layout once it is at least 240 px. It polls every 100 ms on
    // a Timer thread, starting 500 ms after creation, until the layout reaches that height or the
    // activity is destroyed.
    if(height < 240) {
      new Timer().schedule(new TimerTask() {
        @Override
        public void run() {
          int h = 0;
          // Runs on the Timer thread. The loop exits once a height of at least 240 is saved or
          // once the activity is destroyed.
          while (h < 240 && !isDestroyed()) {
            h = mSlidingLayout.getHeight();
            if ( h >= 240 ) {
              PrefHelper prefHelper = new PrefHelper(getBaseContext(), "main");
              prefHelper.saveInt("heightPreview", h);
            } else {
              try {
                Thread.sleep(100);
              } catch ( InterruptedException e ) {
                e.printStackTrace();
              }
            }
          }
        }
      },500);
    }
    // Hidden until the ads listener reports that a banner has loaded.
    mAdsLayout.setVisibility(View.GONE);
    // The top margin equal to the status bar height keeps the toolbar below the translucent status
    // bar that setStatusBarTranslucent turns on.
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      RelativeLayout.LayoutParams layoutToolbarParams = ( RelativeLayout.LayoutParams ) mToolbar
          .getLayoutParams();
      layoutToolbarParams.setMargins(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
    }

    // A colour of 0 means no colour was passed, and onCreate hides the colour swatch in that case.
    final int color = getIntent().getIntExtra("color", 0);
    mAdsController = new AdsController(this, findViewById(R.id.admob_banner), AdsController.SCREEN_PREVIEW);
    // Ad setup runs on a background thread. Type 0 uses AdsController banners. Any other type uses
    // a Yandex sticky or flexible banner. Every path first raises the buttons by a fixed dp amount
    // through buttonPadding, on the main thread.
    new Thread(() -> {
      // Skipped completely when AdsController reports that no banner is needed, so the buttons
      // keep their layout margins.
      if(mAdsController.isNeedShowBannerAdv()) {
        int adsType = ConfigHelper.getAds();
        if(adsType == 0) {
          if(FonApplication.mIsTablet) {
            runOnUiThread(() -> buttonPadding(90));
          } else {
            runOnUiThread(() -> buttonPadding(50));
          }
          mAdsController.setIAdsListener(new AdsController.IAdsListener() {
              @Override public void adsShow(int height) {
                mViewPager.requestLayout();
              }

              @Override public void changeState(boolean isShow) {
                if(isShow) {
                  mAdsLayout.setVisibility(View.VISIBLE);
                } else {
                  mAdsLayout.setVisibility(View.GONE);
                }
              }

              @Override public void failLoad() {
                mAdsLayout.setVisibility(View.GONE);
              }

              // Waits 1000 ms so the banner has its height, then raises the interface by exactly
              // that height. If the activity is finishing by then, nothing is done.
              @Override public void loaded(int height) {
                mAdsLayout.postDelayed(() -> {
                  if(!isFinishing()) {
                    mAdsLayout.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams params = ( ViewGroup.MarginLayoutParams ) llInterface.getLayoutParams();
                    params.bottomMargin = mAdsLayout.getHeight();
                    llInterface.setLayoutParams(params);
                    llInterface.requestLayout();
                  }
                }, 1000);
              }
          });
        } else {
          try {

            // On tablets, a navigation bar taking more than 4.5 percent of the screen gets a
            // sticky banner and 60 dp of button padding. Otherwise the banner is flexible with a
            // height of 20 percent of the width, for example 72 for a width of 360, and the
            // padding is 110. On phones, a screen ratio below 2, such as 1920/1080 = 1.78, or a
            // navigation bar above 6 percent, gets a sticky banner and 45 dp. Otherwise the banner
            // is flexible with 90 dp.
            int adWidth = AdSize.FULL_SCREEN.getWidth();
            AdSize adSize;

            if(FonApplication.mIsTablet) {
              if(SettingsPref.getPercentNavigationBar(this) > 4.5f) {
                adSize = AdSize.stickySize(adWidth);
                runOnUiThread(() -> buttonPadding(60));
              } else {
                adSize = AdSize.flexibleSize(adWidth, Math.round(adWidth * 0.2f));
                runOnUiThread(() -> buttonPadding(110));
              }
            } else {
              float ratio = (float) SettingsPref.getRealScreenHeight(this) / SettingsPref.getRealScreenWidth(
                  this);
              if(ratio < 2f || SettingsPref.getPercentNavigationBar(this) > 6f) {
                adSize = AdSize.stickySize(adWidth);
                runOnUiThread(() -> buttonPadding(45));
              } else {
                adSize = AdSize.flexibleSize(adWidth, Math.round(adWidth * 0.2f));
                runOnUiThread(() -> buttonPadding(90));
              }
            }

            BannerAdView mBannerAdView = findViewById(R.id.yandex_banner);
            mBannerAdView.setAdUnitId(FonApplication.BANNER_CODE_PREVIEW_ADS_ID);
            mBannerAdView.setAdSize(adSize);
            AdRequest request = new AdRequest.Builder().build();

            // The timer lives in a static application field, so cancelling the previous one keeps
            // a single refresh timer across preview instances.
            if ( FonApplication.timerPreviewYandexBanner !=null ) {
              FonApplication.timerPreviewYandexBanner.cancel();
            }

            FonApplication.timerPreviewYandexBanner = new Timer();
            TimerTask yandexAds = new TimerTask() {
              @Override
              public void run() {
                if ( onActivityStatus ) {
                  AdsController.showYandexBanner(mBannerAdView, request,llInterface);
                } else if(onActivityFinish){
                  FonApplication.timerPreviewYandexBanner.cancel();
                }
              }
            };
            // 30 сек
            FonApplication.timerPreviewYandexBanner.schedule(yandexAds,500, 30000);

          } catch(Exception ignore) {
            // ignore
          }
        }
      }
    }).start();

    // Without EXTRA_MAX the count is 0 and the pager shows no pages until loadImages raises it.
    mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ALL);
    mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
    mMax = getIntent().getIntExtra(EXTRA_MAX, 0);
    mReqImages = getIntent().getParcelableExtra(EXTRA_REQUEST_PARAMS);
    if(mReqImages != null) {
      tip = mReqImages.getTip();
      top = mReqImages.getTop();
      spn = mReqImages.getSpn();
      rzr = mReqImages.getRzr();
      color_2 = mReqImages.getColor();
      nrzr = mReqImages.getNrzr();
    }
    mSid = getIntent().getStringExtra("sid");

    // When the activity is recreated, the static page references from the old instance are
    // dropped.
    if(savedInstanceState != null) {
      mPageReferenceMap.clear();
    }
    mAdapter = new PreviewImageFragmentAdapter(getSupportFragmentManager());
    setupToolbar(mToolbar);

    // The toolbar title comes from MainActivity.mTitleSection when that is set, and from a fixed
    // string otherwise; the framework title is always blanked.
    if(!TextUtils.isEmpty(MainActivity.mTitleSection)) {
      setTitle("");
      mTitle.setText(MainActivity.mTitleSection);
    } else {
      mTitle.setText(getString(R.string.title_preview_image));
      setTitle("");
    }

    setup();

    mViewPager.setAdapter(mAdapter);

    // ViewPager raises any limit below 1 to 1, so one page on each side is still kept alive.
    mViewPager.setOffscreenPageLimit(0);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {}

      @Override
      public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {}

      // Finds the ImgObj for the new position in the source chosen by mType, refreshes its like
      // state, and updates the whole UI. If the next page is already loaded, the next advance is
      // armed. On the last page the timer is armed too, so showNextImage runs and ends the slide
      // show. For example, with 10 pages and pos 9, getCount() <= pos + 1 holds.
      @Override
      public void onPageSelected(int pos) {
          currentPage = pos;
          ImgObj imgObj = null;
          if (mType == TYPE_DOWNLOAD || mType == TYPE_FAVORITE) {
              if (mItemsArray != null && mItemsArray.size() > pos) {
                  imgObj = mItemsArray.get(pos);
              }
          } else {
              int page = pos / WeakImagesAdapter.size;
              if (mItems != null && mItems.get(page) != null) {
                  HashMap<Integer, ImgObj> imgObjs = mItems.get(page);
                  if (imgObjs != null) {
                      imgObj = imgObjs.get(pos);
                  }
              }
          }
          if (imgObj != null) {
              imgObj.setIs_liked(LikeHelper.isLiked(imgObj.getSid()));
              updateUI(imgObj, getCurrentFragment());
          }
          if(mLoadedImages.contains(pos+1)){
              showNextImageWithTimer(mSlideShowInterval*1000L);
          }
          if(isSlideShowRunning && mAdapter.getCount()<=pos+1){
              showNextImageWithTimer(mSlideShowInterval*1000L);
          }
      }
    });

    // The page listener is added before this call, so a jump to a non-zero start position goes
    // through onPageSelected.
    mViewPager.setCurrentItem(mPosition);
    mAdsController.showOrHideAdsIfNeed();
    if(mType == TYPE_DOWNLOAD || mType == TYPE_FAVORITE) {
      if(mItemsArray == null) {
        finish();
      }
    }

    // Turning off the panel's own touch handling leaves opening and closing to the listeners below
    // and to code calls.
    mSlidingLayout.setTouchEnabled(false);
    mSlidingLayout.setOverlayed(true);

    // An upward move since the touch went down expands the panel, and a downward move collapses
    // it. It always returns false, so the touch is still passed on.
    mSlidingLayout.setOnTouchListener(new View.OnTouchListener() {
      float downYValue;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            downYValue = event.getY();
            return false;
          }
          case MotionEvent.ACTION_MOVE:
          case MotionEvent.ACTION_UP: {
            if(event.getY() - downYValue < 0) {
              mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else {
              mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            return false;
          }
          default:
            return false;
        }
      }
    });

    // A downward drag of more than 60 px that moves less than 10 px sideways closes the panel and
    // consumes the event. Any other gesture is passed through.
    mInfoPanel.setOnTouchListener(new View.OnTouchListener() {
      float downXValue;
      float downYValue;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            downYValue = event.getY();
            downXValue = event.getX();
            return false;
          }
          case MotionEvent.ACTION_MOVE:
          case MotionEvent.ACTION_UP: {
            float currentY = event.getY();
            float currentX = event.getX();
            if(Math.abs(downXValue - currentX) < 10 && currentY - downYValue > 60) {
              closePanel();
              return true;
            }
            return false;
          }
          default:
            return false;
        }
      }
    });

    updateWarningBox(MainActivity.mWarning);

    IntentFilter filter = new IntentFilter();
    filter.addAction("ACTION_UPDATE_ADS");
    registerReceiver(mAdsReceiver, filter);

    // A restored slide show starts again with the saved count, but startSlideShow then resets the
    // count to 0.
    if(savedInstanceState != null) {
      mCountOfShowedImages = savedInstanceState.getInt("countOfShowedImages");
      if(savedInstanceState.getBoolean("isSlideShowRunning")) {
        startSlideShow();
      }
    }
    mColorIcon = findViewById(R.id.icon_color);
    if(mColorIcon != null) {
      if(color == 0) {
        mColorIcon.setVisibility(View.GONE);
      } else {
        mColorIcon.setVisibility(View.VISIBLE);
        mColorIcon.setBackgroundColor(color);
      }
    }
    setStatusBarTranslucent();
  }

  /**
   * The receiver is unregistered inside a try so that an already unregistered receiver does not
   * crash the activity.
   */
  @Override
  protected void onDestroy() {
    mAdsController.onDestroy();
    onActivityStatus = false;
    super.onDestroy();
    try { unregisterReceiver(mAdsReceiver); } catch(Exception ignore) { }
  }

  /**
   * Unregistering stops accelerometer updates while the screen is not in front. onResume registers
   * the listener again.
   */
  @Override
  public void onPause() {
    mAdsController.onPause();
    mSensorManager.unregisterListener(mSensorListener);
    onActivityStatus = false;
    super.onPause();
  }

  /**
   * Once storage permission is granted, only a preview-size download is started.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if(requestCode != PermissionUtils.REQUEST_STORAGE) {
      return;
    }
    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      downloadFile(btnDownload, false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    onActivityStatus = true;
    mAdsController.onResume();
    isShakeMode = SettingsHelper.isShakeMode(this);
    mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("isSlideShowRunning",isSlideShowRunning);
    outState.putInt("countOfShowedImages",mCountOfShowedImages);
  }

  @Override
  public void onStart() {
    super.onStart();
    onActivityStatus = true;
  }

  /**
   * Leaving the screen ends a running slide show through the same OnClick path a tap would use.
   */
  @Override
  public void onStop() {
    onActivityStatus = false;
    super.onStop();
    if(isSlideShowRunning){
      OnClick(null);
    }
  }

  @Override public void openPanel() {
    mOpenPanel = true;
    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
  }

  /**
   * Called by the rating dialog, which only opens when mImageInfo is set, so its id can be updated
   * directly.
   */
  @Override public void rated(ImgObj item) {
    mImageInfo.getId().setTop(item.getTop());
    mImageInfo.getId().setVote(item.getVote());
    updateRateUI(item);
  }

  /**
   * Pads the content below the toolbar by the status bar height plus the theme's action bar
   * height. Below API 22, or when SettingsPref.isMIUI is true, a placeholder view the size of the
   * status bar is shown, and the status bar is made translucent on API 19 and above.
   */
  protected void setStatusBarTranslucent(){
    // make translucent statusBar on kitkat devices
    View contentFrame = findViewById(R.id.bellow_actionbar);
    if(contentFrame != null) {
      int actionBarHeight = 0;
      int statusBarHeight = 0;
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
        statusBarHeight = DisplayUtils.getStatusBarHeight(this);
      }
      TypedValue tv = new TypedValue();
      if ( getTheme().resolveAttribute( androidx.appcompat.R.attr.actionBarSize , tv , true ) ) {
        actionBarHeight = TypedValue.complexToDimensionPixelSize( tv.data , getResources().getDisplayMetrics() );
      }
      contentFrame.setPadding( 0 , statusBarHeight + actionBarHeight , 0 , 0 );
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      View mFakeStatusBarView = findViewById(R.id.fake_status_bar);
      if (Build.VERSION.SDK_INT >= 22 && !SettingsPref.isMIUI(this)) {
        mFakeStatusBarView.setVisibility(View.GONE);
      } else {
        mFakeStatusBarView.setVisibility(View.VISIBLE);
        mFakeStatusBarView.setLayoutParams(
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getStatusBarHeight(this)));
      }
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  /**
   * Each call restarts the countdown. If the next image is still loading one interval plus 200 ms
   * later, the progress bar may appear.
   */
  @Override
  public void startLoadNextImage(int position) {
     if(isSlideShowRunning){
       mHandlerProgressLoadingNextImage.removeMessages(101);
       mHandlerProgressLoadingNextImage.sendEmptyMessageDelayed(101,mSlideShowInterval*1000L+200);
     }
  }

  /**
   * The order matters. OnClick(null) hides the controls and would stop a running slide show, so
   * the running flag is set only after it. If the current page is already loaded, the first
   * advance waits for whatever is left of the interval. Otherwise imageLoaded or onPageSelected
   * arms it later.
   */
  public void startSlideShow() {
    setTimeScroller(1500);
    mCountOfShowedImages = 0;
    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Slideshow wakelock");
    wakeLock.acquire(10*60*1000L /*10 minutes*/);
    OnClick(null);
    isSlideShowRunning = true;
    mSlideShowInterval = SettingsHelper.getSlideShowTimer(this);
    int pos = mViewPager.getCurrentItem();
    if(mLoadedImages.contains(pos)){
      long loadTime = mTimeLoadedImages.get(pos);
      long sliderTime = mSlideShowInterval * 1000L;
      long timeToShowNextView = sliderTime - loadTime;
      if(timeToShowNextView <= 0) {
        showNextImageWithTimer(0);
      } else {
        showNextImageWithTimer(timeToShowNextView);
      }
    }
  }

  /**
   * Fills the info panel from an info reply. Each section is shown only when its config switch is
   * on and its field is not empty, and the section views are hidden otherwise.
   */
  public void updateInfoImagePanel(final BestImg item) {
    mInfoPanel.setEnabled(true);
    mInfoPanel.setVisibility(View.VISIBLE);

    mIcFavorite.setImageResource(ResourceUtils.getDrawableByAttrId(PreviewImageActivity.this, R.attr.menu_icon_favorite));
    mIcDownload.setImageResource(ResourceUtils.getDrawableByAttrId(PreviewImageActivity.this, R.attr.menu_icon_downloaded));

    LayoutInflater inflater = ( LayoutInflater ) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Вывод тегов картинки
    if(ConfigHelper.isShowTagsInfo()) {
      if(!TextUtils.isEmpty(item.getName())) {
        String name = item.getName();
          final String lang  = String.valueOf(item.getLang());
          // A name containing commas is shown as tag chips instead of plain text. Each chip shows
          // the trimmed piece, but the query it returns uses the piece as split, followed by " %"
          // + lang + "%". For example, "sea,sunset" with lang 2 turns the first chip into the
          // query "sea %2%".
          if(name.contains(",")) {
            mBoxInfoTags.setVisibility(View.VISIBLE);
            mBoxInfoName.setVisibility(View.GONE);
            final String[] tags = name.split(",");
            mLlInfoTags.removeAllViews();
            for(int i = 0; i < tags.length; i++) {
              String tag = tags[i].trim();
              
              LinearLayout view = ( LinearLayout ) inflater.inflate(R.layout.view_tag, null, false);
              TextView viewText = view.findViewById(R.id.tag_text);
              viewText.setText(tag);
              viewText.setTag(i);
              viewText.setOnClickListener(v -> {
                int position = ((Integer) v.getTag()).intValue();
                String query = tags[position];
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isDoSearch", true);
                returnIntent.putExtra("type", "text");
                returnIntent.putExtra("query", query + " "+ "%"+ lang+ "%"  );
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
              });
              mLlInfoTags.addView(view, i);
            }
          } else {
            mBoxInfoTags.setVisibility(View.GONE);
            mBoxInfoName.setVisibility(View.VISIBLE);
            mInfoName.setText(item.getName());
          }
      } else {
        mBoxInfoName.setVisibility(View.GONE);
        mBoxInfoTags.setVisibility(View.GONE);
      }
    } else {
      mBoxInfoName.setVisibility(View.GONE);
      mBoxInfoTags.setVisibility(View.GONE);
    }

    // Вывод раздела
    if(ConfigHelper.isShowCategoryInfo()) {
      if(!TextUtils.isEmpty(item.getRzr())) {
        mBoxInfoRazdel.setVisibility(View.VISIBLE);
        final String razdel = item.getRzr();
        // The whole section name is one clickable span, which returns the section and its nrzr to
        // the caller. LinkMovementMethod is what makes the span receive clicks.
        SpannableString linkText = new SpannableString(razdel);
        final int start = 0;
        final int end = razdel.length();
        ClickableSpan clickableSpan = new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("isShowSection", true);
            returnIntent.putExtra("section", razdel);
            returnIntent.putExtra("nrzr", item.getNrzr());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            CustomToast.makeText(PreviewImageActivity.this, razdel, Toast.LENGTH_SHORT).show();
          }
        };
        linkText.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white));
        linkText.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInfoRazdel.setMovementMethod(LinkMovementMethod.getInstance());
        mInfoRazdel.setText(linkText);
      } else {
        mBoxInfoRazdel.setVisibility(View.GONE);
      }
    } else {
      mBoxInfoRazdel.setVisibility(View.GONE);
    }

    // Вывод автора картинки
    if(!TextUtils.isEmpty(item.getUser())) {
      mBoxInfoAuthor.setVisibility(View.VISIBLE);
      mInfoAuthor.setText(item.getUser());
    } else {
      mBoxInfoAuthor.setVisibility(View.GONE);
    }

    // Вывод лицензии
    if(!TextUtils.isEmpty(item.getLicense())) {
      mBoxInfoLicence.setVisibility(View.VISIBLE);
      mInfoLicense.setText(item.getLicense());
    } else {
      mBoxInfoLicence.setVisibility(View.GONE);
    }

    // Вывод лайков и загрузок
    mInfoCountLikes.setVisibility(View.VISIBLE);
    mInfoCountLikes.setText(item.getLikes() + "");
    mInfoCountDown.setText(item.getDown() + "");

    // Вывод цветов
    if(!ConfigHelper.isShowColorIconsInfo()) {
      mBoxColorLayout.setVisibility(View.GONE);
    } else {
      // The colour row is rebuilt on each call. Strings that generateColorView cannot parse are
      // skipped, and a missing or empty array hides the row.
      String[] mColors = item.getColors();
      // remove all views
      mBoxColorLayout.removeAllViews();
      if(mColors != null && mColors.length > 0) {
        mBoxColorLayout.setVisibility(View.VISIBLE);
        for(String colorString : mColors) {
          LinearLayout mColorView = generateColorView(colorString);
          if(mColorView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            mBoxColorLayout.addView(mColorView,params);
          }
        }
        mBoxColorLayout.invalidate();
      } else {
        mBoxColorLayout.setVisibility(View.GONE);
      }
    }

    // Состояние рейтинга
    ImgObj ratingItem = new ImgObj();
    ratingItem.setVote(item.getVote());
    ratingItem.setTop(item.getTop());
    ratingItem.setSid(item.getId());
    updateRateUI(ratingItem);

    // Состояние лайка
    if(LikeHelper.isLiked(ratingItem.getSid()) || (!TextUtils.isEmpty(item.getLike()) && item.getLike().equalsIgnoreCase("yes"))) {
      mIcFavorite.setImageResource(R.drawable.ic_favorite_red);
    } else {
      mIcFavorite.setImageResource(ResourceUtils.getDrawableByAttrId(PreviewImageActivity.this, R.attr.panel_icon_favorite));
    }
    // кнопка лайк в панели информации
    mIcFavorite.setOnClickListener(view -> {
      if(!item.isLike()) {
        addFavorite();
        item.setLike("yes");
      } else {
        deleteFavorite();
        mInfoCountLikes.setText(String.valueOf(item.getLikes()));
        item.setLike("no");
      }
    });
  }

  /**
   * loadInfoImage starts before simId is assigned, but the request's callbacks run later and
   * compare against simId, so they still see the new value. If the image is already downloaded,
   * the preview download is hidden. The original-size download is then offered only below Q and
   * only when the image is not already full size.
   */
  public void updateUI(ImgObj imgObj,PreviewImageFragment currentFragment) {
    if(imgObj == null) {
      return;
    }

    loadInfoImage(imgObj, currentFragment);
    boolean isLiked = LikeHelper.isLiked(imgObj.getSid());

    simId = imgObj.getSid();

    if(isLiked) {
      btnAddFavorite.setVisibility(View.GONE);
      btnDeleteFavorite.setVisibility(View.VISIBLE);
    } else {
      btnAddFavorite.setVisibility(View.VISIBLE);
      btnDeleteFavorite.setVisibility(View.GONE);
    }
    btnAddFavorite.invalidate();
    btnAddFavorite.invalidate();

    boolean isDownloaded = LoadedImgHelper.isDownloaded(imgObj);
    if(isDownloaded) {
      if (ConfigHelper.isShowInstruction()) {
        fabInstruction.setVisibility(View.VISIBLE);
      }
      btnDownload.setVisibility(View.GONE);
      if(imgObj.isFullSize() || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        btnOriginalDownload.setVisibility(View.GONE);
      } else {
        btnOriginalDownload.setVisibility(View.VISIBLE);
      }
    } else {
      btnDownload.setVisibility(View.VISIBLE);
      btnOriginalDownload.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A null warning hides the box. In landscape a non-null warning leaves the box as it is.
   */
  public void updateWarningBox(Warning warning) {
    if(warning == null) {
      mWarningBox.setVisibility(View.GONE);
    } else if(!isLandscape()) {
      warning.updateUI(this, mWarningBox);
    }
  }

  /**
   * Creates one PreviewImageFragment per page from the source that mType selects. A page with no
   * ImgObj yet still gets a fragment, built with a null image.
   */
  private class PreviewImageFragmentAdapter extends FragmentStatePagerAdapter {

    public PreviewImageFragmentAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // Returns mMax, so the pager's length follows loadImages when that method lowers mMax for a
      // short last page.
      return mMax;
    }

    @Override public Fragment getItem(int position) {

      ImgObj imgObj = null;
      if (mType == TYPE_DOWNLOAD || mType == TYPE_FAVORITE) {
        if (position < mItemsArray.size()) {
          imgObj = mItemsArray.get(position);
        }
      } else {
        int page = position / WeakRecyclerAdapter.size;
        if (mItems.get(page) != null) {
          HashMap<Integer, ImgObj> imgObjs = mItems.get(page);
          if (imgObjs != null)
            imgObj = imgObjs.get(position);
        }
      }

      // When a single sid was passed in, it overrides every position with a fresh ImgObj.
      if(mSid != null) {
        imgObj = new ImgObj();
        imgObj.setId(mSid);
      }

      if(imgObj != null) {
        imgObj.setIs_liked(LikeHelper.isLiked(imgObj.getSid()));
      }

      PreviewImageFragment fragment = PreviewImageFragment.getInstance(position, imgObj, mReqImages, mType, 0);
      // Covers the page shown first. For start position 0 the pager may never report a selection,
      // so the UI for that page is set here.
      if(mViewPager.getCurrentItem() == position) {
        updateUI(imgObj, fragment);
      }
      return fragment;
    }

    /**
     * Pages have no titles; every position returns an empty string.
     */
    @Override public CharSequence getPageTitle(int position) {
      return "";
    }

  }
}
