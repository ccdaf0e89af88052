/*
 * Dismisses the keyguard on a device without a secure lock, then closes its own task half a second
 * later. onCreate chooses the API-specific way to show over the lock screen and dismiss it. It
 * then posts a delayed message whose TaskFinisher callback finishes and removes the task.
 */
package com.mellevex.notification;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class UnlockActivity extends AppCompatActivity {

    /**
     * Built during construction on the main thread, so messages are handled on the main looper by
     * TaskFinisher.
     */
    public Handler handler = new Handler(new TaskFinisher());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // Skips keyguard handling below API 23 or when a PIN, pattern or password secures the
        // device; the task still closes after the delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !keyguardManager.isDeviceSecure()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    setShowWhenLocked(true);
                }
                // With a null callback, the outcome of the dismiss request is not reported.
                keyguardManager.requestDismissKeyguard(this, null);
            } else {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }
        // close this task shortly after the keyguard was dismissed
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class TaskFinisher implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            finishAndRemoveTask();
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    }

}
