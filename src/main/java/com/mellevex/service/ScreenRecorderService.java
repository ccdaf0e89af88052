/*
 * Records the screen through a MediaProjection into an MP4 while running as a foreground service.
 * ACTION_START goes foreground, builds the projection from the consent result carried on the
 * intent, registers an onStop callback and starts recording. ACTION_STOP, and the projection's own
 * stop, both run stopRecording and then stopSelf. The recorder, virtual display and projection
 * fields are null when idle. stopRecording checks and clears each one, so it can be reached more
 * than once.
 */
package com.mellevex.service;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ads.util.AppLabels;
import ads.util.PrefsHelper;

import com.mellevex.notification.R;
import com.mellevex.notification.TransparentScreenRecordActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen into an MP4 in the "Screen Recorder" folder while in the foreground.
 * ACTION_START carries the consent result; ACTION_STOP ends the recording and the service.
 */
public class ScreenRecorderService extends Service {

    private static final String ACTION_START = "com.serenegiant.service.ScreenRecorderService.ACTION_START";
    private static final String ACTION_STOP = "com.serenegiant.service.ScreenRecorderService.ACTION_STOP";
    /**
     * If the extra is absent, the result code passed to getMediaProjection is 0.
     */
    private static final String EXTRA_RESULT_CODE = "com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE";
    private static final String CHANNEL_ID = "screen_recorder";
    private static final int NOTIFICATION_ID = 10055;

    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;
    private MediaProjection projection;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields a null action, which matches neither branch, so the service just
        // returns.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            // Going foreground comes first: on recent Android a projection may only be obtained by
            // a service already in the foreground with the media-projection type.
            startForegroundNotification();
            // The consent result's extras came along on this intent.
            Intent data = new Intent().putExtras(intent);
            projection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE))
                    .getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), data);
            // Capture needs a callback; the system's end of the projection ends the recording too.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopRecording();
                    stopSelf();
                }
            }, null);
            startRecording();
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
            stopSelf();
        }
        // The system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * The stop action opens TransparentScreenRecordActivity, whose "action" extra turns the launch
     * into a stop.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.txt_screen_recording), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Intent stopIntent = new Intent(this, TransparentScreenRecordActivity.class);
        // This extra is what makes the launch of TransparentScreenRecordActivity count as a stop.
        stopIntent.putExtra("action", "stop");
        stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT lets a later start replace the extras of an existing pending intent
        // with request code 0. FLAG_IMMUTABLE is required for pending intents from API 31.
        PendingIntent stop = PendingIntent.getActivity(this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.txt_screen_recording))
                .setOngoing(true)
                .addAction(0, getString(R.string.txt_stop_recording), stop);
        // The overload that takes a foreground service type exists only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }

    private void startRecording() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // The stored resolution is the video's short side; the long side follows the screen's
        // aspect, rounded down to even for the encoder.
        int shortSide = PrefsHelper.getRecorderInt(PrefsHelper.resolutionKey, 1080, this);
        // Worked example: a stored 480 on a 1440x3040 screen gives 480*3040/1440 = 1013 after
        // integer division, and & ~1 lowers that to 1012, so portrait video is 480x1012.
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int longSide = (shortSide * screenLong / screenShort) & ~1;
        // A square screen counts as portrait.
        boolean portrait = metrics.heightPixels >= metrics.widthPixels;
        int width = portrait ? shortSide : longSide;
        int height = portrait ? longSide : shortSide;

        // Audio is recorded only when RECORD_AUDIO is granted. Otherwise the recorder gets no
        // audio source and no audio encoder.
        boolean audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        recorder = new MediaRecorder();
        // MediaRecorder needs its sources set before setOutputFormat and its encoders after it, so
        // this order must be kept.
        if (audio) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audio) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(PrefsHelper.getRecorderInt(PrefsHelper.frameRateKey, 25, this));
        // The stored value is in megabits per second; the default 8 becomes 8,000,000 bits per
        // second.
        recorder.setVideoEncodingBitRate(PrefsHelper.getRecorderInt(PrefsHelper.bitRateKey, 8, this) * 1000 * 1000);

        File dir = new File(Environment.getExternalStorageDirectory(), "Screen Recorder");
        // The result of mkdirs is ignored. If the folder is missing, the RandomAccessFile
        // constructor throws FileNotFoundException, an IOException, which the catch below handles.
        dir.mkdirs();
        // Names carry local time to the second. A second recording in the same second opens the
        // same file in "rw" mode.
        File file = new File(dir, "Screen_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        // The recorder keeps its own copy of the descriptor once prepared.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            recorder.setOutputFile(out.getFD());
            recorder.prepare();
        } catch (IOException e) {
            AppLabels.log("ScreenRecorderService prepare: " + e);
            // At this point virtualDisplay is still null, so stopRecording releases only the
            // recorder and the projection.
            stopRecording();
            stopSelf();
            return;
        }
        // getSurface is valid only after prepare, so the virtual display is created here. It uses
        // the same width and height as the video size so frames are not scaled.
        virtualDisplay = projection.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
    }

    /**
     * Release order is recorder, then virtual display, then projection. The projection's onStop
     * callback can call this method again, and the null fields make that second call do nothing.
     */
    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Thrown when no frame was recorded yet.
                AppLabels.log("ScreenRecorderService stop: " + e);
            }
            // The release runs even when stop threw, so the recorder is never left unreleased.
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }
}
