/*
 * Shows a full-screen overlay over the keyguard on each screen-off while the auto-start flag is
 * set, fills it with the active notifications grouped by app, and cancels whatever the view
 * clears. The screen receiver and the signal listener are registered in onCreate and removed in
 * onDestroy. While the overlay is attached, every posted or removed notification rebuilds the
 * groups, and signal changes feed the view's status bar. The view reports back through the dismiss
 * methods. The lockShown flag is the state that showLock, hideLock and refreshIfShown share: it
 * keeps addView from running twice and removeView from running on a view that was never added.
 */
package com.mellevex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import app.listener.Callback;
import app.model.NotificationGroup;
import app.model.NotificationItem;
import ads.util.AppLabels;
import ads.util.PrefsHelper;

import com.mellevex.notification.R;
import com.mellevex.notification.UnlockActivity;
import com.mellevex.view.NotificationLockView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows the lock view over the keyguard when the screen goes off, feeds it the active
 * notifications grouped by app, and cancels the notifications the view clears or opens.
 */
public class NotificationListener extends NotificationListenerService implements Callback, NotificationLockView.DismissCallback {
    /**
     * StartJobService sets this same literal as the action of its intent, and only this action
     * makes onStartCommand promote the service to the foreground.
     */
    private static final String START_FOREGROUND_ACTION = "com.truiton.foregroundservice.action.startforeground";
    private static final String CHANNEL_ID = "lock_screen_service";
    private static final int FOREGROUND_ID = 101;

    private NotificationLockView lockView;
    private WindowManager windowManager;
    private TelephonyManager telephonyManager;
    /**
     * True exactly while lockView is attached to the window manager. It is set after addView
     * succeeds and cleared after removeView.
     */
    private boolean lockShown = false;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Every screen-off with the flag on calls showLock, even when the overlay is
                // already up, so the view is reset and reloaded each time.
                if (PrefsHelper.getDefaultFlag(context, PrefsHelper.autoStartServiceKey)) {
                    showLock();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && lockShown) {
                // Screen-on only animates a view that is attached; when the lock was never shown,
                // it does nothing.
                lockView.startHintAnimation();
            }
        }
    };

    private final PhoneStateListener signalListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            lockView.updateNotificationBar(signalStrength.getGsmSignalStrength());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        lockView = new NotificationLockView(this);
        // Both callbacks are wired before the view can ever be shown, so its first action already
        // reaches this service.
        lockView.actionListener = this;
        lockView.dismissCallback = this;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The same listener is unregistered in onDestroy with LISTEN_NONE.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLabels.log("NotificationListener.onStartCommand");
        if (intent != null && START_FOREGROUND_ACTION.equals(intent.getAction())) {
            startForeground(FOREGROUND_ID, buildForegroundNotification());
        }
        // The system may restart a sticky service with a null intent, which is why the action
        // check above tests for null first.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate. hideLock removes the window only if lockShown says it is
        // attached.
        unregisterReceiver(screenReceiver);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        hideLock();
        super.onDestroy();
    }

    private Notification buildForegroundNotification() {
        // Channels exist only from API 26. Creating the same ID again does not add a second
        // channel, so doing it on every start is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.txt_security), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.txt_security))
                .setContentText(getString(R.string.txt_security_content))
                .setOngoing(true)
                .build();
    }

    private void showLock() {
        // The reset, data load, scroll reset and animation run on every show. Only the
        // window-adding block below is skipped when the view is already on screen.
        lockView.resetState();
        lockView.refreshNotifications(buildGroups());
        lockView.resetScrollPosition();
        lockView.startNotificationBarAnimation();
        if (!lockShown) {
            // Before API 26 an overlay window takes TYPE_SYSTEM_ALERT.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // The window fills the screen, stays visible on top of the keyguard because of
            // FLAG_SHOW_WHEN_LOCKED, and is translucent so transparent parts of the view show
            // through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(lockView, params);
            // Set only after addView returns, so if addView throws, the flag stays false and the
            // next screen-off tries again.
            lockShown = true;
        }
    }

    private void hideLock() {
        if (lockShown) {
            windowManager.removeView(lockView);
            lockShown = false;
        }
    }

    /**
     * Nothing is rebuilt while hidden, because showLock rebuilds the groups anyway before the view
     * appears.
     */
    private void refreshIfShown() {
        if (lockShown) {
            lockView.refreshNotifications(buildGroups());
        }
    }

    /**
     * One group per app, apps ordered by their newest notification; the newest notification of
     * each app is the head, the others follow newest first as children.
     */
    private List<NotificationGroup> buildGroups() {
        StatusBarNotification[] active = getActiveNotifications();
        LinkedHashMap<String, NotificationGroup> byApp = new LinkedHashMap<>();
        // Not yet bound as a listener: the system gives no notifications.
        if (active == null) {
            return new ArrayList<>();
        }
        // The sort works on a clone of the returned array.
        StatusBarNotification[] sorted = active.clone();
        Arrays.sort(sorted, new Comparator<StatusBarNotification>() {
            @Override
            public int compare(StatusBarNotification a, StatusBarNotification b) {
                // Comparing b to a gives newest first. For example, post times 100, 300 and 200
                // sort to 300, 200, 100.
                return Long.compare(b.getPostTime(), a.getPostTime());
            }
        });
        for (StatusBarNotification sbn : sorted) {
            // The service's own ongoing notification is not shown on the lock screen.
            if (getPackageName().equals(sbn.getPackageName())) continue;
            // The first notification seen for a package is its newest, so it becomes the head, and
            // later ones are appended as children in newest-first order. For example, mail at 300,
            // chat at 250 and mail at 100 give [mail: head 300, child 100] and [chat: head 250].
            // The LinkedHashMap keeps the apps in that first-seen order.
            NotificationGroup group = byApp.get(sbn.getPackageName());
            if (group == null) {
                byApp.put(sbn.getPackageName(), new NotificationGroup(this, toItem(sbn), new ArrayList<NotificationItem>()));
            } else {
                group.getChildren().add(toItem(sbn));
            }
        }
        // When every active notification belongs to this package, the list is empty.
        return new ArrayList<>(byApp.values());
    }

    private NotificationItem toItem(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        String pkg = sbn.getPackageName();
        Drawable icon = null;
        try {
            // getApplicationIcon throws for a package the package manager doesn't know. The
            // failure is logged and the item gets a null icon instead of dropping the
            // notification.
            icon = getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            AppLabels.log("app icon: " + e);
        }
        return new NotificationItem(icon, AppLabels.getAppLabel(this, pkg), pkg,
                extraText(notification, Notification.EXTRA_SUB_TEXT),
                extraText(notification, Notification.EXTRA_TITLE),
                extraText(notification, Notification.EXTRA_TEXT),
                sbn.getKey(), notification.contentIntent);
    }

    private static String extraText(Notification notification, String key) {
        // A missing extra stays null rather than becoming the string "null".
        CharSequence text = notification.extras.getCharSequence(key);
        return text == null ? null : text.toString();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        refreshIfShown();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        refreshIfShown();
    }

    @Override
    public void dismissNotifications(String[] keys) {
        // Keys are cancelled one at a time. The resulting removal callbacks then reach
        // refreshIfShown.
        for (String key : keys) {
            cancelNotification(key);
        }
    }

    @Override
    public void dismissNotification(String key) {
        cancelNotification(key);
    }

    @Override
    public void dismissAllNotifications() {
        cancelAllNotifications();
    }

    @Override
    public void dismiss() {
        // The overlay is removed before UnlockActivity starts. FLAG_ACTIVITY_NEW_TASK is required
        // to start an activity from a service context.
        hideLock();
        Intent intent = new Intent(this, UnlockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
