// Stand-in for com.turingtechnologies.materialscrollbar.MaterialScrollBar of the MaterialScrollBar
// library (not served by any registry here): a bar drawn along the right edge of a RecyclerView
// with a handle at the scroll position. Dragging the handle scrolls the list and shows the
// indicator; only the members the app calls.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MaterialScrollBar extends View {

    public interface IOnScrollListener {
        void onScroll(int position);
    }

    public interface OnTrackListener {
        void onTrack(boolean isTracking);
    }

    private static final String STATE_HIDDEN = "msb_hidden";

    private final RecyclerView mRecyclerView;
    private final Paint mPaint = new Paint();
    private final float mHandleHeight;
    private CustomIndicator mIndicator;
    private IOnScrollListener mScrollListener;
    private OnTrackListener mTrackListener;
    private int mHandleColour = Color.GRAY;
    private int mHandleOffColour = Color.GRAY;
    private int mBarColour = Color.TRANSPARENT;
    private boolean mHidden;
    private boolean mAutoHide = true;
    private boolean mTracking;
    private boolean mScrolling;

    /**
     * lightOnTouch is ignored in this stub: the handle always shows the off colour until it is
     * dragged and the handle colour while it is dragged. In the MaterialScrollBar library,
     * lightOnTouch set to false keeps the handle in its handle colour at all times.
     */
    public MaterialScrollBar(Context context, RecyclerView recyclerView, boolean lightOnTouch, int columns) {
        super(context);
        mRecyclerView = recyclerView;
        float density = context.getResources().getDisplayMetrics().density;
        mHandleHeight = 48 * density;
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        parent.addView(this, new FrameLayout.LayoutParams((int) (12 * density),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                mScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                invalidate();
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
                if (mScrollListener != null) mScrollListener.onScroll(firstVisible());
            }
        });
    }

    public void addIndicator(CustomIndicator indicator) {
        mIndicator = indicator;
        ViewGroup parent = (ViewGroup) getParent();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        lp.rightMargin = (int) (mHandleHeight / 2);
        parent.addView(indicator, lp);
        indicator.setBackgroundColor(mHandleColour);
    }

    public void setIOnScrollListener(IOnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setOnTrackListener(OnTrackListener listener) {
        mTrackListener = listener;
    }

    public void setHandleColourRes(int res) {
        mHandleColour = ContextCompat.getColor(getContext(), res);
        if (mIndicator != null) mIndicator.setBackgroundColor(mHandleColour);
        invalidate();
    }

    public void setHandleOffColourRes(int res) {
        mHandleOffColour = ContextCompat.getColor(getContext(), res);
        invalidate();
    }

    public void setBarColourRes(int res) {
        mBarColour = ContextCompat.getColor(getContext(), res);
        invalidate();
    }

    public void setTextColourRes(int res) {
        if (mIndicator != null) mIndicator.setTextColor(ContextCompat.getColor(getContext(), res));
    }

    public void setScrollBarHidden(boolean hidden) {
        mHidden = hidden;
        invalidate();
    }

    public void setAutoHide(boolean autoHide) {
        mAutoHide = autoHide;
        invalidate();
    }

    /** Redraws the handle at the list's current scroll position. */
    public void update() {
        invalidate();
    }

    public void saveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_HIDDEN, mHidden);
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_HIDDEN)) {
            setScrollBarHidden(savedInstanceState.getBoolean(STATE_HIDDEN));
        }
    }

    private int firstVisible() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        return lm instanceof LinearLayoutManager ? ((LinearLayoutManager) lm).findFirstVisibleItemPosition() : 0;
    }

    /** Scrolled fraction of the list, 0..1. */
    private float fraction() {
        int range = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0 : Math.min(1f, mRecyclerView.computeVerticalScrollOffset() / (float) range);
    }

    private boolean isBarShown() {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        return !mHidden && adapter != null && adapter.getItemCount() > 0 && (!mAutoHide || mScrolling || mTracking);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isBarShown()) return;
        mPaint.setColor(mBarColour);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        float top = fraction() * (getHeight() - mHandleHeight);
        mPaint.setColor(mTracking ? mHandleColour : mHandleOffColour);
        canvas.drawRect(0, top, getWidth(), top + mHandleHeight, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHidden || mRecyclerView.getAdapter() == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = true;
                if (mTrackListener != null) mTrackListener.onTrack(true);
                // fall through: the handle jumps to the touch
            case MotionEvent.ACTION_MOVE: {
                int count = mRecyclerView.getAdapter().getItemCount();
                float f = Math.max(0, Math.min(1, event.getY() / Math.max(1, getHeight())));
                int position = Math.round(f * Math.max(0, count - 1));
                RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
                } else {
                    mRecyclerView.scrollToPosition(position);
                }
                if (mIndicator != null && mRecyclerView.getAdapter() instanceof ICustomAdapter) {
                    mIndicator.show(((ICustomAdapter) mRecyclerView.getAdapter()).getCustomStringForElement(position),
                            event.getY());
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mIndicator != null) mIndicator.setVisibility(View.GONE);
                if (mTrackListener != null) mTrackListener.onTrack(false);
                invalidate();
                return true;
        }
        return false;
    }
}
