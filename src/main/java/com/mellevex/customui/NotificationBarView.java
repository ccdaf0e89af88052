/*
 * Shows a status strip with carrier text that carries a signal icon, a Wi-Fi icon, and a battery
 * percentage with a matching battery icon. The constructor inflates the layout into this view and
 * keeps its children in public fields. updateBatteryStatus reads the capacity from BatteryManager
 * and recomputes the battery text and icon. It runs on attach, on each battery-changed broadcast
 * received while attached, and from the two public refresh methods. The signal icon changes only
 * when a caller passes a level to updateSignalIcon.
 */
package com.mellevex.customui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mellevex.notification.R;

public class NotificationBarView extends ConstraintLayout {
    public Context context;
    public TextViewCustomFont carrierView, batteryView;
    public AppCompatImageView wifiIcon;
    /**
     * A new receiver is created on every attach and unregistered on detach, so attach and detach
     * calls must alternate for unregisterReceiver to get a registered instance.
     */
    private BatteryReceiver mBatteryReceiver;


    public NotificationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears any existing children and detaches from a parent before inflating, and swallows
        // any Throwable from these steps so construction continues.
        try {
            removeAllViews();
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
        } catch (Throwable throwable){

        }
        // Attaching to this view adds the layout's children here, which lets the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.notification_bar, this, true);
        this.context = context;
        carrierView = findViewById(R.id.carrier);
        wifiIcon = findViewById(R.id.wifi_icon);
        batteryView = findViewById(R.id.battery);

        // Sets horizontal padding only, from one dimension resource; top and bottom stay zero.
        int marginStartEnd = this.context.getResources().getDimensionPixelSize((R.dimen.notification_bar_margin_start_end));
        setPadding(marginStartEnd,0,marginStartEnd,0);
    }

    /**
     * Levels 3 through 11 pick one of three icons, and every other level, 99 included, falls back
     * to ic_signal_4. For example, 9 gives ic_signal_3, 6 gives ic_signal_2 and 3 gives
     * ic_signal_1.
     */
    public void updateSignalIcon(int level) {
        if(level > 2 && level != 99 && level < 12){
            if (level >= 8) {
                carrierView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_3, 0, 0, 0);
            } else if (level >= 5) {
                carrierView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_2, 0, 0, 0);
            } else {
                carrierView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_1, 0, 0, 0);
            }
        } else {
            carrierView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_4, 0, 0, 0);
        }
    }


    /**
     * This and onBatteryUpdate only delegate to updateBatteryStatus, which rereads the level
     * itself, so callers pass no data.
     */
    public void refreshBattery() {
        updateBatteryStatus();
    }

    public void onBatteryUpdate() {
        updateBatteryStatus();
    }

    public final void updateBatteryStatus() {

        BatteryManager bm = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as an integer percent, and the text
        // becomes that number followed by a percent sign.
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        batteryView.setText(String.format("%s%%", String.valueOf(batLevel)));
        // Bands include their upper bound: 47 fails every test up to 40 and matches 50, so it
        // shows ic_battery_charging_50. Any value up to 5, negatives included, gets the 0 icon,
        // and a value above 100 leaves the previous icon in place.
        if (batLevel <= 5) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_0, 0);
        } else if (batLevel <= 10) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_10, 0);
        } else if (batLevel <= 20) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_20, 0);
        } else if (batLevel <= 30) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_30, 0);
        } else if (batLevel <= 40) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_40, 0);
        } else if (batLevel <= 50) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_50, 0);
        } else if (batLevel <= 60) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_60, 0);
        } else if (batLevel <= 70) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_70, 0);
        } else if (batLevel <= 80) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_80, 0);
        } else if (batLevel <= 90) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_90, 0);
        } else if (batLevel <= 100) {
            batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_100, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mBatteryReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(mBatteryReceiver, intentFilter);
        // Fills in the text right away instead of waiting for the first broadcast.
        updateBatteryStatus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mBatteryReceiver);
    }

    /**
     * Ignores the intent's extras and rereads the level through BatteryManager, so the broadcast
     * serves only as a trigger.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBatteryStatus();
        }
    }

}
