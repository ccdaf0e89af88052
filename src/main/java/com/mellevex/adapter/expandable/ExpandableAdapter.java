package com.mellevex.adapter.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevex.adapter.expandable.holder.BaseViewHolder;
import com.mellevex.adapter.expandable.holder.ItemViewHolder;
import com.mellevex.adapter.expandable.listener.ItemClickListener;
import com.mellevex.adapter.expandable.models.ExpandableGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list of ExpandableGroup: each group is one row, followed by its
 * items while it is expanded. Subclasses may give rows the header and footer types; a tap on a
 * group row's holder toggles the group.
 */
public abstract class ExpandableAdapter<GVH extends BaseViewHolder, CVH extends ItemViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickListener {

    public static final int CHILD = 1;
    public static final int GROUP = 2;
    public static final int HEADER = 3;
    public static final int FOOTER = 4;

    public ExpandableList expandableList;

    public ExpandableAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH createHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract GVH createFooterViewHolder(ViewGroup parent, int viewType);

    public abstract GVH createGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH createChildViewHolder(ViewGroup parent, int viewType);

    public abstract void bindHeader(GVH holder, int flatPosition, ExpandableGroup group);

    /** Binds the footer row. */
    public abstract void bindFooter(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void bindGroupItem(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void bindChildItem(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public void setGroups(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return expandableList.getUnflattenedPosition(flatPosition)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                return createHeaderViewHolder(parent, viewType);
            case FOOTER:
                return createFooterViewHolder(parent, viewType);
            case GROUP:
                GVH holder = createGroupViewHolder(parent, viewType);
                holder.setListener(this);
                return holder;
            default:
                return createChildViewHolder(parent, viewType);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        int[] position = expandableList.getUnflattenedPosition(flatPosition);
        ExpandableGroup group = expandableList.groups.get(position[0]);
        switch (getItemViewType(flatPosition)) {
            case HEADER:
                bindHeader((GVH) holder, flatPosition, group);
                break;
            case FOOTER:
                bindFooter((GVH) holder, flatPosition, group);
                break;
            case GROUP:
                bindGroupItem((GVH) holder, flatPosition, group);
                break;
            default:
                bindChildItem((CVH) holder, flatPosition, group, position[1]);
                return;
        }
        ((GVH) holder).onBind();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).onUnbind();
        }
    }

    public boolean isGroupExpanded(int flatPosition) {
        return expandableList.expandedGroups.contains(expandableList.getGroup(flatPosition));
    }

    public void expandGroup(int flatPosition) {
        ExpandableGroup group = expandableList.getGroup(flatPosition);
        if (expandableList.expandedGroups.add(group)) {
            notifyItemChanged(flatPosition);
            notifyItemRangeInserted(flatPosition + 1, group.getItemCount());
        }
    }

    public void collapseGroup(int flatPosition) {
        ExpandableGroup group = expandableList.getGroup(flatPosition);
        if (expandableList.expandedGroups.remove(group)) {
            notifyItemChanged(flatPosition);
            notifyItemRangeRemoved(flatPosition + 1, group.getItemCount());
        }
    }

    @Override
    public void onItemClick(int flatPosition) {
        if (flatPosition < 0 || getItemViewType(flatPosition) != GROUP) return;
        if (isGroupExpanded(flatPosition)) {
            collapseGroup(flatPosition);
        } else {
            expandGroup(flatPosition);
        }
    }

    public void removeGroup(ExpandableGroup group) {
        expandableList.groups.remove(group);
        expandableList.expandedGroups.remove(group);
    }

    public void removeChild(ExpandableGroup group, Object item) {
        group.getItems().remove(item);
    }
}
