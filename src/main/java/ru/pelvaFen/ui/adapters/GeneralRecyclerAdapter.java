/*
 * Gives list adapters a view holder that turns a tap anywhere on its item view into a call to a
 * settable listener, with the item's current adapter position.
 */
package ru.pelvaFen.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shared parts of the list adapters: a holder that reports taps on its item view.
 */
public abstract class GeneralRecyclerAdapter {

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ClickListener mClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(ClickListener clickListener) {
            mClickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps are dropped until a listener is set, and also while the item has no adapter
            // position, such as during its removal.
            if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(position, v);
            }
        }
    }
}
