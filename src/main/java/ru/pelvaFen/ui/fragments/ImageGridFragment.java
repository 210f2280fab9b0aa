package ru.pelvaFen.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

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
 * Сетка обоев: страницы с сервера (type 0) или избранное (1) и скачанное (2) из базы.
 */
public class ImageGridFragment extends AbstractGridFragment implements IImagePreviewListener, IRateImageListener {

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

    /** Вкладка (порядок сервера): 0 новые, 1 популярные, 2 лучшие, 3 случайные */
    int top;
    /** Случайная вкладка грузится только после того, как её открыли */
    boolean isRandStart;

    private int type;
    private String title, sch, rzr, color, sim;
    private int nrzr;
    private WeakImagesAdapter mAdapter;
    /** Избранное или скачанное в порядке сетки (для просмотра) */
    private ArrayList<ImgObj> mLocalItems = new ArrayList<>();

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
        mAdapter = new WeakImagesAdapter(getActivity(), this, reqImages, type, FonApplication.imageQuality, this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /** После перетаскивания полосы прокрутки грузим страницу, на которой остановились. */
    @Override
    protected void trackUp() {
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first >= 0) loadImages(first);
    }

    /** Загружает страницу page (списки из базы - целиком). */
    @Override
    public void loadData(final int page) {
        if (type == TYPE_FAVORITE || type == TYPE_DOWNLOAD) {
            loadLocal();
            return;
        }
        final int size = WeakRecyclerAdapter.size;
        Map<String, String> params = RequestHelper.getSearchData(null, top, sch, (page + 1) * size, rzr, color, nrzr,
                sim == null ? "0" : sim, "0", "0");
        HttpHelper.getInstance().getHttpService().getImages(params, new Callback<ImagesRes>() {
            @Override
            public void success(ImagesRes res, Response response) {
                mPending.remove(page);
                if (!isAdded()) return;
                refreshDone();
                if (res != null && page == 0) ((MainActivity) getActivity()).showWarning(res.getWarning());
                List<ImgObj> list = res == null || !TextUtils.isEmpty(res.getMass()) ? null : res.getId();
                int n = list == null ? 0 : list.size();
                if (n == 0) {
                    // страница за концом списка
                    if (page == 0) {
                        mAdapter.initData(null, 0, 0, 0, 0);
                        mAdapter.notifyDataSetChanged();
                        mLoadedBox.showEmpty();
                    } else if (mAdapter.getMax() > page * size) {
                        mAdapter.setMax(page * size);
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                HashMap<Integer, ImgObj> data = new HashMap<>();
                for (int i = 0; i < n; i++) {
                    data.put(page * size + i, list.get(i));
                }
                // полная страница - за ней, вероятно, есть ещё одна
                int max = page * size + n + (n == size ? size : 0);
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
                if (mAdapter.getItems().isEmpty()) {
                    mLoadedBox.showError(getString(R.string.no_connection));
                }
            }
        });
    }

    /** Предзагрузка следующей страницы (вызывается из фонового потока). */
    @Override
    public void loadNext(final int page) {
        if (type != TYPE_ALL || mRecyclerView == null) return;
        mRecyclerView.post(() -> {
            if (isAdded() && mAdapter.getItems().get(page) == null && mPending.get(page) == null
                    && page * WeakRecyclerAdapter.size < mAdapter.getItemCount()) {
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
            int page = i / WeakRecyclerAdapter.size;
            if (pages.get(page) == null) pages.put(page, new HashMap<>());
            pages.get(page).put(i, mLocalItems.get(i));
        }
        mPending.clear();
        mAdapter.setData(pages);
        mAdapter.setMax(mLocalItems.size());
        mAdapter.notifyDataSetChanged();
        if (mLocalItems.isEmpty()) mLoadedBox.showEmpty();
        else mLoadedBox.showData();
        refreshDone();
    }

    /** Перезагрузка с первой страницы. */
    public void reload() {
        mHandlerReq.removeMessages(1);
        mPending.clear();
        if (type == TYPE_ALL) {
            mAdapter.clear();
            mAdapter.setMax(0);
            mAdapter.notifyDataSetChanged();
        }
        loadData(0);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    /** После просмотра: списки из базы перечитываем, в остальных обновляем отметки. */
    public void refreshItems() {
        if (mAdapter == null) return;
        if (type == TYPE_FAVORITE || type == TYPE_DOWNLOAD) loadLocal();
        else mAdapter.notifyDataSetChanged();
    }

    /** Новая оценка картинки из диалога. */
    public void updateRate(ImgObj rated) {
        if (mAdapter == null) return;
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
        PreviewImageActivity.mItemsArray = mLocalItems;
        getActivity().startActivityForResult(intent, PreviewImageActivity.REQUEST_PREVIEW_ID);
    }

    @Override
    public void openRateDialog(ImgObj imgObj) {
        RateDialogFragment.getInstance(imgObj, imgObj.getVote() > 0 ? RateDialogFragment.TYPE_EDIT : RateDialogFragment.TYPE_NEW)
                .show(getParentFragmentManager(), "rate");
    }
}
