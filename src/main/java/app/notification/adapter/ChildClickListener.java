/*
 * Handles every click on a notification group row and picks one action from the view that was
 * clicked and the group's state: expand the group, remove the group, collapse it, or pass its
 * header item to the adapter's listener. The adapter creates one instance each time it binds a row
 * and attaches it to six of the row's views. Expanding posts a ChildRefreshRunnable, so the
 * header-strip animation starts on a later pass of the UI thread.
 */
package app.notification.adapter;

import android.util.Log;
import android.view.View;

import app.model.NotificationGroup;

import com.mellevex.adapter.expandable.models.ExpandableGroup;

class ChildClickListener implements View.OnClickListener {

    final NotificationAdapter adapter;

    final NotificationAdapter.GroupViewHolder groupHolder;
    final int flatPosition;
    /**
     * group and item are the same object, seen as two types: a NotificationGroup for display and
     * state, and an ExpandableGroup for removeGroup.
     */
    final NotificationGroup group;
    final ExpandableGroup item;

    ChildClickListener(NotificationAdapter adapter, NotificationAdapter.GroupViewHolder groupHolder, int flatPosition, NotificationGroup group,
                       ExpandableGroup item) {
        this.adapter = adapter;
        this.groupHolder = groupHolder;
        this.flatPosition = flatPosition;
        this.group = group;
        this.item = item;
    }

    @Override public void onClick(View view) {
        if ((view.equals(groupHolder.itemView)) && groupHolder.swipeLayout.isMenuOpen()) return;
        // group.expanded stays true while a header animation runs, so taps on the row body are
        // ignored until the animation ends.
        if (view.equals(groupHolder.itemView) && !adapter.isGroupExpanded(flatPosition) && group.hasChildren() && !group.expanded && !adapter.compact) {
            group.expanded = true;

            Log.d("NotiDebug", "flatPosition:" + flatPosition);
            adapter.expandGroup(flatPosition);
            groupHolder.headerGroupView.post(new ChildRefreshRunnable(this));
            return;
        }
        // Clearing removes the whole group, and the listener is given the whole group.
        if (view.equals(groupHolder.clearButton)) {
            if (adapter.listener != null) adapter.listener.onGroupDeleted(group);
            adapter.notifyItemRemoved(flatPosition);
            adapter.removeGroup(item);
            // Two or fewer items means only the header and footer remain. Every row is then
            // refreshed so that bindHeader hides the notification-center view; otherwise only rows
            // from the removed position onward are rebound.
            if (adapter.getItemCount() <= 2) {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            } else {
                adapter.notifyItemRangeChanged(flatPosition, adapter.getItemCount());
            }
            Log.d("NotiDebug", "clear flatPosition:" + flatPosition + " expandableList.groups:" + adapter.expandableList.groups.size());
        } else if (view.equals(groupHolder.showLessHeaderView) && !group.expanded) {
            // The flag is set before the collapse animation, so bindGroupItem leaves the header
            // strip for the animation to hide.
            group.expanded = true;

            adapter.collapseGroup(flatPosition);
            groupHolder.animateHeaderVisibility(false, group);
        } else if (view.equals(groupHolder.openButton)
                || (view.equals(groupHolder.itemView) && adapter.isGroupExpanded(flatPosition) && group.hasChildren())
                || view.equals(groupHolder.viewButton)
                || (view.equals(groupHolder.itemView) && !group.hasChildren())
                || (view.equals(groupHolder.itemView) && adapter.compact)) {
            // Reached by the open and view buttons, and by a row-body tap when the group is
            // expanded, has no children, or the adapter is compact.
            Log.d("NotiDebug", "click flatPosition:" + flatPosition + " " + adapter.isGroupExpanded(flatPosition) + " " + group.hasChildren());
            if (adapter.listener != null) adapter.listener.onChildClicked(group.getHeader());
        } else if (view.equals(groupHolder.deleteHeaderView)) {
            if (adapter.listener != null) adapter.listener.onGroupDeleted(group);
            adapter.notifyItemRangeRemoved(flatPosition, group.getItemCount() + 1);
            adapter.removeGroup(item);
            adapter.notifyItemRangeChanged(flatPosition, adapter.getItemCount());
        }
    }
}
