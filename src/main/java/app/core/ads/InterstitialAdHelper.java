package app.core.ads;

import android.app.Activity;

import ads.util.AdManager;

/**
 * Shows the shared interstitial from a screen that has no banner of its own.
 */
public class InterstitialAdHelper {

    public static void showInterstitial(Activity activity) {
        AdManager.getInstance(activity, 0, null).showInterstitial(new AdManager.CloseCallback() {
            @Override
            public void onClose() {
            }
        }, false);
    }
}
