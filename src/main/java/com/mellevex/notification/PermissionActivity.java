/*
 * Checks on Android 6.0 and later whether audio recording and external storage writing are
 * granted. It asks again for any that may still be requested, and sends the user to the app's
 * settings page for any denied for good. checkAndRequestPermissions decides each permission from
 * the platform rationale flag plus an "already asked" flag kept in default preferences. It then
 * either calls requestPermissions with request code 123 or opens showGrantDialog. The dialog is
 * built once and kept in the dialog field, and both of its buttons finish the activity.
 */
package com.mellevex.notification;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ads.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Grant dialog cached on the first showGrantDialog call and reused afterwards, so later calls
     * keep the first message even if the flags passed differ.
     */
    Dialog dialog;

    /**
     * Does nothing below API 23 or when both permissions are already granted.
     */
    public void checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /** check permissions **/
            if (ContextCompat.checkSelfPermission(PermissionActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(PermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ArrayList<String> requestPermissions = new ArrayList();
                boolean shouldShowRecordPermissionRationale;
                // Each flag ends true only when its permission is still missing and will not be
                // requested here, which is what selects the settings dialog; the storage flag
                // starts false because only its true branch assigns it.
                boolean shouldShowStoragePermissionRationale = false;
                // a permission is requested again if a rationale may be shown or it was never asked;
                // otherwise it was denied for good and only the settings screen can grant it
                if (ContextCompat.checkSelfPermission(PermissionActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        && (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, Manifest.permission.RECORD_AUDIO)
                        || !PrefsHelper.getDefaultFlag(PermissionActivity.this, PrefsHelper.recordAudioKey))) {
                    requestPermissions.add(Manifest.permission.RECORD_AUDIO);
                    // Records that the permission was asked once. Example: on the first call the
                    // flag is false, so audio is requested; if the user then blocks further
                    // prompts, rationale is false and the flag is true, so the next call takes the
                    // branch below.
                    PrefsHelper.putDefaultFlag(PermissionActivity.this, PrefsHelper.recordAudioKey, true);
                    shouldShowRecordPermissionRationale = false;
                } else if (ContextCompat.checkSelfPermission(PermissionActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRecordPermissionRationale = true;
                } else {
                    shouldShowRecordPermissionRationale = false;
                }
                if (ContextCompat.checkSelfPermission(PermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || !PrefsHelper.getDefaultFlag(PermissionActivity.this, PrefsHelper.writeStorageKey))) {
                    requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    PrefsHelper.putDefaultFlag(PermissionActivity.this, PrefsHelper.writeStorageKey, true);
                } else if (ContextCompat.checkSelfPermission(PermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowStoragePermissionRationale = true;
                }
                String[] permissions = new String[requestPermissions.size()];
                requestPermissions.toArray(permissions);
                // Example: storage still requestable and audio denied for good, so storage is
                // requested and the audio settings dialog is shown at the same time.
                if (requestPermissions.size() > 0) {
                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, 123);
                    if (shouldShowStoragePermissionRationale || shouldShowRecordPermissionRationale) {
                        showGrantDialog(shouldShowStoragePermissionRationale, shouldShowRecordPermissionRationale);
                    }
                } else {
                    // Reached only when some permission is missing and none can be requested, so
                    // at least one flag is true here.
                    showGrantDialog(shouldShowStoragePermissionRationale, shouldShowRecordPermissionRationale);
                }
            }
        }
    }

    /**
     * Picks the message from the two flags: both true gives the combined text, storage alone gives
     * the storage text, and every other case gives the record-audio text.
     */
    @TargetApi(23)
    public void showGrantDialog(boolean shouldShowStoragePermissionRationale, boolean shouldShowRecordPermissionRationale) {
        if (dialog == null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            if (shouldShowRecordPermissionRationale && shouldShowStoragePermissionRationale) {
                alertBuilder.setMessage(R.string.grant_write_storage_and_record_audio);
            } else if (shouldShowStoragePermissionRationale) {
                alertBuilder.setMessage(R.string.grant_write_storage);
            } else
                alertBuilder.setMessage(R.string.grant_record_audio_storage);
            // Grant opens this package's app details settings page, where permanently denied
            // permissions can be switched on.
            alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starts the settings screen only if some activity resolves the intent, since
                    // startActivity would otherwise throw ActivityNotFoundException; a toast
                    // reports that case instead.
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                            0);
                    if (list.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Target Activity Not Found", Toast.LENGTH_SHORT).show();
                    }
                    // The activity ends whether or not settings opened.
                    finish();
                }
            });
            // Back presses and outside touches cannot dismiss it, so the user must pick one of the
            // two buttons, and each of them finishes the activity.
            alertBuilder.setCancelable(false);
            alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog = alertBuilder.create();
        }
        dialog.show();
    }
}
