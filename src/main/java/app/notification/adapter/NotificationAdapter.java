/*
 * Binds notification groups into an expandable list. Position 0 is a header row with a clear-all
 * control, the last position is an empty footer, and group and child rows sit between them. Group
 * rows show their header notification; in compact mode they show a count line in place of the
 * body. Clicks on group rows go to ChildClickListener, and clicks on child rows are handled
 * inline. Each user action is reported to NotificationActionListener before the adapter changes
 * its data and sends item-change notifications.
 */
package app.notification.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.model.NotificationGroup;
import app.model.NotificationItem;

import com.mellevex.adapter.expandable.ExpandableAdapter;
import com.mellevex.adapter.expandable.models.ExpandableGroup;
import com.mellevex.adapter.expandable.holder.BaseViewHolder;
import com.mellevex.adapter.expandable.holder.ItemViewHolder;
import com.mellevex.customui.MusicPlayerView;
import com.mellevex.customui.SwipeMenuLayout;
import com.mellevex.notification.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends ExpandableAdapter<BaseViewHolder, NotificationAdapter.ChildViewHolder> {
    /**
     * compact starts true. While it is set, group rows hide the subtitle and tag, replace the body
     * with a count, and a tap on the row body opens the header item instead of expanding the
     * group.
     */
    public boolean compact = true;
    /**
     * May stay null. Clicks still change the list, but nothing is reported.
     */
    public NotificationActionListener listener;

    public NotificationAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    /**
     * Null, empty and whitespace-only text are treated alike; for example, "  " trims to length 0
     * and counts as blank.
     */
    private boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * The footer layout has no per-row data, so there is nothing to bind.
     */
    @Override public void bindFooter(BaseViewHolder holder, int position, ExpandableGroup group) {
    }

    @Override public void bindHeader(BaseViewHolder baseViewHolder, int position, ExpandableGroup group) {
        final HeaderViewHolder holder = (HeaderViewHolder) baseViewHolder;
        // The clear control reports once, announces removal of the rows from position 1 onward,
        // and then replaces every group.
        holder.clearDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) listener.onClearRequested();
                int currentChildrenCount = getItemCount();
                notifyItemRangeRemoved(1, currentChildrenCount);

                ArrayList<ExpandableGroup> groups = new ArrayList<>();
                // The replacement list holds one group with a blank header item and no children,
                // so it is not empty.
                groups.add(new NotificationGroup(new NotificationItem(), new ArrayList<NotificationItem>()));
                setGroups(groups);

                // Rebinding from position 0 also reruns this method for the header, which updates
                // the notification-center visibility.
                notifyItemRangeChanged(0, getItemCount());
            }
        });
        int currentChildrenCount = getItemCount();
        // Two or fewer items means only the header and footer rows exist, so the
        // notification-center view is hidden.
        if (currentChildrenCount <= 2) {
            holder.notificationCenter.setVisibility(View.GONE);
        } else {
            holder.notificationCenter.setVisibility(View.VISIBLE);
        }
    }

    @Override public void bindGroupItem(BaseViewHolder baseViewHolder, final int flatPosition, ExpandableGroup group) {
        final NotificationGroup notificationGroup = (NotificationGroup) group;
        final NotificationItem head = notificationGroup.getHeader();
        final GroupViewHolder holder = (GroupViewHolder) baseViewHolder;
        holder.iconView.setImageDrawable(head.icon);
        holder.appNameView.setText(head.title);
        // timeView shows the package name.
        holder.timeView.setText(head.packageName);
        // Subtitle and tag appear only outside compact mode and only when they are not blank.
        if (!isBlank(head.subtitle) && !compact) {
            holder.userNameView.setVisibility(View.VISIBLE);
            holder.userNameView.setText(head.subtitle);
        } else {
            holder.userNameView.setVisibility(View.GONE);
        }
        if (!isBlank(head.tag) && !compact) {
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        // The tag text is set even while its view is hidden, so it is already present when the
        // view is shown on a later bind.
        holder.titleView.setText(head.tag);

        // Outside compact mode, a blank body hides the content view. In compact mode the view
        // always shows, because it carries the count line set below.
        if (isBlank(head.body) && !compact) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
        }
        if (compact) {
            // The count includes the header item: a group with 2 children reads "3 " followed by
            // the notifications string. With no children, the menu string is shown instead.
            if (notificationGroup.getChildCount() <= 0) {
                holder.contentView.setText(R.string.menu_notification);
            } else {
                holder.contentView.setText(
                        (notificationGroup.getChildCount() + 1) + " " + holder.contentView.getContext().getResources().getString(R.string.str_notifications)
                );
            }
        } else {
            holder.contentView.setText(head.body);
        }
        // In compact mode the more-notifications view stays visible but holds empty text.
        if (notificationGroup.hasChildren()) {
            holder.moreNotificationsView.setVisibility(View.VISIBLE);
            if (!compact) {
                holder.moreNotificationsView.setText(notificationGroup.getMoreText(baseViewHolder.itemView.getContext()));
            } else {
                holder.moreNotificationsView.setText("");
            }
        } else {
            holder.moreNotificationsView.setVisibility(View.GONE);
        }
        // Expanded state is read from the base adapter by flat position. It is separate from
        // group.expanded, which this code uses as a marker that a header animation is running.
        boolean expanded = isGroupExpanded(flatPosition);

        if (expanded) {
            //căn chỉnh vị trí và kích thước
            holder.itemView.setBackgroundResource(notificationGroup.getItemBackground());
            // Only groups with children reveal the header strip when expanded.
            if (notificationGroup.hasChildren()) {
                if (holder.headerGroupView.getVisibility() != View.VISIBLE) {
                    holder.headerGroupView.setVisibility(View.VISIBLE);
                }
            }
            //cấu hình view
            holder.clearButton.setText(R.string.clear);
            holder.applySpacing(0);
        } else {
            //căn chỉnh vị trí và kích thước
            holder.applySpacing(notificationGroup.getItemCount());
            holder.itemView.setBackgroundResource(notificationGroup.getGroupBackground());
            // While a header animation runs, group.expanded is true and the animation decides
            // whether the strip ends up hidden.
            if (!notificationGroup.expanded) {
                holder.headerGroupView.setVisibility(View.GONE);
            }
            //cấu hình view
            if (notificationGroup.hasChildren()) {
                holder.clearButton.setText(R.string.clear_all);
            } else {
                holder.clearButton.setText(R.string.clear);
            }
        }
        // The header strip repeats the app title above the group.
        holder.headerAppNameView.setText(head.title);

        // Each bind creates a new listener that captures this flatPosition. Removals rebind the
        // later rows so their listeners capture their new positions.
        ChildClickListener childClickListener = new ChildClickListener(this, holder, flatPosition, notificationGroup, group);
        holder.itemView.setOnClickListener(childClickListener);
        holder.clearButton.setOnClickListener(childClickListener);
        holder.showLessHeaderView.setOnClickListener(childClickListener);
        holder.openButton.setOnClickListener(childClickListener);
        holder.viewButton.setOnClickListener(childClickListener);
        holder.deleteHeaderView.setOnClickListener(childClickListener);
    }

    @Override
    public BaseViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated against the parent for its layout params but not attached;
        // attachment is left to the list.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifycation_footer, parent, false);
        return new FooterViewHolder(v);
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_notification_center, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override public BaseViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item_notifi, parent, false);
        return new GroupViewHolder(view);
    }

    @Override public void bindChildItem(final ChildViewHolder holder, final int position, final ExpandableGroup group, final int childIndex) {

        // The child is taken from the group's own item list by childIndex and cast to
        // NotificationItem.
        final NotificationItem item = (NotificationItem) group.getItems().get(childIndex);

        holder.iconView.setImageDrawable(item.icon);
        holder.appNameView.setText(item.title);
        holder.timeView.setText(item.packageName);
        // Subtitle, tag and body each hide their view when blank, whether or not the adapter is
        // compact.
        holder.userNameView.setText(item.subtitle);
        if (isBlank(item.subtitle)) {
            holder.userNameView.setVisibility(View.GONE);
        } else {
            holder.userNameView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(item.tag);
        if (isBlank(item.tag)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }
        holder.contentView.setText(item.body);
        if (isBlank(item.body)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The open button, the view button and the row body all open the child.
                if (view.equals(holder.openButton) || view.equals(holder.itemView) || view.equals(holder.viewButton)) {
                    if (listener != null) listener.onChildClicked(item);
                } else if (view.equals(holder.clearButton)) {
                    if (listener != null) listener.onChildCleared(item);
                    // position is the flat position captured at bind time. Rows from there onward
                    // are rebound after removeChild so their captured positions move up.
                    notifyItemRemoved(position);
                    removeChild(group, item);
                    notifyItemRangeChanged(position, getItemCount());
                }
            }
        };

        holder.openButton.setOnClickListener(clickListener);
        holder.viewButton.setOnClickListener(clickListener);
        holder.clearButton.setOnClickListener(clickListener);
        holder.itemView.setOnClickListener(clickListener);
        // Child rows always get no bottom margin.
        holder.applySpacing(0);
    }

    @Override public ChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_item_notifi, parent, false);
        return new ChildViewHolder(view);
    }

    // the first position shows the header, the last one the footer
    @Override
    public int getItemViewType(int flatPosition) {
        // With only two visible rows, both are taken by these cases and super.getItemViewType is never reached.
        if (flatPosition == 0) {
            return HEADER;
        } else if (flatPosition == expandableList.getVisibleItemCount() - 1) {
            return FOOTER;
        }
        return super.getItemViewType(flatPosition);
    }

    /**
     * The header row's views. The music player updates its own visibility once, when this holder
     * is created.
     */
    public class HeaderViewHolder extends BaseViewHolder {
        public View clearDeleteButton;
        public MusicPlayerView musicPlayerView;
        public View notificationCenter;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            clearDeleteButton = itemView.findViewById(R.id.clear_delete_button);
            notificationCenter = itemView.findViewById(R.id.notification_center);
            musicPlayerView = itemView.findViewById(R.id.music_player_view);
            musicPlayerView.updateVisibility();
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of one group row. itemView here is the inner item_notifi view, and only clicks on it
     * count as row-body taps in ChildClickListener. swipeLayout is checked for an open menu before
     * such a tap acts.
     */
    public class GroupViewHolder extends BaseViewHolder {
        public AppCompatImageView iconView;
        public TextView appNameView;
        public TextView timeView;
        public TextView userNameView;
        public TextView titleView;
        public TextView contentView;
        public TextView moreNotificationsView;
        public View itemView;
        public View headerGroupView;
        public TextView headerAppNameView;
        public View deleteHeaderView;
        public View showLessHeaderView;
        public View leftView;
        public View rightView;
        public View openButton;
        public View viewButton;
        public TextView clearButton;
        public SwipeMenuLayout swipeLayout;

        public GroupViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon_app_notifi);
            appNameView = view.findViewById(R.id.app_name_notifi);
            timeView = view.findViewById(R.id.time_notifi);
            userNameView = view.findViewById(R.id.user_name_notifi);
            titleView = view.findViewById(R.id.title_off_notifi);
            contentView = view.findViewById(R.id.content_off_notifi);
            moreNotificationsView = view.findViewById(R.id.more_notifications);
            itemView = view.findViewById(R.id.item_notifi);
            headerGroupView = view.findViewById(R.id.header_group);
            headerAppNameView = view.findViewById(R.id.app_name_header_group);
            deleteHeaderView = view.findViewById(R.id.delete_header_group);
            showLessHeaderView = view.findViewById(R.id.show_less_header_group);
            leftView = view.findViewById(R.id.left);
            rightView = view.findViewById(R.id.right);
            openButton = view.findViewById(R.id.open_button);
            viewButton = view.findViewById(R.id.view_button);
            clearButton = view.findViewById(R.id.clear_button);
            swipeLayout = view.findViewById(R.id.group_child);
        }

        /**
         * Last measured header-strip height. It is kept so that an animation started while the
         * strip is GONE and 0 high still covers the full distance.
         */
        int headerHeight;

        private void rotateExpandIn() {
            RotateAnimation r = new RotateAnimation(180f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            r.setDuration(300);
            r.setFillAfter(true);
        }

        private void rotateCollapse() {
            RotateAnimation r = new RotateAnimation(360f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            r.setDuration(300);
            r.setFillAfter(true);
        }

        @Override public void onBind() {
            rotateExpandIn();
        }

        @Override public void onUnbind() {
            rotateCollapse();
        }

        public void animateHeaderVisibility(boolean expand, final NotificationGroup group) {
            // Animates the strip's height between 0 and headerHeight over 286 ms by rewriting its
            // layout params on each frame.
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerGroupView.getLayoutParams();
            int from = 0;
            int to = 0;
            // A measured height replaces the cached one. If none was ever measured, the height is
            // estimated as icon size plus top button padding plus item margin.
            if (headerGroupView.getHeight() != 0) {
                headerHeight = headerGroupView.getHeight();
            }
            if (headerHeight == 0) {
                headerHeight =
                        headerGroupView.getResources().getDimensionPixelOffset(R.dimen.delete_icon_size) +
                                headerGroupView.getResources().getDimensionPixelOffset(R.dimen.header_button_padding_top) +
                                headerGroupView.getResources().getDimensionPixelOffset(R.dimen.margin_top_bottom_item);
            }
            if (expand) {
                from = 0;
                to = headerHeight;
            } else {
                from = headerHeight;
                to = 0;
            }
            // The strip is made visible in both directions so a collapse can be seen; the end
            // handler hides it again only after a collapse.
            headerGroupView.setVisibility(View.VISIBLE);
            ValueAnimator va = ValueAnimator.ofInt(from, to);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    params.height = value;
                    headerGroupView.setLayoutParams(params);
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!expand)
                        headerGroupView.setVisibility(View.GONE);
                    group.expanded = false;
                }
            });
            va.setDuration(286);
            va.start();
            // Marks the animation as running. The end handler clears the mark, so until then
            // ChildClickListener ignores row taps and bindGroupItem leaves the strip alone.
            group.expanded = true;
        }

        /**
         * Gives the left and right side views the same bottom margin, chosen by groupLevel: 0
         * gives none, 1 gives the two-item dimension, and any other value, negative ones included,
         * gives the three-item dimension.
         */
        public void applySpacing(int groupLevel) {
            final ViewGroup.MarginLayoutParams lpLeft = (ViewGroup.MarginLayoutParams) leftView.getLayoutParams();
            final ViewGroup.MarginLayoutParams lpRight = (ViewGroup.MarginLayoutParams) rightView.getLayoutParams();
            int bottomMargin = 0;
            switch (groupLevel) {
                case 0:
                    //item only
                    bottomMargin = 0;
                    break;

                case 1:
                    //second item in group
                    bottomMargin = leftView.getResources().getDimensionPixelOffset(R.dimen.space_group_background_two);
                    break;

                default:
                    //third and others item
                    bottomMargin = leftView.getResources().getDimensionPixelOffset(R.dimen.space_group_background_three);
                    break;
            }

            lpLeft.bottomMargin = bottomMargin;
            lpRight.bottomMargin = bottomMargin;
            leftView.setLayoutParams(lpLeft);
            rightView.setLayoutParams(lpRight);
        }
    }

    /**
     * Views of one child row. These are the same lookups as a group row, without the header strip,
     * the more-notifications line and the swipe layout.
     */
    public class ChildViewHolder extends ItemViewHolder {
        public AppCompatImageView iconView;
        public TextView appNameView;
        public TextView timeView;
        public TextView userNameView;
        public TextView titleView;
        public TextView contentView;
        public View itemView;
        public View leftView;
        public View rightView;
        public View openButton;
        public View viewButton;
        public View clearButton;

        public ChildViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon_app_notifi);
            appNameView = view.findViewById(R.id.app_name_notifi);
            timeView = view.findViewById(R.id.time_notifi);
            userNameView = view.findViewById(R.id.user_name_notifi);
            titleView = view.findViewById(R.id.title_off_notifi);
            contentView = view.findViewById(R.id.content_off_notifi);
            itemView = view.findViewById(R.id.item_notifi);
            leftView = view.findViewById(R.id.left);
            rightView = view.findViewById(R.id.right);
            openButton = view.findViewById(R.id.open_button);
            viewButton = view.findViewById(R.id.view_button);
            clearButton = view.findViewById(R.id.clear_button);
        }

        /**
         * Uses the same margin rule as the group holder; bindChildItem always passes 0.
         */
        public void applySpacing(int groupLevel) {
            final ViewGroup.MarginLayoutParams lpLeft = (ViewGroup.MarginLayoutParams) leftView.getLayoutParams();
            final ViewGroup.MarginLayoutParams lpRight = (ViewGroup.MarginLayoutParams) rightView.getLayoutParams();
            int bottomMargin = 0;
            switch (groupLevel) {
                case 0:
                    //item only
                    bottomMargin = 0;
                    break;

                case 1:
                    //second item in group
                    bottomMargin = leftView.getResources().getDimensionPixelOffset(R.dimen.space_group_background_two);
                    break;

                default:
                    //third and others item
                    bottomMargin = leftView.getResources().getDimensionPixelOffset(R.dimen.space_group_background_three);
                    break;
            }

            lpLeft.bottomMargin = bottomMargin;
            lpRight.bottomMargin = bottomMargin;
            leftView.setLayoutParams(lpLeft);
            rightView.setLayoutParams(lpRight);
        }
    }

    /**
     * Callbacks for user actions. The removing actions are reported before the adapter changes its
     * data, so the receiver still sees the item in the list.
     */
    public interface NotificationActionListener {
        void onClearRequested();

        void onGroupDeleted(NotificationGroup group);

        void onChildClicked(NotificationItem child);

        void onChildCleared(NotificationItem child);
    }
}
