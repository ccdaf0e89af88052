package com.mellevex.adapter.expandable.models;

import android.os.Parcelable;

import java.util.List;

/**
 * A group row of the expandable list: the items shown under it when expanded. The row's own
 * head item is kept by the subclass that shows it.
 */
public class ExpandableGroup {

    private final List items;

    public ExpandableGroup(Parcelable head, List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
