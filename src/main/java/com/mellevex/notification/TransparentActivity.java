/*
 * A transparent screen that obtains screen-capture consent for the capture helper. It first makes
 * sure WRITE_EXTERNAL_STORAGE is held. It asks the system, or shows a settings dialog after an
 * earlier request when no rationale is offered. With storage granted, it launches the
 * MediaProjectionManager consent screen. An accepted result goes to ProjectionHelper 200 ms later,
 * and a refusal at either step finishes the screen.
 */
package com.mellevex.notification;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.capture.ProjectionHelper;
import ads.util.AppLabels;
import ads.util.PrefsHelper;

import java.util.List;

public class TransparentActivity extends AppCompatActivity {

    /**
     * The dialog is created once and then reused. Grant opens this app's settings page if it can
     * be resolved, and otherwise shows a toast. Either button closes the activity.
     */
    @TargetApi(23)
    public void showStoragePermissionDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.grant_write_storage_screenshot);

            builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Resolving the intent first avoids an ActivityNotFoundException when no
                    // settings screen handles it.
                    List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
                    if (activities.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Target Activity Not Found", Toast.LENGTH_SHORT).show();
                    }

                    finish();
                }
            });

            builder.setCancelable(false);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });

            dialog = builder.create();
        }
        dialog.show();
    }

    /**
     * This request code ties the consent result back to onActivityResult.
     */
    private static final int REQUEST_CODE = 10054;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Results with other request codes fall through without finishing the screen.
            if (requestCode == REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    AppLabels.logInfo("TransparentActivity Got media projection");
                    // The hand-off to ProjectionHelper runs 200 ms later on the main looper. The
                    // activity is not finished on this path.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProjectionHelper.from(TransparentActivity.this).setResultData(data);
                            ProjectionHelper.from(TransparentActivity.this).start();
                        }
                    }, 200);

                } else {
                    finish();
                }
        }
    }

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // A first request also has no rationale, so the stored flag separates "never
                // asked" from "asked before and no rationale offered". Only the second case gets
                // the settings dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && PrefsHelper.getDefaultFlag(this, PrefsHelper.writeStorageKey)) {
                    showStoragePermissionDialog();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
                    // Setting the flag after the request means a later denial leads to the
                    // settings dialog.
                    PrefsHelper.putDefaultFlag(this, PrefsHelper.writeStorageKey, true);
                }

                // Stops here while the permission is pending. The consent request then comes from
                // onRequestPermissionsResult.
                return;
            }
        }

        // Reached below API 23, or when storage is already granted. If no activity handles the
        // consent intent, the exception is only logged.
        try {
            startActivityForResult(((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).
                    createScreenCaptureIntent(), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 105 is the storage request made in onCreate, and other codes are ignored. An empty
        // result array, as after a cancelled prompt, counts as a refusal.
        if (requestCode == 105) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLabels.logInfo("storage permission is granted");
                startActivityForResult(((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).
                        createScreenCaptureIntent(), REQUEST_CODE);
            } else {
                finish();
            }
        }
    }
}
