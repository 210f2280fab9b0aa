/*
 * Fragment for one page of the full-screen preview pager. It fetches its image into the cache on a
 * background thread, reports progress to the host's IImageLoading, then hands the cached file to
 * Picasso. A page created without an image waits for the pager's data to change. It then takes its
 * image from PreviewImageActivity's shared page map. The fragment also saves images into the
 * download folder and fetches a screen-sized copy for SetWallActivity. Worker threads touch views
 * only through mHandler, and mDownloadState lets one download or fetch run at a time and be
 * cancelled.
 */
package ru.pelvaFen.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DomainReserveHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.activities.SetWallActivity;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.interfaces.IInfoPanelTouchListener;
import ru.pelvaFen.ui.interfaces.ISlideShowListener;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.widgets.CustomToast;

/**
 * One page of the preview: the image in full screen, loaded with progress and shown through
 * Picasso. A tap goes to the activity's OnClick (layout), a vertical fling opens or closes the
 * info panel. Downloads into the download folder and fetches the image for setting the wallpaper.
 */
public class PreviewImageFragment extends BaseFragment {

    private static final String ARG_POSITION = "position";
    private static final String ARG_IMG = "img_obj";
    private static final String ARG_TYPE = "type";
    private static final String ARG_QUALITY = "quality";

    /**
     * Results from worker threads come back through this main-looper handler before any view is
     * touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mPosition;
    private int mType;
    private int mQuality;
    private ImgObj mImgObj;
    /**
     * mCrop becomes the wallpaper crop only when mCropLoad is set; otherwise the crop saved in
     * preferences takes its place.
     */
    private int mCrop;
    private boolean mCropLoad;

    private ImageView mImageView;
    private ProgressBar mProgress;
    private View mError;
    private View mBoxDownloading;
    private ProgressBar mDownloadProgress;
    private IImageLoading mImageLoading;
    private PagerAdapter mPagerAdapter;
    private DataSetObserver mPageObserver;

    /** The running download or wallpaper fetch: 0 none, 1 running, 2 cancelled by hand, 3 cancelled. */
    private volatile int mDownloadState;

    /**
     * quality 0 shows the previews in the app's preview quality (FonApplication.imageQuality),
     * another value picks that quality.
     */
    public static PreviewImageFragment getInstance(int position, ImgObj imgObj, ReqImages reqImages, int type, int quality) {
        PreviewImageFragment fragment = new PreviewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        bundle.putParcelable(ARG_IMG, imgObj);
        bundle.putInt(ARG_TYPE, type);
        // A quality of 0 is stored as it is and resolved to the app's quality only when the URL is
        // built.
        bundle.putInt(ARG_QUALITY, quality);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing IImageLoading gets progress calls; otherwise mImageLoading
        // stays null and each of those calls is skipped.
        if (context instanceof IImageLoading) mImageLoading = (IImageLoading) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            mPosition = args.getInt(ARG_POSITION);
            mType = args.getInt(ARG_TYPE);
            mQuality = args.getInt(ARG_QUALITY);
            mImgObj = args.getParcelable(ARG_IMG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_image, container, false);
        mImageView = view.findViewById(R.id.image);
        mProgress = view.findViewById(R.id.progress);
        mError = view.findViewById(R.id.error);
        mBoxDownloading = view.findViewById(R.id.box_downloading);
        mDownloadProgress = view.findViewById(R.id.download_progress);
        // Preview format 1 fits the whole image on screen; any other value fills the screen and
        // crops.
        mImageView.setScaleType(SettingsPref.getSetFormatPreviewType(getContext()) == 1
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);

        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings more vertical than horizontal are handled, so horizontal swipes stay
                // with the pager; the host must also implement IInfoPanelTouchListener.
                if (!(getActivity() instanceof IInfoPanelTouchListener) || Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                // A negative vertical velocity is an upward fling, which opens the panel.
                if (velocityY < 0) {
                    ((IInfoPanelTouchListener) getActivity()).openPanel();
                } else {
                    ((IInfoPanelTouchListener) getActivity()).closePanel();
                }
                return true;
            }
        });
        mImageView.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            // Returning false lets the image view's usual touch handling, including its click,
            // still run.
            return false;
        });
        // Tapping the error view retries the whole load.
        mError.setOnClickListener(v -> loadImage());
        view.findViewById(R.id.download_cancel).setOnClickListener(v -> {
            // Cancel only changes the state; the running fetch sees the change through isCancelled
            // before it writes its next chunk.
            if (mDownloadState == 1) mDownloadState = 2;
        });

        // A page built before its data arrived has no image yet and must wait for it.
        if (mImgObj != null) {
            loadImage();
        } else {
            waitForPage();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // A running job is marked as cancelled but not by hand (3), so its thread stops at its
        // next read once the view is gone.
        if (mDownloadState == 1) mDownloadState = 3;
        // The observer is removed so the pager stops calling into a page whose view has been
        // destroyed.
        if (mPagerAdapter != null && mPageObserver != null) {
            mPagerAdapter.unregisterDataSetObserver(mPageObserver);
            mPageObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_preview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_slideshow && getActivity() instanceof ISlideShowListener) {
            ((ISlideShowListener) getActivity()).startSlideShow();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** This page's image as the activity holds it (saved lists by position, search results by page). */
    private ImgObj findItem() {
        // Saved lists are not looked up in the shared page map; for them this method always
        // returns null.
        if (mType == PreviewImageActivity.TYPE_DOWNLOAD || mType == PreviewImageActivity.TYPE_FAVORITE) {
            return null;
        }
        // The split matches the grids: position 250 with 100 per page is key 250 in page 2.
        HashMap<Integer, ImgObj> page = PreviewImageActivity.mItems.get(mPosition / WeakRecyclerAdapter.size);
        return page == null ? null : page.get(mPosition);
    }

    /**
     * The page's data has not arrived: asks the activity for it and shows the image once the pager
     * reports new data.
     */
    private void waitForPage() {
        mProgress.setVisibility(View.VISIBLE);
        Activity activity = getActivity();
        ViewPager pager = activity == null ? null : activity.findViewById(R.id.pager);
        // Checking mPageObserver == null stops repeated calls from registering a second observer.
        if (pager != null && pager.getAdapter() != null && mPageObserver == null) {
            mPagerAdapter = pager.getAdapter();
            mPageObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    ImgObj item = findItem();
                    // Changes that do not yet include this position are ignored, as are any that
                    // arrive after the image is set or the view is gone.
                    if (item == null || mImgObj != null || getView() == null) return;
                    mImgObj = item;
                    // The like mark comes from LikeHelper before the image is shown.
                    mImgObj.setIs_liked(LikeHelper.isLiked(mImgObj.getSid()));
                    // The observer is removed at once, so later data changes do not load the image
                    // again.
                    mPagerAdapter.unregisterDataSetObserver(this);
                    mPageObserver = null;
                    // Only the page the pager currently shows passes its image to the activity's
                    // updateUI.
                    if (pager.getCurrentItem() == mPosition) {
                        ((PreviewImageActivity) getActivity()).updateUI(mImgObj, PreviewImageFragment.this);
                    }
                    loadImage();
                }
            };
            mPagerAdapter.registerDataSetObserver(mPageObserver);
        }
        // Asks the host to load the data for this position; the observer above takes the image
        // once the pager adapter reports the change.
        if (activity instanceof LoadImagesListener) {
            ((LoadImagesListener) activity).loadImages(mPosition);
        }
    }

    private void loadImage() {
        if (mImgObj == null || getContext() == null) return;
        final Context app = getContext().getApplicationContext();
        // A stored mQuality of 0 falls back to the app's current quality.
        final String url = DomainHelper.getUrl(app, mQuality != 0 ? mQuality : FonApplication.imageQuality, mImgObj.getSid());
        // The cache file is named by the URL's hash, so each domain, quality and sid gets its own
        // file.
        final File file = new File(new File(app.getCacheDir(), "preview"), url.hashCode() + ImgObj.JPEG);
        // Copied into a final local because the lambdas run after this method has returned.
        final int position = mPosition;
        final long start = SystemClock.elapsedRealtime();
        mProgress.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        if (mImageLoading != null) mImageLoading.startLoadNextImage(position);

        new Thread(() -> {
            // A non-empty cached file skips the network. The cancel supplier always returns false,
            // so a preview fetch is never cancelled.
            boolean ok = file.length() > 0 || fetchToFile(url, file, progress -> mHandler.post(() -> {
                if (mImageLoading != null && isAdded()) mImageLoading.loading(progress, position);
            }), () -> false);
            mHandler.post(() -> {
                // The view may be gone by the time the fetch ends; in that case nothing is shown.
                if (getView() == null) return;
                if (!ok) {
                    showError(app);
                    return;
                }
                PicassoHelper.getInstance().getPicasso().load(file).into(mImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        mProgress.setVisibility(View.GONE);
                        // Success and failure are both reported to DomainReserveHelper: reset is
                        // called here, and trackError is called in showError.
                        DomainReserveHelper.getInstance(app).reset();
                        if (mImageLoading != null && isAdded()) {
                            // The time reported runs from the start of loadImage, so it includes
                            // both the fetch and the decode.
                            mImageLoading.imageLoaded(position, SystemClock.elapsedRealtime() - start);
                        }
                    }

                    @Override
                    public void onError() {
                        // A file that Picasso cannot decode is deleted, so a retry fetches it
                        // again instead of reusing the cached file.
                        file.delete();
                        showError(app);
                    }
                });
            });
        }).start();
    }

    private void showError(Context app) {
        mProgress.setVisibility(View.GONE);
        mError.setVisibility(View.VISIBLE);
        DomainReserveHelper.getInstance(app).trackError();
    }

    /**
     * Returns the liked image's sid, or null when this page has no image yet; the image view
     * currently shown is what gets saved.
     */
    public String like() {
        if (mImgObj == null) return null;
        mImgObj.liked(true);
        LikeHelper.like(getContext(), mImgObj);
        LikeHelper.saveImage(mImageView, mImgObj.getSid(), getContext());
        return mImgObj.getSid();
    }

    /**
     * Returns the sid, or null when this page has no image yet.
     */
    public String unlike() {
        if (mImgObj == null) return null;
        mImgObj.liked(false);
        LikeHelper.unLike(getContext(), mImgObj);
        LikeHelper.deleteImage(mImgObj.getSid());
        return mImgObj.getSid();
    }

    public void setCrop(int crop) {
        mCrop = crop;
    }

    public void setCropLoad(boolean cropLoad) {
        mCropLoad = cropLoad;
    }

    /**
     * Saves the image into the download folder: "<sid>.jpg" in the size for this screen, or
     * "f<sid>.jpg" in the original size. A finished download is marked downloaded (with its crop);
     * the listener deletes the file of a failed or cancelled one.
     */
    public void download(String domain, final boolean fullSize, final int crop, final IDownloadingListener listener) {
        final PreviewImageActivity activity = (PreviewImageActivity) getActivity();
        // A call made while a job is running (state 1) is ignored.
        if (activity == null || mImgObj == null || mDownloadState == 1) return;
        if (TextUtils.isEmpty(domain)) {
            // An empty domain fails at once, before any file is made.
            listener.fail(null);
            return;
        }
        final ImgObj item = mImgObj;
        // The full-size save and the screen-size save of one image get different names; the
        // full-size one is prefixed with f.
        final String name = (fullSize ? "f" : "") + item.getSid() + ImgObj.JPEG;
        // Full size passes no size, which imageUrl turns into the original's address; otherwise
        // the smallest offered size that covers the screen is used, or the original when none
        // does.
        final String url = imageUrl(domain, fullSize ? null : sizeForScreen(activity.getResolutions(), false), item.getSid());
        final Context app = activity.getApplicationContext();
        activity.goneBtn();
        startProgress();
        new Thread(() -> {
            DocumentFile file = null;
            boolean ok = false;
            try {
                // The folder is either a document tree Uri or a plain path; each branch ends with
                // a DocumentFile for the listener and an OutputStream to write to.
                IFile folder = FHelper.parse(FonApplication.sPathFolder);
                OutputStream out;
                if (folder.isUri()) {
                    DocumentFile dir = folder.getCurrentDir();
                    // A file already in the folder with the same name is reused and overwritten.
                    file = dir.findFile(name);
                    if (file == null) file = dir.createFile("image/jpeg", name);
                    out = app.getContentResolver().openOutputStream(file.getUri());
                } else {
                    File f = new File(FonApplication.sPathFolder, name);
                    f.getParentFile().mkdirs();
                    file = DocumentFile.fromFile(f);
                    out = new FileOutputStream(f);
                }
                // The stream is closed even when fetch throws.
                try (OutputStream o = out) {
                    ok = fetch(url, o, this::postDownloadProgress, this::isCancelled);
                }
            } catch (Exception e) {
                // Any failure here leaves ok false and is reported as fail, with file still null
                // if the failure came before it was set.
                e.printStackTrace();
            }
            final DocumentFile result = file;
            final boolean done = ok;
            mHandler.post(() -> {
                // The state is read before endProgress, which resets it to 0.
                int state = mDownloadState;
                endProgress();
                // A cancel wins even over a fetch that finished; state 2 tells the listener the
                // cancel was by hand.
                if (state == 2 || state == 3) {
                    listener.cancel(result, state == 2);
                } else if (done && result.length() > 0) {
                    // An empty file is no download: the activity's fail deletes it.
                    LoadedImgHelper.checkAndAddFile(result);
                    // If LoadedImgHelper holds a record for this sid, it takes the crop used for
                    // this download.
                    ImgObj rec = LoadedImgHelper.mItems.get(item.getSid());
                    if (rec != null && rec.getCrop() != crop) {
                        rec.setCrop(crop);
                        rec.save();
                    }
                    item.setIs_downloaded(true);
                    listener.done(result);
                } else {
                    listener.fail(result);
                }
            });
        }).start();
    }

    /**
     * Fetches the image into the cache, in the size for this screen or, when the original is wider
     * than tall, in a wide size (see sizeForScreen), and opens it in SetWallActivity with the
     * image's crop (from the info, or the one saved for it earlier). From Android Q on the file
     * goes as a content Uri of the app's FileProvider, since other apps may not open file:// ones.
     */
    public void setWallpaperWithCrop(String domain) {
        final Activity activity = getActivity();
        // A call made while a job is running (state 1) is ignored.
        if (activity == null || mImgObj == null || mDownloadState == 1) return;
        if (TextUtils.isEmpty(domain)) {
            CustomToast.makeText(activity, activity.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        String sid = mImgObj.getSid();
        int crop = mCrop;
        // Unless the crop came from the info, the crop saved under "CropID" plus the sid's last
        // two characters is used, defaulting to the image's own crop; a sid shorter than 2
        // characters keeps mCrop.
        if (!mCropLoad && sid.length() >= 2) {
            crop = new PrefHelper(activity, "main").getInt("CropID" + sid.substring(sid.length() - 2), mImgObj.getCrop());
        }
        final int cropType = crop;
        final String resolutions = ((PreviewImageActivity) activity).getResolutions();
        // Both sizes are chosen on the main thread, before the worker starts.
        final String upright = sizeForScreen(resolutions, false), wide = sizeForScreen(resolutions, true);
        final File file = new File(new File(activity.getCacheDir(), "wallpaper"), sid + ImgObj.JPEG);
        final Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? FileProvider.getUriForFile(activity, activity.getString(R.string.app) + ".fileprovider", file)
                : Uri.fromFile(file);
        startProgress();
        new Thread(() -> {
            // A first request reads only the original's bounds to learn its orientation; if that
            // request fails, the bounds stay 0 and the upright size is used.
            BitmapFactory.Options original = bounds(imageUrl(domain, null, sid));
            String size = original.outWidth > original.outHeight ? wide : upright;
            // A null size fetches the original.
            boolean ok = fetchToFile(imageUrl(domain, size, sid), file, this::postDownloadProgress, this::isCancelled);
            mHandler.post(() -> {
                int state = mDownloadState;
                endProgress();
                // State 2 or 3 means the job was cancelled, so nothing opens; nothing opens either
                // once the activity is gone.
                if (state != 1 || getActivity() == null) return;
                if (ok) {
                    SetWallActivity.open(getActivity(), uri, cropType, true);
                } else {
                    CustomToast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    private void startProgress() {
        // The state is set on the main thread before the worker starts, so the guards in download
        // and setWallpaperWithCrop see it at once.
        mDownloadState = 1;
        mDownloadProgress.setProgress(0);
        mBoxDownloading.setVisibility(View.VISIBLE);
    }

    private void endProgress() {
        // The box is hidden only while the view exists; the state is cleared in every case.
        if (getView() != null) mBoxDownloading.setVisibility(View.GONE);
        mDownloadState = 0;
    }

    private boolean isCancelled() {
        // States 2 and 3 both stop a running fetch.
        return mDownloadState > 1;
    }

    private void postDownloadProgress(int progress) {
        mHandler.post(() -> {
            // Progress that arrives after the view is gone is dropped.
            if (getView() != null) mDownloadProgress.setProgress(progress);
        });
    }

    /** The address of the image on its server: "<domain><W>x<H>/<sid>.jpg", or without size the original. */
    private static String imageUrl(String domain, String size, String sid) {
        // A domain without a trailing slash gets one, so dom with size 720x1280 and sid 5 gives
        // dom/720x1280/5 followed by ImgObj.JPEG.
        String base = domain.endsWith("/") ? domain : domain + "/";
        return base + (TextUtils.isEmpty(size) ? "" : size + "/") + sid + ImgObj.JPEG;
    }

    /**
     * Of the sizes the image is offered in ("720x1280,1080x1920"), the smallest that covers the
     * screen (the size chosen in the settings, else the real one); with wide, the smallest wider
     * than tall that covers the screen's height. null (the original) if none does.
     */
    private String sizeForScreen(String resolutions, boolean wide) {
        int w = HttpHelper.mScreenWidth, h = HttpHelper.mScreenHeigth;
        // The HttpHelper screen size is used when both values are positive; otherwise the real
        // screen size comes from SettingsPref.
        if (w <= 0 || h <= 0) {
            w = SettingsPref.getRealScreenWidth(getContext());
            h = SettingsPref.getRealScreenHeight(getContext());
        }
        // Short side is compared with short side, so the screen's orientation does not matter.
        int min = Math.min(w, h), max = Math.max(w, h);
        String best = null;
        long bestArea = Long.MAX_VALUE;
        for (String res : TextUtils.isEmpty(resolutions) ? new String[0] : resolutions.split(",")) {
            String[] s = res.trim().split("x");
            try {
                int rw = Integer.parseInt(s[0]), rh = Integer.parseInt(s[1]);
                // For a 1080x1920 screen: 720x1280 fails, while 1080x1920 and 1440x2560 both
                // cover, and the smaller 1080x1920 wins. With wide, only sizes wider than tall
                // whose height is at least 1920 count, such as 3840x2160.
                boolean covers = wide ? rw > rh && rh >= max : Math.min(rw, rh) >= min && Math.max(rw, rh) >= max;
                // The area is computed in long so large sizes cannot overflow int.
                if (covers && (long) rw * rh < bestArea) {
                    bestArea = (long) rw * rh;
                    best = res.trim();
                }
            } catch (RuntimeException ignored) {
            }
        }
        return best;
    }

    private interface IProgress {
        void progress(int percent);
    }

    /** Fetches url into file (through a temporary file, so a broken fetch leaves none). */
    private static boolean fetchToFile(String url, File file, IProgress progress, BooleanSupplier cancelled) {
        // The target file is replaced only by renaming a complete temporary file.
        File tmp = new File(file.getPath() + ".tmp");
        tmp.getParentFile().mkdirs();
        boolean ok;
        try (OutputStream out = new FileOutputStream(tmp)) {
            ok = fetch(url, out, progress, cancelled);
        } catch (IOException e) {
            ok = false;
        }
        // The rename happens only after a good fetch; the delete then removes any temporary file
        // left by a failure or a failed rename.
        ok = ok && tmp.renameTo(file);
        tmp.delete();
        return ok;
    }

    /** The width and height of the image at url, read from the start of its file; 0 if unknown. */
    private static BitmapFactory.Options bounds(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // No pixels are decoded; only outWidth and outHeight are filled in.
        options.inJustDecodeBounds = true;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream()) {
                BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException ignored) {
        }
        return options;
    }

    /** Reads url into out, reporting percent done; false on an HTTP error, a broken connection or a cancel. */
    private static boolean fetch(String url, OutputStream out, IProgress progress, BooleanSupplier cancelled) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 fails before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            // The length is -1 when the server sends none, and then every reported percent is 0.
            long total = connection.getContentLengthLong();
            long read = 0;
            int last = -1;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // The cancel check runs once per chunk of up to 8192 bytes; bytes already
                    // written stay in out.
                    if (cancelled.getAsBoolean()) return false;
                    out.write(buffer, 0, n);
                    read += n;
                    int percent = total > 0 ? (int) (read * 100 / total) : 0;
                    // Progress is reported only when the whole percent changes: a 2,000,000-byte
                    // file read in 8192-byte chunks gives about 100 calls rather than 245.
                    if (percent != last) {
                        last = percent;
                        progress.progress(percent);
                    }
                }
            }
            // An empty body counts as a failure.
            return read > 0;
        } catch (IOException e) {
            return false;
        } finally {
            // The connection is disconnected on every path, including the early returns.
            if (connection != null) connection.disconnect();
        }
    }

    /** Download results, on the main thread. A cancel is by hand when the user pressed cancel. */
    public interface IDownloadingListener {
        /**
         * isHand is true for the cancel button (state 2) and false when the view was destroyed
         * (state 3); file can be null if the folder could not be opened.
         */
        void cancel(DocumentFile file, boolean isHand);

        void done(DocumentFile file);

        void fail(DocumentFile file);
    }

    /** Loading of the pages' images, for the slideshow. */
    public interface IImageLoading {
        /**
         * Called with a page's position when its image starts loading; loading then reports whole
         * percents, and imageLoaded reports the elapsed milliseconds.
         */
        void startLoadNextImage(int position);

        void loading(int progress, int imagePosition);

        void imageLoaded(int position, long timeInMills);
    }
}
