package com.mellevex.notification;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ads.util.AdManager;
import ads.util.AppIconLoader;
import ads.util.AppLabels;
import ads.util.LockScreenUtils;
import ads.util.PrefsHelper;
import app.dialog.BackgroundDialog;
import app.dialog.DeactivateDialog;
import app.dialog.DisableLockScreenDialog;
import app.dialog.LanguageDialog;
import app.dialog.NotificationGuideDialog;
import app.model.LanguageItem;

import com.google.android.gms.ads.AdListener;
import com.mellevex.service.NotificationListener;

import java.util.List;

/**
 * The settings hub: switches the lock screen on and off, writes the settings the lock screen
 * reads and opens the app's other screens. Rows are handled in onClick.
 */
public class Main extends AppCompatActivity implements View.OnClickListener {

    private static final int OVERLAY_REQUEST = 1232;
    private static final int STORAGE_REQUEST = 1233;

    private SwitchCompat lockSwitch;
    private SwitchCompat passcodeSwitch;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat hideContentSwitch;
    private EditText passcodeText;
    private ImageView cameraIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the layout is inflated, so its strings follow the stored language.
        AppLabels.applyLanguage(this);
        setContentView(R.layout.activity_main);

        lockSwitch = findViewById(R.id.switch_lock);
        passcodeSwitch = findViewById(R.id.switch_passcode);
        vibrateSwitch = findViewById(R.id.switch_vibrate);
        hideContentSwitch = findViewById(R.id.switch_hide_content);
        passcodeText = findViewById(R.id.passcode_text);
        cameraIcon = findViewById(R.id.camera_icon);

        lockSwitch.setChecked(PrefsHelper.getDefaultFlag(this, PrefsHelper.autoStartServiceKey));
        passcodeSwitch.setChecked(PrefsHelper.getRecorderFlag(this, "use_passcode"));
        vibrateSwitch.setChecked(PrefsHelper.getRecorderFlagOrTrue(this, "vibrate_check"));
        hideContentSwitch.setChecked(PrefsHelper.getRecorderFlag(this, "hide_content"));
        ((TextView) findViewById(R.id.language_value)).setText(languageLabel());
        showCameraIcon(PrefsHelper.getRecorderString("camera_package", this));

        passcodeText.setText(PrefsHelper.getRecorderString("passcode_bar", this));
        // Added after the stored code is shown, so showing it writes nothing.
        passcodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keypad offers digits only, so anything else is not saved; an empty field is
                // no mistake.
                if (s.toString().matches("[0-9]+")) {
                    PrefsHelper.putRecorderString("passcode_bar", s.toString(), Main.this);
                } else if (s.length() > 0) {
                    passcodeText.setError(getString(R.string.txt_passcode_digits));
                }
            }
        });

        // The banner starts gone and AdManager shows it once an ad loads.
        AdManager.getInstance(this, R.id.adView, new AdListener() {
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.row_lock:
                if (PrefsHelper.getDefaultFlag(this, PrefsHelper.autoStartServiceKey)) {
                    // Shows itself; OK switches the lock off. Theme 0 is the default dialog theme.
                    new DeactivateDialog(this, new ActionListener() {
                        @Override
                        public void onAction() {
                            switchLockOff();
                        }
                    }, 0);
                } else {
                    switchLockOn();
                }
                break;
            case R.id.row_passcode:
                toggleRecorderFlag("use_passcode", passcodeSwitch);
                break;
            case R.id.row_vibrate:
                toggleRecorderFlag("vibrate_check", vibrateSwitch);
                break;
            case R.id.row_hide_content:
                toggleRecorderFlag("hide_content", hideContentSwitch);
                break;
            case R.id.row_background:
                new BackgroundDialog(this);
                break;
            case R.id.row_language: {
                LanguageDialog dialog = new LanguageDialog(this);
                dialog.setLanguageListener(new LanguageDialog.LanguageListener() {
                    @Override
                    public void onLanguageChanged() {
                        recreate();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.row_camera:
                pickCamera();
                break;
            case R.id.row_recorder_settings:
                startActivity(new Intent(this, ScreenRecorderSettingActivity.class));
                break;
            case R.id.row_record_screen:
                startActivity(new Intent(this, TransparentScreenRecordActivity.class));
                break;
            case R.id.row_screenshot:
                startActivity(new Intent(this, TransparentActivity.class));
                break;
            case R.id.row_media_control:
                startActivity(new Intent(this, RequestControlMediaActivity.class));
                break;
            case R.id.row_policy:
                startActivity(new Intent(this, PolicyActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Called by BackgroundDialog when the wallpaper is chosen without storage read permission.
     */
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the notification access or overlay settings: switching on carries on once
        // the permission asked for is there.
        if ((requestCode == NotificationGuideDialog.requestCode && hasNotificationAccess())
                || (requestCode == OVERLAY_REQUEST && Settings.canDrawOverlays(this))) {
            switchLockOn();
        }
    }

    /**
     * Each missing requirement opens its guide or settings screen and stops there; with all of
     * them met the lock is stored as on and NotificationListener starts in the foreground.
     */
    private void switchLockOn() {
        if (!hasNotificationAccess()) {
            new NotificationGuideDialog(this).show();
        } else if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, OVERLAY_REQUEST);
        } else if (LockScreenUtils.isLockScreenEnabled(this)) {
            // Shows itself.
            new DisableLockScreenDialog(this);
        } else {
            PrefsHelper.putDefaultFlag(this, PrefsHelper.autoStartServiceKey, true);
            lockSwitch.setChecked(true);
            Intent intent = new Intent(this, NotificationListener.class);
            intent.setAction("com.truiton.foregroundservice.action.startforeground");
            ContextCompat.startForegroundService(this, intent);
        }
    }

    private void switchLockOff() {
        PrefsHelper.putDefaultFlag(this, PrefsHelper.autoStartServiceKey, false);
        lockSwitch.setChecked(false);
        stopService(new Intent(this, NotificationListener.class));
    }

    /**
     * The setting lists the enabled listeners as package/class names joined by ':'.
     */
    private boolean hasNotificationAccess() {
        String listeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(getPackageName() + "/");
    }

    private void toggleRecorderFlag(String key, SwitchCompat view) {
        boolean value = !view.isChecked();
        PrefsHelper.putRecorderFlag(key, this, value);
        view.setChecked(value);
    }

    /**
     * The stored language's own name; "auto" and unknown codes show the system-language entry.
     */
    private String languageLabel() {
        String code = getSharedPreferences(getPackageName(), Context.MODE_MULTI_PROCESS).getString("language", "auto");
        for (LanguageItem item : AppLabels.getLanguages()) {
            if (item.code.equals(code)) {
                return item.label;
            }
        }
        return getString(R.string.txt_lang_auto);
    }

    /**
     * Lists the installed apps that answer the image-capture intent; the chosen one's package is
     * stored as camera_package, which the lock screen's camera button opens.
     */
    private void pickCamera() {
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
        String[] labels = new String[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(pm).toString();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.txt_camera_app)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pkg = apps.get(which).activityInfo.packageName;
                        PrefsHelper.putRecorderString("camera_package", pkg, Main.this);
                        showCameraIcon(pkg);
                    }
                })
                .show();
    }

    private void showCameraIcon(String pkg) {
        // An unset or unknown package shows action_add.
        new AppIconLoader(cameraIcon).execute(pkg);
    }
}
