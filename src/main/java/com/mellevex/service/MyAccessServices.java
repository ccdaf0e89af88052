/*
 * Accessibility service that turns action strings into system global actions: back, recents,
 * notification shade, screenshot and power dialog. Actions arrive as intent actions through
 * onStartCommand, which passes any non-null action to performAction. The other callbacks only log.
 * Back and screenshot run after a short delay on a main-thread Handler, and the rest run at once.
 */
package com.mellevex.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import ads.util.AppLabels;

public class MyAccessServices extends AccessibilityService {

    /**
     * Matching is exact and case-sensitive, and unknown actions are ignored; action must not be
     * null because equals is called on it, which onStartCommand ensures.
     */
    public void performAction(String action) {
        AppLabels.log("Accessibility performAction :" + action);
        if (action.equals("com.mellevex.assistivetouch_ACTION_BACK")) {
            // The Handler binds to the calling thread's looper, the main thread when called from
            // onStartCommand; back fires 150 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }, 150);
        } else if (action.equals("com.mellevex.assistivetouch_ACTION_RECENT_APP")) {
            performGlobalAction(GLOBAL_ACTION_RECENTS);
        } else if (action.equals("com.mellevex.assistivetouch_ACTION_NOTIFICATION")) {
            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
        } else if (action.equals("com.mellevex.assistivetouch_ACTION_TAKE_SCREENSHOT")) {
            // The screenshot fires 180 ms after the request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                }
            }, 180);
        } else if (action.equals("com.mellevex.assistivetouch_ACTION_POWER")) {
            performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // Events are only logged; none is inspected or acted on.
        AppLabels.log("onAccessibilityEvent");
    }

    @Override
    public void onCreate() {
        AppLabels.log("Accessibility oncreate");
        super.onCreate();
    }

    @Override
    public void onInterrupt() {
        AppLabels.log("Accessibility onInterrupt");
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AppLabels.log("Accessibility connected");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLabels.log("Accessibility onStartCommand");
        if (intent != null && intent.getAction() != null) {
            performAction(intent.getAction());
        }
        // START_STICKY asks the system to recreate the service after it is killed, and the
        // recreated call may get a null intent, which the check above skips.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLabels.log("Accessibility onUnbind");
        return super.onUnbind(intent);
    }
}
