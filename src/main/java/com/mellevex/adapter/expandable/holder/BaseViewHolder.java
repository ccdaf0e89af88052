/*
 * Base RecyclerView holder that turns a tap on its item view into a position callback and offers
 * empty bind and unbind hooks for subclasses.
 */
package com.mellevex.adapter.expandable.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevex.adapter.expandable.listener.ItemClickListener;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener listener;

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void onBind() {
    }

    public void onUnbind() {
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The position may be RecyclerView.NO_POSITION while the row is pending layout or
            // being removed; it is passed on unchanged.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
