package ru.pelvaFen.ui.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager that lays out extra pixels beyond the visible area, so cells are bound
 * (and their pages requested) before they scroll into view.
 */
public class PreCachingLayoutManager extends GridLayoutManager {

    private int extraLayoutSpace = -1;

    public PreCachingLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraLayoutSpace > 0) return extraLayoutSpace;
        return super.getExtraLayoutSpace(state);
    }
}
