/*
 * Base class for paged image grids. It builds a grid RecyclerView inside a swipe-to-refresh
 * layout, with a LoadedBox that switches between the data, empty and error views and a
 * MaterialScrollBar next to it. Subclasses do the loading and adapter setup through loadData,
 * loadNext, setupAdapterWithViewPager and trackUp. The adapter calls loadImages with a position,
 * which is turned into a page number. That request is delayed by 1 s; the handler then calls
 * loadData for the page and, 3 s later, calls loadNext for the following page on an AsyncTask.
 * mPending keeps pages that were already requested from being requested again until the view is
 * destroyed. A broadcast of ACTION_UPDATED_ITEM redraws a single item.
 */
package ru.pelvaFen.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.turingtechnologies.materialscrollbar.CustomIndicator;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.LoadedBox;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.layoutmanager.PreCachingLayoutManager;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.widgets.FixedRecyclerView;
import ru.pelvaFen.ui.widgets.FixedSwipeRefreshLayout;

public abstract class AbstractGridFragment extends Fragment implements
        LoadImagesListener, SwipeRefreshLayout.OnRefreshListener, LoadedBox.IErrorListener {

    public static final String TAG = "AbstractGridFragment";
    public static final String ACTION_UPDATED_ITEM = "ru.pelvaFen.ACTION.UPDATED_ITEM";
    public static final String EXTRA_POSITION = "ru.pelvaFen.EXTRA.position";

    FixedRecyclerView mRecyclerView;
    public FixedSwipeRefreshLayout mSwipeRefreshLayout;
    LinearLayout mWarningBox;
    MaterialScrollBar mMaterialScrollBar;
    CustomIndicator mCustomIndicator;

    public boolean needShowBar;
    PreCachingLayoutManager layoutManager;
    LoadedBox mLoadedBox;

    /**
     * The default of -1 means a broadcast without a position is ignored. The receiver is
     * registered in onCreateView and unregistered in onDestroyView.
     */
    BroadcastReceiver mUpdatedItemReceier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ACTION_UPDATED_ITEM)) {
                int position = intent.getIntExtra(EXTRA_POSITION, -1);
                if (position >= 0) {
                    mRecyclerView.getAdapter().notifyItemChanged(position);
                }

            }
        }
    };

    /**
     * Maps each page number to a boxed copy of itself. That same object is used as msg.obj,
     * because hasMessages matches obj by reference and so can only find a queued request through
     * this exact object.
     */
    SparseArray<Integer> mPending = new SparseArray<>();

    /**
     * Runs a delayed page request: it loads that page, then queues the next one. For page 2,
     * loadData(2) runs now and loadNext(3) runs 3 s later.
     */
    Handler mHandlerReq = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int page = (int) msg.obj;
            loadData(page);
            Message next = mLoadNextHandler.obtainMessage();
            msg.what = 2;
            next.obj = page + 1;
            mLoadNextHandler.sendMessageDelayed(next, 3000);
        }
    };

    /**
     * Only passes the page on to loadNextAsync.
     */
    Handler mLoadNextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int page = (int) msg.obj;
            loadNextAsync(page);
        }
    };

    /**
     * loadNext runs on the AsyncTask background thread, not on the thread that called loadData.
     */
    private void loadNextAsync(final int page) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                loadNext(page);
                return null;
            }
        }.execute();
    }

    /**
     * Called with page 0 for the first load and for the retry button, and with other pages by the
     * delayed requests from loadImages.
     */
    public abstract void loadData(final int page);

    public abstract void loadNext(final int page);

    /**
     * The retry button is wired only while the fragment is attached, and it always reloads from
     * page 0.
     */
    @Override
    public void error(View errorView, String errorMsg) {
        if(isAdded()) {
            errorView.findViewById(R.id.btn_try_again).setOnClickListener(
                    v -> loadData(0)
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_grid, container, false);

        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
        mWarningBox = rootView.findViewById(R.id.box_error);

        needShowBar = SettingsHelper.isShowScrollBar(getActivity());

        View emptyView = View.inflate(getActivity(), R.layout.empty, null);
        View loadedView = View.inflate(getActivity(), R.layout.error, null);
        ViewGroup rootLayout = rootView.findViewById(R.id.loaded_box);

        mLoadedBox = new LoadedBox.Builder(getActivity(), rootLayout)
                .setDataBox(R.id.recycler_view)
                .setEmptyBox(emptyView)
                .setErrorBox(loadedView)
                .setErrorListener(this)
                .build();

        // When all three flags are 0, the container gets bottom padding equal to the banner height
        // so the last rows are not hidden under it. The first layout with a non-zero height is
        // used.
        if (FonApplication.AD_SHOW == 0) {
            if (FonApplication.AD_STOP == 0) {
                if (FonApplication.SUBSCRIBED_STATUS == 0) {
                    if (MainActivity.mAdsLayout != null && MainActivity.mAdsLayout.getHeight() > 0) {
                        container.setPadding(0, 0, 0, MainActivity.mAdsLayout.getHeight());
                    } else if (MainActivity.mBannerAdView != null && MainActivity.mBannerAdView.getHeight() > 0) {
                        container.setPadding(0, 0, 0, MainActivity.mBannerAdView.getHeight());
                    }
                }
            }
        }

        mRecyclerView.setHasFixedSize(true);

        setupAdapterWithViewPager();

        // The column count comes from resources. The extra layout space of one screen height makes
        // rows just off screen get laid out ahead of time.
        layoutManager = new PreCachingLayoutManager(getActivity(), getResources().getInteger(R.integer.count_column));
        layoutManager.setExtraLayoutSpace(DisplayUtils.getRealDisplaySize(getActivity()).y);
        mRecyclerView.setLayoutManager(layoutManager);

        // Pull-to-refresh is allowed only while the first item is fully visible and the toolbar is
        // fully shown. Returning false lets the RecyclerView still handle the touch.
        mRecyclerView.setOnTouchListener((v, motionEvent) -> {
            mSwipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                    && ((MainActivity) getActivity()).isToolbarFullVisible());

            if (!((MainActivity) getActivity()).isToolbarFullVisible())
                mMaterialScrollBar.update();

            return false;
        });

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mMaterialScrollBar = new MaterialScrollBar(getActivity(), mRecyclerView, true,
                getContext().getResources().getInteger(R.integer.count_column));
        mCustomIndicator = new CustomIndicator(getActivity());

        mMaterialScrollBar.addIndicator(mCustomIndicator);

        mMaterialScrollBar.setIOnScrollListener(position -> mSwipeRefreshLayout.setEnabled(
                layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                                && ((MainActivity) getActivity()).isToolbarFullVisible()
        ));


        // Refresh is disabled while the scroll thumb is dragged; trackUp runs when the drag ends.
        mMaterialScrollBar.setOnTrackListener(isTracking ->
        {
            mSwipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                    && ((MainActivity) getActivity()).isToolbarFullVisible() && !isTracking);
            if (!isTracking)
                trackUp();
        });

        mMaterialScrollBar.setHandleColourRes(R.color.bar_indicatorDark);
        mMaterialScrollBar.setTextColourRes(R.color.white);
        mMaterialScrollBar.setHandleOffColourRes(R.color.bar_indicatorDark);
        mMaterialScrollBar.setBarColourRes(R.color.bg_color_scroll);

        // When the setting is off, the bar is both hidden and set to GONE. When it is on,
        // auto-hide is turned off so the bar stays visible.
        if (!needShowBar) {
            mMaterialScrollBar.setVisibility(View.GONE);
            mMaterialScrollBar.setScrollBarHidden(true);
        } else {
            mMaterialScrollBar.setScrollBarHidden(false);
            mMaterialScrollBar.setAutoHide(false);

        }

        // For ImageGridFragment, the first load depends on top. If top is not 3, it loads at once
        // when its tab is the current one and otherwise after 500 ms. If top is 3, it loads only
        // when isRandStart is set.
        if (this instanceof ImageGridFragment) {
            ImageGridFragment imgGridFrag = (ImageGridFragment) this;

            if (imgGridFrag.top != 3) {
                if (MainActivity.mCurrentTab != imgGridFrag.top) {

                    mRecyclerView.postDelayed(() -> loadData(0), 500);

                } else {
                    loadData(0);
                }
            } else {
                if (imgGridFrag.isRandStart) {
                    loadData(0);
                }
            }

        } else {
            loadData(0);
        }

        getActivity().registerReceiver(mUpdatedItemReceier, new IntentFilter(ACTION_UPDATED_ITEM));

        return rootView;
    }

    protected abstract void setupAdapterWithViewPager();

    protected abstract void trackUp();

    /**
     * The page is position / WeakRecyclerAdapter.size; with a size of 30, position 65 gives page
     * 2. Nothing is queued when the page is already pending or the position is past the adapter's
     * item count.
     */
    @Override
    public void loadImages(int position) {

        int page = position / WeakRecyclerAdapter.size;
        Message msg = mHandlerReq.obtainMessage();
        if (mPending.get(page) == null) {
            if (position < mRecyclerView.getAdapter().getItemCount()) {
                mPending.put(page, page);
                msg.what = 1;
                msg.obj = mPending.get(page);
                // Cancels a request that has not been delivered yet, so during fast scrolling only
                // the last page asked for within 1 s is loaded. The cancelled page leaves mPending
                // so that it is asked for again.
                for (int i = mPending.size() - 1; i >= 0; i--)
                    if (mHandlerReq.hasMessages(1, mPending.valueAt(i))) mPending.removeAt(i);
                // The pending entries must be checked before this removal, because hasMessages
                // would find nothing afterwards. The new page is not yet queued, so it survives
                // the check.
                mHandlerReq.removeMessages(1);
                mHandlerReq.sendMessageDelayed(msg, 1000);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queued page loads are dropped with the view; a new view asks for its pages again.
        mHandlerReq.removeCallbacksAndMessages(null);
        mLoadNextHandler.removeCallbacksAndMessages(null);
        mPending.clear();
        // unregisterReceiver throws if the receiver is not registered; that exception is caught
        // here.
        try {
            getActivity().unregisterReceiver(mUpdatedItemReceier);
        } catch (Exception e) {
        }
    }

    /**
     * Only the gesture is disabled here; the spinner keeps running until refreshDone is called.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the scroll bar state; onViewStateRestored gives it back.
        mMaterialScrollBar.saveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        mMaterialScrollBar.onViewStateRestored(savedInstanceState);
    }

    /**
     * The null checks make this call a no-op before the view exists or after the fragment is
     * detached.
     */
    public void refreshDone() {
        if (mSwipeRefreshLayout != null && layoutManager != null && getActivity() != null) {
            mSwipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                    && ((MainActivity) getActivity()).isToolbarFullVisible());
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

}
