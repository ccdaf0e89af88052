/*
 * Counts the recording countdown down on a background thread, one step per second, and passes each
 * step to the UI thread through CountdownTickRunnable. The countdown value lives on the activity
 * and both threads read it. On the normal path, the tick that sees it reach zero is the one that
 * starts ScreenRecorderService.
 */
package com.mellevex.notification;

import android.content.Intent;
import android.widget.TextView;

import com.mellevex.service.ScreenRecorderService;

class CountdownRunnable implements Runnable {

    final int resultCode;
    final Intent data;
    final TransparentScreenRecordActivity activity;
    final TextView view;

    CountdownRunnable(TransparentScreenRecordActivity activity, TextView view, int resultCode, Intent data) {
        this.activity = activity;
        this.view = view;
        this.resultCode = resultCode;
        this.data = data;

    }

    @Override
    public void run() {
        // The loop ends once the activity's countdown reaches zero. With the activity's start
        // value of 3, that takes three one-second sleeps.
        while (activity.countdown > 0) {
            try {
                Thread.sleep(1000L);
                activity.countdown--;
                this.activity.runOnUiThread(new CountdownTickRunnable(this));
            } catch (InterruptedException e) {
                e.printStackTrace();
                Intent intent = new Intent(this.activity.getApplicationContext(), ScreenRecorderService.class);
                intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
                intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
                intent.putExtras(data);
                this.activity.startService(intent);
                this.activity.finish();
                return;
            }
        }
    }

}
