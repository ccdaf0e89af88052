/*
 * Robolectric tests of the splash and the Main settings screen. Preferences are written through
 * the application, a screen is started, rows are clicked, and the test checks switches, texts,
 * dialogs, and the activities and services that were started. Background AsyncTasks go to one
 * paused executor and run only when runTasks is called. startMain stores the controller that
 * chooseLanguage and recreate use, so a test must call it before either. Dialogs are read back
 * through ShadowDialog.getLatestDialog, so each check looks at the dialog opened by the click just
 * before it.
 */
package com.mellevex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import ads.util.PrefsHelper;
import app.dialog.BackgroundDialog;
import app.dialog.DeactivateDialog;
import app.dialog.LanguageDialog;
import app.dialog.NotificationGuideDialog;

import com.mellevex.customui.PassCodeScreen;
import com.mellevex.service.NotificationListener;
import com.mellevex.view.NotificationLockView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Preferences, secure settings and permissions are all set on this application, so Main reads
     * what the test wrote before the screen starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Queued tasks stay here until runTasks drains them, so a test can check the screen both
     * before and after a background load.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Set by startMain; after a recreation, get() returns the new activity, which is how the
     * language test reaches the rebuilt screen.
     */
    private ActivityController<Main> controller;

    @Before
    public void setUp() {
        // AsyncTasks (icon loader, splash wait) run only when a test runs them.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and
     * listeners are ready when this returns.
     */
    private Main startMain() {
        controller = Robolectric.buildActivity(Main.class).setup();
        return controller.get();
    }

    /**
     * The background work runs first, and the main-looper idle that follows delivers the results
     * it posted, so views show loaded values only after both steps.
     */
    private void runTasks() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The idle afterwards runs whatever the click posted, such as showing a dialog, before the
     * caller asserts.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(Activity activity, int id) {
        return ((SwitchCompat) activity.findViewById(id)).isChecked();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes the listener component as "package/class" into the secure setting that lists enabled
     * notification listeners, so a check of that setting finds the app's listener enabled.
     */
    private void grantNotificationAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
    }

    @Test
    public void splashEndsInMainShowingStoredValues() {
        // One value for each control Main shows: lock, passcode on, passcode text, vibrate off,
        // hide content on, and language.
        PrefsHelper.putDefaultFlag(app, PrefsHelper.autoStartServiceKey, true);
        PrefsHelper.putRecorderFlag("use_passcode", app, true);
        PrefsHelper.putRecorderString("passcode_bar", "1234", app);
        PrefsHelper.putRecorderFlag("vibrate_check", app, false);
        PrefsHelper.putRecorderFlag("hide_content", app, true);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("language", "en").commit();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        // Polls at most 50 rounds of 100 ms of looper time, about 5 s, stopping early once the
        // splash has started something; peek leaves the intent queued for the next line.
        for (int i = 0; i < 50 && shadowSplash.peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent next = shadowSplash.getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        // Main is built from the splash's own intent, so it starts the way the splash started it.
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        assertTrue(checked(main, R.id.switch_lock));
        assertTrue(checked(main, R.id.switch_passcode));
        assertEquals("1234", text(main, R.id.passcode_text));
        assertFalse(checked(main, R.id.switch_vibrate));
        assertTrue(checked(main, R.id.switch_hide_content));
        assertEquals("English", text(main, R.id.language_value));
    }

    @Test
    public void lockOnThroughGuideStartsServiceAndLockOffStopsIt() {
        // Overlay permission is granted here, so notification access is the only thing missing and
        // the guide dialog is the first stop.
        ShadowSettings.setCanDrawOverlays(true);
        Main main = startMain();
        click(main, R.id.row_lock);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof NotificationGuideDialog && guide.isShowing());
        // Opening the guide must not start the service yet.
        assertNull(shadowOf(app).getNextStartedService());

        guide.findViewById(R.id.btnOk).performClick();
        // OK on the guide opens the listener settings for a result, with the guide's request code.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        assertEquals(NotificationGuideDialog.requestCode, settings.requestCode);

        grantNotificationAccess();
        // Access is granted before the result arrives, so on its return Main sees access and goes
        // on to start the service and store the flag.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationListener.class.getName(), started.getComponent().getClassName());
        assertEquals("com.truiton.foregroundservice.action.startforeground", started.getAction());
        assertTrue(PrefsHelper.getDefaultFlag(app, PrefsHelper.autoStartServiceKey));
        assertTrue(checked(main, R.id.switch_lock));

        // A tap while the lock is on opens the deactivate dialog instead of the guide; confirming
        // it stops the service and clears the flag.
        click(main, R.id.row_lock);
        Dialog deactivate = ShadowDialog.getLatestDialog();
        assertTrue(deactivate instanceof DeactivateDialog);
        deactivate.findViewById(R.id.btOK).performClick();
        assertEquals(NotificationListener.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(PrefsHelper.getDefaultFlag(app, PrefsHelper.autoStartServiceKey));
        assertFalse(checked(main, R.id.switch_lock));
    }

    @Test
    public void guideDialogIsReadablyWide() {
        Main main = startMain();
        click(main, R.id.row_lock);
        View guide = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // 260 dp in pixels, for example 520 px at a density of 2.0.
        assertTrue(guide.getWidth() >= 260 * app.getResources().getDisplayMetrics().density);
    }

    @Test
    public void passcodeSetInMainReachesTheLockScreenKeypad() {
        Main main = startMain();
        ((EditText) main.findViewById(R.id.passcode_text)).setText("2580");
        // The text is typed before the row is tapped; the lock view built next picks up both the
        // passcode switch and the stored code.
        click(main, R.id.row_passcode);

        // resetState and then dismissLock are the calls the test uses to bring up the keypad
        // inside the lock view.
        NotificationLockView lockView = new NotificationLockView(main);
        lockView.resetState();
        lockView.dismissLock();
        PassCodeScreen keypad = (PassCodeScreen) lockView.findViewById(R.id.pass_code_layout_view);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        assertEquals("2580", keypad.savedPassCode);
    }

    @Test
    public void backgroundChoiceSavedAndWallpaperNeedsStoragePermission() {
        Main main = startMain();
        click(main, R.id.row_background);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BackgroundDialog);

        // Without storage permission, tapping radio_2 stores nothing (-1 is the unset default),
        // leaves radio_3 checked and requests READ_EXTERNAL_STORAGE.
        dialog.findViewById(R.id.radio_2).performClick();
        assertEquals(R.id.radio_3, ((android.widget.RadioGroup) dialog.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals(-1, PrefsHelper.getRecorderInt("_background", -1, app));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Once permission is granted the same tap stores 2, and radio_3 stores 3.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.radio_2).performClick();
        assertEquals(2, PrefsHelper.getRecorderInt("_background", -1, app));
        dialog.findViewById(R.id.radio_3).performClick();
        assertEquals(3, PrefsHelper.getRecorderInt("_background", -1, app));
    }

    /**
     * Needs controller from startMain. The position is also used as the item's view id, so the
     * dialog's items must carry ids 0, 1 and 2.
     */
    private void chooseLanguage(int position) {
        click(controller.get(), R.id.row_language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LanguageDialog && dialog.isShowing());
        dialog.findViewById(position).performClick();
        // The idle lets the recreation that the choice starts finish before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void languageSwitchShowsTranslationAndAutoReturnsToSystem() {
        Main first = startMain();
        assertEquals("Privacy policy", text(first, R.id.row_policy));

        // Positions: 0 auto, 1 English, 2 Vietnamese.
        chooseLanguage(2);
        assertEquals("vi", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("language", null));
        // The language change recreates Main, so the controller now holds a new instance and first
        // is stale.
        Main translated = controller.get();
        assertTrue(translated != first);
        assertEquals("Chính sách quyền riêng tư", text(translated, R.id.row_policy));
        assertEquals("Tiếng Việt", text(translated, R.id.language_value));

        // Auto (position 0) brings back the system-language strings and shows the auto label.
        chooseLanguage(0);
        assertEquals("Privacy policy", text(controller.get(), R.id.row_policy));
        assertEquals(app.getString(R.string.txt_lang_auto), text(controller.get(), R.id.language_value));
    }

    @Test
    public void cameraUnsetShowsAddAndPickedAppShowsItsIcon() {
        // A fake camera app that answers the image-capture intent, installed with a green icon.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        camera.nonLocalizedLabel = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.camera";
        shadowOf(app.getPackageManager()).installPackage(info);
        Drawable icon = new ColorDrawable(0xFF00FF00);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.camera", icon);

        Main main = startMain();
        // The icon loader runs here; with no stored package the icon stays the add drawable.
        runTasks();
        ImageView cameraIcon = (ImageView) main.findViewById(R.id.camera_icon);
        assertEquals(R.drawable.action_add, shadowOf(cameraIcon.getDrawable()).getCreatedFromResId());

        click(main, R.id.row_camera);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first item stores its package, and runTasks loads the icon; assertSame
        // checks that the view shows that exact drawable.
        picker.getListView().performItemClick(null, 0, 0);
        runTasks();
        assertEquals("com.example.camera", PrefsHelper.getRecorderString("camera_package", app));
        assertSame(icon, cameraIcon.getDrawable());
    }

    @Test
    public void entryRowsStartTheirScreens() {
        Main main = startMain();
        // The two arrays are matched by index, so the i-th row must start the i-th screen.
        int[] rows = {R.id.row_recorder_settings, R.id.row_record_screen, R.id.row_screenshot, R.id.row_media_control, R.id.row_policy};
        Class<?>[] screens = {ScreenRecorderSettingActivity.class, TransparentScreenRecordActivity.class,
                TransparentActivity.class, RequestControlMediaActivity.class, PolicyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void passcodeKeepsOnlyDigitsAndAnEmptyFieldIsNoMistake() {
        startMain();
        // After a recreation, the restored empty passcode field must show no error.
        Main main = controller.recreate().get();
        EditText passcode = (EditText) main.findViewById(R.id.passcode_text);
        assertNull(passcode.getError());
        passcode.setText("1357");
        // A text with a letter is rejected: the stored code stays "1357" and the field shows an
        // error.
        passcode.setText("13a7");
        assertEquals("1357", PrefsHelper.getRecorderString("passcode_bar", app));
        assertNotNull(passcode.getError());
    }

    @Test
    public void lockOnStopsAtEachMissingPermission() {
        Main main = startMain();
        // Back from the guide still without access: nothing starts and no guide reopens.
        click(main, R.id.row_lock);
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.btnOk).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // Cancelling the settings screen while access is still missing leaves the same guide as
        // the latest dialog and starts no service.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertSame(guide, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedService());

        // With access but no overlay permission, the overlay screen opens instead.
        grantNotificationAccess();
        // With access granted, the tap skips the guide and opens the overlay-permission screen for
        // this package.
        click(main, R.id.row_lock);
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.intent.getDataString());
        // A cancelled result without overlay permission leaves the lock off and the flag false.
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(PrefsHelper.getDefaultFlag(app, PrefsHelper.autoStartServiceKey));
        assertFalse(checked(main, R.id.switch_lock));

        ShadowSettings.setCanDrawOverlays(true);
        // The same intent is answered again, now with the permission granted, and the service
        // starts.
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertNotNull(shadowOf(app).getNextStartedService());
        assertTrue(PrefsHelper.getDefaultFlag(app, PrefsHelper.autoStartServiceKey));
    }

    @Test
    public void vibrateReadsOnWhenUnsetAndRowsToggleRecorderFlags() {
        Main main = startMain();
        // When unset, vibrate reads as on and hide content as off; each row tap flips its flag and
        // its switch.
        assertTrue(checked(main, R.id.switch_vibrate));
        assertFalse(checked(main, R.id.switch_hide_content));
        click(main, R.id.row_vibrate);
        click(main, R.id.row_hide_content);
        assertFalse(PrefsHelper.getRecorderFlagOrTrue(app, "vibrate_check"));
        assertTrue(PrefsHelper.getRecorderFlag(app, "hide_content"));
        assertFalse(checked(main, R.id.switch_vibrate));
        assertTrue(checked(main, R.id.switch_hide_content));
    }
}
