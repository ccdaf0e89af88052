/*
 * A transparent screen that starts or stops screen recording. If it is launched with an "action"
 * extra, or while ScreenRecorderService is running, it sends ACTION_STOP and closes. Otherwise,
 * with audio and storage permissions held, it asks for capture consent. An accepted result shows a
 * 3-2-1 counter driven by CountdownRunnable on a worker thread. The final tick starts the service
 * with the consent data, and the countdown field below is shared with those runnables.
 */
package com.mellevex.notification;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ads.util.AppLabels;

import com.mellevex.service.ScreenRecorderService;

public class TransparentScreenRecordActivity extends PermissionActivity {

    MediaProjectionManager projectionManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10054 matches the consent request made in onCreate and onRequestPermissionsResult.
        // Any other code, or a cancelled consent, closes the screen.
        if (requestCode == 10054 && resultCode == RESULT_OK) {
            final TextView txtCounter = findViewById(R.id.txtCounter);
            txtCounter.setVisibility(View.VISIBLE);
            // "3" shows at once. The first tick a second later shows 2, because countdown starts
            // at 3 and is decremented before each tick.
            txtCounter.setText("3");
            setViewScaleIn(txtCounter);
            new Thread(new CountdownRunnable(this, txtCounter, resultCode, data)).start();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLabels.setupWindow(this);
        setContentView(R.layout.activity_transparent);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        boolean isRecording = AppLabels.isServiceRunning(ScreenRecorderService.class, this);
        // Any non-null "action" extra counts as a stop request, whatever its value.
        if ((getIntent() != null && getIntent().getStringExtra("action") != null) || isRecording) {
            Intent intent = new Intent(this, ScreenRecorderService.class);
            intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            startService(intent);
            finish();
            return;
        }

        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // If either permission is still missing after this inherited check, consent is not
        // requested here and is left to onRequestPermissionsResult.
        checkAndRequestPermissions();

        // RECORD_AUDIO is checked only from API 23, while WRITE_EXTERNAL_STORAGE is checked on
        // every version.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ) {

            return;
        }
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 10054);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 123 is the only request handled here. Consent is requested only when both
        // permissions are now granted. If the inherited dialog is showing, the screen stays open;
        // every other outcome finishes it.
        if (requestCode == 123) {
            if (grantResults.length > 0 &&
                    grantResults.length == permissions.length) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), 10054);
                    return;
                } else if (dialog != null && dialog.isShowing()) {
                    return;
                }
            }
        }
        finish();
    }

    /**
     * Makes the view visible and grows it from 30% to full size around its centre over 800 ms.
     * clearAnimation at the end detaches the animation, leaving the view at full size.
     */
    public void setViewScaleIn(final View view) {
        view.setVisibility(View.VISIBLE);
        ScaleAnimation scale = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(800);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        view.startAnimation(scale);
        view.setFocusable(true);
        view.setClickable(true);
    }

    /**
     * Seconds left in the countdown. CountdownRunnable's worker thread writes it, and
     * CountdownTickRunnable reads it on the UI thread.
     */
    int countdown = 3;
}
