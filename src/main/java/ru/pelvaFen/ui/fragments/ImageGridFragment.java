/*
 * Fragment showing one grid of wallpapers, configured through newInstance's arguments. For type 0
 * it fetches the server's list page by page. loadData requests a page and stores its items in the
 * adapter, keyed by absolute position. It then grows or trims the adapter's item count. loadNext
 * and trackUp start further pages, and mPending stops the same page from being requested twice.
 * Favourite and download grids instead read the whole list from the database in loadLocal and
 * split it into pages of the same size. Image taps reach the preview or the rating dialog through
 * this fragment's listener methods.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.dialogs.RateDialogFragment;
import ru.pelvaFen.ui.interfaces.IImagePreviewListener;
import ru.pelvaFen.ui.interfaces.IRateImageListener;

/**
 * A grid of wallpapers: pages from the server (type 0), or favourites (1) and downloads (2) from the
 * database.
 */
public class ImageGridFragment extends AbstractGridFragment implements IImagePreviewListener, IRateImageListener {

    /**
     * Values for type; only TYPE_ALL ever sends requests to the server.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_FAVORITE = 1;
    public static final int TYPE_DOWNLOAD = 2;

    private static final String ARG_TYPE = "type";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TOP = "top";
    private static final String ARG_SCH = "sch";
    private static final String ARG_RZR = "rzr";
    private static final String ARG_NRZR = "nrzr";
    private static final String ARG_COLOR = "color";
    private static final String ARG_SIM = "sim";

    /** Tab (the server's order): 0 new, 1 popular, 2 best, 3 random */
    int top;
    /** The random tab loads only once it has been opened */
    public boolean isRandStart;

    private int type;
    private String title, sch, rzr, color, sim;
    private int nrzr;
    private WeakImagesAdapter mAdapter;
    /** Favourites or downloads in the grid's order (for the preview) */
    private ArrayList<ImgObj> mLocalItems = new ArrayList<>();

    /**
     * Every filter is kept in the arguments, so a fragment the system recreates gets them back in
     * onCreate.
     */
    public static ImageGridFragment newInstance(int type, String title, int top, String sch, String rzr,
                                                int nrzr, String color, String sim) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_TOP, top);
        args.putString(ARG_SCH, sch);
        args.putString(ARG_RZR, rzr);
        args.putInt(ARG_NRZR, nrzr);
        args.putString(ARG_COLOR, color);
        args.putString(ARG_SIM, sim);
        ImageGridFragment fragment = new ImageGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // There is no null check here, so the fragment has to be created through newInstance.
        type = args.getInt(ARG_TYPE);
        title = args.getString(ARG_TITLE);
        top = args.getInt(ARG_TOP);
        sch = args.getString(ARG_SCH);
        rzr = args.getString(ARG_RZR);
        nrzr = args.getInt(ARG_NRZR);
        color = args.getString(ARG_COLOR);
        sim = args.getString(ARG_SIM);
    }

    public String getTitle() {
        return title;
    }

    public WeakImagesAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void setupAdapterWithViewPager() {
        ReqImages reqImages = new ReqImages(null, top, sch, 0, rzr, color, nrzr);
        // This fragment is handed to the adapter as each of its listeners.
        mAdapter = new WeakImagesAdapter(getActivity(), this, reqImages, type, FonApplication.imageQuality, this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /** After the scrollbar is dragged, loads the page where it stopped. */
    @Override
    protected void trackUp() {
        int first = layoutManager.findFirstVisibleItemPosition();
        // A value of -1 means nothing is laid out yet, so no load starts.
        if (first >= 0) loadImages(first);
    }

    /** Loads the given page (lists from the database load whole). */
    @Override
    public void loadData(final int page) {
        // Local lists ignore the page number; every call rereads the whole list.
        if (type == TYPE_FAVORITE || type == TYPE_DOWNLOAD) {
            loadLocal();
            return;
        }
        final int size = WeakRecyclerAdapter.size;
        // The fourth value sent is the end of the requested page, (page + 1) * size, so page 2
        // with 100 per page sends 300; a missing sim is sent as "0".
        Map<String, String> params = RequestHelper.getSearchData(null, top, sch, (page + 1) * size, rzr, color, nrzr,
                sim == null ? "0" : sim, "0", "0");
        HttpHelper.getInstance().getHttpService().getImages(params, new Callback<ImagesRes>() {
            @Override
            public void success(ImagesRes res, Response response) {
                // The page is released from mPending before the isAdded check, so a fragment that
                // has been detached does not leave the page blocked.
                mPending.remove(page);
                if (!isAdded()) return;
                refreshDone();
                // Only the first page's answer updates the warning, and the cast requires the host
                // activity to be MainActivity.
                if (res != null && page == 0) ((MainActivity) getActivity()).showWarning(res.getWarning());
                // A null answer and an answer with a non-empty mass are both handled as a page
                // with no items.
                List<ImgObj> list = res == null || !TextUtils.isEmpty(res.getMass()) ? null : res.getId();
                int n = list == null ? 0 : list.size();
                if (n == 0) {
                    // a page past the end of the list
                    if (page == 0) {
                        // An empty first page means the whole search is empty, so the adapter is
                        // reset to no items and the empty box is shown.
                        mAdapter.initData(null, 0, 0, 0, 0);
                        mAdapter.notifyDataSetChanged();
                        mLoadedBox.showEmpty();
                    } else if (mAdapter.getMax() > page * size) {
                        // An empty later page means the list ends before it: for example, an empty
                        // page 3 with max 400 cuts max to 300, so the grid stops offering
                        // positions that would never fill.
                        mAdapter.setMax(page * size);
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                HashMap<Integer, ImgObj> data = new HashMap<>();
                for (int i = 0; i < n; i++) {
                    // Keys are absolute positions: item 5 of page 2 is stored under 205.
                    data.put(page * size + i, list.get(i));
                }
                // a full page: there is probably another one after it
                int max = page * size + n + (n == size ? size : 0);
                // For example, a full page 2 gives max 400, which is one placeholder page past the
                // loaded data, while a page 2 of 37 items gives exactly 237. A full page never
                // shrinks a larger max, so loading an earlier page after a later one keeps the
                // grid's length.
                if (n == size) max = Math.max(max, mAdapter.getMax());
                mAdapter.initData(data, page * size, max, layoutManager.findFirstVisibleItemPosition(),
                        mRecyclerView.getScrollState());
                mLoadedBox.showData();
            }

            @Override
            public void failure(RetrofitError error) {
                mPending.remove(page);
                if (!isAdded()) return;
                refreshDone();
                // The error box replaces the grid only while nothing has loaded; a later page that
                // fails leaves the items already shown.
                if (mAdapter.getItems().isEmpty()) {
                    mLoadedBox.showError(getString(R.string.no_connection));
                }
            }
        });
    }

    /** Preloads the next page (called from a background thread). */
    @Override
    public void loadNext(final int page) {
        // Only server grids preload, and only once the recycler view exists.
        if (type != TYPE_ALL || mRecyclerView == null) return;
        // Posting moves both the checks and the request onto the main thread, where mPending and
        // the adapter are changed.
        mRecyclerView.post(() -> {
            // A page is skipped when it is already loaded, already requested, or starts at or past
            // the item count: with a count of 300, page 3 (position 300) is not requested.
            if (isAdded() && mAdapter.getItems().get(page) == null && mPending.get(page) == null
                    && page * WeakRecyclerAdapter.size < mAdapter.getItemCount()) {
                // The page is marked before the request, so a repeated call for it before the
                // answer arrives is ignored.
                mPending.put(page, page);
                loadData(page);
            }
        });
    }

    private void loadLocal() {
        List<ImgObj> list = type == TYPE_FAVORITE ? ImgObj.getFavoritesImages() : ImgObj.getDownloadImages();
        mLocalItems = new ArrayList<>(list);
        HashMap<Integer, HashMap<Integer, ImgObj>> pages = new HashMap<>();
        for (int i = 0; i < mLocalItems.size(); i++) {
            // Positions follow the list's order, so item 250 goes to page 2 under key 250,
            // matching the adapter's position / size lookup.
            int page = i / WeakRecyclerAdapter.size;
            if (pages.get(page) == null) pages.put(page, new HashMap<>());
            pages.get(page).put(i, mLocalItems.get(i));
        }
        // A local list never waits on a server page, so any marks left in mPending are cleared.
        mPending.clear();
        mAdapter.setData(pages);
        // The count is exact, because local lists have no placeholder page.
        mAdapter.setMax(mLocalItems.size());
        mAdapter.notifyDataSetChanged();
        if (mLocalItems.isEmpty()) mLoadedBox.showEmpty();
        else mLoadedBox.showData();
        refreshDone();
    }

    /** Reloads from the first page. */
    public void reload() {
        // Removes messages with what 1 still queued on mHandlerReq, so none of them arrives after
        // the reset.
        mHandlerReq.removeMessages(1);
        mPending.clear();
        if (type == TYPE_ALL) {
            // Only the server grid is emptied first; local lists are replaced whole by loadLocal.
            mAdapter.clear();
            mAdapter.setMax(0);
            mAdapter.notifyDataSetChanged();
        }
        loadData(0);
    }

    /** A tab is resumed only while it is the pager's current page: the random one loads then. */
    @Override
    public void onResume() {
        super.onResume();
        // isRandStart makes the random tab (top 3) load only on its first resume; later resumes
        // keep the data it already has.
        if (top == 3 && !isRandStart) {
            isRandStart = true;
            loadData(0);
        }
    }

    /** A page has come or failed: the start's splash screen gives way. */
    @Override
    public void refreshDone() {
        super.refreshDone();
        // The splash view is looked up in the host activity each time, and every finished or
        // failed page hides it.
        if (getActivity() != null) getActivity().findViewById(R.id.splash).setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    /** After the preview: lists from the database are read again, the others update their marks. */
    public void refreshItems() {
        if (mAdapter == null) return;
        // Local lists are read again because the preview can change favourites and downloads;
        // server grids only redraw.
        if (type == TYPE_FAVORITE || type == TYPE_DOWNLOAD) loadLocal();
        else mAdapter.notifyDataSetChanged();
    }

    /** An image's new rating from the dialog. */
    public void updateRate(ImgObj rated) {
        if (mAdapter == null) return;
        // Every loaded copy that equals the rated image, across all pages, gets its vote and top
        // updated.
        for (HashMap<Integer, ImgObj> page : mAdapter.getItems().values()) {
            if (page == null) continue;
            for (ImgObj item : page.values()) {
                if (item != null && item.equals(rated)) {
                    item.setVote(rated.getVote());
                    item.setTop(rated.getTop());
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showImagePreview(Intent intent) {
        // The preview reads this static list. For server grids it remains the empty list set at
        // creation, because only loadLocal fills it.
        PreviewImageActivity.mItemsArray = mLocalItems;
        // The activity starts the preview, so the result for REQUEST_PREVIEW_ID goes to the
        // activity rather than to this fragment.
        getActivity().startActivityForResult(intent, PreviewImageActivity.REQUEST_PREVIEW_ID);
    }

    @Override
    public void openRateDialog(ImgObj imgObj) {
        // An image whose vote is above 0 opens the dialog in edit mode; any other image opens it
        // for a new rating.
        RateDialogFragment.getInstance(imgObj, imgObj.getVote() > 0 ? RateDialogFragment.TYPE_EDIT : RateDialogFragment.TYPE_NEW)
                .show(getParentFragmentManager(), "rate");
    }
}
