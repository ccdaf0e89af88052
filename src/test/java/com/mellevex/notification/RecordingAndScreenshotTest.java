/*
 * Robolectric tests of the recorder settings screen, the permission requests, screen recording
 * through ScreenRecorderService, and the one-frame screenshot. The two shadows registered in
 * @Config let an ImageReader produce a readable frame. consent() builds the result the system's
 * capture-consent screen would return, with a proxy that logs each projection call into
 * projectionCalls. Helpers answer pending results, idle the main looper, and wait on conditions.
 * The recorder's settings are read from its MediaRecorder shadow, found through a private field.
 */
package com.mellevex.notification;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ads.util.AdManager;
import ads.util.PrefsHelper;

import com.google.android.gms.ads.InterstitialAd;
import com.mellevex.service.ScreenRecorderService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingAndScreenshotTest.FramedReader.class, RecordingAndScreenshotTest.FramedImage.class})
public class RecordingAndScreenshotTest {

    // These action strings must equal those the activities send and the service handles, because
    // the tests compare them with getAction().
    private static final String START = "com.serenegiant.service.ScreenRecorderService.ACTION_START";
    private static final String STOP = "com.serenegiant.service.ScreenRecorderService.ACTION_STOP";

    private final Application app = RuntimeEnvironment.getApplication();
    // Filled by the proxy from consent() for each test instance; tests check it contains "stop" to
    // show the projection was ended.
    private final List<String> projectionCalls = new ArrayList<>();

    /** The legacy ImageReader shadow gives a frame when its surface is drawn on: keep the reader. */
    @Implements(ImageReader.class)
    public static class FramedReader extends ShadowImageReader {
        /**
         * Static, so it keeps the most recent reader whose surface was asked for; the screenshot
         * test reads it after capture has begun.
         */
        static ImageReader last;
        @RealObject private ImageReader reader;

        @Override
        @Implementation
        protected Surface nativeGetSurface() {
            // Stored before super runs, so last is already set when the surface is handed out.
            last = reader;
            return super.nativeGetSurface();
        }
    }

    /** Its images have no pixels: give them white RGBA rows padded by 8 pixels, as devices do. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class FramedImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // For a width of 320 this is (320 + 8) * 4 = 1312 bytes per row, the last 32 of them
            // padding; a reader must step by rowStride, not width * 4.
            final int rowStride = (getWidth() + 8) * 4;
            final ByteBuffer pixels = ByteBuffer.allocate(rowStride * getHeight());
            // Every byte is 0xFF, so each pixel is opaque white in every channel, which the
            // screenshot test checks.
            Arrays.fill(pixels.array(), (byte) 0xFF);
            return new Image.Plane[]{new Image.Plane() {
                public int getRowStride() { return rowStride; }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return pixels; }
            }};
        }
    }

    /** The consent result as the system gives it: a projection binder, here logging its calls. */
    private Intent consent() {
        // asBinder returns this token, and every other projection method returns the default for
        // its return type, such as null, 0 or false.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    return method.getName().equals("asBinder") ? token
                            : ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
                });
        // With the interface attached, looking up the token's interface in this process returns
        // the proxy directly, so calls reach it without a transaction.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // Stored under the key the platform's MediaProjectionManager reads when it turns a consent
        // result into a projection.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    private void grantBoth() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // At most 250 rounds of 20 ms of real sleep plus a main-looper idle, about 5 s; the final
    // assert fails the test if the condition still does not hold.
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // One display normally; a capture adds a virtual display, so 2 means a capture is running and
    // 1 means it was released.
    private int displays() {
        return ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays().length;
    }

    // Each settings row holds its current value in a txtValue child.
    private static String value(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.txtValue)).getText().toString();
    }

    /** Answers the consent request the activity made; returns its request code. */
    private static int answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(ask.intent, resultCode, data);
        return ask.requestCode;
    }

    private static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    // Reads the service's private field named "recorder" by reflection, so renaming that field
    // breaks these tests.
    private static ShadowMediaRecorder recorderOf(ServiceController<ScreenRecorderService> service) {
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "recorder"));
    }

    @Test
    public void settingsRowsShowValuesAndDialogsSaveTheChoice() {
        // With both permissions already granted, the screen requests nothing on launch.
        grantBoth();
        ScreenRecorderSettingActivity activity = launch(ScreenRecorderSettingActivity.class);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Screen Recorder").getAbsolutePath(),
                value(activity, R.id.save_path));
        // row, shown default, its position, position tapped, shown after, key, stored after
        Object[][] rows = {
                {R.id.resolution, "1080P", 5, 4, "720P", PrefsHelper.resolutionKey, 720},
                {R.id.bit_rate, "8 Mbps", 4, 1, "3 Mbps", PrefsHelper.bitRateKey, 3},
                {R.id.frame_rate, "25 FPS", 2, 3, "30 FPS", PrefsHelper.frameRateKey, 30}};
        for (Object[] row : rows) {
            assertEquals(row[1], value(activity, (int) row[0]));
            activity.findViewById((int) row[0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The idle lets the list lay out its rows, so getChildAt finds them.
            idle();
            ListView list = dialog.findViewById(R.id.listView);
            assertTrue(((RadioButton) list.getChildAt((int) row[2]).findViewById(R.id.radio_btn)).isChecked());
            list.getChildAt((int) row[3]).findViewById(R.id.radio_btn).performClick();
            // Closing with btnCancel still leaves the tapped value shown and stored, so the tap
            // itself applies the choice.
            dialog.findViewById(R.id.btnCancel).performClick();
            idle();
            assertEquals(row[4], value(activity, (int) row[0]));
            assertEquals(row[6], PrefsHelper.getRecorderInt((String) row[5], 0, app));
        }

        // Back shows the shared interstitial, once the first back has had it loaded.
        ReflectionHelpers.setStaticField(AdManager.class, "inst", null);
        ReflectionHelpers.setStaticField(AdManager.class, "popupCounter", 0);
        activity.onBackPressed();
        idle();
        // The interstitial is read through AdManager's private fields by reflection.
        InterstitialAd ad = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AdManager.class, "inst"), "interstitialAd");
        assertTrue(ad.isLoaded());
        // The second screen's back press shows the loaded ad, which then reports not loaded, and
        // the screen finishes.
        ScreenRecorderSettingActivity again = launch(ScreenRecorderSettingActivity.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertFalse(ad.isLoaded());
    }

    @Test
    public void permissionsAreRequestedOnceThenTheDialogOpensSettings() {
        // Without grants, the first launch requests both permissions together.
        ShadowActivity.PermissionsRequest request = shadowOf(launch(ScreenRecorderSettingActivity.class)).getLastRequestedPermission();
        assertArrayEquals(new String[]{RECORD_AUDIO, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(123, request.requestCode);

        // Denied without a rationale: the next launch asks nothing and offers the settings screen.
        ScreenRecorderSettingActivity again = launch(ScreenRecorderSettingActivity.class);
        assertNull(shadowOf(again).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.grant_write_storage_and_record_audio),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The expected settings intent, registered with a resolver so that starting it succeeds;
        // filterEquals compares action, data and categories but not extras.
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .addCategory(Intent.CATEGORY_DEFAULT).setData(Uri.parse("package:" + app.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, info);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(settings.filterEquals(shadowOf(again).getNextStartedActivity()));
        assertTrue(again.isFinishing());
    }

    @Test
    public void recordCountsDownThenRecordsUntilTheNotificationStopsIt() throws Exception {
        grantBoth();
        // Stored choices of 720, 12 and 30, checked below against the recorder.
        PrefsHelper.putRecorderInt(PrefsHelper.resolutionKey, 720, app);
        PrefsHelper.putRecorderInt(PrefsHelper.bitRateKey, 12, app);
        PrefsHelper.putRecorderInt(PrefsHelper.frameRateKey, 30, app);
        TransparentScreenRecordActivity activity = launch(TransparentScreenRecordActivity.class);
        assertEquals(10054, answer(activity, Activity.RESULT_OK, consent()));
        TextView counter = activity.findViewById(R.id.txtCounter);
        assertEquals("3", counter.getText().toString());
        // The counter counts down from 3 through 2 and 1, then the activity finishes and hides it.
        until(() -> "2".contentEquals(counter.getText()));
        until(() -> "1".contentEquals(counter.getText()));
        until(activity::isFinishing);
        assertEquals(View.GONE, counter.getVisibility());

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(START, start.getAction());
        // The service is started with exactly the intent the activity sent.
        ServiceController<ScreenRecorderService> service =
                Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 1);
        ShadowMediaRecorder recorder = recorderOf(service);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // 720 is the short side of the 320x470 screen: 720 x 1057.5, rounded down to even.
        assertEquals(720, recorder.getVideoWidth());
        assertEquals(1056, recorder.getVideoHeight());
        // The stored 12 is multiplied by 1,000,000 to give the bit rate.
        assertEquals(12_000_000, recorder.getVideoEncodingBitRate());
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(2, displays());
        File[] videos = new File(Environment.getExternalStorageDirectory(), "Screen Recorder").listFiles();
        // Recording creates exactly one .mp4 file in the save folder when it starts.
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.get().getForegroundServiceType());

        // The notification's stop opens the launcher, which stops the service.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The stop action's PendingIntent holds an intent that relaunches the record activity.
        Intent stopLaunch = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        TransparentScreenRecordActivity again =
                Robolectric.buildActivity(TransparentScreenRecordActivity.class, stopLaunch).setup().get();
        assertTrue(again.isFinishing());
        // The stop launch finishes without asking for consent again and sends STOP to the service.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(STOP, stop.getAction());
        // A new startId of 2, so the STOP command arrives as a second, separate command.
        service.withIntent(stop).startCommand(0, 2);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(1, displays());
        assertTrue(projectionCalls.contains("stop"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Stopping releases the recorder, the virtual display and the projection, and keeps the
        // video file.
        assertTrue(videos[0].exists());
    }

    @Test
    public void screenshotSavesOneFrameAsPngAndReleasesAll() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        TransparentActivity activity = launch(TransparentActivity.class);
        answer(activity, Activity.RESULT_OK, consent());
        // Moves the main-looper clock 200 ms forward so the delayed start of the capture runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, displays());
        Surface surface = FramedReader.last.getSurface();
        // A single lock and post on the reader's surface makes the shadow deliver one frame.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        idle();

        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Screenshots").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png"));
        BufferedImage png = ImageIO.read(shots[0]);
        // The PNG is 320x470, the screen size, not the 328-pixel padded row, so the padding was
        // dropped; its bottom-right pixel is white.
        assertEquals(320, png.getWidth());
        assertEquals(470, png.getHeight());
        assertEquals(0xFFFFFFFF, png.getRGB(319, 469));
        assertEquals(1, displays());
        assertTrue(projectionCalls.contains("stop"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediaControlIsRequestedOnceThenTheDialogShows() {
        RequestControlMediaActivity first = launch(RequestControlMediaActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.MEDIA_CONTENT_CONTROL"}, request.requestedPermissions);
        // A result of -1 (PERMISSION_DENIED) makes the activity finish; the next launch shows the
        // dialog instead of asking again.
        first.onRequestPermissionsResult(105, request.requestedPermissions, new int[]{-1});
        assertTrue(first.isFinishing());
        RequestControlMediaActivity again = launch(RequestControlMediaActivity.class);
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Once a rationale is allowed, a launch requests the permission again; once it is granted,
        // the activity finishes right away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.MEDIA_CONTENT_CONTROL", true);
        assertNotNull(shadowOf(launch(RequestControlMediaActivity.class)).getLastRequestedPermission());
        shadowOf(app).grantPermissions("android.permission.MEDIA_CONTENT_CONTROL");
        assertTrue(launch(RequestControlMediaActivity.class).isFinishing());
    }

    @Test
    public void refusedConsentOrStorageEndsTheCapture() {
        TransparentActivity first = launch(TransparentActivity.class);
        assertEquals(105, shadowOf(first).getLastRequestedPermission().requestCode);
        // Refusing storage finishes the screenshot activity; since no rationale is shown, the next
        // launch shows a dialog instead of asking.
        first.onRequestPermissionsResult(105, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(first.isFinishing());
        TransparentActivity second = launch(TransparentActivity.class);
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        grantBoth();
        // Refusing consent finishes both capture activities, and neither of them starts the
        // service.
        for (Class<? extends Activity> type : Arrays.asList(TransparentActivity.class, TransparentScreenRecordActivity.class)) {
            Activity activity = launch(type);
            answer(activity, Activity.RESULT_CANCELED, null);
            assertTrue(activity.isFinishing());
        }
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void launchingWhileTheRecorderRunsStopsItWithoutConsent() {
        grantBoth();
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        other.service = new ComponentName(app, "com.mellevex.service.StartJobService");
        ActivityManager.RunningServiceInfo recorder = new ActivityManager.RunningServiceInfo();
        recorder.service = new ComponentName(app, ScreenRecorderService.class);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With only another service running, the record screen asks for consent.
        shadowOf(manager).setServices(Collections.singletonList(other));
        assertNotNull(shadowOf(launch(TransparentScreenRecordActivity.class)).getNextStartedActivityForResult());
        // Once the recorder is in the running list, a launch asks nothing, sends STOP and
        // finishes.
        shadowOf(manager).setServices(Arrays.asList(other, recorder));
        TransparentScreenRecordActivity activity = launch(TransparentScreenRecordActivity.class);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(STOP, shadowOf(app).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void recorderSizeFollowsTheScreenAndTakesNoMicWithoutPermission() {
        PrefsHelper.putRecorderInt(PrefsHelper.resolutionKey, 720, app);
        // The service is started directly with the consent extras and the result code, without
        // going through an activity.
        Intent start = new Intent(START).putExtras(consent())
                .putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", Activity.RESULT_OK);
        ShadowMediaRecorder recorder = recorderOf(
                Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 1));
        // Landscape 470x320: the short side 720 is the height.
        assertEquals(1056, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(8_000_000, recorder.getVideoEncodingBitRate());
        assertEquals(25, recorder.getVideoFrameRate());
        assertEquals(0, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    }
}
