/*
 * Builds the lock view by hand, gives it recording callbacks and adds it to the window manager,
 * the same steps a screen-off takes. Every dismiss or cancel the view asks for is appended to
 * events in order. Async tasks run inline, animation frames run only as idle() moves the clock,
 * and a custom WallpaperManager shadow returns whatever bitmap a test sets. Media sessions get a
 * proxy binder that logs the keys and seeks sent by the music card. Tests then drive keypad
 * digits, touches, long presses and seek bars, and check events, started activities, view state
 * and system services such as vibrator and audio.
 */
package com.mellevex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.util.PrefsHelper;
import app.listener.Callback;
import app.model.NotificationGroup;
import app.model.NotificationItem;
import com.mellevex.customui.MusicPlayerView;
import com.mellevex.customui.PassCodeScreen;
import com.mellevex.notification.R;
import core.common.state.ScreenFlags;

/** The lock view as the service shows it at screen-off: built, reset, filled and added to the window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationLockViewTest.WallpaperShadow.class)
public class NotificationLockViewTest {
    /**
     * Indexed by digit, so type() maps each character c to KEYS[c - '0'].
     */
    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
    /**
     * Filled by the dismiss and action callbacks set in showLock, in call order, for example
     * "cancel k1" followed by "dismiss".
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private NotificationLockView lockView;

    /**
     * The system wallpaper: hands back the one a test sets. (Robolectric 4.18.1's own wallpaper shadow
     * names an API 36 class and fails to load on SDK 35.)
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static, because Robolectric creates the shadow instance itself. setUp clears it so no
         * test sees another test's wallpaper.
         */
        static Bitmap wallpaper;

        @Implementation
        protected Drawable getDrawable() {
            // With no wallpaper set, getDrawable returns null.
            return wallpaper == null ? null : new BitmapDrawable(wallpaper);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs every async task right away on the calling thread, so work the view starts that way
        // is finished before the next line of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The music card's shown flag is static, so a card left shown by an earlier test would
        // otherwise carry over.
        ScreenFlags.musicPlayerShown = false;
        // Frames then run only as the clock moves, so animations can be seen midway.
        ShadowChoreographer.setPaused(true);
        WallpaperShadow.wallpaper = null;
    }

    /** The card's shown flag is static: leave it off for the tests that follow. */
    @After
    public void tearDown() {
        ScreenFlags.musicPlayerShown = false;
    }

    private void showLock(NotificationGroup... groups) {
        lockView = new NotificationLockView(app);
        // The callbacks only record what they were asked to do, so nothing is really cancelled or
        // closed and the tests can check both the request and its order.
        lockView.dismissCallback = () -> events.add("dismiss");
        lockView.actionListener = new Callback() {
            @Override public void dismissNotifications(String[] keys) { events.add("cancel " + Arrays.toString(keys)); }
            @Override public void dismissNotification(String key) { events.add("cancel " + key); }
            @Override public void dismissAllNotifications() { events.add("cancel all"); }
        };
        lockView.resetState();
        lockView.refreshNotifications(Arrays.asList(groups));
        lockView.resetScrollPosition();
        lockView.startNotificationBarAnimation();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(lockView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT));
        // Lets layout, the bar animation and any posted work run before the test starts touching
        // the view.
        idle(100);
    }

    /** Runs the main looper for ms, a few ms at a time, so frame callbacks run in order. */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    private void type(String code) {
        for (char c : code.toCharArray()) {
            lockView.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event time are both the current uptime, so the events fall on the paused clock
        // that idle() moves forward.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private NotificationGroup groupOpening(String action) {
        PendingIntent intent = PendingIntent.getActivity(app, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
        // One group with no children. Its head item has key k1, and its PendingIntent starts an
        // activity with the given action.
        return new NotificationGroup(new NotificationItem(null, "Chat", "com.chat", null, "Ann", "hi", "k1", intent),
                new ArrayList<NotificationItem>());
    }

    /** A playing session whose system end records the keys and seeks the card sends it. */
    private MediaController addPlayingSession(List<String> sent) throws Exception {
        // A real controller for a new session, whose binder is swapped below so that calls meant
        // for the player are recorded instead.
        MediaController player = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        Class<?> binder = Class.forName("android.media.session.ISessionController");
        // Every ISessionController call goes to this proxy. If its last argument is a KeyEvent,
        // the key code is logged; if the method is seekTo, its argument is logged. Methods
        // returning boolean get true and all others get null.
        ReflectionHelpers.setField(player, "mSessionBinder", Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[]{binder},
                (proxy, method, args) -> {
                    Object last = args == null ? null : args[args.length - 1];
                    if (last instanceof KeyEvent) sent.add("key " + ((KeyEvent) last).getKeyCode());
                    if (method.getName().equals("seekTo")) sent.add("seek " + last);
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        shadowOf(player).setPackageName("com.player");
        // Playing at 95000 ms at speed 1. With a duration of 215000 ms this leaves 120000 ms
        // remaining, which the music card test checks.
        shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 95000, 1f).build());
        shadowOf(player).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").putLong(MediaMetadata.METADATA_KEY_DURATION, 215000).build());
        // Registering the controller with the session manager is what lets the lock view find it
        // as the active session.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
        return player;
    }

    private static void tapEnd(SeekBar bar) {
        // Touching at the full width of the bar puts the thumb at the bar's maximum.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth(), bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f);
    }

    private int iconOf(int id, int side) {
        // getCompoundDrawables returns left, top, right, bottom: side 0 is the carrier's left icon
        // and side 2 the battery's right icon.
        return shadowOf(((TextView) lockView.findViewById(id)).getCompoundDrawables()[side]).getCreatedFromResId();
    }

    @Test
    public void passcodeOpensOnRightCodeShakesAndClearsOnWrongAndCancelFadesOut() throws Exception {
        PrefsHelper.putRecorderFlag("use_passcode", app, true);
        PrefsHelper.putRecorderString("passcode_bar", "1234", app);
        showLock(groupOpening("open.chat"));
        // Child 0 is the list header, so child 1 is the single group's row.
        lockView.notificationList.getChildAt(1).findViewById(R.id.item_notifi).performClick();
        PassCodeScreen keypad = lockView.findViewById(R.id.pass_code_layout_view);
        assertEquals(View.VISIBLE, keypad.getVisibility());

        type("1111");
        idle(40);
        // A wrong four-digit code starts the shake: 40 ms in, the lock icon has already moved to
        // the right.
        assertTrue(keypad.lockIcon.getTranslationX() > 0f);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // Polls every 10 ms, up to 200 times (about two seconds), until the vibrator records a
        // pattern, so the check does not depend on exactly when the vibration is issued.
        for (int i = 0; i < 200 && shadowOf(vibrator).getPattern() == null; i++) Thread.sleep(10);
        assertTrue(Arrays.equals(new long[]{0, 28, 38, 28}, shadowOf(vibrator).getPattern()));
        idle(200);
        // By 200 ms later the wrong entry has been wiped, and no cancel or dismiss has been
        // requested.
        assertEquals("", keypad.enteredCode);
        assertEquals(0, events.size());

        type("1234");
        idle(300);
        assertEquals("open.chat", shadowOf(app).getNextStartedActivity().getAction());
        // The right code opens the notification's intent, then cancels k1 and dismisses, in that
        // order.
        assertEquals(Arrays.asList("cancel k1", "dismiss"), events);

        keypad.findViewById(R.id.delete_cancel).performClick();
        idle(600);
        // Cancel fades the keypad out, and it is gone within 600 ms.
        assertEquals(View.GONE, keypad.getVisibility());
    }

    @Test
    public void swipePastThresholdDismissesAndScreenOnStartsHint() {
        showLock();
        lockView.startHintAnimation();
        idle(1800);
        // The hint does not start within the first 1800 ms after startHintAnimation, and one
        // animation is running by 1900 ms.
        assertEquals(0, shadowOf(lockView.swipeButton).getAnimations().size());
        idle(100);
        assertEquals(1, shadowOf(lockView.swipeButton).getAnimations().size());

        touch(lockView.swipeButton, MotionEvent.ACTION_DOWN, 10, 400);
        touch(lockView.swipeButton, MotionEvent.ACTION_MOVE, 10, 300);
        // A 100 px upward drag moves the button up but is short of the threshold, so there is no
        // dismiss yet.
        assertTrue(lockView.swipeButton.getTranslationY() < 0f);
        assertEquals(0, events.size());
        // Dragging to y 0, 400 px up from the touch-down point, passes the threshold and dismisses
        // once.
        touch(lockView.swipeButton, MotionEvent.ACTION_MOVE, 10, 0);
        assertEquals(Arrays.asList("dismiss"), events);
    }

    @Test
    public void cameraLongPressStartsSavedCameraOrImageCaptureThenDismisses() {
        ComponentName camera = new ComponentName("com.cam", "com.cam.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, launcher);
        showLock();

        lockView.findViewById(R.id.camera_btn).performLongClick();
        // With no camera_package saved, the long press falls back to the IMAGE_CAPTURE action.
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(app).getNextStartedActivity().getAction());
        PrefsHelper.putRecorderString("camera_package", "com.cam", app);
        lockView.findViewById(R.id.camera_btn).performLongClick();
        // Once com.cam is saved, the long press starts that package's launcher activity, which was
        // registered above. Each long press also dismisses, so events ends up with two.
        assertEquals(camera, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(Arrays.asList("dismiss", "dismiss"), events);
    }

    @Test
    public void statusBarShowsBatteryAndSignal() {
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        showLock();
        assertEquals("57%", ((TextView) lockView.findViewById(R.id.battery)).getText().toString());
        // Capacity 57 shows "57%" with the 60 battery icon.
        assertEquals(R.drawable.ic_battery_charging_60, iconOf(R.id.battery, 2));
        lockView.updateNotificationBar(9);
        // Signal level 9 falls in the 8 to 11 band, which uses ic_signal_3.
        assertEquals(R.drawable.ic_signal_3, iconOf(R.id.carrier, 0));
    }

    @Test
    public void musicCardShowsActiveSessionAndItsButtonsAndBarsActOnIt() throws Exception {
        List<String> sent = new ArrayList<>();
        addPlayingSession(sent);
        showLock();
        MusicPlayerView card = lockView.findViewById(R.id.music_player_view);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Song", card.titleView.getText().toString());
        assertEquals("Band", card.artistView.getText().toString());
        assertEquals("com.player", card.appLabel.getText().toString());
        // The bar counts whole seconds: 215000 ms of duration gives a max of 215.
        assertEquals(215, card.timeSeekBar.getMax());
        assertEquals(95000, card.timeView.currentTime, 1000);
        assertEquals(120000, card.timeView.remainingTime, 1000);

        card.findViewById(R.id.music_play_pause).performClick();
        card.findViewById(R.id.music_next).performClick();
        card.findViewById(R.id.music_previous).performClick();
        tapEnd(card.timeSeekBar);
        // Each button press shows up as two key events with the same code. Tapping the end of the
        // time bar seeks to 215 × 1000 = 215000 ms, the track's end.
        assertEquals(Arrays.asList("key 79", "key 79", "key 87", "key 87", "key 88", "key 88", "seek 215000"), sent);
        tapEnd(card.volumeSeekBar);
        idle(10);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Tapping the end of the volume bar sets the music stream to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicButtonsFindTheSessionAgainAfterItIsDestroyedOrPausedThreeMinutes() throws Exception {
        List<String> sent = new ArrayList<>();
        MediaController player = addPlayingSession(sent);
        showLock();
        MusicPlayerView card = lockView.findViewById(R.id.music_player_view);
        // The destroy callback fires while the controller is still registered with the session
        // manager. The next button still reaches it, so the card finds the session again.
        shadowOf(player).executeOnSessionDestroyed();
        idle(10);
        card.findViewById(R.id.music_next).performClick();
        assertEquals(Arrays.asList("key 87", "key 87"), sent);

        PlaybackState paused = new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 1000, 1f).build();
        shadowOf(player).setPlaybackState(paused);
        shadowOf(player).executeOnPlaybackStateChanged(paused);
        idle(10);
        // Three minutes paused. Play/pause is then pressed, and once the state turns back to
        // playing the button shows ic_playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        card.findViewById(R.id.music_play_pause).performClick();
        shadowOf(player).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 1000, 1f).build());
        idle(10);
        assertEquals(R.drawable.ic_playing, shadowOf(card.playPauseButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backgroundIsWallpaperOnChoiceTwoElseDefaultAndKeypadGetsBlurredCopy() {
        WallpaperShadow.wallpaper = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        WallpaperShadow.wallpaper.eraseColor(Color.RED);
        // Background choice 2 uses the system wallpaper, which this test sets to a plain red 200 ×
        // 400 bitmap.
        PrefsHelper.putRecorderInt("_background", 2, app);
        showLock();
        assertSame(WallpaperShadow.wallpaper, ((BitmapDrawable) lockView.getBackground()).getBitmap());
        Bitmap blurred = ((BitmapDrawable) lockView.passCodeBackground.getBackground()).getBitmap();
        // The keypad gets a blurred copy at one fiftieth of each side: 200 / 50 = 4 wide and 400 /
        // 50 = 8 high. Its middle pixel (2, 4) is still red.
        assertEquals(4, blurred.getWidth());
        assertEquals(8, blurred.getHeight());
        assertEquals(Color.RED, blurred.getPixel(2, 4));

        PrefsHelper.putRecorderInt("_background", 3, app);
        // With choice 3, a reset swaps the background for the bundled default image and gives the
        // keypad a 1-pixel-wide bitmap.
        lockView.resetState();
        idle(100);
        Bitmap fallback = BitmapFactory.decodeResource(app.getResources(), R.drawable.default_background);
        assertTrue(fallback.sameAs(((BitmapDrawable) lockView.getBackground()).getBitmap()));
        assertEquals(1, ((BitmapDrawable) lockView.passCodeBackground.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void signalLevelsMapToIconBands() {
        showLock();
        // Checks the band edges: 0 to 2 and 12 and up give ic_signal_4, 3 to 4 give ic_signal_1, 5
        // to 7 give ic_signal_2 and 8 to 11 give ic_signal_3.
        int[][] levelToIcon = {{0, R.drawable.ic_signal_4}, {2, R.drawable.ic_signal_4}, {3, R.drawable.ic_signal_1},
                {4, R.drawable.ic_signal_1}, {5, R.drawable.ic_signal_2}, {7, R.drawable.ic_signal_2}, {8, R.drawable.ic_signal_3},
                {11, R.drawable.ic_signal_3}, {12, R.drawable.ic_signal_4}, {99, R.drawable.ic_signal_4}};
        for (int[] pair : levelToIcon) {
            lockView.updateNotificationBar(pair[0]);
            assertEquals("level " + pair[0], pair[1], iconOf(R.id.carrier, 0));
        }
    }

    @Test
    public void batteryLevelsMapToIconBandsOfTen() {
        showLock();
        // Band edges: 5 is the last level with the 0 icon, 6 and 10 both give the 10 icon, 11
        // already gives the 20 icon, and 91 through 100 give the 100 icon.
        int[][] levelToIcon = {{0, R.drawable.ic_battery_charging_0}, {5, R.drawable.ic_battery_charging_0},
                {6, R.drawable.ic_battery_charging_10}, {10, R.drawable.ic_battery_charging_10},
                {11, R.drawable.ic_battery_charging_20}, {91, R.drawable.ic_battery_charging_100}, {100, R.drawable.ic_battery_charging_100}};
        for (int[] pair : levelToIcon) {
            shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, pair[0]);
            // Run again after each capacity change, so the battery text and icon are read afresh.
            lockView.startNotificationBarAnimation();
            assertEquals(pair[0] + "%", ((TextView) lockView.findViewById(R.id.battery)).getText().toString());
            assertEquals("level " + pair[0], pair[1], iconOf(R.id.battery, 2));
        }
    }

    @Test
    public void passcodeLengthFollowsSavedCodeAndDeleteRemovesLastDigit() {
        PrefsHelper.putRecorderFlag("use_passcode", app, true);
        PrefsHelper.putRecorderString("passcode_bar", "42", app);
        showLock();
        // With a passcode set, dismissLock raises the keypad instead of dismissing.
        lockView.dismissLock();
        PassCodeScreen keypad = lockView.findViewById(R.id.pass_code_layout_view);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        // The saved code "42" has two digits, so the keypad shows two dots.
        assertEquals(2, keypad.passCodeView.passCodeSize);
        TextView deleteCancel = keypad.findViewById(R.id.delete_cancel);

        type("4");
        assertEquals("Delete", deleteCancel.getText().toString());
        // While digits are entered the button reads Delete and removes the last digit. With
        // nothing entered it reads Cancel. Deleting here empties the entry but keeps the keypad
        // open, as the 600 ms check below shows.
        deleteCancel.performClick();
        assertEquals("", keypad.enteredCode);
        assertEquals(0, keypad.passCodeView.fillCount);
        assertEquals("Cancel", deleteCancel.getText().toString());
        idle(600);
        assertEquals(View.VISIBLE, keypad.getVisibility());

        type("42");
        idle(300);
        assertEquals(Arrays.asList("dismiss"), events);
    }

    @Test
    public void volumeBarWithoutWriteSettingsShowsGuideAndLeavesVolume() throws Exception {
        // Write-settings access is denied to this app.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        addPlayingSession(new ArrayList<>());
        showLock();
        AudioManager audio = app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // With write-settings access denied, tapping the volume bar opens a guide dialog and
        // leaves the music volume where it was.
        tapEnd(((MusicPlayerView) lockView.findViewById(R.id.music_player_view)).volumeSeekBar);
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
