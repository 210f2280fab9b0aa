package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms (pinch, double tap) and pans its picture. Zoom 1 shows the whole
 * picture fitted in the view; setZoomMaxHeight raises the smallest zoom so the picture is that
 * tall (covering the screen). A single tap is a click.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnMatrixChangedListener {
        /** rect: the picture's bounds in view coordinates; matrix: the current image matrix. */
        void onMatrixChanged(RectF rect, Matrix matrix);
    }

    private final Matrix mMatrix = new Matrix();
    private float mZoom = 1, mMinZoom = 1, mMaxZoom = 3;
    private int mZoomMaxHeight, mCrop;
    private boolean mDisableDoubleTap;
    private OnMatrixChangedListener mListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private float mLastX, mLastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDisableDoubleTap) return false;
                zoomTo(mZoom > mMinZoom ? mMinZoom : Math.min(mMinZoom * 2, maxZoom()), e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setDisableDoubleTap(boolean disable) {
        mDisableDoubleTap = disable;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mListener = listener;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    /**
     * Starts (and bottoms) the zoom where the picture is zoomMaxHeight pixels tall. crop (the
     * image's crop %, from the server) places it across: 0 left edge, 50 centre, 100 right edge.
     * width is the caller's estimate of the picture's width at screen height; the view measures
     * its drawable itself.
     */
    public void setZoomMaxHeight(int zoomMaxHeight, int width, int crop) {
        mZoomMaxHeight = zoomMaxHeight;
        mCrop = crop;
        reset();
    }

    /** The visible part of the picture, in fractions of its width and height (0 to 1). */
    public RectF getZoomedRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        inverse.mapRect(r);
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        return new RectF(Math.max(r.left / w, 0), Math.max(r.top / h, 0),
                Math.min(r.right / w, 1), Math.min(r.bottom / h, 1));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fixAndApply();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                mLastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        return true;
    }

    private float maxZoom() {
        return Math.max(mMaxZoom, mMinZoom);
    }

    private float baseScale() {
        Drawable d = getDrawable();
        return Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    }

    private boolean ready() {
        Drawable d = getDrawable();
        // mMatrix is still null while the super constructor sets an android:src drawable
        return mMatrix != null && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0;
    }

    private void reset() {
        if (!ready()) return;
        Drawable d = getDrawable();
        float base = baseScale();
        mMinZoom = mZoomMaxHeight > 0 ? Math.max(1, mZoomMaxHeight / (d.getIntrinsicHeight() * base)) : 1;
        mZoom = mMinZoom;
        float scale = base * mZoom;
        float w = d.getIntrinsicWidth() * scale, h = d.getIntrinsicHeight() * scale;
        float dx = w > getWidth() ? -(w - getWidth()) * Math.max(0, Math.min(mCrop, 100)) / 100f : (getWidth() - w) / 2;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(dx, (getHeight() - h) / 2);
        fixAndApply();
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        if (!ready()) return;
        zoom = Math.max(mMinZoom, Math.min(zoom, maxZoom()));
        mMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
        mZoom = zoom;
        fixAndApply();
    }

    /** Keeps the picture over the whole view where it is larger, centred where it is smaller. */
    private void fixAndApply() {
        if (!ready()) return;
        RectF r = displayRect();
        mMatrix.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
        setImageMatrix(mMatrix);
        if (mListener != null) mListener.onMatrixChanged(displayRect(), new Matrix(mMatrix));
    }

    private static float fix(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private RectF displayRect() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        return r;
    }
}
