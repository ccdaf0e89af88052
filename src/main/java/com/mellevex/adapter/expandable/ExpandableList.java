package com.mellevex.adapter.expandable;

import com.mellevex.adapter.expandable.models.ExpandableGroup;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The groups of an expandable list and which of them are expanded. A flat position counts every
 * group row, each followed by its items while the group is expanded.
 */
public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public final Set<ExpandableGroup> expandedGroups = Collections.newSetFromMap(new IdentityHashMap<ExpandableGroup, Boolean>());

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    private int visibleCount(ExpandableGroup group) {
        return expandedGroups.contains(group) ? group.getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (ExpandableGroup group : groups) {
            count += visibleCount(group);
        }
        return count;
    }

    /**
     * The group index and the item index inside it (-1 for the group row itself) of a flat
     * position.
     */
    public int[] getUnflattenedPosition(int flatPosition) {
        int remaining = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            int count = visibleCount(groups.get(i));
            if (remaining < count) {
                return new int[]{i, remaining - 1};
            }
            remaining -= count;
        }
        throw new IndexOutOfBoundsException("flat position " + flatPosition + " of " + getVisibleItemCount());
    }

    public ExpandableGroup getGroup(int flatPosition) {
        return groups.get(getUnflattenedPosition(flatPosition)[0]);
    }
}
