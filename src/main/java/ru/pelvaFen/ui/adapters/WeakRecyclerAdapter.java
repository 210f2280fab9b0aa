package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Adapter over items that arrive page by page. mItems maps a page number (position / size) to
 * that page's items, keyed by their position. A position whose page is missing is bound with a
 * null item, so the subclass can ask for it.
 */
public abstract class WeakRecyclerAdapter<K, V, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    /** Items per page: the server answers 100 images per request. */
    public static int size = 100;

    private final Context mContext;
    protected HashMap<Integer, HashMap<K, V>> mItems = new HashMap<>();

    public WeakRecyclerAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract void bindView(H holder, V item, int position);

    protected abstract H createHolder(ViewGroup parent, int viewType, View view);

    public abstract int getLayout();

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayout(), parent, false);
        return createHolder(parent, viewType, view);
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        HashMap<K, V> page = mItems.get(position / size);
        bindView(holder, page == null ? null : page.get(position), position);
    }
}
