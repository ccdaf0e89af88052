package com.mellevex.adapter.expandable.models;

import android.os.Parcelable;

import java.util.List;

/**
 * A group row of the expandable list: its head item and the items shown under it when expanded.
 */
public class ExpandableGroup {

    private final Parcelable head;
    private final List items;

    public ExpandableGroup(Parcelable head, List items) {
        this.head = head;
        this.items = items;
    }

    public Parcelable getHead() {
        return head;
    }

    public List getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
