/*
 * Holds one posted notification's icon, texts, key, package and tap intent as public fields.
 * Identity depends only on key, packageName, tag and body. The icon, title, subtitle and intent
 * never affect equality or hashing.
 */
package app.model;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class NotificationItem implements Parcelable{
	
	public Drawable icon;
	public String title;
	public String subtitle;
	public String tag;
	public String body;
	public String key;
	public String packageName;
	public PendingIntent contentIntent;
	
	public NotificationItem(){}
	/**
	 * The order is title, then package, subtitle, tag, and then text, which is stored as body.
	 */
	public NotificationItem(Drawable icon, String title, String pkg, String subtitle, String tag, String text, String key, PendingIntent contentIntent){
		this.icon = icon;
		this.title = title;
		this.packageName = pkg;
		this.subtitle = subtitle;
		this.tag = tag;
		this.body = text;
		this.key = key;
		this.contentIntent = contentIntent;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
	          return true;
	   if(obj==null || obj.getClass()!= NotificationItem.class)
	         return false;
	 
      // cast to test Object
      NotificationItem test = (NotificationItem) obj;
      // Distinct objects are equal only when all four fields are non-null on both sides and match.
      // If any of them is null the result is false, for example two items with the same key and
      // package but a null tag.
      return  (key != null && test.key!=null && key.equals(test.key)
           && packageName!=null 
           && test.packageName!=null && packageName.equals(test.packageName)
           && tag!=null && test.tag!=null && tag.equals(test.tag)
           && body!=null && test.body!=null && body.equals(test.body));
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A 31-multiplier hash over the same four fields that equals compares. A null field adds
		// 0, so equal items always hash alike.
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
		result = prime * result + ((tag == null) ? 0 : tag.hashCode());
		result = prime * result + ((body == null) ? 0 : body.hashCode());
		return result;
	}
	
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {}
}
