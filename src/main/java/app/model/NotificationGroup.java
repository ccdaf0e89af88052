/*
 * Wraps a head NotificationItem and its child list for the expandable adapter. From the number of
 * children it chooses the card background and the "more" text. A null child list counts as zero.
 */
package app.model;

import android.content.Context;
import android.os.Parcelable;

import com.mellevex.adapter.expandable.models.ExpandableGroup;
import com.mellevex.notification.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationGroup extends ExpandableGroup {

	public boolean expanded = false;
	private NotificationItem mHead;
	private ArrayList<NotificationItem> mChildren;
	
	public NotificationGroup(Context context, Parcelable h, List c){
		super(h,c);
		// h must be a NotificationItem and c an ArrayList of them, or these casts throw
		// ClassCastException.
		mHead = (NotificationItem) h;
		mChildren = (ArrayList<NotificationItem>) c;
	}
	
	public NotificationGroup(Parcelable h, List c){
		super(h,c);
		mHead = (NotificationItem) h;
		mChildren = (ArrayList<NotificationItem>) c;
	}
	
	
	public int getItemBackground(){
		return R.drawable.item_background;
	}
	
	public int getGroupBackground(){
		// Zero children gives item_background, one gives group_two_background, and two or more
		// give group_three_background.
		return (getChildCount() == 1)?R.drawable.group_two_background:
				 ((getChildCount() >= 2)?R.drawable.group_three_background:R.drawable.item_background);
	}
	
	public int getChildCount(){
		return (mChildren!=null)?mChildren.size():0;
	}
	
	public String getMoreText(Context context){
		// The +1 counts the head as well, so two children give 3.
		return context.getString(R.string.more_notifications,getChildCount()+1);
	}
	
	public NotificationItem getHeader(){
		return mHead;
	}
	
	public ArrayList<NotificationItem> getChildren(){
		return mChildren;
	}
	
	public boolean hasChildren(){
		return getChildCount() > 0;
	}
}
