package ru.pelvaFen.helpers;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ui.activities.SetWallActivity;
import ru.pelvaFen.ui.widgets.CustomToast;

/**
 * Decodes, crops and sets wallpapers. Screen codes: 0 home and lock, 1 home, 2 lock, 11 to 20
 * "double": home gets the picture, lock gets it with an effect (11 grey, 12 sepia, 13 sketch,
 * 14 negative, 15 blur, 16 blur grey, 17 pixel, 18 pixel grey, 19 diagonal, 20 out bars).
 * The work runs on a background thread ("set-wallpaper"); the listener is called on the main
 * thread.
 */
public class WallpaperHelper {

    private static final int SCREEN_HOME = 1, SCREEN_LOCK = 2;

    /**
     * Decodes the image so that it is at least reqWidth*scale x reqHeight*scale where the image
     * allows it (power-of-two sampling). Returns null if the Uri can't be read or decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(Uri uri, Context context, int reqWidth, int reqHeight, int scale) {
        try {
            BitmapFactory.Options options = bounds(uri, context);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int w = reqWidth * Math.max(scale, 1), h = reqHeight * Math.max(scale, 1);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fixed mode: sets the part of the image the user zoomed to. zoomedRect is that part in
     * fractions of the image (TouchImageView.getZoomedRect); null takes the centre part with the
     * screen's proportions. matrix, rect and type are the view's state, kept for the caller's form.
     */
    public static void setWallpaper(final Context context, final Uri uri, int type, final RectF zoomedRect,
                                    Matrix matrix, RectF rect, float currentZoom,
                                    final SetWallActivity.IWallpaperListener listener, final int screen,
                                    final boolean saveFile) {
        final Context app = context.getApplicationContext();
        run(app, uri, listener, screen, saveFile, () -> {
            int sw = SettingsPref.getRealScreenWidth(app), sh = SettingsPref.getRealScreenHeight(app);
            RectF part = zoomedRect;
            if (part == null || part.width() <= 0 || part.height() <= 0) {
                part = centreRect(uri, app, sw, sh);
            }
            int scale = (int) Math.ceil(Math.max(1 / part.width(), 1 / part.height()));
            Bitmap full = decodeSampledBitmapFromResource(uri, app, sw, sh, Math.min(scale, 8));
            if (full == null) return null;
            int l = clamp(part.left * full.getWidth(), full.getWidth() - 1);
            int t = clamp(part.top * full.getHeight(), full.getHeight() - 1);
            int r = Math.max(clamp(part.right * full.getWidth(), full.getWidth()), l + 1);
            int b = Math.max(clamp(part.bottom * full.getHeight(), full.getHeight()), t + 1);
            return fitHeight(Bitmap.createBitmap(full, l, t, r - l, b - t), sh);
        });
    }

    /**
     * Scroll mode: sets the columns rectF.left to rectF.right (source image pixels) over the
     * image's full height, the span of the frame the user placed.
     */
    public static void setWallpaperScroller(final Context context, final Uri uri, int type, Matrix matrix,
                                            final RectF rectF, float currentZoom, RectF frameRect,
                                            final SetWallActivity.IWallpaperListener listener, final int screen,
                                            final boolean saveFile) {
        final Context app = context.getApplicationContext();
        run(app, uri, listener, screen, saveFile, () -> {
            int sh = SettingsPref.getRealScreenHeight(app);
            BitmapFactory.Options size = bounds(uri, app);
            Bitmap full = decodeSampledBitmapFromResource(uri, app, 1, sh, 1);
            if (full == null || size.outWidth <= 0) return null;
            float k = (float) full.getWidth() / size.outWidth;
            int l = clamp(rectF.left * k, full.getWidth() - 1);
            int r = Math.max(clamp(rectF.right * k, full.getWidth()), l + 1);
            return fitHeight(Bitmap.createBitmap(full, l, 0, r - l, full.getHeight()), sh);
        });
    }

    private interface Maker {
        Bitmap make() throws Exception;
    }

    private static void run(final Context app, final Uri uri, final SetWallActivity.IWallpaperListener listener,
                            final int screen, final boolean saveFile, final Maker maker) {
        final Handler main = new Handler(Looper.getMainLooper());
        final WallpaperManager wm = WallpaperManager.getInstance(app);
        new Thread(() -> {
            boolean done = false;
            try {
                Bitmap bitmap = maker.make();
                if (bitmap != null) {
                    apply(wm, bitmap, screen);
                    if (saveFile) saveCopy(app, uri);
                    done = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            final boolean isSet = done;
            // a call with a listener is the user's own (SetWallActivity): the toast tells the
            // outcome; background changes (auto wallpaper, no listener) stay silent
            if (listener != null) main.post(() -> {
                CustomToast.makeText(app, app.getString(isSet ? R.string.wall_set_done
                        : R.string.not_install_wall), Toast.LENGTH_SHORT).show();
                listener.wallpaperIsSet(isSet);
            });
        }, "set-wallpaper").start();
    }

    /**
     * Sets bitmap for the screen code; a double code (11..20) puts the effect on the lock screen.
     */
    private static void apply(WallpaperManager wm, Bitmap bitmap, int screen) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            wm.setBitmap(bitmap);
            return;
        }
        if (screen >= 11 && screen <= 20) {
            Bitmap lock = effect(bitmap, screen);
            wm.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
            wm.setBitmap(lock, null, true, WallpaperManager.FLAG_LOCK);
            return;
        }
        if (screen != SCREEN_LOCK) wm.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
        if (screen != SCREEN_HOME) wm.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
    }

    /**
     * The effect that the double code names, as a new bitmap (src stays untouched).
     */
    private static Bitmap effect(Bitmap src, int code) {
        int w = src.getWidth(), h = src.getHeight();
        switch (code) {
            case 11: return filter(src, grey());
            case 12: {
                ColorMatrix m = grey();
                m.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 20, 0, 0, 1, 0, -20, 0, 0, 0, 1, 0}));
                return filter(src, m);
            }
            case 13: {
                // edges of the grey picture, drawn dark on white
                ConvolutionMatrix edges = new ConvolutionMatrix(3);
                edges.setAll(-1);
                edges.Matrix[1][1] = 8;
                edges.Offset = 0;
                return filter(convolve(filter(src, grey()), edges), negative());
            }
            case 14: return filter(src, negative());
            case 15: return blur(src);
            case 16: return filter(blur(src), grey());
            case 17: return pixel(src);
            case 18: return filter(pixel(src), grey());
            case 19: {
                // dark diagonal bands across the picture
                Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
                Canvas c = new Canvas(out);
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setColor(Color.argb(140, 0, 0, 0));
                int band = Math.max(h / 14, 2);
                for (int x = -h; x < w; x += band * 2) {
                    Path path = new Path();
                    path.moveTo(x, h);
                    path.lineTo(x + band, h);
                    path.lineTo(x + band + h, 0);
                    path.lineTo(x + h, 0);
                    path.close();
                    c.drawPath(path, p);
                }
                return out;
            }
            case 20: {
                // black bars above and below, the picture kept between them
                Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
                Canvas c = new Canvas(out);
                Paint p = new Paint();
                p.setColor(Color.BLACK);
                c.drawRect(0, 0, w, h / 6f, p);
                c.drawRect(0, h - h / 6f, w, h, p);
                return out;
            }
            default: return src;
        }
    }

    private static ColorMatrix grey() {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(0);
        return m;
    }

    private static ColorMatrix negative() {
        return new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
    }

    private static Bitmap filter(Bitmap src, ColorMatrix m) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(m));
        new Canvas(out).drawBitmap(src, 0, 0, p);
        return out;
    }

    /** Gaussian 3x3 on a picture shrunk 8 times, then stretched back (smooth). */
    private static Bitmap blur(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(w / 8, 3), Math.max(h / 8, 3), true);
        ConvolutionMatrix gauss = new ConvolutionMatrix(3);
        gauss.applyConfig(new double[][]{{1, 2, 1}, {2, 4, 2}, {1, 2, 1}});
        gauss.Factor = 16;
        gauss.Offset = 0;
        return Bitmap.createScaledBitmap(convolve(small, gauss), w, h, true);
    }

    /** ConvolutionMatrix on a copy, drawn over src so the one-pixel border keeps src's pixels. */
    private static Bitmap convolve(Bitmap src, ConvolutionMatrix m) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(ConvolutionMatrix.computeConvolution3x3(
                src.copy(Bitmap.Config.ARGB_8888, false), m), 0, 0, null);
        return out;
    }

    /** Blocks of 1/40 of the width. */
    private static Bitmap pixel(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int block = Math.max(w / 40, 2);
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(w / block, 1), Math.max(h / block, 1), true);
        return Bitmap.createScaledBitmap(small, w, h, false);
    }

    /** Scales down (never up) so the height is at most maxHeight. */
    private static Bitmap fitHeight(Bitmap b, int maxHeight) {
        if (maxHeight <= 0 || b.getHeight() <= maxHeight) return b;
        int w = Math.max(Math.round((float) b.getWidth() * maxHeight / b.getHeight()), 1);
        return Bitmap.createScaledBitmap(b, w, maxHeight, true);
    }

    private static int clamp(float v, int max) {
        return Math.max(0, Math.min(Math.round(v), max));
    }

    /** The image's width and height (outWidth, outHeight), 0 if it can't be read. */
    public static BitmapFactory.Options bounds(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return options;
    }

    /** The centre part of the image with the screen's proportions, in fractions. */
    private static RectF centreRect(Uri uri, Context context, int sw, int sh) {
        BitmapFactory.Options o = bounds(uri, context);
        if (o.outWidth <= 0 || o.outHeight <= 0 || sw <= 0 || sh <= 0) return new RectF(0, 0, 1, 1);
        float imageRatio = (float) o.outWidth / o.outHeight, screenRatio = (float) sw / sh;
        if (imageRatio > screenRatio) {
            float part = screenRatio / imageRatio;
            return new RectF((1 - part) / 2, 0, (1 + part) / 2, 1);
        }
        float part = imageRatio / screenRatio;
        return new RectF(0, (1 - part) / 2, 1, (1 + part) / 2);
    }

    /**
     * Copies the source file into the download folder (a path or a tree Uri), unless it is
     * already there.
     */
    private static void saveCopy(Context context, Uri uri) throws Exception {
        String folder = FonApplication.sPathFolder;
        if (TextUtils.isEmpty(folder)) return;
        String name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) name = System.currentTimeMillis() + ".jpg";
        name = name.substring(name.lastIndexOf('/') + 1);
        OutputStream out;
        if (folder.startsWith("content:")) {
            DocumentFile dir = DocumentFile.fromTreeUri(context, Uri.parse(folder));
            if (dir == null || dir.findFile(name) != null) return;
            DocumentFile file = dir.createFile("image/jpeg", name);
            if (file == null) return;
            out = context.getContentResolver().openOutputStream(file.getUri());
        } else {
            File file = new File(folder, name);
            if (file.exists()) return;
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            out = new FileOutputStream(file);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream o = out) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) o.write(buf, 0, n);
        }
    }
}
