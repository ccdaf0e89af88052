/*
 * The settings screen for the recorder. It shows the stored resolution, bit rate and frame rate
 * from PrefsHelper plus the save folder, and lets the user change the first three through
 * OptionDialog. Each setting is a row layout holding a txtValue TextView. The row is the click
 * target, and its TextView is passed to the dialog. A banner ad is loaded when the screen opens
 * and is made visible once it arrives. Leaving through back also requests an interstitial.
 */
package com.mellevex.notification;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.core.ads.InterstitialAdHelper;
import app.dialog.OptionDialog;
import ads.util.PrefsHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ScreenRecorderSettingActivity extends PermissionActivity implements View.OnClickListener {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial is requested after super.onBackPressed has already begun closing this
        // activity.
        InterstitialAdHelper.showInterstitial(this);
    }

    @Override
    public void onClick(View view) {
        // Rows other than the three option rows, such as the save path, ignore clicks.
        switch (view.getId()) {
            case R.id.bit_rate: {
                // Searching inside the clicked row finds that row's own txtValue, since every row
                // reuses the same id.
                TextView txtValue = view.findViewById(R.id.txtValue);
                new OptionDialog(this, OptionDialog.Option.BIT_RATE, txtValue);
                break;
            }
            case R.id.frame_rate: {
                TextView txtValue = view.findViewById(R.id.txtValue);
                new OptionDialog(this, OptionDialog.Option.FRAME_RATE, txtValue);
                break;
            }
            case R.id.resolution: {
                TextView txtValue = view.findViewById(R.id.txtValue);
                new OptionDialog(this, OptionDialog.Option.RESOLUTION, txtValue);
                break;
            }
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_recorder_setting_activity_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AdRequest adRequest = (new AdRequest.Builder()).build();

        final AdView adView = findViewById(R.id.adsView2);
        adView.loadAd(adRequest);
        // The banner only becomes visible from onAdLoaded. A failed load leaves it at the
        // visibility the layout gives it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("load success", "load success");
                adView.setVisibility(View.VISIBLE);
            }
        });
        View viewItem = findViewById(R.id.resolution);
        TextView txtValue = viewItem.findViewById(R.id.txtValue);
        // These defaults are shown when nothing is stored: 1080 becomes "1080P", 8 becomes "8
        // Mbps", and 25 becomes "25 FPS".
        txtValue.setText(PrefsHelper.getRecorderInt(PrefsHelper.resolutionKey, 1080, this) + "P");

        viewItem = findViewById(R.id.bit_rate);
        txtValue = viewItem.findViewById(R.id.txtValue);
        txtValue.setText(PrefsHelper.getRecorderInt(PrefsHelper.bitRateKey, 8, this) + " Mbps");

        viewItem = findViewById(R.id.frame_rate);
        txtValue = viewItem.findViewById(R.id.txtValue);
        txtValue.setText(PrefsHelper.getRecorderInt(PrefsHelper.frameRateKey, 25, this) + " FPS");

        viewItem = findViewById(R.id.save_path);
        txtValue = viewItem.findViewById(R.id.txtValue);

        // The folder is always "Screen Recorder" under the external storage root. It is created if
        // absent, and its path is shown whether or not mkdirs succeeds.
        File moviesDir = new File(Environment.getExternalStorageDirectory(), "Screen Recorder");

        if (!moviesDir.exists()) {
            moviesDir.mkdirs();
        }
        txtValue.setText(moviesDir.getAbsolutePath());

        checkAndRequestPermissions();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);

    }
}
