/*
 * A transparent screen that asks for the MEDIA_CONTENT_CONTROL permission and then closes. On
 * create it checks the permission. If it is missing, the screen either asks the system directly or
 * shows a dialog that sends the user to this app's settings page. A flag stored through
 * PrefsHelper records that a system request was made before, and together with the rationale check
 * it decides between those two paths. Every path ends in finish(), either here or from a dialog or
 * permission callback.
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
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ads.util.PrefsHelper;

import java.util.List;

public class RequestControlMediaActivity extends AppCompatActivity {

    /**
     * Builds the dialog on first use and reuses it afterwards. Grant opens this app's details page
     * in settings if anything can handle it, and otherwise shows a toast. Both buttons finish the
     * activity, and the dialog cannot be dismissed any other way.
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

                    // Resolving the intent first avoids an ActivityNotFoundException from
                    // startActivity when no settings screen handles it.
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
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Runtime checks exist only from API 23. Below that, or when the permission is already
        // held, the screen finishes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.MEDIA_CONTENT_CONTROL)
                    != PackageManager.PERMISSION_GRANTED) {
                // A first-time request also has no rationale, so the stored flag separates "never
                // asked" from "asked before and no rationale offered". Only the second case goes
                // to the settings dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.MEDIA_CONTENT_CONTROL) && PrefsHelper.getDefaultFlag(this, PrefsHelper.controlMediaKey)) {
                    showStoragePermissionDialog();
                } else {
                    requestPermissions(new String[]{Manifest.permission.MEDIA_CONTENT_CONTROL}, 105);
                    // The flag is set after the request, so a later visit with the permission
                    // still denied takes the dialog path.
                    PrefsHelper.putDefaultFlag(this, PrefsHelper.controlMediaKey, true);
                }
                // Returning keeps the screen open while the system prompt or the dialog is up. The
                // finish then comes from their callbacks.
                return;
            }
        }
        finish();
    }

    /**
     * Whatever the answer, the request is over and the screen finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
