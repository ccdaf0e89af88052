/*
 * Runs on the UI thread for each countdown step. While steps remain, it shows the number with a
 * scale-in. On the step that reaches zero, it hides the counter, starts ScreenRecorderService with
 * the saved result code and extras, and closes the activity.
 */
package com.mellevex.notification;

import android.content.Intent;
import android.view.View;

import com.mellevex.service.ScreenRecorderService;

class CountdownTickRunnable implements Runnable {

    final CountdownRunnable countdownRunnable;

    CountdownTickRunnable(CountdownRunnable countdownRunnable) {
        this.countdownRunnable = countdownRunnable;
    }

    @Override
    public void run() {
        if (countdownRunnable.activity.countdown > 0) {
            countdownRunnable.view.setText(countdownRunnable.activity.countdown + "");
            countdownRunnable.activity.setViewScaleIn(countdownRunnable.view);
        } else {
            countdownRunnable.view.setVisibility(View.GONE);
            Intent intent = new Intent(this.countdownRunnable.activity.getApplicationContext(), ScreenRecorderService.class);
            intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
            intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", countdownRunnable.resultCode);
            intent.putExtras(countdownRunnable.data);
            this.countdownRunnable.activity.startService(intent);
            this.countdownRunnable.activity.finish();
        }
    }
}
