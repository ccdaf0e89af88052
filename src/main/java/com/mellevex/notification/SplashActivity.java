/*
 * A splash screen that plays an entrance animation, tries to show one interstitial ad, and then
 * opens Main. Three paths can lead on: the ad listener, the delayed ad show, and a background wait
 * that lasts at least 1.2 s and up to 4.5 s. gotoMainActivity is guarded by mainStarted, so only
 * the first caller starts Main and later calls just log. If an ad is on screen, closing it is what
 * moves on. The splash finishes one second after Main is started.
 */
package com.mellevex.notification;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import ads.util.AdManager;
import app.core.util.AnimHelper;
import ads.util.AppLabels;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

public class SplashActivity extends AppCompatActivity {
    private boolean adLoaded;
    private long startTimeMillis;
    private InterstitialAd interstitialAd;
    /**
     * Set when the interstitial is shown. After that, the timeout task leaves navigation to
     * onAdClosed.
     */
    private boolean adShowing;
    private boolean adsSkipped = false;
    /**
     * Set by the ad listener when loading fails, which lets the wait task stop at 1.2 s instead of
     * 4.5 s.
     */
    private boolean adFailed = false;
    /**
     * Milliseconds counted by the wait task in 100 ms steps. It is reset to 0 when the task
     * finishes.
     */
    private int elapsedMillis = 0;
    private long minDisplayMillis = 700L;

    /**
     * Initialises the ads SDK with the test device ids from AdManager, builds the interstitial and
     * requests one ad. The listener then decides what happens when the ad loads, fails or closes.
     */
    private void loadInterstitialAd() {
        AppLabels.logInfo("init Popup Ads");
        MobileAds.initialize(getApplicationContext());
        RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
        configBuilder.setTestDeviceIds(AdManager.deviceIds);
        MobileAds.setRequestConfiguration(configBuilder.build());

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_full));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                gotoMainActivity();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i("splash", "onAdFailedToLoad : " + loadAdError.toString());
                adFailed = true;
            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;
                // Ads are held back until at least 900 ms after onCreate. For example, a load at
                // 300 ms posts the show for 600 ms later, while a load at 1000 ms shows at once.
                long showDelayMillis = 900;
                long loadTime = System.currentTimeMillis();
                Log.i("splash", "delay show Ads : " + (showDelayMillis - (loadTime - startTimeMillis)) + " load time :" + (loadTime - startTimeMillis));
                if ((loadTime - startTimeMillis) < showDelayMillis) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAdOrGoToMain();
                        }
                    }, showDelayMillis - (loadTime - startTimeMillis));
                    Log.i("splash", "delay show Ads : " + (minDisplayMillis - (loadTime - startTimeMillis)));
                } else {
                    showAdOrGoToMain();
                }
            }
        });
        // A request is made only when no load is in flight and no ad is ready, so no duplicate
        // load is started.
        if (interstitialAd != null && !interstitialAd.isLoading()) {
            if (!interstitialAd.isLoaded()) {
                AdRequest adRequest = (new AdRequest.Builder()).build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }


    /**
     * Returns true when there is no interstitial or a load is still running. onPostExecute treats
     * that as a reason to move on without waiting.
     */
    private boolean isInterstitialMissingOrLoading() {
        if (interstitialAd == null) {
            return true;
        }
        return interstitialAd.isLoading();
    }

    /**
     * Waits on a worker thread and acts as the timeout. onPostExecute then runs on the UI thread.
     */
    private class SplashLoadingTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            // The loop always runs to 1200 ms, and beyond that to 4500 ms unless the ad has
            // failed. A failure at 500 ms ends the wait at 1200 ms, and no answer ends it at 4500
            // ms. A successful load does not shorten the wait.
            while ((!adFailed && elapsedMillis < 4500) || elapsedMillis < 1200) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                elapsedMillis += 100;
                publishProgress(elapsedMillis);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            elapsedMillis = 0;
            // Goes to Main unless an ad is on screen, in which case onAdClosed takes over. If Main
            // already started, mainStarted makes this call do nothing.
            if (isInterstitialMissingOrLoading() || !adShowing) {
                gotoMainActivity();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    private boolean animationDone;
    /**
     * Starts the logo and both labels invisible. It then fades the logo in over 700 ms after a 100
     * ms delay, and animates each label's alpha and Y offset over 700 ms after a 200 ms delay, all
     * played together.
     */
    private void playEntranceAnimations() {
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // This is 45 dp in pixels; at density 3.0 it is 135. It is the labels' starting offset for
        // the slide up to 0.
        int move = (int)(45 * metrics.density);

        // Start hidden; the labels also start shifted down.
        topImage.setAlpha(0f);

        securityLabel.setAlpha(0f);
        securityLabel.setTranslationY(50f);

        contentLabel.setAlpha(0f);
        contentLabel.setTranslationY(50f);

        // Fade in the logo and fade/slide in both labels at the same time.
        AnimatorSet animSet = new AnimatorSet();
        LinearInterpolator noInterpolator = new LinearInterpolator();
        Animator logoAppear = AnimHelper.createAnimator(topImage, noInterpolator, AnimHelper.alphaHolder(0f, 1f));
        AnimHelper.setStartDelay(logoAppear, 100);
        logoAppear.setDuration(700);

        Animator securityAnim = AnimHelper.animateSequence(new DecelerateInterpolator()
                , AnimHelper.animateHolders(securityLabel, AnimHelper.alphaHolder(0f,1f))
                , AnimHelper.animateHolders(securityLabel, AnimHelper.translationYHolder(move, 0f))
        );
        AnimHelper.setStartDelay(securityAnim, 200);
        securityAnim.setDuration(700);

        Animator contentAnim = AnimHelper.animateSequence(new DecelerateInterpolator()
                , AnimHelper.animateHolders(contentLabel, AnimHelper.alphaHolder(0f,1f))
                , AnimHelper.animateHolders(contentLabel, AnimHelper.translationYHolder(move, 0f))
        );
        AnimHelper.setStartDelay(contentAnim, 200);
        contentAnim.setDuration(700);


        animSet.playTogether(logoAppear, securityAnim, contentAnim);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                animationDone = true;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                animationDone = true;
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.start();
    }

    public TextView securityLabel;
    public TextView contentLabel;
    public ImageView topImage;

    SplashLoadingTask loadTask;
    private boolean mainStarted;

    /**
     * Starts Main only once. The splash is finished one second later through a Handler on the main
     * thread.
     */
    public void gotoMainActivity() {
        Log.d("splash", "gotoMainActivity :" + mainStarted);

        if (!mainStarted) {
            Intent intent = new Intent(this, Main.class);
            startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000L);

            mainStarted = true;
        }
    }

    /**
     * Runs when the ad is ready. It does nothing if Main has already started (for example when the
     * wait timed out first), shows a loaded ad, or otherwise falls back to Main.
     */
    public void showAdOrGoToMain() {
        if (mainStarted) {

        } else if (!adsSkipped && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            adShowing = true;
        } else {
            gotoMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the first inflate already uses the light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (!adsSkipped) {
            loadInterstitialAd();
        }

        // Taken after the ad request. onAdLoaded measures its 900 ms hold from this time.
        startTimeMillis = System.currentTimeMillis();

        topImage = findViewById(R.id.img_top_flash);
        contentLabel = findViewById(R.id.lbl_scurity_content);
        securityLabel = findViewById(R.id.lbl_security);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/chalk_board_se_bold.ttf");
        securityLabel.setTypeface(typeface);
        // The animation waits for the first pre-draw, when the views are laid out. The listener
        // removes itself so the animation plays only once.
        topImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                playEntranceAnimations();
                topImage.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }
        });

        loadTask = new SplashLoadingTask();

        loadTask.execute();

    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so a destroyed splash won't start Main
        // from the timeout.
        loadTask.cancel(true);
        super.onDestroy();
    }
}
