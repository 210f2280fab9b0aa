/*
 * Keeps one of up to three views visible inside a container. The Builder finds the data view by id
 * in the root, takes the empty and error views as given, and in build adds those two to the root
 * hidden and filling it. Each show call then sets the chosen view VISIBLE and every other non-null
 * one GONE.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelvaFen.R;

/**
 * Switches a container between its data view, an "empty" view and an "error" view. The empty
 * and error views are added to the container hidden; the error listener is told each time the
 * error view is shown (so it can wire the retry button).
 */
public class LoadedBox {

    public interface IErrorListener {
        void error(View errorView, String errorMsg);
    }

    private View mDataBox;
    private View mEmptyBox;
    private View mErrorBox;
    private IErrorListener mErrorListener;

    private LoadedBox() {
    }

    public void showData() {
        show(mDataBox);
    }

    public void showEmpty() {
        show(mEmptyBox);
    }

    public void showError(String msg) {
        show(mErrorBox);
        // The views are switched first, so the others are hidden even when no error view was set.
        if (mErrorBox == null) return;
        TextView text = mErrorBox.findViewById(R.id.error_text);
        // A null message leaves the layout's own text in place.
        if (text != null && msg != null) text.setText(msg);
        if (mErrorListener != null) mErrorListener.error(mErrorBox, msg);
    }

    private void show(View view) {
        // Null views are skipped; showing a null view hides all the others (showEmpty with no
        // empty view hides both data and error).
        for (View v : new View[]{mDataBox, mEmptyBox, mErrorBox}) {
            if (v != null) v.setVisibility(v == view ? View.VISIBLE : View.GONE);
        }
    }

    public static class Builder {
        private final ViewGroup mRoot;
        /**
         * build returns this same instance, so each setter fills in the box before it is handed
         * out.
         */
        private final LoadedBox mBox = new LoadedBox();

        public Builder(Context context, ViewGroup root) {
            mRoot = root;
        }

        public Builder setDataBox(int id) {
            // The id must be inside the root; if it is not found, the data view stays null and is
            // never switched.
            mBox.mDataBox = mRoot.findViewById(id);
            return this;
        }

        public Builder setEmptyBox(View view) {
            mBox.mEmptyBox = view;
            return this;
        }

        public Builder setErrorBox(View view) {
            mBox.mErrorBox = view;
            return this;
        }

        public Builder setErrorListener(IErrorListener listener) {
            mBox.mErrorListener = listener;
            return this;
        }

        public LoadedBox build() {
            // Hidden before being added so neither appears over the data; MATCH_PARENT makes each
            // fill the root.
            for (View v : new View[]{mBox.mEmptyBox, mBox.mErrorBox}) {
                if (v != null) {
                    v.setVisibility(View.GONE);
                    mRoot.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return mBox;
        }
    }
}
