/*
 * Shows a paged image grid in a RecyclerView, with each cell bound from pages of ImgObj kept in
 * mItems, keyed by page number (position / size). The item count comes from max, not from the
 * loaded pages. Binding a cell whose page is missing, or whose page lies about 50 positions ahead,
 * asks LoadImagesListener for it, and initData or putData later store the page and refresh the
 * grid. Each cell loads its picture through Picasso, tries the local favourites file first for
 * favourite and download grids, and reports network success or failure to DomainReserveHelper.
 * Tapping a cell opens PreviewImageActivity and shares the same page map with it, the favourite
 * toggle likes or unlikes through LikeHelper, and the download grid can delete an item and rebuild
 * its pages.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.RateHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DomainReserveHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.fragments.ImageGridFragment;
import ru.pelvaFen.ui.interfaces.IImagePreviewListener;
import ru.pelvaFen.ui.interfaces.IRateImageListener;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;

/**
 * Adapter for the favourite, download and other image grids, selected by type. It acts as the
 * click listener for every holder and the checked-change listener for every favourite toggle.
 */
public class WeakImagesAdapter extends WeakRecyclerAdapter<Integer, ImgObj, WeakImagesAdapter.Holder> implements GeneralRecyclerAdapter.ClickListener, ICustomAdapter, CompoundButton.OnCheckedChangeListener {

    /**
     * Opened from the rating box of any cell that is not in simplified mode.
     */
    private final IRateImageListener mIRateImageListener;
    /**
     * Number of grid columns, read from resources and used to find which positions form the last
     * row.
     */
    private final int countColumn;
    /**
     * Side length in pixels of each square cell, worked out once in the constructor.
     */
    private final int width_item;
    /**
     * Directory of small favourite previews, searched for sid + ".jpg" before a picture is fetched
     * from the network.
     */
    private final String pathFavDir;
    private final IImagePreviewListener mIImagePreviewListener;
    /**
     * Compared with the ImageGridFragment TYPE_ constants and with the raw values 3 and 4, and it
     * decides loading, buttons and preview type.
     */
    private final int type;
    private IItemListener mIItemListener;

    /**
     * Total number of grid positions reported to the RecyclerView, so cells exist for positions
     * whose pages are not loaded yet.
     */
    private int max = 0;
    private final LoadImagesListener mLoadImagesListener;
    private final ReqImages mReqImages;
    /**
     * Cell width the rating and download-count boxes need side by side. Narrower cells hide the
     * download count.
     */
    private final float needWidthForFullIcons;

    /**
     * type 1 - favorite
     * type 2 - downloads
     */
    public WeakImagesAdapter(Context context, LoadImagesListener loadImagesListener, ReqImages reqImages, int type, int qualityImages, IImagePreviewListener iImagePreviewListener, IRateImageListener iRateImageListener) {
        super(context);
        this.type = type;
        mIImagePreviewListener = iImagePreviewListener;
        mLoadImagesListener = loadImagesListener;
        mIRateImageListener = iRateImageListener;
        mReqImages = reqImages;

        // Resolved once here so each bind only builds a File from it.
        pathFavDir = PathHelper.getImagePreviewSmallFavoriteDir(context);

        Point displaySize = DisplayUtils.getDisplaySize(context);

        countColumn = context.getResources().getInteger(R.integer.count_column);
        needWidthForFullIcons = context.getResources().getDimension(R.dimen.width_item);

        int availableWidth = displaySize.x;
        // When the drawer layout is not used, 250dp is taken off for the side menu. For example,
        // on a 1200 px wide screen at density 2 that is 500 px, leaving 700 px, and with 2 columns
        // each cell is 350 px.
        if (!getContext().getResources().getBoolean(R.bool.is_drawer_layout)) {
            // без выдвижного меню вычитаем ширину бокового меню
            availableWidth = availableWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0F, getContext().getResources().getDisplayMetrics());
        }

        // Integer division, so any leftover pixels are dropped instead of spread over the cells.
        width_item = availableWidth / getContext().getResources().getInteger(R.integer.count_column);
    }

    @Override
    protected void bindView(final Holder holder, final ImgObj item, final int position) {

        // Holders are recycled, so every overlay is reset to the loading state before this item's
        // data is applied.
        holder.preloading.setVisibility(View.VISIBLE);
        holder.image.setImageBitmap(null);

        holder.box_like.setVisibility(View.GONE);
        holder.error.setVisibility(View.GONE);
        holder.ic_file_downloaded.setVisibility(View.GONE);

        // заранее подгружаем страницу, которая понадобится через 50 элементов
        int nextPage = (position + 50) / size;
        if (mItems.get(nextPage) == null) {
            if (mLoadImagesListener != null)
                mLoadImagesListener.loadImages(position + 50);
        }

        // A null item means no data is stored for this position. A load is requested for the
        // position itself, and the cell stays in its preloading state until a later bind.
        if(item == null) {
            if (mLoadImagesListener != null)
                mLoadImagesListener.loadImages(position);

            return;
        }

        // First position of the last row. With 10 items and 3 columns the remainder is 1, so it is
        // 9. With 9 items the remainder is 0, so a full row of 3 is used and it is 6.
        int pos_last_item = getItemCount() - ((getItemCount() % countColumn) != 0 ? getItemCount() % countColumn : countColumn);
        // The last row gets a bottom margin the height of MainActivity.mAdsHeight so it can scroll
        // clear of that area. Other rows are set back to 0 because a recycled holder may still
        // have the margin.
        if (position >= pos_last_item) {

            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams();
            p.bottomMargin = MainActivity.mAdsHeight;
            holder.root_item.requestLayout();
        } else {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams();
            p.bottomMargin = 0;
            holder.root_item.requestLayout();
        }

        // onCheckedChanged reads the item from the holder, so this must be set before the toggle
        // listener is attached again below.
        holder.setItem(item);

        // The listener is detached so that the setChecked calls below only show state and do not
        // start a like or unlike through onCheckedChanged.
        holder.tgl_favorite.setOnCheckedChangeListener(null);
        holder.image.setVisibility(View.VISIBLE);
        holder.box_count_downloads.setVisibility(View.VISIBLE);

        /*
        Загрузка иконок "отноеть в избранное"
         */

        if (!SettingsHelper.isSimplifiedMode(getContext())) {
            holder.count_down.setText(String.valueOf(item.getDown()));
            /*
            Отображаем оценку
             */
            if (item.getVote() > 0 || RateHelper.getRate(item.getSid()) != 0) {
                holder.ic_rating.setBackgroundResource(R.drawable.ic_star_orange);
            } else {
                holder.ic_rating.setBackgroundResource(R.drawable.ic_star_white);
            }

            ImgObj localRecord = LikeHelper.mItems.get(item.getSid());
            // A liked local record ticks the toggle and adjusts the count. An unsynced like adds
            // one to the item's count. A synced like adds one only when the item's count is 0, so
            // a liked image never shows 0.
            if (localRecord != null && localRecord.is_liked()) {     //լայքված պատկերներ

                holder.tgl_favorite.setChecked(localRecord.is_liked());

                if (localRecord.getLike_sync_status() == ImgObj.SYNC_STATUS_NOT_SYNC)
                    holder.count_like.setText(String.valueOf(item.getLike() + 1));
                else
                {
                    if (item.getLike() == 0) {
                        holder.count_like.setText(String.valueOf(item.getLike() + 1));
                    } else
                        holder.count_like.setText(String.valueOf(item.getLike()));
                }

            } else {
                holder.tgl_favorite.setChecked(false);
                holder.count_like.setText(String.valueOf(item.getLike()));
            }

            holder.box_rate.setOnClickListener(v -> {
                if (mIRateImageListener != null)
                    mIRateImageListener.openRateDialog(item);
            });

            // When isViewRate is true the rating text is hidden. Otherwise the text is set in
            // stages and later stages win.
            if (SettingsHelper.isViewRate(getContext())) {
                holder.info_rating.setVisibility(View.GONE);
            } else { //отображении рейтинга скачиваний и рейтинга голосования

                // Starts from top. A nonzero local rating replaces it with one decimal, for
                // example 3.5 shown as "3.5". If top is 0, the vote count formatted with one
                // decimal or "0" is written last.
                holder.info_rating.setText(String.valueOf(item.getTop()));

                if (RateHelper.getRate(item.getSid()) != 0)
                    holder.info_rating.setText(String.format(Locale.US, "%.1f", RateHelper.getRate(item.getSid())));

                if (item.getTop() == 0 && item.getVote() > 0) {
                    holder.info_rating.setText(String.format(Locale.US, "%.1f", (double) item.getVote()));
                } else if (item.getTop() == 0 && item.getVote() == 0) {
                    holder.info_rating.setText("0");
                }
            }

        } else {      //в упрощенном режиме скрываем панель
            holder.box_like.setVisibility(View.GONE);
        }

        // Favourite and download grids use the plain Picasso instance and try the local file
        // first. Other grids go straight to the network through the shared PicassoHelper instance.
        if (type == ImageGridFragment.TYPE_DOWNLOAD || type == ImageGridFragment.TYPE_FAVORITE) {
            /*
             избранное и скачанное: сначала пробуем локальный файл
              */
            File fileLocal = new File(pathFavDir, item.getSid() + ".jpg");
            if (fileLocal.exists()) {
                // Callbacks write into the holder they were created with. All overlays are set on
                // each outcome, because the holder may already have been rebound.
                Picasso.with(getContext()).load(fileLocal).into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {
                    /*
                    Отображаем фоновый слой на ImageView
                   */
                        holder.preloading.setVisibility(View.GONE);
                        holder.error.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                        holder.box_like.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onError() {
                        // The local file could not be decoded, so the same cell is loaded again
                        // from the network URL for this sid and quality.
                        holder.image.setVisibility(View.VISIBLE);
                        /*
                        Загружаем с сервера если не удалось загрузить с файла
                         */
                        Picasso.with(getContext())
                                .load(String.format(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid())))
                                .into(holder.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    /*
                                    Отображаем фоновый слой на ImageView
                                   */
                                        holder.preloading.setVisibility(View.GONE);
                                        holder.error.setVisibility(View.GONE);
                                        holder.image.setVisibility(View.VISIBLE);
                                        holder.box_like.setVisibility(View.VISIBLE);

                                    }

                                    @Override
                                    public void onError() {

                                        holder.image.setVisibility(View.GONE);
                                        holder.preloading.setVisibility(View.GONE);
                                        holder.error.setVisibility(View.VISIBLE);


                                    }
                                });

                    }
                });
            } else {

                /*
                Загружаем с сервера
                */
                Picasso.with(getContext())
                        .load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid()))
                        .into(holder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                /*
                                Отображаем фоновый слой на ImageView
                               */
                                holder.image.setVisibility(View.VISIBLE);
                                holder.box_like.setVisibility(View.VISIBLE);
                                holder.preloading.setVisibility(View.GONE);
                                holder.error.setVisibility(View.GONE);

                                // A successful network load resets DomainReserveHelper's error
                                // tracking, and a failure is counted through trackError below.
                                DomainReserveHelper.getInstance(getContext()).reset();

                            }

                            @Override
                            public void onError() {
                                /*
                                Фоновый слой при отсуствии интернета либо элемента
                                 */
                                holder.image.setVisibility(View.GONE);
                                holder.preloading.setVisibility(View.GONE);
                                holder.error.setVisibility(View.VISIBLE);
                                DomainReserveHelper.getInstance(getContext()).trackError();

                            }
                        });
            }

        } else {
            /*
             Загружаем изображение на ImageView
             */
            PicassoHelper.getInstance().getPicasso()
                    .load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid()))
                    .priority(Picasso.Priority.HIGH)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                        /*
                        Отображаем фоновый слой на ImageView
                        */
                            if (type == ImageGridFragment.TYPE_DOWNLOAD || type == ImageGridFragment.TYPE_FAVORITE)
                                holder.ic_file_downloaded.setVisibility(View.GONE);
                            else if (LoadedImgHelper.isDownloaded(item))
                                holder.ic_file_downloaded.setVisibility(View.VISIBLE);
                            else
                                holder.ic_file_downloaded.setVisibility(View.GONE);

                            holder.image.setVisibility(View.VISIBLE);
                            // Unlike the two branches above, this success path respects simplified
                            // mode and keeps the like panel hidden in it.
                            if (!SettingsHelper.isSimplifiedMode(getContext()))
                                holder.box_like.setVisibility(View.VISIBLE);
                            else
                                holder.box_like.setVisibility(View.GONE);
                            holder.preloading.setVisibility(View.GONE);
                            holder.error.setVisibility(View.GONE);

                            // Relayout and redraw after the visibility changes, so the cell shows
                            // the loaded state at once.
                            holder.root_item.requestLayout();
                            holder.root_item.invalidate();
                            DomainReserveHelper.getInstance(getContext()).reset();

                        }

                        @Override
                        public void onError() {

                            holder.image.setVisibility(View.GONE);
                            holder.preloading.setVisibility(View.GONE);
                            holder.error.setVisibility(View.VISIBLE);
                            DomainReserveHelper.getInstance(getContext()).trackError();

                        }
                    });
        }

        // The holder is stored as the tag because one listener, this adapter, serves every toggle
        // and finds its holder through the tag.
        holder.tgl_favorite.setTag(holder);

        holder.tgl_favorite.setOnCheckedChangeListener(this);

        // Taps on the wider box are forwarded to the toggle. performClick flips it and so runs
        // onCheckedChanged.
        holder.box_tgl_favorite.setOnClickListener((v) -> {
            holder.tgl_favorite.performClick();
        });

        // Download grids hide the like controls and show a delete button that asks for
        // confirmation first.
        if (type == ImageGridFragment.TYPE_DOWNLOAD) {
            holder.tgl_favorite.setVisibility(View.GONE);
            holder.count_like.setVisibility(View.GONE);
            holder.btn_delete.setOnClickListener(v -> {
                new AlertDialog.Builder(getContext()).setPositiveButton(getContext().getString(R.string.yes), (dialog, which) -> {
                    dialog.dismiss();
                    // The flag is cleared before the deletion starts, so the page rebuild in the
                    // callback filters this item out.
                    item.setIs_downloaded(false);

                    LoadedImgHelper.deleteDownload(getContext(), item, () -> {

                        // deletedPage is the page that held the deleted item.
                        int deletedPage = position / size;
                        item.setIs_downloaded(false);

                        // оставляем только страницы до удалённого элемента, остальные перезагрузятся
                        HashMap<Integer, HashMap<Integer, ImgObj>> newItems = new HashMap<>();

                        // Pages before deletedPage are copied as they are. Pages after it are
                        // not copied, so they come back through the null-item load path with
                        // shifted positions.
                        for (int page = 0; page <= deletedPage; page++) {
                            if (deletedPage == page) {
                                // Assumes the deleted item's page is present in mItems. It was
                                // loaded for this cell to be bound.
                                HashMap<Integer, ImgObj> oldPage = mItems.get(page);
                                Iterator<Map.Entry<Integer, ImgObj>> it = oldPage.entrySet().iterator();
                                // Keys are positions, so key starts at the page's first one.
                                int key = deletedPage * size;
                                HashMap<Integer, ImgObj> newPage = new HashMap<>();
                                while (it.hasNext()) {
                                    Map.Entry<Integer, ImgObj> entry = it.next();
                                    // Only entries still marked downloaded pass. key advances for
                                    // every entry, so a removed entry leaves its index unused
                                    // instead of shifting later ones.
                                    if (entry.getValue() != null && entry.getValue().is_downloaded()) {
                                        newPage.put(key, entry.getValue());
                                    }
                                    key++;
                                }
                                newItems.put(page, newPage);
                            } else
                                newItems.put(page, mItems.get(page));
                        }

                        // The rebuilt map replaces the old one wholesale, and notifyDataSetChanged
                        // rebinds every cell. Missing pages come back through load requests on the
                        // next bind.
                        mItems = newItems;
                        notifyDataSetChanged();
                        // The stored image for this sid is removed only after the page map has
                        // been rebuilt.
                        LoadedImgHelper.deleteImage(item.getSid(), getContext());

                    });
                }).setNegativeButton(getContext().getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                }).setTitle(getContext().getString(R.string.warning)).setMessage(getContext().getString(R.string.dlg_msg_delete_downloaded)).create().show();

            });

        } else if (type == ImageGridFragment.TYPE_FAVORITE || type == ImageGridFragment.TYPE_ALL || type == 3 || type == 4) {
            holder.btn_delete.setVisibility(View.GONE);
            holder.tgl_favorite.setVisibility(View.VISIBLE);
            holder.count_like.setVisibility(View.VISIBLE);

            // Cells too narrow for all icons put the rating box at the end and hide the download
            // count. Wider cells center the rating and put the download count at the end.
            if (needWidthForFullIcons > width_item) {
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.box_rate.getLayoutParams();
                    // ALIGN_PARENT_END only exists from API 17, so ALIGN_PARENT_RIGHT is added as
                    // well for older devices.
                    if (Build.VERSION.SDK_INT >= 17) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    }
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                holder.box_count_downloads.setVisibility(View.GONE);
            } else {

                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.box_rate.getLayoutParams();
                    // Rules are added to the params the view already has, and none are removed
                    // here.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.box_count_downloads.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= 17) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    }
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                }

                holder.box_count_downloads.setVisibility(View.VISIBLE);
            }
        }

        holder.root_item.invalidate();

    }

    @Override
    public int getItemCount() {
        // Uses max rather than the loaded pages, so the grid keeps its full length while pages are
        // still missing.
        return max;
    }

    @Override
    protected Holder createHolder(ViewGroup v, int type, View view) {

        Holder holder = new Holder(view);

        holder.setClickListener(this);

        // Cells are square, width_item on both sides, set once when the holder is made rather than
        // on each bind.
        holder.root_item.getLayoutParams().height = width_item;
        holder.root_item.getLayoutParams().width = width_item;
        // The like panel stays hidden until an image load succeeds.
        holder.box_like.setVisibility(View.GONE);

        return holder;
    }

    @Override
    public int getLayout() {
        return R.layout.item_image_grid;
    }

    public static class Holder extends GeneralRecyclerAdapter.ViewHolder {

        ToggleButton tgl_favorite;
        ImageView ic_file_downloaded;
        LinearLayout box_favorite;
        TextView info_rating;
        ImageView ic_rating;
        TextView count_down;
        LinearLayout box_tgl_favorite;
        LinearLayout box_rate;
        LinearLayout box_count_downloads;
        TextView text;
        ImageView image;
        RelativeLayout box_like;
        TextView count_like;
        RelativeLayout root_item;
        Button btn_delete;
        TextView preloading;
        ImageView error;
        /**
         * The item last bound to this holder. The toggle listener likes or unlikes this item.
         */
        ImgObj item;

        public Holder(View itemView) {
            super(itemView);
            btn_delete = itemView.findViewById(R.id.btn_delete);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
            preloading = itemView.findViewById(R.id.preloading);
            error = itemView.findViewById(R.id.error);
            count_like = itemView.findViewById(R.id.count_like);
            root_item = itemView.findViewById(R.id.root_item);
            box_like = itemView.findViewById(R.id.box_like);

            box_count_downloads = itemView.findViewById(R.id.box_count_downloads);
            count_down = itemView.findViewById(R.id.count_down);
            ic_rating = itemView.findViewById(R.id.ic_rating);
            info_rating = itemView.findViewById(R.id.info_rating);
            box_rate = itemView.findViewById(R.id.box_rate);

            box_favorite = itemView.findViewById(R.id.box_favorite);
            box_tgl_favorite = itemView.findViewById(R.id.box_tgl_favorite);
            ic_file_downloaded = itemView.findViewById(R.id.ic_file_downloaded);
            tgl_favorite = itemView.findViewById(R.id.tgl_favorite);
        }

        public void setItem(ImgObj item) {
            this.item = item;
        }
    }

    /**
     * Sets the grid length without touching stored pages or refreshing the view.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Counts the pages held, not the items.
     */
    public int getSize() {
        return mItems.size();
    }

    /**
     * Replaces the page map directly with the given map. No refresh is triggered here.
     */
    public void setData(HashMap data) {
        mItems = data;
    }

    public void clear() {
        mItems.clear();
    }

    @Override
    public void onItemClick(final int position, View v) {

        // The page of the tapped position is written into the shared request params, so the
        // preview continues from the same page.
        int page = position / size;
        mReqImages.spn = page;

        Intent i = new Intent(getContext(), PreviewImageActivity.class);
        i.putExtra("position", position);
        i.putExtra("max", max);
        i.putExtra("request_params", mReqImages);

        // Favourite and download grids pass their own preview type. Type 3 and TYPE_ALL map to
        // TYPE_ALL, and other types set no type extra.
        if (type == ImageGridFragment.TYPE_FAVORITE)
            i.putExtra("type", PreviewImageActivity.TYPE_FAVORITE);
        else if (type == ImageGridFragment.TYPE_DOWNLOAD)
            i.putExtra("type", PreviewImageActivity.TYPE_DOWNLOAD);


        if (type == 3 || type == ImageGridFragment.TYPE_ALL) {
            i.putExtra("type", PreviewImageActivity.TYPE_ALL);
        }

        // The preview gets the same page map object through a static field, so pages loaded or
        // changed there are seen here as well.
        PreviewImageActivity.mItems = mItems;

        // A listener, when set, decides how to show the preview. Otherwise the activity is started
        // directly from the adapter's context.
        if (mIImagePreviewListener != null)
            mIImagePreviewListener.showImagePreview(i);
        else
            getContext().startActivity(i);

        if (mIItemListener != null)
            mIItemListener.onItemSelected(position);
    }

    @Override
    public String getCustomStringForElement(int element) {
        // The scrollbar label is the element index itself, so element 42 shows "42".
        return String.valueOf(element);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        // Only toggles tagged with a Holder are handled. The tag is set in bindView just before
        // this listener is attached.
        if (buttonView.getTag() != null && buttonView.getTag() instanceof Holder) {
            final Holder holder = (Holder) buttonView.getTag();
            ImgObj item = holder.item;

            // The item's liked state is changed first. Then LikeHelper records the like and gets
            // the cell's ImageView with the sid, or records the unlike and deletes the stored
            // image.
            item.liked(isChecked);

            if (isChecked) {
                LikeHelper.like(getContext(), item);
                LikeHelper.saveImage(holder.image, item.getSid(), getContext());
            } else {
                LikeHelper.unLike(getContext(), item);
                LikeHelper.deleteImage(item.getSid());
            }

            // The count is worked out again with the same rule as bindView, now from the updated
            // local record. For example, an unsynced like on an item with 7 likes shows 8.
            ImgObj localRecord = LikeHelper.mItems.get(item.getSid());
            if (localRecord != null && localRecord.is_liked()) {     //блайкнутые изображения

                if (localRecord.getLike_sync_status() == ImgObj.SYNC_STATUS_NOT_SYNC)
                    holder.count_like.setText(String.valueOf(item.getLike() + 1));
                else
                {
                    if (item.getLike() == 0) {
                        holder.count_like.setText(String.valueOf(item.getLike() + 1));
                    } else
                        holder.count_like.setText(String.valueOf(item.getLike()));
                }

            } else {
                holder.count_like.setText(String.valueOf(item.getLike()));
            }
        }

    }

    /**
     * Stores one page and sets max. With a page size of 40, position 85 lands on page 2. A null
     * page only updates max.
     */
    public void initData(final HashMap<Integer, ImgObj> data, final int position, int max, int firstVisibleItem, int scrollState) {

        this.max = max;
        if (data != null) {
            int page = position / size;
            mItems.put(page, data);

            // 0 is the idle scroll state. The grid is refreshed only while idle, and otherwise the
            // page is shown on the next bind.
            if (scrollState == 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same as initData without changing max, used to add pages once the length is known.
     */
    public void putData(final HashMap<Integer, ImgObj> data, final int position, int scrollState) {

        if (data != null) {
            int page = position / size;
            mItems.put(page, data);

            if (scrollState == 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the live map, not a copy, so callers' changes affect the adapter.
     */
    public HashMap<Integer, HashMap<Integer, ImgObj>> getItems() {
        return mItems;
    }

    public int getMax() {
        return max;
    }

    public void setIItemListener(IItemListener iItemListener) {
        this.mIItemListener = iItemListener;
    }

    /**
     * Notified after a cell tap has opened the preview, with the tapped position.
     */
    public interface IItemListener {
        void onItemSelected(int position);
    }
}
