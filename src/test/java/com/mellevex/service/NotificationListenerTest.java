/*
 * Runs the notification listener against four shadow-posted notifications and checks the lock
 * overlay it adds at screen-off. Tests send system broadcasts or call the listener callbacks, then
 * move the main looper clock so receivers and list updates run. They read the result back three
 * ways: from the overlay windows in the window manager shadow, from the view holders the
 * RecyclerView has laid out, and from the keys still active in the listener. Taps on rows, buttons
 * and swipe menus are checked by which notifications get cancelled, which activities start and
 * whether the overlay window is removed.
 */
package com.mellevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import ads.util.PrefsHelper;
import app.model.NotificationItem;
import app.notification.adapter.NotificationAdapter;

import com.mellevex.notification.R;
import com.mellevex.notification.UnlockActivity;
import com.mellevex.view.NotificationLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * rows() sees only children the RecyclerView has laid out, so the tall 1600dp screen leaves room
 * for every row the tests count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class NotificationListenerTest {
    private Application app;
    private NotificationListener service;
    private ShadowNotificationListenerService shadowService;
    /**
     * Keys returned by the shadow for the four notifications posted in setUp, used to check which
     * ones remain active.
     */
    private String ann, bob, cy, boss;

    /** Three notifications of com.chat (Bob newest) and one of com.mail, posted out of time order. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With this flag on, a screen-off broadcast adds the lock window;
        // lockSwitchedOffAddsNoWindow turns it off to show the opposite case.
        PrefsHelper.putDefaultFlag(app, PrefsHelper.autoStartServiceKey, true);
        service = Robolectric.buildService(NotificationListener.class).create().get();
        shadowService = Shadow.extract(service);
        ann = post("com.chat", 1, 1000, "Ann", "hi");
        // Bob is posted second but has the latest time, 3000, so he heads the com.chat group. Cy
        // (2000) and Ann (1000) follow him, and com.mail's single Boss (1500) forms the second
        // group.
        bob = post("com.chat", 2, 3000, "Bob", "yo");
        cy = post("com.chat", 3, 2000, "Cy", "hey");
        boss = post("com.mail", 4, 1500, "Boss", "report");
    }

    private String post(String pkg, int id, long when, String title, String text) {
        // The request code and the action both come from the id, so each notification gets its own
        // PendingIntent, and a test can tell which one was fired: id 4 gives "open.4".
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent("open." + id), PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(app, "c").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText(text).setWhen(when).setContentIntent(open).build();
        return shadowService.addActiveNotification(pkg, id, n);
    }

    private void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void broadcast(Intent intent) {
        // The broadcast is delivered on the main looper, so the clock is moved 20 ms afterwards to
        // let the receiver run.
        app.sendBroadcast(intent);
        settle(20);
    }

    private List<View> windows() {
        // The views currently added to the window manager; the lock overlay is the only one the
        // tests expect.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private NotificationLockView screenOff() {
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Exactly one window, even on a second screen-off in the same test, so a new lock replaces
        // the old one rather than stacking on it.
        assertEquals(1, windows().size());
        return (NotificationLockView) windows().get(0);
    }

    /** The laid-out rows of the given holder type, in list order. */
    private <T extends RecyclerView.ViewHolder> List<T> rows(NotificationLockView lock, Class<T> type) {
        RecyclerView list = lock.notificationList;
        List<T> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (type.isInstance(holder)) found.add(type.cast(holder));
        }
        return found;
    }

    private Set<String> activeKeys() {
        Set<String> keys = new HashSet<>();
        // Reads back every key still active in the listener, so the tests can see what a tap
        // cancelled.
        for (StatusBarNotification sbn : service.getActiveNotifications()) keys.add(sbn.getKey());
        return keys;
    }

    private void tap(View view) {
        view.performClick();
        settle(20);
    }

    @Test
    public void itemsOfOneKeyWithOtherTextAreNotEqual() {
        NotificationItem hi = new NotificationItem(null, "Ann", "com.chat", null, "Ann", "hi", "k1", null);
        // Same key, same text: the two items are equal. In the next line only the text differs
        // ("hi" against "yo"), and that alone is enough to make them unequal.
        assertEquals(hi, new NotificationItem(null, "Ann", "com.chat", null, "Ann", "hi", "k1", null));
        assertNotEquals(hi, new NotificationItem(null, "Ann", "com.chat", null, "Ann", "yo", "k1", null));
    }

    @Test
    public void screenOffShowsOneRowPerAppInFullOrCompactText() {
        NotificationLockView lock = screenOff();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) lock.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        // header, two groups, footer
        assertEquals(4, lock.notificationList.getAdapter().getItemCount());
        assertEquals(1, rows(lock, NotificationAdapter.HeaderViewHolder.class).size());
        assertEquals(1, rows(lock, NotificationAdapter.FooterViewHolder.class).size());
        List<NotificationAdapter.GroupViewHolder> groups = rows(lock, NotificationAdapter.GroupViewHolder.class);
        assertEquals(2, groups.size());
        NotificationAdapter.GroupViewHolder chat = groups.get(0);
        // com.chat comes first because its newest notification (Bob, 3000) is later than
        // com.mail's (Boss, 1500). The app name shows the package name.
        assertEquals("com.chat", chat.appNameView.getText().toString());
        assertEquals("Bob", chat.titleView.getText().toString());
        assertEquals(View.VISIBLE, chat.titleView.getVisibility());
        assertEquals("yo", chat.contentView.getText().toString());
        // Text of the com.chat group, which holds three notifications.
        assertEquals("3 more notifications", chat.moreNotificationsView.getText().toString());
        assertEquals("report", groups.get(1).contentView.getText().toString());

        // With hide_content on, a new screen-off builds the rows again: titles are hidden and each
        // row shows only a count, "3 Notifications" for chat and the singular "Notification" for
        // mail's one.
        PrefsHelper.putRecorderFlag("hide_content", app, true);
        lock = screenOff();
        groups = rows(lock, NotificationAdapter.GroupViewHolder.class);
        assertEquals(View.GONE, groups.get(0).titleView.getVisibility());
        assertEquals("3 Notifications", groups.get(0).contentView.getText().toString());
        assertEquals("Notification", groups.get(1).contentView.getText().toString());
    }

    @Test
    public void lockSwitchedOffAddsNoWindow() {
        PrefsHelper.putDefaultFlag(app, PrefsHelper.autoStartServiceKey, false);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void postedAndRemovedNotificationsRefreshTheShownList() {
        NotificationLockView lock = screenOff();
        // Dee, at time 4000, is newer than Bob, so after the posted callback she becomes the head
        // of the com.chat group and its shown text.
        String news = post("com.chat", 5, 4000, "Dee", "new");
        service.onNotificationPosted(service.getActiveNotifications(new String[]{news})[0]);
        settle(20);
        assertEquals("new", rows(lock, NotificationAdapter.GroupViewHolder.class).get(0).contentView.getText().toString());
        StatusBarNotification gone = service.getActiveNotifications(new String[]{boss})[0];
        // The shadow is cancelled first so that getActiveNotifications no longer returns Boss when
        // the removed callback rebuilds the list, which then leaves only the chat group.
        service.cancelNotification(boss);
        service.onNotificationRemoved(gone);
        settle(20);
        assertEquals(1, rows(lock, NotificationAdapter.GroupViewHolder.class).size());
    }

    @Test
    public void tapExpandsChildrenNewestFirstAndShowLessCollapses() {
        NotificationLockView lock = screenOff();
        tap(rows(lock, NotificationAdapter.GroupViewHolder.class).get(0).itemView);
        // After expanding, the children are the group's other two notifications in newest-first
        // order: Cy (2000, "hey") and then Ann (1000, "hi"). Bob stays as the group head.
        List<NotificationAdapter.ChildViewHolder> children = rows(lock, NotificationAdapter.ChildViewHolder.class);
        assertEquals(2, children.size());
        assertEquals("hey", children.get(0).contentView.getText().toString());
        assertEquals("hi", children.get(1).contentView.getText().toString());
        // show-less acts once the header strip's animation has ended
        settle(500);
        NotificationAdapter.GroupViewHolder chat = rows(lock, NotificationAdapter.GroupViewHolder.class).get(0);
        assertEquals(View.VISIBLE, chat.headerGroupView.getVisibility());
        tap(chat.showLessHeaderView);
        assertTrue(rows(lock, NotificationAdapter.ChildViewHolder.class).isEmpty());
        // Collapsing brings the adapter back to header, two groups and footer.
        assertEquals(4, lock.notificationList.getAdapter().getItemCount());
    }

    @Test
    public void clearChildGroupAndAllCancelExactlyThoseNotifications() {
        NotificationLockView lock = screenOff();
        tap(rows(lock, NotificationAdapter.GroupViewHolder.class).get(0).itemView);
        settle(500);
        // The first child is Cy, so only her key disappears. Next the group's delete removes the
        // rest of com.chat, and finally the header's clear removes Boss too.
        tap(rows(lock, NotificationAdapter.ChildViewHolder.class).get(0).clearButton);
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, boss)), activeKeys());
        tap(rows(lock, NotificationAdapter.GroupViewHolder.class).get(0).deleteHeaderView);
        assertEquals(new HashSet<>(Arrays.asList(boss)), activeKeys());
        tap(rows(lock, NotificationAdapter.HeaderViewHolder.class).get(0).clearDeleteButton);
        assertTrue(activeKeys().isEmpty());
    }

    @Test
    public void swipeMenuClearAllOfACollapsedGroupCancelsEveryNotificationOfIt() {
        NotificationLockView lock = screenOff();
        NotificationAdapter.GroupViewHolder chat = rows(lock, NotificationAdapter.GroupViewHolder.class).get(0);
        // A collapsed group's swipe-menu button reads "clear all" and cancels all three com.chat
        // notifications at once, leaving only Boss.
        assertEquals(app.getString(R.string.clear_all), chat.clearButton.getText().toString());
        tap(chat.clearButton);
        assertEquals(new HashSet<>(Arrays.asList(boss)), activeKeys());
    }

    @Test
    public void theAppsOwnNotificationGetsNoRow() {
        // Posted under the app's own package, this notification gets no group, so the list still
        // has only com.chat and com.mail.
        post(app.getPackageName(), 9, 5000, "Lock Screen", "security");
        assertEquals(2, rows(screenOff(), NotificationAdapter.GroupViewHolder.class).size());
    }

    @Test
    public void tapWithoutPasscodeOpensReportsAndUnlocks() {
        NotificationLockView lock = screenOff();
        // Group 1 is com.mail. With no passcode the tap starts UnlockActivity and Boss's content
        // intent, cancels Boss and removes the overlay window.
        tap(rows(lock, NotificationAdapter.GroupViewHolder.class).get(1).itemView);
        // the newest start comes back first
        assertEquals(UnlockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("open.4", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, cy)), activeKeys());
        assertTrue(windows().isEmpty());
    }

    private void touch(View view, int action, float x) {
        // Each event sits at y 10 and differs only in x, so the gesture below is a pure horizontal
        // drag.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipeOpensTheWholeRowMenuAndRowTapsWaitWhileOpen() {
        NotificationLockView lock = screenOff();
        NotificationAdapter.GroupViewHolder mail = rows(lock, NotificationAdapter.GroupViewHolder.class).get(1);
        // Drags 150 px to the left, from x 300 to x 150, and lifts there.
        touch(mail.swipeLayout, MotionEvent.ACTION_DOWN, 300);
        touch(mail.swipeLayout, MotionEvent.ACTION_MOVE, 250);
        touch(mail.swipeLayout, MotionEvent.ACTION_MOVE, 150);
        touch(mail.swipeLayout, MotionEvent.ACTION_UP, 150);
        assertTrue(mail.swipeLayout.isMenuOpen());
        // the menu opens fully: three buttons of 72dp
        int button = Math.round(72 * app.getResources().getDisplayMetrics().density);
        assertEquals(button, mail.openButton.getWidth());
        // Fully open means the row is scrolled by the width of all three menu buttons.
        assertEquals(3 * button, mail.swipeLayout.getScrollX());
        // While the menu is open a row tap starts nothing and the overlay stays.
        tap(mail.itemView);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, windows().size());
    }

    @Test
    public void tapWithPasscodeRaisesTheKeypad() {
        PrefsHelper.putRecorderFlag("use_passcode", app, true);
        // A saved code together with use_passcode makes a row tap raise the keypad. Nothing starts
        // and nothing is cancelled until the right code is entered.
        PrefsHelper.putRecorderString("passcode_bar", "1234", app);
        NotificationLockView lock = screenOff();
        tap(rows(lock, NotificationAdapter.GroupViewHolder.class).get(1).itemView);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pass_code_layout_view).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activeKeys().contains(boss));
    }

    @Test
    public void homeRecentsAndDismissActionTakeTheLockAway() {
        // The first two are reason extras of ACTION_CLOSE_SYSTEM_DIALOGS; null stands for the
        // view's own DISMISS_ACTION. Each must remove the overlay and start UnlockActivity.
        String[] reasons = {"homekey", "recentapps", null};
        for (String reason : reasons) {
            screenOff();
            Intent intent = reason == null ? new Intent(NotificationLockView.DISMISS_ACTION)
                    : new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason);
            broadcast(intent);
            assertTrue(windows().isEmpty());
            assertEquals(UnlockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        screenOff();
        // The "globalactions" reason leaves the overlay in place.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        assertEquals(1, windows().size());
    }

    @Test
    public void bootSchedulesTheJobThatStartsTheServiceInTheForegroundWhileTheLockIsOn() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver schedules job id 0, and that job's service is StartJobService.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(StartJobService.class.getName(), job.getService().getClassName());
        PrefsHelper.putDefaultFlag(app, PrefsHelper.autoStartServiceKey, false);
        // With the lock flag off, running the job starts no service; with the flag on, it starts
        // the listener.
        Robolectric.buildService(StartJobService.class).create().get().onStartJob(null);
        assertNull(shadowOf(app).getNextStartedService());
        PrefsHelper.putDefaultFlag(app, PrefsHelper.autoStartServiceKey, true);
        Robolectric.buildService(StartJobService.class).create().get().onStartJob(null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationListener.class.getName(), started.getComponent().getClassName());
        // The listener started with the job's intent must move to the foreground with an ongoing
        // notification on the lock_screen_service channel.
        NotificationListener foreground = Robolectric.buildService(NotificationListener.class, started).create().startCommand(0, 1).get();
        ShadowService shadow = Shadow.extract(foreground);
        Notification ongoing = shadow.getLastForegroundNotification();
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("lock_screen_service", ongoing.getChannelId());
    }
}
