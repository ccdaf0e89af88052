/*
 * Minimal RecyclerView holder that only wraps an item view, with no click forwarding or bind
 * hooks.
 */
package com.mellevex.adapter.expandable.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

}
